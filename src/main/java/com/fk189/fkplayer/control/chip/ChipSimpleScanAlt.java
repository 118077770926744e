/*
 * Stores the module scan type minus one, capped at 31, in bits 8 to 12 of the first group-3
 * register for each colour, leaving other bits intact through the 0xE0FF mask. Only the module is
 * consulted on attach, and applyDefaults sets clock and gclk 6, gray level 16, display mode 2 and
 * refresh multiple 1.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

/**
 * 简单扫描模式(Alt)
 */
public class ChipSimpleScanAlt extends Chip {

    public ChipSimpleScanAlt(Context context, int type)
    {
        super(context, type);
    }

    @Override
    public void applyDefaults(DeviceModel model) {
        model.setClockFreq(6);
        model.setGclkFreq(6);
        model.setGrayLevel(16);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);
    }

    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module)
    {
        if (module == null) {
            return;
        }

        int scanTypeValue = (module.getScanType() - 1);
        // Five bits are available: scan type 16 becomes 15 << 8 = 0x0F00, and anything above 32 is
        // capped to 0x1F00.
        if (scanTypeValue > 31) {
            scanTypeValue = 31;
        }

        List<ChipRegisterModel> regs = getGroup3Registers();
        // A null or empty register list skips the write entirely.
        if (regs != null && regs.size() > 0) {
            ChipRegisterModel reg0 = regs.get(0);
            reg0.setRedReg((reg0.getRedReg() & 0xE0FF) | (scanTypeValue << 8));
            reg0.setGreenReg((reg0.getGreenReg() & 0xE0FF) | (scanTypeValue << 8));
            reg0.setBlueReg((reg0.getBlueReg() & 0xE0FF) | (scanTypeValue << 8));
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
