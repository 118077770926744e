/*
 * Configures a ScanChipConfig with a lineStartOverride taken from periodTable by the device
 * model's refresh multiple. Before that, the constructor reads the red register of the module's
 * chip through lookupPeriod.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;

public class DualTableController extends ScanChipConfig {
    protected int[] periodTable = new int[] {1027, 515, 259, 131};
    protected int[] chipPeriodTable = new int[] {1041, 529, 273, 145};

    public DualTableController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        lookupPeriod();

        int refreshMultiple = device.getDeviceModel().getRefreshMultiple();
        // Multiples 0 to 3 index periodTable directly, so 2 gives 259. Any other value, negatives
        // included, falls through default into case 0, so 7 gives 1027.
        switch (refreshMultiple) {
            default:
            case 0:
                lineStartOverride = periodTable[0];
                break;

            case 1:
                lineStartOverride = periodTable[1];
                break;

            case 2:
                lineStartOverride = periodTable[2];
                break;

            case 3:
                lineStartOverride = periodTable[3];
                break;
        }
    }

    private int lookupPeriod() {
        int value = 0;

        Chip chip = moduleEditor.getIcChip();
        if (null != chip) {
            // The cast to Chip16Gray comes after the null check, so a module without a chip
            // returns 0. Any other chip type fails the cast.
            value = ((com.fk189.fkplayer.control.chip.Chip16Gray)chip).readRedRegister(deviceModel);
        }
        return value;
    }
}
