/*
 * Shows a device's name and size and offers a reset button. A confirm dialog must be accepted
 * before resetDevice hands command type 2053 and the device model to SendActivity. The model comes
 * from saved state when the activity is recreated, and otherwise from the DeviceModel entry of the
 * intent's serializable map; onSaveInstanceState writes it back under the same key. The title
 * bar's text and icon and the Back key all close the screen with a slide-right transition.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * The device row's reset-mode screen (map "DeviceModel"): after a confirm it resets the card with
 * command 2053 through SendActivity.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate before any view is filled. The header labels and the reset request both read
     * it.
     */
    private DeviceModel deviceModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
        }
        // The intent map is used only when no saved model exists, so a recreated screen keeps the
        // model it had.
        if (deviceModel == null) {
            Map map = (Map) getIntent().getSerializableExtra("map");
            deviceModel = (DeviceModel) map.get("DeviceModel");
        }
        setContentView(R.layout.device_settings);

        ((TextView) findViewById(R.id.title_tv_title)).setText(getString(R.string.dev_settings_title));
        ((TextView) findViewById(R.id.title_tv_left)).setText(getString(R.string.settings_title));
        ((TextView) findViewById(R.id.settings_device_name)).setText(getString(R.string.settings_firmware_device_text) + deviceModel.getDeviceName());
        ((TextView) findViewById(R.id.settings_device_info)).setText(new Device(this, deviceModel).getUiSizeText());
        // The text and the icon in the title bar share one handler that closes the screen.
        findViewById(R.id.title_tv_left).setOnClickListener(this);
        findViewById(R.id.title_iv_left).setOnClickListener(this);
        findViewById(R.id.dev_settings_reset).setOnClickListener(this);
    }

    /**
     * Reached only from the dialog's OK button, after the dialog has been dismissed; it starts
     * SendActivity without an animation.
     */
    void resetDevice() {
        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 2053);
        map.put("DeviceModel", deviceModel);
        ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_tv_left || id == R.id.title_iv_left) {
            ActivityUtils.finishWithSlideRight(this);
        } else if (id == R.id.dev_settings_reset) {
            // The dialog is built with a first argument of 1, the confirm text and an empty second
            // string. Nothing is sent until OK is pressed.
            ConfirmDialog.newInstance(1, getString(R.string.dev_settings_reset_confirm), "")
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder viewFinder, BaseDialog dialog) {
                            // Only OK is wired here: it dismisses the dialog first and then starts
                            // the reset request.
                            viewFinder.setClickListener(R.id.ok, v -> {
                                dialog.dismiss();
                                resetDevice();
                            });
                        }
                    })
                    .setShowPosition(0)
                    .showDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model is saved only when it is non-null, under the key that onCreate reads back.
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same slide-right finish as the title bar before the superclass handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.finishWithSlideRight(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
