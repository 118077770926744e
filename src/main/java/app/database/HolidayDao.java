/*
 * Inserts, deletes, updates and lists rows of the Holiday table; each row is identified by its ID
 * column and mapped to a HolidayModel. This class has no base class, so only the columns written
 * in fillValues are stored.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.HolidayModel;

import java.util.ArrayList;
import java.util.List;

import app.util.BoolTextParser;

public class HolidayDao {
    private SQLiteDatabase database;

    public HolidayDao(SQLiteDatabase db) {
        database = db;
    }

    private void fillValues(ContentValues values, HolidayModel holiday) {
        values.put("ID", holiday.getID());
        values.put("Name", holiday.getName());
        values.put("Type", holiday.getType());
        values.put("Month", holiday.getMonth());
        values.put("Day", holiday.getDay());
        values.put("Month", holiday.getMonth());
        values.put("IsUser", holiday.getIsUser());
        values.put("OrderNo", holiday.getOrderNo());
        values.put("OrderBy", holiday.getOrderBy());
    }

    /**
     * Type, Month and Day are read as short and cast to byte: values up to 127 keep their value
     * and larger ones wrap, e.g. 200 becomes -56. IsUser is parsed by BoolTextParser rather than
     * BoolParser.
     */
    private void readModel(Cursor cursor, HolidayModel holiday) {
        holiday.setID(cursor.getString(cursor.getColumnIndex("ID")));
        holiday.setName(cursor.getString(cursor.getColumnIndex("Name")));
        holiday.setType((byte)cursor.getShort(cursor.getColumnIndex("Type")));
        holiday.setMonth((byte)cursor.getShort(cursor.getColumnIndex("Month")));
        holiday.setDay((byte)cursor.getShort(cursor.getColumnIndex("Day")));
        holiday.setIsUser(BoolTextParser.parse(cursor.getString(cursor.getColumnIndex("IsUser"))));
        holiday.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
        holiday.setOrderBy(cursor.getInt(cursor.getColumnIndex("OrderBy")));
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insert(HolidayModel holiday) {
        ContentValues values = new ContentValues();
        fillValues(values, holiday);

        return database.insert("Holiday", null, values);
    }

    /**
     * Deletes by ID only and returns the number of rows removed; a null ID becomes the text null
     * through String.valueOf.
     */
    public long delete(HolidayModel holiday) {
        String whereClause = "ID=?";
        String[] whereArgs = new String[] {
                String.valueOf(holiday.getID())
        };

        return database.delete("Holiday", whereClause, whereArgs);
    }

    /**
     * Returns holidays sorted by OrderBy, or an empty list when there is no cursor or no row.
     */
    public List listAll() {
        List<HolidayModel> holidays = new ArrayList<HolidayModel>();

        String sql = "select * from Holiday order by OrderBy ASC";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor == null) {
            return holidays;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                HolidayModel holiday = new HolidayModel();
                readModel(cursor, holiday);
                holidays.add(holiday);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return holidays;
    }

    /**
     * Rewrites every column from fillValues, including ID itself, for the row with this ID, and
     * returns the number of changed rows.
     */
    public long update(HolidayModel holiday) {
        ContentValues values = new ContentValues();
        fillValues(values, holiday);

        String whereClause = "ID=?";
        String[] whereArgs = new String[] {
                String.valueOf(holiday.getID())
        };

        return database.update("Holiday", values, whereClause, whereArgs);
    }
}
