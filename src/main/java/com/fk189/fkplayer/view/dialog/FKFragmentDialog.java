/*
 * Shows a DialogFragment as a title-less page in the device default light theme that fills the
 * whole screen. The window is sized in onStart, and showFragment tags the fragment with the simple
 * name of its runtime class, so each subclass gets its own tag.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A full-screen page shown as a dialog over the current screen (connection diagram, output
 * exchange, module edit, firmware upgrade pages).
 */
public class FKFragmentDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme must be set in onCreate, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so nothing is resized
        // then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Setting the layout here, once the window exists, stretches it to the full screen
                // instead of wrapping the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public void showFragment(FragmentManager manager) {
        // The tag is the runtime class name, for example a subclass called UpgradeDialog is tagged
        // "UpgradeDialog", so the fragment manager can find it by that name.
        show(manager, getClass().getSimpleName());
    }

    public void show(FragmentManager manager) {
        showFragment(manager);
    }
}
