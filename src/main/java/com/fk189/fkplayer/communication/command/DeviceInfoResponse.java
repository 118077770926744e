/*
 * Decodes a device information response with the same layout as the report variant: the header,
 * then a DeviceInfoParam body.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DeviceInfoResponse extends GenericCommand {
    /**
     * Stays null until a frame's header has been read, because a header failure returns before the
     * object is created.
     */
    DeviceInfoParam deviceInfo = null;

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

            deviceInfo = new DeviceInfoParam();
            deviceInfo.fromBytes(dis);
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
