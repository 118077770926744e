/*
 * Shows a titled single-choice list that arrives in the "map" intent extra and returns the item
 * the user taps. onCreate finds the views, wires the listeners, reads the title, back label and
 * items from the map, then builds the adapter and scrolls to the selected row. A tap marks only
 * that item as selected and sends it back, with its position, as RESULT_OK. The back controls
 * finish without setting a result.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class CommonSelectorActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView leftText;
    private ImageView leftIcon;
    private ListView listView;

    /**
     * Holds the SelectorItemModel entries taken from the map's "Data" key; the same list is handed
     * to the adapter, so selection changes show after notifyDataSetChanged.
     */
    private ArrayList items;
    private CommonListAdapter adapter;


    private void initViews() {
        titleText = findViewById(R.id.title_tv_title);
        leftText = findViewById(R.id.title_tv_left);
        leftIcon = findViewById(R.id.title_iv_left);
        listView = findViewById(R.id.listview);
    }

    /**
     * Returns the first selected index, or 0 when nothing is selected or the list is empty; for
     * items A, B (selected), C it returns 1.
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

        // The map must carry Title, BackTitle and Data; if Title or BackTitle is missing, the
        // toString call fails.
        Map map = (Map) getIntent().getSerializableExtra("map");
        String title = map.get("Title").toString();
        titleText.setText(title);
        String backTitle = map.get("BackTitle").toString();
        leftText.setText(backTitle);

        items = (ArrayList) map.get("Data");
    }

    private void setupAdapter() {
        adapter = new CommonListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setSelection(findSelectedPosition());
    }

    private void bindListeners() {
        leftText.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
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

        // The views are found first because the next three steps use them, and the items are
        // loaded before the adapter that displays them.
        initViews();
        bindListeners();
        loadData();
        setupAdapter();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Clears every other item so that exactly the tapped one is marked selected in the
            // list the caller gets back.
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
            // The caller reads the chosen item from "SelectedItem" and its index from "Position";
            // the cast requires every item to be Serializable.
            intent.putExtra("SelectedItem", (Serializable)items.get(position));
            intent.putExtra("Position", position);
            CommonSelectorActivity.this.setResult(Activity.RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(CommonSelectorActivity.this);
        }
    };
}
