/*
 * Holds the weather settings of a scheduled task: an update count, an on/off switch, a change
 * flag, a mode and a domain string, each with a plain getter and setter.
 */
package com.fk189.fkplayer.communication.model;

public class TaskWeatherModel extends TaskScheduleModel {
    private static final long serialVersionUID = -1008585055438433209L;
    /**
     * The defaults are updateCount 2, weather on, change flag off, mode 0, and an empty domain
     * rather than null.
     */
    private int updateCount = 2;
    private boolean weatherOnOff = true;
    private boolean changeFlag = false;
    private short weatherMode = 0;
    private String domain = "";

    public boolean getChangeFlag() {
        return this.changeFlag;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public short getWeatherMode() {
        return this.weatherMode;
    }

    public boolean getWeatherOnOff() {
        return this.weatherOnOff;
    }

    public void setChangeFlag(boolean changeFlag) {
        this.changeFlag = changeFlag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Takes a short, so a caller holding an int must cast it.
     */
    public void setWeatherMode(short weatherMode) {
        this.weatherMode = weatherMode;
    }

    public void setWeatherOnOff(boolean weatherOnOff) {
        this.weatherOnOff = weatherOnOff;
    }
}
