/*
 * Reads and writes the fixed header that starts every command frame. It has six int words: the
 * first is the command type, the next three are kept as arguments, and the last two are discarded
 * on read and written as zero.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class CommandHeader {
    private int commandType = 0;
    private int arg1 = 0;
    private int arg2 = 0;
    private int arg3 = 0;

    /**
     * Consumes exactly 24 bytes from dis. A short stream makes readInt throw, which becomes false,
     * though fields already read keep their new values.
     */
    public boolean readHeader(DataInputStream dis) {
        boolean ok = true;

        try {
            commandType = ByteUtils.reverseInt(dis.readInt());
            arg1 = ByteUtils.reverseInt(dis.readInt());
            arg2 = ByteUtils.reverseInt(dis.readInt());
            arg3 = ByteUtils.reverseInt(dis.readInt());
            // skip the two trailing header words
            dis.readInt();
            dis.readInt();
        }
        catch (Exception ex) {
            ok = false;
        }

        return ok;
    }

    /**
     * Wraps the whole array in a fresh stream, so the header is always taken from offset zero.
     */
    public boolean parse(byte[] data) {
        boolean ok = true;

        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(data));

            ok = readHeader(dis);
        }
        catch (Exception ex) {
            ok = false;
        }

        if(dis != null) {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }

        return ok;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    /**
     * Writes the same six-word layout that readHeader expects, passing each value through
     * ByteUtils.intToBytes. Write failures are ignored, and whatever was already written is
     * returned.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(24);

        try {
            out.write(ByteUtils.intToBytes(commandType));
            out.write(ByteUtils.intToBytes(arg1));
            out.write(ByteUtils.intToBytes(arg2));
            out.write(ByteUtils.intToBytes(arg3));
            out.write(ByteUtils.intToBytes(0));
            out.write(ByteUtils.intToBytes(0));
        }
        catch (Exception ex) {
        }

        byte[] bytes = null;

        try {
            bytes = out.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }

        try {
            out.close();
        }
        catch (Exception ex) {
        }

        return bytes;
    }
}
