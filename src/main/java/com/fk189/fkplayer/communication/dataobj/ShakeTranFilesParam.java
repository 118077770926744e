/*
 * Extends the file-transfer header with a per-file list and a delay, serialising both after the
 * inherited fields. toBytes writes the base header, then delay, then a length-prefixed UTF-8 JSON
 * array of ShakeFile entries built by Gson. fromBytes reads the same fields in that order and
 * rebuilds the list from the JSON. The private readBytes helper pulls the JSON payload in chunks
 * so that fromBytes reads exactly the prefixed length.
 */
package com.fk189.fkplayer.communication.dataobj;

import app.util.StringUtils;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShakeTranFilesParam extends TranFilesParam {
    public static final int FileTypePicture = 0;
    public static final int FileTypeMovie = 1;

    public static class ShakeFile implements Serializable {
        private int fileType;
        private String fileName;

        public ShakeFile(int pFileType, String pFileName) {
            fileType = pFileType;
            fileName = pFileName;
        }

        public String getFileName() {
            return fileName;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileName(String pValue) {
            fileName = pValue;
        }

        public void setFileType(int pValue) {
            fileType = pValue;
        }

    }

    /**
     * Defaults to 5000 when the no-argument constructor is used; it is written and read right
     * after clearProgram.
     */
    public int delay = 5000;
    public List<ShakeFile> files = new ArrayList<ShakeFile>();

    public ShakeTranFilesParam() {
        super();
    }

    public ShakeTranFilesParam(int pReqFileChecksum, int pReqSessionChecksum,
                               int pFileCount, long pByteCount, int pClearProgram,
                               List<ShakeFile> pFiles, int pDelay) {
        super();
        // fileType is fixed to FileTypePicture here rather than taken as an argument;
        // FileTypePicture and the parent's FileTypePlayProgram are both 0.
        fileType = FileTypePicture;
        reqFileChecksum = pReqFileChecksum;
        reqSessionChecksum = pReqSessionChecksum;

        clearProgram = pClearProgram;
        fileCount = pFileCount;
        byteCount = pByteCount;

        files = pFiles;
        delay = pDelay;
    }

    //由 bytes 转换为 ShakeTranFilesParam 对象
    @Override
    public boolean fromBytes(DataInputStream dis) {
        // Clearing first means a zero or negative JSON length leaves an empty list instead of
        // entries from an earlier call.
        files.clear();

        boolean reValue = false;
        try {
            fileType = ByteUtils.reverseInt(dis.readInt());
            reqFileChecksum = ByteUtils.reverseInt(dis.readInt());
            reqSessionChecksum = ByteUtils.reverseInt(dis.readInt());
            fileCount = ByteUtils.reverseInt(dis.readInt());

            byteCount = ByteUtils.reverseLong(dis. readLong());

            clearProgram = ByteUtils.reverseInt(dis.readInt());
            delay = ByteUtils.reverseInt(dis.readInt());

            // The header before this length is 32 bytes (six 4-byte ints and one 8-byte long), so
            // the JSON starts at byte 36; a 60-byte JSON payload gives a 96-byte message.
            int len = ByteUtils.reverseInt(dis.readInt());
            if(len > 0){
                byte [] j = readBytes(dis, len);

                String json = new String(j, "utf-8");
                files = new Gson().fromJson(json.trim(), new TypeToken<List<ShakeFile>>(){}.getType());
                // Gson returns null for blank text after trim, so the list is reset to empty to
                // keep files non-null.
                if(files == null) files = new ArrayList<ShakeFile>();
            }

            reValue = true;
        } catch (Exception e) {
        }

        return  reValue;
    }

    private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            // Reads at most one buffer or the remaining count per pass; for len 20000, full reads
            // take 8192, 8192, then 3616 bytes.
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            // On end of stream the loop stops and the returned array is shorter than len.
            if (n < 0) break;
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    //将 ShakeTranFilesParam 对象转换成 byte 流
    @Override
    public byte[] toBytes() {
        byte[] reValue = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        try {
            bos.write(ByteUtils.intToBytes(fileType));
            bos.write(ByteUtils.intToBytes(reqFileChecksum));
            bos.write(ByteUtils.intToBytes(reqSessionChecksum));
            bos.write(ByteUtils.intToBytes(fileCount));

            bos.write(ByteUtils.longToBytes(byteCount));

            bos.write(ByteUtils.intToBytes(clearProgram));
            bos.write(ByteUtils.intToBytes(delay));

            String json = new Gson().toJson(files, new TypeToken<List<ShakeFile>>(){}.getType());

            // When json is empty, only a zero length is written, which fromBytes turns into an
            // empty list.
            if(StringUtils.isNullOrEmpty(json))
                bos.write(ByteUtils.intToBytes(0));
            else {
                byte[] j = json.getBytes("UTF-8");
                bos.write(ByteUtils.intToBytes(j.length));

                bos.write(j);

            }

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
