/*
 * A property panel for the humidity sensor object that reuses the sensor panel's temperature
 * layout. It relabels the content title and the unit text, hides the type row, and offers a unit
 * selector holding one entry. onStart calls refreshObject, which acts only once the view exists
 * and the selected object has type 12. While it fills the widgets it raises updating, so the unit
 * listener ignores those changes. onCreateView inflates the layout once and reuses rootView on
 * later calls.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.HumidityObject;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;

import java.util.ArrayList;

/**
 * @description: 湿度对象属性面板。
 */
public class PropertyHumidityFragment extends PropertySensorFragmentBase {
    private HumidityObject humidityObject;
    private SelectorDialog unitDialog = null;
    private ArrayList unitItems = null;

    /**
     * Builds the unit choices: a single preselected humidity-unit entry with value 0. onClick
     * builds the list on the first press of the unit view and caches it in unitItems.
     */
    private ArrayList<SelectorItemModel> createUnitItems() {
        ArrayList<SelectorItemModel> list = new ArrayList<>();

        SelectorItemModel stringItem = new SelectorItemModel();
        stringItem.setName(getString(R.string.program_property_temperature_unit_humidity));
        stringItem.setValue(0);
        stringItem.setSelected(true);

        list.add(stringItem);
        return list;
    }

    /**
     * Writes a picked unit to the model only when it differs from the stored unitType, narrowing
     * the value to a byte, and then sets frame index 33 on the object. Nothing is written while
     * the panel is being filled.
     */
    private SelectorDialog.ItemSelectListener unitListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int position) {
            if (updating) return;

            if (humidityObject.getModel6().getUnitType() == item.getValue()) return;

            unitView.setText(item.getName());
            humidityObject.getModel6().setUnitType((byte) item.getValue());
            humidityObject.setFrameIndex(33);
        }
    };

    @Override
    protected void initViews() {
        super.initViews();

        TextView contentTv = rootView.findViewById(R.id.program_property_content_text);
        contentTv.setText(getString(R.string.program_property_humidity));
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // Replaces the unit label that the sensor base sets, then hides the type row, which this
        // object does not use.
        unitText.setText(getString(R.string.program_property_temperature_unit_humidity));

        setTypeLayoutVisible(false);
    }

    @Override
    protected void clearListeners() {
        super.clearListeners();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void refreshObject() {
        // viewReady is set only at the end of onCreateView, so calls made before the widgets exist
        // do nothing.
        if (!viewReady) return;

        // only handle humidity objects (type 12)
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 12) return;

        // updating is raised before super.refreshObject so that filling the base fields does not
        // fire write-backs; it is cleared at the end.
        updating = true;

        super.refreshObject();

        // This cast depends on the type-12 check above.
        humidityObject = (HumidityObject) programControl.getSelectedPartition().getSelectedObject();

        // fill unit type
        unitView.setText(getString(R.string.program_property_temperature_unit_humidity));

        updating = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.property_temperature_unit_view) {
            if (unitItems == null) unitItems = createUnitItems();

            // The dialog is created once and reused, but its selection is reset to the model's
            // unit on every open.
            if (unitDialog == null) {
                unitDialog = new SelectorDialog();
                unitDialog.setTitle(activity.getString(R.string.program_property_temperature_unit_type), "");
                unitDialog.setItems(unitItems);
                unitDialog.setItemSelectListener(unitListener);
            }

            unitDialog.setSelection(humidityObject.getModel6().getUnitType());

            // Prevents showing the same dialog a second time while it is already open.
            if (unitDialog.isVisible()) return;

            unitDialog.showOrAdd(activity.getSupportFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            app = (FkPlayerApp) activity.getApplication();

            rootView = inflater.inflate(R.layout.property_temperature, container, false);

            initViews();

            setupContent();

            setupListeners();
        } else {
            // On later calls the cached view may still be attached to its old container. Android
            // refuses to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start so the panel follows any change of the selected object.
        refreshObject();
    }
}
