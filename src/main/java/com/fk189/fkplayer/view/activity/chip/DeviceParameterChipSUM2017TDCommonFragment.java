/*
 * Lets the user view and edit per-color chip settings held in the red, green and blue register
 * words of the first entry of the inherited registerList. updateDisplay decodes bit fields of each
 * word into text labels and a checkbox. Tapping a row opens CommonSelectorActivity with a list of
 * choices under a request code from 0 to 11. handleActivityResult then writes the chosen value
 * into the matching bits and label, while the checkboxes write bit 15 directly. The inherited
 * initialized flag is held true by refresh while views are filled, so checkbox listeners skip
 * those updates, and onCreateView must bind views before setting listeners and refreshing.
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
import android.widget.TextView;

import app.util.ActivityUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each color word uses the same layout here: bits 12 to 14 hold the text ghost level, bit 15 the
 * inverse of the ghost checkbox, bit 10 the cache mode, bit 8 the current level and bit 7 the knee
 * voltage. Each write path masks only its own bits and ORs in the new value, so other bits pass
 * through unchanged as long as the value fits its field.
 */
public class DeviceParameterChipSUM2017TDCommonFragment extends DeviceParameterChipBaseFragment {

    /**
     * Clickable rows; their ids are the cases onClick switches on, so each row opens the selector
     * for one field and one color.
     */
    private LinearLayout textGhostRedLayout, textGhostGreenLayout, textGhostBlueLayout;
    /**
     * Labels showing the decoded ghost level as a decimal number; onClick parses them back with
     * Integer.parseInt to mark the current choice.
     */
    private TextView textGhostRedText, textGhostGreenText, textGhostBlueText;
    /**
     * Mirrors bit 15 of each color word inverted: checked means the bit is 0.
     */
    private CheckBox textGhostRedCheck, textGhostGreenCheck, textGhostBlueCheck;
    /**
     * Rows and labels for the one-bit cache mode field at bit 10; labels hold string resource
     * text, not numbers.
     */
    private LinearLayout cacheModeRedLayout, cacheModeGreenLayout, cacheModeBlueLayout;
    private TextView cacheModeRedText, cacheModeGreenText, cacheModeBlueText;
    /**
     * Rows and labels for the one-bit current level field at bit 8.
     */
    private LinearLayout currentLevelRedLayout, currentLevelGreenLayout, currentLevelBlueLayout;
    private TextView currentLevelRedText, currentLevelGreenText, currentLevelBlueText;
    /**
     * Rows and labels for the knee voltage field at bit 7, shown as one of the names from
     * buildKneeVoltageList.
     */
    private LinearLayout kneeVoltageRedLayout, kneeVoltageGreenLayout, kneeVoltageBlueLayout;
    private TextView kneeVoltageRedText, kneeVoltageGreenText, kneeVoltageBlueText;

    /**
     * Writes the red ghost checkbox state into bit 15 of the red word, inverted: unchecking a box
     * on a word of 0x0000 gives 0x8000, and checking it again gives 0x0000.
     */
    private CompoundButton.OnCheckedChangeListener redCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // refresh sets this flag while updateDisplay calls setChecked, so those programmatic
            // changes return here and only user toggles reach the register.
            if (initialized) {
                return;
            }
            // The mask 0xFFFF7FFF clears bit 15 alone, then the inverted state shifted left by 15
            // is ORed in, keeping every other bit.
            int reg = (registerList.get(0).getRedReg() & 0xFFFF7FFF)|(((b == false)? 1: 0) << 15);
            registerList.get(0).setRedReg(reg);
        }
    };

    /**
     * Same as the red listener but for bit 15 of the green word.
     */
    private CompoundButton.OnCheckedChangeListener greenCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (initialized) {
                return;
            }
            int reg = (registerList.get(0).getGreenReg() & 0xFFFF7FFF)|(((b == false) ? 1 : 0) << 15);
            registerList.get(0).setGreenReg(reg);
        }
    };

    /**
     * Same as the red listener but for bit 15 of the blue word.
     */
    private CompoundButton.OnCheckedChangeListener blueCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (initialized) {
                return;
            }
            int reg = (registerList.get(0).getBlueReg() &  0xFFFF7FFF) | (((b == false) ? 1 : 0) << 15);
            registerList.get(0).setBlueReg(reg);
        }
    };

    /**
     * Raises the flag before updateDisplay and lowers it after, so checkbox listeners ignore the
     * setChecked calls made while filling views; lowering it first would let them write bit 15
     * back.
     */
    @Override
    protected void refresh() {
        initialized = true;
        updateDisplay();
        initialized = false;
    }

    /**
     * Each row builds a map with Title, BackTitle and the choice list under Data, then starts the
     * selector for a result. Request codes 0 to 2 are ghost red, green and blue, 3 to 5 cache
     * mode, 6 to 8 current level, and 9 to 11 knee voltage; handleActivityResult switches on the
     * same numbers, so both places must change together.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_parameter_chip_setting_text_ghost_red:
            {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_text_ghost));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                // The bounds 0 and 7 cover every value of the three-bit field at bits 12 to 14.
                // The current value comes from the label updateDisplay wrote as a decimal digit;
                // non-numeric text there makes parseInt throw NumberFormatException.
                fillSelectorItems(0, 7, Integer.parseInt(textGhostRedText.getText().toString()), selectorList);
                data.put("Data", selectorList);
                // Request code 0 routes the chosen item to the red ghost case of
                // handleActivityResult.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 0);
                break;
            }

            case R.id.settings_parameter_chip_setting_text_ghost_green:
            {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_text_ghost));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                // Green ghost row; same bounds, with request code 1.
                fillSelectorItems(0, 7, Integer.parseInt(textGhostGreenText.getText().toString()), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 1);
                break;
            }

            case R.id.settings_parameter_chip_setting_text_ghost_blue:
            {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_text_ghost));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                // Blue ghost row; same bounds, with request code 2.
                fillSelectorItems(0, 7, Integer.parseInt(textGhostBlueText.getText().toString()), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 2);
                break;
            }

            case R.id.settings_parameter_chip_setting_cache_mode_red: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_cache_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                // The cache mode list is built from string resources, and the item whose name
                // equals the current label is marked selected.
                buildCacheModeList(cacheModeRedText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 3);
                break;
            }
            case R.id.settings_parameter_chip_setting_cache_mode_green: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_cache_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildCacheModeList(cacheModeGreenText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 4);
                break;
            }
            case R.id.settings_parameter_chip_setting_cache_mode_blue: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_cache_mode));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildCacheModeList(cacheModeBlueText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 5);
                break;
            }
            // Current level rows use the resource-driven list from buildCurrentLevelList with
            // request codes 6 to 8.
            case R.id.settings_parameter_chip_setting_current_level_red: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_current_level));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildCurrentLevelList(currentLevelRedText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 6);
                break;
            }
            case R.id.settings_parameter_chip_setting_current_level_green: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_current_level));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildCurrentLevelList(currentLevelGreenText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 7);
                break;
            }
            case R.id.settings_parameter_chip_setting_current_level_blue: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_current_level));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildCurrentLevelList(currentLevelBlueText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 8);
                break;
            }
            // Knee voltage rows use the fixed two-name list with request codes 9 to 11.
            case R.id.settings_parameter_chip_setting_knee_voltage_red: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildKneeVoltageList(kneeVoltageRedText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 9);
                break;
            }
            case R.id.settings_parameter_chip_setting_knee_voltage_green: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildKneeVoltageList(kneeVoltageGreenText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 10);
                break;
            }
            case R.id.settings_parameter_chip_setting_knee_voltage_blue: {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("Title", getString(R.string.settings_parameter_chip_setting_knee_voltage));
                data.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                ArrayList<SelectorItemModel> selectorList = new ArrayList<>();
                buildKneeVoltageList(kneeVoltageBlueText.getText().toString(), selectorList);
                data.put("Data", selectorList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, data, 11);
                break;
            }
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * The inflated view is kept in the view field across calls. The first call inflates it, binds
     * fields, sets listeners and fills it; setListeners dereferences fields bindViews assigns, so
     * that order is required.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null) {
            // attachToRoot is false because the returned view is attached by the fragment
            // framework, not by this inflate call.
            view = inflater.inflate(R.layout.device_chip_sun2017td_common, container, false);
            bindViews(view);
            setListeners();
            refresh();
        } else {
            // On later calls the kept view may still sit in its old parent; a view can have only
            // one parent, so it is detached before being returned for reattachment.
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Receives the selector result for the request codes set in onClick and writes the chosen
     * value into both the label and the matching bits of the register word.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or other non-OK results leave labels and registers unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0: {
                // The selector returns the chosen SelectorItemModel under the extra SelectedItem;
                // its name feeds the label and its value feeds the bits.
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // When this returns early, neither the label nor the register word is touched.
                if (item.getName().equals(textGhostRedText.getText())) {
                    return;
                }
                textGhostRedText.setText(item.getName());

                // Example: value 5 gives 0x5000; a red word of 0x1F80 masked with 0xFFFF8FFF
                // becomes 0x0F80, and ORing gives 0x5F80.
                int reg = item.getValue() << 12;
                int reg2 = registerList.get(0).getRedReg() & 0xFFFF8FFF;
                registerList.get(0).setRedReg(reg | reg2);
                break;
            }
            // Green ghost level, same bits 12 to 14 as the red case.
            case 1: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(textGhostGreenText.getText())) {
                    return;
                }
                textGhostGreenText.setText(item.getName());

                int reg = item.getValue() << 12;
                int reg2 = registerList.get(0).getGreenReg() & 0xFFFF8FFF;
                registerList.get(0).setGreenReg(reg | reg2);
                break;
            }
            // Blue ghost level, same bits 12 to 14 as the red case.
            case 2: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(textGhostBlueText.getText())) {
                    return;
                }
                textGhostBlueText.setText(item.getName());

                int reg = item.getValue() << 12;
                int reg2 = registerList.get(0).getBlueReg() & 0xFFFF8FFF;
                registerList.get(0).setBlueReg(reg | reg2);
                break;
            }
            case 3: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(cacheModeRedText.getText())) {
                    return;
                }
                cacheModeRedText.setText(item.getName());

                // The mask 0xFFFFFBFF clears only bit 10; value 1 shifts to 0x0400 and value 0
                // leaves the bit clear.
                int reg = item.getValue() << 10;
                int reg2 = registerList.get(0).getRedReg() & 0xFFFFFBFF;
                registerList.get(0).setRedReg(reg | reg2);
                break;
            }
            // Green cache mode, same bit 10 handling as the red case.
            case 4: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(cacheModeGreenText.getText())) {
                    return;
                }
                cacheModeGreenText.setText(item.getName());

                int reg = item.getValue() << 10;
                int reg2 = registerList.get(0).getGreenReg() & 0xFFFFFBFF;
                registerList.get(0).setGreenReg(reg | reg2);
                break;
            }
            // Blue cache mode, same bit 10 handling as the red case.
            case 5: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(cacheModeBlueText.getText())) {
                    return;
                }
                cacheModeBlueText.setText(item.getName());

                int reg = item.getValue() << 10;
                int reg2 = registerList.get(0).getBlueReg() & 0xFFFFFBFF;
                registerList.get(0).setBlueReg(reg | reg2);
                break;
            }
            case 6: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(currentLevelRedText.getText())) {
                    return;
                }
                currentLevelRedText.setText(item.getName());

                // The mask 0xFFFFFEFF clears only bit 8; value 1 shifts to 0x0100.
                int reg = item.getValue() << 8;
                int reg2 = registerList.get(0).getRedReg() & 0xFFFFFEFF;
                registerList.get(0).setRedReg(reg | reg2);
                break;
            }
            // Green current level at bit 8.
            case 7: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(currentLevelGreenText.getText())) {
                    return;
                }
                currentLevelGreenText.setText(item.getName());

                int reg = item.getValue() << 8;
                int reg2 = registerList.get(0).getGreenReg() & 0xFFFFFEFF;
                registerList.get(0).setGreenReg(reg | reg2);
                break;
            }
            // Blue current level at bit 8.
            case 8: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(currentLevelBlueText.getText())) {
                    return;
                }
                currentLevelBlueText.setText(item.getName());

                int reg = item.getValue() << 8;
                int reg2 = registerList.get(0).getBlueReg() & 0xFFFFFEFF;
                registerList.get(0).setBlueReg(reg | reg2);
                break;
            }
            case 9: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(kneeVoltageRedText.getText())) {
                    return;
                }
                kneeVoltageRedText.setText(item.getName());

                // The mask 0xFFFFFF7F clears only bit 7; buildKneeVoltageList supplies values 0 or
                // 1, so value 1 becomes 0x0080.
                int reg = item.getValue() << 7;
                int reg2 = registerList.get(0).getRedReg() & 0xFFFFFF7F;
                registerList.get(0).setRedReg(reg | reg2);
                break;
            }
            // Green knee voltage at bit 7.
            case 10: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(kneeVoltageGreenText.getText())) {
                    return;
                }
                kneeVoltageGreenText.setText(item.getName());

                int reg = item.getValue() << 7;
                int reg2 = registerList.get(0).getGreenReg() & 0xFFFFFF7F;
                registerList.get(0).setGreenReg(reg | reg2);
                break;
            }
            // Blue knee voltage at bit 7.
            case 11: {
                SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(kneeVoltageBlueText.getText())) {
                    return;
                }
                kneeVoltageBlueText.setText(item.getName());

                int reg = item.getValue() << 7;
                int reg2 = registerList.get(0).getBlueReg() & 0xFFFFFF7F;
                registerList.get(0).setBlueReg(reg | reg2);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Probes string resources with suffixes 1, 2 and so on up to 19 and stops at the first missing
     * one, since getIdentifier returns 0 for it. Each item's value is its suffix minus 1. If
     * suffixes 1 and 2 exist, the list gets values 0 and 1 and stops at 3. Items are appended to
     * the given list, which is not cleared, and none is selected when no name matches currentItem.
     */
    private void buildCacheModeList(String currentItem, ArrayList<SelectorItemModel> selectorList) {
        int index = 1;
        while (index < 20) {
            int stringID = getResources().getIdentifier("settings_parameter_chip_setting_cache_mode" + index, "string", getContext().getPackageName());
            if (stringID == 0) {
                break;
            }
            SelectorItemModel itemModel = new SelectorItemModel();
            itemModel.setName(getString(stringID));
            itemModel.setValue(index-1);

            if (itemModel.getName().equals(currentItem)) {
                itemModel.setSelected(true);
            }
            selectorList.add(itemModel);
            index++;
        }
    }

    /**
     * Builds a fixed two-item list whose value is the position, so 0.25V is 0 and 0.45V is 1.
     * updateDisplay indexes this same list by bit 7, so the order here defines the mapping in both
     * directions.
     */
    private void buildKneeVoltageList(String currentItem, ArrayList<SelectorItemModel> selectorList) {
        List<String> names = new ArrayList<>();
        names.add("0.25V");
        names.add("0.45V");

        for (int i = 0; i < names.size(); i++) {
            SelectorItemModel itemModel = new SelectorItemModel();
            itemModel.setName(names.get(i));
            itemModel.setValue(i);

            // Marks the entry whose name equals the current label; updateDisplay passes an empty
            // string and uses the list only as a lookup table.
            if (itemModel.getName().equals(currentItem)) {
                itemModel.setSelected(true);
            }
            selectorList.add(itemModel);
        }
    }

    /**
     * Same probing scheme as buildCacheModeList, over the current_level resource names with
     * suffixes from 1: the value is the suffix minus 1, and the loop stops at the first missing
     * resource.
     */
    private void buildCurrentLevelList(String currentItem, ArrayList<SelectorItemModel> selectorList) {
        int index = 1;
        while (index < 20) {
            int stringID = getResources().getIdentifier("settings_parameter_chip_setting_current_level" + index, "string", getContext().getPackageName());
            if (stringID == 0) {
                break;
            }
            SelectorItemModel itemModel = new SelectorItemModel();
            itemModel.setName(getString(stringID));
            itemModel.setValue(index-1);

            if (itemModel.getName().equals(currentItem)) {
                itemModel.setSelected(true);
            }
            selectorList.add(itemModel);
            index++;
        }
    }

    /**
     * Decodes each color word into its labels and checkbox, in the order red, green, blue. With an
     * empty registerList it returns without touching the views. Example: a red word of 0x5480
     * shows ghost level 5, a checked box since bit 15 is 0, cache mode resource 2 since bit 10 is
     * set, current level resource 1 since bit 8 is clear, and 0.45V since bit 7 is set.
     */
    private void updateDisplay() {
        if(registerList.size() == 0) {
            return;
        }

        registerList.get(0).getRedReg();
        int value2;

        // 文字重影
        value2 = (registerList.get(0).getRedReg() & 0x7000) >> 12;
        // The ghost level, 0 to 7, is written as plain decimal text so onClick can parse it back.
        textGhostRedText.setText(value2+"");

        // Bit 15 clear means checked, the inverse of what the checkbox listeners write.
        if (((registerList.get(0).getRedReg() & 0x8000)>>15) == 0) {
            textGhostRedCheck.setChecked(true);
        } else {
            textGhostRedCheck.setChecked(false);
        }

        // 缓存模式
        value2 = (registerList.get(0).getRedReg() & 0x0400) >> 10;
        // The bit value 0 or 1 plus one gives suffix 1 or 2, the same names buildCacheModeList
        // generates, so the label matches a selector item. The resource must exist, or getString
        // fails on the zero identifier.
        int cacheModeID = getResources().getIdentifier("settings_parameter_chip_setting_cache_mode" + (value2 + 1), "string", getContext().getPackageName());
        cacheModeRedText.setText(getString(cacheModeID));

        // 输出电流等级
        value2 = (registerList.get(0).getRedReg() & 0x0100) >> 8;
        // Same suffix scheme for the current level resources, driven by bit 8.
        int currentLevelID = getResources().getIdentifier("settings_parameter_chip_setting_current_level" + (value2 + 1), "string", getContext().getPackageName());
        currentLevelRedText.setText(getString(currentLevelID));

        // 拐点电压
        value2 = (registerList.get(0).getRedReg() & 0x0080) >> 7;
        // A fresh knee voltage list is built as a lookup table; the bit value 0 or 1 indexes its
        // names.
        List<SelectorItemModel> selectorList = new ArrayList<>();
        buildKneeVoltageList("", (ArrayList<SelectorItemModel>)selectorList);
        kneeVoltageRedText.setText(selectorList.get(value2).getName());


        // 文字重影
        value2 = (registerList.get(0).getGreenReg() & 0x7000) >> 12;
        // Green word decoding repeats the red steps with the same masks and shifts.
        textGhostGreenText.setText(value2+"");

        // Bit 15 of the green word, inverted into the green checkbox.
        if (((registerList.get(0).getGreenReg() & 0x8000)>>15) == 0) {
            textGhostGreenCheck.setChecked(true);
        } else {
            textGhostGreenCheck.setChecked(false);
        }

        // 缓存模式
        value2 = (registerList.get(0).getGreenReg() & 0x0400) >> 10;
        // Green cache mode label from bit 10.
        cacheModeID = getResources().getIdentifier("settings_parameter_chip_setting_cache_mode" + (value2 + 1), "string", getContext().getPackageName());
        cacheModeGreenText.setText(getString(cacheModeID));

        // 输出电流等级
        value2 = (registerList.get(0).getGreenReg() & 0x0100) >> 8;
        // Green current level label from bit 8.
        currentLevelID = getResources().getIdentifier("settings_parameter_chip_setting_current_level" + (value2 + 1), "string", getContext().getPackageName());
        currentLevelGreenText.setText(getString(currentLevelID));

        // 拐点电压
        value2 = (registerList.get(0).getGreenReg() & 0x0080) >> 7;
        // Green knee voltage name from bit 7, via a new lookup list.
        selectorList = new ArrayList<>();
        buildKneeVoltageList("", (ArrayList<SelectorItemModel>)selectorList);
        kneeVoltageGreenText.setText(selectorList.get(value2).getName());


        // 文字重影
        value2 = (registerList.get(0).getBlueReg() & 0x7000) >> 12;
        // Blue word decoding repeats the same steps.
        textGhostBlueText.setText(value2+"");

        // Bit 15 of the blue word, inverted into the blue checkbox.
        if (((registerList.get(0).getBlueReg() & 0x8000)>>15) == 0) {
            textGhostBlueCheck.setChecked(true);
        } else {
            textGhostBlueCheck.setChecked(false);
        }

        // 缓存模式
        value2 = (registerList.get(0).getBlueReg() & 0x0400) >> 10;
        // Blue cache mode label from bit 10.
        cacheModeID = getResources().getIdentifier("settings_parameter_chip_setting_cache_mode" + (value2 + 1), "string", getContext().getPackageName());
        cacheModeBlueText.setText(getString(cacheModeID));

        // 输出电流等级
        value2 = (registerList.get(0).getBlueReg() & 0x0100) >> 8;
        // Blue current level label from bit 8.
        currentLevelID = getResources().getIdentifier("settings_parameter_chip_setting_current_level" + (value2 + 1), "string", getContext().getPackageName());
        currentLevelBlueText.setText(getString(currentLevelID));

        // 拐点电压
        value2 = (registerList.get(0).getBlueReg() & 0x0080) >> 7;
        selectorList = new ArrayList<>();
        buildKneeVoltageList("", (ArrayList<SelectorItemModel>)selectorList);
        // Blue knee voltage name from bit 7.
        kneeVoltageBlueText.setText(selectorList.get(value2).getName());
    }

    /**
     * Assigns every row, label and checkbox field from the inflated layout. It must run before
     * setListeners and updateDisplay, which dereference these fields.
     */
    protected void bindViews(View view) {
        textGhostRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_red);
        textGhostRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_red_tv);
        textGhostGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_green);
        textGhostGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_green_tv);
        textGhostBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_blue);
        textGhostBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_blue_tv);
        // The ghost checkboxes sit in the same rows as the ghost labels but have their own ids and
        // listeners.
        textGhostRedCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_red_check_cb);
        textGhostGreenCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_green_check_cb);
        textGhostBlueCheck = (CheckBox) view.findViewById(R.id.settings_parameter_chip_setting_text_ghost_blue_check_cb);

        // Cache mode rows use the ids onClick matches for request codes 3 to 5.
        cacheModeRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_red);
        cacheModeRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_red_tv);
        cacheModeGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_green);
        cacheModeGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_green_tv);
        cacheModeBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_blue);
        cacheModeBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_cache_mode_blue_tv);

        // Current level rows use the ids onClick matches for request codes 6 to 8.
        currentLevelRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_current_level_red);
        currentLevelRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_level_red_tv);
        currentLevelGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_current_level_green);
        currentLevelGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_level_green_tv);
        currentLevelBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_current_level_blue);
        currentLevelBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_current_level_blue_tv);

        // Knee voltage rows use the ids onClick matches for request codes 9 to 11.
        kneeVoltageRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red);
        kneeVoltageRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_red_tv);
        kneeVoltageGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green);
        kneeVoltageGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_green_tv);
        kneeVoltageBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue);
        kneeVoltageBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_knee_voltage_blue_tv);
    }

    /**
     * Rows route taps to this fragment's onClick, which dispatches on view id. Checkboxes get the
     * per-color listeners, which write bit 15 directly without opening a selector.
     */
    protected void setListeners() {
        textGhostRedLayout.setOnClickListener(this);
        textGhostGreenLayout.setOnClickListener(this);
        textGhostBlueLayout.setOnClickListener(this);

        // Each checkbox gets the listener for its own color, so toggling one changes only that
        // color's word.
        textGhostRedCheck.setOnCheckedChangeListener(redCheckListener);
        textGhostGreenCheck.setOnCheckedChangeListener(greenCheckListener);
        textGhostBlueCheck.setOnCheckedChangeListener(blueCheckListener);

        cacheModeRedLayout.setOnClickListener(this);
        cacheModeGreenLayout.setOnClickListener(this);
        cacheModeBlueLayout.setOnClickListener(this);

        currentLevelRedLayout.setOnClickListener(this);
        currentLevelGreenLayout.setOnClickListener(this);
        currentLevelBlueLayout.setOnClickListener(this);

        kneeVoltageRedLayout.setOnClickListener(this);
        kneeVoltageGreenLayout.setOnClickListener(this);
        kneeVoltageBlueLayout.setOnClickListener(this);
    }
}
