/*
 * Firmware menu for one device: its two entries each open a further screen, and both pass along
 * the same DeviceModel in a "map". The model comes only from the launching intent's "map" extra,
 * read after the views are wired. The title text and icon close the screen with a slide to the
 * right.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceFirmwareActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	private LinearLayout firmwareApkView;
	private LinearLayout firmwareReceiveView;
	private DeviceModel deviceModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_firmware);
		findViews();
		bindClickListeners();
		initTitle();
		// The launching intent must carry a "map" extra holding "DeviceModel"; unlike the FPGA
		// screen, nothing is restored from saved state.
		Map map = (Map) getIntent().getSerializableExtra("map");
		deviceModel = (DeviceModel) map.get("DeviceModel");
	}

	private void findViews() {
		titleText = findViewById(R.id.title_tv_title);
		titleLeftText = findViewById(R.id.title_tv_left);
		titleLeftIcon = findViewById(R.id.title_iv_left);
		firmwareApkView = findViewById(R.id.device_firmware_apk);
		firmwareReceiveView = findViewById(R.id.device_firmware_receive);
	}

	private void initTitle() {
		titleText.setText(getString(R.string.device_firmware));
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.device_title));
		titleLeftIcon.setVisibility(View.VISIBLE);
	}
	
	private void bindClickListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		firmwareApkView.setOnClickListener(this);
		firmwareReceiveView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		Map map;
		switch (view.getId()) {
		case R.id.title_tv_left:
		case R.id.title_iv_left:
			ActivityUtils.finishWithSlideRight(this);
			break;
		case R.id.device_firmware_apk:
			map = new HashMap();
			// Each target screen gets a fresh map holding only the model, which it reads under the
			// same key.
			map.put("DeviceModel", deviceModel);
			ActivityUtils.startActivityWithSlide(this, DeviceFirmwareApkActivity.class, map);
			break;
		case R.id.device_firmware_receive:
			map = new HashMap();
			map.put("DeviceModel", deviceModel);
			ActivityUtils.startActivityWithSlide(this, DeviceFirmwareFpgaActivity.class, map);
			break;
		default:
			break;
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
