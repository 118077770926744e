/*
 * Supplies device defaults for this chip while inheriting every other behaviour from ChipICN2065:
 * a new device gets clock 6, gclk 4, grey level 12, display mode 2 and refresh multiple 3.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.DeviceModel;

public class ChipGclk4 extends ChipICN2065 {
    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipGclk4(Context context, int type) {
        super(context, type);
    }

    /**
     * 设备数据的默认值
     * @param deviceModel 设备数据
     */
    @Override
    public void applyDefaults(DeviceModel deviceModel) {
        deviceModel.setClockFreq(6);
        deviceModel.setGclkFreq(4);
        deviceModel.setGrayLevel(12);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(3);
    }
}
