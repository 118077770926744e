/*
 * Holds the network settings for a device task, on top of the inherited task fields: whether the
 * IP and the DNS are obtained automatically, and the static IP, subnet mask, gateway and DNS
 * server strings. Addresses are plain strings with no format check, and each accessor only reads
 * or writes its field.
 */
package com.fk189.fkplayer.communication.model;

public class TaskNetModel extends TaskScheduleModel {

	/**
	 * Under Java serialization this fixed value is the version that readers compare, so changing
	 * it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7325555924582634748L;

	/**
	 * Defaults to true while the address strings start empty, so a new instance describes
	 * automatic addressing with no static values filled in.
	 */
	private boolean netSetDhcp = true;					/*IP自动获取*/
    public boolean getNetSetDhcp() {
        return netSetDhcp;
    }
    public void setNetSetDhcp(boolean netSetDhcp) {
        this.netSetDhcp = netSetDhcp;
    }

    private String netSetCardIP = "";					/*IP地址*/
    public String getNetSetCardIP() {
        return netSetCardIP;
    }
    public void setNetSetCardIP(String netSetCardIP) {
        this.netSetCardIP = netSetCardIP;
    }

    private String netSetSubnetIP = "";					/*子网掩码*/
    public String getNetSetSubnetIP() {
        return netSetSubnetIP;
    }
    public void setNetSetSubnetIP(String netSetSubnetIP) {
        this.netSetSubnetIP = netSetSubnetIP;
    }

    private String netSetGatewayIP = "";				/*网关地址*/
    public String getNetSetGatewayIP() {
        return netSetGatewayIP;
    }
    public void setNetSetGatewayIP(String netSetGatewayIP) {
        this.netSetGatewayIP = netSetGatewayIP;
    }

    /**
     * The DNS flag and server are kept apart from netSetDhcp, so each can be switched without
     * changing the other.
     */
    private boolean netSetDnsAuto = true;				/*DNS自动获取*/
    public boolean getNetSetDnsAuto() {
        return netSetDnsAuto;
    }
    public void setNetSetDnsAuto(boolean netSetDnsAuto) {
        this.netSetDnsAuto = netSetDnsAuto;
    }

    private String netSetDnsServerIP = "";				/*DNS服务器*/
    public String getNetSetDnsServerIP() {
        return netSetDnsServerIP;
    }
    public void setNetSetDnsServerIP(String netSetDnsServerIP) {
        this.netSetDnsServerIP = netSetDnsServerIP;
    }
}
