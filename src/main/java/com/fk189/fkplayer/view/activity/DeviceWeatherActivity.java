/*
 * Reads a device's weather settings over the communication controller, shows them, lets the user
 * edit the on/off switch, update count and service mode, and opens SendActivity with the edited
 * model. onCreate takes the device from the intent, binds views and listeners, then starts
 * WeatherLoadTask. Its background read stores the result in sysWeatherModel, and onReadFinished,
 * on the UI thread, copies count and mode into fields, enables or disables send, and redraws. The
 * loading flag is raised around code-driven UI changes so the switch listeners skip them. Selector
 * picks return through onActivityResult with request code 1 for the update count and 2 for the
 * mode.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.user.SwitchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.commu.core.CommuController;
import app.util.ActivityUtils;
import app.util.NetworkUtils;

/**
 * 设备天气设置
 */
public class DeviceWeatherActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;
    private TextView leftTitleView;
    private ImageView leftIconView;

    private TextView deviceNameView;
    private TextView deviceInfoView;

    private SwitchView autoWeatherSwitch;
    private LinearLayout weatherSettingsView;

    private SwitchView changeServerSwitch;
    private LinearLayout updateTimesView;
    private TextView updateTimesText;

    private LinearLayout weatherModeView;
    private TextView weatherModeText;

    private TextView loadButton;
    private LinearLayout sendButton;

    private TextView wifiSsidText;

    /**
     * While true, both switch listeners return at once, so setChecked calls made by updateUi do
     * not change visibility; updateUi sets visibility itself afterwards.
     */
    protected boolean loading = false;

    private DeviceModel deviceModel = null;
    private Device device = null;

    /**
     * Default shown when no settings were read; buildUpdateCountItems offers only 1 to 3.
     */
    private int updateCount = 2;
    /**
     * Zero-based; the label resource is item index + 1, so index 0 shows
     * settings_weather_service_item1.
     */
    private int weatherModeIndex = 0;

    /**
     * Kept so onDestroy can dismiss its progress dialog and cancel it.
     */
    WeatherLoadTask loadTask = null;

    /**
     * Null until a read succeeds, and cleared when a read fails; the send click creates one when
     * it is null.
     */
    private SysWeatherModel sysWeatherModel = null;

    /**
     * 自动天气更新开关的响应事件
     */
    private SwitchView.CheckedChangeListener autoWeatherListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean value) {
            // Skips changes made by code while loading, so only user taps show or hide the
            // settings block.
            if (loading)
                return;

            setWeatherSettingsVisible(value);
        }
    };

    /**
     * 更换天气服务器开关的响应事件
     */
    private SwitchView.CheckedChangeListener changeServerListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean value) {
            if (loading)
                return;

            // The mode row is visible only while this switch is on; updateUi turns it off and
            // hides the row on every refresh.
            if (value) {
                weatherModeView.setVisibility(View.VISIBLE);
            } else {
                weatherModeView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 查找控件
     */
    private void initViews() {
        titleView = findViewById(R.id.title_tv_title);
        leftTitleView = findViewById(R.id.title_tv_left);
        leftIconView = findViewById(R.id.title_iv_left);

        deviceNameView = findViewById(R.id.settings_device_name);
        deviceInfoView = findViewById(R.id.settings_device_info);

        autoWeatherSwitch = findViewById(R.id.device_auto_weather_cb);
        weatherSettingsView = findViewById(R.id.device_weather_settings_view);

        changeServerSwitch = findViewById(R.id.device_change_server_cb);

        updateTimesView = findViewById(R.id.device_weather_update_times_view);
        updateTimesText = findViewById(R.id.more_settings_weather_update_times);

        weatherModeView = findViewById(R.id.device_weather_mode_view);
        weatherModeText = findViewById(R.id.more_settings_weather_mode);

        loadButton = findViewById(R.id.load);
        sendButton = findViewById(R.id.send);

        wifiSsidText = findViewById(R.id.wifi_ssid);

        titleView.setText(getString(R.string.device_weather));

        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.device_title));

        leftIconView.setVisibility(View.VISIBLE);
    }

    /**
     * 构造天气服务模式对话框的项目列表
     *
     * @param data 返回的项目列表
     */
    private void buildWeatherModeItems(ArrayList<SelectorItemModel> data) {
        int i = 0;

        SelectorItemModel itemModel;

        // Collects at most 50 items and stops at the first missing name, where getIdentifier
        // returns 0. If only item1 to item3 exist, the items get values 0, 1 and 2, and the one
        // equal to weatherModeIndex is marked selected.
        for (i = 0; i < 50; i++) {
            Resources resources = this.getResources();

            String stringName = "settings_weather_service_item" + (i + 1);
            int resId = resources.getIdentifier(stringName, "string", getPackageName());

            if (resId == 0)
                break;

            itemModel = new SelectorItemModel();
            itemModel.setName(getString(resId));
            itemModel.setValue(i);
            if (i == weatherModeIndex) {
                itemModel.setSelected(true);
            } else {
                itemModel.setSelected(false);
            }
            data.add(itemModel);
        }
    }

    /**
     * 构造更新次数对话框的项目列表
     *
     * @param data 返回的项目列表
     */
    private void buildUpdateCountItems(ArrayList<SelectorItemModel> data) {
        int i = 0;

        SelectorItemModel itemModel;

        // Builds items 1, 2 and 3 with the number as text; if updateCount is outside 1 to 3, no
        // item is marked selected.
        for (i = 1; i <= 3; i++) {
            itemModel = new SelectorItemModel();
            itemModel.setName(i + "");
            itemModel.setValue(i);
            if (itemModel.getValue() == updateCount) {
                itemModel.setSelected(true);
            } else {
                itemModel.setSelected(false);
            }
            data.add(itemModel);
        }
    }

    /**
     * 加载设备信息
     */
    private void loadDevice() {
        // Runs only once; later calls keep the model already loaded.
        if (deviceModel != null)
            return;

        // The launching intent must carry a "map" extra holding a "DeviceId" string, from which
        // the Device and its model are built.
        @SuppressWarnings("unchecked")
        Map<String, Serializable> mapData = (Map<String, Serializable>) getIntent()
                .getSerializableExtra("map");

        String deviceId = (String) mapData.get("DeviceId");

        device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();
    }

    /**
     * 显示设备信息
     */
    private void showDeviceInfo() {
        String text = getString(R.string.settings_firmware_device_text);
        // The device name is appended to the firmware label text.
        text += device.getDeviceModel().getDeviceName();
        deviceNameView.setText(text);

        text = device.getUiSizeText();
        deviceInfoView.setText(text);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        leftTitleView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);

        autoWeatherSwitch.setOnCheckedChangeListener(autoWeatherListener);
        changeServerSwitch.setOnCheckedChangeListener(changeServerListener);

        sendButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        updateTimesView.setOnClickListener(this);
        weatherModeView.setOnClickListener(this);
    }

    /**
     * 设置发送按钮的背景
     */
    private void updateSendButton(boolean value) {
        int colorDisabled;
        int colorEnabled;

        colorDisabled = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
        colorEnabled = ContextCompat.getColor(getApplicationContext(), R.color.green);

        // Enabled and colour change together, so a grey button never takes clicks.
        if (value) {
            sendButton.setBackgroundColor(colorEnabled);
            sendButton.setEnabled(true);
        } else {
            sendButton.setBackgroundColor(colorDisabled);
            sendButton.setEnabled(false);
        }
    }

    /**
     * 更新UI界面
     */
    private void updateUi() {
        // With nothing read, the switch is turned on and the count and mode come from the fields;
        // otherwise they come from the model. The mode label changes only when a matching string
        // resource exists.
        if (this.sysWeatherModel == null) {
            autoWeatherSwitch.setChecked(true);
            updateTimesText.setText("" + updateCount);

            String stringName = "settings_weather_service_item" + (weatherModeIndex + 1);
            int resId = getResources().getIdentifier(stringName, "string", getPackageName());
            if (resId != 0) {
                weatherModeText.setText(getString(resId));
            }
        } else {
            autoWeatherSwitch.setChecked(sysWeatherModel.getWeatherOnOff());
            updateTimesText.setText("" + sysWeatherModel.getUpdateCount());

            String stringName = "settings_weather_service_item" + (sysWeatherModel.getWeatherMode() + 1);
            int resId = getResources().getIdentifier(stringName, "string", getPackageName());
            if (resId != 0) {
                weatherModeText.setText(getString(resId));
            }
        }
        // Server change is never carried over: each refresh resets it to off, so the user must
        // turn it on again before each send.
        changeServerSwitch.setChecked(false);
        weatherModeView.setVisibility(View.GONE);

        // Visibility follows the switch as just set, so both branches above share one rule.
        boolean weatherOn = autoWeatherSwitch.isChecked();
        setWeatherSettingsVisible(weatherOn);
    }

    /**
     * 设置天气选项框的可见性
     */
    private void setWeatherSettingsVisible(boolean value) {
        if (value) {
            weatherSettingsView.setVisibility(View.VISIBLE);
        } else {
            weatherSettingsView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示读取失败提示
     */
    private void showReadFailed() {
        ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                getString(R.string.string_commu_weather_readfailed));
    }

    /**
     * 设置显示wifi的ssid
     */
    private void refreshWifiSsid() {
        // An empty SSID hides the label instead of showing a blank line.
        String text = NetworkUtils.getWifiSsid(this);
        if (text.equals("")) {
            wifiSsidText.setVisibility(View.GONE);
        } else {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carry a SelectedItem; cancelled pickers leave the fields unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        SelectorItemModel itemModel;

        // Request codes match the selector launches in onClick: 1 sets the update count and 2 the
        // weather mode, each storing the item's value and showing its name.
        switch (requestCode) {
            case 1:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                updateTimesText.setText(itemModel.getName());
                updateCount = itemModel.getValue();
                break;

            case 2:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                weatherModeText.setText(itemModel.getName());
                weatherModeIndex = itemModel.getValue();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Map<String, Serializable> maps = null;

        switch (v.getId()) {
            case R.id.load:
                // A new task is made on each click, since an AsyncTask can be executed only once.
                loadTask = new WeatherLoadTask();
                loadTask.execute(0);
                break;

            case R.id.send:
                // Reusing the read model keeps any values it holds that this screen does not edit;
                // only four fields are overwritten below.
                if (sysWeatherModel == null) {
                    sysWeatherModel = new SysWeatherModel();
                }

                sysWeatherModel.setWeatherOnOff(autoWeatherSwitch.isChecked());
                sysWeatherModel.setChangeFlag(changeServerSwitch.isChecked());
                sysWeatherModel.setUpdateCount(updateCount);
                sysWeatherModel.setWeatherMode((short) weatherModeIndex);

                maps = new HashMap<>();
                // The command type, the device model and the weather model travel to SendActivity
                // in the extras map.
                maps.put("CommandType", 256);
                maps.put("DeviceModel", this.deviceModel);
                maps.put("Param1", this.sysWeatherModel);

                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, maps);

                break;

            case R.id.title_tv_left:
            case R.id.title_iv_left:
                ActivityUtils.finishWithSlideRight(this);
                break;

            case R.id.device_weather_update_times_view:
                maps = new HashMap<>();
                maps.put("Title", getString(R.string.settings_weather_auto_update_days));
                maps.put("BackTitle", getString(R.string.settings_title));

                ArrayList<SelectorItemModel> data = new ArrayList<>();
                // The list is rebuilt on each click so the current updateCount is the one marked
                // selected.
                buildUpdateCountItems(data);

                maps.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(DeviceWeatherActivity.this,
                        CommonSelectorActivity.class, maps, 1);
                break;

            case R.id.device_weather_mode_view:
                maps = new HashMap<>();
                maps.put("Title", getString(R.string.settings_weather_service));
                maps.put("BackTitle", getString(R.string.settings_title));

                data = new ArrayList<>();
                // Mode items come from string resources, marked against the current
                // weatherModeIndex.
                buildWeatherModeItems(data);

                maps.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class,
                        maps, 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_weather);
        // Raised during setup so any switch events fired while views are bound are ignored.
        loading = true;
        loadDevice();
        initViews();
        bindListeners();
        showDeviceInfo();
        loading = false;

        // The read starts right after setup; onPreExecute shows a non-cancelable progress dialog
        // first.
        loadTask = new WeatherLoadTask();
        loadTask.execute(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before cancelling, and any exception from either step is
        // ignored.
        try {
            if (loadTask != null) {
                loadTask.dismissProgress();
                loadTask.cancel(true);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the SSID label follows Wi-Fi changes made while the screen
        // was hidden.
        refreshWifiSsid();
    }

    /**
     * Runs one settings read: onPreExecute shows the dialog, doInBackground calls readWeather, and
     * onPostExecute hands over to onReadFinished. onCancelled only dismisses the dialog, so a
     * cancelled read leaves the UI as it was.
     */
    private class WeatherLoadTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog progressDialog = null;

        /**
         * 显示进度框
         */
        private void showProgress() {
            // The dialog is made once per task and reused; it cannot be cancelled, so the user
            // waits for the read to end.
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(DeviceWeatherActivity.this);
                progressDialog.setCancelable(false);

                String dialogText = getString(R.string.string_commu_weather_reading);

                progressDialog.setMessage(dialogText);
            }

            progressDialog.show();
        }

        /**
         * 读取天气参数
         */
        protected Integer readWeather(Integer... progresses) {
            try {

                // The controller is initialised with this activity, command 257 and the device
                // before the query is made.
                CommuController.getInstance().initialize(DeviceWeatherActivity.this,
                        257, deviceModel, null);

                // If the query throws, the field is cleared. The field is written on
                // the background thread and read in onReadFinished on the UI thread.
                sysWeatherModel = CommuController.getInstance().queryWeather(deviceModel);

            } catch (Exception e) {
                e.printStackTrace();
                sysWeatherModel = null;
            }

            // The result is always null; callers use sysWeatherModel instead.
            return null;
        }

        /**
         * 读取完成之后调用
         */
        protected void onReadFinished(Integer result) {
            dismissProgress();

            // On failure the UI is still redrawn, from updateCount and weatherModeIndex, and send
            // stays disabled.
            if (sysWeatherModel == null) {
                showReadFailed();
                updateSendButton(false);
            } else {
                // Copying the read values into the fields makes the selectors preselect them and
                // makes send use them unless the user changes them.
                updateCount = sysWeatherModel.getUpdateCount();
                weatherModeIndex = sysWeatherModel.getWeatherMode();
                updateSendButton(true);
            }

            // loading is set around updateUi so its setChecked calls skip the listener logic.
            loading = true;
            updateUi();
            loading = false;
        }

        /**
         * 取消并隐藏进度框
         */
        public void dismissProgress() {
            // The field is cleared after dismissing, so later calls do nothing; dismiss errors are
            // ignored.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }

                progressDialog = null;
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return readWeather(params);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onReadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

}
