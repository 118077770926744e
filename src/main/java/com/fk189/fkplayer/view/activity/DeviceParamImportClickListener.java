/*
 * Handles the OK tap on the parameter-import dialog. It closes the dialog and saves the imported
 * module through ModuleEditor. It then swaps the activity's device model for the imported one,
 * rebuilds the Device from it, reloads the displayed parameters and confirms success.
 */
package com.fk189.fkplayer.view.activity;

import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.view.dialog.BaseDialog;

import app.util.ActivityUtils;

class DeviceParamImportClickListener implements View.OnClickListener {
    final DeviceParamImportListener listener;
    final BaseDialog dialog;

    DeviceParamImportClickListener(DeviceParamImportListener listener, BaseDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The module is saved before the device is rebuilt, so the new Device sees the stored
        // module.
        ModuleEditor moduleHelper = new ModuleEditor(listener.model.getModuleModel());
        moduleHelper.saveModule();

        this.listener.activity.deviceModel = listener.model.getDeviceModel();
        // The Device is recreated rather than updated, so later device calls in the activity work
        // on the imported model.
        this.listener.activity.device = new Device(this.listener.activity.getBaseContext(), this.listener.activity.deviceModel);
        this.listener.activity.reloadParams();
        ActivityUtils.showConfirmDialog(this.listener.activity.getSupportFragmentManager(), this.listener.activity.getString(R.string.parameter_import_success));
    }
}
