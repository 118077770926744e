package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.commu.task.ConnectSettingChecker;
import app.commu.task.ConnectSettingParser;
import app.commu.task.SessionTask;
import app.net.Logger;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import java.util.ArrayList;

/**
 * Runs each card operation on a new worker thread. The busy flag allows only one operation at a
 * time. Each operation reports progress values from 0 to 100 through notifyCount, and reports
 * status and events under its own command code.
 */
public class AXCommuMng extends CommuManager implements TranEventHandler, AXPassiveTranEventHandler {
    private FileBatcher listener2 = null;
    private boolean active = false;

    @Override
    public void onDeviceSaved(final DeviceModel deviceModel) {
        // A second request while one is running is answered with status 6 and dropped. It does not
        // wait for the running operation.
        if(this.busy) {
            this.notifyStatus(152, 7, 6);
            return ;
        }
        this.busy= true;
        this.workerThread= new Thread(new Runnable() {
            public void run() {
                String ipAddr= AXCommuMng.this.defaultHost;
                int port= AXCommuMng.this.udpPort;
                try {
                    // Progress goes to 5 once a single card is found, 30 once connected, and 100
                    // on success.
                    AXCommuMng.this.notifyCount(152, 0);
                    AXCommuMng.this.notifyStatus(152, 6, 0);
                    boolean loginState= false;
                    boolean connectState= false;
                    // With stopRequested set, a direct connection to the default host is tried
                    // first. If that fails, autoReconnect is turned on so the card is located by
                    // search instead.
                    if(AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState= AXCommuMng.this.tryConnect(AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if(loginState) {
                            AXCommuMng.this.autoReconnect= false;
                            connectState= true;
                        }
                        else {
                            AXCommuMng.this.autoReconnect= true;
                        }

                    }

                    // The search must find exactly one card. None reports status 20, several
                    // report status 23, and a single result replaces the default host and port.
                    if(AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list= searchCards(true, AXCommuMng.this.sendInterval);
                        if(list.size() <= 0) {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 20);
                            // The sessions are stopped before returning because no card was found.
                            AXCommuMng.this.stopSessions();
                            // The finally block also calls stopSessions on this path, so sessions
                            // are stopped even where the early return below does not call it.
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        if(list.size() > 1) {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 23);
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        AXCommuMng.this.notifyCount(152, 5);
                        ipAddr= list.get(0).RemoteIP;
                        port = list.get(0).RemotePort;
                    }
                    // After a successful direct login the session is already connected. In every
                    // other case the endpoint is set, to the discovered one if a search ran, and
                    // the session is resumed.
                    if(AXCommuMng.this.stopRequested && loginState) {
                    }
                    else {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState= AXCommuMng.this.tcpSession.resume();
                    }
                    if(!connectState) {
                        AXCommuMng.this.notifyStatus(152, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy= false;
                        return;
                    } else {
                        AXCommuMng.this.notifyStatus(152, 3, 0);
                        // Connected; progress moves to 30 before the read call is made.
                        AXCommuMng.this.notifyCount(152, 30);
                        TaskHdmiInConfigModel readModel = new TaskHdmiInConfigModel();
                        readModel.setCmd(2);
                        APICallModel apiCall= APICallCreator.buildHdmiInCall(readModel);
                        APIResultModel resultModel= AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession,
                                apiCall, 8);
                        TaskHdmiInConfigModel hdmiInConfigModel= null;
                        boolean result= false;
                        // Success needs both a reply and an HDMI-in model inside it. A null reply,
                        // or a reply without the model, reports status 4.
                        if(resultModel != null && resultModel.getHdmiInModel() != null) {
                            hdmiInConfigModel= resultModel.getHdmiInModel();
                            result= true;
                        }
                        if(result) {
                            AXCommuMng.this.notifyCount(152, 100);
                            AXCommuMng.this.notifyEvent(152, 8, 1, hdmiInConfigModel);
                        } else {
                            AXCommuMng.this.notifyCount(152, 0);
                            AXCommuMng.this.notifyStatus(152, 7, 4);
                        }
                    }
                } catch(CommuCancelException e) {
                    // Cancellation only logs and sends no failure status. The finally block still
                    // stops the sessions, and busy is cleared below.
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.HdmiInConfigRead cancel");
                } catch(Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(152, 0);
                    AXCommuMng.this.notifyStatus(152, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                // Reached only when the try block completes or an exception is caught. Every
                // return inside the try must clear busy itself, or later requests keep getting
                // status 6.
                AXCommuMng.this.busy= false;
            }
        });
        this.workerThread.start();
    }

    // Sends the device's connect settings to the card as one batch.
    public void discoverCards(final Device deviceData, CardInfo card) {
        if(this.busy) {
            this.notifyStatus(2050, 7, 6);
            return ;
        }
        this.busy= true;
        this.workerThread= new Thread(new Runnable() {
            public void run() {
                String ipAddr= AXCommuMng.this.defaultHost;
                int port= AXCommuMng.this.udpPort;
                try {
                    AXCommuMng.this.notifyCount(2050, 0);
                    AXCommuMng.this.notifyStatus(2050, 6, 0);
                    boolean loginState= false;
                    boolean connectState= false;
                    if(AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState= AXCommuMng.this.tryConnect(AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if(loginState) {
                            AXCommuMng.this.autoReconnect= false;
                            connectState= true;
                        }
                        else {
                            AXCommuMng.this.autoReconnect= true;
                        }
                    }
                    if(AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list= searchCards(true, AXCommuMng.this.sendInterval);
                        if(list.size() <= 0) {
                            AXCommuMng.this.notifyCount(2050, 0);
                            AXCommuMng.this.notifyStatus(2050, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        if(list.size() > 1) {
                            AXCommuMng.this.notifyCount(2050, 0);
                            AXCommuMng.this.notifyStatus(2050, 7, 23);
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        AXCommuMng.this.notifyCount(2050, 5);
                        ipAddr= list.get(0).RemoteIP;
                        port = list.get(0).RemotePort;
                    }
                    // This is the same condition as the one in onDeviceSaved: resume unless the
                    // direct login above already connected.
                    if(!AXCommuMng.this.stopRequested || !loginState) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState= AXCommuMng.this.tcpSession.resume();
                    }
                    if(!connectState) {
                        AXCommuMng.this.notifyStatus(2050, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy= false;
                        return;
                    } else {
                        // A locked card is refused with status 41 before any setting is sent.
                        if(AXCommuMng.this.isLocked()) {
                            AXCommuMng.this.notifyStatus(2050, 7, 41);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                        // Only code 1 lets the batch be sent. Code 9 reports status 35 and any
                        // other value reports status 4.
                        int codeType= AXCommuMng.this.checkCardState();
                        if(codeType == 1) {
                            AXCommuMng.this.notifyStatus(2050, 3, 0);
                            AXCommuMng.this.notifyCount(2050, 10);
                            // The batch collects every call for the selected items, so they are
                            // sent together by sendBatTask below.
                            ApiCallBatch apiCallBatch =new ApiCallBatch(AXCommuMng.this.context, 3);
                            ConnectSettingParser connectSettingParser= new ConnectSettingParser(deviceData.getDeviceModel().getConnectSetting());
                            int flag =0;
                            // Visits items 1 to getCount() - 1. With getCount() of 4, items 1, 2
                            // and 3 are read.
                            int length = connectSettingParser.getCount() - 1;
                            // Items are numbered from 1.
                            for(int i= 0; i< length; i++) {
                                ArrayList<CardDiscoverResult> list = new ArrayList<CardDiscoverResult>();
                                flag = connectSettingParser.getFlag(i+1);
                                if(flag == 0) continue;
                                // The save flag goes back to 0 for every item, because an earlier
                                // item may have left it at 1.
                                connectSettingParser.getSessionModel().setSaveFlag(0);
                                connectSettingParser.select(i+1);

                                // When the check fails, only the call with argument 6 is queued
                                // for this item, and the call with argument 4 is skipped.
                                boolean equipmentCheck = ConnectSettingChecker.check(deviceData.getDeviceModel());
                                if (!equipmentCheck) {
                                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 6));
                                    continue;
                                }
                                apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 6));

                                // The flag is raised only after the first copy is taken, so of
                                // this item's two calls only the second is built with save flag 1.
                                connectSettingParser.getSessionModel().setSaveFlag(1);
                                apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(SessionTask.copySession(connectSettingParser.getSelected()), 4));
                            }

                            // This is appended after every item, so it is always the last call in
                            // the batch, even when no item was queued.
                            apiCallBatch.addCall(APICallCreator.buildFpgaCommand6Call());

                            // Progress reaches 100 with status 8 only when the batch send reports
                            // success.
                            if(AXCommuMng.this.sendBatTask(apiCallBatch, 2050, ipAddr, 40, 95)) {
                                AXCommuMng.this.notifyCount(2050, 100);
                                AXCommuMng.this.notifyStatus(2050, 8, 1);
                            } else {
                                AXCommuMng.this.notifyCount(2050, 0);
                                AXCommuMng.this.notifyStatus(2050, 7, 4);
                            }
                        } else {
                            AXCommuMng.this.notifyCount(2050, 0);
                            if(codeType == 9)
                                AXCommuMng.this.notifyStatus(2050, 7, 35);
                            else
                                AXCommuMng.this.notifyStatus(2050, 7, 4);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy= false;
                            return;
                        }
                    }
                }

                catch(CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                } catch(Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(2050, 0);
                    AXCommuMng.this.notifyStatus(2050, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                AXCommuMng.this.busy= false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public void onDeviceDisconnected(final DeviceModel device) {
        if(busy) {
            notifyStatus(153, 7, 6);
            return;
        }
        this.busy = true;
        this.workerThread = new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                String ipAddr = defaultHost;
                int port = udpPort;
                try {
                    notifyCount(153, 0);
                    notifyStatus(153, 6, 0);
                    boolean loginState = false;
                    boolean connectState = false;
                    // 建立连接
                    if (stopRequested) {
                        tcpSession.setEndpoint(ipAddr, port);
                        loginState = tryConnect(tcpSession, timeoutMs);
                        if (!loginState) {
                            autoReconnect = true;
                        } else {
                            autoReconnect = false;
                            connectState = true;
                        }
                    }
                    if (autoReconnect) {
                        ArrayList<CardDiscoverResult> list = searchCards(true, sendInterval);
                        if (list.size() <= 0) {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 20);
                            stopSessions();
                            busy = false;
                            return;
                        } else if (list.size() != 1) {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 23);
                            busy = false;
                            return;
                        } else {
                            notifyCount(153, 5);
                            ipAddr = list.get(0).RemoteIP;
                            port = list.get(0).RemotePort;
                        }
                    }
                    if (stopRequested && loginState) {
                    } else {
                        tcpSession.setEndpoint(ipAddr, port);
                        connectState = tcpSession.resume();
                    }

                    // A failed connection reports status 3, which is separate from status 4 for a
                    // failed call.
                    if (connectState) {
                        notifyStatus(153, 3, 0);
                        notifyCount(153, 30);
                        // Sends a lock call with command 0 and passes the returned lock model on
                        // in the event. A missing reply or model gives status 4.
                        TaskLockModel cfg = new TaskLockModel();
                        cfg.setLockCmd(0);
                        APICallModel apiCall = APICallCreator.buildLockCall(cfg);
                        APIResultModel resultModel = (APIResultModel) doCallApi(tcpSession, apiCall, 8);
                        TaskLockModel retObj = null;
                        boolean result = false;
                        if (resultModel != null && resultModel.getLockModel() != null) {
                            retObj = resultModel.getLockModel();
                            result = true;
                        }
                        if (result) {
                            notifyCount(153, 100);
                            notifyEvent(153, 8, 1, retObj);
                        } else {
                            notifyCount(153, 0);
                            notifyStatus(153, 7, 4);
                        }
                    } else {
                        notifyStatus(153, 7, 3);
                        stopSessions();
                        busy = false;
                        return;
                    }
                } catch (CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.LockConfigRead cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCount(153, 0);
                    notifyStatus(153, 7, 4);
                } finally {
                    stopSessions();
                }
                busy = false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public void sendLockTask(final DeviceModel deviceModel, final TaskLockModel config) {
        // The command code follows the lock flag: 154 when locking and 155 when unlocking. It is
        // used for the busy reply and for every later notification.
        if (this.busy) {
            if (config.isLockFlag()) {
                this.notifyStatus(154, 7, 6);
            } else {
                this.notifyStatus(155, 7, 6);
            }
            return;
        }
        this.busy = true;
        this.workerThread = new Thread(new Runnable() {
            public void run() {
                String ipAddr = AXCommuMng.this.defaultHost;
                int port = AXCommuMng.this.udpPort;
                // Computed once so that every notification in this run uses the same code, even if
                // the config's flag changes later.
                int cmdCode = config.isLockFlag() ? 154 : 155;
                try {
                    AXCommuMng.this.notifyCount(cmdCode, 0);
                    AXCommuMng.this.notifyStatus(cmdCode, 6, 0);
                    boolean loginState = false;
                    boolean connectState = false;
                    if (AXCommuMng.this.stopRequested) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        loginState = AXCommuMng.this.tryConnect(
                                AXCommuMng.this.tcpSession, AXCommuMng.this.timeoutMs);
                        if (!loginState) {
                            AXCommuMng.this.autoReconnect = true;
                        } else {
                            AXCommuMng.this.autoReconnect = false;
                            connectState = true;
                        }
                    }
                    if (AXCommuMng.this.autoReconnect) {
                        ArrayList<CardDiscoverResult> list
                                = AXCommuMng.this.searchCards(true, AXCommuMng.this.sendInterval);
                        if (list.size() <= 0) {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 20);
                            AXCommuMng.this.stopSessions();
                            AXCommuMng.this.busy = false;
                            return;
                        } else if (list.size() != 1) {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 23);
                            AXCommuMng.this.busy = false;
                            return;
                        } else {
                            AXCommuMng.this.notifyCount(cmdCode, 5);
                            ipAddr = list.get(0).RemoteIP;
                            port = list.get(0).RemotePort;
                        }
                    }
                    if (!AXCommuMng.this.stopRequested || !loginState) {
                        AXCommuMng.this.tcpSession.setEndpoint(ipAddr, port);
                        connectState = AXCommuMng.this.tcpSession.resume();
                    }

                    if (connectState) {
                        AXCommuMng.this.notifyStatus(cmdCode, 3, 0);
                        AXCommuMng.this.notifyCount(cmdCode, 30);
                        TaskLockModel readModel = new TaskLockModel();
                        readModel.setLockCmd(0);
                        APICallModel apiCall = APICallCreator.buildLockCall(readModel);
                        APIResultModel resultModel
                                = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, apiCall, 8);
                        boolean result = false;
                        // The config is sent only after the command-0 call returns a lock model.
                        // Otherwise ret stays false and status 4 is reported.
                        if (resultModel != null && resultModel.getLockModel() != null) {
                            // The read only has to succeed; the returned model is not kept, and
                            // the event below is built from config or the send reply.
                            resultModel.getLockModel();
                            AXCommuMng.this.notifyCount(cmdCode, 50);
                            result = true;
                        }

                        boolean ret = false;
                        // Starts as the caller's config, so the event carries it unless an unlock
                        // reply supplies the card's own lock model.
                        TaskLockModel sendObj = config;
                        if (result) {
                            AXCommuMng.this.notifyCount(cmdCode, 70);
                            APICallModel sendCall = APICallCreator.buildLockCall(config);
                            resultModel
                                    = AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, sendCall, 8);
                            // Any reply counts as success. On unlock the event carries the lock
                            // model returned by the card when there is one, otherwise the config
                            // passed in.
                            if (resultModel != null) {
                                if (!config.isLockFlag() && resultModel.getLockModel() != null) {
                                    sendObj = resultModel.getLockModel();
                                }
                                ret = true;
                            }
                            // After a successful lock, waits 500 ms and then sends the current
                            // time with mode 1. The timing reply does not affect ret. An
                            // interrupted sleep ends in the generic catch with status 4.
                            if (config.isLockFlag() && ret) {
                                Thread.sleep(500);
                                TimeSynParam param = new TimeSynParam();
                                param.mode = 1;
                                param.updateCurrentTime();
                                APICallModel timingCallModel
                                        = APICallCreator.buildTimingCall(param.toTaskTimingModel());
                                AXCommuMng.this.doCallApi(AXCommuMng.this.tcpSession, timingCallModel, 8);
                            }
                        }
                        if (ret) {
                            AXCommuMng.this.notifyCount(cmdCode, 100);
                            AXCommuMng.this.notifyEvent(cmdCode, 8, 1, sendObj);
                        } else {
                            AXCommuMng.this.notifyCount(cmdCode, 0);
                            AXCommuMng.this.notifyStatus(cmdCode, 7, 4);
                        }
                    } else {
                        AXCommuMng.this.notifyStatus(cmdCode, 7, 3);
                        AXCommuMng.this.stopSessions();
                        AXCommuMng.this.busy = false;
                        return;
                    }
                } catch (CommuCancelException e) {
                    Logger.logDebug("CCCCCCCCCCCCCC CommuMng.LockConfigSet cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                    AXCommuMng.this.notifyCount(cmdCode, 0);
                    AXCommuMng.this.notifyStatus(cmdCode, 7, 4);
                } finally {
                    AXCommuMng.this.stopSessions();
                }
                AXCommuMng.this.busy = false;
            }
        });
        this.workerThread.start();
    }

    @Override
    public int onPassiveTranEventHandler(Object sender, int arg1, int arg2, Object obj) {
        return 0;
    }
}
