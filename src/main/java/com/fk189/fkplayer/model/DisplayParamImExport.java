/*
 * Pairs one DeviceModel with one ModuleModel as a single mutable holder; the constructor sets
 * both, and the getters and setters read or replace each reference directly, with no copying.
 */
package com.fk189.fkplayer.model;

/**
 * 在参数设置时导入导出配置文件时的类, 包含设备的显示参数与
 * 象素连接位置图形
 */
public class DisplayParamImExport {

    private DeviceModel deviceModel;
    private ModuleModel moduleModel;

    /**
     * Neither argument is checked, so null is stored as given.
     */
    public DisplayParamImExport(DeviceModel deviceModel, ModuleModel moduleModel)
    {
        this.deviceModel = deviceModel;
        this.moduleModel = moduleModel;
    }

    public DeviceModel getDeviceModel()
    {
        return this.deviceModel;
    }

    public ModuleModel getModuleModel()
    {
        return this.moduleModel;
    }

    public void setDeviceModel(DeviceModel deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public void setModuleModel(ModuleModel moduleModel)
    {
        this.moduleModel = moduleModel;
    }
}
