/*
 * Sets blankLines to the scan period a Chip0Variant chip computes from the inherited deviceModel.
 * It falls back to 0 when the module editor holds no chip.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip0Variant;

public class FallbackPeriodController extends TimingParams {
    protected int[] fallbackPeriodTable = new int[] {67, 515, 259, 131};

    public FallbackPeriodController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        blankLines = lookupPeriod();
    }

    private int lookupPeriod() {
        int value = 0;
        // A chip that is present must be a Chip0Variant, or this cast fails.
        Chip0Variant chip = (Chip0Variant) moduleEditor.getIcChip();
        if (null != chip) {
            value = chip.computeScanPeriod(deviceModel);
        }
        return value;
    }
}
