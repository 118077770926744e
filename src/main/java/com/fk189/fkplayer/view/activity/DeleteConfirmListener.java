/*
 * Handles the ok button of the confirm dialog set up by DisplaysFragment$4$1: it dismisses the
 * dialog, then passes the display held by the owner to the fragment's send.
 */
package com.fk189.fkplayer.view.activity;

import android.view.View;

import com.fk189.fkplayer.view.dialog.BaseDialog;

class DeleteConfirmListener implements View.OnClickListener {

    final DisplaysFragment$4$1 owner;
    final BaseDialog dialog;

    DeleteConfirmListener(DisplaysFragment$4$1 owner1, BaseDialog dialog1) {
        owner = owner1;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.outer.fragment.send(owner.selected);
    }
}
