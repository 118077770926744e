/*
 * Persists CoolModel objects in the SQLite table Cool, one row per object identified by DisplayID,
 * ProgramID, PartitionID and ObjectID together. insert and update both build their row through
 * toValues, and find rebuilds a model through fromCursor and then copyObjectFields, so the column
 * names in those two mappings must match. All four operations run on the single SQLiteDatabase
 * handed to the constructor. A row must exist before update or find can do anything with it;
 * update changes zero rows rather than creating one.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.CoolModel;
import com.fk189.fkplayer.model.FkObjectModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoolDao extends BaseDao {
    /**
     * Shared by all four operations; only find guards against it being null, so insert, remove and
     * update need the constructor to receive a live database.
     */
    private SQLiteDatabase db = null;

    public CoolDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Builds the row for insert and update: each property goes under its column name, then
     * fillEmptyValues from the base class adds its own columns. Any column added here needs a
     * matching read in fromCursor.
     */
    private void toValues(ContentValues values, CoolModel model) {
        values.put("DisplayID", model.getDisplayID());
        values.put("ProgramID", model.getProgramID());
        values.put("PartitionID", model.getPartitionID());
        values.put("ObjectID", model.getObjectID());

        values.put("FontID", model.getFontID());
        values.put("FontSize", model.getFontSize());
        values.put("FontBold", model.getFontBold());
        values.put("FontItalic", model.getFontItalic());
        values.put("FontT", model.getFontT());
        values.put("FontUnderline", model.getFontUnderline());
        values.put("FontPositionX", model.getFontPositionX());
        values.put("FontPositionY", model.getFontPositionY());
        values.put("FontColorRGB", model.getFontColorRGB());
        values.put("FontInterval", model.getFontInterval());

        values.put("PartitionColorRGB", model.getPartitionColorRGB());
        // The model's in-speed value lives in the column SpeedValue, and fromCursor reads that
        // column back into setInSpeedValue.
        values.put("SpeedValue", model.getInSpeedValue());
        values.put("Text", model.getText());
        values.put("FontScaleY", model.getFontScaleY());

        values.put("CoolContent", model.getCoolContent());
        values.put("ImageNum", model.getImageNum());
        values.put("CoolImageNumber", model.getCoolImageNumber());
        values.put("HasMetaBitmaps", model.getHasMetaBitmaps());

        values.put("StrokeFlag", model.getStrokeFlag());
        values.put("StrokeValue", model.getStrokeValue());
        values.put("StrokeColorRGB", model.getStrokeColorRGB());

        super.fillEmptyValues(values, model);
    }

    /**
     * Reads the cursor's current row into model, locating every column by name so the column order
     * of select * does not matter; the cursor must already be on a row.
     */
    private void fromCursor(Cursor cursor, CoolModel model) {
        model.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        model.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        model.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        model.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        model.setFontID(cursor.getString(cursor.getColumnIndex("FontID")));
        model.setFontSize(cursor.getInt(cursor.getColumnIndex("FontSize")));
        model.setFontBold(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("FontBold"))));
        model.setFontItalic(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("FontItalic"))));
        // Byte.parseByte needs decimal text within -128..127: a stored 100 gives (byte) 100, while
        // 200, an empty string or null throws NumberFormatException out of find. FontPositionX/Y,
        // SpeedValue and StrokeValue follow the same rule.
        model.setFontT(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontT"))));
        model.setFontUnderline(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("FontUnderline"))));
        model.setFontPositionX(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontPositionX"))));
        model.setFontPositionY(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontPositionY"))));
        model.setFontInterval(cursor.getInt(cursor.getColumnIndex("FontInterval")));
        model.setFontColorRGB(cursor.getLong(cursor.getColumnIndex("FontColorRGB")));

        model.setPartitionColorRGB(cursor.getLong(cursor.getColumnIndex("PartitionColorRGB")));
        model.setInSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("SpeedValue"))));
        model.setText(cursor.getString(cursor.getColumnIndex("Text")));
        model.setFontScaleY(cursor.getInt(cursor.getColumnIndex("FontScaleY")));

        model.setCoolContent(cursor.getString(cursor.getColumnIndex("CoolContent")));
        model.setImageNum(cursor.getInt(cursor.getColumnIndex("ImageNum")));
        model.setCoolImageNumber(cursor.getString(cursor.getColumnIndex("CoolImageNumber")));
        model.setHasMetaBitmaps(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("HasMetaBitmaps"))));

        model.setStrokeFlag(BoolParser.parseBoolean(cursor.getString(cursor.getColumnIndex("StrokeFlag"))));
        model.setStrokeValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("StrokeValue"))));
        model.setStrokeColorRGB(cursor.getLong(cursor.getColumnIndex("StrokeColorRGB")));

        super.readEmptyFields(cursor, model);
    }

    /*新增酷动效数据*/
    public long insert(CoolModel coolModel) {
        ContentValues contentValues = new ContentValues();
        this.toValues(contentValues, coolModel);

        return db.insert("Cool", null, contentValues);
    }

    /*删除一条酷动效信息*/
    public long remove(CoolModel coolModel) {
        String whereClause = "DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[]{String.valueOf(coolModel.getDisplayID()), String.valueOf(coolModel.getProgramID()),
                String.valueOf(coolModel.getPartitionID()), String.valueOf(coolModel.getObjectID())};

        return db.delete("Cool", whereClause, whereArgs);
    }

    /*更新一条酷动效信息*/
    public long update(CoolModel coolModel) {
        ContentValues values = new ContentValues();
        this.toValues(values, coolModel);

        String whereClause = "DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        String[] whereArgs = new String[]{String.valueOf(coolModel.getDisplayID()), String.valueOf(coolModel.getProgramID()),
                String.valueOf(coolModel.getPartitionID()), String.valueOf(coolModel.getObjectID())};
        // Put after toValues so this timestamp replaces any ModifyDate already in values; it is
        // formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        values.put("ModifyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
        return db.update("Cool", values, whereClause, whereArgs);
    }

    /*通过对象ID查找酷动效信息*/
    public CoolModel find(FkObjectModel objectModel) {
        if (db == null) return null;

        String sql = "select * from Cool where DisplayID=? and ProgramID=?" +
                " and PartitionID=? and ObjectID=?";
        // Unlike remove and update, which turn a null ID into the text "null" via String.valueOf,
        // find binds the IDs as they are, and a null one makes rawQuery throw
        // IllegalArgumentException.
        Cursor cursor = db.rawQuery(sql,
                new String[]{objectModel.getDisplayID(), objectModel.getProgramID(),
                        objectModel.getPartitionID(), objectModel.getObjectID()});
        if (cursor == null) return null;

        CoolModel coolModel = null;
        if (cursor.moveToFirst()) {
            coolModel = new CoolModel();
            this.fromCursor(cursor, coolModel);
            // Runs after fromCursor, so any field copyObjectFields sets from objectModel takes
            // precedence over the value just read from the row.
            this.copyObjectFields(coolModel, objectModel);
            cursor.close();
        } else {
            cursor.close();
        }
        return coolModel;
    }

}
