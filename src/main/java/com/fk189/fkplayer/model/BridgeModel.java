/*
 * Holds play and display options on top of BaseModel: an operation type, a play type, USB-play and
 * clear flags, a picture delay, a language code and a show-size type, all with plain accessors.
 */
package com.fk189.fkplayer.model;

public class BridgeModel extends BaseModel {
    private boolean clearFlag;
    private int language;
    private int opType;
    private int pictureDelay;
    private int playType;
    private int showSizeType;
    private boolean usbPlayFlag;

    /**
     * Defaults are opType 1, playType 0, USB play off, clear on, picture delay 3, language 1 and
     * show-size type 1; the setters later store any value unchecked.
     */
    public BridgeModel() {
        opType = 1;
        playType = 0;
        usbPlayFlag = false;
        clearFlag = true;
        pictureDelay = 3;
        language = 1;
        showSizeType = 1;
    }

    public boolean getClearFlag() {
        return clearFlag;
    }

    public int getLanguage() {
        return language;
    }

    public int getOpType() {
        return opType;
    }

    public int getPictureDelay() {
        return pictureDelay;
    }

    public int getPlayType() {
        return playType;
    }

    public int getShowSizeType() {
        return showSizeType;
    }

    public boolean getUsbPlayFlag() {
        return usbPlayFlag;
    }

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    /**
     * Stored as given, with no unit or lower bound enforced, so a delay of 0 or less is kept.
     */
    public void setPictureDelay(int pictureDelay) {
        this.pictureDelay = pictureDelay;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setShowSizeType(int showSizeType) {
        this.showSizeType = showSizeType;
    }

    public void setUsbPlayFlag(boolean usbPlayFlag) {
        this.usbPlayFlag = usbPlayFlag;
    }
}
