/*
 * Runs one step of a smart-scan wizard. The user picks one of two statuses with checkboxes and a
 * status value from a selector list, and each status pick is sent to the device by launching
 * SendActivity. The wizard state arrives in a Serializable map from the previous step and is
 * edited in place in smartStepModel. It goes back to the previous step as returnType 1 or 2, or
 * forward to step 3 or 4 under request code 12. smartStepModel.COMStatus works as a busy flag: it
 * is set before every SendActivity launch and cleared in onActivityResult, and while it is set
 * almost every control is ignored. An optional auto mode, driven by a Handler, flips between the
 * two statuses every 4 seconds while the screen is visible.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.SmartScanResult;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.control.SmartScanHelper;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SmartScanModel;
import com.fk189.fkplayer.model.UISmartStepModel;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.SwitchView.OnCheckedChangeListener;

import app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceParameterSmartScanStep2Activity extends BaseActivity implements OnClickListener {
    /**
     * Wizard state shared with the other steps. SelectRadioButton2 holds the chosen status (0 or
     * 1), CbxStatus2 holds the auto switch, DataPolarity holds the selector choice and
     * mSmartScanResult holds the last device reply.
     */
    private UISmartStepModel smartStepModel = null;
    private DeviceModel deviceModel = null;
    /**
     * Index of the status item shown in statusText, from 0 to 2. A value of 0 blocks the next
     * step. After refreshUi it equals DataPolarity plus one, so DataPolarity 0 gives 1.
     */
    private int selectedValue = 0;
    Handler handler = new Handler();
    /**
     * Stays false while refreshUi sets the switch and checkboxes from the model, so the listeners
     * below do not write back to the model or start sends during that refill.
     */
    private boolean initialized = false;

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;

    private LinearLayout radioGroup;
    private CheckBox status1CheckBox;
    private TextView status1Text;
    private CheckBox status2CheckBox;
    private TextView status2Text;

    private SwitchView autoSwitch;

    private LinearLayout statusLayout;
    private TextView statusText;

    private LinearLayout previewStepLayout;
    private LinearLayout nextStepLayout;
    private LinearLayout cancelLayout;

    private void bindViews(){
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        radioGroup = findViewById(R.id.radio_group);
        status1CheckBox = findViewById(R.id.settings_parameter_smart_scan_step2_status1);
        status1Text = findViewById(R.id.settings_parameter_smart_scan_step2_status1_text);
        status2CheckBox = findViewById(R.id.settings_parameter_smart_scan_step2_status2);
        status2Text = findViewById(R.id.settings_parameter_smart_scan_step2_status2_text);
        autoSwitch = findViewById(R.id.settings_parameter_smart_scan_step2_auto);
        statusLayout = findViewById(R.id.settings_param_smart_scan_status_view);
        statusText = findViewById(R.id.settings_param_smart_scan_display_status);
        previewStepLayout = findViewById(R.id.preview_step);
        nextStepLayout = findViewById(R.id.next_step);
        cancelLayout = findViewById(R.id.cancel);
    }

    private void setTitles(){
        titleText.setText(getString(R.string.settings_parameter_smart_scan_step2));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);
    }

    private void setListeners(){
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        previewStepLayout.setOnClickListener(this);
        nextStepLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The switch and both checkboxes get dedicated listeners, while the two status labels go
        // through the shared onClick with the same select-and-send logic.
        autoSwitch.setOnCheckedChangeListener(autoCheckListener);

        status1CheckBox.setOnClickListener(status1ClickListener);
        status2CheckBox.setOnClickListener(status2ClickListener);

        status1Text.setOnClickListener(this);
        status2Text.setOnClickListener(this);
    }

    /**
     * Stores the auto choice in the model so it survives the trip to other steps, then starts or
     * stops the 4-second alternation.
     */
    private OnCheckedChangeListener autoCheckListener = new OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if(!initialized)
                return;
            smartStepModel.CbxStatus2 = isChecked;

            DeviceParameterSmartScanStep2Activity.this.setPolling(isChecked);
        }
    };

    private OnClickListener status1ClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!initialized)
                return;
            // A CheckBox has already toggled itself when this runs. While a send is pending, the
            // model's current status is re-applied so the box snaps back, and nothing is sent.
            // Status 2 is the only case that needs re-applying here.
            if(true == smartStepModel.COMStatus){
                if(smartStepModel.SelectRadioButton2 == 1) {
                    DeviceParameterSmartScanStep2Activity.this.selectStatus2();
                }
                return;
            }
            DeviceParameterSmartScanStep2Activity.this.selectStatus1();
            DeviceParameterSmartScanStep2Activity.this.sendStatus1Command(false);
        }

    };

    private OnClickListener status2ClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!initialized)
                return;
            // Mirror of the status 1 listener: while busy, status 1 is restored if it is the
            // model's choice.
            if(true == smartStepModel.COMStatus){
                if(smartStepModel.SelectRadioButton2 == 0) {
                    DeviceParameterSmartScanStep2Activity.this.selectStatus1();
                }
                return;
            }
            DeviceParameterSmartScanStep2Activity.this.selectStatus2();
            DeviceParameterSmartScanStep2Activity.this.sendStatus2Command(false);
        }
    };

    /**
     * Builds three selector entries with values 0, 1 and 2, named from the numbered string
     * resources item1 to item3. The entry whose name matches the text now shown is marked
     * selected, so value i always pairs with resource i+1.
     */
    private void fillStatusItems(ArrayList list){
        for(int i=0;i<3;i++){
            int resId = getResources().getIdentifier("settings_parameter_smart_scan_step2_status_item" + (i+1), "string", getPackageName());
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(resId));
            item.setValue(i);
            if(statusText.getText().equals(item.getName())){
                item.setSelected(true);
            }else{
                item.setSelected(false);
            }
            list.add(item);
        }
    }

    /**
     * Returns to the previous step with returnType 1, carrying the edited model and device.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("returnType", 1);
        intent.putExtra("SmartModel", smartStepModel);
        intent.putExtra("DeviceModel", deviceModel);
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Returns with returnType 2 and a Recover flag but no model, so the caller receives none of
     * this step's edits.
     */
    private void finishWithRecover(){
        Intent intent = new Intent();
        intent.putExtra("returnType", 2);
        intent.putExtra("Recover", true);
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter_smart_scan_step2);
        bindViews();
        setTitles();
        setListeners();

        // Expects a Serializable Map under "map" with DeviceModel and SmartModel entries. Without
        // it, the get call below throws.
        Map receiveData=(Map)this.getIntent().getSerializableExtra("map");

        deviceModel = (DeviceModel)receiveData.get("DeviceModel");

        smartStepModel = (UISmartStepModel)receiveData.get("SmartModel");
        // Clears any busy flag carried in from an earlier step so the controls here start
        // unlocked.
        smartStepModel.COMStatus =false;
        initialized = false;
        refreshUi();
        initialized = true;

        // The current selection is sent with scan set to true as soon as the step opens.
        sendSelectedCommand();
    }

    private void refreshUi(){
        if(smartStepModel == null)
            return;
        // Only the switch is restored here. The polling itself is started from onStart.
        autoSwitch.setChecked(smartStepModel.CbxStatus2);

        int radioSelect = smartStepModel.SelectRadioButton2;
        if(radioSelect == 0){
            status1CheckBox.setChecked(true);
            status2CheckBox.setChecked(false);
        }else if(radioSelect == 1) {
            status1CheckBox.setChecked(false);
            status2CheckBox.setChecked(true);
        }
        else {
            status1CheckBox.setChecked(true);
            status2CheckBox.setChecked(false);
        }

        // Example: DataPolarity 1 gives selectedValue 2, and the label then comes from resource
        // item3, the same name fillStatusItems gives to value 2.
        selectedValue = smartStepModel.DataPolarity+1;
        int resId = getResources().getIdentifier("settings_parameter_smart_scan_step2_status_item" + (selectedValue+1), "string", getPackageName());
        statusText.setText(getString(resId));
    }

    // In auto mode, switches to the other status and resends the command every 4 seconds
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick does nothing while a send is pending, but it still reschedules itself, so the
            // alternation resumes once the SendActivity result clears the flag.
            if(false == smartStepModel.COMStatus){
                smartStepModel.COMStatus = true;
                if(smartStepModel.SelectRadioButton2 == 0) {
                    DeviceParameterSmartScanStep2Activity.this.selectStatus2();
                    DeviceParameterSmartScanStep2Activity.this.sendStatus2Command(false);
                }
                else {
                    DeviceParameterSmartScanStep2Activity.this.selectStatus1();
                    DeviceParameterSmartScanStep2Activity.this.sendStatus1Command(false);
                }
            }

            // The runnable reposts itself every time and keeps running until removeCallbacks is
            // called in setPolling(false).
            handler.postDelayed(pollingRunnable, 4 * 1000);
        }
    };

    /**
     * Turning polling on delays the first flip by 4 seconds. Turning it off removes every pending
     * post of the runnable.
     */
    private void setPolling(boolean autoStatus){
        if(autoStatus){
            handler.postDelayed(pollingRunnable, 4 * 1000);

        }else {
            handler.removeCallbacks(pollingRunnable);
        }
    }

    /**
     * Only updates both checkboxes and the model. Sending is left to the caller.
     */
    private void selectStatus1(){
        status2CheckBox.setChecked(false);
        status1CheckBox.setChecked(true);

        smartStepModel.SelectRadioButton2=0;
    }

    private void selectStatus2(){
        status1CheckBox.setChecked(false);
        status2CheckBox.setChecked(true);

        smartStepModel.SelectRadioButton2=1;
    }

    /**
     * Marks the screen busy before launching. Builds a SmartScanModel with scan command 0 and
     * parameter 0 (status 2 uses 1), then lets SmartScanHelper.applyStep fill it from the wizard
     * state. The model goes to SendActivity under request code 23, with the scan flag as Param2
     * and the last SmartScanResult, if any, as Param3.
     */
    private void sendStatus1Command(boolean scan){
        smartStepModel.COMStatus = true;
        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(0);
        scanModel.setCmdParam1(0);
        helper.applyStep(smartStepModel);

        Map receiveData=new HashMap();
        receiveData.put("CommandType", 104);
        receiveData.put("Param1", scanModel);
        receiveData.put("Param2", scan);
        if(smartStepModel.mSmartScanResult != null)
            receiveData.put("Param3", smartStepModel.mSmartScanResult);
        receiveData.put("DeviceModel", deviceModel);
        receiveData.put("CloseDelay", 1000);
        receiveData.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultGuarded(this, SendActivity.class, receiveData,
                23);
    }

    /**
     * Same as the status 1 command except for parameter 1 and the use of
     * startActivityForResultNoAnimation for the launch.
     */
    private void sendStatus2Command(boolean scan){
        smartStepModel.COMStatus = true;
        SmartScanModel scanModel = new SmartScanModel();
        SmartScanHelper helper = new SmartScanHelper(scanModel);
        scanModel.setScanCmd(0);
        scanModel.setCmdParam1(1);
        helper.applyStep(smartStepModel);

        Map receiveData=new HashMap();
        receiveData.put("CommandType", 104);
        receiveData.put("Param1", scanModel);
        receiveData.put("Param2", scan);
        if(smartStepModel.mSmartScanResult != null)
            receiveData.put("Param3", smartStepModel.mSmartScanResult);
        receiveData.put("DeviceModel", deviceModel);
        receiveData.put("CloseDelay", 1000);
        receiveData.put("IsCheckSSID", false);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, receiveData,
                23);
    }

    /**
     * The checkbox state, not the model field, decides which command is resent.
     */
    private void sendSelectedCommand(){
        if(status1CheckBox.isChecked()){
            sendStatus1Command(true);
        }else{
            sendStatus2Command(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled send still clears the busy flag, otherwise every control would stay locked.
        // Cancelled selector or next-step requests change nothing.
        if(resultCode != RESULT_OK){
            if(requestCode == 23)
                smartStepModel.COMStatus = false;
            return;
        }
        switch(requestCode) {
            // Maps the picked value back to DataPolarity. Value 2 gives 1, value 1 gives 0, and
            // value 0 also gives 0 but leaves selectedValue at 0, which the next-step button
            // rejects.
            case 7: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");

                statusText.setText(item.getName());
                selectedValue = item.getValue();
                if(item.getValue()>0){
                    smartStepModel.DataPolarity =(byte)(item.getValue()-1);
                }
                else{
                    smartStepModel.DataPolarity =0;
                }
                break;
            }
            // The busy flag is cleared first. A reply without a result keeps the previous
            // mSmartScanResult.
            case 23:
                smartStepModel.COMStatus = false;
                if(data != null){
                    if(data.hasExtra("SmartScanResult")){
                        SmartScanResult res = (SmartScanResult)data.getSerializableExtra("SmartScanResult");
                        if(res != null)
                            smartStepModel.mSmartScanResult = res;
                    }
                }
                break;
            // Result from step 3 or 4. returnType 1 means the user came back with an edited model,
            // so the UI is rebuilt from it and the current status is resent. Types 2 and 3 are
            // passed straight up to this step's caller.
            case 12: {
                // Unboxing throws if the extra is missing.
                int direction = (Integer) data.getSerializableExtra("returnType");
                if (direction == 1) {
                    smartStepModel = (UISmartStepModel) data.getSerializableExtra("SmartModel");

                    initialized = false;
                    refreshUi();
                    initialized = true;
                    sendSelectedCommand();
                }else if(direction == 2
                        || direction == 3){
                    setResult(RESULT_OK, data);
                    ActivityUtils.finishWithSlideRight(this);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_parameter_smart_scan_step2_status1_text:{
                // Same select-and-send path as the checkbox listener, without the snap-back,
                // because a label has no checked state to undo.
                if(true == smartStepModel.COMStatus){
                    return;
                }
                selectStatus1();
                sendStatus1Command(false);
            }
            break;
            case R.id.settings_parameter_smart_scan_step2_status2_text:{
                if(true == smartStepModel.COMStatus){
                    return;
                }
                selectStatus2();
                sendStatus2Command(false);
            }
            break;
            case R.id.settings_param_smart_scan_status_view: {
                if(true == smartStepModel.COMStatus){
                    return;
                }
                // Polling stops while the selector is open. onStart restarts it on return if auto
                // mode is still set.
                setPolling(false);

                Map<String, Object> data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_smart_scan_step2_status));
                data.put("BackTitle", getString(R.string.settings_parameter_smart_scan));
                ArrayList items = new ArrayList<SelectorItemModel>();
                fillStatusItems(items);
                data.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, data,
                        7);
            }
            break;
            case R.id.title_iv_left:
            case R.id.title_tv_left:
            case R.id.cancel:
                // Back arrow, back label and cancel all leave through the recover path, which
                // drops this step's edits.
                if(true == smartStepModel.COMStatus){
                    return;
                }
                setPolling(false);
                finishWithRecover();
                break;
            case R.id.preview_step:
                if(true == smartStepModel.COMStatus){
                    return;
                }
                setPolling(false);
                finishWithResult();
                break;
            case R.id.next_step:
                if(true == smartStepModel.COMStatus){
                    return;
                }
                setPolling(false);
                // Polling stays stopped after the error dialog until the screen is restarted or
                // the switch is toggled.
                if(selectedValue == 0){
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(),
                            getString(R.string.settings_parameter_smart_scan_err_msg1));
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("SmartModel", smartStepModel);
                data.put("DeviceModel", deviceModel);

                // Chip.hasExtendedFlag on the model's IC type picks step 4 or step 3. Both return
                // here under request code 12.
                if(Chip.hasExtendedFlag(this, smartStepModel.ICType))
                    ActivityUtils.startActivityForResultWithSlide(this,
                            DeviceParameterSmartScanStep4Activity.class, data, 12);
                else
                    ActivityUtils.startActivityForResultWithSlide(this,
                            DeviceParameterSmartScanStep3Activity.class, data, 12);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the runnable cannot fire after the activity is gone.
        setPolling(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while a send is pending. Otherwise it returns the edited model like
        // the previous-step button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(true == smartStepModel.COMStatus){
                return true;
            }
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto mode resumes whenever the screen becomes visible, going by the stored switch value.
        setPolling(smartStepModel.CbxStatus2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the alternation while the screen is hidden, including while SendActivity or
        // another step is on top.
        setPolling(false);
    }
}
