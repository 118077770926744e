/*
 * Builds a configuration task for one device whose module settings come from a separate
 * ModuleEditor: initFromDevice passes the device and the stored editor to configure. The
 * constructor addresses the session to all cards through the ConnectSettingChecker defaults before
 * clearSaveFlagIfUnrouted runs.
 */
package app.commu.task;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

/**
 * The receiver configuration (as DeviceConfigSession sends it) built from a given module editor
 * instead of the device's own module. Save flag 1: commands 610/611.
 */
public class ChipConfigSession extends EffectTask {
    protected ModuleEditor moduleEditor;

    public ChipConfigSession(Device device, ModuleEditor moduleEditor) {
        super(device);
        this.moduleEditor = moduleEditor;
        this.order = 0x2000;
        session.setSaveFlag(1);
        session.setId(3);
        session.setOrderId(3);
        session.setNetId(ConnectSettingChecker.DEFAULT_NET_ID);
        session.setDstId(ConnectSettingChecker.DEFAULT_DST_ID);
        clearSaveFlagIfUnrouted(true, true);
    }

    @Override
    protected void initFromDevice(Device device) {
        configure(device, moduleEditor);
    }

    public Device getDevice() {
        return device;
    }

    public ModuleEditor getModuleEditor() {
        return moduleEditor;
    }
}
