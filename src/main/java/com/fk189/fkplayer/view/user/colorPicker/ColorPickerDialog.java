/*
 * Builder gathers options and copies them into a new dialog fragment, and onCreateDialog builds
 * the view from those fields each time it runs. A swatch tap goes through selectColor, which
 * reports and closes. The sliders change a working value, current, which only OK reports. Every
 * close, whether by swatch, OK, Cancel or back, ends in onDismiss, so onDialogDismissed follows
 * any onColorSelected.
 */
package com.fk189.fkplayer.view.user.colorPicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker: a row of swatches (the given presets, or a default palette) and, for full-colour
 * screens or when asked for, red/green/blue sliders with OK. A tap on a swatch or OK reports the
 * colour to the listener under the dialog id and closes the dialog. Colour type 1 (single) and 2
 * (dual colour) screens only get their swatches.
 */
public class ColorPickerDialog extends DialogFragment {
    private static final int[] DEFAULT_PALETTE = {Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW,
            Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};

    private ColorPickListener listener;
    private int dialogId;
    /**
     * color is the starting colour. current is the slider working value, reset from color each
     * time the dialog is built.
     */
    private int color = Color.RED;
    private int[] presets;
    private int colorType = 0;
    private boolean showSliders = false;
    private boolean showAlpha = false;
    private int current;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickListener(ColorPickListener listener) {
        this.listener = listener;
    }

    /** Reports a colour as the user's choice and closes the dialog. */
    public void selectColor(int selected) {
        // The listener hears the colour before dismiss. Dismiss is skipped when no dialog exists
        // yet, for example before the fragment is shown.
        if (listener != null)
            listener.onColorSelected(dialogId, selected);
        if (getDialog() != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        current = color;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout swatches = new LinearLayout(getActivity());
        swatches.setOrientation(LinearLayout.HORIZONTAL);
        // An empty preset array counts as none and gets the default palette.
        int[] palette = (presets != null && presets.length > 0) ? presets : DEFAULT_PALETTE;
        // Swatches are 40 dp squares, 120 px at density 3. The 4 px margins are raw pixels.
        int size = (int) (40 * getActivity().getResources().getDisplayMetrics().density);
        // Each listener captures its own final c, so a swatch reports the colour it shows.
        for (final int c : palette) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(c);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, lp);
        }
        root.addView(swatches);

        // Colour types 1 and 2 never get sliders, whatever the builder switches say.
        boolean sliders = showSliders && colorType != 1 && colorType != 2;
        if (sliders) {
            final View preview = new View(getActivity());
            preview.setBackgroundColor(current);
            root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
            // Each shift picks one byte of the ARGB int: 24 alpha, 16 red, 8 green, 0 blue.
            int[] shifts = showAlpha ? new int[]{24, 16, 8, 0} : new int[]{16, 8, 0};
            for (final int shift : shifts) {
                SeekBar bar = new SeekBar(getActivity());
                bar.setMax(255);
                // The start value is set before the listener is attached, so it does not fire
                // onProgressChanged.
                bar.setProgress((current >> shift) & 0xff);
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Replaces one byte. For example, current 0xFF112233 with shift 8 and
                        // progress 0x80 becomes 0xFF110033 | 0x8000 = 0xFF118033.
                        current = (current & ~(0xff << shift)) | (progress << shift);
                        // Without an alpha bar the colour is forced opaque, so a start colour with
                        // alpha 0 becomes visible once any bar moves.
                        if (!showAlpha) current |= 0xff000000;
                        preview.setBackgroundColor(current);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                root.addView(bar);
            }
        }

        // Cancel has no listener of its own; the dialog just closes and onDismiss still reports.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(root)
                .setNegativeButton(android.R.string.cancel, null);
        if (sliders) {
            // OK reports current directly instead of calling selectColor, because AlertDialog
            // closes itself after the button.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onColorSelected(dialogId, current);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close, after any onColorSelected.
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDialogDismissed(dialogId);
    }

    /**
     * Options of the dialog. The callers use several names for the same switches: the ones that ask
     * for free colour choice (RGB, more colours, adjust, hex, alpha, brightness, gradient) turn on
     * the sliders; the ones that only change the look are taken and ignored.
     */
    public static class Builder {
        /**
         * Defaults match the dialog's own field defaults.
         */
        private int color = Color.RED;
        private int dialogId = 0;
        private int[] presets = null;
        private int colorType = 0;
        private boolean sliders = false;
        private boolean alpha = false;

        public Builder setColor(int color) { this.color = color; return this; }
        public Builder setDialogId(int dialogId) { this.dialogId = dialogId; return this; }
        public Builder setPresets(int[] presets) { this.presets = presets; return this; }
        public Builder setPaletteColors(int[] presets) { this.presets = presets; return this; }
        public Builder setColorType(int colorType) { this.colorType = colorType; return this; }
        /**
         * The dialog type is accepted and dropped.
         */
        public Builder setDialogType(int dialogType) { return this; }
        /**
         * Because these setters OR the flag, a later false never turns the sliders off:
         * setUseRgb(true).setColorAdjust(false) still shows them.
         */
        public Builder setUseRgb(boolean b) { sliders |= b; return this; }
        public Builder setShowMoreColors(boolean b) { sliders |= b; return this; }
        public Builder setColorAdjust(boolean b) { sliders |= b; return this; }
        public Builder setShowHexEdit(boolean b) { sliders |= b; return this; }
        public Builder setShowBrightness(boolean b) { sliders |= b; return this; }
        public Builder setShowGradient(boolean b) { sliders |= b; return this; }
        /**
         * Alpha also turns on the sliders, since the alpha bar sits among them.
         */
        public Builder setShowAlpha(boolean b) { alpha |= b; sliders |= b; return this; }
        public Builder setShowAlphaSlider(boolean b) { return setShowAlpha(b); }
        public Builder setShowOpacity(boolean b) { return setShowAlpha(b); }
        public Builder setSupportTransparent(boolean b) { return setShowAlpha(b); }
        public Builder setShowWhite(boolean b) { return this; }
        public Builder setHasBack(boolean b) { return this; }
        public Builder setHasPalette(boolean b) { return this; }
        public Builder setShowPresets(boolean b) { return this; }
        public Builder setShowPreview(boolean b) { return this; }
        public Builder setShowColorPreview(boolean b) { return this; }
        public Builder setShowIndicators(boolean b) { return this; }

        /**
         * Each call makes a new dialog from the current values; it shares the same presets array.
         */
        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.color = color;
            dialog.dialogId = dialogId;
            dialog.presets = presets;
            dialog.colorType = colorType;
            dialog.showSliders = sliders;
            dialog.showAlpha = alpha;
            return dialog;
        }

        public ColorPickerDialog build() {
            return create();
        }
    }
}
