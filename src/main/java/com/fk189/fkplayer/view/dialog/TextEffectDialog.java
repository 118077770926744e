/*
 * Picker dialog for text effects, with a static or a dynamic mode and a speed setting. The effect
 * grid is built from SCS assets plus SCG and SCP files in the app files folder. loadEffectList
 * fills contentList and pre-marks the names found in selectedList. setupAdapter binds a new
 * ImagePickerAdapter. onCheck sends taps to the shared SelectionManager singleton, and
 * onSelectionChanged refreshes the OK label. Static mode keeps at most one checked effect, while
 * dynamic mode lets checks accumulate; switching mode clears the selection and reloads the grid.
 * restoreState and setSelectedList take effect when the view is next built. OK, back, the title
 * and cancelling all report the picker's selection, speed and mode to the EffectSelectedListener.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.user.imagePicker.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;

import app.imagepicker.ImagePickerAdapter;
import app.imagepicker.SelectionManager;

public class TextEffectDialog extends FKPropertyDialog implements ImagePickerAdapter.ItemClickListener, SelectionManager.SelectionListener, View.OnClickListener, ImagePickerAdapter.CheckListener {
    private TextView descriptionText;
    private Button okButton;
    private Button clearButton;
    private GridView gridView;
    private ArrayList<ContentModel> contentList = new ArrayList<>();
    private List<ContentModel> selectedList = new ArrayList<>();
    private SelectorDialog selectorDialog = null;
    private ArrayList speedItems = null;
    private ImageFolder imageFolder = new ImageFolder();
    private ImagePickerAdapter adapter;
    private SelectionManager picker;
    private EffectSelectedListener effectListener;
    /**
     * One-based speed from 1 to 20; the speed selector items carry zero-based values 0 to 19.
     */
    private int speed = 20;
    private ImageView backButton;
    private CheckBox staticEffectCheck;
    private TextView staticEffectText;
    private CheckBox dynamicEffectCheck;
    private TextView dynamicEffectText;
    private LinearLayout speedLayout;
    private TextView speedText;
    private boolean staticMode = true;
    /**
     * True only while initState runs; the mode click listeners ignore clicks while it is set.
     */
    protected boolean loading = false;
    protected View rootView;

    public interface EffectSelectedListener {
        void onEffectConfirmed(ArrayList<ContentModel> selectedEffects, int speed, boolean staticMode);
    }

    /**
     * Linear name match against the preselected effects; a null list, as left after a mode switch,
     * means nothing is preselected.
     */
    private boolean isEffectSelected(String name) {
        boolean selected = false;

        if (selectedList == null) {
            return selected;
        }

        for (int index = 0; index < selectedList.size(); index++) {
            ContentModel model = selectedList.get(index);
            if (model.getName().equals(name)) {
                selected = true;
                break;
            }
        }

        return selected;
    }

    /**
     * Clears the shared selection, shows the folder's images and refreshes the OK label and grid.
     */
    private void applyImages() {
        picker.clearSelection();
        adapter.setModels(imageFolder.images);
        onSelectionChanged(0, null, false);
    }

    private void findViews() {
        descriptionText =
                (TextView) rootView
                        .findViewById(R.id.tv_des);
        descriptionText
                .setText(getString(R.string.program_property_animation_color_title));

        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear);
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        backButton = (ImageView) rootView.findViewById(R.id.btn_back);

        staticEffectCheck = (CheckBox) rootView.findViewById(R.id.static_effect_cb);
        staticEffectText = (TextView) rootView.findViewById(R.id.static_effect_text);
        dynamicEffectCheck = (CheckBox) rootView.findViewById(R.id.dynamic_effect_cb);
        dynamicEffectText = (TextView) rootView.findViewById(R.id.dynamic_effect_text);
        speedLayout = (LinearLayout) rootView.findViewById(R.id.speed_layout);
        speedText = (TextView) rootView.findViewById(R.id.property_animation_color_speed);
        speedText.setText("" + speed);
    }

    /**
     * Builds the 20 speed entries. Index 1 gets value 0 and the name "1 - " plus the fastest
     * label, index 20 gets value 19 and the slowest label, and the others use the bare number. The
     * entry whose index equals speed is marked selected.
     */
    private ArrayList buildSpeedItems() {
        ArrayList items = new ArrayList();
        for (int index = 1; index <= 20; index++) {
            SelectorItemModel model = new SelectorItemModel();
            model.setValue(index - 1);
            if (index == 1) {
                int resId = getResources().getIdentifier("program_property_speed_fastest",
                        "string", getActivity().getPackageName());
                model.setName(1 + " - " + getString(resId));
            } else if (index == 20){
                int resId = getResources().getIdentifier("program_property_speed_slowest",
                        "string", getActivity().getPackageName());
                model.setName(20 + " - " + getString(resId));
            }else {
                model.setName(index + "");
            }

            if (speed == index) {
                model.setSelected(true);
            }

            items.add(model);
        }
        return items;
    }

    private void initState() {
        loading = true;
        // OK is shown only when the picker allows selection; Clear is always visible.
        if (picker.isSelectable()) {
            okButton.setVisibility(View.VISIBLE);
        }else {
            okButton.setVisibility(View.GONE);
        }
        clearButton.setVisibility(View.VISIBLE);

        if (staticMode) {
            showStaticMode();
            // Static mode allows a single effect, so carrying more than one selected model into it
            // resets the selection.
            if (picker.getSelectedModels().size() > 1) {
                applyImages();
            }
        } else {
            showDynamicMode();
        }
        loading = false;
    }

    private void showStaticMode() {
        speedLayout.setVisibility(View.GONE);
        staticEffectCheck.setChecked(true);
        dynamicEffectCheck.setChecked(false);
    }

    private void showDynamicMode() {
        speedLayout.setVisibility(View.VISIBLE);
        staticEffectCheck.setChecked(false);
        dynamicEffectCheck.setChecked(true);
    }

    private void bindListeners() {
        descriptionText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        staticEffectCheck.setOnClickListener(staticClickListener);
        staticEffectText.setOnClickListener(this);
        dynamicEffectCheck.setOnClickListener(dynamicClickListener);
        dynamicEffectText.setOnClickListener(this);
        speedText.setOnClickListener(this);
    }

    private View.OnClickListener staticClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same reset sequence runs for both modes. The selection is cleared and the label
            // refreshed on the current adapter, selectedList is dropped so nothing is pre-marked,
            // and then the list is reloaded and a new adapter is bound.
            if (loading) return;

            staticMode = true;
            showStaticMode();

            picker.clearSelection();
            onSelectionChanged(0, null, false);
            selectedList = null;
            if (adapter != null) {
                adapter.clear();
            }
            loadEffectList(true);
            setupAdapter();
        }
    };

    private View.OnClickListener dynamicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loading) return;

            staticMode = false;
            showDynamicMode();

            picker.clearSelection();
            onSelectionChanged(0, null, false);
            selectedList = null;
            if (adapter != null) {
                adapter.clear();
            }
            loadEffectList(false);
            setupAdapter();
        }
    };

    private SelectorDialog.ItemSelectListener speedSelectedListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            speedText.setText(item.getName());
            // Converts the zero-based value back to speed; the entry named "5" has value 4 and
            // gives speed 5. The label takes the item's full name, so the end entries show their
            // fastest or slowest suffix.
            speed = item.getValue() + 1;
        }
    };

    /**
     * The byte speed widens to int; the value is used when the views and speed list are next
     * built.
     */
    public void restoreState(byte speed, boolean staticMode) {
        this.speed = speed;
        this.staticMode = staticMode;
    }

    public void setEffectSelectedListener(EffectSelectedListener listener) {
        this.effectListener = listener;
    }

    public void setSelectedList(List list) {
        this.selectedList = list;
    }

    /**
     * The list is cleared and refilled in place, or recreated when onDestroyView has nulled it.
     */
    private void loadEffectList(boolean filterStatic) {
        if (this.contentList == null) {
            this.contentList = new ArrayList();
        }
        else {
            this.contentList.clear();
        }

        Resources resources = getResources();
        AssetManager assets = resources.getAssets();

        File path = new File(BitmapUtils.getFilesPath(getContext(),"res/texteffect"));
        // First source: sorted asset names under uires/texteffect. Only names containing "SCS" in
        // any case are kept, as type 0. A null asset list returns before the files folder is read.
        List<String> list = BitmapUtils2.listAssetsSorted(assets, "uires/texteffect", false);
        if (list == null) {
            return;
        }

        for (int index = 0; index < list.size(); index++) {
            String name = list.get(index);

            ContentModel model = new ContentModel();
            if (!name.toUpperCase().contains("SCS"))
                continue;

            if (filterStatic) {
                // "SCS1.gif" is offered only in dynamic mode.
                if (name.equals("SCS1.gif"))
                    continue;
            }

            model.setType(0);
            model.setName(name);
            // SCS5.gif is played from a PNG in the files folder, while its cover stays the asset
            // GIF.
            if (name.equals("SCS5" + ".gif")){
                model.setPath(path + File.separator + "SCS5.png");
            }else {
                model.setPath("uires/texteffect" + File.separator + name);
            }
            model.setCover("uires/texteffect" + File.separator + name);
            model.setIsStatic(filterStatic);
            model.setSelected(isEffectSelected(name));

            contentList.add(model);
        }

        // Second source: files in the texteffect files folder. Names containing SCG become
        // fileType 0 and names containing SCP become fileType 2, both type 1; other files are
        // skipped.
        String[] fileList = path.list();
        if (fileList.length == 0)
            return;

        for (int index = 0; index < fileList.length; index++) {
            String file = fileList[index];

            ContentModel model = new ContentModel();
            if (file.toUpperCase().contains("SCG")) {
                model.setType(1);
                model.setName(file);
                model.setPath(path + File.separator + file);
                model.setCover(path + File.separator + file);
                model.setFileType(0);
            }
            else if (file.toUpperCase().contains("SCP")) {
                model.setType(1);
                model.setName(file);
                model.setPath(path + File.separator + file);
                model.setCover(path + File.separator + file);
                model.setFileType(2);
            }
            else {
                continue;
            }

            // Every model is tagged with the mode it was loaded for and pre-checked if its name is
            // in selectedList.
            model.setIsStatic(filterStatic);
            model.setSelected(isEffectSelected(file));

            contentList.add(model);
        }
    }

    // ItemClickListener
    @Override
    public void onItemClick(View view, ContentModel item, int position) {

    }

    @Override
    public void onSelectionChanged(int total, ContentModel item, boolean selected) {
        // The arguments are ignored; the label reads from the picker. With a maximum of 5 and 2
        // selected it shows the complete text followed by "(5/2)".
        if (picker.getSelectedCount() > 0) {
            okButton.setText(getString(R.string.program_property_animation_color_complete) + "(" + picker.getMaxSelection() + "/" + picker.getSelectedCount() + ")");
        }
        else {
            okButton.setText(getString(R.string.program_property_animation_color_complete));
        }

        adapter.notifyDataSetChanged();
    }

    // CheckListener
    @Override
    public void onCheck(View view, ContentModel item, int position, boolean selected) {
        // In dynamic mode each check adds to the selection or removes from it. In static mode the
        // selection is cleared first, so a new check replaces the previous one.
        if (dynamicEffectCheck.isChecked()) {
            picker.select(position, item, selected);
            adapter.notifyDataSetChanged();
        }
        else {
            picker.clearSelection();
            picker.select(position, item, selected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reports the current selection just as OK does.
        confirmAndDismiss();
    }

    private void confirmAndDismiss() {
        if (effectListener != null){
            // The listener receives the picker's current selection rather than contentList's
            // selected flags.
            ArrayList selectedModels = picker.getSelectedModels();
            effectListener.onEffectConfirmed(selectedModels, speed, staticMode);
        }

        // Holders are recycled before dismissing, after the listener has been called.
        adapter.recycleHolders();

        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
            case R.id.btn_ok:
            case R.id.tv_des:
                confirmAndDismiss();
                break;
            case R.id.btn_clear:
                picker.clearSelection();
                // Restores the full effect list, without reloading it, after clearing the
                // selection.
                adapter.setModels(contentList);
                onSelectionChanged(0, null, false);
                break;

            case R.id.property_animation_color_speed:
                // The speed items and the selector dialog are built once and then reused; only the
                // highlighted row is refreshed each time.
                if (speedItems == null){
                    speedItems = buildSpeedItems();
                }
                
                if (selectorDialog == null){
                    selectorDialog = new SelectorDialog();
                    selectorDialog.setTitle(getActivity().getString(R.string.program_property_animation_color_speed_title), "");
                    selectorDialog.setItems(speedItems);
                    selectorDialog.setItemSelectListener(speedSelectedListener);
                }
                // Converts the one-based speed to the selector's zero-based position.
                selectorDialog.setSelection(speed - 1);

                // Stops a second show while the selector is already on screen.
                if (selectorDialog.isVisible()){
                    return;
                }

                selectorDialog.showOrAdd(getActivity().getSupportFragmentManager());
                break;

            default:
                break;
        }
    }

    /**
     * A new adapter is created on each call and this dialog is registered on it for item clicks
     * and checks.
     */
    private void setupAdapter() {
        this.adapter = new ImagePickerAdapter(getActivity(), contentList, gridView);
        this.adapter.setItemClickListener(this);
        this.adapter.setCheckListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(rootView == null){
            rootView = inflater.inflate(R.layout.common_image_picker_grid, container, false);
            // The shared picker is released and then this dialog is registered as its listener, so
            // selections left by an earlier user of the singleton are dropped.
            picker = SelectionManager.getInstance();
            picker.release();
            picker.addListener(this);
            findViews();
            // initState runs before the listeners are bound, so setting the check boxes here
            // cannot trigger the mode handlers.
            initState();
            bindListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every creation, since onDestroyView nulls contentList and drops the grid
        // contents.
        loadEffectList(staticMode);

        setupAdapter();
        onSelectionChanged(0, null, false);

        // 设置背景透明度
        setDimAmount(0.3f);
        setShowPosition(2);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridView.removeAllViewsInLayout();
        adapter.recycleHolders();
        // contentList is nulled here and recreated by loadEffectList when the view is built again.
        this.contentList = null;
        this.effectListener = null;
    }

    /**
     * Detaches the dialog from the shared picker and frees the grid. Unlike onDestroyView, it also
     * drops gridView.
     */
    public void release() {
        picker.removeListener(this);
        gridView.removeAllViewsInLayout();
        adapter.recycleHolders();
        this.gridView = null;
        this.contentList = null;
        this.effectListener = null;
    }
}
