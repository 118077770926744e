/*
 * Drives the HDMI-input settings screen for one device, storing its settings as a JSON string on
 * the device model. onCreate must run loadDevice before showDeviceInfo, and bindViews before
 * applyConfigJson; the JSON then fills the form through resetDefaults and applyConfig. Rotation
 * and volume are chosen in CommonSelectorActivity and come back through onActivityResult, which
 * also takes three SendActivity results: a config read (command 152, request 101), a frame capture
 * (command 2564, request 102) whose image opens a crop screen, and the crop rectangle itself
 * (request 203). buildConfigModel turns the form into a TaskHdmiInConfigModel, which the send
 * button transmits with command 151 and which leaving by the title bar or back key saves to the
 * database.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.TaskHdmiInConfigModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.cropImage.CropHdimiIn;
import com.fk189.fkplayer.view.user.cropImage.CropImage;
import com.fk189.fkplayer.view.user.cropImage.CropImageView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

/**
 * HDMI输入设置页
 */
public class DeviceHdmiInActivity extends BaseActivity implements View.OnClickListener{
    private TextView title;
    private TextView leftText;
    private ImageView leftIcon;
    private TextView deviceName;
    private TextView deviceInfo;
    private CheckBox fullScreenCheck;
    private CheckBox areaCheck;
    private EditText cropXInput;
    private EditText cropYInput;
    private EditText widthInput;
    private EditText heightInput;
    private TextView cropXLabel;
    private TextView cropYLabel;
    private TextView widthLabel;
    private TextView heightLabel;
    private TextView wifiSsid;

    private LinearLayout rotateLayout;
    private TextView rotateText;

    private LinearLayout volumeLayout;
    private SwitchView volumeSwitch;
    private LinearLayout volumeView;
    private TextView volumeText;

    private TextView readButton;
    private LinearLayout syncCropLayout;

    private LinearLayout sendButton;

    /**
     * Restored from saved instance state when there is one, otherwise taken from the Device built
     * in loadDevice; it holds the HDMI config JSON that is saved and sent.
     */
    private DeviceModel deviceModel = null;
    private Device device = null;

    /**
     * Current volume, 0 to 100 when picked from the selector; the default 100 stays until a
     * selection or loaded config replaces it.
     */
    private int volume = 100; // 音量
    /**
     * Rotation index; it names the string resource program_property_picture_rotate_item(rotate +
     * 1) and is sent as the rotate value.
     */
    private int rotate = 0;

    /**
     * When true, the volume switch listener returns without showing or hiding the volume picker.
     */
    protected boolean ignoreChange = false; // 忽略改变

    /**
     * Builds selector entries from consecutive string resources
     * program_property_picture_rotate_item1, item2 and so on, stopping at the first one
     * getIdentifier cannot find, so at most 11 entries. Each entry's value is its zero-based
     * index; for example, if item1 to item4 exist, the values are 0 to 3, and the one equal to
     * rotate is marked selected.
     */
    private void fillRotateOptions(ArrayList<SelectorItemModel> models) {
        for (int i = 0; i <= 10; i ++) {
            String name = "";
            int resId = this.getResources().getIdentifier("program_property_picture_rotate_item" + (i + 1), "string", this.getPackageName());
            if (resId != 0)
                name = this.getString(resId);
            else
                break;

            SelectorItemModel model = new SelectorItemModel();
            model.setName(name);
            model.setValue(i);
            if (model.getValue() == this.rotate)
                model.setSelected(true);
            else
                model.setSelected(false);
            models.add(model);
        }
    }

    /**
     * Fills exactly 101 entries, 0 to 100, whose name is the number as text, and marks the one
     * equal to the current volume as selected.
     */
    private void fillVolumeOptions(ArrayList<SelectorItemModel> modes) {
        for (int i = 0; i <= 100; i ++) {
            SelectorItemModel model = new SelectorItemModel();
            model.setName("" + i);
            model.setValue(i);
            if (i == this.volume)
                model.setSelected(true);
            else
                model.setSelected(false);
            modes.add(model);
        }
    }

    /**
     * Makes the two checkboxes act as a pair (area on, full screen off), shows the crop labels in
     * black, and unlocks the crop fields and the sync-crop row.
     */
    private void enableCropArea() {
        fullScreenCheck.setChecked(false);
        areaCheck.setChecked(true);

        cropXLabel.setTextColor(Color.BLACK);
        cropYLabel.setTextColor(Color.BLACK);
        widthLabel.setTextColor(Color.BLACK);
        heightLabel.setTextColor(Color.BLACK);

        cropXInput.setEnabled(true);
        cropYInput.setEnabled(true);
        widthInput.setEnabled(true);
        heightInput.setEnabled(true);

        syncCropLayout.setEnabled(true);
    }

    /**
     * Reverse of enableCropArea: checks full screen, greys the labels and locks the crop fields
     * and sync-crop row, but leaves their text as it is.
     */
    private void disableCropArea() {
        fullScreenCheck.setChecked(true);
        areaCheck.setChecked(false);

        cropXLabel.setTextColor(Color.GRAY);
        cropYLabel.setTextColor(Color.GRAY);
        widthLabel.setTextColor(Color.GRAY);
        heightLabel.setTextColor(Color.GRAY);

        cropXInput.setEnabled(false);
        cropYInput.setEnabled(false);
        widthInput.setEnabled(false);
        heightInput.setEnabled(false);

        syncCropLayout.setEnabled(false);
    }

    private void setupTitleBar() {
        title.setText(this.getString(R.string.hdmi_in_settings));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(this.getString(R.string.settings_title));
        leftIcon.setVisibility(View.VISIBLE);
    }

    /**
     * With a model restored from saved state, the intent is not read at all. Otherwise the intent
     * must carry a Serializable map under "map" with a String "DeviceId", and the Device built
     * from that ID supplies deviceModel.
     */
    @SuppressWarnings("unchecked")
    private void loadDevice() {
        if (deviceModel != null) {
            this.device = new Device(this, deviceModel);
            return;
        }

        Map<String, Object> param = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
        String deviceId = (String)param.get("DeviceId");
        this.device = new Device(this, deviceId);
        deviceModel = this.device.getDeviceModel();
    }

    /**
     * buildConfigModel may rewrite empty or out-of-range fields before the result is persisted.
     */
    private void saveConfig() {
        saveConfigToDevice(buildConfigModel());
    }

    /**
     * The same JSON goes into both Dummy1 and HdmiInConfig, and a new Device wrapping deviceModel
     * writes it to the database; the send button serializes the same way but does not save.
     */
    private void saveConfigToDevice(TaskHdmiInConfigModel configModel) {
        Gson gson = new Gson();
        deviceModel.setDummy1(gson.toJson(configModel, configModel.getClass()));

        deviceModel.setHdmiInConfig(deviceModel.getDummy1());

        Device device = new Device(this, deviceModel);
        device.saveDeviceToDatabase();
    }

    /**
     * Needs device set by loadDevice; the second line shows the size text from
     * Device.getUiSizeText.
     */
    private void showDeviceInfo() {
        String nameText = this.getString(R.string.settings_firmware_device_text) + device.getDeviceModel().getDeviceName();
        deviceName.setText(nameText);
        deviceInfo.setText(device.getUiSizeText());
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        fullScreenCheck.setOnClickListener(this);
        areaCheck.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        syncCropLayout.setOnClickListener(this);
        // A checked switch means mute, which hides the volume picker; unchecking shows it again.
        volumeSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (ignoreChange)
                    return;

                if (isChecked) {
                    volumeView.setVisibility(View.GONE);
                }
                else {
                    volumeView.setVisibility(View.VISIBLE);
                }
            }
        });
        volumeText.setOnClickListener(this);
        readButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Runs on every resume, so the label follows the current Wi-Fi network; an empty SSID hides
     * it.
     */
    private void updateWifiSsid() {
        String ssid = NetworkUtils.getWifiSsid(this);
        if (ssid.equals("")) {
            wifiSsid.setVisibility(View.GONE);
        }
        else {
            wifiSsid.setVisibility(View.VISIBLE);
            wifiSsid.setText(ssid);
        }
    }

    /**
     * Saves captures under the app files directory in HdmiInCapture/Device plus at most the last 8
     * characters of the device ID. For example, ID "ABCDEF0123456789" gives folder
     * "Device23456789", a 5-character ID is used whole, and a missing ID gives plain "Device". The
     * folders are created if absent before SendActivity is started.
     */
    private void captureHdmiIn() {
        String savePath = getFilesDir().getAbsolutePath();
        savePath += File.separator + "HdmiInCapture";

        if (!FileHelper.fileExists(savePath)) {
            FileHelper.makeDirs(savePath);
        }

        savePath += File.separator;
        if (this.deviceModel != null && !StringUtils.isNullOrEmpty(this.deviceModel.getDeviceID())) {
            if (this.deviceModel.getDeviceID().length() > 8)
                savePath += "Device" + this.deviceModel.getDeviceID().substring(this.deviceModel.getDeviceID().length() - 8);
            else
                savePath += "Device" + this.deviceModel.getDeviceID();
        }
        else
            savePath += "Device";

        if (!FileHelper.fileExists(savePath)) {
            FileHelper.makeDirs(savePath);
        }

        // The request code 102 routes the captured file path back to onActivityResult, which opens
        // the crop screen.
        Map<String, Object> param = new HashMap<>();
        param.put("CommandType", 2564);
        param.put("DeviceModel", deviceModel);
        param.put("SavePath", savePath);
        param.put("ReturnData", true);

        ActivityUtils.startActivityForResultNoAnimation(DeviceHdmiInActivity.this, SendActivity.class, param, 102);
    }

    /**
     * Empty fields are first filled with 0, 0, 1920 and 1080. Values are then clamped: X at most
     * 65535, Y at most 10000, width 1 to 65535 and height 1 to 10000, with zero or negative sizes
     * reset to 1920 or 1080. Each corrected value is written back into its field, so the user sees
     * it; for example width "70000" becomes 65535 and height "0" becomes 1080.
     */
    private TaskHdmiInConfigModel buildConfigModel() {
        if (StringUtils.isNullOrEmpty(cropXInput.getText().toString())) {
            cropXInput.setText("0");
        }

        if (StringUtils.isNullOrEmpty(cropYInput.getText().toString())) {
            cropYInput.setText("0");
        }

        if (StringUtils.isNullOrEmpty(widthInput.getText().toString())) {
            widthInput.setText("1920");
        }

        if (StringUtils.isNullOrEmpty(heightInput.getText().toString())) {
            heightInput.setText("1080");
        }

        int cropX = Integer.parseInt(cropXInput.getText().toString());
        if (cropX > 65535) {
            cropXInput.setText("65535");
            cropX = 65535;
        }

        int cropY = Integer.parseInt(cropYInput.getText().toString());
        if (cropY > 10000) {
            cropYInput.setText("10000");
            cropY = 10000;
        }

        int cropWidth = Integer.parseInt(widthInput.getText().toString());
        if (cropWidth > 65535) {
            widthInput.setText("65535");
            cropWidth = 65535;
        }
        if (cropWidth <= 0) {
            widthInput.setText("1920");
            cropWidth = 1920;
        }

        int cropHeight = Integer.parseInt(heightInput.getText().toString());
        if (cropHeight > 10000) {
            heightInput.setText("10000");
            cropHeight = 10000;
        }
        if (cropHeight <= 0) {
            heightInput.setText("1080");
            cropHeight = 1080;
        }

        TaskHdmiInConfigModel model = new TaskHdmiInConfigModel();
        model.setCmd(1);

        // Both modes carry the same crop rectangle; only sizeMode (0 full screen, 1 area) and
        // cropAreaFlag differ.
        if (fullScreenCheck.isChecked()) {
            model.setSizeMode(0);
            model.setCropAreaFlag(false);
            model.setCropX(cropX);
            model.setCropY(cropY);
            model.setCropWidth(cropWidth);
            model.setCropHeight(cropHeight);
        }
        else {
            model.setSizeMode(1);
            model.setCropAreaFlag(true);
            model.setCropX(cropX);
            model.setCropY(cropY);
            model.setCropWidth(cropWidth);
            model.setCropHeight(cropHeight);
        }

        // Mute follows the switch state, and volume is sent even when muted.
        model.setRotate(rotate);
        model.setMute(volumeSwitch.isChecked());
        model.setVolume(volume);

        return model;
    }

    /**
     * Puts the form into full-screen mode with a crop rectangle of 0, 0, 1920 x 1080 and unmuted
     * volume. The rotate and volume fields keep their current values, and the label colours are
     * not changed here.
     */
    private void resetDefaults() {
        // 全屏
        this.fullScreenCheck.setChecked(true);
        this.areaCheck.setChecked(false);

        cropXInput.setEnabled(false);
        cropYInput.setEnabled(false);
        widthInput.setEnabled(false);
        heightInput.setEnabled(false);

        cropXInput.setText("0");
        cropYInput.setText("0");
        widthInput.setText("1920");
        heightInput.setText("1080");

        volumeSwitch.setChecked(false);
        volumeView.setVisibility(View.VISIBLE);
        volumeText.setText("" + this.volume);
    }

    /**
     * sizeMode 1 selects crop area and any other value selects full screen. Any exception is
     * swallowed, so a failure part way leaves the later steps undone.
     */
    private void applyConfig(TaskHdmiInConfigModel model) {
        try {
            if (model.getSizeMode() == 1) {
                enableCropArea();
            }
            else {
                disableCropArea();
            }

            cropXInput.setText("" + model.getCropX());
            cropYInput.setText("" + model.getCropY());
            widthInput.setText("" + model.getCropWidth());
            heightInput.setText("" + model.getCropHeight());

            // 应用旋转
            String itemText = "";
            // If no rotate resource exists for this index, getString throws and rotate and volume
            // are not applied.
            int resId = getResources().getIdentifier("program_property_picture_rotate_item" + (model.getRotate() + 1), "string", this.getPackageName());
            itemText = this.getString(resId);
            rotateText.setText(itemText);
            this.rotate = model.getRotate();

            // 应用音量
            volume = model.getVolume();
            volumeText.setText("" + volume);
            if (model.getMute()) {
                volumeSwitch.setChecked(true);
                volumeView.setVisibility(View.GONE);
            }
            else {
                volumeSwitch.setChecked(false);
                volumeView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Resetting first means an empty string, or JSON that Gson cannot parse, leaves the form at
     * its defaults instead of half-filled.
     */
    private void applyConfigJson(String jsonString) {
        try {
            resetDefaults();

            if (StringUtils.isNullOrEmpty(jsonString)) {
                return;
            }

            Gson gson = new Gson();
            TaskHdmiInConfigModel model = gson.fromJson(jsonString, TaskHdmiInConfigModel.class);
            applyConfig(model);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Must run after setContentView, since every field used later is looked up here.
     */
    private void bindViews() {
        title = (TextView) findViewById(R.id.title_tv_title);
        leftText = (TextView) findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) findViewById(R.id.title_iv_left);
        deviceName = (TextView) findViewById(R.id.settings_device_name);
        deviceInfo = (TextView) findViewById(R.id.settings_device_info);
        fullScreenCheck = (CheckBox) findViewById(R.id.device_hdmi_full);
        areaCheck = (CheckBox) findViewById(R.id.device_hdmi_area);
        cropXInput = (EditText) findViewById(R.id.hdmi_x);
        cropYInput = (EditText) findViewById(R.id.hdmi_y);
        widthInput = (EditText) findViewById(R.id.hdmi_width);
        heightInput = (EditText) findViewById(R.id.hdmi_height);
        cropXLabel = (TextView) findViewById(R.id.hdmi_x_tv);
        cropYLabel = (TextView) findViewById(R.id.hdmi_y_tv);
        widthLabel = (TextView) findViewById(R.id.hdmi_width_tv);
        heightLabel = (TextView) findViewById(R.id.hdmi_height_tv);

        rotateLayout = (LinearLayout)findViewById(R.id.hdmi_rotate_view);
        rotateText = (TextView)findViewById(R.id.hdmi_rotate_text);

        volumeLayout = (LinearLayout) findViewById(R.id.volume_layout);
        volumeView = (LinearLayout)findViewById(R.id.volume_view);
        volumeSwitch = (SwitchView)findViewById(R.id.property_animation_volume_cb);
        volumeText = (TextView)findViewById(R.id.property_animation_volume);

        readButton = (TextView) findViewById(R.id.read);

        syncCropLayout = (LinearLayout) findViewById(R.id.sync_crop);

        sendButton = (LinearLayout) findViewById(R.id.send);

        wifiSsid = (TextView) findViewById(R.id.wifi_ssid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request 0 is the rotate selector and request 1 the volume selector; each stores the
            // chosen entry's value and shows its name.
            case 0:
                SelectorItemModel selectorItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                rotateText.setText(selectorItem.getName());
                rotate = selectorItem.getValue();
                break;
            case 1:
                selectorItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                volumeText.setText(selectorItem.getName());
                volume = selectorItem.getValue();
                break;
            // Request 101 carries the config read from the device as JSON, which replaces the
            // whole form, including rotate and volume.
            case 101: {
                String cfgJson = null;
                if (data != null && data.hasExtra("HdmiInCfgReadResult")) {
                    cfgJson = (String) data.getSerializableExtra("HdmiInCfgReadResult");
                }
                if (!StringUtils.isNullOrEmpty(cfgJson)) {
                    applyConfigJson(cfgJson);
                }
                break;
            }
            // Request 102 returns the saved capture's path, which opens the crop screen on that
            // image with guidelines shown.
            case 102:
                if (data != null && data.hasExtra("CaptureHdmiInResult")) {
                    String filePath = (String) data.getSerializableExtra("CaptureHdmiInResult");
                    CropHdimiIn.activity(Uri.fromFile(new File(filePath))).setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
                break;
            // The crop rectangle is in pixels of the captured frame. For example, left 100, top
            // 50, right 740 and bottom 410 give X 100, Y 50, width 640 and height 360.
            case 203: {
                Rect cropRect = CropImage.getActivityResult(data).getCropRect();
                cropXInput.setText("" + cropRect.left);
                cropYInput.setText("" + cropRect.top);
                widthInput.setText("" + cropRect.width());
                heightInput.setText("" + cropRect.height());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
            // Leaving through the title bar persists the current form before the slide-out finish.
            case R.id.title_tv_left: // 保存设置退出
                saveConfig();
                ActivityUtils.finishWithSlideRight(DeviceHdmiInActivity.this);
                break;
            case R.id.device_hdmi_full: { // 全屏
                disableCropArea();
                break;
            }
            case R.id.device_hdmi_area: { // 截选区域
                enableCropArea();
                break;
            }
            case R.id.hdmi_rotate_view:
            {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("Title", this.getString(R.string.program_property_picture_rotate));
                param.put("BackTitle", this.getString(R.string.hdmi_in_settings));
                ArrayList<SelectorItemModel> dataSource = new ArrayList<SelectorItemModel>();
                this.fillRotateOptions(dataSource);
                param.put("Data", dataSource);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, param, 0);
                break;
            }
            case R.id.property_animation_volume:
            {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("Title", this.getString(R.string.program_property_video_volume_title));
                param.put("BackTitle", this.getString(R.string.hdmi_in_settings));
                ArrayList<SelectorItemModel> dataSource = new ArrayList<SelectorItemModel>();
                this.fillVolumeOptions(dataSource);
                param.put("Data", dataSource);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, param, 1);
                break;
            }
            // The device's reply comes back under request code 101 as "HdmiInCfgReadResult".
            case R.id.read: {
                Map<String, Object> param = new HashMap<>();
                param.put("CommandType", 152);
                param.put("DeviceModel", this.deviceModel);
                param.put("ReturnData", true);
                ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, param, 101);
                break;
            }
            // After the user confirms, OK starts the frame capture and then closes the dialog;
            // other dialog buttons are left to ConfirmDialog.
            case R.id.sync_crop: {
                ConfirmDialog.newInstance(1,
                        getString(R.string.hdmi_in_settings_area_Sync_message1), "")
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder viewFinder, final BaseDialog dialog) {
                                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        captureHdmiIn();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(getSupportFragmentManager());
                break;
            }
            case R.id.send:
            {
                // The model goes into deviceModel exactly as in saveConfigToDevice, so
                // SendActivity receives the current form, but the database is only updated when
                // the screen is left.
                TaskHdmiInConfigModel configModel = buildConfigModel();

                Gson gson = new Gson();
                deviceModel.setDummy1(gson.toJson(configModel, configModel.getClass()));

                deviceModel.setHdmiInConfig(deviceModel.getDummy1());

                Map<String, Object> param = new HashMap<>();
                param.put("CommandType", 151);
                param.put("DeviceModel", this.deviceModel);
                // Started without a request code, so any send result does not return to this
                // screen.
                ActivityUtils.startActivityNoAnimation(DeviceHdmiInActivity.this, SendActivity.class, param);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored model takes priority over the intent in loadDevice, so in-memory edits that
        // were never saved survive recreation.
        if (savedInstanceState != null) {
            this.deviceModel = (DeviceModel)savedInstanceState.getSerializable("DeviceModel");
        }

        this.setContentView(R.layout.device_hdmi_in);

        loadDevice();
        bindViews();
        bindListeners();
        setupTitleBar();

        showDeviceInfo();
        // Shows the config stored on the model; a null or empty string leaves the defaults.
        applyConfigJson(deviceModel.getHdmiInConfig());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves the form before the default back handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveConfig();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateWifiSsid();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the whole model, including its HDMI config string, so onCreate can rebuild the
        // screen without reloading by device ID.
        if (this.deviceModel != null) {
            outState.putSerializable("DeviceModel", this.deviceModel);
        }

        super.onSaveInstanceState(outState);
    }
}
