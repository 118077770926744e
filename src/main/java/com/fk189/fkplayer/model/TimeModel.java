/*
 * Holds the settings of a time or date display object as mutable fields. It has a target date
 * string, colours for the date, unit and caption text, format choices, a single font with its
 * styles, positions for caption and content, four switches for day, hour, minute and second parts,
 * and a spacing width. Every getter and setter reads or writes one field with no validation, so
 * ranges and combinations are left to callers.
 */
package com.fk189.fkplayer.model;

public class TimeModel extends FkObjectModel {
    /**
     * Starts empty and is stored as a plain string; nothing here parses or checks its format.
     */
    private String targetDate = "";
    /**
     * Each colour default is the negative int literal 0xFFFF0000 widened to long, so it is stored
     * sign-extended as -65536 rather than 4294901760. The setters take long, so int colours passed
     * in widen the same way.
     */
    private long dateColorRGB = 0xFFFF0000;
    private long unitColorRGB = 0xFFFF0000;
    private boolean typeSelect = false;
    /**
     * A byte starting at 0. setFormatIndex accepts any byte, so an int index must be cast, and
     * only its low 8 bits survive (e.g. 300 becomes 44).
     */
    private byte formatIndex = 0;
    private boolean singleSelect = true;

    private boolean textSelect = false;
    private String textValue = "";
    private long textColorRGB = 0xFFFF0000;

    /**
     * One font serves the whole object, unlike SensorModel's three font groups, and its size
     * defaults to 10 rather than 16.
     */
    private String fontID = "100001";
    private int fontSize = 10;
    private boolean fontBold = false;
    private boolean fontItalic = false;
    private boolean fontUnderline = false;
    /**
     * Caption and content coordinates all start at 0 and take any int.
     */
    private int textX = 0;
    private int textY = 0;
    private int contentX = 0;
    private int contentY = 0;

    /**
     * All four part switches start true, so a fresh object has every part enabled. The setters
     * allow any combination, including all four false.
     */
    private boolean daySelect = true;
    private boolean hourSelect = true;
    private boolean minuteSelect = true;
    private boolean secondSelect = true;

    /**
     * Starts at 0 and takes any int, negatives included.
     */
    private int spaceWidth = 0;

    public int getContentX() {
        return contentX;
    }

    public int getContentY() {
        return contentY;
    }

    public long getDateColorRGB() {
        return dateColorRGB;
    }

    public boolean getDaySelect() {
        return daySelect;
    }

    public boolean getFontBold() {
        return fontBold;
    }

    public String getFontID() {
        return fontID;
    }

    public boolean getFontItalic() {
        return fontItalic;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean getFontUnderline() {
        return fontUnderline;
    }

    public byte getFormatIndex() {
        return formatIndex;
    }

    public boolean getHourSelect() {
        return hourSelect;
    }

    public boolean getMinuteSelect() {
        return minuteSelect;
    }

    public boolean getSecondSelect() {
        return secondSelect;
    }

    public boolean getSingleSelect() {
        return singleSelect;
    }

    public int getSpaceWidth() {
        return spaceWidth;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public long getTextColorRGB() {
        return textColorRGB;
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

    public boolean getTypeSelect() {
        return typeSelect;
    }

    public long getUnitColorRGB() {
        return unitColorRGB;
    }

    public void setContentX(int contentX) {
        this.contentX = contentX;
    }

    public void setContentY(int contentY) {
        this.contentY = contentY;
    }

    public void setDateColorRGB(long dateColorRGB) {
        this.dateColorRGB = dateColorRGB;
    }

    public void setDaySelect(boolean daySelect) {
        this.daySelect = daySelect;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public void setFontID(String fontID) {
        this.fontID = fontID;
    }

    public void setFontItalic(boolean fontItalic) {
        this.fontItalic = fontItalic;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public void setFormatIndex(byte formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setHourSelect(boolean hourSelect) {
        this.hourSelect = hourSelect;
    }

    public void setMinuteSelect(boolean minuteSelect) {
        this.minuteSelect = minuteSelect;
    }

    public void setSecondSelect(boolean secondSelect) {
        this.secondSelect = secondSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setTextColorRGB(long textColorRGB) {
        this.textColorRGB = textColorRGB;
    }

    public void setTextSelect(boolean textSelect) {
        this.textSelect = textSelect;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setTextX(int textX) {
        this.textX = textX;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }

    public void setTypeSelect(boolean typeSelect) {
        this.typeSelect = typeSelect;
    }

    public void setUnitColorRGB(long unitColorRGB) {
        this.unitColorRGB = unitColorRGB;
    }
}
