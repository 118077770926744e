package app.util;

import java.net.InetAddress;

public abstract class IpAddressUtils {
    public static int bytesToInt(byte[] bytes) {
        // Each byte is masked after shifting so the sign extension of negative bytes cannot spill
        // into other octets; only the first four bytes are read.
        int addr = bytes[3] & 0xff;
        addr |= ((bytes[2] << 8) & 0xff00);
        addr |= ((bytes[1] << 16) & 0xff0000);
        addr |= ((bytes[0] << 24) & 0xff000000);
        return addr;
    }

    public static String intToIp(int addr) {
        int b1 = ((addr >> 24) & 0xff);
        int b2 = ((addr >> 16) & 0xff);
        int b3 = ((addr >> 8) & 0xff);
        int b4 = (addr & 0xff);

        return b1 + "." + b2 + "." + b3 + "." + b4;
    }

    public static byte[] ipToBytes(String ip) {
        try {
            // A host name here may trigger a DNS lookup, and any failure is rethrown as
            // IllegalArgumentException.
            InetAddress address = InetAddress.getByName(ip);
            return address.getAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException(ip + " is invalid IP");
        }
    }

    public static int ipToInt(String ip) {
        try {
            return bytesToInt(ipToBytes(ip));
        } catch (Exception e) {
            throw new IllegalArgumentException(ip + " is invalid IP");
        }
    }
}
