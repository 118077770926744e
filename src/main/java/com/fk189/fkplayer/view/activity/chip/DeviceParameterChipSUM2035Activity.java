/*
 * Runs a two-page chip parameter editor whose common and advanced pages are fragments that share
 * one register list. bindViews reserves slot 0 for the common page and slot 1 for the advanced
 * page in the fragments list, and fills them with any fragments the fragment manager restored.
 * createFragment writes each new page into its slot, so the click and result handlers reach the
 * same instance by index. onCreate runs the base setup steps in order and then opens the advanced
 * page.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;

import java.util.List;

public class DeviceParameterChipSUM2035Activity extends DeviceParameterChipBaseActivity {

    LinearLayout pageMenuLayout;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class has seen every result, request codes below 100 are also passed to
        // the common page in slot 0.
        if (requestCode < 100) {
            DeviceParameterChipSUM2035CommonFragment fragment = (DeviceParameterChipSUM2035CommonFragment) fragments.get(0);
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tab clicks go to the base class first, then the page for that tab is asked to refresh.
        switch (v.getId()) {
            case R.id.settings_tab_power_fixed:
                DeviceParameterChipSUM2035CommonFragment commonFragment = (DeviceParameterChipSUM2035CommonFragment) fragments.get(0);
                commonFragment.refresh();
                break;
            case R.id.settings_tab_power_timer:
                DeviceParameterChipSUM2035AdvanceFragment advanceFragment = (DeviceParameterChipSUM2035AdvanceFragment) fragments.get(1);
                advanceFragment.refresh();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_chip);

        // bindViews must come first: it creates the two fragment slots and finds pageMenuLayout,
        // which initTitle hides.
        bindViews();
        setupPagerAdapter();
        setupListeners();
        initTitle();
        loadChip();
        // Opens on the advanced page; the page menu is hidden
        viewPager.setCurrentItem(1);
    }

    @Override
    protected Fragment createFragment(int position) {
        // Each new page is stored in its slot and given the shared registerList before it is
        // returned; positions other than 0 and 1 return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DeviceParameterChipSUM2035CommonFragment();
                fragments.set(0, fragment);
                ((DeviceParameterChipBaseFragment) fragments.get(0)).setRegisterList(registerList);
                break;
            case 1:
                fragment = new DeviceParameterChipSUM2035AdvanceFragment();
                fragments.set(1, fragment);
                ((DeviceParameterChipBaseFragment) fragments.get(1)).setRegisterList(registerList);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        pageMenuLayout = findViewById(R.id.pagemenu_change);

        // Two null placeholders let set(0) and set(1) work before any page exists.
        fragments.add(null);
        fragments.add(null);

        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null) {
            return;
        }
        // After recreation the manager may already hold restored pages; the common type goes to
        // slot 0, and any other fragment is put in slot 1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof DeviceParameterChipSUM2035CommonFragment) {
                fragments.set(0, list.get(i));
            } else {
                fragments.set(1, list.get(i));
            }
        }

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleView.setText("SUM2053 " + getString(R.string.settings_parameter_chip_setting));
        pageMenuLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadChip() {
        super.loadChip();
    }

}
