/*
 * Holds the settings for a weather display element: the text values for each item, such as
 * address, weather, date, temperature, wind, air quality and advice lines, plus per-item
 * visibility flags, colours, font IDs, sizes and bold, italic and underline switches. The class
 * extends EffectModel and adds only fields with matching getters and setters, with no other logic.
 * Each setter stores its argument as given, with no range, null or format check, so a value read
 * back is exactly the one last set or the field default. The items keep separate style groups, so
 * changing one item's font or colour leaves every other item unchanged.
 */
package com.fk189.fkplayer.model;

/**
 * @ClassName: WeatherModel
 * @Description: 天气插件
 */
public class WeatherModel extends EffectModel {
    /**
     * Display style selector. Like the other byte-typed style fields, it defaults to 1 and can
     * hold only -128 to 127, so a caller casting a larger int wraps it before storage.
     */
    private byte style = 1;
    /**
     * Picture style selector, also a byte defaulting to 1 and stored unchecked by setPictureStyle.
     */
    private byte pictureStyle = 1;
    /**
     * Being a byte, the day count wraps when cast from a larger int: setDays((byte) 200) stores
     * -56, and getDays returns -56.
     */
    private byte days = 1;                           //天气预报开启天数
    /**
     * Stored as a byte but exposed by getAlignStyle as an int, so the value widens with its sign
     * kept; a stored -1 reads back as -1, not 255.
     */
    private byte alignStyle = 1;
    /**
     * Integer spacing value defaulting to 0; setSpace accepts any int, including negatives.
     */
    private int space = 0;
    /**
     * Address and subAddress are independent strings; subAddress starts empty while address starts
     * non-empty, and both are read back unchanged.
     */
    private String address = "苏州";
    private String subAddress = "";
    /**
     * The text fields from here down to airQuality hold the item content as plain strings, each
     * with an initial value kept until its setter replaces it.
     */
    private String weather = "天气";
    /**
     * The date is a String, not a date type, so nothing here parses or checks its format; any
     * text, including null, is accepted and returned as is.
     */
    private String date = "2020/06/01";
    /**
     * Temperature is one free-text range that carries its own unit symbol; no numeric bounds are
     * kept separately.
     */
    private String temperature = "19℃ ~ 24℃";
    private String windDirection = "东南风 <2级";
    private String humidity = "87%";
    private String filling = "舒适";
    private String dressingAdvice = "穿舒适的衣服";
    private String ultravioletRays = "最弱";
    private String carWashingAdvice = "不宜";
    private String travelAdvice = "较不宜";
    private String exerciseAdvice = "较不宜";
    private String airQuality = "空气质量  57  良";

    /**
     * The initial value is six "name: value" pairs separated by semicolons; this class neither
     * splits nor checks that layout, so callers that parse it rely on the format of whatever was
     * last set.
     */
    private String airOther = "PM25: 41;PM10: 64;NO2: 46;SO2: 64;O3: 108;CO: 2.3";

    /**
     * Unlike the other byte settings, which start at 1, this type byte starts at 0.
     */
    private byte airOtherType = 0;

    /**
     * Start of the address style group. Each text item below has the same set: a visibility flag,
     * an RGB colour, a font ID, a font size and three style booleans, each with its own getter and
     * setter.
     */
    private boolean addressFlag = true;
    /**
     * The hex literal is an int, so it is sign-extended when widened to long: the low 32 bits read
     * 0xFFFF0000, the upper 32 bits are all ones, and the stored long equals -65536. The other RGB
     * fields start from the same literal and hold the same value.
     */
    private long addressRGB = 0xFFFF0000;
    /**
     * Every font ID field starts as the same string, but each is a separate field, so setting one
     * group's font ID does not change any other group.
     */
    private String addressFontID = "100001";
    /**
     * Address and temperature fonts start at size 24, while the other text groups start at 12.
     */
    private int addressFontSize = 24;
    private boolean addressFontBold = false;
    private boolean addressFontItalic = false;
    private boolean addressFontUnderline = false;

    /**
     * Style group for the weather text, laid out the same way as the address group.
     */
    private boolean weatherFlag = true;
    private long weatherRGB = 0xFFFF0000;
    private String weatherFontID = "100001";
    private int weatherFontSize = 12;
    private boolean weatherFontBold = false;
    private boolean weatherFontItalic = false;
    private boolean weatherFontUnderline = false;

    /**
     * The weather icon has only a visibility flag and an integer size, with no colour or font
     * fields of its own.
     */
    private boolean weatherIconFlag = true;
    private int weatherIconSize = 24;

    /**
     * The date group has one extra boolean, nongliFlag, which starts false and is set
     * independently of dateFlag.
     */
    private boolean dateFlag = true;
    private boolean nongliFlag = false;
    private long dateRGB = 0xFFFF0000;
    private String dateFontID = "100001";
    private int dateFontSize = 12;
    private boolean dateFontBold = false;
    private boolean dateFontItalic = false;
    private boolean dateFontUnderline = false;

    /**
     * Temperature style group, with the same seven settings as the address group.
     */
    private boolean temperatureFlag = true;
    private long temperatureRGB = 0xFFFF0000;
    private String temperatureFontID = "100001";
    private int temperatureFontSize = 24;
    private boolean temperatureFontBold = false;
    private boolean temperatureFontItalic = false;
    private boolean temperatureFontUnderline = false;

    /**
     * The wind direction flag and colour use lower-camel names, while its font fields below start
     * with a capital W.
     */
    private boolean windDirectionFlag = true;
    private long windDirectionRGB = 0xFFFF0000;
    /**
     * These capitalised font fields are reached through getWindDirectionFont... and
     * setWindDirectionFont... methods whose names use the usual casing.
     */
    private String WindDirectionFontID = "100001";
    private int WindDirectionFontSize = 12;
    private boolean WindDirectionFontBold = false;
    private boolean WindDirectionFontItalic = false;
    private boolean WindDirectionFontUnderline = false;

    /**
     * Air quality style group, with the same layout as the address group.
     */
    private boolean airQualityFlag = true;
    private long airQualityRGB = 0xFFFF0000;
    private String airQualityFontID = "100001";
    private int airQualityFontSize = 12;
    private boolean airQualityFontBold = false;
    private boolean airQualityFontItalic = false;
    private boolean airQualityFontUnderline = false;

    /**
     * One shared style of colour, font ID, size and bold, italic and underline serves all the
     * information items that follow. Each item has only its own visibility flag: humidity and
     * airOther start true, and filling, dressing, ultraviolet, car washing, travel and exercise
     * start false.
     */
    private boolean informationFlag = true;
    private boolean humidityFlag = true;
    private boolean fillingFlag = false;
    private boolean dressingAdviceFlag = false;
    private boolean ultravioletRaysFlag = false;
    private boolean carWashingAdviceFlag = false;
    private boolean travelAdviceFlag = false;
    private boolean exerciseAdviceFlag = false;
    private boolean airOtherFlag = true;
    private long informationRGB = 0xFFFF0000;
    private String informationFontID = "100001";
    private int informationFontSize = 12;
    private boolean informationFontBold = false;
    private boolean informationFontItalic = false;
    private boolean informationFontUnderline = false;

    /**
     * The line colour stands alone, with no flag or font settings attached; it starts from the
     * same sign-extended red literal as the text colours.
     */
    private long lineRGB = 0xFFFF0000;
    /**
     * An integer byte-length value starting at 0; this class only stores it and never updates it
     * itself.
     */
    private int lastBmpLength = 0;

    /**
     * Starts true; setLoopFlag is the only method here that changes it.
     */
    private boolean loopFlag = true;                          //天气天数轮播


    public String getAddress() {
        return address;
    }

    public boolean getAddressFlag() {
        return addressFlag;
    }

    public boolean getAddressFontBold() {
        return addressFontBold;
    }

    public String getAddressFontID() {
        return addressFontID;
    }

    public boolean getAddressFontItalic() {
        return addressFontItalic;
    }

    public int getAddressFontSize() {
        return addressFontSize;
    }

    public boolean getAddressFontUnderline() {
        return addressFontUnderline;
    }

    public long getAddressRGB() {
        return addressRGB;
    }

    public String getAirOther() {
        return airOther;
    }

    public boolean getAirOtherFlag() {
        return airOtherFlag;
    }

    public byte getAirOtherType() {
        return airOtherType;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public boolean getAirQualityFlag() {
        return airQualityFlag;
    }

    public boolean getAirQualityFontBold() {
        return airQualityFontBold;
    }

    public String getAirQualityFontID() {
        return airQualityFontID;
    }

    public boolean getAirQualityFontItalic() {
        return airQualityFontItalic;
    }

    public int getAirQualityFontSize() {
        return airQualityFontSize;
    }

    public boolean getAirQualityFontUnderline() {
        return airQualityFontUnderline;
    }

    public long getAirQualityRGB() {
        return airQualityRGB;
    }

    /**
     * Widens the stored byte to int on return; setAlignStyle still takes a byte, so a round trip
     * of (byte) 2 reads back as 2.
     */
    public int getAlignStyle() {
        return alignStyle;
    }

    public String getCarWashingAdvice() {
        return carWashingAdvice;
    }

    public boolean getCarWashingAdviceFlag() {
        return carWashingAdviceFlag;
    }

    public String getDate() {
        return date;
    }

    public boolean getDateFlag() {
        return dateFlag;
    }

    public boolean getDateFontBold() {
        return dateFontBold;
    }

    public String getDateFontID() {
        return dateFontID;
    }

    public boolean getDateFontItalic() {
        return dateFontItalic;
    }

    public int getDateFontSize() {
        return dateFontSize;
    }

    public boolean getDateFontUnderline() {
        return dateFontUnderline;
    }

    public long getDateRGB() {
        return dateRGB;
    }

    /**
     * Returns the raw byte, which may be negative if a value above 127 was cast in.
     */
    public byte getDays() {
        return days;
    }

    public String getDressingAdvice() {
        return dressingAdvice;
    }

    public boolean getDressingAdviceFlag() {
        return dressingAdviceFlag;
    }

    public String getExerciseAdvice() {
        return exerciseAdvice;
    }

    public boolean getExerciseAdviceFlag() {
        return exerciseAdviceFlag;
    }

    public String getFilling() {
        return filling;
    }

    public boolean getFillingFlag() {
        return fillingFlag;
    }

    public String getHumidity() {
        return humidity;
    }

    public boolean getHumidityFlag() {
        return humidityFlag;
    }

    public boolean getInformationFlag() {
        return informationFlag;
    }

    public boolean getInformationFontBold() {
        return informationFontBold;
    }

    public String getInformationFontID() {
        return informationFontID;
    }

    public boolean getInformationFontItalic() {
        return informationFontItalic;
    }

    public int getInformationFontSize() {
        return informationFontSize;
    }

    public boolean getInformationFontUnderline() {
        return informationFontUnderline;
    }

    public long getInformationRGB() {
        return informationRGB;
    }

    /**
     * Returns the stored length unchanged; it is 0 until setLastBmpLength is called.
     */
    public int getLastBmpLength() {
        return lastBmpLength;
    }

    public long getLineRGB() {
        return lineRGB;
    }

    /**
     * 获取天气天数轮播， 默认为 true
     */
    public boolean getLoopFlag()
    {
        return this.loopFlag;
    }

    public boolean getNongliFlag() {
        return nongliFlag;
    }

    public byte getPictureStyle() {
        return pictureStyle;
    }

    public int getSpace() {
        return space;
    }

    public byte getStyle() {
        return style;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public String getTemperature() {
        return temperature;
    }

    public boolean getTemperatureFlag() {
        return temperatureFlag;
    }

    public boolean getTemperatureFontBold() {
        return temperatureFontBold;
    }

    public String getTemperatureFontID() {
        return temperatureFontID;
    }

    public boolean getTemperatureFontItalic() {
        return temperatureFontItalic;
    }

    public int getTemperatureFontSize() {
        return temperatureFontSize;
    }

    public boolean getTemperatureFontUnderline() {
        return temperatureFontUnderline;
    }

    public long getTemperatureRGB() {
        return temperatureRGB;
    }

    public String getTravelAdvice() {
        return travelAdvice;
    }

    public boolean getTravelAdviceFlag() {
        return travelAdviceFlag;
    }

    public String getUltravioletRays() {
        return ultravioletRays;
    }

    public boolean getUltravioletRaysFlag() {
        return ultravioletRaysFlag;
    }

    public String getWeather() {
        return weather;
    }

    public boolean getWeatherFlag() {
        return weatherFlag;
    }

    public boolean getWeatherFontBold() {
        return weatherFontBold;
    }

    public String getWeatherFontID() {
        return weatherFontID;
    }

    public boolean getWeatherFontItalic() {
        return weatherFontItalic;
    }

    public int getWeatherFontSize() {
        return weatherFontSize;
    }

    public boolean getWeatherFontUnderline() {
        return weatherFontUnderline;
    }

    public boolean getWeatherIconFlag() {
        return weatherIconFlag;
    }

    public int getWeatherIconSize() {
        return weatherIconSize;
    }

    public long getWeatherRGB() {
        return weatherRGB;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public boolean getWindDirectionFlag() {
        return windDirectionFlag;
    }

    /**
     * Reads the capital-W field, which is the only storage for wind direction bold.
     */
    public boolean getWindDirectionFontBold() {
        return WindDirectionFontBold;
    }

    public String getWindDirectionFontID() {
        return WindDirectionFontID;
    }

    public boolean getWindDirectionFontItalic() {
        return WindDirectionFontItalic;
    }

    public int getWindDirectionFontSize() {
        return WindDirectionFontSize;
    }

    public boolean getWindDirectionFontUnderline() {
        return WindDirectionFontUnderline;
    }

    public long getWindDirectionRGB() {
        return windDirectionRGB;
    }

    /**
     * Stores the reference with no null or empty check; getAddress then returns exactly that
     * value.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressFlag(boolean addressFlag) {
        this.addressFlag = addressFlag;
    }

    public void setAddressFontBold(boolean addressFontBold) {
        this.addressFontBold = addressFontBold;
    }

    public void setAddressFontID(String addressFontID) {
        this.addressFontID = addressFontID;
    }

    public void setAddressFontItalic(boolean addressFontItalic) {
        this.addressFontItalic = addressFontItalic;
    }

    public void setAddressFontSize(int addressFontSize) {
        this.addressFontSize = addressFontSize;
    }

    public void setAddressFontUnderline(boolean addressFontUnderline) {
        this.addressFontUnderline = addressFontUnderline;
    }

    public void setAddressRGB(long addressRGB) {
        this.addressRGB = addressRGB;
    }

    public void setAirOther(String airOther) {
        this.airOther = airOther;
    }

    public void setAirOtherFlag(boolean airOtherFlag) {
        this.airOtherFlag = airOtherFlag;
    }

    /**
     * Accepts any byte, so values outside the type codes the rest of the program expects are
     * stored without complaint.
     */
    public void setAirOtherType(byte airOtherType) {
        this.airOtherType = airOtherType;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public void setAirQualityFlag(boolean airQualityFlag) {
        this.airQualityFlag = airQualityFlag;
    }

    public void setAirQualityFontBold(boolean airQualityFontBold) {
        this.airQualityFontBold = airQualityFontBold;
    }

    public void setAirQualityFontID(String airQualityFontID) {
        this.airQualityFontID = airQualityFontID;
    }

    public void setAirQualityFontItalic(boolean airQualityFontItalic) {
        this.airQualityFontItalic = airQualityFontItalic;
    }

    public void setAirQualityFontSize(int airQualityFontSize) {
        this.airQualityFontSize = airQualityFontSize;
    }

    public void setAirQualityFontUnderline(boolean airQualityFontUnderline) {
        this.airQualityFontUnderline = airQualityFontUnderline;
    }

    public void setAirQualityRGB(long airQualityRGB) {
        this.airQualityRGB = airQualityRGB;
    }

    /**
     * Takes a byte even though the getter returns int, so callers holding an int must cast, and
     * values above 127 wrap.
     */
    public void setAlignStyle(byte alignStyle) {
        this.alignStyle = alignStyle;
    }

    public void setCarWashingAdvice(String carWashingAdvice) {
        this.carWashingAdvice = carWashingAdvice;
    }

    public void setCarWashingAdviceFlag(boolean carWashingAdviceFlag) {
        this.carWashingAdviceFlag = carWashingAdviceFlag;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateFlag(boolean dateFlag) {
        this.dateFlag = dateFlag;
    }

    public void setDateFontBold(boolean dateFontBold) {
        this.dateFontBold = dateFontBold;
    }

    public void setDateFontID(String dateFontID) {
        this.dateFontID = dateFontID;
    }

    public void setDateFontItalic(boolean dateFontItalic) {
        this.dateFontItalic = dateFontItalic;
    }

    public void setDateFontSize(int dateFontSize) {
        this.dateFontSize = dateFontSize;
    }

    public void setDateFontUnderline(boolean dateFontUnderline) {
        this.dateFontUnderline = dateFontUnderline;
    }

    public void setDateRGB(long dateRGB) {
        this.dateRGB = dateRGB;
    }

    /**
     * Stores the day count unchecked, so zero or negative values are kept as given.
     */
    public void setDays(byte days) {
        this.days = days;
    }

    public void setDressingAdvice(String dressingAdvice) {
        this.dressingAdvice = dressingAdvice;
    }

    public void setDressingAdviceFlag(boolean dressingAdviceFlag) {
        this.dressingAdviceFlag = dressingAdviceFlag;
    }

    public void setExerciseAdvice(String exerciseAdvice) {
        this.exerciseAdvice = exerciseAdvice;
    }

    public void setExerciseAdviceFlag(boolean exerciseAdviceFlag) {
        this.exerciseAdviceFlag = exerciseAdviceFlag;
    }

    public void setFilling(String filling) {
        this.filling = filling;
    }

    public void setFillingFlag(boolean fillingFlag) {
        this.fillingFlag = fillingFlag;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    /**
     * Changes only whether humidity is enabled; its colour and font come from the shared
     * information style.
     */
    public void setHumidityFlag(boolean humidityFlag) {
        this.humidityFlag = humidityFlag;
    }

    /**
     * This flag and the per-item flags are separate fields, so clearing it leaves each item flag
     * at its last value.
     */
    public void setInformationFlag(boolean informationFlag) {
        this.informationFlag = informationFlag;
    }

    public void setInformationFontBold(boolean informationFontBold) {
        this.informationFontBold = informationFontBold;
    }

    public void setInformationFontID(String informationFontID) {
        this.informationFontID = informationFontID;
    }

    public void setInformationFontItalic(boolean informationFontItalic) {
        this.informationFontItalic = informationFontItalic;
    }

    public void setInformationFontSize(int informationFontSize) {
        this.informationFontSize = informationFontSize;
    }

    public void setInformationFontUnderline(boolean informationFontUnderline) {
        this.informationFontUnderline = informationFontUnderline;
    }

    public void setInformationRGB(long informationRGB) {
        this.informationRGB = informationRGB;
    }

    /**
     * Plain store with no bounds check; a negative length is kept as given.
     */
    public void setLastBmpLength(int lastBmpLength) {
        this.lastBmpLength = lastBmpLength;
    }

    public void setLineRGB(long lineRGB) {
        this.lineRGB = lineRGB;
    }

    /**
     * Plain store of the loop switch; there is no other side effect.
     */
    public void setLoopFlag(boolean loopFlag)
    {
        this.loopFlag = loopFlag;
    }

    public void setNongliFlag(boolean nongliFlag) {
        this.nongliFlag = nongliFlag;
    }

    public void setPictureStyle(byte pictureStyle) {
        this.pictureStyle = pictureStyle;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setStyle(byte style) {
        this.style = style;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureFlag(boolean temperatureFlag) {
        this.temperatureFlag = temperatureFlag;
    }

    public void setTemperatureFontBold(boolean temperatureFontBold) {
        this.temperatureFontBold = temperatureFontBold;
    }

    public void setTemperatureFontID(String temperatureFontID) {
        this.temperatureFontID = temperatureFontID;
    }

    public void setTemperatureFontItalic(boolean temperatureFontItalic) {
        this.temperatureFontItalic = temperatureFontItalic;
    }

    public void setTemperatureFontSize(int temperatureFontSize) {
        this.temperatureFontSize = temperatureFontSize;
    }

    public void setTemperatureFontUnderline(boolean temperatureFontUnderline) {
        this.temperatureFontUnderline = temperatureFontUnderline;
    }

    public void setTemperatureRGB(long temperatureRGB) {
        this.temperatureRGB = temperatureRGB;
    }

    public void setTravelAdvice(String travelAdvice) {
        this.travelAdvice = travelAdvice;
    }

    public void setTravelAdviceFlag(boolean travelAdviceFlag) {
        this.travelAdviceFlag = travelAdviceFlag;
    }

    public void setUltravioletRays(String ultravioletRays) {
        this.ultravioletRays = ultravioletRays;
    }

    public void setUltravioletRaysFlag(boolean ultravioletRaysFlag) {
        this.ultravioletRaysFlag = ultravioletRaysFlag;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeatherFlag(boolean weatherFlag) {
        this.weatherFlag = weatherFlag;
    }

    public void setWeatherFontBold(boolean weatherFontBold) {
        this.weatherFontBold = weatherFontBold;
    }

    public void setWeatherFontID(String weatherFontID) {
        this.weatherFontID = weatherFontID;
    }

    public void setWeatherFontItalic(boolean weatherFontItalic) {
        this.weatherFontItalic = weatherFontItalic;
    }

    public void setWeatherFontSize(int weatherFontSize) {
        this.weatherFontSize = weatherFontSize;
    }

    public void setWeatherFontUnderline(boolean weatherFontUnderline) {
        this.weatherFontUnderline = weatherFontUnderline;
    }

    public void setWeatherIconFlag(boolean weatherIconFlag) {
        this.weatherIconFlag = weatherIconFlag;
    }

    public void setWeatherIconSize(int weatherIconSize) {
        this.weatherIconSize = weatherIconSize;
    }

    public void setWeatherRGB(long weatherRGB) {
        this.weatherRGB = weatherRGB;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindDirectionFlag(boolean windDirectionFlag) {
        this.windDirectionFlag = windDirectionFlag;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare
     * assignment targets the capital-W field without needing this.
     */
    public void setWindDirectionFontBold(boolean windDirectionFontBold) {
        WindDirectionFontBold = windDirectionFontBold;
    }

    /**
     * Same case-only difference as the other wind direction font setters; the capital-W field
     * receives the value.
     */
    public void setWindDirectionFontID(String windDirectionFontID) {
        WindDirectionFontID = windDirectionFontID;
    }

    public void setWindDirectionFontItalic(boolean windDirectionFontItalic) {
        WindDirectionFontItalic = windDirectionFontItalic;
    }

    public void setWindDirectionFontSize(int windDirectionFontSize) {
        WindDirectionFontSize = windDirectionFontSize;
    }

    public void setWindDirectionFontUnderline(boolean windDirectionFontUnderline) {
        WindDirectionFontUnderline = windDirectionFontUnderline;
    }

    /**
     * Here the parameter name matches the field exactly, so this. is needed to assign the field
     * rather than the parameter.
     */
    public void setWindDirectionRGB(long windDirectionRGB) {
        this.windDirectionRGB = windDirectionRGB;
    }
}
