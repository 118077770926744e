/*
 * Drives a chip whose clock divider comes from a table row chosen by the device's GCLK option,
 * each row holding numerator, denominator and mode. onModuleAttached computes line time from that
 * row plus timing fields in registers 6, 7, 11, 12 and 13. It then derives a gamma count from the
 * clock frequency and writes scan count, gamma and the divider row into group-3 registers 0–4.
 * onCommand writes divider values taken from a stored preset string, or from the first preset,
 * into registers 2–4 and saves them back into extend field 0. The preset list is built once in the
 * constructor and is shared by every call.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import app.commu.task.ClockTable;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.StringUtils;

public class ChipPresetVariant extends Chip {

    /**
     * Holds Preset objects in ascending scale order. It has 23 entries and no 3.75 entry, so from
     * position 13 on, list positions differ from divisorTable indices.
     */
    private List            presets = new ArrayList();
    /**
     * Indexed by the GCLK option with no bounds check, so valid options are 0..23. The coefficient
     * in each comment equals denominator / numerator, e.g. {4, 5} gives 5/4 = 1.25. Mode is 1 in
     * every row.
     */
    protected int[][]       divisorTable = {
        { 2, 1, 1 },    // 预定义值0:系数=0.5
        { 4, 3, 1 },    // 预定义值1:系数=0.75
        { 1, 1, 1 },    // 预定义值2:系数=1.0
        { 4, 5, 1 },    // 预定义值3:系数=1.25
        { 2, 3, 1 },    // 预定义值4:系数=1.5
        { 4, 7, 1 },    // 预定义值5:系数=1.75
        { 1, 2, 1 },    // 预定义值6:系数=2.0
        { 4, 9, 1 },    // 预定义值7:系数=2.25
        { 2, 5, 1 },    // 预定义值8:系数=2.5
        { 4, 11, 1 },   // 预定义值9:系数=2.75
        { 1, 3, 1 },    // 预定义值10:系数=3.0
        { 4, 13, 1 },   // 预定义值11:系数=3.25
        { 2, 7, 1 },   // 预定义值12:系数=3.5
        { 4, 15, 1 },   // 预定义值13:系数=3.75
        { 1, 4, 1 },    // 预定义值14:系数=4.0
        { 4, 17, 1 },   // 预定义值15:系数=4.25
        { 2, 9, 1 },    // 预定义值16:系数=4.5
        { 1, 5, 1 },    // 预定义值17:系数=5.0
        { 2, 11, 1 },   // 预定义值18:系数=5.5
        { 1, 6, 1 },    // 预定义值19:系数=6.0
        { 1, 7, 1 },    // 预定义值20:系数=7.0
        { 1, 8, 1 },    // 预定义值21:系数=8.0
        { 1, 9, 1 },    // 预定义值22:系数=9.0
        { 1, 10, 1 }    // 预定义值23:系数=10.0
    };

    /**
     * One divider choice: the scale factor plus the numerator, denominator and mode that onCommand
     * writes into registers 2, 3 and 4.
     */
    public class Preset {

        public float scale;
        public int numerator;
        public int denominator;
        public int mode;

        public Preset(float num, int nu, int de, int md) {
            this.scale = num;
            this.numerator = nu;
            this.denominator = de;
            this.mode = md;
        }
    }

    public ChipPresetVariant(Context context, int chipType) {
        super(context, chipType);

        initPresets();
    }

    /**
     * onCommand only ever reads the first entry, the 0.5 preset {2, 1, 1}.
     */
    private void initPresets() {
        presets.add(new Preset(0.5f, 2, 1, 1));
        presets.add(new Preset(0.75f, 4, 3, 1));
        presets.add(new Preset(1.0f, 1, 1, 1));
        presets.add(new Preset(1.25f, 4, 5, 1));
        presets.add(new Preset(1.5f, 2, 3, 1));
        presets.add(new Preset(1.75f, 4, 7, 1));
        presets.add(new Preset(2.0f, 1, 2, 1));
        presets.add(new Preset(2.25f, 4, 9, 1));
        presets.add(new Preset(2.5f, 2, 5, 1));
        presets.add(new Preset(2.75f, 4, 11, 1));
        presets.add(new Preset(3.0f, 1, 3, 1));
        presets.add(new Preset(3.25f, 4, 13, 1));
        presets.add(new Preset(3.5f, 2, 7, 1));
        presets.add(new Preset(4.0f, 1, 4, 1));
        presets.add(new Preset(4.25f, 4, 17, 1));
        presets.add(new Preset(4.5f, 2, 9, 1));
        presets.add(new Preset(5.0f, 1, 5, 1));
        presets.add(new Preset(5.5f, 2, 11, 1));
        presets.add(new Preset(6.0f, 1, 6, 1));
        presets.add(new Preset(7.0f, 1, 7, 1));
        presets.add(new Preset(8.0f, 1, 8, 1));
        presets.add(new Preset(9.0f, 1, 9, 1));
        presets.add(new Preset(10.0f, 1, 10, 1));

        return;
    }

    /// <summary>
    /// 设置默认值
    /// </summary>
    /// <param name="model">设备模型</param>
    @Override
    public void applyDefaults(DeviceModel model)
    {
        // GCLK option 5 selects table row {4, 7, 1}, coefficient 1.75.
        model.setClockFreq(5);
        model.setGclkFreq(5);
        model.setGrayLevel(13);
        model.setDisplayMode(2);
        model.setRefreshMultiple(1);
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

        // Used directly as a divisorTable index; unlike other chips it is not clamped.
        int gclkOption = device.getGclkFreq();
        int scanNum = module.getScanType() - 1;
        // Runs before the size check below and reads entries up to index 13, so at least 14
        // group-3 registers must exist when this is called.
        int period = computeLineTime(device);
        // Clock table entry × 1,000,000 divided by line time × 60 × scan lines. Example: entry 25,
        // period 100, scan 16 gives 25,000,000/96,000 = 260, which is then capped at 128.
        int gamma = (int)(ClockTable.frequencies[device.getClockFreq()] * 1000000 / (period * 60 * module.getScanType()));

        // Raising 0 to 1 keeps gamma − 1 from going negative.
        if (gamma == 0) {
            gamma = 1;
        }
        // Gamma minus one must fit in the 7-bit field of register 1.
        if (gamma > 128) {
            gamma = 128;
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        if (registers == null || registers.size() <= 7) {
            return;
        }

        ChipRegisterModel regModel;
        regModel = registers.get(0);
        // Only bits 0..5 take scanNum; the higher bits of each colour word are kept.
        regModel.setRedReg((regModel.getRedReg() & 0xFFC0) | scanNum);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFC0) | scanNum);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFC0) | scanNum);

        regModel = registers.get(1);
        regModel.setRedReg((regModel.getRedReg() & 0xFF80) | (gamma - 1));
        regModel.setGreenReg((regModel.getGreenReg() & 0xFF80) | (gamma - 1));
        regModel.setBlueReg((regModel.getBlueReg() & 0xFF80) | (gamma - 1));

        regModel = registers.get(2);
        // The low five bits of registers 2, 3 and 4 take the row's numerator, denominator and
        // mode. Example: option 5 writes 4, 7 and 1.
        regModel.setRedReg((regModel.getRedReg() & 0xFFE0) | divisorTable[gclkOption][0]);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFE0) | divisorTable[gclkOption][0]);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFE0) | divisorTable[gclkOption][0]);

        regModel = registers.get(3);
        regModel.setRedReg((regModel.getRedReg() & 0xFFE0) | divisorTable[gclkOption][1]);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFE0) | divisorTable[gclkOption][1]);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFE0) | divisorTable[gclkOption][1]);

        regModel = registers.get(4);
        regModel.setRedReg((regModel.getRedReg() & 0xFFE0) | divisorTable[gclkOption][2]);
        regModel.setGreenReg((regModel.getGreenReg() & 0xFFE0) | divisorTable[gclkOption][2]);
        regModel.setBlueReg((regModel.getBlueReg() & 0xFFE0) | divisorTable[gclkOption][2]);

        return;
    }

    /**
     * The option is ignored. The same mutable list is returned every time, so changes by a caller
     * affect later onCommand calls.
     */
    public List getPresets(int option) {
        return presets;
    }

    /// <summary>
    /// 计算扫描周期
    /// </summary>
    /// <returns>计算扫描周期</returns>
    public int computeLineTime(DeviceModel device) {
        // A null device gives a line time of 0.
        if (device == null) {
            return 0;
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        ChipRegisterModel regClock = registers.get(2);
        int numerator = divisorTable[device.getGclkFreq()][0];
        // Guards the division below; no table row holds 0.
        if (numerator == 0) {
            numerator = 1;
        }

        ChipRegisterModel regClockDenom = registers.get(3);
        int denominator = divisorTable[device.getGclkFreq()][1];
        if (denominator == 0) {
            denominator = 1;
        }

        ChipRegisterModel regGclk = registers.get(4);
        int mode = divisorTable[device.getGclkFreq()][2];
        float scale = 1;
        // Mode 3 multiplies the numerator by 4 and mode 2 by 2; any other mode, including the 1
        // used everywhere, leaves it at 1.
        switch (mode) {
            case 3:
                scale = 4;
                break;
            case 2:
                scale = 2;
                break;
        }

        // Row {4, 7, 1} gives 7/(4*1) = 1.75, so every doubled timing count below is divided by
        // 1.75.
        scale = (float)denominator / (numerator * scale);

        // Each term is truncated on its own. Example: a value of 10 in register 12's 5-bit field
        // gives 20/1.75 = 11.43, truncated to 11.
        int keepHigh = (int)((registers.get(12).getRedReg() & 0x1F) * 2 / scale);
        int addrLow = (int)(((registers.get(6).getRedReg() & 0xFF) * 2 + (registers.get(7).getRedReg() & 0x03) + 3) / scale);
        int addrHigh = (int)(((registers.get(13).getRedReg() & 0x0F) + (registers.get(11).getRedReg() & 0x1F)) * 2 / scale);

        int lineTime = keepHigh + addrLow + addrHigh + device.getBlankingTime();
        if (lineTime <= 0) {
            return 0;
        }

        return lineTime;
    }

    @Override
    public boolean onCommand(int command, ModuleEditor editor) {
        // The command only reaches getPresets, which ignores it, so the starting values are always
        // the first preset: 0.5, 2, 1, 1.
        List presets = getPresets(command);
        String presetDef = getExtendField(0);
        String []fields;

        double scale = ((Preset)presets.get(0)).scale;
        int numerator = ((Preset)presets.get(0)).numerator;
        int denominator = ((Preset)presets.get(0)).denominator;
        int mode = ((Preset)presets.get(0)).mode;

        // Extend field 0 holds "scale;numerator;denominator;mode" as written at the end of this
        // method. Malformed text throws NumberFormatException, or ArrayIndexOutOfBoundsException
        // when there are fewer than four fields.
        if (!StringUtils.isNullOrEmpty(presetDef)) {
            fields = presetDef.split(";");
            float oldScale = Float.parseFloat(fields[0]);
            int oldNum = Integer.parseInt(fields[1]);
            int oldDe = Integer.parseInt(fields[2]);
            int oldMd = Integer.parseInt(fields[3]);

            // 只比较第一个预设
            Iterator iterator = presets.iterator();
            if (iterator.hasNext()) {
                Preset p = (Preset)iterator.next();
                // The stored scale is kept only when all four stored values equal the first
                // preset. The stored numerator, denominator and mode are taken in every case.
                // Example: "2.0;1;2;1" keeps scale 0.5 but writes 1, 2 and 1.
                if (p.scale == oldScale && p.numerator == oldNum && p.denominator == oldDe && p.mode == oldMd) {
                    scale = oldScale;
                }
                mode = oldMd;
                numerator = oldNum;
                denominator = oldDe;
            }
        }

        List<ChipRegisterModel> registers = getGroup3Registers();
        // Only a non-empty list is checked, yet index 4 is read, so at least 5 entries are needed.
        if (registers != null && registers.size() > 0) {
            ChipRegisterModel regClock = registers.get(2);
            // ~0x1F clears bits 0..4 for the divider values. Mode goes into bits 0..1 via ~0x03.
            regClock.setRedReg((regClock.getRedReg() & ~0x1F) | numerator);
            regClock.setGreenReg((regClock.getGreenReg() & ~0x1F) | numerator);
            regClock.setBlueReg((regClock.getBlueReg() & ~0x1F) | numerator);

            ChipRegisterModel regClockDenom = registers.get(3);
            regClockDenom.setRedReg((regClockDenom.getRedReg() & ~0x1F) | denominator);
            regClockDenom.setGreenReg((regClockDenom.getGreenReg() & ~0x1F) | denominator);
            regClockDenom.setBlueReg((regClockDenom.getBlueReg() & ~0x1F) | denominator);

            ChipRegisterModel regGclk = registers.get(4);
            regGclk.setRedReg((regGclk.getRedReg() & ~0x03) | mode);
            regGclk.setGreenReg((regGclk.getGreenReg() & ~0x03) | mode);
            regGclk.setBlueReg((regGclk.getBlueReg() & ~0x03) | mode);
        }

        // Scale is a double here, so "0.5;2;1;1" is stored and parses back with parseFloat on the
        // next call.
        presetDef = scale + ";" + numerator + ";" + denominator + ";" + mode;
        setExtendField(0, presetDef);

        return true;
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
