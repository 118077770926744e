/*
 * A ScanChipConfig subtype that only hands the device and module editor to its superclass.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class CardConfigV2Variant extends ScanChipConfig {

    public CardConfigV2Variant(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
    }

}
