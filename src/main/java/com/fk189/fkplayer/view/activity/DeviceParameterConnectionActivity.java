/*
 * Lets the user edit how a display's receiver boxes are wired to the card's numbered outputs (net
 * ids), and lets the user send, smart-connect or read back that wiring. The wiring lives in
 * connectSetting, which is parsed from and serialized back to JSON in deviceModel. Each
 * ConnectModel in its list holds one output's boxes, and entry 0 acts as a holding pool for boxes
 * not yet assigned to an output. Editing the box count, grid, box size or wiring type calls
 * regenerateLayout, which rebuilds the current output's boxes in one of eight serpentine orders
 * and then refreshes bounds through updateReceiveBounds. Sending, smart connection and read-back
 * each pass a parameter map to SendActivity, and read-back results return through onActivityResult
 * to reload the model.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.commu.core.CommuController;
import app.net.Logger;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.dataobj.ConnectCfgReadResult;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.ConnectItemModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.ItemModel;
import com.fk189.fkplayer.view.adapter.NetworkAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ReceiveCarNumberEditDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;

import app.util.ActivityUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every view registered in bindListeners, and implements the
 * diagram fragment's SettingsCallback so that fragment can call back into this screen.
 */
public class DeviceParameterConnectionActivity extends DeviceParameterBaseActivity implements View.OnClickListener, DeviceParameterConnectionDiagramFragment.SettingsCallback {
    private LinearLayout connectionDiagramLayout, longScreenLayout;
    private LinearLayout sendLayout, receiveInfoLayout;
    private TextView titleText, titleLeftText, readbackText;
    private TextView wifiSsidText;

    private ImageView titleLeftImage;

    private ImageView connectionType1Image,connectionType2Image,connectionType3Image,connectionType4Image,
            connectionType5Image,connectionType6Image,connectionType7Image,connectionType8Image;

    private RecyclerView networkList;
    private NetworkAdapter networkAdapter;

    private LinearLayout quickSettingsLayout, quickSettingsViewLayout;
    private TextView quickSettingsText;

    private LinearLayout receiveNumberLayout;
    private TextView receiveNumberText;

    private LinearLayout boxSizeLayout;
    private TextView boxSizeText;
    private EditText boxNumberEdit;

    /**
     * Index into connectSetting's connect list of the output being edited. It starts at 1 because
     * entry 0 holds unassigned boxes, and getConnectModel grows the list whenever this index is
     * past its end.
     */
    private int selectedNetId = 1;
    /**
     * Whole wiring configuration. loadDeviceData, saveSettings and both long-screen rebuilds
     * replace it, so references to its list or entries go stale after those calls.
     */
    ConnectSettingModel connectSetting = new ConnectSettingModel();
    /**
     * The ConnectModel that the layout methods write into. It stays null until loadDeviceData
     * runs, and refreshViews and the dialogs dereference it without a check.
     */
    private ConnectModel currentConnect = null;
    /**
     * Backing list for the output tabs. The same instance is handed to NetworkAdapter, so
     * initItemModels changes what the adapter shows and refreshViews must notify it afterwards.
     */
    private List itemList = new ArrayList<ItemModel>();

    /**
     * Selects which of the eight layout methods regenerateLayout runs. In this class only the
     * wiring-type dialog sets it, and no saved setting restores it.
     */
    int connectType = 1;    //1,2,3,4,5,6,7,8

    /**
     * Flipped after every click on the quick-settings header. While it is false, a click shows the
     * panel with the up icon; while it is true, a click hides the panel with the down icon.
     */
    private boolean quickSettingsCollapsed = true;
    /**
     * Set while code itself writes into boxNumberEdit, so the TextWatcher returns early instead of
     * calling regenerateLayout on a change the user did not make.
     */
    private boolean suppressListener = false;
    private Device.LongScreenOrientation longScreenOrientation = Device.LongScreenOrientation.None;

    // Create or destroy.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_parameter_connection);

        // bindViews must run first because every later step uses the fields it fills. refreshViews
        // runs last because it notifies the adapter created in initNetworkList and reads
        // currentConnect, which loadDeviceData must already have set.
        bindViews();
        bindListeners();
        setupToolbar();
        initNetworkList();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadDeviceData(boolean skipLoad) {
        super.loadDeviceData(skipLoad);

        // An empty saved string keeps the connectSetting already in memory instead of replacing it
        // with a parsed one.
        if (!StringUtils.isNullOrEmpty(deviceModel.getConnectSetting())) {
            connectSetting = (ConnectSettingModel)(new Gson().fromJson(deviceModel.getConnectSetting(), ConnectSettingModel.class));
            // The stored long-screen code maps to orientation as follows: 1 gives Horizontal, 2
            // gives Vertical, and any other value gives None.
            if (connectSetting.getLongScreen() == 1)
                longScreenOrientation = Device.LongScreenOrientation.Horizontal;
            else if (connectSetting.getLongScreen() == 2)
                longScreenOrientation = Device.LongScreenOrientation.Vertical;
            else
                longScreenOrientation = Device.LongScreenOrientation.None;
        }
        // getConnectModel pads the connect list up to selectedNetId, so even an empty parsed list
        // holds entries 0 and 1 after this call.
        currentConnect = getConnectModel(selectedNetId);

        // With skipLoad true, the read-back and device-parameter paths stop here, after re-parsing
        // and reselecting the current output.
        if (skipLoad) return;

        if (connectSetting == null) connectSetting = new ConnectSettingModel();
        // Guarantees that the connect list holds at least one entry.
        if (connectSetting.getConnectList().size() == 0) {
            ConnectModel connectModel = new ConnectModel();
            connectSetting.getConnectList().add(connectModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request code 1 is the code readBackSettings
        // uses.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1) {
            ConnectCfgReadResult connectCfgReadResult = null;
            if (data != null && data.hasExtra("ConnectCfgReadResult")) {
                connectCfgReadResult = (ConnectCfgReadResult)data.getSerializableExtra("ConnectCfgReadResult");
            }
            // Each extra is optional and applied on its own. The connection setting goes first, so
            // the reload inside applyDeviceParams parses the JSON just stored in deviceModel.
            if (connectCfgReadResult != null) applyConnectCfgResult(connectCfgReadResult);

            CardDeviceParamAllAX cardDeviceParamAll = null;
            if (data != null && data.hasExtra("CardDeviceParamAll")) {
                cardDeviceParamAll = (CardDeviceParamAllAX)data.getSerializableExtra("CardDeviceParamAll");
            }
            if (cardDeviceParamAll != null) {
                applyDeviceParams(cardDeviceParamAll);
            }
        }
    }

    // Change App Status.
    @Override
    public void onResume() {
        super.onResume();
        updateWifiSsid();
    }

    // Buttons.
    @Override
    public void onClick(View v) {
        // Every registered view is routed here by its id. The eight wiring-type images map to
        // types 1 to 8 in order.
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:{
                saveAndExit();
                break;
            }
            case R.id.send: {
                sendConnectSettings();
                break;
            }

            case R.id.device_parameter_quick_settings:{
                // The header's icon is swapped to match the new visibility. The compound drawable
                // needs explicit bounds, or it would not be drawn.
                if (!quickSettingsCollapsed){
                    quickSettingsViewLayout.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.common_icon_top);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    quickSettingsText.setCompoundDrawables(null,null,drawable,null);
                }
                else{
                    quickSettingsViewLayout.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.common_icon_down);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    quickSettingsText.setCompoundDrawables(null,null,drawable,null);
                }

                quickSettingsCollapsed = !quickSettingsCollapsed;
                break;
            }
            case R.id.device_parameter_receive_number:{
                showReceiveNumberDialog();
                break;
            }
            case R.id.device_parameter_box_size:{
                showBoxSizeDialog();
                break;
            }
            case R.id.property_parameter_connection_type1:{
                showConnectTypeDialog(1);
                break;
            }
            case R.id.property_parameter_connection_type2:{
                showConnectTypeDialog(2);
                break;
            }
            case R.id.property_parameter_connection_type3:{
                showConnectTypeDialog(3);
                break;
            }
            case R.id.property_parameter_connection_type4:{
                showConnectTypeDialog(4);
                break;
            }
            case R.id.property_parameter_connection_type5:{
                showConnectTypeDialog(5);
                break;
            }
            case R.id.property_parameter_connection_type6:{
                showConnectTypeDialog(6);
                break;
            }
            case R.id.property_parameter_connection_type7:{
                showConnectTypeDialog(7);
                break;
            }
            case R.id.property_parameter_connection_type8:{
                showConnectTypeDialog(8);
                break;
            }
            // The receive-info fragment is handed connectSetting and the tab list. When the
            // fragment stops, every output with a nonzero net id has its control rectangle and the
            // overall display size recomputed.
            case R.id.device_parameter_receive_info: {
                DeviceParameterConnectionReceiveFragment dialog = new DeviceParameterConnectionReceiveFragment();
                dialog.setSettingModel(connectSetting);
                dialog.setItemList(itemList);
                dialog.setStopListener(new DeviceParameterConnectionReceiveFragment.ConnectionStopListener() {
                    @Override
                    public void onFragmentStopped() {
                        //更新所有的限制框
                        for(int i=0;i<connectSetting.getConnectList().size();i++){
                            // Entries whose net id is 0 are skipped. getConnectModel(i) also
                            // resets each visited entry's net id to its index i.
                            if (connectSetting.getConnectList().get(i).getNetId()==0) continue;
                            updateReceiveBounds(getConnectModel(i));
                        }
                    }
                });

                if (dialog.isVisible())
                    return;

                dialog.showFragment(getSupportFragmentManager());
                break;
            }
            // The diagram fragment receives the setting, the selected output and the card's output
            // count. It reports changes back through the callback methods this class implements,
            // such as saveSettings.
            case R.id.device_parameter_connection_diagram: {
                DeviceParameterConnectionDiagramFragment dialog = new DeviceParameterConnectionDiagramFragment();
                dialog.setSettings(connectSetting);
                dialog.setNetId(selectedNetId);
                dialog.setNetCount(cardModel.getDisplayOut());

                if (dialog.isVisible())
                    return;

                dialog.showFragment(getSupportFragmentManager());
                break;
            }
            case R.id.settings_parameter_readback: {
                readBackSettings();
                break;
            }
        }
    }

    private void setupToolbar() {
        titleText.setText(getString(R.string.settings_parameter_connection));

        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setText(getString(R.string.settings_parameter_title));
        titleLeftImage.setVisibility(View.VISIBLE);

        // An anonymous LinearLayoutManager subclass sets horizontal orientation in its instance
        // initializer, so the output tabs lay out in a single sideways row.
        networkList.setLayoutManager(new LinearLayoutManager(this) {
            {
                setOrientation(LinearLayoutManager.HORIZONTAL);
            }
        });
    }

    private void refreshViews() {
        // Text written here must not reach the TextWatcher; otherwise, setting the box count would
        // rebuild the layout during a plain refresh.
        suppressListener = true;
        receiveNumberText.setText(currentConnect.getColumn() + "x" + currentConnect.getRow());
        boxSizeText.setText(connectSetting.getWidth() + "x" + connectSetting.getHeight());
        // The count shown is the size of the current output's receiver list, not columns times
        // rows. The two differ when the last line is partial, for example 10 boxes in a 4x3 grid.
        boxNumberEdit.setText(currentConnect.getReceiveList().size() + "");
        suppressListener = false;

        // Networks
        initItemModels(selectedNetId);
        // initItemModels only changes selection flags in the shared list, so the adapter must be
        // told to redraw.
        networkAdapter.notifyDataSetChanged();

        //没有长屏，隐藏长屏模式
        if(connectSetting.getLongScreen()!=0)
            longScreenLayout.setVisibility(View.VISIBLE);
        else
            longScreenLayout.setVisibility(View.GONE);
    }

    private void bindViews() {
        titleText = findViewById(R.id.title_tv_title);
        titleLeftText = findViewById(R.id.title_tv_left);
        titleLeftImage = findViewById(R.id.title_iv_left);

        networkList = findViewById(R.id.network_List);

        quickSettingsLayout = findViewById(R.id.device_parameter_quick_settings);
        quickSettingsViewLayout = findViewById(R.id.device_parameter_quick_settings_view);
        quickSettingsText = findViewById(R.id.device_parameter_quick_settings_tv);

        receiveNumberLayout = findViewById(R.id.device_parameter_receive_number);
        receiveNumberText = findViewById(R.id.device_parameter_receive_number_tv);

        boxSizeLayout = findViewById(R.id.device_parameter_box_size);
        boxSizeText = findViewById(R.id.device_parameter_box_size_tv);

        // This EditText holds the requested box count, even though its id ends in _tv.
        // getExpectedReceiveCount reads it.
        boxNumberEdit = findViewById(R.id.device_parameter_box_number_tv);

        connectionType1Image = findViewById(R.id.property_parameter_connection_type1);
        connectionType2Image = findViewById(R.id.property_parameter_connection_type2);
        connectionType3Image = findViewById(R.id.property_parameter_connection_type3);
        connectionType4Image = findViewById(R.id.property_parameter_connection_type4);
        connectionType5Image = findViewById(R.id.property_parameter_connection_type5);
        connectionType6Image = findViewById(R.id.property_parameter_connection_type6);
        connectionType7Image = findViewById(R.id.property_parameter_connection_type7);
        connectionType8Image = findViewById(R.id.property_parameter_connection_type8);

        receiveInfoLayout = findViewById(R.id.device_parameter_receive_info);
        connectionDiagramLayout = findViewById(R.id.device_parameter_connection_diagram);

        sendLayout = findViewById(R.id.send);

        wifiSsidText = findViewById(R.id.wifi_ssid);

        readbackText = findViewById(R.id.settings_parameter_readback);

        longScreenLayout = findViewById(R.id.device_longscreen_layout);
    }

    private void bindListeners() {
        titleLeftText.setOnClickListener(this);
        titleLeftImage.setOnClickListener(this);

        quickSettingsLayout.setOnClickListener(this);
        receiveNumberLayout.setOnClickListener(this);
        boxSizeLayout.setOnClickListener(this);

        connectionType1Image.setOnClickListener(this);
        connectionType2Image.setOnClickListener(this);
        connectionType3Image.setOnClickListener(this);
        connectionType4Image.setOnClickListener(this);
        connectionType5Image.setOnClickListener(this);
        connectionType6Image.setOnClickListener(this);
        connectionType7Image.setOnClickListener(this);
        connectionType8Image.setOnClickListener(this);

        connectionDiagramLayout.setOnClickListener(this);
        receiveInfoLayout.setOnClickListener(this);

        sendLayout.setOnClickListener(this);

        readbackText.setOnClickListener(this);

        // The box-count field drives the layout. After each user edit, a nonempty value rebuilds
        // the current output, while an empty value leaves the layout alone.
        boxNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressListener) return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressListener) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressListener) return;
                String cnt=s.toString();
                // Values of 99999 or more are clamped to 99999, with the cursor moved to the end.
                // The rewrite is suppressed so the watcher does not re-enter, and the return means
                // the clamp itself triggers no rebuild.
                if(!cnt.equals("")&&!cnt.trim().isEmpty()&&Integer.valueOf(cnt)>=99999){
                    suppressListener=true;
                    boxNumberEdit.setText("99999");
                    boxNumberEdit.setSelection(boxNumberEdit.getText().length());
                    suppressListener=false;
                    return;
                }
                // An empty field rebuilds nothing, so clearing the field to type a new number
                // keeps the old boxes until a digit is entered.
                if (s.toString().equals("") || s.toString().trim().isEmpty()) {
                    suppressListener = true;
                    suppressListener = false;
                } else {
                    // regenerateLayout may change rows or columns to fit the count, so the grid
                    // label is rewritten afterwards. For example, typing 10 with 4 columns under
                    // type 1 turns a 4x4 label into 4x3.
                    regenerateLayout();
                    suppressListener = true;
                    receiveNumberText.setText(currentConnect.getColumn() + "x" + currentConnect.getRow());
                    suppressListener = false;
                }
            }
        });
    }

    private void initNetworkList() {
        initItemModels(selectedNetId);
        networkAdapter = new NetworkAdapter(this, itemList);
        // Selecting a tab uses its adapter position directly as the net id and makes that entry
        // current.
        networkAdapter.setOnItemClickListener(new NetworkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedNetId = position;
                currentConnect = getConnectModel(position);

                suppressListener = true;
                // An output with no boxes gets a 0x0 grid, and the count field then reads 0. A
                // later regenerateLayout therefore takes its empty-grid branch.
                if (currentConnect.getReceiveList().size() == 0) {
                    currentConnect.setColumn(0);
                    currentConnect.setRow(0);
                }
                receiveNumberText.setText(currentConnect.getColumn() + "x" + currentConnect.getRow());
                boxNumberEdit.setText(currentConnect.getReceiveList().size() + "");
                suppressListener = false;
            }
        });

        networkList.setAdapter(networkAdapter);
    }
    //连接方式的色块
    final void resetConnectTypeColors() {

        // Paints all eight wiring-type images in the background color. highlightConnectType relies
        // on this to clear the previous choice.
        connectionType1Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType2Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType3Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType4Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType5Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType6Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType7Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        connectionType8Image.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
    }
    //修改连接方式色块
    final void highlightConnectType(int connectType) {
        // After clearing, only the image for a type from 1 to 8 turns blue; any other value leaves
        // no image highlighted.
        resetConnectTypeColors();
        switch (connectType) {
            case 1:
                connectionType1Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 2:
                connectionType2Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 3:
                connectionType3Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 4:
                connectionType4Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 5:
                connectionType5Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 6:
                connectionType6Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 7:
                connectionType7Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
            case 8:
                connectionType8Image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                break;
        }
    }
    //修改连接方式弹窗
    private void showConnectTypeDialog(final int index) {
        // Only the OK button is wired here. On OK, the dialog closes, the new type is highlighted
        // and stored in connectType, and the current output is rebuilt, in that order.
        ConfirmDialog dialog = ConfirmDialog.newInstance(1,getString(R.string.settings_parameter_connection_connect_type_message),"");
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        resetConnectTypeColors();
                        highlightConnectType(index);
                        connectType = index;
                        regenerateLayout();
                    }
                });
            }
        }).setShowPosition(0).showDialog(this.getSupportFragmentManager());
    }

    private void showReceiveNumberDialog() {
        // The dialog is prefilled with the current output's columns and rows.
        ReceiveCarNumberEditDialog dialog = ReceiveCarNumberEditDialog.newInstance(getString(R.string.settings_parameter_receive_number), currentConnect.getColumn(), currentConnect.getRow());
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String widthString = holder.getText2(R.id.width_edit);
                        String heightString = holder.getText2(R.id.height_edit);
                        // An empty field shows a message and keeps the dialog open, because the
                        // return comes before dismiss.
                        if(StringUtils.isNullOrEmpty(widthString)){
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_display_width_null));
                            return;
                        }
                        if(StringUtils.isNullOrEmpty(heightString)){
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_display_height_null));
                            return;
                        }
                        int sw = Integer.parseInt(widthString);
                        int sh = Integer.parseInt(heightString);

                        // The grid is stored, and the count field is set to columns times rows
                        // under suppression. regenerateLayout then sees a count that exactly fills
                        // the grid, so 5 by 2 gives 10 boxes with no row adjustment.
                        currentConnect.setColumn(sw);
                        currentConnect.setRow(sh);

                        suppressListener = true;
                        receiveNumberText.setText(sw + "x" + sh);
                        boxNumberEdit.setText((sw * sh) + "");
                        suppressListener = false;

                        regenerateLayout();

                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(this.getSupportFragmentManager());
    }

    private void showBoxSizeDialog() {
        // Edits the size of a single box. That size is shared by every output in connectSetting.
        ReceiveCarNumberEditDialog dialog = ReceiveCarNumberEditDialog.newInstance(getString(R.string.settings_parameter_box), connectSetting.getWidth(), connectSetting.getHeight());
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String widthString = holder.getText2(R.id.width_edit);
                        String heightString = holder.getText2(R.id.height_edit);
                        if(StringUtils.isNullOrEmpty(widthString)){
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_display_width_null));
                            return;
                        }
                        if(StringUtils.isNullOrEmpty(heightString)){
                            ActivityUtils.showConfirmDialog(getSupportFragmentManager(),getString(R.string.message_display_height_null));
                            return;
                        }
                        int w = Integer.parseInt(widthString);
                        int h = Integer.parseInt(heightString);

                        //长屏判断大小
                        if (connectSetting.getLongScreen() == 2) {
                            // For vertical long screens (code 2), the display width must be a
                            // whole number of boxes: a width of 256 accepts 64 but rejects 100.
                            // Horizontal long screens (code 1) check the height the same way.
                            if (connectSetting.getUiDisplayWidth() % w != 0) {
                                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_box_width_message));
                                return;
                            }
                        } else if (connectSetting.getLongScreen() == 1) {
                            if (connectSetting.getUiDisplayHeight() % h != 0) {
                                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_box_height_message));
                                return;
                            }
                        }
                        // An unchanged size closes the dialog without rebuilding anything.
                        if (w == connectSetting.getWidth() && h == connectSetting.getHeight()) {
                            dialog.dismiss();
                            return;
                        }

                        connectSetting.setWidth(w);
                        connectSetting.setHeight(h);

                        suppressListener = true;
                        boxSizeText.setText(w + "x" + h);
                        suppressListener = false;

                        // Long screens are rebuilt from scratch by applyHorizontalLongScreen or
                        // applyVerticalLongScreen, which replace connectSetting. The count field
                        // is then synced under suppression so the TextWatcher does not rebuild a
                        // second time. Other screens just rebuild the current output.
                        if (connectSetting.getLongScreen() == 1) {
                            applyHorizontalLongScreen(connectSetting.getUiDisplayWidth(), connectSetting.getUiDisplayHeight(),
                                    cardModel.getSingleMaxWidth(), cardModel.getSingleMaxHeight(), cardModel.getClusterWidth() * cardModel.getClusterHeight());
                            suppressListener = true;
                            boxNumberEdit.setText(currentConnect.getReceiveList().size() + "");
                            suppressListener = false;
                        } else if (connectSetting.getLongScreen() == 2) {
                            applyVerticalLongScreen(connectSetting.getUiDisplayWidth(), connectSetting.getUiDisplayHeight(),
                                    cardModel.getSingleMaxWidth(), cardModel.getSingleMaxHeight(), cardModel.getClusterWidth() * cardModel.getClusterHeight());
                            suppressListener = true;
                            boxNumberEdit.setText(currentConnect.getReceiveList().size() + "");
                            suppressListener = false;
                        } else {
                            regenerateLayout();
                        }

                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(this.getSupportFragmentManager());
    }

    final void regenerateLayout() {
        // An empty grid needs a shape first. With a nonzero requested count it defaults to 4x4;
        // otherwise it fits as many whole boxes as the display holds, at least one each way. For
        // example, a 640x480 display with 128x96 boxes gives 5 columns by 5 rows.
        if ((currentConnect.getColumn() * currentConnect.getRow()) == 0) {
            if(getExpectedReceiveCount()!=0){
                currentConnect.setColumn(4);
                currentConnect.setRow(4);
            }
            else{
                int width = connectSetting.getUiDisplayWidth() / connectSetting.getWidth();
                if (width == 0) width = 1;
                int height = connectSetting.getUiDisplayHeight() / connectSetting.getHeight();
                if (height == 0) height = 1;
                currentConnect.setRow(height);
                currentConnect.setColumn(width);
            }
        }

        // Types 1 to 4 fill row by row from a corner, and types 5 to 8 fill column by column. Each
        // type reverses direction on every line, so consecutive boxes are neighbours. Any other
        // type leaves the receiver list untouched.
        switch (connectType) {
            case 1: {
                layoutTopLeftRows();
                break;
            }
            case 2: {
                layoutTopRightRows();
                break;
            }
            case 3: {
                layoutBottomLeftRows();
                break;
            }
            case 4: {
                layoutBottomRightRows();
                break;
            }
            case 5: {
                layoutLeftTopColumns();
                break;
            }
            case 6: {
                layoutRightTopColumns();
                break;
            }
            case 7: {
                layoutLeftBottomColumns();
                break;
            }
            case 8: {
                layoutRightBottomColumns();
                break;
            }
        }

        // Bounds are recomputed after every rebuild, so the output's control rectangle and the
        // display size follow the new boxes.
        updateReceiveBounds(currentConnect);
    }

    private void updateReceiveBounds(ConnectModel connect) {
        // The output's control rectangle is the bounding box of its own boxes. An empty list
        // yields an all-zero rectangle.
        Rect rect = computeItemsBounds(connect.getReceiveList());
        connect.setControlX(rect.left);
        connect.setControlY(rect.top);
        connect.setControlWidth(rect.right - rect.left);
        connect.setControlHeight(rect.bottom - rect.top);

        // The display size is the bottom-right corner of the union of all outputs' boxes,
        // including entry 0. The origin is taken as 0,0, so boxes spanning x 64 to 320 give a
        // width of 320, not 256.
        List list = new ArrayList<ConnectItemModel>();
        for (ConnectModel connectModel : connectSetting.getConnectList()) {
            if (connectModel.getReceiveList().size() > 0)
                list.addAll(connectModel.getReceiveList());
        }
        Rect setRect = computeItemsBounds(list);
        connectSetting.setLcdWidth(setRect.right);
        connectSetting.setLcdHeight(setRect.bottom);

        connectSetting.setUiDisplayWidth(setRect.right);
        connectSetting.setUiDisplayHeight(setRect.bottom);
    }

    private void layoutTopLeftRows() {
        // Type 1 starts at the top-left box and runs the first row rightwards, the next row
        // leftwards, and so on downwards. With 3 columns of 64-wide boxes, row 0 gets x 0, 64, 128
        // and row 1 gets 128, 64, 0.
        currentConnect.getReceiveList().clear();
        int rows = currentConnect.getRow();
        int expected = getExpectedReceiveCount();
        //不满一行按一行
        if(expected!=0&&expected!=(currentConnect.getColumn()*currentConnect.getRow())){
            // When the requested count differs from the grid, rows become the count divided by
            // columns, rounded up, and are stored on the model; 10 boxes over 4 columns gives 3
            // rows. Only this variant skips the adjustment for a count of 0.
            if (expected % currentConnect.getColumn() == 0)
                rows = expected / currentConnect.getColumn();
            else
                rows = expected / currentConnect.getColumn() + 1;
            currentConnect.setRow(rows);
        }
        // Ids count up from 1 in wiring order, so each id gives the box's place along the
        // serpentine path.
        int id = 1;
        int top = 0;
        int left = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < currentConnect.getColumn(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());

                receive.setId(id++);

                // The count check comes before the add, so exactly the requested number of boxes
                // is kept. A partial last row holds only its leading boxes, and a count of 0
                // leaves the list empty.
                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                // Odd rows walk left and even rows walk right.
                if (i % 2 != 0)
                    left -= connectSetting.getWidth();
                else
                    left += connectSetting.getWidth();
            }

            // After a row, the cursor sits one box past the edge. Stepping back one box puts the
            // next row's first box directly below the last box placed.
            top += connectSetting.getHeight();
            if (i % 2 != 0)
                left += connectSetting.getWidth();
            else
                left -= connectSetting.getWidth();
        }
    }

    private void layoutTopRightRows() {
        // Type 2 mirrors type 1: it starts at the top-right box, and the first row runs leftwards.
        currentConnect.getReceiveList().clear();
        int id = 1;
        int top = 0;
        // The starting x is the last column's left edge; 4 columns of 64-wide boxes give 192.
        int left = (currentConnect.getColumn() - 1) * connectSetting.getWidth();
        int rows = currentConnect.getRow();
        int expected = getExpectedReceiveCount();
        //不满一行按一行
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getColumn() == 0)
                rows = expected / currentConnect.getColumn();
            else
                rows = expected / currentConnect.getColumn() + 1;
            currentConnect.setRow(rows);
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < currentConnect.getColumn(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (i % 2 == 0)
                    left -= connectSetting.getWidth();
                else
                    left += connectSetting.getWidth();
            }

            top += connectSetting.getHeight();
            if (i % 2 == 0)
                left += connectSetting.getWidth();
            else
                left -= connectSetting.getWidth();
        }
    }

    private void layoutBottomLeftRows() {
        // Type 3 starts at the bottom-left box and fills rows upwards, with the first of them
        // running rightwards.
        currentConnect.getReceiveList().clear();
        int rows = currentConnect.getRow();
        int expected = getExpectedReceiveCount();
        //不满一行按一行
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getColumn() == 0)
                rows = expected / currentConnect.getColumn();
            else
                rows = expected / currentConnect.getColumn() + 1;
            currentConnect.setRow(rows);
        }
        int id = 1;
        // top starts at the last row, computed from the adjusted row count. k counts the rows
        // already placed, so the direction alternates starting from the first row filled rather
        // than by row index.
        int top = connectSetting.getHeight() * (rows - 1);
        int left = 0;
        int k = 0;
        for (int i = rows - 1; i >= 0; i--, k++) {
            for (int j = 0; j < currentConnect.getColumn(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (k % 2 != 0)
                    left -= connectSetting.getWidth();
                else
                    left += connectSetting.getWidth();
            }

            top -= connectSetting.getHeight();
            if (k % 2 != 0)
                left += connectSetting.getWidth();
            else
                left -= connectSetting.getWidth();
        }
    }

    private void layoutBottomRightRows() {
        // Type 4 starts at the bottom-right box and fills rows upwards, with the first of them
        // running leftwards. A partial last row ends up as the top row.
        currentConnect.getReceiveList().clear();
        int rows = currentConnect.getRow();
        int expected = getExpectedReceiveCount();
        //不满一行按一行
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getColumn() == 0)
                rows = expected / currentConnect.getColumn();
            else
                rows = expected / currentConnect.getColumn() + 1;
            currentConnect.setRow(rows);
        }
        int id = 1;
        int left = (currentConnect.getColumn() - 1) * connectSetting.getWidth();
        int top = connectSetting.getHeight() * (rows - 1);
        int k = 0;
        for (int i = rows - 1; i >= 0; i--, k++) {
            for (int j = 0; j < currentConnect.getColumn(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (k % 2 == 0)
                    left -= connectSetting.getWidth();
                else
                    left += connectSetting.getWidth();
            }

            top -= connectSetting.getHeight();
            if (k % 2 == 0)
                left += connectSetting.getWidth();
            else
                left -= connectSetting.getWidth();
        }
    }

    private void layoutLeftTopColumns() {
        // Type 5 is the column form of type 1. It starts top-left, runs the first column downwards
        // and the next upwards, and moves one box right per column.
        currentConnect.getReceiveList().clear();
        int columns = currentConnect.getColumn();
        int expected = getExpectedReceiveCount();
        //不满一列按一列
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            // Here the row count stays fixed, and columns become the count divided by rows,
            // rounded up. For example, 7 boxes over 3 rows gives 3 columns, the last holding a
            // single box.
            if (expected % currentConnect.getRow() == 0)
                columns = expected / currentConnect.getRow();
            else
                columns = expected / currentConnect.getRow() + 1;
            currentConnect.setColumn(columns);
        }
        int id = 1;
        int top = 0;
        int left = 0;
        for (int i = 0; i < columns ; i++) {
            for (int j = 0; j < currentConnect.getRow(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (i % 2 != 0)
                    top -= connectSetting.getHeight();
                else
                    top += connectSetting.getHeight();
            }

            left += connectSetting.getWidth();
            if (i % 2 != 0)
                top += connectSetting.getHeight();
            else
                top -= connectSetting.getHeight();
        }
    }

    private void layoutRightTopColumns() {
        // Type 6, judging by its coordinates, starts at the bottom-left box, runs the first column
        // upwards, and moves right one column at a time.
        currentConnect.getReceiveList().clear();
        int id = 1;
        // The starting y is the last row's top edge. It is computed from the row count, which the
        // column adjustment below never changes.
        int top = (currentConnect.getRow() - 1) * connectSetting.getHeight();
        int left = 0;
        int columns = currentConnect.getColumn();
        int expected = getExpectedReceiveCount();
        //不满一列按一列
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getRow() == 0)
                columns = expected / currentConnect.getRow();
            else
                columns = expected / currentConnect.getRow() + 1;
            currentConnect.setColumn(columns);
        }
        for (int i = 0; i < columns ; i++) {
            for (int j = 0; j < currentConnect.getRow(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (i % 2 == 0)
                    top -= connectSetting.getHeight();
                else
                    top += connectSetting.getHeight();
            }

            left += connectSetting.getWidth();
            if (i % 2 == 0)
                top += connectSetting.getHeight();
            else
                top -= connectSetting.getHeight();
        }
    }

    private void layoutLeftBottomColumns() {
        // Type 7 starts at the top-right box, runs the first column downwards, and moves left one
        // column at a time.
        currentConnect.getReceiveList().clear();
        int columns = currentConnect.getColumn();
        int expected = getExpectedReceiveCount();
        //不满一列按一列
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getRow() == 0)
                columns = expected / currentConnect.getRow();
            else
                columns = expected / currentConnect.getRow() + 1;
            currentConnect.setColumn(columns);
        }
        int id = 1;
        int top = 0;
        // The starting x uses the adjusted column count, so a partial final column lands at x 0.
        int left = connectSetting.getWidth() * (columns - 1);
        int k = 0;
        for (int i = columns - 1; i >= 0; i--, k++) {
            for (int j = 0; j < currentConnect.getRow(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (k % 2 != 0)
                    top -= connectSetting.getHeight();
                else
                    top += connectSetting.getHeight();
            }

            left -= connectSetting.getWidth();
            if (k % 2 != 0)
                top += connectSetting.getHeight();
            else
                top -= connectSetting.getHeight();
        }
    }

    private void layoutRightBottomColumns() {
        // Type 8 starts at the bottom-right box, runs the first column upwards, and moves left one
        // column at a time.
        currentConnect.getReceiveList().clear();
        int columns = currentConnect.getColumn();
        int expected = getExpectedReceiveCount();
        //不满一列按一列
        if (expected != (currentConnect.getColumn() * currentConnect.getRow())) {
            if (expected % currentConnect.getRow() == 0)
                columns = expected / currentConnect.getRow();
            else
                columns = expected / currentConnect.getRow() + 1;
            currentConnect.setColumn(columns);
        }
        int id = 1;
        int left = connectSetting.getWidth() * (columns - 1);
        int top = connectSetting.getHeight() * (currentConnect.getRow() - 1);
        int k = 0;
        for (int i = columns - 1; i >= 0; i--, k++) {
            for (int j = 0; j < currentConnect.getRow(); j++) {
                ConnectItemModel receive = new ConnectItemModel();
                receive.setNetId(selectedNetId);
                receive.setX(left);
                receive.setY(top);
                receive.setWidth(connectSetting.getWidth());
                receive.setHeight(connectSetting.getHeight());
                receive.setId(id++);

                if(currentConnect.getReceiveList().size()>=expected) return;
                currentConnect.getReceiveList().add(receive);

                if (k % 2 == 0)
                    top -= connectSetting.getHeight();
                else
                    top += connectSetting.getHeight();
            }

            left -= connectSetting.getWidth();
            if (k % 2 == 0)
                top += connectSetting.getHeight();
            else
                top -= connectSetting.getHeight();
        }
    }

    @Override
    public boolean sendSettings(ConnectSettingModel saveSetting, boolean forceWait, boolean showSending) {
        // With forceWait, the calling thread polls every 100 ms until the communication driver is
        // free, blocking for as long as the driver stays busy. Without it, a busy driver shows a
        // message and the call returns false at once.
        try {
            if (forceWait) {
                while (CommuController.getInstance().isDriverBusy()) {
                    Logger.logDebug("================exit smart connect wait commu finish");
                    Thread.sleep(100);
                }
            } else {
                if (CommuController.getInstance().isDriverBusy()) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_sending));
                    Logger.logDebug("================exit smart commu running");
                    return false;
                }
            }
            Logger.logDebug("================exit smart connect");
            // showSending chooses between launching SendActivity with command 2060 and the device
            // model, or starting the same command directly on CommuController with no screen.
            if (showSending) {
                Map paramMap = new HashMap();
                paramMap.put("CommandType", 2060);
                paramMap.put("DeviceModel", deviceModel);
                ActivityUtils.startActivityNoAnimation(this, SendActivity.class, paramMap);
            }
            else {
                CommuController.getInstance().initialize(device.getContext(), 2060, deviceModel, null);
                CommuController.getInstance().sendQuery(device);
            }
            Logger.logDebug("================exit smart connect <==================");
            return true;
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void saveSettings(ConnectSettingModel setting, int netId) {
        // Adopts the setting and output chosen elsewhere as the new state. getConnectModel may pad
        // the adopted list to reach netId before the views are refreshed.
        connectSetting = setting;
        selectedNetId = netId;
        currentConnect = getConnectModel(netId);
        refreshViews();
    }

    private void updateWifiSsid() {
        // Called on every resume, so the label tracks Wi-Fi changes made while the screen was
        // away. An empty name hides the label.
        String SSID = NetworkUtils.getWifiSsid(this);
        if (SSID.equals("")) {
            wifiSsidText.setVisibility(View.GONE);
        } else {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(SSID);
        }
    }

    @Override
    public boolean startSmartConnection(ConnectSettingModel saveSetting, int showSending) {
        // Refuses while the communication driver is busy, returning false after showing a message.
        if (CommuController.getInstance().isDriverBusy()) {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.string_commu_sts_sending));
            Logger.logDebug("================enter smart commu running");
            return false;
        }

        Logger.logDebug("===================enter smart connect");
        //读取的发送数据中是否有数据
        boolean isHave = false;
        //读取发送数据中
        ConnectSettingModel setting = connectSetting;
        // Entry 0 holds unassigned boxes, so a setting needs more than one entry, and at least one
        // entry from index 1 on must have boxes. Each failure shows its own message and returns
        // false.
        if (setting.getConnectList().size() > 1) {
            for (int i = 1; i < setting.getConnectList().size(); i++) {
                if (setting.getConnectList().get(i).getReceiveList().size() > 0) {
                    isHave = true;
                    break;
                }
            }
        } else {
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message4));
            return false;
        }

        if (isHave)
        {
            // connectSetting is serialized and passed as Param1 with command 2059, together with
            // showSending and the card's output count.
            String settingText = new Gson().toJson(setting);

            Map paramMap = new HashMap();
            paramMap.put("CommandType", 2059);
            paramMap.put("DeviceModel", deviceModel);
            paramMap.put("CardModel", cardModel);
            paramMap.put("Param1", settingText);
            paramMap.put("Param2", showSending);
            paramMap.put("Param3", cardModel.getDisplayOut());
            ActivityUtils.startActivityNoAnimation(this, SendActivity.class, paramMap);
            Logger.logDebug("===================enter smart connect end<=====");
        }
        else{
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message5));
            return false;
        }

        return true;
    }

    private void sendConnectSettings() {
        // The display size and JSON are written into deviceModel before validation, so they change
        // in memory even when a check below stops the send. saveDeviceSettings runs only after
        // every check passes.
        deviceModel.setUiDisplayWidth(connectSetting.getUiDisplayWidth());
        deviceModel.setUiDisplayHeight(connectSetting.getUiDisplayHeight());
        Gson gson = new Gson();
        String settingText = gson.toJson(connectSetting, ConnectSettingModel.class);
        deviceModel.setConnectSetting(settingText);

        // Boxes still in entry 0 are unassigned, and any box there blocks the send.
        if(getConnectModel(0).getReceiveList().size()>0){
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message1));
            return;
        }

        // Counts boxes on outputs with a nonzero net id, stopping at the first nonempty one. A
        // total of zero means nothing is wired.
        int count=0;
        for(ConnectModel connectModel:connectSetting.getConnectList()){
            if (connectModel.getNetId()==0) continue;
            count+=connectModel.getReceiveList().size();
            if(count>0) break;
        }
        if(count==0){
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message2));
            return;
        }

        // The orientation comes from the device and card, not from the field set in
        // loadDeviceData, which this local hides.
        Device.LongScreenOrientation longScreenOrientation = device.getLongScreenOrientation(cardModel);
        ConnectSettingModel sendSetting = connectSetting;
        if (longScreenOrientation == Device.LongScreenOrientation.Horizontal || longScreenOrientation == Device.LongScreenOrientation.Vertical) {
            // Because && short-circuits, the assignment inside this condition runs only when
            // getLcdMode() is 0. From then on sendSetting refers to the object returned by
            // device.getLcdConnectSetting(), and the loops and LCD sizes below read that object.
            if(cardModel.getLcdMode()==0&&((sendSetting = device.getLcdConnectSetting()).getLcdWidth()*sendSetting.getLcdHeight()>cardModel.getClusterWidth()*cardModel.getClusterHeight()
                    ||sendSetting.getLcdWidth()>cardModel.getSingleMaxWidth()||sendSetting.getLcdHeight()>cardModel.getSingleMaxHeight())){
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message3));
                return;
            }
            // Each output's control rectangle must fit inside the device's UI display size, and
            // its area must not exceed device.getClusterArea(cardModel). The area message shows
            // the size, for example 320x160.
            for(ConnectModel connectModel:sendSetting.getConnectList()){
                if (connectModel.getNetId()==0) continue;
                //不能超过总宽，总高
                if(connectModel.getControlX()+connectModel.getControlWidth()>deviceModel.getUiDisplayWidth()||connectModel.getControlY()+connectModel.getControlHeight()>deviceModel.getUiDisplayHeight()) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message3));
                    return;
                }
                //超过面积
                if((connectModel.getControlWidth()*connectModel.getControlHeight())>device.getClusterArea(cardModel)){
                    String message=String.format("%dx%d",connectModel.getControlWidth(),connectModel.getControlHeight());
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), String.format(getString(R.string.settings_connection_out_message),message));
                    return;
                }
            }
        } else {
            // The same two checks as the long-screen branch, run on connectSetting.
            for(ConnectModel connectModel:connectSetting.getConnectList()){
                if (connectModel.getNetId()==0) continue;
                //不能超过总宽，总高
                if(connectModel.getControlX()+connectModel.getControlWidth()>deviceModel.getUiDisplayWidth()||connectModel.getControlY()+connectModel.getControlHeight()>deviceModel.getUiDisplayHeight()) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.settings_parameter_connection_message3));
                    return;
                }
                //超过面积
                if((connectModel.getControlWidth()*connectModel.getControlHeight())>device.getClusterArea(cardModel)){
                    String message=String.format("%dx%d",connectModel.getControlWidth(),connectModel.getControlHeight());
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), String.format(getString(R.string.settings_connection_out_message),message));
                    return;
                }
            }
        }


        // Long screens report the LCD size of the setting just checked as the display size, while
        // other screens use the UI size. Settings are saved before SendActivity starts with
        // command 2050.
        if (longScreenOrientation == Device.LongScreenOrientation.Horizontal || longScreenOrientation == Device.LongScreenOrientation.Vertical) {
            deviceModel.setDisplayWidth(sendSetting.getLcdWidth());
            deviceModel.setDisplayHeight(sendSetting.getLcdHeight());
        } else {
            deviceModel.setDisplayWidth(deviceModel.getUiDisplayWidth());
            deviceModel.setDisplayHeight(deviceModel.getUiDisplayHeight());
        }
        saveDeviceSettings();

        Map paramMap = new HashMap();
        paramMap.put("CommandType", 2050);
        paramMap.put("DeviceModel", deviceModel);
        paramMap.put("CardModel", cardModel);
        ActivityUtils.startActivityNoAnimation(this, SendActivity.class, paramMap);
    }

    private void applyDeviceParams(CardDeviceParamAllAX cardDeviceParamAll) {
        // If the device rejects the card parameters, an unsupported message appears and the screen
        // is left unchanged. With no device, the reload below still happens.
        if (device != null && cardDeviceParamAll != null) {
            if (!device.applyCardParam(cardDeviceParamAll)) {
                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.device_parameter_unsupport));
                return;
            }
        }

        // loadDeviceData(true) re-parses deviceModel's JSON and reselects the current output
        // without the skipped steps, and then the views follow.
        loadDeviceData(true);
        refreshViews();
    }

    private void readBackSettings() {
        // Starts SendActivity with command 2560 and ReturnData so that it returns results. Request
        // code 1 routes those results to onActivityResult.
        Map paramMap = new HashMap();
        paramMap.put("CommandType", 2560);
        paramMap.put("DeviceModel", deviceModel);
        paramMap.put("ReturnData", true);
        ActivityUtils.startActivityForResultNoAnimation(this, SendActivity.class, paramMap, 1);
    }

    private void applyConnectCfgResult(ConnectCfgReadResult connectCfgReadResult) {
        // The read-back JSON must land in deviceModel first, because loadDeviceData parses the
        // setting from there.
        deviceModel.setConnectSetting(connectCfgReadResult.ConnectSetting);
        loadDeviceData(true);
        refreshViews();
    }

    private void applyHorizontalLongScreen(int width, int height, int mw, int mh, int singleMaxLength) {
        // oldWidth is the number of box rows that fit the height, at least 1. oldHeight is the
        // total box count: whole boxes across the width times those rows. If the width holds no
        // whole box but leaves a remainder, one column is kept.
        int oldWidth = height / connectSetting.getHeight();
        if (oldWidth == 0) oldWidth = 1;
        int oldHeight = width / connectSetting.getWidth() * oldWidth;
        if (width % connectSetting.getWidth() != 0 && oldHeight == 0) {
            oldHeight += oldWidth;
        }

        // A fresh setting replaces connectSetting, so every output's previous boxes are dropped.
        // Only the long-screen code, box size and display size carry over.
        ConnectSettingModel connectSettingModel = new ConnectSettingModel();
        connectSettingModel.setLongScreen(1);
        connectSettingModel.setWidth(connectSetting.getWidth());
        connectSettingModel.setHeight(connectSetting.getHeight());
        connectSettingModel.setUiDisplayWidth(width);
        connectSettingModel.setUiDisplayHeight(height);
        connectSetting = connectSettingModel;

        // The new boxes are first queued in entry 0 and then moved out one by one in the loop
        // below.
        ConnectModel connectModel = getConnectModel(0);
        for (int i = 0; i < oldHeight; i++) {
            ConnectItemModel receive = new ConnectItemModel();
            receive.setWidth(connectSetting.getWidth());
            receive.setHeight(connectSetting.getHeight());
            connectModel.getReceiveList().add(receive);
        }
        // The fold length is the mw argument, and the UI size is snapped to whole boxes.
        connectSetting.setFoldLength(mw);
        connectSetting.setUiDisplayWidth(connectSetting.getWidth() * oldHeight / oldWidth);
        connectSetting.setUiDisplayHeight(connectSetting.getHeight() * oldWidth);

        // The current output takes a grid of oldWidth rows by total divided by rows columns.
        currentConnect = getConnectModel(selectedNetId);
        currentConnect.setRow(oldWidth);
        currentConnect.setColumn(oldHeight / oldWidth);

        int cx = 0;
        int cy = 0;
        int col = 0;
        int row = 0;
        // Boxes fill column by column, top to bottom, with x clamped so no box passes the UI
        // width. The loop ends only because assignToConnect removes each box from entry 0.
        while (connectModel.getReceiveList().size() > 0) {
            ConnectItemModel receive = (ConnectItemModel) connectModel.getReceiveList().get(0);
            cx = connectSetting.getWidth() * col;
            if (cx + connectSetting.getWidth() > connectSetting.getUiDisplayWidth())
                cx = connectSetting.getUiDisplayWidth() - connectSetting.getWidth();
            cy = connectSetting.getHeight() * row;
            receive.setX(cx);
            receive.setY(cy);
            row++;
            if (row >= oldWidth) {
                row = 0;
                col++;
            }

            assignToConnect(receive);
        }

        // updateReceiveBounds also writes the LCD size, so the LCD values below must come after it
        // to take effect.
        updateReceiveBounds(currentConnect);

        // The LCD width is mw, and the LCD height is the original height times the number of
        // mw-wide folds, rounded up. Example: width 1000, height 64, 128x64 boxes, mw 512 gives 7
        // boxes and UI 896x64; folds are 1000/512 = 1 plus a remainder, so 2, and the LCD is
        // 512x128.
        connectSetting.setLcdWidth(mw);

        int value = width / mw;
        if (width % mw != 0) value++;
        connectSetting.setLcdHeight(height * value);
    }

    private void applyVerticalLongScreen(int width, int height, int mw, int mh, int singleMaxLength) {
        // This is the transposed form of the horizontal rebuild. oldWidth is the number of whole
        // box columns across the width, at least 1, and oldHeight is whole box rows times those
        // columns.
        int oldWidth = width / connectSetting.getWidth();
        if (oldWidth == 0) oldWidth = 1;
        int oldHeight = height / connectSetting.getHeight() * oldWidth;
        if (height % connectSetting.getHeight() != 0 && oldHeight == 0) {
            oldHeight += oldWidth;
        }

        ConnectSettingModel connectSettingModel = new ConnectSettingModel();
        connectSettingModel.setLongScreen(2);
        connectSettingModel.setWidth(connectSetting.getWidth());
        connectSettingModel.setHeight(connectSetting.getHeight());
        connectSettingModel.setUiDisplayWidth(width);
        connectSettingModel.setUiDisplayHeight(height);
        connectSetting = connectSettingModel;

        ConnectModel connectModel = getConnectModel(0);
        for (int i = 0; i < oldHeight; i++) {
            ConnectItemModel receive = new ConnectItemModel();
            receive.setWidth(connectSetting.getWidth());
            receive.setHeight(connectSetting.getHeight());
            connectModel.getReceiveList().add(receive);
        }
        connectSetting.setFoldLength(mh);
        connectSetting.setUiDisplayWidth(connectSetting.getWidth() * oldWidth);
        connectSetting.setUiDisplayHeight(connectSetting.getHeight() * oldHeight / oldWidth);

        currentConnect = getConnectModel(selectedNetId);
        currentConnect.setRow(oldHeight / oldWidth);
        currentConnect.setColumn(oldWidth);

        int cx = 0;
        int cy = 0;
        int col = 0;
        int row = 0;
        // Boxes fill row by row, left to right, with y clamped inside the UI height. Each
        // assignToConnect call removes the box from entry 0, which is what ends the loop.
        while (connectModel.getReceiveList().size() > 0) {
            ConnectItemModel receive = (ConnectItemModel) connectModel.getReceiveList().get(0);
            cx = connectSetting.getWidth() * col;
            cy = connectSetting.getHeight() * row;
            if (cy + connectSetting.getHeight() > connectSetting.getUiDisplayHeight())
                cy = connectSetting.getUiDisplayHeight() - connectSetting.getHeight();
            receive.setX(cx);
            receive.setY(cy);
            col++;
            if (col >= oldWidth) {
                col = 0;
                row++;
            }

            assignToConnect(receive);
        }

        updateReceiveBounds(currentConnect);

        // Example: width 64, height 1000, 64x128 boxes, mh 512 gives 7 boxes and UI 64x896; folds
        // are 2, so the LCD is 128x512.
        connectSetting.setLcdHeight(mh);

        int value = height / mh;
        if (height % mh != 0) value++;
        connectSetting.setLcdWidth(width * value);
    }

    private int getExpectedReceiveCount() {
        // The requested box count is the field's number. It falls back to columns times rows when
        // the field is empty or not yet bound.
        if (boxNumberEdit == null ||
            StringUtils.isNullOrEmpty(boxNumberEdit.getText().toString()))
            return currentConnect.getColumn() * currentConnect.getRow();
        else
            return Integer.parseInt(boxNumberEdit.getText().toString());
    }

    private ConnectModel getConnectModel(int netId) {
        //如果当前协议录入数达到要求的数量，则新增协议内容
        if(netId>connectSetting.getConnectList().size()-1){
            // Appends entries until index netId exists, and each new entry gets its own index as
            // its net id. Entries appended at index 2 or above copy row and column from entry 0;
            // for example, with one entry, asking for 2 adds entries 1 and 2.
            int start=connectSetting.getConnectList().size()-1;
            for(int i=start;i<netId;i++){
                ConnectModel connectModel=new ConnectModel();
                //复制第一个数据的行列内容
                if(i>0){
                    connectModel.setRow(connectSetting.getConnectList().get(0).getRow());
                    connectModel.setColumn(connectSetting.getConnectList().get(0).getColumn());
                }
                connectModel.setNetId(i+1);
                connectSetting.getConnectList().add(connectModel);
            }
        }
        // The returned entry's net id is forced to its index. An entry with a zero row or column
        // inherits entry 0's grid.
        ConnectModel connectModel = connectSetting.getConnectList().get(netId);
        connectModel.setNetId(netId);

        if (connectModel.getColumn() == 0 || connectModel.getRow() == 0) {
            connectModel.setRow(connectSetting.getConnectList().get(0).getRow());
            connectModel.setColumn(connectSetting.getConnectList().get(0).getColumn());
        }

        return connectModel;
    }

    private Rect computeItemsBounds(List list) {
        // left and top start at Integer.MAX_VALUE and right and bottom start at 0, so the first
        // box sets them. An empty list returns an all-zero Rect instead of those starting values.
        Rect rect = new Rect();
        int left = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            RectF rectF = toRectF((ConnectItemModel) list.get(i), 1);
            left = (int) Math.min(left, rectF.left);
            right = (int) Math.max(right, ((ConnectItemModel) list.get(i)).getX() + ((ConnectItemModel) list.get(i)).getWidth());

            top = (int) Math.min(top, ((ConnectItemModel) list.get(i)).getY());
            bottom = (int) Math.max(bottom, ((ConnectItemModel) list.get(i)).getY() + ((ConnectItemModel) list.get(i)).getHeight());
        }
        if (list.size() > 0) rect = new Rect(left, top, right, bottom);

        return rect;
    }

    /**
     * Scales a box's position and size by zoom. computeItemsBounds passes 1 and uses only the left
     * edge of the result.
     */
    private RectF toRectF(ConnectItemModel rect, float zoom) {
        float left = rect.getX() * zoom;
        float right = rect.getWidth() * zoom + left;
        float top = rect.getY() * zoom;
        float bottom = rect.getHeight() * zoom + top;
        return new RectF(left, top, right, bottom);
    }

    private void initItemModels(int selectNet) {
        // The tab list is built only once: tab 1 always, and tab 2 only when the card has more
        // than one output. Later calls just move the selection to the tab whose value equals
        // selectNet, and no tab is selected for any other value.
        if (itemList.size() == 0) {
            ItemModel itemModel1 = new ItemModel();
            itemModel1.setName("1");
            itemModel1.setValue(1);
            itemModel1.setColor(Color.parseColor("#ff8000"));
            itemList.add(itemModel1);

            if (cardModel.getDisplayOut() > 1) {
                ItemModel itemModel2 = new ItemModel();
                itemModel2.setName("2");
                itemModel2.setValue(2);
                itemModel2.setColor(Color.parseColor("#c00000"));
                itemList.add(itemModel2);
            }
        }

        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            ItemModel itemModel = (ItemModel)iterator.next();
            if (itemModel.getValue() == selectNet) itemModel.setSelected(true);
            else itemModel.setSelected(false);
        }
    }

    private void assignToConnect(ConnectItemModel receive) {
        // A box without a net id is claimed by the selected output.
        int netId = receive.getNetId();
        if (netId == 0) {
            netId = selectedNetId;
            receive.setNetId(netId);
        }

        // currentConnect is used unless the box belongs to another output, in which case
        // getConnectModel fetches that output and pads the list to it if needed.
        ConnectModel connectModel = currentConnect;
        if (connectModel.getNetId() != netId) {
            connectModel = getConnectModel(netId);
        }
        receive.setSelected(true);
        // Boxes without an id are numbered by their position in the target list, starting at 1.
        if (receive.getId() == 0) receive.setId(connectModel.getReceiveList().size() + 1);

        connectModel.getReceiveList().add(receive);

        // Removing the box from entry 0 is what lets the long-screen loops finish.
        ConnectModel model0 = getConnectModel(0);
        if (model0 != null && model0.getReceiveList().contains(receive))
            model0.getReceiveList().remove(receive);
    }

    // Save configuration.
    private void saveAndExit() {
        // Exiting copies the device's UI size into the setting, the reverse direction from
        // sendConnectSettings, then stores the JSON, saves, and closes with a slide-right
        // animation without sending anything.
        connectSetting.setUiDisplayWidth(deviceModel.getUiDisplayWidth());
        connectSetting.setUiDisplayHeight(deviceModel.getUiDisplayHeight());
        Gson gson = new Gson();
        String settingText = gson.toJson(connectSetting, ConnectSettingModel.class);
        deviceModel.setConnectSetting(settingText);

        saveDeviceSettings();
        ActivityUtils.finishWithSlideRight(this);
    }
}
