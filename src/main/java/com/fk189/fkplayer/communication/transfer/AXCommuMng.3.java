package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.commu.core.CommuSession;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.DeviceConfigSession;
import app.commu.task.GammaTableSession;
import app.commu.task.ReadDeviceSession;
import app.net.Logger;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import java.util.ArrayList;
import app.util.StringUtils;

public class AXCommuMng extends CommuManager  implements TranEventHandler, AXPassiveTranEventHandler {
    private ReceviceDataAsk m_recver = null;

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
                        m_tcpSession.setEndpoint(ip, tcpPort);
                        tcpAlive = tryConnect(m_tcpSession, timeoutMs);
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
                        ArrayList cards = discoverCards(true, sendInterval);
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
                        m_tcpSession.setEndpoint(ip, tcpPort);
                        connectOk = m_tcpSession.resume();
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
                        if (device == null || com.fk189.fkplayer.model.DeviceModel == null || tpm == null) {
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
                        APIResultModel apiResultModel = doCallApi(m_tcpSession, apiCallModel2, 8);
                        if (apiResultModel != null) {
                            notifyCount(64, 8);
                            if (apiResultModel.getFpgaUtilModel() != null) {
                                if (apiResultModel.getFpgaUtilModel().getFpgaStatus() == 3) {
                                    nFirstCheckFpgaStatus = 1;
                                }
                            }
                        }

                        APICallModel call = APICallCreator.buildParameterCall(param.getTaskParameterModel());
                        APIResultModel apiResult = doCallApi(m_tcpSession, call, 8);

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
                            APIResultModel moduleResult = doCallApi(m_tcpSession, django_pos, 8);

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
                        if (dm.getUseGammaTab() && br && StringUtils.isNullOrEmpty(dm.getGammaTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(1, dm.getGammaTable());
                            if (doCallApi(m_tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 25);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseRedCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getRedCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(2, dm.getRedCorrectionTable());
                            if (doCallApi(m_tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 30);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseGreenCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getGreenCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(3, dm.getGreenCorrectionTable());
                            if (doCallApi(m_tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 35);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseBlueCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getBlueCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(4, dm.getBlueCorrectionTable());
                            if (doCallApi(m_tcpSession, django_pos, 8) != null) {
                                notifyCount(64, 40);
                                br = true;
                            } else
                                br = false;
                        }

                        if (dm.getUseDotCorrectionTab() && br && StringUtils.isNullOrEmpty(dm.getDotCorrectionTable())) {
                            APICallModel django_pos = APICallCreator.buildCorrectTabCall(5, dm.getDotCorrectionTable());
                            if (doCallApi(m_tcpSession, django_pos, 8) != null) {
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
                        byte[] picCmd = gamamTableTask.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(picCmd, 6));

                        ReadDeviceSession deviceTask = new ReadDeviceSession(device);
                        byte[] deviceCmd = deviceTask.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(deviceCmd, 6));

                        GammaTableSession gammaTask2 = new GammaTableSession(device, 1, 1);
                        byte[] gammaCmd = gammaTask2.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(gammaCmd, 4));

                        DeviceConfigSession deviceTask2 = new DeviceConfigSession(device);
                        byte[] configCmd = deviceTask2.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(configCmd, 4));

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
                            byte[] cmd = gammaTask3.buildPayload();
                            batch.addCall(APICallCreator.buildPayloadCall(cmd, 4));

                            GammaTableSession gammaTask4 = new GammaTableSession(commanDevice, 1, 1, 1, 2);
                            byte[] cmd2 = gammaTask4.buildPayload();
                            batch.addCall(APICallCreator.buildPayloadCall(cmd2, 4));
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
    private boolean requestFpgaSession(CommuSession skCommu, FpgaSessionModel fpgaSessionModel) {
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
                        m_tcpSession.setEndpoint(ip, tcpPort);
                        tcpAlive = tryConnect(m_tcpSession, timeoutMs);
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
                        ArrayList cards = discoverCards(true, sendInterval);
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
                        m_tcpSession.setEndpoint(ip, tcpPort);
                        connectOk = m_tcpSession.resume();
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
                        if (device == null || com.fk189.fkplayer.model.DeviceModel == null || tpm == null) {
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
                        byte[] picCmd = gamamTableTask.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(picCmd, 6));

                        ReadDeviceSession deviceTask = new ReadDeviceSession(device);
                        byte[] deviceCmd = deviceTask.buildPayload();
                        batch.addCall(APICallCreator.buildPayloadCall(deviceCmd, 6));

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

}
