/*
 * Picks lineStartOverride from periodTable using the device model's refresh multiple, after the
 * parent constructor has run.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class FirstRefreshPeriodController extends ScanChipConfig {
    protected int[] periodTable = new int[] {1025, 513, 257, 129};

    public FirstRefreshPeriodController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        int refreshMultiple = device.getDeviceModel().getRefreshMultiple();
        // Multiples above 3 fall back to entry 0 (1025), and 0 to 3 index directly, so 2 gives
        // 257. The multiple must not be negative.
        if (refreshMultiple > 3) {
            lineStartOverride = periodTable[0];
        } else {
            lineStartOverride = periodTable[refreshMultiple];
        }
    }
}
