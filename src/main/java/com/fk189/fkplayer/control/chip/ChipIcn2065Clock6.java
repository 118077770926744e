/*
 * Inherits all ChipICN2065 behaviour and overrides only the device defaults: clock index 6,
 * gclkFreq 4, gray level 12, display mode 2, refresh multiple 3.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

import com.fk189.fkplayer.model.DeviceModel;

public class ChipIcn2065Clock6 extends ChipICN2065 {

    public ChipIcn2065Clock6(Context context, int type) {
        super(context, type);
    }

    @Override
    public void applyDefaults(DeviceModel model) {
        model.setClockFreq(6);
        model.setGclkFreq(4);
        model.setGrayLevel(12);
        model.setDisplayMode(2);
        model.setRefreshMultiple(3);
    }

}
