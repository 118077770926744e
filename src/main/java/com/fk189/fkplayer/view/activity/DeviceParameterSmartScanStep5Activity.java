/*
 * Runs one screen of a multi-screen smart scan wizard. On creation it reads the device and the
 * shared UISmartStepModel from the launching intent, shows ControlRow, and starts SendActivity
 * under request 23 with a scan command built from the model. The user picks the control row count
 * from a 1-128 selector (request 7) and moves forward to the step 6 screen (request 12), which
 * hands back either the model or a reset. COMStatus on the model is set while a send is running,
 * and every click branch and the back key do nothing until the send result clears it. Leaving
 * returns returnType 1 with the model to the previous step, or returnType 2 for a reset.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterSmartScanStep5Activity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView leftTitleView;
    private ImageView leftIconView;

    private LinearLayout lightRowLayout;

    private TextView lightRowText;

    private LinearLayout previewStepLayout;
    private LinearLayout nextStepLayout;
    private LinearLayout cancelLayout;

    /**
     * Both models come from the intent map in onCreate. smartModel carries the wizard state
     * between screens and is replaced when step 6 goes back and returns its model.
     */
    private DeviceModel deviceModel = null;
    private UISmartStepModel smartModel = null;

    // =============================================================================================
    // Events
    // =============================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
            {
                // 如果正在获取信号数据时，不允许操作
                if(true == smartModel.COMStatus) return;

                // 取消智能扫描，退回参数编辑界面
                finishWithRecover();
                break;
            }
            case R.id.settings_param_smart_scan_light_row_view:
            {
                // 如果正在获取信号数据时，不允许操作
                if(true == smartModel.COMStatus) return;

                // Opens the shared selector with 128 row choices. The pick comes back under
                // request code 7 and becomes ControlRow.
                Map<String, Object> extraMap = new HashMap<>();
                String title = getString(R.string.settings_parameter_smart_scan_step6_line);
                String backTitle = getString(R.string.settings_parameter_smart_scan);
                extraMap.put("Title", title);
                extraMap.put("BackTitle", backTitle);
                List<SelectorItemModel> data = new ArrayList<>();
                populateRowItems(data);
                extraMap.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, extraMap, 7);
                break;
            }
            case R.id.preview_step: {

                // 如果正在获取信号数据时，不允许操作
                if (true == smartModel.COMStatus) return;

                // 返回上一步
                finishWithPreview();
                break;
            }
            case R.id.next_step: {

                // 如果正在获取信号数据时，不允许操作
                if (true == smartModel.COMStatus) return;

                // 跳转下一步
                if (smartModel.ControlRow == 1) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_smart_scan_err_msg2));
                    return;
                }

                if (smartModel.ControlRow > smartModel.ModuleHeight) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_smart_scan_err_msg9));
                    return;
                }

                // Changes made in step 6 reach this screen only through the request 12 result,
                // whose case 1 branch replaces smartModel.
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("SmartModel", smartModel);
                extraMap.put("DeviceModel", deviceModel);
                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterSmartScanStep6Activity.class, extraMap, 12);
                break;
            }
            case R.id.cancel: {
                // 如果正在获取信号数据时，不允许操作
                if (true == smartModel.COMStatus) return;

                finishWithRecover();
                break;
            }
        }
    }

    // =============================================================================================
    // Activity Events
    // =============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_parameter_smart_scan_step5);

        initViews();
        initTitleBar();
        bindClickListeners();

        // The intent must carry a map holding both models. A missing map or model fails at this
        // point. COMStatus is cleared before the first send so that a flag carried in on the model
        // cannot leave the screen blocked.
        Map<String, Object> params = (Map<String, Object>) getIntent().getSerializableExtra("map");

        deviceModel = (DeviceModel) params.get("DeviceModel");
        smartModel = (UISmartStepModel) params.get("SmartModel");
        smartModel.COMStatus = false;

        // The scan for this step starts as soon as the screen opens, so the flag is set again
        // immediately.
        updateRowText();
        sendScanCommand(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // KEYCODE_BACK = 4
        if (keyCode == 4) {
            // While a send is running, the back key is consumed. Otherwise the model is handed
            // back to the previous step.
            if(true == smartModel.COMStatus) return true;
            finishWithPreview();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 always clears the send flag. Apart from that, results other than RESULT_OK
        // are ignored for all three request codes, so extras are read only on success.
        if (requestCode == 23) smartModel.COMStatus = false;
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {

            case 7: {
                // The selector returns the chosen SelectorItemModel. Its name updates the label,
                // and its value (1-128) becomes ControlRow.
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                lightRowText.setText(item.getName());
                smartModel.ControlRow = item.getValue();
                break;
            }
            case 12: {
                // returnType 2 and 3 are passed to the opener unchanged, with the same intent, so
                // a reset or exit continues outward. returnType 1 means step 6 went back: its
                // model replaces this one, and this step's scan is sent again.
                int returnType = (Integer) data.getSerializableExtra("returnType");

                switch (returnType) {
                    case 2: // 重置
                    case 3: {
                        setResult(Activity.RESULT_OK, data);
                        ActivityUtils.finishWithSlideRight(this);
                        break;
                    }
                    case 1: { // 上一步
                        smartModel = (UISmartStepModel)data.getSerializableExtra("SmartModel");
                        updateRowText();
                        sendScanCommand(true);
                        break;
                    }
                }

                break;
            }

            case 23: {
                // A returned SmartScanResult is kept on the model so the next send passes it as
                // Param3. A result without one leaves the earlier result in place.
                smartModel.COMStatus = false;
                if (null != data) {
                    if (data.hasExtra("SmartScanResult")) {
                        SmartScanResult smartScanResult = (SmartScanResult) data.getSerializableExtra("SmartScanResult");
                        if (null != smartScanResult) {
                            smartModel.mSmartScanResult = smartScanResult;
                        }
                    }
                }

                break;
            }
        }
    }

    // =============================================================================================
    // Private
    // =============================================================================================

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv_title);
        leftTitleView = (TextView) findViewById(R.id.title_tv_left);
        leftIconView = (ImageView) findViewById(R.id.title_iv_left);

        lightRowLayout = (LinearLayout) findViewById(R.id.settings_param_smart_scan_light_row_view);
        lightRowText = (TextView) findViewById(R.id.settings_param_smart_scan_light_row);

        previewStepLayout = (LinearLayout)findViewById(R.id.preview_step);
        nextStepLayout = (LinearLayout)findViewById(R.id.next_step);
        cancelLayout = (LinearLayout)findViewById(R.id.cancel);
    }

    private void bindClickListeners() {
        leftTitleView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);

        previewStepLayout.setOnClickListener(this);
        nextStepLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        lightRowLayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleView.setText(getString(R.string.settings_parameter_smart_scan_step5));

        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.settings_parameter_title));
        leftIconView.setVisibility(View.VISIBLE);
    }

    private void populateRowItems(List<SelectorItemModel> data) {
        // Builds entries 1 through 128 whose names are the decimal text of their values. The entry
        // whose name matches the current label is marked selected; for example, label "16" marks
        // the sixteenth entry.
        int idx = 1, end = 128;
        for (idx = 1; idx <= end; idx++) {
            SelectorItemModel nextItem = new SelectorItemModel();
            nextItem.setName("" + idx);
            nextItem.setValue(idx);
            if (lightRowText.getText().equals(nextItem.getName())) {
                nextItem.setSelected(true);
            } else {
                nextItem.setSelected(false);
            }
            data.add(nextItem);
        }
    }

    private void sendScanCommand(boolean displayResultDlg) {

        // The flag is set before the launch so clicks and back stay blocked until the request 23
        // result clears it.
        smartModel.COMStatus = true;

        SmartScanModel scanModel = new SmartScanModel();
        // applyStep runs on the helper that wraps scanModel, after this step's scan command value
        // has been set on scanModel.
        SmartScanHelper scanHelper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(0x03);
        scanHelper.applyStep(smartModel);

        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("CommandType", 104);
        extraMap.put("Param1", scanModel);
        extraMap.put("Param2", displayResultDlg);

        // Param3 is added only once an earlier scan has returned a result.
        SmartScanResult lastScanResult = smartModel.mSmartScanResult;
        if (null != lastScanResult) {
            extraMap.put("Param3", lastScanResult);
        }

        extraMap.put("DeviceModel", deviceModel);
        extraMap.put("CloseDelay", 1000);
        extraMap.put("IsCheckSSID", false);
        // The send outcome arrives in onActivityResult under request code 23.
        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, extraMap, 23);
    }

    private void updateRowText() {
        // Does nothing when no model is held.
        if (smartModel == null) return;
        lightRowText.setText("" + smartModel.ControlRow);
    }

    // 退回模式下的参数重置
    private void finishWithRecover() {
        Intent intent = new Intent();

        // returnType 2 together with Recover asks the opener to reset rather than step back.
        intent.putExtra("returnType", 2);
        intent.putExtra("Recover", true);

        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    // 退回上一步
    private void finishWithPreview() {
        Intent intent = new Intent();
        // returnType 1 hands the model back so the previous step can refresh its label and resend
        // its own scan, as the case 1 branch in this class does.
        intent.putExtra("returnType", 1);
        intent.putExtra("SmartModel", smartModel);
        intent.putExtra("DeviceModel", deviceModel);
        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }
}
