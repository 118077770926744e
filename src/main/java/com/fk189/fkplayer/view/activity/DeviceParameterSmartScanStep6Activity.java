/*
 * Runs the wizard screen that follows the control row step. The user picks a break row count from
 * 1 to 128 (request 7); this sets SelectBreakRow and derives BreakRow. A scan command goes through
 * SendActivity under request 23 when the screen opens and again whenever step 7 goes back. Moving
 * forward to step 7 (request 12) and going back to the previous step both run computePadding
 * first, so NullDoc matches the current module width and break rows. COMStatus on the shared
 * UISmartStepModel blocks clicks and the back key during a send, and reset or exit results from
 * step 7 are passed on to the opener.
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
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterSmartScanStep6Activity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView leftTitleView;
    private ImageView leftIconView;

    private LinearLayout lightRowLayout;

    private TextView lightRowText;

    private LinearLayout previewStepLayout;
    private LinearLayout nextStepLayout;
    private LinearLayout cancelLayout;

    private DeviceModel deviceModel = null;
    private UISmartStepModel smartModel = null;

    private boolean isActiveStep = true;

    // 按芯片分组大小计算需要补齐的空点数
    private void computePadding() {
        // Pads one row group up to a multiple of the chip data width. doc is ModuleWidth times
        // SelectBreakRow, and NullDoc is the gap to the next multiple. With a data width of 16,
        // width 20 and 1 row give 20 % 16 = 4, so NullDoc is 12. Width 32 and 2 rows give 64 % 16
        // = 0, so lmo is 16 and becomes 0 below.
        int moduleWidth = smartModel.ModuleWidth;
        int selectBreakRows = smartModel.SelectBreakRow;
        int strcChip = Chip.getDataWidth(smartModel.ICType);
        int doc = moduleWidth * selectBreakRows;
        int lmo = strcChip - doc % strcChip;
        // 刚好整除时不需要补齐
        lmo = lmo ==  strcChip ? 0 : lmo;
        smartModel.NullDoc = lmo;
    }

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

                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("Title", getString(R.string.settings_parameter_smart_scan_step6_line));
                extraMap.put("BackTitle", getString(R.string.settings_parameter_smart_scan));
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
            // Moving forward needs ControlRow / BreakRow to be at least 1 under integer division.
            // ControlRow 8 with BreakRow 16 gives 0 and shows the error instead.
            case R.id.next_step: {
                // 如果正在获取信号数据时，不允许操作
                if (true == smartModel.COMStatus) return;

                // 跳转下一步
                if (smartModel.ControlRow / smartModel.BreakRow == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_smart_scan_err_msg3));
                    return;
                }

                // NullDoc is recomputed before the model goes to step 7, so it reflects the latest
                // break row choice.
                isActiveStep = false;
                computePadding();

                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("SmartModel", smartModel);
                extraMap.put("DeviceModel", deviceModel);
                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterSmartScanStep7Activity.class, extraMap, 12);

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

        // Uses the same layout as the control row step. The title and the value shown in the row
        // label set this screen apart.
        setContentView(R.layout.device_parameter_smart_scan_step5);

        initViews();
        initTitleBar();
        bindClickListeners();

        // The intent map must carry both models. COMStatus is cleared before the opening send so a
        // flag carried in on the model does not block the screen.
        Map<String, Object> params = (Map<String, Object>) getIntent().getSerializableExtra("map");

        deviceModel = (DeviceModel) params.get("DeviceModel");
        smartModel = (UISmartStepModel) params.get("SmartModel");
        smartModel.COMStatus = false;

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
            // Back is consumed while a send is running. Otherwise finishWithPreview recomputes
            // padding and returns the model.
            if(true == smartModel.COMStatus) return true;
            finishWithPreview();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped before the switch, including one for request
        // 23.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {

            case 7: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                lightRowText.setText(item.getName());
                // The chosen value becomes SelectBreakRow. When RowDecode is nonzero, BreakRow is
                // SelectBreakRow if it divides ControlRow, and ControlRow minus SelectBreakRow if
                // not. ControlRow 16 with 4 gives 4; with 6, 16 % 6 = 4, so BreakRow is 10.
                smartModel.SelectBreakRow = item.getValue();

                if (smartModel.RowDecode != 0) {
                    // 有行译码时，根据控制行数计算 BreakRow
                    if (smartModel.ControlRow % smartModel.SelectBreakRow == 0) {
                        smartModel.BreakRow = smartModel.SelectBreakRow;
                    } else {
                        smartModel.BreakRow = smartModel.ControlRow - smartModel.SelectBreakRow;
                    }
                } else {
                    // 无行译码时，BreakRow 等于所选行数
                    smartModel.BreakRow = smartModel.SelectBreakRow;
                }
                break;
            }
            case 12: {
                // returnType 2 and 3 pass the same intent up to the opener. returnType 1 means
                // step 7 went back: its model replaces this one, and this step's scan is sent
                // again.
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
                // A returned scan result is stored on the model so the next send includes it as
                // Param3.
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
        titleView.setText(getString(R.string.settings_parameter_smart_scan_step6));

        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.settings_parameter_title));
        leftIconView.setVisibility(View.VISIBLE);
    }

    private void populateRowItems(List<SelectorItemModel> data) {
        // Same 1-128 list as the control row step. Here the label shows SelectBreakRow, and that
        // value decides which entry is marked selected.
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

        // Same send path as the previous step but with command value 0x04. The flag set here is
        // cleared by the request 23 result.
        smartModel.COMStatus = true;

        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper scanHelper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(0x04);
        scanHelper.applyStep(smartModel);

        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("CommandType", 104);
        extraMap.put("Param1", scanModel);
        extraMap.put("Param2", displayResultDlg);

        // Param3 is added only after an earlier scan has produced a result.
        SmartScanResult lastScanResult = smartModel.mSmartScanResult;
        if (null != lastScanResult) {
            extraMap.put("Param3", lastScanResult);
        }

        extraMap.put("DeviceModel", deviceModel);
        extraMap.put("CloseDelay", 1000);
        extraMap.put("IsCheckSSID", false);

        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, extraMap, 23);
    }

    private void updateRowText() {
        // The label shows SelectBreakRow here, not ControlRow.
        if (smartModel == null) return;
        lightRowText.setText("" + smartModel.SelectBreakRow);
    }

    // 退回模式下的参数重置
    private void finishWithRecover() {
        Intent intent = new Intent();

        // returnType 2 with Recover asks the opener to reset rather than step back.
        intent.putExtra("returnType", 2);
        intent.putExtra("Recover", true);

        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    // 退回上一步
    private void finishWithPreview() {
        // Padding is recomputed on the way back as well, so the model returned with returnType 1
        // carries a NullDoc that matches the current selection.
        isActiveStep = false;
        computePadding();
        Intent intent = new Intent();
        intent.putExtra("returnType", 1);
        intent.putExtra("SmartModel", smartModel);
        intent.putExtra("DeviceModel", deviceModel);
        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }
}
