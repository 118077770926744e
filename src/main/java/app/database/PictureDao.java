/*
 * Stores, loads, updates and deletes Picture rows, each identified by the four text keys
 * DisplayID, ProgramID, PartitionID and ObjectID. fillValues turns a PictureModel into
 * ContentValues for insert and update, and readPicture does the reverse for find; both finish by
 * calling an inherited BaseDao helper. update and delete share keyArgs for their where clause,
 * while find binds the keys of the FkObjectModel it is given.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.PictureModel;

import app.util.BoolParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureDao extends BaseDao {
    private SQLiteDatabase database;

    public PictureDao(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    /**
     * The column names here must match those read back in readPicture. The inherited
     * fillEmptyValues call runs last, after every picture column is already in values.
     */
    private void fillValues(ContentValues values, PictureModel picture)
    {
        values.put("DisplayID", picture.getDisplayID());
        values.put("ProgramID", picture.getProgramID());
        values.put("PartitionID", picture.getPartitionID());
        values.put("ObjectID", picture.getObjectID());
        values.put("ImageNum", picture.getImageNum());
        values.put("RotateType", picture.getRotateType());
        values.put("FlipType", picture.getFlipType());
        values.put("RedColorFilterValue", picture.getRedColorFilterValue());
        values.put("GreenColorFilterValue", picture.getGreenColorFilterValue());
        values.put("BlueColorFilterValue", picture.getBlueColorFilterValue());
        values.put("FileContent", picture.getFileContent());
        values.put("InEffectsIndex", picture.getInEffectsIndex());
        values.put("InEffectsMcuIndex", picture.getInEffectsMcuIndex());
        values.put("InEffectsValue", picture.getInEffectsValue());
        values.put("InSpeedValue", picture.getInSpeedValue());
        values.put("OutFlag", picture.getOutFlag());
        values.put("OutEffectsIndex", picture.getOutEffectsIndex());
        values.put("OutEffectsValue", picture.getOutEffectsValue());
        values.put("OutSpeedValue", picture.getOutSpeedValue());
        values.put("ScaleType", picture.getScaleType());

        super.fillEmptyValues(values, picture);
    }

    /**
     * Several columns are read as text and passed to Byte.parseByte, so each must hold a whole
     * number from -128 to 127; a NULL or a value such as "200" throws NumberFormatException.
     * OutFlag goes through BoolParser, and the two date columns are copied as plain strings.
     */
    private void readPicture(Cursor cursor, PictureModel picture)
    {
        picture.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        picture.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        picture.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        picture.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        picture.setImageNum(cursor.getInt(cursor.getColumnIndex("ImageNum")));
        picture.setRotateType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("RotateType"))));
        picture.setFlipType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FlipType"))));
        picture.setRedColorFilterValue(cursor.getInt(cursor.getColumnIndex("RedColorFilterValue")));
        picture.setGreenColorFilterValue(cursor.getInt(cursor.getColumnIndex("GreenColorFilterValue")));
        picture.setBlueColorFilterValue(cursor.getInt(cursor.getColumnIndex("BlueColorFilterValue")));
        picture.setFileContent(cursor.getString(cursor.getColumnIndex("FileContent")));
        picture.setInEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsIndex"))));
        picture.setInEffectsMcuIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsMcuIndex"))));
        picture.setInEffectsValue(cursor.getInt(cursor.getColumnIndex("InEffectsValue")));
        picture.setInSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InSpeedValue"))));
        picture.setOutFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("OutFlag"))));
        picture.setOutEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutEffectsIndex"))));
        picture.setOutEffectsValue(cursor.getInt(cursor.getColumnIndex("OutEffectsValue")));
        picture.setOutSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutSpeedValue"))));
        picture.setModifyDate(cursor.getString(cursor.getColumnIndex("ModifyDate")));
        picture.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
        picture.setScaleType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ScaleType"))));

        super.readEmptyFields(cursor, picture);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the row could not be
     * inserted.
     */
    public long insert(PictureModel picture)
    {
        ContentValues values=new ContentValues();
        fillValues(values, picture);
        return database.insert("Picture",  null,  values);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has all four keys.
     */
    public long delete(PictureModel picture)
    {
        String sqlWhere = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        return database.delete("Picture", sqlWhere, keyArgs(picture));
    }

    /**
     * Returns null when there is no database or no matching row, and only the first matching row
     * is read. copyObjectFields runs after readPicture, so anything it sets replaces what was read
     * from the cursor.
     */
    public PictureModel find(FkObjectModel obj)
    {
        if(database == null)
            return null;

        Cursor cursor = database.rawQuery("select * from Picture where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[] {obj.getDisplayID(), obj.getProgramID(), obj.getPartitionID(), obj.getObjectID()});
        if(cursor == null)
            return null;

        PictureModel picture = null;
        if (cursor.moveToFirst()){
            picture = new PictureModel();
            readPicture(cursor, picture);
            copyObjectFields(picture, obj);
            cursor.close();
        }
        else
        {
            cursor.close();
        }

        return picture;
    }

    /**
     * Rewrites every column from fillValues and returns the number of rows changed. ModifyDate is
     * put after fillValues, so this timestamp replaces any ModifyDate already in values. It uses
     * the current local time as yyyy-MM-dd HH:mm:ss, so a quarter past two in the afternoon gives
     * a time part of 14:15:00.
     */
    public long update(PictureModel picture)
    {
        ContentValues values=new ContentValues();
        fillValues(values, picture);
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());
        values.put("ModifyDate", formatter.format(curDate));

        String sqlWhere = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        return database.update("Picture", values,  sqlWhere,  keyArgs(picture));
    }

    // Bound as text; a null key matches the text "null" as before.
    private static String[] keyArgs(PictureModel picture)
    {
        // The keys stay in the same order as the placeholders in the where clauses of delete and
        // update.
        return new String[] {String.valueOf(picture.getDisplayID()), String.valueOf(picture.getProgramID()),
                String.valueOf(picture.getPartitionID()), String.valueOf(picture.getObjectID())};
    }
}
