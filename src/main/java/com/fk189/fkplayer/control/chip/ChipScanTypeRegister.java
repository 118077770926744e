/*
 * Sets a chip's default device settings and, when a module is attached, writes the module's scan
 * type into bits 11:6 of register 0 in group 3. onModuleAttached changes only that field, in the
 * red, green and blue copies of register 0, and keeps all other bits.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

//==================================================
// 类名: ChipScanTypeRegister
// 说明: 通过寄存器Reg0(11:6)调整扫描类型
//==================================================
public class ChipScanTypeRegister extends Chip {
    //==================================================
    // 构造函数
    //==================================================
    public ChipScanTypeRegister(Context context, int version) {
        super(context, version);
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    //==================================================
    // 显示芯片默认的参数
    //==================================================
    @Override
    public void applyDefaults(DeviceModel mainDevice) {
        // Unlike the refresh-multiple chips, onModuleAttached here reads none of these defaults;
        // it uses only the module's scan type.
        mainDevice.setClockFreq(6);
        mainDevice.setGclkFreq(6);
        mainDevice.setGrayLevel(16);
        mainDevice.setDisplayMode(2);
        mainDevice.setRefreshMultiple(1);
    }

    //==================================================
    // 显示模块发生改变后的处理, 用于更新芯片参数
    //==================================================
    @Override
    public void onModuleAttached(DeviceModel mainDevice, ModuleModel module) {
        // A null module or device leaves the registers unchanged.
        if (module == null) {
            return;
        }

        if (mainDevice == null) {
            return;
        }

        // 扫描类型
        int iNewScanType = ((module.getScanType() > 63) ? 63 : (module.getScanType() - 1)); // Reg0(11:6)
        // 寄存器组3
        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();
        // A null list returns quietly; the scan value computed above is discarded.
        if (registerGroup3List == null) {
            return;
        }
        // Only register 0 is written, so any non-empty list is enough.
        if (registerGroup3List.size() > 0) {
            // Register0: 扫描类型(11:6)
            ChipRegisterModel chipRegisterModel = registerGroup3List.get(0);
            int iRegisterValue = chipRegisterModel.getRedReg();
            // 0xF03F clears bits 11:6 while keeping bits 15:12 and 5:0. Scan type - 1 is shifted
            // into that 6-bit field, with 63 for any scan type above 63; for example, 32 lines
            // store 31 << 6 = 0x7C0.
            iRegisterValue = (iRegisterValue & 0xF03F) | (iNewScanType << 6);
            chipRegisterModel.setRedReg(iRegisterValue);

            iRegisterValue = chipRegisterModel.getGreenReg();
            iRegisterValue = (iRegisterValue & 0xF03F) | (iNewScanType << 6);
            chipRegisterModel.setGreenReg(iRegisterValue);

            iRegisterValue = chipRegisterModel.getBlueReg();
            iRegisterValue = (iRegisterValue & 0xF03F) | (iNewScanType << 6);
            chipRegisterModel.setBlueReg(iRegisterValue);
        }
    }
}
