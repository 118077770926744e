/*
 * Reads every row of the DecodeChipSerial table into ChipSerialModel objects, ordered by OrderBy,
 * using the handle given to the constructor.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ChipSerialModel;

import java.util.ArrayList;
import java.util.List;

public class ChipSerialDao2 extends BaseDao {
    private SQLiteDatabase database;

    public ChipSerialDao2(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Maps Value, Name and OrderNo from the current row, then the shared columns through
     * readBaseFields. The cursor must already be on a row.
     */
    private void readChipSerial(Cursor cursor, ChipSerialModel serialModel) {
        serialModel.setValue(cursor.getInt(cursor.getColumnIndex("Value")));
        serialModel.setName(cursor.getString(cursor.getColumnIndex("Name")));
        serialModel.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
        super.readBaseFields(cursor, serialModel);
    }

    /**
     * With no rows the result is an empty list, and the cursor is closed on both paths.
     */
    public List getAll() {
        List lst = new ArrayList();
        Cursor cursor = database.rawQuery("select * from DecodeChipSerial order by OrderBy ASC", null);
        if (cursor == null)
            return lst;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ChipSerialModel decodeSerial = new ChipSerialModel();
                readChipSerial(cursor, decodeSerial);
                lst.add(decodeSerial);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else cursor.close();
        return lst;
    }
}
