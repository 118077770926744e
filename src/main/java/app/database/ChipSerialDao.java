/*
 * Reads every ChipSerial row into ChipSerialModel objects through the SQLiteDatabase passed to the
 * constructor. listAll runs the query and walks the cursor, and fromCursor fills each model's
 * Value, Name and OrderNo before BaseDao's readBaseFields adds the shared columns.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.ChipSerialModel;

import java.util.ArrayList;
import java.util.List;

public class ChipSerialDao extends BaseDao {
    private SQLiteDatabase db;
    public ChipSerialDao(SQLiteDatabase db){
        this.db = db;
    }

    private void fromCursor(Cursor c, ChipSerialModel s) {
        s.setValue(c.getInt(c.getColumnIndex("Value")));
        s.setName(c.getString(c.getColumnIndex("Name")));
        s.setOrderNo(c.getInt(c.getColumnIndex("OrderNo")));

        super.readBaseFields(c, s);
    }

    /**
     * Returns a new list, empty when rawQuery gives null or no rows. The cursor is closed on both
     * paths that reach moveToFirst, and the rows keep the query's ascending sort.
     */
    public List listAll(){
        List<ChipSerialModel> list = new ArrayList<ChipSerialModel>();
        String sql = "select * from ChipSerial order by OrderBy ASC";
        Cursor c = db.rawQuery(sql, null);
        if (c == null)
            return list;
        if (c.moveToFirst()) {
            ChipSerialModel m = null;
            while (!c.isAfterLast()) {
                m = new ChipSerialModel();
                fromCursor(c, m);
                list.add(m);
                c.moveToNext();
            }
            c.close();
        } else {
            c.close();
            return list;
        }
        return list;
    }

}
