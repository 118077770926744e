/*
 * Reassembles frames from a byte stream with a state machine. Its state, length and buffer live in
 * fields, so a frame split across several parseFrames calls is still completed. A frame is a start
 * marker, a 16-bit length sent low byte first, that many content bytes, a two-byte command word
 * and an end marker; each complete frame adds a ReceivedPayload to the result.
 */
package app.commu.task;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class FrameParser {

    int state = 0;
    int length = 0;
    int index = 0;
    int command = 0;
    ByteArrayOutputStream buffer = null;

    public FrameParser() {

    }

    public void parseFrames(byte[] data, List result) {
        for (byte b: data) {
            int value = b & 0xFF;
            switch (state) {
                case 0: // frame begin
                    if (value == 0x46) {
                        state = 2;
                    }
                    break;
                case 2: // length low
                    // The length arrives low byte first: bytes 0x10 then 0x01 give 0x0110, that is
                    // 272.
                    length = value & 0xFF;
                    state = 3;
                    try {
                        if (buffer != null) {
                            buffer.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A fresh buffer for each frame keeps content from an abandoned frame out of
                    // the next one.
                    buffer = new ByteArrayOutputStream();
                    break;
                case 3: // length high
                    length = ((value & 0xFF) << 8) | length;
                    // A length over 960 drops back to waiting for a start marker without reading
                    // any content.
                    if (length > 960) { // packet too long
                        state = 0;
                    } else {
                        state = 4;
                        index = 0;
                    }
                    break;
                case 4: // packet content
                    buffer.write(value);
                    index++;
                    if (index >= length) {
                        state = 5;
                    }
                    break;
                case 5: // command word low
                    command = b;
                    state = 6;
                    break;
                case 6: // command word high
                    command = (value & 0xFF) << 8 | command;
                    state = 7;
                    break;
                case 7: // frame end: K
                    // The command word is read but not passed on; any other byte here discards the
                    // frame.
                    if (value == 0x4B) {
                        ReceivedPayload msg = new ReceivedPayload();
                        if (msg.setPayload(buffer.toByteArray())) {
                            result.add(msg);
                        }
                    }
                    state = 0;
                    break;
            }
        }
    }
}
