/*
 * Shows one checkbox per relay channel for a device and, on Send, packs the checked states into an
 * extend-IO task that it hands with the device model to SendActivity. onCreate first restores the
 * device model from saved state if there is one. loadDevice then builds the Device either from
 * that model or from the DeviceId in the launching intent's map. findViews must run before
 * initState and before any Send tap, because those read the views and the relayChecks array it
 * fills. onSaveInstanceState writes the model back, so a recreated screen skips the intent lookup.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.model.ExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * Switches the card's relays (reached from the Devices tab). Each of the four relay channels is
 * one extend-IO output; Send runs command 158 with "ExtendIoModel" (a TaskExtendIoModel, IO
 * command 2) whose ioFunc holds 1 for a closed and 0 for an open relay.
 */
public class DeviceRelayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sets both how many checkboxes are built and how many ioFunc entries are written; index i is
     * shown as channel i + 1.
     */
    private static final int RELAY_COUNT = 4;

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    /**
     * Filled by findViews. buildRelayModel reads index i as relay i, so the order of this array is
     * the channel order.
     */
    private final CheckBox[] relayChecks = new CheckBox[RELAY_COUNT];

    private Device device = null;
    /**
     * Either restored from saved state before loadDevice runs or read from the Device that
     * loadDevice builds; initState and the send map both need it non-null.
     */
    private DeviceModel deviceModel = null;

    private void loadDevice() {
        if (deviceModel != null) {
            device = new Device(this, deviceModel);
            return;
        }
        // First start: the intent carries a serializable map whose DeviceId entry names the
        // device, and the model is then read back from the Device built for that id.
        Map map = (Map) getIntent().getSerializableExtra("map");
        String id = (String) map.get("DeviceId");
        device = new Device(this, id);
        deviceModel = device.getDeviceModel();
    }

    private void findViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        LinearLayout channels = findViewById(R.id.dev_relay_channels);
        // The boxes are created in code and appended to the channel container in order, so relay 1
        // is the first row.
        for (int i = 0; i < RELAY_COUNT; i++) {
            relayChecks[i] = new CheckBox(this);
            // The string resource is used as a format pattern with the 1-based channel number; for
            // example, i = 2 gives channel 3.
            relayChecks[i].setText(String.format(getString(R.string.dev_relay_channel), i + 1));
            channels.addView(relayChecks[i]);
        }
    }

    private void initState() {
        titleText.setText(getString(R.string.dev_relay_title));
        leftText.setText(getString(R.string.settings_title));
        ((TextView) findViewById(R.id.settings_device_name)).setText(getString(R.string.settings_firmware_device_text) + deviceModel.getDeviceName());
        ((TextView) findViewById(R.id.settings_device_info)).setText(device.getUiSizeText());
    }

    /** The relay states as an extend-IO task. */
    TaskExtendIoModel buildRelayModel() {
        ExtendIoModel io = new ExtendIoModel();
        for (int i = 0; i < RELAY_COUNT; i++) {
            // A checked box writes 1 and an unchecked box writes 0; for example, boxes 1 and 3
            // checked give 1, 0, 1, 0 in ioFunc slots 0 to 3. This needs the ioFunc array to have
            // at least RELAY_COUNT entries.
            io.getIoFunc()[i] = relayChecks[i].isChecked() ? 1 : 0;
        }
        TaskExtendIoModel task = new TaskExtendIoModel();
        task.setExtendIoCmd(2);
        task.setExtendIoModel(io);
        return task;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the text and the icon in the title bar close the screen with the slide-right
        // transition.
        if (id == R.id.title_tv_left || id == R.id.title_iv_left) {
            ActivityUtils.finishWithSlideRight(this);
        } else if (id == R.id.send) {
            // The relay task is built from the boxes at the moment of the tap, so later changes
            // need another Send.
            Map<String, Object> map = new HashMap<>();
            map.put("CommandType", 158);
            map.put("DeviceModel", deviceModel);
            map.put("ExtendIoModel", buildRelayModel());
            ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved model takes precedence over the intent, so loadDevice builds the Device from it
        // directly.
        if (savedInstanceState != null) {
            deviceModel = (DeviceModel) savedInstanceState.getSerializable("DeviceModel");
        }
        setContentView(R.layout.device_relay);
        // Order matters: the Device and model must exist before initState shows the name and size,
        // and findViews must fill the title views before listeners are attached.
        loadDevice();
        findViews();
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        initState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A model is stored only when present, under the same key that onCreate reads.
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-right transition, and the key is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.finishWithSlideRight(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
