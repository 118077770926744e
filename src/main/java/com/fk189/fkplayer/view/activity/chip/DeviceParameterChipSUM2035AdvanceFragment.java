/*
 * Advanced page of the chip editor, taking its behaviour from the base fragment and adding only
 * view inflation, with the view cached across onCreateView calls.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fk189.fkplayer.R;

public class DeviceParameterChipSUM2035AdvanceFragment extends DeviceParameterChipAdvanceBaseFragment {

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated, the register count is read from registerList
        // (the activity sets it in createFragment), and the page is bound and refreshed. Later
        // calls reuse the cached view and first detach it from its old parent, since a view can
        // have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_advance, container, false);
            registerCount = registerList.size();
            bindViews(view);
            bindListeners();
            refresh();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }


}
