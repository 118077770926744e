/*
 * Extends BaseModel with weather settings: two flags, an on/off switch, an update count, a mode
 * and a domain string. Each sits behind a plain getter and setter with no validation.
 */
package com.fk189.fkplayer.model;

public class SysWeatherModel extends BaseModel {
    private boolean weatherFlag = false;
    /**
     * updateCount starts at 2 and weatherOnOff at true, while weatherFlag and changeFlag start
     * false.
     */
    private int updateCount = 2;
    private boolean weatherOnOff = true;
    private boolean changeFlag = false;
    /**
     * A short, so callers holding an int must cast it before setWeatherMode.
     */
    private short weatherMode = 0;
    private String domain = "";

    public boolean getChangeFlag() {
        return changeFlag;
    }

    public String getDomain() {
        return domain;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public boolean getWeatherFlag() {
        return weatherFlag;
    }

    public short getWeatherMode() {
        return weatherMode;
    }

    public boolean getWeatherOnOff() {
        return weatherOnOff;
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

    public void setWeatherFlag(boolean weatherFlag) {
        this.weatherFlag = weatherFlag;
    }

    public void setWeatherMode(short weatherMode) {
        this.weatherMode = weatherMode;
    }

    public void setWeatherOnOff(boolean weatherOnOff) {
        this.weatherOnOff = weatherOnOff;
    }
}
