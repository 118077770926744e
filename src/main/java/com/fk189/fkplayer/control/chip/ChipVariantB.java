/*
 * Derives chip timing values on module attach from the device's clock frequency, GCLK divider and
 * refresh setting. It writes scan count, a gamma count capped at 128, a pixel count, a
 * falling-edge width and a blanking pulse into group-3 registers 0–4, and the refresh multiple
 * into register 10 when it exists. computeScanPeriod reads pulse, edge and divider bits back from
 * registers 2–4. Attach calls it before rewriting them, so the gamma uses the register values from
 * before the call.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import app.commu.task.ClockTable;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipVariantB extends Chip {

    /**
     * Written as pixelCount − 1 into register 2's 7-bit field, hence the cap of 128 in
     * onModuleAttached.
     */
    protected int           pixelCount = 32;
    protected int           initialCount = 128;
    protected int           refreshMultiple = 1;
    /**
     * Scales the blanking pulse width computed in onModuleAttached.
     */
    protected double        dutyFactor = 0.8;

    public ChipVariantB(Context context, int chipType) {
        super(context, chipType);
    }

    /// <summary>
    /// 设置默认值
    /// </summary>
    /// <param name="model">设备模型</param>
    @Override
    public void applyDefaults(DeviceModel model) {
        model.setClockFreq(5);
        model.setGclkFreq(2);
        model.setGrayLevel(14);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);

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

        if (pixelCount > 128) {
            pixelCount = 128;
        }

        // The two-bit mask gives a range of 0..3. The value goes to bits 6..7 of register 10 and
        // stays in this field between calls.
        refreshMultiple = device.getRefreshMultiple() & 3;
        if (refreshMultiple > 3) {
            refreshMultiple = 3;
        }

        int iGCLK = device.getGclkFreq();
        if (iGCLK > 7) {
            iGCLK = 7;
        }

        // Capped at 15 even though the mask 0xFFC0 clears six bits.
        int iScanNum = module.getScanType() - 1;
        if (iScanNum > 15) {
            iScanNum = 15;
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        if (registers == null || registers.size() <= 7) {
            return;
        }

        // Uses register contents from before the writes below. The high nibble of register 3, read
        // as "fall", is never written here.
        int period = computeScanPeriod(device);
        int gamma = (int)(ClockTable.frequencies[device.getClockFreq()] * 1000000 / (period * 60 * module.getScanType()));
        int maxCount = 128;
        // maxCount − 1 must fit register 1's 7 bits, so gamma above 128 falls back to 128.
        if (gamma <= 128) {
            maxCount = gamma;
        }

        // 0.4 × dutyFactor × frequency × (iGCLK + 1) − 1, capped at 31 for bits 3..7 of register
        // 4. Example: entry 25 and iGCLK 2 give 0.32*25*3 − 1 = 23.
        int blankingPulse = (int)(0.4 * dutyFactor * ClockTable.frequencies[device.getClockFreq()] * (iGCLK + 1) - 1);
        if (blankingPulse > 31) {
            blankingPulse = 31;
        }

        // Example: entry 25 and iGCLK 2 give 0.4*25*3/2 − 1 = 14. The value goes into register 3's
        // low nibble, which computeScanPeriod reads as "rise".
        int fallingEdge = (int)(0.4 * ClockTable.frequencies[device.getClockFreq()] * (iGCLK + 1) / 2 - 1);
        if (fallingEdge > 15) {
            fallingEdge = 15;
        }

        float scanClock = ClockTable.frequencies[device.getClockFreq()];

        ChipRegisterModel regModel;
        regModel = registers.get(0);
        regModel.setRedReg((regModel.getRedReg() & 0xFFC0) | iScanNum);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFC0) | iScanNum);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFC0) | iScanNum);

        regModel = registers.get(1);
        regModel.setRedReg((regModel.getRedReg() & 0xFF80) | (maxCount - 1));
        regModel.setGreenReg((regModel.getGreenReg() & 0xFF80) | (maxCount - 1));
        regModel.setBlueReg((regModel.getBlueReg() & 0xFF80) | (maxCount - 1));

        regModel = registers.get(2);
        regModel.setRedReg((regModel.getRedReg() & 0xFF80) | (pixelCount - 1));
        regModel.setGreenReg((regModel.getGreenReg() & 0xFF80) | (pixelCount - 1));
        regModel.setBlueReg((regModel.getBlueReg() & 0xFF80) | (pixelCount - 1));

        regModel = registers.get(3);
        regModel.setRedReg((regModel.getRedReg() & 0xFFF0) | fallingEdge);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFF0) | fallingEdge);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFF0) | fallingEdge);

        regModel = registers.get(4);
        // Bits 0..2 hold iGCLK, which computeScanPeriod reads back as the divider, and bits 3..7
        // hold blankingPulse.
        regModel.setRedReg((regModel.getRedReg() & 0xFF00) | iGCLK | (blankingPulse << 3));
        regModel.setGreenReg((regModel.getGreenReg() & 0xFF00) | iGCLK | (blankingPulse << 3));
        regModel.setBlueReg((regModel.getBlueReg() & 0xFF00) | iGCLK | (blankingPulse << 3));

        // Register 10 is optional; lists of 8 to 10 entries skip the refresh write.
        if (registers.size() > 10) {
            regModel = registers.get(10);
            regModel.setRedReg((regModel.getRedReg() & 0xFF3F) | (refreshMultiple << 6));
            regModel.setGreenReg((regModel.getGreenReg() & 0xFF3F) | (refreshMultiple << 6));
            regModel.setBlueReg((regModel.getBlueReg() & 0xFF3F) | (refreshMultiple << 6));
        }

        return;
    }

    /// <summary>
    /// 计算扫描周期
    /// </summary>
    /// <returns>计算扫描周期</returns>
    public int computeScanPeriod(DeviceModel device) {
        if (device == null) {
            return 0;
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        ChipRegisterModel regPulseLow = registers.get(2);
        ChipRegisterModel regFallAndRise = registers.get(3);
        ChipRegisterModel regClock = registers.get(4);

        int fall = (regFallAndRise.getRedReg() & 0xF0) >> 4;
        int rise = (regFallAndRise.getRedReg() & 0x0F);
        int pulse = (regPulseLow.getRedReg() & 0x7F);
        int div = (regClock.getRedReg() & 0x07);

        // Example: fall 0, rise 14, pulse 31 and div 2 give 2 + 30 + 128 = 160, then 160/3 = 53
        // plus blanking time. There is no register null check, so at least 5 entries must exist.
        int sum = (fall + 1) * 2 + (rise + 1) * 2 + (pulse + 1) * 4;
        int scanCycle = sum / (div + 1) + device.getBlankingTime();

        return scanCycle;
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
