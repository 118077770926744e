/*
 * Stores and loads the shared FkObject rows that place each display object inside a display,
 * program and partition, and turns them into full typed models. insert, update and delete map one
 * FkObjectModel to one row through fillValues, keyed by the three IDs plus ObjectType and
 * ObjectID, and readModel does the reverse for each cursor row. listObjects reads the base rows of
 * one partition in OrderBy order through queryList, then asks the DAO for each object type to
 * build the detailed model from its own table. Every method works on the SQLiteDatabase given to
 * the constructor, and this class never opens or closes it.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fk189.fkplayer.model.FkObjectModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.BoolParser;

public class FkObjectDao extends BaseDao {
    /**
     * Passed on to every type DAO that listObjects creates. When it is null, queryList and
     * listObjects return null and clearSelected does nothing.
     */
    private SQLiteDatabase  database;

    public FkObjectDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Builds the columns that insert and update share, one entry per model property under the
     * names readModel reads back. It then passes the same values and model to
     * BaseDao.fillBaseValues. ContentValues keeps one value per key, so a key put later replaces
     * an earlier one.
     */
    private void fillValues(ContentValues values, FkObjectModel object) {
        values.put("DisplayID", object.getDisplayID());
        values.put("ProgramID", object.getProgramID());
        values.put("PartitionID", object.getPartitionID());
        values.put("ObjectID", object.getObjectID());
        values.put("ObjectName", object.getObjectName());
        values.put("ObjectType", object.getObjectType());
        values.put("X", object.getX());
        values.put("Y", object.getY());
        values.put("Width", object.getWidth());
        values.put("Height", object.getHeight());
        values.put("Selected", object.getSelected());
        values.put("ReCreate", object.getReCreate());
        values.put("OrderBy", object.getOrderBy());
        values.put("GrayLevel", object.getGrayLevel());
        values.put("ColorBytes", object.getColorBytes());
        values.put("GenerateFlag", object.getGenerateFlag());
        values.put("TextEffectContent", object.getTextEffectContent());
        values.put("TextEffectStatic", object.getTextEffectStatic());
        values.put("TextEffectSpeed", object.getTextEffectSpeed());
        values.put("TextEffectFlag", object.getTextEffectFlag());
        values.put("TextEffectGenerateFlag", object.getTextEffectGenerateFlag());
        values.put("StopTime", object.getStopTime());

        super.fillBaseValues(values, object);
    }

    /**
     * Fills one model from the cursor's current row, which the caller positions. Columns are found
     * by name, so their order in the table does not matter. ObjectType, ColorBytes and
     * TextEffectSpeed are read as text and parsed with Byte.parseByte, so they must hold decimal
     * text from -128 to 127: the text 17 becomes 17, while 200 or a NULL column throws
     * NumberFormatException.
     */
    private void readModel(Cursor cursor, FkObjectModel object) {
        object.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        object.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        object.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        object.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));
        object.setObjectName(cursor.getString(cursor.getColumnIndex("ObjectName")));
        object.setObjectType(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ObjectType"))));
        object.setX(cursor.getInt(cursor.getColumnIndex("X")));
        object.setY(cursor.getInt(cursor.getColumnIndex("Y")));
        object.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
        object.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
        object.setGenerateFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("GenerateFlag"))));
        object.setSelected(BoolParser.parse(cursor.getString(cursor.getColumnIndex("Selected"))));
        object.setReCreate(BoolParser.parse(cursor.getString(cursor.getColumnIndex("ReCreate"))));
        object.setGrayLevel(cursor.getInt(cursor.getColumnIndex("GrayLevel")));
        object.setColorBytes(Byte.parseByte(cursor.getString(cursor.getColumnIndex("ColorBytes"))));
        object.setTextEffectContent(cursor.getString(cursor.getColumnIndex("TextEffectContent")));
        object.setTextEffectStatic(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextEffectStatic"))));
        object.setTextEffectSpeed(Byte.parseByte(cursor.getString(cursor.getColumnIndex("TextEffectSpeed"))));
        object.setTextEffectFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextEffectFlag"))));
        object.setTextEffectGenerateFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("TextEffectGenerateFlag"))));
        object.setStopTime(cursor.getInt(cursor.getColumnIndex("StopTime")));

        super.readBaseFields(cursor, object);
    }

    /**
     * Returns only the base rows of one partition, with no type-specific detail, sorted ascending
     * by OrderBy; SQLite matches the lower-case orderby because column names ignore case. It
     * returns null when no database is set, and an empty list when there is no cursor or no row.
     */
    private List queryList(String displayID, String programID, String partitionID) {
        if (database == null) {
            return null;
        }

        List fkObjects = new ArrayList();
        String sql = "select * from FkObject where DisplayID=? and ProgramID=? and PartitionID=? order by orderby ASC";
        Cursor cursor = database.rawQuery(sql, new String[] {
                displayID, programID, partitionID
        });
        if (cursor == null) {
            return fkObjects;
        }

        // moveToFirst is false for an empty result; both branches close the cursor, so it is
        // released either way.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FkObjectModel object = new FkObjectModel();
                readModel(cursor, object);
                fkObjects.add(object);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            cursor.close();
        }

        return fkObjects;
    }

    /**
     * Returns the new row ID, or -1 when the insert fails.
     */
    public long insert(FkObjectModel object) {
        ContentValues values = new ContentValues();
        fillValues(values, object);

        return database.insert("FkObject", null, values);
    }

    /**
     * Removes the base row that matches all four IDs and ObjectType, which is written into the
     * clause as a decimal number. IDs pass through String.valueOf, so a null ID becomes the text
     * null. Returns the number of deleted rows, 0 if none matched; detail rows in the type tables
     * are left as they are.
     */
    public long delete(FkObjectModel object) {
        String whereClause = "DisplayID=? and ProgramID=? and ObjectType=" + object.getObjectType() +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(object.getDisplayID()), String.valueOf(object.getProgramID()),
                String.valueOf(object.getPartitionID()), String.valueOf(object.getObjectID())
        };

        return database.delete("FkObject", whereClause, whereArgs);
    }

    /**
     * Each base row from queryList goes to the DAO for its ObjectType, and that DAO's result is
     * appended in the same OrderBy order. Every case builds a fresh DAO on the same database.
     * HdmiInDao and HtmlDao return null when no detail row exists, and that null is added as it
     * is, so the list can hold null entries.
     */
    public List listObjects(String displayID, String programID, String partitionID) {
        if (database == null) {
            return null;
        }

        List fkObjectModels = new ArrayList();
        List fkObjects = queryList(displayID, programID, partitionID);
        // Each object type loads its full model from its own table (the type codes of
        // Partition.createObject); unknown types are skipped
        for (Object obj : fkObjects) {
            FkObjectModel object = (FkObjectModel) obj;
            switch (object.getObjectType()) {
                case 2: {
                    PictureDao daoEx = new PictureDao(database);
                    fkObjectModels.add(daoEx.find(object));

                    break;
                }

                case 10: {
                    TimeDao daoEx = new TimeDao(database);
                    fkObjectModels.add(daoEx.findTime(object));

                    break;
                }

                case 5: {
                    TextDao daoEx = new TextDao(database);
                    fkObjectModels.add(daoEx.findText(object));

                    break;
                }

                case 3: {
                    AnimationDao daoEx = new AnimationDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 1: {
                    MovieDao daoEx = new MovieDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 6: {
                    CoolDao daoEx = new CoolDao(database);
                    fkObjectModels.add(daoEx.find(object));

                    break;
                }

                case 4: {
                    SubtitleDao daoEx = new SubtitleDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 7: {
                    ClockDao daoEx = new ClockDao(database);
                    fkObjectModels.add(daoEx.find(object));

                    break;
                }

                case 8: {
                    DateDao daoEx = new DateDao(database);
                    fkObjectModels.add(daoEx.find(object));

                    break;
                }

                case 14: {
                    WeatherDao daoEx = new WeatherDao(database);
                    fkObjectModels.add(daoEx.find(object));

                    break;
                }

                case 9: {
                    FkTableDao daoEx = new FkTableDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 11: {
                    TemperatureDao daoEx = new TemperatureDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 12: {
                    HumidityDao daoEx = new HumidityDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 16: {
                    HdmiInDao daoEx = new HdmiInDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }

                case 17: {
                    HtmlDao daoEx = new HtmlDao(database);
                    fkObjectModels.add(daoEx.findByObject(object));

                    break;
                }
            }
        }

        return fkObjectModels;
    }

    /**
     * Rewrites the base row that matches the four IDs and ObjectType. Because ObjectType is part
     * of the key, a model whose type differs from the stored row matches nothing and 0 is
     * returned; otherwise the method returns the number of changed rows.
     */
    public long update(FkObjectModel fkObject) {
        ContentValues values = new ContentValues();
        fillValues(values, fkObject);
        // ModifyDate uses the device's default time zone and a 24-hour clock, e.g. 09:05:07 for
        // just after nine. It is put after fillValues, so it replaces any ModifyDate key already
        // present.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", df.format(new Date()));

        String whereClause = "DisplayID=? and ProgramID=? and ObjectType=" + fkObject.getObjectType() +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[] {
                String.valueOf(fkObject.getDisplayID()), String.valueOf(fkObject.getProgramID()),
                String.valueOf(fkObject.getPartitionID()), String.valueOf(fkObject.getObjectID())
        };

        return database.update("FkObject", values, whereClause, whereArgs);
    }

    /**
     * Sets Selected to 0 for every object row of one partition, whatever its type, in a single
     * statement; rows of other partitions keep their flag.
     */
    public void clearSelected(String displayID, String programID, String partitionID) {
        if (database == null) {
            return;
        }

        String sql = "update FkObject set Selected=0 where DisplayID=? and ProgramID=? and PartitionID=?";
        database.execSQL(sql, new String[] {
                displayID, programID, partitionID
        });
    }
}
