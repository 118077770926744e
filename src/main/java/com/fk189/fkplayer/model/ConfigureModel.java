/*
 * Stores one device's configuration: ids for device, user, company, group and sub-user, a domain,
 * resource, font, hardware, service and player version numbers, clear, cloud and auto-upgrade
 * flags, and play type, card id and name. It also holds a keyword, serial number, licence,
 * production date, MAC, user type, language, a lock-screen flag and period, and a rental flag,
 * user, open id and period. Each field has a plain getter and setter with no checks. The three
 * lock and rental flags are boxed Boolean values, unlike the primitive flags. The constructor
 * gives every field a non-null default.
 */
package com.fk189.fkplayer.model;

/**
 * Extends BaseModel and adds the configuration fields.
 */
public class ConfigureModel extends BaseModel {
    public boolean getAutoUpgrade() {
        return autoUpgrade;
    }

    /**
     * Card id starts at 3, not 0.
     */
    public int getCardID() {
        return cardID;
    }

    public String getCardName() {
        return cardName;
    }

    public boolean getClearFlag() {
        return clearFlag;
    }

    public boolean getCloudFlag() {
        return cloudFlag;
    }

    /**
     * Company and group ids are strings and both default to "10000".
     */
    public String getCompanyID() {
        return companyID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Version numbers are ints and all start at 0.
     */
    public int getFontVer() {
        return fontVer;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getHardVer() {
        return hardVer;
    }

    public int getKeyWord() {
        return keyWord;
    }

    /**
     * Language starts at 1; any int is accepted by the setter.
     */
    public int getLanguage() {
        return language;
    }

    public String getLicense() {
        return license;
    }

    /**
     * Lock and rental dates are plain strings that start empty; no format is checked.
     */
    public String getLockEndDate() {
        return lockEndDate;
    }

    /**
     * Returns a Boolean object; assigning it to a boolean unboxes it, which throws
     * NullPointerException if setLockFlag(null) was called.
     */
    public Boolean getLockFlag() {
        return lockFlag;
    }

    public String getLockStartDate() {
        return lockStartDate;
    }

    /**
     * Also boxed, so it has the same unboxing rule as getLockFlag.
     */
    public Boolean getLockTimeFlag() {
        return lockTimeFlag;
    }

    public String getMac() {
        return mac;
    }

    public String getOpenID() {
        return openID;
    }

    public String getOrganizationNo() {
        return organizationNo;
    }

    public int getPlayType() {
        return playType;
    }

    public int getPlayerVer() {
        return playerVer;
    }

    public String getProductDate() {
        return productDate;
    }

    public String getRentEndDate() {
        return rentEndDate;
    }

    /**
     * Boxed like the lock flags, so a null stored through setRentFlag fails when it is unboxed.
     */
    public Boolean getRentFlag() {
        return rentFlag;
    }

    public String getRentStartDate() {
        return rentStartDate;
    }

    public String getRentUserID() {
        return rentUserID;
    }

    public int getResVer() {
        return resVer;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public int getServiceVer() {
        return serviceVer;
    }

    public String getSubUserID() {
        return subUserID;
    }

    public String getUserID() {
        return userID;
    }

    public int getUserType() {
        return userType;
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }

    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }

    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFontVer(int fontVer) {
        this.fontVer = fontVer;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setHardVer(int hardVer) {
        this.hardVer = hardVer;
    }

    public void setKeyWord(int keyWord) {
        this.keyWord = keyWord;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLockEndDate(String lockEndDate) {
        this.lockEndDate = lockEndDate;
    }

    /**
     * Takes a Boolean, so null is accepted here, unlike the setters for the primitive flags.
     */
    public void setLockFlag(Boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public void setLockStartDate(String lockStartDate) {
        this.lockStartDate = lockStartDate;
    }

    public void setLockTimeFlag(Boolean lockTimeFlag) {
        this.lockTimeFlag = lockTimeFlag;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setOrganizationNo(String organizationNo) {
        this.organizationNo = organizationNo;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setPlayerVer(int playerVer) {
        this.playerVer = playerVer;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public void setRentEndDate(String rentEndDate) {
        this.rentEndDate = rentEndDate;
    }

    public void setRentFlag(Boolean rentFlag) {
        this.rentFlag = rentFlag;
    }

    public void setRentStartDate(String rentStartDate) {
        this.rentStartDate = rentStartDate;
    }

    public void setRentUserID(String rentUserID) {
        this.rentUserID = rentUserID;
    }

    public void setResVer(int resVer) {
        this.resVer = resVer;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setServiceVer(int serviceVer) {
        this.serviceVer = serviceVer;
    }

    public void setSubUserID(String subUserID) {
        this.subUserID = subUserID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * The string ids start as "", except companyID and groupID.
     */
    private String deviceID;
    private String userID;
    private String companyID;
    private String groupID;
    private String domain;
    /**
     * Resource and font versions are ints starting at 0.
     */
    private int resVer;
    private int fontVer;
    /**
     * These flags are primitive booleans, so they can never be null.
     */
    private boolean clearFlag;
    private boolean cloudFlag;
    private boolean autoUpgrade;
    private String organizationNo;
    private int playType;
    private int cardID;
    private String cardName;
    /**
     * Keyword is an int with a default of 0.
     */
    private int keyWord;
    private String serialNum;
    private int hardVer;
    private int serviceVer;
    private int playerVer;
    private String license;
    private String productDate;
    private String mac;
    private int userType;
    private String subUserID;
    private int language;
    /**
     * Boxed Boolean, so it can be true, false or null.
     */
    private Boolean lockFlag;// 锁屏标志
    private Boolean lockTimeFlag;// 锁屏时间标志
    private String lockStartDate;// 锁屏生效开始时间
    private String lockEndDate;// 锁屏生效结束时间

    /**
     * Boxed like the lock flags; it starts false.
     */
    private Boolean rentFlag;// 屏幕租赁标志
    private String rentUserID;// 租赁用户ID
    private String openID;
    private String rentStartDate;// 租赁生效开始时间
    private String rentEndDate;// 租赁生效结束时间

    /**
     * Calls the BaseModel constructor, then sets every field here, including the boxed flags, so
     * no getter returns null on a new instance.
     */
    public ConfigureModel() {
        super();
        this.deviceID = "";
        this.userID = "";
        // Both ids start with the same string value.
        this.companyID = "10000";
        this.groupID = "10000";
        this.domain = "";
        this.resVer = 0;
        this.fontVer = 0;
        this.clearFlag = false;
        this.cloudFlag = false;
        this.autoUpgrade = false;
        this.organizationNo = "";
        this.playType = 0;
        // 3 is the only non-zero default among the card fields.
        this.cardID = 3;
        this.cardName = "";
        this.keyWord = 0;
        this.serialNum = "";
        this.hardVer = 0;
        this.serviceVer = 0;
        this.playerVer = 0;
        this.license = "";
        this.productDate = "";
        this.mac = "";
        this.userType = 0;
        this.subUserID = "";
        // Language defaults to 1, not 0.
        this.language = 1;
        // Autoboxing stores Boolean.FALSE, so the boxed flags start non-null.
        this.lockFlag = false;
        this.lockTimeFlag = false;
        this.lockStartDate = "";
        this.lockEndDate = "";
        this.rentFlag = false;
        this.rentUserID = "";
        this.openID = "";
        this.rentStartDate = "";
        this.rentEndDate = "";
    }

}
