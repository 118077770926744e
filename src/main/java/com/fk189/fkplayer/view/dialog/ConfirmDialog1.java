/*
 * Shows a confirmation dialog from confirm1_layout. onCreate copies the title and message from the
 * argument Bundle, and convertView writes them into the views, hiding any that is blank. Cancel
 * closes the dialog. This class wires OK only through an optional ViewConvertListener, which
 * survives recreation through the saved state.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class ConfirmDialog1 extends BaseDialog {

    private String title;
    private String message;

    /**
     * Storing the values in arguments lets a recreated fragment read the same title and message in
     * onCreate before convertView runs.
     */
    public static ConfirmDialog1 newInstance(int type, String title, String message) {
        Bundle args = new Bundle();
        args.putInt("type",type);
        args.putString("title",title);
        args.putString("message",message);
        ConfirmDialog1 fragment = new ConfirmDialog1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {
        {
            viewFinder.setTextView(R.id.title, title);
            viewFinder.setTextView(R.id.message, message);
        }
        // trim makes whitespace-only text, e.g. " ", count as blank, so its view is hidden.
        if(title.trim().equals("")) {
            viewFinder.setVisibility2(R.id.title,View.GONE);
        }
        if(message.trim().equals("")) {
            viewFinder.setVisibility2(R.id.message,View.GONE);
        }
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // No default OK handler is attached here, so without a listener this class leaves OK
        // unwired.
        if (listener != null) {
            listener.convert(viewFinder,dialog);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.confirm1_layout;
    }

    private ViewConvertListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the listener stored by onSaveInstanceState, so OK keeps the caller's
            // behaviour after recreation.
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        if(args == null) return;
        title = args.getString("title");
        message = args.getString("message");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener reference once the views are destroyed.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public ConfirmDialog1 setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
