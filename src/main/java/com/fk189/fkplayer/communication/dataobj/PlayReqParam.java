/*
 * Carries a single int status that toBytes encodes with ByteUtils.intToBytes and fromBytes reads
 * back with readInt followed by ByteUtils.reverseInt, so a value round-trips through the pair.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

public class PlayReqParam implements Serializable {
    public static final int PlayReqStatusStart = 0;
    public static final int PlayReqStatusStopy = 2;

    public int status = 0;

    public PlayReqParam(int pStatus) {
        status = pStatus;
    }

    //由 bytes 转换为 PlayReqParam 对象
    public boolean fromBytes(DataInputStream dis) {
        // Stays false unless the 4-byte readInt completes; any exception, such as a stream ending
        // early, is swallowed and reported only through this return value.
        boolean reValue = false;
        try {
            status = ByteUtils.reverseInt(dis.readInt());

            reValue = true;
        } catch (Exception e) {}

        return  reValue;
    }

    //将 PlayReqParam 对象转换成 byte 流
    public byte[] toBytes() {
        byte[] reValue = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
        try {
            bos.write(ByteUtils.intToBytes(status));
        } catch (Exception e) {}

        try {
            reValue = bos.toByteArray();
            bos.close();
        } catch (Exception e) {}

        return reValue;
    }

}
