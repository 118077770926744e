/*
 * Reads gamma lookup data from text assets under gama/: a card type's table names from its
 * tab_list.txt, and a 256-entry integer table. Both methods return an empty array instead of
 * throwing when an asset is missing, empty or unreadable.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import app.util.FileHelper;
import app.util.StringUtils;

public abstract class GammaTableUtils {
    public static String[] loadTabList(Context context, int cardType) {
        String[] tablist;
        tablist = new String[0];
        try {
            String tabpath = "gama/" + cardType
                    + "/tab_list.txt";
            String content = FileHelper.readAssetText(context.getAssets(),
                    tabpath);
            if (!StringUtils.isNullOrEmpty(content)) {
                // Names are split on commas only, so spaces or line breaks around a name stay in
                // the returned strings.
                tablist = content.split(",");
            }
        } catch (Exception e) {
        }
        return tablist;
    }

    public static int[] loadGammaTable(Context context, int cardType,
            String tablename, int setgamma, int B, int M) {
        int[] table = new int[0];
        try {
            String filename = "gama/" + cardType + "/"
                    + tablename + ".txt";
            // The fallback name uses B, M and setgamma / 10 with integer division, so B=3, M=1 and
            // setgamma=25 give gama/B3M1G2.txt. It is read only when the named table is missing or
            // empty.
            String filename2 = String.format("%sB%dM%dG%d.txt", "gama/", B, M, setgamma / 10);
            String filecontent = FileHelper.readAssetText(context.getAssets(),
                    filename);
            if (StringUtils.isNullOrEmpty(filecontent)) {
                filecontent = FileHelper.readAssetText(context.getAssets(),
                        filename2);
            }

            if (StringUtils.isNullOrEmpty(filecontent)) {
                return table;
            }
            filecontent = filecontent.replace("\r\n", "");
            int maxIndex = filecontent.lastIndexOf(",") + 1;
            int curIndex = filecontent.length();
            // One trailing comma is dropped: for "1,2," both lastIndexOf(",")+1 and the length are
            // 4, so the text becomes "1,2".
            if (curIndex == maxIndex) {
                int beginIndex = 0;
                int endIndex = maxIndex - 1;
                filecontent = filecontent.substring(beginIndex, endIndex);
            }
            String[] arraystr = filecontent.split(",");
            // Exactly 256 comma-separated integers are required, and any other count returns the
            // empty table.
            if (arraystr.length != 256) {
                return table;
            }
            table = new int[256];
            for (int i = 0; i < 256; i++) {
                table[i] = Integer.parseInt(arraystr[i]);
            }
        } catch (Exception e) {
        }
        return table;
    }
}
