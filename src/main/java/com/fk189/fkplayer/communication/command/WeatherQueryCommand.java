/*
 * Decodes a weather query reply: the header, an int result word, then a length-prefixed UTF-8 JSON
 * text that Gson maps onto a SysWeatherModel.
 */
package com.fk189.fkplayer.communication.command;

import com.fk189.fkplayer.model.SysWeatherModel;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class WeatherQueryCommand extends GenericCommand {
    private int result = 0;
    private SysWeatherModel weather = new SysWeatherModel();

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
            // ok is set only here, and nothing after the header resets it. A short or malformed
            // payload is caught below, and parse still returns true with weather unchanged.
            ok = header.readHeader(dis);
            if(!ok) {
                return ok;
            }

            result = ByteUtils.reverseInt(dis.readInt());

            int length = ByteUtils.reverseInt(dis.readInt());
            if(length > 0) {
                // The length is capped to the bytes left and read into a buffer one byte longer,
                // whose zero tail trim strips before Gson sees it. For example, 40 declared with
                // 30 left reads 30 bytes into 31.
                length = Math.min(length, dis.available());
                byte[] buffer = new byte[length+1];
                dis.read(buffer, 0, length);
                String dataStr = new String(buffer, "UTF-8").trim();

                Gson gson = new Gson();
                weather = gson.fromJson(dataStr, SysWeatherModel.class);
            }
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
