/*
 * Carries one batch request made through an API call, adding to the fields inherited from
 * TaskScheduleModel. It stores the batch id, a command code, the batch files as one string and a
 * duplicate-handling flag. It also holds settings for an extra display line (kind, text, duration,
 * colour type) and separate status values for sending, receiving and the batch, plus a progress
 * value. All members are plain accessors, so the rules in the field comments are conventions
 * callers must keep.
 */
package com.fk189.fkplayer.communication.model;

/**
 * API代入数据请求
 */
public class TaskApiCallBatModel extends TaskScheduleModel {
    private String batId;// 批处理id
    private int batCmd;// 批处理执行内容，用来分析代表哪个命令类型等等
    /**
     * The files are held as a single string, so any separator format is up to whoever builds and
     * reads it.
     */
    private String batFiles;// 批处理文件
    private int cancelSameFlag;// 重复执行标记，0代表可忽略并返回成功，1代表需要提示

    // 命令附加行的类型，0代表没有；1代表提示信息，2代表进度条
    private int showInfoFlag;
    /**
     * Per the flag comment above, the text matters when showInfoFlag is 1 and the time when it is
     * 2; the setters do not enforce this.
     */
    private String showInfoText;// 命令的提示文字
    private int showInfoTime;// 进度条的执行时间秒数
    private int showInfoType;// 0-代表红色文字，1-代表绿色警告字符，2-代表黄色警告字符

    /**
     * The byte total is a long while progress is an int. No range, such as 0 to 100, is kept for
     * progress here.
     */
    private long totalBytes;

    private int sendStatus;
    private int recvStatus;
    private int batStatus;
    private int progress;

    public int getBatCmd() {
        return batCmd;
    }

    public String getBatFiles() {
        return batFiles;
    }

    public String getBatId() {
        return batId;
    }

    public int getBatStatus() {
        return batStatus;
    }

    public int getCancelSameFlag() {
        return cancelSameFlag;
    }

    public int getProgress() {
        return progress;
    }

    public int getRecvStatus() {
        return recvStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getShowInfoFlag() {
        return showInfoFlag;
    }

    public String getShowInfoText() {
        return showInfoText;
    }

    public int getShowInfoTime() {
        return showInfoTime;
    }

    public int getShowInfoType() {
        return showInfoType;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setBatCmd(int batCmd) {
        this.batCmd = batCmd;
    }

    public void setBatFiles(String batFiles) {
        this.batFiles = batFiles;
    }

    public void setBatId(String batId) {
        this.batId = batId;
    }

    public void setBatStatus(int batStatus) {
        this.batStatus = batStatus;
    }

    public void setCancelSameFlag(int cancelSameFlag) {
        this.cancelSameFlag = cancelSameFlag;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecvStatus(int recvStatus) {
        this.recvStatus = recvStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setShowInfoFlag(int showInfoFlag) {
        this.showInfoFlag = showInfoFlag;
    }

    public void setShowInfoText(String showInfoText) {
        this.showInfoText = showInfoText;
    }

    public void setShowInfoTime(int showInfoTime) {
        this.showInfoTime = showInfoTime;
    }

    public void setShowInfoType(int showInfoType) {
        this.showInfoType = showInfoType;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
