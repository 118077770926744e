/*
 * Fragment that shows the saved display devices in a list, plus a bar of buttons that act on the
 * selected device. onCreateView inflates the layout once and keeps it, then wires the views, the
 * adapter and this fragment as the click listener for every button. onClick dispatches by view id;
 * most device buttons first pass checkDeviceReady, which also stores the CardInfo that later
 * checks read, and then open a screen keyed by the device's ID. The adapter holds the shown list
 * and selection, while additions and deletions go through MainActivity's device list and come back
 * through refreshDeviceList. The lastSsid and wifiChanged fields decide whether returning from
 * Wi-Fi settings starts a new search, and the selected and connected IDs survive state loss
 * through the saved bundle.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.adapter.DevicesAdapter;
import com.fk189.fkplayer.view.dialog.AddDeviceDialog;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.VectorCompatTextView;

import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.LocaleManager;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set on the first onCreateView by casting the host, so this fragment must be hosted by
     * MainActivity.
     */
    private MainActivity activity;

    /**
     * Kept across view recreation so the inflated layout and its list are reused rather than
     * inflated again.
     */
    private View rootView;

    private TextView titleView;
    private ListView deviceListView;
    private TextView searchButton;
    private TextView addButton;
    private TextView wifiButton;

    /**
     * Device function buttons; all of them report to onClick, which tells them apart by view id.
     */
    private VectorCompatTextView brightnessView;   // 亮度
    private VectorCompatTextView timerView;        // 定时
    private VectorCompatTextView powerView;        // 电源
    private VectorCompatTextView shakeView;        // 摇一摇
    private VectorCompatTextView remoteView;       // 遥控器
    private VectorCompatTextView volumeView;       // 音量
    private VectorCompatTextView hdmiInView;       // HDMI输入
    private VectorCompatTextView lockView;         // 设备锁定
    private VectorCompatTextView relayView;        // 继电器
    private VectorCompatTextView interfaceView;    // 扩展接口
    private VectorCompatTextView weatherView;       // 天气播放控制
    private VectorCompatTextView weatherUpdateView; // 发送天气信息

    /**
     * Overwritten by every successful checkDeviceReady, so the HDMI and interface branches read
     * the card of the device checked just before them.
     */
    private CardInfo deviceCardInfo;
    private DevicesAdapter adapter;

    /**
     * Holds the last add dialog so a new click can dismiss it before a fresh one is built.
     */
    private AddDeviceDialog addDeviceDialog = null;

    /**
     * Last SSID seen: set on first creation, when the Wi-Fi button is pressed, and after returning
     * from another screen while an SSID is present.
     */
    private String lastSsid;
    /**
     * True when the Wi-Fi button saw an SSID different from lastSsid, which forces a search on
     * return even if the SSID then matches.
     */
    private boolean wifiChanged = false;

    /**
     * Returns false after showing a message when no device is selected or its card ID gives no
     * known card; on true, deviceCardInfo describes this device's card.
     */
    private boolean checkDeviceReady(Device device) {
        if (device == null) {
            ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                    getString(R.string.message_device_select_correct));
            return false;
        }

        // Built before the null-card test so callers can read deviceCardInfo.getCard() right after
        // a true result.
        deviceCardInfo = new CardInfo(activity, device.getDeviceModel().getCardID());
        if (deviceCardInfo.getCard() == null) {
            ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                    getString(R.string.message_device_unknown));
            return false;
        }

        return true;
    }

    /**
     * Runs on every onCreateView; with a reused rootView the same view objects are found again.
     */
    private void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.title_tv_title);
        deviceListView = (ListView)view.findViewById(R.id.toolbox_search_listView);

        brightnessView = (VectorCompatTextView)view.findViewById(R.id.device_brightness);
        timerView = (VectorCompatTextView)view.findViewById(R.id.device_timer);
        powerView = (VectorCompatTextView)view.findViewById(R.id.device_power);
        shakeView = (VectorCompatTextView)view.findViewById(R.id.device_shake);
        remoteView = (VectorCompatTextView)view.findViewById(R.id.device_remote);
        volumeView = (VectorCompatTextView)view.findViewById(R.id.device_volume);
        hdmiInView = (VectorCompatTextView)view.findViewById(R.id.hdmi_in);
        lockView = (VectorCompatTextView)view.findViewById(R.id.device_lock);
        relayView = (VectorCompatTextView)view.findViewById(R.id.device_relay);
        interfaceView = (VectorCompatTextView)view.findViewById(R.id.device_interface);
        weatherView = (VectorCompatTextView)view.findViewById(R.id.device_weather);
        weatherUpdateView = (VectorCompatTextView)view.findViewById(R.id.device_weather_update);

        searchButton = (TextView)view.findViewById(R.id.device_search);
        addButton = (TextView)view.findViewById(R.id.device_add);
        wifiButton = (TextView)view.findViewById(R.id.displays_btn_wifi);
    }

    /**
     * Weather buttons show only when the app locale's country is CN or TW; otherwise they become
     * INVISIBLE, which keeps their layout space, unlike GONE.
     */
    private void updateWeatherVisibility() {
        Locale locale = LocaleManager.getInstance().getLocale();

        // Upper-cased so a lower-case country code such as "tw" still matches the comparison
        // below.
        String country = locale.getCountry().toUpperCase();

        if (country.equals("CN") || country.equals("TW")) {
            weatherView.setVisibility(View.VISIBLE);
            weatherUpdateView.setVisibility(View.VISIBLE);
        }
        else {
            weatherView.setVisibility(View.INVISIBLE);
            weatherUpdateView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The adapter is created only on the first call; later calls keep the existing adapter and its
     * selection, since the list view is reused with it.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new DevicesAdapter(activity, this);
            deviceListView.setAdapter(adapter);
        }
    }

    /**
     * One listener for all fifteen views, so each new button also needs a case in onClick.
     */
    private void bindClickListeners() {
        brightnessView.setOnClickListener(this);
        timerView.setOnClickListener(this);
        powerView.setOnClickListener(this);
        shakeView.setOnClickListener(this);
        remoteView.setOnClickListener(this);
        volumeView.setOnClickListener(this);
        hdmiInView.setOnClickListener(this);
        lockView.setOnClickListener(this);
        relayView.setOnClickListener(this);
        interfaceView.setOnClickListener(this);
        weatherView.setOnClickListener(this);
        weatherUpdateView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
    }

    /**
     * Needs a selected device; on OK the device's data is deleted, it is removed from the
     * activity's list, and the list is rebuilt from that list.
     */
    public void confirmDeleteDevice() {
        Device device = getSelectedDevice();
        if (device == null) {
            ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                    getString(R.string.device_select));
            return;
        }

        ConfirmDialog.newInstance(
                1,
                getString(R.string.device_delete),
                "")

                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, final BaseDialog dialog) {
                        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // Deleting before refreshing ensures the list rebuilt from
                                // activity.getDevices() no longer contains this device.
                                device.deleteDeviceData();
                                activity.removeDevice(device);
                                // The deleted device's ID is gone, so an empty ID is passed as the
                                // selection.
                                refreshDeviceList(activity.getDevices(), "");      // 刷新数据
                            }
                        });
                    }
                })
                .setShowPosition(0)
                .showDialog(activity.getSupportFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 13 and 14 the result carries a "DeviceID" extra; the matching row is
        // replaced by a Device freshly built from that ID, so changes made on the other screen
        // show up.
        if (requestCode == 13 || requestCode == 14) {
            if (adapter != null) {
                List<Device> devices = adapter.getDevices();

                String id = (String)data.getSerializableExtra("DeviceID");
                // Built before the search; if no row has this ID the list is left unchanged and
                // only handed back to the adapter.
                Device newDevice = new Device(activity, id);
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getDeviceModel().getDeviceID().equals(id)) {
                        // The connected and enabled flags are copied over because a freshly built
                        // Device has its own values; enabled is what onSaveInstanceState treats as
                        // the selection.
                        newDevice.setConnected(devices.get(i).isConnected());
                        newDevice.setEnabled(devices.get(i).isEnabled());
                        devices.set(i, newDevice);
                        break;
                    }
                }

                adapter.setDevices(devices);
            }
        }
        else {
            // Any other request code, such as the 0 used for Wi-Fi settings, rechecks the network;
            // with no SSID nothing happens and lastSsid keeps its old value.
            String ssid = NetworkUtils.getSsid(activity);

            if (!StringUtils.isNullOrEmpty(ssid)) {
                // An SSID passing isLocalOrKnownDevice always starts a search; any other SSID
                // starts one only if it changed.
                if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
                    activity.searchDevices(1, true);
                }
                else if (!ssid.equalsIgnoreCase(lastSsid) || wifiChanged) {
                    activity.searchDevices(1, true);
                }

                // Updated after the comparison so the next return compares against this network.
                lastSsid = ssid;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Device device;
        String id;

        switch (v.getId()) {
            case R.id.device_search:
                // With no SSID, or one passing isLocalOrKnownDevice, the search starts at once; on
                // any other network the user must confirm first.
                id = NetworkUtils.getSsid(activity);
                if (StringUtils.isNullOrEmpty(id)) {
                    activity.searchDevices(1, true);
                }
                else if (BitmapUtils.isLocalOrKnownDevice(id)) {
                    activity.searchDevices(1, true);
                }
                else {
                    ConfirmDialog.newInstance(
                            1,
                            getString(R.string.message_device_search_in_lan),
                            "")

                            .setListener(new ViewConvertListener() {
                                @Override
                                public void convert(ViewFinder viewFinder, final BaseDialog dialog) {
                                    viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // Clearing the first-search flag before searching, as
                                            // the direct paths above do not.
                                            activity.setFirstSearch(false);
                                            activity.searchDevices(1, true);
                                        }
                                    });
                                }
                            })
                            .setShowPosition(0)
                            .showDialog(activity.getSupportFragmentManager());
                }

                break;

            case R.id.displays_btn_wifi:
                // The change is recorded against the SSID at press time and lastSsid is updated,
                // so onActivityResult compares the network after settings with the one before.
                id = NetworkUtils.getSsid(activity);
                if (!StringUtils.isNullOrEmpty(id)) {
                    if (!id.equalsIgnoreCase(lastSsid)) {
                        wifiChanged = true;
                    }
                    else {
                        wifiChanged = false;
                    }

                    lastSsid = id;
                }

                // Request code 0 sends the return through the else branch of onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                break;

            case R.id.device_add:
                // Adding is refused while the current SSID passes isLocalOrKnownDevice.
                if (BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getSsid(activity))) {
                    ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                            getString(R.string.message_device_cannot_add));
                    return;
                }

                // Any earlier dialog is dismissed so only one add dialog exists at a time.
                if (addDeviceDialog != null) {
                    addDeviceDialog.dismiss();
                    addDeviceDialog = null;
                }

                addDeviceDialog = new AddDeviceDialog();
                addDeviceDialog.setContext(activity);
                // The result arrives through deviceAddedListener, which adds, marks and selects
                // the new device.
                addDeviceDialog.setOnDeviceAddListener(deviceAddedListener);

                if (addDeviceDialog.isVisible()) {
                    return;
                }

                // Shown through getFragmentManager(), unlike the other dialogs, which use the
                // activity's support manager.
                addDeviceDialog.showOrAdd(getFragmentManager());
                break;

            // Each screen below gets a map holding only the device ID under "DeviceId"; a failed
            // check simply ends the case after its message.
            case R.id.device_brightness:        // 亮度
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> bArgs = new HashMap<String, Object>();
                bArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceBrightnessActivity.class, bArgs);
                break;

            case R.id.device_timer:         // 定时
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> tArgs = new HashMap<String, Object>();
                tArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceTimerActivity.class, tArgs);
                break;

            case R.id.device_power:         // 电源
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> pArgs = new HashMap<String, Object>();
                pArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DevicePowerActivity.class, pArgs);
                break;

            case R.id.device_shake:         // 摇一摇
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> sArgs = new HashMap<String, Object>();
                sArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        ShakeActivity.class, sArgs);
                break;

            case R.id.device_volume:       // 音量
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> vArgs = new HashMap<String, Object>();
                vArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceVolumeActivity.class, vArgs);
                break;

            case R.id.hdmi_in:              // HDMI输入
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                // The card must report getSupportHdmiIn() equal to 1; any other value shows a
                // message and opens nothing.
                if (deviceCardInfo.getCard().getSupportHdmiIn() != 1) {
                    ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                            activity.getString(R.string.hdmi_in_unsupport));
                    return;
                }

                Map<String, Object> hArgs = new HashMap<String, Object>();
                hArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceHdmiInActivity.class, hArgs);
                break;

            case R.id.device_relay:         // 继电器控制
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> rArgs = new HashMap<String, Object>();
                rArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceRelayActivity.class, rArgs);
                break;

            case R.id.device_interface:     // 扩展接口
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                // The card's extend interface text must be present and at least 5 characters; a
                // 4-character value is treated as having no interface.
                if (StringUtils.isNullOrEmpty(deviceCardInfo.getCard().getExtendInterface()) ||
                        deviceCardInfo.getCard().getExtendInterface().length() < 5) {
                    ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                            activity.getString(R.string.message_interface_none));
                    return;
                }

                Map<String, Object> iArgs = new HashMap<String, Object>();
                iArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceExtendInterfaceActivity.class, iArgs);
                break;

            case R.id.device_lock:          // 设备锁定
                // Declared final because the dialog's click handlers capture it.
                final Device lockDevice = getSelectedDevice();
                if (!checkDeviceReady(lockDevice)) {
                    break;
                }

                EditDialog.newInstance(1,
                        activity.getString(R.string.password_title),
                        activity.getString(R.string.password),
                        activity.getString(R.string.password_hint),
                        true)
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder viewFinder, final BaseDialog dialog) {
                                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only a match with one of the two fixed values opens the
                                        // lock screen and closes the dialog; any other entry shows
                                        // an error and leaves the dialog open for another try.
                                        String password = viewFinder.getText2(R.id.edit);
                                        if (password.equals("168") || password.equals("888")) {
                                            Map<String, Object> lArgs = new HashMap<String, Object>();
                                            lArgs.put("DeviceId", lockDevice.getDeviceModel().getDeviceID());
                                            ActivityUtils.startActivityWithSlide(getActivity(),
                                                    DeviceLockActivity.class, lArgs);
                                            dialog.dismiss();
                                        }
                                        else {
                                            ActivityUtils.showConfirmDialog(activity.getSupportFragmentManager(),
                                                    activity.getString(R.string.message_password_error));
                                        }
                                    }
                                });

                                viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(activity.getSupportFragmentManager());
                break;

            case R.id.device_weather:
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }

                Map<String, Object> wArgs = new HashMap<String, Object>();
                wArgs.put("DeviceId", device.getDeviceModel().getDeviceID());
                ActivityUtils.startActivityWithSlide(getActivity(),
                        DeviceWeatherActivity.class, wArgs);
                break;

            case R.id.device_weather_update:
                // Declared final for capture by the dialog's OK handler.
                final Device uDevice = getSelectedDevice();
                if (!checkDeviceReady(uDevice)) {
                    break;
                }

                ConfirmDialog.newInstance(
                        1,
                        getString(R.string.message_update_weather),
                        "")

                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder viewFinder, final BaseDialog dialog) {
                                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        // SendActivity receives the whole DeviceModel and a
                                        // command type rather than a device ID, and opens without
                                        // a transition animation.
                                        Map<String, Object> pArgs = new HashMap<String, Object>();
                                        pArgs.put("CommandType", 258);
                                        pArgs.put("DeviceModel", uDevice.getDeviceModel());
                                        ActivityUtils.startActivityNoAnimation(getActivity(),
                                                SendActivity.class, pArgs);
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(activity.getSupportFragmentManager());
                break;

            case R.id.device_remote:        // 遥控器
                device = getSelectedDevice();
                if (!checkDeviceReady(device)) {
                    break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation captures the host, records the starting SSID and inflates; later calls
        // reuse rootView and first detach it from its old parent, since a view with a parent
        // cannot be added to a new container.
        if (rootView == null) {
            activity = (MainActivity)getActivity();
            lastSsid = NetworkUtils.getSsid(activity);
            rootView = inflater.inflate(R.layout.device_list, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }

        initViews(rootView);
        updateWeatherVisibility();
        initAdapter();
        bindClickListeners();

        // After state loss the list is rebuilt from the saved IDs; devices reload only if at least
        // one was connected, otherwise an empty list is passed.
        if (savedInstanceState != null) {
            String selectedID = savedInstanceState.getString("SelectDeviceID");
            ArrayList<String> onlineIDs = savedInstanceState.getStringArrayList("OnlineDeviceList");

            List<Device> devices = new ArrayList<Device>();
            if (onlineIDs != null && onlineIDs.size() > 0) {
                // 获取主机列表
                DisplayManager manager = new DisplayManager(activity);
                manager.loadDevices();
                devices = manager.getDevices();

                // 设置主机连接状态
                for (int i = 0; i < devices.size(); i++) {
                    // Example: saved online IDs ["A"] with loaded devices A and B mark A connected
                    // and leave B as loaded.
                    if (onlineIDs.contains(devices.get(i).getDeviceModel().getDeviceID())) {
                        devices.get(i).setConnected(true);
                    }
                }
            }

            // 设置列表
            if (adapter != null) {
                // Restores the selection by the saved ID, which may be the empty string when
                // nothing was enabled.
                adapter.setDevicesAndSelect(devices, selectedID);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing device-related is saved when the adapter or its list is null, so onCreateView then
     * finds no "OnlineDeviceList".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adapter == null) {
            super.onSaveInstanceState(outState);
            return;
        }

        List<Device> devices = adapter.getDevices();
        if (devices != null) {
            String selectedID = "";
            ArrayList<String> onlineIDs = new ArrayList<String>();

            for (int i = 0; i < devices.size(); i++) {
                // The last enabled device in list order wins, and the ID stays "" if none is
                // enabled.
                if (devices.get(i).isEnabled()) {
                    selectedID = devices.get(i).getDeviceModel().getDeviceID();
                }

                if (devices.get(i).isConnected()) {
                    onlineIDs.add(devices.get(i).getDeviceModel().getDeviceID());
                }
            }

            outState.putString("SelectDeviceID", selectedID);
            outState.putStringArrayList("OnlineDeviceList", onlineIDs);
        }

        super.onSaveInstanceState(outState);
    }

    // 添加设备
    AddDeviceDialog.OnDeviceAddListener deviceAddedListener = new AddDeviceDialog.OnDeviceAddListener() {
        @Override
        public void onDeviceAdded(DeviceModel deviceModel) {
            // A false return means a device with that ID is already present, so only a message is
            // shown and no duplicate is added.
            if (!activity.addDevice(deviceModel)) {        // 添加设备，已经存在则提示
                ConfirmDialog.newInstance(
                        2,
                        getString(R.string.message_device_exist),
                        "")

                        .setShowPosition(0)
                        .showDialog(getActivity().getSupportFragmentManager());
            }

            // The first device with the new ID is marked connected, so an existing device is also
            // marked connected and then selected.
            for (int i = 0; i < activity.getDevices().size(); i++) {
                if (activity.getDevices().get(i).getDeviceModel().getDeviceID().equals(deviceModel.getDeviceID())) {
                    activity.getDevices().get(i).setConnected(true);
                    break;
                }
            }

            refreshDeviceList(activity.getDevices(), deviceModel.getDeviceID());
        }
    };

    // 获取选中主机
    public Device getSelectedDevice() {
        return (adapter == null)? null: adapter.getSelectedDevice();
    }

    // 刷新主机列表
    public void refreshDeviceList(List<Device> devices, String selectedID) {
        if (adapter != null) {
            adapter.setDevicesAndSelect(devices, selectedID);
        }
    }
}
