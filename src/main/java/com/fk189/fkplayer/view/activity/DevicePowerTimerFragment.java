/*
 * Edits a master timer switch and four on/off timers for the device model obtained from
 * DevicePowerActivity. onCreateView inflates the layout once, binds the views, registers the
 * listeners and then calls refreshViews, which loads the switches and pickers from deviceModel
 * while suppressListeners mutes the callbacks. Switch taps write their flags into deviceModel at
 * once. Picker times reach the model only when applyTimerValues packs them into seconds.
 * isTimerSettingValid checks the model's flags, and saveTimerSettings writes deviceModel through
 * DeviceDao.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;

import app.net.Logger;

import app.database.DatabaseManager;
import app.database.DeviceDao;

import app.util.ActivityUtils;

public class DevicePowerTimerFragment extends Fragment {

  /**
   * Set in onCreateView. The switch listeners write into it immediately; the picker values go in
   * only through applyTimerValues.
   */
  private DeviceModel deviceModel;

  private SwitchView timerSwitch;

  private DevicePowerActivity activity;
  private View rootView;

  /**
   * Row containers for the four timers. Each row's background color shows whether that timer's
   * switch is checked.
   */
  private LinearLayout timer1Layout;
  private LinearLayout timer2Layout;
  private LinearLayout timer3Layout;
  private LinearLayout timer4Layout;

  private SwitchView timer1Switch;
  private SwitchView timer2Switch;
  private SwitchView timer3Switch;
  private SwitchView timer4Switch;

  private TimePickerWithSecond timer1OnPicker;
  private TimePickerWithSecond timer1OffPicker;

  private TimePickerWithSecond timer2OnPicker;
  private TimePickerWithSecond timer2OffPicker;

  private TimePickerWithSecond timer3OnPicker;
  private TimePickerWithSecond timer3OffPicker;

  private TimePickerWithSecond timer4OnPicker;
  private TimePickerWithSecond timer4OffPicker;

  /**
   * Must run before registerListeners and refreshViews, because both dereference every field set
   * here.
   */
  private void bindViews() {
    timerSwitch = rootView.findViewById(R.id.settings_power_time_cb);
    timer1Layout = rootView.findViewById(R.id.settings_power_item_timer1);
    timer2Layout = rootView.findViewById(R.id.settings_power_item_timer2);
    timer3Layout = rootView.findViewById(R.id.settings_power_item_timer3);
    timer4Layout = rootView.findViewById(R.id.settings_power_item_timer4);
    timer1Switch = rootView.findViewById(R.id.settings_power_timer_cb1);
    timer2Switch = rootView.findViewById(R.id.settings_power_timer_cb2);
    timer3Switch = rootView.findViewById(R.id.settings_power_timer_cb3);
    timer4Switch = rootView.findViewById(R.id.settings_power_timer_cb4);
    timer1OnPicker = rootView.findViewById(R.id.settings_power_timer_tp_on1);
    timer1OffPicker = rootView.findViewById(R.id.settings_power_timer_tp_off1);
    timer2OnPicker = rootView.findViewById(R.id.settings_power_timer_tp_on2);
    timer2OffPicker = rootView.findViewById(R.id.settings_power_timer_tp_off2);
    timer3OnPicker = rootView.findViewById(R.id.settings_power_timer_tp_on3);
    timer3OffPicker = rootView.findViewById(R.id.settings_power_timer_tp_off3);
    timer4OnPicker = rootView.findViewById(R.id.settings_power_timer_tp_on4);
    timer4OffPicker = rootView.findViewById(R.id.settings_power_timer_tp_off4);
  }

  /**
   * Copies deviceModel into the views. It runs with suppressListeners set, so the setChecked calls
   * below cannot feed back through the switch listeners and overwrite the flags being read.
   */
  private void refreshViews() {
    suppressListeners = true;

    timerSwitch.setChecked(deviceModel.getPowerTimeSelect());
    // This runs before the per-timer switches are loaded. When the master flag is false it
    // unchecks them, and the lines below check them again from the model. That is why the
    // master-off case is applied a second time at the end.
    setTimerGroupEnabled(deviceModel.getPowerTimeSelect());

    // ===== Timer 1 =====
    timer1Switch.setChecked(deviceModel.getPowerTimeSelect1());
    setTimer1Enabled(deviceModel.getPowerTimeSelect1());
    { // timeOn1
      int timeOn1 = deviceModel.getPowerTimeOn1();
      // Stored times are seconds split into h:m:s. For 45296, hour = floor(12.58) = 12, minute =
      // 2096 / 60 = 34, and second = 45296 - 43200 - 2040 = 56, giving 12:34:56. The same split is
      // repeated for every on and off time below.
      int hour = (int) Math.floor(timeOn1 / 3600.0);
      int minute = (timeOn1 % 3600) / 60;
      int second = timeOn1 - hour * 3600 - minute * 60;

      timer1OnPicker.setHour(hour);
      timer1OnPicker.setMinute(minute);
      timer1OnPicker.setSecond(second);
    }

    { // timeOff1
      int timeOff1 = deviceModel.getPowerTimeOff1();
      int hour = (int) Math.floor(timeOff1 / 3600.0);
      int minute = (timeOff1 % 3600) / 60;
      int second = timeOff1 - hour * 3600 - minute * 60;

      timer1OffPicker.setHour(hour);
      timer1OffPicker.setMinute(minute);
      timer1OffPicker.setSecond(second);
    }

    if (deviceModel.getPowerTimeSelect1()) {
      timer1OnPicker.setEditEnable(true);
      timer1OffPicker.setEditEnable(true);
    } else {
      timer1OnPicker.setEditEnable(false);
      timer1OffPicker.setEditEnable(false);
    }

    // ===== Timer 2 =====
    timer2Switch.setChecked(deviceModel.getPowerTimeSelect2());
    setTimer2Enabled(deviceModel.getPowerTimeSelect2());
    { // timeOn2
      int timeOn2 = deviceModel.getPowerTimeOn2();
      int hour = (int) Math.floor(timeOn2 / 3600.0);
      int minute = (timeOn2 % 3600) / 60;
      int second = timeOn2 - hour * 3600 - minute * 60;

      timer2OnPicker.setHour(hour);
      timer2OnPicker.setMinute(minute);
      timer2OnPicker.setSecond(second);
    }

    { // timeOff2
      int timeOff2 = deviceModel.getPowerTimeOff2();
      int hour = (int) Math.floor(timeOff2 / 3600.0);
      int minute = (timeOff2 % 3600) / 60;
      int second = timeOff2 - hour * 3600 - minute * 60;

      timer2OffPicker.setHour(hour);
      timer2OffPicker.setMinute(minute);
      timer2OffPicker.setSecond(second);
    }

    if (deviceModel.getPowerTimeSelect2()) {
      timer2OnPicker.setEditEnable(true);
      timer2OffPicker.setEditEnable(true);
    } else {
      timer2OnPicker.setEditEnable(false);
      timer2OffPicker.setEditEnable(false);
    }

    // ===== Timer 3 =====
    timer3Switch.setChecked(deviceModel.getPowerTimeSelect3());
    setTimer3Enabled(deviceModel.getPowerTimeSelect3());
    { // timeOn3
      int timeOn3 = deviceModel.getPowerTimeOn3();
      int hour = (int) Math.floor(timeOn3 / 3600.0);
      int minute = (timeOn3 % 3600) / 60;
      int second = timeOn3 - hour * 3600 - minute * 60;

      timer3OnPicker.setHour(hour);
      timer3OnPicker.setMinute(minute);
      timer3OnPicker.setSecond(second);
    }

    { // timeOff3
      int timeOff3 = deviceModel.getPowerTimeOff3();
      int hour = (int) Math.floor(timeOff3 / 3600.0);
      int minute = (timeOff3 % 3600) / 60;
      int second = timeOff3 - hour * 3600 - minute * 60;

      timer3OffPicker.setHour(hour);
      timer3OffPicker.setMinute(minute);
      timer3OffPicker.setSecond(second);
    }

    if (deviceModel.getPowerTimeSelect3()) {
      timer3OnPicker.setEditEnable(true);
      timer3OffPicker.setEditEnable(true);
    } else {
      timer3OnPicker.setEditEnable(false);
      timer3OffPicker.setEditEnable(false);
    }

    // ===== Timer 4 =====
    timer4Switch.setChecked(deviceModel.getPowerTimeSelect4());
    setTimer4Enabled(deviceModel.getPowerTimeSelect4());
    { // timeOn4
      int timeOn4 = deviceModel.getPowerTimeOn4();
      int hour = (int) Math.floor(timeOn4 / 3600.0);
      int minute = (timeOn4 % 3600) / 60;
      int second = timeOn4 - hour * 3600 - minute * 60;

      timer4OnPicker.setHour(hour);
      timer4OnPicker.setMinute(minute);
      timer4OnPicker.setSecond(second);
    }

    { // timeOff4
      int timeOff4 = deviceModel.getPowerTimeOff4();
      int hour = (int) Math.floor(timeOff4 / 3600.0);
      int minute = (timeOff4 % 3600) / 60;
      int second = timeOff4 - hour * 3600 - minute * 60;

      timer4OffPicker.setHour(hour);
      timer4OffPicker.setMinute(minute);
      timer4OffPicker.setSecond(second);
    }

    if (deviceModel.getPowerTimeSelect4()) {
      timer4OnPicker.setEditEnable(true);
      timer4OffPicker.setEditEnable(true);
    } else {
      timer4OnPicker.setEditEnable(false);
      timer4OffPicker.setEditEnable(false);
    }

    // With the master switch off, the pickers still show the stored times, but the per-timer
    // switches are unchecked and the rows locked.
    if (!deviceModel.getPowerTimeSelect()) {
      setTimerGroupEnabled(false);
    }

    suppressListeners = false;
  }

  /**
   * Shows row 1 as active (white background, editable pickers) or inactive (background_color,
   * locked pickers). Colors are resolved from activity on every call, so activity must already be
   * set. Timers 2 to 4 have identical helpers for their own rows.
   */
  private void setTimer1Enabled(boolean enabled) {
    int bkColor = ContextCompat.getColor(activity, R.color.background_color);
    int whiteColor = ContextCompat.getColor(activity, R.color.white);
    if (enabled) {
      timer1Layout.setBackgroundColor(whiteColor);
      timer1OnPicker.setEditEnable(true);
      timer1OffPicker.setEditEnable(true);
    } else {
      timer1Layout.setBackgroundColor(bkColor);
      timer1OnPicker.setEditEnable(false);
      timer1OffPicker.setEditEnable(false);
    }
  }

  private void setTimer2Enabled(boolean enabled) {
    int bkColor = ContextCompat.getColor(activity, R.color.background_color);
    int whiteColor = ContextCompat.getColor(activity, R.color.white);
    if (enabled) {
      timer2Layout.setBackgroundColor(whiteColor);
      timer2OnPicker.setEditEnable(true);
      timer2OffPicker.setEditEnable(true);
    } else {
      timer2Layout.setBackgroundColor(bkColor);
      timer2OnPicker.setEditEnable(false);
      timer2OffPicker.setEditEnable(false);
    }
  }

  private void setTimer3Enabled(boolean enabled) {
    int bkColor = ContextCompat.getColor(activity, R.color.background_color);
    int whiteColor = ContextCompat.getColor(activity, R.color.white);
    if (enabled) {
      timer3Layout.setBackgroundColor(whiteColor);
      timer3OnPicker.setEditEnable(true);
      timer3OffPicker.setEditEnable(true);
    } else {
      timer3Layout.setBackgroundColor(bkColor);
      timer3OnPicker.setEditEnable(false);
      timer3OffPicker.setEditEnable(false);
    }
  }

  private void setTimer4Enabled(boolean enabled) {
    int bkColor = ContextCompat.getColor(activity, R.color.background_color);
    int whiteColor = ContextCompat.getColor(activity, R.color.white);
    if (enabled) {
      timer4Layout.setBackgroundColor(whiteColor);
      timer4OnPicker.setEditEnable(true);
      timer4OffPicker.setEditEnable(true);
    } else {
      timer4Layout.setBackgroundColor(bkColor);
      timer4OnPicker.setEditEnable(false);
      timer4OffPicker.setEditEnable(false);
    }
  }

  // Set while the views are updated in code, so the listeners ignore those changes
  private boolean suppressListeners = false;

  /**
   * Master switch handler. It mutes the other listeners while setTimerGroupEnabled runs, because
   * turning the master off unchecks all four per-timer switches and their listeners would
   * otherwise clear the per-timer flags in deviceModel. Only the master flag is written here, and
   * the per-timer flags keep their earlier values.
   */
  private SwitchView.CheckedChangeListener timerSwitchListener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      if (suppressListeners) {
        return;
      }
      suppressListeners = true;

      setTimerGroupEnabled(checked);
      deviceModel.setPowerTimeSelect(checked);

      suppressListeners = false;
    }
  };

  /**
   * Recolors row 1, locks or unlocks its pickers and stores the flag at once. This lets
   * isTimerSettingValid see the latest choice without applyTimerValues. It does nothing while
   * suppressListeners is set.
   */
  private SwitchView.CheckedChangeListener timer1Listener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      if (suppressListeners) {
        return;
      }

      setTimer1Enabled(checked);
      deviceModel.setPowerTimeSelect1(checked);
    }
  };

  private SwitchView.CheckedChangeListener timer2Listener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      if (suppressListeners) {
        return;
      }

      setTimer2Enabled(checked);
      deviceModel.setPowerTimeSelect2(checked);
    }
  };

  private SwitchView.CheckedChangeListener timer3Listener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      if (suppressListeners) {
        return;
      }

      setTimer3Enabled(checked);
      deviceModel.setPowerTimeSelect3(checked);
    }
  };

  private SwitchView.CheckedChangeListener timer4Listener = new SwitchView.CheckedChangeListener() {
    @Override
    public void onCheckedChanged(boolean checked) {
      if (suppressListeners) {
        return;
      }

      setTimer4Enabled(checked);
      deviceModel.setPowerTimeSelect4(checked);
    }
  };

  private void registerListeners() {
    timerSwitch.setOnCheckedChangeListener(timerSwitchListener);
    timer1Switch.setOnCheckedChangeListener(timer1Listener);
    timer2Switch.setOnCheckedChangeListener(timer2Listener);
    timer3Switch.setOnCheckedChangeListener(timer3Listener);
    timer4Switch.setOnCheckedChangeListener(timer4Listener);

    // Only afterTextChanged does any work. After an edit made while listeners are not suppressed,
    // the off picker's text turns black again. The same watcher is attached to each off picker,
    // and the on pickers get none.
    timer1OffPicker.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (suppressListeners) {
          return;
        }
        timer1OffPicker.setTextColor(Color.BLACK);
      }
    });

    timer2OffPicker.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (suppressListeners) {
          return;
        }
        timer2OffPicker.setTextColor(Color.BLACK);
      }
    });

    timer3OffPicker.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (suppressListeners) {
          return;
        }
        timer3OffPicker.setTextColor(Color.BLACK);
      }
    });

    timer4OffPicker.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressListeners) {
          return;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (suppressListeners) {
          return;
        }
        timer4OffPicker.setTextColor(Color.BLACK);
      }
    });
  }

  /**
   * Disabling locks all four layouts, switches and pickers and unchecks the switches. Enabling
   * only re-enables the layouts and switches and leaves their checked state unchanged. The four
   * calls at the end then set each row's color and picker lock from its switch, so after
   * disabling, every row shows as inactive.
   */
  private void setTimerGroupEnabled(boolean enabled) {
    if (!enabled) {
      timer1Layout.setEnabled(false);
      timer2Layout.setEnabled(false);
      timer3Layout.setEnabled(false);
      timer4Layout.setEnabled(false);

      timer1Switch.setEnabled(false);
      timer2Switch.setEnabled(false);
      timer3Switch.setEnabled(false);
      timer4Switch.setEnabled(false);

      timer1Switch.setChecked(false);
      timer2Switch.setChecked(false);
      timer3Switch.setChecked(false);
      timer4Switch.setChecked(false);

      timer1OnPicker.setEditEnable(false);
      timer1OffPicker.setEditEnable(false);
      timer2OnPicker.setEditEnable(false);
      timer2OffPicker.setEditEnable(false);
      timer3OnPicker.setEditEnable(false);
      timer3OffPicker.setEditEnable(false);
      timer4OnPicker.setEditEnable(false);
      timer4OffPicker.setEditEnable(false);
    } else {
      timer1Layout.setEnabled(true);
      timer2Layout.setEnabled(true);
      timer3Layout.setEnabled(true);
      timer4Layout.setEnabled(true);

      timer1Switch.setEnabled(true);
      timer2Switch.setEnabled(true);
      timer3Switch.setEnabled(true);
      timer4Switch.setEnabled(true);
    }

    setTimer1Enabled(timer1Switch.isChecked());
    setTimer2Enabled(timer2Switch.isChecked());
    setTimer3Enabled(timer3Switch.isChecked());
    setTimer4Enabled(timer4Switch.isChecked());
  }

  /**
   * Writes deviceModel as it stands and never reads the views, so picker times are stored only if
   * applyTimerValues ran first. Exceptions are logged and not rethrown. The manager is closed
   * whenever getInstance has returned one.
   */
  public void saveTimerSettings() {
    DatabaseManager manager = null;
    try {
      manager = DatabaseManager.getInstance();
      manager.open(activity);

      DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
      deviceDao.updateDevice(deviceModel);
    } catch (Exception exp) {
      Logger.logDebug(exp.getStackTrace().toString());
    } finally {
      if (null != manager) {
        manager.close();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and reused. On a repeat call it is detached from its previous
    // parent, since an Android view can have only one parent. refreshViews is not called again, so
    // the views keep their current state.
    if (null == rootView) {
      activity = (DevicePowerActivity) getActivity();
      deviceModel = activity.getDeviceModel();

      rootView = inflater.inflate(R.layout.device_power_timer, container, false);
      bindViews();
      registerListeners();
      refreshViews();
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (null != parent) {
        parent.removeView(rootView);
      }
    }

    return rootView;
  }

  /**
   * Copies the whole screen into deviceModel and sets select mode to true, the opposite of the
   * fixed fragment's save. Each time is packed back into seconds, so 12:34:56 gives 12*3600 +
   * 34*60 + 56 = 45296. The per-timer flags come from the switches, so when the master is off and
   * the switches show unchecked, all four flags become false.
   */
  public void applyTimerValues() {
    deviceModel.setPowerSelectMode(true);

    deviceModel.setPowerTimeSelect(timerSwitch.isChecked());

    // timer1
    deviceModel.setPowerTimeSelect1(timer1Switch.isChecked());
    deviceModel.setPowerTimeOn1(timer1OnPicker.getHour() * 3600 + timer1OnPicker.getMinute() * 60 + timer1OnPicker.getSecond());
    deviceModel.setPowerTimeOff1(timer1OffPicker.getHour() * 3600 + timer1OffPicker.getMinute() * 60 + timer1OffPicker.getSecond());

    // timer2
    deviceModel.setPowerTimeSelect2(timer2Switch.isChecked());
    deviceModel.setPowerTimeOn2(timer2OnPicker.getHour() * 3600 + timer2OnPicker.getMinute() * 60 + timer2OnPicker.getSecond());
    deviceModel.setPowerTimeOff2(timer2OffPicker.getHour() * 3600 + timer2OffPicker.getMinute() * 60 + timer2OffPicker.getSecond());

    // timer3
    deviceModel.setPowerTimeSelect3(timer3Switch.isChecked());
    deviceModel.setPowerTimeOn3(timer3OnPicker.getHour() * 3600 + timer3OnPicker.getMinute() * 60 + timer3OnPicker.getSecond());
    deviceModel.setPowerTimeOff3(timer3OffPicker.getHour() * 3600 + timer3OffPicker.getMinute() * 60 + timer3OffPicker.getSecond());

    // timer4
    deviceModel.setPowerTimeSelect4(timer4Switch.isChecked());
    deviceModel.setPowerTimeOn4(timer4OnPicker.getHour() * 3600 + timer4OnPicker.getMinute() * 60 + timer4OnPicker.getSecond());
    deviceModel.setPowerTimeOff4(timer4OffPicker.getHour() * 3600 + timer4OffPicker.getMinute() * 60 + timer4OffPicker.getSecond());
  }

  /**
   * Rejects only one case: the master switch is on and none of the four per-timer flags in
   * deviceModel is set. It then shows the message_power_time_null dialog and returns false. With
   * the master off, any combination passes.
   */
  public boolean isTimerSettingValid() {
    if (timerSwitch.isChecked()) {
      if (!deviceModel.getPowerTimeSelect1()
          && !deviceModel.getPowerTimeSelect2()
          && !deviceModel.getPowerTimeSelect3()
          && !deviceModel.getPowerTimeSelect4()) {
        ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(), getString(R.string.message_power_time_null));
        return false;
      }
    }

    return true;
  }

  public boolean canExitTimer() {
    timerSwitch.isChecked();
    return true;
  }
}
