/*
 * Callbacks for ColorPickerDialog; dialogId lets one listener tell several dialogs apart.
 */
package com.fk189.fkplayer.view.user.colorPicker;

/**
 * Hears a ColorPickerDialog: the colour chosen in the dialog with the given id, and its closing.
 */
public interface ColorPickListener {
    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
