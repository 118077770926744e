/*
 * Sets this chip's defaults and, on module attach, writes only the scan count into group-3
 * register 0, bits 6..10, for all three colour words. The device parameter is never read during
 * attach, so only the module and the register list matter. Refresh is reported unsupported and the
 * default version is 2.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipVariantE extends Chip {

    public ChipVariantE(Context context, int chipType) {
        super(context, chipType);
    }

    /// <summary>
    /// 设置默认值
    /// </summary>
    /// <param name="model">设备模型</param>
    @Override
    public void applyDefaults(DeviceModel model)
    {
        model.setClockFreq(6);
        model.setGclkFreq(6);
        model.setGrayLevel(16);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);

        return;
    }

    /// <summary>
    /// 根据模块参数设置寄存器
    /// </summary>
    /// <param name="device">设备模型</param>
    /// <param name="module">模块模型</param>
    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module) {
        if (module == null) {
            return;
        }

        // Scan lines minus one, moved to bits 6..10, which are exactly the bits cleared by 0xF83F.
        // Example: scan type 16 gives 15<<6 = 0x3C0.
        int scanNum = module.getScanType() - 1;
        scanNum <<= 6;

        List<ChipRegisterModel> registers = getGroup3Registers();
        // A single register entry is enough here.
        if (registers == null || registers.size() <= 0) {
            return;
        }

        ChipRegisterModel regModel;
        regModel = registers.get(0);
        regModel.setRedReg((regModel.getRedReg() & 0xF83F) | scanNum);
        regModel.setGreenReg((regModel.getGreenReg() & 0xF83F) | scanNum);
        regModel.setBlueReg((regModel.getBlueReg() & 0xF83F) | scanNum);

        return;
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
