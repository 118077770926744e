/*
 * Adds nothing to ScanChipConfig; the constructor only hands the device and module editor to the
 * parent.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class BaseControllerJ extends ScanChipConfig {
    public BaseControllerJ(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
    }
}
