/*
 * Advanced page for the ICN2163 screen; every override only calls
 * DeviceParameterChipAdvanceBase1Fragment, so the page behaves exactly as that base.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DeviceParameterChipICN2163AdvanceFragment extends DeviceParameterChipAdvanceBase1Fragment {

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // View creation is left to the base class, unlike pages built on
       // DeviceParameterChipAdvanceBaseFragment, which inflate their own layout.
       return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindListView(View view) {
        super.bindListView(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}
