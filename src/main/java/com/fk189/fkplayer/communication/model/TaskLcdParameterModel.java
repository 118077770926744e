/*
 * Carries an LCD parameter command, the parameter string, a reboot flag, and current and default
 * LCD sizes on top of TaskScheduleModel, all through plain accessors.
 */
package com.fk189.fkplayer.communication.model;

public class TaskLcdParameterModel extends TaskScheduleModel {

    /**
     * Apart from rebootFlag, no field has an initializer. As a result, cmd and all four sizes
     * start at 0 and lcdParameter starts as null, which callers reading it before a set must
     * handle.
     */
    private int cmd;
    private String lcdParameter;
    private boolean rebootFlag = false;
    private int lcdWidth;
    private int lcdHeight;
    /**
     * Default and current sizes are separate fields; nothing here keeps them equal or copies one
     * into the other.
     */
    private int defaultLcdWidth;
    private int defaultLcdHeight;

    public int getCmd() {
        return cmd;
    }

    public int getDefaultLcdHeight() {
        return defaultLcdHeight;
    }

    public int getDefaultLcdWidth() {
        return defaultLcdWidth;
    }

    public int getLcdHeight() {
        return lcdHeight;
    }

    public String getLcdParameter() {
        return lcdParameter;
    }

    public int getLcdWidth() {
        return lcdWidth;
    }

    public boolean isRebootFlag() {
        return rebootFlag;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setDefaultLcdHeight(int defaultLcdHeight) {
        this.defaultLcdHeight = defaultLcdHeight;
    }

    public void setDefaultLcdWidth(int defaultLcdWidth) {
        this.defaultLcdWidth = defaultLcdWidth;
    }

    public void setLcdHeight(int lcdHeight) {
        this.lcdHeight = lcdHeight;
    }

    public void setLcdParameter(String lcdParameter) {
        this.lcdParameter = lcdParameter;
    }

    public void setLcdWidth(int lcdWidth) {
        this.lcdWidth = lcdWidth;
    }

    public void setRebootFlag(boolean rebootFlag) {
        this.rebootFlag = rebootFlag;
    }
}
