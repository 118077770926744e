/*
 * Decodes a screen reply made of the common header followed by one int result word.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ScreenAckCommand extends GenericCommand {

    int result = 0;

    @Override
    public boolean parse(byte[] data) {
        boolean ok = false;

        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(data));

            ok = header.readHeader(dis);
            if(ok == false) {
                return ok;
            }

            // If the frame ends before this word, the exception is caught with ok already true
            // from readHeader, so parse still succeeds and result stays 0 on a new object.
            result = ByteUtils.reverseInt(dis.readInt());
            ok = true;
        }
        catch (Exception ex) {
        }

        if(dis != null) {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }

        return ok;
    }
}
