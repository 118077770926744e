/*
 * Shows and edits the four brightness timers of a device. Each timer has a time in seconds, a
 * brightness byte and an on/off switch, all read from and written to the DeviceModel returned by
 * the host DeviceBrightnessActivity. onCreateView builds the view once, binds views and listeners,
 * and fills them from the model. Tapping an enabled row opens DeviceBrightnessTimerDetailActivity
 * with that timer's values and a request code. handleTimerResult later uses the same code to write
 * the returned values into the row and the model. Switch changes update the row background and the
 * model at once, and saveSettings stores the whole model in the database.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.net.Logger;

import app.database.DatabaseManager;
import app.database.DeviceDao;

import app.util.ActivityUtils;

public class DeviceBrightnessTimerFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Host activity, cast in onCreateView. It supplies the model and is the context for color
	 * lookups, so the switch listeners rely on onCreateView having set it first.
	 */
	private DeviceBrightnessActivity activity;
    /**
     * Model from the host's getDeviceModel. Every edit in this fragment is written into this
     * object, and saveSettings stores it in the database.
     */
    private DeviceModel deviceModel;

	/**
	 * Clickable rows, one per timer. Their background color also marks whether that timer is
	 * switched on.
	 */
	private LinearLayout layoutTimer1;
	private LinearLayout layoutTimer2;
	private LinearLayout layoutTimer3;
	private LinearLayout layoutTimer4;

    private SwitchView switchTimer1;
    private SwitchView switchTimer2;
    private SwitchView switchTimer3;
    private SwitchView switchTimer4;

	private TextView timeTextView1;
	private TextView timeTextView2;
	private TextView timeTextView3;
	private TextView timeTextView4;

	/**
	 * These labels show only the number, without the text prefix used in the detail activity.
	 */
	private TextView brightnessTextView1;
	private TextView brightnessTextView2;
	private TextView brightnessTextView3;
	private TextView brightnessTextView4;

	/**
	 * 显示和绑定控件
	 */
	private void bindViews(View rootView) {
	    // 时间定时层
		layoutTimer1 = rootView.findViewById(R.id.settings_brightness_item_timer1);
		layoutTimer2 = rootView.findViewById(R.id.settings_brightness_item_timer2);
		layoutTimer3 = rootView.findViewById(R.id.settings_brightness_item_timer3);
		layoutTimer4 = rootView.findViewById(R.id.settings_brightness_item_timer4);

        // 选择框
		switchTimer1 = rootView.findViewById(R.id.settings_brightness_timer_cb1);
		switchTimer2 = rootView.findViewById(R.id.settings_brightness_timer_cb2);
		switchTimer3 = rootView.findViewById(R.id.settings_brightness_timer_cb3);
		switchTimer4 = rootView.findViewById(R.id.settings_brightness_timer_cb4);

		// 时间文本
		timeTextView1 = rootView.findViewById(R.id.settings_brightness_tv_timer1);
		timeTextView2 = rootView.findViewById(R.id.settings_brightness_tv_timer2);
		timeTextView3 = rootView.findViewById(R.id.settings_brightness_tv_timer3);
		timeTextView4 = rootView.findViewById(R.id.settings_brightness_tv_timer4);

		// 亮度文本
		brightnessTextView1 = rootView.findViewById(R.id.settings_brightness_tv_brightness1);
		brightnessTextView2 = rootView.findViewById(R.id.settings_brightness_tv_brightness2);
		brightnessTextView3 = rootView.findViewById(R.id.settings_brightness_tv_brightness3);
		brightnessTextView4 = rootView.findViewById(R.id.settings_brightness_tv_brightness4);
	}

    /**
     * 刷新控件显示
     */
	private void refreshViews() {
        // 定时时间1
        int time1 = deviceModel.getLightTimeValue1();
        byte brightness1 = deviceModel.getLightValue1();
        // Same split as in the detail activity. For example, 45296 gives hour 12, minute
        // (45296%3600)/60 = 2096/60 = 34 and second 45296-43200-2040 = 56, shown as 12:34:56. Each
        // part is zero-padded to two digits under Locale.US so the digits stay ASCII.
        int hour1 = (int) Math.floor(time1 / 3600.0);
        int minute1 = (time1 % 3600) / 60;
        int second1 = time1 - hour1 * 3600 - minute1 * 60;
        String hourText1 = String.format(Locale.US, "%02d", hour1);
        String minuteText1 = String.format(Locale.US, "%02d", minute1);
        String secondText1 = String.format(Locale.US, "%02d", second1);
        timeTextView1.setText(hourText1 + ":" + minuteText1 + ":" + secondText1);
        // Shows the raw byte value, the same one-based number that the detail activity displays
        // and returns.
        brightnessTextView1.setText(brightness1 + "");

        // 定时时间2
        int time2 = deviceModel.getLightTimeValue2();
        byte brightness2 = deviceModel.getLightValue2();
        int hour2 = (int) Math.floor(time2 / 3600.0);
        int minute2 = (time2 % 3600) / 60;
        int second2 = time2 - hour2 * 3600 - minute2 * 60;
        String hourText2 = String.format(Locale.US, "%02d", hour2);
        String minuteText2 = String.format(Locale.US, "%02d", minute2);
        String secondText2 = String.format(Locale.US, "%02d", second2);
        timeTextView2.setText(hourText2 + ":" + minuteText2 + ":" + secondText2);
        brightnessTextView2.setText(brightness2 + "");

        // 定时时间3
        int time3 = deviceModel.getLightTimeValue3();
        byte brightness3 = deviceModel.getLightValue3();
        int hour3 = (int) Math.floor(time3 / 3600.0);
        int minute3 = (time3 % 3600) / 60;
        int second3 = time3 - hour3 * 3600 - minute3 * 60;
        String hourText3 = String.format(Locale.US, "%02d", hour3);
        String minuteText3 = String.format(Locale.US, "%02d", minute3);
        String secondText3 = String.format(Locale.US, "%02d", second3);
        timeTextView3.setText(hourText3 + ":" + minuteText3 + ":" + secondText3);
        brightnessTextView3.setText(brightness3 + "");

        // 定时时间4
        int time4 = deviceModel.getLightTimeValue4();
        byte brightness4 = deviceModel.getLightValue4();
        int hour4 = (int) Math.floor(time4 / 3600.0);
        int minute4 = (time4 % 3600) / 60;
        int second4 = time4 - hour4 * 3600 - minute4 * 60;
        String hourText4 = String.format(Locale.US, "%02d", hour4);
        String minuteText4 = String.format(Locale.US, "%02d", minute4);
        String secondText4 = String.format(Locale.US, "%02d", second4);
        timeTextView4.setText(hourText4 + ":" + minuteText4 + ":" + secondText4);
        brightnessTextView4.setText(brightness4 + "");

        // 选择框
        boolean isSelect1 = deviceModel.getLightSelect1();
        boolean isSelect2 = deviceModel.getLightSelect2();
        boolean isSelect3 = deviceModel.getLightSelect3();
        boolean isSelect4 = deviceModel.getLightSelect4();
        // The switches take the model's stored selections, so a newly shown screen reflects the
        // last saved or edited state.
        switchTimer1.setChecked(isSelect1);
        switchTimer2.setChecked(isSelect2);
        switchTimer3.setChecked(isSelect3);
        switchTimer4.setChecked(isSelect4);
    }
	
    private void bindListeners() {
        // 时间定时层点击
		layoutTimer1.setOnClickListener(this);
		layoutTimer2.setOnClickListener(this);
		layoutTimer3.setOnClickListener(this);
		layoutTimer4.setOnClickListener(this);

        // 定时选择
        switchTimer1.setOnCheckedChangeListener(selectListener1);
        // Each switch has its own listener because each one writes a different select field and
        // recolors its own row.
        switchTimer2.setOnCheckedChangeListener(selectListener2);
        switchTimer3.setOnCheckedChangeListener(selectListener3);
        switchTimer4.setOnCheckedChangeListener(selectListener4);
    }

    /**
     * 定时选择事件
     */
    private SwitchView.CheckedChangeListener selectListener1 = new SwitchView.CheckedChangeListener() {
        // A row that is switched on turns white, and a row that is switched off takes
        // background_color. The model's select flag is updated at once, before saveSettings runs.
        @Override
        public void onCheckedChanged(boolean isChecked) {

            // 改变背景
            int selectColor = ContextCompat.getColor(activity, R.color.background_color);
            // Colors are resolved through the host activity, so this needs activity, which
            // onCreateView assigns before it binds listeners.
            int selectorColor = ContextCompat.getColor(activity, R.color.white);
            if(isChecked)
                layoutTimer1.setBackgroundColor(selectorColor);
            else
                layoutTimer1.setBackgroundColor(selectColor);

            // 保存选择状态
            deviceModel.setLightSelect1(isChecked);
        }
    };
    /**
     * Mirrors selectListener1 for the second row and setLightSelect2. The four listeners differ
     * only in their row and setter.
     */
    private SwitchView.CheckedChangeListener selectListener2 = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {

            // 改变背景
            int selectColor = ContextCompat.getColor(activity, R.color.background_color);
            int selectorColor = ContextCompat.getColor(activity, R.color.white);
            if(isChecked)
                layoutTimer2.setBackgroundColor(selectorColor);
            else
                layoutTimer2.setBackgroundColor(selectColor);

            // 保存选择状态
            deviceModel.setLightSelect2(isChecked);
        }
    };
    private SwitchView.CheckedChangeListener selectListener3 = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {

            // 改变背景
            int selectColor = ContextCompat.getColor(activity, R.color.background_color);
            int selectorColor = ContextCompat.getColor(activity, R.color.white);
            if(isChecked)
                layoutTimer3.setBackgroundColor(selectorColor);
            else
                layoutTimer3.setBackgroundColor(selectColor);

            // 保存选择状态
            deviceModel.setLightSelect3(isChecked);
        }
    };
    private SwitchView.CheckedChangeListener selectListener4 = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {

            // 改变背景
            int selectColor = ContextCompat.getColor(activity, R.color.background_color);
            int selectorColor = ContextCompat.getColor(activity, R.color.white);
            if(isChecked)
                layoutTimer4.setBackgroundColor(selectorColor);
            else
                layoutTimer4.setBackgroundColor(selectColor);

            // 保存选择状态
            deviceModel.setLightSelect4(isChecked);
        }
    };

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.settings_brightness_item_timer1:
                // A row whose switch is off ignores taps, so only enabled timers open the editor.
                if(!switchTimer1.isChecked())
                    break;
                else {
                    // 传入时间测试、亮度值
                    Map map = new HashMap();
                    // The time is boxed into an Integer and the byte brightness into a Byte, which
                    // are the exact types the detail activity casts back.
                    map.put("TimeValue", deviceModel.getLightTimeValue1());
                    map.put("BrightnessValue", deviceModel.getLightValue1());
                    // Request code 0 marks timer 1, and handleTimerResult uses this code to choose
                    // the row and the model fields.
                    ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceBrightnessTimerDetailActivity.class, map, 0);
                }
				break;
			case R.id.settings_brightness_item_timer2:
                if(!switchTimer2.isChecked())
                    break;
                else {
                    // 传入时间测试、亮度值
                    Map map = new HashMap();
                    map.put("TimeValue", deviceModel.getLightTimeValue2());
                    map.put("BrightnessValue", deviceModel.getLightValue2());
                    ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceBrightnessTimerDetailActivity.class, map, 1);
                }
				break;
			case R.id.settings_brightness_item_timer3:
                if(!switchTimer3.isChecked())
                    break;
                else {
                    // 传入时间测试、亮度值
                    Map map = new HashMap();
                    map.put("TimeValue", deviceModel.getLightTimeValue3());
                    map.put("BrightnessValue", deviceModel.getLightValue3());
                    ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceBrightnessTimerDetailActivity.class, map, 2);
                }
				break;
			case R.id.settings_brightness_item_timer4:
                if(!switchTimer4.isChecked())
                    break;
                else {
                    // 传入时间测试、亮度值
                    Map map = new HashMap();
                    map.put("TimeValue", deviceModel.getLightTimeValue4());
                    map.put("BrightnessValue", deviceModel.getLightValue4());
                    // Timer 4 sends request code 4, which handleTimerResult's case 4 matches. The
                    // codes here and there must stay in step.
                    ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceBrightnessTimerDetailActivity.class, map, 4);
                }
				break;
			default:
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built only once per fragment instance. Later calls return the same
		// view, so the bound fields and the model reference survive view recreation.
		if(rootView == null) {
            // The cast throws ClassCastException if any activity other than
            // DeviceBrightnessActivity hosts this fragment.
            activity = (DeviceBrightnessActivity) getActivity();
            deviceModel = activity.getDeviceModel();
            rootView = inflater.inflate(R.layout.device_brightness_timer, container, false);

            bindViews(rootView);
            bindListeners();
            refreshViews();
        }
		else {
			// A cached view may still be attached to its previous container, and Android does not
			// allow adding a view that already has a parent, so it is detached before it is
			// returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

    /**
     * 处理界面返回
     */
	public void handleTimerResult(int requestCode, Intent data) {
		// data must carry extras. Bundle.getInt returns 0 for a missing key, which would show
		// 00:00:00 and brightness 0.
		Bundle bundle = data.getExtras();
        int totalSecond = bundle.getInt("TimeValue");
        int brightness = bundle.getInt("BrightnessValue");

        // 时间
        int hour = (int) Math.floor(totalSecond / 3600.0);
        // Example: 3725 seconds gives 1 hour, 125/60 = 2 minutes and 5 seconds, formatted as
        // 01:02:05.
        int minute = (totalSecond % 3600) / 60;
        int second = totalSecond - hour * 3600 - minute * 60;
        String hourText = String.format(Locale.US, "%02d", hour);
        String minuteText = String.format(Locale.US, "%02d", minute);
        String secondText = String.format(Locale.US, "%02d", second);

        // 根据请求码设置数据
		switch(requestCode) {
            // Request codes 0, 1, 2 and 4 map to timers 1 to 4, matching the codes sent from
            // onClick.
            case 0:
                timeTextView1.setText(hourText + ":" + minuteText + ":" + secondText);
                brightnessTextView1.setText(brightness + "");
                deviceModel.setLightTimeValue1(totalSecond);
                // Narrowing to byte keeps values from -128 to 127 unchanged, so a returned 15 is
                // stored as 15.
                deviceModel.setLightValue1((byte) brightness);
                break;
            case 1:
                timeTextView2.setText(hourText + ":" + minuteText + ":" + secondText);
                brightnessTextView2.setText(brightness + "");
                deviceModel.setLightTimeValue2(totalSecond);
                deviceModel.setLightValue2((byte) brightness);
                break;
            case 2:
                timeTextView3.setText(hourText + ":" + minuteText + ":" + secondText);
                brightnessTextView3.setText(brightness + "");
                deviceModel.setLightTimeValue3(totalSecond);
                deviceModel.setLightValue3((byte) brightness);
                break;
            case 4:
                timeTextView4.setText(hourText + ":" + minuteText + ":" + secondText);
                brightnessTextView4.setText(brightness + "");
                deviceModel.setLightTimeValue4(totalSecond);
                deviceModel.setLightValue4((byte) brightness);
                break;
            // Any other request code changes neither the labels nor the model.
            default:
                break;
        }
	}

    /**
     * 保存设置
     */
	public void saveSettings() {
        // 设置选择框选择状态
        deviceModel.setLightSelectMode(true);
        // Select mode has just been switched on. Each switch state is copied again so that the
        // stored flags match what the switches show at save time.
        deviceModel.setLightSelect1(switchTimer1.isChecked());
        deviceModel.setLightSelect2(switchTimer2.isChecked());
        deviceModel.setLightSelect3(switchTimer3.isChecked());
        deviceModel.setLightSelect4(switchTimer4.isChecked());

        // 保存到数据库
        DatabaseManager manager = null;
        // manager stays null if getInstance throws, so finally calls close only when an instance
        // was obtained.
        try {
            manager = DatabaseManager.getInstance();
            manager.open(activity);
            DeviceDao deviceDao = new DeviceDao(manager.getDatabase());
            // Writes the model, which by this point holds any timer values set by
            // handleTimerResult and the switch flags set above.
            deviceDao.updateDevice(deviceModel);
        }
        catch (Exception ex) {
            // Any failure while opening or updating is only logged and not rethrown, so callers of
            // saveSettings cannot tell whether the save succeeded.
            Logger.logDebug(ex.getStackTrace().toString());
        }
        finally {
            if(manager != null)
                manager.close();
        }
    }
}
