/*
 * Serializes one command into a byte frame. The frame is a header of command id, sequence,
 * destination id, length, parameter, flags and reserved fields, followed by the payload padded
 * with zeros to at least 36 bytes. toEncodedBytes passes that frame to PacketFrame.encodeFrame,
 * and toCsv turns the encoded result into comma-separated unsigned decimal byte values.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;

public class CommandFrame {

    /**
     * Both are written as zero in every frame; nothing in this class assigns them after
     * construction.
     */
    private int reserved = 0;
    private int sequence = 0;

    private int flags;
    private int dstId;
    private int cmdId;
    private int paramValue;
    private byte[] payload;

    public CommandFrame(int flags, int dstId, int cmdId, int paramVal, byte[] payload) {
        this.flags = flags;
        this.dstId = dstId;
        this.cmdId = cmdId;
        this.paramValue = paramVal;
        this.payload = payload;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(ByteUtils.shortToBytes((short)(cmdId & 0xFFFF))); //命令ID
            stream.write(ByteUtils.shortToBytes((short)(sequence & 0xFFFF))); //序号

            stream.write(ByteUtils.shortToBytes((short)(dstId & 0xFFFF))); //目的ID
            if (payload == null || payload.length == 0) {
                // An empty or null payload still advertises 36, matching the 36 zero bytes written
                // below.
                stream.write(ByteUtils.shortToBytes((short)(36 & 0xFFFF))); //长度
            } else {
                // A short payload records its real length even though padding follows: a 10-byte
                // payload writes 10 here, then 26 zero bytes at the end.
                stream.write(ByteUtils.shortToBytes((short)(payload.length & 0xFFFF))); //长度
            }

            //命令参数
            stream.write(ByteUtils.intToBytes(paramValue));
            //标志
            stream.write(flags & 0xFF);
            stream.write(0);
            //保留
            stream.write(ByteUtils.shortToBytes((short)(reserved & 0xFFFF)));

            // payload padded with zeros to at least 36 bytes
            if (payload == null || payload.length == 0) {
                for (int i = 0; i < 36; i++) {
                    stream.write(0);
                }
            } else {
                if (payload.length < 36) {
                    stream.write(payload);
                    for (int i = 0; i < 36 - payload.length; i++) {
                        stream.write(0);
                    }
                } else {
                    stream.write(payload);
                }
            }
        } catch (Exception ex) {
            // A write failure is only printed; whatever was written so far is still returned.
            ex.printStackTrace();
        }

        byte[] res = null;
        try {
            res = stream.toByteArray();
            stream.close();
        } catch (Exception ex) {

        }

        return res;
    }

    public byte[] toEncodedBytes() {
        byte[] bytes = toBytes();
        // Returns null rather than encoding an empty or absent frame.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return PacketFrame.encodeFrame(bytes);
    }

    public String toCsv() {
        byte[] bytes = toEncodedBytes();
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Each byte is masked to 0..255, so bytes 0x01 and 0xFF give "1,255"; the last value is
        // appended without a trailing comma.
        for (int i = 0; i < bytes.length - 1; i++) {
            builder.append(bytes[i] & 0xFF);
            builder.append(',');
        }
        builder.append(bytes[bytes.length - 1] & 0xFF);

        return builder.toString();
    }
}
