/*
 * Decodes a module parameter reply: the header, an int result word, then a ModuleParam body that
 * reads itself from the same stream.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.ModuleParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ModuleParamCommand extends GenericCommand {
    private int result = 0;
    private ModuleParam moduleParam = new ModuleParam();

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

            result = ByteUtils.reverseInt(dis.readInt());
            // The outcome is whatever ModuleParam.fromBytes reports. result is read but not
            // checked before the body is decoded.
            ok = moduleParam.fromBytes(dis);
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
