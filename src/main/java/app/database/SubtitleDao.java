/*
 * Maps SubtitleModel objects to and from rows of the Subtitle table, where each row is keyed by
 * DisplayID, ProgramID, PartitionID and ObjectID. fillValues builds the column set for insert and
 * update, and readCursor fills a model for findByObject; each then calls BaseDao's fillEmptyValues
 * or readEmptyFields. delete and update match rows by the four IDs. findByObject reads only the
 * first match and closes the cursor on both branches. Every method uses the one SQLiteDatabase
 * passed to the constructor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.SubtitleModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据库字幕表
 */
public class SubtitleDao extends BaseDao {
    /**
     * Shared by every method; findByObject returns null when it is null, while insert, delete and
     * update use it without a check.
     */
    private SQLiteDatabase database;

    public SubtitleDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Font, effect, text and stroke settings all pass through here, so insert and update always
     * write the same columns; a column added here also needs a read in readCursor to be loaded
     * back.
     */
    private void fillValues(ContentValues values, SubtitleModel subtitle) {
        values.put("DisplayID", subtitle.getDisplayID());
        values.put("ProgramID", subtitle.getProgramID());
        values.put("PartitionID", subtitle.getPartitionID());
        values.put("ObjectID", subtitle.getObjectID());

        values.put("ImageNum", subtitle.getImageNum());
        values.put("FontID", subtitle.getFontID());
        values.put("FontSize", subtitle.getFontSize());
        values.put("FontBold", subtitle.getFontBold());
        values.put("FontItalic", subtitle.getFontItalic());
        values.put("FontT", subtitle.getFontT());
        values.put("FontUnderline", subtitle.getFontUnderline());
        values.put("FontPositionX", subtitle.getFontPositionX());
        values.put("FontPositionY", subtitle.getFontPositionY());

        values.put("FontColorRGB", subtitle.getFontColorRGB());
        values.put("FontInterval", subtitle.getFontInterval());
        values.put("PartitionColorRGB", subtitle.getPartitionColorRGB());
        values.put("InEffectsIndex", subtitle.getInEffectsIndex());
        values.put("InEffectsMcuIndex", subtitle.getInEffectsMcuIndex());
        values.put("InEffectsValue", subtitle.getInEffectsValue());
        values.put("InSpeedValue", subtitle.getInSpeedValue());
        values.put("OutFlag", subtitle.getOutFlag());

        values.put("OutEffectsIndex", subtitle.getOutEffectsIndex());
        values.put("OutEffectsValue", subtitle.getOutEffectsValue());
        values.put("OutSpeedValue", subtitle.getOutSpeedValue());
        values.put("LastBmpLength", subtitle.getLastBmpLength());
        values.put("Text", subtitle.getText());
        values.put("LoopFlag", subtitle.getLoopFlag());
        values.put("FontScaleY", subtitle.getFontScaleY());
        values.put("StrokeFlag", subtitle.getStrokeFlag());
        values.put("StrokeValue", subtitle.getStrokeValue());
        values.put("StrokeColorRGB", subtitle.getStrokeColorRGB());

        super.fillEmptyValues(values, subtitle);
    }

    /**
     * The column type decides the accessor: colours are read with getLong, counts and amounts with
     * getInt, byte-sized settings with Byte.parseByte on the text, and flags with
     * BoolParser.toBoolean on the text.
     */
    private void readCursor(Cursor cursor, SubtitleModel subtitle) {
        subtitle.setDisplayID(cursor.getString(cursor.getColumnIndex("DisplayID")));
        subtitle.setProgramID(cursor.getString(cursor.getColumnIndex("ProgramID")));
        subtitle.setPartitionID(cursor.getString(cursor.getColumnIndex("PartitionID")));
        subtitle.setObjectID(cursor.getString(cursor.getColumnIndex("ObjectID")));

        subtitle.setImageNum(cursor.getInt(cursor.getColumnIndex("ImageNum")));
        subtitle.setFontID(cursor.getString(cursor.getColumnIndex("FontID")));
        subtitle.setFontSize(cursor.getInt(cursor.getColumnIndex("FontSize")));
        subtitle.setFontBold(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("FontBold"))));
        subtitle.setFontItalic(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("FontItalic"))));
        // Each Byte.parseByte call throws NumberFormatException when its cell is null, non-numeric
        // or outside -128..127, so one bad cell aborts the whole read.
        subtitle.setFontT(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontT"))));
        subtitle.setFontUnderline(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("FontUnderline"))));
        subtitle.setFontPositionX(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontPositionX"))));
        subtitle.setFontPositionY(Byte.parseByte(cursor.getString(cursor.getColumnIndex("FontPositionY"))));

        // Reads FontInterval before FontColorRGB, the reverse of fillValues; this is harmless
        // because every column is looked up by name.
        subtitle.setFontInterval(cursor.getInt(cursor.getColumnIndex("FontInterval")));

        // Read as long, so a stored value above Integer.MAX_VALUE is not truncated.
        subtitle.setFontColorRGB(cursor.getLong(cursor.getColumnIndex("FontColorRGB")));
        subtitle.setPartitionColorRGB(cursor.getLong(cursor.getColumnIndex("PartitionColorRGB")));
        subtitle.setInEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsIndex"))));
        subtitle.setInEffectsMcuIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InEffectsMcuIndex"))));
        subtitle.setInEffectsValue(cursor.getInt(cursor.getColumnIndex("InEffectsValue")));
        subtitle.setInSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("InSpeedValue"))));
        subtitle.setOutFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("OutFlag"))));

        subtitle.setOutEffectsIndex(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutEffectsIndex"))));
        subtitle.setOutEffectsValue(cursor.getInt(cursor.getColumnIndex("OutEffectsValue")));
        subtitle.setOutSpeedValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("OutSpeedValue"))));
        subtitle.setLastBmpLength(cursor.getInt(cursor.getColumnIndex("LastBmpLength")));
        subtitle.setText(cursor.getString(cursor.getColumnIndex("Text")));
        subtitle.setLoopFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("LoopFlag"))));
        subtitle.setFontScaleY(cursor.getInt(cursor.getColumnIndex("FontScaleY")));

        subtitle.setStrokeFlag(BoolParser.toBoolean(cursor.getString(cursor.getColumnIndex("StrokeFlag"))));
        subtitle.setStrokeValue(Byte.parseByte(cursor.getString(cursor.getColumnIndex("StrokeValue"))));
        subtitle.setStrokeColorRGB(cursor.getLong(cursor.getColumnIndex("StrokeColorRGB")));

        super.readEmptyFields(cursor, subtitle);
    }

    /**
     * 插入一条数据
     * @param subtitle 数据库字幕模型
     */
    public long insert(SubtitleModel subtitle) {
        ContentValues values = new ContentValues();
        fillValues(values, subtitle);
        // Returns the new row ID, or -1 when the insert fails.
        return database.insert("Subtitle", null, values);
    }

    /**
     * 删除一条数据
     * @param subtitle 数据库字幕模型
     */
    public long delete(SubtitleModel subtitle) {
        String s = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        // A null ID becomes the text "null" through String.valueOf, so such a condition matches
        // only rows holding that literal; the return value is the number of rows deleted.
        return database.delete("Subtitle", s, new String[]{String.valueOf(subtitle.getDisplayID()),
                String.valueOf(subtitle.getProgramID()), String.valueOf(subtitle.getPartitionID()),
                String.valueOf(subtitle.getObjectID())});
    }

    /**
     * 根据对象模型来取得一条数据库字幕模型的数据
     * @param object 对象模型
     * @return 数据库字幕模型数据
     */
    public SubtitleModel findByObject(FkObjectModel object) {
        if (database == null) {
            return null;
        }
        String s = "select * from Subtitle where DisplayID=? and ProgramID=? and " +
                "PartitionID=? and ObjectID=?";
        // The four IDs come from the object model and are bound in the same order as the
        // placeholders.
        Cursor cursor = database.rawQuery(s, new String[]{object.getDisplayID(),
                object.getProgramID(), object.getPartitionID(), object.getObjectID()});
        if (cursor == null) {
            return null;
        }

        SubtitleModel result = null;
        // Only the first matching row is read; result stays null when nothing matches.
        if (cursor.moveToFirst()) {
            result = new SubtitleModel();
            readCursor(cursor, result);
            // Runs after readCursor, so any field it copies from object overwrites the value read
            // from the row.
            copyObjectFields(result, object);
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * 更新一条数据
     * @param subtitle 数据库字幕模型
     */
    public long update(SubtitleModel subtitle) {
        ContentValues values = new ContentValues();
        fillValues(values, subtitle);
        // Put after fillValues, so the current local time in this pattern replaces any ModifyDate
        // that fillValues may have placed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("ModifyDate", simpleDateFormat.format(new Date()));
        String s = "DisplayID=? and ProgramID=? and PartitionID=? and ObjectID=?";
        // Returns the number of rows changed; 0 means no subtitle row had these four IDs.
        return database.update("Subtitle", values, s, new String[]{String.valueOf(subtitle.getDisplayID()),
                String.valueOf(subtitle.getProgramID()), String.valueOf(subtitle.getPartitionID()),
                String.valueOf(subtitle.getObjectID())});
    }
}
