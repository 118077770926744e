/*
 * Runs the fourth smart-scan step: the user picks one of four statuses and assigns one of four
 * colours to each status. Each status is sent to the device as scan command 2 with a parameter 0–3
 * through SendActivity. smartStepModel holds the shared state; its COMStatus flag marks a send in
 * flight, is raised by every sendScanCommand method and is cleared when request 23 returns, and
 * nearly every handler refuses to act while it is set. An optional Handler loop, driven by the
 * auto switch and the onStart/onStop pair, moves on to the next status every four seconds. Next
 * derives ChangeRG and opens step 5 with request 12; back and cancel end the step with returnType
 * 1 or 2.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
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
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * Receives its models through the "map" extra and reports to its caller with a returnType extra: 1
 * for back or preview with the updated models, 2 for cancel with Recover. Types 2 and 3 coming
 * back from step 5 are forwarded unchanged.
 */
public class DeviceParameterSmartScanStep4Activity extends BaseActivity implements View.OnClickListener
{
    /**
     * Step state shared with the steps before and after; it is replaced wholesale when step 5
     * returns with returnType 1, so never keep a reference to the old object.
     */
    private UISmartStepModel smartStepModel = null;
    /**
     * Passed through unchanged to SendActivity, to step 5 and back to the caller.
     */
    private DeviceModel deviceModel = null;

    /**
     * Must run after setContentView and before setClickListeners, which dereferences every field
     * assigned here.
     */
    private void bindViews() {
        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftText = (TextView)findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)findViewById(R.id.title_iv_left);

        status1CheckBox = (CheckBox)findViewById(R.id.settings_parameter_smart_scan_status1);
        status1Text = (TextView)findViewById(R.id.settings_parameter_smart_scan_status1_text);

        status2CheckBox = (CheckBox)findViewById(R.id.settings_parameter_smart_scan_status2);
        status2Text = (TextView)findViewById(R.id.settings_parameter_smart_scan_status2_text);

        status3CheckBox = (CheckBox)findViewById(R.id.settings_parameter_smart_scan_status3);
        status3Text = (TextView)findViewById(R.id.settings_parameter_smart_scan_status3_text);

        status4CheckBox = (CheckBox)findViewById(R.id.settings_parameter_smart_scan_status4);
        status4Text = (TextView)findViewById(R.id.settings_parameter_smart_scan_status4_text);

        autoSwitch = (SwitchView)findViewById(R.id.settings_parameter_smart_scan_auto);

        display1Text = (TextView)findViewById(R.id.settings_param_smart_scan_display_status1);
        display2Text = (TextView)findViewById(R.id.settings_param_smart_scan_display_status2);
        display3Text = (TextView)findViewById(R.id.settings_param_smart_scan_display_status3);
        display4Text = (TextView)findViewById(R.id.settings_param_smart_scan_display_status4);

        previewStepLayout = (LinearLayout)findViewById(R.id.preview_step);
        nextStepLayout = (LinearLayout)findViewById(R.id.next_step);
        cancelLayout = (LinearLayout)findViewById(R.id.cancel);
    }

    /**
     * Appends four SelectorItemModel entries to data without clearing it. Their values 0..3 match
     * the SelectValue fields, and their names come from the string resources ..._color1 to
     * ..._color4. An entry is marked selected when its name equals text, the label now shown, so
     * the selector opens on the current colour; duplicate names would mark several entries.
     */
    private void buildColorList(final ArrayList data, final String text)
    {
        for(int i=0; i<4; i++)
        {
            // The resource name is built at runtime: i = 0 gives
            // "settings_parameter_smart_scan_step4_color1".
            int resId = getResources().getIdentifier( "settings_parameter_smart_scan_step4_color"+(i+1), "string",  this.getPackageName());

            SelectorItemModel model = new SelectorItemModel();

            model.setName(getString(resId));
            model.setValue(i);

            if (text.equals(model.getName())) {
                model.setSelected(true);
            } else {
                model.setSelected(false);
            }

            data.add(model);
        }

        return;
    }

    private void setupTitle()
    {
        titleText.setText(getString(R.string.settings_parameter_smart_scan_step4));

        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);

        return;
    }

    /**
     * Returns returnType 2 plus Recover=true without the models, so edits made in this step are
     * not handed back.
     */
    private void cancelAndReturn()
    {
        setPolling(false);
        Intent intent=new Intent();
        intent.putExtra("returnType", 2);
        intent.putExtra("Recover", true);
        setResult(RESULT_OK,intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Returns returnType 1 with the current models; this is the path taken by back and preview, so
     * the caller receives every colour and status change made here.
     */
    private void previewAndReturn()
    {
        Intent intent=new Intent();
        intent.putExtra("returnType", 1);
        intent.putExtra("SmartModel", smartStepModel);
        intent.putExtra("DeviceModel", deviceModel);
        setResult(RESULT_OK,intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Re-applies the status stored in the model to the four checkboxes. It undoes the toggle a
     * CheckBox applies to itself before its click listener runs, when that click must be refused.
     * A value outside 0..3 falls back to status 1 and rewrites the model to 0.
     */
    private void selectCurrentStatus()
    {
        switch(smartStepModel.SelectRadioButton4)
        {
            case 0:
                selectStatus1();
                break;
            case 1:
                selectStatus2();
                break;
            case 2:
                selectStatus3();
                break;
            case 3:
                selectStatus4();
                break;
            default:
                selectStatus1();
                break;
        }

        return;
    }

    /**
     * Derives ChangeRG from the chosen colours just before step 5 opens. With DisplayType 4, the
     * four values are packed one per nibble, and only six packed patterns are matched:
     * SelectValue4 = 3 with the other three a permutation of 0,1,2. Any other combination yields
     * 0. Other display types look only at status 1: colour 0 gives 0, anything else gives 1.
     */
    private void computeChangeRG()
    {
        if (4 == smartStepModel.DisplayType)
        {
            // one nibble per selected colour, status 1 in the lowest
            int v = ((smartStepModel.SelectValue1 & 0x0f) << 0) | ((smartStepModel.SelectValue2 & 0x0f) << 4) |
                    ((smartStepModel.SelectValue3 & 0x0f) << 8) | ((smartStepModel.SelectValue4 & 0x0f) << 12);

            // Example: SelectValue1..4 = 2,1,0,3 packs to 0x3012 and gives ChangeRG 3. Values
            // 0,1,2,3 pack to 0x3210 and give 0, the same as the default.
            switch (v)
            {
                case 0x3012:
                    smartStepModel.ChangeRG = 3;
                    break;
                case 0x3021:
                    smartStepModel.ChangeRG = 5;
                    break;
                case 0x3102:
                    smartStepModel.ChangeRG = 4;
                    break;
                case 0x3120:
                    smartStepModel.ChangeRG = 2;
                    break;
                case 0x3201:
                    smartStepModel.ChangeRG = 1;
                    break;
                case 0x3210:
                    smartStepModel.ChangeRG = 0;
                    break;
                default:
                    smartStepModel.ChangeRG = 0;
                    break;
            }
        }
        else
        {
            // Outside DisplayType 4, SelectValue2..4 have no effect on ChangeRG.
            if (0 == smartStepModel.SelectValue1)
                smartStepModel.ChangeRG = 0;
            else
                smartStepModel.ChangeRG = 1;
        }
    }

    /**
     * The checkboxes get their own listeners so that a refused click can restore their state;
     * their text labels and the colour labels are handled in onClick.
     */
    private void setClickListeners()
    {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        previewStepLayout.setOnClickListener(this);
        nextStepLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The auto switch drives polling; its listener ignores calls until ready is true.
        autoSwitch.setOnCheckedChangeListener(autoSwitchListener);
        status1CheckBox.setOnClickListener(status1ClickListener);
        status2CheckBox.setOnClickListener(status2ClickListener);
        status3CheckBox.setOnClickListener(status3ClickListener);
        status4CheckBox.setOnClickListener(status4ClickListener);

        status1Text.setOnClickListener(this);
        status2Text.setOnClickListener(this);
        status3Text.setOnClickListener(this);
        status4Text.setOnClickListener(this);

        display1Text.setOnClickListener(this);
        display2Text.setOnClickListener(this);
        display3Text.setOnClickListener(this);
        display4Text.setOnClickListener(this);

        return;
    }

    /**
     * Enabling schedules the first tick four seconds out, and pollRunnable then re-posts itself
     * every four seconds until removeCallbacks drops the pending post. Disabling does nothing when
     * nothing is scheduled.
     */
    private void setPolling(boolean isEnabled)
    {
        if (isEnabled)
        {
            handler.postDelayed(pollRunnable, 4*1000);
        }
        else
        {
            handler.removeCallbacks(pollRunnable);
        }

        return;
    }

    /**
     * selectStatus1..4 keep the four checkboxes mutually exclusive, like a radio group, and mirror
     * the choice in SelectRadioButton4 (0..3); they send nothing to the device.
     */
    private void selectStatus1()
    {
        status1CheckBox.setChecked(true);
        status2CheckBox.setChecked(false);
        status3CheckBox.setChecked(false);
        status4CheckBox.setChecked(false);

        smartStepModel.SelectRadioButton4 = 0;

        return;
    }

    private void selectStatus2()
    {
        status1CheckBox.setChecked(false);
        status2CheckBox.setChecked(true);
        status3CheckBox.setChecked(false);
        status4CheckBox.setChecked(false);

        smartStepModel.SelectRadioButton4 = 1;

        return;
    }

    private void selectStatus3()
    {
        status1CheckBox.setChecked(false);
        status2CheckBox.setChecked(false);
        status3CheckBox.setChecked(true);
        status4CheckBox.setChecked(false);

        smartStepModel.SelectRadioButton4 = 2;

        return;
    }

    private void selectStatus4()
    {
        status1CheckBox.setChecked(false);
        status2CheckBox.setChecked(false);
        status3CheckBox.setChecked(false);
        status4CheckBox.setChecked(true);

        smartStepModel.SelectRadioButton4 = 3;

        return;
    }

    /**
     * Copies the model into the widgets: the auto switch, the checked status and the four colour
     * labels. Callers set ready to false around this call so listener callbacks during the update
     * are ignored. An out-of-range SelectRadioButton4 leaves the checkboxes as they are.
     */
    private void refreshUi()
    {
        if (null == smartStepModel)
            return;

        autoSwitch.setChecked(smartStepModel.CbxStatus4);

        switch(smartStepModel.SelectRadioButton4)
        {
            case 0:
                selectStatus1();
                break;
            case 1:
                selectStatus2();
                break;
            case 2:
                selectStatus3();
                break;
            case 3:
                selectStatus4();
                break;
            default:
                break;
        }

        // 依次遍历出每一个值
        {
            // Each SelectValue must be 0..3: value v selects the string ..._color(v+1), and
            // getIdentifier returns 0 when no such resource exists.
            int resId = getResources().getIdentifier("settings_parameter_smart_scan_step4_color"+(smartStepModel.SelectValue1+1), "string",  this.getPackageName());
            display1Text.setText(getString(resId));

            resId = getResources().getIdentifier("settings_parameter_smart_scan_step4_color" + (smartStepModel.SelectValue2 + 1), "string", this.getPackageName());
            display2Text.setText(getString(resId));

            resId = getResources().getIdentifier("settings_parameter_smart_scan_step4_color" + (smartStepModel.SelectValue3 + 1), "string", this.getPackageName());
            display3Text.setText(getString(resId));

            resId = getResources().getIdentifier("settings_parameter_smart_scan_step4_color" +(smartStepModel.SelectValue4+1), "string",  this.getPackageName());
            display4Text.setText(getString(resId));
        }

        return;
    }

    /**
     * Sends status 1 as scan command 2 with parameter 0, filled in from the step model by
     * SmartScanHelper.applyStep and sent as command type 104 through SendActivity under request
     * 23. COMStatus is raised first and stays raised until onActivityResult handles request 23.
     * Param2 carries isPolling; Param3, the previous scan result, is included only once one has
     * been stored. This variant launches with startActivityForResultGuarded.
     */
    private void sendScanCommand0(boolean isPolling)
    {
        smartStepModel.COMStatus = true;

        SmartScanModel model = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(model);

        // The command and parameter are set on the model before applyStep runs; the helper
        // received the same model in its constructor.
        model.setScanCmd(2);
        model.setCmdParam1(0);
        helper.applyStep(smartStepModel);

        Map map = new HashMap();

        map.put("CommandType", 104);
        map.put("Param1", model);
        map.put("Param2", isPolling);

        if (smartStepModel.mSmartScanResult != null)
        {
            map.put("Param3", smartStepModel.mSmartScanResult);
        }

        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, map, 23);

        return;
    }

    /**
     * Same request as sendScanCommand0 except the parameter is 1 (status 2) and the launch uses
     * startActivityForResultNoAnimation.
     */
    private void sendScanCommand1(boolean isPolling)
    {
        smartStepModel.COMStatus = true;

        SmartScanModel model = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(model);

        model.setScanCmd(2);
        model.setCmdParam1(1);
        helper.applyStep(smartStepModel);

        Map map = new HashMap();

        map.put("CommandType", 104);
        map.put("Param1", model);
        map.put("Param2", isPolling);

        if (smartStepModel.mSmartScanResult != null)
        {
            map.put("Param3", smartStepModel.mSmartScanResult);
        }

        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 23);

        return;
    }

    /**
     * Same request with parameter 2 (status 3).
     */
    private void sendScanCommand2(boolean isPolling)
    {
        smartStepModel.COMStatus = true;

        SmartScanModel model = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(model);

        model.setScanCmd(2);
        model.setCmdParam1(2);
        helper.applyStep(smartStepModel);

        Map map = new HashMap();

        map.put("CommandType", 104);
        map.put("Param1", model);
        map.put("Param2", isPolling);

        if (smartStepModel.mSmartScanResult != null)
        {
            map.put("Param3", smartStepModel.mSmartScanResult);
        }

        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 23);

        return;
    }

    /**
     * Same request with parameter 3 (status 4).
     */
    private void sendScanCommand3(boolean isPolling)
    {
        smartStepModel.COMStatus = true;

        SmartScanModel model = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(model);

        model.setScanCmd(2);
        model.setCmdParam1(3);
        helper.applyStep(smartStepModel);

        Map map = new HashMap();

        map.put("CommandType", 104);
        map.put("Param1", model);
        map.put("Param2", isPolling);

        if (smartStepModel.mSmartScanResult != null)
        {
            map.put("Param3", smartStepModel.mSmartScanResult);
        }

        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, map, 23);

        return;
    }

    /**
     * Resends whichever status is checked, with isPolling true; used on entry and after returning
     * from step 5. When no box is checked, it falls through to status 4.
     */
    private void sendSelectedScanCommand()
    {
        if (status1CheckBox.isChecked())
        {
            sendScanCommand0(true);
        }
        else if (status2CheckBox.isChecked())
        {
            sendScanCommand1(true);
        }
        else if (status3CheckBox.isChecked())
        {
            sendScanCommand2(true);
        }
        else
        {
            sendScanCommand3(true);
        }

        return;
    }

    /**
     * Handles request codes 8–11 (colour selectors for statuses 1–4), 12 (step 5) and 23 (status
     * send); any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for every request code. The only model field
        // that changes is the busy flag of a status send.
        if (RESULT_OK != resultCode)
        {
            if (23 == requestCode)
                smartStepModel.COMStatus = false;
            return;
        }

        switch(requestCode)
        {
            case 8:
            {
                // The selector returns a SelectorItemModel whose value is the colour index 0..3
                // built by buildColorList. Both the label and the model are updated so that
                // refreshUi and computeChangeRG agree.
                SelectorItemModel selectedModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                display1Text.setText(selectedModel.getName());

                smartStepModel.SelectValue1 = selectedModel.getValue();
                break;
            }
            case 9:
            {
                SelectorItemModel selectedModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                display2Text.setText(selectedModel.getName());

                smartStepModel.SelectValue2 = selectedModel.getValue();
                break;
            }
            case 10:
            {
                SelectorItemModel selectedModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                display3Text.setText(selectedModel.getName());

                smartStepModel.SelectValue3 = selectedModel.getValue();
                break;
            }
            case 11:
            {
                SelectorItemModel selectedModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                display4Text.setText(selectedModel.getName());

                smartStepModel.SelectValue4 = selectedModel.getValue();
                break;
            }
            case 12: // back from step5
            {
                // Step 5 uses the same returnType protocol as this activity. A value of 1 means it
                // stepped back with edited models. A value of 2 or 3 means the whole flow ends,
                // and the result is passed on unchanged to this activity's caller.
                int returnType = (Integer)data.getSerializableExtra("returnType");

                if (returnType == 1)
                {
                    // Replaces the shared model with step 5's copy; ready is dropped around
                    // refreshUi so switch callbacks from the refresh neither write to the model
                    // nor toggle polling.
                    smartStepModel = (UISmartStepModel)data.getSerializableExtra("SmartModel");
                    ready = false;
                    refreshUi();
                    ready = true;

                    sendSelectedScanCommand();
                }
                else if (returnType == 2 || returnType == 3)
                {
                    setResult(RESULT_OK, data);
                    ActivityUtils.finishWithSlideRight(this);
                }
                break;
            }
            case 23: // check status
            {
                // Cleared on success too; the busy flag is reset before the result is examined, so
                // a reply without a result does not leave the handlers blocked.
                smartStepModel.COMStatus = false;

                // When the reply carries no result, the stored one is kept and still goes out as
                // Param3 on later sends.
                if (data != null && data.hasExtra("SmartScanResult"))
                {
                    SmartScanResult result = (SmartScanResult)data.getSerializableExtra("SmartScanResult");

                    if (result != null)
                        smartStepModel.mSmartScanResult = result;
                }

                break;
            }
        }

        return;
    }


    /* ui */
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;

    private CheckBox status1CheckBox;
    private TextView status1Text;

    private CheckBox status2CheckBox;
    private TextView status2Text;

    private CheckBox status3CheckBox;
    private TextView status3Text;

    private CheckBox status4CheckBox;
    private TextView status4Text;

    private SwitchView autoSwitch;

    private TextView display1Text;
    private TextView display2Text;
    private TextView display3Text;
    private TextView display4Text;

    private LinearLayout previewStepLayout;
    private LinearLayout nextStepLayout;
    private LinearLayout cancelLayout;

    /* ui logic */
    Handler handler = new Handler();

    /**
     * Gate for the widget listeners: false while the UI is filled from the model in onCreate and
     * after step 5, true otherwise.
     */
    private boolean ready = false;
    /**
     * Stores the switch state in CbxStatus4 so that onStart can resume polling, and starts or
     * stops the loop at once.
     */
    private SwitchView.CheckedChangeListener autoSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (false == ready)
                return;

            smartStepModel.CbxStatus4 = isChecked;

            setPolling(isChecked);
        }
    };

    /**
     * While a send is in flight the click is refused, and selectCurrentStatus puts the checkbox
     * back, since the CheckBox has already toggled itself. Otherwise status 1 is checked and sent
     * with isPolling false. The other three checkbox listeners follow the same pattern.
     */
    private View.OnClickListener status1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (false == ready)
                return;

            if (true == smartStepModel.COMStatus) // don't handle when executing the status
            {
                selectCurrentStatus();
                return;
            }

            selectStatus1();

            sendScanCommand0(false);

            return;
        }
    };

    private View.OnClickListener status2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (false == ready)
                return;

            if (true == smartStepModel.COMStatus) // don't handle when executing the status
            {
                selectCurrentStatus();
                return;
            }

            selectStatus2();

            sendScanCommand1(false);

            return;
        }
    };

    private View.OnClickListener status3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (false == ready)
                return;

            if (true == smartStepModel.COMStatus) // don't handle when executing the status
            {
                selectCurrentStatus();
                return;
            }

            selectStatus3();

            sendScanCommand2(false);

            return;
        }
    };

    private View.OnClickListener status4ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (false == ready)
                return;

            if (true == smartStepModel.COMStatus) // don't handle when executing the status
            {
                selectCurrentStatus();
                return;
            }

            selectStatus4();

            sendScanCommand3(false);

            return;
        }
    };

    /**
     * Polling tick on the Handler's thread. When no send is in flight it advances the status
     * 1→2→3→4→1 and sends it; when busy it skips this tick. Either way it re-posts itself, so only
     * setPolling(false) stops the loop.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (false == smartStepModel.COMStatus)
            {
                // Raised before the switch so the step counts as busy immediately; the send method
                // raises it again.
                smartStepModel.COMStatus = true;

                switch(smartStepModel.SelectRadioButton4)
                {
                    case 0:
                    {
                        // change to 2
                        smartStepModel.SelectRadioButton4 = 1;

                        selectStatus2();
                        sendScanCommand1(false);

                        break;
                    }
                    case 1:
                    {
                        // change to 3
                        smartStepModel.SelectRadioButton4 = 2;

                        selectStatus3();
                        sendScanCommand2(false);

                        break;
                    }
                    case 2:
                    {
                        // change to 4
                        smartStepModel.SelectRadioButton4 = 3;

                        selectStatus4();
                        sendScanCommand3(false);

                        break;
                    }
                    case 3:
                    {
                        // change to 1
                        smartStepModel.SelectRadioButton4 = 0;

                        selectStatus1();
                        sendScanCommand0(false);

                        break;
                    }
                    // An out-of-range index restarts the cycle at status 2, the same as moving on
                    // from status 1.
                    default:
                    {
                        // select the status 2
                        smartStepModel.SelectRadioButton4 = 1;

                        selectStatus2();
                        sendScanCommand1(false);

                        break;
                    }
                }
            }

            // The four-second interval counts from this tick, not from when the send finishes.
            handler.postDelayed(this, 4*1000);
            return;
        }
    };

    /* lifecycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners attached before the model is read, because refreshUi needs
        // the widgets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter_smart_scan_step4);

        bindViews();
        setupTitle();
        setClickListeners();

        // restore model
        Map map=(Map)getIntent().getSerializableExtra("map");

        // The launching intent must carry "map" with DeviceModel and SmartModel entries. COMStatus
        // is reset here because a flag left set by an earlier screen would block every handler in
        // this step.
        deviceModel = (DeviceModel)map.get("DeviceModel");
        smartStepModel = (UISmartStepModel)map.get("SmartModel");
        smartStepModel.COMStatus = false;

        ready = false;
        refreshUi();
        ready = true;

        // Sends the checked status once on entry; polling is started separately by onStart.
        sendSelectedScanCommand();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Back is swallowed while a send is in flight; otherwise polling stops and the step returns
     * with returnType 1, just like preview.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (true == smartStepModel.COMStatus) // don't handle when executing the status
            {
                return true;
            }

            setPolling(false);

            previewAndReturn();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polling runs only while this activity is started: onStop cancels it whenever another screen
     * takes over, and onStart resumes it from CbxStatus4 on return, restarting the four-second
     * timer.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        setPolling(smartStepModel.CbxStatus4);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        setPolling(false);
    }

    /**
     * Every branch is refused while COMStatus is set, so navigation and colour edits wait for a
     * running send to finish.
     */
    @Override
    public void onClick(View v) {
        Map map;

        switch(v.getId())
        {
            case R.id.preview_step:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);
                previewAndReturn();

                break;
            }
            case R.id.next_step:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);

                // need to compute the ChangeRG
                computeChangeRG();

                map = new HashMap();
                map.put("SmartModel", smartStepModel);
                map.put("DeviceModel", deviceModel);
                ActivityUtils.startActivityForResultWithSlide(this, DeviceParameterSmartScanStep5Activity.class, map, 12);
                break;
            }
            case R.id.title_tv_left:
            case R.id.title_iv_left:
            case R.id.cancel:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);

                cancelAndReturn();

                break;
            }
            // Tapping a status label selects and sends that status directly; no restore is needed
            // on refusal because a TextView has no checked state to undo.
            case R.id.settings_parameter_smart_scan_status1_text:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                selectStatus1();
                sendScanCommand0(false);
                break;
            }
            case R.id.settings_parameter_smart_scan_status2_text:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                selectStatus2();
                sendScanCommand1(false);
                break;
            }
            case R.id.settings_parameter_smart_scan_status3_text:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                selectStatus3();
                sendScanCommand2(false);
                break;
            }
            case R.id.settings_parameter_smart_scan_status4_text:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                selectStatus4();
                sendScanCommand3(false);
                break;
            }
            case R.id.settings_param_smart_scan_display_status1:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                // Polling stops before the selector opens so the status cannot change while a
                // colour is being chosen; onStart restarts it on return if the auto switch is on.
                setPolling(false);

                map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_step4_status1));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList data = new ArrayList();
                // Passing the label text lets the selector preselect the current colour.
                buildColorList(data, display1Text.getText().toString());

                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 8);
                break;
            }
            case R.id.settings_param_smart_scan_display_status2:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);

                map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_step4_status2));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList data = new ArrayList();
                buildColorList(data, display2Text.getText().toString());

                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 9);
                break;
            }
            case R.id.settings_param_smart_scan_display_status3:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);

                map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_step4_status3));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList data = new ArrayList();
                buildColorList(data, display3Text.getText().toString());

                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 10);
                break;
            }
            case R.id.settings_param_smart_scan_display_status4:
            {
                if (true == smartStepModel.COMStatus) // don't handle when executing the status
                {
                    return;
                }

                setPolling(false);

                map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_step4_status4));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList data = new ArrayList();
                buildColorList(data, display4Text.getText().toString());

                map.put("Data", data);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 11);
                break;
            }
        }

        return;
    }
}
