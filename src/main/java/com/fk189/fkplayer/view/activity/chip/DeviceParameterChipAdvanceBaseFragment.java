/*
 * Shows up to three chip registers as fixed groups of red, green and blue hex fields and writes
 * edits into the shared register list. registerCount, 1 unless a subclass changes it, decides how
 * many groups bindViews looks up, refresh shows and fills, and bindListeners wires; groups past
 * that count keep null fields and are never touched. bindViews has to run before refresh and
 * bindListeners, and registerList has to hold at least registerCount entries. Text set inside
 * bindRegisterEdit and inside its watcher is bracketed by the shared initialized flag so the
 * watchers skip it.
 */
package com.fk189.fkplayer.view.activity.chip;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ChipRegisterModel;

import app.util.StringUtils;

public class DeviceParameterChipAdvanceBaseFragment extends DeviceParameterChipBaseFragment {


    private LinearLayout register3BlueLayout;
    private EditText register3BlueEdit;
    private LinearLayout register1Layout;
    private LinearLayout register1RedLayout;
    private EditText register1RedEdit;
    private LinearLayout register1GreenLayout;
    private EditText register1GreenEdit;
    private LinearLayout register1BlueLayout;
    private EditText register1BlueEdit;
    private LinearLayout register2Layout;
    private LinearLayout register2RedLayout;
    private EditText register2RedEdit;
    private LinearLayout register2GreenLayout;
    private EditText register2GreenEdit;
    private LinearLayout register2BlueLayout;
    private EditText register2BlueEdit;
    private LinearLayout register3Layout;
    private LinearLayout register3RedLayout;
    private EditText register3RedEdit;
    private LinearLayout register3GreenLayout;
    private EditText register3GreenEdit;

    /**
     * Number of register groups in use: 2 and 3 add the second and third groups, values above 3
     * act as 3, and 0 leaves every group hidden and unbound.
     */
    protected int registerCount = 1;

    @Override
    protected void refresh() {
        // Groups are only made visible here, never hidden, so groups past registerCount keep
        // whatever visibility the layout gives them.
        if(registerCount > 0) {
            register1Layout.setVisibility(View.VISIBLE);
        }

        if(registerCount > 1) {
            register2Layout.setVisibility(View.VISIBLE);
        }

        if(registerCount > 2) {
            register3Layout.setVisibility(View.VISIBLE);
        }

        // Fills the fields with the full register value in uppercase hex without pair formatting,
        // e.g. 0x12AB shows as "12AB"; entries are read by index 0 to 2.
        if(registerCount > 0) {
            register1RedEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(0)).getRedReg()).toUpperCase());
            register1GreenEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(0)).getGreenReg()).toUpperCase());
            register1BlueEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(0)).getBlueReg()).toUpperCase());
        }
        if(registerCount > 1) {
            register2RedEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(1)).getRedReg()).toUpperCase());
            register2GreenEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(1)).getGreenReg()).toUpperCase());
            register2BlueEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(1)).getBlueReg()).toUpperCase());
        }
        if(registerCount > 2) {
            register3RedEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(2)).getRedReg()).toUpperCase());
            register3GreenEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(2)).getGreenReg()).toUpperCase());
            register3BlueEdit.setText(Integer.toHexString(((ChipRegisterModel) registerList.get(2)).getBlueReg()).toUpperCase());
        }
    }

    /**
     * Adds nothing to the base fragment's view creation; the inherited view is returned as is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    /**
     * Looks up only the groups within registerCount; the rest stay null, which is why refresh and
     * bindListeners test the same counts before using them.
     */
    protected void bindViews(View view) {

        if(registerCount > 0) {
            register1Layout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register1);
            register1RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register1_red);
            register1RedEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register1_red_tv);
            register1GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register1_green);
            register1GreenEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register1_green_tv);
            register1BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register1_blue);
            register1BlueEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register1_blue_tv);
        }

        if(registerCount > 1) {
            register2Layout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register2);
            register2RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register2_red);
            register2RedEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register2_red_tv);
            register2GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register2_green);
            register2GreenEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register2_green_tv);
            register2BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register2_blue);
            register2BlueEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register2_blue_tv);
        }

        if(registerCount > 2) {
            register3Layout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register3);
            register3RedLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register3_red);
            register3RedEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register3_red_tv);
            register3GreenLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register3_green);
            register3GreenEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register3_green_tv);
            register3BlueLayout = (LinearLayout) view.findViewById(R.id.settings_parameter_chip_setting_register3_blue);
            register3BlueEdit = (EditText) view.findViewById(R.id.settings_parameter_chip_setting_register3_blue_tv);
        }
    }

    /**
     * Shows one channel of a register in its field and attaches a watcher that stores typed hex
     * back into the same list position; channel 0 is red, 1 green and any other value blue.
     */
    protected void bindRegisterEdit(final ChipRegisterModel register, final EditText edit, final int channel) { //channel: 0:R 1:G 2:B
        // Raised while the field is filled so watchers already on this field, from earlier binds,
        // ignore the change.
        initialized = true;
        if (channel == 0) {
            String text = Integer.toHexString(register.getRedReg()).toUpperCase();
            edit.setText(StringUtils.formatHexPairs(text));
        } else if(channel == 1){
            String text = Integer.toHexString(register.getGreenReg()).toUpperCase();
            edit.setText(StringUtils.formatHexPairs(text));
        } else {
            String text = Integer.toHexString(register.getBlueReg()).toUpperCase();
            edit.setText(StringUtils.formatHexPairs(text));
        }
        initialized = false;

        // Puts the cursor after the filled text so typing appends to it, then asks for focus for
        // this field.
        edit.setSelection(edit.getText().length());

        edit.requestFocus();

        // The watcher writes to the entry at this position of the current list, which
        // setRegisterList can replace after the defaults are reloaded.
        final int index = registerList.indexOf(register);
        edit.addTextChangedListener(new TextWatcher() {
            private boolean started = true;
            private int lastStart = 0;
            private int lastCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (initialized) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (initialized) {
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (initialized) {
                    return;
                }

                // A cleared field is ignored, so the stored register keeps its last value.
                if(s.toString().isEmpty()){
                    return;
                }

                String str = s.toString();
                // The text is reformatted and cut to five characters, room for two pairs and a
                // separator such as "AB CD", which parses to 0xABCD once spaces are removed.
                String regHex = StringUtils.formatHexPairs(str);
                if(regHex.length() > 5){
                    regHex = regHex.substring(0, 5);
                }

                // Set before the rewrite below so the watcher's own setText does not run this
                // logic again; it is cleared only after the cursor has been moved.
                initialized = true;

                int r = Integer.parseInt(regHex.replaceAll(" ", ""), 16);
                ChipRegisterModel current = (ChipRegisterModel) registerList.get(index);
                // The whole parsed value replaces the channel register, high byte included, unlike
                // the list adapter, which changes only the low byte.
                if(channel == 0){
                    current.setRedReg(r);
                } else if(channel == 1){
                    current.setGreenReg(r);
                } else {
                    current.setBlueReg(r);
                }

                // The field shows the cut, formatted text, so characters past two pairs are
                // dropped from the display as well as from the value.
                edit.setText(regHex);
                edit.setSelection(edit.length());

                initialized = false;
            }
        });

        // Action id 6 hides the soft keyboard and consumes the event; any other action returns
        // false and gets the default handling.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6) {
                    //Close soft keyboard
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * registerList must hold registerCount entries; each group gets click listeners on its layouts
     * and three watchers bound to the same list entry.
     */
    protected void bindListeners() {

        if(registerCount > 0) {
            register1RedLayout.setOnClickListener(this);
            register1GreenLayout.setOnClickListener(this);
            register1BlueLayout.setOnClickListener(this);
            bindRegisterEdit((ChipRegisterModel) registerList.get(0), register1RedEdit, 0);
            bindRegisterEdit((ChipRegisterModel) registerList.get(0), register1GreenEdit, 1);
            bindRegisterEdit((ChipRegisterModel) registerList.get(0), register1BlueEdit, 2);
        }

        if(registerCount > 1) {
            register2RedLayout.setOnClickListener(this);
            register2GreenLayout.setOnClickListener(this);
            register2BlueLayout.setOnClickListener(this);
            bindRegisterEdit((ChipRegisterModel) registerList.get(1), register2RedEdit, 0);
            bindRegisterEdit((ChipRegisterModel) registerList.get(1), register2GreenEdit, 1);
            bindRegisterEdit((ChipRegisterModel) registerList.get(1), register2BlueEdit, 2);
        }

        if(registerCount > 2) {
            register3RedLayout.setOnClickListener(this);
            register3GreenLayout.setOnClickListener(this);
            register3BlueLayout.setOnClickListener(this);
            bindRegisterEdit((ChipRegisterModel) registerList.get(2), register3RedEdit, 0);
            bindRegisterEdit((ChipRegisterModel) registerList.get(2), register3GreenEdit, 1);
            bindRegisterEdit((ChipRegisterModel) registerList.get(2), register3BlueEdit, 2);
        }
    }

    /**
     * Receives the clicks from the group layouts wired in bindListeners and takes no action on
     * them.
     */
    @Override
    public void onClick(View v) {

    }
}
