/*
 * A serializable reply envelope holds an integer result, the task ID and call tick, and one slot
 * for each kind of payload a task can return, with every slot starting null. The accessors store
 * and return references with no copying or checks. Compared with APICallModel, it adds result and
 * wifiApNames, has no IP or port, and lacks the brightness, power, timing, boot param, smart
 * output, user config set and play mode slots.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/**
 * Every non-null payload is serialized along with the envelope, so each payload's class must be
 * Serializable for writeObject to succeed.
 */
public class APIResultModel implements Serializable {
    /**
     * The result starts at 0, and this class gives no meaning to any value and changes it only
     * through setResult.
     */
    int result;
    /**
     * taskID and callTick have the same names and types as in APICallModel, so their values can be
     * copied across from a call without conversion.
     */
    int taskID;
    long callTick;

    TaskDetectModel detectModel;
    TaskConfigureModel configureModel;
    TaskTranFileModel tranFileModel;
    TaskParameterModel parameterModel;
    TaskModuleModel moduleModel;
    /**
     * This is the only payload slot with no counterpart in APICallModel.
     */
    TaskWifiApNames wifiApNames;
    TaskCorrectTabModel correctModel;
    TaskConnectModel connectModel;
    TaskWeatherModel weatherModel;
    TaskUpgradeModel upgradeModel;
    TaskSendParameterModel sendParameterModel;
    TaskNetModel netModel;
    TaskWifiModel wifiModel;
    TaskFpgaUtilModel fpgaUtilModel;
    /**
     * The slot is typed FpgaSessionModel rather than a Task-prefixed model, which is the same type
     * APICallModel uses for its slot.
     */
    FpgaSessionModel fpgaSessionModel;
    TaskSystemUtilModel systemUtilModel;
    TaskApiCallBatModel apiCallBatModel;
    TaskSmartScanModel smartScanModel;
    TaskLcdParameterModel lcdParameterModel;
    TaskHdmiInConfigModel hdmiInModel;
    TaskLockModel lockModel;
    TaskExtendIoModel extendIoModel;

    /**
     * Every assignment equals Java's field default, so result, taskID and callTick begin at 0 and
     * every payload slot begins at null.
     */
    public APIResultModel()
    {
        result = 0;
        taskID = 0;
        callTick = 0;
        detectModel = null;
        configureModel = null;
        tranFileModel = null;
        parameterModel = null;
        moduleModel = null;
        wifiApNames = null;
        correctModel = null;
        connectModel = null;
        weatherModel = null;
        upgradeModel = null;
        sendParameterModel = null;
        netModel = null;
        wifiModel = null;
        fpgaUtilModel = null;
        fpgaSessionModel = null;
        systemUtilModel = null;
        apiCallBatModel = null;
        smartScanModel = null;
        lcdParameterModel = null;
        hdmiInModel = null;
        lockModel = null;
        extendIoModel = null;
    }

    /**
     * This returns the stored reference, or null if the slot was never filled.
     */
    public TaskApiCallBatModel getApiCallBatModel() {
        return apiCallBatModel;
    }

    public long getCallTick() {
        return callTick;
    }

    public TaskConfigureModel getConfigureModel() {
        return configureModel;
    }

    public TaskConnectModel getConnectModel() {
        return connectModel;
    }

    public TaskCorrectTabModel getCorrectModel() {
        return correctModel;
    }

    public TaskDetectModel getDetectModel() {
        return detectModel;
    }

    public TaskExtendIoModel getExtendIoModel() {
        return extendIoModel;
    }

    public FpgaSessionModel getFpgaSessionModel() {
        return fpgaSessionModel;
    }

    public TaskFpgaUtilModel getFpgaUtilModel() {
        return fpgaUtilModel;
    }

    public TaskHdmiInConfigModel getHdmiInModel() {
        return hdmiInModel;
    }

    public TaskLcdParameterModel getLcdParameterModel() {
        return lcdParameterModel;
    }

    public TaskLockModel getLockModel() {
        return lockModel;
    }

    public TaskModuleModel getModuleModel() {
        return moduleModel;
    }

    public TaskNetModel getNetModel() {
        return netModel;
    }

    public TaskParameterModel getParameterModel() {
        return parameterModel;
    }

    /**
     * The result is 0 both before any setter runs and after setResult(0), so a fresh result cannot
     * be told apart from one explicitly set to 0.
     */
    public int getResult() {
        return result;
    }

    public TaskSendParameterModel getSendParameterModel() {
        return sendParameterModel;
    }

    public TaskSmartScanModel getSmartScanModel() {
        return smartScanModel;
    }

    public TaskSystemUtilModel getSystemUtilModel() {
        return systemUtilModel;
    }

    public int getTaskID() {
        return taskID;
    }

    public TaskTranFileModel getTranFileModel() {
        return tranFileModel;
    }

    public TaskUpgradeModel getUpgradeModel() {
        return upgradeModel;
    }

    public TaskWeatherModel getWeatherModel() {
        return weatherModel;
    }

    /**
     * This stays null unless setWifiApNames stored a value, so callers must check it before use.
     */
    public TaskWifiApNames getWifiApNames() {
        return wifiApNames;
    }

    public TaskWifiModel getWifiModel() {
        return wifiModel;
    }

    /**
     * The slot is replaced outright, and passing null clears it.
     */
    public void setApiCallBatModel(TaskApiCallBatModel apiCallBatModel) {
        this.apiCallBatModel = apiCallBatModel;
    }

    /**
     * Any long is kept, and nothing here compares it against the call's tick.
     */
    public void setCallTick(long callTick) {
        this.callTick = callTick;
    }

    public void setConfigureModel(TaskConfigureModel configureModel) {
        this.configureModel = configureModel;
    }

    public void setConnectModel(TaskConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    public void setCorrectModel(TaskCorrectTabModel correctModel) {
        this.correctModel = correctModel;
    }

    public void setDetectModel(TaskDetectModel detectModel) {
        this.detectModel = detectModel;
    }

    /**
     * The TaskExtendIoModel reference is stored without copying.
     */
    public void setExtendIoModel(TaskExtendIoModel extendIoModel) {
        this.extendIoModel = extendIoModel;
    }

    public void setFpgaSessionModel(FpgaSessionModel fpgaSessionModel) {
        this.fpgaSessionModel = fpgaSessionModel;
    }

    public void setFpgaUtilModel(TaskFpgaUtilModel fpgaUtilModel) {
        this.fpgaUtilModel = fpgaUtilModel;
    }

    public void setHdmiInModel(TaskHdmiInConfigModel hdmiInModel) {
        this.hdmiInModel = hdmiInModel;
    }

    public void setLcdParameterModel(TaskLcdParameterModel lcdParameterModel) {
        this.lcdParameterModel = lcdParameterModel;
    }

    public void setLockModel(TaskLockModel lockModel) {
        this.lockModel = lockModel;
    }

    public void setModuleModel(TaskModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }

    public void setNetModel(TaskNetModel netModel) {
        this.netModel = netModel;
    }

    public void setParameterModel(TaskParameterModel parameterModel) {
        this.parameterModel = parameterModel;
    }

    /**
     * There is no validation, so any int, including a negative one, is stored.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public void setSendParameterModel(TaskSendParameterModel sendParameterModel) {
        this.sendParameterModel = sendParameterModel;
    }

    public void setSmartScanModel(TaskSmartScanModel smartScanModel) {
        this.smartScanModel = smartScanModel;
    }

    public void setSystemUtilModel(TaskSystemUtilModel systemUtilModel) {
        this.systemUtilModel = systemUtilModel;
    }

    /**
     * Any int is stored with no range check.
     */
    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public void setTranFileModel(TaskTranFileModel tranFileModel) {
        this.tranFileModel = tranFileModel;
    }

    public void setUpgradeModel(TaskUpgradeModel upgradeModel) {
        this.upgradeModel = upgradeModel;
    }

    public void setWeatherModel(TaskWeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    /**
     * The reference itself is stored, so later changes to that TaskWifiApNames show through
     * getWifiApNames.
     */
    public void setWifiApNames(TaskWifiApNames wifiApNames) {
        this.wifiApNames = wifiApNames;
    }

    /**
     * Like the other setters, this has no effect beyond its one assignment.
     */
    public void setWifiModel(TaskWifiModel wifiModel) {
        this.wifiModel = wifiModel;
    }
}
