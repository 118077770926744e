/*
 * Maps weather display objects to and from rows of a SQLite table named Weather, keyed by the four
 * IDs DisplayID, ProgramID, PartitionID and ObjectID. fillValues turns a WeatherModel into
 * ContentValues for insert and update, and readModel does the reverse for each row that find
 * reads. Both hand off to BaseDao hooks after their own columns, so the base class gets the last
 * word on shared fields. The constructor only stores the database handle, and every public method
 * works through that one handle.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BoolParser;

import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.WeatherModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data access for weather objects; each method runs one statement on the stored database and does
 * no caching.
 */
public class WeatherDao extends BaseDao {
    /**
     * Set once by the constructor; find guards against null but insert, delete and update call it
     * directly and would throw a NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Takes an already opened database; opening and closing it is left to the caller.
     */
    public WeatherDao(SQLiteDatabase database) {
        db = database;
    }

    /**
     * Copies every weather column from the model into values, one put per column, with the column
     * name spelled exactly as readModel looks it up, so a renamed column must change in both
     * methods.
     */
    private void fillValues(ContentValues values, WeatherModel model) {
        // The four key columns are written too, so insert stores them and update rewrites them
        // with the same values its WHERE clause matches on.
        values.put("DisplayID", model.getDisplayID());
        values.put("ProgramID", model.getProgramID());
        values.put("PartitionID", model.getPartitionID());
        values.put("ObjectID", model.getObjectID());
        // Style, PictureStyle, Days, AlignStyle and the effect and speed fields are read back with
        // Byte.parseByte, so whatever is stored here must be text that parses into the range -128
        // to 127.
        values.put("Style", model.getStyle());
        values.put("PictureStyle", model.getPictureStyle());
        values.put("Days", model.getDays());
        values.put("AlignStyle", model.getAlignStyle());
        values.put("Space", model.getSpace());
        values.put("Address", model.getAddress());
        values.put("SubAddress", model.getSubAddress());
        values.put("Weather", model.getWeather());
        values.put("Date", model.getDate());
        values.put("Temperature", model.getTemperature());
        values.put("WindDirection", model.getWindDirection());
        values.put("Humidity", model.getHumidity());
        values.put("Filling", model.getFilling());
        values.put("DressingAdvice", model.getDressingAdvice());
        values.put("UltravioletRays", model.getUltravioletRays());
        values.put("CarWashingAdvice", model.getCarWashingAdvice());
        values.put("TravelAdvice", model.getTravelAdvice());
        values.put("ExerciseAdvice", model.getExerciseAdvice());
        values.put("AirQuality", model.getAirQuality());
        values.put("AirOther", model.getAirOther());
        values.put("AirOtherType", model.getAirOtherType());
        // The per-part Flag, Bold, Italic and Underline columns come back through BoolParser.parse
        // on their string form, so the stored form must be one that parser accepts.
        values.put("AddressFlag", model.getAddressFlag());
        values.put("AddressRGB", model.getAddressRGB());
        values.put("AddressFontID", model.getAddressFontID());
        values.put("AddressFontSize", model.getAddressFontSize());
        values.put("AddressFontBold", model.getAddressFontBold());
        values.put("AddressFontItalic", model.getAddressFontItalic());
        values.put("AddressFontUnderline", model.getAddressFontUnderline());
        values.put("WeatherFlag", model.getWeatherFlag());
        values.put("WeatherRGB", model.getWeatherRGB());
        values.put("WeatherFontID", model.getWeatherFontID());
        values.put("WeatherFontSize", model.getWeatherFontSize());
        values.put("WeatherFontBold", model.getWeatherFontBold());
        values.put("WeatherFontItalic", model.getWeatherFontItalic());
        values.put("WeatherFontUnderline", model.getWeatherFontUnderline());
        values.put("WeatherIconFlag", model.getWeatherIconFlag());
        values.put("WeatherIconSize", model.getWeatherIconSize());
        values.put("DateFlag", model.getDateFlag());
        values.put("NongliFlag", model.getNongliFlag());
        values.put("DateRGB", model.getDateRGB());
        values.put("DateFontID", model.getDateFontID());
        values.put("DateFontSize", model.getDateFontSize());
        values.put("DateFontBold", model.getDateFontBold());
        values.put("DateFontItalic", model.getDateFontItalic());
        values.put("DateFontUnderline", model.getDateFontUnderline());
        values.put("TemperatureFlag", model.getTemperatureFlag());
        values.put("TemperatureRGB", model.getTemperatureRGB());
        values.put("TemperatureFontID", model.getTemperatureFontID());
        values.put("TemperatureFontSize", model.getTemperatureFontSize());
        values.put("TemperatureFontBold", model.getTemperatureFontBold());
        values.put("TemperatureFontItalic", model.getTemperatureFontItalic());
        values.put("TemperatureFontUnderline", model.getTemperatureFontUnderline());
        values.put("WindDirectionFlag", model.getWindDirectionFlag());
        values.put("WindDirectionRGB", model.getWindDirectionRGB());
        values.put("WindDirectionFontID", model.getWindDirectionFontID());
        values.put("WindDirectionFontSize", model.getWindDirectionFontSize());
        values.put("WindDirectionFontBold", model.getWindDirectionFontBold());
        values.put("WindDirectionFontItalic", model.getWindDirectionFontItalic());
        values.put("WindDirectionFontUnderline", model.getWindDirectionFontUnderline());
        values.put("AirQualityFlag", model.getAirQualityFlag());
        values.put("AirQualityRGB", model.getAirQualityRGB());
        values.put("AirQualityFontID", model.getAirQualityFontID());
        values.put("AirQualityFontSize", model.getAirQualityFontSize());
        values.put("AirQualityFontBold", model.getAirQualityFontBold());
        values.put("AirQualityFontItalic", model.getAirQualityFontItalic());
        values.put("AirQualityFontUnderline", model.getAirQualityFontUnderline());
        values.put("InformationFlag", model.getInformationFlag());
        values.put("HumidityFlag", model.getHumidityFlag());
        values.put("FillingFlag", model.getFillingFlag());
        values.put("DressingAdviceFlag", model.getDressingAdviceFlag());
        values.put("UltravioletRaysFlag", model.getUltravioletRaysFlag());
        values.put("CarWashingAdviceFlag", model.getCarWashingAdviceFlag());
        values.put("TravelAdviceFlag", model.getTravelAdviceFlag());
        values.put("ExerciseAdviceFlag", model.getExerciseAdviceFlag());
        values.put("AirOtherFlag", model.getAirOtherFlag());
        values.put("InformationRGB", model.getInformationRGB());
        values.put("InformationFontID", model.getInformationFontID());
        values.put("InformationFontSize", model.getInformationFontSize());
        values.put("InformationFontBold", model.getInformationFontBold());
        values.put("InformationFontItalic", model.getInformationFontItalic());
        values.put("InformationFontUnderline", model.getInformationFontUnderline());
        // LineRGB, like the other RGB columns, is read back with getLong, so colour values beyond
        // the int range, such as 4294967295, keep their full value.
        values.put("LineRGB", model.getLineRGB());
        values.put("ImageNum", model.getImageNum());
        values.put("LastBmpLength", model.getLastBmpLength());
        values.put("LoopFlag", model.getLoopFlag());
        values.put("InEffectsIndex", model.getInEffectsIndex());
        values.put("InEffectsMcuIndex", model.getInEffectsMcuIndex());
        values.put("InEffectsValue", model.getInEffectsValue());
        values.put("InSpeedValue", model.getInSpeedValue());
        values.put("OutFlag", model.getOutFlag());
        values.put("OutEffectsIndex", model.getOutEffectsIndex());
        values.put("OutEffectsValue", model.getOutEffectsValue());
        values.put("OutSpeedValue", model.getOutSpeedValue());
        // Runs after all weather columns are put; ContentValues.put replaces an existing key, so
        // any column the base class writes here overrides the value set above.
        super.fillEmptyValues(values, model);
    }

    /**
     * Fills model from the cursor's current row, which the caller must already have moved to. Each
     * column is found by name with getColumnIndex, so the query has to select every column named
     * here, as the select * in find does.
     */
    private void readModel(Cursor cur, WeatherModel model) {
        model.setDisplayID(cur.getString(cur.getColumnIndex("DisplayID")));
        model.setProgramID(cur.getString(cur.getColumnIndex("ProgramID")));
        model.setPartitionID(cur.getString(cur.getColumnIndex("PartitionID")));
        model.setObjectID(cur.getString(cur.getColumnIndex("ObjectID")));
        // Byte.parseByte throws NumberFormatException on a null cell or on text outside the byte
        // range, so a stored "200" here makes the whole read fail rather than skip the field.
        model.setStyle(Byte.parseByte(cur.getString(cur.getColumnIndex("Style"))));
        model.setPictureStyle(Byte.parseByte(cur.getString(cur.getColumnIndex("PictureStyle"))));
        model.setDays(Byte.parseByte(cur.getString(cur.getColumnIndex("Days"))));
        model.setAlignStyle(Byte.parseByte(cur.getString(cur.getColumnIndex("AlignStyle"))));
        // getInt and getLong convert the cell with SQLite's own rules, so a null cell yields 0
        // instead of an exception as with the parseByte columns.
        model.setSpace(cur.getInt(cur.getColumnIndex("Space")));
        model.setAddress(cur.getString(cur.getColumnIndex("Address")));
        model.setSubAddress(cur.getString(cur.getColumnIndex("SubAddress")));
        model.setWeather(cur.getString(cur.getColumnIndex("Weather")));
        model.setDate(cur.getString(cur.getColumnIndex("Date")));
        model.setTemperature(cur.getString(cur.getColumnIndex("Temperature")));
        model.setWindDirection(cur.getString(cur.getColumnIndex("WindDirection")));
        model.setHumidity(cur.getString(cur.getColumnIndex("Humidity")));
        model.setFilling(cur.getString(cur.getColumnIndex("Filling")));
        model.setDressingAdvice(cur.getString(cur.getColumnIndex("DressingAdvice")));
        model.setUltravioletRays(cur.getString(cur.getColumnIndex("UltravioletRays")));
        model.setCarWashingAdvice(cur.getString(cur.getColumnIndex("CarWashingAdvice")));
        model.setTravelAdvice(cur.getString(cur.getColumnIndex("TravelAdvice")));
        model.setExerciseAdvice(cur.getString(cur.getColumnIndex("ExerciseAdvice")));
        model.setAirQuality(cur.getString(cur.getColumnIndex("AirQuality")));
        model.setAirOther(cur.getString(cur.getColumnIndex("AirOther")));
        model.setAirOtherType(Byte.parseByte(cur.getString(cur.getColumnIndex("AirOtherType"))));
        // Flags are read as text and turned into the model's value by BoolParser, not by getInt,
        // so the stored representation is whatever BoolParser understands.
        model.setAddressFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("AddressFlag"))));
        model.setAddressRGB(cur.getLong(cur.getColumnIndex("AddressRGB")));
        model.setAddressFontID(cur.getString(cur.getColumnIndex("AddressFontID")));
        model.setAddressFontSize(cur.getInt(cur.getColumnIndex("AddressFontSize")));
        model.setAddressFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("AddressFontBold"))));
        model.setAddressFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("AddressFontItalic"))));
        model.setAddressFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("AddressFontUnderline"))));
        model.setWeatherFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("WeatherFlag"))));
        model.setWeatherRGB(cur.getLong(cur.getColumnIndex("WeatherRGB")));
        model.setWeatherFontID(cur.getString(cur.getColumnIndex("WeatherFontID")));
        model.setWeatherFontSize(cur.getInt(cur.getColumnIndex("WeatherFontSize")));
        model.setWeatherFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("WeatherFontBold"))));
        model.setWeatherFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("WeatherFontItalic"))));
        model.setWeatherFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("WeatherFontUnderline"))));
        model.setWeatherIconFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("WeatherIconFlag"))));
        model.setWeatherIconSize(cur.getInt(cur.getColumnIndex("WeatherIconSize")));
        model.setDateFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("DateFlag"))));
        model.setNongliFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("NongliFlag"))));
        model.setDateRGB(cur.getLong(cur.getColumnIndex("DateRGB")));
        model.setDateFontID(cur.getString(cur.getColumnIndex("DateFontID")));
        model.setDateFontSize(cur.getInt(cur.getColumnIndex("DateFontSize")));
        model.setDateFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("DateFontBold"))));
        model.setDateFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("DateFontItalic"))));
        model.setDateFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("DateFontUnderline"))));
        model.setTemperatureFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("TemperatureFlag"))));
        model.setTemperatureRGB(cur.getLong(cur.getColumnIndex("TemperatureRGB")));
        model.setTemperatureFontID(cur.getString(cur.getColumnIndex("TemperatureFontID")));
        model.setTemperatureFontSize(cur.getInt(cur.getColumnIndex("TemperatureFontSize")));
        model.setTemperatureFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("TemperatureFontBold"))));
        model.setTemperatureFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("TemperatureFontItalic"))));
        model.setTemperatureFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("TemperatureFontUnderline"))));
        model.setWindDirectionFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("WindDirectionFlag"))));
        model.setWindDirectionRGB(cur.getLong(cur.getColumnIndex("WindDirectionRGB")));
        model.setWindDirectionFontID(cur.getString(cur.getColumnIndex("WindDirectionFontID")));
        model.setWindDirectionFontSize(cur.getInt(cur.getColumnIndex("WindDirectionFontSize")));
        model.setWindDirectionFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("WindDirectionFontBold"))));
        model.setWindDirectionFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("WindDirectionFontItalic"))));
        model.setWindDirectionFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("WindDirectionFontUnderline"))));
        model.setAirQualityFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("AirQualityFlag"))));
        model.setAirQualityRGB(cur.getLong(cur.getColumnIndex("AirQualityRGB")));
        model.setAirQualityFontID(cur.getString(cur.getColumnIndex("AirQualityFontID")));
        model.setAirQualityFontSize(cur.getInt(cur.getColumnIndex("AirQualityFontSize")));
        model.setAirQualityFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("AirQualityFontBold"))));
        model.setAirQualityFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("AirQualityFontItalic"))));
        model.setAirQualityFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("AirQualityFontUnderline"))));
        model.setInformationFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("InformationFlag"))));
        model.setHumidityFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("HumidityFlag"))));
        model.setFillingFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("FillingFlag"))));
        model.setDressingAdviceFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("DressingAdviceFlag"))));
        model.setUltravioletRaysFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("UltravioletRaysFlag"))));
        model.setCarWashingAdviceFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("CarWashingAdviceFlag"))));
        model.setTravelAdviceFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("TravelAdviceFlag"))));
        model.setExerciseAdviceFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("ExerciseAdviceFlag"))));
        model.setAirOtherFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("AirOtherFlag"))));
        model.setInformationRGB(cur.getLong(cur.getColumnIndex("InformationRGB")));
        model.setInformationFontID(cur.getString(cur.getColumnIndex("InformationFontID")));
        model.setInformationFontSize(cur.getInt(cur.getColumnIndex("InformationFontSize")));
        model.setInformationFontBold(BoolParser.parse(cur.getString(cur.getColumnIndex("InformationFontBold"))));
        model.setInformationFontItalic(BoolParser.parse(cur.getString(cur.getColumnIndex("InformationFontItalic"))));
        model.setInformationFontUnderline(BoolParser.parse(cur.getString(cur.getColumnIndex("InformationFontUnderline"))));
        model.setLineRGB(cur.getLong(cur.getColumnIndex("LineRGB")));
        model.setImageNum(cur.getInt(cur.getColumnIndex("ImageNum")));
        model.setLastBmpLength(cur.getInt(cur.getColumnIndex("LastBmpLength")));
        model.setLoopFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("LoopFlag"))));
        // InEffectsValue and OutEffectsValue use getInt while the index and speed fields beside
        // them use parseByte, so each column's reader must keep matching its model type.
        model.setInEffectsIndex(Byte.parseByte(cur.getString(cur.getColumnIndex("InEffectsIndex"))));
        model.setInEffectsMcuIndex(Byte.parseByte(cur.getString(cur.getColumnIndex("InEffectsMcuIndex"))));
        model.setInEffectsValue(cur.getInt(cur.getColumnIndex("InEffectsValue")));
        model.setInSpeedValue(Byte.parseByte(cur.getString(cur.getColumnIndex("InSpeedValue"))));
        model.setOutFlag(BoolParser.parse(cur.getString(cur.getColumnIndex("OutFlag"))));
        model.setOutEffectsIndex(Byte.parseByte(cur.getString(cur.getColumnIndex("OutEffectsIndex"))));
        model.setOutEffectsValue(cur.getInt(cur.getColumnIndex("OutEffectsValue")));
        model.setOutSpeedValue(Byte.parseByte(cur.getString(cur.getColumnIndex("OutSpeedValue"))));
        // ModifyDate and CreateDate are read here but not put by fillValues; update sets
        // ModifyDate itself, and CreateDate is only present if the base class or the table
        // supplies it.
        model.setModifyDate(cur.getString(cur.getColumnIndex("ModifyDate")));
        model.setCreateDate(cur.getString(cur.getColumnIndex("CreateDate")));
        // Called last so the base class can read the fields it handles from the same cursor row
        // after the weather-specific ones are set.
        super.readEmptyFields(cur, model);
    }

    /**
     * Builds a fresh ContentValues and inserts one row; SQLiteDatabase.insert returns the new row
     * ID, or -1 if the insert fails, for example on a constraint violation, instead of throwing.
     */
    public long insert(WeatherModel model) {
        ContentValues values = new ContentValues();
        fillValues(values, model);
        return db.insert("Weather", null, values);
    }

    /**
     * Deletes every row matching all four IDs and returns how many were removed, 0 when none
     * match. String.valueOf turns a null ID into the text "null", so the query still runs and
     * matches only a row whose key is literally that text.
     */
    public long delete(WeatherModel model) {
        return db.delete("Weather", "DisplayID=?"
                + " and ProgramID=?"
                + " and PartitionID=?"
                + " and ObjectID=?",
                new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                        String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())});
    }

    /**
     * Looks up the weather row for the object identified by fkObjectModel and returns a new
     * WeatherModel, or null when the database handle is null, the query yields no cursor or no row
     * matches.
     */
    public WeatherModel find(FkObjectModel fkObjectModel) {
        // The only null check on db in this class, so a lookup on a missing database degrades to
        // "not found" instead of throwing.
        if(db == null){
            return null;
        }
        // Unlike delete and update, the IDs are bound directly without String.valueOf, and
        // Android's bind step rejects a null bind argument with an IllegalArgumentException, so
        // all four IDs must be set.
        Cursor cur = db.rawQuery("select * from Weather where DisplayID=? and ProgramID=? and PartitionID=?"
                + " and ObjectID=?", new String[]{fkObjectModel.getDisplayID(), fkObjectModel.getProgramID(), fkObjectModel.getPartitionID(), fkObjectModel.getObjectID()});
        if (cur == null) {
            return null;
        }
        WeatherModel model = null;
        // Only the first matching row is used; if the four IDs ever match more than one row, the
        // rest are ignored.
        if (cur.moveToFirst()) {
            model = new WeatherModel();
            readModel(cur, model);
            // Runs after readModel so values taken from fkObjectModel overwrite any same-named
            // fields that were just read from the row.
            copyObjectFields(model, fkObjectModel);
            // The cursor is closed on both branches before returning; an exception thrown inside
            // readModel, such as a failed parseByte, skips this close.
            cur.close();
        } else {
            cur.close();
        }
        return model;
    }

    /**
     * Rewrites the row matching the model's four IDs with every column from fillValues plus a
     * fresh ModifyDate, and returns the number of rows changed. When no row matches it returns 0
     * and does not insert one, so callers must insert first.
     */
    public long update(WeatherModel model) {
        ContentValues values = new ContentValues();
        fillValues(values, model);
        // A new formatter per call, since SimpleDateFormat keeps internal state and is not meant
        // to be shared across threads; it gives a 24-hour local time with seconds, e.g. hours 14,
        // minutes 05 and seconds 09 appear as 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Put after fillValues so a ModifyDate written by the base class hook is replaced with the
        // current time on every update.
        values.put("ModifyDate", sdf.format(new Date()));
        return db.update("Weather", values, "DisplayID=?"
                + " and ProgramID=?"
                + " and PartitionID=?"
                + " and ObjectID=?",
                new String[]{String.valueOf(model.getDisplayID()), String.valueOf(model.getProgramID()),
                        String.valueOf(model.getPartitionID()), String.valueOf(model.getObjectID())});
    }
}
