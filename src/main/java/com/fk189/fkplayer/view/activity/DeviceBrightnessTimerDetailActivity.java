/*
 * Lets the user edit one brightness timer: a time of day in hours, minutes and seconds, plus a
 * brightness level. onCreate binds the views and attaches the listeners. It then shows defaults
 * and replaces them with the "TimeValue" and "BrightnessValue" entries of the "map" extra when
 * that extra is present. The seek bar's progress is zero-based, while the brightness shown and
 * returned is progress plus one. Leaving through the title-bar back controls or the back key puts
 * the time as total seconds and the brightness into a RESULT_OK result intent.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * 定时亮度
 */
public class DeviceBrightnessTimerDetailActivity extends BaseActivity implements View.OnClickListener {
	
    private TextView titleText;
    private TextView leftTitleText;
    private ImageView leftIcon;

    /**
     * Holds the edited time; saveResult reads it back as hour, minute and second and folds them
     * into one seconds count.
     */
    private TimePickerWithSecond timePicker;
	private SeekBar brightnessSeekBar;
	private TextView brightnessText;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_brightness_timer_detail);
		
		// bindViews must run first because the other two dereference the fields it sets. Listeners
		// go on before initData, so the seek bar listener is already attached when initData
		// changes the progress.
		bindViews();
		bindListeners();
		initData();
	}

    /**
     * 绑定控件
     */
    private void bindViews() {
        // 绑定标题栏控件
        titleText = findViewById(R.id.title_tv_title);
        leftTitleText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);

        timePicker = findViewById(R.id.settings_brightness_timer_detail_tp);
        brightnessSeekBar = findViewById(R.id.settings_brightness_timer_detail_sb);
        brightnessText = findViewById(R.id.settings_brightness_timer_detail_tv);
    }
	
	private void initData() {
        titleText.setText(getString(R.string.settings_brightness_timer_text1));

		leftTitleText.setVisibility(View.VISIBLE);
        leftTitleText.setText(getString(R.string.settings_brightness_title));
        leftIcon.setVisibility(View.VISIBLE);

        // 默认亮度
        brightnessSeekBar.setProgress(14);
        // Progress 14 is shown as brightness 15 because displayed values are progress plus one.
        // This is what remains when no map was passed.
        brightnessText.setText(getString(R.string.settings_brightness_timer_detail_brightness) + "15");

        // 获取上一个界面数据
        Map map = (HashMap) getIntent().getSerializableExtra("map");
        // With no map the defaults stay and the time picker keeps its own initial time.
        if(map == null) {
            return;
        }
        else {
            // 获取定时时间测试、亮度值
            int totalSecond = (Integer) map.get("TimeValue");
            // Both keys must be present with these boxed types. The timer fragment puts an Integer
            // time and a Byte brightness, and a missing key or a different type fails on the
            // unboxing or the cast.
            byte brightness = (Byte) map.get("BrightnessValue");

            // 时间
            int hour = (int) Math.floor(totalSecond / 3600.0);
            // Splits total seconds, e.g. 3725: hour = floor(3725/3600.0) = 1, minute =
            // (3725%3600)/60 = 125/60 = 2, second = 3725-3600-120 = 5, giving 1:02:05.
            int minute = (totalSecond % 3600) / 60;
            int second = totalSecond - hour * 3600 - minute * 60;
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
            timePicker.setSecond(second);

            // 亮度
            brightnessSeekBar.setProgress(brightness - 1);
            // Brightness 8 sets progress 7 and shows 8, which keeps the one-based value in step
            // with the listener and saveResult.
            brightnessText.setText(getString(R.string.settings_brightness_timer_detail_brightness) + brightness);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        leftTitleText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);
    }

    @Override
    public void onClick(View view) {
        // 响应点击事件
        switch (view.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                // The result is set before finishing so that it is delivered when the activity
                // closes.
                saveResult();
                ActivityUtils.finishWithSlideRight(this);
                break;
            default:
                break;
        }
    }


	/**
	 * 保存数据
     */
	private void saveResult() {
        // 定时时间
		int hour = timePicker.getHour();
		int minute = timePicker.getMinute();
		int second = timePicker.getSecond();
		int totalSecond = hour * 3600 + minute * 60 + second;

        // 亮度值
        int brightness = brightnessSeekBar.getProgress() + 1;

        // Example: 1:02:05 with progress 7 returns TimeValue 3725 and BrightnessValue 8, both as
        // ints, although the brightness arrived as a Byte.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("TimeValue", totalSecond);
        bundle.putInt("BrightnessValue", brightness);
        intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before the default back handling runs, so backing out returns the
            // edited values, the same as the title-bar back button.
            saveResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
	 * 亮度监听
     */
	private SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for user drags and for setProgress calls made in code, so the label always
			// reads progress plus one.
			brightnessText.setText(getString( R.string.settings_brightness_timer_detail_brightness) + (progress + 1));
		}
	};
}
