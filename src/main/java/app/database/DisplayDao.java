/*
 * Stores and loads DisplayModel rows in the Display table through the handle given to the
 * constructor. insert and update build their values with fillDisplayValues, and reads map rows
 * with readDisplay; both finish with the shared base columns from BaseDao. getPrograms reaches
 * beyond this table: it collects each partition's program for a display through PartitionDao and
 * ProgramDao. markSelected and clearSelection set the Selected column to 1 and 0.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.DisplayModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.ProgramModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.BoolParser;

public class DisplayDao extends BaseDao {
    private SQLiteDatabase database;

    public DisplayDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Puts the Display columns and then the base ones. ModifyDate and CreateDate are not included,
     * so insert leaves them to the table and update adds ModifyDate itself.
     */
    private void fillDisplayValues(ContentValues cv, DisplayModel display) {

        cv.put("DisplayID", display.getDisplayID());
        cv.put("Selected", display.getSelected());
        cv.put("ReCreate", display.getReCreate());
        cv.put("DisplayName", display.getDisplayName());
        cv.put("DisplayAddr", display.getDisplayAddr());
        cv.put("Width", display.getWidth());
        cv.put("Height", display.getHeight());
        cv.put("GrayLevel", display.getGrayLevel());
        cv.put("ResVer", display.getResVer());
        cv.put("PlayVer", display.getPlayVer());
        cv.put("Platform", display.getPlatform());
        cv.put("ShowSizeType", display.getShowSizeType());
        cv.put("ShowRotationType", display.getShowRotationType());
        super.fillBaseValues(cv, display);
    }

    /**
     * OrderBy and the two dates are set here and set again by readBaseFields from the same
     * columns, so the values agree. Selected and ReCreate are read as text through BoolParser.
     */
    private void readDisplay(Cursor cursor, DisplayModel display) {
        display.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        display.setDisplayName(cursor.getString(cursor.getColumnIndex("DisplayName")));
        display.setDisplayAddr(cursor.getString(cursor.getColumnIndex("DisplayAddr")));
        display.setOrderBy(cursor.getInt(cursor.getColumnIndex("OrderBy")));
        display.setSelected(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Selected"))));
        display.setReCreate(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ReCreate"))));
        display.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
        display.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
        display.setGrayLevel(cursor.getInt(cursor.getColumnIndex("GrayLevel")));
        display.setResVer(cursor.getInt(cursor.getColumnIndex("ResVer")));
        display.setPlayVer(cursor.getInt(cursor.getColumnIndex("PlayVer")));
        display.setPlatform(cursor.getInt(cursor.getColumnIndex("Platform")));
        display.setModifyDate(cursor.getString(cursor.getColumnIndex("ModifyDate")));
        display.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
        display.setShowSizeType(cursor.getInt(cursor.getColumnIndex("ShowSizeType")));
        display.setShowRotationType(cursor.getInt(cursor.getColumnIndex("ShowRotationType")));

        super.readBaseFields(cursor, display);
    }

    public long insert(DisplayModel display) {
        //向数据库中插入数据,其中包含了在实体类里配置好的数据
        ContentValues cv = new ContentValues();
        fillDisplayValues(cv, display);
        // Returns the new row ID, or -1 if SQLite rejects the insert.
        return database.insert("Display", null, cv);
    }

    /**
     * params must hold the ReCreate value first and the DisplayID second, matching the
     * placeholders.
     */
    public void updateReCreate(String [] params) {
        database.execSQL("update Display set ReCreate=? where DisplayID=?", params);
    }

    /**
     * Only this display's row changes; clearSelection is what resets the other rows to 0.
     */
    public void markSelected(DisplayModel display) {
        database.execSQL("update Display set Selected=1 where DisplayID=?", new String[] { display.getDisplayID() });
    }

    /**
     * Returns the number of rows deleted, which is 0 when no DisplayID matches.
     */
    public long delete(DisplayModel display) {
        return database.delete("Display", "DisplayID=?", new String[] { String.valueOf(display.getDisplayID()) });
    }

    public List getAll() {
        List lst = new ArrayList();
        Cursor cursor = database.rawQuery("select * from Display order by OrderBy ASC", null);
        if (cursor == null)
            return lst;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                DisplayModel display = new DisplayModel();
                readDisplay(cursor, display);
                lst.add(display);
                cursor.moveToNext();
            }
            cursor.close();
        } else cursor.close();

        return lst;
    }

    /**
     * Returns the first matching row as a model, or null if no row matches or the database is
     * null.
     */
    public DisplayModel getById(String displayID) {
        if (database == null)
            return null;

        DisplayModel display = null;

        Cursor cursor = database.rawQuery("select * from Display where DisplayID=?", new String[]{displayID});
        if (cursor == null)
            return null;

        if (cursor.moveToFirst()) {
            display = new DisplayModel();
            readDisplay(cursor, display);
            cursor.close();
        } else
            cursor.close();
        return display;
    }

    /**
     * Walks the partitions returned for the display and looks up each one's program, skipping
     * partitions that have none. The result follows the order of the partition list. bLed is only
     * passed through to the partition query.
     */
    public List getPrograms(String displayID, boolean bLed) {
        if (database == null)
            return null;

        List lst = new ArrayList();
        PartitionDao partDao = new PartitionDao(database);
        ProgramDao proDao = new ProgramDao(database);

        List<PartitionModel> parts = partDao.queryPartitionsByDisplay(displayID, bLed);

        for (PartitionModel part : parts) {
            ProgramModel program = proDao.findByPartition(part);
            if (program != null)
                lst.add(program);
        }

        return lst;
    }

    public long update(DisplayModel model) {
        ContentValues cv = new ContentValues();
        fillDisplayValues(cv, model);
        // ModifyDate is taken from the device clock in the default time zone, as text in the
        // pattern yyyy-MM-dd HH:mm:ss. The method returns the number of rows updated.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        cv.put("ModifyDate", date);
        return database.update("Display", cv, "DisplayID=?", new String[] { String.valueOf(model.getDisplayID()) });
    }

    /**
     * Resets Selected to 0 on every row. It does nothing when no database was given.
     */
    public void clearSelection() {
        if (database == null)
            return;
        database.execSQL("update Display set Selected=0");
    }
}
