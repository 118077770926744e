/*
 * Derives timing fields from a device and a module and packs them into the group-3 register list,
 * with red, green and blue set alike. onModuleAttached caps its inputs and calls
 * computeRefreshPeriod, which reads reg2, reg3 and reg4 before they are rewritten. It then clears
 * each bit field with a mask and ORs in the new value, leaving the other bits as they were. The
 * clock value comes from ClockTable.clockFrequencies, indexed by the device clock setting.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import app.commu.task.ClockTable;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipAdaptiveTiming extends Chip {

    /**
     * Written as maxLineCount minus one into the low 7 bits of reg2, and capped at 64 before use,
     * so the stored value is at most 63.
     */
    protected int maxLineCount = 64;

    /**
     * Two-bit value for bits 6 and 7 of reg10, capped at 3 before use.
     */
    protected int shiftMode = 2;

    protected double dutyRatio = 0.8;

    public ChipAdaptiveTiming(Context context, int type)
    {
        super(context, type);
    }

    @Override
    public void applyDefaults(DeviceModel model) {
        model.setClockFreq(5);
        model.setGclkFreq(3);
        model.setGrayLevel(13);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);
    }

    @Override
    public void onModuleAttached(DeviceModel device, ModuleModel module)
    {
        // If either model is null, no register is touched.
        if (module == null) {
            return;
        }

        if (device == null) {
            return;
        }

        if (maxLineCount > 64) {
            maxLineCount = 64;
        }

        if (shiftMode > 3) {
            shiftMode = 3;
        }

        int gclkFreq = device.getGclkFreq();
        if (gclkFreq > 7) {
            gclkFreq = 7;
        }

        // Scan type minus one goes into the low 6 bits of reg0, so it is capped at 63.
        int scanTypeValue = module.getScanType() - 1;
        if (scanTypeValue > 63) {
            scanTypeValue = 63;
        }

        // Must run before the writes below: it reads the register values left by the previous
        // call, not the ones computed here.
        int refreshTime = computeRefreshPeriod(device);
        // Table entry times one million, divided by period times 60 times scan type, then capped
        // at 64. A zero divisor gives float infinity, which the int cast and the cap turn into 64.
        int refreshRate = (int) (ClockTable.clockFrequencies[device.getClockFreq()] * 1000000.0f /
                (refreshTime * 60 * module.getScanType()));
        if (refreshRate > 64) {
            refreshRate = 64;
        }

        // Example: a table entry of 10 with gclkFreq 3 gives 0.8*0.4*10*4 - 1 = 11.8, truncated to
        // 11, within the 31 cap of the 5-bit field.
        double dutyTimesClock = (dutyRatio * 0.4 * ClockTable.clockFrequencies[device.getClockFreq()]);
        double dutyEffective = dutyTimesClock * (gclkFreq + 1);
        int dutyValue = (int) (dutyEffective - 1.0);
        if (dutyValue > 31) {
            dutyValue = 31;
        }

        // Same clock scaling, without the duty ratio, then halved: an entry of 10 with gclkFreq 3
        // gives 4*4/2 - 1 = 7, capped at 15.
        double delayTimesClock = (ClockTable.clockFrequencies[device.getClockFreq()] * 0.4);
        double delayEffective = delayTimesClock * (gclkFreq + 1);
        int delayValue = (int) (delayEffective / 2.0 - 1.0);
        if (delayValue > 15) {
            delayValue = 15;
        }

        float clockFreq = ClockTable.clockFrequencies[device.getClockFreq()];

        List<ChipRegisterModel> regs = getGroup3Registers();
        // Eight registers are required before indexes 0 to 4 are written; reg10 is written only
        // when more than ten exist.
        if ((regs != null) && (regs.size() > 7)) {
            ChipRegisterModel reg0 = regs.get(0);
            reg0.setRedReg((reg0.getRedReg() & 0xFFC0) | scanTypeValue);
            reg0.setGreenReg((reg0.getGreenReg() & 0xFFC0) | scanTypeValue);
            reg0.setBlueReg((reg0.getBlueReg() & 0xFFC0) | scanTypeValue);

            ChipRegisterModel reg1 = regs.get(1);
            reg1.setRedReg((reg1.getRedReg() & 0xFF80) | (refreshRate - 1));
            reg1.setGreenReg((reg1.getGreenReg() & 0xFF80) | (refreshRate - 1));
            reg1.setBlueReg((reg1.getBlueReg() & 0xFF80) | (refreshRate - 1));

            ChipRegisterModel reg2 = regs.get(2);
            reg2.setRedReg((reg2.getRedReg() & 0xFF80) | (maxLineCount - 1));
            reg2.setGreenReg((reg2.getGreenReg() & 0xFF80) | (maxLineCount - 1));
            reg2.setBlueReg((reg2.getBlueReg() & 0xFF80) | (maxLineCount - 1));

            ChipRegisterModel reg3 = regs.get(3);
            // The 0xFF00 mask also clears bits 4 to 7, which computeRefreshPeriod reads as the
            // precharge count, so the next call counts 1 there.
            reg3.setRedReg((reg3.getRedReg() & 0xFF00) | delayValue);
            reg3.setGreenReg((reg3.getGreenReg() & 0xFF00) | delayValue);
            reg3.setBlueReg((reg3.getBlueReg() & 0xFF00) | delayValue);

            ChipRegisterModel reg4 = regs.get(4);
            // Packs gclkFreq into bits 0 to 2 and dutyValue into bits 3 to 7.
            reg4.setRedReg((reg4.getRedReg() & 0xFF00) | gclkFreq | (dutyValue << 3));
            reg4.setGreenReg((reg4.getGreenReg() & 0xFF00) | gclkFreq | (dutyValue << 3));
            reg4.setBlueReg((reg4.getBlueReg() & 0xFF00) | gclkFreq | (dutyValue << 3));

            if (regs.size() > 10) {
                ChipRegisterModel reg10 = regs.get(10);
                reg10.setRedReg((reg10.getRedReg() & 0xFF3F) | (shiftMode << 6));
                reg10.setGreenReg((reg10.getGreenReg() & 0xFF3F) | (shiftMode << 6));
                reg10.setBlueReg((reg10.getBlueReg() & 0xFF3F) | (shiftMode << 6));
            }
        }
    }

    /**
     * Uses the red channel only and needs at least five registers. Example: reg3 low byte 0x37,
     * reg2 low bits 63 and reg4 low bits 3 give (4*2 + 8*2 + 64*4) / 4 = 70 by integer division,
     * plus the device blanking time.
     */
    public int computeRefreshPeriod(DeviceModel device) {
        if (device == null) {
            return 0;
        }

        List<ChipRegisterModel> regs = getGroup3Registers();
        ChipRegisterModel reg2 = regs.get(2);
        ChipRegisterModel reg3 = regs.get(3);
        ChipRegisterModel reg4 = regs.get(4);

        int prechargeResetCycles = ((reg3.getRedReg() & 0xF0) >> 4) + 1;
        int enableCycles = (reg3.getRedReg() & 0x0F) + 1;
        int refreshRate = (reg2.getRedReg() & 0x7F) + 1;
        int dutyCycles = (reg4.getRedReg() & 0x07) + 1;
        int period = (prechargeResetCycles * 2 + enableCycles * 2 + refreshRate * 4) / dutyCycles + device.getBlankingTime();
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
