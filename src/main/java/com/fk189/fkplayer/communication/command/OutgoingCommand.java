/*
 * Base for commands the app sends. A subclass sets the type through the constructor and supplies
 * encodeBody, and toFrame wraps that body in a DataPacket.
 */
package com.fk189.fkplayer.communication.command;

import app.commu.core.DataPacket;

public abstract class OutgoingCommand {
    protected CommandHeader header;

    public OutgoingCommand(int commandType) {
        header = new CommandHeader();
        header.setCommandType(commandType);
    }

    public CommandHeader getHeader() {
        return header;
    }

    /**
     * Calls encodeBody on every call, so each frame reflects the subclass's state at that moment.
     */
    public DataPacket toFrame() {
        DataPacket frame = new DataPacket(encodeBody());
        return frame;
    }

    public abstract byte[] encodeBody();
}
