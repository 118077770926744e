/*
 * Shows a dialog built from share_parameter_dialog whose title comes from the arguments set by
 * newInstance. OK runs the supplied convertListener, or only closes the dialog when none is set,
 * and cancel always closes it. The listener is saved as a Parcelable with the instance state and
 * restored in onCreate, then cleared when the view is destroyed.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class ShareParameterDialog extends BaseDialog {
    private String title;
    private int width;

    private boolean suppressTitle = false;
    private ViewConvertListener convertListener;

    public static ShareParameterDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);

        ShareParameterDialog dialog = new ShareParameterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public ShareParameterDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
        suppressTitle = true;
        holder.setTextView(R.id.title, title);
        suppressTitle = false;

        // A supplied listener decides what OK does; without one OK only closes the dialog.
        if (convertListener != null) {
            convertListener.convert(holder, dialog);
        }
        else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_parameter_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the listener written in onSaveInstanceState, so the OK behaviour survives
            // recreation.
            convertListener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);

        Bundle args = getArguments();
        // With no arguments title stays null and is passed as such to the title view.
        if (args == null) {
            return;
        }

        title = args.getString("title");
        // width is 0 unless a "width" argument was added, since newInstance stores only the
        // title.
        width = args.getInt("width");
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
