/*
 * Feeds a list view with rows built from ChipModel objects and puts a check mark on the row whose
 * value matches a selected value string. The list and the selection arrive through the constructor
 * or setData. getView then either inflates a row or reuses a recycled one, keeps the row's child
 * views in a ChipHolder stored as the view's tag, and sets the name and check mark again for the
 * current item.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipModel;

import java.util.List;

public class ChipAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * Compared with String.valueOf(model.getValue()), so it must be the decimal text of a value:
     * "3" marks only the model whose value is 3. It must not be null, because equals is called on
     * it.
     */
    private String selectedValue;

    public ChipAdapter(Context ctx, List items, String selectedValue) {
        context = ctx;
        this.items = items;
        this.selectedValue = selectedValue;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps both the list and the selection, then asks the list view to rebind its visible rows.
     */
    public void setData(List items, String selectedValue) {
        this.items = items;
        this.selectedValue = selectedValue;

        notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ChipHolder holder;
        // Inflation and the findViewById lookups run only for a new row; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chip_listview_item, null);

            holder = new ChipHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.common_listview_item_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.common_listview_item_text);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.module_delete);

            convertView.setTag(holder);
        } else {
            holder = (ChipHolder) convertView.getTag();
        }

        ChipModel model = (ChipModel) items.get(i);

        // The name is hidden first and shown only for a non-empty name, because a recycled row may
        // still show the previous item's text. The name must not be null.
        holder.nameView.setVisibility(View.GONE);
        {
            String name = model.getName();
            if (!name.equals("")) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(name);
            }
        }

        // Reset before the check, so a recycled row loses an earlier mark; with selectedValue "5",
        // only the item whose value is 5 shows the icon.
        holder.selectIcon.setVisibility(View.GONE);
        if (selectedValue.equals(String.valueOf(model.getValue()))) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Cache of one row's child views, kept in the row's tag.
     */
    class ChipHolder {
        ImageView selectIcon;
        ImageView deleteIcon;
        TextView nameView;
    }
}
