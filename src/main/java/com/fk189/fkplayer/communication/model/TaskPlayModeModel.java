/*
 * Stores a device task's play mode settings: a control value defaulting to 2, a loop play mode
 * defaulting to 32 and a timer configuration string defaulting to empty, with no checks in any
 * setter.
 */
package com.fk189.fkplayer.communication.model;

public class TaskPlayModeModel extends TaskScheduleModel {
	
	private int playModeCtrl = 2;				// 循环播放是否使用定时播放模式
	public int getPlayModeCtrl() {
		return playModeCtrl;
	}
	public void setPlayModeCtrl(int playModeCtrl) {
		this.playModeCtrl = playModeCtrl;
	}
	
	private int playMode = 32;					// 循环播放模式
	public int getPlayMode() {
		return playMode;
	}
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}
	
	private String timerCfg = "";				// 定时播放配置
	public String getTimerCfg() {
		return timerCfg;
	}
	public void setTimerCfg(String timerCfg) {
		this.timerCfg = timerCfg;
	}

}
