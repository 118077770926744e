/*
 * Maps the columns that several tables share between models and SQLite rows, for the DAO
 * subclasses. The fill methods put model values into a ContentValues keyed by column name, ready
 * for an insert or update. The read methods set model fields from the cursor's current row,
 * looking each column up by name. The copy methods move fields from one model onto another.
 * Subclasses call these after handling their own columns: the chip and display DAOs use
 * readBaseFields, and DisplayDao uses fillBaseValues. No state is kept, so the helpers can be
 * called in any order.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fk189.fkplayer.model.BaseModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.PartitionModel;

import app.util.BoolParser;

/**
 * It is abstract only so that it must be extended, since it declares no abstract methods. Every
 * helper is protected, so only subclasses and classes in this package can call them.
 */
public abstract class BaseDao {
    /**
     * Writes OrderBy, DeleteFlag and the six Dummy columns. ModifyDate and CreateDate are not put
     * here, so a caller that needs them adds them itself, as DisplayDao.update does with
     * ModifyDate.
     */
    protected void fillBaseValues(ContentValues cv, BaseModel model) {
        cv.put("OrderBy", model.getOrderBy());
        // readBaseFields reads this back as text through BoolParser.parse, so whatever is stored
        // here must be a form that parser accepts.
        cv.put("DeleteFlag", model.getDeleteFlag());
        cv.put("Dummy0", model.getDummy0());
        cv.put("Dummy1", model.getDummy1());
        cv.put("Dummy2", model.getDummy2());
        cv.put("Dummy3", model.getDummy3());
        cv.put("Dummy4", model.getDummy4());
        cv.put("Dummy5", model.getDummy5());
    }

    /**
     * Works the same way for the six Empty columns of an FkObjectModel. Call it alongside
     * fillBaseValues when a table has both sets of columns.
     */
    protected void fillEmptyValues(ContentValues cv, FkObjectModel model) {
        cv.put("Empty0", model.getEmpty0());
        cv.put("Empty1", model.getEmpty1());
        cv.put("Empty2", model.getEmpty2());
        cv.put("Empty3", model.getEmpty3());
        cv.put("Empty4", model.getEmpty4());
        cv.put("Empty5", model.getEmpty5());
    }

    /**
     * Reads from the row the cursor is on, so the caller must have moved it onto a row first with
     * moveToFirst or moveToNext. Each column is looked up by name. Every table read through here
     * therefore needs all ten columns, including ModifyDate and CreateDate, even though
     * fillBaseValues never writes them.
     */
    protected void readBaseFields(Cursor cursor, BaseModel model) {
        model.setOrderBy(cursor.getInt(cursor.getColumnIndex("OrderBy")));
        // The column is fetched as a string, not an int, and turned into the flag by BoolParser.
        // Its text form therefore decides the result.
        model.setDeleteFlag(BoolParser.parse(cursor.getString(cursor.getColumnIndex("DeleteFlag"))));
        model.setDummy0(cursor.getString(cursor.getColumnIndex("Dummy0")));
        model.setDummy1(cursor.getString(cursor.getColumnIndex("Dummy1")));
        model.setDummy2(cursor.getString(cursor.getColumnIndex("Dummy2")));
        model.setDummy3(cursor.getString(cursor.getColumnIndex("Dummy3")));
        model.setDummy4(cursor.getString(cursor.getColumnIndex("Dummy4")));
        model.setDummy5(cursor.getString(cursor.getColumnIndex("Dummy5")));
        model.setModifyDate(cursor.getString(cursor.getColumnIndex("ModifyDate")));
        model.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
    }

    /**
     * It also sets ModifyDate and CreateDate from the same columns as readBaseFields. A caller
     * using both methods gets the same dates either way, and one using only this method still gets
     * them.
     */
    protected void readEmptyFields(Cursor cursor, FkObjectModel model) {
        model.setEmpty0(cursor.getString(cursor.getColumnIndex("Empty0")));
        model.setEmpty1(cursor.getString(cursor.getColumnIndex("Empty1")));
        model.setEmpty2(cursor.getString(cursor.getColumnIndex("Empty2")));
        model.setEmpty3(cursor.getString(cursor.getColumnIndex("Empty3")));
        model.setEmpty4(cursor.getString(cursor.getColumnIndex("Empty4")));
        model.setEmpty5(cursor.getString(cursor.getColumnIndex("Empty5")));
        model.setModifyDate(cursor.getString(cursor.getColumnIndex("ModifyDate")));
        model.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
    }

    /**
     * Copies identity, geometry, rendering and text-effect settings, then the base fields, from
     * oldObj onto a newObj that must already exist. The Empty fields and the two dates are not
     * copied, so newObj keeps whatever it held for those.
     */
    protected void copyObjectFields(FkObjectModel newObj, FkObjectModel oldObj) {
        newObj.setProgramID(oldObj.getProgramID());
        newObj.setDisplayID(oldObj.getDisplayID());
        newObj.setCompanyID(oldObj.getCompanyID());
        newObj.setPartitionID(oldObj.getPartitionID());
        newObj.setObjectID(oldObj.getObjectID());
        newObj.setObjectName(oldObj.getObjectName());
        newObj.setObjectType(oldObj.getObjectType());

        newObj.setX(oldObj.getX());
        newObj.setY(oldObj.getY());
        newObj.setWidth(oldObj.getWidth());
        newObj.setHeight(oldObj.getHeight());
        newObj.setSelected(oldObj.getSelected());
        newObj.setReCreate(oldObj.getReCreate());
        newObj.setGrayLevel(oldObj.getGrayLevel());
        newObj.setColorBytes(oldObj.getColorBytes());
        newObj.setTextEffectGenerateFlag(oldObj.getTextEffectGenerateFlag());
        newObj.setTextEffectContent(oldObj.getTextEffectContent());
        newObj.setTextEffectStatic(oldObj.getTextEffectStatic());
        newObj.setTextEffectSpeed(oldObj.getTextEffectSpeed());
        newObj.setTextEffectFlag(oldObj.getTextEffectFlag());
        newObj.setStopTime(oldObj.getStopTime());
        newObj.setGenerateFlag(oldObj.getGenerateFlag());

        // These are the same base fields that fillBaseValues writes, so a copy saved afterwards
        // keeps the source's ordering and delete flag.
        newObj.setOrderBy(oldObj.getOrderBy());
        newObj.setDeleteFlag(oldObj.getDeleteFlag());
        newObj.setDummy0(oldObj.getDummy0());
        newObj.setDummy1(oldObj.getDummy1());
        newObj.setDummy2(oldObj.getDummy2());
        newObj.setDummy3(oldObj.getDummy3());
        newObj.setDummy4(oldObj.getDummy4());
        newObj.setDummy5(oldObj.getDummy5());
    }

    /**
     * Copies a partition field by field in this order: identity and geometry, then the border,
     * background, cool-background and foreground groups, then the generate and special-border
     * flags, and last the base fields. As in copyObjectFields, ModifyDate and CreateDate are left
     * as newModel had them.
     */
    protected void copyPartitionFields(PartitionModel newModel, PartitionModel oldModel) {
        newModel.setProgramID(oldModel.getProgramID());
        newModel.setDisplayID(oldModel.getDisplayID());
        newModel.setCompanyID(oldModel.getCompanyID());
        newModel.setPartitionID(oldModel.getPartitionID());
        newModel.setReCreate(oldModel.getReCreate());
        newModel.setColorType(oldModel.getColorType());
        newModel.setPartitionName(oldModel.getPartitionName());
        newModel.setSelected(oldModel.getSelected());
        newModel.setPartitionType(oldModel.getPartitionType());
        newModel.setX(oldModel.getX());
        newModel.setY(oldModel.getY());
        newModel.setWidth(oldModel.getWidth());
        newModel.setHeight(oldModel.getHeight());

        newModel.setBorderFlag(oldModel.getBorderFlag());
        newModel.setBorderType(oldModel.getBorderType());
        newModel.setBorderIndex(oldModel.getBorderIndex());
        newModel.setBorderColorIndex(oldModel.getBorderColorIndex());
        newModel.setBorderColorRGB(oldModel.getBorderColorRGB());
        newModel.setBorderEffectsIndex(oldModel.getBorderEffectsIndex());
        newModel.setBorderSpeedValue(oldModel.getBorderSpeedValue());
        newModel.setBorderName(oldModel.getBorderName());
        newModel.setBorderEffectsValue(oldModel.getBorderEffectsValue());
        newModel.setBorderImgNum(oldModel.getBorderImgNum());

        newModel.setBackgroundFlag(oldModel.getBackgroundFlag());
        newModel.setBackgroundEffectsIndex(oldModel.getBackgroundEffectsIndex());
        newModel.setBackgroundImageIndex(oldModel.getBackgroundImageIndex());
        newModel.setBackgroundColorIndex(oldModel.getBackgroundColorIndex());
        newModel.setBackgroundNumberValue(oldModel.getBackgroundNumberValue());
        newModel.setBackgroundSpeedValue(oldModel.getBackgroundSpeedValue());
        newModel.setBackgroundColorRGB(oldModel.getBackgroundColorRGB());
        newModel.setBackgroundColorRandom(oldModel.getBackgroundColorRandom());
        newModel.setGrayLevel(oldModel.getGrayLevel());
        newModel.setColorBytes(oldModel.getColorBytes());

        newModel.setCoolBackgroundFlag(oldModel.getCoolBackgroundFlag());
        newModel.setCoolBackgroundContent(oldModel.getCoolBackgroundContent());
        newModel.setCoolBackgroundSpeed(oldModel.getCoolBackgroundSpeed());
        newModel.setCoolBackgroundStayValue(oldModel.getCoolBackgroundStayValue());

        newModel.setForegroundFlag(oldModel.getForegroundFlag());
        newModel.setForegroundSpeedValue(oldModel.getForegroundSpeedValue());
        newModel.setForegroundStayValue(oldModel.getForegroundStayValue());
        newModel.setForegroundContent(oldModel.getForegroundContent());

        // The copy takes over the source's generate flags for the whole partition and for each
        // layer, rather than resetting them.
        newModel.setGenerateFlag(oldModel.getGenerateFlag());
        newModel.setBackgroundGenerateFlag(oldModel.getBackgroundGenerateFlag());
        newModel.setForegroundGenerateFlag(oldModel.getForegroundGenerateFlag());
        newModel.setBorderGenerateFlag(oldModel.getBorderGenerateFlag());
        newModel.setSpecialBorderFlag(oldModel.getSpecialBorderFlag());
        newModel.setSpecialBorderType(oldModel.getSpecialBorderType());
        newModel.setSpecialBorderSubType(oldModel.getSpecialBorderSubType());

        newModel.setOrderBy(oldModel.getOrderBy());
        newModel.setDeleteFlag(oldModel.getDeleteFlag());
        newModel.setDummy0(oldModel.getDummy0());
        newModel.setDummy1(oldModel.getDummy1());
        newModel.setDummy2(oldModel.getDummy2());
        newModel.setDummy3(oldModel.getDummy3());
        newModel.setDummy4(oldModel.getDummy4());
        newModel.setDummy5(oldModel.getDummy5());
    }
}
