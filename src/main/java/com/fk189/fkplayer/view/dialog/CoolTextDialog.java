/*
 * A grid picker dialog that shows the list passed through setSelectedList in an ImagePickerAdapter
 * and reports the picks held by the shared SelectionManager instance to a
 * CoolTextSelectionListener. onCreateView inflates the layout only once, resets the manager and
 * registers this dialog as its listener. Later calls reuse the same root view and register again.
 * Each selection change rewrites the OK button label and refreshes the grid. Back, title and OK
 * clicks, and cancelling, all go through returnResult, which hands over the selection and
 * dismisses; onDestroyView unregisters and drops the list and the listener.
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

public class CoolTextDialog extends FKPropertyDialog implements
        ImagePickerAdapter.ItemClickListener, SelectionManager.SelectionListener,
        View.OnClickListener {

    /**
     * Kept across view recreation so onCreateView can reattach it instead of inflating again.
     */
    protected View rootView;

    /**
     * Models given to the adapter. onDestroyView sets this to null, and setupGrid passes whatever
     * it holds at the next onCreateView.
     */
    private ArrayList selectedList = new ArrayList();

    private TextView titleView;
    private GridView gridView;
    private Button okButton;
    private View topBar;
    private Button clearButton;

    private ImageFolder imageFolder = new ImageFolder();
    private ImagePickerAdapter adapter;

    private SelectionManager manager;

    private CoolTextDialog.CoolTextSelectionListener selectionListener;

    public interface CoolTextSelectionListener {
        void onSelected(ArrayList selectedModels);
    }

    // UI initialization
    private void initViews() {
        titleView = rootView.findViewById(R.id.tv_des);
        titleView.setText(getString(R.string.program_property_cool_text_title));

        okButton = rootView.findViewById(R.id.btn_ok);
        clearButton = rootView.findViewById(R.id.btn_clear);
        gridView = rootView.findViewById(R.id.gridview);
        topBar = rootView.findViewById(R.id.top_bar);
    }

    /**
     * OK is shown only while the manager reports it is selectable; Clear is always visible.
     */
    private void updateButtons() {
        if (manager.isSelectable())
            okButton.setVisibility(View.VISIBLE);
        else
            okButton.setVisibility(View.GONE);

        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * The listener receives the manager's selection as it stands now. dismiss runs even when no
     * listener is set, so the dialog always closes here.
     */
    private void returnResult() {
        if (selectionListener != null) {
            // Return selected media
            ArrayList selected = manager.getSelectedModels();

            selectionListener.onSelected(selected);
        }

        dismiss();
    }

    /**
     * A fresh adapter is built on every onCreateView, because onDestroyView recycles the previous
     * adapter's holders.
     */
    private void setupGrid() {
        adapter = new ImagePickerAdapter(getActivity(), selectedList, gridView);
        adapter.setItemClickListener(this);

        gridView.setAdapter(adapter);
    }

    private void bindListeners() {
        View back = rootView.findViewById(R.id.btn_back);

        back.setOnClickListener(this);
        titleView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    public void setListener(CoolTextSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onItemClick(View v, ContentModel media, int position) {

    }

    /**
     * The label puts the maximum before the count: with a maximum of 5 and 2 picked it reads as
     * the complete text followed by "(5/2)". With nothing picked it is the plain text.
     */
    @Override
    public void onSelectionChanged(int selection, ContentModel addedOrRemoved, boolean added) {
        if (manager.getSelectedCount() > 0) {
            okButton.setText(getString(R.string.program_property_animation_color_complete) + "("
                    + manager.getMaxSelection() + "/"
                    + manager.getSelectedCount() + ")");
        }
        else {
            okButton.setText(getString(R.string.program_property_animation_color_complete));
        }

        // Redraws the grid so selection marks follow the manager's state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelling delivers the current selection exactly as OK does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Return result
        returnResult();
    }

    @Override
    public void onClick(View v) {
        // Back, title and OK share one path, so each of them returns the selection and closes the
        // dialog.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.tv_des:
            case R.id.btn_ok:
                returnResult();

                break;
            case R.id.btn_clear:
                // Clear selection
                manager.clearSelection();

                // Refresh
                adapter.setModels(selectedList);

                // Called directly with zero and null to reset the OK label and refresh the grid
                // after the clear.
                onSelectionChanged(0, null, false);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // First creation: the manager is reset so selections from an earlier use of the shared
        // instance do not carry over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cool_text_picker_grid, container, false);

            manager = SelectionManager.getInstance();
            // Reset
            manager.release();

            // Update manager
            manager.addListener(this);

            initViews();
            updateButtons();
            bindListeners();
        }
        else {
            // A view can have only one parent, so the kept root must be detached from the old
            // container before the framework adds it to the new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            // onDestroyView removed the listener, so it is added again for the new view.
            manager.addListener(this);
        }

        // Runs on both paths because the previous adapter was recycled in onDestroyView.
        setupGrid();

        // Sets the initial OK label from the manager's current count.
        onSelectionChanged(0, null, false);

        setDimAmount(0.3f);
        setShowPosition(2);

        return rootView;
    }

    /**
     * Unregisters from the shared manager so its callbacks no longer reach this dialog's destroyed
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners
        manager.removeListener(this);

        // Adapter
        gridView.removeAllViewsInLayout();
        adapter.recycleHolders();

        selectedList = null;
        selectionListener = null;
    }

    /**
     * Must be set before onCreateView, because setupGrid reads the list at that point.
     */
    public void setSelectedList(ArrayList list) {
        selectedList = list;
    }
}
