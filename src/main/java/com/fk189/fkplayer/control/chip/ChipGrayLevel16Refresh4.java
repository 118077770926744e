/*
 * Sets a chip's default device settings and, when a module is attached, packs the module's scan
 * type and the device's refresh multiple into register 0 of group 3. applyDefaults seeds a refresh
 * multiple of 4. onModuleAttached writes a channel field and a hidden-row field into the red,
 * green and blue copies of register 0 and keeps every other bit.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

//==================================================
// 类名: ChipGrayLevel16Refresh4
// 说明: 灰度16, 刷新倍数4的芯片
//==================================================
public class ChipGrayLevel16Refresh4 extends Chip {
    //==================================================
    // 构造函数
    //==================================================
    public ChipGrayLevel16Refresh4(Context context, int version) {
        super(context, version);
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

    //==================================================
    // 显示芯片默认的参数
    //==================================================
    @Override
    public void applyDefaults(DeviceModel mainDevice) {
        // With the multiple set to 4 here, onModuleAttached writes a hidden-row count of 0 unless
        // the multiple is later lowered to 3 or less.
        mainDevice.setClockFreq(6);
        mainDevice.setGclkFreq(4);
        mainDevice.setGrayLevel(16);
        mainDevice.setDisplayMode(2);
        mainDevice.setRefreshMultiple(4);
    }

    //==================================================
    // 显示模块发生改变后的处理, 用于更新芯片参数
    //==================================================
    @Override
    public void onModuleAttached(DeviceModel mainDevice, ModuleModel module) {


        // A null module or device leaves register 0 untouched.
        if (module == null) {
            return;
        }

        if (mainDevice == null) {
            return;
        }
        // 通道数
        int iNewChannelCnt = ((module.getScanType() > 64) ? 63 : (module.getScanType() - 1)) << 7;
        // 隐藏行数
        int iNewHideRowsCnt = (mainDevice.getRefreshMultiple() > 3) ? 0 : (mainDevice.getRefreshMultiple() << 13);
        // 寄存器组3
        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();
        // A null list means there is nothing to update; the two field values computed above are
        // then dropped.
        if (registerGroup3List == null) {
            return;
        }
        // Only register 0 is touched, so any non-empty list is enough.
        if (registerGroup3List.size() > 0) {
            // Register0: 隐藏行数(14:13), 通道数量(12:7)
            ChipRegisterModel chipRegisterModel = registerGroup3List.get(0);
            int iRegisterValue = chipRegisterModel.getRedReg();
            // 0x807F keeps bit 15 and bits 6:0. The channel field is scan type - 1 at bits 12:7,
            // and a scan type above 64 is stored as 63. The hidden-row field is the refresh
            // multiple at bits 14:13 when the multiple is 3 or less, and 0 otherwise. For example,
            // scan 16 with multiple 2 gives 0x780 | 0x4000.
            iRegisterValue = (iRegisterValue & 0x807F) | iNewHideRowsCnt | iNewChannelCnt;
            chipRegisterModel.setRedReg(iRegisterValue);

            iRegisterValue = chipRegisterModel.getGreenReg();
            iRegisterValue = (iRegisterValue & 0x807F) | iNewHideRowsCnt | iNewChannelCnt;
            chipRegisterModel.setGreenReg(iRegisterValue);

            iRegisterValue = chipRegisterModel.getBlueReg();
            iRegisterValue = (iRegisterValue & 0x807F) | iNewHideRowsCnt | iNewChannelCnt;
            chipRegisterModel.setBlueReg(iRegisterValue);
        }
    }
}
