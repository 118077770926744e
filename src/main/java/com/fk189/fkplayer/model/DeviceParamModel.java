/*
 * Pairs one DeviceModel with one ModuleModel, both given to the constructor and replaceable
 * through setters; the constructor stores whatever references it receives, including null. Unlike
 * the other models, it does not implement Serializable.
 */
package com.fk189.fkplayer.model;

public class DeviceParamModel {
    private DeviceModel deviceModel;
    private ModuleModel moduleModel;

    public DeviceParamModel(DeviceModel deviceModel, ModuleModel moduleModel) {
        this.deviceModel = deviceModel;
        this.moduleModel = moduleModel;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public ModuleModel getModuleModel() {
        return moduleModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setModuleModel(ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }
}
