/*
 * Computes the scan period, lit time and dead time of a chip from a duty factor and a row time,
 * and writes them into the group-3 chip registers. The constructor seeds four protected limits,
 * and applyDefaults fills a DeviceModel with starting settings. onModuleAttached reads the device
 * and module, calls computeRowTime, then rewrites registers 0 to 4 and, when the list is long
 * enough, register 10, giving the red, green and blue copies the same value. computeRowTime reads
 * only the red copies of registers 2, 3 and 4, and it runs before the rewrite. So the period it
 * feeds into register 1 depends on what those registers held before this call.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import app.commu.task.ClockTable;

import java.util.List;

//==================================================
// 类名: ChipDutyTiming
// 说明: 根据占空比和单行时间调整参数
//==================================================
public class ChipDutyTiming extends Chip {

    //==================================================
    // 构造函数
    //==================================================
    public ChipDutyTiming(Context context, int version) {
        // Subclasses may change these four fields after this call. onModuleAttached reads them,
        // caps scanCountLimit at 64 and replaces refreshLevel with the device's value on every
        // call.
        super(context, version);
        // 扫描计数上限
        scanCountLimit = 64; // Reg2(6:0)
        // 周期上限
        periodLimit = 128; // Reg1
        // 刷新次数
        refreshLevel = 1; // Reg10[7:6]
        // 占空比
        dutyFactor = 0.8; // Reg4[7:3]
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public int getDefaultVersion() {
        return 2;
    }

    // 扫描计数上限
    protected int scanCountLimit;
    // 周期上限
    protected int periodLimit;
    // 刷新次数
    protected int refreshLevel;
    // 占空比
    protected double dutyFactor;

    //==================================================
    // 显示芯片默认的参数
    //==================================================
    @Override
    public void applyDefaults(DeviceModel mainDevice) {
        // onModuleAttached uses the clock value as an index into ClockTable.clockFreqsMhz, and it
        // caps the gclk value at 7.
        mainDevice.setClockFreq(5);
        mainDevice.setGclkFreq(2);
        mainDevice.setGrayLevel(14);
        mainDevice.setDisplayMode(2);
        mainDevice.setRefreshMultiple(1);
    }

    //==================================================
    // 显示模块发生改变后的处理, 用于更新芯片参数
    //==================================================
    @Override
    public void onModuleAttached(DeviceModel mainDevice, ModuleModel module) {


        // A null module or device returns before any register is read or written.
        if (module == null) {
            return;
        }

        if (mainDevice == null) {
            return;
        }

        // Keeps scanCountLimit - 1 within the 7-bit field at bits 6:0 of register 2, even if a
        // subclass raised the limit.
        if (scanCountLimit > 64) {
            scanCountLimit = 64;
        }

        // Only the low two bits of the refresh multiple are kept, which match the 2-bit field at
        // bits 7:6 of register 10; for example, a multiple of 5 becomes 1.
        refreshLevel = mainDevice.getRefreshMultiple() & 0x03;
        if (refreshLevel > 3) {
            refreshLevel = 3;
        }

        // fClk fills bits 2:0 of register 4 and also scales the lit and dead times below, so it is
        // capped at 7.
        int fClk = mainDevice.getGclkFreq();
        if (fClk > 7) {
            fClk = 7;
        }

        // 扫描类型
        int iNewScanType = ((module.getScanType() > 31) ? 31 : (module.getScanType() - 1)); // Reg0(4:0)

        // 周期值
        int iRowTime = computeRowTime(mainDevice); // 单行时间
        // Period = clock in Hz / (row time * 60 * scan type), capped at 128 so that period - 1
        // fits the 7 bits of register 1. For example, a 10 MHz entry with row time 100 and scan
        // type 16 gives 10000000 / 96000 = 104, stored as 103.
        int iPeriodValue = (int) (ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] * 1000000.0f / (iRowTime * 60 * module.getScanType()));
        iPeriodValue = iPeriodValue > 128 ? 128 : iPeriodValue;
        // 点亮时间
        double fMinTime = dutyFactor * 0.4 * ClockTable.clockFreqsMhz[mainDevice.getClockFreq()];
        // Lit time = dutyFactor * 0.4 * clock MHz * (fClk + 1) - 1, truncated and capped at 31 for
        // the 5-bit field at bits 7:3 of register 4. With the default 0.8, a 10 MHz entry and fClk
        // 2: 0.32 * 10 * 3 - 1 = 8.6, stored as 8.
        int iTimerLightValue = (int) (fMinTime * (fClk + 1) - 1);
        iTimerLightValue = iTimerLightValue > 31 ? 31 : iTimerLightValue;
        // 定空时间
        int iDefineTime = (int) (ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] * 0.4 * (fClk + 1) / 2 - 1);
        // Dead time = clock MHz * 0.4 * (fClk + 1) / 2 - 1, capped at 15 for the low 4 bits of
        // register 3; a 10 MHz entry with fClk 2 gives 12 / 2 - 1 = 5.
        iDefineTime = iDefineTime > 15 ? 15 : iDefineTime;

        // 寄存器组3
        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();
        // A null list stops here: the values above are computed, but nothing is written.
        if (registerGroup3List == null) {
            return;
        }
        // Registers 0 to 4 are written only when the list holds at least eight entries; register
        // 10 has its own size check further down.
        if (registerGroup3List.size() > 7) {
            // Register0: 扫描类型(5:0)
            ChipRegisterModel chipRegisterModel = registerGroup3List.get(0);
            //寄存器0
            int redValue = chipRegisterModel.getRedReg();
            // Each write keeps the bits outside the field and ORs in the new value. 0xFFC0 clears
            // bits 5:0, so a 32-line module stores 31 as its scan type.
            redValue = (redValue & 0xFFC0) | iNewScanType;
            chipRegisterModel.setRedReg(redValue);
            int greenValue = chipRegisterModel.getGreenReg();
            greenValue = (greenValue & 0xFFC0) | iNewScanType;
            chipRegisterModel.setGreenReg(greenValue);
            int blueValue = chipRegisterModel.getBlueReg();
            blueValue = (blueValue & 0xFFC0) | iNewScanType;
            chipRegisterModel.setBlueReg(blueValue);
            ChipRegisterModel chipRegisterModel1 = registerGroup3List.get(1);
            //寄存器1
            int redValue1 = chipRegisterModel1.getRedReg();
            // 0xFF80 clears bits 6:0 before the period minus one is ORed in.
            redValue1 = (redValue1 & 0xFF80) | (iPeriodValue - 1);
            chipRegisterModel1.setRedReg(redValue1);
            int greenValue1 = chipRegisterModel1.getGreenReg();
            greenValue1 = (greenValue1 & 0xFF80) | (iPeriodValue - 1);
            chipRegisterModel1.setGreenReg(greenValue1);
            int blueValue1 = chipRegisterModel1.getBlueReg();
            blueValue1 = (blueValue1 & 0xFF80) | (iPeriodValue - 1);
            chipRegisterModel1.setBlueReg(blueValue1);
            ChipRegisterModel chipRegisterModel2 = registerGroup3List.get(2);
            //寄存器2
            int redValue2 = chipRegisterModel2.getRedReg();
            // With the default limit of 64, this stores 63; computeRowTime later reads these same
            // bits back.
            redValue2 = (redValue2 & 0xFF80) | (scanCountLimit - 1);
            chipRegisterModel2.setRedReg(redValue2);
            int greenValue2 = chipRegisterModel2.getGreenReg();
            greenValue2 = (greenValue2 & 0xFF80) | (scanCountLimit - 1);
            chipRegisterModel2.setGreenReg(greenValue2);
            int blueValue2 = chipRegisterModel2.getBlueReg();
            blueValue2 = (blueValue2 & 0xFF80) | (scanCountLimit - 1);
            chipRegisterModel2.setBlueReg(blueValue2);
            ChipRegisterModel chipRegisterModel3 = registerGroup3List.get(3);
            //寄存器3
            int redValue3 = chipRegisterModel3.getRedReg();
            // 0xFFF0 clears only the low nibble, so bits 7:4 of register 3, which computeRowTime
            // also reads, keep their previous value.
            redValue3 = (redValue3 & 0xFFF0) | iDefineTime;
            chipRegisterModel3.setRedReg(redValue3);
            int greenValue3 = chipRegisterModel3.getGreenReg();
            greenValue3 = (greenValue3 & 0xFFF0) | iDefineTime;
            chipRegisterModel3.setGreenReg(greenValue3);
            int blueValue3 = chipRegisterModel3.getBlueReg();
            blueValue3 = (blueValue3 & 0xFFF0) | iDefineTime;
            chipRegisterModel3.setBlueReg(blueValue3);
            ChipRegisterModel chipRegisterModel4 = registerGroup3List.get(4);
            //寄存器4
            int redValue4 = chipRegisterModel4.getRedReg();
            // 0xFF00 clears bits 7:0; fClk goes into bits 2:0 and the lit time into bits 7:3.
            // computeRowTime uses the same bits 2:0, plus one, as its divisor.
            redValue4 = (redValue4 & 0xFF00) | fClk | (iTimerLightValue << 3);
            chipRegisterModel4.setRedReg(redValue4);
            int greenValue4 = chipRegisterModel4.getGreenReg();
            greenValue4 = (greenValue4 & 0xFF00) | fClk | (iTimerLightValue << 3);
            chipRegisterModel4.setGreenReg(greenValue4);
            int blueValue4 = chipRegisterModel4.getBlueReg();
            blueValue4 = (blueValue4 & 0xFF00) | fClk | (iTimerLightValue << 3);
            chipRegisterModel4.setBlueReg(blueValue4);

            // Register 10 is written only when the list holds at least eleven entries; 0xFF3F
            // clears bits 7:6 for the refresh level.
            if (registerGroup3List.size() > 10) {
                ChipRegisterModel chipRegisterModel10 = registerGroup3List.get(10);
                //寄存器10
                int redValue10 = chipRegisterModel10.getRedReg();
                redValue10 = (redValue10 & 0xFF3F) | (refreshLevel << 6);
                chipRegisterModel10.setRedReg(redValue10);
                int greenValue10 = chipRegisterModel10.getGreenReg();
                greenValue10 = (greenValue10 & 0xFF3F) | (refreshLevel << 6);
                chipRegisterModel10.setGreenReg(greenValue10);
                int blueValue10 = chipRegisterModel10.getBlueReg();
                blueValue10 = (blueValue10 & 0xFF3F) | (refreshLevel << 6);
                chipRegisterModel10.setBlueReg(blueValue10);
            }
        }
    }

    /**
     * 计算单行时间
     */
    public int computeRowTime(DeviceModel mainDevice) {
        // A null device yields 0. Otherwise the result comes only from the red copies of registers
        // 2, 3 and 4 plus the device blanking time.
        if (mainDevice == null)
            return 0;

        int iRowTime = 0;
        int iRt1 = 0;
        int iGClk = 0;
        int iLChoose = 0;

        // 寄存器组3
        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();

        // Expects a non-null list with at least five entries, because indices 2 to 4 are read with
        // no size check.
        ChipRegisterModel chipRegisterModel2 = registerGroup3List.get(2);
        //寄存器2
        int redValue2 = chipRegisterModel2.getRedReg();

        ChipRegisterModel chipRegisterModel3 = registerGroup3List.get(3);
        //寄存器3
        int redValue3 = chipRegisterModel3.getRedReg();

        ChipRegisterModel chipRegisterModel4 = registerGroup3List.get(4);
        //寄存器4
        int redValue4 = chipRegisterModel4.getRedReg();

        // The divisor is bits 2:0 of register 4 plus one, so it ranges from 1 to 8 and is never
        // zero.
        iLChoose = (redValue4 & 0x0007) + 1;
        // Both nibbles of register 3, each plus one and doubled, are added to bits 6:0 of register
        // 2 plus one, times four. For example, register 2 low bits 63 and register 3 low byte 0x55
        // give 12 + 12 + 256 = 280; register 4 low bits 2 then give 280 / 3 = 93 by integer
        // division, and the blanking time is added to that.
        iRt1 = (((redValue3 & 0x00F0) >> 4) + 1) * 2 + ((redValue3 & 0x000F) + 1) * 2
                + ((redValue2 & 0x007F) + 1) * 4;
        iGClk = iRt1 / iLChoose;
        iRowTime = iGClk + mainDevice.getBlankingTime();

        return iRowTime;
    }
}
