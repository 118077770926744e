package com.fk189.fkplayer.model;

/**
 * Common fields for a placed object: owner IDs, position, size, color and regeneration flags.
 * EffectModel and HdmiInModel extend it. Setters store values unchecked, including null strings.
 */
public class FkObjectModel extends BaseModel {

    /**
     * companyID and groupID start as "10000". Every other ID starts empty, so an object not yet
     * assigned has empty display, program, partition, object and user IDs.
     */
    private String companyID =     "10000";                         // 客户ID
    private String groupID =       "10000";                         // 分组ID
    /**
     * colorType and objectType both default to 4. The comments list kinds, but the number for each
     * kind is not defined in this class.
     */
    private byte colorType =      4;                               // 色彩类型，单色，双色，（双色区域），全彩，（真彩）
    /**
     * A plain string. Nothing in this class ties it to a DisplayModel or checks that it matches
     * one.
     */
    private String displayID =     "";                              // 显示屏ID
    private String programID =     "";                              // 节目ID
    private String partitionID =    "";                             // 分区ID
    private String objectName =     "";                             // 对象名称
    private String objectID =       "";                             // 对象ID
    private String userID =         "";                             // 用户ID

    private byte objectType =     4;                               // 对象类型，文字、图片、条码、二维码、数据源、动画、视频、时钟
    /**
     * Position starts at 0,0 and size at 16 by 8. Negative values are stored as given.
     */
    private int x =              0;                               // X坐标起始位置
    private int y =              0;                               // Y坐标起始位置
    private int width =          16;                              // 文本宽度
    private int height =         8;                               // 文本高度
    /**
     * Same default of 8 as the grayLevel in DisplayModel.
     */
    private int grayLevel =      8;                               // 灰度级别，单色赛，双色赛，全彩赛等

    /**
     * Starts true, so a new object counts as changed until a caller clears it.
     * textEffectGenerateFlag starts true for the same reason.
     */
    private boolean generateFlag = true;                 // 该对象内容是否变化过
    /**
     * A byte, so values above 127 wrap negative.
     */
    private byte colorBytes = 0x00;                      // 对象字色，显示对象时用

    // 特效文本内容
    private boolean textEffectGenerateFlag = true;  // 文本内容是否需要重新生成
    private String textEffectContent = "";          // 此对象文本内容

    /**
     * The effect starts static, hidden and at speed 20. textEffectSpeed is a byte, so it holds at
     * most 127.
     */
    private boolean textEffectStatic = true;            // 是否静止
    private byte textEffectSpeed = 20;
    private boolean textEffectFlag = false;         // 特效是否显示
    /**
     * Defaults to 3000. This class gives it no unit, and it stores any int, including 0 or
     * negative values.
     */
    private int stopTime = 3000;

    /**
     * Both start true, the opposite of DisplayModel, where selected and reCreate start false.
     */
    private boolean selected = true;                    // 对象是否被选择
    private boolean reCreate = true;

    /**
     * Six spare string slots with no meaning in this class. They start empty and hold whatever is
     * set.
     */
    private String empty0 = "";
    private String empty1 = "";
    private String empty2 = "";
    private String empty3 = "";
    private String empty4 = "";
    private String empty5 = "";

    /**
     * @return the colorBytes
     */
    public byte getColorBytes() {
        return colorBytes;
    }

    /**
     * @return the colorType
     */
    public byte getColorType() {
        return colorType;
    }

    /**
     * @return the companyID
     */
    public String getCompanyID() {
        return companyID;
    }

    /**
     * @return the displayID
     */
    public String getDisplayID() {
        return displayID;
    }

    /**
     * @return the empty0
     */
    public String getEmpty0() {
        return empty0;
    }

    /**
     * @return the empty1
     */
    public String getEmpty1() {
        return empty1;
    }

    /**
     * @return the empty2
     */
    public String getEmpty2() {
        return empty2;
    }

    /**
     * @return the empty3
     */
    public String getEmpty3() {
        return empty3;
    }

    /**
     * @return the empty4
     */
    public String getEmpty4() {
        return empty4;
    }

    /**
     * @return the empty5
     */
    public String getEmpty5() {
        return empty5;
    }

    /**
     * @return the generateFlag
     */
    public boolean getGenerateFlag() {
        return generateFlag;
    }

    /**
     * @return the grayLevel
     */
    public int getGrayLevel() {
        return grayLevel;
    }

    /**
     * @return the groupID
     */
    public String getGroupID() {
        return groupID;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the objectID
     */
    public String getObjectID() {
        return objectID;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @return the objectType
     */
    public byte getObjectType() {
        return objectType;
    }

    /**
     * @return the partitionID
     */
    public String getPartitionID() {
        return partitionID;
    }

    /**
     * @return the programID
     */
    public String getProgramID() {
        return programID;
    }

    /**
     * @return the reCreate
     */
    public boolean getReCreate() {
        return reCreate;
    }

    /**
     * @return the selected
     */
    public boolean getSelected() {
        return selected;
    }

    /**
     * @return the stopTime
     */
    public int getStopTime() {
        return stopTime;
    }

    /**
     * @return the textEffectContent
     */
    public String getTextEffectContent() {
        return textEffectContent;
    }

    /**
     * @return the textEffectFlag
     */
    public boolean getTextEffectFlag() {
        return textEffectFlag;
    }

    /**
     * @return the textEffectGenerateFlag
     */
    public boolean getTextEffectGenerateFlag() {
        return textEffectGenerateFlag;
    }

    /**
     * @return the textEffectSpeed
     */
    public byte getTextEffectSpeed() {
        return textEffectSpeed;
    }

    /**
     * @return the textEffectStatic
     */
    public boolean getTextEffectStatic() {
        return textEffectStatic;
    }

    /**
     * @return the userID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @param colorBytes the colorBytes to set
     */
    public void setColorBytes(byte colorBytes) {
        this.colorBytes = colorBytes;
    }

    /**
     * @param colorType the colorType to set
     */
    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    /**
     * @param companyID the companyID to set
     */
    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    /**
     * @param displayID the displayID to set
     */
    public void setDisplayID(String displayID) {
        this.displayID = displayID;
    }

    /**
     * @param empty0 the empty0 to set
     */
    public void setEmpty0(String empty0) {
        this.empty0 = empty0;
    }

    /**
     * @param empty1 the empty1 to set
     */
    public void setEmpty1(String empty1) {
        this.empty1 = empty1;
    }

    /**
     * @param empty2 the empty2 to set
     */
    public void setEmpty2(String empty2) {
        this.empty2 = empty2;
    }

    /**
     * @param empty3 the empty3 to set
     */
    public void setEmpty3(String empty3) {
        this.empty3 = empty3;
    }

    /**
     * @param empty4 the empty4 to set
     */
    public void setEmpty4(String empty4) {
        this.empty4 = empty4;
    }

    /**
     * @param empty5 the empty5 to set
     */
    public void setEmpty5(String empty5) {
        this.empty5 = empty5;
    }

    /**
     * @param generateFlag the generateFlag to set
     */
    public void setGenerateFlag(boolean generateFlag) {
        this.generateFlag = generateFlag;
    }

    /**
     * @param grayLevel the grayLevel to set
     */
    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    /**
     * @param groupID the groupID to set
     */
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param objectID the objectID to set
     */
    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(byte objectType) {
        this.objectType = objectType;
    }

    /**
     * @param partitionID the partitionID to set
     */
    public void setPartitionID(String partitionID) {
        this.partitionID = partitionID;
    }

    /**
     * @param programID the programID to set
     */
    public void setProgramID(String programID) {
        this.programID = programID;
    }

    /**
     * @param reCreate the reCreate to set
     */
    public void setReCreate(boolean reCreate) {
        this.reCreate = reCreate;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @param stopTime the stopTime to set
     */
    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * @param textEffectContent the textEffectContent to set
     */
    public void setTextEffectContent(String textEffectContent) {
        this.textEffectContent = textEffectContent;
    }

    /**
     * @param textEffectFlag the textEffectFlag to set
     */
    public void setTextEffectFlag(boolean textEffectFlag) {
        this.textEffectFlag = textEffectFlag;
    }

    /**
     * @param textEffectGenerateFlag the textEffectGenerateFlag to set
     */
    public void setTextEffectGenerateFlag(boolean textEffectGenerateFlag) {
        this.textEffectGenerateFlag = textEffectGenerateFlag;
    }

    /**
     * @param textEffectSpeed the textEffectSpeed to set
     */
    public void setTextEffectSpeed(byte textEffectSpeed) {
        this.textEffectSpeed = textEffectSpeed;
    }

    /**
     * @param textEffectStatic the textEffectStatic to set
     */
    public void setTextEffectStatic(boolean textEffectStatic) {
        this.textEffectStatic = textEffectStatic;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param x the x to set
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * @param y the y to set
     */
    public void setY(int y) {
        this.y = y;
    }
}
