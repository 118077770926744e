/*
 * Shows and edits the parameters of a sending card: the card mode (single card, receiving card or
 * sending card) and the display width and height, all kept in the inherited deviceModel. Checkbox
 * listeners and text watchers write user edits straight into deviceModel. refreshSizeFields pushes
 * the model back into the widgets under the shared updating flag, so watchers and listeners ignore
 * programmatic changes. SendActivity is started to send the parameters (no result) or to read them
 * back (request code 5). The readback result comes in through onActivityResult, updates the model,
 * and then refreshes the screen; leaving the screen runs validateSize before saving.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.SenderParamReadResult;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.NetworkUtils;

/**
 * 发送卡参数
 */
public class DeviceParameterSendCardActivity extends DeviceParameterBaseActivity implements
        View.OnClickListener {
    private TextView titleText;

    private TextView leftText;

    private ImageView leftIcon;

    private CheckBox singleCheck;

    private CheckBox receiveCheck;

    private CheckBox sendCheck;

    private LinearLayout cardSizeLayout;

    private EditText widthEdit;

    private EditText heightEdit;

    private LinearLayout searchReceiveLayout;

    private LinearLayout sendLayout;

    private TextView wifiSsidText;

    private TextView readbackText;

    /**
     * Re-entry guard shared by the mode listeners, both text watchers and refreshSizeFields. While
     * it is true, listeners and watchers return at once, so text or check changes made by code are
     * not written back into deviceModel.
     */
    private boolean updating = false;

    /**
     * Single mode pairs current type 0 with receive-card flag 2. The other two listeners use type
     * 3 with flag 1 (receive) and type 1 with flag 0 (send), matching the mapping in
     * applyReadbackSenderParam.
     */
    private View.OnClickListener singleModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updating) return;
            updating = true;

            // The three boxes act like radio buttons: clicking one checks it and clears the
            // others, so exactly one stays checked.
            singleCheck.setChecked(true);
            receiveCheck.setChecked(false);
            sendCheck.setChecked(false);

            deviceModel.setCurrentType((byte) 0);
            deviceModel.setRecvCardFlag(2);

            updating = false;
        }
    };

    private View.OnClickListener receiveModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updating) return;
            updating = true;

            singleCheck.setChecked(false);
            receiveCheck.setChecked(true);
            sendCheck.setChecked(false);

            deviceModel.setCurrentType((byte)3);
            deviceModel.setRecvCardFlag(1);

            updating = false;
        }
    };

    private View.OnClickListener sendModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (updating) return;
            updating = true;

            singleCheck.setChecked(false);
            receiveCheck.setChecked(false);
            sendCheck.setChecked(true);

            deviceModel.setCurrentType((byte)1);
            deviceModel.setRecvCardFlag(0);

            updating = false;
        }
    };

    /**
     * Checks the two size fields in a fixed order: width empty, width zero, height empty, height
     * zero, then width above 10000, then height above 10000. The first failing check focuses its
     * field, shows a message and returns false; true means both fields hold values from 1 to 10000
     * (for example 256 x 128).
     */
    private boolean validateSize() {
        String widthStr = widthEdit.getText().toString();
        if(widthStr.isEmpty()) {
            widthEdit.setFocusable(true);
            widthEdit.setFocusableInTouchMode(true);
            widthEdit.requestFocus();
            widthEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_width_null));
            return false;
        }

        // Width is trimmed before parsing, but height at the later parse is not; the text watchers
        // have already parsed the same text.
        int width = Integer.parseInt(widthStr.trim());
        if(width == 0) {
            widthEdit.setFocusable(true);
            widthEdit.setFocusableInTouchMode(true);
            widthEdit.requestFocus();
            widthEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_width_integral));
            return false;
        }

        String heightStr = heightEdit.getText().toString();
        if(heightStr.isEmpty()) {
            heightEdit.setFocusable(true);
            heightEdit.setFocusableInTouchMode(true);
            heightEdit.requestFocus();
            heightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_height_null));
            return false;
        }
        int height = Integer.parseInt(heightStr);
        if (height == 0) {
            heightEdit.setFocusable(true);
            heightEdit.setFocusableInTouchMode(true);
            heightEdit.requestFocus();
            heightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_device_height_integral));
            return false;
        }

        if(width > 10000) {
            widthEdit.setFocusable(true);
            widthEdit.setFocusableInTouchMode(true);
            widthEdit.requestFocus();
            widthEdit.requestFocusFromTouch();
            // The width message is a format string; the 10000 limit is filled into it with
            // Locale.US, so the digits do not depend on the device locale.
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                    String.format(Locale.US, getString(R.string.message_device_width_max), 10000));
            return false;
        }
        if(height > 10000) {
            heightEdit.setFocusable(true);
            heightEdit.setFocusableInTouchMode(true);
            heightEdit.requestFocus();
            heightEdit.requestFocusFromTouch();
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                    String.format(Locale.US, getString(R.string.message_device_height_max), 10000));
            return false;
        }

        return true;
    }

    /**
     * Must run before setListeners and setupTitle, which use these fields.
     */
    private void findViews() {
        titleText = (TextView)this.findViewById(R.id.title_tv_title);
        leftText = (TextView)this.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)this.findViewById(R.id.title_iv_left);
        searchReceiveLayout = (LinearLayout)this.findViewById(R.id.device_parameter_search_receive);
        singleCheck = (CheckBox)this.findViewById(R.id.device_parameter_single_cb);
        receiveCheck = (CheckBox)this.findViewById(R.id.device_parameter_receive_cb);
        sendCheck = (CheckBox)this.findViewById(R.id.device_parameter_send_cb);

        cardSizeLayout = (LinearLayout)this.findViewById(R.id.settings_param_display_card_size);
        widthEdit = (EditText) this.findViewById(R.id.settings_param_et_send_width);
        heightEdit = (EditText) this.findViewById(R.id.settings_param_et_send_height);
        sendLayout = (LinearLayout)this.findViewById(R.id.send);

        wifiSsidText = (TextView)this.findViewById(R.id.wifi_ssid);

        readbackText = (TextView)this.findViewById(R.id.settings_parameter_readback);
    }

    private void setupTitle() {
        titleText.setText(getString(R.string.settings_parameter_send_card));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);

        // The block with this id is hidden on this screen, while the width and height edits are
        // still read and validated.
        cardSizeLayout.setVisibility(View.GONE);
    }

    /**
     * Used for the title back text, the back icon and the hardware back key. If validation fails,
     * the activity stays open with the message shown and nothing is saved.
     */
    private void saveAndFinish() {
        if(!validateSize()) return;

        saveDeviceSettings();

        // Returns RESULT_OK with an empty intent, so the caller learns only that parameters were
        // saved, not what they are.
        Intent i = new Intent();
        this.setResult(RESULT_OK, i);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Asks SendActivity to run command 2560 on deviceModel and return the data it reads; request
     * code 5 routes the reply to the readback branch of onActivityResult.
     */
    private void startReadback() {
        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 2560);
        map.put("DeviceModel", deviceModel);
        map.put("ReturnData", true);

        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 5);
    }

    /**
     * Applies a read-back card parameter block to the device. If applyCardParam reports the block
     * as unsupported, the user is told and the screen is not refreshed. With a null device or
     * block the method skips straight to the refresh.
     */
    private void applyReadBackSendCard(CardDeviceParamAllAX CardParamAll) {
        // 显示回读卡的信息
        if(device != null && CardParamAll != null) {
            if(!device.applyCardParam(CardParamAll)) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_unsupport));
                return;
            }
        }

        refreshSizeFields();
    }
    
    /**
     * Copies the read-back sender settings into deviceModel. The shown size falls back to the
     * physical display size when either shown dimension is zero. For example, a 128 x 64 display
     * read with shown size 0 x 32 gets a shown size of 128 x 64; with 96 x 32 it keeps 96 x 32.
     */
    private void applyReadbackSenderParam(SenderParamReadResult SenderParamReadResult)
    {
        deviceModel.setDisplayWidth(SenderParamReadResult.SenderParam.getDisplayWidth());
        deviceModel.setDisplayHeight(SenderParamReadResult.SenderParam.getDisplayHeight());
        
        if(SenderParamReadResult.SenderParam.getUiDisplayWidth() == 0||
                SenderParamReadResult.SenderParam.getUiDisplayHeight() == 0) {
            deviceModel.setUiDisplayWidth(SenderParamReadResult.SenderParam.getDisplayWidth());
            deviceModel.setUiDisplayHeight(SenderParamReadResult.SenderParam.getDisplayHeight());
        }else {
            deviceModel.setUiDisplayWidth(SenderParamReadResult.SenderParam.getUiDisplayWidth());
            deviceModel.setUiDisplayHeight(SenderParamReadResult.SenderParam.getUiDisplayHeight());
        }

        deviceModel.setRecvCardFlag(SenderParamReadResult.SenderParam.getRecvCardFlag());

        // Turns the flag back into a mode, the reverse of the checkbox listeners: 0 to send (type
        // 1), 2 to single (type 0), and 1 or any other value to receive (type 3).
        switch (SenderParamReadResult.SenderParam.getRecvCardFlag()) {
            case 0:
                deviceModel.setCurrentType((byte)1);
                break;

            case 2:
                deviceModel.setCurrentType((byte)0);
                break;

            case 1:
            default:
                deviceModel.setCurrentType((byte)3);
                break;
        }

        deviceModel.setNetPacketBytes(SenderParamReadResult.SenderParam.getNetPacketBytes());
        deviceModel.setNetPacketDelay(SenderParamReadResult.SenderParam.getNetPacketDelay());

        // The refresh also runs updateModeCheckboxes, which can override the read-back mode for
        // card types 0 and 1.
        refreshSizeFields();
    }

    /**
     * Validates and saves first so SendActivity gets the latest values; command 2048 is started
     * without a request code, so no result comes back here.
     */
    private void sendParams() {
        if(!validateSize()) return;

        saveDeviceSettings();

        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 2048);
        map.put("DeviceModel", deviceModel);
        ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);
    }

    /**
     * The card type from CardInfo decides whether the mode can be chosen. Types 0 and 1 force
     * current type 0 or 1 and lock all three boxes; any other type unlocks them. Only the current
     * type is forced here; the receive-card flag keeps whatever value it had.
     */
    private void updateModeCheckboxes() {
        CardInfo cardInfo = new CardInfo(DeviceParameterSendCardActivity.this, deviceModel.getCardID());

        switch (cardInfo.getCard().getCardType()) {
            case 0:
                // 单卡
                deviceModel.setCurrentType((byte) 0);
                singleCheck.setEnabled(false);
                receiveCheck.setEnabled(false);
                sendCheck.setEnabled(false);
                break;

            case 1:
                deviceModel.setCurrentType((byte) 1);
                singleCheck.setEnabled(false);
                receiveCheck.setEnabled(false);
                sendCheck.setEnabled(false);
                break;

            default:
                singleCheck.setEnabled(true);
                receiveCheck.setEnabled(true);
                sendCheck.setEnabled(true);
                break;
        }

        // Checks come from the current type alone: 0 is single, 3 is receive, and every other
        // value, including 1, shows send.
        if (deviceModel.getCurrentType() == 0) {
            singleCheck.setChecked(true);
            receiveCheck.setChecked(false);
            sendCheck.setChecked(false);
        } else if (deviceModel.getCurrentType() == 3) {
            singleCheck.setChecked(false);
            receiveCheck.setChecked(true);
            sendCheck.setChecked(false);
        } else {
            singleCheck.setChecked(false);
            receiveCheck.setChecked(false);
            sendCheck.setChecked(true);
        }
    }

    private void setListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        searchReceiveLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        readbackText.setOnClickListener(this);
        singleCheck.setOnClickListener(singleModeListener);
        receiveCheck.setOnClickListener(receiveModeListener);
        sendCheck.setOnClickListener(sendModeListener);

        // The width watcher copies each change into the shown width. Blank text is ignored, so
        // clearing the field leaves the model at its previous width.
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;

                String str = s.toString();
                if(str.equals("") || str.trim().isEmpty()) return;

                // Large input is cut to 99999. For example, typing 123456 resets the text to 99999
                // under the updating guard, so that nested change does not reach the model and the
                // model keeps its last width. validateSize later rejects 99999 because it is above
                // 10000.
                if(Integer.valueOf(str) >= 99999) {
                    updating = true;
                    widthEdit.setText("99999");
                    // setText moves the cursor to the start, so it is put back at the end for
                    // further typing.
                    widthEdit.setSelection(widthEdit.getText().length());
                    updating = false;
                    return;
                }

                int d = Integer.parseInt(str);
                DeviceParameterSendCardActivity.this.deviceModel.setUiDisplayWidth(d);
            }
        });

        // The height watcher works like the width watcher but writes the shown height.
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (updating) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updating) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;

                String str = s.toString();
                if(str.equals("") || str.trim().isEmpty()) return;

                if(Integer.valueOf(str) >= 99999) {
                    updating = true;
                    heightEdit.setText("99999");
                    heightEdit.setSelection(heightEdit.getText().length());
                    updating = false;
                    return;
                }

                int h = Integer.parseInt(str);
                DeviceParameterSendCardActivity.this.deviceModel.setUiDisplayHeight(h);
            }
        });
    }

    /**
     * Runs with updating held true, so the checkbox and setText changes below do not run back
     * through the watchers into deviceModel.
     */
    private void refreshSizeFields() {
        updating = true;

        updateModeCheckboxes();

        // A zero shown size falls back to the physical display size, so the fields never show 0
        // when a display size is known.
        if(deviceModel.getUiDisplayWidth() == 0) {
            deviceModel.setUiDisplayWidth(deviceModel.getDisplayWidth());
        }

        if(deviceModel.getUiDisplayHeight() == 0) {
            deviceModel.setUiDisplayHeight(deviceModel.getDisplayHeight());
        }

        heightEdit.setText(deviceModel.getUiDisplayHeight() + "");
        widthEdit.setText(deviceModel.getUiDisplayWidth() + "");

        updating = false;
    }

    /**
     * The order matters: views are found, listeners attached and the title set up before
     * refreshSizeFields fills the widgets from deviceModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_parameter_send_card);

        findViews();
        setListeners();
        setupTitle();
        refreshSizeFields();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An empty SSID hides the label instead of showing an empty line.
     */
    private void refreshWifiSsid() {
        String ssid = NetworkUtils.getWifiSsid(this);
        if(ssid.equals("")) {
            wifiSsidText.setVisibility(View.GONE);
        }else {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(ssid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the label is updated after returning from SendActivity, the
        // search screen or system settings.
        refreshWifiSsid();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                saveAndFinish();
                break;

            // Opens the receive-card search for this device with request code 1; the number of
            // cards found comes back in the "count" extra.
            case R.id.device_parameter_search_receive:
                Map<String, Object> map = new HashMap<>();
                map.put("DeviceID", deviceModel.getDeviceID());
                ActivityUtils.startActivityForResultWithSlide(DeviceParameterSendCardActivity.this,
                        DeviceParameterSearchReceiveCardActivity.class, map, 1);
                break;

            case R.id.send:
                sendParams();
                break;

            case R.id.settings_parameter_readback:
                startReadback();
                break;

            default:
                break;
        }
    }

    /**
     * Only RESULT_OK replies are handled; a cancelled child screen changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode)
                {
                    case 1:		//接收卡扫描返回
                        // A missing "count" extra counts as 0, which is treated as "no more than
                        // one card".
                        int Count = data.getIntExtra("count", 0);

                        //如果读到的个数只有一个或没有，但选择的是接收卡
                        if(Count <= 1 && deviceModel.getCurrentType() != 0)
                        {
                            ConfirmDialog.newInstance(1, getString(R.string.device_parameter_switch_to_single_mode), "").
                                    setListener(new ViewConvertListener() {
                                        @Override
                                        public void convert(ViewFinder holder, final BaseDialog dialog) {
                                            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    deviceModel.setCurrentType((byte) 0);
                                                    deviceModel.setRecvCardFlag(2);
                                                    updateModeCheckboxes();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }).setShowPosition(0).showDialog(getSupportFragmentManager());
                        }

                        //如果读到的个数多于一个，但选择的是单卡
                        if (Count > 1 && deviceModel.getCurrentType() == 0) {
                            ConfirmDialog.newInstance(1, getString(R.string.device_parameter_switch_to_receive_send_mode), "").
                                    setListener(new ViewConvertListener() {
                                        @Override
                                        public void convert(ViewFinder holder, final BaseDialog dialog) {
                                            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    deviceModel.setCurrentType((byte) 3);
                                                    deviceModel.setRecvCardFlag(1);
                                                    updateModeCheckboxes();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }).setShowPosition(0).showDialog(getSupportFragmentManager());
                        }
                        break;

                    case 5:
                    {
                        SenderParamReadResult senderParamReadResult = null;
                        CardDeviceParamAllAX CardDeviceParamAll = null;

                        // 发送卡参数
                        if(data != null && data.hasExtra("SenderParamReadResult"))
                            senderParamReadResult = (SenderParamReadResult) data.getSerializableExtra(
                                    "SenderParamReadResult");
                        if(senderParamReadResult != null)
                            applyReadbackSenderParam(senderParamReadResult);

                        if(data != null && data.hasExtra("CardDeviceParamAll"))
                            CardDeviceParamAll = (CardDeviceParamAllAX) data.getSerializableExtra("CardDeviceParamAll");
                        if(CardDeviceParamAll != null)
                            applyReadBackSendCard(CardDeviceParamAll);
                    }
                        break;

                    default:break;
                }
                break;
            default:break;
        }
    }

    /**
     * Returns true for every key, so all key-down events stop here. Back saves and finishes
     * through validation; other keys do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveAndFinish();
                break;

            default:
                break;
        }

        return true;
    }
}
