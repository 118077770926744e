/*
 * Provides a dialog for adding a device. The user types an IPv4 address into four octet fields, or
 * switches to a domain name, and enters a port. Detect checks the input, then runs DetectTask: it
 * may wait for Wi-Fi, probes the card with CommuController.detectCard, and posts the result to the
 * handler. On success the handler fills the read-only type and id fields and deviceModel, and
 * enables Add, which hands deviceModel to OnDeviceAddListener. Any later edit disables Add through
 * updateAddState(false), and the shared suppressTextEvents flag stops watchers from reacting to
 * their own programmatic setText calls.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.user.SwitchView;

import app.commu.core.CommuController;
import app.net.WifiHelper;

import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

public class AddDeviceDialog extends FKPropertyDialog implements View.OnClickListener {

    /**
     * Set through setContext before the dialog is used. The octet watchers cast it to
     * FragmentActivity to show error dialogs, so it must be one; it is also used for strings,
     * network checks and WifiHelper.
     */
    private Context hostContext;

    /**
     * Kept across onCreateView calls so the inflated view, its bound fields and its listeners are
     * built only once.
     */
    protected View rootView;

    /**
     * The four octet fields. Each watcher strips '.', caps its value at 255, and (for parts 1 to
     * 3) moves focus to the next field.
     */
    private EditText ipPart1Edit;
    private EditText ipPart2Edit;
    private EditText ipPart3Edit;
    private EditText ipPart4Edit;

    private EditText portEdit;

    private EditText domainEdit;
    private SwitchView domainSwitch;

    private EditText deviceTypeEdit;
    private EditText deviceIdEdit;

    /**
     * Set to true around every programmatic setText. The watcher that fires for that change then
     * returns at once instead of reprocessing its own output, and the domain switch listener
     * honours it too.
     */
    private boolean suppressTextEvents = false;

    private TextView cancelView;
    private TextView addView;
    private TextView detectView;
    /**
     * Mirrors the enabled state of addView so updateAddState can ignore calls that would not
     * change anything; resetFields sets it to false without recolouring the view.
     */
    private boolean addEnabled = false;

    /**
     * Filled by the handler after a successful detection and passed unchanged to the listener on
     * Add. One instance is reused, so a second detection overwrites the fields of the first.
     */
    private DeviceModel deviceModel = new DeviceModel();

    /**
     * While this is null, tapping Add does nothing and the dialog stays open.
     */
    private OnDeviceAddListener onDeviceAddListener = null;

    public interface OnDeviceAddListener {
        void onDeviceAdded(DeviceModel device);
    }

    public void setContext(Context context) {
        hostContext = context;
    }

    public void setOnDeviceAddListener(OnDeviceAddListener listener) {
        this.onDeviceAddListener = listener;
    }

    /**
     * Only the cancel view is registered with this listener (in setupListeners), so only its id is
     * handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                AddDeviceDialog.this.dismiss();
                break;
        }
    }

    /**
     * Must run after rootView is inflated, since every lookup searches rootView; the first octet
     * field gets initial focus.
     */
    private void bindViews() {
        ipPart1Edit = (EditText)rootView.findViewById(R.id.device_ip_address_part1);
        ipPart2Edit = (EditText)rootView.findViewById(R.id.device_ip_address_part2);
        ipPart3Edit = (EditText)rootView.findViewById(R.id.device_ip_address_part3);
        ipPart4Edit = (EditText)rootView.findViewById(R.id.device_ip_address_part4);
        portEdit = (EditText)rootView.findViewById(R.id.device_ip_port);

        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        addView = (TextView)rootView.findViewById(R.id.add);
        detectView = (TextView)rootView.findViewById(R.id.detect);


        deviceTypeEdit = (EditText)rootView.findViewById(R.id.device_type);
        deviceIdEdit = (EditText)rootView.findViewById(R.id.device_id);
        ipPart1Edit.setFocusable(true);
        ipPart1Edit.requestFocus();

        domainEdit = (EditText)rootView.findViewById(R.id.device_domain);
        domainSwitch = (SwitchView)rootView.findViewById(R.id.device_domain_cb);
    }

    /**
     * The type and id fields are display-only and are filled from a detection result. The domain
     * field stays disabled until the switch is checked, and Add stays disabled until a detection
     * succeeds.
     */
    private void resetFields() {
        deviceTypeEdit.setEnabled(false);
        deviceIdEdit.setEnabled(false);
        addView.setEnabled(false);
        domainEdit.setEnabled(false);
        addEnabled = false;
    }

    /**
     * Returns early when the state is unchanged, so the id and type fields are cleared only on a
     * true-to-false transition. For example, after a successful detection addEnabled is true; the
     * first port edit greys Add and clears both fields, and further edits return at once.
     */
    private void updateAddState(boolean enabled) {
        if (enabled == addEnabled)
            return;

        if (enabled) {
            addView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            addView.setEnabled(true);
        } else {
            addView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray1));
            addView.setEnabled(false);
            deviceIdEdit.setText("");
            deviceTypeEdit.setText("");
        }
        addEnabled = enabled;
    }

    /**
     * Checks fields in order and stops at the first failure, focusing that field and showing its
     * message. IP mode only checks that each octet is non-empty, because the watchers already
     * enforce the 0–255 range; domain mode checks presence and length. The port is checked in both
     * modes.
     */
    private boolean validateInput() {
        if (!domainSwitch.isChecked()) {
            // Trimming makes a field that holds only spaces count as empty.
            if(ipPart1Edit.getText().toString().trim().isEmpty()){
                ipPart1Edit.setFocusable(true);
                ipPart1Edit.setFocusableInTouchMode(true);
                ipPart1Edit.requestFocus();
                ipPart1Edit.requestFocusFromTouch();
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
                return false;
            }
            if(ipPart2Edit.getText().toString().trim().isEmpty()){
                ipPart2Edit.setFocusable(true);
                ipPart2Edit.setFocusableInTouchMode(true);
                ipPart2Edit.requestFocus();
                ipPart2Edit.requestFocusFromTouch();
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
                return false;
            }
            if(ipPart3Edit.getText().toString().trim().isEmpty()){
                ipPart3Edit.setFocusable(true);
                ipPart3Edit.setFocusableInTouchMode(true);
                ipPart3Edit.requestFocus();
                ipPart3Edit.requestFocusFromTouch();
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
                return false;
            }
            if(ipPart4Edit.getText().toString().trim().isEmpty()){
                ipPart4Edit.setFocusable(true);
                ipPart4Edit.setFocusableInTouchMode(true);
                ipPart4Edit.requestFocus();
                ipPart4Edit.requestFocusFromTouch();
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_address_null));
                return false;
            }
        } else {
            // The domain is not trimmed here, so its length includes spaces; the handler stores a
            // trimmed copy.
            String domain = domainEdit.getText().toString();
            if (domain.isEmpty()) {
                domainEdit.setFocusable(true);
                domainEdit.setFocusableInTouchMode(true);
                domainEdit.requestFocus();
                domainEdit.requestFocusFromTouch();
                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_domain_null));
                return false;
            }
            if (domain.length() > 100) {
                domainEdit.setFocusable(true);
                domainEdit.setFocusableInTouchMode(true);
                domainEdit.requestFocus();
                domainEdit.requestFocusFromTouch();

                ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_domain_max));
                return false;
            }
        }

        if(portEdit.getText().toString().trim().isEmpty()){
            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);
            portEdit.requestFocus();
            portEdit.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_null));
            return false;
        }
        // Rejecting more than five digits first also keeps the following parseInt within int
        // range; for example "1234567890123" stops here.
        if(portEdit.getText().toString().trim().length()>5){
            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);
            portEdit.requestFocus();
            portEdit.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_65536));
            return false;
        }
        // A five-digit value can still be too large; for example "99999" passes the length check
        // and is rejected here.
        if(Integer.parseInt(portEdit.getText().toString().trim()) > 65536){
            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);
            portEdit.requestFocus();
            portEdit.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_wifi_ip_port_65536));
            return false;
        }

        return true;
    }

    /**
     * Wires every watcher and click listener; called once from onCreateView, right after bindViews
     * and resetFields.
     */
    private void setupListeners() {
        ipPart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                // Any non-empty change first disables Add, because the address no longer matches
                // the device that was detected.
                if(s != null && s.length() > 0){
                    updateAddState(false);
                    // Acts only once three characters are typed or a '.' appears. For example
                    // "192" stays and moves focus on; "10." becomes "10" and moves focus; "300"
                    // becomes "255" with an error; a lone "." clears the field.
                    if (s.length()>2 || s.toString().trim().contains(".")) {
                        String ipPart = "";
                        if(s.toString().trim().contains(".")) {
                            ipPart = s.toString().trim().replace(".", "");
                        } else {
                            ipPart = s.toString().trim();
                        }
                        if(ipPart.equals("")){
                            // The flag keeps this setText from re-entering afterTextChanged on the
                            // emptied field.
                            suppressTextEvents = true;
                            ipPart1Edit.setText("");
                            suppressTextEvents = false;
                        }else if (Integer.parseInt(ipPart) > 255) {
                            suppressTextEvents = true;
                            ipPart1Edit.setText("255");
                            // Position 3 places the cursor after the replacement "255".
                            ipPart1Edit.setSelection(3);
                            suppressTextEvents = false;
                            ActivityUtils.showConfirmDialog(((FragmentActivity)hostContext).getSupportFragmentManager(), hostContext.getString(R.string.settings_wifi_ip_error_message));
                        }else{
                            suppressTextEvents = true;
                            ipPart1Edit.setText(ipPart);
                            ipPart1Edit.setSelection(ipPart.length());
                            suppressTextEvents = false;

                            ipPart2Edit.setFocusable(true);
                            ipPart2Edit.requestFocus();
                        }
                    }
                } else {
                    // The field was emptied, so the detected device no longer applies.
                    updateAddState(false);
                }
            }
        });

        // Same rules as the first octet, but focus advances to the third field.
        ipPart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                if(s != null && s.length() > 0) {
                    updateAddState(false);
                    if (s.length()>2 || s.toString().trim().contains(".")) {
                        String ipPart = "";
                        if(s.toString().trim().contains(".")) {
                            ipPart = s.toString().trim().replace(".", "");
                        } else {
                            ipPart = s.toString().trim();
                        }
                        if(ipPart.equals("")){
                            suppressTextEvents = true;
                            ipPart2Edit.setText("");
                            suppressTextEvents = false;
                        }else if (Integer.parseInt(ipPart) > 255) {
                            suppressTextEvents = true;
                            ipPart2Edit.setText("255");
                            ipPart2Edit.setSelection(3);
                            suppressTextEvents = false;
                            ActivityUtils.showConfirmDialog(((FragmentActivity)hostContext).getSupportFragmentManager(), hostContext.getString(R.string.settings_wifi_ip_error_message));
                        }else{
                            suppressTextEvents = true;
                            ipPart2Edit.setText(ipPart);
                            ipPart2Edit.setSelection(ipPart.length());
                            suppressTextEvents = false;
                            ipPart3Edit.setFocusable(true);
                            ipPart3Edit.requestFocus();
                        }
                    }
                } else {
                    updateAddState(false);
                }
            }
        });
        // Same rules as the first octet, but focus advances to the fourth field.
        ipPart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                if(s != null && s.length() > 0) {
                    updateAddState(false);
                    if (s.length()>2 || s.toString().trim().contains(".")) {
                        String ipPart = "";
                        if(s.toString().trim().contains(".")) {
                            ipPart = s.toString().trim().replace(".", "");
                        } else {
                            ipPart = s.toString().trim();
                        }
                        if(ipPart.equals("")){
                            suppressTextEvents = true;
                            ipPart3Edit.setText("");
                            suppressTextEvents = false;
                        }else if (Integer.parseInt(ipPart) > 255) {
                            suppressTextEvents = true;
                            ipPart3Edit.setText("255");
                            ipPart3Edit.setSelection(3);
                            suppressTextEvents = false;
                            ActivityUtils.showConfirmDialog(((FragmentActivity)hostContext).getSupportFragmentManager(), hostContext.getString(R.string.settings_wifi_ip_error_message));
                        }else{
                            suppressTextEvents = true;
                            ipPart3Edit.setText(ipPart);
                            ipPart3Edit.setSelection(ipPart.length());
                            suppressTextEvents = false;
                            ipPart4Edit.setFocusable(true);
                            ipPart4Edit.requestFocus();
                        }
                    }
                } else {
                    updateAddState(false);
                }
            }
        });
        // Unlike the other octets, this watcher has no three-character threshold: every non-empty
        // edit is parsed.
        ipPart4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                if(s != null && s.length() > 0) {
                    updateAddState(false);
                    // The last part has no focus advance, because nothing follows it. A '.' is
                    // stripped and the 255 cap is applied.
                    String ipPart = s.toString().trim().replace(".", "");
                    if(ipPart.equals("")){
                        suppressTextEvents = true;
                        ipPart4Edit.setText("");
                        suppressTextEvents = false;
                    }else if (Integer.parseInt(ipPart) > 255) {
                        suppressTextEvents = true;
                        ipPart4Edit.setText("255");
                        ipPart4Edit.setSelection(3);
                        suppressTextEvents = false;
                        ActivityUtils.showConfirmDialog(((FragmentActivity)hostContext).getSupportFragmentManager(), hostContext.getString(R.string.settings_wifi_ip_error_message));
                    }else if (s.toString().contains(".")) {
                        suppressTextEvents = true;
                        ipPart4Edit.setText(ipPart);
                        ipPart4Edit.setSelection(ipPart.length());
                        suppressTextEvents = false;
                    }
                } else {
                    updateAddState(false);
                }

            }
        });

        // Any port edit disables Add; the port's range is checked only by validateInput when
        // Detect is pressed.
        portEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                updateAddState(false);
            }
        });

        // Switches between IP mode and domain mode. Checked enables only the domain field, and
        // greys out and unfocuses the octets; unchecked reverses this and puts focus back on the
        // first octet.
        domainSwitch.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (suppressTextEvents)
                    return;

                // Changing mode makes the earlier detection stale.
                updateAddState(false);

                ipPart1Edit.setEnabled(!isChecked);
                ipPart2Edit.setEnabled(!isChecked);
                ipPart3Edit.setEnabled(!isChecked);
                ipPart4Edit.setEnabled(!isChecked);
                domainEdit.setEnabled(isChecked);

                if (isChecked) {
                    ipPart1Edit.setFocusable(false);
                    ipPart2Edit.setFocusable(false);
                    ipPart3Edit.setFocusable(false);
                    ipPart4Edit.setFocusable(false);

                    ipPart1Edit.setTextColor(getResources().getColor(R.color.divider));
                    ipPart2Edit.setTextColor(getResources().getColor(R.color.divider));
                    ipPart3Edit.setTextColor(getResources().getColor(R.color.divider));
                    ipPart4Edit.setTextColor(getResources().getColor(R.color.divider));


                    domainEdit.setEnabled(true);
                    domainEdit.requestFocus();
                } else {
                    // setFocusableInTouchMode(true) also makes each view focusable again, undoing
                    // the setFocusable(false) of the checked branch.
                    ipPart1Edit.setFocusableInTouchMode(true);
                    ipPart2Edit.setFocusableInTouchMode(true);
                    ipPart3Edit.setFocusableInTouchMode(true);
                    ipPart4Edit.setFocusableInTouchMode(true);
                    ipPart1Edit.setTextColor(Color.BLACK);
                    ipPart2Edit.setTextColor(Color.BLACK);
                    ipPart3Edit.setTextColor(Color.BLACK);
                    ipPart4Edit.setTextColor(Color.BLACK);


                    domainEdit.setEnabled(false);

                    ipPart1Edit.requestFocus();
                }
            }
        });

        // Editing the domain disables Add, just like editing the IP fields or the port.
        domainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextEvents)
                    return;
                updateAddState(false);
            }
        });

        // Add becomes enabled only through the handler's success path, so deviceModel is filled by
        // the time it is passed on.
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceAddListener != null) {
                    onDeviceAddListener.onDeviceAdded(deviceModel);
                    dismiss();
                }
            }
        });

        detectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first so that startDetectTask's parseInt sees a non-empty port
                // of at most five digits.
                if (!validateInput())
                    return;
                // true makes the task wait for Wi-Fi and require a Wi-Fi name before probing.
                startDetectTask(true);
            }
        });

        cancelView.setOnClickListener(this);
    }

    /**
     * Retries detection while skipping the Wi-Fi wait and the Wi-Fi name check.
     */
    private void onLocationEnabled() {
        startDetectTask(false);
    }

    /**
     * Shown when no Wi-Fi name could be read and location is off. OK opens the system location
     * settings without retrying; cancel retries at once with waitForNetwork false, which goes
     * straight to detectCard.
     */
    private void promptLocationSettings() {
        SetLocationDialog.newInstance(getString(R.string.message_set_location),"")
                .setConvertListener(new ViewConvertListener() {

                    @Override
                    public void convert(ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });

                        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                startDetectTask(false);
                            }
                        });
                    }
                })
                .setShowPosition(0)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Shown from onPreExecute when Wi-Fi is disabled; that task is then aborted, and OK opens the
     * system Wi-Fi settings.
     */
    private void promptWifiSettings() {
        ConfirmDialog.newInstance(1,
                getString(R.string.message_set_wifi),
                "")
                .setListener(new ViewConvertListener() {

                    @Override
                    public void convert(ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setShowPosition(0)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    private void startDetectTask(boolean waitForNetwork) {
        DetectTask task = new DetectTask();

        if (domainSwitch.isChecked()) {
            task.setAddress(domainEdit.getText().toString());
        } else {
            task.setAddress(
                    ipPart1Edit.getText().toString() +
                    "." +
                    ipPart2Edit.getText().toString() +
                    "." +
                    ipPart3Edit.getText().toString() +
                    "." +
                    ipPart4Edit.getText().toString());
        }
        task.setPort(Integer.parseInt(portEdit.getText().toString()));
        // The outer class sets this private field of its inner class directly; there is no setter.
        task.waitForNetwork = waitForNetwork;

        task.execute();
    }

    /**
     * The first call inflates the layout and wires it up. Later calls reuse rootView and first
     * detach it from its old parent, because a view can have only one parent; listeners are not
     * added a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_device_layout, container, false);
            bindViews();
            resetFields();
            setupListeners();
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        setDimAmount(0.3f);
        setShowPosition(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the dialog.
     * DetectTask posts here from its background thread, so views are updated on that thread and
     * not the worker.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Detection finished; obj holds the result
                case 101:
                    // A null result means detectCard returned null. If detect threw, no message is
                    // sent at all, so no failure dialog is shown in that case.
                    if (msg.obj == null) {
                        updateAddState(false);
                        ConfirmDialog.newInstance(2, getString(R.string.message_card_search_fail), "").setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
                    } else {
                        DetectCardResult poCardResult = (DetectCardResult) msg.obj;
                        // A Status of 0 is treated as failure; any other value is treated as
                        // success.
                        if (poCardResult.Status == 0) {
                            updateAddState(false);
                            ConfirmDialog.newInstance(2, getString(R.string.message_card_search_fail), "").setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
                        } else {
                            updateAddState(true);
                            deviceIdEdit.setText(poCardResult.DetectDevice.getDeviceId());
                            // The card id is resolved to a display name through CardInfo.
                            CardInfo cardInfo = new CardInfo(getContext(), poCardResult.DetectDevice.getCardId());
                            deviceTypeEdit.setText(cardInfo.getCard().getCardName());

                            deviceModel.setDeviceID(poCardResult.DetectDevice.getDeviceId());
                            deviceModel.setCardID(poCardResult.DetectDevice.getCardId());
                            // The address and port stored are the ones the result reports, not the
                            // typed text. The domain is saved trimmed, and whether to use it is
                            // recorded from the switch.
                            deviceModel.setWiFiFixedCardIP(poCardResult.RemoteIP);
                            deviceModel.setWiFiFixedPort(poCardResult.RemotePort);
                            deviceModel.setWiFiFixedDomainSelect(domainSwitch.isChecked());
                            deviceModel.setWiFiFixedDomainName(domainEdit.getText().toString().trim());
                            deviceModel.setCreateDate(poCardResult.DetectDevice.getProductDate());
                            deviceModel.setDisplayWidth(poCardResult.DetectDevice.getDisplayWidth());
                            deviceModel.setDisplayHeight(poCardResult.DetectDevice.getDisplayHeight());
                            // Masking with 0x00FF keeps the low 8 bits before the cast; for
                            // example 0x1234 is stored as 0x34.
                            deviceModel.setCurrentType((byte)(poCardResult.DetectDevice.getCurrentType() & 0x00FF));

                            // The UI size falls back to the display size when either UI dimension
                            // is 0; for example UI 128×0 with display 64×32 stores 64×32.
                            if (poCardResult.DetectDevice.getUIDisplayWidth() != 0 && poCardResult.DetectDevice.getUIDisplayHeight() != 0) {
                                deviceModel.setUiDisplayWidth(poCardResult.DetectDevice.getUIDisplayWidth());
                                deviceModel.setUiDisplayHeight(poCardResult.DetectDevice.getUIDisplayHeight());
                            } else {
                                deviceModel.setUiDisplayWidth(poCardResult.DetectDevice.getDisplayWidth());
                                deviceModel.setUiDisplayHeight(poCardResult.DetectDevice.getDisplayHeight());
                            }

                            // When the current Wi-Fi name passes BitmapUtils.isLocalOrKnownDevice,
                            // Wi-Fi select mode is set and that name is saved with the device.
                            if (BitmapUtils.isLocalOrKnownDevice(NetworkUtils.getWifiName(getContext()))) {
                                deviceModel.setWiFiSelectMode(true);
                                deviceModel.setWiFiCardWiFiName(NetworkUtils.getWifiName(getContext()));
                            } else {
                                deviceModel.setWiFiSelectMode(false);
                            }
                        }
                    }
                    break;
                // The Wi-Fi name could not be read
                case 102:
                    // With location off, the user is prompted; otherwise detection is retried at
                    // once without the Wi-Fi name check.
                    if (!NetworkUtils.isLocationEnabled(hostContext)) {
                        promptLocationSettings();
                    } else {
                        onLocationEnabled();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Used once per detection. onPreExecute runs on the UI thread to show progress and check
     * Wi-Fi; doInBackground delegates to detect; onPostExecute or onCancelled closes the progress
     * dialog.
     */
    private class DetectTask extends AsyncTask<Integer, Integer, Integer> {
        private String address;
        private int port;
        /**
         * Set by onPreExecute when Wi-Fi is disabled, so detect returns at once; the progress
         * dialog is still closed in onPostExecute.
         */
        public boolean aborted = false;
        private CommonProgressDialog progressDialog = null;
        /**
         * With a 100 ms sleep per check, 50 checks bound the wait to about 5 seconds.
         */
        public static final int WAIT_COUNT = 50;
        /**
         * Defaults to true, but startDetectTask always overwrites it before execute.
         */
        private boolean waitForNetwork = true;

        /**
         * Returns null on every path; the outcome reaches the UI only through messages 101 and
         * 102.
         */
        protected Integer detect(Integer... crashCount) {
            if (aborted)
                return null;

            try {
                if (waitForNetwork) {
                    // Poll the connection every 100 ms, at most WAIT_COUNT times
                    int waitCount = 0;
                    while (true) {
                        // The state is read before the sleep, so even an already-connected device
                        // costs one 100 ms pause.
                        boolean connected = NetworkUtils.isWifiConnected(hostContext);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        // The counter only increments while not connected; the loop ends on
                        // connection or on the 50th failed check.
                        if (connected || ++waitCount == WAIT_COUNT) {
                            break;
                        }
                    }

                    // With no Wi-Fi name after the wait, message 102 lets the handler retry or ask
                    // for location, and this task stops without probing.
                    if (StringUtils.isNullOrEmpty(NetworkUtils.getWifiName(hostContext))) {
                        Message m = Message.obtain();
                        m.what = 102;

                        handler.sendMessage(m);
                        return null;
                    }
                }

                // Skips the blocking probe if the task was cancelled during the wait.
                if (isCancelled())
                    return null;

                // A blocking network call, which is why it runs on the AsyncTask's background
                // thread.
                DetectCardResult result = CommuController.getInstance().detectCard(address, port, 5000);

                Message m = Message.obtain();
                m.what = 101;
                m.obj = result;

                handler.sendMessage(m);
            } catch (Exception e) {
                // The exception is only printed; doInBackground still returns normally, so
                // onPostExecute dismisses the progress dialog.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The result is ignored; finishing only needs to close the progress dialog.
         */
        protected void onDetectDone(Integer result) {
            dismissProgress();
        }

        @Override
        protected Integer doInBackground(Integer... crashCount) {
            return detect(crashCount);
        }

        /**
         * Built lazily and made non-cancelable, so the user cannot dismiss it while detection is
         * running.
         */
        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(getContext());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.message_search_device));
            }

            progressDialog.show();
        }

        /**
         * Any exception from dismiss is ignored, and the reference is cleared either way so a
         * later showProgress builds a fresh dialog.
         */
        public void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Progress is shown before the Wi-Fi check, so it appears even when the task aborts;
         * onPostExecute closes it in that case too.
         */
        @Override
        protected void onPreExecute() {
            showProgress();

            WifiHelper wifiHelper = new WifiHelper(hostContext);
            wifiHelper.startScan();
            if (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                promptWifiSettings();
                aborted = true;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDetectDone(result);
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
         * progress dialog must be closed here as well.
         */
        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }
    }
}
