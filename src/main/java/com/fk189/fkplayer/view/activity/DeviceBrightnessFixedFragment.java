/*
 * Shows the device's fixed brightness level on a SeekBar and, when the activity asks, writes the
 * chosen level into the shared DeviceModel and the database. The bar is zero-based and the level
 * one-based, so the level always equals progress + 1. The label follows the bar while it moves.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceModel;

import app.net.Logger;

import app.database.DatabaseManager;
import app.database.DeviceDao;

public class DeviceBrightnessFixedFragment extends Fragment {

    private SeekBar seekBar;
    private TextView valueText;

    private View rootView;
    private DeviceBrightnessActivity activity;
    private DeviceModel deviceModel;

    private void bindViews(View view) {
        seekBar = view.findViewById(R.id.settings_brightness_sb_fixed);
        valueText = view.findViewById(R.id.settings_brightness_tv_fixed);
    }

    private void showCurrentBrightness() {

        byte value = deviceModel.getLightMenuValue();
        // A level of 16 puts the bar at 15.
        seekBar.setProgress(value - 1);
        valueText.setText(getString(R.string.settings_brightness_fixed_text) + value);
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(progressListener);
    }

    /**
     * Called by the activity when the user leaves or sends; it also switches the model to fixed
     * mode.
     */
    public void saveBrightness() {

        deviceModel.setLightSelectMode(false);
        deviceModel.setLightMenuValue((byte)(seekBar.getProgress() + 1));

        DatabaseManager databaseManager = null;
        try {
            databaseManager = DatabaseManager.getInstance();
            databaseManager.open(activity);
            DeviceDao deviceDao = new DeviceDao(databaseManager.getDatabase());
            deviceDao.updateDevice(deviceModel);
        }
        catch (Exception e) {
            // Failures are logged and not rethrown, so the in-memory model keeps the new level
            // even if the database update fails.
            Logger.logDebug(e.getStackTrace().toString());
        }
        finally {
            // Runs in finally so the database is closed whether or not the update succeeded.
            if (databaseManager != null) {
                databaseManager.close();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built once and cached. On later calls it is first detached from its old
        // parent, because a view that already has a parent cannot be added to another container.
        if (rootView == null) {
            activity = (DeviceBrightnessActivity) getActivity();
            deviceModel = activity.getDeviceModel();
            rootView = inflater.inflate(R.layout.device_brightness_fixed, container, false);

            bindViews(rootView);

            setupSeekBar();
            showCurrentBrightness();
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            valueText.setText(getString(R.string.settings_brightness_fixed_text) + (progress + 1));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
