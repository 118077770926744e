package com.fk189.fkplayer.communication.transfer;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.dataobj.WifiSetting;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.PlayFileModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.communication.model.TaskWifiModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.commu.core.CommuManager;
import app.net.Logger;
import tools.FileListUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class sends a program to a control card on a worker thread. Progress goes through
 * notifyCount and status goes through notifyStatus, both tagged 131088. Status kind 7 with a code
 * ends a run, and kind 8 with code 1 follows a full success.
 */
public class AXCommuMng
        extends CommuManager
        implements TranEventHandler,
        AXPassiveTranEventHandler {
    private TranFileManager listener2 = null;
    // 是否要求取消通讯
    private boolean cancelRequested = false;

    /**
     * 在工作线程中连接控制卡并发送节目文件
     *
     * @param isUpdateResource 是否更新资源
     * @param isUpdateLibrary  是否更新字库
     * @param doTimeSyn        发送成功后同步时间
     * @param doAutoMakeIncre  自动生成增量节目
     * @param checkWifiSetting 发送前检查控制卡的WIFI设置
     */
    @Override
    public void setDisplayOptions(boolean isUpdateResource, boolean isUpdateLibrary, int dialOptions, boolean doTimeSyn, boolean doAutoMakeIncre, boolean checkWifiSetting) {
        // Without a query handler no thread is started. The call reports code 22 and clears the
        // busy flag.
        if (queryHandler == null) {
            // 没有查询句柄 返回错误
            notifyStatus(131088, 7, 22);
            connected = false;
            return;
        }

        // A second call while a send is running only reports code 6. It leaves the running send
        // untouched.
        if (connected) {
            // 跳过有另一个进程正在运行
            notifyStatus(131088, 7, 6);
            return;
        }

        // The connected flag doubles as the busy marker, and it is set before the worker starts.
        // Every early return inside run() clears it itself, because those returns skip the reset
        // at the end. An exit path that forgot to clear it would make every later call fail with
        // status 6.
        connected = true;

        //////////////////////////////////////////////////////////////////////////////
        // 开始执行
        //////////////////////////////////////////////////////////////////////////////
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String address = defaultHost;
                int port = udpPort;

                try {
                    notifyCount(131088, 0);
                    notifyStatus(131088, 6, 0);

                    // 部分节目来源类型直接返回错误
                    switch (queryHandler.getSelected().type) {
                        case 4:
                            notifyStatus(131088, 7, 26);
                            connected = false;
                            return;
                        case 5:
                            notifyStatus(131088, 7, 27);
                            connected = false;
                            return;
                        case 6:
                            notifyStatus(131088, 7, 28);
                            connected = false;
                            return;
                        default:
                            break;
                    }

                    ////////////////////////////////////////////////////////////////////////////
                    // 1.1 建立连接
                    ////////////////////////////////////////////////////////////////////////////
                    boolean tryOk;
                    boolean brun;
                    // The configured endpoint is tried directly only when stopRequested is set. If
                    // that try fails, autoReconnect is switched on. In the else branch
                    // autoReconnect keeps its previous value, so a false value there means
                    // resuming on defaultHost without a search.
                    if (stopRequested) {
                        // 初始化SESSION参数
                        tcpSession.setEndpoint(address, port);

                        // 首先尝试连接，失败就自动搜索控制卡
                        tryOk = tryConnect(tcpSession, timeoutMs);
                        if (tryOk == false) {
                            autoReconnect = true;
                            brun = false;
                        } else {
                            autoReconnect = false;
                            brun = true;
                        }
                    } else {
                        tryOk = false;
                        brun = false;
                    }
                    // 如果自动搜索那么判断返回个数 如果返回多个 那么异常否则继续连接
                    if (autoReconnect) {
                        Logger.logInfo("auto search card");
                        ArrayList<CardDiscoverResult> ds = searchCards(true, sendInterval);
                        if (ds.size() <= 0) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 20);
                            stopSessions();
                            connected = false;
                            return;
                        } else if (ds.size() != 1) {
                            // 搜索到多张卡
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 23);
                            connected = false;
                            return;
                        } else {
                            notifyCount(131088, 2);
                            address = ds.get(0).RemoteIP;
                            port = ds.get(0).RemotePort;
                        }
                    }
                    // After a successful direct try the session is already open, so resume() is
                    // skipped. Otherwise the session is pointed at the (possibly discovered)
                    // endpoint and resumed.
                    if (stopRequested && tryOk) {
                        // 已经连接
                    } else {
                        // 初始化SESSION参数
                        tcpSession.setEndpoint(address, port);
                        brun = tcpSession.resume();
                    }

                    if (!brun) {
                        // 连接失败
                        notifyStatus(131088, 7, 3);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 判断是否要求加锁
                    if (isLocked()) {
                        // 加锁 返回
                        notifyStatus(131088, 7, 41);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyStatus(131088, 3, 0);
                    notifyCount(131088, 3);

                    //////////////////////////////////////////////////////////////////////////////
                    // 1.2 读取参数
                    ////////////////////////////////////////////////////////////////////////////

                    // 重试次数
                    int num = RETRY_COUNT;

                    // 读取配置信息
                    ConfigureModel cfgInfo = readConfigure();
                    // Without the card configuration there is no card ID for loading the programs,
                    // so the run stops with code 4.
                    if (cfgInfo == null) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 设置WIFI
                    if (checkWifiSetting) {
                        APICallModel apiCall = APICallCreator.buildTaskCall6007();

                        APIResultModel result = doCallApi(tcpSession, apiCall, 8);
                        if (result == null || result.getWifiModel() == null) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        TaskWifiModel wifiModel = result.getWifiModel();
                        WifiSetting setting = new WifiSetting();
                        if (setting.fromTaskWifiModel(wifiModel)) {
                            // 当前是AP模式时 尝试连接
                            if (setting.mode == 0 &&
                                    // 判断没有解锁
                                    !BitmapUtils.isUnlocked(context, setting.ap_password)
                                    // 连接接口不为空
                                    && connectionProvider != null
                            ) {
                                ConnectionProvider.ConnectionParams param = connectionProvider.openConnection(setting.ap_ssid, setting.ap_password);
                                // A retryCount of 0 aborts with code 33. A value of 1 writes new
                                // settings to the card and then always ends the run (31 if the
                                // call answered, 32 if not), so no program is sent. Any other
                                // value falls through and the send continues.
                                if (param.retryCount == 0) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 33);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (param.retryCount == 1) {
                                    setting.ap_ssid = param.password;
                                    setting.ap_password = param.host;
                                    tcpSession.clearResponses();
                                    // 设置到终端
                                    notifyCount(131088, 50);
                                    apiCall = APICallCreator.buildWifiCall(setting.toTaskWifiModel());
                                    result = doCallApi(tcpSession, apiCall, 10);
                                    if (result != null) {
                                        notifyCount(131088, 100);
                                        notifyStatus(131088, 8, 31);
                                    } else {
                                        notifyStatus(131088, 7, 32);
                                    }

                                    stopSessions();
                                    connected = false;
                                    return;
                                }
                            }
                        }
                    }

                    notifyCount(131088, 5);
                    // A query of type 7 gets an extra status notice with code 21 before loading
                    // starts.
                    if (queryHandler.createQuery().type == 7) {
                        notifyStatus(131088, 3, 21);
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 2 加载本地节目文件
                    ////////////////////////////////////////////////////////////////////////////
                    boolean isLoadOk = false;

                    // Programs are loaded for the card ID reported by the card itself. A
                    // dialOptions value of 1 is passed to loadPrograms as true.
                    CardInfo currentCard = new CardInfo(context, cfgInfo.getCardID());
                    ProgramQuery.ProgramInfo program = queryHandler.loadPrograms(dialOptions == 1, doAutoMakeIncre, currentCard);

                    // 检查加载结果
                    switch (program.index) {
                        case 0:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 22);
                            break;
                        case 1:
                            isLoadOk = true;
                            break;
                        case 2:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 8);
                            break;
                        case 3:
                            isLoadOk = false;
                            notifyStatus(131088, 7, 13);
                            break;
                        default:
                            isLoadOk = false;
                            break;
                    }

                    // 如果加载失败 就退出
                    if (isLoadOk == false) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 5);
                    notifyStatus(131088, 3, 0);

                    //////////////////////////////////////////////////////////////////////////////
                    // 3 发送节目前准备工作
                    ////////////////////////////////////////////////////////////////////////////
                    APICallModel cmd = APICallCreator.buildTranFileCommand1Call(1);
                    APIResultModel result = doCallApi(tcpSession, cmd, 10);
                    if (result == null || result.getTranFileModel() == null) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 35);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    // 没有锁定才可以发送
                    if (result.getTranFileModel().getTranStatus() == 1) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 35);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 6);

                    //////////////////////////////////////////////////////////////////////////////
                    // 4 传送播放列表文件
                    ////////////////////////////////////////////////////////////////////////////
                    boolean flag3;
                    // The reply lists the names the card wants, and those files are appended to
                    // program.items. Each one adds 1 to program.count and its length to
                    // program.timestamp, so timestamp ends up as a byte total. The header and the
                    // final range report both depend on that.
                    if (program.properties.size() > 0) {
                        // 读取所有的文件名称
                        Hashtable<String, String> files = new Hashtable<>();
                        List<String> allFileNames = new ArrayList<>();
                        allFileNames.addAll(program.properties.keySet());

                        // 如果有要发送的文件那么获取文件列表
                        if (allFileNames.size() > 0) {
                            flag3 = false;

                            //  循环发送文件名称列表 每次最多50个
                            do {
                                List<String> list2 = new ArrayList<>();

                                if (allFileNames.size() > 50) {
                                    list2.clear();
                                    for (int i = 0; i < 50; i++) {
                                        list2.add(allFileNames.get(0));
                                        allFileNames.remove(0);
                                    }
                                } else {
                                    list2.clear();
                                    int count = allFileNames.size();
                                    for (int i = 0; i < count; i++) {
                                        list2.add(allFileNames.get(0));
                                        allFileNames.remove(0);
                                    }
                                }

                                // 创建命令
                                APICallModel apiCall = APICallCreator.buildPlayFilesCall(list2);
                                result = doCallApi(tcpSession, apiCall, 8);
                                if (result == null || result.getTranFileModel() == null) {
                                    result = null;
                                } else {
                                    Gson gson = new Gson();
                                    List<PlayFileModel> list = gson.fromJson(result.getTranFileModel().getFiles(), new TypeToken<List<PlayFileModel>>() {
                                    }.getType());
                                    for (PlayFileModel file : list) {
                                        if (!files.contains((file.getFileName()))) {
                                            files.put(file.getFileName(), "1");
                                        }
                                    }
                                }

                                // The loop ends only on a failed call or once every name has been
                                // consumed.
                                if (result == null) {
                                    flag3 = false;
                                    break;
                                } else if (allFileNames.size() == 0) {
                                    flag3 = true;
                                    break;
                                }
                            } while (true);
                        } else {
                            flag3 = true;
                        }

                        // A failed file-list exchange ends the run with code 4 before any header
                        // is sent.
                        if (flag3 == false) {
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }

                        // 加入到files中
                        for (Map.Entry<String, String> file : files.entrySet()) {
                            String fn = (String) program.properties.get(file.getKey());
                            FkFile sfile;
                            sfile = new FkFile(fn);

                            program.count++;
                            program.items.add(sfile);
                            program.timestamp += sfile.length();
                        }
                    } else {
                        flag3 = true;
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 传送文件头参数信息
                    ////////////////////////////////////////////////////////////////////////////
                    TaskTranFileModel fileModel;
                    APICallModel apiCall;
                    if (flag3) {
                        long startTicks = System.currentTimeMillis();
                        apiCall = APICallCreator.buildTranFileSendCall(
                                1,
                                isUpdateResource ? 1 : 0,
                                isUpdateLibrary ? 1 : 0,
                                program.count,
                                program.timestamp,
                                dialOptions);
                        // From here flag3 means the header was accepted. fileModel stays null
                        // unless that happened.
                        flag3 = false;
                        fileModel = null;
                        // This loop retries the header until a usable reply arrives. The 15 s
                        // window restarts on every valid reply, so repeated status 4 replies keep
                        // it polling without limit. Missing replies do not restart the window, so
                        // it gives up 15 s after the last valid reply.
                        do {
                            result = doCallApi(tcpSession, apiCall, 20);
                            if (result != null && result.getTranFileModel() != null) {
                                startTicks = System.currentTimeMillis();
                                // Status 2 ends the run with code 8 and status 3 with code 4.
                                // Status 4 is only logged and the header is sent again. Any other
                                // status is accepted, and its model is used for the file transfer.
                                if (result.getTranFileModel().getTranStatus() == 2) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 8);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (result.getTranFileModel().getTranStatus() == 3) {
                                    notifyCount(131088, 0);
                                    notifyStatus(131088, 7, 4);
                                    stopSessions();
                                    connected = false;
                                    return;
                                } else if (result.getTranFileModel().getTranStatus() == 4) {
                                    Logger.logInfo("clear play data ======>>>>");
                                } else {
                                    fileModel = result.getTranFileModel();
                                    flag3 = true;
                                    break;
                                }
                            }
                        } while ((System.currentTimeMillis() - startTicks) <= 15000L && flag3 == false);
                    } else {
                        fileModel = null;
                    }
                    // 发送多次参数全部失败 退出
                    if (flag3 == false) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    notifyCount(131088, 7);

                    Logger.logInfo("SendFiles Send TranFileParamCmd ok");
                    // The sorted list feeds both the large-file announcement and the transfer, so
                    // both see the same order.
                    List<FkFile> sortedFiles = FileListUtils.sortFiles(program.items);

                    // 5.1 向终端发送大文件名称进行预分配空间 每次最多12个
                    if (flag3) {
                        int count = RETRY_COUNT;

                        List<FkFile> list = TranFileManager.filterLargeFiles(sortedFiles);

                        if (list.size() > 0) {
                            // Large files are announced in batches of at most 12, and each one is
                            // marked setPreCreate(true) before it is sent. For example, 30 files
                            // go as 12, 12 and 6. Any call without a transfer model stops the loop
                            // with flag3 false.
                            do {
                                List<FkFile> list2 = new ArrayList<>();

                                if (list.size() > 12) {
                                    list2.clear();
                                    for (int i = 0; i < 12; i++) {
                                        list.get(0).setPreCreate(true);
                                        list2.add(list.get(0));
                                        list.remove(0);
                                    }
                                } else {
                                    list2.clear();
                                    int num2 = list.size();

                                    for (int i = 0; i < num2; i++) {
                                        list.get(0).setPreCreate(true);
                                        list2.add(list.get(0));
                                        list.remove(0);
                                    }
                                }

                                // 创建命令
                                apiCall = APICallCreator.buildFileListCommand7Call(list2);

                                result = doCallApi(tcpSession, apiCall, 10);
                                if (result == null || result.getTranFileModel() == null) {
                                    flag3 = false;
                                    break;
                                } else if (list.size() == 0) {
                                    flag3 = true;
                                    break;
                                }

                            } while (true);
                        } else {
                            flag3 = true;
                        }
                    }
                    if (!flag3) {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                        stopSessions();
                        connected = false;
                        return;
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 传送文件
                    ////////////////////////////////////////////////////////////////////////////
                    if (flag3) {
                        notifyCount(131088, 8);
                        flag3 = sendTranFiles(131088, address, sortedFiles, fileModel, 85.0F, isUpdateResource, isUpdateLibrary, 8.0F, true, false);

                        //////////////////////////////////////////////////////////////////////////////
                        // 2.7 删除临时文件夹
                        ////////////////////////////////////////////////////////////////////////////
                        FileHelper.deleteDir(program.name);

                        if (!flag3) {
                            // 传送失败 通知终端取消传送
                            apiCall = APICallCreator.buildTranFileCancelCall(1);
                            doCallApi(tcpSession, apiCall, 8);
                            notifyCount(131088, 0);
                            notifyStatus(131088, 7, 4);
                            stopSessions();
                            connected = false;
                            return;
                        }
                    }

                    if (flag3) {
                        Logger.logDebug("==== tran play program CHECK STS");
                        flag3 = false;

                        // This polls the card's transfer state. Status 7 counts as success only
                        // when getErrFileCount() is 0. Status 5 waits 500 ms and asks again, with
                        // no overall limit. Any other status, or no reply, leaves flag3 false.
                        do {
                            // 使用命令获取传输文件的状态
                            apiCall = APICallCreator.buildTranFileCommand5Call(1);

                            result = doCallApi(tcpSession, apiCall, 8);
                            if (result != null && result.getTranFileModel() != null) {
                                if (result.getTranFileModel().getTranStatus() == 7) {
                                    // 成功 退出发送分包
                                    flag3 = result.getTranFileModel().getErrFileCount() == 0 ? true : false;
                                    break;
                                } else if (result.getTranFileModel().getTranStatus() == 5) {
                                    // 发送中 等待一定时间重新发送命令
                                    Logger.logDebug("file traning wait======>>>>");
                                    Thread.sleep(500);
                                    continue;
                                } else {
                                    // 发送错误
                                    Logger.logDebug("file traning error ======>>>>" + result.getTranFileModel().getTranStatus());
                                    flag3 = false;
                                    break;
                                }
                            } else {
                                Logger.logDebug("file traning  no recv ======>>>>");
                                break;
                            }
                        } while (true);

                    }

                    if (flag3) {
                        Logger.logDebug("==== tran play program files ====> OK");
                        // This closing command is sent only after a clean status check. Its reply
                        // is ignored, so success stands either way.
                        apiCall = APICallCreator.buildTranFileCommand6Call(1);
                        doCallApi(tcpSession, apiCall, 8);
                        flag3 = true;
                    }

                    // 文件发送OK
                    if (flag3) {
                        // The byte total is passed as both the done and the total value, which
                        // reports completion at 100.
                        notifyRange(131088, 100, program.timestamp, program.timestamp);
                        notifyStatus(131088, 8, 1);
                    } else {
                        notifyCount(131088, 0);
                        notifyStatus(131088, 7, 4);
                    }

                    //////////////////////////////////////////////////////////////////////////////
                    // 终端发送完成以后设置时间
                    ////////////////////////////////////////////////////////////////////////////
                    // 文件发送成功后进行对时
                    if (flag3 && doTimeSyn && !cfgInfo.getCloudFlag()) {
                        Thread.sleep(500);
                        TimeSynParam timeSyn = new TimeSynParam();
                        timeSyn.mode = 1;
                        timeSyn.updateCurrentTime();
                        apiCall = APICallCreator.buildTimingCall(timeSyn.toTaskTimingModel());
                        doCallApi(tcpSession, apiCall, 8);
                    }
                    stopSessions();
                } catch (CommuCancelException ex) {
                    Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendFile cancel");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyCount(131088, 0);
                    notifyStatus(131088, 7, 4);
                } finally {
                    // This runs on every exit, including the early returns that already stopped
                    // the sessions themselves.
                    stopSessions();
                }
                // This line is reached only when run() did not return early. Early returns clear
                // the flag on their own.
                connected = false;
            }
        });


        workerThread.start();
    }

    @Override
    public void setPlayMode(DeviceModel config, TaskPlayModeModel playModel) {
        // The play mode is sent as command 149 with 65685.
        APICallModel call = APICallCreator.buildPlayModeCall(playModel);
        sendCommand(config, 149, call, 65685);
    }


    @Override
    public void setScreenSize(DeviceModel device, int width, int height) {
        APICallModel call = APICallCreator.buildPowerCall(width);
        sendCommandAfterCheck(device, 52, call, height, 65588);
    }

}
