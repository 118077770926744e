/*
 * Shows the parameter menu for one device. It reads a "map" extra holding the device ID and an
 * optional IsShowInfo flag, builds a Device, and sends each tapped row to a sub-screen started for
 * result with request codes 1 to 4. Upload works in steps: showUploadDialog builds a
 * CommonParameterModel from the device, module, chip and card names and passes it to executeTask
 * with ID 0; onTaskDone for ID 0 posts it as JSON; the HTTP callback sends message -1 or 102
 * through resultHandler; and dispatchMessage shows the outcome. The title's right button edits the
 * static values held by ConnectSettingChecker.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.CommonParameterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.SendSettingDialog;
import com.fk189.fkplayer.view.dialog.UploadParameterDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;

import app.commu.task.ConnectSettingChecker;
import app.net.HttpClientManager;
import app.util.ActivityUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceParameterActivity extends UriBaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView titleLeftText;
    private ImageView titleLeftImage;
    private TextView titleRightText;

    private LinearLayout sendingCardLayout;
    private LinearLayout connectionLayout;
    private LinearLayout receivingCardLayout;
    private TextView uploadText;
    private TextView downloadText;

    /**
     * Taken from the IsShowInfo extra and defaults to false; when it is true, initViews shows the
     * device's user info line.
     */
    private boolean showInfo = false;

    private TextView userInfoText;

    /**
     * Read from the "DeviceID" extra, handed to every sub-screen and returned to the caller by
     * finishWithResult.
     */
    private String deviceId = "";
    /**
     * Rebuilt after a result from request 1 or 3, so reads made later see the reloaded data.
     */
    private Device device = null;
    /**
     * Cached by getIcTypeName and getDecodeIcTypeName, and also read directly by the upload
     * handler, which depends on one of those getters having loaded it first.
     */
    ModuleModel moduleModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter);
        // Views must be found before bindListeners and initViews touch them, or those calls hit
        // null fields.
        findViews();

        bindListeners();

        // The "map" extra must be present and must contain DeviceID; if the extra is absent,
        // containsKey throws a NullPointerException.
        Map<String, Object> map = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
        if (map.containsKey("IsShowInfo")) {
            showInfo = (Boolean) map.get("IsShowInfo");
        }
        this.deviceId = (String) map.get("DeviceID");
        this.device = new Device(this, deviceId);

        // Runs after showInfo and deviceId are set, because initViews reads both.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {

        titleText = findViewById(R.id.title_tv_title);

        titleLeftText = findViewById(R.id.title_tv_left);
        titleLeftImage = findViewById(R.id.title_iv_left);
        titleRightText = findViewById(R.id.title_tv_right);

        sendingCardLayout = findViewById(R.id.device_hardware_sending_card);
        connectionLayout = findViewById(R.id.device_hardware_connection);
        receivingCardLayout = findViewById(R.id.device_hardware_receiving_card);

        userInfoText = findViewById(R.id.user_info);

        uploadText = findViewById(R.id.parameter_upload);
        downloadText = findViewById(R.id.parameter_download);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result and starts finishing, and the key is still passed on to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the card by the device's card ID and returns "" when no card is found.
     */
    final String getCardName() {
        String name = "";

        CardModel model = device.loadCard(device.getDeviceModel().getCardID());
        if (model != null) {
            name = model.getCardName();
        }

        return name;
    }

    /**
     * The module is loaded once and cached in moduleModel until the device reloads. Calls made
     * while it is cached ignore moduleID.
     * Returns "" when no chip or chip model is found for the decode IC type.
     */
    final String getDecodeIcTypeName(String moduleID) {
        if (moduleModel == null) {
            moduleModel = device.loadModule(moduleID);
        }

        Chip chip = Chip.createDefault(this, moduleModel.getDecodeIcType());
        if (chip == null || chip.getModel() == null) {
            return "";
        }

        return chip.getModel().getName();
    }

    /**
     * Uses the same cache as getDecodeIcTypeName; in the upload handler this getter runs first, so
     * its moduleID decides which module gets cached.
     */
    final String getIcTypeName(String moduleID) {
        if (moduleModel == null) {
            moduleModel = device.loadModule(moduleID);
        }

        // Unlike the decode IC, which goes through Chip.createDefault with the decode IC type,
        // this chip is built with Chip.create from the IC type ID.
        Chip chip = Chip.create(this, moduleModel.getICTypeID());
        if (chip == null || chip.getModel() == null) {
            return "";
        }

        return chip.getModel().getName();
    }

    private void initViews() {
        titleText.setText(getString(R.string.settings_parameter_title));

        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setText(getString(R.string.device_title));
        titleLeftImage.setVisibility(View.VISIBLE);

        // The right button's label reflects the ConnectSettingChecker values that are current when
        // the screen opens.
        updateSendSettingsText();
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setBackground(getDrawable(R.drawable.button_selector1));

        if (showInfo) {
            userInfoText.setVisibility(View.VISIBLE);

            // A separate local Device is built here only to read the user info; the field is left
            // untouched.
            Device device = new Device(this, deviceId);
            DeviceModel deviceModel = device.getDeviceModel();
            userInfoText.setText(deviceModel.getUserInfo());
        }

        // Without a logged-in user the upload and download rows are hidden; showUploadDialog
        // repeats the same check on its own.
        if (StringUtils.isNullOrEmpty(getCurrentUserId())) {
            uploadText.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        }
    }

    private void showSendSettingDialog() {
        SendSettingDialog
                .newInstance()
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder finder, final BaseDialog dialog) {

                        finder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Send all" clears the checker; otherwise the net and card values
                                // picked in the dialog are stored. The title is refreshed in both
                                // cases.
                                SendSettingDialog d = (SendSettingDialog) dialog;
                                if (d.isSendAll()) {
                                    ConnectSettingChecker.reset();
                                } else {
                                    ConnectSettingChecker.setValues(d.getNetValue(), d.getCardValue());
                                }
                                updateSendSettingsText();
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(0)
                .showDialog(getSupportFragmentManager());
    }

    private void bindListeners() {
        titleLeftText.setOnClickListener(this);
        titleLeftImage.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

        sendingCardLayout.setOnClickListener(this);
        connectionLayout.setOnClickListener(this);
        receivingCardLayout.setOnClickListener(this);

        uploadText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    private void updateSendSettingsText() {
        if (ConnectSettingChecker.isEmpty()) {
            titleRightText.setText(getString(R.string.parameter_send_settings));
        } else {
            // For example, with netValue 2 and cardValue 5 the label becomes the send-settings
            // text followed by "(2,5)".
            String title = getString((R.string.parameter_send_settings)) +
                    "(" +
                    ConnectSettingChecker.netValue +
                    "," +
                    ConnectSettingChecker.cardValue + ")";

            titleRightText.setText(title);
        }
    }

    private void updateConnectionVisibility() {

        // A current type of 0 hides the connection row. This runs from onResume, so the row is
        // rechecked after each return from a sub-screen.
        if (device.getDeviceModel().getCurrentType() == 0)
            connectionLayout.setVisibility(View.GONE);
        else
            connectionLayout.setVisibility(View.VISIBLE);

    }

    private void uploadParameter(CommonParameterModel info) {
        // The client is enabled before the request, and each callback path disables it again.
        HttpClientManager.getInstance().setEnabled(true);
        showLoading(getString(R.string.message_dialog_upload));
        OkHttpClient client = HttpClientManager.getInstance().getClient(this);

        // The body is the Gson JSON of info. The token header is URL-encoded when needed.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(info));
        Request request = new Request.Builder()
                .url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/uploadParameter")
                .addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken()))
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Each callback sets this field before posting it to resultHandler.
            Message message;

            @Override
            public void onFailure(final Call call, IOException e) {
                // A network failure posts what = -1, which dispatchMessage turns into the
                // upload-failure message.
                message = new Message();
                message.what = -1;
                resultHandler.sendMessage(message);

                HttpClientManager.getInstance().setEnabled(false);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {

                // Only when handleResponse returns true is what = 102 (success) posted; otherwise
                // this callback posts nothing.
                if (handleResponse(call, response)) {
                    message = new Message();
                    message.what = 102;
                    resultHandler.sendMessage(message);

                    HttpClientManager.getInstance().setEnabled(false);
                    return;
                } else {
                    HttpClientManager.getInstance().setEnabled(false);
                    return;
                }
            }

        });
    }

    @Override
    protected void onTaskDone(int taskID, Object param) {
        // Only task 0 is handled. Its parameter is the model built in showUploadDialog.
        if (taskID == 0) {
            CommonParameterModel outData = (CommonParameterModel) param;
            uploadParameter(outData);
        }
    }

    /**
     * Hands deviceId back with RESULT_OK so the caller knows which device was shown.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("DeviceID", deviceId);
        this.setResult(RESULT_OK, intent);

        ActivityUtils.finishWithSlideRight(this);
    }

    public void showUploadDialog() {

        // Unregistered users get a confirmation notice instead of the dialog.
        if (StringUtils.isNullOrEmpty(getCurrentUserId())) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_no_register));
            return;
        }

        // Declared final so the click handler below can read it.
        final DeviceModel deviceModel = device.getDeviceModel();

        UploadParameterDialog
                .newInstance(deviceModel.getCardID(), deviceModel.getDeviceName(), "")
                .setListener(new ViewConvertListener() {
                    @Override
                    protected void convert(final ViewFinder finder, final BaseDialog baseDialog) {

                        finder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                UploadParameterDialog dialog = (UploadParameterDialog) baseDialog;
                                // If the name fails validation, nothing is sent and the dialog
                                // stays open.
                                if (dialog.validateDeviceName(finder.findView(R.id.device_name))) {
                                    CommonParameterModel model = new CommonParameterModel();
                                    model.setUserId(getCurrentUserId());
                                    model.setDeviceName(dialog.getDeviceName().trim());
                                    model.setRemarks(dialog.getRemarks());
                                    model.setWidth(deviceModel.getWidth() + "");
                                    model.setHeight(deviceModel.getHeight() + "");
                                    // This call loads moduleModel when it is not cached yet, which
                                    // lets moduleModel.getModuleName() and DeviceParamModel below
                                    // work.
                                    model.setiCType(getIcTypeName(deviceModel.getModuleID()));
                                    model.setDecodeIcType(getDecodeIcTypeName(deviceModel.getModuleID()));
                                    model.setModuleName(moduleModel.getModuleName());
                                    model.setCardType(getCardName());

                                    DeviceParamModel pm = new DeviceParamModel(deviceModel, moduleModel);
                                    // The device and module are serialized to a JSON string. That
                                    // string is then nested as a field inside the outer JSON sent
                                    // by uploadParameter.
                                    String content = new Gson().toJson(pm, DeviceParamModel.class);
                                    model.setContent(content);

                                    // Task ID 0 matches the branch in onTaskDone that performs the
                                    // upload.
                                    executeTask(0, model);

                                    dialog.dismiss();
                                }
                            }
                        });
                        finder.setClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((UploadParameterDialog) baseDialog).dismiss();
                            }
                        });
                    }
                })
                .setMargin(0)
                .showDialog(getSupportFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not OK are ignored. Requests 2 and 4 match no case, so their results
        // change nothing here.
        if (resultCode != RESULT_OK)
            return;

        // The send card (request 1) and receive card (request 3) screens reload the device, and a
        // readback the receive card screen hands back is applied and stored. The result is delivered
        // before onResume, so the visibility check sees the reloaded model.
        switch (requestCode) {
            case 1:
            case 3:
                this.device = new Device(this, deviceId);
                // Clearing the cache makes the next name lookup load the module of the reloaded
                // device.
                moduleModel = null;
                if (data.hasExtra("cardDeviceParamAllAX")) {
                    device.applyCardParam((CardDeviceParamAllAX) data.getSerializableExtra("cardDeviceParamAllAX"));
                    device.saveDeviceToDatabase();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        Map<String, Object> map = null;

        // Each sub-screen gets its own map with DeviceID. The request code tells onActivityResult
        // which screen returned.
        switch (view.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                finishWithResult();
                break;
            case R.id.title_tv_right:
                showSendSettingDialog();
                break;
            case R.id.device_hardware_sending_card:
                map = new HashMap<String, Object>();
                map.put("DeviceID", deviceId);
                ActivityUtils.startActivityForResultWithSlide(
                        this,
                        DeviceParameterSendCardActivity.class,
                        map,
                        1);
                break;
            case R.id.device_hardware_connection:
                map = new HashMap<String, Object>();
                map.put("DeviceID", deviceId);
                ActivityUtils.startActivityForResultWithSlide(
                        this,
                        DeviceParameterConnectionActivity.class,
                        map,
                        2);
                break;
            case R.id.device_hardware_receiving_card:
                map = new HashMap<String, Object>();
                map.put("DeviceID", deviceId);
                ActivityUtils.startActivityForResultWithSlide(
                        this,
                        DeviceParameterReceiveCardActivity.class,
                        map,
                        3);
                break;
            case R.id.parameter_upload:
                showUploadDialog();
                break;
            case R.id.parameter_download:
                map = new HashMap<String, Object>();
                map.put("DeviceID", deviceId);
                ActivityUtils.startActivityForResultWithSlide(
                        this,
                        DeviceParameterListActivity.class,
                        map,
                        4);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connection visibility depends on the device's current type, which a sub-screen may have
        // changed.
        updateConnectionVisibility();
    }

    @Override
    protected boolean dispatchMessage(Message msg) {
        // The result from super matters only for codes other than -1 and 102; those two always
        // show their own message. The method always returns true.
        boolean result = super.dispatchMessage(msg);
        switch (msg.what) {
            case -1:
                // Failure and success messages are both shown for 1500.
                showErrorMessage(getString(R.string.message_dialog_upload_failure), 1500);
                break;
            case 102:
                showErrorMessage(getString(R.string.device_parameter_upload_success), 1500);
                break;
            default:
                if (!result)
                    showErrorMessage(getString(R.string.common_handle_error_messages), 1500);
                break;
        }

        return true;
    }
}
