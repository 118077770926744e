/*
 * Shows the ICN2163 chip parameter screen as a common page in slot 0 and an advanced page in slot
 * 1 of the inherited fragments list. onCreate sets the layout, binds views and reuses restored
 * fragments, then builds the pager, listeners, title and chip data. It then opens on the advanced
 * page, while initTitle hides the page menu. createFragment gives each page the shared
 * registerList, and clicks and activity results are routed to the matching slot.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;

import java.util.List;

public class DeviceParameterChipICN2163Activity extends DeviceParameterChipBaseActivity {
    /**
     * Bound in bindViews and hidden in initTitle, so bindViews must run first or initTitle would
     * dereference null.
     */
    LinearLayout pageMenu;

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes below 100 go to the common page; larger codes are left to the base
        // class.
        if (requestCode < 100) {
            DeviceParameterChipICN2163CommonFragment commonFragment = (DeviceParameterChipICN2163CommonFragment)this.fragments.get(0);
            commonFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The fixed tab refreshes slot 0 and the timer tab refreshes slot 1.
            case R.id.settings_tab_power_fixed:
                DeviceParameterChipICN2163CommonFragment commonFragment = (DeviceParameterChipICN2163CommonFragment)(this.fragments.get(0));
                commonFragment.refresh();
                break;
            case R.id.settings_tab_power_timer:
                DeviceParameterChipICN2163AdvanceFragment advanceFragment = (DeviceParameterChipICN2163AdvanceFragment)(this.fragments.get(1));
                advanceFragment.refresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_chip);

        // Comes before setupPagerAdapter so that slots 0 and 1 exist when createFragment replaces
        // them, and before initTitle so that pageMenu is bound.
        this.bindViews();
        this.setupPagerAdapter();
        this.setupListeners();
        this.initTitle();
        this.loadChip();

        // Selects page 1 once the pager is set up, so the screen opens on the advanced page
        // instead of the common one.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DeviceParameterChipICN2163CommonFragment();
                this.fragments.set(0, fragment);

                DeviceParameterChipBaseFragment
                        commonFragment = (DeviceParameterChipBaseFragment)this.fragments.get(0);
                commonFragment.setRegisterList(this.registerList);
                break;
            case 1:
                fragment = new DeviceParameterChipICN2163AdvanceFragment();
                this.fragments.set(1, fragment);

                DeviceParameterChipBaseFragment
                        advanceFragment = (DeviceParameterChipBaseFragment)this.fragments.get(1);
                advanceFragment.setRegisterList(this.registerList);
                break;
        }
        return fragment;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.pageMenu = findViewById(R.id.pagemenu_change);

        // Reserve slots for the common and advance fragments
        this.fragments.add(null);
        // Together with the add above, this gives List.set two positions to replace.
        this.fragments.add(null);

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return ;
        }

        // Reuse fragments restored by the fragment manager
        for (int i = 0; i < fragments.size(); ++i) {
            // A restored fragment that is not the common type fills slot 1, and with several the
            // last one in the list wins.
            if (fragments.get(i) instanceof DeviceParameterChipICN2163CommonFragment) {
                this.fragments.set(0, fragments.get(i));
            }
            else {
                this.fragments.set(1, fragments.get(i));
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        titleView.setText("ICN2163 " + getString(R.string.settings_parameter_chip_setting));
        // With the page menu gone, the screen shows only the page selected in onCreate.
        pageMenu.setVisibility(View.GONE);
    }

    @Override
    protected void loadChip() {
        super.loadChip();
    }
}
