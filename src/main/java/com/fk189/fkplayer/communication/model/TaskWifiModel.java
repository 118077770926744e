/*
 * Holds the Wi-Fi setup values for a card as plain fields. These cover the card's own network
 * name, password and MAC, the connect and DHCP modes, and the router credentials. They also cover
 * a static address set (card IP, subnet, gateway, DNS) with a port, and a server target given by
 * IP or by domain name, with its port and cycle. Two more flags are wifiSetView and
 * advancedSetView. Getters and setters copy values straight through, so no setter checks address
 * syntax, port range or which server option is selected.
 */
package com.fk189.fkplayer.communication.model;

public class TaskWifiModel extends TaskScheduleModel {
    private static final long serialVersionUID = 3843240992566751681L;

    /**
     * String fields start as empty strings or fixed defaults rather than null, so getters return
     * non-null values until a caller sets null.
     */
    private String wifiSetCardMac = "";
    /**
     * The card password starts with a fixed non-empty default, while the router password starts
     * empty.
     */
    private String wifiSetCardPwd = "88888888";
    private String wifiSetCardWifiName = "";
    /**
     * The connect and DHCP modes are bytes starting at 0, and their setters take a byte. An int
     * code must therefore be cast, and values above 127 wrap to negative numbers.
     */
    private byte wifiSetConnectMode = 0;
    private byte wifiSetDHCPMode = 0;
    private String wifiSetRouterPwd = "";
    private String wifiSetRouterWifiName = "";
    /**
     * The address defaults are dotted-quad strings held as text. They are not parsed here, so a
     * malformed value is stored as given.
     */
    private String wifiSetCardIP = "192.168.1.188";
    private String wifiSetSubnetIP = "255.255.255.0";
    private String wifiSetGatewayIP = "192.168.1.1";
    /**
     * The card port defaults to 1818 and the server port to 7878; both are plain ints with no
     * range check.
     */
    private int wifiSetPort = 1818;
    /**
     * wifiSetServerSelect and wifiSetServerDomainSelect are independent booleans, both false at
     * start, and nothing here stops both from being true at once.
     */
    private boolean wifiSetServerSelect = false;
    private String wifiSetServerIP = "192.168.1.1";
    private boolean wifiSetServerDomainSelect = false;
    private String wifiSetServerDomainName = "";
    private int wifiSetServerPort = 7878;
    private String wifiSetDnsServerIP = "192.168.1.1";
    /**
     * Defaults to 60 and, like the ports, accepts any int, including zero or a negative value.
     */
    private int wifiSetServerCycle = 60;

    /**
     * Both view flags start false and are set separately from each other and from the network
     * values.
     */
    private boolean wifiSetView = false;
    private boolean advancedSetView = false;


    public boolean getAdvancedSetView() {
        return advancedSetView;
    }

    public String getWifiSetCardIP() {
        return wifiSetCardIP;
    }

    public String getWifiSetCardMac() {
        return wifiSetCardMac;
    }

    public String getWifiSetCardPwd() {
        return wifiSetCardPwd;
    }

    public String getWifiSetCardWifiName() {
        return wifiSetCardWifiName;
    }

    public byte getWifiSetConnectMode() {
        return wifiSetConnectMode;
    }

    public byte getWifiSetDHCPMode() {
        return wifiSetDHCPMode;
    }

    public String getWifiSetDnsServerIP() {
        return wifiSetDnsServerIP;
    }

    public String getWifiSetGatewayIP() {
        return wifiSetGatewayIP;
    }

    public int getWifiSetPort() {
        return wifiSetPort;
    }

    public String getWifiSetRouterPwd() {
        return wifiSetRouterPwd;
    }

    public String getWifiSetRouterWifiName() {
        return wifiSetRouterWifiName;
    }

    public int getWifiSetServerCycle() {
        return wifiSetServerCycle;
    }

    public String getWifiSetServerDomainName() {
        return wifiSetServerDomainName;
    }

    public boolean getWifiSetServerDomainSelect() {
        return wifiSetServerDomainSelect;
    }

    public String getWifiSetServerIP() {
        return wifiSetServerIP;
    }

    public int getWifiSetServerPort() {
        return wifiSetServerPort;
    }

    public boolean getWifiSetServerSelect() {
        return wifiSetServerSelect;
    }

    public String getWifiSetSubnetIP() {
        return wifiSetSubnetIP;
    }

    public boolean getWifiSetView() {
        return wifiSetView;
    }

    public void setAdvancedSetView(boolean advancedSetView) {
        this.advancedSetView = advancedSetView;
    }

    public void setWifiSetCardIP(String wifiSetCardIP) {
        this.wifiSetCardIP = wifiSetCardIP;
    }

    public void setWifiSetCardMac(String wifiSetCardMac) {
        this.wifiSetCardMac = wifiSetCardMac;
    }

    public void setWifiSetCardPwd(String wifiSetCardPwd) {
        this.wifiSetCardPwd = wifiSetCardPwd;
    }

    public void setWifiSetCardWifiName(String wifiSetCardWifiName) {
        this.wifiSetCardWifiName = wifiSetCardWifiName;
    }

    public void setWifiSetConnectMode(byte wifiSetConnectMode) {
        this.wifiSetConnectMode = wifiSetConnectMode;
    }

    public void setWifiSetDHCPMode(byte wifiSetDHCPMode) {
        this.wifiSetDHCPMode = wifiSetDHCPMode;
    }

    public void setWifiSetDnsServerIP(String wifiSetDnsServerIP) {
        this.wifiSetDnsServerIP = wifiSetDnsServerIP;
    }

    public void setWifiSetGatewayIP(String wifiSetGatewayIP) {
        this.wifiSetGatewayIP = wifiSetGatewayIP;
    }

    public void setWifiSetPort(int wifiSetPort) {
        this.wifiSetPort = wifiSetPort;
    }

    public void setWifiSetRouterPwd(String wifiSetRouterPwd) {
        this.wifiSetRouterPwd = wifiSetRouterPwd;
    }

    public void setWifiSetRouterWifiName(String wifiSetRouterWifiName) {
        this.wifiSetRouterWifiName = wifiSetRouterWifiName;
    }

    public void setWifiSetServerCycle(int wifiSetServerCycle) {
        this.wifiSetServerCycle = wifiSetServerCycle;
    }

    public void setWifiSetServerDomainName(String wifiSetServerDomainName) {
        this.wifiSetServerDomainName = wifiSetServerDomainName;
    }

    public void setWifiSetServerDomainSelect(boolean wifiSetServerDomainSelect) {
        this.wifiSetServerDomainSelect = wifiSetServerDomainSelect;
    }

    public void setWifiSetServerIP(String wifiSetServerIP) {
        this.wifiSetServerIP = wifiSetServerIP;
    }

    public void setWifiSetServerPort(int wifiSetServerPort) {
        this.wifiSetServerPort = wifiSetServerPort;
    }

    public void setWifiSetServerSelect(boolean wifiSetServerSelect) {
        this.wifiSetServerSelect = wifiSetServerSelect;
    }

    public void setWifiSetSubnetIP(String wifiSetSubnetIP) {
        this.wifiSetSubnetIP = wifiSetSubnetIP;
    }

    public void setWifiSetView(boolean wifiSetView) {
        this.wifiSetView = wifiSetView;
    }

}
