/*
 * Runs the app's four-page main screen and the search for control cards on the network. A
 * ViewPager backed by the fragments list shows the displays, device list, toolbox and more pages.
 * Tab clicks and page changes rebuild the title bar buttons and tab colors. A shared
 * DisplayManager holds the known devices: SearchCardTask reloads it, marks every device
 * disconnected, probes the network and saves what it finds, then redraws the device list or offers
 * a device picker. Picking a device leads through SelectDeviceListener to sendToDisplay, which
 * opens SendActivity for the selected display.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ConfirmPrivacyDialog;
import com.fk189.fkplayer.view.dialog.SelectDeviceDialog;
import com.fk189.fkplayer.view.dialog.SetLocationDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import app.commu.core.CommuController;
import app.net.Logger;
import app.net.WifiHelper;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.LocaleManager;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titleLayout;
	private ImageView rightButton1, rightButton2;
	private TextView titleText, leftTitleText;
	private ViewPager viewPager;

	private LinearLayout programListTab,deviceTab,toolboxTab,aboutTab;

	/**
	 * Four slots, one per page, filled lazily by createFragment and replaced by the adapter's
	 * instantiateItem. Code elsewhere casts slot 0 to DisplaysFragment and slot 1 to
	 * DeviceListFragment, so the slot order must match createFragment.
	 */
	List fragments = new ArrayList();

	FkPlayerApp app = null;

	private TitlePopup editMenu;

	private TitlePopup rightMenu;

	/**
	 * Holds the latest search so onDestroy can cancel it; restartSearch and the location dialog's
	 * cancel button replace it with a new task.
	 */
	private SearchCardTask searchTask;

	/**
	 * Cleared after the device tab's first search, so later clicks with no SSID or an unrecognised
	 * SSID only redraw the list; setFirstSearch lets other code reset it.
	 */
	private boolean firstSearch = true;

	/**
	 * Locale recorded when the screen was set up; onResume compares it with the current locale to
	 * decide whether to relaunch.
	 */
	private Locale locale;

	/**
	 * Set on rightMenu, the popup behind the add button: position 0 adds a display and position 1
	 * adds a program on the displays page.
	 */
	private TitlePopup.TitlePopupListener editMenuListener = new TitlePopup.TitlePopupListener() {
		@Override
		public void onItemSelected(PopupItem item, int itemPosition) {
			DisplaysFragment f = (DisplaysFragment) fragments.get(0);
			switch (itemPosition) {
			case 0:
				f.addDisplay();
				break;
			case 1:
				f.addProgram();
				break;
			}
		}
	};

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long lastBackPressTime = 0;

	// 初始化头部编辑按钮事件监听
	private TitlePopup.TitlePopupListener rightMenuListener = new TitlePopup.TitlePopupListener() {
		@Override
		public void onItemSelected(PopupItem item, int itemPosition) {
			// Switching the left text to the OK label is what marks edit mode, since exitEditMode
			// and onClick compare that text. Positions 0 to 2 delete, rename or sort displays.
			leftTitleText.setText(getString(R.string.displays_title_Ok));
			DisplaysFragment f = (DisplaysFragment) fragments.get(0);
			switch (itemPosition) {
			case 0:
				f.deleteDisplays();
				break;
			case 1:
				f.renameDisplay();
				break;
			case 2:
				f.sortDisplays();
				break;
			}
		}
	};

	/**
	 * Builds the page for a position and stores it in its slot so later lookups find the same
	 * instance; a position outside 0 to 3 returns null.
	 */
	private Fragment createFragment(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0: {
			fragment = new DisplaysFragment();
			fragments.set(0, fragment);
			break;
		}
		case 1: {
			fragment = new DeviceListFragment();
			fragments.set(1, fragment);
			break;
		}
		case 2: {
			fragment = new ToolBoxFragment();
			fragments.set(2, fragment);
			break;
		}
		case 3: {
			fragment = new MoreFragment();
			fragments.set(3, fragment);
			break;
		}
		}

		return fragment;
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.main_title);
		titleText = (TextView) findViewById(R.id.title_tv_title);
		rightButton1 = (ImageView) findViewById(R.id.title_iv_right1);
		rightButton2 = (ImageView) findViewById(R.id.title_iv_right2);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);

		programListTab = (LinearLayout) findViewById(R.id.main_tab_programList);
		deviceTab = (LinearLayout) findViewById(R.id.main_tab_device);
		toolboxTab = (LinearLayout) findViewById(R.id.main_tab_toolbox);
		aboutTab = (LinearLayout) findViewById(R.id.main_tab_about);
		leftTitleText = (TextView) findViewById(R.id.title_tv_left);
	}

	/**
	 * Turns every connected device into a picker entry with name, ID, bracketed IP and size text;
	 * disconnected devices are left out. An entry is flagged when the selected display is wider or
	 * taller than the device's UI size: a 128 by 64 display against a 64 by 64 device is flagged
	 * by width. The first entry is preselected. Expects DisplaysFragment to have a selected
	 * display.
	 */
	private ArrayList buildSelectorItems() {
		DisplaysFragment displayFragment = (DisplaysFragment) fragments.get(0);
		DisplayManager2 currentDisplay = displayFragment.getSelectedDisplay();

		ArrayList result = new ArrayList();
		for (int i=0; i<deviceManager.getDevices().size(); i++) {
			SelectorItemModel item = new SelectorItemModel();
			if (((Device) deviceManager.getDevices().get(i)).isConnected()) {
				item.setName(((Device) deviceManager.getDevices().get(i)).getDeviceModel().getDeviceName());
				item.setValue1(((Device) deviceManager.getDevices().get(i)).getDeviceModel().getDeviceID());
				item.setValue2("(" + ((Device) deviceManager.getDevices().get(i)).getDeviceModel().getWiFiFixedCardIP() + ")");
				item.setSubName(((Device) deviceManager.getDevices().get(i)).getUiSizeText());
				if (currentDisplay.getDisplayModel().getWidth() > ((Device) deviceManager.getDevices().get(i)).getDeviceModel().getUiDisplayWidth()
						|| currentDisplay.getDisplayModel().getHeight() > ((Device) deviceManager.getDevices().get(i)).getDeviceModel().getUiDisplayHeight()) {
					item.setFlag(true);
				}
				result.add(item);
			}
		}

		if (result.size() > 0) {
			((SelectorItemModel)result.get(0)).setSelected(true);
		}
		return result;
	}

	/**
	 * Popup opened below the left title text while it shows the Edit label; its item order delete,
	 * rename, sort must match the positions rightMenuListener handles.
	 */
	private void initEditMenu() {
		editMenu = new TitlePopup(this, 0,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		editMenu.setListener(rightMenuListener);
		editMenu.addItem(new PopupItem(this, getString(R.string.displays_title_delete)));
		editMenu.addItem(new PopupItem(this, getString(R.string.displays_title_rename)));
		editMenu.addItem(new PopupItem(this, getString(R.string.displays_title_sort)));
	}

	/**
	 * Popup opened centred on the title bar by the add button; its item order add display, add
	 * program must match the positions editMenuListener handles.
	 */
	private void initRightMenu() {
		rightMenu = new TitlePopup(this, 1,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightMenu.setListener(editMenuListener);
		rightMenu.addItem(new PopupItem(this, R.string.main_memu_adddisplay, R.drawable.ic_add_display_32dp));
		rightMenu.addItem(new PopupItem(this, R.string.main_memu_addprogram, R.drawable.ic_add_program_32dp));
	}
	
	/**
	 * Sets page 0's title bar, records the locale for onResume, then creates the device manager
	 * and loads saved devices; it must run before anything reads deviceManager.
	 */
	private void initDeviceManager()
	{
		updateTitle(0);	
		leftTitleText.setVisibility(View.VISIBLE);
		
		locale = LocaleManager.getInstance().getLocale();

		deviceManager = new DisplayManager(this);
		deviceManager.loadDevices();
	}

	/**
	 * Acts only when the left text shows the OK label: it switches the text back to Edit and tells
	 * the displays page to finish editing, otherwise it does nothing.
	 */
	private void exitEditMode()
	{
		if(leftTitleText.getText().equals(getString(R.string.displays_title_Ok)))
		{
			leftTitleText.setText(getString(R.string.displays_title_edit));
			DisplaysFragment f = (DisplaysFragment) fragments.get(0);
			f.finishEditing();
		}
	}
	
	/**
	 * Paints every tab's icon and label black so that updateTabColor can then paint only the
	 * selected tab green.
	 */
	private void resetTabColors() {
		ImageView programListTabImg = (ImageView) programListTab.findViewById(R.id.main_tab_btn_programList);
		programListTabImg.setColorFilter(Color.BLACK);
		TextView programListTabText = (TextView) programListTab.findViewById(R.id.main_tab_tv_programList);
		programListTabText.setTextColor(Color.BLACK);

		ImageView deviceTabImg = (ImageView) deviceTab.findViewById(R.id.main_tab_btn_device);
		deviceTabImg.setColorFilter(Color.BLACK);
		TextView deviceTabText = (TextView) deviceTab.findViewById(R.id.main_tab_tv_device);
		deviceTabText.setTextColor(Color.BLACK);

		ImageView toolboxTabImg = (ImageView) toolboxTab.findViewById(R.id.main_tab_btn_settings);
		toolboxTabImg.setColorFilter(Color.BLACK);
		TextView toolboxTabText = (TextView) toolboxTab.findViewById(R.id.main_tab_tv_settings);
		toolboxTabText.setTextColor(Color.BLACK);

		ImageView aboutTabImg = (ImageView) aboutTab.findViewById(R.id.main_tab_btn_about);
		aboutTabImg.setColorFilter(Color.BLACK);
		TextView aboutTabText = (TextView) aboutTab.findViewById(R.id.main_tab_tv_about);
		aboutTabText.setTextColor(Color.BLACK);
	}

	/**
	 * Packs the send request into extras and opens SendActivity without a transition. IsWifiDirect
	 * is true when the current SSID passes isLocalOrKnownDevice; IsCheckSSID is always false from
	 * here.
	 */
	final void sendToDisplay(DisplayManager2 currentDisplay, DeviceModel deviceInfo, boolean adaptive, boolean clear) {
		Map map = new HashMap();

		boolean isWifiDirect = BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getSsid(this));

		map.put("CommandType", 131088);
		map.put("Display", currentDisplay.getDisplayModel());
		map.put("DeviceModel", deviceInfo);
		map.put("IsAdaptive", adaptive);
		map.put("IsClear", clear);
		map.put("IsWifiDirect", isWifiDirect);
		map.put("IsCheckSSID", false);

		ActivityUtils.startActivityNoAnimation(this,  SendActivity.class, map);
	}

	/**
	 * The four null slots fix the page count, because MainPagerAdapter reads fragments.size();
	 * they must exist before the adapter is attached.
	 */
	private void initPager() {
		fragments.add(null);
		fragments.add(null);
		fragments.add(null);
		fragments.add(null);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
	}

	private void setListeners() {
		rightButton1.setOnClickListener(this);
		programListTab.setOnClickListener(this);
		deviceTab.setOnClickListener(this);
		toolboxTab.setOnClickListener(this);
		aboutTab.setOnClickListener(this);
		leftTitleText.setOnClickListener(this);
		rightButton2.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Order matters: all tabs go black, the title bar is rebuilt for the page, then
				// the selected tab is painted green.
				resetTabColors();
				updateTitle(position);
				updateTabColor(position);
			}
		});
	}

	/**
	 * Hides every title bar control first, then shows only what the page uses: page 0 gets the add
	 * button and the Edit text, page 1 the delete button, pages 2 and 3 only a title.
	 */
	private void updateTitle(int position) {
		rightButton1.setVisibility(View.GONE);
		findViewById(R.id.title_iv_right1_label).setVisibility(View.GONE);
		leftTitleText.setVisibility(View.GONE);
		rightButton2.setVisibility(View.GONE);
		findViewById(R.id.title_iv_right2_label).setVisibility(View.GONE);

		switch (position) {
		case 0:
			titleText.setText(getString(R.string.displays_title));
			rightButton1.setVisibility(View.VISIBLE);
			findViewById(R.id.title_iv_right1_label).setVisibility(View.VISIBLE);
			rightButton1.setImageResource(R.drawable.common_icon_add);
			leftTitleText.setVisibility(View.VISIBLE);
			leftTitleText.setText(getString(R.string.displays_title_edit));
			break;

		case 1:
			titleText.setText(getString(R.string.device_title));

			rightButton2.setVisibility(View.VISIBLE);
			findViewById(R.id.title_iv_right2_label).setVisibility(View.VISIBLE);
			rightButton2.setImageResource(R.drawable.common_delete_icon);
			break;

		case 2:
			titleText.setText(getString(R.string.toolbox_title));
			break;

		case 3:
			titleText.setText(getString(R.string.more_title));
			break;
		}
	}

	/**
	 * Paints the selected tab green; page 0 also refreshes the displays page, which must already
	 * sit in slot 0.
	 */
	private void updateTabColor(int position) {
		switch (position) {
		case 0: {
			ImageView programListTabImg = (ImageView) programListTab.findViewById(R.id.main_tab_btn_programList);
			programListTabImg.setColorFilter(ContextCompat.getColor(this, R.color.green));
			TextView programListTabText = (TextView) programListTab.findViewById(R.id.main_tab_tv_programList);
			programListTabText.setTextColor(ContextCompat.getColor(this, R.color.green));
			
			DisplaysFragment p = (DisplaysFragment) fragments.get(0);
			p.refreshView();
			break;
		}
			
		case 1: {
			ImageView deviceTabImg = (ImageView) deviceTab.findViewById(R.id.main_tab_btn_device);
			deviceTabImg.setColorFilter(ContextCompat.getColor(this, R.color.green));
			TextView deviceTabText = (TextView) deviceTab.findViewById(R.id.main_tab_tv_device);
			deviceTabText.setTextColor(ContextCompat.getColor(this, R.color.green));
			break;
		}
		case 2: {
			ImageView toolboxTabImg = (ImageView) toolboxTab.findViewById(R.id.main_tab_btn_settings);
			toolboxTabImg.setColorFilter(ContextCompat.getColor(this, R.color.green));
			TextView toolboxTabText = (TextView) toolboxTab.findViewById(R.id.main_tab_tv_settings);
			toolboxTabText.setTextColor(ContextCompat.getColor(this, R.color.green));
			break;
		}
		case 3: {
			ImageView aboutTabImg = (ImageView) aboutTab.findViewById(R.id.main_tab_btn_about);
			aboutTabImg.setColorFilter(ContextCompat.getColor(this, R.color.green));
			TextView aboutTabText = (TextView) aboutTab.findViewById(R.id.main_tab_tv_about);
			aboutTabText.setTextColor(ContextCompat.getColor(this, R.color.green));
			break;
		}
		}
	}

	/**
	 * OK only proceeds with the box checked: it stores the privacy flag and opens LoginActivity
	 * when needLogin is false, and an unchecked box gets a toast instead. Cancel closes the
	 * activity.
	 */
	private void showPrivacyDialog() {
		// 弹窗提示隐私协议
		ConfirmPrivacyDialog.newInstance().setListener(new ViewConvertListener() {
			@Override
			public void convert(ViewFinder holder, final BaseDialog dialog) {
				final CheckBox s = (CheckBox) holder.findView(R.id.privacy_selected);
				holder.setClickListener(R.id.ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(s.isChecked())
						{
							dialog.dismiss();
							FileHelper.setPrivacyFlag(getBaseContext(), "true");
							if(!needLogin()){
								Intent intent = new Intent(MainActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}else{
							ActivityUtils.showLongToast(getBaseContext(), getString(R.string.message_privacy));
						}
					}
				});
				holder.setClickListener(R.id.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						finish();
					}
				});
			}
		}).setShowPosition(0).showDialog(getSupportFragmentManager());
	}
	
	/**
	 * Builds a new picker on each call, wires it to selectDeviceListener and fills it with the
	 * entries from buildSelectorItems.
	 */
	private void showSelectDeviceDialog(ArrayList items) {
		SelectDeviceDialog dialog = new SelectDeviceDialog();
		dialog.setCallback(selectDeviceListener);
		dialog.setDevices(items);
		if (dialog.isVisible())
			return;

		dialog.showOrAdd(getSupportFragmentManager());
	}

	/**
	 * Returns false when the locale's country is CN. Elsewhere it returns true when no language
	 * setting is stored, and otherwise true only when registration info is non-empty.
	 */
	private boolean needLogin(){
		Locale currentLocale = LocaleManager.getInstance().getLocale();
		String countryCode = currentLocale.getCountry();
		if(countryCode.equals("CN")){
			return false;
		}else{
			if(!LocaleManager.hasLanguageSetting(this)){
				return true;
			}else{
				String l = FileHelper.getRegisterInfo(this);
				if(!l.equals("")){
					return true;
				}else{
					return false;
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 returns a language index; it is applied and saved, then the activity is
		// recreated so its views load in the new language. A result other than OK changes nothing.
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				return;
			}
			
			int language = intent.getIntExtra("Language", 0);
			locale = LocaleManager.getInstance().getLocale();
			LocaleManager.getInstance().setLanguage(this, language);
			FileHelper.setLanguage(this, language);
			recreate();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_right1:
			exitEditMode();
			rightMenu.showCentered(titleLayout);
			break;
		case R.id.title_iv_right2:
			DeviceListFragment g = (DeviceListFragment) fragments.get(1);
			g.confirmDeleteDevice();
			break;
		case R.id.title_tv_left:
		{
			// The left text doubles as the edit state: the Edit label opens the edit menu and the
			// OK label ends editing.
			if(leftTitleText.getText().equals(getString(R.string.displays_title_edit))){
				editMenu.showBelowAnchor(leftTitleText);
			}else if(leftTitleText.getText().equals(getString(R.string.displays_title_Ok))){
				exitEditMode();
			}
			break;
		}
		case R.id.main_tab_programList:
			exitEditMode();
			viewPager.setCurrentItem(0);
			break;
		case R.id.main_tab_device: {
			exitEditMode();
			viewPager.setCurrentItem(1);
			// The search depends on the SSID. With none, the first click searches without waiting
			// for Wi-Fi and later clicks only redraw. A local or known SSID searches and waits on
			// every click. Any other SSID searches with waiting once, then only redraws.
			String ssid = NetworkUtils.getSsid(getBaseContext());
			if (StringUtils.isNullOrEmpty(ssid)) {
				if (firstSearch) {
					searchDevices(1, false);
					firstSearch = false;
				} else {
					DeviceListFragment f = (DeviceListFragment) fragments.get(1);
					f.refreshDeviceList(deviceManager.getDevices(), "");
				}
			} else if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
				searchDevices(1, true);
			} else {
				if (firstSearch) {
					searchDevices(1, true);
					firstSearch = false;
				} else {
					DeviceListFragment f = (DeviceListFragment) fragments.get(1);
					f.refreshDeviceList(deviceManager.getDevices(), "");
				}
			}
			break;
		}
		case R.id.main_tab_toolbox:
			exitEditMode();
			viewPager.setCurrentItem(2);
			break;
		case R.id.main_tab_about:
			exitEditMode();
			viewPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		app = (FkPlayerApp) getApplication();

		if (LocaleManager.getInstance().getLanguageIndex() != 0)
			locale = LocaleManager.getInstance().getLocale();

		// Order matters: the views exist before initDeviceManager writes title text, the pager
		// exists before listeners attach to it, and the menus come last.
		initViews();
		initDeviceManager();
		initPager();
		setListeners();
		initRightMenu();
		initEditMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//销毁fragment
		for (int i=0; i<fragments.size();i++) {
			fragments.set(i, null);
		}
		fragments.clear();

		//移除异步任务
		if (searchTask != null
				&& searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchTask.dismissProgressDialog();
			searchTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two presses within 3000 ms exit. For example, a press at 10000 with the last toast at 0
		// differs by 10000, so it shows the toast and records 10000; a press at 11500 differs by
		// 1500 and calls finishAll.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			long timediff = currentTime - lastBackPressTime;
			if (timediff > 3000) {
				ActivityUtils.showLongToast(this, getString(R.string.message_exit_app));
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				ActivityUtils.finishAll();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Logger.logInfo("----MainActivity:onRestart:----");
		// Returning to the screen always shows the Edit label, so edit mode is not kept; the
		// displays list is notified only if its page was created.
		leftTitleText.setText(getString(R.string.displays_title_edit));
		if(fragments.get(0)!=null){
			DisplaysFragment p = (DisplaysFragment) fragments.get(0);
			p.notifyAdapterChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// When the language changed while the screen was away, a new instance is started and this
		// one is finished; a null locale skips the check.
		if (locale!=null && !locale.equals(LocaleManager.getInstance().getLocale())) {
			Intent intent = new Intent(this, getClass());
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Stops when needLogin is true; otherwise the privacy dialog appears until the privacy
		// flag has been stored.
		if(needLogin()){
			return;
		}
		if(FileHelper.getPrivacyFlag(this).equals("")){
			showPrivacyDialog();
		}else{
			if(FileHelper.getRegisteredFlag(this).equals("")){
				if(needLogin()){
					showPrivacyDialog();
				}
			}
		}
	}

	/**
	 * Adds only when no known device has the same ID, and reports whether it was added, so a
	 * duplicate returns false.
	 */
	public boolean addDevice(DeviceModel deviceInfo) {
		if (deviceManager.findDevice(deviceInfo.getDeviceID()) == null) {
			deviceManager.addDevice(deviceInfo);
			return true;
		}
		return false;
	}

	public void removeDevice(Device device) {
		deviceManager.getDevices().remove(device);
	}

	public List<Device> getDevices() {
		return (List<Device>) deviceManager.getDevices();
	}

	/**
	 * Starts a new search task. Mode 1 prompts when no device is known afterwards, mode 2 offers
	 * the connected devices for sending, and waitWifi makes the task wait for Wi-Fi first.
	 */
	public void searchDevices(int mode, boolean waitWifi) {
		searchTask = new SearchCardTask();
		searchTask.mode = mode;
		searchTask.waitForNetwork = waitWifi;
		searchTask.execute(new Integer[0]);
	}

	public void setFirstSearch(boolean v) {
		firstSearch = v;
	}

	/**
	 * Shared device list, created in initDeviceManager; SelectDeviceListener reads it directly.
	 */
	DisplayManager deviceManager = null;

	/**
	 * Receives the picker's choice and runs the send flow, which may first ask about unsupported
	 * formats.
	 */
	SelectDeviceDialog.OnDeviceSelectedListener selectDeviceListener = new SelectDeviceListener(this);

	/**
	 * onPreExecute and handleResult run on the UI thread around the background search. aborted
	 * skips the search, and needLocationPrompt makes handleResult either ask for location or
	 * retry.
	 */
	private class SearchCardTask extends AsyncTask {
		private CommonProgressDialog progressDialog = null;
		public int mode = 1;
		public boolean aborted = false;
		public boolean needLocationPrompt = false;
		private boolean waitForNetwork = true;
		/**
		 * Adds a device with a generated ID, current type 3 and receive card flag 1, enables it
		 * and redraws the list; it runs when the user accepts the no-device dialog.
		 */
		private void setupCardDevice() {
			Device device =  deviceManager.addDeviceById(StringUtils.generateId());
			device.getDeviceModel().setCurrentType((byte) 3);
			device.getDeviceModel().setRecvCardFlag(1);
			device.setEnabled(true);
			DeviceListFragment g = (DeviceListFragment) fragments.get(1);
			g.refreshDeviceList(deviceManager.getDevices(), "");
		}

		private void showNoDeviceDialog() {
			ConfirmDialog.newInstance(1, getString(R.string.device_no_device), "").setListener(new ViewConvertListener(){
				@Override
				public void convert(ViewFinder holder, final BaseDialog dialog) {
					holder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setupCardDevice();
							dialog.dismiss();
						}
					});
				}
			}).setShowPosition(0).showDialog(getSupportFragmentManager());
		}

		/**
		 * Collects the IDs of known devices that have a model for the card search; devices without
		 * a model are skipped.
		 */
		private ArrayList collectDeviceIds() {
			ArrayList list = new ArrayList();
			for (int i=0; i<deviceManager.getDevices().size(); i++) {
				if (((Device) deviceManager.getDevices().get(i)).getDeviceModel() == null)
					continue;

				list.add(((Device) deviceManager.getDevices().get(i)).getDeviceModel().getDeviceID());
			}
			return list;
		}

		/**
		 * Asks the network for cards and merges each reply into the device list, creating a device
		 * for an unknown ID, and returns the devices that replied. Each one is marked connected,
		 * given the reply's address, card, size and Wi-Fi mode, then saved. Card parameters are
		 * applied only to newly created devices.
		 */
		private ArrayList discoverCards(boolean loadDisplay,int timeout) {
			ArrayList devices = new ArrayList();
			ArrayList<CardDiscoverResult> results = (ArrayList<CardDiscoverResult>) CommuController.getInstance().searchControlCards(collectDeviceIds(), loadDisplay, timeout, true);
			for (CardDiscoverResult result : results) {
				if (result.DeviceInfo == null)
					continue;

				Device device = deviceManager.findDevice(result.DeviceInfo.getDeviceId());
				boolean newDevice = false;
				if (device == null) {
					newDevice = true;
					device = deviceManager.addDeviceById(result.DeviceInfo.getDeviceId());
				}
				if (device == null)
					continue;

				devices.add(device);

				device.setConnected(true);
				device.getDeviceModel().setWiFiFixedCardIP(result.RemoteIP);
				device.getDeviceModel().setWiFiFixedPort(result.RemotePort);
				device.getDeviceModel().setCardID(result.DeviceInfo.getCardId());
				device.getDeviceModel().setCreateDate(result.DeviceInfo.getProductDate());
				device.getDeviceModel().setDisplayWidth(result.DeviceInfo.getDisplayWidth());
				device.getDeviceModel().setDisplayHeight(result.DeviceInfo.getDisplayHeight());
				device.getDeviceModel().setCurrentType((byte)(result.DeviceInfo.getCurrentType() & 0xFF));
				// A zero UI width or height means no UI size came back, so the physical size is
				// used: a 128 by 64 reply with a 0 by 0 UI size gives a UI size of 128 by 64.
				if (result.DeviceInfo.getUIDisplayWidth() != 0 && result.DeviceInfo.getUIDisplayHeight() != 0 )
				{
					device.getDeviceModel().setUiDisplayWidth(result.DeviceInfo.getUIDisplayWidth());
					device.getDeviceModel().setUiDisplayHeight(result.DeviceInfo.getUIDisplayHeight());
				}
				else
				{
					device.getDeviceModel().setUiDisplayWidth(result.DeviceInfo.getDisplayWidth());
					device.getDeviceModel().setUiDisplayHeight(result.DeviceInfo.getDisplayHeight());
				}


				// An unnamed device is named after its card plus the last 8 characters of its
				// device ID; this needs a known card and an ID at least 8 characters long.
				if (StringUtils.isNullOrEmpty(device.getDeviceModel().getDeviceName())) {
					CardInfo cardInfo = new CardInfo(MainActivity.this, device.getDeviceModel().getCardID());
					if (cardInfo.getCard() != null) {
						int len = device.getDeviceModel().getDeviceID().length();
						String deviceName = cardInfo.getCard().getCardName() + "_" + device.getDeviceModel().getDeviceID().substring(len - 8, len);
						device.getDeviceModel().setDeviceName(deviceName);
					}
				}

				String ssid = NetworkUtils.getSsid(getBaseContext());
				if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
					device.getDeviceModel().setWiFiSelectMode(true);
					device.getDeviceModel().setWiFiCardWiFiName(NetworkUtils.getSsid(getBaseContext()));
				} else {
					device.getDeviceModel().setWiFiSelectMode(false);
				}

				if (newDevice && result.DeviceParams != null)
					device.applyCardParam(result.DeviceParams);

				device.saveDeviceToDatabase();
			}

			return devices;
		}
		
		/**
		 * Starts detection on every device, runs a discovery without display data, updates devices
		 * that are connected but did not reply, then cancels detection on all of them.
		 */
		private void refreshDevices() {
			for (int i=0; i<deviceManager.getDevices().size(); i++) {
				((Device) deviceManager.getDevices().get(i)).startDetectCard(3000);
			}

			ArrayList selectedDevices = discoverCards(false, 5000);

			// Because the device list can grow during discovery, each loop rereads its size on
			// every pass.
			for (int i = 0; i < deviceManager.getDevices().size(); i++) {
				Device device = (Device) deviceManager.getDevices().get(i);
				if (selectedDevices.contains(device))
					continue;

				if (!device.isConnected())
					continue;

				String ssid = NetworkUtils.getSsid(getBaseContext());
				if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
					device.getDeviceModel().setWiFiSelectMode(true);
					device.getDeviceModel().setWiFiCardWiFiName(NetworkUtils.getSsid(getBaseContext()));
				} else {
					device.getDeviceModel().setWiFiSelectMode(false);
				}

				device.saveDeviceToDatabase();
			}

			for (int i=0; i<deviceManager.getDevices().size(); i++) {
				((Device) deviceManager.getDevices().get(i)).cancelDetect();
			}
		}

		/**
		 * Retries in the same mode without the Wi-Fi wait; only the wait sets needLocationPrompt,
		 * so the retry cannot send control back here.
		 */
		private void restartSearch() {
			searchTask = new SearchCardTask();
			searchTask.mode = mode;
			searchTask.waitForNetwork = false;
			searchTask.execute(new Integer[0]);
		}

		/**
		 * OK opens the system location settings. Cancel dismisses and starts a new search in the
		 * same mode without waiting.
		 */
		private void showLocationDialog() {
			SetLocationDialog.newInstance(getString(R.string.message_set_location), "").setConvertListener(new ViewConvertListener(){
				@Override
				public void convert(ViewFinder holder, final BaseDialog dialog) {
					holder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							Intent loIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(loIntent);
						}
					});
					holder.setClickListener(R.id.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							searchTask = new SearchCardTask();
							searchTask.mode = mode;
							searchTask.waitForNetwork = false;
							searchTask.execute(new Integer[0]);
						}
					});
				}
			}).setShowPosition(0).showDialog(getSupportFragmentManager());
		}
		
		/**
		 * OK opens Wi-Fi settings; the task was already marked aborted in onPreExecute, so no
		 * search runs alongside.
		 */
		private void showWifiDialog() {
			ConfirmDialog.newInstance(1, getString(R.string.message_set_wifi), "").setListener(new ViewConvertListener(){
				@Override
				public void convert(ViewFinder holder, final BaseDialog dialog) {
					holder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent loIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
							startActivity(loIntent);
							dialog.dismiss();
						}
					});
				}
			}).setShowPosition(0).showDialog(getSupportFragmentManager());
		}

		/**
		 * Reuses one non-cancelable dialog per task until dismissProgressDialog drops it.
		 */
		private void showProgressDialog() {
			if (progressDialog == null) {
				progressDialog = new CommonProgressDialog(MainActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.message_search_device));
			}

			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return search((Integer[]) params);
		}


		/**
		 * Optionally waits for Wi-Fi, then reloads saved devices, marks them all disconnected and
		 * probes the network, so only cards found in this run end up connected. The return value
		 * is always null.
		 */
		protected Integer search(Integer... params) {
			if (aborted)
				return null;

			try {
				if (isCancelled())
					return null;

				String ssid = NetworkUtils.getSsid(MainActivity.this);
				// If Wi-Fi is connected, there is one 100 ms pause and the search goes on. If not,
				// the loop pauses 100 ms per round and stops waiting after 50 rounds, about 5
				// seconds. In both cases an empty SSID, read before the wait, aborts with a
				// location prompt.
				if (this.waitForNetwork) {
					// 等待wifi
					int count = 0;
					while (true) {
						if (isCancelled())
							return null;

						if (NetworkUtils.isWifiConnected(MainActivity.this)) {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {
							}
						} else {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {
							}

							count++;

							if (count != 50)
								continue;
						}

						if (StringUtils.isNullOrEmpty(ssid)) {
							needLocationPrompt = true;
							aborted = true;
							return null;
						}

						break;
					}
				}

				long currTime = System.currentTimeMillis();

				deviceManager.loadDevices();
				for (int i=0; i<deviceManager.getDevices().size(); i++) {
					((Device) deviceManager.getDevices().get(i)).setConnected(false);
				}

				// A local or known SSID gets a full discovery with display data; any other network
				// gets detection plus a discovery without it.
				if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
					discoverCards(true, 5000);
				} else {
					refreshDevices();
				}

				Logger.logDebug("search take:" + (System.currentTimeMillis()-currTime));
			} catch (Exception ex) {
				// A failure is only printed, so the task still finishes through handleResult.
				ex.printStackTrace();
			}

			return null;
		}


		/**
		 * Aborted runs end here, either asking for location or retrying when location is already
		 * on. Otherwise the device list is redrawn, and mode 2 shows the picker or a no-selection
		 * message, while mode 1 prompts when no device is known.
		 */
		protected void handleResult(Integer result) {
			dismissProgressDialog();

			if (aborted) {
				if (needLocationPrompt) {
					if (!NetworkUtils.isLocationEnabled(MainActivity.this)) {
						showLocationDialog();
					} else {
						restartSearch();
					}
				}

				return;
			}

			DeviceListFragment g = (DeviceListFragment) fragments.get(1);
			g.refreshDeviceList(deviceManager.getDevices(), "");
			
			if (mode == 2) {
				ArrayList items = buildSelectorItems();
				if (items.size() > 0)
					showSelectDeviceDialog(items);
				else
					ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_no_select));
			}else if (mode == 1) {
				if (deviceManager.getDevices().size() == 0)
					showNoDeviceDialog();
			}
		}

		/**
		 * Dismiss errors are ignored, and the field is cleared so a later show builds a new
		 * dialog.
		 */
		public void dismissProgressDialog() {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
				}

				progressDialog = null;
			}
		}
		
		@Override
		protected void onCancelled() {
			// On cancel the list is still redrawn with whatever state the devices had reached.
			dismissProgressDialog();
			DeviceListFragment g = (DeviceListFragment) fragments.get(1);
			g.refreshDeviceList(deviceManager.getDevices(), "");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}		

		@Override
		protected void onPreExecute() {
			showProgressDialog();

			aborted = false;
			WifiHelper wifi = new WifiHelper(MainActivity.this);
			wifi.startScan();
			if (wifi.getWifiState() == 1) {
				showWifiDialog();
				aborted = true;
			}
		}
	}
	/**
	 * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for a
	 * position. instantiateItem writes back the instance it actually returns, so after a restore
	 * the slots hold the restored fragments instead of unused new ones.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fragmentManager;

		MainPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = (Fragment)fragments.get(position);
			if (f == null) {
				f = createFragment(position);
			}

			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment)super.instantiateItem(container, position);
			if (f != fragments.get(position)) {
				fragments.set(position, f);
			}

			return f;
		}
	}
}
