/*
 * Parses a reply packet: after the common header comes a length passed through
 * ByteUtils.reverseInt, then that many bytes of UTF-8 JSON, which Gson turns into the model
 * returned by getResult. The return value reports only whether the header was read; a bad or
 * skipped body leaves the result as it was and still returns true.
 */
package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ApiResultPacket extends GenericCommand {
    APIResultModel result = null;

    @Override
    public boolean parse(byte[] packetData) {
        boolean success = false;

        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new ByteArrayInputStream(packetData));
        } catch (Exception e) {
        }
        if (inputStream != null) {
            try {
                success = this.header.readHeader(inputStream);
                if (!success)
                    return success;

                int utf8Len = ByteUtils.reverseInt(inputStream.readInt());
                // A length of zero or below, or one over 10 MiB, skips the body, so no result is
                // set.
                if (utf8Len > 0) {
                    if (utf8Len > 1024 * 1024 * 10) {
                        // 超出UTF-8 数据最大长度
                    } else {
                        // The buffer has one extra zero byte, and a short read leaves more zeros
                        // at its end; trim removes them because it strips every character up to
                        // the space, NUL included.
                        byte[] utf8Data = new byte[utf8Len + 1];
                        inputStream.read(utf8Data, 0, utf8Len);
                        String strResult = new String(utf8Data, "UTF-8").trim();
                        Gson gson = new Gson();
                        this.result = gson.fromJson(strResult, APIResultModel.class);
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
            inputStream = null;
        }

        return success;
    }

    public APIResultModel getResult() {
        return result;
    }

    /** The reply as JSON, for the log. */
    public String describe() {
        return new Gson().toJson(result);
    }
}
