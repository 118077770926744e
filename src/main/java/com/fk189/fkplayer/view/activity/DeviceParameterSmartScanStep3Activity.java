/*
 * Runs one step of a smart-scan wizard. It takes a device model and a shared wizard-state model
 * from the launching intent, lets the user pick one of two scan states and a display status, and
 * sends the chosen state through SendActivity. The two check boxes act as a radio pair: the choice
 * is kept in smartModel.SelectRadioButton3 and sent as command parameter 0x00 or 0x01.
 * smartModel.COMStatus is a busy flag, set before each send and cleared when SendActivity returns,
 * and it blocks navigation and state changes in between. An optional 4-second timer flips between
 * the two states while idle, and results from the next step either resend the current state or
 * finish straight through.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.res.Resources;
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

public class DeviceParameterSmartScanStep3Activity extends BaseActivity implements View.OnClickListener {




    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private LinearLayout previewStepView;
    private LinearLayout nextStepView;
    private LinearLayout cancelView;
    private LinearLayout radioGroup;
    private CheckBox cbxStatus1;
    private TextView txtStatus1;
    private CheckBox cbxStatus2;
    private TextView txtStatus2;
    private SwitchView switchAuto;
    private LinearLayout statusView;
    private TextView displayStatus;



    /**
     * Passed unchanged into every send map and to the previous and next steps.
     */
    private DeviceModel deviceModel = null;
    /**
     * Index 0 to 2 of the chosen display status; at 0 the next-step button shows an error dialog
     * instead of advancing.
     */
    private int selectStatusIndex = 0;
    /**
     * Wizard state shared with the other steps. It is changed in place here and handed back
     * through returnPrev or forward to step 4.
     */
    private UISmartStepModel smartModel;

    /**
     * Must run before initHeaderView and addListener, which dereference every view looked up here.
     */
    private void findViews() {

        //头部
        titleText = (TextView)this.findViewById(R.id.title_tv_title);
        leftText = (TextView)this.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)this.findViewById(R.id.title_iv_left);

        //UI
        radioGroup = (LinearLayout)this.findViewById(R.id.radio_group);

        cbxStatus1 = this.findViewById(R.id.settings_parameter_smart_scan_step2_status1);
        txtStatus1 = this.findViewById(R.id.settings_parameter_smart_scan_step2_status1_text);
        cbxStatus2 = this.findViewById(R.id.settings_parameter_smart_scan_step2_status2);
        txtStatus2 = this.findViewById(R.id.settings_parameter_smart_scan_step2_status2_text);
        switchAuto = this.findViewById(R.id.settings_parameter_smart_scan_step2_auto);
        statusView = this.findViewById(R.id.settings_param_smart_scan_status_view);
        displayStatus = this.findViewById(R.id.settings_param_smart_scan_display_status);

        previewStepView = (LinearLayout)this.findViewById(R.id.preview_step);
        nextStepView = (LinearLayout)this.findViewById(R.id.next_step);
        cancelView = (LinearLayout)this.findViewById(R.id.cancel) ;

    }

    //显示状态
    private void PrepareStatusViews(ArrayList data) {
        // Builds the three selector entries from the resource strings ...status_item1 to item3,
        // with values 0 to 2. The entry whose name equals the currently shown status is
        // pre-selected, so the selector opens on the current choice.
        for (int i = 0; i < 3; i++) {
            int id = getResources().getIdentifier("settings_parameter_smart_scan_step3_status_item" + (i + 1), "string", this.getPackageName());

            SelectorItemModel itemMode = new SelectorItemModel();
            itemMode.setName(this.getString(id));
            itemMode.setValue(i);
            if (displayStatus.getText().equals(itemMode.getName())) {
                itemMode.setSelected(true);
            } else {
                itemMode.setSelected(false);
            }
            data.add(itemMode);

        }
    }

    //初始化Header
    private void initHeaderView() {
        titleText.setText(this.getString(R.string.settings_parameter_smart_scan_step3));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(this.getString(R.string.settings_parameter_title));
        leftIcon.setVisibility(View.VISIBLE);

        // Default pairing. LoadStatus overwrites it in onCreate once the model is read.
        cbxStatus1.setChecked(true);
        cbxStatus2.setChecked(false);
    }

    /**
     * Finishes with returnType 2 and Recover set, the same code this screen forwards upward in
     * case 12 when step 4 returns it.
     */
    private void returnFirst() {
        //停止检查 串口状态
        CheckComStatus(false);

        Intent mIntent = new Intent();
        mIntent.putExtra("returnType", 2);
        mIntent.putExtra("Recover", true);
        this.setResult(RESULT_OK, mIntent);
        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * returnType 1 carries both models back, matching how case 12 here treats a step going back
     * one: reload the model and resend.
     */
    private void returnPrev() {

        Intent mIntent = new Intent();
        mIntent.putExtra("returnType", 1);
        mIntent.putExtra("SmartModel", smartModel);
        mIntent.putExtra("DeviceModel", deviceModel);
        this.setResult(RESULT_OK, mIntent);
        ActivityUtils.finishWithSlideRight(this);
    }

    private void addListener() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        statusView.setOnClickListener(this);

        previewStepView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        //自动切换显示状态
        switchAuto.setOnCheckedChangeListener(switchListener);

        //选择显示状态
        cbxStatus1.setOnClickListener(cbxStatus1Listener);
        cbxStatus2.setOnClickListener(cbxStatus2Listener);

        // The labels route through onClick, so tapping a label selects and sends like its box, but
        // is simply ignored while busy.
        txtStatus1.setOnClickListener(this);
        txtStatus2.setOnClickListener(this);
    }


    //定时检查 串口状态
    Handler handler = new Handler();
    /**
     * true posts a single run of checkComRunable 4000 ms later, and the runnable then re-posts
     * itself. false removes any pending run, which is the only way the loop stops.
     */
    private void CheckComStatus(boolean needCheck) {
        if (true == needCheck) {
            handler.postDelayed(checkComRunable, 4000);
        } else {
            handler.removeCallbacks(checkComRunable);
        }
    }

    //控件事件---------------------------------------------------------------------------
    //加载状态期间屏蔽控件事件
    private boolean switchEnable = false;

    //切换自动切换显示状态
    private SwitchView.CheckedChangeListener switchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (!switchEnable)
                return;

            // Stored in the shared model so LoadStatus and onStart can restore the timer state
            // later.
            smartModel.CbxStatus3 = isChecked;

            if (true == smartModel.CbxStatus3) {
                //启动串口状态检查定时器
                CheckComStatus(true);
            } else {
                //关闭串口状态检查定时器
                CheckComStatus(false);
            }
        }
    };

    /**
     * Sets both boxes explicitly because a CheckBox toggles itself on click. Clicking the
     * already-checked box would otherwise leave both unchecked.
     */
    private void SelectedRadioButton1() {
        cbxStatus2.setChecked(false);
        cbxStatus1.setChecked(true);
        smartModel.SelectRadioButton3 = 0;
    }

    private void SelectedRadioButton2() {
        cbxStatus1.setChecked(false);
        cbxStatus2.setChecked(true);
        smartModel.SelectRadioButton3 = 1;
    }

    //状态1 选择
    private View.OnClickListener cbxStatus1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!switchEnable)
                return;

            // While a send is running nothing is sent. If status 2 was the current choice it is
            // re-checked, undoing the box's own toggle.
            if (true == smartModel.COMStatus) {
                //发送中，保持原有选择
                if (smartModel.SelectRadioButton3 == 1) {
                    SelectedRadioButton2();
                }

                return;
            }

            //发送扫描数据
            SelectedRadioButton1();
            // needExtra false marks a user-driven switch, unlike the entry and return sends from
            // OrderOneOrTwo.
            sendOrderOne(false);


        }
    };

    //状态2 选择
    private View.OnClickListener cbxStatus2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!switchEnable)
                return;

            // Mirror of the status 1 case. If status 1 was current, it is re-checked and nothing
            // is sent.
            if (true == smartModel.COMStatus) {
                //发送中，保持原有选择
                if (smartModel.SelectRadioButton3 == 0) {
                    SelectedRadioButton1();
                }

                return;
            }

            //发送扫描数据
            SelectedRadioButton2();
            sendOrderTwo(false);
        }
    };

    //状态变更
    private Runnable checkComRunable = new Runnable() {
        @Override
        public void run() {
            // A tick that finds a send in progress does nothing. The next attempt comes 4000 ms
            // later.
            if (smartModel.COMStatus == false) {
                smartModel.COMStatus = true;
                // Flips to the other state: with 0 selected it selects and sends state 2,
                // otherwise state 1.
                if (smartModel.SelectRadioButton3 == 0) {

                    SelectedRadioButton2();

                    //发送扫描数据
                    sendOrderTwo(false);
                } else {
                    SelectedRadioButton1();

                    //发送扫描数据
                    sendOrderOne(false);
                }
            }



            // Re-posted on every tick, busy or not, until CheckComStatus(false) removes it.
            handler.postDelayed(checkComRunable, 4000);

        }
    };
    //控件事件---------------------------------------------------------------------------


    private void LoadStatus() {
        // Rebuilds the widgets from smartModel. A SelectRadioButton3 other than 0 or 1 falls back
        // to status 1.
        if (smartModel == null)
            return;

        switchAuto.setChecked(smartModel.CbxStatus3);

        if (smartModel.SelectRadioButton3 == 0) {
            cbxStatus1.setChecked(true);
            cbxStatus2.setChecked(false);
        } else if (smartModel.SelectRadioButton3 == 1) {

            cbxStatus1.setChecked(false);
            cbxStatus2.setChecked(true);
        } else {
            cbxStatus1.setChecked(true);
            cbxStatus2.setChecked(false);
        }

        // Example: OEPolarity 1 gives index 1 and the item2 string; OEPolarity 0 gives index 2 and
        // the item3 string.
        selectStatusIndex =  2 - smartModel.OEPolarity;
        int id = getResources().getIdentifier("settings_parameter_smart_scan_step3_status_item" + (selectStatusIndex + 1), "string", this.getPackageName());
        displayStatus.setText(this.getString(id));
    }

    //发送其他状态-------------------------------------------------------------------
    private void sendOrderOne(boolean needExtra) {
        // Set before launching SendActivity; case 23 in onActivityResult clears it.
        smartModel.COMStatus = true;
        SmartScanModel mSmartScanModel = new SmartScanModel();
        SmartScanHelper mHelper = new SmartScanHelper(mSmartScanModel);
        // Scan command 1 with parameter 0x00 selects state 1; sendOrderTwo differs only by 0x01
        // and its launch helper.
        mSmartScanModel.setScanCmd(1);
        mSmartScanModel.setCmdParam1(0x00);

        mHelper.applyStep(smartModel);

        // Param3 is added only once an earlier scan result has been stored in the model. The reply
        // arrives under request code 23.
        Map map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", mSmartScanModel);
        map.put("Param2", needExtra);
        if (smartModel.mSmartScanResult != null) {
            map.put("Param3", smartModel.mSmartScanResult);
        }
        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);

        // Launched through the guarded helper, while sendOrderTwo uses the no-animation one.
        ActivityUtils.startActivityForResultGuarded(
                this,
                SendActivity.class,
                map,
                23);
    }

    private void sendOrderTwo(boolean needExtra) {
        // Same busy marking and map as sendOrderOne, but with parameter 0x01 for state 2.
        smartModel.COMStatus = true;
        SmartScanModel mSmartScanModel = new SmartScanModel();
        SmartScanHelper mHelper = new SmartScanHelper(mSmartScanModel);
        mSmartScanModel.setScanCmd(1);
        mSmartScanModel.setCmdParam1(0x01);

        mHelper.applyStep(smartModel);

        Map map = new HashMap<>();
        map.put("CommandType", 104);
        map.put("Param1", mSmartScanModel);
        map.put("Param2", needExtra);
        if (smartModel.mSmartScanResult != null) {
            map.put("Param3", smartModel.mSmartScanResult);
        }
        map.put("DeviceModel", deviceModel);
        map.put("CloseDelay", 1000);
        map.put("IsCheckSSID", false);

        ActivityUtils.startActivityForResultNoAnimation(
                this,
                SendActivity.class,
                map,
                23);
    }

    /**
     * Sends whichever state is checked, with needExtra true. It is used on entry and after step 4
     * goes back to this screen.
     */
    private void OrderOneOrTwo() {
        if (cbxStatus1.isChecked()) {
            sendOrderOne(true);
        } else {
            sendOrderTwo(true);
        }
    }

    //发送其他状态-------------------------------------------------------------------

    //消息处理-------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; anything else leaves the models untouched.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 7: {
                //单选框内容选择
                SelectorItemModel model = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                displayStatus.setText(model.getName());
                selectStatusIndex = model.getValue();

                if (model.getValue() > 0)
                    smartModel.OEPolarity = (byte)(2 - model.getValue());
                else
                    smartModel.OEPolarity = 0;

                break;
            }
            case 12: {
                //通用页面返回值
                int type = (Integer) data.getSerializableExtra("returnType");

                if (type == 1) {
                    //返回前一步操作
                    smartModel = (UISmartStepModel) data.getSerializableExtra("SmartModel");

                    switchEnable = false;
                    LoadStatus();
                    switchEnable = true;

                    // Resends the current state so the device matches this step again.
                    OrderOneOrTwo();

                } else if (type == 2 || type == 3){
                    //直接返回
                    setResult(RESULT_OK, data);
                    ActivityUtils.finishWithSlideRight(this);
                }

                break;
            }
            case 23: {
                //发送完成
                smartModel.COMStatus = false;
                //获取扫描结果
                if (data != null && data.hasExtra("SmartScanResult")) {
                    SmartScanResult scanResult = (SmartScanResult)data.getSerializableExtra("SmartScanResult");
                    if (scanResult != null) {
                        smartModel.mSmartScanResult = scanResult;
                    }
                }

                break;
            }
        }
    }
    //消息处理-------------------------------------------------------------------------------------------


    @Override
    public void onClick(View v) {
        Map map;

        switch (v.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
            case R.id.cancel: {
                // Navigation is refused while a send is in progress, here and in the cases below.
                if (true == smartModel.COMStatus) {
                    return;
                }

                // The timer is stopped before leaving so no tick fires against a finishing screen.
                CheckComStatus(false);

                //返回原始状态
                returnFirst();
                return;
            }
            case R.id.next_step: {
                if (true == smartModel.COMStatus) {
                    return;
                }

                CheckComStatus(false);

                if (selectStatusIndex == 0) {
                    ActivityUtils.showConfirmDialog(
                            this.getSupportFragmentManager(),
                            this.getString(R.string.settings_parameter_smart_scan_err_msg1));
                    return;
                }

                map = new HashMap<>();
                map.put("SmartModel", smartModel);
                map.put("DeviceModel", deviceModel);

                // Request 12 ties the next step's reply to the returnType handling in
                // onActivityResult.
                ActivityUtils.startActivityForResultWithSlide(this,
                        DeviceParameterSmartScanStep4Activity.class,
                        map,
                        12);
                return;
            }
            case R.id.preview_step: {
                if (true == smartModel.COMStatus) {
                    return;
                }


                CheckComStatus(false);

                //返回上一步
                returnPrev();
                break;
            }
            case R.id.settings_param_smart_scan_status_view: {
                if (true == smartModel.COMStatus) {
                    return;
                }

                // The timer is stopped while the selector is open. onStart restarts it if auto
                // switching is on when this screen becomes visible again.
                CheckComStatus(false);

                map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_smart_scan_step2_status));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList data = new ArrayList();
                PrepareStatusViews(data);
                map.put("Data", data);

                ActivityUtils.startActivityForResultWithSlide(this,
                        CommonSelectorActivity.class,
                        map,
                        7);
                break;
            }//状态选择
            // Label taps select and send like the boxes, but when busy they return without
            // touching the pair.
            case R.id.settings_parameter_smart_scan_step2_status1_text: {
                if (true == smartModel.COMStatus) {
                    return;
                }

                SelectedRadioButton1();

                //发送扫描数据
                sendOrderOne(false);
                break;
            }
            case R.id.settings_parameter_smart_scan_step2_status2_text: {
                if (true == smartModel.COMStatus) {
                    return;
                }

                SelectedRadioButton2();

                //发送扫描数据
                sendOrderTwo(false);
                break;
            }
        }

    }
    //消息处理-------------------------------------------------------------------------------------------



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter_smart_scan_step3);


        findViews();
        initHeaderView();
        addListener();

        //获取传入的数据，并进行数据展示
        Map map = (Map)getIntent().getSerializableExtra("map");
        deviceModel = (DeviceModel)map.get("DeviceModel");
        smartModel = (UISmartStepModel)map.get("SmartModel");
        // Cleared on entry so a busy flag carried in the model from another step does not lock
        // this screen.
        smartModel.COMStatus = false;

        //加载原有状态
        switchEnable = false;
        LoadStatus();
        switchEnable = true;

        //发送扫描数据
        OrderOneOrTwo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截Back键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while busy, so a pending SendActivity reply still finds this
            // screen.
            if (true == smartModel.COMStatus) {
                return true;
            }

            CheckComStatus(false);

            //返回上一步
            returnPrev();
        }
        // After returnPrev has set the result and finished, the key still reaches the base
        // handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //启动串口状态检查定时器
        CheckComStatus(smartModel.CbxStatus3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //移除串口状态检查定时器
        CheckComStatus(false);
    }
}
