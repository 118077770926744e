/*
 * Reads refresh-multiple data from the BitTable table and falls back to computed or fixed values
 * when the table has none. loadPattern returns the comma-separated Value of the first row matching
 * a refresh multiple and gray level. loadRefreshMultiples lists the distinct refresh multiples
 * that are stored.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库刷新倍频图表
 */
public class BitTableDao {
    private SQLiteDatabase database;

    public BitTableDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 加载特定的倍频图数据
     * @param refreshMultiple 刷新倍频
     * @param grayLevel 灰度等级
     * @return 倍频图数据
     */
    public int[] loadPattern(int refreshMultiple, int grayLevel) {
        String s = "select * from BitTable where RefreshMultiple=? and GrayLevel=?";
        // Both numbers are bound as text by concatenating them with an empty string.
        Cursor cursor = database.rawQuery(s, new String[]{""+refreshMultiple, ""+grayLevel});
        if (cursor == null) {
            return null;
        }

        int[] result = null;
        if (cursor.moveToFirst()) {
            String v = cursor.getString(cursor.getColumnIndex("Value"));
            result = StringUtils.splitInts(v, ",");
            cursor.close();
        } else {
            cursor.close();
        }

        if (result == null) {
            // Used when no row matched or splitInts gave null: 2*refreshMultiple entries cycling
            // through 0..grayLevel-1. For example, refreshMultiple 3 and grayLevel 4 give
            // {0,1,2,3,0,1}. A grayLevel of 0 throws ArithmeticException.
            int len = 2 * refreshMultiple;
            result = new int[len];
            for (int i=0; i<len; i++) {
                result[i] = i % grayLevel;
            }
        }

        return result;
    }

    /**
     * 加载支持的刷新倍频
     * @return 刷新倍频数据
     */
    public int[] loadRefreshMultiples() {
        List resultList = new ArrayList();
        String s = "select DISTINCT RefreshMultiple from BitTable";
        Cursor cursor = database.rawQuery(s, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            // Collects one boxed Integer per distinct value, in the order the cursor returns them.
            while (!cursor.isAfterLast()) {
                int refreshMultiple = cursor.getInt(cursor.getColumnIndex("RefreshMultiple"));
                resultList.add(refreshMultiple);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
        }

        // An empty table yields this fixed list rather than an empty array.
        if (resultList.size() == 0) {
            return new int[] {16, 20, 24, 28, 32, 36, 40, 44, 48, 64, 80, 128};
        }

        int[] result = new int[resultList.size()];
        for (int i=0; i<resultList.size(); i++) {
            result[i] = (Integer) resultList.get(i);
        }
        return result;
    }
}
