/*
 * Hosts the SM16169S chip settings as two pages: a common page in slot 0 and an advanced page in
 * slot 1 of the inherited fragments list. In onCreate, bindViews reserves the slots and refills
 * them with restored fragments before setupPagerAdapter and setupListeners run. createFragment
 * puts each new page in its slot and passes it the activity's registerList, so both pages edit one
 * set of register values. Tab clicks refresh the matching page, and selector results with codes
 * below 100 go to the common page.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceParameterChipSM16169SActivity extends DeviceParameterChipBaseActivity {

    @Override
    public void onClick(View view) {
        // The base class handles the click first; then the page tied to the tapped tab is
        // refreshed.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.settings_tab_power_fixed:
                ((DeviceParameterChipSM16169SCommonFragment) fragments.get(0)).refresh();
                break;
            case R.id.settings_tab_power_timer:
                ((DeviceParameterChipSM16169SAdvanceFragment) fragments.get(1)).refresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_chip);

        bindViews();
        setupPagerAdapter();
        setupListeners();

        initTitle();
        loadChip();
    }

    @Override
    protected Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new DeviceParameterChipSM16169SCommonFragment();
                // The slot is overwritten so that the casts in onClick and onActivityResult reach
                // this new instance.
                fragments.set(0, fragment);
                ((DeviceParameterChipBaseFragment) fragments.get(0)).setRegisterList(registerList);
                break;
            case 1:
                fragment = new DeviceParameterChipSM16169SAdvanceFragment();
                fragments.set(1, fragment);
                ((DeviceParameterChipBaseFragment) fragments.get(1)).setRegisterList(registerList);
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes below 100 are forwarded, and always to slot 0, so the common page must
        // already sit there.
        if (requestCode < 100) {
            DeviceParameterChipSM16169SCommonFragment fragment = (DeviceParameterChipSM16169SCommonFragment) fragments.get(0);
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Two placeholder slots are added so that set(0, ...) and set(1, ...), here and in
        // createFragment, do not fail on an empty list.
        fragments.add(null);
        fragments.add(null);

        // After the activity is recreated, the fragment manager holds the restored pages. They are
        // put back in their slots so refresh and result calls reach the displayed instances. Other
        // fragments are ignored.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof DeviceParameterChipSM16169SCommonFragment) {
                fragments.set(0, list.get(i));
            } else if (list.get(i) instanceof DeviceParameterChipSM16169SAdvanceFragment) {
                fragments.set(1, list.get(i));
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Map<String, Object> map;
        // The launching intent may carry a map under "map"; without it, the title set by the base
        // class is kept.
        map = (HashMap) getIntent().getSerializableExtra("map");
        if (map == null) {
            return;
        }
        String strTitle = (String) map.get("title");
        // A missing or empty "title" entry falls back to the chip name SM16169S.
        if (strTitle == null || strTitle.isEmpty()) {
            titleView.setText("SM16169S " + getString(R.string.settings_parameter_chip_setting));
        } else {
            titleView.setText(strTitle + " " + getString(R.string.settings_parameter_chip_setting));
        }
    }

    @Override
    protected void loadChip() {
        super.loadChip();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }
}
