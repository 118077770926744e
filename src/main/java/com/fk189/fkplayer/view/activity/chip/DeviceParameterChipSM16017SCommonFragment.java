/*
 * Edits two three-bit fields inside the red, green and blue register values of the first entry in
 * the shared register list: the ghost-elimination level and the low-colour compensation.
 * showRegisterValues decodes both fields into six text views. A row click opens
 * CommonSelectorActivity with choices 0 to 7 under request codes 4 to 9, and handleActivityResult,
 * called by the hosting activity, clears the matching field and ORs the chosen value back in. The
 * inherited initialized flag is held true during refresh, so the switch listeners ignore callbacks
 * fired then, and only entry 0 of registerList is ever read or written here.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterChipSM16017SCommonFragment extends DeviceParameterChipBaseFragment {

    /**
     * Each Row is a click target and each Value the text view showing the decoded field; onClick
     * parses that text back as the current selection, so it must hold a plain integer.
     */
    private LinearLayout ghostRedRow;
    private TextView ghostRedValue;
    private LinearLayout ghostGreenRow;
    private TextView ghostGreenValue;
    private LinearLayout ghostBlueRow;
    private TextView ghostBlueValue;
    private LinearLayout compRedRow;
    private TextView compRedValue;
    private LinearLayout compGreenRow;
    private TextView compGreenValue;
    private LinearLayout compBlueRow;
    private TextView compBlueValue;
    /**
     * refresh hides all three switches, so the user cannot toggle bit 14 from this screen once the
     * page has been refreshed.
     */
    private SwitchView compRedSwitch;
    private SwitchView compGreenSwitch;
    private SwitchView compBlueSwitch;

    // Each switch toggles bit 14 of its colour register
    private SwitchView.CheckedChangeListener redSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            // While refresh runs, initialized is true and the callback leaves the register
            // untouched.
            if (initialized)
                return;

            // Bit 14 also lies inside the bits 13-15 field that showRegisterValues shows as the
            // ghost-elimination level, so flipping it changes that shown level by 2.
            int redReg = registerList.get(0).getRedReg();
            // Clearing the bit before ORing in 0 or 1 makes repeated calls give the same result:
            // 0x4123 becomes 0x0123 when unchecked and stays 0x4123 when checked.
            redReg &= ~(1 << 14);
            int value = checked ? 1 : 0;
            redReg |= (value << 14);
            registerList.get(0).setRedReg(redReg);
        }
    };

    private SwitchView.CheckedChangeListener greenSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            // Same guard and bit-14 write as the red listener, applied to the green register of
            // entry 0.
            if (initialized)
                return;

            int greenReg = registerList.get(0).getGreenReg();
            greenReg &= ~(1 << 14);
            int value = checked ? 1 : 0;
            greenReg |= (value << 14);
            registerList.get(0).setGreenReg(greenReg);
        }
    };

    private SwitchView.CheckedChangeListener blueSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            // Same guard and bit-14 write as the red listener, applied to the blue register of
            // entry 0.
            if (initialized)
                return;

            int blueReg = registerList.get(0).getBlueReg();
            blueReg &= ~(1 << 14);
            int value = checked ? 1 : 0;
            blueReg |= (value << 14);
            registerList.get(0).setBlueReg(blueReg);
        }
    };

    // Ghost elimination level sits in bits 13-15, low colour compensation in bits 7-9
    private void showRegisterValues() {
        // Masking before shifting keeps each result within 0-7; for example, 0x6100 & 0xE000 =
        // 0x6000, and shifted right 13 it gives 3.
        int ghostValue = (registerList.get(0).getRedReg() & 0xE000) >> 13;
        ghostRedValue.setText("" + ghostValue);
        ghostValue = (registerList.get(0).getGreenReg() & 0xE000) >> 13;
        ghostGreenValue.setText("" + ghostValue);
        ghostValue = (registerList.get(0).getBlueReg() & 0xE000) >> 13;
        ghostBlueValue.setText("" + ghostValue);

        // With the same register 0x6100, the compensation mask gives 0x100, and shifted right 7 it
        // gives 2.
        int compValue = (registerList.get(0).getRedReg() & 0x380) >> 7;
        compRedValue.setText("" + compValue);
        compValue = (registerList.get(0).getGreenReg() & 0x380) >> 7;
        compGreenValue.setText("" + compValue);
        compValue = (registerList.get(0).getBlueReg() & 0x380) >> 7;
        compBlueValue.setText("" + compValue);
    }

    @Override
    protected void refresh() {
        // The flag stays true until the end, so switch callbacks triggered while the screen is
        // filled do not write to the registers.
        initialized = true;
        showRegisterValues();

        // The bit-14 switches are hidden again on every refresh, whatever the layout declares.
        compRedSwitch.setVisibility(View.GONE);
        compGreenSwitch.setVisibility(View.GONE);
        compBlueSwitch.setVisibility(View.GONE);

        initialized = false;
    }

    @Override
    public void onClick(View view) {
        Map<String, Object> map;
        ArrayList<SelectorItemModel> items;

        // Each case builds the same kind of request: a title, a back title and the items 0 to 7,
        // with the shown value passed as the current choice. It then starts the selector with a
        // request code from 4 (red ghost) to 9 (blue compensation), which handleActivityResult
        // switches on.
        switch (view.getId()) {
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_red:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                // parseInt throws NumberFormatException unless the text view holds an integer, so
                // showRegisterValues must have run first, as refresh does in onCreateView.
                fillSelectorItems(0, 7, Integer.parseInt(ghostRedValue.getText().toString()), items);
                map.put("Data", items);
                // Code 4 must stay paired with case 4 in handleActivityResult; changing one
                // without the other writes the result into a different field.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 4);
                break;
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_green:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(ghostGreenValue.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 5);
                break;
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_blue:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(ghostBlueValue.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 6);
                break;
            // The compensation rows use codes 7 to 9, which handleActivityResult writes into bits
            // 7-9 instead of 13-15.
            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(compRedValue.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 7);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(compGreenValue.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 8);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
                map = new HashMap<>();
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));
                items = new ArrayList<>();
                fillSelectorItems(0, 7, Integer.parseInt(compBlueValue.getText().toString()), items);
                map.put("Data", items);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 9);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the inherited field, so only the first call binds views,
        // attaches listeners and fills in the values.
        if (view == null) {
            view = inflater.inflate(R.layout.device_chip_sm16017s_common, container, false);
            bindViews(view);
            bindListeners();
            refresh();
        } else {
            // A cached view still attached to an earlier container is detached before being
            // returned, because Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        return view;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed selection leaves both the text and the register unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SelectorItemModel item;

        switch (requestCode) {
            case 4:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // When the chosen name equals the displayed text, the register is not rewritten.
                if (item.getName().equals(ghostRedValue.getText()))
                    return;

                int value = item.getValue();
                // The text is updated together with the register, so the next click passes the new
                // value as the current choice.
                ghostRedValue.setText(item.getName());
                int redReg = registerList.get(0).getRedReg();
                // Clear-then-OR replaces only bits 13-15: redReg 0xFFFF with value 2 becomes
                // 0x1FFF after clearing, then 0x5FFF.
                redReg &= ~(0x07 << 13);
                // value is not masked, so it must be within 0-7, the range onClick asks the
                // selector for.
                redReg |= (value << 13);
                registerList.get(0).setRedReg(redReg);
                break;
            case 5:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(ghostGreenValue.getText()))
                    return;

                // value was declared in case 4; a local declared in one case stays in scope for
                // the whole switch block.
                value = item.getValue();
                ghostGreenValue.setText(item.getName());
                int greenReg = registerList.get(0).getGreenReg();
                greenReg &= ~(0x07 << 13);
                greenReg |= (value << 13);
                registerList.get(0).setGreenReg(greenReg);
                break;
            case 6:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(ghostBlueValue.getText()))
                    return;

                value = item.getValue();
                ghostBlueValue.setText(item.getName());
                int blueReg = registerList.get(0).getBlueReg();
                blueReg &= ~(0x07 << 13);
                blueReg |= (value << 13);
                registerList.get(0).setBlueReg(blueReg);
                break;
            case 7:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(compRedValue.getText()))
                    return;

                value = item.getValue();
                compRedValue.setText(item.getName());
                redReg = registerList.get(0).getRedReg();
                // The compensation cases clear bits 7-9 instead: 0x03FF with value 1 becomes
                // 0x007F, then 0x00FF.
                redReg &= ~(0x07 << 7);
                redReg |= (value << 7);
                registerList.get(0).setRedReg(redReg);
                break;
            case 8:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(compGreenValue.getText()))
                    return;

                value = item.getValue();
                compGreenValue.setText(item.getName());
                greenReg = registerList.get(0).getGreenReg();
                greenReg &= ~(0x07 << 7);
                greenReg |= (value << 7);
                registerList.get(0).setGreenReg(greenReg);
                break;
            case 9:
                item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (item.getName().equals(compBlueValue.getText()))
                    return;

                value = item.getValue();
                compBlueValue.setText(item.getName());
                blueReg = registerList.get(0).getBlueReg();
                blueReg &= ~(0x07 << 7);
                blueReg |= (value << 7);
                registerList.get(0).setBlueReg(blueReg);
                break;
        }
    }

    /**
     * The views without a suffix are the row click targets, the _tv views hold the decoded
     * numbers, and the _cb views are the bit-14 switches.
     */
    protected void bindViews(View localView) {
        ghostRedRow = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red);
        ghostRedValue = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red_tv);
        ghostGreenRow = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green);
        ghostGreenValue = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green_tv);
        ghostBlueRow = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue);
        ghostBlueValue = localView.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue_tv);
        compRedRow = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        compRedValue = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);
        compGreenRow = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        compGreenValue = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);
        compBlueRow = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        compBlueValue = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);

        compRedSwitch = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_cb);
        compGreenSwitch = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_cb);
        compBlueSwitch = localView.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_cb);
    }

    /**
     * Must run after bindViews, which sets every field used here; this fragment is the click
     * listener for all six rows, and onClick tells them apart by id.
     */
    protected void bindListeners() {
        ghostRedRow.setOnClickListener(this);
        ghostGreenRow.setOnClickListener(this);
        ghostBlueRow.setOnClickListener(this);

        compRedSwitch.setOnCheckedChangeListener(redSwitchListener);
        compGreenSwitch.setOnCheckedChangeListener(greenSwitchListener);
        compBlueSwitch.setOnCheckedChangeListener(blueSwitchListener);

        compRedRow.setOnClickListener(this);
        compGreenRow.setOnClickListener(this);
        compBlueRow.setOnClickListener(this);
    }
}
