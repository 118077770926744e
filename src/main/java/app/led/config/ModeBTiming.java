/*
 * A TimingParams with modeFlag set to 1 after its superclass constructor, so readHeader takes the
 * channel-based branch.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class ModeBTiming extends TimingParams {

    public ModeBTiming(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
        this.modeFlag = 1;
    }
}
