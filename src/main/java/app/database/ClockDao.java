/*
 * Stores and loads the settings of one clock object as a row of the Clock table in SQLite. Each
 * row is keyed by the four ids DisplayID, ProgramID, PartitionID and ObjectID. For insert and
 * update, fillValues flattens a ClockModel into ContentValues, and readModel rebuilds a ClockModel
 * from the current cursor row for find. Both end by handing over to base-class helpers. One
 * database handle, given to the constructor, is shared by every call, and only update stamps a
 * ModifyDate column.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.FkObjectModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockDao extends BaseDao {
    /**
     * Handle used by every query and write. find returns null when it is null, while insert,
     * delete and update use it without a check.
     */
    private SQLiteDatabase db = null;

    /**
     * The caller owns the database and its lifetime; this object only keeps the reference and
     * never opens or closes it.
     */
    public ClockDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Copies every clock column from the model into values, one put per column, using the exact
     * column names that readModel looks up. A column added to the table must be added in both
     * methods under the same name, or it will be written but never read back, or read from a
     * column that was never filled.
     */
    private void fillValues(ContentValues values, ClockModel model) {
        // The four key ids come first and are written like any other column, so an update also
        // rewrites the key with the model's own ids.
        values.put("DisplayID", model.getDisplayID());
        values.put("ProgramID", model.getProgramID());
        values.put("PartitionID", model.getPartitionID());
        values.put("ObjectID", model.getObjectID());
        values.put("DateSelect", model.getDateSelect());
        values.put("NongliSelect", model.getNongliSelect());
        values.put("DateDateFormatIndex", model.getDateDateFormatIndex());
        values.put("DateDateSelect", model.getDateDateSelect());
        // The Date, Nongli and text colour values are boxed with Long.valueOf before being stored,
        // while the clock-face colours further down are passed to put as the getters return them.
        values.put("DateDateRGB", Long.valueOf(model.getDateDateRGB()));
        values.put("DateTimeFormatIndex", model.getDateTimeFormatIndex());
        values.put("DateTimeSelect", model.getDateTimeSelect());
        values.put("DateTimeRGB", Long.valueOf(model.getDateTimeRGB()));
        values.put("DateWeekFormatIndex", model.getDateWeekFormatIndex());
        values.put("DateWeekSelect", model.getDateWeekSelect());
        values.put("DateWeekRGB", Long.valueOf(model.getDateWeekRGB()));
        values.put("DateYearFlag", model.getDateYearFlag());
        values.put("DateMonthFlag", model.getDateMonthFlag());
        values.put("DateDayFlag", model.getDateDayFlag());
        values.put("DateHourFlag", model.getDateHourFlag());
        values.put("DateMinuteFlag", model.getDateMinuteFlag());
        values.put("DateSecondFlag", model.getDateSecondFlag());
        values.put("DateSingleSelect", model.getDateSingleSelect());
        values.put("DateDoubleFlickerFlag", model.getDateDoubleFlickerFlag());
        values.put("DateDateX", model.getDateDateX());
        values.put("DateDateY", model.getDateDateY());
        values.put("DateWeekX", model.getDateWeekX());
        values.put("DateWeekY", model.getDateWeekY());
        values.put("DateTimeX", model.getDateTimeX());
        values.put("DateTimeY", model.getDateTimeY());
        values.put("DateFontID", model.getDateFontID());
        values.put("DateFontSize", model.getDateFontSize());
        values.put("DateFontBold", model.getDateFontBold());
        values.put("DateFontItalic", model.getDateFontItalic());
        values.put("DateFontUnderline", model.getDateFontUnderline());
        values.put("DateSpaceWidth", model.getDateSpaceWidth());
        values.put("NongliYearSelect", model.getNongliYearSelect());
        values.put("NongliDateSelect", model.getNongliDateSelect());
        values.put("NongliJieQiSelect", model.getNongliJieQiSelect());
        values.put("NongliHolidaySelect", model.getNongliHolidaySelect());
        values.put("NongliSingleSelect", model.getNongliSingleSelect());
        values.put("NongliHolidaysContent", model.getNongliHolidaysContent());
        values.put("NongliYearRGB", Long.valueOf(model.getNongliYearRGB()));
        values.put("NongliDateRGB", Long.valueOf(model.getNongliDateRGB()));
        values.put("NongliJieQiRGB", Long.valueOf(model.getNongliJieQiRGB()));
        values.put("NongliHolidayRGB", Long.valueOf(model.getNongliHolidayRGB()));
        values.put("NongliYearX", model.getNongliYearX());
        values.put("NongliYearY", model.getNongliYearY());
        values.put("NongliDateX", model.getNongliDateX());
        values.put("NongliDateY", model.getNongliDateY());
        values.put("NongliJieQiX", model.getNongliJieQiX());
        values.put("NongliJieQiY", model.getNongliJieQiY());
        values.put("NongliHolidayX", model.getNongliHolidayX());
        values.put("NongliHolidayY", model.getNongliHolidayY());
        values.put("NongliIsSimpleChinese", model.getNongliIsSimpleChinese());
        values.put("NongliFontID", model.getNongliFontID());
        values.put("NongliFontSize", model.getNongliFontSize());
        values.put("NongliFontBold", model.getNongliFontBold());
        values.put("NongliFontItalic", model.getNongliFontItalic());
        values.put("NongliFontUnderline", model.getNongliFontUnderline());
        values.put("NongliSpaceWidth", model.getNongliSpaceWidth());
        // From here on, the columns describe the clock face: its type, colours, tick marks,
        // pointers, dial images, the offset fields and the free text block.
        values.put("ClockType", model.getClockType());
        values.put("BackgroundRGB", model.getBackgroundRGB());
        values.put("CenterRGB", model.getCenterRGB());
        values.put("ScaleRGB", model.getScaleRGB());
        values.put("BoldScaleRGB", model.getBoldScaleRGB());
        values.put("DigitalRGB", model.getDigitalRGB());
        values.put("IntegralPointSize", model.getIntegralPointSize());
        values.put("IntegralPointStyle", model.getIntegralPointStyle());
        values.put("IntegralPointRGB", model.getIntegralPointRGB());
        values.put("Point369Size", model.getPoint369Size());
        values.put("Point369Style", model.getPoint369Style());
        values.put("Point369RGB", model.getPoint369RGB());
        values.put("HourPointSize", model.getHourPointSize());
        values.put("HourPointStyle", model.getHourPointStyle());
        values.put("HourPointRGB", model.getHourPointRGB());
        values.put("MinutePointSize", model.getMinutePointSize());
        values.put("MinutePointStyle", model.getMinutePointStyle());
        values.put("MinutePointRGB", model.getMinutePointRGB());
        values.put("SecondPointRGB", model.getSecondPointRGB());
        values.put("ShowMinutePoint", model.getShowMinutePoint());
        values.put("ClockFontID", model.getClockFontID());
        values.put("ClockFontBold", model.getClockFontBold());
        values.put("ClockFontItalic", model.getClockFontItalic());
        values.put("ClockFontUnderline", model.getClockFontUnderline());
        values.put("DialName", model.getDialName());
        values.put("DialImgNum", model.getDialImgNum());
        values.put("HourPointerName", model.getHourPointerName());
        values.put("MinutePointerName", model.getMinutePointerName());
        values.put("SecondPointerName", model.getSecondPointerName());
        values.put("EquationSelect", model.getEquationSelect());
        values.put("EquationHour", model.getEquationHour());
        values.put("EquationMinute", model.getEquationMinute());
        values.put("TextSelect", model.getTextSelect());
        values.put("TextValue", model.getTextValue());
        values.put("TextFontID", model.getTextFontID());
        values.put("TextFontSize", model.getTextFontSize());
        values.put("TextFontBold", model.getTextFontBold());
        values.put("TextFontItalic", model.getTextFontItalic());
        values.put("TextFontUnderline", model.getTextFontUnderline());
        values.put("TextFontColorRGB", Long.valueOf(model.getTextFontColorRGB()));
        values.put("TextX", model.getTextX());
        values.put("TextY", model.getTextY());
        values.put("LineSpace", model.getLineSpace());
        // The base class is given the same values last, after every clock column is in place, so
        // whatever it adds sits beside the clock columns in the same row.
        super.fillEmptyValues(values, model);
    }

    /**
     * Fills model from the row the cursor currently points at; the caller must have moved the
     * cursor onto a row first. Each column is found by name with getColumnIndex, so column order
     * in the select does not matter, but a missing column gives index -1 and the read then fails.
     */
    private void readModel(Cursor cursor, ClockModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        // Flags are read as text and turned into booleans by BoolParser, so the stored form only
        // has to be something that parser accepts.
        model.setDateSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateSelect"))));
        model.setNongliSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("NongliSelect"))));
        // Small numeric settings are read as text and parsed with Byte.parseByte. A null,
        // non-numeric or out-of-range value outside -128 to 127 throws NumberFormatException
        // instead of falling back to a default. For example, a stored "3" becomes 3, while "200"
        // throws.
        model.setDateDateFormatIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("DateDateFormatIndex"))));
        model.setDateDateSelect(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("DateDateSelect"))));
        // These colours and the positions, sizes and spacings below are read as int with getInt,
        // unlike the clock-face colours, which use getLong.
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
        // Text columns such as the holiday content, font ids and pointer names are passed through
        // unchanged, so a SQL NULL reaches the model as a null string.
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
        // ClockType uses the same text-to-byte parse as the format indexes, so it must hold a
        // small integer.
        model.setClockType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ClockType"))));
        // The clock-face colours are read with getLong, so values above the int range come back
        // without narrowing.
        model.setBackgroundRGB(cursor.getLong(cursor.getColumnIndex("BackgroundRGB")));
        model.setCenterRGB(cursor.getLong(cursor.getColumnIndex("CenterRGB")));
        model.setScaleRGB(cursor.getLong(cursor.getColumnIndex("ScaleRGB")));
        model.setBoldScaleRGB(cursor.getLong(cursor.getColumnIndex("BoldScaleRGB")));
        model.setDigitalRGB(cursor.getLong(cursor.getColumnIndex("DigitalRGB")));
        model.setIntegralPointSize(Byte.parseByte(cursor.getString(cursor.getColumnIndex("IntegralPointSize"))));
        model.setIntegralPointStyle(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("IntegralPointStyle"))));
        model.setIntegralPointRGB(cursor.getLong(cursor.getColumnIndex("IntegralPointRGB")));
        model.setPoint369Size(Byte.parseByte(cursor.getString(cursor.getColumnIndex("Point369Size"))));
        model.setPoint369Style(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("Point369Style"))));
        model.setPoint369RGB(cursor.getLong(cursor.getColumnIndex("Point369RGB")));
        model.setHourPointSize(Byte.parseByte(cursor.getString(cursor.getColumnIndex("HourPointSize"))));
        model.setHourPointStyle(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("HourPointStyle"))));
        model.setHourPointRGB(cursor.getLong(cursor.getColumnIndex("HourPointRGB")));
        model.setMinutePointSize(Byte.parseByte(cursor.getString(cursor.getColumnIndex("MinutePointSize"))));
        model.setMinutePointStyle(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("MinutePointStyle"))));
        model.setMinutePointRGB(cursor.getLong(cursor.getColumnIndex("MinutePointRGB")));
        model.setSecondPointRGB(cursor.getLong(cursor.getColumnIndex("SecondPointRGB")));
        model.setShowMinutePoint(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("ShowMinutePoint"))));
        model.setClockFontID(cursor.getString(cursor.getColumnIndex("ClockFontID")));
        model.setClockFontBold(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("ClockFontBold"))));
        model.setClockFontItalic(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("ClockFontItalic"))));
        model.setClockFontUnderline(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("ClockFontUnderline"))));
        model.setDialName(cursor.getString(cursor.getColumnIndex("DialName")));
        model.setDialImgNum(cursor.getInt(cursor.getColumnIndex("DialImgNum")));
        model.setHourPointerName(cursor.getString(cursor.getColumnIndex("HourPointerName")));
        model.setMinutePointerName(cursor.getString(cursor.getColumnIndex("MinutePointerName")));
        model.setSecondPointerName(cursor.getString(cursor.getColumnIndex("SecondPointerName")));
        // Like the other flags, EquationSelect goes through BoolParser. EquationHour and
        // EquationMinute are parsed as bytes, so each must fit in -128 to 127.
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
        model.setLineSpace(cursor.getInt(cursor.getColumnIndex("LineSpace")));
        // The base class reads its own columns from the same row last, mirroring the order in
        // fillValues.
        super.readEmptyFields(cursor, model);
    }

    /**
     * Builds a full row from the model and inserts it without a ModifyDate value. The result is
     * the new row id, or -1 if SQLiteDatabase.insert fails, for example on a constraint violation.
     */
    public long insert(ClockModel model) {
        ContentValues values = new ContentValues();
        fillValues(values, model);
        return db.insert("Clock", null, values);
    }

    /**
     * Removes the rows whose four key ids match the model and returns the count of deleted rows,
     * which is 0 when nothing matches.
     */
    public long delete(ClockModel model) {
        // The four placeholders are filled in the order keyArgs returns, so the id order there
        // must stay DisplayID, ProgramID, PartitionID, ObjectID.
        return db.delete("Clock", "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                keyArgs(model));
    }

    /**
     * Looks up the clock row for the object identified by model's four ids. It returns a new
     * ClockModel built from that row, or null when the database is missing, the cursor is null or
     * no row matches.
     */
    public ClockModel find(FkObjectModel model) {
        if (db == null) return null;

        // Here the ids are passed as the getters return them, without the String.valueOf step that
        // keyArgs applies for delete and update.
        Cursor cursor = db.rawQuery("select * from Clock where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{model.getDisplayID(), model.getProgramID(), model.getPartitionID(), model.getObjectID()});
        if (cursor == null) return null;
        // Only the first matching row is used; any further rows with the same key are ignored.
        if (cursor.moveToFirst()) {
            ClockModel result = new ClockModel();
            readModel(cursor, result);
            // Runs after readModel, so whatever copyObjectFields sets from the passed-in object
            // model is applied on top of the values just read from the row.
            copyObjectFields(result, model);
            // The cursor is closed before returning on both the found and the not-found paths,
            // because nothing else holds it.
            cursor.close();
            return result;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Rewrites every column of the rows that match the model's key and stamps them with the
     * current local time. It returns the number of rows changed, which is 0 when no row has that
     * key, and in that case nothing is inserted.
     */
    public long update(ClockModel model) {
        ContentValues values = new ContentValues();
        fillValues(values, model);
        // The formatter is created for each call and uses the device's default time zone. The
        // pattern gives a zero-padded 24-hour text such as hour 9, minute 5, second 7 written as
        // 09:05:07 after the date part.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new java.util.Date();
        String modifyDate = formatter.format(d);
        // ModifyDate is added after fillValues, so it is set only on update; an inserted row gets
        // whatever the table gives it by default.
        values.put("ModifyDate", modifyDate);

        // This uses the same key filter and argument order as delete, so update and delete always
        // select the same rows for a given model.
        return db.update("Clock", values, "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                keyArgs(model));
    }

    // Key values as bind arguments; a null id is matched as the text "null".
    private static String[] keyArgs(ClockModel model) {
        // The order of the array must match the placeholder order in the where clauses of delete
        // and update, since the ids are bound by position.
        return new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())};
    }
}
