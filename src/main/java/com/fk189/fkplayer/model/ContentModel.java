/*
 * Holds the settings of one content item as a plain mutable bean: a name, type, path and cover,
 * display options such as scale, rotate, flip and stay time, colour options, and cloud and rent
 * flags with user and material identifiers. Every getter returns its field and every setter
 * overwrites it without checks, so any range rules belong to the callers. Because it implements
 * Serializable, an instance and its field values can be written with Java object serialization.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class ContentModel implements Serializable {
    /**
     * name, path and cover have no initializer and start as null, unlike the later string fields,
     * so readers must handle null until a setter has run.
     */
    private String name;
    private int type;
    private String path;
    private String cover;
    /**
     * orderBy has no initializer and starts at the int default 0; nothing here keeps it unique
     * among items.
     */
    private int orderBy;
    private boolean selected = false;
    /**
     * Numeric codes are stored exactly as given; the non-zero defaults (scale 1, flip 2, metaType
     * 1, color 2) are what a fresh instance reports before any setter is called.
     */
    private int fileType = 0;
    private int frameNumber = 0;
    private int stayTime = 0;
    private boolean generateFlag = false;
    private int scale = 1;
    private int rotate = 0;
    private int flip = 2;
    private boolean isStatic = false;
    private int metaType = 1;
    private int metaIndex = 0;
    /**
     * randomColor starts true while color keeps its own default, so both values are held at once
     * and nothing in the class ties one to the other.
     */
    private boolean randomColor = true;
    private int color = 2;
    private int number = 0;
    /**
     * These strings start empty rather than null, so a fresh instance returns non-null values from
     * getParam, getUserID, getMaterialID and getSuffix until a caller sets null.
     */
    private String param = "";
    private boolean cloudFlag = false;
    private boolean rentFlag = false;
    private String userID="";
    private String materialID="";
    private String suffix="";

    /**
     * playMode is a byte, so callers must cast an int before setPlayMode; size is a long and
     * starts at 0.
     */
    private byte playMode = 0;
    private long size=0;

    /**
     * Boolean getters use the get prefix rather than is, including getIsStatic for the isStatic
     * field, so tools that expect the is prefix will not pair them with the setters.
     */
    public boolean getCloudFlag() {
        return cloudFlag;
    }

    public int getColor() {
        return color;
    }

    public String getCover() {
        return cover;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFlip() {
        return flip;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public boolean getGenerateFlag() {
        return generateFlag;
    }

    public boolean getIsStatic() {
        return isStatic;
    }

    public String getMaterialID() {
        return materialID;
    }

    public int getMetaIndex() {
        return metaIndex;
    }

    public int getMetaType() {
        return metaType;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public String getParam() {
        return param;
    }

    public String getPath() {
        return path;
    }

    public byte getPlayMode() {
        return playMode;
    }

    public boolean getRandomColor() {
        return randomColor;
    }

    public boolean getRentFlag() {
        return rentFlag;
    }

    public int getRotate() {
        return rotate;
    }

    public int getScale() {
        return scale;
    }

    public boolean getSelected() {
        return selected;
    }

    public long getSize() {
        return size;
    }

    public int getStayTime() {
        return stayTime;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    public void setGenerateFlag(boolean generateFlag) {
        this.generateFlag = generateFlag;
    }

    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void setMaterialID(String materialID) {
        this.materialID = materialID;
    }

    public void setMetaIndex(int metaIndex) {
        this.metaIndex = metaIndex;
    }

    public void setMetaType(int metaType) {
        this.metaType = metaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayMode(byte playMode) {
        this.playMode = playMode;
    }

    public void setRandomColor(boolean randomColor) {
        this.randomColor = randomColor;
    }

    public void setRentFlag(boolean rentFlag) {
        this.rentFlag = rentFlag;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
