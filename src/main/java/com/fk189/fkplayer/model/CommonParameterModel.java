/*
 * Stores one set of LED screen parameters: device name, width and height, colour type, card,
 * module, chip, decoder-chip and scan-type fields, a shared phone number, remarks, content and a
 * selection flag, plus an id and a user id. Accessors store and return values unchanged with no
 * checks. The constructor fills each field, so the strings start as "" and stay non-null unless a
 * setter is given null.
 */
package com.fk189.fkplayer.model;

/**
 * Extends BaseModel and adds the parameter fields, each with a getter and setter.
 */
public class CommonParameterModel extends BaseModel
{
    public String getCardType() {
        return cardType;
    }

    public int getColorType() {
        return colorType;
    }

    public String getContent() {
        return content;
    }

    public String getDecodeIcType() {
        return decodeIcType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Height and width are kept as text, so code that needs numbers has to parse them; the default
     * "256" parses to 256, while "" makes Integer.parseInt throw NumberFormatException.
     */
    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getScanType() {
        return scanType;
    }

    /**
     * Selection flag, false until setSelected(true).
     */
    public boolean getSelected() {
        return selected;
    }

    public String getSharePhone() {
        return sharePhone;
    }

    public String getUserId() {
        return userId;
    }

    public String getWidth() {
        return width;
    }

    public String getiCType() {
        return iCType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Any int is accepted; no set of colour types is enforced here.
     */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDecodeIcType(String decodeIcType) {
        this.decodeIcType = decodeIcType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSharePhone(String sharePhone) {
        this.sharePhone = sharePhone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setiCType(String iCType) {
        this.iCType = iCType;
    }

    private String id;
    private String userId;
    private String deviceName; // 设备名称
    /**
     * Width and height are Strings, not ints, so nothing here stops a non-numeric value.
     */
    private String width; // LED屏宽度
    private String height; // LED屏高度
    private int colorType; // LED屏颜色类型
    private String cardType; // 卡类型
    private String moduleName; // 模组名称
    private String iCType; // 芯片型号
    private String decodeIcType; // 译码芯片类型
    private String scanType; // 扫描方式
    private String sharePhone; // 共享手机号
    private String remarks; // 通用参数备注
    private String content; // 通用参数内容
    private boolean selected; // 是否选中

    /**
     * Calls the BaseModel constructor first, then overwrites every field declared here with a
     * default.
     */
    public CommonParameterModel() {
        super();
        this.id = "";
        this.userId = "";
        this.deviceName = "";
        // The default screen is square, 256 by 256, stored as the strings "256".
        this.width = "256";
        this.height = "256";
        this.colorType = 0;
        this.cardType = "";
        this.moduleName = "";
        this.iCType = "";
        this.decodeIcType = "";
        this.scanType = "";
        this.sharePhone = "";
        this.remarks = "";
        this.content = "";
        this.selected = false;
    }
}
