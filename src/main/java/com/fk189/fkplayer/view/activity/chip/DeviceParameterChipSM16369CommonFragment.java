/*
 * Lets a user edit the SM16369 chip settings as bit fields inside registerList. registerList and
 * the flag initialized both come from DeviceParameterChipBaseFragment, and each registerList entry
 * holds separate red, green and blue int values. onCreateView inflates the layout once and then
 * calls bindViews, bindListeners and refresh in that order. Tapping a row puts Title, BackTitle
 * and Data into a map and starts CommonSelectorActivity with a request code from 0 to 39.
 * handleActivityResult maps that same code back to a text view and a masked field in entries 0 to
 * 5, so the codes in both methods must stay paired. Switch listeners write single bits directly,
 * and they skip writing while initialized is true.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

/**
 * Each setting has a red, a green and a blue control. Row layouts are the click targets, their
 * paired TextViews show the current value, and SwitchViews carry one-bit flags. Every write reads
 * one color value of a registerList entry, changes only its own field and stores the result back,
 * so the other settings packed in the same int keep their bits.
 */
public class DeviceParameterChipSM16369CommonFragment extends DeviceParameterChipBaseFragment {
    // silencing1
    private LinearLayout silencing1LevelRedLayout;
    /**
     * The silencing 1 level texts must hold decimal integers. onClick parses them with
     * Integer.parseInt to mark the current choice, and handleActivityResult replaces them with the
     * chosen item name. A text that is not a decimal integer would make the next click throw
     * NumberFormatException.
     */
    private TextView silencing1LevelRedText;
    private LinearLayout silencing1LevelGreenLayout;
    private TextView silencing1LevelGreenText;
    private LinearLayout silencing1LevelBlueLayout;
    private TextView silencing1LevelBlueText;

    /**
     * The silencing 1 time rows use bounds 0 to 15 and request codes 3, 4 and 5. They fill the
     * 4-bit field at bits 2 to 5 of registerList entry 1 for the matching color.
     */
    private LinearLayout silencing1TimeRedLayout;
    private TextView silencing1TimeRedText;
    private LinearLayout silencing1TimeGreenLayout;
    private TextView silencing1TimeGreenText;
    private LinearLayout silencing1TimeBlueLayout;
    private TextView silencing1TimeBlueText;

    // silencing2
    private SwitchView silencing2EnableRedSwitch;
    /**
     * There is one silencing 2 enable switch per color. Each has its own listener below, which
     * toggles bit 6 of registerList entry 0 in that color only.
     */
    private SwitchView silencing2EnableGreenSwitch;
    private SwitchView silencing2EnableBlueSwitch;
    /**
     * Does a read-modify-write of bit 6 (mask 0x40) in the red value of entry 0: it clears the
     * bit, then ORs in 1 << 6 when the switch is checked. Example: red 0x0045 unchecked becomes
     * 0x0005, and 0x0005 checked becomes 0x0045. All other bits are left as they were.
     */
    private SwitchView.CheckedChangeListener silencing2RedListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            // refresh holds initialized at true while it runs. Any check change raised in that
            // window returns here without writing, so setting up the views cannot alter the
            // registers.
            if (initialized) {
                return;
            }

            // get(0) requires registerList to hold at least one entry by the time the switch
            // fires. With an empty list this line throws IndexOutOfBoundsException.
            int reg =registerList.get(0).getRedReg();
            // ~0x40 has every bit set except bit 6, so this AND clears only the silencing 2 enable
            // flag.
            reg &= ~0x40;
            reg |= ((checked ? 1 : 0) << 6);
            // The merged value replaces the red value of entry 0 in place. Entry 0 also carries
            // the coupling enhancement bit 15, which this mask keeps.
            registerList.get(0).setRedReg(reg);
        }
    };
    /**
     * Does the same bit 6 clear-and-set as the red listener, on the green value of entry 0.
     */
    private SwitchView.CheckedChangeListener silencing2GreenListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(0).getGreenReg();
            reg &= ~0x40;
            reg |= ((checked ? 1 : 0) << 6);
            registerList.get(0).setGreenReg(reg);
        }
    };
    /**
     * Does the same bit 6 clear-and-set, on the blue value of entry 0.
     */
    private SwitchView.CheckedChangeListener silencing2BlueListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(0).getBlueReg();
            reg &= ~0x40;
            reg |= ((checked ? 1 : 0) << 6);
            registerList.get(0).setBlueReg(reg);
        }
    };

    /**
     * The silencing 2 level rows use bounds 0 to 31 and request codes 6 to 8. They fill the 5-bit
     * field at bits 8 to 12 of entry 3.
     */
    private LinearLayout silencing2LevelRedLayout;
    private TextView silencing2LevelRedText;
    private LinearLayout silencing2LevelGreenLayout;
    private TextView silencing2LevelGreenText;
    private LinearLayout silencing2LevelBlueLayout;
    private TextView silencing2LevelBlueText;

    // silencing3
    private SwitchView silencing3EnableRedSwitch;
    /**
     * The silencing 3 enable switches share entry 4 with the silencing 3 level field at bits 11 to
     * 15. Their flag is bit 10, just below that field, so the two never overlap.
     */
    private SwitchView silencing3EnableGreenSwitch;
    private SwitchView silencing3EnableBlueSwitch;
    /**
     * Toggles bit 10 (mask 0x400) in the red value of entry 4. Example: red 0x0000 checked becomes
     * 0x0400, which is 1 << 10; unchecked, it returns to 0x0000.
     */
    private SwitchView.CheckedChangeListener silencing3RedListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(4).getRedReg();
            // ~0x400 clears only bit 10. The other fields in this value survive: stripe
            // improvement at bits 0 to 1, coupling optimization 1 at bits 5 to 9 and the silencing
            // 3 level at bits 11 to 15.
            reg &= ~0x400;
            reg |= ((checked ? 1 : 0) << 10);
            registerList.get(4).setRedReg(reg);
        }
    };
    /**
     * Does the same bit 10 update, on the green value of entry 4.
     */
    private SwitchView.CheckedChangeListener silencing3GreenListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(4).getGreenReg();
            reg &= ~0x400;
            reg |= ((checked ? 1 : 0) << 10);
            registerList.get(4).setGreenReg(reg);
        }
    };
    /**
     * Does the same bit 10 update, on the blue value of entry 4.
     */
    private SwitchView.CheckedChangeListener silencing3BlueListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(4).getBlueReg();
            reg &= ~0x400;
            reg |= ((checked ? 1 : 0) << 10);
            registerList.get(4).setBlueReg(reg);
        }
    };

    /**
     * The silencing 3 level rows use bounds 0 to 31 and request codes 9 to 11. They fill bits 11
     * to 15 of entry 4.
     */
    private LinearLayout silencing3LevelRedLayout;
    private TextView silencing3LevelRedText;
    private LinearLayout silencing3LevelGreenLayout;
    private TextView silencing3LevelGreenText;
    private LinearLayout silencing3LevelBlueLayout;
    private TextView silencing3LevelBlueText;

    // first line level
    private LinearLayout firstLineLevelRedLayout;
    /**
     * The first line level rows use bounds 0 to 31 and request codes 12 to 14. They fill bits 5 to
     * 9 of entry 2, which lie between the energy saving bits 0 to 1 and the silencing 1 level bits
     * 10 to 14.
     */
    private TextView firstLineLevelRedText;
    private LinearLayout firstLineLevelGreenLayout;
    private TextView firstLineLevelGreenText;
    private LinearLayout firstLineLevelBlueLayout;
    private TextView firstLineLevelBlueText;

    // first line time
    private LinearLayout firstLineTimeRedLayout;
    /**
     * The first line time rows use bounds 0 to 15 and request codes 15 to 17. They fill the low
     * nibble, bits 0 to 3, of entry 3.
     */
    private TextView firstLineTimeRedText;
    private LinearLayout firstLineTimeGreenLayout;
    private TextView firstLineTimeGreenText;
    private LinearLayout firstLineTimeBlueLayout;
    private TextView firstLineTimeBlueText;

    // coupling enhancement
    private SwitchView.CheckedChangeListener couplingEnhancementRedListener = new SwitchView.CheckedChangeListener() {
        // Toggles bit 15 (mask 0x8000) in the red value of entry 0. Example: 0x0040 checked
        // becomes 0x8040, and the silencing 2 enable bit 6 stays set.
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            // Entry 0 red also holds the silencing 2 enable bit 6, which ~0x8000 leaves alone.
            int reg =registerList.get(0).getRedReg();
            reg &= ~0x8000;
            reg |= ((checked ? 1 : 0) << 15);
            registerList.get(0).setRedReg(reg);
        }
    };
    /**
     * Does the same bit 15 update, on the green value of entry 0.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementGreenListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(0).getGreenReg();
            reg &= ~0x8000;
            reg |= ((checked ? 1 : 0) << 15);
            registerList.get(0).setGreenReg(reg);
        }
    };
    /**
     * Does the same bit 15 update, on the blue value of entry 0.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementBlueListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int reg =registerList.get(0).getBlueReg();
            reg &= ~0x8000;
            reg |= ((checked ? 1 : 0) << 15);
            registerList.get(0).setBlueReg(reg);
        }
    };
    /**
     * bindViews looks up these coupling enhancement switches, and bindListeners attaches the three
     * bit-15 listeners above to them.
     */
    private SwitchView couplingEnhancementRedSwitch;
    private SwitchView couplingEnhancementGreenSwitch;
    private SwitchView couplingEnhancementBlueSwitch;

    // cross elimination level
    private LinearLayout crossEliminationLevelRedLayout;
    /**
     * The cross elimination level rows use bounds 0 to 7 and request codes 36 to 38. They fill the
     * 3-bit field at bits 4 to 6 of entry 3.
     */
    private TextView crossEliminationLevelRedText;
    private LinearLayout crossEliminationLevelGreenLayout;
    private TextView crossEliminationLevelGreenText;
    private LinearLayout crossEliminationLevelBlueLayout;
    private TextView crossEliminationLevelBlueText;

    // low color compensation 2
    private TextView lowColorCompensation2TitleText;
    /**
     * refresh sets this title to the shared low color compensation string plus "2". Both groups
     * use that one string resource, and only the suffix tells them apart.
     */
    private LinearLayout lowColorCompensation2RedLayout;
    /**
     * The low color compensation 2 rows use bounds 0 to 7 and request codes 21 to 23. They fill
     * bits 13 to 15 of entry 3.
     */
    private TextView lowColorCompensation2RedText;
    private LinearLayout lowColorCompensation2GreenLayout;
    private TextView lowColorCompensation2GreenText;
    private LinearLayout lowColorCompensation2BlueLayout;
    private TextView lowColorCompensation2BlueText;

    // low color compensation 1
    private TextView lowColorCompensation1TitleText;
    /**
     * refresh sets this title to the shared compensation string plus "1".
     */
    private LinearLayout lowColorCompensation1RedLayout;
    /**
     * The low color compensation 1 rows use bounds 0 to 7 and request codes 18 to 20. They fill
     * bits 12 to 14 of entry 1, just above the bad point bit 11.
     */
    private TextView lowColorCompensation1RedText;
    private LinearLayout lowColorCompensation1GreenLayout;
    private TextView lowColorCompensation1GreenText;
    private LinearLayout lowColorCompensation1BlueLayout;
    private TextView lowColorCompensation1BlueText;

    // stripe improvement
    private LinearLayout stripeImprovementRedLayout;
    /**
     * The stripe improvement rows use bounds 0 to 3 and request codes 24 to 26. They fill the two
     * lowest bits of entry 4.
     */
    private TextView stripeImprovementRedText;
    private LinearLayout stripeImprovementGreenLayout;
    private TextView stripeImprovementGreenText;
    private LinearLayout stripeImprovementBlueLayout;
    private TextView stripeImprovementBlueText;

    // coupling optimization 1
    private LinearLayout couplingOptimization1RedLayout;
    /**
     * The coupling optimization 1 rows use bounds 0 to 31 and request codes 27 to 29. They fill
     * bits 5 to 9 of entry 4.
     */
    private TextView couplingOptimization1RedText;
    private LinearLayout couplingOptimization1GreenLayout;
    private TextView couplingOptimization1GreenText;
    private LinearLayout couplingOptimization1BlueLayout;
    private TextView couplingOptimization1BlueText;

    // coupling optimization 2
    private LinearLayout couplingOptimization2RedLayout;
    /**
     * The coupling optimization 2 rows hold the widest field: bounds 0 to 511, request codes 30 to
     * 32, filling the nine bits 0 to 8 of entry 5.
     */
    private TextView couplingOptimization2RedText;
    private LinearLayout couplingOptimization2GreenLayout;
    private TextView couplingOptimization2GreenText;
    private LinearLayout couplingOptimization2BlueLayout;
    private TextView couplingOptimization2BlueText;

    // energy saving
    private LinearLayout energySavingRedLayout;
    /**
     * The energy saving texts hold a mode name rather than a number, so onClick builds their
     * choices with loadModeOptions instead of parsing. Request codes 33 to 35 write the reversed
     * index, 3 minus the value, into bits 0 to 1 of entry 2.
     */
    private TextView energySavingRedText;
    private LinearLayout energySavingGreenLayout;
    private TextView energySavingGreenText;
    private LinearLayout energySavingBlueLayout;
    private TextView energySavingBlueText;

    // bad point
    private SwitchView badPointSwitch;
    /**
     * One switch drives bit 11 of entry 1 for all three colors at once, unlike the per-color
     * switches above.
     */
    private SwitchView.CheckedChangeListener badPointListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            // val is computed once and ORed into each color, so after this listener runs, red,
            // green and blue all carry the same bit 11. Example: checked gives 1 << 11 = 0x800, so
            // a red value of 0x7000 becomes 0x7800.
            int val = (checked ? 1 : 0) << 11;
            // Entry 1 red also holds silencing 1 time at bits 2 to 5 and low color compensation 1
            // at bits 12 to 14. Clearing with ~0x800 keeps both.
            int reg = registerList.get(1).getRedReg();
            reg &= ~0x800;
            reg |= val;
            registerList.get(1).setRedReg(reg);

            // Applies the same clear-then-set to the green value, reusing reg.
            reg = registerList.get(1).getGreenReg();
            reg &= ~0x800;
            reg |= val;
            registerList.get(1).setGreenReg(reg);

            // Applies the same clear-then-set to the blue value, the last of the three.
            reg = registerList.get(1).getBlueReg();
            reg &= ~0x800;
            reg |= val;
            registerList.get(1).setBlueReg(reg);
        }
    };

    // mode
    private TextView modeOneText;
    /**
     * refresh labels the four mode texts, and bindListeners makes them and manualText clickable.
     */
    private TextView modeTwoText;
    private TextView modeThreeText;
    private TextView modeFourText;
    private TextView manualText;

    // detection current level
    private LinearLayout detectionCurrentLevelLayout;
    /**
     * The detection current level text must hold a decimal integer, because onClick parses it for
     * request code 39 with bounds 0 to 3.
     */
    private TextView detectionCurrentLevelText;

    /**
     * Sets both compensation titles and the four mode labels from string resources. It sets
     * initialized to true on entry and false on exit, so any switch listener fired while the views
     * are updated skips its register write.
     */
    @Override
    protected void refresh() {
        initialized = true;

        // getString needs the fragment attached to a context. onCreateView reaches refresh at a
        // point where that holds.
        lowColorCompensation1TitleText.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
        lowColorCompensation2TitleText.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");

        // Each mode label joins a fixed frequency prefix with the frequency doubling string.
        modeOneText.setText("3840Hz 16 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        modeTwoText.setText("3180Hz 16 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        modeThreeText.setText("2880Hz 8 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        modeFourText.setText("1920Hz 8" + getString(R.string.settings_parameter_chip_frequency_doubling));

        // Cleared last, so that switch changes made after this point write to registerList again.
        initialized = false;
    }

    /**
     * Appends one SelectorItemModel per string resource named
     * settings_parameter_chip_setting_mode0 to mode3, looked up by name at run time, with the
     * value set to the index i. The item whose name equals mode is marked selected; if none
     * matches, none is. Example: if mode0 to mode2 exist but mode3 does not, three items come back
     * with values 0, 1 and 2.
     */
    protected void loadModeOptions(String mode, ArrayList<SelectorItemModel> items) {
        // The loop bound of 4 caps the list at mode0 to mode3, even if more resources with that
        // pattern exist.
        for(int i=0; i<4; i++) {
            // getIdentifier resolves the name by resource type "string" within the app package
            // from getContext(), so the fragment must be attached here.
            int v = getResources().getIdentifier("settings_parameter_chip_setting_mode" + i, "string", getContext().getPackageName());
            // getIdentifier returns 0 when no resource has that name. Breaking on it, rather than
            // skipping, keeps every item value equal to its position in the list.
            if (v == 0) {
                break;
            }

            // The item name is the resolved string. handleActivityResult later stores it in the
            // energy saving text, and the next click passes it back as mode.
            SelectorItemModel item = new SelectorItemModel();
            item.setName(getString(v));
            // handleActivityResult turns the index, not the name, into register bits, using 3
            // minus the index for energy saving.
            item.setValue(i);
            // The comparison is exact string equality, so a text that differs from every mode
            // string in any character leaves no item selected.
            if (item.getName().equals(mode)) {
                item.setSelected(true);
            }

            // items is only appended to. Each caller in onClick passes a new, empty list.
            items.add(item);
        }
    }

    /**
     * Looks up every row layout, its value TextView (id ending in _tv) and every switch (id ending
     * in _cb) in mainView, and stores them in the fields. It must run before bindListeners and
     * refresh, which dereference these fields. An id missing from the inflated layout would leave
     * its field null and make those later calls throw NullPointerException.
     */
    protected void bindViews(View mainView) {
        // silencing1
        silencing1LevelRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_red);
        // onClick matches the row ids bound here to choose a request code, and
        // handleActivityResult writes its chosen names into the _tv texts bound alongside them.
        silencing1LevelRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_red_tv);
        silencing1LevelGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_green);
        silencing1LevelGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_green_tv);
        silencing1LevelBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_blue);
        silencing1LevelBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_blue_tv);
        silencing1TimeRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_red);
        silencing1TimeRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_red_tv);
        silencing1TimeGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_green);
        silencing1TimeGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_green_tv);
        silencing1TimeBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_blue);
        silencing1TimeBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_blue_tv);

        // silencing2
        silencing2EnableRedSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_red_cb);
        silencing2EnableGreenSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_green_cb);
        silencing2EnableBlueSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_blue_cb);
        silencing2LevelRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_red);
        silencing2LevelRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_red_tv);
        silencing2LevelGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_green);
        silencing2LevelGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_green_tv);
        silencing2LevelBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_blue);
        silencing2LevelBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_blue_tv);

        // silencing3
        silencing3EnableRedSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_red_cb);
        silencing3EnableGreenSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_green_cb);
        silencing3EnableBlueSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_blue_cb);
        silencing3LevelRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_red);
        silencing3LevelRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_red_tv);
        silencing3LevelGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_green);
        silencing3LevelGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_green_tv);
        silencing3LevelBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_blue);
        silencing3LevelBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_blue_tv);

        // first line level
        firstLineLevelRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineLevelRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);
        firstLineLevelGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineLevelGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);
        firstLineLevelBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineLevelBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);

        // first line time
        firstLineTimeRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red);
        firstLineTimeRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red_tv);
        firstLineTimeGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green);
        firstLineTimeGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green_tv);
        firstLineTimeBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue);
        firstLineTimeBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue_tv);

        // coupling enhancement
        couplingEnhancementRedSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_red_cb);
        couplingEnhancementGreenSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_green_cb);
        couplingEnhancementBlueSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_blue_cb);

        // cross elimination level
        crossEliminationLevelRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red);
        crossEliminationLevelRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red_tv);
        crossEliminationLevelGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green);
        crossEliminationLevelGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green_tv);
        crossEliminationLevelBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue);
        crossEliminationLevelBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue_tv);

        // low color compensation 2
        lowColorCompensation2TitleText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_title);
        lowColorCompensation2RedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red);
        lowColorCompensation2RedText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red_tv);
        lowColorCompensation2GreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green);
        lowColorCompensation2GreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green_tv);
        lowColorCompensation2BlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue);
        lowColorCompensation2BlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue_tv);

        // low color compensation 1
        lowColorCompensation1TitleText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_title);
        lowColorCompensation1RedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red);
        lowColorCompensation1RedText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red_tv);
        lowColorCompensation1GreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green);
        lowColorCompensation1GreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green_tv);
        lowColorCompensation1BlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue);
        lowColorCompensation1BlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue_tv);

        // stripe improvement
        stripeImprovementRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_red);
        stripeImprovementRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_red_tv);
        stripeImprovementGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_green);
        stripeImprovementGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_green_tv);
        stripeImprovementBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_blue);
        stripeImprovementBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_blue_tv);

        // coupling optimization 1
        couplingOptimization1RedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red);
        couplingOptimization1RedText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red_tv);
        couplingOptimization1GreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green);
        couplingOptimization1GreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green_tv);
        couplingOptimization1BlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue);
        couplingOptimization1BlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue_tv);

        // coupling optimization 2
        couplingOptimization2RedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red);
        couplingOptimization2RedText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_tv);
        couplingOptimization2GreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green);
        couplingOptimization2GreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_tv);
        couplingOptimization2BlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue);
        couplingOptimization2BlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_tv);

        // energy saving
        energySavingRedLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_red);
        energySavingRedText = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_red_tv);
        energySavingGreenLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_green);
        energySavingGreenText = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_green_tv);
        energySavingBlueLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_blue);
        energySavingBlueText = mainView.findViewById(R.id.settings_parameter_chip_setting_energy_saving_blue_tv);

        // mode
        modeOneText = mainView.findViewById(R.id.settings_parameter_chip_setting_mode1);
        // The mode TextViews and manualText are click targets themselves; they have no separate
        // _tv child.
        modeTwoText = mainView.findViewById(R.id.settings_parameter_chip_setting_mode2);
        modeThreeText = mainView.findViewById(R.id.settings_parameter_chip_setting_mode3);
        modeFourText = mainView.findViewById(R.id.settings_parameter_chip_setting_mode4);
        manualText = mainView.findViewById(R.id.settings_parameter_chip_setting_manual);

        // bad point
        badPointSwitch = mainView.findViewById(R.id.settings_parameter_chip_setting_bad_point_cb);

        // detection current level
        detectionCurrentLevelLayout = mainView.findViewById(R.id.settings_parameter_chip_setting_detection_current_level);
        // Detection current level has a single row, not split by color.
        detectionCurrentLevelText = mainView.findViewById(R.id.settings_parameter_chip_setting_detection_current_level_tv);
    }

    /**
     * Registers this fragment as the click handler for every row layout and for the mode and
     * manual texts, so clicks arrive in onClick and are routed by view id. Each switch gets its
     * own CheckedChangeListener, so switch changes bypass onClick and write registerList directly.
     */
    protected void bindListeners() {
        // silencing1
        silencing1LevelRedLayout.setOnClickListener(this);
        silencing1LevelGreenLayout.setOnClickListener(this);
        silencing1LevelBlueLayout.setOnClickListener(this);
        silencing1TimeRedLayout.setOnClickListener(this);
        silencing1TimeGreenLayout.setOnClickListener(this);
        silencing1TimeBlueLayout.setOnClickListener(this);

        // silencing2
        silencing2EnableRedSwitch.setOnCheckedChangeListener(silencing2RedListener);
        // Each color switch gets its own listener object, because each listener writes only its
        // own color value of the entry.
        silencing2EnableGreenSwitch.setOnCheckedChangeListener(silencing2GreenListener);
        silencing2EnableBlueSwitch.setOnCheckedChangeListener(silencing2BlueListener);
        silencing2LevelRedLayout.setOnClickListener(this);
        silencing2LevelGreenLayout.setOnClickListener(this);
        silencing2LevelBlueLayout.setOnClickListener(this);

        // silencing3
        silencing3EnableRedSwitch.setOnCheckedChangeListener(silencing3RedListener);
        silencing3EnableGreenSwitch.setOnCheckedChangeListener(silencing3GreenListener);
        // The silencing 3 switches each write bit 10 of entry 4 in their own color.
        silencing3EnableBlueSwitch.setOnCheckedChangeListener(silencing3BlueListener);
        silencing3LevelRedLayout.setOnClickListener(this);
        silencing3LevelGreenLayout.setOnClickListener(this);
        silencing3LevelBlueLayout.setOnClickListener(this);

        // first line level
        firstLineLevelRedLayout.setOnClickListener(this);
        firstLineLevelGreenLayout.setOnClickListener(this);
        firstLineLevelBlueLayout.setOnClickListener(this);

        // first line time
        firstLineTimeRedLayout.setOnClickListener(this);
        firstLineTimeGreenLayout.setOnClickListener(this);
        firstLineTimeBlueLayout.setOnClickListener(this);

        // low color compensation 1
        lowColorCompensation1RedLayout.setOnClickListener(this);
        lowColorCompensation1GreenLayout.setOnClickListener(this);
        lowColorCompensation1BlueLayout.setOnClickListener(this);

        // low color compensation 2
        lowColorCompensation2RedLayout.setOnClickListener(this);
        lowColorCompensation2GreenLayout.setOnClickListener(this);
        lowColorCompensation2BlueLayout.setOnClickListener(this);

        // stripe improvement
        stripeImprovementRedLayout.setOnClickListener(this);
        stripeImprovementGreenLayout.setOnClickListener(this);
        stripeImprovementBlueLayout.setOnClickListener(this);

        // coupling enhancement
        couplingEnhancementRedSwitch.setOnCheckedChangeListener(couplingEnhancementRedListener);
        // The coupling enhancement switches each write bit 15 of entry 0 in their own color.
        couplingEnhancementGreenSwitch.setOnCheckedChangeListener(couplingEnhancementGreenListener);
        couplingEnhancementBlueSwitch.setOnCheckedChangeListener(couplingEnhancementBlueListener);

        // coupling optimization 1
        couplingOptimization1RedLayout.setOnClickListener(this);
        couplingOptimization1GreenLayout.setOnClickListener(this);
        couplingOptimization1BlueLayout.setOnClickListener(this);

        // coupling optimization 2
        couplingOptimization2RedLayout.setOnClickListener(this);
        couplingOptimization2GreenLayout.setOnClickListener(this);
        couplingOptimization2BlueLayout.setOnClickListener(this);

        // energy saving
        energySavingRedLayout.setOnClickListener(this);
        energySavingGreenLayout.setOnClickListener(this);
        energySavingBlueLayout.setOnClickListener(this);

        // cross elimination level
        crossEliminationLevelRedLayout.setOnClickListener(this);
        crossEliminationLevelGreenLayout.setOnClickListener(this);
        crossEliminationLevelBlueLayout.setOnClickListener(this);

        // mode
        modeOneText.setOnClickListener(this);
        modeTwoText.setOnClickListener(this);
        modeThreeText.setOnClickListener(this);
        modeFourText.setOnClickListener(this);
        manualText.setOnClickListener(this);

        // bad point
        badPointSwitch.setOnCheckedChangeListener(badPointListener);

        // detection current level
        detectionCurrentLevelLayout.setOnClickListener(this);
    }

    /**
     * For a tapped row, opens CommonSelectorActivity with a map holding Title, BackTitle and Data,
     * where Data is the list of choices with the current one marked. The request code tells
     * handleActivityResult which field to write. Codes run from 0 to 39, in red, green, blue order
     * within each group, and changing a code here means changing the matching case there. Numeric
     * rows parse their current text with Integer.parseInt, which throws NumberFormatException if
     * the text is not a decimal integer.
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Each case builds a new map and a new item list, so nothing from
        // an earlier click carries over.
        switch (v.getId()) {
            case R.id.settings_parameter_chip_setting_silencing1_level_red: {
                // silencing 1 level
                Map<String, Object> map = new HashMap<>();
                // The title comes from the group's string resource, which all three colors of the
                // group share.
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Passes bounds 0 and 31, matching the 5-bit field at bits 10 to 14 of entry 2
                // that request code 0 writes, together with the parsed current value.
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelRedText.getText().toString()), items);
                map.put("Data", items);
                // Request code 0 selects case 0 in handleActivityResult, which writes the red
                // value.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 0);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing1_level_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Green uses code 1 and blue uses code 2. Only the text that is read and the code
                // differ from the red case.
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 1);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing1_level_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 2);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing1_time_red: {
                // silencing 1 time
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // The time rows pass bounds 0 and 15, matching the 4-bit field at bits 2 to 5 of
                // entry 1 that codes 3 to 5 write.
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 3);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing1_time_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 4);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing1_time_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 5);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing2_level_red: {
                // silencing 2 level
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Silencing 2 level passes bounds 0 and 31 for the 5-bit field at bits 8 to 12 of
                // entry 3, under codes 6 to 8.
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 6);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing2_level_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 7);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing2_level_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 8);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing3_level_red: {
                // silencing 3 level
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Silencing 3 level passes bounds 0 and 31 for bits 11 to 15 of entry 4, under
                // codes 9 to 11.
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 9);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing3_level_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 10);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing3_level_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 11);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_level_red: {
                // first line level
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // First line level passes bounds 0 and 31 for bits 5 to 9 of entry 2, under codes
                // 12 to 14.
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 12);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_level_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 13);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_level_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 14);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_time_red: {
                // first line time
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // First line time passes bounds 0 and 15 for bits 0 to 3 of entry 3, under codes
                // 15 to 17.
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 15);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_time_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 16);
                break;
            }
            case R.id.settings_parameter_chip_setting_first_line_time_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 17);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation1_red: {
                // low color compensation 1
                Map<String, Object> map = new HashMap<>();
                // Both compensation groups pass this same title string here, without the "1" or
                // "2" suffix that refresh adds to their headings.
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Low color compensation 1 passes bounds 0 and 7, which fit the 3-bit field at
                // bits 12 to 14 of entry 1, under codes 18 to 20.
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1RedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 18);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation1_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1GreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 19);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation1_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1BlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 20);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation2_red: {
                // low color compensation 2
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Low color compensation 2 passes bounds 0 and 7 for bits 13 to 15 of entry 3,
                // under codes 21 to 23.
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2RedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 21);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation2_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2GreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 22);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation2_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2BlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 23);
                break;
            }
            case R.id.settings_parameter_chip_setting_stripe_improvement_red: {
                // stripe improvement
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Stripe improvement passes bounds 0 and 3 for the two lowest bits of entry 4,
                // under codes 24 to 26.
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 24);
                break;
            }
            case R.id.settings_parameter_chip_setting_stripe_improvement_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 25);
                break;
            }
            case R.id.settings_parameter_chip_setting_stripe_improvement_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 26);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization1_red: {
                // coupling optimization 1
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Coupling optimization 1 passes bounds 0 and 31 for bits 5 to 9 of entry 4, under
                // codes 27 to 29.
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1RedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 27);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization1_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1GreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 28);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization1_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1BlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 29);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization2_red: {
                // coupling optimization 2
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Coupling optimization 2 passes bounds 0 and 511, which fit the nine bits 0 to 8
                // of entry 5, under codes 30 to 32.
                fillSelectorItems(0, 511, Integer.parseInt(couplingOptimization2RedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 30);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization2_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 511, Integer.parseInt(couplingOptimization2GreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 31);
                break;
            }
            case R.id.settings_parameter_chip_setting_coupling_optimization2_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 511, Integer.parseInt(couplingOptimization2BlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 32);
                break;
            }
            case R.id.settings_parameter_chip_setting_energy_saving_red: {
                // energy saving
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_energy_saving));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Energy saving passes the current text itself, not a parsed number, because the
                // text holds a mode name. loadModeOptions marks the item whose name equals it.
                loadModeOptions(energySavingRedText.getText().toString(), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 33);
                break;
            }
            case R.id.settings_parameter_chip_setting_energy_saving_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_energy_saving));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                loadModeOptions(energySavingGreenText.getText().toString(), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 34);
                break;
            }
            case R.id.settings_parameter_chip_setting_energy_saving_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_energy_saving));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                loadModeOptions(energySavingBlueText.getText().toString(), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 35);
                break;
            }
            case R.id.settings_parameter_chip_setting_cross_elimination_level_red: {
                // cross elimination level
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Cross elimination level passes bounds 0 and 7 for bits 4 to 6 of entry 3, under
                // codes 36 to 38.
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelRedText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 36);
                break;
            }
            case R.id.settings_parameter_chip_setting_cross_elimination_level_green: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelGreenText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 37);
                break;
            }
            case R.id.settings_parameter_chip_setting_cross_elimination_level_blue: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelBlueText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 38);
                break;
            }
            case R.id.settings_parameter_chip_setting_detection_current_level: {
                Map<String, Object> map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_detection_current_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> items = new ArrayList<>();
                // Detection current level passes bounds 0 and 3 under code 39.
                fillSelectorItems(0, 3, Integer.parseInt(detectionCurrentLevelText.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 39);
                break;
            }
            // Any id without a case here starts nothing.
            default: {
                break;
            }
        }
    }

    /**
     * Takes the selector result for a request code sent by onClick, sets the row's text to the
     * chosen item name, and writes the item value into that row's bit field. The write is a
     * read-modify-write: read the color value, AND it with a mask that clears the field, OR in the
     * value shifted to the field's start, and store it back. If the chosen name equals the current
     * text, it returns early and leaves the register alone.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled selector, changes nothing. Checking
        // it first also keeps data, which can be null on cancel, from being read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Each case matches one request code from onClick. The red, green and blue rows of a group
        // use consecutive codes and write the same field in their own color value.
        switch (requestCode) {
            case 0: {
                // The choice arrives as a SelectorItemModel extra under SelectedItem, which this
                // code requires to be present.
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // Compares the chosen name with the displayed text using String.equals. When they
                // are reported equal, the early return skips both the text update and the register
                // write.
                if (item.getName().equals(silencing1LevelRedText.getText())) {
                    return;
                }
                // The text is updated before the register. onClick parses it on the next click, so
                // it must stay in step with the field written below.
                silencing1LevelRedText.setText(item.getName());
                int reg = registerList.get(2).getRedReg();
                // 0xffff83ff clears bits 10 to 14 (0x7C00), the silencing 1 level field, and keeps
                // every other bit.
                reg &= 0xffff83ff;
                // Example: red 0x0003 with value 7 gives 0x0003 | (7 << 10) = 0x0003 | 0x1C00 =
                // 0x1C03. The value is ORed in unmasked, so it must stay within 0 to 31, the
                // bounds passed for this code in onClick; anything larger would set bits above 14.
                reg |= (item.getValue() << 10);
                registerList.get(2).setRedReg(reg);
                break;
            }
            case 1: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing1LevelGreenText.getText())) {
                    return;
                }
                silencing1LevelGreenText.setText(item.getName());
                // Green and blue repeat the same mask and shift on their own color value of entry
                // 2.
                int reg = registerList.get(2).getGreenReg();
                reg &= 0xffff83ff;
                reg |= (item.getValue() << 10);
                registerList.get(2).setGreenReg(reg);
                break;
            }
            case 2: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing1LevelBlueText.getText())) {
                    return;
                }
                silencing1LevelBlueText.setText(item.getName());
                int reg = registerList.get(2).getBlueReg();
                reg &= 0xffff83ff;
                reg |= (item.getValue() << 10);
                registerList.get(2).setBlueReg(reg);
                break;
            }
            case 3: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing1TimeRedText.getText())) {
                    return;
                }
                silencing1TimeRedText.setText(item.getName());
                int reg = registerList.get(1).getRedReg();
                // 0xffffffc3 clears bits 2 to 5 (0x3C). Example: value 9 on a cleared field gives
                // 9 << 2 = 0x24, and register bits 0 and 1 are kept.
                reg &= 0xffffffc3;
                reg |= (item.getValue() << 2);
                registerList.get(1).setRedReg(reg);
                break;
            }
            case 4: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing1TimeGreenText.getText())) {
                    return;
                }
                silencing1TimeGreenText.setText(item.getName());
                int reg = registerList.get(1).getGreenReg();
                reg &= 0xffffffc3;
                reg |= (item.getValue() << 2);
                registerList.get(1).setGreenReg(reg);
                break;
            }
            case 5: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing1TimeBlueText.getText())) {
                    return;
                }
                silencing1TimeBlueText.setText(item.getName());
                int reg = registerList.get(1).getBlueReg();
                reg &= 0xffffffc3;
                reg |= (item.getValue() << 2);
                registerList.get(1).setBlueReg(reg);
                break;
            }
            case 6: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing2LevelRedText.getText())) {
                    return;
                }
                silencing2LevelRedText.setText(item.getName());
                int reg = registerList.get(3).getRedReg();
                // 0xffffe0ff clears bits 8 to 12 (0x1F00). Example: value 20 gives 20 << 8 =
                // 0x1400, and the first line time and cross elimination bits below are kept.
                reg &= 0xffffe0ff;
                reg |= (item.getValue() << 8);
                registerList.get(3).setRedReg(reg);
                break;
            }
            case 7: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing2LevelGreenText.getText())) {
                    return;
                }
                silencing2LevelGreenText.setText(item.getName());
                int reg = registerList.get(3).getGreenReg();
                reg &= 0xffffe0ff;
                reg |= (item.getValue() << 8);
                registerList.get(3).setGreenReg(reg);
                break;
            }
            case 8: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing2LevelBlueText.getText())) {
                    return;
                }
                silencing2LevelBlueText.setText(item.getName());
                int reg = registerList.get(3).getBlueReg();
                reg &= 0xffffe0ff;
                reg |= (item.getValue() << 8);
                registerList.get(3).setBlueReg(reg);
                break;
            }
            case 9: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing3LevelRedText.getText())) {
                    return;
                }
                silencing3LevelRedText.setText(item.getName());
                int reg = registerList.get(4).getRedReg();
                // 0xffff07ff clears bits 11 to 15 (0xF800) but keeps bit 10, the silencing 3
                // enable flag set by its switch. Example: value 31 gives 31 << 11 = 0xF800.
                reg &= 0xffff07ff;
                reg |= (item.getValue() << 11);
                registerList.get(4).setRedReg(reg);
                break;
            }
            case 10: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing3LevelGreenText.getText())) {
                    return;
                }
                silencing3LevelGreenText.setText(item.getName());
                int reg = registerList.get(4).getGreenReg();
                reg &= 0xffff07ff;
                reg |= (item.getValue() << 11);
                registerList.get(4).setGreenReg(reg);
                break;
            }
            case 11: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(silencing3LevelBlueText.getText())) {
                    return;
                }
                silencing3LevelBlueText.setText(item.getName());
                int reg = registerList.get(4).getBlueReg();
                reg &= 0xffff07ff;
                reg |= (item.getValue() << 11);
                registerList.get(4).setBlueReg(reg);
                break;
            }
            case 12: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineLevelRedText.getText())) {
                    return;
                }
                // This and several later cases copy the value into val first. The arithmetic is
                // the same as in the cases that call item.getValue() inline.
                int val = item.getValue();
                firstLineLevelRedText.setText(item.getName());
                int reg = registerList.get(2).getRedReg();
                // 0xfffffc1f clears bits 5 to 9 (0x3E0). Example: value 10 gives 10 << 5 = 0x140,
                // and the silencing 1 level above and the energy saving bits below in entry 2 stay
                // intact.
                reg &= 0xfffffc1f;
                reg |= (val << 5);
                registerList.get(2).setRedReg(reg);
                break;
            }
            case 13: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineLevelGreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                firstLineLevelGreenText.setText(item.getName());
                int reg = registerList.get(2).getGreenReg();
                reg &= 0xfffffc1f;
                reg |= (val << 5);
                registerList.get(2).setGreenReg(reg);
                break;
            }
            case 14: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineLevelBlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                firstLineLevelBlueText.setText(item.getName());
                int reg = registerList.get(2).getBlueReg();
                reg &= 0xfffffc1f;
                reg |= (val << 5);
                registerList.get(2).setBlueReg(reg);
                break;
            }
            case 15: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineTimeRedText.getText())) {
                    return;
                }
                int val = item.getValue();
                firstLineTimeRedText.setText(item.getName());
                int reg = registerList.get(3).getRedReg();
                // 0xfffffff0 clears bits 0 to 3, and the value is ORed in without a shift.
                // Example: red 0x1F05 with value 12 gives 0x1F00 | 0xC = 0x1F0C.
                reg &= 0xfffffff0;
                reg |= val;
                registerList.get(3).setRedReg(reg);
                break;
            }
            case 16: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineTimeGreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                firstLineTimeGreenText.setText(item.getName());
                int reg = registerList.get(3).getGreenReg();
                reg &= 0xfffffff0;
                reg |= val;
                registerList.get(3).setGreenReg(reg);
                break;
            }
            case 17: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(firstLineTimeBlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                firstLineTimeBlueText.setText(item.getName());
                int reg = registerList.get(3).getBlueReg();
                reg &= 0xfffffff0;
                reg |= val;
                registerList.get(3).setBlueReg(reg);
                break;
            }
            case 18: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation1RedText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation1RedText.setText(item.getName());
                int reg = registerList.get(1).getRedReg();
                // 0xffff8fff clears bits 12 to 14 (0x7000). Example: value 5 gives 5 << 12 =
                // 0x5000, and bit 11, written by the bad point switch, is kept.
                reg &= 0xffff8fff;
                reg |= (val << 12);
                registerList.get(1).setRedReg(reg);
                break;
            }
            case 19: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation1GreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation1GreenText.setText(item.getName());
                int reg = registerList.get(1).getGreenReg();
                reg &= 0xffff8fff;
                reg |= (val << 12);
                registerList.get(1).setGreenReg(reg);
                break;
            }
            case 20: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation1BlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation1BlueText.setText(item.getName());
                int reg = registerList.get(1).getBlueReg();
                reg &= 0xffff8fff;
                reg |= (val << 12);
                registerList.get(1).setBlueReg(reg);
                break;
            }
            case 21: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation2RedText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation2RedText.setText(item.getName());
                int reg = registerList.get(3).getRedReg();
                // 0xffff1fff clears bits 13 to 15 (0xE000). Example: value 7 gives 7 << 13 =
                // 0xE000, and the silencing 2 level at bits 8 to 12 stays.
                reg &= 0xffff1fff;
                reg |= (val << 13);
                registerList.get(3).setRedReg(reg);
                break;
            }
            case 22: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation2GreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation2GreenText.setText(item.getName());
                int reg = registerList.get(3).getGreenReg();
                reg &= 0xffff1fff;
                reg |= (val << 13);
                registerList.get(3).setGreenReg(reg);
                break;
            }
            case 23: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(lowColorCompensation2BlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                lowColorCompensation2BlueText.setText(item.getName());
                int reg = registerList.get(3).getBlueReg();
                reg &= 0xffff1fff;
                reg |= (val << 13);
                registerList.get(3).setBlueReg(reg);
                break;
            }
            case 24: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(stripeImprovementRedText.getText())) {
                    return;
                }
                int val = item.getValue();
                stripeImprovementRedText.setText(item.getName());
                int reg = registerList.get(4).getRedReg();
                // 0xfffffffc clears bits 0 and 1, and the value is ORed in unshifted. Example:
                // value 3 on 0x0400 gives 0x0403, keeping the silencing 3 enable bit 10.
                reg &= 0xfffffffc;
                reg |= val;
                registerList.get(4).setRedReg(reg);
                break;
            }
            case 25: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(stripeImprovementGreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                stripeImprovementGreenText.setText(item.getName());
                int reg = registerList.get(4).getGreenReg();
                reg &= 0xfffffffc;
                reg |= val;
                registerList.get(4).setGreenReg(reg);
                break;
            }
            case 26: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(stripeImprovementBlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                stripeImprovementBlueText.setText(item.getName());
                int reg = registerList.get(4).getBlueReg();
                reg &= 0xfffffffc;
                reg |= val;
                registerList.get(4).setBlueReg(reg);
                break;
            }
            case 27: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization1RedText.getText())) {
                    return;
                }
                couplingOptimization1RedText.setText(item.getName());
                int reg = registerList.get(4).getRedReg();
                // Uses the same 0xfffffc1f mask and shift of 5 as first line level, but on entry
                // 4. Example: value 31 gives 0x3E0.
                reg &= 0xfffffc1f;
                reg |= (item.getValue() << 5);
                registerList.get(4).setRedReg(reg);
                break;
            }
            case 28: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization1GreenText.getText())) {
                    return;
                }
                couplingOptimization1GreenText.setText(item.getName());
                int reg = registerList.get(4).getGreenReg();
                reg &= 0xfffffc1f;
                reg |= (item.getValue() << 5);
                registerList.get(4).setGreenReg(reg);
                break;
            }
            case 29: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization1BlueText.getText())) {
                    return;
                }
                couplingOptimization1BlueText.setText(item.getName());
                int reg = registerList.get(4).getBlueReg();
                reg &= 0xfffffc1f;
                reg |= (item.getValue() << 5);
                registerList.get(4).setBlueReg(reg);
                break;
            }
            case 30: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization2RedText.getText())) {
                    return;
                }
                int val = item.getValue();
                couplingOptimization2RedText.setText(item.getName());
                int reg = registerList.get(5).getRedReg();
                // 0xfffffe00 clears the nine bits 0 to 8 (0x1FF). Example: value 300 on 0xF600
                // gives 0xF600 | 0x12C = 0xF72C.
                reg &= 0xfffffe00;
                reg |= val;
                registerList.get(5).setRedReg(reg);
                break;
            }
            case 31: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization2GreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                couplingOptimization2GreenText.setText(item.getName());
                int reg = registerList.get(5).getGreenReg();
                reg &= 0xfffffe00;
                reg |= val;
                registerList.get(5).setGreenReg(reg);
                break;
            }
            case 32: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(couplingOptimization2BlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                couplingOptimization2BlueText.setText(item.getName());
                int reg = registerList.get(5).getBlueReg();
                reg &= 0xfffffe00;
                reg |= val;
                registerList.get(5).setBlueReg(reg);
                break;
            }
            case 33: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(energySavingRedText.getText())) {
                    return;
                }
                energySavingRedText.setText(item.getName());
                // Energy saving occupies bits 0 and 1 of entry 2, below the first line level field
                // at bits 5 to 9.
                int reg = registerList.get(2).getRedReg();
                reg &= 0xfffffffc;
                // The stored field is 3 minus the item index from loadModeOptions, so the order is
                // reversed: index 0 writes 3 and index 3 writes 0. Example: red 0x0005 with index
                // 1 gives (0x0005 & 0xfffffffc) | 2 = 0x0006. loadModeOptions offers only indexes
                // 0 to 3, so the result stays within the two bits.
                reg |= (3 - item.getValue());
                registerList.get(2).setRedReg(reg);
                break;
            }
            case 34: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(energySavingGreenText.getText())) {
                    return;
                }
                energySavingGreenText.setText(item.getName());
                int reg = registerList.get(2).getGreenReg();
                reg &= 0xfffffffc;
                reg |= (3 - item.getValue());
                registerList.get(2).setGreenReg(reg);
                break;
            }
            case 35: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(energySavingBlueText.getText())) {
                    return;
                }
                energySavingBlueText.setText(item.getName());
                int reg = registerList.get(2).getBlueReg();
                reg &= 0xfffffffc;
                reg |= (3 - item.getValue());
                registerList.get(2).setBlueReg(reg);
                break;
            }
            case 36: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(crossEliminationLevelRedText.getText())) {
                    return;
                }
                int val = item.getValue();
                crossEliminationLevelRedText.setText(item.getName());
                int reg = registerList.get(3).getRedReg();
                // 0xffffff8f clears bits 4 to 6 (0x70). Example: value 6 gives 6 << 4 = 0x60, and
                // the first line time nibble at bits 0 to 3 of the same value is kept.
                reg &= 0xffffff8f;
                reg |= (val << 4);
                registerList.get(3).setRedReg(reg);
                break;
            }
            case 37: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(crossEliminationLevelGreenText.getText())) {
                    return;
                }
                int val = item.getValue();
                crossEliminationLevelGreenText.setText(item.getName());
                int reg = registerList.get(3).getGreenReg();
                reg &= 0xffffff8f;
                reg |= (val << 4);
                registerList.get(3).setGreenReg(reg);
                break;
            }
            case 38: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(crossEliminationLevelBlueText.getText())) {
                    return;
                }
                int val = item.getValue();
                crossEliminationLevelBlueText.setText(item.getName());
                int reg = registerList.get(3).getBlueReg();
                reg &= 0xffffff8f;
                reg |= (val << 4);
                registerList.get(3).setBlueReg(reg);
                break;
            }
            case 39: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // For detection current level, this method changes only the text; onClick parses
                // that text as the current value on the next click.
                if (item.getName().equals(detectionCurrentLevelText.getText())) {
                    return;
                }
                detectionCurrentLevelText.setText(item.getName());
                break;
            }
            // Unknown request codes are ignored.
            default: {
                break;
            }
        }
    }

    /**
     * Inflates the layout only on the first call and caches it in the inherited view field.
     * bindViews, bindListeners and refresh then run once, in that order, because the listeners
     * need the bound fields and refresh needs the title and mode texts. On later calls the cached
     * view is detached from its old parent before it is returned, because Android throws
     * IllegalStateException when a view that already has a parent is added elsewhere.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // With attachToRoot false, the fragment manager attaches the returned view itself.
            view = inflater.inflate(R.layout.device_chip_sm16369_common, container, false);
            bindViews(view);
            bindListeners();
            // refresh runs after the listeners are attached, so its initialized guard covers any
            // listener call it triggers.
            refresh();
        } else {
            // Casts the parent to ViewGroup and removes the view from it, which frees the view to
            // be attached again.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }

        // Returns the same View instance on every call after the first, with its texts and switch
        // states kept.
        return view;
    }
}
