/*
 * On module attach, writes the scan count and refresh multiple, then picks a timing row by the
 * device's clock-frequency band and encodes it into group-3 register 8. It then decodes registers
 * 8, 1 and 4 into a clock count and stores a two-bit range code in register 0. getLineTime repeats
 * the same line-time formula from the stored registers. Its result matches the value
 * onModuleAttached used as long as registers 1, 4 and 8 and the blanking time are unchanged in
 * between.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import app.commu.task.ClockTable;

import java.util.List;

public class ChipPwmTiming extends Chip {
    /**
     * Each row is {line time, pwm-per-line exponent in the third slot, gclk exponent in the second
     * slot}, encoded into register 8 as (first - 9) << 1, second << 6 and third << 4. Only row 0
     * of this table is used, for clocks between 4 and 8 and as the fallback.
     */
    protected int[][] timingTableA = {
            {10, 0, 2}, {16, 0, 2},
            {10, 0, 1}, {16, 0, 1},
            {10, 0, 0}, {12, 0, 0}};
    /**
     * Every row here has gclk exponent 1; only row 1, {10, 1, 1}, is used, for clocks between 8
     * and 16.
     */
    protected int[][] timingTableB = {
            {10, 1, 2},
            {10, 1, 1}, {16, 1, 1},
            {10, 1, 0}, {12, 1, 0}, {16, 1, 0}};
    /**
     * Every row here has gclk exponent 2; only row 2, {10, 2, 0}, is used, for clocks between 16
     * and 32.
     */
    protected int[][] timingTableC = {
            {10, 2, 1}, {16, 2, 1},
            {10, 2, 0}, {16, 2, 0}};

    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipPwmTiming(Context context, int type) {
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
        deviceModel.setGclkFreq(1);
        deviceModel.setGrayLevel(16);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(2);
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

        // Not clamped; the 0xFFC0 mask below gives it six bits, so scan counts 1 to 64 fit.
        int scanType = moduleModel.getScanType() - 1;
        // Capped at 3 for the two-bit field at bits 2–3 of register 4, where getLineTime reads it
        // back.
        int refreshMultiple = deviceModel.getRefreshMultiple();
        if (refreshMultiple > 3)
            refreshMultiple = 3;
        deviceModel.getClockFreq();

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        // Only emptiness is checked, but indices 1, 4 and 8 are used below, so at least nine
        // registers are needed.
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 0) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFFC0) | scanType);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFFC0) | scanType);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFFC0) | scanType);

            chipRegisterModel = group3ChipRegisters.get(4);
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFFF3) | (refreshMultiple << 2));
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFFF3) | (refreshMultiple << 2));
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFFF3) | (refreshMultiple << 2));

            int i;

            // ClockTable.frequencies is indexed by the device's clock setting. Exact boundaries
            // such as 8.0 or 16.0, values at or below 4 and values of 32 or more match no band and
            // fall to the last branch.
            if (ClockTable.frequencies[deviceModel.getClockFreq()] > 4.0F &&
                    ClockTable.frequencies[deviceModel.getClockFreq()] < 8.0F) {
                chipRegisterModel = group3ChipRegisters.get(8);
                // 0xFF00 replaces the whole low byte. Row {10, 0, 2} encodes as (1 << 1) | (0 <<
                // 6) | (2 << 4) = 0x22.
                chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
                chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
                chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
            } else if (ClockTable.frequencies[deviceModel.getClockFreq()] > 8.0F &&
                    ClockTable.frequencies[deviceModel.getClockFreq()] < 16.0F) {
                chipRegisterModel = group3ChipRegisters.get(8);
                // Row {10, 1, 1} encodes as 0x02 | 0x40 | 0x10 = 0x52.
                chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF00) |
                        ((timingTableB[1][0] - 9) << 1) | (timingTableB[1][1] << 6) | (timingTableB[1][2] << 4));
                chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF00) |
                        ((timingTableB[1][0] - 9) << 1) | (timingTableB[1][1] << 6) | (timingTableB[1][2] << 4));
                chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF00) |
                        ((timingTableB[1][0] - 9) << 1) | (timingTableB[1][1] << 6) | (timingTableB[1][2] << 4));
            } else if (ClockTable.frequencies[deviceModel.getClockFreq()] > 16.0F &&
                    ClockTable.frequencies[deviceModel.getClockFreq()] < 32.0F) {
                chipRegisterModel = group3ChipRegisters.get(8);
                // Row {10, 2, 0} encodes as 0x02 | 0x80 = 0x82.
                chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF00) |
                        ((timingTableC[2][0] - 9) << 1) | (timingTableC[2][1] << 6) | (timingTableC[2][2] << 4));
                chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF00) |
                        ((timingTableC[2][0] - 9) << 1) | (timingTableC[2][1] << 6) | (timingTableC[2][2] << 4));
                chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF00) |
                        ((timingTableC[2][0] - 9) << 1) | (timingTableC[2][1] << 6) | (timingTableC[2][2] << 4));
            } else {
                // Same row as the 4–8 band, so this also writes 0x22.
                chipRegisterModel = group3ChipRegisters.get(8);
                chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
                chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
                chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF00) |
                        ((timingTableA[0][0] - 9) << 1) | (timingTableA[0][1] << 6) | (timingTableA[0][2] << 4));
            }

            chipRegisterModel = group3ChipRegisters.get(8);
            int lineTime = ((chipRegisterModel.getRedReg() & 0x0E) >> 1) + 9;
            int tpwmPerLine = 1 << ((chipRegisterModel.getRedReg() & 0x30) >> 4);
            int gclkMultiplier = 1 << ((chipRegisterModel.getRedReg() & 0xC0) >> 6);
            float clockFactor = (float)lineTime / (float) (tpwmPerLine * gclkMultiplier);

            //scan_time_factor
            chipRegisterModel = group3ChipRegisters.get(1);
            // The low five bits n give 24 + 2n, a range of 24 to 86; for example, n = 4 gives 32.
            int scanTimeFactor = (chipRegisterModel.getRedReg() & 0x1F);
            scanTimeFactor = 24 + scanTimeFactor * 2;

            int tpwmBase = 1024;

            // Gives 1024, 512, 256 or 128 steps for refresh multiples 0 to 3.
            int gclkSteps = tpwmBase / (1 << refreshMultiple);

            // Example: scan factor 32, 512 steps, clockFactor 2.5 and blanking 0 give (32 + 512) /
            // 2.5 = 217.6, truncated to 217.
            int tpwmSum = (int) (((float) (scanTimeFactor + gclkSteps) / clockFactor) + deviceModel.getBlankingTime());

            // 传输速率
            int baud= 208333;
            // The division is integer and runs before the multiply; a scan count or tpwmSum of
            // zero divides by zero. Example: 16 scan lines and tpwmSum 217 give 208333 / 3472 =
            // 60, times 512 = 30720, minus 1 = 30719.
            int tclk = gclkSteps * (baud / (moduleModel.getScanType() * tpwmSum)) - 2 + 1;
            // Larger counts pick smaller codes: below 8192 gives 3, below 16384 gives 2, below
            // 32768 gives 1, and anything higher gives 0. The example 30719 gives 1.
            if( tclk < 8192)
                i=3;
            else if( (tclk>=8192) && (tclk<16384) )
                i=2;
            else if( (tclk>=16384) && (tclk<32768) )
                i=1;
            else
                i=0;

            chipRegisterModel = group3ChipRegisters.get(0);
            // 0xFF3F clears bits 6–7 of register 0; the earlier scan write kept them, so only this
            // code changes there.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF3F) | (i << 6));
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF3F) | (i << 6));
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF3F) | (i << 6));
        }
    }

    /**
     * 跟据传入的参数计算行时间(输出的是像素时钟个数)
     * @param deviceModel
     * @return
     */
    public int getLineTime(DeviceModel deviceModel) {
        // Reads indices 1, 4 and 8 without a null or size check, so the list must hold at least
        // nine registers.
        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();

        ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(8);
        int lineTime = ((chipRegisterModel.getRedReg() & 0x0E) >> 1) + 9;
        int tpwmPerLine = 1 << ((chipRegisterModel.getRedReg() & 0x30) >> 4);
        int gclkMultiplier = 1 << ((chipRegisterModel.getRedReg() & 0xC0) >> 6);
        float clockFactor = (float)lineTime / (float) (tpwmPerLine * gclkMultiplier);

        chipRegisterModel = group3ChipRegisters.get(1);
        int scanTimeFactor = (chipRegisterModel.getRedReg() & 0x1F);
        scanTimeFactor = 24 + scanTimeFactor * 2;

        chipRegisterModel = group3ChipRegisters.get(4);
        // Recovers the capped refresh multiple that onModuleAttached wrote into bits 2–3.
        int refreshMultiple = (chipRegisterModel.getRedReg() & 0x0C) >> 2;

        int gclkSteps = 1024 / (1 << refreshMultiple);

        // Same expression as tpwmSum in onModuleAttached; with the earlier example values it
        // returns 217.
        return (int) (((float) (scanTimeFactor + gclkSteps) / clockFactor) + deviceModel.getBlankingTime());
    }
}
