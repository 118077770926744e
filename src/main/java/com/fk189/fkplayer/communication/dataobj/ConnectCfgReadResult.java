/*
 * Pairs a device model with its connect setting string, which starts empty rather than null.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.model.DeviceModel;

import java.io.Serializable;

public class ConnectCfgReadResult implements Serializable {
    public DeviceModel DeviceModel = null;
    public String ConnectSetting = "";

    public ConnectCfgReadResult() {

    }
}
