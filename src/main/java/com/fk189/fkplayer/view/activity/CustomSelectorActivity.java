/*
 * Works like the plain selector, except that its last row lets the user type a custom value. The
 * "map" extra also supplies a unit text, a layout id and a maximum. CustomItemAdapter draws every
 * row but the last as a normal row. It draws the last with an EditText whose watcher clamps the
 * typed number to the maximum and writes it into the last item's name and value. Tapping a row, or
 * the last row's select icon, marks only that item as selected and returns it with RESULT_OK.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.CommonListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import app.util.ActivityUtils;

public class CustomSelectorActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private ListView listView;

    private ArrayList items;
    private CustomItemAdapter adapter;

    private int layoutId;
    /**
     * Unit string from "CustomText". It is shown beside the custom field and appended to the
     * custom item's name. When it equals "K", the stored value is 1024 times the typed number.
     */
    private String customText;
    /**
     * Upper bound for the typed custom value, read from "CustomMaxValue".
     */
    private int maxValue;



    private void setupAdapter() {
        adapter = new CustomItemAdapter(this, items, layoutId, customText);
        listView.setAdapter(adapter);
        listView.setSelection(findSelectedPosition());
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        listView = findViewById(R.id.listview);
    }

    /**
     * Returns the first selected index, or 0 when nothing is selected, so the list opens scrolled
     * to the current choice.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            SelectorItemModel item = (SelectorItemModel) items.get(i);
            if (item.getSelected()) {
                return i;
            }
        }
        return 0;
    }

    private void loadData() {
        leftText.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);

        Map map = (Map) getIntent().getSerializableExtra("map");
        String title = map.get("Title").toString();
        titleText.setText(title);
        String backTitle = map.get("BackTitle").toString();
        leftText.setText(backTitle);

        customText = map.get("CustomText").toString();
        // Both entries are unboxed from Integer values; a missing entry or one of another type
        // fails here.
        layoutId = (int) map.get("CustomLayoutId");
        maxValue = (int) map.get("CustomMaxValue");

        items = (ArrayList) map.get("Data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                ActivityUtils.finishWithSlideRight(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview);

        // The views must exist before listeners and data are applied, and the items must be loaded
        // before setupAdapter hands them to the adapter.
        initViews();
        bindListeners();
        loadData();
        setupAdapter();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            for (int i = 0; i < items.size(); i ++) {
                SelectorItemModel item = (SelectorItemModel)items.get(i);
                if (i == position) {
                    item.setSelected(true);
                }
                else {
                    item.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();

            Intent intent = new Intent();
            // The same extras are used as in the select-icon path, so the caller handles both
            // kinds of choice alike.
            intent.putExtra("SelectedItem", (Serializable)items.get(position));
            intent.putExtra("Position", position);
            CustomSelectorActivity.this.setResult(Activity.RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(CustomSelectorActivity.this);
        }
    };

    /**
     * Adapter in which the last row is the editable custom entry; all earlier rows come unchanged
     * from CommonListAdapter.
     */
    private class CustomItemAdapter extends CommonListAdapter {


        public class ItemViewHolder {
            TextView nameView;
            EditText valueEdit;
            ImageView selectIcon;
            TextWatcher watcher;
        }
        private int layoutId;
        private String unit;
        /**
         * True while the watcher rewrites the field itself, so the text change that results is
         * ignored instead of running the clamp again.
         */
        private boolean updatingText;

        public CustomItemAdapter(Context context, ArrayList items, int layoutId, String unit) {
            super(context, items);
            this.layoutId = layoutId;
            this.unit = unit;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only the last position gets the custom layout; in a list of 5 items, positions 0 to
            // 3 use the base row.
            if (position < (getCount() - 1)) {
                return super.getView(position, convertView, parent);
            }

            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_listview_item, null);
                viewHolder = new ItemViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.text);
                viewHolder.valueEdit = convertView.findViewById(R.id.value);
                viewHolder.selectIcon = convertView.findViewById(R.id.common_listview_item_select);
                convertView.setTag(viewHolder);
            } else {
                // A recycled view may come from a normal row and carry a different tag; in that
                // case a fresh custom row is inflated instead of reusing it.
                if (convertView.getTag() instanceof ItemViewHolder) {
                    viewHolder = (ItemViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.custom_listview_item, null);
                    viewHolder = new ItemViewHolder();
                    viewHolder.nameView = convertView.findViewById(R.id.text);
                    viewHolder.valueEdit = convertView.findViewById(R.id.value);
                    viewHolder.selectIcon = convertView.findViewById(R.id.common_listview_item_select);
                    convertView.setTag(viewHolder);
                }
            }

            SelectorItemModel item = (SelectorItemModel) items.get(position);
            // For "K" the field shows kilobytes (a stored 4096 shows as 4); for "us" it shows the
            // raw value. Any other unit leaves both the field and the label as they were.
            if (unit.equals("K")) {
                viewHolder.valueEdit.setText("" + item.getValue() / 1024);
                viewHolder.nameView.setText(unit);
            }
            else if (unit.equals("us")){
                viewHolder.valueEdit.setText("" + item.getValue());
                viewHolder.nameView.setText(unit);
            }

            ItemViewHolder finalViewHolder = viewHolder;
            // The previous watcher is removed before a new one is added; otherwise a reused
            // EditText would fire one watcher for every call to getView.
            if (viewHolder.watcher != null) {
                viewHolder.valueEdit.removeTextChangedListener(viewHolder.watcher);
            }
            viewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (updatingText) {

                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updatingText) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (updatingText) {
                        return;
                    }

                    // Empty text, or text that is not an int (including numbers outside int
                    // range), leaves the item unchanged, so the user can clear the field while
                    // typing.
                    if (s.toString().equals("")) {
                        return;
                    }

                    int customValue;
                    try {
                        customValue = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Clamp the entered value to the allowed maximum
                    if (customValue > maxValue) {
                        customValue = maxValue;
                        // The guard stops this watcher from reacting to the setText below. With
                        // maxValue 100, typing 150 resets the field to 100.
                        updatingText = true;
                        finalViewHolder.valueEdit.setText("" + maxValue);
                        SelectorItemModel customItem = (SelectorItemModel) items.get(getCount() - 1);
                        customItem.setName(maxValue + customText);
                        updatingText = false;
                    }

                    // The value is always written to the last item. With unit "K", typing 8 gives
                    // the name "8K" and the value 8192.
                    SelectorItemModel customItem = (SelectorItemModel) items.get(getCount() - 1);
                    customItem.setName(customValue + customText);
                    if (unit.equals("K")) {
                        customItem.setValue(customValue * 1024);
                    }
                    else {
                        customItem.setValue(customValue);
                    }
                }
            };
            viewHolder.valueEdit.addTextChangedListener(viewHolder.watcher);

            // The select icon chooses the custom item directly: it marks only the last item as
            // selected and returns that item.
            viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int i = 0; i < CustomSelectorActivity.this.items.size(); i ++) {
                        SelectorItemModel item = (SelectorItemModel)CustomSelectorActivity.this.items.get(i);
                        if (i == getCount() - 1) {
                            item.setSelected(true);
                        }
                        else {
                            item.setSelected(false);
                        }
                    }
                    CustomSelectorActivity.this.adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.putExtra("SelectedItem", (Serializable)CustomSelectorActivity.this.items.get(getCount() - 1));
                    // Here, position is always the last index, because only the last row reaches
                    // this code.
                    intent.putExtra("Position", position);
                    CustomSelectorActivity.this.setResult(Activity.RESULT_OK, intent);
                    ActivityUtils.finishWithSlideRight(CustomSelectorActivity.this);
                }
            });

            return convertView;
        }
    }
}
