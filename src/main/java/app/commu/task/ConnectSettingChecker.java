/*
 * Keeps the process-wide send target in static fields: setValues switches to one net and card,
 * reset returns to all cards, and every other method only reads that state. Each of the two
 * writers sets all route fields together.
 */
package app.commu.task;

import com.fk189.fkplayer.model.DeviceModel;

import app.util.StringUtils;

/**
 * The receiver target the parameter screen's "send settings" chose: all cards (the default), or
 * one net port and card. netValue/cardValue are what the user picked; netId/dstId the route the
 * sessions use. The batch option names (channel*, option*, route*) carry the same pair: net in
 * the high byte, card in the middle bytes.
 */
public abstract class ConnectSettingChecker {
    public static final int DEFAULT_NET_ID = 0xFF;
    public static final int DEFAULT_DST_ID = 0xFFFF;

    private static boolean sendAll = true;
    public static int netValue = 0;
    public static int cardValue = 0;
    public static int netId = DEFAULT_NET_ID;
    public static int dstId = DEFAULT_DST_ID;
    public static int channelBase = 0;
    public static int channelStep = 0;
    public static int optionHigh = 0;
    public static int optionMid = 0;
    public static int routeHigh = 0;
    public static int routeMid = 0;

    /** Send to one net port and card. */
    public static void setValues(int net, int card) {
        // No range check: the values are stored as given. Example: setValues(2, 5) sets netId,
        // channelBase, optionHigh and routeHigh to 2, and dstId, channelStep, optionMid and
        // routeMid to 5.
        sendAll = false;
        netValue = net;
        cardValue = card;
        netId = net;
        dstId = card;
        channelBase = optionHigh = routeHigh = net;
        channelStep = optionMid = routeMid = card;
    }

    /** Back to sending to all cards. */
    public static void reset() {
        sendAll = true;
        netValue = cardValue = 0;
        // The all-cards route is the DEFAULT_NET_ID and DEFAULT_DST_ID pair, the same values
        // ChipConfigSession starts with.
        netId = DEFAULT_NET_ID;
        dstId = DEFAULT_DST_ID;
        channelBase = optionHigh = routeHigh = 0;
        channelStep = optionMid = routeMid = 0;
    }

    /** True while no single target is chosen (the settings go to all cards). */
    public static boolean isEmpty() {
        return sendAll;
    }

    /**
     * isEnabled, isDefaultOption and isRouteDisabled all return the same flag, so they are true
     * exactly while sending to all cards.
     */
    public static boolean isEnabled() {
        return isEmpty();
    }

    public static boolean isDefaultOption() {
        return isEmpty();
    }

    public static boolean isRouteDisabled() {
        return isEmpty();
    }

    /** The device loads an FPGA program file of its own. */
    public static boolean isFpgaModel(DeviceModel deviceModel) {
        // A null model, or one with no FPGA file name, gives false.
        return deviceModel != null && !StringUtils.isNullOrEmpty(deviceModel.getFpgaFile());
    }

    /** Settings are saved on the card through its FPGA program (same condition as isFpgaModel). */
    public static boolean isSaveFlagMode(DeviceModel deviceModel) {
        return isFpgaModel(deviceModel);
    }

    /** A device model is there to save the settings of. */
    public static boolean check(DeviceModel deviceModel) {
        // Only a null check; the model's content is not examined.
        return deviceModel != null;
    }
}
