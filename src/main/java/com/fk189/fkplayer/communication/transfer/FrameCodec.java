/*
 * Frames packets for a byte stream and parses them back. A frame is 0x66 0x62, a 4-byte
 * little-endian payload length, the payload, a 2-byte little-endian checksum, then 0x4e 0x50.
 * encode builds a whole frame in one call. decode is a state machine fed one byte per call; it
 * returns a packet only on the byte that completes a frame with a matching checksum, and null
 * otherwise. The state, length, count and checksum fields carry a partly read frame between calls,
 * so one instance serves one stream.
 */
package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import app.net.Logger;
import app.commu.core.DataPacket;
import app.commu.core.Protocol;

import java.io.ByteArrayOutputStream;

public class FrameCodec extends Protocol {
    private int state;
    private int count;
    private int length;
    private int checksum;

    private long lastTime = 0;

    private DataPacket mCurrentPacket = null;

    //checksum 校验和
    public static int computeChecksum(byte[] data) {
        if (data==null || data.length == 0)
            return 0;

        int j = data.length;
        int k = 0;
        for (int i = 0; i < j; i++) {
            k &= 0xFFFF;
            k += (data[i] & 255);
            k &= 0xFFFF;
        }
        return k;
    }

    public static boolean verifyChecksum(byte[] data, int checksum) {
        int j = computeChecksum(data);
        return checksum == j;
    }

    public FrameCodec() {
        state = 0;
        count = 0;
        length = 0;
        checksum = 0;
        mCurrentPacket = null;
        lastTime = SystemClock.elapsedRealtime();
    }


    //按字节逐步解码
    @Override
    public DataPacket decode(int b) {
        DataPacket dataPacket = null;
        switch (state) {
            case 0:
                if (b == 0x66) {
                    state = 1;
                }
                break;
            case 1:
                if (b == 0x62) {
                    state = 2;
                } else if (b == 0x66) {
                    state = 1;
                } else {
                    state = 0;
                }
                break;
            case 2:
                length = b & 0xff;
                state = 3;
                break;
            case 3:
                length |= (b & 0xff) << 8;
                state = 4;
                break;
            case 4:
                length |= (b & 0xff) << 16;
                state = 5;
                break;
            case 5:
                length |= (b & 0xff) << 24;
                count = 0;
                lastTime = SystemClock.elapsedRealtime();
                // An oversized length sends the decoder back to hunting for the marker, and the
                // frame's payload bytes are then scanned as if they were noise.
                if (length > 100 * 1024 * 1024) {
                    // 数据包最大 100M
                    state = 0;
                    break;
                }
                state = 6;
                mCurrentPacket = new DataPacket();
                break;
            case 6:
                count++;
                mCurrentPacket.writeByte((byte) (b & 0xff));

                if (count >= length) {
                    this.state = 7;
                    lastTime = SystemClock.elapsedRealtime();
                    break;
                }

                // The gap is checked only when a byte arrives, so a stalled packet is dropped on
                // the first late byte, and that byte is discarded with it.
                if (SystemClock.elapsedRealtime() - lastTime >= 2000) {
                    // 字节间隔超过2秒，放弃当前包
                    state = 0;
                    break;
                }
                lastTime = SystemClock.elapsedRealtime();
                break;
            case 7:
                checksum = b & 0xff;
                state = 8;
                break;
            case 8:
                checksum |= (b & 0xff) << 8;
                state = 9;
                break;
            case 9:
                if (b == 0x4e)
                    state = 10;
                else
                    state = 0;
                break;
            case 10:
                if (b == 0x50) {
                    if (mCurrentPacket != null && verifyChecksum(mCurrentPacket.toBytes(), checksum)) {
                        dataPacket = mCurrentPacket;
                    } else {
                        // 校验码失败
                        Logger.logDebug("*****************NET PACKET CHECKSUM ERR*************");

                    }
                }
                // Whatever the last byte or checksum outcome, the decoder goes back to hunting for
                // a new frame.
                state = 0;
                break;
        }
        return dataPacket;
    }

    @Override
    public byte[] encode(DataPacket data) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] bytMessage = null;
        try {
            // The length field and payload copy use getSize, while the checksum covers all of
            // toBytes. Example: payload 1 2 3 gives 66 62 03 00 00 00 01 02 03 06 00 4e 50.
            int len = data.getSize();
            byte[] bytSrcData = data.toBytes();
            // An empty packet produces null rather than a zero-length frame.
            if (bytSrcData == null || bytSrcData.length == 0)
                return null;

            int checksum = computeChecksum(bytSrcData);
            outStream.write(0x66); // 固定方式 "fbNP" 四个字节，
            outStream.write(0x62);
            outStream.write(len & 0xff); // 数据长度 4 字节
            outStream.write((len >> 8) & 0xff);
            outStream.write((len >> 16) & 0xff);
            outStream.write((len >> 24) & 0xff);

            outStream.write(bytSrcData, 0, len);
            outStream.write(checksum & 0xff);
            outStream.write((checksum >> 8) & 0xff);
            outStream.write(0x4e);
            outStream.write(0x50);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            bytMessage = outStream.toByteArray();
        } catch (Exception ex) {
            bytMessage = null;
        }

        return bytMessage;
    }
}
