/*
 * Parses a reply of the shared header followed by 16 bytes: an 8-byte timestamp and then two
 * 4-byte integers, paramA and paramB. All three are public fields that callers read after parse
 * returns true.
 */
package com.fk189.fkplayer.communication.command;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class LongTimeCommand extends GenericCommand {
    public long timestamp = 0;
    public int paramA = 0;
    public int paramB = 0;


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

            // readLong and readInt read big-endian, and each value goes through the matching
            // ByteUtils reverse call before it is stored, in the fixed order timestamp, paramA,
            // paramB.
            timestamp = ByteUtils.reverseLong(da.readLong());
            paramA = ByteUtils.reverseInt(da.readInt());
            paramB = ByteUtils.reverseInt(da.readInt());

            retVal = true;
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
