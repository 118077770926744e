/*
 * Stores one user record: id, register type, phone, WeChat id and info, photo-upload and real-name
 * flags, nickname, real name, nationality, certificate type, number and validity, sex, birthday,
 * verify type, reviewer id, review time, review state, failure reason and activation status. Each
 * field has a getter and setter that copy the value in or out with no validation. Dates are kept
 * as plain strings. The constructor sets every field, so strings start as "" and the numeric
 * fields start at fixed values.
 */
package com.fk189.fkplayer.model;

/**
 * Extends BaseModel and adds the user fields together with a fixed serialVersionUID.
 */
public class CommonUserModel extends BaseModel {

    public int getActStatus() {
        return actStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCardDate() {
        return cardDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * Certificate type is a short; it starts at 0.
     */
    public short getCardType() {
        return cardType;
    }

    public String getFkCheckDate() {
        return fkCheckDate;
    }

    /**
     * Review state is a boolean, so it can hold only two states; it starts false.
     */
    public boolean getFkCheckFlag() {
        return fkCheckFlag;
    }

    public String getFkCheckUserID() {
        return fkCheckUserID;
    }

    public String getFkFailReason() {
        return fkFailReason;
    }

    public int getNationality() {
        return nationality;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getPhotoUploadFlag() {
        return photoUploadFlag;
    }

    public boolean getRealAuthFlag() {
        return realAuthFlag;
    }

    public String getRealName() {
        return realName;
    }

    public short getRegisterType() {
        return registerType;
    }

    /**
     * Returns the stored boolean, false by default.
     */
    public boolean getSex() {
        return sex;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Verify type is a short that starts at -1, unlike the other numeric fields, which start at 0
     * or 1.
     */
    public short getVerify() {
        return verify;
    }

    public String getWechatId() {
        return wechatId;
    }

    public String getWechatInfo() {
        return wechatInfo;
    }

    /**
     * Stores any int; activation status starts at 1.
     */
    public void setActStatus(int actStatus) {
        this.actStatus = actStatus;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Takes a short, so an int needs a cast that wraps past 32767, e.g. (short) 40000 stores
     * -25536.
     */
    public void setCardType(short cardType) {
        this.cardType = cardType;
    }

    public void setFkCheckDate(String fkCheckDate) {
        this.fkCheckDate = fkCheckDate;
    }

    public void setFkCheckFlag(boolean fkCheckFlag) {
        this.fkCheckFlag = fkCheckFlag;
    }

    public void setFkCheckUserID(String fkCheckUserID) {
        this.fkCheckUserID = fkCheckUserID;
    }

    public void setFkFailReason(String fkFailReason) {
        this.fkFailReason = fkFailReason;
    }

    public void setNationality(int nationality) {
        this.nationality = nationality;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoUploadFlag(boolean photoUploadFlag) {
        this.photoUploadFlag = photoUploadFlag;
    }

    public void setRealAuthFlag(boolean realAuthFlag) {
        this.realAuthFlag = realAuthFlag;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRegisterType(short registerType) {
        this.registerType = registerType;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerify(short verify) {
        this.verify = verify;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public void setWechatInfo(String wechatInfo) {
        this.wechatInfo = wechatInfo;
    }

    /**
     * Java serialization compares this value when reading; keeping it unchanged when fields are
     * added lets streams written before still be read.
     */
    private static final long serialVersionUID = -1675669975543547337L;

    private String userID;	//用户ID
    private short registerType;	//注册类型
    private String phone;	//手机号码
    private String wechatId;	//微信ID
    private String wechatInfo;	//微信信息
    private boolean photoUploadFlag;	//头像上传标志
    private boolean realAuthFlag;	//是否实名认证
    private String userName;	//用户昵称
    private String realName;	//实名名字
    private int nationality;	//用户国籍
    private short cardType;	//证件类型
    private String cardNo;	//证件号码
    /**
     * Dates and times are plain strings; no format is enforced when they are set.
     */
    private String cardDate;	//证件有效期
    private boolean sex;	//性别
    private String birthday;	//生日
    /**
     * Starts at -1 in the constructor.
     */
    private short verify;	//验证类型
    private String fkCheckUserID;	//审核经办人ID
    private String fkCheckDate;	//审核时间
    private boolean fkCheckFlag;	//审核状态
    private String fkFailReason;	//审核不通过原因
    /**
     * Starts at 1 in the constructor.
     */
    private int actStatus;	//激活状态

    /**
     * Runs the BaseModel constructor first, then sets every field declared here; strings get "" so
     * none is null.
     */
    public CommonUserModel() {
        super();
        this.userID = "";
        this.registerType = 0;
        this.phone = "";
        this.wechatId = "";
        this.wechatInfo = "";
        this.photoUploadFlag = false;
        this.realAuthFlag = false;
        this.userName = "";
        this.realName = "";
        this.nationality = 0;
        this.cardType = 0;
        this.cardNo = "";
        this.cardDate = "";
        this.sex = false;
        this.birthday = "";
        // -1 here differs from the 0 given to the other short fields.
        this.verify = -1;
        this.fkCheckUserID = "";
        this.fkCheckDate = "";
        this.fkCheckFlag = false;
        this.fkFailReason = "";
        // The only field that starts at 1.
        this.actStatus = 1;
    }


}
