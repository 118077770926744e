/*
 * Shows a two-button confirm dialog whose title and message come from fragment arguments and whose
 * OK button is labelled with the continue-send string. Cancel always dismisses. OK dismisses
 * unless a ViewConvertListener, set through setListener or restored from saved state, is present,
 * in which case that listener's convert call wires the view instead. A blank title or message
 * hides its text view.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class NoWifiDialog extends BaseDialog {

    private ViewConvertListener listener;


    private String title, message;

    public static NoWifiDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        NoWifiDialog dialog = new NoWifiDialog();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        holder.setTextView(R.id.title, title);
        holder.setTextView(R.id.message, message);
        holder.setTextView(R.id.ok, getString(R.string.continue_send));
        holder.setVisibility2(R.id.cancel, View.VISIBLE);
        holder.setVisibility2(R.id.divider, View.VISIBLE);

        // trim is called on both strings, so they must not be null; whitespace-only text counts as
        // blank and hides its view.
        if (title.trim().equals("")) {
            holder.setVisibility2(R.id.title, View.GONE);
        }

        if (message.trim().equals("")) {
            holder.setVisibility2(R.id.message, View.GONE);
        }

        // The cancel handler is registered before the listener runs.
        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if(listener!=null){
            listener.convert(holder,dialog);
        }else {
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
        return R.layout.confirm_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            listener=savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        final Bundle arguments = getArguments();
        // Without arguments title and message stay null, and convertView would fail when trimming
        // them.
        if (arguments == null) {
            return;
        }
        title = arguments.getString("title");
        message = arguments.getString("message");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener=null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener",listener);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public NoWifiDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

}
