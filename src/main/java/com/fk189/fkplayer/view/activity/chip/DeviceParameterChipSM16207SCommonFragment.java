/*
 * Shows and edits four 3-bit level settings, each with a red, green and blue copy, plus one
 * single-bit switch per color, all packed into the red, green and blue register values of the
 * first entry in the inherited registerList. refresh decodes each field with a mask and a shift
 * into its label. Tapping a row opens CommonSelectorActivity with the choices 0 to 7 and a request
 * code that names the field, and handleActivityResult uses that code to write the chosen value
 * back into only that field's bits. The switch listeners set or clear bit 14 directly and skip
 * their write while the inherited initialized flag is true, which refresh holds while it fills the
 * screen.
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
 * Every register read and write goes to registerList.get(0), so the inherited list must hold at
 * least one entry before refresh, a selector result or a switch listener runs; an empty list
 * throws IndexOutOfBoundsException.
 */
public class DeviceParameterChipSM16207SCommonFragment extends DeviceParameterChipBaseFragment {
    /**
     * Each of the twelve level rows pairs a clickable LinearLayout with a TextView; the layout
     * receives the click and the TextView holds the decoded number both for display and as the
     * current value passed to the selector.
     */
    private LinearLayout firstLineRedLayout;
    private TextView firstLineRedText;
    private LinearLayout firstLineGreenLayout;
    private TextView firstLineGreenText;
    private LinearLayout firstLineBlueLayout;
    private TextView firstLineBlueText;
    private LinearLayout lowerGhostRedLayout;
    private TextView lowerGhostRedText;
    private LinearLayout lowerGhostGreenLayout;
    private TextView lowerGhostGreenText;
    private LinearLayout lowerGhostBlueLayout;
    private TextView lowerGhostBlueText;
    private LinearLayout lowColorRedLayout;
    private TextView lowColorRedText;
    private LinearLayout lowColorGreenLayout;
    private TextView lowColorGreenText;
    private LinearLayout lowColorBlueLayout;
    private TextView lowColorBlueText;
    /**
     * Only the low-color group has switches, and they are wired to the per-color register
     * listeners rather than to onClick.
     */
    private SwitchView lowColorRedSwitch;
    private SwitchView lowColorGreenSwitch;
    private SwitchView lowColorBlueSwitch;
    private LinearLayout lower2GhostRedLayout;
    private TextView lower2GhostRedText;
    private LinearLayout lower2GhostGreenLayout;
    private TextView lower2GhostGreenText;
    private LinearLayout lower2GhostBlueLayout;
    private TextView lower2GhostBlueText;

    @Override
    protected void refresh() {
        // Raising the inherited initialized flag makes the three switch listeners return early, so
        // any check change fired while the screen is being filled is not written into the
        // registers.
        initialized = true;

        refreshLevelTexts();

        // Lowering it again lets later user toggles reach the registers; if refreshLevelTexts
        // threw, the flag would stay true and the switches would stop writing.
        initialized = false;
    }

    // Each level is a 3-bit field inside the red, green and blue registers.
    private void refreshLevelTexts() {
        // Masking with 0x00E000 keeps bits 13 to 15 and the shift by 13 brings them down to 0..7;
        // for a red register of 0xA5F0 this gives 0xA000 >> 13 = 5.
        int value = (registerList.get(0).getRedReg() & 0x00E000) >> 13;
        lowerGhostRedText.setText(value + "");
        value = (registerList.get(0).getGreenReg() & 0x00E000) >> 13;
        lowerGhostGreenText.setText(value + "");
        value = (registerList.get(0).getBlueReg() & 0x00E000) >> 13;
        lowerGhostBlueText.setText(value + "");

        // Bits 10 to 12: with the same 0xA5F0, the mask 0x001C00 leaves 0x0400, and shifting by 10
        // gives 1.
        value = (registerList.get(0).getRedReg() & 0x001C00) >> 10;
        firstLineRedText.setText(value + "");
        value = (registerList.get(0).getGreenReg() & 0x001C00) >> 10;
        firstLineGreenText.setText(value + "");
        value = (registerList.get(0).getBlueReg() & 0x001C00) >> 10;
        firstLineBlueText.setText(value + "");

        // Bits 7 to 9: 0xA5F0 & 0x000380 = 0x0180, and shifting by 7 gives 3.
        value = (registerList.get(0).getRedReg() & 0x000380) >> 7;
        lowColorRedText.setText(value + "");
        value = (registerList.get(0).getGreenReg() & 0x000380) >> 7;
        lowColorGreenText.setText(value + "");
        value = (registerList.get(0).getBlueReg() & 0x000380) >> 7;
        lowColorBlueText.setText(value + "");

        // Bits 4 to 6: 0xA5F0 & 0x000070 = 0x0070, and shifting by 4 gives 7; bits 0 to 3 are not
        // shown on this screen.
        value = (registerList.get(0).getRedReg() & 0x000070) >> 4;
        lower2GhostRedText.setText(value + "");
        value = (registerList.get(0).getGreenReg() & 0x000070) >> 4;
        lower2GhostGreenText.setText(value + "");
        value = (registerList.get(0).getBlueReg() & 0x000070) >> 4;
        lower2GhostBlueText.setText(value + "");
    }

    /**
     * Each row click builds the extras for CommonSelectorActivity and starts it with a request
     * code naming the row: 0 to 2 for first-line red, green and blue, 4 to 6 for lower ghost, 7 to
     * 9 for low color, and 10 to 12 for the second lower ghost. handleActivityResult switches on
     * exactly these numbers, so the two methods must be changed together.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> map = new HashMap<>();
        // BackTitle is the same for every row; only Title, Data and the request code differ per
        // case.
        map.put("BackTitle", getString(R.string.settings_parameter_chip_setting));

        ArrayList<SelectorItemModel> dataList = new ArrayList<>();
        // A view id with no matching case launches nothing.
        switch (v.getId()) {
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_red:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                // fillSelectorItems gets the range 0 to 7 and the row's current number.
                // Integer.parseInt needs the label to hold a plain decimal number, as
                // refreshLevelTexts writes it; a non-numeric label throws NumberFormatException
                // here.
                fillSelectorItems(0, 7, Integer.parseInt(lowerGhostRedText.getText().toString()), dataList);
                map.put("Data", dataList);
                // Request code 4 is the key that handleActivityResult uses to route the chosen
                // value back into bits 13 to 15 of the red register.
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 4);
                break;
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_green:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                fillSelectorItems(0, 7, Integer.parseInt(lowerGhostGreenText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 5);
                break;
            case R.id.settings_parameter_chip_lower_ghost_elimination_level_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                fillSelectorItems(0, 7, Integer.parseInt(lowerGhostBlueText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 6);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                fillSelectorItems(0, 7, Integer.parseInt(lowColorRedText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 7);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                fillSelectorItems(0, 7, Integer.parseInt(lowColorGreenText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 8);
                break;
            case R.id.settings_parameter_chip_setting_low_color_compensation_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_low_color_compensation));
                fillSelectorItems(0, 7, Integer.parseInt(lowColorBlueText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 9);
                break;
            // These rows use the same title string as the lower-ghost rows; request codes 10 to 12
            // are what keep their results separate.
            case R.id.settings_parameter_chip_lower_ghost2_elimination_level_red:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                fillSelectorItems(0, 7, Integer.parseInt(lower2GhostRedText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 10);
                break;
            case R.id.settings_parameter_chip_lower_ghost2_elimination_level_green:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                fillSelectorItems(0, 7, Integer.parseInt(lower2GhostGreenText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 11);
                break;
            case R.id.settings_parameter_chip_lower_ghost2_elimination_level_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_lower_ghost_elimination_level));
                fillSelectorItems(0, 7, Integer.parseInt(lower2GhostBlueText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 12);
                break;
            // The first-line rows take request codes 0 to 2 even though their cases come last; the
            // code values, not the order of the cases, must match handleActivityResult.
            case R.id.settings_parameter_chip_setting_first_line_level_red:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                fillSelectorItems(0, 7, Integer.parseInt(firstLineRedText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 0);
                break;
            case R.id.settings_parameter_chip_setting_first_line_level_green:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                fillSelectorItems(0, 7, Integer.parseInt(firstLineGreenText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 1);
                break;
            case R.id.settings_parameter_chip_setting_first_line_level_blue:
                map.put("Title", getString(R.string.settings_parameter_chip_setting_first_line_level));
                fillSelectorItems(0, 7, Integer.parseInt(firstLineBlueText.getText().toString()), dataList);
                map.put("Data", dataList);
                ActivityUtils.startActivityForResultWithSlide(getActivity(), CommonSelectorActivity.class, map, 2);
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
            view = inflater.inflate(R.layout.device_chip_sm16207s_common, container, false);

            // bindViews must come first: bindListeners dereferences the fields it fills, and
            // refresh writes into the TextViews it finds.
            bindViews(view);
            bindListeners();
            refresh();
        }
        else {
            // A reused view may still be attached to an earlier container. Android lets a View
            // have only one parent, so it is detached here before being returned; adding it again
            // while still attached would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Looks up every row by id in the inflated layout. The casts require the layout to declare
     * these ids with matching view types, and an id that findViewById cannot find leaves a null
     * field that fails in bindListeners.
     */
    protected void bindViews(View view) {
        firstLineRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red);
        firstLineRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_red_tv);
        firstLineGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green);
        firstLineGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_green_tv);
        firstLineBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue);
        firstLineBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_first_line_level_blue_tv);
        lowerGhostRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red);
        lowerGhostRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_red_tv);
        lowerGhostGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green);
        lowerGhostGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_green_tv);
        lowerGhostBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue);
        lowerGhostBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost_elimination_level_blue_tv);

        lowColorRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red);
        lowColorRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_tv);
        lowColorGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green);
        lowColorGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_tv);
        lowColorBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue);
        lowColorBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_tv);
        // The _cb ids resolve to SwitchView instances, which bindListeners hooks to the per-color
        // register listeners.
        lowColorRedSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_red_cb);
        lowColorGreenSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_green_cb);
        lowColorBlueSwitch = (SwitchView) view.findViewById(R.id.settings_parameter_chip_setting_low_color_compensation_blue_cb);

        lower2GhostRedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_red);
        lower2GhostRedText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_red_tv);
        lower2GhostGreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_green);
        lower2GhostGreenText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_green_tv);
        lower2GhostBlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_blue);
        lower2GhostBlueText = (TextView) view.findViewById(R.id.settings_parameter_chip_lower_ghost2_elimination_level_blue_tv);
    }

    /**
     * All twelve row layouts send clicks to this fragment's onClick. The three switches get the
     * per-color listeners instead; those are field initializers, so they already exist when this
     * runs.
     */
    protected void bindListeners() {
        firstLineRedLayout.setOnClickListener(this);
        firstLineGreenLayout.setOnClickListener(this);
        firstLineBlueLayout.setOnClickListener(this);

        lowerGhostRedLayout.setOnClickListener(this);
        lowerGhostGreenLayout.setOnClickListener(this);
        lowerGhostBlueLayout.setOnClickListener(this);

        lowColorRedSwitch.setOnCheckedChangeListener(redRegListener);
        lowColorGreenSwitch.setOnCheckedChangeListener(greenRegListener);
        lowColorBlueSwitch.setOnCheckedChangeListener(blueRegListener);

        lowColorRedLayout.setOnClickListener(this);
        lowColorGreenLayout.setOnClickListener(this);
        lowColorBlueLayout.setOnClickListener(this);

        lower2GhostRedLayout.setOnClickListener(this);
        lower2GhostGreenLayout.setOnClickListener(this);
        lower2GhostBlueLayout.setOnClickListener(this);
    }

    /**
     * Applies a selector result to the register field that its request code names.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled selector, leaves labels and
        // registers untouched.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        SelectorItemModel itemModel;
        switch (requestCode) {
            case 0:
                // The chosen entry arrives as the serialized SelectedItem extra; its name becomes
                // the label text and its value supplies the bits that are written.
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                // Picking the number already shown returns before any write, leaving the register
                // exactly as it was.
                if (itemModel.getName().equals(firstLineRedText.getText())) {
                    return;
                }

                // value and currentValue are declared in this case and share the switch block's
                // scope, so every later case reuses them and assigns them before use; wrapping
                // this case in braces would stop the later cases compiling.
                int value = itemModel.getValue();
                firstLineRedText.setText(itemModel.getName());
                // Clearing bits 10 to 12 and ORing in the shifted value replaces just that field:
                // with red at 0xA5F0 and value 6, 0xA5F0 & ~0x1C00 = 0xA1F0, and 0xA1F0 | (6 <<
                // 10) = 0xB9F0.
                int currentValue = registerList.get(0).getRedReg() & (~0x001C00);
                // The value must be 0 to 7, as offered by onClick; a larger one would set bits
                // above bit 12 and change the neighbouring field.
                registerList.get(0).setRedReg(currentValue | (value << 10));
                break;
            case 1:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(firstLineGreenText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                firstLineGreenText.setText(itemModel.getName());
                currentValue = registerList.get(0).getGreenReg() & (~0x001C00);
                registerList.get(0).setGreenReg(currentValue | (value << 10));
                break;
            case 2:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(firstLineBlueText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                firstLineBlueText.setText(itemModel.getName());
                currentValue = registerList.get(0).getBlueReg() & (~0x001C00);
                registerList.get(0).setBlueReg(currentValue | (value << 10));
                break;
            case 4:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowerGhostRedText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowerGhostRedText.setText(itemModel.getName());
                // Same pattern for bits 13 to 15: with red at 0xA5F0 and value 2, 0xA5F0 & ~0xE000
                // = 0x05F0, and OR-ing 2 << 13 gives 0x45F0.
                currentValue = registerList.get(0).getRedReg() & (~0x00E000);
                registerList.get(0).setRedReg(currentValue | (value << 13));
                break;
            case 5:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowerGhostGreenText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowerGhostGreenText.setText(itemModel.getName());
                currentValue = registerList.get(0).getGreenReg() & (~0x00E000);
                registerList.get(0).setGreenReg(currentValue | (value << 13));
                break;
            case 6:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowerGhostBlueText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowerGhostBlueText.setText(itemModel.getName());
                currentValue = registerList.get(0).getBlueReg() & (~0x00E000);
                registerList.get(0).setBlueReg(currentValue | (value << 13));
                break;
            case 7:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowColorRedText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowColorRedText.setText(itemModel.getName());
                // Bits 7 to 9: once the old field is cleared with ~0x000380, a value of 3 is
                // written as 3 << 7 = 0x180.
                currentValue = registerList.get(0).getRedReg() & (~0x000380);
                registerList.get(0).setRedReg(currentValue | (value << 7));
                break;
            case 8:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowColorGreenText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowColorGreenText.setText(itemModel.getName());
                currentValue = registerList.get(0).getGreenReg() & (~0x000380);
                registerList.get(0).setGreenReg(currentValue | (value << 7));
                break;
            case 9:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lowColorBlueText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lowColorBlueText.setText(itemModel.getName());
                currentValue = registerList.get(0).getBlueReg() & (~0x000380);
                registerList.get(0).setBlueReg(currentValue | (value << 7));
                break;
            case 10:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lower2GhostRedText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lower2GhostRedText.setText(itemModel.getName());
                // Bits 4 to 6 are the lowest field this screen edits; a value of 5 is written as 5
                // << 4 = 0x50.
                currentValue = registerList.get(0).getRedReg() & (~0x000070);
                registerList.get(0).setRedReg(currentValue | (value << 4));
                break;
            case 11:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lower2GhostGreenText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lower2GhostGreenText.setText(itemModel.getName());
                currentValue = registerList.get(0).getGreenReg() & (~0x000070);
                registerList.get(0).setGreenReg(currentValue | (value << 4));
                break;
            case 12:
                itemModel = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
                if (itemModel.getName().equals(lower2GhostBlueText.getText())) {
                    return;
                }

                value = itemModel.getValue();
                lower2GhostBlueText.setText(itemModel.getName());
                currentValue = registerList.get(0).getBlueReg() & (~0x000070);
                registerList.get(0).setBlueReg(currentValue | (value << 4));
                break;
        }
    }

    /**
     * Sets bit 14 of the red register to match the switch and keeps every other bit: checked ORs
     * in 1 << 14 = 0x4000, and unchecked leaves the bit as the mask cleared it.
     */
    private SwitchView.CheckedChangeListener redRegListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            // The early return stops changes fired during refresh from being treated as user
            // edits.
            if (initialized) {
                return;
            }

            int currentValue = (registerList.get(0).getRedReg() & (~0x004000));
            registerList.get(0).setRedReg(currentValue | ((checked ? 1 : 0) << 14));
        }
    };

    /**
     * Same single-bit write as the red listener, aimed at the green register.
     */
    private SwitchView.CheckedChangeListener greenRegListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int currentValue = registerList.get(0).getGreenReg() & (~0x004000);
            registerList.get(0).setGreenReg(currentValue | ((checked ? 1 : 0) << 14));
        }
    };

    /**
     * Same again for the blue register; each color has its own bit 14, so toggling one switch
     * never touches the other two registers.
     */
    private SwitchView.CheckedChangeListener blueRegListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (initialized) {
                return;
            }

            int currentValue = registerList.get(0).getBlueReg() & (~0x004000);
            registerList.get(0).setBlueReg(currentValue | ((checked ? 1 : 0) << 14));
        }
    };
}
