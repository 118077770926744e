/*
 * Searches for receive cards behind a device and lists them, returning the number found when the
 * screen closes. onCreate takes the device model from saved state or from the DeviceID in the
 * intent map, builds the list, and starts a SearchTask; the refresh icon starts another. Each task
 * shows a non-cancelable progress dialog and runs one detection call off the main thread. It posts
 * the result to the main-thread handler, which adds only cards not seen before to the shared list
 * and map.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.DetectRecvCardResult;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.RecvCardModel;
import com.fk189.fkplayer.view.adapter.ReceiveCardSearchAdapter;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;

import app.commu.core.CommuController;
import app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParameterSearchReceiveCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv = null;
    private TextView leftTv = null;
    private ImageView leftIv = null;
    private ImageView rightIv = null;
    private ListView listView = null;

    private ReceiveCardSearchAdapter adapter = null;

    /**
     * Holds the task started in onCreate, which onDestroy cancels if it has not finished.
     */
    SearchTask searchTask = null;

    private DeviceModel deviceModel = null;

    /**
     * A blocking call that runs on the task's background thread. Its result, which may be null,
     * travels to handleSearchResult through the handler.
     */
    private DetectRecvCardResult queryReceiveCards() {
        return CommuController.getInstance().detectRecvCard(deviceModel, 0xFF, 0xFFFF, 5000);
    }

    /**
     * The list is recreated here so the adapter and recvCardList share one instance. listView must
     * already be found by initViews.
     */
    private void initAdapter() {
        recvCardList = new ArrayList<>();
        adapter = new ReceiveCardSearchAdapter(this, recvCardList);
        listView.setAdapter(adapter);
    }

    private void bindClickListeners() {
        leftTv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
    }

    /**
     * recvCardList backs the adapter and cardMap indexes the same cards by key. They stay in step
     * because handleSearchResult adds to both together.
     */
    private List recvCardList = new ArrayList();
    private HashMap cardMap = new HashMap();

    private void handleSearchResult(DetectRecvCardResult result) {
        if (result != null) {
            List<RecvCardModel> recvCardModels = result.getRecvCardModels();
            for (RecvCardModel recvCardModel : recvCardModels) {
                // For example, net 1, card 3, type 2, hardware 5 and software 7 give "1_3_2_5_7".
                // A card already seen with all five values is skipped, so a repeated search adds
                // only new cards.
                String key = String.format("%d_%d_%d_%d_%d", recvCardModel.getNetNo(),
                                            recvCardModel.getCardNo(),
                                            recvCardModel.getCardType(),
                                            recvCardModel.getHardVer(),
                                            recvCardModel.getSoftVer());
                if (!cardMap.containsKey(key)) {
                    cardMap.put(key, recvCardModel);
                    recvCardList.add(recvCardModel);
                }
            }
        }
        // Notified even for a null result. The list is never cleared, so results from earlier
        // searches stay shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch the adapter. what 1 carries a detection result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: {
                    DetectRecvCardResult result = (DetectRecvCardResult)msg.obj;
                    handleSearchResult(result);
                    break;
                }
            }
        }
    };

    private class SearchTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog loadingDialog = null;

        private void showLoadingDialog() {
            if (loadingDialog == null) {
                loadingDialog = new CommonProgressDialog(DeviceParameterSearchReceiveCardActivity.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.settings_parameter_searching_receive));
            }
            loadingDialog.show();
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        /**
         * Always returns null. The result goes through the handler instead. Any exception is
         * printed and swallowed, so onPostExecute still runs and closes the dialog.
         */
        protected Integer searchInBackground(Integer... voids) {
            try {
                // A task cancelled before it starts skips the detection entirely.
                if (isCancelled()) {
                    return null;
                }
                DetectRecvCardResult result = queryReceiveCards();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected Integer doInBackground(Integer... voids) {
            return searchInBackground(voids);
        }

        protected void onSearchFinished(Integer result) {
            dismissLoadingDialog();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSearchFinished(result);
        }

        /**
         * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog is
         * closed here as well.
         */
        @Override
        protected void onCancelled() {
            dismissLoadingDialog();
            super.onCancelled();
        }

        /**
         * Called from onPostExecute, onCancelled and onDestroy. The null check makes repeat calls
         * harmless. A failing dismiss is ignored, and clearing the field makes a later show build
         * a new dialog.
         */
        public void dismissLoadingDialog() {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                }
                loadingDialog = null;
            }
        }
    }

    private void initViews() {
        titleTv = findViewById(R.id.title_tv_title);
        leftTv = findViewById(R.id.title_tv_left);
        leftIv = findViewById(R.id.title_iv_left);
        rightIv = findViewById(R.id.title_iv_right1);
        listView = findViewById(R.id.search_listView);

    }

    private void initTitle() {
        titleTv.setText(getString(R.string.settings_parameter_send_search));
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(getString(R.string.settings_parameter_send_card));
        leftIv.setVisibility(View.VISIBLE);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.common_icon_refresh1);
    }

    /**
     * Returns the number of distinct cards found across all searches under "count".
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("count", recvCardList.size());
        setResult(Activity.RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left: {
                finishWithResult();
                break;
            }
            case R.id.title_iv_right1: {
                new SearchTask().execute();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored model is set first, so initDeviceModel skips the intent lookup after
        // recreation.
        if (savedInstanceState != null) {
            DeviceModel tmpModel = (DeviceModel)savedInstanceState.getSerializable("DeviceModel");
            if (tmpModel != null) {
                deviceModel = tmpModel;
            }
        }
        initDeviceModel();
        setContentView(R.layout.device_parameter_search_receive);
        initViews();
        initTitle();
        initAdapter();
        bindClickListeners();
        searchTask = new SearchTask();
        searchTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before cancelling. cancel(true) also interrupts the background thread.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.dismissLoadingDialog();
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because both paths return true. Only back does anything, finishing
        // with the result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finishWithResult();
                return true;
            }
        }
        return true;
    }

    /**
     * Saves the device model so onCreate can reuse it instead of reloading it by id.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * When nothing was restored, the model is loaded from the DeviceID in the intent's "map"
     * extra.
     */
    protected void initDeviceModel() {
        if (deviceModel == null) {
            Map map = (Map)getIntent().getSerializableExtra("map");
            String deviceId = (String)map.get("DeviceID");
            deviceModel = new Device(this, deviceId).getDeviceModel();
        }
    }
}
