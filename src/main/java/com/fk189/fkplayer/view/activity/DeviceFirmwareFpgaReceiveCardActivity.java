/*
 * Lists the receive cards found behind a device's sending card and lets the user pick which ones
 * to upgrade. onCreate first takes the DeviceModel from saved state or from the launching intent,
 * then sets up the views, loads card type names from string resources and starts
 * DetectRecvCardTask. That task runs detection off the UI thread and posts the result to
 * messageHandler with what 1. The handler merges new cards by a composite key into recvCards,
 * sorts them by card number and refreshes the adapter. The upgrade button opens the upgrade
 * fragment only when at least one card is selected and all selected cards share one card type.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.DetectRecvCardResult;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.RecvCardModel;
import com.fk189.fkplayer.view.adapter.ReceiveCardFpgaAdapter;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.commu.core.CommuController;
import app.net.Logger;

import app.util.ActivityUtils;

public class DeviceFirmwareFpgaReceiveCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView, leftTitleView;
    private ImageView leftIconView, rightIconView;
    private ListView cardListView;

    private TextView upgradeButton, upgradeFontButton, resetNetButton, readbackButton, lcdUpgradeButton, lcdFontButton, lcdLogoButton;

    private CheckBox selectAllCheckBox;
    /**
     * Shared with cardAdapter: onRecvCardsDetected and the select-all listener change this list in
     * place, and the adapter shows those changes only after notifyDataSetChanged.
     */
    private List recvCards;
    //按 NetNo_CardNo_CardType_HardVer_SoftVer 拼Key
    private HashMap recvCardsByKey = new LinkedHashMap();
    private ReceiveCardFpgaAdapter cardAdapter;
    /**
     * Maps a card type, written as a decimal string, to its display name; loadCardTypeNames fills
     * it.
     */
    private HashMap cardTypeNames = new LinkedHashMap();

    private DeviceModel deviceModel = null;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch the adapter; what 1 carries a DetectRecvCardResult from the
     * background task.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onRecvCardsDetected((DetectRecvCardResult) msg.obj);
                    break;
            }
        }
    };

    private void initTitleBar() {
        titleView.setText(getString(R.string.settings_parameter_firmware_receive_card));

        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(getString(R.string.device_firmware_receive));

        leftIconView.setVisibility(View.VISIBLE);
        rightIconView.setVisibility(View.VISIBLE);
        rightIconView.setImageResource(R.drawable.common_icon_refresh1);
    }

    /**
     * Called from doInBackground, so it blocks a worker thread and not the UI; deviceModel must
     * already be set. The logged count is taken before the sending card's own entry is dropped.
     */
    private DetectRecvCardResult queryRecvCards() {
        DetectRecvCardResult pluginResult = CommuController.getInstance().detectRecvCard(deviceModel, 0xFF, 0xFFFF, 5000);
        Logger.logDebug("==============recv card result:"+pluginResult.getRecvCardModels().size());
        //过滤掉发送卡自身
        pluginResult.dropRecvCardInSender();

        return pluginResult;
    }

    private void initAdapter() {
        // The list must exist before any detection result arrives, because onRecvCardsDetected
        // appends to it.
        recvCards = new ArrayList();
        cardAdapter = new ReceiveCardFpgaAdapter(this, recvCards);
        cardListView.setAdapter(cardAdapter);
    }

    private void bindListeners() {
        leftTitleView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        rightIconView.setOnClickListener(this);

        upgradeButton.setOnClickListener(this);
        upgradeFontButton.setOnClickListener(this);
        resetNetButton.setOnClickListener(this);
        readbackButton.setOnClickListener(this);
        lcdUpgradeButton.setOnClickListener(this);
        lcdFontButton.setOnClickListener(this);
        lcdLogoButton.setOnClickListener(this);

        // Select-all only affects cards already in recvCards; cards found by a later scan keep
        // their own selected flag.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < recvCards.size(); i++) {
                    RecvCardModel card = (RecvCardModel) recvCards.get(i);
                    card.setSelected(isChecked);
                }
                cardAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dedupes by a key built from net number, card number, type, hardware and software version.
     * Example: a card with values 1, 3, 2, 1, 5 gives "1_3_2_1_5", and a later scan of the same
     * card is skipped. If that card comes back with software version 6, it gives a new key and
     * shows up as a second row.
     */
    private void onRecvCardsDetected(DetectRecvCardResult pluginResult) {
        if (pluginResult != null) {
            Iterator iter = pluginResult.getRecvCardModels().iterator();
            while (iter.hasNext()) {
                RecvCardModel card = (RecvCardModel) iter.next();
                String cardKey = String.format("%d_%d_%d_%d_%d", card.getNetNo(), card.getCardNo(), card.getCardType(), card.getHardVer(), card.getSoftVer());
                if (!recvCardsByKey.containsKey(cardKey)) {
                    recvCardsByKey.put(cardKey, card);
                    recvCards.add(card);

                    // The lookup uses the type as a decimal string so that it matches the keys
                    // read from resources; with no match, the card keeps whatever name it already
                    // had.
                    if (cardTypeNames.containsKey("" + card.getCardType())) {
                        card.setCardTypeName((String) cardTypeNames.get("" + card.getCardType()));
                    }
                }
            }
        }

        // Sorts by card number in ascending order. Collections.sort is stable, so cards with the
        // same number on different nets keep their order of arrival.
        if (recvCards.size() > 1) {
            Collections.sort(recvCards, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCardNo((RecvCardModel)o1, (RecvCardModel)o2);
                }

                public int compareByCardNo(RecvCardModel recvCard1, RecvCardModel recvCard2) {
                    return recvCard1.getCardNo() - recvCard2.getCardNo();
                }
            });

        }
        // Runs even when the result is null, so the list is redrawn after every scan.
        cardAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        titleView = (TextView)findViewById(R.id.title_tv_title);
        leftTitleView = (TextView)findViewById(R.id.title_tv_left);
        leftIconView = (ImageView)findViewById(R.id.title_iv_left);
        rightIconView = (ImageView)findViewById(R.id.title_iv_right1);

        cardListView = (ListView)findViewById(R.id.search_listView);
        upgradeButton = (TextView)findViewById(R.id.receive_upgrade);
        upgradeFontButton = (TextView)findViewById(R.id.receive_upgrade_font);
        resetNetButton = (TextView)findViewById(R.id.receive_reset_net);
        readbackButton = (TextView)findViewById(R.id.receive_readback);
        lcdUpgradeButton = (TextView)findViewById(R.id.lcd_upgrade);
        lcdFontButton = (TextView)findViewById(R.id.lcd_font);
        lcdLogoButton = (TextView)findViewById(R.id.lcd_logo);

        selectAllCheckBox = (CheckBox)findViewById(R.id.select_all);
    }

    /**
     * Reads paired resources firmware_recv_card_value{i} (the type) and firmware_recv_card_item{i}
     * (its name), for i from 0 up. It stops at the first missing value resource or after 100
     * pairs. Each value resource needs an item resource with the same index, because getString is
     * called on that identifier without a check.
     */
    private void loadCardTypeNames() {
         for (int i = 0; i < 100; i++) {
            int stringId = getResources().getIdentifier("firmware_recv_card_value" + i, "string", getPackageName());
            if (stringId == 0) {
                break;
            }
            String cardType = getString(stringId);
            int textId = getResources().getIdentifier("firmware_recv_card_item" + i, "string", getPackageName());
            String text = getString(textId);
            cardTypeNames.put(cardType, text);
        }
    }

    /**
     * Returns an empty list before initAdapter has run, so callers can call size() on the result
     * at any point in the lifecycle.
     */
    public List getSelectedCards() {
        if (cardAdapter == null)
            return new ArrayList();
        return cardAdapter.getSelectedCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.title_iv_right1:
                // Each refresh runs a new scan, and its cards are merged into the list that is
                // already shown.
                DetectRecvCardTask task = new DetectRecvCardTask();
                task.execute();
                break;
            case R.id.receive_upgrade:
                List selectedCards = getSelectedCards();
                // Adjacent pairs are enough to compare, because type equality is transitive.
                // Example: types [2, 2, 3] pass at i = 1 and stop at i = 2 with the mixed-type
                // warning.
                if (selectedCards.size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                } else {
                    if (selectedCards.size() > 1) {
                        for (int i = 1; i < selectedCards.size();i++) {
                            RecvCardModel card = (RecvCardModel)selectedCards.get(i);
                            RecvCardModel prevCard = (RecvCardModel)selectedCards.get(i - 1);
                            if (card.getCardType() != prevCard.getCardType()) {
                                ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.firmware_upgrade_message1));
                                return;
                            }
                        }
                    }

                    DeviceFirmwareFpgaReceiveCardUpgradeFragment fragment = new DeviceFirmwareFpgaReceiveCardUpgradeFragment();
                    fragment.setDevice(new Device(this, deviceModel));
                    fragment.setSelectedCards(selectedCards);
                    // All selected cards share a type, so the first card's type name titles the
                    // fragment for the whole group.
                    RecvCardModel card = (RecvCardModel)selectedCards.get(0);
                    fragment.setTitle("FK-" + card.getCardTypeName());
                    if (fragment.isVisible()) {
                        return;
                    }
                    fragment.show(getSupportFragmentManager());
                }
                break;
            case R.id.receive_upgrade_font:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            case R.id.receive_reset_net:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            case R.id.receive_readback:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            case R.id.lcd_upgrade:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            case R.id.lcd_font:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            case R.id.lcd_logo:
                if (getSelectedCards().size() == 0) {
                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), getString(R.string.message_select_receive_card));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saved state takes precedence, and the intent's "map" extra is read only when no DeviceModel
     * was restored. deviceModel is set before the task starts, because queryRecvCards reads it on
     * the worker thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceModel = (DeviceModel)savedInstanceState.getSerializable("DeviceModel");
        }

        setContentView(R.layout.device_firmware_fpga_receive_card);

        findViews();
        initTitleBar();
        initAdapter();
        bindListeners();
        loadCardTypeNames();

        if (deviceModel == null) {
            Map map = (Map)getIntent().getSerializableExtra("map");
            deviceModel = (DeviceModel)map.get("DeviceModel");
        }

        detectTask = new DetectRecvCardTask();
        detectTask.execute();
    }

    /**
     * Dismisses the progress dialog and cancels the start-up scan so that neither outlives this
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        if (detectTask != null) {
            if (detectTask.getStatus() != AsyncTask.Status.FINISHED) {
                detectTask.dismissProgress();
                detectTask.cancel(true);
            }
        }

        super.onDestroy();
    }

    /**
     * Saving the DeviceModel lets a recreated activity skip the intent lookup in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (deviceModel != null) {
            outState.putSerializable("DeviceModel", deviceModel);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Holds only the scan started in onCreate, which is the one onDestroy cancels.
     */
    DetectRecvCardTask detectTask;

    /**
     * Shows a non-cancelable progress dialog, detects cards in the background and hands the result
     * to messageHandler instead of returning it. Its Integer result is always null, and
     * onPostExecute only dismisses the dialog.
     */
    private class DetectRecvCardTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog progressDialog = null;

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(DeviceFirmwareFpgaReceiveCardActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.settings_parameter_searching_receive));
            }
            progressDialog.show();
        }

        /**
         * Can be reached from onPostExecute, onCancelled and onDestroy. The null check and the
         * reset to null make repeat calls do nothing, and any exception from dismiss is swallowed.
         */
        public void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        /**
         * Cancellation is checked only before the query starts, so a cancel that comes during
         * detection still lets the result be posted.
         */
        protected Integer doDetect(Integer... params) {
            try {
                if (isCancelled())
                    return null;

                DetectRecvCardResult pluginResult = queryRecvCards();

                Message msg = new Message();
                msg.what = 1;
                msg.obj = pluginResult;
                // Posting the message moves the result onto the UI thread, because
                // onRecvCardsDetected changes the adapter's list.
                messageHandler.sendMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDetectFinished(Integer result) {
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return doDetect(params);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDetectFinished(result);
        }
    }
}
