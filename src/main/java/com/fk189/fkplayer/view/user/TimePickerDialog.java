/*
 * Puts an FKTimePicker, filled with the starting time, into an AlertDialog. Both buttons call the
 * dialog's own onClick, and only OK passes the picker's hour, minute and second to the listener.
 */
package com.fk189.fkplayer.view.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog choosing hours, minutes and seconds; OK reports them to the listener.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnTimeSetListener {
        void onTimeSet(FKTimePicker view, int hourOfDay, int minute, int second);
    }

    private final FKTimePicker timePicker;
    private final OnTimeSetListener listener;

    /** The picker always counts hours 0..23; is24HourView is kept for the caller's signature. */
    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context);
        this.listener = listener;
        timePicker = new FKTimePicker(context);
        timePicker.setTime(hourOfDay, minute, second);
        setView(timePicker);
        // AlertDialog closes itself after either button, so onClick does no dismissing.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or a null listener, reports nothing.
        if (which == BUTTON_POSITIVE && listener != null) {
            timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute(), timePicker.getSecond());
        }
    }
}
