/*
 * Sets up the confirm dialog that DisplaysFragment$4 opens when the Wi-Fi SSID is not accepted: on
 * convert, the dialog's ok button is wired to a DeleteConfirmListener holding this object and the
 * dialog.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

class DisplaysFragment$4$1 extends ViewConvertListener {

    final DisplaysFragment$4 outer;
    final DisplayManager2 selected;

    DisplaysFragment$4$1(
            DisplaysFragment$4 outer1,
            DisplayManager2 selected1) {
        outer = outer1;
        selected = selected1;
    }

    @Override
    public void convert(ViewFinder viewFinder, BaseDialog baseDialog) {
        // The listener reads outer.fragment and selected from this object when clicked, so the
        // send targets the display captured when the dialog opened.
        DeleteConfirmListener listener = new DeleteConfirmListener(this, baseDialog);
        viewFinder.setClickListener(R.id.ok, listener);
    }
}
