/*
 * Persists TemperatureModel rows in the Temperature table, keyed by DisplayID, ProgramID,
 * PartitionID and ObjectID. Each row holds content, unit and text font settings, number
 * formatting, error settings, text and positions. writeValues turns a model into ContentValues for
 * insert and update, and readModel rebuilds a model for findByObject. findByObject then passes the
 * model to copyObjectFields with the FkObjectModel it was given. delete, update and findByObject
 * share the same four-key filter, and only update sets ModifyDate.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TemperatureModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TemperatureDao extends BaseDao {
    /**
     * Handle supplied by the caller. findByObject returns null while it is null.
     */
    private SQLiteDatabase db;

    public TemperatureDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Writes every temperature column, then BaseDao.fillEmptyValues adds the shared columns. Each
     * column name here must match what readModel reads back, or the value will not round-trip.
     */
    private void writeValues(ContentValues values, TemperatureModel model) {
        values.put("DisplayID", model.getDisplayID());
        values.put("ProgramID", model.getProgramID());
        values.put("PartitionID", model.getPartitionID());
        values.put("ObjectID", model.getObjectID());

        values.put("TemperatureType", model.getTemperatureType());

        values.put("ContentFontID", model.getContentFontID());
        values.put("ContentFontSize", model.getContentFontSize());
        values.put("ContentFontBold", model.getContentFontBold());
        values.put("ContentFontItalic", model.getContentFontItalic());
        values.put("ContentFontUnderline", model.getContentFontUnderline());
        // The three RGB colours are stored as long values, and readModel reads them back with
        // getLong.
        values.put("ContentFontColorRGB", model.getContentFontColorRGB());

        values.put("UnitType", model.getUnitType());

        values.put("UnitFontID", model.getUnitFontID());
        values.put("UnitFontSize", model.getUnitFontSize());
        values.put("UnitFontBold", model.getUnitFontBold());
        values.put("UnitFontItalic", model.getUnitFontItalic());
        values.put("UnitFontUnderline", model.getUnitFontUnderline());
        values.put("UnitFontColorRGB", model.getUnitFontColorRGB());

        values.put("SingleSelect", model.getSingleSelect());
        values.put("IntegerLength", model.getIntegerLength());
        values.put("DecimalLength", model.getDecimalLength());
        values.put("ErrorType", model.getErrorType());
        values.put("ErrorValue", model.getErrorValue());

        values.put("TextSelect", model.getTextSelect());
        values.put("TextValue", model.getTextValue());

        values.put("TextX", model.getTextX());
        values.put("TextY", model.getTextY());
        values.put("ContentX", model.getContentX());
        values.put("ContentY", model.getContentY());

        values.put("TextFontID", model.getTextFontID());
        values.put("TextFontSize", model.getTextFontSize());
        values.put("TextFontBold", model.getTextFontBold());
        values.put("TextFontItalic", model.getTextFontItalic());
        values.put("TextFontUnderline", model.getTextFontUnderline());
        values.put("TextFontColorRGB", model.getTextFontColorRGB());

        values.put("SpaceWidth", model.getSpaceWidth());

        super.fillEmptyValues(values, model);
    }

    /**
     * Reads the same columns writeValues writes. Booleans are stored as text and converted by
     * BoolParser.parse, and colours are read as long values. Byte fields are read as text and
     * parsed.
     */
    private void readModel(Cursor cursor, final TemperatureModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        // The stored text must be a decimal in -128..127. Otherwise, or when the column is NULL,
        // Byte.parseByte throws NumberFormatException.
        model.setTemperatureType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("TemperatureType"))));

        model.setContentFontID(cursor.getString(cursor.getColumnIndex("ContentFontID")));
        model.setContentFontSize(cursor.getInt(cursor.getColumnIndex("ContentFontSize")));
        model.setContentFontBold(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontBold"))));
        model.setContentFontItalic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontItalic"))));
        model.setContentFontUnderline(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ContentFontUnderline"))));
        model.setContentFontColorRGB(cursor.getLong(cursor.getColumnIndex("ContentFontColorRGB")));

        model.setUnitType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("UnitType"))));

        model.setUnitFontID(cursor.getString(cursor.getColumnIndex("UnitFontID")));
        model.setUnitFontSize(cursor.getInt(cursor.getColumnIndex("UnitFontSize")));
        model.setUnitFontBold(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontBold"))));
        model.setUnitFontItalic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontItalic"))));
        model.setUnitFontUnderline(BoolParser.parse(cursor.getString(cursor.getColumnIndex("UnitFontUnderline"))));
        model.setUnitFontColorRGB(cursor.getLong(cursor.getColumnIndex("UnitFontColorRGB")));

        model.setSingleSelect(BoolParser.parse(cursor.getString(cursor.getColumnIndex("SingleSelect"))));
        // IntegerLength and DecimalLength are both parsed the same way, so each must fit a byte.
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

        // Shared columns are read last, through BaseDao.readEmptyFields.
        super.readEmptyFields(cursor, model);
    }

    /**
     * Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(final TemperatureModel model) {
        ContentValues values = new ContentValues();

        writeValues(values, model);

        return db.insert("Temperature", null, values);
    }

    /**
     * Returns how many rows matched all four keys and were removed.
     */
    public long delete(final TemperatureModel model) {
        String sql = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] args = new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())};

        return db.delete("Temperature", sql, args);
    }

    public TemperatureModel findByObject(FkObjectModel obj) {
        TemperatureModel model = null;
        Cursor cursor;

        if(db == null)
            return null;

        // Each ID is bound as an argument rather than joined into the SQL. A null ID makes
        // Android's binding throw IllegalArgumentException.
        cursor = db.rawQuery("select * from Temperature where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?", new String[]{obj.getDisplayID(), obj.getProgramID(), obj.getPartitionID(), obj.getObjectID()});
        if(cursor == null)
            return null;

        if(cursor.moveToFirst()) {
            model = new TemperatureModel();
            readModel(cursor, model);
            // Called only once a row was found, after readModel has filled the temperature
            // columns.
            this.copyObjectFields(model, obj);

            cursor.close();
        } else {
            cursor.close();
        }

        return model;
    }

    /**
     * Rewrites all columns of the row with the same four keys and returns the count of changed
     * rows. Zero means no such row exists, and no insert is made.
     */
    public long update(final TemperatureModel model) {
        ContentValues values = new ContentValues();

        writeValues(values, model);

        // The ModifyDate text is local time to whole seconds. The formatter is built per call, so
        // it is never shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(new Date());

        values.put("ModifyDate", dateStr);

        String sql = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] args = new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())};

        return db.update("Temperature", values, sql, args);
    }
}
