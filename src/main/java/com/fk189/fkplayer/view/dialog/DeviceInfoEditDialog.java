/*
 * Edits a device's name and address for one card. newInstance and onCreate pass the card id, name
 * and address through the arguments and load the CardModel. convertView fills both fields and
 * attaches a watcher that keeps the name starting with the card name plus "_". A
 * ViewConvertListener, if set, takes over the OK action. validateInputs, getDeviceName and
 * getDeviceAddress read the fields through holder, so they work only after convertView has run
 * with a loaded card.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.CardModel;

import app.util.ActivityUtils;

public class DeviceInfoEditDialog extends BaseDialog {
    private ViewConvertListener listener;

    private int cardId;
    private String deviceName;
    private String deviceAddress;
    private CardModel cardModel = null;
    private boolean suppressWatcher = false;

    private ViewFinder holder;

    public static DeviceInfoEditDialog newInstance(int cardId, String deviceName,
                                               String deviceAddress) {
        Bundle bundle = new Bundle();
        bundle.putInt("cardID", cardId);
        bundle.putString("deviceName", deviceName);
        bundle.putString("deviceAddress", deviceAddress);

        DeviceInfoEditDialog dialog = new DeviceInfoEditDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    public DeviceInfoEditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void convertView(final ViewFinder viewFinder, final BaseDialog dialog) {
        if(cardModel == null)
            return;

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // Guards the initial fill so the prefix watcher does not treat it as a user edit.
        suppressWatcher = true;

        holder = viewFinder;

        viewFinder.setTextView(R.id.device_name, deviceName);
        viewFinder.setTextView(R.id.device_address, deviceAddress);

        suppressWatcher = false;

        viewFinder.addTextWatcher(R.id.device_name, new TextWatcher() {
            // Computed once per binding. A card named "A1" gives the prefix "A1_", which is 3
            // characters long.
            String prefix = cardModel.getCardName() + "_";

            boolean prefixOk = true;

            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(suppressWatcher)
                    return;

                // An edit that starts inside the prefix marks it as possibly damaged, and the text
                // before the change is saved for restoring.
                if (start < prefix.length()) {
                    prefixOk = false;
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(suppressWatcher)
                    return;

                if(editable == null)
                    return;

                // Text shorter than the prefix is replaced by the bare prefix, with the cursor at
                // the end. For example, deleting "_" from "A1_" leaves "A1", which becomes "A1_"
                // again.
                if(editable.length() < prefix.length()) {
                    suppressWatcher = true;
                    viewFinder.setTextView(R.id.device_name, prefix);
                    viewFinder.setSelection2(R.id.device_name, prefix.length());
                    suppressWatcher = false;
                    prefixOk = true;
                    return;
                }

                // Here the text is at least as long as the prefix, so the substring is in range.
                // If "A1_x" became "B1_x", the saved earlier text is put back.
                if(!prefixOk) {
                    String s = editable.toString().substring(0, prefix.length());

                    if(!s.equals(prefix)) {
                        suppressWatcher = true;
                        viewFinder.setTextView(R.id.device_name, previousText);
                        viewFinder.setSelection2(R.id.device_name, previousText.length());
                        suppressWatcher = false;
                    }
                }

                // Reset so the next edit starts from a clean state.
                prefixOk = true;
            }
        });

        // Without a listener, OK only dismisses, and nothing reads the edited values.
        if(listener != null)
            listener.convert(viewFinder, dialog);
        else {
            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_info_edit_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(10);
        setOutCancel(false);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        cardId = args.getInt("cardID");
        deviceName = args.getString("deviceName");
        deviceAddress = args.getString("deviceAddress");

        CardInfo cardInfo = new CardInfo(getContext(), cardId);
        cardModel = cardInfo.getCard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("listener", listener);
    }

    /**
     * Checks the trimmed address against 300 characters and the trimmed name against 100. The
     * first field that fails gets focus (targetView1 for the address, targetView2 for the name)
     * and a confirm dialog, and false is returned, so at most one message is shown. For example, a
     * 301-character address fails before the name is checked.
     */
    public boolean validateInputs(View targetView1, View targetView2) {
        String str = holder.getText2(R.id.device_address).trim();
        if(str.length() > 300) {
            targetView1.setFocusable(true);
            targetView1.setFocusableInTouchMode(true);
            targetView1.requestFocus();
            targetView1.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getFragmentManager(),
                    getString(R.string.message_device_addr_max));

            return false;
        }

        str = holder.getText2(R.id.device_name).trim();
        if(str.length() > 100) {
            targetView2.setFocusable(true);
            targetView2.setFocusableInTouchMode(true);
            targetView2.requestFocus();
            targetView2.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getFragmentManager(),
                    getString(R.string.message_device_name_max));

            return false;
        }

        return true;
    }

    /**
     * Returns the raw text without trimming, unlike validateInputs, which trims before checking.
     */
    public String getDeviceAddress() {
        return holder.getText2(R.id.device_address);
    }

    public String getDeviceName() {
        return holder.getText2(R.id.device_name);
    }

}
