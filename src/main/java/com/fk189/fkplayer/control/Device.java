/*
 * Wraps one stored LED display device record and the calculations that depend on it. The record
 * comes from the first stored device, from a device id, or from a caller's model. Callers use it
 * to detect the matching controller card on the network, size the LCD area and receiving-box
 * layouts within the card's cluster and single-output limits, and derive channel counts, cascade
 * limits and the output exchange order. The shared DeviceModel field is read and changed by nearly
 * every method, including the background detection thread. Changes stay in memory until
 * saveDeviceToDatabase, saveDisplayParam or updateDevice writes them back. Each database helper
 * opens the shared DatabaseManager and closes it in a finally block.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Size;

import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.communication.model.SmartOutputModel;
import com.fk189.fkplayer.communication.model.TaskLcdParameterModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ConnectItemModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.google.gson.Gson;

import app.commu.core.CommuManager;
import app.database.CardDao;
import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.database.ModuleDao;
import app.net.Logger;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Three constructors decide where the model comes from: the first stored device, a device looked
 * up by id, or a model passed in with no database access.
 */
public class Device {
    private Context context;

    /**
     * Stays null when the database load throws. startDetectCard, getUiSizeText, loadParamsFrom,
     * saveParamsTo and applyCardParam check for null; the other methods expect it to be set.
     */
    private DeviceModel deviceModel = null;
    /**
     * Written by detectCard on the detection thread. It is true only after a detection whose
     * reported device id matched this model.
     */
    private boolean connected = false;
    /**
     * Plain flag read and written only through isEnabled and setEnabled.
     */
    private boolean enabled = false;

    /**
     * Thread running the current detection. joinDetectThread waits for it and then clears it.
     */
    private Thread detectThread = null;
    /**
     * Set to false when a detection starts and to true by stopDetectCard and cancelDetect.
     */
    private boolean stopped = true;
    /**
     * A fresh instance is made for each detection inside detectCard. stopDetectCard stops it and
     * drops the reference; cancelDetect stops it but keeps the reference.
     */
    CommuManager sender = null;

    /**
     * Result of getLongScreenOrientation: which UI dimension exceeds the card's single maximum, or
     * Error when both do.
     */
    public enum LongScreenOrientation {
        None,
        Horizontal,
        Vertical,
        Error
    }

    /**
     * Module cached by setModuleModel. getMaxCascade uses it in preference to a database load;
     * getMaxCascadeFor ignores it.
     */
    private ModuleModel moduleModel = null;

    /**
     * Reads the first stored device. If the read fails, deviceModel stays null.
     */
    public Device(Context context) {
        this.context = context;
        loadDevice();
    }

    /**
     * Builds a key = value; panel text block with CRLF line ends, using the physical display size
     * (not the UI size). buildLcdParameter calls it either with (false, false) for a plain resize
     * or with (true, true) when a reboot is needed.
     */
    private String buildPanelConfig(boolean dsiConfig, boolean waitScreen) {
        StringBuilder panelBuilder = new StringBuilder();

        // These header lines start with # and carry only description text.
        panelBuilder.append("##注释\r\n").append("#注释\r\n")
        .append("# 0 - DSI0 ; 1 - DSI1  2-edp 3-LVDS 4-rgb\r\n");

        // Example: waitScreen and dsiConfig give 0x0100 | 5 = 261; neither flag gives 0.
        int value = 0;
        if (waitScreen) {
            value = 5;
        }

        if (dsiConfig) {
            panelBuilder.append(String.format("panel-type = %d;\r\n", 0x0100 | value));
        } else {
            panelBuilder.append(String.format("panel-type = %d;\r\n", value));
        }

        panelBuilder.append("# panel info\r\n").append("unprepare-delay-ms = 100;\r\n")
        .append("enable-delay-ms = 100;\r\n").append("disable-delay-ms = 100;\r\n")
        .append("prepare-delay-ms = 100;\r\n").append("reset-delay-ms = 100;\r\n")
        .append("init-delay-ms = 100;\r\n").append("width-mm = 0;\r\n").append("height-mm = 24;\r\n");

        // Timing uses the physical display size. On a null deviceModel this throws, so
        // buildLcdParameter needs a loaded model.
        int w = deviceModel.getDisplayWidth();
        int h =deviceModel.getDisplayHeight();
        // The 8 extra lines equal the vertical porches written below: 4 front, 2 sync and 2 back.
        int hTotal = h + 8;
        // Pixel clock for 60 frames per second, with 276 blanking pixels per line, rounded to
        // whole megahertz. Example: 1920x1080 gives hTotal 1088, then 2196*60*1088 = 143,354,880,
        // which becomes 143,000,000.
        long clk = Math.round((276 + w) * 60 * hTotal / 1e6f) * 1000000;
        // Splits the horizontal blanking that the rounded clock leaves into three equal,
        // rounded-up parts. Example: 143e6/(1088*60) = 2190.56; minus 1920 gives 270.56; divided
        // by 3 and rounded up gives 91.
        int frontPort =(int) Math.ceil((clk / (float) (hTotal * 60) - w) / 3);

        // The same rounded value is written as front porch, sync length and back porch. The DSI
        // keys at the end are prefixed with # and stay disabled.
        panelBuilder.append("# panel timing\r\n")
        .append(String.format("clock-frequency = %d;\r\n", clk))
        .append(String.format("hactive = %d;\r\n", w))
        .append(String.format("hfront-porch = %d;\r\n", frontPort))
        .append(String.format("hsync-len = %d;\r\n", frontPort))
        .append(String.format("hback-porch = %d;\r\n", frontPort))
        .append(String.format("vactive = %d;\r\n", h))
        .append("vfront-porch = 4;\r\n").append("vsync-len = 2;\r\n")
        .append("vback-porch = 2;\r\n").append("hsync-active = 0;\r\n")
        .append("vsync-active = 0;\r\n").append("de-active = 0;\r\n")
        .append("pixelclk-active = 0;\r\n").append("# for dsi panel\r\n")
        .append("#dsi,flags = 0;\r\n").append("#dsi,format = 0;\r\n")
        .append("#dsi,lanes = 4;\r\n").append("#panel-init-sequence = 29 00 06;\r\n");
        return panelBuilder.toString();
    }

    /**
     * On an exception the error is logged and deviceModel is left unchanged, which is null on
     * first construction. The manager is closed in every case.
     */
    private void loadDevice() {
        DatabaseManager manager = null;

        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
            deviceModel = deviceDao.getFirstDevice();
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
    }

    /**
     * Same open, read and close pattern as loadDevice, but selects the record by its id.
     */
    private void loadDeviceById(String deviceID) {
        DatabaseManager manager = null;

        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
            deviceModel = deviceDao.findDevice(deviceID);
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
    }

    /**
     * Called by fitToLcd when the UI width is less than the target width. For each matrix m it
     * tries width uiW*m and height round(uiH/m), and accepts the first pair that fits both the
     * card cluster area and the target height. Example: UI 960x2160 with target 1920x1080 and
     * cluster 1920x1080. m=1 gives height 2160, too tall; m=2 gives 1920x1080, which fits. The LCD
     * width is set to the stacked width and the LCD height to the full target height.
     */
    private boolean tryFitWidth(ConnectSettingModel connectSetting, int width, int height) {
        CardModel card = loadCard(deviceModel.getCardID());
        long area = card.getClusterWidth() * card.getClusterHeight();

        int matrix = 1;
        int deviceWidth = deviceModel.getUiDisplayWidth();

        // Stops once the stacked width passes the target width. It returns false, possibly without
        // trying any m if the UI width already exceeds the target.
        while (deviceWidth <= width) {
            int deviceHeight = Math.round(deviceModel.getUiDisplayHeight() / (float) matrix);
            if (deviceWidth * deviceHeight <= area && deviceHeight <= height) {
                connectSetting.setLcdWidth(deviceWidth);
                connectSetting.setLcdHeight(height);
                return true;
            }

            ++matrix;
            deviceWidth = deviceModel.getUiDisplayWidth() * matrix;
        }
        return false;
    }

    // Splits the UI size into the layout closest to square that still fits the card area.
    private void fitLcdSize(ConnectSettingModel connectSetting) {
        // Reached from fitToLcd only when the direct stacking fits failed. The result always
        // overwrites the LCD size in connectSetting.
        CardModel card = loadCard(deviceModel.getCardID());
        long area = card.getClusterWidth() * card.getClusterHeight();

        // A square UI size is already as square as it can get, so it is copied through unchanged.
        if (deviceModel.getUiDisplayWidth() == deviceModel.getUiDisplayHeight()) {
            connectSetting.setLcdWidth(deviceModel.getUiDisplayWidth());
            connectSetting.setLcdHeight(deviceModel.getUiDisplayHeight());
        } else {
            int cm = deviceModel.getUiDisplayWidth();
            int cn = deviceModel.getUiDisplayHeight();

            int bestH;
            int matrix;
            float bestRatio;

            // Wide UI: tries folding the width into n strips, giving width/n by height*n. Example:
            // UI 3840x540 with area 2,073,600. n=2 gives 1920x1080 (ratio 1.78, kept); n=3 gives
            // 1280x1620 (ratio 1.27, kept); n=4 gives 960x2160 (ratio 2.25, not better), so the
            // loop stops at 1280x1620.
            if (cm > cn) {
                matrix = deviceModel.getUiDisplayWidth();
                bestH = deviceModel.getUiDisplayHeight();
                bestRatio = aspectRatio(deviceModel.getUiDisplayWidth(), deviceModel.getUiDisplayHeight());

                int n = 2;

                // The cap of 1000 bounds the search when no break is reached.
                while (n < 1000) {
                    int currentH = deviceModel.getUiDisplayHeight() * n;
                    int currentW = Math.round(deviceModel.getUiDisplayWidth() / (float) n);
                    // Only even divisors of the width are taken as candidates. A divisor whose
                    // area exceeds the card area does not update the best, but the search
                    // continues to the next n.
                    if (deviceModel.getUiDisplayWidth() % n == 0) {
                        float ratio = aspectRatio(currentW, currentH);
                        // Uses >=, so a divisor that only equals the best ratio also ends the
                        // search.
                        if (ratio >= bestRatio) {
                            break;
                        }

                        ++n;
                        if (currentW * currentH <= area) {
                            bestRatio = ratio;
                            matrix = currentW;
                            bestH = currentH;
                        }
                    } else {
                        float maxRatio = aspectRatio(currentW, currentH);
                        // A non-divisor is skipped while its ratio is no worse than the best. Once
                        // folding makes the shape less square than the best, the search ends.
                        if (!(maxRatio > bestRatio)) {
                            ++n;
                        } else {
                            break;
                        }
                    }
                }

                connectSetting.setLcdWidth(matrix);
                connectSetting.setLcdHeight(bestH);
            } else {
                matrix = deviceModel.getUiDisplayWidth();
                bestH = deviceModel.getUiDisplayHeight();
                bestRatio = aspectRatio(deviceModel.getUiDisplayWidth(), deviceModel.getUiDisplayHeight());

                int n = 2;
                while (n < 1000) {
                    int currentW = deviceModel.getUiDisplayWidth() * n;
                    int currentH = Math.round(deviceModel.getUiDisplayHeight() / (float) n);

                    if (deviceModel.getUiDisplayHeight() % n == 0) {
                        float ratio = aspectRatio(currentW, currentH);
                        if (ratio > bestRatio) {
                            break;
                        }

                        ++n;
                        if (currentW * currentH <= area) {
                            bestRatio = ratio;
                            matrix = currentW;
                            bestH = currentH;
                        }
                    } else {
                        float maxRatio = aspectRatio(currentW, currentH);
                        if (!(maxRatio > bestRatio)) {
                            ++n;
                        } else {
                            break;
                        }
                    }
                }

                connectSetting.setLcdWidth(matrix);
                connectSetting.setLcdHeight(bestH);
            }
        }
    }

    /**
     * Mirror of tryFitWidth, used when the UI width is at least the target width. Heights are
     * stacked as uiH*m and widths divided as round(uiW/m). Example: UI 3840x540 with target
     * 1920x1080: m=2 gives 1920x1080. The LCD width is set to the full target width.
     */
    private boolean tryFitHeight(ConnectSettingModel connectSetting, int width, int height) {
        CardModel card = loadCard(deviceModel.getCardID());
        long area = card.getClusterWidth() * card.getClusterHeight();

        int matrix = 1;
        int deviceHeight = deviceModel.getUiDisplayHeight();

        while (deviceHeight <= height) {
            int deviceWidth = Math.round(deviceModel.getUiDisplayWidth() / (float) matrix);
            if (deviceWidth * deviceHeight <= area && deviceWidth <= width) {
                connectSetting.setLcdWidth(width);
                connectSetting.setLcdHeight(deviceHeight);
                return true;
            }

            ++matrix;
            deviceHeight = deviceModel.getUiDisplayHeight() * matrix;
        }
        return false;
    }

    /**
     * Always long side over short side, so the value is at least 1 and 1 means square. A zero side
     * gives float Infinity, or NaN when both sides are zero.
     */
    private float aspectRatio(int width, int height) {
        return width > height ? width / (float) height : height / (float) width;
    }

    /**
     * Runs on the detection thread started by startDetectCard. Results go only into the in-memory
     * model and the connected flag; nothing is saved here.
     */
    private void detectCard(int timeout) {
        sender = CommuManager.createInstance();
        sender.setContext(context);
        // Reconnection is turned off, so one failed attempt ends this detection.
        sender.setReconnectFlags(false, false);
        sender.setDefaultEndpoint(deviceModel.getWiFiFixedCardIP(), deviceModel.getWiFiFixedPort());
        sender.setSessionName(NetworkUtils.getSessionName());
        // Blocks for up to timeout unless stopDetectCard or cancelDetect calls stop on this
        // sender.
        DetectCardResult result = sender.detectCard(deviceModel.getWiFiFixedCardIP(), deviceModel.getWiFiFixedPort(), timeout);

        // Status 1 counts as success, but only when the reported device id equals this record's
        // id. An answer from a different card marks the device as disconnected.
        if (result != null && result.Status == 1 && deviceModel != null && deviceModel.getDeviceID().equals(result.DetectDevice.getDeviceId())) {
            setConnected(true);
            deviceModel.setCreateDate(result.DetectDevice.getProductDate());
            deviceModel.setDisplayWidth(result.DetectDevice.getDisplayWidth());
            deviceModel.setDisplayHeight(result.DetectDevice.getDisplayHeight());
            // Masks the reported value to its low byte before storing it.
            deviceModel.setCurrentType((byte) (result.DetectDevice.getCurrentType() & 0xFF));

            // A card that reports no UI size has its UI size set equal to the physical display
            // size.
            if (result.DetectDevice.getUIDisplayWidth() != 0 && result.DetectDevice.getUIDisplayHeight() != 0) {
                deviceModel.setUiDisplayWidth(result.DetectDevice.getUIDisplayWidth());
                deviceModel.setUiDisplayHeight(result.DetectDevice.getUIDisplayHeight());
            } else {
                deviceModel.setUiDisplayWidth(result.DetectDevice.getDisplayWidth());
                deviceModel.setUiDisplayHeight(result.DetectDevice.getDisplayHeight());
            }
        } else {
            setConnected(false);
        }
    }

    /**
     * Compares a fixed list of display parameters. Correction tables, module id, blanking time,
     * line timing and output count are not compared, so two models can match while differing
     * there. Any exception, such as a null argument, is printed and gives false.
     */
    public static boolean sameParams(DeviceModel device1, DeviceModel device2) {
        boolean same = false;

        try {
            if (device1.getWidth() == device2.getWidth() &&
                device1.getHeight() == device2.getHeight() &&
                device1.getGrayLevel() == device2.getGrayLevel() &&
                device1.getDisplayMode() == device2.getDisplayMode() &&
                device1.getRefreshRate() == device2.getRefreshRate() &&
                device1.getRefreshMultiple() == device2.getRefreshMultiple() &&
                device1.getClockFreq() == device2.getClockFreq() &&
                device1.getBrightnessMode() == device2.getBrightnessMode() &&
                device1.getGammaCorrection() == device2.getGammaCorrection() &&
                device1.getRedCorrection() == device2.getRedCorrection() &&
                device1.getBlueCorrection() == device2.getBlueCorrection() &&
                device1.getGreenCorrection() == device2.getGreenCorrection() &&
                device1.getRecvCardType() == device2.getRecvCardType() &&
                device1.getUseGammaTab() == device2.getUseGammaTab() &&
                device1.getDataPolarity() == device2.getDataPolarity() &&
                device1.getOEPolarity() == device2.getOEPolarity() &&
                device1.getCurrentType() == device2.getCurrentType() &&
                device1.getHubType() == device2.getHubType() &&
                device1.getGclkFreq() == device2.getGclkFreq() &&
                device1.getRefreshMultiple() == device2.getRefreshMultiple() &&
                device1.getOutputMode() == device2.getOutputMode() &&
                StringUtils.equalsNullSafe(device1.getOutputExchange(), device2.getOutputExchange())) {
                same = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return same;
    }

    /**
     * Copies display, correction, output and size fields from the given model into this device's
     * model, then saves the record. Callers get no error result because saveDeviceToDatabase
     * swallows failures.
     */
    private void copyParamsFrom(DeviceModel devicemodel) {
        deviceModel.setWidth(devicemodel.getWidth());
        deviceModel.setHeight(devicemodel.getHeight());
        deviceModel.setGrayLevel(devicemodel.getGrayLevel());
        deviceModel.setDisplayMode(devicemodel.getDisplayMode());
        deviceModel.setRefreshRate(devicemodel.getRefreshRate());
        deviceModel.setRefreshMultiple(devicemodel.getRefreshMultiple());
        deviceModel.setClockFreq(devicemodel.getClockFreq());
        deviceModel.setBrightnessMode(devicemodel.getBrightnessMode());
        deviceModel.setGammaCorrection(devicemodel.getGammaCorrection());
        deviceModel.setRedCorrection(devicemodel.getRedCorrection());
        deviceModel.setBlueCorrection(devicemodel.getBlueCorrection());
        deviceModel.setGreenCorrection(devicemodel.getGreenCorrection());
        deviceModel.setRecvCardType(devicemodel.getRecvCardType());
        deviceModel.setUseGammaTab(devicemodel.getUseGammaTab());
        deviceModel.setDataPolarity(devicemodel.getDataPolarity());
        deviceModel.setOEPolarity(devicemodel.getOEPolarity());
        deviceModel.setCurrentType(devicemodel.getCurrentType());
        deviceModel.setHubType(devicemodel.getHubType());
        deviceModel.setUseRedCorrectionTab(devicemodel.getUseRedCorrectionTab());
        deviceModel.setUseGreenCorrectionTab(devicemodel.getUseGreenCorrectionTab());
        deviceModel.setUseBlueCorrectionTab(devicemodel.getUseBlueCorrectionTab());
        deviceModel.setUseDotCorrectionTab(devicemodel.getUseDotCorrectionTab());
        deviceModel.setModuleID(devicemodel.getModuleID());
        deviceModel.setGclkFreq(devicemodel.getGclkFreq());
        deviceModel.setBlankingTime(devicemodel.getBlankingTime());
        deviceModel.setLineOffset(devicemodel.getLineOffset());
        deviceModel.setLineChangeTime(devicemodel.getLineChangeTime());
        deviceModel.setOutputDirection(devicemodel.getOutputDirection());
        deviceModel.setOutputMode(devicemodel.getOutputMode());
        deviceModel.setOutputCount(devicemodel.getOutputCount());
        deviceModel.setOutputExchange(devicemodel.getOutputExchange());
        deviceModel.setCorrectMode(devicemodel.getCorrectMode());
        deviceModel.setDisplayDutyCycle(devicemodel.getDisplayDutyCycle());
        deviceModel.setLowGrayAdd(devicemodel.getLowGrayAdd());
        deviceModel.setAfterGlowControl(devicemodel.getAfterGlowControl());
        deviceModel.setAfterGlowPolarity(devicemodel.getAfterGlowPolarity());
        deviceModel.setLastNoSignalMode(devicemodel.getLastNoSignalMode());
        deviceModel.setExtendSetting(devicemodel.getExtendSetting());

        // A blanking time of zero is replaced by 25 before the save.
        if (deviceModel.getBlankingTime() == 0) {
            deviceModel.setBlankingTime(25);
        }

        deviceModel.setGammaTable(devicemodel.getGammaTable());
        deviceModel.setRedCorrectionTable(devicemodel.getRedCorrectionTable());
        deviceModel.setGreenCorrectionTable(devicemodel.getGreenCorrectionTable());
        deviceModel.setBlueCorrectionTable(devicemodel.getBlueCorrectionTable());
        deviceModel.setDotCorrectionTable(devicemodel.getDotCorrectionTable());
        deviceModel.setDisplayWidth(devicemodel.getDisplayWidth());
        deviceModel.setDisplayHeight(devicemodel.getDisplayHeight());
        deviceModel.setUiDisplayWidth(devicemodel.getUiDisplayWidth());
        deviceModel.setUiDisplayHeight(devicemodel.getUiDisplayHeight());
        // This value is overwritten at once by the receive-card flag mapping below.
        deviceModel.setCurrentType(devicemodel.getCurrentType());

        // Maps receive-card flag to current type: 0 to 1, 1 to 3, 2 to 0, and any other value to
        // 1. applyCardParam uses the same map except that its default is 3.
        switch (devicemodel.getRecvCardFlag()) {
            case 0: {
                deviceModel.setCurrentType((byte)1);
                break;
            }
            case 1: {
                deviceModel.setCurrentType((byte)3);
                break;
            }
            case 2: {
                deviceModel.setCurrentType((byte)0);
                break;
            }
            default: {
                deviceModel.setCurrentType((byte)1);
                break;
            }
        }

        // Stored as given, with no check that the connect setting matches the sizes copied above.
        deviceModel.setConnectSetting(devicemodel.getConnectSetting());
        saveDeviceToDatabase();
    }

    /**
     * Maps the output-count code to a number of output channels: 0 gives 16, 2 gives 10, 3 gives
     * 12, 4 gives 20, 5 gives 64, 6 gives 128, and 1 or any other code gives 32. This count sets
     * the length of the exchange arrays and caps the cascade limits.
     */
    public int getChannelCount() {
        int i;

        switch (deviceModel.getOutputCount()) {
            default: {
                i = 32;
                break;
            }
            case 0: {
                i = 16;
                break;
            }
            case 2: {
                i = 10;
                break;
            }
            case 3: {
                i = 12;
                break;
            }
            case 4: {
                i = 20;
                break;
            }
            case 5: {
                i = 0x40;
                break;
            }
            case 6: {
                i = 0x80;
                break;
            }
        }

        return i;
    }

    /**
     * Output mode 0 means one group, so mode m gives m+1 groups of outputs.
     */
    public int getGroupCount() {
        return deviceModel.getOutputMode() + 1;
    }

    /**
     * Cascade limit is the channel count capped by box height times groups divided by scan height,
     * with a floor of 1. Example: output code 0 (16 channels), height 128, mode 1 and scan height
     * 16 give 128*2/16 = 16, so the result is min(16, 16) = 16.
     */
    public int getMaxCascade() {
        int i;

        switch (deviceModel.getOutputCount()) {
            default: {
                i = 32;
                break;
            }
            case 0: {
                i = 16;
                break;
            }
            case 2: {
                i = 10;
                break;
            }
            case 3: {
                i = 12;
                break;
            }
            case 4: {
                i = 20;
                break;
            }
            case 5: {
                i = 0x40;
                break;
            }
            case 6: {
                i = 0x80;
                break;
            }
        }

        // The cached module wins. Without it, each call loads the module from the database again.
        ModuleModel module = moduleModel;
        if (module == null) {
            module = loadModule(getDeviceModel().getModuleID());
        }

        // A scan height of 32 is assumed when no module can be found.
        int j = 32;

        if (module != null) {
            j = module.getScanHeight();
        }

        // Integer division, so a box shorter than one scan height per group gives 0, which the
        // next step raises to 1.
        j = getDeviceModel().getHeight() * getGroupCount() / j;
        if (j <= 0) {
            j = 1;
        }

        j = Math.min(i, j);
        return j;
    }

    /**
     * Same calculation as getMaxCascade, but for a module the caller supplies, such as one still
     * being edited. The cache field is ignored.
     */
    public int getMaxCascadeFor(ModuleModel moduleModel) {
        int i;

        switch (deviceModel.getOutputCount()) {
            default: {
                i = 32;
                break;
            }
            case 0: {
                i = 16;
                break;
            }
            case 2: {
                i = 10;
                break;
            }
            case 3: {
                i = 12;
                break;
            }
            case 4: {
                i = 20;
                break;
            }
            case 5: {
                i = 0x40;
                break;
            }
            case 6: {
                i = 0x80;
                break;
            }
        }

        // A null module falls back to a scan height of 32, as in getMaxCascade.
        int j = 32;
        if (moduleModel != null) {
            j = moduleModel.getScanHeight();
        }

        j = getDeviceModel().getHeight() * getGroupCount() / j;
        if (j <= 0) {
            j = 1;
        }

        j = Math.min(i, j);
        return j;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    /**
     * The null case gives "0*0" without spaces, while a loaded model gives "W * H" with spaces.
     * Callers that parse the text must accept both forms.
     */
    public String getUiSizeText() {
        String result;

        if (deviceModel == null) {
            result = "0*0";
        } else {
            result = deviceModel.getUiDisplayWidth() + " * " + deviceModel.getUiDisplayHeight();
        }

        return result;
    }

    /**
     * A card whose display-out count is 0 or 1 uses its full cluster size; a higher count uses the
     * single-output size.
     */
    public Size getClusterSize(CardModel cardModel) {
        Size size;

        if (cardModel.getDisplayOut() <= 1) {
            size = new Size(cardModel.getClusterWidth(), cardModel.getClusterHeight());
        } else {
            size = new Size(cardModel.getSingleWidth(), cardModel.getSingleHeight());
        }

        return size;
    }

    /**
     * Used by the connect builders as their first limit on the net's control area.
     */
    public int getClusterArea(CardModel cardModel) {
        Size size = getClusterSize(cardModel);
        int area = size.getWidth() * size.getHeight();
        return area;
    }

    /**
     * Chooses command 0 (keep), 1 (apply panel text) or 2 (panel text plus reboot) from how the UI
     * and display sizes compare with the screen. The card is loaded without a null check, so a
     * missing card record throws.
     */
    public TaskLcdParameterModel buildLcdParameter(int screenWidth, int screenHeight) {
        CardModel card = loadCard(deviceModel.getCardID());
        // The card's single-output maximum is the limit for a resize that needs no reboot.
        int cardLcdWidth = card.getSingleMaxWidth();
        int cardLcdHeight = card.getSingleMaxHeight();

        TaskLcdParameterModel parameterModel = new TaskLcdParameterModel();
        parameterModel.setDefaultLcdWidth(card.getSingleMaxWidth());
        parameterModel.setDefaultLcdHeight(card.getSingleMaxHeight());

        // The branch is chosen by the UI size, but the LCD size is taken from the physical display
        // size in both non-reboot branches.
        if (deviceModel.getUiDisplayWidth() <= screenWidth && deviceModel.getUiDisplayHeight() <= screenHeight) {
            parameterModel.setCmd(0);
            parameterModel.setRebootFlag(false);
            parameterModel.setLcdWidth(deviceModel.getDisplayWidth());
            parameterModel.setLcdHeight(deviceModel.getDisplayHeight());
            parameterModel.setLcdParameter("");

            // Strict comparison: a display that equals the card maximum in either dimension keeps
            // command 0 and an empty parameter. Example: with a card max of 1920x1080, a 1280x720
            // display gets command 1 and a 1920x720 display stays at 0.
            if (parameterModel.getLcdWidth() < cardLcdWidth && parameterModel.getLcdHeight() < cardLcdHeight) {
                parameterModel.setCmd(1);
                parameterModel.setLcdParameter(buildPanelConfig(false, false));
            }
        } else if (deviceModel.getDisplayWidth() <= screenWidth && deviceModel.getDisplayHeight() <= screenHeight) {
            parameterModel.setCmd(0);
            parameterModel.setRebootFlag(false);
            parameterModel.setLcdWidth(deviceModel.getDisplayWidth());
            parameterModel.setLcdHeight(deviceModel.getDisplayHeight());
            parameterModel.setLcdParameter("");

            if (parameterModel.getLcdWidth() < cardLcdWidth  && parameterModel.getLcdHeight() < cardLcdHeight) {
                parameterModel.setCmd(1);
                parameterModel.setLcdParameter(buildPanelConfig(false, false));
            }
        } else {
            // Reached only when neither the UI size nor the display size fits the screen. The
            // panel text is then built with both the DSI bit and the wait value set.
            parameterModel.setCmd(2);
            parameterModel.setRebootFlag(true);
            parameterModel.setLcdWidth(deviceModel.getDisplayWidth());
            parameterModel.setLcdHeight(deviceModel.getDisplayHeight());
            parameterModel.setLcdParameter(buildPanelConfig(true, true));
        }
        return parameterModel;
    }

    public ModuleModel getModuleModel() {
        return moduleModel;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Starts with the identity order 1..N, then overwrites entries from the stored comma-separated
     * list. Example: 16 channels with "2,1" give 2,1,3,...,16. Values past N are ignored, and a
     * shorter list keeps the identity tail.
     */
    public int[] getOutputExchangeArray() {
        int count = getChannelCount();
        int[] exchangeArray = new int[count];

        int i;
        for (i = 0; i < count; ++i) {
            exchangeArray[i] = i + 1;
        }

        // A value that fails to parse stops the copy there. Entries parsed before it stay, and the
        // rest keep the identity order.
        try {
            if (!StringUtils.isNullOrEmpty(deviceModel.getOutputExchange())) {
                String[] parts = deviceModel.getOutputExchange().split(",");
                int len = Math.min(parts.length, count);
                for (i = 0; i < len; ++i) {
                    exchangeArray[i] = Integer.parseInt(parts[i]);
                }
            }
        } catch (Exception ex) {
        }

        return exchangeArray;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a one-net layout covering the whole box. The connect list always has a placeholder
     * net 0 at index 0 and the real net at index 1; the other builders read index 1 as their
     * source. An exception returns whatever was filled in so far.
     */
    public ConnectSettingModel buildDefaultConnectSetting() {
        ConnectSettingModel connectSettingModel;
        ConnectItemModel connectItemModel;
        ConnectModel connectModel;
        ConnectModel connectModel2;
        List connectList;
        ArrayList itemList;

        connectSettingModel = new ConnectSettingModel();

        try {
            // Module unit size falls back to 32x32 when the module is missing.
            int unitWidth = 32;
            int unitHeight = 32;
            ModuleModel moduleModel = loadModule(getDeviceModel().getModuleID());

            if (moduleModel != null) {
                unitWidth = moduleModel.getUnitWidth();
                unitHeight = moduleModel.getUnitHeight();
            }

            connectSettingModel.setWidth(getDeviceModel().getWidth());
            connectSettingModel.setHeight(getDeviceModel().getHeight());
            connectSettingModel.setModuleWidth(unitWidth);
            connectSettingModel.setModuleHeight(unitHeight);
            connectSettingModel.setLcdWidth(getDeviceModel().getWidth());
            connectSettingModel.setLcdHeight(getDeviceModel().getHeight());
            connectSettingModel.setUiDisplayWidth(getDeviceModel().getWidth());
            connectSettingModel.setUiDisplayHeight(getDeviceModel().getHeight());

            // Net 0 has no rows, columns or receivers and only reserves index 0.
            connectList = new ArrayList();
            connectModel = new ConnectModel();
            connectModel.setNetId(0);
            connectModel.setRow(0);
            connectModel.setColumn(0);
            connectModel.setControlX(0);
            connectModel.setControlY(0);
            connectModel.setControlWidth(0);
            connectModel.setControlHeight(0);
            connectModel.setReceiveList(new ArrayList());
            connectList.add(connectModel);

            // Net 1 has one row and one column sized to the whole box, so the loop below adds
            // exactly one receiver.
            connectModel2 = new ConnectModel();
            connectModel2.setNetId(1);
            connectModel2.setRow(1);
            connectModel2.setColumn(1);
            connectModel2.setControlX(0);
            connectModel2.setControlY(0);
            connectModel2.setControlWidth(getDeviceModel().getWidth());
            connectModel2.setControlHeight(getDeviceModel().getHeight());
            connectList.add(connectModel2);

            itemList = new ArrayList();

            int i = 0;
            int rowCount = connectModel2.getRow();
            int id;

            // The for header sets id, not i. Receivers are numbered from 1 in row-major order.
            for (id = 1; i < rowCount; ++i) {
                int j = 0;
                int columnCount = connectModel2.getColumn();
                while (j < columnCount) {
                    connectItemModel = new ConnectItemModel();
                    int x = connectSettingModel.getWidth() * j;
                    int y = connectSettingModel.getHeight() * i;
                    connectItemModel.setX(x);
                    connectItemModel.setY(y);
                    connectItemModel.setWidth(connectSettingModel.getWidth());
                    connectItemModel.setHeight(connectSettingModel.getHeight());
                    connectItemModel.setNetId(connectModel2.getNetId());
                    connectItemModel.setId(id);
                    itemList.add(connectItemModel);
                    ++j;
                    id++;
                }
            }

            connectModel2.setReceiveList(itemList);
            connectSettingModel.setConnectList(connectList);

            return connectSettingModel;
        } catch (Exception ex) {
            ex.printStackTrace();
            return connectSettingModel;
        }
    }

    /**
     * Builds a layout for net netId from the row and column counts at index 1 of param, then
     * clamps the control area in two passes. The first pass clamps to the cluster area and the
     * second to the card's cluster width and height. An exception, for example a zero box width,
     * returns the partly built model.
     */
    public ConnectSettingModel buildConnectSettingForNet(ConnectSettingModel param, int netId) {
        ConnectSettingModel connectSettingModel;
        ConnectItemModel connectItemModel;
        ConnectModel connectModel;

        connectSettingModel = new ConnectSettingModel();
        try {
            connectSettingModel.setWidth(param.getWidth());
            connectSettingModel.setHeight(param.getHeight());
            connectSettingModel.setModuleWidth(param.getModuleWidth());
            connectSettingModel.setModuleHeight(param.getModuleHeight());
            connectSettingModel.setLcdWidth(param.getLcdWidth());
            connectSettingModel.setLcdHeight(param.getLcdHeight());
            // The list is attached before it is filled, so an exception part-way through leaves
            // the returned model holding whatever entries were already added.
            List<ConnectModel> connectList = new ArrayList<>();
            connectSettingModel.setConnectList(connectList);

            connectModel = new ConnectModel();
            connectModel.setNetId(0);
            connectModel.setRow(0);
            connectModel.setColumn(0);
            connectModel.setControlX(0);
            connectModel.setControlY(0);
            connectModel.setControlWidth(0);
            connectModel.setControlHeight(0);
            connectModel.setReceiveList(new ArrayList());
            connectList.add(connectModel);

            // Index 1 must exist in param. The first clamp below writes new row and column counts
            // back into this caller-owned entry.
            ConnectModel connectModelParam = param.getConnectList().get(1);
            ConnectModel connectModelResult = new ConnectModel();
            connectModelResult.setNetId(netId);
            connectModelResult.setRow(connectModelParam.getRow());
            connectModelResult.setColumn(connectModelParam.getColumn());
            connectModelResult.setControlX(0);
            connectModelResult.setControlY(0);
            // Control size is whole receiving boxes: columns times box width, and rows times box
            // height.
            connectModelResult.setControlWidth(connectModelParam.getColumn() * connectSettingModel.getWidth());
            connectModelResult.setControlHeight(connectModelParam.getRow() * connectSettingModel.getHeight());
            connectList.add(connectModelResult);

            CardModel card = loadCard(deviceModel.getCardID());
            // When the area exceeds the cluster area, columns and rows are reset to how many whole
            // boxes fit across and down the cluster size from getClusterSize.
            if (connectModelResult.getControlWidth() * connectModelResult.getControlHeight() > getClusterArea(card)) {
                Size clusterSize = getClusterSize(card);
                int row = clusterSize.getWidth();
                connectModelParam.setColumn(row / connectSettingModel.getWidth());
                connectModelResult.setControlWidth(connectModelParam.getColumn() * connectSettingModel.getWidth());
                connectModelResult.setColumn(connectModelParam.getColumn());
                row = clusterSize.getHeight();
                connectModelParam.setRow(row / connectSettingModel.getHeight());
                connectModelResult.setControlHeight(connectModelParam.getRow() * connectSettingModel.getHeight());
                connectModelResult.setRow(connectModelParam.getRow());
            }

            // Area is taken after the first clamp, so the one-sided clamps below try to keep this
            // area.
            long area = connectModelResult.getControlWidth() * connectModelResult.getControlHeight();

            // The second pass uses the card's cluster width and height directly, even for cards
            // whose first clamp used the single-output size.
            if (connectModelResult.getControlWidth() > card.getClusterWidth() && connectModelResult.getControlHeight() > card.getClusterHeight()) {
                int col = card.getClusterWidth() / connectSettingModel.getWidth();
                int row = connectSettingModel.getWidth();
                connectModelResult.setControlWidth(row * col);
                connectModelResult.setColumn(col);
                row = card.getClusterHeight() / connectSettingModel.getHeight();
                int row2 = connectSettingModel.getHeight();
                connectModelResult.setControlHeight(row2 * row);
                connectModelResult.setRow(row);
            } else if (connectModelResult.getControlWidth() > card.getClusterWidth()) {
                // Only the width is too wide, so columns drop to the boxes that fit and rows grow
                // to hold the area. Example: 128x128 boxes, 10x2 (1280x256, area 327,680) against
                // a 1024x512 cluster: 8 columns, then rows = 327,680/(1024*128) = 2 (2.5
                // truncated), giving 1024x256.
                int col = card.getClusterWidth() / connectSettingModel.getWidth();
                int row2 = connectSettingModel.getWidth();
                connectModelResult.setControlWidth(col * row2);
                connectModelResult.setColumn(col);
                // Integer division drops any area that does not fill a whole row.
                row2 = (int) (area / (connectModelResult.getControlWidth() * connectSettingModel.getHeight()));
                int row = connectSettingModel.getHeight();
                connectModelResult.setControlHeight(row2 * row);
                connectModelResult.setRow(row2);
                if (connectModelResult.getControlHeight() > card.getClusterHeight()) {
                    int row3 = card.getClusterHeight() / connectSettingModel.getHeight();
                    int row4 = connectSettingModel.getHeight();
                    connectModelResult.setControlHeight(row4 * row3);
                    connectModelResult.setRow(row3);
                }
            } else if (connectModelResult.getControlHeight() > card.getClusterHeight()) {
                // Mirror of the width case: rows are clamped first and columns recomputed from the
                // saved area, then columns are capped by the cluster width.
                int row = card.getClusterHeight() / connectSettingModel.getHeight();
                int row2 = connectSettingModel.getHeight();
                connectModelResult.setControlHeight(row * row2);
                connectModelResult.setRow(row);
                int col = (int) (area / (connectModelResult.getControlHeight() * connectSettingModel.getWidth()));
                row2 = connectSettingModel.getWidth();
                connectModelResult.setControlWidth(col * row2);
                connectModelResult.setColumn(col);
                if (connectModelResult.getControlWidth() > card.getClusterWidth()) {
                    int col2 = card.getClusterWidth() / connectSettingModel.getWidth();
                    int row3 = connectSettingModel.getWidth();
                    connectModelResult.setControlWidth(row3 * col2);
                    connectModelResult.setColumn(col2);
                }
            }

            // Receivers are rebuilt from scratch in row-major order with ids from 1, one per box
            // at its pixel offset.
            List<ConnectItemModel> connectItemList = new ArrayList();
            connectModelResult.setReceiveList(connectItemList);

            int id = 1;

            for (int rowIndex = 0; rowIndex < connectModelResult.getRow(); ++rowIndex) {
                for (int colIndex = 0; colIndex < connectModelResult.getColumn(); ++colIndex) {
                    connectItemModel = new ConnectItemModel();
                    int x = connectSettingModel.getWidth() * colIndex;
                    int y = connectSettingModel.getHeight() * rowIndex;
                    connectItemModel.setX(x);
                    connectItemModel.setY(y);
                    connectItemModel.setWidth(connectSettingModel.getWidth());
                    connectItemModel.setHeight(connectSettingModel.getHeight());
                    connectItemModel.setNetId(connectModelResult.getNetId());
                    connectItemModel.setId(id);
                    connectItemList.add(connectItemModel);
                    ++id;
                }
            }

            return connectSettingModel;
        } catch (Exception ex) {
            ex.printStackTrace();
            return connectSettingModel;
        }
    }

    /**
     * Like buildConnectSettingForNet, but the second clamp uses the caller's maxWidth and
     * maxHeight instead of the card cluster size, and param is not modified. The LCD size is
     * replaced by the final control size. Exceptions are swallowed silently and the partial model
     * is returned.
     */
    public ConnectSettingModel buildConnectSetting(ConnectSettingModel param, int netId, int maxWidth, int maxHeight) {
        int row = 0;

        ConnectSettingModel connectSettingModel;
        ConnectModel connectModel;
        ConnectItemModel connectItemModel;

        connectSettingModel = new ConnectSettingModel();
        try {
            connectSettingModel.setWidth(param.getWidth());
            connectSettingModel.setHeight(param.getHeight());
            connectSettingModel.setModuleWidth(param.getModuleWidth());
            connectSettingModel.setModuleHeight(param.getModuleHeight());
            connectSettingModel.setLcdWidth(param.getLcdWidth());
            connectSettingModel.setLcdHeight(param.getLcdHeight());
            // The placeholder keeps param's net id at index 0 instead of being forced to 0.
            connectSettingModel.setConnectList(new ArrayList());

            connectModel = new ConnectModel();
            // param must hold at least two connect entries. Otherwise the exception is swallowed
            // and a model without nets is returned.
            connectModel.setNetId(param.getConnectList().get(0).getNetId());
            connectModel.setRow(0);
            connectModel.setColumn(0);
            connectModel.setControlX(0);
            connectModel.setControlY(0);
            connectModel.setControlWidth(0);
            connectModel.setControlHeight(0);
            connectModel.getReceiveList().clear();
            connectSettingModel.getConnectList().add(connectModel);

            ConnectModel connectModel2 = new ConnectModel();
            connectModel2.setNetId(netId);
            connectModel2.setRow(param.getConnectList().get(1).getRow());
            connectModel2.setColumn(param.getConnectList().get(1).getColumn());
            connectModel2.setControlX(0);
            connectModel2.setControlY(0);
            // Example: 64x64 boxes, 20 columns by 4 rows gives 1280x256 and area 327,680.
            connectModel2.setControlWidth(param.getConnectList().get(1).getColumn() * connectSettingModel.getWidth());
            connectModel2.setControlHeight(param.getConnectList().get(1).getRow() * connectSettingModel.getHeight());
            connectModel2.getReceiveList().clear();
            connectSettingModel.getConnectList().add(connectModel2);

            CardModel card = loadCard(deviceModel.getCardID());
            // Same cluster-area clamp as in buildConnectSettingForNet, here applied only to the
            // new net.
            if (connectModel2.getControlWidth() * connectModel2.getControlHeight() > getClusterArea(card)) {
                Size clusterSize = getClusterSize(card);
                row = clusterSize.getWidth();
                connectModel2.setColumn(row / connectSettingModel.getWidth());
                connectModel2.setControlWidth(connectModel2.getColumn() * connectSettingModel.getWidth());
                row = clusterSize.getHeight();
                connectModel2.setRow(row / connectSettingModel.getHeight());
                connectModel2.setControlHeight(connectModel2.getRow() * connectSettingModel.getHeight());
            }

            // Area saved after the cluster clamp. The one-sided cases below keep it as closely as
            // whole boxes allow.
            long area = connectModel2.getControlWidth() * connectModel2.getControlHeight();

            // Both sides too large: each is cut to the number of whole boxes that fit in the
            // limit.
            if (connectModel2.getControlWidth() > maxWidth && connectModel2.getControlHeight() > maxHeight) {
                int col = maxWidth / connectSettingModel.getWidth();
                int row2 = connectSettingModel.getWidth();
                connectModel2.setControlWidth(row2 * col);
                connectModel2.setColumn(col);
                row2 = maxHeight / connectSettingModel.getHeight();
                row = connectSettingModel.getHeight();
                connectModel2.setControlHeight(row * row2);
                connectModel2.setRow(row2);
            } else if (connectModel2.getControlWidth() > maxWidth) {
                int col = maxWidth / connectSettingModel.getWidth();
                int row2 = connectSettingModel.getWidth();
                connectModel2.setControlWidth(row2 * col);
                connectModel2.setColumn(col);
                // Continuing the example with max 1024x1024: 16 columns give width 1024, then
                // 327,680/(1024*64) = 5 rows give height 320, so the result is 80 receivers and
                // LCD 1024x320.
                row = (int) (area / (connectModel2.getControlWidth() * connectSettingModel.getHeight()));
                row2 = connectSettingModel.getHeight();
                connectModel2.setControlHeight(row * row2);
                connectModel2.setRow(row);
                if (connectModel2.getControlHeight() > maxHeight) {
                    row2 = maxHeight / connectSettingModel.getHeight();
                    row = connectSettingModel.getHeight();
                    connectModel2.setControlHeight(row * row2);
                    connectModel2.setRow(row2);
                }
            } else if (connectModel2.getControlHeight() > maxHeight) {
                row = maxHeight / connectSettingModel.getHeight();
                int row2 = connectSettingModel.getHeight();
                connectModel2.setControlHeight(row * row2);
                connectModel2.setRow(row);
                // Mirror case: rows are cut to maxHeight, then columns are recomputed from the
                // area and capped by maxWidth.
                int col = (int) (area / (connectModel2.getControlHeight() * connectSettingModel.getWidth()));
                row2 = connectSettingModel.getWidth();
                connectModel2.setControlWidth(col * row2);
                connectModel2.setColumn(col);
                if (connectModel2.getControlWidth() > maxWidth) {
                    row = maxWidth / connectSettingModel.getWidth();
                    row2 = connectSettingModel.getWidth();
                    connectModel2.setControlWidth(row2 * row);
                    connectModel2.setColumn(row);
                }
            }

            // The receive list is cleared again before the loop, so the items added below are the
            // only entries.
            connectModel2.getReceiveList().clear();

            int id = 1;
            for (int rowIndex = 0; rowIndex < connectModel2.getRow(); ++rowIndex) {
                for (int colIndex = 0; colIndex < connectModel2.getColumn(); ++colIndex) {
                    connectItemModel = new ConnectItemModel();
                    int x = connectSettingModel.getWidth() * colIndex;
                    int y = connectSettingModel.getHeight() * rowIndex;
                    connectItemModel.setX(x);
                    connectItemModel.setY(y);
                    connectItemModel.setWidth(connectSettingModel.getWidth());
                    connectItemModel.setHeight(connectSettingModel.getHeight());
                    connectItemModel.setNetId(connectModel2.getNetId());
                    connectItemModel.setId(id);
                    connectModel2.getReceiveList().add(connectItemModel);
                    ++id;
                }
            }

            // Runs only when nothing above threw. On an exception the LCD size copied from param
            // stays in place.
            connectSettingModel.setLcdWidth(connectModel2.getControlWidth());
            connectSettingModel.setLcdHeight(connectModel2.getControlHeight());
        } catch (Exception ex) {
        }
        return connectSettingModel;
    }

    // Works on a copy: searches an output mode that keeps the box height within 512 and limits the box area.
    public DeviceModel optimizeDisplayParams() {
        // The copy decouples the search from this device. this.deviceModel is never changed and
        // nothing is saved.
        DeviceModel deviceModel = copyDeviceModel();
        // devicetmp wraps the same copy, so its channel and group counts follow each output-mode
        // change made below.
        Device devicetmp = new Device(context, deviceModel);
        // getModule() is dereferenced throughout, so the module id must resolve to a stored
        // module.
        ModuleEditor moduleeditor = new ModuleEditor(context, deviceModel.getModuleID());

        int startMode = deviceModel.getOutputMode();
        // Forced regeneration for the starting mode. getMaxCascade on devicetmp loads the module
        // itself because devicetmp has no cached module.
        devicetmp.updateOutputExchange(true);
        // Box height is the scan height times the channels per group. Example: scan 16, 16
        // channels and mode 0 give 256, so the loop below is skipped.
        deviceModel.setHeight(moduleeditor.getModule().getScanHeight() * devicetmp.getChannelCount() / devicetmp.getGroupCount());
        // Rounds the height down to a whole number of scan heights.
        deviceModel.setHeight(deviceModel.getHeight() - deviceModel.getHeight() % moduleeditor.getModule().getScanHeight());

        int mode = startMode;
        boolean modeSearched = false;

        // tooHigh stays true until a mode change produces a height of 512 or less, and only then
        // is the width recomputed in the else branch further down. If the first computed height
        // already fits, the loop is skipped and the width is left as it was.
        boolean tooHigh = true;
        // Tries higher modes until the height fits. Example: scan 32 and 32 channels give 1024 at
        // mode 0, and mode 1 (2 groups) gives 512, which fits. A mode whose group count does not
        // divide the channel count leaves the height unchanged and moves on.
        while(deviceModel.getHeight() > 512) {
            mode++;
            deviceModel.setOutputMode(mode);
            // modeSearched becomes true on every pass, so it is true whenever the loop ran at
            // least once.
            if(devicetmp.getChannelCount() % devicetmp.getGroupCount() == 0) {
                modeSearched = true;
                deviceModel.setHeight(moduleeditor.getModule().getScanHeight() * devicetmp.getChannelCount() / devicetmp.getGroupCount());
                if(deviceModel.getHeight() <= 512) {
                    tooHigh = false;
                }
            } else {
                modeSearched = true;
            }

        }

        // Downward scan from the mode below the start. It ends with the output mode at 0, and the
        // height keeps the value from the last mode whose group count divides the channel count.
        if(tooHigh && deviceModel.getHeight() > 512) {
            mode = startMode - 1;
            for(; mode >= 0; mode--) {
                deviceModel.setOutputMode(mode);
                if(devicetmp.getChannelCount() % devicetmp.getGroupCount() == 0) {
                    deviceModel.setHeight(moduleeditor.getModule().getScanHeight() * devicetmp.getChannelCount() / devicetmp.getGroupCount());
                    if(deviceModel.getHeight() <= 512) {
                        tooHigh = false;
                    }
                }
            }

            modeSearched = true;
        }

        // Runs only when tooHigh is still true after the searches and modeSearched is true.
        if(tooHigh) {
            if(modeSearched) {
                // Total rows across all channels, split into groups of at most 512 rows each.
                int totalRows = moduleeditor.getModule().getScanHeight() * devicetmp.getChannelCount();
                // Mode is ceil(totalRows/512) - 1. Example: 2048 rows give mode 3 (4 groups,
                // height 512); 1500 rows give mode 2 (3 groups, height 500).
                deviceModel.setOutputMode(totalRows <= 512 ? 0 : (totalRows % 512 != 0 ? totalRows / 512 : totalRows / 512 - 1));
                deviceModel.setHeight(moduleeditor.getModule().getScanHeight() * devicetmp.getChannelCount() / devicetmp.getGroupCount());

                // Whole units per group that keep height*width at or below 131072, times the group
                // count. Example: height 512, unit width 64 and 4 groups give 1*4 = 4 units, which
                // is width 256.
                int unitColumns = (131072 / (deviceModel.getHeight() * moduleeditor.getModule().getUnitWidth() * devicetmp.getGroupCount())) * devicetmp.getGroupCount();
                // When even one unit per group would pass the limit, each group still keeps one
                // unit.
                if(unitColumns == 0) {
                    deviceModel.setWidth(devicetmp.getGroupCount() * moduleeditor.getModule().getUnitWidth());
                } else {
                    deviceModel.setWidth(unitColumns * moduleeditor.getModule().getUnitWidth());
                }
            }
        } else {
            // Rounds each group's width up to whole units. Example: width 300, 2 groups and unit
            // 64 give 150 per group, which rounds up to 3 units (192 pixels), so the width becomes
            // 384.
            int perGroupWidth = deviceModel.getWidth() / devicetmp.getGroupCount();
            int unitCount = perGroupWidth / moduleeditor.getModule().getUnitWidth();
            deviceModel.setWidth((((perGroupWidth % moduleeditor.getModule().getUnitWidth() == 0) ? (perGroupWidth / moduleeditor.getModule().getUnitWidth()) : (perGroupWidth / moduleeditor.getModule().getUnitWidth() + 1)) * moduleeditor.getModule().getUnitWidth()) * devicetmp.getGroupCount());

            // Shrinks the width when the area reaches 131072 and either the width passes
            // 131072/height or a group is narrower than 64. Example: height 512 and width 384 give
            // 196,608; 384 > 256, so the width becomes 131072/(512*64*2)*2 = 4 units, which is
            // 256.
            if((deviceModel.getHeight() * deviceModel.getWidth() >= 131072) &&
                    ((deviceModel.getWidth() > (131072 / deviceModel.getHeight())) || ((deviceModel.getWidth() / devicetmp.getGroupCount()) < 64))) {
                int columns = (131072 / (deviceModel.getHeight() * moduleeditor.getModule().getUnitWidth() * devicetmp.getGroupCount())) * devicetmp.getGroupCount();
                if(columns == 0) {
                    deviceModel.setWidth(devicetmp.getGroupCount() * moduleeditor.getModule().getUnitWidth());
                } else {
                    deviceModel.setWidth(columns * moduleeditor.getModule().getUnitWidth());
                }
            }
        }

        // Regenerates the exchange order for the final mode before returning the copy.
        devicetmp.updateOutputExchange(true);
        return deviceModel;
    }

    /**
     * Captures the box, module and output figures from the current model. The ModuleEditor must
     * find the module, because its result is used without a check.
     */
    public SmartOutputModel buildSmartOutput() {
        ModuleEditor mdEditor = new ModuleEditor(context, deviceModel.getModuleID());
        SmartOutputModel outputModel = new SmartOutputModel();
        outputModel.setBoxWidth(deviceModel.getWidth());
        outputModel.setBoxHeight(deviceModel.getHeight());
        outputModel.setModuleWidth(mdEditor.getModule().getUnitWidth());
        outputModel.setModuleHeight(mdEditor.getModule().getUnitHeight());
        outputModel.setDataHeight(mdEditor.getModule().getScanHeight());
        // Outputs per group. Example: 32 channels in mode 1 give 16.
        outputModel.setOutputCount(getChannelCount() / getGroupCount());
        // Holds the group count (mode + 1), not the raw output-mode code.
        outputModel.setOutputMode(getGroupCount());
        return outputModel;
    }

    /**
     * Returns false only for a null argument. The device part is saved by copyParamsFrom before
     * the module is handled.
     */
    public boolean applyDeviceParam(DeviceParamModel deviceParamModel) {
        if (deviceParamModel == null) {
            return false;
        }

        copyParamsFrom(deviceParamModel.getDeviceModel());

        // An existing module with the same id is overwritten from the supplied one. A new one is
        // inserted first and then edited through a new editor.
        ModuleEditor moduleEditor = new ModuleEditor(context, deviceParamModel.getModuleModel().getModuleID());
        if (moduleEditor.getModule() != null) {
            moduleEditor.copyFrom(deviceParamModel.getModuleModel());
        } else {
            saveModule(deviceParamModel.getModuleModel());
            moduleEditor = new ModuleEditor(context, deviceParamModel.getModuleModel());
        }

        // Runs for both branches, after the module is either copied or inserted.
        moduleEditor.mergeAndUpdateModule();
        return true;
    }

    /**
     * Rebuilds the exchange order from the channel, group and cascade counts. Without force, it
     * only acts when the stored order is empty or matches a generated pattern, so a user's custom
     * order survives.
     */
    public void updateOutputExchange(boolean force) {
        boolean doUpdate = force;

        if (!force) {
            doUpdate = isExchangeSequenceValid();
        }

        if (!doUpdate) {
            return;
        }

        int chCount = getChannelCount();
        // Every slot starts as 0xFF, the value isExchangeSequenceValid treats as a gap.
        int[] exchangeArray = new int[chCount];
        for (int i = 0; i < chCount; ++i) {
            exchangeArray[i] = 0xFF;
        }

        int groupCount = getGroupCount();
        int maxCascade = getMaxCascade();
        // Stride between groups. Example: 16 channels, mode 1 (2 groups) and a cascade limit of 16
        // give a stride of 8.
        int j = maxCascade / groupCount;
        int k = 0;

        // Interleaves the groups channel by channel until all slots are filled. In the example
        // this gives 1,9,2,10,...,8,16.
        for (int i = 0; i < chCount; ++i) {
            for (int h = 0; h < groupCount; ++h) {
                if (k < chCount) {
                    exchangeArray[k] = j * h + i + 1;
                    ++k;
                }
            }
        }

        // Only the in-memory model changes; a save call must follow to persist it.
        getDeviceModel().setOutputExchange(StringUtils.joinInts(exchangeArray));
    }

    /**
     * Writes the model without a transaction. It returns false only when an exception occurs,
     * because the updated row count is ignored.
     */
    public boolean saveDisplayParam() {
        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);
            updateDevice(manager.getDatabase());
        } catch (Exception ex) {
            Logger.logInfo("saveDisplayParamData:" + ex.getStackTrace());
            return false;
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
        return true;
    }

    /**
     * A null argument clears the cache, and getMaxCascade then loads from the database again.
     */
    public void setModuleModel(ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }

    /**
     * Also written by detectCard on the detection thread.
     */
    public void setConnected(boolean flag) {
        connected = flag;
    }

    /**
     * Deep copy made by a JSON round trip, so fields that Gson skips, such as transient ones, are
     * not carried over. A null model, or any exception, gives null.
     */
    public DeviceModel copyDeviceModel() {
        DeviceModel deviceModel;
        try {
            Gson gson = new Gson();
            deviceModel = gson.fromJson(gson.toJson(this.deviceModel, DeviceModel.class), DeviceModel.class);
        } catch (Exception ex) {
            deviceModel = null;
        }
        return deviceModel;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Does nothing unless a model with a fixed card IP and a nonzero port is loaded. Only one
     * detection runs at a time, and its outcome appears through isConnected after the thread ends.
     */
    public void startDetectCard(final int timeout) {
        if (deviceModel == null || StringUtils.isNullOrEmpty(deviceModel.getWiFiFixedCardIP())
                || deviceModel.getWiFiFixedPort() == 0) {
            return;
        }

        // Blocks until any earlier detection thread has finished.
        stopDetectCard();

        stopped = false;
        // The thread reads the timeout from the final parameter when it runs detectCard.
        detectThread = new Thread(new Runnable() {
            public void run() {
                detectCard(timeout);
            }
        });

        detectThread.start();
    }

    /**
     * The caller supplies and owns the open database. True when the insert returns a positive row
     * id.
     */
    public boolean addDevice(SQLiteDatabase sqLiteDatabase) {
        DeviceDao devicedao = new DeviceDao(sqLiteDatabase);
        long l = devicedao.insertDevice(deviceModel);
        return l > 0L;
    }

    /**
     * Blocks the caller until the detection thread ends. Stopping the sender first lets a pending
     * detect return before its timeout.
     */
    public void stopDetectCard() {
        stopped = true;
        // The sender is created on the detection thread, so it can still be null here if that
        // thread has not reached detectCard yet.
        if (sender != null) {
            sender.stop();
        }

        joinDetectThread();
        sender = null;
    }

    /**
     * Inserts as a new record. Failures are only logged, and the caller is not told.
     */
    public void saveModule(ModuleModel modulemodel) {
        DatabaseManager manager = null;

        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            ModuleDao moduledao = new ModuleDao(manager.getDatabase());
            moduledao.insertRecord(modulemodel);
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
    }

    /**
     * Runs the update inside a transaction. Any exception is swallowed and the transaction is
     * ended without being marked successful, so the caller cannot tell a failed save from a good
     * one.
     */
    public void saveDeviceToDatabase() {
        DatabaseManager databasemanager = null;

        try {
            databasemanager = DatabaseManager.getInstance();
            databasemanager.open(context);
            databasemanager.beginTransaction();
            updateDevice(databasemanager.getDatabase());
            databasemanager.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            if (databasemanager != null) {
                databasemanager.endTransaction();
                databasemanager.close();
            }
        }
    }

    // Tells whether the stored output exchange order may be regenerated.
    public boolean isExchangeSequenceValid() {
        // An empty order counts as regenerable.
        if (StringUtils.isNullOrEmpty(deviceModel.getOutputExchange())) {
            return true;
        }

        // A value that fails to parse, for example because of a space, drops to the catch and the
        // method returns true.
        try {
            String[] parts = deviceModel.getOutputExchange().split(",");
            int len = parts.length;
            int[] data = new int[parts.length];
            for (int i = 0; i < len; ++i) {
                data[i] = Integer.parseInt(parts[i]);
            }

            // Every generated order starts at 1.
            if (data[0] != 1) {
                return false;
            }

            if (len == 1) {
                return true;
            }

            int base = 2;
            int step = 0;
            boolean gapFound = false;
            if (len >= 2) {
                // A repeated 1 cannot come from the generator.
                if (data[1] == 1) {
                    return false;
                }

                // The second entry fixes the stride between groups. Example: 1,9,... gives step 8.
                if (data[1] != 0xFF) {
                    step = data[1] - data[0];
                    // A smaller second entry returns true without checking the rest of the list.
                    if (step < 0) {
                        return true;
                    }
                    if (step == 0) {
                        return false;
                    }
                } else {
                    // A gap right after the first entry is read as step 1 with trailing gaps.
                    gapFound = true;
                    step = 1;
                }
            }

            // Step 1 means a single group: entries must be 2, 3, ... in order, with only gaps
            // allowed after the first gap. Example: 1,2,3,255 passes; 1,2,255,4 fails.
            if (step == 1) {
                for (int j = 2; j < len; j++) {
                    if (data[j] == 0xFF) {
                        gapFound = true;
                    } else if (data[j] != j + 1 || gapFound) {
                        return false;
                    }
                }
                return true;
            }

            // Finds the length of the leading run 1, 1+step, 1+2*step, and so on; that length is
            // the group count.
            int groupSize = 2;
            while (true) {
                // A list that is one run from start to end has no second row, so it returns false.
                // Example: 1,9,17.
                if (groupSize >= len) {
                    groupSize = 0;
                    break;
                }

                if (data[groupSize] == 0xFF) {
                    return false;
                }

                // The first entry off the run starts the second row.
                if (data[groupSize] != step * groupSize + 1) {
                    break;
                }
                groupSize++;
            }

            if (groupSize == 0) {
                return false;
            }

            // Checks the remaining rows as base + k*step, with base rising by 1 each row. Example:
            // 1,9 then 2,10 then 3,11 pass for step 8.
            int k = 0;
            boolean tailGap = false;
            for (int n = groupSize; n < len; n++) {
                int expected = k * step + base;
                // Gaps may appear only at the end: a real value after any gap fails.
                if (data[n] == 0xFF) {
                    tailGap = true;
                } else {
                    if (tailGap || data[n] != expected) {
                        return false;
                    }
                    // After groupSize values, the next row starts at base + 1.
                    if (++k == groupSize) {
                        base++;
                        k = 0;
                    }
                }
            }
            return true;
        } catch (Exception ex) {
        }

        // Reached only after an exception, which includes a list that fails to parse.
        return true;
    }

    /**
     * The caller supplies the open database. True when at least one row changed.
     */
    public boolean updateDevice(SQLiteDatabase sqLiteDatabase) {
        DeviceDao devicedao = new DeviceDao(sqLiteDatabase);
        long l = devicedao.updateDevice(deviceModel);
        return l > 0L;
    }

    /**
     * Copies values from the editor's PerforParams into device fields using a fixed pairing: speed
     * to gray level, repeat to display mode, and so on. saveParamsTo uses the same pairing in
     * reverse. Nothing is saved.
     */
    public void loadParamsFrom(ModuleEditor moduleEditor) {
        if (moduleEditor == null || deviceModel == null) {
            return;
        }

        ModuleEditor.PerforParams perforParams = moduleEditor.buildPerforParams();
        if (perforParams == null) {
            return;
        }

        deviceModel.setGrayLevel(perforParams.getSpeed());
        deviceModel.setDisplayMode(perforParams.getRepeat());
        deviceModel.setRefreshRate(perforParams.getDelay());
        deviceModel.setRefreshMultiple(perforParams.getDirection());
        deviceModel.setClockFreq(perforParams.getEntryEffect());
        deviceModel.setBrightnessMode(perforParams.getExitEffect());
        deviceModel.setGclkFreq(perforParams.getHoldTime());
        deviceModel.setBlankingTime(perforParams.getFontSize());
        deviceModel.setLineChangeTime(perforParams.getAlignment());
        deviceModel.setOutputDirection(perforParams.getPageCount());
        deviceModel.setOutputMode(perforParams.getPauseTime());
        deviceModel.setOutputCount(perforParams.getLoopCount());

        // Width and height are taken only when both spacing values are positive; otherwise the box
        // size is unchanged.
        if (perforParams.getLineSpacing() > 0 && perforParams.getCharSpacing() > 0) {
            deviceModel.setWidth(perforParams.getLineSpacing());
            deviceModel.setHeight(perforParams.getCharSpacing());
        }

        // A null or empty text clears the stored exchange order to "".
        if (!StringUtils.isNullOrEmpty(perforParams.getText())) {
            deviceModel.setOutputExchange(perforParams.getText());
        } else {
            deviceModel.setOutputExchange("");
        }
    }

    /**
     * Writes the device fields back into the editor using the reverse of loadParamsFrom's pairing.
     * Box width and height are not written back.
     */
    public void saveParamsTo(ModuleEditor moduleEditor) {
        if (moduleEditor == null || deviceModel == null) {
            return;
        }

        ModuleEditor.PerforParams perforParams = moduleEditor.buildPerforParams();
        if (perforParams == null) {
            return;
        }

        perforParams.setSpeed(deviceModel.getGrayLevel());
        perforParams.setRepeat(deviceModel.getDisplayMode());
        perforParams.setDelay(deviceModel.getRefreshRate());
        perforParams.setDirection(deviceModel.getRefreshMultiple());
        perforParams.setEntryEffect(deviceModel.getClockFreq());
        perforParams.setExitEffect(deviceModel.getBrightnessMode());
        perforParams.setHoldTime(deviceModel.getGclkFreq());
        perforParams.setFontSize(deviceModel.getBlankingTime());
        perforParams.setAlignment(deviceModel.getLineChangeTime());
        perforParams.setPageCount(deviceModel.getOutputDirection());
        perforParams.setPauseTime(deviceModel.getOutputMode());
        perforParams.setLoopCount(deviceModel.getOutputCount());
        // A null exchange order is passed through unchanged here.
        perforParams.setText(deviceModel.getOutputExchange());
        moduleEditor.setPerforParams(perforParams);
    }

    /**
     * Applies parameters read back from a card to this model and the module table. A null input or
     * missing model returns true without doing anything. Only the module step writes to the
     * database here; the device record is not saved.
     */
    public boolean applyCardParam(CardDeviceParamAllAX cardDeviceParamAllAX) {
        if (cardDeviceParamAllAX == null || deviceModel == null) {
            return true;
        }

        // Returns false, with nothing applied, when the card's module uses a base chip type
        // according to Chip.isBaseType.
        ModuleModel moduleModel = new ModuleModel();
        if (cardDeviceParamAllAX.toModuleModel(moduleModel) && Chip.isBaseType(moduleModel.getICTypeID())) {
            return false;
        }

        // Module handling runs only when the device fields were converted.
        if (cardDeviceParamAllAX.toCardDeviceModel(deviceModel)) {
            ModuleModel savedModule = loadModule(cardDeviceParamAllAX.AXDisplayParam.getModuleID());
            // A module unknown locally is inserted with order 9999 and marked as deletable.
            if (savedModule == null && cardDeviceParamAllAX.AXModuleParam != null) {
                ModuleModel cardModule = new ModuleModel();
                if (cardDeviceParamAllAX.toModuleModel(cardModule)) {
                    cardModule.setOrderNo(9999);
                    cardModule.setCanDeleteFlag(true);
                    saveModule(cardModule);
                }
            } else if (savedModule != null && cardDeviceParamAllAX.AXModuleParam != null) {
                // For a module already stored, only the scan, IC and decode parameter sets are
                // taken from the card; the record is then passed to
                // ModuleEditor.deleteModule(true).
                ModuleModel cardModule = new ModuleModel();

                if (cardDeviceParamAllAX.toModuleModel(cardModule)) {
                    savedModule.setScanParams(cardModule.getScanParams());
                    savedModule.setICParams(cardModule.getICParams());
                    savedModule.setICExtendParams(cardModule.getICExtendParams());
                    savedModule.setICCmdParams(cardModule.getICCmdParams());
                    savedModule.setDecodeIcType(cardModule.getDecodeIcType());
                    savedModule.setDecodeIcParams(cardModule.getDecodeIcParams());
                    savedModule.setDecodeIcExtendParams(cardModule.getDecodeIcExtendParams());
                    savedModule.setDecodeIcCmdParams(cardModule.getDecodeIcCmdParams());
                    ModuleEditor moduleEditor = new ModuleEditor(context, savedModule);
                    moduleEditor.deleteModule(true);
                }
            }
        }

        TaskSendParameterModel taskSendParameterModel;

        // An empty connect setting from the card keeps the local one.
        if (!StringUtils.isNullOrEmpty(cardDeviceParamAllAX.AXConnectSetting)) {
            deviceModel.setConnectSetting(cardDeviceParamAllAX.AXConnectSetting);
        }

        if ((taskSendParameterModel = cardDeviceParamAllAX.AXSenderParam) != null) {
            deviceModel.setDisplayWidth(taskSendParameterModel.getDisplayWidth());
            deviceModel.setDisplayHeight(cardDeviceParamAllAX.AXSenderParam.getDisplayHeight());
            // UI size falls back to the display size when the card reports zero for either side,
            // as in detectCard.
            if ((cardDeviceParamAllAX.AXSenderParam.getUiDisplayWidth() != 0) && (cardDeviceParamAllAX.AXSenderParam.getUiDisplayHeight() != 0)) {
                deviceModel.setUiDisplayWidth(cardDeviceParamAllAX.AXSenderParam.getUiDisplayWidth());
                deviceModel.setUiDisplayHeight(cardDeviceParamAllAX.AXSenderParam.getUiDisplayHeight());
            } else {
                deviceModel.setUiDisplayWidth(cardDeviceParamAllAX.AXSenderParam.getDisplayWidth());
                deviceModel.setUiDisplayHeight(cardDeviceParamAllAX.AXSenderParam.getDisplayHeight());
            }

            deviceModel.setRecvCardFlag(cardDeviceParamAllAX.AXSenderParam.getRecvCardFlag());
            // Same flag map as copyParamsFrom, except that unknown flags map to 3 instead of 1.
            switch (cardDeviceParamAllAX.AXSenderParam.getRecvCardFlag()) {
                case 0: {
                    deviceModel.setCurrentType((byte)1);
                    break;
                }
                case 1: {
                    deviceModel.setCurrentType((byte)3);
                    break;
                }
                case 2: {
                    deviceModel.setCurrentType((byte)0);
                    break;
                }
                default: {
                    deviceModel.setCurrentType((byte)3);
                    break;
                }
            }

            deviceModel.setNetPacketBytes(cardDeviceParamAllAX.AXSenderParam.getNetPacketBytes());
            deviceModel.setNetPacketDelay(cardDeviceParamAllAX.AXSenderParam.getNetPacketDelay());
        }
        return true;
    }

    /**
     * Parses the stored connect setting JSON and replaces its LCD size with one derived from the
     * UI size and card limits. The result is also copied into the model's display size in memory.
     */
    public ConnectSettingModel getLcdConnectSetting() {
        Gson gson = new Gson();
        ConnectSettingModel connectSettingModel = gson.fromJson(deviceModel.getConnectSetting(), ConnectSettingModel.class);
        CardModel cardModel = loadCard(deviceModel.getCardID());
        // Error orientation, with both sides too large, takes the final else branch and is handled
        // like Vertical.
        LongScreenOrientation longScreenOrientation = getLongScreenOrientation(cardModel);
        if (longScreenOrientation == LongScreenOrientation.None) {
            connectSettingModel.setLcdWidth(deviceModel.getUiDisplayWidth());
            connectSettingModel.setLcdHeight(deviceModel.getUiDisplayHeight());
        } else if (longScreenOrientation == LongScreenOrientation.Horizontal) {
            // Horizontal: the LCD width is the card maximum, and the UI width is folded into
            // ceil(UIwidth/max) stacked rows. Example: UI 3840x256 with max 1920 gives 1920x512.
            int width = cardModel.getSingleMaxWidth();
            connectSettingModel.setLcdWidth(width);
            int m = deviceModel.getUiDisplayWidth() / width;
            if (deviceModel.getUiDisplayWidth() % width != 0) {
                ++m;
            }
            connectSettingModel.setLcdHeight(deviceModel.getUiDisplayHeight() * m);
        } else {
            // Vertical: the mirror case, where column folds widen the LCD by ceil(UIheight/max)
            // times the UI width.
            int height = cardModel.getSingleMaxHeight();
            connectSettingModel.setLcdHeight(height);
            int n = deviceModel.getUiDisplayHeight() / height;
            if (deviceModel.getUiDisplayHeight() % height != 0) {
                ++n;
            }
            connectSettingModel.setLcdWidth(deviceModel.getUiDisplayWidth() * n);
        }
        // This writes the model in memory only; a save must follow to keep it.
        deviceModel.setDisplayWidth(connectSettingModel.getLcdWidth());
        deviceModel.setDisplayHeight(connectSettingModel.getLcdHeight());
        return connectSettingModel;
    }

    /**
     * Waits without a time limit. An interruption is ignored, and the reference is cleared either
     * way.
     */
    public void joinDetectThread() {
        if (detectThread != null) {
            try {
                detectThread.join();
            } catch (Exception ex) {
            }
            detectThread = null;
        }
    }

    /**
     * Same folding as getLcdConnectSetting, but on a caller's model and setting, and it writes
     * back neither model. The card and the UI sizes come from the argument, while the orientation
     * is judged from this device's own UI size.
     */
    public ConnectSettingModel calcLcdSize(DeviceModel deviceModel, ConnectSettingModel connectSettingModel) {
        CardModel cardModel = loadCard(deviceModel.getCardID());
        LongScreenOrientation longScreenOrientation = getLongScreenOrientation(cardModel);
        if (longScreenOrientation == LongScreenOrientation.None) {
            connectSettingModel.setLcdWidth(deviceModel.getUiDisplayWidth());
            connectSettingModel.setLcdHeight(deviceModel.getUiDisplayHeight());
        } else if (longScreenOrientation == LongScreenOrientation.Horizontal) {
            int width = cardModel.getSingleMaxWidth();
            connectSettingModel.setLcdWidth(width);
            int m = deviceModel.getUiDisplayWidth() / width;
            if (deviceModel.getUiDisplayWidth() % width != 0) {
                ++m;
            }
            connectSettingModel.setLcdHeight(deviceModel.getUiDisplayHeight() * m);
        } else {
            int height = cardModel.getSingleMaxHeight();
            connectSettingModel.setLcdHeight(height);
            int n = deviceModel.getUiDisplayHeight() / height;
            if (deviceModel.getUiDisplayHeight() % height != 0) {
                ++n;
            }
            connectSettingModel.setLcdWidth(deviceModel.getUiDisplayWidth() * n);
        }
        return connectSettingModel;
    }

    /**
     * Sets the LCD size for a target screen and copies it into the model's display size. Returns
     * true only when no exact fit was found and the final size differs from the target.
     */
    public boolean fitToLcd(int width, int height, ConnectSettingModel connectSettingModel) {
        new Gson();
        boolean overLcd;
        boolean refit;
        // The UI fits the target directly, so it is used as is and the method returns false.
        if (this.deviceModel.getUiDisplayWidth() <= width && this.deviceModel.getUiDisplayHeight() <= height) {
            connectSettingModel.setLcdWidth(this.deviceModel.getUiDisplayWidth());
            connectSettingModel.setLcdHeight(this.deviceModel.getUiDisplayHeight());
            overLcd = false;
            refit = false;
        } else {
            refit = true;
            // A stacking fit is tried only when the UI area does not exceed the target area.
            // Example: UI 960x2160 with target 1920x1080 has an equal area, so tryFitWidth gives
            // 1920x1080 and the method returns false.
            if (this.deviceModel.getUiDisplayWidth() * this.deviceModel.getUiDisplayHeight() > width * height
                    || (this.deviceModel.getUiDisplayWidth() >= width
                            ? !this.tryFitHeight(connectSettingModel, width, height)
                            : !this.tryFitWidth(connectSettingModel, width, height))
                    || !this.isLcdSizeValid(connectSettingModel.getLcdWidth(), connectSettingModel.getLcdHeight())) {
                overLcd = true;
            } else {
                overLcd = false;
                refit = false;
            }
        }
        // Any failed fit falls back to the near-square search, which overwrites any size written
        // by a rejected tryFit call.
        if (refit) {
            this.fitLcdSize(connectSettingModel);
        }
        boolean result;
        // A fallback result that happens to equal the target exactly still returns false.
        if (connectSettingModel.getLcdWidth() != width || connectSettingModel.getLcdHeight() != height) {
            result = overLcd;
        } else {
            result = false;
        }
        // Only the in-memory model changes; nothing is saved here.
        this.deviceModel.setDisplayWidth(connectSettingModel.getLcdWidth());
        this.deviceModel.setDisplayHeight(connectSettingModel.getLcdHeight());
        return result;
    }

    /**
     * Unlike stopDetectCard, this returns without waiting and keeps the thread and sender
     * references.
     */
    public void cancelDetect() {
        stopped = true;
        if (sender != null) {
            sender.stop();
        }
    }

    /**
     * Example with cluster and single maximum both 1920x1080: 3840x540 has an area of 2,073,600
     * and passes in LCD mode 1, but fails in other modes because 3840 > 1920.
     */
    public boolean isLcdSizeValid(int width, int height) {
        CardModel cardModel = loadCard(deviceModel.getCardID());
        boolean flag;
        if (cardModel.getLcdMode() == 1) {
            flag = width * height <= cardModel.getClusterWidth() * cardModel.getClusterHeight();
        } else {
            flag = width * height <= cardModel.getClusterWidth() * cardModel.getClusterHeight() && width <= cardModel.getSingleMaxWidth() && height <= cardModel.getSingleMaxHeight();
        }
        return flag;
    }

    /**
     * Compares this device's UI size with the card's single-output maximum. A null card throws.
     */
    public LongScreenOrientation getLongScreenOrientation(CardModel cardModel) {
        if (deviceModel.getUiDisplayWidth() > cardModel.getSingleMaxWidth() && deviceModel.getUiDisplayHeight() > cardModel.getSingleMaxHeight()) {
            return LongScreenOrientation.Error;
        }
        if (deviceModel.getUiDisplayWidth() > cardModel.getSingleMaxWidth()) {
            return LongScreenOrientation.Horizontal;
        }
        if (deviceModel.getUiDisplayHeight() > cardModel.getSingleMaxHeight()) {
            return LongScreenOrientation.Vertical;
        }
        return LongScreenOrientation.None;
    }

    /**
     * Returns 1 when the layout works, 2 when the module columns do not split evenly into groups,
     * and 3 when the rows needed exceed this device's channel count. Example: width 1024 with unit
     * 64 gives 16 columns, and mode 2 (3 groups) returns 2.
     */
    public int checkOutputMode(int lcdWidth, int lcdHeight, int outputMode, ModuleModel moduleModel) {
        if (lcdWidth / moduleModel.getUnitWidth() % (outputMode + 1) != 0) {
            return 2;
        }
        // Example: height 512, mode 1 and scan 32 need 32 rows, which 32 channels allow, so the
        // result is 1.
        if (lcdHeight * (outputMode + 1) / moduleModel.getScanHeight() > getChannelCount()) {
            return 3;
        }
        return 1;
    }

    /**
     * Deletes the record inside a transaction. Exceptions are logged and the transaction ends
     * without being marked successful.
     */
    public void deleteDeviceData() {
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            removeDevice(db.getDatabase());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logInfo("deleteDisplay:" + ex.getStackTrace());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * The caller supplies and owns the open database. True when at least one row was deleted.
     */
    public boolean removeDevice(SQLiteDatabase database) {
        DeviceDao device = new DeviceDao(database);
        long result = device.deleteDevice(deviceModel);
        return result > 0L;
    }

    /**
     * Errors are only logged, so the caller cannot tell whether the record was removed.
     */
    public void deleteModule(ModuleModel module) {
        DatabaseManager manager = null;

        try {
            manager = DatabaseManager.getInstance();
            manager.open(this.context);

            ModuleDao moduleDao = new ModuleDao(manager.getDatabase());
            moduleDao.deleteRecord(module);
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
    }

    /**
     * Returns the list from DeviceDao.listWiFiNames, or null when the read throws.
     */
    public List loadModuleList() {
        List modules = null;

        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(this.context);

            DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
            modules = deviceDao.listWiFiNames();
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
        return modules;
    }

    /**
     * Opens and closes the database on every call, so the fitting methods reload the card several
     * times per operation. Returns null when the read throws.
     */
    public CardModel loadCard(int cardID) {
        CardModel cardModel=null;

        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            CardDao cardDao = new CardDao(manager.getDatabase());
            cardModel = cardDao.findByCardId(cardID);
        } catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        } finally {
            if (manager != null) {
                manager.close();
            }
        }
        return cardModel;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The result can be null; getMaxCascade and applyDeviceParam test for that before using it.
     */
    public ModuleModel loadModule(String moduleID) {
        return new ModuleEditor(context, moduleID).getModule();
    }

    /**
     * Loads by id; a failed read leaves deviceModel null.
     */
    public Device(Context context, String deviceID) {
        this.context = context;
        loadDeviceById(deviceID);
    }

    /**
     * Uses the given model directly, with no database read; optimizeDisplayParams uses this to
     * work on a copy.
     */
    public Device(Context context, DeviceModel deviceModel) {
        this.context = context;
        this.deviceModel = deviceModel;
    }
}
