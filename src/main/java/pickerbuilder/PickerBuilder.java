/*
 * A fluent builder: each setter stores one value and returns this so calls can chain. build passes
 * all stored values, along with the context and listener, to a new OptionsPicker. Anything not set
 * keeps its default: an empty title, text size 18, outside taps cancelling, and preset divider and
 * centre text colours. build can be called more than once, and each call makes a separate picker
 * from the current values.
 */
package pickerbuilder;

import android.content.Context;

import pickerlistener.OnOptionsSelectListener;
import pickerview.OptionsPicker;

/**
 * Builds an OptionsPicker: title, colours, text size and whether a tap outside closes it.
 */
public class PickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title = "";
    private int dividerColor = 0xFFd5d5d5;
    private int textColorCenter = 0xFF2a2a2a;
    private int textSize = 18;
    private boolean outSideCancelable = true;

    public PickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public PickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public PickerBuilder setTextColorCenter(int color) {
        this.textColorCenter = color;
        return this;
    }

    public PickerBuilder setContentTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public PickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public OptionsPicker build() {
        return new OptionsPicker(context, listener, title, dividerColor, textColorCenter, textSize, outSideCancelable);
    }
}
