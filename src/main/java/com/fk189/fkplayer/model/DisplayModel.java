/*
 * Holds the settings of one display screen as a plain mutable bean on top of BaseModel: its
 * identity, selection state, pixel size, gray level, two version counters, target platform, and
 * how content is sized and rotated. Each getter returns its field and each setter overwrites it
 * without any check, so values stay within the ranges in the field comments only if callers keep
 * them there.
 */
package com.fk189.fkplayer.model;

public class DisplayModel extends BaseModel {
    private String displayID = "";                                  // 显示屏ID
    private boolean selected = false;                               // 该显示屏是否被选中

    /**
     * It starts false, and the class never changes it itself, so it becomes true only through
     * setReCreate.
     */
    private boolean reCreate = false;
    private String displayName = "Device Name";                     // 显示屏名称
    private String displayAddr = "";                                // 显示屏地址

    /**
     * Width and height both default to 256, so a new instance describes a 256 by 256 screen until
     * the setters run.
     */
    private int width = 256;                                        // 显示屏宽度
    private int height = 256;                                       // 显示屏高度
    private int grayLevel = 8;                                      // 显示屏色彩等级

    private int resVer = 0;                                         // 播放条目版本号
    private int playVer = 0;                                        // 播放单元版本号

    private int platform = 0;                                       // 播放平台， 0：PC； 1：Pad； 2：Android

    private int showSizeType = 1;                                   // =0：实际尺寸 ；=1：适应/拉伸
    private int showRotationType = 0;                               // 旋转类型, 0:不旋转, 1: 顺时针旋转90度, 2: 顺时针旋转180度, 3: 顺时针旋转270度

    public String getDisplayAddr() {
        return displayAddr;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public int getHeight() {
        return height;
    }

    public int getPlatform() {
        return platform;
    }

    public int getPlayVer() {
        return playVer;
    }

    public boolean getReCreate() {
        return reCreate;
    }

    public int getResVer() {
        return resVer;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getShowRotationType() {
        return showRotationType;
    }

    public int getShowSizeType() {
        return showSizeType;
    }

    public int getWidth() {
        return width;
    }

    public void setDisplayAddr(String displayAddr) {
        this.displayAddr = displayAddr;
    }

    public void setDisplayID(String displayID) {
        this.displayID = displayID;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Any int is stored as given; values other than the 0, 1 and 2 listed in the field comment are
     * not rejected.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPlayVer(int playVer) {
        this.playVer = playVer;
    }

    public void setReCreate(boolean reCreate) {
        this.reCreate = reCreate;
    }

    public void setResVer(int resVer) {
        this.resVer = resVer;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only 0 to 3 carry a meaning per the field comment, yet a value such as 4 or -1 is stored
     * unchanged rather than wrapped or refused.
     */
    public void setShowRotationType(int showRotationType) {
        this.showRotationType = showRotationType;
    }

    public void setShowSizeType(int showSizeType) {
        this.showSizeType = showSizeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
