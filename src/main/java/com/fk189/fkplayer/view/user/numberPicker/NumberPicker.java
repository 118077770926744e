/*
 * Builds its three children in code: a minus button, a value label and a plus button. One int
 * field holds the value, and every change to it goes through setValue and showValue. A button
 * press adds or subtracts one with no limits, updates the label, then calls the listener with the
 * new value and the action.
 */
package com.fk189.fkplayer.view.user.numberPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gamma.GammaChangeListener;

/**
 * A "- value +" stepper. setValue only shows the value; the buttons step it by one and tell the
 * listener. With setDisplayPercent(true) the value is shown divided by 100 (220 shows 2.2).
 */
public class NumberPicker extends LinearLayout {
    /**
     * Unbounded; the label is refreshed on every change.
     */
    private int value;
    private boolean displayPercent = false;
    private GammaChangeListener listener;
    private final TextView valueText;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(valueText);
        addView(plus);
        minus.setOnClickListener(v -> step(-1, ActionEnum.SUBTRACT));
        plus.setOnClickListener(v -> step(1, ActionEnum.ADD));
        showValue();
    }

    /**
     * setValue runs first, so the listener receives the value already applied, and getValue
     * returns it too.
     */
    private void step(int delta, ActionEnum action) {
        setValue(value + delta);
        if (listener != null) {
            listener.onValueChanged(value, action);
        }
    }

    private void showValue() {
        // Percent display divides by 100 as a float, so 5 shows 0.05 and 200 shows 2.0.
        valueText.setText(displayPercent ? String.valueOf(value / 100f) : String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        showValue();
    }

    public void setDisplayPercent(boolean displayPercent) {
        this.displayPercent = displayPercent;
        showValue();
    }

    public void setValueChangedListener(GammaChangeListener listener) {
        this.listener = listener;
    }
}
