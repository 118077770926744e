/*
 * Shows a horizontal strip of ItemModel tabs in a RecyclerView, each a plain TextView built in
 * code. A selected tab is filled with the item's colour in white text; the others show coloured
 * text on a transparent background. A tap marks that item as the only selected one, redraws every
 * tab, and passes the item's value to the listener.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fk189.fkplayer.model.ItemModel;

import java.util.List;

/**
 * The net (network port) list of the connection screens: one coloured tab per net. A tap selects
 * that net alone and reports its value (the net id).
 */
public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int item);
    }

    private final Context context;
    /**
     * Held by reference; getData returns the same list, so selection flags set here are visible to
     * the caller.
     */
    private final List<ItemModel> data;
    private OnItemClickListener listener;

    public NetworkAdapter(Context context, List<ItemModel> data) {
        this.context = context;
        this.data = data;
    }

    public List<ItemModel> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Width and padding are given in raw pixels, not scaled by screen density.
        view.setMinWidth(120);
        view.setPadding(24, 12, 24, 12);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is captured per bind, so a recycled holder always selects the item it currently
        // shows.
        final ItemModel item = data.get(position);
        holder.text.setText(item.getName());
        holder.text.setTextColor(item.isSelected() ? Color.WHITE : item.getColor());
        holder.text.setBackgroundColor(item.isSelected() ? item.getColor() : Color.TRANSPARENT);
        holder.text.setOnClickListener(v -> {
            for (ItemModel m : data) {
                // Compared by identity, so exactly one item stays selected even if two items are
                // equal.
                m.setSelected(m == item);
            }
            // The whole list is redrawn because the tab that lost its selection can be anywhere in
            // it.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(item.getValue());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the TextView that is also the row's root view, so no lookup is needed when binding.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }
}
