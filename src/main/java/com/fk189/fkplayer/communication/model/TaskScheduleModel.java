/*
 * Shared base of the task models that extend it. It records who issued a task and for which
 * device, the task number, publish and activation data, and the result reported back. Subclasses
 * add their own command fields and inherit these accessors unchanged. Strings start empty, numbers
 * at 0, flags false and taskID at -1, so a new instance carries no task id until one is set.
 */
package com.fk189.fkplayer.communication.model;

import com.fk189.fkplayer.model.BaseModel;

public class TaskScheduleModel extends BaseModel {

	/**
	 * Under Java serialization this fixed value is the version that readers compare, so changing
	 * it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 6954205722497969055L;

	private String userID = "";
	public String getUserID() {
		return this.userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	private String deviceID = "";
	public String getDeviceID() {
		return this.deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * The initial -1 differs from any non-negative id, so a caller can spot an unassigned task by
	 * checking for it.
	 */
	private int taskID = -1;
	public int getTaskID() {
		return this.taskID;
	}
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	/**
	 * pubUserType and actStatus are shorts, so int arguments need a cast, and values outside
	 * -32768..32767 cannot be stored.
	 */
	private short pubUserType = 0;
	public short getPubUserType() {
		return this.pubUserType;
	}
	public void setPubUserType(short pubUserType) {
		this.pubUserType = pubUserType;
	}

	private String pubUserID = "";
	public String getPubUserID() {
		return this.pubUserID;
	}
	public void setPubUserID(String pubUserID) {
		this.pubUserID = pubUserID;
	}

	private String pubSubUserID = "";
	public String getPubSubUserID() {
		return this.pubSubUserID;
	}
	public void setPubSubUserID(String pubSubUserID) {
		this.pubSubUserID = pubSubUserID;
	}

	private String pubOrganizationNo = "";
	public String getPubOrganizationNo() {
		return this.pubOrganizationNo;
	}
	public void setPubOrganizationNo(String pubOrganizationNo) {
		this.pubOrganizationNo = pubOrganizationNo;
	}

	private String pubDate = "";
	public String getPubDate() {
		return this.pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	private String actDate = "";
	public String getActDate() {
		return this.actDate;
	}
	public void setActDate(String actDate) {
		this.actDate = actDate;
	}

	private short actStatus = 0;
	public short getActStatus() {
		return this.actStatus;
	}
	public void setActStatus(short actStatus) {
		this.actStatus = actStatus;
	}

	/**
	 * resultBack and result are independent flags, both false by default, so a false result on its
	 * own looks the same as the initial state.
	 */
	private boolean resultBack = false;
	public boolean getResultBack() {
		return this.resultBack;
	}
	public void setResultBack(boolean resultBack) {
		this.resultBack = resultBack;
	}

	private boolean result = false;
	public boolean getResult() {
		return this.result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * The result code, title and message start as empty strings, and each setter replaces its
	 * value entirely.
	 */
	private String resultCode = "";
	public String getResultCode() {
		return this.resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	private boolean readFlag = false;
	public boolean getReadFlag() {
		return this.readFlag;
	}
	public void setReadFlag(boolean readFlag) {
		this.readFlag = readFlag;
	}

	private String resultMsgTitle = "";
	public String getResultMsgTitle() {
		return this.resultMsgTitle;
	}
	public void setResultMsgTitle(String resultMsgTitle) {
		this.resultMsgTitle = resultMsgTitle;
	}

	private String resultMsg = "";
	public String getResultMsg() {
		return this.resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
