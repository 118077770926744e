/*
 * Supplies grey-level-16 defaults and, when a module is attached, writes the module's scan count
 * into bits 8–12 of the first group-3 register for all three colour channels. It reports default
 * version 2 and no refresh-rate support. The registers from getGroup3Registers are changed in
 * place, and nothing is written when that list is null or empty.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipGrayScale16 extends Chip {

    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipGrayScale16(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

    /**
     * 设备数据的默认值
     * @param deviceModel 设备数据
     */
    @Override
    public void applyDefaults(DeviceModel deviceModel) {
        deviceModel.setClockFreq(6);
        deviceModel.setGclkFreq(6);
        deviceModel.setGrayLevel(16);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(1);
    }

    /**
     * 芯片是否支持刷新率概念
     * @return
     */
    @Override
    public boolean supportsRefresh() {
        return false;
    }

    /**
     * 根据模块设置程序
     * @param deviceModel
     * @param moduleModel
     */
    @Override
    public void onModuleAttached(DeviceModel deviceModel, ModuleModel moduleModel) {
        // Both models are checked, since moduleModel is dereferenced next.
        if (deviceModel == null || moduleModel == null)
            return;

        // Stored minus one; for example, 32 scan lines give 31 << 8 = 0x1F00. Counts above 32
        // reach bit 13, which the mask below keeps, so they are ORed into it.
        int scanType = (moduleModel.getScanType() - 1) << 8;

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 0) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            // 0xE0FF clears only the five-bit scan field (bits 8–12) and keeps bits 13–15 and the
            // low byte of each channel register.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xE0FF) | scanType);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xE0FF) | scanType);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xE0FF) | scanType);
        }
    }
}
