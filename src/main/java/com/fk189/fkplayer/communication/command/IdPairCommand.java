/*
 * Decodes a reply that holds two int values after the common header; only the first is exposed
 * through a getter.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class IdPairCommand extends GenericCommand {

    int valueFirst = 0;
    int valueSecond = 0;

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

            // Both values come right after the header in this order. A frame that ends early is
            // caught with ok still true, leaving any unread value at 0 on a fresh object.
            valueFirst = ByteUtils.reverseInt(dis.readInt());
            valueSecond = ByteUtils.reverseInt(dis.readInt());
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

    public int getValueFirst() {
        return valueFirst;
    }
}
