/*
 * Dialog fragment for editing the Wi-Fi access point name and password tied to a card. newInstance
 * packs text, ssid and cardId into arguments, which onCreate reads back. convertView then fills
 * the name field with a proposed SSID, wires the buttons and installs a watcher that keeps a
 * seven-character prefix in place. validateForm checks the name against length limits, scanned
 * networks and known module names, then checks both password fields and that they match. The first
 * problem found is written to the error message view.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;

public class WifiEditDialog extends BaseDialog {

    /**
     * The SSID passed in through the arguments. generateSsid builds the proposed name from it, and
     * validateSsid lets the entered name clash only with this exact value.
     */
    private String ssid;

    /**
     * Used to build CardInfo, whose card name forms the default SSID and the protected prefix.
     */
    private int cardId = 0;

    private String text;

    private ViewConvertListener listener;

    /**
     * Raised while the dialog writes to the SSID field itself, so the text watcher ignores those
     * changes.
     */
    private boolean updating = false;

    /**
     * Set in convertView. The validation methods and getters use it, so they need convertView to
     * have run first.
     */
    private ViewFinder helper;

    /**
     * Filled on demand by loadScanResults and kept sorted with the strongest signal first.
     */
    private ArrayList scanResults = null;

    public WifiEditDialog() {

    }

    /**
     * If the stored name is empty, the result is the card name, an underscore and the last four
     * digits of the current time in milliseconds; a time ending in 12345 gives the suffix 2345. A
     * name shorter than 32 characters gets "0" appended, so "Shop" becomes "Shop0". A name of 32
     * or more characters loses its last character.
     */
    private String generateSsid() {
        String oldSsid = ssid;

        CardInfo cardInfo = new CardInfo(getContext(), cardId);

        if (oldSsid.equals("")) {            // 没有Wifi名称，生成默认Wifi名称
            String time = "" + System.currentTimeMillis();
            return cardInfo.getCard().getCardName() + "_" + time.substring(time.length() - 4);
        } else if (oldSsid.length() < 32) {
            return ssid + "0";
        } else {
            return oldSsid.substring(0, oldSsid.length() - 1);
        }
    }

    private void loadScanResults() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            // Any exception from the scan query is swallowed, leaving scanResults as it was, which
            // is null on the first call.
            scanResults = (ArrayList) wifiManager.getScanResults();
        } catch (Exception e) {

        }

        // 将ScanResult按信号强度从强到弱进行排序
        if (scanResults != null && scanResults.size() >= 1) {
            for (int i = 0; i < scanResults.size(); i++) {
                for (int j = i + 1; j < scanResults.size(); j++) {
                    // Exchange sort done in place: whenever a later entry has a stronger level,
                    // the two are swapped, so position i ends up holding the strongest of the
                    // remaining entries.
                    if (((ScanResult) scanResults.get(i)).level < ((ScanResult) scanResults.get(j)).level) {
                        ScanResult tmp1 = (ScanResult) scanResults.get(i);
                        scanResults.set(i, (ScanResult) scanResults.get(j));
                        scanResults.set(j, tmp1);
                    }
                }
            }
        }
    }

    /**
     * Compares trimmed values, so passwords that differ only in leading or trailing whitespace
     * count as equal.
     */
    private boolean checkPasswordsMatch() {
        String pwd1 = helper.getText2(R.id.et_password).trim();
        String pwd2 = helper.getText2(R.id.et_password_new).trim();

        if (!pwd1.equals(pwd2)) {
            helper.setTextView(R.id.error_message, getString(R.string.message_password_not_same));

            return false;
        }

        return true;
    }

    /**
     * The bundle keys must match the ones onCreate reads.
     */
    public static WifiEditDialog newInstance(String text, String ssid, int cardId) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("ssid", ssid);
        bundle.putInt("cardId", cardId);
        WifiEditDialog wifiEditDialog = new WifiEditDialog();
        wifiEditDialog.setArguments(bundle);
        return wifiEditDialog;
    }

    /**
     * Checks run in this order: empty, shorter than 8, longer than 64, contains a semicolon,
     * contains an ASCII or ideographic space. Each failure focuses the field and shows its own
     * message. Lengths count the trimmed text, so the space checks only catch inner spaces.
     */
    private boolean validatePassword(EditText view) {
        String password = view.getText().toString().trim();

        if (password.isEmpty()) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();

            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_pwd_null));

            return false;
        }

        if (password.length() < 8) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();

            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_pwd_min));

            return false;
        }

        if (password.length() > 64) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();

            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_pwd_max));

            return false;
        }

        if (password.contains(";")) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();

            helper.setTextView(R.id.error_message, getString(R.string.message_password_simple_invalid));

            return false;
        }

        if (password.contains(" ") || password.contains("　")) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();

            helper.setTextView(R.id.error_message, getString(R.string.message_password_simple_invalid_space));

            return false;
        }

        // This final check fails without focusing the field or writing a message.
        if (!BitmapUtils.isAlphanumeric(password)) {
            return false;
        }

        return true;
    }

    /**
     * Validates the trimmed name. It must not be empty, must be at most 32 characters, and must
     * not match any scanned network or known module name, ignoring case. A scan is loaded only
     * when no results are cached.
     */
    private boolean validateSsid() {
        String ssid = helper.getText2(R.id.et_ssid).trim();

        if (ssid.isEmpty()) {
            helper.setFocusable(R.id.et_ssid, true);
            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_name_null));
            return false;
        }

        if (ssid.length() > 32) {
            helper.setFocusable(R.id.et_ssid, true);
            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_name_max));
            return false;
        }

        if (scanResults == null || scanResults.size() == 0) {
            loadScanResults();
        }

        boolean b = false;

        // 判断是否与发现的WifiAP名称有冲突
        for (int i = 0; scanResults != null && i < scanResults.size(); i++) {
            String strSsid = ((ScanResult) scanResults.get(i)).SSID.trim();

            if (ssid.trim().toUpperCase().equals(strSsid.toUpperCase())) {
                b = true;
                break;
            }
        }

        // 判断是否与其他已知模块AP名称有冲突
        if (!b) {
            Device device = new Device(getContext());
            List listModule = device.loadModuleList();

            if (listModule != null) {
                for (int i = 0; i < listModule.size(); i++) {
                    String strSsid = (String) listModule.get(i);

                    if (ssid.trim().toUpperCase().equals(strSsid.trim().toUpperCase())) {
                        b = true;
                        break;
                    }
                }
            }
        }

        // A clash passes only when the entered name equals the original ssid exactly. For example,
        // with original "Card_01" also seen in the scan, typing "card_01" matches the scan
        // ignoring case but differs on the exact compare, so it fails.
        if (b && !this.ssid.equals(ssid)) {
            helper.setFocusable(R.id.et_ssid, true);
            helper.setTextView(R.id.error_message, getString(R.string.message_wifi_name_used));

            return false;
        }

        return true;
    }

    /**
     * Returns the untrimmed text, whereas the validation checks work on trimmed text; the same
     * holds for getSsid.
     */
    public String getPassword() {
        return helper.getText2(R.id.et_password);
    }

    public String getSsid() {
        return helper.getText2(R.id.et_ssid);
    }

    public WifiEditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        updating = true;

        helper = holder;

        holder.setTextView(R.id.et_ssid, generateSsid());
        holder.setFocusable(R.id.et_ssid, true);

        updating = false;

        if (listener != null) {
            listener.convert(holder, dialog);
        } else {
            holder.setClickListener(R.id.btn_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            holder.setClickListener(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The watcher treats the first seven characters as a fixed prefix that must equal the card
        // name plus an underscore.
        holder.addTextWatcher(R.id.et_ssid, new TextWatcher() {
            private String previousText;
            private boolean prefixIntact = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updating) return;

                // 如果修改了前7个字符则标记为不正常
                if (start < 7) {
                    prefixIntact = false;
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;

                if (s != null && s.length() > 0) {
                    CardInfo cardInfo = new CardInfo(getContext(), cardId);

                    // Text shorter than seven characters is replaced by the card name and an
                    // underscore, with the cursor placed at position 7.
                    if (s.length() < 7) {
                        updating = true;
                        holder.setTextView(R.id.et_ssid, cardInfo.getCard().getCardName() + "_");
                        holder.setSelection2(R.id.et_ssid, 7);
                        updating = false;
                        prefixIntact = true;
                        return;
                    }

                    // 如果修改了前缀则恢复
                    if (!prefixIntact) {
                        // For example, with card name "LED001", editing "LED001_abc" to
                        // "LEX001_abc" puts "LED001_abc" back and moves the cursor to its end.
                        if (!s.toString().substring(0, 7).equals(cardInfo.getCard().getCardName() + "_")) {
                            updating = true;
                            holder.setTextView(R.id.et_ssid, previousText);
                            holder.setSelection2(R.id.et_ssid, previousText.length());
                            updating = false;
                        }
                    }

                    // Reset after each handled change, so the next edit is judged on its own.
                    prefixIntact = true;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.wifi_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A listener saved by onSaveInstanceState is restored before the arguments are read.
        // Without arguments, text, ssid and cardId keep their defaults.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            ViewConvertListener listener = savedInstanceState.getParcelable("listener");
            this.listener = listener;
        }

        setMargin(20);
        setOutCancel(false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        text = bundle.getString("text");
        ssid = bundle.getString("ssid");
        cardId = bundle.getInt("cardId");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener with the view; a later convertView with no new setListener call uses
        // the dismiss-only buttons.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public boolean validateForm() {
        // Stops at the first failing step, so only one error message shows. Each password field is
        // validated on its own before the two are compared.
        return validateSsid() && validatePassword((EditText) helper.findView(R.id.et_password)) &&
                validatePassword((EditText) helper.findView(R.id.et_password_new)) && checkPasswordsMatch();
    }
}
