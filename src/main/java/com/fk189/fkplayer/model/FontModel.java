package com.fk189.fkplayer.model;

/**
 * A font record. Its default fontID "100001" equals the default font chosen in EffectModel.
 */
public class FontModel extends BaseModel {
    private  String fontID = "100001";                      //字体ID
    private String  fontName = "";                              //字体名称
    private String  fontPath = "";                              // 字体路径
    private boolean system = false;                      // 该字库是不是系统条目
    /**
     * Package-private, unlike the other fields, so classes in this package can change it without
     * going through setDownLoad.
     */
    boolean downLoad = false;                   // 是否已经下载到控制卡
    /**
     * Stored as a byte with a default of 3. The numeric codes for font kinds are not defined here.
     */
    private byte type = 3;                               // 字体类型，14孔字，15孔字等

    public boolean getDownLoad() {
        return downLoad;
    }

    /**
     * @return the fontID
     */
    public String getFontID() {
        return fontID;
    }

    /**
     * @return the fontName
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * @return the fontPath
     */
    public String getFontPath() {
        return fontPath;
    }

    /**
     * @return the system
     */
    public boolean getSystem() {
        return system;
    }

    /**
     * @return the FontType
     */
    public byte getType() {
        return type;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }

    /**
     * @param fontID the fontID to set
     */
    public void setFontID(String fontID) {
        this.fontID = fontID;
    }

    /**
     * @param fontName the fontName to set
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * @param fontPath the fontPath to set
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * @param system the system to set
     */
    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * @param type the fontType to set
     */
    public void setType(byte type) {
        this.type = type;
    }
}
