/*
 * Shows receiving cards as checkable rows for an FPGA firmware screen and reports which ones the
 * user ticked. Each RecvCardModel's own selected flag holds the state: getView copies it into the
 * checkbox, a checkbox click toggles it, and getSelectedCards reads it back from the same list.
 * Versions are shown as high byte, dot, low byte.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.RecvCardModel;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCardFpgaAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List items;
    /**
     * True, the default, uses the device drawable background; the setter doesn't redraw rows
     * already shown.
     */
    private boolean useDeviceBackground = true;

    public ReceiveCardFpgaAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

        initInflater();
    }

    /**
     * Walks the list in order and returns a new list of the entries whose flag is set, which is
     * empty when none are ticked.
     */
    public List getSelectedCards() {
        List cs = new ArrayList();
        for (int i = 0; i < this.items.size(); i ++) {
            if (((RecvCardModel)this.items.get(i)).getSelected()) {
                cs.add((RecvCardModel)this.items.get(i));
            }
        }

        return cs;
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    public void setUseDeviceBackground(boolean use) {
        this.useDeviceBackground = use;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiveFpgaItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_firmware_fpga_receive_item, null);

            itemHolder = new ReceiveFpgaItemHolder();
            itemHolder.selectedBox = (CheckBox)convertView.findViewById(R.id.receive_item_selected);
            itemHolder.nameText = (TextView)convertView.findViewById(R.id.receive_item_name);
            itemHolder.netIdText = (TextView)convertView.findViewById(R.id.receive_item_net_id);
            itemHolder.cardTypeText = (TextView)convertView.findViewById(R.id.receive_item_card_type);
            itemHolder.softVerText = (TextView)convertView.findViewById(R.id.receive_item_softver);
            itemHolder.versionText = (TextView)convertView.findViewById(R.id.receive_item_version);

            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ReceiveFpgaItemHolder)convertView.getTag();
        }

        final RecvCardModel card = (RecvCardModel)items.get(position);
        itemHolder.nameText.setText(context.getString(R.string.settings_parameter_receive_name) + ": " + card.getCardNo());
        // Appending "" makes the net number text, so setText doesn't treat it as a resource id.
        itemHolder.netIdText.setText(card.getNetNo() + "");
        itemHolder.cardTypeText.setText(card.getCardTypeName());
        // Splits a 16-bit version into two bytes: 0x0203 (515) gives 515 >> 8 = 2 and 515 & 0xFF =
        // 3, shown as "2.3". The masks keep each part within 0–255.
        itemHolder.softVerText.setText(((card.getSoftVer() >> 8) & 0xFF) + "." + (card.getSoftVer() & 0xFF));
        itemHolder.versionText.setText(((card.getProgramVer() >> 8) & 0xFF) + "." + (card.getProgramVer() & 0xFF));

        // The checked state is restored before the listener is attached, and it is a click
        // listener rather than a checked-change listener, so rebinding a recycled row never
        // toggles a model.
        itemHolder.selectedBox.setChecked(card.getSelected());
        itemHolder.selectedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped itself when this runs, so flipping the model
                // flag keeps both in step. The listener is replaced on each bind, so a recycled
                // row only toggles the card bound to it now.
                card.setSelected(!card.getSelected());
            }
        });

        if (this.useDeviceBackground) {
            convertView.setBackground(this.context.getDrawable(R.drawable.background_device));
        }
        else {
            convertView.setBackgroundColor(ContextCompat.getColor(this.context.getApplicationContext(), R.color.background_color));
        }


        return convertView;
    }

    private class ReceiveFpgaItemHolder {
        CheckBox selectedBox;
        TextView nameText;
        TextView netIdText;
        TextView cardTypeText;
        TextView softVerText;
        TextView versionText;
    }
}
