/*
 * Sets useAltTiming to 1, then picks lineStartOverride from periodTable by the device model's
 * refresh multiple.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class PeriodTableControllerF extends ScanChipConfig {
    protected int[] periodTable = new int[] {67, 515, 259, 131};

    public PeriodTableControllerF(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        useAltTiming = 1;

        int refreshMultiple = device.getDeviceModel().getRefreshMultiple();
        // Above 3 it falls back to entry 0 (67), and 0 to 3 index directly, so 3 gives 131. A
        // negative multiple is out of range.
        if (refreshMultiple > 3) {
            lineStartOverride = periodTable[0];
        } else {
            lineStartOverride = periodTable[refreshMultiple];
        }
    }
}
