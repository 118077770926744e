/*
 * Holds the settings of an HDMI input on top of TaskScheduleModel: a command code, a size mode, an
 * optional crop rectangle, scale, rotate and flip codes, and mute and volume. Values are stored as
 * given with no range checks, so a crop rectangle of any size or position, or a volume above 100,
 * is kept unchanged.
 */
package com.fk189.fkplayer.communication.model;

public class TaskHdmiInConfigModel extends TaskScheduleModel {

    private int cmd;
    private int sizeMode = 0;
    private boolean cropAreaFlag = false;
    private int cropX = 0;
    private int cropY = 0;
    /**
     * The crop rectangle defaults to 0,0 with a size of 1920 by 1080, and it is kept even while
     * cropAreaFlag is false.
     */
    private int cropWidth = 1920;
    private int cropHeight = 1080;
    private int scale = 0;
    private int rotate = 0;
    private int flip = 0;
    private boolean mute = false;
    private int volume = 100;

    public int getCmd() {
        return cmd;
    }

    /**
     * getCropAreaFlag and isCropAreaFlag both return the same field, so either name can be used
     * and neither can be dropped without checking callers.
     */
    public boolean getCropAreaFlag() {
        return cropAreaFlag;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropX() {
        return cropX;
    }

    public int getCropY() {
        return cropY;
    }

    public int getFlip() {
        return flip;
    }

    public boolean getMute() {
        return mute;
    }

    public int getRotate() {
        return rotate;
    }

    public int getScale() {
        return scale;
    }

    public int getSizeMode() {
        return sizeMode;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isCropAreaFlag() {
        return cropAreaFlag;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setCropAreaFlag(boolean cropAreaFlag) {
        this.cropAreaFlag = cropAreaFlag;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
