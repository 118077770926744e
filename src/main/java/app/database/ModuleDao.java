/*
 * Stores module definitions in the Module table, keyed by ModuleID alone. writeValues and
 * readModel map ModuleModel properties to same-named columns and finish with BaseDao helpers.
 * insertRecord and updateRecord use the first, while listByFactory, searchByName, findById and
 * findByModuleId apply the second to each cursor row. List lookups return raw List objects of
 * ModuleModel sorted ascending by the OrderBy column. All methods share the SQLiteDatabase given
 * to the constructor; the query methods return null when it is null, while insert, update and
 * delete use it directly.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ModuleModel;

import app.util.BoolParser;

import java.util.ArrayList;
import java.util.List;

public class ModuleDao extends BaseDao {
    private SQLiteDatabase database;

    public ModuleDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The decode columns are spelled with "IC" while the model accessors use "Ic", so renaming
     * either side means editing both writeValues and readModel.
     */
    private void writeValues(ContentValues values, ModuleModel model) {
        values.put("ModuleID", model.getModuleID());
        values.put("FactoryID", model.getFactoryID());
        values.put("ModuleName", model.getModuleName());
        values.put("ColorType", model.getColorType());
        values.put("UnitWidth", model.getUnitWidth());
        values.put("UnitHeight", model.getUnitHeight());
        values.put("ScanType", model.getScanType());
        values.put("ScanHeight", model.getScanHeight());
        values.put("ScanParams", model.getScanParams());
        values.put("ICTypeID", model.getICTypeID());
        values.put("ICParams", model.getICParams());
        values.put("ICExtendParams", model.getICExtendParams());
        values.put("ICCmdParams", model.getICCmdParams());
        values.put("PerforParams", model.getPerforParams());
        values.put("ScanData", model.getScanData());
        values.put("DecodeICType", model.getDecodeIcType());
        values.put("DecodeICParams", model.getDecodeIcParams());
        values.put("DecodeICExtendParams", model.getDecodeIcExtendParams());
        values.put("DecodeICCmdParams", model.getDecodeIcCmdParams());
        values.put("CanDeleteFlag", model.getCanDeleteFlag());
        values.put("DownloadFlag", model.getDownloadFlag());
        values.put("TempFlag", model.getTempFlag());
        values.put("OrderNo", model.getOrderNo());
        // Called last, so a key it also puts replaces the one set above.
        fillBaseValues(values, model);
    }

    /**
     * Needs a cursor already on a row that has all these columns. ColorType is stored as text and
     * parsed with Byte.parseByte, so it must be decimal within -128..127, and a NULL there throws
     * NumberFormatException. The three flags go through BoolParser.parse.
     */
    private void readModel(Cursor cursor, ModuleModel model) {
        model.setModuleID(cursor.getString(cursor.getColumnIndex("ModuleID")));
        model.setFactoryID(cursor.getString(cursor.getColumnIndex("FactoryID")));
        model.setModuleName(cursor.getString(cursor.getColumnIndex("ModuleName")));
        model.setColorType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ColorType"))));
        model.setUnitWidth(cursor.getInt(cursor.getColumnIndex("UnitWidth")));
        model.setUnitHeight(cursor.getInt(cursor.getColumnIndex("UnitHeight")));
        model.setScanType(cursor.getInt(cursor.getColumnIndex("ScanType")));
        model.setScanHeight(cursor.getInt(cursor.getColumnIndex("ScanHeight")));
        model.setScanParams(cursor.getString(cursor.getColumnIndex("ScanParams")));
        model.setICTypeID(cursor.getInt(cursor.getColumnIndex("ICTypeID")));
        model.setICParams(cursor.getString(cursor.getColumnIndex("ICParams")));
        model.setICExtendParams(cursor.getString(cursor.getColumnIndex("ICExtendParams")));
        model.setICCmdParams(cursor.getString(cursor.getColumnIndex("ICCmdParams")));
        model.setPerforParams(cursor.getString(cursor.getColumnIndex("PerforParams")));
        model.setScanData(cursor.getString(cursor.getColumnIndex("ScanData")));
        model.setDecodeIcType(cursor.getInt(cursor.getColumnIndex("DecodeICType")));
        model.setDecodeIcParams(cursor.getString(cursor.getColumnIndex("DecodeICParams")));
        model.setDecodeIcExtendParams(cursor.getString(cursor.getColumnIndex("DecodeICExtendParams")));
        model.setDecodeIcCmdParams(cursor.getString(cursor.getColumnIndex("DecodeICCmdParams")));
        model.setCanDeleteFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("CanDeleteFlag"))));
        model.setDownloadFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("DownloadFlag"))));
        model.setTempFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TempFlag"))));
        model.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
        readBaseFields(cursor, model);
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertRecord(ModuleModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.insert("Module", null, value);
        return rowId;
    }

    /**
     * Deletes by ModuleID only and returns how many rows were removed; a null ID becomes the text
     * "null" through String.valueOf.
     */
    public long deleteRecord(ModuleModel model) {
        long rowId = database.delete("Module",
                "ModuleID=?", new String[]{String.valueOf(model.getModuleID())});
        return rowId;
    }

    /**
     * Returns every module of the given factory in OrderBy order. It gives null when there is no
     * database, and an empty list when the query yields no cursor or no rows.
     */
    public List listByFactory(String factoryId) {
        if (database == null)
            return null;
        List list = new ArrayList();
        Cursor cursor = database.rawQuery(
                "select * from Module where FactoryID=? order by OrderBy ASC",
                new String[]{factoryId});
        if (cursor == null)
            return list;
        // moveToFirst is false on an empty result, so the loop starts only on a real row. It then
        // reads and advances until isAfterLast, producing one model per row.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ModuleModel module = new ModuleModel();
                readModel(cursor, module);
                list.add(module);
                cursor.moveToNext();
            }
            cursor.close();
        } else
            cursor.close();

        return list;
    }

    /**
     * Returns the first row with this ModuleID, or null when there is no database, no cursor or no
     * match.
     */
    public ModuleModel findById(String moduleID) {
        if (database == null)
            return null;
        Cursor cursor = database.rawQuery(
                "select * from Module where ModuleID=?",
                new String[]{moduleID});
        if (cursor == null)
            return null;
        ModuleModel module = null;
        if (cursor.moveToFirst()) {
            module = new ModuleModel();
            readModel(cursor, module);
            cursor.close();
        } else
            cursor.close();

        return module;
    }

    /**
     * Runs the same query and mapping as findById, so the two return equal results for the same
     * ID.
     */
    public ModuleModel findByModuleId(String moduleId) {
        if (database == null)
            return null;
        Cursor cursor = database.rawQuery(
                "select * from Module where ModuleID=?",
                new String[]{moduleId});
        if (cursor == null)
            return null;
        ModuleModel module = null;
        if (cursor.moveToFirst()) {
            module = new ModuleModel();
            readModel(cursor, module);
            cursor.close();
        } else
            cursor.close();

        return module;
    }

    /**
     * Substring search on ModuleName: "P10" becomes the pattern "%P10%", which matches a name like
     * "Outdoor P10". An empty name gives "%%" and matches every non-null name. A % or _ inside
     * name acts as a wildcard, and SQLite LIKE ignores ASCII letter case.
     */
    public List searchByName(String name) {
        if (database == null)
            return null;

        List list = new ArrayList();
        Cursor cursor = database.rawQuery(
                "select * from Module where ModuleName like ? " +
                        " order by OrderBy ASC",
                new String[]{"%" + name + "%"});
        if (cursor == null)
            return list;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ModuleModel module = new ModuleModel();
                readModel(cursor, module);
                list.add(module);
                cursor.moveToNext();
            }
            cursor.close();
        } else
            cursor.close();

        return list;
    }

    /**
     * Rewrites every column of the row with the model's ModuleID and returns the count of changed
     * rows. Unlike HumidityDao and MovieDao, it sets no ModifyDate.
     */
    public long updateRecord(ModuleModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.update("Module",
                value, "ModuleID=?", new String[]{String.valueOf(model.getModuleID())});

        return rowId;
    }
}
