/*
 * Shows a titled dialog with width and height fields filled from its arguments, and caps each
 * field at 9999 while the user types. onCreate copies title, width and height from the argument
 * bundle before convertView writes them into the views. isUpdating is raised whenever the code
 * itself writes a field, so the text watchers skip those writes instead of running the clamp
 * again. OK is left to an optional listener and without one just closes; cancel always closes.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fk189.fkplayer.R;

public class ReceiveCarNumberEditDialog extends BaseDialog {
    private ViewConvertListener listener;

    private String title;

    private int width;
    private int height;
    /**
     * Upper bounds for the text watchers. There is no lower bound, so 0 is accepted.
     */
    private int maxWidth = 9999;
    private int maxHeight = 9999;

    private boolean isUpdating = false;

    public static ReceiveCarNumberEditDialog newInstance(String title, int width, int height) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("width", width);
        args.putInt("height", height);
        ReceiveCarNumberEditDialog dialog = new ReceiveCarNumberEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        // Raised while the initial values are written, so any watcher reacting to these writes
        // returns early.
        isUpdating = true;

        holder.setTextView(R.id.title, title);
        holder.setText2(R.id.width_edit, "" + width);
        holder.setText2(R.id.height_edit, "" + height);

        isUpdating = false;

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
        // Cancel is bound after the listener runs and only dismisses.
        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        holder.addTextWatcher(R.id.width_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (isUpdating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                if (s == null) {
                    return;
                }

                if (s.length() <= 0) {
                    return;
                }
                String snew = s.toString();
                // Whitespace-only text is skipped. Any other text must be a valid int, because
                // parseInt throws otherwise, including on digit strings beyond the int range.
                if(snew.equals("") || snew.trim().isEmpty()){
                    return;
                }
                // Clamp the entered width to the maximum
                if(Integer.parseInt(snew) > maxWidth){
                    // For example, typing 12345 exceeds 9999, so the field is rewritten to 9999.
                    // The flag stops that rewrite from re-entering this watcher.
                    isUpdating = true;
                    holder.setText2(R.id.width_edit, "" + maxWidth);
                    isUpdating = false;
                }
            }
        });

        // Same checks and clamp as the width watcher, against maxHeight.
        holder.addTextWatcher(R.id.height_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (isUpdating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }

                if (s == null) {
                    return;
                }

                if (s.length() <= 0) {
                    return;
                }
                String snew = s.toString();
                if(snew.equals("") || snew.trim().isEmpty()){
                    return;
                }
                // Clamp the entered height to the maximum
                if(Integer.parseInt(snew) > maxHeight){
                    isUpdating = true;
                    holder.setText2(R.id.height_edit, "" + maxHeight);
                    isUpdating = false;
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.receive_edit_layout;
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

        title = bundle.getString("title");
        // Missing keys give 0 for width and height and null for title.
        width = bundle.getInt("width");
        height = bundle.getInt("height");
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

    public ReceiveCarNumberEditDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
