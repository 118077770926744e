/*
 * Shows the font list: onCreate inflates the layout, finds the views, sets the title and back
 * label from the launching intent's "map" extra, attaches a FontAdapter to the list and wires the
 * back controls, which close the screen with a slide-right transition.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.adapter.FontAdapter;

import java.util.Map;

import app.util.ActivityUtils;

public class ToolboxFontActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView backText;
    private ImageView backIcon;
    private ListView fontList;
    private FontAdapter adapter;


    private void findViews() {
        titleText = (TextView) findViewById(R.id.title_tv_title);
        backText = (TextView) findViewById(R.id.title_tv_left);
        backIcon = (ImageView) findViewById(R.id.title_iv_left);
        fontList = (ListView) findViewById(R.id.toolbox_font_listView);
    }

    private void setupTitle() {
        titleText.setText(getString(R.string.settings_font_title));
        backText.setVisibility(View.VISIBLE);
        Map map = (Map) getIntent().getSerializableExtra("map");
        // Throws if the intent lacks the "map" extra or its "BackTitle" entry; ToolBoxFragment
        // always supplies both.
        backText.setText(map.get("BackTitle").toString());

        backIcon.setVisibility(View.VISIBLE);
    }

    private void setupAdapter() {
        adapter = new FontAdapter(this);
        fontList.setAdapter(adapter);
    }

    private void setupListeners() {
        backText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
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
        setContentView(R.layout.toolbox_font);
        findViews();
        // Must follow findViews, because it writes to the views that call looks up.
        setupTitle();
        setupAdapter();
        setupListeners();
    }
}
