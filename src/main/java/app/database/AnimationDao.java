/*
 * Maps AnimationModel objects to and from rows of the Animation table, where each row is keyed by
 * DisplayID, ProgramID, PartitionID and ObjectID. fillValues and readCursor hold the two column
 * mappings: insert and update build their rows through fillValues, and findByObject fills a model
 * through readCursor. Each mapping then calls BaseDao's fillEmptyValues or readEmptyFields. Every
 * method runs against the single SQLiteDatabase given to the constructor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.AnimationModel;
import com.fk189.fkplayer.model.FkObjectModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据库动画表
 */
public class AnimationDao extends BaseDao {
    /**
     * Shared by every method; findByObject returns null when it is null, while insert, delete and
     * update use it without a check.
     */
    private SQLiteDatabase database;

    public AnimationDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Both insert and update build their rows here, so a column added here is written by both; it
     * also needs a matching read in readCursor to come back through findByObject.
     */
    private void fillValues(ContentValues values, AnimationModel animation) {
        values.put("DisplayID", animation.getDisplayID());
        values.put("ProgramID", animation.getProgramID());
        values.put("PartitionID", animation.getPartitionID());
        values.put("ObjectID", animation.getObjectID());

        values.put("FileContent", animation.getFileContent());
        values.put("ImageNum", animation.getImageNum());
        values.put("RotateType", animation.getRotateType());
        values.put("FlipType", animation.getFlipType());
        values.put("FrameValue", animation.getFrameValue());
        values.put("ScaleType", animation.getScaleType());

        super.fillEmptyValues(values, animation);
    }

    /**
     * Columns are looked up by name, so their order here does not matter; the three byte columns
     * are read as text and passed to Byte.parseByte, which throws NumberFormatException on a null
     * or non-numeric cell.
     */
    private void readCursor(Cursor cursor, AnimationModel animation) {
        animation.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        animation.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        animation.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        animation.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        animation.setFileContent(cursor.getString(cursor.getColumnIndex("FileContent")));
        animation.setImageNum(cursor.getInt(cursor.getColumnIndex("ImageNum")));
        animation.setRotateType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("RotateType"))));
        animation.setFlipType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FlipType"))));
        animation.setFrameValue(cursor.getInt(cursor.getColumnIndex("FrameValue")));
        animation.setScaleType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ScaleType"))));

        super.readEmptyFields(cursor, animation);
    }

    /**
     * 插入一条数据
     * @param animation 数据库动画模型
     */
    public long insert(AnimationModel animation) {
        ContentValues values = new ContentValues();
        fillValues(values, animation);
        // SQLiteDatabase.insert returns the new row ID, or -1 when the row could not be inserted.
        return database.insert("Animation", null, values);
    }

    /**
     * 删除一条数据
     * @param animation 数据库动画模型
     */
    public long delete(AnimationModel animation) {
        String s = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        // String.valueOf turns a null ID into the text "null", so the condition then matches only
        // rows holding that literal text; the return value is the number of rows removed.
        return database.delete("Animation", s, new String[]{String.valueOf(animation.getDisplayID()),
                String.valueOf(animation.getProgramID()), String.valueOf(animation.getPartitionID()),
                String.valueOf(animation.getObjectID())});
    }

    /**
     * 根据对象模型来取得一条数据库动画模型的数据
     * @param object 对象模型
     * @return 数据库动画模型数据
     */
    public AnimationModel findByObject(FkObjectModel object) {
        if (database == null) {
            return null;
        }
        String s = "select * from Animation where DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        // The four arguments are bound in the same order as the four placeholders in the query.
        Cursor cursor = database.rawQuery(s, new String[]{object.getDisplayID(),
        object.getProgramID(), object.getPartitionID(), object.getObjectID()});
        if (cursor == null) {
            return null;
        }

        AnimationModel result = null;
        // Only the first matching row is read and result stays null when none match; the cursor is
        // closed on both branches.
        if (cursor.moveToFirst()) {
            result = new AnimationModel();
            readCursor(cursor, result);
            // Runs after readCursor, so any field it sets from object overwrites the value that
            // was read from the row.
            copyObjectFields(result, object);
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * 更新一条数据
     * @param animation 数据库动画模型
     */
    public long update(AnimationModel animation) {
        ContentValues values = new ContentValues();
        fillValues(values, animation);
        // Put after fillValues, so the current local time in this pattern replaces any ModifyDate
        // that fillValues may have set.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", simpleDateFormat.format(new Date()));
        String s = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        // Returns the number of rows changed; 0 means no row had these four IDs.
        return database.update("Animation", values, s, new String[]{String.valueOf(animation.getDisplayID()),
                String.valueOf(animation.getProgramID()), String.valueOf(animation.getPartitionID()),
                String.valueOf(animation.getObjectID())});
    }
}
