/*
 * Shows a single text field with a title and a label, filled from arguments that newInstance
 * stores and onCreate reads back. The type argument decides how nameHint is used: 1 shows it as a
 * hint, 2 puts it into the field as editable text. A listener given through setListener takes over
 * both buttons and is carried across recreation in the saved state; without one, OK and Cancel
 * just close the dialog.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;

public class EditDialog extends BaseDialog
{
    private int type;
    private String title;
    private String name;
    private String nameHint;
    private boolean password = false;

    public static EditDialog newInstance(int type, String title, String name, String nameHint, boolean isPassword) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putString("name", name);
        args.putString("nameHint", nameHint);
        args.putBoolean("isPassword", isPassword);

        EditDialog fragment = new EditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        holder.setTextView(R.id.title, title);
        holder.setTextView(R.id.name, name);
        if (type == 1)
            holder.setHint2(R.id.edit, nameHint);
        else if (type == 2)
            holder.setTextView(R.id.edit, nameHint);

        // When the field's length matches nameHint, as it does for type 2, the cursor is placed
        // after the last character; a hint of "Living room" puts it at position 11.
        int length = holder.getText2(R.id.edit).length();
        if (nameHint != null && length == nameHint.length()) {
            holder.setSelection2(R.id.edit, nameHint.length());
        }

        // Masks the input only when isPassword was passed as true; otherwise the layout's own
        // input type is kept.
        if (password) {
            holder.setInputTypePassword(R.id.edit, true);
        }

        // The listener replaces both buttons here, so closing the dialog is up to it.
        if (listener != null) {
            listener.convert(holder, dialog);
        } else {
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_layout;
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
        if (bundle == null){
            return;
        }

        type = bundle.getInt("type");
        title = bundle.getString("title");
        name = bundle.getString("name");
        nameHint = bundle.getString("nameHint");
        password = bundle.getBoolean("isPassword");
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

    private ViewConvertListener listener;

    public EditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
