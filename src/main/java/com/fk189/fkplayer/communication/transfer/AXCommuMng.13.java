package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.command.GenericCommand;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.communication.dataobj.DetectRecvCardResult;
import com.fk189.fkplayer.communication.dataobj.DeviceInfoParam;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.RecvCardModel;
import app.commu.core.CommuManager;
import java.util.ArrayList;
import java.util.List;
import app.net.Logger;
import app.commu.task.CommandLoader;
import app.commu.task.DeviceConfigSession;
import app.commu.task.GammaTableSession;
import app.commu.task.ReadDeviceSession;
import app.commu.task.RecvCardTaskResult;
import app.commu.task.SessionRequest;
import app.commu.task.SessionTask;

/**
 * Every background operation here uses the inherited connected flag as a busy marker. It is set
 * before a worker thread starts, a request made while it is set is answered with
 * notifyStatus(code, 7, 6) and dropped, and every exit path of the worker clears it again.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler
{
    private TranFileManager listener2 = null;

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
                            detectResult.RemoteIP = resPacket.getFrame().getRemoteIp();
                            detectResult.RemotePort = resPacket.getFrame().getRemotePort();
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
                        ArrayList<CardDiscoverResult> lstControlDirCards = searchCards(true, sendInterval);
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
                        ArrayList<CardDiscoverResult> lstControlDirCards = searchCards(true, sendInterval);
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
                                        detectResult.RemoteIP = resPacket.getFrame().getRemoteIp();
                                        detectResult.RemotePort = resPacket.getFrame().getRemotePort();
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
                    APICallModel callModel = APICallCreator.buildReadParameterCall();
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
    public DetectRecvCardResult detectReceiver(int wait, int retry, int byteMax)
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
                ArrayList<CardDiscoverResult> lstControlDirCards = searchCards(true, sendInterval);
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
                // byteMax from the caller takes the place of the fixed 4000 used by scanReceivers.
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
        // The parent stop runs first. The second listener is then stopped and cleared, so a
        // repeated stop skips it.
        super.stop();
        if (listener2 != null)
        {
            listener2.stop();
            listener2 = null;
        }
    }

    @Override
    public void scanReceivers(int wait, int retry)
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
                        ArrayList<CardDiscoverResult> lstControlDirCards = searchCards(true, sendInterval);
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
}
