/*
 * Wraps a payload in a frame with start and end markers, a 16-bit length and a 16-bit additive
 * checksum.
 */
package app.commu.task;

import java.io.ByteArrayOutputStream;

import com.fk189.fkplayer.communication.command.ByteUtils;

public abstract class PacketFrame {
    /**
     * Sums len unsigned bytes starting at offset and keeps the low 16 bits after each addition, so
     * the bytes 0xFF and 0x02 give 0x0101.
     */
    public static int checksum(byte[] buffer, int offset, int len) {
        int result = 0;
        for (int i = 0; i < len; i++) {
            result = result + (buffer[i + offset] & 0xff);
            result = result & 0xffff;
        }

        return result;
    }

    // Frame layout: 'F', length, payload, 16-bit checksum (low byte first), 'K'
    public static byte[] encodeFrame(byte[] packet) {
        byte[] result = null;
        ByteArrayOutputStream ms = new ByteArrayOutputStream();

        try {
            ms.write(70);
            // The length is cut to 16 bits, so a 70000-byte payload is written as 4464.
            ms.write(ByteUtils.shortToBytes((short) ((packet.length) & 0xffff)));
            ms.write(packet);

            int checksum = checksum(packet, 0, packet.length);
            // The checksum covers only the payload, not the marker or the length.
            ms.write(checksum & 0xff);
            ms.write((checksum >> 8) & 0xff);
            ms.write(75);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            result = ms.toByteArray();
            ms.close();
        } catch (Exception ex) {
        }

        return result;
    }
}
