/*
 * Reads one 24-byte entry record: five ints kept as fields and a sixth skipped, each read with
 * readInt and passed through ByteUtils.reverseInt.
 */
package app.commu.task;

import java.io.RandomAccessFile;

import com.fk189.fkplayer.communication.command.ByteUtils;

public class FileEntry {
    private int id = 0;
    private int flags = 0;
    private int offset = 0;
    private int length = 0;
    private int checksum = 0;

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public boolean readEntry(RandomAccessFile reader) {
        // Any read failure, such as end of file, leaves result false; fields read before it keep
        // their new values.
        boolean result = false;
        try {
            id = ByteUtils.reverseInt(reader.readInt());
            flags = ByteUtils.reverseInt(reader.readInt());
            offset = ByteUtils.reverseInt(reader.readInt());
            length = ByteUtils.reverseInt(reader.readInt());
            checksum = ByteUtils.reverseInt(reader.readInt());
            // Skipping the sixth int leaves the reader at the start of the next 24-byte entry.
            reader.readInt();

            result = true;
        } catch (Exception ex) {

        }

        return result;
    }
}
