/*
 * Edits the ICN2018 decode chip's silencing settings, which are packed into the red register of
 * the first register entry. That register holds an offset of 8 plus a field with an extinction
 * switch and a potential grade. The switch listener and the selector result each change only their
 * own bits, and setupTitle redraws both views from the register. Choosing a grade opens the common
 * selector screen with request code 1, and onActivityResult applies the choice.
 */
package com.fk189.fkplayer.view.activity.decodeChip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterDecodeChipICN2018Activity extends DeviceParameterDecodeChipBaseActivity {
    private TextView silencingPotentialView;
    private LinearLayout silencingPotentialLayout;
    private SwitchView silencingExtinctionSwitch;

    // Bit 3 of (redReg - 8) holds the extinction flag
    private SwitchView.CheckedChangeListener checkedListener =
            new SwitchView.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // Example: redReg 10 gives 2; checking the switch gives 2 | 8 = 10, stored as
                    // 18. Unchecking from 18 gives 10, clears bit 3 to 2, and stores 10.
                    int value = ((ChipRegisterModel) registerList.get(0)).getRedReg() - 8;
                    // Clearing the bit first lets an unchecked switch reset it instead of leaving
                    // it set.
                    value &= ~8;
                    value |= (isChecked ? 1 : 0) << 3;
                    value += 8;
                    ((ChipRegisterModel) registerList.get(0)).setRedReg(value);
                }
            };

    private void updateSilencingView(ChipRegisterModel model) {
        // Example: redReg 18 gives 10, and 10 & 8 = 8; shifted right by 3 that is 1, so the switch
        // is on. redReg 10 gives 2 & 8 = 0, so it is off.
        int value = model.getRedReg() - 8;
        value &= 0x08;
        if (value >> 3 == 1) {
            silencingExtinctionSwitch.setChecked(true);
        } else {
            silencingExtinctionSwitch.setChecked(false);
        }

        // Bits 0-2 hold the potential grade, shown as 2.0 + grade * 0.25
        value = model.getRedReg() - 8;
        value &= 0x07;
        // Example: redReg 18 gives grade 2, shown as "2.5". fillPotentialOptions uses the same
        // formula, so this text can match an option name.
        silencingPotentialView.setText("" + (value * 0.25 + 2));
    }

    /**
     * Adds an option for each grade from startIndex to endIndex inclusive, named by the display
     * formula and valued by the grade, and marks as selected the option whose name equals
     * selectedName. The range 0 to 7 yields "2.0" up to "3.75".
     */
    protected void fillPotentialOptions(int startIndex, int endIndex, String selectedName, ArrayList<SelectorItemModel> data) {
        SelectorItemModel model;

        for (int i = startIndex; i <= endIndex; i++) {
            model = new SelectorItemModel();
            model.setName("" + (i * 0.25 + 2));
            model.setValue(i);
            if (model.getName().equals(selectedName)) {
                model.setSelected(true);
            }
            data.add(model);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        SelectorItemModel model;
        if (requestCode == 1) {
            model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
            // When the chosen name equals the displayed text, the register is left alone.
            if (model.getName().equals(silencingPotentialView.getText())) {
                return;
            }
            silencingPotentialView.setText(model.getName());
            int value = model.getValue();
            int register = ((ChipRegisterModel) registerList.get(0)).getRedReg() - 8;
            // Keeps the switch bit and replaces the grade. Example: redReg 18 gives 10, and 10 &
            // ~7 = 8; grade 6 gives 8 | 6 = 14, stored as 22. The offered grades stop at 7, so bit
            // 3 is not touched.
            register &= ~7;
            ((ChipRegisterModel) registerList.get(0)).setRedReg((value | register) + 8);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Title and reset clicks have already gone to the base class; only the potential row opens
        // the selector.
        if (id != R.id.settings_parameter_chip_setting_silencing_potential_layout) {
            return;
        }
        Map map = new HashMap();
        map.put("Title", getString(R.string.settings_parameter_chip_setting_eliminating_potential_grade));
        map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
        ArrayList data = new ArrayList();
        fillPotentialOptions(0, 7, silencingPotentialView.getText().toString(), data);
        map.put("Data", data);
        ActivityUtils.startActivityForResultWithSlide(this, CommonSelectorActivity.class, map, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before listeners are attached, and initChip must fill registerList
        // before setupTitle reads it.
        setContentView(R.layout.device_decodechip_icn2018_common);

        initViews();
        bindListeners();
        initChip();
        setupTitle();
    }

    @Override
    public void resetToDefault() {
        super.resetToDefault();
        // The default list replaced the old one, so the views are redrawn from it.
        setupTitle();
    }

    @Override
    protected void initViews() {
        super.initViews();
        silencingPotentialView = (TextView) findViewById(R.id.settings_parameter_chip_setting_silencing_potential);
        silencingPotentialLayout = (LinearLayout) findViewById(R.id.settings_parameter_chip_setting_silencing_potential_layout);
        silencingExtinctionSwitch = (SwitchView) findViewById(R.id.settings_parameter_chip_setting_silencing_extinction);
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        titleView.setText("ICN2018 " + this.getString(R.string.settings_parameter_decode_chip_setting));

        // An empty list leaves the views as they are, although the listener and result handler
        // still read entry 0.
        if (registerList.size() != 0) {
            updateSilencingView((ChipRegisterModel) registerList.get(0));
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        silencingPotentialLayout.setOnClickListener(this);
        silencingExtinctionSwitch.setOnCheckedChangeListener(checkedListener);
    }

}
