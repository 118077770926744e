/*
 * Edits the enter and exit animation settings of the object selected in the current partition by
 * reading and writing its EffectModel. Views are bound in initViews and listeners are attached in
 * setupListeners. refreshObject copies the model into the views through updateEnterViews and then
 * updateExitViews. Clicks open lazily built SelectorDialogs whose listeners store the picked value
 * in the model and call setFrameIndex on the selected object, while a TextWatcher parses the enter
 * time field into milliseconds; the inherited updating flag makes the change and dialog listeners
 * return early, so code that changes views without wanting a model write sets it first.
 */
package com.fk189.fkplayer.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.TextObject;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.EffectModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.SubtitleModel;
import com.fk189.fkplayer.view.dialog.SelectorDialog;
import com.fk189.fkplayer.view.user.SwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PropertyEffectFragmentBase extends PropertyObjectFragmentBase {

    private RelativeLayout enterItemTypeLayout;
    private TextView enterTypeText;
    private TextView enterSpeedText;
    private EditText enterTimeEdit;
    private TextView exitTypeText;
    private TextView exitSpeedText;
    private SwitchView exitSwitch;
    private LinearLayout exitLayout;
    private LinearLayout exitAnimationLayout;
    private ImageView enterImage;

    /**
     * Each dialog below is created on first use and then reused, and each item list is built once
     * and kept, so only the selected flags change between showings.
     */
    private SelectorDialog enterTypeDialog = null;
    private ArrayList enterTypeItems = null;

    private SelectorDialog enterSpeedDialog = null;
    /**
     * One list serves both the enter and exit speed dialogs, so each of them clears whichever item
     * is flagged before flagging its own current speed.
     */
    private ArrayList speedItems = null;

    private SelectorDialog exitTypeDialog = null;
    private ArrayList exitTypeItems = null;

    private SelectorDialog exitSpeedDialog = null;

    /**
     * Stores the new out flag, then shows or hides the exit settings to match before marking the
     * object with frame index 1.
     */
    protected SwitchView.CheckedChangeListener exitSwitchListener = new SwitchView.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (updating)
                return;

            TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();

            textObject.getEffectModel().setOutFlag(checked);
            updateExitViews();

            selectedObject.setFrameIndex(1);
        }
    };

    @Override
    protected void initViews(){
        super.initViews();
        // bindViews must run before any update, click or listener code, since all of them use the
        // fields it fills.
        bindViews();
    }

    /**
     * Fills the view fields from rootView; exitAnimationLayout is not among them and is looked up
     * in setExitLayoutVisible instead.
     */
    private void bindViews()
    {
        enterItemTypeLayout = (RelativeLayout)rootView.findViewById(R.id.property_animation_enter_item_type);
        enterTypeText = (TextView)rootView.findViewById(R.id.property_animation_enter_type);
        enterSpeedText = (TextView)rootView.findViewById(R.id.property_animation_enter_speed);
        enterTimeEdit = (EditText)rootView.findViewById(R.id.property_animation_enter_time);
        exitTypeText = (TextView)rootView.findViewById(R.id.property_animation_exit_type);
        exitSpeedText = (TextView)rootView.findViewById(R.id.property_animation_exit_speed);
        exitSwitch = (SwitchView)rootView.findViewById(R.id.property_animation_exit_cb);
        exitLayout = (LinearLayout)rootView.findViewById(R.id.property_animation_exit_layout);
        enterImage = (ImageView)rootView.findViewById(R.id.property_animation_enter_image);
    }

    /**
     * Builds 40 entries named from the string resources program_property_animation_type1 to
     * type40; each value is the zero-based position, so resource type3 gets value 2, the same
     * numbering as getInEffectsIndex.
     */
    private ArrayList buildEnterTypeItems()
    {
        ArrayList items = new ArrayList();

        for(int i=1; i<=40; i++) {
            SelectorItemModel item = new SelectorItemModel();
            String name;
            String strName = "program_property_animation_type" + i;
            int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
            name = getString(id);
            item.setName(name);
            item.setValue(i-1);
            items.add(item);
        }

        return items;
    }

    /**
     * Same scheme for 14 exit types: values 0 to 13 follow getOutEffectsIndex, which onClick uses
     * directly as a list index.
     */
    private ArrayList buildExitTypeItems()
    {
        ArrayList items = new ArrayList();

        for(int i=1; i<=14; i++) {
            SelectorItemModel item = new SelectorItemModel();
            String name;
            String strName = "program_property_animation_exit_type" + i;
            int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
            name = getString(id);
            item.setName(name);
            item.setValue(i-1);
            items.add(item);
        }

        return items;
    }

    // Returns the index of the first selected item, or 0 if none is selected
    private int findSelectedIndex(ArrayList list)
    {
        int index=0;
        for(int i=0; i<list.size(); i++){
            SelectorItemModel item = (SelectorItemModel)list.get(i);
            if (item.getSelected()){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Besides showing the stored enter type, speed and stop time, this writes the model: an enter
     * type of 2 to 5 disables the exit switch and clears the out flag, which is why
     * refreshEffectViews runs it before updateExitViews.
     */
    private void updateEnterViews()
    {
        byte type = 0;
        TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
        EffectModel effectModel = textObject.getEffectModel();
        type = effectModel.getInEffectsIndex();
        // Clears any bitmap left by setPreviewImage, since the type name is shown as text again
        // below.
        enterImage.setImageBitmap(null);

        String name;
        // The stored type is zero-based while resource names start at 1, so type 0 reads
        // program_property_animation_type1.
        String strName = "program_property_animation_type" + (type+1);
        int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
        name = getString(id);
        enterTypeText.setText(name);

        byte speed = 0;
        speed = effectModel.getInSpeedValue();
        // Only the ends of the 1 to 20 range get a word beside the number, matching the labels
        // built in buildSpeedItems.
        if (speed==1) {
            strName = "program_property_speed_fastest";
            id = getResources().getIdentifier(strName, "string", activity.getPackageName());
            name = "1 - " + getString(id);
            enterSpeedText.setText(name);
        }
        else if (speed==20) {
            strName = "program_property_speed_slowest";
            id = getResources().getIdentifier(strName, "string", activity.getPackageName());
            name = "20 - " + getString(id);
            enterSpeedText.setText(name);
        }
        else {
            enterSpeedText.setText(speed + "");
        }

        int time = effectModel.getStopTime();
        if (type >= 2 && type <= 5)
        {
            exitSwitch.setEnabled(false);
            effectModel.setOutFlag(false);
        }
        else
        {
            exitSwitch.setEnabled(true);
        }

        // Stop time is in milliseconds and is shown as seconds with two truncated decimals: 3450
        // gives 3 and 45, so "3.45", while 3005 gives "3.00".
        int svalue = time/1000;
        String dvalue = String.format(Locale.US,"%02d", (time%1000)/10);
        enterTimeEdit.setText(svalue + "." + dvalue);
    }

    private void bindListeners()
    {
        // Clicks on the type and speed views go to this fragment's onClick.
        enterItemTypeLayout.setOnClickListener(this);
        enterSpeedText.setOnClickListener(this);
        exitTypeText.setOnClickListener(this);
        exitSpeedText.setOnClickListener(this);
        exitSwitch.setOnCheckedChangeListener(exitSwitchListener);

        // Only afterTextChanged acts. It limits input to three integer digits, or two integer
        // digits plus up to two decimals, clamps whole numbers above 100, and stores the value in
        // milliseconds.
        enterTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if(updating)
                    return;

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(updating)
                    return;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(updating)
                    return;

                // Edits made while the fragment is hidden are not written to the model.
                if (!isVisible())
                    return;
                String num = editable.toString();
                int i = num.indexOf(".");
                if(i<0)
                {
                    if(num.length()>3)
                    {
                        // Deleting from the Editable fires this watcher again on the shortened
                        // text, so the method returns instead of parsing the rejected text.
                        editable.delete(num.length()-1,num.length());
                        return;
                    }
                    if (editable.toString().equals(""))
                        return;
                    int time=Integer.parseInt(editable.toString());
                    // Whole numbers above 100 become "100" with updating set, so the nested
                    // watcher call is skipped and the model gets 100000 ms directly; the cursor
                    // then moves to the end of the text.
                    if (time>100)
                    {
                        updating = true;
                        enterTimeEdit.setText("100");
                        enterTimeEdit.setSelection(enterTimeEdit.getText().length());
                        TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
                        textObject.getEffectModel().setStopTime(100000);
                        updating = false;
                        selectedObject.setFrameIndex(1);
                        return;
                    }
                }
                else
                {
                    // A dot at index 3 or later means three or more integer digits, as in "100.",
                    // so the last character is dropped.
                    if(i>=3)
                    {
                        editable.delete(num.length()-1,num.length());
                        return;
                    }
                    // With more than two digits after the dot, the third decimal is removed: in
                    // "1.234" the dot is at index 1, so the character at index 4 goes, leaving
                    // "1.23".
                    if((num.length()-i-1)>2)
                    {
                        editable.delete(i+3,i+4);
                        return;
                    }
                }

                String number = editable.toString();
                // A lone dot would not parse as a float, so it counts as zero.
                if (number.equals("."))
                {
                    number = "0";
                }

                float num_value = 0;
                float text_value = 0;

                num_value = Float.parseFloat(number);
                TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
                text_value = textObject.getEffectModel().getStopTime();
                // The model is written only when the value differs: "2.5" gives 2500, and nothing
                // happens if the stop time is already 2500.
                if (text_value == (num_value*1000))
                    return;

                textObject.getEffectModel().setStopTime((int)(num_value * 1000));

                selectedObject.setFrameIndex(1);
            }
        });
    }

    /**
     * With the out flag set, the switch is checked and the exit block is shown with the type name
     * (stored index plus 1 in the resource name) and speed label; otherwise the switch is
     * unchecked and the block hidden.
     */
    private void updateExitViews()
    {
        TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
        EffectModel effectModel = textObject.getEffectModel();

        byte type = 0;
        byte speed = 0;

        if (effectModel.getOutFlag()) {
            exitSwitch.setChecked(true);
            exitLayout.setVisibility(View.VISIBLE);

            type = effectModel.getOutEffectsIndex();
            String name;
            String strName = "program_property_animation_exit_type" + (type+1);
            int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
            name = getString(id);
            exitTypeText.setText(name);

            speed = effectModel.getOutSpeedValue();
            if (speed==1) {
                strName = "program_property_speed_fastest";
                id = getResources().getIdentifier(strName, "string", activity.getPackageName());
                name = "1 - " + getString(id);
                exitSpeedText.setText(name);
            }
            else if (speed==20) {
                strName = "program_property_speed_slowest";
                id = getResources().getIdentifier(strName, "string", activity.getPackageName());
                name = "20 - " + getString(id);
                exitSpeedText.setText(name);
            }
            else {
                exitSpeedText.setText(speed + "");
            }
        } else {
            exitSwitch.setChecked(false);
            exitLayout.setVisibility(View.GONE);
        }
    }
    /**
     * After the base content setup, the exit animation block is shown through showExitLayout,
     * which is protected and can be overridden.
     */
    @Override
    protected void setupContent()
    {
        super.setupContent();
        showExitLayout();
    }

    @Override
    protected void setupListeners()
    {
        super.setupListeners();
        bindListeners();
    }


    @Override
    public void refreshObject()
    {
        super.refreshObject();
       refreshEffectViews();
    }

    /**
     * Speed values run 1 to 20, unlike the zero-based type lists, so a stored speed s sits at list
     * index s-1.
     */
    public ArrayList buildSpeedItems()
    {
        ArrayList items = new ArrayList();

        for(int i=1; i<=20; i++) {
            SelectorItemModel item = new SelectorItemModel();
            String name;
            if(i == 1) {
                String strName = "program_property_speed_fastest";
                int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
                name = "1 - " + getString(id);
            }
            else if(i == 20){
                String strName = "program_property_speed_slowest";
                int id = getResources().getIdentifier(strName, "string", activity.getPackageName());
                name = "20 - " + getString(id);
            }
            else {
                name = "" + i;
            }
            item.setName(name);
            item.setValue(i);
            items.add(item);
        }

        return items;
    }

    protected void showExitLayout(){
        setExitLayoutVisible(true);
    }

    /**
     * The layout is looked up on each call rather than in bindViews, so this needs rootView to be
     * set up already.
     */
    protected void setExitLayoutVisible(boolean flag){
        exitAnimationLayout = (LinearLayout)rootView.findViewById(R.id.exit_animation_layout);
        if(flag)
            exitAnimationLayout.setVisibility(View.VISIBLE);
        else
            exitAnimationLayout.setVisibility(View.GONE);
    }

    /**
     * Treats the list as ContentModel items and returns the index of the first one whose name
     * equals the given name, or -1 when none does or the list is empty.
     */
    @Override
    protected int indexOfName(String name,List list){
        List<ContentModel> contentModels;
        contentModels=list;
        for(int i = 0;i<contentModels.size();i++){
            if(contentModels.get(i).getName().equals(name))
                return i;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // Runs the base click handling first; ids not handled below fall to the default branch and
        // do nothing more here.
        super.onClick(v);

        ArrayList items = null;
        SelectorDialog dialog = null;

        switch(v.getId())
        {
            case R.id.property_animation_enter_item_type:
                showEnterTypeDialog();
                break;
            case R.id.property_animation_enter_speed:
                if (speedItems == null)
                    speedItems = buildSpeedItems();

                // Each case clears the old flag, flags the current value, creates its dialog only
                // on the first click, moves the selection, and stops if the dialog is already on
                // screen.
                items = speedItems;
                dialog = enterSpeedDialog;
                ((SelectorItemModel) items.get(findSelectedIndex(items))).setSelected(false);
                TextObject textObject = ( TextObject) selectedObject;
                // A model speed of 5 flags the item at index 4, because speed values start at 1.
                int selectedIndex = textObject.getEffectModel().getInSpeedValue()-1;
                ((SelectorItemModel) items.get(selectedIndex)).setSelected(true);

                // Title, items and listener are set only when the dialog is created; later clicks
                // reuse it and only move the selection.
                if (dialog == null) {
                    dialog = new SelectorDialog();
                    enterSpeedDialog = dialog;
                    dialog.setTitle(getString(R.string.program_property_animation_speed_title), "");
                    dialog.setItems(items);
                    dialog.setItemSelectListener(enterSpeedListener);
                }
                dialog.setSelection(selectedIndex);

                // A dialog already on screen is not shown a second time.
                if (dialog.isVisible())
                    return;

                dialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            case R.id.property_animation_exit_type:
                if (exitTypeItems == null)
                    exitTypeItems = buildExitTypeItems();

                items = exitTypeItems;
                dialog = exitTypeDialog;
                ((SelectorItemModel) items.get(findSelectedIndex(items))).setSelected(false);
                textObject = ( TextObject) selectedObject;
                // The exit type index is zero-based, so it serves as the list index without
                // adjustment.
                selectedIndex = textObject.getEffectModel().getOutEffectsIndex();
                ((SelectorItemModel) items.get(selectedIndex)).setSelected(true);

                if (dialog == null) {
                    dialog = new SelectorDialog();
                    exitTypeDialog = dialog;
                    dialog.setTitle(getString(R.string.program_property_animation_exit_type_title), "");
                    dialog.setItems(items);
                    dialog.setItemSelectListener(exitTypeListener);
                }
                dialog.setSelection(selectedIndex);

                if (dialog.isVisible())
                    return;

                dialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            case R.id.property_animation_exit_speed:
                if (speedItems == null)
                    speedItems = buildSpeedItems();

                items = speedItems;
                // Shares speedItems with the enter speed case, so clearing the old flag first
                // keeps only one item flagged.
                dialog = exitSpeedDialog;
                ((SelectorItemModel) items.get(findSelectedIndex(items))).setSelected(false);
                textObject = ( TextObject) selectedObject;
                selectedIndex = textObject.getEffectModel().getOutSpeedValue()-1;

                ((SelectorItemModel) items.get(selectedIndex)).setSelected(true);

                if (dialog == null) {
                    dialog = new SelectorDialog();
                    exitSpeedDialog = dialog;
                    dialog.setTitle(getString(R.string.program_property_animation_exit_speed_title), "");
                    dialog.setItems(items);
                    dialog.setItemSelectListener(exitSpeedListener);
                }
                dialog.setSelection(selectedIndex);

                if (dialog.isVisible())
                    return;

                dialog.showOrAdd(activity.getSupportFragmentManager());
                break;
            default:

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view creation runs, but this method returns null whatever the base produced.
        super.onCreateView(inflater,container,savedInstanceState);
        return null;
    }

    protected void refreshEffectViews()
    {
        // Enter views go first because updateEnterViews may clear the out flag that
        // updateExitViews reads.
        updateEnterViews();
        updateExitViews();
    }

    /**
     * Replaces the enter type name with a bitmap; the next updateEnterViews clears the bitmap and
     * restores the name.
     */
    protected void setPreviewImage(Bitmap bitmap){
        enterTypeText.setText("");
        enterImage.setImageBitmap(bitmap);
    }

    /**
     * Chooses frame index 3 or 1 after an enter effect change on an object whose model is a
     * SubtitleModel. With font type 1 or 3, any change gives 3. Otherwise, moving into or out of
     * effect 3 or effect 2 gives 3, for example 2 to 7, while a change between other effects, such
     * as 6 to 7, gives 1.
     */
    private void refreshForSubtitleEffect(byte oldEffect, byte newEffect)
    {
        SubtitleModel subtitleModel = (SubtitleModel)(programControl.getSelectedPartition().getSelectedObject().getModel());
        if ((subtitleModel.getFontT() == 1 ) || (subtitleModel.getFontT() == 3)) {
            if (oldEffect != newEffect)
                selectedObject.setFrameIndex(3);
            else
                selectedObject.setFrameIndex(1);
        }
        else if((oldEffect == 3 && newEffect != 3) ||
                (oldEffect != 3 && newEffect == 3))
        {
            selectedObject.setFrameIndex(3);
        }
        else if((oldEffect == 2 && newEffect != 2 ) ||
                (oldEffect != 2 && newEffect == 2))
        {
            selectedObject.setFrameIndex(3);
        }
        else
            selectedObject.setFrameIndex(1);
    }

    /**
     * Gives frame index 3 when either the old or the new type is 4 or 5, for example 4 to 0;
     * otherwise it gives 1, for example 1 to 6.
     */
    private void refreshForEffectType(byte oldType, byte newType)
    {
        if ((oldType == 4) || (oldType == 5) ||
            (newType == 4) || (newType == 5)) {
            selectedObject.setFrameIndex(3);
        }
        else
            selectedObject.setFrameIndex(1);
    }

    private SelectorDialog.ItemSelectListener enterTypeListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int extra) {
            if (updating)
                return;

            // The label is set before the same-value check, so picking the current type rewrites
            // the text but leaves the model alone.
            enterTypeText.setText(item.getName());
            TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
            byte oldEffect = textObject.getEffectModel().getInEffectsIndex();
            if(oldEffect ==(byte)item.getValue())
                return;
            textObject.getEffectModel().setInEffectsIndex((byte)item.getValue());
            // For extra 2 to 5 the exit animation is switched off and disabled. Setting the time
            // text fires the enter time watcher, which, with the fragment visible, stores 0 ms
            // here or 3000 ms below.
            if(extra >= 2 && extra <= 5){
                enterTimeEdit.setText("0.00");
                exitSwitch.setEnabled(false);
                textObject.getEffectModel().setOutFlag(false);
                updateExitViews();
            }
            else{
                enterTimeEdit.setText("3.00");
                exitSwitch.setEnabled(true);
            }

            // This switch runs after the watcher and sets the frame index by object type code;
            // type codes not listed get no frame index from this switch.
            byte deviceType = programControl.getSelectedPartition().getSelectedObject().getModel().getObjectType();
            switch (deviceType) {
                case 5:
                   // The dialog's extra argument, not the item value, is passed on as the new
                   // effect.
                   byte newEffect = (byte) extra;
                    refreshForEffectType(oldEffect, newEffect);
                    break;
                case 4:
                    newEffect = (byte) extra;
                    refreshForSubtitleEffect(oldEffect, newEffect);
                    break;
                case 14:
                    selectedObject.setFrameIndex(1025);
                    break;
                case 9:
                    selectedObject.setFrameIndex(3);
                    break;
                case 2:
                    selectedObject.setFrameIndex(1);
                    break;
            }
        }
    };

    /**
     * Unlike the type listeners, this updates the label only when the speed actually changes,
     * storing the 1 to 20 value as a byte.
     */
    private SelectorDialog.ItemSelectListener enterSpeedListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int extra) {
            if (updating)
                return;
            TextObject textObject = ((TextObject) selectedObject);
            if(textObject.getEffectModel().getInSpeedValue()==(int)item.getValue())
                return;
            enterSpeedText.setText(item.getName());
            textObject.getEffectModel().setInSpeedValue((byte)item.getValue());

            selectedObject.setFrameIndex(1);
        }
    };

    /**
     * Stores the picked exit type index; as in the enter type listener, the label is set before
     * the same-value check.
     */
    private SelectorDialog.ItemSelectListener exitTypeListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int extra) {
            if (updating)
                return;

            exitTypeText.setText(item.getName());
            TextObject textObject = ( TextObject) programControl.getSelectedPartition().getSelectedObject();
            if (textObject.getEffectModel().getOutEffectsIndex() == (byte)item.getValue())
                return;

            textObject.getEffectModel().setOutEffectsIndex((byte)item.getValue());

            selectedObject.setFrameIndex(1);
        }
    };

    /**
     * Stores the picked exit speed only when it differs from the model, then marks frame index 1.
     */
    private SelectorDialog.ItemSelectListener exitSpeedListener = new SelectorDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(SelectorItemModel item, int extra) {
            if (updating)
                return;

            TextObject textObject = ((TextObject) selectedObject);
            if(textObject.getEffectModel().getOutSpeedValue()==(int)item.getValue())
                return;

            exitSpeedText.setText(item.getName());
            textObject.getEffectModel().setOutSpeedValue((byte)item.getValue());

            selectedObject.setFrameIndex(1);
        }
    };

    /**
     * Follows the same steps as the click cases: it builds the list once, moves the selected flag
     * to the stored enter type index, creates the dialog on first use, and shows it unless it is
     * already on screen.
     */
    protected void showEnterTypeDialog()
    {
        if (enterTypeItems == null)
            enterTypeItems = buildEnterTypeItems();

        int selectedIndex = findSelectedIndex(enterTypeItems);
        ((SelectorItemModel) enterTypeItems.get(selectedIndex)).setSelected(false);
        TextObject textObject = ( TextObject) selectedObject;
        selectedIndex = textObject.getEffectModel().getInEffectsIndex();
        ((SelectorItemModel) enterTypeItems.get(selectedIndex)).setSelected(true);
        if (enterTypeDialog == null) {
            enterTypeDialog = new SelectorDialog();
            enterTypeDialog.setTitle(getString(R.string.program_property_animation_type_title), "");
            enterTypeDialog.setItems(enterTypeItems);
            enterTypeDialog.setItemSelectListener(enterTypeListener);
        }
        enterTypeDialog.setSelection(selectedIndex);

        if (enterTypeDialog.isVisible())
            return;

        enterTypeDialog.showOrAdd(activity.getSupportFragmentManager());
    }

    @Override
    public void release(){
        // Only delegates to the base release.
        super.release();
    }

}
