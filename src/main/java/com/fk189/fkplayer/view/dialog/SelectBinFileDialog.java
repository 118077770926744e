/*
 * Shows a list of upgrade items and hands the first one marked as selected to a callback when OK
 * is pressed. The caller supplies items through setItems and the callback through setCallback
 * before the view is built. onCreateView inflates once, binds views, builds the adapter over the
 * current list and wires the buttons. OK does not close the dialog; the callback gets the dialog
 * so it can dismiss it, while cancel dismisses directly.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.UpgradeItemModel;
import com.fk189.fkplayer.view.adapter.UpgradeItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectBinFileDialog extends FKPropertyDialog implements View.OnClickListener {

    private ListView fileList;
    private TextView okButton;
    private TextView cancelButton;

    protected View rootView;

    private Activity activity;

    // 数据
    List items = new ArrayList<>();

    // 适配器
    private UpgradeItemAdapter adapter;

    // 当前索引
    private int selectedIndex = 0;

    // 回调函数
    public interface OnBinFileSelectedListener {
        /**
         * upgradeItem is null when no item has its selected flag set.
         */
        void onBinFileSelected(UpgradeItemModel upgradeItem, SelectBinFileDialog dialog);
    }

    private OnBinFileSelectedListener callback = null;


    // 绑定视图
    private void bindViews() {
        fileList = (ListView)rootView.findViewById(R.id.send_bin_list);

        okButton = rootView.findViewById(R.id.btn_ok);
        cancelButton = rootView.findViewById(R.id.cancel);

    }

    // 初始默认视图状态
    private void initDefaults() {

    }

    // 建立适配器，绑定数据
    private void setupAdapter() {
        // The adapter is built from the list held at this moment, so setItems must come before the
        // first onCreateView.
        adapter = new UpgradeItemAdapter(activity, items);
        fileList.setAdapter(adapter);
    }

    // 绑定事件处理函数
    private void bindListeners() {
        fileList.setOnItemClickListener(itemClickListener);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Row taps are not handled here, and this class never sets the selected flags that OK reads.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        }
    };

    public void setItems(List items) {
        this.items= items;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_ok) {
            if (callback != null) {
                List<UpgradeItemModel> list = new ArrayList<UpgradeItemModel>();

                UpgradeItemModel upgradeItem = null;

                // Every item is cast to UpgradeItemModel. The scan stops at the first selected
                // item, so when several are selected only the earliest counts.
                for (int i = 0; i < items.size(); i++) {
                    if (((UpgradeItemModel)items.get(i)).getSelected()) {
                        upgradeItem = (UpgradeItemModel)items.get(i);
                        break;
                    }
                }

                callback.onBinFileSelected(upgradeItem, this);
            }

        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

    public void setCallback(OnBinFileSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is cached in rootView. Later calls reuse it and only detach it from
        // its previous parent, since a view can have only one parent.
        if (rootView == null) {

            activity = getActivity();

            rootView = inflater.inflate(R.layout.select_bin_file_dialog, container, false);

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
        // After this, OK no longer calls back until setCallback is called again.
        callback = null;
    }
}
