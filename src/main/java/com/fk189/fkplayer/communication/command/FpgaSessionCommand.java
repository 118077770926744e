/*
 * Builds an outgoing command of type 0xa2 whose body is the shared header followed by a parameter
 * block taken from an FpgaSessionModel. The block starts with fixed int fields, then count words,
 * then variable sections sized by those counts. The sections are ack bytes, nak bytes, an item
 * count per command, an offset and length per item, and finally all item bytes back to back. A
 * per-instance token is written into the block and exposed through getToken.
 */
package com.fk189.fkplayer.communication.command;

import android.os.SystemClock;

import app.util.StringUtils;
import com.fk189.fkplayer.communication.model.FpgaCmdModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FpgaSessionCommand extends OutgoingCommand {
    private FpgaSessionModel session = null;
    /**
     * Set once in the constructor and written as the second word of the parameter block.
     */
    private int token = 0;

    public FpgaSessionCommand(FpgaSessionModel session) {
        super(0xa2);

        Random random = new Random();

        this.session = session;
        // Adds a random int to the elapsed-realtime nanosecond clock and keeps the low 32 bits
        // after the cast, so the value depends on both the clock and the random draw.
        token = (int) (SystemClock.elapsedRealtimeNanos() + random.nextInt());
    }

    /**
     * Returns null when there is no session. Otherwise an exception while writing is printed, and
     * the bytes written up to that point are returned, so the block can come out truncated.
     */
    private byte[] buildParams() {
        if(this.session == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(40960);

        try {
            // These defaults apply when the session has no commands: intervals of 300 and 10 and a
            // command count of zero.
            int runInterval = 300;
            int recvInterval = 10;
            int multiCount = 0;

            out.write(ByteUtils.intToBytes(session.getVersion()));
            out.write(ByteUtils.intToBytes(token));
            out.write(ByteUtils.intToBytes(session.getPacketAckFlag()));
            out.write(ByteUtils.intToBytes(session.getPacketTimeout()));
            out.write(ByteUtils.intToBytes(session.getPacketResendFlag()));
            out.write(ByteUtils.intToBytes(session.getPacketResendCount()));
            out.write(ByteUtils.intToBytes(session.getPacketDiscardTime()));
            out.write(ByteUtils.intToBytes(session.getCmdInterval()));
            out.write(ByteUtils.intToBytes(session.getUartBps()));

            FpgaCmdModel model = null;
            // Only the first command's send and receive intervals are written, as session-wide
            // values; multiCount becomes the number of commands.
            if(session.getCmds() != null && session.getCmds().size()>0) {
                model = session.getCmds().get(0);
                runInterval = model.getSendInterval();
                recvInterval = model.getRecvInterval();
                multiCount = session.getCmds().size();
            }

            out.write(ByteUtils.intToBytes(runInterval));
            out.write(ByteUtils.intToBytes(recvInterval));
            out.write(ByteUtils.intToBytes(1));
            out.write(ByteUtils.intToBytes(600));
            out.write(ByteUtils.intToBytes(session.getNetId()));
            out.write(ByteUtils.intToBytes(session.getDstId()));

            // Parsed from comma-separated text by StringUtils.parseBytes. Their lengths go into
            // the count words and their bytes into the sections after them.
            byte[] bytesAck = StringUtils.parseBytes(session.getPacketAck(), ",");
            byte[] bytesNak = StringUtils.parseBytes(session.getPacketNak(), ",");

            int[] mulCallList = new int[multiCount];
            List<Integer> intValueList = new ArrayList<>();
            List<byte[]> byteValueList = new ArrayList<>();
            int valueIndex = 0;
            int totalLength = 0;
            // Each command's cmdData is split on ';' into items, and each item becomes one byte
            // array. The loop records each item's start offset within the final data section, and
            // mulCallList keeps how many items each command had. Example: items of 2, 1 and 3
            // bytes get offsets 0, 2 and 3, and totalLength becomes 6.
            for(int index=0; index<multiCount; index++) {
                FpgaCmdModel cmdModel = session.getCmds().get(index);
                String cmdData = cmdModel.getCmdData();

                String[] cmdItems = cmdData.split(";");
                mulCallList[index] = cmdItems.length;

                for(String cmdDataItem : cmdItems) {
                    byte[] bytesCmdData = StringUtils.parseBytes(cmdDataItem, ",");

                    intValueList.add(valueIndex);
                    byteValueList.add(bytesCmdData);

                    valueIndex += bytesCmdData.length;
                    totalLength += bytesCmdData.length;
                }
            }

            // These counts give the sizes of the sections written below, in the same order: ack,
            // nak, per-command counts, per-item pairs, then data.
            out.write(ByteUtils.intToBytes(bytesAck.length));
            out.write(ByteUtils.intToBytes(bytesNak.length));
            out.write(ByteUtils.intToBytes(multiCount));
            out.write(ByteUtils.intToBytes(byteValueList.size()));
            out.write(ByteUtils.intToBytes(totalLength));
            out.write(ByteUtils.intToBytes(0));
            out.write(ByteUtils.intToBytes(0));
            out.write(ByteUtils.intToBytes(0));
            out.write(ByteUtils.intToBytes(0));

            // 附加数据
            if(bytesAck.length > 0) {
                out.write(bytesAck);
            }

            if(bytesNak.length > 0) {
                out.write(bytesNak);
            }

            // 长度数组数据
            for(int index=0; index<multiCount; index++) {
                out.write(ByteUtils.intToBytes(mulCallList[index]));
            }

            // 起始偏移和长度数据
            if(intValueList.size() > 0) {
                for(int index=0; index<byteValueList.size(); index++) {
                    // Offsets were accumulated in the same order the data is written below, so
                    // each pair points at its own item inside the data section.
                    out.write(ByteUtils.intToBytes(intValueList.get(index)));
                    out.write(ByteUtils.intToBytes(byteValueList.get(index).length));
                }
            }

            // 实际数据
            if(totalLength > 0) {
                for(int index=0; index<byteValueList.size(); index++) {
                    out.write(byteValueList.get(index));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] bytes = null;
        try {
            bytes = out.toByteArray();
            out.close();
        }
        catch (Exception ex) {
        }

        return bytes;
    }

    /**
     * Writes the header's six words and then the parameter block into one buffer. Like
     * buildParams, it returns null without a session.
     */
    @Override
    public byte[] encodeBody() {
        if(this.session == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(40960);

        try {
            // 头数据
            byte[] headBytes = getHeader().toBytes();
            out.write(headBytes);

            // 参数数据
            byte[] paramBytes = buildParams();
            out.write(paramBytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bytes = null;
        try {
            bytes = out.toByteArray();
            out.close();
        }
        catch (Exception ex) {
        }

        return bytes;
    }

    public int getToken() {
        return token;
    }
}
