/*
 * Holds one mutable set of card configuration values on top of the fields inherited from
 * TaskScheduleModel: card identity, user, organization, company and group IDs, version numbers,
 * playback options, and lock and rent settings. Each field is read and written only through a
 * plain getter and setter pair, with no checks, conversion or derived values, so whatever a caller
 * stores is returned unchanged. Defaults are set in the field initializers, so a freshly
 * constructed instance already carries values: every String starts non-null and each number starts
 * at the value shown. Nothing is synchronized, so one instance should not be written from several
 * threads at once.
 */
package com.fk189.fkplayer.communication.model;

public class TaskConfigureModel extends TaskScheduleModel {

    /**
     * Fixed serialization version id; if instances are serialized, changing this value makes
     * streams written with the current value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4004333622282700165L;

    /**
     * Starts at 1 rather than 0, so a card ID that was never set reads as 1; the setter accepts
     * any int, including zero and negatives.
     */
    private int cardID = 1;
    private String cardName = "";
    private int userType = 0;
    private String subUserID = "";
    private String organizationNo = "";
    /**
     * Unlike the other String fields, companyID and groupID start as the string "10000" rather
     * than empty. The value is kept as text, so comparisons must use equals rather than ==.
     */
    private String companyID = "10000";
    private String groupID = "10000";
    private String serialNum = "";
    private String license = "";
    private String productDate = "";
    private String mac = "";
    private int keyWord = 0;
    private String domain = "";
    /**
     * The three version fields start at 100, while resVer and fontVer start at 0; all are plain
     * ints with no range check.
     */
    private int hardVer = 100;
    private int serviceVersion = 100;
    private int playerVersion = 100;
    private int resVer = 0;
    private int fontVer = 0;
    /**
     * Language and playType both start at 1, and their setters accept any int.
     */
    private int language = 1;
    private boolean clearFlag = false;
    private int playType = 1;
    private boolean cloudFlag = false;
    private boolean autoUpgrade = false;
    private boolean lockFlag = false;
    private boolean lockTimeFlag = false;
    /**
     * Lock and rent dates are kept as free-form strings, empty by default. No format is parsed or
     * enforced here, and nothing ties them to lockFlag, lockTimeFlag or rentFlag, so a caller has
     * to keep the flags and dates consistent itself.
     */
    private String lockStartDate = "";
    private String lockEndDate = "";
    private boolean rentFlag = false;
    private String rentUserID = "";
    private String openID = "";
    private String rentStartDate = "";
    private String rentEndDate = "";

    /**
     * Boolean accessors in this class use the get prefix rather than is, so code that looks them
     * up by name must use getAutoUpgrade, getClearFlag and the like.
     */
    public boolean getAutoUpgrade() {
        return autoUpgrade;
    }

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

    public String getCompanyID() {
        return companyID;
    }

    public String getDomain() {
        return domain;
    }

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

    public int getLanguage() {
        return language;
    }

    public String getLicense() {
        return license;
    }

    public String getLockEndDate() {
        return lockEndDate;
    }

    public boolean getLockFlag() {
        return lockFlag;
    }

    public String getLockStartDate() {
        return lockStartDate;
    }

    public boolean getLockTimeFlag() {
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

    public int getPlayerVersion() {
        return playerVersion;
    }

    public String getProductDate() {
        return productDate;
    }

    public String getRentEndDate() {
        return rentEndDate;
    }

    public boolean getRentFlag() {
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

    public int getServiceVersion() {
        return serviceVersion;
    }

    public String getSubUserID() {
        return subUserID;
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

    /**
     * String setters store the argument as given, so passing null replaces the non-null default
     * and later getters return null.
     */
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

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public void setLockStartDate(String lockStartDate) {
        this.lockStartDate = lockStartDate;
    }

    public void setLockTimeFlag(boolean lockTimeFlag) {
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

    public void setPlayerVersion(int playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public void setRentEndDate(String rentEndDate) {
        this.rentEndDate = rentEndDate;
    }

    public void setRentFlag(boolean rentFlag) {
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

    public void setServiceVersion(int serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public void setSubUserID(String subUserID) {
        this.subUserID = subUserID;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
