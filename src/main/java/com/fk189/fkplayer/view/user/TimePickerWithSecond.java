/*
 * An edit-text field that holds an hour, minute and second and shows them as text. Touching the
 * field opens a time dialog seeded with the stored values, and the dialog reports the choice back
 * through onTimeSet, which stores it and redraws. Every setter writes its field and then calls
 * updateDisplay, so the text always follows the stored time.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerWithSecond extends androidx.appcompat.widget.AppCompatEditText implements TimePickerDialog.OnTimeSetListener
{
    public interface TimeSetCallback{}

    protected int hour;
    protected int minute;
    protected int second;
    protected boolean editEnabled = true;
    // 上下午时使用12小时，24时使用24小时，时间长短
    protected java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());

    public TimePickerWithSecond(Context context, AttributeSet attr)
    {
        super(context, attr);
        setInputType(16);

        // Keeps the field from taking focus, so the time comes from the dialog rather than from
        // typing.
        setFocusable(false);
        // Intialize members with current time
        setNow();
    }

    @Override
    public void onTimeSet(FKTimePicker view, int hourOfDay, int minute, int second)
    {
        // Stores all three values with a single redraw, then drops focus from the field.
        setTime(hourOfDay, minute, second);
        clearFocus();
    }

    public void setOnTimeSetListener(TimeSetCallback listener)
    {

    }

    public TimeSetCallback getOnTimeSetListener()
    {
        return null;
    }

    public String formatTime(String format) {
        // Year, month and day are dummy values, so only the time letters in format give useful
        // output.
        Calendar calendar = new GregorianCalendar(0, 0, 0, getHour(), getMinute(), getSecond());
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(calendar.getTime());
    }

    protected void showTimeDialog()
    {
        // Seeds the dialog with the stored time and registers this field as its listener, so the
        // choice returns through onTimeSet.
        new TimePickerDialog(getContext(), this, getHour(), getMinute(), getSecond(), true)
                .show();
    }

    public void updateDisplay()
    {
        // Always renders the fixed 24-hour pattern: hour 9, minute 5, second 7 gives 09:05:07. The
        // lenient calendar wraps out-of-range values, so hour 25 shows as 01.
        CharSequence tmpTime = android.text.format.DateFormat.format("HH:mm:ss", new GregorianCalendar(0, 0, 0, getHour(), getMinute(), getSecond()).getTime());

        setText(tmpTime);
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public int getSecond()
    {
        return second;
    }

    public java.text.DateFormat getTimeFormat()
    {
        return timeFormat;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When editing is disabled, returning false leaves the touch unconsumed and opens no
        // dialog.
        if (!editEnabled) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Opens on the press itself, and the base class still handles the event afterwards.
            showTimeDialog();
        }

        return super.onTouchEvent(event);
    }

    public void setEditEnable(boolean isEnable)
    {
        editEnabled = isEnable;
    }

    public void setHour(int hour)
    {
        this.hour = hour;

        updateDisplay();
    }

    public void setMinute(int minute)
    {
        this.minute = minute;

        updateDisplay();
    }

    public void setNow()
    {
        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY gives the hour as 0 to 23, not the 12-hour clock value.
        this.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    public void setSecond(int second)
    {
        this.second = second;

        updateDisplay();
    }

    public void setTime(int hour, int minute, int second)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;

        this.updateDisplay();
    }

    public void setTimeFormat(java.text.DateFormat format)
    {
        timeFormat = format;

        updateDisplay();
    }

}
