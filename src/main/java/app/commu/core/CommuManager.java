/*
 * Base communication manager: createInstance returns an AXCommuMng, and this class holds the
 * settings, connection flags and one UDP and one TCP CommuSession that device operations work
 * through. Progress and state reach the CommuInterface set by setListener as ControlMessage
 * objects built by the notify helpers, each with type 1. No message is built while no listener is
 * set. Shutdown goes through stopSessions or stop, which cancel both sessions before closing them.
 * Most device operations and on-hooks have empty bodies here or return null or false.
 */
package app.commu.core;

import android.content.Context;

import app.net.Logger;
import com.fk189.fkplayer.communication.transfer.AXCommuMng;
import com.fk189.fkplayer.communication.transfer.TranEventCallback;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.BrightnessParam;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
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
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.model.UpgradeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommuManager {

    /**
     * Each call returns a new AXCommuMng, so settings applied to one manager are not shared with
     * another.
     */
    public static CommuManager createInstance() {

        return new AXCommuMng();
    }

    protected int retryCount = 10;
    protected int connectTimeout = 1000;
    protected int pollInterval = 998;
    protected int sendInterval = 3000;
    // Sessions
    protected CommuSession udpSession = new CommuSession(new UdpChannel());
    /**
     * Each session wraps its own channel, and the CommuSession constructor registers the session
     * as that channel's packet listener, so replies arriving on either transport queue in the
     * matching session.
     */
    protected CommuSession tcpSession = new CommuSession(new TcpChannel());
    protected int timeoutMs = 7000;
    protected boolean stopRequested = false;
    protected boolean autoReconnect = true;
    // Device endpoint defaults
    protected String defaultHost = "192.168.1.188";
    protected int udpPort = 1818;
    protected CommuInterface listener = null;
    protected boolean connecting = false;
    protected boolean connected = false;
    /**
     * Set to true by stop and stopSessions; nothing in this class sets it back to false.
     */
    protected boolean cancelled = false;
    protected ProgramQuery queryHandler = null;
    protected boolean enabled = true;
    protected ConnectionProvider connectionProvider = null;
    protected boolean searching = false;
    protected boolean syncing = false;
    protected int bufferSize = 1024;
    protected boolean logEnabled = true;
    protected int retryLimit = 1;
    protected Device device = null;
    protected TranEventCallback statusListener = null;

    /**
     * Sends a type-1 message with code, channel, extra and a payload; value stays 0 and no times
     * are set, so isTimestamped is false on the receiving side.
     */
    protected void notifyEvent(int value, int channel, int extra, Object payload) {
        if (listener != null) {
            ControlMessage msg = new ControlMessage();
            msg.setType(1);
            msg.setCode(value);
            msg.setChannel(channel);
            msg.setExtra(extra);
            msg.setPayload(payload);
            listener.onMessage(msg);
        }
    }
    /**
     * Reports a count on channel 5: notifyCount(3, 42) gives the listener type 1, code 3, channel
     * 5, value 42, extra 0, a null payload and isTimestamped false.
     */
    protected void notifyCount(int code, int count) {
        if (listener != null) {
            ControlMessage msg = new ControlMessage();
            msg.setType(1);
            msg.setCode(code);
            msg.setChannel(5);
            msg.setValue(count);
            listener.onMessage(msg);
        }
    }

    /**
     * Same as notifyEvent without a payload, so getPayload returns null for the receiver.
     */
    protected void notifyStatus(int code, int channel, int extra) {
        if (listener != null) {
            ControlMessage msg = new ControlMessage();
            msg.setType(1);
            msg.setCode(code);
            msg.setChannel(channel);
            msg.setExtra(extra);
            listener.onMessage(msg);
        }
    }
    /**
     * Hooks such as this one have empty bodies in this class, so calling them on a plain
     * CommuManager has no effect.
     */
    public void onStart() {

    }

    public SysWeatherModel getWeather() {
        return null;
    }

    public void onDeviceUpdated(DeviceModel deviceModel) {

    }

    /**
     * Returns null in this class, so callers need to treat null as no device list.
     */
    public ArrayList queryDevices(ArrayList devices, boolean force, int timeout, boolean extra) throws CommuCancelException {
        return null;
    }

    public void setBrightness(Device device, BrightnessParam brightness, int commandId) {

    }

    public void setCardParams(Device device, CardDeviceParamAll cardParams) {

    }

    public void setEthernet(DeviceModel deviceModel, EthernetSetting ethernetSetting) {

    }

    public void restartDevice(DeviceModel deviceModel) {

    }

    public void setDisplayOptions(boolean isUpdateResource, boolean isUpdateLibrary, int dialOptions, boolean doTimeSyn, boolean doAutoMakeIncre, boolean checkWifiSetting) {

    }

    public void setPlayMode(DeviceModel deviceModel, TaskPlayModeModel model) {

    }

    public void setScreenSize(DeviceModel deviceModel, int power, int commandId) {

    }
    public void setPowerTimer(DeviceModel deviceModel, PowerTimerParam powerTimerParam) {

    }

    public void writeCardParams(Device device, CardDeviceParamAll cardParams) {

    }
    public boolean connectDevice(String sourceFile, int width, int height, boolean udp, boolean tcp, boolean dataPort) {
        return false;
    }
    public void setSmartScan(Device device, SmartScanParam smartScanParam, boolean doSend, boolean isRefresh, SmartScanResult previousScanResult) {

    }

    public void setDeviceLevel(DeviceModel deviceModel, int level) {

    }

    public void syncTime(DeviceModel deviceModel, TimeSynParam timeSynParam) {

    }
    public void setWeather(DeviceModel deviceModel, SysWeatherModel weatherModel) {

    }

    public void refreshDevice(DeviceModel deviceModel) {

    }

    public void setWifi(DeviceModel deviceModel, WifiSetting wifiSetting) {

    }

    public void resetDevice(DeviceModel deviceModel) {

    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setReconnectFlags(boolean autoReconnect, boolean stopRequested) {
        this.autoReconnect = autoReconnect;
        this.stopRequested = stopRequested;
    }
    /**
     * Replaces host and port as a pair; neither session is updated here, so endpoints already set
     * on the sessions keep their values.
     */
    public void setDefaultEndpoint(String defaultHost, int port) {
        this.defaultHost = defaultHost;
        udpPort = port;
    }

    public void onDeviceMessage(DeviceModel deviceModel, String rawMsg) {


    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void onIdle() {

    }
    /**
     * Both sessions pass the name on to their channels as hostAddress. UdpChannel copies that
     * value into a PacketParser only when a sender is first seen, so a name set later does not
     * reach parsers already created until the channel is opened again.
     */
    public void setSessionName(String name) {
        if (udpSession != null) {
            udpSession.setDeviceName(name);
        }
        if (tcpSession != null) {
            tcpSession.setDeviceName(name);
        }
    }

    public void onConfigure(int type, ConfigureModel configureModel) {

    }
    public void setStatusListener(TranEventCallback callback) {
        statusListener = callback;
    }

    /**
     * Cancelling first sets each session's flag so its calls throw CommuCancelException. For UDP
     * it also clears the receive loop's running flag, which lets close finish joining the receive
     * thread. Unlike stop, this does not wait for workerThread.
     */
    protected void stopSessions() {
        cancelled = true;
        udpSession.cancel();
        tcpSession.cancel();
        udpSession.close();
        tcpSession.close();
    }
    public void setListener(CommuInterface listener) {
        this.listener = listener;
    }

    /**
     * Like notifyCount with a time range: notifyRange(7, 1, 1000L, 2000L) gives channel 5, value
     * 1, start 1000 and end 2000. The time setters make isTimestamped true.
     */
    protected void notifyRange(int code, int value, long start, long end) {
        if (listener != null) {
            ControlMessage msg = new ControlMessage();
            msg.setType(1);
            msg.setCode(code);
            msg.setChannel(5);
            msg.setValue(value);
            msg.setStartTime(start);
            msg.setEndTime(end);
            listener.onMessage(msg);
        }
    }
    public void onDeviceAttached(Device device) {

    }

    public void setQueryHandler(ProgramQuery query) {
        queryHandler = query;
    }
    public void onDeviceEvent(Device device, CardInfo cardInfo) {

    }

    public void setConnectionProvider(ConnectionProvider provider) {
        connectionProvider = provider;

    }

    /**
     * Returns null in this class; detectReceiver below does the same.
     */
    public DetectCardResult detectCard(String ipAddr, int port, int timeout) {

        return null;
    }



    public void onReset() {

    }

    public void onPause() {

    }
    public void setDeviceOnline(Device device, boolean online) {

    }

    public DetectRecvCardResult detectReceiver(int type, int index, int timeout) throws CommuCancelException {

        return null;
    }

    /**
     * Order matters here. Sessions are cancelled first so that work on workerThread calling into
     * them gets CommuCancelException. The caller then waits for that thread to end, and only after
     * that are the channels closed, so the thread is not cut off mid-call. A failed join is
     * ignored and closing still happens.
     */
    public void stop() {
        cancelled = true;
        udpSession.cancel();
        tcpSession.cancel();
        if (workerThread != null && workerThread.isAlive()) {
            try {
                workerThread.join();
            } catch (Exception ex) {
            }
        }
        udpSession.close();
        tcpSession.close();

    }

    /**
     * Never started in this class; stop joins it only when it is set and still alive.
     */
    protected Thread workerThread;
    protected Context context;

    public void onProgress(int type, int progress) {

    }
    /**
     * Lets only cancellation escape: CommuCancelException is logged and rethrown, while any other
     * exception is swallowed and the result stays false.
     */
    protected boolean tryConnect(CommuSession session, int timeout) throws CommuCancelException {

        boolean ret = false;
        try {
            ret = session.tryConnect(timeout);
        } catch (CommuCancelException cce) {
            Logger.logInfo("CommuMng.TryConn cancel");
            throw cce;
        } catch (Exception ex) {
        }
        return ret;
    }
    public void onDeviceLoaded(DeviceModel deviceModel) {

    }

    public void upgradeDevice(DeviceModel deviceModel, String filePath, UpgradeModel model, boolean isNewProtocol, boolean is4th) {

    }
    public void onStatus(int status) {

    }

    public void onRefresh() {

    }

    public void onDeviceAdded(DeviceModel deviceModel) {

    }

    public void onDeviceError(Device device, CardInfo cardInfo, String s, int i, int j) {

    }

    /**
     * device is not assigned anywhere in this class, so this returns null unless a subclass sets
     * it.
     */
    public Device getDevice() {
        return device;
    }

    public void onDeviceStatus(Device device, String s) {

    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void onDeviceRemoved(Device device) {

    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
    public void onDeviceInfo(Device device, String json) {

    }

    /**
     * Writes retryLimit (default 1), a field separate from retryCount (default 10).
     */
    public void setCommandRetries(int retries) {
        retryLimit = retries;

    }

    public void onDeviceConnected(DeviceModel deviceModel) {

    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void sendIoTask(DeviceModel deviceModel, TaskExtendIoModel model) {

    }
    public void onProgramList(List list, boolean hasData, String status) {

    }

    public void onDeviceSaved(DeviceModel deviceModel) {

    }

    /**
     * Nothing in this class sets connected, so on a plain CommuManager this stays false.
     */
    public boolean isConnected() {

        return connected;
    }

    public void onDeviceDisconnected(DeviceModel deviceModel) {

    }


    public void sendLockTask(DeviceModel deviceModel, TaskLockModel lockModel) {

    }


    /**
     * Supplied through setQueryHandler and stored in queryHandler; loadPrograms may throw
     * CommuCancelException.
     */
    public interface ProgramQuery {
        ProgramInfo loadPrograms(boolean selectedOnly, boolean updateDetail, CardInfo cardInfo) throws CommuCancelException;

        ProgramInfo createQuery();

        ProgramInfo getSelected();

        /**
         * Plain holder whose items list and properties map start empty rather than null.
         */
        class ProgramInfo {
            public String name;
            public int count;
            public int index;
            public long timestamp;
            public ArrayList items = new ArrayList();
            public HashMap properties = new HashMap();

        }
    }

    /**
     * Stored by setConnectionProvider. The port reaches openConnection as a String, and
     * ConnectionParams defaults to an empty host and password with retryCount 2.
     */
    public interface ConnectionProvider {
        ConnectionParams openConnection(String ipAddr, String port);

        class ConnectionParams {
            public String host = "";
            public String password = "";
            public int retryCount = 2;

        }
    }
}
