/*
 * Shows the app's transfer, packet and video-conversion settings, each read from FileHelper as a
 * decimal string, and lets the user change them. onCreate parses the stored values into int
 * fields, binds views and listeners, then refreshViews renders those fields as text, switch states
 * and check marks. Tapping a row builds a list of SelectorItemModel choices and opens a selector
 * screen with a request code. onActivityResult maps that code back to one field, updates its text
 * and writes it through FileHelper. The two switches and the two image-conversion checkboxes skip
 * that round trip and save as soon as they change, but only while suppressListeners is true.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.FileHelper;

public class MoreSettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	
	private LinearLayout transRateLayout;
	private TextView transRateText;
	/**
	 * Stored in thousandths of the displayed M/S figure: 1500 is shown as 1.5M/S, and the picker
	 * offers 500 to 5000.
	 */
	private int transRate;
	private LinearLayout threadNumberLayout;
	private TextView threadNumberText;
	private int threadNumber;
	private LinearLayout transFileNumberLayout;
	private TextView transFileNumberText;
	private int transFileNumber;
	private LinearLayout packetSizeLayout;
	private TextView sizeControlText;
	private SwitchView sizeControlSwitch;
	/**
	 * Packet size in bytes: 512 is shown as "512B", any other value as whole kilobytes.
	 */
	private int sizeControl;
	/**
	 * 1 means packet-size control is on and its row is shown; any other value hides the row and
	 * leaves the switch off.
	 */
	private int sizeControlEnabled;
	private LinearLayout packetDelayLayout;
	private TextView packetIntervalText;
	private SwitchView packetIntervalSwitch;
	/**
	 * Values under 1000 are shown with the suffix "us", larger ones divided by 1000 with "ms", so
	 * 20000 shows as "20ms".
	 */
	private int packetInterval;
	private int packetDelayEnabled;
	
	private LinearLayout videoConvMaxLayout;
	private TextView videoConvMaxText;
	/**
	 * Held in bytes and shown in megabytes after dividing by 1024 twice.
	 */
	private int videoConvMaxSize;
	private LinearLayout videoConvTimeoutLayout;
	private TextView videoConvTimeoutText;
	/**
	 * Held in milliseconds and shown in whole minutes, so 300000 shows as 5 minutes.
	 */
	private int videoConvTimeout;
	
	/**
	 * Rebuilt on every tap of the matching row, so each selector opens with the current value
	 * marked.
	 */
	private ArrayList sizeControlItems;
	private ArrayList packetIntervalItems;
	
	private CheckBox internalConvCheck;
	private CheckBox systemCheck;
	private int convMode = 0; // 0: built-in conversion, 1: system conversion
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_settings);
		
		// Every stored setting must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException on anything else and onCreate does not catch it.
		transRate = Integer.parseInt(FileHelper.getMaxTransRate(this));
		threadNumber = Integer.parseInt(FileHelper.getFileThreadNumber(this));
		transFileNumber = Integer.parseInt(FileHelper.getTransFileNumber(this));
		sizeControl = Integer.parseInt(FileHelper.getPacketSize(this));
		packetInterval = Integer.parseInt(FileHelper.getPacketDelay(this));
		sizeControlEnabled = Integer.parseInt(FileHelper.getPacketSizeEnable(this));
		packetDelayEnabled = Integer.parseInt(FileHelper.getPacketDelayEnable(this));
		videoConvMaxSize = Integer.parseInt(FileHelper.getVideoConvMax(this));
		videoConvTimeout = Integer.parseInt(FileHelper.getVideoTimeout(this));
		convMode = Integer.parseInt(FileHelper.getImageConvType(this));
		
		// Views must be looked up before listeners are attached to them. refreshViews runs last,
		// so the displayed state matches the fields parsed above.
		bindViews();
		bindListeners();
		// The flag is false while initExtras runs. It becomes true before refreshViews, so from
		// then on the handlers are live.
		suppressListeners = false;
		initExtras();
		suppressListeners = true;
		refreshViews();
	}
	
	/**
	 * True lets the switch and checkbox handlers act; false makes each of them return at once
	 * without touching views or storage.
	 */
	private boolean suppressListeners = false;
	
	private void bindViews() {
		titleText = (TextView)findViewById(R.id.title_tv_title);
		titleLeftText = (TextView)findViewById(R.id.title_tv_left);
		titleLeftIcon = (ImageView)findViewById(R.id.title_iv_left);
		transRateLayout = (LinearLayout)findViewById(R.id.more_settings_trans_rate_view);
		transRateText = (TextView)findViewById(R.id.more_settings_trans_rate);
		threadNumberLayout = (LinearLayout)findViewById(R.id.more_settings_file_thread_number_view);
		threadNumberText = (TextView)findViewById(R.id.more_settings_file_thread_number);
		transFileNumberLayout = (LinearLayout)findViewById(R.id.more_settings_trans_file_number_view);
		transFileNumberText = (TextView)findViewById(R.id.more_settings_trans_file_number);
		packetSizeLayout = (LinearLayout)findViewById(R.id.more_packet_size_layout);
		sizeControlText = (TextView)findViewById(R.id.more_settings_tv_size_control);
		sizeControlSwitch = (SwitchView)findViewById(R.id.more_settings_cb_size_control);
		packetDelayLayout = (LinearLayout)findViewById(R.id.more_packet_delay_layout);
		packetIntervalText = (TextView)findViewById(R.id.more_settings_tv_packet_interval);
		packetIntervalSwitch = (SwitchView)findViewById(R.id.more_settings_cb_packet_interval);
		
		videoConvMaxLayout = (LinearLayout)findViewById(R.id.system_settings_video_conv_max_layout);
		videoConvMaxText = (TextView)findViewById(R.id.system_settings_video_conv_max);
		videoConvTimeoutLayout = (LinearLayout)findViewById(R.id.system_settings_video_conv_timeout_layout);
		videoConvTimeoutText = (TextView)findViewById(R.id.system_settings_video_conv_timeout);
		
		internalConvCheck = (CheckBox)findViewById(R.id.image_conv_feikong);
		systemCheck = (CheckBox)findViewById(R.id.image_conv_system);
	}
	
	private void bindListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		transRateLayout.setOnClickListener(this);
		threadNumberLayout.setOnClickListener(this);
		transFileNumberLayout.setOnClickListener(this);
		packetSizeLayout.setOnClickListener(this);
		packetDelayLayout.setOnClickListener(this);
		sizeControlSwitch.setOnCheckedChangeListener(sizeControlListener);
		packetIntervalSwitch.setOnCheckedChangeListener(packetIntervalListener);
		videoConvMaxLayout.setOnClickListener(this);
		videoConvTimeoutLayout.setOnClickListener(this);
		
		// Selecting built-in conversion checks this box, unchecks the other and stores "0", the
		// same value refreshViews reads as convMode 0.
		internalConvCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!suppressListeners) return;
				
				// The flag is cleared while the two boxes are set, so any handler reached in the
				// meantime returns early. It is set back to true afterwards.
				suppressListeners = false;
				
				internalConvCheck.setChecked(true);
				systemCheck.setChecked(false);
				FileHelper.setImageConvType(getBaseContext(), "0");
				
				suppressListeners = true;
			}
		});
		
		// Selecting system conversion checks this box, unchecks the built-in one and stores "1".
		// Any stored value other than 0 shows this box checked on the next load.
		systemCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!suppressListeners) return;
						
						internalConvCheck.setChecked(false);
						systemCheck.setChecked(true);
						FileHelper.setImageConvType(getBaseContext(), "1");
						
						suppressListeners = true;
					}
		});
	}
	
	private void initExtras() {
		
	}
	
	private void refreshViews() {
		titleText.setText(getString(R.string.more_system_settings));
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.more_title));
		titleLeftIcon.setVisibility(View.VISIBLE);
		// Float division keeps the fraction, so 1500 becomes 1.5 and not 1.
		float showValue = ((float)transRate)/1000;
		transRateText.setText(showValue + "M/S");
		
		threadNumberText.setText("" + threadNumber);
		transFileNumberText.setText("" + transFileNumber);
		
		// Only 512 gets a byte label. Other sizes use integer division, so 2048 shows "2K" and
		// 1536 also shows "1K".
		if (sizeControl == 512) {
			sizeControlText.setText("512B");	
		} else {
			sizeControlText.setText(sizeControl / 1024 + "K");
		}
		// 500 shows "500us", 1000 shows "1ms" and 1500 shows "1ms", because the division
		// truncates.
		if (packetInterval < 1000) {
			packetIntervalText.setText(packetInterval + "us");
		} else {
			packetIntervalText.setText(packetInterval/1000 + "ms");
		}
		// The switch state and the row visibility are set together, so the detail row appears only
		// while its switch is on.
		if (sizeControlEnabled == 1) {
			packetSizeLayout.setVisibility(View.VISIBLE);
			sizeControlSwitch.setChecked(true);
		} else {
			packetSizeLayout.setVisibility(View.GONE);
			sizeControlSwitch.setChecked(false);
		}
		if (packetDelayEnabled == 1) {
			packetDelayLayout.setVisibility(View.VISIBLE);
			packetIntervalSwitch.setChecked(true);
		} else {
			packetDelayLayout.setVisibility(View.GONE);
			packetIntervalSwitch.setChecked(false);
		}
		
		// Example: 104857600 bytes divided by 1024 twice gives "100MB". Remainders below one
		// megabyte are dropped.
		videoConvMaxText.setText(videoConvMaxSize / 1024 /1024 + "MB");
		// Example: 300000 ms divided by 60 and by 1000 gives 5, followed by the localized minute
		// suffix.
		videoConvTimeoutText.setText(videoConvTimeout / 60 /1000 + getString(R.string.system_settings_video_conv_timeout_minute));
		if (convMode == 0) {
			internalConvCheck.setChecked(true);
			systemCheck.setChecked(false);
		} else {
			internalConvCheck.setChecked(false);
			systemCheck.setChecked(true);
		}
	}
	
	/**
	 * Toggling packet-size control shows or hides its row and stores "1" or "0" right away, with
	 * no result round trip.
	 */
	private SwitchView.CheckedChangeListener sizeControlListener=new SwitchView.CheckedChangeListener(){

		@Override
		public void onCheckedChanged(boolean isChecked) {
			if (!suppressListeners) return;
			
			if (isChecked){
				packetSizeLayout.setVisibility(View.VISIBLE);
				sizeControlEnabled = 1;
			} else {
				packetSizeLayout.setVisibility(View.GONE);
				sizeControlEnabled = 0;
			}
			FileHelper.setPacketSizeEnable(getApplicationContext(), "" + sizeControlEnabled);
		}
	};
	
	/**
	 * Mirrors the packet-size switch for the packet-delay row and its enable flag.
	 */
	private SwitchView.CheckedChangeListener packetIntervalListener=new SwitchView.CheckedChangeListener(){

		@Override
		public void onCheckedChanged(boolean isChecked) {
			if (!suppressListeners) return;
			
			if (isChecked){
				packetDelayLayout.setVisibility(View.VISIBLE);
				packetDelayEnabled = 1;
			} else {
				packetDelayLayout.setVisibility(View.GONE);
				packetDelayEnabled = 0;
			}
			FileHelper.setPacketDelayEnable(getApplicationContext(), "" + packetDelayEnabled);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled selector leaves every field and stored value unchanged.
		if (resultCode != RESULT_OK) return;
		
		SelectorItemModel selecedItem;
		// Each code matches the one onClick passed when it opened the selector; 4 is never used.
		// Every case copies the chosen item's name into the row text and its int value into the
		// field, then saves the value as a decimal string. Unknown codes are ignored.
		switch (requestCode) {
		case 1:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			transRateText.setText(selecedItem.getName());
			transRate = selecedItem.getValue();
			FileHelper.setMaxTransRate(MoreSettingsActivity.this, "" + transRate);
			break;
		case 2:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			threadNumberText.setText(selecedItem.getName());
			threadNumber = selecedItem.getValue();
			FileHelper.setFileThreadNumber(MoreSettingsActivity.this, "" + threadNumber);
			break;
		case 3:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			transFileNumberText.setText(selecedItem.getName());
			transFileNumber = selecedItem.getValue();
			FileHelper.setTransFileNumber(MoreSettingsActivity.this, "" + transFileNumber);
			break;
		case 5:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			sizeControlText.setText(selecedItem.getName());
			sizeControl = selecedItem.getValue();
			FileHelper.setPacketSize(MoreSettingsActivity.this, "" + sizeControl);
			break;
		case 6:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			packetIntervalText.setText(selecedItem.getName());
			packetInterval = selecedItem.getValue();
			FileHelper.setPacketDelay(MoreSettingsActivity.this, "" + packetInterval);
			break;
		case 7:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			videoConvMaxText.setText(selecedItem.getName());
			videoConvMaxSize = selecedItem.getValue();
			FileHelper.setVideoConvMax(MoreSettingsActivity.this, "" + videoConvMaxSize);
			break;
		case 8:
			selecedItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
			videoConvTimeoutText.setText(selecedItem.getName());
			videoConvTimeout = selecedItem.getValue();
			FileHelper.setVideoTimeout(MoreSettingsActivity.this, "" + videoConvTimeout);
			break;
		}
		
	}
	
	/**
	 * Builds ten choices in 0.5 M/S steps, from 0.5 to 5.0. An entry is marked selected when its
	 * value equals transRate, so a stored rate off this grid leaves none marked.
	 */
	private void fillTransRateItems(ArrayList selectorItems) {
		double valueNum = 0.5;
		for (int i = 1; i <= 10; ++i) {
			SelectorItemModel item = new SelectorItemModel();
			double dispValue = valueNum * i;
			item.setName(dispValue + "M/S");
			// Example: i = 3 gives 1.5, named "1.5M/S" with value 1500.
			item.setValue((int)(dispValue * 1000));
			if (item.getValue() == transRate) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			selectorItems.add(item);
		}
	}
	
	/**
	 * Offers 1 to 10, marking the entry equal to the current thread count.
	 */
	private void fillThreadNumberItems(ArrayList selectorItems) {
		for (int i = 1; i <= 10; ++i) {
			SelectorItemModel item = new SelectorItemModel();
			item.setName("" + i);
			item.setValue(i);
			if (item.getValue() == threadNumber) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			selectorItems.add(item);
		}
	}
	
	/**
	 * Offers 1 to 50, marking the entry equal to the current file count.
	 */
	private void fillFileNumberItems(ArrayList selectorItems) {
		for (int i = 1; i <= 50; ++i) {
			SelectorItemModel item = new SelectorItemModel();
			item.setName("" + i);
			item.setValue(i);
			if (item.getValue() == transFileNumber) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			selectorItems.add(item);
		}
	}
	
	/**
	 * Offers 10 MB to 1000 MB in 10 MB steps, stored in bytes. The largest, 1048576000, still fits
	 * in an int.
	 */
	private void fillVideoMaxItems(ArrayList selectorItems) {
		for (int i = 1; i <= 100; ++i) {
			SelectorItemModel item = new SelectorItemModel();
			item.setName((i * 10) + "MB");
			item.setValue(i * 10 * 1024 * 1024);
			if (item.getValue() == videoConvMaxSize) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			selectorItems.add(item);
		}
	}
	
	/**
	 * Offers 1 to 30 minutes, stored in milliseconds, so i = 5 gives 300000.
	 */
	private void fillVideoTimeoutItems(ArrayList selectorItems) {
		for (int i = 1; i <= 30; ++i) {
			SelectorItemModel item = new SelectorItemModel();
			item.setName(i + getString(R.string.system_settings_video_conv_timeout_minute));
			item.setValue(i * 60 * 1000);
			if (item.getValue() == videoConvTimeout) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			selectorItems.add(item);
		}
	}
	
	/**
	 * Adds 21 fixed entries: 512B first, then 1K to 20K, marking the one equal to sizeControl.
	 */
	private void fillPacketSizeItems(ArrayList items) {
		boolean isFound = false;
		for (int i = 0; i < 21; ++i) {
			if (i == 0) {
				SelectorItemModel item = new SelectorItemModel();
				item.setName("512B");
				item.setValue(512);
				if (item.getValue() == sizeControl) {
					item.setSelected(true);
					isFound = true;
				} else {
					item.setSelected(false);
				}
				items.add(item);
			} else {
				SelectorItemModel item = new SelectorItemModel();
				item.setName(i + "K");
				item.setValue(i * 1024);
				if (item.getValue() == sizeControl) {
					item.setSelected(true);
					isFound = true;
				} else {
					item.setSelected(false);
				}
				items.add(item);
			}
		}
		
		// One more entry follows the fixed ones. It holds 10K by default, or the current size when
		// no fixed entry matched, so a stored 30720 appears as "30K". Its selected flag is not set
		// here.
		SelectorItemModel item = new SelectorItemModel();
		item.setName("10K");
		item.setValue(10 * 1024);
		if (!isFound) {
			item.setValue(sizeControl);
			item.setName(sizeControl / 1024 + "K");
		}
		items.add(item);
	}
	
	/**
	 * Thirteen fixed intervals. Those under 1000 are labelled in us, the rest in ms, so 10000
	 * shows "10ms".
	 */
	private void fillPacketIntervalItems(ArrayList items) {
		int[] valueS = {1, 2, 5, 10, 100, 200, 500, 1000, 10 * 1000, 20 * 1000, 30 * 1000, 40 * 1000, 50 * 1000};
		
		boolean isFound = false;
		for (int i = 0; i < valueS.length; ++i) {
			
			SelectorItemModel item = new SelectorItemModel();
			if (valueS[i] < 1000) {
				item.setName(valueS[i] + "us");
			} else {
				item.setName((valueS[i] / 1000) + "ms");
			}
			item.setValue(valueS[i]);
			if (item.getValue() == packetInterval) {
				item.setSelected(true);
				isFound = true;
			} else {
				item.setSelected(false);
			}
			items.add(item);
		}
		
		
		// Trailing entry, like the packet-size list: it is 2us by default, or the current interval
		// labelled in us when no fixed value matched, so 3000 appears as "3000us".
		SelectorItemModel item = new SelectorItemModel();
		item.setName("2us");
		item.setValue(2);
		if (!isFound) {
			item.setValue(packetInterval);
			item.setName(packetInterval + "us");
		}
		items.add(item);
	}
	
	@Override
	public void onClick(View v) {
		// Passed only to CustomSelectorActivity, which also takes a unit suffix and an upper
		// limit.
		Integer currentLayout = R.layout.custom_listview_item;
		
		Map backParams;
		ArrayList selectorItems;
		// Each row builds a map with the title, the back label and the list under "Data", then
		// opens a selector. The request code it passes selects the matching case in
		// onActivityResult.
		switch (v.getId()) {
		case R.id.more_packet_delay_layout:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.more_settings_packet_interval));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			packetIntervalItems = new ArrayList();
			fillPacketIntervalItems(packetIntervalItems);  
			backParams.put("Data", packetIntervalItems);
			backParams.put("CustomLayoutId", currentLayout);
			backParams.put("CustomText", "us");
			// The custom packet interval is capped at 100000 and labelled in us.
			backParams.put("CustomMaxValue", 1000 * 100);
			ActivityUtils.startActivityForResultWithSlide(this, CustomSelectorActivity.class, backParams, 6);
			break;
		case R.id.more_settings_file_thread_number_view:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.more_system_settings_thread_number));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			selectorItems = new ArrayList();
			fillThreadNumberItems(selectorItems);  
			backParams.put("Data", selectorItems);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, backParams, 2);
			break;
		case R.id.more_settings_trans_file_number_view:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.more_system_settings_file_number));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			selectorItems = new ArrayList();
			fillFileNumberItems(selectorItems);  
			backParams.put("Data", selectorItems);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, backParams, 3);
			break;
		case R.id.more_settings_trans_rate_view:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.more_system_settings_max_speed));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			selectorItems = new ArrayList();
			fillTransRateItems(selectorItems);  
			backParams.put("Data", selectorItems);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, backParams, 1);
			
			break;
			
		case R.id.more_packet_size_layout:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.more_settings_size_control));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			sizeControlItems = new ArrayList();
			fillPacketSizeItems(sizeControlItems); 
			backParams.put("Data", sizeControlItems);
			backParams.put("CustomLayoutId", currentLayout);
			backParams.put("CustomText", "K");
			// The custom packet size is labelled in K with an upper limit of 100.
			backParams.put("CustomMaxValue", 100);
			ActivityUtils.startActivityForResultWithSlide(this, CustomSelectorActivity.class, backParams, 5);
			break;
		case R.id.system_settings_video_conv_max_layout:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.settings_program_video_pixel));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			selectorItems = new ArrayList();
			fillVideoMaxItems(selectorItems);  
			backParams.put("Data", selectorItems);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, backParams, 7);
			
			break;
		case R.id.system_settings_video_conv_timeout_layout:
			backParams = new HashMap();
			backParams.put("Title", getString(R.string.system_settings_video_conv_timeout));
			backParams.put("BackTitle", getString(R.string.more_system_settings));
			
			selectorItems = new ArrayList();
			fillVideoTimeoutItems(selectorItems);  
			backParams.put("Data", selectorItems);
			ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, backParams, 8);
			
			break;
		// Both the back icon and the back text close the screen with a slide to the right.
		case R.id.title_iv_left:
		case R.id.title_tv_left:
			ActivityUtils.finishWithSlideRight(this);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
