/*
 * Reads a 16-byte file header: two ints, a short, a one-byte entry count from 0 to 255, then five
 * bytes that are skipped.
 */
package app.commu.task;

import java.io.RandomAccessFile;

import com.fk189.fkplayer.communication.command.ByteUtils;

public class FileHeader {
    private int count = 0;

    public int getCount() {
        return count;
    }

    private int firstId = 0;
    private int lastId = 0;
    private int dataType = 0;

    public boolean readHeader(RandomAccessFile reader) {
        boolean result = false;
        try {
            firstId = ByteUtils.reverseInt(reader.readInt());
            lastId = ByteUtils.reverseInt(reader.readInt());
            dataType = ByteUtils.reverseShort((short) (reader.readUnsignedShort() & 0xffff));
            count = (reader.readUnsignedByte() & 0xff);

            // Skipping one byte and one int puts the reader at offset 16, where FileSendSession
            // reads the first entry.
            reader.readUnsignedByte();
            reader.readInt();

            result = true;
        } catch (Exception ex) {

        }

        return result;
    }
}
