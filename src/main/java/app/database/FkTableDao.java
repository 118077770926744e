/*
 * Persists TableModel rows in the FkTable table, one row per object, identified by DisplayID,
 * ProgramID, PartitionID and ObjectID. writeValues and readModel are the two halves of the column
 * mapping. insert and update build ContentValues through writeValues. findByObject rebuilds a
 * model through readModel, then passes it to copyObjectFields along with the FkObjectModel it was
 * given. delete, update and findByObject all match rows on the same four-key filter, and only
 * update stamps ModifyDate.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TableModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FkTableDao extends BaseDao {
    private SQLiteDatabase db;

    public FkTableDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Sets every table column from the model, then lets BaseDao.fillEmptyValues add its shared
     * columns. A column written here must use the same name that readModel reads back.
     */
    private void writeValues(ContentValues values, TableModel model) {
        values.put("DisplayID", model.getDisplayID());
        values.put("ProgramID", model.getProgramID());
        values.put("PartitionID", model.getPartitionID());
        values.put("ObjectID", model.getObjectID());

        values.put("ImageNum", model.getImageNum());
        values.put("LastBmpLength", model.getLastBmpLength());

        values.put("RowCount", model.getRowCount());
        values.put("ColumnCount", model.getColumnCount());
        values.put("RowHeights", model.getRowHeights());
        values.put("ColumnWidths", model.getColumnWidths());
        values.put("LineColor", model.getLineColor());
        values.put("LineSize", model.getLineSize());
        values.put("MergedCells", model.getMergedCells());
        values.put("PageOrientation", model.getPageOrientation());
        values.put("FrozenRowCount", model.getFrozenRowCount());
        values.put("FrozenColumnCount", model.getFrozenColumnCount());

        // 进入效果
        values.put("InEffectsIndex", model.getInEffectsIndex());
        values.put("InEffectsMcuIndex", model.getInEffectsMcuIndex());
        values.put("InEffectsValue", model.getInEffectsValue());
        values.put("InSpeedValue", model.getInSpeedValue());

        values.put("OutFlag", model.getOutFlag());
        values.put("OutEffectsIndex", model.getOutEffectsIndex());
        values.put("OutEffectsValue", model.getOutEffectsValue());
        values.put("OutSpeedValue", model.getOutSpeedValue());


        values.put("HasTitle", model.getHasTitle()); // 表格标题框
        values.put("TitleDirection", model.getTitleDirection()); // 表格标题框

        super.fillEmptyValues(values, model);
    }

    /**
     * Mirrors writeValues column for column. The query must return every column named here, since
     * getColumnIndex gives -1 for an absent one.
     */
    private void readModel(Cursor cursor, final TableModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        model.setImageNum(cursor.getInt(cursor.getColumnIndex("ImageNum")));
        model.setLastBmpLength(cursor.getInt(cursor.getColumnIndex("LastBmpLength")));

        model.setRowCount(cursor.getInt(cursor.getColumnIndex("RowCount")));
        model.setColumnCount(cursor.getInt(cursor.getColumnIndex("ColumnCount")));
        model.setRowHeights(cursor.getString(cursor.getColumnIndex("RowHeights")));
        model.setColumnWidths(cursor.getString(cursor.getColumnIndex("ColumnWidths")));
        model.setLineColor(cursor.getInt(cursor.getColumnIndex("LineColor")));
        model.setLineSize(cursor.getInt(cursor.getColumnIndex("LineSize")));
        model.setMergedCells(cursor.getString(cursor.getColumnIndex("MergedCells")));
        // Byte fields are read as text and parsed, so each stored value must be a decimal in
        // -128..127. Anything else, or NULL, makes Byte.parseByte throw NumberFormatException.
        model.setPageOrientation(Byte.parseByte(cursor.getString(cursor.getColumnIndex("PageOrientation"))));
        model.setFrozenRowCount(cursor.getInt(cursor.getColumnIndex("FrozenRowCount")));
        model.setFrozenColumnCount(cursor.getInt(cursor.getColumnIndex("FrozenColumnCount")));

        // 进入效果
        model.setInEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsIndex"))));
        model.setInEffectsMcuIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsMcuIndex"))));
        model.setInEffectsValue(cursor.getInt(cursor.getColumnIndex("InEffectsValue")));
        model.setInSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InSpeedValue"))));

        // Boolean columns come back as text and pass through BoolParser.parse.
        model.setOutFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("OutFlag"))));
        model.setOutEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutEffectsIndex"))));
        model.setOutEffectsValue(cursor.getInt(cursor.getColumnIndex("OutEffectsValue")));
        model.setOutSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutSpeedValue"))));

        model.setHasTitle(BoolParser.parse(cursor.getString(cursor.getColumnIndex("HasTitle")))); // 表格标题框
        model.setTitleDirection(cursor.getInt(cursor.getColumnIndex("TitleDirection")));

        // 读取通用字段
        super.readEmptyFields(cursor, model);
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(final TableModel model) {
        ContentValues values = new ContentValues();

        writeValues(values, model);

        return db.insert("FkTable", null, values);
    }

    /**
     * Returns the number of rows removed, which is zero when no row carries all four keys.
     */
    public long delete(final TableModel model) {
        String sql = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] args = new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())};
        return db.delete("FkTable", sql, args);
    }

    public TableModel findByObject(FkObjectModel obj) {
        TableModel model = null;
        Cursor cursor;

        if(db == null)
            return null;

        // The four IDs are bound as arguments. Android rejects a null bind argument with
        // IllegalArgumentException, so every ID on obj must be set.
        cursor = db.rawQuery("select * from FkTable where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?", new String[]{obj.getDisplayID(), obj.getProgramID(), obj.getPartitionID(), obj.getObjectID()});
        if(cursor == null)
            return null;

        if(cursor.moveToFirst()) {
            model = new TableModel();
            readModel(cursor, model);
            // Runs after readModel, so copyObjectFields receives a model whose table columns are
            // already filled.
            this.copyObjectFields(model, obj);

            cursor.close();
        } else {
            cursor.close();
        }

        return model;
    }

    /**
     * Rewrites every column of the matching row, including the key columns, and returns the number
     * of rows changed. A result of zero means no row had that key, and nothing is inserted in that
     * case.
     */
    public long update(final TableModel model) {
        ContentValues values = new ContentValues();

        writeValues(values, model);
        // Formats the current local time to whole seconds. A new formatter is made per call, so no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(new Date());
        values.put("ModifyDate", dateStr);

        String sql = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] args = new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())};

        return db.update("FkTable", values, sql, args);
    }
}
