package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.net.Logger;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.DeviceConfigSession;
import app.commu.task.GammaTableSession;
import app.commu.task.ReadDeviceSession;
import app.commu.task.SessionTask;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.FpgaSessionCommand;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.command.IdPairCommand;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import java.util.ArrayList;
import java.util.List;
import app.util.StringUtils;

/**
 * Communication manager that sends display parameters and files to a card. Each send runs on one
 * background worker thread and reports through notifyCount and notifyStatus under task index 64.
 */
public class AXCommuMng
    extends CommuManager
    implements TranEventHandler, AXPassiveTranEventHandler
{
    private TranFileManager listener2 = null;

    private boolean cancelRequested = false;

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
                        ArrayList cards = discoverCards(true, sendInterval);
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
                    if(device == null || com.fk189.fkplayer.model.DeviceModel == null || paramModel == null) {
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
                    if (deviceModel.getUseGammaTab() && bRet && StringUtils.isNotEmpty(deviceModel.getGammaTable()))
                    {
                        apiCallModel = APICallCreator.buildCorrectTabCall(1, deviceModel.getGammaTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 25);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseRedCorrectionTab() && bRet && StringUtils.isNotEmpty(deviceModel.getRedCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(2, deviceModel.getRedCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 30);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseGreenCorrectionTab() && bRet && StringUtils.isNotEmpty(deviceModel.getGreenCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(3, deviceModel.getGreenCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 35);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseBlueCorrectionTab() && bRet && StringUtils.isNotEmpty(deviceModel.getBlueCorrectionTable())) {
                        apiCallModel = APICallCreator.buildCorrectTabCall(4, deviceModel.getBlueCorrectionTable());
                        apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 40);
                            bRet = true;
                        } else
                            bRet = false;
                    }

                    if (deviceModel.getUseDotCorrectionTab() && bRet && StringUtils.isNotEmpty(deviceModel.getDotCorrectionTable())) {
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
                        ArrayList cards = discoverCards(true, sendInterval);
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
                    if(device==null||com.fk189.fkplayer.model.DeviceModel==null||paramModel==null) {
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
        // The running transfer is kept in listener2.
        listener2 = fileBatch;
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

        fileBatch.start4();

        // The flag is cleared only after start4. A cancel raised before this point is therefore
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

}
