/*
 * Acts as the single command front end to a CommuManager driver. Callers store one command's
 * inputs through the setters, call initialize with a command code, device model and display
 * manager, and then call resetState, whose switch on that code picks one driver call and passes it
 * the stored inputs. The controller registers itself as the driver's listener, so driver messages
 * come back through onMessage to the result listener. For command 131088 it also becomes the
 * driver's program query, and getSelected and loadPrograms check the display's programs and export
 * them into a per-display folder. Direct methods such as sendToDeviceByIp, detectRecvCard and
 * queryWeather point the driver at a device's IP and set port and make one call outside the
 * switch.
 */
package app.commu.core;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.database.CardDao;
import app.database.DatabaseManager;
import app.files.FileUtils2;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.IpAddressUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.convertdata.DisplayData;
import com.fk189.fkplayer.communication.dataobj.BrightnessParam;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.communication.dataobj.DetectRecvCardResult;
import com.fk189.fkplayer.communication.dataobj.EthernetSetting;
import com.fk189.fkplayer.communication.dataobj.PowerTimerParam;
import com.fk189.fkplayer.communication.dataobj.SmartScanParam;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.dataobj.WifiSetting;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.model.UpgradeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommuController implements CommuInterface, CommuManager.ProgramQuery {
    /**
     * Created once per controller by CommuManager.createInstance; every command and direct call
     * goes through it, so its endpoint, context and reconnect flags are whatever the most recent
     * call set.
     */
    private CommuManager driver;
    /**
     * Set by initialize; its program list is what the query methods check and what the export
     * reads.
     */
    private DisplayManager2 displayControl;
    /**
     * Null sends resetState down the Wi-Fi gateway path; otherwise this model's fixed Wi-Fi IP and
     * port become the driver endpoint, and it is the device every command acts on.
     */
    private DeviceModel deviceModel;
    private ModuleModel moduleModel;
    private CardModel cardModel;
    /**
     * Receives each ControlMessage that reaches onMessage; null means messages are kept but not
     * forwarded.
     */
    private ResultListener resultListener;
    private Context context;
    /**
     * Holds the last message delivered through onMessage; resetState clears it before running a
     * command.
     */
    private ControlMessage responseListener;
    private SmartScanParam smartScanParam;
    /**
     * Set through setCancelRequested and passed to setDeviceOnline only by command 131105.
     */
    private boolean cancelRequested;
    private boolean smartScanFirstFlag;
    private boolean smartScanSecondFlag;
    private SmartScanResult smartScanResult;
    /**
     * Set together with upgradeModel by setUpgrade and used only by command 129.
     */
    private String upgradeTag;
    private UpgradeModel upgradeModel;
    /**
     * sendValue, sendFlag and sendEnabled, together with powerFlag, are the display options that
     * command 131088 passes to setDisplayOptions.
     */
    private boolean sendFlag;
    private int sendValue;
    private boolean sendEnabled;
    /**
     * When wifiMode is non-zero and wifiAddress matches a program ID on the display, the query and
     * the export work on that one program instead of the whole display.
     */
    private int wifiMode;
    private String wifiAddress;
    private boolean reservedFlag;
    private SysWeatherModel sysWeatherModel;
    private int pollCount;
    private int retryCount;
    /**
     * Starts true and is set through setCancelFlag; it becomes the last display option for command
     * 131088.
     */
    private boolean powerFlag;
    /**
     * These four keep copies of the options setPlayOptions also pushes straight to the driver.
     */
    private boolean brightnessFlag;
    private int sendInterval;
    private boolean logFlag;
    private int commandRetries;
    /**
     * Start at 255 and 65535, can be changed through setMaxLevels, and are passed to onProgress by
     * command 1280.
     */
    private int levelLimit;
    private int rangeLimit;
    /**
     * programId, programList and programListFlag are set together by setProgramList and used only
     * by command 2052.
     */
    private String programId;
    private List programList;
    private boolean programListFlag;
    /**
     * Set by setFileParams; command 2059 passes the tag and both numbers to onDeviceError.
     */
    private String fileTag;
    private int firstFileNumber;
    private int secondFileNumber;
    /**
     * Passed by commands 2061 and 2062; the direct IP methods pass their tag in the same argument
     * position.
     */
    private String programPassword;
    private int configIndex;
    /**
     * Starts at 100 and is sent by command 150 through setDeviceLevel.
     */
    private int brightnessValue;
    /**
     * When timeSyncEnabled is true, command 50 updates timeSynParam to the current time before
     * sending it.
     */
    private boolean timeSyncEnabled;
    private TimeSynParam timeSynParam;
    private TaskPlayModeModel playModeModel;
    private String displayTag;
    private TaskLockModel lockModel;
    private TaskExtendIoModel extendIoModel;
    private ConfigureModel configure;
    /**
     * Chooses the branch taken in resetState; stored by initialize and unchanged until the next
     * initialize.
     */
    private int commandCode = 0;
    /**
     * Starts true; setSyncEnabled changes it and forwards the same value to the driver.
     */
    private boolean syncEnabled = true;
    /**
     * Shared controller made lazily by getInstance; the constructor is public too, so getInstance
     * is not the only way to get a controller.
     */
    private static CommuController instance;
    
    /**
     * Implemented by callers that want every driver message; registered with setResultListener and
     * invoked from onMessage.
     */
    public interface ResultListener {
        public abstract void onResult(ControlMessage controlMessage);
    }
    
    /**
     * Creates the shared controller on the first call and returns that same object on every later
     * call.
     */
    public static CommuController getInstance() {
        if (instance == null) {
            instance = new CommuController();
        }
        return instance;
    }
    
    /**
     * Replaces any earlier listener; passing null stops forwarding without stopping messages from
     * being stored.
     */
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }
    
    /**
     * Obtains the driver and sets each option to its starting value; context is not set here, so
     * initialize must run before resetState or any method that hands the context to the driver or
     * builds a Device.
     */
    public CommuController() {
        driver = CommuManager.createInstance();
        displayControl = null;
        deviceModel = null;
        moduleModel = null;
        cardModel = null;
        resultListener = null;
        responseListener = null;
        smartScanParam = null;
        cancelRequested = false;
        smartScanFirstFlag = false;
        smartScanSecondFlag = false;
        smartScanResult = null;
        upgradeTag = "";
        upgradeModel = null;
        sendFlag = false;
        sendValue = 0;
        sendEnabled = true;
        wifiMode = 0;
        wifiAddress = "";
        reservedFlag = false;
        sysWeatherModel = null;
        pollCount = 0;
        retryCount = 0;
        powerFlag = true;
        brightnessFlag = false;
        sendInterval = 1024;
        logFlag = true;
        commandRetries = 1;
        levelLimit = 255;
        rangeLimit = 65535;
        programId = "";
        programList = null;
        programListFlag = false;
        fileTag = "";
        firstFileNumber = 1;
        secondFileNumber = 1;
        programPassword = "";
        configIndex = 0;
        brightnessValue = 100;
        playModeModel = null;
        displayTag = "";
        lockModel = null;
        extendIoModel = null;
    }
    
    /**
     * Must run before resetState. It stores the context, command code, device model and display
     * manager, and gives the driver its context, its listener, reconnect flags, default endpoint
     * and session name.
     */
    public void initialize(Context context, int commandCode, DeviceModel deviceModel, DisplayManager2 displayControl) {
        this.context = context;
        this.displayControl = displayControl;
        this.deviceModel = deviceModel;
        
        // For command 131088 with a loaded display model, programs are reloaded from the database
        // first so the query and export see current data; a loading failure is ignored and the
        // database is closed in every case.
        if (commandCode == 131088 && displayControl != null && displayControl.getDisplayModel() != null) {
            DatabaseManager manager = null;
            try {
                manager = DatabaseManager.getInstance();
                manager.open(this.context);
                this.displayControl.loadPrograms(true, manager.getDatabase(), true);
            } catch (Exception e) {
            } finally {
                if (manager != null) {
                    manager.close();
                }
            }
        }
        this.commandCode = commandCode;
        this.context = context;
        driver.setContext(context);
        // Registers this controller so that driver messages arrive in onMessage.
        driver.setListener(this);
        // With a device model the driver gets that device's fixed Wi-Fi IP and fixed port and both
        // reconnect flags false; without one only the flags are set, and resetState chooses the
        // endpoint later.
        if (this.deviceModel != null) {
            driver.setReconnectFlags(false, false);
            driver.setDefaultEndpoint(
                    this.deviceModel.getWiFiFixedCardIP(), this.deviceModel.getWiFiFixedPort());
        } else {
            driver.setReconnectFlags(true, false);
        }
        driver.setSessionName(NetworkUtils.getSessionName());
    }
    
    /**
     * Despite its name, this runs the stored command. It drops the last message, sets the endpoint
     * again, then calls the one driver method that matches commandCode using the inputs stored by
     * the setters. A code with no case does nothing beyond the endpoint setup, and inputs never
     * set reach the driver as their constructor values or null.
     */
    public void resetState() {
        responseListener = null;
        if (deviceModel != null) {
            driver.setReconnectFlags(false, false);
            driver.setDefaultEndpoint(
                    deviceModel.getWiFiFixedCardIP(), deviceModel.getWiFiFixedPort());
        } else {
            // Without a device model the card address is taken from the phone's current Wi-Fi
            // network, as configureWifiAddress decides.
            configureWifiAddress();
            driver.setReconnectFlags(true, false);
        }

        switch (commandCode) {
            case 48:
                driver.onStatus(5000);
                break;
            case 49:
                driver.onPause();
                break;
            case 50:
                // Only when setTimeSync enabled it is the stored parameter refreshed; otherwise
                // the time the caller supplied is sent unchanged.
                if (timeSyncEnabled) {
                    timeSynParam.updateCurrentTime();
                }
                driver.syncTime(deviceModel, timeSynParam);
                break;
            case 64:
                // Device-based commands wrap the device model in a new Device and attach the
                // module model only when setModuleModel gave one; the same pattern repeats in the
                // later Device cases.
                Device cardParamDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    cardParamDevice.setModuleModel(moduleModel);
                }
                driver.setCardParams(cardParamDevice, buildCardParam(cardParamDevice, deviceModel));
                break;
            case 72:
                // buildEthernetSetting returns null when an address fails to convert, and that
                // null is passed to the driver as it is.
                driver.setEthernet(deviceModel, buildEthernetSetting(deviceModel));
                break;
            case 73:
                driver.setWifi(deviceModel, buildWifiSetting(deviceModel));
                break;
            case 75:
                driver.onRefresh();
                break;
            case 104:
                Device smartScanDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    smartScanDevice.setModuleModel(moduleModel);
                }
                // All four smart scan inputs come from the last setSmartScan call.
                driver.setSmartScan(smartScanDevice, smartScanParam, smartScanFirstFlag, smartScanSecondFlag, smartScanResult);
                break;
            case 129:
                // Tag and model come from setUpgrade; both boolean arguments are always true here.
                driver.upgradeDevice(deviceModel, upgradeTag, upgradeModel, true, true);
                break;
            case 149:
                driver.setPlayMode(deviceModel, playModeModel);
                break;
            case 150:
                driver.setDeviceLevel(deviceModel, brightnessValue);
                break;
            case 151:
                driver.restartDevice(deviceModel);
                break;
            case 152:
                driver.onDeviceSaved(deviceModel);
                break;
            case 153:
                driver.onDeviceDisconnected(deviceModel);
                break;
            // Codes 154 and 155 make the same call with the same stored lock model; the code value
            // itself is not passed on.
            case 154:
            case 155:
                driver.sendLockTask(deviceModel, lockModel);
                break;
            case 156:
                driver.onDeviceConnected(deviceModel);
                break;
            // Codes 157 and 158 likewise share one call with the stored extend IO model.
            case 157:
            case 158:
                driver.sendIoTask(deviceModel, extendIoModel);
                break;
            case 256:
                driver.setWeather(deviceModel, sysWeatherModel);
                break;
            case 257:
                driver.onStart();
                break;
            case 258:
                driver.refreshDevice(deviceModel);
                break;
            case 1280:
                driver.onProgress(levelLimit, rangeLimit);
                break;
            case 2048:
                Device writeParamDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    writeParamDevice.setModuleModel(moduleModel);
                }
                // Builds the same card parameter object as code 64 but hands it to writeCardParams
                // instead of setCardParams.
                driver.writeCardParams(writeParamDevice, buildCardParam(writeParamDevice, deviceModel));
                break;
            case 2049:
                driver.resetDevice(deviceModel);
                break;
            case 2050:
                Device eventDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    eventDevice.setModuleModel(moduleModel);
                }
                // CardInfo is built from the model given to setCardModel, which is null if that
                // setter was never called.
                CardInfo eventCardInfo = new CardInfo(context, cardModel);
                driver.onDeviceEvent(eventDevice, eventCardInfo);
                break;
            case 2051:
                Device attachedDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    attachedDevice.setModuleModel(moduleModel);
                }
                driver.onDeviceAttached(attachedDevice);
                break;
            case 2052:
                driver.onProgramList(programList, programListFlag, programId);
                break;
            case 2053:
                driver.onDeviceUpdated(deviceModel);
                break;
            case 2059:
                Device errorDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    errorDevice.setModuleModel(moduleModel);
                }
                CardInfo errorCardInfo = new CardInfo(context, cardModel);
                driver.onDeviceError(errorDevice, errorCardInfo, fileTag, firstFileNumber, secondFileNumber);
                break;
            case 2060:
                Device removedDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    removedDevice.setModuleModel(moduleModel);
                }
                driver.onDeviceRemoved(removedDevice);
                break;
            case 2061:
                Device statusDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    statusDevice.setModuleModel(moduleModel);
                }
                // Codes 2061 and 2062 differ only in the driver method; both pass the stored
                // program password.
                driver.onDeviceStatus(statusDevice, programPassword);
                break;
            case 2062:
                Device infoDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    infoDevice.setModuleModel(moduleModel);
                }
                driver.onDeviceInfo(infoDevice, programPassword);
                break;
            case 2560:
                driver.onDeviceLoaded(deviceModel);
                break;
            case 2564:
                driver.onDeviceMessage(deviceModel, displayTag);
                break;
            case 53:
                // The power timer always carries four entries built from the device model.
                driver.setPowerTimer(deviceModel, buildPowerTimerParam(deviceModel));
                break;
            case 33:
                driver.onConfigure(configIndex, configure);
                break;
            case 96:
                driver.onIdle();
                break;
            case 97:
                driver.onDeviceAdded(deviceModel);
                break;
            case 131123:
                Device fixedBrightnessDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    fixedBrightnessDevice.setModuleModel(moduleModel);
                }
                // The two brightness codes build the same parameter from the device model and
                // differ only in the code value passed along.
                driver.setBrightness(fixedBrightnessDevice, buildBrightnessParam(deviceModel), 131123);
                break;
            case 131124:
                Device timerBrightnessDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    timerBrightnessDevice.setModuleModel(moduleModel);
                }
                driver.setBrightness(timerBrightnessDevice, buildBrightnessParam(deviceModel), 131124);
                break;
            case 131121:
                // The screen-size codes pass 1 for 131121 and 0 for 131122, each together with its
                // own code.
                driver.setScreenSize(deviceModel, 1, 131121);
                break;
            case 131122:
                driver.setScreenSize(deviceModel, 0, 131122);
                break;
            case 131088:
                // Registers this controller as the program query, so the driver can call
                // getSelected, createQuery and loadPrograms during the send; the display options
                // come from the send setters and setCancelFlag.
                driver.setQueryHandler(this);
                driver.setDisplayOptions(false, false, sendValue, sendEnabled, sendFlag, powerFlag);
                break;
            case 131104:
                driver.onReset();
                break;
            case 131105:
                Device onlineDevice = new Device(context, deviceModel);
                if (moduleModel != null) {
                    onlineDevice.setModuleModel(moduleModel);
                }
                // Passes the flag set through setCancelRequested.
                driver.setDeviceOnline(onlineDevice, cancelRequested);
                break;
        }
    }
    
    /**
     * Cancels the shared ConvertProcess, which the export methods reset around each run, before
     * stopping the driver.
     */
    public void stopCommunication() {
        ConvertProcess.getInstance().cancel();
        driver.stop();
    }
    
    public CommuManager getDriver() {
        return driver;
    }
    
    /**
     * Unlike resetState, the endpoint here uses the device's Wi-Fi set port instead of its fixed
     * port, and the tag goes where command 2061 passes the program password.
     */
    public void sendToDeviceByIp(Device device, String tag) {
        driver.setContext(context);
        driver.setReconnectFlags(false, false);
        DeviceModel model = device.getDeviceModel();
        driver.setDefaultEndpoint(model.getWiFiFixedCardIP(), model.getWiFiSetPort());
        driver.onDeviceStatus(device, tag);
    }
    
    /**
     * Same endpoint setup as sendToDeviceByIp, but calls onDeviceInfo as command 2062 does.
     */
    public void sendRecvByIp(Device device, String tag) {
        driver.setContext(context);
        driver.setReconnectFlags(false, false);
        DeviceModel model = device.getDeviceModel();
        driver.setDefaultEndpoint(model.getWiFiFixedCardIP(), model.getWiFiSetPort());
        driver.onDeviceInfo(device, tag);
    }
    
    /**
     * Makes the same driver call as command 2060, pointed at the device's IP and set port.
     */
    public void sendQuery(Device device) {
        driver.setContext(context);
        driver.setReconnectFlags(false, false);
        DeviceModel model = device.getDeviceModel();
        driver.setDefaultEndpoint(model.getWiFiFixedCardIP(), model.getWiFiSetPort());
        driver.onDeviceRemoved(device);
    }
    
    /**
     * Returns the driver's connectDevice result; the context passed here is given to the driver,
     * but this.context keeps the one from initialize.
     */
    public boolean sendProgramByWifi(Context ctx, DeviceModel model, String fileName, int width, int height, boolean to) {
        driver.setContext(ctx);
        driver.setReconnectFlags(false, false);
        driver.setDefaultEndpoint(model.getWiFiFixedCardIP(), model.getWiFiSetPort());
        return driver.connectDevice(fileName, width, height, to, false, false);
    }
    
    /**
     * Reports busy as the driver's connected state.
     */
    public boolean isDriverBusy() {
        return driver.isConnected();
    }
    
    public void setUpgrade(UpgradeModel model, String tag) {
        upgradeModel = model;
        upgradeTag = tag;
    }
    
    /**
     * from and to become the first and second smart scan flags, in that order, for command 104.
     */
    public void setSmartScan(SmartScanParam param, boolean from, boolean to, SmartScanResult result) {
        smartScanParam = param;
        smartScanResult = result;
        smartScanFirstFlag = from;
        smartScanSecondFlag = to;
    }
    
    /**
     * Returns an empty list when the query is cancelled or throws; a cancel is logged, any other
     * failure is not.
     */
    public ArrayList searchControlCards(ArrayList controlCards, boolean flag,
            int timeout, boolean isParallel) {
        ArrayList devices = new ArrayList();
        try {
            devices = driver.queryDevices(controlCards, flag, timeout, isParallel);
        } catch (CommuCancelException ex) {
            Logger.logInfo("CommuCtrl.SearchControlCard cancel");
        } catch (Exception ex) {
        }
        return devices;
    }
    
    /**
     * Passes straight through to the driver with no endpoint setup.
     */
    public DetectCardResult detectCard(String ssid, int port, int timeout) {
        return driver.detectCard(ssid, port, timeout);
    }
    
    /**
     * Points the driver at the device's IP and set port and returns the receiver result; returns
     * null on cancel or on any other failure.
     */
    public DetectRecvCardResult detectRecvCard(DeviceModel deviceModel, int timeout, int interval, int flags) {
        try {
            driver.setContext(context);
            driver.setReconnectFlags(false, false);
            driver.setDefaultEndpoint(deviceModel.getWiFiFixedCardIP(), deviceModel.getWiFiSetPort());
            return driver.detectReceiver(timeout, interval, flags);
        } catch (CommuCancelException ex) {
            Logger.logInfo("CommuCtrl.DetectRecvCard cancel");
        } catch (Exception ex) {
        }
        return null;
    }
    
    /**
     * Stores each option and forwards it: to controls syncing, interval the buffer size, from
     * logging and flags the command retry count.
     */
    public void setPlayOptions(boolean to, int interval, boolean from, int flags) {
        brightnessFlag = to;
        sendInterval = interval;
        logFlag = from;
        commandRetries = flags;
        driver.setSyncing(to);
        driver.setBufferSize(interval);
        driver.setLogEnabled(from);
        driver.setCommandRetries(flags);
    }
    
    public void setFileParams(String fileTag, int firstNumber, int secondNumber) {
        this.fileTag = fileTag;
        firstFileNumber = firstNumber;
        secondFileNumber = secondNumber;
    }
    
    public void setSendValue(int value) {
        sendValue = value;
    }
    
    public void setSendFlag(boolean to) {
        sendFlag = to;
    }
    
    public void setSendEnabled(boolean to) {
        sendEnabled = to;
    }
    
    /**
     * With a Wi-Fi program ID set and found on the display, only that program is checked;
     * otherwise every selected program is. The outcome is in info.index: 1 when content was found,
     * 4 for an empty page, 5 when the display has no programs, 6 when there is no display model.
     */
    @Override
    public CommuManager.ProgramQuery.ProgramInfo getSelected() {
        if (wifiMode != 0 && containsProgram(wifiAddress)) {
            return checkProgramState(wifiAddress);
        } else {
            return checkDisplayState();
        }
    }
    
    /**
     * Returns a new ProgramInfo in which only index is set, to 7.
     */
    @Override
    public CommuManager.ProgramQuery.ProgramInfo createQuery() {
        CommuManager.ProgramQuery.ProgramInfo info = 
                new CommuManager.ProgramQuery.ProgramInfo();
        info.index = 7;
        return info;
    }
    
    /**
     * Delegates to dispatchDisplayFile; a cancel during export reaches the driver as
     * CommuCancelException after the output folder has been emptied.
     */
    @Override
    public CommuManager.ProgramQuery.ProgramInfo loadPrograms(boolean to,
            boolean from, CardInfo cardInfo) throws CommuCancelException {
        return dispatchDisplayFile(to, from, cardInfo);
    }
    
    public void setPlayModeModel(TaskPlayModeModel model) {
        playModeModel = model;
    }
    
    /**
     * to is stored as programListFlag and programID as programId; all three are used only by
     * command 2052.
     */
    public void setProgramList(List list, boolean to, String programID) {
        programList = list;
        programListFlag = to;
        programId = programID;
    }
    
    public void setProgramPassword(String password) {
        programPassword = password;
    }
    
    public void setMaxLevels(int levelLimit, int rangeLimit) {
        this.levelLimit = levelLimit;
        this.rangeLimit = rangeLimit;
    }
    
    public void setDisplayTag(String tag) {
        displayTag = tag;
    }
    
    public void setModuleModel(ModuleModel model) {
        moduleModel = model;
    }
    
    /**
     * Keeps the message and passes it to the result listener when one is set; the kept copy is
     * cleared on the next resetState.
     */
    @Override
    public void onMessage(ControlMessage listener) {
        responseListener = listener;
        if (resultListener != null) {
            resultListener.onResult(listener);
        }
    }
    
    /**
     * Stored locally and forwarded to the driver at once, without waiting for a command.
     */
    public void setSyncEnabled(boolean to) {
        syncEnabled = to;
        driver.setEnabled(to);
    }
    
    /**
     * Both values are used only by command 33.
     */
    public void setConfigure(int index, ConfigureModel model) {
        configIndex = index;
        configure = model;
    }
    
    public void setTimeSync(boolean to, TimeSynParam param) {
        timeSyncEnabled = to;
        timeSynParam = param;
    }
    
    public void setLockModel(TaskLockModel model) {
        lockModel = model;
    }
    
    public void setBrightnessValue(int value) {
        brightnessValue = value;
    }
    
    public void setCardModel(CardModel model) {
        cardModel = model;
    }
    
    public void setSysWeatherModel(SysWeatherModel model) {
        sysWeatherModel = model;
    }
    
    public void setExtendIoModel(TaskExtendIoModel model) {
        extendIoModel = model;
    }
    
    /**
     * A non-zero mode with an address that matches a program ID limits the query and the export to
     * that program.
     */
    public void setWifiAddress(int mode, String address) {
        wifiMode = mode;
        wifiAddress = address;
    }
    
    /**
     * Points the driver at the device's IP and set port before asking for the weather, and returns
     * the driver's result as it is.
     */
    public SysWeatherModel queryWeather(DeviceModel deviceModel) {
        driver.setReconnectFlags(false, false);
        driver.setDefaultEndpoint(deviceModel.getWiFiFixedCardIP(), deviceModel.getWiFiSetPort());
        return driver.getWeather();
    }
    
    /**
     * Stores into powerFlag, not cancelRequested; the value becomes the last display option for
     * command 131088.
     */
    public void setCancelFlag(boolean flag) {
        powerFlag = flag;
    }
    
    public void setCancelRequested(boolean to) {
        cancelRequested = to;
    }
    
    /**
     * Static IP, mask and gateway are filled only when DHCP is off, and the DNS server only when
     * automatic DNS is off; other fields keep EthernetSetting's defaults. A failure converting any
     * address makes the whole result null.
     */
    private EthernetSetting buildEthernetSetting(DeviceModel model) {
        EthernetSetting setting = new EthernetSetting();
        try {
            setting.dhcp = model.getNetSetDhcp() ? 1 : 0;
            if (!model.getNetSetDhcp()) {
                setting.ip = IpAddressUtils.ipToInt(model.getNetSetCardIP());
                setting.mask = IpAddressUtils.ipToInt(model.getNetSetSubnetIP());
                setting.gateway = IpAddressUtils.ipToInt(model.getNetSetGatewayIP());
            }
            setting.dns_auto = model.getNetSetDnsAuto() ? 1 : 0;
            if (!model.getNetSetDnsAuto()) {
                setting.dns = IpAddressUtils.ipToInt(model.getNetSetDnsServerIP());
            }
        } catch (Exception ex2) {
            return null;
        }
        return setting;
    }
    
    /**
     * Modes 0 and 100 and any unknown value fill the access-point name and password; 100 keeps its
     * own mode value while unknown values become 0. Modes 1 and 2 both send router mode 1 with the
     * router credentials: 1 turns DHCP on with fixed literal addresses, 2 turns it off and uses
     * the model's addresses.
     */
    private WifiSetting buildWifiSetting(DeviceModel model) {
        WifiSetting setting = new WifiSetting();
        try {
            switch (model.getWiFiConnectMode()) {
                case 0:
                    setting.mode = 0;
                    setting.ap_ssid = model.getWiFiCardWiFiName();
                    setting.ap_password = model.getWiFiCardPwd();
                    break;
                case 1:
                    setting.mode = 1;
                    setting.router_ssid = model.getWiFiSetRouterWiFiName();
                    setting.router_password = model.getWiFiSetRouterPwd();
                    setting.dhcp = 1;
                    // A failure converting these literals is ignored and the setting is still
                    // returned, whereas in mode 2 a bad address makes the whole result null.
                    try {
                        setting.ip = IpAddressUtils.ipToInt("192.168.1.188");
                        setting.mask = IpAddressUtils.ipToInt("255.255.255.0");
                        setting.gateway = IpAddressUtils.ipToInt("192.168.1.1");
                        setting.dns = IpAddressUtils.ipToInt("192.168.1.1");
                    } catch (Exception ex2) {
                    }
                    break;
                case 2:
                    setting.mode = 1;
                    setting.router_ssid = model.getWiFiSetRouterWiFiName();
                    setting.router_password = model.getWiFiSetRouterPwd();
                    setting.dhcp = 0;
                    setting.ip = IpAddressUtils.ipToInt(model.getWiFiSetCardIP());
                    setting.mask = IpAddressUtils.ipToInt(model.getWiFiSetSubnetIP());
                    setting.gateway = IpAddressUtils.ipToInt(model.getWiFiSetGatewayIP());
                    setting.dns = IpAddressUtils.ipToInt(model.getWiFiSetDnsServerIP());
                    break;
                case 100:
                    setting.mode = 100;
                    setting.ap_ssid = model.getWiFiCardWiFiName();
                    setting.ap_password = model.getWiFiCardPwd();
                    break;
                default:
                    setting.mode = 0;
                    setting.ap_ssid = model.getWiFiCardWiFiName();
                    setting.ap_password = model.getWiFiCardPwd();
                    break;
            }
        } catch (Exception ex) {
            return null;
        }
        return setting;
    }
    
    /**
     * getLightSelectMode true gives mode 1 and leaves brightness unset; false gives mode 0 with
     * the menu value. addTimer is then called four times, in order 1 to 4, with 1 when that
     * timer's select is on and 0 otherwise, so disabled timers still occupy their slot. An
     * exception stops adding and returns what was built so far.
     */
    private BrightnessParam buildBrightnessParam(DeviceModel model) {
        BrightnessParam param = new BrightnessParam();
        try {
            if (model.getLightSelectMode()) {
                param.mode = 1;
            } else {
                param.mode = 0;
                param.brightness = model.getLightMenuValue();
            }

            if (model.getLightSelect1()) {
                param.addTimer(1, model.getLightValue1(), model.getLightTimeValue1());
            } else {
                param.addTimer(0, model.getLightValue1(), model.getLightTimeValue1());
            }

            if (model.getLightSelect2()) {
                param.addTimer(1, model.getLightValue2(), model.getLightTimeValue2());
            } else {
                param.addTimer(0, model.getLightValue2(), model.getLightTimeValue2());
            }

            if (model.getLightSelect3()) {
                param.addTimer(1, model.getLightValue3(), model.getLightTimeValue3());
            } else {
                param.addTimer(0, model.getLightValue3(), model.getLightTimeValue3());
            }

            if (model.getLightSelect4()) {
                param.addTimer(1, model.getLightValue4(), model.getLightTimeValue4());
            } else {
                param.addTimer(0, model.getLightValue4(), model.getLightTimeValue4());
            }
        } catch (Exception ex) {
        }
        return param;
    }
    
    /**
     * Builds four on/off timer entries in order 1 to 4, each flagged 1 when its select is on and 0
     * otherwise; as with brightness, an exception returns the entries added before it.
     */
    private PowerTimerParam buildPowerTimerParam(DeviceModel model) {
        PowerTimerParam param = new PowerTimerParam();
        try {
            if (model.getPowerTimeSelect1()) {
                param.addTimer(1, model.getPowerTimeOn1(), model.getPowerTimeOff1());
            } else {
                param.addTimer(0, model.getPowerTimeOn1(), model.getPowerTimeOff1());
            }
            if (model.getPowerTimeSelect2()) {
                param.addTimer(1, model.getPowerTimeOn2(), model.getPowerTimeOff2());
            } else {
                param.addTimer(0, model.getPowerTimeOn2(), model.getPowerTimeOff2());
            }
            if (model.getPowerTimeSelect3()) {
                param.addTimer(1, model.getPowerTimeOn3(), model.getPowerTimeOff3());
            } else {
                param.addTimer(0, model.getPowerTimeOn3(), model.getPowerTimeOff3());
            }
            if (model.getPowerTimeSelect4()) {
                param.addTimer(1, model.getPowerTimeOn4(), model.getPowerTimeOff4());
            } else {
                param.addTimer(0, model.getPowerTimeOn4(), model.getPowerTimeOff4());
            }
        } catch (Exception ex) {
        }
        return param;
    }
    
    private CardDeviceParamAllAX buildCardParam(Device device, DeviceModel model) {
        return new CardDeviceParamAllAX(device, model);
    }
    
    // Uses the Wi-Fi gateway as the card address when connected to a card network in the same subnet,
    // otherwise falls back to the default address.
    private void configureWifiAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        boolean onCardWifi = BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getWifiSsid(context));
        String gatewayIP = "10.189.189.189";
        boolean useDefault = true;
        // Masking both the gateway and the phone's own address with the netmask checks that they
        // share a subnet; a card network on a different subnet keeps the default address.
        if (onCardWifi
                && (dhcpInfo.gateway & dhcpInfo.netmask) == (wifiInfo.getIpAddress() & dhcpInfo.netmask)) {
            // DhcpInfo keeps the gateway in little-endian byte order, hence the byte reversal
            // before formatting it as text.
            String resolvedIP = IpAddressUtils.intToIp(ByteUtils.reverseInt(dhcpInfo.gateway));
            if (resolvedIP != null && !resolvedIP.isEmpty()) {
                gatewayIP = resolvedIP;
                useDefault = false;
            }
        }
        // useDefault stays true whenever the fallback address is the one used.
        driver.setReconnectFlags(false, useDefault);
        driver.setDefaultEndpoint(gatewayIP, 1818);
    }
    
    /**
     * Uses the same rule as getSelected, so the export covers the same program or programs that
     * the query checked.
     */
    private CommuManager.ProgramQuery.ProgramInfo dispatchDisplayFile(boolean to, boolean from, CardInfo cardInfo) throws CommuCancelException {
        if (wifiMode != 0 && containsProgram(wifiAddress)) {
            return buildDisplayFileFromProgram(wifiAddress, to, from, cardInfo);
        } else {
            return buildDisplayFile(to, from, cardInfo);
        }
    }
    
    /**
     * Rebuilds the per-display output folder, exports the whole display into it and maps the
     * result to ProgramInfo: a positive size gives index 1 with name, size, item count, items and
     * properties; -1 gives index 0; -2 gives index 2. Any other value leaves the info with only
     * its defaults.
     */
    private CommuManager.ProgramQuery.ProgramInfo buildDisplayFile(boolean to, boolean from, CardInfo cardInfo) throws CommuCancelException {
        long emmc = getUsableEmmc();
        CommuManager.ProgramQuery.ProgramInfo info = new CommuManager.ProgramQuery.ProgramInfo();
        
        String path = context.getFilesDir().getAbsolutePath() + File.separator +
            displayControl.getDisplayModel().getDisplayID() + "_display_send_to_card";
        
        try {
            // Clearing the folder first keeps files from an earlier export out of the new item
            // list.
            FileHelper.deleteDirContents(path);
            FileHelper.makeDir(path);
            HashMap fileProperties = new HashMap();
            ArrayList items = new ArrayList();
            long size = generateDisplayFile(path, emmc, to, from, fileProperties, items, cardInfo);
            if (size > 0L) {
                info.name = path;
                info.index = 1;
                info.timestamp = size;
                info.count = items.size();
                info.items = items;
                info.properties = fileProperties;
                // Integer division gives whole mebibytes: with the default of 3072, an export of
                // 3073 MiB gives 3073 > 3072 and index 2, while exactly 3072 MiB stays at 1.
                if (info.timestamp / 1048576L > emmc) {
                    info.index = 2;
                }
            } else if (size == -1L) {
                info.name = path;
                info.index = 0;
            } else if (size == -2L) {
                info.name = path;
                info.index = 2;
            }
        } catch (CommuCancelException ex) {
            // On cancel the half-written folder is emptied and the exception rethrown; other
            // failures are printed and the info is returned as built so far.
            FileHelper.deleteDirContents(path);
            Logger.logInfo("CCCCCCCCCCCCCC CommuCtrl.GetDisplayFile cancel");
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Same steps and result mapping as buildDisplayFile, but only the program with the given ID is
     * exported into the same per-display folder.
     */
    private CommuManager.ProgramQuery.ProgramInfo buildDisplayFileFromProgram(
            String programID, boolean to, boolean from, CardInfo cardInfo) throws CommuCancelException {
        long size = getUsableEmmc();
        CommuManager.ProgramQuery.ProgramInfo info = new CommuManager.ProgramQuery.ProgramInfo();
        
        String path = context.getFilesDir().getAbsolutePath() + File.separator +
            displayControl.getDisplayModel().getDisplayID() + "_display_send_to_card";
        
        try {
            FileHelper.deleteDirContents(path);
            FileHelper.makeDir(path);
            HashMap fileProperties = new HashMap();
            ArrayList items = new ArrayList();
            long totalSize = generateProgramFile(programID, path, size, to, from, fileProperties, items, cardInfo);
            if (totalSize > 0L) {
                info.name = path;
                info.index = 1;
                info.timestamp = totalSize;
                info.count = items.size();
                info.items = items;
                info.properties = fileProperties;
                if (info.timestamp / 1048576L > size) {
                    info.index = 2;
                }
            } else if (totalSize == -1L) {
                info.name = path;
                info.index = 0;
            } else if (totalSize == -2L) {
                info.name = path;
                info.index = 2;
            }
            
        } catch (CommuCancelException e) {
            FileHelper.deleteDirContents(path);
            Logger.logInfo("CCCCCCCCCCCCCC CommuCtrl.GetDisplayFile cancel");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns -1 unless the export succeeds, in which case the size comes from
     * FileUtils2.loadFiles, which also fills readyToSend from the folder. ConvertProcess is reset
     * before the export and again afterwards, on both the normal and the cancel path.
     */
    private long generateDisplayFile(String outputDir, long emmc, boolean to, boolean from,
            HashMap outFileProperties, ArrayList readyToSend, CardInfo cardInfo) throws CommuCancelException {
        long result = -1L;
        try {
            ConvertProcess.getInstance().reset();
            // This local map is filled by the export and handed to loadFiles; the caller's
            // outFileProperties is a separate map that the export also receives.
            HashMap fileProperties = new HashMap();
            DisplayData displayData = new DisplayData(context, deviceModel, displayControl);
            boolean success = displayData.exportAllJson(
                    outputDir, false, to, from, outFileProperties, true, fileProperties, cardInfo);
            if (success) {
                result = FileUtils2.loadFiles(outputDir, fileProperties, readyToSend);
            }
        } catch (CommuCancelException e) {
            // a cancel goes on to the caller, which removes the partial output
            ConvertProcess.getInstance().reset();
            throw e;
        } catch (Exception e) {
        }
        
        ConvertProcess.getInstance().reset();
        return result;
    }
    
    /**
     * Same flow as generateDisplayFile, but calls exportJsonForProgram with the given program ID,
     * so only that program's files reach loadFiles.
     */
    private long generateProgramFile(String programID, String outputDir, long emmc,
            boolean to, boolean from, HashMap outFileProperties,
            ArrayList readyToSend, CardInfo cardInfo) throws CommuCancelException {
        long result = -1L;
        try {
            ConvertProcess.getInstance().reset();
            HashMap fileProperties = new HashMap();
            DisplayData displayData = new DisplayData(context, deviceModel, displayControl);
            boolean success = displayData.exportJsonForProgram(programID, outputDir, false,
                    to, from, outFileProperties, true, fileProperties, cardInfo);
            if (success) {
                result = FileUtils2.loadFiles(outputDir, fileProperties, readyToSend);
            }
        } catch (CommuCancelException e) {
            // a cancel goes on to the caller, which removes the partial output
            ConvertProcess.getInstance().reset();
            throw e;
        } catch (Exception e) {
        }
        
        ConvertProcess.getInstance().reset();
        return result;
    }
    
    /**
     * Returns the usable eMMC of the card row for the device's card ID; with no device model or no
     * card found it returns 3072, the value the export size in mebibytes is compared with.
     */
    private long getUsableEmmc() {
        if (deviceModel != null) {
            CardModel card = loadCardModel(deviceModel.getCardID());
            if (card != null) {
                return card.getCanUsedEMMC();
            }
        }
        return 3072L;
    }
    
    /**
     * Opens the database for a single lookup and closes it in every case; a failure is logged and
     * returns null.
     */
    private CardModel loadCardModel(int cardId) {
        CardModel card = null;
        DatabaseManager dbManager = null;
        
        try {
            dbManager = DatabaseManager.getInstance();
            dbManager.open(context);
            CardDao cardDao = new CardDao(dbManager.getDatabase());
            card = cardDao.findByCardId(cardId);
        } catch (Exception e) {
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
        return card;
    }
    
    /**
     * Walks the programs in order and returns index 4 at the first selected program whose page is
     * empty; unselected programs are skipped, and when none triggers that, the result is 1.
     */
    private CommuManager.ProgramQuery.ProgramInfo checkDisplayState() {
        CommuManager.ProgramQuery.ProgramInfo info =
                new CommuManager.ProgramQuery.ProgramInfo();
        if (displayControl != null && displayControl.getDisplayModel() != null) {
            List programs = displayControl.getPrograms();
            // An empty program list gives index 5 without looking further.
            if (programs.size() != 0) {
                for (int i = 0; i < programs.size(); ++i) {
                    ProgramPartition program = (ProgramPartition) programs.get(i);
                    if (program.getProgramModel().getSelected() && isPageEmpty(program)) {
                        info.index = 4;
                        return info;
                    }
                }
                info.index = 1;
            } else {
                info.index = 5;
            }
        } else {
            info.index = 6;
        }
        return info;
    }
    
    /**
     * If no program has the given ID, isPageEmpty stays true and the result is index 4, the same
     * as for a program without content.
     */
    private CommuManager.ProgramQuery.ProgramInfo checkProgramState(String programID) {
        CommuManager.ProgramQuery.ProgramInfo info =
                new CommuManager.ProgramQuery.ProgramInfo();
        if (displayControl == null || displayControl.getDisplayModel() == null
                || StringUtils.isNullOrEmpty(programID)) {
            info.index = 6;
            return info;
        }
        List programs = displayControl.getPrograms();
        // An empty program list gives index 5, as in checkDisplayState.
        if (programs.size() == 0) {
            info.index = 5;
            return info;
        }

        boolean isPageEmpty = true;
        for (int i = 0; i < programs.size(); ++i) {
            ProgramPartition program = (ProgramPartition) programs.get(i);
            if (program.getProgramModel().getProgramID().equals(programID)) {
                isPageEmpty = isPageEmpty(program);
                break;
            }
        }

        if (isPageEmpty) {
            info.index = 4;
            return info;
        } else {
            info.index = 1;
            return info;
        }
    }
    
    /**
     * Linear search by exact ID match; a null or empty ID returns false before the display is
     * touched.
     */
    private boolean containsProgram(String programID) {
        boolean found = false;
        if (StringUtils.isNullOrEmpty(programID)) {
            return false;
        }

        List programs = displayControl.getPrograms();
        if (programs != null) {
            for (int i = 0; i < programs.size(); ++i) {
                ProgramPartition program = (ProgramPartition) programs.get(i);
                if (program.getProgramModel().getProgramID().equals(programID)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Returns true only when no partition has content and none of the program's border,
     * background, cool-background or foreground flags is set; a program with no partitions is
     * judged by its flags alone. For example, two partitions with no objects or flags plus a
     * program border flag give false. If an exception is thrown, the value reached so far is
     * returned.
     */
    private boolean isPageEmpty(ProgramPartition program) {
        boolean hasItems = true;
        try {
            if (program.getPartitions().size() >= 1) {
                for (Object partitionObj : program.getPartitions()) {
                    if (!isPartitionEmpty((Partition) partitionObj)) {
                        hasItems = false;
                        break;
                    }
                }
            }

            if (hasItems) {
                if (program.getProgramModel().getBorderFlag()
                        || program.getProgramModel().getBackgroundFlag()
                        || program.getProgramModel().getCoolBackgroundFlag()) {
                    return false;
                }
                if (program.getProgramModel().getForegroundFlag()) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasItems;
    }
    
    /**
     * A partition counts as empty only with zero objects and none of its four flags set; if
     * reading them throws, it is treated as empty.
     */
    private boolean isPartitionEmpty(Partition partition) {
        boolean result = true;
        try {
            if (partition.getObjects().size() < 1 && !partition.getModel().getBorderFlag()
                    && !partition.getModel().getBackgroundFlag()
                    && !partition.getModel().getCoolBackgroundFlag()
                    && !partition.getModel().getForegroundFlag()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
