/*
 * Carries the settings and running counters of a file transfer task: what to send (type, file list
 * string, path, size cap), the server endpoint, a status code, and planned versus received totals
 * with checksum and error fields. Each field is reached only through its getter and setter, which
 * copy values with no checks. Any consistency between the planned and received counters is left to
 * callers.
 */
package com.fk189.fkplayer.communication.model;

public class TaskTranFileModel extends TaskScheduleModel {
    /**
     * Starts at 1, while the other int fields without an initializer start at 0 by Java default.
     */
    private int tranPassive = 1;
    private int tranCmd;
    private int fileType;
    /**
     * files, filePathName and serverIp have no initializer, so their getters return null until a
     * setter runs.
     */
    private String files;
    private String filePathName;
    /**
     * Starts at 0, and nothing in this class compares it against byteCount or recvByteCount.
     */
    private long fileMaxBytes = 0;

    private String serverIp;
    private int serverPort;

    private int tranStatus;

    private int clearProgram = 0;
    /**
     * Starts at 5000, and clearProgram starts at 0; both are plain ints stored exactly as given.
     */
    private int playDelay = 5000;

    /**
     * These are the planned totals. byteCount is a long, so a total above 2147483647 bytes still
     * fits, whereas fileCount is an int.
     */
    private int fileCount;
    private long byteCount;

    /**
     * These are the received-side counterparts of fileCount and byteCount, plus the checksum and
     * error fields. The setters overwrite rather than add, so a caller tracking progress must pass
     * the new running total: after 3 files, one more means setRecvFileCount(4).
     */
    private int recvFileCount;
    private long recvByteCount;
    private int fileStatus;
    private int reqSessionChecksum;
    private int reqFileChecksum;
    private int errFileCount;

    public long getByteCount() {
        return byteCount;
    }

    public int getClearProgram() {
        return clearProgram;
    }

    public int getErrFileCount() {
        return errFileCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getFileMaxBytes() {
        return fileMaxBytes;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFiles() {
        return files;
    }

    public int getPlayDelay() {
        return playDelay;
    }

    public long getRecvByteCount() {
        return recvByteCount;
    }

    public int getRecvFileCount() {
        return recvFileCount;
    }

    public int getReqFileChecksum() {
        return reqFileChecksum;
    }

    public int getReqSessionChecksum() {
        return reqSessionChecksum;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getTranCmd() {
        return tranCmd;
    }

    public int getTranPassive() {
        return tranPassive;
    }

    public int getTranStatus() {
        return tranStatus;
    }

    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }

    public void setClearProgram(int clearProgram) {
        this.clearProgram = clearProgram;
    }

    public void setErrFileCount(int errFileCount) {
        this.errFileCount = errFileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFileMaxBytes(long fileMaxBytes) {
        this.fileMaxBytes = fileMaxBytes;
    }

    public void setFilePathName(String filePathName) {
        this.filePathName = filePathName;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
    }

    public void setRecvByteCount(long recvByteCount) {
        this.recvByteCount = recvByteCount;
    }

    public void setRecvFileCount(int recvFileCount) {
        this.recvFileCount = recvFileCount;
    }

    public void setReqFileChecksum(int reqFileChecksum) {
        this.reqFileChecksum = reqFileChecksum;
    }

    public void setReqSessionChecksum(int reqSessionChecksum) {
        this.reqSessionChecksum = reqSessionChecksum;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setTranCmd(int tranCmd) {
        this.tranCmd = tranCmd;
    }

    public void setTranPassive(int tranPassive) {
        this.tranPassive = tranPassive;
    }

    public void setTranStatus(int tranStatus) {
        this.tranStatus = tranStatus;
    }


}
