/*
 * Parses the common header and then one 4-byte integer into value. Unlike similar commands, parse
 * never sets its result after the header, so the header check alone decides the return value.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class IntValueCommand extends GenericCommand {
    int value = 0;


    @Override
    public boolean parse(byte[] buf)
    {
        boolean retVal = false;
        DataInputStream da = null;

        try {
            da = new DataInputStream(new ByteArrayInputStream(buf));

            retVal = header.readHeader(da);
            if (!retVal)
                return retVal;

            // The integer is read big-endian by readInt and then passed through
            // ByteUtils.reverseInt.
            value = ByteUtils.reverseInt(da.readInt());
        }catch(Exception exp) {
            // the result read so far is kept
        }

        if (da != null){
            try{
                da.close();
            }catch(Exception exp){

            }
        }

        return retVal;
    }

}
