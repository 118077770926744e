/*
 * Lets the user set the function of each extended IO interface on a device's card, and the action
 * taken on disconnect, then send that setup to the device or read it back. onCreate loads the
 * Device, DeviceModel and CardModel, and turns the card's ';'-separated interface string into
 * SelectorItemModel rows shown by ExtendInterfaceAdapter. Selector screens report back through
 * onActivityResult, which changes row values or the shared disconnectFunc and disconnectParam
 * fields. Both readBack and sendExtendIo pass a map to SendActivity, but only the read result
 * returns here, under request code 101.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.ExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.ExtendInterfaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

public class DeviceExtendInterfaceActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView titleText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	private TextView wifiSsidText;
	private ListView interfaceList;
	private ExtendInterfaceAdapter adapter;
	private TextView deviceNameText;
	private TextView deviceInfoText;
	private LinearLayout sendView;
	private LinearLayout disconnectView;
	private LinearLayout disconnectTypeView;
	private LinearLayout specifiedProgramView;
	private TextView specifiedProgramText;
	private TextView noneView;
	private TextView readbackText;
	private TextView disconnectText;
	private DeviceModel deviceModel = null;
	private Device device = null;
	private CardModel cardModel = null;
	/**
	 * Disconnect function code; 100 is the default that needs no extra value, while 101 also uses
	 * disconnectParam.
	 */
	private int disconnectFunc = 100;
	/**
	 * Program number for disconnect function 101, kept 1-based as shown (1 to 256); it is
	 * converted to 0-based only when building the command.
	 */
	private int disconnectParam = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model is restored before loadModels runs, under the same key that
		// onSaveInstanceState writes.
		if (savedInstanceState != null) {
			deviceModel = (DeviceModel) savedInstanceState
					.getSerializable("DeviceModel");
		}
		// Must run before showInterfaces and showDeviceInfo, which read cardModel and device.
		loadModels();
		setContentView(R.layout.device_extend_interface);
		findViews();
		bindClickListeners();
		showInterfaces();
		showDeviceInfo();
	}

	private void findViews() {
		titleText = findViewById(R.id.title_tv_title);
		titleLeftText = findViewById(R.id.title_tv_left);
		titleLeftIcon = findViewById(R.id.title_iv_left);
		deviceNameText = findViewById(R.id.settings_device_name);
		deviceInfoText = findViewById(R.id.settings_device_info);
		noneView = findViewById(R.id.settings_interface_none_view);
		interfaceList = findViewById(R.id.settings_interface_list);
		disconnectView = findViewById(R.id.settings_interface_disconnect_view);
		disconnectTypeView = findViewById(R.id.settings_interface_disconnect_type_view);
		specifiedProgramView = findViewById(R.id.settings_interface_specified_program_view);
		disconnectText  = findViewById(R.id.settings_interface_disconnect_text);
		specifiedProgramText = findViewById(R.id.settings_interface_specified_program_text);
		sendView = findViewById(R.id.send);
		readbackText = findViewById(R.id.settings_interface_readback);
		wifiSsidText = findViewById(R.id.wifi_ssid);
	}

	private void bindClickListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		disconnectTypeView.setOnClickListener(this);
		specifiedProgramView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		readbackText.setOnClickListener(this);
	}
	
	private void showInterfaces() {
		titleText.setText(getString(R.string.settings_interface));
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.settings_title));
		titleLeftIcon.setVisibility(View.VISIBLE);
		// With an empty interface string no adapter is created and the "none" text is shown
		// instead of the list.
		if (!StringUtils.isNullOrEmpty(cardModel.getExtendInterface())) {
			noneView.setVisibility(View.GONE);
			interfaceList.setVisibility(View.VISIBLE);
			adapter = new ExtendInterfaceAdapter(this, buildInterfaceItems());
			interfaceList.setAdapter(adapter);
			return;
		}
		noneView.setVisibility(View.VISIBLE);
		interfaceList.setVisibility(View.GONE);
	}
	
	private ArrayList buildInterfaceItems() {
		int interfaceValue;
		SelectorItemModel item;
		ArrayList list = new ArrayList();
		if (StringUtils.isNullOrEmpty(cardModel.getExtendInterface())) {
			return list;
		}
		// Example: "S1,4,5;S2,4" gives a row named "S1,4,5" with value 4 and subValue 1, and a row
		// "S2,4" with value 4 and subValue 2. Entries with fewer than two comma parts are skipped,
		// a non-numeric second part throws NumberFormatException, and prefixes other than S1 to S5
		// leave subValue unset.
		String[] interfaces = cardModel.getExtendInterface().split(";");
		for (String interfaceString : interfaces) {
			if (StringUtils.isNullOrEmpty(interfaceString)) 
				continue;
			String[] parts = interfaceString.split(",");
			if (parts.length < 2)
				continue;
			interfaceValue = Integer.parseInt(parts[1]);
			item = new SelectorItemModel();
			// The whole entry is kept as the name because applyReadResult later splits it to get
			// the function codes this interface allows.
			item.setName(interfaceString);
			item.setValue(interfaceValue);
			if (parts[0].equals("S1")) {
				item.setSubValue(1);
			} else if (parts[0].equals("S2")) {
				item.setSubValue(2);
			} else if (parts[0].equals("S3")) {
				item.setSubValue(3);
			} else if (parts[0].equals("S4")) {
				item.setSubValue(4);
			} else if (parts[0].equals("S5")) {
				item.setSubValue(5);
			}
			list.add(item);
		}
		return list;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showWifiSsid();
	}

	private void showWifiSsid() {
		String wifiSsid = NetworkUtils.getWifiSsid(this);
		// An empty SSID hides the label entirely.
		if (wifiSsid.equals(""))
			wifiSsidText.setVisibility(View.GONE);
		else {
			wifiSsidText.setVisibility(View.VISIBLE);
			wifiSsidText.setText(wifiSsid);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; together with the empty onBackPressed, back always leaves
		// through goBack and its slide animation.
		if (keyCode == 4)
			goBack();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The model is saved only after a Device has been created.
		if (device != null) {
			outState.putSerializable("DeviceModel", deviceModel);
		}
		super.onSaveInstanceState(outState);
	}

	private void showDeviceInfo() {
		String deviceText = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
		deviceNameText.setText(deviceText);
		deviceInfoText.setText(device.getUiSizeText());
	}

	private void loadModels() {
		if (device != null) {
			CardInfo info = new CardInfo(this, deviceModel.getCardID());
			cardModel = info.getCard();
			return;
		}
		// The intent's "map" extra must hold a "DeviceId" string; the card is then looked up by
		// the model's card ID.
		Map map = (Map) getIntent().getSerializableExtra("map");
		String deviceId = (String) map.get("DeviceId");
		device = new Device(this, deviceId);
		deviceModel = device.getDeviceModel();
		CardInfo cardInfo = new CardInfo(this, deviceModel.getCardID());
		cardModel = cardInfo.getCard();
	}
	
	@Override
	public void onClick(View v) {
		HashMap map;
		ArrayList list;
		switch (v.getId()) {
		case R.id.title_tv_left:
		case R.id.title_iv_left:
			goBack();
			break;
		case R.id.settings_interface_disconnect_type_view:
			map = new HashMap();
			map.put("Title", getString(R.string.settings_parameter_interface_disconnect));
			map.put("BackTitle", getString(R.string.settings_interface));
			list = new ArrayList();
			// The current disconnectFunc is passed so that option starts out selected; the choice
			// comes back under request code 3.
			fillDisconnectItems(list, disconnectFunc);
			map.put("Data", list);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 3);
			break;
		case R.id.settings_interface_specified_program_view:
			map = new HashMap();
			map.put("Title", getString(R.string.settings_parameter_interface_disconnect_item2));
			map.put("BackTitle", getString(R.string.settings_interface));
			list = new ArrayList();
			// The chosen program number comes back under request code 4.
			fillProgramNumbers(list, disconnectParam);
			map.put("Data", list);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 4);
			break;
		case R.id.send:
			sendExtendIo();
			break;
		case R.id.settings_interface_readback:
			readBack();
			break;
		default:
			break;
		}
	}
	
	private void fillProgramNumbers(ArrayList list, int selected) {
		// Offers program numbers 1 to 256, marking the current one selected.
		for (int i = 1; i <= 256; i++) {
			SelectorItemModel item = new SelectorItemModel();
			item.setName(new StringBuilder().append("").append(i).toString());
			item.setValue(i);
			if (selected == item.getValue())
				item.setSelected(true);
			else
				item.setSelected(false);
			list.add(item);
		}
	}
	
	private void fillDisconnectItems(ArrayList list, int selected) {
		// Walks paired string resources item1/value1, item2/value2 and so on, up to index 49,
		// stopping at the first missing item name. Each value resource must exist and parse as an
		// int.
		for (int i = 1; i < 50; i++) {
			int uiId = getResources().getIdentifier("settings_parameter_interface_disconnect_item" + i, "string", getPackageName());
			if (uiId == 0)
				break;
			SelectorItemModel item = new SelectorItemModel();
			item.setName(getString(uiId));
			item.setValue(Integer.parseInt(getString(getResources().getIdentifier("settings_parameter_interface_disconnect_value" + i, "string", getPackageName())) ));
			if (selected == item.getValue())
				item.setSelected(true);
			else
				item.setSelected(false);
			list.add(item);
		}
	}
	
	
	/**
	 * Shows the disconnect panel only if some row has function 4 to 8 or 14, the same set that
	 * makes buildExtendIoModel send an off function. With init true, defaults are applied only
	 * when the panel was hidden, so settings already shown are kept. With init false, the panel is
	 * redrawn from the current fields.
	 */
	private void updateDisconnectView(boolean init) {
		ArrayList items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			SelectorItemModel item = (SelectorItemModel)items.get(i);
			// Only these interface functions need a disconnect action
			if (item.getValue() == 4 || item.getValue() == 5 || item.getValue() == 6 ||
					item.getValue() == 7 || item.getValue() == 8 || item.getValue() == 14) {
				if (init) {
					if (disconnectView.getVisibility() == View.GONE) {
						disconnectView.setVisibility(View.VISIBLE);
						disconnectFunc = 100;
						disconnectParam = 1;						
						disconnectText.setText(getString(R.string.settings_parameter_interface_disconnect_item1));
						specifiedProgramView.setVisibility(View.GONE);
					}
				}
				else {
					disconnectView.setVisibility(View.VISIBLE);
					disconnectText.setText(findDisconnectName(disconnectFunc));
					if (disconnectFunc == 101) {
						specifiedProgramView.setVisibility(View.VISIBLE);
						specifiedProgramText.setText("" + disconnectParam);
					}
					else {
						specifiedProgramView.setVisibility(View.GONE);
					}
				}
				return;
			}
		}
		disconnectView.setVisibility(View.GONE);
	}
	
	/**
	 * Reverse lookup from a code to its label through the paired value/item resources. Example: if
	 * value3 holds "101", the label is item3's text.
	 */
	private String findDisconnectName(int value) {
		String name = "";
		int uiId;
		for (int i = 1; i < 50; i++) {
			uiId = getResources().getIdentifier("settings_parameter_interface_disconnect_value" + i, "string", getPackageName());
			if (uiId == 0)
				break;
			if (("" + value).equals(getString(uiId))) {
				uiId = getResources().getIdentifier("settings_parameter_interface_disconnect_item" + i, "string", getPackageName());
				name = getString(uiId);
				break;
			}
				
		}
		// An unknown code falls back to the first label and resets disconnectFunc to 100, so a
		// code read from the device that has no resource becomes the default.
		if (name.equals("")) {
			name = getString(R.string.settings_parameter_interface_disconnect_item1);
			disconnectFunc = 100;
		}
		return name;
	}
	
	private void refreshList() {
		adapter.notifyDataSetChanged();
		updateDisconnectView(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selector or send leaves all state unchanged.
		if (resultCode != RESULT_OK) {
            return;
        }
		int selectedValue;
		SelectorItemModel item;
		switch (requestCode) {
		// Request codes 1 and 2 are not started by this class's own methods. Code 1 sets a row's
		// function and then checks with init true whether the disconnect panel must now appear.
		case 1:
			item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
			selectedValue = item.getValue();
			adapter.setValue2(selectedValue);
			updateDisconnectView(true);
			break;
		case 2:
			item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
			selectedValue = item.getValue();
			adapter.setSubValue2(selectedValue);
			break;
		case 3:
			item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
			disconnectFunc = item.getValue();
			disconnectText.setText(item.getName());
			// Choosing 101 always restarts the program number at 1.
			if (disconnectFunc == 101) {
				specifiedProgramView.setVisibility(View.VISIBLE);
				disconnectParam = 1;
				specifiedProgramText.setText("" + disconnectParam);
			}
			else
				specifiedProgramView.setVisibility(View.GONE);
			break;
		case 4:
			item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
			disconnectParam = item.getValue();
			specifiedProgramText.setText("" + disconnectParam);
			break;
		case 101:
			// Request 101 is the read-back started by readBack; a result without the extra is
			// ignored.
			if ((data == null) || (!data.hasExtra("ExtendIoReadResult"))) {
				return;
			}
			TaskExtendIoModel result = (TaskExtendIoModel)data.getSerializableExtra("ExtendIoReadResult");
			if (result != null)
				applyReadResult(result);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	}
	
	private void goBack() {
		ActivityUtils.finishWithSlideRight(this);
	}
	
	void readBack() {
		Map map = new HashMap();
		map.put("CommandType", 156);
		map.put("DeviceModel", deviceModel);
		// ReturnData true, together with starting for a result, makes the device's answer come
		// back to onActivityResult as request 101.
		map.put("ReturnData", true);
		ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 101);
	}
	
	/**
	 * Merges a device read into the rows by index: a function code not listed after the first
	 * comma of the row's name becomes 0. Example: with row "S1,4,5", reported 5 stays 5 but
	 * reported 7 becomes 0. Parameters are stored plus one, with 255 first treated as 0. An off
	 * function of 0 or 255 restores the defaults 100 and 1.
	 */
	private void applyReadResult(TaskExtendIoModel model) {
		try {
			if (model.getExtendIoModel() == null) {
				refreshList();
				return;
			}
			ArrayList items = adapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				int ioFunc = model.getExtendIoModel().getIoFunc()[i];
				SelectorItemModel item = (SelectorItemModel)items.get(i);
				String[] functions = item.getName().split(",");
				int find = 0;
				for (int j = 1; j < functions.length; j++) {
					if (Integer.parseInt(functions[j]) == ioFunc) {
						find = 1;
						break;
					}
				}
				if (find == 0)
					ioFunc = 0;
				((SelectorItemModel)items.get(i)).setValue(ioFunc);
				ioFunc = model.getExtendIoModel().getIoFuncParam()[i];
				if (ioFunc == 255)
					ioFunc = 0;
				((SelectorItemModel)items.get(i)).setSubValue(ioFunc + 1);
			}
			int offFunc = model.getExtendIoModel().getOffFunc();
			if ((offFunc == 255) || (offFunc == 0)) {
				disconnectFunc = 100;
				disconnectParam = 1;
			}
			else {
				disconnectFunc = offFunc;
				disconnectParam = 1;
				// The reverse of buildExtendIoModel: a 0-based parameter p becomes program number
				// p + 1.
				if (disconnectFunc == 101)
					disconnectParam = model.getExtendIoModel().getOffFuncParam() + 1;
			}
			refreshList();
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Command flag 1 is set on the model; the send is started without a result, so nothing comes
	 * back to this screen.
	 */
	void sendExtendIo() {
		TaskExtendIoModel taskExtendIoModel = buildExtendIoModel();
		taskExtendIoModel.setExtendIoCmd(1);
		Map map = new HashMap();
		map.put("CommandType", 157);
		map.put("DeviceModel", deviceModel);
		map.put("ExtendIoModel", taskExtendIoModel);
		map.put("ReturnData", true);
		ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
	}
	
	/**
	 * Fills the device arrays by row position. The parameter is 0 except for function 14, where
	 * the row's 1-based subValue is stored minus one (subValue 3 becomes 2). An off function is
	 * sent only if some row uses 4 to 8 or 14; otherwise both are 0. For off function 101, program
	 * number 5 is sent as 4.
	 */
	private TaskExtendIoModel buildExtendIoModel() {
		TaskExtendIoModel taskExtendIoModel = new TaskExtendIoModel();
		taskExtendIoModel.setExtendIoModel(new ExtendIoModel());
		ArrayList items = (adapter != null) ? adapter.getItems() : new ArrayList();
		boolean needSetOffFunc = false;
		for (int i = 0; i < items.size(); i++) {
			taskExtendIoModel.getExtendIoModel().getIoFunc()[i] = ((SelectorItemModel)items.get(i)).getValue();
			taskExtendIoModel.getExtendIoModel().getIoFuncParam()[i] = 0;
			if ((taskExtendIoModel.getExtendIoModel().getIoFunc()[i] >= 4) && (taskExtendIoModel.getExtendIoModel().getIoFunc()[i] <= 8))
				needSetOffFunc = true;
			if (taskExtendIoModel.getExtendIoModel().getIoFunc()[i] == 14) {
				taskExtendIoModel.getExtendIoModel().getIoFuncParam()[i] = ((SelectorItemModel)items.get(i)).getSubValue() - 1;
				needSetOffFunc = true;
			}
		}
		if (needSetOffFunc) {
			if (disconnectFunc == 101) {
				taskExtendIoModel.getExtendIoModel().setOffFunc(disconnectFunc);
				taskExtendIoModel.getExtendIoModel().setOffFuncParam(-1 + disconnectParam);
			}
			else {
				taskExtendIoModel.getExtendIoModel().setOffFunc(disconnectFunc);
				taskExtendIoModel.getExtendIoModel().setOffFuncParam(0);
			}
		}
		else {
			taskExtendIoModel.getExtendIoModel().setOffFunc(0);
			taskExtendIoModel.getExtendIoModel().setOffFuncParam(0);
		}
		return taskExtendIoModel;
	}
}
