/*
 * Builds an 8-byte display parameter block from a device model and returns it, converted to a
 * string, inside a TaskBootParamModel. createBootParam calls buildBootParamBytes and sets the
 * param data only when that call returns a non-null array.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TaskBootParamModel;
import com.fk189.fkplayer.model.DeviceModel;

import java.io.ByteArrayOutputStream;

import app.util.StringUtils;

public abstract class BootParamFactory {

    // Layout: width (2 bytes), height (2 bytes), color flag (1 byte), zero padding up to 8 bytes
    private static byte[] buildBootParamBytes(DeviceModel deviceModel)
    {
        // These are the fallbacks for a null device model: 1024x512 with colour flag 0.
        int width = 1024;
        int height = 512;
        int bipColor = 0;

        if (deviceModel != null)
        {
            width = deviceModel.getDisplayWidth();
            height = deviceModel.getDisplayHeight();
            // Any current type other than 1 sets the flag to 1, while type 1 keeps 0.
            if (deviceModel.getCurrentType() != 1)
                bipColor = 1;
        }

        byte[] bytes = null;
        int byteLen = 8;

        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();

        short wValue;

        try
        {
            // Only the low 16 bits survive, so a width of 70000 is written as 4464 (70000 -
            // 65536).
            wValue = (short)(width & 0xFFFF);
            baos.write(ByteUtils.shortToBytes(wValue));
            wValue = (short)(height & 0xFFFF);
            baos.write(ByteUtils.shortToBytes(wValue));
            baos.write(bipColor & 0xFF);

            // Five bytes are already written, so indices 5 to 7 add three zeros to reach byteLen.
            for (int i = 5; i < byteLen; i++)
            {
                baos.write(0);
            }
        }
        catch (Exception ex)
        {
        }

        try
        {
            bytes = baos.toByteArray();
        }
        catch (Exception ex)
        {
            return null;
        }

        try
        {
            baos.close();
        }
        catch (Exception ex)
        {
        }

        return bytes;
    }


    public static TaskBootParamModel createBootParam(DeviceModel deviceModel) {
        TaskBootParamModel taskBootParamModel = new TaskBootParamModel();

        byte[] bootParamData = buildBootParamBytes(deviceModel);
        // This is null only when toByteArray throws, and then the model is returned without
        // setParamData being called.
        if (bootParamData != null)
            taskBootParamModel.setParamData(StringUtils.bytesToString(bootParamData));

        return taskBootParamModel;
    }
}
