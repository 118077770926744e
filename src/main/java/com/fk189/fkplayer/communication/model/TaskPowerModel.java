/*
 * Describes a power on/off task, on top of the inherited task fields. It holds a mode flag, a
 * button-style on/off status, a switch for timed control, and four numbered slots, each with an
 * enable flag, an on time and an off time. Every accessor only stores or returns its field. Rules
 * such as which slots are active, or whether an on time comes before its off time, are not
 * enforced here.
 */
package com.fk189.fkplayer.communication.model;

public class TaskPowerModel extends TaskScheduleModel {

	/**
	 * Under Java serialization this fixed value is the version that readers compare, so changing
	 * it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 9016607448345034756L;

	/**
	 * Defaults to false. Setting it does not change powerStatus or powerTimeSelect, and setting
	 * those does not change it.
	 */
	private boolean powerSelectMode = false;

	public boolean getPowerSelectMode() {
		return powerSelectMode;
	}

	public void setPowerSelectMode(boolean powerSelectMode) {
		this.powerSelectMode = powerSelectMode;
	}

	// 开关机设置（按钮方式）
	private boolean powerStatus = true;

	/**
	 * powerStatus defaults to true, so a new instance reports true until setPowerStatus(false) is
	 * called.
	 */
	public boolean getPowerStatus() {
		return this.powerStatus;
	}

	public void setPowerStatus(boolean status) {
		this.powerStatus = status;
	}

	// 开关机设置（定时方式）
	private boolean powerTimeSelect = false;

	public boolean getPowerTimeSelect() {
		return powerTimeSelect;
	}

	public void setPowerTimeSelect(boolean timeSelect) {
		this.powerTimeSelect = timeSelect;
	}

	// 开关机时间设置（第一组）
	private boolean powerTimeSelect1 = false;
	/**
	 * The times are ints defaulting to 0. The setter parameter is named minute, but no range is
	 * checked, so any int, including a negative one, is stored.
	 */
	private int powerTimeOn1 = 0;
	private int powerTimeOff1 = 0;

	public boolean getPowerTimeSelect1() {
		return powerTimeSelect1;
	}

	public void setPowerTimeSelect1(boolean timeSelect) {
		this.powerTimeSelect1 = timeSelect;
	}

	public int getPowerTimeOn1() {
		return this.powerTimeOn1;
	}

	public void setPowerTimeOn1(int minute) {
		this.powerTimeOn1 = minute;
	}

	public int getPowerTimeOff1() {
		return this.powerTimeOff1;
	}

	public void setPowerTimeOff1(int minute) {
		this.powerTimeOff1 = minute;
	}

	// 开关机时间设置（第二组）
	private boolean powerTimeSelect2 = false;
	/**
	 * Slots two to four repeat slot one field for field, so a change to the slot layout must be
	 * made in all four groups.
	 */
	private int powerTimeOn2 = 0;
	private int powerTimeOff2 = 0;

	public boolean getPowerTimeSelect2() {
		return powerTimeSelect2;
	}

	public void setPowerTimeSelect2(boolean timeSelect) {
		this.powerTimeSelect2 = timeSelect;
	}

	public int getPowerTimeOn2() {
		return this.powerTimeOn2;
	}

	public void setPowerTimeOn2(int minute) {
		this.powerTimeOn2 = minute;
	}

	public int getPowerTimeOff2() {
		return this.powerTimeOff2;
	}

	public void setPowerTimeOff2(int minute) {
		this.powerTimeOff2 = minute;
	}

	// 开关机时间设置（第三组）
	private boolean powerTimeSelect3 = false;
	private int powerTimeOn3 = 0;
	private int powerTimeOff3 = 0;

	public boolean getPowerTimeSelect3() {
		return powerTimeSelect3;
	}

	public void setPowerTimeSelect3(boolean timeSelect) {
		this.powerTimeSelect3 = timeSelect;
	}

	public int getPowerTimeOn3() {
		return this.powerTimeOn3;
	}

	public void setPowerTimeOn3(int minute) {
		this.powerTimeOn3 = minute;
	}

	public int getPowerTimeOff3() {
		return this.powerTimeOff3;
	}

	public void setPowerTimeOff3(int minute) {
		this.powerTimeOff3 = minute;
	}

	// 开关机时间设置（第四组）
	private boolean powerTimeSelect4 = false;
	private int powerTimeOn4 = 0;
	private int powerTimeOff4 = 0;

	public boolean getPowerTimeSelect4() {
		return powerTimeSelect4;
	}

	public void setPowerTimeSelect4(boolean timeSelect) {
		this.powerTimeSelect4 = timeSelect;
	}

	public int getPowerTimeOn4() {
		return this.powerTimeOn4;
	}

	public void setPowerTimeOn4(int minute) {
		this.powerTimeOn4 = minute;
	}

	public int getPowerTimeOff4() {
		return this.powerTimeOff4;
	}

	public void setPowerTimeOff4(int minute) {
		this.powerTimeOff4 = minute;
	}

}
