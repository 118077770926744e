package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.PowerTimerParam;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;

import app.commu.core.CommuManager;
import fpga.DeviceFpgaSessionBuilder;
import fpga.FpgaSessionBuilder;
import app.net.Logger;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private TranFileManager listener2 = null;

    /**
     * Returns 9 if the first command answers with transfer status 1, 1 when polling ends on status
     * 7 with no error files, and 0 on a failed transfer or a final status other than 5 or 7.
     * Returns -1 on status 2 or 3, on no answer to the first two calls, after five unanswered
     * polls in a row, on cancel or on any exception.
     */
    public int sendUpgradeFile(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2) {
        try
        {
            boolean bool;
            APICallModel localAPICallModel1 = APICallCreator.buildTranFileCommand1Call(2);

            APIResultModel localAPIResultModel1 = doCallApi(this.tcpSession, localAPICallModel1, 8);
            if ((localAPIResultModel1 != null) && (localAPIResultModel1.getTranFileModel() != null)) {
                if (localAPIResultModel1.getTranFileModel().getTranStatus() == 1) {
                    return 9;
                }
                bool = true;
            }
            else {
                bool = false;
            }

            TaskTranFileModel localTaskTranFileModel = null;
            if (bool) {
                // File.length() is 0 if the path does not exist, so the size sent then is 0.
                APICallModel localAPICallModel2 = APICallCreator.buildTranFileSendCall(2, paramBoolean1 ? 1 : 0, paramBoolean2 ? 1 : 0, 1, new File(paramString1).length(), 0);

                APIResultModel localAPIResultModel2 = doCallApi(this.tcpSession, localAPICallModel2, 8);
                if ((localAPIResultModel2 != null) && (localAPIResultModel2.getTranFileModel() != null)) {
                    if (localAPIResultModel2.getTranFileModel().getTranStatus() == 2) {
                        return -1;
                    }
                    if (localAPIResultModel2.getTranFileModel().getTranStatus() == 3) {
                        return -1;
                    }
                    // The answer's transfer model is handed on to sendTranFiles.
                    localTaskTranFileModel = localAPIResultModel2.getTranFileModel();
                    bool = true;
                }
                else {
                    bool = false;
                }
            }

            // This status is reported even when the device gave no answer and nothing will be
            // sent.
            notifyStatus(129, 3, 0);
            if (bool)
            {
                List<FkFile> localArrayList = new ArrayList<>();
                localArrayList.add(new FkFile("upgrade.bin", paramString1));
                bool = sendTranFiles(129, paramString2, localArrayList, localTaskTranFileModel, 45.0F, paramBoolean1, paramBoolean2, 8.0F, false, false);
                if (!bool) {
                    // On a failed transfer this command is sent without checking its answer before
                    // returning 0.
                    APICallModel fileCanceAll = APICallCreator.buildTranFileCommand10Call(2);
                    doCallApi(this.tcpSession, fileCanceAll, 8);
                    return 0;
                }
            }

            if (bool)
            {
                APICallModel localAPICallModel3 = APICallCreator.buildTranFileCommand5Call(2);

                // m counts the remaining polls without an answer
                int m = 5;
                int i = -1;
                while (true) {
                    APIResultModel localAPIResultModel3 = doCallApi(this.tcpSession, localAPICallModel3, 20);
                    if ((localAPIResultModel3 != null) && (localAPIResultModel3.getTranFileModel() != null)) {
                        if (localAPIResultModel3.getTranFileModel().getTranStatus() == 7) {
                            if (localAPIResultModel3.getTranFileModel().getErrFileCount() == 0) {
                                i = 1;
                            }
                            else {
                                i = 0;
                            }

                            Logger.logInfo("upgrade file traning finish======>>>>" + i);
                            break;
                        }

                        if (localAPIResultModel3.getTranFileModel().getTranStatus() == 5) {
                            Thread.sleep(500L);
                            Logger.logInfo("upgrade file traning wait======>>>>");
                            // A status 5 answer refills the no-answer budget to 5, so the loop has
                            // no overall limit while the device keeps answering 5; only five
                            // unanswered polls in a row end it.
                            m = 5;
                        }
                        else {
                            Logger.logInfo("upgrade file traning error ======>>>>" + localAPIResultModel3.getTranFileModel().getTranStatus());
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
        catch (CommuCancelException localCommuCancelException)
        {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendUpgradeFile cancel");
        }
        catch (Exception localExceptionException)
        {
            localExceptionException.printStackTrace();
        }
        return -1;
    }

    @Override
    public void sendPowerTimer(DeviceModel model, PowerTimerParam param) {
        sendDeviceCall(model, 53, APICallCreator.buildPowerTimerCall(param.toTaskPowerModel()), 65589);
    }

    @Override
    public void sendDisplayParam(final Device device, final CardDeviceParamAll param) {
        // A second call while a send is running only reports status 7/6; no thread is started.
        if (isSending) {
            notifyStatus(64, 7, 6);
            return;
        }
        isSending = true;
        (workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Local copies let the auto search replace the endpoint for this run only;
                // targetHost and targetPort are not written.
                String hostAddr = targetHost;
                int port = targetPort;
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
                        ArrayList<CardDiscoverResult> cards = tryAutoList(true, searchParam);
                        if (cards.size() <= 0) {
                            notifyCount(2048, 0);
                            notifyStatus(2048, 7, 20);
                            stopSessions();
                            isSending = false;
                            return;
                        }
                        // More than one card answered, so none is picked and the run ends with
                        // status 23.
                        if (cards.size() != 1) {
                            notifyCount(2048, 0);
                            notifyStatus(2048, 7, 23);
                            isSending = false;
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
                        isSending = false;
                        return;
                    }

                    if (isLocked()) {
                        notifyStatus(2048, 7, 41);
                        stopSessions();
                        isSending = false;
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
                        FpgaSessionBuilder builder = new DeviceFpgaSessionBuilder(device);
                        runOK = sendFpgaSession(tcpSession, builder.createSession(), 1000, list, 2048, 20, 80, true);
                        APICallModel endModel = APICallCreator.buildSendParameterEndCall();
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
                catch (CommuCancelException localCommuCancelException) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");
                }
                catch (Exception localExceptionException) {
                    localExceptionException.printStackTrace();
                    notifyCount(2048, 0);
                    notifyStatus(2048, 7, 4);
                }
                finally {
                    stopSessions();
                }
                // Only the normal, cancel and exception paths reach this line; each early return
                // in the try sets isSending itself because returning skips it.
                isSending = false;
            }
        })).start();
    }

    @Override
    public boolean connectDevice(String sourceFile, int type, int test, boolean isPlay, boolean compress, boolean isDyson) {
        String hostAddr = targetHost;
        int port = targetPort;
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
                ArrayList<CardDiscoverResult> cards = tryAutoList(true, searchParam);
                // No card found; the sessions are stopped and the run ends with status 20.
                if (cards.size() <= 0) {
                    notifyCount(131106,0);
                    notifyStatus(131106, 7, 20);
                    stopSessions();
                    isSending = false;
                    return false;
                }
                // Several cards answered; the run ends with status 23 and no card is picked.
                if (cards.size() != 1) {
                    notifyCount(131106,0);
                    notifyStatus(131106, 7, 23);
                    isSending = false;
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
                isSending = false;
                return false;
            }

            if (isLocked()) {
                notifyStatus(131106, 7, 41);
                stopSessions();
                isSending = false;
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
                isSending = false;
                return false;
            }

            runOK = true;
            stopSessions();
            notifyCount(131106,100);
            notifyStatus(131106, 8, 1);
            return runOK;

        }
        catch (CommuCancelException localCommuCancelException) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendPlayShakeFiles cancel");
            // A cancel before the reset above can still return true if the reconnect had
            // succeeded.
            return runOK;
        }
        catch (Exception localExceptionException) {
            localExceptionException.printStackTrace();
            notifyCount(131106,0);
            notifyStatus(131106, 7, 4);
            return runOK;
        }
        finally {
            stopSessions();
        }
    }

}
