/*
 * Builds a clock-synchronisation request for one device and hands it to SendActivity. onCreate
 * loads the device from the intent's DeviceId and wires up the views while suppressEvents is
 * raised. It also records the phone's current time zone. The time zone and the sync mode are
 * picked through CommonSelectorActivity under request codes 1 and 2, and each result marks the
 * chosen entry in timezoneItems or timeModeItems. The offset sign comes from a SelectorDialog. On
 * send, buildTimeSynParam reads the lists, switches and pickers, and an enabled correction offset
 * is also written back to the device's database record.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.DatePicker;
import com.fk189.fkplayer.view.user.SwitchView;
import com.fk189.fkplayer.view.user.TimePickerWithSecond;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import app.database.DatabaseManager;

import app.util.ActivityUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

public class DeviceTimerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;

    private TextView deviceNameText;
    private TextView deviceInfoText;

    private TextView timezoneText;
    private SwitchView autoAdjustSwitch;
    private SwitchView autoTimezoneSwitch;
    private LinearLayout timezoneLayout;

    private SwitchView correctOffsetSwitch;
    private LinearLayout correctOffsetLayout;
    private RelativeLayout offsetSignLayout;
    private TextView offsetSignText;
    private EditText offsetValueEdit;
    /**
     * Created on the first tap of the sign row and reused afterwards, so it keeps its own
     * selection between openings.
     */
    private SelectorDialog offsetDialog = null;
    private ArrayList offsetItems = null;
    /**
     * Sign of the correction offset. It starts from the stored offset's sign and is changed only
     * by offsetSignListener, while the edit field holds just the magnitude.
     */
    private boolean offsetPositive = true;

    /**
     * While true, every listener in this class returns at once. It is raised for all of onCreate
     * and while afterTextChanged rewrites the offset field, so programmatic changes are not
     * handled as user input.
     */
    protected boolean suppressEvents = false;
    /**
     * Both lists are built on the first opening of their selector. A null timeModeItems is read as
     * the first mode being selected.
     */
    private ArrayList timezoneItems = null;
    private ArrayList timeModeItems = null;

    private TextView timeModeText;
    private LinearLayout userDefinedLayout;
    private LinearLayout serviceLayout;
    private DatePicker datePicker;
    private TimePickerWithSecond timePicker;

    private LinearLayout sendLayout;
    private TextView wifiSsidText;

    private DeviceModel deviceModel = null;
    private Device device = null;

    /**
     * Zone sent when automatic time zone is off. It starts as the phone's default zone and is
     * replaced by the zone ID returned from the time zone selector.
     */
    private TimeZone timeZone;

    private void loadDevice(){
        // Returns early if the device is already loaded, so a repeat call does not rebuild the
        // Device from the intent.
        if (deviceModel != null)
            return;

        // The caller passes a serializable Map under "map" that must contain "DeviceId".
        Map map = (Map)getIntent().getSerializableExtra("map");
        String id = (String)map.get("DeviceId");

        device = new Device(this, id);
        deviceModel = device.getDeviceModel();
    }

    /**
     * Builds the two sign choices: value 0 is plus and value 1 is minus. The stored offset's sign
     * picks which one starts selected, and zero counts as plus.
     */
    private ArrayList createOffsetItems(){
        ArrayList arrayList = new ArrayList();

        SelectorItemModel model;

        model = new SelectorItemModel();
        model.setName(getString(R.string.program_property_clock_time_difference_item1));
        model.setValue(0);
        if (deviceModel.getTimeOffset() >= 0)
            model.setSelected(true);

        arrayList.add(model);

        model = new SelectorItemModel();
        model.setName(getString(R.string.program_property_clock_time_difference_item2));
        model.setValue(1);
        if (deviceModel.getTimeOffset() < 0)
            model.setSelected(true);

        arrayList.add(model);

        return arrayList;
    }

    /**
     * Collects consecutive string resources settings_timer_sync_mode_item0, item1 and so on,
     * stopping at the first missing name or after 50. The list position is the mode index that
     * onActivityResult and onClick test as 0, 1 or 2, and item0 starts selected.
     */
    private void fillTimeModes(ArrayList list){
        SelectorItemModel model;

        for (int i=0;i<50;i++){
            int resId = getResources().getIdentifier("settings_timer_sync_mode_item" + i, "string",
                    getPackageName());
            if (resId != 0){
                model = new SelectorItemModel();
                model.setName(getString(resId));
                model.setValue(i);

                if (i == 0)
                    model.setSelected(true);
                else
                    model.setSelected(false);

                list.add(model);
            }
            else
                break;
        }
    }

    /**
     * Fills TimeSynParam from the current UI state; the time zone, the date-time source and the
     * correction offset are each set independently.
     */
    private TimeSynParam buildTimeSynParam(){
        TimeSynParam timeSynParam = new TimeSynParam();

        // With automatic time zone on, timeZoneSet is 0 and no zone fields are filled.
        if (autoTimezoneSwitch.isChecked()){
            timeSynParam.timeZoneSet = 0;
        }
        else{
            timeSynParam.timeZoneSet = 1;

            // The raw offset ignores daylight saving. For example, UTC+5:30 gives 19800000 ms, so
            // the flag is 1 and timeZone is 19800000 / 60000 = 330 minutes. A zero or negative
            // offset gives flag 2, and UTC-3 sends 180 minutes.
            int offset = timeZone.getRawOffset();
            if (offset > 0)
                timeSynParam.timeZoneFlag = 1;
            else
                timeSynParam.timeZoneFlag = 2;

            int minutes = Math.abs(offset) / 60000;

            timeSynParam.timeZone = minutes;
        }

        // Mode index 0, or no choice made yet, sends the current time with mode 1.
        if (timeModeItems == null || ((SelectorItemModel)timeModeItems.get(0)).getSelected()){
            timeSynParam.mode = 1;

            timeSynParam.updateCurrentTime();
        }
        else if (((SelectorItemModel)timeModeItems.get(1)).getSelected()){
            // Mode index 1 also uses mode 1 but takes the user's picker values, adding one to the
            // picker's month.
            timeSynParam.mode = 1;

            timeSynParam.year = datePicker.getYear();
            timeSynParam.month = datePicker.getMonth() + 1;
            timeSynParam.day = datePicker.getDay();
            timeSynParam.hour = timePicker.getHour();
            timeSynParam.minute = timePicker.getMinute();
            timeSynParam.second = timePicker.getSecond();
        }
        else{
            // Any other index sends mode 0 with ntpSet 0, still stamped with the current time.
            timeSynParam.mode = 0;
            timeSynParam.ntpSet = 0;
            timeSynParam.updateCurrentTime();
        }

        // Correction is reset first, so it is sent only when its switch is on. An empty field
        // counts as 0, and the sign comes from offsetPositive, so minus with 15 sends -15.
        timeSynParam.timeOffsetEnable = 0;
        timeSynParam.timeOffset = 0;
        if (correctOffsetSwitch.isChecked()){
            timeSynParam.timeOffsetEnable = 1;

            String offsetString = offsetValueEdit.getText().toString().trim();
            int value_int = 0;
            if (!StringUtils.isNullOrEmpty(offsetString))
                value_int = Integer.parseInt(offsetString);

            if (offsetPositive)
                timeSynParam.timeOffset = value_int;
            else
                timeSynParam.timeOffset = -value_int;
        }

        return timeSynParam;
    }

    /**
     * Builds the time zone choices from every available ID, collapsing zones that share both long
     * and short display names. The list is kept sorted by whole-hour offset, and the entry
     * matching this.timeZone is marked selected.
     */
    private void fillTimezones(ArrayList list){
        String[] ids = TimeZone.getAvailableIDs();
        for (int i=0;i<ids.length;i++){
            TimeZone timeZone = TimeZone.getTimeZone(ids[i]);

            String name = timeZone.getDisplayName();
            String subName = timeZone.getDisplayName(false, TimeZone.SHORT);
            // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3.
            int offset = timeZone.getRawOffset() / (1000*60*60);

            boolean exist = false;
            // An existing entry with the same long and short names marks the zone as a duplicate.
            // Once the list is not empty, a zone whose long name equals its short name is also
            // skipped.
            for (int j=list.size()-1;j>=0;j--){
                SelectorItemModel itemModel = (SelectorItemModel)list.get(j);
                if (itemModel.getName().equals(name) && itemModel.getSubName().equals(subName)){
                    exist = true;
                    break;
                }
                else if (name.equals(subName)){
                    exist = true;
                    break;
                }
            }

            if (!exist){

                // keep the list ordered by hour offset
                int index = 0;
                // Stops at the first entry with a larger hour value, so a new zone goes after
                // existing zones with the same hour. For example, values -5, 0, 0, 3 and a new 0
                // give index 3.
                for (;index<list.size();index++){
                    SelectorItemModel itemModel = (SelectorItemModel)list.get(index);
                    if (itemModel.getValue() > offset)
                        break;
                }

                SelectorItemModel model = new SelectorItemModel();
                model.setName(name);
                model.setSubName(subName);
                model.setValue(offset);
                // The zone ID is stored in value1, and onActivityResult uses it to rebuild
                // this.timeZone.
                model.setValue1(timeZone.getID());

                // Compares display names rather than IDs, so the selected entry is whichever
                // collapsed entry looks the same as the current zone.
                if (this.timeZone.getDisplayName().equals(name) &&
                        this.timeZone.getDisplayName(false, TimeZone.SHORT).equals(subName))
                    model.setSelected(true);

                list.add(index, model);
            }
        }
    }

    private void showDeviceInfo(){
        String value = getString(R.string.settings_firmware_device_text) +
                device.getDeviceModel().getDeviceName();
        deviceNameText.setText(value);
        value = device.getUiSizeText();
        deviceInfoText.setText(value);
    }

    /**
     * Greys out and disables the time zone row while automatic time zone is on, and restores it to
     * white and enabled when it is turned off.
     */
    private SwitchView.CheckedChangeListener autoTimezoneListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents)
                return;

            int color = ContextCompat.getColor(getApplicationContext(),
                    R.color.background_color);
            if (isChecked){
                timezoneLayout.setBackgroundColor(color);
                timezoneText.setEnabled(false);
            }
            else{
                timezoneLayout.setBackgroundColor(Color.WHITE);
                timezoneText.setEnabled(true);
            }

        }
    };

    /**
     * Persists the auto-adjust choice in the "data" preferences under "correctTimeEnable", which
     * initState reads back with a default of true.
     */
    private SwitchView.CheckedChangeListener autoAdjustListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents)
                return;

            SharedPreferences preferences = getSharedPreferences("data",
                    MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean("correctTimeEnable", isChecked);

            editor.apply();
        }
    };
    /**
     * Shows the offset sign and value row only while correction is enabled.
     */
    private SwitchView.CheckedChangeListener correctOffsetListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (suppressEvents)
                return;

            if (isChecked){
                correctOffsetLayout.setVisibility(View.VISIBLE);
            }
            else{
                correctOffsetLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Position 0 of the sign dialog is plus and any other position is minus, matching
     * createOffsetItems.
     */
    private SelectorDialog.ItemSelectListener offsetSignListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (suppressEvents)
                return;

            offsetSignText.setText(item.getName());

            if (position == 0)
                offsetPositive = true;
            else
                offsetPositive = false;
        }
    };

    /**
     * Registers the click targets handled in onClick, the switch listeners and the clamp on the
     * offset field.
     */
    private void bindListeners(){
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        timeModeText.setOnClickListener(this);
        timezoneText.setOnClickListener(this);

        autoTimezoneSwitch.setOnCheckedChangeListener(autoTimezoneListener);
        autoAdjustSwitch.setOnCheckedChangeListener(autoAdjustListener);
        correctOffsetSwitch.setOnCheckedChangeListener(correctOffsetListener);

        offsetSignLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);

        offsetValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressEvents)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressEvents)
                    return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                //返回的数据为空，则忽略
                if (suppressEvents)
                    return;
                // An empty field is left alone, and buildTimeSynParam and onClick treat it as 0.
                if (s == null || s.length() <= 0)
                    return;

                String value = s.toString();
                if (!StringUtils.isNullOrEmpty(value)){
                    int minute = Integer.parseInt(value);
                    // Caps the offset at 300. The guard flag is raised around setText because
                    // setText fires this watcher again.
                    if (minute > 300){
                        suppressEvents = true;

                        offsetValueEdit.setText("300");

                        suppressEvents = false;
                    }
                }
            }
        });
    }

    private void initState(){
        titleText.setText(getString(R.string.device_timer));
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_title));
        leftIcon.setVisibility(View.VISIBLE);

        // The UI starts on mode 0 with the pickers read-only, which matches fillTimeModes
        // selecting item0. The pickers become editable only when mode 1 is chosen.
        timeModeText.setText(getString(R.string.settings_timer_sync_mode_item0));
        datePicker.setEditEnable(false);
        timePicker.setEditEnable(false);

        // Shows the phone's current zone name, though automatic time zone starts on, so it is not
        // sent unless that switch is turned off.
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        String name = timeZone.getDisplayName();
        timezoneText.setText(name);
        autoTimezoneSwitch.setChecked(true);

        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        boolean autoAdjust = preferences.getBoolean("correctTimeEnable", true);
        autoAdjustSwitch.setChecked(autoAdjust);

        // Correction always starts off each time the screen opens. The field is still filled with
        // the magnitude of the stored offset, and its sign goes to offsetPositive, so -20 shows
        // minus and 20.
        correctOffsetSwitch.setChecked(false);
        correctOffsetLayout.setVisibility(View.GONE);

        if (deviceModel.getTimeOffset() >= 0){
            offsetPositive = true;
            offsetSignText.setText(getString(R.string.program_property_clock_time_difference_item1));
        }
        else{
            offsetPositive = false;
            offsetSignText.setText(getString(R.string.program_property_clock_time_difference_item2));
        }
        name = "" + Math.abs(deviceModel.getTimeOffset());
        offsetValueEdit.setText(name);
    }

    private void findViews(){
        titleText = (TextView)findViewById(R.id.title_tv_title);
        leftText = (TextView)findViewById(R.id.title_tv_left);
        leftIcon = (ImageView)findViewById(R.id.title_iv_left);

        deviceNameText = (TextView)findViewById(R.id.settings_device_name);
        deviceInfoText = (TextView)findViewById(R.id.settings_device_info);

        timezoneText = (TextView)findViewById(R.id.device_timezone);
        autoTimezoneSwitch = (SwitchView)findViewById(R.id.device_auto_timezone_cb);
        autoAdjustSwitch = (SwitchView)findViewById(R.id.device_auto_adjust);
        timezoneLayout = (LinearLayout)findViewById(R.id.device_timezone_view);

        timeModeText = (TextView)findViewById(R.id.device_time_mode);
        userDefinedLayout = (LinearLayout)findViewById(R.id.user_defined_layout);
        serviceLayout = (LinearLayout)findViewById(R.id.service_layout);
        datePicker = (DatePicker)findViewById(R.id.settings_timer_dp);
        timePicker = (TimePickerWithSecond)findViewById(R.id.settings_timer_tp);

        correctOffsetSwitch = (SwitchView)findViewById(R.id.device_correct_offset_cb);
        correctOffsetLayout = (LinearLayout)findViewById(R.id.device_correct_offset_layout);
        offsetSignLayout = (RelativeLayout)findViewById(R.id.device_correct_offset_plus_minus_layout);
        offsetSignText = (TextView)findViewById(R.id.device_correct_offset_plus_minus);
        offsetValueEdit = (EditText)findViewById(R.id.device_correct_offset_value);

        sendLayout = (LinearLayout)findViewById(R.id.send);
        wifiSsidText = (TextView)findViewById(R.id.wifi_ssid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_timer);

        // Raised for all of setup so the setChecked and setText calls made here are not treated as
        // user changes.
        suppressEvents = true;

        // loadDevice must come before initState and showDeviceInfo, which read deviceModel and
        // device.
        loadDevice();

        findViews();
        initState();
        bindListeners();
        showDeviceInfo();

        Calendar calendar = Calendar.getInstance();
        // Must be set before the time zone selector first opens, because fillTimezones compares
        // each zone against it.
        this.timeZone = calendar.getTimeZone();

        suppressEvents = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections leave the current choices untouched.
        if (resultCode != RESULT_OK)
            return;

        // Request 1 is the time zone selector. The returned position is mirrored into
        // timezoneItems, so reopening the selector shows the same choice.
        if (requestCode == 1){
            //select timezone
            SelectorItemModel itemModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
            int position = (Integer)data.getSerializableExtra("Position");

            for (int i=0;i<timezoneItems.size();i++){
                if (i == position)
                    ((SelectorItemModel)timezoneItems.get(i)).setSelected(true);
                else
                    ((SelectorItemModel)timezoneItems.get(i)).setSelected(false);
            }

            timezoneText.setText(itemModel.getName());
            this.timeZone = TimeZone.getTimeZone(itemModel.getValue1());
        }
        else if (requestCode == 2){
            SelectorItemModel itemModel = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
            int position = (Integer)data.getSerializableExtra("Position");

            // Position 0 hides both extra sections, position 1 shows editable date and time
            // pickers, and position 2 shows the service section. Position 1 makes the pickers
            // editable but nothing here makes them read-only again.
            if (position == 0){
                userDefinedLayout.setVisibility(View.GONE);
                serviceLayout.setVisibility(View.GONE);
            }
            else if (position == 1){
                userDefinedLayout.setVisibility(View.VISIBLE);
                datePicker.setEditEnable(true);
                timePicker.setEditEnable(true);
                serviceLayout.setVisibility(View.GONE);
            }
            else if (position == 2){
                userDefinedLayout.setVisibility(View.GONE);
                serviceLayout.setVisibility(View.VISIBLE);
            }

            // Keeps exactly one time mode selected, which buildTimeSynParam and the send branch of
            // onClick rely on.
            for (int i=0;i<timeModeItems.size();i++){
                if (i == position)
                    ((SelectorItemModel)timeModeItems.get(i)).setSelected(true);
                else
                    ((SelectorItemModel)timeModeItems.get(i)).setSelected(false);
            }

            timeModeText.setText(itemModel.getName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_tv_left:
            case R.id.title_iv_left:{
                ActivityUtils.finishWithSlideRight(this);
                break;
            }
            case R.id.device_correct_offset_plus_minus_layout:{
                // The items and the dialog are both built once. The initial selection follows the
                // stored offset's sign, and zero counts as plus.
                if (offsetItems == null)
                    offsetItems = createOffsetItems();

                if (offsetDialog == null){
                    offsetDialog = new SelectorDialog();
                    offsetDialog.setTitle(getString(R.string.program_property_temperature_offset_title),
                            getString(R.string.device_timer));
                    offsetDialog.setItems(offsetItems);
                    offsetDialog.setItemSelectListener(offsetSignListener);

                    if (deviceModel.getTimeOffset() >= 0)
                        offsetDialog.setSelection(0);
                    else
                        offsetDialog.setSelection(1);
                }

                // Prevents opening the dialog a second time while it is already shown.
                if (offsetDialog.isVisible())
                    return;

                offsetDialog.showOrAdd(this.getSupportFragmentManager());

                break;
            }
            case R.id.device_timezone:{
                java.util.Map map = new HashMap();
                map.put("Title", getString(R.string.settings_timer_zone));
                map.put("BackTitle", getString(R.string.device_timer));

                // The zone list is built on first use and then passed each time, so the selection
                // marks made in onActivityResult persist.
                if (timezoneItems == null){
                    timezoneItems = new ArrayList();
                    fillTimezones(timezoneItems);
                }

                map.put("Data", timezoneItems);

                ActivityUtils.startActivityForResultWithSlide(this,
                        CommonSelectorActivity.class, map, 1);
                break;
            }
            case R.id.device_time_mode:{
                java.util.Map map = new HashMap();
                map.put("Title", getString(R.string.settings_timer_mode));
                map.put("BackTitle", getString(R.string.device_timer));

                if (timeModeItems == null){
                    timeModeItems = new ArrayList();
                    fillTimeModes(timeModeItems);
                }

                map.put("Data", timeModeItems);

                ActivityUtils.startActivityForResultWithSlide(this,
                        CommonSelectorActivity.class, map, 2);

                break;
            }
            case R.id.send:{
                // When correction is on, the signed offset is saved into deviceModel and the
                // database before sending, so the next visit starts from this value.
                if (correctOffsetSwitch.isChecked()){
                    String offsetString = offsetValueEdit.getText().toString().trim();
                    int value_int = 0;
                    if (!StringUtils.isNullOrEmpty(offsetString))
                        value_int = Integer.parseInt(offsetString);

                    if (offsetPositive)
                        deviceModel.setTimeOffset(value_int);
                    else
                        deviceModel.setTimeOffset(-value_int);

                    DatabaseManager databaseManager = DatabaseManager.getInstance();
                    databaseManager.open(this);

                    device.updateDevice(databaseManager.getDatabase());

                    databaseManager.close();
                }

                // CommandType 50 is the time command. TimeMode repeats the selected mode index, 0
                // to 2, next to the full TimeSynParam.
                Map map = new HashMap();
                map.put("CommandType", 50);

                if (timeModeItems == null || ((SelectorItemModel)timeModeItems.get(0)).getSelected()){
                    map.put("TimeMode", 0);
                }
                else if (((SelectorItemModel)timeModeItems.get(1)).getSelected()){
                    map.put("TimeMode", 1);
                }
                else{
                    map.put("TimeMode", 2);
                }

                TimeSynParam timeSynParam = buildTimeSynParam();

                map.put("DateTime", timeSynParam);
                map.put("DeviceModel", this.deviceModel);

                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, map);

                break;
            }
        }
    }

    /**
     * Hides the Wi-Fi label when NetworkUtils returns an empty name.
     */
    private void showWifiSsid(){
        String wifiSsid = NetworkUtils.getWifiSsid(this);
        if (wifiSsid.equals(""))
            wifiSsidText.setVisibility(View.GONE);
        else{
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(wifiSsid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume so the label reflects the network after returning from other
        // screens.
        showWifiSsid();
    }
}
