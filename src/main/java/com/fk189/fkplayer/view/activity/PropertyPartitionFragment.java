/*
 * A partition property panel that inflates property_partition once, reports page type 1 and shows
 * the selected partition's name. onStart reloads the properties each time. Loading is skipped
 * before the view is ready or when no partition is selected, and suppressEvents is held during
 * loading so that listener callbacks ignore the fills.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fk189.fkplayer.R;

/**
 * @description: 分区属性面板。
 */
public class PropertyPartitionFragment extends PropertyPartitionFragmentBase {
    @Override
    protected void bindAllListeners() {
        super.bindAllListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // nameInput must be set here, after super.initViews, so loadPartitionProperties can fill
        // it.
        nameInput = rootView.findViewById(R.id.property_common_name);
    }

    @Override
    public byte getPageType() {
        return 1;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    @Override
    public void loadPartitionProperties() {
        if (!ready) return;

        if (pageLayout.getSelectedPartition() == null) return;

        // Raised before super.loadPartitionProperties so the base fields and the name are filled
        // without triggering edits.
        suppressEvents = true;

        super.loadPartitionProperties();

        nameInput.setText(pageLayout.getSelectedPartition().getModel().getPartitionName());

        suppressEvents = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.property_partition, container, false);

            initViews();

            setupViews();

            bindAllListeners();
        } else {
            // Detaches the reused view from its previous container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        // Set after inflation so loadPartitionProperties can run.
        ready = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadPartitionProperties();
    }
}
