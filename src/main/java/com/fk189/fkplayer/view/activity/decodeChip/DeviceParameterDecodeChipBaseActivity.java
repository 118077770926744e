/*
 * Base screen for editing a decode chip's group-3 registers. After setting their layout,
 * subclasses call initViews, bindListeners, initChip and setupTitle. initChip loads the module
 * named by the "ModuleID" entry of the "map" intent extra and takes the chip's register list,
 * which subclasses then edit in place. Leaving through the back key or the title arrow writes the
 * list back through the module editor and returns the chip model as the result. The list is also
 * kept in the saved instance state.
 */
package com.fk189.fkplayer.view.activity.decodeChip;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.view.activity.BaseActivity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class DeviceParameterDecodeChipBaseActivity extends BaseActivity
        implements View.OnClickListener {

    protected ModuleEditor chipManager;
    protected Chip chip;
    protected String moduleId;
    /**
     * Raw list of register entries shared with subclasses; initChip, resetToDefault and state
     * restore replace it as a whole.
     */
    protected List registerList = new ArrayList();

    protected TextView titleView;

    private TextView leftTitleView;
    private ImageView leftIconView;
    private FrameLayout customViewFrame;
    private LinearLayout sendButton;
    private LinearLayout defaultValueLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list is replaced again if a subclass later calls initChip and the module is
        // found.
        if (savedInstanceState != null) {
            registerList = (List) savedInstanceState.getSerializable("registerList");
        }

        // The launcher must pass a map under "map" that holds a "ModuleID" string; if the extra is
        // missing, args is null and the get call throws.
        Map args = (Map) getIntent().getSerializableExtra("map");
        moduleId = (String) args.get("ModuleID");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (registerList != null) {
            outState.putSerializable("registerList", (Serializable) registerList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers are saved before the result is built, so the caller receives the model of the
     * saved chip.
     */
    private void saveAndFinish() {
        saveRegisters();
        Intent intent = new Intent();
        intent.putExtra("DecodeChipModel", chip.getModel());
        setResult(RESULT_OK, intent);
        ActivityUtils.finishWithSlideRight(this);
    }


    /**
     * The edited list is written into chip, and only then is the chip handed to the module editor.
     * chip must be non-null, so initChip must have found a module.
     */
    private void saveRegisters() {
        chip.saveRegisters(registerList);
        chipManager.applyDecodeChip(chip);
        chipManager.deleteModule(true);
    }

    /**
     * Builds a new default chip for the module's decode IC type and takes its group-3 registers.
     * The old list is dropped, and nothing is stored until the screen is left. Subclasses call
     * setupTitle afterwards to redraw.
     */
    public void resetToDefault() {
        registerList = Chip.createDefault(this, chipManager.getModule().getDecodeIcType()).getGroup3Registers();
    }

    protected void initViews() {
        titleView = findViewById(R.id.title_tv_title);
        leftTitleView = findViewById(R.id.title_tv_left);
        leftIconView = findViewById(R.id.title_iv_left);
        customViewFrame = findViewById(R.id.coustom_view);
        sendButton = findViewById(R.id.send);
        defaultValueLayout = findViewById(R.id.default_value);
    }

    protected void setupTitle() {
        leftTitleView.setText(this.getString(R.string.settings_parameter_title));
        leftIconView.setVisibility(View.VISIBLE);
        leftTitleView.setVisibility(View.VISIBLE);
        defaultValueLayout.setVisibility(View.VISIBLE);
        // The send button is hidden, and onClick has no case for it.
        sendButton.setVisibility(View.GONE);
    }

    protected void initChip() {
        chipManager = new ModuleEditor(this, moduleId);
        // If there is no module, chip stays null and registerList keeps its previous value, but
        // the save path needs chip.
        if (chipManager.getModule() == null) {
            return;
        }
        chip = chipManager.getDecodeChip();
        registerList = chip.getGroup3Registers();
    }

    protected void bindListeners() {
        leftTitleView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        defaultValueLayout.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and finishes. The method returns true for every key, so all keys, back
        // included, count as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                saveAndFinish();
                break;
            case R.id.default_value:
                // Asks for confirmation first; only the OK button resets the registers and closes
                // the dialog.
                ConfirmDialog
                        .newInstance(1, "", this.getString(R.string.message_dialog_chip_default_value))
                        .setListener(new ViewConvertListener() {
                            @Override
                            public void convert(ViewFinder holder, final BaseDialog dialog) {
                                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        resetToDefault();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setShowPosition(0)
                        .showDialog(getSupportFragmentManager());
                break;
        }
    }
}
