/*
 * Supplies defaults with refresh multiple 3 and, when a module is attached, writes a capped scan
 * count and a two-valued refresh code into the first group-3 register for all three colour
 * channels. It reports default version 2 and no refresh-rate support. Nothing is written if either
 * model is null or the register list is null or empty.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipRefreshMultiplier3 extends Chip {
    public ChipRefreshMultiplier3(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

    @Override
    public void applyDefaults(DeviceModel deviceModel) {
        deviceModel.setClockFreq(6);
        deviceModel.setGclkFreq(6);
        deviceModel.setGrayLevel(16);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(3);
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public void onModuleAttached(DeviceModel deviceModel, ModuleModel moduleModel) {
        if (moduleModel == null)
            return;
        if (deviceModel == null)
            return;

        int scanType;
        // Any count above 16 writes 0xF00, the same value as a 16-scan module, so counts 1 to 16
        // fill bits 8–11.
        if (moduleModel.getScanType() > 16) {
            scanType = 0xF00;
        } else {
            scanType = (moduleModel.getScanType() - 1) << 8;
        }

        int refreshMultiple;
        // Only multiple 2 gives 0x4000; every other value, including the default 3, writes 0x6000.
        if (deviceModel.getRefreshMultiple() != 2) {
            refreshMultiple = 0x6000;
        } else {
            refreshMultiple = 0x4000;
        }

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 0) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            // 0x90FF keeps bit 15, bit 12 and the low byte, and clears bits 8–11 and 13–14 for the
            // scan and refresh fields.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0x90FF) | scanType | refreshMultiple);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0x90FF) | scanType | refreshMultiple);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0x90FF) | scanType | refreshMultiple);
        }
    }
}
