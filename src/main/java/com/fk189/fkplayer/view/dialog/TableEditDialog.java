/*
 * Generic edit dialog that shows a title and a text in an editable field. newInstance stores both
 * in the arguments, onCreate reads them into fields, and convertView writes them into the layout.
 * An optional ViewConvertListener takes over wiring of the view; without one, OK only dismisses
 * the dialog. The listener is written to instance state as a Parcelable, restored in onCreate, and
 * dropped in onDestroyView.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class TableEditDialog extends BaseDialog {
    private String text;
    private String title;
    private ViewConvertListener listener;


    public static TableEditDialog newInstance(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        TableEditDialog dialog = new TableEditDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void convertView(ViewFinder viewFinder, final BaseDialog dialog) {
        viewFinder.setTextView(R.id.dialog_generic_htv_message, title);
        viewFinder.setTextView(R.id.et_edit, text);
        // When a listener is present the default OK handler is not installed, so OK behaviour is
        // left to the listener.
        if (listener != null) {
            listener.convert(viewFinder, dialog);
        }else {
            viewFinder.setClickListener(R.id.btn_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Cancel is bound after the listener runs, so this handler replaces anything the listener
        // set on btn_cancel.
        viewFinder.setClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.table_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a listener written by onSaveInstanceState when the fragment is recreated.
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);
        Bundle bundle = getArguments();
        // Without arguments, title and text stay null.
        if (bundle == null) return;
        title = bundle.getString("title");
        text = bundle.getString("text");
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

    public TableEditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
