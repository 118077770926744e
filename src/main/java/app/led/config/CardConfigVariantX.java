/*
 * A ScanChipConfig subtype that only hands the device and module editor to its superclass.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class CardConfigVariantX extends ScanChipConfig {

    public CardConfigVariantX(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
    }

}
