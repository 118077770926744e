/*
 * Edits the date and clock settings of the program object currently selected in programControl.
 * Each field of the controller's date model is shown in a switch, a selector dialog, a color
 * swatch or the fixed-text editor. onCreateView inflates the layout once and then runs initViews,
 * setupContent and setupListeners in that order, because pickers and listeners need the views and
 * the application object set before them. refreshObject copies the model into the widgets while
 * the inherited updating flag is true, and the listeners check that flag so those values are not
 * written back. User edits go the other way: a handler writes the model, calls setFrameIndex on
 * the controller and, for grouped switches, re-runs the matching update...Switches method so the
 * last checked option of a group is disabled.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.DateObject;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.HolidayDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Color pickers opened from onClick carry a selection index: 5, 6, 7 and 8 for the date, time,
 * week and fixed-text rows, and 16 to 19 for the tiangan, nongli, jieqi and holiday rows.
 * onColorSelected and getColorByIndex map the same indices back to model fields, so a new color
 * row needs a matching case in all three places.
 */
public class PropertyDateFragment extends PropertyObjectFragmentBase implements ColorPickListener {
    /**
     * Each selector dialog and its item list is built on the first tap of its row in onClick and
     * reused on later taps. Building only once means the items' initial selected flag reflects the
     * model at that first tap, which is why onClick also calls setSelection before each show.
     */
    private SelectorDialog dateFormatDialog = null;
    /**
     * Raw list of SelectorItemModel. The create...Items methods add items in value order starting
     * at 0, so a list position equals the item's value. onClick relies on this when it indexes the
     * list with a model format index.
     */
    private ArrayList dateFormatItems = null;
    private SelectorDialog timeFormatDialog = null;
    private ArrayList timeFormatItems = null;
    private SelectorDialog weekFormatDialog = null;
    private ArrayList weekFormatItems = null;
    private SelectorDialog differenceDialog = null;
    private ArrayList differenceItems = null;
    private SelectorDialog hourDialog = null;
    private ArrayList hourItems = null;
    private SelectorDialog minuteDialog = null;
    private ArrayList minuteItems = null;
    /**
     * Unlike the selector dialogs, this one is dismissed and replaced with a new instance on every
     * tap of the holiday edit text.
     */
    private HolidayDialog holidayDialog = null;

    // 字体、字号列表弹出窗口辅助变量
    TitlePopup fontPicker = null;
    /**
     * Holds the font sizes 5 to 199 as text items. onFontSizeSelected reads the chosen number from
     * the item title, not from its position.
     */
    TitlePopup sizePicker = null;
    /**
     * Filled by setupFontPicker from the application font list, in the same order the font popup
     * items are added. onFontSelected therefore uses the popup position as an index into this
     * list.
     */
    protected List fontModels;
    /**
     * Assigned in onCreateView before setupContent runs. setupFontPicker and every typeface lookup
     * depend on it being non-null.
     */
    protected FkPlayerApp app = null;

    private LinearLayout nameViewLayout;
    private LinearLayout tabDateLayout;
    private LinearLayout tabFormatLayout;
    private LinearLayout commonLayout;
    private LinearLayout formatLayout;

    // 日期格式 单行/多行
    private LinearLayout multilineLayout;
    /**
     * Both multiline switches show the inverse of the model's single-select flags: checked means
     * the model flag is false, in refreshObject and in the listeners.
     */
    private SwitchView multilineDateSwitch;
    private SwitchView multilineNongliSwitch;

    // 日期（公历）
    private SwitchView dateSwitch;
    private LinearLayout dateLayout;    // 公历的日期设置内容布局
    private RelativeLayout dateFormatLayout;    // 日期格式选择布局
    private TextView dateFormatText;
    private RelativeLayout dateColorLayout;
    private TextView dateColorText;
    private SwitchView yearSwitch;
    private SwitchView monthSwitch;
    private SwitchView daySwitch;

    // 时间
    private SwitchView timeSwitch;
    private LinearLayout timeLayout;
    private RelativeLayout timeFormatLayout;
    private TextView timeFormatText;
    private RelativeLayout timeColorLayout;
    private TextView timeColorText;
    private SwitchView hourSwitch;
    private SwitchView minuteSwitch;
    private SwitchView secondSwitch;
    private SwitchView flickerSwitch;
    /**
     * Hidden whenever the time format index is 0, both when the model is loaded in refreshObject
     * and when a format is picked in timeFormatListener.
     */
    private RelativeLayout flickerLayout;

    // 星期
    private SwitchView weekSwitch;
    private LinearLayout weekLayout;
    private RelativeLayout weekFormatLayout;
    private TextView weekFormatText;
    private RelativeLayout weekColorLayout;
    private TextView weekColorText;

    // 农历
    private SwitchView nongliSwitch;
    private LinearLayout nongliLayout;
    private SwitchView tianganSwitch;
    private SwitchView nongliDateSwitch;
    private SwitchView jieqiSwitch;
    private SwitchView holidaySwitch;
    private RelativeLayout tianganColorLayout;
    private TextView tianganColorText;
    private RelativeLayout nongliColorLayout;
    private TextView nongliColorText;
    private RelativeLayout jieqiColorLayout;
    private TextView jieqiColorText;
    private RelativeLayout holidayColorLayout;
    private TextView holidayColorText;
    /**
     * Visible only while the holiday switch is checked. It holds the text that opens the holiday
     * dialog.
     */
    private LinearLayout holidayEditLayout;
    private TextView holidayEditText;

    // 时差
    private RelativeLayout differenceLayout;
    private TextView differenceText;
    private RelativeLayout hourDifferenceLayout;
    private TextView hourDifferenceText;
    private RelativeLayout minuteDifferenceLayout;
    private TextView minuteDifferenceText;

    // 固定文字
    private SwitchView fixedTextSwitch;
    private LinearLayout fixedTextLayout;
    /**
     * Only showFixedTextScroll changes this view's visibility. The class never hides it again.
     */
    private HorizontalScrollView fixedTextScrollView;
    private EditText editor;
    /**
     * Kept in a field so that clearListeners can remove the same watcher instance that
     * setupListeners added.
     */
    private TextWatcher editorWatcher = null;
    private RelativeLayout fixedTextColorLayout;
    private TextView fixedTextColorText;
    private TextView fontText;
    private LinearLayout fontLayout;
    private TextView sizeText;
    private LinearLayout sizeLayout;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;

    /**
     * Assigned in refreshObject from the selected object of the selected partition. Until then it
     * is null; the editor watcher checks for null, but the other handlers assume refreshObject has
     * already run.
     */
    private DateObject controller;

    @Override
    protected void initViews() {
        // Only looks up views. No listeners are attached here; setupListeners does that after
        // setupContent.
        super.initViews();
        // Hidden by setTabTitle, which also renames the first tab.
        nameViewLayout = rootView
                .findViewById(R.id.name_view);

        tabDateLayout = rootView
                .findViewById(R.id.property_tab_date);
        tabFormatLayout = rootView
                .findViewById(R.id.property_tab_format);

        commonLayout = rootView
                .findViewById(R.id.property_date_common);
        formatLayout = rootView
                .findViewById(R.id.property_date_format);

        // 单/多行设置
        multilineLayout = rootView
                .findViewById(R.id.program_property_date_multiline_view);
        multilineDateSwitch = rootView
                .findViewById(R.id.program_property_date_multiline_cb_date);
        multilineNongliSwitch = rootView
                .findViewById(R.id.program_property_date_multiline_cb_nongli);
        // 日期（公历）
        dateSwitch = rootView
                .findViewById(R.id.property_date_date_cb);
        dateLayout = rootView
                .findViewById(R.id.program_property_date_date_layout);
        dateFormatLayout = rootView
                .findViewById(R.id.property_date_date_format_layout);
        dateFormatText = rootView
                .findViewById(R.id.property_date_date_format);
        dateColorLayout = rootView
                .findViewById(R.id.property_date_date_color_layout);
        dateColorText = rootView
                .findViewById(R.id.property_date_date_color);
        yearSwitch = rootView
                .findViewById(R.id.property_date_date_year_cb);
        monthSwitch = rootView
                .findViewById(R.id.property_date_date_month_cb);
        daySwitch = rootView
                .findViewById(R.id.property_date_date_day_cb);

        // 时间
        timeSwitch = rootView
                .findViewById(R.id.property_date_time_cb);
        timeLayout = rootView
                .findViewById(R.id.program_property_date_time_layout);
        timeFormatLayout = rootView
                .findViewById(R.id.property_date_time_format_layout);
        timeFormatText = rootView
                .findViewById(R.id.property_date_time_format);
        timeColorLayout = rootView
                .findViewById(R.id.property_date_time_color_layout);
        timeColorText = rootView
                .findViewById(R.id.property_date_time_color);
        hourSwitch = rootView
                .findViewById(R.id.property_date_time_hour_cb);
        minuteSwitch = rootView
                .findViewById(R.id.property_date_time_minute_cb);
        secondSwitch = rootView
                .findViewById(R.id.property_date_time_second_cb);
        flickerSwitch = rootView
                .findViewById(R.id.property_date_time_flicker_cb);
        flickerLayout = rootView
                .findViewById(R.id.property_date_time_flicker_layout);

        // 星期
        weekSwitch = rootView
                .findViewById(R.id.property_date_week_cb);
        weekLayout = rootView
                .findViewById(R.id.program_property_date_week_layout);
        weekFormatLayout = rootView
                .findViewById(R.id.property_date_week_format_layout);
        weekFormatText = rootView
                .findViewById(R.id.property_date_week_format);
        weekColorLayout = rootView
                .findViewById(R.id.property_date_week_color_layout);
        weekColorText = rootView
                .findViewById(R.id.property_date_week_color);

        // 农历
        nongliSwitch = rootView
                .findViewById(R.id.property_date_nongli_cb);
        nongliLayout = rootView
                .findViewById(R.id.program_property_date_nongli_layout);
        tianganSwitch = rootView
                .findViewById(R.id.property_nongli_tiangan_cb);
        nongliDateSwitch = rootView
                .findViewById(R.id.property_nongli_nongli_cb);
        jieqiSwitch = rootView
                .findViewById(R.id.property_nongli_jieqi_cb);
        holidaySwitch = rootView
                .findViewById(R.id.property_nongli_holiday_cb);
        tianganColorLayout = rootView
                .findViewById(R.id.property_nongli_tiangan_color_layout);
        tianganColorText = rootView
                .findViewById(R.id.property_nongli_tiangan_color);
        nongliColorLayout = rootView
                .findViewById(R.id.property_nongli_nongli_color_layout);
        nongliColorText = rootView
                .findViewById(R.id.property_nongli_nongli_color);
        jieqiColorLayout = rootView
                .findViewById(R.id.property_nongli_jieqi_color_layout);
        jieqiColorText = rootView
                .findViewById(R.id.property_nongli_jieqi_color);
        holidayColorLayout = rootView
                .findViewById(R.id.property_nongli_holiday_color_layout);
        holidayColorText = rootView
                .findViewById(R.id.property_nongli_holiday_color);

        // 时差
        differenceLayout = rootView
                .findViewById(R.id.property_date_time_difference_layout);
        differenceText = rootView
                .findViewById(R.id.property_date_time_difference);
        hourDifferenceLayout = rootView
                .findViewById(R.id.property_date_time_difference_hour_layout);
        hourDifferenceText = rootView
                .findViewById(R.id.property_date_time_difference_hour);
        minuteDifferenceLayout = rootView
                .findViewById(R.id.property_date_time_difference_minute_layout);
        minuteDifferenceText = rootView
                .findViewById(R.id.property_date_time_difference_minute);

        // If the layout has no fixed-text views, findViewById returns null. setupListeners and
        // refreshObject test only fixedTextSwitch for null and then use the rest of this group
        // unguarded, so all of these views must be present together.
        fixedTextSwitch = rootView
                .findViewById(R.id.property_date_fixed_text_cb);
        fixedTextLayout = rootView
                .findViewById(R.id.property_date_fixed_text_layout);
        fixedTextScrollView = rootView
                .findViewById(R.id.property_date_fixed_text_move_layout);
        editor = rootView
                .findViewById(R.id.property_editor);
        fixedTextColorLayout = rootView
                .findViewById(R.id.property_date_fixed_text_color_layout);
        fixedTextColorText = rootView
                .findViewById(R.id.property_date_fixed_text_color);
        fontText = rootView
                .findViewById(R.id.property_editor_action_font);
        fontLayout = rootView
                .findViewById(R.id.property_editor_action_font_layout);
        sizeText = rootView
                .findViewById(R.id.property_editor_action_size);
        sizeLayout = rootView
                .findViewById(R.id.property_editor_action_size_layout);
        boldButton = rootView
                .findViewById(R.id.property_editor_action_bold);
        italicButton = rootView
                .findViewById(R.id.property_editor_action_italic);
        underlineButton = rootView
                .findViewById(R.id.property_editor_action_underline);

        // The holiday edit text is outside the fixed-text group and is wired unconditionally in
        // setupListeners.
        holidayEditLayout = rootView
                .findViewById(R.id.holiday_edit_layout);
        holidayEditText = rootView
                .findViewById(R.id.property_nongli_holiday_edit);
    }

    // 清除监听
    @Override
    protected void clearListeners() {
        // Detaches the handlers so that changing widget state later does not reach the model
        // through them. The base class clears its own listeners first.
        super.clearListeners();
        multilineDateSwitch.setOnCheckedChangeListener(null);
        multilineNongliSwitch.setOnCheckedChangeListener(null);

        dateSwitch.setOnCheckedChangeListener(null);
        dateFormatLayout.setOnClickListener(null);
        dateColorLayout.setOnClickListener(null);

        yearSwitch.setOnCheckedChangeListener(null);
        monthSwitch.setOnCheckedChangeListener(null);
        daySwitch.setOnCheckedChangeListener(null);

        timeSwitch.setOnCheckedChangeListener(null);
        timeFormatLayout.setOnClickListener(null);
        timeColorLayout.setOnClickListener(null);
        hourSwitch.setOnCheckedChangeListener(null);
        minuteSwitch.setOnCheckedChangeListener(null);
        secondSwitch.setOnCheckedChangeListener(null);
        flickerSwitch.setOnCheckedChangeListener(null);

        weekSwitch.setOnCheckedChangeListener(null);
        weekFormatLayout.setOnClickListener(null);
        weekColorLayout.setOnClickListener(null);

        nongliSwitch.setOnCheckedChangeListener(null);

        differenceLayout.setOnClickListener(null);
        hourDifferenceLayout.setOnClickListener(null);
        minuteDifferenceLayout.setOnClickListener(null);

        fixedTextSwitch.setOnCheckedChangeListener(null);
        fixedTextColorLayout.setOnClickListener(null);

        boldButton.setOnClickListener(null);
        italicButton.setOnClickListener(null);
        underlineButton.setOnClickListener(null);
        fontLayout.setOnClickListener(null);
        sizeLayout.setOnClickListener(null);

        // The watcher is removed by reference. This only works because editorWatcher holds the
        // same instance that setupListeners registered.
        editor.removeTextChangedListener(editorWatcher);
    }

    @Override
    protected void setupContent() {
        // Builds the font and size popups once per inflated view. Both need activity, and the font
        // popup also needs app, which onCreateView assigns before this call.
        super.setupContent();
        setupFontPicker();  // 初始化字体选择列表数据
        setupSizePicker();  // 初始化字号选择列表数据
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Both tabs and every row below that uses this are handled by the switch statement in
        // onClick, keyed on view id.
        tabDateLayout.setOnClickListener(this);
        tabFormatLayout.setOnClickListener(this);

        // These two listeners store the inverted switch state into the model's single-select
        // flags.
        multilineDateSwitch.setOnCheckedChangeListener(dateSingleListener);
        multilineNongliSwitch.setOnCheckedChangeListener(nongliSingleListener);

        dateSwitch.setOnCheckedChangeListener(dateDateListener);
        dateFormatLayout.setOnClickListener(this);
        dateColorLayout.setOnClickListener(this);

        yearSwitch.setOnCheckedChangeListener(yearListener);
        monthSwitch.setOnCheckedChangeListener(monthListener);
        daySwitch.setOnCheckedChangeListener(dayListener);

        timeSwitch.setOnCheckedChangeListener(timeListener);
        timeFormatLayout.setOnClickListener(this);
        timeColorLayout.setOnClickListener(this);
        hourSwitch.setOnCheckedChangeListener(hourListener);
        minuteSwitch.setOnCheckedChangeListener(minuteListener);
        secondSwitch.setOnCheckedChangeListener(secondListener);
        flickerSwitch.setOnCheckedChangeListener(flickerListener);

        weekSwitch.setOnCheckedChangeListener(weekListener);
        weekFormatLayout.setOnClickListener(this);
        weekColorLayout.setOnClickListener(this);

        nongliSwitch.setOnCheckedChangeListener(nongliListener);
        tianganSwitch.setOnCheckedChangeListener(tianganListener);
        nongliDateSwitch.setOnCheckedChangeListener(nongliDateListener);
        jieqiSwitch.setOnCheckedChangeListener(jieqiListener);
        holidaySwitch.setOnCheckedChangeListener(holidayToggleListener);
        holidayEditText.setOnClickListener(this);
        tianganColorLayout.setOnClickListener(this);
        nongliColorLayout.setOnClickListener(this);
        jieqiColorLayout.setOnClickListener(this);
        holidayColorLayout.setOnClickListener(this);

        differenceLayout.setOnClickListener(this);
        hourDifferenceLayout.setOnClickListener(this);
        minuteDifferenceLayout.setOnClickListener(this);

        // The whole fixed-text group is wired only when the layout contains it. The watcher is
        // also created only here, so editorWatcher stays null otherwise.
        if (fixedTextSwitch != null) {
            fixedTextSwitch.setOnCheckedChangeListener(fixedTextListener);
            fixedTextColorLayout.setOnClickListener(this);
            fixedTextColorText.setOnClickListener(this);

            boldButton.setOnClickListener(this);
            italicButton.setOnClickListener(this);
            underlineButton.setOnClickListener(this);
            fontLayout.setOnClickListener(this);
            sizeLayout.setOnClickListener(this);

            // Writes editor text into the date model as the fixed text, limited to 100 characters.
            editorWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the setText call made in refreshObject, which runs with updating true,
                    // and edits made before any controller is assigned.
                    if (updating || controller == null)
                        return;
                    // Text changes made while the fragment is not visible are not copied to the
                    // model.
                    if (!isVisible())
                        return;
                    // Deleting from the Editable inside afterTextChanged makes the editor call
                    // this method again. For example, pasting 120 characters trims the text to
                    // characters 0 to 99, and the nested call, now seeing length 100, takes the
                    // else branch and stores it.
                    if (s.length() > 100) {
                        s.delete(100, s.length());
                    } else {
                        // An unchanged text returns here, so the object is not marked dirty and no
                        // frame index is set for a no-op change.
                        if (controller.getDateModel().getTextValue().equals(s.toString()))
                            return;
                        controller.getDateModel().setTextValue(s.toString());
                        controller.setDirty(true);
                        // Frame index 3 is also used by fixedTextListener and setFixedTextColor,
                        // which are the other fixed-text handlers.
                        controller.setFrameIndex(3);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

            };
            editor.addTextChangedListener(editorWatcher);

        }
    }

    /**
     * 根据当前tabId，高亮相应的分页标签
     */
    private void selectTab(int tabId) {
        // Highlights only the tab given: 0 is the date tab and 1 is the format tab. Any other
        // value changes nothing. onClick calls updateTabColors first, so the other tab is already
        // back to the normal colors.
        int color = ContextCompat.getColor(getActivity(), R.color.blue1);

        switch (tabId) {
            case 0:
                TextView dateText = tabDateLayout.findViewById(R.id.property_tab_tv_date);
                dateText.setTextColor(0xFFFFFFFF);
                tabDateLayout.setBackgroundColor(color);
                View underlineCommon = tabDateLayout.findViewById(R.id.property_underline_common);
                underlineCommon.setBackgroundColor(color);
                break;
            case 1:
                TextView formatText = tabFormatLayout.findViewById(R.id.property_tab_tv_format);
                formatText.setTextColor(0xFFFFFFFF);
                tabFormatLayout.setBackgroundColor(color);
                View underlineTrigger = tabFormatLayout.findViewById(R.id.property_underline_animation);
                underlineTrigger.setBackgroundColor(color);
                break;
        }
    }

    /**
     * 重置分页标签的颜色
     */
    private void updateTabColors() {
        // Puts both tabs back to the tab background color with black text, including their
        // underline views, before selectTab highlights one of them.
        int color = ContextCompat.getColor(getActivity(), R.color.tab_background_color);
        int textColor = 0xFF000000;

        tabDateLayout.setBackgroundColor(color);
        TextView dateText = tabDateLayout.findViewById(R.id.property_tab_tv_date);
        dateText.setTextColor(textColor);
        View underlineCommon = tabDateLayout.findViewById(R.id.property_underline_common);
        underlineCommon.setBackgroundColor(color);

        tabFormatLayout.setBackgroundColor(color);
        TextView formatText = tabFormatLayout.findViewById(R.id.property_tab_tv_format);
        formatText.setTextColor(textColor);
        View underlineTrigger = tabFormatLayout.findViewById(R.id.property_underline_animation);
        underlineTrigger.setBackgroundColor(color);
    }

    // 设置“年”、“月”、“日”开关状态的联动
    private void updateYearMonthDaySwitches() {
        // Keeps at least one of year, month and day selectable. All three are re-enabled first;
        // then, if exactly one is left checked, that one is disabled. For example, year off, month
        // off and day on disables day. If all three are off, the first branch disables day.
        yearSwitch.setEnabled(true);
        monthSwitch.setEnabled(true);
        daySwitch.setEnabled(true);
        if (!yearSwitch.isChecked() && !monthSwitch.isChecked()) {
            daySwitch.setEnabled(false);
        } else if (!yearSwitch.isChecked() && !daySwitch.isChecked()) {
            monthSwitch.setEnabled(false);
        } else if (!monthSwitch.isChecked() && !daySwitch.isChecked()) {
            yearSwitch.setEnabled(false);
        }
    }

    // 设置分页标题并隐藏名称栏
    protected void setTabTitle(String tabTitle) {
        // Renames the date tab, because the name row is hidden, so the title carries the label
        // instead.
        TextView dateText = tabDateLayout.findViewById(R.id.property_tab_tv_date);
        dateText.setText(tabTitle);
        nameViewLayout.setVisibility(View.GONE);
    }

    // 设置“公历”、“时间”、“星期”和“阴历”开关状态的联动
    protected void updateDateSwitches() {
        // Keeps at least one of the date, time, week and nongli parts on by disabling the only
        // checked switch. For example, only nongli checked fails the three early branches and
        // reaches the last check, which disables nongli. If all four are unchecked, the first
        // branch disables week and returns.
        dateSwitch.setEnabled(true);
        timeSwitch.setEnabled(true);
        weekSwitch.setEnabled(true);
        nongliSwitch.setEnabled(true);
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked() && !nongliSwitch.isChecked()) {
            // timeSwitch、nongliSwitch和dateSwitch都为false，则weekSwitch为true（disable uncheck）
            weekSwitch.setEnabled(false);
            return;
        } else if (!dateSwitch.isChecked() && !weekSwitch.isChecked() && !nongliSwitch.isChecked()) {
            // weekSwitch、nongliSwitch和dateSwitch都为false，则timeSwitch为true（disable uncheck）
            timeSwitch.setEnabled(false);
            return;
        } else if (!timeSwitch.isChecked() && !weekSwitch.isChecked() && !nongliSwitch.isChecked()) {
            // weekSwitch、timeSwitch和nongliSwitch都为false，则dateSwitch为true（disable uncheck）
            dateSwitch.setEnabled(false);
        }
        // Reached after the third branch as well as when no earlier branch matched. The third
        // branch needs nongli unchecked while this check needs date unchecked, and both together
        // would mean all four are off, which the first branch has already returned on.
        if (!timeSwitch.isChecked() && !weekSwitch.isChecked() && !dateSwitch.isChecked()) {
            // weekSwitch、timeSwitch和dateSwitch都为false，则nongliSwitch为true（disable uncheck）
            nongliSwitch.setEnabled(false);
        }
    }

    // 设置“小时”、“分钟”和“秒钟”开关状态的联动
    private void updateTimeSwitches() {
        // Same rule as the year, month and day switches, applied to hour, minute and second. For
        // example, with only second checked, the first branch disables second so the time always
        // shows at least one unit.
        hourSwitch.setEnabled(true);
        minuteSwitch.setEnabled(true);
        secondSwitch.setEnabled(true);
        if (!hourSwitch.isChecked() && !minuteSwitch.isChecked()) {
            secondSwitch.setEnabled(false);
        } else if (!hourSwitch.isChecked() && !secondSwitch.isChecked()) {
            minuteSwitch.setEnabled(false);
        } else if (!minuteSwitch.isChecked() && !secondSwitch.isChecked()) {
            hourSwitch.setEnabled(false);
        }
    }

    // 设置“天干”、“农历”、“节气”和“节假日”开关状态的联动
    private void updateNongliSwitches() {
        // Extends the one-remaining rule to four switches. Whichever of tiangan, nongli date,
        // jieqi and holiday is the only one checked gets disabled. For example, with only jieqi
        // on, the second branch matches and disables jieqi.
        tianganSwitch.setEnabled(true);
        nongliDateSwitch.setEnabled(true);
        jieqiSwitch.setEnabled(true);
        holidaySwitch.setEnabled(true);
        if (!tianganSwitch.isChecked() && !nongliDateSwitch.isChecked() && !jieqiSwitch.isChecked()) {
            holidaySwitch.setEnabled(false);
        } else if (!tianganSwitch.isChecked() && !nongliDateSwitch.isChecked() && !holidaySwitch.isChecked()) {
            jieqiSwitch.setEnabled(false);
        } else if (!tianganSwitch.isChecked() && !jieqiSwitch.isChecked() && !holidaySwitch.isChecked()) {
            nongliDateSwitch.setEnabled(false);
        } else if (!nongliDateSwitch.isChecked() && !jieqiSwitch.isChecked() && !holidaySwitch.isChecked()) {
            tianganSwitch.setEnabled(false);
        }
    }

    // 隐藏单/多行设置
    protected void hideMultiline() {
        // Hides the single/multiline row. This is for callers that show this fragment for objects
        // where that choice does not apply.
        multilineLayout.setVisibility(View.GONE);
    }

    // 显示固定文字的移动布局
    protected void showFixedTextScroll() {
        // Reveals the fixed-text scroll view, which this class otherwise leaves as the layout
        // defines it.
        fixedTextScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a font picked in the popup. position indexes fontModels, which setupFontPicker
     * filled in the same order as the popup items.
     */
    protected void onFontSelected(PopupItem item, int position) {
        if (updating)
            return;
        // The label is updated before the unchanged-font check, so it shows the picked name even
        // when the method then returns without touching the model.
        fontText.setText(item.title);
        FontModel font = (FontModel)fontModels.get(position);
        // Font IDs are compared with equals, so the model's current ID must not be null or this
        // line throws.
        if (controller.getDateModel().getDateFontID().equals(font.getFontID()))
            return;
        controller.getDateModel().setDateFontID(font.getFontID());
        controller.setDateFont(font);
        // Besides the ID, the controller keeps the FontModel and a typeface resolved by the
        // application. All three are updated together so they stay consistent.
        controller.setDateTypeface(app.getTypeface(activity, font));
        controller.setDirty(true);
        // Frame index 7 is shared by every font-style change: font, size, bold, italic and
        // underline.
        controller.setFrameIndex(7);
    }

    // 初始化字体选择列表数据
    private void setupFontPicker() {
        // Builds one popup item per font name from the application's current font list.
        fontPicker = new TitlePopup(activity);
        fontPicker.setListener(fontSelectListener);
        fontModels = app.getCurrentFontModelList();
        for (FontModel model : (List<FontModel>) fontModels) {
            fontPicker.addItem(new PopupItem(activity, model.getFontName()));
        }
    }
    // “字体”列表的选中监听
    private TitlePopup.TitlePopupListener fontSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            // Forwards to the protected onFontSelected, so an override of that method also
            // receives popup picks.
            PropertyDateFragment.this.onFontSelected(item, position);
        }
    };

    // 初始化字号选择列表数据
    private void setupSizePicker() {
        // Fills the size popup once; this runs from setupContent.
        sizePicker = new TitlePopup(activity);
        sizePicker.setListener(sizeSelectListener);
        // Adds 195 entries, from "5" up to "199". The upper bound is exclusive.
        for (int i = 5; i < 200; i++) {
            sizePicker.addItem(new PopupItem(activity, "" + i));
        }
    }

    // “字号”列表的选中监听
    private TitlePopup.TitlePopupListener sizeSelectListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int position) {
            // Forwards size picks to the protected onFontSizeSelected.
            PropertyDateFragment.this.onFontSizeSelected(item, position);
        }
    };

    /**
     * Applies one picked size to both the date font and the nongli font, sharing frame index 7
     * with the other font-style edits.
     */
    protected void onFontSizeSelected(PopupItem item, int position) {
        if (updating)
            return;
        sizeText.setText(item.title);
        // The size is parsed from the item title, which setupSizePicker created from an int, so
        // position 0 yields 5.
        int textSize = Integer.parseInt(item.title.toString());
        // The early return compares only the date font size. When it already matches, the nongli
        // size is left as it is.
        if (controller.getDateModel().getDateFontSize() == textSize)
            return;
        controller.getDateModel().setDateFontSize(textSize);
        controller.getDateModel().setNongliFontSize(textSize);
        controller.setDirty(true);
		controller.setFrameIndex(7);
	}

    /**
     * Toggles the fixed text, showing or hiding its settings block and writing the text-select
     * flag before marking the object dirty.
     */
    private SwitchView.CheckedChangeListener fixedTextListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked) {
                fixedTextLayout.setVisibility(View.VISIBLE);
                controller.getDateModel().setTextSelect(true);
            } else {
                fixedTextLayout.setVisibility(View.GONE);
                controller.getDateModel().setTextSelect(false);
            }
            // Marked dirty here; the switch listeners above and below this one do not call
            // setDirty, only setFrameIndex.
            controller.setDirty(true);
            controller.setFrameIndex(3);
        }
    };

    /**
     * Checked means multiline, so the model receives the negation: checked gives
     * setDateSingleSelect(false). Frame index 1 is used for this layout change.
     */
    private SwitchView.CheckedChangeListener dateSingleListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked)
                controller.getDateModel().setDateSingleSelect(false);
            else
                controller.getDateModel().setDateSingleSelect(true);
            controller.setFrameIndex(1);
        }
    };

    /**
     * Same inversion as dateSingleListener, applied to the nongli single-line flag.
     */
    private SwitchView.CheckedChangeListener nongliSingleListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked)
                controller.getDateModel().setNongliSingleSelect(false);
            else
                controller.getDateModel().setNongliSingleSelect(true);
            controller.setFrameIndex(1);
        }
    };

    /**
     * Turning the date part on shows its settings and uses frame index 5; turning it off hides
     * them and uses frame index 1.
     */
    private SwitchView.CheckedChangeListener dateDateListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked) {
                dateLayout.setVisibility(View.VISIBLE);
                controller.getDateModel().setDateDateSelect(true);
                controller.setFrameIndex(5);
            } else {
                dateLayout.setVisibility(View.GONE);
                controller.getDateModel().setDateDateSelect(false);
                controller.setFrameIndex(1);
            }
            // Re-applies the at-least-one rule across date, time, week and nongli after the
            // change.
            updateDateSwitches();
        }
    };

    /**
     * Writes the year flag, then re-applies the year/month/day lock so the last checked unit
     * cannot be switched off.
     */
    private SwitchView.CheckedChangeListener yearListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateYearFlag(isChecked);
            controller.setFrameIndex(5);
            updateYearMonthDaySwitches();
        }
    };

    /**
     * Same pattern as yearListener, for the month flag.
     */
    private SwitchView.CheckedChangeListener monthListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateMonthFlag(isChecked);
            controller.setFrameIndex(5);
            updateYearMonthDaySwitches();
        }
    };

    /**
     * Same pattern as yearListener, for the day flag.
     */
    private SwitchView.CheckedChangeListener dayListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateDayFlag(isChecked);
            controller.setFrameIndex(5);
            updateYearMonthDaySwitches();
        }
    };

    /**
     * Mirrors dateDateListener for the time part: frame 5 when shown, 1 when hidden, then the
     * four-switch lock is re-applied.
     */
    private SwitchView.CheckedChangeListener timeListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked) {
                timeLayout.setVisibility(View.VISIBLE);
                controller.getDateModel().setDateTimeSelect(true);
                controller.setFrameIndex(5);
            } else {
                timeLayout.setVisibility(View.GONE);
                controller.getDateModel().setDateTimeSelect(false);
                controller.setFrameIndex(1);
            }
            updateDateSwitches();
        }
    };

    /**
     * Writes the hour flag and re-runs the hour/minute/second lock.
     */
    private SwitchView.CheckedChangeListener hourListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateHourFlag(isChecked);
            controller.setFrameIndex(5);
            updateTimeSwitches();
        }
    };

    /**
     * Same pattern as hourListener, for minutes.
     */
    private SwitchView.CheckedChangeListener minuteListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateMinuteFlag(isChecked);
            controller.setFrameIndex(5);
            updateTimeSwitches();
        }
    };

    /**
     * Same pattern as hourListener, for seconds.
     */
    private SwitchView.CheckedChangeListener secondListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateSecondFlag(isChecked);
            controller.setFrameIndex(5);
            updateTimeSwitches();
        }
    };

    /**
     * Writes the double-flicker flag with frame index 1. The row holding this switch is hidden
     * while the time format index is 0.
     */
    private SwitchView.CheckedChangeListener flickerListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setDateDoubleFlickerFlag(isChecked);
            controller.setFrameIndex(1);
        }
    };

    /**
     * Mirrors timeListener for the week part.
     */
    private SwitchView.CheckedChangeListener weekListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked) {
                weekLayout.setVisibility(View.VISIBLE);
                controller.getDateModel().setDateWeekSelect(true);
                controller.setFrameIndex(5);
            } else {
                weekLayout.setVisibility(View.GONE);
                controller.getDateModel().setDateWeekSelect(false);
                controller.setFrameIndex(1);
            }
            updateDateSwitches();
        }
    };

    /**
     * Mirrors timeListener for the whole nongli part. Its sub-switches keep their states while the
     * block is hidden.
     */
    private SwitchView.CheckedChangeListener nongliListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            if (isChecked) {
                nongliLayout.setVisibility(View.VISIBLE);
                controller.getDateModel().setNongliSelect(true);
                controller.setFrameIndex(5);
            } else {
                nongliLayout.setVisibility(View.GONE);
                controller.getDateModel().setNongliSelect(false);
                controller.setFrameIndex(1);
            }
            updateDateSwitches();
        }
    };

    /**
     * The tiangan switch drives the model's nongli year flag, then the four nongli sub-switches
     * are re-locked.
     */
    private SwitchView.CheckedChangeListener tianganListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setNongliYearSelect(isChecked);
            controller.setFrameIndex(5);
            updateNongliSwitches();
        }
    };

    /**
     * Writes the nongli date flag and re-runs the nongli sub-switch lock.
     */
    private SwitchView.CheckedChangeListener nongliDateListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setNongliDateSelect(isChecked);
            controller.setFrameIndex(5);
            updateNongliSwitches();
        }
    };

    /**
     * Writes the jieqi flag and re-runs the nongli sub-switch lock.
     */
    private SwitchView.CheckedChangeListener jieqiListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;
            controller.getDateModel().setNongliJieQiSelect(isChecked);
            controller.setFrameIndex(5);
            updateNongliSwitches();
        }
    };

    /**
     * Besides the model flag, this shows or hides the row that opens the holiday dialog.
     */
    private SwitchView.CheckedChangeListener holidayToggleListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (updating)
                return;

            if (isChecked) {
                holidayEditLayout.setVisibility(View.VISIBLE);
            } else {
                holidayEditLayout.setVisibility(View.GONE);
            }
            controller.getDateModel().setNongliHolidaySelect(isChecked);
            controller.setFrameIndex(5);
            updateNongliSwitches();
        }
    };

    /**
     * Receives the holiday content chosen in HolidayDialog. Unlike the other handlers, it does not
     * check updating.
     */
    HolidayDialog.HolidaySelectListener holidayListener = new HolidayDialog.HolidaySelectListener() {
        @Override
        public void onHolidaysSelected(String holidays) {
            controller.getDateModel().setNongliHolidaysContent(holidays);
            // Empty or null content turns the holiday option off in both the model and the switch,
            // so holidays stay enabled only while some content is set.
            if (StringUtils.isNullOrEmpty(holidays)) {
                controller.getDateModel().setNongliHolidaySelect(false);
                holidaySwitch.setChecked(false);
            }
            controller.setFrameIndex(5);
        }
    };

    /**
     * Stores the picked date format index as a byte and gives the controller the matching format
     * string.
     */
    private SelectorDialog.ItemSelectListener dateFormatListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            int value = item.getValue();
            // Picking the current format returns before the label or model is touched.
            if (controller.getDateModel().getDateDateFormatIndex() == value)
                return;
            dateFormatText.setText(item.getName());
            controller.getDateModel().setDateDateFormatIndex((byte) value);
            // The format string resource is found by name from the value. For example, value 2
            // looks up "program_property_date_date_format_item3". These are the "format_item"
            // resources, while the labels come from the "format_display_item" resources.
            int resId = activity.getResources().getIdentifier("program_property_date_date_format_item" + (value + 1), "string", activity.getPackageName());
            controller.setDateFormat(activity.getString(resId));
            controller.setFrameIndex(5);
        }
    };

    /**
     * Same flow as dateFormatListener for the time format, plus the flicker row visibility.
     */
    private SelectorDialog.ItemSelectListener timeFormatListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            int value = item.getValue();
            if (controller.getDateModel().getDateTimeFormatIndex() == value)
                return;
            timeFormatText.setText(item.getName());
            controller.getDateModel().setDateTimeFormatIndex((byte) value);
            // Format index 0 hides the flicker option, matching the same rule in refreshObject.
            if (value == 0)
                flickerLayout.setVisibility(View.GONE);
            else
                flickerLayout.setVisibility(View.VISIBLE);
            // Looks up the time format resource by name, for example value 0 gives
            // "program_property_date_time_format_item1".
            int resId = activity.getResources().getIdentifier("program_property_date_time_format_item" + (value + 1), "string", activity.getPackageName());
            controller.setTimeFormat(activity.getString(resId));
            controller.setFrameIndex(5);
        }
    };

    /**
     * Same flow as dateFormatListener for the week format: the resource name is built from value +
     * 1.
     */
    private SelectorDialog.ItemSelectListener weekFormatListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            int value = item.getValue();
            if (controller.getDateModel().getDateWeekFormatIndex() == value)
                return;
            weekFormatText.setText(item.getName());
            controller.getDateModel().setDateWeekFormatIndex((byte) value);
            int resId = activity.getResources().getIdentifier("program_property_date_week_format_item" + (value + 1), "string", activity.getPackageName());
            controller.setWeekFormat(activity.getString(resId));
            controller.setFrameIndex(5);
        }
    };

    // 时差
    private SelectorDialog.ItemSelectListener differenceListener = new SelectorDialog.ItemSelectListener() {
        // Item value 0 turns the equation flag off and any other value turns it on. There is no
        // unchanged-value check, so re-picking still sets frame index 1.
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            differenceText.setText(item.getName());
            if (item.getValue() == 0)
                controller.getDateModel().setEquationSelect(false);
            else
                controller.getDateModel().setEquationSelect(true);
            controller.setFrameIndex(1);
        }
    };
    /**
     * Stores the hour offset as a byte. Values come from createHourItems and range from 0 to 23.
     */
    private SelectorDialog.ItemSelectListener hourDifferenceListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            int value = item.getValue();
            if (controller.getDateModel().getEquationHour() == value)
                return;
            hourDifferenceText.setText(item.getName());
            controller.getDateModel().setEquationHour((byte) value);
            controller.setFrameIndex(1);
        }
    };

    /**
     * Stores the minute offset as a byte. Values come from createMinuteItems and range from 0 to
     * 59.
     */
    private SelectorDialog.ItemSelectListener minuteDifferenceListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating)
                return;
            int value = item.getValue();
            if (controller.getDateModel().getEquationMinute() == value)
                return;
            minuteDifferenceText.setText(item.getName());
            controller.getDateModel().setEquationMinute((byte) value);
            controller.setFrameIndex(1);
        }
    };

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. Ids not matched below fall through the
        // switch with no action.
        super.onClick(v);
        switch (v.getId()) {
            // Switches between the common settings block and the format block, resetting both tab
            // colors before highlighting the tapped one.
            case R.id.property_tab_date:
                updateTabColors();
                selectTab(0);
                commonLayout.setVisibility(View.VISIBLE);
                formatLayout.setVisibility(View.GONE);
                break;
            case R.id.property_tab_format:
                updateTabColors();
                selectTab(1);
                commonLayout.setVisibility(View.GONE);
                formatLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.property_date_date_color_layout:
                // Opens the color picker for index 5. onColorSelected routes the result to
                // setDateColor, and getColorByIndex supplies the current model color.
                showColorPicker(5, false, false, false, true, true, false);
                break;
            case R.id.property_date_date_format_layout:
                // The model index is used directly as a list position. That works because
                // createDateFormatItems adds values 0 to 9 in order, so an index outside that
                // range would throw.
                if (dateFormatItems == null) {
                    dateFormatItems = createDateFormatItems();
                    ((SelectorItemModel) dateFormatItems.get(controller.getDateModel().getDateDateFormatIndex())).setSelected(true);
                }
                if (dateFormatDialog == null) {
                    dateFormatDialog = new SelectorDialog();
                    dateFormatDialog.setTitle(getString(R.string.program_property_date_date_format_title), "");
                    dateFormatDialog.setItems(dateFormatItems);
                    dateFormatDialog.setItemSelectListener(dateFormatListener);
                }
                // Runs on every tap, so a dialog built earlier still opens on the model's current
                // format.
                dateFormatDialog.setSelection(controller.getDateModel().getDateDateFormatIndex());
                // Returning here avoids showing a dialog that is already on screen a second time.
                if (dateFormatDialog.isVisible())
                    return;
                dateFormatDialog.showOrAdd(activity.getSupportFragmentManager());
                break;

            case R.id.property_date_time_color_layout:
                showColorPicker(6, false, false, false, true, true, false);
                break;
            // Same lazy build, select and show sequence as the date format row, using the time
            // format items, dialog and listener.
            case R.id.property_date_time_format_layout:
                if (timeFormatItems == null) {
                    timeFormatItems = createTimeFormatItems();
                    ((SelectorItemModel) timeFormatItems.get(controller.getDateModel().getDateTimeFormatIndex())).setSelected(true);
                }
                if (timeFormatDialog == null) {
                    timeFormatDialog = new SelectorDialog();
                    timeFormatDialog.setTitle(getString(R.string.program_property_date_time_format_title), "");
                    timeFormatDialog.setItems(timeFormatItems);
                    timeFormatDialog.setItemSelectListener(timeFormatListener);
                }
                timeFormatDialog.setSelection(controller.getDateModel().getDateTimeFormatIndex());
                if (timeFormatDialog.isVisible())
                    return;
                timeFormatDialog.showOrAdd(activity.getSupportFragmentManager());

                break;
            case R.id.property_date_week_color_layout:
                showColorPicker(7, false, false, false, true, true, false);
                break;
            // Same lazy build, select and show sequence for the week format, with three items.
            case R.id.property_date_week_format_layout:
                if (weekFormatItems == null) {
                    weekFormatItems = createWeekFormatItems();
                    ((SelectorItemModel) weekFormatItems.get(controller.getDateModel().getDateWeekFormatIndex())).setSelected(true);
                }
                if (weekFormatDialog == null) {
                    weekFormatDialog = new SelectorDialog();
                    weekFormatDialog.setTitle(getString(R.string.program_property_date_week_format_title), "");
                    weekFormatDialog.setItems(weekFormatItems);
                    weekFormatDialog.setItemSelectListener(weekFormatListener);
                }
                weekFormatDialog.setSelection(controller.getDateModel().getDateWeekFormatIndex());
                if (weekFormatDialog.isVisible())
                    return;
                weekFormatDialog.showOrAdd(activity.getSupportFragmentManager());

                break;
            case R.id.property_nongli_tiangan_color_layout:
                // Each nongli color row passes its own index, from 16 to 19, which onColorSelected
                // maps to the tiangan, nongli, jieqi and holiday setters.
                showColorPicker(16, false, false, false, true, true, false);
                break;
            case R.id.property_nongli_nongli_color_layout:
                showColorPicker(17, false, false, false, true, true, false);
                break;
            case R.id.property_nongli_jieqi_color_layout:
                showColorPicker(18, false, false, false, true, true, false);
                break;
            case R.id.property_nongli_holiday_color_layout:
                showColorPicker(19, false, false, false, true, true, false);
                break;
            case R.id.property_nongli_holiday_edit:
                // Any earlier holiday dialog is dismissed and a fresh one is built for each tap.
                // This means the dialog is always set up from the current controller.
                if (holidayDialog != null)
                    holidayDialog.dismiss();
                holidayDialog = new HolidayDialog();
                holidayDialog.setSelectListener(holidayListener);
                // The dialog receives the controller itself, so it reads the current holiday state
                // from it. Results come back through holidayListener.
                holidayDialog.setup(activity, controller);
                if (holidayDialog.isVisible())
                    return;
                holidayDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            // The difference dialog's selection is set only when the dialog is first built:
            // position 1 when the equation flag is on, 0 otherwise. Later taps show it with
            // whatever selection it already has.
            case R.id.property_date_time_difference_layout:
                if (differenceItems == null) {
                    differenceItems = createDifferenceItems();
                }
                if (differenceDialog == null) {
                    differenceDialog = new SelectorDialog();
                    differenceDialog.setTitle(getString(R.string.program_property_clock_time_difference), "");
                    differenceDialog.setItems(differenceItems);
                    differenceDialog.setItemSelectListener(differenceListener);
                    if (controller.getDateModel().getEquationSelect()) {
                        differenceDialog.setSelection(1);
                    } else {
                        differenceDialog.setSelection(0);
                    }
                }
                if (differenceDialog.isVisible())
                    return;
                differenceDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            case R.id.property_date_time_difference_hour_layout:
                if (hourItems == null) {
                    hourItems = createHourItems();
                }
                if (hourDialog == null) {
                    hourDialog = new SelectorDialog();
                    hourDialog.setTitle(activity.getString(R.string.program_property_clock_time_difference)
                            + " - " + activity.getString(R.string.program_property_clock_time_difference_hour_text), "");
                    hourDialog.setItems(hourItems);
                    hourDialog.setItemSelectListener(hourDifferenceListener);
                }
                // Positions in hourItems equal hour values, so the stored hour selects its own
                // entry. The same holds for minutes below.
                hourDialog.setSelection(controller.getDateModel().getEquationHour());
                if (hourDialog.isVisible())
                    return;
                hourDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            case R.id.property_date_time_difference_minute_layout:
                if (minuteItems == null) {
                    minuteItems = createMinuteItems();
                }
                if (minuteDialog == null) {
                    minuteDialog = new SelectorDialog();
                    minuteDialog.setTitle(activity.getString(R.string.program_property_clock_time_difference)
                            + " - " + activity.getString(R.string.program_property_clock_time_difference_minute_text), "");
                    minuteDialog.setItems(minuteItems);
                    minuteDialog.setItemSelectListener(minuteDifferenceListener);
                }
                minuteDialog.setSelection(controller.getDateModel().getEquationMinute());
                if (minuteDialog.isVisible())
                    return;
                minuteDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            // Both the color row and the swatch inside it open the fixed-text picker with index 8.
            case R.id.property_date_fixed_text_color_layout:
            case R.id.property_date_fixed_text_color:
                showColorPicker(8, false, false, false, true, true, false);
                break;
            case R.id.property_editor_action_font_layout:
                // Both popups are anchored below their label text views, and the picks come back
                // through fontSelectListener or sizeSelectListener.
                fontPicker.showBelowAnchor(fontText);
                break;
            case R.id.property_editor_action_size_layout:
                sizePicker.showBelowAnchor(sizeText);
                break;
            case R.id.property_editor_action_bold:

                // Bold is toggled from the date model's bold flag and copied to the nongli flag,
                // so the two always end up equal after a tap.
                if (controller.getDateModel().getDateFontBold()) {
                    controller.getDateModel().setDateFontBold(false);
                    controller.getDateModel().setNongliFontBold(false);
                    // A white filter means off and red means on. refreshObject uses the same
                    // colors when it loads the model.
                    boldButton.setColorFilter(0xFFFFFFFF);
                } else {
                    controller.getDateModel().setDateFontBold(true);
                    controller.getDateModel().setNongliFontBold(true);
                    boldButton.setColorFilter(0xFFFF0000);
                }
                controller.setDirty(true);
                controller.setFrameIndex(7);
                break;
            case R.id.property_editor_action_italic:
                // Italic follows the bold pattern, setting the date and nongli flags together.
                if (controller.getDateModel().getDateFontItalic()) {
                    controller.getDateModel().setDateFontItalic(false);
                    controller.getDateModel().setNongliFontItalic(false);
                    italicButton.setColorFilter(0xFFFFFFFF);
                } else {
                    controller.getDateModel().setDateFontItalic(true);
                    controller.getDateModel().setNongliFontItalic(true);
                    italicButton.setColorFilter(0xFFFF0000);
                }
                controller.setDirty(true);
                controller.setFrameIndex(7);
                break;
            case R.id.property_editor_action_underline:
                // Underline changes only the date model's flag; there is no nongli counterpart
                // here.
                if (controller.getDateModel().getDateFontUnderline()) {
                    controller.getDateModel().setDateFontUnderline(false);
                    underlineButton.setColorFilter(0xFFFFFFFF);
                } else {
                    controller.getDateModel().setDateFontUnderline(true);
                    underlineButton.setColorFilter(0xFFFF0000);
                }
                controller.setDirty(true);
                controller.setFrameIndex(7);
                break;
        }
    }

    /**
     * Like the other color setters, it skips work during refreshObject and when the color is
     * unchanged. Otherwise it updates the swatch, then the model, then the frame index.
     */
    private void setFixedTextColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getTextFontColorRGB() == color)
            return;
        this.fixedTextColorText.setBackgroundColor(color);
        controller.getDateModel().setTextFontColorRGB(color);
        controller.setFrameIndex(3);
    }

    /**
     * Colors for the date part use frame index 5, the same as the date format and switches.
     */
    private void setDateColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getDateDateRGB() == color)
            return;
        this.dateColorText.setBackgroundColor(color);
        controller.getDateModel().setDateDateRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * Here the swatch is repainted before the unchanged-color check, so it is updated even when
     * the model already holds the color.
     */
    private void setDateTimeColor(int color) {
        if (updating)
            return;
        this.timeColorText.setBackgroundColor(color);
        if (controller.getDateModel().getDateTimeRGB() == color)
            return;
        controller.getDateModel().setDateTimeRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * Same guard, swatch and model steps as setDateColor, for the week color.
     */
    private void setWeekColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getDateWeekRGB() == color)
            return;
        this.weekColorText.setBackgroundColor(color);
        controller.getDateModel().setDateWeekRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * The tiangan swatch is backed by the model's nongli year color.
     */
    private void setNongliYearColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getNongliYearRGB() == color)
            return;
        this.tianganColorText.setBackgroundColor(color);
        controller.getDateModel().setNongliYearRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * Same steps for the nongli date color.
     */
    private void setNongliDateColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getNongliDateRGB() == color)
            return;
        this.nongliColorText.setBackgroundColor(color);
        controller.getDateModel().setNongliDateRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * Same steps for the jieqi color.
     */
    private void setJieQiColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getNongliJieQiRGB() == color)
            return;
        this.jieqiColorText.setBackgroundColor(color);
        controller.getDateModel().setNongliJieQiRGB(color);
        controller.setFrameIndex(5);
    }

    /**
     * Same steps for the holiday color.
     */
    private void setHolidayColor(int color) {
        if (updating)
            return;
        if (controller.getDateModel().getNongliHolidayRGB() == color)
            return;
        this.holidayColorText.setBackgroundColor(color);
        controller.getDateModel().setNongliHolidayRGB(color);
        controller.setFrameIndex(5);
    }

    @Override
    public void onColorSelected(int selection, int rgb) {
        // The base class sees every selection first. The cases below handle only this fragment's
        // indices, and others fall through.
        super.onColorSelected(selection, rgb);
        switch (selection) {
            case 5:
                setDateColor(rgb);
                break;
            case 6:
                setDateTimeColor(rgb);
                break;
            case 7:
                setWeekColor(rgb);
                break;
            case 8:
                setFixedTextColor(rgb);
                break;
            case 16:
                setNongliYearColor(rgb);
                break;
            case 17:
                setNongliDateColor(rgb);
                break;
            case 18:
                setJieQiColor(rgb);
                break;
            case 19:
                setHolidayColor(rgb);
                break;
        }
    }

    @Override
    public int getColorByIndex(int index) {
        // Starts from the base class answer so indices not listed here keep the base color. The
        // cases replace it with the model's color for this fragment's indices.
        int result = super.getColorByIndex(index);
        // Each model color passes through a long before being narrowed to int, keeping the low 32
        // bits. That is the ARGB value Android views use.
        long color = 0L;
        switch (index) {
            case 5:
                color = controller.getDateModel().getDateDateRGB();
                result = (int)color;
                break;
            case 6:
                color = controller.getDateModel().getDateTimeRGB();
                result = (int)color;
                break;
            case 7:
                color = controller.getDateModel().getDateWeekRGB();
                result = (int)color;
                break;
            case 8:
                color = controller.getDateModel().getTextFontColorRGB();
                result = (int)color;
                break;
            case 16:
                color = controller.getDateModel().getNongliYearRGB();
                result = (int)color;
                break;
            case 17:
                color = controller.getDateModel().getNongliDateRGB();
                result = (int)color;
                break;
            case 18:
                color = controller.getDateModel().getNongliJieQiRGB();
                result = (int)color;
                break;
            case 19:
                color = controller.getDateModel().getNongliHolidayRGB();
                result = (int)color;
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once, when rootView is still null. Later calls reuse
        // the same view tree, so initViews, setupContent and setupListeners do not run twice.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // app must be set before setupContent, because setupFontPicker reads the font list
            // from it.
            app = (FkPlayerApp) activity.getApplication();
            rootView = inflater.inflate(R.layout.property_date, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            // A reused root may still be attached to the container from the previous creation.
            // Android refuses to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // refreshObject does nothing until this flag is set, because it needs the views found in
        // initViews.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        // Reloads the widgets from the selected object each time the fragment starts, so they
        // match any change made while it was away.
        super.onStart();
        refreshObject();
    }

    @Override
    public void refreshObject() {
        // refreshObject can be called before onCreateView; this guard skips it until the views
        // exist.
        if (!viewReady)
            return;

        // 仅处理日期（8）和时钟（7）类型的节目对象
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 8 &&
                programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 7)
            return;
        // While this flag is true, the listeners return early, so the setChecked and setText calls
        // below do not write back into the model or change frame indices.
        updating = true;
        // The base refresh runs inside the updating window too, so its own widget updates are also
        // ignored by listeners that check the flag.
        super.refreshObject();

		// The cast relies on the type check above: a selected object of type 7 or 8 must be a
		// DateObject.
		controller = (DateObject)programControl.getSelectedPartition().getSelectedObject();

        byte index;
        int resId;

        // ----------- 公历
        // 单/多行
        multilineDateSwitch.setChecked(!controller.getDateModel().getDateSingleSelect());
        // The inversion matches dateSingleListener and nongliSingleListener, where checked means
        // multiline.
        multilineNongliSwitch.setChecked(!controller.getDateModel().getNongliSingleSelect());
        // 日期（公历）
        dateSwitch.setChecked(controller.getDateModel().getDateDateSelect());
        if (controller.getDateModel().getDateDateSelect())
            dateLayout.setVisibility(View.VISIBLE);
        else
            dateLayout.setVisibility(View.GONE);
        index = controller.getDateModel().getDateDateFormatIndex();
        // Labels use the display resources, named from the stored index plus one. For example,
        // index 0 reads "program_property_date_date_format_display_item1".
        resId = activity.getResources().getIdentifier("program_property_date_date_format_display_item" + (index + 1), "string", activity.getPackageName());
        dateFormatText.setText(activity.getString(resId));
        dateColorText.setBackgroundColor((int)controller.getDateModel().getDateDateRGB());

        yearSwitch.setChecked(controller.getDateModel().getDateYearFlag());
        monthSwitch.setChecked(controller.getDateModel().getDateMonthFlag());
        daySwitch.setChecked(controller.getDateModel().getDateDayFlag());
        // Applied after all three switches are set, so the lock reflects the loaded combination
        // rather than a partial one.
        updateYearMonthDaySwitches();

        // 时间
        timeSwitch.setChecked(controller.getDateModel().getDateTimeSelect());
        if (controller.getDateModel().getDateTimeSelect())
            timeLayout.setVisibility(View.VISIBLE);
        else
            timeLayout.setVisibility(View.GONE);
        index = controller.getDateModel().getDateTimeFormatIndex();
        resId = activity.getResources().getIdentifier("program_property_date_time_format_display_item" + (index + 1), "string", activity.getPackageName());
        timeFormatText.setText(activity.getString(resId));
        timeColorText.setBackgroundColor((int)controller.getDateModel().getDateTimeRGB());

        hourSwitch.setChecked(controller.getDateModel().getDateHourFlag());
        minuteSwitch.setChecked(controller.getDateModel().getDateMinuteFlag());
        secondSwitch.setChecked(controller.getDateModel().getDateSecondFlag());
        // Locks hour, minute and second after loading them, as updateYearMonthDaySwitches does for
        // the date units.
        updateTimeSwitches();

        flickerSwitch.setChecked(controller.getDateModel().getDateDoubleFlickerFlag());
        // index still holds the time format index here; it is reused for the week format just
        // below. Format 0 hides the flicker row.
        if (index == 0)
            flickerLayout.setVisibility(View.GONE);
        else {
            flickerLayout.setVisibility(View.VISIBLE);
            flickerSwitch.setChecked(controller.getDateModel().getDateDoubleFlickerFlag());
        }

        // 星期
        weekSwitch.setChecked(controller.getDateModel().getDateWeekSelect());
        if (controller.getDateModel().getDateWeekSelect())
            weekLayout.setVisibility(View.VISIBLE);
        else
            weekLayout.setVisibility(View.GONE);
        index = controller.getDateModel().getDateWeekFormatIndex();
        // Same resource naming as the date label: index + 1 selects the week display string.
        resId = activity.getResources().getIdentifier("program_property_date_week_format_display_item" + (index + 1), "string", activity.getPackageName());
        weekFormatText.setText(activity.getString(resId));
        weekColorText.setBackgroundColor((int)controller.getDateModel().getDateWeekRGB());

        // ----------- 农历
        nongliSwitch.setChecked(controller.getDateModel().getNongliSelect());
        if (controller.getDateModel().getNongliSelect())
            nongliLayout.setVisibility(View.VISIBLE);
        else
            nongliLayout.setVisibility(View.GONE);
        tianganSwitch.setChecked(controller.getDateModel().getNongliYearSelect());
        nongliDateSwitch.setChecked(controller.getDateModel().getNongliDateSelect());
        jieqiSwitch.setChecked(controller.getDateModel().getNongliJieQiSelect());
        holidaySwitch.setChecked(controller.getDateModel().getNongliHolidaySelect());
        // The holiday edit row follows the holiday flag, as holidayToggleListener does.
        if (controller.getDateModel().getNongliHolidaySelect())
            holidayEditLayout.setVisibility(View.VISIBLE);
        else
            holidayEditLayout.setVisibility(View.GONE);

        // Runs only after date, time, week and nongli are all set, because the lock rule reads all
        // four checked states.
        updateDateSwitches();

        tianganColorText.setBackgroundColor((int)controller.getDateModel().getNongliYearRGB());
        nongliColorText.setBackgroundColor((int)controller.getDateModel().getNongliDateRGB());
        jieqiColorText.setBackgroundColor((int)controller.getDateModel().getNongliJieQiRGB());
        holidayColorText.setBackgroundColor((int)controller.getDateModel().getNongliHolidayRGB());

        // ----------- 时差
        if (controller.getDateModel().getEquationSelect()) {
            // The label text comes from the same two strings createDifferenceItems uses, so the
            // label and dialog items match.
            differenceText.setText(getString(R.string.program_property_clock_time_difference_item2));
        } else {
            differenceText.setText(getString(R.string.program_property_clock_time_difference_item1));
        }
        index = controller.getDateModel().getEquationHour();
        // The offsets are shown as plain numbers, for example an hour of 8 displays "8".
        hourDifferenceText.setText("" + index);
        index = controller.getDateModel().getEquationMinute();
        minuteDifferenceText.setText("" + index);

        // ----------- 固定文字
        if (fixedTextSwitch != null) {
            fixedTextSwitch.setChecked(controller.getDateModel().getTextSelect());
            if (controller.getDateModel().getTextSelect())
                fixedTextLayout.setVisibility(View.VISIBLE);
            else
                fixedTextLayout.setVisibility(View.GONE);
            // This fires the editor watcher, which returns at once because updating is still true.
            editor.setText(controller.getDateModel().getTextValue());
            fixedTextColorText.setBackgroundColor((int)controller.getDateModel().getTextFontColorRGB());
            fontText.setText(controller.getDateFont().getFontName());
            // Re-resolves the typeface from the controller's current font on every refresh, so the
            // controller's typeface matches its font model.
            controller.setDateTypeface(app.getTypeface(activity, controller.getDateFont()));

            // Only the date font size is shown, although onFontSizeSelected writes both the date
            // and nongli sizes.
            sizeText.setText("" + controller.getDateModel().getDateFontSize());

            if (controller.getDateModel().getDateFontBold()) {
                boldButton.setColorFilter(0xFFFF0000);
            } else {
                boldButton.setColorFilter(0xFFFFFFFF);
            }
            if (controller.getDateModel().getDateFontItalic()) {
                italicButton.setColorFilter(0xFFFF0000);
            } else {
                italicButton.setColorFilter(0xFFFFFFFF);
            }
            if (controller.getDateModel().getDateFontUnderline()) {
                underlineButton.setColorFilter(0xFFFF0000);
            } else {
                underlineButton.setColorFilter(0xFFFFFFFF);
            }
        }

		// From here on, widget changes come from the user and reach the model through the
		// listeners.
		updating = false;
	}

    /**
     * Builds ten items whose values are 0 to 9 and whose names come from
     * "..._date_format_display_item1" to "..._item10". Item i takes value i - 1, so list position
     * equals value.
     */
    private ArrayList createDateFormatItems() {
        ArrayList list = new ArrayList();
        int id;
        int resId;

        for (int i = 1; i <= 10; i++) {
            id = i - 1;
            resId = getResources().getIdentifier("program_property_date_date_format_display_item" + i, "string", activity.getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(resId));
            item.setValue(id);
            item.setSelected(false);
            list.add(item);
        }

        return list;
    }

    private ArrayList createTimeFormatItems() {
        ArrayList list = new ArrayList();
        int id;
        int resId;

        // Six time format items, with values 0 to 5. Value 0 is the format that hides the flicker
        // row.
        for (int i = 1; i <= 6; i++) {
            id = i - 1;
            resId = getResources().getIdentifier("program_property_date_time_format_display_item" + i, "string", activity.getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(resId));
            item.setValue(id);
            item.setSelected(false);
            list.add(item);
        }

        return list;
    }

    private ArrayList createWeekFormatItems() {
        ArrayList list = new ArrayList();
        int id;
        int resId;

        // Three week format items, with values 0 to 2.
        for (int i = 1; i <= 3; i++) {
            id = i - 1;
            resId = getResources().getIdentifier("program_property_date_week_format_display_item" + i, "string", activity.getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(resId));
            item.setValue(id);
            item.setSelected(false);
            list.add(item);
        }

        return list;
    }

    /**
     * Two items: value 0 leaves the equation flag off and value 1 turns it on. The one matching
     * the model at build time is marked selected.
     */
    private ArrayList createDifferenceItems() {
        ArrayList list = new ArrayList();

        SelectorItemModel timeItem = new SelectorItemModel();
        timeItem.setName(getString(R.string.program_property_clock_time_difference_item1));
        timeItem.setValue(0);
        if (!controller.getDateModel().getEquationSelect()) {
            timeItem.setSelected(true);
        }
        list.add(timeItem);

        SelectorItemModel equationItem = new SelectorItemModel();
        equationItem.setName(getString(R.string.program_property_clock_time_difference_item2));
        equationItem.setValue(1);
        if (controller.getDateModel().getEquationSelect()) {
            equationItem.setSelected(true);
        }
        list.add(equationItem);

        return list;
    }

    /**
     * 24 items with names and values 0 to 23. The item equal to the stored hour offset is marked
     * selected when the list is first built.
     */
    private ArrayList createHourItems() {
        ArrayList list = new ArrayList();

        for (int i = 0; i <= 23; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);
            if (i == controller.getDateModel().getEquationHour()) {
                item.setSelected(true);
            }
            list.add(item);
        }

        return list;
    }

    /**
     * 60 items with values 0 to 59. The selected mark is taken from the model only when the list
     * is first built.
     */
    private ArrayList createMinuteItems() {
        ArrayList list = new ArrayList();

        for (int i = 0; i <= 59; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName("" + i);
            item.setValue(i);
            if (i == controller.getDateModel().getEquationMinute()) {
                item.setSelected(true);
            }
            list.add(item);
        }

        return list;
    }
}
