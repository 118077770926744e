/*
 * Lets the user configure networking for a device's card over two tabs. The first tab sets up the
 * card's own hotspot or the router it should join. The second sets the wired network card's
 * address and DNS. A Device is built from a restored model or from the intent's DeviceID. Its
 * DeviceModel fills the fields, and switches, popups and validators write back into it. The model
 * is then handed to SendActivity as a command map, and a true status in the reply makes
 * saveDeviceSettings write it to the database. The updatingFromCode flag lets programmatic setText
 * and setChecked calls pass every listener untouched. A single cached scan list feeds the
 * router-name picker, default names and the duplicate-name check.
 */
package com.fk189.fkplayer.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.popup.CommonPopup;
import app.popup.PopupItem;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.DatabaseManager;

import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.ActivityUtils;
import app.util.StringUtils;

/**
 * The activity is its own click listener. Switch and popup listeners are anonymous objects held in
 * fields, and the text watchers are registered inline in bindListeners. In onCreate, bindViews,
 * initHeader and bindListeners must all run before loadDevice. loadDevice writes into the views
 * those steps find and into the connection-mode popup that bindListeners creates.
 */
public class DeviceWifiActivity extends BaseActivity implements View.OnClickListener {
    /**
     *WiFi设置 Activity
     */

    //WiFi设置Tab
    private LinearLayout wifiTab;
    private LinearLayout netTab;
    /**
     * wifiView and netView are the two tab bodies. initHeader and the tab clicks in onClick show
     * one and hide the other, and currentTabIndex records which one is showing.
     */
    private LinearLayout wifiView;
    private LinearLayout netView;

    //WiFi设置
    private SwitchView wifiSettingsSwitch;
    /**
     * Hidden or shown by setWifiSettingsEnabled, together with the enabled state and colour of the
     * shared Set button.
     */
    private LinearLayout wifiSettingsLayout;
    private TextView wifiConnectModeText;
    /**
     * applyWifiConnectMode shows directLayout for mode 0 and wlanLayout for the router modes, and
     * hides both for mode 100.
     */
    private LinearLayout directLayout;
    /**
     * The hotspot name for direct mode. Its watcher protects the leading card-name prefix.
     * validateCardWifiInput copies it into the model only when a send passes all checks.
     */
    private EditText cardSsidEdit;
    private EditText cardPasswordEdit;
    private LinearLayout wlanLayout;
    private EditText wlanSsidEdit;
    private EditText wlanPasswordEdit;
    private TextView wlanWifiNameText;
    private TextView wlanWifiPasswordText;
    private RelativeLayout wlanSsidLayout;
    /**
     * Each address uses four one-octet boxes: card IP, subnet mask and gateway for router mode
     * with a manual IP. Watchers keep each box within 0 to 255 and move focus along.
     * validateWlanInput joins the boxes with dots.
     */
    private EditText cardIpPart1Edit;
    private EditText cardIpPart2Edit;
    private EditText cardIpPart3Edit;
    private EditText cardIpPart4Edit;
    private EditText cardSubnetPart1Edit;
    private EditText cardSubnetPart2Edit;
    private EditText cardSubnetPart3Edit;
    private EditText cardSubnetPart4Edit;
    private EditText cardGatewayPart1Edit;
    private EditText cardGatewayPart2Edit;
    private EditText cardGatewayPart3Edit;
    private EditText cardGatewayPart4Edit;
    /**
     * Filled in applyWifiConnectMode for manual-IP mode from the model's port, with 1818 passed as
     * the fallback. validateWlanInput accepts up to five digits whose value is not above 65536.
     */
    private EditText wlanPortEdit;
    /**
     * Checked means router mode 1 (DHCP) and unchecked means mode 2 (manual IP). wifiDhcpListener
     * stores that mode and redraws the layouts.
     */
    private SwitchView wlanDhcpSwitch;
    /**
     * Holds the card IP, subnet, gateway and port boxes. It is hidden for mode 1 and shown for
     * mode 2.
     */
    private LinearLayout wlanIpLayout;

    //网络设置
    private SwitchView netSettingsSwitch;
    /**
     * The wired-tab panel, shown or hidden by setNetSettingsEnabled as netSettingsSwitch changes.
     */
    private LinearLayout netSettingsLayout;
    /**
     * Despite its prefix, this switch belongs to the wired tab. wlanDhcpListener stores it as
     * NetSetDhcp and hides wlanIpSettingsLayout while it is checked. sendNetSettings validates the
     * wired IP boxes only while it is unchecked.
     */
    private SwitchView wlanIpDhcpSwitch;
    private LinearLayout wlanIpSettingsLayout;
    /**
     * Filled by loadNetIpFields from the model's NetSet addresses. Their watchers report a value
     * over 255 with a long toast instead of the dialog used on the Wi-Fi tab.
     */
    private EditText netIpPart1Edit;
    private EditText netIpPart2Edit;
    private EditText netIpPart3Edit;
    private EditText netIpPart4Edit;
    private EditText netSubnetPart1Edit;
    private EditText netSubnetPart2Edit;
    private EditText netSubnetPart3Edit;
    private EditText netSubnetPart4Edit;
    private EditText netGatewayPart1Edit;
    private EditText netGatewayPart2Edit;
    private EditText netGatewayPart3Edit;
    private EditText netGatewayPart4Edit;
    /**
     * Checked means automatic DNS. wlanDnsListener stores it as NetSetDnsAuto, and sendNetSettings
     * checks the four DNS boxes only while it is off.
     */
    private SwitchView wlanDnsSwitch;
    private LinearLayout wlanDnsSettingsLayout;
    private EditText netDnsPart1Edit;
    private EditText netDnsPart2Edit;
    private EditText netDnsPart3Edit;
    private EditText netDnsPart4Edit;

    /**
     * Shows the name of the Wi-Fi network the phone is on. showCurrentSsid refreshes it on every
     * onResume and hides it when the name is empty.
     */
    private TextView wifiSsidText;
    /**
     * One button serves both tabs. Its enabled state and orange or gray colour follow whichever
     * tab's master switch was applied last.
     */
    private LinearLayout wifiSetButton;

    //数据
    private Device device = null;
    /**
     * Created lazily by showWlanSsidPicker on the first tap of the router-name row, then cleared
     * and refilled on every later tap.
     */
    private CommonPopup wlanSsidPicker = null;
    /**
     * Built once in initConnectModePicker. Its item positions 0, 1 and 2 stand for connection
     * modes 0, 1 and 100.
     */
    private CommonPopup connectModePicker = null;
    /**
     * Raised around every programmatic setText or setChecked, and for the whole of onCreate. While
     * it is true, every watcher and switch or popup listener in this class returns at once. Code
     * that edits fields must set it and clear it the same way, or the watchers will rewrite the
     * text, move focus or change the model.
     */
    private boolean updatingFromCode = false;
    /**
     * When this is 2, applyWifiConnectMode greys out the router name and password and returns
     * early. onClick also refuses to open the name picker. It starts at 1.
     */
    private byte wifiRouterMode = 1;
    /**
     * A raw list of ScanResult filled by scanWifiNetworks. It stays null until the first scan.
     * Callers rescan only while it is null or empty, so a non-empty result is reused for the rest
     * of the activity's life.
     */
    private ArrayList scanResults = null; //搜索到的WiFi列表

    /**
     * 0 for the Wi-Fi tab and 1 for the wired tab. The Set button uses it to choose between
     * sendWifiSettings and sendNetSettings.
     */
    private int currentTabIndex = 0;

    private TextView titleText;
    private TextView leftTitleText;
    private ImageView leftIconImage;
    /**
     * Filled by updateDeviceTitle with a label plus the device name, and with the size text from
     * Device.
     */
    private TextView deviceNameText;
    private TextView deviceInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept true for the whole setup. The setChecked and setText calls made by loadDevice and
        // its helpers therefore never reach the listeners, which would otherwise write back into
        // the model or pop validation dialogs.
        updatingFromCode = true;

        //恢复保存的数据
        if (savedInstanceState != null) {
            // A model restored here makes loadDevice skip the intent, so it is not read
            // again.
            DeviceModel model = (DeviceModel)savedInstanceState.getSerializable("DeviceModel");
            // Only a non-null restored model replaces the device. Otherwise device stays null and
            // loadDevice falls back to the intent.
            if (model != null) {
                device = new Device(this, model);
            }
        }

        //初始化Layout
        setContentView(R.layout.device_wifi);

        //绑定UI
        bindViews();

        //初始化UI
        initHeader();
        // Must run before loadDevice, because it creates connectModePicker (through
        // initConnectModePicker) and loadDevice calls setSelectedIndex on it.
        bindListeners();

        //加载数据
        loadDevice();
        // loadDevice also updates the title, so this call repeats it.
        updateDeviceTitle();

        // Lowered only after loading, so from here on user edits go through the watchers and
        // listeners.
        updatingFromCode = false;

    }

    //按下BACK键
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // The method returns true for every key code, so besides BACK becoming finishWithResult,
        // no key event continues to the default handling.
        if (paramInt == KeyEvent.KEYCODE_BACK)
            finishWithResult();
        return true;
    }

    //保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the serializable model so that a recreated activity rebuilds Device from it,
        // instead of reloading by ID. Values already copied into the model survive rotation.
        if (device.getDeviceModel() != null) {
            outState.putSerializable("DeviceModel", device.getDeviceModel());
        }

        super.onSaveInstanceState(outState);
    }

    //显示当前WiFi名称
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here, not only in onCreate, means a network change made while the screen was
        // in the background shows up when it comes back.
        showCurrentSsid();
    }

    //接收SendActivity返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);

        // Request codes 1 and 2 are the ones sendWifiSettings and sendNetSettings pass to
        // SendActivity. Code 0 starts a background wait for connectivity instead.
        switch (requestCode) {
            case 0:
                // The Integer[] is passed to execute as its whole varargs array. That is why
                // doInBackground can cast its Object[] parameter back to Integer[].
                new WifiWaitTask().execute(new Integer[]{0});
                break;
            case 1: //WiFi设置
            {
                // The database is written only when SendActivity returns a true status. A false or
                // missing status leaves the stored row as it was, even though the validator
                // already copied new values into the in-memory model.
                if (data != null && data.hasExtra("WifiSettingStatus")) {
                    Boolean result = (Boolean)data.getSerializableExtra("WifiSettingStatus");
                    if (result) {
                        saveDeviceSettings();
                    }
                }
                break;
            }
            case 2: //网卡设置
            {
                if (data != null && data.hasExtra("NetSettingStatus")) {
                    Boolean result = (Boolean)data.getSerializableExtra("NetSettingStatus");
                    if (result) {
                        // Same save path as the Wi-Fi case. saveDeviceSettings also copies the
                        // wired card IP into the Wi-Fi fixed IP before writing.
                        saveDeviceSettings();
                    }
                }
                break;
            }
        }

    }

    //点击处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                finishWithResult();
                break;
            case R.id.settings_tab_wifi:
                // Both tabs are reset to black text and a background-coloured underline before the
                // chosen tab turns green, so only one tab looks selected.
                resetTabColors();
                highlightTab(0);
                wifiView.setVisibility(View.VISIBLE);
                netView.setVisibility(View.GONE);

                currentTabIndex = 0;

                // The Set button is shared, so switching tabs reapplies this tab's master switch
                // to the button's enabled state and colour. When no hotspot name is saved, this
                // call also puts a fresh suggestion into cardSsidEdit.
                setWifiSettingsEnabled(this.wifiSettingsSwitch.isChecked());
                break;
            case R.id.settings_tab_net:
                resetTabColors();
                highlightTab(1);
                wifiView.setVisibility(View.GONE);
                netView.setVisibility(View.VISIBLE);

                currentTabIndex = 1;

                // Same refresh for the wired tab. setNetSettingsEnabled can also rewrite
                // cardSsidEdit on the other tab.
                setNetSettingsEnabled(this.netSettingsSwitch.isChecked());
                break;
            case R.id.settings_wifi_connect_mode:
                connectModePicker.showBelowAnchor(wifiSettingsSwitch);
                break;
            case R.id.settings_wifi_wlan_ssid_layout:
                // With wifiRouterMode 2, tapping the router-name row does nothing. Otherwise the
                // picker's item list is rebuilt before it is shown below the mode text.
                if (wifiRouterMode != 2) {
                    showWlanSsidPicker();
                    wlanSsidPicker.showBelowAnchor(wifiConnectModeText);
                }
                break;
            case R.id.settings_wifi_set: {
                // Index 0 sends the Wi-Fi command after validating for the current connection
                // mode, and index 1 sends the wired command. Any other index leaves the button
                // without effect.
                switch (currentTabIndex) {
                    case 0: //WiFi设置
                        sendWifiSettings();
                    break;
                    case 1: //网卡设置
                        sendNetSettings();
                        break;
                    default:
                    break;
                }
                break;
            }
        }
    }

    /**
     * The launching intent must carry a serializable map in the "map" extra with a String DeviceID
     * entry. It is read only when no model was restored.
     */
    private void loadDevice() {
        if (device == null) {
            Intent intent = getIntent();
            Map<String, Object> dataMap = (Map<String, Object>)intent.getSerializableExtra("map");

            String DeviceID = (String)dataMap.get("DeviceID");

            device = new Device(this, DeviceID);
        }
        // Forces wired DHCP on at every load, matching wlanIpDhcpSwitch, which initHeader checks.
        device.getDeviceModel().setNetSetDhcp(true);

        // Draws the mode-specific layouts and fills their fields first. When
        // setWifiSettingsEnabled then shows the panel, the fields already hold values.
        applyWifiConnectMode(device.getDeviceModel().getWiFiConnectMode());
        loadNetIpFields();

        // The switch and panel both come from the model's WiFiSetView flag. Because
        // updatingFromCode is still true, wifiSettingsListener ignores this setChecked.
        wifiSettingsSwitch.setChecked(device.getDeviceModel().getWiFiSetView());
        setWifiSettingsEnabled(device.getDeviceModel().getWiFiSetView());

        // Mode 0 selects item 0 and mode 1 selects item 1. Any other stored value, such as 2 or
        // 100, selects item 2.
        connectModePicker.setSelectedIndex(device.getDeviceModel().getWiFiConnectMode() == 0 ? 0 : (device.getDeviceModel().getWiFiConnectMode() == 1 ? 1 : 2));

        updateDeviceTitle();
    }

    //加载网卡IP设置数据
    private void loadNetIpFields() {
        // Splits each stored dotted address into four boxes with getDotSegment, asking for
        // segments 1 to 4 and passing a default address as the third argument. Subnet and gateway
        // below follow the same pattern.
        this.netIpPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetCardIP(), 1, "192.168.1.188"));
        this.netIpPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetCardIP(), 2, "192.168.1.188"));
        this.netIpPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetCardIP(), 3, "192.168.1.188"));
        this.netIpPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetCardIP(), 4, "192.168.1.188"));

        this.netSubnetPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetSubnetIP(), 1, "255.255.255.0"));
        this.netSubnetPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetSubnetIP(), 2, "255.255.255.0"));
        this.netSubnetPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetSubnetIP(), 3, "255.255.255.0"));
        this.netSubnetPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetSubnetIP(), 4, "255.255.255.0"));

        this.netGatewayPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 1, "192.168.1.1"));
        this.netGatewayPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 2, "192.168.1.1"));
        this.netGatewayPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 3, "192.168.1.1"));
        this.netGatewayPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 4, "192.168.1.1"));

        this.netDnsPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 1, "192.168.1.1"));
        this.netDnsPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 2, "192.168.1.1"));
        this.netDnsPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 3, "192.168.1.1"));
        this.netDnsPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getNetSetGatewayIP(), 4, "192.168.1.1"));
    }

    //Tab选中颜色
    private void highlightTab(int index) {
        // Only indexes 0 and 1 change anything. Callers run resetTabColors first, so the other tab
        // is already back to its plain colours.
        int color = ContextCompat.getColor(this, R.color.green);
        if (index == 0) {
            ((TextView)wifiTab.findViewById(R.id.settings_tv_wifi)).setTextColor(color);
            wifiTab.findViewById(R.id.settings_underline_wifi).setBackgroundColor(color);
        } else if (index == 1) {
            ((TextView)netTab.findViewById(R.id.settings_tv_net)).setTextColor(color);
            netTab.findViewById(R.id.settings_underline_net).setBackgroundColor(color);
        }
    }

    //恢复Tab默认颜色
    private void resetTabColors() {
        // Text goes to black and underlines take the tab background colour, which hides them.
        // highlightTab then colours one tab.
        int color = ContextCompat.getColor(this, R.color.tab_background_color);
        ((TextView)wifiTab.findViewById(R.id.settings_tv_wifi)).setTextColor(Color.BLACK);
        wifiTab.findViewById(R.id.settings_underline_wifi).setBackgroundColor(color);
        ((TextView)netTab.findViewById(R.id.settings_tv_net)).setTextColor(Color.BLACK);
        netTab.findViewById(R.id.settings_underline_net).setBackgroundColor(color);
    }

    //显示当前连接的WiFi名称
    private void showCurrentSsid() {
        // An empty name from NetworkUtils hides the label instead of showing blank text. equals is
        // called on the result directly, so a non-null return is required.
        String ssid = NetworkUtils.getWifiSsid(this);
        if (ssid.equals("")) {
            wifiSsidText.setVisibility(View.GONE);
        } else {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(ssid);
        }
    }

    private void finishWithResult() {
        // Both the back key and the title back controls end here. Either way the caller receives
        // RESULT_OK with the device ID, even if nothing was sent, and the screen closes with a
        // slide-right transition.
        Intent intent = new Intent();
        intent.putExtra("DeviceID", device.getDeviceModel().getDeviceID());
        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    //更新设备状态
    private void saveDeviceSettings() {
        // Overwrites the Wi-Fi fixed card IP with the wired card IP before writing. After either
        // kind of successful send, the two values stored in the row are equal.
        device.getDeviceModel().setWiFiFixedCardIP(device.getDeviceModel().getNetSetCardIP());

        // Opens the shared manager, lets Device write its own row through the raw database, then
        // closes it. The same sequence runs after a Wi-Fi send and after a wired send.
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.open(this);
        device.updateDevice(manager.getDatabase());
        manager.close();
    }

    //绑定事件监听器
    private void bindListeners() {
        // Both title back controls share one handler in onClick.
        leftTitleText.setOnClickListener(this);
        leftIconImage.setOnClickListener(this);

        wifiTab.setOnClickListener(this);
        netTab.setOnClickListener(this);

        // These listener fields are set by field initializers, which run before onCreate, so they
        // are not null when registered here.
        wifiSettingsSwitch.setOnCheckedChangeListener(this.wifiSettingsListener);
        wlanDhcpSwitch.setOnCheckedChangeListener(this.wifiDhcpListener);
        wifiConnectModeText.setOnClickListener(this);

        wlanSsidLayout.setOnClickListener(this);
        //注册文本变更监听器
        cardIpPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shared octet-box rule for the first three boxes of every address. Nothing
                // happens until the text has three characters or contains a dot. Dots are then
                // stripped, an empty result clears the box, and a value over 255 becomes 255 with
                // a dialog. Otherwise the cleaned text is written back and focus moves on.
                // Examples: 1, 9, 2 gives 192 and moves on; 1 then a dot gives 1 and moves on.
                if (!updatingFromCode) {
                    // The length test is on the raw text, so two digits such as 19 wait for a
                    // third digit or a dot. A single dot passes this test and is cleared just
                    // below.
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardIpPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        // parseInt expects only digits once the dots are gone. Three digits can
                        // exceed 255 but cannot overflow an int.
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardIpPart1Edit.setText("255");
                            // The caret goes to position 3, the end of 255. Focus stays in this
                            // box so the user can correct the value after the dialog.
                            cardIpPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        // Writing the cleaned text back, even when it is unchanged, removes the
                        // dot and leaves the caret at the end before focus moves on.
                        cardIpPart1Edit.setText(txt);
                        cardIpPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        // requestFocus does nothing on a view that is not focusable, so
                        // focusability is set first. Focus then moves to the second IP box.
                        cardIpPart2Edit.setFocusable(true);
                        cardIpPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second card IP box, same rules. Example: pasting 10.5 strips the dot to 105, which is
        // not above 255, so the box keeps 105 and focus moves to the third box.
        cardIpPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardIpPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardIpPart2Edit.setText("255");
                            cardIpPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardIpPart2Edit.setText(txt);
                        cardIpPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardIpPart3Edit.setFocusable(true);
                        cardIpPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third card IP box. Example: typing 2, 5, 6 triggers at three characters. 256 exceeds
        // 255, so the box becomes 255, the dialog appears, and focus stays here instead of moving
        // to the fourth box.
        cardIpPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardIpPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardIpPart3Edit.setText("255");
                            cardIpPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardIpPart3Edit.setText(txt);
                        cardIpPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardIpPart4Edit.setFocusable(true);
                        cardIpPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Because this last box reacts to single characters, typing 2, 5, 6 is checked at each
        // step. 2 and 25 pass untouched, and 256 becomes 255 with the dialog.
        cardIpPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    // Last part: it reacts to every change, not only at three characters, strips
                    // dots, and does not move focus. It clamps values above 255 and
                    // shows the dialog.
                    if (s != null && s.length() > 0){
                        // Unlike the earlier boxes, dots are stripped whatever the length. An
                        // empty result, such as a lone dot, clears the box and stops.
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardIpPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        // Rewrites only when stripping or trimming changed the text. Without this
                        // comparison every keystroke would rewrite the box and jump the caret to
                        // the end.
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            cardIpPart4Edit.setText(txt);
                            cardIpPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }
                        // The range check runs on the cleaned text, so typing 25.6 gives 256,
                        // which is clamped to 255.
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardIpPart4Edit.setText("255");
                            cardIpPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                    }
                }
            }
        });

        // Subnet boxes use the same per-box rules as the IP boxes, and only the 0 to 255 range of
        // each box is enforced. The first box hands focus to the second once it holds three digits
        // or a dot.
        cardSubnetPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardSubnetPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardSubnetPart1Edit.setText("255");
                            cardSubnetPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardSubnetPart1Edit.setText(txt);
                        cardSubnetPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardSubnetPart2Edit.setFocusable(true);
                        cardSubnetPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second subnet box. Example: 255 typed in full passes the range check, is written back,
        // and focus moves to the third subnet box.
        cardSubnetPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardSubnetPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardSubnetPart2Edit.setText("255");
                            cardSubnetPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardSubnetPart2Edit.setText(txt);
                        cardSubnetPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardSubnetPart3Edit.setFocusable(true);
                        cardSubnetPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third subnet box. It hands focus to the fourth, which keeps focus because it is the
        // last.
        cardSubnetPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardSubnetPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardSubnetPart3Edit.setText("255");
                            cardSubnetPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardSubnetPart3Edit.setText(txt);
                        cardSubnetPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardSubnetPart4Edit.setFocusable(true);
                        cardSubnetPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last subnet part: dots are stripped and values above 255 are clamped, with no focus
        // change.
        cardSubnetPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardSubnetPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            cardSubnetPart4Edit.setText(txt);
                            cardSubnetPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }
                        // Being the last step of the handler, this clamp needs no return. The
                        // caret is left after the three digits.
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardSubnetPart4Edit.setText("255");
                            cardSubnetPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });

        // Gateway boxes repeat the octet rule. The first hands focus to the second after three
        // digits or a dot, for example 192 or 10 followed by a dot.
        cardGatewayPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardGatewayPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardGatewayPart1Edit.setText("255");
                            cardGatewayPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardGatewayPart1Edit.setText(txt);
                        cardGatewayPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardGatewayPart2Edit.setFocusable(true);
                        cardGatewayPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second gateway box. An entry such as 168 is accepted and focus moves to the third box,
        // while 999 becomes 255 with the dialog.
        cardGatewayPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardGatewayPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardGatewayPart2Edit.setText("255");
                            cardGatewayPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardGatewayPart2Edit.setText(txt);
                        cardGatewayPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardGatewayPart3Edit.setFocusable(true);
                        cardGatewayPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third gateway box. It hands focus to the fourth, which keeps it because it is the last.
        cardGatewayPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardGatewayPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardGatewayPart3Edit.setText("255");
                            cardGatewayPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        cardGatewayPart3Edit.setText(txt);
                        cardGatewayPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        cardGatewayPart4Edit.setFocusable(true);
                        cardGatewayPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last gateway part: dots are stripped and values above 255 are clamped, with no focus
        // change.
        cardGatewayPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    // As with the other last boxes, this handler runs on every change, even a
                    // single digit, so a stray dot is removed as soon as it is typed.
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            cardGatewayPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            cardGatewayPart4Edit.setText(txt);
                            cardGatewayPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }
                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            cardGatewayPart4Edit.setText("255");
                            cardGatewayPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });

        // The Set button routes through onClick, which uses currentTabIndex to pick what to send.
        wifiSetButton.setOnClickListener(this);

        //注册文本变更监听器
        cardSsidEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before an edit that started inside the first seven
            // characters. It is restored if that edit breaks the prefix.
            String lastStr;
            // Becomes false in beforeTextChanged while an edit touching the first seven characters
            // is pending. afterTextChanged sets it back to true whatever the outcome.
            boolean canDel = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {   //表示将要改动前的文字
                if (updatingFromCode) return;

                // start is the index where the change begins. A change beginning at index 0 to 6
                // counts as touching the prefix, and appending after index 6 leaves canDel true.
                if (start < 7) {
                    canDel = false;
                    lastStr = s.toString();
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0) {
                        // The card is looked up on every change to rebuild the expected prefix,
                        // the card name plus an underscore.
                        CardInfo cardInfo = new CardInfo(getBaseContext(), device.getDeviceModel().getCardID());
                        // Text shorter than seven characters, for example after deleting most of
                        // the name, is replaced by the bare prefix with the caret at its end.
                        if (s.length() < 7) {
                            updatingFromCode = true;
                            cardSsidEdit.setText( cardInfo.getCard().getCardName() + "_");
                            cardSsidEdit.setSelection(cardSsidEdit.getText().length());
                            updatingFromCode = false;
                            canDel = true;
                        } else {
                            if (!canDel) {
                                // Compares the first seven characters with the card name plus
                                // underscore. With a six-character card name ABCDEF the prefix is
                                // ABCDEF_, and editing it into ABCDEX_ restores the text saved
                                // before the edit.
                                if (!s.toString().substring(0, 7).equals(cardInfo.getCard().getCardName() + "_")) {
                                    updatingFromCode = true;
                                    cardSsidEdit.setText(lastStr);
                                    cardSsidEdit.setSelection(cardSsidEdit.getText().length());
                                    updatingFromCode = false;
                                }
                            }
                            canDel = true;
                        }
                    }
                }
            }
        });

        // Creates the connection-mode popup here, so it exists by the time loadDevice selects an
        // item in it.
        initConnectModePicker();

        // These two listeners only change the wired panel, the Set button and NetSetDhcp. Neither
        // touches the Wi-Fi tab's model fields.
        netSettingsSwitch.setOnCheckedChangeListener(this.netSettingsListener);
        wlanIpDhcpSwitch.setOnCheckedChangeListener(this.wlanDhcpListener);

        // Wired-tab octet boxes share the Wi-Fi tab's rules: trigger at three characters or a dot,
        // strip dots, clamp to 255, then move focus. The difference is that an over-255 value is
        // reported with a long toast on the application context.
        netIpPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netIpPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netIpPart1Edit.setText("255");
                            netIpPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            // A toast needs no dismissal, so after the clamp the user can retype
                            // straight away. The box still holds 255 and keeps focus.
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netIpPart1Edit.setText(txt);
                        netIpPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netIpPart2Edit.setFocusable(true);
                        netIpPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second wired IP box. Example: 0 followed by a dot gives 0 and moves focus to the third
        // box.
        netIpPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netIpPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netIpPart2Edit.setText("255");
                            netIpPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netIpPart2Edit.setText(txt);
                        netIpPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netIpPart3Edit.setFocusable(true);
                        netIpPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third wired IP box. It moves focus to the fourth, which reacts to each character and
        // never moves focus.
        netIpPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netIpPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netIpPart3Edit.setText("255");
                            netIpPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netIpPart3Edit.setText(txt);
                        netIpPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netIpPart4Edit.setFocusable(true);
                        netIpPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last net IP part: dots are stripped and values above 255 are clamped, with no focus
        // change.
        netIpPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netIpPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        // Rewrites the text only when stripping or trimming changed it, so the
                        // caret is not reset on ordinary digit entry.
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            netIpPart4Edit.setText(txt);
                            netIpPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netIpPart4Edit.setText("255");
                            netIpPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });

        // Wired subnet boxes follow the same rules. Only the 0 to 255 range of each box is
        // enforced, and the first box moves focus to the second.
        netSubnetPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netSubnetPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netSubnetPart1Edit.setText("255");
                            netSubnetPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netSubnetPart1Edit.setText(txt);
                        netSubnetPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netSubnetPart2Edit.setFocusable(true);
                        netSubnetPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second wired subnet box. It moves focus to the third after three digits or a dot.
        netSubnetPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netSubnetPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netSubnetPart2Edit.setText("255");
                            netSubnetPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netSubnetPart2Edit.setText(txt);
                        netSubnetPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netSubnetPart3Edit.setFocusable(true);
                        netSubnetPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third wired subnet box. It moves focus to the fourth.
        netSubnetPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netSubnetPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netSubnetPart3Edit.setText("255");
                            netSubnetPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netSubnetPart3Edit.setText(txt);
                        netSubnetPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netSubnetPart4Edit.setFocusable(true);
                        netSubnetPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last wired subnet box. It reacts to every change, strips dots, and clamps to 255 with a
        // toast, with no focus move.
        netSubnetPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netSubnetPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            netSubnetPart4Edit.setText(txt);
                            netSubnetPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netSubnetPart4Edit.setText("255");
                            netSubnetPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });

        // Wired gateway boxes, same rules. validateNetIpInput later joins all four into
        // NetSetGatewayIP.
        netGatewayPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netGatewayPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netGatewayPart1Edit.setText("255");
                            netGatewayPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netGatewayPart1Edit.setText(txt);
                        netGatewayPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netGatewayPart2Edit.setFocusable(true);
                        netGatewayPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second wired gateway box. It moves focus to the third.
        netGatewayPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netGatewayPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netGatewayPart2Edit.setText("255");
                            netGatewayPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netGatewayPart2Edit.setText(txt);
                        netGatewayPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netGatewayPart3Edit.setFocusable(true);
                        netGatewayPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third wired gateway box. It moves focus to the fourth.
        netGatewayPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netGatewayPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netGatewayPart3Edit.setText("255");
                            netGatewayPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netGatewayPart3Edit.setText(txt);
                        netGatewayPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netGatewayPart4Edit.setFocusable(true);
                        netGatewayPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last wired gateway box. It reacts to every change, strips dots, and clamps to 255 with a
        // toast, with no focus move.
        netGatewayPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netGatewayPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            netGatewayPart4Edit.setText(txt);
                            netGatewayPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netGatewayPart4Edit.setText("255");
                            netGatewayPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });

        // wlanDnsListener hides the manual DNS boxes while automatic DNS is on and records the
        // choice in the model.
        wlanDnsSwitch.setOnCheckedChangeListener(this.wlanDnsListener);

        // The DNS octet boxes are visible only while the DNS switch is off. validateDnsInput joins
        // them into NetSetDnsServerIP.
        netDnsPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netDnsPart1Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netDnsPart1Edit.setText("255");
                            netDnsPart1Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netDnsPart1Edit.setText(txt);
                        netDnsPart1Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netDnsPart2Edit.setFocusable(true);
                        netDnsPart2Edit.requestFocus();
                    }
                }
            }
        });

        // Second DNS box. It moves focus to the third after three digits or a dot.
        netDnsPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netDnsPart2Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netDnsPart2Edit.setText("255");
                            netDnsPart2Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netDnsPart2Edit.setText(txt);
                        netDnsPart2Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netDnsPart3Edit.setFocusable(true);
                        netDnsPart3Edit.requestFocus();
                    }
                }
            }
        });

        // Third DNS box. It moves focus to the fourth.
        netDnsPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0 && (s.length() > 2 || s.toString().trim().contains("."))) {
                        String txt;
                        if (s.toString().trim().contains("."))
                            txt = s.toString().trim().replace(".", "");
                        else
                            txt = s.toString().trim();
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netDnsPart3Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netDnsPart3Edit.setText("255");
                            netDnsPart3Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                            return;
                        }
                        updatingFromCode = true;
                        netDnsPart3Edit.setText(txt);
                        netDnsPart3Edit.setSelection(txt.length());
                        updatingFromCode = false;

                        netDnsPart4Edit.setFocusable(true);
                        netDnsPart4Edit.requestFocus();
                    }
                }
            }
        });

        // Last DNS box. It reacts to every change, strips dots, and clamps to 255 with a toast,
        // with no focus move.
        netDnsPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingFromCode) {
                    if (s != null && s.length() > 0){
                        String txt = s.toString().trim().replace(".", "");
                        if (txt.equals("")) {
                            updatingFromCode = true;
                            netDnsPart4Edit.setText("");
                            updatingFromCode = false;
                            return;
                        }
                        if (!txt.equals(s.toString().trim())) {
                            updatingFromCode = true;
                            netDnsPart4Edit.setText(txt);
                            netDnsPart4Edit.setSelection(txt.length());
                            updatingFromCode = false;
                        }

                        if (Integer.parseInt(txt) > 255) {
                            updatingFromCode = true;
                            netDnsPart4Edit.setText("255");
                            netDnsPart4Edit.setSelection(3);
                            updatingFromCode = false;
                            ActivityUtils.showLongToast(getApplication(), getString(R.string.settings_wifi_ip_error_message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the router-name list on each open. The name currently typed comes first, followed
     * by nearby network names.
     */
    private void showWlanSsidPicker() {
        // Created once and reused. Its listener copies the chosen title into wlanSsidEdit.
        if (wlanSsidPicker == null) {
            wlanSsidPicker = new CommonPopup(this, 1, getString(R.string.settings_wifi_wlan_wifi_name_title));
            wlanSsidPicker.setListener(wlanSsidListener);
        }

        wlanSsidPicker.clearItems();

        // The typed name is listed first and marked selected, even if it is not among the nearby
        // networks. An empty box adds no such entry.
        if (!wlanSsidEdit.getText().toString().equals(""))
            wlanSsidPicker.addItem(new PopupItem(this, wlanSsidEdit.getText(), true));

        // Scans only when nothing is cached. After a non-empty scan, the same list is shown on
        // every later open.
        if (scanResults == null || scanResults.size() == 0) {
            scanWifiNetworks();
        }

        //填充新的列表
        for(int i = 0; i < scanResults.size(); i++) {
            // Entries equal to the typed name are skipped, so that name appears once. Other names
            // repeated in the scan results each get their own entry.
            if (!((ScanResult)scanResults.get(i)).SSID.equals(wlanSsidEdit.getText().toString()))
                wlanSsidPicker.addItem(new PopupItem(this, ((ScanResult)scanResults.get(i)).SSID, false));
        }
    }

    //绑定界面元素
    private void bindViews() {
        // Every view used elsewhere is looked up here once, after setContentView. The casts
        // require the layout to declare these ids with these view types.
        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftTitleText = (TextView)findViewById(R.id.title_tv_left);
        leftIconImage = (ImageView)findViewById(R.id.title_iv_left);

        deviceNameText = (TextView)findViewById(R.id.settings_device_name);
        deviceInfoText = (TextView)findViewById(R.id.settings_device_info);

        //WiFi设置Tab：UI
        wifiTab = (LinearLayout)findViewById(R.id.settings_tab_wifi);
        netTab = (LinearLayout)findViewById(R.id.settings_tab_net);
        wifiView = (LinearLayout)findViewById(R.id.settings_wifi_view);
        netView = (LinearLayout)findViewById(R.id.settings_net_view);

        //WiFi设置
        wifiSettingsSwitch = (SwitchView)findViewById(R.id.settings_wifi_settings_cb);
        wifiSettingsLayout = (LinearLayout)findViewById(R.id.settings_wifi_settings);
        wifiConnectModeText = (TextView)findViewById(R.id.settings_wifi_connect_mode);
        directLayout = (LinearLayout)findViewById(R.id.settings_wifi_direct_layout);
        cardSsidEdit = (EditText)findViewById(R.id.settings_wifi_card_ssid);
        cardPasswordEdit = (EditText)findViewById(R.id.settings_wifi_card_password);
        wlanLayout = (LinearLayout)findViewById(R.id.settings_wifi_wlan_layout);
        wlanSsidEdit = (EditText)findViewById(R.id.settings_wifi_wlan_ssid);
        wlanPasswordEdit = (EditText)findViewById(R.id.settings_wifi_wlan_password);
        wlanWifiNameText = (TextView)findViewById(R.id.settings_wifi_wlan_wifi_name);
        wlanWifiPasswordText = (TextView)findViewById(R.id.settings_wifi_wlan_wifi_password);
        wlanSsidLayout = (RelativeLayout)findViewById(R.id.settings_wifi_wlan_ssid_layout);
        cardIpPart1Edit = (EditText)findViewById(R.id.settings_wifi_card_ip_address_part1);
        cardIpPart2Edit = (EditText)findViewById(R.id.settings_wifi_card_ip_address_part2);
        cardIpPart3Edit = (EditText)findViewById(R.id.settings_wifi_card_ip_address_part3);
        cardIpPart4Edit = (EditText)findViewById(R.id.settings_wifi_card_ip_address_part4);
        cardSubnetPart1Edit = (EditText)findViewById(R.id.settings_wifi_card_subnet_mask_part1);
        cardSubnetPart2Edit = (EditText)findViewById(R.id.settings_wifi_card_subnet_mask_part2);
        cardSubnetPart3Edit = (EditText)findViewById(R.id.settings_wifi_card_subnet_mask_part3);
        cardSubnetPart4Edit = (EditText)findViewById(R.id.settings_wifi_card_subnet_mask_part4);
        cardGatewayPart1Edit = (EditText)findViewById(R.id.settings_wifi_card_gateway_part1);
        cardGatewayPart2Edit = (EditText)findViewById(R.id.settings_wifi_card_gateway_part2);
        cardGatewayPart3Edit = (EditText)findViewById(R.id.settings_wifi_card_gateway_part3);
        cardGatewayPart4Edit = (EditText)findViewById(R.id.settings_wifi_card_gateway_part4);
        wlanPortEdit = (EditText)findViewById(R.id.settings_wifi_wlan_port);
        wlanDhcpSwitch = (SwitchView)findViewById(R.id.settings_wifi_dhcp_cb);
        wlanIpLayout = (LinearLayout)findViewById(R.id.settings_wifi_ip_layout);

        netSettingsSwitch = (SwitchView)findViewById(R.id.settings_net_settings_cb);
        netSettingsLayout = (LinearLayout)findViewById(R.id.settings_net_settings);
        wlanIpDhcpSwitch = (SwitchView)findViewById(R.id.wlan_ip_dhcp_cb);
        wlanIpSettingsLayout = (LinearLayout)findViewById(R.id.wlan_ip_settings_view);
        netIpPart1Edit = (EditText)findViewById(R.id.settings_net_ip_address_part1);
        netIpPart2Edit = (EditText)findViewById(R.id.settings_net_ip_address_part2);
        netIpPart3Edit = (EditText)findViewById(R.id.settings_net_ip_address_part3);
        netIpPart4Edit = (EditText)findViewById(R.id.settings_net_ip_address_part4);
        netSubnetPart1Edit = (EditText)findViewById(R.id.settings_net_subnet_mask_part1);
        netSubnetPart2Edit = (EditText)findViewById(R.id.settings_net_subnet_mask_part2);
        netSubnetPart3Edit = (EditText)findViewById(R.id.settings_net_subnet_mask_part3);
        netSubnetPart4Edit = (EditText)findViewById(R.id.settings_net_subnet_mask_part4);
        netGatewayPart1Edit = (EditText)findViewById(R.id.settings_net_gateway_part1);
        netGatewayPart2Edit = (EditText)findViewById(R.id.settings_net_gateway_part2);
        netGatewayPart3Edit = (EditText)findViewById(R.id.settings_net_gateway_part3);
        netGatewayPart4Edit = (EditText)findViewById(R.id.settings_net_gateway_part4);
        wlanDnsSwitch = (SwitchView)findViewById(R.id.wlan_ip_dns_cb);
        wlanDnsSettingsLayout = (LinearLayout)findViewById(R.id.wlan_dns_settings_view);
        netDnsPart1Edit = (EditText)findViewById(R.id.settings_net_dns_address_part1);
        netDnsPart2Edit = (EditText)findViewById(R.id.settings_net_dns_address_part2);
        netDnsPart3Edit = (EditText)findViewById(R.id.settings_net_dns_address_part3);
        netDnsPart4Edit = (EditText)findViewById(R.id.settings_net_dns_address_part4);

        wifiSsidText = (TextView)findViewById(R.id.settings_wifi_ssid);
        wifiSetButton = (LinearLayout)findViewById(R.id.settings_wifi_set);
    }

    //显示摘要标题
    private void updateDeviceTitle() {
        // The label string and the device name are joined directly, with no separator added here.
        String deviceName = getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceNameText.setText(deviceName);

        deviceInfoText.setText(device.getUiSizeText());
    }

    //初始化标题和默认显示
    private void initHeader() {
        // Sets the title bar, shows the Wi-Fi tab body, and hides the wired one.
        titleText.setText(getString(R.string.settings_wifi_title));
        leftTitleText.setVisibility(View.VISIBLE);
        leftTitleText.setText(getString(R.string.device_title));
        leftIconImage.setVisibility(View.VISIBLE);

        wifiView.setVisibility(View.VISIBLE);
        netView.setVisibility(View.GONE);

        // Both wired-tab switches start checked, meaning DHCP and automatic DNS. Their listeners
        // are attached later in bindListeners and updatingFromCode is true, so nothing is written
        // to the model here.
        wlanIpDhcpSwitch.setChecked(true);

        wlanDnsSwitch.setChecked(true);
    }

    //WiFi开关变更处理器
    private SwitchView.CheckedChangeListener wifiSettingsListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Ignored while updatingFromCode is true. On a user toggle, both the panel and the
            // model's WiFiSetView change, and loadDevice reads that flag to restore the switch
            // next time.
            if (updatingFromCode) return;

            //界面处理
            setWifiSettingsEnabled(isChecked);

            //数据处理
            device.getDeviceModel().setWiFiSetView(isChecked);
        }
    };

    //WiFi开关设置：Enable控件和设置页面
    private void setWifiSettingsEnabled(boolean enabled) {
        // Enabling shows the panel, enables the shared Set button and turns it orange. Disabling
        // hides the panel and greys out the button.
        if (enabled) {
            wifiSettingsLayout.setVisibility(View.VISIBLE);

            wifiSetButton.setEnabled(true);
            wifiSetButton.setBackgroundColor(ContextCompat.getColor(getApplication(), R.color.orange));

            // With no saved hotspot name, a suggestion is built from the card name, an underscore
            // and the last four digits of the current millisecond clock. A clock ending in 5678
            // gives the card name followed by _5678. Each call makes a new suggestion until
            // validateCardWifiInput saves a name.
            if (device.getDeviceModel().getWiFiCardWiFiName().isEmpty()) {
                String sys = System.currentTimeMillis() + "";
                CardInfo cardInfo = new CardInfo(getBaseContext(), device.getDeviceModel().getCardID());
                cardSsidEdit.setText( cardInfo.getCard().getCardName() + "_" + sys.substring(sys.length() - 4));
            } else {
                cardSsidEdit.setText(device.getDeviceModel().getWiFiCardWiFiName());
            }
        } else {
            wifiSettingsLayout.setVisibility(View.GONE);

            wifiSetButton.setEnabled(false);
            wifiSetButton.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.gray));
        }
    }

    //连接方式
    private void initConnectModePicker() {
        // Items are added in the order the listener's positions rely on: 0 direct, 1 router, 2
        // chip-setting mode. The first starts selected until loadDevice picks one.
        connectModePicker = new CommonPopup(this, 1, getString(R.string.settings_wifi_connect_mode_title));
        connectModePicker.setListener(this.connectModeListener);

        connectModePicker.addItem(new PopupItem(this, getString(R.string.settings_wifi_connect_mode1), true));
        connectModePicker.addItem(new PopupItem(this, getString(R.string.settings_wifi_connect_mode2), false));
        connectModePicker.addItem(new PopupItem(this, getString(R.string.settings_parameter_chip_setting_mode0), false));
    }

    private CommonPopup.CommonPopupListener connectModeListener = new CommonPopup.CommonPopupListener()  {
        @Override
        public void onItemSelected(PopupItem popupItem, int position) {
            // Ignored while the code itself is updating. On a user pick, the mode is stored and
            // the layouts are redrawn.
            if (updatingFromCode)
                return;

            byte mode = 0;

            // Position 1 always stores router mode 1 (DHCP). Mode 2 is reached only through
            // wlanDhcpSwitch. Position 2 stores 100, the value that applyWifiConnectMode and
            // sendWifiSettings test for chip-setting mode.
            switch (position) {
                case 0: //直连卡WiFi
                    mode = 0;
                    break;
                case 1: //连接路由器
                    mode = 1;
                    break;
                case 2: //芯片设置模式
                    mode = 100;
                    break;
            }

            // The model is updated before the redraw, so applyWifiConnectMode and any later send
            // both see the new mode.
            device.getDeviceModel().setWiFiConnectMode(mode);
            applyWifiConnectMode(mode);
        }
    };

    //显示/隐藏WiFi模式设置界面控件
    private void applyWifiConnectMode(byte mode) {
        // Guards the whole redraw, so the setText and setChecked calls below do not fire the octet
        // watchers, the SSID watcher or wifiDhcpListener.
        updatingFromCode = true;

        if (mode == 0) { //直连卡WiFi
            directLayout.setVisibility(View.VISIBLE);
            wlanLayout.setVisibility(View.GONE);

            wifiConnectModeText.setText(getString(R.string.settings_wifi_connect_mode1));

            // Uses the same suggestion rule as setWifiSettingsEnabled. The password box is always
            // reloaded from the model in direct mode.
            if (device.getDeviceModel().getWiFiCardWiFiName().isEmpty()) {
                String sys = System.currentTimeMillis() + "";
                CardInfo cardInfo = new CardInfo(getBaseContext(), device.getDeviceModel().getCardID());
                cardSsidEdit.setText( cardInfo.getCard().getCardName() + "_" + sys.substring(sys.length() - 4));
            } else {
                cardSsidEdit.setText(device.getDeviceModel().getWiFiCardWiFiName());
            }
            cardPasswordEdit.setText(device.getDeviceModel().getWiFiCardPwd());
        } else if (mode == 100) { //芯片设置模式
            // Chip-setting mode shows no editable fields. sendWifiSettings sends it without
            // running a validator.
            wifiConnectModeText.setText(getString(R.string.settings_parameter_chip_setting_mode0));

            directLayout.setVisibility(View.GONE);
            wlanLayout.setVisibility(View.GONE);
        } else { //连接路由器
            // When wifiRouterMode is 2, the router labels turn gray and the name and password
            // boxes are disabled. The method then returns before the rest of the router redraw.
            if (wifiRouterMode == 2) {
                wlanWifiNameText.setTextColor(Color.GRAY);
                wlanWifiPasswordText.setTextColor(Color.GRAY);

                wlanSsidEdit.setEnabled(false);
                wlanPasswordEdit.setEnabled(false);
                return;
            }

            directLayout.setVisibility(View.GONE);
            wlanLayout.setVisibility(View.VISIBLE);

            wifiConnectModeText.setText(getString(R.string.settings_wifi_connect_mode2));

            // A saved router name wins. Otherwise index 0 of the scan list, as ordered by
            // scanWifiNetworks, fills the box.
            if (!StringUtils.isNullOrEmpty(device.getDeviceModel().getWiFiSetRouterWiFiName())) {
                wlanSsidEdit.setText(device.getDeviceModel().getWiFiSetRouterWiFiName());
            } else {
                if (this.scanResults == null || this.scanResults.size() == 0) {
                    scanWifiNetworks();
                }

                // If there are still no results, the name box keeps whatever it already held.
                if (this.scanResults != null && this.scanResults.size() > 0) {
                    wlanSsidEdit.setText(((ScanResult)this.scanResults.get(0)).SSID);
                }
            }

            // The stored router password is filled in only while the box is empty, so a password
            // typed earlier in this session survives a mode change.
            if (StringUtils.isNullOrEmpty(wlanPasswordEdit.getText().toString())) {
                    wlanPasswordEdit.setText(device.getDeviceModel().getWiFiSetRouterPwd());
            }

            // Mode 1 checks the switch and hides the address panel. The other router mode, 2,
            // unchecks it, shows the panel, and refills the card IP, subnet, gateway and port
            // boxes from the model's WiFiSet values.
            if (mode == 1) { //自动获取IP
                wlanDhcpSwitch.setChecked(true);

                wlanIpLayout.setVisibility(View.GONE);
            } else { //手动设置IP
                wlanDhcpSwitch.setChecked(false);

                wlanIpLayout.setVisibility(View.VISIBLE);
                // Same split-into-boxes pattern as loadNetIpFields, but reading the Wi-Fi router
                // addresses instead of the wired ones.
                cardIpPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetCardIP(), 1, "192.168.1.188"));
                cardIpPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetCardIP(), 2, "192.168.1.188"));
                cardIpPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetCardIP(), 3, "192.168.1.188"));
                cardIpPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetCardIP(), 4, "192.168.1.188"));

                cardSubnetPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetSubnetIP(), 1, "255.255.255.0"));
                cardSubnetPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetSubnetIP(), 2, "255.255.255.0"));
                cardSubnetPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetSubnetIP(), 3, "255.255.255.0"));
                cardSubnetPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetSubnetIP(), 4, "255.255.255.0"));

                cardGatewayPart1Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetGatewayIP(), 1, "192.168.1.1"));
                cardGatewayPart2Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetGatewayIP(), 2, "192.168.1.1"));
                cardGatewayPart3Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetGatewayIP(), 3, "192.168.1.1"));
                cardGatewayPart4Edit.setText(StringUtils.getDotSegment(device.getDeviceModel().getWiFiSetGatewayIP(), 4, "192.168.1.1"));

                wlanPortEdit.setText(StringUtils.firstNonEmpty(device.getDeviceModel().getWiFiSetPort() + "", "1818"));
            }
        }

        updatingFromCode = false;
    }

    private CommonPopup.CommonPopupListener wlanSsidListener = new CommonPopup.CommonPopupListener()  {
        @Override
        public void onItemSelected(PopupItem popupItem, int position) {
            if (updatingFromCode)
                return;

            // Only the name is copied. The password box is left for the user.
            wlanSsidEdit.setText(popupItem.title);
        }
    };

    //扫描WiFi网络
    private void scanWifiNetworks() {
        // Uses the application context's WifiManager to read the results the system already holds.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            // Nothing here starts a new scan; getScanResults returns the results of the last scan
            // the system made. Any exception is swallowed, and scanResults keeps its previous
            // value, or an empty list if it had none.
            scanResults = (ArrayList)wifiManager.getScanResults();
        } catch (Exception ex) {
            if (scanResults == null) scanResults = new ArrayList();
        }

        if (this.scanResults != null && this.scanResults.size() >= 1) {
            //按信号强度从大到小排序
            for(int i = 0; i < this.scanResults.size(); i++) {
                // Compares each index i with every j from 1 and swaps when entry i has the lower
                // level. Level is signal strength in dBm, and a less negative value is stronger.
                // Example: levels -70 at 0 and -40 at 1 are swapped, so -40 comes first.
                for(int j = 1; j < this.scanResults.size(); j++) {
                    if (((ScanResult)this.scanResults.get(i)).level < ((ScanResult)this.scanResults.get(j)).level) {
                        ScanResult scanresult = ((ScanResult)this.scanResults.get(i));
                        this.scanResults.set(i,(ScanResult)this.scanResults.get(j));
                        this.scanResults.set(j, scanresult);
                    }
                }
            }
        } else {
            // An empty list triggers the location permission prompt, because Android returns no
            // scan results to an app without location permission.
            requestLocationPermissionIfNeeded();
        }
    }

    private void requestLocationPermissionIfNeeded() {
        // The explanation dialog appears only while coarse location is not granted. Tapping OK
        // requests the permission and then dismisses the dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog.newInstance(1, getString(R.string.permission_message_location), "").
                    setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder holder, final BaseDialog dialog) {
                            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestLocationPermission();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).setShowPosition(Gravity.NO_GRAVITY).showDialog(getSupportFragmentManager());
        }
    }

    private void requestLocationPermission() {
        // Permission request code 2 goes to the permission callback, not to onActivityResult, so
        // it does not clash with request code 2 used for wired sends.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
    }

    private SwitchView.CheckedChangeListener wifiDhcpListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Ignored during code-driven updates. Otherwise checked stores router mode 1 and
            // unchecked stores mode 2, then the redraw refills the address boxes from the model
            // when switching to manual.
            if (updatingFromCode) return;

            if (isChecked) { //自动获取IP
                device.getDeviceModel().setWiFiConnectMode((byte)1);

            } else { //手动设置IP
                device.getDeviceModel().setWiFiConnectMode((byte)2);
            }

            //界面处理
            applyWifiConnectMode(device.getDeviceModel().getWiFiConnectMode());
        }
    };

    //网卡开关时间变更处理器
    private SwitchView.CheckedChangeListener netSettingsListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Only the panel and the Set button change. Unlike the Wi-Fi switch, no model field
            // records this one.
            if (updatingFromCode) return;

            //界面处理
            setNetSettingsEnabled(isChecked);
        }
    };

    //网卡开关设置：Enable控件和设置页面
    private void setNetSettingsEnabled(boolean enabled) {
        // Enabling shows the wired panel and makes the shared Set button orange and clickable.
        // Disabling hides the panel and greys out the button.
        if (enabled) {
            netSettingsLayout.setVisibility(View.VISIBLE);

            wifiSetButton.setEnabled(true);
            wifiSetButton.setBackgroundColor(ContextCompat.getColor(getApplication(), R.color.orange));

            // Also fills the Wi-Fi tab's cardSsidEdit when no hotspot name is saved. Here the
            // suggestion is a fixed text prefix plus the last four clock digits, instead of the
            // card name.
            if (device.getDeviceModel().getWiFiCardWiFiName().isEmpty()) {
                String sys = System.currentTimeMillis() + "";
                cardSsidEdit.setText("FK-WiFi-" + sys.substring(sys.length() - 4));
            } else {
                cardSsidEdit.setText(device.getDeviceModel().getWiFiCardWiFiName());
            }
        } else {
            netSettingsLayout.setVisibility(View.GONE);

            wifiSetButton.setEnabled(false);
            wifiSetButton.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.gray));
        }
    }

    private SwitchView.CheckedChangeListener wlanDhcpListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Checked hides the manual IP boxes. The choice is stored as NetSetDhcp and decides
            // whether sendNetSettings validates those boxes.
            if (updatingFromCode) return;

            //界面处理
            if (isChecked) { //自动获取IP
                wlanIpSettingsLayout.setVisibility(View.GONE);
            } else { //手动设置IP
                wlanIpSettingsLayout.setVisibility(View.VISIBLE);
            }

            //数据处理
            device.getDeviceModel().setNetSetDhcp(isChecked);
        }
    };

    //后台等待网络连接，最多约15秒
    private class WifiWaitTask extends AsyncTask {
        /**
         * Polls connectivity every 150 ms for at most 100 rounds, 100 × 150 ms = 15,000 ms. Once
         * connected it sleeps one more 150 ms. Both exits return null, and interrupted sleeps are
         * ignored.
         */
        protected Integer waitForWifi(Integer... params) {
            int count = 0;
            while (true) {
                if (NetworkUtils.isConnected(DeviceWifiActivity.this)) {
                    try {
                        Thread.sleep(150);
                    } catch (Exception ex) {
                    }
                    return null;
                }

                try {
                    Thread.sleep(150);
                } catch (Exception ex) {
                }

                count++;

                if (count == 100) {
                    break;
                }
            }
            return null;
        }

        protected void onWaitResult(Integer result) {
        }

        @Override
        protected Object doInBackground(Object[] paramArray) {
            // The cast succeeds because onActivityResult passes an Integer[] as the whole params
            // array. An array of another type here would fail at run time.
            return waitForWifi((Integer[])paramArray);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            onWaitResult((Integer)result);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    //DNS开关变更处理器
    private SwitchView.CheckedChangeListener wlanDnsListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Ignored during code-driven updates. Checked hides the manual DNS boxes and stores
            // true in NetSetDnsAuto.
            if (updatingFromCode) return;

            //界面处理
            if (isChecked) { //自动获取DNS
                wlanDnsSettingsLayout.setVisibility(View.GONE);
            } else { //手动设置DNS
                wlanDnsSettingsLayout.setVisibility(View.VISIBLE);
            }

            //数据处理
            device.getDeviceModel().setNetSetDnsAuto(isChecked);
        }
    };

    //发送WiFi设置
    private void sendWifiSettings() {
        // Every mode sends command type 73 with the model and ReturnData true, under request code
        // 1. The branches differ only in which validator must pass first and copy fields into the
        // model. A mode other than 0, 1, 2 or 100 sends nothing.
        Map<String, Object> dataMap;

        switch (device.getDeviceModel().getWiFiConnectMode()) {
            case 0: //直连卡连WiFi
            {
                // The validator shows its own dialog and focuses the offending box, so a false
                // result just stops here.
                if (!validateCardWifiInput()) return;

                dataMap = new HashMap<String, Object>();
                dataMap.put("CommandType", 73);
                dataMap.put("DeviceModel", device.getDeviceModel());
                dataMap.put("ReturnData", true);
                ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, dataMap, 1);
                break;
            }
            case 1: //连接路由器（自动获取IP）
            {
                // Router mode with DHCP checks only the name and password. The validator also
                // fixes the port at 1818.
                if (!validateWlanInputNoIp()) return;

                dataMap = new HashMap<String, Object>();
                dataMap.put("CommandType", 73);
                dataMap.put("DeviceModel", device.getDeviceModel());
                dataMap.put("ReturnData", true);
                ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, dataMap, 1);
                break;
            }
            case 2: //连接路由器（手动设置IP）
            {
                // Router mode with a manual IP also checks all twelve address boxes and the port
                // before sending.
                if (!validateWlanInput()) return;

                dataMap = new HashMap<String, Object>();
                dataMap.put("CommandType", 73);
                dataMap.put("DeviceModel", device.getDeviceModel());
                dataMap.put("ReturnData", true);
                ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, dataMap, 1);
                break;
            }
            case 100: //芯片设置模式
            {
                dataMap = new HashMap<String, Object>();
                dataMap.put("CommandType", 73);
                dataMap.put("DeviceModel", device.getDeviceModel());
                dataMap.put("ReturnData", true);
                ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, dataMap, 1);
                break;
            }
        }
    }

    //发送网卡设置
    private void sendNetSettings() {
        // Because && short-circuits, validateNetIpInput runs only while the DHCP switch is off,
        // and so does its write of the addresses into the model. The DNS check below works the
        // same way. The send uses command type 72 and request code 2.
        if (!wlanIpDhcpSwitch.isChecked() && !validateNetIpInput()) return;

        if (!wlanDnsSwitch.isChecked() && !validateDnsInput()) return;

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("CommandType", 72);
        dataMap.put("DeviceModel", device.getDeviceModel());
        dataMap.put("ReturnData", true);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, dataMap, 2);
    }

    //发送信息前检验直连WiFi名称和密码
    private boolean validateCardWifiInput() {
        // Checks run in a fixed order and stop at the first failure. A failure makes the box
        // focusable in touch mode, focuses it and shows a dialog. The name is trimmed before its
        // 1-to-32-character limit is tested.
        String wifiName = cardSsidEdit.getText().toString().trim();
        if (wifiName.isEmpty()) {
            cardSsidEdit.setFocusable(true);
            cardSsidEdit.setFocusableInTouchMode(true);
            cardSsidEdit.requestFocus();
            cardSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_null));
            return false;
        }

        if (wifiName.length() > 32) {
            cardSsidEdit.setFocusable(true);
            cardSsidEdit.setFocusableInTouchMode(true);
            cardSsidEdit.requestFocus();
            cardSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_max));
            return false;
        }

        // bFind marks a clash with a nearby network or with a name in the device's module list.
        // Names are compared case-insensitively after trimming, so Card_01 clashes with a nearby
        // card_01.
        boolean bFind = false;
        // Cached scan results are reused if present. Otherwise a scan fills the list, or leaves it
        // empty, before the loop.
        if (this.scanResults == null || this.scanResults.size() == 0) {
            scanWifiNetworks();
        }

        //检查名称是否与周围WiFi重复（忽略大小写）
        for (int i = 0; i < this.scanResults.size(); i++) {
            if (wifiName.trim().toUpperCase().equals(((ScanResult)this.scanResults.get(i)).SSID.trim().toUpperCase())) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            // The module list is consulted only when no nearby network matched, and a null list
            // counts as no match.
            List moduleList = device.loadModuleList();
            if (moduleList != null) {
                for (int i = 0; i < moduleList.size(); i++) {
                    if (wifiName.trim().toUpperCase().equals(((String)moduleList.get(i)).trim().toUpperCase())) {
                        bFind = true;
                        break;
                    }
                }
            }
        }

        // A clash is allowed when the name equals the one already saved for this device, compared
        // case-sensitively. Resending an unchanged name therefore passes even if it shows up among
        // nearby networks.
        if (bFind && !device.getDeviceModel().getWiFiCardWiFiName().equals(wifiName)) {
            cardSsidEdit.setFocusable(true);
            cardSsidEdit.setFocusableInTouchMode(true);
            cardSsidEdit.requestFocus();
            cardSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_used));
            return false;
        }

        // The password is trimmed before its checks, so leading and trailing spaces are dropped.
        // For example, two spaces, abc12345 and two more spaces becomes eight characters.
        String wifiPassword =  cardPasswordEdit.getText().toString().trim();
        if (wifiPassword.isEmpty()) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_null));
            return false;
        }

        // The accepted length is 8 to 64 characters inclusive, counted after trimming.
        if (wifiPassword.length() < 8) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_min));
            return false;
        }

        if (wifiPassword.length() > 64) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_max));
            return false;
        }

        // A semicolon anywhere in the password is rejected with its own message, before the space
        // and character-set checks.
        if (wifiPassword.contains(";")) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_password_simple_invalid));
            return false;
        }

        // trim removes only characters up to U+0020 at the ends. An ideographic space U+3000 at
        // either end, or any inner space, is therefore caught here.
        if (wifiPassword.contains(" ") || wifiPassword.contains("\u3000")) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_password_simple_invalid_space));
            return false;
        }

        // The final character-set test is left to BitmapUtils.isAlphanumeric.
        if (!BitmapUtils.isAlphanumeric(wifiPassword)) {
            cardPasswordEdit.setFocusable(true);
            cardPasswordEdit.setFocusableInTouchMode(true);
            cardPasswordEdit.requestFocus();
            cardPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_password_limit));
            return false;
        }

        // Name and password reach the model only after every check passes. WiFiSelectMode is set
        // true here, while the router validators set it false.
        device.getDeviceModel().setWiFiCardWiFiName(wifiName);
        device.getDeviceModel().setWiFiCardPwd(wifiPassword);
        device.getDeviceModel().setWiFiSelectMode(true);

        return true;
    }

    //发送信息前检验网卡IP地址数据
    private boolean validateNetIpInput() {
        // Each box is checked only for being empty, since the watchers already keep each one
        // within 0 to 255. Failures use a long toast, like the wired tab's watchers.
        if (netIpPart1Edit.getText().toString().trim().isEmpty()) {
            netIpPart1Edit.setFocusable(true);
            netIpPart1Edit.setFocusableInTouchMode(true);
            netIpPart1Edit.requestFocus();
            netIpPart1Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netIpPart2Edit.getText().toString().trim().isEmpty()) {
            netIpPart2Edit.setFocusable(true);
            netIpPart2Edit.setFocusableInTouchMode(true);
            netIpPart2Edit.requestFocus();
            netIpPart2Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netIpPart3Edit.getText().toString().trim().isEmpty()) {
            netIpPart3Edit.setFocusable(true);
            netIpPart3Edit.setFocusableInTouchMode(true);
            netIpPart3Edit.requestFocus();
            netIpPart3Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netIpPart4Edit.getText().toString().trim().isEmpty()) {
            netIpPart4Edit.setFocusable(true);
            netIpPart4Edit.setFocusableInTouchMode(true);
            netIpPart4Edit.requestFocus();
            netIpPart4Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netSubnetPart1Edit.getText().toString().trim().isEmpty()) {
            netSubnetPart1Edit.setFocusable(true);
            netSubnetPart1Edit.setFocusableInTouchMode(true);
            netSubnetPart1Edit.requestFocus();
            netSubnetPart1Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netSubnetPart2Edit.getText().toString().trim().isEmpty()) {
            netSubnetPart2Edit.setFocusable(true);
            netSubnetPart2Edit.setFocusableInTouchMode(true);
            netSubnetPart2Edit.requestFocus();
            netSubnetPart2Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netSubnetPart3Edit.getText().toString().trim().isEmpty()) {
            netSubnetPart3Edit.setFocusable(true);
            netSubnetPart3Edit.setFocusableInTouchMode(true);
            netSubnetPart3Edit.requestFocus();
            netSubnetPart3Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netSubnetPart4Edit.getText().toString().trim().isEmpty()) {
            netSubnetPart4Edit.setFocusable(true);
            netSubnetPart4Edit.setFocusableInTouchMode(true);
            netSubnetPart4Edit.requestFocus();
            netSubnetPart4Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netGatewayPart1Edit.getText().toString().trim().isEmpty()) {
            netGatewayPart1Edit.setFocusable(true);
            netGatewayPart1Edit.setFocusableInTouchMode(true);
            netGatewayPart1Edit.requestFocus();
            netGatewayPart1Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netGatewayPart2Edit.getText().toString().trim().isEmpty()) {
            netGatewayPart2Edit.setFocusable(true);
            netGatewayPart2Edit.setFocusableInTouchMode(true);
            netGatewayPart2Edit.requestFocus();
            netGatewayPart2Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netGatewayPart3Edit.getText().toString().trim().isEmpty()) {
            netGatewayPart3Edit.setFocusable(true);
            netGatewayPart3Edit.setFocusableInTouchMode(true);
            netGatewayPart3Edit.requestFocus();
            netGatewayPart3Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netGatewayPart4Edit.getText().toString().trim().isEmpty()) {
            netGatewayPart4Edit.setFocusable(true);
            netGatewayPart4Edit.setFocusableInTouchMode(true);
            netGatewayPart4Edit.requestFocus();
            netGatewayPart4Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        // Boxes are joined with dots in order, so 192, 168, 1 and 188 become 192.168.1.188. The
        // model changes only once all twelve boxes are filled.
        device.getDeviceModel().setNetSetCardIP(netIpPart1Edit.getText().toString().trim() + "." + netIpPart2Edit.getText().toString().trim() + "." + netIpPart3Edit.getText().toString().trim()+ "." + netIpPart4Edit.getText().toString().trim());
        device.getDeviceModel().setNetSetSubnetIP(netSubnetPart1Edit.getText().toString().trim() + "." + netSubnetPart2Edit.getText().toString().trim() + "." + netSubnetPart3Edit.getText().toString().trim()+ "." + netSubnetPart4Edit.getText().toString().trim());
        device.getDeviceModel().setNetSetGatewayIP(netGatewayPart1Edit.getText().toString().trim() + "." + netGatewayPart2Edit.getText().toString().trim() + "." + netGatewayPart3Edit.getText().toString().trim()+ "." + netGatewayPart4Edit.getText().toString().trim());

        return true;
    }

    //发送信息前检验网卡DNS地址数据
    private boolean validateDnsInput() {
        // The four DNS boxes are checked for emptiness in order, and the first empty one gets
        // focus and a toast.
        if (netDnsPart1Edit.getText().toString().trim().isEmpty()) {
            netDnsPart1Edit.setFocusable(true);
            netDnsPart1Edit.setFocusableInTouchMode(true);
            netDnsPart1Edit.requestFocus();
            netDnsPart1Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netDnsPart2Edit.getText().toString().trim().isEmpty()) {
            netDnsPart2Edit.setFocusable(true);
            netDnsPart2Edit.setFocusableInTouchMode(true);
            netDnsPart2Edit.requestFocus();
            netDnsPart2Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netDnsPart3Edit.getText().toString().trim().isEmpty()) {
            netDnsPart3Edit.setFocusable(true);
            netDnsPart3Edit.setFocusableInTouchMode(true);
            netDnsPart3Edit.requestFocus();
            netDnsPart3Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (netDnsPart4Edit.getText().toString().trim().isEmpty()) {
            netDnsPart4Edit.setFocusable(true);
            netDnsPart4Edit.setFocusableInTouchMode(true);
            netDnsPart4Edit.requestFocus();
            netDnsPart4Edit.requestFocusFromTouch();
            ActivityUtils.showLongToast(this, getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        // Joined the same way as the wired addresses, and stored only after all four boxes pass.
        device.getDeviceModel().setNetSetDnsServerIP(netDnsPart1Edit.getText().toString().trim() + "." + netDnsPart2Edit.getText().toString().trim() + "." + netDnsPart3Edit.getText().toString().trim()+ "." + netDnsPart4Edit.getText().toString().trim());

        return true;
    }

    //发送信息前检验路由器WiFi及手动IP数据
    private boolean validateWlanInput() {
        // Checks in order: router name (1 to 32 characters), password (8 to 64), the twelve card
        // address boxes, then the port. The password's character set and name clashes are not
        // checked in this mode.
        String wifiName = wlanSsidEdit.getText().toString().trim();
        if (wifiName.isEmpty()) {
            wlanSsidEdit.setFocusable(true);
            wlanSsidEdit.setFocusableInTouchMode(true);
            wlanSsidEdit.requestFocus();
            wlanSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_null));
            return false;
        }

        if (wifiName.length() > 32) {
            wlanSsidEdit.setFocusable(true);
            wlanSsidEdit.setFocusableInTouchMode(true);
            wlanSsidEdit.requestFocus();
            wlanSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_max));
            return false;
        }

        String wifiPassword =  wlanPasswordEdit.getText().toString().trim();
        if (wifiPassword.isEmpty()) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_null));
            return false;
        }

        if (wifiPassword.length() < 8) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_min));
            return false;
        }

        if (wifiPassword.length() > 64) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_max));
            return false;
        }

        if (cardIpPart1Edit.getText().toString().trim().isEmpty()) {
            cardIpPart1Edit.setFocusable(true);
            cardIpPart1Edit.setFocusableInTouchMode(true);
            cardIpPart1Edit.requestFocus();
            cardIpPart1Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardIpPart2Edit.getText().toString().trim().isEmpty()) {
            cardIpPart2Edit.setFocusable(true);
            cardIpPart2Edit.setFocusableInTouchMode(true);
            cardIpPart2Edit.requestFocus();
            cardIpPart2Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardIpPart3Edit.getText().toString().trim().isEmpty()) {
            cardIpPart3Edit.setFocusable(true);
            cardIpPart3Edit.setFocusableInTouchMode(true);
            cardIpPart3Edit.requestFocus();
            cardIpPart3Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardIpPart4Edit.getText().toString().trim().isEmpty()) {
            cardIpPart4Edit.setFocusable(true);
            cardIpPart4Edit.setFocusableInTouchMode(true);
            cardIpPart4Edit.requestFocus();
            cardIpPart4Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardSubnetPart1Edit.getText().toString().trim().isEmpty()) {
            cardSubnetPart1Edit.setFocusable(true);
            cardSubnetPart1Edit.setFocusableInTouchMode(true);
            cardSubnetPart1Edit.requestFocus();
            cardSubnetPart1Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardSubnetPart2Edit.getText().toString().trim().isEmpty()) {
            cardSubnetPart2Edit.setFocusable(true);
            cardSubnetPart2Edit.setFocusableInTouchMode(true);
            cardSubnetPart2Edit.requestFocus();
            cardSubnetPart2Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardSubnetPart3Edit.getText().toString().trim().isEmpty()) {
            cardSubnetPart3Edit.setFocusable(true);
            cardSubnetPart3Edit.setFocusableInTouchMode(true);
            cardSubnetPart3Edit.requestFocus();
            cardSubnetPart3Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardSubnetPart4Edit.getText().toString().trim().isEmpty()) {
            cardSubnetPart4Edit.setFocusable(true);
            cardSubnetPart4Edit.setFocusableInTouchMode(true);
            cardSubnetPart4Edit.requestFocus();
            cardSubnetPart4Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardGatewayPart1Edit.getText().toString().trim().isEmpty()) {
            cardGatewayPart1Edit.setFocusable(true);
            cardGatewayPart1Edit.setFocusableInTouchMode(true);
            cardGatewayPart1Edit.requestFocus();
            cardGatewayPart1Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardGatewayPart2Edit.getText().toString().trim().isEmpty()) {
            cardGatewayPart2Edit.setFocusable(true);
            cardGatewayPart2Edit.setFocusableInTouchMode(true);
            cardGatewayPart2Edit.requestFocus();
            cardGatewayPart2Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardGatewayPart3Edit.getText().toString().trim().isEmpty()) {
            cardGatewayPart3Edit.setFocusable(true);
            cardGatewayPart3Edit.setFocusableInTouchMode(true);
            cardGatewayPart3Edit.requestFocus();
            cardGatewayPart3Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        if (cardGatewayPart4Edit.getText().toString().trim().isEmpty()) {
            cardGatewayPart4Edit.setFocusable(true);
            cardGatewayPart4Edit.setFocusableInTouchMode(true);
            cardGatewayPart4Edit.requestFocus();
            cardGatewayPart4Edit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
            return false;
        }

        // The port must be at most five digits and parse to no more than 65536. 1818 passes,
        // 123456 fails on length, and 70000 fails on value. parseInt expects digits only.
        String port = wlanPortEdit.getText().toString().trim();
        if (port.isEmpty()) {
            wlanPortEdit.setFocusable(true);
            wlanPortEdit.setFocusableInTouchMode(true);
            wlanPortEdit.requestFocus();
            wlanPortEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_null));
            return false;
        }

        if (wlanPortEdit.getText().toString().trim().length() > 5) {
            wlanPortEdit.setFocusable(true);
            wlanPortEdit.setFocusableInTouchMode(true);
            wlanPortEdit.requestFocus();
            wlanPortEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_65536));
            return false;
        }

        if (Integer.parseInt(wlanPortEdit.getText().toString().trim()) > 65536) {
            wlanPortEdit.setFocusable(true);
            wlanPortEdit.setFocusableInTouchMode(true);
            wlanPortEdit.requestFocus();
            wlanPortEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_65536));
            return false;
        }

        // Router name and password are written first, then the three dotted addresses built from
        // the boxes.
        device.getDeviceModel().setWiFiSetRouterWiFiName(wlanSsidEdit.getText().toString().trim());
        device.getDeviceModel().setWiFiSetRouterPwd(wlanPasswordEdit.getText().toString().trim());

        device.getDeviceModel().setWiFiSetCardIP(cardIpPart1Edit.getText().toString().trim() + "." + cardIpPart2Edit.getText().toString().trim() + "." + cardIpPart3Edit.getText().toString().trim() + "." + cardIpPart4Edit.getText().toString().trim() );
        device.getDeviceModel().setWiFiSetSubnetIP(cardSubnetPart1Edit.getText().toString().trim() + "." + cardSubnetPart2Edit.getText().toString().trim() + "." + cardSubnetPart3Edit.getText().toString().trim() + "." + cardSubnetPart4Edit.getText().toString().trim() );
        device.getDeviceModel().setWiFiSetGatewayIP(cardGatewayPart1Edit.getText().toString().trim() + "." + cardGatewayPart2Edit.getText().toString().trim() + "." + cardGatewayPart3Edit.getText().toString().trim() + "." + cardGatewayPart4Edit.getText().toString().trim() );
        // The DNS server is set equal to the gateway just built, since this mode has no separate
        // DNS input.
        device.getDeviceModel().setWiFiSetDnsServerIP(device.getDeviceModel().getWiFiSetGatewayIP());

        device.getDeviceModel().setWiFiSetPort(Integer.parseInt(wlanPortEdit.getText().toString().trim()));
        // False marks a router setup, as opposed to direct mode, which sets true.
        device.getDeviceModel().setWiFiSelectMode(false);

        return true;
    }

    //WiFi模式设置
    private boolean validateWlanInputNoIp() {
        // Same name and password rules as validateWlanInput, without the address boxes. On success
        // the port is fixed at 1818, and any stored manual addresses are left as they were.
        String wifiName = wlanSsidEdit.getText().toString().trim();
        if (wifiName.isEmpty()) {
            wlanSsidEdit.setFocusable(true);
            wlanSsidEdit.setFocusableInTouchMode(true);
            wlanSsidEdit.requestFocus();
            wlanSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_null));
            return false;
        }

        if (wifiName.length() > 32) {
            wlanSsidEdit.setFocusable(true);
            wlanSsidEdit.setFocusableInTouchMode(true);
            wlanSsidEdit.requestFocus();
            wlanSsidEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_name_max));
            return false;
        }

        String wifiPassword =  wlanPasswordEdit.getText().toString().trim();
        if (wifiPassword.isEmpty()) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_null));
            return false;
        }

        if (wifiPassword.length() < 8) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_min));
            return false;
        }

        if (wifiPassword.length() > 64) {
            wlanPasswordEdit.setFocusable(true);
            wlanPasswordEdit.setFocusableInTouchMode(true);
            wlanPasswordEdit.requestFocus();
            wlanPasswordEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_wifi_pwd_max));
            return false;
        }

        device.getDeviceModel().setWiFiSetRouterWiFiName(wlanSsidEdit.getText().toString().trim());
        device.getDeviceModel().setWiFiSetRouterPwd(wlanPasswordEdit.getText().toString().trim());
        device.getDeviceModel().setWiFiSetPort(1818);
        device.getDeviceModel().setWiFiSelectMode(false);

        return true;
    }
}
