/*
 * Maps TextModel objects to and from the Text table, where a row is keyed by DisplayID, ProgramID,
 * PartitionID and ObjectID together. toValues turns a model into ContentValues for insertText and
 * updateText, and fromCursor turns a row back into a model for findText; both end by handing off
 * to BaseDao helpers for the columns shared with other tables. deleteText and updateText build the
 * same four-part where clause, so a row written by insertText can be reached only with all four
 * IDs. Every method uses the caller's SQLiteDatabase directly.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TextModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextDao extends BaseDao {
    private SQLiteDatabase db;
    public TextDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Copies each text, font, effect and stroke property into cv under its column name. It then
     * calls fillEmptyValues so BaseDao can add its shared columns to the same cv.
     */
    private void toValues(ContentValues cv, TextModel obj){
        cv.put("DisplayID", obj.getDisplayID());
        cv.put("ProgramID", obj.getProgramID());
        cv.put("PartitionID", obj.getPartitionID());
        cv.put("ObjectID", obj.getObjectID());
        cv.put("ImageNum", obj.getImageNum());
        cv.put("FontID", obj.getFontID());
        cv.put("FontSize", obj.getFontSize());
        cv.put("FontBold", obj.getFontBold());
        cv.put("FontItalic", obj.getFontItalic());
        cv.put("FontT", obj.getFontT());
        cv.put("FontUnderline", obj.getFontUnderline());
        cv.put("FontPositionX", obj.getFontPositionX());
        cv.put("FontPositionY", obj.getFontPositionY());
        cv.put("FontColorRGB", obj.getFontColorRGB());
        cv.put("FontInterval", obj.getFontInterval());
        cv.put("PartitionColorRGB", obj.getPartitionColorRGB());
        cv.put("InEffectsIndex", obj.getInEffectsIndex());
        cv.put("InEffectsMcuIndex", obj.getInEffectsMcuIndex());
        cv.put("InEffectsValue", obj.getInEffectsValue());
        cv.put("InSpeedValue", obj.getInSpeedValue());
        cv.put("OutFlag", obj.getOutFlag());
        cv.put("OutEffectsIndex", obj.getOutEffectsIndex());
        cv.put("OutEffectsValue", obj.getOutEffectsValue());
        cv.put("OutSpeedValue", obj.getOutSpeedValue());
        cv.put("LastBmpLength", obj.getLastBmpLength());
        cv.put("LineInterval", obj.getLineInterval());
        cv.put("Text", obj.getText());
        cv.put("StrokeFlag", obj.getStrokeFlag());
        cv.put("StrokeValue", obj.getStrokeValue());
        cv.put("StrokeColorRGB", obj.getStrokeColorRGB());

        super.fillEmptyValues(cv, obj);
    }

    /**
     * Reads the row the cursor is on and reads back every column toValues writes. Columns held as
     * bytes are read as strings and passed to Byte.parseByte, which throws NumberFormatException
     * for null or for anything outside -128 to 127, so a stored "200" fails the whole read.
     * readEmptyFields runs last.
     */
    private void fromCursor(Cursor c, TextModel t){
        t.setDisplayID(c.getString(c.getColumnIndex("DisplayID")));
        t.setProgramID(c.getString(c.getColumnIndex("ProgramID")));
        t.setPartitionID(c.getString(c.getColumnIndex("PartitionID")));
        t.setObjectID(c.getString(c.getColumnIndex("ObjectID")));
        t.setImageNum(c.getInt(c.getColumnIndex("ImageNum")));
        t.setFontID(c.getString(c.getColumnIndex("FontID")));
        t.setFontSize(c.getInt(c.getColumnIndex("FontSize")));
        t.setFontBold(BoolParser.parse(c.getString(c.getColumnIndex("FontBold"))));
        t.setFontItalic(BoolParser.parse(c.getString(c.getColumnIndex("FontItalic"))));
        t.setFontT(Byte.parseByte(c.getString((c.getColumnIndex("FontT")))));
        t.setFontUnderline(BoolParser.parse(c.getString(c.getColumnIndex("FontUnderline"))));
        t.setFontPositionX(Byte.parseByte(c.getString((c.getColumnIndex("FontPositionX")))));
        t.setFontPositionY(Byte.parseByte(c.getString((c.getColumnIndex("FontPositionY")))));
        t.setFontColorRGB(c.getLong(c.getColumnIndex("FontColorRGB")));
        t.setFontInterval(c.getInt(c.getColumnIndex("FontInterval")));
        t.setPartitionColorRGB(c.getLong(c.getColumnIndex("PartitionColorRGB")));

        // InEffectsIndex, InEffectsMcuIndex and OutEffectsIndex all take the same string-to-byte
        // path, so each is limited to the byte range.
        t.setInEffectsIndex((Byte.parseByte(c.getString((c.getColumnIndex("InEffectsIndex"))))));
        t.setInEffectsMcuIndex((Byte.parseByte(c.getString((c.getColumnIndex("InEffectsMcuIndex"))))));
        t.setInEffectsValue(c.getInt(c.getColumnIndex("InEffectsValue")));
        t.setInSpeedValue(Byte.parseByte(c.getString((c.getColumnIndex("InSpeedValue")))));
        t.setOutFlag(BoolParser.parse(c.getString(c.getColumnIndex("OutFlag"))));
        t.setOutEffectsIndex((Byte.parseByte(c.getString((c.getColumnIndex("OutEffectsIndex"))))));
        t.setOutEffectsValue(c.getInt(c.getColumnIndex("OutEffectsValue")));
        t.setOutSpeedValue(Byte.parseByte(c.getString((c.getColumnIndex("OutSpeedValue")))));
        t.setLastBmpLength(c.getInt(c.getColumnIndex("LastBmpLength")));
        t.setText(c.getString(c.getColumnIndex("Text")));
        t.setLineInterval(c.getInt(c.getColumnIndex("LineInterval")));

        t.setStrokeFlag(BoolParser.parse(c.getString(c.getColumnIndex("StrokeFlag"))));
        t.setStrokeValue(Byte.parseByte(c.getString((c.getColumnIndex("StrokeValue")))));
        t.setStrokeColorRGB(c.getLong(c.getColumnIndex("StrokeColorRGB")));

        super.readEmptyFields(c, t);
    }

    /**
     * Returns the new row ID, or -1 when SQLite rejects the insert; ModifyDate is not set here.
     */
    public long insertText(TextModel t){
        ContentValues cv = new ContentValues();
        toValues(cv, t);

        long ret = db.insert("Text", null, cv);
        return ret;
    }

    /**
     * Returns how many rows matched all four IDs, so 0 means nothing was removed. String.valueOf
     * turns a null ID into the text "null".
     */
    public long deleteText(TextModel t){
        String whereformant = "DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        String[] whereArgs = {String.valueOf(t.getDisplayID()), String.valueOf(t.getProgramID()),
                String.valueOf(t.getPartitionID()), String.valueOf(t.getObjectID())};
        long ret = db.delete("Text", whereformant, whereArgs);
        return ret;
    }

    /**
     * Returns null when db or the cursor is null or no row matches. Otherwise only the first row
     * is read, and copyObjectFields then receives the new model and obj.
     */
    public TextModel findText(FkObjectModel obj){

        if(db == null)
            return null;
        String sql = "select * from Text where DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        String[] params = {obj.getDisplayID(), obj.getProgramID(), obj.getPartitionID(), obj.getObjectID()};
        Cursor c = db.rawQuery(sql, params);
        if(c == null)
            return null;

        TextModel t = null;
        if(c.moveToFirst()){
            t = new TextModel();
            fromCursor(c, t);
            copyObjectFields(t, obj);
            c.close();
        }else {
            c.close();
            return null;
        }

        return t;
    }

    /**
     * Returns the count of rows updated, 0 when the key matches none.
     */
    public long updateText(TextModel t) {
        ContentValues cv = new ContentValues();
        toValues(cv, t);
        // Put after toValues, so it replaces any ModifyDate already in cv. The pattern uses the
        // default locale and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        cv.put("ModifyDate", time);

        String whereformant = "DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        String[] whereArgs = {String.valueOf(t.getDisplayID()), String.valueOf(t.getProgramID()),
                String.valueOf(t.getPartitionID()), String.valueOf(t.getObjectID())};
        long ret = db.update("Text", cv, whereformant, whereArgs);
        return ret;
    }
}
