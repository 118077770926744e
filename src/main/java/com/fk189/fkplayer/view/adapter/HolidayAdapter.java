/*
 * Shows a list of HolidayModel items as system multiple-choice rows, each labelled with the
 * holiday's name and month/day. A tap on a row flips the item's selected flag in place and updates
 * the check mark at once, so the caller reads the choices back from getItems rather than through a
 * callback.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fk189.fkplayer.model.HolidayModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the holiday picker of a date object: one checkable row per holiday, named with its
 * month and day; a tap toggles whether the holiday is shown.
 */
public class HolidayAdapter extends BaseAdapter {
    private final Context context;
    private List<HolidayModel> items;

    /**
     * The partitionID argument is not stored or used here.
     */
    public HolidayAdapter(Context context, List<HolidayModel> items, String partitionID) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing on the first
        // layout pass.
        this.items = items != null ? items : new ArrayList<HolidayModel>();
    }

    public List<HolidayModel> getItems() {
        return items;
    }

    public void setItems(List<HolidayModel> items) {
        // The list is replaced as given and the rows are rebuilt from it.
        this.items = items;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        // The holiday and row are final so the click listener created for this binding acts on
        // them; a recycled row gets a new listener on each bind, so it never toggles a holiday it
        // showed earlier.
        final HolidayModel holiday = items.get(position);
        final CheckedTextView row = (CheckedTextView) convertView;
        // Two spaces separate the name from the date, and month and day are shown as stored: month
        // 3 and day 8 give "Name  3/8".
        row.setText(holiday.getName() + "  " + holiday.getMonth() + "/" + holiday.getDay());
        row.setChecked(holiday.getSelected());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is changed first and the check mark is then read back from it, so the
                // row always matches the stored flag.
                holiday.setSelected(!holiday.getSelected());
                row.setChecked(holiday.getSelected());
            }
        });
        return convertView;
    }
}
