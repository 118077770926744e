/*
 * Parses a reply made of the shared header, one 4-byte integer stored in value, and then a
 * PowerTimerParam read from the same stream. The result of parse is whatever timerParam.fromBytes
 * returns.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.PowerTimerParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class PowerTimerCommand extends GenericCommand {
    int value = 0;
    PowerTimerParam timerParam = new PowerTimerParam();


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

            // The int is read big-endian and passed through ByteUtils.reverseInt. It must be read
            // first, so the stream is positioned at the timer data for fromBytes.
            value = ByteUtils.reverseInt(da.readInt());

            retVal = timerParam.fromBytes(da);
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
