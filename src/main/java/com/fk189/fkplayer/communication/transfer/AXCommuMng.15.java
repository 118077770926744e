package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.commu.task.ConnectSettingParser;
import app.commu.task.ConnectSettingSession;
import app.commu.task.DeviceInfoSession;
import app.commu.task.SessionTask;
import app.net.Logger;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskLcdParameterModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.google.gson.Gson;
import java.util.ArrayList;

/**
 * Communication manager whose operations each run on their own worker thread. The first argument
 * of every notifyCount, notifyStatus and notifyEvent identifies the running operation (75, 97 or
 * 2059 here). Progress counts run from 0 to 100 and drop back to 0 on failure.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private TranFileManager tranFileManager = null;
    private boolean cancelRequested = false;

    // Connects to the card and reads the names of the wifi access points it sees.
    @Override
    public void startWifiApNamesRead() {
        // Only one operation may run at a time. A busy manager answers with status 6 and starts
        // nothing.
        if (connected) {
            notifyStatus(75, 7, 6);
            return;
        }
        // This is set before the worker starts, so a second request made in the meantime is
        // rejected with status 6. Every return path inside run clears it again, and any new early
        // return must do the same.
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                try {
                    String names = "";

                    notifyCount(75, 0);
                    notifyStatus(75, 6, 0);
                    boolean bSucc = false;
                    // With stopRequested set, the default endpoint is tried first and
                    // autoReconnect records the outcome: a failure sends the run into discovery, a
                    // success skips it. With stopRequested clear, autoReconnect keeps whatever
                    // value it already had.
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverCards(true, sendInterval);
                        // If discovery finds no card, the run ends with status 20.
                        if (discoverResults.size() <= 0) {
                            notifyCount(75, 0);
                            notifyStatus(75, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        // More than one answering card is an error (status 23), and the first is
                        // not picked. The sessions are still stopped by the finally block.
                        if (discoverResults.size() != 1) {
                            notifyCount(75, 0);
                            notifyStatus(75, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(75, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    // When stopRequested is set and the direct attempt succeeded, that open
                    // session is used as it is. Every other path sets the endpoint, default or
                    // discovered, and calls resume.
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(!bSucc) {
                        notifyStatus(75, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyCount(75, 50);

                    bSucc = false;
                    APICallModel callModel = APICallCreator.buildTaskCall9000();
                    APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                    // Success needs both a result and its WifiApNames part. The names string
                    // becomes the event payload.
                    if (resModel != null && resModel.getWifiApNames() != null) {
                        names = resModel.getWifiApNames().getNames();
                        bSucc = true;
                    }

                    if (bSucc) {
                        notifyCount(75, 100);
                        notifyEvent(75, 8, 1, names);
                    } else {
                        notifyCount(75, 0);
                        notifyStatus(75, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    // A cancel is only logged: no status or count goes out, and connected is still
                    // cleared after the finally block.
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.WifiGetApNames cancel");
                } catch (Exception e) {
                    // Any other failure is reported like a failed call, with count 0 and status 4.
                    e.printStackTrace();
                    notifyCount(75, 0);
                    notifyStatus(75, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // Reads the display, module and correction-table parameters of the card.
    @Override
    public void onDeviceAdded(DeviceModel selectedDevice) {
        if (connected) {
            notifyStatus(97, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                CardDeviceParamAllAX ax = new CardDeviceParamAllAX();
                try {
                    notifyCount(97, 0);
                    notifyStatus(97, 6, 0);
                    boolean bSucc = false;
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverCards(true, sendInterval);
                        if (discoverResults.size() <= 0) {
                            notifyCount(97, 0);
                            notifyStatus(97, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        if (discoverResults.size() != 1) {
                            notifyCount(97, 0);
                            notifyStatus(97, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(97, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(!bSucc) {
                        notifyStatus(97, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(97, 3, 0);

                    notifyCount(97, 30);
                    ConfigureModel config = readConfigure();
                    if (config == null) {
                        notifyStatus(97, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    // With no selected device, the card's own ID is taken into the result. With
                    // one, a card whose ID differs is refused with status 37 before any parameter
                    // is read.
                    if (selectedDevice != null) {
                        if (!config.getDeviceID().equals(selectedDevice.getDeviceID())) {
                            notifyStatus(97, 7, 37);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    } else {
                        ax.DeviceId = config.getDeviceID();
                    }

                    int trycount = retryCount;
                    boolean bRes = false;
                    notifyCount(97, 40);
                    bSucc = false;
                    APICallModel callModel = APICallCreator.buildDisplayParamCall();
                    APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                    if (resModel != null && resModel.getParameterModel() != null) {
                        ax.AXDisplayParam = resModel.getParameterModel();
                        bSucc = true;
                    }

                    // The module parameters are read only after the display parameters arrived. If
                    // either read fails, all later reads are skipped and the run ends with status
                    // 4.
                    if (bSucc && ax.AXDisplayParam!=null ) {
                        notifyCount(97, 45);
                        callModel = APICallCreator.buildTaskCall6002();
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getModuleModel() != null) {
                            ax.AXModuleParam = resModel.getModuleModel();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    } else
                        bRes = false;

                    // Each correction-table read runs only if every earlier read succeeded and the
                    // display parameters enable that table. A disabled table leaves bRes unchanged
                    // and its field unset, so the event may carry only some of the tables.
                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseGammaTab() ){
                        notifyCount(97, 50);
                        // Correction types 1 to 5 fill the gamma, red, green, blue and dot tables
                        // in that order, with progress going from 50 to 70.
                        callModel = APICallCreator.buildCorrectTypeCall(1);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXGammaTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseRedCorrectionTab() ){
                        notifyCount(97, 55);

                        callModel = APICallCreator.buildCorrectTypeCall(2);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXRedCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseGreenCorrectionTab() ){
                        notifyCount(97, 60);

                        callModel = APICallCreator.buildCorrectTypeCall(3);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXGreenCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseBlueCorrectionTab() ){
                        notifyCount(97, 65);
                        callModel = APICallCreator.buildCorrectTypeCall(4);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXBlueCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    if(bRes && ax.AXDisplayParam!=null && ax.AXDisplayParam.getUseDotCorrectionTab() ){
                        notifyCount(97, 70);
                        callModel = APICallCreator.buildCorrectTypeCall(5);
                        resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null && resModel.getCorrectModel() != null) {
                            ax.AXDotCorrectTab = resModel.getCorrectModel().getCorrectTab();
                            bRes = true;
                        }
                        else
                            bRes = false;
                    }

                    // Sessions are closed before the result is reported. The finally block calls
                    // stopSessions again, so it must tolerate a second call.
                    stopSessions();
                    if (bRes) {
                        notifyCount(97, 100);
                        notifyEvent(97, 8, 1, ax);
                    } else {
                        notifyCount(97, 0);
                        notifyStatus(97, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DisplayParamRead cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(97, 0);
                    notifyStatus(97, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }

    // Sends the connect settings to the card and puts it into smart-connect mode.
    @Override
    public void onDeviceError(Device device, CardInfo cardInfo, String connectJson, int batchIndex, int batchSize) {
        if (connected) {
            notifyStatus(2059, 7, 6);
            return;
        }
        connected = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String honstr = defaultHost;
                int port = udpPort;
                try {
                    notifyCount(2059, 0);
                    notifyStatus(2059, 6, 0);
                    boolean bSucc = false;
                    if(stopRequested) {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tryConnect(tcpSession, timeoutMs);
                        if (!bSucc) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                        }
                    }

                    if(autoReconnect == true) {
                        ArrayList<CardDiscoverResult> discoverResults = discoverCards(true, sendInterval);
                        if (discoverResults.size() <= 0) {
                            notifyCount(2059, 0);
                            notifyStatus(2059, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }
                        if (discoverResults.size() != 1) {
                            notifyCount(2059, 0);
                            notifyStatus(2059, 7, 23);
                            connected = false;
                            return;
                        }
                        notifyCount(2059, 5);
                        honstr = discoverResults.get(0).RemoteIP;
                        port = discoverResults.get(0).RemotePort;
                    }
                    if(bSucc && stopRequested) {
                    } else {
                        tcpSession.setEndpoint(honstr, port);
                        bSucc = tcpSession.resume();
                    }

                    if(bSucc) {
                        // The lock is checked only once a session is open. A locked card ends the
                        // run with status 41 before the device ID is compared.
                        if( isLocked() ) {
                            notifyStatus(2059, 7, 41);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    } else {
                        notifyStatus(2059, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    notifyStatus(2059, 3, 0);

                    notifyCount(2059, 5);
                    int ret = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    // Only a return of 1 counts as a matching device ID.
                    if (ret != 1) {
                        notifyStatus(2059, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }
                    ret = checkCardState();
                    // Only state 1 lets the run go on. State 9 is reported as status 35, and any
                    // other value as status 4.
                    if (ret != 1) {
                        notifyCount(2059, 0);
                        if (ret == 9)
                            notifyStatus(2059, 7, 35);
                        else
                            notifyStatus(2059, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(2059, 10);
                    {
                        // This call does not gate the operation. A null result only skips the step
                        // to 30, and the run continues.
                        APICallModel callModel = APICallCreator.buildSessionOrderCall(5);
                        APIResultModel resModel = doCallApi(tcpSession, callModel, 8);
                        if (resModel != null) {
                            if (resModel.getFpgaUtilModel() != null) {
                                resModel.getFpgaUtilModel().getFpgaStatus();
                            }
                            notifyCount(2059, 30);
                        }
                    }

                    ConnectSettingModel connectSettingModel = null;
                    if (cardInfo.getCard().getLcdMode() > 0) {
                        // LCD mode: prefer the size reported by the card, fall back to the card's maximum
                        TaskLcdParameterModel lcdParameterModel = new TaskLcdParameterModel();
                        lcdParameterModel.setCmd(3);
                        APICallModel apiCallModel = APICallCreator.buildLcdParameterCall(lcdParameterModel);
                        APIResultModel result = doCallApi(tcpSession, apiCallModel, 8);
                        int w = 0, h = 0;
                        if (result != null && result.getLcdParameterModel() != null){
                            w = result.getLcdParameterModel().getDefaultLcdWidth();
                            h = result.getLcdParameterModel().getDefaultLcdHeight();
                        }
                        if (w <= 0) {
                            w = cardInfo.getMaxWidth();
                        }
                        if (h <= 0) {
                            h = cardInfo.getMaxHeight();
                        }
                        Gson gson = new Gson();
                        connectSettingModel = gson.fromJson(connectJson, ConnectSettingModel.class);
                        connectSettingModel = device.buildConnectSetting(connectSettingModel, batchIndex, w, h);
                        // In LCD mode the stored display size, and the UI size after it, always
                        // follow the size built for the card.
                        device.getDeviceModel().setDisplayWidth(connectSettingModel.getLcdWidth());
                        device.getDeviceModel().setDisplayHeight(connectSettingModel.getLcdHeight());
                        device.getDeviceModel().setUiDisplayWidth(device.getDeviceModel().getDisplayWidth());
                        device.getDeviceModel().setUiDisplayHeight(device.getDeviceModel().getDisplayHeight());
                    } else {
                        Gson gson = new Gson();
                        connectSettingModel = gson.fromJson(connectJson, ConnectSettingModel.class);
                        connectSettingModel = device.calcLcdSize(device.getDeviceModel(), connectSettingModel);
                        connectSettingModel = device.buildConnectSettingForNet(connectSettingModel, batchIndex);
                        Device.LongScreenOrientation orientation = device.getLongScreenOrientation(cardInfo.getCard());
                        // Only for a horizontal or vertical long screen do the stored display and
                        // UI sizes take the computed LCD size. For any other orientation the
                        // display size is reset to the UI size, and only the settings sent to the
                        // card carry the computed size.
                        if (orientation == Device.LongScreenOrientation.Horizontal
                                || orientation == Device.LongScreenOrientation.Vertical) {
                            device.getDeviceModel().setDisplayWidth(connectSettingModel.getLcdWidth());
                            device.getDeviceModel().setDisplayHeight(connectSettingModel.getLcdHeight());
                            device.getDeviceModel().setUiDisplayWidth(connectSettingModel.getLcdWidth());
                            device.getDeviceModel().setUiDisplayHeight(connectSettingModel.getLcdHeight());
                        } else {
                            device.getDeviceModel().setDisplayWidth(device.getDeviceModel().getUiDisplayWidth());
                            device.getDeviceModel().setDisplayHeight(device.getDeviceModel().getUiDisplayHeight());
                        }
                    }

                    // The rejected settings travel as the payload of event code 40. Nothing has
                    // been sent to the card yet at this point.
                    if (!device.isLcdSizeValid(connectSettingModel.getLcdWidth(), connectSettingModel.getLcdHeight())) {
                        notifyCount(2059, 0);
                        notifyEvent(2059, 7, 40, connectSettingModel);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    Gson gson = new Gson();
                    String settingJson = gson.toJson(connectSettingModel);

                    // Calls are added in this order: enter smart connect, device info, full
                    // connect settings, the optional per-net copy, then the closing commands, the
                    // last of which carries the settings JSON itself.
                    ApiCallBatch callBatch = new ApiCallBatch(context, 4);
                    APICallModel callModel;
                    callModel = APICallCreator.buildSystemFilePathCall("enter_smart_connect");
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildFpgaSessionStatusCall(new DeviceInfoSession(device).buildSession(), 6);
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildFpgaSessionStatusCall(new ConnectSettingSession(settingJson, 0, batchIndex, batchSize).buildSession(), 6);
                    callBatch.addCall(callModel);

                    ConnectSettingParser connectSettingParser = new ConnectSettingParser(settingJson);
                    // The per-net copy of the settings is added only when batchSize is positive
                    // and batchIndex does not exceed it. It goes out with save flag 0 and targets
                    // net batchIndex. With batchSize 0, only the full settings session is sent.
                    if (batchSize > 0 && batchIndex <= batchSize) {
                        connectSettingParser.getSession().setSaveFlag(0);
                        connectSettingParser.setTargetNetId(batchIndex);
                        callModel = APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.buildSession()), 6);
                        callBatch.addCall(callModel);
                    }

                    callModel = APICallCreator.buildFpgaCommand6Call();
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildSystemFilePathCall("");
                    callBatch.addCall(callModel);
                    callModel = APICallCreator.buildConnectCommand1Call(settingJson);
                    callBatch.addCall(callModel);

                    // The values 30 and 95 lie between the 30 already reported and the 100 sent on
                    // success. The bSucc from this call alone decides the final status.
                    bSucc = sendBatTask(callBatch, 2059, honstr, 30, 95);

                    stopSessions();
                    if(bSucc) {
                        notifyCount(2059, 100);
                        notifyStatus(2059, 8, 1);
                    } else {
                        notifyCount(2059, 0);
                        notifyStatus(2059, 7, 4);
                    }
                } catch (CommuCancelException e) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.EnterSmartConnect cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(2059, 0);
                    notifyStatus(2059, 7, 4);
                } finally {
                    stopSessions();
                }
                connected = false;
            }
        });
        workerThread.start();
    }
}
