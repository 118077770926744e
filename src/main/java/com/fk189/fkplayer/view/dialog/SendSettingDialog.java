/*
 * Lets the user choose between sending to all targets or to a single one identified by net and
 * receive-card numbers. The send_all and send_single check boxes act as a pair: send_all disables
 * and greys the net and card rows, while send_single enables them. Tapping a row starts
 * CommonSelectorActivity with a list of options 1 to 255, the current value preselected. The
 * chosen item comes back through onActivityResult under request code 1 for net and 2 for card,
 * updating the label and stored value, which callers read through the getters.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SendSettingDialog extends BaseDialog {
    private ViewConvertListener convertListener;
    private ViewFinder holder;
    /**
     * Both start at 1 and sendAll starts true, matching the disabled, grey rows set up in
     * convertView.
     */
    private int netValue = 1;
    private int cardValue = 1;
    private boolean sendAll = true;
    /**
     * Set for the length of each check-box handler; a handler that finds it set returns at once.
     */
    private boolean busy = false;

    private void fillCardOptions(ArrayList data) {
        int i;

        // Builds 255 options, 1 through 255; only the one equal to cardValue is selected, e.g.
        // cardValue 3 preselects item "3".
        for (i = 1; i < 256; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(i + "");
            item.setValue(i);
            if(i == cardValue) {
                item.setSelected(true);
            }
            else {
                item.setSelected(false);
            }
            data.add(item);
        }
    }

    public static SendSettingDialog newInstance() {
        Bundle args = new Bundle();

        SendSettingDialog dialog = new SendSettingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private void fillNetOptions(ArrayList data) {
        int i;

        // Same range and preselection as the card list, keyed on netValue.
        for (i = 1; i < 256; i++) {
            SelectorItemModel item = new SelectorItemModel();
            item.setName(i + "");
            item.setValue(i);
            if(i == netValue) {
                item.setSelected(true);
            }
            else {
                item.setSelected(false);
            }
            data.add(item);
        }
    }

    public int getNetValue() {
        return netValue;
    }

    public int getCardValue() {
        return cardValue;
    }

    public boolean isSendAll() {
        return sendAll;
    }

    public SendSettingDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
        this.holder = holder;
        // Starts in the send-all state: net and card rows disabled, their titles grey.
        holder.findView(R.id.net).setEnabled(false);
        holder.findView(R.id.receive_card).setEnabled(false);
        ((TextView)holder.findView(R.id.net_title)).setTextColor(Color.GRAY);
        ((TextView)holder.findView(R.id.receive_card_title)).setTextColor(Color.GRAY);

        // A supplied listener decides what OK does; without one OK only closes the dialog.
        if (convertListener != null) {
            convertListener.convert(holder, dialog);
        } else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        holder.setClickListener(R.id.net, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list goes to the selector activity in a HashMap extra under "map" with the
                // keys Title, BackTitle and Data.
                HashMap map = new HashMap();
                map.put("Title", SendSettingDialog.this.getString(R.string.toolbox_select_cards_results_net));
                map.put("BackTitle", SendSettingDialog.this.getString(R.string.parameter_send_settings));
                ArrayList data = new ArrayList();
                fillNetOptions(data);
                map.put("Data", data);

                Intent intent = new Intent(SendSettingDialog.this.getActivity(), CommonSelectorActivity.class);
                intent.putExtra("map", map);
                // Request code 1 is matched in onActivityResult to update the net value.
                startActivityForResult(intent, 1);
            }
        });
        holder.setClickListener(R.id.receive_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap map = new HashMap();
                map.put("Title", SendSettingDialog.this.getString(R.string.settings_parameter_receive_name));
                map.put("BackTitle", SendSettingDialog.this.getString(R.string.parameter_send_settings));
                ArrayList data = new ArrayList();
                fillCardOptions(data);
                map.put("Data", data);

                Intent intent = new Intent(SendSettingDialog.this.getActivity(), CommonSelectorActivity.class);
                intent.putExtra("map", map);
                // Request code 2 is matched in onActivityResult to update the card value.
                startActivityForResult(intent, 2);
            }
        });
        holder.setClickListener(R.id.send_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(busy) return;
                busy = true;

                ((CheckBox)holder.findView(R.id.send_all)).setChecked(true);
                ((CheckBox)holder.findView(R.id.send_single)).setChecked(false);

                holder.findView(R.id.net).setEnabled(false);
                holder.findView(R.id.receive_card).setEnabled(false);

                ((TextView)holder.findView(R.id.net_title)).setTextColor(Color.GRAY);
                ((TextView)holder.findView(R.id.receive_card_title)).setTextColor(Color.GRAY);

                // Read by callers through isSendAll.
                sendAll = true;

                busy = false;
            }
        });
        holder.setClickListener(R.id.send_single, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(busy) return;
                busy = true;

                ((CheckBox)holder.findView(R.id.send_all)).setChecked(false);
                ((CheckBox)holder.findView(R.id.send_single)).setChecked(true);

                holder.findView(R.id.net).setEnabled(true);
                holder.findView(R.id.receive_card).setEnabled(true);

                ((TextView)holder.findView(R.id.net_title)).setTextColor(Color.BLACK);
                ((TextView)holder.findView(R.id.receive_card_title)).setTextColor(Color.BLACK);

                sendAll = false;

                busy = false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.send_setting_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks leave the values unchanged; on success data must carry a
        // SelectorItemModel under "SelectedItem".
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the two request codes used above are handled; any other code is ignored.
        switch (requestCode) {
            case 1:
                SelectorItemModel item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                holder.setTextView(R.id.net_text, item.getName());
                netValue = item.getValue();
                break;
            case 2:
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                holder.setTextView(R.id.receive_card_text, item.getName());
                cardValue = item.getValue();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the listener saved as a Parcelable in onSaveInstanceState, so the OK
            // behaviour survives recreation.
            convertListener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        convertListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", convertListener);
    }
}
