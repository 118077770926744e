/*
 * Carries a connect command code, starting at 0, and a connect setting string, starting empty, on
 * top of TaskScheduleModel; both setters store their values unchanged.
 */
package com.fk189.fkplayer.communication.model;

public class TaskConnectModel extends TaskScheduleModel {

    private int connectCmd = 0;
    private String connectSetting = "";

    public int getConnectCmd() {
        return connectCmd;
    }
    public String getConnectSetting() {
        return connectSetting;
    }

    public void setConnectCmd(int connectCmd) {
        this.connectCmd = connectCmd;
    }
    public void setConnectSetting(String connectSetting) {
        this.connectSetting = connectSetting;
    }
}
