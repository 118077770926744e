/*
 * Keeps the list of user fonts and installs or removes one font's files under the app's private
 * files directory. The constructor reads the font list from the database once. downloadFont
 * fetches a zip from a URL chosen by font type, unpacks it beside the font's relative path and
 * marks the row downloaded. removeFont deletes the zip and the installed file and clears that
 * mark. Each database step gets the shared DatabaseManager, opens it with the stored Context and
 * closes it in a finally block.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import app.database.DatabaseManager;
import app.database.FontDao;
import app.net.Logger;
import app.util.FileHelper;
import app.util.ZipUtils;
import com.fk189.fkplayer.model.FontModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontDownloader {
    private Context context;
    /**
     * Read once in the constructor and returned as-is by getFonts. It becomes an empty list when
     * the database read throws, and later downloads or removals do not refresh it.
     */
    private List fonts = null;

    public List getFonts() {
        return fonts;
    }

    public FontDownloader(Context context) {
        this.context = context;
        DatabaseManager dbManager = null;
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(this.context);
            FontDao dao = new FontDao(dbManager.getDatabase());
            fonts = dao.listUserFonts();
        } catch (Exception e) {
            fonts = new ArrayList();
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            // dbManager is still null only when getInstance threw, and then there is nothing to
            // close.
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Puts the zip beside the font's install folder under getFilesDir(), so a font path of
     * fonts/a.ttf gives <filesDir>/fonts/a.zip.
     */
    private String getLocalZipPath(FontModel fontModel) {
        String fileName = fontModel.getFontPath();
        String zipFileName = FileHelper.getFileNameWithoutExtension(fileName) + ".zip";
        String localPath = context.getFilesDir().getAbsolutePath()
                + File.separator + new File(fontModel.getFontPath()).getParent() + File.separator + zipFileName;
        return localPath;
    }

    // The font host; the system property fkplayer.fontHost (host[:port]) points it elsewhere.
    private static String fontHost() {
        return System.getProperty("fkplayer.fontHost", "www.vendor.example");
    }

    /**
     * Font type 1 selects the j folder and type 2 the f folder on fontHost(), and any other type
     * yields an empty string. The zip name matches getLocalZipPath, so fonts/a.ttf with type 2
     * maps to .../uploads/wf/fonts/f/a.zip.
     */
    private String getDownloadUrl(FontModel fontModel) {
        String zipFileName = FileHelper.getFileNameWithoutExtension(fontModel.getFontPath()) + ".zip";
        byte type = fontModel.getType();

        switch (type) {
            case 1:
                return "http://" + fontHost() + "/uploads/wf/fonts/j" + File.separator + zipFileName;
            case 2:
                return "http://" + fontHost() + "/uploads/wf/fonts/f" + File.separator + zipFileName;
            default:
                return "";
        }
    }

    public void removeFont(FontModel fontModel) {
        DatabaseManager dbManager = null;
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(context);
            // Both files are deleted before the row is updated. setTransactionSuccessful is
            // reached only when every earlier step completes, and any exception skips it without a
            // report.
            dbManager.beginTransaction();
            // 1.删除本地文件
            String localZipPath = getLocalZipPath(fontModel);
            FileHelper.deleteRecursively(new File(localZipPath));
            FileHelper.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + File.separator + fontModel.getFontPath()));

            // 2.更新数据库
            fontModel.setDownLoad(false);
            FontDao dao = new FontDao(dbManager.getDatabase());
            dao.update(fontModel);
            dbManager.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            if (dbManager != null) {
                dbManager.endTransaction();
                dbManager.close();
            }
        }
    }

    /**
     * Returns true only after the download, extraction, zip deletion and row update all succeed. A
     * failed download or extraction returns false early, and the finally block still ends the
     * transaction without marking it successful.
     */
    public boolean downloadFont(FontModel fontModel) {
        DatabaseManager dbManager = null;
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(context);
            dbManager.beginTransaction();

            // 下载
            String downloadUrl = getDownloadUrl(fontModel);
            String localZipPath = getLocalZipPath(fontModel);
            boolean result = FileHelper.downloadFile(downloadUrl, localZipPath);
            if (!result) {
                return false;
            }
            // 解压到安装目录
            String targetDir = context.getFilesDir().getAbsolutePath() + File.separator + new File(fontModel.getFontPath()).getParent();
            result = ZipUtils.extractZipStream(localZipPath, targetDir);
            if (!result) {
                return false;
            }
            // 删除zip文件
            FileHelper.deleteRecursively(new File(localZipPath));
            fontModel.setDownLoad(true);
            FontDao dao = new FontDao(dbManager.getDatabase());
            dao.update(fontModel);
            dbManager.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (dbManager != null) {
                dbManager.endTransaction();
                dbManager.close();
            }
        }
        return false;
    }
}
