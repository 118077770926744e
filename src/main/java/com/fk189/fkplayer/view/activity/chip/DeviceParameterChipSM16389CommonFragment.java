/*
 * Shows and edits the per-colour register settings of one LED driver chip as a fragment. Each
 * ChipRegisterModel in the inherited registerList holds a red, a green and a blue register value.
 * refresh() sends every model through applyRedRegister, applyGreenRegister and applyBlueRegister,
 * which unpack bit fields into texts, switches and seek bars while the inherited initialized flag
 * is raised. Switches and seek bars mask their bits straight into the model found by
 * findRegisterModel. List rows instead open CommonSelectorActivity with a numeric request code,
 * and handleActivityResult uses that code to choose the label and the bit field it writes.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

// 所有操作都直接更改model对象。
public class DeviceParameterChipSM16389CommonFragment extends DeviceParameterChipBaseFragment {

    // 控件声明
    // silencing1
    private LinearLayout silencing1LevelRedRow;
    /**
     * Each text below shows the five-bit field (mask 0x1F) of register 25 for its colour, as
     * unpacked by the apply methods. onClick parses the text back to an int to mark the current
     * entry in the selector, so it must always hold a plain decimal number.
     */
    private TextView silencing1LevelRedText;
    private LinearLayout silencing1LevelGreenRow;
    private TextView silencing1LevelGreenText;
    private LinearLayout silencing1LevelBlueRow;
    private TextView silencing1LevelBlueText;

    /**
     * Rows and texts for the low five bits of register 13. The selector offers only 0 to 15 here,
     * although the apply methods read and the result handler writes the full 0x1F mask.
     */
    private LinearLayout silencing1TimeRedRow;
    private TextView silencing1TimeRedText;
    private LinearLayout silencing1TimeGreenRow;
    private TextView silencing1TimeGreenText;
    private LinearLayout silencing1TimeBlueRow;
    private TextView silencing1TimeBlueText;

    // silencing2
    private SwitchView silencing2EnableRedSwitch;
    /**
     * The red switch declared just above and these two mirror bit 7 (0x80) of register 27, one per
     * colour. Bits 0 to 4 of the same register belong to the silencing2 level rows below, so every
     * write must preserve the other field.
     */
    private SwitchView silencing2EnableGreenSwitch;
    private SwitchView silencing2EnableBlueSwitch;

    /**
     * Rows and texts for bits 0 to 4 of register 27. Results for them arrive on request codes 6, 7
     * and 8.
     */
    private LinearLayout silencing2LevelRedRow;
    private TextView silencing2LevelRedText;
    private LinearLayout silencing2LevelGreenRow;
    private TextView silencing2LevelGreenText;
    private LinearLayout silencing2LevelBlueRow;
    private TextView silencing2LevelBlueText;

    // silencing3
    private SwitchView silencing3EnableRedSwitch;
    /**
     * Together with the red switch above, these mirror bit 7 of register 28, which shares the
     * register with the silencing3 level field in bits 0 to 4.
     */
    private SwitchView silencing3EnableGreenSwitch;
    private SwitchView silencing3EnableBlueSwitch;

    /**
     * Rows and texts for bits 0 to 4 of register 28, picked through request codes 9, 10 and 11.
     */
    private LinearLayout silencing3LevelRedRow;
    private TextView silencing3LevelRedText;
    private LinearLayout silencing3LevelGreenRow;
    private TextView silencing3LevelGreenText;
    private LinearLayout silencing3LevelBlueRow;
    private TextView silencing3LevelBlueText;

    // firstLevel
    private LinearLayout firstLineLevelRedRow;
    /**
     * Rows and texts for bits 0 to 4 of register 26, picked in the range 0 to 31 through request
     * codes 12 to 14.
     */
    private TextView firstLineLevelRedText;
    private LinearLayout firstLineLevelGreenRow;
    private TextView firstLineLevelGreenText;
    private LinearLayout firstLineLevelBlueRow;
    private TextView firstLineLevelBlueText;

    /**
     * Rows and texts for bits 0 to 4 of register 14. The selector range is 0 to 15 and the request
     * codes are 15 to 17.
     */
    private LinearLayout firstLineTimeRedRow;
    private TextView firstLineTimeRedText;
    private LinearLayout firstLineTimeGreenRow;
    private TextView firstLineTimeGreenText;
    private LinearLayout firstLineTimeBlueRow;
    private TextView firstLineTimeBlueText;

    /**
     * Bit 7 of register 21 for each colour. Register 21 also packs low colour compensation 1 (bits
     * 4 to 6), stripe improvement (bits 2 and 3) and coupling optimisation level (bits 0 and 1),
     * so each writer masks only its own bits.
     */
    private SwitchView couplingEnhancementRedSwitch;
    private SwitchView couplingEnhancementGreenSwitch;
    private SwitchView couplingEnhancementBlueSwitch;

    /**
     * Bits 0 to 2 of register 20 for each colour, chosen from 0 to 7 through request codes 36 to
     * 38.
     */
    private LinearLayout crossEliminationLevelRedRow;
    private TextView crossEliminationLevelRedText;
    private LinearLayout crossEliminationLevelGreenRow;
    private TextView crossEliminationLevelGreenText;
    private LinearLayout crossEliminationLevelBlueRow;
    private TextView crossEliminationLevelBlueText;

    /**
     * The title text is filled in by refresh() with a "2" suffix. The colour rows hold bits 4 to 6
     * of register 20 and use request codes 21 to 23.
     */
    private TextView lowColorCompensation2TitleText;
    private LinearLayout lowColorCompensation2RedRow;
    private TextView lowColorCompensation2RedText;
    private LinearLayout lowColorCompensation2GreenRow;
    private TextView lowColorCompensation2GreenText;
    private LinearLayout lowColorCompensation2BlueRow;
    private TextView lowColorCompensation2BlueText;

    /**
     * The title text gets a "1" suffix in refresh(). The rows hold bits 4 to 6 of register 21 and
     * use request codes 18 to 20.
     */
    private TextView lowColorCompensation1TitleText;
    private LinearLayout lowColorCompensation1RedRow;
    private TextView lowColorCompensation1RedText;
    private LinearLayout lowColorCompensation1GreenRow;
    private TextView lowColorCompensation1GreenText;
    private LinearLayout lowColorCompensation1BlueRow;
    private TextView lowColorCompensation1BlueText;

    /**
     * Bits 2 and 3 of register 21, shown after shifting right by two, so the text is always 0 to
     * 3. Request codes are 24 to 26.
     */
    private LinearLayout stripeImprovementRedRow;
    private TextView stripeImprovementRedText;
    private LinearLayout stripeImprovementGreenRow;
    private TextView stripeImprovementGreenText;
    private LinearLayout stripeImprovementBlueRow;
    private TextView stripeImprovementBlueText;

    /**
     * Bits 0 and 1 of register 21 for each colour, shown as 0 to 3 and picked through request
     * codes 40 to 42.
     */
    private LinearLayout couplingOptimizationLevelRedRow;
    private TextView couplingOptimizationLevelRedText;
    private LinearLayout couplingOptimizationLevelGreenRow;
    private TextView couplingOptimizationLevelGreenText;
    private LinearLayout couplingOptimizationLevelBlueRow;
    private TextView couplingOptimizationLevelBlueText;

    /**
     * Bits 0 to 4 of register 29 for each colour, picked from 0 to 31 through request codes 27 to
     * 29.
     */
    private LinearLayout couplingOptimization1RedRow;
    private TextView couplingOptimization1RedText;
    private LinearLayout couplingOptimization1GreenRow;
    private TextView couplingOptimization1GreenText;
    private LinearLayout couplingOptimization1BlueRow;
    private TextView couplingOptimization1BlueText;

    /**
     * A ten-bit value (0 to 1023) split across two registers. The top two bits go in bits 0 and 1
     * of register 11, and the low eight bits go in bits 0 to 7 of register 12. Request codes 30 to
     * 32 carry the picks.
     */
    private LinearLayout couplingOptimization2RedRow;
    private TextView couplingOptimization2RedText;
    private LinearLayout couplingOptimization2GreenRow;
    private TextView couplingOptimization2GreenText;
    private LinearLayout couplingOptimization2BlueRow;
    private TextView couplingOptimization2BlueText;

    /**
     * One switch covers all three colours. Its listener writes the same bits 4 and 5 into every
     * channel of register 11.
     */
    private SwitchView energySavingSwitch;

    /**
     * Labels whose text is built in refresh(). They are given click listeners in bindListeners.
     */
    private TextView chipMode1Text;
    private TextView chipMode2Text;
    private TextView chipMode3Text;
    private TextView chipMode4Text;

    private TextView manualText;

    /**
     * A single switch for bit 3 of register 20. It writes all three colours at once, and on
     * refresh it ends up showing the blue channel's bit.
     */
    private SwitchView badPointSwitch;

    /**
     * Row and text for a value picked from 0 to 3 through request code 39. refresh() does not
     * write this text, so it starts with whatever the layout holds.
     */
    private LinearLayout detectionCurrentLevelRow;
    private TextView detectionCurrentLevelText;

    /**
     * One seek bar and label per colour for bits 0 to 5 of register 22. Each label shows the
     * percentageLabels entry for the bar's progress.
     */
    private SeekBar currentRegulationRedSeekBar;
    private SeekBar currentRegulationGreenSeekBar;
    private SeekBar currentRegulationBlueSeekBar;
    private TextView currentRegulationRedText;
    private TextView currentRegulationGreenText;
    private TextView currentRegulationBlueText;

    // 百分比数据
    private Map percentageLabels = new HashMap<Integer, String>() {
        {
            // Maps the six-bit field of register 22 (keys 0 to 0x3F) to display strings, built by
            // an anonymous HashMap subclass. The Map is raw, so get(progress) autoboxes the int to
            // Integer to match these keys, and callers cast the result to CharSequence. A key
            // outside 0 to 0x3F yields null.
            put(0x0, "12.50%");
            put(0x1, "13.28%");
            put(0x2, "14.06%");
            put(0x3, "14.84%");
            put(0x4, "15.63%");
            put(0x5, "16.41%");
            put(0x6, "17.19%");
            put(0x7, "17.97%");
            put(0x8, "18.75%");
            put(0x9, "19.53%");
            put(0xA, "20.31%");
            put(0xB, "21.09%");
            put(0xC, "21.88%");
            put(0xD, "22.66%");
            put(0xE, "23.44%");
            put(0xF, "24.22%");
            // From key 0x10 the step between entries doubles, compared with the 0.78-point steps
            // of the first sixteen keys.
            put(0x10, "25.00%");
            put(0x11, "26.56%");
            put(0x12, "28.13%");
            put(0x13, "29.69%");
            put(0x14, "31.25%");
            put(0x15, "32.81%");
            put(0x16, "34.38%");
            put(0x17, "35.94%");
            put(0x18, "37.50%");
            put(0x19, "39.06%");
            put(0x1A, "40.63%");
            put(0x1B, "42.19%");
            put(0x1C, "43.75%");
            put(0x1D, "45.31%");
            put(0x1E, "46.88%");
            put(0x1F, "48.44%");
            // Key 0x20 is 50.00%, and from here each step is about 3.1 points.
            put(0x20, "50.00%");
            put(0x21, "53.13%");
            put(0x22, "56.25%");
            put(0x23, "59.38%");
            put(0x24, "62.50%");
            put(0x25, "65.63%");
            put(0x26, "68.75%");
            put(0x27, "71.88%");
            put(0x28, "75.00%");
            put(0x29, "78.13%");
            put(0x2A, "81.25%");
            put(0x2B, "84.38%");
            put(0x2C, "87.50%");
            put(0x2D, "90.63%");
            put(0x2E, "93.75%");
            put(0x2F, "96.88%");
            // Key 0x30 reads 100.00%, and the last fifteen keys climb by 6.25 points each.
            put(0x30, "100.00%");
            put(0x31, "106.25%");
            put(0x32, "112.50%");
            put(0x33, "118.75%");
            put(0x34, "125.00%");
            put(0x35, "131.25%");
            put(0x36, "137.50%");
            put(0x37, "143.75%");
            put(0x38, "150.00%");
            put(0x39, "156.25%");
            put(0x3A, "162.50");
            put(0x3B, "168.75%");
            put(0x3C, "175.00%");
            put(0x3D, "181.25%");
            put(0x3E, "187.50%");
            put(0x3F, "193.75%");
        }
    };

    /**
     * Writes the red channel's bit 7 of register 27 whenever the switch changes. Bits 0 to 4,
     * which hold the silencing2 level, are left as they are.
     */
    private SwitchView.CheckedChangeListener silencing2RedSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // refresh() raises initialized while it pushes register values into the widgets. If
            // setChecked reports back through this listener, the call returns here and the bit
            // already in the model is not written again.
            if (initialized) {
                return;
            }

            // 27 is the same number that applyRedRegister matches to fill this switch, so the
            // write lands in the register the switch was read from.
            ChipRegisterModel chipRegisterModel = findRegisterModel(27);
            // & binds tighter than |, so this is (reg & ~0x80) | (bit << 7). For example, reg
            // 0x1B05 turned on gives 0x1B05 | 0x80 = 0x1B85, and turned off again gives 0x1B05.
            // Because ~0x80 is all ones except bit 7, the upper byte survives.
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~0x80
                    | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Same write as the red listener, applied to the green value of register 27.
     */
    private SwitchView.CheckedChangeListener silencing2GreenSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(27);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Same write as the red listener, applied to the blue value of register 27.
     */
    private SwitchView.CheckedChangeListener silencing2BlueSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(27);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Sets or clears bit 7 of register 28's red value. The silencing3 level in bits 0 to 4 is
     * kept.
     */
    private SwitchView.CheckedChangeListener silencing3RedSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(28);
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Green counterpart for bit 7 of register 28.
     */
    private SwitchView.CheckedChangeListener silencing3GreenSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(28);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Blue counterpart for bit 7 of register 28.
     */
    private SwitchView.CheckedChangeListener silencing3BlueSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(28);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Sets or clears bit 7 of register 21's red value. The mask clears only that bit, so the three
     * other fields packed into bits 0 to 6 keep their values.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementRedSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(21);
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Green counterpart for bit 7 of register 21.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementGreenSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(21);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * Blue counterpart for bit 7 of register 21.
     */
    private SwitchView.CheckedChangeListener couplingEnhancementBlueSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            ChipRegisterModel chipRegisterModel = findRegisterModel(21);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~0x80
                            | ((isChecked?1:0) << 7)
            );
        }
    };

    /**
     * One switch writes all three channels of register 11 with the same value, so the three
     * colours stay equal after any user change.
     */
    private SwitchView.CheckedChangeListener energySavingSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            // Produces 0x10 when checked and 0 otherwise. Only bit 4 is ever set, although the
            // mask below clears both bit 4 and bit 5.
            int value = (isChecked?1:0) << 4;

            // Example: red low byte 0x23 switched on gives 0x23 & ~0x30 = 0x03, then | 0x10 =
            // 0x13. Bits 0 and 1, the high part of coupling optimisation 2, are untouched.
            ChipRegisterModel chipRegisterModel = findRegisterModel(11);
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~0x30 | value
            );

            // The model is looked up again by the same number, then the green value gets the same
            // masked write as red.
            chipRegisterModel = findRegisterModel(11);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~0x30 | value
            );

            // The blue value gets the same write. applyBlueRegister reads this channel last, so it
            // decides what the switch shows after a refresh.
            chipRegisterModel = findRegisterModel(11);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~0x30 | value
            );
        }
    };

    /**
     * Mirrors one switch into bit 3 of register 20 for all three colours.
     */
    private SwitchView.CheckedChangeListener badPointSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            // Gives 8 when checked and 0 otherwise.
            int value = (isChecked?1:0) << 3;

            // ~8 clears only bit 3. Cross elimination in bits 0 to 2 and low colour compensation 2
            // in bits 4 to 6 keep their values. Example: 0x53 switched on becomes 0x5B.
            ChipRegisterModel chipRegisterModel = findRegisterModel(20);
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~8 | value
            );

            // Green channel, with the same mask and value as red.
            chipRegisterModel = findRegisterModel(20);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~8 | value
            );

            // Blue channel. It is applied after red and green in refresh(), so its bit 3 is the
            // one the switch shows when the three differ.
            chipRegisterModel = findRegisterModel(20);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~8 | value
            );
        }
    };

    /**
     * Handles every progress change of the red bar, whether it comes from the user or from code,
     * because fromUser is not checked.
     */
    private SeekBar.OnSeekBarChangeListener currentRegulationRedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // SeekBar.setProgress in refresh() calls this method, and the call ends here. That is
            // why refresh() sets the label text itself instead of relying on this listener.
            if (initialized) {
                return;
            }

            // The label follows the bar live; for example, progress 0x30 shows "100.00%".
            currentRegulationRedText.setText((CharSequence) percentageLabels.get(progress));

            // Replaces bits 0 to 5 of register 22's red value. Example: 0x1620 with progress 0x30
            // gives (0x1620 & ~0x3F) | 0x30 = 0x1630. The progress value is ORed in without
            // masking.
            ChipRegisterModel chipRegisterModel = findRegisterModel(22);
            chipRegisterModel.setRedReg(
                    chipRegisterModel.getRedReg() & ~0x3f
                            | progress
            );
        }

        // The register is written on every progress step above, so the touch start and stop
        // callbacks have nothing left to do.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Green bar listener, with the same guard, label and masked write as red.
     */
    private SeekBar.OnSeekBarChangeListener currentRegulationGreenSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            // Looks up the label for the green bar's six-bit value.
            currentRegulationGreenText.setText((CharSequence) percentageLabels.get(progress));

            // Writes bits 0 to 5 of register 22's green value and keeps its upper bits.
            ChipRegisterModel chipRegisterModel = findRegisterModel(22);
            chipRegisterModel.setGreenReg(
                    chipRegisterModel.getGreenReg() & ~0x3f
                            | progress
            );
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Blue bar listener, with the same structure as red and green.
     */
    private SeekBar.OnSeekBarChangeListener currentRegulationBlueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            // Looks up the label for the blue bar's six-bit value.
            currentRegulationBlueText.setText((CharSequence) percentageLabels.get(progress));

            // Writes bits 0 to 5 of register 22's blue value and keeps its upper bits.
            ChipRegisterModel chipRegisterModel = findRegisterModel(22);
            chipRegisterModel.setBlueReg(
                    chipRegisterModel.getBlueReg() & ~0x3f
                            | progress
            );
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Rebuilds every widget from the register models. Call it after bindViews, because every field
     * it writes must already be bound.
     */
    @Override
    protected void refresh() {
        // 刷新期间屏蔽监听器对寄存器的写入
        initialized = true;

        // Both titles share one string resource and differ only by the appended digit.
        lowColorCompensation1TitleText.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
        lowColorCompensation2TitleText.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");

        // The mode labels join fixed text with the localised frequency-doubling string.
        chipMode1Text.setText("3840Hz 16 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        chipMode2Text.setText("3180Hz 16 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        chipMode3Text.setText("2880Hz 8 " + getString(R.string.settings_parameter_chip_frequency_doubling));
        chipMode4Text.setText("1920Hz 8" + getString(R.string.settings_parameter_chip_frequency_doubling));

        // registerList is cast to a typed list without a check. Each model goes through all three
        // apply methods, and each method picks its case from that channel's own value. For shared
        // widgets such as the bad point and energy saving switches, the blue pass runs last and
        // wins.
        for (ChipRegisterModel chipRegisterModel : (List<ChipRegisterModel>) registerList) {
            applyRedRegister(chipRegisterModel);
            applyGreenRegister(chipRegisterModel);
            applyBlueRegister(chipRegisterModel);
        }

        // Lowering the flag re-enables the listeners, so later user changes write into the models
        // again.
        initialized = false;
    }

    /**
     * Chooses the widgets for one model's red value from the number getHighByte returns. The case
     * labels are the same register numbers the writers pass to findRegisterModel. Numbers without
     * a case are ignored.
     */
    private void applyRedRegister(ChipRegisterModel chipRegisterModel) {
        // The key comes from the value itself, not from the position in registerList, so the list
        // order does not affect which widget is filled, only which write lands last.
        switch (getHighByte(chipRegisterModel.getRedReg())) {
            case 25:
                // Example: red value 0x1913 & 0x1F = 0x13, which shows as "19".
                silencing1LevelRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 13:
                silencing1TimeRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 27:
                // Masks bit 7 and shifts it down to 0 or 1. The switch is on only for 1.
                silencing2EnableRedSwitch.setChecked(((chipRegisterModel.getRedReg() & 0x0080) >> 7) == 1);
                silencing2LevelRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 28:
                silencing3EnableRedSwitch.setChecked(((chipRegisterModel.getRedReg() & 0x0080) >> 7) == 1);
                silencing3LevelRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 26:
                firstLineLevelRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 14:
                firstLineTimeRedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 21:
                // Register 21 packs four fields. For low byte 0xDA: bit 7 is 1 (switch on), (0xDA
                // & 0x70) >> 4 = 5, 0xDA & 0x03 = 2, and (0xDA & 0x0C) >> 2 = 2.
                couplingEnhancementRedSwitch.setChecked(((chipRegisterModel.getRedReg() & 0x0080) >> 7) == 1);
                lowColorCompensation1RedText.setText("" + ((chipRegisterModel.getRedReg() & 0x0070) >> 4));
                couplingOptimizationLevelRedText.setText("" + (chipRegisterModel.getRedReg() & 0x0003));
                stripeImprovementRedText.setText("" + ((chipRegisterModel.getRedReg() & 0x000C) >> 2));
                break;
            case 22:
                // Setting the progress fires the seek listener, which returns early during
                // refresh. The label is therefore set on the next line.
                currentRegulationRedSeekBar.setProgress(chipRegisterModel.getRedReg() & 0x003F);
                // Uses the same six-bit key as the bar, so the label and the bar agree.
                currentRegulationRedText.setText((CharSequence) percentageLabels.get(chipRegisterModel.getRedReg() & 0x003F));
                break;
            case 29:
                // Five-bit field of register 29, shown as 0 to 31.
                couplingOptimization1RedText.setText("" + (chipRegisterModel.getRedReg() & 0x001F));
                break;
            case 11:
            case 12:
                findRegisterModel(11).getRedReg();
                findRegisterModel(12).getRedReg();
                couplingOptimization2RedText.setText(1023 + "");
                break;
            case 20:
                // Register 20 example with low byte 0x5B: (0x5B & 0x70) >> 4 = 5 for compensation
                // 2, 0x5B & 7 = 3 for cross elimination, and bit 3 is set, so the bad point switch
                // is on.
                lowColorCompensation2RedText.setText(""+ ((chipRegisterModel.getRedReg() & 0x0070) >> 4));
                crossEliminationLevelRedText.setText(""+ (chipRegisterModel.getRedReg() & 0x0007));
                // The shared switch is set again by the green and blue passes for this same model,
                // so this red result lasts only until those calls.
                badPointSwitch.setChecked(((chipRegisterModel.getRedReg() & 0x0008) >> 3) == 1);
                break;
        }
    }

    /**
     * Uses the same layout as applyRedRegister for the green value. Registers 11 and 12 each have
     * their own case here and also feed the coupling optimisation 2 label.
     */
    private void applyGreenRegister(ChipRegisterModel chipRegisterModel) {
        switch (getHighByte(chipRegisterModel.getGreenReg())) {
            // Five-bit silencing1 level for green, from register 25.
            case 25:
                silencing1LevelGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 13:
                silencing1TimeGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 27:
                silencing2EnableGreenSwitch.setChecked(((chipRegisterModel.getGreenReg() & 0x0080) >> 7) == 1);
                silencing2LevelGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 28:
                silencing3EnableGreenSwitch.setChecked(((chipRegisterModel.getGreenReg() & 0x0080) >> 7) == 1);
                silencing3LevelGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 26:
                firstLineLevelGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 14:
                firstLineTimeGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 21:
                // Same four-field unpacking of register 21 as for red, read from the green value.
                couplingEnhancementGreenSwitch.setChecked(((chipRegisterModel.getGreenReg() & 0x0080) >> 7) == 1);
                lowColorCompensation1GreenText.setText("" + ((chipRegisterModel.getGreenReg() & 0x0070) >> 4));
                couplingOptimizationLevelGreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x0003));
                stripeImprovementGreenText.setText("" + ((chipRegisterModel.getGreenReg() & 0x000C) >> 2));
                break;
            case 22:
                // The progress set here triggers the green seek listener, which returns early
                // during refresh.
                currentRegulationGreenSeekBar.setProgress(chipRegisterModel.getGreenReg() & 0x003F);
                currentRegulationGreenText.setText((CharSequence) percentageLabels.get(chipRegisterModel.getGreenReg() & 0x003F));
                break;
            case 29:
                couplingOptimization1GreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x001F));
                break;
            case 12:
                // Shows the full low byte of register 12, 0 to 255. Example: 0x0CBC gives 188.
                couplingOptimization2GreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x00FF));
                break;
            case 20:
                // Register 20 fields for green. The bad point switch set here is later set again
                // from the blue value.
                lowColorCompensation2GreenText.setText(""+ ((chipRegisterModel.getGreenReg() & 0x0070) >> 4));
                crossEliminationLevelGreenText.setText(""+ (chipRegisterModel.getGreenReg() & 0x0007));
                badPointSwitch.setChecked(((chipRegisterModel.getGreenReg() & 0x0008) >> 3) == 1);
                break;
            case 11:
                // Also writes the coupling optimisation 2 label, but with only bits 0 and 1 of
                // register 11. Whichever of register 11 or 12 comes later in registerList decides
                // the final text.
                couplingOptimization2GreenText.setText("" + (chipRegisterModel.getGreenReg() & 0x0003));
                // Bits 4 and 5 of register 11. Either bit being set counts as on, although the
                // listener only ever writes bit 4.
                int energysavingCB = chipRegisterModel.getGreenReg() & 0x0030;
                energySavingSwitch.setChecked(energysavingCB != 0);
                break;
        }
    }

    /**
     * Blue counterpart of the two apply methods above. It runs last for each model, so the shared
     * bad point and energy saving switches end up with blue's bits.
     */
    private void applyBlueRegister(ChipRegisterModel chipRegisterModel) {
        switch (getHighByte(chipRegisterModel.getBlueReg())) {
            case 25:
                // Five-bit silencing1 level for blue, from register 25.
                silencing1LevelBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 13:
                silencing1TimeBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 27:
                silencing2EnableBlueSwitch.setChecked(((chipRegisterModel.getBlueReg() & 0x0080) >> 7) == 1);
                silencing2LevelBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 28:
                silencing3EnableBlueSwitch.setChecked(((chipRegisterModel.getBlueReg() & 0x0080) >> 7) == 1);
                silencing3LevelBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 26:
                firstLineLevelBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 14:
                firstLineTimeBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 21:
                // Register 21 unpacking for blue, with the same masks and shifts as red and green.
                couplingEnhancementBlueSwitch.setChecked(((chipRegisterModel.getBlueReg() & 0x0080) >> 7) == 1);
                lowColorCompensation1BlueText.setText("" + ((chipRegisterModel.getBlueReg() & 0x0070) >> 4));
                couplingOptimizationLevelBlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x0003));
                stripeImprovementBlueText.setText("" + ((chipRegisterModel.getBlueReg() & 0x000C) >> 2));
                break;
            case 22:
                // The blue seek listener is called by this setProgress and returns early because
                // the flag is raised.
                currentRegulationBlueSeekBar.setProgress(chipRegisterModel.getBlueReg() & 0x003F);
                currentRegulationBlueText.setText((CharSequence) percentageLabels.get(chipRegisterModel.getBlueReg() & 0x003F));
                break;
            case 29:
                couplingOptimization1BlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x001F));
                break;
            case 12:
                // Full low byte of register 12 for blue. The label is later set again if register
                // 11 follows in registerList.
                couplingOptimization2BlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x00FF));
                break;
            case 20:
                lowColorCompensation2BlueText.setText(""+ ((chipRegisterModel.getBlueReg() & 0x0070) >> 4));
                crossEliminationLevelBlueText.setText(""+ (chipRegisterModel.getBlueReg() & 0x0007));
                // This is the final write to the shared bad point switch during a refresh for
                // register 20.
                badPointSwitch.setChecked(((chipRegisterModel.getBlueReg() & 0x0008) >> 3) == 1);
                break;
            case 11:
                // Low two bits of register 11 for the blue coupling optimisation 2 label, which
                // replace any text set by case 12 earlier in the loop.
                couplingOptimization2BlueText.setText("" + (chipRegisterModel.getBlueReg() & 0x0003));
                int energysavingCB = chipRegisterModel.getBlueReg() & 0x0030;
                // This final write decides the energy saving switch; any of bits 4 and 5 set turns
                // it on.
                energySavingSwitch.setChecked(energysavingCB != 0);
                break;
        }
    }

    /**
     * Inflates and wires the layout only once and reuses the cached view afterwards. Views are
     * bound before listeners are attached and before refresh(), because both read the bound
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is held across onCreateView calls, so inflation, binding and refresh happen only
        // the first time. Later calls show the widgets as they were left.
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_sm16389_common, container, false);

            bindViews(view);

            bindListeners();

            refresh();
        } else {
            // An Android view can have only one parent, so a reused view must be removed from the
            // old container before it is returned to be attached again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Opens the shared selector for the tapped row. Each request code tells handleActivityResult
     * which text and which register bits to update.
     */
    @Override
    public void onClick(View v) {
        Map dataMap;
        ArrayList selectorItems;

        // The case labels match the row ids bound in bindViews. A click from a view without a case
        // does nothing.
        switch (v.getId()) {
            // The map carries the page title, the back-button title and the item list.
            // fillSelectorItems gets the minimum, the maximum and the current value so the
            // selector can mark it.
            case R.id.settings_parameter_chip_setting_silencing1_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                // Integer.parseInt throws NumberFormatException if the label does not hold a plain
                // integer, so this depends on refresh() or an earlier result having filled it.
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                // Request code 0 comes back to handleActivityResult as the red silencing1 level.
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                0);
                break;

            case R.id.settings_parameter_chip_setting_silencing1_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                1);
                break;

            case R.id.settings_parameter_chip_setting_silencing1_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing1LevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                2);
                break;

            // The time fields offer 0 to 15 (four bits), although their stored field is five bits
            // wide.
            case R.id.settings_parameter_chip_setting_silencing1_time_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                3);
                break;

            case R.id.settings_parameter_chip_setting_silencing1_time_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                4);
                break;

            case R.id.settings_parameter_chip_setting_silencing1_time_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing1_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(silencing1TimeBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                5);
                break;

            // Request codes 6 to 8 map to register 27's level bits for red, green and blue.
            case R.id.settings_parameter_chip_setting_silencing2_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                6);
                break;

            case R.id.settings_parameter_chip_setting_silencing2_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                7);
                break;

            case R.id.settings_parameter_chip_setting_silencing2_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing2_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing2LevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                8);
                break;

            // Request codes 9 to 11 map to register 28's level bits.
            case R.id.settings_parameter_chip_setting_silencing3_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                9);
                break;

            case R.id.settings_parameter_chip_setting_silencing3_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                10);
                break;

            case R.id.settings_parameter_chip_setting_silencing3_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_silencing3_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(silencing3LevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                11);
                break;

            // Request codes 12 to 14 map to register 26's level bits.
            case R.id.settings_parameter_chip_setting_first_line_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                12);
                break;

            case R.id.settings_parameter_chip_setting_first_line_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                13);
                break;

            case R.id.settings_parameter_chip_setting_first_line_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(firstLineLevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                14);
                break;

            // Request codes 15 to 17 map to register 14, with the same 0 to 15 range as the
            // silencing1 time rows.
            case R.id.settings_parameter_chip_setting_first_line_time_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                15);
                break;

            case R.id.settings_parameter_chip_setting_first_line_time_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                16);
                break;

            case R.id.settings_parameter_chip_setting_first_line_time_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_time));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 15, Integer.parseInt(firstLineTimeBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                17);
                break;

            // Compensation 2 uses request codes 21 to 23, higher than compensation 1's 18 to 20,
            // even though it is listed first here. The range 0 to 7 fits bits 4 to 6 of register
            // 20.
            case R.id.settings_parameter_chip_setting_low_color_compensation2_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2RedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                21);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation2_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2GreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                22);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation2_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation2BlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                23);
                break;

            // Compensation 1 uses request codes 18 to 20 and writes bits 4 to 6 of register 21.
            case R.id.settings_parameter_chip_setting_low_color_compensation1_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1RedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                18);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation1_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1GreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                19);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation1_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1BlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                20);
                break;

            // Range 0 to 3 fits the two stripe bits of register 21. Request codes are 24 to 26.
            case R.id.settings_parameter_chip_setting_stripe_improvement_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                24);
                break;

            case R.id.settings_parameter_chip_setting_stripe_improvement_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                25);
                break;

            case R.id.settings_parameter_chip_setting_stripe_improvement_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_stripe_improvement));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(stripeImprovementBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                26);
                break;

            // Request codes 40 to 42 write bits 0 and 1 of register 21. The green and blue rows
            // use a different title resource from the red row.
            case R.id.settings_parameter_chip_setting_coupling_optimization_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(couplingOptimizationLevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                40);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(couplingOptimizationLevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                41);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(couplingOptimizationLevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                42);
                break;

            // Range 0 to 31 for the five bits of register 29. Request codes are 27 to 29.
            case R.id.settings_parameter_chip_setting_coupling_optimization1_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1RedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                27);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization1_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1GreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                28);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization1_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization1));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 31, Integer.parseInt(couplingOptimization1BlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                29);
                break;

            // The list holds 1024 entries (0 to 1023) for the ten-bit value that
            // handleActivityResult splits across registers 11 and 12.
            case R.id.settings_parameter_chip_setting_coupling_optimization2_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 1023, Integer.parseInt(couplingOptimization2RedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                30);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization2_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 1023, Integer.parseInt(couplingOptimization2GreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                31);
                break;

            case R.id.settings_parameter_chip_setting_coupling_optimization2_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization2));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 1023, Integer.parseInt(couplingOptimization2BlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                32);
                break;

            // Range 0 to 7 for the three cross elimination bits of register 20. Request codes are
            // 36 to 38.
            case R.id.settings_parameter_chip_setting_cross_elimination_level_red:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelRedText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                36);
                break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level_green:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelGreenText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                37);
                break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level_blue:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 7, Integer.parseInt(crossEliminationLevelBlueText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                38);
                break;

            // Request code 39, with a range of 0 to 3.
            case R.id.settings_parameter_chip_setting_detection_current_level:
                dataMap = new HashMap();
                dataMap.put("Title", getString(R.string.settings_parameter_chip_setting_detection_current_level));
                dataMap.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                selectorItems = new ArrayList();
                fillSelectorItems(0, 3, Integer.parseInt(detectionCurrentLevelText.getText().toString()), selectorItems );
                dataMap.put("Data", selectorItems);
                ActivityUtils.startActivityForResultWithSlide
                        (getActivity(), CommonSelectorActivity.class, dataMap,
                                39);
                break;

        }
    }

    /**
     * Looks up every widget in the inflated layout. A "_tv" id is the value text inside the row
     * with the same base id, and "_cb" ids are switches. findViewById returns null for an id the
     * layout lacks, and the casts fail if a widget has another type.
     */
    protected void bindViews(View view) {
        silencing1LevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_red);
        silencing1LevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_red_tv);

        silencing1LevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_green);
        silencing1LevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_green_tv);

        silencing1LevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_blue);
        silencing1LevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_level_blue_tv);

        silencing1TimeRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_red);
        silencing1TimeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_red_tv);

        silencing1TimeGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_green);
        silencing1TimeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_green_tv);

        silencing1TimeBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_blue);
        silencing1TimeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing1_time_blue_tv);

        // The enable switches are looked up one per colour and are not nested in a clickable row.
        silencing2EnableRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_red_cb);
        silencing2EnableGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_green_cb);
        silencing2EnableBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_enable_blue_cb);

        silencing2LevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_red);
        silencing2LevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_red_tv);

        silencing2LevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_green);
        silencing2LevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_green_tv);

        silencing2LevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_blue);
        silencing2LevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing2_level_blue_tv);

        silencing3EnableRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_red_cb);
        silencing3EnableGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_green_cb);
        silencing3EnableBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_enable_blue_cb);

        silencing3LevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_red);
        silencing3LevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_red_tv);

        silencing3LevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_green);
        silencing3LevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_green_tv);

        silencing3LevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_blue);
        silencing3LevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing3_level_blue_tv);

        firstLineLevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);

        firstLineLevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);

        firstLineLevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);

        firstLineTimeRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red);
        firstLineTimeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_red_tv);

        firstLineTimeGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green);
        firstLineTimeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_green_tv);

        firstLineTimeBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue);
        firstLineTimeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_time_blue_tv);

        couplingEnhancementRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_red_cb);
        couplingEnhancementGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_green_cb);
        couplingEnhancementBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_enhancement_blue_cb);

        crossEliminationLevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red);
        crossEliminationLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red_tv);

        crossEliminationLevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green);
        crossEliminationLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green_tv);

        crossEliminationLevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue);
        crossEliminationLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue_tv);

        // The title texts are bound so refresh() can give them their numbered captions.
        lowColorCompensation2TitleText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_title);

        lowColorCompensation2RedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red);
        lowColorCompensation2RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red_tv);

        lowColorCompensation2GreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green);
        lowColorCompensation2GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green_tv);

        lowColorCompensation2BlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue);
        lowColorCompensation2BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue_tv);

        lowColorCompensation1TitleText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_title);

        lowColorCompensation1RedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red);
        lowColorCompensation1RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red_tv);

        lowColorCompensation1GreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green);
        lowColorCompensation1GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green_tv);

        lowColorCompensation1BlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue);
        lowColorCompensation1BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue_tv);

        stripeImprovementRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_red);
        stripeImprovementRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_red_tv);

        stripeImprovementGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_green);
        stripeImprovementGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_green_tv);

        stripeImprovementBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_blue);
        stripeImprovementBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_stripe_improvement_blue_tv);

        couplingOptimizationLevelRedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_red);
        couplingOptimizationLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_red_tv);

        couplingOptimizationLevelGreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_green);
        couplingOptimizationLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_green_tv);

        couplingOptimizationLevelBlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_blue);
        couplingOptimizationLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_level_blue_tv);

        couplingOptimization1RedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red);
        couplingOptimization1RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_red_tv);

        couplingOptimization1GreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green);
        couplingOptimization1GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_green_tv);

        couplingOptimization1BlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue);
        couplingOptimization1BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization1_blue_tv);

        couplingOptimization2RedRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red);
        couplingOptimization2RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_red_tv);

        couplingOptimization2GreenRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green);
        couplingOptimization2GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_green_tv);

        couplingOptimization2BlueRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue);
        couplingOptimization2BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization2_blue_tv);

        energySavingSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_energy_saving_cb);

        // The mode labels and the manual label are plain TextViews that bindListeners makes
        // clickable.
        chipMode1Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode1);
        chipMode2Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode2);
        chipMode3Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode3);
        chipMode4Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode4);

        manualText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_manual);

        badPointSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_bad_point_cb);

        detectionCurrentLevelRow = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_detection_current_level);
        detectionCurrentLevelText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_detection_current_level_tv);

        // Each bar is paired with the text that shows its percentage label.
        currentRegulationRedSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        currentRegulationGreenSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        currentRegulationBlueSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);
        currentRegulationRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        currentRegulationGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        currentRegulationBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Rows send clicks to this fragment's onClick, and each switch or seek bar gets its own field
     * listener. It must run after bindViews, since every field used here is set there.
     */
    protected void bindListeners() {
        silencing1LevelRedRow.setOnClickListener(this);
        silencing1LevelGreenRow.setOnClickListener(this);
        silencing1LevelBlueRow.setOnClickListener(this);

        silencing1TimeRedRow.setOnClickListener(this);
        silencing1TimeGreenRow.setOnClickListener(this);
        silencing1TimeBlueRow.setOnClickListener(this);

        // Each switch gets its own listener instance, so the listener knows its colour and
        // register without checking which view fired.
        silencing2EnableRedSwitch.setOnCheckedChangeListener(silencing2RedSwitchListener);
        silencing2EnableGreenSwitch.setOnCheckedChangeListener(silencing2GreenSwitchListener);
        silencing2EnableBlueSwitch.setOnCheckedChangeListener(silencing2BlueSwitchListener);

        silencing2LevelRedRow.setOnClickListener(this);
        silencing2LevelGreenRow.setOnClickListener(this);
        silencing2LevelBlueRow.setOnClickListener(this);

        silencing3EnableRedSwitch.setOnCheckedChangeListener(silencing3RedSwitchListener);
        silencing3EnableGreenSwitch.setOnCheckedChangeListener(silencing3GreenSwitchListener);
        silencing3EnableBlueSwitch.setOnCheckedChangeListener(silencing3BlueSwitchListener);

        silencing3LevelRedRow.setOnClickListener(this);
        silencing3LevelGreenRow.setOnClickListener(this);
        silencing3LevelBlueRow.setOnClickListener(this);

        firstLineLevelRedRow.setOnClickListener(this);
        firstLineLevelGreenRow.setOnClickListener(this);
        firstLineLevelBlueRow.setOnClickListener(this);

        firstLineTimeRedRow.setOnClickListener(this);
        firstLineTimeGreenRow.setOnClickListener(this);
        firstLineTimeBlueRow.setOnClickListener(this);

        lowColorCompensation1RedRow.setOnClickListener(this);
        lowColorCompensation1GreenRow.setOnClickListener(this);
        lowColorCompensation1BlueRow.setOnClickListener(this);

        lowColorCompensation2RedRow.setOnClickListener(this);
        lowColorCompensation2GreenRow.setOnClickListener(this);
        lowColorCompensation2BlueRow.setOnClickListener(this);

        stripeImprovementRedRow.setOnClickListener(this);
        stripeImprovementGreenRow.setOnClickListener(this);
        stripeImprovementBlueRow.setOnClickListener(this);

        couplingEnhancementRedSwitch.setOnCheckedChangeListener(couplingEnhancementRedSwitchListener);
        couplingEnhancementGreenSwitch.setOnCheckedChangeListener(couplingEnhancementGreenSwitchListener);
        couplingEnhancementBlueSwitch.setOnCheckedChangeListener(couplingEnhancementBlueSwitchListener);

        couplingOptimization1RedRow.setOnClickListener(this);
        couplingOptimization1GreenRow.setOnClickListener(this);
        couplingOptimization1BlueRow.setOnClickListener(this);

        couplingOptimizationLevelRedRow.setOnClickListener(this);
        couplingOptimizationLevelGreenRow.setOnClickListener(this);
        couplingOptimizationLevelBlueRow.setOnClickListener(this);

        couplingOptimization2RedRow.setOnClickListener(this);
        couplingOptimization2GreenRow.setOnClickListener(this);
        couplingOptimization2BlueRow.setOnClickListener(this);

        crossEliminationLevelRedRow.setOnClickListener(this);
        crossEliminationLevelGreenRow.setOnClickListener(this);
        crossEliminationLevelBlueRow.setOnClickListener(this);

        chipMode1Text.setOnClickListener(this);
        chipMode2Text.setOnClickListener(this);
        chipMode3Text.setOnClickListener(this);
        chipMode4Text.setOnClickListener(this);

        manualText.setOnClickListener(this);

        badPointSwitch.setOnCheckedChangeListener(badPointSwitchListener);

        detectionCurrentLevelRow.setOnClickListener(this);

        // The seek listeners write register 22 on every progress change.
        currentRegulationRedSeekBar.setOnSeekBarChangeListener(currentRegulationRedSeekListener);
        currentRegulationGreenSeekBar.setOnSeekBarChangeListener(currentRegulationGreenSeekListener);
        currentRegulationBlueSeekBar.setOnSeekBarChangeListener(currentRegulationBlueSeekListener);

        // This listener is the only writer of register 11's bits 4 and 5 for all channels.
        energySavingSwitch.setOnCheckedChangeListener(energySavingSwitchListener);
    }

    /**
     * Applies a selector result. The request code chooses the label and the bit field, the chosen
     * item's name becomes the label text, and its value is masked into the register so the other
     * fields in that register are kept.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves both the label and the model unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // These locals serve every case. chipRegisterModel is declared in case 0 but is in scope
        // for the whole switch body, so later cases assign it before using it.
        SelectorItemModel selectorItem;
        int value;

        switch (requestCode) {
            case 0:
                // The selector returns its choice as a serialized SelectorItemModel under this
                // key.
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // String.equals against the label's CharSequence matches only when getText returns
                // an equal String. In that case the pick is the value already shown, and nothing
                // is written.
                if (selectorItem.getName().equals(silencing1LevelRedText.getText())) {
                    return;
                }

                silencing1LevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Unlike the later cases, this one declares the variable, and it is still visible
                // in the cases that follow.
                ChipRegisterModel chipRegisterModel = findRegisterModel(25);
                // Example: register 25 red 0x1903 with value 17 gives (0x1903 & ~0x1F) | 0x11 =
                // 0x1911. The value is ORed in without masking and relies on the selector range of
                // 0 to 31.
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                        | value
                );
                break;

            case 1:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing1LevelGreenText.getText())) {
                    return;
                }

                silencing1LevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(25);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 2:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing1LevelBlueText.getText())) {
                    return;
                }

                silencing1LevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(25);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 3:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing1TimeRedText.getText())) {
                    return;
                }

                silencing1TimeRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Register 13 gets the same five-bit write. Values come from the 0 to 15 list.
                chipRegisterModel = findRegisterModel(13);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 4:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing1TimeGreenText.getText())) {
                    return;
                }

                silencing1TimeGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(13);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 5:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing1TimeBlueText.getText())) {
                    return;
                }

                silencing1TimeBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(13);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 6:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing2LevelRedText.getText())) {
                    return;
                }

                silencing2LevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Keeping bits above 4 preserves the silencing2 enable bit 7 that the switch
                // listener owns.
                chipRegisterModel = findRegisterModel(27);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 7:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing2LevelGreenText.getText())) {
                    return;
                }

                silencing2LevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(27);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 8:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing2LevelBlueText.getText())) {
                    return;
                }

                silencing2LevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(27);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 9:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing3LevelRedText.getText())) {
                    return;
                }

                silencing3LevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Level bits of register 28; the enable bit 7 set by the silencing3 switches is
                // preserved.
                chipRegisterModel = findRegisterModel(28);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 10:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing3LevelGreenText.getText())) {
                    return;
                }

                silencing3LevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(28);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 11:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(silencing3LevelBlueText.getText())) {
                    return;
                }

                silencing3LevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(28);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 12:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineLevelRedText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                firstLineLevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Five-bit write to register 26 for the red first-line level.
                chipRegisterModel = findRegisterModel(26);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 13:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineLevelGreenText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                firstLineLevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(26);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 14:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineLevelBlueText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                firstLineLevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(26);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 15:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineTimeRedText.getText())) {
                    return;
                }

                firstLineTimeRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Five-bit write to register 14 for the red first-line time.
                chipRegisterModel = findRegisterModel(14);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 16:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineTimeGreenText.getText())) {
                    return;
                }

                firstLineTimeGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(14);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 17:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(firstLineTimeBlueText.getText())) {
                    return;
                }

                firstLineTimeBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(14);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 18:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation1RedText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation1RedText.setText(selectorItem.getName());

                // Example: value 5 shifted to 0x50 into low byte 0xDA gives (0xDA & ~0x70) | 0x50
                // = 0xDA. Bit 7 and bits 0 to 3 of register 21 are kept.
                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 19:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation1GreenText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation1GreenText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 20:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation1BlueText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation1BlueText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 21:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation2RedText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation2RedText.setText(selectorItem.getName());

                // Bits 4 to 6 of register 20. Cross elimination in bits 0 to 2 and the bad point
                // bit 3 survive the mask.
                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 22:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation2GreenText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation2GreenText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 23:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(lowColorCompensation2BlueText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                lowColorCompensation2BlueText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x70
                                | (value << 4)
                );
                break;

            case 24:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(stripeImprovementRedText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                stripeImprovementRedText.setText(selectorItem.getName());

                // Shift binds tighter than & and |, so this is (reg & ~0xC) | (value << 2).
                // Example: value 2 puts 0x08 into bits 2 and 3.
                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0xc
                                | value << 2
                );
                break;

            case 25:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(stripeImprovementGreenText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                stripeImprovementGreenText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0xc
                                | value << 2
                );
                break;

            case 26:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(stripeImprovementBlueText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                stripeImprovementBlueText.setText(selectorItem.getName());

                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0xc
                                | value << 2
                );
                break;

            case 27:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization1RedText.getText())) {
                    return;
                }

                couplingOptimization1RedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Five-bit write to register 29 for coupling optimisation 1.
                chipRegisterModel = findRegisterModel(29);
                chipRegisterModel.setRedReg(
                        chipRegisterModel.getRedReg() & ~0x1f
                                | value
                );
                break;

            case 28:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization1GreenText.getText())) {
                    return;
                }

                couplingOptimization1GreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(29);
                chipRegisterModel.setGreenReg(
                        chipRegisterModel.getGreenReg() & ~0x1f
                                | value
                );
                break;

            case 29:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization1BlueText.getText())) {
                    return;
                }

                couplingOptimization1BlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(29);
                chipRegisterModel.setBlueReg(
                        chipRegisterModel.getBlueReg() & ~0x1f
                                | value
                );
                break;

            case 30:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization2RedText.getText())) {
                    return;
                }

                couplingOptimization2RedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Example: value 700 is 0x2BC. (0x2BC & 0x300) >> 8 = 2 goes into bits 0 and 1 of
                // register 11, and the energy saving bits 4 and 5 stay.
                chipRegisterModel = findRegisterModel(11);
                chipRegisterModel.setRedReg(
                        ((value & 0x300) >> 8)
                        | (chipRegisterModel.getRedReg() & ~3)
                );

                // The low byte, 0xBC for 700, replaces bits 0 to 7 of register 12 and keeps its
                // upper byte.
                chipRegisterModel = findRegisterModel(12);
                chipRegisterModel.setRedReg(
                        (chipRegisterModel.getRedReg() & ~0xff) | (value & 0xff)
                );
                break;

            case 31:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization2GreenText.getText())) {
                    return;
                }

                couplingOptimization2GreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Green channel split, with the same arithmetic as red.
                chipRegisterModel = findRegisterModel(11);
                chipRegisterModel.setGreenReg(
                        ((value & 0x300) >> 8)
                        | (chipRegisterModel.getGreenReg() & ~3)
                );

                chipRegisterModel = findRegisterModel(12);
                chipRegisterModel.setGreenReg(
                        (chipRegisterModel.getGreenReg() & ~0xff) | (value & 0xff)
                );
                break;

            case 32:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimization2BlueText.getText())) {
                    return;
                }

                couplingOptimization2BlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Blue channel split. Register 11 gets the top two bits and register 12 below gets
                // the low byte.
                chipRegisterModel = findRegisterModel(11);
                chipRegisterModel.setBlueReg(
                        ((value & 0x300) >> 8)
                        | (chipRegisterModel.getBlueReg() & ~3)
                );

                chipRegisterModel = findRegisterModel(12);
                chipRegisterModel.setBlueReg(
                        (chipRegisterModel.getBlueReg() & ~0xff) | (value & 0xff)
                );
                break;

            case 36:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(crossEliminationLevelRedText.getText())) {
                    return;
                }

                crossEliminationLevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Example: value 3 with low byte 0x58 gives 3 | (0x58 & ~7) = 0x5B. The bad point
                // and compensation bits above are kept.
                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setRedReg(
                        value
                        | (chipRegisterModel.getRedReg() & ~7)
                );
                break;

            case 37:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(crossEliminationLevelGreenText.getText())) {
                    return;
                }

                crossEliminationLevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setGreenReg(
                        value
                        | (chipRegisterModel.getGreenReg() & ~7)
                );
                break;

            case 38:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(crossEliminationLevelBlueText.getText())) {
                    return;
                }

                crossEliminationLevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                chipRegisterModel = findRegisterModel(20);
                chipRegisterModel.setBlueReg(
                        value
                        | (chipRegisterModel.getBlueReg() & ~7)
                );
                break;

            // Request code 39 carries the detection current level pick into its label.
            case 39:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(detectionCurrentLevelText.getText())) {
                    return;
                }

                value = selectorItem.getValue();
                detectionCurrentLevelText.setText(selectorItem.getName());
                break;

            case 40:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimizationLevelRedText.getText())) {
                    return;
                }

                couplingOptimizationLevelRedText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Bits 0 and 1 of register 21. Example: value 1 with low byte 0xDA gives 1 | 0xD8
                // = 0xD9.
                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setRedReg(
                        value
                                | (chipRegisterModel.getRedReg() & ~3)
                );
                break;

            case 41:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimizationLevelGreenText.getText())) {
                    return;
                }

                couplingOptimizationLevelGreenText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Green channel of the same two-bit field in register 21.
                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setGreenReg(
                        value
                                | (chipRegisterModel.getGreenReg() & ~3)
                );
                break;

            case 42:
                selectorItem = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (selectorItem.getName().equals(couplingOptimizationLevelBlueText.getText())) {
                    return;
                }

                couplingOptimizationLevelBlueText.setText(selectorItem.getName());
                value = selectorItem.getValue();

                // Blue channel of the same two-bit field in register 21.
                chipRegisterModel = findRegisterModel(21);
                chipRegisterModel.setBlueReg(
                        value
                                | (chipRegisterModel.getBlueReg() & ~3)
                );
                break;

        }
    }
}
