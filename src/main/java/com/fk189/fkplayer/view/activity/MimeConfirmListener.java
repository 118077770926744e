/*
 * Carries one pending send, meaning the display, device model and the adaptive and clear choices,
 * into the confirmation dialog built by SelectDeviceListener. Its convert step wires only the
 * dialog's OK button, to MimeConfirmClickListener, which reads these fields back.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

class MimeConfirmListener extends ViewConvertListener {
  final SelectDeviceListener selectDeviceListener;
  final DisplayManager2 display;
  final DeviceModel model;
  final boolean adaptive;
  final boolean clearContent;

  MimeConfirmListener(SelectDeviceListener listener, DisplayManager2 display, DeviceModel model, boolean adaptive, boolean clear) {
    selectDeviceListener = listener;
    this.display = display;
    this.model = model;
    this.adaptive = adaptive;
    this.clearContent = clear;
  }

  @Override
  public void convert(ViewFinder holder, BaseDialog dialog) {
    holder.setClickListener(R.id.ok, new MimeConfirmClickListener(this, dialog));
  }
}
