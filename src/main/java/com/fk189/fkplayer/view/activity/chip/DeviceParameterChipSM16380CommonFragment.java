/*
 * Shows and edits per-colour register words for a chip. Each entry of the inherited registerList
 * holds a red, green and blue value, and their bit fields map to rows, switches, mode buttons and
 * sliders on one screen. refresh pulls every field out of registers 0, 1, 2, 3 and 5 with a mask
 * and shift and writes it into the views, holding initialized true so listener callbacks raised by
 * those programmatic updates do not write back. Tapping a numeric row opens CommonSelectorActivity
 * with a request code, and handleActivityResult uses that code to put the picked value back into
 * the same bit field and into the row text. Switches and mode buttons write one bit into all three
 * colour values, while each slider writes only its own colour's low six bits.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
 * Relies on two inherited members: registerList, read by index 0 to 5 with get and changed through
 * setRedReg, setGreenReg and setBlueReg, and initialized, which every listener below checks before
 * touching a register. The fragment itself is the click listener for all numeric rows and gets
 * selector results through handleActivityResult.
 */
public class DeviceParameterChipSM16380CommonFragment extends DeviceParameterChipBaseFragment {
    /**
     * Silencing voltage 1 rows, one per colour. Each Text shows bits 10 to 12 of register 2 as a
     * decimal from 0 to 7, and its Row is the tap target that opens the selector. onClick parses
     * the Text back to an int, so it must hold a plain number.
     */
    private LinearLayout silencingVoltage1RedRow;
    private TextView silencingVoltage1RedText;
    private LinearLayout silencingVoltage1GreenRow;
    private TextView silencingVoltage1GreenText;
    private LinearLayout silencingVoltage1BlueRow;
    private TextView silencingVoltage1BlueText;

    /**
     * Silencing voltage 2 rows map to bits 2 to 5 of register 1, a value from 0 to 15, and are
     * edited through request codes 3 to 5.
     */
    private LinearLayout silencingVoltage2RedRow;
    private TextView silencingVoltage2RedText;
    private LinearLayout silencingVoltage2GreenRow;
    private TextView silencingVoltage2GreenText;
    private LinearLayout silencingVoltage2BlueRow;
    private TextView silencingVoltage2BlueText;
    /**
     * Shows and sets bit 11 of register 5; it is read from the red value only but written to all
     * three colours.
     */
    private SwitchView silencingStrongSwitch;
    /**
     * First line level rows map to bits 5 to 7 of register 2, a value from 0 to 7, and use request
     * codes 6 to 8.
     */
    private LinearLayout firstLineLevelRedRow;
    private TextView firstLineLevelRedText;
    private LinearLayout firstLineLevelGreenRow;
    private TextView firstLineLevelGreenText;
    private LinearLayout firstLineLevelBlueRow;
    private TextView firstLineLevelBlueText;

    /**
     * These map to bits 13 and 14 of register 3, a value from 0 to 3, and use request codes 12 to
     * 14.
     */
    private LinearLayout lowColorCompensationRedRow;            // 低颜色补偿（红）
    private TextView lowColorCompensationRedText;
    private LinearLayout lowColorCompensationGreenRow;          // 低颜色补偿（绿）
    private TextView lowColorCompensationGreenText;
    private LinearLayout lowColorCompensationBlueRow;           // 低颜色补偿（蓝）
    private TextView lowColorCompensationBlueText;
    /**
     * These map to bits 4 to 6 of register 3, a value from 0 to 7, and use request codes 15 to 17.
     */
    private LinearLayout crossEliminationRedRow;                // 串扰消除等级（红）
    private TextView crossEliminationRedText;
    private LinearLayout crossEliminationGreenRow;              // 串扰消除等级（绿）
    private TextView crossEliminationGreenText;
    private LinearLayout crossEliminationBlueRow;               // 串扰消除等级（蓝）
    private TextView crossEliminationBlueText;
    /**
     * These map to bits 0 and 1 of register 1, a value from 0 to 3, and use request codes 18 to
     * 20. They share register 1 with silencing voltage 2, so each edit must clear only its own two
     * bits.
     */
    private LinearLayout lowAshLevelRedRow;                     // 低灰等级均匀（红）
    private TextView lowAshLevelRedText;
    private LinearLayout lowAshLevelGreenRow;                   // 低灰等级均匀（绿）
    private TextView lowAshLevelGreenText;
    private LinearLayout lowAshLevelBlueRow;                    // 低灰等级均匀（蓝）
    private TextView lowAshLevelBlueText;
    /**
     * These map to bits 0 to 7 of register 5, a value from 0 to 255, and use request codes 21 to
     * 23. Bit 11 of the same word belongs to silencingStrongSwitch.
     */
    private LinearLayout couplingOptimizationRedRow;            // 耦合优化（红）
    private TextView couplingOptimizationRedText;
    private LinearLayout couplingOptimizationGreenRow;          // 耦合优化（绿）
    private TextView couplingOptimizationGreenText;
    private LinearLayout couplingOptimizationBlueRow;           // 耦合优化（蓝）
    private TextView couplingOptimizationBlueText;

    /**
     * Bound to bit 1 of register 2; it is read from the red value and written to all three
     * colours.
     */
    private SwitchView energySavingSwitch;
    /**
     * The two buttons control bit 0 of register 2: mode1 clears it and mode2 sets it. Whichever
     * mode is active gets the common_btn_bg_gray background and the other gets btn_bg_gray, both
     * at refresh and on tap.
     */
    private Button mode1Button;
    private Button mode2Button;

    /**
     * One current slider per colour, each bound to bits 0 to 5 of register 0. refresh caps their
     * maximum at 63 so every position has an entry in percentLabels.
     */
    private SeekBar currentRedSeekBar;
    private SeekBar currentGreenSeekBar;
    private SeekBar currentBlueSeekBar;

    /**
     * These show the percentLabels entry for the matching slider's position, not the raw register
     * value.
     */
    private TextView currentRedText;
    private TextView currentGreenText;
    private TextView currentBlueText;

    // 电流调节进度对应的百分比文字
    private Map percentLabels = new HashMap<Integer, String>(){{
        // Keys run from 0 to 63, every value a 6-bit field can hold, so any slider position or
        // masked register 0 value finds a label here; a key outside that range would make get
        // return null.
        put(0, "12.50%");
        put(1, "13.28%");
        put(2, "14.06%");
        put(3, "14.84%");
        put(4, "15.63%");
        put(5, "16.41%");
        put(6, "17.19%");
        put(7, "17.97%");
        put(8, "18.75%");
        put(9, "19.53%");
        put(10, "20.31%");
        put(11, "21.09%");
        put(12, "21.88%");
        put(13, "22.66%");
        put(14, "23.44%");
        put(15, "24.22%");
        // The gap between neighbouring labels doubles at keys 16, 32 and 48, so the labels do not
        // follow a single linear step of the key.
        put(16, "25.00%");
        put(17, "26.56%");
        put(18, "28.13%");
        put(19, "29.69%");
        put(20, "31.25%");
        put(21, "32.81%");
        put(22, "34.38%");
        put(23, "35.94%");
        put(24, "37.50%");
        put(25, "39.06%");
        put(26, "40.63%");
        put(27, "42.19%");
        put(28, "43.75%");
        put(29, "45.31%");
        put(30, "46.88%");
        put(31, "48.44%");
        put(32, "50.00%");
        put(33, "53.13%");
        put(34, "56.25%");
        put(35, "59.38%");
        put(36, "62.50%");
        put(37, "65.63%");
        put(38, "68.75%");
        put(39, "71.88%");
        put(40, "75.00%");
        put(41, "78.13%");
        put(42, "81.25%");
        put(43, "84.38%");
        put(44, "87.50%");
        put(45, "90.63%");
        put(46, "93.75%");
        put(47, "96.88%");
        // Key 48 is the 100.00% point: a register 0 value whose low six bits are 0b110000 shows
        // 100.00%. Keys 49 to 63 show values above 100%.
        put(48, "100.00%");
        put(49, "106.25%");
        put(50, "112.50%");
        put(51, "118.75%");
        put(52, "125.00%");
        put(53, "131.25%");
        put(54, "137.50%");
        put(55, "143.75%");
        put(56, "150.00%");
        put(57, "156.25%");
        put(58, "162.50%");
        put(59, "168.75%");
        put(60, "175.00%");
        put(61, "181.25%");
        put(62, "187.50%");
        put(63, "193.75%");
    }};

    /**
     * Copies the two register 1 fields into their text rows for each colour. Bit 11 of register 1
     * is not shown by this method.
     */
    private void updateRegister1Views(){
        // Only an empty list is skipped. A non-empty list must hold at least six entries, because
        // this method and the other update methods index 0 to 5 directly.
        if (registerList.size() == 0)
            return;

        int value;
        // Masks bits 2 to 5 and shifts down by two. For example, a red value of 0b1010110 (86)
        // gives 0b0101, so the row shows 5.
        value = (registerList.get(1).getRedReg() & 0b111100) >> 2;
        this.silencingVoltage2RedText.setText(value + "");

        value = (registerList.get(1).getGreenReg() & 0b111100) >> 2;
        this.silencingVoltage2GreenText.setText(value + "");

        value = (registerList.get(1).getBlueReg() & 0b111100) >> 2;
        this.silencingVoltage2BlueText.setText(value + "");

        // Bits 0 and 1 need no shift; for the same value 86 the low-grey row shows 0b10, that is
        // 2.
        value = (registerList.get(1).getRedReg() & 0b11);
        this.lowAshLevelRedText.setText(value + "");

        value = (registerList.get(1).getGreenReg() & 0b11);
        this.lowAshLevelGreenText.setText(value + "");

        value = (registerList.get(1).getBlueReg() & 0b11);
        this.lowAshLevelBlueText.setText(value + "");
    }

    /**
     * Reads the register 2 fields: silencing voltage 1 and first line level, each three bits per
     * colour, then the energy saving and mode bits from the red value alone.
     */
    private void updateRegister2Views(){
        if (registerList.size() == 0)
            return;

        int value;
        // For example, a red value of 0x1C23 (7203) has 0b111 in bits 10 to 12, so the row shows
        // 7.
        value = (registerList.get(2).getRedReg() & 0b1110000000000) >> 10;
        this.silencingVoltage1RedText.setText(value + "");

        value = (registerList.get(2).getGreenReg() & 0b1110000000000) >> 10;
        this.silencingVoltage1GreenText.setText(value + "");

        value = (registerList.get(2).getBlueReg() & 0b1110000000000) >> 10;
        this.silencingVoltage1BlueText.setText(value + "");

        // For the same 0x1C23, bits 5 to 7 hold 0b001, so the first line level row shows 1.
        value = (registerList.get(2).getRedReg() & 0b11100000) >> 5;
        this.firstLineLevelRedText.setText(value + "");

        value = (registerList.get(2).getGreenReg() & 0b11100000) >> 5;
        this.firstLineLevelGreenText.setText(value + "");

        value = (registerList.get(2).getBlueReg() & 0b11100000) >> 5;
        this.firstLineLevelBlueText.setText(value + "");

        // The switch follows bit 1 of the red value only; 0x1C23 has bit 1 set, so it turns on.
        // The listener keeps the three colours equal by writing all of them.
        value = (registerList.get(2).getRedReg() & 0b10) >> 1;
        if (value == 1)
            this.energySavingSwitch.setChecked(true);
        else
            this.energySavingSwitch.setChecked(false);

        // Bit 0 decides which mode button is highlighted, using the same background pair the mode
        // listeners apply.
        value = (registerList.get(2).getRedReg() & 0b1);
        if (value == 1){
            this.mode2Button.setBackgroundResource(R.drawable.common_btn_bg_gray);
            this.mode1Button.setBackgroundResource(R.drawable.btn_bg_gray);
        }
        else{
            this.mode2Button.setBackgroundResource(R.drawable.btn_bg_gray);
            this.mode1Button.setBackgroundResource(R.drawable.common_btn_bg_gray);
        }
    }

    /**
     * Reads the two register 3 fields for each colour: a two-bit value at bits 13 and 14 and a
     * three-bit value at bits 4 to 6.
     */
    private void updateRegister3Views(){
        if (registerList.size() == 0)
            return;

        int value;
        // For example, 0x6050 (24656) has 0b11 in bits 13 and 14, so the row shows 3.
        value = (registerList.get(3).getRedReg() & 0b110000000000000) >> 13;
        this.lowColorCompensationRedText.setText(value + "");

        value = (registerList.get(3).getGreenReg() & 0b110000000000000) >> 13;
        this.lowColorCompensationGreenText.setText(value + "");

        value = (registerList.get(3).getBlueReg() & 0b110000000000000) >> 13;
        this.lowColorCompensationBlueText.setText(value + "");

        // For the same 0x6050, bits 4 to 6 hold 0b101, so the cross elimination row shows 5.
        value = (registerList.get(3).getRedReg() & 0b1110000) >> 4;
        this.crossEliminationRedText.setText(value + "");

        value = (registerList.get(3).getGreenReg() & 0b1110000) >> 4;
        this.crossEliminationGreenText.setText(value + "");

        value = (registerList.get(3).getBlueReg() & 0b1110000) >> 4;
        this.crossEliminationBlueText.setText(value + "");
    }

    /**
     * Reads register 5: bit 11 of the red value drives the strong silencing switch, and the low
     * byte of each colour fills the coupling rows.
     */
    private void updateRegister5Views(){
        if (registerList.size() == 0)
            return;

        int value;
        // For example, a red value of 0x0A3F has bit 11 set, so the switch turns on.
        value = (registerList.get(5).getRedReg() & 0b100000000000) >> 11;
        if (value == 1)
            this.silencingStrongSwitch.setChecked(true);
        else
            this.silencingStrongSwitch.setChecked(false);

        // The whole low byte is used, so the coupling rows range from 0 to 255; 0x0A3F shows 63.
        value = (registerList.get(5).getRedReg() & 0b11111111);
        this.couplingOptimizationRedText.setText(value + "");

        value = (registerList.get(5).getGreenReg() & 0b11111111);
        this.couplingOptimizationGreenText.setText(value + "");

        value = (registerList.get(5).getBlueReg() & 0b11111111);
        this.couplingOptimizationBlueText.setText(value + "");
    }

    /**
     * Sets each colour slider and its label from bits 0 to 5 of register 0. Higher bits of the
     * word stay as they are in the model and are not shown.
     */
    private void updateRegister0Views(){
        if (registerList.size() == 0)
            return;

        int value;
        // The mask keeps the value within 0 to 63, inside the slider maximum and the percentLabels
        // keys. For example, 0x70 (112) becomes 48 and shows 100.00%.
        value = registerList.get(0).getRedReg() & 0b111111;
        // setProgress can fire onProgressChanged, which would write back into register 0; refresh
        // holds initialized true, so that listener returns early.
        this.currentRedSeekBar.setProgress(value);
        this.currentRedText.setText((String)this.percentLabels.get(value));
        value = registerList.get(0).getRedReg();

        value = registerList.get(0).getGreenReg() & 0b111111;
        this.currentGreenSeekBar.setProgress(value);
        this.currentGreenText.setText((String)this.percentLabels.get(value));
        value = registerList.get(0).getGreenReg();

        value = registerList.get(0).getBlueReg() & 0b111111;
        this.currentBlueSeekBar.setProgress(value);
        this.currentBlueText.setText((String)this.percentLabels.get(value));
        value = registerList.get(0).getBlueReg();

        value = registerList.get(0).getBlueReg();
    }

    @Override
    protected void refresh() {
        // While initialized is true every listener returns at once. This keeps the setProgress and
        // setChecked calls below from writing values back into registerList.
        this.initialized = true;

        // Sets the range to 0 to 63 before any setProgress call, matching the 6-bit field and the
        // keys of percentLabels.
        this.currentRedSeekBar.setMax(0b111111);
        this.currentGreenSeekBar.setMax(0b111111);
        this.currentBlueSeekBar.setMax(0b111111);

        // 刷新寄存器0视图
        this.updateRegister0Views();

        // 刷新寄存器1视图
        this.updateRegister1Views();

        // 刷新寄存器2视图
        this.updateRegister2Views();

        // 刷新寄存器3视图
        this.updateRegister3Views();

        // 刷新寄存器5视图
        this.updateRegister5Views();

        // Clearing the flag afterwards lets later user edits reach the registers. If an update
        // method throws before this line, the flag stays true and the listeners keep returning
        // early.
        this.initialized = false;
    }

    /**
     * Inflates and wires the layout once and keeps it in the inherited view field. Later calls
     * reuse the same view tree, so edits already shown in it are kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation, findViews must run before setupListeners and refresh, because both
        // use the fields it fills.
        if (this.view == null){
            this.view = inflater.inflate(R.layout.device_chip_sm16380_common, container, false);

            this.findViews(this.view);
            this.setupListeners();

            // Fills the widgets from registerList right after the listeners are attached; the
            // initialized flag set inside refresh keeps those listeners from writing.
            this.refresh();
        }
        else{
            // A reused view may still be attached to the container of an earlier creation. Android
            // lets a view have only one parent, so it is detached here before it is returned to be
            // attached again.
            ViewGroup parent = (ViewGroup)this.view.getParent();
            if (parent != null){
                parent.removeView(view);
            }
        }

        return this.view;
    }

    /**
     * Binds every field to its layout id. Each Row id is also a case label that onClick switches
     * on, and the matching id ending in _tv is the text that shows the value.
     */
    protected void findViews(View v) {
        this.silencingVoltage1RedRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_red);
        this.silencingVoltage1RedText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_red_tv);

        this.silencingVoltage1GreenRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_green);
        this.silencingVoltage1GreenText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_green_tv);

        this.silencingVoltage1BlueRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_blue);
        this.silencingVoltage1BlueText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_blue_tv);

        this.silencingVoltage2RedRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_red);
        this.silencingVoltage2RedText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_red_tv);

        this.silencingVoltage2GreenRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_green);
        this.silencingVoltage2GreenText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_green_tv);

        this.silencingVoltage2BlueRow = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_blue);
        this.silencingVoltage2BlueText = v.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_blue_tv);

        this.silencingStrongSwitch = v.findViewById(R.id.settings_parameter_chip_setting_silencing_strong_cb);

        this.firstLineLevelRedRow = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        this.firstLineLevelRedText = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);

        this.firstLineLevelGreenRow = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        this.firstLineLevelGreenText = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);

        this.firstLineLevelBlueRow = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        this.firstLineLevelBlueText = v.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);

        this.lowColorCompensationRedRow = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        this.lowColorCompensationRedText = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);

        this.lowColorCompensationGreenRow = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        this.lowColorCompensationGreenText = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);

        this.lowColorCompensationBlueRow = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        this.lowColorCompensationBlueText = v.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);

        this.crossEliminationRedRow = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red);
        this.crossEliminationRedText = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_red_tv);

        this.crossEliminationGreenRow = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green);
        this.crossEliminationGreenText = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_green_tv);

        this.crossEliminationBlueRow = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue);
        this.crossEliminationBlueText = v.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_blue_tv);

        this.lowAshLevelRedRow = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_red);
        this.lowAshLevelRedText = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_red_tv);

        this.lowAshLevelGreenRow = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_green);
        this.lowAshLevelGreenText = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_green_tv);

        this.lowAshLevelBlueRow = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_blue);
        this.lowAshLevelBlueText = v.findViewById(R.id.settings_parameter_chip_setting_low_ash_level_blue_tv);

        this.couplingOptimizationRedRow = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_red);
        this.couplingOptimizationRedText = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_red_tv);

        this.couplingOptimizationGreenRow = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_green);
        this.couplingOptimizationGreenText = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_green_tv);

        this.couplingOptimizationBlueRow = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_blue);
        this.couplingOptimizationBlueText = v.findViewById(R.id.settings_parameter_chip_setting_coupling_optimization_blue_tv);

        this.energySavingSwitch = v.findViewById(R.id.settings_parameter_chip_setting_energy_saving_switch_cb);
        this.mode1Button = v.findViewById(R.id.settings_parameter_chip_setting_mode1);
        this.mode2Button = v.findViewById(R.id.settings_parameter_chip_setting_mode2);

        this.currentRedSeekBar = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        this.currentGreenSeekBar = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        this.currentBlueSeekBar = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);

        this.currentRedText = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        this.currentGreenText = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        this.currentBlueText = v.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Attaches listeners once findViews has filled the fields. The numeric rows all go to this
     * fragment's onClick, while switches, mode buttons and sliders each get their own listener
     * field.
     */
    protected void setupListeners() {
        this.silencingVoltage1RedRow.setOnClickListener(this);
        this.silencingVoltage1GreenRow.setOnClickListener(this);
        this.silencingVoltage1BlueRow.setOnClickListener(this);
        this.silencingVoltage2RedRow.setOnClickListener(this);
        this.silencingVoltage2GreenRow.setOnClickListener(this);
        this.silencingVoltage2BlueRow.setOnClickListener(this);
        this.firstLineLevelRedRow.setOnClickListener(this);
        this.firstLineLevelGreenRow.setOnClickListener(this);
        this.firstLineLevelBlueRow.setOnClickListener(this);
        this.lowColorCompensationRedRow.setOnClickListener(this);
        this.lowColorCompensationGreenRow.setOnClickListener(this);
        this.lowColorCompensationBlueRow.setOnClickListener(this);
        this.crossEliminationRedRow.setOnClickListener(this);
        this.crossEliminationGreenRow.setOnClickListener(this);
        this.crossEliminationBlueRow.setOnClickListener(this);
        this.lowAshLevelRedRow.setOnClickListener(this);
        this.lowAshLevelGreenRow.setOnClickListener(this);
        this.lowAshLevelBlueRow.setOnClickListener(this);
        this.couplingOptimizationRedRow.setOnClickListener(this);
        this.couplingOptimizationGreenRow.setOnClickListener(this);
        this.couplingOptimizationBlueRow.setOnClickListener(this);

        // The switch and mode listeners write one bit into all three colour values of a register,
        // whereas each row edit changes a single colour.
        this.silencingStrongSwitch.setOnCheckedChangeListener(this.silencingStrongListener);
        this.energySavingSwitch.setOnCheckedChangeListener(this.energySavingListener);
        this.mode1Button.setOnClickListener(this.mode1Listener);
        this.mode2Button.setOnClickListener(this.mode2Listener);

        this.currentRedSeekBar.setOnSeekBarChangeListener(this.currentRedSeekListener);
        this.currentGreenSeekBar.setOnSeekBarChangeListener(this.currentGreenSeekListener);
        this.currentBlueSeekBar.setOnSeekBarChangeListener(this.currentBlueSeekListener);
    }

    /**
     * Opens CommonSelectorActivity for the tapped row, passing its title, the back title and a
     * list of choices built from the field's range and current value. The request code identifies
     * the row, and handleActivityResult uses the same code to find the register field to update.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case follows one pattern: a title string, the inherited fillSelectorItems over
            // the field's full range, then a request code unique to that row and colour.
            case R.id.settings_parameter_chip_setting_silencing_voltage1_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                // The current value is taken from the row text, not the register. It depends on
                // the text holding a decimal number, as refresh and handleActivityResult write it;
                // any other text makes parseInt throw NumberFormatException.
                int current = Integer.parseInt(this.silencingVoltage1RedText.getText().toString());
                // The range 0 to 7 matches the three bits, 10 to 12 of register 2, that this row
                // edits.
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                // Request code 0 pairs with case 0 of handleActivityResult; the two must stay in
                // step when rows are added or renumbered.
                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 0);
            }
            break;

            case R.id.settings_parameter_chip_setting_silencing_voltage1_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.silencingVoltage1GreenText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 1);
            }
            break;

            case R.id.settings_parameter_chip_setting_silencing_voltage1_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.silencingVoltage1BlueText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 2);
            }
            break;

            case R.id.settings_parameter_chip_setting_silencing_voltage2_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.silencingVoltage2RedText.getText().toString());
                // The range is 0 to 15 here because silencing voltage 2 takes four bits, 2 to 5,
                // of register 1.
                this.fillSelectorItems(0, 15, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 3);
            }
            break;

            case R.id.settings_parameter_chip_setting_silencing_voltage2_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.silencingVoltage2GreenText.getText().toString());
                this.fillSelectorItems(0, 15, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 4);
            }
            break;

            case R.id.settings_parameter_chip_setting_silencing_voltage2_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_time));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.silencingVoltage2BlueText.getText().toString());
                this.fillSelectorItems(0, 15, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 5);
            }
            break;

            case R.id.settings_parameter_chip_setting_first_line_level_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.firstLineLevelRedText.getText().toString());
                // First line level uses three bits, 5 to 7 of register 2, hence 0 to 7; codes 6 to
                // 8 serve red, green and blue.
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 6);
            }
            break;

            case R.id.settings_parameter_chip_setting_first_line_level_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.firstLineLevelGreenText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 7);
            }
            break;

            case R.id.settings_parameter_chip_setting_first_line_level_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.firstLineLevelBlueText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 8);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowColorCompensationRedText.getText().toString());
                // Two bits, 13 and 14 of register 3, allow only 0 to 3. Request codes for this
                // group start at 12.
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 12);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowColorCompensationGreenText.getText().toString());
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 13);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowColorCompensationBlueText.getText().toString());
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 14);
            }
            break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.crossEliminationRedText.getText().toString());
                // Three bits, 4 to 6 of register 3, allow 0 to 7.
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 15);
            }
            break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.crossEliminationGreenText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 16);
            }
            break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.crossEliminationBlueText.getText().toString());
                this.fillSelectorItems(0, 7, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 17);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_ash_level_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_gray_level_uniformity));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowAshLevelRedText.getText().toString());
                // Two bits, 0 and 1 of register 1, allow 0 to 3.
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 18);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_ash_level_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_gray_level_uniformity));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowAshLevelGreenText.getText().toString());
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 19);
            }
            break;

            case R.id.settings_parameter_chip_setting_low_ash_level_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_gray_level_uniformity));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.lowAshLevelBlueText.getText().toString());
                this.fillSelectorItems(0, 3, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 20);
            }
            break;

            case R.id.settings_parameter_chip_setting_coupling_optimization_red:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.couplingOptimizationRedText.getText().toString());
                // 0b11111111 is 255, the full low byte of register 5 that this row edits.
                this.fillSelectorItems(0, 0b11111111, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 21);
            }
            break;

            case R.id.settings_parameter_chip_setting_coupling_optimization_green:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.couplingOptimizationGreenText.getText().toString());
                this.fillSelectorItems(0, 0b11111111, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 22);
            }
            break;

            case R.id.settings_parameter_chip_setting_coupling_optimization_blue:
            {
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_coupling_optimization));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                ArrayList list = new ArrayList();
                int current = Integer.parseInt(this.couplingOptimizationBlueText.getText().toString());
                this.fillSelectorItems(0, 0b11111111, current, list);
                map.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(this.getActivity(), CommonSelectorActivity.class, map, 23);
            }
            break;
        }
    }

    /**
     * Takes the choice from the selector opened in onClick and writes it into both the row text
     * and the matching bit field of one colour value. Each case clears the field with the inverted
     * mask and ORs in the new value shifted into position, so every other bit of the word stays as
     * it was.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed selection changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        SelectorItemModel item;
        switch (requestCode){
            case 0:
            {
                // The selector returns its choice under SelectedItem. The name becomes the row
                // text, and getValue supplies the number written into the register.
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                // When the picked name equals the displayed text, the method returns and the
                // register is left as it was.
                if (item.getName().equals(this.silencingVoltage1RedText.getText()))
                    return;
                this.silencingVoltage1RedText.setText(item.getName());

                // Worked example for code 0: a red value of 0x1C23 (7203) with 2 picked. Clearing
                // bits 10 to 12 leaves 35, and 2 shifted by 10 is 2048, so the stored value is
                // 2083 (0x0823). The value must fit three bits, as the 0 to 7 selector range
                // provides, or it would spill into bit 13 and above.
                int value = item.getValue();
                value <<= 10;
                int reg = (registerList.get(2).getRedReg() & ~0b1110000000000) | value;
                registerList.get(2).setRedReg(reg);
            }
            break;

            case 1:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.silencingVoltage1GreenText.getText()))
                    return;
                this.silencingVoltage1GreenText.setText(item.getName());

                int value = item.getValue();
                value <<= 10;
                int reg = (registerList.get(2).getGreenReg() & ~0b1110000000000) | value;
                registerList.get(2).setGreenReg(reg);
            }
            break;

            case 2:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.silencingVoltage1BlueText.getText()))
                    return;
                this.silencingVoltage1BlueText.setText(item.getName());

                int value = item.getValue();
                value <<= 10;
                int reg = (registerList.get(2).getBlueReg() & ~0b1110000000000) | value;
                registerList.get(2).setBlueReg(reg);
            }
            break;

            case 3:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.silencingVoltage2RedText.getText()))
                    return;
                this.silencingVoltage2RedText.setText(item.getName());

                int value = item.getValue();
                // Silencing voltage 2 lives in bits 2 to 5 of register 1. With 86 in the register
                // and 9 picked, 86 & ~0b111100 is 66 and 9 << 2 is 36, so the result is 102, and
                // the low-grey bits 0b10 survive.
                value <<= 2;
                int reg = (registerList.get(1).getRedReg() & ~0b111100) | value;
                registerList.get(1).setRedReg(reg);
            }
            break;

            case 4:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.silencingVoltage2GreenText.getText()))
                    return;
                this.silencingVoltage2GreenText.setText(item.getName());

                int value = item.getValue();
                value <<= 2;
                int reg = (registerList.get(1).getGreenReg() & ~0b111100) | value;
                registerList.get(1).setGreenReg(reg);
            }
            break;

            case 5:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.silencingVoltage2BlueText.getText()))
                    return;
                this.silencingVoltage2BlueText.setText(item.getName());

                int value = item.getValue();
                value <<= 2;
                int reg = (registerList.get(1).getBlueReg() & ~0b111100) | value;
                registerList.get(1).setBlueReg(reg);
            }
            break;

            case 6:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.firstLineLevelRedText.getText()))
                    return;
                this.firstLineLevelRedText.setText(item.getName());

                int value = item.getValue();
                // First line level goes to bits 5 to 7 of register 2, the same word as silencing
                // voltage 1 at bits 10 to 12; the separate masks keep the two fields apart.
                value <<= 5;
                int reg = (registerList.get(2).getRedReg() & ~0b11100000) | value;
                registerList.get(2).setRedReg(reg);
            }
            break;

            case 7:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.firstLineLevelGreenText.getText()))
                    return;
                this.firstLineLevelGreenText.setText(item.getName());

                int value = item.getValue();
                value <<= 5;
                int reg = (registerList.get(2).getGreenReg() & ~0b11100000) | value;
                registerList.get(2).setGreenReg(reg);
            }
            break;

            case 8:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.firstLineLevelBlueText.getText()))
                    return;
                this.firstLineLevelBlueText.setText(item.getName());

                int value = item.getValue();
                value <<= 5;
                int reg = (registerList.get(2).getBlueReg() & ~0b11100000) | value;
                registerList.get(2).setBlueReg(reg);
            }
            break;

            case 12:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowColorCompensationRedText.getText()))
                    return;
                this.lowColorCompensationRedText.setText(item.getName());

                int value = item.getValue();
                // Shift 13 places the two-bit choice at bits 13 and 14 of register 3; picking 3
                // sets 0x6000.
                value <<= 13;
                int reg = (registerList.get(3).getRedReg() & ~0b110000000000000) | value;
                registerList.get(3).setRedReg(reg);
            }
            break;

            case 13:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowColorCompensationGreenText.getText()))
                    return;
                this.lowColorCompensationGreenText.setText(item.getName());

                int value = item.getValue();
                value <<= 13;
                int reg = (registerList.get(3).getGreenReg() & ~0b110000000000000) | value;
                registerList.get(3).setGreenReg(reg);
            }
            break;

            case 14:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowColorCompensationBlueText.getText()))
                    return;
                this.lowColorCompensationBlueText.setText(item.getName());

                int value = item.getValue();
                value <<= 13;
                int reg = (registerList.get(3).getBlueReg() & ~0b110000000000000) | value;
                registerList.get(3).setBlueReg(reg);
            }
            break;

            case 15:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.crossEliminationRedText.getText()))
                    return;
                // These cases read the value before updating the text and shift it inline, which
                // gives the same register result as the cases above.
                int value = item.getValue();
                this.crossEliminationRedText.setText(item.getName());

                // For example, a red value of 0x6050 with 2 picked clears bits 4 to 6 to give
                // 0x6000, then adds 0x20, storing 0x6020.
                int reg = (registerList.get(3).getRedReg() & ~0b1110000) | (value << 4);
                registerList.get(3).setRedReg(reg);
            }
            break;

            case 16:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.crossEliminationGreenText.getText()))
                    return;
                int value = item.getValue();
                this.crossEliminationGreenText.setText(item.getName());

                int reg = (registerList.get(3).getGreenReg() & ~0b1110000) | (value << 4);
                registerList.get(3).setGreenReg(reg);
            }
            break;

            case 17:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.crossEliminationBlueText.getText()))
                    return;
                int value = item.getValue();
                this.crossEliminationBlueText.setText(item.getName());

                int reg = (registerList.get(3).getBlueReg() & ~0b1110000) | (value << 4);
                registerList.get(3).setBlueReg(reg);
            }
            break;

            case 18:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowAshLevelRedText.getText()))
                    return;
                int value = item.getValue();
                this.lowAshLevelRedText.setText(item.getName());

                // Bits 0 and 1 need no shift. Only those two bits are cleared, so silencing
                // voltage 2 in bits 2 to 5 of the same word survives.
                int reg = (registerList.get(1).getRedReg() & ~0b11) | value;
                registerList.get(1).setRedReg(reg);
            }
            break;

            case 19:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowAshLevelGreenText.getText()))
                    return;
                int value = item.getValue();
                this.lowAshLevelGreenText.setText(item.getName());

                int reg = (registerList.get(1).getGreenReg() & ~0b11) | value;
                registerList.get(1).setGreenReg(reg);
            }
            break;

            case 20:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.lowAshLevelBlueText.getText()))
                    return;
                int value = item.getValue();
                this.lowAshLevelBlueText.setText(item.getName());

                int reg = (registerList.get(1).getBlueReg() & ~0b11) | value;
                registerList.get(1).setBlueReg(reg);
            }
            break;

            case 21:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.couplingOptimizationRedText.getText()))
                    return;
                int value = item.getValue();
                this.couplingOptimizationRedText.setText(item.getName());

                // Replaces the whole low byte of register 5; bit 11, the strong silencing flag,
                // sits above the mask and is kept. For example, 0x0A3F with 200 picked becomes
                // 0x0AC8.
                int reg = (registerList.get(5).getRedReg() & ~0b11111111) | value;
                registerList.get(5).setRedReg(reg);
            }
            break;

            case 22:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.couplingOptimizationGreenText.getText()))
                    return;
                int value = item.getValue();
                this.couplingOptimizationGreenText.setText(item.getName());

                int reg = (registerList.get(5).getGreenReg() & ~0b11111111) | value;
                registerList.get(5).setGreenReg(reg);
            }
            break;

            case 23:
            {
                item = (SelectorItemModel)data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(this.couplingOptimizationBlueText.getText()))
                    return;
                int value = item.getValue();
                this.couplingOptimizationBlueText.setText(item.getName());

                int reg = (registerList.get(5).getBlueReg() & ~0b11111111) | value;
                registerList.get(5).setBlueReg(reg);
            }
            break;
        }
    }

    /**
     * Writes the switch state into bit 11 of all three colour values of register 1, leaving their
     * other bits as they are.
     */
    private SwitchView.CheckedChangeListener register1Bit11Listener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Skips the write while refresh is updating the widgets.
            if (initialized)
                return;
            // For example, checking the switch with a red value of 0x0005 gives shift 0x0800 and
            // result 0x0805; unchecking clears bit 11 and gives 0x0005 again.
            int value = isChecked ? 1 : 0;
            int shift = value << 11;
            int mask = ~(1 << 11);

            int reg = registerList.get(1).getRedReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setRedReg(reg);

            reg = registerList.get(1).getGreenReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setGreenReg(reg);

            reg = registerList.get(1).getBlueReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setBlueReg(reg);
        }
    };

    /**
     * Same pattern for bit 15 of register 2 in all three colours. The mask ~(1 << 15) leaves the
     * three-bit fields at bits 10 to 12 and 5 to 7 untouched.
     */
    private SwitchView.CheckedChangeListener register2Bit15Listener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized)
                return;
            int value = isChecked ? 1 : 0;
            int shift = value << 15;
            int mask = ~(1 << 15);

            int reg = registerList.get(2).getRedReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setRedReg(reg);

            reg = registerList.get(2).getGreenReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setGreenReg(reg);

            reg = registerList.get(2).getBlueReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setBlueReg(reg);
        }
    };

    /**
     * Writes bit 11 of register 5 in every colour, the bit updateRegister5Views reads from the red
     * value. The low byte used by the coupling rows is left untouched.
     */
    private SwitchView.CheckedChangeListener silencingStrongListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            int shift = value << 11;
            int mask = ~(0x01 << 11);

            int reg = registerList.get(5).getRedReg();
            reg = (reg & mask) | shift;
            registerList.get(5).setRedReg(reg);

            reg = registerList.get(5).getGreenReg();
            reg = (reg & mask) | shift;
            registerList.get(5).setGreenReg(reg);

            reg = registerList.get(5).getBlueReg();
            reg = (reg & mask) | shift;
            registerList.get(5).setBlueReg(reg);
        }
    };

    /**
     * Performs the same bit 11 update of register 1 as register1Bit11Listener; 0x01 << 11 builds
     * the same mask as 1 << 11.
     */
    private SwitchView.CheckedChangeListener register1Bit11SecondListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            int shift = value << 11;
            int mask = ~(0x01 << 11);

            int reg = registerList.get(1).getRedReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setRedReg(reg);

            reg = registerList.get(1).getGreenReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setGreenReg(reg);

            reg = registerList.get(1).getBlueReg();
            reg = (reg & mask) | shift;
            registerList.get(1).setBlueReg(reg);
        }
    };

    // 节能开关，0：不启用；1：启用
    private SwitchView.CheckedChangeListener energySavingListener = new SwitchView.CheckedChangeListener() {
        // Puts the energy saving state in bit 1 of register 2 for all three colours, so the red
        // value that updateRegister2Views reads matches the other two.
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized)
                return;

            int value = isChecked ? 1 : 0;
            int shift = value << 1;
            // ~0b10 clears only bit 1, so the mode bit 0 beside it is kept: 0b11 with the switch
            // turned off becomes 0b01.
            int mask = ~(0b10);

            int reg = registerList.get(2).getRedReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setRedReg(reg);

            reg = registerList.get(2).getGreenReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setGreenReg(reg);

            reg = registerList.get(2).getBlueReg();
            reg = (reg & mask) | shift;
            registerList.get(2).setBlueReg(reg);
        }
    };


    /**
     * Selects mode 1 by highlighting its button and clearing bit 0 of register 2 in every colour;
     * clicking it again just rewrites the same state.
     */
    private View.OnClickListener mode1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (initialized)
                return;

            mode2Button.setBackgroundResource(R.drawable.btn_bg_gray);
            mode1Button.setBackgroundResource(R.drawable.common_btn_bg_gray);

            // ~1 clears only bit 0, so energy saving at bit 1 and the other register 2 fields keep
            // their values.
            int mask = ~1;

            int reg = registerList.get(2).getRedReg();
            reg = reg & mask;
            registerList.get(2).setRedReg(reg);

            reg = registerList.get(2).getGreenReg();
            reg = reg & mask;
            registerList.get(2).setGreenReg(reg);

            reg = registerList.get(2).getBlueReg();
            reg = reg & mask;
            registerList.get(2).setBlueReg(reg);
        }
    };

    /**
     * Selects mode 2 by highlighting its button and setting bit 0 of register 2 in every colour.
     */
    private View.OnClickListener mode2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (initialized)
                return;

            mode2Button.setBackgroundResource(R.drawable.common_btn_bg_gray);
            mode1Button.setBackgroundResource(R.drawable.btn_bg_gray);

            int mask = ~1;

            int reg = registerList.get(2).getRedReg();
            reg = reg & mask;
            // Clearing and then OR-ing 1 sets bit 0 whatever it held before: 0b10 becomes 0b11.
            reg |= 1;
            registerList.get(2).setRedReg(reg);

            reg = registerList.get(2).getGreenReg();
            reg = reg & mask;
            reg |= 1;
            registerList.get(2).setGreenReg(reg);

            reg = registerList.get(2).getBlueReg();
            reg = reg & mask;
            reg |= 1;
            registerList.get(2).setBlueReg(reg);
        }
    };

    /**
     * On every progress change, from a drag or from setProgress, this updates the red label and
     * bits 0 to 5 of the red value in register 0, so the register follows the slider as it moves.
     */
    private SeekBar.OnSeekBarChangeListener currentRedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The setProgress call in updateRegister0Views lands here, and this flag stops it from
            // writing back.
            if (initialized)
                return;

            // i lies between 0 and 63 once refresh has set the maximum to 63, so the lookup finds
            // a label.
            currentRedText.setText((String)percentLabels.get(i));

            // For example, a red value of 0xC8 (200) with the slider at 48: 200 & ~63 is 192, OR
            // 48 gives 240, and the label shows 100.00%.
            int mask = ~0b111111;
            int reg = registerList.get(0).getRedReg();
            reg = (reg & mask) | i;
            registerList.get(0).setRedReg(reg);
        }

        // Touch start and stop need no action, because the register is written on each progress
        // change.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Works like the red slider but uses the green label and the green value of register 0.
     */
    private SeekBar.OnSeekBarChangeListener currentGreenSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (initialized)
                return;

            currentGreenText.setText((String)percentLabels.get(i));

            int mask = ~0b111111;
            int reg = registerList.get(0).getGreenReg();
            reg = (reg & mask) | i;
            registerList.get(0).setGreenReg(reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same again for blue; each slider writes only its own colour's value, so the three never
     * change one another.
     */
    private SeekBar.OnSeekBarChangeListener currentBlueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (initialized)
                return;

            currentBlueText.setText((String)percentLabels.get(i));

            int mask = ~0b111111;
            int reg = registerList.get(0).getBlueReg();
            reg = (reg & mask) | i;
            registerList.get(0).setBlueReg(reg);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
