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

public class AXCommuMng extends CommuManager implements CommuApi, AXPassiveTranEventHandler {
    private FileBatcher listener2 = null;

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

            TaskApiCallBatModel model = apiBat.getBatModel(2);
            if (model == null) {
                notifyCount(channel, 0);
                notifyStatus(channel, 7, 4);
                stopSessions();
                return ret;
            }

            // 数据文件
            final String batFilesPath = apiBat.getBatFilesPath();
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
            apiBat.release();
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
            List<FkFile> largeFiles = FileBatcher.filterLargeFiles(orderedFiles);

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

                        int count1 = largeFiles.size();
                        for (int i = 0; i < count1; i++) {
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
                        ArrayList<CardDiscoverResult> discoverList = discoverCards(true, sendInterval);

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
                        ArrayList<CardDiscoverResult> discoverList = discoverCards(true, sendInterval);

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
}
