/*
 * Holds the header for a file-transfer request (fileType, two checksums, file count, total byte
 * count and clearProgram) and converts it to and from bytes. toBytes and fromBytes use the same
 * field order, so subclasses such as ShakeTranFilesParam append their own fields after this
 * 28-byte block.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.communication.command.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;

public class TranFilesParam implements Serializable {
    public static final int FileTypePlayProgram = 0;
    public static final int FileTypeUpgrade = 1;

    /**
     * The values named here are FileTypePlayProgram and FileTypeUpgrade; ShakeTranFilesParam
     * stores its own FileTypePicture constant in this field.
     */
    public int fileType;
    public int reqSessionChecksum;
    public int reqFileChecksum;

    public int fileCount;           //素材总数量
    public long byteCount;          //总字节数

    public int clearProgram;

    public TranFilesParam() {
    }

    public TranFilesParam(int pFileType, int pReqFileChecksum, int pReqSessionChecksum,
                          int pFileCount, long pByteCount, int pClearProgram) {
        fileType = pFileType;
        // The argument order puts reqFileChecksum before reqSessionChecksum, the same order in
        // which the fields are serialised.
        reqFileChecksum = pReqFileChecksum;
        reqSessionChecksum = pReqSessionChecksum;

        fileCount = pFileCount;
        byteCount = pByteCount;
        clearProgram = pClearProgram;
    }

    //由 bytes 转换为 TranFilesParam 对象
    public boolean fromBytes(DataInputStream dis) {
        boolean reValue = false;
        try {
            // readInt takes 4 bytes and readLong 8, so this header is 28 bytes. A shorter stream
            // returns false with some fields already set.
            fileType = ByteUtils.reverseInt(dis.readInt());
            reqFileChecksum = ByteUtils.reverseInt(dis.readInt());
            reqSessionChecksum = ByteUtils.reverseInt(dis.readInt());
            fileCount = ByteUtils.reverseInt(dis.readInt());

            byteCount = ByteUtils.reverseLong(dis. readLong());

            clearProgram = ByteUtils.reverseInt(dis.readInt());

            reValue = true;
        } catch (Exception e) {
        }

        return  reValue;
    }

    public void set(TranFilesParam pValue) {
        // Copies only fileType, both checksums, fileCount and byteCount; clearProgram keeps its
        // current value.
        fileType  = pValue.fileType;
        reqFileChecksum =  pValue.reqFileChecksum;
        reqSessionChecksum =  pValue.reqSessionChecksum;

        fileCount =  pValue.fileCount;
        byteCount =  pValue.byteCount;
    }

    //将 TranFilesParam 对象转换成 byte 流
    public byte[] toBytes() {
        byte[] reValue = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        try {
            // The field order here must match fromBytes, which reads fileType, reqFileChecksum,
            // reqSessionChecksum, fileCount, byteCount and clearProgram in that sequence.
            bos.write(ByteUtils.intToBytes(fileType));
            bos.write(ByteUtils.intToBytes(reqFileChecksum));
            bos.write(ByteUtils.intToBytes(reqSessionChecksum));
            bos.write(ByteUtils.intToBytes(fileCount));

            // byteCount is a long, written with longToBytes rather than intToBytes, so totals can exceed the
            // int range.
            bos.write(ByteUtils.longToBytes(byteCount));

            bos.write(ByteUtils.intToBytes(clearProgram));
        } catch (Exception e) {
        }

        try {
            // If any write above throws, the exception is dropped and the bytes written before it
            // are still returned.
            reValue = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
        }

        return reValue;
    }
}
