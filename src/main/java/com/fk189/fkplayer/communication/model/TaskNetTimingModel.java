/*
 * Describes a clock-setting task for a device, on top of the inherited task fields. It records how
 * the time is set (timingType, meant to hold TimingTypeSystem or TimingTypeDateTime) and how it is
 * corrected (timingMode, meant to hold TimingModeAuto or TimingModeManual). It also holds the time
 * zone, time offset and NTP options. The setters accept any int, so the constants are not
 * enforced.
 */
package com.fk189.fkplayer.communication.model;

public class TaskNetTimingModel extends TaskScheduleModel {

	//时间设置类型
	public static final int TimingTypeSystem = 0;
	public static final int TimingTypeDateTime = 1;

	//校时方式
	public static final int TimingModeAuto = 0;
	public static final int TimingModeManual = 1;

	/**
	 * Has no initializer, so it starts at 0, which equals TimingModeAuto.
	 */
	private int timingMode;		//校时方式
	public int getTimingMode() {
		return timingMode;
	}
	public void setTimingMode(int timingMode) {
		this.timingMode = timingMode;
	}

	/**
	 * The enable flags in this class are ints rather than booleans and default to 0. Nothing
	 * restricts them to 0 and 1.
	 */
	private int autoTimeZone = 0;		//自动获取时区
	public int getAutoTimeZone() {
		return autoTimeZone;
	}
	public void setAutoTimeZone(int autoTimeZone) {
		this.autoTimeZone = autoTimeZone;
	}

	private int timeZoneEnable = 0;		//启用时区
	public int getTimeZoneEnable() {
		return timeZoneEnable;
	}
	public void setTimeZoneEnable(int timeZoneEnable) {
		this.timeZoneEnable = timeZoneEnable;
	}

	/**
	 * No initializer, so the offset starts at 0. Its unit is not fixed by this class.
	 */
	private int timeZoneOffset;		//时区偏移
	public int getTimeZoneOffset() {
		return timeZoneOffset;
	}
	public void setTimeZoneOffset(int timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	private int timeOffsetEnable = 0;		//启用时间偏移
	public int getTimeOffsetEnable() {
		return timeOffsetEnable;
	}
	public void setTimeOffsetEnable(int timeOffsetEnable) {
		this.timeOffsetEnable = timeOffsetEnable;
	}

	private int timeOffset = 0;		//时间偏移时间
	public int getTimeOffset() {
		return timeOffset;
	}
	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	/**
	 * ntpServer and dateTime have no initializer and start as null, so readers must handle null
	 * until a setter runs.
	 */
	private String ntpServer;		//NTP服务器
	public String getNtpServer() {
		return ntpServer;
	}
	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	private int ntpEnable = 0;			//NTP校时
	public int getNtpEnable() {
		return ntpEnable;
	}
	public void setNtpEnable(int ntpEnable) {
		this.ntpEnable = ntpEnable;
	}

	/**
	 * Defaults to 0, which equals TimingTypeSystem.
	 */
	private int timingType;		//时间设置类型
	public int getTimingType() {
		return timingType;
	}
	public void setTimingType(int timingType) {
		this.timingType = timingType;
	}

	private String dateTime;			//日期时间
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
