/*
 * Reads the DecodeChip table into ChipModel objects and never writes to it. Each public query runs
 * raw SQL on the handle given to the constructor and walks the cursor. Every row goes through
 * readChip, which passes the shared columns on to readBaseFields. Lists come back in OrderBy
 * order, except from the block query, which adds no ORDER BY.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ChipModel;

import java.util.ArrayList;
import java.util.List;

public class ChipDao2 extends BaseDao {
    private SQLiteDatabase database;

    public ChipDao2(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Fills chip from the cursor's current row. The caller positions the cursor beforehand and
     * closes it afterwards.
     */
    private void readChip(Cursor cursor, ChipModel chip) {
        chip.setValue(cursor.getInt(cursor.getColumnIndex("Value")));
        chip.setName(cursor.getString(cursor.getColumnIndex("Name")));
        chip.setRegConfig(cursor.getString(cursor.getColumnIndex("RegConfig")));
        chip.setExtendConfig(cursor.getString(cursor.getColumnIndex("ExtendConfig")));
        chip.setCmdParams(cursor.getString(cursor.getColumnIndex("CmdParams")));
        chip.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
        super.readBaseFields(cursor, chip);
    }

    /**
     * An empty table gives an empty list. The cursor is closed on both branches below.
     */
    public List getAll() {
        List lst = new ArrayList();
        Cursor cursor = database.rawQuery("select * from DecodeChip order by OrderBy ASC", null);
        if (cursor == null)
            return lst;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ChipModel decodeChip = new ChipModel();
                readChip(cursor, decodeChip);
                lst.add(decodeChip);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else cursor.close();
        return lst;
    }

    /**
     * The ID is bound as text and only the first matching row is used. The method returns null
     * when no row matches or the database is null.
     */
    public ChipModel getByValue(int chipID) {
        if (database == null)
            return null;

        ChipModel decodeChip = null;

        Cursor cursor = database.rawQuery("select * from DecodeChip where Value=?", new String[] { chipID + "" });
        if (cursor == null)
            return null;

        if (cursor.moveToFirst()) {
            decodeChip = new ChipModel();
            readChip(cursor, decodeChip);
            cursor.close();
        }
        else
            cursor.close();
        return decodeChip;
    }

    public List searchByName(String name) {
        if (database == null)
            return null;
        List lst = new ArrayList();
        // The term is wrapped in % so it matches anywhere in Name: "ab" becomes "%ab%". A % or _
        // inside name also acts as a wildcard, and a null name becomes the literal text %null%.
        Cursor cursor = database.rawQuery("select * from DecodeChip where Name like ? order by OrderBy ASC", new String[] { "%" + name + "%" });
        if (cursor == null)
            return lst;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ChipModel decodeChip = new ChipModel();
                readChip(cursor, decodeChip);
                lst.add(decodeChip);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else cursor.close();
        return lst;
    }

    public List getByValueBlock(int block) {
        // Block 2 gives from = 131072 and end = 196608, which selects Values 131072 through
        // 196607. At block 32767 the end shift wraps to Integer.MIN_VALUE, so the range is empty.
        int from = block << 16;
        int end = (block + 1) << 16;

        if (database == null)
            return null;
        List lst = new ArrayList();
        Cursor cursor = database.rawQuery("select * from DecodeChip where Value>=? and value <?",
                new String[] { from + "", end + "" });
        if (cursor == null)
            return lst;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ChipModel decodeChip = new ChipModel();
                readChip(cursor, decodeChip);
                lst.add(decodeChip);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else cursor.close();
        return lst;
    }
}
