/*
 * Holds the settings for a display made of several parts: a date group with date, time and week
 * entries, a nongli group with year, date, JieQi and holiday entries, an equation group holding an
 * hour and a minute, and a free text entry. Each entry keeps its own on/off flag, position, colour
 * and font fields, and each group also has a top-level select flag. Every accessor reads or writes
 * one field with no checks, so the defaults given at declaration are what a new instance reports.
 */
package com.fk189.fkplayer.model;

import com.fk189.fkplayer.constant.AppConst;

public class DateModel extends FkObjectModel {
    /**
     * Top-level switches for the three groups; all start true, so a new instance has date, nongli
     * and equation content switched on, while the text entry below starts off.
     */
    private boolean dateSelect = true;
    private boolean nongliSelect = true;
    private boolean equationSelect = true;

    /**
     * Format indexes start at 0 and are stored as bytes; no setter checks them against any range.
     */
    private byte dateDateFormatIndex = 0;
    private boolean dateDateSelect = true;
    /**
     * Colours are held as long values; every RGB field in this class, including the text colour,
     * starts from the same value -65536L, so changing the default means changing each field
     * separately.
     */
    private long dateDateRGB = -65536L;
    private byte dateTimeFormatIndex = 0;
    private boolean dateTimeSelect = true;
    private long dateTimeRGB = -65536L;
    private byte dateWeekFormatIndex = 0;
    private boolean dateWeekSelect = true;
    private long dateWeekRGB = -65536L;
    /**
     * These flags switch individual date and time components on or off; all start true, and
     * nothing here requires at least one of them to stay set.
     */
    private boolean dateYearFlag = true;
    private boolean dateMonthFlag = true;
    private boolean dateDayFlag = true;
    private boolean dateHourFlag = true;
    private boolean dateMinuteFlag = true;
    private boolean dateSecondFlag = true;
    /**
     * dateDoubleFlickerFlag starts true and is stored independently of dateSecondFlag; no accessor
     * links the two.
     */
    private boolean dateDoubleFlickerFlag = true;

    /**
     * dateSingleSelect starts false, matching nongliSingleSelect below; the X and Y pairs that
     * follow are per-entry positions that start at 0 and accept negative values, since no setter
     * checks them.
     */
    private boolean dateSingleSelect = false;
    private int dateDateX = 0;
    private int dateDateY = 0;
    private int dateWeekX = 0;
    private int dateWeekY = 0;
    private int dateTimeX = 0;
    private int dateTimeY = 0;
    /**
     * The font ID is a string, and the same string default is used by the nongli and text fonts,
     * so all three groups start on one font at size 12 with no bold, italic or underline.
     */
    private String dateFontID = "100001";
    private int dateFontSize = 12;
    private boolean dateFontBold = false;
    private boolean dateFontItalic = false;
    private boolean dateFontUnderline = false;
    /**
     * dateSpaceWidth starts at 0 and, like nongliSpaceWidth, is an int with no lower bound
     * enforced here.
     */
    private int dateSpaceWidth = 0;

    /**
     * Per-entry switches for the nongli group; the four entry flags start true and
     * nongliSingleSelect starts false, mirroring the date group's defaults.
     */
    private boolean nongliYearSelect = true;
    private boolean nongliDateSelect = true;
    private boolean nongliJieQiSelect = true;
    private boolean nongliHolidaySelect = true;
    private boolean nongliSingleSelect = false;
    /**
     * The holiday content starts from AppConst.DEFAULT_HOLIDAY_CONTENT rather than an empty
     * string, so a new instance carries that text until setNongliHolidaysContent replaces it.
     */
    private String nongliHolidaysContent = AppConst.DEFAULT_HOLIDAY_CONTENT;
    private long nongliYearRGB = -65536L;
    private long nongliDateRGB = -65536L;
    private long nongliJieQiRGB = -65536L;
    private long nongliHolidayRGB = -65536L;
    /**
     * Positions for the nongli entries start at 0; they are declared Y before X here, but the
     * accessors pair them by name, so the order has no effect on reading or writing them.
     */
    private int nongliYearY = 0;
    private int nongliYearX = 0;
    private int nongliDateY = 0;
    private int nongliDateX = 0;
    private int nongliJieQiY = 0;
    /**
     * nongliJieQiX has no initializer but still starts at the int default 0, the same as its
     * neighbours.
     */
    private int nongliJieQiX;
    private int nongliHolidayY = 0;
    private int nongliHolidayX = 0;
    /**
     * nongliIsSimpleChinese starts true; being a single boolean, it can store only two choices.
     */
    private boolean nongliIsSimpleChinese = true;
    private String nongliFontID = "100001";
    private int nongliFontSize = 12;
    private boolean nongliFontBold = false;
    private boolean nongliFontItalic = false;
    private boolean nongliFontUnderline = false;
    private int nongliSpaceWidth = 0;

    /**
     * The equation group holds one hour and one minute value as bytes, both starting at 0; the
     * setters take bytes, so callers must cast, and no check keeps the values within clock ranges.
     */
    private byte equationHour = 0;
    private byte equationMinute = 0;

    /**
     * The free text entry has its own position, font and colour fields; textSelect starts false
     * and textValue starts empty, so a new instance has the text entry off with no content.
     */
    private int textX = 0;
    private int textY = 0;
    private String textFontID = "100001";
    private int textFontSize = 12;
    private boolean textFontBold = false;
    private boolean textFontItalic = false;
    private boolean textFontUnderline = false;
    private long textFontColorRGB = -65536L;
    private boolean textSelect = false;
    private String textValue = "";
    /**
     * lineSpace starts at 0 and is one value for the whole model rather than one per group.
     */
    private int lineSpace = 0;

    /**
     * Getters follow alphabetical order of the property name rather than field order, and each
     * returns its field as stored.
     */
    public byte getDateDateFormatIndex() {
        return dateDateFormatIndex;
    }

    public long getDateDateRGB() {
        return dateDateRGB;
    }

    public boolean getDateDateSelect() {
        return dateDateSelect;
    }

    public int getDateDateX() {
        return dateDateX;
    }

    public int getDateDateY() {
        return dateDateY;
    }

    public boolean getDateDayFlag() {
        return dateDayFlag;
    }

    public boolean getDateDoubleFlickerFlag() {
        return dateDoubleFlickerFlag;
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

    public boolean getDateHourFlag() {
        return dateHourFlag;
    }

    public boolean getDateMinuteFlag() {
        return dateMinuteFlag;
    }

    public boolean getDateMonthFlag() {
        return dateMonthFlag;
    }

    public boolean getDateSecondFlag() {
        return dateSecondFlag;
    }

    /**
     * getDateSelect returns only the group switch; it does not combine it with per-entry flags
     * such as getDateDateSelect.
     */
    public boolean getDateSelect() {
        return dateSelect;
    }

    public boolean getDateSingleSelect() {
        return dateSingleSelect;
    }

    public int getDateSpaceWidth() {
        return dateSpaceWidth;
    }

    public byte getDateTimeFormatIndex() {
        return dateTimeFormatIndex;
    }

    public long getDateTimeRGB() {
        return dateTimeRGB;
    }

    public boolean getDateTimeSelect() {
        return dateTimeSelect;
    }

    public int getDateTimeX() {
        return dateTimeX;
    }

    public int getDateTimeY() {
        return dateTimeY;
    }

    public byte getDateWeekFormatIndex() {
        return dateWeekFormatIndex;
    }

    public long getDateWeekRGB() {
        return dateWeekRGB;
    }

    public boolean getDateWeekSelect() {
        return dateWeekSelect;
    }

    public int getDateWeekX() {
        return dateWeekX;
    }

    public int getDateWeekY() {
        return dateWeekY;
    }

    public boolean getDateYearFlag() {
        return dateYearFlag;
    }

    /**
     * getEquationHour and getEquationMinute return bytes; widening them to int keeps the sign, so
     * a value stored as a negative byte reads back negative.
     */
    public byte getEquationHour() {
        return equationHour;
    }

    public byte getEquationMinute() {
        return equationMinute;
    }

    public boolean getEquationSelect() {
        return equationSelect;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public long getNongliDateRGB() {
        return nongliDateRGB;
    }

    public boolean getNongliDateSelect() {
        return nongliDateSelect;
    }

    public int getNongliDateX() {
        return nongliDateX;
    }

    public int getNongliDateY() {
        return nongliDateY;
    }

    public boolean getNongliFontBold() {
        return nongliFontBold;
    }

    public String getNongliFontID() {
        return nongliFontID;
    }

    public boolean getNongliFontItalic() {
        return nongliFontItalic;
    }

    public int getNongliFontSize() {
        return nongliFontSize;
    }

    public boolean getNongliFontUnderline() {
        return nongliFontUnderline;
    }

    public long getNongliHolidayRGB() {
        return nongliHolidayRGB;
    }

    public boolean getNongliHolidaySelect() {
        return nongliHolidaySelect;
    }

    public int getNongliHolidayX() {
        return nongliHolidayX;
    }

    public int getNongliHolidayY() {
        return nongliHolidayY;
    }

    public String getNongliHolidaysContent() {
        return nongliHolidaysContent;
    }

    public boolean getNongliIsSimpleChinese() {
        return nongliIsSimpleChinese;
    }

    public long getNongliJieQiRGB() {
        return nongliJieQiRGB;
    }

    public boolean getNongliJieQiSelect() {
        return nongliJieQiSelect;
    }

    public int getNongliJieQiX() {
        return nongliJieQiX;
    }

    public int getNongliJieQiY() {
        return nongliJieQiY;
    }

    /**
     * getNongliSelect likewise reports only the group switch, independent of the year, date, JieQi
     * and holiday flags.
     */
    public boolean getNongliSelect() {
        return nongliSelect;
    }

    public boolean getNongliSingleSelect() {
        return nongliSingleSelect;
    }

    public int getNongliSpaceWidth() {
        return nongliSpaceWidth;
    }

    public long getNongliYearRGB() {
        return nongliYearRGB;
    }

    public boolean getNongliYearSelect() {
        return nongliYearSelect;
    }

    public int getNongliYearX() {
        return nongliYearX;
    }

    public int getNongliYearY() {
        return nongliYearY;
    }

    public boolean getTextFontBold() {
        return textFontBold;
    }

    public long getTextFontColorRGB() {
        return textFontColorRGB;
    }

    public String getTextFontID() {
        return textFontID;
    }

    public boolean getTextFontItalic() {
        return textFontItalic;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public boolean getTextFontUnderline() {
        return textFontUnderline;
    }

    public boolean getTextSelect() {
        return textSelect;
    }

    public String getTextValue() {
        return textValue;
    }

    public int getTextX() {
        return textX;
    }

    public int getTextY() {
        return textY;
    }

    /**
     * Setters follow the same alphabetical order and overwrite their field with no validation or
     * change notification.
     */
    public void setDateDateFormatIndex(byte dateDateFormatIndex) {
        this.dateDateFormatIndex = dateDateFormatIndex;
    }

    /**
     * RGB setters accept any long, including values outside the 32-bit range; nothing here masks
     * or clamps them.
     */
    public void setDateDateRGB(long dateDateRGB) {
        this.dateDateRGB = dateDateRGB;
    }

    public void setDateDateSelect(boolean dateDateSelect) {
        this.dateDateSelect = dateDateSelect;
    }

    public void setDateDateX(int dateDateX) {
        this.dateDateX = dateDateX;
    }

    public void setDateDateY(int dateDateY) {
        this.dateDateY = dateDateY;
    }

    public void setDateDayFlag(boolean dateDayFlag) {
        this.dateDayFlag = dateDayFlag;
    }

    public void setDateDoubleFlickerFlag(boolean dateDoubleFlickerFlag) {
        this.dateDoubleFlickerFlag = dateDoubleFlickerFlag;
    }

    public void setDateFontBold(boolean dateFontBold) {
        this.dateFontBold = dateFontBold;
    }

    /**
     * The font ID is stored as given; a null or empty string is not rejected here.
     */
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

    public void setDateHourFlag(boolean dateHourFlag) {
        this.dateHourFlag = dateHourFlag;
    }

    public void setDateMinuteFlag(boolean dateMinuteFlag) {
        this.dateMinuteFlag = dateMinuteFlag;
    }

    public void setDateMonthFlag(boolean dateMonthFlag) {
        this.dateMonthFlag = dateMonthFlag;
    }

    public void setDateSecondFlag(boolean dateSecondFlag) {
        this.dateSecondFlag = dateSecondFlag;
    }

    public void setDateSelect(boolean dateSelect) {
        this.dateSelect = dateSelect;
    }

    public void setDateSingleSelect(boolean dateSingleSelect) {
        this.dateSingleSelect = dateSingleSelect;
    }

    public void setDateSpaceWidth(int dateSpaceWidth) {
        this.dateSpaceWidth = dateSpaceWidth;
    }

    /**
     * The format index setters take byte arguments, so an int index must be cast by the caller and
     * keeps only its low eight bits.
     */
    public void setDateTimeFormatIndex(byte dateTimeFormatIndex) {
        this.dateTimeFormatIndex = dateTimeFormatIndex;
    }

    public void setDateTimeRGB(long dateTimeRGB) {
        this.dateTimeRGB = dateTimeRGB;
    }

    public void setDateTimeSelect(boolean dateTimeSelect) {
        this.dateTimeSelect = dateTimeSelect;
    }

    public void setDateTimeX(int dateTimeX) {
        this.dateTimeX = dateTimeX;
    }

    public void setDateTimeY(int dateTimeY) {
        this.dateTimeY = dateTimeY;
    }

    public void setDateWeekFormatIndex(byte dateWeekFormatIndex) {
        this.dateWeekFormatIndex = dateWeekFormatIndex;
    }

    public void setDateWeekRGB(long dateWeekRGB) {
        this.dateWeekRGB = dateWeekRGB;
    }

    public void setDateWeekSelect(boolean dateWeekSelect) {
        this.dateWeekSelect = dateWeekSelect;
    }

    public void setDateWeekX(int dateWeekX) {
        this.dateWeekX = dateWeekX;
    }

    public void setDateWeekY(int dateWeekY) {
        this.dateWeekY = dateWeekY;
    }

    public void setDateYearFlag(boolean dateYearFlag) {
        this.dateYearFlag = dateYearFlag;
    }

    public void setEquationHour(byte equationHour) {
        this.equationHour = equationHour;
    }

    public void setEquationMinute(byte equationMinute) {
        this.equationMinute = equationMinute;
    }

    public void setEquationSelect(boolean equationSelect) {
        this.equationSelect = equationSelect;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setNongliDateRGB(long nongliDateRGB) {
        this.nongliDateRGB = nongliDateRGB;
    }

    public void setNongliDateSelect(boolean nongliDateSelect) {
        this.nongliDateSelect = nongliDateSelect;
    }

    public void setNongliDateX(int nongliDateX) {
        this.nongliDateX = nongliDateX;
    }

    public void setNongliDateY(int nongliDateY) {
        this.nongliDateY = nongliDateY;
    }

    public void setNongliFontBold(boolean nongliFontBold) {
        this.nongliFontBold = nongliFontBold;
    }

    public void setNongliFontID(String nongliFontID) {
        this.nongliFontID = nongliFontID;
    }

    public void setNongliFontItalic(boolean nongliFontItalic) {
        this.nongliFontItalic = nongliFontItalic;
    }

    public void setNongliFontSize(int nongliFontSize) {
        this.nongliFontSize = nongliFontSize;
    }

    public void setNongliFontUnderline(boolean nongliFontUnderline) {
        this.nongliFontUnderline = nongliFontUnderline;
    }

    public void setNongliHolidayRGB(long nongliHolidayRGB) {
        this.nongliHolidayRGB = nongliHolidayRGB;
    }

    public void setNongliHolidaySelect(boolean nongliHolidaySelect) {
        this.nongliHolidaySelect = nongliHolidaySelect;
    }

    public void setNongliHolidayX(int nongliHolidayX) {
        this.nongliHolidayX = nongliHolidayX;
    }

    public void setNongliHolidayY(int nongliHolidayY) {
        this.nongliHolidayY = nongliHolidayY;
    }

    /**
     * Passing null here replaces the AppConst default with null, and getNongliHolidaysContent then
     * returns null.
     */
    public void setNongliHolidaysContent(String nongliHolidaysContent) {
        this.nongliHolidaysContent = nongliHolidaysContent;
    }

    public void setNongliIsSimpleChinese(boolean nongliIsSimpleChinese) {
        this.nongliIsSimpleChinese = nongliIsSimpleChinese;
    }

    public void setNongliJieQiRGB(long nongliJieQiRGB) {
        this.nongliJieQiRGB = nongliJieQiRGB;
    }

    public void setNongliJieQiSelect(boolean nongliJieQiSelect) {
        this.nongliJieQiSelect = nongliJieQiSelect;
    }

    public void setNongliJieQiX(int nongliJieQiX) {
        this.nongliJieQiX = nongliJieQiX;
    }

    public void setNongliJieQiY(int nongliJieQiY) {
        this.nongliJieQiY = nongliJieQiY;
    }

    public void setNongliSelect(boolean nongliSelect) {
        this.nongliSelect = nongliSelect;
    }

    public void setNongliSingleSelect(boolean nongliSingleSelect) {
        this.nongliSingleSelect = nongliSingleSelect;
    }

    public void setNongliSpaceWidth(int nongliSpaceWidth) {
        this.nongliSpaceWidth = nongliSpaceWidth;
    }

    public void setNongliYearRGB(long nongliYearRGB) {
        this.nongliYearRGB = nongliYearRGB;
    }

    public void setNongliYearSelect(boolean nongliYearSelect) {
        this.nongliYearSelect = nongliYearSelect;
    }

    public void setNongliYearX(int nongliYearX) {
        this.nongliYearX = nongliYearX;
    }

    public void setNongliYearY(int nongliYearY) {
        this.nongliYearY = nongliYearY;
    }

    public void setTextFontBold(boolean textFontBold) {
        this.textFontBold = textFontBold;
    }

    public void setTextFontColorRGB(long textFontColorRGB) {
        this.textFontColorRGB = textFontColorRGB;
    }

    public void setTextFontID(String textFontID) {
        this.textFontID = textFontID;
    }

    public void setTextFontItalic(boolean textFontItalic) {
        this.textFontItalic = textFontItalic;
    }

    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
    }

    public void setTextFontUnderline(boolean textFontUnderline) {
        this.textFontUnderline = textFontUnderline;
    }

    public void setTextSelect(boolean textSelect) {
        this.textSelect = textSelect;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    /**
     * Text position setters, like the others, accept any int, so negative or oversized coordinates
     * pass through unchanged.
     */
    public void setTextX(int textX) {
        this.textX = textX;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }
}
