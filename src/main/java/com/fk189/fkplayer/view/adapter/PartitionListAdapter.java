/*
 * Lists the partitions of a shared ProgramPartition as numbered tiles, reading the partition list
 * live on every call, and marks one position with a mask. setSelectedPosition stores the choice
 * and redraws the rows, and getSelectedPosition lets the owner read it back.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.ProgramPartition;

public class PartitionListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    private ProgramPartition programManager;

    /**
     * Stays -1 until a row is chosen, so no mask shows at first.
     */
    private int selectedPosition = -1;

    public PartitionListAdapter(Context context, ProgramPartition programManager) {
        this.programManager = programManager;

        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.programManager.getPartitions().size();
    }

    @Override
    public Object getItem(int position) {
        return this.programManager.getPartitions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.partition_item, null);
        }

        // Hidden for the first row and shown for the others, set both ways because views are
        // recycled.
        View diver = convertView.findViewById(R.id.diver);
        if (position == 0) {
            diver.setVisibility(View.INVISIBLE);
        }
        else {
            diver.setVisibility(View.VISIBLE);
        }

        View viewMask = convertView.findViewById(R.id.mask);
        viewMask.setVisibility(View.INVISIBLE);
        if (position == this.selectedPosition) {
            viewMask.setVisibility(View.VISIBLE);
        }

        TextView txt = (TextView) convertView.findViewById(R.id.partition_id);
        // The label is 1-based: position 0 shows "1" and position 2 shows "3". Prefixing "" makes
        // it text, since setText(int) would treat the number as a resource id.
        txt.setText("" + (position + 1));

        return convertView;
    }
}
