/*
 * Adds playback settings for an HDMI-in object to FkObjectModel's position, size and IDs: a
 * default-media flag, a file content string, rotation, scaling, flip, mute and volume. All of them
 * are plain fields with unchecked setters.
 */
package com.fk189.fkplayer.model;

public class HdmiInModel extends FkObjectModel {
    private boolean defaultMedia = true;
    private String  fileContent = "";
    private int rotate = 0;                 // 顺时针旋转，0，1，2，3 1：90度，2：180度，3：270度
    private int scale = 1;                  // 缩放，0，1    1：根据屏幕比例缩放，0：不根据比例缩放
    /**
     * The default 2 is the "no flip" case, so unlike rotate, 0 is not the neutral value here.
     */
    private int flip = 2;                   // 翻转，0，1，2 0：水平翻转，1：垂直翻转，2：不翻转
    private boolean mute = false;               // 是否静音
    /**
     * setVolume stores any int unchanged, so the 0 to 100 range depends on the caller.
     */
    private int volume = 100;               // 音量，范围0~100，在程序中控制

    public boolean getDefaultMedia() {
        return defaultMedia;
    }

    public String getFileContent() {
        return fileContent;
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

    public int getVolume() {
        return volume;
    }

    public void setDefaultMedia(boolean defaultMedia) {
        this.defaultMedia = defaultMedia;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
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

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
