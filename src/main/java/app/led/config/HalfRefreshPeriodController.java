/*
 * Sets lineStartOverride from a two-entry periodTable chosen by the device model's refresh
 * multiple.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class HalfRefreshPeriodController extends ScanChipConfig {
    protected int[] periodTable = new int[] {257, 129};

    public HalfRefreshPeriodController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        int refreshMultiple = device.getDeviceModel().getRefreshMultiple();
        // Only a multiple of 2 selects 257. The value 3 and every other value, including 0 and 1,
        // select 129 through default.
        switch (refreshMultiple) {
            case 2:
                lineStartOverride = periodTable[0];
                break;
            case 3:
            default :
                lineStartOverride = periodTable[1];
                break;
        }
    }
}
