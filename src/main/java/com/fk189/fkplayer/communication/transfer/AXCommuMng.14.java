package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;
import com.fk189.fkplayer.communication.dataobj.UpgradeStatusResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.UpgradeModel;
import java.util.ArrayList;

import app.commu.core.CommuManager;
import app.commu.core.TcpChannel;
import app.net.Logger;

/**
 * Drives the three background tasks (parameter read, upgrade and discovery) on one worker thread
 * each. The shared connected flag lets only one task run at a time.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {

    private AXSession axSession = null;

    /**
     * Connects to a single card, reads its configuration and parameter tables, and reports them in
     * one event tagged 2560. Progress goes from 0 up to 100.
     */
    @Override
    public void loadDeviceParams(DeviceModel deviceInfo) {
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
                            needTryDiscovery = true;
                        else
                            needTryDiscovery = false;
                    }

                    // If the direct path was skipped, the value of needTryDiscovery set before
                    // this task decides whether to broadcast.
                    if (needTryDiscovery) {
                        // UDP广播寻找卡
                        int interval = sendInterval;
                        ArrayList<CardDiscoverResult> cardList;
                        cardList = discoverCards(true, interval);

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
                    APICallModel call = APICallCreator.createGetSenderParam();
                    APIResultModel ret = doCallApi(tcpSession, call, 8);
                    if ((ret != null) && (ret.getSendParameterModel() != null)) {
                        cardDevice.AXSenderParam = ret.getSendParameterModel();
                        result = true;
                    } else
                        result = false;

                    // 连接单元参数
                    notifyCount(2560, 30);

                    // A failed connect or display read leaves result as it was.
                    call = APICallCreator.createGetConnectSetting();
                    ret = doCallApi(tcpSession, call, 8);
                    if ((ret != null) && (ret.getConnectModel() != null)) {
                        cardDevice.AXConnectSetting = ret.getConnectModel().getConnectSetting();
                        result = true;
                    }

                    // 显示单元参数
                    notifyCount(2560, 40);

                    call = APICallCreator.createGetDisplayParam();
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

                        call = APICallCreator.createGetModuleParam();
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
                        call = APICallCreator.createGetCorrectTab(1);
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

                        call = APICallCreator.createGetCorrectTab(2);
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

                        call = APICallCreator.createGetCorrectTab(3);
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

                        call = APICallCreator.createGetCorrectTab(4);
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

                        call = APICallCreator.createGetCorrectTab(5);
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
                            needTryDiscovery = true;
                        else
                            needTryDiscovery = false;
                    }

                    if (needTryDiscovery) {
                        // UDP广播寻找卡
                        int interval = sendInterval;
                        ArrayList<CardDiscoverResult> cardList;
                        cardList = discoverCards(true, interval);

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
                    APICallModel call = APICallCreator.createUpgrade(buildUpgradeTask(1, upgradeParam, false));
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
                        call = APICallCreator.createUpgrade(buildUpgradeTask(2, upgradeParam, false));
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
                                    call = APICallCreator.createUpgrade(buildUpgradeTask(4, upgradeParam, false));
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
                        APICallModel call = APICallCreator.createDetect();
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
                                        cardDiscover.RemoteIP = cmd.getFrame().getRemoteIP();
                                        cardDiscover.RemotePort = cmd.getFrame().getRemotePort();
                                        cardDiscover.LocalIP = cmd.getFrame().getLocalIP();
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
}
