/*
 * Maps humidity display items between HumidityModel objects and rows of the Humidity table, keyed
 * by the four columns DisplayID, ProgramID, PartitionID and ObjectID together. writeValues turns a
 * model into ContentValues for insertRecord and updateRecord. readModel fills a fresh model from
 * the current cursor row for findByObject. Each of the two ends by calling a BaseDao helper for
 * columns it does not list. All methods share the one SQLiteDatabase given to the constructor, and
 * updateRecord also stamps ModifyDate with the current time.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HumidityModel;

import app.util.BoolParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HumidityDao extends BaseDao {
    /**
     * Handle used by every method; only findByObject checks it for null, and the other methods
     * call it directly.
     */
    private SQLiteDatabase database;

    public HumidityDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Copies every model property, the four key columns included, into a column of the same name.
     * insertRecord and updateRecord therefore write the same values, apart from the ModifyDate
     * stamp that only updateRecord adds.
     */
    private void writeValues(ContentValues value, HumidityModel model) {
        value.put("DisplayID", model.getDisplayID());
        value.put("ProgramID", model.getProgramID());
        value.put("PartitionID", model.getPartitionID());
        value.put("ObjectID", model.getObjectID());
        value.put("ContentFontID", model.getContentFontID());
        value.put("ContentFontSize", model.getContentFontSize());
        value.put("ContentFontBold", model.getContentFontBold());
        value.put("ContentFontItalic", model.getContentFontItalic());
        value.put("ContentFontUnderline", model.getContentFontUnderline());
        value.put("ContentFontColorRGB", model.getContentFontColorRGB());
        value.put("UnitType", model.getUnitType());
        value.put("UnitFontID", model.getUnitFontID());
        value.put("UnitFontSize", model.getUnitFontSize());
        value.put("UnitFontBold", model.getUnitFontBold());
        value.put("UnitFontItalic", model.getUnitFontItalic());
        value.put("UnitFontUnderline", model.getUnitFontUnderline());
        value.put("UnitFontColorRGB", model.getUnitFontColorRGB());
        value.put("SingleSelect", model.getSingleSelect());
        value.put("IntegerLength", model.getIntegerLength());
        value.put("DecimalLength", model.getDecimalLength());
        value.put("ErrorType", model.getErrorType());
        value.put("ErrorValue", model.getErrorValue());
        value.put("TextSelect", model.getTextSelect());
        value.put("TextValue", model.getTextValue());
        value.put("TextX", model.getTextX());
        value.put("TextY", model.getTextY());
        value.put("ContentX", model.getContentX());
        value.put("ContentY", model.getContentY());
        value.put("TextFontID", model.getTextFontID());
        value.put("TextFontSize", model.getTextFontSize());
        value.put("TextFontBold", model.getTextFontBold());
        value.put("TextFontItalic", model.getTextFontItalic());
        value.put("TextFontUnderline", model.getTextFontUnderline());
        value.put("TextFontColorRGB", model.getTextFontColorRGB());
        value.put("SpaceWidth", model.getSpaceWidth());
        // Called last, so if it puts a key already set above, ContentValues.put replaces the
        // earlier value with its own.
        fillEmptyValues(value, model);
    }

    /**
     * Reads the cursor's current row by column name, so the query must select all of these columns
     * and the cursor must already sit on a row. Flag columns are read as text and passed through
     * BoolParser.parse, sizes and positions are read as int, and colours as long.
     */
    private void readModel(Cursor cursor, HumidityModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        model.setContentFontID(cursor.getString(cursor.getColumnIndex("ContentFontID")));
        model.setContentFontSize(cursor.getInt(cursor.getColumnIndex("ContentFontSize")));
        model.setContentFontBold(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontBold"))));
        model.setContentFontItalic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontItalic"))));
        model.setContentFontUnderline(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontUnderline"))));
        // Colours come back through getLong, so a value larger than an int can hold, such as
        // 4294967295 for 0xFFFFFFFF, keeps its full value.
        model.setContentFontColorRGB(cursor.getLong(cursor.getColumnIndex("ContentFontColorRGB")));
        // Byte.parseByte needs decimal text in the range -128 to 127. A stored 3 gives 3, while
        // 200 or a NULL column throws NumberFormatException and aborts the read. The same holds
        // for IntegerLength, DecimalLength and ErrorType below.
        model.setUnitType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("UnitType"))));
        model.setUnitFontID(cursor.getString(cursor.getColumnIndex("UnitFontID")));
        model.setUnitFontSize(cursor.getInt(cursor.getColumnIndex("UnitFontSize")));
        model.setUnitFontBold(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontBold"))));
        model.setUnitFontItalic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontItalic"))));
        model.setUnitFontUnderline(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontUnderline"))));
        model.setUnitFontColorRGB(cursor.getLong(cursor.getColumnIndex("UnitFontColorRGB")));
        model.setSingleSelect(BoolParser.parse(cursor.getString(cursor.getColumnIndex("SingleSelect"))));
        model.setIntegerLength(Byte.parseByte(cursor.getString(cursor.getColumnIndex("IntegerLength"))));
        model.setDecimalLength(Byte.parseByte(cursor.getString(cursor.getColumnIndex("DecimalLength"))));
        model.setErrorType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ErrorType"))));
        model.setErrorValue(cursor.getInt(cursor.getColumnIndex("ErrorValue")));
        model.setTextSelect(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextSelect"))));
        model.setTextValue(cursor.getString(cursor.getColumnIndex("TextValue")));
        model.setTextX(cursor.getInt(cursor.getColumnIndex("TextX")));
        model.setTextY(cursor.getInt(cursor.getColumnIndex("TextY")));
        model.setContentX(cursor.getInt(cursor.getColumnIndex("ContentX")));
        model.setContentY(cursor.getInt(cursor.getColumnIndex("ContentY")));
        model.setTextFontID(cursor.getString(cursor.getColumnIndex("TextFontID")));
        model.setTextFontSize(cursor.getInt(cursor.getColumnIndex("TextFontSize")));
        model.setTextFontBold(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextFontBold"))));
        model.setTextFontItalic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextFontItalic"))));
        model.setTextFontUnderline(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextFontUnderline"))));
        model.setTextFontColorRGB(cursor.getLong(cursor.getColumnIndex("TextFontColorRGB")));
        model.setSpaceWidth(cursor.getInt(cursor.getColumnIndex("SpaceWidth")));
        // Runs after the explicit columns, so any field it also sets ends up with the value it
        // reads.
        readEmptyFields(cursor, model);
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, or -1 when the insert fails, for example
     * on a constraint conflict.
     */
    public long insertRecord(HumidityModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.insert("Humidity", null, value);
        return rowId;
    }

    /**
     * Deletes by the full four-part key and returns the number of rows removed, 0 when none
     * matched. String.valueOf turns a null ID into the text "null", so such a key matches only
     * rows holding that literal text.
     */
    public long deleteRecord(HumidityModel model) {
        long rowId = database.delete("Humidity",
                "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                        String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())});
        return rowId;
    }

    /**
     * Returns the first row matching the object's four IDs as a new model, or null when there is
     * no database, no cursor or no match. The IDs are bound as given, without the String.valueOf
     * conversion used in deleteRecord and updateRecord.
     */
    public HumidityModel findByObject(FkObjectModel object) {
        if (database == null)
            return null;
        Cursor cursor = database.rawQuery(
                "select * from Humidity where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{object.getDisplayID(), object.getProgramID(), object.getPartitionID(), object.getObjectID()});
        if (cursor == null)
            return null;
        HumidityModel model = null;
        if (cursor.moveToFirst()) {
            model = new HumidityModel();
            readModel(cursor, model);
            // Runs after readModel, so anything it sets on the model replaces what was read from
            // the row.
            copyObjectFields(model, object);

            // Closed on both branches, so the cursor is released whether or not a row was found.
            cursor.close();
        } else
            cursor.close();

        return model;
    }

    /**
     * Rewrites the row whose four key columns equal the model's keys and returns the number of
     * rows changed. A result of 0 means no row had that key, and nothing is inserted in that case.
     */
    public long updateRecord(HumidityModel moduleModel) {
        ContentValues value = new ContentValues();
        writeValues(value, moduleModel);

        // The pattern gives a four-digit year, month, day and 24-hour time to the second,
        // formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        String nowDateStr = sdf.format(nowDate);
        // Put after writeValues, so this timestamp replaces any ModifyDate that the BaseDao helper
        // may already have added.
        value.put("ModifyDate", nowDateStr);

        long rowId = database.update("Humidity",
                value, "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{String.valueOf(moduleModel.getDisplayID()), String.valueOf(moduleModel.getProgramID()),
                        String.valueOf(moduleModel.getPartitionID()), String.valueOf(moduleModel.getObjectID())});

        return rowId;
    }
}
