/*
 * Shows the ICN2055 chip parameter screen as a common page in slot 0 and an advanced page in slot
 * 1 of the inherited fragments list. onCreate sets the layout, reserves both slots and reuses
 * restored fragments, then builds the pager, listeners, title and chip data. loadChip reads
 * ClockFreq from the intent's "map" extra and keeps the inherited chip as a ChipGclk4.
 * createFragment hands those two values and the shared registerList to the common page, and clicks
 * and activity results are routed to the matching slot.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.chip.ChipGclk4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParameterChipICN2055Activity extends DeviceParameterChipBaseActivity {

    /**
     * Read from the "ClockFreq" map entry in loadChip; it stays 0 until then.
     */
    private int clockFreq;
    /**
     * The inherited chip cast to ChipGclk4; it is null until loadChip runs.
     */
    private ChipGclk4 chipGclk4;


    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes below 100 go to the common page; larger codes are left to the base class.
        if (requestCode < 100) {
            DeviceParameterChipICN2055CommonFragment commonFragment = (DeviceParameterChipICN2055CommonFragment)this.fragments.get(0);
            commonFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The fixed tab refreshes slot 0 and the timer tab refreshes slot 1.
            case R.id.settings_tab_power_fixed:
                DeviceParameterChipICN2055CommonFragment commonFragment = (DeviceParameterChipICN2055CommonFragment)(this.fragments.get(0));
                commonFragment.refresh();
                break;
            case R.id.settings_tab_power_timer:
                DeviceParameterChipICN2055AdvanceFragment advanceFragment = (DeviceParameterChipICN2055AdvanceFragment)(this.fragments.get(1));
                advanceFragment.refresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_chip);

        // Comes before setupPagerAdapter so that slots 0 and 1 exist when createFragment replaces
        // them.
        this.bindViews();
        this.setupPagerAdapter();
        this.setupListeners();
        this.initTitle();
        this.loadChip();
    }

    @Override
    protected Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DeviceParameterChipICN2055CommonFragment();
                this.fragments.set(0, fragment);

                DeviceParameterChipBaseFragment
                        commonFragment = (DeviceParameterChipBaseFragment)this.fragments.get(0);
                // clockFreq is passed as the chip index. Both clockFreq and chipGclk4 are assigned
                // only in loadChip.
                commonFragment.setRegisterList(this.registerList);
                ((DeviceParameterChipICN2055CommonFragment)this.fragments.get(0)).setChipIndex(this.clockFreq);
                ((DeviceParameterChipICN2055CommonFragment)this.fragments.get(0)).setChipController(this.chipGclk4);
                break;
            case 1:
                fragment = new DeviceParameterChipICN2055AdvanceFragment();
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
            if (fragments.get(i) instanceof DeviceParameterChipICN2055CommonFragment) {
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

        Map<String, Object> map = (HashMap<String, Object>)getIntent().getSerializableExtra("map");
        // Without the "map" extra, the title keeps whatever the base class set.
        if (map == null) return;

        String titleText = (String)map.get("title");
        // An empty title entry falls back to the fixed "FM6565" prefix. For example, a title of
        // "ICN2055" gives "ICN2055 " followed by the setting string.
        if (titleText.isEmpty()) {
            titleView.setText("FM6565 " + getString(R.string.settings_parameter_chip_setting));
        } else {
            titleView.setText(titleText + " " + getString(R.string.settings_parameter_chip_setting));
        }
    }

    @Override
    protected void loadChip() {
        super.loadChip();

        Map<String, Object> map = (Map<String, Object>)getIntent().getSerializableExtra("map");
        // The unboxing cast requires ClockFreq to be stored as an Integer; any other type throws
        // ClassCastException.
        this.clockFreq = (int)map.get("ClockFreq");
        this.chipGclk4 = (ChipGclk4)this.chip;
    }
}
