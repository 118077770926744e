/*
 * Edits a device id, either typed by hand or filled from a QR scan. onCreateView inflates the
 * layout only once and routes Cancel, OK and the scan area to onClick. The scan area launches
 * CaptureActivity with request code 11002, and onActivityResult copies the "qr_scan_result" extra
 * into scannedId and then into the edit field. OK passes the field text to the DeviceIdListener
 * without dismissing, and Cancel dismisses. onStart writes scannedId into the field each time the
 * dialog starts, replacing any typed text; clearScannedId empties it.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fk189.fkplayer.R;
import com.google.zxing.activity.CaptureActivity;

public class DeviceIDChangeDialog extends FKPropertyDialog implements View.OnClickListener {
    public interface DeviceIdListener {
        void onConfirm(String id);
    }

    /**
     * Holds the last scanned value. It is null until a scan arrives or clearScannedId runs.
     */
    private String scannedId;

    protected View rootView;

    private TextView cancelButton;
    private TextView okButton;
    private EditText deviceIdEdit;
    private LinearLayout scanCodeLayout;

    private DeviceIdListener idListener;

    private void initViews() {
        cancelButton = rootView.findViewById(R.id.cancel);
        okButton = rootView.findViewById(R.id.ok);
        deviceIdEdit = rootView.findViewById(R.id.device_id);
        scanCodeLayout = rootView.findViewById(R.id.device_scan_code_layout);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        scanCodeLayout.setOnClickListener(this);
    }

    private void fillDeviceId() {
        deviceIdEdit.setText(scannedId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates only once; later calls detach the kept view from its old parent so it can be
        // attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.edit_device_id_layout, container, false);
            initViews();
            bindListeners();

            fillDeviceId();
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        setDimAmount(0.3f);
        setMargin(30);
        setShowPosition(0);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data or from other request codes are ignored. resultCode is not checked.
        if(data == null || requestCode != 11002)
            return;

        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;

        // Formatting with an empty first argument turns the extra into a string. A missing extra
        // becomes the text "null".
        scannedId = String.format("%s%s", "", bundle.getString("qr_scan_result"));

        fillDeviceId();
    }

    private void startScanner() {
        // Start scan
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        startActivityForResult(intent, 11002);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                // OK does not dismiss; closing the dialog is up to the listener.
                String deviceId = deviceIdEdit.getText().toString();

                if(idListener != null)
                    idListener.onConfirm(deviceId);

                break;
            case R.id.device_scan_code_layout:
                startScanner();
                break;
        }
    }

    public void setListener(DeviceIdListener listener) {
        this.idListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the request with code 11003 is granted, scanning starts; otherwise a long toast is
        // shown.
        if (requestCode == 11003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Start scan
                startScanner();
            }
            else {
                Toast.makeText(getActivity(), "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refills the field on every start, so a scan result shows up when the dialog becomes visible
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();

        fillDeviceId();
    }

    public void clearScannedId() {
        scannedId = "";
    }
}
