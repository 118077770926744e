/*
 * Holds the settings of an animation item on top of FkObjectModel: file content, scale, rotate and
 * flip codes, an image count and a frame value, all read and written through plain accessors.
 */
package com.fk189.fkplayer.model;

public class AnimationModel extends FkObjectModel {
    private String fileContent = "";
    /**
     * Scale, rotate and flip are byte codes with defaults 1, 0 and 2; the setters store any byte
     * with no range check.
     */
    private byte scaleType = 1;
    private int imageNum = 1;
    private byte rotateType = 0;
    private byte flipType = 2;
    private int frameValue = 10;

    public String getFileContent() {
        return fileContent;
    }

    public byte getFlipType() {
        return flipType;
    }

    public int getFrameValue() {
        return frameValue;
    }

    public int getImageNum() {
        return imageNum;
    }

    public byte getRotateType() {
        return rotateType;
    }

    public byte getScaleType() {
        return scaleType;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setFlipType(byte flipType) {
        this.flipType = flipType;
    }

    public void setFrameValue(int frameValue) {
        this.frameValue = frameValue;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public void setRotateType(byte rotateType) {
        this.rotateType = rotateType;
    }

    public void setScaleType(byte scaleType) {
        this.scaleType = scaleType;
    }
}
