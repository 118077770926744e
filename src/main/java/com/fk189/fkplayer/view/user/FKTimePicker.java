/*
 * Lays out three NumberPicker wheels in a row, for hours 0 to 23 and for minutes and seconds 0 to
 * 59, each formatted with two digits. setTime sets all three wheels, and the getters read each
 * wheel's current value on its own.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour, minute and second wheels side by side (hours 0..23).
 */
public class FKTimePicker extends LinearLayout {
    /**
     * Fixed at construction; their order in the layout is the order they are added, which is hour,
     * minute, second.
     */
    private final NumberPicker hourPicker, minutePicker, secondPicker;

    public FKTimePicker(Context context) {
        this(context, null);
    }

    public FKTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = addPicker(23);
        minutePicker = addPicker(59);
        secondPicker = addPicker(59);
    }

    private NumberPicker addPicker(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Shows single digits with a leading zero, so 7 is drawn as "07".
        picker.setFormatter(value -> String.format("%02d", value));
        addView(picker);
        return picker;
    }

    /**
     * Values are passed straight to the wheels with no range check here.
     */
    public void setTime(int hour, int minute, int second) {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        secondPicker.setValue(second);
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSecond() {
        return secondPicker.getValue();
    }
}
