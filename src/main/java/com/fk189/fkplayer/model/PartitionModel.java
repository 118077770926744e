/*
 * Holds the editable settings of one rectangular partition: identity strings, position and size,
 * and separate groups of values for the border, a special border, the background, a "cool"
 * background, a foreground caption, and several generate flags. Each member is a private field
 * with a plain getter and setter. No method validates, converts or links one field to another, so
 * any range or consistency rule must be kept by the callers that fill and read it. Every field
 * starts with a non-null default, so a new instance can be read before any setter runs.
 */
package com.fk189.fkplayer.model;

public class PartitionModel extends BaseModel {
    /**
     * The ID and name strings start as fixed literals or empty strings, never null; the setters
     * assign whatever they get, so a getter returns null only after a caller has stored null.
     */
    private String companyID = "10000";
    private String displayID = "";
    private String programID = "";
    /**
     * Byte fields such as this hold only -128..127, and a caller narrowing an int with a cast
     * wraps larger values, so (byte) 200 is stored as -56.
     */
    private byte partitionType = 0;         //视图类型
    private String partitionID = "";
    private String partitionName = "Partition";
    private byte colorType = 4;
    private String userID = "";

    /**
     * Position and size are plain ints defaulting to 0, 0, 16 and 8; nothing here rejects zero or
     * negative values or checks where the rectangle lies.
     */
    private int x = 0;
    private int y = 0;
    private int width = 16;
    private int height = 8;
    /**
     * selected and reCreate both start true, as do generateFlag and the three per-layer generate
     * flags below, so a new partition begins with all of them switched on.
     */
    private boolean selected = true;
    private boolean reCreate = true;

    private boolean borderFlag = false;         //边框标志，false 表示无边框，true表示有边框
    private byte borderType = 1;           //边框类型
    /**
     * The default border name embeds the same digits as this default index, but the two are set
     * separately and nothing here keeps them matched once either changes.
     */
    private int borderIndex = 10010001;
    private byte borderColorIndex = 0;      //边框颜色索引
    /**
     * 0xFFFF0000 is an int literal and therefore negative (-65536); widening it into this long
     * sign-extends it, so the stored value is 0xFFFFFFFFFFFF0000, whose low 32 bits still read
     * 0xFFFF0000.
     */
    private long borderColorRGB = 0xFFFF0000;    //边框颜色值
    private byte borderEffectsIndex = 1;   //边框效果索引
    private int borderEffectsValue = 0;
    private byte borderSpeedValue = 5;     //边框切换速度
    private int borderImgNum = 0;
    private String borderName = "SRB10010001.bmp";

    /**
     * The special border group is off by default; its type and subtype are ints, unlike the
     * byte-typed border fields above, so they are not limited to the byte range.
     */
    private boolean specialBorderFlag = false;
    private int specialBorderType = 0;
    private int specialBorderSubType = 2;

    /**
     * The background group is off by default; backgroundNumberValue is an int while the
     * neighbouring indexes and speed are bytes.
     */
    private boolean backgroundFlag = false;
    private byte backgroundEffectsIndex = 0;   //背景行进效果索引
    private byte backgroundImageIndex = 0;     //背景底图索引
    private int backgroundNumberValue = 0;
    private byte backgroundColorIndex = 0;     //背景颜色索引
    private byte backgroundSpeedValue = 3;     //背景底图播放速度
    /**
     * Uses the same int literal as the border colour, so it stores the same sign-extended long.
     */
    private long backgroundColorRGB = 0xFFFF0000;   //背景颜色值
    private boolean backgroundColorRandom = true; //背景颜色是否随机化
    private int grayLevel = 8;       //灰度等级
    /**
     * colorBytes starts at 0 and is set on its own; no method derives it from colorType or
     * grayLevel.
     */
    private byte colorBytes = 0;

    /**
     * The "cool" background group is off by default; its content starts as an empty string, its
     * speed is a byte and its stay value an int.
     */
    private boolean coolBackgroundFlag = false;
    private String coolBackgroundContent = "";
    private byte coolBackgroundSpeed = 3;
    private int coolBackgroundStayValue = 0;

    private boolean foregroundFlag = false;               //水印字幕开关
    private byte foregroundSpeedValue = 3;     //水印字幕速度
    private int foregroundStayValue = 0;       //水印字幕停留
    /**
     * The caption text starts as an empty string rather than null.
     */
    private String foregroundContent = "";

    /**
     * generateFlag is kept apart from the three per-layer flags below; setting any one of them
     * leaves the others unchanged.
     */
    private boolean generateFlag = true;

    private boolean backgroundGenerateFlag = true;
    private boolean foregroundGenerateFlag = true;
    private boolean borderGenerateFlag = true;

    public byte getBackgroundColorIndex() {
        return backgroundColorIndex;
    }

    public long getBackgroundColorRGB() {
        return backgroundColorRGB;
    }

    public boolean getBackgroundColorRandom() {
        return backgroundColorRandom;
    }

    public byte getBackgroundEffectsIndex() {
        return backgroundEffectsIndex;
    }

    public boolean getBackgroundFlag() {
        return backgroundFlag;
    }

    public boolean getBackgroundGenerateFlag() {
        return backgroundGenerateFlag;
    }

    public byte getBackgroundImageIndex() {
        return backgroundImageIndex;
    }

    public int getBackgroundNumberValue() {
        return backgroundNumberValue;
    }

    public byte getBackgroundSpeedValue() {
        return backgroundSpeedValue;
    }

    public byte getBorderColorIndex() {
        return borderColorIndex;
    }

    public long getBorderColorRGB() {
        return borderColorRGB;
    }

    public byte getBorderEffectsIndex() {
        return borderEffectsIndex;
    }

    public int getBorderEffectsValue() {
        return borderEffectsValue;
    }

    public boolean getBorderFlag() {
        return borderFlag;
    }

    public boolean getBorderGenerateFlag() {
        return borderGenerateFlag;
    }

    /**
     * Returns the count exactly as stored; it is not computed from borderName or borderIndex.
     */
    public int getBorderImgNum() {
        return borderImgNum;
    }

    public int getBorderIndex() {
        return borderIndex;
    }

    public String getBorderName() {
        return borderName;
    }

    public byte getBorderSpeedValue() {
        return borderSpeedValue;
    }

    public byte getBorderType() {
        return borderType;
    }

    public byte getColorBytes() {
        return colorBytes;
    }

    public byte getColorType() {
        return colorType;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getCoolBackgroundContent() {
        return coolBackgroundContent;
    }

    public boolean getCoolBackgroundFlag() {
        return coolBackgroundFlag;
    }

    public byte getCoolBackgroundSpeed() {
        return coolBackgroundSpeed;
    }

    public int getCoolBackgroundStayValue() {
        return coolBackgroundStayValue;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getForegroundContent() {
        return foregroundContent;
    }

    public boolean getForegroundFlag() {
        return foregroundFlag;
    }

    public boolean getForegroundGenerateFlag() {
        return foregroundGenerateFlag;
    }

    public byte getForegroundSpeedValue() {
        return foregroundSpeedValue;
    }

    public int getForegroundStayValue() {
        return foregroundStayValue;
    }

    public boolean getGenerateFlag() {
        return generateFlag;
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public int getHeight() {
        return height;
    }

    public String getPartitionID() {
        return partitionID;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public byte getPartitionType() {
        return partitionType;
    }

    public String getProgramID() {
        return programID;
    }

    public boolean getReCreate() {
        return reCreate;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getSpecialBorderFlag() {
        return specialBorderFlag;
    }

    public int getSpecialBorderSubType() {
        return specialBorderSubType;
    }

    public int getSpecialBorderType() {
        return specialBorderType;
    }

    public String getUserID() {
        return userID;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Takes a byte, so a caller holding an int index must cast it, and values above 127 wrap to
     * negatives.
     */
    public void setBackgroundColorIndex(byte backgroundColorIndex) {
        this.backgroundColorIndex = backgroundColorIndex;
    }

    public void setBackgroundColorRGB(long backgroundColorRGB) {
        this.backgroundColorRGB = backgroundColorRGB;
    }

    public void setBackgroundColorRandom(boolean backgroundColorRandom) {
        this.backgroundColorRandom = backgroundColorRandom;
    }

    public void setBackgroundEffectsIndex(byte backgroundEffectsIndex) {
        this.backgroundEffectsIndex = backgroundEffectsIndex;
    }

    public void setBackgroundFlag(boolean backgroundFlag) {
        this.backgroundFlag = backgroundFlag;
    }

    public void setBackgroundGenerateFlag(boolean backgroundGenerateFlag) {
        this.backgroundGenerateFlag = backgroundGenerateFlag;
    }

    public void setBackgroundImageIndex(byte backgroundImageIndex) {
        this.backgroundImageIndex = backgroundImageIndex;
    }

    public void setBackgroundNumberValue(int backgroundNumberValue) {
        this.backgroundNumberValue = backgroundNumberValue;
    }

    public void setBackgroundSpeedValue(byte backgroundSpeedValue) {
        this.backgroundSpeedValue = backgroundSpeedValue;
    }

    public void setBorderColorIndex(byte borderColorIndex) {
        this.borderColorIndex = borderColorIndex;
    }

    /**
     * Stores the long unmasked, so a caller passing an int colour gets the same sign extension as
     * the default.
     */
    public void setBorderColorRGB(long borderColorRGB) {
        this.borderColorRGB = borderColorRGB;
    }

    public void setBorderEffectsIndex(byte borderEffectsIndex) {
        this.borderEffectsIndex = borderEffectsIndex;
    }

    public void setBorderEffectsValue(int borderEffectsValue) {
        this.borderEffectsValue = borderEffectsValue;
    }

    public void setBorderFlag(boolean borderFlag) {
        this.borderFlag = borderFlag;
    }

    public void setBorderGenerateFlag(boolean borderGenerateFlag) {
        this.borderGenerateFlag = borderGenerateFlag;
    }

    public void setBorderImgNum(int borderImgNum) {
        this.borderImgNum = borderImgNum;
    }

    public void setBorderIndex(int borderIndex) {
        this.borderIndex = borderIndex;
    }

    /**
     * Replaces only the name; borderIndex keeps its old value.
     */
    public void setBorderName(String borderName) {
        this.borderName = borderName;
    }

    public void setBorderSpeedValue(byte borderSpeedValue) {
        this.borderSpeedValue = borderSpeedValue;
    }

    public void setBorderType(byte borderType) {
        this.borderType = borderType;
    }

    public void setColorBytes(byte colorBytes) {
        this.colorBytes = colorBytes;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setCoolBackgroundContent(String coolBackgroundContent) {
        this.coolBackgroundContent = coolBackgroundContent;
    }

    public void setCoolBackgroundFlag(boolean coolBackgroundFlag) {
        this.coolBackgroundFlag = coolBackgroundFlag;
    }

    public void setCoolBackgroundSpeed(byte coolBackgroundSpeed) {
        this.coolBackgroundSpeed = coolBackgroundSpeed;
    }

    public void setCoolBackgroundStayValue(int coolBackgroundStayValue) {
        this.coolBackgroundStayValue = coolBackgroundStayValue;
    }

    public void setDisplayID(String displayID) {
        this.displayID = displayID;
    }

    public void setForegroundContent(String foregroundContent) {
        this.foregroundContent = foregroundContent;
    }

    public void setForegroundFlag(boolean foregroundFlag) {
        this.foregroundFlag = foregroundFlag;
    }

    public void setForegroundGenerateFlag(boolean foregroundGenerateFlag) {
        this.foregroundGenerateFlag = foregroundGenerateFlag;
    }

    public void setForegroundSpeedValue(byte foregroundSpeedValue) {
        this.foregroundSpeedValue = foregroundSpeedValue;
    }

    public void setForegroundStayValue(int foregroundStayValue) {
        this.foregroundStayValue = foregroundStayValue;
    }

    public void setGenerateFlag(boolean generateFlag) {
        this.generateFlag = generateFlag;
    }

    /**
     * Any int is accepted, including zero or negative levels; the default is 8.
     */
    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    /**
     * The height is stored unchecked, so zero or negative values reach every reader of the model.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setPartitionID(String partitionID) {
        this.partitionID = partitionID;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public void setPartitionType(byte partitionType) {
        this.partitionType = partitionType;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public void setReCreate(boolean reCreate) {
        this.reCreate = reCreate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpecialBorderFlag(boolean specialBorderFlag) {
        this.specialBorderFlag = specialBorderFlag;
    }

    public void setSpecialBorderSubType(int specialBorderSubType) {
        this.specialBorderSubType = specialBorderSubType;
    }

    public void setSpecialBorderType(int specialBorderType) {
        this.specialBorderType = specialBorderType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The width is stored unchecked, like the height.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * x and y accept any int, including negatives.
     */
    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
