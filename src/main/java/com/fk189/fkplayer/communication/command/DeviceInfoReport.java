/*
 * Decodes a device information report: the common header followed by a DeviceInfoParam body read
 * straight from the same stream.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DeviceInfoReport extends GenericCommand {

    DeviceInfoParam deviceInfo = new DeviceInfoParam();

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
            // The return value of fromBytes is not used. ok becomes true once it returns, and an
            // exception from it is caught with ok still true from the header.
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
