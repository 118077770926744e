/*
 * Shows a title, a name and a device id read from the argument keys "type", "title", "name",
 * "nameHint" and "deviceId", and wires OK and Cancel. Further binding and the OK action are
 * delegated to a ViewConvertListener when one has been restored from saved state; otherwise OK
 * simply dismisses.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class DeviceCardEntryDialog extends BaseDialog {
    private ViewConvertListener listener;

    private int cardType;
    private String title;
    private String name;
    private String nameHint;
    private String deviceId;

    @Override
    public void convertView(ViewFinder viewFinder, final BaseDialog dialog) {
        viewFinder.setTextView(R.id.title, title);
        viewFinder.setTextView(R.id.name, name);
        // The device id is written into the edit field, not into a plain label.
        viewFinder.setTextView(R.id.edit, deviceId);

        if(listener != null)
            listener.convert(viewFinder, dialog);
        else {
            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Cancel dismisses regardless of the listener.
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        // Without arguments, every field keeps its default value, null or 0.
        if (args == null) {
            return;
        }

        cardType = args.getInt("type");
        title = args.getString("title");
        name = args.getString("name");
        nameHint = args.getString("nameHint");
        deviceId = args.getString("deviceId");
    }

    @Override
    public void onDestroyView() {
        // Drops the listener together with the view it bound.
        super.onDestroyView();

        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The listener is stored as a Parcelable so onCreate can restore it.
        outState.putParcelable("listener", listener);
    }
}
