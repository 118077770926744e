/*
 * Sets up a 16-level gray chip. applyDefaults writes fixed clock, gray, display and refresh
 * settings into a DeviceModel. onModuleAttached then packs the module's scan type and the device's
 * refresh multiple into the first group-3 register, and puts msbFlag into bit 15 of the second.
 * Both it and readRedRegister work on the list from the parent's getGroup3Registers and change its
 * entries in place.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class Chip16Gray extends Chip {
    /**
     * Bit written into bit 15 of the second group-3 register's red, green and blue values;
     * protected, so a subclass can change it.
     */
    protected int msbFlag = 1;

    public Chip16Gray(Context context, int version) {
        super(context, version);
    }

    @Override
    public void applyDefaults(DeviceModel device) {
        device.setClockFreq(6);
        device.setGclkFreq(6);
        device.setGrayLevel(16);
        device.setDisplayMode(2);
        device.setRefreshMultiple(2);
    }

    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module) {
        if (module == null) {
            return;
        }
        if (device == null) {
            return;
        }
        // The scan type is stored minus one, from bit 8 upward; for example, scan type 4 gives 3
        // << 8 = 0x300.
        int scanType = ((module.getScanType() - 1) << 8);
        int refreshMultiple = device.getRefreshMultiple();
        int refreshMultipleValue = 0;
        // Multiples 1, 2 and 3 map to 0x2000, 0x4000 and 0x6000, which is bits 13–14; any other
        // multiple leaves the value at 0.
        switch (refreshMultiple) {
            case 1:
                refreshMultipleValue = 8192;
                break;
            case 2:
                refreshMultipleValue = 16384;
                break;
            case 3:
                refreshMultipleValue = 24576;
                break;
        }
        List<ChipRegisterModel> group3Registers = getGroup3Registers();
        // At least two registers are needed because indexes 0 and 1 are both written; with fewer,
        // nothing changes.
        if (group3Registers != null && group3Registers.size() > 1) {
            ChipRegisterModel register = group3Registers.get(0);
            // Mask 0x80ff keeps bit 15 and the low byte and clears bits 8–14 before the OR; for
            // example, 0xFFFF with scan type 4 and multiple 2 becomes 0xC3FF.
            register.setRedReg(register.getRedReg() & 0x80ff | scanType | refreshMultipleValue);
            register.setGreenReg(register.getGreenReg() & 0x80ff | scanType | refreshMultipleValue);
            register.setBlueReg(register.getBlueReg() & 0x80ff | scanType | refreshMultipleValue);
            register = group3Registers.get(1);
            // Mask 0x7fff clears only bit 15, then msbFlag goes there and the other bits stay as
            // they were.
            register.setRedReg(register.getRedReg() & 0x7fff | (msbFlag << 15));
            register.setGreenReg(register.getGreenReg() & 0x7fff | (msbFlag << 15));
            register.setBlueReg(register.getBlueReg() & 0x7fff | (msbFlag << 15));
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

    /**
     * Returns the red value of the first group-3 register, or 0 when there are fewer than two
     * registers; the device argument is not read.
     */
    public int readRedRegister(DeviceModel device) {
        List<ChipRegisterModel> group3Registers = getGroup3Registers();
        if (group3Registers != null && group3Registers.size() > 1) {
            ChipRegisterModel register = group3Registers.get(0);
            return register.getRedReg();
        }
        return 0;
    }
}
