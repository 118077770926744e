/*
 * Lets the user pick one device from a list, set two checkbox options and report the choice to a
 * callback. Row taps keep exactly one SelectorItemModel selected and record its position in
 * selectedIndex, and OK reads that position to take the device ID from value1. Before calling
 * back, OK checks that CardInfo finds a card for that device and shows an unknown-device message
 * if not. The view is inflated once and reused. setDevices must come before the first
 * onCreateView, because the adapter is built from the list held then.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.SelectorDeviceAdapter;

import java.util.ArrayList;

import app.util.ActivityUtils;

public class SelectDeviceDialog extends FKPropertyDialog implements View.OnClickListener {

    private ListView deviceList;
    private LinearLayout adaptiveLayout;
    private CheckBox adaptiveCheckBox;
    private LinearLayout clearContentLayout;
    private CheckBox clearContentCheckBox;
    private TextView okButton;
    private TextView cancelButton;

    protected View rootView;

    private Activity activity;

    // 数据
    ArrayList devices = new ArrayList<SelectorItemModel>();

    // 适配器
    private SelectorDeviceAdapter adapter;

    // 当前索引
    private int selectedIndex = 0;

    // 回调函数
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(String deviceID, boolean adaptive, boolean clearContent);
    }

    private OnDeviceSelectedListener callback = null;


    // 绑定视图
    private void bindViews() {
        deviceList = (ListView)rootView.findViewById(R.id.send_device_list);

        adaptiveLayout = (LinearLayout)rootView.findViewById(R.id.device_adaptive_layout);
        adaptiveCheckBox = (CheckBox)rootView.findViewById(R.id.device_adaptive);

        clearContentLayout = (LinearLayout)rootView.findViewById(R.id.device_clear_content_layout);
        clearContentCheckBox = (CheckBox)rootView.findViewById(R.id.device_clear_content);

        okButton = rootView.findViewById(R.id.btn_ok);
        cancelButton = rootView.findViewById(R.id.cancel);

    }

    // 初始默认视图状态
    private void initDefaults() {

    }

    // 建立适配器，绑定数据
    private void setupAdapter() {
        adapter = new SelectorDeviceAdapter(activity, devices);
        deviceList.setAdapter(adapter);
    }

    // 绑定事件处理函数
    private void bindListeners() {
        deviceList.setOnItemClickListener(itemClickListener);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        adaptiveLayout.setOnClickListener(this);
        clearContentLayout.setOnClickListener(this);
    }

    /**
     * Walks the whole list so the tapped row becomes the only selected one; for example, tapping
     * row 2 of 4 clears rows 0, 1 and 3. notifyDataSetChanged then redraws the rows with the new
     * flags.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

            for (int i = 0; i < devices.size(); i++) {
                if (i == index) {
                    ((SelectorItemModel) devices.get(i)).setSelected(true);
                    selectedIndex = i;
                } else {
                    ((SelectorItemModel) devices.get(i)).setSelected(false);
                }
            }

            adapter.notifyDataSetChanged();

        }
    };

    public void setCallback(OnDeviceSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.btn_ok: {
                // selectedIndex starts at 0, so without a tap the first device is used. The list
                // must then hold at least one item, or get throws.
                if (callback != null) {
                    DeviceModel device = new DeviceModel();
                    device.setDeviceID(((SelectorItemModel)devices.get(selectedIndex)).getValue1());
                    // The card is looked up by the card ID the new DeviceModel reports after its
                    // device ID is set. When no card is found the dialog stays open and the
                    // message is shown through the support fragment manager, which requires the
                    // host to be a FragmentActivity.
                    CardInfo cardInfo = new CardInfo(activity, device.getCardID());
                    if (cardInfo.getCard() == null) {
                        ActivityUtils.showConfirmDialog(((FragmentActivity)activity).getSupportFragmentManager(), activity.getString(R.string.message_device_unknown));
                        return;
                    }

                    // Both checkbox states are read now, after any toggling through their rows.
                    callback.onDeviceSelected(((SelectorItemModel)devices.get(selectedIndex)).getValue1(), adaptiveCheckBox.isChecked(), clearContentCheckBox.isChecked());
                }

                // Reached with or without a callback, so OK always closes once the card check
                // passes.
                dismiss();
                break;
            }

            case R.id.cancel: {
                dismiss();
                break;
            }

            // A tap anywhere on the option row flips its checkbox, so the whole row works as the
            // toggle.
            case R.id.device_adaptive_layout: {
                adaptiveCheckBox.setChecked(!adaptiveCheckBox.isChecked());
                break;
            }

            case R.id.device_clear_content_layout: {
                clearContentCheckBox.setChecked(!clearContentCheckBox.isChecked());
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {

            activity = getActivity();

            // Runs only on the first call. Later calls reuse the cached rootView after detaching
            // it from its old parent, since a view can have only one parent.
            rootView = inflater.inflate(R.layout.select_device, container, false);

            bindViews();

            initDefaults();

            setupAdapter();

            bindListeners();

        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        setDimAmount(0.3f);
        setMargin(20);
        setOutCancel(false);
        setShowPosition(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback = null;
    }

    /**
     * Replaces only the list reference. The adapter is created from whichever list this field
     * holds when onCreateView first runs.
     */
    public void setDevices(ArrayList devices) {
        this.devices = devices;
    }
}
