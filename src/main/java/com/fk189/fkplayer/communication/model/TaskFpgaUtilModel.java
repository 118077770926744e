/*
 * Holds the values for an FPGA task on top of TaskScheduleModel: command, status, result and
 * version codes, a file name with its size and checksum, session settings, and a set of counts,
 * delays, a UART rate and two check command strings. Each member is a plain getter and setter pair
 * with no checks or derived values, so every limit is only what a caller last stored. Fields
 * without an initializer start at Java defaults, 0 for numbers and null for Strings. As a result,
 * fpgaFile, useFpgaFile, fileChecksum and sendSaveIgnoreSessions return null until set, unlike the
 * empty-string defaults of the other task models.
 */
package com.fk189.fkplayer.communication.model;

public class TaskFpgaUtilModel extends TaskScheduleModel {

    private int fpgaCmd;
    private int fpgaStatus;
    private int fpgaResult = 0;
    private int fpgaVer;
    private String fpgaFile;
    private String useFpgaFile;
    /**
     * Unlike the other numeric fields, this is a long, so sizes above Integer.MAX_VALUE
     * (2,147,483,647) fit without overflow; code that narrows it to int would truncate them.
     */
    private long fileSize;
    private String fileChecksum;
    private String sendSaveIgnoreSessions;
    /**
     * Starts at 0 explicitly, while sessionOrderId below has no initializer and so also starts at
     * 0.
     */
    private int sendSaveSessionsFlag = 0;

    private int sessionOrderId;

    /**
     * From here down every value has an explicit default. The check flag is 1 and the check
     * timeout is 500. The max counts are 3 for check, program, open UART and open file, and 32 for
     * parameters. This class fixes no time unit for any of them.
     */
    private int fpgaCheckFlag = 1;
    private int fpgaCheckTimeout = 500;
    private int fpgaCheckMaxCount = 3;

    private int fpgaProgramMaxCount = 3;
    /**
     * The two delay values, 1000 and 500, are plain ints with no unit or lower bound enforced
     * here, so a negative value is stored as given.
     */
    private int fpgaProgramDelayTime = 1000;

    private int fpgaOpenUartMaxCount = 3;

    private int fpgaOpenFileMaxCount = 3;

    private int fpgaParameterMaxCount = 32;
    private int fpgaParameterDelayTime = 500;

    /**
     * The default rate of 1,500,000 is held as an int, and the setter accepts any int.
     */
    private int fpgaUartBps = 1500000;

    /**
     * The command and its Rsp counterpart are kept as comma-separated decimal strings rather than
     * byte arrays. Code using them has to split and parse them, and a malformed string is only
     * detected at that point.
     */
    private String fpgaCheckCmd = "70,4,0,1,0,1,0,2,0,75";
    private String fpgaCheckCmdRsp = "70,4,0,1,1,1,0,3,0,75";

    public String getFileChecksum() {
        return fileChecksum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFpgaCheckCmd() {
        return fpgaCheckCmd;
    }

    public String getFpgaCheckCmdRsp() {
        return fpgaCheckCmdRsp;
    }

    public int getFpgaCheckFlag() {
        return fpgaCheckFlag;
    }

    public int getFpgaCheckMaxCount() {
        return fpgaCheckMaxCount;
    }

    public int getFpgaCheckTimeout() {
        return fpgaCheckTimeout;
    }

    public int getFpgaCmd() {
        return fpgaCmd;
    }

    public String getFpgaFile() {
        return fpgaFile;
    }

    public int getFpgaOpenFileMaxCount() {
        return fpgaOpenFileMaxCount;
    }

    public int getFpgaOpenUartMaxCount() {
        return fpgaOpenUartMaxCount;
    }

    public int getFpgaParameterDelayTime() {
        return fpgaParameterDelayTime;
    }

    public int getFpgaParameterMaxCount() {
        return fpgaParameterMaxCount;
    }

    public int getFpgaProgramDelayTime() {
        return fpgaProgramDelayTime;
    }

    public int getFpgaProgramMaxCount() {
        return fpgaProgramMaxCount;
    }

    public int getFpgaResult() {
        return fpgaResult;
    }

    public int getFpgaStatus() {
        return fpgaStatus;
    }

    public int getFpgaUartBps() {
        return fpgaUartBps;
    }

    public int getFpgaVer() {
        return fpgaVer;
    }

    public String getSendSaveIgnoreSessions() {
        return sendSaveIgnoreSessions;
    }

    public int getSendSaveSessionsFlag() {
        return sendSaveSessionsFlag;
    }

    public int getSessionOrderId() {
        return sessionOrderId;
    }

    public String getUseFpgaFile() {
        return useFpgaFile;
    }

    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFpgaCheckCmd(String fpgaCheckCmd) {
        this.fpgaCheckCmd = fpgaCheckCmd;
    }

    public void setFpgaCheckCmdRsp(String fpgaCheckCmdRsp) {
        this.fpgaCheckCmdRsp = fpgaCheckCmdRsp;
    }

    public void setFpgaCheckFlag(int fpgaCheckFlag) {
        this.fpgaCheckFlag = fpgaCheckFlag;
    }

    public void setFpgaCheckMaxCount(int fpgaCheckMaxCount) {
        this.fpgaCheckMaxCount = fpgaCheckMaxCount;
    }

    public void setFpgaCheckTimeout(int fpgaCheckTimeout) {
        this.fpgaCheckTimeout = fpgaCheckTimeout;
    }

    public void setFpgaCmd(int fpgaCmd) {
        this.fpgaCmd = fpgaCmd;
    }

    public void setFpgaFile(String fpgaFile) {
        this.fpgaFile = fpgaFile;
    }

    public void setFpgaOpenFileMaxCount(int fpgaOpenFileMaxCount) {
        this.fpgaOpenFileMaxCount = fpgaOpenFileMaxCount;
    }

    public void setFpgaOpenUartMaxCount(int fpgaOpenUartMaxCount) {
        this.fpgaOpenUartMaxCount = fpgaOpenUartMaxCount;
    }

    public void setFpgaParameterDelayTime(int fpgaParameterDelayTime) {
        this.fpgaParameterDelayTime = fpgaParameterDelayTime;
    }

    public void setFpgaParameterMaxCount(int fpgaParameterMaxCount) {
        this.fpgaParameterMaxCount = fpgaParameterMaxCount;
    }

    public void setFpgaProgramDelayTime(int fpgaProgramDelayTime) {
        this.fpgaProgramDelayTime = fpgaProgramDelayTime;
    }

    public void setFpgaProgramMaxCount(int fpgaProgramMaxCount) {
        this.fpgaProgramMaxCount = fpgaProgramMaxCount;
    }

    public void setFpgaResult(int fpgaResult) {
        this.fpgaResult = fpgaResult;
    }

    public void setFpgaStatus(int fpgaStatus) {
        this.fpgaStatus = fpgaStatus;
    }

    public void setFpgaUartBps(int fpgaUartBps) {
        this.fpgaUartBps = fpgaUartBps;
    }

    public void setFpgaVer(int fpgaVer) {
        this.fpgaVer = fpgaVer;
    }

    public void setSendSaveIgnoreSessions(String sendSaveIgnoreSessions) {
        this.sendSaveIgnoreSessions = sendSaveIgnoreSessions;
    }

    public void setSendSaveSessionsFlag(int sendSaveSessionsFlag) {
        this.sendSaveSessionsFlag = sendSaveSessionsFlag;
    }

    public void setSessionOrderId(int sessionOrderId) {
        this.sessionOrderId = sessionOrderId;
    }

    public void setUseFpgaFile(String useFpgaFile) {
        this.useFpgaFile = useFpgaFile;
    }
}
