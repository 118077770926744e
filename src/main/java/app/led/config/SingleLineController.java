/*
 * Extends TimingParams and only sets modeFlag to 1, after the parent constructor has run.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;

public class SingleLineController extends TimingParams {
    public SingleLineController(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);

        modeFlag = 1;
    }
}
