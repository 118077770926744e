/*
 * Edits the per-channel bit fields of one LED driver chip's settings screen, packed into three
 * register entries held by the inherited registerList: entry 0 carries current regulation and the
 * second low-color compensation, entry 1 the compensation mode, open-circuit bit and first
 * low-color compensation, and entry 2 the two silencing voltages and energy saving. onCreateView
 * inflates the layout, then bindViews, bindListeners and refresh run in that order; refresh
 * decodes each register into the rows, switches and sliders while the inherited initialized flag
 * is true, so listener callbacks fired during loading write nothing back. Afterwards slider and
 * switch changes clear and rewrite their bits at once, while a tapped row opens
 * CommonSelectorActivity with a request code from 0 to 15 that handleActivityResult maps back to
 * the same field.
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
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import app.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every field here is written in place into registerList entries by masking out a field's bits and
 * OR-ing in the new value, so the bits outside the field always survive an edit.
 */
public class DeviceParameterChipSM16259CommonFragment extends DeviceParameterChipBaseFragment {

    /**
     * Each setting appears as a Title label, a clickable Layout row and a Text view; the Text
     * holds the field's value as a decimal string that onClick parses back with Integer.parseInt
     * to mark the current choice.
     */
    private TextView silencingVoltage1Title;
    private LinearLayout silencingVoltage1RedLayout;
    private TextView silencingVoltage1RedText;
    private LinearLayout silencingVoltage1GreenLayout;
    private TextView silencingVoltage1GreenText;
    private LinearLayout silencingVoltage1BlueLayout;
    private TextView silencingVoltage1BlueText;
    private TextView silencingVoltage2Title;
    private LinearLayout silencingVoltage2RedLayout;
    private TextView silencingVoltage2RedText;
    private LinearLayout silencingVoltage2GreenLayout;
    private TextView silencingVoltage2GreenText;
    private LinearLayout silencingVoltage2BlueLayout;
    private TextView silencingVoltage2BlueText;
    /**
     * Compensation mode rows have no title field of their own; their values come from bits 3..2 of
     * register entry 1 and stay in the range 0..3.
     */
    private LinearLayout silencingModeRedLayout;
    private TextView silencingModeRedText;
    private LinearLayout silencingModeGreenLayout;
    private TextView silencingModeGreenText;
    private LinearLayout silencingModeBlueLayout;
    private TextView silencingModeBlueText;
    /**
     * The first low-color compensation lives in bits 14..12 of entry 1 (range 0..7), the second in
     * bits 7..6 of entry 0 (range 0..3), so the two groups are stored in different registers.
     */
    private TextView lowColorCompensation1Title;
    private LinearLayout lowColorCompensation1RedLayout;
    private TextView lowColorCompensation1RedText;
    private LinearLayout lowColorCompensation1GreenLayout;
    private TextView lowColorCompensation1GreenText;
    private LinearLayout lowColorCompensation1BlueLayout;
    private TextView lowColorCompensation1BlueText;
    private TextView lowColorCompensation2Title;
    private LinearLayout lowColorCompensation2RedLayout;
    private TextView lowColorCompensation2RedText;
    private LinearLayout lowColorCompensation2GreenLayout;
    private TextView lowColorCompensation2GreenText;
    private LinearLayout lowColorCompensation2BlueLayout;
    private TextView lowColorCompensation2BlueText;
    /**
     * A single switch stands for the open-circuit bit 11 of all three channels of entry 1; its
     * listener writes the same bit into red, green and blue together.
     */
    private SwitchView openCircuitSwitch;
    /**
     * The detection level row shows a level 0..3 that is derived from, and written back as, the
     * low seven bits of entry 0 rather than stored as a separate field.
     */
    private LinearLayout detectionCurrentLevelLayout;
    private TextView detectionCurrentLevelText;

    /**
     * Energy saving is bit 15 of entry 2, written into all three channels by one switch.
     */
    private SwitchView energySavingSwitch;
    private SwitchView crossEliminationSwitch;

    private TextView mode1Text;
    private TextView mode2Text;
    private TextView mode3Text;
    private TextView mode4Text;
    private TextView manualText;

    /**
     * Slider progress is the raw six-bit current regulation value 0..63 of entry 0, and the paired
     * text shows its percentage label.
     */
    private SeekBar redCurrentSeekBar;
    private SeekBar greenCurrentSeekBar;
    private SeekBar blueCurrentSeekBar;
    private TextView redCurrentText;
    private TextView greenCurrentText;
    private TextView blueCurrentText;

    /**
     * Declared as a raw Map, so get returns Object and every lookup below casts it to String; keys
     * 0..63 cover every six-bit value, and each label is (key + 1) / 64 as a percent with one
     * decimal.
     */
    private Map percentLabels = new HashMap<Integer, String>() {
        {
            // Worked examples: key 0x00 gives 1/64 = 1.6%, key 0x1f (31) gives 32/64 = 50.0%, and
            // key 0x3f (63) gives 64/64 = 100.0%.
            put(0x00, "1.6%");
            put(0x01, "3.1%");
            put(0x02, "4.7%");
            put(0x03, "6.3%");
            put(0x04, "7.8%");
            put(0x05, "9.4%");
            put(0x06, "10.9%");
            put(0x07, "12.5%");
            put(0x08, "14.1%");
            put(0x09, "15.6%");
            put(0x0a, "17.2%");
            put(0x0b, "18.8%");
            put(0x0c, "20.3%");
            put(0x0d, "21.9%");
            put(0x0e, "23.4%");
            put(0x0f, "25.0%");

            put(0x10, "26.6%");
            put(0x11, "28.1%");
            put(0x12, "29.7%");
            put(0x13, "31.3%");
            put(0x14, "32.8%");
            put(0x15, "34.4%");
            put(0x16, "35.9%");
            put(0x17, "37.5%");
            put(0x18, "39.1%");
            put(0x19, "40.6%");
            put(0x1a, "42.2%");
            put(0x1b, "43.8%");
            put(0x1c, "45.3%");
            put(0x1d, "46.9%");
            put(0x1e, "48.4%");
            put(0x1f, "50.0%");

            put(0x20, "51.6%");
            put(0x21, "53.1%");
            put(0x22, "54.7%");
            put(0x23, "56.3%");
            put(0x24, "57.8%");
            put(0x25, "59.4%");
            put(0x26, "60.9%");
            put(0x27, "62.5%");
            put(0x28, "64.1%");
            put(0x29, "65.6%");
            put(0x2a, "67.2%");
            put(0x2b, "68.8%");
            put(0x2c, "70.3%");
            put(0x2d, "71.9%");
            put(0x2e, "73.4%");
            put(0x2f, "75.0%");

            put(0x30, "76.6%");
            put(0x31, "78.1%");
            put(0x32, "79.7%");
            put(0x33, "81.3%");
            put(0x34, "82.8%");
            put(0x35, "84.4%");
            put(0x36, "85.9%");
            put(0x37, "87.5%");
            put(0x38, "89.1%");
            put(0x39, "90.6%");
            put(0x3a, "92.2%");
            put(0x3b, "93.8%");
            put(0x3c, "95.3%");
            put(0x3d, "96.9%");
            put(0x3e, "98.4%");
            put(0x3f, "100.0%");
        }
    };

    private void checkRegisterCount() {
        registerList.size();
    }

    /**
     * Loads entry 0 into the sliders, percentage labels, second low-color compensation rows and
     * detection level row. Worked example: a red value of 0xDF gives bits 5..0 = 0x1f, so the
     * slider sits at 31 and shows 50.0%, and bits 7..6 give (0xC0) >> 6 = 3. Returns without
     * touching the views when the list is empty.
     */
    private void updateCurrentRegulation() {
        // Only the empty case is caught here; a non-empty list is expected to hold at least three
        // entries, since the sibling update methods read indices 1 and 2 after the same check.
        if (registerList.size() == 0) {
            return;
        }

        //取对应通道bit[5:0]
        int regulation = registerList.get(0).getRedReg() & 0x3f;
        //恢复到进度条
        redCurrentSeekBar.setProgress(regulation);
        //设置电流百分比
        redCurrentText.setText((String) percentLabels.get(regulation));
        //取对应通道bit[7:6]
        int colorCompensation2 = (registerList.get(0).getRedReg() & 0xc0) >> 6;
        //恢复对应下拉
        lowColorCompensation2RedText.setText("" + colorCompensation2);

        //取对应通道bit[5:0]
        regulation = registerList.get(0).getGreenReg() & 0x3f;
        //恢复到进度条
        greenCurrentSeekBar.setProgress(regulation);
        //设置电流百分比
        greenCurrentText.setText((String) percentLabels.get(regulation));
        //取对应通道bit[7:6]
        colorCompensation2 = (registerList.get(0).getGreenReg() & 0xc0) >> 6;
        //恢复对应下拉
        lowColorCompensation2GreenText.setText("" + colorCompensation2);

        //取对应通道bit[5:0]
        regulation = registerList.get(0).getBlueReg() & 0x3f;
        //恢复到进度条
        blueCurrentSeekBar.setProgress(regulation);
        //设置电流百分比
        blueCurrentText.setText((String) percentLabels.get(regulation));
        //取对应通道bit[7:6]
        colorCompensation2 = (registerList.get(0).getBlueReg() & 0xc0) >> 6;
        //恢复对应下拉
        lowColorCompensation2BlueText.setText("" + colorCompensation2);

        //取蓝色通道bit[6:0]
        int openCircuitSenseCurrent = registerList.get(0).getBlueReg() & 0x7f;
        // The blue channel's bits 6..0 are matched against four constants that map to levels 0..3,
        // the reverse of case 15 in handleActivityResult; any other value matches no case and
        // leaves the level text as it was.
        switch (openCircuitSenseCurrent) {
            case 0x30 : {
                //30
                detectionCurrentLevelText.setText("0");
                break;
            }
            case 0x1f: {
                //1f
                detectionCurrentLevelText.setText("1");
                break;
            }
            case 0x0f: {
                //0f
                detectionCurrentLevelText.setText("2");
                break;
            }
            case 0x00: {
                //00
                detectionCurrentLevelText.setText("3");
                break;
            }
        }
    }

    /**
     * Loads entry 1 into the compensation mode rows, the open-circuit switch and the first
     * low-color compensation rows. Worked example: 0x580C gives bits 3..2 = 3, bit 11 = 1 so the
     * switch goes on, and bits 14..12 = (0x5000) >> 12 = 5. Returns early on an empty list.
     */
    private void updateModeAndOpenCircuit() {
        if (registerList.size() == 0) {
            return;
        }

        // Setting the flag here keeps the switch listener from writing back while setChecked is
        // called below, in case SwitchView notifies its listener on programmatic changes; refresh
        // is the one that clears it afterwards.
        initialized = true;

        //取通道bit[3:2]
        int colorCompensationMode = (registerList.get(1).getRedReg() & 0x0c) >> 2;
        silencingModeRedText.setText("" + colorCompensationMode);

        //取通道bit[11]
        int openCircuitSense = (registerList.get(1).getRedReg() & 0x800) >> 11;
        // The one shared switch is set from each channel in turn, so after this method it shows
        // the blue channel's bit 11.
        if (openCircuitSense == 1) {
            openCircuitSwitch.setChecked(true);
        } else {
            openCircuitSwitch.setChecked(false);
        }

        //取通道bit[14:12]
        int lowColorCompensation1 = (registerList.get(1).getRedReg() & 0x7000) >> 12;
        lowColorCompensation1RedText.setText("" + lowColorCompensation1);

        //取通道bit[3:2]
        colorCompensationMode = (registerList.get(1).getGreenReg() & 0x0c) >> 2;
        silencingModeGreenText.setText("" + colorCompensationMode);

        //取通道bit[11]
        openCircuitSense = (registerList.get(1).getGreenReg() & 0x800) >> 11;
        if (openCircuitSense == 1) {
            openCircuitSwitch.setChecked(true);
        } else {
            openCircuitSwitch.setChecked(false);
        }

        //取通道bit[14:12]
        lowColorCompensation1 = (registerList.get(1).getGreenReg() & 0x7000) >> 12;
        lowColorCompensation1GreenText.setText("" + lowColorCompensation1);

        //取通道bit[3:2]
        colorCompensationMode = (registerList.get(1).getBlueReg() & 0x0c) >> 2;
        silencingModeBlueText.setText("" + colorCompensationMode);

        //取通道bit[11]
        openCircuitSense = (registerList.get(1).getBlueReg() & 0x800) >> 11;
        if (openCircuitSense == 1) {
            openCircuitSwitch.setChecked(true);
        } else {
            openCircuitSwitch.setChecked(false);
        }

        //取通道bit[14:12]
        lowColorCompensation1 = (registerList.get(1).getBlueReg() & 0x7000) >> 12;
        lowColorCompensation1BlueText.setText("" + lowColorCompensation1);
    }

    /**
     * Loads entry 2 into both silencing voltage rows and the energy saving switch. Worked example:
     * 0xA050 gives bits 6..4 = 5 for voltage 2, bits 14..12 = 2 for voltage 1, and bit 15 = 1 so
     * energy saving is on. Returns early on an empty list.
     */
    private void updateVoltageAndEnergySaving() {
        if (registerList.size() == 0) {
            return;
        }

        //取通道bit[6:4]
        int voltage2 = (registerList.get(2).getRedReg() & 0x70) >> 4;
        silencingVoltage2RedText.setText("" + voltage2);
        //取通道bit[14:12]
        int voltage1 = (registerList.get(2).getRedReg() & 0x7000) >> 12;
        silencingVoltage1RedText.setText("" + voltage1);
        //取通道bit[15]
        int energySaving = (registerList.get(2).getRedReg() & 0x8000) >> 15;
        // As with the open-circuit switch, each channel overwrites the same switch, so the blue
        // channel's bit 15 is what it ends up showing.
        if (energySaving == 1) {
            energySavingSwitch.setChecked(true);
        } else {
            energySavingSwitch.setChecked(false);
        }

        //取通道bit[6:4]
        voltage2 = (registerList.get(2).getGreenReg() & 0x70) >> 4;
        silencingVoltage2GreenText.setText("" + voltage2);
        //取通道bit[14:12]
        voltage1 = (registerList.get(2).getGreenReg() & 0x7000) >> 12;
        silencingVoltage1GreenText.setText("" + voltage1);
        //取通道bit[15]
        energySaving = (registerList.get(2).getGreenReg() & 0x8000) >> 15;
        if (energySaving == 1) {
            energySavingSwitch.setChecked(true);
        } else {
            energySavingSwitch.setChecked(false);
        }

        //取通道bit[6:4]
        voltage2 = (registerList.get(2).getBlueReg() & 0x70) >> 4;
        silencingVoltage2BlueText.setText("" + voltage2);
        //取通道bit[14:12]
        voltage1 = (registerList.get(2).getBlueReg() & 0x7000) >> 12;
        silencingVoltage1BlueText.setText("" + voltage1);
        //取通道bit[15]
        energySaving = (registerList.get(2).getBlueReg() & 0x8000) >> 15;
        if (energySaving == 1) {
            energySavingSwitch.setChecked(true);
        } else {
            energySavingSwitch.setChecked(false);
        }
    }

    /**
     * Rebuilds every view from registerList while initialized is true, so the slider and switch
     * listeners return immediately instead of rewriting the registers with the values being
     * loaded; SeekBar.setProgress does call onProgressChanged, which is why the guard matters.
     */
    @Override
    protected void refresh() {
        initialized = true;

        // The numbered titles are the shared string with "1" or "2" appended, the same titles
        // onClick passes to the selector screen.
        silencingVoltage1Title.setText(getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "1");
        silencingVoltage2Title.setText(getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "2");
        lowColorCompensation1Title.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
        lowColorCompensation2Title.setText(getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");

        // The slider range is set to 0..63 before any progress is loaded, matching the six-bit
        // field and the 64 keys of percentLabels so every position has a label.
        redCurrentSeekBar.setMax(0x3f);
        greenCurrentSeekBar.setMax(0x3f);
        blueCurrentSeekBar.setMax(0x3f);

        // The three loaders read entries 0, 1 and 2 respectively and write disjoint views, so
        // their relative order does not change the result.
        updateCurrentRegulation();
        updateModeAndOpenCircuit();
        updateVoltageAndEnergySaving();
        checkRegisterCount();

        // Clearing the flag last re-enables the listeners for user edits; if an exception escaped
        // the calls above, the flag would stay true and later edits would be ignored.
        initialized = false;
    }

    /**
     * Each row tap builds a map with Title, BackTitle and Data keys, where Data is a list filled
     * by fillSelectorItems over the field's range with the current value, and opens
     * CommonSelectorActivity with a request code unique to that row; handleActivityResult switches
     * on the same codes 0..15. A row whose text is not a decimal integer makes Integer.parseInt
     * throw NumberFormatException. Views without a case fall to the default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> data;
        ArrayList<SelectorItemModel> arrayList;

        switch (v.getId()) {
            // Request codes 0..2 are silencing voltage 1 for red, green and blue, offered as
            // values 0..7 because the field is three bits wide.
            case R.id.settings_parameter_chip_setting_silencing_voltage1_red: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage1RedText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 0);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_voltage1_green: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage1GreenText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 1);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_voltage1_blue: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage1BlueText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 2);
                break;
            }
            // Request codes 3..5 are silencing voltage 2 for red, green and blue, also three bits
            // wide, so the range is 0..7.
            case R.id.settings_parameter_chip_setting_silencing_voltage2_red: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage2RedText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 3);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_voltage2_green: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage2GreenText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 4);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_voltage2_blue: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_voltage) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(silencingVoltage2BlueText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 5);
                break;
            }
            // Request codes 6..8 are the compensation modes, a two-bit field, so only values 0..3
            // are offered.
            case R.id.settings_parameter_chip_setting_silencing_mode_red: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(silencingModeRedText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 6);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_mode_green: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(silencingModeGreenText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 7);
                break;
            }
            case R.id.settings_parameter_chip_setting_silencing_mode_blue: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_silencing_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(silencingModeBlueText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 8);
                break;
            }
            // Request codes 9..11 are the first low-color compensation, three bits wide with range
            // 0..7.
            case R.id.settings_parameter_chip_setting_low_color_compensation1_red: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1RedText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 9);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation1_green: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1GreenText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 10);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation1_blue: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "1");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(lowColorCompensation1BlueText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 11);
                break;
            }
            // Request codes 12..14 are the second low-color compensation, two bits wide with range
            // 0..3.
            case R.id.settings_parameter_chip_setting_low_color_compensation2_red: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(lowColorCompensation2RedText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 12);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation2_green: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(lowColorCompensation2GreenText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 13);
                break;
            }
            case R.id.settings_parameter_chip_setting_low_color_compensation2_blue: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation) + "2");
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(lowColorCompensation2BlueText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 14);
                break;
            }
            // Request code 15 is the detection level 0..3, which handleActivityResult turns into
            // one of four fixed bit patterns.
            case R.id.settings_parameter_chip_setting_detection_current_level: {
                data = new HashMap<>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_detection_current_level));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                arrayList = new ArrayList<>();
                fillSelectorItems(0, 3, Integer.parseInt(detectionCurrentLevelText.getText().toString()), arrayList);
                data.put("Data", arrayList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 15);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Inflates and wires the layout only on the first call and keeps it in the inherited view
     * field, so the loaded values and listeners survive later calls; refresh also runs only at
     * that first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_sm16259_common, container, false);

            bindViews(view);
            bindListeners();

            refresh();
        } else {
            // A cached view may still be attached to the container from an earlier pass, and
            // Android refuses to add a view that already has a parent, so it is detached before
            // being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Applies the value picked in CommonSelectorActivity: the request code picks the register
     * entry, channel and bit field, the row text is updated to the item's name, and the item's
     * value is shifted into place after the field's bits are cleared. Any result other than
     * RESULT_OK, such as the user backing out, changes nothing.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SelectorItemModel model = null;

        switch (requestCode) {
            case 0 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // When the chosen name equals the text already shown, the method returns before
                // touching the register, so picking the current value is a no-op.
                if (model.getName().equals(silencingVoltage1RedText.getText())) {
                    return;
                }
                silencingVoltage1RedText.setText(model.getName());
                // Worked example: value 5 shifts to 0x5000; a red value of 0x1234 masked with
                // 0xffff8fff clears bits 14..12 to give 0x0234, and OR-ing gives 0x5234.
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(2).getRedReg() &  0xffff8fff;
                registerList.get(2).setRedReg(commonValue | registerValue);
                break;
            }
            case 1 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingVoltage1GreenText.getText())) {
                    return;
                }
                silencingVoltage1GreenText.setText(model.getName());
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(2).getGreenReg() &  0xffff8fff;
                registerList.get(2).setGreenReg(commonValue | registerValue);
                break;
            }
            case 2 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingVoltage1BlueText.getText())) {
                    return;
                }
                silencingVoltage1BlueText.setText(model.getName());
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(2).getBlueReg() &  0xffff8fff;
                registerList.get(2).setBlueReg(commonValue | registerValue);
                break;
            }
            case 3 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingVoltage2RedText.getText())) {
                    return;
                }
                silencingVoltage2RedText.setText(model.getName());
                // Worked example: value 3 shifts to 0x30; a value of 0xF5 masked with 0xffffff8f
                // clears bits 6..4 to 0x85, and OR-ing gives 0xB5.
                int registerValue = model.getValue() << 4;
                int commonValue = registerList.get(2).getRedReg() &  0xffffff8f;
                registerList.get(2).setRedReg(commonValue | registerValue);
                break;
            }
            case 4 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingVoltage2GreenText.getText())) {
                    return;
                }
                silencingVoltage2GreenText.setText(model.getName());
                int registerValue = model.getValue() << 4;
                int commonValue = registerList.get(2).getGreenReg() &  0xffffff8f;
                registerList.get(2).setGreenReg(commonValue | registerValue);
                break;
            }
            case 5 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingVoltage2BlueText.getText())) {
                    return;
                }
                silencingVoltage2BlueText.setText(model.getName());
                int registerValue = model.getValue() << 4;
                int commonValue = registerList.get(2).getBlueReg() &  0xffffff8f;
                registerList.get(2).setBlueReg(commonValue | registerValue);
                break;
            }
            case 6 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingModeRedText.getText())) {
                    return;
                }
                silencingModeRedText.setText(model.getName());
                // Worked example: value 2 shifts to 0x08; a value of 0x0F masked with 0xfffffff3
                // clears bits 3..2 to 0x03, and OR-ing gives 0x0B.
                int registerValue = model.getValue() << 2;
                int commonValue = registerList.get(1).getRedReg() &  0xfffffff3;
                registerList.get(1).setRedReg(commonValue | registerValue);
                break;
            }
            case 7 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingModeGreenText.getText())) {
                    return;
                }
                silencingModeGreenText.setText(model.getName());
                int registerValue = model.getValue() << 2;
                int commonValue = registerList.get(1).getGreenReg() &  0xfffffff3;
                registerList.get(1).setGreenReg(commonValue | registerValue);
                break;
            }
            case 8 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(silencingModeBlueText.getText())) {
                    return;
                }
                silencingModeBlueText.setText(model.getName());
                int registerValue = model.getValue() << 2;
                int commonValue = registerList.get(1).getBlueReg() &  0xfffffff3;
                registerList.get(1).setBlueReg(commonValue | registerValue);
                break;
            }
            case 9 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation1RedText.getText())) {
                    return;
                }
                lowColorCompensation1RedText.setText(model.getName());
                // Same bits 14..12 as silencing voltage 1, but in entry 1 instead of entry 2.
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(1).getRedReg() &  0xffff8fff;
                registerList.get(1).setRedReg(commonValue | registerValue);
                break;
            }
            case 10 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation1GreenText.getText())) {
                    return;
                }
                lowColorCompensation1GreenText.setText(model.getName());
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(1).getGreenReg() &  0xffff8fff;
                registerList.get(1).setGreenReg(commonValue | registerValue);
                break;
            }
            case 11 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation1BlueText.getText())) {
                    return;
                }
                lowColorCompensation1BlueText.setText(model.getName());
                int registerValue = model.getValue() << 12;
                int commonValue = registerList.get(1).getBlueReg() &  0xffff8fff;
                registerList.get(1).setBlueReg(commonValue | registerValue);
                break;
            }
            case 12 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation2RedText.getText())) {
                    return;
                }
                lowColorCompensation2RedText.setText(model.getName());
                // Worked example: value 3 shifts to 0xC0 and replaces bits 7..6 of entry 0,
                // leaving the six current regulation bits below unchanged.
                int registerValue = model.getValue() << 6;
                int commonValue = registerList.get(0).getRedReg() &  0xffffff3f;
                registerList.get(0).setRedReg(commonValue | registerValue);
                break;
            }
            case 13 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation2GreenText.getText())) {
                    return;
                }
                lowColorCompensation2GreenText.setText(model.getName());
                int registerValue = model.getValue() << 6;
                int commonValue = registerList.get(0).getGreenReg() &  0xffffff3f;
                registerList.get(0).setGreenReg(commonValue | registerValue);
                break;
            }
            case 14 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(lowColorCompensation2BlueText.getText())) {
                    return;
                }
                lowColorCompensation2BlueText.setText(model.getName());

                int registerValue = model.getValue() << 6;
                int commonValue = registerList.get(0).getBlueReg() &  0xffffff3f;
                registerList.get(0).setBlueReg(commonValue | registerValue);
                break;
            }
            // The detection level does not update a single channel: one choice rewrites bits 6..0
            // of all three channels of entry 0.
            case 15 : {
                model = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (model.getName().equals(detectionCurrentLevelText.getText())) {
                    return;
                }
                detectionCurrentLevelText.setText(model.getName());
                int value = model.getValue();
                // Levels 0..3 write the constants 0x30, 0x1f, 0x0f and 0x00, the same values
                // updateCurrentRegulation decodes, so a reload shows the chosen level again; for
                // example level 1 turns a red value of 0xC5 into 0xC0 | 0x1f = 0xDF. A value
                // outside 0..3 changes no register, although the text was already updated above.
                switch (value) {
                    case 0 : {
                        int commonValue = registerList.get(0).getRedReg() &  0xffffff80;
                        registerList.get(0).setRedReg(commonValue | 0x30);
                        commonValue = registerList.get(0).getGreenReg() &  0xffffff80;
                        registerList.get(0).setGreenReg(commonValue | 0x30);
                        commonValue = registerList.get(0).getBlueReg() &  0xffffff80;
                        registerList.get(0).setBlueReg(commonValue | 0x30);
                        break;
                    }
                    case 1 : {
                        int commonValue = registerList.get(0).getRedReg() &  0xffffff80;
                        registerList.get(0).setRedReg(commonValue | 0x1f);
                        commonValue = registerList.get(0).getGreenReg() &  0xffffff80;
                        registerList.get(0).setGreenReg(commonValue | 0x1f);
                        commonValue = registerList.get(0).getBlueReg() &  0xffffff80;
                        registerList.get(0).setBlueReg(commonValue | 0x1f);
                        break;
                    }
                    case 2 : {
                        int commonValue = registerList.get(0).getRedReg() &  0xffffff80;
                        registerList.get(0).setRedReg(commonValue | 0xf);
                        commonValue = registerList.get(0).getGreenReg() &  0xffffff80;
                        registerList.get(0).setGreenReg(commonValue | 0xf);
                        commonValue = registerList.get(0).getBlueReg() &  0xffffff80;
                        registerList.get(0).setBlueReg(commonValue | 0xf);
                        break;
                    }
                    case 3 : {
                        int commonValue = registerList.get(0).getRedReg() &  0xffffff80;
                        registerList.get(0).setRedReg(commonValue | 0x0);
                        commonValue = registerList.get(0).getGreenReg() &  0xffffff80;
                        registerList.get(0).setGreenReg(commonValue | 0x0);
                        commonValue = registerList.get(0).getBlueReg() &  0xffffff80;
                        registerList.get(0).setBlueReg(commonValue | 0x0);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks up every view by id and casts it to the type the layout is expected to use; it must
     * run before bindListeners and refresh, which would otherwise dereference null fields.
     */
    protected void bindViews(View view) {
        silencingVoltage1Title = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_title);
        silencingVoltage1RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_red);
        silencingVoltage1RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_red_tv);
        silencingVoltage1GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_green);
        silencingVoltage1GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_green_tv);
        silencingVoltage1BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_blue);
        silencingVoltage1BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage1_blue_tv);
        silencingVoltage2Title = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_title);
        silencingVoltage2RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_red);
        silencingVoltage2RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_red_tv);
        silencingVoltage2GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_green);
        silencingVoltage2GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_green_tv);
        silencingVoltage2BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_blue);
        silencingVoltage2BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_voltage2_blue_tv);
        silencingModeRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_red);
        silencingModeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_red_tv);
        silencingModeGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_green);
        silencingModeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_green_tv);
        silencingModeBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_blue);
        silencingModeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_silencing_mode_blue_tv);
        lowColorCompensation1Title = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_title);
        lowColorCompensation1RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red);
        lowColorCompensation1RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_red_tv);
        lowColorCompensation1GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green);
        lowColorCompensation1GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_green_tv);
        lowColorCompensation1BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue);
        lowColorCompensation1BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation1_blue_tv);
        lowColorCompensation2Title = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_title);
        lowColorCompensation2RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red);
        lowColorCompensation2RedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_red_tv);
        lowColorCompensation2GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green);
        lowColorCompensation2GreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_green_tv);
        lowColorCompensation2BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue);
        lowColorCompensation2BlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation2_blue_tv);
        openCircuitSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_open_circuit_detection_cb);
        detectionCurrentLevelLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_detection_current_level);
        detectionCurrentLevelText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_detection_current_level_tv);

        energySavingSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_energy_saving_cb);
        crossEliminationSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_cross_elimination_cb);

        mode1Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode1);
        mode2Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode2);
        mode3Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode3);
        mode4Text = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_mode4);
        manualText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_manual);

        redCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_sb);
        greenCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_sb);
        blueCurrentSeekBar = (SeekBar) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_sb);
        redCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_red_tv);
        greenCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_green_tv);
        blueCurrentText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_regulation_blue_tv);
    }

    /**
     * Registers this fragment as the click handler for each selector row so onClick can switch on
     * view ids, and attaches the field-held listeners to the switches and sliders. Those listener
     * fields are initialised when the fragment is constructed, so they exist by the time this
     * runs.
     */
    protected void bindListeners() {
        silencingVoltage1RedLayout.setOnClickListener(this);
        silencingVoltage1GreenLayout.setOnClickListener(this);
        silencingVoltage1BlueLayout.setOnClickListener(this);
        silencingVoltage2RedLayout.setOnClickListener(this);
        silencingVoltage2GreenLayout.setOnClickListener(this);
        silencingVoltage2BlueLayout.setOnClickListener(this);
        silencingModeRedLayout.setOnClickListener(this);
        silencingModeGreenLayout.setOnClickListener(this);
        silencingModeBlueLayout.setOnClickListener(this);
        lowColorCompensation1RedLayout.setOnClickListener(this);
        lowColorCompensation1GreenLayout.setOnClickListener(this);
        lowColorCompensation1BlueLayout.setOnClickListener(this);
        lowColorCompensation2RedLayout.setOnClickListener(this);
        lowColorCompensation2GreenLayout.setOnClickListener(this);
        lowColorCompensation2BlueLayout.setOnClickListener(this);
        openCircuitSwitch.setOnCheckedChangeListener(openCircuitListener);
        detectionCurrentLevelLayout.setOnClickListener(this);

        energySavingSwitch.setOnCheckedChangeListener(energySavingListener);
        crossEliminationSwitch.setOnCheckedChangeListener(crossEliminationListener);

        mode1Text.setOnClickListener(this);
        mode2Text.setOnClickListener(this);
        mode3Text.setOnClickListener(this);
        mode4Text.setOnClickListener(this);
        manualText.setOnClickListener(this);

        redCurrentSeekBar.setOnSeekBarChangeListener(redCurrentListener);
        greenCurrentSeekBar.setOnSeekBarChangeListener(greenCurrentListener);
        blueCurrentSeekBar.setOnSeekBarChangeListener(blueCurrentListener);
    }

    /**
     * Mirrors the switch into bit 11 of all three channels of entry 1. Worked example: turning it
     * on with red at 0x000C gives 0x000C & 0xfffff7ff = 0x000C, then OR 0x800 = 0x080C; turning it
     * off clears that bit again.
     */
    private SwitchView.CheckedChangeListener openCircuitListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean statusOn) {
            // Returns while refresh is loading so that restoring the switch state does not rewrite
            // the registers it was read from.
            if (initialized) {
                return;
            }

            int commonValue = statusOn ? 1 : 0;
            commonValue = commonValue << 11;

            int registerValue = registerList.get(1).getRedReg() & 0xfffff7ff;
            registerList.get(1).setRedReg(registerValue | commonValue);
            registerValue = registerList.get(1).getGreenReg() & 0xfffff7ff;
            registerList.get(1).setGreenReg(registerValue | commonValue);
            registerValue = registerList.get(1).getBlueReg() & 0xfffff7ff;
            registerList.get(1).setBlueReg(registerValue | commonValue);
        }
    };

    /**
     * Mirrors the switch into bit 15 of all three channels of entry 2; the mask 0xffff7fff clears
     * only that bit, so on a value of 0x2050 an "on" change gives 0xA050.
     */
    private SwitchView.CheckedChangeListener energySavingListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean statusOn) {
            // Skipped during refresh, like the other listeners, so loading the switch from entry 2
            // writes nothing back.
            if (initialized) {
                return;
            }

            int commonValue = statusOn ? 1 : 0;
            commonValue = commonValue << 15;

            int registerValue = registerList.get(2).getRedReg() & 0xffff7fff;
            registerList.get(2).setRedReg(registerValue | commonValue);
            registerValue = registerList.get(2).getGreenReg() & 0xffff7fff;
            registerList.get(2).setGreenReg(registerValue | commonValue);
            registerValue = registerList.get(2).getBlueReg() & 0xffff7fff;
            registerList.get(2).setBlueReg(registerValue | commonValue);
        }
    };

    private SwitchView.CheckedChangeListener crossEliminationListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean statusOn) {
            // Skipped during refresh, like the other listeners, so changes made while loading are
            // not written back.
            if (initialized) {
                return;
            }

            int commonValue = statusOn ? 1 : 0;
            commonValue = commonValue << 11;

            int registerValue = registerList.get(1).getRedReg() & 0xfffff7ff;
            registerList.get(1).setRedReg(registerValue | commonValue);
            registerValue = registerList.get(1).getGreenReg() & 0xfffff7ff;
            registerList.get(1).setGreenReg(registerValue | commonValue);
            registerValue = registerList.get(1).getBlueReg() & 0xfffff7ff;
            registerList.get(1).setBlueReg(registerValue | commonValue);
        }
    };

    /**
     * Runs on every progress change, including while the thumb is dragged, so the register and
     * label follow the slider continuously rather than only when the touch ends.
     */
    private SeekBar.OnSeekBarChangeListener redCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress in updateCurrentRegulation fires this callback with fromUser false; the
            // flag, not fromUser, is what stops that load from being written back.
            if (initialized) {
                return;
            }

            //显示相应百分比
            redCurrentText.setText((String) percentLabels.get(progress));

            // Worked example: progress 31 with a red value of 0xC5 masks to 0xC0 and ORs to 0xDF,
            // keeping bits 7..6 and above; the 0x3f mask keeps the write within the six-bit field.
            int value = progress & 0x3f;
            int registerValue = registerList.get(0).getRedReg() & 0xffffffc0; //屏蔽低6位
            registerList.get(0).setRedReg(registerValue | value);
        }

        // The touch start and stop callbacks are required by the interface but do nothing, since
        // every change is already applied in onProgressChanged.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same as the red slider, but for the green channel of entry 0: the label is taken from
     * percentLabels and bits 5..0 are replaced while the higher bits are kept.
     */
    private SeekBar.OnSeekBarChangeListener greenCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignored during refresh so loading the green progress leaves the register as read.
            if (initialized) {
                return;
            }

            //显示相应百分比
            greenCurrentText.setText((String) percentLabels.get(progress));

            int value = progress & 0x3f;
            int registerValue = registerList.get(0).getGreenReg() & 0xffffffc0; //屏蔽低6位
            registerList.get(0).setGreenReg(registerValue | value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same as the red slider, but for the blue channel of entry 0; the blue value's low seven bits
     * are also what the detection level row decodes, so moving this slider also changes that
     * value.
     */
    private SeekBar.OnSeekBarChangeListener blueCurrentListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignored during refresh so loading the blue progress leaves the register as read.
            if (initialized) {
                return;
            }

            //显示相应百分比
            blueCurrentText.setText((String) percentLabels.get(progress));

            int value = progress & 0x3f;
            int registerValue = registerList.get(0).getBlueReg() & 0xffffffc0; //屏蔽低6位
            registerList.get(0).setBlueReg(registerValue | value);
        }

        // Required by the interface; nothing needs to happen when a drag starts or stops.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
