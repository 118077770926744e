/*
 * Carries a system utility command for a device task: a command code, a status and two int
 * parameters, plus strings for a file path, files, a server URL and a phone number. The ints start
 * at 0, the four strings start at null, and every accessor only reads or writes its field.
 */
package com.fk189.fkplayer.communication.model;

public class TaskSystemUtilModel extends TaskScheduleModel {
    private int systemCmd = 0;
    private int systemStatus = 0;
    private int systemParam1 = 0;
    private int systemParam2 = 0;
    /**
     * These four strings have no initializer, so their getters return null until the matching
     * setter runs, and callers must guard against null.
     */
    private String filePath;
    private String files;
    private String serverUrl;
    private String userPhone;

    public int getSystemCmd() {
        return this.systemCmd;
    }
    public void setSystemCmd(int systemCmd) {
        this.systemCmd = systemCmd;
    }

    public int getSystemStatus() {
        return this.systemStatus;
    }
    public void setSystemStatus(int systemStatus) {
        this.systemStatus = systemStatus;
    }

    public int getSystemParam1() {
        return this.systemParam1;
    }
    public void setSystemParam1(int systemParam1) {
        this.systemParam1 = systemParam1;
    }

    public int getSystemParam2() {
        return this.systemParam2;
    }
    public void setSystemParam2(int systemParam2) {
        this.systemParam2 = systemParam2;
    }

    public String getFilePath() {
        return this.filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFiles() {
        return this.files;
    }
    public void setFiles(String files) {
        this.files = files;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUserPhone() {
        return this.userPhone;
    }
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
