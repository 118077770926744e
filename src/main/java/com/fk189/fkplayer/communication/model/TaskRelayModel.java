/*
 * Carries a relay command code and a RelayModel reference for a device task. The reference starts
 * null and is stored as the same object, not copied.
 */
package com.fk189.fkplayer.communication.model;

public class TaskRelayModel extends TaskScheduleModel {
	private int relayCmd = 0;
	public int getRelayCmd() {
		return this.relayCmd;
	}
	public void setRelayCmd(int relayCmd) {
		this.relayCmd = relayCmd;
	}

	private RelayModel relayModel = null;
	public RelayModel getRelayModel() {
		return this.relayModel;
	}
	public void setRelayModel(RelayModel relayModel) {
		this.relayModel = relayModel;
	}
}
