/*
 * Maps ProgramModel objects to and from rows of the Program table, keyed by DisplayID and
 * ProgramID. fillValues and readCursor are the column mappings used by insert, update and
 * findByPartition. Unlike the object-level DAOs, these mappings write and read Empty0 to Empty5
 * directly and call no BaseDao helper. queryList does not query Program at all; it hands off to
 * PartitionDao to list one program's partitions. All methods share the SQLiteDatabase given to the
 * constructor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.ProgramModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 数据库节目表
 */
public class ProgramDao extends BaseDao {
    /**
     * Shared by every method; queryList and findByPartition return null when it is null, while
     * insert, delete and update use it without a check.
     */
    private SQLiteDatabase database;

    public ProgramDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Puts neither ModifyDate nor CreateDate, although readCursor reads both; update adds
     * ModifyDate itself after calling this.
     */
    private void fillValues(ContentValues values, ProgramModel model) {
        values.put("ProgramID", model.getProgramID());
        values.put("DisplayID", model.getDisplayID());

        values.put("PlayMode", model.getPlayMode());
        values.put("PlayFreq", model.getPlayFreq());
        values.put("PlayTime", model.getPlayTime());

        values.put("PlayDateFlag", model.getPlayDateFlag());
        values.put("StartDate", model.getStartDate());
        values.put("EndDate", model.getEndDate());

        values.put("PlayTimeFlag", model.getPlayTimeFlag());
        values.put("StartTime", model.getStartTime());
        values.put("EndTime", model.getEndTime());

        values.put("WeekFlag", model.getWeekFlag());
        values.put("WeekValue", model.getWeekValue());

        values.put("Empty0", model.getEmpty0());
        values.put("Empty1", model.getEmpty1());
        values.put("Empty2", model.getEmpty2());
        values.put("Empty3", model.getEmpty3());
        values.put("Empty4", model.getEmpty4());
        values.put("Empty5", model.getEmpty5());

        values.put("ShowSizeType", model.getShowSizeType());
        values.put("ShowRotationType", model.getShowRotationType());
    }

    /**
     * Flag columns are read as text and converted with BoolParser.toBoolean, and the date range
     * stays as the stored strings; columns are found by name, so their order does not matter.
     */
    private void readCursor(Cursor cursor, ProgramModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPlayMode(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("PlayMode"))));

        model.setPlayFreq(cursor.getInt(cursor.getColumnIndex("PlayFreq")));
        model.setPlayTime(cursor.getInt(cursor.getColumnIndex("PlayTime")));

        model.setPlayDateFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("PlayDateFlag"))));
        model.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        model.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));

        model.setPlayTimeFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("PlayTimeFlag"))));
        model.setStartTime(cursor.getInt(cursor.getColumnIndex("StartTime")));
        model.setEndTime(cursor.getInt(cursor.getColumnIndex("EndTime")));

        model.setWeekFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("WeekFlag"))));
        // Byte.parseByte throws NumberFormatException when WeekValue is null, non-numeric or
        // outside -128..127, and this aborts the whole read.
        model.setWeekValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("WeekValue"))));

        model.setEmpty0(cursor.getString(cursor.getColumnIndex("Empty0")));
        model.setEmpty1(cursor.getString(cursor.getColumnIndex("Empty1")));
        model.setEmpty2(cursor.getString(cursor.getColumnIndex("Empty2")));
        model.setEmpty3(cursor.getString(cursor.getColumnIndex("Empty3")));
        model.setEmpty4(cursor.getString(cursor.getColumnIndex("Empty4")));
        model.setEmpty5(cursor.getString(cursor.getColumnIndex("Empty5")));

        model.setModifyDate(cursor.getString(cursor.getColumnIndex("ModifyDate")));
        model.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));

        model.setShowSizeType(cursor.getInt(cursor.getColumnIndex("ShowSizeType")));
        model.setShowRotationType(cursor.getInt(cursor.getColumnIndex("ShowRotationType")));
    }

    /**
     * 插入一条数据
     * @param program 数据库节目模型
     */
    public long insert(ProgramModel program) {
        ContentValues values = new ContentValues();
        fillValues(values, program);
        // Returns the new row ID, or -1 when the insert fails.
        return database.insert("Program", null, values);
    }

    /**
     * 删除一条数据
     * @param program 数据库节目模型
     */
    public long delete(ProgramModel program) {
        String s = "DisplayID=? and ProgramID=?";
        // Removes only the Program row for these two keys; this method does not touch partitions
        // or objects. The result is the count of rows deleted.
        return database.delete("Program", s, new String[]{String.valueOf(program.getDisplayID()),
                String.valueOf(program.getProgramID())});
    }

    /**
     * Returns whatever PartitionDao.queryPartitionsByProgram builds for this display and program,
     * passing withAnimation through unchanged; a new PartitionDao is created on each call over the
     * same database.
     */
    public List queryList(String displayID, String programID, boolean withAnimation) {
        if (database == null) {
            return null;
        }
        PartitionDao partitionDao = new PartitionDao(database);
        return partitionDao.queryPartitionsByProgram(displayID, programID, withAnimation);
    }

    /**
     * 根据场景模型来获取数据库节目模型
     * @param partition 场景模型
     * @return 数据库节目模型
     */
    public ProgramModel findByPartition(PartitionModel partition) {
        if (database == null) {
            return null;
        }
        String s = "select * from Program where DisplayID=? and ProgramID=?";
        // The display and program IDs come from the partition and are bound in placeholder order.
        Cursor cursor = database.rawQuery(s, new String[]{partition.getDisplayID(), partition.getProgramID()});
        if (cursor == null) {
            return null;
        }

        ProgramModel result = null;
        // Only the first matching row is used; result stays null when there is none, and the
        // cursor is closed either way.
        if (cursor.moveToFirst()) {
            result = new ProgramModel();
            readCursor(cursor, result);
            // Runs after readCursor, so any field it copies from partition replaces the value read
            // from the row.
            copyPartitionFields(result, partition);
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * 更新一条数据
     * @param program 数据库节目模型
     */
    public long update(ProgramModel program) {
        ContentValues values = new ContentValues();
        fillValues(values, program);
        // Put after fillValues, so each update stamps the current local time in this pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", simpleDateFormat.format(new Date()));
        String s = "DisplayID=? and ProgramID=?";
        // Returns the number of rows changed; 0 means no program matched both IDs.
        return database.update("Program", values, s, new String[]{String.valueOf(program.getDisplayID()),
                String.valueOf(program.getProgramID())});
    }
}
