/*
 * Displays SelectorItemModel entries as rows with an optional name, subname and image, plus a
 * selection mark taken from each item's own selected flag. getView reuses a recycled row only when
 * its tag is a CommonItemHolder, and inflates a fresh row otherwise. It then hides the three
 * optional views and shows each one only when the item supplies content for it. setData replaces
 * the list and triggers a redraw. The list and inflater are protected, so subclasses in other
 * packages can reach them.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter {
    /**
     * Every element must be a SelectorItemModel, because getView casts each one.
     */
    protected ArrayList items;
    protected LayoutInflater inflater;
    private Context context;

    public CommonListAdapter(Context ctx, ArrayList items) {
        context = ctx;
        this.items = items;

        initInflater();
    }

    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list and makes the list view rebind its visible rows.
     */
    public void setData(ArrayList items) {
        this.items = items;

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
        // Every row reports id 0, so ids cannot identify rows.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        CommonItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_listview_item, null);

            holder = new CommonItemHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.common_listview_item_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.common_listview_item_text);
            holder.subNameView = (TextView) convertView.findViewById(R.id.common_listview_item_subtext);
            holder.imageView = (ImageView) convertView.findViewById(R.id.common_listview_item_image);

            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is not a CommonItemHolder, null included, is not cast. A
            // new row is inflated and tagged in its place, repeating the setup done for a null
            // convertView.
            Object object = convertView.getTag();
            if (object instanceof CommonItemHolder) {
                holder = (CommonItemHolder) object;
            } else {
                convertView = inflater.inflate(R.layout.common_listview_item, null);

                holder = new CommonItemHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.common_listview_item_select);
                holder.nameView = (TextView) convertView.findViewById(R.id.common_listview_item_text);
                holder.subNameView = (TextView) convertView.findViewById(R.id.common_listview_item_subtext);
                holder.imageView = (ImageView) convertView.findViewById(R.id.common_listview_item_image);

                convertView.setTag(holder);
            }
        }

        SelectorItemModel item = (SelectorItemModel) items.get(i);

        // All optional parts are hidden before binding, so content from the item a recycled row
        // showed before does not carry over.
        holder.nameView.setVisibility(View.GONE);
        holder.subNameView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);

        {
            String name = item.getName();
            // An empty name or subname keeps its view hidden. Neither may be null, since equals is
            // called on them.
            if (!name.equals("")) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getName());
            }
        }
        {
            String subName = item.getSubName();
            if (!subName.equals("")) {
                holder.subNameView.setVisibility(View.VISIBLE);
                holder.subNameView.setText(item.getSubName());
            }
        }

        {
            Drawable drawable = item.getDrawable();
            // A null drawable leaves the image hidden.
            if (drawable != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(drawable);
            }
        }

        // The mark is set in both branches, so it needs no reset beforehand.
        if (item.getSelected()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class CommonItemHolder {
        ImageView selectIcon;
        TextView nameView;
        TextView subNameView;
        ImageView imageView;
    }
}
