/*
 * Hosts the FM6126 chip settings screen as a two-page pager. Slot 0 holds a common fragment and
 * slot 1 an advance fragment; both receive the activity's registerList, so they share one list
 * object. Pages come from createFragment or, after recreation, from the fragment manager in
 * bindViews. Tab clicks refresh the matching page.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fk189.fkplayer.R;

import java.util.List;

public class DeviceParameterChipFM6126Activity extends DeviceParameterChipBaseActivity {
    LinearLayout pageMenuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_chip);

        // Order matters: bindViews needs the layout set above and seeds the slots that
        // createFragment fills, and initTitle uses pageMenuLayout found in bindViews.
        bindViews();
        setupPagerAdapter();
        setupListeners();
        initTitle();
        loadChip();

        // Opens page index 1, the index createFragment uses for the advance fragment.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        pageMenuLayout = findViewById(R.id.pagemenu_change);

        // The two null slots let createFragment and the restore loop below call set(0) and set(1).
        fragments.add(null);
        fragments.add(null);

        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> existedFragments = manager.getFragments();

        if (existedFragments == null) {
            return;
        }

        // Sorts restored fragments by type: the common type goes to slot 0, and every other
        // fragment goes to slot 1.
        for (int i = 0;i < existedFragments.size(); ++i) {
            Fragment fragment = existedFragments.get(i);
            if (fragment instanceof DeviceParameterChipFM6126CommonFragment) {
                fragments.set(0, existedFragments.get(i));
            } else {
                fragments.set(1, existedFragments.get(i));
            }
        }
    }

    @Override
    protected Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new DeviceParameterChipFM6126CommonFragment();
                // Stores the new page in its slot and passes it the shared registerList reference;
                // any index other than 0 or 1 returns null.
                fragments.set(0, fragment);
                ((DeviceParameterChipBaseFragment)fragments.get(0)).setRegisterList(registerList);
                break;
            case 1:
                fragment = new DeviceParameterChipFM6126AdvanceFragment();
                fragments.set(1, fragment);

                ((DeviceParameterChipBaseFragment)fragments.get(1)).setRegisterList(registerList);
                break;
        }

        return fragment;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both casts assume the slots were filled by createFragment or the restore loop.
        switch (v.getId()) {
            case R.id.settings_tab_power_fixed:
                ((DeviceParameterChipFM6126CommonFragment)fragments.get(0)).refresh();
                break;
            case R.id.settings_tab_power_timer:
                ((DeviceParameterChipFM6126AdvanceFragment)fragments.get(1)).refresh();
                break;
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleView.setText("FM6126 " + this.getString(R.string.settings_parameter_chip_setting));
        pageMenuLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadChip() {
        super.loadChip();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every code goes to super first; only codes below 100 are then passed to the common page.
        if (requestCode < 100) {
            ((DeviceParameterChipFM6126CommonFragment)fragments.get(0)).handleActivityResult(requestCode, resultCode, data);
        }
    }
}
