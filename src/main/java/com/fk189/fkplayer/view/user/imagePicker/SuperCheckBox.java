/*
 * Check box whose performClick runs the base click handling first. It plays the standard click
 * sound only when that handling reports the click as not handled, and returns the base result
 * either way.
 */
package com.fk189.fkplayer.view.user.imagePicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box of an image picker cell; a click toggles it and plays the click sound.
 */
public class SuperCheckBox extends AppCompatCheckBox {
    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }
        return handled;
    }
}
