/*
 * Click handler for the fragment's send button. It gets the selected display, and with none it
 * shows a message and stops. Otherwise it either calls fragment.send at once or opens a
 * ConfirmDialog, whose ok button, through DisplaysFragment$4$1 and DeleteConfirmListener,
 * dismisses the dialog and then calls the same send.
 */
package com.fk189.fkplayer.view.activity;

import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;

import app.util.ActivityUtils;
import app.util.BitmapUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

class DisplaysFragment$4 implements View.OnClickListener {

    final DisplaysFragment fragment;

    DisplaysFragment$4(DisplaysFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onClick(View v) {
        // Captured as final so the dialog listener keeps the display selected at click time, even
        // if the selection changes before confirming.
        final DisplayManager2 selectedDisplay = fragment.getSelectedDisplay();
        if (selectedDisplay == null) {
            ActivityUtils.showConfirmDialog(fragment.mainActivity.getSupportFragmentManager(),
                    fragment.mainActivity.getString(R.string.message_display_no_selected));
            return;
        }

        String ssid = NetworkUtils.getWifiSsid(fragment.mainActivity);
        // With no Wi-Fi SSID, or one that BitmapUtils.isLocalOrKnownDevice accepts, sending starts at
        // once. Otherwise the user must confirm first.
        if (StringUtils.isNullOrEmpty(ssid)) {
            fragment.send(selectedDisplay);
        } else {
            if (BitmapUtils.isLocalOrKnownDevice(ssid)) {
                fragment.send(selectedDisplay);
            } else {
                String title = fragment.getString(R.string.message_device_send_in_lan);
                // The dialog is built with type 1, the LAN message as title and an empty body, and
                // is shown through the main activity's fragment manager.
                ConfirmDialog.newInstance(
                        1,
                        title,
                        "")
                        .setListener(new DisplaysFragment$4$1(this, selectedDisplay)).setShowPosition(0).showDialog(fragment.mainActivity.getSupportFragmentManager());
            }
        }
    }
}
