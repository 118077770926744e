/*
 * Advanced page for the ICN2053 screen; it inherits its behaviour and only controls view creation,
 * building the root view once and reusing it whenever the pager asks again.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fk189.fkplayer.R;

public class DeviceParameterChipICN2053AdvanceFragment extends DeviceParameterChipAdvanceBaseFragment {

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
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.device_chip_advance, container, false);

            // On first creation registerCount comes from the list the activity passed through
            // setRegisterList, so that list must be set before the view is built; bindViews,
            // bindListeners and refresh then run in that order.
            this.registerCount = this.registerList.size();

            this.bindViews(this.view);

            this.bindListeners();

            refresh();
        }
        else {
            // Detach the cached root view from its previous parent
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return this.view;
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
