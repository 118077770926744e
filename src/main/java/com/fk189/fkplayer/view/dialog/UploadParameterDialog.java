/*
 * Dialog for uploading parameters to a card, with a device name field and a remarks field.
 * onCreate reads cardId, device name and module factory from the arguments and loads the card
 * through CardInfo. convertView fills in the device name and installs a watcher that keeps the
 * prefix of the card name plus "_" at the start of that field. viewHolder is stored in
 * convertView, so getDeviceName, getRemarks and validateDeviceName depend on it having run with a
 * loaded card. The ViewConvertListener is saved, restored and cleared the same way as in the other
 * BaseDialog subclasses.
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

public class UploadParameterDialog extends BaseDialog {
    private int cardId;
    private String deviceName;
    private String moduleFactory;
    private ViewConvertListener listener;
    private ViewFinder viewHolder;
    private CardModel card = null;
    /**
     * Set around text written by code, so the watcher skips those changes instead of treating them
     * as user edits.
     */
    private boolean updatingText = false;

    public static UploadParameterDialog newInstance(int cardId, String deviceName, String moduleFactory) {
        Bundle bundle = new Bundle();
        bundle.putInt("cardID", cardId);
        bundle.putString("deviceName", deviceName);
        bundle.putString("moduleFactory", moduleFactory);
        UploadParameterDialog dialog = new UploadParameterDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public UploadParameterDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void convertView(final ViewFinder viewFinder, final BaseDialog dialog) {
        // Without a loaded card, or without arguments, nothing is filled in or wired and
        // viewHolder stays unset.
        if (card == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) return;

        updatingText = true;
        viewHolder = viewFinder;

        viewFinder.setTextView(R.id.device_name, deviceName);

        updatingText = false;

        viewFinder.addTextWatcher(R.id.device_name, new TextWatcher() {
            String prefix = card.getCardName() + "_";
            private boolean checked = true;
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                if (updatingText) return;

                // An edit that starts inside the prefix is remembered, together with the text
                // before it, so afterTextChanged can undo it.
                if (start < prefix.length()) {
                    checked = false;
                    previousText = cs.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updatingText) return;

                // Text that has been cleared completely is left empty.
                if (editable != null && editable.length() > 0) {
                    // Text shorter than the prefix is reset to the prefix with the caret at its
                    // end. With card name "A1" the prefix is "A1_", so deleting down to "A1"
                    // restores "A1_".
                    if (editable.length() < prefix.length()) {
                        updatingText = true;
                        viewFinder.setTextView(R.id.device_name, prefix);
                        viewFinder.setSelection2(R.id.device_name, prefix.length());
                        updatingText = false;
                        checked = true;
                    } else {
                        if (!checked) {
                            // Undoes an edit that changed the prefix. Deleting "_" from "A1_x"
                            // gives "A1x", whose first 3 characters differ from "A1_", so "A1_x"
                            // is put back.
                            String tmpPrefix = editable.toString().substring(0, prefix.length());
                            if (!tmpPrefix.equals(prefix)) {
                                updatingText = true;
                                viewFinder.setTextView(R.id.device_name, previousText);
                                viewFinder.setSelection2(R.id.device_name, previousText.length());
                                updatingText = false;
                            }
                        }

                        // Cleared after every edit, so only an edit that started inside the prefix
                        // is checked.
                        checked = true;
                    }
                }
            }
        });

        if (listener != null) {
            listener.convert(viewFinder, dialog);
        } else {
            // Without a listener, OK only dismisses the dialog.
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
        return R.layout.upload_parameter_dialog_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(10);
        setOutCancel(false);
        Bundle bundle = getArguments();
        if (bundle == null) return;
        cardId = bundle.getInt("cardID");
        deviceName = bundle.getString("deviceName");
        moduleFactory = bundle.getString("moduleFactory");

        // The card is looked up by id; if getCard returns null, convertView leaves the form empty.
        CardInfo cardInfo = new CardInfo(this.getContext(), cardId);

        card = cardInfo.getCard();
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

    public boolean validateDeviceName(View rootView) {
        String name = viewHolder.getText2(R.id.device_name);
        // The limit applies to the trimmed name: 101 characters after trimming fail, while exactly
        // 100 pass.
        if (name.trim().length() > 100) {
            // Focus moves to the given root view before the message is shown.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.requestFocusFromTouch();

            ActivityUtils.showConfirmDialog(getFragmentManager(), getString(R.string.message_device_name_max));
            return false;
        }

        return true;
    }

    public String getDeviceName() {
        // Returns the untrimmed field text, prefix included.
        return viewHolder.getText2(R.id.device_name);
    }

    public String getRemarks() {
        return viewHolder.getText2(R.id.remarks);
    }
}
