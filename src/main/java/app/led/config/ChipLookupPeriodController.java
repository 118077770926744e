/*
 * Sets blankLines, once at construction, to the line time a ChipPresetVariant chip computes for
 * the device's model.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.ChipPresetVariant;
import com.fk189.fkplayer.model.DeviceModel;

public class ChipLookupPeriodController extends TimingParams {
    public ChipLookupPeriodController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        blankLines = lookupPeriod(device.getDeviceModel());
    }

    public int lookupPeriod(DeviceModel deviceModel) {
        int value = 0;
        // A chip of any other type fails this cast; a missing chip gives 0.
        ChipPresetVariant chip = (ChipPresetVariant) moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.computeLineTime(deviceModel);
        }
        return value;
    }
}
