/*
 * A serializable request envelope carries a task ID, a call tick, a target IP and port, and one
 * slot for each kind of task payload, with every slot starting null. Callers fill the slots they
 * need through setters, for instance storing the result of BootParamFactory.createBootParam with
 * setBootParamModel. The getters and setters store and return references directly, with no
 * copying, null check or range check. Seven payload kinds here (brightness, power, timing, boot
 * param, smart output, user config set and play mode) have no matching slot in APIResultModel,
 * which adds result and wifiApNames instead.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/**
 * Serializing an instance also serializes every non-null payload, so a payload whose class is not
 * Serializable makes writeObject throw NotSerializableException.
 */
public class APICallModel implements Serializable {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * going through the accessors.
     */
    int taskID;
    long callTick;
    /**
     * This starts as an empty string rather than null, but setCallIp can still store null.
     */
    String callIp;
    int callPort;

    /**
     * Nothing here ties a payload slot to taskID or requires that exactly one slot be set, so
     * several slots can be non-null at once.
     */
    TaskDetectModel detectModel;
    TaskParameterModel parameterModel;
    TaskModuleModel moduleModel;
    TaskCorrectTabModel correctModel;
    TaskConnectModel connectModel;
    TaskSendParameterModel sendParameterModel;
    TaskSmartScanModel smartScanModel;

    TaskBrightnessModel brightnessModel;
    TaskPowerModel powerModel;
    TaskNetTimingModel timingModel;
    TaskNetModel netModel;
    TaskWifiModel wifiModel;
    TaskConfigureModel configureModel;
    TaskUpgradeModel upgradeModel;
    TaskTranFileModel tranFileModel;
    TaskWeatherModel weatherModel;
    TaskFpgaUtilModel fpgaUtilModel;
    FpgaSessionModel fpgaSessionModel;
    TaskBootParamModel bootParamModel;
    TaskSystemUtilModel systemUtilModel;
    TaskApiCallBatModel apiCallBatModel;
    TaskSmartOutputModel smartOutputModel;
    TaskConfigUserSetModel configUserSetModel;
    TaskPlayModeModel playModeModel;
    TaskLcdParameterModel lcdParameterModel;
    TaskHdmiInConfigModel hdmiInModel;
    TaskLockModel lockModel;
    TaskExtendIoModel extendIoModel;

    /**
     * Every assignment except callIp equals the default Java already gives the field, so a fresh
     * instance has its numeric fields at 0 and its payload slots at null.
     */
    public APICallModel()
    {
        taskID = 0;
        callTick = 0;
        callIp = "";
        callPort = 0;
        detectModel = null;
        parameterModel = null;
        moduleModel = null;
        correctModel = null;
        connectModel = null;

        sendParameterModel = null;
        smartScanModel = null;

        brightnessModel = null;
        powerModel = null;
        timingModel = null;
        netModel = null;
        wifiModel = null;
        configureModel = null;
        upgradeModel = null;
        tranFileModel = null;
        weatherModel = null;
        fpgaUtilModel = null;
        fpgaSessionModel = null;
        bootParamModel = null;
        systemUtilModel = null;
        apiCallBatModel = null;
        smartOutputModel = null;
        configUserSetModel = null;
        playModeModel = null;
        lcdParameterModel = null;
        hdmiInModel = null;
        lockModel = null;

        extendIoModel = null;
    }

    /**
     * This returns the stored reference, so changes made through it are visible to every holder of
     * this call model.
     */
    public TaskApiCallBatModel getApiCallBatModel() {
        return apiCallBatModel;
    }

    public TaskBootParamModel getBootParamModel() {
        return bootParamModel;
    }

    public TaskBrightnessModel getBrightnessModel() {
        return brightnessModel;
    }

    /**
     * A fresh instance returns "" here, and null is returned only if null was set.
     */
    public String getCallIp() {
        return callIp;
    }

    public int getCallPort() {
        return callPort;
    }

    /**
     * The value stays 0 until setCallTick is called, because the constructor does not read the
     * clock.
     */
    public long getCallTick() {
        return callTick;
    }

    public TaskConfigUserSetModel getConfigUserSetModel() {
        return configUserSetModel;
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

    /**
     * The slot is null until setLockModel stores a value.
     */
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

    public TaskPlayModeModel getPlayModeModel() {
        return playModeModel;
    }

    public TaskPowerModel getPowerModel() {
        return powerModel;
    }

    public TaskSendParameterModel getSendParameterModel() {
        return sendParameterModel;
    }

    public TaskSmartOutputModel getSmartOutputModel() {
        return smartOutputModel;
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

    public TaskNetTimingModel getTimingModel() {
        return timingModel;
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

    public TaskWifiModel getWifiModel() {
        return wifiModel;
    }

    /**
     * Passing null clears the slot, which matches the constructor's initial state.
     */
    public void setApiCallBatModel(TaskApiCallBatModel apiCallBatModel) {
        this.apiCallBatModel = apiCallBatModel;
    }

    /**
     * The model is stored as given, including one whose param data was never set because
     * buildBootParamBytes returned null.
     */
    public void setBootParamModel(TaskBootParamModel bootParamModel) {
        this.bootParamModel = bootParamModel;
    }

    public void setBrightnessModel(TaskBrightnessModel brightnessModel) {
        this.brightnessModel = brightnessModel;
    }

    public void setCallIp(String callIp) {
        this.callIp = callIp;
    }

    /**
     * There is no range check, so any int is kept, including negatives and values above 65535.
     */
    public void setCallPort(int callPort) {
        this.callPort = callPort;
    }

    /**
     * Any long is accepted, and this class only stores and returns the value.
     */
    public void setCallTick(long callTick) {
        this.callTick = callTick;
    }

    public void setConfigUserSetModel(TaskConfigUserSetModel configUserSetModel) {
        this.configUserSetModel = configUserSetModel;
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
     * The TaskExtendIoModel reference itself is stored, so later edits to that object show through
     * getExtendIoModel.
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

    public void setPlayModeModel(TaskPlayModeModel playModeModel) {
        this.playModeModel = playModeModel;
    }

    public void setPowerModel(TaskPowerModel powerModel) {
        this.powerModel = powerModel;
    }

    public void setSendParameterModel(TaskSendParameterModel sendParameterModel) {
        this.sendParameterModel = sendParameterModel;
    }

    public void setSmartOutputModel(TaskSmartOutputModel smartOutputModel) {
        this.smartOutputModel = smartOutputModel;
    }

    public void setSmartScanModel(TaskSmartScanModel smartScanModel) {
        this.smartScanModel = smartScanModel;
    }

    public void setSystemUtilModel(TaskSystemUtilModel systemUtilModel) {
        this.systemUtilModel = systemUtilModel;
    }

    /**
     * Any int is stored, including 0, which is also the initial value, so a 0 cannot tell an unset
     * ID from a set one.
     */
    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public void setTimingModel(TaskNetTimingModel timingModel) {
        this.timingModel = timingModel;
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
     * Like the other setters, this replaces the slot outright rather than merging fields.
     */
    public void setWifiModel(TaskWifiModel wifiModel) {
        this.wifiModel = wifiModel;
    }
}
