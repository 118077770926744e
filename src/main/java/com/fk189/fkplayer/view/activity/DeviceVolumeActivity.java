/*
 * Lets the user pick a volume for one device and sends it to SendActivity as command 150. The
 * device comes from the intent's DeviceId, or on recreation from the DeviceModel saved in the
 * instance state. The seek bar's zero-based progress is shifted by one, so the stored volume is
 * never below 1.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.NetworkUtils;

public class DeviceVolumeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;

    private TextView deviceNameText;
    private TextView deviceInfoText;

    private SeekBar volumeSeekBar;
    private TextView volumeText;

    private LinearLayout sendLayout;

    private DeviceModel deviceModel = null;
    private Device device = null;

    private TextView wifiSsidText;

    /**
     * Volume sent to the device, starting at 100 on every creation. It always equals the seek bar
     * progress plus one.
     */
    private int volume = 100;
    private void loadDevice(){
        // On recreation the saved model already exists, so the Device is rebuilt from it instead
        // of being looked up by ID.
        if (deviceModel != null)
            { device = new Device(this, deviceModel); return; }

        Map map = (Map)getIntent().getSerializableExtra("map");
        String id = (String)map.get("DeviceId");

        device = new Device(this, id);
        deviceModel = device.getDeviceModel();
    }

    private void showDeviceInfo(){
        String value = getString(R.string.settings_firmware_device_text) +
                device.getDeviceModel().getDeviceName();
        deviceNameText.setText(value);
        value = device.getUiSizeText();
        deviceInfoText.setText(value);
    }

    private void bindListeners(){
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Progress 0 maps to volume 1 and progress 99 to volume 100.
                volume = value + 1;
                volumeText.setText(getString(R.string.settings_brightness_fixed_text) + volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showWifiSsid(){
        String wifiSsid = NetworkUtils.getWifiSsid(this);
        if (wifiSsid.equals(""))
            wifiSsidText.setVisibility(View.GONE);
        else{
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(wifiSsid);
        }
    }

    private void initState(){
        titleText.setText(getString(R.string.program_property_video_volume));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_title));
        leftIcon.setVisibility(View.VISIBLE);

        // Sets progress to volume minus one, so the default 100 puts the bar at 99. The label is
        // set here because the listener, bound earlier, may not fire when the progress is
        // unchanged.
        volumeSeekBar.setProgress(volume-1);
        volumeText.setText(getString(R.string.settings_volume_text) + volume);
    }

    private void findViews(){
        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftText = (TextView)findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)findViewById(R.id.title_iv_left);

        deviceNameText = (TextView)findViewById(R.id.settings_device_name);
        deviceInfoText = (TextView)findViewById(R.id.settings_device_info);

        volumeSeekBar = (SeekBar)findViewById(R.id.settings_volume_sb);
        volumeText = (TextView)findViewById(R.id.settings_volume_tv);

        sendLayout = (LinearLayout)findViewById(R.id.send);

        wifiSsidText = (TextView)findViewById(R.id.wifi_ssid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved model is read before loadDevice so that loadDevice can skip the intent lookup.
        if (savedInstanceState != null){
            deviceModel = (DeviceModel)savedInstanceState.getSerializable("DeviceModel");
        }
        setContentView(R.layout.device_volume);

        // findViews must run before bindListeners and initState, which use the views it assigns.
        loadDevice();

        findViews();
        bindListeners();
        initState();
        showDeviceInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the model so a recreated activity can rebuild its Device without the intent.
        if (deviceModel != null)
            outState.putSerializable("DeviceModel", deviceModel);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_tv_left:
            case R.id.title_iv_left:{
                finishActivity();

                break;
            }
            case R.id.send:{
                java.util.Map map = new HashMap();
                // The map carries the device and the volume in the range from 1 up to the bar
                // maximum plus one.
                map.put("CommandType", 150);
                map.put("DeviceModel", deviceModel);
                map.put("Volume", volume);
                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);

                break;
            }
        }
    }

    private void finishActivity(){
        ActivityUtils.finishWithSlideRight(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the slide-right finish and then still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        showWifiSsid();
    }
}
