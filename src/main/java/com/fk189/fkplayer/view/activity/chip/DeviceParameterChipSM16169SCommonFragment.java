/*
 * Presents and edits the per-colour register settings of one LED driver chip as switches, seek
 * bars and selector rows, working on the first two ChipRegisterModel entries of the inherited
 * registerList, each holding a red, green and blue register. refresh() reads bit fields out of
 * those registers into the widgets, with the inherited initialized flag raised so the widget
 * listeners stay idle during the load. Switch and seek bar listeners then mask out one field and
 * OR in the new value at once. Row clicks open CommonSelectorActivity with a request code from 0
 * to 6, and handleActivityResult writes the returned value into the matching field.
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
import java.util.Map;

import app.util.ActivityUtils;

/**
 * Register 0 carries the current gain and enhance bit per colour; register 1 carries silencing
 * voltage, cross elimination level and switch, low colour compensation and horizontal stripes per
 * colour.
 */
public class DeviceParameterChipSM16169SCommonFragment extends DeviceParameterChipBaseFragment {

    /**
     * Clickable rows that open the selector, each paired with the text view that shows the field's
     * current number and is parsed back when the row is clicked.
     */
    private LinearLayout silencingVoltageRedLayout;
    private TextView silencingVoltageRedText;
    private LinearLayout silencingVoltageGreenLayout;
    private TextView silencingVoltageGreenText;
    private LinearLayout silencingVoltageBlueLayout;
    private TextView silencingVoltageBlueText;

    /**
     * Each toggles bit 6 of its colour's register in entry 0.
     */
    private SwitchView enhanceRedSwitch;
    private SwitchView enhanceGreenSwitch;
    private SwitchView enhanceBlueSwitch;

    /**
     * Each toggles bit 15 of its colour's register in entry 1.
     */
    private SwitchView horizontalStripesRedSwitch;
    private SwitchView horizontalStripesGreenSwitch;
    private SwitchView horizontalStripesBlueSwitch;

    /**
     * Rows and labels for the three-bit field at bits 12-14 of entry 1, one per colour.
     */
    private LinearLayout lowColorCompensationRedLayout;
    private TextView lowColorCompensationRedText;
    private LinearLayout lowColorCompensationGreenLayout;
    private TextView lowColorCompensationGreenText;
    private LinearLayout lowColorCompensationBlueLayout;
    private TextView lowColorCompensationBlueText;

    /**
     * One switch and one level row cover all three colours: the listener and the level result
     * write the same value into the red, green and blue registers of entry 1.
     */
    private SwitchView crossEliminationSwitch;
    private LinearLayout crossEliminationLevelLayout;
    private TextView crossEliminationLevelText;

    /**
     * Bound and given this fragment as click listener, but onClick has no case for their ids, so
     * their clicks end in the default branch.
     */
    private TextView mode1Text;
    private TextView mode2Text;
    private TextView mode3Text;
    private TextView mode4Text;
    private TextView manualText;

    /**
     * Set to a maximum of 63 in refresh, so with the default minimum of 0 the progress always fits
     * the six-bit gain field and has a label in percentLabels.
     */
    private SeekBar redCurrentSeekBar;
    private SeekBar greenCurrentSeekBar;
    private SeekBar blueCurrentSeekBar;

    /**
     * Show the percentLabels entry for the matching seek bar's progress.
     */
    private TextView redCurrentText;
    private TextView greenCurrentText;
    private TextView blueCurrentText;

    // Current gain step (0..63) to its percentage label
    private Map percentLabels = new HashMap<Integer, String>() {{
        // Keys run from 0 to 63 with no gaps, one per seek bar position; for example a progress of
        // 31 shows "50.0%".
        put(0, "1.6%");
        put(1, "3.1%");
        put(2, "4.7%");
        put(3, "6.3%");
        put(4, "7.8%");
        put(5, "9.4%");
        put(6, "10.9%");
        put(7, "12.5%");
        put(8, "14.1%");
        put(9, "15.6%");

        put(10, "17.2%");
        put(11, "18.8%");
        put(12, "20.3%");
        put(13, "21.9%");
        put(14, "23.4%");
        put(15, "25.0%");
        put(16, "26.6%");
        put(17, "28.1%");
        put(18, "29.7%");
        put(19, "31.3%");

        put(20, "32.8%");
        put(21, "34.4%");
        put(22, "35.9%");
        put(23, "37.5%");
        put(24, "39.1%");
        put(25, "40.6%");
        put(26, "42.2%");
        put(27, "43.8%");
        put(28, "45.3%");
        put(29, "46.9%");

        put(30, "48.4%");
        put(31, "50.0%");
        put(32, "51.6%");
        put(33, "53.1%");
        put(34, "54.7%");
        put(35, "56.3%");
        put(36, "57.8%");
        put(37, "59.4%");
        put(38, "60.9%");
        put(39, "62.5%");

        put(40, "64.1%");
        put(41, "65.6%");
        put(42, "67.2%");
        put(43, "68.8%");
        put(44, "70.3%");
        put(45, "71.9%");
        put(46, "73.4%");
        put(47, "75.0%");
        put(48, "76.6%");
        put(49, "78.1%");

        put(50, "79.7%");
        put(51, "81.3%");
        put(52, "82.8%");
        put(53, "84.4%");
        put(54, "85.9%");
        put(55, "87.5%");
        put(56, "89.1%");
        put(57, "90.6%");
        put(58, "92.2%");
        put(59, "93.8%");

        put(60, "95.3%");
        put(61, "96.9%");
        put(62, "98.4%");
        // The top key matches the seek bar maximum of 63 set in refresh.
        put(63, "100.0%");
    }};

    /**
     * Writes the enhance switch state into bit 6 of red register 0, leaving the gain bits 0-5 and
     * all higher bits as they were.
     */
    private SwitchView.CheckedChangeListener enhanceRedListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // refresh raises initialized while it calls setChecked, so this return keeps the load
            // from writing back into the register it is reading.
            if (initialized) {
                return;
            }

            // Clear bit 6, then OR in the switch state; for example red register 0x25 with the
            // switch turned on gives 0x25 | 0x40 = 0x65, and turned off gives 0x25 again.
            int oldBit = ((ChipRegisterModel) registerList.get(0)).getRedReg() & ~0x40;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(0)).setRedReg(oldBit | (newBit << 6));
        }
    };

    /**
     * Same as the red listener, on the green register of entry 0.
     */
    private SwitchView.CheckedChangeListener enhanceGreenListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int oldBit = ((ChipRegisterModel) registerList.get(0)).getGreenReg() & ~0x40;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(0)).setGreenReg(oldBit | (newBit << 6));
        }
    };

    /**
     * Same as the red listener, on the blue register of entry 0.
     */
    private SwitchView.CheckedChangeListener enhanceBlueListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int oldBit = ((ChipRegisterModel) registerList.get(0)).getBlueReg() & ~0x40;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(0)).setBlueReg(oldBit | (newBit << 6));
        }
    };

    /**
     * Writes the horizontal stripes switch into bit 15 of red register 1; for example 0x0003
     * turned on becomes 0x8003.
     */
    private SwitchView.CheckedChangeListener horizontalStripesRedListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int oldBit = ((ChipRegisterModel) registerList.get(1)).getRedReg() & ~0x8000;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(1)).setRedReg(oldBit | (newBit << 15));
        }
    };

    /**
     * Same as the red stripes listener, on the green register of entry 1.
     */
    private SwitchView.CheckedChangeListener horizontalStripesGreenListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int oldBit = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & ~0x8000;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(1)).setGreenReg(oldBit | (newBit << 15));
        }
    };

    /**
     * Same as the red stripes listener, on the blue register of entry 1.
     */
    private SwitchView.CheckedChangeListener horizontalStripesBlueListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int oldBit = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & ~0x8000;
            int newBit = isChecked ? 1 : 0;
            ((ChipRegisterModel) registerList.get(1)).setBlueReg(oldBit | (newBit << 15));
        }
    };

    /**
     * A single switch drives bit 11 of all three colour registers in entry 1, so the colours never
     * hold different cross elimination states after a user change.
     */
    private SwitchView.CheckedChangeListener crossEliminationListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (initialized) {
                return;
            }

            int newBit = isChecked ? 1 : 0;

            // Each colour repeats the same clear and set; for example 0x0003 with the switch on
            // becomes 0x0803.
            int oldBit1 = ((ChipRegisterModel) registerList.get(1)).getRedReg() & ~0x800;
            ((ChipRegisterModel) registerList.get(1)).setRedReg(oldBit1 | (newBit << 11));

            int oldBit2 = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & ~0x800;
            ((ChipRegisterModel) registerList.get(1)).setGreenReg(oldBit2 | (newBit << 11));

            int oldBit3 = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & ~0x800;
            ((ChipRegisterModel) registerList.get(1)).setBlueReg(oldBit3 | (newBit << 11));
        }
    };

    /**
     * Updates the red gain label and the low six bits of red register 0 on each progress change,
     * whether from the user or from code outside refresh.
     */
    private SeekBar.OnSeekBarChangeListener redCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            // The cast holds because every value in percentLabels is a String and progress stays
            // within the 0..63 keys.
            redCurrentText.setText((CharSequence) percentLabels.get(progress));

            // Clear bits 0-5 and OR in the progress; for example register 0x65 moved to 10 gives
            // 0x40 | 10 = 0x4A, keeping the enhance bit.
            int oldBit = ((ChipRegisterModel) registerList.get(0)).getRedReg() & ~0x3f;
            ((ChipRegisterModel) registerList.get(0)).setRedReg(oldBit | progress);
        }

        // Only progress changes carry a value, so the touch start and stop callbacks do nothing.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same as the red current listener, on the green label and green register of entry 0.
     */
    private SeekBar.OnSeekBarChangeListener greenCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            greenCurrentText.setText((CharSequence) percentLabels.get(progress));

            int oldBit = ((ChipRegisterModel) registerList.get(0)).getGreenReg() & ~0x3f;
            ((ChipRegisterModel) registerList.get(0)).setGreenReg(oldBit | progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same as the red current listener, on the blue label and blue register of entry 0.
     */
    private SeekBar.OnSeekBarChangeListener blueCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (initialized) {
                return;
            }

            blueCurrentText.setText((CharSequence) percentLabels.get(progress));

            int oldBit = ((ChipRegisterModel) registerList.get(0)).getBlueReg() & ~0x3f;
            ((ChipRegisterModel) registerList.get(0)).setBlueReg(oldBit | progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    // Register 0: bits 0-5 current gain, bit 6 low color compensation enhance
    private void loadCurrentRegulation() {
        // With no registers there is nothing to show, and the widgets keep whatever state they
        // had.
        if (registerList.size() == 0) {
            return;
        }

        // Masking with 0x3f keeps the gain in 0..63, which is both a valid progress and a key of
        // percentLabels.
        int r = ((ChipRegisterModel) registerList.get(0)).getRedReg() & 0x3f;
        redCurrentSeekBar.setProgress(r);
        redCurrentText.setText((CharSequence) percentLabels.get(r));

        // Masking bit 6 and shifting it down gives 0 or 1; for example 0x65 & 0x40 = 0x40, shifted
        // by 6 gives 1, so the switch is checked.
        if (((((ChipRegisterModel) registerList.get(0)).getRedReg() & 0x40) >> 6) == 1) {
            enhanceRedSwitch.setChecked(true);
        } else {
            enhanceRedSwitch.setChecked(false);
        }

        int g = ((ChipRegisterModel) registerList.get(0)).getGreenReg() & 0x3f;
        greenCurrentSeekBar.setProgress(g);
        greenCurrentText.setText((CharSequence) percentLabels.get(g));

        if (((((ChipRegisterModel) registerList.get(0)).getGreenReg() & 0x40) >> 6) == 1) {
            enhanceGreenSwitch.setChecked(true);
        } else {
            enhanceGreenSwitch.setChecked(false);
        }

        int b = ((ChipRegisterModel) registerList.get(0)).getBlueReg() & 0x3f;
        blueCurrentSeekBar.setProgress(b);
        blueCurrentText.setText((CharSequence) percentLabels.get(b));

        if (((((ChipRegisterModel) registerList.get(0)).getBlueReg() & 0x40) >> 6) == 1) {
            enhanceBlueSwitch.setChecked(true);
        } else {
            enhanceBlueSwitch.setChecked(false);
        }
    }

    // Register 1: bits 0-2 silencing voltage, bits 3-5 cross elimination level,
    // bit 11 cross elimination, bits 12-14 low color compensation, bit 15 horizontal stripes
    private void loadSilencingAndStripes() {
        if (registerList.size() == 0) {
            return;
        }

        // The low three bits give a value from 0 to 7, shown as plain text and later parsed by
        // onClick to mark the current selector item.
        int redSilencing = ((ChipRegisterModel) registerList.get(1)).getRedReg() & 0x7;
        silencingVoltageRedText.setText(redSilencing + "");

        // Bits 3-5 shifted down give 0..7; for example 0x1D & 0x38 = 0x18, shifted by 3 gives 3.
        int redCrossLevel = (((ChipRegisterModel) registerList.get(1)).getRedReg() & 0x38) >> 3;
        crossEliminationLevelText.setText(redCrossLevel + "");

        // The shared switch is set from each colour in turn, so after the method it shows the blue
        // register's bit 11.
        if (((((ChipRegisterModel) registerList.get(1)).getRedReg() & 0x800) >> 11) == 1) {
            crossEliminationSwitch.setChecked(true);
        } else {
            crossEliminationSwitch.setChecked(false);
        }

        // Bits 12-14 shifted down by 12 give 0..7; for example 0xD803 & 0x7000 = 0x5000 gives 5.
        int redCompensation = (((ChipRegisterModel) registerList.get(1)).getRedReg() & 0x7000) >> 12;
        lowColorCompensationRedText.setText(redCompensation + "");

        if (((((ChipRegisterModel) registerList.get(1)).getRedReg() & 0x8000) >> 15) == 1) {
            horizontalStripesRedSwitch.setChecked(true);
        } else {
            horizontalStripesRedSwitch.setChecked(false);
        }

        // Green repeats the red decoding on the green register of entry 1.
        int greenSilencing = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & 0x7;
        silencingVoltageGreenText.setText(greenSilencing + "");

        int greenCrossLevel = (((ChipRegisterModel) registerList.get(1)).getGreenReg() & 0x38) >> 3;
        crossEliminationLevelText.setText(greenCrossLevel + "");

        if (((((ChipRegisterModel) registerList.get(1)).getGreenReg() & 0x800) >> 11) == 1) {
            crossEliminationSwitch.setChecked(true);
        } else {
            crossEliminationSwitch.setChecked(false);
        }

        int greenCompensation = (((ChipRegisterModel) registerList.get(1)).getGreenReg() & 0x7000) >> 12;
        lowColorCompensationGreenText.setText(greenCompensation + "");

        if (((((ChipRegisterModel) registerList.get(1)).getGreenReg() & 0x8000) >> 15) == 1) {
            horizontalStripesGreenSwitch.setChecked(true);
        } else {
            horizontalStripesGreenSwitch.setChecked(false);
        }

        // Blue repeats the same decoding on the blue register of entry 1.
        int blueSilencing = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & 0x7;
        silencingVoltageBlueText.setText(blueSilencing + "");

        int blueCrossLevel = (((ChipRegisterModel) registerList.get(1)).getBlueReg() & 0x38) >> 3;
        crossEliminationLevelText.setText(blueCrossLevel + "");

        if (((((ChipRegisterModel) registerList.get(1)).getBlueReg() & 0x800) >> 11) == 1) {
            crossEliminationSwitch.setChecked(true);
        } else {
            crossEliminationSwitch.setChecked(false);
        }

        int blueCompensation = (((ChipRegisterModel) registerList.get(1)).getBlueReg() & 0x7000) >> 12;
        lowColorCompensationBlueText.setText(blueCompensation + "");

        if (((((ChipRegisterModel) registerList.get(1)).getBlueReg() & 0x8000) >> 15) == 1) {
            horizontalStripesBlueSwitch.setChecked(true);
        } else {
            horizontalStripesBlueSwitch.setChecked(false);
        }
    }

    /**
     * Reloads every widget from registerList; call it again whenever the registers change outside
     * this fragment.
     */
    @Override
    protected void refresh() {
        // Must be raised before any setProgress or setChecked below, because those calls fire the
        // listeners, which would otherwise rewrite register bits and labels during the load.
        initialized = true;

        // The maximum is set before loading so a stored gain up to 63 is not clamped by a smaller
        // default maximum.
        redCurrentSeekBar.setMax(63);
        greenCurrentSeekBar.setMax(63);
        blueCurrentSeekBar.setMax(63);

        loadCurrentRegulation();
        loadSilencingAndStripes();

        // Lowered only after both loads finish, so later user changes reach the registers again.
        initialized = false;
    }

    /**
     * Each handled row builds the same title, back title and item list, differing only in the
     * title string, the label parsed for the current value and the request code that
     * handleActivityResult uses to route the answer.
     */
    @Override
    public void onClick(View v) {
        Map data;
        ArrayList<SelectorItemModel> list;

        switch (v.getId()) {
            case R.id.settings_parameter_chip_setting_silencing_voltage_red:
                // The map keys "Title", "BackTitle" and "Data" are what the selector is handed
                // through ActivityUtils.
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                // Fills the list with items from 0 to 7, passing the number parsed from the row's
                // label; the label must hold an integer, as written by refresh or an earlier
                // result, or parseInt throws.
                fillSelectorItems(0, 7,
                        Integer.parseInt(silencingVoltageRedText.getText().toString()), list);

                data.put("Data", list);

                // Request code 0 sends the result back to case 0 in handleActivityResult, which
                // writes the red silencing bits.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 0);
                break;

            case R.id.settings_parameter_chip_setting_silencing_voltage_green:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(silencingVoltageGreenText.getText().toString()), list);

                data.put("Data", list);

                // Request code 1 routes to the green silencing case.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 1);
                break;

            case R.id.settings_parameter_chip_setting_silencing_voltage_blue:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(silencingVoltageBlueText.getText().toString()), list);

                data.put("Data", list);

                // Request code 2 routes to the blue silencing case.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 2);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(lowColorCompensationRedText.getText().toString()), list);

                data.put("Data", list);

                // Request codes 3 to 5 route to the low colour compensation cases for red, green
                // and blue.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 3);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(lowColorCompensationGreenText.getText().toString()), list);

                data.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 4);
                break;

            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(lowColorCompensationBlueText.getText().toString()), list);

                data.put("Data", list);

                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 5);
                break;

            case R.id.settings_parameter_chip_setting_cross_elimination_level:
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_cross_elimination_level));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

                list = new ArrayList<>();
                fillSelectorItems(0, 7,
                        Integer.parseInt(crossEliminationLevelText.getText().toString()), list);

                data.put("Data", list);

                // Request code 6 routes to the level case, which writes all three colours.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 6);
                break;

            default:
                break;
        }
    }

    /**
     * The inflated view is kept in the inherited view field and reused, so binding, listener setup
     * and the first refresh happen only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_sm16169s_common, container, false);

            bindViews(view);
            bindListeners();
            refresh();
        } else {
            // A view can have only one parent in Android, so the kept view is detached from its
            // old container before it is returned for attachment again.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Receives the selector's answer for the request codes set in onClick; cancelled or failed
     * results leave labels and registers untouched.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                // The chosen item comes back as the serializable extra "SelectedItem"; a result
                // without it would leave model0 null and fail on getName.
                SelectorItemModel model0 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // Choosing the value already shown stops here and leaves the register as it is.
                if (model0.getName().equals(silencingVoltageRedText.getText())) {
                    return;
                }

                silencingVoltageRedText.setText(model0.getName());
                // The value is ORed in without masking, so it must fit in bits 0-2; for example
                // red register 0x8805 with value 6 gives 0x8800 | 6 = 0x8806.
                int newBit0 = model0.getValue();
                int oldBit0 = ((ChipRegisterModel) registerList.get(1)).getRedReg() & ~7;
                ((ChipRegisterModel) registerList.get(1)).setRedReg(oldBit0 | newBit0);
                break;

            case 1:
                SelectorItemModel model1 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model1.getName().equals(silencingVoltageGreenText.getText())) {
                    return;
                }

                silencingVoltageGreenText.setText(model1.getName());
                int newBit1 = model1.getValue();
                int oldBit1 = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & ~7;
                ((ChipRegisterModel) registerList.get(1)).setGreenReg(oldBit1 | newBit1);
                break;

            case 2:
                SelectorItemModel model2 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model2.getName().equals(silencingVoltageBlueText.getText())) {
                    return;
                }

                silencingVoltageBlueText.setText(model2.getName());
                int newBit2 = model2.getValue();
                int oldBit2 = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & ~7;
                ((ChipRegisterModel) registerList.get(1)).setBlueReg(oldBit2 | newBit2);
                break;

            case 3:
                SelectorItemModel model3 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model3.getName().equals(lowColorCompensationRedText.getText())) {
                    return;
                }

                lowColorCompensationRedText.setText(model3.getName());
                // Shifting by 12 places the value in bits 12-14; for example value 5 gives 0x5000,
                // and register 0x8803 becomes 0x8803 | 0x5000 = 0xD803.
                int newBit3 = model3.getValue() << 12;
                int oldBit3 = ((ChipRegisterModel) registerList.get(1)).getRedReg() & ~0x7000;
                ((ChipRegisterModel) registerList.get(1)).setRedReg(oldBit3 | newBit3);
                break;

            case 4:
                SelectorItemModel model4 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model4.getName().equals(lowColorCompensationGreenText.getText())) {
                    return;
                }

                lowColorCompensationGreenText.setText(model4.getName());
                int newBit4 = model4.getValue() << 12;
                int oldBit4 = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & ~0x7000;
                ((ChipRegisterModel) registerList.get(1)).setGreenReg(oldBit4 | newBit4);
                break;

            case 5:
                SelectorItemModel model5 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model5.getName().equals(lowColorCompensationBlueText.getText())) {
                    return;
                }

                lowColorCompensationBlueText.setText(model5.getName());
                int newBit5 = model5.getValue() << 12;
                int oldBit5 = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & ~0x7000;
                ((ChipRegisterModel) registerList.get(1)).setBlueReg(oldBit5 | newBit5);
                break;

            // One level value is written to the red, green and blue registers of entry 1, matching
            // the single level row.
            case 6:
                SelectorItemModel model6 = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model6.getName().equals(crossEliminationLevelText.getText())) {
                    return;
                }

                crossEliminationLevelText.setText(model6.getName());
                // Shifting by 3 places the value in bits 3-5; for example level 3 gives 0x18.
                int newBit6 = model6.getValue() << 3;

                // Each colour clears bits 3-5 before ORing in the level, so a register of 0x003F
                // at level 3 becomes 0x0007 | 0x18 = 0x001F.
                int oldBit6 = ((ChipRegisterModel) registerList.get(1)).getRedReg() & ~0x38;
                ((ChipRegisterModel) registerList.get(1)).setRedReg(newBit6 | oldBit6);

                oldBit6 = ((ChipRegisterModel) registerList.get(1)).getGreenReg() & ~0x38;
                ((ChipRegisterModel) registerList.get(1)).setGreenReg(newBit6 | oldBit6);

                oldBit6 = ((ChipRegisterModel) registerList.get(1)).getBlueReg() & ~0x38;
                ((ChipRegisterModel) registerList.get(1)).setBlueReg(newBit6 | oldBit6);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up every widget by id in the inflated layout; it must run before bindListeners and
     * refresh, which use these fields.
     */
    protected void bindViews(View view) {
        silencingVoltageRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_red);
        silencingVoltageRedText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_red_tv);
        silencingVoltageGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_green);
        silencingVoltageGreenText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_green_tv);
        silencingVoltageBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_blue);
        silencingVoltageBlueText = view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage_blue_tv);
        enhanceRedSwitch = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_enhance_red_cb);
        enhanceGreenSwitch = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_enhance_green_cb);
        enhanceBlueSwitch = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_enhance_blue_cb);
        horizontalStripesRedSwitch = view.findViewById(R.id.settings_parameter_chip_setting_horizontal_stripes_red_cb);
        horizontalStripesGreenSwitch = view.findViewById(R.id.settings_parameter_chip_setting_horizontal_stripes_green_cb);
        horizontalStripesBlueSwitch = view.findViewById(R.id.settings_parameter_chip_setting_horizontal_stripes_blue_cb);
        lowColorCompensationRedLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        lowColorCompensationRedText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);
        lowColorCompensationGreenLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        lowColorCompensationGreenText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);
        lowColorCompensationBlueLayout = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        lowColorCompensationBlueText = view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);
        crossEliminationSwitch = view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_cb);
        crossEliminationLevelLayout = view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level);
        crossEliminationLevelText = view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_level_tv);
        mode1Text = view.findViewById(R.id.settings_parameter_chip_setting_mode1);
        mode2Text = view.findViewById(R.id.settings_parameter_chip_setting_mode2);
        mode3Text = view.findViewById(R.id.settings_parameter_chip_setting_mode3);
        mode4Text = view.findViewById(R.id.settings_parameter_chip_setting_mode4);
        manualText = view.findViewById(R.id.settings_parameter_chip_setting_manual);
        redCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        greenCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        blueCurrentSeekBar = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);
        redCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        greenCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        blueCurrentText = view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Rows and mode texts go to onClick, while switches and seek bars get their own listeners that
     * write register bits straight away.
     */
    protected void bindListeners() {
        silencingVoltageRedLayout.setOnClickListener(this);
        silencingVoltageGreenLayout.setOnClickListener(this);
        silencingVoltageBlueLayout.setOnClickListener(this);
        enhanceRedSwitch.setOnCheckedChangeListener(enhanceRedListener);
        enhanceGreenSwitch.setOnCheckedChangeListener(enhanceGreenListener);
        enhanceBlueSwitch.setOnCheckedChangeListener(enhanceBlueListener);
        horizontalStripesRedSwitch.setOnCheckedChangeListener(horizontalStripesRedListener);
        horizontalStripesGreenSwitch.setOnCheckedChangeListener(horizontalStripesGreenListener);
        horizontalStripesBlueSwitch.setOnCheckedChangeListener(horizontalStripesBlueListener);
        lowColorCompensationRedLayout.setOnClickListener(this);
        lowColorCompensationGreenLayout.setOnClickListener(this);
        lowColorCompensationBlueLayout.setOnClickListener(this);
        crossEliminationSwitch.setOnCheckedChangeListener(crossEliminationListener);
        crossEliminationLevelLayout.setOnClickListener(this);
        mode1Text.setOnClickListener(this);
        mode2Text.setOnClickListener(this);
        mode3Text.setOnClickListener(this);
        mode4Text.setOnClickListener(this);
        manualText.setOnClickListener(this);
        redCurrentSeekBar.setOnSeekBarChangeListener(redCurrentListener);
        greenCurrentSeekBar.setOnSeekBarChangeListener(greenCurrentListener);
        blueCurrentSeekBar.setOnSeekBarChangeListener(blueCurrentListener);
    }
}
