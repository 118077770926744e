/*
 * Keeps settings for a media item as plain fields: width and height, an optional crop rectangle
 * and crop time range, an optional duration, a stream flag, resize settings, and free-text size
 * and audio option strings. Each flag and its values are separate fields that the accessors read
 * and write directly with no checks. So nothing here makes crop values fit inside width and
 * height, or makes cropTimeEnd come after cropTimeStart.
 */
package com.fk189.fkplayer.model;

public class MovieContentModel extends ContentModel {
    private int width = 0;
    private int height = 0;
    /**
     * cropAreaFlag is stored apart from cropX, cropY, cropWidth and cropHeight, which keep their
     * values whichever way the flag is set.
     */
    private boolean cropAreaFlag = false;
    private int cropX = 0;
    private int cropY = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private boolean cropTimeFlag = false;
    /**
     * Crop and duration times are long while dimensions are int. All start at 0, and this class
     * attaches no unit to them.
     */
    private long cropTimeStart = 0;
    private long cropTimeEnd = 0;
    private boolean durationTimeFlag = false;
    private long durationTime = 0;
    private boolean isStream = false;
    private boolean changeSize = true;
    private int changeSizeType = 0;
    /**
     * changeSizeScale is a float defaulting to 100, beside fixed width and height defaults of 100.
     * changeSizeType and changeSizeOptionType are plain ints whose values are not interpreted
     * here.
     */
    private float changeSizeScale = 100;
    private int changeSizeFixedWidth = 100;
    private int changeSizeFixedHeight = 100;
    private int changeSizeOptionType = 2;
    /**
     * Option strings are kept verbatim. The audio default keeps its leading and trailing spaces,
     * because nothing trims them on set or get.
     */
    private String changeSizeOption = "-preset slow -crf 18 -r 25";
    private boolean changeAudio = true;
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

    public String getChangeSizeOption() {
        return changeSizeOption;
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

    public boolean getCropAreaFlag() {
        return cropAreaFlag;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public long getCropTimeEnd() {
        return cropTimeEnd;
    }

    public boolean getCropTimeFlag() {
        return cropTimeFlag;
    }

    public long getCropTimeStart() {
        return cropTimeStart;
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

    /**
     * Returns a boxed Long made from the primitive field, so the result is never null. Compare two
     * results with equals or unbox them, because == on boxed Longs is reliable only for values in
     * the cached range -128 to 127.
     */
    public Long getDurationTime() {
        return durationTime;
    }

    public boolean getDurationTimeFlag() {
        return durationTimeFlag;
    }

    public int getHeight() {
        return height;
    }


    public int getWidth() {
        return width;
    }

    /**
     * The stream flag uses isStream/setStream naming while the other flags use get-style getters,
     * so the isStream field is written through setStream.
     */
    public boolean isStream() {
        return isStream;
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

    public void setChangeSizeOption(String changeSizeOption) {
        this.changeSizeOption = changeSizeOption;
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

    public void setCropAreaFlag(boolean cropAreaFlag) {
        this.cropAreaFlag = cropAreaFlag;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setCropTimeEnd(long cropTimeEnd) {
        this.cropTimeEnd = cropTimeEnd;
    }

    public void setCropTimeFlag(boolean cropTimeFlag) {
        this.cropTimeFlag = cropTimeFlag;
    }

    public void setCropTimeStart(long cropTimeStart) {
        this.cropTimeStart = cropTimeStart;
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

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setDurationTimeFlag(boolean durationTimeFlag) {
        this.durationTimeFlag = durationTimeFlag;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStream(boolean isStream) {
        this.isStream = isStream;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
