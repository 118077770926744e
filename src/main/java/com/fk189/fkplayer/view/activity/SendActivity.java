/*
 * Runs one device command, chosen by the "CommandType" entry in the launching intent's "map"
 * extra, and shows its progress, status text and a cancel/close button. onCreate checks Wi-Fi and
 * location, then starts a CommuThread that waits for the shared CommuController to become idle.
 * The thread then copies the intent parameters into the controller and registers this activity as
 * its result listener, connection provider and status listener. The controller reports back from
 * worker threads, so every callback posts a Message to messageHandler, and the handler updates the
 * UI, opens dialogs, sets the activity result and closes the screen on the main thread. The shared
 * finished flag stops all further handling and every blocking wait once closing starts.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.transfer.TranEventCallback;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.ConnectCfgReadResult;
import com.fk189.fkplayer.communication.dataobj.SenderParamReadResult;
import com.fk189.fkplayer.communication.dataobj.SmartScanParam;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DisplayModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.model.UpgradeModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.SetLocationDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.dialog.WifiEditDialog;
import com.google.gson.Gson;

import app.commu.core.CommuController;
import app.commu.core.CommuManager;
import app.commu.core.ControlMessage;
import app.net.Logger;
import app.net.WifiHelper;
import app.util.ActivityUtils;
import app.util.AesCrypto;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The four interfaces are the controller's callbacks. onResult only posts to the handler.
 * openConnection and onEvent block the calling worker thread until the user answers a dialog or
 * the activity finishes.
 */
public class SendActivity extends FragmentActivity
        implements CommuController.ResultListener, View.OnClickListener, CommuManager.ConnectionProvider, TranEventCallback {
    /**
     * These keys are looked up in the intent's command map. IS_CHECK_SSID_KEY is read twice: once
     * in onCreate, so the Wi-Fi/SSID check can use it before any parameters are applied, and again
     * in applyIntentParams.
     */
    private static final String IS_CHECK_SSID_KEY = "IsCheckSSID";
    private static final String ADAPTIVE_KEY = "IsAdaptive";
    private static final String CLEAR_KEY = "IsClear";

    /**
     * Holds the CommuController singleton from onCreate. Other screens share the same instance, so
     * runCommuTask has to wait for its driver to be free before configuring it.
     */
    private CommuController commuService;
    /**
     * Numeric command code taken from the map. It selects the parameter branch in
     * applyIntentParams, and cancelAndClose treats code 104 differently from all others.
     */
    private int commandType = 0;
    private int retryCount = 0;
    private String lastText = "";

    /**
     * Built only when the map carries a "Display" entry; otherwise it stays null and is passed to
     * the controller as null.
     */
    DisplayManager2 displayController = null;
    DeviceModel deviceModel = null;
    ModuleModel moduleModel = null;
    CardModel cardModel = null;
    /**
     * When true, the return* helpers put read or status results into the activity result. When
     * false, most of them set no result at all.
     */
    private boolean returnData = false;

    /**
     * Background wait for a Wi-Fi connection. It is cancelled on close so that its completion
     * cannot start communication afterwards.
     */
    WaitForConnectionTask connectTask = null;
    /**
     * Becomes true once closing starts and is never reset except in onCreate. The handler,
     * onResult, openConnection, onEvent and runCommuTask all check it, so nothing is posted, shown
     * or waited for after that point.
     */
    private boolean finished = false;

    /**
     * Milliseconds the close timer waits before finishing the activity. It stays 2000 unless the
     * map has "CloseDelay", and a value from an earlier applyIntentParams call is kept when the
     * key is absent.
     */
    private int closeDelay = 2000;
    /**
     * Set only when "CloseDelay" is present. It gates the automatic close on channel 9 events; the
     * explicit startCloseTimer calls for specific codes ignore it.
     */
    private boolean closeDelayEnabled = false;

    /**
     * The fields from here to programId are filled from the map only for command 131088 and
     * forwarded to the controller as send options.
     */
    private boolean adaptiveSend = false;
    private boolean clearBeforeSend = false;
    private boolean wifiDirect = false;
    private boolean checkSsid = true;
    private String programId = "";

    /**
     * Reported back as the boolean "Support" extra for command 104, both from status events and
     * from cancelAndClose.
     */
    private boolean smartScanSupport = false;
    private boolean reportEnabled = true;
    /**
     * Set by cancelAndClose and onDestroy. It ends runCommuTask's busy-wait loop and skips
     * applying parameters if the user gave up while the controller was still busy.
     */
    private boolean cancelled = false;
    /**
     * Password entered in the Wi-Fi edit dialog. It is written into deviceModel only when command
     * 131088 reports success with extra 31.
     */
    private String wifiPassword;
    private ProgressBar progressBar;
    private TextView percentageText;
    private TextView messageText;
    private TextView cancelButton;
    private WifiHelper wifiHelper;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread during activity construction, so all UI work funnels through it. The message codes
     * are: 2 for a controller result, 3 to reset controller state, 5 to close, 6 to show the Wi-Fi
     * dialog, 7 to show "sending" while waiting for the driver, and 8 to show the lock-password
     * dialog.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages still queued after close are dropped, so they cannot touch views or show
            // dialogs on a finishing activity.
            if (finished) {
                return;
            }
            switch (msg.what) {
                case 2://ResultEvent
                    ControlMessage notify = (ControlMessage) msg.obj;
                    handleStatusEvent(notify);
                    break;
                case 3://ClearState
                    try {
                        // This half-second sleep runs on the handler's own (main) thread before
                        // the controller state is reset.
                        Thread.sleep(500L);
                    } catch (Exception e) {

                    }

                    commuService.resetState();
                    break;
                case 8:// CheckLockPassword
                    TaskLockModel model = (TaskLockModel) msg.obj;
                    showLockPasswordDialog(model);
                    break;
                case 7:// SetStatus

                    messageText.setText(getString(R.string.string_commu_sts_sending));
                    break;
                case 6:
                    String ssid = (String) msg.obj;
                    showWifiEditDialog(ssid);
                    break;
                case 5: //Close
                    // Stops a pending Wi-Fi wait so its onPostExecute does not go on to start a
                    // communication thread after close.
                    if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED)
                        connectTask.cancel(true);
                    // arg1 comes from CloseTimerTask.pendingAction. A value of 1 also stops the
                    // running communication; startCloseTimer is always called with 0 in this
                    // class, so timer closes skip that step.
                    if (msg.arg1 == 1) {
                        commuService.stopCommunication();
                    }
                    finished = true;
                    ActivityUtils.finishWithoutAnimation(SendActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handshake object shared between openConnection, which polls it on a worker thread, and the
     * Wi-Fi edit dialog, which writes it on the main thread. Its retryCount field carries the
     * dialog state.
     */
    private ConnectionParams responseResult = new ConnectionParams();
    /**
     * One task instance is created per activity. Its pendingAction is set just before it is
     * scheduled.
     */
    CloseTimerTask closeTimerTask = new CloseTimerTask();
    /**
     * lockPasswordOk and lockDialogDone form the handshake for onEvent. The dialog sets
     * lockPasswordOk to the answer first and then sets lockDialogDone to release the waiting
     * thread.
     */
    private boolean lockPasswordOk = false;
    private boolean lockDialogDone = false;

    /**
     * Decides whether communication may start. When no SSID can be read and the SSID check is on,
     * location services must be enabled (Android needs them to report the SSID), so the user is
     * asked to enable them. Every other path, including both results of the known-device test,
     * ends in startCommuThread.
     */
    private void checkLocationAndSsid() {
        String ssid = NetworkUtils.getSsid(this);
        if (StringUtils.isNullOrEmpty(ssid) && checkSsid) {
            boolean locationReady = NetworkUtils.isLocationEnabled(this);
            if (!locationReady) {
                showSetLocationDialog();
            } else {
                if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
                    startCommuThread();
                } else {
                    retryConnectCheck();
                }
            }
        } else {
            startCommuThread();
        }
    }

    /**
     * Runs on the Timer's background thread. It therefore only posts close message 5 to the
     * handler, with pendingAction as arg1, instead of finishing the activity itself.
     */
    class CloseTimerTask extends TimerTask {
        int pendingAction = 0;

        public void setPendingAction(int action) {
            pendingAction = action;
        }

        public void run() {
            Message message = new Message();
            message.what = 5;
            message.arg1 = pendingAction;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Runs runCommuTask off the main thread because that method sleeps while polling the driver.
     * Any exception is printed and the thread ends without telling the UI.
     */
    private class CommuThread extends Thread {
        public void run() {
            try {
                Logger.logDebug("=============== commu do in thread =======================");
                runCommuTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three outcomes are possible. If Wi-Fi is disabled, a dialog offers the system settings and
     * closes this screen. If Wi-Fi is on but not connected, a timed wait runs first. If it is
     * already connected, the location/SSID check follows immediately.
     */
    private void checkWifiAndConnect() {
        wifiHelper = new WifiHelper(this);
        wifiHelper.startScan();
        if (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            showSetWifiDialog();
        } else {
            boolean connectedToAp = NetworkUtils.isWifiConnected(this);
            if (!connectedToAp) {
                // The wait always ends in checkLocationAndSsid, whether a connection appeared or
                // the attempts ran out.
                connectTask = new WaitForConnectionTask();
                connectTask.execute(0);
            } else {
                checkLocationAndSsid();
            }
        }
    }

    /**
     * Synchronizing on the class object lets only one SendActivity at a time pass the idle check
     * and configure the singleton controller. The loop polls the driver every 100 ms and posts
     * message 7 each round, so the screen shows the sending status while another transfer
     * finishes.
     */
    private void runCommuTask() {
        synchronized (SendActivity.class) {
            while (true) {
                boolean isRunning = CommuController.getInstance().isDriverBusy();
                if (!isRunning) {
                    break;
                } else {
                    Message message = new Message();
                    message.what = 7;
                    if (!finished) {
                        messageHandler.sendMessage(message);
                    }
                    Logger.logDebug("=============== commu isRunning wait=======================");
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {

                    }
                }
                // Cancel is checked only after a busy round. If the driver is already idle, the
                // loop breaks first and the check after the loop decides instead.
                if (cancelled) {
                    Logger.logDebug("=============== commu cancel=======================");
                    break;
                }
            }
            if (!cancelled) {
                Logger.logDebug("=============== do commu====================");
                // Parameters and listeners are applied while the class lock is held, and
                // resetState runs only after the controller has been fully configured for this
                // command.
                applyIntentParams();
                CommuController.getInstance().resetState();
            }
        }
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressbar);
        percentageText = findViewById(R.id.percentage);
        messageText = findViewById(R.id.msg_text);
        cancelButton = findViewById(R.id.settings_exit_btn_cancel);
    }

    /**
     * Returns true only when the stored setting parses to exactly 1. For example "1" gives true,
     * while "2", "abc", empty or null give false.
     */
    private boolean readPacketDelayEnabled() {
        String packetDelayEnable = FileHelper.getPacketDelayEnable(this);
        boolean enabled = false;
        if (!StringUtils.isNullOrEmpty(packetDelayEnable)) {
            try {
                enabled = Integer.parseInt(packetDelayEnable) == 1;
            } catch (Exception ignored) {
            }
        }
        return enabled;
    }

    /**
     * Uses the same rule as the packet-delay flag: only a stored "1" enables the custom packet
     * size.
     */
    private boolean readPacketSizeEnabled() {
        String packetSizeEnable = FileHelper.getPacketSizeEnable(this);
        boolean enabled = false;
        if (!StringUtils.isNullOrEmpty(packetSizeEnable)) {
            try {
                enabled = Integer.parseInt(packetSizeEnable) == 1;
            } catch (Exception ignored) {
            }
        }
        return enabled;
    }

    /**
     * Starts from 2 and takes the stored value when it parses. Anything outside 1 to 5000000 falls
     * back to 2, so "300" gives 300 but "0", "-5" or "x" give 2.
     */
    private int getPacketDelay() {
        String delaySetting = FileHelper.getPacketDelay(this);
        int packetDelay = 2;
        if (!StringUtils.isNullOrEmpty(delaySetting)) {
            try {
                packetDelay = Integer.parseInt(delaySetting);
            } catch (Exception ignored) {
            }
        }
        if (packetDelay <= 0 || packetDelay > 5000000) {
            packetDelay = 2;
        }
        return packetDelay;
    }

    /**
     * Starts from 10240 and takes the stored value when it parses. Anything outside 1 to 20480
     * falls back to 10240, so "4096" gives 4096 but "30000" gives 10240.
     */
    private int getPacketSize() {
        String packetSizeSetting = FileHelper.getPacketSize(this);
        int packetSize = 10240;
        if (!StringUtils.isNullOrEmpty(packetSizeSetting)) {
            try {
                packetSize = Integer.parseInt(packetSizeSetting);
            } catch (Exception ignored) {
            }
        }

        if (packetSize <= 0 || packetSize > 20480) {
            packetSize = 10240;
        }
        return packetSize;
    }

    /**
     * Reads the whole command map again on the worker thread and pushes everything into the
     * controller. The values are cast without checks, so a missing required key such as
     * "CommandType", "TimeMode" or "Param2" throws on unboxing. CommuThread only prints that
     * exception, and the command never starts.
     */
    private void applyIntentParams() {
        Map<?, ?> command = (Map<?, ?>) getIntent().getSerializableExtra("map");
        commandType = (Integer) command.get("CommandType");

        DisplayModel display = (DisplayModel) command.get("Display");
        if (display != null) {
            displayController = new DisplayManager2(this, display);
            displayController.reloadPrograms(true, true);
        }

        deviceModel = (DeviceModel) command.get("DeviceModel");
        moduleModel = null;
        if (command.containsKey("ModuleModel")) {
            moduleModel = (ModuleModel) command.get("ModuleModel");
        }
        cardModel = null;
        if (command.containsKey("CardModel")) {
            cardModel = (CardModel) command.get("CardModel");
        }
        returnData = false;
        if (command.containsKey("ReturnData")) {
            returnData = (boolean) command.get("ReturnData");
        }
        // closeDelayEnabled is cleared on every call, but closeDelay itself keeps its previous
        // value when the key is missing.
        closeDelayEnabled = false;
        if (command.containsKey("CloseDelay")) {
            closeDelay = (int) command.get("CloseDelay");
            closeDelayEnabled = true;
        }

        checkSsid = true;
        if (command.containsKey(IS_CHECK_SSID_KEY)) {
            checkSsid = (boolean) command.get(IS_CHECK_SSID_KEY);
        }

        // initialize must come before the command-specific setters below, since those add detail
        // to the command being set up here.
        commuService.initialize(this, commandType, deviceModel, displayController);
        if (moduleModel != null) {
            commuService.setModuleModel(moduleModel);
        }
        if (cardModel != null) {
            commuService.setCardModel(cardModel);
        }
        // Command 50: a "TimeMode" of 0 is passed as true, and any other mode as false, together
        // with the supplied time.
        if (commandType == 50) {
            int timeMode = (int) command.get("TimeMode");
            TimeSynParam time = (TimeSynParam) command.get("DateTime");
            boolean manualTimeMode = timeMode == 0;
            commuService.setTimeSync(manualTimeMode, time);
        } else if (commandType == 129) {
            // Command 129 is configured only when the firmware info is present and the firmware
            // path exists on disk. Otherwise no upgrade data is given to the controller.
            UpgradeModel info = (UpgradeModel) command.get("FirmwareInfo");
            String firmwareFilePath = (String) command.get("FirmwareFile");
            if (info != null) {
                if (!StringUtils.isNullOrEmpty(firmwareFilePath) && FileHelper.pathExists(firmwareFilePath)) {
                    commuService.setUpgrade(info, firmwareFilePath);
                }
            }
        } else if (commandType == 104) {
            // Command 104: "Param1" and "Param2" are required. "Param3" (a previous scan result)
            // and "Param4" (refresh flag) are optional and default to null and false.
            SmartScanModel scanModel = (SmartScanModel) command.get("Param1");
            boolean doSend = (boolean) command.get("Param2");
            SmartScanResult previousScanResult = null;
            if (command.containsKey("Param3")) {
                previousScanResult = (SmartScanResult) command.get("Param3");
            }
            boolean isRefresh = false;
            if (command.containsKey("Param4")) {
                isRefresh = (boolean) command.get("Param4");
            }
            SmartScanParam param = new SmartScanParam();
            param.fromModel(scanModel);
            commuService.setSmartScan(param, doSend, isRefresh, previousScanResult);
        } else if (commandType == 256) {
            SysWeatherModel weatherModel = (SysWeatherModel) command.get("Param1");
            commuService.setSysWeatherModel(weatherModel);
        } else if (commandType == 131088) {
            // Command 131088 gathers its send options from the map, falling back to false or empty
            // when a key is absent.
            adaptiveSend = false;
            if (command.containsKey(ADAPTIVE_KEY)) {
                adaptiveSend = (boolean) command.get(ADAPTIVE_KEY);
            }
            clearBeforeSend = false;
            if (command.containsKey(CLEAR_KEY)) {
                clearBeforeSend = (boolean) command.get(CLEAR_KEY);
            }

            programId = "";
            if (command.containsKey("ProgramID")) {
                programId = (String) command.get("ProgramID");
            }

            wifiDirect = false;
            if (command.containsKey("IsWifiDirect")) {
                wifiDirect = (boolean) command.get("IsWifiDirect");
            }
            // The time-correction flag comes from the "data" preferences and defaults to true.
            // Packet size and delay use the stored settings checked by the helpers above.
            SharedPreferences prf = getSharedPreferences("data", MODE_PRIVATE);
            boolean correctTimeEnabled = prf.getBoolean("correctTimeEnable", true);
            boolean packetSizeEnabled = readPacketSizeEnabled();
            int packetSize = getPacketSize();
            boolean packetDelayEnabled = readPacketDelayEnabled();

            int packetDelay = getPacketDelay();
            commuService.setSendFlag(adaptiveSend);
            // The clear option is sent as an int: 1 when set, 0 otherwise.
            commuService.setSendValue(clearBeforeSend ? 1 : 0);
            commuService.setCancelFlag(wifiDirect);
            commuService.setSendEnabled(correctTimeEnabled);
            commuService.setPlayOptions(packetSizeEnabled, packetSize, packetDelayEnabled, packetDelay);
            // A non-empty "ProgramID" selects mode 1 with that id. An empty or missing id selects
            // mode 0 with the empty string.
            if (!StringUtils.isNullOrEmpty(programId)) {
                commuService.setWifiAddress(1, programId);
            } else {
                commuService.setWifiAddress(0, programId);
            }
        } else if (commandType == 1280) {
            int levelLimit = (int) command.get("Param1");
            int rangeLimit = (int) command.get("Param2");
            commuService.setMaxLevels(levelLimit, rangeLimit);
        } else if (commandType == 2052) {
            // Command 2052: the receiver list and flag are passed on only when the FPGA firmware
            // path is non-empty and exists.
            List recvCards = (List) command.get("RecvCards");
            boolean selectAll = (boolean) command.get("SelectAll");
            String fpgaFirmwareFile = (String) command.get("FpgaFirmwareFile");
            if (!StringUtils.isNullOrEmpty(fpgaFirmwareFile) && FileHelper.pathExists(fpgaFirmwareFile)) {
                commuService.setProgramList(recvCards, selectAll, fpgaFirmwareFile);
            }
        } else if (commandType == 2059 || commandType == 2060) {
            // Commands 2059 and 2060 default to an empty connection JSON and to 1 for both the
            // batch index and the batch size when the keys are missing.
            String connectJson = "";
            if (command.containsKey("Param1")) {
                connectJson = (String) command.get("Param1");
            }
            int batchIndex = 1;
            if (command.containsKey("Param2")) {
                batchIndex = (int) command.get("Param2");
            }
            int batchSize = 1;
            if (command.containsKey("Param3")) {
                batchSize = (int) command.get("Param3");
            }
            commuService.setFileParams(connectJson, batchIndex, batchSize);
        } else if (commandType == 33) {
            int setType = (int) command.get("SetType");
            ConfigureModel configureModel = (ConfigureModel) command.get("ConfigureModel");
            commuService.setConfigure(setType, configureModel);
        } else if (commandType == 150) {
            int volume = (int) command.get("Volume");
            commuService.setBrightnessValue(volume);
        } else if (commandType == 149) {
            TaskPlayModeModel playModeModel = (TaskPlayModeModel) command.get("PlayMode");
            commuService.setPlayModeModel(playModeModel);
        } else if (commandType == 2564) {
            String savePath = (String) command.get("SavePath");
            commuService.setDisplayTag(savePath);
        } else if (commandType == 154 || commandType == 155) {
            TaskLockModel lockModel = (TaskLockModel) command.get("LockModel");
            commuService.setLockModel(lockModel);
        } else if (commandType == 157 || commandType == 158) {
            TaskExtendIoModel extendIoModel = (TaskExtendIoModel) command.get("ExtendIoModel");
            commuService.setExtendIoModel(extendIoModel);
        } else if (commandType == 2061 || commandType == 2062) {
            String password = (String) command.get("Param1");
            commuService.setProgramPassword(password);
        }
        // Listeners are registered last, so controller callbacks reach this activity only after it
        // is fully configured.
        commuService.setResultListener(this);
        commuService.getDriver().setConnectionProvider(this);
        commuService.getDriver().setStatusListener(this);
    }

    /**
     * Turns one controller event into UI text and results on the main thread. It first handles
     * channel-wide cases (9 auto-close, 5 progress, 7 failure detail, 8 done, 6 connecting), then
     * extras that apply to any command, then the per-command switch on getCode(). Within that
     * switch, channel 3 shows the in-progress text, 7 the failure text and 8 the success text.
     */
    private void handleStatusEvent(ControlMessage notify) {
        if (finished) {
            return;
        }
        try {
            // Channel 9 closes automatically only when the caller supplied "CloseDelay"; without
            // it the user must press close.
            if (notify.getChannel() == 9) {
                if (closeDelayEnabled) {
                    Logger.logDebug("===========StartCloseTask" + this.toString());
                    startCloseTimer(0);
                }
            }
            // The percentage comes from getValue(). When the event is timestamped, the start and
            // end time fields carry byte counts shown in MB. For example, value 20, start 5242880
            // and end 1048576 display "20% 5.000MB/1.000MB".
            if (notify.getChannel() == 5) {//进度
                String statusText = notify.getValue() + "%";
                String sentRate = "";
                if (notify.isTimestamped()) {
                    float totalMb = notify.getStartTime() / (1024.0f * 1024.0f);
                    float sentMb = notify.getEndTime() / (1024.0f * 1024.0f);
                    sentRate = statusText + " " + String.format("%s" + "/" + "%s", String.format("%.3fMB", totalMb), String.format("%.3fMB", sentMb));
                } else {
                    sentRate = statusText;
                }
                percentageText.setText(sentRate);
                progressBar.setProgress(notify.getValue());
            }

            // On channel 7 the close button replaces cancel and the percentage resets. Most extras
            // below set their own message and return; 35 and 40 fall through, so later checks may
            // still overwrite their text.
            if (notify.getChannel() == 7) {
                showProgressSpinner();
                cancelButton.setText(R.string.string_btn_close);
                percentageText.setText("0%");

                if (notify.getExtra() == 6) {
                    messageText.setText(getString(R.string.string_commu_sts_sending));
                    showProgressSpinner();
                    return;
                }
                if (notify.getExtra() == 9) {
                    // The payload is a card type number, turned into a readable card name by
                    // CardInfo for the mismatch message.
                    int value = (int) notify.getPayload();
                    CardModel card = new CardInfo(this, value).getCard();
                    messageText.setText(getString(R.string.string_commu_sts_cardtype_diff) + card.getCardName());
                    showProgressSpinner();
                    return;
                }
                if (notify.getExtra() == 11) {
                    messageText.setText(getString(R.string.string_commu_sts_cmd_invalid));
                    showProgressSpinner();
                    return;
                }
                if (notify.getExtra() == 14) {
                    messageText.setText(getString(R.string.string_commu_sts_not_support_cardtype));
                    showProgressSpinner();
                    return;
                }
                if (notify.getExtra() == 35) {
                    messageText.setText(getString(R.string.string_commu_card_busy));
                }

                if (notify.getExtra() == 40) {//屏幕尺寸超限
                    // The Object[] is passed to the "(%d,%d)" format as its varargs array, so both
                    // elements fill the pattern. For example, an LCD of 128 by 64 gives "(128,64)"
                    // next to the card's cluster size.
                    Object[] sizeInfo = new Object[2];
                    Object[] realSize = new Object[2];
                    ConnectSettingModel info = (ConnectSettingModel) notify.getPayload();
                    realSize[0] = info.getLcdWidth();
                    realSize[1] = info.getLcdHeight();
                    sizeInfo[0] = String.format("(%d,%d)", realSize);
                    sizeInfo[1] = String.format("(%d,%d)", cardModel.getClusterWidth(), cardModel.getClusterHeight());
                    String sizeText = String.format(getString(R.string.string_commu_err_lcd_outof_rang), sizeInfo);
                    messageText.setText(sizeText);
                    showProgressSpinner();
                }

                if (notify.getExtra() == 37) {//机种类型错误
                    messageText.setText(getString(R.string.string_commu_device_diff));
                    showProgressSpinner();
                    return;
                }
                if (notify.getExtra() == 38) {
                    messageText.setText(getString(R.string.string_commu_weather_upgrade));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 25) {
                    messageText.setText(getString(R.string.string_commu_sts_displayparam_diff));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 26) {
                    messageText.setText(getString(R.string.string_commu_err_empty_scene));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 27) {
                    messageText.setText(getString(R.string.string_commu_err_no_scene));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 28) {
                    messageText.setText(getString(R.string.string_commu_err_no_display));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 29) {
                    messageText.setText(getString(R.string.string_commu_sts_not_support_gray_color));
                    showProgressSpinner();
                    return;
                }

                if (notify.getExtra() == 30) {//不支持智能扫描
                    messageText.setText(getString(R.string.string_commu_sts_not_support_smart_scan));
                    showProgressSpinner();
                    return;
                }
            }

            // Channel 8 only swaps the button and the progress drawable here; the success text
            // comes from the code switch below.
            if (notify.getChannel() == 8) {
                cancelButton.setText(R.string.string_btn_close);
                showProgressSpinner();
            }

            // Channel 6 shows the connecting text and skips the rest, so command-specific text
            // never appears for it.
            if (notify.getChannel() == 6) {
                messageText.setText(getString(R.string.string_commu_sts_connecting));
                return;
            }

            // Extras 20 and 3 mean a failed connection on any channel and end handling here.
            if (notify.getExtra() == 20 || notify.getExtra() == 3) {
                cancelButton.setText(R.string.string_btn_close);
                messageText.setText(getString(R.string.string_commu_sts_connect_failed));
                showProgressSpinner();
                return;
            }

            // This intent is filled and used only by the smart-scan branch of the switch below.
            Intent intent = new Intent();
            if (notify.getExtra() == 23) {
                cancelButton.setText(R.string.string_btn_close);
                messageText.setText(getString(R.string.string_commu_sts_muchmore_card));
                showProgressSpinner();
                return;
            }

            switch (notify.getCode()) {
                case 33:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_cloudset));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_cloudsetfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_cloudsetok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 50://设置同步时间
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_datetime_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_datetime_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_datetime_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 53:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_timer_power_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_timer_power_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_timer_power_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 64:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_params_sending));
                            break;
                        case 7:
                            // Only extras 4 and 34 change the text on failure; any other extra
                            // leaves the previous message in place.
                            if (notify.getExtra() == 4) {
                                messageText.setText(getString(R.string.string_commu_params_sendfailed));
                            }
                            if (notify.getExtra() == 34) {
                                messageText.setText(getString(R.string.string_commu_smartscan_fpga_no_exist));
                            }
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_params_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 97:
                case 2560:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_params_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_params_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_params_readok));
                            // Read results are returned to the caller only when returnData is set.
                            CardDeviceParamAllAX param = (CardDeviceParamAllAX) notify.getPayload();
                            returnCardParams(param);
                            break;
                        default:
                            break;
                    }
                    break;
                case 104:
                case 131104:
                case 131105:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_scnctrl_sending));
                            break;
                        // Both failure paths report "Support" as false. Only the non-34 path
                        // starts the close timer, so after extra 34 the screen stays open for the
                        // user.
                        case 7:
                            if (notify.getExtra() == 34) {
                                smartScanSupport = false;
                                messageText.setText(getString(R.string.string_commu_smartscan_fpga_no_exist));
                                intent.putExtra("Support", false);
                                setResult(RESULT_OK, intent);
                            } else {
                                smartScanSupport = false;
                                intent.putExtra("Support", false);
                                messageText.setText(getString(R.string.string_commu_scnctrl_sendfailed));
                                setResult(RESULT_OK, intent);
                                startCloseTimer(0);
                            }

                            break;
                        // On success the scan result, when present, is added under
                        // "SmartScanResult" alongside "Support", and the screen closes after
                        // closeDelay.
                        case 8:
                            smartScanSupport = true;
                            intent.putExtra("Support", true);
                            if (notify.getPayload() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("SmartScanResult", (SmartScanResult) notify.getPayload());
                                intent.putExtras(bundle);
                            }

                            messageText.setText(getString(R.string.string_commu_scnctrl_sendok));
                            setResult(RESULT_OK, intent);
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 129:  //在线升级
                case 2052:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_firmware_sending));
                            break;
                        case 7:
                            switch (notify.getExtra()) {
                                case 4:
                                    messageText.setText(getString(R.string.string_commu_firmware_sendfailed));
                                    break;
                                case 9:
                                    messageText.setText(getString(R.string.string_commu_sts_cardtype_diff));
                                    break;
                                case 24:
                                    messageText.setText(getString(R.string.message_firmware_wifi_no_update));
                                    break;
                                case 35:
                                    messageText.setText(getString(R.string.string_commu_card_busy));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_firmware_sendok));
                            returnFirmwareUpdateStatus(true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2564:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_hdmiin_capturing));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_hdmiin_capturefailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_hdmiin_captureok));
                            String savePath = (String) notify.getPayload();
                            if (!StringUtils.isNullOrEmpty(savePath)) {
                                returnHdmiInCapture(savePath);
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                case 131088: {
                    switch (notify.getChannel()) {
                        case 3:
                            // Extra 21 marks the file-building stage; every other progress event
                            // shows the sending text.
                            if (notify.getExtra() == 21) {
                                messageText.setText(getString(R.string.string_commu_file_creating));
                            } else {
                                messageText.setText(getString(R.string.string_commu_file_sending));
                            }
                            break;
                        case 8:
                            // Extra 31 marks a Wi-Fi password change carried by this command. The
                            // password typed in the dialog is stored on the device and saved first
                            // in the password list.
                            if (notify.getExtra() == 31) {
                                deviceModel.setWiFiCardPwd(wifiPassword);
                                Device device = new Device(this, deviceModel);
                                device.saveDeviceToDatabase();
                                saveWifiPassword();
                                messageText.setText(getString(R.string.string_commu_wifi_setok));
                            } else {
                                messageText.setText(getString(R.string.string_commu_file_sendok));
                            }
                            break;
                        case 7:
                            switch (notify.getExtra()) {
                                case 4:
                                    messageText.setText(getString(R.string.string_commu_file_sendfailed));
                                    break;
                                case 8:
                                    messageText.setText(getString(R.string.string_commu_file_outof_range));
                                    break;
                                case 11:
                                    messageText.setText(getString(R.string.string_commu_file_sendfailed) + getString(R.string.string_commu_sts_cmd_invalid));
                                    break;
                                case 13:
                                    messageText.setText(getString(R.string.string_commu_file_empty));
                                    break;
                                case 22:
                                    messageText.setText(getString(R.string.string_commu_file_exception));
                                    break;
                                case 35:
                                    messageText.setText(getString(R.string.string_commu_card_busy));
                                    break;
                                case 32:
                                    messageText.setText(getString(R.string.string_commu_wifi_setfailed));
                                    break;
                                case 33:
                                    messageText.setText(getString(R.string.string_commu_file_sendfailed));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 72:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_net_setting));
                            break;
                        case 7:
                            switch (notify.getExtra()) {
                                case 4:
                                    messageText.setText(getString(R.string.string_commu_net_setfailed));
                                    break;
                                case 11:
                                    messageText.setText(getString(R.string.string_commu_net_setfailed) + getString(R.string.string_commu_sts_cmd_invalid));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            // After a successful network setting, the current device record and
                            // its password are persisted before the result is returned.
                            messageText.setText(getString(R.string.string_commu_net_setok));
                            Device device = new Device(this, deviceModel);
                            device.saveDeviceToDatabase();
                            saveWifiPassword();
                            returnNetSettingResult();
                            break;
                        default:
                            break;
                    }
                    break;
                case 73:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_wifi_setting));
                            break;
                        case 7:
                            switch (notify.getExtra()) {
                                case 4:
                                    messageText.setText(getString(R.string.string_commu_wifi_setfailed));
                                    break;
                                case 11:
                                    messageText.setText(getString(R.string.string_commu_wifi_setfailed) + getString(R.string.string_commu_sts_cmd_invalid));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_wifi_setok));
                            Device device = new Device(this, deviceModel);
                            device.saveDeviceToDatabase();
                            saveWifiPassword();
                            returnWifiSettingStatus();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2059:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_enter_smart_connect));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_enter_smart_connect_failed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_enter_smart_connect_ok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2060:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_exit_smart_connect));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_exit_smart_connect_failed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_exit_smart_connect_ok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 149:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_playmode_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_playmode_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_playmode_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 150:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_volume_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_volume_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_volume_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 151:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_hdmiincfg_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_hdmiincfg_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_hdmiincfg_sendok));

                            break;
                        default:
                            break;
                    }
                    break;
                case 152:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_hdmiincfg_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_hdmiincfg_readok));
                            TaskHdmiInConfigModel model = (TaskHdmiInConfigModel) notify.getPayload();
                            if (model != null) {
                                returnHdmiInConfig(model);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 153:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_device_lock_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_device_lock_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_device_lock_readok));
                            TaskLockModel model = (TaskLockModel) notify.getPayload();
                            if (model != null) {
                                returnLockConfig(model);
                            }
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 154:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_device_lock));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_device_lockfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_device_lockok));
                            returnLockResult();
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 155:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_device_unlock));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_device_unlockfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_device_unlockok));
                            returnUnlockResult();
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 156:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_extendio_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_extendio_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_extendio_readok));
                            TaskExtendIoModel model = (TaskExtendIoModel) notify.getPayload();
                            if (model != null) {
                                returnExtendIoResult(model);
                            }
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 157:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_extendio_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_extendio_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_extendio_sendok));
                            returnLockResult();
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 158:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_extendio_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_extendio_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_extendio_sendok));
                            returnUnlockResult();
                            startCloseTimer(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 256:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_weather_seting));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_weather_setfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_weather_setok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 257:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_weather_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_weather_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_weather_readok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 258:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_weather_upadte_sending));
                            break;
                        case 7:
                            // Extra 39 gets its own message; every other failure shows the generic
                            // weather-update failure text.
                            if (notify.getExtra() != 39) {
                                messageText.setText(getString(R.string.string_commu_weather_upadte_sendfailed));
                            } else {
                                messageText.setText(getString(R.string.string_commu_weather_upadte_off));
                            }
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_weather_upadte_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2048:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_sender_params_sending));
                            break;
                        case 7:
                            if (notify.getExtra() == 4) {
                                messageText.setText(getString(R.string.string_commu_sender_params_sendfailed));
                            }

                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_sender_params_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2049:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_sender_params_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_sender_params_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_sender_params_readok));
                            SenderParamReadResult result = (SenderParamReadResult) notify.getPayload();
                            returnSenderParams(result);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2050:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_sending));
                            break;
                        case 7:
                            if (notify.getExtra() == 4) {
                                messageText.setText(getString(R.string.string_commu_connect_cfg_sendfailed));
                            }
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2051:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_reading));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_readfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_connect_cfg_readok));
                            ConnectCfgReadResult result = (ConnectCfgReadResult) notify.getPayload();
                            returnConnectCfgResult(result);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2053:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_reset_device));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_reset_devicefailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_reset_deviceok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 131121:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_poweron_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_poweron_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_poweron_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 131122:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_poweroff_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_poweroff_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_poweroff_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 131123:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_set_brightness_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_set_brightness_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_set_brightness_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                case 131124:
                    switch (notify.getChannel()) {
                        case 3:
                            messageText.setText(getString(R.string.string_commu_timer_brightness_sending));
                            break;
                        case 7:
                            messageText.setText(getString(R.string.string_commu_timer_brightness_sendfailed));
                            break;
                        case 8:
                            messageText.setText(getString(R.string.string_commu_timer_brightness_sendok));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Extra 41 overrides whatever text the command switch set.
            if (notify.getExtra() == 41) {
                messageText.setText(getString(R.string.string_commu_device_locked));
            }

            // Channels 7 and 8 both mark a finished operation, so the static progress drawable is
            // applied for either.
            switch (notify.getChannel()) {
                case 8:
                case 7:
                    showProgressSpinner();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets cancelled and finished before anything else, so runCommuTask's loop, queued handler
     * messages and the blocking openConnection/onEvent waits all stop. For command 104 it returns
     * the last known "Support" value and leaves the communication running; every other command is
     * stopped.
     */
    private void cancelAndClose() {
        cancelled = true;
        finished = true;

        if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED)
            connectTask.cancel(true);

        Intent smartScanIntent = null;
        if (commandType == 104) {
            smartScanIntent = new Intent();
            smartScanIntent.putExtra("Support", smartScanSupport);
            setResult(RESULT_OK, smartScanIntent);
        }

        if (commandType != 104) {
            commuService.stopCommunication();
        }

        if (returnData)
            ActivityUtils.finishWithoutAnimation(this);
        else
            ActivityUtils.finishWithoutAnimation(this);
    }

    /**
     * Keeps a semicolon-separated list of Wi-Fi passwords with the current one first and without a
     * repeat of it. For example, stored "a;b;c" with current "b" becomes "b;a;c". An empty stored
     * list becomes just the current password.
     */
    private void saveWifiPassword() {
        String wifiPassword = deviceModel.getWiFiCardPwd();
        String password = FileHelper.getPassword(this);
        String[] names = null;
        if (!password.equals("")) {
            names = password.split(";");
            password = wifiPassword;
            for (int i = 0; i < names.length; i++) {
                if (!names[i].equals(wifiPassword)) {
                    password = password + ";";
                    password = password + names[i];
                }
            }
            wifiPassword = password;
        }
        FileHelper.setPassword(this, wifiPassword);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
    }

    /**
     * Accepts the input when it equals the model's lock password after AES decryption with fixed
     * key and IV, or a fixed constant. A wrong entry only shows an error and keeps the dialog
     * open, so onEvent keeps waiting. Cancel releases onEvent with a false answer.
     */
    private void showLockPasswordDialog(final TaskLockModel model) {
        EditDialog.newInstance(
                1,
                getString(R.string.device_lock_password_title),
                getString(R.string.password),
                getString(R.string.password_hint),
                true
        ).setListener(new ViewConvertListener() {
            @Override

            public void convert(final ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = holder.getText2(R.id.edit);
                        if (password.equals(AesCrypto.decrypt("<LOCK_PASSWORD_KEY>", "<LOCK_PASSWORD_IV>", model.getLockPassword()))
                                || password.equals("<MASTER_PASSWORD>")
                        ) {
                            lockPasswordOk = true;
                            lockDialogDone = true;
                            dialog.dismiss();
                        } else {
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_password_error));
                        }
                    }
                });
                holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lockPasswordOk = false;
                        lockDialogDone = true;
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());

    }

    /**
     * OK only acts when the form validates. It sets retryCount to 1, copies the dialog fields into
     * responseResult and keeps the password for later saving. Cancel sets retryCount to 3. Either
     * change releases openConnection's wait.
     */
    private void showWifiEditDialog(String ssid) {
        WifiEditDialog.newInstance("", ssid, deviceModel.getCardID()).setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiEditDialog editDialog = (WifiEditDialog) dialog;
                        if (editDialog.validateForm()) {
                            responseResult.retryCount = 1;
                            responseResult.password = editDialog.getSsid();
                            responseResult.host = editDialog.getPassword();
                            wifiPassword = editDialog.getPassword();
                            editDialog.dismiss();
                        }
                    }
                });
                holder.setClickListener(R.id.btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        responseResult.retryCount = 3;
                        ((WifiEditDialog) dialog).dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Starts communication directly, with no retry or delay of its own.
     */
    private void retryConnectCheck() {
        startCommuThread();
    }

    /**
     * OK opens the system location settings and closes this screen. Cancel dismisses the dialog
     * and starts communication anyway.
     */
    private void showSetLocationDialog() {
        SetLocationDialog.newInstance(getString(R.string.message_set_location), "")
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                finished = true;
                                ActivityUtils.finishWithoutAnimation(SendActivity.this);
                            }
                        });
                        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startCommuThread();
                            }
                        });
                    }
                }).setShowPosition(0)
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Both buttons close this screen. OK also opens the system Wi-Fi settings first.
     */
    private void showSetWifiDialog() {
        ConfirmDialog.newInstance(
                1,
                getString(R.string.message_set_wifi),
                ""
        ).setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);

                        finished = true;
                        ActivityUtils.finishWithoutAnimation(SendActivity.this);
                    }
                });
                holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finished = true;
                        ActivityUtils.finishWithoutAnimation(SendActivity.this);
                    }
                });
            }
        }).setShowPosition(0).showDialog(getSupportFragmentManager());
    }

    /**
     * Replaces the bar's indeterminate drawable with a static one sized to the bar. This is how
     * every finished or failed state stops the moving indicator.
     */
    private void showProgressSpinner() {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.common_progress_static);
        drawable.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
        progressBar.setIndeterminateDrawable(drawable);
    }

    private void startCloseTimer(int action) {
        scheduleCloseTimer(closeDelay, action);
    }

    /**
     * Sets pendingAction before scheduling so the task reads the right value when it fires. The
     * Timer is a daemon, so it does not keep the process alive.
     */
    private void scheduleCloseTimer(int delay, int action) {
        closeTimerTask.setPendingAction(action);
        new Timer(true).schedule(closeTimerTask, delay);
    }

    /**
     * Each call starts a new thread. The class-level lock in runCommuTask keeps the threads from
     * configuring the controller at the same time.
     */
    private void startCommuThread() {
        new CommuThread().start();
    }

    /**
     * Returns the capture file path under "CaptureHdmiInResult" when returnData is set.
     */
    void returnHdmiInCapture(String path) {
        if (returnData) {
            Gson gson = new Gson();

            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CaptureHdmiInResult", path);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    /**
     * Unlike most return helpers, this one always sets RESULT_OK with an empty bundle, regardless
     * of returnData. Commands 154 and 157 use it.
     */
    void returnLockResult() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
    }

    void returnUnlockResult() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
    }

    void returnNetSettingResult() {
        if (returnData) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("NetSettingStatus", true);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    /**
     * Called on the controller's thread. Wrapping the event as message 2 moves handleStatusEvent
     * onto the main thread.
     */
    @Override
    public void onResult(ControlMessage notify) {
        Message message = new Message();
        message.what = 2;
        message.obj = notify;
        if (!finished) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Each return helper replaces any result set earlier, so the last successful read decides what
     * the caller receives.
     */
    void returnConnectCfgResult(ConnectCfgReadResult result) {
        if (returnData) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ConnectCfgReadResult", result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
    }

    void returnCardParams(CardDeviceParamAllAX param) {
        if (returnData) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CardDeviceParamAll", param);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
    }

    void returnSenderParams(SenderParamReadResult result) {
        if (returnData) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("SenderParamReadResult", result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Blocks the driver's thread while the user answers the Wi-Fi dialog shown through message 6,
     * polling every 150 ms. If the dialog sets retryCount to 1 or 3, that object is returned. If
     * the activity finishes first, retryCount is forced back to 2 and returned as is.
     */
    @Override
    public ConnectionParams openConnection(String ssid, String password) {
        Message message = new Message();
        message.what = 6;
        message.obj = ssid;
        if (!finished) {
            messageHandler.sendMessage(message);
        }
        // 2 = waiting for the dialog, 1 = confirmed, 3 = cancelled
        responseResult.retryCount = 2;
        while (!finished) {
            if (responseResult.retryCount != 2) {
                return responseResult;
            } else {
                try {
                    Thread.sleep(150L);
                } catch (Exception ignored) {
                }
            }
        }
        responseResult.retryCount = 2;
        return responseResult;
    }

    void returnExtendIoResult(TaskExtendIoModel model) {
        if (returnData) {
            Gson gson = new Gson();
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ExtendIoReadResult", model);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    void returnHdmiInConfig(TaskHdmiInConfigModel model) {
        if (returnData) {
            Gson gson = new Gson();

            Intent result = new Intent();
            Bundle bundle = new Bundle();
            // The HDMI-in configuration is returned as a Gson JSON string rather than the object
            // itself.
            bundle.putSerializable("HdmiInCfgReadResult", gson.toJson(model));
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    void returnLockConfig(TaskLockModel model) {
        if (returnData) {
            Gson gson = new Gson();

            Intent result = new Intent();
            Bundle bundle = new Bundle();
            // The lock configuration is also returned as a Gson JSON string.
            bundle.putSerializable("LockCfgReadResult", gson.toJson(model));
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    /**
     * Blocks the driver's thread until the lock-password dialog (message 8, with pendingResult as
     * its TaskLockModel) is answered. The flags are cleared first so an answer from an earlier
     * call cannot release this one. If the activity finishes before an answer, the result is
     * false.
     */
    @Override
    public boolean onEvent(Object sender, int event, int result, Object pendingResult) {
        lockPasswordOk = false;
        lockDialogDone = false;
        Message message = new Message();
        message.what = 8;
        message.obj = pendingResult;
        if (!finished) {
            messageHandler.sendMessage(message);
        }
        while (!lockDialogDone && !finished) {
            try {
                Thread.sleep(150L);
            } catch (Exception ignored) {
            }
        }
        return lockPasswordOk;
    }

    /**
     * Only the cancel/close button is handled. Errors while closing are printed so the click
     * cannot crash the screen.
     */
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.settings_exit_btn_cancel) {
                cancelAndClose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls the connection every 100 ms for at most 50 rounds, about five seconds. Once connected
     * it waits another 100 ms before returning. It always returns null, and the result is not
     * used.
     */
    private class WaitForConnectionTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            int count = 0;
            while (true) {
                boolean connected = NetworkUtils.isWifiConnected(SendActivity.this);
                if (!connected) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                } else {

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                    return null;
                }
                count++;
                if (count == 50) {
                    return null;
                }
            }
        }

        /**
         * When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
         * SSID check or communication follows.
         */
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(Integer result) {
            onWaitFinished(result);
        }

        /**
         * Runs on the main thread before the wait, so the connecting text appears right away.
         */
        protected void onPreExecute() {
            messageText.setText(getString(R.string.string_commu_wifi_connecting));
        }

        /**
         * Runs on the main thread after the wait, whether or not a connection was found.
         */
        protected void onWaitFinished(Integer result) {
            checkLocationAndSsid();
        }
    }

    /**
     * Keeps the screen on for the whole transfer. Only CommandType and the SSID-check flag are
     * read here; every other parameter is read later on the worker thread in applyIntentParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.send);
        finished = false;
        bindViews();
        bindListeners();
        commuService = CommuController.getInstance();
        Logger.logDebug("============SendActivity.onCreate==============" + this.toString());
        Map<?, ?> command = (Map<?, ?>) getIntent().getSerializableExtra("map");
        commandType = (Integer) command.get("CommandType");
        cancelled = false;
        if (command.containsKey(IS_CHECK_SSID_KEY)) {
            checkSsid = (boolean) command.get(IS_CHECK_SSID_KEY);
        }
        checkWifiAndConnect();
    }

    /**
     * Setting cancelled lets a runCommuTask loop that is still waiting for the driver give up
     * without configuring the controller.
     */
    @Override
    protected void onDestroy() {
        Logger.logDebug("======================SendActivity.onDestroy" + this.toString());
        cancelled = true;
        setReportEnabled(false);
        super.onDestroy();
    }

    /**
     * Back runs the same cancel path as the close button before the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "WifiSettingStatus" as true when returnData is set; it is called only after the
     * device and password have been saved.
     */
    void returnWifiSettingStatus() {
        if (returnData) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("WifiSettingStatus", true);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * Called only on successful firmware delivery, so the caller receives true or nothing.
     */
    void returnFirmwareUpdateStatus(boolean status) {
        if (returnData) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("FirmwareUpdateStatus", status);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
    }
}
