/*
 * Extends ContentModel with the source properties and conversion settings of an HDMI-in content
 * item: frame width, height, duration and frame rate, whether and how to resize, and whether to
 * convert audio. The two option fields hold command-line argument fragments, but this class only
 * stores them and builds or runs nothing.
 */
package com.fk189.fkplayer.model;

public class HdmiInContentModel extends ContentModel {

    /**
     * Width, height and duration start at 0 and change only through their setters.
     */
    private int width = 0;
    private int height = 0;
    private long duration = 0;
    /**
     * Defaults to 25, the same rate as the "-r 25" in the default option string. Changing one does
     * not update the other.
     */
    private float frameRate = 25;

    private boolean changeSize = true;
    private int changeSizeType = 0;
    /**
     * The scale and the fixed width and height are stored together whatever changeSizeType holds,
     * and setting one never clears the others.
     */
    private float changeSizeScale = 100;
    private int changeSizeFixedWidth = 100;
    private int changeSizeFixedHeight = 100;

    private int changeSizeOptionType = 2;
    /**
     * The default is kept as one string and is not split, parsed or checked here.
     */
    private String changeSizeOptionStr = "-preset slow -crf 18 -r 25";

    private boolean changeAudio = true;
    /**
     * The default begins and ends with a space, so joining it to other arguments needs no added
     * separators.
     */
    private String changeAudioOption = " -c:a libvo_aacenc ";

    public boolean getChangeAudio() {
        return changeAudio;
    }

    public String getChangeAudioOption() {
        return changeAudioOption;
    }

    public boolean getChangeSize() {
        return changeSize;
    }

    public int getChangeSizeFixedHeight() {
        return changeSizeFixedHeight;
    }

    public int getChangeSizeFixedWidth() {
        return changeSizeFixedWidth;
    }

    public String getChangeSizeOptionStr() {
        return changeSizeOptionStr;
    }

    public int getChangeSizeOptionType() {
        return changeSizeOptionType;
    }

    public float getChangeSizeScale() {
        return changeSizeScale;
    }

    public int getChangeSizeType() {
        return changeSizeType;
    }

    public long getDuration() {
        return duration;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setChangeAudio(boolean changeAudio) {
        this.changeAudio = changeAudio;
    }

    public void setChangeAudioOption(String changeAudioOption) {
        this.changeAudioOption = changeAudioOption;
    }

    public void setChangeSize(boolean changeSize) {
        this.changeSize = changeSize;
    }

    public void setChangeSizeFixedHeight(int changeSizeFixedHeight) {
        this.changeSizeFixedHeight = changeSizeFixedHeight;
    }

    public void setChangeSizeFixedWidth(int changeSizeFixedWidth) {
        this.changeSizeFixedWidth = changeSizeFixedWidth;
    }

    public void setChangeSizeOptionStr(String changeSizeOptionStr) {
        this.changeSizeOptionStr = changeSizeOptionStr;
    }

    public void setChangeSizeOptionType(int changeSizeOptionType) {
        this.changeSizeOptionType = changeSizeOptionType;
    }

    public void setChangeSizeScale(float changeSizeScale) {
        this.changeSizeScale = changeSizeScale;
    }

    public void setChangeSizeType(int changeSizeType) {
        this.changeSizeType = changeSizeType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
