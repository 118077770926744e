/*
 * Decodes a list of ICN2065 register models into red, green and blue settings controls, and merges
 * the user's edits back into those models as bit fields. onCreateView inflates the layout once,
 * then binds views and listeners. It then calls refresh, which switches on the address each
 * register value yields through getHighByte and fills texts, check boxes, switches and seek bars.
 * During refresh the shared initialized flag makes every listener return early, so decoding writes
 * nothing back. Clicking a row opens CommonSelectorActivity with a value list and a request code,
 * and handleActivityResult maps that code to one register field and writes it with mask-and-or.
 * setChip must be called before the view is created, and setMode before the division factor list
 * is first opened.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.chip.ChipICN2065;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.StringUtils;

/**
 * Holds only widget references and listener objects; the register values themselves live in the
 * inherited registerList and are reached through findRegisterModel, so every edit here changes
 * those shared models in place rather than a local copy kept by this class.
 */
public class DeviceParameterChipICN2065CommonFragment extends DeviceParameterChipBaseFragment{
    /**
     * Supplies extend field slot 0, which holds the saved division factor text, and the mode list
     * offered for the division factor. refresh dereferences it, so it has to be set before
     * onCreateView runs.
     */
    private ChipICN2065 chip;
    /**
     * Passed to chip.getModeList, but only the first time options is built; a later setMode does
     * not rebuild the cached list.
     */
    private int mode;
    /**
     * Raw list of ChipICN2065.ModeEntry, filled lazily by buildDivisionFactorItems.
     * handleActivityResult case 28 reads it directly, so that case relies on the division factor
     * row having been clicked first in this fragment instance.
     */
    private java.util.List options = null;

    /**
     * Each setting row pairs a clickable LinearLayout, which opens the selector, with a TextView
     * that is both the display and the source of the preselected value; onClick parses most of
     * these texts with Integer.parseInt, so they must hold plain integers.
     */
    private LinearLayout silencingLevelRedLayout;
    private TextView silencingLevelRedText;

    private LinearLayout silencingLevelGreenLayout;
    private TextView silencingLevelGreenText;

    private LinearLayout silencingLevelBlueLayout;
    private TextView silencingLevelBlueText;

    private LinearLayout silencingTimeRedLayout;
    private TextView silencingTimeRedText;

    private LinearLayout silencingTimeGreenLayout;
    private TextView silencingTimeGreenText;

    private LinearLayout silencingTimeBlueLayout;
    private TextView silencingTimeBlueText;

    private LinearLayout lowAshLayout;
    private TextView lowAshText;

    private LinearLayout divisionFactorLayout;
    private TextView divisionFactorText;

    /**
     * The first line level rows also carry a check box that picks between two register encodings;
     * refresh reads these boxes but never sets them from register bits, so their state comes from
     * the layout and from the user.
     */
    private LinearLayout firstLineLevelRedLayout;
    private TextView firstLineLevelRedText;
    private CheckBox firstLineLevelRedCheck;

    private LinearLayout firstLineLevelGreenLayout;
    private TextView firstLineLevelGreenText;
    private CheckBox firstLineLevelGreenCheck;

    private LinearLayout firstLineLevelBlueLayout;
    private TextView firstLineLevelBlueText;
    private CheckBox firstLineLevelBlueCheck;

    private LinearLayout firstLineTimeRedLayout;
    private TextView firstLineTimeRedText;

    private LinearLayout firstLineTimeGreenLayout;
    private TextView firstLineTimeGreenText;

    private LinearLayout firstLineTimeBlueLayout;
    private TextView firstLineTimeBlueText;

    private LinearLayout lowColorCompRedLayout;
    private TextView lowColorCompRedText;

    private LinearLayout lowColorCompGreenLayout;
    private TextView lowColorCompGreenText;

    private LinearLayout lowColorCompBlueLayout;
    private TextView lowColorCompBlueText;

    /**
     * One switch shared by all three channels; it mirrors bit 6 of register 32, and refresh sets
     * it once per channel, so the state it shows is that of the channel decoded last.
     */
    private SwitchView couplingEnhancementSwitch;

    private LinearLayout couplingOpt1RedLayout;
    private TextView couplingOpt1RedText;

    private LinearLayout couplingOpt1GreenLayout;
    private TextView couplingOpt1GreenText;

    private LinearLayout couplingOpt1BlueLayout;
    private TextView couplingOpt1BlueText;

    /**
     * The coupling optimization 2 rows mix two registers: the text shows the low 5 bits of
     * register 32, while the check box mirrors bit 5 of register 31 for the same channel.
     */
    private LinearLayout couplingOpt2RedLayout;
    private TextView couplingOpt2RedText;
    private CheckBox couplingOpt2RedCheck;

    private LinearLayout couplingOpt2GreenLayout;
    private TextView couplingOpt2GreenText;
    private CheckBox couplingOpt2GreenCheck;

    private LinearLayout couplingOpt2BlueLayout;
    private TextView couplingOpt2BlueText;
    private CheckBox couplingOpt2BlueCheck;

    private LinearLayout slowStartRedLayout;
    private TextView slowStartRedText;

    private LinearLayout slowStartGreenLayout;
    private TextView slowStartGreenText;

    private LinearLayout slowStartBlueLayout;
    private TextView slowStartBlueText;

    /**
     * Knee voltage texts show a string resource, not a number, so onClick never parses them;
     * buildKneeVoltageItems finds the preselected entry by comparing names.
     */
    private LinearLayout kneeVoltageRedLayout;
    private TextView kneeVoltageRedText;

    private LinearLayout kneeVoltageGreenLayout;
    private TextView kneeVoltageGreenText;

    private LinearLayout kneeVoltageBlueLayout;
    private TextView kneeVoltageBlueText;

    /**
     * These two boxes are kept mutually exclusive by their listeners; neither is read from or
     * written to a register in this class.
     */
    private CheckBox displayFirstCheck;
    private CheckBox energyFirstCheck;

    /**
     * Shared across channels: reflects bit 1 of register 22 and, when toggled, writes that bit
     * into all three channels at once.
     */
    private SwitchView badPointSwitch;

    /**
     * Seek bar progress runs 0..18000 after refresh sets the maximum; adding the 2000 offset gives
     * hundredths of a percent, so the full range spans 20.00% to 200.00%.
     */
    private SeekBar redCurrentSeekBar;
    private SeekBar greenCurrentSeekBar;
    private SeekBar blueCurrentSeekBar;

    /**
     * Current texts show the percentage with two decimals, for example progress 8000 gives 10000
     * and the text "100.00%".
     */
    private TextView redCurrentText;
    private TextView greenCurrentText;
    private TextView blueCurrentText;

    /**
     * Looks up every widget in the inflated layout. bindListeners and refresh dereference all
     * these fields without null checks, so this must run first, and an id missing from the layout
     * would surface later as a NullPointerException.
     */
    protected void bindViews(View view) {
        silencingLevelRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_red);
        silencingLevelRedText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_red_tv);

        silencingLevelGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_green);
        silencingLevelGreenText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_green_tv);

        silencingLevelBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_blue);
        silencingLevelBlueText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_blue_tv);

        silencingTimeRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_red);
        silencingTimeRedText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_red_tv);

        silencingTimeGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_green);
        silencingTimeGreenText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_green_tv);

        silencingTimeBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_blue);
        silencingTimeBlueText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_blue_tv);

        lowAshLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_ash);
        lowAshText = view.findViewById(R.id.settings_parameter_chip_setting_low_ash_tv);

        divisionFactorLayout = view.findViewById(R.id.settings_parameter_chip_division_factor);
        divisionFactorText = view.findViewById(R.id.settings_parameter_chip_division_factor_tv);

        firstLineLevelRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineLevelRedText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);
        firstLineLevelRedCheck = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_check_cb);

        firstLineLevelGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineLevelGreenText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);
        firstLineLevelGreenCheck = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_check_cb);

        firstLineLevelBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineLevelBlueText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);
        firstLineLevelBlueCheck = view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_check_cb);

        firstLineTimeRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red);
        firstLineTimeRedText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red_tv);

        firstLineTimeGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green);
        firstLineTimeGreenText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green_tv);

        firstLineTimeBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue);
        firstLineTimeBlueText = view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue_tv);

        lowColorCompRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        lowColorCompRedText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);

        lowColorCompGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        lowColorCompGreenText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);

        lowColorCompBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        lowColorCompBlueText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);

        couplingEnhancementSwitch = view.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_cb);

        couplingOpt1RedLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red);
        couplingOpt1RedText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red_tv);

        couplingOpt1GreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green);
        couplingOpt1GreenText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green_tv);

        couplingOpt1BlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue);
        couplingOpt1BlueText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue_tv);

        couplingOpt2RedLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red);
        couplingOpt2RedText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_tv);
        couplingOpt2RedCheck = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_check_cb);

        couplingOpt2GreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green);
        couplingOpt2GreenText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_tv);
        couplingOpt2GreenCheck = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_check_cb);

        couplingOpt2BlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue);
        couplingOpt2BlueText = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_tv);
        couplingOpt2BlueCheck = view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_check_cb);

        slowStartRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_red);
        slowStartRedText = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_red_tv);

        slowStartGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_green);
        slowStartGreenText = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_green_tv);

        slowStartBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_blue);
        slowStartBlueText = view.findViewById(R.id.settings_parameter_chip_setting_slow_start_blue_tv);

        kneeVoltageRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red);
        kneeVoltageRedText = view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red_tv);

        kneeVoltageGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green);
        kneeVoltageGreenText =view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green_tv);

        kneeVoltageBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue);
        kneeVoltageBlueText = view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue_tv);

        displayFirstCheck = view.findViewById(R.id.settings_parameter_chip_setting_display_first_cb);

        energyFirstCheck = view.findViewById(R.id.settings_parameter_chip_setting_energy_first_cb);

        badPointSwitch = view.findViewById(R.id.settings_parameter_chip_setting_bad_point_cb);

        redCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        greenCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        blueCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);

        redCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        greenCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        blueCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Routes every row layout to this fragment's onClick and gives each toggle and seek bar its
     * own listener field. Those listener fields are initialised during construction, so they are
     * never null here. Because refresh runs after this, every programmatic change it makes reaches
     * a listener, which is why the initialized guard exists.
     */
    protected void bindListeners() {
        silencingLevelRedLayout.setOnClickListener(this);
        silencingLevelGreenLayout.setOnClickListener(this);
        silencingLevelBlueLayout.setOnClickListener(this);

        silencingTimeRedLayout.setOnClickListener(this);
        silencingTimeGreenLayout.setOnClickListener(this);
        silencingTimeBlueLayout.setOnClickListener(this);

        lowAshLayout.setOnClickListener(this);

        divisionFactorLayout.setOnClickListener(this);

        firstLineLevelRedLayout.setOnClickListener(this);
        firstLineLevelGreenLayout.setOnClickListener(this);
        firstLineLevelBlueLayout.setOnClickListener(this);

        // The first line level boxes re-encode the currently shown level when toggled, moving it
        // between the split 24/25 layout and the single register 25 layout.
        firstLineLevelRedCheck.setOnCheckedChangeListener(firstLineLevelRedListener);
        firstLineLevelGreenCheck.setOnCheckedChangeListener(firstLineLevelGreenListener);
        firstLineLevelBlueCheck.setOnCheckedChangeListener(firstLineLevelBlueListener);

        firstLineTimeRedLayout.setOnClickListener(this);
        firstLineTimeGreenLayout.setOnClickListener(this);
        firstLineTimeBlueLayout.setOnClickListener(this);

        lowColorCompRedLayout.setOnClickListener(this);
        lowColorCompGreenLayout.setOnClickListener(this);
        lowColorCompBlueLayout.setOnClickListener(this);

        // Coupling enhancement applies to all three channels with one bit, so a single switch
        // serves them.
        couplingEnhancementSwitch.setOnCheckedChangeListener(couplingEnhancementListener);

        couplingOpt1RedLayout.setOnClickListener(this);
        couplingOpt1GreenLayout.setOnClickListener(this);
        couplingOpt1BlueLayout.setOnClickListener(this);

        couplingOpt2RedLayout.setOnClickListener(this);
        couplingOpt2GreenLayout.setOnClickListener(this);
        couplingOpt2BlueLayout.setOnClickListener(this);

        // The coupling optimization 2 boxes drive the output-enable bit 5 of register 31, not
        // register 32 whose low bits the neighbouring text shows.
        couplingOpt2RedCheck.setOnCheckedChangeListener(redOutputEnableListener);
        couplingOpt2GreenCheck.setOnCheckedChangeListener(greenOutputEnableListener);
        couplingOpt2BlueCheck.setOnCheckedChangeListener(blueOutputEnableListener);

        slowStartRedLayout.setOnClickListener(this);
        slowStartGreenLayout.setOnClickListener(this);
        slowStartBlueLayout.setOnClickListener(this);

        kneeVoltageRedLayout.setOnClickListener(this);
        kneeVoltageGreenLayout.setOnClickListener(this);
        kneeVoltageBlueLayout.setOnClickListener(this);

        // These two listeners only uncheck each other; see displayFirstListener.
        displayFirstCheck.setOnCheckedChangeListener(displayFirstListener);
        energyFirstCheck.setOnCheckedChangeListener(energyFirstListener);

        badPointSwitch.setOnCheckedChangeListener(badPointListener);

        // Each channel's seek bar converts progress to a register 28 value on every move, so
        // dragging writes continuously rather than only on release.
        redCurrentSeekBar.setOnSeekBarChangeListener(redCurrentListener);
        greenCurrentSeekBar.setOnSeekBarChangeListener(greenCurrentListener);
        blueCurrentSeekBar.setOnSeekBarChangeListener(blueCurrentListener);
    }

    @Override
    protected void refresh() {
        // While this flag is true every listener returns early, so the setChecked and setProgress
        // calls made during decoding do not write the same values back into the models.
        initialized = true;

        // The maximum must be raised before refreshAllControls sets progress, because a SeekBar
        // clamps progress to its current maximum and would otherwise cut off values above the
        // default.
        redCurrentSeekBar.setMax(18000);
        greenCurrentSeekBar.setMax(18000);
        blueCurrentSeekBar.setMax(18000);

        refreshAllControls();

        // Cleared afterwards so later user changes reach the listeners; an exception during
        // decoding would leave the flag set and silence every listener.
        initialized = false;
    }

    /**
     * Each model carries a red, a green and a blue register, each with its own address, so every
     * model is offered to all three channel decoders; a register whose address matches no case
     * leaves the controls unchanged.
     */
    private void refreshAllControls() {
        for (ChipRegisterModel model : (List<ChipRegisterModel>) registerList) {
            refreshRedControls(model);
            refreshGreenControls(model);
            refreshBlueControls(model);
        }

        // Slot 0 of the chip's extend fields stores the chosen division factor as
        // "frequency;first;second;third", written by handleActivityResult case 28.
        String extend = chip.getExtendField(0);
        if(StringUtils.isNullOrEmpty(extend)) {
            // With nothing saved yet the row shows 0.875; no register is written for this default.
            divisionFactorText.setText("0.875");
        }
        else {

            // Only the first token, the frequency, is displayed; the three codes after it are not
            // read back here, because the registers already hold them.
            String[] items = extend.split(";");
            divisionFactorText.setText(items[0]);
        }
    }

    /**
     * Takes the address from getHighByte of the red register and decodes the field stored there
     * with a mask and shift. The green and blue decoders repeat the same cases, so changing a bit
     * layout means changing all three decoders and the matching writers together.
     */
    private void refreshRedControls(ChipRegisterModel model) {
        int addrValue = getHighByte(model.getRedReg());
        switch (addrValue) {

            // Coupling optimization 1 uses the whole low byte, giving 0..255, which is the range
            // onClick offers.
            case 12: {
                int value = model.getRedReg() & 0xff;
                couplingOpt1RedText.setText(value + "");
                break;
            }

            // Bit 5 is the red output-enable flag; for example 0x25 & 0x20 gives 0x20, shifted
            // right by 5 gives 1, so the box is checked.
            case 31: {
                int outputEnable = (model.getRedReg() & 0x20) >> 5;
                if(outputEnable == 1) {
                    couplingOpt2RedCheck.setChecked(true);
                }
                else {
                    couplingOpt2RedCheck.setChecked(false);
                }
                break;
            }

            // Bit 7 selects the gain scale for the low 7 bits: with it set, one step is 1/63.5 of
            // 100%, and with it clear one step is 1/190.5 of 100%.
            case 28: {
                int adjustEnable = (model.getRedReg() & 0x80) >> 7;
                if(adjustEnable == 1) {
                    // High scale example: low bits 127 give 127 / 63.5 * 10000 = 20000, which is
                    // progress 18000 and the text "200.00%".
                    float value = (model.getRedReg() & 0x7f) * 1.0f / 63.5f * 10000;
                    // Subtracting 2000 undoes the seek bar offset; values under 20% are clamped to
                    // progress 0. For example, low bits 20 on the low scale give about 1049.9, so
                    // progress is 0 while the text still reads "10.50%".
                    redCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    redCurrentText.setText(String.format("%.2f", value/100) + "%");
                }
                else {
                    // Low scale example: low bits 127 give 127 / 190.5 * 10000, about 6666.7, so
                    // progress is 4666 and the text reads "66.67%".
                    float value = (model.getRedReg() & 0x7f) * 1.0f / 190.5f * 10000;
                    redCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    redCurrentText.setText(String.format("%.2f", value/100) + "%");
                }

                break;
            }

            // Register 29 packs two fields: slow start in bits 6..7 and the knee voltage index in
            // bits 2..3.
            case 29: {
                // Masking with 0xf0 and then shifting right by 6 leaves only bits 6..7; for
                // example 0xB0 becomes 2, which displays as 3, because the stored value is one
                // less than the shown level 1..4.
                int value = (model.getRedReg() & 0xf0) >> 6;
                slowStartRedText.setText(value + 1 + "");

                // The 2-bit index 0..3 selects string resource item1..item4; the same naming is
                // probed by buildKneeVoltageItems, which stores index i-1 for item i.
                int voltageValue = (model.getRedReg() & 0x0c) >> 2;
                int voltage = getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (voltageValue + 1), "string", getContext().getPackageName());
                // If no resource with that name exists the identifier is 0, and the old text is
                // left in place instead of looking up an invalid id.
                if(voltage == 0)
                    break;

                kneeVoltageRedText.setText(getString(voltage));
                break;
            }

            // Bit 6 of register 32 drives the shared enhancement switch; each channel's decoder
            // sets it again, so the last one decoded decides what is shown.
            case 32: {
                int value = (model.getRedReg() & 0x40) >> 6;
                if(value == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                }
                else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                // The low 5 bits of the same register are this channel's coupling optimization 2
                // value, 0..31.
                value = model.getRedReg() & 0x1f;
                couplingOpt2RedText.setText(value + "");
                break;
            }

            // Low color compensation is the low nibble, 0..15, matching the selector range in
            // onClick.
            case 35: {
                int value = model.getRedReg() & 0x0f;
                lowColorCompRedText.setText(value + "");
                break;
            }

            // With the box checked, the first line level is the whole low 5 bits of register 25;
            // with it unchecked, bits 5..7 of this register are instead read by case 24, so this
            // case writes nothing.
            case 25: {
                if(firstLineLevelRedCheck.isChecked()) {
                    int value = model.getRedReg() & 0x1f;
                    firstLineLevelRedText.setText(value + "");
                }
                break;
            }

            // Silencing level is stored inverted: a register value of 5 is shown as 26, and 0 is
            // shown as 31. handleActivityResult applies the same 31 - n when writing.
            case 30: {
                int value = model.getRedReg() & 0x1f;
                silencingLevelRedText.setText((31 - value) + "");
                break;
            }

            // Silencing time is the plain low 5 bits, 0..31.
            case 13: {
                int value = model.getRedReg() & 0x1f;
                silencingTimeRedText.setText(value + "");
                break;
            }

            // In the unchecked layout the level is split across register 24 and register 25, so
            // this case assembles it; when the box is checked, case 25 already handled it.
            case 24: {
                if(firstLineLevelRedCheck.isChecked()) {
                    break;
                }

                // Bits 4..5 of register 24 are the high part and bits 5..7 of register 25 the low
                // part; for example 0x20 and 0x60 give 2 * 8 + 3 = 19. Register 25 is fetched
                // directly, so the order of registerList does not matter here.
                int value = ((model.getRedReg() & 0x30) >> 4) * 8 + ((findRegisterModel(25).getRedReg() & 0xe0) >> 5);
                firstLineLevelRedText.setText(value + "");
                break;
            }

            // First line time is the low 5 bits of register 14, 0..31.
            case 14: {
                int value = model.getRedReg() & 0x1f;
                firstLineTimeRedText.setText(value + "");
                break;
            }

            // Bit 1 of register 22 drives the shared bad point switch; for example 0x02 checks it
            // and 0x00 unchecks it.
            case 22: {
                int value = (model.getRedReg() & 0x02) >> 1;
                if(value == 1) {
                    badPointSwitch.setChecked(true);
                }
                else {
                    badPointSwitch.setChecked(false);
                }
                break;
            }

            // Low ash is bits 6..7, 0..3. The text is shared, so the channel decoded last decides
            // what it shows.
            case 16: {
                int value = (model.getRedReg() & 0xc0) >> 6;
                lowAshText.setText(value + "");
                break;
            }
        }
    }

    /**
     * Green counterpart of refreshRedControls, with identical addresses, masks and scales; the
     * shared enhancement switch, bad point switch and low ash text are overwritten again with
     * green's bits.
     */
    private void refreshGreenControls(ChipRegisterModel model) {
        int addrValue = getHighByte(model.getGreenReg());
        switch (addrValue) {

            case 12: {
                int value = model.getGreenReg() & 0xff;
                couplingOpt1GreenText.setText(value + "");
                break;
            }

            case 31: {
                int outputEnable = (model.getGreenReg() & 0x20) >> 5;
                if(outputEnable == 1) {
                    couplingOpt2GreenCheck.setChecked(true);
                }
                else {
                    couplingOpt2GreenCheck.setChecked(false);
                }
                break;
            }

            // Same two-scale gain decoding as red: bit 7 picks 63.5 or 190.5 steps per 100%, and
            // progress is offset by 2000 and clamped at 0.
            case 28: {
                int adjustEnable = (model.getGreenReg() & 0x80) >> 7;
                if(adjustEnable == 1) {
                    float value = (model.getGreenReg() & 0x7f) * 1.0f / 63.5f * 10000;
                    greenCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    greenCurrentText.setText(String.format("%.2f", value/100) + "%");
                }
                else {
                    float value = (model.getGreenReg() & 0x7f) * 1.0f / 190.5f * 10000;
                    greenCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    greenCurrentText.setText(String.format("%.2f", value/100) + "%");
                }

                break;
            }

            case 29: {
                int value = (model.getGreenReg() & 0xf0) >> 6;
                slowStartGreenText.setText(value + 1 + "");

                int voltageValue = (model.getGreenReg() & 0x0c) >> 2;
                int voltage = getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (voltageValue + 1), "string", getContext().getPackageName());
                if(voltage == 0)
                    break;

                kneeVoltageGreenText.setText(getString(voltage));
                break;
            }

            case 32: {
                int value = (model.getGreenReg() & 0x40) >> 6;
                if(value == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                }
                else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                value = model.getGreenReg() & 0x1f;
                couplingOpt2GreenText.setText(value + "");
                break;
            }

            case 35: {
                int value = model.getGreenReg() & 0x0f;
                lowColorCompGreenText.setText(value + "");
                break;
            }

            case 25: {
                if(firstLineLevelGreenCheck.isChecked()) {
                    int value = model.getGreenReg() & 0x1f;
                    firstLineLevelGreenText.setText(value + "");
                }
                break;
            }

            case 30: {
                int value = model.getGreenReg() & 0x1f;
                silencingLevelGreenText.setText((31 - value) + "");
                break;
            }

            case 13: {
                int value = model.getGreenReg() & 0x1f;
                silencingTimeGreenText.setText(value + "");
                break;
            }

            // Same split-level assembly as red, taking the low part from bits 5..7 of register
            // 25's green value.
            case 24: {
                if(firstLineLevelGreenCheck.isChecked()) {
                    break;
                }

                int value = ((model.getGreenReg() & 0x30) >> 4) * 8 + ((findRegisterModel(25).getGreenReg() & 0xe0) >> 5);
                firstLineLevelGreenText.setText(value + "");
                break;
            }

            case 14: {
                int value = model.getGreenReg() & 0x1f;
                firstLineTimeGreenText.setText(value + "");
                break;
            }

            case 22: {
                int value = (model.getGreenReg() & 0x02) >> 1;
                if(value == 1) {
                    badPointSwitch.setChecked(true);
                }
                else {
                    badPointSwitch.setChecked(false);
                }
                break;
            }

            // Overwrites the shared low ash text with green's bits 6..7.
            case 16: {
                int value = (model.getGreenReg() & 0xc0) >> 6;
                lowAshText.setText(value + "");
                break;
            }
        }
    }

    /**
     * Blue counterpart of refreshRedControls. Within each model it runs after red and green, so it
     * writes the shared switches and low ash text last for that model.
     */
    private void refreshBlueControls(ChipRegisterModel model) {
        int addrValue = getHighByte(model.getBlueReg());
        switch (addrValue) {

            case 12: {
                int value = model.getBlueReg() & 0xff;
                couplingOpt1BlueText.setText(value + "");
                break;
            }

            case 31: {
                int outputEnable = (model.getBlueReg() & 0x20) >> 5;
                if(outputEnable == 1) {
                    couplingOpt2BlueCheck.setChecked(true);
                }
                else {
                    couplingOpt2BlueCheck.setChecked(false);
                }
                break;
            }

            // Blue gain uses the same scales: for example 0xBF has bit 7 set and low bits 63,
            // giving about 9921.3, so progress is 7921 and the text reads "99.21%".
            case 28: {
                int adjustEnable = (model.getBlueReg() & 0x80) >> 7;
                if(adjustEnable == 1) {
                    float value = (model.getBlueReg() & 0x7f) * 1.0f / 63.5f * 10000;
                    blueCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    blueCurrentText.setText(String.format("%.2f", value/100) + "%");
                }
                else {
                    float value = (model.getBlueReg() & 0x7f) * 1.0f / 190.5f * 10000;
                    blueCurrentSeekBar.setProgress((int)value - 2000 >= 0 ? (int)value - 2000 : 0);
                    blueCurrentText.setText(String.format("%.2f", value/100) + "%");
                }

                break;
            }

            case 29: {
                int value = (model.getBlueReg() & 0xf0) >> 6;
                slowStartBlueText.setText(value + 1 + "");

                int voltageValue = (model.getBlueReg() & 0x0c) >> 2;
                int voltage = getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (voltageValue + 1), "string", getContext().getPackageName());
                if(voltage == 0)
                    break;

                kneeVoltageBlueText.setText(getString(voltage));
                break;
            }

            case 32: {
                int value = (model.getBlueReg() & 0x40) >> 6;
                if(value == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                }
                else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                value = model.getBlueReg() & 0x1f;
                couplingOpt2BlueText.setText(value + "");
                break;
            }

            case 35: {
                int value = model.getBlueReg() & 0x0f;
                lowColorCompBlueText.setText(value + "");
                break;
            }

            case 25: {
                if(firstLineLevelBlueCheck.isChecked()) {
                    int value = model.getBlueReg() & 0x1f;
                    firstLineLevelBlueText.setText(value + "");
                }
                break;
            }

            case 30: {
                int value = model.getBlueReg() & 0x1f;
                silencingLevelBlueText.setText((31 - value) + "");
                break;
            }

            case 13: {
                int value = model.getBlueReg() & 0x1f;
                silencingTimeBlueText.setText(value + "");
                break;
            }

            // Same split-level assembly as red and green, reading register 24's blue bits 4..5 and
            // register 25's blue bits 5..7.
            case 24: {
                if(firstLineLevelBlueCheck.isChecked()) {
                    break;
                }

                int value = ((model.getBlueReg() & 0x30) >> 4) * 8 + ((findRegisterModel(25).getBlueReg() & 0xe0) >> 5);
                firstLineLevelBlueText.setText(value + "");
                break;
            }

            case 14: {
                int value = model.getBlueReg() & 0x1f;
                firstLineTimeBlueText.setText(value + "");
                break;
            }

            case 22: {
                int value = (model.getBlueReg() & 0x02) >> 1;
                if(value == 1) {
                    badPointSwitch.setChecked(true);
                }
                else {
                    badPointSwitch.setChecked(false);
                }
                break;
            }

            case 16: {
                int value = (model.getBlueReg() & 0xc0) >> 6;
                lowAshText.setText(value + "");
                break;
            }
        }
    }

    /**
     * Writes a first line level 0..31 for red in the layout that matches the check box. Unchecked
     * splits the value over two registers; checked stores it whole in register 25. The refresh
     * decoders read it back the same way.
     */
    private void applyRedFirstLine(int value, boolean checked) {
        if(!checked) {
            ChipRegisterModel levelModel = findRegisterModel(24);
            // The top two bits of the 5-bit value move to bits 4..5 of register 24; for example 19
            // (0b10011) gives 0x10 >> 3 = 2, shifted to 0x20.
            int level = ((value & 0x18) >> 3) << 4;
            levelModel.setRedReg((levelModel.getRedReg() & ~0x30) | level);

            ChipRegisterModel level2Model = findRegisterModel(25);
            // The low three bits move to bits 5..7 of register 25; for 19 that is 3 << 5 = 0x60,
            // and the mask keeps the register's lower 5 bits.
            int level2 = (value & 0x07) << 5;
            level2Model.setRedReg((level2Model.getRedReg() & ~0xe0) | level2);
        }
        else {
            ChipRegisterModel level2Model = findRegisterModel(25);
            // The value is ORed in unmasked, so it must already be within 0..31, as the selector
            // guarantees; the bits 5..7 and register 24 written by the other layout are left
            // untouched.
            level2Model.setRedReg((level2Model.getRedReg() & ~0x1f) | value);
        }
    }

    /**
     * Green version of applyRedFirstLine with the same bit split.
     */
    private void applyGreenFirstLine(int value, boolean checked) {
        if(!checked) {
            ChipRegisterModel levelModel = findRegisterModel(24);
            int level = ((value & 0x18) >> 3) << 4;
            levelModel.setGreenReg((levelModel.getGreenReg() & ~0x30) | level);

            ChipRegisterModel level2Model = findRegisterModel(25);
            int level2 = (value & 0x07) << 5;
            level2Model.setGreenReg((level2Model.getGreenReg() & ~0xe0) | level2);
        }
        else {
            ChipRegisterModel level2Model = findRegisterModel(25);
            level2Model.setGreenReg((level2Model.getGreenReg() & ~0x1f) | value);
        }
    }

    /**
     * Blue version of applyRedFirstLine with the same bit split.
     */
    private void applyBlueFirstLine(int value, boolean checked) {
        if(!checked) {
            ChipRegisterModel levelModel = findRegisterModel(24);
            int level = ((value & 0x18) >> 3) << 4;
            levelModel.setBlueReg((levelModel.getBlueReg() & ~0x30) | level);

            ChipRegisterModel level2Model = findRegisterModel(25);
            int level2 = (value & 0x07) << 5;
            level2Model.setBlueReg( (level2Model.getBlueReg() & ~0xe0) | level2);
        }
        else {
            ChipRegisterModel level2Model = findRegisterModel(25);
            level2Model.setBlueReg( (level2Model.getBlueReg() & ~0x1f) | value);
        }
    }

    /**
     * When the box flips, the level already shown is re-encoded in the newly chosen layout, so the
     * register bits follow the check box without the user picking the value again.
     */
    private CompoundButton.OnCheckedChangeListener firstLineLevelRedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            // The text is the only record of the current level here, and parseInt throws on
            // anything that is not an integer, so the text must have been filled by refresh or the
            // selector.
            int value = Integer.parseInt(firstLineLevelRedText.getText().toString());
            applyRedFirstLine(value, b);
        }
    };

    /**
     * Green version: re-encodes the shown green level for the new check state.
     */
    private CompoundButton.OnCheckedChangeListener firstLineLevelGreenListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            int value = Integer.parseInt(firstLineLevelGreenText.getText().toString());
            applyGreenFirstLine(value, b);
        }
    };

    /**
     * Blue version: re-encodes the shown blue level for the new check state.
     */
    private CompoundButton.OnCheckedChangeListener firstLineLevelBlueListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            int value = Integer.parseInt(firstLineLevelBlueText.getText().toString());
            applyBlueFirstLine(value, b);
        }
    };

    /**
     * Sets or clears bit 5 of register 31 for red only, leaving every other bit of that register
     * intact.
     */
    private CompoundButton.OnCheckedChangeListener redOutputEnableListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            ChipRegisterModel couplingModel = findRegisterModel(31);
            // For example a checked box gives 1 << 5 = 0x20, and an unchecked box gives 0, which
            // clears the bit.
            int reg = b ? 1 : 0;
            reg = reg << 5;

            couplingModel.setRedReg((couplingModel.getRedReg() & ~0x20) | reg);
        }
    };

    /**
     * Green output enable: bit 5 of register 31's green value.
     */
    private CompoundButton.OnCheckedChangeListener greenOutputEnableListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            ChipRegisterModel couplingModel = findRegisterModel(31);
            int reg = b ? 1 : 0;
            reg = reg << 5;

            couplingModel.setGreenReg((couplingModel.getGreenReg() & ~0x20) | reg);
        }
    };

    /**
     * Blue output enable: bit 5 of register 31's blue value.
     */
    private CompoundButton.OnCheckedChangeListener blueOutputEnableListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            ChipRegisterModel couplingModel = findRegisterModel(31);
            int reg = b ? 1 : 0;
            reg = reg << 5;

            couplingModel.setBlueReg((couplingModel.getBlueReg() & ~0x20) | reg);
        }
    };

    /**
     * One switch sets bit 6 of register 32 in all three channels at once, so after a toggle the
     * channels agree even if they differed when loaded.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean b) {
            if(initialized)
                return;

            int enhancement = b ? 1 : 0;
            // For example on gives 0x40 and off gives 0; the ~0x40 mask keeps each channel's low 5
            // coupling optimization 2 bits.
            enhancement = enhancement << 6;

            ChipRegisterModel couplingModel = findRegisterModel(32);

            couplingModel.setRedReg((couplingModel.getRedReg() & ~0x40) | enhancement);
            couplingModel.setGreenReg((couplingModel.getGreenReg() & ~0x40) | enhancement);
            couplingModel.setBlueReg((couplingModel.getBlueReg() & ~0x40) | enhancement);
        }
    };

    /**
     * Sets bit 1 of register 22 identically for all three channels, so the value of 2 or 0 is the
     * same everywhere after a toggle.
     */
    private SwitchView.CheckedChangeListener badPointListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean b) {
            if(initialized)
                return;

            int bad = b ? 1 : 0;
            bad = bad << 1;

            ChipRegisterModel couplingModel = findRegisterModel(22);

            couplingModel.setRedReg((couplingModel.getRedReg() & ~0x02) | bad);
            couplingModel.setGreenReg((couplingModel.getGreenReg() & ~0x02) | bad);
            couplingModel.setBlueReg((couplingModel.getBlueReg() & ~0x02) | bad);
        }
    };

    /**
     * Any user change to this box, checked or unchecked, clears energy first, so at most one of
     * the two stays checked. Neither this listener nor its partner writes a register model.
     */
    private CompoundButton.OnCheckedChangeListener displayFirstListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            // The flag is raised around the partner's setChecked so its listener returns early
            // instead of clearing this box in turn.
            initialized = true;
            energyFirstCheck.setChecked(false);
            initialized = false;
        }
    };

    /**
     * Mirror of displayFirstListener: any user change clears display first under the same flag
     * guard.
     */
    private CompoundButton.OnCheckedChangeListener energyFirstListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(initialized)
                return;

            initialized = true;
            displayFirstCheck.setChecked(false);
            initialized = false;
        }
    };

    /**
     * Turns red slider progress into a register 28 byte, choosing the high scale with bit 7 only
     * when the low scale cannot hold the value.
     */
    private SeekBar.OnSeekBarChangeListener redCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(initialized)
                return;

            // Undoes the 2000 offset that refresh subtracts; the resulting value is a percentage
            // in hundredths, 2000..20000.
            int value = i + 2000;
            int reg = 0;

            // The low scale fits 7 bits only up to about 6700: 6700 * 190.5 / 10000 = 127.6,
            // truncated to 127. Anything higher uses the 63.5 scale with bit 7 set.
            if(value > 6700) {
                // For example 10000 (100%) gives 63.5, truncated to 63, plus 0x80, which is 191
                // (0xBF).
                reg = (int)(value * 63.5 / 10000) + 0x80;
            }
            else {
                // For example 5000 (50%) gives 95.25, truncated to 95. refresh later decodes 95 as
                // about 4986.9, so the reloaded text reads 49.87% rather than 50.00%.
                reg = (int)(value * 190.5 / 10000);
            }

            // The text comes from the slider value, not from decoding the stored byte, so it can
            // show slightly more than the register will reload as.
            redCurrentText.setText(String.format("%.2f", value * 1.0f / 100) + "%");
            ChipRegisterModel model = findRegisterModel(28);
            // Only the low byte is replaced; every bit above it is kept, including the bits
            // getHighByte works on.
            model.setRedReg((model.getRedReg() & ~0xff) | reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Green counterpart of redCurrentListener with the same offset, threshold and scales, writing
     * register 28's green value.
     */
    private SeekBar.OnSeekBarChangeListener greenCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(initialized)
                return;

            int value = i + 2000;
            int reg = 0;

            if(value > 6700) {
                reg = (int)(value * 63.5 / 10000) + 0x80;
            }
            else {
                reg = (int)(value * 190.5 / 10000);
            }

            greenCurrentText.setText(String.format("%.2f", value * 1.0f / 100) + "%");
            ChipRegisterModel model = findRegisterModel(28);
            model.setGreenReg((model.getGreenReg() & ~0xff) | reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Blue counterpart of redCurrentListener with the same offset, threshold and scales, writing
     * register 28's blue value.
     */
    private SeekBar.OnSeekBarChangeListener blueCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if(initialized)
                return;

            int value = i + 2000;
            int reg = 0;

            if(value > 6700) {
                reg = (int)(value * 63.5 / 10000) + 0x80;
            }
            else {
                reg = (int)(value * 190.5 / 10000);
            }

            blueCurrentText.setText(String.format("%.2f", value * 1.0f / 100) + "%");
            ChipRegisterModel model = findRegisterModel(28);
            model.setBlueReg((model.getBlueReg() & ~0xff) | reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Opens CommonSelectorActivity for the clicked row with a title, a back title and the value
     * list. The request code identifies the row, 0..27 in layout order plus 28 for the division
     * factor, and handleActivityResult decodes the picked item by that same code.
     */
    @Override
    public void onClick(View v) {
        // Raw Map and ArrayList are passed straight to ActivityUtils under the keys Title,
        // BackTitle and Data.
        Map map = new HashMap();
        ArrayList selectorItems = new ArrayList();

        switch (v.getId()) {
            case R.id.settings_parameter_chip_setting_silencing_level_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Offers 0..31 to match the 5-bit field, preselecting the number currently shown;
                // request code 0 routes the answer to case 0.
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 0);
                break;

            case R.id.settings_parameter_chip_setting_silencing_level_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 1);
                break;

            case R.id.settings_parameter_chip_setting_silencing_level_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 2);
                break;

            case R.id.settings_parameter_chip_setting_silencing_time_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Silencing time uses the same 0..31 range for the 5-bit field in register 13.
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 3);
                break;

            case R.id.settings_parameter_chip_setting_silencing_time_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 4);
                break;

            case R.id.settings_parameter_chip_setting_silencing_time_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 5);
                break;

            case R.id.settings_parameter_chip_setting_low_ash:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_ash));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Low ash is limited to 0..3 because it lives in the 2-bit field at bits 6..7.
                fillSelectorItems(0, 3, Integer.parseInt(lowAshText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 6);
                break;

            case R.id.settings_parameter_chip_division_factor:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_division_factor));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // The division factor lists the chip's mode entries instead of a numeric range,
                // and that call also fills the cached options that case 28 later reads; its
                // request code 28 sits outside the 0..27 sequence.
                buildDivisionFactorItems(divisionFactorText.getText().toString(), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 28);
                break;

            case R.id.settings_parameter_chip_setting_first_line_level_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // 0..31 suits both first line level encodings: 2 + 3 bits split across registers,
                // or 5 bits in register 25.
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 7);
                break;

            case R.id.settings_parameter_chip_setting_first_line_level_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 8);
                break;

            case R.id.settings_parameter_chip_setting_first_line_level_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 9);
                break;

            case R.id.settings_parameter_chip_setting_first_line_time_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // First line time offers 0..31 for the low 5 bits of register 14.
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 10);
                break;

            case R.id.settings_parameter_chip_setting_first_line_time_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 11);
                break;

            case R.id.settings_parameter_chip_setting_first_line_time_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 12);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Low color compensation offers 0..15 because only the low nibble of register 35
                // is written.
                fillSelectorItems(0, 15, Integer.parseInt(lowColorCompRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 13);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 15, Integer.parseInt(lowColorCompGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 14);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 15, Integer.parseInt(lowColorCompBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 15);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization1_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Coupling optimization 1 offers the full byte, 0..255.
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1RedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 16);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization1_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1GreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 17);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization1_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1BlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 18);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization2_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Coupling optimization 2 offers 0..31, for the low 5 bits of register 32.
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2RedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 19);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization2_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2GreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 20);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization2_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2BlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 21);
                break;

            case R.id.settings_parameter_chip_setting_slow_start_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Slow start offers 1..4; the writer subtracts one before shifting the value into
                // bits 6..7.
                fillSelectorItems(1, 4, Integer.parseInt(slowStartRedText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 22);
                break;

            case R.id.settings_parameter_chip_setting_slow_start_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(1, 4, Integer.parseInt(slowStartGreenText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 23);
                break;

            case R.id.settings_parameter_chip_setting_slow_start_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                fillSelectorItems(1, 4, Integer.parseInt(slowStartBlueText.getText().toString()), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 24);
                break;

            case R.id.settings_parameter_chip_setting_knee_voltage_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                // Knee voltage items come from string resources rather than a range, and the
                // current text is matched by name.
                buildKneeVoltageItems(kneeVoltageRedText.getText().toString(), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 25);
                break;

            case R.id.settings_parameter_chip_setting_knee_voltage_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                buildKneeVoltageItems(kneeVoltageGreenText.getText().toString(), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 26);
                break;

            case R.id.settings_parameter_chip_setting_knee_voltage_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                buildKneeVoltageItems(kneeVoltageBlueText.getText().toString(), selectorItems);
                map.put("Data", selectorItems);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 27);
                break;

            default:
                break;
        }
    }

    /**
     * The inflated view is kept in the inherited view field and reused, so widget bindings,
     * listeners and decoded state survive the view being recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only on first creation: inflate, bind views, bind listeners, then refresh. Listeners
        // must be bound before refresh, and the initialized flag keeps them from firing writes
        // during it.
        if(view == null) {
            view = inflater.inflate(R.layout.device_chip_fm6565_common, container, false);
            bindViews(view);
            bindListeners();
            refresh();
        }
        else {
            // A reused view may still be attached to its old container; Android rejects adding a
            // view that already has a parent, so it is detached first. No refresh runs on reuse,
            // so the controls keep their on-screen state.
            ViewGroup p = (ViewGroup) view.getParent();
            if(p != null) {
                p.removeView(view);
            }
        }

        return view;
    }

    /**
     * Builds one selector item per mode entry, naming each by its frequency in string form and
     * marking the one equal to the shown text. The list is fetched once and cached in options; an
     * empty list yields no items.
     */
    private void buildDivisionFactorItems(String arg, ArrayList items) {
        if(options == null) {
            // The cached list is what case 28 later indexes, so the two must come from the same
            // fetch for frequencies to match.
            options = chip.getModeList(mode);
        }

        for(int i = 0; i < options.size(); i++) {
            SelectorItemModel model = new SelectorItemModel();
            model.setName(((ChipICN2065.ModeEntry)options.get(i)).frequency + "");

            if(model.getName().equals(arg)) {
                model.setSelected(true);
            }

            items.add(model);
        }
    }

    /**
     * Probes string resources item1, item2 and so on up to item19, stopping at the first missing
     * name. Each item's value is its index i - 1, the same index the decoder adds one to when it
     * picks a resource.
     */
    private void buildKneeVoltageItems(String arg, ArrayList items) {
        int i = 0;

        for(i = 1; i < 20; i++) {
            int ids = getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + i, "string", getContext().getPackageName());
            if(ids != 0) {
                SelectorItemModel model = new SelectorItemModel();
                model.setName(getString(ids));
                model.setValue(i - 1);

                if(model.getName().equals(arg)) {
                    model.setSelected(true);
                }

                items.add(model);
            }
            else {
                break;
            }
        }
    }

    /**
     * Applies a selector answer to the register models and the row text, dispatching on the
     * request code set in onClick. Most cases merge the new value into one field with a mask, so
     * other bits of the same register are kept.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled or failed selection changes nothing.
        if(resultCode != -1) {
            return;
        }

        switch (requestCode) {
            case 0: {
                // Each case reads the chosen SelectorItemModel from the "SelectedItem" extra;
                // getName is the shown text and getValue is the number that gets encoded.
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingLevelRedText.getText())) {
                    return;
                }

                silencingLevelRedText.setText(model.getName());
                // The same inversion used when decoding: picking 26 stores 31 - 26 = 5 in the low
                // 5 bits of register 30.
                int value = 31 - model.getValue();
                ChipRegisterModel redModel = findRegisterModel(30);
                // The ~0x1f mask clears the low 5 bits before the OR, so an old value cannot leave
                // stray bits behind.
                redModel.setRedReg((redModel.getRedReg() & ~0x1f) | value);
                break;
            }

            case 1: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingLevelGreenText.getText())) {
                    return;
                }

                silencingLevelGreenText.setText(model.getName());
                int value = 31 - model.getValue();
                ChipRegisterModel redModel = findRegisterModel(30);
                // Green silencing level goes to the green value of register 30 with the same
                // inversion.
                redModel.setGreenReg((redModel.getGreenReg() & ~0x1f) | value);
                break;
            }

            case 2: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingLevelBlueText.getText())) {
                    return;
                }

                silencingLevelBlueText.setText(model.getName());
                int value = 31 - model.getValue();
                ChipRegisterModel redModel = findRegisterModel(30);
                redModel.setBlueReg( (redModel.getBlueReg() & ~0x1f) | value);
                break;
            }

            case 3: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingTimeRedText.getText())) {
                    return;
                }

                silencingTimeRedText.setText(model.getName());
                // Silencing time is stored as picked, with no inversion, in the low 5 bits of
                // register 13.
                int value = model.getValue();

                ChipRegisterModel redModel = findRegisterModel(13);
                redModel.setRedReg((redModel.getRedReg() & ~0x1f) | value);
                break;
            }

            case 4: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingTimeGreenText.getText())) {
                    return;
                }

                silencingTimeGreenText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel redModel = findRegisterModel(13);
                redModel.setGreenReg((redModel.getGreenReg() & ~0x1f) | value);
                break;
            }

            case 5: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(silencingTimeBlueText.getText())) {
                    return;
                }

                silencingTimeBlueText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel redModel = findRegisterModel(13);
                redModel.setBlueReg((redModel.getBlueReg() & ~0x1f) | value);
                break;
            }

            case 6: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(lowAshText.getText())) {
                    return;
                }

                lowAshText.setText(model.getName());
                // Moves 0..3 into bits 6..7; for example 2 becomes 0x80. It is written to all
                // three channels because one row controls them.
                int value = model.getValue() << 6;

                ChipRegisterModel ashModel = findRegisterModel(16);
                ashModel.setRedReg((ashModel.getRedReg() & ~0xc0) | value);
                ashModel.setGreenReg((ashModel.getGreenReg() & ~0xc0) | value);
                ashModel.setBlueReg((ashModel.getBlueReg() & ~0xc0) | value);
                break;
            }

            // Looks up the mode entry for the picked frequency, writes its three codes into
            // registers 4, 3 and 5 for every channel, and records the choice in the chip's extend
            // field.
            case 28: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(divisionFactorText.getText())) {
                    return;
                }

                divisionFactorText.setText(model.getName());

                // The first entry is the fallback when no frequency matches the picked name; if
                // options is empty, get(0) throws IndexOutOfBoundsException.
                ChipICN2065.ModeEntry entry = (ChipICN2065.ModeEntry) options.get(0);
                for(ChipICN2065.ModeEntry temp : (List<ChipICN2065.ModeEntry>) options) {
                    String frequency = temp.frequency + "";
                    if(model.getName().equals(frequency)) {
                        entry = temp;
                        break;
                    }
                }

                // firstCode fills the low 5 bits of register 4 in all three channels; the code is
                // ORed unmasked, so its value must fit those bits.
                ChipRegisterModel fclkModel = findRegisterModel(4);
                fclkModel.setRedReg((fclkModel.getRedReg() & ~0x1f) | entry.firstCode);
                fclkModel.setGreenReg((fclkModel.getGreenReg() & ~0x1f) | entry.firstCode);
                fclkModel.setBlueReg((fclkModel.getBlueReg() & ~0x1f) | entry.firstCode);

                // secondCode fills the low 5 bits of register 3 in all three channels.
                fclkModel = findRegisterModel(3);
                fclkModel.setRedReg((fclkModel.getRedReg() & ~0x1f) | entry.secondCode);
                fclkModel.setGreenReg((fclkModel.getGreenReg() & ~0x1f) | entry.secondCode);
                fclkModel.setBlueReg((fclkModel.getBlueReg() & ~0x1f) | entry.secondCode);

                // thirdCode fills only the low 2 bits of register 5 in all three channels.
                fclkModel = findRegisterModel(5);
                fclkModel.setRedReg((fclkModel.getRedReg() & ~0x03) | entry.thirdCode);
                fclkModel.setGreenReg((fclkModel.getGreenReg() & ~0x03) | entry.thirdCode);
                fclkModel.setBlueReg((fclkModel.getBlueReg() & ~0x03) | entry.thirdCode);

                // Saved as "frequency;first;second;third"; refreshAllControls shows the first
                // token on the next refresh.
                String extendField = entry.frequency + ";" + entry.firstCode + ";" + entry.secondCode + ";" + entry.thirdCode;
                chip.setExtendField(0, extendField);
                break;
            }

            // Unlike most cases there is no early return: the level is re-applied every time, in
            // the layout chosen by the current state of the check box.
            case 7: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                int value = model.getValue();
                firstLineLevelRedText.setText(model.getName());

                applyRedFirstLine(value, firstLineLevelRedCheck.isChecked());
                break;
            }

            // Green first line level is written through applyGreenFirstLine using the green box's
            // state.
            case 8: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                int value = model.getValue();
                firstLineLevelGreenText.setText(model.getName());

                applyGreenFirstLine(value, firstLineLevelGreenCheck.isChecked());
                break;
            }

            // Blue first line level is written through applyBlueFirstLine using the blue box's
            // state.
            case 9: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                int value = model.getValue();
                firstLineLevelBlueText.setText(model.getName());

                applyBlueFirstLine(value, firstLineLevelBlueCheck.isChecked());
                break;
            }

            case 10: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(firstLineTimeRedText.getText())) {
                    return;
                }

                firstLineTimeRedText.setText(model.getName());
                int value = model.getValue();
                ChipRegisterModel flModel = findRegisterModel(14);
                // The low 5 bits of register 14 take the picked value as is, 0..31.
                flModel.setRedReg((flModel.getRedReg() & ~0x1f) | value);
                break;
            }

            case 11: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(firstLineTimeGreenText.getText())) {
                    return;
                }

                firstLineTimeGreenText.setText(model.getName());
                int value = model.getValue();
                ChipRegisterModel flModel = findRegisterModel(14);
                flModel.setGreenReg((flModel.getGreenReg() & ~0x1f) | value);
                break;
            }

            case 12: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(firstLineTimeBlueText.getText())) {
                    return;
                }

                // Blue writes the register before the text; the order makes no difference, since
                // nothing reads the text in between.
                int value = model.getValue();
                ChipRegisterModel flModel = findRegisterModel(14);
                flModel.setBlueReg((flModel.getBlueReg() & ~0x1f) | value);
                firstLineTimeBlueText.setText(model.getName());
                break;
            }

            case 13: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(lowColorCompRedText.getText())) {
                    return;
                }

                lowColorCompRedText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel compModel = findRegisterModel(35);
                // Only the low nibble of register 35 is replaced; the upper bits stay as they
                // were.
                compModel.setRedReg((compModel.getRedReg() & ~0x0f) | value);
                break;
            }

            case 14: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(lowColorCompGreenText.getText())) {
                    return;
                }

                lowColorCompGreenText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel compModel = findRegisterModel(35);
                compModel.setGreenReg((compModel.getGreenReg() & ~0x0f) | value);
                break;
            }

            case 15: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(lowColorCompBlueText.getText())) {
                    return;
                }

                lowColorCompBlueText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel compModel = findRegisterModel(35);
                compModel.setBlueReg((compModel.getBlueReg() & ~0x0f) | value);
                break;
            }

            case 16: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt1RedText.getText())) {
                    return;
                }

                couplingOpt1RedText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(12);
                // The whole low byte of register 12 is replaced; bits above it stay.
                couplingModel.setRedReg((couplingModel.getRedReg() & ~0xff) | value);
                break;
            }

            case 17: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt1GreenText.getText())) {
                    return;
                }

                couplingOpt1GreenText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(12);
                couplingModel.setGreenReg( (couplingModel.getGreenReg() & ~0xff) | value);
                break;
            }

            case 18: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt1BlueText.getText())) {
                    return;
                }

                couplingOpt1BlueText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(12);
                couplingModel.setBlueReg( (couplingModel.getBlueReg() & ~0xff) | value);
                break;
            }

            case 19: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt2RedText.getText())) {
                    return;
                }

                couplingOpt2RedText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(32);
                // Writes only the low 5 bits of register 32, so the shared enhancement bit 6 set
                // by the switch stays intact.
                couplingModel.setRedReg( (couplingModel.getRedReg() & ~0x1f) | value);
                break;
            }

            case 20: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt2GreenText.getText())) {
                    return;
                }

                couplingOpt2GreenText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(32);
                couplingModel.setGreenReg( (couplingModel.getGreenReg() & ~0x1f) | value);
                break;
            }

            case 21: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(couplingOpt2BlueText.getText())) {
                    return;
                }

                couplingOpt2BlueText.setText(model.getName());
                int value = model.getValue();

                ChipRegisterModel couplingModel = findRegisterModel(32);
                couplingModel.setBlueReg( (couplingModel.getBlueReg() & ~0x1f) | value);
                break;
            }

            case 22: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(slowStartRedText.getText())) {
                    return;
                }

                slowStartRedText.setText(model.getName());
                // Slow start 1..4 is stored minus one in bits 6..7. For example, 3 becomes 2 << 6
                // = 0x80. The mask 0xc0 keeps the other bits of register 29.
                int value = (model.getValue() - 1) << 6;

                // Register 29 also holds the knee voltage index in bits 2..3, which the ~0xc0 mask
                // leaves untouched.
                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setRedReg( (drModel.getRedReg() & ~0xc0) | value);
                break;
            }

            case 23: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(slowStartGreenText.getText())) {
                    return;
                }

                slowStartGreenText.setText(model.getName());
                // Same minus-one encoding into bits 6..7 for green.
                int value = (model.getValue() - 1) << 6;

                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setGreenReg( (drModel.getGreenReg() & ~0xc0) | value);
                break;
            }

            case 24: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(slowStartBlueText.getText())) {
                    return;
                }

                slowStartBlueText.setText(model.getName());
                // Same minus-one encoding into bits 6..7 for blue.
                int value = (model.getValue() - 1) << 6;

                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setBlueReg( (drModel.getBlueReg() & ~0xc0) | value);
                break;
            }

            case 25: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(kneeVoltageRedText.getText())) {
                    return;
                }

                kneeVoltageRedText.setText(model.getName());
                // The item's value is the 0-based resource index; for example index 2 becomes 0x08
                // in bits 2..3, and the ~0x0c mask keeps the slow start bits.
                int value = model.getValue() << 2;

                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setRedReg( (drModel.getRedReg() & ~0x0c) | value);
                break;
            }

            case 26: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(kneeVoltageGreenText.getText())) {
                    return;
                }

                kneeVoltageGreenText.setText(model.getName());
                // Green knee voltage index goes into bits 2..3 of register 29's green value.
                int value = model.getValue() << 2;

                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setGreenReg( (drModel.getGreenReg() & ~0x0c) | value);
                break;
            }

            case 27: {
                SelectorItemModel model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if(model.getName().equals(kneeVoltageBlueText.getText())) {
                    return;
                }

                kneeVoltageBlueText.setText(model.getName());
                // Blue knee voltage index goes into bits 2..3 of register 29's blue value.
                int value = model.getValue() << 2;

                ChipRegisterModel drModel = findRegisterModel(29);
                drModel.setBlueReg( (drModel.getBlueReg() & ~0x0c) | value);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Must be called before onCreateView, because refresh reads chip.getExtendField(0) and would
     * throw on a null chip.
     */
    public void setChip(ChipICN2065 chip) {
        this.chip = chip;
    }

    /**
     * Read only when options is first built, so it has to be set before the division factor row is
     * first clicked.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
