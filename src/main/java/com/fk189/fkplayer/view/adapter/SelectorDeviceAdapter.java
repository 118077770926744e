/*
 * Displays devices to choose from. Each row is a SelectorItemModel showing its name with value2
 * appended, a size line, and a selection mark from the item's selected flag. getView inflates or
 * reuses the row and keeps its views in a SelectorDeviceHolder. It hides both text views, then
 * shows each one when its string is non-empty. The item's flag picks the size text colour: orange
 * when set, black otherwise.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;

import java.util.ArrayList;

public class SelectorDeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;

    public SelectorDeviceAdapter(Context ctx, ArrayList items) {
        context = ctx;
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
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        SelectorDeviceHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_device_item, null);

            holder = new SelectorDeviceHolder();
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.device_item_select);
            holder.nameView = (TextView)convertView.findViewById(R.id.device_item_name);
            holder.sizeView = (TextView)convertView.findViewById(R.id.device_item_size);

            convertView.setTag(holder);
        } else {
            holder = (SelectorDeviceHolder)convertView.getTag();
        }

        SelectorItemModel item = (SelectorItemModel)items.get(i);

        // Hidden first so a recycled row does not keep the previous device's name. The name must
        // not be null.
        holder.nameView.setVisibility(View.GONE);
        String name = item.getName();
        if (!name.equals("")) {
            holder.nameView.setVisibility(View.VISIBLE);
            // The name and value2 are joined with a space, so "LED" and 5 give "LED 5".
            holder.nameView.setText(item.getName() + " " + item.getValue2());
        }

        holder.sizeView.setVisibility(View.GONE);
        String subName = item.getSubName();
        if (!subName.equals("")) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(item.getSubName());
            // The colour is set in both branches, because a recycled row may still carry orange
            // from an earlier flagged item.
            if (item.getFlag()) {
                holder.sizeView.setTextColor(ContextCompat.getColor(context, R.color.orange));
            } else {
                holder.sizeView.setTextColor(Color.BLACK);
            }
        }

        // The mark follows the model's flag in both branches, so recycled rows need no reset.
        if (item.getSelected()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class SelectorDeviceHolder {
        ImageView selectIcon;
        TextView nameView;
        TextView sizeView;
    }
}
