/*
 * Shows and edits per-colour chip register settings: each value lives in a ChipRegisterModel from
 * the inherited registerList, and each widget reads or rewrites only certain bits of one
 * register's red, green or blue word. On first view creation, bindViews finds the widgets,
 * bindListeners wires them, and refresh decodes every register into texts, checkboxes, switches
 * and seek bars. While refresh runs, the shared initialized flag is true, so the widget listeners
 * ignore those changes made in code. A row click starts CommonSelectorActivity with a request
 * code, and handleActivityResult turns the choice back into register bits. The division factor
 * also keeps a semicolon-joined record in the chip controller's extend field 0, which refreshViews
 * reads back.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.app.Activity;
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
import com.fk189.fkplayer.control.chip.ChipGclk4;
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
 * Relies on the base class for registerList, findRegisterModel, getHighByte, fillSelectorItems,
 * the initialized flag and the cached view. setChipController must be called before onCreateView,
 * because refresh reads the controller's extend field; the division factor list is also fetched
 * from that controller.
 */
public class DeviceParameterChipICN2055CommonFragment extends DeviceParameterChipBaseFragment {
    /**
     * Each setting has a row layout, which onClick listens to, and a text view showing the decoded
     * value. onClick later parses that same text to mark the current choice, so the text must hold
     * the number in the form the decoders write.
     */
    private LinearLayout silencingLevelRedLayout;
    private TextView silencingLevelRedText;

    /**
     * Same row-and-label pair as the red one; the green value sits in the green word of register
     * 30.
     */
    private LinearLayout silencingLevelGreenLayout;
    private TextView silencingLevelGreenText;

    private LinearLayout silencingLevelBlueLayout;
    private TextView silencingLevelBlueText;

    /**
     * Silencing time rows, one per colour; the value lives in bits 0-4 of register 13.
     */
    private LinearLayout silencingTimeRedLayout;
    private TextView silencingTimeRedText;

    private LinearLayout silencingTimeGreenLayout;
    private TextView silencingTimeGreenText;

    private LinearLayout silencingTimeBlueLayout;
    private TextView silencingTimeBlueText;

    /**
     * Low ash has a single row for all colours, because one value is written into the red, green
     * and blue words of register 16.
     */
    private LinearLayout lowAshLayout;
    private TextView lowAshText;

    /**
     * The division factor label shows the frequency text of the chosen mode, not a register field.
     */
    private LinearLayout divisionFactorLayout;
    private TextView divisionFactorText;

    /**
     * The first line level has a checkbox per colour that picks one of two storage layouts. When
     * checked, all five bits sit in register 25; when unchecked, they are split across registers
     * 24 and 25.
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

    /**
     * First line time rows; the value lives in bits 0-4 of register 14 for each colour.
     */
    private LinearLayout firstLineTimeRedLayout;
    private TextView firstLineTimeRedText;

    private LinearLayout firstLineTimeGreenLayout;
    private TextView firstLineTimeGreenText;

    private LinearLayout firstLineTimeBlueLayout;
    private TextView firstLineTimeBlueText;

    /**
     * Low colour compensation rows; the value lives in bits 0-3 of register 35 (0x23), so it
     * ranges from 0 to 15.
     */
    private LinearLayout lowColorRedLayout;
    private TextView lowColorRedText;

    private LinearLayout lowColorGreenLayout;
    private TextView lowColorGreenText;

    private LinearLayout lowColorBlueLayout;
    private TextView lowColorBlueText;

    /**
     * One switch covers all colours: it writes bit 6 of register 32 in the red, green and blue
     * words together.
     */
    private SwitchView couplingEnhancementSwitch;

    /**
     * Coupling optimization 1 uses the whole low byte of register 12, so these labels show 0 to
     * 255.
     */
    private LinearLayout couplingOpt1RedLayout;
    private TextView couplingOpt1RedText;

    private LinearLayout couplingOpt1GreenLayout;
    private TextView couplingOpt1GreenText;

    private LinearLayout couplingOpt1BlueLayout;
    private TextView couplingOpt1BlueText;

    /**
     * The number in this row lives in the low five bits of register 32, while the checkbox beside
     * it drives bit 5 of register 31, a different register.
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

    /**
     * Slow start rows; they show 1 to 4 for a two-bit field stored as 0 to 3 in bits 6-7 of
     * register 29.
     */
    private LinearLayout slowStartRedLayout;
    private TextView slowStartRedText;

    private LinearLayout slowStartGreenLayout;
    private TextView slowStartGreenText;

    private LinearLayout slowStartBlueLayout;
    private TextView slowStartBlueText;

    /**
     * Knee voltage rows show a string resource chosen by the two-bit index in bits 2-3 of register
     * 29.
     */
    private LinearLayout kneeVoltageRedLayout;
    private TextView kneeVoltageRedText;

    private LinearLayout kneeVoltageGreenLayout;
    private TextView kneeVoltageGreenText;

    private LinearLayout kneeVoltageBlueLayout;
    private TextView kneeVoltageBlueText;

    /**
     * These two checkboxes only exclude each other through their listeners; this class reads or
     * writes no register bit for them.
     */
    private CheckBox displayFirstCheck;

    private CheckBox energyFirstCheck;

    /**
     * One switch for all colours, tied to bit 1 of register 22 in each colour word.
     */
    private SwitchView badPointSwitch;

    /**
     * Once refresh sets the max, seek bar progress runs from 0 to 18000. It is read as v =
     * progress + 2000 hundredths of a percent, so the slider spans 20.00% to 200.00%.
     */
    private SeekBar redCurrentSeekBar;
    private SeekBar greenCurrentSeekBar;
    private SeekBar blueCurrentSeekBar;
    private TextView redCurrentText;
    private TextView greenCurrentText;
    private TextView blueCurrentText;
    /**
     * Supplies the division factor mode list and the extend field 0 string; refresh and the
     * division factor selector both dereference it.
     */
    private ChipGclk4 chipController;
    /**
     * Passed to getModeList on the first division factor click to choose whose mode list is
     * fetched.
     */
    private int chipIndex;

    /**
     * Filled on the first division factor click and reused afterwards. handleActivityResult case
     * 28 reads it, so it relies on that click having loaded it.
     */
    private List chipOptions = null;

    /**
     * Toggling the box re-stores the red level shown in the label using the newly chosen layout.
     * The displayed number stays the same while its storage moves between register 25 alone and
     * registers 24 plus 25. Only the bits of the new layout are written.
     */
    private CompoundButton.OnCheckedChangeListener redFirstLineLevelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // initialized is true while refresh, or one of the display/energy listeners, sets
            // widgets in code; returning here keeps those changes from rewriting registers.
            if (initialized) {
                return;
            }

            // parseInt needs the label to hold a plain decimal integer, as refreshViews and the
            // selector result put there.
            int firstLineLevel = Integer.parseInt(firstLineLevelRedText.getText().toString());
            applyRedFirstLineLevel(firstLineLevel, isChecked);
        }
    };

    /**
     * Green twin of the red listener: it re-stores the green label's level in the layout the box
     * now selects.
     */
    private CompoundButton.OnCheckedChangeListener greenFirstLineLevelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            int firstLineLevel = Integer.parseInt(firstLineLevelGreenText.getText().toString());
            applyGreenFirstLineLevel(firstLineLevel, isChecked);
        }
    };

    /**
     * Blue twin of the red listener, using the blue label and the blue words of registers 24 and
     * 25.
     */
    private CompoundButton.OnCheckedChangeListener blueFirstLineLevelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            int firstLineLevel = Integer.parseInt(firstLineLevelBlueText.getText().toString());

            applyBlueFirstLineLevel(firstLineLevel, isChecked);
        }
    };

    /**
     * Unchecked (split) layout: level bits 3-4 go to bits 4-5 of register 24, and level bits 0-2
     * go to bits 5-7 of register 25. For level 21 (binary 10101), conValue1 is 2 and conValue2 is
     * 5, so register 24 gets 0x20 in mask 0x30 and register 25 gets 0xA0 in mask 0xE0.
     * updateRedViews rebuilds it as 2 * 8 + 5 = 21. The checked layout puts the whole level in
     * bits 0-4 of register 25.
     */
    private void applyRedFirstLineLevel(int firstLineLevel, boolean isChecked) {
        if (!isChecked) {
            // high 2 bits go to register 24, low 3 bits to register 25
            ChipRegisterModel con1Model = findRegisterModel(24);
            ChipRegisterModel con2Model = findRegisterModel(25);

            int conValue1 = (firstLineLevel & 0x18) >> 3;
            int conValue2 = (firstLineLevel & 0x07);
            int redReg = con1Model.getRedReg();
            // Clearing the field first lets the OR replace the old bits; otherwise an old 1 bit
            // would survive and change the stored level.
            redReg &= ~0x30;
            con1Model.setRedReg(redReg | (conValue1 << 4));
            redReg = con2Model.getRedReg();
            redReg &= ~0xE0;
            con2Model.setRedReg(redReg | (conValue2 << 5));
        } else {
            // register 25
            ChipRegisterModel con2Model = findRegisterModel(25);
            int redReg = con2Model.getRedReg();
            // The level is ORed in without masking, so it must stay within 0 to 31, the range
            // onClick offers. A larger value would reach bits 5-7, which hold the low part of the
            // split layout.
            redReg &= ~0x1F;

            con2Model.setRedReg(redReg | firstLineLevel);
        }
    }

    /**
     * Same bit layout as applyRedFirstLineLevel, applied to the green words of registers 24 and
     * 25.
     */
    private void applyGreenFirstLineLevel(int firstLineLevel, boolean isChecked) {
        if (!isChecked) {
            // high 2 bits go to register 24, low 3 bits to register 25
            ChipRegisterModel con1Model = findRegisterModel(24);
            ChipRegisterModel con2Model = findRegisterModel(25);

            int conValue1 = (firstLineLevel & 0x18) >> 3;
            int conValue2 = (firstLineLevel & 0x07);
            int greenReg = con1Model.getGreenReg();
            greenReg &= ~0x30;
            con1Model.setGreenReg(greenReg | (conValue1 << 4));
            greenReg = con2Model.getGreenReg();
            greenReg &= ~0xE0;
            con2Model.setGreenReg(greenReg | (conValue2 << 5));
        } else {
            // register 25
            ChipRegisterModel con2Model = findRegisterModel(25);
            int greenReg = con2Model.getGreenReg();
            greenReg &= ~0x1F;

            con2Model.setGreenReg(greenReg | firstLineLevel);
        }
    }

    /**
     * Same bit layout as applyRedFirstLineLevel, applied to the blue words of registers 24 and 25.
     */
    private void applyBlueFirstLineLevel(int firstLineLevel, boolean isChecked) {
        if (!isChecked) {
            // high 2 bits go to register 24, low 3 bits to register 25
            ChipRegisterModel con1Model = findRegisterModel(24);
            ChipRegisterModel con2Model = findRegisterModel(25);

            int conValue1 = (firstLineLevel & 0x18) >> 3;
            int conValue2 = (firstLineLevel & 0x07);
            int blueReg = con1Model.getBlueReg();
            blueReg &= ~0x30;
            con1Model.setBlueReg(blueReg | (conValue1 << 4));
            blueReg = con2Model.getBlueReg();
            blueReg &= ~0xE0;
            con2Model.setBlueReg(blueReg | (conValue2 << 5));
        } else {
            // register 25
            ChipRegisterModel con2Model = findRegisterModel(25);
            int blueReg = con2Model.getBlueReg();
            blueReg &= ~0x1F;

            con2Model.setBlueReg(blueReg | firstLineLevel);
        }
    }

    /**
     * Writes the checkbox state into bit 5 of register 31's red word: checked sets 0x20, unchecked
     * clears it, and every other bit keeps its value.
     */
    private CompoundButton.OnCheckedChangeListener redMaskListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel couplingModel = findRegisterModel(31);
            couplingModel.setRedReg((couplingModel.getRedReg() & ~0x20) | ((isChecked ? 1 : 0) << 5));
        }
    };

    /**
     * Green twin: bit 5 of register 31's green word follows the green coupling optimization 2
     * checkbox.
     */
    private CompoundButton.OnCheckedChangeListener greenMaskListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel couplingModel = findRegisterModel(31);
            couplingModel.setGreenReg((couplingModel.getGreenReg() & ~0x20) | ((isChecked ? 1 : 0) << 5));
        }
    };

    /**
     * Blue twin: bit 5 of register 31's blue word follows the blue coupling optimization 2
     * checkbox.
     */
    private CompoundButton.OnCheckedChangeListener blueMaskListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel couplingModel = findRegisterModel(31);
            couplingModel.setBlueReg((couplingModel.getBlueReg() & ~0x20) | ((isChecked ? 1 : 0) << 5));
        }
    };

    /**
     * Sets or clears bit 6 (0x40) of register 32 in all three colour words at once, so after a
     * toggle the colours agree on this bit. The low five bits, which hold coupling optimization 2,
     * stay untouched.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int value = (isChecked ? 1 : 0) << 6;

            ChipRegisterModel couplingModel = findRegisterModel(32);
            couplingModel.setRedReg((couplingModel.getRedReg() & ~0x40) | value);
            couplingModel.setGreenReg((couplingModel.getGreenReg() & ~0x40) | value);
            couplingModel.setBlueReg((couplingModel.getBlueReg() & ~0x40) | value);
        }
    };

    /**
     * Sets or clears bit 1 (0x02) of register 22 in the red, green and blue words together; the
     * other bits of each word are preserved.
     */
    private SwitchView.CheckedChangeListener badPointListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int value = (isChecked ? 1 : 0) << 1;

            ChipRegisterModel optModel = findRegisterModel(22);
            optModel.setRedReg((optModel.getRedReg() & ~0x02) | value);
            optModel.setGreenReg((optModel.getGreenReg() & ~0x02) | value);
            optModel.setBlueReg((optModel.getBlueReg() & ~0x02) | value);
        }
    };

    /**
     * Any change to this box unchecks the energy box. Raising initialized around that call stops
     * energyFirstListener from reacting and unchecking this box in turn. Because the guard above
     * already returned when the flag was set, resetting it to false puts it back as it was.
     */
    private CompoundButton.OnCheckedChangeListener displayFirstListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            initialized = true;

            energyFirstCheck.setChecked(false);

            initialized = false;
        }
    };

    /**
     * Mirror of displayFirstListener: any change here unchecks the display box, with the same
     * guard so the two listeners do not trigger each other.
     */
    private CompoundButton.OnCheckedChangeListener energyFirstListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (initialized) {
                return;
            }

            initialized = true;

            displayFirstCheck.setChecked(false);

            initialized = false;
        }
    };

    /**
     * Maps the slider to the byte of register 28 in two ranges, with v in hundredths of a percent.
     * Up to 6700 the byte is v * 190.5 / 10000 truncated, with bit 7 clear; above 6700 it is v *
     * 63.5 / 10000 truncated plus 128, which sets bit 7. For example, v = 2000 gives 38, v = 6700
     * gives 127, v = 10000 gives 63 + 128 = 191, and v = 20000 gives 127 + 128 = 255.
     */
    private SeekBar.OnSeekBarChangeListener redCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            int v = 2000 + progress;

            int reg;
            if (v > 6700) {
                // Adding 128 sets bit 7, which updateRedViews reads to pick the 63.5 divisor when
                // decoding.
                reg = (int)(v * 63.5 / 10000.0) + 128;
            } else {
                reg = (int)(v * 190.5 / 10000.0);
            }

            // The label is built from v, while a later refresh rebuilds it from the stored byte.
            // For example, v = 10000 shows 100.00% here and 99.21% after refresh, since 63 / 63.5
            // * 10000 is about 9921.
            redCurrentText.setText(String.format("%.2f", v / 100.0f) + "%");

            ChipRegisterModel optModel = findRegisterModel(28);
            // With progress capped at 18000, reg stays between 38 and 255, so clearing 0xFF and
            // ORing reg replaces exactly the low eight bits and keeps the rest of the word.
            optModel.setRedReg((optModel.getRedReg() & ~0xFF) | reg);
        }

        // Only progress changes matter here; the start and end of a touch need no action.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Green twin of redCurrentListener, with the same two-range encoding into the green word of
     * register 28.
     */
    private SeekBar.OnSeekBarChangeListener greenCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            int v = 2000 + progress;

            int reg;
            if (v > 6700) {
                reg = (int)(v * 63.5 / 10000.0) + 128;
            } else {
                reg = (int)(v * 190.5 / 10000.0);
            }

            greenCurrentText.setText(String.format("%.2f", v / 100.0f) + "%");

            ChipRegisterModel optModel = findRegisterModel(28);
            optModel.setGreenReg((optModel.getGreenReg() & ~0xFF) | reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Blue twin of redCurrentListener, with the same two-range encoding into the blue word of
     * register 28.
     */
    private SeekBar.OnSeekBarChangeListener blueCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            int v = 2000 + progress;

            int reg;
            if (v > 6700) {
                reg = (int)(v * 63.5 / 10000.0) + 128;
            } else {
                reg = (int)(v * 190.5 / 10000.0);
            }

            blueCurrentText.setText(String.format("%.2f", v / 100.0f) + "%");

            ChipRegisterModel optModel = findRegisterModel(28);
            optModel.setBlueReg((optModel.getBlueReg() & ~0xFF) | reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Adds one item per mode entry, named by its frequency as text, and marks it selected when
     * that text equals value, the current label. No item value is set, so handleActivityResult
     * finds the chosen entry by comparing names. The list is fetched from chipController for
     * chipIndex only once.
     */
    private void populateDivisionFactorItems(String value, ArrayList<SelectorItemModel> items) {
        if (chipOptions == null) {
            chipOptions = chipController.getModeList(chipIndex);
        }

        for (int i = 0; i < chipOptions.size(); i++) {
            // The cast requires getModeList to return ChipICN2065.ModeEntry objects; any other
            // element type throws ClassCastException here.
            ChipICN2065.ModeEntry entry = (ChipICN2065.ModeEntry) chipOptions.get(i);
            SelectorItemModel model = new SelectorItemModel();
            model.setName(entry.frequency + "");

            if (model.getName().equals(value)) {
                model.setSelected(true);
            }

            items.add(model);
        }
    }

    /**
     * Looks up string resources by name, starting at the one ending in item1. It stops at the
     * first missing name or after item19. Each item gets value i - 1, so item1 has value 0.
     * handleActivityResult shifts that value into bits 2-3 of register 29, and the decoders map
     * the stored field back to resource item(value + 1).
     */
    private void populateKneeVoltageItems(String value, ArrayList<SelectorItemModel> items) {
        int i = 1;
        while (i < 20) {
            int resId = this.getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + i,
                    "string",
                    this.getContext().getPackageName());
            // getIdentifier returns 0 when no resource has that name, which ends the list.
            if (resId == 0) {
                break;
            }

            SelectorItemModel model = new SelectorItemModel();
            model.setName(this.getString(resId));
            model.setValue(i - 1);

            if (model.getName().equals(value)) {
                model.setSelected(true);
            }

            items.add(model);

            i++;
        }
    }

    /**
     * Runs every register through the three colour decoders, then sets the division factor label.
     * All three decoders write shared widgets such as the low ash label and the bad point switch,
     * so when the colours disagree, the blue word, decoded last, decides what they show.
     */
    private void refreshViews() {
        // registerList is a raw list in the base class; the cast lets each element be read as a
        // ChipRegisterModel.
        for (ChipRegisterModel model : (List<ChipRegisterModel>) registerList) {
            updateRedViews(model);
            updateGreenViews(model);
            updateBlueViews(model);
        }

        // Extend field 0 holds frequency;firstCode;secondCode;thirdCode, as written by
        // handleActivityResult case 28. Only the first part, the frequency text, is shown; a null
        // or empty field falls back to the label 0.875.
        String divisionFactor = chipController.getExtendField(0);
        if (StringUtils.isNullOrEmpty(divisionFactor)) {
            divisionFactorText.setText("0.875");
        } else {
            String[] values = divisionFactor.split(";");
            divisionFactorText.setText(values[0]);
        }
    }

    /**
     * The value getHighByte takes from the red word picks which setting this register feeds. Each
     * case masks the bits of that setting and writes the decoded number into its widget; unknown
     * registers fall to default and change nothing.
     */
    private void updateRedViews(ChipRegisterModel model) {
        int red = model.getRedReg();
        int regH = getHighByte(red);

        switch (regH) {
            case 12:
                // coupling optimization 1
                couplingOpt1RedText.setText((red & 0xFF) + "");
                break;
            case 13:
                // silencing time
                silencingTimeRedText.setText((red & 0x1F) + "");
                break;
            case 14:
                // first line time
                firstLineTimeRedText.setText((red & 0x1F) + "");
                break;
            case 16: {
                // low ash, shared by all colours
                int redG = (red & 0xC0) >> 6;
                lowAshText.setText(redG + "");
                break;
            }
            case 22: {
                // bad point detection, shared by all colours
                int redV = (red & 0x02) >> 1;

                if (redV == 1) {
                    badPointSwitch.setChecked(true);
                } else {
                    badPointSwitch.setChecked(false);
                }

                break;
            }
            case 24:
                // first line level split over registers 24 and 25
                if (!firstLineLevelRedCheck.isChecked()) {
                    int conValue1 = (red & 0x30) >> 4;
                    // This case reads register 25 itself, so the result does not depend on which
                    // of the two registers comes first in registerList.
                    int conValue2 = (findRegisterModel(25).getRedReg() & 0xE0) >> 5;

                    int level = conValue1 * 8 + conValue2;

                    firstLineLevelRedText.setText(level + "");
                }
                break;
            case 25:
                // In the checked layout, the level is the low five bits of register 25.
                if (firstLineLevelRedCheck.isChecked()) {
                    firstLineLevelRedText.setText((red & 0x1F) + "");
                }
                break;
            case 28: {
                // current regulation, bit 7 selects the upper range
                int redF = (red & 0x80) >> 7;

                if (redF == 1) {
                    float currentValue = (red & 0x7f) * 1.0f / 63.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    // A byte decoding below 2000 would give negative progress. For example, 38
                    // without bit 7 gives 1994.75, so progress would be -6. Clamping to 0 keeps
                    // the bar at its floor while the label still shows 19.95%.
                    redCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    redCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                } else {
                    float currentValue = (red & 0x7f) * 1.0f / 190.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    redCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    redCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                }

                break;
            }
            case 29: {
                // slow start and knee voltage
                int slowStartValue = ((red & 0xF0) >> 6) + 1;
                slowStartRedText.setText(slowStartValue + "");

                // Bits 2-3 give an index from 0 to 3, shown as the text of resource item(index +
                // 1). If that resource is missing, the label keeps its old text.
                int kneeVoltageValue = (red & 0x0C) >> 2;
                int resId = this.getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (kneeVoltageValue + 1), "string",
                        this.getContext().getPackageName());
                if (resId == 0) {
                    break;
                }

                kneeVoltageRedText.setText(this.getString(resId));
                break;
            }
            case 30:
                // silencing level is stored as 31 - level
                silencingLevelRedText.setText((31 - (red & 0x1F)) + "");
                break;
            case 31: {
                // Bit 5 of register 31 drives the red coupling optimization 2 checkbox; during
                // refresh, the guard stops redMaskListener from writing it back.
                int couplingRedValue = (red & 0x20) >> 5;

                if (couplingRedValue == 1) {
                    couplingOpt2RedCheck.setChecked(true);
                } else {
                    couplingOpt2RedCheck.setChecked(false);
                }

                break;
            }
            case 32: {
                // coupling enhancement and coupling optimization 2
                int couplingEnhancementValue = (red & 0x40) >> 6;
                if (couplingEnhancementValue == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                } else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                couplingOpt2RedText.setText((red & 0x1f) + "");
                break;
            }
            case 35:
                // low color compensation
                lowColorRedText.setText((red & 0x0F) + "");
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors updateRedViews for the green word, with the same masks for each register. Shared
     * widgets are written again here, replacing what the red word set.
     */
    private void updateGreenViews(ChipRegisterModel model) {
        int green = model.getGreenReg();
        int regH = getHighByte(green);

        switch (regH) {
            case 12:
                // coupling optimization 1
                couplingOpt1GreenText.setText((green & 0xFF) + "");
                break;
            case 13:
                // silencing time
                silencingTimeGreenText.setText((green & 0x1F) + "");
                break;
            case 14:
                // first line time
                firstLineTimeGreenText.setText((green & 0x1F) + "");
                break;
            case 16: {
                // low ash, shared by all colours
                int greenG = (green & 0xC0) >> 6;
                lowAshText.setText(greenG + "");
                break;
            }
            case 22: {
                // bad point detection, shared by all colours
                int greenV = (green & 0x02) >> 1;

                if (greenV == 1) {
                    badPointSwitch.setChecked(true);
                } else {
                    badPointSwitch.setChecked(false);
                }

                break;
            }
            case 24:
                // first line level split over registers 24 and 25
                if (!firstLineLevelGreenCheck.isChecked()) {
                    int conValue1 = (green & 0x30) >> 4;
                    // The green split level also pulls its low three bits from bits 5-7 of
                    // register 25's green word.
                    int conValue2 = (findRegisterModel(25).getGreenReg() & 0xE0) >> 5;

                    int level = conValue1 * 8 + conValue2;

                    firstLineLevelGreenText.setText(level + "");
                }
                break;
            case 25:
                if (firstLineLevelGreenCheck.isChecked()) {
                    firstLineLevelGreenText.setText((green & 0x1F) + "");
                }
                break;
            case 28: {
                // current regulation, bit 7 selects the upper range
                int greenF = (green & 0x80) >> 7;

                // Same two-range decoding as red: bit 7 picks the 63.5 divisor, otherwise 190.5,
                // and negative progress is clamped to 0.
                if (greenF == 1) {
                    float currentValue = (green & 0x7f) * 1.0f / 63.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    greenCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    greenCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                } else {
                    float currentValue = (green & 0x7f) * 1.0f / 190.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    greenCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    greenCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                }

                break;
            }
            case 29: {
                // slow start and knee voltage
                int slowStartValue = ((green & 0xF0) >> 6) + 1;
                slowStartGreenText.setText(slowStartValue + "");

                int kneeVoltageValue = (green & 0x0C) >> 2;
                int resId = this.getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (kneeVoltageValue + 1), "string",
                        this.getContext().getPackageName());
                if (resId == 0) {
                    break;
                }

                kneeVoltageGreenText.setText(this.getString(resId));
                break;
            }
            case 30:
                // silencing level is stored as 31 - level
                silencingLevelGreenText.setText((31 - (green & 0x1F)) + "");
                break;
            case 31: {
                int couplingGreenValue = (green & 0x20) >> 5;

                if (couplingGreenValue == 1) {
                    couplingOpt2GreenCheck.setChecked(true);
                } else {
                    couplingOpt2GreenCheck.setChecked(false);
                }

                break;
            }
            case 32: {
                // coupling enhancement and coupling optimization 2
                int couplingEnhancementValue = (green & 0x40) >> 6;
                if (couplingEnhancementValue == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                } else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                couplingOpt2GreenText.setText((green & 0x1f) + "");
                break;
            }
            case 35:
                // low color compensation
                lowColorGreenText.setText((green & 0x0F) + "");
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors updateRedViews for the blue word. As the last decoder called for each register in
     * refreshViews, it decides what the shared low ash label, bad point switch and coupling
     * enhancement switch show.
     */
    private void updateBlueViews(ChipRegisterModel model) {
        int blue = model.getBlueReg();
        int regH = getHighByte(blue);

        switch (regH) {
            case 12:
                // coupling optimization 1
                couplingOpt1BlueText.setText((blue & 0xFF) + "");
                break;
            case 13:
                // silencing time
                silencingTimeBlueText.setText((blue & 0x1F) + "");
                break;
            case 14:
                // first line time
                firstLineTimeBlueText.setText((blue & 0x1F) + "");
                break;
            case 16: {
                // low ash, shared by all colours
                int blueG = (blue & 0xC0) >> 6;
                lowAshText.setText(blueG + "");
                break;
            }
            case 22: {
                // bad point detection, shared by all colours
                int blueV = (blue & 0x02) >> 1;

                if (blueV == 1) {
                    badPointSwitch.setChecked(true);
                } else {
                    badPointSwitch.setChecked(false);
                }

                break;
            }
            case 24:
                // first line level split over registers 24 and 25
                if (!firstLineLevelBlueCheck.isChecked()) {
                    int conValue1 = (blue & 0x30) >> 4;
                    // The blue split level pulls its low three bits from register 25's blue word,
                    // combined as high * 8 + low.
                    int conValue2 = (findRegisterModel(25).getBlueReg() & 0xE0) >> 5;

                    int level = conValue1 * 8 + conValue2;

                    firstLineLevelBlueText.setText(level + "");
                }
                break;
            case 25:
                if (firstLineLevelBlueCheck.isChecked()) {
                    firstLineLevelBlueText.setText((blue & 0x1F) + "");
                }
                break;
            case 28: {
                // current regulation, bit 7 selects the upper range
                int blueF = (blue & 0x80) >> 7;

                // Same two-range decoding as red and green for the blue seek bar and label.
                if (blueF == 1) {
                    float currentValue = (blue & 0x7f) * 1.0f / 63.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    blueCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    blueCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                } else {
                    float currentValue = (blue & 0x7f) * 1.0f / 190.5f * 10000.0f;
                    int progress = (int) currentValue - 2000;
                    blueCurrentSeekBar.setProgress(progress >= 0 ? progress : 0);
                    blueCurrentText.setText(String.format("%.2f", currentValue / 100.0f) + "%");
                }

                break;
            }
            case 29: {
                // slow start and knee voltage
                int slowStartValue = ((blue & 0xF0) >> 6) + 1;
                slowStartBlueText.setText(slowStartValue + "");

                int kneeVoltageValue = (blue & 0x0C) >> 2;
                int resId = this.getResources().getIdentifier("settings_parameter_chip_setting_knee_voltage_item" + (kneeVoltageValue + 1), "string",
                        this.getContext().getPackageName());
                if (resId == 0) {
                    break;
                }

                kneeVoltageBlueText.setText(this.getString(resId));
                break;
            }
            case 30:
                // silencing level is stored as 31 - level
                silencingLevelBlueText.setText((31 - (blue & 0x1F)) + "");
                break;
            case 31: {
                int couplingBlueValue = (blue & 0x20) >> 5;

                if (couplingBlueValue == 1) {
                    couplingOpt2BlueCheck.setChecked(true);
                } else {
                    couplingOpt2BlueCheck.setChecked(false);
                }

                break;
            }
            case 32: {
                // coupling enhancement and coupling optimization 2
                int couplingEnhancementValue = (blue & 0x40) >> 6;
                if (couplingEnhancementValue == 1) {
                    couplingEnhancementSwitch.setChecked(true);
                } else {
                    couplingEnhancementSwitch.setChecked(false);
                }

                couplingOpt2BlueText.setText((blue & 0x1f) + "");
                break;
            }
            case 35:
                // low color compensation
                lowColorBlueText.setText((blue & 0x0F) + "");
                break;
            default:
                break;
        }
    }

    /**
     * Looks up each widget by id in the inflated layout. It must run before bindListeners and
     * refresh, which use these fields without null checks; the casts assume each id names a widget
     * of that type.
     */
    protected void bindViews(View view) {
        silencingLevelRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_red);
        silencingLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_red_tv);
        silencingLevelGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_green);
        silencingLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_green_tv);
        silencingLevelBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_blue);
        silencingLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_level_blue_tv);

        silencingTimeRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_red);
        silencingTimeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_red_tv);
        silencingTimeGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_green);
        silencingTimeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_green_tv);
        silencingTimeBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_blue);
        silencingTimeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_time_blue_tv);

        lowAshLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_ash);
        lowAshText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_ash_tv);

        divisionFactorLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_division_factor);
        divisionFactorText = (TextView) view.findViewById(R.id.settings_parameter_chip_division_factor_tv);

        firstLineLevelRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);
        firstLineLevelRedCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_check_cb);

        firstLineLevelGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);
        firstLineLevelGreenCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_check_cb);

        firstLineLevelBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);
        firstLineLevelBlueCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_check_cb);

        firstLineTimeRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red);
        firstLineTimeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red_tv);

        firstLineTimeGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green);
        firstLineTimeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green_tv);

        firstLineTimeBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue);
        firstLineTimeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue_tv);

        lowColorRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        lowColorRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);

        lowColorGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        lowColorGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);

        lowColorBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        lowColorBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);

        couplingEnhancementSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_cb);

        couplingOpt1RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red);
        couplingOpt1RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red_tv);

        couplingOpt1GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green);
        couplingOpt1GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green_tv);

        couplingOpt1BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue);
        couplingOpt1BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue_tv);

        couplingOpt2RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red);
        couplingOpt2RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_tv);
        couplingOpt2RedCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_check_cb);

        couplingOpt2GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green);
        couplingOpt2GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_tv);
        couplingOpt2GreenCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_check_cb);

        couplingOpt2BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue);
        couplingOpt2BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_tv);
        couplingOpt2BlueCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_check_cb);

        slowStartRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_red);
        slowStartRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_red_tv);

        slowStartGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_green);
        slowStartGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_green_tv);

        slowStartBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_blue);
        slowStartBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_slow_start_blue_tv);

        kneeVoltageRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red);
        kneeVoltageRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red_tv);

        kneeVoltageGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green);
        kneeVoltageGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green_tv);

        kneeVoltageBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue);
        kneeVoltageBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue_tv);

        displayFirstCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_display_first_cb);
        energyFirstCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_energy_first_cb);

        badPointSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_cb);

        redCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        greenCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        blueCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);
        redCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        greenCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        blueCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Must be set before onCreateView, since refresh calls getExtendField on it, and before any
     * division factor click.
     */
    public void setChipController(ChipGclk4 chipController) {
        this.chipController = chipController;
    }

    /**
     * Read only on the first division factor click, because the mode list is cached in chipOptions
     * afterwards.
     */
    public void setChipIndex(int chipIndex) {
        this.chipIndex = chipIndex;
    }

    /**
     * Rows use this fragment as their click listener, so onClick dispatches on view id.
     * Checkboxes, switches and seek bars get the field listeners that write register bits
     * directly. The listeners are attached before refresh, which is why refresh raises
     * initialized.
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

        firstLineLevelRedCheck.setOnCheckedChangeListener(redFirstLineLevelListener);
        firstLineLevelGreenCheck.setOnCheckedChangeListener(greenFirstLineLevelListener);
        firstLineLevelBlueCheck.setOnCheckedChangeListener(blueFirstLineLevelListener);

        firstLineTimeRedLayout.setOnClickListener(this);
        firstLineTimeGreenLayout.setOnClickListener(this);
        firstLineTimeBlueLayout.setOnClickListener(this);

        lowColorRedLayout.setOnClickListener(this);
        lowColorGreenLayout.setOnClickListener(this);
        lowColorBlueLayout.setOnClickListener(this);

        couplingEnhancementSwitch.setOnCheckedChangeListener(couplingEnhancementListener);

        couplingOpt1RedLayout.setOnClickListener(this);
        couplingOpt1GreenLayout.setOnClickListener(this);
        couplingOpt1BlueLayout.setOnClickListener(this);

        couplingOpt2RedLayout.setOnClickListener(this);
        couplingOpt2GreenLayout.setOnClickListener(this);
        couplingOpt2BlueLayout.setOnClickListener(this);

        couplingOpt2RedCheck.setOnCheckedChangeListener(redMaskListener);
        couplingOpt2GreenCheck.setOnCheckedChangeListener(greenMaskListener);
        couplingOpt2BlueCheck.setOnCheckedChangeListener(blueMaskListener);

        slowStartRedLayout.setOnClickListener(this);
        slowStartGreenLayout.setOnClickListener(this);
        slowStartBlueLayout.setOnClickListener(this);

        kneeVoltageRedLayout.setOnClickListener(this);
        kneeVoltageGreenLayout.setOnClickListener(this);
        kneeVoltageBlueLayout.setOnClickListener(this);

        displayFirstCheck.setOnCheckedChangeListener(displayFirstListener);

        energyFirstCheck.setOnCheckedChangeListener(energyFirstListener);

        badPointSwitch.setOnCheckedChangeListener(badPointListener);

        redCurrentSeekBar.setOnSeekBarChangeListener(redCurrentListener);
        greenCurrentSeekBar.setOnSeekBarChangeListener(greenCurrentListener);
        blueCurrentSeekBar.setOnSeekBarChangeListener(blueCurrentListener);
    }

    /**
     * Raises initialized so the setChecked and setProgress calls made while decoding do not feed
     * back into register writes. It sets the seek bar max before decoding, so setProgress is not
     * capped at the default max of 100, then lowers the flag.
     */
    @Override
    protected void refresh() {
        initialized = true;

        // A max of 18000 plus the 2000 offset gives a top value of 20000, that is 200.00%.
        redCurrentSeekBar.setMax(18000);
        greenCurrentSeekBar.setMax(18000);
        blueCurrentSeekBar.setMax(18000);

        refreshViews();

        initialized = false;
    }

    /**
     * Each row builds formData with a title, a back title and the selector items, then starts
     * CommonSelectorActivity with a request code from 0 to 28. handleActivityResult uses the same
     * codes to pick which register bits to update, so the codes here and there must stay paired.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> formData;

        // Using R.id values as case labels requires them to be compile-time constants, which holds
        // in an application module but not in an Android library module.
        switch (v.getId()) {
            case R.id.settings_parameter_chip_setting_silencing_level_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items1 = new ArrayList<>();
                // Silencing level offers 0 to 31; the current label is already converted from the
                // inverted register value, so it marks the right choice.
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelRedText.getText().toString()), items1);
                formData.put("Data", items1);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 0);

                break;
            case R.id.settings_parameter_chip_setting_silencing_level_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items2 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelGreenText.getText().toString()), items2);
                formData.put("Data", items2);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 1);

                break;
            case R.id.settings_parameter_chip_setting_silencing_level_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items3 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencingLevelBlueText.getText().toString()), items3);
                formData.put("Data", items3);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 2);

                break;
            case R.id.settings_parameter_chip_setting_silencing_time_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items4 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeRedText.getText().toString()), items4);
                formData.put("Data", items4);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 3);

                break;
            case R.id.settings_parameter_chip_setting_silencing_time_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items5 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeGreenText.getText().toString()), items5);
                formData.put("Data", items5);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 4);

                break;
            case R.id.settings_parameter_chip_setting_silencing_time_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items6 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencingTimeBlueText.getText().toString()), items6);
                formData.put("Data", items6);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 5);

                break;
            case R.id.settings_parameter_chip_setting_low_ash:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_low_ash));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items7 = new ArrayList<>();
                // Low ash offers only 0 to 3, which fits its two-bit field in register 16.
                fillSelectorItems(0, 3, Integer.parseInt(lowAshText.getText().toString()), items7);
                formData.put("Data", items7);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 6);
                break;
            case R.id.settings_parameter_chip_division_factor:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_division_factor));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items8 = new ArrayList<>();
                // The division factor list comes from the chip mode entries, and the label's
                // frequency text marks the current one.
                populateDivisionFactorItems(divisionFactorText.getText().toString(), items8);
                formData.put("Data", items8);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 28);
                break;
            case R.id.settings_parameter_chip_setting_first_line_level_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items9 = new ArrayList<>();
                // The first line level offers 0 to 31 in both layouts, since both store five bits
                // in total.
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelRedText.getText().toString()), items9);
                formData.put("Data", items9);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 7);
                break;
            case R.id.settings_parameter_chip_setting_first_line_level_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items10 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelGreenText.getText().toString()), items10);
                formData.put("Data", items10);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 8);

                break;
            case R.id.settings_parameter_chip_setting_first_line_level_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items11 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelBlueText.getText().toString()), items11);
                formData.put("Data", items11);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 9);

                break;
            case R.id.settings_parameter_chip_setting_first_line_time_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items12 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeRedText.getText().toString()), items12);
                formData.put("Data", items12);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 10);

                break;
            case R.id.settings_parameter_chip_setting_first_line_time_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items13 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeGreenText.getText().toString()), items13);
                formData.put("Data", items13);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 11);

                break;
            case R.id.settings_parameter_chip_setting_first_line_time_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items14 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineTimeBlueText.getText().toString()), items14);
                formData.put("Data", items14);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 12);

                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items15 = new ArrayList<>();
                // Low colour compensation offers 0 to 15 to fit its four-bit field.
                fillSelectorItems(0, 15, Integer.parseInt(lowColorRedText.getText().toString()), items15);
                formData.put("Data", items15);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 13);

                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items16 = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(lowColorGreenText.getText().toString()), items16);
                formData.put("Data", items16);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 14);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items17 = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(lowColorBlueText.getText().toString()), items17);
                formData.put("Data", items17);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 15);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization1_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items18 = new ArrayList<>();
                // Coupling optimization 1 offers the full byte range, 0 to 255.
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1RedText.getText().toString()), items18);
                formData.put("Data", items18);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 16);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization1_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items19 = new ArrayList<>();
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1GreenText.getText().toString()), items19);
                formData.put("Data", items19);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 17);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization1_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items20 = new ArrayList<>();
                fillSelectorItems(0, 255, Integer.parseInt(couplingOpt1BlueText.getText().toString()), items20);
                formData.put("Data", items20);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 18);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization2_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items21 = new ArrayList<>();
                // Coupling optimization 2 offers 0 to 31 to fit bits 0-4 of register 32 without
                // touching bit 6.
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2RedText.getText().toString()), items21);
                formData.put("Data", items21);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 19);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization2_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items22 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2GreenText.getText().toString()), items22);
                formData.put("Data", items22);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 20);

                break;
            case R.id.settings_parameter_chip_setting_coupling_optimization2_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items23 = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOpt2BlueText.getText().toString()), items23);
                formData.put("Data", items23);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 21);

                break;
            case R.id.settings_parameter_chip_setting_slow_start_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items24 = new ArrayList<>();
                // Slow start offers 1 to 4; handleActivityResult subtracts one before storing.
                fillSelectorItems(1, 4, Integer.parseInt(slowStartRedText.getText().toString()), items24);
                formData.put("Data", items24);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 22);

                break;
            case R.id.settings_parameter_chip_setting_slow_start_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items25 = new ArrayList<>();
                fillSelectorItems(1, 4, Integer.parseInt(slowStartGreenText.getText().toString()), items25);
                formData.put("Data", items25);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 23);

                break;
            case R.id.settings_parameter_chip_setting_slow_start_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_slow_start));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items26 = new ArrayList<>();
                fillSelectorItems(1, 4, Integer.parseInt(slowStartBlueText.getText().toString()), items26);
                formData.put("Data", items26);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 24);

                break;
            case R.id.settings_parameter_chip_setting_knee_voltage_red:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items27 = new ArrayList<>();
                // The knee voltage list is resource driven, and the current label text, not a
                // number, marks the selected item.
                populateKneeVoltageItems(kneeVoltageRedText.getText().toString(), items27);
                formData.put("Data", items27);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 25);

                break;
            case R.id.settings_parameter_chip_setting_knee_voltage_green:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items28 = new ArrayList<>();
                populateKneeVoltageItems(kneeVoltageGreenText.getText().toString(), items28);
                formData.put("Data", items28);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 26);

                break;
            case R.id.settings_parameter_chip_setting_knee_voltage_blue:
                formData = new HashMap<>();
                formData.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                formData.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList<SelectorItemModel> items29 = new ArrayList<>();
                populateKneeVoltageItems(kneeVoltageBlueText.getText().toString(), items29);
                formData.put("Data", items29);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, formData, 27);

                break;
            default:
                break;
        }
    }

    /**
     * The view is inflated, bound and refreshed only the first time; later calls reuse the cached
     * view without refreshing it. A reused view still attached to an earlier container is detached
     * first, because adding a view that already has a parent throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_fm6565_common, container, false);

            bindViews(view);
            bindListeners();
            refresh();
        } else {
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Applies the SelectorItemModel chosen for the given request code to the matching register
     * bits and updates the label. A cancelled result returns before anything changes. Most cases
     * also return early when the chosen name equals the current label; the first line level cases
     * do not, and always reapply the level in the layout the checkbox currently selects.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ChipRegisterModel registerModel = null;

        SelectorItemModel item = null;
        int selectedValue = 0;

        switch(requestCode) {
            case 0:
                // silencing level red
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                // Picking the value already shown skips both the label update and the register
                // write.
                if (item.getName().equals(silencingLevelRedText.getText())) {
                    return;
                }

                silencingLevelRedText.setText(item.getName());

                // Stored inverted: choosing 10 writes 21 into bits 0-4 of register 30, which the
                // decoder shows again as 31 - 21 = 10.
                selectedValue = 31 - item.getValue();

                registerModel = findRegisterModel(30);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x1f) | selectedValue);

                break;
            case 1:
                // silencing level green
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(silencingLevelGreenText.getText())) {
                    return;
                }

                silencingLevelGreenText.setText(item.getName());

                selectedValue = 31 - item.getValue();

                registerModel = findRegisterModel(30);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x1f) | selectedValue);

                break;
            case 2:
                // silencing level blue
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(silencingLevelBlueText.getText())) {
                    return;
                }

                silencingLevelBlueText.setText(item.getName());

                selectedValue = 31 - item.getValue();

                registerModel = findRegisterModel(30);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x1f) | selectedValue);

                break;
            case 3:
                // silencing time red
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(silencingTimeRedText.getText())) {
                    return;
                }

                silencingTimeRedText.setText(item.getName());

                // Silencing time is stored as chosen, in bits 0-4 of register 13.
                selectedValue = item.getValue();

                registerModel = findRegisterModel(13);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x1f) | selectedValue);

                break;
            case 4:
                // silencing time green
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(silencingTimeGreenText.getText())) {
                    return;
                }

                silencingTimeGreenText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(13);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x1f) | selectedValue);

                break;
            case 5:
                // silencing time blue
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(silencingTimeBlueText.getText())) {
                    return;
                }

                silencingTimeBlueText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(13);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x1f) | selectedValue);

                break;
            case 6:
                // low ash
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(lowAshText.getText())) {
                    return;
                }

                lowAshText.setText(item.getName());

                // The two-bit choice goes into bits 6-7 of register 0x10 (16) in all three
                // colours, so choosing 2 becomes 0x80; one shared label shows it.
                selectedValue = item.getValue() << 6;

                registerModel = findRegisterModel(0x10);
                registerModel.setRedReg((registerModel.getRedReg() & ~0xC0) | selectedValue);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0xC0) | selectedValue);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0xC0) | selectedValue);

                break;
            case 7:
                // red first line level
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                // The item value is the level itself, from 0 to 31.
                selectedValue = item.getValue();

                firstLineLevelRedText.setText(item.getName());

                // The checkbox state at this moment chooses the layout; the bits of the other
                // layout keep what they held.
                applyRedFirstLineLevel(selectedValue, firstLineLevelRedCheck.isChecked());

                break;
            case 8:
                // green first line level
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                selectedValue = item.getValue();

                firstLineLevelGreenText.setText(item.getName());

                applyGreenFirstLineLevel(selectedValue, firstLineLevelGreenCheck.isChecked());

                break;
            case 9:
                // blue first line level
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                selectedValue = item.getValue();

                firstLineLevelBlueText.setText(item.getName());

                applyBlueFirstLineLevel(selectedValue, firstLineLevelBlueCheck.isChecked());

                break;
            case 10:
                // red first line time
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(firstLineTimeRedText.getText())) {
                    return;
                }

                firstLineTimeRedText.setText(item.getName());

                // First line time is stored as chosen, in bits 0-4 of register 14.
                selectedValue = item.getValue();

                registerModel = findRegisterModel(14);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x1F) | selectedValue);

                break;
            case 11:
                // green first line time
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(firstLineTimeGreenText.getText())) {
                    return;
                }

                firstLineTimeGreenText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(14);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x1F) | selectedValue);

                break;
            case 12:
                // blue first line time
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(firstLineTimeBlueText.getText())) {
                    return;
                }

                // Unlike its red and green twins, this case sets the label after the register; the
                // result is the same because nothing in between reads the label.
                selectedValue = item.getValue();

                registerModel = findRegisterModel(14);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x1F) | selectedValue);

                firstLineTimeBlueText.setText(item.getName());

                break;
            case 13:
                // red low color
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(lowColorRedText.getText())) {
                    return;
                }

                lowColorRedText.setText(item.getName());

                selectedValue = item.getValue();

                // 0x23 is register 35; the value replaces bits 0-3 only.
                registerModel = findRegisterModel(0x23);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x0F) | selectedValue);

                break;
            case 14:
                // green low color
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(lowColorGreenText.getText())) {
                    return;
                }

                lowColorGreenText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x23);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x0F) | selectedValue);

                break;
            case 15:
                // blue low color
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(lowColorBlueText.getText())) {
                    return;
                }

                lowColorBlueText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x23);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x0F) | selectedValue);

                break;
            case 16:
                // red couplingOpt1
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt1RedText.getText())) {
                    return;
                }

                couplingOpt1RedText.setText(item.getName());

                selectedValue = item.getValue();

                // 0x0C is register 12; the value replaces the whole low byte.
                registerModel = findRegisterModel(0x0C);
                registerModel.setRedReg((registerModel.getRedReg() & ~0xFF) | selectedValue);

                break;
            case 17:
                // green couplingOpt1
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt1GreenText.getText())) {
                    return;
                }

                couplingOpt1GreenText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x0C);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0xFF) | selectedValue);

                break;
            case 18:
                // blue couplingOpt1
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt1BlueText.getText())) {
                    return;
                }

                couplingOpt1BlueText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x0C);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0xFF) | selectedValue);

                break;
            case 19:
                // red couplingOpt2
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt2RedText.getText())) {
                    return;
                }

                couplingOpt2RedText.setText(item.getName());

                selectedValue = item.getValue();

                // 0x20 is register 32; only bits 0-4 are replaced, so bit 6, the coupling
                // enhancement flag, is kept.
                registerModel = findRegisterModel(0x20);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x1F) | selectedValue);

                break;
            case 20:
                // green couplingOpt2
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt2GreenText.getText())) {
                    return;
                }

                couplingOpt2GreenText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x20);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x1F) | selectedValue);

                break;
            case 21:
                // blue couplingOpt2
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(couplingOpt2BlueText.getText())) {
                    return;
                }

                couplingOpt2BlueText.setText(item.getName());

                selectedValue = item.getValue();

                registerModel = findRegisterModel(0x20);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x1F) | selectedValue);

                break;
            case 22:
                // red slow start
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(slowStartRedText.getText())) {
                    return;
                }

                slowStartRedText.setText(item.getName());

                // Labels 1 to 4 are stored as 0 to 3 in bits 6-7 of register 0x1D (29). Choosing 3
                // writes 2 << 6 = 0x80, which the decoder turns back into 3.
                selectedValue = (item.getValue() - 1) << 6;

                registerModel = findRegisterModel(0x1D);
                registerModel.setRedReg((registerModel.getRedReg() & ~0xC0) | selectedValue);

                break;
            case 23:
                // green slow start
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(slowStartGreenText.getText())) {
                    return;
                }

                slowStartGreenText.setText(item.getName());

                selectedValue = (item.getValue() - 1) << 6;

                registerModel = findRegisterModel(0x1D);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0xC0) | selectedValue);

                break;
            case 24:
                // blue slow start
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(slowStartBlueText.getText())) {
                    return;
                }

                slowStartBlueText.setText(item.getName());

                selectedValue = (item.getValue() - 1) << 6;

                registerModel = findRegisterModel(0x1D);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0xC0) | selectedValue);

                break;
            case 25:
                // red knee voltage sel
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(kneeVoltageRedText.getText())) {
                    return;
                }

                kneeVoltageRedText.setText(item.getName());

                // The knee voltage index goes into bits 2-3 of register 0x1D, which also holds
                // slow start in bits 6-7, so each write masks only its own field; index 3 becomes
                // 0x0C.
                selectedValue = (item.getValue() << 2);

                registerModel = findRegisterModel(0x1D);
                registerModel.setRedReg((registerModel.getRedReg() & ~0x0C) | selectedValue);

                break;
            case 26:
                // green knee voltage sel
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(kneeVoltageGreenText.getText())) {
                    return;
                }

                kneeVoltageGreenText.setText(item.getName());

                selectedValue = (item.getValue() << 2);

                registerModel = findRegisterModel(0x1D);
                registerModel.setGreenReg((registerModel.getGreenReg() & ~0x0C) | selectedValue);

                break;
            case 27:
                // blue knee voltage sel
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(kneeVoltageBlueText.getText())) {
                    return;
                }

                kneeVoltageBlueText.setText(item.getName());

                selectedValue = (item.getValue() << 2);

                registerModel = findRegisterModel(0x1D);
                registerModel.setBlueReg((registerModel.getBlueReg() & ~0x0C) | selectedValue);

                break;
            case 28:
                // division factor
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");

                if (item.getName().equals(divisionFactorText.getText())) {
                    return;
                }

                divisionFactorText.setText(item.getName());

                // This relies on chipOptions having been loaded by populateDivisionFactorItems.
                // Starting from the first entry means a name that matches no entry still writes a
                // defined mode. The loop replaces it with the entry whose frequency text equals
                // the chosen name.
                ChipICN2065.ModeEntry modeEntry = (ChipICN2065.ModeEntry)chipOptions.get(0);

                for (int i = 0; i < chipOptions.size(); i++) {
                    ChipICN2065.ModeEntry entry = (ChipICN2065.ModeEntry) chipOptions.get(i);
                    String n = entry.frequency + "";
                    if (item.getName().equals(n)) {
                        modeEntry = entry;
                        break;
                    }
                }

                // firstCode fills bits 0-4 of register 5, secondCode fills bits 0-4 of register 4,
                // and thirdCode fills bits 0-1 of register 6, the same for all three colours. The
                // codes are ORed in without masking, so they must fit those widths.
                ChipRegisterModel dfRegisterModel = findRegisterModel(0x05);
                dfRegisterModel.setRedReg((dfRegisterModel.getRedReg() & ~0x1F) | modeEntry.firstCode);
                dfRegisterModel.setGreenReg((dfRegisterModel.getGreenReg() & ~0x1F) | modeEntry.firstCode);
                dfRegisterModel.setBlueReg((dfRegisterModel.getBlueReg() & ~0x1F) | modeEntry.firstCode);

                dfRegisterModel = findRegisterModel(0x04);
                dfRegisterModel.setRedReg((dfRegisterModel.getRedReg() & ~0x1F) | modeEntry.secondCode);
                dfRegisterModel.setGreenReg((dfRegisterModel.getGreenReg() & ~0x1F) | modeEntry.secondCode);
                dfRegisterModel.setBlueReg((dfRegisterModel.getBlueReg() & ~0x1F) | modeEntry.secondCode);

                dfRegisterModel = findRegisterModel(0x06);
                dfRegisterModel.setRedReg((dfRegisterModel.getRedReg() & ~0x03) | modeEntry.thirdCode);
                dfRegisterModel.setGreenReg((dfRegisterModel.getGreenReg() & ~0x03) | modeEntry.thirdCode);
                dfRegisterModel.setBlueReg((dfRegisterModel.getBlueReg() & ~0x03) | modeEntry.thirdCode);

                // Joins the frequency and the three codes with semicolons. refreshViews splits on
                // ';' and shows element 0, so the frequency must come first.
                String optValue = modeEntry.frequency + ";" + modeEntry.firstCode + ";" +
                        modeEntry.secondCode + ";" + modeEntry.thirdCode;

                // Keeping the record in the controller lets refreshViews restore the division
                // factor label without decoding registers 4 to 6.
                chipController.setExtendField(0, optValue);

                break;
            default:
                break;
        }
    }
}
