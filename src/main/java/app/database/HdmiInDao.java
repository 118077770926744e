/*
 * Keeps the HdmiIn detail rows, one per display object, keyed by display, program, partition and
 * object ID. insert, update and delete turn an HdmiInModel into columns through fillValues.
 * findByObject goes from a base FkObjectModel to its detail model, as FkObjectDao.listObjects does
 * for type 16. Every method uses the database given to the constructor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HdmiInModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.BoolParser;

public class HdmiInDao extends BaseDao {
    private SQLiteDatabase  database;

    public HdmiInDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Puts the four key IDs and the HdmiIn settings, then passes the same values and model to
     * BaseDao.fillEmptyValues; readModel reads the same columns back.
     */
    private void fillValues(ContentValues values, HdmiInModel hdmiIn) {
        values.put("DisplayID", hdmiIn.getDisplayID());
        values.put("ProgramID", hdmiIn.getProgramID());
        values.put("PartitionID", hdmiIn.getPartitionID());
        values.put("ObjectID", hdmiIn.getObjectID());
        values.put("DefaultMedia", hdmiIn.getDefaultMedia());
        values.put("FileContent", hdmiIn.getFileContent());
        values.put("Rotate", hdmiIn.getRotate());
        values.put("Scale", hdmiIn.getScale());
        values.put("Flip", hdmiIn.getFlip());
        values.put("Mute", hdmiIn.getMute());
        values.put("Volume", hdmiIn.getVolume());

        super.fillEmptyValues(values, hdmiIn);
    }

    private void readModel(Cursor cursor, HdmiInModel hdmiIn) {
        hdmiIn.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        hdmiIn.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        hdmiIn.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        hdmiIn.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        hdmiIn.setDefaultMedia(BoolParser.parse(cursor.getString(cursor.getColumnIndex("DefaultMedia"))));
        hdmiIn.setFileContent(cursor.getString(cursor.getColumnIndex("FileContent")));
        hdmiIn.setRotate(cursor.getInt(cursor.getColumnIndex("Rotate")));
        hdmiIn.setScale(cursor.getInt(cursor.getColumnIndex("Scale")));
        hdmiIn.setFlip(cursor.getInt(cursor.getColumnIndex("Flip")));
        hdmiIn.setMute(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Mute"))));
        hdmiIn.setVolume(cursor.getInt(cursor.getColumnIndex("Volume")));

        super.readEmptyFields(cursor, hdmiIn);
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insert(HdmiInModel hdmiIn) {
        ContentValues values = new ContentValues();
        fillValues(values, hdmiIn);

        return database.insert("HdmiIn", null, values);
    }

    /**
     * Deletes by the four IDs and returns how many rows were removed; a null ID becomes the text
     * null through String.valueOf.
     */
    public long delete(HdmiInModel hdmiIn) {
        String whereClause = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(hdmiIn.getDisplayID()), String.valueOf(hdmiIn.getProgramID()),
                String.valueOf(hdmiIn.getPartitionID()), String.valueOf(hdmiIn.getObjectID())
        };

        return database.delete("HdmiIn", whereClause, whereArgs);
    }

    /**
     * Returns null when no database is set, when no cursor is returned or when no HdmiIn row has
     * the object's four IDs. On a match it reads the first row, then passes the new model and the
     * base object to copyObjectFields. That call comes after readModel, so the detail columns
     * cannot overwrite what it sets.
     */
    public HdmiInModel findByObject(FkObjectModel object) {
        if (database == null) {
            return null;
        }

        HdmiInModel hdmiInModel = null;

        String sql = "select * from HdmiIn where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        Cursor cursor = database.rawQuery(sql, new String[] {
                object.getDisplayID(), object.getProgramID(), object.getPartitionID(),
                object.getObjectID()
        });
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            hdmiInModel = new HdmiInModel();
            readModel(cursor, hdmiInModel);
            copyObjectFields(hdmiInModel, object);

            cursor.close();
        } else {
            cursor.close();
        }

        return hdmiInModel;
    }

    /**
     * Rewrites the row with the same four IDs. ModifyDate is added as local time in yyyy-MM-dd
     * HH:mm:ss form after fillValues, so it replaces any ModifyDate already in values. Returns the
     * number of changed rows, 0 when no row matches.
     */
    public long update(HdmiInModel hdmiIn) {
        ContentValues values = new ContentValues();
        fillValues(values, hdmiIn);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", df.format(new Date()));

        String whereClause = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(hdmiIn.getDisplayID()), String.valueOf(hdmiIn.getProgramID()),
                String.valueOf(hdmiIn.getPartitionID()), String.valueOf(hdmiIn.getObjectID())
        };

        return database.update("HdmiIn", values, whereClause, whereArgs);
    }
}
