/*
 * Supplies defaults, including blanking time 46. On module attach it writes the scan count, gclk
 * multiple and refresh multiple into group-3 registers 0 and 5. getLineTime later reads register 5
 * back and adds the device's blanking time to get the line length in pixel clocks. Because both
 * methods share register 5, getLineTime reflects whatever that register holds when it is called.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipLineTimeCalc extends Chip {

    protected int baseLevel = 64;
    protected int[] clockSteps = {128, 256, 512, 1024};
    protected int[] refreshSteps = {1, 2};

    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipLineTimeCalc(Context context, int type) {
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
        deviceModel.setClockFreq(5);
        deviceModel.setGclkFreq(3);
        deviceModel.setGrayLevel(13);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(0);
        deviceModel.setBlankingTime(46);
    }

    /**
     * 该芯片是否支持刷新率?
     * @return false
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

        // Capped at 1, so the shift below can set only bit 5; for example, a device value of 3
        // becomes 1 and writes 0x20.
        int gclkMultiple = deviceModel.getGclkFreq();
        if (gclkMultiple > 1)
            gclkMultiple = 1;
        // Capped at 3 to fit the two-bit field at bits 3–4; 3 << 3 = 0x18.
        int refreshMultiple = deviceModel.getRefreshMultiple();
        if (refreshMultiple > 3)
            refreshMultiple = 3;
        // Stored minus one and capped at 15 for the low four bits; for example, a 32-scan module
        // writes 15.
        int scanType = moduleModel.getScanType() - 1;
        if (scanType > 15)
            scanType = 15;

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        // Requires more than seven entries, although only indices 0 and 5 are written; with fewer,
        // nothing changes.
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 7) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            // 0xFFF0 clears only the low nibble, so the rest of register 0 keeps its old value.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFFF0) | scanType);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFFF0) | scanType);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFFF0) | scanType);

            chipRegisterModel = group3ChipRegisters.get(5);
            // 0xFF03 keeps bits 0–1 and the high byte and clears bits 2–7. The two multiples then
            // refill bits 3–5, so bit 2 and bits 6–7 end up zero.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF03) | (gclkMultiple << 5) | (refreshMultiple << 3));
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF03) | (gclkMultiple << 5) | (refreshMultiple << 3));
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF03) | (gclkMultiple << 5) | (refreshMultiple << 3));
        }
    }

    /**
     * 跟据传入的参数计算行时间(输出的是像素时钟个数)
     * @param deviceModel
     * @return
     */
    public int getLineTime(DeviceModel deviceModel) {
        // Assumes the list holds at least six registers; get(5) throws otherwise.
        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(5);

        // Bits 5–7 plus one give a divisor from 1 to 8. After onModuleAttached only bit 5 can be
        // set, so it is 1 or 2.
        int gclkMultiple = ((chipRegisterModel.getRedReg() & 0xFF) >> 5) + 1;

        if (gclkMultiple == 0)
            gclkMultiple = 1;
        // Bit 2 adds 10 clocks when set. onModuleAttached clears it, so this is 0 after that call.
        int tmp = (((chipRegisterModel.getRedReg() & 4) >> 2) * 10);
        // Example: a red low byte of 0x30 gives (1 << 2) * 128 / 2 = 256, plus 12, plus 0 from
        // bits 0–1, plus blanking 46, for 314.
        int lineTime = ((1 << ((chipRegisterModel.getRedReg() & 0x18) >> 3)) * 128)
                / gclkMultiple
                + (12 + tmp)
                + (chipRegisterModel.getRedReg() & 0x03)
                + deviceModel.getBlankingTime();

        // Every other term is non-negative, so only a negative blanking time can get here; the
        // result is then reported as 0.
        if (lineTime <= 0)
            lineTime = 0;
        return lineTime;
    }
}
