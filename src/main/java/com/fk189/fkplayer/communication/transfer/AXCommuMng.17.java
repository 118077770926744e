package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.BootParamCreator;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskLcdParameterModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.RecvCardModel;
import com.google.gson.Gson;
import app.commu.core.CommuManager;
import app.net.Logger;
import app.commu.task.AckSession;
import app.commu.task.CommandLoader;
import app.commu.task.ConnectSettingParser;
import app.commu.task.ConnectSettingSession;
import app.commu.task.DeviceInfoSession;
import app.commu.task.FileSendSession;
import task.RecvCardGroup;
import app.commu.task.ResetSession;
import app.commu.task.SessionTask;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs each card job on its own worker thread. The shared connected flag allows only one job at a
 * time, and every path out of a job clears it.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private AXCommuPassive passiveListener = null;

    private boolean busy = false;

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
                            taskInfo.RemoteIP = readCommand.getFrame().getRemoteIp();
                            taskInfo.RemotePort = readCommand.getFrame().getRemotePort();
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
    public void onProgramList(List<RecvCardModel> cardList, boolean lockConfig, String listFile) {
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

    public void discoverCards(final Device device, final CardInfo cardInfo) {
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
                        APICallModel apiModel = APICallCreator.buildBootParamCall(BootParamCreator.getBootParamModel(device.getDeviceModel()));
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
}
