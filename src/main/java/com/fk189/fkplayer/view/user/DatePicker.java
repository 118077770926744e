/*
 * Read-only text field that holds a year, month and day, shows them in the locale's medium date
 * format, and opens the platform date picker dialog when touched. The chosen date comes back
 * through onDateSet, which stores it and refreshes the text. Optional minimum and maximum limits
 * are applied each time the dialog opens. The year column can be hidden by reading the dialog's
 * inner picker through reflection. Months follow Calendar's zero-based numbering, where 0 is
 * January.
 */
package com.fk189.fkplayer.view.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends AppCompatEditText
        implements DatePickerDialog.OnDateSetListener {

    protected int day, month, year;
    protected boolean showYear, editEnabled;
    /**
     * A value of -1 means no limit on that side.
     */
    protected long maxDateMillis, minDateMillis;
    protected java.text.DateFormat dateFormat;


    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxDateMillis = -1;
        minDateMillis = -1;
        showYear = true;
        editEnabled = true;
        dateFormat = DateFormat.getMediumDateFormat(getContext());
        setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // Not focusable, so a tap opens the dialog instead of the keyboard; the field starts at
        // today's date.
        setFocusable(false);
        setToday();
    }

    private ViewGroup findDatePicker(DatePickerDialog dialog) {
        // Returns the value of the dialog's declared field named mDatePicker. It returns null when
        // there is no such field or it cannot be read.
        for (Field field : dialog.getClass().getDeclaredFields()) {
            if (field.getName().equals("mDatePicker")) {
                field.setAccessible(true);
                try {
                    return (android.widget.DatePicker) field.get(dialog);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void hideYearField(DatePickerDialog dialog) {
        try {
            int sdkVersionNumber = getSDKVersionNumber();
            ViewGroup view = findDatePicker(dialog);
            if (view != null) {
                // Hides the first child of the picker's inner layout: one level down below
                // Honeycomb, two levels down above Ice Cream Sandwich. Versions in between are
                // left alone. Any exception, for example from a layout with different children, is
                // printed and ignored.
                if (sdkVersionNumber < Build.VERSION_CODES.HONEYCOMB) {
                    ViewGroup llDateContainer = (ViewGroup) view.getChildAt(0);
                    if (llDateContainer == null) {
                        return;
                    }
                    llDateContainer.getChildAt(0).setVisibility(View.GONE);
                } else if (sdkVersionNumber > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ViewGroup llDateContainer = (ViewGroup) view.getChildAt(0);
                    ViewGroup spinner = (ViewGroup) llDateContainer.getChildAt(0);
                    spinner.getChildAt(0).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the string form of the SDK level; an unparsable value gives 0, which takes
            // the pre-Honeycomb branch.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    public String formatDate(String format) {
        Calendar calendar = new GregorianCalendar(getYear(), getMonth(), getDay());
        // Uses a SimpleDateFormat pattern in the default locale; with pattern "MM", month 0
        // renders as "01".
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }

    protected void showDialog() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), this,
                getYear(), getMonth(), getDay());

        // The limits are applied before show, so the picker opens already restricted.
        if (maxDateMillis != -1) {
            dialog.getDatePicker().setMaxDate(maxDateMillis);
        }
        if (minDateMillis != -1) {
            dialog.getDatePicker().setMinDate(minDateMillis);
        }
        dialog.show();

        if (!showYear) {
            hideYearField(dialog);
        }
    }

    public void updateText() {
        Calendar calendar = new GregorianCalendar(getYear(), getMonth(), getDay());
        setText(dateFormat.format(calendar.getTime()));
    }

    public java.text.DateFormat getDateFormat() {
        return dateFormat;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {
        setDate(year, month, day);
        // Focus is cleared after storing the picked date.
        clearFocus();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With editing disabled, the touch is consumed without opening the dialog or reaching the
        // base class. Otherwise the dialog opens on finger down and the event still goes to the
        // base handler.
        if (!editEnabled) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showDialog();
        }
        return super.onTouchEvent(event);
    }

    public void setDate(int year, int month, int day) {
        // Nothing is range-checked here, and GregorianCalendar is lenient, so month 12 is shown as
        // January of the next year.
        this.year = year;
        this.month = month;
        this.day = day;
        updateText();
    }

    public void setDateFormat(java.text.DateFormat format) {
        dateFormat = format;
        updateText();
    }

    public void setDay(int day) {
        this.day = day;
        updateText();
    }

    public void setEditEnable(boolean b) {
        editEnabled = b;
    }

    public void setMaxDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The maximum is the last second of the given day and the minimum is the first, so both
        // end days stay selectable. Milliseconds keep their current-time value because
        // Calendar.set does not clear them.
        calendar.set(year, month, day, 23, 59, 59);
        maxDateMillis = calendar.getTimeInMillis();
    }

    public void setMinDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        minDateMillis = calendar.getTimeInMillis();
    }

    public void setMonth(int month) {
        this.month = month;
        updateText();
    }

    public void setOnDateSetListener(DateSetListener listener) {
    }

    public void setShowYear(boolean showYear) {
        this.showYear = showYear;
    }

    public void setToday() {
        // Reads the current date in the default time zone and stores it through setDate, which
        // also refreshes the text.
        Calendar calendar = Calendar.getInstance();
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setYear(int year) {
        this.year = year;
        updateText();
    }

    public DateSetListener getOnDateSetListener(){
        return null;
    }

    public interface DateSetListener {


    }

}
