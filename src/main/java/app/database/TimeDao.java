/*
 * Maps TimeModel objects to and from the Time table, using the same four-ID key (DisplayID,
 * ProgramID, PartitionID, ObjectID) as text rows. toValues feeds insertTime and updateTime,
 * fromCursor feeds findTime, and each ends in a BaseDao helper for the shared columns. deleteTime
 * and updateTime match rows only when all four IDs agree, and updateTime also stamps ModifyDate
 * with the current local time.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TimeModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDao extends BaseDao {

    private SQLiteDatabase db;
    public TimeDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Writes TargetDate as the model's string unchanged, along with colours, the format index,
     * font settings, text and content positions and the day, hour, minute and second selections.
     * fillEmptyValues then adds BaseDao's shared columns to the same cv.
     */
    private void toValues(ContentValues cv, TimeModel time){
        cv.put("DisplayID", time.getDisplayID());
        cv.put("ProgramID", time.getProgramID());
        cv.put("PartitionID", time.getPartitionID());
        cv.put("ObjectID", time.getObjectID());
        cv.put("TargetDate", time.getTargetDate());
        cv.put("DateColorRGB", time.getDateColorRGB());
        cv.put("UnitColorRGB", time.getUnitColorRGB());
        cv.put("TypeSelect", time.getTypeSelect());
        cv.put("FormatIndex", time.getFormatIndex());
        cv.put("SingleSelect", time.getSingleSelect());
        cv.put("TextSelect", time.getTextSelect());
        cv.put("TextValue", time.getTextValue());
        cv.put("TextColorRGB", time.getTextColorRGB());
        cv.put("FontID", time.getFontID());
        cv.put("FontSize", time.getFontSize());
        cv.put("FontBold", time.getFontBold());
        cv.put("FontItalic", time.getFontItalic());
        cv.put("FontUnderline", time.getFontUnderline());
        cv.put("TextX", time.getTextX());
        cv.put("TextY", time.getTextY());
        cv.put("ContentX", time.getContentX());
        cv.put("ContentY", time.getContentY());
        cv.put("DaySelect", time.getDaySelect());
        cv.put("HourSelect", time.getHourSelect());
        cv.put("MinuteSelect", time.getMinuteSelect());
        cv.put("SecondSelect", time.getSecondSelect());
        cv.put("SpaceWidth", time.getSpaceWidth());

        super.fillEmptyValues(cv, time);
    }

    /**
     * Reads back every column toValues writes. FormatIndex goes through Byte.parseByte, so a null
     * or out-of-range value such as "300" throws NumberFormatException and findTime fails instead
     * of returning null.
     */
    private void fromCursor(Cursor c, TimeModel time){
        time.setDisplayID(c.getString(c.getColumnIndex("DisplayID")));
        time.setProgramID(c.getString(c.getColumnIndex("ProgramID")));
        time.setPartitionID(c.getString(c.getColumnIndex("PartitionID")));
        time.setObjectID(c.getString(c.getColumnIndex("ObjectID")));
        time.setTargetDate(c.getString(c.getColumnIndex("TargetDate")));
        time.setDateColorRGB(c.getLong(c.getColumnIndex("DateColorRGB")));
        time.setUnitColorRGB(c.getLong(c.getColumnIndex("UnitColorRGB")));
        time.setTypeSelect(BoolParser.parse(c.getString(c.getColumnIndex("TypeSelect"))));
        time.setFormatIndex(Byte.parseByte(c.getString(c.getColumnIndex("FormatIndex"))));
        time.setSingleSelect(BoolParser.parse(c.getString(c.getColumnIndex("SingleSelect"))));
        time.setTextSelect(BoolParser.parse(c.getString(c.getColumnIndex("TextSelect"))));
        time.setTextValue(c.getString(c.getColumnIndex("TextValue")));
        time.setTextColorRGB(c.getLong(c.getColumnIndex("TextColorRGB")));

        time.setFontID(c.getString(c.getColumnIndex("FontID")));
        time.setFontSize(c.getInt(c.getColumnIndex("FontSize")));
        time.setFontBold(BoolParser.parse(c.getString(c.getColumnIndex("FontBold"))));
        time.setFontItalic(BoolParser.parse(c.getString(c.getColumnIndex("FontItalic"))));
        time.setFontUnderline(BoolParser.parse(c.getString(c.getColumnIndex("FontUnderline"))));

        time.setTextX(c.getInt(c.getColumnIndex("TextX")));
        time.setTextY(c.getInt(c.getColumnIndex("TextY")));
        time.setContentX(c.getInt(c.getColumnIndex("ContentX")));
        time.setContentY(c.getInt(c.getColumnIndex("ContentY")));
        time.setDaySelect(BoolParser.parse(c.getString(c.getColumnIndex("DaySelect"))));
        time.setHourSelect(BoolParser.parse(c.getString(c.getColumnIndex("HourSelect"))));
        time.setMinuteSelect(BoolParser.parse(c.getString(c.getColumnIndex("MinuteSelect"))));
        time.setSecondSelect(BoolParser.parse(c.getString(c.getColumnIndex("SecondSelect"))));

        time.setSpaceWidth(c.getInt(c.getColumnIndex("SpaceWidth")));

        super.readEmptyFields(c, time);
    }

    /**
     * Returns the row ID from SQLiteDatabase.insert, or -1 on failure.
     */
    public long insertTime(TimeModel time){
        ContentValues cv = new ContentValues();
        toValues(cv, time);
        long ret = db.insert("Time", null, cv);
        return ret;
    }

    /**
     * Returns the number of deleted rows. Any null ID is sent as the text "null" by
     * String.valueOf.
     */
    public long deleteTime(TimeModel time){
        String whereformant = "DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        String[] whereArgs = {String.valueOf(time.getDisplayID()), String.valueOf(time.getProgramID()),
                String.valueOf(time.getPartitionID()), String.valueOf(time.getObjectID())};
        long ret = db.delete("Time", whereformant, whereArgs);
        return ret;

    }

    /**
     * Null comes back when db or the cursor is null or nothing matches. With several matches only
     * the first row is used, and copyObjectFields gets the new model and obj afterwards.
     */
    public TimeModel findTime(FkObjectModel obj){
        if(db == null)
            return null;
        String sql = "select * from Time where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] params = {obj.getDisplayID(), obj.getProgramID(), obj.getPartitionID(), obj.getObjectID()};
        Cursor c = db.rawQuery(sql, params);
        if(c == null)
            return null;

        TimeModel t = null;
        if(c.moveToFirst()){
            t = new TimeModel();
            fromCursor(c, t);
            copyObjectFields(t, obj);
            c.close();
        }else {
            c.close();
            return null;
        }

        return t;

    }

    /**
     * Returns the number of rows changed, 0 if none has the four IDs.
     */
    public long updateTime(TimeModel time) {
        ContentValues cv = new ContentValues();
        toValues(cv, time);
        // It uses the same fixed 19-character local-time pattern as updateText.
        String modifyDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Put after toValues, so it overrides any ModifyDate set there.
        cv.put("ModifyDate", modifyDate);
        String whereformant = "DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        String[] whereArgs = {String.valueOf(time.getDisplayID()), String.valueOf(time.getProgramID()),
                String.valueOf(time.getPartitionID()), String.valueOf(time.getObjectID())};
        long ret = db.update("Time", cv, whereformant, whereArgs);
        return ret;
    }
}
