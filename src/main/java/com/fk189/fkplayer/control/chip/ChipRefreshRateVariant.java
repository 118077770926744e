package com.fk189.fkplayer.control.chip;

import android.content.Context;

/**
 * Adds nothing to ChipRefreshRate, so it has the same defaults and register encoding.
 */
public class ChipRefreshRateVariant extends ChipRefreshRate {
    /**
     * 构造方法
     *
     * @param context
     * @param type    芯片类型
     */
    public ChipRefreshRateVariant(Context context, int type) {
        super(context, type);
    }

}
