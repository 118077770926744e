/*
 * Sets blankLines, once at construction, to the line time a ChipPwmTiming chip computes for the
 * device's model.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.ChipPwmTiming;
import com.fk189.fkplayer.model.DeviceModel;

public class ChipLookupControllerN extends TimingParams {
    public ChipLookupControllerN(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        blankLines = lookupChipValue(device.getDeviceModel());
    }

    public int lookupChipValue(DeviceModel deviceModel) {
        int value = 0;

        // A chip of any other type fails this cast; a missing chip gives 0.
        ChipPwmTiming chip = (ChipPwmTiming)moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.getLineTime(deviceModel);
        }
        return value;
    }
}
