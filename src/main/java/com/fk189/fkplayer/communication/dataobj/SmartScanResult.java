/*
 * Carries the result of a smart scan: the device model, the module model and the scan parameters,
 * plus three FPGA flags. All of them are read and written through plain getters and setters. There
 * is no logic here, so callers decide what the flags mean. The only defaults come from the
 * no-argument constructor.
 */
package com.fk189.fkplayer.communication.dataobj;

import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.io.Serializable;

// 智能扫描结果
public class SmartScanResult implements Serializable {
    private DeviceModel deviceModel;        // 设备型号
    private ModuleModel moduleModel;        // 模块型号
    private SmartScanParam smartScanParam;  // 智能扫描参数

    private boolean sendFpga;               // 是否下发FPGA数据
    private boolean supportFpgaData;        // 是否支持FPGA数据下发
    private boolean diffFpga;               // 是否是差分FPGA数据

    /**
     * Starts with no models or parameters, with sendFpga on and supportFpgaData and diffFpga off,
     * so a caller that fills only the models still gets sendFpga true.
     */
    public SmartScanResult()
    {
        deviceModel = null;
        moduleModel = null;
        sendFpga = true;
        supportFpgaData = false;
        smartScanParam  = null;
        diffFpga = false;
    }


    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public ModuleModel getModuleModel() {
        return moduleModel;
    }

    public SmartScanParam getSmartScanParam() {
        return smartScanParam;
    }

    public boolean isDiffFpga() {
        return diffFpga;
    }

    public boolean isSendFpga() {
        return sendFpga;
    }

    public boolean isSupportFpgaData() {
        return supportFpgaData;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDiffFpga(boolean diffFpga) {
        this.diffFpga = diffFpga;
    }

    public void setModuleModel(ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }

    public void setSendFpga(boolean sendFpga) {
        this.sendFpga = sendFpga;
    }

    public void setSmartScanParam(SmartScanParam smartScanParam) {
        this.smartScanParam = smartScanParam;
    }

    public void setSupportFpgaData(boolean supportFpgaData) {
        this.supportFpgaData = supportFpgaData;
    }

    /**
     * Arguments run device model, scan parameters, module model, which is not the field order,
     * then the flags as sendFpga, supportFpgaData, diffFpga; the compiler cannot catch a swap
     * among the three booleans.
     */
    public SmartScanResult(DeviceModel deviceModel, SmartScanParam smartScanParam, ModuleModel moduleModel, boolean sendFpga, boolean supportFpgaData, boolean diffFpga)
    {
        this.deviceModel = deviceModel;
        this.smartScanParam = smartScanParam;
        this.moduleModel = moduleModel;
        this.sendFpga = sendFpga;
        this.supportFpgaData = supportFpgaData;
        this.diffFpga = diffFpga;
    }
}
