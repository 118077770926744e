/*
 * FPGA firmware menu for one device. It either opens the receive-card upgrade screen with the
 * DeviceModel, or shows a dialog for upgrading the send card. The model is taken from saved state
 * when present, otherwise from the launching intent's "map" extra. onSaveInstanceState writes it
 * back under the same key so it survives re-creation.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceFirmwareFpgaActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	private LinearLayout upgradeReceiveView;
	private LinearLayout upgradeSendView;
	private DeviceModel deviceModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved model takes priority; the intent is read only when nothing was restored.
		if (savedInstanceState != null) {
			deviceModel = (DeviceModel) savedInstanceState
					.getSerializable("DeviceModel");
		}
		setContentView(R.layout.device_firmware_fpga);
		findViews();
		bindClickListeners();
		initTitle();
		if (deviceModel == null) {
			Map map = (Map) getIntent().getSerializableExtra("map");
			// On first launch the intent must carry a "map" extra with "DeviceModel".
			deviceModel = (DeviceModel) map.get("DeviceModel");
		}
	}

	private void findViews() {
		titleText = findViewById(R.id.title_tv_title);
		titleLeftText = findViewById(R.id.title_tv_left);
		titleLeftIcon = findViewById(R.id.title_iv_left);
		upgradeReceiveView = findViewById(R.id.device_firmware_upgrade_receive);
		upgradeSendView = findViewById(R.id.device_firmware_upgrade_send);
	}

	private void initTitle() {
		titleText.setText(getString(R.string.device_firmware));
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.device_firmware_receive));
		titleLeftIcon.setVisibility(View.VISIBLE);
	}
	
	private void bindClickListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		upgradeReceiveView.setOnClickListener(this);
		upgradeSendView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		Map map;
		List cards;
		DeviceFirmwareFpgaSendCardUpgradeFragment dlg;
		switch (view.getId()) {
		case R.id.title_tv_left:
		case R.id.title_iv_left:
			ActivityUtils.finishWithSlideRight(this);
			break;
		case R.id.device_firmware_upgrade_receive:
			map = new HashMap();
			map.put("DeviceModel", deviceModel);
			ActivityUtils.startActivityWithSlide(this, DeviceFirmwareFpgaReceiveCardActivity.class, map);
			break;
		case R.id.device_firmware_upgrade_send:
			// The dialog gets a one-element card list holding the device's own card, looked up by
			// the model's card ID, plus a Device built from the same model; both are set before
			// showDialog.
			cards = new ArrayList();
			CardInfo cardInfo = new CardInfo(this, deviceModel.getCardID());
			cards.add(cardInfo.getCard());
			dlg = new DeviceFirmwareFpgaSendCardUpgradeFragment();
			dlg.setDevice(new Device(this, deviceModel));
			dlg.setSelectedCards(cards);
			dlg.showDialog(getSupportFragmentManager());
			break;
		default:
			break;
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only when present, matching the null check in onCreate.
		if (deviceModel != null) {
			outState.putSerializable("DeviceModel", deviceModel);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
