/*
 * Reads and updates rows of the Font table, mapping each row to a FontModel through readModel and
 * each model back to columns through fillValues. listAll and listUserFonts return fonts sorted by
 * OrderBy, and the second keeps only rows with System=0. findById loads one font, and update
 * rewrites one row by FontID.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FontModel;

import java.util.ArrayList;
import java.util.List;

import app.util.BoolParser;

public class FontDao extends BaseDao {
    private SQLiteDatabase  database;

    public FontDao(SQLiteDatabase database) {
        this.database = database;
    }

    private void fillValues(ContentValues values, FontModel font) {
        values.put("FontID", font.getFontID());
        values.put("FontName", font.getFontName());
        values.put("FontPath", font.getFontPath());
        values.put("Type", font.getType());
        values.put("OrderBy", font.getOrderBy());
        values.put("System", font.getSystem());
        values.put("DownLoad", font.getDownLoad());

        super.fillBaseValues(values, font);
    }

    /**
     * Type is stored as text and parsed with Byte.parseByte, so a non-numeric or NULL value throws
     * NumberFormatException. System and DownLoad go through BoolParser.
     */
    private void readModel(Cursor cursor, FontModel font) {
        font.setFontID(cursor.getString(cursor.getColumnIndex("FontID")));
        font.setFontName(cursor.getString(cursor.getColumnIndex("FontName")));
        font.setFontPath(cursor.getString(cursor.getColumnIndex("FontPath")));
        font.setOrderBy(cursor.getInt(cursor.getColumnIndex("OrderBy")));
        font.setSystem(BoolParser.parse(cursor.getString(cursor.getColumnIndex("System"))));
        font.setDownLoad(BoolParser.parse(cursor.getString(cursor.getColumnIndex("DownLoad"))));
        font.setType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("Type"))));

        super.readBaseFields(cursor, font);
    }

    /**
     * Returns an empty list rather than null when there is no cursor or no row. Each font is read
     * by readModel and added in OrderBy order.
     */
    public List listAll() {
        List fonts = new ArrayList();
        String sql = "select * from Font order by OrderBy ASC";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor == null) {
            return fonts;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FontModel font = new FontModel();
                readModel(cursor, font);
                fonts.add(font);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return fonts;
    }

    /**
     * Walks the rows the same way as listAll, but the WHERE clause keeps only rows whose System
     * column is 0.
     */
    public List listUserFonts() {
        List fonts = new ArrayList();
        String sql = "select * from Font where System=0 order by OrderBy ASC";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor == null) {
            return fonts;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FontModel font = new FontModel();
                readModel(cursor, font);
                fonts.add(font);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return fonts;
    }

    /**
     * Returns null when no database is set, when no cursor is returned or when no row has this
     * FontID. If several rows share the ID, only the first is read.
     */
    public FontModel findById(String fontID) {
        if (database == null) {
            return null;
        }

        FontModel font = null;
        String sql = "select * from Font where FontID=?";
        Cursor cursor = database.rawQuery(sql, new String[] {
                fontID
        });
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            font = new FontModel();
            readModel(cursor, font);

            cursor.close();
        } else {
            cursor.close();
        }

        return font;
    }

    /**
     * Writes every column from fillValues to the row with this FontID and returns the number of
     * rows changed. No ModifyDate is set here. A null FontID becomes the text null through
     * String.valueOf.
     */
    public long update(FontModel font) {
        ContentValues values = new ContentValues();
        fillValues(values, font);
        String whereClause = "FontID=?";
        String[] whereArgs = new String[] {
                String.valueOf(font.getFontID())
        };

        return database.update("Font", values, whereClause, whereArgs);
    }
}
