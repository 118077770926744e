/*
 * Packs a transfer status record (classValue, type, a long param and an id) into a byte array; the
 * class has only toBytes, with no reading counterpart.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class TranFilesStsParam implements Serializable {
    /**
     * Width handed to ByteUtils.stringToFixedBytes for the id field in toBytes.
     */
    public static final int IdSize = 64;

    /**
     * The StsClass values are candidates for classValue, and the StsType and StsFileCreate values
     * for type; the class itself checks neither field.
     */
    public static final int StsClassSession = 1;
    public static final int StsClassFile = 2;
    public static final int StsClassAllFiles = 3;

    public static final int StsTypeAll  = 1;
    public static final int StsFileCreate = 2;

    public int classValue;
    public int type;
    public long param;
    public String id;

    public TranFilesStsParam() {
        super();
    }

    public TranFilesStsParam(int pClassValue, int pType, long pParam, String pId) {
        classValue = pClassValue;
        type = pType;
        param = pParam;
        id = pId;
    }

    public byte[] toBytes() {
        byte[] reValue = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        try {
            bos.write(ByteUtils.intToBytes(classValue));
            bos.write(ByteUtils.intToBytes(type));
            bos.write(ByteUtils.longToBytes(param));

            // The id goes last, encoded as UTF-8 with width IdSize passed to stringToFixedBytes,
            // after classValue, type and param.
            bos.write(ByteUtils.stringToFixedBytes(id, "UTF-8", IdSize));
        } catch (Exception e) {
        }

        try {
            reValue = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
        }

        return reValue;
    }
}
