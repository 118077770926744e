/*
 * Runs the first step of a smart-scan setup. The step collects module parameters into a
 * UISmartStepModel, edits each field in a separate picker screen opened with a request code, and
 * writes each pick back in onActivityResult. "Next step" sends a scan command through SendActivity
 * with code 23. If the device reports support, step two opens with code 12 and the current model.
 * Step two's reply either replaces the model and repaints, or closes this screen and passes the
 * reply upward. refreshViews builds the model lazily from deviceModel and colorType, so onCreate
 * must read both from the intent before calling it.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.net.Logger;

import app.database.ChipDao;
import app.database.ChipDao2;
import app.database.DatabaseManager;

import app.util.ActivityUtils;

public class DeviceParameterSmartScanStep1Activity extends BaseActivity implements View.OnClickListener{
    /**
     * Shared state that every picker result writes into. It is built with defaults on the first
     * refreshViews and replaced wholesale when step two returns with returnType 1.
     */
    private UISmartStepModel smartStepModel = null;
    /**
     * Holds 4 only until onCreate copies the device's colour type. refreshViews uses it to choose
     * DisplayType and the display-type label.
     */
    private byte colorType = 4;
    private int cardId = 0;
    private DeviceModel deviceModel = null;

    private TextView titleText;
    private TextView leftTitleText;
    private ImageView leftIconView;
    private LinearLayout nextStepView;
    private LinearLayout cancelView;



    private TextView displayTypeText;
    private LinearLayout widthView;
    private TextView widthText;
    private LinearLayout heightView;
    private TextView heightText;
    private LinearLayout lineDecodingView;
    private TextView lineDecodingText;
    private LinearLayout emptyDotView;
    private TextView emptyDotText;
    private LinearLayout chipModelView;
    private TextView chipModelText;
    private LinearLayout directionView;
    private TextView directionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be inflated before bindViews, since findViewById only finds views in the
        // current content view.
        setContentView(R.layout.device_parameter_smart_scan_step1);

        // Views are looked up first because bindClickListeners and initTitleBar dereference these
        // fields.
        bindViews();
        bindClickListeners();
        initTitleBar();

        Intent intent = getIntent();
        // The launcher must pass a "map" extra holding "DeviceModel" and "CardId". A missing map
        // throws a NullPointerException on get, and a missing "CardId" throws one when unboxed to
        // int.
        Map<String, Object> map = (Map<String, Object>) intent.getSerializableExtra("map");
        deviceModel = (DeviceModel)map.get("DeviceModel");
        colorType = deviceModel.getColorType();
        cardId = (int)map.get("CardId");

        // Runs last so the default model can be built from deviceModel and colorType.
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed without a choice leaves both the model and its label unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:{
                // Generic pickers return a SelectorItemModel under "SelectedItem". Its name goes
                // to the label and its value to the model.
                SelectorItemModel selectItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                widthText.setText(selectItem.getName());
                smartStepModel.ModuleWidth = selectItem.getValue();
                break;
            }

            case 2:{
                SelectorItemModel selectItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                heightText.setText(selectItem.getName());
                smartStepModel.ModuleHeight = selectItem.getValue();
                break;
            }

            case 3:{
                // Chip pickers return a ChipModel under "ChipModel" instead of "SelectedItem".
                ChipModel selectItem = (ChipModel)data.getSerializableExtra("ChipModel");
                smartStepModel.RowDecodeChipType = selectItem.getValue();
                lineDecodingText.setText(selectItem.getName());

                // RowDecode is recomputed from the new chip type, so the two fields never disagree
                // after a pick.
                smartStepModel.RowDecode = getRowDecodeValue(smartStepModel.RowDecodeChipType);
                break;
            }

            case 4:{
                SelectorItemModel selectItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                emptyDotText.setText(selectItem.getName());
                smartStepModel.NullDoc = selectItem.getValue();
                break;
            }

            case 5:{
                ChipModel selectChip = (ChipModel)data.getSerializableExtra("ChipModel");
                smartStepModel.ICType = selectChip.getValue();

                // OEPolarity follows the chosen chip: 1 when it supports refresh, 0 otherwise. If
                // Chip.create yields null, the previous polarity is kept.
                Chip chip = Chip.create(this, smartStepModel.ICType);
                if (chip != null) {
                    smartStepModel.OEPolarity = chip.supportsRefresh() ? (byte)1 : (byte)0;
                }

                chipModelText.setText(selectChip.getName());

                break;
            }

            case 6:{
                SelectorItemModel selectItem = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                directionText.setText(selectItem.getName());
                smartStepModel.ModuleCascadeDirection = selectItem.getValue();
                break;
            }


            // Reply from step two, which case 23 launches with request code 12.
            case 12:{
                int returnType = (int)data.getSerializableExtra("returnType");
                if (returnType == 1) { // 表示从步骤二返回
                    smartStepModel = (UISmartStepModel)data.getSerializableExtra("SmartModel");
                    refreshViews();
                }
                if ((returnType == 2) || (returnType == 3)) { // 表示步骤二已结束
                    // The reply intent is forwarded unchanged, so this screen's caller sees the
                    // same returnType and payload.
                    setResult(RESULT_OK, data);
                    ActivityUtils.finishWithSlideRight(this);
                }
                break;
            }

            case 23:{ // 发送窗体的返回
                smartStepModel.COMStatus = true; // 表示已经连接设备
                // Defaults to false when the extra is absent, so step two opens only on an
                // explicit true from SendActivity.
                boolean isSupportSmartScan = false;
                if (data.hasExtra("Support")) {
                    isSupportSmartScan = data.getBooleanExtra("Support", false);
                }
                if (data.hasExtra("SmartScanResult")) {
                    SmartScanResult scanResult = (SmartScanResult)data.getSerializableExtra("SmartScanResult");
                    // A null or absent result keeps any earlier one, which the next send passes
                    // along as "Param3".
                    if (scanResult != null) {
                        smartStepModel.mSmartScanResult = scanResult;
                    }
                }

                if (isSupportSmartScan == true) {

                    // Step two gets the live model, and a returnType 1 reply hands back its edited
                    // copy.
                    Map<String, Object> map = new HashMap();
                    map.put("SmartModel", smartStepModel);
                    map.put("DeviceModel", deviceModel);

                    ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterSmartScanStep2Activity.class, map, 12);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
            case R.id.title_iv_left:
            // Every back control finishes with RESULT_OK and returnType 2 rather than
            // RESULT_CANCELED, so the caller always receives a result intent.
            case R.id.title_tv_left:{
                Intent intent = new Intent();
                intent.putExtra("returnType", 2);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishWithSlideRight(this);
                break;
            }

            case R.id.next_step: {
                // Passes true into the command map's "Param2" entry.
                sendSmartScanCommand(true);
                break;
            }

            case R.id.settings_param_smart_scan_width_view:{
                Map<String, Object> map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_module_width));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList<Object> objArray = new ArrayList<>();
                // The current label text is passed so the picker can preselect the matching size.
                populateSizeOptions(objArray, widthText.getText().toString());

                map.put("Data", objArray);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 1);

                break;
            }

            case R.id.settings_param_smart_scan_height_view:{
                Map<String, Object> map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_module_height));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList<Object> objArray = new ArrayList<>();
                populateSizeOptions(objArray, heightText.getText().toString());

                map.put("Data", objArray);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 2);

                break;
            }

            case R.id.settings_param_smart_scan_line_decoding_view:{

                Map<String, Object> map = new HashMap();
                // The current chip type is passed so the picker can show it; the reply is handled
                // as request 3.
                map.put("DecodeIcType", smartStepModel.RowDecodeChipType);

                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterDecodeChipActivity.class, map, 3);

                break;
            }

            case R.id.settings_param_smart_scan_empty_dot_view:{
                Map<String, Object> map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_none_dot));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList<Object> objArray = new ArrayList<>();
                populateEmptyDotOptions(objArray);

                map.put("Data", objArray);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 4);

                break;
            }

            case R.id.settings_param_smart_scan_chip_model_view:{

                Map<String, Object> map = new HashMap();
                // The current IC type is passed to the picker; the reply is handled as request 5,
                // which also sets OEPolarity.
                map.put("IcTypeID", smartStepModel.ICType);

                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterChipModuleActivity.class, map, 5);

                break;
            }

            case R.id.settings_param_smart_scan_direction_view:{
                Map<String, Object> map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_cascade_direction));
                // Both the title and the back title use the cascade-direction string.
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan_cascade_direction));

                ArrayList<Object> objArray = new ArrayList<>();
                // Each option's value is its position 0 to 3, which becomes
                // ModuleCascadeDirection.
                fillCascadeDirectionOptions(objArray);

                map.put("Data", objArray);

                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 6);

                break;
            }
        }
    }


    private void bindViews() {

        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftTitleText = (TextView)findViewById(R.id.title_tv_left);
        leftIconView = (ImageView)findViewById(R.id.title_iv_left);

        displayTypeText = (TextView)findViewById(R.id.settings_parameter_smart_scan_display_type);
        widthView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_width_view);
        widthText = (TextView)findViewById(R.id.settings_param_smart_scan_width);
        heightView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_height_view);
        heightText = (TextView)findViewById(R.id.settings_param_smart_scan_height);
        lineDecodingView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_line_decoding_view);
        lineDecodingText = (TextView)findViewById(R.id.settings_param_smart_scan_line_decoding);
        emptyDotView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_empty_dot_view);
        emptyDotText = (TextView)findViewById(R.id.settings_param_smart_scan_empty_dot);
        chipModelView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_chip_model_view);
        chipModelText = (TextView)findViewById(R.id.settings_param_smart_scan_chip_model);
        directionView = (LinearLayout)findViewById(R.id.settings_param_smart_scan_direction_view);
        directionText = (TextView)findViewById(R.id.settings_param_smart_scan_direction);
        nextStepView = (LinearLayout)findViewById(R.id.next_step);
        cancelView = (LinearLayout)findViewById(R.id.cancel);


    }

    /**
     * Builds 256 options whose name and value are both 1 to 256. The entry whose name equals
     * selText is marked selected. A label such as "0" matches nothing, so no entry is selected.
     */
    private void populateSizeOptions(ArrayList<Object> objArray, String selText) {
        for (int i = 1; i <= 256; i++) {
            SelectorItemModel selectorItemModel = new SelectorItemModel();
            selectorItemModel.setName(i + "");
            selectorItemModel.setValue(i);

            if (selText.equals(i + "")) {
                selectorItemModel.setSelected(true);
            }
            else {
                selectorItemModel.setSelected(false);
            }

            objArray.add(selectorItemModel);
        }
    }

    /**
     * Builds 256 options valued 0 to 255. The selection is matched against the empty-dot label
     * itself rather than a passed string.
     */
    private void populateEmptyDotOptions(ArrayList<Object> objArray) {
        for (int i = 0; i <= 255; i++) {
            SelectorItemModel selectorItemModel = new SelectorItemModel();
            selectorItemModel.setName(i + "");
            selectorItemModel.setValue(i);

            if (emptyDotText.getText().equals(i + "")) {
                selectorItemModel.setSelected(true);
            }
            else {
                selectorItemModel.setSelected(false);
            }

            objArray.add(selectorItemModel);
        }
    }

    private void fillCascadeDirectionOptions(ArrayList<Object> objArray) {
        for (int i = 0; i < 4; i++) {
            // Option i is labelled by resource item(i+1), the same offset refreshViews uses, so
            // value 2 shows item3.
            int id = getResources().getIdentifier("settings_parameter_smart_scan_cascade_direction_item" + (i + 1), "string", getPackageName());

            SelectorItemModel selectorItemModel = new SelectorItemModel();
            selectorItemModel.setName(getString(id));
            selectorItemModel.setValue(i);

            // Matching is by displayed name, so preselection works only while the label holds the
            // localized string set by refreshViews or a prior pick.
            if (directionText.getText().equals(selectorItemModel.getName())) {
                selectorItemModel.setSelected(true);
            }
            else {
                selectorItemModel.setSelected(false);
            }

            objArray.add(selectorItemModel);
        }
    }

    private void initTitleBar()
    {
        // Both the left text and the left icon are made visible because onClick treats them as
        // back controls.
        titleText.setText(getString(R.string.settings_parameter_smart_scan_step1));

        leftTitleText.setVisibility(View.VISIBLE);
        leftTitleText.setText(getString(R.string.settings_parameter_title));
        leftIconView.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners()
    {
        // Every listener points at this activity, whose onClick dispatches on the view id.
        leftTitleText.setOnClickListener(this);
        leftIconView.setOnClickListener(this);

        widthView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        lineDecodingView.setOnClickListener(this);
        emptyDotView.setOnClickListener(this);
        chipModelView.setOnClickListener(this);
        directionView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    private void refreshViews() {
        // Defaults are built only on the first call. After step two returns, the replaced model is
        // kept and only repainted.
        if (smartStepModel == null) {
            smartStepModel = new UISmartStepModel();
            // colorType 4 gives DisplayType 4; any other value gives 2.
            if (colorType == 4) {
                smartStepModel.DisplayType = 4;
            }
            else {
                smartStepModel.DisplayType = 2;
            }

            // HubType is copied from the device only when the model is created, so a model
            // returned by step two keeps its own value.
            smartStepModel.HubType = deviceModel.getHubType();


            smartStepModel.RowDecode = getRowDecodeValue(smartStepModel.RowDecodeChipType);
        }


        // colorType 1 shows the single-colour label, 2 the double-colour label, and any other
        // value the three-colour label.
        if (colorType == 1) {
            displayTypeText.setText(getString(R.string.settings_parameter_color_single));
        }
        else if (colorType == 2) {
            displayTypeText.setText(getString(R.string.settings_parameter_color_double));
        }
        else {
            displayTypeText.setText(getString(R.string.settings_parameter_color_three));
        }

        widthText.setText(smartStepModel.ModuleWidth + "");
        heightText.setText(smartStepModel.ModuleHeight + "");

        // The row-decode chip is looked up through ChipDao2. Value 1 shows a fixed resource
        // string, other values show the chip's stored name, and a failed or empty lookup shows the
        // literal "138".
        ChipModel chipModel = queryLineDecodeChip(smartStepModel.RowDecodeChipType);
        if (chipModel != null) {
            if (chipModel.getValue() == 1) {
                lineDecodingText.setText(getString(R.string.settings_parameter_smart_scan_line_decoding_item1));
            }
            else {
                lineDecodingText.setText(chipModel.getName());
            }
        }
        else {
            lineDecodingText.setText("138");
        }

        emptyDotText.setText(smartStepModel.NullDoc + "");

        // The IC label prefers a resource named after the chip's order number; for example,
        // orderNo 5 looks up settings_parameter_ic_type_item5. getIdentifier returns 0 when no
        // such resource exists, which falls back to the stored name. If the chip is not found, the
        // label keeps its previous text.
        ChipModel icChip = queryIcChip(smartStepModel.ICType);
        if (icChip != null) {
            int id = getResources().getIdentifier("settings_parameter_ic_type_item" + icChip.getOrderNo(), "string", getPackageName());
            if (id != 0) {
                chipModelText.setText(getString(id));
            }
            else {
                chipModelText.setText(icChip.getName());
            }
        }

        // ModuleCascadeDirection 0 to 3 maps to resources item1 to item4, matching the options
        // built by fillCascadeDirectionOptions.
        int cascadeDirectionId = getResources().getIdentifier("settings_parameter_smart_scan_cascade_direction_item" + (smartStepModel.ModuleCascadeDirection + 1), "string", getPackageName());
        directionText.setText(getString(cascadeDirectionId));
    }

    private int getProgramId(int icType) {
        // The version reported by Chip for the IC type becomes the program id, which also names
        // the FPGA file.
        return Chip.getVersion(this, icType);
    }

    private void sendSmartScanCommand(boolean isCheckSSID) {

        // The program id and file name are refreshed from the current ICType on every send, so a
        // changed chip is picked up.
        smartStepModel.COMStatus = true;
        smartStepModel.ProgramId = getProgramId(smartStepModel.ICType);
        // For example, ProgramId 12 gives "12.bin".
        smartStepModel.FpgaFileName = String.format("%d.bin", smartStepModel.ProgramId);
        SmartScanModel smartScan = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(smartScan);
        // The scan command is set on smartScan before the helper wrapping it is given the step
        // model through applyStep.
        smartScan.setScanCmd(7);
        helper.applyStep(smartStepModel);

        Map<String, Object> map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", smartScan);
        map.put("Param2", isCheckSSID); // 先检查SSID
        // An earlier scan result is included only when one exists, so "Param3" is absent on the
        // first send.
        if (smartStepModel.mSmartScanResult != null) {
            map.put("Param3", smartStepModel.mSmartScanResult);
        }
        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);

        // SendActivity's reply arrives as request 23, where "Support" decides whether step two
        // opens.
        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, map, 23);
    }

    private int getRowDecodeValue(int rowDecodeICType) {
        // Returns the default chip's first byte, or 0 when Chip.createDefault yields no chip for
        // the type.
        Chip chip = Chip.createDefault(this, rowDecodeICType);
        return chip != null ? chip.getFirstByte() : 0;
    }

    /**
     * Opens the DatabaseManager singleton for each call and closes it in finally, including after
     * a failure. Any exception is logged and yields null, which refreshViews treats as not found.
     */
    public ChipModel queryLineDecodeChip(int icType)  {
        DatabaseManager databaseManager = null;
        ChipModel chipModel = null;
        try {
            databaseManager = DatabaseManager.getInstance();
            databaseManager.open(this);
            ChipDao2 dao = new ChipDao2(databaseManager.getDatabase());
            chipModel = dao.getByValue(icType);
        }
        catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        }
        finally {
            if (databaseManager != null) {
                databaseManager.close();
            }
        }

        return chipModel;
    }

    /**
     * Follows the same open, query and close pattern as queryLineDecodeChip, but reads through
     * ChipDao.findByValue. Failures are logged and return null.
     */
    public ChipModel queryIcChip(int icType)  {
        DatabaseManager databaseManager = null;
        ChipModel chipModel = null;
        try {
            databaseManager = DatabaseManager.getInstance();
            databaseManager.open(this);
            ChipDao dao = new ChipDao(databaseManager.getDatabase());
            chipModel = dao.findByValue(icType);
        }
        catch (Exception ex) {
            Logger.logDebug(ex.getStackTrace().toString());
        }
        finally {
            if (databaseManager != null) {
                databaseManager.close();
            }
        }

        return chipModel;
    }
}
