/*
 * Adds nothing to AppCompatTextView and offers only the two-argument constructor used by layout
 * inflation.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose compound drawables may be vector drawables.
 */
public class VectorCompatTextView extends AppCompatTextView {
    public VectorCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
