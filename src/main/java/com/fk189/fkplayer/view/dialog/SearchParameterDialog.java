/*
 * Shows a dialog whose only content set here is the title given to newInstance; onCreate reads it
 * from the arguments before convertView shows it. OK goes to an optional listener that receives
 * the view finder and the dialog, and without one OK simply dismisses. Cancel always dismisses.
 * The listener is kept across recreation through the saved state bundle.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class SearchParameterDialog extends BaseDialog {
    private ViewConvertListener listener;

    private String title;

    private boolean isUpdating = false;

    public static SearchParameterDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);

        SearchParameterDialog dialog = new SearchParameterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        isUpdating = true;

        holder.setTextView(R.id.title, title);

        isUpdating = false;

        // The listener must bind OK itself, because this branch then installs no OK handler.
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
        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_parameter_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(30);
        setOutCancel(false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // getString returns null when the key is absent.
        title = bundle.getString("title");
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

    public SearchParameterDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
