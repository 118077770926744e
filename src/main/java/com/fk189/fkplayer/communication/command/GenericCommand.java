/*
 * Base type for received commands. It owns a CommandHeader that parse fills from the frame bytes,
 * plus the source DataPacket, which stays null until setFrame is called, as
 * CommandFactory.fromFrame does.
 */
package com.fk189.fkplayer.communication.command;

import app.commu.core.DataPacket;

public class GenericCommand {
    protected CommandHeader header;
    protected DataPacket frame;

    public GenericCommand() {
        header = new CommandHeader();
        frame = null;
    }

    /**
     * Subclasses override this to read a payload. The base version checks only the header and
     * reads nothing after it.
     */
    public boolean parse(byte[] data) {
        return header.parse(data);
    }

    public int getType() {
        return header.getCommandType();
    }

    public DataPacket getFrame() {
        return frame;
    }

    public void setFrame(DataPacket frame) {
        this.frame = frame;
    }

    public GenericCommand(int commandType) {
        header = new CommandHeader();
        frame = null;

        header.setCommandType(commandType);
    }
}
