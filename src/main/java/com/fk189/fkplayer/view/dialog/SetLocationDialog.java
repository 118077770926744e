/*
 * Shows a confirm-style dialog whose title and message come from the arguments written by
 * newInstance. The cancel button is relabelled with the continue_send text and made visible along
 * with the divider, and it only closes the dialog. A blank title or message hides its view. OK
 * runs the supplied convertListener, or only closes the dialog when none is set; the listener is
 * kept across recreation through the saved instance state.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class SetLocationDialog extends BaseDialog {
    private String title;
    private String message;

    private ViewConvertListener convertListener;

    public static SetLocationDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        SetLocationDialog dialog = new SetLocationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public SetLocationDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
        holder.setTextView(R.id.title, title);
        holder.setTextView(R.id.message, message);
        holder.setTextView(R.id.cancel, getString(R.string.continue_send));
        holder.setVisibility2(R.id.cancel, View.VISIBLE);
        holder.setVisibility2(R.id.divider, View.VISIBLE);

        // Blank text hides the view, e.g. "  " trims to "" and removes the title; title and
        // message must be non-null, as newInstance sets them.
        if(title.trim().equals("")) {
            holder.setVisibility2(R.id.title, View.GONE);
        }

        if(message.trim().equals("")) {
            holder.setVisibility2(R.id.message, View.GONE);
        }

        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A supplied listener decides what OK does; without one OK only closes the dialog.
        if (convertListener != null) {
            convertListener.convert(holder, dialog);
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
        return R.layout.confirm_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the listener saved as a Parcelable in onSaveInstanceState.
            convertListener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        // With no arguments title and message stay null, so convertView depends on the dialog
        // having been built through newInstance.
        if (args == null) {
            return;
        }

        title = args.getString("title");
        message = args.getString("message");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        convertListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", convertListener);
    }
}
