/*
 * Stores and loads partition rows in the SQLite "Partition" table through the database handle
 * given to the constructor. toContentValues and fillModel are mirror mappings between a
 * PartitionModel and the table's columns: insert and update write through the first, and both
 * query methods rebuild models through the second. Rows are keyed by DisplayID, ProgramID,
 * PartitionType and PartitionID. The queries treat PartitionType 1 rows as belonging to a program
 * and PartitionType 0 rows as belonging to a whole display. clearSelected and the selected-only
 * queries work together on the Selected column.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.PartitionModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartitionDao extends BaseDao {
    
    /**
     * The only state the class holds. The two queries and clearSelected return early when it is
     * null, but insert, update, delete and updateReCreate call it directly.
     */
    private SQLiteDatabase db;
    
    public PartitionDao(SQLiteDatabase database)
    {
        db = database;
    }

    /**
     * Copies every partition property into cv under its column name, then hands cv to the base
     * class for the columns it adds. These keys must match the names fillModel reads back, or a
     * round trip through the table silently drops or fails on that field.
     */
    private void toContentValues(ContentValues cv, PartitionModel p)
    {
        cv.put("ProgramID", p.getProgramID());
        cv.put("DisplayID", p.getDisplayID());
        cv.put("PartitionID", p.getPartitionID());
        cv.put("PartitionName", p.getPartitionName());
        cv.put("ColorType", p.getColorType());
        cv.put("OrderBy", p.getOrderBy());
        cv.put("Selected", p.getSelected());
        cv.put("ReCreate", p.getReCreate());
        cv.put("PartitionType", p.getPartitionType());
        cv.put("X", p.getX());
        cv.put("Y", p.getY());
        cv.put("Width", p.getWidth());
        cv.put("Height", p.getHeight());
        cv.put("BorderFlag", p.getBorderFlag());
        cv.put("BorderType", p.getBorderType());
        cv.put("BorderIndex", p.getBorderIndex());
        cv.put("BorderColorRGB", p.getBorderColorRGB());
        cv.put("BorderColorIndex", p.getBorderColorIndex());
        cv.put("BorderEffectsIndex", p.getBorderEffectsIndex());
        cv.put("BorderSpeedValue", p.getBorderSpeedValue());
        cv.put("BorderEffectsValue", p.getBorderEffectsValue());
        cv.put("BorderName", p.getBorderName());
        cv.put("BackgroundFlag", p.getBackgroundFlag());
        cv.put("BackgroundEffectsIndex", p.getBackgroundEffectsIndex());
        cv.put("BackgroundImageIndex", p.getBackgroundImageIndex());
        cv.put("BackgroundColorIndex", p.getBackgroundColorIndex());
        cv.put("BackgroundNumberValue", p.getBackgroundNumberValue());
        cv.put("BackgroundSpeedValue", p.getBackgroundSpeedValue());
        cv.put("BackgroundColorRGB", p.getBackgroundColorRGB());
        cv.put("BackgroundColorRandom", p.getBackgroundColorRandom());
        cv.put("GrayLevel", p.getGrayLevel());
        cv.put("ColorBytes", p.getColorBytes());
        cv.put("CoolBackgroundFlag", p.getCoolBackgroundFlag());
        cv.put("CoolBackgroundContent", p.getCoolBackgroundContent());
        cv.put("CoolBackgroundSpeed", p.getCoolBackgroundSpeed());
        cv.put("CoolBackgroundStayValue", p.getCoolBackgroundStayValue());
        cv.put("ForegroundFlag", p.getForegroundFlag());
        cv.put("ForegroundStayValue", p.getForegroundStayValue());
        cv.put("ForegroundSpeedValue", p.getForegroundSpeedValue());
        cv.put("ForegroundContent", p.getForegroundContent());
        cv.put("GenerateFlag", p.getGenerateFlag());
        cv.put("BackgroundGenerateFlag", p.getBackgroundGenerateFlag());
        cv.put("ForegroundGenerateFlag", p.getForegroundGenerateFlag());
        cv.put("BorderGenerateFlag", p.getBorderGenerateFlag());
        cv.put("BorderImgNum", p.getBorderImgNum());
        cv.put("SpecialBorderFlag", p.getSpecialBorderFlag());
        cv.put("SpecialBorderType", p.getSpecialBorderType());
        cv.put("SpecialBorderSubType", p.getSpecialBorderSubType());
        super.fillBaseValues(cv, p);
    }
    
    /**
     * Looks up each column by name, so the column order of "select *" does not matter. Byte-typed
     * fields are read as text and parsed with Byte.parseByte. A NULL column (getString returns
     * null) or a value outside -128..127, such as "200", makes it throw NumberFormatException.
     */
    private void fillModel(Cursor c, PartitionModel p)
    {
        p.setDisplayID(c.getString(c.getColumnIndex("DisplayID")));
        p.setProgramID(c.getString(c.getColumnIndex("ProgramID")));
        p.setPartitionID(c.getString(c.getColumnIndex("PartitionID")));
        p.setPartitionType(Byte.parseByte(c.getString(c.getColumnIndex("PartitionType"))));
        p.setColorType(Byte.parseByte(c.getString(c.getColumnIndex("ColorType"))));
        p.setPartitionName(c.getString(c.getColumnIndex("PartitionName")));
        p.setOrderBy(c.getInt(c.getColumnIndex("OrderBy")));
        // Boolean flags are stored and read back as text through BoolParser, so each flag column
        // must hold a form that parser accepts.
        p.setSelected(BoolParser.parse(c.getString(c.getColumnIndex("Selected"))));
        p.setReCreate(BoolParser.parse(c.getString(c.getColumnIndex("ReCreate"))));
        
        p.setX(c.getInt(c.getColumnIndex("X")));
        p.setY(c.getInt(c.getColumnIndex("Y")));
        p.setWidth(c.getInt(c.getColumnIndex("Width")));
        p.setHeight(c.getInt(c.getColumnIndex("Height")));
        
        p.setBorderFlag(BoolParser.parse(c.getString(c.getColumnIndex("BorderFlag"))));
        p.setBorderType(Byte.parseByte(c.getString(c.getColumnIndex("BorderType"))));
        p.setBorderIndex(c.getInt(c.getColumnIndex("BorderIndex")));
        p.setBorderColorIndex(Byte.parseByte(c.getString(c.getColumnIndex("BorderColorIndex"))));
        // Colour values are read with getLong rather than getInt, so the column may hold values
        // wider than an int.
        p.setBorderColorRGB(c.getLong(c.getColumnIndex("BorderColorRGB")));
        p.setBorderEffectsIndex(Byte.parseByte(c.getString(c.getColumnIndex("BorderEffectsIndex"))));
        p.setBorderEffectsValue(c.getInt(c.getColumnIndex("BorderEffectsValue")));
        p.setBorderSpeedValue(Byte.parseByte(c.getString(c.getColumnIndex("BorderSpeedValue"))));
        p.setBorderName(c.getString(c.getColumnIndex("BorderName")));
        
        p.setBackgroundFlag(BoolParser.parse(c.getString(c.getColumnIndex("BackgroundFlag"))));
        p.setBackgroundEffectsIndex(Byte.parseByte(c.getString(c.getColumnIndex("BackgroundEffectsIndex"))));
        p.setBackgroundImageIndex(Byte.parseByte(c.getString(c.getColumnIndex("BackgroundImageIndex"))));
        p.setBackgroundColorIndex(Byte.parseByte(c.getString(c.getColumnIndex("BackgroundColorIndex"))));
        p.setBackgroundNumberValue(c.getInt(c.getColumnIndex("BackgroundNumberValue")));
        p.setBackgroundSpeedValue(Byte.parseByte(c.getString(c.getColumnIndex("BackgroundSpeedValue"))));
        p.setBackgroundColorRGB(c.getLong(c.getColumnIndex("BackgroundColorRGB")));
        p.setBackgroundColorRandom(BoolParser.parse(c.getString(c.getColumnIndex("BackgroundColorRandom"))));
        p.setGrayLevel(c.getInt(c.getColumnIndex("GrayLevel")));
        p.setColorBytes(Byte.parseByte(c.getString(c.getColumnIndex("ColorBytes"))));
        
        p.setCoolBackgroundFlag(BoolParser.parse(c.getString(c.getColumnIndex("CoolBackgroundFlag"))));
        p.setCoolBackgroundContent(c.getString(c.getColumnIndex("CoolBackgroundContent")));
        p.setCoolBackgroundSpeed(Byte.parseByte(c.getString(c.getColumnIndex("CoolBackgroundSpeed"))));
        p.setCoolBackgroundStayValue(c.getInt(c.getColumnIndex("CoolBackgroundStayValue")));
        
        p.setForegroundFlag(BoolParser.parse(c.getString(c.getColumnIndex("ForegroundFlag"))));
        p.setForegroundStayValue(c.getInt(c.getColumnIndex("ForegroundStayValue")));
        p.setForegroundSpeedValue(Byte.parseByte(c.getString(c.getColumnIndex("ForegroundSpeedValue"))));
        p.setForegroundContent(c.getString(c.getColumnIndex("ForegroundContent")));

        p.setBorderImgNum(c.getInt(c.getColumnIndex("BorderImgNum")));
        p.setGenerateFlag(BoolParser.parse(c.getString(c.getColumnIndex("GenerateFlag"))));
        p.setBackgroundGenerateFlag(BoolParser.parse(c.getString(c.getColumnIndex("BackgroundGenerateFlag"))));
        p.setForegroundGenerateFlag(BoolParser.parse(c.getString(c.getColumnIndex("ForegroundGenerateFlag"))));
        p.setBorderGenerateFlag(BoolParser.parse(c.getString(c.getColumnIndex("BorderGenerateFlag"))));
        p.setSpecialBorderFlag(BoolParser.parse(c.getString(c.getColumnIndex("SpecialBorderFlag"))));
        p.setSpecialBorderType(c.getInt(c.getColumnIndex("SpecialBorderType")));
        p.setSpecialBorderSubType(c.getInt(c.getColumnIndex("SpecialBorderSubType")));

        // The base-class fields are read last, after every partition-specific field, mirroring the
        // order used in toContentValues.
        super.readBaseFields(c, p);
    }
    
    /**
     * Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(PartitionModel p)
    {
        ContentValues cv = new ContentValues();
        toContentValues(cv, p);
        return db.insert("Partition", null, cv);
    }
    
    /**
     * The caller must pass values in placeholder order: ReCreate, DisplayID, ProgramID,
     * PartitionID, PartitionType. Here PartitionID comes before PartitionType, the reverse of
     * delete and update, e.g. {"1", display, program, partition, "1"}.
     */
    public void updateReCreate(String[] values)
    {
        String sql = "update Partition set ReCreate=? where DisplayID=? and ProgramID=? and PartitionID=? and PartitionType=?";
        db.execSQL(sql, values);
    }
    
    /**
     * Returns the number of rows removed, 0 when none match. PartitionType is widened to int
     * before String.valueOf, so a byte 1 binds as "1", the same text the queries use.
     */
    public long delete(PartitionModel p)
    {
        String sql = "DisplayID=? and ProgramID=? and PartitionType=? and PartitionID=?";
        return db.delete("Partition", sql, new String[]{p.getDisplayID(), p.getProgramID(), String.valueOf((int) p.getPartitionType()), p.getPartitionID()});
    }
    
    /**
     * Returns only PartitionType 1 rows for the given display and program, in ascending OrderBy.
     * When selected is true, only rows with Selected=1 are returned. The result is null if there
     * is no database handle, and otherwise an empty list when nothing matches.
     */
    public List queryPartitionsByProgram(String displayID, String programID, boolean selected)
    {
        if (db == null)
        {
            return null;
        }
        
        // The list is built before the query runs, so every path after the null-handle check
        // returns a list, never null.
        List modelList = new ArrayList();
        
        Cursor cursor = null;
        if (!selected)
        {
            String sql = "select * from Partition where DisplayID=? and ProgramID=? and PartitionType=? order by OrderBy ASC";
            cursor = db.rawQuery(sql,  new String[]{displayID, programID, "1"});
        }
        else
        {
            String sql = "select * from Partition where DisplayID=? and ProgramID=? and PartitionType=? and Selected=1 order by OrderBy ASC";
            cursor = db.rawQuery(sql,  new String[]{displayID, programID, "1"});
        }
        
        // Guards against a null cursor, so callers get an empty list instead of an exception.
        if (cursor == null)
        {
            return modelList;
        }
        
        // moveToFirst is false for an empty result. The cursor is closed on both branches so an
        // empty query does not leave it open.
        if (cursor.moveToFirst())
        {
            // Walks every row in order. A fresh model is created for each row, so list entries
            // never share state.
            while (!cursor.isAfterLast()) 
            {
                PartitionModel p  = new PartitionModel();
                fillModel(cursor, p);
                modelList.add(p);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        
        return modelList;
    }

    /**
     * Same pattern as queryPartitionsByProgram, but it matches PartitionType 0 rows across the
     * whole display with no ProgramID filter. The selected flag again narrows the result to rows
     * with Selected=1.
     */
    public List queryPartitionsByDisplay(String displayID, boolean selected)
    {
        if (db == null)
        {
            return null;
        }
        
        List modelList = new ArrayList();
        
        Cursor cursor = null;
        if (!selected)
        {
            String sql = "select * from Partition where DisplayID=? and PartitionType=? order by OrderBy ASC";
            cursor = db.rawQuery(sql,  new String[]{displayID, "0"});
        }
        else
        {
            String sql = "select * from Partition where DisplayID=? and PartitionType=? and Selected=1 order by OrderBy ASC";
            cursor = db.rawQuery(sql,  new String[]{displayID, "0"});
        }
        
        if (cursor == null)
        {
            return modelList;
        }
        
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast()) 
            {
                PartitionModel p  = new PartitionModel();
                fillModel(cursor, p);
                modelList.add(p);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else
        {
            cursor.close();
        }
        
        return modelList;
    }
    
    /**
     * Writes the same full column set as insert, plus a ModifyDate stamped with the current local
     * time as "yyyy-MM-dd HH:mm:ss". The row is found by p's own key values, so a model whose key
     * fields were changed matches a different row, or none. Returns the number of rows updated.
     */
    public long update(PartitionModel p)
    {
        ContentValues cv = new ContentValues();
        toContentValues(cv, p);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sDate = sdf.format(new Date());
        // This is put after toContentValues, so it replaces any ModifyDate value already in cv.
        cv.put("ModifyDate", sDate);
        String sql = "DisplayID=? and ProgramID=? and PartitionType=? and PartitionID=?";
        return db.update("Partition", cv, sql, new String[]{p.getDisplayID(), p.getProgramID(), String.valueOf((int) p.getPartitionType()), p.getPartitionID()});
    }
    
    /**
     * Sets Selected=0 on every PartitionType 1 row of p's display and program. Only p's DisplayID
     * and ProgramID are used; its own type and PartitionID are ignored. The method does nothing
     * when there is no database handle.
     */
    public void clearSelected(PartitionModel p)
    {
        if (db == null)
        {
            return;
        }
        String sql = "update Partition set Selected=0 where DisplayID=? and ProgramID=? and PartitionType=?";
        db.execSQL(sql, new String[]{p.getDisplayID(), p.getProgramID(), "1"});
    }
    
}
