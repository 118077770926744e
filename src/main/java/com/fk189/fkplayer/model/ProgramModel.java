/*
 * Extends the partition settings with a program's playback and schedule values: play mode,
 * frequency and time, an optional date range, start and end times, a weekday flag and value, show
 * size and rotation types, and six spare strings. As a subclass, each program also carries every
 * partition field with its default, such as position, size and border settings. All members are
 * plain getter and setter pairs with no validation or cross-checks.
 */
package com.fk189.fkplayer.model;

public class ProgramModel extends PartitionModel {
    /**
     * playMode is a boolean defaulting to true; playFreq (1) and playTime (180) are plain ints
     * with no range checks.
     */
    private boolean playMode = true;
    private int playFreq = 1;
    private int playTime = 180;
    /**
     * The date range starts empty with its flag false; the strings are stored as given, with no
     * parsing or format check here.
     */
    private boolean playDateFlag = false;
    private String startDate = "";
    private String endDate = "";
    /**
     * Start and end times are plain ints defaulting to 120000 and 235959; nothing here checks that
     * start precedes end or that either is a valid time.
     */
    private int startTime = 120000;
    private int endTime = 235959;
    private boolean playTimeFlag = false;
    private boolean weekFlag = false;
    /**
     * 127 is the largest value a byte can hold (binary 0111 1111), and setWeekValue takes a byte,
     * so no higher value can be stored.
     */
    private byte weekValue = 127;
    private int showSizeType = 1;
    private int showRotationType = 0;
    /**
     * Six spare strings, each starting empty rather than null, each with an identical getter and
     * setter.
     */
    private String empty0 = "";
    private String empty1 = "";
    private String empty2 = "";
    private String empty3 = "";
    private String empty4 = "";
    private String empty5 = "";

    public String getEmpty0() {
        return empty0;
    }

    public String getEmpty1() {
        return empty1;
    }

    public String getEmpty2() {
        return empty2;
    }

    public String getEmpty3() {
        return empty3;
    }

    public String getEmpty4() {
        return empty4;
    }

    public String getEmpty5() {
        return empty5;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getEndTime() {
        return endTime;
    }

    public boolean getPlayDateFlag() {
        return playDateFlag;
    }

    public int getPlayFreq() {
        return playFreq;
    }

    public boolean getPlayMode() {
        return playMode;
    }

    public int getPlayTime() {
        return playTime;
    }

    public boolean getPlayTimeFlag() {
        return playTimeFlag;
    }

    public int getShowRotationType() {
        return showRotationType;
    }

    public int getShowSizeType() {
        return showSizeType;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStartTime() {
        return startTime;
    }

    public boolean getWeekFlag() {
        return weekFlag;
    }

    public byte getWeekValue() {
        return weekValue;
    }

    public void setEmpty0(String empty0) {
        this.empty0 = empty0;
    }

    public void setEmpty1(String empty1) {
        this.empty1 = empty1;
    }

    public void setEmpty2(String empty2) {
        this.empty2 = empty2;
    }

    public void setEmpty3(String empty3) {
        this.empty3 = empty3;
    }

    public void setEmpty4(String empty4) {
        this.empty4 = empty4;
    }

    public void setEmpty5(String empty5) {
        this.empty5 = empty5;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setPlayDateFlag(boolean playDateFlag) {
        this.playDateFlag = playDateFlag;
    }

    public void setPlayFreq(int playFreq) {
        this.playFreq = playFreq;
    }

    public void setPlayMode(boolean playMode) {
        this.playMode =  playMode;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPlayTimeFlag(boolean playTimeFlag) {
        this.playTimeFlag = playTimeFlag;
    }

    public void setShowRotationType(int showRotationType) {
        this.showRotationType = showRotationType;
    }

    public void setShowSizeType(int showSizeType) {
        this.showSizeType = showSizeType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setWeekFlag(boolean weekFlag) {
        this.weekFlag = weekFlag;
    }

    public void setWeekValue(byte weekValue) {
        this.weekValue = weekValue;
    }
}
