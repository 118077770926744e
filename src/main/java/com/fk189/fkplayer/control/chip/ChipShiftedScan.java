/*
 * Writes the module scan type minus one into bits 8 to 12 of the first group-3 register for all
 * three colours, after clearing those bits with 0xE0FF. applyDefaults provides the device settings
 * this chip starts from, and refresh support is reported as absent.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipShiftedScan extends Chip {

    public ChipShiftedScan(Context context, int type) {
        super(context, type);
    }

    @Override
    public void applyDefaults(DeviceModel model) {
        model.setClockFreq(4);
        model.setGclkFreq(4);
        model.setGrayLevel(16);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);
    }

    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module) {
        // The device is never read, so only a null module, or a null or empty register list,
        // prevents the write.
        if (module == null) {
            return;
        }

        int scanTypeValue = module.getScanType() - 1;
        // Example: scan type 16 becomes 15, shifted to 0x0F00.
        scanTypeValue <<= 8;

        List<ChipRegisterModel> regs = getGroup3Registers();
        if (regs != null && regs.size() > 0) {
            ChipRegisterModel reg0 = regs.get(0);
            reg0.setRedReg((reg0.getRedReg() & 0xE0FF) | scanTypeValue);
            reg0.setGreenReg((reg0.getGreenReg() & 0xE0FF) | scanTypeValue);
            reg0.setBlueReg((reg0.getBlueReg() & 0xE0FF) | scanTypeValue);
        }
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

}
