/*
 * Right-side picker that shows images in a grid and returns the chosen ones to an
 * ImageSelectListener. Selection state lives in the shared SelectionManager singleton, which this
 * dialog clears on first creation and then subscribes to. Each selection change relabels the OK
 * button and refreshes the grid. Back, OK, the title and cancelling all end the same way: the
 * selected models go to the listener and the dialog closes.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.imagepicker.ImagePickerAdapter;
import app.imagepicker.SelectionManager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.view.user.imagePicker.ImageFolder;

import java.util.ArrayList;

public class ClockImageDialog extends FKPropertyDialog implements ImagePickerAdapter.ItemClickListener, SelectionManager.SelectionListener, View.OnClickListener{
    protected View rootView;

    private TextView titleView;
    private Button okButton;
    private View topBar;
    private Button clearButton; // 清除按钮一直隐藏
    private GridView gridView;
    private ImagePickerAdapter adapter;
    private ImageSelectListener listener;

    /**
     * Models handed to the adapter; set them through setSelectedItems before the view is created,
     * because onDestroyView sets this field to null.
     */
    private ArrayList selectedItems=new ArrayList();
    private ImageFolder folder = new ImageFolder();

    private SelectionManager selectionManager;

    private void initViews() {
        titleView = rootView.findViewById(R.id.tv_des);
        titleView.setText(getString(R.string.clock_cool_image_title));
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        topBar = rootView.findViewById(R.id.top_bar);
    }

    /**
     * OK is shown only when the manager reports that selecting is allowed; the clear button is
     * hidden in every case.
     */
    private void updateOkVisibility() {
        if (selectionManager.isSelectable()) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Shared by every exit path, so the listener receives the current selection on both confirm
     * and cancel.
     */
    private void finishSelection() {
        if(listener !=null){ // 结束选择时把选中的图片返回给监听者
            ArrayList selected = selectionManager.getSelectedModels();
            listener.onImagesSelected(selected);
        }
        dismiss();
    }

    private void setupAdapter() {
        adapter = new ImagePickerAdapter(getActivity(),  selectedItems,gridView);
        adapter.setSelectMode(true);

        adapter.setItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    private void bindClicks() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        titleView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, ContentModel imageModel, int pos) {
    }

    @Override
    public void onSelectionChanged(int index, ContentModel model, boolean selected) {
        // With items selected, "(max/selected)" is appended to the label; for example, a maximum
        // of 9 with 2 chosen adds "(9/2)". With nothing selected, the plain label is shown.
        if (selectionManager.getSelectedCount() > 0){
            okButton.setText(getString(R.string.program_property_animation_color_complete) +
                    "(" + selectionManager.getMaxSelection() + "/" + selectionManager.getSelectedCount() + ")");
        }else {
            okButton.setText(getString(R.string.program_property_animation_color_complete));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelling through back or an outside touch also reports the selection before closing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finishSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
            case R.id.btn_ok:
            case R.id.tv_des: {
                finishSelection();
                break;
            }
            case R.id.btn_clear: {
                // Empties the selection, resets the grid to the items that were passed in, and
                // refreshes the label as if nothing were selected.
                selectionManager.clearSelection();
                adapter.setModels(selectedItems);
                onSelectionChanged(0, null, false);
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cool_text_picker_grid, container, false);

            // The manager is a shared singleton, so release clears state left by an earlier picker
            // before this dialog subscribes.
            selectionManager = SelectionManager.getInstance();
            selectionManager.release();
            selectionManager.addListener(this);
            initViews();
            updateOkVisibility();
            bindClicks();
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
            // The grid is looked up again because onDestroyView cleared the reference.
            gridView = (GridView) rootView.findViewById(R.id.gridview);
            selectionManager.addListener(this);
        }
        // Runs on every view creation: it builds a fresh adapter over selectedItems and sets the
        // initial OK label.
        setupAdapter();
        onSelectionChanged(0, null, false);
        setDimAmount(0.3f);
        // Position 2 places the dialog on the right, with BaseDialog's right-side sizing and
        // animation.
        setShowPosition(2);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes so the singleton stops calling back a dialog whose view is gone, then
        // releases the grid and adapter resources.
        selectionManager.removeListener(this);
        gridView.removeAllViewsInLayout();
        adapter.recycleHolders();
        gridView = null;
        selectedItems = null;
        listener = null;
    }

    public interface ImageSelectListener {
        public void onImagesSelected(ArrayList images);
    }



    public void setSelectedItems(ArrayList selectedItems){
        this.selectedItems=selectedItems;
    }
}
