/*
 * Holds the display settings of a sensor reading object as plain mutable state. It has three font
 * groups (content, unit and caption text), each with an ID, size, bold, italic, underline and
 * colour, plus number formatting, an optional caption with its position, and a preview string.
 * Every member is a getter or setter that reads or writes one field with no checks, so callers
 * must keep values in range themselves. All fields start with the defaults below, so an instance
 * built without any setter calls already holds a full set of values.
 */
package com.fk189.fkplayer.model;

public class SensorModel extends FkObjectModel {
    private String contentFontID = "100001";
    /**
     * contentFontSize, unitFontSize and textFontSize all start at 16, and their setters accept any
     * int, zero and negatives included.
     */
    private int contentFontSize = 16;
    private boolean contentFontBold = false;
    private boolean contentFontItalic = false;
    private boolean contentFontUnderline = false;
    /**
     * The int literal 0xFFFF0000 is negative, so widening it to long sign-extends it: the stored
     * value is 0xFFFFFFFFFFFF0000 (-65536), not 0x00000000FFFF0000 (4294901760). The same holds
     * for unitFontColorRGB and textFontColorRGB.
     */
    private long contentFontColorRGB = 0xFFFF0000;

    /**
     * Starts at 0, and setUnitType accepts any byte value without checking it.
     */
    private byte unitType = 0;
    private String unitFontID = "100001";
    private int unitFontSize = 16;
    private boolean unitFontBold = false;
    private boolean unitFontItalic = false;
    private boolean unitFontUnderline = false;
    private long unitFontColorRGB = 0xFFFF0000;

    private boolean singleSelect = true;
    /**
     * Both lengths are bytes, so each is limited to -128..127. Their defaults of 2 and 1 match the
     * two digits before and the one digit after the point in the drawContent default "25.0".
     */
    private byte integerLength = 2;
    private byte decimalLength = 1;
    /**
     * errorType is a byte but errorValue is an int, so a caller holding an int type code must cast
     * it before setErrorType, and only the low 8 bits survive.
     */
    private byte errorType = 0;
    private int errorValue = 0;

    /**
     * textSelect starts false and textValue starts empty, so a fresh object carries no caption
     * text; both coordinate pairs, textX/textY and contentX/contentY, start at 0,0.
     */
    private boolean textSelect = false;
    private String textValue = "";
    private int textX = 0;
    private int textY = 0;
    private int contentX = 0;
    private int contentY = 0;

    private String textFontID = "100001";
    private int textFontSize = 16;
    private boolean textFontBold = false;
    private boolean textFontItalic = false;
    private boolean textFontUnderline = false;
    private long textFontColorRGB = 0xFFFF0000;

    /**
     * Starts at 0 and takes any int, negatives included.
     */
    private int spaceWidth = 0;

    /**
     * drawContent is a string kept apart from the numeric format fields. setIntegerLength and
     * setDecimalLength do not touch it, so a caller that changes the format must also reset this
     * string if the two are to agree.
     */
    private String drawContent = "25.0";

    public boolean getContentFontBold() {
        return contentFontBold;
    }

    public long getContentFontColorRGB() {
        return contentFontColorRGB;
    }

    public String getContentFontID() {
        return contentFontID;
    }

    public boolean getContentFontItalic() {
        return contentFontItalic;
    }

    public int getContentFontSize() {
        return contentFontSize;
    }

    public boolean getContentFontUnderline() {
        return contentFontUnderline;
    }

    public int getContentX() {
        return contentX;
    }

    public int getContentY() {
        return contentY;
    }

    public byte getDecimalLength() {
        return decimalLength;
    }

    public String getDrawContent() {
        return drawContent;
    }

    public byte getErrorType() {
        return errorType;
    }

    public int getErrorValue() {
        return errorValue;
    }

    public byte getIntegerLength() {
        return integerLength;
    }

    public boolean getSingleSelect() {
        return singleSelect;
    }

    public int getSpaceWidth() {
        return spaceWidth;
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

    public boolean getUnitFontBold() {
        return unitFontBold;
    }

    public long getUnitFontColorRGB() {
        return unitFontColorRGB;
    }

    public String getUnitFontID() {
        return unitFontID;
    }

    public boolean getUnitFontItalic() {
        return unitFontItalic;
    }

    public int getUnitFontSize() {
        return unitFontSize;
    }

    public boolean getUnitFontUnderline() {
        return unitFontUnderline;
    }

    public byte getUnitType() {
        return unitType;
    }

    public void setContentFontBold(boolean contentFontBold) {
        this.contentFontBold = contentFontBold;
    }

    /**
     * The parameter is a long, so an int colour passed in is sign-extended in the same way as the
     * default, e.g. 0xFFFF0000 arrives as -65536.
     */
    public void setContentFontColorRGB(long contentFontColorRGB) {
        this.contentFontColorRGB = contentFontColorRGB;
    }

    /**
     * Stores whatever string it receives, null included. The three font ID fields start with the
     * same "100001" but are set independently of each other.
     */
    public void setContentFontID(String contentFontID) {
        this.contentFontID = contentFontID;
    }

    public void setContentFontItalic(boolean contentFontItalic) {
        this.contentFontItalic = contentFontItalic;
    }

    public void setContentFontSize(int contentFontSize) {
        this.contentFontSize = contentFontSize;
    }

    public void setContentFontUnderline(boolean contentFontUnderline) {
        this.contentFontUnderline = contentFontUnderline;
    }

    public void setContentX(int contentX) {
        this.contentX = contentX;
    }

    public void setContentY(int contentY) {
        this.contentY = contentY;
    }

    /**
     * Takes a byte, so a caller with an int must cast it and keeps only the low 8 bits, e.g. 200
     * becomes -56.
     */
    public void setDecimalLength(byte decimalLength) {
        this.decimalLength = decimalLength;
    }

    /**
     * Stores the reference as given, so passing null makes getDrawContent return null.
     */
    public void setDrawContent(String drawContent) {
        this.drawContent = drawContent;
    }

    public void setErrorType(byte errorType) {
        this.errorType = errorType;
    }

    public void setErrorValue(int errorValue) {
        this.errorValue = errorValue;
    }

    public void setIntegerLength(byte integerLength) {
        this.integerLength = integerLength;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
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

    public void setTextX(int textX) {
        this.textX = textX;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }

    public void setUnitFontBold(boolean unitFontBold) {
        this.unitFontBold = unitFontBold;
    }

    public void setUnitFontColorRGB(long unitFontColorRGB) {
        this.unitFontColorRGB = unitFontColorRGB;
    }

    public void setUnitFontID(String unitFontID) {
        this.unitFontID = unitFontID;
    }

    public void setUnitFontItalic(boolean unitFontItalic) {
        this.unitFontItalic = unitFontItalic;
    }

    public void setUnitFontSize(int unitFontSize) {
        this.unitFontSize = unitFontSize;
    }

    public void setUnitFontUnderline(boolean unitFontUnderline) {
        this.unitFontUnderline = unitFontUnderline;
    }

    public void setUnitType(byte unitType) {
        this.unitType = unitType;
    }
}
