/*
 * Adds picture settings to the fields inherited from EffectModel: rotation and flip types, one
 * colour filter value per channel, a scale type and the picture's content kept as a String. Each
 * member is a plain getter and setter with no checks.
 */
package com.fk189.fkplayer.model;

public class PictureModel extends EffectModel {
    private byte rotateType = 0;    //旋转类型
    /**
     * Flip defaults to 2 and rotation to 0; both are bytes, so only -128..127 can be stored.
     */
    private byte flipType = 2;  //翻转类型
    /**
     * The three filter values are independent ints starting at 0; no range is enforced.
     */
    private int redColorFilterValue = 0;
    private int greenColorFilterValue = 0;
    private int blueColorFilterValue = 0;
    private byte scaleType = 1;     //指定是否需要将图片按比例缩放
    private String fileContent = "";        //保存的图片文件内容

    public int getBlueColorFilterValue() {
        return blueColorFilterValue;
    }

    public String getFileContent() {
        return fileContent;
    }

    public byte getFlipType() {
        return flipType;
    }

    public int getGreenColorFilterValue() {
        return greenColorFilterValue;
    }

    public int getRedColorFilterValue() {
        return redColorFilterValue;
    }

    public byte getRotateType() {
        return rotateType;
    }

    public byte getScaleType() {
        return scaleType;
    }

    public void setBlueColorFilterValue(int blueColorFilterValue) {
        this.blueColorFilterValue = blueColorFilterValue;
    }

    /**
     * The content is kept as a String, which starts empty rather than null.
     */
    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setFlipType(byte flipType) {
        this.flipType = flipType;
    }

    public void setGreenColorFilterValue(int greenColorFilterValue) {
        this.greenColorFilterValue = greenColorFilterValue;
    }

    public void setRedColorFilterValue(int redColorFilterValue) {
        this.redColorFilterValue = redColorFilterValue;
    }

    public void setRotateType(byte rotateType) {
        this.rotateType = rotateType;
    }

    public void setScaleType(byte scaleType) {
        this.scaleType = scaleType;
    }
}
