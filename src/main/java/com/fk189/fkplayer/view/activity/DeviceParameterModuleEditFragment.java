/*
 * Shows and edits one LED module's settings in a dialog fragment. onCreateView binds the views and
 * fills them from moduleModel through refreshUi. Taps on the chip and decoding rows open picker
 * activities with request codes 5 and 3. The results come back through handleChipResult, which
 * either edits a temporary module in place or switches the fragment to a new saved temporary copy.
 * The RGB row edits the color order in a dialog. Closing the view tells a host that implements
 * ModuleEditListener to reread getModuleModel.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.FKFragmentDialog;
import com.fk189.fkplayer.view.dialog.RGBChannelDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.SmartTable.SmartTable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.database.ChipDao2;
import app.database.DatabaseManager;

import app.util.ActivityUtils;

public class DeviceParameterModuleEditFragment extends FKFragmentDialog implements View.OnClickListener {
    private View rootView = null;
    private TextView titleTv = null;
    private TextView leftTv = null;
    private TextView moduleTypeTv = null;
    private TextView moduleSizeTv = null;
    private TextView scanTypeTv = null;
    private TextView dataTv = null;
    private TextView oeTv = null;
    private TextView chipTv = null;
    private TextView emptyDotTv = null;
    private TextView decodingTypeTv = null;
    private TextView rgbTv = null;
    private ImageView leftIv = null;

    private RelativeLayout chipLayout = null;
    private RelativeLayout decodingTypeLayout = null;
    private RelativeLayout rgbLayout = null;

    private SmartTable smartTable = null;
    /**
     * Must be set through setModuleModel before the view is created, because refreshUi
     * dereferences it. handleChipResult may replace it with a copy.
     */
    private ModuleModel moduleModel = null;

    /**
     * This is the host activity when it implements ModuleEditListener, and stays null otherwise.
     */
    private ModuleEditListener listener = null;

    public interface ModuleEditListener {
        void onEditFinished();
    }

    public void setModuleModel(ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface throws ClassCastException; it is ignored,
        // leaving listener null.
        try {
            listener = (ModuleEditListener) getActivity();
        } catch (Exception ignore) {
        }
    }

    private void initViews() {
        titleTv = rootView.findViewById(R.id.title_tv_title);
        leftTv = rootView.findViewById(R.id.title_tv_left);
        leftIv = rootView.findViewById(R.id.title_iv_left);
        smartTable = rootView.findViewById(R.id.smart_table);
        moduleTypeTv = rootView.findViewById(R.id.settings_module_type);
        moduleSizeTv = rootView.findViewById(R.id.settings_module_size);
        scanTypeTv = rootView.findViewById(R.id.settings_module_scan_type);
        dataTv = rootView.findViewById(R.id.settings_module_data);
        oeTv = rootView.findViewById(R.id.settings_module_oe);
        chipTv = rootView.findViewById(R.id.settings_module_chip);
        emptyDotTv = rootView.findViewById(R.id.settings_module_empty_dot);
        decodingTypeTv = rootView.findViewById(R.id.settings_module_decoding_type);
        rgbTv = rootView.findViewById(R.id.settings_module_rgb);
        chipLayout = rootView.findViewById(R.id.settings_module_chip_layout);
        decodingTypeLayout = rootView.findViewById(R.id.settings_module_decoding_type_layout);
        rgbLayout = rootView.findViewById(R.id.settings_module_rgb_layout);
    }

    /**
     * Looks the chip up by value, opening the database only around the query. With no match it
     * returns an empty string. On a match it prefers a localized string named by the chip's order
     * number. For example, order 2 looks for settings_parameter_smart_scan_line_decoding_item2 and
     * falls back to the database name when that identifier is 0.
     */
    private String getDecodeChipName(int decodeIcType) {
        String name = "";
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.open(getContext());
        ChipDao2 subDao = new ChipDao2(dm.getDatabase());
        ChipModel chipModel = subDao.getByValue(decodeIcType);
        dm.close();

        if (chipModel != null) {
            name = chipModel.getName();
            int indexResId = getResources().getIdentifier("settings_parameter_smart_scan_line_decoding_item" + chipModel.getOrderNo(), "string", getActivity().getPackageName());
            if (indexResId != 0) {
                name = getString(indexResId);
            }
        }

        return name;
    }

    private void initTitle() {
        titleTv.setText(getString(R.string.settings_parameter_smart_scan_module_info));
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(getString(R.string.settings_parameter_module_common));
        leftIv.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        leftTv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        chipLayout.setOnClickListener(this);
        decodingTypeLayout.setOnClickListener(this);
        rgbLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds every displayed value from moduleModel through a fresh ModuleEditor, so it can be
     * called again after any edit.
     */
    private void refreshUi() {
        final ModuleEditor moduleHelper = new ModuleEditor(moduleModel);
        String moduleTypeStr = "";
        String dataStr = "";
        String oeStr = "";
        String chipStr = "";
        String decodeChipStr = "";
        // Color type 1 is single and 2 is double. Every other value, including 0 or out-of-range
        // values, shows as three-color.
        if (this.moduleModel.getColorType() == 1) {
            moduleTypeStr = getString(R.string.settings_parameter_color_single);
        } else if (this.moduleModel.getColorType() == 2) {
            moduleTypeStr = getString(R.string.settings_parameter_color_double);
        } else {
            moduleTypeStr = getString(R.string.settings_parameter_color_three);
        }

        // Polarity maps enabled to item0. The OE text is the reverse: a set flag shows item1.
        if (moduleHelper.isEnabled()) {
            dataStr = getString(R.string.settings_parameter_polarity_item0);
        } else {
            dataStr = getString(R.string.settings_parameter_polarity_item1);
        }
        if (moduleHelper.isFlag1()) {
            oeStr = getString(R.string.settings_parameter_efficiency_item1);
        } else {
            oeStr = getString(R.string.settings_parameter_efficiency_item0);
        }
        int icTypeID = moduleModel.getICTypeID();
        Chip chip = new Chip(getContext(), icTypeID);
        ChipModel chipModel = chip.getModel();
        chipStr = chipModel.getName();
        int decodeIcType = moduleModel.getDecodeIcType();
        decodeChipStr = getDecodeChipName(decodeIcType);

        this.moduleTypeTv.setText(moduleTypeStr);

        // Shown as width*height, for example 64*32 for a 64-wide, 32-high unit.
        this.moduleSizeTv.setText(moduleHelper.getModule().getUnitWidth() + "*" + moduleHelper.getModule().getUnitHeight());
        this.scanTypeTv.setText("" + moduleHelper.getModule().getScanType());
        this.dataTv.setText(dataStr);
        this.oeTv.setText(oeStr);

        this.chipTv.setText(chipStr);

        this.emptyDotTv.setText("" + moduleHelper.getLineCount());
        this.decodingTypeTv.setText(decodeChipStr);
        this.rgbTv.setText(moduleHelper.getColorOrder());
        // The table is sized from the same unit dimensions as the scan map, so the map and the
        // grid match.
        smartTable.setTableData(moduleHelper.buildScanMap(), moduleHelper.getModule().getUnitWidth(), moduleHelper.getModule().getUnitHeight());
    }

    public ModuleModel getModuleModel() {
        return this.moduleModel;
    }

    /**
     * The chip and decoding rows only launch pickers. Their results are applied in
     * handleChipResult, which expects exactly codes 5 and 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
            case R.id.title_iv_left: {
                dismiss();
                break;
            }
            case R.id.settings_module_chip_layout: {
                Map<String, Object> map = new HashMap();
                map.put("IcTypeID", moduleModel.getICTypeID());
                ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceParameterChipModuleActivity.class, map, 5);
                break;
            }
            case R.id.settings_module_decoding_type_layout: {
                Map<String, Object> map = new HashMap();
                map.put("DecodeIcType", moduleModel.getDecodeIcType());
                ActivityUtils.startActivityForResultWithSlide(getActivity(), DeviceParameterDecodeChipActivity.class, map, 3);
                break;
            }
            case R.id.settings_module_rgb_layout: {
                // The editor is final so that the OK handler below updates this same model. This
                // path merges into the current module without checking the temporary flag.
                final ModuleEditor moduleHelper = new ModuleEditor(moduleModel);
                RGBChannelDialog dialog = RGBChannelDialog.newInstance(moduleHelper.getColorOrderIndex());
                dialog.setListener(new ViewConvertListener() {
                    @Override
                    protected void convert(ViewFinder viewFinder, BaseDialog dialog) {
                        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RGBChannelDialog rgbDialog = (RGBChannelDialog) dialog;
                                // The dialog's chosen order becomes a preset index, is merged into
                                // storage, and the screen is redrawn before the dialog closes.
                                moduleHelper.setColorOrderIndex(rgbDialog.findPresetIndex());
                                moduleHelper.mergeAndUpdateModule();
                                refreshUi();
                                rgbDialog.dismiss();
                            }
                        });
                        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((RGBChannelDialog) dialog).dismiss();
                            }
                        });
                    }
                });
                dialog.setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreations. A View can have only one parent, so a
        // reused view is detached from its old one first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_parameter_module_detail, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Views are looked up again on every creation, and refreshUi runs last because it writes
        // into them.
        initViews();
        bindClickListeners();
        initTitle();
        refreshUi();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host is told after the view is gone and can read getModuleModel, which may now be a
        // new temporary copy.
        if (this.listener != null) {
            this.listener.onEditFinished();
        }
    }

    // A module that is not yet a temporary one is edited as a new temporary copy
    public void handleChipResult(int requestCode, Intent data) {

        // Code 3 is the decoding-chip picker. The Intent is read for a serialized ChipModel under
        // "ChipModel".
        if (requestCode == 3) {
            ModuleEditor moduleHelper = new ModuleEditor(moduleModel);
            ChipModel chipModel = (ChipModel)data.getSerializableExtra("ChipModel");
            // A module already flagged temporary is changed in place: the value is stored, the
            // chip is applied, and the result is merged into storage.
            if (moduleModel.getTempFlag()) {
                moduleModel.setDecodeIcType(chipModel.getValue());
                moduleHelper.applyDecodeChip(new Chip(chipModel));
                moduleHelper.mergeAndUpdateModule();
            } else {
                // Any other module stays unchanged. A copy gets a random 32-character hex id,
                // since the UUID's dashes are removed. The copy keeps the same order and is named
                // with a "○" prefix, so "P10" becomes "○P10". It is saved and becomes the module
                // this fragment edits.
                ModuleEditor newModuleHelper = moduleHelper.copy();
                newModuleHelper.getModule().setTempFlag(true);
                newModuleHelper.getModule().setModuleID(UUID.randomUUID().toString().replace("-", ""));
                newModuleHelper.getModule().setModuleName("○" + moduleHelper.getModule().getModuleName());
                newModuleHelper.getModule().setOrderBy(moduleHelper.getModule().getOrderBy());
                newModuleHelper.getModule().setDecodeIcType(chipModel.getValue());
                newModuleHelper.applyDecodeChip(new Chip(chipModel));
                newModuleHelper.saveModule();
                moduleModel = newModuleHelper.getModule();
            }
            refreshUi();
        } else if (requestCode == 5) {
            ModuleEditor moduleHelper = new ModuleEditor(moduleModel);
            ChipModel chipModel = (ChipModel)data.getSerializableExtra("ChipModel");
            if (moduleModel.getTempFlag()) {
                moduleModel.setICTypeID(chipModel.getValue());
                moduleHelper.applyIcChip(new Chip(chipModel));
                moduleHelper.mergeAndUpdateModule();
            } else {
                ModuleEditor newModuleHelper = moduleHelper.copy();
                newModuleHelper.getModule().setTempFlag(true);
                newModuleHelper.getModule().setModuleID(UUID.randomUUID().toString().replace("-", ""));
                newModuleHelper.getModule().setModuleName("○" + moduleHelper.getModule().getModuleName());
                newModuleHelper.getModule().setOrderBy(moduleHelper.getModule().getOrderBy());
                newModuleHelper.getModule().setICTypeID(chipModel.getValue());
                newModuleHelper.applyIcChip(new Chip(chipModel));
                newModuleHelper.saveModule();
                moduleModel = newModuleHelper.getModule();
            }
            refreshUi();
        }
    }
}
