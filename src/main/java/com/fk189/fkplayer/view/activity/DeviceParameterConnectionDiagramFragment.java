/*
 * Shows and edits the receive-card connection diagram for one or two network ports inside a dialog
 * fragment, with a ReceiveTable as the drawing surface. The host activity, reached through
 * SettingsCallback, does the saving, sending and smart wiring. The table reports edits back
 * through its listener, and the fragment keeps settings, netId and the network selector in step
 * with it. The order of calls matters: settings are supplied first, then the port, and the view is
 * built from both. When the view is torn down, the settings may be saved, and a send left pending
 * by smart connection runs in a background task under a progress dialog.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityUtils;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ConnectItemModel;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.ItemModel;
import com.fk189.fkplayer.view.adapter.NetworkAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ConnectionEditPopDialog;
import com.fk189.fkplayer.view.dialog.ConnectionShowDialog;
import com.fk189.fkplayer.view.dialog.FKFragmentDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.ReceiveTable.ReceiveTable;

import java.util.ArrayList;
import java.util.List;

public class DeviceParameterConnectionDiagramFragment extends FKFragmentDialog implements View.OnClickListener {

    /**
     * Contract the hosting activity must implement; every call site checks for null, so the
     * fragment still opens without it, but nothing is saved or sent.
     */
    public interface SettingsCallback {
        void saveSettings(ConnectSettingModel settings, int netId);
        boolean sendSettings(ConnectSettingModel settings, boolean isNew, boolean showHint);
        boolean startSmartConnection(ConnectSettingModel settings, int netId);
    }

    private View rootView;
    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private LinearLayout longScreenLayout;

    /**
     * The 1-based port currently shown; it also indexes settings' connect list, which
     * getOrCreateConnectModel pads so this index exists.
     */
    private int netId = 1;
    /**
     * Number of ports offered in the selector; only values above 1 add the second entry.
     */
    private int netCount = 1;
    private RecyclerView networkList;
    private NetworkAdapter networkAdapter;

    ReceiveTable receiveTable;

    /**
     * Tracks whether the table is in path-editing mode, so that leaving smart connection turns
     * table path mode off only when it was on.
     */
    private boolean editPathMode = false;

    private TextView smartConnectionText;

    private TextView exitSmartConnectionText;

    private ImageView pathButton;
    private ImageView clearButton;
    private ImageView addButton;
    private ImageView deleteButton;
    private ImageView recoverButton;

    private Button previewButton;

    private SettingsCallback callback = null;

    private ConnectSettingModel settings = new ConnectSettingModel();
    private ConnectModel connectModel = null;
    /**
     * Set when the host reports that smart connection started, and cleared when a later send
     * succeeds; if it is still set when the view is destroyed, a background send runs.
     */
    private boolean needsSend = false;

    public void setSettings(ConnectSettingModel model) {
        settings = model;
    }

    /**
     * Pads settings against whatever settings holds at this moment, so call setSettings before
     * this.
     */
    public void setNetId(int id) {
        netId = id;
        connectModel = getOrCreateConnectModel(id);
    }

    public void setNetCount(int value) {
        netCount = value;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the activity does not implement SettingsCallback, the cast fails, the exception
            // is swallowed and callback stays null.
            callback = (SettingsCallback)getActivity();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.actual_preview_button:
                showConnectionPreview();
                break;

            case R.id.title_tv_left:
            case R.id.title_iv_left:
                confirmExit();
                break;

            case R.id.cell_add:
                // 新增节点
                ConnectItemModel model = new ConnectItemModel();
                model.setWidth(settings.getWidth());
                model.setHeight(settings.getHeight());
                model.setSelected(true);
                showEditDialog(model, 1);
                break;
            case R.id.cell_delete:
                // 删除节点
                receiveTable.deleteSelected();
                break;
            case R.id.cell_connection_path:
                // 选择接收卡编辑路径模式
                editPathMode = true;
                receiveTable.setEditPathMode(true);

                break;
            case R.id.cell_connection_clear:
                // 清除节点路径
                receiveTable.setEditPathMode(true);
                break;
            case R.id.cell_recover:
                // 恢复节点路径
                editPathMode = false;
                receiveTable.setEditPathMode(false);
                break;
            case R.id.settings_parameter_smart_connection:
                // 开启智能连线模式
                editPathMode = true;
                receiveTable.setEditPathMode(true);
                if (callback != null) {
                    // Only a true result marks the settings as needing a send at teardown.
                    if (callback.startSmartConnection(settings, netId)) {
                        needsSend = true;
                    }
                }
                break;
            case R.id.settings_parameter_exit_smart_connection:
                // 关闭智能连线模式
                if (editPathMode) {
                    receiveTable.setEditPathMode(false);
                }
                editPathMode = false;

                if (callback != null) {
                    // A successful send with the hint shown means nothing is pending any more, so
                    // the teardown send is skipped.
                    if (callback.sendSettings(settings, false, true)) {
                        needsSend = false;
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across recreations; a reused view must be detached from its
        // old parent, because Android throws if a view that already has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_parameter_connection_diagram, container, false);
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // 初始化指定界面视图
        initViews();
        // 设置点击之类的监听器
        setListeners();
        // 加载视图
        setupViews();

        initNetworkList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Settings are taken back from the table and saved only when the receive list of the model
        // at index 0 is empty; otherwise the host's settings are left as they were.
        if (receiveTable.getConnectModel().getConnectList().get(0).getReceiveList().size() == 0) {
            settings = receiveTable.getConnectModel();
            if (callback != null) {
                callback.saveSettings(settings, netId);
            }
        }

        if (needsSend) {
            new SendSettingsTask().execute(1);
        }
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_tv_title);
        leftText = (TextView) rootView.findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) rootView.findViewById(R.id.title_iv_left);
        networkList = (RecyclerView)rootView.findViewById(R.id.network_List);
        receiveTable = (ReceiveTable)rootView.findViewById(R.id.receive_table);
        pathButton = (ImageView)rootView.findViewById(R.id.cell_connection_path);
        clearButton = (ImageView)rootView.findViewById(R.id.cell_connection_clear);
        addButton = (ImageView)rootView.findViewById(R.id.cell_add);
        deleteButton = (ImageView)rootView.findViewById(R.id.cell_delete);
        recoverButton = (ImageView)rootView.findViewById(R.id.cell_recover);
        smartConnectionText = (TextView) rootView.findViewById(R.id.settings_parameter_smart_connection);
        exitSmartConnectionText = (TextView) rootView.findViewById(R.id.settings_parameter_exit_smart_connection);
        longScreenLayout = (LinearLayout) rootView.findViewById(R.id.device_longscreen_layout);
        previewButton = (Button) rootView.findViewById(R.id.actual_preview_button);
    }

    /**
     * Makes sure the connect list has an entry at index netId and returns it, with index 0 acting
     * as the template for size. Example: with only index 0 present and netId 2, the loop runs for
     * i = 0 and i = 1. It appends a model with netId 1 that has no row or column, then one with
     * netId 2 that copies row and column from index 0. Index 2 is then returned. Any entry whose
     * row or column is zero also inherits the size of index 0.
     */
    private ConnectModel getOrCreateConnectModel(int netId) {
        if (netId > settings.getConnectList().size() - 1) {
            for (int i = settings.getConnectList().size() - 1; i < netId; i++) {
                ConnectModel model = new ConnectModel();
                if (i > 0) {
                    model.setRow(settings.getConnectList().get(0).getRow());
                    model.setColumn(settings.getConnectList().get(0).getColumn());
                }
                model.setNetId(i + 1);
                settings.getConnectList().add(model);
            }
        }
        ConnectModel model = settings.getConnectList().get(netId);
        model.setNetId(netId);
        if (model.getColumn() == 0 || model.getRow() == 0) {
            model.setRow(settings.getConnectList().get(0).getRow());
            model.setColumn(settings.getConnectList().get(0).getColumn());
        }
        return model;
    }

    private void setupViews() {
        titleText.setText(getString(R.string.settings_parameter_connection_diagram));

        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getString(R.string.settings_parameter_connection));
        leftIcon.setVisibility(View.VISIBLE);

        // Recomputed here because the settings may have changed since setNetId ran.
        connectModel = getOrCreateConnectModel(netId);

        // 初始化网络列表视图
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        networkList.setLayoutManager(manager);

        // The table draws from the whole settings object and the chosen port, not from
        // connectModel.
        receiveTable.loadSetting(settings, netId);

        // Any nonzero long-screen value shows the long-screen controls.
        if (settings.getLongScreen() != 0) {
            longScreenLayout.setVisibility(View.VISIBLE);
        }
        else {
            longScreenLayout.setVisibility(View.GONE);
        }
    }

    private void confirmExit() {
        // A non-empty receive list at index 0 asks for confirmation before closing; otherwise the
        // fragment closes at once.
        if (receiveTable.getConnectModel().getConnectList().get(0).getReceiveList().size() != 0) {

            ConfirmDialog dialog = ConfirmDialog.newInstance(1,
                    getString(R.string.settings_parameter_connection_diagram_message),
                    "");

            dialog.setListener(new ViewConvertListener() {
                @Override
                public void convert(ViewFinder viewFinder, BaseDialog baseDialog) {

                    viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseDialog.dismiss();
                            // Both dialogs are closed: the confirmation first, then this fragment,
                            // which triggers onDestroyView.
                            DeviceParameterConnectionDiagramFragment.this.dismiss();
                        }
                    });
                }
            }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());

        }
        else {
            dismiss();
        }
    }

    private void showConnectionPreview() {

        ConnectionShowDialog dialog = ConnectionShowDialog.newInstance(settings, netId);
        dialog.setListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, BaseDialog baseDialog) {

                    }
                }
        ).setShowPosition(0)
        .showDialog(getActivity().getSupportFragmentManager());
    }

    /*
        操作类型 0: 选择节点
                1：增加节点
     */
    private void showEditDialog(ConnectItemModel model, int type) {
        ConnectionEditPopDialog dialog = ConnectionEditPopDialog.newInstance(getString(R.string.settings_parameter_box),
                model.getX(),
                model.getY(),
                model.getWidth(),
                model.getHeight());

        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder finder, final BaseDialog dialog) {

                finder.setClickListener(R.id.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String xString = finder.getText2(R.id.x_edit).trim();
                        String yString = finder.getText2(R.id.y_edit).trim();
                        String widthString = finder.getText2(R.id.width_edit).trim();
                        String heightString = finder.getText2(R.id.height_edit).trim();

                        // Width and height must be filled in, while an empty x or y simply keeps
                        // the model's current value.
                        if (StringUtils.isNullOrEmpty(widthString)) {
                            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_display_width_null));
                            return;
                        }

                        if (StringUtils.isNullOrEmpty(heightString)) {
                            ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_display_height_null));
                            return;
                        }

                        int x, y, width, height;
                        try {
                            // Text that is not a number makes OK return silently, and the dialog
                            // stays open because dismiss is never reached.
                            x = Integer.parseInt(StringUtils.isNullOrEmpty(xString) ? "" + model.getX() : xString);
                            y = Integer.parseInt(StringUtils.isNullOrEmpty(yString) ? "" + model.getY() : yString);
                            width = Integer.parseInt(StringUtils.isNullOrEmpty(widthString) ? "" + model.getWidth() : widthString);
                            height = Integer.parseInt(StringUtils.isNullOrEmpty(heightString) ? "" + model.getHeight() : heightString);
                        } catch (NumberFormatException ex) {
                            return;
                        }

                        // Negative values are clamped to zero before they are stored, so an x of
                        // "-5" becomes 0.
                        x = Math.max(0, x);
                        model.setX(x);

                        y = Math.max(0, y);
                        model.setY(y);

                        width = Math.max(0, width);
                        model.setWidth(width);

                        height = Math.max(0, height);
                        model.setHeight(height);

                        if (type == 1) {
                            receiveTable.addItem(model);
                        }
                        else {
                            // Applies the same clamped values to an item the table already holds,
                            // passing them as well as the updated model.
                            receiveTable.setItemBounds(model, x, y, width, height);
                        }

                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
    }

    private void initNetworkList() {
        List<ItemModel> items = new ArrayList<>();

        // Port 1 is always listed; the value field carries the port id that the click listener
        // receives.
        ItemModel item = new ItemModel();
        item.setName("1");
        item.setValue(1);
        item.setColor(Color.parseColor("#ff8000"));
        if (netId == 1) {
            item.setSelected(true);
        }
        items.add(item);

        // 第二个网络区
        if (netCount > 1) {
            item = new ItemModel();
            item.setName("2");
            item.setValue(2);
            item.setColor(Color.parseColor("#c00000"));
            if (netId == 2) {
                item.setSelected(true);
            }
            items.add(item);
        }

        networkAdapter = new NetworkAdapter(getContext(), items);
        networkAdapter.setOnItemClickListener(new NetworkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // Picking a port in the selector switches the table; the reverse direction runs
                // through onNetIdChanged.
                netId = item;
                connectModel = getOrCreateConnectModel(item);
                receiveTable.setNetId(netId);
            }
        });

        networkList.setAdapter(networkAdapter);
    }

    private void setListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        pathButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recoverButton.setOnClickListener(this);
        smartConnectionText.setOnClickListener(this);
        exitSmartConnectionText.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        receiveTable.setListener(new ReceiveTable.OnTableListener() {
            @Override
            public void onNetIdChanged(int id) {
                // The table changed port on its own, so the selector's highlight is moved to the
                // entry whose value matches, and every other entry is cleared.
                netId = id;
                connectModel = getOrCreateConnectModel(id);
                for (ItemModel item : networkAdapter.getData()) {
                    if (item.getValue() == id) {
                        item.setSelected(true);
                    }
                    else {
                        item.setSelected(false);
                    }
                }
                networkAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSettingChanged(ConnectSettingModel model) {
                // The table hands back its settings object, which replaces the fragment's copy;
                // the model for the current port is then recomputed against it.
                settings = model;
                connectModel = getOrCreateConnectModel(netId);

                // After a change, the add and delete controls and their labels show, the clear
                // control hides, and the path-mode flag is reset.
                addButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cell_add_label).setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cell_delete_label).setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.cell_connection_clear_label).setVisibility(View.GONE);
                editPathMode = false;
            }

            @Override
            public void onItemSelected(ConnectItemModel model) {
                // 点击编辑屏幕
                showEditDialog(model, 0);
            }
        });
    }

    /**
     * Runs the teardown send off the main thread, with a non-cancelable progress dialog shown
     * before and dismissed after.
     */
    private class SendSettingsTask extends AsyncTask<Integer, Integer, Integer> {

        private CommonProgressDialog progressDialog = null;

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(getContext());
                progressDialog.setCancelable(false);
                String text = getString(R.string.string_commu_scnctrl_sending);
                progressDialog.setMessage(text);
            }
            progressDialog.show();
        }

        // 发送操作在后台线程中执行
        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                if (callback != null) {
                    // Sends as new settings without a hint; its boolean result is discarded, and
                    // any exception is printed rather than reported.
                    callback.sendSettings(settings, true, false);
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            // Always returns null, so finishSending receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            finishSending(integer);
        }

        @Override
        protected void onCancelled() {

            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        protected void finishSending(Integer re) {
            dismissProgress();
        }

        public void dismissProgress() {
            // The dialog is read into a local and dismissed inside a try, so a failed dismiss is
            // ignored; the field is cleared either way, and showProgress would then build a new
            // dialog.
            Dialog dialog = progressDialog;
            if (dialog != null) {

                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
                progressDialog = null;
            }
        }
    }

}
