/*
 * Configures a chip's group-3 registers from the module scan type and the device clock and gclk
 * settings, and applies a chosen clock mode on command. onModuleAttached writes the channel count
 * to register 0, a refresh bit pattern to registers 5 and 6, and three clock codes to registers 3,
 * 2 and 4, picking one of two tables by clock frequency. It then derives a dead time from
 * registers 12, 5, 13 and 11 and uses it to compute a period for register 1. onCommand picks one
 * of two ModeEntry lists, matches the mode saved in extend field 0 against it, writes that mode's
 * codes to registers 3, 2 and 4, and saves the mode back to the field. The two code tables at the
 * top hold the same code triples, row for row, as the two ModeEntry lists.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import app.commu.task.ClockTable;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//==================================================
// 类名: ChipICN2065
// 说明: ICN2065系列的参数设定
//==================================================
public class ChipICN2065 extends Chip {

    // 刷新频率位的掩码表
    protected int[] refreshMasks = {0xFF, 0x80, 0x40, 0x20, 0x10, 0x08};

    // 时钟时间掩码表(Register3-Register2-Register4)
    protected int[][] shortClockTable =
            {
                    {7, 1, 3}, {8, 1, 3}, {10, 1, 3}, {12, 1, 3},
                    {7, 1, 2}, {8, 1, 2}, {9, 1, 2}, {10, 1, 2}, {11, 1, 2}, {12, 1, 2},
                    {7, 1, 1}, {8, 1, 1}, {9, 1, 1}, {10, 1, 1}
            };

    // 时钟时间掩码表(Register3-Register2-Register4)
    protected int[][] longClockTable =
            {
                    {7, 2, 3}, {8, 2, 3}, {10, 2, 3}, {12, 2, 3},
                    {7, 2, 2}, {8, 2, 2}, {10, 2, 2}, {12, 2, 2},
                    {7, 2, 1}, {8, 2, 1}, {9, 2, 1}, {11, 2, 1}, {11, 2, 1}, {12, 2, 1}
            };

    //==================================================
    // 构造函数
    //==================================================
    public ChipICN2065(Context context, int version) {
        // Field initialisers, including primaryModes and secondaryModes, run only after this super
        // call returns, so those lists are still null while the Chip constructor runs.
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
        // These defaults feed onModuleAttached: gclk 4 selects row 4 of the clock tables and mode
        // lists, and refresh multiple 3 selects refreshMasks[3] = 0x20.
        mainDevice.setClockFreq(6);
        mainDevice.setGclkFreq(4);
        mainDevice.setGrayLevel(12);
        mainDevice.setDisplayMode(2);
        mainDevice.setRefreshMultiple(3);
    }

    //==================================================
    // 显示模块发生改变后的处理, 用于更新芯片参数
    //==================================================
    @Override
    public void onModuleAttached(DeviceModel mainDevice, ModuleModel module) {
        // A null module or device returns before any register is changed.
        if (module == null) {
            return;
        }

        if (mainDevice == null) {
            return;
        }

        // fClk indexes the 14-row clock tables and mode lists, so it is capped at 13, their last
        // index.
        int fClk = mainDevice.getGclkFreq();
        if(fClk > 13)
        {
            fClk = 13;
        }

        // The channel count is scan type - 1, written into bits 5:0 of register 0; a 32-line
        // module stores 31.
        int iNewChannelCnt = (module.getScanType() - 1);

        // 寄存器组3
        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();
        if (registerGroup3List == null) {
            return;
        }

        // All the register writes below run only when the list holds more than seven entries.
        if (registerGroup3List.size() > 7) {
            // Register0: 通道数量(5:0)
            int iRegisterValue = registerGroup3List.get(0).getRedReg();
            iRegisterValue = (iRegisterValue & 0xFFC0) | iNewChannelCnt; // 通道数量
            registerGroup3List.get(0).setRedReg(iRegisterValue);

            iRegisterValue = registerGroup3List.get(0).getGreenReg();
            iRegisterValue = (iRegisterValue & 0xFFC0) | iNewChannelCnt; // 通道数量
            registerGroup3List.get(0).setGreenReg(iRegisterValue);

            iRegisterValue = registerGroup3List.get(0).getBlueReg();
            iRegisterValue = (iRegisterValue & 0xFFC0) | iNewChannelCnt; // 通道数量
            registerGroup3List.get(0).setBlueReg(iRegisterValue);

            // Register5, Register6: 刷新倍数

            ChipRegisterModel register5Model = registerGroup3List.get(5);
            iRegisterValue = register5Model.getRedReg();
            // The refresh multiple indexes refreshMasks, whose six entries cover multiples 0 to 5.
            // The value replaces the low byte of register 5: multiple 3 gives 0x20, and multiple 0
            // gives 0xFF.
            iRegisterValue = (iRegisterValue & 0xFF00) | refreshMasks[mainDevice.getRefreshMultiple()];
            register5Model.setRedReg(iRegisterValue);

            iRegisterValue = register5Model.getGreenReg();
            iRegisterValue = (iRegisterValue & 0xFF00) | refreshMasks[mainDevice.getRefreshMultiple()];
            register5Model.setGreenReg(iRegisterValue);

            iRegisterValue = register5Model.getBlueReg();
            iRegisterValue = (iRegisterValue & 0xFF00) | refreshMasks[mainDevice.getRefreshMultiple()];
            register5Model.setBlueReg(iRegisterValue);

            ChipRegisterModel register6Model = registerGroup3List.get(6);
            iRegisterValue = register6Model.getRedReg();
            // Register 6's low byte is copied from register 5 after register 5 was rewritten, so
            // both carry the same refresh pattern. Swapping these two blocks would copy the old
            // byte instead.
            iRegisterValue = (iRegisterValue & 0xFF00) | (register5Model.getRedReg() & 0x00FF);
            register6Model.setRedReg(iRegisterValue);

            iRegisterValue = register6Model.getGreenReg();
            iRegisterValue = (iRegisterValue & 0xFF00) | (register5Model.getGreenReg() & 0x00FF);
            register6Model.setGreenReg(iRegisterValue);

            iRegisterValue = register6Model.getBlueReg();
            iRegisterValue = (iRegisterValue & 0xFF00) | (register5Model.getBlueReg() & 0x00FF);
            register6Model.setBlueReg(iRegisterValue);

            // The clock codes come from shortClockTable when the ClockTable.clockFreqs entry lies
            // strictly between 4 and 8, and from longClockTable when it lies strictly between 8
            // and 16. Every other value, including exactly 8, uses shortClockTable. Each row gives
            // the low five bits of register 3, register 2 and register 4, in that order; for
            // example, fClk 4 writes 7, 1 and 2.
            if ((ClockTable.clockFreqs[mainDevice.getClockFreq()] > 4) && (ClockTable.clockFreqs[mainDevice.getClockFreq()] < 8)) {
                ChipRegisterModel register3Model = registerGroup3List.get(3);
                iRegisterValue = register3Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setRedReg(iRegisterValue);

                iRegisterValue = register3Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setGreenReg(iRegisterValue);

                iRegisterValue = register3Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register2Model = registerGroup3List.get(2);
                iRegisterValue = register2Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setRedReg(iRegisterValue);

                iRegisterValue = register2Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setGreenReg(iRegisterValue);

                iRegisterValue = register2Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register4Model = registerGroup3List.get(4);
                iRegisterValue = register4Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setRedReg(iRegisterValue);

                iRegisterValue = register4Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setGreenReg(iRegisterValue);

                iRegisterValue = register4Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setBlueReg(iRegisterValue);
            } else if ((ClockTable.clockFreqs[mainDevice.getClockFreq()] > 8) && (ClockTable.clockFreqs[mainDevice.getClockFreq()] < 16)) {
                ChipRegisterModel register3Model = registerGroup3List.get(3);
                iRegisterValue = register3Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][0];
                register3Model.setRedReg(iRegisterValue);

                iRegisterValue = register3Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][0];
                register3Model.setGreenReg(iRegisterValue);

                iRegisterValue = register3Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][0];
                register3Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register2Model = registerGroup3List.get(2);
                iRegisterValue = register2Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][1];
                register2Model.setRedReg(iRegisterValue);

                iRegisterValue = register2Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][1];
                register2Model.setGreenReg(iRegisterValue);

                iRegisterValue = register2Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][1];
                register2Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register4Model = registerGroup3List.get(4);
                iRegisterValue = register4Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][2];
                register4Model.setRedReg(iRegisterValue);

                iRegisterValue = register4Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][2];
                register4Model.setGreenReg(iRegisterValue);

                iRegisterValue = register4Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | longClockTable[fClk][2];
                register4Model.setBlueReg(iRegisterValue);
            } else {
                ChipRegisterModel register3Model = registerGroup3List.get(3);
                iRegisterValue = register3Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setRedReg(iRegisterValue);

                iRegisterValue = register3Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setGreenReg(iRegisterValue);

                iRegisterValue = register3Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][0];
                register3Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register2Model = registerGroup3List.get(2);
                iRegisterValue = register2Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setRedReg(iRegisterValue);

                iRegisterValue = register2Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setGreenReg(iRegisterValue);

                iRegisterValue = register2Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][1];
                register2Model.setBlueReg(iRegisterValue);

                ChipRegisterModel register4Model = registerGroup3List.get(4);
                iRegisterValue = register4Model.getRedReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setRedReg(iRegisterValue);

                iRegisterValue = register4Model.getGreenReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setGreenReg(iRegisterValue);

                iRegisterValue = register4Model.getBlueReg();
                iRegisterValue = (iRegisterValue & 0xFFE0) | shortClockTable[fClk][2];
                register4Model.setBlueReg(iRegisterValue);
            }

            double fGlkTime;

            // fGlkTime is the frequency of the mode at index fClk, chosen with the same bounds as
            // above but tested on ClockTable.clockFreqsMhz. secondaryModes is used in the 8 to 16
            // range, and primaryModes is used otherwise.
            if((ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] > 4) && (ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] < 8))
            {
                fGlkTime = ((ModeEntry) primaryModes.get(fClk)).frequency;
            }
            else if ((ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] > 8) && (ClockTable.clockFreqsMhz[mainDevice.getClockFreq()] < 16))
            {
                fGlkTime = ((ModeEntry) secondaryModes.get(fClk)).frequency;
            }
            else
            {
                fGlkTime = ((ModeEntry) primaryModes.get(fClk)).frequency;
            }


            // Dead time per colour = (reg12 bits 4:0 * 2 + reg5 bits 7:0 * 4 + reg13 bits 3:0 * 2
            // + reg11 bits 4:0 * 2) / fGlkTime + 1 + blanking time, truncated to int. The largest
            // of the red, green and blue results is kept. Register 5 is re-read, so the refresh
            // byte written above takes part; the variable named register14Model holds index 11.
            ChipRegisterModel register12Model = registerGroup3List.get(12);
            register5Model = registerGroup3List.get(5);
            ChipRegisterModel register13Model = registerGroup3List.get(13);
            ChipRegisterModel register14Model = registerGroup3List.get(11);

            // 根据Red点Data及Reg12, Reg5, Reg13, Reg11的设定值计算定空时间
            int iRedDefineTime = (int) (((register12Model.getRedReg() & 0x001F) * 2 +
                    (register5Model.getRedReg() & 0x00FF) * 4 +
                    (register13Model.getRedReg() & 0x000F) * 2 +
                    (register14Model.getRedReg() & 0x001F) * 2) / fGlkTime + 1 + mainDevice.getBlankingTime());
            // 根据Green点Data及Reg12, Reg5, Reg13, Reg11的设定值计算定空时间
            int iGreenDefineTime = (int) (((register12Model.getGreenReg() & 0x001F) * 2 +
                    (register5Model.getGreenReg() & 0x00FF) * 4 +
                    (register13Model.getGreenReg() & 0x000F) * 2 +
                    (register14Model.getGreenReg() & 0x001F) * 2) / fGlkTime + 1 + mainDevice.getBlankingTime());
            // 选择Red及Green点中定空时间较长的时间
            iRedDefineTime = (iGreenDefineTime >= iRedDefineTime) ? iGreenDefineTime : iRedDefineTime;
            // 根据Blue点Data及Reg12, Reg5, Reg13, Reg11的设定值计算定空时间
            int iBlueDefineTime = (int) (((register12Model.getBlueReg() & 0x001F) * 2 +
                    (register5Model.getBlueReg() & 0x00FF) * 4 +
                    (register13Model.getBlueReg() & 0x000F) * 2 +
                    (register14Model.getBlueReg() & 0x001F) * 2) / fGlkTime + 1 + mainDevice.getBlankingTime());

            // 选择Red(Green)及Blue点中定空时间较长的时间
            iRedDefineTime = (iRedDefineTime >= iBlueDefineTime) ? iRedDefineTime : iBlueDefineTime;
            // 单行时间 = 150 / 时钟频率
            int iTimeOfRow = (ClockTable.clockFreqsMhz.length > mainDevice.getClockFreq()) ?
                    (int) (150.0f / ClockTable.clockFreqsMhz[mainDevice.getClockFreq()]) :
                    (int) (150.0f / ClockTable.clockFreqsMhz[0]);
            // The row time is 150 / clock MHz, using entry 0 when the clock index is past the
            // table end. Then iValue = 2500000 / (row time * dead time); for example, a 10 MHz
            // entry gives row time 15, and a dead time of 20 gives 2500000 / 300 = 8333.
            int iValue = 2500000 / (iTimeOfRow * iRedDefineTime);
            // With integer division, this equals iValue / scan type - 2 when iValue is at least
            // the scan type. For example, 8333 with scan 16 gives 8317 / 16 = 519, times 16 is
            // 8304, divided by 16 is 519, minus 1 is 518.
            iValue = (iValue - module.getScanType())
                    / module.getScanType()
                    * module.getScanType()
                    / module.getScanType() - 1;

            ChipRegisterModel register1Model = registerGroup3List.get(1);
            //寄存器1
            int redValue = register1Model.getRedReg();
            // 0xFF80 clears bits 6:0 of each colour copy of register 1 before the period value is
            // ORed in.
            redValue = (redValue & 0xFF80) | iValue;
            register1Model.setRedReg(redValue);

            int greenValue = register1Model.getGreenReg();
            greenValue = (greenValue & 0xFF80) | iValue;
            register1Model.setGreenReg(greenValue);

            int blueValue = register1Model.getBlueReg();
            blueValue = (blueValue & 0xFF80) | iValue;
            register1Model.setBlueReg(blueValue);
        }
    }

    //==================================================
    // 获得指定的模式列表
    //==================================================
    public List getModeList(int iCommand) {
        // Commands above 9 select primaryModes; 9 and below, including negative values, select
        // secondaryModes.
        if (iCommand > 9) {
            return primaryModes;
        } else {
            return secondaryModes;
        }
    }

    //==================================================
    // 应用模式指令
    //==================================================
    @Override
    public boolean onCommand(int iCommand, ModuleEditor moduleEditor) {
        // Starts from the first entry of the chosen list, so the registers receive a listed mode
        // even when the extend field is empty or matches nothing.
        List modeList = getModeList(iCommand);

        String strCommand = getExtendField(0);
        float fModeValue = ((ModeEntry) modeList.get(0)).frequency;
        int ClockTime1 = ((ModeEntry) modeList.get(0)).firstCode;
        int ClockTime2 = ((ModeEntry) modeList.get(0)).secondCode;
        int ClockTime3 = ((ModeEntry) modeList.get(0)).thirdCode;

        if (!StringUtils.isNullOrEmpty(strCommand)) {
            // Extend field 0 has the form frequency;code1;code2;code3, the same form written back
            // at the end. A non-numeric part throws NumberFormatException, and fewer than four
            // parts throw ArrayIndexOutOfBoundsException.
            String[] strSections = strCommand.split(";");
            float fModeTemp = Float.parseFloat(strSections[0]);
            int iClockTime1Temp = Integer.parseInt(strSections[1]);
            int iClockTime2Temp = Integer.parseInt(strSections[2]);
            int iClockTime3Temp = Integer.parseInt(strSections[3]);
            for (Iterator iterator = modeList.iterator(); iterator.hasNext(); ) {
                ModeEntry modeEntry = (ModeEntry) iterator.next();
                // A saved mode replaces the default only when all four parts equal one entry, with
                // the frequency compared by exact float equality; the first match wins.
                if (modeEntry.frequency == fModeTemp && modeEntry.firstCode == iClockTime1Temp && modeEntry.secondCode == iClockTime2Temp && modeEntry.thirdCode == iClockTime3Temp) {
                    fModeValue = fModeTemp;
                    ClockTime1 = iClockTime1Temp;
                    ClockTime2 = iClockTime2Temp;
                    ClockTime3 = iClockTime3Temp;
                    break;
                }
            }
        }

        List<ChipRegisterModel> registerGroup3List = getGroup3Registers();
        if (registerGroup3List != null && registerGroup3List.size() > 0) {
            ChipRegisterModel register3Model = registerGroup3List.get(3);
            int redValue = register3Model.getRedReg();
            // ~0x1F clears bits 4:0 of registers 3 and 2 for the first two codes; register 4 below
            // keeps all but bits 1:0 for the third.
            redValue = (redValue & ~0x1F) | ClockTime1;
            register3Model.setRedReg(redValue);

            int greenValue = register3Model.getGreenReg();
            greenValue = (greenValue & ~0x1F) | ClockTime1;
            register3Model.setGreenReg(greenValue);

            int blueValue = register3Model.getBlueReg();
            blueValue = (blueValue & ~0x1F) | ClockTime1;
            register3Model.setBlueReg(blueValue);

            ChipRegisterModel register2Model = registerGroup3List.get(2);
            int redValue1 = register2Model.getRedReg();
            redValue1 = (redValue1 & ~0x1F) | ClockTime2;
            register2Model.setRedReg(redValue1);

            int greenValue1 = register2Model.getGreenReg();
            greenValue1 = (greenValue1 & ~0x1F) | ClockTime2;
            register2Model.setGreenReg(greenValue1);

            int blueValue1 = register2Model.getBlueReg();
            blueValue1 = (blueValue1 & ~0x1F) | ClockTime2;
            register2Model.setBlueReg(blueValue1);

            ChipRegisterModel register4Model = registerGroup3List.get(4);
            int redValue2 = register4Model.getRedReg();
            redValue2 = (redValue2 & ~0x03) | ClockTime3;
            register4Model.setRedReg(redValue2);

            int greenValue2 = register4Model.getGreenReg();
            greenValue2 = (greenValue2 & ~0x03) | ClockTime3;
            register4Model.setGreenReg(greenValue2);

            int blueValue2 = register4Model.getBlueReg();
            blueValue2 = (blueValue2 & ~0x03) | ClockTime3;
            register4Model.setBlueReg(blueValue2);
        }

        // The mode is saved back even when no register was written, and the method returns true on
        // every path that reaches the end.
        setExtendField(0, fModeValue + ";" + ClockTime1 + ";" + ClockTime2 + ";" + ClockTime3);

        return true;
    }

    //==================================================
    // 模式类
    //==================================================
    public class ModeEntry {
        public float frequency;
        public int firstCode;
        public int secondCode;
        public int thirdCode;

        /**
         * Holds one clock mode. onModuleAttached uses the frequency as the divisor fGlkTime, and
         * onCommand writes the three codes into registers 3, 2 and 4.
         */
        public ModeEntry(float frequency, int firstCodeI, int secondCodeI, int thirdCodeI) {
            this.frequency = frequency;
            this.firstCode = firstCodeI;
            this.secondCode = secondCodeI;
            this.thirdCode = thirdCodeI;
        }
    }

    // 主扫描模式列表
    private List primaryModes = new ArrayList() {
        {
            // Fourteen primary modes, indexed by fClk 0 to 13 in onModuleAttached. Their code
            // triples match shortClockTable row for row, and their frequencies rise with the
            // index.
            add(new ModeEntry(1.75f, 7, 1, 3));
            add(new ModeEntry(2.0f, 8, 1, 3));
            add(new ModeEntry(2.5f, 10, 1, 3));
            add(new ModeEntry(3.0f, 12, 1, 3));
            add(new ModeEntry(3.5f, 7, 1, 2));
            add(new ModeEntry(4.0f, 8, 1, 2));
            add(new ModeEntry(4.5f, 9, 1, 2));
            add(new ModeEntry(5.0f, 10, 1, 2));
            add(new ModeEntry(5.5f, 11, 1, 2));
            add(new ModeEntry(6.0f, 12, 1, 2));
            add(new ModeEntry(7.0f, 7, 1, 1));
            add(new ModeEntry(8.0f, 8, 1, 1));
            add(new ModeEntry(9.0f, 9, 1, 1));
            add(new ModeEntry(10.0f, 10, 1, 1));
        }
    };
    // 辅助的扫描模式列表
    private List secondaryModes = new ArrayList() {
        {
            // Fourteen secondary modes whose code triples match longClockTable row for row.
            // Indices 11 and 12 share the codes 11, 2, 1 and differ only in frequency, so
            // onCommand tells them apart by frequency alone.
            add(new ModeEntry(0.875f, 7, 2, 3));
            add(new ModeEntry(1.0f, 8, 2, 3));
            add(new ModeEntry(1.25f, 10, 2, 3));
            add(new ModeEntry(1.5f, 12, 2, 3));
            add(new ModeEntry(1.75f, 7, 2, 2));
            add(new ModeEntry(2.0f, 8, 2, 2));
            add(new ModeEntry(2.5f, 10, 2, 2));
            add(new ModeEntry(3.0f, 12, 2, 2));
            add(new ModeEntry(3.5f, 7, 2, 1));
            add(new ModeEntry(4.0f, 8, 2, 1));
            add(new ModeEntry(4.5f, 9, 2, 1));
            add(new ModeEntry(5.0f, 11, 2, 1));
            add(new ModeEntry(5.5f, 11, 2, 1));
            add(new ModeEntry(6.0f, 12, 2, 1));
        }
    };
}
