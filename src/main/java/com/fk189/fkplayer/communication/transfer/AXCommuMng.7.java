package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import app.commu.core.CommuManager;
import app.commu.core.TcpChannel;
import app.net.Logger;
import app.util.FileHelper;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXRecvPassiveMng;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.communication.model.TaskWeatherModel;
import com.fk189.fkplayer.communication.model.TranFileListModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Hashtable;

public class AXCommuMng extends CommuManager
        implements TranEventHandler, AXPassiveTranEventHandler{


    private TranFileManager listener2 = null;
    private boolean stateFlag = false;
    private boolean modeFlag = false;

    /**
     * Fetches a file set from the device into savePath. It runs three API calls (file list,
     * transfer list, passive port) and then a passive receive. Returns true only if the receive
     * finishes successfully. Any failure, cancel or exception leaves it false.
     */
    private boolean recvFiles(int commuType, String ip, int targetClass, long deviceId, String szPath, String savePath, boolean useSizeProgress, int startProgress, int targetProgress){

        boolean result = false;
        float process = 0f;
        boolean need3 = false;
        TranFileListModel tfm = null;

        try {

            APICallModel command1AX = APICallCreator.buildFileCmd1Call(targetClass, deviceId, szPath);
            APIResultModel result1 = this.doCallApi(tcpSession, command1AX, 12);
            if(result1 == null || result1.getTranFileModel() == null){

            }else{
                tfm = new Gson().fromJson(result1.getTranFileModel().getFiles(), TranFileListModel.class);

                // savePath is deleted and recreated, so anything already in it is lost before the
                // transfer even starts.
                if (FileHelper.fileExists(savePath)) {
                    FileHelper.deleteDir(savePath);
                }
                FileHelper.makeDirs(savePath);
                deleteDirectories(tfm, savePath);

                need3 = true;
            }

            // need3 is set only when the first call returned a file list. Without it no transfer
            // is attempted and only the cleanup in finally runs.
            if(need3) {
                notifyCount(commuType, startProgress);

                APICallModel command3AX = APICallCreator.buildFileCmd3Call(targetClass, deviceId, szPath);
                APIResultModel result3 = this.doCallApi(tcpSession, command3AX, 12);
                if (result3 == null || result3.getTranFileModel() == null) {

                } else {

                    TaskTranFileModel model = result3.getTranFileModel();
                    TranFileListModel tfm2 = new Gson().fromJson(result3.getTranFileModel().getFiles(), TranFileListModel.class);

                    // The device is told to serve on 31818 and recvMng connects to that same port
                    // below, so the two values must stay equal.
                    APICallModel newcmd = APICallCreator.buildPassiveServerPortCall(model, 31818);
                    APIResultModel newresult = this.doCallApi(tcpSession, newcmd, 12);
                    if (newresult == null || newresult.getTranFileModel() == null) {

                    } else {

                        AXRecvPassiveMng recvMng = null;

                        recvMng = new AXRecvPassiveMng();

                        recvMng.setRemoteIP(ip);
                        recvMng.setRemotePort(31818);
                        recvMng.setThreadMaxNum(5);
                        recvMng.setSameTimeTranFileNum(5);
                        recvMng.setPacketMaxSize(4 * 1024);

                        recvMng.setFiles(tfm2.getFiles());
                        recvMng.setWorkPath(savePath);
                        recvMng.setRecvFileMode(true);
                        recvMng.setTranEventHandler(this);


                        // Packet size and delay settings come from inherited fields, so they
                        // follow the manager's current configuration.
                        recvMng.setEnablePacketSize(syncing);
                        recvMng.setPacketSize(bufferSize);
                        recvMng.setEnablePacketDelay(logEnabled);
                        recvMng.setPacketDelay(retryLimit);

                        recvMng.start();

                        // The first 5 points above startProgress are used up by the listing steps.
                        // The transfer reports within minProgress..targetProgress.
                        int minProgress = startProgress + 5;
                        int maxProgress = targetProgress;
                        long nextSignalTime = System.currentTimeMillis();
                        // Clears any earlier cancel so it does not end this loop at once.
                        cancelled = false;


                        Long totalSize = recvMng.getTotalSize();
                        // Report progress about once a second until the transfer ends or is cancelled
                        while (!cancelled) {

                            if (System.currentTimeMillis() - nextSignalTime >= 1000) {
                                nextSignalTime = System.currentTimeMillis();

                                // Scales transferred bytes into the progress range. For example,
                                // with startProgress 10 and targetProgress 95 the range is 15..95.
                                // 50 of 200 bytes gives 80 * 0.25 = 20, so 35 is reported.
                                process = (int) ((maxProgress - minProgress) * (float) recvMng.getTransmittedBytes() / totalSize);

                                if (useSizeProgress) {
                                    notifyRange(commuType, minProgress + (int) process, totalSize, recvMng.getTransmittedBytes());
                                } else {
                                    notifyCount(commuType, minProgress + (int) process);
                                }
                            }

                            if (recvMng.isTranFinished()) {
                                if (recvMng.IsTranSuccess() == true) {
                                    Logger.logDebug(" ===============> tran passive files ok kkkkkkkkkkkkkkkkkkkkk:" + recvMng.getTotalSize() + ":" + recvMng.getTransmittedBytes());

                                    // Forces the final report to the top of the range so rounding
                                    // cannot leave it short of targetProgress.
                                    process = maxProgress - minProgress;
                                    result = true;

                                    if (useSizeProgress) {
                                        notifyRange(commuType, minProgress + (int) process, totalSize, totalSize);
                                    } else {
                                        notifyCount(commuType, minProgress + (int) process);
                                    }
                                } else {
                                    Logger.logDebug(" ===============> tran passive files failed ***************:" + recvMng.getTotalSize() + ":" + recvMng.getTransmittedBytes());

                                    recvMng.stop();
                                }
                                break;
                            }

                            Thread.sleep(1000);
                        }
                    }

                }
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.RecvFiles cancel");
        } catch (Exception e) {
        } finally {

            // Runs on every path, including cancel and errors, so the device's passive transfer
            // state is always ended. Errors here are ignored.
            try {
                APICallModel command2 = APICallCreator.buildPassiveTranFileCall();
                this.doCallApi(tcpSession, command2, 12);

            } catch (Exception e) {
            }
        }

        return result;
    }


    @Override
    public void onStart(){
        // connected guards against a second concurrent run. The worker clears it when getWeather
        // returns.
        if(!connected) {
            connected = true;
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getWeather();
                    connected = false;
                }

            });
            workerThread.start();

        }else{
            // A run is already in progress, so only a status is reported and no thread is started.
            notifyStatus(257, 7, 6);
        }
    }

    @Override
    public SysWeatherModel getWeather() {
        String remote_host = defaultHost;
        int remote_port = udpPort;
        boolean result = false;
        SysWeatherModel model = null;
        // This local shadows the field. Writes meant for the field go through this.connected.
        boolean connected = false;

        try {

            notifyCount(257, 0);
            notifyStatus(257, 6, 0);


            // Try the stored address first; fall back to discovery if it cannot be reached
            if(stopRequested) {
                tcpSession.setEndpoint(remote_host, remote_port);
                connected = this.tryConnect(tcpSession,timeoutMs);
                if(!connected) {
                    // autoReconnect is updated only when the stored address was tried. Otherwise
                    // its earlier value decides whether discovery runs.
                    autoReconnect = true;
                }else{
                    autoReconnect = false;
                }
            }

            if(autoReconnect){
                ArrayList<CardDiscoverResult> list = discoverCards(true, sendInterval);
                // Discovery must find exactly one card. None and several are reported with
                // different status codes, and both return null.
                if(list.size() <= 0){
                    notifyCount(257, 0);
                    notifyStatus(257, 7, 20);
                    stopSessions();
                    this.connected = false;
                    return null;
                }else if(list.size() != 1){
                    notifyCount(257, 0);
                    notifyStatus(257, 7, 23);
                    this.connected = false;
                    return null;
                }

                notifyCount(257, 5);

                remote_host = list.get(0).RemoteIP;
                remote_port = list.get(0).RemotePort;
            }

            // Connects through resume unless the stored-address attempt above already succeeded.
            if(!stopRequested || !connected) {
                tcpSession.setEndpoint(remote_host, remote_port);
                connected = tcpSession.resume();
            }
            if (!connected) {
                notifyStatus(257, 7, 3);
                stopSessions();
                this.connected = false;
                return null;
            }else{
                notifyStatus(257, 3, 0);
            }

            // Progress reported here runs 0 at start, 5 after discovery, 30 once connected and 100
            // on success.
            notifyCount(257, 30);
            APICallModel command1AX = APICallCreator.buildTaskCall6005();
            APIResultModel result1 = this.doCallApi(tcpSession, command1AX, 8);
            if (result1 == null || result1.getWeatherModel() == null) {
                result = false;
            }else{
                TaskWeatherModel model2 = result1.getWeatherModel();
                model = new SysWeatherModel();
                model.setChangeFlag(model2.getChangeFlag());
                model.setDomain(model2.getDomain());
                model.setUpdateCount(model2.getUpdateCount());
                model.setWeatherMode(model2.getWeatherMode());
                model.setWeatherOnOff(model2.getWeatherOnOff());

                result = true;

            }

            if(result){
                notifyCount(257, 100);
                notifyEvent(257, 8, 1, model);
            }else{
                notifyCount(257, 0);
                notifyStatus(257, 7, 4);
            }
        }catch (CommuCancelException e){
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.ReadWeatherSetting cancel");
        }catch (Exception e){
            e.printStackTrace();
            notifyCount(257, 0);
            notifyStatus(257, 7, 4);
        }finally {
            // Closes the sessions on every exit, including the early returns above.
            stopSessions();
        }

        // null whenever the settings were not read. A cancel returns without any status
        // notification.
        return model;
    }

    @Override
    public void onDeviceUpdated(DeviceModel device) {

        APICallModel command = APICallCreator.buildSystemUtilCommand1Call();
        sendCommand(device, 2053, command, 67589);
    }

    @Override
    public ArrayList queryDevices(ArrayList invalidDeviceIds, boolean isSingle, int timeOut, boolean readDeviceParam) throws CommuCancelException {


        long sendTime;
        long recvTime;
        ArrayList<CardDiscoverResult> returnList = new ArrayList<CardDiscoverResult>();
        Hashtable<Object,CardDiscoverResult> cacheHash = new Hashtable<Object,CardDiscoverResult>();
        APICallModel taskCall5000 = null;
        try {

            // If the UDP session cannot be resumed, an empty list is returned.
            if(udpSession.resume()) {

                udpSession.clearResponses();
                GenericCommand req;
                GenericCommand resp;
                sendTime = SystemClock.elapsedRealtime();

                taskCall5000 = APICallCreator.buildTaskCall5000();

                // Broadcast the discovery request and collect answers until the timeout
                do {
                    // Each pass of the outer loop sends the discovery request again. This keeps
                    // probing until the overall timeout, or until one device is found in single
                    // mode.
                    req = new ApiCallPacket(taskCall5000);
                    udpSession.sendCommand(req);

                    recvTime = SystemClock.elapsedRealtime();

                    do {

                        // The inner loop stops after one 300 ms peek with no answer, or 500 ms
                        // after this send. Either way control goes back for another broadcast.
                        resp = udpSession.peekResponse(300);

                        if (resp != null && ApiResultPacket.class.isInstance(resp)) {

                            ApiResultPacket resultPacket = (ApiResultPacket) resp;
                            // Only answers to this request's task ID with result 0 and a detect
                            // model count. Stray or stale packets are skipped.
                            if (resultPacket.getResult() != null && resultPacket.getResult().getTaskID() == taskCall5000.getTaskID()) {
                                if(resultPacket.getResult().getResult() == 0 && resultPacket.getResult().getDetectModel() != null) {

                                    CardDiscoverResult cardFind = new CardDiscoverResult();
                                    cardFind.DeviceInfo = DeviceInfoParam.fromTaskDetectModel(resultPacket.getResult().getDetectModel());
                                    cardFind.RemoteIP = resp.getFrame().getRemoteIp();
                                    cardFind.RemotePort = resp.getFrame().getRemotePort();
                                    cardFind.LocalIP = resp.getFrame().getLocalIp();
                                    cardFind.LocalPort = resp.getFrame().getLocalPort();


                                    // Each answer costs up to a 1000 ms TCP reachability check.
                                    // Unreachable cards are dropped even though they answered.
                                    if (TcpChannel.isReachable(cardFind.RemoteIP,cardFind.RemotePort,1000) == true) {
                                        if (cacheHash.contains(cardFind.DeviceInfo.getDeviceId()) == false) {
                                            // Entries are keyed by device ID, so a device that
                                            // answers several times appears once in the result.
                                            cacheHash.put(cardFind.DeviceInfo.getDeviceId(), cardFind);
                                        }
                                    }
                                }
                            }
                        }

                    } while ((cacheHash.size() <= 0 || !isSingle)
                            && SystemClock.elapsedRealtime() - sendTime < timeOut
                            && SystemClock.elapsedRealtime() - recvTime < 500 && resp != null);

                } while ((cacheHash.size() <= 0 || !isSingle) && SystemClock.elapsedRealtime() - sendTime < timeOut);

            }

        }catch (CommuCancelException e){
            // A cancel closes the socket and rethrows, so no partial list is returned. Other
            // exceptions fall through and return whatever was collected.
            udpSession.close();
            Logger.logInfo("CommuMng.CardDiscoverDirect cancel");
            throw e;
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            udpSession.close();
        }

        returnList.addAll(cacheHash.values());

        for(CardDiscoverResult item:returnList){
            if(item.DeviceInfo != null) {
                // Devices listed in invalidDeviceIds are still returned, but their parameters are
                // not read.
                if(invalidDeviceIds.contains(item.DeviceInfo.getDeviceId()) == false) {
                    Logger.logInfo("==================found newdeivce:" + item.DeviceInfo.getDeviceId());

                    if (readDeviceParam) {
                        Logger.logInfo("==================read newdeivce:" + item.DeviceInfo.getDeviceId());
                        item.DeviceParams = readDeviceParams(item.RemoteIP, item.RemotePort);
                    }
                }
            }
        }

        return returnList;
    }

}
