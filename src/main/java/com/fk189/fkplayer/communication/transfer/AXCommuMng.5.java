package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.dataobj.UpgradeStatusResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.TaskUpgradeModel;
import com.fk189.fkplayer.model.UpgradeModel;
import app.commu.core.CommuManager;
import app.commu.core.CommuSession;
import app.commu.task.CommandLoader;
import app.commu.task.CommandLoaderFactory;
import app.net.Logger;
import java.util.List;

/**
 * Manages the upgrade and FPGA session exchanges with a card over the shared commuSession. The
 * progress reported under opcode 129 stays at or below 95 while polling.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {

    private AXTransferTask transferTask = null;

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

        commuSession.setPort(portNum);
        // If the session cannot be resumed, this reports the failure and leaves the manager
        // disconnected, and no upgrade call is sent.
        if (!commuSession.resume()) {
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
                        APIResultModel apiResult = doCallApi(commuSession, apiCall, 1);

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
                        APIResultModel apiResult = doCallApi(commuSession, apiCall, 1);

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
    private synchronized APIResultModel doCallApi(CommuSession session, APICallModel pAPICall, int trailCnt) {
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
                if (cmd != null && APIResultPacket.class.isInstance(cmd)) {
                    APIResultPacket backAPIResult = (APIResultPacket) cmd;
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

    private boolean transferFpgaSession(CommuSession session, FpgaSessionModel fpgaSession, int callTimeout, List<CommandLoader> cmdLoaderList, int opAPI, int percentBegin, int percentEnd, boolean pgramProgress) {
        return transferFpgaSessionDetailed(session, fpgaSession, callTimeout, cmdLoaderList, opAPI, percentBegin, percentEnd, pgramProgress, true);
    }

    /**
     * Runs the three-step FPGA session exchange. Each recvStatus 48 answer adds one loader to
     * cmdLoaderList, so the list may gain several. Returns false if step 1 or step 2 gets no
     * answer at all.
     */
    private boolean transferFpgaSessionDetailed(CommuSession session, FpgaSessionModel fpgaSession, int callTimeout, List<CommandLoader> cmdLoaderList, int opAPI, int percentBegin, int percentEnd, boolean pgramProgress, boolean loadResult) {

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

}
