/*
 * Shows the power settings of one device, with a fixed tab and a timer tab hosted in a two-page
 * ViewPager. The DeviceModel comes from saved instance state or, on a fresh start, from a Device
 * loaded by the DeviceId in the intent map. It is saved again in onSaveInstanceState. The
 * fragments list holds the two page fragments by position so the send and exit paths can call into
 * the page that is showing. Send asks that page to save and then launches SendActivity with a
 * command type chosen from the model's power mode and status, while back saves and closes.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.user.FKViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.NetworkUtils;

// 电源管理
public class DevicePowerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private TextView leftTitleView;
    private ImageView leftIconView;

    private TextView deviceNameView;
    private TextView deviceInfoView;

    private LinearLayout fixedTabLayout;
    private LinearLayout timerTabLayout;

    private FKViewPager powerViewPager;

    private LinearLayout sendLayout;

    private TextView wifiSsidView;

    private DeviceModel deviceModel;

    /**
     * Slot 0 holds the fixed fragment and slot 1 the timer fragment. A null slot is filled when
     * the adapter first asks for that page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private Device device = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved model is used, and loadDevice then wraps it instead of
        // loading the device again by id.
        if (savedInstanceState != null) {
            deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
        }

        setContentView(R.layout.device_power);

        // initViews must run first because it seeds the fragment slots the adapter reads. The
        // adapter must be set, and loadDevice must have run, before applyTitleAndMode picks the
        // page from the model's power mode.
        initViews();
        setupPagerAdapter();
        bindListeners();

        loadDevice();

        applyTitleAndMode();

        showDeviceInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (deviceModel != null) outState.putSerializable("DeviceModel", deviceModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left: {
                saveAndExit();
                break;
            }
            case R.id.settings_tab_power_fixed: {
                powerViewPager.setCurrentItem(0);
                break;
            }
            case R.id.settings_tab_power_timer: {
                powerViewPager.setCurrentItem(1);
                break;
            }
            case R.id.send: {
                // Only the page on screen is saved. On the timer page, a false result from
                // canExitTimer or isTimerSettingValid returns before anything is sent.
                if (powerViewPager.getCurrentItem() == 0) {
                    // 固定电源
                    DevicePowerFixedFragment fragment = (DevicePowerFixedFragment) fragments.get(0);
                    fragment.savePowerSettings();
                } else {
                    // 定时电源
                    DevicePowerTimerFragment fragment = (DevicePowerTimerFragment) fragments.get(1);
                    fragment.applyTimerValues();
                    if (!fragment.canExitTimer()) return;

                    if (!fragment.isTimerSettingValid()) return;
                    fragment.saveTimerSettings();
                }
                Map<String, Object> extraMap = new HashMap<>();

                // A true getPowerSelectMode selects the timer command type. Otherwise
                // getPowerStatus picks one of the two fixed command types passed to SendActivity.
                if (deviceModel.getPowerSelectMode()) {
                    // 定时模式，发送定时命令
                    extraMap.put("CommandType", 53);
                } else {
                    // 固定模式，根据状态，发送打开/关闭命令
                    if (deviceModel.getPowerStatus()) {
                        extraMap.put("CommandType", 131121);
                    } else {
                        extraMap.put("CommandType", 131122);
                    }
                }

                extraMap.put("DeviceModel", deviceModel);
                // No result is requested, so this screen stays open after the send.
                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, extraMap);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SSID is refreshed on every resume, so it reflects network changes made while the
        // screen was in the background.
        updateWifiSsid();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // KEYCODE_BACK = 4
        if (keyCode == 4) {
            // 返回并保存修改
            saveAndExit();
        }

        // Every key is consumed here. Only back has an effect: it saves and closes through
        // saveAndExit.
        return true;
    }

    /**
     * Public accessor for the model that the send and save paths read.
     */
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv_title);

        leftTitleView = (TextView) findViewById(R.id.title_tv_left);
        leftIconView = (ImageView) findViewById(R.id.title_iv_left);
        deviceNameView = (TextView) findViewById(R.id.settings_device_name);
        deviceInfoView = (TextView) findViewById(R.id.settings_device_info);

        powerViewPager = (FKViewPager) findViewById(R.id.settings_power_viewpager);
        fixedTabLayout = (LinearLayout) findViewById(R.id.settings_tab_power_fixed);
        timerTabLayout = (LinearLayout) findViewById(R.id.settings_tab_power_timer);

        sendLayout = (LinearLayout) findViewById(R.id.send);

        wifiSsidView = (TextView) findViewById(R.id.wifi_ssid);

        // Two null placeholders fix the page count at two before any fragment exists.
        fragments.add(null);
        fragments.add(null);

        // After recreation the FragmentManager may already hold the page fragments, and each one
        // is put back in its slot. Any fragment that is not the fixed one goes to slot 1. On a
        // fresh start the list is empty and both slots stay null.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments == null) return;
        for (int i = 0; i < allFragments.size(); i++) {
            if (allFragments.get(i) instanceof DevicePowerFixedFragment) {
                fragments.set(0, allFragments.get(i));
            } else {
                fragments.set(1, allFragments.get(i));
            }
        }
    }

    /**
     * Creates the fragment for a page and records it in its slot. Positions other than 0 and 1
     * return null.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new DevicePowerFixedFragment();
                fragments.set(0, fragment);
                break;
            case 1:
                fragment = new DevicePowerTimerFragment();
                fragments.set(1, fragment);
                break;
        }

        return fragment;
    }

    private void setupPagerAdapter() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the cached fragment, creating it lazily only when its slot is still
                // null.
                Fragment fragment = fragments.get(position);
                if (fragment == null) {
                    fragment = createFragment(position);
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may reuse a fragment found by tag without calling getItem.
                // The slot is therefore overwritten with the instance actually shown, so send and
                // save reach the fragment on screen.
                Fragment f = (Fragment) super.instantiateItem(container, position);
                if (f != fragments.get(position)) fragments.set(position, f);
                return f;
            }
        };

        powerViewPager.setAdapter(adapter);
    }

    private void bindListeners() {
        leftTitleView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        fixedTabLayout.setOnClickListener(this);
        timerTabLayout.setOnClickListener(this);

        powerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab styling follows the page, including when the user swipes instead of tapping
                // a tab.
                resetTabColors();
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sendLayout.setOnClickListener(this);
    }

    private void applyTitleAndMode() {
        titleView.setText(getString(R.string.settings_power_title));

        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.settings_title));
        leftIconView.setVisibility(View.VISIBLE);

        // The opening page follows the stored mode: fixed (page 0) when the select mode is false,
        // timer (page 1) otherwise.
        if (!deviceModel.getPowerSelectMode()) {
            powerViewPager.setCurrentItem(0);
        } else {
            powerViewPager.setCurrentItem(1);
        }
    }

    private void resetTabColors() {
        // Sets both tabs back to black text and an underline in the tab background colour before
        // one tab is highlighted.
        int colorTabBg = ContextCompat.getColor(this, R.color.tab_background_color);
        // 重置固定电源
        TextView tvFixed = (TextView) fixedTabLayout.findViewById(R.id.settings_tv_power_fixed);
        tvFixed.setTextColor(Color.BLACK);
        View viewFixed = fixedTabLayout.findViewById(R.id.settings_underline_power_fixed);
        viewFixed.setBackgroundColor(colorTabBg);

        // 重置定时电源
        TextView tvTimer = (TextView) timerTabLayout.findViewById(R.id.settings_tv_power_timer);
        tvTimer.setTextColor(Color.BLACK);
        View viewTimer = timerTabLayout.findViewById(R.id.settings_underline_power_timer);
        viewTimer.setBackgroundColor(colorTabBg);
    }

    private void highlightTab(int position) {
        // Colours the text and underline of the selected tab green. Positions other than 0 and 1
        // leave both tabs in the reset style.
        int colorTabHl = ContextCompat.getColor(this, R.color.green);
        switch (position) {
            case 0: {
                TextView tvFixed = (TextView) fixedTabLayout.findViewById(R.id.settings_tv_power_fixed);
                tvFixed.setTextColor(colorTabHl);
                View viewFixed = fixedTabLayout.findViewById(R.id.settings_underline_power_fixed);
                viewFixed.setBackgroundColor(colorTabHl);
                break;
            }
            case 1: {
                // 定时
                TextView tvTimer = (TextView) timerTabLayout.findViewById(R.id.settings_tv_power_timer);
                tvTimer.setTextColor(colorTabHl);
                View viewTimer = timerTabLayout.findViewById(R.id.settings_underline_power_timer);
                viewTimer.setBackgroundColor(colorTabHl);
                break;
            }
        }
    }

    private void updateWifiSsid() {
        // Hides the label when getWifiSsid returns an empty string; otherwise shows the network
        // name.
        String wifiSsid = NetworkUtils.getWifiSsid(this);
        if (wifiSsid.equals("")) {
            wifiSsidView.setVisibility(View.GONE);
        } else {
            wifiSsidView.setVisibility(View.VISIBLE);
            wifiSsidView.setText(wifiSsid);
        }
    }

    private void loadDevice() {
        // With a restored model the Device is built from it directly. Otherwise the intent map
        // must supply DeviceId, and the model is taken from the loaded Device.
        if (deviceModel != null) { device = new Device(this, deviceModel); return; }
        Map<String, Object> params = (Map<String, Object>) getIntent().getSerializableExtra("map");
        String deviceId = (String) params.get("DeviceId");
        device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();
    }

    private void showDeviceInfo() {
        // Header text is the device-name prefix string plus the device name, followed by the size
        // text the Device produces.
        String deviceText = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceNameView.setText(deviceText);
        deviceInfoView.setText(device.getUiSizeText());
    }

    private void saveAndExit() {
        // Saves the page on screen the same way send does, but without the isTimerSettingValid
        // check. Only canExitTimer can keep the screen open, and nothing is sent from here.
        if (powerViewPager.getCurrentItem() == 0) {
            DevicePowerFixedFragment fragment = (DevicePowerFixedFragment) fragments.get(0);
            fragment.savePowerSettings();
        } else {
            DevicePowerTimerFragment fragment2 = (DevicePowerTimerFragment) fragments.get(1);
            fragment2.applyTimerValues();
            if (!fragment2.canExitTimer()) return;

            fragment2.saveTimerSettings();
        }

        ActivityUtils.finishWithSlideRight(this);
    }
}
