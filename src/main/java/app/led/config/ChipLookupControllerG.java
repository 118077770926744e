/*
 * Sets blankLines, once at construction, to the refresh period a ChipMaskedTiming chip computes
 * for the device's model.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.ChipMaskedTiming;
import com.fk189.fkplayer.model.DeviceModel;

public class ChipLookupControllerG extends TimingParams {
    public ChipLookupControllerG(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
        blankLines = lookupChipValue(device.getDeviceModel());
    }

    public int lookupChipValue(DeviceModel deviceModel) {
        int value = 0;

        // A chip of any other type fails this cast; a missing chip gives 0.
        ChipMaskedTiming chip = (ChipMaskedTiming)moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.computeRefreshPeriod(deviceModel);
        }
        return value;
    }
}
