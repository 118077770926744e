package com.fk189.fkplayer.communication.transfer;


import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.BootParamFactory;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import java.util.ArrayList;
import app.commu.core.CommuManager;
import app.net.Logger;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.ConnectSettingParser;
import app.commu.task.ConnectSettingSession;
import app.commu.task.DeviceConfigSession;
import app.commu.task.DeviceInfoSession;
import app.commu.task.GammaTableSession;
import app.commu.task.ReadDeviceSession;
import app.commu.task.SessionTask;
import app.util.StringUtils;

/**
 * Sends AX display parameters on a worker thread, reporting progress through notifyCount and
 * outcome through notifyStatus, always on channel 64.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler
{
    private TranFileManager listener2 = null;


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
                            ArrayList<CardDiscoverResult> crlr = discoverCards(true, sendInterval);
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
                        if ((device == null) || (com.fk189.fkplayer.model.DeviceModel == null) || (pm ==null)) {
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
                            if (StringUtils.isNotEmpty(strGammaTab)) {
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
                            if (StringUtils.isNotEmpty(strGammaTab)) {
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
                            if (StringUtils.isNotEmpty(strGammaTab)) {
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
                            if (StringUtils.isNotEmpty(strGammaTab)) {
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
                            if (StringUtils.isNotEmpty(strGammaTab)) {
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
                        boolean bol2;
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
                            bol2 = sendBatTask(apiCallBatch, 64, ip, 50, 95);

                            stopSessions();

                            if(bol2) {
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
     * both the lock flag and the lock status set and no eventCallback accepts the lock model. A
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
                // An eventCallback that returns true for event 0 lets the send go on despite the
                // lock.
                if((eventCallback != null) && (eventCallback.onEvent(this, 0, 0, apiResult.getLockModel()))) {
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
                            ArrayList<CardDiscoverResult> crlr = discoverCards(true, sendInterval);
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
                        if ((device == null) || (com.fk189.fkplayer.model.DeviceModel == null) || (pm == null))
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

                        boolean bol2;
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
                        bol2 = sendBatTask(apiCallBatch, 64, ip, 50, 95);

                        stopSessions();

                        if(bol2) {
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



}
