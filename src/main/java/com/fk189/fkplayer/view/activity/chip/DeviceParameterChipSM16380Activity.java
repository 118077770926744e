/*
 * Builds a two-page chip parameter screen for SM16380 on top of the base chip activity. The common
 * page sits in slot 0 and the advance page in slot 1 of the inherited fragments list. onCreate
 * calls bindViews to reserve the slots and reuse fragments restored by the fragment manager, then
 * sets up the pager, listeners, title and chip loading. createFragment creates the page for
 * position 0 or 1, records it in its slot and gives it the shared registerList. Tab clicks refresh
 * their page, and results with request codes below 100 are forwarded to the common page after the
 * base class.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;

import java.util.List;

/**
 * SM16380 chip screen with two pages, written like its siblings. Slot 0 holds the common fragment and
 * slot 1 the advance fragment (the shared register list editor).
 */
public class DeviceParameterChipSM16380Activity extends DeviceParameterChipBaseActivity {

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes below 100 belong to the common page and are passed on to it.
        if (requestCode < 100) {
            // Slot 0 only ever receives the SM16380 common type, from bindViews or from
            // createFragment, so the cast matches. The base class sees the result first.
            DeviceParameterChipSM16380CommonFragment commonFragment = (DeviceParameterChipSM16380CommonFragment)this.fragments.get(0);
            commonFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Each tab refreshes its own page. The casts rely on slots 0 and 1 holding exactly these
        // fragment types.
        switch (v.getId()) {
            case R.id.settings_tab_power_fixed:
                // The page already in slot 0 is refreshed; which tab was tapped decides which page
                // is refreshed.
                DeviceParameterChipSM16380CommonFragment commonFragment = (DeviceParameterChipSM16380CommonFragment)(this.fragments.get(0));
                commonFragment.refresh();
                break;
            case R.id.settings_tab_power_timer:
                // bindViews puts only DeviceParameterChipAdvanceBase1Fragment into slot 1 and
                // ignores every other restored type, so this cast matches what the slot can hold.
                DeviceParameterChipAdvanceBase1Fragment advanceFragment = (DeviceParameterChipAdvanceBase1Fragment)(this.fragments.get(1));
                advanceFragment.refresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_chip);

        // bindViews must run first because it reserves the two slots that createFragment fills
        // with set().
        this.bindViews();
        this.setupPagerAdapter();
        this.setupListeners();
        this.initTitle();
        this.loadChip();
    }

    @Override
    protected Fragment createFragment(int position) {
        Fragment fragment = null;
        // The new fragment is stored in its slot and given the shared register list before it is
        // returned.
        switch (position) {
            case 0:
                fragment = new DeviceParameterChipSM16380CommonFragment();
                // The page is stored in its slot first, so the slot and the returned page are the
                // same instance.
                this.fragments.set(0, fragment);

                DeviceParameterChipBaseFragment
                        commonFragment = (DeviceParameterChipBaseFragment)this.fragments.get(0);
                commonFragment.setRegisterList(this.registerList);
                break;
            case 1:
                fragment = new DeviceParameterChipAdvanceBase1Fragment();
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
        this.fragments.add(null);

        // After recreation, these are the fragments the manager restored. Reusing them keeps the
        // slots pointing at the pages that are shown on screen.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        // With no fragment list, both slots stay null until createFragment fills them.
        if (fragments == null) {
            return ;
        }

        // Reuse fragments restored by the fragment manager
        for (int i = 0; i < fragments.size(); ++i) {
            // Restored common and advance fragments go to their slots; others are ignored. A
            // later match overwrites an earlier one.
            if (fragments.get(i) instanceof DeviceParameterChipSM16380CommonFragment) {
                this.fragments.set(0, fragments.get(i));
            }
            else if (fragments.get(i) instanceof DeviceParameterChipAdvanceBase1Fragment) {
                // Unlike a plain else branch, this test leaves slot 1 untouched by fragments of
                // any other type, so it stays null until an advance page is found or created.
                this.fragments.set(1, fragments.get(i));
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The chip name is put in front of the shared chip-setting title, giving "SM16380 " plus
        // that text.
        titleView.setText("SM16380 " + getString(R.string.settings_parameter_chip_setting));
    }

    @Override
    protected void loadChip() {
        super.loadChip();
    }

}
