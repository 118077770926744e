/*
 * Holds what discovery of one card yields: its reported info, local and remote IPs and ports, and
 * optionally its full AX parameter set.
 */
package com.fk189.fkplayer.communication.dataobj;

import java.io.Serializable;

public class CardDiscoverResult implements Serializable {
    public DeviceInfoParam DeviceInfo;
    public String LocalIP;
    public int LocalPort;
    public String RemoteIP;
    public int RemotePort;

    public CardDeviceParamAllAX DeviceParams = null;

    public CardDiscoverResult() {
    }
}
