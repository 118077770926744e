/*
 * Turns one API call model into an outgoing command body: the command header bytes, then a 4-byte
 * length from ByteUtils.intToBytes, then the call serialized by Gson as UTF-8 JSON. A missing
 * call, empty JSON or failed conversion writes a zero length with no payload, so a length field
 * always follows the header when the writes succeed.
 */
package com.fk189.fkplayer.communication.transfer;

import app.util.StringUtils;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.command.OutgoingCommand;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

public class ApiCallPacket extends OutgoingCommand {
    APICallModel apiCall;

    public ApiCallPacket(APICallModel apiCall) {
        super(512);
        this.apiCall = apiCall;
    }

    /**
     * Returns null instead of throwing when the conversion fails, and encodeBody then writes a
     * zero length.
     */
    private byte[] toUtf8Bytes(String info) {
        byte[] utf8_info = null;
        try {
            utf8_info = ByteUtils.stringToBytes(info, "UTF-8");
        } catch (Exception e) {
        }
        return utf8_info;
    }

    @Override
    public byte[] encodeBody() {
        byte[] result = null;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024 * 4);
        try {
            outStream.write(getHeader().toBytes());
            byte[] bytReq = null;
            if (apiCall != null) {
                Gson gson = new Gson();
                String strRequest = gson.toJson(apiCall, APICallModel.class);
                if (!StringUtils.isNullOrEmpty(strRequest)) {
                    bytReq = toUtf8Bytes(strRequest);
                } else
                    bytReq = null;
                if (bytReq != null && bytReq.length > 0) {
                    outStream.write(ByteUtils.intToBytes(bytReq.length));
                    outStream.write(bytReq);
                } else {
                    outStream.write(ByteUtils.intToBytes(0));
                }
            } else {
                outStream.write(ByteUtils.intToBytes(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            result = outStream.toByteArray();
            outStream.close();
        } catch (Exception e) {
        }
        return result;
    }
}
