/*
 * Lists firmware files for an upgrade, each with a checkbox, and keeps the selection to a single
 * item. Tapping any row's checkbox marks that item selected, clears every other item, and redraws
 * the list. A row shows the firmware name when it is non-empty, and the size view stays hidden.
 * The selection lives in the UpgradeItemModel objects, so the caller reads it from the list it
 * passed in.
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
import com.fk189.fkplayer.model.UpgradeItemModel;

import java.util.List;

public class UpgradeItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public UpgradeItemAdapter(Context ctx, List items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        UpgradeItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_bin_item, null);

            holder = new UpgradeItemHolder();
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.bin_item_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.bin_item_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.bin_item_size);

            convertView.setTag(holder);
        } else {
            holder = (UpgradeItemHolder) convertView.getTag();
        }

        UpgradeItemModel item = (UpgradeItemModel)items.get(position);

        // Hidden first so a recycled row does not keep the previous file's name. The name must not
        // be null.
        holder.nameView.setVisibility(View.GONE);
        String firmwareName = item.getFirmwareName();
        if (!firmwareName.equals("")) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getFirmwareName());
        }
        // The size view is hidden on every bind, so no size is ever shown.
        holder.sizeView.setVisibility(View.GONE);

        // The check state is rebuilt from the model on every bind, which overrides any toggle the
        // CheckBox made by itself.
        if (item.getSelected()) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }

        // Tapping an already checked box unchecks the view, but the handler marks the item
        // selected again and the redraw shows it checked. A selected file therefore cannot be
        // cleared by tapping it.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the whole list, selecting only the captured position and clearing the
                // rest.
                for (int i = 0; i < items.size(); i++) {
                    if (position == i) {
                        UpgradeItemModel item = (UpgradeItemModel)items.get(i);
                        item.setSelected(true);
                    } else {
                        UpgradeItemModel item = (UpgradeItemModel)items.get(i);
                        item.setSelected(false);
                    }
                }

                UpgradeItemAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    class UpgradeItemHolder {
        public CheckBox selectBox;
        public TextView nameView;
        public TextView sizeView;
    }
}
