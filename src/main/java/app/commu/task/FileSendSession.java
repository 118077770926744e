/*
 * Reads a file laid out as a 16-byte header, a table of 24-byte entries and, from offset 4096,
 * entry data stored back to back, and turns it into packets. Each entry gives one 1904 packet
 * carrying its bytes, positioned at the entry's offset; a final 1905 packet at position 786432
 * carries the raw header and table. Packet acknowledgement is requested, and the reader is closed
 * on every path through the finally block.
 */
package app.commu.task;

import java.io.RandomAccessFile;
import java.util.ArrayList;

import app.util.FileHelper;
import app.util.StringUtils;

public class FileSendSession extends ByteSessionTask {
    private String path = "";

    public FileSendSession(String path) {
        order = 8192;

        // Set to 0 before the ids so clearSaveFlagIfUnrouted below has nothing to clear.
        session.setSaveFlag(0);
        session.setId(16);
        session.setOrderId(17);
        session.setNetId(ConnectSettingChecker.netId);
        session.setDstId(ConnectSettingChecker.dstId);

        this.path = path;
        session.setPacketAckFlag(1);
        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    public boolean buildCommands() {
        commands.clear();

        boolean result = false;
        RandomAccessFile reader = null;

        try {
            if (!StringUtils.isNullOrEmpty(path)) {
                if (FileHelper.pathExists(path)) {
                    reader = new RandomAccessFile(path, "r");
                    FileHeader fileHeader = new FileHeader();
                    if (fileHeader.readHeader(reader)) {
                        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
                        if (fileHeader.getCount() > 0) {
                            for (int i = 0; i < fileHeader.getCount(); i++) {
                                FileEntry fileEntry = new FileEntry();
                                // An entry whose read fails is left out, so entries can hold fewer
                                // items than the header count.
                                if (fileEntry.readEntry(reader))
                                    entries.add(fileEntry);
                            }
                        }

                        if (entries.size() > 0) {
                            // Data is read sequentially from 4096; an entry's offset only becomes
                            // the packet position and is never used to seek.
                            reader.seek(4096);
                            for (FileEntry entry : entries) {
                                long remaining = reader.length() - reader.getFilePointer();
                                // Rejects a negative length or one past the end of the file before
                                // allocating. For example, in a 5000-byte file with the pointer at
                                // 4096, remaining is 904, so a 1000-byte entry makes the method
                                // return false, and finally still closes the reader.
                                if (entry.getLength() < 0 || entry.getLength() > remaining)
                                    return false;

                                byte[] buffer = new byte[entry.getLength()];
                                reader.read(buffer);

                                CommandPacket data = new CommandPacket(session.getNetId(), session.getDstId(),
                                        1904, entry.getOffset(),
                                        buffer);
                                // Each data packet gets a send interval of 16, like the head
                                // packet.
                                data.getCmdModel().setSendInterval(16);
                                commands.add(data);
                            }
                        }

                        // Sized from the header count: 3 entries give 3*24+16 = 88 bytes, the
                        // header plus its table. With a count of 0 the head packet is still sent,
                        // with 16 bytes.
                        byte[] headBuffer = new byte[fileHeader.getCount() * 24 + 16];
                        // Rewinds to read the header and table again as raw bytes.
                        reader.seek(0);
                        reader.read(headBuffer);
                        CommandPacket head = new CommandPacket(session.getNetId(), session.getDstId(),
                                1905, 786432, headBuffer);
                        head.getCmdModel().setSendInterval(16);
                        commands.add(head);
                        // Only reached when the header was read; a missing path or a failed header
                        // read returns false with no commands.
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
}
