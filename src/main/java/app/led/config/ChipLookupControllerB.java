/*
 * Sets blankLines, right after the TimingParams constructor runs, to the row time a ChipDutyTiming
 * chip computes for the device's model.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.ChipDutyTiming;
import com.fk189.fkplayer.model.DeviceModel;

public class ChipLookupControllerB extends TimingParams {
    public ChipLookupControllerB(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        blankLines = lookupChipValue(device.getDeviceModel());
    }

    public int lookupChipValue(DeviceModel deviceModel) {
        int value = 0;
        // The editor's chip must be a ChipDutyTiming or null; a null chip leaves the value at 0.
        ChipDutyTiming chip = (ChipDutyTiming)moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.computeRowTime(deviceModel);
        }
        return value;
    }
}
