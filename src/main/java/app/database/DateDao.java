/*
 * Stores DateModel settings in the SQLite table Date, one row per object keyed by DisplayID,
 * ProgramID, PartitionID and ObjectID together. toValues flattens the model into column values for
 * insert and update, while fromCursor turns a row back into a model for find, after which
 * copyObjectFields merges fields from the object the caller asked about. The same four-ID where
 * clause drives remove, update and find, and all of them use the one SQLiteDatabase given to the
 * constructor. update only changes an existing row and stamps ModifyDate; it never adds a row, so
 * insert has to come first.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.DateModel;
import com.fk189.fkplayer.model.FkObjectModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDao extends BaseDao {
    /**
     * Held for every query; find returns null if it is null, but insert, remove and update call it
     * directly and need a real database.
     */
    private SQLiteDatabase db = null;

    public DateDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Writes the model into values in fixed groups: the key IDs, the date, time and week settings,
     * the Nongli group, the Equation and Text groups, LineSpace, and last the base-class columns
     * added by fillEmptyValues. Every property is written whatever its group's select flag holds,
     * so a disabled group keeps its settings in the row. A column added here needs a matching read
     * in fromCursor.
     */
    private void toValues(ContentValues values, DateModel dateModel) {
        values.put("DisplayID", dateModel.getDisplayID());
        values.put("ProgramID", dateModel.getProgramID());
        values.put("PartitionID", dateModel.getPartitionID());
        values.put("ObjectID", dateModel.getObjectID());

        values.put("DateSelect", dateModel.getDateSelect());
        values.put("NongliSelect", dateModel.getNongliSelect());

        // The date, time and week parts each store a format index, a select flag and a colour. The
        // indices come back through Byte.parseByte, so they must stay within -128..127.
        values.put("DateDateFormatIndex", dateModel.getDateDateFormatIndex());
        values.put("DateDateSelect", dateModel.getDateDateSelect());
        values.put("DateDateRGB", dateModel.getDateDateRGB());

        values.put("DateTimeFormatIndex", dateModel.getDateTimeFormatIndex());
        values.put("DateTimeSelect", dateModel.getDateTimeSelect());
        values.put("DateTimeRGB", dateModel.getDateTimeRGB());

        values.put("DateWeekFormatIndex", dateModel.getDateWeekFormatIndex());
        values.put("DateWeekSelect", dateModel.getDateWeekSelect());
        values.put("DateWeekRGB", dateModel.getDateWeekRGB());

        // Each of the six unit flags is stored on its own; no combination is checked or rejected
        // here.
        values.put("DateYearFlag", dateModel.getDateYearFlag());
        values.put("DateMonthFlag", dateModel.getDateMonthFlag());
        values.put("DateDayFlag", dateModel.getDateDayFlag());
        values.put("DateHourFlag", dateModel.getDateHourFlag());
        values.put("DateMinuteFlag", dateModel.getDateMinuteFlag());
        values.put("DateSecondFlag", dateModel.getDateSecondFlag());

        values.put("DateSingleSelect", dateModel.getDateSingleSelect());
        values.put("DateDoubleFlickerFlag", dateModel.getDateDoubleFlickerFlag());

        // Coordinates are stored as given and read with getInt, so negative or large offsets pass
        // through without clamping.
        values.put("DateDateX", dateModel.getDateDateX());
        values.put("DateDateY", dateModel.getDateDateY());
        values.put("DateWeekX", dateModel.getDateWeekX());
        values.put("DateWeekY", dateModel.getDateWeekY());
        values.put("DateTimeX", dateModel.getDateTimeX());
        values.put("DateTimeY", dateModel.getDateTimeY());
        values.put("DateFontID", dateModel.getDateFontID());
        values.put("DateFontSize", dateModel.getDateFontSize());
        values.put("DateFontBold", dateModel.getDateFontBold());
        values.put("DateFontItalic", dateModel.getDateFontItalic());
        values.put("DateFontUnderline", dateModel.getDateFontUnderline());
        values.put("DateSpaceWidth", dateModel.getDateSpaceWidth());

        // The Nongli group has its own select flags, colours, positions and font.
        // NongliHolidaysContent is free text stored as it is and read back with getString, so a
        // null value stays null.
        values.put("NongliYearSelect", dateModel.getNongliYearSelect());
        values.put("NongliDateSelect", dateModel.getNongliDateSelect());
        values.put("NongliJieQiSelect", dateModel.getNongliJieQiSelect());
        values.put("NongliHolidaySelect", dateModel.getNongliHolidaySelect());
        values.put("NongliSingleSelect",dateModel.getNongliSingleSelect());
        values.put("NongliHolidaysContent",dateModel.getNongliHolidaysContent());

        values.put("NongliYearRGB", dateModel.getNongliYearRGB());
        values.put("NongliDateRGB", dateModel.getNongliDateRGB());
        values.put("NongliJieQiRGB", dateModel.getNongliJieQiRGB());
        values.put("NongliHolidayRGB", dateModel.getNongliHolidayRGB());

        values.put("NongliYearX", dateModel.getNongliYearX());
        values.put("NongliYearY", dateModel.getNongliYearY());
        values.put("NongliDateX", dateModel.getNongliDateX());
        values.put("NongliDateY", dateModel.getNongliDateY());
        values.put("NongliJieQiX", dateModel.getNongliJieQiX());
        values.put("NongliJieQiY", dateModel.getNongliJieQiY());
        values.put("NongliHolidayX", dateModel.getNongliHolidayX());
        values.put("NongliHolidayY", dateModel.getNongliHolidayY());
        values.put("NongliIsSimpleChinese",dateModel.getNongliIsSimpleChinese());
        values.put("NongliFontID", dateModel.getNongliFontID());
        values.put("NongliFontSize", dateModel.getNongliFontSize());
        values.put("NongliFontBold", dateModel.getNongliFontBold());
        values.put("NongliFontItalic", dateModel.getNongliFontItalic());
        values.put("NongliFontUnderline", dateModel.getNongliFontUnderline());
        values.put("NongliSpaceWidth", dateModel.getNongliSpaceWidth());

        // EquationHour and EquationMinute are read back with Byte.parseByte, so each must be
        // decimal text within -128..127; nothing here limits them to clock ranges, so 25 or 90
        // round-trips unchanged while 200 fails on read.
        values.put("EquationSelect", dateModel.getEquationSelect());
        values.put("EquationHour", dateModel.getEquationHour());
        values.put("EquationMinute", dateModel.getEquationMinute());

        // The Text group carries its own string, font, colour and position, kept in columns
        // separate from the date and Nongli fonts above.
        values.put("TextSelect", dateModel.getTextSelect());
        values.put("TextValue", dateModel.getTextValue());
        values.put("TextFontID", dateModel.getTextFontID());
        values.put("TextFontSize", dateModel.getTextFontSize());
        values.put("TextFontBold", dateModel.getTextFontBold());
        values.put("TextFontItalic", dateModel.getTextFontItalic());
        values.put("TextFontUnderline", dateModel.getTextFontUnderline());
        values.put("TextFontColorRGB", dateModel.getTextFontColorRGB());
        values.put("TextX", dateModel.getTextX());
        values.put("TextY", dateModel.getTextY());

        values.put("LineSpace", dateModel.getLineSpace());

        super.fillEmptyValues(values, dateModel);
    }

    /**
     * Reads the cursor's current row into model, finding every column by name, so the order
     * produced by select * is irrelevant; the cursor must already be positioned on a row, which
     * find ensures with moveToFirst.
     */
    private void fromCursor(Cursor cursor, DateModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        // Flags are fetched as strings and handed to BoolParser.parseBoolean, so the
        // interpretation of the stored text is decided there rather than by the cursor.
        model.setDateSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateSelect"))));
        model.setNongliSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliSelect"))));
        // Byte.parseByte takes decimal text within -128..127: a stored 3 becomes (byte) 3, but
        // 128, an empty string or null throws NumberFormatException, which propagates out of find.
        // The same applies to the time and week indices and the equation values.
        model.setDateDateFormatIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("DateDateFormatIndex"))));
        model.setDateDateSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateDateSelect"))));
        // Colours in this table are read with getInt, whereas CoolDao reads its colours with
        // getLong.
        model.setDateDateRGB(cursor.getInt(cursor.getColumnIndex("DateDateRGB")));

        model.setDateTimeFormatIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("DateTimeFormatIndex"))));
        model.setDateTimeSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateTimeSelect"))));
        model.setDateTimeRGB(cursor.getInt(cursor.getColumnIndex("DateTimeRGB")));

        model.setDateWeekFormatIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("DateWeekFormatIndex"))));
        model.setDateWeekSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateWeekSelect"))));
        model.setDateWeekRGB(cursor.getInt(cursor.getColumnIndex("DateWeekRGB")));

        model.setDateYearFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateYearFlag"))));
        model.setDateMonthFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateMonthFlag"))));
        model.setDateDayFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateDayFlag"))));
        model.setDateHourFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateHourFlag"))));
        model.setDateMinuteFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateMinuteFlag"))));
        model.setDateSecondFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateSecondFlag"))));

        model.setDateSingleSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateSingleSelect"))));
        model.setDateDoubleFlickerFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateDoubleFlickerFlag"))));

        model.setDateDateX(cursor.getInt(cursor.getColumnIndex("DateDateX")));
        model.setDateDateY(cursor.getInt(cursor.getColumnIndex("DateDateY")));
        model.setDateWeekX(cursor.getInt(cursor.getColumnIndex("DateWeekX")));
        model.setDateWeekY(cursor.getInt(cursor.getColumnIndex("DateWeekY")));
        model.setDateTimeX(cursor.getInt(cursor.getColumnIndex("DateTimeX")));
        model.setDateTimeY(cursor.getInt(cursor.getColumnIndex("DateTimeY")));

        model.setDateFontID(cursor.getString(cursor.getColumnIndex("DateFontID")));
        model.setDateFontSize(cursor.getInt(cursor.getColumnIndex("DateFontSize")));
        model.setDateFontBold(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateFontBold"))));
        model.setDateFontItalic(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateFontItalic"))));
        model.setDateFontUnderline(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateFontUnderline"))));
        model.setDateSpaceWidth(cursor.getInt(cursor.getColumnIndex("DateSpaceWidth")));

        model.setNongliYearSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliYearSelect"))));
        model.setNongliDateSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliDateSelect"))));
        model.setNongliJieQiSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliJieQiSelect"))));
        model.setNongliHolidaySelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliHolidaySelect"))));

        model.setNongliSingleSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliSingleSelect"))));
        model.setNongliHolidaysContent(cursor.getString(cursor.getColumnIndex("NongliHolidaysContent")));

        model.setNongliYearRGB(cursor.getInt(cursor.getColumnIndex("NongliYearRGB")));
        model.setNongliDateRGB(cursor.getInt(cursor.getColumnIndex("NongliDateRGB")));
        model.setNongliJieQiRGB(cursor.getInt(cursor.getColumnIndex("NongliJieQiRGB")));
        model.setNongliHolidayRGB(cursor.getInt(cursor.getColumnIndex("NongliHolidayRGB")));

        model.setNongliYearX(cursor.getInt(cursor.getColumnIndex("NongliYearX")));
        model.setNongliYearY(cursor.getInt(cursor.getColumnIndex("NongliYearY")));
        model.setNongliDateX(cursor.getInt(cursor.getColumnIndex("NongliDateX")));
        model.setNongliDateY(cursor.getInt(cursor.getColumnIndex("NongliDateY")));
        model.setNongliJieQiX(cursor.getInt(cursor.getColumnIndex("NongliJieQiX")));
        model.setNongliJieQiY(cursor.getInt(cursor.getColumnIndex("NongliJieQiY")));
        model.setNongliHolidayX(cursor.getInt(cursor.getColumnIndex("NongliHolidayX")));
        model.setNongliHolidayY(cursor.getInt(cursor.getColumnIndex("NongliHolidayY")));

        model.setNongliIsSimpleChinese(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliIsSimpleChinese"))));
        model.setNongliFontID(cursor.getString(cursor.getColumnIndex("NongliFontID")));
        model.setNongliFontSize(cursor.getInt(cursor.getColumnIndex("NongliFontSize")));
        model.setNongliFontBold(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliFontBold"))));
        model.setNongliFontItalic(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliFontItalic"))));
        model.setNongliFontUnderline(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliFontUnderline"))));
        model.setNongliSpaceWidth(cursor.getInt(cursor.getColumnIndex("NongliSpaceWidth")));

        model.setEquationSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("EquationSelect"))));
        model.setEquationHour(Byte.parseByte(cursor.getString(cursor.getColumnIndex("EquationHour"))));
        model.setEquationMinute(Byte.parseByte(cursor.getString(cursor.getColumnIndex("EquationMinute"))));

        model.setTextSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("TextSelect"))));
        model.setTextValue(cursor.getString(cursor.getColumnIndex("TextValue")));
        model.setTextFontID(cursor.getString(cursor.getColumnIndex("TextFontID")));
        model.setTextFontSize(cursor.getInt(cursor.getColumnIndex("TextFontSize")));
        model.setTextFontBold(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("TextFontBold"))));
        model.setTextFontItalic(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("TextFontItalic"))));
        model.setTextFontUnderline(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("TextFontUnderline"))));
        model.setTextFontColorRGB(cursor.getInt(cursor.getColumnIndex("TextFontColorRGB")));
        model.setTextX(cursor.getInt(cursor.getColumnIndex("TextX")));
        model.setTextY(cursor.getInt(cursor.getColumnIndex("TextY")));

        // Base-class fields are read last from the same row, so they are set after every
        // Date-specific setter.
        model.setLineSpace(cursor.getInt(cursor.getColumnIndex("LineSpace")));

        super.readEmptyFields(cursor, model);
    }

    /*新增日期数据*/
    public long insert(DateModel dateModel) {
        ContentValues contentValues = new ContentValues();
        this.toValues(contentValues, dateModel);

        // Returns the new row ID, or -1 if SQLite could not insert the row.
        return db.insert("Date", null, contentValues);
    }

    /*删除一条日期信息*/
    public long remove(DateModel dateModel) {
        // Deletes only the row whose four IDs all match and returns the count removed, 0 when none
        // match. String.valueOf turns a null ID into the text "null", so such a call matches only
        // a row whose ID is literally that text.
        String whereClause = "DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[]{String.valueOf(dateModel.getDisplayID()), String.valueOf(dateModel.getProgramID()),
                String.valueOf(dateModel.getPartitionID()), String.valueOf(dateModel.getObjectID())};

        return db.delete("Date", whereClause, whereArgs);
    }

    /*更新一条日期信息*/
    public long update(DateModel dateModel) {
        ContentValues values = new ContentValues();
        this.toValues(values, dateModel);

        String whereClause = "DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[]{String.valueOf(dateModel.getDisplayID()), String.valueOf(dateModel.getProgramID()),
                String.valueOf(dateModel.getPartitionID()), String.valueOf(dateModel.getObjectID())};

        // Added after toValues so this timestamp replaces any ModifyDate already in values; it
        // uses the device's default time zone in the pattern yyyy-MM-dd HH:mm:ss.
        values.put("ModifyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
        // Returns the number of rows changed, so 0 tells the caller that no row had these four
        // IDs.
        return db.update("Date", values, whereClause, whereArgs);
    }

    /*通过对象ID查找日期信息*/
    public DateModel find(FkObjectModel objectModel) {
        // null is returned for a missing database, a null cursor or no matching row, so callers
        // cannot tell these cases apart.
        if (db == null) return null;

        String sql = "select * from Date where DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        // The IDs are bound without String.valueOf, so a null ID makes rawQuery throw
        // IllegalArgumentException instead of matching nothing.
        Cursor cursor = db.rawQuery(sql,
                new String[]{objectModel.getDisplayID(), objectModel.getProgramID(),
                        objectModel.getPartitionID(), objectModel.getObjectID()});
        if (cursor == null) return null;

        DateModel model = null;
        // Only the first matching row is read; any further rows with the same four IDs are
        // ignored.
        if (cursor.moveToFirst()) {
            model = new DateModel();
            this.fromCursor(cursor, model);
            // Called after fromCursor, so any field copyObjectFields sets from objectModel
            // overrides the value just read from the row.
            this.copyObjectFields(model, objectModel);
            // The cursor is closed on both branches before the model or null is returned.
            cursor.close();
        } else {
            cursor.close();
        }
        return model;
    }

}
