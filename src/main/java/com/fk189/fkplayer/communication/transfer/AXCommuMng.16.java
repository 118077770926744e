package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.model.DeviceModel;
import app.commu.core.CommuManager;
import java.util.ArrayList;
import app.net.Logger;
import task.ChipConfigSession;
import app.commu.task.DeviceConfigSession;
import app.commu.task.ReadDeviceSession;
import app.util.StringUtils;

/**
 * Runs each device task on its own worker thread, one at a time. The connected field stays true
 * from the call until that thread finishes. Each method reports all its counts and events under
 * one number of its own (2061, 2060, 2062, 156). A second argument of 7 marks every failure event
 * and 8 the success event.
 */
public class AXCommuMng extends CommuManager implements CommuApi, AXPassiveTranEventHandler
{

    private TranFileManager listener2 = null;

    /**
     * Start EnterSmartOutput Task
     *
     * @param sendInfo Send EnterSmartOutput Task
     */
    @Override
    public void sendEnterSmartOutput(Device device, String sendInfo)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            // A call made while another task runs starts nothing and only reports (7, 6) under
            // this task's number.
            notifyEvent(2061, 7, 6);
            return;
        }

        // Set before the thread exists, so a call arriving after this one returns is refused.
        // Every path out of run must clear it again, or all later tasks are refused.
        connected = true;

        // new a thread to execute task(connect/download/upload)
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Start from the configured host and udpPort; discovery below replaces both with
                // the single card it finds.
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2061, 0);
                    notifyEvent(2061, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    // With reuseConnection, first try the configured endpoint within timeoutMs.
                    // The outcome is stored in the autoReconnect field, so it also decides whether
                    // later tasks run discovery when reuseConnection is off.
                    if (reuseConnection)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        // Discovery must find exactly one card: none reports (7, 20) and more than
                        // one reports (7, 23).
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendIntverval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2061, 0);
                            notifyEvent(2061, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // This return skips the explicit stopSessions, but the finally block still
                        // runs it.
                        if(cards.size() != 1)
                        {
                            notifyCount(2061, 0);
                            notifyEvent(2061, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2061, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    // Skip a second connect when the reused connection already succeeded. Without
                    // reuseConnection, resumeOk is still false here, so this branch always
                    // connects.
                    if (!(reuseConnection && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyEvent(2061, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // A locked card ends the task with (7, 41) before anything is sent.
                    if (isLocked())
                    {
                        notifyEvent(2061, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyEvent(2061, 3, 0);
                    notifyCount(2061, 5);

                    // The card must answer 1 for this device's id; any other answer ends the task
                    // with (7, 37).
                    int checkId = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    if (checkId != 1)
                    {
                        notifyEvent(2061, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // check device state
                    int code = checkCardState();
                    // Only 1 passes. A result of 9 is reported as (7, 35) and every other value as
                    // (7, 4).
                    if (code != 1)
                    {
                        notifyCount(2061, 0);
                        if (code == 9)
                            notifyEvent(2061, 7, 35);
                        else
                            notifyEvent(2061, 7, 4);

                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(2061, 10);

                    // check get fpga status command result, if success, start enter smart output task
                    String fpgaFileName = device.getDeviceModel().getFpgaFile();

                    APICallModel fpgaApiCall = APICallCreator.buildFpgaFileCommand7Call(fpgaFileName);
                    // A null result means no usable answer. ok then stays false, and the batch
                    // below is sent.
                    APIResultModel fpgaStatusResult = doCallApi(tcpSession, fpgaApiCall, 8);
                    boolean ok = false;

                    if(fpgaStatusResult != null)
                    {
                        notifyCount(2061, 20);
                        // ok is true only when the card reports FPGA status 3; a missing FPGA
                        // model counts as not ok.
                        if(fpgaStatusResult.getFpgaUtilModel() != null && fpgaStatusResult.getFpgaUtilModel().getFpgaStatus() == 3)
                        {
                            ok = true;
                        }
                    }

                    // Type 1 always sends the batch. Any other type sends it only when the status
                    // check above was not ok; otherwise the task ends with (7, 34) and sends
                    // nothing.
                    if(device.getDeviceModel().getCurrentType() == 1 || !ok)
                    {
                        // The batch is built in a fixed order: the named path call, the FPGA file
                        // command (10 for type 1, 8 otherwise), the session status, an empty path
                        // call, and last the command carrying sendInfo.
                        ApiCallBatch apiCallBatch = new ApiCallBatch(context, 6);

                        APICallModel pathCall = APICallCreator.buildSystemFilePathCall("enter_smart_output");
                        apiCallBatch.addCall(pathCall);

                        if(device.getDeviceModel().getCurrentType() == 1)
                        {
                            apiCallBatch.addCall(APICallCreator.buildFpgaFileCommand10Call(fpgaFileName, ""));
                        }
                        else
                        {
                            apiCallBatch.addCall(APICallCreator.buildFpgaFileCommand8Call(fpgaFileName, ""));
                        }

                        ModuleEditor module;
                        // Prefer the module the device already holds; otherwise load it by the
                        // model's module id.
                        if (device.getModuleModel() != null)
                            module = new ModuleEditor(device.getModuleModel());
                        else
                            module = new ModuleEditor(device.loadModule(device.getDeviceModel().getModuleID()));

                        apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new ChipConfigSession(device, module).buildSession(), 6));

                        apiCallBatch.addCall(APICallCreator.buildSystemFilePathCall(""));

                        APICallModel commandCall = APICallCreator.buildSmartOutputCommand1Call(sendInfo);
                        apiCallBatch.addCall(commandCall);

                        // 30 and 95 lie between the count of 20 reported above and the 100
                        // reported on success.
                        boolean sendOk = sendBatTask(apiCallBatch, 2061, defAddress, 30, 95);
                        // Sessions are stopped before the outcome is reported, and the finally
                        // block runs stopSessions again.
                        stopSessions();
                        if (sendOk)
                        {
                            notifyCount(2061, 100);
                            notifyEvent(2061, 8, 1);
                        }
                        else
                        {
                            notifyCount(2061, 0);
                            notifyEvent(2061, 7, 4);
                        }
                    }
                    else
                    {
                        notifyCount(2061, 0);
                        notifyEvent(2061, 7, 34);
                        stopSessions();
                        connected = false;
                        return;
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.EnterSmartOutput cancel");
                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    // Any other exception resets the count and reports (7, 4). A cancellation is
                    // only logged: it sends no event and leaves the count as it was.
                    notifyCount(2061, 0);

                    notifyEvent(2061, 7, 4);
                }
                finally
                {
                    stopSessions();
                }

                // Reached only after the try block completes or an exception is caught. The early
                // returns inside the try skip this line, which is why each of them clears
                // connected itself.
                connected = false;
            }
        });

        workerThread.start();
    }

    /**
     * Uses the same connect sequence as the enter task, under 2060, but has no device-id or
     * card-state check. It reads the connect setting and the send parameters, then sends the smart
     * connect setup.
     */
    @Override
    public void onDeviceRemoved(Device device)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyEvent(2060, 7, 6);
            return;
        }

        connected = true;

        // new a thread to execute task(connect/download/upload)
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2060, 0);
                    notifyEvent(2060, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (reuseConnection)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendIntverval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2060, 0);
                            notifyEvent(2060, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(2060, 0);
                            notifyEvent(2060, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2060, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(reuseConnection && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyEvent(2060, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked())
                    {
                        notifyEvent(2060, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyEvent(2060, 3, 0);
                    notifyCount(2060, 30);

                    // Any answer to 6004 sets ok, even one without a connect setting. In that case
                    // the setup is still sent, with an empty setting and readConnectSetting false.
                    APICallModel apiCall = APICallCreator.buildTaskCall6004();
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCall, 8);

                    boolean ok = false;
                    String connectSetting = "";
                    boolean readConnectSetting = false;

                    if(apiResultModel != null)
                    {
                        ok = true;
                        if(!(apiResultModel.getConnectModel() == null || StringUtils.isNullOrEmpty(apiResultModel.getConnectModel().getConnectSetting())))
                        {
                            connectSetting = apiResultModel.getConnectModel().getConnectSetting();
                            readConnectSetting = true;
                        }
                    }

                    // if read connect setting ok, read send parameters
                    TaskSendParameterModel sendParameters = null;
                    // Send parameters are read only when a non-empty connect setting came back. A
                    // missing answer here fails the whole task.
                    if(ok && readConnectSetting)
                    {
                        apiCall = APICallCreator.buildTaskCall6006();
                        apiResultModel = doCallApi(tcpSession, apiCall, 8);

                        if (apiResultModel != null && apiResultModel.getSendParameterModel() != null)
                        {
                            sendParameters = apiResultModel.getSendParameterModel();
                            ok = true;
                        }
                        else
                        {
                            ok = false;
                        }
                    }

                    if(ok)
                    {
                        // Copy the display sizes the card reported into the device model before
                        // the setup is sent.
                        if(readConnectSetting && sendParameters != null)
                        {
                            device.getDeviceModel().setDisplayWidth(sendParameters.getDisplayWidth());
                            device.getDeviceModel().setDisplayHeight(sendParameters.getDisplayHeight());
                            device.getDeviceModel().setUiDisplayWidth(sendParameters.getUiDisplayWidth());
                            device.getDeviceModel().setUiDisplayHeight(sendParameters.getUiDisplayHeight());
                        }

                        // send smart connect setup
                        ok = sendSmartConnectSetup(device, defAddress, connectSetting, readConnectSetting, 30, 90);
                    }

                    if (ok)
                    {
                        notifyCount(2060, 100);
                        notifyEvent(2060, 8, 1);
                    }
                    else
                    {
                        notifyCount(2060, 0);
                        notifyEvent(2060, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(2060, 0);

                    notifyEvent(2060, 7, 4);
                } // end catch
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
     * Start ExitSmartOutput Task
     *
     * @param sendInfo exit task bytes
     */
    @Override
    public void sendExitSmartOutput(Device device, String sendInfo)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyEvent(2062, 7, 6);
            return;
        }

        connected = true;

        // Unlike the enter task, exit skips the card-state and FPGA status checks and always sends
        // its batch once the device id matches.
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(2062, 0);
                    notifyEvent(2062, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (reuseConnection)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendIntverval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(2062, 0);
                            notifyEvent(2062, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(2062, 0);
                            notifyEvent(2062, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(2062, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(reuseConnection && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyEvent(2062, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    if (isLocked())
                    {
                        notifyEvent(2062, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyEvent(2062, 3, 0);
                    notifyCount(2062, 5);

                    int checkId = checkDeviceId(device.getDeviceModel().getDeviceID(), false, 0);
                    if (checkId != 1)
                    {
                        notifyEvent(2062, 7, 37);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    ApiCallBatch apiCallBatch = new ApiCallBatch(context, 7);

                    APICallModel pathCall = APICallCreator.buildSystemFilePathCall("exit_smart_output");
                    apiCallBatch.addCall(pathCall);

                    // The read session (6) goes before the config session (4), and both sit
                    // between the named path call and the empty path call.
                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new ReadDeviceSession(device).buildSession(), 6));

                    // build config call from session and relative parameter
                    apiCallBatch.addCall(APICallCreator.buildFpgaSessionStatusCall(new DeviceConfigSession(device).buildSession(), 4));

                    apiCallBatch.addCall(APICallCreator.buildSystemFilePathCall(""));

                    APICallModel commandCall = APICallCreator.buildSmartOutputCommand2Call(sendInfo);
                    apiCallBatch.addCall(commandCall);

                    boolean sendOk = sendBatTask(apiCallBatch, 2062, defAddress, 30, 95);
                    stopSessions();
                    if (sendOk)
                    {
                        notifyCount(2062, 100);
                        notifyEvent(2062, 8, 1);
                    }
                    else
                    {
                        notifyCount(2062, 0);
                        notifyEvent(2062, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendDisplayParam cancel");

                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(2062, 0);

                    notifyEvent(2062, 7, 4);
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
     * Start extend io config read Task
     *
     * @param deviceModel device model
     */
    @Override
    public void sendDeviceConnected(DeviceModel deviceModel)
    {
        // if connected or task is executing, return event immediately
        if (connected)
        {
            notifyEvent(156, 7, 6);
            return;
        }

        connected = true;

        // Reads the extend IO configuration. Unlike the other tasks, this one checks neither the
        // lock, the device id nor the card state.
        workerThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String defAddress = defaultHost;
                int defPort = udpPort;

                try
                {
                    notifyCount(156, 0);
                    notifyEvent(156, 6, 0);

                    // if connect is not executed before discover cards,
                    // the autoReconnect is false, and do connecting here,
                    // if have card is discovered last time, use the card's ip address
                    boolean resumeOk = false;
                    if (reuseConnection)
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tryConnect(tcpSession, timeoutMs);

                        if (!resumeOk)
                            autoReconnect = true;
                        else
                            autoReconnect = false;
                    }

                    if (autoReconnect)
                    {
                        ArrayList<CardDiscoverResult> cards = discoverCards(true, sendIntverval);
                        if(cards.size() <= 0)
                        {
                            notifyCount(156, 0);
                            notifyEvent(156, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        if(cards.size() != 1)
                        {
                            notifyCount(156, 0);
                            notifyEvent(156, 7, 23);
                            connected = false;
                            return;
                        }

                        notifyCount(156, 5);

                        // change ip address and port
                        defAddress = cards.get(0).RemoteIP;
                        defPort = cards.get(0).RemotePort;
                    }

                    if (!(reuseConnection && resumeOk))
                    {
                        tcpSession.setEndpoint(defAddress, defPort);
                        resumeOk = tcpSession.resume();
                    }

                    if (!resumeOk)
                    {
                        notifyEvent(156, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyEvent(156, 3, 0);
                    notifyCount(156, 30);

                    // create argument and start task
                    TaskExtendIoModel argument = new TaskExtendIoModel();
                    argument.setExtendIoCmd(0);

                    // build read parameter call
                    APICallModel apiCall = APICallCreator.buildExtendIoCall(argument);
                    APIResultModel apiResultModel = doCallApi(tcpSession, apiCall, 8);

                    boolean ok = false;
                    TaskExtendIoModel resultModel = null;

                    // Success needs an extend IO model in the answer. That model is handed on
                    // through notifyEventWithResult, while failure reports (7, 4) with no result.
                    if(apiResultModel != null && apiResultModel.getExtendIoModel() != null)
                    {
                        resultModel = apiResultModel.getExtendIoModel();
                        ok = true;
                    }

                    if (ok)
                    {
                        notifyCount(156, 100);
                        notifyEventWithResult(156, 8, 1, resultModel);
                    }
                    else
                    {
                        notifyCount(156, 0);
                        notifyEvent(156, 7, 4);
                    }
                }
                catch (CommuCancelException commuException)
                {
                    // send is error or cancelled, close socket connect
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.ExtendIoConfigRead cancel");

                }
                catch (Exception e)
                {
                    // send is error or cancelled, close socket connect
                    e.printStackTrace();

                    notifyCount(156, 0);

                    notifyEvent(156, 7, 4);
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
}
