/*
 * Keeps the Html detail rows of display objects, keyed by display, program, partition and object
 * ID, and converts them to and from HtmlModel. FkObjectDao.listObjects reaches findByObject for
 * type 17, and insert, update and delete each act on one row through the same four IDs. Columns
 * pass through fillValues and readModel, which both end by calling BaseDao helpers.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HtmlModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.BoolParser;

public class HtmlDao extends BaseDao {
    private SQLiteDatabase  database;

    public HtmlDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Writes the key IDs, Url, StayTime, RefreshTime, the offset and scale values and
     * OptionContent. AutoRefresh, OffsetEnable and ScaleEnable are the three columns that
     * readModel reads back through BoolParser.
     */
    private void fillValues(ContentValues values, HtmlModel html) {
        values.put("DisplayID", html.getDisplayID());
        values.put("ProgramID", html.getProgramID());
        values.put("PartitionID", html.getPartitionID());
        values.put("ObjectID", html.getObjectID());
        values.put("Url", html.getUrl());
        values.put("StayTime", html.getStayTime());
        values.put("AutoRefresh", html.getAutoRefresh());
        values.put("RefreshTime", html.getRefreshTime());
        values.put("OffsetEnable", html.getOffsetEnable());
        values.put("OffsetX", html.getOffsetX());
        values.put("OffsetY", html.getOffsetY());
        values.put("ScaleEnable", html.getScaleEnable());
        values.put("ScaleValue", html.getScaleValue());
        values.put("OptionContent", html.getOptionContent());

        super.fillEmptyValues(values, html);
    }

    /**
     * Mirrors fillValues column for column, so a column added in one must be added in the other.
     * readEmptyFields runs after the model's own fields.
     */
    private void readModel(Cursor cursor, HtmlModel html) {
        html.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        html.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        html.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        html.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        html.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
        html.setStayTime(cursor.getInt(cursor.getColumnIndex("StayTime")));
        html.setAutoRefresh(BoolParser.parse(cursor.getString(cursor.getColumnIndex("AutoRefresh"))));
        html.setRefreshTime(cursor.getInt(cursor.getColumnIndex("RefreshTime")));
        html.setOffsetEnable(BoolParser.parse(cursor.getString(cursor.getColumnIndex("OffsetEnable"))));
        html.setOffsetX(cursor.getInt(cursor.getColumnIndex("OffsetX")));
        html.setOffsetY(cursor.getInt(cursor.getColumnIndex("OffsetY")));
        html.setScaleEnable(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ScaleEnable"))));
        html.setScaleValue(cursor.getInt(cursor.getColumnIndex("ScaleValue")));
        html.setOptionContent(cursor.getString(cursor.getColumnIndex("OptionContent")));

        super.readEmptyFields(cursor, html);
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insert(HtmlModel html) {
        ContentValues values = new ContentValues();
        fillValues(values, html);

        return database.insert("Html", null, values);
    }

    /**
     * Deletes the row with the four IDs and returns how many rows were removed; a null ID becomes
     * the text null.
     */
    public long delete(HtmlModel html) {
        String whereClause = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(html.getDisplayID()), String.valueOf(html.getProgramID()),
                String.valueOf(html.getPartitionID()), String.valueOf(html.getObjectID())
        };

        return database.delete("Html", whereClause, whereArgs);
    }

    /**
     * Returns null when no database is set, when no cursor is returned or when no Html row has the
     * object's IDs. Otherwise it reads the first match, then passes it with the base object to
     * copyObjectFields. That call comes after readModel, so the detail columns cannot overwrite
     * what it sets.
     */
    public HtmlModel findByObject(FkObjectModel object) {
        if (database == null) {
            return null;
        }

        HtmlModel html = null;
        String sql = "select * from Html where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        Cursor cursor = database.rawQuery(sql, new String[] {
                object.getDisplayID(), object.getProgramID(),
                object.getPartitionID(), object.getObjectID()
        });
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            html = new HtmlModel();
            readModel(cursor, html);
            copyObjectFields(html, object);

            cursor.close();
        } else {
            cursor.close();
        }

        return html;
    }

    /**
     * Updates the row with the four IDs and adds ModifyDate after fillValues as local time in
     * yyyy-MM-dd HH:mm:ss form, e.g. 14:30:00 for half past two in the afternoon. Returns the
     * number of changed rows.
     */
    public long update(HtmlModel html) {
        ContentValues values = new ContentValues();
        fillValues(values, html);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", df.format(new Date()));

        String whereClause = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(html.getDisplayID()), String.valueOf(html.getProgramID()),
                String.valueOf(html.getPartitionID()), String.valueOf(html.getObjectID())
        };

        return database.update("Html", values, whereClause, whereArgs);
    }
}
