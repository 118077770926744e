/*
 * Hosts a two-page pager of register fragments for one module's chip, owns the register list they
 * edit, and commits it when the user leaves. onCreate restores the list from saved state and reads
 * the module and device ids; loadChip then opens the module, takes its chip and either keeps the
 * restored list or loads the chip's registers. The pager adapter keeps the fragments list pointing
 * at the page instances on screen, which reloadChipDefaults relies on to push a fresh default list
 * into both pages. Back, from the title or the key, saves the list into the chip, applies it to
 * the module and returns the chip model as the result.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.view.activity.BaseActivity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.FKViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterChipBaseActivity extends BaseActivity implements View.OnClickListener {
    protected TextView titleView;

    private TextView leftTitleView;
    private ImageView leftIcon;
    private LinearLayout fixedTab;
    private LinearLayout timerTab;
    protected FKViewPager viewPager;
    private LinearLayout sendButton;
    private LinearLayout defaultValueButton;

    protected String moduleId;
    protected ModuleEditor moduleSession;
    protected Chip chip;
    protected Device device;
    /**
     * One slot per pager page; getCount uses its size, and a slot may be null until its page is
     * instantiated.
     */
    protected List fragments = new ArrayList<Fragment>();

    /**
     * Shared with the page fragments through setRegisterList; it is replaced, not cleared, on
     * restore and on a defaults reload.
     */
    protected List<ChipRegisterModel> registerList = new ArrayList<ChipRegisterModel>();

    /**
     * Commits before building the result, so getModel is read after saveRegisters has run; the
     * model goes back under the key "ChipModel".
     */
    private void saveAndExit() {
        commitChip();

        Intent data = new Intent();
        data.putExtra("ChipModel", chip.getModel());
        setResult(RESULT_OK, data);

        ActivityUtils.finishWithSlideRight(this);
    }

    /**
     * Puts both tabs back to black text and the plain underline colour; highlightTab then marks
     * the selected one.
     */
    private void resetTabColors() {
        int mNomalColor = ContextCompat.getColor(this, R.color.tab_background_color);

        TextView tv1 = (TextView) fixedTab.findViewById(R.id.settings_tv_power_fixed);
        tv1.setTextColor(Color.BLACK);
        View underline1 = (View) fixedTab.findViewById(R.id.settings_underline_power_fixed);
        underline1.setBackgroundColor(mNomalColor);

        TextView tv2 = (TextView) timerTab.findViewById(R.id.settings_tv_power_timer);
        tv2.setTextColor(Color.BLACK);
        View underline2 = (View) timerTab.findViewById(R.id.settings_underline_power_timer);
        underline2.setBackgroundColor(mNomalColor);
    }

    /**
     * Registers go into the chip before the chip is applied to the module session, and
     * deleteModule(true) runs on that session last.
     */
    private void commitChip() {
        chip.saveRegisters(registerList);
        moduleSession.applyIcChip(chip);
        moduleSession.deleteModule(true);
    }

    /**
     * Only positions 0 and 1 have a tab; any other position leaves both tabs in their reset
     * colours.
     */
    private void highlightTab(int pos) {
        int selectedColor = ContextCompat.getColor(this, R.color.green);

        switch (pos) {
            case 0:
                TextView tv1 = (TextView) fixedTab.findViewById(R.id.settings_tv_power_fixed);
                tv1.setTextColor(selectedColor);
                View underline1 = (View) fixedTab.findViewById(R.id.settings_underline_power_fixed);
                underline1.setBackgroundColor(selectedColor);
                break;
            case 1:
                TextView tv2 = (TextView) timerTab.findViewById(R.id.settings_tv_power_timer);
                tv2.setTextColor(selectedColor);
                View underline2 = (View) timerTab.findViewById(R.id.settings_underline_power_timer);
                underline2.setBackgroundColor(selectedColor);
                break;
        }
    }

    protected void setupPagerAdapter() {
        // getItem is only asked for pages the fragment manager does not already hold; an empty
        // slot falls back to createFragment, which returns null here unless overridden.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = (Fragment) fragments.get(position);
                return fragment == null ? createFragment(position) : fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the fragment manager can return an existing page instead of
                // calling getItem; storing that instance back keeps fragments pointing at the page
                // on screen, which reloadChipDefaults casts and updates.
                Fragment page = (Fragment) super.instantiateItem(container, position);

                if (page != fragments.get(position)) {
                    fragments.set(position, page);
                }

                return page;
            }
        };

        viewPager.setAdapter(adapter);
    }

    protected void setupListeners() {
        leftTitleView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        fixedTab.setOnClickListener(this);
        timerTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page, by swipe or by tab click through setCurrentItem, repaints the
                // tabs.
                resetTabColors();
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sendButton.setOnClickListener(this);
        defaultValueButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left://点击左上角返回按钮
            case R.id.title_tv_left:

                saveAndExit();

                break;
            case R.id.settings_tab_power_fixed:
                viewPager.setCurrentItem(0);
                break;
            case R.id.settings_tab_power_timer:
                viewPager.setCurrentItem(1);
                break;

            // The defaults replace the edits only after the user confirms with OK; the dialog is
            // dismissed after the reload.
            case R.id.default_value:
                ConfirmDialog.newInstance(1, "", getString(R.string.message_dialog_chip_default_value))
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder holder, final BaseDialog dialog) {

                                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        reloadChipDefaults();

                                        dialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setShowPosition(Gravity.NO_GRAVITY)
                        .showDialog(getSupportFragmentManager());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored list replaces the empty one, so loadChip keeps it instead of the chip's
        // registers.
        if (savedInstanceState != null) {
            registerList = (List<ChipRegisterModel>) savedInstanceState.getSerializable("registerList");
        }

        // The starting intent must carry a map with "ModuleID" and "DeviceID"; the device is built
        // here, while the module is opened later in loadChip.
        Map<String, String> map = (Map<String, String>) getIntent().getSerializableExtra("map");
        moduleId = (String) map.get("ModuleID");
        String deviceId = (String) map.get("DeviceID");

        device = new Device(this, deviceId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and exits; the method returns true for every key, so no key down reaches the
        // default handling.
        if (keyCode == event.KEYCODE_BACK) {
            saveAndExit();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as Serializable so onCreate can put it back; the cast needs the list's runtime
        // class to be serializable, as ArrayList is.
        if (registerList != null) {
            outState.putSerializable("registerList", (Serializable) registerList);
        }
    }

    /**
     * Returns null, so a page whose slot is empty stays null unless a subclass overrides this.
     */
    protected Fragment createFragment(int position) {
        return null;
    }

    /**
     * Builds a fresh chip for the module's IC type, attaches the device and module when a device
     * exists, and takes its registers as the new shared list for both pages, which must be
     * DeviceParameterChipBaseFragment instances in slots 0 and 1. The local chip shadows the
     * field, so commitChip later saves these registers into the chip from loadChip.
     */
    public void reloadChipDefaults()
    {
        Chip chip = Chip.create(this, moduleSession.getModule().getICTypeID());
        if(device != null) {
            chip.onModuleAttached(device.getDeviceModel(), moduleSession.getModule());
        }
        registerList = chip.getGroup3Registers();

        ((DeviceParameterChipBaseFragment)(fragments.get(0))).setRegisterList(registerList);
        ((DeviceParameterChipBaseFragment)(fragments.get(0))).refresh();
        ((DeviceParameterChipBaseFragment)(fragments.get(1))).setRegisterList(registerList);
        ((DeviceParameterChipBaseFragment)(fragments.get(1))).refresh();
    }

    /**
     * Must run before initTitle and setupListeners, which use these fields without null checks.
     */
    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.title_tv_title);

        leftTitleView = (TextView) findViewById(R.id.title_tv_left);
        leftIcon = (ImageView) findViewById(R.id.title_iv_left);
        viewPager = (FKViewPager) findViewById(R.id.settings_power_viewpager);
        fixedTab = (LinearLayout) findViewById(R.id.settings_tab_power_fixed);
        timerTab = (LinearLayout) findViewById(R.id.settings_tab_power_timer);

        sendButton = (LinearLayout) findViewById(R.id.send);
        defaultValueButton = (LinearLayout) findViewById(R.id.default_value);
    }

    protected void initTitle(){
        leftTitleView.setText(getString(R.string.settings_parameter_title));

        leftIcon.setVisibility(View.VISIBLE);
        leftTitleView.setVisibility(View.VISIBLE);

        // Only the defaults button is offered; the send button is hidden.
        defaultValueButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    /**
     * Opens the module editor for moduleId; with no module it returns early, leaving chip unset
     * and registerList as it was.
     */
    protected void loadChip() {
        moduleSession = new ModuleEditor(this, moduleId);

        if (moduleSession.getModule() == null) {
            return;
        }

        chip = moduleSession.getIcChip();

        // A list that is already filled, such as one restored from saved state, is kept in place
        // of the chip's registers and handed to the pages the fragment manager restored.
        if (registerList != null && registerList.size() > 0) {
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page instanceof DeviceParameterChipBaseFragment) {
                    ((DeviceParameterChipBaseFragment) page).setRegisterList(registerList);
                }
            }
            return;
        }

        // On a fresh start the shared list comes from the chip's registers.
        registerList = chip.getGroup3Registers();
    }
}
