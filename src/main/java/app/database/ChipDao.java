/*
 * Reads rows of the Chip table into ChipModel objects by exact value, by name substring, or by a
 * 65536-wide block of values. Every lookup binds its arguments, reads each row through readModel
 * and closes the cursor. The list methods return an empty list when nothing matches and null only
 * when the database handle is null.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ChipModel;

import java.util.ArrayList;
import java.util.List;

public class ChipDao extends BaseDao {
    private SQLiteDatabase db;

    public ChipDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Shared columns are read after the chip-specific ones, through BaseDao.readBaseFields.
     */
    private void readModel(Cursor cursor, ChipModel model) {
        model.setValue(cursor.getInt(cursor.getColumnIndex("Value")));
        model.setName(cursor.getString(cursor.getColumnIndex("Name")));
        model.setRegConfig(cursor.getString(cursor.getColumnIndex("RegConfig")));
        model.setExtendConfig(cursor.getString(cursor.getColumnIndex("ExtendConfig")));
        model.setCmdParams(cursor.getString(cursor.getColumnIndex("CmdParams")));
        model.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));

        // 读取通用字段
        super.readBaseFields(cursor, model);
    }

    public ChipModel findByValue(int value) {
        ChipModel chip = null;
        Cursor cursor;

        if(db == null)
            return null;

        // Only the first row is used if several rows share the same Value.
        cursor = db.rawQuery("select * from Chip where Value=?", new String[]{value + ""});
        if(cursor == null)
            return null;

        if(cursor.moveToFirst()) {
            chip = new ChipModel();
            readModel(cursor, chip);

            cursor.close();
        } else {
            cursor.close();
        }

        return chip;
    }

    public List findByName(String name) {
        List<ChipModel> chips;
        Cursor cursor;

        if(db == null)
            return null;

        chips = new ArrayList<ChipModel>();
        // The name is wrapped in % wildcards for a substring match. A % or _ inside the name also
        // acts as a wildcard, and SQLite's LIKE ignores ASCII letter case.
        cursor = db.rawQuery("select * from Chip where Name like ? order by OrderBy ASC", new String[]{"%" + name + "%"});
        if(cursor == null)
            return chips;

        if(cursor.moveToFirst()) {
            // moveToFirst has already placed the cursor on the first row, so the loop reads each
            // row exactly once until it moves past the last.
            while(!cursor.isAfterLast()) {
                ChipModel chip = new ChipModel();
                readModel(cursor, chip);
                chips.add(chip);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return chips;
    }

    public List findByValueRange(int baseValue) {
        List<ChipModel> chips;
        Cursor cursor;
        // values of one chip family share the upper 16 bits
        int min = baseValue << 16;
        int max = (baseValue + 1) << 16;

        if(db == null)
            return null;

        chips = new ArrayList<ChipModel>();
        cursor = db.rawQuery("select * from Chip where Value>=? and value <?", new String[]{"" + min, "" + max});
        if(cursor == null)
            return chips;

        if(cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                ChipModel chip = new ChipModel();
                readModel(cursor, chip);
                chips.add(chip);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return chips;
    }
}
