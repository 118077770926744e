/*
 * Maps movie items between MovieModel objects and the Movie table, keyed jointly by DisplayID,
 * ProgramID, PartitionID and ObjectID. Beyond the keys it stores the file content, a mute flag and
 * a volume, and leaves the remaining columns to BaseDao helpers called at the end of writeValues
 * and readModel. findByObject builds a model from the first matching row and then applies
 * copyObjectFields, and updateRecord stamps ModifyDate on every write.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.MovieModel;

import app.util.BoolParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MovieDao extends BaseDao {
    private SQLiteDatabase database;

    public MovieDao(SQLiteDatabase database) {
        this.database = database;
    }

    private void writeValues(ContentValues value, MovieModel model) {
        value.put("DisplayID", model.getDisplayID());
        value.put("ProgramID", model.getProgramID());
        value.put("PartitionID", model.getPartitionID());
        value.put("ObjectID", model.getObjectID());
        value.put("FileContent", model.getFileContent());
        value.put("Mute", model.getMute());
        value.put("Volume", model.getVolume());
        // Last step, so a key it puts also replaces the same key set above.
        fillEmptyValues(value, model);
    }

    private void readModel(Cursor cursor, MovieModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        model.setFileContent(cursor.getString(cursor.getColumnIndex("FileContent")));
        // Mute is stored as text and turned into a flag by BoolParser.parse; Volume is read as a
        // plain int.
        model.setMute(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Mute"))));
        model.setVolume(cursor.getInt(cursor.getColumnIndex("Volume")));
        readEmptyFields(cursor, model);
    }

    public long insertRecord(MovieModel model) {
        ContentValues value = new ContentValues();
        writeValues(value, model);
        long rowId = database.insert("Movie", null, value);
        return rowId;
    }

    /**
     * Returns the count of deleted rows, not a row ID; null IDs are sent as the text "null".
     */
    public long deleteRecord(MovieModel model) {
        long rowId = database.delete("Movie",
                "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                        String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())});
        return rowId;
    }

    /**
     * Returns null when there is no database, no cursor or no matching row; when several rows
     * match, only the first is read.
     */
    public MovieModel findByObject(FkObjectModel object) {
        if (database == null)
            return null;
        Cursor cursor = database.rawQuery(
                "select * from Movie where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{object.getDisplayID(), object.getProgramID(), object.getPartitionID(), object.getObjectID()});
        if (cursor == null)
            return null;
        MovieModel model = null;
        if (cursor.moveToFirst()) {
            model = new MovieModel();
            readModel(cursor, model);
            // Applied after readModel, so its values override those read from the row.
            copyObjectFields(model, object);

            cursor.close();
        } else
            cursor.close();

        return model;
    }

    /**
     * Returns the number of updated rows; 0 means no row had the model's four keys, and nothing is
     * inserted.
     */
    public long updateRecord(MovieModel moduleModel) {
        ContentValues value = new ContentValues();
        writeValues(value, moduleModel);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        String nowDateStr = sdf.format(nowDate);
        // Set after writeValues, so it replaces any ModifyDate put there earlier; the text uses
        // the device's default time zone.
        value.put("ModifyDate", nowDateStr);

        long rowId = database.update("Movie",
                value, "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?",
                new String[]{String.valueOf(moduleModel.getDisplayID()), String.valueOf(moduleModel.getProgramID()),
                        String.valueOf(moduleModel.getPartitionID()), String.valueOf(moduleModel.getObjectID())});

        return rowId;
    }
}
