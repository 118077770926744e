/*
 * Dialog fragment that collects a name and a module factory choice for a smart scan and passes
 * both to a registered listener when confirmed. The view is inflated and wired once and kept in
 * rootView, so a later onCreateView returns the same view with its entered name and vendor still
 * in place. The vendor starts at a fixed default id. Tapping the vendor row reads all module
 * factories from the database, builds selector items from them and launches
 * CommonSelectorActivity; onActivityResult writes the returned item into vendorText and
 * moduleFactoryValue. OK needs a non-blank name. The listener is cleared in onDestroyView, so a
 * listener set before that no longer receives results.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ModuleFactoryModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.DatabaseManager;
import app.database.ModuleFactoryDao;

import app.util.ActivityUtils;

public class SmartScanInfoDialog extends FKPropertyDialog implements View.OnClickListener {
    protected View rootView;
    private TextView nameEdit;
    private LinearLayout vendorLayout;
    private TextView vendorText;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Id of the chosen module factory that OK hands to the listener; only setDefaultVendor and a
     * successful selector result write it.
     */
    private String moduleFactoryValue;
    private SmartScanConfirmListener confirmListener = null;

    public interface SmartScanConfirmListener {
        void onSmartScanConfirmed(String name, String moduleFactory);
    }

    private void findViews() {
        nameEdit = (TextView) rootView.findViewById(R.id.name);
        vendorLayout = (LinearLayout) rootView.findViewById(R.id.vendor);
        vendorText = (TextView) rootView.findViewById(R.id.vendor_text);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
    }

    /**
     * Fills the raw list with SelectorItemModel entries, one per stored module factory. The
     * database is opened and closed around the single listAll call. Each name is replaced by a
     * localized string when one exists: orderNo 3 looks up
     * "settings_parameter_module_factory_item3", and getIdentifier returns 0 when there is no such
     * resource, so the stored name stays. Only the entry with id "100002" is marked selected,
     * whatever vendor is currently chosen.
     */
    private void loadModuleFactoryItems(ArrayList itemList) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.open(this.getContext());
        ModuleFactoryDao moduleFactoryDao = new ModuleFactoryDao(dbManager.getDatabase());
        List<ModuleFactoryModel> datas = moduleFactoryDao.listAll();
        dbManager.close();
        for (int index = 0; index < datas.size(); index++) {
            ModuleFactoryModel model = datas.get(index);
            String resStr = "settings_parameter_module_factory_item" + model.getOrderNo();
            int resId = getResources().getIdentifier(resStr, "string",
                    getContext().getPackageName());
            if (resId != 0) {
                model.setName(getString(resId));
            }
            SelectorItemModel item = new SelectorItemModel();
            item.setName(model.getName());
            item.setValue1(model.getId());
            if (model.getId().equals("100002")) {
                item.setSelected(true);
            }
            else {
                item.setSelected(false);
            }
            itemList.add(item);
        }
    }

    /**
     * Default label and id set together; the id matches the entry that loadModuleFactoryItems
     * marks as selected.
     */
    private void setDefaultVendor() {
        vendorText.setText(R.string.settings_parameter_module_factory_item0);
        moduleFactoryValue = "100002";
    }

    private void bindClickListeners() {
        vendorLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed selection leaves the previous vendor unchanged.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        // 1111 is the request code passed to startActivityForResult in onClick, and "SelectedItem"
        // carries the chosen SelectorItemModel.
        if(requestCode == 1111){
            SelectorItemModel item = (SelectorItemModel) data.getSerializableExtra("SelectedItem");
            vendorText.setText(item.getName());
            moduleFactoryValue = item.getValue1();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_ok:
                // The blank check trims the name, but the listener receives the untrimmed text.
                if(nameEdit.getText().toString().trim().isEmpty()){
                    ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_smart_name_null));
                    // Returning here keeps the dialog open so the user can enter a name.
                    return;
                }
                if(confirmListener != null){
                    confirmListener.onSmartScanConfirmed(nameEdit.getText().toString(), moduleFactoryValue);
                }
                dismiss();
                break;

            case R.id.vendor:
                intent = new Intent(getActivity(), CommonSelectorActivity.class);
                // Title, back title and item list go to the selector in one map under the "map"
                // extra.
                HashMap map = new HashMap();
                map.put("Title", getString(R.string.settings_parameter_module_factory));
                map.put("BackTitle", getString(R.string.settings_parameter_smart_scan));

                ArrayList items = new ArrayList();
                // The list is rebuilt on every tap, so the database is read again each time the
                // vendor row is opened.
                loadModuleFactoryItems(items);

                map.put("Data", items);
                intent.putExtra("map", map);
                startActivityForResult(intent, 1111);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On first creation the view is inflated, looked up, defaulted and wired. On later calls
        // the cached view is detached from its old parent, because an Android view cannot be added
        // while it still has a parent.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.smart_scan_info, container, false);
            findViews();
            setDefaultVendor();
            bindClickListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Margin and position are applied on every creation, not only the first.
        setMargin(30);
        setShowPosition(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.confirmListener = null;
    }

    public void setConfirmListener(SmartScanConfirmListener listener) {
        this.confirmListener = listener;
    }
}
