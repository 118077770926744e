/*
 * Supplies only a default version of 1 and defaults for a new device: gclk 6, grey level 16,
 * display mode 2, refresh multiple 5 and refresh rate 1920.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.DeviceModel;

public class ChipRefresh1920 extends Chip {

    /**
     * 构造方法
     *
     * @param context
     * @param type 芯片类型
     */
    public ChipRefresh1920(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getDefaultVersion() {
        return 1;
    }

    /**
     * 设备数据的默认值
     * @param deviceModel 设备数据
     */
    @Override
    public void applyDefaults(DeviceModel deviceModel) {
        // The clock frequency is not set here, so the device keeps its existing value.
        deviceModel.setGclkFreq(6);
        deviceModel.setGrayLevel(16);
        deviceModel.setDisplayMode(2);
        deviceModel.setRefreshMultiple(5);
        deviceModel.setRefreshRate(1920);
    }
}
