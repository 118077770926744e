/*
 * Builds one command that carries a list of control rectangles (X, Y, width, height) parsed with
 * Gson from a JSON connect-setting document. The single-argument constructor sends every list
 * entry after the first. The second constructor switches to sequential mode, where a fixed number
 * of slots is filled by net id and only the slot matching the target net id gets real values.
 * buildCommands depends on encodeConnectList; a null result leaves the command list empty and
 * returns false.
 */
package app.commu.task;

import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.google.gson.Gson;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;

/** Sends the connect setting list (control regions per net id). */
public class ConnectSettingSession extends SessionTask {

    /**
     * Raw JSON; an empty or null value makes both findConnect and encodeConnectList return null.
     */
    private String json;

    /**
     * Used only in sequential mode, to pick which slot receives coordinates.
     */
    private int targetNetId = 0xFF;
    private ConnectSettingModel connectSettings = null;
    /**
     * Number of slots written in sequential mode; the second constructor raises zero or negative
     * values to 1.
     */
    private int connectCount = 1;
    private boolean sequentialMode = false;

    /**
     * Linear search returning the first list entry whose net id matches, or null when none does or
     * the list is absent or empty.
     */
    private ConnectModel findConnect(int netId) {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        if ((connectSettings == null) || (connectSettings.getConnectList() == null) ||
            (connectSettings.getConnectList().size() == 0)) {
            return null;
        }
        for (ConnectModel connect: connectSettings.getConnectList()) {
            if (connect.getNetId() == netId) {
                return connect;
            }
        }
        return null;
    }

    @Override
    public boolean buildCommands() {
        commands.clear();

        byte[] bytes = encodeConnectList();
        if ((bytes == null) || (bytes.length <= 0)) {
            return false;
        }

        commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                614, 0, bytes));
        return true;
    }

    /**
     * Layout: a count byte, a zero byte, a zero 16-bit field, then four 16-bit fields per slot,
     * each value masked to 16 bits.
     */
    public byte[] encodeConnectList() {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        if ((connectSettings == null) || (connectSettings.getConnectList() == null) ||
                (connectSettings.getConnectList().size() < 1)) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            int count = 0;
            // In default mode a list of 4 entries gives count 3 and writes entries 1, 2 and 3,
            // leaving entry 0 out of the payload.
            if (!sequentialMode) {
                // count excludes the first list entry
                count = connectSettings.getConnectList().size() - 1;
                stream.write(count & 0xFF);
            } else {
                count = connectCount;
                stream.write(count & 0xFF);
            }
            stream.write(0);
            stream.write(ByteUtils.shortToBytes((short)(0)));
            if (!sequentialMode) {
                // write positions
                for (int i = 0; i < count; i++) {
                    int x = connectSettings.getConnectList().get(i + 1).getControlX();
                    int y = connectSettings.getConnectList().get(i + 1).getControlY();
                    int w = connectSettings.getConnectList().get(i + 1).getControlWidth();
                    int h = connectSettings.getConnectList().get(i + 1).getControlHeight();

                    stream.write(ByteUtils.shortToBytes((short)(x & 0xFFFF))); // X
                    stream.write(ByteUtils.shortToBytes((short)(y & 0xFFFF))); // Y
                    stream.write(ByteUtils.shortToBytes((short)(w & 0xFFFF))); // width
                    stream.write(ByteUtils.shortToBytes((short)(h & 0xFFFF))); // height
                }
            } else {
                // iterate by sequence number and find matching connect config
                for (int i = 0; i < count; i++) {
                    int x = 0;
                    int y = 0;
                    int w = 0;
                    int h = 0;
                    // Slot i covers net id i + 1; with target net id 3 and count 5, slots for ids
                    // 1 to 5 are written and only slot 3 holds the stored rectangle, while the
                    // rest stay zero.
                    ConnectModel connect = findConnect(i + 1);
                    if ((connect != null) && (connect.getNetId() == targetNetId)) {
                        x = connect.getControlX();
                        y = connect.getControlY();
                        w = connect.getControlWidth();
                        h = connect.getControlHeight();
                    }

                    stream.write(ByteUtils.shortToBytes((short)(x & 0xFFFF))); // X
                    stream.write(ByteUtils.shortToBytes((short)(y & 0xFFFF))); // Y
                    stream.write(ByteUtils.shortToBytes((short)(w & 0xFFFF))); // width
                    stream.write(ByteUtils.shortToBytes((short)(h & 0xFFFF))); // height
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte[] res = null;
        try {
            res = stream.toByteArray();
            stream.close();
        } catch (Exception ex) {

        }
        return res;
    }

    public ConnectSettingSession(String json) {
        this.json = json;
        session.setSaveFlag(1);

        session.setId(6);
        session.setOrderId(6);

        session.setNetId(0xFF);
        session.setDstId(65535);

        // Gson yields null for a null JSON string, and the null checks in the encoding methods
        // then catch it.
        connectSettings = new Gson().fromJson(json, ConnectSettingModel.class);

        clearSaveFlagIfUnrouted(true, true);
    }

    public ConnectSettingSession(String json, int saveFlag, int netId, int count) {
        this.json = json;
        this.targetNetId = netId;
        this.connectCount = count;
        this.sequentialMode = true;
        if (this.connectCount <= 0) {
            this.connectCount = 1;
        }
        session.setSaveFlag(saveFlag);

        session.setId(6);
        session.setOrderId(6);

        // Only the low 8 bits of the net id are used for routing, while targetNetId keeps the full
        // value for slot matching.
        session.setNetId(netId & 0xFF);
        session.setDstId(65535);

        connectSettings = new Gson().fromJson(json, ConnectSettingModel.class);

        clearSaveFlagIfUnrouted(true, true);
    }
}
