/*
 * Keeps module settings as plain fields: identifier and user/group strings, a byte colour type,
 * unit width and height, scan and IC parameter strings, decode IC settings, an order number and
 * four boolean flags. Every accessor reads or writes one field directly, with no checks or derived
 * values. Several fields have two accessor spellings, such as getICParams and getiCParams, or
 * getSysFlag and isSysFlag. Both spellings share the same field, so a write through either name is
 * seen by both.
 */
package com.fk189.fkplayer.model;

public class ModuleModel extends BaseModel {
    /**
     * Java serialization compares this value when reading an object back. Changing it makes
     * streams written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6344545035709759383L;

    /**
     * moduleID and factoryID start with the same default string; nothing here keeps them equal or
     * unique afterwards.
     */
    private String moduleID = "100001";
    private String factoryID = "100001";
    private String moduleName = "";
    /**
     * colorType is a byte, so setColorType needs a byte argument. A call like setColorType(1) does
     * not compile, because Java does not narrow an int literal in a method call.
     * setColorType((byte) 1) does compile.
     */
    private byte colorType = 1;
    private String userID = "";
    private String createUserID = "";
    private String modifyUserID = "";
    private String groupID = "";

    /**
     * The default unit is 32 wide by 16 high; the setters accept zero or negative sizes unchanged.
     */
    private int unitWidth = 32;
    private int unitHeight = 16;
    private int scanType = 0;
    private int scanHeight = 0;
    /**
     * iCTypeID is read and written through both getICTypeID/setICTypeID and
     * getiCTypeID/setiCTypeID. The same holds for iCParams, iCExtendParams and iCCmdParams, so
     * either naming can be used interchangeably.
     */
    private int iCTypeID = 0;
    private String scanParams = "";
    private String scanData = "";
    private String iCParams = "";
    private String iCExtendParams = "";
    private String iCCmdParams = "";
    private String perforParams = "";

    /**
     * The decode IC group has the same shape as the IC group, an int type plus three parameter
     * strings. It uses its own fields, so setting one group never changes the other.
     */
    private int decodeIcType = 0;
    private String decodeIcParams = "";
    private String decodeIcExtendParams = "";
    private String decodeIcCmdParams = "";

    /**
     * The flags default to canDelete, download and sys set and temp cleared. Each flag is written
     * only through its own setter.
     */
    private int orderNo = 0;
    private boolean canDeleteFlag = true;
    private boolean downloadFlag = true;
    private boolean sysFlag = true;
    private boolean tempFlag = false;

    public boolean getCanDeleteFlag() {
        return canDeleteFlag;
    }

    public byte getColorType() {
        return colorType;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public String getDecodeIcCmdParams() {
        return decodeIcCmdParams;
    }

    public String getDecodeIcExtendParams() {
        return decodeIcExtendParams;
    }

    public String getDecodeIcParams() {
        return decodeIcParams;
    }

    public int getDecodeIcType() {
        return decodeIcType;
    }

    public boolean getDownloadFlag() {
        return downloadFlag;
    }

    public String getFactoryID() {
        return factoryID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getICCmdParams() {
        return iCCmdParams;
    }

    public String getICExtendParams() {
        return iCExtendParams;
    }

    public String getICParams() {
        return iCParams;
    }

    public int getICTypeID() {
        return iCTypeID;
    }

    public String getModifyUserID() {
        return modifyUserID;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getPerforParams() {
        return perforParams;
    }

    public String getScanData() {
        return scanData;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public String getScanParams() {
        return scanParams;
    }

    public int getScanType() {
        return scanType;
    }

    public boolean getSysFlag() {
        return sysFlag;
    }

    public boolean getTempFlag() {
        return tempFlag;
    }

    public int getUnitHeight() {
        return unitHeight;
    }

    public int getUnitWidth() {
        return unitWidth;
    }

    public String getUserID() {
        return userID;
    }

    public String getiCCmdParams() {
        return iCCmdParams;
    }

    public String getiCExtendParams() {
        return iCExtendParams;
    }

    public String getiCParams() {
        return iCParams;
    }

    public int getiCTypeID() {
        return iCTypeID;
    }

    /**
     * These is-style getters return the same fields as getCanDeleteFlag and getSysFlag.
     * downloadFlag and tempFlag have only get-style getters.
     */
    public boolean isCanDeleteFlag() {
        return canDeleteFlag;
    }

    public boolean isSysFlag() {
        return sysFlag;
    }

    public void setCanDeleteFlag(boolean canDeleteFlag) {
        this.canDeleteFlag = canDeleteFlag;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    public void setDecodeIcCmdParams(String decodeIcCmdParams) {
        this.decodeIcCmdParams = decodeIcCmdParams;
    }

    public void setDecodeIcExtendParams(String decodeIcExtendParams) {
        this.decodeIcExtendParams = decodeIcExtendParams;
    }

    public void setDecodeIcParams(String decodeIcParams) {
        this.decodeIcParams = decodeIcParams;
    }

    public void setDecodeIcType(int decodeIcType) {
        this.decodeIcType = decodeIcType;
    }

    public void setDownloadFlag(boolean downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setFactoryID(String factoryID) {
        this.factoryID = factoryID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setICCmdParams(String iCCmdParams) {
        this.iCCmdParams = iCCmdParams;
    }

    public void setICExtendParams(String iCExtendParams) {
        this.iCExtendParams = iCExtendParams;
    }

    public void setICParams(String iCParams) {
        this.iCParams = iCParams;
    }

    public void setICTypeID(int iCTypeID) {
        this.iCTypeID = iCTypeID;
    }

    public void setModifyUserID(String modifyUserID) {
        this.modifyUserID = modifyUserID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setPerforParams(String perforParams) {
        this.perforParams = perforParams;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public void setScanParams(String scanParams) {
        this.scanParams = scanParams;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setSysFlag(boolean sysFlag) {
        this.sysFlag = sysFlag;
    }

    public void setTempFlag(boolean tempFlag) {
        this.tempFlag = tempFlag;
    }

    public void setUnitHeight(int unitHeight) {
        this.unitHeight = unitHeight;
    }

    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setiCCmdParams(String iCCmdParams) {
        this.iCCmdParams = iCCmdParams;
    }

    public void setiCExtendParams(String iCExtendParams) {
        this.iCExtendParams = iCExtendParams;
    }

    public void setiCParams(String iCParams) {
        this.iCParams = iCParams;
    }

    public void setiCTypeID(int iCTypeID) {
        this.iCTypeID = iCTypeID;
    }

    /**
     * Static accessor for the serialVersionUID constant; it needs no instance and always returns
     * the same value.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
