/*
 * Carries one card detection result: a status code, the detected card's info, local and remote IPs
 * and ports, and a domain name with a flag that is off by default.
 */
package com.fk189.fkplayer.communication.dataobj;

import java.io.Serializable;

public class DetectCardResult implements Serializable {
    public int Status = 0;
    public DeviceInfoParam DetectDevice;
    public String LocalIP;
    public int LocalPort;
    public String RemoteIP;
    public int RemotePort;

    public String DomainName;
    public boolean UseDomainName = false;

    public DetectCardResult() {
    }
}
