/*
 * Edits a selected program text object that counts toward a target date and time: the target
 * itself, the display format, the mode, which of the day, hour, minute and second units show, the
 * time, unit and fixed-text colors, an optional fixed text, and font name, size and style.
 * onCreateView builds the views and listeners once, and onStart calls refreshObject. refreshObject
 * copies the object's time model into the widgets while the shared updating flag is true, so every
 * listener ignores those programmatic changes. After that, each listener writes one user change
 * back into the time model and calls setFrameIndex on the control, with a code that depends on the
 * property changed. Colors are picked through showColorPicker with an index, and the result
 * returns through onColorSelected with the same index.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.CountdownTextObject;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.DatePicker;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import app.popup.PopupItem;
import app.popup.TitlePopup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the ColorPickListener for its own color pickers, so getColorByIndex and onColorSelected
 * receive the indices that onClick passes to showColorPicker.
 */
public class PropertyTimeFragment extends PropertyObjectFragmentBase implements ColorPickListener {

    /**
     * Assigned only in refreshObject. The listeners and onClick dereference it without a check, so
     * they depend on refreshObject having run. Only the three text watchers test it for null.
     */
    private CountdownTextObject control;

    private DatePicker datePicker;
    private TimePickerWithSecond timePicker;
    private SwitchView multilineSwitch;
    private TextView formatText;
    private RelativeLayout timeColorLayout;
    private TextView timeColorView;
    private RelativeLayout unitColorLayout;
    private TextView unitColorView;
    private TextView modeText;
    private SwitchView daySwitch;
    private SwitchView hourSwitch;
    private SwitchView minuteSwitch;
    private SwitchView secondSwitch;
    private SwitchView fixedTextSwitch;
    private LinearLayout fixedTextLayout;
    private EditText textEditor;
    private LinearLayout fixedTextColorLayout;
    private TextView fixedTextColorView;
    private TextView fontText;
    private LinearLayout fontLayout;
    private TextView sizeText;
    private LinearLayout sizeLayout;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView underlineIcon;

    /**
     * Both format fields are built lazily on the first click on the format text and then reused
     * for every later opening.
     */
    private SelectorDialog formatDialog = null;
    private ArrayList formatItems = null;

    /**
     * Built lazily on the first click on the mode text and reused, the same way as the format
     * dialog.
     */
    private SelectorDialog modeDialog = null;
    private ArrayList modeItems = null;

    TitlePopup fontPicker = null;
    /**
     * Holds the list in the same order as the fontPicker items, so the position a popup reports
     * can index this list directly.
     */
    private List fontModels;

    TitlePopup sizePicker = null;

    FkPlayerApp app = null;

    /**
     * Kept in fields so that clearListeners can remove exactly the watcher instances that
     * setupListeners added.
     */
    private TextWatcher dateWatcher, timeWatcher, textWatcher;

    private SwitchView.CheckedChangeListener multilineListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // updating is true while refreshObject loads values into the widgets, so this guard
            // stops that load from writing the same values back into the model.
            if (updating) return;

            // The switch shows multi-line, and the model stores the opposite flag. Checked
            // therefore means singleSelect is false, and refreshObject applies the same inversion.
            if (isChecked)
                control.getTimeModel().setSingleSelect(false);
            else
                control.getTimeModel().setSingleSelect(true);

            control.setFrameIndex(1);
        }
    };

    private SelectorDialog.ItemSelectListener modeListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int pos) {
            if (updating) return;

            modeText.setText(model.getName());
            // Value 0 is the first mode item and maps to typeSelect true. Any other value maps to
            // false. The label is updated even when the mode has not changed, but the model and
            // frame index are left alone in that case.
            if (model.getValue() == 0) {
                if (control.getTimeModel().getTypeSelect()) return;
                control.getTimeModel().setTypeSelect(true);
                control.setFrameIndex(1);
            }
            else {
                if (!control.getTimeModel().getTypeSelect()) return;
                control.getTimeModel().setTypeSelect(false);
                control.setFrameIndex(1);
            }
        }
    };

    private SelectorDialog.ItemSelectListener formatListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel model, int pos) {
            if (updating) return;

            formatText.setText(model.getName());
            // The early return skips setFrameIndex when the same format is chosen again. Values
            // run from 0 to 2, as set in createFormatItems.
            if (control.getTimeModel().getFormatIndex() == model.getValue()) return;
            control.getTimeModel().setFormatIndex((byte) model.getValue());
            control.setFrameIndex(65);
        }
    };

    private SwitchView.CheckedChangeListener dayListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            control.getTimeModel().setDaySelect(isChecked);
            control.setFrameIndex(1);

            // The unit switches are evaluated again after every change, so that whichever switch
            // is now the last one checked becomes disabled.
            updateTimeSwitches();
        }
    };

    private SwitchView.CheckedChangeListener hourListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            control.getTimeModel().setHourSelect(isChecked);
            control.setFrameIndex(1);

            updateTimeSwitches();
        }
    };


    private SwitchView.CheckedChangeListener minuteListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            control.getTimeModel().setMinuteSelect(isChecked);
            control.setFrameIndex(1);

            updateTimeSwitches();
        }
    };

    private SwitchView.CheckedChangeListener secondListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;

            control.getTimeModel().setSecondSelect(isChecked);
            control.setFrameIndex(1);

            updateTimeSwitches();
        }
    };

    private TitlePopup.TitlePopupListener fontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int pos) {
            if (updating) return;

            fontText.setText(item.title);
            FontModel font = (FontModel) fontModels.get(pos);
            // Choosing the font that is already set only updates the label. Otherwise the ID, the
            // font model and the typeface are all replaced.
            if (control.getTimeModel().getFontID().equals(font.getFontID())) return;
            control.getTimeModel().setFontID(font.getFontID());
            control.setFont(font);
            control.setTypeface(app.getTypeface(activity, font));
            control.setFrameIndex(67);
        }
    };

    private TitlePopup.TitlePopupListener sizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int pos) {
            if (updating) return;

            sizeText.setText(item.title);

            // Titles come from setupSizePicker and are plain integers from 5 to 199, so this parse
            // succeeds for those items.
            int size = Integer.parseInt(item.title.toString());

            if (control.getTimeModel().getFontSize() == size) return;
            control.getTimeModel().setFontSize(size);
            control.setFrameIndex(67);
        }
    };

    private SwitchView.CheckedChangeListener fixedTextListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating) return;
            // The fixed-text editor block is shown only while the switch is on. refreshObject sets
            // the same visibility from the model.
            if (isChecked) {
                fixedTextLayout.setVisibility(View.VISIBLE);
                control.getTimeModel().setTextSelect(true);
            }
            else {
                fixedTextLayout.setVisibility(View.GONE);
                control.getTimeModel().setTextSelect(false);
            }
            control.setFrameIndex(3);
        }
    };


    private ArrayList createFormatItems() {
        ArrayList list = new ArrayList();
        for (int i = 1; i <= 3; i++) {
            SelectorItemModel item = new SelectorItemModel();
            // String resources are resolved by name at run time. Item i uses ...item1 to ...item3
            // and stores value i-1, so format index 0 shows item1. refreshObject builds the same
            // name from formatIndex + 1.
            String resName = "program_property_time_format_display_item" + i;
            int strId = getResources().getIdentifier(resName, "string", activity.getPackageName());
            String name = getString(strId);
            item.setName(name);
            item.setValue(i - 1);
            // The selected state is computed only once, when the list is created. onClick later
            // calls setSelection to follow the current model.
            if (control.getTimeModel().getFormatIndex() == (i - 1)) item.setSelected(true);
            list.add(item);
        }

        return list;
    }

    private ArrayList createModeItems() {
        ArrayList list = new ArrayList();

        SelectorItemModel item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_time_mode_item1));
        item.setValue(0);
        // Exactly one of the two items is marked selected, because the two conditions negate each
        // other.
        if (control.getTimeModel().getTypeSelect()) item.setSelected(true);
        list.add(item);

        item = new SelectorItemModel();
        item.setName(getString(R.string.program_property_time_mode_item2));
        item.setValue(1);
        if (!control.getTimeModel().getTypeSelect()) item.setSelected(true);
        list.add(item);

        return list;
    }

    private void setupFontPicker() {
        fontPicker = new TitlePopup(activity);
        fontPicker.setListener(fontListener);

        // Reads the application's current font list once, when the content is set up. Later
        // changes to that list are not reflected in the popup.
        fontModels = app.getCurrentFontModelList();
        Iterator iter = fontModels.iterator();

        while(iter.hasNext()) {
            FontModel font = (FontModel) iter.next();
            fontPicker.addItem(new PopupItem(activity, font.getFontName()));
        }
    }

    private void setupSizePicker() {
        sizePicker = new TitlePopup(activity);
        sizePicker.setListener(sizeListener);

        // The loop adds sizes 5 through 199 inclusive, which is 195 items. 200 itself is excluded.
        final int MAX = 200;
        for (int i = 5; i < MAX; i++)
            sizePicker.addItem(new PopupItem(activity, "" + i));
    }

    private void onTextColorPicked(int color) {
        if (updating) return;

        long rgb = control.getTimeModel().getTextColorRGB();
        // An unchanged color returns before the swatch or the model is touched.
        if (rgb == color) return;

        fixedTextColorView.setBackgroundColor(color);

        control.getTimeModel().setTextColorRGB(color);
        control.setFrameIndex(3);
    }

    private void onDateColorPicked(int color) {
        if (updating) return;

        // Unlike the fixed-text color, the swatch is repainted before the equality check, so it is
        // refreshed even when the model is not changed.
        timeColorView.setBackgroundColor(color);

        long rgb = control.getTimeModel().getDateColorRGB();
        if (rgb == color) return;

        control.getTimeModel().setDateColorRGB(color);
        control.setFrameIndex(65);
    }

    private void onUnitColorPicked(int color) {
        if (updating) return;

        unitColorView.setBackgroundColor(color);

        long rgb = control.getTimeModel().getUnitColorRGB();
        if (rgb == color) return;

        control.getTimeModel().setUnitColorRGB(color);
        control.setFrameIndex(65);

    }

    /**
     * Every switch is enabled first, then the switch that is the only one checked gets disabled.
     * If only day is on, the first three tests are false and the last one disables day. If only
     * hour is on, the third test disables hour.
     */
    private void updateTimeSwitches() {
        daySwitch.setEnabled(true);
        hourSwitch.setEnabled(true);
        minuteSwitch.setEnabled(true);
        secondSwitch.setEnabled(true);

        // 如果只有一个被选中，则将其disable，因为不能什么都不选
        if (!daySwitch.isChecked() && !hourSwitch.isChecked() && !minuteSwitch.isChecked()) {
            secondSwitch.setEnabled(false);
            return;
        }

        // This test is reached only if minute or second is checked. With only minute on, it
        // disables minute and returns.
        if (!daySwitch.isChecked() && !hourSwitch.isChecked() && !secondSwitch.isChecked()) {
            minuteSwitch.setEnabled(false);
            return;
        }

        // The last two tests can never both be true here, because that would need all four
        // switches off, and the first test has already returned in that case. At most one of them
        // disables a switch.
        if (!daySwitch.isChecked() && !minuteSwitch.isChecked() && !secondSwitch.isChecked())
            hourSwitch.setEnabled(false);

        if (!hourSwitch.isChecked() && !minuteSwitch.isChecked() && !secondSwitch.isChecked())
            daySwitch.setEnabled(false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must run before setupContent and setupListeners, because both of them use these view
        // fields.
        datePicker = (DatePicker) rootView.findViewById(R.id.program_property_time_date_dp);
        timePicker = (TimePickerWithSecond) rootView.findViewById(R.id.program_property_time_time_dp);
        multilineSwitch = (SwitchView) rootView.findViewById(R.id.program_property_time_multiline_cb);
        formatText  = (TextView) rootView.findViewById(R.id.property_time_format);
        timeColorLayout = (RelativeLayout) rootView.findViewById(R.id.property_time_time_color_layout);
        timeColorView = (TextView) rootView.findViewById(R.id.property_time_time_color);
        unitColorLayout = (RelativeLayout) rootView.findViewById(R.id.property_time_unit_color_layout);
        unitColorView = (TextView) rootView.findViewById(R.id.property_time_unit_color);
        modeText = (TextView) rootView.findViewById(R.id.property_time_mode);
        daySwitch = (SwitchView) rootView.findViewById(R.id.property_time_day_cb);
        hourSwitch = (SwitchView) rootView.findViewById(R.id.property_time_hour_cb);
        minuteSwitch = (SwitchView) rootView.findViewById(R.id.property_time_minute_cb);
        secondSwitch = (SwitchView) rootView.findViewById(R.id.property_time_second_cb);
        fixedTextSwitch = (SwitchView) rootView.findViewById(R.id.property_time_fixed_text_cb);
        fixedTextLayout = (LinearLayout) rootView.findViewById(R.id.property_time_fixed_text_layout);
        textEditor = (EditText) rootView.findViewById(R.id.property_editor);
        fixedTextColorLayout = (LinearLayout) rootView.findViewById(R.id.property_time_fixed_text_color_layout);
        fixedTextColorView = (TextView) rootView.findViewById(R.id.property_time_fixed_text_color);
        fontText = (TextView) rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = (LinearLayout) rootView.findViewById(R.id.property_editor_action_font_layout);
        sizeText = (TextView) rootView.findViewById(R.id.property_editor_action_size);
        sizeLayout = (LinearLayout) rootView.findViewById(R.id.property_editor_action_size_layout);
        boldIcon = (ImageView) rootView.findViewById(R.id.property_editor_action_bold);
        italicIcon = (ImageView) rootView.findViewById(R.id.property_editor_action_italic);
        underlineIcon = (ImageView) rootView.findViewById(R.id.property_editor_action_underline);
    }

    /**
     * The picker indices must agree with onClick and onColorSelected: 8 is the fixed text color, 12
     * the time color and 13 the unit color. Returning the stored color lets the picker open on the
     * current value; other indices fall back to the base class.
     */
    @Override
    public int getColorByIndex(int colorIndex) {
        int color = super.getColorByIndex(colorIndex);

        switch (colorIndex) {
            case 8:
                return (int) control.getTimeModel().getTextColorRGB();
            case 12:
                return (int) control.getTimeModel().getDateColorRGB();
            case 13:
                return (int) control.getTimeModel().getUnitColorRGB();

        }
        return color;
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // The time object has no animation settings, so the base class's animation tab is hidden.
        hideAnimationTab();

        setupFontPicker();
        setupSizePicker();
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();

        // Each listener is detached here so that widgets can be changed without callbacks firing.
        // The watchers are removed by reference, using the fields set in setupListeners.
        multilineSwitch.setOnCheckedChangeListener(null);
        formatText.setOnClickListener(null);
        timeColorLayout.setOnClickListener(null);
        unitColorLayout.setOnClickListener(null);
        modeText.setOnClickListener(null);
        daySwitch.setOnCheckedChangeListener(null);
        hourSwitch.setOnCheckedChangeListener(null);
        minuteSwitch.setOnCheckedChangeListener(null);
        secondSwitch.setOnCheckedChangeListener(null);

        fixedTextSwitch.setOnCheckedChangeListener(null);
        fixedTextColorLayout.setOnClickListener(null);
        boldIcon.setOnClickListener(null);
        italicIcon.setOnClickListener(null);
        underlineIcon.setOnClickListener(null);
        fontLayout.setOnClickListener(null);
        sizeLayout.setOnClickListener(null);

        datePicker.removeTextChangedListener(dateWatcher);
        timePicker.removeTextChangedListener(timeWatcher);
        textEditor.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        multilineSwitch.setOnCheckedChangeListener(multilineListener);
        formatText.setOnClickListener(this);
        timeColorLayout.setOnClickListener(this);
        unitColorLayout.setOnClickListener(this);
        modeText.setOnClickListener(this);
        daySwitch.setOnCheckedChangeListener(dayListener);
        hourSwitch.setOnCheckedChangeListener(hourListener);
        minuteSwitch.setOnCheckedChangeListener(minuteListener);
        secondSwitch.setOnCheckedChangeListener(secondListener);

        fixedTextSwitch.setOnCheckedChangeListener(fixedTextListener);
        fixedTextColorLayout.setOnClickListener(this);
        fixedTextColorView.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);

        // The assignment inside the call stores the new watcher in dateWatcher, so clearListeners
        // can remove the same instance later.
        datePicker.addTextChangedListener(dateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updating) return;

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (updating) return;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                if (control == null) return;

                // The text is parsed with the locale's medium date format. Text that does not
                // parse, such as a partly typed date, returns and leaves the model unchanged.
                DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getContext());
                Date targetDate = null;
                try {
                    targetDate = df.parse(editable.toString());
                } catch (ParseException e) {
                    return;
                }

                // Eight date digits and six time digits form the 14-character target string.
                // refreshObject reads it back by position: year 0-4, month 4-6, day 6-8, hour
                // 8-10, minute 10-12, second 12-14.
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                String datetimeString = sf.format(targetDate);

                datetimeString += timePicker.formatTime("HHmmss");

                // An unchanged target returns before setFrameIndex is called.
                if (control.getTimeModel().getTargetDate().equals(datetimeString)) return;

                control.getTimeModel().setTargetDate(datetimeString);
                control.setFrameIndex(1);
            }
        });

        timePicker.addTextChangedListener(timeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updating) return;

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (updating) return;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                if (control == null) return;

                // The displayed time has its colons removed, so "08:30:00" becomes "083000". The
                // current date is then prepended in the same yyyyMMdd form that the date watcher
                // uses.
                String datetimeString = editable.toString().replace(":", "");

                datetimeString = datePicker.formatDate("yyyyMMdd") + datetimeString;

                if (control.getTimeModel().getTargetDate().equals(datetimeString)) return;

                control.getTimeModel().setTargetDate(datetimeString);
                control.setFrameIndex(1);
            }
        });

        textEditor.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                if (control == null) return;

                // Edits made while the fragment is not visible are not written to the model.
                if (!isVisible()) return;

                // Text longer than 100 characters is cut back to 100. Deleting from the Editable
                // fires this watcher again, and that second pass sees at most 100 characters and
                // stores them, so this pass returns.
                if (editable.length() > 100) {
                    editable.delete(100, editable.length());
                    return;
                }

                if (control.getTimeModel().getTextValue().equals(editable.toString())) return;

                control.getTimeModel().setTextValue(editable.toString());
                control.setFrameIndex(3);
            }
        });
    }

    @Override
    public void refreshObject() {
        // Nothing is done until onCreateView has built the views. The cast to CountdownTextObject
        // below relies on the object-type check passing.
        if (!viewReady) return;

        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 10) return;

        // Stays true through every setChecked and setText below, so that none of the listeners or
        // watchers write into the model during the load. It is cleared at the end of the method.
        updating = true;

        super.refreshObject();

        control = (CountdownTextObject) programControl.getSelectedPartition().getSelectedObject();

        String targetDateString = control.getTimeModel().getTargetDate();
        // A new object has an empty target. The target is seeded from the pickers' current values
        // and stored, so later refreshes take the parsing branch.
        if (targetDateString.isEmpty()) {
            int year = datePicker.getYear();
            int month = datePicker.getMonth() + 1;
            int day = datePicker.getDay();
            datePicker.setDate(year, month, day);
            control.getTimeModel().setTargetDate(datePicker.formatDate("yyyyMMdd") + timePicker.formatTime("HHmmss"));
            control.setFrameIndex(1);
        }
        else {
            // The month is stored as one to twelve, and one is subtracted before it is passed to
            // setDate.
            int year = Integer.parseInt(control.getTimeModel().getTargetDate().substring(0, 4));
            int month = Integer.parseInt(control.getTimeModel().getTargetDate().substring(4, 6)) - 1;
            int day = Integer.parseInt(control.getTimeModel().getTargetDate().substring(6, 8));
            datePicker.setDate(year, month, day);

            int hour = Integer.parseInt(control.getTimeModel().getTargetDate().substring(8, 10));
            int minute = Integer.parseInt(control.getTimeModel().getTargetDate().substring(10, 12));
            int second = Integer.parseInt(control.getTimeModel().getTargetDate().substring(12, 14));
            timePicker.setTime(hour, minute, second);
        }

        // The inverse of singleSelect is shown, matching multilineListener.
        multilineSwitch.setChecked(!control.getTimeModel().getSingleSelect());
        byte formatIndex = control.getTimeModel().getFormatIndex();
        // Uses the same resource naming as createFormatItems, so format index 2 shows ...item3.
        String resName = "program_property_time_format_display_item" + (formatIndex + 1);
        int strId = getResources().getIdentifier(resName, "string", activity.getPackageName());
        formatText.setText(getString(strId));

        if (!control.getTimeModel().getTypeSelect()) {
            modeText.setText(getString(R.string.program_property_time_mode_item2));
        }
        else
            modeText.setText(getString(R.string.program_property_time_mode_item1));

        timeColorView.setBackgroundColor((int) control.getTimeModel().getDateColorRGB());
        unitColorView.setBackgroundColor((int) control.getTimeModel().getUnitColorRGB());

        daySwitch.setChecked(control.getTimeModel().getDaySelect());
        hourSwitch.setChecked(control.getTimeModel().getHourSelect());
        minuteSwitch.setChecked(control.getTimeModel().getMinuteSelect());
        secondSwitch.setChecked(control.getTimeModel().getSecondSelect());

        // Called only after all four unit switches hold the model's values, so the disabling
        // reflects the loaded state.
        updateTimeSwitches();

        fixedTextSwitch.setChecked(control.getTimeModel().getTextSelect());

        if (control.getTimeModel().getTextSelect()) {
            fixedTextLayout.setVisibility(View.VISIBLE);
        }
        else
            fixedTextLayout.setVisibility(View.GONE);

        // This would fire textWatcher, but updating is still true, so the text is not written
        // back.
        textEditor.setText(control.getTimeModel().getTextValue());
        fixedTextColorView.setBackgroundColor((int) control.getTimeModel().getTextColorRGB());

        fontText.setText(control.getFont().getFontName());
        // The typeface is rebuilt from the stored font on every refresh, not only when a font is
        // picked.
        control.setTypeface(app.getTypeface(activity, control.getFont()));
        sizeText.setText(control.getTimeModel().getFontSize()+"");

        // A red tint marks a style that is on and white marks it off. The toggles in onClick use
        // the same two colors.
        if (control.getTimeModel().getFontBold())
            boldIcon.setColorFilter(0xffff0000);
        else
            boldIcon.setColorFilter(0xffffffff);

        if (control.getTimeModel().getFontItalic())
            italicIcon.setColorFilter(0xffff0000);
        else
            italicIcon.setColorFilter(0xffffffff);

        if (control.getTimeModel().getFontUnderline())
            underlineIcon.setColorFilter(0xffff0000);
        else
            underlineIcon.setColorFilter(0xffffffff);

        updating = false;

    }

    @Override
    public void onColorSelected(int pickerIndex, int color) {
        // The base class handles its own picker indices first. Only 8, 12 and 13 are routed to
        // this class's handlers.
        super.onColorSelected(pickerIndex, color);

        switch (pickerIndex) {
            case 8:
                onTextColorPicked(color);
                break;

            case 12:
                onDateColorPicked(color);
                break;

            case 13:
                onUnitColorPicked(color);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.property_time_unit_color_layout:
                // Index 13 matches the unit-color case in getColorByIndex and onColorSelected. The
                // time color uses 12 and the fixed text color uses 8.
                showColorPicker(13, false, false, false, true, true, false);
                break;

            case R.id.property_time_time_color_layout:
                showColorPicker(12, false, false, false, true, true, false);
                break;

            // The layout and the swatch inside it both open the fixed-text color picker, and
            // setupListeners registers a click on both.
            case R.id.property_time_fixed_text_color_layout:
            case R.id.property_time_fixed_text_color:
                showColorPicker(8, false, false, false, true, true, false);
                break;

            case R.id.property_time_format:
                if (formatItems == null)
                    formatItems = createFormatItems();

                if (formatDialog == null) {
                    formatDialog = new SelectorDialog();
                    formatDialog.setTitle(activity.getString(R.string.program_property_time_format_title), "");
                    formatDialog.setItems(formatItems);
                    formatDialog.setItemSelectListener(formatListener);
                }

                // The selection is synced on every opening, because the items were marked selected
                // only once, when they were created.
                formatDialog.setSelection(control.getTimeModel().getFormatIndex());

                // A dialog that is already showing is not added a second time.
                if (formatDialog.isVisible()) return;
                formatDialog.showOrAdd(activity.getSupportFragmentManager());
                break;

            case R.id.property_time_mode:
                if (modeItems == null)
                    modeItems = createModeItems();

                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(activity.getString(R.string.program_property_time_mode), "");
                    modeDialog.setItems(modeItems);
                    modeDialog.setItemSelectListener(modeListener);
                }

                // Mode items are ordered with typeSelect true at position 0, as built in
                // createModeItems.
                modeDialog.setSelection(control.getTimeModel().getTypeSelect() ? 0 : 1);

                if (modeDialog.isVisible()) return;
                modeDialog.showOrAdd(activity.getSupportFragmentManager());
                break;

            case R.id.property_editor_action_font_layout:
                fontPicker.showBelowAnchor(fontText);
                break;

            case R.id.property_editor_action_size_layout:
                sizePicker.showBelowAnchor(sizeText);
                break;

            case R.id.property_editor_action_bold:
                // Each style icon flips its model flag and tint together, and then requests a
                // frame update with the same code used for font and size changes.
                if (control.getTimeModel().getFontBold()) {
                    control.getTimeModel().setFontBold(false);
                    boldIcon.setColorFilter(0xffffffff);
                }
                else {
                    control.getTimeModel().setFontBold(true);
                    boldIcon.setColorFilter(0xffff0000);
                }
                control.setFrameIndex(67);
                break;

            case R.id.property_editor_action_italic:
                if (control.getTimeModel().getFontItalic()) {
                    control.getTimeModel().setFontItalic(false);
                    italicIcon.setColorFilter(0xffffffff);
                }
                else {
                    control.getTimeModel().setFontItalic(true);
                    italicIcon.setColorFilter(0xffff0000);
                }
                control.setFrameIndex(67);
                break;

            case R.id.property_editor_action_underline:
                if (control.getTimeModel().getFontUnderline()) {
                    control.getTimeModel().setFontUnderline(false);
                    underlineIcon.setColorFilter(0xffffffff);
                }
                else {
                    control.getTimeModel().setFontUnderline(true);
                    underlineIcon.setColorFilter(0xffff0000);
                }
                control.setFrameIndex(67);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The first call inflates the layout and wires it up. Later calls reuse the retained
        // rootView, so the views, pickers and listeners are created only once.
        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();

            rootView = inflater.inflate(R.layout.property_time, container, false);

            initViews();
            setupContent();
            setupListeners();
        }
        else {
            // A view can have only one parent, so the retained view is detached from its old
            // container before it is returned for attachment again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // Set after the view exists, so that refreshObject, which checks this flag, can proceed.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The widgets are reloaded every time the fragment starts, so they reflect the object that
        // is currently selected.
        refreshObject();
    }
}
