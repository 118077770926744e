/*
 * Advance settings page for the ICN2038S chip. It reuses the shared advance base and caches its
 * root view so the view survives recreation.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fk189.fkplayer.R;

public class DeviceParameterChipICN2038SAdvanceFragment extends DeviceParameterChipAdvanceBaseFragment {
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
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_advance, container, false);
            // registerList must be set before the first inflation; createFragment sets it right
            // after constructing the fragment.
            registerCount = registerList.size();
            bindViews(view);
            bindListeners();

            refresh();
        } else {
            // A reused view may still be attached to its old container, and Android will not add a
            // child that already has a parent.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }
}
