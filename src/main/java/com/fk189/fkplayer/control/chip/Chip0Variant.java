/*
 * Fills device defaults for one chip type, packs scan count, GCLK and refresh settings into
 * group-3 registers when a module is attached, and computes a scan period from those bits.
 * onModuleAttached writes registers 0 and 5 the same way for the red, green and blue words.
 * computeScanPeriod reads only register 5's red word, so its result reflects whatever was last
 * stored there.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class Chip0Variant extends Chip {

    protected int           defaultLimit = 64;
    protected int[]         sizeOptions = { 64, 128, 256, 512 };
    protected int[]         levelValues = { 1, 2, 3, 4, 5, 6, 7, 8 };

    public Chip0Variant(Context context, int chipType) {
        super(context, chipType);
    }

    /// <summary>
    /// 设置默认值
    /// </summary>
    /// <param name="model">设备模型</param>
    @Override
    public void applyDefaults(DeviceModel model)
    {
        // The GCLK default of 6 is under the clamp of 7 in onModuleAttached, so it is written
        // unchanged.
        model.setClockFreq(6);
        model.setGclkFreq(6);
        model.setGrayLevel(13);
        model.setDisplayMode(2);
        model.setRefreshMultiple(0);
        model.setBlankingTime(46);

        return;
    }

    /// <summary>
    /// 根据设备和模块参数设置寄存器
    /// </summary>
    /// <param name="device">设备模型</param>
    /// <param name="module">模块模型</param>
    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module) {
        if (module == null) {
            return;
        }

        if (device == null) {
            return;
        }

        // Clamped to 7 so it fits the three bits 5..7 of register 5.
        int iGCLK = device.getGclkFreq();
        if (iGCLK > 7) {
            iGCLK = 7;
        }

        // Clamped to 3 for the two bits 3..4 of register 5.
        int refreshMultiple = device.getRefreshMultiple();
        if (refreshMultiple > 3) {
            refreshMultiple = 3;
        }

        // Scan lines minus one, capped at 63 for the six bits cleared by 0xFFC0.
        int iScanNum = module.getScanType() - 1;
        if (iScanNum > 63) {
            iScanNum = 63;
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        // More than 7 entries are required even though only 0 and 5 are written here. With fewer
        // entries, or null, no register changes.
        if (registers == null || registers.size() <= 7) {
            return;
        }

        ChipRegisterModel regModel;
        regModel = registers.get(0);
        regModel.setRedReg((regModel.getRedReg() & 0xFFC0) | iScanNum);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFC0) | iScanNum);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFC0) | iScanNum);

        regModel = registers.get(5);
        // The mask 0xFF03 clears bits 2..7, so bit 2 ends up 0. Example: GCLK 6 and refresh 0 give
        // 6<<5 = 0xC0 in the low byte.
        regModel.setRedReg((regModel.getRedReg() & 0xFF03) | (iGCLK << 5) | (refreshMultiple << 3));
        regModel.setGreenReg((regModel.getGreenReg() & 0xFF03) | (iGCLK << 5) | (refreshMultiple << 3));
        regModel.setBlueReg((regModel.getBlueReg() & 0xFF03) | (iGCLK << 5) | (refreshMultiple << 3));

        return;
    }

    /// <summary>
    /// 计算扫描周期
    /// </summary>
    /// <returns>计算扫描周期</returns>
    public int computeScanPeriod(DeviceModel device) {
        // There is no null or size check, so at least 6 group-3 entries must exist.
        List<ChipRegisterModel> registers = getGroup3Registers();
        ChipRegisterModel regModel = registers.get(5);
        // Bits 5..7 plus one, so the scale ranges from 1 to 8.
        int scale = ((regModel.getRedReg() & 0xFF) >> 5) + 1;
        if (scale == 0) {
            scale = 1;
        }

        // Example with low byte 0xC0 (bit 2 clear, so the divisor is 2): scale 7, timeDc = (6 + 0
        // + 161/2)/7 = 86/7 = 12, and timeSwitch = 1*64/7 = 9.
        int timeDc = (6 + (regModel.getRedReg() & 0x03) + (23 * scale / (2 - ((regModel.getRedReg() & 0x04) >> 2)))) / scale;
        int timeSwitch = (1 << ((regModel.getRedReg() & 0x18) >> 3)) * 64 / scale;

        // With the default blanking time of 46 the example gives 12 + 9 + 46 = 67. A sum of zero
        // or below returns 0.
        int period = timeDc + timeSwitch + device.getBlankingTime();
        if (period <= 0) {
            return 0;
        }

        return period;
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
