/*
 * Holds the timing settings of a scheduled task as plain state: a selection flag, two separate
 * integer offsets, a server date string, and an NTP on/off flag with a server name. No method
 * checks these values or links them to each other.
 */
package com.fk189.fkplayer.communication.model;

public class TaskTimingModel extends TaskScheduleModel {
    private static final long serialVersionUID = 4004111622282700064L;

    /**
     * This field is package-private, unlike the other fields, so classes in this package can read
     * or write it without going through the accessors.
     */
    boolean selectFlag = false;
    /**
     * Both offsets start at 480 and are set separately, so changing one never changes the other.
     */
    private int selectRawOffset = 480;
    private int serverRawOffset = 480;
    private String serverDate = "";
    private boolean ntpFlag = false;
    private String ntpServer = "";

    public boolean getNtpFlag() {
        return ntpFlag;
    }

    public String getNtpServer() {
        return ntpServer;
    }

    public boolean getSelectFlag() {
        return selectFlag;
    }

    public int getSelectRawOffset() {
        return selectRawOffset;
    }

    public String getServerDate() {
        return serverDate;
    }

    public int getServerRawOffset() {
        return serverRawOffset;
    }

    public void setNtpFlag(boolean ntpFlag) {
        this.ntpFlag = ntpFlag;
    }

    public void setNtpServer(String ntpServer) {
        this.ntpServer = ntpServer;
    }

    public void setSelectFlag(boolean selectFlag) {
        this.selectFlag = selectFlag;
    }

    public void setSelectRawOffset(int selectRawOffset) {
        this.selectRawOffset = selectRawOffset;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public void setServerRawOffset(int serverRawOffset) {
        this.serverRawOffset = serverRawOffset;
    }
}
