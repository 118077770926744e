/*
 * Shows the properties of the selected table object (type 9): its page orientation, chosen in a
 * SelectorDialog, and a button that opens PropertyTableEditFragment. The table itself is built on
 * a plain background thread, which refreshObject starts when the table is missing. If edit is
 * pressed before that finishes, ImportTask shows a non-cancelable progress dialog and polls every
 * 500 ms until the table exists. It then opens the editor on the UI thread.
 */
package com.fk189.fkplayer.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.SelectorDialog;

import java.util.ArrayList;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

public class PropertyTableFragment extends PropertyEffectFragmentBase implements ColorPickListener {
    private TableObject table;
    private TextView editText;
    private LinearLayout orientationLayout;
    private TextView orientationText;

    private SelectorDialog orientationDialog = null;
    /**
     * Built on the first open and reused afterwards, so the dialog keeps the same item models.
     */
    private ArrayList orientationItems = null;

    /**
     * Item values are 1 and 2, the stored orientation range, and the dialog index is the value
     * minus one.
     */
    private ArrayList createOrientationItems() {
        ArrayList list = new ArrayList();
        for (int i = 1; i <= 2; i ++) {
            int stringId = getResources().getIdentifier("program_property_table_page_orientation_item" + i,
                    "string", activity.getPackageName());
            SelectorItemModel model = new SelectorItemModel();
            model.setName(getString(stringId));
            model.setValue(i);
            model.setSelected(false);
            list.add(model);
        }
        return list;
    }

    private SelectorDialog.ItemSelectListener orientationListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel selectedItem, int selectedIndex) {
            // Ignored during refreshObject and when the value is unchanged. Otherwise the label,
            // the model (with the value narrowed to byte) and frame index 3 are updated.
            if (updating) return;
            if (table.getTableModel().getPageOrientation() == selectedItem.getValue()) return;
            orientationText.setText(selectedItem.getName());
            table.getTableModel().setPageOrientation((byte) selectedItem.getValue());

            table.setFrameIndex(3);
        }
    };

    private void openEditFragment() {
        PropertyTableEditFragment fragment = new PropertyTableEditFragment();
        // Zoom 5 and editable are set before the table is bound to the editor.
        table.getTable().setSelectedRow(5);
        table.getTable().setGridVisible(true);
        // The edit fragment receives this TableObject after the grid settings have been applied to
        // its table.
        fragment.bindController(table);
        if (fragment.isVisible()) return;
        fragment.showOrAdd(getActivity().getSupportFragmentManager());
    }

    private void loadTableInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // createTable(5) runs off the UI thread, and its exceptions are discarded,
                    // which leaves getTable() null.
                    table.setTable(table.createTable(5));
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground waits for the table, and
     * onPostExecute hides the dialog and opens the editor.
     */
    private class ImportTask extends AsyncTask<Integer, Integer, Integer> {
        private CommonProgressDialog progressDialog = null;

        private void showProgress() {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(activity);
                progressDialog.setCancelable(false);
                String msg = getString(R.string.program_property_table_importing);
                progressDialog.setMessage(msg);
            }
            progressDialog.show();
        }

        private void hideProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception exc) {
                }
                // The field is cleared even if dismiss throws, so a later showProgress builds a
                // new dialog.
                progressDialog = null;
            }
        }

        /**
         * Returns null on every path; the result goes to onImported, which does not read it.
         */
        protected Integer importTable(Integer... params) {
            try {

                // 等待后台线程创建表格
                while (table.getTable() == null) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                }
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onImported(Integer result) {
            hideProgress();
            openEditFragment();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return importTable(params);
        }

        /**
         * Cancellation only dismisses the dialog and does not open the editor.
         */
        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onImported(integer);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        editText = (TextView) rootView.findViewById(R.id.property_table_edit);
        orientationLayout = (LinearLayout) rootView.findViewById(R.id.property_table_page_orientation);
        orientationText = (TextView) rootView.findViewById(R.id.property_table_page_orientation_text);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        editText.setOnClickListener(this);
        orientationLayout.setOnClickListener(this);
    }

    @Override
    public void refreshObject() {
        if (!viewReady) return;

        // Returns unless the selected object is a table (type 9), so the cast below holds.
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 9)
            return;

        updating = true;
        table = (TableObject) programControl.getSelectedPartition().getSelectedObject();

        // Starts building the table in the background when it is missing; the edit click waits for
        // this through ImportTask.
        if (table.getTable() == null) {
            loadTableInBackground();
        }

        super.refreshObject();

        byte orientation = table.getTableModel().getPageOrientation();
        // Orientation is stored 1-based: 1 reads program_property_table_page_orientation_item1 and
        // 2 reads item2.
        int stringId = getResources().getIdentifier("program_property_table_page_orientation_item" + orientation,
                "string", activity.getPackageName());
        orientationText.setText(getString(stringId));

        updating = false;
    }

    @Override
    protected void showExitLayout() {
        // This fragment keeps the exit layout hidden for table objects.
        setExitLayoutVisible(false);
    }

    @Override
    protected void refreshEffectViews() {
        super.refreshEffectViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.property_table_edit:
                // Opens the editor directly when the table is ready; otherwise it waits for the
                // table behind the progress dialog.
                if (table.getTable() != null) {
                    openEditFragment();
                } else {
                    new ImportTask().execute(0);
                }
                break;
            case R.id.property_table_page_orientation:
                byte orientation = table.getTableModel().getPageOrientation();

                if (orientationItems == null) {
                    orientationItems = createOrientationItems();
                    ((SelectorItemModel) orientationItems.get(orientation - 1)).setSelected(true);
                }

                if (orientationDialog == null) {
                    orientationDialog = new SelectorDialog();
                    orientationDialog.setTitle(getString(R.string.program_property_table_page_orientation), "");
                    orientationDialog.setItems(orientationItems);
                    orientationDialog.setItemSelectListener(orientationListener);
                }

                // setSelection runs on every open so the dialog shows the current model's
                // orientation.
                orientationDialog.setSelection(orientation - 1);
                // Prevents adding the dialog a second time while it is showing.
                if (orientationDialog.isVisible()) return;
                orientationDialog.showOrAdd(activity.getSupportFragmentManager());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.property_table, container, false);
            initViews();
            setupContent();
            setupListeners();
        } else {
            // A reused view is detached from its previous parent before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        // refreshObject returns early until viewReady is set here.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshObject();
    }

    @Override
    public void release() {
        super.release();
    }
}
