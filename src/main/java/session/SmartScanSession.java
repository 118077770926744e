/*
 * Prepares a smart scan trial in the constructor alone. The super call gets an editor over the
 * device's loaded module model, or over the module loaded by the device model's module id when
 * none is loaded. The helper's polarity, RG, null-row and row-decode values then overwrite the
 * editor's fields, and the save flag is cleared.
 */
package session;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.SmartScanHelper;

import app.commu.task.ChipConfigSession;

/**
 * A smart scan trial: the receiver configuration of the device's module with the scan flags of
 * the SmartScanHelper applied (data/OE polarity, RG change, null rows, row decode), sent without
 * saving (save flag 0: commands 1890/1891).
 */
public class SmartScanSession extends ChipConfigSession {

    public SmartScanSession(Device device, SmartScanHelper helper) {
        super(device, device.getModuleModel() != null ? new ModuleEditor(device.getModuleModel())
                : new ModuleEditor(device.loadModule(device.getDeviceModel().getModuleID())));
        moduleEditor.setEnabled(helper.isDataPolarity());
        moduleEditor.setFlag1(helper.isOEPolarity());
        moduleEditor.setColorOrderIndex(helper.getChangeRG());
        moduleEditor.setLineCount(helper.getNullDoc());
        moduleEditor.setFlag5(helper.isRowDecode());
        session.setSaveFlag(0);
    }
}
