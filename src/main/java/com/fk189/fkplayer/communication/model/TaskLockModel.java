/*
 * Holds the values of a lock task on top of TaskScheduleModel: a lock command code, lock and
 * time-lock flags with start and end dates, a password, a mode, an optional message and a status
 * flag. Every field starts at 0, false or an empty string and changes only through its setter,
 * which stores the value unchanged.
 */
package com.fk189.fkplayer.communication.model;

public class TaskLockModel extends TaskScheduleModel {

    /**
     * Fixed serialization version id; changing it breaks deserialization of instances written with
     * the current value.
     */
    private static final long serialVersionUID = 1008585055433433219L;

    private int lockCmd = 0;

    private boolean lockFlag = false;

    private boolean lockTimeFlag = false;

    private String lockStartDate = "";

    private String lockEndDate = "";

    /**
     * The password is held as a plain String, and getLockPassword returns it exactly as stored.
     */
    private String lockPassword = "";

    private int lockMode = 0;

    private boolean lockMsgFlag = false;

    private String lockMsg = "";

    private boolean lockStatus = false;

    public int getLockCmd() {
        return lockCmd;
    }

    public String getLockEndDate() {
        return lockEndDate;
    }

    public boolean getLockFlag() {
        return lockFlag;
    }

    public int getLockMode() {
        return lockMode;
    }

    public String getLockMsg() {
        return lockMsg;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public String getLockStartDate() {
        return lockStartDate;
    }

    public boolean getLockTimeFlag() {
        return lockTimeFlag;
    }

    /**
     * isLockFlag and isLockTimeFlag duplicate getLockFlag and getLockTimeFlag and return the same
     * fields.
     */
    public boolean isLockFlag() {
        return lockFlag;
    }

    public boolean isLockMsgFlag() {
        return lockMsgFlag;
    }

    public boolean isLockStatus() {
        return lockStatus;
    }

    public boolean isLockTimeFlag() {
        return lockTimeFlag;
    }

    public void setLockCmd(int lockCmd) {
        this.lockCmd = lockCmd;
    }

    public void setLockEndDate(String lockEndDate) {
        this.lockEndDate = lockEndDate;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public void setLockMsg(String lockMsg) {
        this.lockMsg = lockMsg;
    }

    public void setLockMsgFlag(boolean lockMsgFlag) {
        this.lockMsgFlag = lockMsgFlag;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public void setLockStartDate(String lockStartDate) {
        this.lockStartDate = lockStartDate;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setLockTimeFlag(boolean lockTimeFlag) {
        this.lockTimeFlag = lockTimeFlag;
    }
}
