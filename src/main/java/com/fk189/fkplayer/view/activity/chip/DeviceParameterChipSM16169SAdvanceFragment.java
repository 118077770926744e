/*
 * Advanced settings page for the SM16169S chip: it inflates the shared advanced layout once and
 * leaves binding, listeners and refresh to the inherited advanced base class.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fk189.fkplayer.R;

public class DeviceParameterChipSM16169SAdvanceFragment extends DeviceParameterChipAdvanceBaseFragment {

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_advance, container, false);

            // registerCount is read from the shared list only on first inflation, before the base
            // bindViews and refresh run, so a later change in the list size is not picked up while
            // the cached view is reused.
            registerCount = registerList.size();

            bindViews(view);
            bindListeners();
            refresh();
        } else {
            // A reused view is detached from its old parent, because Android allows a view only
            // one parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void bindViews(View localView) {
        super.bindViews(localView);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }
}
