/*
 * Holds a card's Wi-Fi configuration: the mode, the card's own access-point name and password, the
 * router name and password, and an IP setup stored as ints. fromBytes and toBytes share one
 * record: six ints in the order mode, dhcp, ip, mask, gateway, dns. Four length-prefixed UTF-8
 * strings follow: AP SSID, AP password, router SSID and router password. fromTaskWifiModel and
 * toTaskWifiModel convert to and from TaskWifiModel, passing the addresses through
 * IpAddressUtils.ipToInt and intToIp.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskWifiModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

import app.util.IpAddressUtils;

public class WifiSetting implements Serializable {
    // WIFI的模式
    public static final int WifiModeAP          = 0;    // 卡作为AP模式
    public static final int WifiModeStation     = 1;    // 卡作为Station模式
    public static final int WifiModeDisable     = 100;  // 禁用Wifi

    public static final int StationIPStatic = 0; // 静态IP
    public static final int StationIPDHCP   = 1; // 自动获取IP

    public int mode;            // Wifi工作模式: 卡作为AP/卡作为Station
    public String ap_ssid;      // 卡的AP的SSID
    public String ap_password;  // 卡的AP的密码
    public String router_ssid;  // 用来当作STA的WIFI路由器的SSID
    public String router_password; // 用来当作STA的WIFI路由器的密码
    /**
     * Each address is one int whose packing is decided by IpAddressUtils, so both conversion
     * methods must keep using the same ipToInt and intToIp pair.
     */
    public int ip;                 // IP地址
    public int mask;               // 掩码地址
    public int gateway;            // 网关地址
    public int dns;                // DNS
    /**
     * Encoded right after mode and before the addresses, even though it is declared last.
     */
    public int dhcp;               // 是否启动DHCP

    /**
     * Fields are replaced as they are read. A string whose length is zero or less keeps its
     * previous value, so on a new object it stays null. A length above the bytes still available
     * returns false, with earlier fields already changed.
     */
    public boolean fromBytes(DataInputStream inputStream)
    {
        try{
            mode = ByteUtils.reverseInt(inputStream.readInt());
            dhcp = ByteUtils.reverseInt(inputStream.readInt());
            ip = ByteUtils.reverseInt(inputStream.readInt());
            mask = ByteUtils.reverseInt(inputStream.readInt());
            gateway = ByteUtils.reverseInt(inputStream.readInt());
            dns = ByteUtils.reverseInt(inputStream.readInt());
            int len = ByteUtils.reverseInt(inputStream.readInt());
            // Checking the length against available() keeps a bad length from allocating a large
            // buffer before the read.
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte buffer[] = new byte[len];
                inputStream.read(buffer);
                ap_ssid = new String(buffer, "utf-8");
            }
            len = ByteUtils.reverseInt(inputStream.readInt());
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte buffer[] = new byte[len];
                inputStream.read(buffer);
                ap_password = new String(buffer, "utf-8");
            }
            len = ByteUtils.reverseInt(inputStream.readInt());
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte buffer[] = new byte[len];
                inputStream.read(buffer);
                router_ssid = new String(buffer, "utf-8");
            }
            len = ByteUtils.reverseInt(inputStream.readInt());
            if ( len > 0 )
            {
                if ( len > inputStream.available() )
                    return false;
                byte buffer[] = new byte[len];
                inputStream.read(buffer);
                router_password = new String(buffer, "utf-8");
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Copies the task model field by field; if any conversion throws, the stack trace is printed
     * and false is returned, and the fields assigned before that point stay changed.
     */
    public boolean fromTaskWifiModel(TaskWifiModel wifiModel)
    {
        try{
            this.mode = wifiModel.getWifiSetConnectMode();
            this.ap_ssid = wifiModel.getWifiSetCardWifiName();
            this.ap_password = wifiModel.getWifiSetCardPwd();
            this.router_ssid = wifiModel.getWifiSetRouterWifiName();
            this.router_password = wifiModel.getWifiSetRouterPwd();
            this.dhcp = wifiModel.getWifiSetDHCPMode();
            // Gateway is converted before mask here, unlike the record order; this only decides
            // which field is left stale when a conversion throws.
            this.ip = IpAddressUtils.ipToInt(wifiModel.getWifiSetCardIP());
            this.gateway = IpAddressUtils.ipToInt(wifiModel.getWifiSetGatewayIP());
            this.mask = IpAddressUtils.ipToInt(wifiModel.getWifiSetSubnetIP());
            this.dns = IpAddressUtils.ipToInt(wifiModel.getWifiSetDnsServerIP());
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
        try{
            byteOutputStream.write(ByteUtils.intToBytes(mode));
            byteOutputStream.write(ByteUtils.intToBytes(dhcp));
            byteOutputStream.write(ByteUtils.intToBytes(ip));
            byteOutputStream.write(ByteUtils.intToBytes(mask));
            byteOutputStream.write(ByteUtils.intToBytes(gateway));
            byteOutputStream.write(ByteUtils.intToBytes(dns));
            // Each string is written as a length and then its UTF-8 bytes; a null or empty string,
            // or an encoding failure, gives a length of 0, which fromBytes treats as absent.
            if ( ap_ssid != null && ap_ssid.length() > 0 ) {
                try {
                    byte[] buffer = ap_ssid.getBytes("UTF-8");
                    byteOutputStream.write(ByteUtils.intToBytes(buffer.length));
                    byteOutputStream.write(buffer);
                } catch (Exception e) {
                    byteOutputStream.write(ByteUtils.intToBytes(0));
                }
            }
            else
            {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
            if ( ap_password != null && ap_password.length() > 0 ) {
                try {
                    byte[] buffer = ap_password.getBytes("UTF-8");
                    byteOutputStream.write(ByteUtils.intToBytes(buffer.length));
                    byteOutputStream.write(buffer);
                } catch (Exception e) {
                    byteOutputStream.write(ByteUtils.intToBytes(0));
                }
            }
            else
            {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
            if ( router_ssid != null && router_ssid.length() > 0 ) {
                try {
                    byte[] buffer = router_ssid.getBytes("UTF-8");
                    byteOutputStream.write(ByteUtils.intToBytes(buffer.length));
                    byteOutputStream.write(buffer);
                } catch (Exception e) {
                    byteOutputStream.write(ByteUtils.intToBytes(0));
                }
            }
            else
            {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
            if ( router_password != null && router_password.length() > 0 ) {
                try {
                    byte[] buffer = router_password.getBytes("UTF-8");
                    byteOutputStream.write(ByteUtils.intToBytes(buffer.length));
                    byteOutputStream.write(buffer);
                } catch (Exception e) {
                    byteOutputStream.write(ByteUtils.intToBytes(0));
                }
            }
            else
            {
                byteOutputStream.write(ByteUtils.intToBytes(0));
            }
        }
        catch ( Exception e)
        {
        }
        // Exceptions in the outer writes are swallowed, so the result can be a truncated record.
        byte[] result;
        try {
            result = byteOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
        try {
            byteOutputStream.close();
        }
        catch ( Exception e)
        {
        }
        return result;
    }

    public TaskWifiModel toTaskWifiModel()
    {
        TaskWifiModel wifiModel = new TaskWifiModel();
        // mode and dhcp keep only their low byte: WifiModeDisable, 100, survives, but 256 would
        // arrive as 0 and 300 as 44.
        wifiModel.setWifiSetConnectMode((byte)(mode&0xff));
        wifiModel.setWifiSetCardWifiName(ap_ssid);
        wifiModel.setWifiSetCardPwd(ap_password);
        wifiModel.setWifiSetRouterWifiName(router_ssid);
        wifiModel.setWifiSetRouterPwd(router_password);
        wifiModel.setWifiSetDHCPMode((byte)(dhcp&0xff));
        // Addresses go back through IpAddressUtils.intToIp, so a field never set since
        // construction is converted from 0.
        wifiModel.setWifiSetCardIP(IpAddressUtils.intToIp(ip));
        wifiModel.setWifiSetGatewayIP(IpAddressUtils.intToIp(gateway));
        wifiModel.setWifiSetSubnetIP(IpAddressUtils.intToIp(mask));
        wifiModel.setWifiSetDnsServerIP(IpAddressUtils.intToIp(dns));
        return wifiModel;
    }
}
