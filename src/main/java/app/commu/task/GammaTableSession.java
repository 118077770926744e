/*
 * Builds a 3 x 256 table of ints, red then green then blue. It takes a base gamma curve and scales
 * each channel by brightness and by either a percentage correction or a per-channel index table,
 * then queues the table as a pair of commands chosen by sendMode. The base curve comes from the
 * device's stored gamma string when that is enabled, else from GammaTableUtils, else from
 * computeGammaTable. buildPayload sets the deviceModel field that the table getters and
 * computeGammaTable read, so it must run before them.
 */
package app.commu.task;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.GammaTableUtils;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.model.DeviceModel;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;

/** Builds and sends the gamma table, scaled per color channel by correction and brightness. */
public class GammaTableSession extends EffectTask {
    /**
     * 0 sends commands 1890 and 1891; any other value sends 610 and 611.
     */
    private int sendMode;
    /**
     * When set, its module replaces the one loaded from the device's module id.
     */
    private ModuleEditor gammaSource = null;

    /**
     * Output is capped at DG, the top gray value (4095 for a 12-bit gray level). t[0] is 0 and
     * entry i - 1 uses input g = 2^bits * i / 256 - 1, so with bits 12 entry 255 maps g 4095 to
     * 4095.
     */
    private int[] computeGammaTable(int size, int bits, float gamma, float eps, float beta) {
        int n = size;
        int[] t = new int[n];
        int DG = (1 << deviceModel.getGrayLevel()) - 1;

        t[0] = 0;
        float eg = (int) eps * DG;
        int r = (int) (Math.min(DG, Math.pow(eg / (float) DG, gamma) * (float) DG + 0.5));
        for (int i = 2; i <= n; i++) {
            float g = (1 << bits) * i / 256.0f - 1.0f;
            // Above eg, the larger of two values is kept: a straight line through r with slope
            // beta, or the power curve. With eps 0, beta 0.13, gamma 2.2 and bits 12, g = 31 gives
            // a curve value of 0 but a line value of 4.03, so entry 1 becomes 4.
            if ((g > eg) && (beta > 0)) {
                //y = b + k(x-a)
                float qa = r + (g - eg) * beta;
                float pa = (int) (Math.min(DG, Math.pow(g / (float) DG, gamma) * (float) DG + 0.5));

                if (qa > pa) {
                    t[i - 1] = Math.min(DG, Math.round(qa));
                } else {
                    t[i - 1] = Math.min(DG, Math.round(pa));
                }
            } else {
                t[i - 1] = (int) (Math.min(DG, Math.pow(g / (float) DG, gamma) * (float) DG + 0.5));
            }
        }

        return t;
    }

    public GammaTableSession(Device device, int saveFlag, int sendMode) {
        this.device = device;
        this.sendMode = sendMode;
        this.gammaSource = null;

        // Sent as the parameter of the table command.
        this.order = 0x1000;

        session.setId(2);
        session.setOrderId(2);
        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        session.setSaveFlag(saveFlag);
        session.setSavePath("send");
        // Saved as "2.json" under "send", since the order id is 2.
        session.setSaveName(String.format("%d.json", session.getOrderId()));
        clearSaveFlagIfUnrouted(true, true);
    }

    public GammaTableSession(Device device, ModuleEditor moduleEditor, int saveFlag, int sendMode) {
        this.device = device;
        this.sendMode = sendMode;
        this.gammaSource = moduleEditor;

        this.order = 0x1000;

        session.setId(2);
        session.setOrderId(2);
        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        session.setSaveFlag(saveFlag);
        session.setSavePath("send");
        session.setSaveName(String.format("%d.json", session.getOrderId()));
        clearSaveFlagIfUnrouted(true, true);
    }

    // flag 1: saved under the sender/receiver brightness path, named by the current brightness
    public GammaTableSession(Device device, int sendMode, int flag, int sender, int saveFlag) {
        this.device = device;
        this.sendMode = sendMode;
        this.gammaSource = null;

        this.order = 0x1000;

        session.setId(2);
        session.setOrderId(2);
        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        // Brightness saves force save flag 2 and ignore the saveFlag argument; brightness 10 is
        // saved as "10.json".
        if (flag == 1) {
            session.setSaveFlag(2);
            if (sender == 1) {
                session.setSavePath("sender_brightness");
            } else {
                session.setSavePath("recver_brightness");
            }
            // This path reads the device model directly, so the device must be non-null here.
            DeviceModel deviceModel = device.getDeviceModel();
            session.setSaveName(String.format("%d.json", deviceModel.getBrightness()));
        } else {
            session.setSaveFlag(saveFlag);
            session.setSavePath("send");
            session.setSaveName(String.format("%d.json", session.getOrderId()));
        }
        clearSaveFlagIfUnrouted(true, true);
    }

    /**
     * Parses the comma-separated correction string into 256 slots. Fewer values leave trailing
     * zeros. More than 256 throw an index error and a non-number throws NumberFormatException;
     * buildPayload catches both.
     */
    public int[] getRedTable() {
        int[] defTable = new int[256];

        int i = 0;
        for (String s: deviceModel.getRedCorrectionTable().split(",")) {
            defTable[i] = Integer.parseInt(s);
            i++;
        }

        return defTable;
    }

    /**
     * Same parsing as getRedTable, applied to the green correction string.
     */
    public int[] getGreenTable() {
        int[] defTable = new int[256];

        int i = 0;
        for (String s: deviceModel.getGreenCorrectionTable().split(",")) {
            defTable[i] = Integer.parseInt(s);
            i++;
        }

        return defTable;
    }

    /**
     * Same parsing, applied to the blue correction string.
     */
    public int[] getBlueTable() {
        int[] defTable = new int[256];

        int i = 0;
        for (String s: deviceModel.getBlueCorrectionTable().split(",")) {
            defTable[i] = Integer.parseInt(s);
            i++;
        }

        return defTable;
    }

    /**
     * Same parsing for the stored gamma string; the values it yields are used directly as the base
     * curve.
     */
    public int[] getGammaTable() {
        int[] defTable = new int[256];

        int i = 0;
        for (String s: deviceModel.getGammaTable().split(",")) {
            defTable[i] = Integer.parseInt(s);
            i++;
        }

        return defTable;
    }

    @Override
    public boolean buildCommands() {
        commands.clear();

        byte[] gammaTab = buildPayload();
        if ((gammaTab == null) || (gammaTab.length <= 0)) {
            return false;
        }
        // Both modes send the same payload with order as the parameter, followed by a second
        // command with no payload.
        if (sendMode == 0) {
            commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                    1890, order, gammaTab));
            commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                    1891, 0, null));
        } else {
            commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                    610, order, gammaTab));
            commands.add(new CommandPacket(session.getNetId(), session.getDstId(),
                    611, 0, null));
        }

        return true;
    }

    @Override
    protected byte[] buildPayload() {
        if (device == null) {
            return null;
        }
        deviceModel = device.getDeviceModel();
        if (gammaSource != null) {
            moduleModel = gammaSource.getModule();
        }
        // A module already held from an earlier call is reused; the device is asked only when none
        // is held.
        if (moduleModel == null) {
            moduleModel = device.loadModule(deviceModel.getModuleID());
        }

        int[] redTable = new int[256];
        int[] greenTable = new int[256];
        int[] blueTable = new int[256];

        int[] gammaTable;
        ByteArrayOutputStream stream = null;
        int i;
        int t;
        // Brightness 16 gives light 100, and brightness 8 gives 50.
        float light = 100.0f * deviceModel.getBrightness() / 16.0f;
        try {
            if (deviceModel.getUseGammaTab() && !StringUtils.isNullOrEmpty(deviceModel.getGammaTable())) {
                gammaTable = getGammaTable();
            } else {
                gammaTable = GammaTableUtils.loadGammaTable(device.getContext(),
                        moduleModel.getICTypeID(),
                        deviceModel.getGammaName(),
                        deviceModel.getGammaCorrection(),
                        deviceModel.getGrayLevel(), deviceModel.getGammaMode());
                // An empty loaded table falls back to a computed curve; a gamma correction of 220
                // becomes exponent 2.2.
                if (gammaTable.length <= 0) {
                    gammaTable = computeGammaTable(256, deviceModel.getGrayLevel(),
                            deviceModel.getGammaCorrection() / 100.0f, 0.0f, 0.13f);
                }
            }

            if (deviceModel.getUseRedCorrectionTab() && !StringUtils.isNullOrEmpty(deviceModel.getRedCorrectionTable())) {
                // With an index table, each input i reads the base curve at tab[i] and only
                // brightness applies; values in tab must lie in 0..255.
                int[] tab = getRedTable();
                for (i = 0; i < 256; i++) {
                    redTable[i] = (int) ((((float) gammaTable[tab[i]]) * light) / 100.0f);
                }
            } else {
                float redCorrection = (float) deviceModel.getRedCorrection();
                for (i = 0; i < 256; i++) {
                    // Correction is a percentage: base value 4095, correction 100 and light 50
                    // give 4095 * 100 * 50 / 10000 = 2047.5, stored as 2047.
                    t = (int) (gammaTable[i] * redCorrection * light / 10000.0f);
                    redTable[i] = t;
                }
            }

            if (deviceModel.getUseGreenCorrectionTab() && !StringUtils.isNullOrEmpty(deviceModel.getGreenCorrectionTable())) {
                int[] tab = getGreenTable();
                for (i = 0; i < 256; i++) {
                    greenTable[i] = (int) (((float) gammaTable[tab[i]] * light) / 100.0f);
                }
            } else {
                float greenCorrection = (float) deviceModel.getGreenCorrection();
                for (i = 0; i < 256; i++) {
                    t = (int) (gammaTable[i] * greenCorrection * light / 10000.0f);
                    greenTable[i] = t;
                }
            }

            if (deviceModel.getUseBlueCorrectionTab() && !StringUtils.isNullOrEmpty(deviceModel.getBlueCorrectionTable())) {
                int[] tab = getBlueTable();
                for (i = 0; i < 256; i++) {
                    blueTable[i] = (int) ((((float) gammaTable[tab[i]]) * light) / 100.0f);
                }
            } else {
                float blueCorrection = (float) deviceModel.getBlueCorrection();
                for (i = 0; i < 256; i++) {
                    t = (int) (gammaTable[i] * blueCorrection * light / 10000.0f);
                    blueTable[i] = t;
                }
            }

            stream = new ByteArrayOutputStream();
            // Each value goes out through intToBytes: all 256 red values first, then green, then
            // blue.
            for (i = 0; i < 256; i++) {
                stream.write(ByteUtils.intToBytes(redTable[i]));
            }
            for (i = 0; i < 256; i++) {
                stream.write(ByteUtils.intToBytes(greenTable[i]));
            }
            for (i = 0; i < 256; i++) {
                stream.write(ByteUtils.intToBytes(blueTable[i]));
            }
        } catch (Exception ex) {
            // A failure before the stream exists returns null, so buildCommands queues nothing; a
            // failure while writing returns the bytes written so far.
            ex.printStackTrace();
        }

        byte[] res = null;
        try {
            if (stream != null) {
                res = stream.toByteArray();
                stream.close();
            }
        } catch (Exception ex) {

        }
        return res;
    }
}
