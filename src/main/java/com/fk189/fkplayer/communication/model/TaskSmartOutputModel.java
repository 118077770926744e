/*
 * Carries an output command, its status and an output setting string for a device task. cmd and
 * status start at 0, the setting starts as empty text, and the accessors only read or write these
 * fields.
 */
package com.fk189.fkplayer.communication.model;

public class TaskSmartOutputModel extends TaskScheduleModel {
    private int cmd = 0;
    private int status = 0;

    private String outputSetting = "";

    public int getCmd() {
        return this.cmd;
    }
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getStatus() {return this.status;}
    public void setStatus(int status) {
        this.status = status;
    }

    public String getOutputSetting() { return this.outputSetting; }
    public void setOutputSetting(String outputSetting) {
        this.outputSetting = outputSetting;
    }
}
