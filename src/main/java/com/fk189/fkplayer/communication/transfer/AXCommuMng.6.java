package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.communication.model.TranFileListModel;
import com.fk189.fkplayer.communication.model.TranFileModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.RecvCardModel;
import app.commu.core.CommuManager;
import app.commu.core.CommuSession;
import app.net.Logger;
import app.commu.task.CommandLoader;
import app.commu.task.CommandLoaderFactory;
import app.commu.task.ConnectSettingParser;
import app.commu.task.ConnectSettingSession;
import app.commu.task.DeviceInfoSession;
import app.commu.task.SessionTask;
import app.util.FileHelper;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Communication manager for AX devices. Its send methods poll FPGA session status and report
 * progress through notifyCount.
 */
public class AXCommuMng extends CommuManager implements CommuApi, AXPassiveTranEventHandler {
    private FileBatcher listener2 = null;
    /**
     * When busy is set during the send phase of sendWithProgress, the session is requested again
     * and the send is abandoned.
     */
    private boolean busy = false;

    /**
     * Runs one FPGA session in three polled phases (status calls 1, 2 and 3) and, when notify is
     * set, reports progress for commandId from beginCount to endCount. A true result requires
     * status 64 in the down phase.
     */
    private boolean sendWithProgress(CommuSession tcpCommuSession, FpgaSessionModel fpgaSessionModel,
                                     int timeOutSecond, List<CommandLoader> recvData,
                                     int commandId, int beginCount, int endCount, boolean notify)
            throws CommuCancelException {
        boolean suc = false;

        // Progress is split into 110 steps: 5 for the up phase, 100 spread over the send phase by
        // bytes sent, and the rest reached by jumping to endCount after the down phase. For
        // example, beginCount 0 and endCount 220 give step 2: 10 after up, 110 at half of
        // totalLength, then 220.
        float step = (float) (endCount - beginCount) / 110;
        float currentCount = beginCount;
        try {
            long totalLength = fpgaSessionModel.getSendTotalBytes();

            tcpCommuSession.clearResponses();

            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // up
            APICallModel apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 1);
            boolean beginFlag = false;

            for (int i = 0; i < 10; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if ((recvStatus == 16) || (recvStatus == 257)) {
                        suc = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }
            // Any answer counts as started, even when neither 16 nor 257 arrived in the ten
            // attempts. False is returned only when all ten calls went unanswered.
            if (!beginFlag) {
                return false;
            }
            currentCount += step * 5;
            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // send, wait for ok
            suc = false;
            long startTime = SystemClock.elapsedRealtime();
            float finishCount = currentCount;
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 2);
            beginFlag = false;
            boolean exit = false;

            do {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if (apiResultModel != null && apiResultModel.getFpgaSessionModel() != null) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 32) {
                        // Send progress is scaled against totalLength on top of the count reached
                        // after the up phase. It moves from finishCount to finishCount + 100 *
                        // step as getSendProgress goes from 0 to totalLength.
                        currentCount = finishCount + apiResultModel.getFpgaSessionModel().getSendProgress() * 100L * step
                                / totalLength;
                        if (notify) {
                            notifyCount(commandId, (int) currentCount);
                        }
                        // Status 32 means the transfer is still running, and polling pauses 500 ms
                        // between reports.
                        Thread.sleep(500);
                    } else if (recvStatus == 48) {
                        // Status 48 hands data to the caller through recvData. The loader is
                        // skipped if the factory returns null.
                        CommandLoader commandLoader = CommandLoaderFactory.create(apiResultModel.getFpgaSessionModel());
                        if (commandLoader != null) {
                            recvData.add(commandLoader);
                        }

                        suc = true;
                        exit = true;
                    } else if (recvStatus == 256) {
                        suc = false;
                        exit = true;
                    }

                    // Send status 8193 overrides any receive status in the same answer, even 48,
                    // and ends the loop as a failure.
                    if (apiResultModel.getFpgaSessionModel().getSendStatus() == 8193) {
                        suc = false;
                        exit = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }

                    // The clock restarts on every answer, so the timeout below counts silence
                    // since the last answer, not the length of the whole transfer.
                    startTime = SystemClock.elapsedRealtime();
                }

                // The limit is timeOutSecond * 5 milliseconds, so a value of 500 allows 2.5
                // seconds without an answer.
                if (SystemClock.elapsedRealtime() - startTime >= timeOutSecond * 5) {
                    break;
                }

                // When busy is set, the session is requested again and the send is abandoned with
                // beginFlag cleared, so the method returns false.
                if (busy) {
                    requestFpgaSession(tcpCommuSession, fpgaSessionModel);
                    beginFlag = false;
                    break;
                }
            } while (!exit);

            // This return is reached only when the loop ended with no answer at all or through the
            // busy branch. An answer with status 256 or 8193, or a timeout after earlier answers,
            // leaves beginFlag set, so the down phase still runs and its result replaces suc.
            if (!beginFlag) {
                return suc;
            }

            if (notify) {
                notifyCount(commandId, (int) currentCount);
            }

            // down
            suc = false;
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 3);

            beginFlag = false;
            exit = false;
            // Polls at most five times. Answers with status 48 keep adding to recvData until
            // status 64 marks success.
            for (int i = 0; (i < 5) && !exit; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 48) {
                        CommandLoader commandLoader = CommandLoaderFactory.create(apiResultModel.getFpgaSessionModel());
                        if (commandLoader != null) {
                            recvData.add(commandLoader);
                        }
                    } else if (recvStatus == 64) {
                        exit = true;
                        suc = true;
                    }

                    if (apiResultModel.getFpgaSessionModel().getSendStatus() == 8193) {
                        exit = true;
                        suc = false;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }

            if (!beginFlag) {
                return suc;
            }

            // endCount is reported only after at least one down-phase answer, whatever its status.
            if (notify) {
                notifyCount(commandId, endCount);
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suc;
    }

    /**
     * Runs a single polled phase with status call 4 and is true once an answer carries status 64
     * within ten attempts. endCount is reported whenever any answer arrived, even without success.
     */
    private boolean sendAndWaitDone(CommuSession tcpCommuSession, FpgaSessionModel fpgaSessionModel,
                                    int timeOutSecond, int commandId, int beginCount, int endCount)
            throws CommuCancelException {
        boolean suc = false;

        float currentCount = beginCount;
        try {
            tcpCommuSession.clearResponses();

            notifyCount(commandId, (int) currentCount);

            APICallModel apiCallModel = APICallCreator.buildFpgaSessionStatusCall(fpgaSessionModel, 4);

            boolean beginFlag = false;

            for (int i = 0; i < 10; i++) {
                APIResultModel apiResultModel = doCallApi(tcpCommuSession, apiCallModel, 1);
                if ((apiResultModel != null) && (apiResultModel.getFpgaSessionModel() != null)) {
                    int recvStatus = apiResultModel.getFpgaSessionModel().getRecvStatus();
                    if (recvStatus == 64) {
                        suc = true;
                    }

                    beginFlag = true;

                    if (suc) {
                        break;
                    }
                }
            }

            if (beginFlag) {
                notifyCount(commandId, endCount);
            }
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.SendCommand cancel");

            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suc;
    }

    /**
     * Reads the max trans rate setting as an integer. An empty, unparsable or smaller value gives
     * 500, so the result is never below 500.
     */
    private int getTimeoutMs() {
        int timeOutSecond = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getMaxTransRate(this.context))) {
            try {
                timeOutSecond = Integer.parseInt(FileHelper.getMaxTransRate(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (timeOutSecond < 500) {
            timeOutSecond = 500;
        }

        return timeOutSecond;
    }

    private int getRetryLimit(int count) {
        int number = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getTransFileNumber(this.context))) {
            try {
                number = Integer.parseInt(FileHelper.getTransFileNumber(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A positive setting is capped at count: setting 8 with count 3 gives 3, and setting 2
        // with count 3 gives 2. A zero, negative or unparsable setting falls to the default.
        if (number > 0) {
            if (number > count) {
                return count;
            }
        } else {
            // without a setting the limit always ends up as 5
            number = count / 10;
            if (number < 5) {
                number = 5;
            }
            if (number > 5) {
                number = 5;
            }
        }

        return number;
    }

    /**
     * Uses the file thread number setting when it is positive, otherwise 5.
     */
    private int getRetryCount() {
        int max = 0;

        if (!StringUtils.isNullOrEmpty(FileHelper.getFileThreadNumber(this.context))) {
            try {
                max = Integer.parseInt(FileHelper.getFileThreadNumber(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return max > 0 ? max : 5;
    }

    /**
     * Returns null only when the session cannot be resumed. Otherwise it returns a params object
     * that may be only partly filled, so callers check each field. The session is cancelled and
     * closed on every path after a successful resume.
     */
    private CardDeviceParamAllAX readDeviceParams(String ip, int port) {
        tcpSession.setEndpoint(ip, port);

        if (!tcpSession.resume())
            return null;

        boolean getInfoSuc = false;
        CardDeviceParamAllAX deviceParamAll = new CardDeviceParamAllAX();
        try {
            APICallModel apiCallModel = APICallCreator.buildTaskCall6006();
            APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            // Sender parameters and the connect setting are optional. A missing answer leaves the
            // field null, and the later queries still run.
            if ((apiResultModel != null)
                    && (apiResultModel.getSendParameterModel() != null)) {
                deviceParamAll.AXSenderParam = apiResultModel
                        .getSendParameterModel();
            }

            apiCallModel = APICallCreator.buildTaskCall6004();
            apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            if ((apiResultModel != null)
                    && (apiResultModel.getConnectModel() != null)) {
                deviceParamAll.AXConnectSetting = apiResultModel
                        .getConnectModel().getConnectSetting();
            }

            apiCallModel = APICallCreator.buildParameterCall();
            apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

            if ((apiResultModel != null)
                    && (apiResultModel.getParameterModel() != null)) {
                deviceParamAll.AXDisplayParam = apiResultModel
                        .getParameterModel();
                getInfoSuc = true;
            }

            // getInfoSuc chains the remaining queries. Module parameters need the display
            // parameters, and each correction table is fetched only if the step before it that was
            // fetched got an answer. A table that is switched off leaves the flag as it was, so it
            // does not block the next one.
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)) {
                apiCallModel = APICallCreator.buildTaskCall6002();
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getModuleModel() != null)) {
                    deviceParamAll.AXModuleParam = apiResultModel
                            .getModuleModel();
                    getInfoSuc = true;
                }
            }

            // gamma correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseGammaTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(1);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXGammaTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // r correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseRedCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(2);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXRedCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // g correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseGreenCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(3);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXGreenCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // b correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseBlueCorrectionTab()) {
                apiCallModel = APICallCreator.buildCorrectTypeCall(4);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                getInfoSuc = false;
                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXBlueCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                    getInfoSuc = true;
                }
            }

            // dot correction tab
            if (getInfoSuc && (deviceParamAll.AXDisplayParam != null)
                    && deviceParamAll.AXDisplayParam.getUseDotCorrectionTab()) {
                // The dot table is fetched last, so its answer does not update getInfoSuc.
                apiCallModel = APICallCreator.buildCorrectTypeCall(5);
                apiResultModel = doCallApi(tcpSession, apiCallModel, 8);

                if ((apiResultModel != null)
                        && (apiResultModel.getCorrectModel() != null)) {
                    deviceParamAll.AXDotCorrectTab = apiResultModel
                            .getCorrectModel().getCorrectTab();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            tcpSession.cancel();
            tcpSession.close();
        }

        return deviceParamAll;
    }

    /**
     * sort order: netNo, then cardNo
     */
    public static List sortCards(List<RecvCardModel> list_cards) {
        // The input list is copied, so the caller's list keeps its order.
        List<RecvCardModel> list = new ArrayList<>(list_cards);

        Comparator<RecvCardModel> comparator = new Comparator<RecvCardModel>() {
            @Override
            public int compare(RecvCardModel c1, RecvCardModel c2) {
                try {
                    if (c1.getNetNo() != c2.getNetNo()) {
                        return c1.getNetNo() - c2.getNetNo();
                    }

                    return c1.getCardNo() - c2.getCardNo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return -1;
            }

        };

        Collections.sort(list, comparator);

        return list;
    }

    /**
     * Creates a local directory for every directory entry by joining upDirectory and the entry
     * path with a backslash. File entries, a null model and an empty list do nothing.
     */
    private void deleteDirectories(TranFileListModel tranFileListModel, String upDirectory) {
        if (tranFileListModel == null)
            return;
        if ((tranFileListModel.getFiles() == null) || (tranFileListModel.getFiles().size() == 0))
            return;

        for (TranFileModel tranFileModel : tranFileListModel.getFiles()) {
            if (tranFileModel.isDirectory()) {
                String fullDirectory = upDirectory + "\\" + tranFileModel.getCanonicalPath();
                FileHelper.makeDirs(fullDirectory);
            }
        }
    }

    /**
     * Returns 1 when the first status query reports status 1, and 7 after a complete transfer.
     * Returns 3 on refusal, on no answer to the status query, on a failed file send, or when files
     * report errors. Returns -1 otherwise, including on cancellation, which is not rethrown.
     */
    private int sendShakeFiles(String translateScriptInfo, String translateImageInfo,
                               int translateSoundsInfo, int translateImagesInfo,
                               boolean snederReuse, String sheckFileName, boolean isResumeTran, boolean tranFile) {
        int result = -1;

        try {
            /***第一步获取文件状态**/
            APICallModel api = null;
            APIResultModel apiResult = null;
            TaskTranFileModel tranFileModel = null;

            // 获取文件状态
            api = APICallCreator.buildTranFileCommand1Call(3);
            apiResult = doCallApi(this.tcpSession, api, 15);

            if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                if (apiResult.getTranFileModel().getTranStatus() == 1) {
                    return 1;
                }
            } else {
                return 3;
            }

            api = APICallCreator.buildPlayFileSendCall(translateScriptInfo, translateImageInfo, translateSoundsInfo, translateImagesInfo
                    , isResumeTran ? 1 : 0, tranFile ? 1 : 0, snederReuse ? 1 : 0);
            apiResult = doCallApi(tcpSession, api, 15);

            boolean hasFile = false; // 记录是否需要传送文件

            if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                if (apiResult.getTranFileModel().getTranStatus() == 2) {
                    return 3;
                } else if (apiResult.getTranFileModel().getTranStatus() == 3) {
                    return 3;
                } else if (apiResult.getTranFileModel().getTranStatus() == 4) {
                    Logger.logInfo("clear play data ======>>>>");
                    hasFile = false;
                } else {
                    tranFileModel = apiResult.getTranFileModel();
                    hasFile = true;
                }
            }

            // This status is reported whether or not there is a file to send.
            notifyStatus(131106, 3, 0);

            // hasFile stays false when the send call is unanswered or reports status 4. The
            // trigger and final calls are then skipped and -1 is returned.
            if (hasFile) {
                List<FkFile> files1 = new ArrayList<>();
                files1.add(new FkFile(translateScriptInfo, translateImageInfo));

                List<FkFile> files = FileBatcher.filterLargeFiles(files1);

                // 预创建文件列表, 每次最多 12 个
                if (files.size() > 0) {
                    // Files are pre-created in batches of at most 12 per call, so 30 files go as
                    // 12, 12 and 6. An unanswered batch stops the loop, and the remaining files
                    // are not pre-created.
                    boolean is_finish = false;
                    do {
                        List<FkFile> fileList = new ArrayList<FkFile>();
                        if (files.size() > 12) {
                            fileList.clear();
                            for (int i = 0; i < 12; i++) {
                                files.get(0).setPreCreate(true);
                                fileList.add(files.get(0));
                                files.remove(0);
                            }
                        } else {
                            fileList.clear();
                            int size = files.size();
                            for (int i = 0; i < size; i++) {
                                files.get(0).setPreCreate(true);
                                fileList.add(files.get(0));
                                files.remove(0);
                            }
                        }
                        APICallModel fileListApi = APICallCreator.buildFileListCommand7Call(fileList);
                        APIResultModel fileListModel = doCallApi(tcpSession, fileListApi, 10);

                        if ((fileListModel != null) && (fileListModel.getTranFileModel() != null)) {
                        } else {
                            is_finish = true;
                        }

                        if (files.size() == 0) {
                            is_finish = true;
                        }
                    } while (!is_finish);
                }

                // 开始传文件列表
                boolean is_exit = sendTranFiles(131106, sheckFileName, files1, tranFileModel,
                        85.0F, isResumeTran, tranFile, 8.0F, true, true);

                // 传送失败
                if (!is_exit) {
                    // On a failed file send, the device receives command 10 before 3 is returned.
                    api = APICallCreator.buildTranFileCommand10Call(3);

                    doCallApi(tcpSession, api, 8);
                    return 3;
                }
            }

            /************触发文件传输 - begin ************/
            boolean transOk = false;
            int tranResult = -1;
            // the number of unanswered calls is also passed as the timeout
            int noRecvCount = 0;

            if (hasFile) {
                api = APICallCreator.buildTranFileCommand5Call(3);
                boolean isExit = false;
                do {
                    apiResult = doCallApi(tcpSession, api, noRecvCount);

                    if ((apiResult != null) && (apiResult.getTranFileModel() != null)) {
                        // Status 7 ends polling. The result is 7 only when no file reported an
                        // error, otherwise 3.
                        if (apiResult.getTranFileModel().getTranStatus() == 7) {
                            isExit = true;
                            if (apiResult.getTranFileModel().getErrFileCount() == 0) {
                                transOk = true;
                            } else {
                                transOk = false;
                            }

                            if (transOk) {
                                tranResult = 7;
                            } else {
                                tranResult = 3;
                            }
                        } else if (apiResult.getTranFileModel().getTranStatus() == 5) {
                            // Status 5 means the transfer is still running. Polling repeats every
                            // 500 ms for as long as the device keeps answering 5, with no limit.
                            Logger.logInfo("shake file traning wait======>>>>");
                            Thread.sleep(500);
                        } else {
                            // Any other status ends polling with tranResult still -1.
                            Logger.logInfo("shake file traning error ======>>>>" + apiResult.getTranFileModel().getTranStatus());
                            transOk = false;
                            isExit = true;
                        }
                    } else {
                        Logger.logInfo("shake file traning  no recv ======>>>>");
                        noRecvCount++;
                        // This ends polling after three unanswered calls in total, not three in a
                        // row, because the counter is never reset by an answer.
                        if (noRecvCount >= 3) {
                            isExit = true;
                        }
                    }
                } while (!isExit);
            }

            if (transOk) {
                /************触发文件传输 END ************/
                Logger.logDebug("==== tran shake files ====> OK");

                // The play transfer call is sent only after a clean transfer, with the same
                // arguments as the earlier send call.
                api = APICallCreator.buildPlayFileTransferCall(translateScriptInfo, translateImageInfo, translateSoundsInfo,
                        translateImagesInfo,
                        isResumeTran ? 1 : 0, tranFile ? 1 : 0, snederReuse ? 1 : 0);

                if (doCallApi(tcpSession, api, noRecvCount) != null) {
                    Logger.logDebug("==== tran shake file finish  ====> OK");
                    return 7;
                }
            }

            result = tranResult;
        } catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DoSendShakeFile cancel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Queues calls in a fixed order: leave smart connect first, then the per-mode setup, then an
     * empty system file path and the connect setting itself. All of them are sent as one batch
     * under command 2060.
     */
    private boolean sendSmartConnectSetup(Device device, String targetIp,
                                          String connectSetting, boolean isSingleHosts, int endProgressIndex, int singleDeviceTotalCount) throws CommuCancelException {
        APICallModel apiCallModel = null;

        ApiCallBatch apiCallBatch = new ApiCallBatch(context, 5);

        apiCallModel = APICallCreator.buildSystemFilePathCall("exit_smart_connect");
        apiCallBatch.addCall(apiCallModel);

        // With several hosts, only an ignore command with the list 5,6,1 is queued. A single host
        // instead gets status-6 calls for the device info, the connect setting and each enabled
        // extra entry.
        if (!isSingleHosts) {
            // 不设置单设备连接设备
            String argument = "";
            argument += "5,";
            argument += "6,";
            argument += "1";

            apiCallModel = APICallCreator
                    .buildFpgaIgnoreCommand9Call(argument);
            apiCallBatch.addCall(apiCallModel);
        } else {
            DeviceInfoSession deviceInfoSession = new DeviceInfoSession(device);
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(deviceInfoSession.getSession(), 6);
            apiCallBatch.addCall(apiCallModel);

            ConnectSettingSession connectSettingSession = new ConnectSettingSession(connectSetting);
            apiCallModel = APICallCreator.buildFpgaSessionStatusCall(connectSettingSession.getSession(), 6);
            apiCallBatch.addCall(apiCallModel);

            ConnectSettingParser parser = new ConnectSettingParser(connectSetting);
            // Entry 0 is not checked here; the loop covers entries 1 to getCount() - 1.
            int count = parser.getCount() - 1;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (parser.isEnabled(i + 1) != 0) {
                        // The save flag of the currently selected entry is cleared before the next
                        // enabled entry is selected.
                        parser.getCurrentSession().setSaveFlag(0);
                        parser.select(i + 1);

                        apiCallModel = APICallCreator.buildFpgaSessionStatusCall(
                                SessionTask.copySession(parser.getSessionData()), 6);
                        apiCallBatch.addCall(apiCallModel);
                    }
                }
            }
        }

        apiCallModel = APICallCreator.buildSystemFilePathCall("");
        apiCallBatch.addCall(apiCallModel);

        apiCallModel = APICallCreator.buildConnectCommand2Call(connectSetting);
        apiCallBatch.addCall(apiCallModel);

        return sendBatTask(apiCallBatch, 2060, targetIp, endProgressIndex, singleDeviceTotalCount);
    }
}
