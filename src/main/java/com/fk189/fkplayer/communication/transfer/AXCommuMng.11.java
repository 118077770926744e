package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.FpgaSessionCommand;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.SenderParamReadResult;
import com.fk189.fkplayer.communication.dataobj.SmartScanParam;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.dataobj.WifiSetting;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskSmartScanModel;
import com.fk189.fkplayer.communication.model.TaskWeatherModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import java.util.ArrayList;
import app.commu.core.CommuManager;
import app.net.Logger;
import app.commu.task.GammaTableSession;
import app.commu.task.SessionRequest;
import app.commu.task.SessionTask;
import session.SmartScanSession;

/**
 * Card communication manager. Each long operation runs on its own worker thread and uses the
 * inherited connected flag as a busy guard, so only one such operation runs at a time.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private TranFileManager listener2 = null;

    /**
     * Set by the first scan with command 5 or 6. Later scans with 5 or 6 then re-scan only when
     * isRefresh is true. Any other scan command clears it.
     */
    private boolean cancelRequested = false;

    @Override
    public void sendSmartScan(Device device, SmartScanParam scanParamm, boolean doSend, boolean isRefresh, SmartScanResult previousScanResult)
    {
        //先要看当前有没有正在执行的指令
        if(connected)
        {
            // Another operation still holds connected, so this request is rejected at once and
            // nothing is queued.
            notifyStatus(104 , 7 , 6);
            return;
        }
        //开始执行新的指令
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int retries = retryCount ;

                notifyStatus(104, 3, 0);
                notifyCount(104, 10);
                try {
                    //读参数，得到参数及方案
                    boolean isSameFpga = false ;
                    if(previousScanResult != null) {
                        isSameFpga = previousScanResult.isDiffFpga() ;
                    }

                    // The first call only reads the card's scan parameters and scheme. Its result
                    // decides whether anything is sent and by which path.
                    TaskSmartScanModel smartScanModel = scanParamm.toTaskSmartScanModel() ;
                    APICallModel apiCallModel = APICallCreator.buildSmartScanCall(smartScanModel);
                    APIResultModel smartScanResult = doCallApi(tcpSession, apiCallModel, 8);

                    boolean readParamFlag = false ;
                    boolean supportFpgaData = false ;//灰度扫描能传FPGA数据
                    // Stays 1 when the read returns nothing. It is then reported with status 7,
                    // because sendOK stays false.
                    int errorcode = 1 ;
                    boolean canScanParam = true ;//进行扫描
                    if(smartScanResult != null){
                        boolean stopScan = false ;
                        // Results 1 and 4 leave readParamFlag false, so nothing is sent. Result 2
                        // is still read but may stop the scan below.
                        switch (smartScanResult.getResult()) {
                            case 1:
                            case 4:
                                errorcode = 4;
                                break;
                            case 2:
                                errorcode = 34;
                                stopScan = true ;
                                readParamFlag = true;
                                break;
                            default:
                                readParamFlag = true;
                                break;
                        }

                        // For current type 1 a result of 2 does not stop the scan. The error code
                        // from the switch is overwritten with 1, and isSameFpga is always cleared
                        // here.
                        if(device.getDeviceModel().getCurrentType() == 1){
                            isSameFpga = false ;
                            errorcode = 1 ;
                            if(smartScanResult.getSmartScanModel() != null && smartScanResult.getSmartScanModel().getSupportFpgaData() == 1){
                                supportFpgaData = true ;
                            }
                        }else{
                            // The early stop happens only for other device types. connected is
                            // cleared by hand because this return skips the reset at the end of
                            // run().
                            if(stopScan){
                                notifyCount(104 , 0);
                                notifyStatus(104 , 7 , errorcode);
                                connected = false;
                                return ;
                            }
                            if(smartScanResult.getSmartScanModel() != null && smartScanResult.getSmartScanModel().getSupportFpgaData() == 1){
                                supportFpgaData = true ;
                                // Only a command 7 scan whose answer carries FPGA result 2 sets
                                // isSameFpga on this path.
                                if(smartScanModel.getScanCmd() == 7 && smartScanResult.getSmartScanModel().getFpgaResult() == 2){
                                    isSameFpga = true ;
                                }
                            }
                        }

                        //指令5、6：已执行过一次后，只有强制刷新时才再次扫描
                        if(scanParamm.scanCmd == 5 || scanParamm.scanCmd == 6){
                            if(cancelRequested){
                                canScanParam = isRefresh ;//如果是强制刷新，才允许扫描参数
                            }else{
                                cancelRequested = true ;
                            }
                        }else{
                            cancelRequested = false ;
                        }

                        // Progress jumps to 70 when the scan is skipped and 30 when it will run,
                        // so the UI does not wait on steps that will not happen.
                        if(!canScanParam){
                            notifyCount(104, 70);
                        }else {
                            notifyCount(104, 30);//读参数OK
                        }
                    }

                    // Starts as readParamFlag, so a skipped send (no doSend, or blocked by
                    // cancelRequested) still counts as success once the parameters were read.
                    boolean sendOK = readParamFlag ;
                    SmartScanResult scanResult ;

                    if(readParamFlag && canScanParam && doSend) {
                        // Command 7 only loads an FPGA program. Type 1 devices get a session
                        // command. Other devices get a file load request for "<programId>.bin",
                        // for example "12.bin" for programId 12.
                        if(scanParamm.scanCmd == 7){
                            if(device.getDeviceModel().getCurrentType() == 1) {
                                SmartScanHelper smartScanHelper = new SmartScanHelper(scanParamm.converToModel()) ;
                                SmartScanSession scanSession = new SmartScanSession(device, smartScanHelper);

                                FpgaSessionCommand cmd = new FpgaSessionCommand(scanSession.buildSession()) ;
                                sendOK = sendFpgaCommand(cmd) ;
                                isSameFpga = false ;
                            }else{

                                String modeValue = "";
                                // The mode string ends up as "3,2".
                                modeValue += "3,";
                                modeValue += "2";
                                String fpgaFile = String.format("%d.bin", scanParamm.programId);

                                notifyCount(104 , 60);

                                APICallModel apiCallModel1 = APICallCreator.buildFpgaFileCommand1Call(fpgaFile, modeValue);
                                APIResultModel fpgaResultModel1 = doCallApi(tcpSession, apiCallModel1, 8);
                                if(fpgaResultModel1 != null){
                                    notifyCount(104 , 90);
                                    if(fpgaResultModel1.getFpgaUtilModel() != null) {
                                        // Any status other than 3 counts as success. If the call
                                        // or its FPGA model is null, sendOK keeps its earlier
                                        // value.
                                        if(fpgaResultModel1.getFpgaUtilModel().getFpgaStatus() != 3){
                                            sendOK = true;
                                        }else{
                                            sendOK = false;
                                        }
                                        if (fpgaResultModel1.getFpgaUtilModel().getFpgaResult() == 2) {
                                            isSameFpga = true;
                                        }
                                    }
                                }

                            }

                            // No module is attached to a command 7 result.
                            scanResult = new SmartScanResult(device.getDeviceModel(), scanParamm, null, canScanParam, supportFpgaData, isSameFpga);
                        }else {

                            // The two gamma calls are added before the smart scan call, so in the
                            // batch they go out first. The same gamma sessions are also kept as
                            // direct commands for the FPGA-data path below.
                            CommuBatchResult batch = new CommuBatchResult(context, 9) ;
                            SmartScanHelper smartScanHelper = new SmartScanHelper(scanParamm.converToModel()) ;
                            SmartScanSession smartScanSession = new SmartScanSession(device, smartScanHelper);

                            APICallModel callSmartScan = APICallCreator.buildFpgaSessionStatusCall(smartScanSession.buildSession(), 6);
                            FpgaSessionCommand setGrayCmd = null ;
                            FpgaSessionCommand setW1Cmd = null;
                            if(scanParamm.scanCmd == 0){
                                //取得灰度表数据
                                GammaTableSession gammaSession1 = new GammaTableSession(smartScanSession.getDevice() , smartScanSession.getModuleEditor() , 0 , 0);
                                APICallModel callGam1 = APICallCreator.buildFpgaSessionStatusCall(gammaSession1.buildSession(), 6);
                                batch.addCall(callGam1);
                                setW1Cmd = new FpgaSessionCommand(gammaSession1.buildSession()) ;

                                GammaTableSession gammaSession2 = new GammaTableSession(smartScanSession.getDevice() , smartScanSession.getModuleEditor() , 0 , 1);
                                APICallModel callGam2 = APICallCreator.buildFpgaSessionStatusCall(gammaSession2.buildSession(), 6);
                                batch.addCall(callGam2);
                                setGrayCmd = new FpgaSessionCommand(gammaSession2.buildSession()) ;
                            }

                            batch.addCall(callSmartScan) ;

                            // The device parameters and the module match the previous scan, so
                            // nothing is sent and the step counts as success.
                            if(previousScanResult != null && previousScanResult.getDeviceModel() != null && previousScanResult.getModuleModel() != null
                                    && Device.sameParams(previousScanResult.getDeviceModel(), smartScanSession.getDevice().getDeviceModel())
                                    && ModuleEditor.isSameModule(previousScanResult.getModuleModel(), smartScanSession.getModuleEditor().getModule())) {
                                //校准参数和上次一样
                                sendOK = true ;
                            }else if(!supportFpgaData){
                                // The batch path is used only when the card reported no FPGA data
                                // support.
                                sendOK = sendBatTask(batch, 104, tcpSession.getHost(), 40, 90) ;
                            }else {
                                // Waits until the FPGA file reports status 1, or until 9 s pass
                                // with no valid answer. Either case ends the wait, so a silent
                                // card cannot hold the thread forever.
                                if (isSameFpga) {
                                    //2s轮询一次FPGA文件状态，直到加载完成或9s内无应答
                                    boolean loadOK = false;
                                    long prevTime1 = SystemClock.elapsedRealtime() ;
                                    long prevTime2 = SystemClock.elapsedRealtime() ;
                                    long prevTime3 = SystemClock.elapsedRealtime() ;
                                    String fpgaFile = String.format("%d.bin", scanParamm.programId);
                                    boolean first = true ;
                                    int percent = 30 ;
                                    notifyCount(104, 33);
                                    while(true) {
                                        // The first pass queries at once. After that, queries are
                                        // at least 2000 ms apart.
                                        if((SystemClock.elapsedRealtime() - prevTime3 >= 2000) || first){
                                            prevTime3 = SystemClock.elapsedRealtime();
                                            APICallModel callfilestatus = APICallCreator.buildFpgaFileCommand4Call(fpgaFile);
                                            APIResultModel respfilestatus = doCallApi(tcpSession, callfilestatus, 1);
                                            if (respfilestatus != null && respfilestatus.getFpgaUtilModel() != null) {
                                                if (respfilestatus.getFpgaUtilModel().getFpgaStatus() == 1) {
                                                    loadOK = true;
                                                }
                                                // Each valid answer restarts the 9 s silence window,
                                                // so a card that keeps answering without reaching
                                                // status 1 keeps the loop running.
                                                prevTime1 = SystemClock.elapsedRealtime();
                                            }else{
                                                if(SystemClock.elapsedRealtime() - prevTime1 >= 9000){
                                                    loadOK = true ;
                                                }
                                            }
                                            first = false ;
                                        }

                                        // Progress shows 33 first, then 35, 40 and so on every 600
                                        // ms. It stops at 60 after six steps, about 3.6 s.
                                        if (SystemClock.elapsedRealtime() - prevTime2 > 600) {
                                            prevTime2 = SystemClock.elapsedRealtime();
                                            percent = percent + 5 ;
                                            if(percent >= 60){
                                                percent = 60 ;
                                            }
                                            notifyCount(104, percent);
                                        }
                                        if(loadOK){
                                            break;
                                        }
                                    }
                                    // Cleared after waiting, so the result built below reports
                                    // isSameFpga as false.
                                    isSameFpga = false ;
                                }else if(device.getDeviceModel().getCurrentType() == 1 && scanParamm.scanCmd == 0){
                                    SessionTask sessionRequest = new SessionRequest(0xFF, 0x0000FFFF);
                                    FpgaSessionCommand cmd = new FpgaSessionCommand(sessionRequest.buildSession());
                                    // The results of these two sends are ignored. Only the sends
                                    // from the scan session onward decide sendOK.
                                    sendFpgaCommand(cmd);
                                    cmd = new FpgaSessionCommand(sessionRequest.buildSession());
                                    sendFpgaCommand(cmd);
                                }

                                // Order is the scan session, then the gamma (0,0) command, then
                                // the gamma (0,1) command. Each later send happens only if the one
                                // before it succeeded, and the two gamma commands exist only for
                                // scan command 0.
                                FpgaSessionCommand cmd = new FpgaSessionCommand(smartScanSession.buildSession()) ;
                                sendOK = sendFpgaCommand(cmd) ;

                                notifyCount(104 , 70);

                                if(sendOK && setW1Cmd != null){
                                    sendOK = sendFpgaCommand(setW1Cmd) ;
                                }

                                notifyCount(104 , 80);

                                if(sendOK && setGrayCmd != null){
                                    sendOK = sendFpgaCommand(setGrayCmd) ;
                                }

                                notifyCount(104 , 90);
                            }

                            scanResult = new SmartScanResult(smartScanSession.getDevice().getDeviceModel(), scanParamm, smartScanSession.getModuleEditor().getModule(), canScanParam, supportFpgaData, isSameFpga);
                        }
                    }else{
                        // Nothing was sent, so the result carries the device and module models
                        // from the previous scan, or nulls when there was none.
                        if(previousScanResult != null) {
                            scanResult = new SmartScanResult(previousScanResult.getDeviceModel(), scanParamm, previousScanResult.getModuleModel(), canScanParam, supportFpgaData, isSameFpga);
                        }else{
                            scanResult = new SmartScanResult(null, scanParamm, null, canScanParam, supportFpgaData, isSameFpga);
                        }
                    }

                    // Success ends with event 8 and the result. Failure ends with event 7 and the
                    // error code, and the same result object is still attached.
                    if(sendOK){
                        notifyCount(104 , 100);
                        notifyEvent(104, 8, 1, scanResult);
                    }else{
                        notifyCount(104 , 0);
                        notifyEvent(104, 7 , errorcode , scanResult);
                    }
                }catch (CommuCancelException exp){
                    // On cancel, no status is reported. Sessions are stopped, and connected is
                    // cleared after the catch.
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendSmartScanCmd cancel");
                    stopSessions();
                }catch(Exception exp){
                    exp.printStackTrace();
                    notifyCount(131105 , 0);
                    notifyStatus(131105, 7, 4);
                    stopSessions();
                }
                // Reached after a normal end and after either catch.
                connected = false;
            }
        });
        workerThread.start();
    }

    @Override
    public void setDeviceLevel(DeviceModel device, final int levelValue){
        //设置设备等级指令
        APICallModel apiCallModel = APICallCreator.buildSystemParam1Call(levelValue);
        // 65686 is 65536 + 150. The other sendCommand wrappers use the same pairing: 65586 for 50,
        // 65792 for 256, and 65609 for 73.
        sendCommand(device, 150, apiCallModel, 65686) ;
    }

    @Override
    public void syncTime(DeviceModel device, TimeSynParam timeSynParam){
        //同步时间指令
        APICallModel apiCallModel = APICallCreator.buildTimingCall(timeSynParam.toTaskTimingModel());
        sendCommand(device, 50, apiCallModel, 65586) ;
    }

    @Override
    public void setWeather(DeviceModel device, SysWeatherModel weatherModel){
        //设置天气预报指令
        APICallModel apiCallModel = APICallCreator.buildWeatherCall(weatherModel) ;
        sendCommand(device, 256, apiCallModel, 65792) ;
    }

    @Override
    public void refreshDevice(final DeviceModel deviceModel1){
        // Same busy guard as the scan: status 7 with code 6 is reported and the request is
        // dropped.
        if(connected)
        {
            notifyStatus(258 , 7 , 6);
            return;
        }
        //开始执行新的指令
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String targetIP = defaultHost;
                int targetPort = udpPort;
                // Default code, kept when the weather check fails without a more specific error.
                int errorcode = 39;
                try {
                    notifyCount(258, 0);
                    notifyStatus(258, 6, 0);
                    boolean ipFound = false ;
                    boolean connOK = false ;
                    // When stopRequested is set, the default host is tried directly first. A
                    // failed attempt switches to discovery by setting autoReconnect. When it is
                    // not set, autoReconnect keeps whatever value it already had.
                    if(stopRequested){
                        //建立session
                        tcpSession.setEndpoint(targetIP, targetPort);
                        connOK = tryConnect(tcpSession, timeoutMs);
                        if (!connOK) {
                            autoReconnect = true;
                        }else{
                            autoReconnect = false;
                            ipFound = true ;
                        }
                    }
                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendInterval);

                        // Discovery must find exactly one card. None gives 20, and more than one
                        // gives 23. The finally block also stops the sessions on these early
                        // returns.
                        if (cards.size() <= 0) {
                            notifyCount(258, 0);
                            errorcode = 20;
                            notifyStatus(258, 7, errorcode);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cards.size() != 1) {
                            notifyCount(258, 0);
                            errorcode = 23;
                            notifyStatus(258, 7, errorcode);
                            connected = false;
                            return;
                        } else {
                            notifyCount(258, 5);//找到唯一IP地址
                            targetIP = cards.get(0).RemoteIP;
                            targetPort = cards.get(0).RemotePort;
                            ipFound = true ;
                        }
                    }
                    // Skipped only when the direct attempt already connected. After discovery,
                    // connOK is still false, so the discovered endpoint is always resumed.
                    if(!ipFound || !connOK){
                        //建立session
                        tcpSession.setEndpoint(targetIP, targetPort);
                        connOK = tcpSession.resume();
                    }
                    if (!connOK) {
                        //没有连接上
                        errorcode = 3;
                        notifyStatus(258, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // A locked card is rejected before its ID is compared.
                    if(isLocked()){
                        errorcode = 41;
                        notifyStatus(258, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return ;
                    }

                    notifyCount(258, 20);

                    //比较CardID
                    int deviceCheck = checkDeviceId(deviceModel1.getDeviceID(), false, 0);
                    // Only a check result of 1 is accepted. Anything else means the card is not
                    // the device being refreshed.
                    if(deviceCheck != 1){
                        errorcode = 37;
                        notifyStatus(258, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(258, 50);
                    notifyStatus(258, 3, 0);
                    // The first request reads the weather settings. A missing answer or a missing
                    // weather model fails with code 4.
                    APICallModel apiCallModel = APICallCreator.buildTaskCall6005() ;
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel,8);

                    SysWeatherModel sysWeatherModel = null;
                    if(apiResultModel != null && apiResultModel.getWeatherModel() != null){
                        TaskWeatherModel taskWeatherModel = apiResultModel.getWeatherModel() ;
                        sysWeatherModel = new SysWeatherModel() ;
                        sysWeatherModel.setChangeFlag(taskWeatherModel.getChangeFlag());
                        sysWeatherModel.setDomain(taskWeatherModel.getDomain());
                        sysWeatherModel.setUpdateCount(taskWeatherModel.getUpdateCount()) ;
                        sysWeatherModel.setWeatherMode(taskWeatherModel.getWeatherMode());
                        sysWeatherModel.setWeatherOnOff(taskWeatherModel.getWeatherOnOff());
                        connOK = true ;
                    }else{
                        connOK = false ;
                    }

                    if (!connOK || sysWeatherModel == null) {
                        //发送指令失败
                        errorcode = 4;
                        notifyCount(258, 0);
                        notifyStatus(258, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // The second read runs only when weather is switched on. A card that reports
                    // weather off fails with 39.
                    if(sysWeatherModel.getWeatherOnOff()) {
                        //连接OK，看回来的数据显示是否正常
                        APICallModel apiCallModel1 = APICallCreator.buildTaskCall2001() ;
                        APIResultModel apiResultModel1 = doCallApi(tcpSession, apiCallModel1,8);
                        connOK = false ;
                        if(apiResultModel1 != null) {
                            // Weather must still be on in the second answer. A null answer gives 4
                            // instead of 39.
                            if(apiResultModel1.getWeatherModel() != null && apiResultModel1.getWeatherModel().getWeatherOnOff()) {
                                connOK = true ;
                            }else{
                                errorcode = 39;
                            }
                        }else{
                            errorcode = 4;
                        }
                        if (connOK) {
                            notifyCount(258, 100);
                            notifyStatus(258, 8, 1);
                        }else {
                            notifyCount(258, 0);
                            notifyStatus(258, 7, errorcode);
                        }
                    }else {
                        errorcode = 39;
                        notifyCount(258, 0);
                        notifyStatus(258, 7, errorcode);
                        stopSessions();
                        connected = false;
                    }
                }catch (CommuCancelException exp){
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");
                }catch(Exception exp){
                    exp.printStackTrace();
                    errorcode = 4;
                    notifyCount(258, 0);
                    notifyStatus(258, 7, errorcode);
                }finally{
                    stopSessions();
                }
                // The finally block has already stopped the sessions on every path. This clears
                // the busy flag after a normal end or a caught exception.
                connected = false;
            }
        });
        workerThread.start();
    }

    @Override
    public void setWifi(DeviceModel device, WifiSetting wifiSettingModel){
        //设置WIFI指令
        APICallModel apiCallModel = APICallCreator.buildWifiCall(wifiSettingModel.toTaskWifiModel());
        sendCommand(device, 73, apiCallModel, 65609) ;
    }

    @Override
    public void resetDevice(final DeviceModel deviceModel){
        // Same busy guard, reported under 2049.
        if(connected)
        {
            notifyStatus(2049, 7 , 6);
            return;
        }
        //开始执行新的指令
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String targetIP = defaultHost;
                int targetPort = udpPort;
                // Left unassigned on purpose. Every path that reports it assigns it first.
                int errorcode;
                try{
                    notifyCount(2049, 0);
                    notifyStatus(2049, 6, 0);
                    boolean ipFound = false ;
                    boolean connOK = false ;
                    // Same connect-then-discover sequence as refreshDevice, reported under 2049.
                    if(stopRequested){
                        //建立session
                        tcpSession.setEndpoint(targetIP, targetPort);
                        connOK = tryConnect(tcpSession, timeoutMs);
                        if (!connOK) {
                            autoReconnect = true;
                        }else{
                            autoReconnect = false;
                            ipFound = true ;
                        }
                    }
                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendInterval);

                        if (cards.size() <= 0) {
                            notifyCount(2049, 0);
                            errorcode = 20;
                            notifyStatus(2049, 7, errorcode);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cards.size() != 1) {
                            notifyCount(2049, 0);
                            errorcode = 23;
                            notifyStatus(2049, 7, errorcode);
                            connected = false;
                            return;
                        } else {
                            notifyCount(2049, 5);//找到唯一IP地址
                            targetIP = cards.get(0).RemoteIP;
                            targetPort = cards.get(0).RemotePort;
                            ipFound = true ;
                        }
                    }
                    if(!ipFound || !connOK){
                        //建立session
                        tcpSession.setEndpoint(targetIP, targetPort);
                        connOK = tcpSession.resume();
                    }
                    if (!connOK) {
                        //没有连接上
                        errorcode = 3;
                        notifyStatus(2049, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2049, 3, 0);
                    notifyCount(2049, 30);

                    //取出硬件卡相关配置
                    ConfigureModel configureModel = readConfigure();

                    if(configureModel == null){
                        //未连上
                        errorcode = 3;
                        notifyStatus(2049, 7, errorcode);
                        stopSessions();
                        connected = false;
                        return;
                    }else if(deviceModel == null || configureModel.getDeviceID().equals(deviceModel.getDeviceID())){
                        int retries = retryCount ;
                        //读取显示屏参数
                        SenderParamReadResult param = new SenderParamReadResult() ;
                        com.fk189.fkplayer.model.DeviceModel = deviceModel;

                        notifyCount(2049, 40);
                        connOK = false ;

                        APICallModel apiCallModel = APICallCreator.buildTaskCall6006() ;
                        APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel,8);
                        // Success depends only on reading the sender parameters.
                        if(apiResultModel != null && apiResultModel.getSendParameterModel() != null){
                            param.SenderParam = apiResultModel.getSendParameterModel();
                            connOK = true ;
                        }

                        if(connOK) {
                            // The FPGA status is read only after the sender parameters were read.
                            // If this read fails, param.Fpga stays unset but the operation still
                            // succeeds.
                            apiCallModel = APICallCreator.buildFpgaCommand5Call();
                            apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                            if (apiResultModel != null) {
                                //读取FPGA状态
                                param.Fpga = apiResultModel.getFpgaUtilModel();
                            }
                        }

                        // Sessions are closed before the result is reported. The finally block
                        // closes them again.
                        stopSessions();

                        if(connOK){
                            notifyCount(2049, 100);
                            // The event carries the parameters read, and when available the FPGA
                            // state, as a SenderParamReadResult.
                            notifyEvent(2049, 8, 1 , param);
                        }else {
                            errorcode = 4;
                            notifyCount(2049, 0);
                            notifyStatus(2049, 7, errorcode);
                        }
                    }else{
                        errorcode = 37;
                        notifyStatus(2049, 7, errorcode);
                        stopSessions();
                        connected = false;
                    }
                }catch (CommuCancelException exp){
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DisplayParamRead cancel");
                }catch(Exception exp){
                    exp.printStackTrace();
                    errorcode = 4;
                    notifyCount(2049, 0);
                    notifyStatus(2049, 7, errorcode);
                }finally{
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }
}
