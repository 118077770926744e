/*
 * Shows a settings panel with a seek bar for an animation time in seconds and a save check box,
 * and keeps both values in fields. onCreateView inflates the layout once, looks up the widgets,
 * fills them from progress and saveChecked, then attaches the listeners; later calls reuse the
 * cached view. The seek bar and the check box keep the fields current, while OK and Cancel only
 * close the dialog.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fk189.fkplayer.R;

public class DeviceShakeDialog extends FKPropertyDialog implements View.OnClickListener{

    /**
     * Cached inflated layout that outlives a single onCreateView, so the same widgets and values
     * come back when the dialog view is recreated.
     */
    protected View rootView = null;
    private SeekBar speedSeekBar = null;
    private TextView animationTimeText = null;
    private CheckBox saveCheckBox = null;
    private TextView okButton = null;
    private TextView cancelButton = null;

    /**
     * Seek bar position, which is also the number of seconds shown in the label; starts at 5 until
     * the user moves the bar.
     */
    private int progress = 5;
    private boolean saveChecked = false;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Rewrites the label on every move so it always matches progress; dragging to 8 shows
            // the time label, then " :8", then the unit suffix.
            animationTimeText.setText(getString(R.string.program_property_animation_time) + " :" +  i + "秒");
            progress = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void bindViews() {
        animationTimeText = rootView.findViewById(R.id.settings_speed);
        speedSeekBar = rootView.findViewById(R.id.settings_speed_edit);
        saveCheckBox = rootView.findViewById(R.id.setting_save);
        okButton = rootView.findViewById(R.id.ok);
        cancelButton = rootView.findViewById(R.id.cancel);
    }

    /**
     * Needs bindViews to have run first, since it writes into the widgets that method looks up.
     */
    private void updateViews() {
        animationTimeText.setText(getString(R.string.program_property_animation_time) +
                " :" +  progress + "秒");
        speedSeekBar.setProgress(progress);
        saveCheckBox.setChecked(saveChecked);
    }

    private void bindListeners() {
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        saveCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.ok:{
                dismiss();
            } break;
            case R.id.cancel:{
                dismiss();
            } break;
            case R.id.setting_save:{
                // Reads the box after the click has toggled it, so saveChecked holds the new
                // state.
                saveChecked = saveCheckBox.isChecked();
            } break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shake_settings, container, false);
            bindViews();
            updateViews();
            bindListeners();
        } else {
            // A view can only have one parent, so the cached layout is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        setDimAmount(0.3f);
        setShowPosition(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
