/*
 * On module attach, spreads three settings across group-3 registers 0, 1 and 3 for each colour
 * channel: the scan count into register 0, a step value from the refresh multiple into register 1,
 * and codes from the refresh multiple and refresh rate into register 3. Defaults use refresh rate
 * 3840 and version 4. getLineTime returns a constant and does not read these registers.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;

import java.util.List;

public class ChipRefreshRate extends Chip {
    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipRefreshRate(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getDefaultVersion() {
        return 4;
    }

    /**
     * 设备数据的默认值
     * @param deviceModel 设备数据
     */
    @Override
    public void applyDefaults(DeviceModel deviceModel) {
        deviceModel.setClockFreq(6);
        deviceModel.setGclkFreq(2);
        deviceModel.setGrayLevel(14);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(3);
        deviceModel.setRefreshRate(3840);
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

        // Stored minus one and capped at 63 for the six-bit field that 0xFFC0 clears; for example,
        // a 64-scan module writes 63.
        int scanType = moduleModel.getScanType() - 1;
        if (scanType > 63)
            scanType = 63;

        // Only moduleModel is null-checked, so deviceModel must be non-null. Exactly 1920 gives
        // code 0; any other rate, including the default 3840, gives 2 (bit 1).
        int refreshRate = deviceModel.getRefreshRate();
        if (refreshRate != 1920) {
            refreshRate = 2;
        } else {
            refreshRate = 0;
        }

        int refreshMultiple = deviceModel.getRefreshMultiple();
        int rmpc = 0;

        // Multiple 3 maps to step 64 with rmpc 1, and 2 maps to 128 with rmpc 2; anything else
        // maps to 32 with rmpc 0.
        switch (refreshMultiple) {
            case 3:
                refreshMultiple = 64;
                rmpc = 1;
                break;
            case 2:
                refreshMultiple = 128;
                rmpc = 2;
                break;
            default:
                refreshMultiple = 32;
                rmpc = 0;
                break;
        }

        List<ChipRegisterModel> group3ChipRegisters = getGroup3Registers();
        // Only emptiness is checked, but indices 1 and 3 are also written, so at least four
        // registers are needed.
        if (group3ChipRegisters != null && group3ChipRegisters.size() > 0) {
            ChipRegisterModel chipRegisterModel = group3ChipRegisters.get(0);

            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFFC0) | scanType);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFFC0) | scanType);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFFC0) | scanType);

            chipRegisterModel = group3ChipRegisters.get(1);
            // The low byte becomes the step plus 11: 75, 139 or 43.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFF00) | (refreshMultiple + 11));
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFF00) | (refreshMultiple + 11));
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFF00) | (refreshMultiple + 11));

            chipRegisterModel = group3ChipRegisters.get(3);
            // 0xFFF1 clears bits 1–3. The rate code sets bit 1 and rmpc fills bits 2–3, so
            // multiple 3 at 3840 writes (1 << 2) | 2 = 0x6.
            chipRegisterModel.setRedReg((chipRegisterModel.getRedReg() & 0xFFF1) | (rmpc << 2) | refreshRate);
            chipRegisterModel.setGreenReg((chipRegisterModel.getGreenReg() & 0xFFF1) | (rmpc << 2) | refreshRate);
            chipRegisterModel.setBlueReg((chipRegisterModel.getBlueReg() & 0xFFF1) | (rmpc << 2) | refreshRate);
        }
    }

    /**
     * 跟据传入的参数计算行时间(输出的是像素时钟个数)
     * @param deviceModel
     * @return
     */
    public int getLineTime(DeviceModel deviceModel) {
        // Returns 14 whatever the device model or register contents.
        return 0x0E;
    }
}
