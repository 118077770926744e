/*
 * Decodes a reply carrying a result word and a length-prefixed UTF-8 text after the common header.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StringReplyCommand extends GenericCommand {
    private int result = 0;
    private String text = "";

    @Override
    public boolean parse(byte[] data) {
        boolean ok = false;

        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(data));
        }
        catch (Exception ex)
        {
            return ok;
        }

        try
        {
            ok = header.readHeader(dis);
            if(!ok) {
                return ok;
            }

            result = ByteUtils.reverseInt(dis.readInt());

            // The declared length is capped to the bytes actually left. The buffer gets one extra
            // zero byte, which trim removes along with surrounding whitespace. Example: a declared
            // length of 10 with 6 bytes left reads 6 bytes into a 7-byte buffer.
            int length = ByteUtils.reverseInt(dis.readInt());
            // A length of zero or less leaves text as its initial empty string.
            if(length > 0) {
                length = Math.min(length, dis.available());
                byte[] buffer = new byte[length+1];
                dis.read(buffer, 0, length);
                text = new String(buffer, "UTF-8").trim();
            }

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
