package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.files.FileUtils2;
import app.net.Logger;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.TaskApiCallBatModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.model.DeviceModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import lombok.SneakyThrows;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.DeviceConfigSession;
import app.commu.task.GammaTableSession;
import app.commu.task.ReadDeviceSession;
import app.commu.task.SessionTask;
import com.fk189.fkplayer.communication.command.FpgaSessionCommand;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.command.OutgoingCommand;
import com.fk189.fkplayer.communication.command.IdPairCommand;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.control.Device;
import app.util.StringUtils;
import app.commu.core.CommuSession;
import com.fk189.fkplayer.communication.dataobj.BootParamFactory;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import app.commu.task.ConnectSettingParser;
import app.commu.task.ConnectSettingSession;
import app.commu.task.DeviceInfoSession;
import android.os.SystemClock;
import com.fk189.fkplayer.communication.dataobj.UpgradeStatusResult;
import com.fk189.fkplayer.communication.model.TaskUpgradeModel;
import com.fk189.fkplayer.model.UpgradeModel;
import app.commu.task.CommandLoader;
import app.commu.task.CommandLoaderFactory;
import com.fk189.fkplayer.communication.model.TranFileListModel;
import com.fk189.fkplayer.communication.model.TranFileModel;
import com.fk189.fkplayer.model.RecvCardModel;
import app.util.FileHelper;
import java.util.Collections;
import java.util.Comparator;
import app.commu.core.TcpChannel;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXRecvPassiveMng;
import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;
import com.fk189.fkplayer.communication.model.TaskWeatherModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.google.gson.Gson;
import java.util.Hashtable;
import com.fk189.fkplayer.communication.dataobj.BrightnessParam;
import com.fk189.fkplayer.communication.dataobj.EthernetSetting;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.dataobj.WifiSetting;
import com.fk189.fkplayer.communication.model.PlayFileModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.communication.model.TaskWifiModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.ConfigureModel;
import com.google.gson.reflect.TypeToken;
import app.util.BitmapUtils;
import java.util.Map;
import com.fk189.fkplayer.communication.dataobj.PowerTimerParam;
import fpga.DeviceFpgaSessionBuilder;
import java.io.File;
import java.util.UUID;
import com.fk189.fkplayer.communication.dataobj.SenderParamReadResult;
import com.fk189.fkplayer.communication.dataobj.SmartScanParam;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.communication.model.TaskSmartScanModel;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.SmartScanHelper;
import app.commu.task.SessionRequest;
import session.SmartScanSession;
import com.fk189.fkplayer.communication.dataobj.ConnectCfgReadResult;
import com.fk189.fkplayer.communication.model.TaskConfigureModel;
import java.lang.reflect.Type;
import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.communication.dataobj.DetectRecvCardResult;
import app.commu.task.RecvCardTaskResult;
import com.fk189.fkplayer.communication.model.TaskLcdParameterModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import app.commu.task.ChipConfigSession;
import app.commu.task.AckSession;
import app.commu.task.FileSendSession;
import app.commu.task.RecvCardGroup;
import app.commu.task.ResetSession;

public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private TranFileManager activeTransfer = null;

    private boolean cancelRequested = false;
    private boolean busy = false;

    /**
     * Runs one batch job: it sends the batch files, then the batch call. The file phase uses
     * progress from startProgress to endProgress - 5, and the batch call uses the last 5 points.
     * For example, start 10 and end 100 gives files 10..95. Returns true once the batch call gets
     * any reply. A cancel is rethrown, and any other exception gives false.
     */
    private boolean sendBatTask(ApiCallBatch apiBat, int channel, String addrIP, int startProgress,
                                int endProgress) throws CommuCancelException {
        boolean ret = false;

        try {
            notifyCount(channel, startProgress);

            TaskApiCallBatModel model = apiBat.buildBatch(2);
            if (model == null) {
                notifyCount(channel, 0);
                notifyStatus(channel, 7, 4);
                stopSessions();
                return ret;
            }

            // 数据文件
            final String batFilesPath = apiBat.getBatchDir();
            final String batId = model.getBatId();

            // 先发送文件
            int endFileProgress = endProgress - 5;
            // The result is 1 on success, 9 when the card reports busy, and 10 or 0 on other
            // failures. Only 9 is mapped to its own status, 35. All other failures report 4.
            int res = sendBatFiles(channel, addrIP, batFilesPath, batId, startProgress, endFileProgress);
            if (res != 1) {
                notifyCount(channel, 0);
                if (res == 9) {
                    notifyStatus(channel, 7, 35);
                } else {
                    notifyStatus(channel, 7, 4);
                }
                stopSessions();
                return ret;
            }

            Logger.logInfo("==== tran bat files ====> OK");

            // 发送操作指令
            notifyCount(channel, endFileProgress);
            APICallModel call = APICallCreator.buildApiCallBatCall(model);
            APIResultModel resultModel = doCallApi(tcpSession, call, 8);
            // Any reply that carries a batch model returns true, even when batStatus is not 1.
            if (resultModel != null && resultModel.getApiCallBatModel() != null) {
                // 只要收到回复即视为成功，批处理状态仅记录日志
                ret = true;
                if (resultModel.getApiCallBatModel().getBatStatus() != 1) {
                    Logger.logDebug("==============send bat failed:" + resultModel.getApiCallBatModel().getBatStatus());
                } else {
                    Logger.logInfo("==============send bat succ");
                }
            }

            notifyCount(channel, endProgress);
        } catch (CommuCancelException e1) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendApiBat cancel");
            throw e1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including a cancel and the early returns, so the batch is
            // always released.
            apiBat.deleteBatchDir();
        }

        return ret;
    }

    @SneakyThrows
    private int checkCardState() {
        int ret = 0;

        try {
            // 查询当前是否传输文件状态
            APICallModel callModel = APICallCreator.buildTranFileCommand9Call(4);
            APIResultModel resultModel = doCallApi(tcpSession, callModel, 10);
            if (resultModel != null && resultModel.getTranFileModel() != null) {
                if (resultModel.getTranFileModel().getTranStatus() == 1) {
                    Logger.logDebug(":XXXXXXXXXXXXXXX CARD BUSY XXXXXXXXXXXXXXX");
                    ret = 9;
                } else {
                    ret = 1;
                }
            } else {
                if (getDevice() != null) {
                    Logger.logDebug(getDevice().getDeviceModel().getDeviceID() + ":XXXXXXXXXXXXXXX NOT START XXXXXXXXXXXXXXX");
                } else {
                    Logger.logDebug(":XXXXXXXXXXXXXXX NOT START XXXXXXXXXXXXXXX");
                }
            }
        } catch (Exception e2) {
            // 取消异常由 doCallApi 抛出（未声明），原样向上抛出
            if (e2 instanceof CommuCancelException) {
                throw e2;
            }
            e2.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 1 when all files arrived with no error files. Returns 9 if the card is busy at the
     * start, 10 if the card answers the parameter call with tranStatus 2, and 0 for every other
     * failure.
     */
    private int sendBatFiles(int channel, String addrIP, String batFilesPath, String batId, float startProgress,
                             float endProgress) throws CommuCancelException {
        int ret = 0;

        boolean success = false;

        try {
            notifyStatus(channel, 3, 0); // 正在发送...

            // 通知开始发送文件列表
            APICallModel callModel = APICallCreator.buildTranFileCommand1Call(4);
            APIResultModel resultModel = doCallApi(tcpSession, callModel, 8);
            if (resultModel == null || resultModel.getTranFileModel() == null) {
                Logger.logDebug(":XXXXXXXXXXXXXXX SEND FILE START FAILEDXXXXXXXXXXXXXX");
                return ret;
            } else if (resultModel.getTranFileModel().getTranStatus() == 1) {
                Logger.logDebug(":XXXXXXXXXXXXXXX CARD BUSY XXXXXXXXXXXXXXX");
                return 9;
            }

            HashMap<String, FkFile> fileMap = new HashMap<>();
            List<FkFile> fileFiles = new ArrayList<>();
            long totalLen = FileUtils2.loadFiles(batFilesPath, fileMap, fileFiles);

            // paramSendTime is reset on every reply. Replies with status 4 (clearing play data)
            // keep extending the wait, while missing replies do not. The loop ends 15 s after the
            // last reply, or after the first send if no reply comes.
            long paramSendTime = System.currentTimeMillis();
            APICallModel model = APICallCreator.buildFileSendCall(4, 0, 0, fileFiles.size(), totalLen, batId);

            success = false;

            TaskTranFileModel tfm = null;
            do {
                resultModel = doCallApi(tcpSession, model, 20);
                if (resultModel != null && resultModel.getTranFileModel() != null) {
                    paramSendTime = System.currentTimeMillis();

                    if (resultModel.getTranFileModel().getTranStatus() == 2) {
                        success = false;
                        ret = 10;
                        break;
                    }

                    if (resultModel.getTranFileModel().getTranStatus() == 3) {
                        success = false;
                        ret = 0;
                        break;
                    }

                    // Any status other than 2, 3 or 4 accepts the parameters. The reply's model is
                    // kept as tfm for sendTranFiles.
                    if (resultModel.getTranFileModel().getTranStatus() != 4) {
                        tfm = resultModel.getTranFileModel();
                        success = true;
                        break;
                    } else {
                        Logger.logInfo("clear play data ======>>>>");
                    }
                }
            }
            while (System.currentTimeMillis() - paramSendTime <= 15000 && !success);

            if (!success) {
                return ret;
            }

            Logger.logInfo("SendFiles Send TranFileParamCmd ok");

            // orderedFiles keeps the full size-sorted list for the transfer step. Only largeFiles
            // is consumed below.
            List<FkFile> orderedFiles = FileUtils2.sortBySize(fileFiles);
            List<FkFile> largeFiles = TranFileManager.filterLargeFiles(orderedFiles);

            if (largeFiles.size() > 0) {
                success = false;
                boolean finish = false;

                // Announces the large files in batches of at most 12, each marked preCreate. For
                // example, 30 files go as 12, 12, 6. The loop succeeds only when the last batch
                // gets a reply. A batch with no reply ends it with failure.
                do {
                    List<FkFile> sendFiles = new ArrayList<>();
                    if (largeFiles.size() > 12) {
                        sendFiles.clear();

                        for (int i = 0; i < 12; i++) {
                            largeFiles.get(0).setPreCreate(true);
                            sendFiles.add(largeFiles.get(0));
                            largeFiles.remove(0);
                        }
                    } else {
                        sendFiles.clear();

                        int count = largeFiles.size();
                        for (int i = 0; i < count; i++) {
                            largeFiles.get(0).setPreCreate(true);
                            sendFiles.add(largeFiles.get(0));
                            largeFiles.remove(0);
                        }
                    }

                    callModel = APICallCreator.buildFileListCommand7Call(sendFiles);
                    resultModel = doCallApi(tcpSession, callModel, 10);

                    if (resultModel != null && resultModel.getTranFileModel() != null) {
                        if (largeFiles.size() == 0) {
                            finish = true;
                            success = true;
                        }
                    } else {
                        finish = true;
                        success = false;
                    }
                }
                while (!finish);
            } else {
                success = true;
            }

            if (!success) {
                return ret;
            }

            // The file transfer gets the span endProgress - startProgress, offset by
            // startProgress.
            success = sendTranFiles(channel, addrIP, orderedFiles, tfm, endProgress - startProgress, false, false,
                    startProgress, false, false);

            if (!success) {
                // 发送具体文件失败
                callModel = APICallCreator.buildTranFileCommand10Call(4);
                resultModel = doCallApi(tcpSession, callModel, 8);
                return ret;
            }

            Logger.logDebug("==== tran bat file CHECK STS");
            success = false;

            // Polls the transfer status. 7 means finished, and it counts as success only with no
            // error files. 5 means still running, so it polls again after 500 ms for as long as
            // the card keeps reporting 5. Any other status, or no reply, is a failure.
            do {
                callModel = APICallCreator.buildTranFileCommand5Call(4);
                resultModel = doCallApi(tcpSession, callModel, 8);
                if (resultModel != null && resultModel.getTranFileModel() != null) {
                    if (resultModel.getTranFileModel().getTranStatus() == 7) {
                        success = resultModel.getTranFileModel().getErrFileCount() == 0;
                        Logger.logInfo("bat file traning finish======>>>>" + (success ? 1 : 0));
                        break;
                    } else if (resultModel.getTranFileModel().getTranStatus() == 5) {
                        Logger.logDebug("bat file traning wait======>>>>");
                        // 等待500毫秒
                        Thread.sleep(500);
                    } else {
                        Logger.logDebug("bat file traning error ======>>>>" + resultModel.getTranFileModel().getTranStatus());
                        success = false;
                        break;
                    }
                } else {
                    Logger.logDebug("bat file traning  no recv ======>>>>");
                    success = false;
                    break;
                }
            } while (true);

            ret = success ? 1 : 0;
        } catch (Exception e) {
            // 取消异常由 doCallApi 抛出（未声明），原样向上抛出
            if (e instanceof CommuCancelException) {
                Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendApiBatFiles cancel");
                throw (CommuCancelException) e;
            }
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Sends one API call on a worker thread. The connected flag allows only one job at a time. A
     * second call while one runs reports status 6 and returns. sendCh2 is not read here.
     */
    private void sendCommand(DeviceModel model, int channel, final APICallModel sendCall2, int sendCh2) {
        if (connected) {
            notifyStatus(channel, 7, 6);
            return;
        }

        connected = true;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String addrIP = defaultHost;
                int udpPort = AXCommuMng.this.udpPort;

                try {
                    notifyCount(channel, 0);
                    notifyStatus(channel, 6, 0);

                    boolean lastSuccess = false;
                    boolean checkConnect = false;
                    // When stopRequested is set, the default host is tried directly first. If that
                    // fails, autoReconnect is turned on so that discovery runs instead.
                    if (stopRequested) {
                        tcpSession.setEndpoint(addrIP, udpPort);
                        lastSuccess = checkConnect = tryConnect(tcpSession, timeoutMs);

                        if (!lastSuccess) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    // Discovery must find exactly one card. None reports 20, and more than one
                    // reports 23. The found card's address replaces the default endpoint.
                    if (autoReconnect) {
                        // 开始接收任意设备。
                        ArrayList<CardDiscoverResult> discoverList = discoverDirect(true, sendInterval);

                        if (discoverList.size() <= 0) {
                            notifyCount(channel, 0);
                            notifyStatus(channel, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (discoverList.size() != 1) {
                            notifyCount(channel, 0);
                            notifyStatus(channel, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(channel, 5);

                        addrIP = discoverList.get(0).RemoteIP;
                        udpPort = discoverList.get(0).RemotePort;
                    }

                    // Resume is skipped only when the direct connect above already succeeded.
                    // Otherwise the session is pointed at the chosen endpoint and resumed.
                    if (!(stopRequested && checkConnect)) {
                        tcpSession.setEndpoint(addrIP, udpPort);
                        lastSuccess = tcpSession.resume();
                    }

                    if (!lastSuccess) {
                        notifyStatus(channel, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(channel, 3, 0);
                    notifyCount(channel, 30);

                    // The card must answer with the expected device ID before the call is sent.
                    // Any result other than 1 reports 37.
                    if (checkDeviceId(model.getDeviceID(), false, 0) != 1) {
                        notifyStatus(channel, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(channel, 50);
                    notifyStatus(channel, 3, 0);

                    boolean isSendSucc = false;
                    // Any non-null reply counts as success. Its content is not checked.
                    APIResultModel resultModel = doCallApi(tcpSession, sendCall2, 8);
                    if (resultModel != null) {
                        isSendSucc = true;
                    }

                    if (isSendSucc) {
                        notifyCount(channel, 100);
                        notifyStatus(channel, 8, 1);
                    } else {
                        notifyCount(channel, 0);
                        notifyStatus(channel, 7, 4);
                    }
                } catch (Exception e) {
                    // 取消异常由 doCallApi 抛出（未声明）
                    if (e instanceof CommuCancelException) {
                        Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");
                    } else {
                        e.printStackTrace();
                        notifyCount(channel, 0);
                        notifyStatus(channel, 7, 4);
                    }
                } finally {
                    stopSessions();
                }
                // Reached after the catch paths. Each return inside the try clears connected
                // itself, and stopSessions in the finally block also runs for those returns.
                connected = false;
            }
        });
        workerThread.start();
    }

    /**
     * Same flow as sendCommand, with a lock check added. The lock and device-ID results, and the
     * 30 progress mark, go to checkChannel. Connection, send progress and the final status go to
     * channel. sendCh2 is not read here.
     */
    private void sendCommandAfterCheck(DeviceModel model, int checkChannel, final APICallModel sendCall2, final int channel,
                                        int sendCh2) {
        if (connected) {
            notifyStatus(channel, 7, 6);
            return;
        }

        connected = true;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String addrIP = defaultHost;
                int udpPort = AXCommuMng.this.udpPort;

                try {
                    notifyCount(channel, 0);
                    notifyStatus(channel, 6, 0);

                    boolean lastSuccess = false;
                    boolean checkConnect = false;
                    if (stopRequested) {
                        tcpSession.setEndpoint(addrIP, udpPort);
                        lastSuccess = checkConnect = tryConnect(tcpSession, timeoutMs);

                        if (!lastSuccess) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if (autoReconnect) {
                        // 开始接收任意设备。
                        ArrayList<CardDiscoverResult> discoverList = discoverDirect(true, sendInterval);

                        if (discoverList.size() <= 0) {
                            notifyCount(channel, 0);
                            notifyStatus(channel, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (discoverList.size() != 1) {
                            notifyCount(channel, 0);
                            notifyStatus(channel, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(channel, 5);

                        addrIP = discoverList.get(0).RemoteIP;
                        udpPort = discoverList.get(0).RemotePort;
                    }

                    if (!(stopRequested && checkConnect)) {
                        tcpSession.setEndpoint(addrIP, udpPort);
                        lastSuccess = tcpSession.resume();
                    }

                    if (!lastSuccess) {
                        notifyStatus(channel, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // The lock is checked after the connection is made and before the device ID. A
                    // locked card reports 41 on checkChannel.
                    if (isLocked()) {
                        // 卡有了上锁状态
                        notifyStatus(checkChannel, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(checkChannel, 3, 0);
                    notifyCount(checkChannel, 30);

                    if (checkDeviceId(model.getDeviceID(), false, 0) != 1) {
                        notifyStatus(checkChannel, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // From here progress switches back to channel for the actual send.
                    notifyCount(channel, 50);
                    notifyStatus(channel, 3, 0);

                    boolean isSendSucc = false;
                    APIResultModel resultModel = doCallApi(tcpSession, sendCall2, 8);
                    if (resultModel != null) {
                        isSendSucc = true;
                    }

                    if (isSendSucc) {
                        notifyCount(channel, 100);
                        notifyStatus(channel, 8, 1);
                    } else {
                        notifyCount(channel, 0);
                        notifyStatus(channel, 7, 4);
                    }
                } catch (Exception e) {
                    // 取消异常由 doCallApi 抛出（未声明）
                    if (e instanceof CommuCancelException) {
                        Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");
                    } else {
                        e.printStackTrace();
                        notifyCount(channel, 0);
                        notifyStatus(channel, 7, 4);
                    }
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // (piece notes) /**
    // * Communication manager that sends display parameters and files to a card. Each send runs on one
    // * background worker thread and reports through notifyCount and notifyStatus under task index 64.
    // */



    /**
     * Sends parameters, module data, enabled correction tables and then one session batch. The
     * `connected` flag is the busy marker: a second call while a send is running only reports a
     * status and returns.
     */
    private void startSendDisplayParam(final Device device, final CardDeviceParamAll param)
    {
        if(connected)
        {
            notifyStatus(64, 7, 6);
            return;
        }
        connected = true;
        // Every early return below is inside the try, so the finally still calls stopSessions. The
        // `connected = false` after the finally is skipped by those returns, so each return clears
        // the flag itself.
        workerThread = new Thread(new Runnable(){
            @Override
            public void run()
            {
                boolean bRet = false;
                boolean bConnect = false;
                String connectHost = defaultHost;
                int connPort = udpPort;
                try
                {
                    notifyCount(64, 0);
                    notifyStatus(64, 6, 0);
                    // With stopRequested set, a direct connect to the default host and port is
                    // tried first. Only if that fails does autoReconnect switch the run to
                    // discovery.
                    if(stopRequested)
                    {
                        tcpSession.setEndpoint(connectHost, connPort);
                        bConnect = tryConnect(tcpSession, timeoutMs);
                        if(!bConnect)
                        {
                            autoReconnect = true;
                        }
                        else
                        {
                            autoReconnect = false;
                            bRet = true;
                        }
                    }
                    if(autoReconnect)
                    {
                        // Discovery must find exactly one card. None and several each end the send
                        // with their own status, and only a single card replaces the host and
                        // port.
                        ArrayList cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        else if(cards.size() != 1)
                        {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 23);
                            connected = false;
                            return;
                        }
                        else
                        {
                            notifyCount(64, 5);
                            connectHost = ((CardDiscoverResult)cards.get(0)).RemoteIP;
                            connPort = ((CardDiscoverResult)cards.get(0)).RemotePort;

                        }
                    }
                    // The session is resumed here unless the direct connect above already
                    // succeeded. The endpoint is either the default one or the discovered card,
                    // and resume decides bRet.
                    if(!stopRequested || !bConnect)
                    {
                        tcpSession.setEndpoint(connectHost, connPort);
                        bRet = tcpSession.resume();
                    }
                    if(!bRet)
                    {
                        notifyStatus(64, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    if(isLocked())
                    {
                        notifyStatus(64, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(64, 3, 0);
                    notifyCount(64, 5);
                    // The send goes on only when the device id check returns exactly 1.
                    if(checkDeviceId(param.DeviceId, false, 0) != 1)
                    {
                        notifyStatus(64, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    // Only card state 1 continues. State 9 gets its own failure status, and every
                    // other value gets the generic one.
                    int cardState = checkCardState();
                    if (cardState != 1) {
                        notifyCount(64, 0);
                        if (cardState == 9)
                            notifyStatus(64, 7, 35);
                        else
                            notifyStatus(64, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    TaskParameterModel paramModel = param.getTaskParameterModel();
                    if(device == null || device.getDeviceModel() == null || paramModel == null) {
                        notifyStatus(64, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    //查看Fpga工作状态
                    boolean bFpgaBusy = false;
                    int tick = retryCount;
                    DeviceModel deviceModel = device.getDeviceModel();
                    String fpgaFile = deviceModel.getFpgaFile();
                    // Queries the FPGA file state, and only status 3 counts as busy. A null reply
                    // or a reply without a util model is treated as not busy, so the send
                    // continues.
                    APICallModel apiCallModel = APICallCreator.buildFpgaFileCommand7Call(fpgaFile);
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                    if (apiResultModel != null) {
                        notifyCount(64, 8);
                        if (apiResultModel.getFpgaUtilModel() != null) {
                            bFpgaBusy = apiResultModel.getFpgaUtilModel().getFpgaStatus() == 3;
                        }
                    }
                    if (bFpgaBusy) {
                        notifyCount(64, 0);
                        notifyStatus(64, 7, 34);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // A reply with result 2 aborts at once. A null reply only clears bRet, which
                    // skips the module call, the tables and the batch, and ends in the failure
                    // report at the bottom.
                    APICallModel apiInfoCallModel = APICallCreator.buildParameterCall(param.getTaskParameterModel());
                    apiResultModel = doCallApi(tcpSession, apiInfoCallModel, 8);
                    bRet = false;
                    if (apiResultModel != null) {
                        if (apiResultModel.getResult() == 2) {
                            notifyStatus(64, 7, 34);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        bRet = true;
                    }
                    // Progress steps in order: 5 after connect, 8 after the FPGA query, 10 and 20
                    // after parameters and module, 25 to 45 for the tables, 50 to 95 inside the
                    // batch, and 100 at the end.
                    notifyCount(64, 10);
                    if (bRet) {
                        TaskModuleModel taskModuleModel = param.getTaskModuleModel(device);
                        if (taskModuleModel == null) {
                            notifyStatus(64, 7, 34);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        apiInfoCallModel = APICallCreator.buildModuleCall(taskModuleModel);
                        apiResultModel = doCallApi(tcpSession, apiInfoCallModel, 8);
                        bRet = false;
                        if (apiResultModel != null) {
                            if (apiResultModel.getResult() == 2) {
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            }
                            bRet = true;
                        }
                        notifyCount(64, 20);
                    }

                    // The correction tables go in a fixed order with type codes 1 to 5: gamma,
                    // red, green, blue, dot. Each is sent only when it is enabled, not empty, and
                    // every earlier step succeeded. A null reply clears bRet and skips all later
                    // tables and the batch.
                    if (deviceModel.getUseGammaTab() && bRet && !StringUtils.isNullOrEmpty(deviceModel.getGammaTable()))
                    {
                        apiCallModel = APICallCreator.buildCorrectTabCall(1, deviceModel.getGammaTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 25);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseRedCorrectionTab() && bRet && !StringUtils.isNullOrEmpty(deviceModel.getRedCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(2, deviceModel.getRedCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 30);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseGreenCorrectionTab() && bRet && !StringUtils.isNullOrEmpty(deviceModel.getGreenCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(3, deviceModel.getGreenCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 35);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseBlueCorrectionTab() && bRet && !StringUtils.isNullOrEmpty(deviceModel.getBlueCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(4, deviceModel.getBlueCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 40);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseDotCorrectionTab() && bRet && !StringUtils.isNullOrEmpty(deviceModel.getDotCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(5, deviceModel.getDotCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 45);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (bRet) {
                        // Batch order: FPGA command 8, gamma 0 and read sessions with status 6,
                        // gamma 1 and config sessions with status 4, then the brightness sessions.
                        ApiCallBatch batch = new ApiCallBatch(context, 1);
                        String stateParam = "";
                        // The state parameter ends up as "3,2".
                        stateParam += "3,";
                        stateParam += "2";
                        batch.addCall(APICallCreator.buildFpgaFileCommand8Call(fpgaFile, stateParam));

                        SessionTask gammaSess0 = new GammaTableSession(device, 0, 0);
                        FpgaSessionModel sessModel0 = gammaSess0.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel0, 6));

                        ReadDeviceSession readSess = new ReadDeviceSession(device);
                        sessModel0 = readSess.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel0, 6));

                        SessionTask gammaSess1 = new GammaTableSession(device, 1, 1);
                        FpgaSessionModel sessModel1 = gammaSess1.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel1, 4));

                        DeviceConfigSession CfgSess = new DeviceConfigSession(device);
                        FpgaSessionModel cfgSessModel = CfgSess.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(cfgSessModel, 4));

                        // One pair of sessions per brightness level 0..16, built on a copy of the device model
                        DeviceModel dmCfg2 = device.copyDeviceModel();
                        Device cfgDevice2 = new Device(device.getContext(), dmCfg2);
                        // Levels 0 through 16 make 17 passes with two calls each, so 34 calls.
                        // With the 5 before them, the batch holds 39 calls, and dmCfg2 is left at
                        // brightness 16.
                        for (int i = 0; i <= 16; i++) {
                            dmCfg2.setBrightness(i);
                            SessionTask gammaSess = new GammaTableSession(cfgDevice2, 0, 1, 0, 2);
                            sessModel0 = gammaSess.buildSession();
                            batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel0, 4));

                            gammaSess = new GammaTableSession(cfgDevice2, 1, 1, 1, 2);
                            sessModel1 = gammaSess.buildSession();
                            batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel1, 4));
                        }

                        // The batch maps its progress onto 50..95 of the overall bar.
                        bRet = sendBatTask(batch, 64, connectHost, 50, 95);

                        stopSessions();
                        if (bRet) {
                            notifyCount(64, 100);
                            notifyStatus(64, 8, 1);
                        }
                        else {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                        }
                    }
                    else {
                        notifyCount(64, 0);
                        notifyStatus(64, 7, 4);
                        stopSessions();
                    }
                }
                catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(64, 0);
                    notifyStatus(64, 7, 4);
                }
                finally
                {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    /**
     * Variant of the display parameter send. It sends no parameter, module or correction table
     * calls, and its batch content depends on save-flag mode. The busy guard and exit rules are
     * the same as in the method above.
     */
    private void startSendDisplayParamLegacy(final Device device, final CardDeviceParamAll param)
    {
        if(connected)
        {
            notifyStatus(64, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable(){
            @Override
            public void run()
            {
                boolean bRet = false;
                boolean bConnect = false;
                String connectHost = defaultHost;
                int connPort = udpPort;
                try
                {
                    notifyCount(64, 0);
                    notifyStatus(64, 6, 0);
                    if(stopRequested)
                    {
                        tcpSession.setEndpoint(connectHost, connPort);
                        bConnect = tryConnect(tcpSession, timeoutMs);
                        if(!bConnect)
                        {
                            autoReconnect = true;
                        }
                        else
                        {
                            autoReconnect = false;
                            bRet = true;
                        }
                    }
                    if(autoReconnect)
                    {
                        ArrayList cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        else if(cards.size() != 1)
                        {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 23);
                            connected = false;
                            return;
                        }
                        else
                        {
                            notifyCount(64, 5);
                            connectHost = ((CardDiscoverResult)cards.get(0)).RemoteIP;
                            connPort = ((CardDiscoverResult)cards.get(0)).RemotePort;

                        }
                    }
                    if(!stopRequested || !bConnect)
                    {
                        tcpSession.setEndpoint(connectHost, connPort);
                        bRet = tcpSession.resume();
                    }
                    if(!bRet)
                    {
                        notifyStatus(64, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    if(isLocked())
                    {
                        notifyStatus(64, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(64, 3, 0);
                    notifyCount(64, 5);
                    if(checkDeviceId(param.DeviceId,false, 0) != 1)
                    {
                        notifyStatus(64, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    int cardState = checkCardState();
                    if (cardState != 1) {
                        notifyCount(64, 0);
                        if (cardState == 9)
                            notifyStatus(64, 7, 35);
                        else
                            notifyStatus(64, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    TaskParameterModel paramModel=param.getTaskParameterModel();
                    if(device==null||device.getDeviceModel()==null||paramModel==null) {
                        notifyStatus(64, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    int tick = retryCount;
                    DeviceModel deviceModel=device.getDeviceModel();

                    // The FPGA busy check is done only in save-flag mode, and a null reply there
                    // counts as not busy.
                    if (ConnectSettingChecker.isSaveFlagMode(deviceModel))
                    {
                        APICallModel apiCallModel = APICallCreator.buildFpgaFileCommand7Call(deviceModel.getFpgaFile());
                        APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        boolean bFpgaBusy = false;
                        if (apiResultModel != null) {
                            notifyCount(64, 8);
                            if (apiResultModel.getFpgaUtilModel() != null) {
                                bFpgaBusy = apiResultModel.getFpgaUtilModel().getFpgaStatus() == 3;
                            }
                        }

                        if (bFpgaBusy) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 34);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    // Batch option: 1, plus the checker's option bytes unless the default option is set
                    int retry = 1;
                    if (!ConnectSettingChecker.isDefaultOption()) {
                        // Worked example: optionHigh 1 and optionMid 2 give 1 | 0x01000000 | 0x200
                        // = 0x01000201.
                        retry |= (ConnectSettingChecker.optionHigh << 24);
                        retry |= (ConnectSettingChecker.optionMid << 8);
                    }

                    ApiCallBatch batch = new ApiCallBatch(context, retry);
                    // Save-flag mode queues FPGA command 8, gamma 1, config and the 17 brightness
                    // sessions, 20 calls in all. Otherwise only gamma 0 and the read session are
                    // sent, both with status 6.
                    if (ConnectSettingChecker.isSaveFlagMode(deviceModel))
                    {
                        String stateParam = "";
                        stateParam += "3,";
                        stateParam += "2";
                        APICallModel apiCallModel = APICallCreator.buildFpgaFileCommand8Call(deviceModel.getFpgaFile(), stateParam);
                        batch.addCall(apiCallModel);

                        SessionTask gammaSess1 = new GammaTableSession(device, 1, 1);
                        (gammaSess1.buildSession()).setSaveFlag(1);
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(gammaSess1.buildSession(), 6));

                        FpgaSessionModel sessModel1 = new DeviceConfigSession(device).buildSession();
                        sessModel1.setSaveFlag(1);
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel1, 6));

                        // One session per brightness level 0..16, built on a copy of the device model
                        DeviceModel dmCfg2 = device.copyDeviceModel();
                        Device cfgDevice2 = new Device(device.getContext(), dmCfg2);
                        for (int i = 0; i <= 16; i++) {
                            dmCfg2.setBrightness(i);
                            SessionTask gammaSess = new GammaTableSession(cfgDevice2, 1, 1, 1, 2);
                            gammaSess.buildSession().setSaveFlag(2);
                            batch.addCall(APICallCreator.buildFpgaSessionStatusCall(gammaSess.buildSession(), 4));
                        }
                    }
                    else
                    {
                        SessionTask gammaSess0 = new GammaTableSession(device, 0, 0);
                        FpgaSessionModel sessModel0 = gammaSess0.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel0, 6));
                        ReadDeviceSession readSess = new ReadDeviceSession(device);
                        FpgaSessionModel sessModel2 = readSess.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(sessModel2, 6));
                    }

                    // As in the main send, the batch reports over 50..95, and 100 is set only on
                    // success.
                    bRet = sendBatTask(batch, 64, connectHost, 50, 95);

                    stopSessions();
                    if(bRet) {
                        notifyCount(64, 100);
                        notifyStatus(64, 8, 1);
                    }
                    else {
                        notifyCount(64, 0);
                        notifyStatus(64, 7, 4);
                    }
                }
                catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(64, 0);
                    notifyStatus(64, 7, 4);
                }
                finally
                {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    /**
     * Starts a file transfer and polls it once per second until it completes or `cancelled` is
     * set. Progress is mapped onto fStart..fStart+fStep.
     */
    private boolean sendTranFiles(int taskIndex, String connectHost, List fileList, TaskTranFileModel configFile
            , float fStep, boolean bNeedVerify, boolean bReuseConn, float fStart, boolean showProgress, boolean testSpeed) {
        // The retry limit is derived from the number of files being sent.
        int retry = getRetryLimit(fileList.size());
        int retryCount = getRetryCount();
        int timeout = getTimeoutMs();

        Logger.logDebug("tran param:" + retry + ":" + retryCount + ":" + timeout + ":" + configFile.getServerPort());

        TranFileManager fileBatch = new TranFileManager();
        // The running transfer is kept in activeTransfer.
        activeTransfer = fileBatch;
        fileBatch.setHost(connectHost);
        fileBatch.setPort(configFile.getServerPort());
        fileBatch.setMaxRetry(retry);
        fileBatch.setBucketCount(retryCount);
        fileBatch.setFiles(fileList);

        // Files are split into chunks of 4096 bytes here, separate from the chunk size set below.
        fileBatch.setSmallChunkSize(4096);

        fileBatch.setVerifyChecksum(bNeedVerify);
        fileBatch.setReuseSession(bReuseConn);

        fileBatch.setListener(this);
        fileBatch.setUseProgressPoller(testSpeed);

        fileBatch.setChunked(syncing);
        fileBatch.setChunkSize(bufferSize);
        fileBatch.setDelayEnabled(logEnabled);
        fileBatch.setDelayMicros(retryLimit);

        fileBatch.start();

        // The flag is cleared only after start. A cancel raised before this point is therefore
        // overwritten and does not stop the loop.
        cancelled = false;
        long total = fileBatch.getTotalBytes();
        try {
            while (!cancelled) {
                // Worked example: fStart 50, fStep 45 and 500 of 1000 bytes give 50 + 22.5 = 72.5,
                // reported as 72.
                float percent = fStart + (fileBatch.getProgressBytes() * fStep / total);
                if (showProgress)
                    notifyRange(taskIndex, (int) percent, total, fileBatch.getProgressBytes());
                else
                    notifyCount(taskIndex, (int) percent);

                // Success needs both flags. If all parts succeeded but the transfer is not
                // finished, the transfer is stopped and false is returned.
                if (fileBatch.isAllSucceeded()) {
                    if (fileBatch.isAllFinished()) {
                        Logger.logDebug(" ===============> tran files ok kkkkkkkkkkkkkkkkkkkkk:" + fileBatch.getTotalBytes() + ":" + fileBatch.getProgressBytes());

                        // On success the bar is set to the exact end of its range, so truncation
                        // cannot leave it one short.
                        percent = fStart + fStep;
                        if (showProgress)
                            notifyRange(taskIndex, (int) percent, total, total);
                        else
                            notifyCount(taskIndex, (int) percent);
                        return true;
                    } else {
                        Logger.logDebug(" ===============> tran files failed ***************:" + fileBatch.getTotalBytes() + ":" + fileBatch.getProgressBytes());
                        fileBatch.stop();
                        return false;
                    }
                } else {
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a cancel or an exception; the transfer itself is not stopped here.
        return false;
    }

    /**
     * Sends an FPGA session command and waits for its acknowledgement, resending on every attempt.
     * The do-while always tries at least once, even when retryCount is 0 or below.
     */
    private boolean sendFpgaCommand(FpgaSessionCommand cmd)
    {
        int tick = retryCount;
        boolean bAck = false;
        try
        {
            do
            {
                IdPairCommand retCmd;
                tcpSession.sendCommand(cmd);
                GenericCommand command = tcpSession.peekResponse(connectTimeout);
                // Only a reply of type 65698 whose first value equals the command's token counts
                // as the acknowledgement. A null, other or mismatched reply uses up one attempt.
                if(command != null && command.getType() == 65698)
                {
                    retCmd = (IdPairCommand)command;
                    if(retCmd.getValueFirst() == cmd.getToken())
                    {
                        bAck = true;
                        break;
                    }
                }
            }while(--tick > 0);
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC AXCommuMng.SendFpgaCommand cancel");
        }
        catch (Exception e) {}
        return bAck;
    }



    /**
     * Starts a full display-parameter transfer on a worker thread and returns at once. Progress
     * goes out on channel 64 through notifyCount, rising from 0 to 100, with outcomes through
     * notifyStatus. Every early return inside run() must clear connected itself, because the
     * return skips the reset after the finally block.
     */
    private void sendDisplayParam2(Device device, CardDeviceParamAll param) {

        if (this.connected) {
            notifyStatus(64, 7, 6);
            return;
        }
        this.connected = true;

        this.workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean br = false;
                boolean tcpAlive = false;
                boolean connectOk = false;
                String ip = defaultHost;
                int tcpPort = udpPort;

                try {
                    notifyCount(64, 0);
                    notifyStatus(64, 6, 0);

                    // While stopRequested is set, the default host is probed with a direct connect
                    // first. A failed probe sets autoReconnect, which stays set on the manager and
                    // sends this and later transfers through discovery.
                    if (stopRequested) {
                        tcpSession.setEndpoint(ip, tcpPort);
                        tcpAlive = tryConnect(tcpSession, timeoutMs);
                        if (!tcpAlive) {
                            autoReconnect = true;
                            connectOk = false;
                        }
                        else {
                            autoReconnect = false;
                            connectOk = true;
                        }
                    }

                    // Discovery must find exactly one card. None reports status 20, several report
                    // 23, and a single card supplies the IP and port used from here on.
                    if (autoReconnect) {
                        ArrayList cards = discoverDirect(true, sendInterval);
                        if (cards.size() <= 0) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cards.size() != 1) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(64, 5);
                            ip = ((CardDiscoverResult) cards.get(0)).RemoteIP;
                            tcpPort = ((CardDiscoverResult) cards.get(0)).RemotePort;
                        }
                    }

                    // Skipped only when the probe above already connected. In every other case the
                    // session is pointed at the current endpoint and resumed.
                    if (!stopRequested || !tcpAlive) {
                        tcpSession.setEndpoint(ip, tcpPort);
                        connectOk = tcpSession.resume();
                    }

                    if (!connectOk) {
                        notifyStatus(64, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    } else if (isLocked()) {
                        notifyStatus(64, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    } else {
                        notifyStatus(64, 3, 0);
                        notifyCount(64, 5);

                        br = checkDeviceId(param.DeviceId, false, 0) == 1;
                        if (!br) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // Only 1 lets the transfer go on. A 9 maps to status 35, and any other
                        // value maps to the generic failure 4.
                        int ret = checkCardState();
                        if (ret != 1) {
                            notifyCount(64, 0);
                            if (ret == 9) {
                                notifyStatus(64, 7, 35);
                            } else {
                                notifyStatus(64, 7, 4);
                            }
                            stopSessions();
                            connected = false;
                            return;
                        }

                        TaskParameterModel tpm = param.getTaskParameterModel();
                        if (device == null || device.getDeviceModel() == null || tpm == null) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        int nRetryCount = retryCount;
                        DeviceModel dm = null;
                        dm = device.getDeviceModel();

                        // Stays 0 unless this FPGA query answers with status 3. In that case the
                        // batch below starts with command 10 instead of command 8.
                        int nFirstCheckFpgaStatus = 0;

                        String strPicFile = dm.getFpgaFile();
                        APICallModel apiCallModel2 = APICallCreator.buildFpgaFileCommand7Call(strPicFile);
                        APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel2, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 8);
                            if (apiResultModel.getFpgaUtilModel() != null) {
                                if (apiResultModel.getFpgaUtilModel().getFpgaStatus() == 3) {
                                    nFirstCheckFpgaStatus = 1;
                                }
                            }
                        }

                        APICallModel call = APICallCreator.buildParameterCall(param.getTaskParameterModel());
                        APIResultModel apiResult = doCallApi(tcpSession, call, 8);

                        // A result of 2 aborts with status 34. A missing result only clears br,
                        // which skips the module upload and the correction tables and ends in the
                        // generic failure 4.
                        if (apiResult != null) {
                            if (apiResult.getResult() == 2) {
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            }
                            br = true;
                        } else
                            br = false;

                        notifyCount(64, 10);

                        if (br) {
                            TaskModuleModel taskModuleModel = param.getTaskModuleModel(device);
                            if (taskModuleModel == null) {
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            }

                            APICallModel django_pos = APICallCreator.buildModuleCall(taskModuleModel);
                            APIResultModel moduleResult = doCallApi(tcpSession, django_pos, 8);

                            if (moduleResult != null) {
                                if (moduleResult.getResult() == 2) {
                                    notifyStatus(64, 7, 34);
                                    stopSessions();
                                    connected = false;
                                    return;
                                }
                                br = true;
                            } else
                                br = false;

                            notifyCount(64, 20);
                        }

                        // Each correction-table upload runs only while br is still true, so the
                        // first unanswered upload skips the rest. The tables use ids 1 to 5 and
                        // move progress through 25, 30, 35, 40 and 45.
                        if (dm.getUseGammaTab() && br && !StringUtils.isNullOrEmpty(dm.getGammaTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(1, dm.getGammaTable());
                            if (doCallApi(tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 25);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseRedCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getRedCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(2, dm.getRedCorrectionTable());
                            if (doCallApi(tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 30);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseGreenCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getGreenCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(3, dm.getGreenCorrectionTable());
                            if (doCallApi(tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 35);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseBlueCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getBlueCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(4, dm.getBlueCorrectionTable());
                            if (doCallApi(tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 40);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseDotCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getDotCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(5, dm.getDotCorrectionTable());
                            if (doCallApi(tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 45);
                                br = true;
                            } else
                                br = false;
                        }

                        if (!br) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // Builds the tag passed with the FPGA file command. With nRepeatOp at 3
                        // the tag is "3,2".
                        String strFileTag = "";
                        int nRepeatOp = 3;
                        strFileTag += nRepeatOp + ",";
                        strFileTag += "2";

                        // The batch goes out in the order added. It holds one FPGA file command,
                        // two payloads of type 6, two of type 4, and then the per-brightness gamma
                        // payloads.
                        ApiCallBatch batch = new ApiCallBatch(context, 1);
                        if (nFirstCheckFpgaStatus == 0)
                            batch.addCall(APICallCreator.buildFpgaFileCommand8Call(strPicFile, strFileTag));
                        else
                            batch.addCall(APICallCreator.buildFpgaFileCommand10Call(strPicFile, strFileTag));

                        GammaTableSession gamamTableTask = new GammaTableSession(device, 0, 0);
                        FpgaSessionModel picCmd = gamamTableTask.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(picCmd, 6));

                        ReadDeviceSession deviceTask = new ReadDeviceSession(device);
                        FpgaSessionModel deviceCmd = deviceTask.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(deviceCmd, 6));

                        GammaTableSession gammaTask2 = new GammaTableSession(device, 1, 1);
                        FpgaSessionModel gammaCmd = gammaTask2.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(gammaCmd, 4));

                        DeviceConfigSession deviceTask2 = new DeviceConfigSession(device);
                        FpgaSessionModel configCmd = deviceTask2.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(configCmd, 4));

                        // The loop below changes brightness on commanDm. Its sessions are built
                        // from commanDevice, so the sessions added above keep device's own model.
                        DeviceModel commanDm = device.copyDeviceModel();
                        Device commanDevice = new Device(device.getContext(), commanDm);

                        // one pair of gamma payloads for every brightness level
                        int bri = 0;
                        // The range 0 to 16 is inclusive, so the loop runs 17 times and adds 34
                        // payloads. That gives 1 + 4 + 34 = 39 calls in the batch.
                        for (bri = 0; bri <= 16; ++bri) {
                            commanDm.setBrightness(bri);

                            GammaTableSession gammaTask3 = new GammaTableSession(commanDevice, 0, 1, 0, 2);
                            FpgaSessionModel cmd = gammaTask3.buildSession();
                            batch.addCall(APICallCreator.buildFpgaSessionStatusCall(cmd, 4));

                            GammaTableSession gammaTask4 = new GammaTableSession(commanDevice, 1, 1, 1, 2);
                            FpgaSessionModel cmd2 = gammaTask4.buildSession();
                            batch.addCall(APICallCreator.buildFpgaSessionStatusCall(cmd2, 4));
                        }

                        // The values 50 and 95 sit between the 45 reached by the table uploads and
                        // the 100 reported on success.
                        boolean bResult = sendBatTask(batch, 64, ip, 50, 95);

                        // Sessions are closed before the final status is reported.
                        stopSessions();

                        if (bResult) {
                            notifyCount(64, 100);
                            notifyStatus(64, 8, 1);
                        } else {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                        }
                    }
                } catch (CommuCancelException ccex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(64, 0);
                    notifyStatus(64, 7, 4);
                } finally {
                    stopSessions();
                }
                // Reached only after normal completion or a caught exception. Every early return
                // above skips this line and so clears connected on its own.
                connected = false;
            }
        });
        this.workerThread.start();
    }


    /**
     * Sends the FPGA session clear call, trying again while there is no result or the result has
     * no FPGA session model. Because of ++count < 5, the call is made at most 5 times.
     */
    private boolean requestFpgaSession(CommuSession skCommu, FpgaSessionModel fpgaSessionModel) throws CommuCancelException {
        APICallModel call = APICallCreator.buildFpgaSessionClearCall(fpgaSessionModel, 5, true);
        APIResultModel result = null;
        int count = 0;
        do {
            result = doCallApi(skCommu, call, 1);
        } while (((result == null) || (result.getFpgaSessionModel() == null)) && (++count < 5));

        return true;
    }

    /**
     * Uses the same connect, discovery and check sequence as sendDisplayParam2. It skips the FPGA,
     * parameter, module and correction uploads and batches only two type-6 payloads.
     */
    private void sendBasicDisplayParam(Device device, CardDeviceParamAll param) {
        // Only one transfer runs at a time. A second request reports status 6 and returns without
        // starting a thread.
        if (this.connected) {
            notifyStatus(64, 7, 6);
            return;
        }

        this.connected = true;

        this.workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean br = true;
                boolean tcpAlive = false;
                boolean connectOk = false;
                String ip = defaultHost;
                int tcpPort = udpPort;

                try {
                    notifyCount(64, 0);
                    notifyStatus(64, 6, 0);

                    // Probes the default host directly, the same way sendDisplayParam2 does. A
                    // failure switches this and later transfers to discovery through
                    // autoReconnect.
                    if (stopRequested) {
                        tcpSession.setEndpoint(ip, tcpPort);
                        tcpAlive = tryConnect(tcpSession, timeoutMs);
                        if (!tcpAlive) {
                            autoReconnect = true;
                            connectOk = false;
                        }
                        else {
                            autoReconnect = false;
                            connectOk = true;
                        }
                    }

                    // Exactly one discovered card is required. None reports status 20 and several
                    // report 23.
                    if (autoReconnect) {
                        ArrayList cards = discoverDirect(true, sendInterval);
                        if (cards.size() <= 0) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cards.size() != 1) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(64, 5);
                            ip = ((CardDiscoverResult) cards.get(0)).RemoteIP;
                            tcpPort = ((CardDiscoverResult) cards.get(0)).RemotePort;
                        }
                    }

                    if (!stopRequested || !tcpAlive) {
                        tcpSession.setEndpoint(ip, tcpPort);
                        connectOk = tcpSession.resume();
                    }

                    if (!connectOk) {
                        notifyStatus(64, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    } else if (isLocked()) {
                        notifyStatus(64, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    } else {
                        notifyStatus(64, 3, 0);
                        notifyCount(64, 5);

                        // Only a return value of 1 passes. Any other value aborts with status 37.
                        br = checkDeviceId(param.DeviceId, false, 0) == 1;
                        if (!br) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // Only 1 continues. A 9 reports status 35, and any other value reports 4.
                        int ret = checkCardState();
                        if (ret != 1) {
                            notifyCount(64, 0);
                            if (ret == 9) {
                                notifyStatus(64, 7, 35);
                            } else {
                                notifyStatus(64, 7, 4);
                            }
                            stopSessions();
                            connected = false;
                            return;
                        }

                        TaskParameterModel tpm = param.getTaskParameterModel();
                        if (device == null || device.getDeviceModel() == null || tpm == null) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        int nRetryCount = retryCount;
                        device.getDeviceModel();

                        // Bit 0 is always set. When the checker is off, channelBase goes into the
                        // top byte and channelStep into the second byte. For example, channelBase
                        // 2 and channelStep 3 give 1 | 0x02000000 | 0x300 = 0x02000301.
                        int flags = 1;

                        // add the channel settings to the batch flags when the checker is not enabled
                        if (!ConnectSettingChecker.isEnabled()) {
                            flags |= ConnectSettingChecker.channelBase << 24;
                            flags |= ConnectSettingChecker.channelStep << 8;
                        }

                        ApiCallBatch batch = new ApiCallBatch(context, flags);

                        GammaTableSession gamamTableTask = new GammaTableSession(device, 0, 0);
                        FpgaSessionModel picCmd = gamamTableTask.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(picCmd, 6));

                        ReadDeviceSession deviceTask = new ReadDeviceSession(device);
                        FpgaSessionModel deviceCmd = deviceTask.buildSession();
                        batch.addCall(APICallCreator.buildFpgaSessionStatusCall(deviceCmd, 6));

                        // Progress runs from 50 to 95 during the batch, then reaches 100 only on
                        // success.
                        boolean bResult = sendBatTask(batch, 64, ip, 50, 95);

                        stopSessions();

                        if (bResult) {
                            notifyCount(64, 100);
                            notifyStatus(64, 8, 1);
                        } else {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                        }
                    }
                } catch (CommuCancelException ccex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(64, 0);
                    notifyStatus(64, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        this.workerThread.start();
    }

    // (piece notes) /**
    // * Sends AX display parameters on a worker thread, reporting progress through notifyCount and
    // * outcome through notifyStatus, always on channel 64.
    // */



    /**
     * Full send: connects, checks lock, device id and card state, initialises the FPGA, then
     * writes parameters, module, correction tables, send parameters, boot parameters and
     * connection settings, and finally queues the saves and a restart in one batch. Returns at
     * once; the work runs on workerThread.
     */
    private void sendDisplayParam3(final Device device, final CardDeviceParamAll cardDeviceParam) {
        boolean bret = false;
        // The connected flag keeps a second send from starting while one runs; the caller only
        // gets status (64, 7, 6) and no worker is created.
        if (connected) {
            notifyStatus(64, 7, 6);
            bret = true;
        }
        if (!bret) {
            // Set before the thread starts; every exit path of the worker has to clear it again.
            connected = true;
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    TaskParameterModel pm;
                    boolean bret = false;
                    String ip = defaultHost;
                    int port = udpPort;

                    try {
                        notifyCount(64, 0);
                        notifyStatus(64, 6, 0);
                        // With stopRequested set, a direct connect to defaultHost and udpPort is
                        // tried first; autoReconnect records whether discovery is needed.
                        if(stopRequested) {
                            tcpSession.setEndpoint(ip, port);
                            bret = tryConnect(tcpSession, timeoutMs);
                            if (!bret) {
                                autoReconnect = true;
                            } else {
                                autoReconnect = false;
                            }
                        }

                        if(autoReconnect) {
                            // Discovery must find exactly one card: none reports status 20, more
                            // than one reports 23, and the found address replaces the default one.
                            ArrayList<CardDiscoverResult> crlr = discoverDirect(true, sendInterval);
                            if(crlr.size() <= 0) {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 20);
                                stopSessions();
                                connected = false;
                                return;
                            }
                            if(crlr.size() != 1) {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 23);
                                connected = false;
                                return;
                            }

                            notifyCount(64, 5);
                            ip = crlr.get(0).RemoteIP;
                            port = crlr.get(0).RemotePort;
                        }

                        // The session is resumed unless the direct connect above already
                        // succeeded, that is, when stopRequested is false or that attempt failed.
                        if (!stopRequested || !bret) {
                            tcpSession.setEndpoint(ip, port);
                            bret = tcpSession.resume();
                        }

                        // A return inside the try still runs the finally block, so stopSessions
                        // runs again there. It skips the connected = false at the end of run,
                        // though, so each early return clears connected itself.
                        if (!bret) {
                            notifyStatus(64, 7, 3);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // A locked card stops the send with status 41 before the device id or card
                        // state is checked.
                        if (isLocked()) {
                            notifyStatus(64, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        notifyStatus(64, 3, 0);
                        notifyCount(64, 5);

                        // checkDeviceId must return exactly 1; any other value is reported as 37.
                        int discRet = checkDeviceId(cardDeviceParam.DeviceId, false, 0);
                        if(discRet != 1) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        // Only state 1 continues; state 9 is reported as 35 and every other state
                        // as 4.
                        int cardStatus = checkCardState();   // 设备状态
                        if (cardStatus != 1) {
                            notifyCount(64, 0);
                            if (cardStatus == 9) notifyStatus(64, 7, 35);
                            else notifyStatus(64, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        pm = cardDeviceParam.getTaskParameterModel();
                        if ((device == null) || (device.getDeviceModel() == null) || (pm ==null)) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        int iRetryCount = retryCount;
                        DeviceModel deviceModel = device.getDeviceModel();
                        String fpgaFileName = deviceModel.getFpgaFile();

                        // 初始化FPGA
                        APICallModel apiCall = APICallCreator.buildFpgaFileCommand7Call(fpgaFileName);
                        // An FPGA status of 3 in the reply aborts with status 34. A missing reply
                        // does not abort; it only skips the progress step to 8.
                        APIResultModel apiResult = doCallApi(tcpSession, apiCall, 8);
                        boolean bol = false;
                        if (apiResult != null) {
                            notifyCount(64, 8);
                            if (apiResult.getFpgaUtilModel() != null && apiResult.getFpgaUtilModel().getFpgaStatus() == 3) {
                                bol = true;
                            }
                        }
                        if (bol) {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 34);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // 设置参数
                        apiCall = APICallCreator.buildParameterCall(cardDeviceParam.getTaskParameterModel());
                        // A result of 2 aborts with 34. No reply leaves bol false, which skips the
                        // module step and all correction tables below.
                        apiResult = doCallApi(tcpSession, apiCall, 8);
                        if (apiResult != null) {
                            if (apiResult.getResult() == 2) {
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            } else {
                                bol = true;
                            }
                        } else {
                            bol = false;
                        }
                        notifyCount(64, 10);

                        // 考虑模组更新
                        if (bol) {
                            // A null module model aborts here, after the parameters have already
                            // been written to the card.
                            TaskModuleModel taskModuleModel = cardDeviceParam.getTaskModuleModel(device);
                            if (taskModuleModel == null) {
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            }
                            apiCall = APICallCreator.buildModuleCall(taskModuleModel);
                            apiResult = doCallApi(tcpSession, apiCall, 8);
                            if (apiResult != null) {
                                if (apiResult.getResult() == 2) {
                                    notifyStatus(64, 7, 34);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else {
                                    bol = true;
                                }
                            } else {
                                bol = false;
                            }
                            notifyCount(64, 15);
                        }

                        // 考虑Gamma表
                        if ((deviceModel.getUseGammaTab() == true) && bol) {
                            String strGammaTab = deviceModel.getGammaTable();
                            if (!StringUtils.isNullOrEmpty(strGammaTab)) {
                                apiCall = APICallCreator.buildCorrectTabCall(1, strGammaTab);
                                apiResult = doCallApi(tcpSession, apiCall, 8);
                                if (apiResult != null) {
                                    notifyCount(64, 18);
                                    bol = true;
                                } else bol = false;
                            }
                        }

                        // 考虑红色校正表
                        if ((deviceModel.getUseRedCorrectionTab() == true) && bol) {
                            String strGammaTab = deviceModel.getRedCorrectionTable();
                            if (!StringUtils.isNullOrEmpty(strGammaTab)) {
                                apiCall = APICallCreator.buildCorrectTabCall(2, strGammaTab);
                                apiResult = doCallApi(tcpSession, apiCall, 8);
                                if (apiResult != null) {
                                    notifyCount(64, 22);
                                    bol = true;
                                } else bol = false;
                            }
                        }
                        // 考虑绿色校正表
                        if ((deviceModel.getUseGreenCorrectionTab() == true) && bol) {
                            String strGammaTab = deviceModel.getGreenCorrectionTable();
                            if (!StringUtils.isNullOrEmpty(strGammaTab)) {
                                apiCall = APICallCreator.buildCorrectTabCall(3, strGammaTab);
                                apiResult = doCallApi(tcpSession, apiCall, 8);
                                if (apiResult != null) {
                                    notifyCount(64, 25);
                                    bol = true;
                                } else bol = false;
                            }
                        }
                        // 考虑蓝色校正表
                        if ((deviceModel.getUseBlueCorrectionTab() == true) && bol) {
                            String strGammaTab = deviceModel.getBlueCorrectionTable();
                            if (!StringUtils.isNullOrEmpty(strGammaTab)) {
                                apiCall = APICallCreator.buildCorrectTabCall(4, strGammaTab);
                                apiResult = doCallApi(tcpSession, apiCall, 8);
                                if (apiResult != null) {
                                    notifyCount(64, 28);
                                    bol = true;
                                } else bol = false;
                            }
                        }
                        // 考虑点校正表
                        if ((deviceModel.getUseDotCorrectionTab() == true) && bol) {
                            String strGammaTab = deviceModel.getDotCorrectionTable();
                            if (!StringUtils.isNullOrEmpty(strGammaTab)) {
                                apiCall = APICallCreator.buildCorrectTabCall(5, strGammaTab);
                                apiResult = doCallApi(tcpSession, apiCall, 8);
                                if (apiResult != null) {
                                    notifyCount(64, 30);
                                    bol = true;
                                } else bol = false;
                            }
                        }

                        // 发送参数
                        CardDeviceParamAllAX cdpa = new CardDeviceParamAllAX(device, device.getDeviceModel());
                        apiCall = APICallCreator.buildSendParameterCall(cdpa.getTaskSendParameterModel());
                        apiResult = doCallApi(tcpSession, apiCall, 8);
                        if (apiResult != null) {
                            notifyCount(64, 35);
                            bol = true;
                        }

                        // 发送启动参数
                        if (bol) {
                            apiCall = APICallCreator.buildBootParamCall(BootParamFactory.createBootParam(device.getDeviceModel()));
                            apiResult = doCallApi(tcpSession, apiCall, 8);
                            if (apiResult != null) {
                                notifyCount(64, 40);
                                bol = true;
                            }
                        }

                        // 发送连接设置
                        String connectSettingXml = device.getDeviceModel().getConnectSetting();
                        apiCall = APICallCreator.buildConnectSettingCommand0Call(connectSettingXml);
                        apiResult = doCallApi(tcpSession, apiCall, 8);
                        if (apiResult != null) {
                            notifyCount(64, 45);
                            bol = true;
                        }

                        // 批量执行命令
                        boolean batchSent;
                        if (bol) {
                            // The restart command is added last, after every save call in the
                            // batch.
                            ApiCallBatch apiCallBatch = new ApiCallBatch(context, 1);
                            String paramStr = "";
                            // paramStr ends up as "3,2".
                            paramStr = paramStr + "3,";
                            paramStr = paramStr + "2";
                            apiCall = APICallCreator.buildFpgaFileCommand8Call(fpgaFileName, paramStr);
                            apiCallBatch.addCall(apiCall);

                            // 添加各类保存
                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new ReadDeviceSession(device).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 0,0).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new DeviceConfigSession(device).buildSession(), 4);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 1, 1).buildSession(), 4);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new DeviceInfoSession(device).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new ConnectSettingSession(connectSettingXml).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            // 重新刷新静态ip
                            {
                                ConnectSettingParser csp = new ConnectSettingParser(connectSettingXml);
                                // Connection 0 is skipped; the loop covers connections 1 to count
                                // - 1. With a count of 3, n is 2 and connections 1 and 2 are
                                // queued; a count of 0 or 1 queues none. Connections for which
                                // isConnectEnabled returns 0 are passed over.
                                int n = csp.getConnectCount() - 1;
                                if(n > 0) {
                                    for(int i = 0; i < n; ++i) {
                                        if(csp.isConnectEnabled(i + 1) == 0) continue;
                                        // The save flag is cleared on the session selected before
                                        // the switch. The newly selected connection is then queued
                                        // once as it stands with mode 6, and once with its save
                                        // flag set to 1 and mode 4.
                                        csp.currentSession().setSaveFlag(0);
                                        csp.selectConnect(i + 1);
                                        apiCall = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(csp.snapshotSession()), 6);
                                        apiCallBatch.addCall(apiCall);

                                        csp.currentSession().setSaveFlag(1);
                                        apiCall = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(csp.snapshotSession()), 4);
                                        apiCallBatch.addCall(apiCall);
                                    }
                                }
                            }

                            // 重新刷新变动的gamma校正表
                            DeviceModel deviceModel2 = device.copyDeviceModel();
                            Device device2 = new Device(device.getContext(), deviceModel2);
                            for(int i = 0; i <= 16; ++i) {
                                deviceModel2.setBrightness(i);
                                {
                                    apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device2,0, 1, 0, 2).buildSession(), 4);
                                    apiCallBatch.addCall(apiCall);

                                    apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device2,1, 1, 1, 2).buildSession(), 4);
                                    apiCallBatch.addCall(apiCall);
                                }
                            }

                            // 进行重启
                            apiCall = APICallCreator.buildFpgaCommand6Call();
                            apiCallBatch.addCall(apiCall);

                            // Status is reported after stopSessions, so listeners get the result
                            // with the sessions already stopped.
                            batchSent = sendBatTask(apiCallBatch, 64, ip, 50, 95);

                            stopSessions();

                            if(batchSent) {
                                notifyCount(64, 100);
                                notifyStatus(64, 8, 1);
                            } else {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 4);
                            }
                        } else {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                            stopSessions();
                            connected = false;
                        }
                    } catch (CommuCancelException e) {
                        Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyCount(64, 0);
                        notifyStatus(64, 7, 4);
                    } finally {
                        stopSessions();
                    }

                    // Reached after normal completion and after a caught exception, but not after
                    // an early return.
                    connected = false;
                }
            });
            workerThread.start();
        }
    }

    /**
     * Asks the card for its lock state with lock command 0. Returns true only when the reply has
     * both the lock flag and the lock status set and no statusListener accepts the lock model. A
     * missing reply or any exception counts as unlocked.
     */
    private boolean isLocked() {
        boolean bol = false;
        APICallModel apiCall;
        APIResultModel apiResult;

        try {
            TaskLockModel lockModel = new TaskLockModel();
            lockModel.setLockCmd(0);
            apiCall = APICallCreator.buildLockCall(lockModel);
            apiResult = doCallApi(tcpSession, apiCall, 8);

            if(    (apiResult != null)
                && (apiResult.getLockModel() != null)
                && (apiResult.getLockModel().isLockFlag() == true)
                && (apiResult.getLockModel().isLockStatus())){
                // An statusListener that returns true for event 0 lets the send go on despite the
                // lock.
                if((statusListener != null) && (statusListener.onEvent(this, 0, 0, apiResult.getLockModel()))) {
                    bol = false;
                } else bol = true;
            }
        } catch (Exception e) {
        }
        return bol;
    }

    /**
     * Shorter send: an FPGA init only for FPGA models, then everything goes into one batch. No
     * parameter, module, table, send-parameter, boot or connection-setting calls are made one by
     * one.
     */
    private void sendDisplayParamSimple(final Device device, final CardDeviceParamAll cardDeviceParam)
    {
        boolean bret = false;
        if (connected)
        {
            notifyStatus(64, 7, 6);
            bret = true;
        }

        if (!bret)
        {
            connected = true;
            workerThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean bret = false;
                    TaskParameterModel pm;

                    String ip = defaultHost;
                    int port = udpPort;

                    try
                    {
                        notifyCount(64, 0);
                        notifyStatus(64, 6, 0);
                        if(stopRequested) {
                            tcpSession.setEndpoint(ip, port);
                            bret = tryConnect(tcpSession, timeoutMs);
                            if (!bret) {
                                autoReconnect = true;
                            } else {
                                autoReconnect = false;
                            }
                        }

                        if(autoReconnect) {
                            ArrayList<CardDiscoverResult> crlr = discoverDirect(true, sendInterval);
                            if(crlr.size() <= 0) {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 20);
                                stopSessions();
                                connected = false;
                                return;
                            }
                            if(crlr.size() != 1) {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 23);
                                connected = false;
                                return;
                            }

                            notifyCount(64, 5);
                            ip = crlr.get(0).RemoteIP;
                            port = crlr.get(0).RemotePort;
                        }

                        if (!stopRequested || !bret) {
                            tcpSession.setEndpoint(ip, port);
                            bret = tcpSession.resume();
                        }

                        if (!bret)
                        {
                            notifyStatus(64, 7, 3);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if (isLocked()) {
                            notifyStatus(64, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        notifyStatus(64, 3, 0);
                        notifyCount(64, 5);
                        int discRet = checkDeviceId(cardDeviceParam.DeviceId, false, 0);
                        if(discRet != 1) {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        int cardStatus = checkCardState();
                        if (cardStatus != 1)
                        {
                            notifyCount(64, 0);
                            if (cardStatus == 9) notifyStatus(64, 7, 35);
                            else notifyStatus(64, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        pm = cardDeviceParam.getTaskParameterModel();
                        if ((device == null) || (device.getDeviceModel() == null) || (pm == null))
                        {
                            notifyStatus(64, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        int iRetryCount = retryCount;
                        DeviceModel deviceModel = device.getDeviceModel();

                        // 判断是否要初始化FPGA
                        if(ConnectSettingChecker.isFpgaModel(deviceModel)) {
                            String fpgaFileName = deviceModel.getFpgaFile();
                            APICallModel apiCall = APICallCreator.buildFpgaFileCommand7Call(fpgaFileName);
                            APIResultModel apiResult = doCallApi(tcpSession, apiCall, 8);
                            boolean bol = false;
                            if (apiResult != null) {
                                notifyCount(64, 8);
                                if(apiResult.getFpgaUtilModel() != null) {
                                    if(apiResult.getFpgaUtilModel().getFpgaStatus() == 3) {
                                        bol = true;
                                    }
                                }
                            }
                            if(bol) {
                                notifyCount(64, 0);
                                notifyStatus(64, 7, 34);
                                stopSessions();
                                connected = false;
                                return;
                            }
                        }

                        boolean batchSent;
                        String connectSettingXml = device.getDeviceModel().getConnectSetting();

                        // 批量执行命令
                        int doerType = 1;
                        if(!ConnectSettingChecker.isRouteDisabled()) {
                            doerType |= ConnectSettingChecker.routeHigh << 24;
                            doerType |= ConnectSettingChecker.routeMid << 8;
                        }
                        ApiCallBatch apiCallBatch = new ApiCallBatch(context, doerType);

                        if(ConnectSettingChecker.isFpgaModel(deviceModel)) {
                            APICallModel apiCall;
                            String paramStr = "";
                            paramStr = paramStr + "3,";
                            paramStr = paramStr + "2";
                            apiCall = APICallCreator.buildFpgaFileCommand8Call(device.getDeviceModel().getFpgaFile(), paramStr);
                            apiCallBatch.addCall(apiCall);

                            // 添加各类保存
                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new DeviceConfigSession(device).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 1,1).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new DeviceInfoSession(device).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new ConnectSettingSession(connectSettingXml).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            // 重新刷新静态ip
                            {
                                ConnectSettingParser csp = new ConnectSettingParser(connectSettingXml);
                                int n = csp.getConnectCount() - 1;
                                if (n > 0) {
                                    for (int i = 0; i < n; ++i) {
                                        if (csp.isConnectEnabled(i + 1) == 0) continue;

                                        // Unlike the full send, each connection is queued once,
                                        // with its save flag already set to 1 and mode 6.
                                        csp.currentSession().setSaveFlag(0);
                                        csp.selectConnect(i + 1);
                                        csp.currentSession().setSaveFlag(1);
                                        apiCall = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(csp.snapshotSession()), 6);
                                        apiCallBatch.addCall(apiCall);
                                    }
                                }
                            }

                            // 重新刷新变动的gamma校正表
                            {
                                DeviceModel deviceModel2 = device.copyDeviceModel();
                                Device device2 = new Device(device.getContext(), deviceModel2);
                                // Only the second gamma table set is refreshed here: 17 brightness
                                // levels, one call each.
                                for (int i = 0; i <= 16; ++i) {
                                    deviceModel2.setBrightness(i);
                                    {
                                        apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device2,1, 1, 1, 2).buildSession(), 4);
                                        apiCallBatch.addCall(apiCall);
                                    }
                                }
                            }

                            // 进行重启
                            apiCall = APICallCreator.buildFpgaCommand6Call();
                            apiCallBatch.addCall(apiCall);
                        } else {
                            // Devices that are not FPGA models only get the device read and gamma
                            // table sessions plus the connection entries.
                            APICallModel apiCall;

                            // 添加各类保存
                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new ReadDeviceSession(device).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            apiCall = APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 0,0).buildSession(), 6);
                            apiCallBatch.addCall(apiCall);

                            // 重新刷新静态ip
                            {
                                ConnectSettingParser csp = new ConnectSettingParser(connectSettingXml);
                                int n = csp.getConnectCount() - 1;
                                if (n > 0) {
                                    for (int i = 0; i < n; ++i) {
                                        if (csp.isConnectEnabled(i + 1) == 0) continue;

                                        // The newly selected connection is queued without setting
                                        // its save flag here.
                                        csp.currentSession().setSaveFlag(0);
                                        csp.selectConnect(i + 1);
                                        apiCall = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(csp.snapshotSession()), 6);
                                        apiCallBatch.addCall(apiCall);
                                    }
                                }
                            }
                        }

                        // If connectSettingXml lists only one connection, the batch holds no
                        // static-ip entries.
                        batchSent = sendBatTask(apiCallBatch, 64, ip, 50, 95);

                        stopSessions();

                        if(batchSent) {
                            notifyCount(64, 100);
                            notifyStatus(64, 8, 1);
                        } else {
                            notifyCount(64, 0);
                            notifyStatus(64, 7, 4);
                        }
                    } catch (CommuCancelException e) {
                        Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyCount(64, 0);
                        notifyStatus(64, 7, 4);
                    } finally {
                        stopSessions();
                    }

                    connected = false;
                }
            });
            workerThread.start();
        }
    }

    // (piece notes) /**
    // * Manages the upgrade and FPGA session exchanges with a card over the shared tcpSession. The
    // * progress reported under opcode 129 stays at or below 95 while polling.
    // */



    /**
     * Returns true only when the card reports a finished upgrade. Errors, an unknown status, 11
     * empty polls in a row, 10 minutes of polling, cancellation or an exception all return false.
     */
    private boolean runUpgrade(UpgradeModel upgradeObj, int connectFlag, float beginPercent, float progressStep) {
        stopSessions();

        // A connectFlag of 0 selects the default port. Any other value is used as the port number
        // as it stands.
        int portNum = connectFlag;
        if (portNum == 0) {
            // Default port
            portNum = 21818;
        }

        tcpSession.setPort(portNum);
        // If the session cannot be resumed, this reports the failure and leaves the manager
        // disconnected, and no upgrade call is sent.
        if (!tcpSession.resume()) {
            notifyStatus(129, 7, 3);
            stopSessions();
            connected = false;
            return false;
        }

        long progressLastTick = System.currentTimeMillis();

        long timeLast = System.currentTimeMillis();
        cancelled = false;

        boolean runFlag = true;
        boolean succ = false;
        // Set once any non-zero status is seen. A status of 0 counts as success only after this,
        // so an idle card that has not started yet keeps being polled.
        boolean hasEnterUpgrade = false;

        int sleep_count = 0;

        try {

            do {

                boolean recvFlag = false;

                {
                    TaskUpgradeModel upgradeTask = buildUpgradeTask(3, upgradeObj, true);
                    // First, check the current upgrade status
                    APICallModel apiCall = APICallCreator.buildUpgradeCall(upgradeTask);

                    // A poll with no answer is sent again at once, without the 500 ms pause.
                    // sleep_count is reset by any answer, so only consecutive misses count toward
                    // the limit of 10.
                    do {
                        APIResultModel apiResult = doCallApi(tcpSession, apiCall, 1);

                        if (apiResult != null && apiResult.getUpgradeModel() != null) {
                            recvFlag = true;
                            sleep_count = 0;

                            if (!hasEnterUpgrade && apiResult.getUpgradeModel().getUpgradeSts() != 0) {
                                hasEnterUpgrade = true;
                            }

                            switch (apiResult.getUpgradeModel().getUpgradeSts()) {
                                case 4:
                                    Logger.logInfo( " check update status error");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 101:
                                    Logger.logInfo( " check update status error file");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 102:
                                    Logger.logInfo( " check update status error card id");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 0:
                                    Logger.logInfo( " check update status doing upgrade in maintenance IDLE");
                                    if (hasEnterUpgrade) {
                                        succ = true;
                                        runFlag = false;
                                    }
                                    break;
                                case 1:
                                    Logger.logInfo( " check update status succ");
                                    succ = true;
                                    runFlag = false;
                                    break;
                                // Statuses 1001-1006 mean the upgrade is still running. They leave
                                // runFlag set, so polling continues.
                                case 1001:
                                case 1002:
                                case 1003:
                                    Logger.logInfo( " check update status doing upgrade");
                                    break;

                                case 1004:
                                case 1005:
                                case 1006:
                                    Logger.logInfo( " check update status doing upgrade in maintenance");
                                    break;
                                default:
                                    Logger.logInfo( " check update status unknown status:" + apiResult.getUpgradeModel().getUpgradeSts());
                                    succ = false;
                                    runFlag = false;
                                    break;
                            }
                        } else {
                            sleep_count++;
                            if (sleep_count > 10) {
                                runFlag = false;
                                succ = false;
                            }
                        }

                        // If no response was received, ask again with the same call
                    } while (runFlag && !recvFlag && !cancelled);
                }

                if (runFlag) {
                    Thread.sleep(500);
                }

                // This is measured from the start of polling, not from the last answer. A timeout
                // leaves succ false, because succ only becomes true together with runFlag being
                // cleared.
                if (System.currentTimeMillis() - timeLast >= 10*60*1000) {
                    runFlag = false;
                }

                // Progress moves by progressStep at most once per second and stops at 95, leaving
                // the rest for the caller to report on completion.
                if (System.currentTimeMillis() - progressLastTick >= 1000) {
                    beginPercent += progressStep;
                    if (beginPercent >= 95) {
                        beginPercent = 95;
                    }
                    notifyCount(129, (int)beginPercent);
                    progressLastTick = System.currentTimeMillis();
                }
            }
            while (runFlag && !cancelled);

        } catch (Exception ex) {
            ex.printStackTrace();
            succ = false;
        }

        return succ;
    }

    // Polls the firmware upgrade status until it succeeds, fails, times out or the card enters maintenance.
    private UpgradeStatusResult pollUpgradeStatus(UpgradeModel upgradeObj) {
        UpgradeStatusResult result = new UpgradeStatusResult();

        long timeLast = System.currentTimeMillis();
        long progressLastTick = System.currentTimeMillis();
        cancelled = false;

        boolean runFlag = true;
        boolean succ = false;
        int sleep_count = 0;
        boolean doingInMaintenance = false;
        int maintenancePort = 0;

        try {
            do {
                boolean recvFlag = false;

                {
                    TaskUpgradeModel upgradeTask = buildUpgradeTask(3, upgradeObj, true);
                    APICallModel apiCall = APICallCreator.buildUpgradeCall(upgradeTask);

                    do {
                        APIResultModel apiResult = doCallApi(tcpSession, apiCall, 1);

                        if (apiResult != null && apiResult.getUpgradeModel() != null) {
                            recvFlag = true;
                            sleep_count = 0;

                            switch (apiResult.getUpgradeModel().getUpgradeSts()) {
                                case 4:
                                    Logger.logInfo( " check update status error");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 101:
                                    Logger.logInfo( " check update status error file");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 102:
                                    Logger.logInfo( " check update status error card id");
                                    succ = false;
                                    runFlag = false;
                                    break;
                                case 1:
                                    Logger.logInfo( " check update status succ");
                                    succ = true;
                                    runFlag = false;
                                    break;
                                case 1001:
                                case 1002:
                                case 1003:
                                    Logger.logInfo( " check update status doing upgrade");
                                    break;

                                case 1004:
                                case 1005:
                                case 1006:
                                    Logger.logInfo( " check update status doing upgrade in maintenance");
                                    doingInMaintenance = true;
                                    maintenancePort = apiResult.getUpgradeModel().getUpgradePort();
                                    succ = true;
                                    runFlag = false;
                                    break;
                                default:
                                    Logger.logInfo( " check update status unknown status:" + apiResult.getUpgradeModel().getUpgradeSts());
                                    succ = false;
                                    runFlag = false;
                                    break;
                            }
                        } else {
                            sleep_count++;
                            if (sleep_count > 10) {
                                runFlag = false;
                                succ = false;
                            }
                        }
                    } while (runFlag && !recvFlag && !cancelled);
                }

                // The timeout and progress checks only run while polling continues, so a final
                // answer is never followed by another progress notification.
                if (runFlag) {
                    Thread.sleep(500);

                    if (System.currentTimeMillis() - timeLast >= 10*60*1000) {
                        runFlag = false;
                    }

                    if (System.currentTimeMillis() - progressLastTick >= 1000) {
                        result.progress += result.step;
                        if (result.progress >= 95) {
                            result.progress = 95;
                        }
                        notifyCount(129, (int)result.progress);
                        progressLastTick = System.currentTimeMillis();
                    }
                }
            }
            while (runFlag && !cancelled);

            // These fields are written only when polling ends without an exception. After an
            // exception only succ is forced to false.
            result.succ = succ;
            result.doingInMaintenance = doingInMaintenance;
            result.maintenancePort = maintenancePort;

        } catch (Exception ex) {
            ex.printStackTrace();
            result.succ = false;
        }

        return result;
    }

    /**
     * The upgrade items are copied only when isUpgradeCheckUni is true. Otherwise the task carries
     * just the command, card id and upgrade type.
     */
    private TaskUpgradeModel buildUpgradeTask(int cmd, UpgradeModel upgradeObj, boolean isUpgradeCheckUni) {
        TaskUpgradeModel upgradeTask = new TaskUpgradeModel();
        upgradeTask.setUpgradeCmd(cmd);
        upgradeTask.setCardId(upgradeObj.getCardId());
        upgradeTask.setUpgradeType(upgradeObj.getUpgradeType());

        if (isUpgradeCheckUni) {
            upgradeTask.setUpgradeItems(upgradeObj.getUpgradeItems());
        }

        return upgradeTask;
    }

    /**
     * Synchronized so that only one request and its reply are in flight on a session at a time.
     * Returns null when no matching reply arrives or on any exception other than cancellation.
     */
    private synchronized APIResultModel doCallApi(CommuSession session, APICallModel pAPICall, int trailCnt) throws CommuCancelException {
        APIResultModel res = null;
        long timeLast = SystemClock.elapsedRealtime();
        try {
            // Replies left over from earlier calls are dropped here, so a stale answer cannot be
            // taken for this call.
            session.clearResponses();     // Clear the receive buffer first

            boolean sendFlag = true;

            Logger.logDebug("============doCallAPI:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick());

            do {
                if (sendFlag) {
                    // Resend the command when no matching reply arrived within a second
                    sendFlag = false;

                    ApiCallPacket pacAPICall = new ApiCallPacket(pAPICall);
                    session.sendCommand(pacAPICall);
                    timeLast = SystemClock.elapsedRealtime();
                }

                // Each pass waits up to connectTimeout for a reply. trailCnt counts passes, and
                // the loop runs at least once even when trailCnt is 0 or below.
                GenericCommand cmd = session.peekResponse(connectTimeout);
                if (cmd != null && ApiResultPacket.class.isInstance(cmd)) {
                    ApiResultPacket backAPIResult = (ApiResultPacket) cmd;
                    Logger.logInfo("========docallapi rsp:" + backAPIResult.describe());
                    // A reply belongs to this call only when both task id and call tick match.
                    // Other replies are logged and skipped.
                    if (backAPIResult.getResult() != null &&
                            backAPIResult.getResult().getTaskID() == pAPICall.getTaskID() && backAPIResult.getResult().getCallTick() == pAPICall.getCallTick()) {
                        // Result codes 0 and 5 are logged as success. Any other code is still
                        // returned, so callers must check the result code themselves.
                        if (backAPIResult.getResult().getResult() != 0 && backAPIResult.getResult().getResult() != 5) {
                            res = backAPIResult.getResult();
                            Logger.logDebug("============doCallAPI result failed:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick());
                        } else {
                            res = backAPIResult.getResult();
                            Logger.logDebug("============doCallAPI succ:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick());
                        }
                        break;
                    } else {
                        if (backAPIResult.getResult() != null) {
                            Logger.logDebug("============doCallAPI result failed: req:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick() + " :resp:" + backAPIResult.getResult().getTaskID() + ":" + backAPIResult.getResult().getCallTick());
                        }
                    }
                }

                // The next pass sends the command again once more than 1000 ms have gone by
                // without a matching reply. With trailCnt of 1 there is no next pass.
                if (SystemClock.elapsedRealtime() - timeLast > 1000) {
                    timeLast = SystemClock.elapsedRealtime();
                    sendFlag = true;
                }

            } while (--trailCnt > 0);

        } catch (CommuCancelException ce) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            // Cancellation is passed on to the caller, while other exceptions end in a null
            // result.
            throw ce;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("============doCallAPI exp:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick());
        }

        if (res == null) {
            Logger.logDebug("============doCallAPI failed no result:" + pAPICall.getTaskID() + ":" + pAPICall.getCallTick());
        }

        return res;
    }

    private boolean transferFpgaSession(CommuSession session, FpgaSessionModel fpgaSession, int callTimeout, List<CommandLoader> cmdLoaderList, int opAPI, int percentBegin, int percentEnd, boolean pgramProgress) throws CommuCancelException {
        return transferFpgaSessionDetailed(session, fpgaSession, callTimeout, cmdLoaderList, opAPI, percentBegin, percentEnd, pgramProgress, true);
    }

    /**
     * Runs the three-step FPGA session exchange. Each recvStatus 48 answer adds one loader to
     * cmdLoaderList, so the list may gain several. Returns false if step 1 or step 2 gets no
     * answer at all.
     */
    private boolean transferFpgaSessionDetailed(CommuSession session, FpgaSessionModel fpgaSession, int callTimeout, List<CommandLoader> cmdLoaderList, int opAPI, int percentBegin, int percentEnd, boolean pgramProgress, boolean loadResult) throws CommuCancelException {

        boolean initSucc = false;
        int orgTimeout = connectTimeout;

        try {
            // The timeout is raised to 6000 ms for the whole exchange. The finally block restores
            // it, even on cancellation.
            connectTimeout = 6000;

            session.clearResponses();
            float percent = (float)percentBegin;
            // The range is split into three equal steps. For example, 10 to 40 gives percDiv 10
            // and reports 10, 20, 30 and then 40.
            float percDiv = (float)(percentEnd - percentBegin)/3.0f;
            if (pgramProgress) {
                notifyCount(opAPI, (int)percent);
            }

            // Step 1: ask the card whether it is flashing or waiting to flash
            {
                boolean recvFlag = false;
                int tryTimes = 0;

                APICallModel pAPICall = APICallCreator.buildFpgaSessionStatusCall(fpgaSession, 1);

                do {

                    APIResultModel res = doCallApi(session, pAPICall, 1);
                    if (res != null && res.getFpgaSessionModel() != null) {
                        recvFlag = true;
                        // Status 16 or 257 means the card is ready. If answers came but never with
                        // these codes, the exchange still goes on to step 2, because only a total
                        // lack of answers aborts.
                        if (res.getFpgaSessionModel().getRecvStatus() == 16 ||
                                res.getFpgaSessionModel().getRecvStatus() == 257) {
                            initSucc = true;
                        }
                        if (initSucc) {
                            break;
                        }
                    }

                    tryTimes++;
                } while (tryTimes < 10);

                if (!recvFlag) {
                    return false;
                }

                percent += percDiv;
                if (pgramProgress) {
                    notifyCount(opAPI, (int)percent);
                }
            }


            // Step 2: query the session until the card reports the load, a send failure or the timeout expires
            {
                long timeLast = SystemClock.elapsedRealtime();

                boolean recvFlag = false;
                boolean finished = false;

                initSucc = false;
                APICallModel pAPICall = APICallCreator.buildFpgaSessionClearCall(fpgaSession, 2, true);

                do {
                    APIResultModel res = doCallApi(session, pAPICall, 1);

                    if (res != null && res.getFpgaSessionModel() != null) {
                        recvFlag = true;

                        if (res.getFpgaSessionModel().getRecvStatus() == 48) {
                            CommandLoader cmdLoader = CommandLoaderFactory.create(res.getFpgaSessionModel());
                            if (cmdLoader != null) {
                                cmdLoaderList.add(cmdLoader);
                            }

                            // With loadResult false, a load answer does not end the step. Polling
                            // goes on until the timeout or a send failure.
                            if (loadResult) {
                                finished = true;
                                initSucc = true;
                            }
                        }

                        if (res.getFpgaSessionModel().getSendStatus() == 8193) {
                            finished = true;
                            initSucc = false;
                        }

                        if (initSucc) {
                            break;
                        }
                    }

                    // callTimeout is in milliseconds. Reaching it with at least one answer still
                    // moves on to step 3.
                    if (SystemClock.elapsedRealtime() - timeLast >= callTimeout) {
                        break;
                    }

                    if (finished) {
                        break;
                    }
                } while (true);

                if (!recvFlag) {
                    return false;
                }
            }

            {
                percent += percDiv;
                if (pgramProgress) {
                    notifyCount(opAPI, (int)percent);
                }
            }


            // Step 3: query until the card reports the load succeeded or failed
            boolean recvFlag = false;
            boolean finished = false;
            int tryTimes = 0;

            initSucc = false;
            APICallModel pAPICall = APICallCreator.buildFpgaSessionClearCall(fpgaSession, 3, true);

            do {
                APIResultModel res = doCallApi(session, pAPICall, 1);

                if (res != null && res.getFpgaSessionModel() != null) {

                    switch(res.getFpgaSessionModel().getRecvStatus()) {
                        case 48: {
                            CommandLoader cmdLoader = CommandLoaderFactory.create(res.getFpgaSessionModel());
                            if (cmdLoader != null) {
                                cmdLoaderList.add(cmdLoader);
                            }
                        }
                        break;
                        case 64:
                            finished = true;
                            initSucc = true;
                            break;
                    }

                    // This check runs after the switch, so a send failure (8193) overrides a
                    // success (64) reported in the same answer.
                    if (res.getFpgaSessionModel().getSendStatus() == 8193) {
                        finished = true;
                        initSucc = false;
                    }

                    recvFlag = true;

                    if (initSucc) {
                        break;
                    }
                }

                tryTimes++;
            } while (tryTimes < 10 && !finished);

            // percentEnd is reported whenever step 3 got any answer, even when the load failed.
            if (recvFlag && pgramProgress) {
                notifyCount(opAPI, percentEnd);
            }

            return initSucc;

        } catch (CommuCancelException ce) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            throw ce;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            connectTimeout = orgTimeout;
        }

        // Reached only after a non-cancel exception, returning whatever success state was set
        // before it.
        return initSucc;
    }

    // (piece notes) /**
    // * Communication manager for AX devices. Its send methods poll FPGA session status and report
    // * progress through notifyCount.
    // */

    /**
     * When busy is set during the send phase of sendWithProgress, the session is requested again
     * and the send is abandoned.
     */

    /**
     * Runs one FPGA session in three polled phases (status calls 1, 2 and 3) and, when notify is
     * set, reports progress for commandId from beginCount to endCount. A true result requires
     * status 64 in the down phase.
     */
    private boolean sendWithProgress(CommuSession tcpCommuSession, FpgaSessionModel fpgaSessionModel,
                                     int timeOutSecond, List<CommandLoader> recvData,
                                     int commandId, int beginCount, int endCount, boolean notify)
            throws CommuCancelException {
        boolean suc = false;

        // Progress is split into 110 steps: 5 for the up phase, 100 spread over the send phase by
        // bytes sent, and the rest reached by jumping to endCount after the down phase. For
        // example, beginCount 0 and endCount 220 give step 2: 10 after up, 110 at half of
        // totalLength, then 220.
        float step = (float) (endCount - beginCount) / 110;
        float currentCount = beginCount;
        try {
            long totalLength = fpgaSessionModel.getSendTotalBytes();

            tcpCommuSession.clearResponses();

            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // up
            APICallModel apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 1);
            boolean beginFlag = false;

            for (int i = 0; i < 10; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if ((recvStatus == 16) || (recvStatus == 257)) {
                        suc = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }
            // Any answer counts as started, even when neither 16 nor 257 arrived in the ten
            // attempts. False is returned only when all ten calls went unanswered.
            if (!beginFlag) {
                return false;
            }
            currentCount += step * 5;
            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // send, wait for ok
            suc = false;
            long startTime = SystemClock.elapsedRealtime();
            float finishCount = currentCount;
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 2);
            beginFlag = false;
            boolean exit = false;

            do {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if (apiResultModel != null && apiResultModel.getFpgaSessionModel() != null) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 32) {
                        // Send progress is scaled against totalLength on top of the count reached
                        // after the up phase. It moves from finishCount to finishCount + 100 *
                        // step as getSendProgress goes from 0 to totalLength.
                        currentCount = finishCount + apiResultModel.getFpgaSessionModel().getSendProgress() * 100L * step
                                / totalLength;
                        if (notify) {
                            notifyCount(commandId, (int) currentCount);
                        }
                        // Status 32 means the transfer is still running, and polling pauses 500 ms
                        // between reports.
                        Thread.sleep(500);
                    } else if (recvStatus == 48) {
                        // Status 48 hands data to the caller through recvData. The loader is
                        // skipped if the factory returns null.
                        CommandLoader commandLoader = CommandLoaderFactory.create(apiResultModel.getFpgaSessionModel());
                        if (commandLoader != null) {
                            recvData.add(commandLoader);
                        }

                        suc = true;
                        exit = true;
                    } else if (recvStatus == 256) {
                        suc = false;
                        exit = true;
                    }

                    // Send status 8193 overrides any receive status in the same answer, even 48,
                    // and ends the loop as a failure.
                    if (apiResultModel.getFpgaSessionModel().getSendStatus() == 8193) {
                        suc = false;
                        exit = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }

                    // The clock restarts on every answer, so the timeout below counts silence
                    // since the last answer, not the length of the whole transfer.
                    startTime = SystemClock.elapsedRealtime();
                }

                // The limit is timeOutSecond * 5 milliseconds, so a value of 500 allows 2.5
                // seconds without an answer.
                if (SystemClock.elapsedRealtime() - startTime >= timeOutSecond * 5) {
                    break;
                }

                // When busy is set, the session is requested again and the send is abandoned with
                // beginFlag cleared, so the method returns false.
                if (busy) {
                    requestFpgaSession(tcpCommuSession, fpgaSessionModel);
                    beginFlag = false;
                    break;
                }
            } while (!exit);

            // This return is reached only when the loop ended with no answer at all or through the
            // busy branch. An answer with status 256 or 8193, or a timeout after earlier answers,
            // leaves beginFlag set, so the down phase still runs and its result replaces suc.
            if (!beginFlag) {
                return suc;
            }

            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // down
            suc = false;
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 3);

            beginFlag = false;
            exit = false;
            // Polls at most five times. Answers with status 48 keep adding to recvData until
            // status 64 marks success.
            for (int i = 0; (i < 5) && !exit; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 48) {
                        CommandLoader commandLoader = CommandLoaderFactory.create(apiResultModel.getFpgaSessionModel());
                        if (commandLoader != null) {
                            recvData.add(commandLoader);
                        }
                    } else if (recvStatus == 64) {
                        exit = true;
                        suc = true;
                    }

                    if (apiResultModel.getFpgaSessionModel().getSendStatus() == 8193) {
                        exit = true;
                        suc = false;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }

            if (!beginFlag) {
                return suc;
            }

            // endCount is reported only after at least one down-phase answer, whatever its status.
            if (notify) {
                notifyCount(commandId, endCount);
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suc;
    }

    /**
     * Runs a single polled phase with status call 4 and is true once an answer carries status 64
     * within ten attempts. endCount is reported whenever any answer arrived, even without success.
     */
    private boolean sendAndWaitDone(CommuSession tcpCommuSession, FpgaSessionModel fpgaSessionModel,
                                    int timeOutSecond, int commandId, int beginCount, int endCount)
            throws CommuCancelException {
        boolean suc = false;

        float currentCount = beginCount;
        try {
            tcpCommuSession.clearResponses();

            notifyCount(commandId, (int) currentCount);

            APICallModel apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 4);

            boolean beginFlag = false;

            for (int i = 0; i < 10; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 64) {
                        suc = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }

            if (beginFlag) {
                notifyCount(commandId, endCount);
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suc;
    }

    /**
     * Reads the max trans rate setting as an integer. An empty, unparsable or smaller value gives
     * 500, so the result is never below 500.
     */
    private int getTimeoutMs() {
        int timeOutSecond = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getMaxTransRate(this.context))) {
            try {
                timeOutSecond = Integer.parseInt(FileHelper.getMaxTransRate(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (timeOutSecond < 500) {
            timeOutSecond = 500;
        }

        return timeOutSecond;
    }

    private int getRetryLimit(int count) {
        int number = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getTransFileNumber(this.context))) {
            try {
                number = Integer.parseInt(FileHelper.getTransFileNumber(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A positive setting is capped at count: setting 8 with count 3 gives 3, and setting 2
        // with count 3 gives 2. A zero, negative or unparsable setting falls to the default.
        if (number > 0) {
            if (number > count) {
                return count;
            }
        } else {
            // without a setting the limit always ends up as 5
            number = count / 10;
            if (number < 5) {
                number = 5;
            }
            if (number > 5) {
                number = 5;
            }
        }

        return number;
    }

    /**
     * Uses the file thread number setting when it is positive, otherwise 5.
     */
    private int getRetryCount() {
        int max = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getFileThreadNumber(this.context))) {
            try {
                max = Integer.parseInt(FileHelper.getFileThreadNumber(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return max > 0 ? max : 5;
    }

    /**
     * Returns null only when the session cannot be resumed. Otherwise it returns a params object
     * that may be only partly filled, so callers check each field. The session is cancelled and
     * closed on every path after a successful resume.
     */
    private CardDeviceParamAllAX readDeviceParams(String ip, int port) {
        tcpSession.setEndpoint(ip, port);

        if (!tcpSession.resume())
            return null;

        boolean getInfoSuc = false;
        CardDeviceParamAllAX deviceParamAll = new CardDeviceParamAllAX();
        try {
            APICallModel apiCallModel = APICallCreator.buildTaskCall6006();
            APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            // Sender parameters and the connect setting are optional. A missing answer leaves the
            // field null, and the later queries still run.
            if ((apiResultModel != null)
                    && (apiResultModel.getSendParameterModel() != null)) {
                deviceParamAll.AXSenderParam = apiResultModel
                        .getSendParameterModel();
            }

            apiCallModel = APICallCreator.buildTaskCall6004();
            apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            if ((apiResultModel != null)
                    && (apiResultModel.getConnectModel() != null)) {
                deviceParamAll.AXConnectSetting = apiResultModel
                        .getConnectModel().getConnectSetting();
            }

            apiCallModel = APICallCreator.buildTaskCall6001();
            apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            if ((apiResultModel != null)
                    && (apiResultModel.getParameterModel() != null)) {
                deviceParamAll.AXDisplayParam = apiResultModel
                        .getParameterModel();
                getInfoSuc = true;
            }

            // getInfoSuc chains the remaining queries. Module parameters need the display
            // parameters, and each correction table is fetched only if the step before it that was
            // fetched got an answer. A table that is switched off leaves the flag as it was, so it
            // does not block the next one.
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)) {
                apiCallModel = APICallCreator.buildTaskCall6002();
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getModuleModel() != null)) {
                    deviceParamAll.AXModuleParam = apiResultModel
                            .getModuleModel();
                    getInfoSuc = true;
                }
            }

            // gamma correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseGammaTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(1);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXGammaTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // r correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseRedCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(2);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXRedCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // g correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseGreenCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(3);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXGreenCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // b correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseBlueCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(4);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXBlueCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // dot correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseDotCorrectionTab()) {
                // The dot table is fetched last, so its answer does not update getInfoSuc.
                apiCallModel = APICallCreator.buildCorrectTypeCall(5);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXDotCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            tcpSession.cancel();
            tcpSession.close();
        }

        return deviceParamAll;
    }

    /**
     * sort order: netNo, then cardNo
     */
    public static List sortCards(List<RecvCardModel> list_cards) {
        // The input list is copied, so the caller's list keeps its order.
        List<RecvCardModel> list = new ArrayList<>(list_cards);

        Comparator<RecvCardModel> comparator = new Comparator<RecvCardModel>() {
            @Override
            public int compare(RecvCardModel c1, RecvCardModel c2) {
                try {
                    if (c1.getNetNo() != c2.getNetNo()) {
                        return c1.getNetNo() - c2.getNetNo();
                    }

                    return c1.getCardNo() - c2.getCardNo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return -1;
            }

        };

        Collections.sort(list, comparator);

        return list;
    }

    /**
     * Creates a local directory for every directory entry by joining upDirectory and the entry
     * path with a backslash. File entries, a null model and an empty list do nothing.
     */
    private void deleteDirectories(TranFileListModel tranFileListModel, String upDirectory) {
        if (tranFileListModel == null)
            return;
        if ((tranFileListModel.getFiles() == null) || (tranFileListModel.getFiles().size() == 0))
            return;

        for (TranFileModel tranFileModel : tranFileListModel.getFiles()) {
            if (tranFileModel.isDirectory()) {
                String fullDirectory = upDirectory + "\\" + tranFileModel.getCanonicalPath();
                FileHelper.makeDirs(fullDirectory);
            }
        }
    }

    /**
     * Returns 1 when the first status query reports status 1, and 7 after a complete transfer.
     * Returns 3 on refusal, on no answer to the status query, on a failed file send, or when files
     * report errors. Returns -1 otherwise, including on cancellation, which is not rethrown.
     */
    private int sendShakeFiles(String translateScriptInfo, String translateImageInfo,
                               int translateSoundsInfo, int translateImagesInfo,
                               boolean snederReuse, String sheckFileName, boolean isResumeTran, boolean tranFile) {
        int result = -1;

        try {
            /***第一步获取文件状态**/
            APICallModel api = null;
            APIResultModel apiResult = null;
            TaskTranFileModel tranFileModel = null;

            // 获取文件状态
            api = APICallCreator.buildTranFileCommand1Call(3);
            apiResult = doCallApi(this.tcpSession, api, 15);

            if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                if (apiResult.getTranFileModel().getTranStatus() == 1) {
                    return 1;
                }
            } else {
                return 3;
            }

            api = APICallCreator.buildPlayFileSendCall(translateScriptInfo, translateImageInfo, translateSoundsInfo, translateImagesInfo
                    , isResumeTran ? 1 : 0, tranFile ? 1 : 0, snederReuse ? 1 : 0);
            apiResult = doCallApi(tcpSession, api, 15);

            boolean hasFile = false; // 记录是否需要传送文件

            if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                if (apiResult.getTranFileModel().getTranStatus() == 2) {
                    return 3;
                } else if (apiResult.getTranFileModel().getTranStatus() == 3) {
                    return 3;
                } else if (apiResult.getTranFileModel().getTranStatus() == 4) {
                    Logger.logInfo("clear play data ======>>>>");
                    hasFile = false;
                } else {
                    tranFileModel = apiResult.getTranFileModel();
                    hasFile = true;
                }
            }

            // This status is reported whether or not there is a file to send.
            notifyStatus(131106, 3, 0);

            // hasFile stays false when the send call is unanswered or reports status 4. The
            // trigger and final calls are then skipped and -1 is returned.
            if (hasFile) {
                List<FkFile> files1 = new ArrayList<>();
                files1.add(new FkFile(translateScriptInfo, translateImageInfo));

                List<FkFile> files = TranFileManager.filterLargeFiles(files1);

                // 预创建文件列表, 每次最多 12 个
                if (files.size() > 0) {
                    // Files are pre-created in batches of at most 12 per call, so 30 files go as
                    // 12, 12 and 6. An unanswered batch stops the loop, and the remaining files
                    // are not pre-created.
                    boolean is_finish = false;
                    do {
                        List<FkFile> fileList = new ArrayList<FkFile>();
                        if (files.size() > 12) {
                            fileList.clear();
                            for (int i = 0; i < 12; i++) {
                                files.get(0).setPreCreate(true);
                                fileList.add(files.get(0));
                                files.remove(0);
                            }
                        } else {
                            fileList.clear();
                            int size = files.size();
                            for (int i = 0; i < size; i++) {
                                files.get(0).setPreCreate(true);
                                fileList.add(files.get(0));
                                files.remove(0);
                            }
                        }
                        APICallModel fileListApi = APICallCreator.buildFileListCommand7Call(fileList);
                        APIResultModel fileListModel = doCallApi(tcpSession, fileListApi, 10);

                        if ((fileListModel != null) && (fileListModel.getTranFileModel() != null)) {
                        } else {
                            is_finish = true;
                        }

                        if (files.size() == 0) {
                            is_finish = true;
                        }
                    } while (!is_finish);
                }

                // 开始传文件列表
                boolean is_exit = sendTranFiles(131106, sheckFileName, files1, tranFileModel,
                        85.0F, isResumeTran, tranFile, 8.0F, true, true);

                // 传送失败
                if (!is_exit) {
                    // On a failed file send, the device receives command 10 before 3 is returned.
                    api = APICallCreator.buildTranFileCommand10Call(3);

                    doCallApi(tcpSession, api, 8);
                    return 3;
                }
            }

            /************触发文件传输 - begin ************/
            boolean transOk = false;
            int tranResult = -1;
            // the number of unanswered calls is also passed as the timeout
            int noRecvCount = 0;

            if (hasFile) {
                api = APICallCreator.buildTranFileCommand5Call(3);
                boolean isExit = false;
                do {
                    apiResult = doCallApi(tcpSession, api, noRecvCount);

                    if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                        // Status 7 ends polling. The result is 7 only when no file reported an
                        // error, otherwise 3.
                        if (apiResult.getTranFileModel().getTranStatus() == 7) {
                            isExit = true;
                            if (apiResult.getTranFileModel().getErrFileCount() == 0) {
                                transOk = true;
                            } else {
                                transOk = false;
                            }

                            if (transOk) {
                                tranResult = 7;
                            } else {
                                tranResult = 3;
                            }
                        } else if (apiResult.getTranFileModel().getTranStatus() == 5) {
                            // Status 5 means the transfer is still running. Polling repeats every
                            // 500 ms for as long as the device keeps answering 5, with no limit.
                            Logger.logInfo("shake file traning wait======>>>>");
                            Thread.sleep(500);
                        } else {
                            // Any other status ends polling with tranResult still -1.
                            Logger.logInfo("shake file traning error ======>>>>" + apiResult.getTranFileModel().getTranStatus());
                            transOk = false;
                            isExit = true;
                        }
                    } else {
                        Logger.logInfo("shake file traning  no recv ======>>>>");
                        noRecvCount++;
                        // This ends polling after three unanswered calls in total, not three in a
                        // row, because the counter is never reset by an answer.
                        if (noRecvCount >= 3) {
                            isExit = true;
                        }
                    }
                } while (!isExit);
            }

            if (transOk) {
                /************触发文件传输 END ************/
                Logger.logDebug("==== tran shake files ====> OK");

                // The play transfer call is sent only after a clean transfer, with the same
                // arguments as the earlier send call.
                api = APICallCreator.buildPlayFileTransferCall(translateScriptInfo, translateImageInfo, translateSoundsInfo,
                        translateImagesInfo,
                        isResumeTran ? 1 : 0, tranFile ? 1 : 0, snederReuse ? 1 : 0);

                if (doCallApi(tcpSession, api, noRecvCount) != null) {
                    Logger.logDebug("==== tran shake file finish  ====> OK");
                    return 7;
                }
            }

            result = tranResult;
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DoSendShakeFile cancel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Queues calls in a fixed order: leave smart connect first, then the per-mode setup, then an
     * empty system file path and the connect setting itself. All of them are sent as one batch
     * under command 2060.
     */
    private boolean sendSmartConnectSetup(Device device, String targetIp,
                                          String connectSetting, boolean isSingleHosts, int endProgressIndex, int singleDeviceTotalCount) throws CommuCancelException {
        APICallModel apiCallModel = null;

        ApiCallBatch apiCallBatch = new ApiCallBatch(context, 5);

        apiCallModel = APICallCreator.buildSystemFilePathCall("exit_smart_connect");
        apiCallBatch.addCall(apiCallModel);

        // With several hosts, only an ignore command with the list 5,6,1 is queued. A single host
        // instead gets status-6 calls for the device info, the connect setting and each enabled
        // extra entry.
        if (!isSingleHosts) {
            // 不设置单设备连接设备
            String argument = "";
            argument += "5,";
            argument += "6,";
            argument += "1";

            apiCallModel = APICallCreator
                    .buildFpgaIgnoreCommand9Call(argument);
            apiCallBatch.addCall(apiCallModel);
        } else {
            DeviceInfoSession deviceInfoSession = new DeviceInfoSession(device);
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(deviceInfoSession.getSession(), 6);
            apiCallBatch.addCall(apiCallModel);

            ConnectSettingSession connectSettingSession = new ConnectSettingSession(connectSetting);
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(connectSettingSession.getSession(), 6);
            apiCallBatch.addCall(apiCallModel);

            ConnectSettingParser parser = new ConnectSettingParser(connectSetting);
            // Entry 0 is not checked here; the loop covers entries 1 to getCount() - 1.
            int count = parser.getCount() - 1;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (parser.isEnabled(i + 1) != 0) {
                        // The save flag of the currently selected entry is cleared before the next
                        // enabled entry is selected.
                        parser.getCurrentSession().setSaveFlag(0);
                        parser.select(i + 1);

                        apiCallModel = APICallCreator.buildFpgaSessionStatusCall(
                                SessionTask.copySession(parser.getSessionData()), 6);
                        apiCallBatch.addCall(apiCallModel);
                    }
                }
            }
        }

        apiCallModel = APICallCreator.buildSystemFilePathCall("");
        apiCallBatch.addCall(apiCallModel);

        apiCallModel = APICallCreator.buildConnectCommand2Call(connectSetting);
        apiCallBatch.addCall(apiCallModel);

        return sendBatTask(apiCallBatch, 2060, targetIp, endProgressIndex, singleDeviceTotalCount);
    }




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

            APICallModel command1AX = APICallCreator.buildTranFileCommand1Call(targetClass, deviceId, szPath);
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

                APICallModel command3AX = APICallCreator.buildTranFileCommand3Call(targetClass, deviceId, szPath);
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
                ArrayList<CardDiscoverResult> list = discoverDirect(true, sendInterval);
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
                TaskWeatherModel cardWeather = result1.getWeatherModel();
                model = new SysWeatherModel();
                model.setChangeFlag(cardWeather.getChangeFlag());
                model.setDomain(cardWeather.getDomain());
                model.setUpdateCount(cardWeather.getUpdateCount());
                model.setWeatherMode(cardWeather.getWeatherMode());
                model.setWeatherOnOff(cardWeather.getWeatherOnOff());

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
                OutgoingCommand req;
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
                                    cardFind.RemoteIP = resp.getFrame().getSourceHost();
                                    cardFind.RemotePort = resp.getFrame().getSourcePort();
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



    @Override
    public void setBrightness(final Device device, final BrightnessParam brightnessParam, final int commandId) {
        // Only one command runs at a time. A second call while busy is rejected with status 6
        // instead of being queued.
        if (this.connected) {
            notifyStatus(commandId, 7, 6);
            return;
        }
        this.connected = true;
        this.workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String remoteIP = AXCommuMng.this.defaultHost;
                int remotePort = AXCommuMng.this.udpPort;
                try {
                    AXCommuMng.this.notifyCount(commandId, 0);
                    AXCommuMng.this.notifyStatus(commandId, 6, 0);
                    boolean connectFlag;
                    boolean connectFlag2;
                    // A direct connect to the default host is tried only when stopRequested is
                    // set. Its failure sets autoReconnect so discovery runs. Otherwise
                    // autoReconnect keeps whatever value it already had.
                    if (AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(remoteIP, remotePort);
                        connectFlag = AXCommuMng.this.tryConnect(AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if (!connectFlag) {
                            AXCommuMng.this.autoReconnect = true;
                            connectFlag2 = false;
                        } else {
                            AXCommuMng.this.autoReconnect = false;
                            connectFlag2 = true;
                        }
                    } else {
                        connectFlag = false;
                        connectFlag2 = false;
                    }
                    if (AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> cards = AXCommuMng.this.discoverDirect(true, AXCommuMng.this.sendInterval);
                        // Discovery must find exactly one card. None reports 20 and several
                        // reports 23, because the target would be ambiguous.
                        if (cards.size() <= 0) {
                            AXCommuMng.this.notifyCount(commandId, 0);
                            AXCommuMng.this.notifyStatus(commandId, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.connected = false;
                            return;
                        } else if (cards.size() != 1) {
                            AXCommuMng.this.notifyCount(commandId, 0);
                            AXCommuMng.this.notifyStatus(commandId, 7, 23);
                            AXCommuMng.this.connected = false;
                            return;
                        } else {
                            AXCommuMng.this.notifyCount(commandId, 5);
                            remoteIP = cards.get(0).RemoteIP;
                            remotePort = cards.get(0).RemotePort;
                        }
                    }
                    // The session is resumed on the chosen endpoint unless the direct connect
                    // above already succeeded.
                    if (!AXCommuMng.this.stopRequested || !connectFlag) {
                        AXCommuMng.this.tcpSession.setEndpoint(remoteIP, remotePort);
                        connectFlag2 = AXCommuMng.this.tcpSession.resume();
                    }
                    if (!connectFlag2) {
                        AXCommuMng.this.notifyStatus(commandId, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.connected = false;
                        return;
                    }
                    DeviceModel dm = device.getDeviceModel();
                    AXCommuMng.this.notifyCount(51, 15);
                    // checkDeviceId returns 1 only on a match. A mismatch (0) and no reply (-1)
                    // both end the command with 37.
                    if (AXCommuMng.this.checkDeviceId(dm.getDeviceID(), false, 0) != 1) {
                        AXCommuMng.this.notifyStatus(51, 7, 37);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.connected = false;
                        return;
                    }
                    if (AXCommuMng.this.isLocked()) {
                        AXCommuMng.this.notifyStatus(commandId, 7, 41);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.connected = false;
                        return;
                    }
                    AXCommuMng.this.notifyCount(commandId, 20);
                    AXCommuMng.this.notifyStatus(commandId, 3, 0);
                    // progress value from which the final transfer continues
                    int progress = 35;
                    boolean reportOK;
                    // With a nonzero mode, only the card state is checked here: 1 passes, 9
                    // reports 35 and anything else reports 4. The brightness call itself is then
                    // sent at the end of the batch. Mode 0 sends the brightness call now.
                    if (brightnessParam.mode != 0) {
                        int state = AXCommuMng.this.checkCardState();
                        if (state != 1) {
                            AXCommuMng.this.notifyCount(commandId, 0);
                            if (state == 9) {
                                AXCommuMng.this.notifyStatus(commandId, 7, 35);
                            } else {
                                AXCommuMng.this.notifyStatus(commandId, 7, 4);
                            }
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.connected = false;
                            return;
                        }
                        reportOK = true;
                    } else {
                        reportOK = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildBrightnessCall(brightnessParam.toTaskBrightnessModel()), 8) != null;
                    }
                    if (!reportOK) {
                        AXCommuMng.this.notifyCount(commandId, 0);
                        AXCommuMng.this.notifyStatus(commandId, 7, 4);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.connected = false;
                        return;
                    }
                    AXCommuMng.this.notifyCount(commandId, 30);
                    APICallModel callRead = APICallCreator.buildTaskCall6001();
                    APIResultModel resultRead = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, callRead, 8);
                    CardDeviceParamAllAX cardParam = null;
                    boolean result = false;
                    if (resultRead != null && resultRead.getParameterModel() != null) {
                        cardParam = new CardDeviceParamAllAX();
                        cardParam.AXDisplayParam = resultRead.getParameterModel();
                        result = true;
                    }
                    DeviceModel paraDevice;
                    if (!result || cardParam == null || cardParam.AXDisplayParam == null) {
                        paraDevice = device.copyDeviceModel();
                        progress = 0;
                    } else {
                        AXCommuMng.this.notifyCount(commandId, 35);
                        // Each correction table is fetched only if the card flags it and every
                        // earlier fetch succeeded. A failed fetch skips the remaining tables, but
                        // the model is still built from what was read.
                        if (result && cardParam.AXDisplayParam != null && cardParam.AXDisplayParam.getUseGammaTab()) {
                            AXCommuMng.this.notifyCount(commandId, 40);
                            APIResultModel resultCorrect = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildCorrectTypeCall(1), 8);
                            if (resultCorrect == null || resultCorrect.getCorrectModel() == null) {
                                result = false;
                            } else {
                                cardParam.AXGammaTab = resultCorrect.getCorrectModel().getCorrectTab();
                                result = true;
                            }
                            progress = 40;
                        }
                        if (result && cardParam.AXDisplayParam != null && cardParam.AXDisplayParam.getUseRedCorrectionTab()) {
                            AXCommuMng.this.notifyCount(commandId, 45);
                            APIResultModel resultCorrect2 = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildCorrectTypeCall(2), 8);
                            if (resultCorrect2 == null || resultCorrect2.getCorrectModel() == null) {
                                result = false;
                            } else {
                                cardParam.AXRedCorrectTab = resultCorrect2.getCorrectModel().getCorrectTab();
                                result = true;
                            }
                            progress = 45;
                        }
                        if (result && cardParam.AXDisplayParam != null && cardParam.AXDisplayParam.getUseGreenCorrectionTab()) {
                            AXCommuMng.this.notifyCount(commandId, 55);
                            APIResultModel resultCorrect3 = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildCorrectTypeCall(3), 8);
                            if (resultCorrect3 == null || resultCorrect3.getCorrectModel() == null) {
                                result = false;
                            } else {
                                cardParam.AXGreenCorrectTab = resultCorrect3.getCorrectModel().getCorrectTab();
                                result = true;
                            }
                            progress = 55;
                        }
                        if (result && cardParam.AXDisplayParam != null && cardParam.AXDisplayParam.getUseBlueCorrectionTab()) {
                            progress = 60;
                            AXCommuMng.this.notifyCount(commandId, 60);
                            APIResultModel resultCorrect4 = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildCorrectTypeCall(4), 8);
                            if (resultCorrect4 == null || resultCorrect4.getCorrectModel() == null) {
                                result = false;
                            } else {
                                cardParam.AXBlueCorrectTab = resultCorrect4.getCorrectModel().getCorrectTab();
                                result = true;
                            }
                        }
                        if (result && cardParam.AXDisplayParam != null && cardParam.AXDisplayParam.getUseDotCorrectionTab()) {
                            progress = 65;
                            AXCommuMng.this.notifyCount(commandId, 65);
                            APIResultModel resultCorrect5 = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, APICallCreator.buildCorrectTypeCall(5), 8);
                            // A failed dot table fetch leaves result unchanged, so it never blocks
                            // the conversion below.
                            if (resultCorrect5 != null && resultCorrect5.getCorrectModel() != null) {
                                cardParam.AXDotCorrectTab = resultCorrect5.getCorrectModel().getCorrectTab();
                            }
                        }
                        DeviceModel oldDM = cardParam.toNewDeviceModel(device.getDeviceModel());
                        // Falls back to a copy of the current model when the read parameters
                        // cannot be converted.
                        if (oldDM == null) {
                            oldDM = device.copyDeviceModel();
                        }
                        paraDevice = oldDM;
                    }
                    if (paraDevice != null) {
                        Device paraDevice2 = new Device(device.getContext(), paraDevice);
                        boolean sent;
                        if (brightnessParam.mode == 0) {
                            // Converts the percentage to the 0..16 level scale with integer
                            // division. For example, 50 gives 8, 100 gives 16 and 99 gives 15.
                            paraDevice.setBrightness(brightnessParam.brightness * 16 / 100);
                            ArrayList loaders = new ArrayList<>();
                            // The first gamma session is reported from 70 to 85 and the second
                            // from 85 to 90, so progress keeps rising across both steps.
                            AXCommuMng.this.transferFpgaSession(AXCommuMng.this.tcpSession, new GammaTableSession(paraDevice2, 0, 0).buildSession(), 1000, loaders, 51, 70, 85, true);
                            sent = AXCommuMng.this.sendAndWaitDone(AXCommuMng.this.tcpSession, new GammaTableSession(paraDevice2, 1, 1).buildSession(), 1000, 51, 85, 90);
                        } else {
                            ApiCallBatch batch = new ApiCallBatch(AXCommuMng.this.context, 2);
                            // Brightness levels 0 to 16 inclusive give 17 iterations of two
                            // session calls each. With the final brightness call, the batch holds
                            // 35 calls in total.
                            for (int value = 0; value <= 16; value++) {
                                paraDevice.setBrightness(value);
                                batch.addCall(APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(paraDevice2, 0, 1, 0, 2).buildSession(), 4));
                                batch.addCall(APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(paraDevice2, 1, 1, 1, 2).buildSession(), 4));
                            }
                            batch.addCall(APICallCreator.buildBrightnessCall(brightnessParam.toTaskBrightnessModel()));
                            sent = AXCommuMng.this.sendBatTask(batch, commandId, remoteIP, progress, 95);
                        }
                        if (sent) {
                            AXCommuMng.this.notifyCount(commandId, 100);
                            AXCommuMng.this.notifyStatus(commandId, 8, 1);
                            return;
                        }
                        AXCommuMng.this.notifyCount(commandId, 0);
                        AXCommuMng.this.notifyStatus(commandId, 7, 4);
                        return;
                    }
                    AXCommuMng.this.notifyCount(commandId, 0);
                    AXCommuMng.this.notifyStatus(commandId, 7, 4);
                    AXCommuMng.this.stopSessions();
                    AXCommuMng.this.connected = false;
                } catch (CommuCancelException e) {
                    // A cancelled command reports no status. Cleanup is left to the finally block.
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AXCommuMng.this.notifyCount(commandId, 0);
                    AXCommuMng.this.notifyStatus(commandId, 7, 4);
                } finally {
                    // Every return inside the try still passes through here, so the sessions are
                    // always stopped and the busy flag always cleared. This holds even on the
                    // success path, which returns without doing either itself.
                    AXCommuMng.this.stopSessions();
                    AXCommuMng.this.connected = false;
                }
            }
        });
        this.workerThread.start();
    }

    @Override
    public void setCardParams(Device device, CardDeviceParamAll param) {
        // Without a device model nothing is sent and no status is reported.
        if (device.getDeviceModel() == null) {
            return;
        }
        // Current type 0, type 1 and all other types each use their own sender. The choice within
        // each type depends on ConnectSettingChecker.
        if (device.getDeviceModel().getCurrentType() == 0) {
            if (ConnectSettingChecker.isEnabled()) {
                sendDisplayParam3(device, param);
            } else {
                sendDisplayParamSimple(device, param);
            }
        } else if (device.getDeviceModel().getCurrentType() == 1) {
            if (ConnectSettingChecker.isEnabled()) {
                sendDisplayParam2(device, param);
            } else {
                sendBasicDisplayParam(device, param);
            }
        } else if (ConnectSettingChecker.isEnabled()) {
            startSendDisplayParam(device, param);
        } else {
            startSendDisplayParamLegacy(device, param);
        }
    }

    @Override
    public void setEthernet(DeviceModel dm, EthernetSetting ethernetSetting) {
        sendCommand(dm, 72, APICallCreator.buildNetCall(ethernetSetting.toTaskNetModel()), 65608);
    }

    @Override
    public void restartDevice(DeviceModel dm) {
        // Sends the HDMI input configuration parsed from the model's JSON string. A malformed
        // string makes Gson throw before anything is sent.
        sendCommand(dm, 151, APICallCreator.buildHdmiInCall(new Gson().fromJson(dm.getHdmiInConfig(), TaskHdmiInConfigModel.class)), 65687);
    }

    /**
     * Returns -1 when the card gives no configuration reply, 0 when the device ID differs, and 1
     * on a match. The card ID is compared only when checkCard is true.
     */
    int checkDeviceId(String deviceID, boolean checkCard, int cardID) throws CommuCancelException {
        int result = -1;
        APIResultModel modelRead = doCallApi(this.tcpSession, APICallCreator.buildTaskCall6000(), 8);
        if (modelRead != null && modelRead.getConfigureModel() != null) {
            result = 0;
            if (modelRead.getConfigureModel().getDeviceID().equals(deviceID) && (!checkCard || cardID == modelRead.getConfigureModel().getCardID())) {
                result = 1;
            }
        }
        return result;
    }

    // (piece notes) /**
    // * This class sends a program to a control card on a worker thread. Progress goes through
    // * notifyCount and status goes through notifyStatus, both tagged 131088. Status kind 7 with a code
    // * ends a run, and kind 8 with code 1 follows a full success.
    // */

    // 是否要求取消通讯

    /**
     * 在工作线程中连接控制卡并发送节目文件
     *
     * @param isUpdateResource 是否更新资源
     * @param isUpdateLibrary  是否更新字库
     * @param doTimeSyn        发送成功后同步时间
     * @param doAutoMakeIncre  自动生成增量节目
     * @param checkWifiSetting 发送前检查控制卡的WIFI设置
     */
    @Override
    public void setDisplayOptions(boolean isUpdateResource, boolean isUpdateLibrary, int dialOptions, boolean doTimeSyn, boolean doAutoMakeIncre, boolean checkWifiSetting) {
        // Without a query handler no thread is started. The call reports code 22 and clears the
        // busy flag.
        if (queryHandler == null) {
            // 没有查询句柄 返回错误
            notifyStatus(131088, 7, 22);
            connected = false;
            return;
        }

        // A second call while a send is running only reports code 6. It leaves the running send
        // untouched.
        if (connected) {
            // 跳过有另一个进程正在运行
            notifyStatus(131088, 7, 6);
            return;
        }

        // The connected flag doubles as the busy marker, and it is set before the worker starts.
        // Every early return inside run() clears it itself, because those returns skip the reset
        // at the end. An exit path that forgot to clear it would make every later call fail with
        // status 6.
        connected = true;

        //////////////////////////////////////////////////////////////////////////////
        // 开始执行
        //////////////////////////////////////////////////////////////////////////////
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String address = defaultHost;
                int port = udpPort;

                try {
                    notifyCount(131088, 0);
                    notifyStatus(131088, 6, 0);

                    // 部分节目来源类型直接返回错误
                    switch (queryHandler.getSelected().index) {
                        case 4:
                            notifyStatus(131088, 7, 26);
                            connected = false;
                            return;
                        case 5:
                            notifyStatus(131088, 7, 27);
                            connected = false;
                            return;
                        case 6:
                            notifyStatus(131088, 7, 28);
                            connected = false;
                            return;
                        default:
                            break;
                    }

                    ////////////////////////////////////////////////////////////////////////////
                    // 1.1 建立连接
                    ////////////////////////////////////////////////////////////////////////////
                    boolean tryOk;
                    boolean brun;
                    // The configured endpoint is tried directly only when stopRequested is set. If
                    // that try fails, autoReconnect is switched on. In the else branch
                    // autoReconnect keeps its previous value, so a false value there means
                    // resuming on defaultHost without a search.
                    if (stopRequested) {
                        // 初始化SESSION参数
                        tcpSession.setEndpoint(address, port);

                        // 首先尝试连接，失败就自动搜索控制卡
                        tryOk = tryConnect(tcpSession, timeoutMs);
                        if (tryOk == false) {
                            autoReconnect = true;
                            brun = false;
                        } else {
                            autoReconnect = false;
                            brun = true;
                        }
                    } else {
                        tryOk = false;
                        brun = false;
                    }
                    // 如果自动搜索那么判断返回个数 如果返回多个 那么异常否则继续连接
                    if (autoReconnect) {
                        Logger.logInfo("auto search card");
                        ArrayList<CardDiscoverResult> ds = discoverDirect(true, sendInterval);
                        if (ds.size() <= 0) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (ds.size() != 1) {
                            // 搜索到多张卡
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(131088, 2);
                            address = ds.get(0).RemoteIP;
                            port = ds.get(0).RemotePort;
                        }
                    }
                    // After a successful direct try the session is already open, so resume() is
                    // skipped. Otherwise the session is pointed at the (possibly discovered)
                    // endpoint and resumed.
                    if (stopRequested && tryOk) {
                        // 已经连接
                    } else {
                        // 初始化SESSION参数
                        tcpSession.setEndpoint(address, port);
                        brun = tcpSession.resume();
                    }

                    if (!brun) {
                        // 连接失败
                        notifyStatus(131088, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 判断是否要求加锁
                    if (isLocked()) {
                        // 加锁 返回
                        notifyStatus(131088, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(131088, 3, 0);
                    notifyCount(131088, 3);

                    //////////////////////////////////////////////////////////////////////////////
                    // 1.2 读取参数
                    ////////////////////////////////////////////////////////////////////////////

                    // 重试次数
                    int num = retryCount;

                    // 读取配置信息
                    ConfigureModel cfgInfo = readConfigure();
                    // Without the card configuration there is no card ID for loading the programs,
                    // so the run stops with code 4.
                    if (cfgInfo == null) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 设置WIFI
                    if (checkWifiSetting) {
                        APICallModel apiCall = APICallCreator.buildTaskCall6007();

                        APIResultModel result = doCallApi(tcpSession, apiCall, 8);
                        if (result == null || result.getWifiModel() == null) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        TaskWifiModel wifiModel = result.getWifiModel();
                        WifiSetting setting = new WifiSetting();
                        if (setting.fromTaskWifiModel(wifiModel)) {
                            // 当前是AP模式时 尝试连接
                            if (setting.mode == 0 &&
                                    // 判断没有解锁
                                    !BitmapUtils.isUnlocked(context, setting.ap_password)
                                    // 连接接口不为空
                                    && connectionProvider != null
                            ) {
                                ConnectionProvider.ConnectionParams param = connectionProvider.openConnection(setting.ap_ssid, setting.ap_password);
                                // A retryCount of 0 aborts with code 33. A value of 1 writes new
                                // settings to the card and then always ends the run (31 if the
                                // call answered, 32 if not), so no program is sent. Any other
                                // value falls through and the send continues.
                                if (param.retryCount == 0) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 33);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (param.retryCount == 1) {
                                    setting.ap_ssid = param.password;
                                    setting.ap_password = param.host;
                                    tcpSession.clearResponses();
                                    // 设置到终端
                                    notifyCount(131088, 50);
                                    apiCall = APICallCreator.buildWifiCall(setting.toTaskWifiModel());
                                    result = doCallApi(tcpSession, apiCall, 10);
                                    if (result != null) {
                                        notifyCount(131088, 100);
                                        notifyStatus(131088, 8, 31);
                                    } else {
                                        notifyStatus(131088, 7, 32);
                                    }

                                    stopSessions();
                                    connected = false;
                                    return;
                                }
                            }
                        }
                    }

                    notifyCount(131088, 5);
                    // A query of type 7 gets an extra status notice with code 21 before loading
                    // starts.
                    if (queryHandler.createQuery().index == 7) {
                        notifyStatus(131088, 3, 21);
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 2 加载本地节目文件
                    ////////////////////////////////////////////////////////////////////////////
                    boolean isLoadOk = false;

                    // Programs are loaded for the card ID reported by the card itself. A
                    // dialOptions value of 1 is passed to loadPrograms as true.
                    CardInfo currentCard = new CardInfo(context, cfgInfo.getCardID());
                    ProgramQuery.ProgramInfo program = queryHandler.loadPrograms(dialOptions == 1, doAutoMakeIncre, currentCard);

                    // 检查加载结果
                    switch (program.index) {
                        case 0:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 22);
                            break;
                        case 1:
                            isLoadOk = true;
                            break;
                        case 2:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 8);
                            break;
                        case 3:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 13);
                            break;
                        default:
                            isLoadOk = false;
                            break;
                    }

                    // 如果加载失败 就退出
                    if (isLoadOk == false) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 5);
                    notifyStatus(131088, 3, 0);

                    //////////////////////////////////////////////////////////////////////////////
                    // 3 发送节目前准备工作
                    ////////////////////////////////////////////////////////////////////////////
                    APICallModel cmd = APICallCreator.buildTranFileCommand1Call(1);
                    APIResultModel result = doCallApi(tcpSession, cmd, 10);
                    if (result == null || result.getTranFileModel() == null) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 35);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 没有锁定才可以发送
                    if (result.getTranFileModel().getTranStatus() == 1) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 35);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 6);

                    //////////////////////////////////////////////////////////////////////////////
                    // 4 传送播放列表文件
                    ////////////////////////////////////////////////////////////////////////////
                    boolean ok;
                    // The reply lists the names the card wants, and those files are appended to
                    // program.items. Each one adds 1 to program.count and its length to
                    // program.timestamp, so timestamp ends up as a byte total. The header and the
                    // final range report both depend on that.
                    if (program.properties.size() > 0) {
                        // 读取所有的文件名称
                        Hashtable<String, String> files = new Hashtable<>();
                        List<String> allFileNames = new ArrayList<>();
                        allFileNames.addAll(program.properties.keySet());

                        // 如果有要发送的文件那么获取文件列表
                        if (allFileNames.size() > 0) {
                            ok = false;

                            //  循环发送文件名称列表 每次最多50个
                            do {
                                List<String> batch = new ArrayList<>();

                                if (allFileNames.size() > 50) {
                                    batch.clear();
                                    for (int i = 0; i < 50; i++) {
                                        batch.add(allFileNames.get(0));
                                        allFileNames.remove(0);
                                    }
                                } else {
                                    batch.clear();
                                    int count = allFileNames.size();
                                    for (int i = 0; i < count; i++) {
                                        batch.add(allFileNames.get(0));
                                        allFileNames.remove(0);
                                    }
                                }

                                // 创建命令
                                APICallModel apiCall = APICallCreator.buildFileNameListCall(batch);
                                result = doCallApi(tcpSession, apiCall, 8);
                                if (result == null || result.getTranFileModel() == null) {
                                    result = null;
                                } else {
                                    Gson gson = new Gson();
                                    List<PlayFileModel> list = gson.fromJson(result.getTranFileModel().getFiles(), new TypeToken<List<PlayFileModel>>() {
                                    }.getType());
                                    for (PlayFileModel file : list) {
                                        if (!files.contains((file.getFileName()))) {
                                            files.put(file.getFileName(), "1");
                                        }
                                    }
                                }

                                // The loop ends only on a failed call or once every name has been
                                // consumed.
                                if (result == null) {
                                    ok = false;
                                    break;
                                } else if (allFileNames.size() == 0) {
                                    ok = true;
                                    break;
                                }
                            } while (true);
                        } else {
                            ok = true;
                        }

                        // A failed file-list exchange ends the run with code 4 before any header
                        // is sent.
                        if (ok == false) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // 加入到files中
                        for (Map.Entry<String, String> file : files.entrySet()) {
                            String fn = (String) program.properties.get(file.getKey());
                            FkFile sfile;
                            sfile = new FkFile(fn);

                            program.count++;
                            program.items.add(sfile);
                            program.timestamp += sfile.length();
                        }
                    } else {
                        ok = true;
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 传送文件头参数信息
                    ////////////////////////////////////////////////////////////////////////////
                    TaskTranFileModel fileModel;
                    APICallModel apiCall;
                    if (ok) {
                        long startTicks = System.currentTimeMillis();
                        apiCall = APICallCreator.buildFileSendCall(
                                1,
                                isUpdateResource ? 1 : 0,
                                isUpdateLibrary ? 1 : 0,
                                program.count,
                                program.timestamp,
                                dialOptions);
                        // From here ok means the header was accepted. fileModel stays null
                        // unless that happened.
                        ok = false;
                        fileModel = null;
                        // This loop retries the header until a usable reply arrives. The 15 s
                        // window restarts on every valid reply, so repeated status 4 replies keep
                        // it polling without limit. Missing replies do not restart the window, so
                        // it gives up 15 s after the last valid reply.
                        do {
                            result = doCallApi(tcpSession, apiCall, 20);
                            if (result != null && result.getTranFileModel() != null) {
                                startTicks = System.currentTimeMillis();
                                // Status 2 ends the run with code 8 and status 3 with code 4.
                                // Status 4 is only logged and the header is sent again. Any other
                                // status is accepted, and its model is used for the file transfer.
                                if (result.getTranFileModel().getTranStatus() == 2) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 8);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (result.getTranFileModel().getTranStatus() == 3) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 4);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (result.getTranFileModel().getTranStatus() == 4) {
                                    Logger.logInfo("clear play data ======>>>>");
                                } else {
                                    fileModel = result.getTranFileModel();
                                    ok = true;
                                    break;
                                }
                            }
                        } while ((System.currentTimeMillis() - startTicks) <= 15000L && ok == false);
                    } else {
                        fileModel = null;
                    }
                    // 发送多次参数全部失败 退出
                    if (ok == false) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 7);

                    Logger.logInfo("SendFiles Send TranFileParamCmd ok");
                    // The sorted list feeds both the large-file announcement and the transfer, so
                    // both see the same order.
                    List<FkFile> sortedFiles = FileUtils2.sortBySize(program.items);

                    // 5.1 向终端发送大文件名称进行预分配空间 每次最多12个
                    if (ok) {
                        int count = retryCount;

                        List<FkFile> list = TranFileManager.filterLargeFiles(sortedFiles);

                        if (list.size() > 0) {
                            // Large files are announced in batches of at most 12, and each one is
                            // marked setPreCreate(true) before it is sent. For example, 30 files
                            // go as 12, 12 and 6. Any call without a transfer model stops the loop
                            // with ok false.
                            do {
                                List<FkFile> batch = new ArrayList<>();

                                if (list.size() > 12) {
                                    batch.clear();
                                    for (int i = 0; i < 12; i++) {
                                        list.get(0).setPreCreate(true);
                                        batch.add(list.get(0));
                                        list.remove(0);
                                    }
                                } else {
                                    batch.clear();
                                    int remaining = list.size();

                                    for (int i = 0; i < remaining; i++) {
                                        list.get(0).setPreCreate(true);
                                        batch.add(list.get(0));
                                        list.remove(0);
                                    }
                                }

                                // 创建命令
                                apiCall = APICallCreator.buildFileListCommand7Call(batch);

                                result = doCallApi(tcpSession, apiCall, 10);
                                if (result == null || result.getTranFileModel() == null) {
                                    ok = false;
                                    break;
                                } else if (list.size() == 0) {
                                    ok = true;
                                    break;
                                }

                            } while (true);
                        } else {
                            ok = true;
                        }
                    }
                    if (!ok) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 传送文件
                    ////////////////////////////////////////////////////////////////////////////
                    if (ok) {
                        notifyCount(131088, 8);
                        ok = sendTranFiles(131088, address, sortedFiles, fileModel, 85.0F, isUpdateResource, isUpdateLibrary, 8.0F, true, false);

                        //////////////////////////////////////////////////////////////////////////////
                        // 2.7 删除临时文件夹
                        ////////////////////////////////////////////////////////////////////////////
                        FileHelper.deleteDir(program.name);

                        if (!ok) {
                            // 传送失败 通知终端取消传送
                            apiCall = APICallCreator.buildTranFileCommand10Call(1);
                            doCallApi(tcpSession, apiCall, 8);
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    if (ok) {
                        Logger.logDebug("==== tran play program CHECK STS");
                        ok = false;

                        // This polls the card's transfer state. Status 7 counts as success only
                        // when getErrFileCount() is 0. Status 5 waits 500 ms and asks again, with
                        // no overall limit. Any other status, or no reply, leaves ok false.
                        do {
                            // 使用命令获取传输文件的状态
                            apiCall = APICallCreator.buildTranFileCommand5Call(1);

                            result = doCallApi(tcpSession, apiCall, 8);
                            if (result != null && result.getTranFileModel() != null) {
                                if (result.getTranFileModel().getTranStatus() == 7) {
                                    // 成功 退出发送分包
                                    ok = result.getTranFileModel().getErrFileCount() == 0 ? true : false;
                                    break;
                                } else if (result.getTranFileModel().getTranStatus() == 5) {
                                    // 发送中 等待一定时间重新发送命令
                                    Logger.logDebug("file traning wait======>>>>");
                                    Thread.sleep(500);
                                    continue;
                                } else {
                                    // 发送错误
                                    Logger.logDebug("file traning error ======>>>>" + result.getTranFileModel().getTranStatus());
                                    ok = false;
                                    break;
                                }
                            } else {
                                Logger.logDebug("file traning  no recv ======>>>>");
                                break;
                            }
                        } while (true);

                    }

                    if (ok) {
                        Logger.logDebug("==== tran play program files ====> OK");
                        // This closing command is sent only after a clean status check. Its reply
                        // is ignored, so success stands either way.
                        apiCall = APICallCreator.buildTranFileCommand6Call(1);
                        doCallApi(tcpSession, apiCall, 8);
                        ok = true;
                    }

                    // 文件发送OK
                    if (ok) {
                        // The byte total is passed as both the done and the total value, which
                        // reports completion at 100.
                        notifyRange(131088, 100, program.timestamp, program.timestamp);
                        notifyStatus(131088, 8, 1);
                    } else {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 终端发送完成以后设置时间
                    ////////////////////////////////////////////////////////////////////////////
                    // 文件发送成功后进行对时
                    if (ok && doTimeSyn && !cfgInfo.getCloudFlag()) {
                        Thread.sleep(500);
                        TimeSynParam timeSyn = new TimeSynParam();
                        timeSyn.mode = 1;
                        timeSyn.updateCurrentTime();
                        apiCall = APICallCreator.buildTimingCall(timeSyn.toTaskTimingModel());
                        doCallApi(tcpSession, apiCall, 8);
                    }
                    stopSessions();
                } catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendFile cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(131088, 0);
                    notifyStatus(131088, 7, 4);
                } finally {
                    // This runs on every exit, including the early returns that already stopped
                    // the sessions themselves.
                    stopSessions();
                }
                // This line is reached only when run() did not return early. Early returns clear
                // the flag on their own.
                connected = false;
            }
        });


        workerThread.start();
    }

    @Override
    public void setPlayMode(DeviceModel config, TaskPlayModeModel playModel) {
        // The play mode is sent as command 149 with 65685.
        APICallModel call = APICallCreator.buildPlayModeCall(playModel);
        sendCommand(config, 149, call, 65685);
    }


    @Override
    public void setScreenSize(DeviceModel device, int width, int height) {
        APICallModel call = APICallCreator.buildPowerCall(width);
        sendCommandAfterCheck(device, 52, call, height, 65588);
    }



    /**
     * Returns 9 if the first command answers with transfer status 1, 1 when polling ends on status
     * 7 with no error files, and 0 on a failed transfer or a final status other than 5 or 7.
     * Returns -1 on status 2 or 3, on no answer to the first two calls, after five unanswered
     * polls in a row, on cancel or on any exception.
     */
    public int sendUpgradeFile(String filePath, String connectHost, boolean skipIfNewer, boolean differentBoard) {
        try
        {
            boolean ok;
            APICallModel startCall = APICallCreator.buildTranFileCommand1Call(2);

            APIResultModel startResult = doCallApi(this.tcpSession, startCall, 8);
            if ((startResult != null) && (startResult.getTranFileModel() != null)) {
                if (startResult.getTranFileModel().getTranStatus() == 1) {
                    return 9;
                }
                ok = true;
            }
            else {
                ok = false;
            }

            TaskTranFileModel tranFileModel = null;
            if (ok) {
                // File.length() is 0 if the path does not exist, so the size sent then is 0.
                APICallModel sendCall = APICallCreator.buildFileSendCall(2, skipIfNewer ? 1 : 0, differentBoard ? 1 : 0, 1, new File(filePath).length(), 0);

                APIResultModel sendResult = doCallApi(this.tcpSession, sendCall, 8);
                if ((sendResult != null) && (sendResult.getTranFileModel() != null)) {
                    if (sendResult.getTranFileModel().getTranStatus() == 2) {
                        return -1;
                    }
                    if (sendResult.getTranFileModel().getTranStatus() == 3) {
                        return -1;
                    }
                    // The answer's transfer model is handed on to sendTranFiles.
                    tranFileModel = sendResult.getTranFileModel();
                    ok = true;
                }
                else {
                    ok = false;
                }
            }

            // This status is reported even when the device gave no answer and nothing will be
            // sent.
            notifyStatus(129, 3, 0);
            if (ok)
            {
                List<FkFile> files = new ArrayList<>();
                files.add(new FkFile("upgrade.bin", filePath));
                ok = sendTranFiles(129, connectHost, files, tranFileModel, 45.0F, skipIfNewer, differentBoard, 8.0F, false, false);
                if (!ok) {
                    // On a failed transfer this command is sent without checking its answer before
                    // returning 0.
                    APICallModel fileCanceAll = APICallCreator.buildTranFileCommand10Call(2);
                    doCallApi(this.tcpSession, fileCanceAll, 8);
                    return 0;
                }
            }

            if (ok)
            {
                APICallModel statusCall = APICallCreator.buildTranFileCommand5Call(2);

                // m counts the remaining polls without an answer
                int m = 5;
                int i = -1;
                while (true) {
                    APIResultModel statusResult = doCallApi(this.tcpSession, statusCall, 20);
                    if ((statusResult != null) && (statusResult.getTranFileModel() != null)) {
                        if (statusResult.getTranFileModel().getTranStatus() == 7) {
                            if (statusResult.getTranFileModel().getErrFileCount() == 0) {
                                i = 1;
                            }
                            else {
                                i = 0;
                            }

                            Logger.logInfo("upgrade file traning finish======>>>>" + i);
                            break;
                        }

                        if (statusResult.getTranFileModel().getTranStatus() == 5) {
                            Thread.sleep(500L);
                            Logger.logInfo("upgrade file traning wait======>>>>");
                            // A status 5 answer refills the no-answer budget to 5, so the loop has
                            // no overall limit while the device keeps answering 5; only five
                            // unanswered polls in a row end it.
                            m = 5;
                        }
                        else {
                            Logger.logInfo("upgrade file traning error ======>>>>" + statusResult.getTranFileModel().getTranStatus());
                            i = 0;
                            break;
                        }
                    }
                    else {
                        Logger.logInfo("upgrade file traning  no recv ======>>>>");
                        m--;
                        // Leaving here keeps i at -1, so a device that stops answering yields -1,
                        // not 0.
                        if (m < 1) {
                            break;
                        }
                    }
                }
                // Progress 55 is reported on every exit from the polling loop.
                notifyCount(129, 55);
                return i;
            }
        }
        catch (CommuCancelException ex)
        {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendUpgradeFile cancel");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setPowerTimer(DeviceModel model, PowerTimerParam param) {
        sendCommand(model, 53, APICallCreator.buildPowerModelCall(param.toTaskPowerModel()), 65589);
    }

    @Override
    public void writeCardParams(final Device device, final CardDeviceParamAll param) {
        // A second call while a send is running only reports status 7/6; no thread is started.
        if (connected) {
            notifyStatus(64, 7, 6);
            return;
        }
        connected = true;
        (workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Local copies let the auto search replace the endpoint for this run only;
                // defaultHost and udpPort are not written.
                String hostAddr = defaultHost;
                int port = udpPort;
                try {
                    notifyCount(2048, 0);
                    notifyStatus(2048, 6, 0);

                    boolean resumeOK;
                    boolean runOK;
                    // The stored endpoint is tried first only when stopRequested is set. A failed
                    // try turns on the card search below; otherwise autoReconnect keeps its
                    // earlier value.
                    if (stopRequested) {
                        tcpSession.setEndpoint(hostAddr, port);
                        resumeOK = tryConnect(tcpSession, timeoutMs);
                        if (!resumeOK) {
                            autoReconnect = true;
                            runOK = false;
                        }
                        else {
                            autoReconnect = false;
                            runOK = true;
                        }
                    }
                    else {
                        resumeOK = false;
                        runOK = false;
                    }

                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                        if (cards.size() <= 0) {
                            notifyCount(2048, 0);
                            notifyStatus(2048, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        // More than one card answered, so none is picked and the run ends with
                        // status 23.
                        if (cards.size() != 1) {
                            notifyCount(2048, 0);
                            notifyStatus(2048, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(2048, 5);
                        hostAddr = cards.get(0).RemoteIP;
                        port = cards.get(0).RemotePort;
                    }

                    // The session is resumed unless the reconnect attempt above already succeeded.
                    // When the auto search ran, this targets the card it found.
                    if (!stopRequested || !resumeOK) {
                        tcpSession.setEndpoint(hostAddr, port);
                        runOK = tcpSession.resume();
                    }

                    if (!runOK) {
                        notifyStatus(2048, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked()) {
                        notifyStatus(2048, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2048, 3, 0);
                    notifyCount(2048, 15);
                    APICallModel model = APICallCreator.buildSendParameterCall(param.getTaskSendParameterModel());
                    if (doCallApi(tcpSession, model, 8) != null) {
                        runOK = true;
                    }
                    if (runOK) {
                        ArrayList list = new ArrayList();
                        DeviceFpgaSessionBuilder builder = new DeviceFpgaSessionBuilder(device);
                        runOK = transferFpgaSession(tcpSession, builder.createSession(), 1000, list, 2048, 20, 80, true);
                        APICallModel endModel = APICallCreator.buildFpgaCommand6Call();
                        // The end call is sent even when the FPGA session failed; its answer is
                        // not checked.
                        doCallApi(tcpSession, endModel, 8);
                    }
                    // stopSessions runs again in finally, so it is called twice on this path.
                    stopSessions();
                    if (runOK) {
                        notifyCount(2048, 100);
                        notifyStatus(2048, 8, 1);
                    }
                    else {
                        notifyCount(2048, 0);
                        notifyStatus(2048, 7, 4);
                    }
                }
                catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(2048, 0);
                    notifyStatus(2048, 7, 4);
                }
                finally {
                    stopSessions();
                }
                // Only the normal, cancel and exception paths reach this line; each early return
                // in the try sets connected itself because returning skips it.
                connected = false;
            }
        })).start();
    }

    @Override
    public boolean connectDevice(String sourceFile, int type, int test, boolean isPlay, boolean compress, boolean isDyson) {
        String hostAddr = defaultHost;
        int port = udpPort;
        boolean resumeOK = false;
        boolean runOK= false;
        try {
            notifyCount(131106,0);
            notifyStatus(131106, 6, 0);

            if (stopRequested) {
                tcpSession.setEndpoint(hostAddr, port);
                if (!tryConnect(tcpSession, timeoutMs)) {
                    autoReconnect = true;
                    resumeOK = false;
                    runOK = false;
                }
                else{
                    autoReconnect = false;
                    resumeOK = true;
                    runOK = true;
                }
            }

            // 当暂停异常的时候，做自动搜索卡动作
            if (autoReconnect) {
                Logger.logInfo("auto search card");
                ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                // No card found; the sessions are stopped and the run ends with status 20.
                if (cards.size() <= 0) {
                    notifyCount(131106,0);
                    notifyStatus(131106, 7, 20);
                    stopSessions();
                    connected = false;
                    return false;
                }
                // Several cards answered; the run ends with status 23 and no card is picked.
                if (cards.size() != 1) {
                    notifyCount(131106,0);
                    notifyStatus(131106, 7, 23);
                    connected = false;
                    return false;
                }
                notifyCount(131106,2);

                hostAddr = cards.get(0).RemoteIP;
                port = cards.get(0).RemotePort;
            }

            if (!stopRequested || !resumeOK) {
                tcpSession.setEndpoint(hostAddr, port);
                runOK = tcpSession.resume();
            }

            if (!runOK) {
                notifyStatus(131106, 7, 3);
                stopSessions();
                connected = false;
                return false;
            }

            if (isLocked()) {
                notifyStatus(131106, 7, 41);
                stopSessions();
                connected = false;
                return false;
            }
            // Reset before the shake transfer so that a cancel or exception from here on returns
            // false.
            runOK = false;

            // 2: build transfer files
            notifyCount(131106,5);
            notifyStatus(131106, 3, 0);

            // Random 32-character hex name from a UUID with dashes removed, keeping the source
            // file's extension, so every shake transfer uses a new file name.
            String shakeFile = UUID.randomUUID().toString().replace("-", "") + "." + FileHelper.getFileExtension(sourceFile);
            int result = sendShakeFiles(shakeFile, sourceFile, type,test, isPlay, hostAddr, compress, isDyson);
            // Only result 7 counts as success; result 1 is reported as status 35 and any other
            // value as status 4.
            if (result != 7) {
                if (result == 1) {
                    notifyStatus(131106, 7, 35);
                }
                else {
                    notifyStatus(131106, 7, 4);
                }
                stopSessions();
                connected = false;
                return false;
            }

            runOK = true;
            stopSessions();
            notifyCount(131106,100);
            notifyStatus(131106, 8, 1);
            return runOK;

        }
        catch (CommuCancelException ex) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendPlayShakeFiles cancel");
            // A cancel before the reset above can still return true if the reconnect had
            // succeeded.
            return runOK;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            notifyCount(131106,0);
            notifyStatus(131106, 7, 4);
            return runOK;
        }
        finally {
            stopSessions();
        }
    }

    // (piece notes) /**
    // * Card communication manager. Each long operation runs on its own worker thread and uses the
    // * inherited connected flag as a busy guard, so only one such operation runs at a time.
    // */


    /**
     * Set by the first scan with command 5 or 6. Later scans with 5 or 6 then re-scan only when
     * isRefresh is true. Any other scan command clears it.
     */

    @Override
    public void setSmartScan(Device device, SmartScanParam scanParamm, boolean doSend, boolean isRefresh, SmartScanResult previousScanResult)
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
                            ApiCallBatch batch = new ApiCallBatch(context, 9) ;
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
                                    long lastAnswerTime = SystemClock.elapsedRealtime() ;
                                    long lastProgressTime = SystemClock.elapsedRealtime() ;
                                    long lastQueryTime = SystemClock.elapsedRealtime() ;
                                    String fpgaFile = String.format("%d.bin", scanParamm.programId);
                                    boolean first = true ;
                                    int percent = 30 ;
                                    notifyCount(104, 33);
                                    while(true) {
                                        // The first pass queries at once. After that, queries are
                                        // at least 2000 ms apart.
                                        if((SystemClock.elapsedRealtime() - lastQueryTime >= 2000) || first){
                                            lastQueryTime = SystemClock.elapsedRealtime();
                                            APICallModel callfilestatus = APICallCreator.buildFpgaFileCommand4Call(fpgaFile);
                                            APIResultModel respfilestatus = doCallApi(tcpSession, callfilestatus, 1);
                                            if (respfilestatus != null && respfilestatus.getFpgaUtilModel() != null) {
                                                if (respfilestatus.getFpgaUtilModel().getFpgaStatus() == 1) {
                                                    loadOK = true;
                                                }
                                                // Each valid answer restarts the 9 s silence window,
                                                // so a card that keeps answering without reaching
                                                // status 1 keeps the loop running.
                                                lastAnswerTime = SystemClock.elapsedRealtime();
                                            }else{
                                                if(SystemClock.elapsedRealtime() - lastAnswerTime >= 9000){
                                                    loadOK = true ;
                                                }
                                            }
                                            first = false ;
                                        }

                                        // Progress shows 33 first, then 35, 40 and so on every 600
                                        // ms. It stops at 60 after six steps, about 3.6 s.
                                        if (SystemClock.elapsedRealtime() - lastProgressTime > 600) {
                                            lastProgressTime = SystemClock.elapsedRealtime();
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
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);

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
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);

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
                        DeviceModel readModel = deviceModel;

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

    // (piece notes) /**
    // * Runs each card operation on its own worker thread. Progress and status are reported under a
    // * fixed code per operation: 2564, 96, 33 or 2051.
    // */



	/**
	 * Reads the card configuration over the current tcpSession without connecting first. Returns
	 * null when there is no reply or the call fails. Cancellation is rethrown so the caller stops.
	 */
	ConfigureModel readConfigure() throws CommuCancelException {
		ConfigureModel configModel = null;
		try {
			APICallModel apiCallModel = APICallCreator.buildTaskCall6000();
			APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
			if (apiResultModel != null && apiResultModel.getConfigureModel() != null) {
				TaskConfigureModel taskconfit = apiResultModel.getConfigureModel();
				configModel = new ConfigureModel();

				configModel.setCardID(taskconfit.getCardID());
				configModel.setCardName(taskconfit.getCardName());
				configModel.setDeviceID(taskconfit.getDeviceID());
				configModel.setCompanyID(taskconfit.getCompanyID());
				configModel.setGroupID(taskconfit.getGroupID());
				configModel.setUserID(taskconfit.getUserID());
				configModel.setSerialNum(taskconfit.getSerialNum());
				configModel.setProductDate(taskconfit.getProductDate());
				configModel.setDomain(taskconfit.getDomain());
				configModel.setServiceVer(taskconfit.getServiceVersion());
				configModel.setHardVer(taskconfit.getHardVer());
				configModel.setFontVer(taskconfit.getFontVer());
				configModel.setResVer(taskconfit.getResVer());
				configModel.setCloudFlag(taskconfit.getCloudFlag());
			}
		}
		catch(CommuCancelException e) {
			Logger.logInfo("CommuMng.TryConn cancel");
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return configModel;
	}

	@Override
	public int onTranEvent(Object source, int event, int param, Object data) {
		// Event 3 checks one file against the card's file list and returns 1 when done, 2 while it
		// grows, 3 on failure, 4 when the card does not list it, or 5 when the card reports status
		// 9.
		if(event == 3) {
			// Starts as failure so that an exception before the list is parsed returns 3. After
			// the list is parsed, an exception returns whatever result was set by then, such as 4.
			int result = 3;
			try {
				FkFile fileInfo = (FkFile)data;
				List<FkFile> files = new ArrayList<>();
				files.add(fileInfo);
				APICallModel listCall = APICallCreator.buildFileListCall(files);
				APIResultModel listResult = doCallApi(tcpSession, listCall, 10);
				boolean answered = (listResult != null && listResult.getTranFileModel() != null);
				if (answered) {
					if(listResult.getTranFileModel().getTranStatus() == 3) {
						Logger.logDebug("======================onTranEventHandler: failed");
						return 3;
					}
					if(listResult.getTranFileModel().getTranStatus() == 9) {
						Logger.logDebug("======================onTranEventHandler: stopped");
						return 5;
					}

					TaskTranFileModel taskTranFileModel = listResult.getTranFileModel();
					String filesString = taskTranFileModel.getFiles();

					Gson gson = new Gson();
					Type type = new TypeToken<List<PlayFileModel>>(){}.getType();
					List<PlayFileModel> playFileModelList = gson.fromJson(filesString, type);
					// Gson gives null for a null or empty string, so a reply with no file list
					// counts as a failure.
					if (playFileModelList == null) {
						return 3;
					}

					// 4: the file is not in the card's list
					result = 4;
					for(PlayFileModel playFileModel : playFileModelList) {
						// A card entry with a null name throws here and is caught, which returns
						// the current result of 4.
						if(playFileModel.getFileName().equals(fileInfo.getName())) {
							if(playFileModel.getFileStatus() == 1) {
								result = 1;  //传输成功
							}
							else if(playFileModel.getCheckFileSize() > fileInfo.getCheckFileSize()) {
								result = 2;  //传输中
								fileInfo.setCheckFileSize(playFileModel.getCheckFileSize());
							}
							else {
								result = 3; //传输失败
							}
							break;
						}
					}
					return result;
				}

			}
			catch(Exception ex) {
				ex.printStackTrace();
				return result;
			}
		}
		// Event 4 expects data to be a mutable List of TaskTranFileModel. The card's transfer
		// state is appended to it, and the method returns 1, or 3 when there is no reply.
		if(event == 4) {
			try {
				List<TaskTranFileModel> states = (List<TaskTranFileModel>) data;

			    APICallModel statusCall = APICallCreator.buildTranFileCommand5Call(1);
				APIResultModel statusResult = doCallApi(tcpSession, statusCall, 8);
				boolean answered = (statusResult != null && statusResult.getTranFileModel() != null);
				if (answered) {
					states.add(statusResult.getTranFileModel());
					return 1;
				}
				else{
					Logger.logDebug("req progress traning  no recv ======>>>>");
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return 3;
	}


	@Override
	public void onDeviceMessage(DeviceModel deviceModel, String saveFolder) {

		// Only one operation runs at a time. A request made while another is in progress is
		// rejected with status 6 and is not queued.
		if (connected) {
			notifyStatus(2564, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(2564, 0);
					notifyStatus(2564, 6, 0);  //searching

					boolean connResult = false;
					// With stopRequested set, the default host is tried directly first, and
					// autoReconnect records whether discovery is still needed. Otherwise the
					// existing autoReconnect value decides.
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverDirect(true, sendInterval);
						// Discovery must find exactly one card. None gives status 20, and several
						// give 23 because no target can be chosen. On either return the finally
						// block still calls stopSessions.
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(2564, 0);
							notifyStatus(2564, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(2564, 0);

							notifyStatus(2564, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(2564, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}
					// The session is resumed on the chosen endpoint unless the direct tryConnect
					// has already succeeded.
					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(2564, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					// Progress starts at 25 and rises by one every 200 ms of polling. The 10 s
					// limit allows about 50 steps, so it reaches about 75 before recvFiles carries
					// it on to 90.
					int progress=25;
					String camFolder = "/storage/emulated/0/ledplayer/hdmiin";
					APICallModel apiCallModel;
					APIResultModel apiResultModel;

					// A locked card is rejected with status 41 and nothing is captured.
					if(!isLocked()) {
						notifyStatus(2564, 3, 0);
						notifyCount(2564, 20);

						apiCallModel = APICallCreator.buildSystemUtilCommand11Call();
						apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
						connResult = (apiResultModel != null && apiResultModel.getSystemUtilModel() != null);

						if (connResult) {  //请求截屏成功
							long tsStart, tsProg;
							tsStart = System.currentTimeMillis();
							tsProg = System.currentTimeMillis();
							// This loop has no delay of its own, so each doCallApi call sets the
							// pace. The 10 s limit is checked only after a call returns, so a slow
							// call can run past it.
							while (true) {
								apiCallModel = APICallCreator.buildSystemUtilCommand12Call();
								apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
								if (apiResultModel != null && apiResultModel.getSystemUtilModel() != null
										&& apiResultModel.getSystemUtilModel().getSystemStatus() == 1) {
									camFolder = apiResultModel.getSystemUtilModel().getFilePath();
									apiResultModel.getSystemUtilModel().getFiles();
									connResult = true;
									break;
								}
								long tsNow = System.currentTimeMillis();
								if ((tsNow - tsStart) >= 10000) {
									connResult = false;
									break;
								}
								if ((tsNow - tsProg) >= 200) {
									tsProg = System.currentTimeMillis();
									progress++;
									notifyCount(2564, progress);
								}
							}
						}
						if (connResult) {  //准备好照片，开始传照片
							// The size limit is 100 MiB, which is 104857600 bytes. Progress is
							// reported from the current value up to 90.
							connResult = recvFiles(2564, toConnIP, 7, 100L * 1024L * 1024L, camFolder, saveFolder, false, progress, 90);
						}

						if (connResult) {  //照片传输成功
							notifyCount(2564, 100);
							// The event carries the path of cap.png inside saveFolder.
							notifyEvent(2564, 8, 1, saveFolder + File.separator + "cap.png");
						} else {
							notifyCount(2564, 0);
							notifyStatus(2564, 7, 4);
						}
					}
					else {
						notifyStatus(2564, 7, 41);
						stopSessions();
						connected = false;
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.CaptureHdmiIn cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(2564, 0);
					notifyStatus(2564, 7, 4);
				}
				finally {
					stopSessions();
				}
				// Reached after the finally block on normal completion and on cancellation. The
				// early returns clear the flag themselves before leaving.
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onIdle() {
		if (connected) {
			notifyStatus(96, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(96, 0);
					notifyStatus(96, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverDirect(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(96, 0);
							notifyStatus(96, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(96, 0);

							notifyStatus(96, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(96, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(96, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					// Reads the configuration the same way readConfigure does, but publishes it
					// through event 8 instead of returning it.
					notifyCount(96, 30);

					APICallModel apiCallModel = APICallCreator.buildTaskCall6000();
					APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
					connResult = (apiResultModel != null && apiResultModel.getConfigureModel() != null);
					ConfigureModel configModel = null;
					if (connResult) {
						TaskConfigureModel taskconfit = apiResultModel.getConfigureModel();
						configModel = new ConfigureModel();

						configModel.setCardID(taskconfit.getCardID());
						configModel.setCardName(taskconfit.getCardName());
						configModel.setDeviceID(taskconfit.getDeviceID());
						configModel.setCompanyID(taskconfit.getCompanyID());
						configModel.setGroupID(taskconfit.getGroupID());
						configModel.setUserID(taskconfit.getUserID());
						configModel.setSerialNum(taskconfit.getSerialNum());
						configModel.setProductDate(taskconfit.getProductDate());
						configModel.setDomain(taskconfit.getDomain());
						configModel.setServiceVer(taskconfit.getServiceVersion());
						configModel.setHardVer(taskconfit.getHardVer());
						configModel.setFontVer(taskconfit.getFontVer());
						configModel.setResVer(taskconfit.getResVer());
						configModel.setCloudFlag(taskconfit.getCloudFlag());
					}

					if (connResult) {
						notifyCount(96, 100);
						notifyEvent(96, 8, 1, configModel);
					} else {
						notifyCount(96, 0);
						notifyStatus(96, 7, 4);
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(96, 0);
					notifyStatus(96, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onConfigure(final int infoType, final ConfigureModel configModel) {
		if (connected) {
			notifyStatus(33, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(33, 0);
					notifyStatus(33, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverDirect(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(33, 0);
							notifyStatus(33, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(33, 0);

							notifyStatus(33, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(33, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(33, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					if(!isLocked()) {
						notifyCount(33, 50);

						APICallModel apiCallModel = APICallCreator.buildUserConfigCall(infoType, configModel);
						APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
						// Any non-null reply counts as success, whatever it contains.
						if (apiResultModel != null) {
							connResult = true;
						}

						if (connResult) {
							notifyCount(33, 100);
							notifyStatus(33, 8, 1);
						} else {
							notifyCount(33, 0);
							notifyStatus(33, 7, 4);
						}
					}
					else {
						notifyStatus(33, 7, 41);
						stopSessions();
						connected = false;
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.CardConfigUserSet cancel");
				}
				catch(Exception ex) {
					notifyCount(33, 0);
					notifyStatus(33, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void stopSessions() {
		super.stopSessions();

		if (activeTransfer != null) {
			activeTransfer.stop();
			activeTransfer = null;
		}
	}

	@Override
	public void onDeviceAttached(Device device) {
		if (connected) {
			notifyStatus(2051, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(2051, 0);
					notifyStatus(2051, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverDirect(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(2051, 0);
							notifyStatus(2051, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(2051, 0);

							notifyStatus(2051, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(2051, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(2051, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					notifyCount(2051, 30);

					ConnectCfgReadResult cfgRet = new ConnectCfgReadResult();
					DeviceModel readModel = device.getDeviceModel();

					APICallModel apiCallModel = APICallCreator.buildTaskCall6004();
					APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
					connResult = (apiResultModel != null && apiResultModel.getConnectModel() != null);
					if (connResult) {
						// Only the connect setting is copied into the result sent with the event.
						cfgRet.ConnectSetting = apiResultModel.getConnectModel().getConnectSetting();
					}

					if (connResult) {
						notifyCount(2051, 100);

						notifyEvent(2051, 8, 1, cfgRet);
					} else {
						notifyCount(2051, 0);
						notifyStatus(2051, 7, 4);
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(2051, 0);
					notifyStatus(2051, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onDeviceEvent(Device device, CardInfo cardInfo) {
		// Uses the legacy handler only when ConnectSettingChecker is enabled. Otherwise it runs
		// card discovery.
		if (ConnectSettingChecker.isEnabled()) {
			handleDeviceEventLegacy(device, cardInfo);
		}
		else {
			discoverCards(device, cardInfo);
		}
	}

    // (piece notes) /**
    // * Every background operation here uses the inherited connected flag as a busy marker. It is set
    // * before a worker thread starts, a request made while it is set is answered with
    // * notifyStatus(code, 7, 6) and dropped, and every exit path of the worker clears it again.
    // */


    @Override
    public DetectCardResult detectCard(String host, int port, int timeout)
    {
        DetectCardResult detectResult = null;

        try
        {
            tcpSession.setEndpoint(host, port);
            tcpSession.setTimeout(timeout);
            // The finally block still runs on this early return, so stopSessions is called a
            // second time.
            if (!tcpSession.resume())
            {
                stopSessions();
                return null;
            }

            int retries = retryCount;
            APICallModel callModel = APICallCreator.buildTaskCall5001();
            detectResult = new DetectCardResult();
            boolean sts = false;
            // Runs at least once even if retryCount is zero or negative, and stops at the first
            // accepted reply.
            do {
                tcpSession.sendCommand(new ApiCallPacket(callModel));
                GenericCommand resPacket = tcpSession.peekResponse(connectTimeout);
                if (resPacket != null)
                {
                    if (ApiResultPacket.class.isInstance(resPacket))
                    {
                        ApiResultPacket _resPacket = (ApiResultPacket)resPacket;
                        // A reply counts only when it answers this exact call (same task ID),
                        // reports result 0 and carries a detect model. Any other packet, or no
                        // packet within connectTimeout, just uses up one attempt.
                        if (_resPacket.getResult() != null &&
                                _resPacket.getResult().getTaskID() == callModel.getTaskID() &&
                                _resPacket.getResult().getResult() == 0 &&
                                _resPacket.getResult().getDetectModel() != null)
                        {
                            sts = true;
                            detectResult.Status = 1;
                            detectResult.RemoteIP = resPacket.getFrame().getSourceHost();
                            detectResult.RemotePort = resPacket.getFrame().getSourcePort();
                            detectResult.LocalIP = resPacket.getFrame().getLocalIp();
                            detectResult.LocalPort = resPacket.getFrame().getLocalPort();
                            detectResult.DetectDevice = DeviceInfoParam.fromTaskDetectModel(_resPacket.getResult().getDetectModel());
                        }
                    }
                }
                retries--;
            } while (!sts && retries > 0);

            // Status is left untouched when no attempt was accepted, so callers must check Status.
            // A null result only means the session could not be resumed.
            return detectResult;
        }
        catch (CommuCancelException ex)
        {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
            // The result may be null if the cancel came before the result object was created.
            return detectResult;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return detectResult;
        }
        finally
        {
            stopSessions();
        }
    }

    @Override
    public void onReset()
    {
        if (connected)
        {
            notifyStatus(131104, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String host = defaultHost;
                int port = udpPort;

                try
                {
                    notifyCount(131104, 0);
                    notifyStatus(131104, 6, 0);

                    boolean stsconneted = false;
                    boolean stsTempConn = false;
                    // When a stop was requested, the default host on udpPort is tried directly
                    // first. Success turns autoReconnect off so no search is done; failure turns
                    // it on so the card search below picks the address.
                    if (stopRequested)
                    {
                        tcpSession.setEndpoint(host, port);
                        // The assignment inside the condition keeps the outcome of this direct
                        // attempt as the connection state when the later resume is skipped.
                        if (stsconneted = tryConnect(tcpSession, timeoutMs))
                        {
                            autoReconnect = false;
                            stsTempConn = true;
                        }
                        else
                            autoReconnect = true;
                    }

                    if (autoReconnect)
                    {
                        // The search must find exactly one card. None ends with detail 20 and
                        // several with detail 23, because there would be no single target to
                        // connect to.
                        ArrayList<CardDiscoverResult> lstControlDirCards = discoverDirect(true, sendInterval);
                        if (lstControlDirCards.size() > 0)
                        {
                            if (lstControlDirCards.size() == 1)
                            {
                                notifyCount(131104, 5);
                                host = lstControlDirCards.get(0).RemoteIP;
                                port = lstControlDirCards.get(0).RemotePort;
                            }
                            else
                            {
                                notifyCount(131104, 0);
                                notifyStatus(131104, 7, 23);
                                connected = false;
                                return;
                            }
                        }
                        else
                        {
                            notifyCount(131104, 0);
                            notifyStatus(131104, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    // Resume is skipped only when the direct attempt above succeeded and
                    // stopRequested is still set. In every other case the endpoint (default or
                    // found card) is set again and the session resumed.
                    if (!stsTempConn || !stopRequested)
                    {
                        tcpSession.setEndpoint(host, port);
                        stsconneted = tcpSession.resume();
                    }

                    if (stsconneted)
                    {
                        // A locked device is reported with detail 41 and the session dropped
                        // instead of reporting success.
                        if (!isLocked())
                        {
                            notifyStatus(131104, 8, 1);
                        }
                        else
                        {
                            notifyStatus(131104, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }
                    else
                    {
                        notifyStatus(131104, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                }
                catch (CommuCancelException ex)
                {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SmartScanBegin cancel");
                    stopSessions();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    notifyCount(131104, 0);
                    notifyStatus(131104, 7, 4);
                    stopSessions();
                }
                // Reached after normal completion or a caught exception; the early returns inside
                // the try clear the flag themselves.
                connected = false;
            }
        });
        workerThread.start();
    }

    @Override
    public void onPause()
    {
        // Same busy guard as onReset, reported under this method's own notification code.
        if (connected)
        {
            notifyStatus(49, 7, 6);
            return;
        }

        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String host = defaultHost;
                int port = udpPort;

                try {
                    notifyCount(49, 0);
                    notifyStatus(49, 6, 0);

                    boolean stsconneted = false;
                    boolean stsTempConn = false;
                    // Same connection selection as onReset: a direct attempt when a stop was
                    // requested, otherwise a search that must yield exactly one card.
                    if (stopRequested) {
                        tcpSession.setEndpoint(host, port);
                        if (stsconneted = tryConnect(tcpSession, timeoutMs)) {
                            autoReconnect = false;
                            stsTempConn = true;
                        } else
                            autoReconnect = true;
                    }

                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> lstControlDirCards = discoverDirect(true, sendInterval);
                        if (lstControlDirCards.size() > 0) {
                            if (lstControlDirCards.size() == 1) {
                                notifyCount(49, 5);
                                host = lstControlDirCards.get(0).RemoteIP;
                                port = lstControlDirCards.get(0).RemotePort;
                            } else {
                                notifyCount(49, 0);
                                notifyStatus(49, 7, 23);
                                connected = false;
                                return;
                            }
                        } else {
                            notifyCount(49, 0);
                            notifyStatus(49, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    if (!stsTempConn || !stopRequested) {
                        tcpSession.setEndpoint(host, port);
                        stsconneted = tcpSession.resume();
                    }

                    if (stsconneted) {
                        notifyStatus(49, 3, 0);
                        notifyCount(49, 30);

                        int retries = retryCount;
                        APICallModel callModel = APICallCreator.buildTaskCall5001();
                        DetectCardResult detectResult = new DetectCardResult();
                        boolean sts = false;
                        // Same accept rule as detectCard. The break leaves with sts set; otherwise
                        // the loop ends after retryCount attempts, with at least one always made.
                        do {
                            tcpSession.sendCommand(new ApiCallPacket(callModel));
                            GenericCommand resPacket = tcpSession.peekResponse(connectTimeout);
                            if (resPacket != null) {
                                if (ApiResultPacket.class.isInstance(resPacket)) {
                                    ApiResultPacket _resPacket = (ApiResultPacket) resPacket;
                                    if (_resPacket.getResult() != null &&
                                            _resPacket.getResult().getTaskID() == callModel.getTaskID() &&
                                            _resPacket.getResult().getResult() == 0 &&
                                            _resPacket.getResult().getDetectModel() != null) {
                                        detectResult.Status = 1;
                                        detectResult.RemoteIP = resPacket.getFrame().getSourceHost();
                                        detectResult.RemotePort = resPacket.getFrame().getSourcePort();
                                        detectResult.LocalIP = resPacket.getFrame().getLocalIp();
                                        detectResult.LocalPort = resPacket.getFrame().getLocalPort();
                                        detectResult.DetectDevice = DeviceInfoParam.fromTaskDetectModel(_resPacket.getResult().getDetectModel());
                                        sts = true;
                                        break;
                                    }
                                }
                            }
                            retries--;
                        } while (retries > 0);

                        // Success delivers the detect result through notifyEvent after progress
                        // 100; running out of attempts reports detail 4 instead.
                        if (sts) {
                            notifyCount(49, 100);
                            notifyEvent(49, 8, 1, detectResult);
                        } else {
                            notifyCount(49, 0);
                            notifyStatus(49, 7, 4);
                        }
                    } else {
                        notifyStatus(49, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                } catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(49, 0);
                    notifyStatus(49, 7, 4);
                } finally {
                    // The session is closed even after a successful detect, so nothing stays
                    // connected once this worker ends.
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    @Override
    public void setDeviceOnline(Device device, boolean fullUpdate)
    {
        // The busy rejection reports under 131104, while the worker itself reports under 131105.
        if (connected)
        {
            notifyStatus(131104, 7, 6);
            return;
        }

        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No endpoint is set or resumed here; all reads go through tcpSession as it
                // currently stands.
                try
                {
                    CardDeviceParamAllAX cardDeviceParam = new CardDeviceParamAllAX();

                    // The reads form a chain: each later read runs only while sts is still true,
                    // so the first failure skips every read after it.
                    APICallModel callModel = APICallCreator.buildTaskCall6001();
                    APIResultModel resultModel = doCallApi(tcpSession, callModel, 8);
                    boolean sts = false;
                    if (resultModel != null && resultModel.getParameterModel() != null)
                    {
                        cardDeviceParam.AXDisplayParam = resultModel.getParameterModel();
                        sts = true;
                    }
                    // only the display parameter read decides whether the device gets reprogrammed below
                    boolean stsParam = sts;

                    if (sts)
                    {
                        if (cardDeviceParam.AXDisplayParam != null)
                        {
                            callModel = APICallCreator.buildTaskCall6002();
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getModuleModel() != null)
                            {
                                cardDeviceParam.AXModuleParam = resultModel.getModuleModel();
                                sts = true;
                            }
                            else
                                sts = false;
                        }
                    }

                    if (sts)
                    {
                        // Each correction table is requested only if the display parameter enables
                        // it; a disabled table leaves sts as it was.
                        if (cardDeviceParam.AXDisplayParam != null && cardDeviceParam.AXDisplayParam.getUseGammaTab())
                        {
                            callModel = APICallCreator.buildCorrectTypeCall(1);
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getCorrectModel() != null)
                            {
                                cardDeviceParam.AXGammaTab = resultModel.getCorrectModel().getCorrectTab();
                                sts = true;
                            }
                            else
                                sts = false;
                        }
                    }

                    if (sts)
                    {
                        if (cardDeviceParam.AXDisplayParam != null && cardDeviceParam.AXDisplayParam.getUseRedCorrectionTab())
                        {
                            callModel = APICallCreator.buildCorrectTypeCall(2);
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getCorrectModel() != null)
                            {
                                cardDeviceParam.AXRedCorrectTab = resultModel.getCorrectModel().getCorrectTab();
                                sts = true;
                            }
                            else
                                sts = false;
                        }
                    }

                    if (sts)
                    {
                        if (cardDeviceParam.AXDisplayParam != null && cardDeviceParam.AXDisplayParam.getUseGreenCorrectionTab())
                        {
                            callModel = APICallCreator.buildCorrectTypeCall(3);
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getCorrectModel() != null)
                            {
                                cardDeviceParam.AXGreenCorrectTab = resultModel.getCorrectModel().getCorrectTab();
                                sts = true;
                            }
                            else
                                sts = false;
                        }
                    }

                    if (sts)
                    {
                        if (cardDeviceParam.AXDisplayParam != null && cardDeviceParam.AXDisplayParam.getUseBlueCorrectionTab())
                        {
                            callModel = APICallCreator.buildCorrectTypeCall(4);
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getCorrectModel() != null)
                            {
                                cardDeviceParam.AXBlueCorrectTab = resultModel.getCorrectModel().getCorrectTab();
                                sts = true;
                            }
                            else
                                sts = false;
                        }
                    }

                    if (sts)
                    {
                        if (cardDeviceParam.AXDisplayParam != null && cardDeviceParam.AXDisplayParam.getUseDotCorrectionTab())
                        {
                            // The dot table is the last read, so its outcome no longer changes
                            // sts, and a failure simply leaves AXDotCorrectTab unset.
                            callModel = APICallCreator.buildCorrectTypeCall(5);
                            resultModel = doCallApi(tcpSession, callModel, 8);
                            if (resultModel != null && resultModel.getCorrectModel() != null)
                            {
                                cardDeviceParam.AXDotCorrectTab = resultModel.getCorrectModel().getCorrectTab();
                            }
                        }
                    }

                    if(stsParam)
                    {
                        if(cardDeviceParam.AXDisplayParam != null)
                        {
                            // The copy carries the card parameters just read. The firmware path is
                            // taken from it, while the session builders below receive the passed
                            // device.
                            Device newDevice = new Device(device.getContext(), device.copyDeviceModel());
                            newDevice.applyCardParam(cardDeviceParam);

                            //重新更新固件、参数
                            ApiCallBatch callBatch = new ApiCallBatch(context, 1);

                            String params = "" + "3,";
                            params += "2";
                            //下载参数前，先下载固件
                            String fpgaFilePath = newDevice.getDeviceModel().getFpgaFile();
                            // Current type 1 selects the command-10 firmware call; any other type
                            // uses command 8.
                            if(device.getDeviceModel().getCurrentType() == 1)
                            {
                                APICallModel fpgaFileCommand10Call = APICallCreator.buildFpgaFileCommand10Call(fpgaFilePath, params);
                                callBatch.addCall(fpgaFileCommand10Call);
                            }
                            else
                            {
                                APICallModel fpgaFileCommand8Call = APICallCreator.buildFpgaFileCommand8Call(fpgaFilePath, params);
                                callBatch.addCall(fpgaFileCommand8Call);
                            }
                            // Calls are added in this order: firmware, read-device session, gamma
                            // table (0, 0), device config, then gamma table (1, 1).
                            callBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new ReadDeviceSession(device).buildSession(), 6));

                            //接着是升级参数
                            callBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 0, 0).buildSession(), 6));
                            callBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new DeviceConfigSession(device).buildSession(), 4));

                            callBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new GammaTableSession(device, 1, 1).buildSession(), 4));
                            sendBatTask(callBatch, 64, tcpSession.getHost(), 50, 95);
                        }
                    }
                    // Sent whether or not the reads or the reprogramming succeeded. Its result is
                    // not checked, and status 8 with detail 1 is reported regardless.
                    callModel = APICallCreator.buildTaskCall7000();
                    resultModel = doCallApi(tcpSession, callModel, 8);
                    notifyStatus(131105, 8, 1);

                }
                catch (CommuCancelException ex)
                {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SmartScanEnd cancel");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    notifyCount(131105, 0);
                    notifyStatus(131105, 7, 4);
                }
                finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    @Override
    public DetectRecvCardResult detectReceiver(int wait, int retry, int byteMax) throws CommuCancelException
    {
        // Runs on the caller's thread, does not set the connected flag before starting, and sends
        // no progress notifications.
        String host = defaultHost;
        int port = udpPort;
        DetectRecvCardResult detectResult = new DetectRecvCardResult();

        try
        {
            boolean stsconneted = false;
            boolean stsTempConn = false;
            // Same connection selection as the worker methods: a direct attempt when a stop was
            // requested, otherwise exactly one found card.
            if (stopRequested)
            {
                tcpSession.setEndpoint(host, port);
                if (stsconneted = tryConnect(tcpSession, timeoutMs))
                {
                    autoReconnect = false;
                    stsTempConn = true;
                }
                else
                    autoReconnect = true;
            }

            if (autoReconnect)
            {
                ArrayList<CardDiscoverResult> lstControlDirCards = discoverDirect(true, sendInterval);
                if (lstControlDirCards.size() > 0)
                {
                    if (lstControlDirCards.size() == 1)
                    {
                        host = lstControlDirCards.get(0).RemoteIP;
                        port = lstControlDirCards.get(0).RemotePort;
                    }
                    else
                    {
                        // Several answering cards give null here; the finally block still closes
                        // the session.
                        return null;
                    }
                }
                else
                {
                    stopSessions();
                    return null;
                }
            }

            if (!stsTempConn || !stopRequested)
            {
                tcpSession.setEndpoint(host, port);
                stsconneted = tcpSession.resume();
            }

            if(stsconneted)
            {
                List<CommandLoader> lstResults = new ArrayList<>();
                SessionTask st = new SessionRequest(wait, retry);
                // byteMax from the caller takes the place of the fixed 4000 used by onProgress.
                boolean sts = transferFpgaSession(tcpSession, st.buildSession(), byteMax, lstResults, 1280, 30, 80, false);
                if (sts)
                {
                    // Only RecvCardTaskResult entries contribute cards; null entries and other
                    // loader types are skipped. A failed transfer returns the result with no
                    // cards.
                    for (CommandLoader task : lstResults)
                    {
                        if (task != null && RecvCardTaskResult.class.isInstance(task))
                        {
                            List<RecvCardModel> tempList = ((RecvCardTaskResult)task).getRecvCards();
                            for (RecvCardModel rcm : tempList)
                                detectResult.addRecvCard(rcm);
                        }
                    }
                }
                // Null means no connection or no single card, while an empty result means
                // connected but nothing detected.
                return detectResult;
            }
            else
            {
                stopSessions();
                connected = false;
                return null;
            }
        }
        catch (CommuCancelException e)
        {
            // Unlike the worker methods, cancellation is passed on to the caller, after the
            // finally block has closed the session.
            throw e;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            stopSessions();
        }

        // Reached only after a non-cancel exception; it returns whatever cards were added before
        // it.
        return detectResult;
    }

    @Override
    public void stop()
    {
        // The parent stop runs first. The active transfer is then stopped and cleared, so a
        // repeated stop skips it.
        super.stop();
        if (activeTransfer != null)
        {
            activeTransfer.stop();
            activeTransfer = null;
        }
    }

    @Override
    public void onProgress(int wait, int retry)
    {
        // Same busy guard as the other worker methods, reported under this method's code.
        if (connected)
        {
            notifyStatus(1280, 7, 6);
            return;
        }

        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String host = defaultHost;
                int port = udpPort;

                try {
                    notifyCount(1280, 0);
                    notifyStatus(1280, 6, 0);

                    boolean stsconneted = false;
                    boolean stsTempConn = false;
                    if (stopRequested) {
                        tcpSession.setEndpoint(host, port);
                        if (stsconneted = tryConnect(tcpSession, timeoutMs)) {
                            autoReconnect = false;
                            stsTempConn = true;
                        } else
                            autoReconnect = true;
                    }

                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> lstControlDirCards = discoverDirect(true, sendInterval);
                        if (lstControlDirCards.size() > 0) {
                            if (lstControlDirCards.size() == 1) {
                                notifyCount(1280, 5);
                                host = lstControlDirCards.get(0).RemoteIP;
                                port = lstControlDirCards.get(0).RemotePort;
                            } else {
                                notifyCount(1280, 0);
                                notifyStatus(1280, 7, 23);
                                connected = false;
                                return;
                            }
                        } else {
                            notifyCount(1280, 0);
                            notifyStatus(1280, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    if (!stsTempConn || !stopRequested) {
                        tcpSession.setEndpoint(host, port);
                        stsconneted = tcpSession.resume();
                    }

                    if (stsconneted) {
                        if (!isLocked()) {
                            notifyCount(1280, 30);
                            ArrayList<CommandLoader> lstResults = new ArrayList<>();
                            SessionTask st = new SessionRequest(wait, retry);
                            // The whole result list goes to notifyEvent unfiltered, unlike
                            // detectReceiver, which keeps only receiver-card results.
                            if (transferFpgaSession(tcpSession, st.buildSession(), 4000, lstResults, 1280, 30, 80, true)) {
                                notifyCount(1280, 100);
                                notifyEvent(1280, 8, 1, lstResults);
                            } else {
                                notifyCount(1280, 0);
                                notifyStatus(1280, 7, 4);
                            }
                        } else {
                            notifyStatus(1280, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    } else {
                        notifyStatus(1280, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                } catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(1280, 0);
                    notifyStatus(1280, 7, 4);
                } finally {
                    // Closes the session on every path, including success.
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // (piece notes) /**
    // * Drives the three background tasks (parameter read, upgrade and discovery) on one worker thread
    // * each. The shared connected flag lets only one task run at a time.
    // */



    /**
     * Connects to a single card, reads its configuration and parameter tables, and reports them in
     * one event tagged 2560. Progress goes from 0 up to 100.
     */
    @Override
    public void onDeviceLoaded(DeviceModel deviceInfo) {
        // A task is already running. Report busy and start nothing.
        if (connected) {
            notifyStatus(2560, 7, 6);
            return;
        }
        // Set before the thread starts so that a second call made right away sees the task as
        // busy.
        connected = true;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // 连接地址和端口
                String remoteIP = defaultHost;
                int remotePort = udpPort;

                boolean connectReady = false;

                CardDeviceParamAllAX cardDevice = new CardDeviceParamAllAX();

                try {
                    // 开始提示信息
                    notifyCount(2560, 0);
                    notifyStatus(2560, 6, 0);

                    // When stopRequested is set, a direct TCP connect to the default endpoint is
                    // tried first. Only if it fails is discovery forced on.
                    if (stopRequested) {
                        // TCP会话直接建立方式连接
                        tcpSession.setEndpoint(remoteIP, remotePort);
                        connectReady = tryConnect(tcpSession, timeoutMs);
                        if (!connectReady)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    // If the direct path was skipped, the value of autoReconnect set before
                    // this task decides whether to broadcast.
                    if (autoReconnect) {
                        // UDP广播寻找卡
                        int interval = sendInterval;
                        ArrayList<CardDiscoverResult> cardList;
                        cardList = discoverDirect(true, interval);

                        int cardCount = cardList.size();
                        // No card answering and several cards answering fail with different
                        // statuses. Only exactly one card is accepted.
                        if (cardCount <= 0) {
                            notifyCount(2560, 0);
                            notifyStatus(2560, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cardCount != 1) {
                            notifyCount(2560, 0);
                            notifyStatus(2560, 7, 23);
                            // There is no stopSessions call here, but the finally block still runs
                            // it on this return.
                            connected = false;
                            return;
                        } else {
                            notifyCount(2560, 5);
                        }

                        // The one discovered card replaces the default endpoint.
                        remoteIP = cardList.get(0).RemoteIP;
                        remotePort = cardList.get(0).RemotePort;
                    }

                    // This runs when the direct path was skipped or failed. If discovery was also
                    // skipped, it resumes against the default host and port.
                    if ((!stopRequested) || (!connectReady)) {
                        // UDP广播后的TCP会话重连方式
                        tcpSession.setEndpoint(remoteIP, remotePort);
                        connectReady = tcpSession.resume();
                    }

                    if (!connectReady) {
                        notifyStatus(2560, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(2560, 3, 0);
                    notifyCount(2560, 10);

                    // 配置节点直接读取
                    ConfigureModel configure = readConfigure();
                    // Without a configuration there is no device ID to check, so the task fails as
                    // a connect error.
                    if (configure == null) {
                        notifyStatus(2560, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    // 校验卡代
                    if (deviceInfo != null) {
                        // With a known device, a different card ID aborts with status 37. With a
                        // null device, the card's own ID is taken into the result instead.
                        if (!configure.getDeviceID().equals(deviceInfo.getDeviceID())) {
                            notifyStatus(2560, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }
                    else
                    {
                        cardDevice.DeviceId = configure.getDeviceID();
                    }

                    notifyCount(2560, 20);
                    // result holds the outcome of the latest read that changed it. A failed sender
                    // read is overwritten by a later successful connect or display read.
                    boolean result = false;

                    // 发送单元参数
                    APICallModel call = APICallCreator.buildTaskCall6006();
                    APIResultModel ret = doCallApi(tcpSession, call, 8);
                    if ((ret != null) && (ret.getSendParameterModel() != null)) {
                        cardDevice.AXSenderParam = ret.getSendParameterModel();
                        result = true;
                    } else
                        result = false;

                    // 连接单元参数
                    notifyCount(2560, 30);

                    // A failed connect or display read leaves result as it was.
                    call = APICallCreator.buildTaskCall6004();
                    ret = doCallApi(tcpSession, call, 8);
                    if ((ret != null) && (ret.getConnectModel() != null)) {
                        cardDevice.AXConnectSetting = ret.getConnectModel().getConnectSetting();
                        result = true;
                    }

                    // 显示单元参数
                    notifyCount(2560, 40);

                    call = APICallCreator.buildTaskCall6001();
                    ret = doCallApi(tcpSession, call, 8);
                    if ((ret != null) && (ret.getParameterModel() != null)) {
                        cardDevice.AXDisplayParam = ret.getParameterModel();
                        result = true;
                    }

                    // 模组单元参数
                    if (result && (cardDevice.AXDisplayParam != null)) {
                        // Module parameters are read only if display parameters arrived. Each
                        // later read is skipped once any earlier gated read has failed.
                        notifyCount(2560, 45);

                        call = APICallCreator.buildTaskCall6002();
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getModuleModel() != null)) {
                            cardDevice.AXModuleParam = ret.getModuleModel();
                            result = true;
                        } else
                            result = false;
                    }

                    // Gamma表
                    if (result && (cardDevice.AXDisplayParam != null) && cardDevice.AXDisplayParam.getUseGammaTab()) {
                        notifyCount(2560, 50);

                        // The table type picks the table: 1 gamma, 2 red, 3 green, 4 blue, 5 dot.
                        // Each is read only if its display-parameter flag is set.
                        call = APICallCreator.buildCorrectTypeCall(1);
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getCorrectModel() != null)) {
                            cardDevice.AXGammaTab = ret.getCorrectModel().getCorrectTab();
                            result = true;
                        } else
                            result = false;
                    }

                    if (result && (cardDevice.AXDisplayParam != null) && cardDevice.AXDisplayParam.getUseRedCorrectionTab()) {
                        // R校正表
                        notifyCount(2560, 55);

                        call = APICallCreator.buildCorrectTypeCall(2);
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getCorrectModel() != null)) {
                            cardDevice.AXRedCorrectTab = ret.getCorrectModel().getCorrectTab();
                            result = true;
                        } else
                            result = false;
                    }

                    if (result && (cardDevice.AXDisplayParam != null) && cardDevice.AXDisplayParam.getUseGreenCorrectionTab()) {
                        // G校正表
                        notifyCount(2560, 60);

                        call = APICallCreator.buildCorrectTypeCall(3);
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getCorrectModel() != null)) {
                            cardDevice.AXGreenCorrectTab = ret.getCorrectModel().getCorrectTab();
                            result = true;
                        } else
                            result = false;
                    }
                    if (result && (cardDevice.AXDisplayParam != null) && cardDevice.AXDisplayParam.getUseBlueCorrectionTab()) {
                        // B校正表
                        notifyCount(2560, 65);

                        call = APICallCreator.buildCorrectTypeCall(4);
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getCorrectModel() != null)) {
                            cardDevice.AXBlueCorrectTab = ret.getCorrectModel().getCorrectTab();
                            result = true;
                        } else
                            result = false;
                    }
                    if (result && (cardDevice.AXDisplayParam != null) && cardDevice.AXDisplayParam.getUseDotCorrectionTab()) {
                        // 点校正表
                        notifyCount(2560, 70);

                        call = APICallCreator.buildCorrectTypeCall(5);
                        ret = doCallApi(tcpSession, call, 8);
                        if ((ret != null) && (ret.getCorrectModel() != null)) {
                            cardDevice.AXDotCorrectTab = ret.getCorrectModel().getCorrectTab();
                            result = true;
                        } else
                            result = false;
                    }

                    // Sessions are closed before the outcome is reported. The finally block closes
                    // them again.
                    stopSessions();

                    if (result) {
                        notifyCount(2560, 100);
                        // Tables that were not requested stay null in the reported object.
                        notifyEvent(2560, 8, 1, cardDevice);
                    }
                    else
                    {
                        notifyCount(2560, 0);
                        notifyStatus(2560, 7, 4);
                    }
                }
                catch (CommuCancelException ex) {
                    // Cancellation is only logged. No status or count is reported for it.
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DeviceParamsRead cancel");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(2560, 0);
                    notifyStatus(2560, 7, 4);
                } finally {
                    stopSessions();
                }
                // Reached only when the try block did not return. Every early return clears
                // connected itself.
                connected = false;
            }
        });
        workerThread.start();
    }

    /**
     * Uploads the file and runs the card's upgrade in phases: a probe (task 1), an upgrade request
     * (task 2), status polling, and a completion notice (task 4).
     */
    @Override
    public void upgradeDevice(DeviceModel deviceNote, String upgradeFile, UpgradeModel upgradeParam
            , boolean skipIfNewer, boolean differentBoard) {
        if (connected) {
            notifyStatus(129, 7, 6);
            return;
        }
        connected = true;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String remoteIP = defaultHost;
                int remotePort = udpPort;

                boolean connectReady = false;

                try {
                    // 开始提示信息
                    notifyCount(129, 0);
                    notifyStatus(129, 6, 0);

                    if (stopRequested) {
                        // TCP会话直接建立方式连接
                        tcpSession.setEndpoint(remoteIP, remotePort);
                        connectReady = tryConnect(tcpSession, timeoutMs);
                        if (!connectReady)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect) {
                        // UDP广播寻找卡
                        int interval = sendInterval;
                        ArrayList<CardDiscoverResult> cardList;
                        cardList = discoverDirect(true, interval);

                        int cardCount = cardList.size();
                        if (cardCount <= 0) {
                            notifyCount(129, 0);
                            notifyStatus(129, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cardCount != 1) {
                            notifyCount(129, 0);
                            notifyStatus(129, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(129, 5);
                        }

                        remoteIP = cardList.get(0).RemoteIP;
                        remotePort = cardList.get(0).RemotePort;
                    }

                    if ((!stopRequested) || (!connectReady)) {
                        // UDP广播后的TCP会话重连方式
                        tcpSession.setEndpoint(remoteIP, remotePort);
                        connectReady = tcpSession.resume();
                    }

                    if (!connectReady) {
                        notifyStatus(129, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // A locked card fails with status 41 before any upgrade traffic is sent.
                    if(isLocked())
                    {
                        notifyStatus(129, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(129, 3, 0);
                    notifyCount(129, 3);

                    int times = retryCount;

                    // 校验卡代
                    if (checkDeviceId(deviceNote.getDeviceID(), true, deviceNote.getCardID()) != 1) {
                        // Any answer other than 1 from the ID check ends with status 37. A null
                        // deviceNote throws here and ends in the generic failure status 4.
                        notifyStatus(129, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // Ask the card whether it accepts an upgrade
                    boolean needUpgrade = false;
                    // Status 4 is the fallback whenever the card's reply is missing or gives no
                    // specific reason.
                    int lastError = 4;

                    // Phase 1 asks whether the card will accept an upgrade before the file is
                    // sent.
                    APICallModel call = APICallCreator.buildUpgradeCall(buildUpgradeTask(1, upgradeParam, false));
                    APIResultModel ret = doCallApi(tcpSession, call, 8);

                    if ((ret != null) && (ret.getUpgradeModel() != null)) {
                        // 2 fails with status 24, 102 with status 9, and 4 or 101 with status 4.
                        // Any other value lets the upgrade proceed.
                        switch (ret.getUpgradeModel().getUpgradeSts()) {
                            case 2:
                                lastError = 24;
                                break;
                            case 4:
                            case 101:
                                break;
                            case 102:
                                lastError = 9;
                                break;
                            default:
                                needUpgrade = true;
                                break;
                        }
                    }

                    if (needUpgrade) {
                        notifyCount(129, 5);

                        // 执行发送文件
                        int fileTranResult = sendUpgradeFile(upgradeFile, remoteIP, skipIfNewer, differentBoard);
                        // 1 means the file was sent. 9 is reported as status 35, and anything else
                        // as status 4.
                        if (fileTranResult != 1) {
                            if (fileTranResult == 9)
                                notifyStatus(129, 7, 35);
                            else
                                notifyStatus(129, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // 执行升级请求
                        Logger.logInfo("==== tran upgrade files ====> OK");
                        Logger.logInfo("==== do upgrade req ===");

                        boolean ready = false;
                        // Phase 2 requests the upgrade using the same status mapping as the probe,
                        // with the logged meanings.
                        call = APICallCreator.buildUpgradeCall(buildUpgradeTask(2, upgradeParam, false));
                        ret = doCallApi(tcpSession, call, 8);

                        if ((ret != null) && (ret.getUpgradeModel() != null)) {
                            switch (ret.getUpgradeModel().getUpgradeSts()) {
                                case 2:
                                    Logger.logInfo(" update status same ver");
                                    lastError = 24;
                                    break;
                                case 4:
                                    Logger.logInfo(" update status error");
                                    lastError = 4;
                                    break;
                                case 101:
                                    Logger.logInfo(" update status error file");
                                    lastError = 4;
                                    break;
                                case 102:
                                    Logger.logInfo(" update status card type diff");
                                    lastError = 9;
                                    break;
                                default:
                                    ready = true;
                                    lastError = 4;
                                    break;
                            }
                        } else {
                            lastError = 4;
                        }

                        if (ready) {
                            // The task succeeds only if polling succeeds. runUpgrade runs only
                            // when polling reports maintenance mode. Otherwise polling success
                            // alone counts as a finished upgrade.
                            UpgradeStatusResult statusResult = pollUpgradeStatus(upgradeParam);
                            ready = statusResult.succ;
                            if (statusResult.doingInMaintenance && ready) {
                                ready = runUpgrade(upgradeParam, statusResult.maintenancePort, statusResult.progress, statusResult.step);

                                if (ready) {
                                    // 完成升级提示
                                    call = APICallCreator.buildUpgradeCall(buildUpgradeTask(4, upgradeParam, false));
                                    ret = doCallApi(tcpSession, call, 14);
                                    if (ret != null) {
                                        ret.getUpgradeModel();
                                    }
                                    lastError = 4;
                                }
                            }
                        }
                        stopSessions();

                        if (ready) {
                            notifyCount(129, 100);
                            notifyStatus(129, 8, 1);
                        } else {
                            notifyCount(129, 0);
                            notifyStatus(129, 7, lastError);
                        }
                    } else {
                        // The card refused in phase 1, so no file was sent.
                        notifyStatus(129, 7, lastError);
                        stopSessions();
                        connected = false;
                        return;
                    }
                }
                catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.Upgrade cancel");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(129, 0);
                    notifyStatus(129, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    /**
     * Broadcasts detect requests for discoverTime milliseconds and fires a found event (48) for
     * each reachable card that answers.
     */
    @Override
    public void onStatus(int discoverTime) {
        if (connected) {
            notifyStatus(48, 7, 6);
            return;
        }
        // Cleared before the loop starts. Setting searching to true elsewhere ends both loops
        // early.
        searching = false;
        connected = true;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (udpSession.resume()) {
                        // Stale responses are dropped so that only replies to this detect call are
                        // matched.
                        udpSession.clearResponses();

                        long startTime = SystemClock.elapsedRealtime();
                        APICallModel call = APICallCreator.buildTaskCall5000();
                        // The outer loop resends the detect request each round. The inner loop
                        // reads replies until none arrives, 500 ms pass since the send, or the
                        // whole discovery time is used up.
                        do {
                            udpSession.sendCommand(new ApiCallPacket(call));

                            long startCommandTime = SystemClock.elapsedRealtime();
                            GenericCommand cmd;
                            do {
                                // Waits up to 300 ms for the next reply.
                                cmd = udpSession.peekResponse(300);
                                if ((cmd != null) && (ApiResultPacket.class.isInstance(cmd))) {
                                    ApiResultPacket packet = (ApiResultPacket)cmd;
                                    // Only a successful reply (result 0) to this same task ID that
                                    // carries a detect model counts as a card.
                                    if ((packet.getResult() != null)
                                        && (packet.getResult().getTaskID() == call.getTaskID())
                                        && (packet.getResult().getResult() == 0)
                                        && (packet.getResult().getDetectModel() != null)) {

                                        CardDiscoverResult cardDiscover = new CardDiscoverResult();

                                        cardDiscover.DeviceInfo = DeviceInfoParam.fromTaskDetectModel(packet.getResult().getDetectModel());

                                        // IP Address
                                        cardDiscover.RemoteIP = cmd.getFrame().getSourceHost();
                                        cardDiscover.RemotePort = cmd.getFrame().getSourcePort();
                                        cardDiscover.LocalIP = cmd.getFrame().getLocalIp();
                                        cardDiscover.LocalPort = cmd.getFrame().getLocalPort();

                                        // A card is reported only if a TCP connect to it succeeds
                                        // within 1000 ms. The same card can be reported again in
                                        // later rounds.
                                        if (TcpChannel.isReachable(cardDiscover.RemoteIP, cardDiscover.RemotePort, 1000)) {
                                            // FIRE Found Event
                                            notifyEvent(48, 8, 1, cardDiscover);
                                        }
                                    }
                                }
                            } while ((searching == false)
                                    && (SystemClock.elapsedRealtime() - startTime < discoverTime)
                                    && (SystemClock.elapsedRealtime() - startCommandTime < 500L)
                                    && (cmd != null));
                        }
                        while ((searching == false) && (SystemClock.elapsedRealtime() - startTime < discoverTime));
                    } else {
                        notifyStatus(48, 7, 3);
                        // Discover Complete
                        notifyStatus(48, 8, 36);
                        stopSessions();
                        connected = false;
                        return;
                    }
                }
                catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(48, 0);
                    notifyStatus(48, 7, 4);
                } finally {
                    stopSessions();
                }

                // Discover Complete
                notifyStatus(48, 8, 36);
                connected = false;
            }
        });
        workerThread.start();
    }

    // (piece notes) /**
    // * Communication manager whose operations each run on their own worker thread. The first argument
    // * of every notifyCount, notifyStatus and notifyEvent identifies the running operation (75, 97 or
    // * 2059 here). Progress counts run from 0 to 100 and drop back to 0 on failure.
    // */


    // Connects to the card and reads the names of the wifi access points it sees.
    @Override
    public void onRefresh() {
        // Only one operation may run at a time. A busy manager answers with status 6 and starts
        // nothing.
        if (connected) {
            notifyStatus(75, 7, 6);
            return;
        }
        // This is set before the worker starts, so a second request made in the meantime is
        // rejected with status 6. Every return path inside run clears it again, and any new early
        // return must do the same.
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                try {
                    String names = "";

                    notifyCount(75, 0);
                    notifyStatus(75, 6, 0);
                    boolean bSucc = false;
                    // With stopRequested set, the default endpoint is tried first and
                    // autoReconnect records the outcome: a failure sends the run into discovery, a
                    // success skips it. With stopRequested clear, autoReconnect keeps whatever
                    // value it already had.
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverDirect(true, sendInterval);
                        // If discovery finds no card, the run ends with status 20.
                        if (discoverResults.size() <= 0) {
                            notifyCount(75, 0);
                            notifyStatus(75, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        // More than one answering card is an error (status 23), and the first is
                        // not picked. The sessions are still stopped by the finally block.
                        if (discoverResults.size() != 1) {
                            notifyCount(75, 0);
                            notifyStatus(75, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(75, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    // When stopRequested is set and the direct attempt succeeded, that open
                    // session is used as it is. Every other path sets the endpoint, default or
                    // discovered, and calls resume.
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(!bSucc) {
                        notifyStatus(75, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyCount(75, 50);

                    bSucc = false;
                    APICallModel callModel = APICallCreator.buildTaskCall9000();
                    APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                    // Success needs both a result and its WifiApNames part. The names string
                    // becomes the event payload.
                    if (resModel != null && resModel.getWifiApNames() != null) {
                        names = resModel.getWifiApNames().getNames();
                        bSucc = true;
                    }

                    if (bSucc) {
                        notifyCount(75, 100);
                        notifyEvent(75, 8, 1, names);
                    } else {
                        notifyCount(75, 0);
                        notifyStatus(75, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    // A cancel is only logged: no status or count goes out, and connected is still
                    // cleared after the finally block.
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.WifiGetApNames cancel");
                } catch (Exception e) {
                    // Any other failure is reported like a failed call, with count 0 and status 4.
                    e.printStackTrace();
                    notifyCount(75, 0);
                    notifyStatus(75, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // Reads the display, module and correction-table parameters of the card.
    @Override
    public void onDeviceAdded(DeviceModel selectedDevice) {
        if (connected) {
            notifyStatus(97, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                CardDeviceParamAllAX ax = new CardDeviceParamAllAX();
                try {
                    notifyCount(97, 0);
                    notifyStatus(97, 6, 0);
                    boolean bSucc = false;
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverDirect(true, sendInterval);
                        if (discoverResults.size() <= 0) {
                            notifyCount(97, 0);
                            notifyStatus(97, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        if (discoverResults.size() != 1) {
                            notifyCount(97, 0);
                            notifyStatus(97, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(97, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(!bSucc) {
                        notifyStatus(97, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(97, 3, 0);

                    notifyCount(97, 30);
                    ConfigureModel config = readConfigure();
                    if (config == null) {
                        notifyStatus(97, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    // With no selected device, the card's own ID is taken into the result. With
                    // one, a card whose ID differs is refused with status 37 before any parameter
                    // is read.
                    if (selectedDevice != null) {
                        if (!config.getDeviceID().equals(selectedDevice.getDeviceID())) {
                            notifyStatus(97, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    } else {
                        ax.DeviceId = config.getDeviceID();
                    }

                    int trycount = retryCount;
                    boolean bRes = false;
                    notifyCount(97, 40);
                    bSucc = false;
                    APICallModel callModel = APICallCreator.buildTaskCall6001();
                    APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                    if (resModel != null && resModel.getParameterModel() != null) {
                        ax.AXDisplayParam = resModel.getParameterModel();
                        bSucc = true;
                    }

                    // The module parameters are read only after the display parameters arrived. If
                    // either read fails, all later reads are skipped and the run ends with status
                    // 4.
                    if (bSucc && ax.AXDisplayParam!=null ) {
                        notifyCount(97, 45);
                        callModel = APICallCreator.buildTaskCall6002();
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getModuleModel() != null) {
                            ax.AXModuleParam = resModel.getModuleModel();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    } else
                        bRes = false;

                    // Each correction-table read runs only if every earlier read succeeded and the
                    // display parameters enable that table. A disabled table leaves bRes unchanged
                    // and its field unset, so the event may carry only some of the tables.
                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseGammaTab() ){
                        notifyCount(97, 50);
                        // Correction types 1 to 5 fill the gamma, red, green, blue and dot tables
                        // in that order, with progress going from 50 to 70.
                        callModel = APICallCreator.buildCorrectTypeCall(1);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXGammaTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseRedCorrectionTab() ){
                        notifyCount(97, 55);

                        callModel = APICallCreator.buildCorrectTypeCall(2);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXRedCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseGreenCorrectionTab() ){
                        notifyCount(97, 60);

                        callModel = APICallCreator.buildCorrectTypeCall(3);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXGreenCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseBlueCorrectionTab() ){
                        notifyCount(97, 65);
                        callModel = APICallCreator.buildCorrectTypeCall(4);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXBlueCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseDotCorrectionTab() ){
                        notifyCount(97, 70);
                        callModel = APICallCreator.buildCorrectTypeCall(5);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXDotCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    // Sessions are closed before the result is reported. The finally block calls
                    // stopSessions again, so it must tolerate a second call.
                    stopSessions();
                    if (bRes) {
                        notifyCount(97, 100);
                        notifyEvent(97, 8, 1, ax);
                    } else {
                        notifyCount(97, 0);
                        notifyStatus(97, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DisplayParamRead cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(97, 0);
                    notifyStatus(97, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // Sends the connect settings to the card and puts it into smart-connect mode.
    @Override
    public void onDeviceError(Device device, CardInfo cardInfo, String connectJson, int batchIndex, int batchSize) {
        if (connected) {
            notifyStatus(2059, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                try {
                    notifyCount(2059, 0);
                    notifyStatus(2059, 6, 0);
                    boolean bSucc = false;
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverDirect(true, sendInterval);
                        if (discoverResults.size() <= 0) {
                            notifyCount(2059, 0);
                            notifyStatus(2059, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        if (discoverResults.size() != 1) {
                            notifyCount(2059, 0);
                            notifyStatus(2059, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(2059, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(bSucc) {
                        // The lock is checked only once a session is open. A locked card ends the
                        // run with status 41 before the device ID is compared.
                        if( isLocked() ) {
                            notifyStatus(2059, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    } else {
                        notifyStatus(2059, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(2059, 3, 0);

                    notifyCount(2059, 5);
                    int ret = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    // Only a return of 1 counts as a matching device ID.
                    if (ret != 1) {
                        notifyStatus(2059, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    ret = checkCardState();
                    // Only state 1 lets the run go on. State 9 is reported as status 35, and any
                    // other value as status 4.
                    if (ret != 1) {
                        notifyCount(2059, 0);
                        if (ret == 9)
                            notifyStatus(2059, 7, 35);
                        else
                            notifyStatus(2059, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(2059, 10);
                    {
                        // This call does not gate the operation. A null result only skips the step
                        // to 30, and the run continues.
                        APICallModel callModel = APICallCreator.buildSessionOrderCall(5);
                        APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null) {
                            if (resModel.getFpgaUtilModel() != null) {
                                resModel.getFpgaUtilModel().getFpgaStatus();
                            }
                            notifyCount(2059, 30);
                        }
                    }

                    ConnectSettingModel connectSettingModel = null;
                    if (cardInfo.getCard().getLcdMode() > 0) {
                        // LCD mode: prefer the size reported by the card, fall back to the card's maximum
                        TaskLcdParameterModel lcdParameterModel = new TaskLcdParameterModel();
                        lcdParameterModel.setCmd(3);
                        APICallModel apiCallModel = APICallCreator.buildLcdParameterCall(lcdParameterModel);
                        APIResultModel result = doCallApi(tcpSession, apiCallModel, 8);
                        int w = 0, h = 0;
                        if (result != null && result.getLcdParameterModel() != null){
                            w = result.getLcdParameterModel().getDefaultLcdWidth();
                            h = result.getLcdParameterModel().getDefaultLcdHeight();
                        }
                        if (w <= 0) {
                            w = cardInfo.getMaxWidth();
                        }
                        if (h <= 0) {
                            h = cardInfo.getMaxHeight();
                        }
                        Gson gson = new Gson();
                        connectSettingModel = gson.fromJson(connectJson, ConnectSettingModel.class);
                        connectSettingModel = device.buildConnectSetting(connectSettingModel, batchIndex, w, h);
                        // In LCD mode the stored display size, and the UI size after it, always
                        // follow the size built for the card.
                        device.getDeviceModel().setDisplayWidth(connectSettingModel.getLcdWidth());
                        device.getDeviceModel().setDisplayHeight(connectSettingModel.getLcdHeight());
                        device.getDeviceModel().setUiDisplayWidth(device.getDeviceModel().getDisplayWidth());
                        device.getDeviceModel().setUiDisplayHeight(device.getDeviceModel().getDisplayHeight());
                    } else {
                        Gson gson = new Gson();
                        connectSettingModel = gson.fromJson(connectJson, ConnectSettingModel.class);
                        connectSettingModel = device.calcLcdSize(device.getDeviceModel(), connectSettingModel);
                        connectSettingModel = device.buildConnectSettingForNet(connectSettingModel, batchIndex);
                        Device.LongScreenOrientation orientation = device.getLongScreenOrientation(cardInfo.getCard());
                        // Only for a horizontal or vertical long screen do the stored display and
                        // UI sizes take the computed LCD size. For any other orientation the
                        // display size is reset to the UI size, and only the settings sent to the
                        // card carry the computed size.
                        if (orientation == Device.LongScreenOrientation.Horizontal
                                || orientation == Device.LongScreenOrientation.Vertical) {
                            device.getDeviceModel().setDisplayWidth(connectSettingModel.getLcdWidth());
                            device.getDeviceModel().setDisplayHeight(connectSettingModel.getLcdHeight());
                            device.getDeviceModel().setUiDisplayWidth(connectSettingModel.getLcdWidth());
                            device.getDeviceModel().setUiDisplayHeight(connectSettingModel.getLcdHeight());
                        } else {
                            device.getDeviceModel().setDisplayWidth(device.getDeviceModel().getUiDisplayWidth());
                            device.getDeviceModel().setDisplayHeight(device.getDeviceModel().getUiDisplayHeight());
                        }
                    }

                    // The rejected settings travel as the payload of event code 40. Nothing has
                    // been sent to the card yet at this point.
                    if (!device.isLcdSizeValid(connectSettingModel.getLcdWidth(), connectSettingModel.getLcdHeight())) {
                        notifyCount(2059, 0);
                        notifyEvent(2059, 7, 40, connectSettingModel);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    Gson gson = new Gson();
                    String settingJson = gson.toJson(connectSettingModel);

                    // Calls are added in this order: enter smart connect, device info, full
                    // connect settings, the optional per-net copy, then the closing commands, the
                    // last of which carries the settings JSON itself.
                    ApiCallBatch callBatch = new ApiCallBatch(context, 4);
                    APICallModel callModel;
                    callModel = APICallCreator.buildSystemFilePathCall("enter_smart_connect");
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildFpgaSessionStatusCall(new DeviceInfoSession(device).buildSession(), 6);
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildFpgaSessionStatusCall(new ConnectSettingSession(settingJson, 0, batchIndex, batchSize).buildSession(), 6);
                    callBatch.addCall(callModel);

                    ConnectSettingParser connectSettingParser = new ConnectSettingParser(settingJson);
                    // The per-net copy of the settings is added only when batchSize is positive
                    // and batchIndex does not exceed it. It goes out with save flag 0 and targets
                    // net batchIndex. With batchSize 0, only the full settings session is sent.
                    if (batchSize > 0 && batchIndex <= batchSize) {
                        connectSettingParser.getSession().setSaveFlag(0);
                        connectSettingParser.setTargetNetId(batchIndex);
                        callModel = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.buildSession()), 6);
                        callBatch.addCall(callModel);
                    }

                    callModel = APICallCreator.buildFpgaCommand6Call();
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildSystemFilePathCall("");
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildConnectCommand1Call(settingJson);
                    callBatch.addCall(callModel);

                    // The values 30 and 95 lie between the 30 already reported and the 100 sent on
                    // success. The bSucc from this call alone decides the final status.
                    bSucc = sendBatTask(callBatch, 2059, honstr, 30, 95);

                    stopSessions();
                    if(bSucc) {
                        notifyCount(2059, 100);
                        notifyStatus(2059, 8, 1);
                    } else {
                        notifyCount(2059, 0);
                        notifyStatus(2059, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.EnterSmartConnect cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(2059, 0);
                    notifyStatus(2059, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // (piece notes) /**
    // * Runs each device task on its own worker thread, one at a time. The connected field stays true
    // * from the call until that thread finishes. Each method reports all its counts and events under
    // * one number of its own (2061, 2060, 2062, 156). A second argument of 7 marks every failure event
    // * and 8 the success event.
    // */



    /**
     * Start EnterSmartOutput Task
     *
     * @param sendInfo Send EnterSmartOutput Task
     */
    @Override
    public void onDeviceStatus(Device device, String sendInfo)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            // A call made while another task runs starts nothing and only reports (7, 6) under
            // this task's number.
            notifyStatus(2061, 7, 6);
            return;
        }

        // Set before the thread exists, so a call arriving after this one returns is refused.
        // Every path out of run must clear it again, or all later tasks are refused.
        connected = true;

        // new a thread to execute task(connect/download/upload)
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Start from the configured host and udpPort; discovery below replaces both with
                // the single card it finds.
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2061, 0);
                    notifyStatus(2061, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    // With stopRequested, first try the configured endpoint within timeoutMs.
                    // The outcome is stored in the autoReconnect field, so it also decides whether
                    // later tasks run discovery when stopRequested is off.
                    if (stopRequested)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        // Discovery must find exactly one card: none reports (7, 20) and more than
                        // one reports (7, 23).
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2061, 0);
                            notifyStatus(2061, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // This return skips the explicit stopSessions, but the finally block still
                        // runs it.
                        if(cards.size() != 1)
                        {
                            notifyCount(2061, 0);
                            notifyStatus(2061, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2061, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    // Skip a second connect when the reused connection already succeeded. Without
                    // stopRequested, resumeOk is still false here, so this branch always
                    // connects.
                    if (!(stopRequested && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyStatus(2061, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // A locked card ends the task with (7, 41) before anything is sent.
                    if (isLocked())
                    {
                        notifyStatus(2061, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2061, 3, 0);
                    notifyCount(2061, 5);

                    // The card must answer 1 for this device's id; any other answer ends the task
                    // with (7, 37).
                    int checkId = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    if (checkId != 1)
                    {
                        notifyStatus(2061, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // check device state
                    int code = checkCardState();
                    // Only 1 passes. A result of 9 is reported as (7, 35) and every other value as
                    // (7, 4).
                    if (code != 1)
                    {
                        notifyCount(2061, 0);
                        if (code == 9)
                            notifyStatus(2061, 7, 35);
                        else
                            notifyStatus(2061, 7, 4);

                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(2061, 10);

                    // check get fpga status command result, if success, start enter smart output task
                    String fpgaFileName = device.getDeviceModel().getFpgaFile();

                    APICallModel fpgaApiCall = APICallCreator.buildFpgaFileCommand7Call(fpgaFileName);
                    // A null result means no usable answer. ok then stays false, and the batch
                    // below is sent.
                    APIResultModel fpgaStatusResult = doCallApi(tcpSession, fpgaApiCall, 8);
                    boolean ok = false;

                    if(fpgaStatusResult != null)
                    {
                        notifyCount(2061, 20);
                        // ok is true only when the card reports FPGA status 3; a missing FPGA
                        // model counts as not ok.
                        if(fpgaStatusResult.getFpgaUtilModel() != null && fpgaStatusResult.getFpgaUtilModel().getFpgaStatus() == 3)
                        {
                            ok = true;
                        }
                    }

                    // Type 1 always sends the batch. Any other type sends it only when the status
                    // check above was not ok; otherwise the task ends with (7, 34) and sends
                    // nothing.
                    if(device.getDeviceModel().getCurrentType() == 1 || !ok)
                    {
                        // The batch is built in a fixed order: the named path call, the FPGA file
                        // command (10 for type 1, 8 otherwise), the session status, an empty path
                        // call, and last the command carrying sendInfo.
                        ApiCallBatch apiCallBatch = new ApiCallBatch(context, 6);

                        APICallModel pathCall = APICallCreator.buildSystemFilePathCall("enter_smart_output");
                        apiCallBatch.addCall(pathCall);

                        if(device.getDeviceModel().getCurrentType() == 1)
                        {
                            apiCallBatch.addCall(APICallCreator.buildFpgaFileCommand10Call(fpgaFileName, ""));
                        }
                        else
                        {
                            apiCallBatch.addCall(APICallCreator.buildFpgaFileCommand8Call(fpgaFileName, ""));
                        }

                        ModuleEditor module;
                        // Prefer the module the device already holds; otherwise load it by the
                        // model's module id.
                        if (device.getModuleModel() != null)
                            module = new ModuleEditor(device.getModuleModel());
                        else
                            module = new ModuleEditor(device.loadModule(device.getDeviceModel().getModuleID()));

                        apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new ChipConfigSession(device, module).buildSession(), 6));

                        apiCallBatch.addCall(APICallCreator.buildSystemFilePathCall(""));

                        APICallModel commandCall = APICallCreator.buildSmartOutputCommand1Call(sendInfo);
                        apiCallBatch.addCall(commandCall);

                        // 30 and 95 lie between the count of 20 reported above and the 100
                        // reported on success.
                        boolean sendOk = sendBatTask(apiCallBatch, 2061, defAddress, 30, 95);
                        // Sessions are stopped before the outcome is reported, and the finally
                        // block runs stopSessions again.
                        stopSessions();
                        if (sendOk)
                        {
                            notifyCount(2061, 100);
                            notifyStatus(2061, 8, 1);
                        }
                        else
                        {
                            notifyCount(2061, 0);
                            notifyStatus(2061, 7, 4);
                        }
                    }
                    else
                    {
                        notifyCount(2061, 0);
                        notifyStatus(2061, 7, 34);
                        stopSessions();
                        connected = false;
                        return;
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.EnterSmartOutput cancel");
                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    // Any other exception resets the count and reports (7, 4). A cancellation is
                    // only logged: it sends no event and leaves the count as it was.
                    notifyCount(2061, 0);

                    notifyStatus(2061, 7, 4);
                }
                finally
                {
                    stopSessions();
                }

                // Reached only after the try block completes or an exception is caught. The early
                // returns inside the try skip this line, which is why each of them clears
                // connected itself.
                connected = false;
            }
        });

        workerThread.start();
    }

    /**
     * Uses the same connect sequence as the enter task, under 2060, but has no device-id or
     * card-state check. It reads the connect setting and the send parameters, then sends the smart
     * connect setup.
     */
    @Override
    public void onDeviceRemoved(Device device)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyStatus(2060, 7, 6);
            return;
        }

        connected = true;

        // new a thread to execute task(connect/download/upload)
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2060, 0);
                    notifyStatus(2060, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (stopRequested)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2060, 0);
                            notifyStatus(2060, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(2060, 0);
                            notifyStatus(2060, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2060, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(stopRequested && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyStatus(2060, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked())
                    {
                        notifyStatus(2060, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2060, 3, 0);
                    notifyCount(2060, 30);

                    // Any answer to 6004 sets ok, even one without a connect setting. In that case
                    // the setup is still sent, with an empty setting and readConnectSetting false.
                    APICallModel apiCall = APICallCreator.buildTaskCall6004();
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCall, 8);

                    boolean ok = false;
                    String connectSetting = "";
                    boolean readConnectSetting = false;

                    if(apiResultModel != null)
                    {
                        ok = true;
                        if(!(apiResultModel.getConnectModel() == null || StringUtils.isNullOrEmpty(apiResultModel.getConnectModel().getConnectSetting())))
                        {
                            connectSetting = apiResultModel.getConnectModel().getConnectSetting();
                            readConnectSetting = true;
                        }
                    }

                    // if read connect setting ok, read send parameters
                    TaskSendParameterModel sendParameters = null;
                    // Send parameters are read only when a non-empty connect setting came back. A
                    // missing answer here fails the whole task.
                    if(ok && readConnectSetting)
                    {
                        apiCall = APICallCreator.buildTaskCall6006();
                        apiResultModel = doCallApi(tcpSession, apiCall, 8);

                        if (apiResultModel != null && apiResultModel.getSendParameterModel() != null)
                        {
                            sendParameters = apiResultModel.getSendParameterModel();
                            ok = true;
                        }
                        else
                        {
                            ok = false;
                        }
                    }

                    if(ok)
                    {
                        // Copy the display sizes the card reported into the device model before
                        // the setup is sent.
                        if(readConnectSetting && sendParameters != null)
                        {
                            device.getDeviceModel().setDisplayWidth(sendParameters.getDisplayWidth());
                            device.getDeviceModel().setDisplayHeight(sendParameters.getDisplayHeight());
                            device.getDeviceModel().setUiDisplayWidth(sendParameters.getUiDisplayWidth());
                            device.getDeviceModel().setUiDisplayHeight(sendParameters.getUiDisplayHeight());
                        }

                        // send smart connect setup
                        ok = sendSmartConnectSetup(device, defAddress, connectSetting, readConnectSetting, 30, 90);
                    }

                    if (ok)
                    {
                        notifyCount(2060, 100);
                        notifyStatus(2060, 8, 1);
                    }
                    else
                    {
                        notifyCount(2060, 0);
                        notifyStatus(2060, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(2060, 0);

                    notifyStatus(2060, 7, 4);
                } // end catch
                finally
                {
                    stopSessions();
                }

                connected = false;
            }
        });

        workerThread.start();
    }

    /**
     * Start ExitSmartOutput Task
     *
     * @param sendInfo exit task bytes
     */
    @Override
    public void onDeviceInfo(Device device, String sendInfo)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyStatus(2062, 7, 6);
            return;
        }

        connected = true;

        // Unlike the enter task, exit skips the card-state and FPGA status checks and always sends
        // its batch once the device id matches.
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2062, 0);
                    notifyStatus(2062, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (stopRequested)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2062, 0);
                            notifyStatus(2062, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(2062, 0);
                            notifyStatus(2062, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2062, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(stopRequested && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyStatus(2062, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked())
                    {
                        notifyStatus(2062, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2062, 3, 0);
                    notifyCount(2062, 5);

                    int checkId = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    if (checkId != 1)
                    {
                        notifyStatus(2062, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    ApiCallBatch apiCallBatch = new ApiCallBatch(context, 7);

                    APICallModel pathCall = APICallCreator.buildSystemFilePathCall("exit_smart_output");
                    apiCallBatch.addCall(pathCall);

                    // The read session (6) goes before the config session (4), and both sit
                    // between the named path call and the empty path call.
                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new ReadDeviceSession(device).buildSession(), 6));

                    // build config call from session and relative parameter
                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new DeviceConfigSession(device).buildSession(), 4));

                    apiCallBatch.addCall(APICallCreator.buildSystemFilePathCall(""));

                    APICallModel commandCall = APICallCreator.buildSmartOutputCommand2Call(sendInfo);
                    apiCallBatch.addCall(commandCall);

                    boolean sendOk = sendBatTask(apiCallBatch, 2062, defAddress, 30, 95);
                    stopSessions();
                    if (sendOk)
                    {
                        notifyCount(2062, 100);
                        notifyStatus(2062, 8, 1);
                    }
                    else
                    {
                        notifyCount(2062, 0);
                        notifyStatus(2062, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");

                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(2062, 0);

                    notifyStatus(2062, 7, 4);
                }
                finally
                {
                    stopSessions();
                }

                connected = false;
            }
        });

        workerThread.start();

    }

    /**
     * Start extend io config read Task
     *
     * @param deviceModel device model
     */
    @Override
    public void onDeviceConnected(DeviceModel deviceModel)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyStatus(156, 7, 6);
            return;
        }

        connected = true;

        // Reads the extend IO configuration. Unlike the other tasks, this one checks neither the
        // lock, the device id nor the card state.
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(156, 0);
                    notifyStatus(156, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (stopRequested)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverDirect(true, sendInterval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(156, 0);
                            notifyStatus(156, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(156, 0);
                            notifyStatus(156, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(156, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(stopRequested && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyStatus(156, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(156, 3, 0);
                    notifyCount(156, 30);

                    // create argument and start task
                    TaskExtendIoModel argument = new TaskExtendIoModel();
                    argument.setExtendIoCmd(0);

                    // build read parameter call
                    APICallModel apiCall = APICallCreator.buildExtendIoCall(argument);
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCall, 8);

                    boolean ok = false;
                    TaskExtendIoModel resultModel = null;

                    // Success needs an extend IO model in the answer. That model is handed on
                    // through notifyEventWithResult, while failure reports (7, 4) with no result.
                    if(apiResultModel != null && apiResultModel.getExtendIoModel() != null)
                    {
                        resultModel = apiResultModel.getExtendIoModel();
                        ok = true;
                    }

                    if (ok)
                    {
                        notifyCount(156, 100);
                        notifyEvent(156, 8, 1, resultModel);
                    }
                    else
                    {
                        notifyCount(156, 0);
                        notifyStatus(156, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.ExtendIoConfigRead cancel");

                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(156, 0);

                    notifyStatus(156, 7, 4);
                }
                finally
                {
                    stopSessions();
                }

                connected = false;
            }
        });

        workerThread.start();
    }

    // (piece notes) /**
    // * Runs each card job on its own worker thread. The shared connected flag allows only one job at a
    // * time, and every path out of a job clears it.
    // */



    // PC主动发送扩展IO命令
    @Override
    public void sendIoTask(DeviceModel deviceModel, TaskExtendIoModel extendIoModel){
        // A job is already running, so this one reports the busy status under its own command code
        // and starts nothing.
        if(connected) {
            if(extendIoModel.getExtendIoCmd() == 2)
                notifyStatus(158, 7, 6);
            else
                notifyStatus(157, 7, 6);

            return;
        }

        // Set before the thread starts, so a second call made right away is already rejected.
        connected = true;
        workerThread = new Thread(new Runnable() {
            public void run() {
                boolean result = false;
                int cardCount;
                String remoteIp = defaultHost;
                int remotePort = udpPort;

                int cmd;
                if(extendIoModel.getExtendIoCmd() == 2)
                    cmd = 158;
                else
                    cmd = 157;

                try {
                    notifyCount(cmd, 0);
                    notifyStatus(cmd, 6, 0);

                    // When stopRequested is set, the default host and port are tried first with
                    // timeoutMs. Discovery runs only if that fails; a success skips it and skips
                    // the resume below.
                    if(stopRequested){
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tryConnect(tcpSession, timeoutMs);
                        if(!result)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }
                    // Discovery must find exactly one card. None and several are reported with
                    // different codes, because the target would otherwise be ambiguous.
                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> searchResult = discoverDirect(true, sendInterval);
                        cardCount = searchResult.size();

                        if (cardCount <= 0) {
                            notifyCount(cmd, 0);
                            notifyStatus(cmd, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (cardCount != 1) {
                            notifyCount(cmd, 0);
                            notifyStatus(cmd, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(cmd, 5);
                            remoteIp = searchResult.get(0).RemoteIP;
                            remotePort = searchResult.get(0).RemotePort;
                        }
                    }

                    // 切换为TCP连接
                    if(!stopRequested || !result) {
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tcpSession.resume();
                    }
                    if (result) {
                        notifyStatus(cmd, 3, 0);
                        notifyCount(cmd, 30);
                    }else{
                        notifyStatus(cmd, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    APICallModel apiModel = APICallCreator.buildExtendIoCall(extendIoModel);
                    APIResultModel apiResult = doCallApi(tcpSession, apiModel, 8);
                    TaskExtendIoModel ioResult = null;
                    // Success needs both a reply and an extend IO model in it. A missing model
                    // counts as failure even when a reply arrived.
                    if(apiResult != null && apiResult.getExtendIoModel() != null){
                        ioResult = apiResult.getExtendIoModel();
                        result = true;
                    }else
                        result = false;

                    if(result){
                        notifyCount(cmd, 100);
                        notifyEvent(cmd, 8, 1, ioResult);
                    }else{
                        notifyCount(cmd, 0);
                        notifyStatus(cmd, 7, 4);
                    }
                } catch (CommuCancelException e){
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.LockConfigSet cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(cmd, 0);
                    notifyStatus(cmd, 7, 4);
                } finally {
                    stopSessions();
                }

                // Cleared only after the finally block, so a new job cannot start while sessions
                // are still being stopped.
                connected = false;
            }
        });

        workerThread.start();
    }

    // 直接搜索控制卡, 返回应答的卡列表
    // waitAll为true时, 收到应答后即结束; 为false时, 一直等到超时
    public ArrayList<CardDiscoverResult> discoverDirect(boolean waitAll, int sendInterval) throws CommuCancelException {
        ArrayList<CardDiscoverResult> resultList = new ArrayList<CardDiscoverResult>();
        Hashtable<String, CardDiscoverResult> cardHash = new Hashtable<String, CardDiscoverResult>();

        try {
            boolean startResult = udpSession.resume();
            if (!startResult)
                return resultList;

            udpSession.clearResponses();
            // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or cut
            // short the search.
            long bootTickCount = SystemClock.elapsedRealtime();
            long tickCount;

            APICallModel apiModel = APICallCreator.buildTaskCall5000();
            do {
                udpSession.sendCommand(new ApiCallPacket(apiModel));

                // 等待回应
                tickCount = SystemClock.elapsedRealtime();
                GenericCommand readCommand;
                do {
                    readCommand = udpSession.peekResponse(300);
                    if (readCommand != null && ApiResultPacket.class.isInstance(readCommand)) {
                        ApiResultPacket resultPacket = (ApiResultPacket) readCommand;
                        // Only replies to this exact call count: same task ID, result 0 and a
                        // detect model present. Anything else received in the window is ignored.
                        if (resultPacket.getResult() != null && resultPacket.getResult().getTaskID() == apiModel.getTaskID() &&
                                resultPacket.getResult().getResult() == 0 && resultPacket.getResult().getDetectModel() != null) {
                            CardDiscoverResult taskInfo = new CardDiscoverResult();
                            taskInfo.DeviceInfo = DeviceInfoParam.fromTaskDetectModel(resultPacket.getResult().getDetectModel());
                            taskInfo.RemoteIP = readCommand.getFrame().getSourceHost();
                            taskInfo.RemotePort = readCommand.getFrame().getSourcePort();
                            taskInfo.LocalIP = readCommand.getFrame().getLocalIp();
                            taskInfo.LocalPort = readCommand.getFrame().getLocalPort();

                            String deviceId = taskInfo.DeviceInfo.getDeviceId();
                            // The request is resent, so one card can answer many times. The first
                            // reply per device ID keeps its address and port.
                            if (!cardHash.containsKey(deviceId)) {
                                cardHash.put(deviceId, taskInfo);
                            }
                        }
                    }

                    if (cardHash.size() > 0 && waitAll)
                        break;
                    // The overall deadline is checked here as well, so a steady stream of replies
                    // cannot hold the search past sendInterval.
                    if (SystemClock.elapsedRealtime() - bootTickCount >= sendInterval)
                        break;

                } while (SystemClock.elapsedRealtime() - tickCount < 500L && readCommand != null);

                if (cardHash.size() > 0 && waitAll)
                    break;
            } while (SystemClock.elapsedRealtime() - bootTickCount < sendInterval);
        } catch (CommuCancelException e){
            udpSession.close();
            Logger.logInfo("CommuMng.CardDiscoverDirect cancel");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            udpSession.close();
        }

        resultList.addAll(cardHash.values());
        return resultList;
    }

    @Override
    public void onProgramList(List cardList, boolean lockConfig, String listFile) {
        if(connected) {
            notifyStatus(1280, 7, 6);
            return;
        }

        connected = true;

        workerThread = new Thread(new Runnable() {
            public void run() {
                boolean result = false;
                String remoteIp = defaultHost;
                int remotePort = udpPort;
                // Reset at the start of every job. The reset loop and the acknowledgement loop
                // both abort when it becomes true.
                busy = false;

                try {
                    notifyCount(2052, 0);
                    notifyStatus(2052, 6, 0);

                    if(stopRequested){
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tryConnect(tcpSession, timeoutMs);
                        if(!result)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }
                    if(autoReconnect){
                        ArrayList<CardDiscoverResult> searchResult = discoverDirect(true, sendInterval);
                        int cardCount = searchResult.size();
                        if(cardCount <= 0){
                            notifyCount(2052, 0);
                            notifyStatus(2052, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        else if(cardCount != 1){
                            notifyCount(2052, 0);
                            notifyStatus(2052, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2052, 5);

                        remoteIp = searchResult.get(0).RemoteIP;
                        remotePort = searchResult.get(0).RemotePort;
                    }

                    // 切换为TCP连接
                    if(!stopRequested || !result) {
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tcpSession.resume();
                    }
                    if (!result) {
                        notifyStatus(2052, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked()) {
                        notifyStatus(2052, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2052, 3, 0);

                    List<RecvCardModel> sortCards = sortCards(cardList);

                    // Splits progress 5 to 15 across the reset calls. Java evaluates the arguments
                    // left to right, so each start is read before the increment. With 4 cards the
                    // step is 2.5 and the ranges are 5-7, 7-10, 10-12 and 12-15 after int
                    // truncation. With no cards the loop never runs, so the division by zero is
                    // never used.
                    float dimension = 10 / (float) sortCards.size();
                    float alpha = 5.0f;
                    Hashtable<String, RecvCardModel> sortTable = new Hashtable<String, RecvCardModel>();
                    for(RecvCardModel model : sortCards){
                        // Key format net_card, matched against the cards listed in acknowledgement
                        // replies below.
                        sortTable.put(String.format("%d_%d", model.getNetNo(), model.getCardNo()), model);

                        List<CommandLoader> resetResult = new ArrayList<CommandLoader>();
                        SessionTask resetSession = new ResetSession(model.getNetNo(), model.getCardNo());
                        // Resets the cards in sorted order and stops at the first failure, so
                        // later cards are not reset.
                        result = transferFpgaSession(tcpSession, resetSession.buildSession(), 3000, resetResult, 2052, (int)alpha, (int)(alpha += dimension), true);
                        if(!result || busy)
                            break;
                    }

                    Thread.sleep(100);

                    if(result) {
                        Thread.sleep(500);
                        notifyCount(2052, 15);

                        long bootTick = SystemClock.elapsedRealtime();
                        int errorCount = 0;

                        // Polls until every reset card has been acknowledged. The 10 s limit
                        // counts from the last newly acknowledged card, not from the start. Failed
                        // polls add up across the whole loop, with no reset on success, and the
                        // fifth one ends it.
                        do {
                            List<CommandLoader> ackResult = new ArrayList<CommandLoader>();
                            SessionTask ackSession = new AckSession();
                            boolean ackResultStatus = transferFpgaSession(tcpSession, ackSession.buildSession(), 3000, ackResult, 2052, 0, 0, false);
                            if (ackResultStatus) {
                                // 处理Ack结果
                                for(CommandLoader loader : ackResult){
                                    // A loader of another type throws here. The generic handler
                                    // then reports the job as failed.
                                    RecvCardGroup ackAck = (RecvCardGroup) loader;
                                    if(ackAck != null){
                                        for (RecvCardModel model : ackAck.getCards()){
                                            String key = String.format("%d_%d", model.getNetNo(), model.getCardNo());
                                            if(sortTable.containsKey(key)){
                                                bootTick = SystemClock.elapsedRealtime();
                                                sortTable.remove(key);
                                            }
                                        }
                                    }
                                }

                                if(sortTable.size() == 0)
                                    break;
                                if(SystemClock.elapsedRealtime() - bootTick >= 10000){
                                    result = false;
                                    break;
                                }
                            } else{
                                if (++errorCount >= 5) {
                                    result = false;
                                    break;
                                }
                            }

                            if(busy) {
                                result = false;
                                break;
                            }

                        } while (true);

                        notifyCount(2052, 20);
                    }

                    if(result) {
                        List<CommandLoader> sendResult = new ArrayList<CommandLoader>();
                        SessionTask sendSession = new FileSendSession(listFile);
                        // The file transfer fills progress 20 to 90. The full list is sent only
                        // after every card has acknowledged.
                        result = sendWithProgress(tcpSession, sendSession.buildSession(), 3000, sendResult, 2052, 20, 90, true);
                    }

                    if(result){
                        notifyCount(2052, 100);
                        notifyStatus(2052, 8, 1);
                    }else{
                        notifyCount(2052, 0);
                        notifyStatus(2052, 7, 4);
                    }
                } catch (CommuCancelException e){
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.FpgaUpgrade cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(2052, 0);
                    notifyStatus(2052, 7, 4);
                } finally {
                    stopSessions();
                }

                connected = false;
            }
        });

        workerThread.start();
    }

    public void handleDeviceEventLegacy(final Device device, final CardInfo cardInfo) {
        if(connected) {
            notifyStatus(2050, 7, 6);
            return;
        }

        connected = true;

        workerThread = new Thread(new Runnable() {
            public void run() {
                boolean result = false;
                String remoteIp = defaultHost;
                int remotePort = udpPort;

                try {
                    notifyCount(2050, 0);
                    notifyStatus(2050, 6, 0);

                    if(stopRequested){
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tryConnect(tcpSession, timeoutMs);
                        if(!result)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }
                    if(autoReconnect){
                        ArrayList<CardDiscoverResult> searchResult = discoverDirect(true, sendInterval);
                        int cardCount = searchResult.size();
                        if(cardCount <= 0){
                            notifyCount(2050, 0);
                            notifyStatus(2050, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        else if(cardCount != 1){
                            notifyCount(2050, 0);
                            notifyStatus(2050, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2050, 5);

                        remoteIp = searchResult.get(0).RemoteIP;
                        remotePort = searchResult.get(0).RemotePort;
                    }

                    // 切换为TCP连接
                    if(!stopRequested || !result) {
                        tcpSession.setEndpoint(remoteIp, remotePort);
                        result = tcpSession.resume();
                    }
                    if (!result) {
                        notifyStatus(2050, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if(isLocked()){
                        notifyStatus(2050, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // Only state 1 lets the job go on. State 9 gets its own status code; every
                    // other state gets the generic failure code.
                    int cardState = checkCardState();
                    if (cardState != 1) {
                        notifyCount(2050, 0);
                        if (cardState == 9)
                            notifyStatus(2050, 7, 35);
                        else
                            notifyStatus(2050, 7, 4);

                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(2050, 3, 0);

                    notifyCount(2050, 10);

                    ConnectSettingModel lcdSetting = null;
                    TaskLcdParameterModel lcdParameter = null;   // 屏显
                    int lcdWidth = 0;
                    int lcdHeight = 0;

                    String connectSetting = device.getDeviceModel().getConnectSetting();

                    // In LCD mode the card is asked for its default size. A width or height that
                    // is missing or not positive falls back to the card's maximum. An LCD
                    // parameter is built only when fitToLcd returns true, and it is sent at the
                    // end of the batch.
                    if(cardInfo.getCard().getLcdMode() > 0){
                        TaskLcdParameterModel parameterModel = new TaskLcdParameterModel();
                        parameterModel.setCmd(3);
                        APICallModel apiLCDModel = APICallCreator.buildLcdParameterCall(parameterModel);
                        APIResultModel apiResultModel = doCallApi(tcpSession, apiLCDModel, 8);

                        if (apiResultModel != null && apiResultModel.getLcdParameterModel() != null){
                            lcdWidth = apiResultModel.getLcdParameterModel().getDefaultLcdWidth();
                            lcdHeight = apiResultModel.getLcdParameterModel().getDefaultLcdHeight();
                        }

                        if (lcdWidth <= 0)
                            lcdWidth = cardInfo.getMaxWidth();

                        if (lcdHeight <= 0)
                            lcdHeight = cardInfo.getMaxHeight();

                        lcdSetting = new Gson().fromJson(connectSetting, ConnectSettingModel.class);
                        if(device.fitToLcd(lcdWidth, lcdHeight, lcdSetting)) {
                            lcdParameter = device.buildLcdParameter(lcdWidth, lcdHeight);
                        }
                    }else
                        lcdSetting = device.getLcdConnectSetting();

                    // Checked before anything is written to the card. The event carries the
                    // rejected setting.
                    if(!device.isLcdSizeValid(lcdSetting.getLcdWidth(), lcdSetting.getLcdHeight())){
                        notifyCount(2050, 0);
                        notifyEvent(2050, 7, 40, lcdSetting);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // From here on, every step uses lcdSetting, not the setting string stored on
                    // the device model.
                    connectSetting = new Gson().toJson(lcdSetting);

                    CardDeviceParamAllAX allParameters = new CardDeviceParamAllAX(device, device.getDeviceModel());
                    APICallModel apiDeviceModel = APICallCreator.buildSendParameterCall(allParameters.getTaskSendParameterModel());
                    APIResultModel deviceResultModel = doCallApi(tcpSession, apiDeviceModel, 8);
                    if (deviceResultModel != null) {
                        result = true;
                        notifyCount(2050, 15);
                    }

                    if (result) {
                        APICallModel apiModel = APICallCreator.buildBootParamCall(BootParamFactory.createBootParam(device.getDeviceModel()));
                        APIResultModel apiResult = doCallApi(tcpSession, apiModel, 8);
                        if(apiResult != null) {
                            result = true;
                            notifyCount(2050, 25);
                        }
                    }

                    if(result) {
                        APICallModel apiModel = APICallCreator.buildConnectSettingCommand0Call(connectSetting);
                        APIResultModel apiResult = doCallApi(tcpSession, apiModel, 8);
                        if(apiResult != null) {
                            result = true;
                            notifyCount(2050, 30);
                        }
                    }

                    // Everything added from here is sent together by sendBatTask. Progress runs 40
                    // to 95 toward remoteIp.
                    ApiCallBatch callsBatch = new ApiCallBatch(context, 3);

                    if(result){
                        SessionTask deviceLockInfoCommand = new DeviceInfoSession(device);
                        APICallModel sessionModel = APICallCreator.buildFpgaSessionStatusCall(deviceLockInfoCommand.buildSession(), 6);
                        callsBatch.addCall(sessionModel);
                        result = true;
                    }

                    if(result) {
                        SessionTask connectConfigSession = new ConnectSettingSession(connectSetting);
                        APICallModel sessionModel = APICallCreator.buildFpgaSessionStatusCall(connectConfigSession.buildSession(), 6);
                        callsBatch.addCall(sessionModel);
                        result = true;
                    }

                    if(result){
                        ConnectSettingParser connectSettingParser = new ConnectSettingParser(connectSetting);
                        int connectCount = connectSettingParser.getConnectCount();
                        // Connection 0 is covered by the ConnectSettingSession above. Each later
                        // connection whose flag is not 0 adds two calls, the first with status
                        // argument 6 and the second with 4.
                        if(connectCount > 1){
                            for(int i = 0; i < connectCount - 1; i++){
                                int connectIndex = i + 1;
                                int flag = connectSettingParser.getConnectFlag(connectIndex);
                                if(flag == 0)
                                    continue;

                                ArrayList<CommandLoader> chainCommands = new ArrayList<CommandLoader>();
                                // This runs before selectConnect, so it clears the save flag on
                                // the connection selected until now.
                                connectSettingParser.getCurrentSession().setSaveFlag(0);

                                connectSettingParser.selectConnect(connectIndex);
                                APICallModel apiModel = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.buildSessionModel()), 6);
                                callsBatch.addCall(apiModel);

                                // Set only after the first call for this connection has been
                                // added, so that call is built before the flag is raised.
                                connectSettingParser.getCurrentSession().setSaveFlag(1);
                                apiModel = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.buildSessionModel()), 4);
                                callsBatch.addCall(apiModel);
                            }
                        }

                        APICallModel apiModel = APICallCreator.buildFpgaCommand6Call();
                        callsBatch.addCall(apiModel);

                        // lcdParameter stays null when fitToLcd rejected the size, so no LCD call
                        // is added in that case.
                        if(cardInfo.getCard().getLcdMode() > 0 && lcdParameter != null){
                            apiModel = APICallCreator.buildLcdParameterCall(lcdParameter);
                            callsBatch.addCall(apiModel);
                        }

                        result = sendBatTask(callsBatch, 2050, remoteIp, 40, 95);
                    }

                    if(result){
                        notifyCount(2050, 100);
                        notifyStatus(2050, 8, 1);
                    }else{
                        notifyCount(2050, 0);
                        notifyStatus(2050, 7, 4);
                    }
                } catch (CommuCancelException e){
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(2050, 0);
                    notifyStatus(2050, 7, 4);
                } finally {
                    stopSessions();
                }

                connected = false;
            }
        });

        workerThread.start();
    }

    // (piece notes) /**
    // * Runs each card operation on a new worker thread. The busy flag allows only one operation at a
    // * time. Each operation reports progress values from 0 to 100 through notifyCount, and reports
    // * status and events under its own command code.
    // */

    private boolean active = false;

    @Override
    public void onDeviceSaved(final DeviceModel deviceModel) {
        // A second request while one is running is answered with status 6 and dropped. It does not
        // wait for the running operation.
        if(this.busy) {
            this.notifyStatus(152, 7, 6);
            return ;
        }
        this.busy= true;
        this.workerThread= new Thread(new Runnable() {
            public void run() {
                String ipAddr= AXCommuMng.this.defaultHost;
                int port= AXCommuMng.this.udpPort;
                try {
                    // Progress goes to 5 once a single card is found, 30 once connected, and 100
                    // on success.
                    AXCommuMng.this.notifyCount(152, 0);
                    AXCommuMng.this.notifyStatus(152, 6, 0);
                    boolean loginState= false;
                    boolean connectState= false;
                    // With stopRequested set, a direct connection to the default host is tried
                    // first. If that fails, autoReconnect is turned on so the card is located by
                    // search instead.
                    if(AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState= AXCommuMng.this.tryConnect(AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if(loginState) {
                            AXCommuMng.this.autoReconnect= false;
                            connectState= true;
                        }
                        else {
                            AXCommuMng.this.autoReconnect= true;
                        }

                    }

                    // The search must find exactly one card. None reports status 20, several
                    // report status 23, and a single result replaces the default host and port.
                    if(AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list= discoverDirect(true, AXCommuMng.this.sendInterval);
                        if(list.size() <= 0) {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 20);
                            // The sessions are stopped before returning because no card was found.
                            AXCommuMng.this.stopSessions();
                            // The finally block also calls stopSessions on this path, so sessions
                            // are stopped even where the early return below does not call it.
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        if(list.size() > 1) {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 23);
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        AXCommuMng.this.notifyCount(152, 5);
                        ipAddr= list.get(0).RemoteIP;
                        port = list.get(0).RemotePort;
                    }
                    // After a successful direct login the session is already connected. In every
                    // other case the endpoint is set, to the discovered one if a search ran, and
                    // the session is resumed.
                    if(AXCommuMng.this.stopRequested && loginState) {
                    }
                    else {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState= AXCommuMng.this.tcpSession.resume();
                    }
                    if(!connectState) {
                        AXCommuMng.this.notifyStatus(152, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy= false;
                        return;
                    } else {
                        AXCommuMng.this.notifyStatus(152, 3, 0);
                        // Connected; progress moves to 30 before the read call is made.
                        AXCommuMng.this.notifyCount(152, 30);
                        TaskHdmiInConfigModel readModel = new TaskHdmiInConfigModel();
                        readModel.setCmd(2);
                        APICallModel apiCall= APICallCreator.buildHdmiInCall(readModel);
                        APIResultModel resultModel= AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession,
                                apiCall, 8);
                        TaskHdmiInConfigModel hdmiInConfigModel= null;
                        boolean result= false;
                        // Success needs both a reply and an HDMI-in model inside it. A null reply,
                        // or a reply without the model, reports status 4.
                        if(resultModel != null && resultModel.getHdmiInModel() != null) {
                            hdmiInConfigModel= resultModel.getHdmiInModel();
                            result= true;
                        }
                        if(result) {
                            AXCommuMng.this.notifyCount(152, 100);
                            AXCommuMng.this.notifyEvent(152, 8, 1, hdmiInConfigModel);
                        } else {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 4);
                        }
                    }
                } catch(CommuCancelException e) {
                    // Cancellation only logs and sends no failure status. The finally block still
                    // stops the sessions, and busy is cleared below.
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.HdmiInConfigRead cancel");
                } catch(Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(152, 0);
                    AXCommuMng.this.notifyStatus(152, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                // Reached only when the try block completes or an exception is caught. Every
                // return inside the try must clear busy itself, or later requests keep getting
                // status 6.
                AXCommuMng.this.busy= false;
            }
        });
        this.workerThread.start();
    }

    // Sends the device's connect settings to the card as one batch.
    public void discoverCards(final Device deviceData, CardInfo card) {
        if(this.busy) {
            this.notifyStatus(2050, 7, 6);
            return ;
        }
        this.busy= true;
        this.workerThread= new Thread(new Runnable() {
            public void run() {
                String ipAddr= AXCommuMng.this.defaultHost;
                int port= AXCommuMng.this.udpPort;
                try {
                    AXCommuMng.this.notifyCount(2050, 0);
                    AXCommuMng.this.notifyStatus(2050, 6, 0);
                    boolean loginState= false;
                    boolean connectState= false;
                    if(AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState= AXCommuMng.this.tryConnect(AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if(loginState) {
                            AXCommuMng.this.autoReconnect= false;
                            connectState= true;
                        }
                        else {
                            AXCommuMng.this.autoReconnect= true;
                        }
                    }
                    if(AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list= discoverDirect(true, AXCommuMng.this.sendInterval);
                        if(list.size() <= 0) {
                            AXCommuMng.this.notifyCount(2050, 0);
                            AXCommuMng.this.notifyStatus(2050, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        if(list.size() > 1) {
                            AXCommuMng.this.notifyCount(2050, 0);
                            AXCommuMng.this.notifyStatus(2050, 7, 23);
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        AXCommuMng.this.notifyCount(2050, 5);
                        ipAddr= list.get(0).RemoteIP;
                        port = list.get(0).RemotePort;
                    }
                    // This is the same condition as the one in onDeviceSaved: resume unless the
                    // direct login above already connected.
                    if(!AXCommuMng.this.stopRequested || !loginState) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState= AXCommuMng.this.tcpSession.resume();
                    }
                    if(!connectState) {
                        AXCommuMng.this.notifyStatus(2050, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy= false;
                        return;
                    } else {
                        // A locked card is refused with status 41 before any setting is sent.
                        if(AXCommuMng.this.isLocked()) {
                            AXCommuMng.this.notifyStatus(2050, 7, 41);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        // Only code 1 lets the batch be sent. Code 9 reports status 35 and any
                        // other value reports status 4.
                        int codeType= AXCommuMng.this.checkCardState();
                        if(codeType == 1) {
                            AXCommuMng.this.notifyStatus(2050, 3, 0);
                            AXCommuMng.this.notifyCount(2050, 10);
                            // The batch collects every call for the selected items, so they are
                            // sent together by sendBatTask below.
                            ApiCallBatch apiCallBatch =new ApiCallBatch(AXCommuMng.this.context, 3);
                            ConnectSettingParser connectSettingParser= new ConnectSettingParser(deviceData.getDeviceModel().getConnectSetting());
                            int flag =0;
                            // Visits items 1 to getCount() - 1. With getCount() of 4, items 1, 2
                            // and 3 are read.
                            int length = connectSettingParser.getCount() - 1;
                            // Items are numbered from 1.
                            for(int i= 0; i< length; i++) {
                                ArrayList<CardDiscoverResult> list = new ArrayList<CardDiscoverResult>();
                                flag = connectSettingParser.getFlag(i+1);
                                if(flag == 0) continue;
                                // The save flag goes back to 0 for every item, because an earlier
                                // item may have left it at 1.
                                connectSettingParser.getSessionModel().setSaveFlag(0);
                                connectSettingParser.select(i+1);

                                // When the check fails, only the call with argument 6 is queued
                                // for this item, and the call with argument 4 is skipped.
                                boolean equipmentCheck = ConnectSettingChecker.check(deviceData.getDeviceModel());
                                if (!equipmentCheck) {
                                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 6));
                                    continue;
                                }
                                apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 6));

                                // The flag is raised only after the first copy is taken, so of
                                // this item's two calls only the second is built with save flag 1.
                                connectSettingParser.getSessionModel().setSaveFlag(1);
                                apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 4));
                            }

                            // This is appended after every item, so it is always the last call in
                            // the batch, even when no item was queued.
                            apiCallBatch.addCall(APICallCreator.buildFpgaCommand6Call());

                            // Progress reaches 100 with status 8 only when the batch send reports
                            // success.
                            if(AXCommuMng.this.sendBatTask(apiCallBatch, 2050, ipAddr, 40, 95)) {
                                AXCommuMng.this.notifyCount(2050, 100);
                                AXCommuMng.this.notifyStatus(2050, 8, 1);
                            } else {
                                AXCommuMng.this.notifyCount(2050, 0);
                                AXCommuMng.this.notifyStatus(2050, 7, 4);
                            }
                        } else {
                            AXCommuMng.this.notifyCount(2050, 0);
                            if(codeType == 9)
                                AXCommuMng.this.notifyStatus(2050, 7, 35);
                            else
                                AXCommuMng.this.notifyStatus(2050, 7, 4);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                    }
                }

                catch(CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                } catch(Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(2050, 0);
                    AXCommuMng.this.notifyStatus(2050, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                AXCommuMng.this.busy= false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public void onDeviceDisconnected(final DeviceModel device) {
        if(busy) {
            notifyStatus(153, 7, 6);
            return;
        }
        this.busy = true;
        this.workerThread = new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                String ipAddr = defaultHost;
                int port = udpPort;
                try {
                    notifyCount(153, 0);
                    notifyStatus(153, 6, 0);
                    boolean loginState = false;
                    boolean connectState = false;
                    // 建立连接
                    if (stopRequested) {
                        tcpSession.setEndpoint(ipAddr, port);
                        loginState = tryConnect(tcpSession, timeoutMs);
                        if (!loginState) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                            connectState = true;
                        }
                    }
                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> list = discoverDirect(true, sendInterval);
                        if (list.size() <= 0) {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 20);
                            stopSessions();
                            busy = false;
                            return;
                        } else if (list.size() != 1) {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 23);
                            busy = false;
                            return;
                        } else {
                            notifyCount(153, 5);
                            ipAddr = list.get(0).RemoteIP;
                            port = list.get(0).RemotePort;
                        }
                    }
                    if (stopRequested && loginState) {
                    } else {
                        tcpSession.setEndpoint(ipAddr, port);
                        connectState = tcpSession.resume();
                    }

                    // A failed connection reports status 3, which is separate from status 4 for a
                    // failed call.
                    if (connectState) {
                        notifyStatus(153, 3, 0);
                        notifyCount(153, 30);
                        // Sends a lock call with command 0 and passes the returned lock model on
                        // in the event. A missing reply or model gives status 4.
                        TaskLockModel cfg = new TaskLockModel();
                        cfg.setLockCmd(0);
                        APICallModel apiCall = APICallCreator.buildLockCall(cfg);
                        APIResultModel resultModel = doCallApi(tcpSession, apiCall, 8);
                        TaskLockModel retObj = null;
                        boolean result = false;
                        if (resultModel != null && resultModel.getLockModel() != null) {
                            retObj = resultModel.getLockModel();
                            result = true;
                        }
                        if (result) {
                            notifyCount(153, 100);
                            notifyEvent(153, 8, 1, retObj);
                        } else {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 4);
                        }
                    } else {
                        notifyStatus(153, 7, 3);
                        stopSessions();
                        busy = false;
                        return;
                    }
                } catch (CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.LockConfigRead cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(153, 0);
                    notifyStatus(153, 7, 4);
                } finally {
                    stopSessions();
                }
                busy = false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public void sendLockTask(final DeviceModel deviceModel, final TaskLockModel config) {
        // The command code follows the lock flag: 154 when locking and 155 when unlocking. It is
        // used for the busy reply and for every later notification.
        if (this.busy) {
            if (config.isLockFlag()) {
                this.notifyStatus(154, 7, 6);
            } else {
                this.notifyStatus(155, 7, 6);
            }
            return;
        }
        this.busy = true;
        this.workerThread = new Thread(new Runnable() {
            public void run() {
                String ipAddr = AXCommuMng.this.defaultHost;
                int port = AXCommuMng.this.udpPort;
                // Computed once so that every notification in this run uses the same code, even if
                // the config's flag changes later.
                int cmdCode = config.isLockFlag() ? 154 : 155;
                try {
                    AXCommuMng.this.notifyCount(cmdCode, 0);
                    AXCommuMng.this.notifyStatus(cmdCode, 6, 0);
                    boolean loginState = false;
                    boolean connectState = false;
                    if (AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState = AXCommuMng.this.tryConnect(
                                AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if (!loginState) {
                            AXCommuMng.this.autoReconnect = true;
                        } else {
                            AXCommuMng.this.autoReconnect = false;
                            connectState = true;
                        }
                    }
                    if (AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list
                                = AXCommuMng.this.discoverDirect(true, AXCommuMng.this.sendInterval);
                        if (list.size() <= 0) {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy = false;
                            return;
                        } else if (list.size() != 1) {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 23);
                            AXCommuMng.this.busy = false;
                            return;
                        } else {
                            AXCommuMng.this.notifyCount(cmdCode, 5);
                            ipAddr = list.get(0).RemoteIP;
                            port = list.get(0).RemotePort;
                        }
                    }
                    if (!AXCommuMng.this.stopRequested || !loginState) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState = AXCommuMng.this.tcpSession.resume();
                    }

                    if (connectState) {
                        AXCommuMng.this.notifyStatus(cmdCode, 3, 0);
                        AXCommuMng.this.notifyCount(cmdCode, 30);
                        TaskLockModel readModel = new TaskLockModel();
                        readModel.setLockCmd(0);
                        APICallModel apiCall = APICallCreator.buildLockCall(readModel);
                        APIResultModel resultModel
                                = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, apiCall, 8);
                        boolean result = false;
                        // The config is sent only after the command-0 call returns a lock model.
                        // Otherwise ret stays false and status 4 is reported.
                        if (resultModel != null && resultModel.getLockModel() != null) {
                            // The read only has to succeed; the returned model is not kept, and
                            // the event below is built from config or the send reply.
                            resultModel.getLockModel();
                            AXCommuMng.this.notifyCount(cmdCode, 50);
                            result = true;
                        }

                        boolean ret = false;
                        // Starts as the caller's config, so the event carries it unless an unlock
                        // reply supplies the card's own lock model.
                        TaskLockModel sendObj = config;
                        if (result) {
                            AXCommuMng.this.notifyCount(cmdCode, 70);
                            APICallModel sendCall = APICallCreator.buildLockCall(config);
                            resultModel
                                    = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, sendCall, 8);
                            // Any reply counts as success. On unlock the event carries the lock
                            // model returned by the card when there is one, otherwise the config
                            // passed in.
                            if (resultModel != null) {
                                if (!config.isLockFlag() && resultModel.getLockModel() != null) {
                                    sendObj = resultModel.getLockModel();
                                }
                                ret = true;
                            }
                            // After a successful lock, waits 500 ms and then sends the current
                            // time with mode 1. The timing reply does not affect ret. An
                            // interrupted sleep ends in the generic catch with status 4.
                            if (config.isLockFlag() && ret) {
                                Thread.sleep(500);
                                TimeSynParam param = new TimeSynParam();
                                param.mode = 1;
                                param.updateCurrentTime();
                                APICallModel timingCallModel
                                        = APICallCreator.buildTimingCall(param.toTaskTimingModel());
                                AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, timingCallModel, 8);
                            }
                        }
                        if (ret) {
                            AXCommuMng.this.notifyCount(cmdCode, 100);
                            AXCommuMng.this.notifyEvent(cmdCode, 8, 1, sendObj);
                        } else {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 4);
                        }
                    } else {
                        AXCommuMng.this.notifyStatus(cmdCode, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy = false;
                        return;
                    }
                } catch (CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.LockConfigSet cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(cmdCode, 0);
                    AXCommuMng.this.notifyStatus(cmdCode, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                AXCommuMng.this.busy = false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public int onPassiveTranEventHandler(Object sender, int event, int arg, Object data) {
        return 0;
    }
}
