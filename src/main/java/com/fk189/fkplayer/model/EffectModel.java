package com.fk189.fkplayer.model;

/**
 * Text and animation settings layered on FkObjectModel. No setter validates or clamps, so callers
 * must keep every range noted below.
 */
public class EffectModel extends FkObjectModel {
    /*字体*/
    private String fontID = "100001";                         // 字体ID
    private int fontSize = 16;                              // 字体大小
    private boolean fontBold = false;                       // 是否加粗
    private boolean fontItalic = false;                     // 是否斜体
    /**
     * fontT and the two position fields are bytes, so they hold -128 to 127. A value such as 200
     * cast to byte wraps to -56.
     */
    private byte fontT = 0;
    private boolean fontUnderline = false;                  // 是否下划线

    private byte fontPositionX = 0;
    private byte fontPositionY = 0;

    /**
     * 0xFFFF0000 is an int literal, so the long is sign-extended and holds -65536. Only its low 32
     * bits read 0xFFFF0000. The stroke color default behaves the same way, while 0x00000000 stays
     * 0.
     */
    private long fontColorRGB = 0xFFFF0000;                   // 字体的颜色
    /**
     * Defaults to -1, which cannot be mistaken for any non-negative spacing. The setter accepts
     * any int.
     */
    private int fontInterval = -1;                        // 字符间隔

    /* 段落 */
    private long      partitionColorRGB = 0x00000000;                    // 段落颜色

    // 入场动画
    private byte      inEffectsIndex = 0;                    // 进入效果编号
    /**
     * Effect values are ints while effect indexes are bytes, so an index above 127 cannot be
     * stored without wrapping.
     */
    private int      inEffectsValue = 0;                    // 进入效果值

    /**
     * Entry and exit speeds both default to 2. Both are bytes, so they share the -128 to 127
     * limit.
     */
    private byte      inSpeedValue = 2;                      // 进入效果速度

    /** 出场动画 */
    private boolean   outFlag = false;                    // 是否使用出场动画
    /**
     * The exit effect fields keep their defaults unless set, and outFlag starts false.
     */
    private byte      outEffectsIndex = 0;                // 出场动画编号
    private int      outEffectsValue = 0;                    // 出场效果值
    private byte      outSpeedValue = 2;                  //出场速度

    private byte      inEffectsMcuIndex = 0;                 // 入场动画MCU编号

    /**
     * Starts at 0 and is only stored here. This class never derives it from text.
     */
    private int       imageNum = 0;                    // 文字内容的个数, 主要用于识别多行文字效果
    private String text = "Content";                                   //文字内容

    //字描边
    private boolean strokeFlag = false;                    // 是否使用进入字描边
    /**
     * Held as an int, so nothing stops values outside 0~255 from reaching code that expects that
     * range.
     */
    private int fontScaleY = 0;                        // 字符Y缩放, 取值范围: 0~255
    /**
     * A byte covers the listed 1-64 range, but 0 and negative values are accepted too.
     */
    private byte strokeValue = 1;                          // 描边大小 1-64
    private long strokeColorRGB = 0xFFFF0000;                 // 描边颜色

    /**
     * @return the fontBold
     */
    public boolean getFontBold() {
        return fontBold;
    }

    /**
     * @return the fontColorRGB
     */
    public long getFontColorRGB() {
        return fontColorRGB;
    }

    /**
     * @return the fontID
     */
    public String getFontID() {
        return fontID;
    }

    /**
     * @return the fontInterval
     */
    public int getFontInterval() {
        return fontInterval;
    }

    /**
     * @return the fontItalic
     */
    public boolean getFontItalic() {
        return fontItalic;
    }

    public byte getFontPositionX() {
        return fontPositionX;
    }

    public byte getFontPositionY() {
        return fontPositionY;
    }

    /**
     * @return the fontScaleY
     */
    public int getFontScaleY() {
        return fontScaleY;
    }

    /**
     * @return the fontSize
     */
    public int getFontSize() {
        return fontSize;
    }

    public byte getFontT() {
        return fontT;
    }

    /**
     * @return the fontUnderline
     */
    public boolean getFontUnderline() {
        return fontUnderline;
    }

    /**
     * @return the imageNum
     */
    public int getImageNum() {
        return imageNum;
    }

    /**
     * @return the inEffectsIndex
     */
    public byte getInEffectsIndex() {
        return inEffectsIndex;
    }

    /**
     * @return the 入场动画MCU编号
     */
    public byte getInEffectsMcuIndex() {
        return inEffectsMcuIndex;
    }

    public int getInEffectsValue() {
        return inEffectsValue;
    }

    /**
     * @return the inSpeedValue
     */
    public byte getInSpeedValue() {
        return inSpeedValue;
    }

    /**
     * @return the outEffectsValue
     */
    public int getOutEffectsValue() {
        return outEffectsValue;
    }

    /**
     * @return the outEffectsIndex
     */
    public byte getOutEffectsIndex() {
        return outEffectsIndex;
    }

    /**
     * @return the outFlag
     */
    public boolean getOutFlag() {
        return outFlag;
    }

    /**
     * @return the outSpeedValue
     */
    public byte getOutSpeedValue() {
        return outSpeedValue;
    }

    /**
     * @return the partitionColorRGB
     */
    public long getPartitionColorRGB() {
        return partitionColorRGB;
    }

    public long getStrokeColorRGB() {
        return strokeColorRGB;
    }

    /**
     * @return the strokeFlag
     */
    public boolean getStrokeFlag() {
        return strokeFlag;
    }

    public byte getStrokeValue() {
        return strokeValue;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param fontBold the fontBold to set
     */
    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    /**
     * @param fontColorRGB the fontColorRGB to set
     */
    public void setFontColorRGB(long fontColorRGB) {
        this.fontColorRGB = fontColorRGB;
    }

    /**
     * @param fontID the fontID to set
     */
    public void setFontID(String fontID) {
        this.fontID = fontID;
    }

    /**
     * @param fontInterval the fontInterval to set
     */
    public void setFontInterval(int fontInterval) {
        this.fontInterval = fontInterval;
    }

    /**
     * @param fontItalic the fontItalic to set
     */
    public void setFontItalic(boolean fontItalic) {
        this.fontItalic = fontItalic;
    }

    public void setFontPositionX(byte fontPositionX) {
        this.fontPositionX = fontPositionX;
    }

    public void setFontPositionY(byte fontPositionY) {
        this.fontPositionY = fontPositionY;
    }

    /**
     * @param fontScaleY the fontScaleY to set
     */
    public void setFontScaleY(int fontScaleY) {
        this.fontScaleY = fontScaleY;
    }

    /**
     * @param fontSize the fontSize to set
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontT(byte fontT) {
        this.fontT = fontT;
    }

    /**
     * @param fontUnderline the fontUnderline to set
     */
    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    /**
     * @param inEffectsIndex the inEffectsIndex to set
     */
    public void setInEffectsIndex(byte inEffectsIndex) {
        this.inEffectsIndex = inEffectsIndex;
    }

    /**
     * @param mcuIndex the inEffectsMcuIndex to set
     */
    public void setInEffectsMcuIndex(byte mcuIndex) {
        this.inEffectsMcuIndex = mcuIndex;
    }

    public void setInEffectsValue(int inEffectsValue) {
        this.inEffectsValue = inEffectsValue;
    }

    /**
     * @param inSpeedValue the inSpeedValue to set
     */
    public void setInSpeedValue(byte inSpeedValue) {
        this.inSpeedValue = inSpeedValue;
    }

    public void setOutEffectsIndex(byte outEffectsIndex) {
        this.outEffectsIndex = outEffectsIndex;
    }

    public void setOutEffectsValue(int outEffectsValue) {
        this.outEffectsValue = outEffectsValue;
    }

    /**
     * @param outFlag the outFlag to set
     */
    public void setOutFlag(boolean outFlag) {
        this.outFlag = outFlag;
    }

    /**
     * @param outSpeedValue the outSpeedValue to set
     */
    public void setOutSpeedValue(byte outSpeedValue) {
        this.outSpeedValue = outSpeedValue;
    }

    /**
     * @param partitionColorRGB the partitionColorRGB to set
     */
    public void setPartitionColorRGB(long partitionColorRGB) {
        this.partitionColorRGB = partitionColorRGB;
    }

    public void setStrokeColorRGB(long strokeColorRGB) {
        this.strokeColorRGB = strokeColorRGB;
    }

    /**
     * @param strokeFlag the strokeFlag to set
     */
    public void setStrokeFlag(boolean strokeFlag) {
        this.strokeFlag = strokeFlag;
    }

    public void setStrokeValue(byte strokeValue) {
        this.strokeValue = strokeValue;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
}
