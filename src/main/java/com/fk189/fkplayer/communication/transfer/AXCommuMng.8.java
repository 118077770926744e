package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.BrightnessParam;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAll;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.EthernetSetting;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.google.gson.Gson;
import app.commu.core.CommuManager;
import java.util.ArrayList;
import app.net.Logger;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.GammaTableSession;

public class AXCommuMng extends CommuManager implements CommuApi, AXPassiveTranEventHandler {
    private TranFileManager listener2 = null;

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
                        ArrayList<CardDiscoverResult> cards2 = AXCommuMng.this.nextTick(true, AXCommuMng.this.sendInterval);
                        // Discovery must find exactly one card. None reports 20 and several
                        // reports 23, because the target would be ambiguous.
                        if (cards2.size() <= 0) {
                            AXCommuMng.this.notifyCount(commandId, 0);
                            AXCommuMng.this.notifyStatus(commandId, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.connected = false;
                            return;
                        } else if (cards2.size() != 1) {
                            AXCommuMng.this.notifyCount(commandId, 0);
                            AXCommuMng.this.notifyStatus(commandId, 7, 23);
                            AXCommuMng.this.connected = false;
                            return;
                        } else {
                            AXCommuMng.this.notifyCount(commandId, 5);
                            remoteIP = cards2.get(0).RemoteIP;
                            remotePort = cards2.get(0).RemotePort;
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
                    APICallModel callRead = APICallCreator.buildParameterReadCall();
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
                            ArrayList cards3 = new ArrayList<>();
                            // The first gamma session is reported from 70 to 85 and the second
                            // from 85 to 90, so progress keeps rising across both steps.
                            AXCommuMng.this.transferFpgaSession(AXCommuMng.this.tcpSession, new GammaTableSession(paraDevice2, 0, 0).buildSession(), 1000, cards3, 51, 70, 85, true);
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
    int checkDeviceId(String deviceID, boolean checkCard, int cardID) {
        int result = -1;
        APIResultModel modelRead = doCallApi(this.tcpSession, APICallCreator.buildTaskCall6000(), this.apiCallRetry);
        if (modelRead != null && modelRead.getConfigureModel() != null) {
            result = 0;
            if (modelRead.getConfigureModel().getDeviceID().equals(deviceID) && (!checkCard || cardID == modelRead.getConfigureModel().getCardID())) {
                result = 1;
            }
        }
        return result;
    }
}
