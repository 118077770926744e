/*
 * Holds a screen's connection layout: the list of network ports, as ConnectModel objects, plus LCD
 * size, screen width and height, module pixel size, a long-screen value, a fold length and the
 * size of the on-screen display area. The getters and setters copy values with no checks. The
 * constructor sets defaults for all of them, starting with an empty port list.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so writing it also writes every ConnectModel in connectList.
 */
public class ConnectSettingModel implements Serializable {
    /**
     * Returns the live list, so changes made by callers show up in this model.
     */
    public List<ConnectModel> getConnectList() {
        return connectList;
    }

    public int getFoldLength() {
        return foldLength;
    }

    public int getHeight() {
        return height;
    }

    public int getLcdHeight() {
        return lcdHeight;
    }

    public int getLcdWidth() {
        return lcdWidth;
    }

    public int getLongScreen() {
        return longScreen;
    }

    public int getModuleHeight() {
        return moduleHeight;
    }

    public int getModuleWidth() {
        return moduleWidth;
    }

    public int getUiDisplayHeight() {
        return uiDisplayHeight;
    }

    public int getUiDisplayWidth() {
        return uiDisplayWidth;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Keeps the caller's list by reference; passing null leaves getConnectList returning null.
     */
    public void setConnectList(List<ConnectModel> connectList) {
        this.connectList = connectList;
    }

    public void setFoldLength(int foldLength) {
        this.foldLength = foldLength;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLcdHeight(int lcdHeight) {
        this.lcdHeight = lcdHeight;
    }

    public void setLcdWidth(int lcdWidth) {
        this.lcdWidth = lcdWidth;
    }

    public void setLongScreen(int longScreen) {
        this.longScreen = longScreen;
    }

    public void setModuleHeight(int moduleHeight) {
        this.moduleHeight = moduleHeight;
    }

    public void setModuleWidth(int moduleWidth) {
        this.moduleWidth = moduleWidth;
    }

    public void setUiDisplayHeight(int uiDisplayHeight) {
        this.uiDisplayHeight = uiDisplayHeight;
    }

    public void setUiDisplayWidth(int uiDisplayWidth) {
        this.uiDisplayWidth = uiDisplayWidth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private List<ConnectModel> connectList;//网口列表

    private int lcdWidth;//LCD宽度

    private int lcdHeight;//LCD高度

    private int width; // 宽度

    private int height; // 高度

    /**
     * Module size is in pixels; the 16 by 16 default divides the 128 by 128 default screen into 8
     * modules on each side.
     */
    private int moduleWidth;//模组像素宽

    private int moduleHeight; // 模组像素高

    /**
     * Long-screen value and fold length are ints that start at 0.
     */
    private int longScreen;//长屏

    private int foldLength;//折叠长度

    private int uiDisplayWidth; // 界面显示宽度

    private int uiDisplayHeight; // 界面显示高度

    /**
     * Defaults are a 128 by 128 screen built from 16 by 16 modules, an LCD size of 0 by 0 and a
     * 1024 by 512 display area, which is twice as wide as it is tall.
     */
    public ConnectSettingModel() {
        connectList = new ArrayList<>();
        lcdWidth = 0;
        lcdHeight = 0;
        width = 128;
        height = 128;
        moduleWidth = 16;
        moduleHeight = 16;
        longScreen = 0;
        foldLength = 0;
        uiDisplayWidth = 1024;
        uiDisplayHeight = 512;
    }

}
