/*
 * Holds the drawing settings for a clock: its type, colours for the background, centre, fine and
 * bold scale marks and digits, and a size, style and colour for the whole-hour marks, the 3/6/9
 * marks and the hour and minute hands. It also holds the second-hand colour, font id and flags,
 * and names for the dial and hand images. Each private field has a plain getter and setter that
 * store or return the value with no checks, so range and null rules are left to the callers. The
 * constructor gives every field a default, so a fresh instance holds no null strings.
 */
package com.fk189.fkplayer.model;

/**
 * Extends DateModel, whose state is inherited as is; the members below add only the clock
 * settings.
 */
public class ClockModel extends DateModel {

    /**
     * Returns the colour as stored; with the constructor default this is the long -16777216, not
     * 4278190080, because 0xFF000000 is an int literal that is sign-extended when widened.
     */
    public long getBackgroundRGB() {
        return backgroundRGB;
    }

    public long getBoldScaleRGB() {
        return boldScaleRGB;
    }

    public long getCenterRGB() {
        return centerRGB;
    }

    public boolean getClockFontBold() {
        return clockFontBold;
    }

    public String getClockFontID() {
        return clockFontID;
    }

    public boolean getClockFontItalic() {
        return clockFontItalic;
    }

    public boolean getClockFontUnderline() {
        return clockFontUnderline;
    }

    /**
     * Returns the raw byte selector set by setClockType, 0 by default; no set of allowed values is
     * enforced here.
     */
    public byte getClockType() {
        return clockType;
    }

    /**
     * Returns the dial image count, 0 by default, which matches the empty default dialName.
     */
    public int getDialImgNum() {
        return dialImgNum;
    }

    public String getDialName() {
        return dialName;
    }

    public long getDigitalRGB() {
        return digitalRGB;
    }

    public long getHourPointRGB() {
        return hourPointRGB;
    }

    /**
     * Sizes are bytes, so they are limited to -128..127.
     */
    public byte getHourPointSize() {
        return hourPointSize;
    }

    public boolean getHourPointStyle() {
        return hourPointStyle;
    }

    public String getHourPointerName() {
        return hourPointerName;
    }

    public long getIntegralPointRGB() {
        return integralPointRGB;
    }

    public byte getIntegralPointSize() {
        return integralPointSize;
    }

    public boolean getIntegralPointStyle() {
        return integralPointStyle;
    }

    public long getMinutePointRGB() {
        return minutePointRGB;
    }

    public byte getMinutePointSize() {
        return minutePointSize;
    }

    public boolean getMinutePointStyle() {
        return minutePointStyle;
    }

    public String getMinutePointerName() {
        return minutePointerName;
    }

    public long getPoint369RGB() {
        return point369RGB;
    }

    public byte getPoint369Size() {
        return point369Size;
    }

    public boolean getPoint369Style() {
        return point369Style;
    }

    public long getScaleRGB() {
        return scaleRGB;
    }

    public long getSecondPointRGB() {
        return secondPointRGB;
    }

    public String getSecondPointerName() {
        return secondPointerName;
    }

    /**
     * False by default, even though the minute-mark size, style and colour all get non-zero or
     * true defaults.
     */
    public boolean getShowMinutePoint() {
        return showMinutePoint;
    }

    /**
     * Accepts any long; a value written as 0xFF000000L differs from the sign-extended default, so
     * equality checks between the two forms fail.
     */
    public void setBackgroundRGB(long backgroundRGB) {
        this.backgroundRGB = backgroundRGB;
    }

    public void setBoldScaleRGB(long boldScaleRGB) {
        this.boldScaleRGB = boldScaleRGB;
    }

    public void setCenterRGB(long centerRGB) {
        this.centerRGB = centerRGB;
    }

    public void setClockFontBold(boolean clockFontBold) {
        this.clockFontBold = clockFontBold;
    }

    /**
     * Stores the id unchanged; passing null replaces the non-null default, and later getters then
     * return null.
     */
    public void setClockFontID(String clockFontID) {
        this.clockFontID = clockFontID;
    }

    public void setClockFontItalic(boolean clockFontItalic) {
        this.clockFontItalic = clockFontItalic;
    }

    public void setClockFontUnderline(boolean clockFontUnderline) {
        this.clockFontUnderline = clockFontUnderline;
    }

    /**
     * Stores any byte with no range check.
     */
    public void setClockType(byte clockType) {
        this.clockType = clockType;
    }

    public void setDialImgNum(int dialImgNum) {
        this.dialImgNum = dialImgNum;
    }

    public void setDialName(String dialName) {
        this.dialName = dialName;
    }

    public void setDigitalRGB(long digitalRGB) {
        this.digitalRGB = digitalRGB;
    }

    public void setHourPointRGB(long hourPointRGB) {
        this.hourPointRGB = hourPointRGB;
    }

    /**
     * Takes a byte, so an int size needs a cast that wraps above 127, e.g. (byte) 200 stores -56.
     */
    public void setHourPointSize(byte hourPointSize) {
        this.hourPointSize = hourPointSize;
    }

    public void setHourPointStyle(boolean hourPointStyle) {
        this.hourPointStyle = hourPointStyle;
    }

    public void setHourPointerName(String hourPointerName) {
        this.hourPointerName = hourPointerName;
    }

    public void setIntegralPointRGB(long integralPointRGB) {
        this.integralPointRGB = integralPointRGB;
    }

    public void setIntegralPointSize(byte integralPointSize) {
        this.integralPointSize = integralPointSize;
    }

    public void setIntegralPointStyle(boolean integralPointStyle) {
        this.integralPointStyle = integralPointStyle;
    }

    public void setMinutePointRGB(long minutePointRGB) {
        this.minutePointRGB = minutePointRGB;
    }

    public void setMinutePointSize(byte minutePointSize) {
        this.minutePointSize = minutePointSize;
    }

    public void setMinutePointStyle(boolean minutePointStyle) {
        this.minutePointStyle = minutePointStyle;
    }

    public void setMinutePointerName(String minutePointerName) {
        this.minutePointerName = minutePointerName;
    }

    public void setPoint369RGB(long point369RGB) {
        this.point369RGB = point369RGB;
    }

    public void setPoint369Size(byte point369Size) {
        this.point369Size = point369Size;
    }

    public void setPoint369Style(boolean point369Style) {
        this.point369Style = point369Style;
    }

    public void setScaleRGB(long scaleRGB) {
        this.scaleRGB = scaleRGB;
    }

    public void setSecondPointRGB(long secondPointRGB) {
        this.secondPointRGB = secondPointRGB;
    }

    public void setSecondPointerName(String secondPointerName) {
        this.secondPointerName = secondPointerName;
    }

    public void setShowMinutePoint(boolean showMinutePoint) {
        this.showMinutePoint = showMinutePoint;
    }

    /**
     * Byte selector for the clock type; 0 after construction.
     */
    private byte clockType;
    /**
     * Colour fields are long, but the defaults are int literals, so any default with the top bit
     * set is stored as a negative sign-extended long.
     */
    private long backgroundRGB;	// 背景色rgb
    private long centerRGB;	// 中心点颜色
    private long scaleRGB;	// 细刻度颜色
    private long boldScaleRGB; // 粗刻度颜色
    private long digitalRGB;	// 数字颜色
    /**
     * The size fields are bytes (-128..127) and are never range-checked in this class.
     */
    private byte integralPointSize;	// 整点刻度大小
    /**
     * The style fields are plain booleans; all three start true.
     */
    private boolean integralPointStyle;// 整点刻度样式
    private long integralPointRGB;	// 整点刻度颜色
    private byte point369Size;	// 369刻度大小
    private boolean point369Style;//369刻度样式
    private long point369RGB;	// 369刻度颜色
    private byte hourPointSize;	// 时针大小
    private boolean hourPointStyle;	//时针样式
    private long hourPointRGB;// 时针颜色
    private byte minutePointSize;	//分针大小
    private boolean minutePointStyle;	//分针样式
    private long minutePointRGB;// 分针颜色
    private long secondPointRGB;	// 秒针颜色
    /**
     * Starts false; only the setter changes it.
     */
    private boolean showMinutePoint; // 显示分针
    /**
     * Font id is held as text and stored with no parsing or check.
     */
    private String clockFontID;// 时钟字体ID
    private boolean clockFontBold;// 时钟字体加粗
    private boolean clockFontItalic;// 时钟字体倾斜
    private boolean clockFontUnderline;// 时钟字体下划线
    /**
     * Dial and hand image names start as empty strings, and the dial image count starts at 0.
     */
    private String dialName;// 刻度盘名
    private int dialImgNum;// 刻度盘图片数量
    private String hourPointerName;// 时针名
    private String minutePointerName;// 分针名
    private String secondPointerName;// 秒针名

    /**
     * Sets every field, so no getter returns null or an unset value on a new instance; the colour
     * defaults widen from int, e.g. 0xFFFF0000 becomes -65536 and 0xFFFFFFFF becomes -1.
     */
    public ClockModel() {
        this.clockType = 0;
        // Stored as -16777216 after sign extension.
        this.backgroundRGB = 0xFF000000;
        this.centerRGB = 0xFFFF0000;
        // 0xFFFFFFFF widens to -1L, the same value used for every white-looking default below.
        this.scaleRGB = 0xFFFFFFFF;
        this.boldScaleRGB = 0xFFFF0000;
        this.digitalRGB = 0xFFFF0000;
        this.integralPointSize = 3;
        this.integralPointStyle = true;
        this.integralPointRGB = 0xFFFFFFFF;
        this.point369Size = 5;
        this.point369Style = true;
        this.point369RGB = 0xFFFFFFFF;
        this.hourPointSize = 3;
        this.hourPointStyle = true;
        this.hourPointRGB = 0xFFFFFFFF;
        this.minutePointSize = 2;
        this.minutePointStyle = true;
        this.minutePointRGB = 0xFFFFFFFF;
        this.secondPointRGB = 0xFFFFFFFF;
        // Minute marks start hidden even though their size, style and colour are set just above.
        this.showMinutePoint = false;
        this.clockFontID = "100001";
        this.clockFontBold = false;
        this.clockFontItalic = false;
        this.clockFontUnderline = false;
        // Empty strings rather than null, so callers can call string methods on a new instance
        // without a null check.
        this.dialName = "";
        this.dialImgNum = 0;
        this.hourPointerName = "";
        this.minutePointerName = "";
        this.secondPointerName = "";
    }
}
