/*
 * Adds nothing to ChipGrayScale13 beyond passing context and type through.
 */
package com.fk189.fkplayer.control.chip;

import android.content.Context;

public class ChipStandard extends ChipGrayScale13 {

    public ChipStandard(Context context, int type) {
        super(context, type);
    }

}
