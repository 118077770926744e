/*
 * Adds nothing to ScanChipConfig; the constructor only forwards the device and module editor to
 * the parent.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class BaseControllerK extends ScanChipConfig {
    public BaseControllerK(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
    }
}
