/*
 * Builds the extended timing block for chips driven through ChipRefreshRate. It uses the shared
 * ExtendedTimingParams computation with modeFlag 0 and chipValue taken from the chip's line time.
 * The refresh multiple chooses the refreshOffset that later replaces the header's lineStart.
 */
package app.led.config;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.control.chip.ChipRefreshRate;

public class ChipTiming extends ExtendedTimingParams {

    protected int[] refreshOffsets = new int[]{0x8b, 0x4b, 0x2b};

    public ChipTiming(Device device, ModuleEditor moduleEditor) {
        super(device, moduleEditor);
        this.modeFlag = 0;
        this.chipValue = getChipLineTime();

        // Multiple 2 maps to 0x8b and 3 to 0x4b; 4 and every unlisted value map to 0x2b.
        int refreshMultiple = this.deviceModel.getRefreshMultiple();
        switch (refreshMultiple) {
            case 2:
                this.refreshOffset = this.refreshOffsets[0];
                break;
            case 3:
                this.refreshOffset = this.refreshOffsets[1];
                break;
            case 4:
            default:
                this.refreshOffset = this.refreshOffsets[2];
                break;
        }
    }

    /**
     * Returns 0 when the editor has no chip; any chip that is not a ChipRefreshRate fails the
     * cast.
     */
    private int getChipLineTime() {
        Chip chip = this.moduleEditor.getIcChip();
        if (chip != null) {
            return ((ChipRefreshRate) chip).getLineTime(this.deviceModel);
        }
        return 0;
    }

}
