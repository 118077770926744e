/*
 * Holds one device's Ethernet settings as six ints: IP mode, address, mask, gateway, DNS mode and
 * DNS address. fromBytes fills them from a stream of six 4-byte values, and toBytes writes them
 * back in the same order. toTaskNetModel turns them into a TaskNetModel, with each address
 * converted to a string by IpAddressUtils.intToIp.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskNetModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

import app.util.IpAddressUtils;

public class EthernetSetting implements Serializable {
    public static final int IP_STATIC = 0;
    public static final int IP_DHCP   = 1;

    public static final int DNS_STATIC = 0;
    public static final int DNS_AUTO   = 1;

    /**
     * Compared only against IP_DHCP, so any value other than 1 is treated as static IP in
     * toTaskNetModel.
     */
    public int  dhcp     = 0;  ///< 使用静态IP还是DHCP
    public int  ip       = 0;  ///< 本地IP
    public int  mask     = 0;  ///< 子网掩码
    public int  gateway  = 0;  ///< 网关IP
    /**
     * Only DNS_AUTO (1) turns on automatic DNS in toTaskNetModel; any other value counts as off.
     */
    public int  dns_auto = 0;  ///< 是否使用自动DNS
    public int  dns      = 0;  ///< DNS地址

    public TaskNetModel toTaskNetModel() {
        TaskNetModel model = new TaskNetModel();

        if(dhcp == IP_DHCP)
            model.setNetSetDhcp(true);
        else
            model.setNetSetDhcp(false);

        model.setNetSetCardIP(IpAddressUtils.intToIp(ip));
        model.setNetSetGatewayIP(IpAddressUtils.intToIp(gateway));
        model.setNetSetSubnetIP(IpAddressUtils.intToIp(mask));

        if(dns == DNS_STATIC)
            model.setNetSetDnsServerIP(model.getNetSetGatewayIP());
        else
            model.setNetSetDnsServerIP(IpAddressUtils.intToIp(dns));

        if(dns_auto == DNS_AUTO)
            model.setNetSetDnsAuto(true);
        else
            model.setNetSetDnsAuto(false);

        return model;
    }

    public boolean fromBytes(DataInputStream is) {
        boolean result = false;
        try {
            // Each field is a 4-byte int passed through ByteUtils.reverseInt, read in the fixed
            // order dhcp, ip, mask, gateway, dns_auto, dns. If the stream ends early, the fields
            // read before the failure keep their new values and the method returns false.
            dhcp     = ByteUtils.reverseInt(is.readInt());
            ip       = ByteUtils.reverseInt(is.readInt());
            mask     = ByteUtils.reverseInt(is.readInt());
            gateway  = ByteUtils.reverseInt(is.readInt());
            dns_auto = ByteUtils.reverseInt(is.readInt());
            dns      = ByteUtils.reverseInt(is.readInt());

            result = true;
        }
        catch (Exception ex) { }
        return result;
    }

    public byte[] toBytes() {
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(4096);
        try {
            // Written through ByteUtils.intToBytes in the same field order that fromBytes reads.
            stream.write(ByteUtils.intToBytes(dhcp));
            stream.write(ByteUtils.intToBytes(ip));
            stream.write(ByteUtils.intToBytes(mask));
            stream.write(ByteUtils.intToBytes(gateway));
            stream.write(ByteUtils.intToBytes(dns_auto));
            stream.write(ByteUtils.intToBytes(dns));
        }
        catch (Exception ex) { }

        try {
            result = stream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }

        try {
            stream.close();
        }
        catch (Exception ex) {}
        return result;
    }
}
