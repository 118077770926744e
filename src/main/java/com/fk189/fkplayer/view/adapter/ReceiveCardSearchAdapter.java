/*
 * Shows search results for receiving cards as read-only rows: card number, network number and the
 * two versions of each RecvCardModel, with the layout's checkbox hidden. Row child views are
 * looked up once per inflated view and cached in a holder kept in the view tag.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.RecvCardModel;

import java.util.List;

public class ReceiveCardSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List items;

    public ReceiveCardSearchAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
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
        ReceiveSearchItemHolder itemHolder;
        // A new holder is built only for a freshly inflated view; recycled views read theirs back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_parameter_search_receive_item, null);

            itemHolder = new ReceiveSearchItemHolder();
            itemHolder.selectedBox = (CheckBox)convertView.findViewById(R.id.receive_item_selected);
            itemHolder.nameText = (TextView)convertView.findViewById(R.id.receive_item_name);
            itemHolder.netIdText = (TextView)convertView.findViewById(R.id.receive_item_net_id);
            itemHolder.softVerText = (TextView)convertView.findViewById(R.id.receive_item_softver);
            itemHolder.versionText = (TextView)convertView.findViewById(R.id.receive_item_version);

            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ReceiveSearchItemHolder)convertView.getTag();
        }

        RecvCardModel card = (RecvCardModel)items.get(position);
        // Label and number are joined with no separator added here.
        itemHolder.nameText.setText(context.getString(R.string.settings_parameter_receive_name) + card.getCardNo());
        itemHolder.netIdText.setText(context.getString(R.string.settings_parameter_receive_net_id) + card.getNetNo());

        // High byte, dot, low byte: 0x010A (266) gives 1 and 10, shown as "1.10".
        itemHolder.softVerText.setText(((card.getSoftVer() >> 8) & 0xFF) + "." + (card.getSoftVer() & 0xFF));
        itemHolder.versionText.setText(((card.getProgramVer() >> 8) & 0xFF) + "." + (card.getProgramVer() & 0xFF));

        // Hidden on every bind, and GONE takes no layout space, so rows in this list can't be
        // selected.
        itemHolder.selectedBox.setVisibility(View.GONE);

        return convertView;
    }

    private class ReceiveSearchItemHolder {
        CheckBox selectedBox;
        TextView nameText;
        TextView netIdText;
        TextView softVerText;
        TextView versionText;
    }
}
