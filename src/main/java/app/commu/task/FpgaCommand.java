/*
 * Turns one returned command model into the list of frame bodies the card answered with. The
 * constructor splits the command data into items and parses each item's bytes with a FrameParser.
 * It passes the same payloads list every time, so the bodies of all items collect in one list in
 * item order. A null model or empty data gives an empty list.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.model.FpgaCmdModel;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One command of a session the card returns. cmdData holds the frames it answered with (decimal
 * CSV, items separated by ';'); each frame's body is kept as a ReceivedPayload.
 */
public class FpgaCommand {
    private List<ReceivedPayload> payloads = new ArrayList<>();

    public FpgaCommand(FpgaCmdModel model) {
        String cmdData = model == null ? null : model.getCmdData();
        if (!StringUtils.isNullOrEmpty(cmdData)) {
            FrameParser parser = new FrameParser();
            // String.split drops trailing empty pieces, so a trailing ';' adds no item.
            for (String item : cmdData.split(";")) {
                try {
                    // An item that fails to parse is only printed, and the items after it are
                    // still read.
                    parser.parseFrames(StringUtils.parseBytes(item, ","), payloads);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public List<ReceivedPayload> getPayloads() {
        // Returns the internal list itself, not a copy.
        return payloads;
    }
}
