/*
 * Edits a device's brightness on two pages, a fixed level and a timed schedule, shown as tabs over
 * a ViewPager. The DeviceModel is either restored from saved state or loaded from the "DeviceId"
 * in the intent. Both page fragments read and change that same object through getDeviceModel. The
 * model's light select mode decides which page opens first. Leaving by the back controls or the
 * back key saves the current page; Send saves it and opens SendActivity with a command code that
 * depends on the page.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class DeviceBrightnessActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private TextView deviceNameText;
    private TextView deviceInfoText;
    private LinearLayout fixedTab;
    private LinearLayout timerTab;
    private FKViewPager viewPager;
    private LinearLayout sendButton;
    private TextView ssidText;

    /**
     * Two slots: index 0 holds the fixed fragment and index 1 the timer fragment. The slots start
     * as null and are filled by restoration, getItem or instantiateItem.
     */
    private List fragments = new ArrayList();

    private DeviceModel deviceModel = null;
    private Device device = null;


    private void showInitialPage() {
        titleText.setText(getString(R.string.settings_brightness_title));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_title));
        leftIcon.setVisibility(View.VISIBLE);

        // Mode false opens the fixed page and true opens the timer page; this matches the fixed
        // fragment storing false when it saves a level.
        if (deviceModel.getLightSelectMode() == false) {
            viewPager.setCurrentItem(0);
        }
        else {
            viewPager.setCurrentItem(1);
        }
    }

    private void loadDevice() {

        // After a restore, the saved model is used as it is, so values held in it are kept rather
        // than reloaded through the device id.
        if (deviceModel!= null) {
            device = new Device(this, deviceModel);
            return;
        }

        Map map = (Map) getIntent().getSerializableExtra("map");
        String deviceId = (String) map.get("DeviceId");

        device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();
    }

    private void saveAndFinish() {
        // Only the page currently shown is saved; edits on the other page are not stored by this
        // call.
        if (viewPager.getCurrentItem() == 0) {
            ((DeviceBrightnessFixedFragment) fragments.get(0)).saveBrightness();
        }
        else {
            ((DeviceBrightnessTimerFragment) fragments.get(1)).saveSettings();
        }

        ActivityUtils.finishWithSlideRight(this);
    }

    private void resetTabColors() {
        int unselectColor = ContextCompat.getColor(this, R.color.tab_background_color);

        TextView textView = fixedTab.findViewById(R.id.settings_tv_brightness_fixed);
        textView.setTextColor(Color.BLACK);
        fixedTab.findViewById(R.id.settings_underline_brightness_fixed).setBackgroundColor(unselectColor);

        textView = timerTab.findViewById(R.id.settings_tv_brightness_timer);
        textView.setTextColor(Color.BLACK);
        timerTab.findViewById(R.id.settings_underline_brightness_timer).setBackgroundColor(unselectColor);

    }

    private void setupPagerAdapter() {
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {

                Fragment fragment = (Fragment) fragments.get(position);
                // A slot stays null until a fragment exists for its position, so the fragment is
                // created on first use.
                if (fragment == null) {
                    fragment = createFragment(position);
                }

                return fragment;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation, the FragmentManager can return an existing fragment instead of
                // calling getItem. Storing it keeps the slot pointing at the fragment on screen,
                // which saveAndFinish and onActivityResult cast and call.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragment != fragments.get(position)) {
                    fragments.set(position, fragment);
                }

                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private void showDeviceInfo() {
        String deviceName = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceNameText.setText(deviceName);
        deviceInfoText.setText(device.getUiSizeText());
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        fixedTab.setOnClickListener(this);
        timerTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing to do
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing to do

            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs are reset to black text and the unselected underline before the new
                // tab turns green.
                resetTabColors();
                highlightTab(position);
            }
        });
        sendButton.setOnClickListener(this);
    }

    private void highlightTab(int position) {
        int selectColor = ContextCompat.getColor(this, R.color.green);
        if (position == 0) {
            TextView textView = fixedTab.findViewById(R.id.settings_tv_brightness_fixed);
            textView.setTextColor(selectColor);
            fixedTab.findViewById(R.id.settings_underline_brightness_fixed).setBackgroundColor(selectColor);
        }
        else if (position == 1) {
            TextView textView = timerTab.findViewById(R.id.settings_tv_brightness_timer);
            textView.setTextColor(selectColor);
            timerTab.findViewById(R.id.settings_underline_brightness_timer).setBackgroundColor(selectColor);
        }
    }

    private void refreshSsid() {
        String ssid = NetworkUtils.getWifiSsid(this);
        // An empty SSID hides the label instead of showing blank text.
        if (ssid.equals("")) {
            ssidText.setVisibility(View.GONE);
        }
        else {
            ssidText.setVisibility(View.VISIBLE);
            ssidText.setText(ssid);
        }
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;

        // Positions other than 0 and 1 return null and fill no slot.
        switch (position) {
            case 0:
                fragment = new DeviceBrightnessFixedFragment();
                fragments.set(0, fragment);
                break;
            case 1:
                fragment = new DeviceBrightnessTimerFragment();
                fragments.set(1, fragment);
                break;
        }

        return fragment;
    }

    private void initViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        deviceNameText = findViewById(R.id.settings_device_name);
        deviceInfoText = findViewById(R.id.settings_device_info);
        viewPager = findViewById(R.id.settings_brightness_viewpager);
        fixedTab = findViewById(R.id.settings_tab_brightness_fixed);
        timerTab = findViewById(R.id.settings_tab_brightness_timer);
        sendButton = findViewById(R.id.send);
        ssidText = findViewById(R.id.wifi_ssid);

        // The two null slots are added first because List.set only works on existing indices;
        // calling set on an empty list would throw.
        fragments.add(null);
        fragments.add(null);
        // Reuse fragments restored by the fragment manager
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) {
            return;
        }

        // Any restored fragment that is not the fixed one is stored as the timer fragment.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof DeviceBrightnessFixedFragment) {
                fragments.set(0, fragment);
            }
            else {
                fragments.set(1, fragment);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result goes to the timer fragment only when it is RESULT_OK and the timer page is
        // showing; the request code is passed through unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (viewPager.getCurrentItem() != 1) {
            return;
        }

        DeviceBrightnessTimerFragment fragment = (DeviceBrightnessTimerFragment) fragments.get(1);
        fragment.handleTimerResult(requestCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                saveAndFinish();
                break;
            case R.id.settings_tab_brightness_fixed:
                viewPager.setCurrentItem(0);
                break;
            case R.id.settings_tab_brightness_timer:
                viewPager.setCurrentItem(1);
                break;
            case R.id.send: {
                Map<String, Object> map = new HashMap<>();
                // The page is saved first so that the model passed to SendActivity holds the new
                // values. The fixed page sends command 131123 and the timer page sends 131124.
                if (viewPager.getCurrentItem() == 0) {
                    ((DeviceBrightnessFixedFragment) fragments.get(0)).saveBrightness();

                    map.put("CommandType", 131123);
                    map.put("DeviceModel", deviceModel);
                }
                else {
                    ((DeviceBrightnessTimerFragment) fragments.get(1)).saveSettings();

                    map.put("CommandType", 131124);
                    map.put("DeviceModel", deviceModel);
                }

                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deviceModel must be restored before loadDevice runs, because loadDevice reuses it.
        if (savedInstanceState != null) {
            deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
        }

        setContentView(R.layout.device_brightness);

        // loadDevice comes before the pager is set up because the fixed fragment reads
        // getDeviceModel when it builds its view.
        loadDevice();
        initViews();
        setupPagerAdapter();
        bindListeners();
        showInitialPage();
        showDeviceInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the current page and finishes, then still passes the event on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSsid();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored so that a recreated activity can reuse this model in loadDevice.
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Fragments read and change this same instance, so their edits reach the model that Send
     * passes on.
     */
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }
}
