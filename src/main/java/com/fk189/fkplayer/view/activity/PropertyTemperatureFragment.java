/*
 * Property panel for a selected temperature object: it extends the shared sensor panel with a
 * sensor-type picker and a unit picker, both backed by the object's temperature model.
 * onCreateView inflates the layout once and runs initViews, setupContent and setupListeners;
 * onStart then calls refreshObject, which copies the model's type and unit into the two text
 * views. Clicks open lazily built SelectorDialogs whose listeners write the choice back to the
 * model and call setFrameIndex on the chip. The shared updating flag makes those listeners return
 * early while refreshObject is filling the views.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.TemperatureChip;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;

import java.util.ArrayList;

public class PropertyTemperatureFragment extends PropertySensorFragmentBase
{
    private TextView sensorTypeView;
    private TemperatureChip temperatureChip;

    /**
     * Created on the first matching click in onClick and reused for the rest of the fragment's
     * life.
     */
    private SelectorDialog sensorTypeDialog = null;
    private SelectorDialog unitDialog = null;

    /**
     * Built on first click and kept, so their selected flags reflect the model as it was then;
     * onClick calls setSelection on each open to realign the dialog.
     */
    private ArrayList sensorTypeItems = null;
    private ArrayList unitItems = null;

    /**
     * Needs temperatureChip, so call only after refreshProperties has assigned it. Item values 0
     * and 1 match getTemperatureType; if it is neither, no item is preselected.
     */
    private ArrayList buildSensorTypeItems()
    {
        ArrayList items = new ArrayList();

        SelectorItemModel itemModel = new SelectorItemModel();
        itemModel.setName(getString(R.string.program_property_temperature_sensor_type_item1));
        itemModel.setValue(0);
        items.add(itemModel);

        if (temperatureChip.getTemperatureModel().getTemperatureType() == 0)
            itemModel.setSelected(true);

        itemModel = new SelectorItemModel();
        itemModel.setName(getString(R.string.program_property_temperature_sensor_type_item2));
        itemModel.setValue(1);
        items.add(itemModel);

        if (temperatureChip.getTemperatureModel().getTemperatureType() == 1)
            itemModel.setSelected(true);

        return items;
    }

    /**
     * Same shape as buildSensorTypeItems but keyed on getUnitType, with values 0 and 1 at list
     * positions 0 and 1; it also needs temperatureChip, which refreshObject assigns.
     */
    private ArrayList buildUnitItems()
    {
        ArrayList items = new ArrayList();

        SelectorItemModel itemModel = new SelectorItemModel();
        itemModel.setName(getString(R.string.program_property_temperature_unit_item1));
        itemModel.setValue(0);
        items.add(itemModel);

        if (temperatureChip.getTemperatureModel().getUnitType() == 0)
            itemModel.setSelected(true);

        itemModel = new SelectorItemModel();
        itemModel.setName(getString(R.string.program_property_temperature_unit_item2));
        itemModel.setValue(1);
        items.add(itemModel);

        if (temperatureChip.getTemperatureModel().getUnitType() == 1)
            itemModel.setSelected(true);

        return items;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        sensorTypeView = (TextView)rootView.findViewById(R.id.property_temperature_sensor_type);
    }

    @Override
    protected void setupContent()
    {
        super.setupContent();

        unitText.setText(getString(R.string.program_property_temperature_unit_text));

        setUnitEnabled(true);
    }

    @Override
    protected void clearListeners()
    {
        super.clearListeners();
    }

    @Override
    protected void setupListeners()
    {
        super.setupListeners();
    }

    @Override
    public void refreshObject()
    {
        // Until onCreateView sets viewReady the view fields may not be bound, so nothing is
        // touched.
        if (!viewReady)
            return;

        // 判断是否是同一类型的芯片
        if (programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType() != 11)
            return;

        // Raised around the view updates so the selector listeners, which check it, do not write
        // back to the model during a refresh.
        updating = true;

        super.refreshObject();

        // The cast is only reached after the object type check above passed.
        temperatureChip = (TemperatureChip)programControl.getSelectedPartition().getSelectedObject();


        // Any type other than 0 shows the second label, whereas the item lists preselect nothing
        // for such a value.
        if (temperatureChip.getTemperatureModel().getTemperatureType() == 0)
            sensorTypeView.setText(getString(R.string.program_property_temperature_sensor_type_item1));
        else
            sensorTypeView.setText(getString(R.string.program_property_temperature_sensor_type_item2));

        if (temperatureChip.getTemperatureModel().getUnitType() == 0)
            unitView.setText(getString(R.string.program_property_temperature_unit_item1));
        else
            unitView.setText(getString(R.string.program_property_temperature_unit_item2));

        updating = false;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.property_sensor_type_layout:
            {
                if (sensorTypeItems == null)
                    sensorTypeItems = buildSensorTypeItems();

                if (sensorTypeDialog == null)
                {
                    sensorTypeDialog = new SelectorDialog();
                    sensorTypeDialog.setTitle(activity.getString(R.string.program_property_temperature_sensor_title), "");
                    sensorTypeDialog.setItems(sensorTypeItems);
                    sensorTypeDialog.setItemSelectListener(sensorTypeListener);
                }

                // Runs on every open, so the highlighted row follows the model even though the
                // cached items keep their first-built flags; the model value is used as a
                // position, which works because values 0 and 1 sit at positions 0 and 1.
                sensorTypeDialog.setSelection(temperatureChip.getTemperatureModel().getTemperatureType());
                // A repeated tap while the dialog is on screen does not show it again.
                if (!sensorTypeDialog.isVisible())
                    sensorTypeDialog.showOrAdd(activity.getSupportFragmentManager());
            }
                break;

            case R.id.property_temperature_unit_view:
            {
                if (unitItems == null)
                    unitItems = buildUnitItems();

                if (unitDialog == null)
                {
                    unitDialog = new SelectorDialog();
                    unitDialog.setTitle(activity.getString(R.string.program_property_temperature_unit_type), "");
                    unitDialog.setItems(unitItems);
                    unitDialog.setItemSelectListener(unitListener);
                }

                unitDialog.setSelection(temperatureChip.getTemperatureModel().getUnitType());
                if (!unitDialog.isVisible())
                    unitDialog.showOrAdd(activity.getSupportFragmentManager());
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent, since Android throws when a view that already has a parent is added to another
        // container.
        if (rootView == null)
        {
            app = (FkPlayerApp)activity.getApplication();

            rootView = inflater.inflate(R.layout.property_temperature, container, false);

            initViews();
            setupContent();
            setupListeners();
        }
        else
        {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        viewReady = true;
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs after onCreateView has set viewReady, so the panel shows the currently selected
        // object each time the fragment starts.
        refreshObject();
    }

    private SelectorDialog.ItemSelectListener sensorTypeListener = new SelectorDialog.ItemSelectListener()
    {
        @Override
        public void onItemSelected(SelectorItemModel item, int selection)
        {
            if (updating)
                return;

            // Picking the type already in the model returns early, so setFrameIndex is only called
            // on a real change.
            if (temperatureChip.getTemperatureModel().getTemperatureType() == item.getValue())
                return;

            sensorTypeView.setText(item.getName());

            // selection is the list position, stored in place of item.getValue(); the two agree
            // for this list.
            temperatureChip.getTemperatureModel().setTemperatureType((byte) selection);
            temperatureChip.setFrameIndex(1);
        }
    };

    private SelectorDialog.ItemSelectListener unitListener = new SelectorDialog.ItemSelectListener()
    {
        @Override
        public void onItemSelected(SelectorItemModel item, int selection)
        {
            if (updating)
                return;

            if (temperatureChip.getTemperatureModel().getUnitType() == item.getValue())
                return;

            unitView.setText(item.getName());

            // The unit is saved before the offset is parsed, so an unparsable offset still changes
            // the unit and moves to frame 33, leaving the error value as it was.
            temperatureChip.getTemperatureModel().setUnitType((byte) selection);

            int value;
            float offset;
            try
            {
                offset = Float.parseFloat(offsetEditor.getText().toString());
            }
            catch (NumberFormatException e)
            {
                temperatureChip.setFrameIndex(33);
                return;
            }
            // Example: offset text 12.5 with unit 1 gives (int)(125 / 2) = 62, since the cast
            // truncates; with unit 0 it gives 125, which the cap below lowers to 100 and rewrites
            // the editor to 10.0.
            if (temperatureChip.getTemperatureModel().getUnitType() == 1)
                value = (int)(offset * 10 / 2);
            else
            {
                value = (int) (offset * 10);
                // Only the upper bound is capped, and only for unit 0; unit 1 values are stored as
                // computed.
                if (value > 100)
                {
                    offsetEditor.setText("10.0");
                    value = 100;
                }
            }

            temperatureChip.getTemperatureModel().setErrorValue(value);

            temperatureChip.setFrameIndex(33);
        }
    };
}
