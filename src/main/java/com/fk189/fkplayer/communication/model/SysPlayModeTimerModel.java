/*
 * Holds play-mode timer settings, starting at playMode 32, playTime 0, repeatFlag 1 and repeatCfg
 * 0. Every method is a plain getter or setter with no validation.
 */
package com.fk189.fkplayer.communication.model;

public class SysPlayModeTimerModel {
    /**
     * The default mode is the raw code 32. No constants in this class name it, so callers compare
     * against the bare number.
     */
    private int playMode = 32;// 播放模式
    private int playTime = 0;// 时间变量(仅用于定时开关)
    private int repeatFlag = 1;// 重播标志
    private int repeatCfg = 0;// 重播时间-分钟数

    public int getPlayMode() {
        return playMode;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getRepeatCfg() {
        return repeatCfg;
    }

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setRepeatCfg(int repeatCfg) {
        this.repeatCfg = repeatCfg;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

}
