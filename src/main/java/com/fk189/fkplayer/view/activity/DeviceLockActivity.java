/*
 * Screen for locking a card: it reads the card's lock settings back and sends lock or unlock
 * settings. The device comes from the saved state or the launching intent and is kept across
 * recreation through onSaveInstanceState. Every card operation goes through SendActivity with a
 * map of CommandType, DeviceModel and, for lock and unlock, the lock model built from the form.
 * The read-back result arrives in onActivityResult as JSON and refills the form.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.AesCrypto;
import app.util.StringUtils;

/**
 * Locks and unlocks a card's screen (reached from the Devices tab after the device password).
 * Read back runs command 153 and shows the card's lock settings; Lock sends command 154 and
 * Unlock command 155, both with "LockModel" (TaskLockModel, lock command 1). The unlock password
 * is stored on the card encrypted the way SendActivity's lock check decrypts it.
 */
public class DeviceLockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the read-back, used to tell its result apart in onActivityResult.
     */
    private static final int REQUEST_READ = 1;

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private TextView deviceNameText;
    private TextView deviceInfoText;
    private CheckBox lockFlagCheck;
    private CheckBox lockTimeFlagCheck;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private EditText passwordEdit;
    private CheckBox lockMsgFlagCheck;
    private EditText lockMsgEdit;

    private Device device = null;
    private DeviceModel deviceModel = null;

    private void loadDevice() {
        // A model restored in onCreate is reused, so a recreated screen does not need the intent
        // again.
        if (deviceModel != null) {
            device = new Device(this, deviceModel);
            return;
        }
        // Without saved state the intent must carry a serializable Map with a "DeviceId" string.
        Map map = (Map) getIntent().getSerializableExtra("map");
        String id = (String) map.get("DeviceId");
        device = new Device(this, id);
        deviceModel = device.getDeviceModel();
    }

    private void findViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        deviceNameText = findViewById(R.id.settings_device_name);
        deviceInfoText = findViewById(R.id.settings_device_info);
        lockFlagCheck = findViewById(R.id.dev_lock_flag);
        lockTimeFlagCheck = findViewById(R.id.dev_lock_time_flag);
        startDateEdit = findViewById(R.id.dev_lock_start_date);
        endDateEdit = findViewById(R.id.dev_lock_end_date);
        passwordEdit = findViewById(R.id.dev_lock_password);
        lockMsgFlagCheck = findViewById(R.id.dev_lock_msg_flag);
        lockMsgEdit = findViewById(R.id.dev_lock_msg);
    }

    private void initState() {
        titleText.setText(getString(R.string.dev_lock_title));
        leftText.setText(getString(R.string.settings_title));
        deviceNameText.setText(getString(R.string.settings_firmware_device_text) + deviceModel.getDeviceName());
        deviceInfoText.setText(device.getUiSizeText());
        // Lock is checked by default; the send buttons ignore it, because buildLockModel takes the
        // lock value from its argument.
        lockFlagCheck.setChecked(true);
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        findViewById(R.id.dev_lock_read).setOnClickListener(this);
        findViewById(R.id.dev_lock_lock).setOnClickListener(this);
        findViewById(R.id.dev_lock_unlock).setOnClickListener(this);
    }

    /** The lock settings as entered; lock decides between locking (154) and unlocking (155). */
    TaskLockModel buildLockModel(boolean lock) {
        TaskLockModel model = new TaskLockModel();
        model.setLockCmd(1);
        // Comes from the pressed button, not from lockFlagCheck, so Unlock always sends false
        // whatever the box shows.
        model.setLockFlag(lock);
        model.setLockTimeFlag(lockTimeFlagCheck.isChecked());
        model.setLockStartDate(startDateEdit.getText().toString());
        model.setLockEndDate(endDateEdit.getText().toString());
        // An empty password leaves lockPassword at TaskLockModel's default instead of encrypting
        // empty text.
        String password = passwordEdit.getText().toString();
        if (!StringUtils.isNullOrEmpty(password)) {
            // Lock and Unlock both encrypt with the same key and IV, so the card gets the same
            // form for either command.
            model.setLockPassword(AesCrypto.encrypt("<LOCK_PASSWORD_KEY>", "<LOCK_PASSWORD_IV>", password));
        }
        model.setLockMsgFlag(lockMsgFlagCheck.isChecked());
        model.setLockMsg(lockMsgEdit.getText().toString());
        return model;
    }

    private void showLockModel(TaskLockModel model) {
        // The password field is not filled from the read-back and keeps whatever the user typed.
        lockFlagCheck.setChecked(model.isLockFlag());
        lockTimeFlagCheck.setChecked(model.getLockTimeFlag());
        startDateEdit.setText(model.getLockStartDate());
        endDateEdit.setText(model.getLockEndDate());
        lockMsgFlagCheck.setChecked(model.isLockMsgFlag());
        lockMsgEdit.setText(model.getLockMsg());
    }

    private void send(int commandType, boolean lock) {
        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", commandType);
        map.put("DeviceModel", deviceModel);
        map.put("LockModel", buildLockModel(lock));
        // Started without a result, so this screen does not learn whether lock or unlock
        // succeeded.
        ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_tv_left || id == R.id.title_iv_left) {
            ActivityUtils.finishWithSlideRight(this);
        } else if (id == R.id.dev_lock_read) {
            Map<String, Object> map = new HashMap<>();
            map.put("CommandType", 153);
            map.put("DeviceModel", deviceModel);
            // ReturnData asks SendActivity to return the card's answer, which arrives under
            // "LockCfgReadResult".
            map.put("ReturnData", true);
            ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, REQUEST_READ);
        } else if (id == R.id.dev_lock_lock) {
            send(154, true);
        } else if (id == R.id.dev_lock_unlock) {
            send(155, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled reads and results without the extra leave the form as it was.
        if (requestCode == REQUEST_READ && resultCode == RESULT_OK
                && data != null && data.hasExtra("LockCfgReadResult")) {
            String json = (String) data.getSerializableExtra("LockCfgReadResult");
            // Gson gives null for empty text, and a null model leaves the form as it was.
            TaskLockModel model = new Gson().fromJson(json, TaskLockModel.class);
            if (model != null) {
                showLockModel(model);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before loadDevice so that it takes the saved model instead of the intent.
            deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
        }
        setContentView(R.layout.device_lock);
        // Order matters: the device must be loaded and the views found before initState reads the
        // device name and size.
        loadDevice();
        findViews();
        bindListeners();
        initState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (deviceModel != null) {
            // Only a loaded model is saved; without one, recreation goes back to the intent.
            outState.putSerializable("DeviceModel", deviceModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the slide animation, then still passes the key to super.
            ActivityUtils.finishWithSlideRight(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
