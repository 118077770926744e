/*
 * Reads and writes factory records in the ModuleFactory table, keyed by Id, mapping Id, Name and
 * OrderNo through writeValues and readModel plus the columns handled by BaseDao helpers. listAll
 * returns every row sorted ascending by OrderBy, findById fetches one, and insertRecord and
 * updateRecord write the whole model.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ModuleFactoryModel;

import java.util.ArrayList;
import java.util.List;

public class ModuleFactoryDao extends BaseDao {
    private SQLiteDatabase database;

    public ModuleFactoryDao(SQLiteDatabase database) {
        this.database = database;
    }

    private void writeValues(ContentValues values, ModuleFactoryModel model) {
        values.put("Id", model.getId());
        values.put("Name", model.getName());
        values.put("OrderNo", model.getOrderNo());
        fillBaseValues(values, model);
    }

    private void readModel(Cursor cursor, ModuleFactoryModel model) {
        model.setId(cursor.getString(cursor.getColumnIndex("Id")));
        model.setName(cursor.getString(cursor.getColumnIndex("Name")));
        model.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
        readBaseFields(cursor, model);
    }

    public long insertRecord(ModuleFactoryModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.insert("ModuleFactory", null, value);
        return rowId;
    }

    /**
     * Calls database without the null check findById has, so it needs a non-null handle. It
     * returns an empty list, not null, when nothing is found; passing null selection args is fine
     * because the query has no placeholders.
     */
    public List listAll() {
        List list = new ArrayList();
        Cursor cursor = database.rawQuery("select * from " +
                "ModuleFactory order by OrderBy ASC", null);
        if (cursor == null)
            return list;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ModuleFactoryModel moduleFactory = new ModuleFactoryModel();
                readModel(cursor, moduleFactory);
                list.add(moduleFactory);
                cursor.moveToNext();
            }
            cursor.close();
        } else
            cursor.close();

        return list;
    }

    public ModuleFactoryModel findById(String id) {
        if (database == null)
            return null;
        Cursor cursor = database.rawQuery(
                "select * from ModuleFactory where Id=?",
                new String[]{"" + id});
        if (cursor == null)
            return null;
        ModuleFactoryModel model = null;
        if (cursor.moveToFirst()) {
            model = new ModuleFactoryModel();
            readModel(cursor, model);
            cursor.close();
        } else
            cursor.close();

        return model;
    }

    /**
     * Matches on the model's Id and returns the number of rows changed, 0 when none had that Id.
     */
    public long updateRecord(ModuleFactoryModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.update("ModuleFactory",
                value, "Id=?", new String[]{String.valueOf(model.getId())});

        return rowId;
    }
}
