/*
 * Sets blankLines to the line time a ChipLineTimeCalc chip computes from the inherited deviceModel
 * field.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.ChipLineTimeCalc;

public class ChipLookupControllerC extends TimingParams {
    public ChipLookupControllerC(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        blankLines = lookupPeriod();
    }

    private int lookupPeriod() {
        int value = 0;

        // Any chip present must be a ChipLineTimeCalc; with no chip the result stays 0.
        ChipLineTimeCalc chip = (ChipLineTimeCalc)moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.getLineTime(deviceModel);
        }
        return value;
    }
}
