/*
 * Carries the settings of one display module as a task record, on top of the shared task fields
 * inherited from TaskScheduleModel. These settings are the identifiers, the color type, the pixel
 * size of a unit, the scan and driver IC choices, and several parameter strings. Each property is
 * a private field with a getter and setter that store and return the value unchanged, with no
 * validation and no derived values. Numbers start at fixed defaults and every String field starts
 * non-null, so a fresh instance can be read without null checks.
 */
package com.fk189.fkplayer.communication.model;

public class TaskModuleModel extends TaskScheduleModel {
    /**
     * moduleID and factoryID default to the same literal, so an instance where neither is set
     * reports identical module and factory identifiers.
     */
    private String moduleID = "100001";
    public String getModuleID() {
        return this.moduleID;
    }
    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    private String factoryID = "100001";
    public String getFactoryID() {
        return this.factoryID;
    }
    public void setFactoryID(String factoryID) {
        this.factoryID = factoryID;
    }

    private String moduleName = "";
    public String getModuleName() {
        return moduleName;
    }
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Stored as a byte, unlike the int color type in TaskSmartScanModel, so callers converting
     * from an int must cast, and values outside -128..127 wrap.
     */
    private byte colorType = 4;			//颜色类型
    public byte getColorType() {
        return colorType;
    }
    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    /**
     * The default unit size is 32 by 16 pixels. Neither dimension is checked, so zero or negative
     * values are stored as given.
     */
    private int unitWidth = 32;			//独立箱体像素宽度
    public int getUnitWidth() {
        return unitWidth;
    }
    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
    }

    private int unitHeight = 16;		//独立箱体像素高度
    public int getUnitHeight() {
        return unitHeight;
    }
    public void setUnitHeight(int unitHeight) {
        this.unitHeight = unitHeight;
    }

    /**
     * scanType and scanHeight both default to 0 and are independent of the unit size fields.
     * Nothing here keeps scanHeight within unitHeight.
     */
    private int scanType = 0;			//扫描类型
    public int getScanType() {
        return scanType;
    }
    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    private int scanHeight = 0;			//扫描箱体高度
    public int getScanHeight() {
        return scanHeight;
    }
    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }


    private int iCTypeID = 0;			//驱动IC类型
    /**
     * The accessor names keep the field's lowercase leading i (getiC..., setiC...). Renaming them
     * to getICTypeID would change the property name seen by reflection-based bean tools.
     */
    public int getiCTypeID() {
        return iCTypeID;
    }
    public void setiCTypeID(int iCTypeID) {
        this.iCTypeID = iCTypeID;
    }

    /**
     * The parameter strings are held as opaque text with no parsing or format check, and an empty
     * string is their unset value.
     */
    private String scanParams = "";		//扫描参数
    public String getScanParams() {
        return scanParams;
    }
    public void setScanParams(String scanParams) {
        this.scanParams = scanParams;
    }

    private String scanData = "";		//扫描数据（旧）
    public String getScanData() {
        return scanData;
    }
    public void setScanData(String scanData) {
        this.scanData = scanData;
    }


    private String iCParams = "";		//IC参数
    public String getiCParams() {
        return iCParams;
    }
    public void setiCParams(String iCParams) {
        this.iCParams = iCParams;
    }

    private String iCExtendParams = "";	//IC扩展参数
    public String getiCExtendParams() {
        return iCExtendParams;
    }
    public void setiCExtendParams(String iCExtendParams) {
        this.iCExtendParams = iCExtendParams;
    }

    private String iCCmdParams = "";	//IC指令参数
    public String getiCCmdParams() {
        return iCCmdParams;
    }
    public void setiCCmdParams(String iCCmdParams) {
        this.iCCmdParams = iCCmdParams;
    }

    private String perforParams = "";	//PerforGroup参数
    public String getPerforParams() {
        return perforParams;
    }
    public void setPerforParams(String perforParams) {
        this.perforParams = perforParams;
    }


    /**
     * The decode IC group mirrors the driver IC group above: a numeric type plus params, extended
     * params and command params strings, each set independently.
     */
    private int decodeIcType = 0;			//编码IC类型
    public int getDecodeIcType() {
        return decodeIcType;
    }
    public void setDecodeIcType(int decodeIcType) {
        this.decodeIcType = decodeIcType;
    }

    private String decodeIcParams = "";		//编码参数
    public String getDecodeIcParams() {
        return decodeIcParams;
    }
    public void setDecodeIcParams(String decodeIcParams) {
        this.decodeIcParams = decodeIcParams;
    }

    private String decodeIcExtendParams = "";	//编码扩展参数
    public String getDecodeIcExtendParams() {
        return decodeIcExtendParams;
    }
    public void setDecodeIcExtendParams(String decodeIcExtendParams) {
        this.decodeIcExtendParams = decodeIcExtendParams;
    }

    private String decodeIcCmdParams = "";	//编码指令参数
    public String getDecodeIcCmdParams() {
        return decodeIcCmdParams;
    }
    public void setDecodeIcCmdParams(String decodeIcCmdParams) {
        this.decodeIcCmdParams = decodeIcCmdParams;
    }

    /**
     * Every instance starts with orderNo 0, so unset modules share the same sort key and this
     * field alone does not decide their relative order.
     */
    private int orderNo = 0;			//排序号
    public int getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
