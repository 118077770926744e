/*
 * Supplies grey-level-16 defaults and, when a module is attached, packs the scan count and a
 * refresh-multiple code into the first group-3 register for red, green and blue. It reports
 * default version 2 and no refresh-rate support. Registers from getGroup3Registers are edited in
 * place, and nothing is written if either model is null or the list is null or empty.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipRefreshLevelMask extends Chip {
    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipRefreshLevelMask(Context context, int type) {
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
        if (moduleModel == null)
            return;
        if (deviceModel == null)
            return;

        // Stored minus one from bit 8 upward. Counts 1 to 32 stay in bits 8–12; larger counts
        // reach bits 13–14 and are ORed with the refresh code.
        int scanType = (moduleModel.getScanType() - 1) << 8;
        int refreshMultiple = deviceModel.getRefreshMultiple();
        // Multiples 1, 2 and 3 become the same numbers placed in bits 13–14 (0x2000, 0x4000,
        // 0x6000). Zero, negatives and values above 3 give 0.
        switch(refreshMultiple) {
            case 3:
                refreshMultiple = 0x6000;
                break;
            case 2:
                refreshMultiple = 0x4000;
                break;
            case 1:
                refreshMultiple = 0x2000;
                break;
            default:
                refreshMultiple = 0;
                break;
        }

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 0) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            // 0x80FF clears bits 8–14 and keeps bit 15 and the low byte. Example: 16 scan lines
            // and multiple 2 write 0x0F00 | 0x4000 = 0x4F00 into that space.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0x80FF) | scanType | refreshMultiple);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0x80FF) | scanType | refreshMultiple);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0x80FF) | scanType | refreshMultiple);
        }
    }
}
