/*
 * Lets the user choose how a device plays its content (manual, automatic, or timed with up to five
 * timer rows), stores that choice on the device model as JSON, and can pass it on for sending.
 * onCreate binds the views and listeners, loads the DeviceModel named in the launching intent, and
 * restoreSettings decodes the saved play-mode JSON back into the checkboxes, switches, time
 * pickers and per-row fields. While the user edits, each row's playback value and weekday mask
 * live in the playModeN and weekMaskN fields, which the selector dialog listeners update; times
 * and switch states are read straight from the views. buildModel turns this state into a
 * TaskPlayModeModel. Both back controls persist it through applyPlayMode, and the send button
 * passes it to SendActivity with the device model.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.SysPlayModeTimerModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.StringUtils;

/**
 * Registered as the click listener for the title back controls, the mode boxes, the manual option
 * boxes, the row layouts and the send button, so every tap goes through the view-id switch in
 * onClick.
 */
public class DevicePlayModeActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout sendView;
    private TextView leftTitleText;
    private ImageView leftIcon;

    /**
     * The three mode boxes behave as a radio group: each show*Mode method checks exactly one of
     * them, and buildModel tests them in the order manual, auto, timer.
     */
    private CheckBox manualCheckBox;
    private CheckBox autoCheckBox;
    private CheckBox timeCheckBox;

    private LinearLayout manualView; // 手动播放模式布局
    private LinearLayout timerView; // 定时播放模式布局

    // 手动播放状态显示
    private CheckBox asynCheckBox; // 独立异步
    private CheckBox syncCheckBox; // 等待同步

    // 定时模式布局控制
    private SwitchView timerSwitch1;
    /**
     * Row 1 of five identical timer rows. Each row has a switch, a time picker, a tappable layout
     * and label for the playback choice, and a tappable layout and label for the weekdays. Rows 2
     * to 5 follow the same pattern, and restoreSettings indexes the rows as 0 to 4.
     */
    private TimePickerWithSecond timePicker1;
    private RelativeLayout asynLayout1;
    private TextView asynText1;
    private RelativeLayout playDayLayout1;
    private TextView playDayText1;

    private SwitchView timerSwitch2;
    private TimePickerWithSecond timePicker2;
    private RelativeLayout asynLayout2;
    private TextView asynText2;
    private RelativeLayout playDayLayout2;
    private TextView playDayText2;

    private SwitchView timerSwitch3;
    private TimePickerWithSecond timePicker3;
    private RelativeLayout asynLayout3;
    private TextView asynText3;
    private RelativeLayout playDayLayout3;
    private TextView playDayText3;

    private SwitchView timerSwitch4;
    private TimePickerWithSecond timePicker4;
    private RelativeLayout asynLayout4;
    private TextView asynText4;
    private RelativeLayout playDayLayout4;
    private TextView playDayText4;

    private SwitchView timerSwitch5;
    private TimePickerWithSecond timePicker5;
    private RelativeLayout asynLayout5;
    private TextView asynText5;
    private RelativeLayout playDayLayout5;
    private TextView playDayText5;

    /**
     * Mode choices are read from string resources and shared by all five rows through one dialog,
     * so selectMode must re-mark the current row's value before each show.
     */
    private ArrayList selectorItems = null; // 播放模式选项列表
    private SelectorDialog modeDialog = null;
    /**
     * Per-row playback value chosen in the mode dialog. It starts at 32, the value that buildModel
     * writes for the independent manual option and that restoreSettings labels with the first mode
     * item string.
     */
    private int playMode1 = 32;
    private int playMode2 = 32;
    private int playMode3 = 32;
    private int playMode4 = 32;
    private int playMode5 = 32;

    /**
     * One multi-choice dialog reused by all five weekday rows; its items and result listener are
     * replaced each time it opens.
     */
    private SelectorDialog weekDialog = null;
    /**
     * Seven-bit weekday mask per row, with the first weekday in bit 6 and the last in bit 0. 127
     * (0x7F) has all seven bits set, which formatPlayDays and fillRepeat treat as every day.
     */
    private byte weekMask1 = 127;
    private byte weekMask2 = 127;
    private byte weekMask3 = 127;
    private byte weekMask4 = 127;
    private byte weekMask5 = 127;

    /**
     * Loaded once from the intent's device id; restoreSettings reads it, and applyPlayMode and the
     * send handler write to it.
     */
    private DeviceModel deviceModel = null;
    /**
     * Raised only while initUi resets the rows, so the switch and dialog listeners and the send
     * button ignore events during that reset.
     */
    private boolean updating = false;

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Must run after setContentView and before bindListeners, because every later method uses
        // these fields without null checks.
        titleText = findViewById(R.id.title_tv_title);
        leftTitleText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);

        manualView = findViewById(R.id.manual_view);
        timerView = findViewById(R.id.timer_view);

        manualCheckBox = findViewById(R.id.device_play_mode_manual_cb);
        autoCheckBox = findViewById(R.id.device_play_mode_auto_cb);
        timeCheckBox = findViewById(R.id.device_play_mode_time_cb);

        timerSwitch1 = findViewById(R.id.timer_cb1);
        timerSwitch2 = findViewById(R.id.timer_cb2);
        timerSwitch3 = findViewById(R.id.timer_cb3);
        timerSwitch4 = findViewById(R.id.timer_cb4);
        timerSwitch5 = findViewById(R.id.timer_cb5);

        asynCheckBox = findViewById(R.id.asyn_cb);
        syncCheckBox = findViewById(R.id.sync_cb);

        timePicker1 = findViewById(R.id.timer_1);
        asynLayout1 = findViewById(R.id.asyn_layout_1);
        asynText1 = findViewById(R.id.asyn_text_1);
        playDayLayout1 = findViewById(R.id.play_day_1);
        playDayText1 = findViewById(R.id.play_day_text_1);

        timePicker2 = findViewById(R.id.timer_2);
        asynLayout2 = findViewById(R.id.asyn_layout_2);
        asynText2 = findViewById(R.id.asyn_text_2);
        playDayLayout2 = findViewById(R.id.play_day_2);
        playDayText2 = findViewById(R.id.play_day_text_2);

        timePicker3 = findViewById(R.id.timer_3);
        asynLayout3 = findViewById(R.id.asyn_layout_3);
        asynText3 = findViewById(R.id.asyn_text_3);
        playDayLayout3 = findViewById(R.id.play_day_3);
        playDayText3 = findViewById(R.id.play_day_text_3);

        timePicker4 = findViewById(R.id.timer_4);
        asynLayout4 = findViewById(R.id.asyn_layout_4);
        asynText4 = findViewById(R.id.asyn_text_4);
        playDayLayout4 = findViewById(R.id.play_day_4);
        playDayText4 = findViewById(R.id.play_day_text_4);

        timePicker5 = findViewById(R.id.timer_5);
        asynLayout5 = findViewById(R.id.asyn_layout_5);
        asynText5 = findViewById(R.id.asyn_text_5);
        playDayLayout5 = findViewById(R.id.play_day_5);
        playDayText5 = findViewById(R.id.play_day_text_5);

        sendView = findViewById(R.id.send);
    }

    /**
     * Returns the label for a weekday mask: the every-day string for 0x7F, the none string for 0,
     * and otherwise the names of the set days joined with &. For mask 0x41 (bits 6 and 0) the
     * result is the first and seventh weekday names joined by &. The list is rebuilt through
     * fillWeekItems so the bit-to-day mapping matches the dialog.
     */
    private String formatPlayDays(int mask) {
        if (mask == 0x7F) return getString(R.string.device_play_mode_time_every_day);
        if (mask == 0) return getString(R.string.color_picker_none);

        ArrayList weekItems = new ArrayList();
        fillWeekItems(weekItems, mask);
        String s = "";
        for (int i = 0; i < weekItems.size(); i++) {
            SelectorItemModel it = (SelectorItemModel) weekItems.get(i);
            if (it.getSelected()) {
                s += it.getName() + "&";
            }
        }
        // Drops the trailing & left by the loop. The guard is needed because a mask whose set bits
        // match no loaded item, such as 0x80, leaves s empty.
        if (s.length() > 0) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Reads pairs of string resources, device_play_mode_itemN and device_play_mode_valueN, for N
     * from 0 to 10. It stops at the first missing item name, so the list holds at most 11 entries
     * in resource order. Each value string must parse as an int, or parseInt throws
     * NumberFormatException.
     */
    private ArrayList loadModeItems() {
        ArrayList items = new ArrayList();
        for (int i = 0; i <= 10; i++) {
            int resIdName = getResources().getIdentifier("device_play_mode_item" + i, "string", getPackageName());
            if (resIdName == 0) break;
            // The value resource is looked up only after its item name exists. The parsed number
            // becomes the item's value, which selectMode compares against playModeN.
            int value = Integer.parseInt(getString(getResources().getIdentifier("device_play_mode_value" + i, "string", getPackageName())));
            SelectorItemModel model = new SelectorItemModel();
            model.setName(getString(resIdName));
            model.setValue(value);
            items.add(model);
        }
        return items;
    }

    /**
     * Appends one selectable entry for each weekday resource 1 to 7, with value 0 to 6 equal to
     * its position, and marks it selected when its bit is set in mask. A missing resource ends the
     * loop early and leaves fewer than seven entries.
     */
    private void fillWeekItems(ArrayList weekItems, int mask) {
        for (int i = 0; i < 7; i++) {
            int resIdName = getResources().getIdentifier("program_property_common_play_week_item" + (i + 1), "string", getPackageName());
            if (resIdName == 0) break;
            SelectorItemModel model = new SelectorItemModel();
            model.setName(getString(resIdName));
            model.setValue(i);
            // 每一天对应掩码中的一位，第一项为最高位
            int flag = (1 << (6 - i));
            // Example: i = 2 gives flag 1 << 4 = 0x10. With mask 0x50 the item is selected; with
            // mask 0x40 it is not.
            if ((mask & flag) == flag) {
                model.setSelected(true);
            } else {
                model.setSelected(false);
            }
            weekItems.add(model);
        }
    }

    /**
     * Sets the title bar and the mode list, then disables all five rows and sets their times to
     * 00:00:00 under the updating flag. restoreSettings calls this first, so any row not named in
     * the saved JSON stays disabled and zeroed.
     */
    private void initUi() {
        // 设置标题
        titleText.setText(getString(R.string.program_property_common_play_mode));
        leftTitleText.setVisibility(View.VISIBLE);
        leftTitleText.setText(getString(R.string.device_title));
        leftIcon.setVisibility(View.VISIBLE);

        // 播放模式选项
        selectorItems = loadModeItems();

        // 默认禁用所有定时项并清零时间
        updating = true;
        // Rows start disabled; after this reset, only the switch listeners and restoreSettings
        // enable them again.
        setRow1Enabled(false);
        setRow2Enabled(false);
        setRow3Enabled(false);
        setRow4Enabled(false);
        setRow5Enabled(false);
        timePicker1.setHour(0);
        timePicker1.setMinute(0);
        timePicker1.setSecond(0);
        timePicker2.setHour(0);
        timePicker2.setMinute(0);
        timePicker2.setSecond(0);
        timePicker3.setHour(0);
        timePicker3.setMinute(0);
        timePicker3.setSecond(0);
        timePicker4.setHour(0);
        timePicker4.setMinute(0);
        timePicker4.setSecond(0);
        timePicker5.setHour(0);
        timePicker5.setMinute(0);
        timePicker5.setSecond(0);
        // Lowered before restoreSettings fills in saved values, so listeners triggered by those
        // later updates are not muted.
        updating = false;
    }

    /**
     * Looks up the device once. The intent must carry a Map extra named map whose DeviceId entry
     * is a String, and a Device built from that id supplies the model. A second call returns at
     * once and keeps the first model.
     */
    private void loadDeviceModel() {
        if (deviceModel != null) return;

        Map map = (Map) getIntent().getSerializableExtra("map");
        String deviceId = (String) map.get("DeviceId");

        Device device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();
    }

    /**
     * Auto mode shows neither panel. Each show method checks exactly one of the three mode boxes
     * and shows at most one of the manual and timer panels.
     */
    private void showAutoMode() {
        manualView.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);
        manualCheckBox.setChecked(false);
        autoCheckBox.setChecked(true);
        timeCheckBox.setChecked(false);
    }

    /**
     * Manual mode shows only the panel with the independent and wait-for-sync options.
     */
    private void showManualMode() {
        manualView.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.GONE);
        manualCheckBox.setChecked(true);
        autoCheckBox.setChecked(false);
        timeCheckBox.setChecked(false);
    }

    /**
     * Timer mode shows only the five-row timer panel.
     */
    private void showTimeMode() {
        manualView.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        manualCheckBox.setChecked(false);
        autoCheckBox.setChecked(false);
        timeCheckBox.setChecked(true);
    }

    /**
     * 将界面控件的数据保存并更新设备模型
     */
    private void saveSettings() {
        // Takes a snapshot of the current widgets as a model and then persists it. It is called
        // from both the title back controls and the hardware back key.
        TaskPlayModeModel model = buildModel();

        applyPlayMode(model);
    }

    /**
     * Serialises the model to JSON with Gson using its runtime class and stores it in the device
     * model's dummy0 field. It then copies that same string into playModeSetting, which onCreate
     * reads back the next time the screen opens. A new Device wrapping the updated model writes it
     * to the database.
     */
    private void applyPlayMode(TaskPlayModeModel model) {
        Gson gson = new Gson();

        // 序列化播放模式到设备模型
        deviceModel.setDummy0(gson.toJson(model, model.getClass()));
        deviceModel.setPlayModeSetting(deviceModel.getDummy0());

        Device device = new Device(this, deviceModel);
        device.saveDeviceToDatabase();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // All view clicks route to onClick. The five timer switches instead use SwitchView's own
        // change callback, registered below.
        leftTitleText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        manualCheckBox.setOnClickListener(this);
        autoCheckBox.setOnClickListener(this);
        timeCheckBox.setOnClickListener(this);

        asynCheckBox.setOnClickListener(this);
        syncCheckBox.setOnClickListener(this);

        asynLayout1.setOnClickListener(this);
        asynLayout2.setOnClickListener(this);
        asynLayout3.setOnClickListener(this);
        asynLayout4.setOnClickListener(this);
        asynLayout5.setOnClickListener(this);
        playDayLayout1.setOnClickListener(this);
        playDayLayout2.setOnClickListener(this);
        playDayLayout3.setOnClickListener(this);
        playDayLayout4.setOnClickListener(this);
        playDayLayout5.setOnClickListener(this);

        // Turning row 1's switch on or off enables or greys out that row's time picker, mode
        // control and weekday control. Events are ignored while updating is raised. The listeners
        // for rows 2 to 5 do the same for their own rows.
        timerSwitch1.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (updating) return;

                if (checked) {
                    setRow1Enabled(true);
                } else {
                    setRow1Enabled(false);
                }
            }
        });

        timerSwitch2.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (updating) return;

                if (checked) {
                    setRow2Enabled(true);
                } else {
                    setRow2Enabled(false);
                }
            }
        });

        timerSwitch3.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (updating) return;

                if (checked) {
                    setRow3Enabled(true);
                } else {
                    setRow3Enabled(false);
                }
            }
        });

        timerSwitch4.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (updating) return;

                if (checked) {
                    setRow4Enabled(true);
                } else {
                    setRow4Enabled(false);
                }
            }
        });

        timerSwitch5.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (updating) return;

                if (checked) {
                    setRow5Enabled(true);
                } else {
                    setRow5Enabled(false);
                }
            }
        });

        sendView.setOnClickListener(this);
    }

    /**
     * Marks the mode item whose value equals mode as selected and clears all the others, so the
     * shared dialog highlights the value of the row that opened it. If no item has that value,
     * none is selected. The onClick callers load selectorItems before calling this.
     */
    private void selectMode(int mode) {
        if (selectorItems == null) loadModeItems();

        for (int i = 0; i < selectorItems.size(); i++) {
            if (((SelectorItemModel) selectorItems.get(i)).getValue() == mode) {
                ((SelectorItemModel) selectorItems.get(i)).setSelected(true);
            } else {
                ((SelectorItemModel) selectorItems.get(i)).setSelected(false);
            }
        }
    }

    /**
     * Enables or disables row 1's time picker (including text editing) and both tappable layouts,
     * and colours their labels black when active and gray when not. The switch itself is not
     * touched, so the row can be turned back on. Rows 2 to 5 have identical methods.
     */
    private void setRow1Enabled(boolean enable) {
        if (enable) {
            timePicker1.setEnabled(true);
            timePicker1.setEditEnable(true);
            asynLayout1.setEnabled(true);
            asynText1.setTextColor(Color.BLACK);
            playDayLayout1.setEnabled(true);
            playDayText1.setTextColor(Color.BLACK);
        } else {
            timePicker1.setEnabled(false);
            timePicker1.setEditEnable(false);
            asynLayout1.setEnabled(false);
            asynText1.setTextColor(Color.GRAY);
            playDayLayout1.setEnabled(false);
            playDayText1.setTextColor(Color.GRAY);
        }
    }

    private void setRow2Enabled(boolean enable) {
        if (enable) {
            timePicker2.setEnabled(true);
            timePicker2.setEditEnable(true);
            asynLayout2.setEnabled(true);
            asynText2.setTextColor(Color.BLACK);
            playDayLayout2.setEnabled(true);
            playDayText2.setTextColor(Color.BLACK);
        } else {
            timePicker2.setEnabled(false);
            timePicker2.setEditEnable(false);
            asynLayout2.setEnabled(false);
            asynText2.setTextColor(Color.GRAY);
            playDayLayout2.setEnabled(false);
            playDayText2.setTextColor(Color.GRAY);
        }
    }

    private void setRow3Enabled(boolean enable) {
        if (enable) {
            timePicker3.setEnabled(true);
            timePicker3.setEditEnable(true);
            asynLayout3.setEnabled(true);
            asynText3.setTextColor(Color.BLACK);
            playDayLayout3.setEnabled(true);
            playDayText3.setTextColor(Color.BLACK);
        } else {
            timePicker3.setEnabled(false);
            timePicker3.setEditEnable(false);
            asynLayout3.setEnabled(false);
            asynText3.setTextColor(Color.GRAY);
            playDayLayout3.setEnabled(false);
            playDayText3.setTextColor(Color.GRAY);
        }
    }

    private void setRow4Enabled(boolean enable) {
        if (enable) {
            timePicker4.setEnabled(true);
            timePicker4.setEditEnable(true);
            asynLayout4.setEnabled(true);
            asynText4.setTextColor(Color.BLACK);
            playDayLayout4.setEnabled(true);
            playDayText4.setTextColor(Color.BLACK);
        } else {
            timePicker4.setEnabled(false);
            timePicker4.setEditEnable(false);
            asynLayout4.setEnabled(false);
            asynText4.setTextColor(Color.GRAY);
            playDayLayout4.setEnabled(false);
            playDayText4.setTextColor(Color.GRAY);
        }
    }

    private void setRow5Enabled(boolean enable) {
        if (enable) {
            timePicker5.setEnabled(true);
            timePicker5.setEditEnable(true);
            asynLayout5.setEnabled(true);
            asynText5.setTextColor(Color.BLACK);
            playDayLayout5.setEnabled(true);
            playDayText5.setTextColor(Color.BLACK);
        } else {
            timePicker5.setEnabled(false);
            timePicker5.setEditEnable(false);
            asynLayout5.setEnabled(false);
            asynText5.setTextColor(Color.GRAY);
            playDayLayout5.setEnabled(false);
            playDayText5.setTextColor(Color.GRAY);
        }
    }

    /**
     * Receives the item picked in the shared mode dialog when row 1 opened it. It stores the
     * item's value in playMode1, which buildModel reads, and shows the item's name in the row
     * label.
     */
    private SelectorDialog.ItemSelectListener modeListener1 = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            playMode1 = item.getValue();

            asynText1.setText(item.getName());
        }
    };

    /**
     * Converts the current widgets into a TaskPlayModeModel. The play-mode control is 2 for
     * manual, 1 for auto and 3 for timer, tested in that order. If no mode box is checked, the
     * model is returned without any of these setters being called.
     */
    private TaskPlayModeModel buildModel() {
        TaskPlayModeModel model = new TaskPlayModeModel();
        if (manualCheckBox.isChecked()) {
            // 手动播放模式
            model.setPlayModeCtrl(2);
            // Only the independent box yields 32. Any other state, including neither box checked,
            // is written as 64.
            if (asynCheckBox.isChecked()) {
                // 独立异步
                model.setPlayMode(32);
            } else {
                // 等待同步
                model.setPlayMode(64);
            }
        } else if (autoCheckBox.isChecked()) {
            // 自动播放模式
            model.setPlayModeCtrl(1);
        } else if (timeCheckBox.isChecked()) {
            // 定时播放模式
            model.setPlayModeCtrl(3);

            // Only rows whose switch is on are added, in row order, so the list holds 0 to 5
            // entries and drops the row numbers. If only rows 2 and 4 are on, they become entries
            // 0 and 1, and restoreSettings later places them in rows 1 and 2.
            List timerModels = new ArrayList();

            if (timerSwitch1.isChecked()) {
                SysPlayModeTimerModel timerModel = new SysPlayModeTimerModel();
                timerModel.setPlayMode(playMode1);

                // Time of day in seconds since midnight; for 12:34:56 this is 12*3600 + 34*60 + 56
                // = 45296.
                int timeValue = (timePicker1.getHour() * 3600 + timePicker1.getMinute() * 60 + timePicker1.getSecond());
                timerModel.setPlayTime(timeValue);

                // Adds the repeat settings derived from the row's weekday mask, as described in
                // fillRepeat.
                fillRepeat(timerModel, weekMask1);

                timerModels.add(timerModel);
            }
            if (timerSwitch2.isChecked()) {
                SysPlayModeTimerModel timerModel = new SysPlayModeTimerModel();
                timerModel.setPlayMode(playMode2);

                int timeValue = (timePicker2.getHour() * 3600 + timePicker2.getMinute() * 60 + timePicker2.getSecond());
                timerModel.setPlayTime(timeValue);

                fillRepeat(timerModel, weekMask2);

                timerModels.add(timerModel);
            }
            if (timerSwitch3.isChecked()) {
                SysPlayModeTimerModel timerModel = new SysPlayModeTimerModel();
                timerModel.setPlayMode(playMode3);

                int timeValue = (timePicker3.getHour() * 3600 + timePicker3.getMinute() * 60 + timePicker3.getSecond());
                timerModel.setPlayTime(timeValue);

                fillRepeat(timerModel, weekMask3);

                timerModels.add(timerModel);
            }
            if (timerSwitch4.isChecked()) {
                SysPlayModeTimerModel timerModel = new SysPlayModeTimerModel();
                timerModel.setPlayMode(playMode4);

                int timeValue = (timePicker4.getHour() * 3600 + timePicker4.getMinute() * 60 + timePicker4.getSecond());
                timerModel.setPlayTime(timeValue);

                fillRepeat(timerModel, weekMask4);

                timerModels.add(timerModel);
            }
            if (timerSwitch5.isChecked()) {
                SysPlayModeTimerModel timerModel = new SysPlayModeTimerModel();
                timerModel.setPlayMode(playMode5);

                int timeValue = (timePicker5.getHour() * 3600 + timePicker5.getMinute() * 60 + timePicker5.getSecond());
                timerModel.setPlayTime(timeValue);

                fillRepeat(timerModel, weekMask5);

                timerModels.add(timerModel);
            }

            // The list is serialised to its own JSON string and stored inside the outer model as a
            // string field. restoreSettings decodes it the same way, in two steps.
            Type listType = new TypeToken<List<SysPlayModeTimerModel>>(){ }.getType();
            Gson gson = new Gson();
            String timerCfg = gson.toJson(timerModels, listType);
            model.setTimerCfg(timerCfg);
        }
        return model;
    }

    /**
     * A full mask (0x7F) becomes repeat flag 1 with no repeat config set. Any other mask,
     * including 0, becomes flag 10 with the mask as the config. Example: mask 0x50 gives flag 10
     * and config 80. restoreSettings reverses this by mapping flag 1 back to 0x7F and otherwise
     * reading the config.
     */
    private void fillRepeat(SysPlayModeTimerModel model, int mask) {
        if (mask == 0x7F) {
            // 每日重复
            model.setRepeatFlag(1);
        } else {
            // 每周重复
            model.setRepeatFlag(10);
            model.setRepeatCfg(mask);
        }
    }

    /**
     * Rebuilds the screen from saved JSON. It first resets the rows through initUi and returns in
     * that state if the string is null or empty. Otherwise it decodes the outer model and acts on
     * control values 1, 2 or 3; any other value leaves the mode boxes as they are. Any exception
     * during decoding or filling is caught and discarded, leaving whatever part was already
     * applied.
     */
    private void restoreSettings(String playModeSetting) {
        try {
            initUi();

            if (StringUtils.isNullOrEmpty(playModeSetting)) return;

            Gson gson = new Gson();
            TaskPlayModeModel model = gson.fromJson(playModeSetting, TaskPlayModeModel.class);

            switch (model.getPlayModeCtrl()) {
                case 1:
                    showAutoMode();
                    break;
                case 2:
                    showManualMode();
                    // Only 32 selects the independent option; every other value checks the
                    // wait-for-sync box, matching buildModel's 32/64 encoding.
                    if (model.getPlayMode() == 32) {
                        asynCheckBox.setChecked(true);
                        syncCheckBox.setChecked(false);
                    } else {
                        asynCheckBox.setChecked(false);
                        syncCheckBox.setChecked(true);
                    }
                    break;
                case 3:
                    showTimeMode();

                    // An empty timer list string leaves all rows in initUi's disabled, zeroed
                    // state while the timer panel is shown.
                    if (!StringUtils.isNullOrEmpty(model.getTimerCfg())) {
                        Type listType = new TypeToken<List<SysPlayModeTimerModel>>(){ }.getType();
                        List timerModels = gson.fromJson(model.getTimerCfg(), listType);

                        // These parallel arrays index the five rows as 0 to 4 so one loop can fill
                        // them. The int arrays are copies of the fields and are written back after
                        // the loop.
                        SwitchView[] switchViews = {
                                timerSwitch1,
                                timerSwitch2,
                                timerSwitch3,
                                timerSwitch4,
                                timerSwitch5
                        };

                        int[] playModeArray = {
                                playMode1,
                                playMode2,
                                playMode3,
                                playMode4,
                                playMode5
                        };

                        // Holds the five mode label TextViews, which receive each entry's mode
                        // name.
                        TextView[] timePickers = {
                                asynText1,
                                asynText2,
                                asynText3,
                                asynText4,
                                asynText5
                        };

                        TimePickerWithSecond[] timePickerViews = {
                                timePicker1,
                                timePicker2,
                                timePicker3,
                                timePicker4,
                                timePicker5
                        };

                        int[] weekMaskArray = {
                                weekMask1,
                                weekMask2,
                                weekMask3,
                                weekMask4,
                                weekMask5
                        };

                        TextView[] playDays = {
                                playDayText1,
                                playDayText2,
                                playDayText3,
                                playDayText4,
                                playDayText5
                        };

                        // At most five saved timers are applied and any extra entries are ignored.
                        // Rows beyond the list length keep initUi's disabled state.
                        int count = timerModels.size();
                        if (count > 5) count = 5;
                        for (int i = 0; i < count; i++) {
                            SysPlayModeTimerModel timerModel = (SysPlayModeTimerModel) timerModels.get(i);
                            // The row is also enabled explicitly just below, so the result does
                            // not depend on whether setChecked fires the switch listener.
                            switchViews[i].setChecked(true);

                            switch (i) {
                                case 0: setRow1Enabled(true); break;
                                case 1: setRow2Enabled(true); break;
                                case 2: setRow3Enabled(true); break;
                                case 3: setRow4Enabled(true); break;
                                case 4: setRow5Enabled(true); break;
                            }

                            // The label is the first mode string for 32 and the second for any
                            // other value; it is not looked up in selectorItems.
                            playModeArray[i] = timerModel.getPlayMode();
                            if (playModeArray[i] == 32) {
                                timePickers[i].setText(getString(R.string.device_play_mode_item0));
                            } else {
                                timePickers[i].setText(getString(R.string.device_play_mode_item1));
                            }

                            // Splits seconds since midnight back into fields: 45296 gives hour 12,
                            // minute (45296 - 43200) / 60 = 34 and second 45296 % 60 = 56.
                            int hour = timerModel.getPlayTime() / 3600;
                            int minute = (timerModel.getPlayTime() - hour * 3600) / 60;
                            int second = (timerModel.getPlayTime() % 60);

                            timePickerViews[i].setHour(hour);
                            timePickerViews[i].setMinute(minute);
                            timePickerViews[i].setSecond(second);

                            // Reverses fillRepeat: flag 1 means every day (0x7F), and any other
                            // flag takes the stored mask.
                            if (timerModel.getRepeatFlag() == 1) {
                                weekMaskArray[i] = 0x7F;
                            } else {
                                weekMaskArray[i] = timerModel.getRepeatCfg();
                            }

                            // The label is built with formatPlayDays, the same rules the weekday
                            // listeners apply after a dialog pick.
                            playDays[i].setText(formatPlayDays(weekMaskArray[i]));
                        }

                        // 写回读取到的播放模式和星期掩码
                        playMode1 = playModeArray[0];
                        // Entries past count still hold the field's earlier value, so unused rows
                        // keep their defaults of 32 and 0x7F.
                        playMode2 = playModeArray[1];
                        playMode3 = playModeArray[2];
                        playMode4 = playModeArray[3];
                        playMode5 = playModeArray[4];
                        // Narrowed back to byte; for masks from 0 to 0x7F the cast keeps the value
                        // unchanged.
                        weekMask1 = (byte) weekMaskArray[0];
                        weekMask2 = (byte) weekMaskArray[1];
                        weekMask3 = (byte) weekMaskArray[2];
                        weekMask4 = (byte) weekMaskArray[3];
                        weekMask5 = (byte) weekMaskArray[4];
                    }
                    break;
            }
        } catch (Exception ex) {
            // 忽略
        }
    }

    /**
     * Dispatches every registered click by view id. The title back controls save and close the
     * screen, the mode boxes switch panels, and the two manual boxes act as a pair. Each row's
     * layouts open the shared mode or weekday dialog bound to that row, and send builds and
     * forwards the model.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                // Saves before finishing so the next time the screen opens it restores this state.
                saveSettings();
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.device_play_mode_manual_cb:
                showManualMode();
                break;
            case R.id.device_play_mode_auto_cb:
                showAutoMode();
                break;
            case R.id.device_play_mode_time_cb:
                showTimeMode();
                break;
            // Tapping either manual option forces the pair into exactly one checked box, even if
            // the tap has just unchecked the tapped box.
            case R.id.asyn_cb:
                asynCheckBox.setChecked(true);
                syncCheckBox.setChecked(false);
                break;
            case R.id.sync_cb:
                asynCheckBox.setChecked(false);
                syncCheckBox.setChecked(true);
                break;
            case R.id.asyn_layout_1:
                // The single mode dialog is built on first use with the shared list. After that
                // only its listener changes, so each pick is routed to the row that opened the
                // dialog.
                if (selectorItems == null) selectorItems = loadModeItems();
                selectMode(playMode1);
                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(getString(R.string.program_property_common_play_mode), "");
                    modeDialog.setItems(selectorItems);
                }
                modeDialog.setItemSelectListener(modeListener1);
                // Returning when the dialog is already visible avoids showing it twice; the
                // listener swap above still takes effect.
                if (modeDialog.isVisible()) return;

                modeDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.asyn_layout_2:
                if (selectorItems == null) selectorItems = loadModeItems();
                selectMode(playMode2);
                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(getString(R.string.program_property_common_play_mode), "");
                    modeDialog.setItems(selectorItems);
                }
                modeDialog.setItemSelectListener(modeListener2);
                if (modeDialog.isVisible()) return;

                modeDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.asyn_layout_3:
                if (selectorItems == null) selectorItems = loadModeItems();
                selectMode(playMode3);
                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(getString(R.string.program_property_common_play_mode), "");
                    modeDialog.setItems(selectorItems);
                }
                modeDialog.setItemSelectListener(modeListener3);
                if (modeDialog.isVisible()) return;

                modeDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.asyn_layout_4:
                if (selectorItems == null) selectorItems = loadModeItems();
                selectMode(playMode4);
                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(getString(R.string.program_property_common_play_mode), "");
                    modeDialog.setItems(selectorItems);
                }
                modeDialog.setItemSelectListener(modeListener4);
                if (modeDialog.isVisible()) return;

                modeDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.asyn_layout_5:
                if (selectorItems == null) selectorItems = loadModeItems();
                selectMode(playMode5);
                if (modeDialog == null) {
                    modeDialog = new SelectorDialog();
                    modeDialog.setTitle(getString(R.string.program_property_common_play_mode), "");
                    modeDialog.setItems(selectorItems);
                }
                modeDialog.setItemSelectListener(modeListener5);
                if (modeDialog.isVisible()) return;

                modeDialog.showOrAdd(getSupportFragmentManager());
                break;

            case R.id.play_day_1:
                // The weekday list is rebuilt from the row's current mask every time the dialog
                // opens, so the ticks reflect that row's stored days.
                ArrayList weekItems = new ArrayList();
                fillWeekItems(weekItems, weekMask1);

                if (weekDialog == null) {
                    weekDialog = new SelectorDialog();
                    weekDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    // Multi-choice and kept open while the user ticks days; the chosen set comes
                    // back through the result listener.
                    weekDialog.setDismissOnSelect(false);
                    weekDialog.setSingleChoice(false);
                }
                weekDialog.setResultListener(weekListener1);

                weekDialog.setItems(weekItems);

                if (weekDialog.isVisible()) return;

                weekDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.play_day_2:
                ArrayList weekItems2 = new ArrayList();
                fillWeekItems(weekItems2, weekMask2);

                if (weekDialog == null) {
                    weekDialog = new SelectorDialog();
                    weekDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    weekDialog.setDismissOnSelect(false);
                    weekDialog.setSingleChoice(false);
                }

                weekDialog.setResultListener(weekListener2);

                weekDialog.setItems(weekItems2);

                if (weekDialog.isVisible()) return;

                weekDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.play_day_3:
                ArrayList weekItems3 = new ArrayList();
                fillWeekItems(weekItems3, weekMask3);

                if (weekDialog == null) {
                    weekDialog = new SelectorDialog();
                    weekDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    weekDialog.setDismissOnSelect(false);
                    weekDialog.setSingleChoice(false);
                }

                weekDialog.setResultListener(weekListener3);

                weekDialog.setItems(weekItems3);

                if (weekDialog.isVisible()) return;

                weekDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.play_day_4:
                ArrayList weekItems4 = new ArrayList();
                fillWeekItems(weekItems4, weekMask4);

                if (weekDialog == null) {
                    weekDialog = new SelectorDialog();
                    weekDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    weekDialog.setDismissOnSelect(false);
                    weekDialog.setSingleChoice(false);
                }

                weekDialog.setResultListener(weekListener4);

                weekDialog.setItems(weekItems4);

                if (weekDialog.isVisible()) return;

                weekDialog.showOrAdd(getSupportFragmentManager());
                break;
            case R.id.play_day_5:
                ArrayList weekItems5 = new ArrayList();
                fillWeekItems(weekItems5, weekMask5);

                if (weekDialog == null) {
                    weekDialog = new SelectorDialog();
                    weekDialog.setTitle(getString(R.string.program_property_common_play_week), "");
                    weekDialog.setDismissOnSelect(false);
                    weekDialog.setSingleChoice(false);
                }

                weekDialog.setResultListener(weekListener5);

                weekDialog.setItems(weekItems5);

                if (weekDialog.isVisible()) return;

                weekDialog.showOrAdd(getSupportFragmentManager());
                break;

            case R.id.send:
                // Ignored during initUi's reset.
                if (updating) return;

                TaskPlayModeModel model = buildModel();
                Gson gson = new Gson();
                // Updates only playModeSetting in memory. Unlike applyPlayMode, this path neither
                // sets dummy0 nor saves to the database.
                deviceModel.setPlayModeSetting(gson.toJson(model, model.getClass()));

                HashMap sendMap = new HashMap();
                // SendActivity receives the command code, the device model and the built play-mode
                // model under these keys.
                sendMap.put("CommandType", 149);
                sendMap.put("DeviceModel", deviceModel);
                sendMap.put("PlayMode", model);
                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, sendMap);
                break;
        }
    }

    /**
     * Same as modeListener1, but stores into playMode2 and labels row 2.
     */
    private SelectorDialog.ItemSelectListener modeListener2 = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            playMode2 = item.getValue();

            asynText2.setText(item.getName());
        }
    };

    private SelectorDialog.ItemSelectListener modeListener3 = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            playMode3 = item.getValue();

            asynText3.setText(item.getName());
        }
    };

    private SelectorDialog.ItemSelectListener modeListener4 = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            playMode4 = item.getValue();

            asynText4.setText(item.getName());
        }
    };

    private SelectorDialog.ItemSelectListener modeListener5 = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            playMode5 = item.getValue();

            asynText5.setText(item.getName());
        }
    };

    /**
     * Rebuilds row 1's mask from the days picked: each item value v (0 to 6) sets bit 6 - v, so
     * picking values 0 and 2 gives 0x40 | 0x10 = 0x50. The names are joined with & for the label.
     * When the mask is 0x7F or 0, the label is the every-day or none string instead.
     */
    private SelectorDialog.SelectedItemsListener weekListener1 = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList items) {
            if (updating) return;

            String playDays = "";
            byte weekMask = 0;
            for (int i = 0; i < items.size(); i++) {
                weekMask |= (1 << (6 - ((SelectorItemModel) items.get(i)).getValue()));
                playDays += ((SelectorItemModel) items.get(i)).getName() + "&";
            }
            if (playDays.length() > 0) playDays = playDays.substring(0, playDays.length() - 1);
            // The stored mask is what buildModel later passes to fillRepeat for row 1.
            weekMask1 = weekMask;
            if (weekMask1 == 0x7F) {
                playDayText1.setText(getString(R.string.device_play_mode_time_every_day));
            } else if (weekMask1 == 0) {
                playDayText1.setText(getString(R.string.color_picker_none));
            } else {
                playDayText1.setText(playDays);
            }
        }
    };

    /**
     * Same as weekListener1, but writes weekMask2 and row 2's label.
     */
    private SelectorDialog.SelectedItemsListener weekListener2 = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList items) {
            if (updating) return;

            String playDays = "";
            byte weekMask = 0;
            for (int i = 0; i < items.size(); i++) {
                weekMask |= (1 << (6 - ((SelectorItemModel) items.get(i)).getValue()));
                playDays += ((SelectorItemModel) items.get(i)).getName() + "&";
            }
            if (playDays.length() > 0) playDays = playDays.substring(0, playDays.length() - 1);
            weekMask2 = weekMask;
            if (weekMask2 == 0x7F) {
                playDayText2.setText(getString(R.string.device_play_mode_time_every_day));
            } else if (weekMask2 == 0) {
                playDayText2.setText(getString(R.string.color_picker_none));
            } else {
                playDayText2.setText(playDays);
            }
        }
    };

    /**
     * Same as weekListener1, but writes weekMask3 and row 3's label.
     */
    private SelectorDialog.SelectedItemsListener weekListener3 = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList items) {
            if (updating) return;

            String playDays = "";
            byte weekMask = 0;
            for (int i = 0; i < items.size(); i++) {
                weekMask |= (1 << (6 - ((SelectorItemModel) items.get(i)).getValue()));
                playDays += ((SelectorItemModel) items.get(i)).getName() + "&";
            }
            if (playDays.length() > 0) playDays = playDays.substring(0, playDays.length() - 1);
            weekMask3 = weekMask;
            if (weekMask3 == 0x7F) {
                playDayText3.setText(getString(R.string.device_play_mode_time_every_day));
            } else if (weekMask3 == 0) {
                playDayText3.setText(getString(R.string.color_picker_none));
            } else {
                playDayText3.setText(playDays);
            }
        }
    };

    /**
     * Same as weekListener1, but writes weekMask4 and row 4's label.
     */
    private SelectorDialog.SelectedItemsListener weekListener4 = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList items) {
            if (updating) return;

            String playDays = "";
            byte weekMask = 0;
            for (int i = 0; i < items.size(); i++) {
                weekMask |= (1 << (6 - ((SelectorItemModel) items.get(i)).getValue()));
                playDays += ((SelectorItemModel) items.get(i)).getName() + "&";
            }
            if (playDays.length() > 0) playDays = playDays.substring(0, playDays.length() - 1);
            weekMask4 = weekMask;
            if (weekMask4 == 0x7F) {
                playDayText4.setText(getString(R.string.device_play_mode_time_every_day));
            } else if (weekMask4 == 0) {
                playDayText4.setText(getString(R.string.color_picker_none));
            } else {
                playDayText4.setText(playDays);
            }
        }
    };

    /**
     * Same as weekListener1, but writes weekMask5 and row 5's label.
     */
    private SelectorDialog.SelectedItemsListener weekListener5 = new SelectorDialog.SelectedItemsListener() {
        @Override
        public void onItemsSelected(ArrayList items) {
            if (updating) return;

            String playDays = "";
            byte weekMask = 0;
            for (int i = 0; i < items.size(); i++) {
                weekMask |= (1 << (6 - ((SelectorItemModel) items.get(i)).getValue()));
                playDays += ((SelectorItemModel) items.get(i)).getName() + "&";
            }
            if (playDays.length() > 0) playDays = playDays.substring(0, playDays.length() - 1);
            weekMask5 = weekMask;
            if (weekMask5 == 0x7F) {
                playDayText5.setText(getString(R.string.device_play_mode_time_every_day));
            } else if (weekMask5 == 0) {
                playDayText5.setText(getString(R.string.color_picker_none));
            } else {
                playDayText5.setText(playDays);
            }
        }
    };

    /**
     * Order matters here. Views must be bound before listeners attach and before restoreSettings
     * fills them, and the device model must be loaded before its saved setting is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_play_mode);

        bindViews();
        bindListeners();
        loadDeviceModel();

        restoreSettings(deviceModel.getPlayModeSetting());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves on the back key and then lets the base class handle the key as usual; other keys pass
     * through untouched.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
        }
        return super.onKeyDown(keyCode, event);
    }
}
