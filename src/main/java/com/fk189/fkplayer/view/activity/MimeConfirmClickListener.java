/*
 * Handles OK in the unsupported-format confirmation. It closes the dialog and reads the selected
 * display's partition type: types 1 and 2 each show a message dialog and stop, and any other type
 * calls sendToDisplay with the display, device and options held by MimeConfirmListener.
 */
package com.fk189.fkplayer.view.activity;

import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.dialog.BaseDialog;

import app.util.ActivityUtils;

class MimeConfirmClickListener implements View.OnClickListener {
  final MimeConfirmListener listener;
  final BaseDialog dialog;

  MimeConfirmClickListener(MimeConfirmListener listener, BaseDialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.dismiss();
    byte type = listener.display.getSelectedPartitionType();
    switch (type) {
      case 1:
        ActivityUtils.showConfirmDialog(listener.selectDeviceListener.activity.getSupportFragmentManager(), listener.selectDeviceListener.activity.getString(R.string.message_file_deleted));
        break;
      case 2:
        ActivityUtils.showConfirmDialog(listener.selectDeviceListener.activity.getSupportFragmentManager(), listener.selectDeviceListener.activity.getString(R.string.message_content_empty));
        break;
      default:
        listener.selectDeviceListener.activity.sendToDisplay(listener.display, listener.model, listener.adaptive, listener.clearContent);
    }
  }
}
