/*
 * Builds a confirmation dialog from confirm_layout. Its type, title and message travel through the
 * fragment arguments Bundle, are read back into fields in onCreate, and are written into the views
 * when convertView is called. Type 2 hides the cancel button and its divider to give a
 * single-button prompt, and a blank title or message hides its own view. An optional
 * ViewConvertListener is kept across recreation through the saved state, and when set it takes
 * over wiring the OK button.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class ConfirmDialog extends BaseDialog {

    private int dialogType;
    private String title;
    private String message;

    /**
     * Values go into the arguments rather than straight into fields, so a dialog the system
     * rebuilds shows the same content; onCreate copies them back.
     */
    public static ConfirmDialog newInstance(int type,String title, String message) {
        Bundle args = new Bundle();
        args.putInt("type",type);
        args.putString("title",title);
        args.putString("message",message);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {
        // Types 1 and 2 both fill the title and message; any other type leaves the layout's own
        // texts, though the blank checks below still run against the fields.
        if(dialogType == 1) {
            viewFinder.setTextView(R.id.title,title);
            viewFinder.setTextView(R.id.message,message);
        } else if(dialogType == 2) {
            viewFinder.setTextView(R.id.title,title);
            viewFinder.setTextView(R.id.message,message);
            viewFinder.setVisibility2(R.id.cancel,View.GONE);
            viewFinder.setVisibility2(R.id.divider,View.GONE);
        }
        // trim makes whitespace-only text, e.g. "  ", count as blank, so that view is hidden as if
        // no title were given.
        if(title == null || title.trim().equals("")) {
            viewFinder.setVisibility2(R.id.title,View.GONE);
        }
        if(message == null || message.trim().equals("")) {
            viewFinder.setVisibility2(R.id.message,View.GONE);
        }
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With a listener, the caller decides what OK does; without one, OK only closes the
        // dialog.
        if (listener != null) {
            listener.convert(viewFinder,dialog);
        } else {
            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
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

    private ViewConvertListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the listener stored by onSaveInstanceState, so a recreated dialog keeps the
        // caller's OK behaviour.
        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        if(args == null) return;
        // getInt returns 0 when "type" is absent, and 0 matches neither branch in convertView.
        dialogType = args.getInt("type");
        title = args.getString("title");
        message = args.getString("message");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener together with the views, so the fragment keeps no reference to it
        // once its layout is gone.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public ConfirmDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
