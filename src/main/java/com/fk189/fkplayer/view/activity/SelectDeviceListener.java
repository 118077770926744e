/*
 * Runs when a device is picked from the device picker. It finds the device's model and the display
 * selected on the displays page, then looks up the card's unsupported formats. With no such
 * formats, or when the display has no matching content, it sends at once through sendToDisplay.
 * Otherwise it shows a confirmation dialog, whose OK leads through MimeConfirmListener to the
 * send.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.SelectDeviceDialog;

import app.util.StringUtils;

class SelectDeviceListener implements SelectDeviceDialog.OnDeviceSelectedListener {
  final MainActivity activity;

  SelectDeviceListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDeviceSelected(String deviceId, final boolean adaptive, final boolean clear) {
    // Expects the ID to belong to a known device, since findDevice's result is used without a
    // check.
    DeviceModel deviceInfo = activity.deviceManager.findDevice(deviceId).getDeviceModel();
    DisplayManager2 currentDisplay = ((DisplaysFragment)activity.fragments.get(0)).getSelectedDisplay();
    // With no display selected, nothing is sent.
    if (currentDisplay != null) {
      CardInfo cardInfo = new CardInfo(activity, deviceInfo.getCardID());
      // An unknown card gives an empty list of unsupported formats, so the send goes ahead at
      // once.
      String unsupportMime = cardInfo.getCard() == null ? "" : cardInfo.getCard().getUnsupportMime();
      if (StringUtils.isNullOrEmpty(unsupportMime)) {
        activity.sendToDisplay(currentDisplay, deviceInfo, adaptive, clear);
        return;
      }

      // When selectMatching returns false for the card's unsupported formats, the send goes ahead;
      // otherwise the user has to confirm first.
      if (!currentDisplay.selectMatching(unsupportMime)) {
        activity.sendToDisplay(currentDisplay, deviceInfo, adaptive, clear);
        return;
      }

      ConfirmDialog.newInstance(1, activity.getString(R.string.message_device_remove_mime), "")
          .setListener(new MimeConfirmListener(this, currentDisplay, deviceInfo, adaptive, clear))
          .setShowPosition(0).showDialog(activity.getSupportFragmentManager());
    }
  }
}
