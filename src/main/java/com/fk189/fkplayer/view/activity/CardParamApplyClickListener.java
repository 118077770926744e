/*
 * Handles the OK tap on the card-parameter confirm dialog. It first pushes the parameter set to
 * the activity's device. If the device refuses, it closes the dialog and shows an
 * unsupported-parameter message. Otherwise, and also when the device or parameters are absent, it
 * refreshes the activity's parameter displays and then closes the dialog.
 */
package com.fk189.fkplayer.view.activity;

import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.dialog.BaseDialog;

import app.util.ActivityUtils;

class CardParamApplyClickListener implements View.OnClickListener {
    final CardParamApplyListener listener;
    final BaseDialog dialog;

    CardParamApplyClickListener(CardParamApplyListener listener, BaseDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The apply step is skipped when either side is null, but the refresh below still runs.
        if (listener.activity.device != null && listener.param != null) {
            if (!listener.activity.device.applyCardParam(listener.param)) {
                dialog.dismiss();
                ActivityUtils.showConfirmDialog(listener.activity.getSupportFragmentManager(), listener.activity.getString(R.string.device_parameter_unsupport));
                return;
            }
        }
        // Each refresh takes a value computed from the current state, so the refresh runs only
        // after the apply. Refresh-rate items take the multiple itself rather than a limit.
        listener.activity.refreshGrayLevelItems(listener.activity.calcGrayLevelLimit());
        listener.activity.refreshRefreshMultipleItems(listener.activity.calcRefreshMultipleLimit());
        listener.activity.refreshRefreshRateItems(listener.activity.calcRefreshMultiple());
        listener.activity.refreshDeviceName();
        listener.activity.reloadParams();
        dialog.dismiss();
    }
}
