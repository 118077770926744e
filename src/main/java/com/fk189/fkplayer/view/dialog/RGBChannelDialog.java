/*
 * Lets the user give each of four output channels one of four colors (red, green, blue, black) and
 * converts between that choice and an index into a 24-entry table of channel orders. The index
 * arrives through newInstance, onCreate reads it into exchangedRgb, and convertView decodes the
 * matching table entry into the four swatch colors. Tapping a swatch opens a color picker whose
 * result comes back through onColorSelected, which updates only that channel's field and swatch.
 * findPresetIndex re-encodes the four colors and looks the result up in the table. OK is left to
 * the optional listener and otherwise only dismisses.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickerDialog;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;

public class RGBChannelDialog extends BaseDialog implements ColorPickListener {
    private ViewFinder viewHolder;
    private ViewConvertListener listener;
    private int exchangedRgb;

    private int channel1Color;

    private int channel2Color;

    private int channel3Color;

    private int channel4Color;

    /**
     * Position matters here: the nibbles in the preset table and the results of colorToIndex are
     * positions in this array, so 0 is red, 1 green, 2 blue and 3 black. Each of the 24 table
     * entries below is a different ordering of these four indices, with each index used once per
     * entry.
     */
    private int[] channelColors = new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000};

    // Each entry packs four channel color indices, one per nibble (channel 1 in the lowest nibble)
    private int[] presetTable = new int[] {
            0x3210, 0x3201, 0x3120, 0x3012, 0x3102, 0x3021,
            0x2310, 0x2301, 0x1320, 0x0312, 0x1302, 0x0321,
            0x2130, 0x2031, 0x1230, 0x0132, 0x1032, 0x0231,
            0x2103, 0x2013, 0x1203, 0x0123, 0x1023, 0x0213};

    private boolean isUpdating = false;

    public static RGBChannelDialog newInstance(int exchangedRgb) {
        Bundle args = new Bundle();
        args.putInt("ExchangedRGB", exchangedRgb);

        RGBChannelDialog dialog = new RGBChannelDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onColorSelected maps the channel numbers 1 to 4 back to their swatches, and the channel number
     * is also used as the picker's fragment tag.
     */
    private void showColorPicker(int channel, int selectedColor) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setShowBrightness(false)
                .setShowGradient(false)
                .setShowAlpha(false)
                .setShowWhite(false)
                .setColor(selectedColor)
                .setDialogId(channel)
                .setPresets(channelColors)
                .build();

        dialog.setColorPickListener(this);

        // The picker's tag and dialog ID are both the channel number. It is shown through the
        // activity's framework fragment manager, not the support manager.
        dialog.show(getActivity().getFragmentManager(), "" + channel);
    }

    /**
     * Inverse of channelColors. Any other color falls back to 0, which is red's index.
     */
    private int colorToIndex(int val) {
        switch (val) {
            case 0xFFFF0000:
                return 0;
            case 0xFF00FF00:
                return 1;
            case 0xFF0000FF:
                return 2;
            case 0xFF000000:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Packs the four channel indices in the table's layout and returns the matching table
     * position. For example red, green, blue, black gives 0 | 1<<4 | 2<<8 | 3<<12 = 0x3210, found
     * at position 0. A choice that repeats a color, such as red, red, blue, black (0x3200),
     * matches no entry, so exchangedRgb keeps and returns its previous value.
     */
    public int findPresetIndex()
    {
        int rgbValue = 0;

        rgbValue |= colorToIndex(channel1Color) & 0xF;
        rgbValue |= (colorToIndex(channel2Color) & 0xF) << 4;
        rgbValue |= (colorToIndex(channel3Color) & 0xF) << 8;
        rgbValue |= (colorToIndex(channel4Color) & 0xF) << 12;

        for (int i = 0; i < presetTable.length; i++)
        {
            if (presetTable[i] == rgbValue)
            {
                exchangedRgb = i;
                break;
            }
        }

        return exchangedRgb;
    }

    public RGBChannelDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onColorSelected(int requestCode, int color) {
        switch (requestCode) {
            case 4:
                channel4Color = color;
                viewHolder.setBackgroundColor2(R.id.color_4, color);
                break;
            case 3:
                channel3Color = color;
                viewHolder.setBackgroundColor2(R.id.color_3, color);
                break;
            case 2:
                channel2Color = color;
                viewHolder.setBackgroundColor2(R.id.color_2, color);
                break;
            case 1:
                channel1Color = color;
                viewHolder.setBackgroundColor2(R.id.color_1, color);
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // exchangedRgb must lie in 0 to 23 or this lookup throws. The variable holds a packed
        // entry, not an index. For example, with exchangedRgb 0 the entry is 0x3210: channel 1
        // red, channel 2 green, channel 3 blue, channel 4 black.
        int presetIndex = presetTable[exchangedRgb];

        isUpdating = true;

        viewHolder = holder;

        channel1Color = channelColors[presetIndex & 0xF];
        channel2Color = channelColors[(presetIndex >> 4) & 0xF];
        channel3Color = channelColors[(presetIndex >> 8) & 0xF];
        channel4Color = channelColors[(presetIndex >> 12) & 0xF];

        holder.setBackgroundColor2(R.id.color_1, channel1Color);
        holder.setBackgroundColor2(R.id.color_2, channel2Color);
        holder.setBackgroundColor2(R.id.color_3, channel3Color);
        holder.setBackgroundColor2(R.id.color_4, channel4Color);

        isUpdating = false;

        holder.setClickListener(R.id.color_1_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(1, channel1Color);
            }
        });

        holder.setClickListener(R.id.color_2_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(2, channel2Color);
            }
        });

        holder.setClickListener(R.id.color_3_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(3, channel3Color);
            }
        });

        holder.setClickListener(R.id.color_4_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(4, channel4Color);
            }
        });

        // A listener, when set, handles OK and any reading of the chosen colors; otherwise OK only
        // closes the dialog.
        if (listener != null) {

            listener.convert(holder, dialog);
        } else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rgb_channel_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The listener survives recreation only as a Parcelable in saved state. It is written
            // in onSaveInstanceState and cleared in onDestroyView.
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(10);
        setOutCancel(false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        exchangedRgb = bundle.getInt("ExchangedRGB");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }
}
