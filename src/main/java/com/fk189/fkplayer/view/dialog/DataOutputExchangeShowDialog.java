/*
 * A number-entry dialog built on BaseDialog. newInstance packs a title and a starting number into
 * the arguments, onCreate reads them back, and convertView writes the number into the field and
 * wires the buttons. An optional ViewConvertListener, which can also be restored from saved state,
 * takes over further binding and the OK button; without one, OK only dismisses. A text watcher
 * clamps typed values above maxNumber, and suppressWatcher keeps its own writes from being handled
 * again.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fk189.fkplayer.R;

public class DataOutputExchangeShowDialog extends BaseDialog {
    private ViewConvertListener listener;

    private String title;
    private int number = 0;
    private int maxNumber = 9999;

    private boolean suppressWatcher = false;

    public static DataOutputExchangeShowDialog newInstance(String title, int number) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("number", number);

        DataOutputExchangeShowDialog dialog = new DataOutputExchangeShowDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void convertView(final ViewFinder viewFinder, final BaseDialog dialog) {
        // Guards the programmatic write so watchers on the field ignore it.
        suppressWatcher = true;
        viewFinder.setText2(R.id.number_edit, "" + number);
        viewFinder.setFocusable(R.id.number_edit, true);
        suppressWatcher = false;

        // With a listener, the OK action is left entirely to it.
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

        // Cancel always dismisses, whether or not a listener is set.
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        viewFinder.addTextWatcher(R.id.number_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(suppressWatcher)
                    return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(suppressWatcher)
                    return;

                // Empty or whitespace-only input is left alone; nothing is clamped.
                if(editable == null || editable.length() <= 0)
                    return;

                String v = editable.toString();

                if(v.equals("") || v.trim().isEmpty())
                    return;

                int n;
                // Text that does not parse, including numbers beyond int range, stays as typed.
                try {
                    n = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    return;
                }
                // Typing 12345 with maxNumber 9999 rewrites the field to "9999". The value 9999
                // itself and negative numbers pass unchanged.
                if(n > maxNumber) {
                    suppressWatcher = true;
                    viewFinder.setText2(R.id.number_edit, "" + maxNumber);
                    suppressWatcher = false;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.exchange_box_number_edit_pop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener survives recreation only through this parcel; setListener is not called
        // again by the framework.
        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        // Without arguments, title stays null and number stays 0.
        if (args == null) {
            return;
        }

        title = args.getString("title");
        number = args.getInt("number");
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

    /**
     * Returns this so it can be chained after newInstance.
     */
    public DataOutputExchangeShowDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
