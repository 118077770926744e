/*
 * Lists displays as expandable groups with their program partitions as children, plus a send
 * button and a Wi-Fi SSID label. On the first onCreateView it binds views and listeners, creates a
 * DisplayManager and starts DisplaysLoadTask, which reloads the manager off the UI thread and
 * posts a message to handler; handler then builds the DisplaysAdapter. Group taps select a
 * display, child taps open ProgramActivity, long presses start editing, and the public menu
 * methods forward to the adapter. send checks the selected partition type before asking
 * MainActivity to search for devices.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.view.adapter.DisplaysAdapter;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

/**
 * 显示屏列表界面类
 */
public class DisplaysFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the inflated view and its loaded list are reused rather
     * than rebuilt.
     */
    private View rootView;

    // 屏体列表
    private ExpandableListView displaysList;

    // 发送按钮
    private LinearLayout sendLayout;

    // wifi信息显示
    private TextView wifiSsidText;
    private TextView wifiSettingsButton;

    // 屏体列表适配器
    private DisplaysAdapter adapter;

    /**
     * Set in onCreateView from getActivity; the cast requires the host to be a MainActivity, and
     * DisplaysFragment$4 reads it to show dialogs.
     */
    MainActivity mainActivity;

    // 显示屏管理器
    private DisplayManager displayManager = null;


    /**
     * 分组的点击监听器
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Selection state is held through the adapter; notifyDataSetChanged redraws the rows
            // to show it.
            adapter.selectDisplay((DisplayManager2) adapter.getGroup(groupPosition));
            adapter.notifyDataSetChanged();

            // 不作为展开/收缩的动作
            return true;
        }
    };

    /**
     * 子项目的点击监听器
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            //选中该子项目
            ProgramPartition partition = (ProgramPartition) adapter.getChild(groupPosition, childPosition);
            DisplayManager2 display = (DisplayManager2) adapter.getGroup(groupPosition);
            // The tapped partition is marked selected as content before the list refreshes and the
            // program screen opens.
            adapter.selectProgram(partition, display, DisplaysAdapter.SelectType.Content);
            refreshAdapter();

            Map<String, Serializable> maps= new HashMap<>();

            // 显示节目内容

            maps.put("Program", partition.getProgramModel());
            // ProgramActivity receives the program model and the owning display's ID in the extras
            // map.
            maps.put("DisplayID", display.getDisplayModel().getDisplayID());

            ActivityUtils.startActivityWithSlide(getActivity(), ProgramActivity.class, maps);

            return false;
        }
    };


    /**
     * 发送按钮的点击监听函数
     */
    private View.OnClickListener sendClickListener = new DisplaysFragment$4(this);

    /**
     * 显示列表加载任务
     */
    private class DisplaysLoadTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Created on first show and cleared on dismiss, so each task has at most one dialog.
         */
        private CommonProgressDialog progressDialog = null;

        /**
         * 显示进度框
         */
        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(mainActivity);
                progressDialog.setCancelable(false);

                String dialogText = mainActivity.getString(R.string.message_dialog_loading);

                progressDialog.setMessage(dialogText);
            }

            progressDialog.show();
        }

        /*
         * 取消并隐藏进度框
         */
        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Runs on the background thread. If loading throws, the trace is printed and no message is
         * sent, so the adapter is not built.
         */
        protected Integer loadDisplays(Integer... progresses) {

            try {

                reloadDisplayManager();

                Message message = new Message();
                // handleMessage ignores what, so the message only hands control to handler, which
                // builds the adapter on handler's thread rather than this one.
                message.what = 2;
                handler.sendMessage(message);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * LoadDataTask执行完毕后的回调函数
         */
        protected void onLoadFinished(Integer result) {
            // Only the dialog is closed here; the list itself is built when handler gets the
            // message.
            dismissProgress();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return loadDisplays(params);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * 查找控件
     */
    private void bindViews(View v) {
        displaysList = v.findViewById(R.id.displays_listView);
        sendLayout = v.findViewById(R.id.send);
        wifiSsidText = v.findViewById(R.id.wifi_ssid);
        wifiSettingsButton = v.findViewById(R.id.displays_btn_wifi);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        displaysList.setOnGroupClickListener(groupClickListener);
        displaysList.setOnChildClickListener(childClickListener);

        sendLayout.setOnClickListener(sendClickListener);

        wifiSettingsButton.setOnClickListener(wifiClickListener);

        // Returning true consumes the long press so it does not also count as a click.
        displaysList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                onItemLongPress(view);
                return true;
            }
        });
    }

    /**
     * 使用数据填充适配器，并设置适配器到列表中
     */
    private void setupAdapter() {
        // Each call builds a new adapter over the current displayManager and expands every group.
        adapter = new DisplaysAdapter(
                mainActivity,
                displayManager);
        displaysList.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            displaysList.expandGroup(i);
        }
        adapter.setListView(displaysList);
    }

    /**
     * 列表的长按处理
     */
    private void onItemLongPress(final View view) {
        // Positions come from view tags set on each row under the keys displays_item_name and
        // displays_iv_delete; both tags must be present for the unboxing casts. A child position
        // of -1 marks a display row.
        int groupPosition = (int) view.getTag(R.id.displays_item_name);
        int childPosition = (int) view.getTag(R.id.displays_iv_delete);

        if (childPosition == -1) {
            // 长按屏体
            adapter.editDisplay((DisplayManager2) adapter.getGroup(groupPosition));
        } else {
            // 长按节目片段
            adapter.editProgram((DisplayManager2) adapter.getGroup(groupPosition),
                    (ProgramPartition) adapter.getChild(groupPosition, childPosition));
        }
    }

    /**
     * wifi检查界面的打开事件
     */
    private View.OnClickListener wifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(i);
        }
    };

    /**
     * 向屏体中发送/更新
     */
    final void send(DisplayManager2 manager) {
        // Only types other than 1 and 2 go on to MainActivity.searchDevices(2, true); the other
        // two show a message and send nothing.
        byte selectedPartitionType = manager.getSelectedPartitionType();

        if (selectedPartitionType == 1) {
            // 该文件被删除了
            ActivityUtils.showConfirmDialog(mainActivity.getSupportFragmentManager(),
                    getString(R.string.message_file_deleted));
        } else if (selectedPartitionType == 2) {
            // 内容为空
            ActivityUtils.showConfirmDialog(mainActivity.getSupportFragmentManager(),
                    getString(R.string.message_content_empty));
        } else {
            mainActivity.searchDevices(2, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates and loads. Later calls reuse rootView and detach it from its old
        // parent first, since an Android view can have only one parent.
        if (rootView == null) {
            this.mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.displays, container, false);
            // 找到各控件
            bindViews(rootView);
            // 绑定监听器
            bindListeners();

            // A manager exists before loading ends, so getSelectedDisplay never sees a null
            // manager; the task then replaces it with a loaded one.
            displayManager = new DisplayManager(mainActivity);

            DisplaysLoadTask task = new DisplaysLoadTask();
            task.execute();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on each resume updates the label after the user returns from the Wi-Fi
        // settings screen opened by wifiClickListener.
        refreshWifiSsid();
    }

    /**
     * 刷新列表数据
     */
    public void refreshAdapter() {
        // The adapter must already be built; unlike notifyAdapterChanged and refreshView, this
        // does not check for null.
        adapter.refresh();
    }


    /**
     * 保存适配器状态
     */
    public void saveAdapterState() {
        adapter.saveExpandState();
    }

    /**
     * 恢复适配器状态
     */
    public void restoreAdapterState() {
        adapter.restoreExpandState();
    }

    /**
     * 刷新WiFi的SSID
     */
    public void refreshWifiSsid() {
        String ssid = NetworkUtils.getWifiSsid(getActivity());
        if (StringUtils.isNullOrEmpty(ssid)) {
            wifiSsidText.setVisibility(View.GONE);
        } else {
            wifiSsidText.setVisibility(View.VISIBLE);
            wifiSsidText.setText(ssid);
        }
    }

    /**
     * 处理handler消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            reloadDisplays();
        }
    };


    /**
     * 加载显示屏，并将显示屏数据绑定到ListView中
     */
    public void reloadDisplays() {
        setupAdapter();
    }


    /**
     * 展开所有分组
     */
    public void expandAllGroups() {
        adapter.expandAll(displaysList);
    }

    /**
     * 收缩所有分组
     */
    public void collapseAllGroups() {
        adapter.collapseAll(displaysList);
    }

    /**
     * 获取屏体管理器中被选中的显示屏
     *
     * @return 被选中的显示屏，null-未选中任何显示屏
     */
    public DisplayManager2 getSelectedDisplay() {

        // Returns the first display whose model is flagged selected, or null when the manager
        // reports no selection or no display is flagged.
        if (displayManager.hasSelectedDisplay()) {
            List<DisplayManager2> displayList = this.displayManager.getDisplays();

            for (DisplayManager2 displayManager : displayList) {
                if (displayManager.getDisplayModel().getSelected()) {
                    return displayManager;
                }
            }

        }

        return null;
    }

    /**
     * 重新加载显示屏管理器
     */
    public void reloadDisplayManager() {
        // Called from the background task: a fresh manager replaces the field and loads with
        // false; the adapter keeps the old manager until setupAdapter runs.
        displayManager = new DisplayManager(mainActivity);
        displayManager.loadDisplays(false);
    }

    /**
     * Adapter的数据源发生了变化，做进一步处理
     */
    public void notifyAdapterChanged() {
        // The null check lets this be called before loading has built the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 清空所有选择标志
     */
    public void clearSelection() {
        adapter.clearSelection();
    }

    // Members the main screen's title menus call; each hands over to the adapter.
    public void addDisplay() {
        adapter.addDisplay(displaysList);
    }

    public void addProgram() {
        adapter.addProgram(displaysList);
    }

    public void deleteDisplays() {
        adapter.enterDeleteMode();
    }

    public void renameDisplay() {
        adapter.enterEditMode();
    }

    public void sortDisplays() {
        adapter.enterMoveMode();
    }

    public void finishEditing() {
        adapter.exitEditModes();
    }

    public void refreshView() {
        if (adapter != null)
            adapter.refresh();
    }
}
