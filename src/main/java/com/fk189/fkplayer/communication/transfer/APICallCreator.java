/*
 * Builds the request objects sent as numbered tasks: each public static factory creates a fresh
 * APICallModel, sets its task ID, attaches at most one task-specific sub-model and stamps it with
 * a tick from nextTick(). Several task IDs carry a family of commands that differ only by a
 * command number inside the sub-model: 8000 and 8001 use tranCmd, 9001 uses systemCmd, 10000 uses
 * fpgaCmd, 5007 uses connectCmd and 5011 uses cmd. Some builders reshape their input first, such
 * as file lists turned into a Gson JSON string or weather fields copied from SysWeatherModel. The
 * only shared state is lastTick, which every builder advances through nextTick(), so builders run
 * one after another stamp distinct ticks.
 */
package com.fk189.fkplayer.communication.transfer;

import android.os.SystemClock;

import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.FpgaSessionModel;
import com.fk189.fkplayer.communication.model.PlayFileModel;
import com.fk189.fkplayer.communication.model.TaskApiCallBatModel;
import com.fk189.fkplayer.communication.model.TaskBootParamModel;
import com.fk189.fkplayer.communication.model.TaskBrightnessModel;
import com.fk189.fkplayer.communication.model.TaskConfigUserSetModel;
import com.fk189.fkplayer.communication.model.TaskConnectModel;
import com.fk189.fkplayer.communication.model.TaskCorrectTabModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskFpgaUtilModel;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.communication.model.TaskLcdParameterModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.communication.model.TaskNetModel;
import com.fk189.fkplayer.communication.model.TaskNetTimingModel;
import com.fk189.fkplayer.communication.model.TaskParameterModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.communication.model.TaskPowerModel;
import com.fk189.fkplayer.communication.model.TaskSendParameterModel;
import com.fk189.fkplayer.communication.model.TaskSmartOutputModel;
import com.fk189.fkplayer.communication.model.TaskSmartScanModel;
import com.fk189.fkplayer.communication.model.TaskSystemUtilModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.communication.model.TaskUpgradeModel;
import com.fk189.fkplayer.communication.model.TaskWeatherModel;
import com.fk189.fkplayer.communication.model.TaskWifiModel;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers use it without creating instances; there is no per-call
 * state beyond the tick counter.
 */
public abstract class APICallCreator {
    /**
     * Last tick returned by nextTick(), seeded with the boot-relative clock when the class loads.
     * Because of this seed, a first call made in the same millisecond as class loading also waits
     * for the clock to move.
     */
    private static long lastTick = SystemClock.elapsedRealtime();

    /**
     * Waits until the clock has moved on, so every call gets a distinct tick.
     */
    public static long nextTick() {
        while (lastTick == SystemClock.elapsedRealtime());
        // The while loop above spins on the boot-relative millisecond clock, so this can block the
        // caller for up to about a millisecond. SystemClock.elapsedRealtime() does not go
        // backwards, so in single-threaded use each value returned is larger than the one before,
        // e.g. 5000 then 5001.
        return lastTick = SystemClock.elapsedRealtime();
    }

    /**
     * Pass-through builder: the caller's timing model is attached as given, with nothing inside it
     * read or changed here. Most builders that take a Task*Model parameter follow the same three
     * steps.
     */
    public static APICallModel buildTimingCall(TaskNetTimingModel netTimingModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1001);
        apiCallModel.setTimingModel(netTimingModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildBrightnessCall(TaskBrightnessModel brightnessModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1002);
        apiCallModel.setBrightnessModel(brightnessModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Pass-through form for task 1003, where the caller has already filled in every power field;
     * buildPowerCall below is the shortcut that fills them from one int.
     */
    public static APICallModel buildPowerModelCall(TaskPowerModel powerModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1003);
        apiCallModel.setPowerModel(powerModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Uses the same task ID as buildPowerModelCall but builds the model itself, with select mode
     * always switched off.
     */
    public static APICallModel buildPowerCall(int powerInt) {
        APICallModel apiCallModel = new APICallModel();
        TaskPowerModel powerModel = new TaskPowerModel();

        powerModel.setPowerSelectMode(false);
        // Only the exact value 1 turns power on; 0, 2, -1 or any other int gives status false.
        if(powerInt == 1) {
            powerModel.setPowerStatus(true);
        }
        else {
            powerModel.setPowerStatus(false);
        }

        apiCallModel.setTaskID(1003);
        apiCallModel.setPowerModel(powerModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildWifiCall(TaskWifiModel wifiModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1004);
        apiCallModel.setWifiModel(wifiModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildNetCall(TaskNetModel netModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1005);
        apiCallModel.setNetModel(netModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Copies five fields from SysWeatherModel into a new TaskWeatherModel, so only those five
     * fields reach the request and later changes to sysWeatherModel do not affect it. A null
     * sysWeatherModel throws NullPointerException at the first getter, before any tick is used.
     */
    public static APICallModel buildWeatherCall(SysWeatherModel sysWeatherModel) {
        APICallModel apiCallModel = new APICallModel();
        TaskWeatherModel weatherModel = new TaskWeatherModel();

        weatherModel.setChangeFlag(sysWeatherModel.getChangeFlag());
        weatherModel.setDomain(sysWeatherModel.getDomain());
        weatherModel.setUpdateCount(sysWeatherModel.getUpdateCount());
        weatherModel.setWeatherMode(sysWeatherModel.getWeatherMode());
        weatherModel.setWeatherOnOff(sysWeatherModel.getWeatherOnOff());

        apiCallModel.setTaskID(1006);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setWeatherModel(weatherModel);

        return apiCallModel;
    }

    public static APICallModel buildPlayModeCall(TaskPlayModeModel playModeModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(1009);
        apiCallModel.setPlayModeModel(playModeModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Wraps one configure entry together with its index in a new TaskConfigUserSetModel; how the
     * index is checked or stored is left to setConfigure.
     */
    public static APICallModel buildUserConfigCall(int configIndex, ConfigureModel configureModel) {
        APICallModel apiCallModel = new APICallModel();
        TaskConfigUserSetModel configUserSetModel = new TaskConfigUserSetModel();

        configUserSetModel.setConfigure(configIndex, configureModel);

        apiCallModel.setTaskID(1008);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setConfigUserSetModel(configUserSetModel);

        return apiCallModel;
    }

    /**
     * Same pass-through pattern for the 9002 to 9005 builders that follow; they differ only in the
     * task ID and which sub-model slot they fill.
     */
    public static APICallModel buildLcdParameterCall(TaskLcdParameterModel lcdParameterModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(9002);
        apiCallModel.setLcdParameterModel(lcdParameterModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildHdmiInCall(TaskHdmiInConfigModel hdmiInConfigModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(9003);
        apiCallModel.setHdmiInModel(hdmiInConfigModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildLockCall(TaskLockModel lockModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(9004);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setLockModel(lockModel);

        return apiCallModel;
    }

    public static APICallModel buildExtendIoCall(TaskExtendIoModel extendIoModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(9005);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setExtendIoModel(extendIoModel);

        return apiCallModel;
    }

    /**
     * Builders without parameters, like this one and the buildTaskCallNNNN methods below, send
     * only a task ID and a tick, and no sub-model is set.
     */
    public static APICallModel buildTaskCall5000() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5000);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Sends only the correction type, with the table string set to empty, under task 6003;
     * buildCorrectTabCall uses the same model type but a different task ID and carries real table
     * content.
     */
    public static APICallModel buildCorrectTypeCall(int correctType) {
        TaskCorrectTabModel correctTabModel = new TaskCorrectTabModel();
        APICallModel apiCallModel = new APICallModel();

        correctTabModel.setCorrectType(correctType);
        correctTabModel.setCorrectTab("");

        apiCallModel.setTaskID(6003);
        apiCallModel.setCorrectModel(correctTabModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Unlike buildCorrectTypeCall, the caller's table string is passed on unchanged and the task
     * ID is 5004.
     */
    public static APICallModel buildCorrectTabCall(int correctType, String correctTab) {
        TaskCorrectTabModel correctTabModel = new TaskCorrectTabModel();
        APICallModel apiCallModel = new APICallModel();

        correctTabModel.setCorrectType(correctType);
        correctTabModel.setCorrectTab(correctTab);

        apiCallModel.setTaskID(5004);
        apiCallModel.setCorrectModel(correctTabModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6000() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6000);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6001() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6001);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6002() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6002);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6004() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6004);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6005() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6005);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6006() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6006);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall6007() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(6007);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall7000() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(7000);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall9000() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(9000);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * First of three task 5007 builders that differ only in the connect command number (0, 1 or
     * 2); each passes the settings string through without reading it.
     */
    public static APICallModel buildConnectSettingCommand0Call(String connectSetting) {
        TaskConnectModel connectModel = new TaskConnectModel();
        APICallModel apiCallModel = new APICallModel();

        connectModel.setConnectCmd(0);
        connectModel.setConnectSetting(connectSetting);

        apiCallModel.setTaskID(5007);
        apiCallModel.setConnectModel(connectModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same as the command 0 builder except connectCmd is 1.
     */
    public static APICallModel buildConnectCommand1Call(String connectSetting) {
        TaskConnectModel connectModel = new TaskConnectModel();
        APICallModel apiCallModel = new APICallModel();

        connectModel.setConnectCmd(1);
        connectModel.setConnectSetting(connectSetting);

        apiCallModel.setTaskID(5007);
        apiCallModel.setConnectModel(connectModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same as the command 0 builder except connectCmd is 2.
     */
    public static APICallModel buildConnectCommand2Call(String connectSetting) {
        TaskConnectModel connectModel = new TaskConnectModel();
        APICallModel apiCallModel = new APICallModel();

        connectModel.setConnectCmd(2);
        connectModel.setConnectSetting(connectSetting);

        apiCallModel.setTaskID(5007);
        apiCallModel.setConnectModel(connectModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall2001() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(2001);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTaskCall5001() {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5001);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Pass-through builder; the 5003, 5005, 5008, 5009 and 5010 builders below share this shape.
     */
    public static APICallModel buildParameterCall(TaskParameterModel parameterModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5002);
        apiCallModel.setParameterModel(parameterModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * First of the task 8000 builders that take only a play type; tranCmd picks the operation, 1
     * here, and 5, 6, 9 and 10 in the matching builders below.
     */
    public static APICallModel buildTranFileCommand1Call(int playType) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        APICallModel apiCallModel = new APICallModel();

        tranFileModel.setTranCmd(1);
        tranFileModel.setFileType(playType);

        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTranFileCommand5Call(int playType) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        APICallModel apiCallModel = new APICallModel();

        tranFileModel.setTranCmd(5);
        tranFileModel.setFileType(playType);

        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTranFileCommand6Call(int playType) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        APICallModel apiCallModel = new APICallModel();

        tranFileModel.setTranCmd(6);
        tranFileModel.setFileType(playType);

        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Changes the caller's tranFileModel in place, overwriting tranCmd, tranPassive and
     * serverPort, and then attaches that same object. A caller that reuses the model therefore
     * sees these values. Task ID is 8001, not 8000.
     */
    public static APICallModel buildPassiveServerPortCall(TaskTranFileModel tranFileModel, int serverPort) {
        APICallModel apiCallModel = new APICallModel();

        tranFileModel.setTranCmd(8);
        tranFileModel.setTranPassive(1);
        tranFileModel.setServerPort(serverPort);

        apiCallModel.setTaskID(8001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setTranFileModel(tranFileModel);

        return apiCallModel;
    }

    public static APICallModel buildModuleCall(TaskModuleModel moduleModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5003);
        apiCallModel.setModuleModel(moduleModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildUpgradeCall(TaskUpgradeModel upgradeModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5009);
        apiCallModel.setUpgradeModel(upgradeModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildBootParamCall(TaskBootParamModel bootParamModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5010);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setBootParamModel(bootParamModel);

        return apiCallModel;
    }

    /**
     * Attaches the batch model as given under task 20000; how the batch's calls are read or
     * ordered is not handled here.
     */
    public static APICallModel buildApiCallBatCall(TaskApiCallBatModel apiCallBatModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(20000);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setApiCallBatModel(apiCallBatModel);

        return apiCallModel;
    }

    public static APICallModel buildSendParameterCall(TaskSendParameterModel sendParameterModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5005);
        apiCallModel.setSendParameterModel(sendParameterModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Task 5011 with cmd 1; the JSON string is stored as is, without parsing or checking.
     */
    public static APICallModel buildSmartOutputCommand1Call(String smartOutputCommand1JsonStr) {
        TaskSmartOutputModel smartOutputModel = new TaskSmartOutputModel();
        APICallModel apiCallModel = new APICallModel();

        smartOutputModel.setCmd(1);
        smartOutputModel.setOutputSetting(smartOutputCommand1JsonStr);

        apiCallModel.setTaskID(5011);
        apiCallModel.setSmartOutputModel(smartOutputModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same as the command 1 builder but with cmd 2.
     */
    public static APICallModel buildSmartOutputCommand2Call(String smartOutputCommand2JsonStr) {
        TaskSmartOutputModel smartOutputModel = new TaskSmartOutputModel();
        APICallModel apiCallModel = new APICallModel();

        smartOutputModel.setCmd(2);
        smartOutputModel.setOutputSetting(smartOutputCommand2JsonStr);

        apiCallModel.setTaskID(5011);
        apiCallModel.setSmartOutputModel(smartOutputModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildSmartScanCall(TaskSmartScanModel smartScanModel) {
        APICallModel apiCallModel = new APICallModel();

        apiCallModel.setTaskID(5008);
        apiCallModel.setSmartScanModel(smartScanModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Sends only names, with no sizes, as tranCmd 2. A null list throws NullPointerException in
     * the for-each loop. An empty list gives fileCount 0 and the Gson text "[]".
     */
    public static APICallModel buildFileNameListCall(List<String> fileNameList) {
        List<PlayFileModel> listFiles = new ArrayList<>();

        for (String fileName : fileNameList) {
            PlayFileModel fileModel = new PlayFileModel();
            fileModel.setFileName(fileName);
            listFiles.add(fileModel);
        }

        Gson gson = new Gson();
        // The TypeToken fixes the generic list type for Gson, so the JSON is an array of
        // PlayFileModel objects, e.g. two names give a two-element array.
        String listFilesJson = gson.toJson(listFiles, new TypeToken<List<PlayFileModel>>(){}.getType());

        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        tranFileModel.setTranCmd(2);
        // fileCount is taken from the built list, so it always matches the number of entries in
        // the JSON, including duplicate names.
        tranFileModel.setFileCount(listFiles.size());
        tranFileModel.setFiles(listFilesJson);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Like buildFileNameListCall but each entry also carries the size reported by FkFile.length(),
     * and the command is tranCmd 4.
     */
    public static APICallModel buildFileListCall(List<FkFile> filePathList) {
        List<PlayFileModel> listFiles = new ArrayList<>();

        for (FkFile fkFile : filePathList) {
            PlayFileModel fileModel = new PlayFileModel();
            fileModel.setFileName(fkFile.getName());
            fileModel.setFileSize(fkFile.length());
            listFiles.add(fileModel);
        }

        Gson gson = new Gson();
        String listFilesJson = gson.toJson(listFiles, new TypeToken<List<PlayFileModel>>(){}.getType());

        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        tranFileModel.setTranCmd(4);
        tranFileModel.setFileCount(listFiles.size());
        tranFileModel.setFiles(listFilesJson);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same entries as buildFileListCall; only tranCmd differs (7 instead of 4).
     */
    public static APICallModel buildFileListCommand7Call(List<FkFile> filePathList) {
        List<PlayFileModel> listFiles = new ArrayList<>();

        for (FkFile fkFile : filePathList) {
            PlayFileModel fileModel = new PlayFileModel();
            fileModel.setFileName(fkFile.getName());
            fileModel.setFileSize(fkFile.length());
            listFiles.add(fileModel);
        }

        Gson gson = new Gson();
        String listFilesJson = gson.toJson(listFiles, new TypeToken<List<PlayFileModel>>(){}.getType());

        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        tranFileModel.setTranCmd(7);
        tranFileModel.setFileCount(listFiles.size());
        tranFileModel.setFiles(listFilesJson);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Overload with a file name: clearProgram is fixed at 0 and the name goes into filePathName.
     * The other buildFileSendCall overload takes clearProgram from the caller and sets no name.
     * fileCount and byteCount come from the caller as given and are not checked against any list.
     */
    public static APICallModel buildFileSendCall(int playType, int sessionChecksum, int checksum, int fileCount, long fileBytes, String fileName) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setFileType(playType);
        tranFileModel.setTranCmd(3);
        tranFileModel.setReqFileChecksum(checksum);
        tranFileModel.setReqSessionChecksum(sessionChecksum);
        tranFileModel.setFileCount(fileCount);
        tranFileModel.setByteCount(fileBytes);
        tranFileModel.setClearProgram(0);
        tranFileModel.setFilePathName(fileName);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Wraps a single play file: the JSON list always has one entry holding fileName and the
     * caller's fileType, so fileCount is 1. The byte count instead comes from the file at the
     * fileEncrypt path. Differs from buildPlayFileSendCall only in using tranCmd 6 instead of 3.
     */
    public static APICallModel buildPlayFileTransferCall(String fileName,
                                                        String fileEncrypt,
                                                        int fileType,
                                                        int playDelay,
                                                        int reqSessionChecksum,
                                                        int reqFileChecksum,
                                                        int clearProgram) {
        List<PlayFileModel> listFiles = new ArrayList<>();

        PlayFileModel fileModel = new PlayFileModel();
        fileModel.setFileType(fileType);
        fileModel.setFileName(fileName);
        listFiles.add(fileModel);

        Gson gson = new Gson();
        String listFilesJson = gson.toJson(listFiles, new TypeToken<List<PlayFileModel>>(){}.getType());

        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        tranFileModel.setTranCmd(6);
        // The outer file type is fixed at 3 whatever fileType the caller passes; the caller's
        // value is kept only inside the JSON entry.
        tranFileModel.setFileType(3);
        tranFileModel.setReqFileChecksum(reqFileChecksum);
        tranFileModel.setReqSessionChecksum(reqSessionChecksum);
        tranFileModel.setFileCount(listFiles.size());
        // java.io.File.length() returns 0 for a path that does not exist, so a missing file gives
        // a byte count of 0 rather than an error.
        tranFileModel.setByteCount(new File(fileEncrypt).length());
        tranFileModel.setClearProgram(clearProgram);
        tranFileModel.setPlayDelay(playDelay);
        tranFileModel.setFiles(listFilesJson);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same single-entry list, fixed outer file type 3 and byte count from the fileEncrypt path as
     * buildPlayFileTransferCall, but with tranCmd 3.
     */
    public static APICallModel buildPlayFileSendCall(String fileName,
                                                        String fileEncrypt,
                                                        int fileType,
                                                        int playDelay,
                                                        int reqSessionChecksum,
                                                        int reqFileChecksum,
                                                        int clearProgram) {
        List<PlayFileModel> listFiles = new ArrayList<>();

        PlayFileModel fileModel = new PlayFileModel();
        fileModel.setFileType(fileType);
        fileModel.setFileName(fileName);
        listFiles.add(fileModel);

        Gson gson = new Gson();
        String listFilesJson = gson.toJson(listFiles, new TypeToken<List<PlayFileModel>>(){}.getType());

        TaskTranFileModel tranFileModel = new TaskTranFileModel();
        tranFileModel.setFileType(3);
        tranFileModel.setTranCmd(3);
        tranFileModel.setReqFileChecksum(reqFileChecksum);
        tranFileModel.setReqSessionChecksum(reqSessionChecksum);
        tranFileModel.setFileCount(listFiles.size());
        tranFileModel.setByteCount(new File(fileEncrypt).length());
        tranFileModel.setClearProgram(clearProgram);
        tranFileModel.setPlayDelay(playDelay);
        tranFileModel.setFiles(listFilesJson);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * tranCmd 3 with caller-supplied counts and clearProgram; no file list or path is attached, so
     * any file names must travel in another call.
     */
    public static APICallModel buildFileSendCall(int playType, int reqSessionChecksum, int reqFileChecksum, int fileCount, long fileByteCount,  int clearProgram) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setFileType(playType);
        tranFileModel.setTranCmd(3);
        tranFileModel.setReqFileChecksum(reqFileChecksum);
        tranFileModel.setReqSessionChecksum(reqSessionChecksum);
        tranFileModel.setFileCount(fileCount);
        tranFileModel.setByteCount(fileByteCount);
        tranFileModel.setClearProgram(clearProgram);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Play-type-only task 8000 commands 9 and 10, built the same way as commands 1, 5 and 6 above.
     */
    public static APICallModel buildTranFileCommand9Call(int playType) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setTranCmd(9);
        tranFileModel.setFileType(playType);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildTranFileCommand10Call(int playType) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setTranCmd(10);
        tranFileModel.setFileType(playType);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8000);
        apiCallModel.setTranFileModel(tranFileModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Task 8001 with tranCmd 6 and the passive flag set; unlike buildPassiveServerPortCall it
     * creates its own model and sets no port.
     */
    public static APICallModel buildPassiveTranFileCall() {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setTranCmd(6);
        tranFileModel.setTranPassive(1);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setTranFileModel(tranFileModel);

        return apiCallModel;
    }

    /**
     * Overload of buildTranFileCommand1Call: this one goes to task 8001 and carries a size limit
     * and file name, while the play-type overload goes to task 8000.
     */
    public static APICallModel buildTranFileCommand1Call(int fileType, long fileMaxBytes, String fileName) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setTranCmd(1);
        tranFileModel.setFileType(fileType);
        tranFileModel.setFileMaxBytes(fileMaxBytes);
        tranFileModel.setFilePathName(fileName);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setTranFileModel(tranFileModel);

        return apiCallModel;
    }

    /**
     * Task 8001 form of tranCmd 3, with the same fields as the command 1 overload above.
     */
    public static APICallModel buildTranFileCommand3Call(int fileType, long fileMaxBytes, String fileName) {
        TaskTranFileModel tranFileModel = new TaskTranFileModel();

        tranFileModel.setTranCmd(3);
        tranFileModel.setFileType(fileType);
        tranFileModel.setFileMaxBytes(fileMaxBytes);
        tranFileModel.setFilePathName(fileName);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(8001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setTranFileModel(tranFileModel);

        return apiCallModel;
    }

    /**
     * Task 9001 family, chosen by systemCmd; here command 10 carries the language ID in
     * systemParam1.
     */
    public static APICallModel buildSystemParam1Call(int languageId) {
        TaskSystemUtilModel systemUtilModel = new TaskSystemUtilModel();

        systemUtilModel.setSystemCmd(10);
        systemUtilModel.setSystemParam1(languageId);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(9001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setSystemUtilModel(systemUtilModel);

        return apiCallModel;
    }

    /**
     * systemCmd 1 with no parameters set.
     */
    public static APICallModel buildSystemUtilCommand1Call() {
        TaskSystemUtilModel systemUtilModel = new TaskSystemUtilModel();

        systemUtilModel.setSystemCmd(1);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(9001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setSystemUtilModel(systemUtilModel);

        return apiCallModel;
    }

    /**
     * systemCmd 2 sets both numeric parameters to 0 before attaching the path.
     */
    public static APICallModel buildSystemFilePathCall(String filePathName) {
        TaskSystemUtilModel systemUtilModel = new TaskSystemUtilModel();

        systemUtilModel.setSystemCmd(2);
        systemUtilModel.setSystemParam1(0);
        systemUtilModel.setSystemParam2(0);
        systemUtilModel.setFilePath(filePathName);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(9001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setSystemUtilModel(systemUtilModel);

        return apiCallModel;
    }

    /**
     * systemCmd 12 and, in the next builder, 11; both send only the command number.
     */
    public static APICallModel buildSystemUtilCommand12Call() {
        TaskSystemUtilModel systemUtilModel = new TaskSystemUtilModel();

        systemUtilModel.setSystemCmd(12);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(9001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setSystemUtilModel(systemUtilModel);

        return apiCallModel;
    }

    public static APICallModel buildSystemUtilCommand11Call() {
        TaskSystemUtilModel systemUtilModel = new TaskSystemUtilModel();

        systemUtilModel.setSystemCmd(11);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(9001);
        apiCallModel.setCallTick(nextTick());
        apiCallModel.setSystemUtilModel(systemUtilModel);

        return apiCallModel;
    }

    /**
     * Task 10000 family, chosen by fpgaCmd; commands 5 and 6 send only the command number.
     */
    public static APICallModel buildFpgaCommand5Call() {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(5);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildFpgaCommand6Call() {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(6);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Changes the caller's session in place before attaching it, so the status and any cleared
     * command list stay visible through the caller's reference.
     */
    public static APICallModel buildFpgaSessionClearCall(FpgaSessionModel fpgaSession, int sendStatus, boolean clearCmds) {
        // A null session skips both updates, and a call for task 10001 is still returned with a
        // null session attached.
        if(fpgaSession != null) {
            fpgaSession.setSendStatus(sendStatus);

            if(clearCmds) {
                // Empties the session's own command list in place; every other holder of that list
                // sees it empty too.
                fpgaSession.getCmds().clear();
            }
        }

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10001);
        apiCallModel.setFpgaSessionModel(fpgaSession);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same as buildFpgaSessionClearCall with clearCmds false: only the send status changes, and a
     * null session is passed through.
     */
    public static APICallModel buildFpgaSessionStatusCall(FpgaSessionModel fpgaSession, int sendStatus) {
        if(fpgaSession != null) {
            fpgaSession.setSendStatus(sendStatus);
        }

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10001);
        apiCallModel.setFpgaSessionModel(fpgaSession);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * fpgaCmd 1 sends a file and always sets the save-sessions flag to 1 together with the
     * caller's ignore-sessions string; commands 8 and 10 below fill the same fields.
     */
    public static APICallModel buildFpgaFileCommand1Call(String fpgaFile, String saveIgnoreSessions) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(1);
        fpgaUtilModel.setFpgaFile(fpgaFile);
        fpgaUtilModel.setSendSaveSessionsFlag(1);
        fpgaUtilModel.setSendSaveIgnoreSessions(saveIgnoreSessions);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * fpgaCmd 2 carries only the session order ID; no file or session flags are set.
     */
    public static APICallModel buildSessionOrderCall(int sessionOrder) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(2);
        fpgaUtilModel.setSessionOrderId(sessionOrder);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * fpgaCmd 4 and, in the next builder, 7 carry a file but leave the save-sessions flag and
     * ignore list unset.
     */
    public static APICallModel buildFpgaFileCommand4Call(String fpgaFile) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(4);
        fpgaUtilModel.setFpgaFile(fpgaFile);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    public static APICallModel buildFpgaFileCommand7Call(String fpgaFile) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(7);
        fpgaUtilModel.setFpgaFile(fpgaFile);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same fields as the fpgaCmd 1 builder but with command 8.
     */
    public static APICallModel buildFpgaFileCommand8Call(String fpgaFile, String saveIgnoreSessions) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(8);
        fpgaUtilModel.setFpgaFile(fpgaFile);
        fpgaUtilModel.setSendSaveSessionsFlag(1);
        fpgaUtilModel.setSendSaveIgnoreSessions(saveIgnoreSessions);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * fpgaCmd 9 carries the ignore-sessions string without a file and without setting the
     * save-sessions flag.
     */
    public static APICallModel buildFpgaIgnoreCommand9Call(String saveIgnoreSessions) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(9);
        fpgaUtilModel.setSendSaveIgnoreSessions(saveIgnoreSessions);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }

    /**
     * Same fields as the fpgaCmd 1 and 8 builders but with command 10.
     */
    public static APICallModel buildFpgaFileCommand10Call(String fpgaFile, String saveIgnoreSessions) {
        TaskFpgaUtilModel fpgaUtilModel = new TaskFpgaUtilModel();

        fpgaUtilModel.setFpgaCmd(10);
        fpgaUtilModel.setFpgaFile(fpgaFile);
        fpgaUtilModel.setSendSaveSessionsFlag(1);
        fpgaUtilModel.setSendSaveIgnoreSessions(saveIgnoreSessions);

        APICallModel apiCallModel = new APICallModel();
        apiCallModel.setTaskID(10000);
        apiCallModel.setFpgaUtilModel(fpgaUtilModel);
        apiCallModel.setCallTick(nextTick());

        return apiCallModel;
    }
}
