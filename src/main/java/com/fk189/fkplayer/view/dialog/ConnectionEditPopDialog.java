/*
 * Edits a rectangle's x, y, width and height in a dialog. The values come from the argument Bundle
 * in onCreate and are written into four edit fields in convertView. Each field gets a TextWatcher:
 * when the user types a whole number above that field's limit, the watcher rewrites the field to
 * the limit. All four watchers share the updating flag, so text the code writes itself is not
 * handled as user input. OK is either wired by an optional ViewConvertListener, kept across
 * recreation in the saved state, or simply closes the dialog.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fk189.fkplayer.R;

public class ConnectionEditPopDialog extends BaseDialog {

    private String title;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Upper limits for the watchers, all 9999. A value equal to its limit is kept, and only larger
     * values are replaced.
     */
    private int xMax = 9999;
    private int yMax = 9999;
    private int widthMax = 9999;
    private int heightMax = 9999;

    /**
     * Keeping the values in the argument Bundle lets a recreated fragment read the same title and
     * numbers in onCreate.
     */
    public static ConnectionEditPopDialog newInstance(String title, int x, int y, int width, int height) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("width",width);
        args.putInt("height",height);
        args.putInt("x",x);
        args.putInt("y",y);
        ConnectionEditPopDialog fragment = new ConnectionEditPopDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True while the code itself writes into the fields, so that every watcher returns early
     * instead of reacting to those writes.
     */
    private boolean updating = false;
    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {
        // The flag stays set while the four fields are filled, so any watcher already on them
        // ignores these writes; it is cleared before the user can type.
        updating = true;
        viewFinder.setTextView(R.id.title, title);
        viewFinder.setText2(R.id.x_edit, "" + x);
        viewFinder.setText2(R.id.y_edit, ""+y);
        viewFinder.setText2(R.id.width_edit, ""+width);
        viewFinder.setText2(R.id.height_edit, ""+height);
        updating = false;
        // With a listener, the caller wires OK, for example to read the edited values; without
        // one, OK only closes the dialog.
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
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Clamps the x field. Typing 12345 parses to 12345, which is above 9999, so the text is
        // replaced with "9999"; typing 500 or 9999 leaves the text as typed.
        viewFinder.addTextWatcher(R.id.x_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(updating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(updating) {
                    return;
                }
                // Empty text, such as after deleting every digit, is left alone rather than forced
                // to a value.
                if(s == null || s.length() <= 0) {
                    return;
                }
                String value = s.toString();
                if(value.equals("") || value.trim().isEmpty()) {
                    return;
                }
                int iValue;
                // Text that is not a plain int throws here and is left unchanged. Examples are a
                // lone "-", or "99999999999", which is too large for int.
                try {
                    iValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                if(iValue > xMax) {
                    // Setting the flag around the write stops this watcher from parsing its own
                    // replacement text when the write fires afterTextChanged again.
                    updating = true;
                    viewFinder.setText2(R.id.x_edit, ""+xMax);
                    updating = false;
                }
            }
        });

        // Watcher for the y field, following the same empty check, parse and clamp steps as the x
        // watcher.
        viewFinder.addTextWatcher(R.id.y_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(updating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(updating) {
                    return;
                }
                if(s == null || s.length() <= 0) {
                    return;
                }
                String value = s.toString();
                if(value.equals("") || value.trim().isEmpty()) {
                    return;
                }
                int iValue;
                try {
                    iValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                if(iValue > xMax) {
                    updating = true;
                    viewFinder.setText2(R.id.y_edit, ""+yMax);
                    updating = false;
                }
            }
        });

        // Watcher for the width field. It clamps anything above widthMax, e.g. 10000 becomes
        // "9999".
        viewFinder.addTextWatcher(R.id.width_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(updating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(updating) {
                    return;
                }
                if(s == null || s.length() <= 0) {
                    return;
                }
                String value = s.toString();
                if(value.equals("") || value.trim().isEmpty()) {
                    return;
                }
                int iValue;
                try {
                    iValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                if(iValue > widthMax) {
                    updating = true;
                    viewFinder.setText2(R.id.width_edit, "" + widthMax);
                    updating = false;
                }
            }
        });

        // Watcher for the height field, clamping anything above heightMax in the same way.
        viewFinder.addTextWatcher(R.id.height_edit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(updating) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(updating) {
                    return;
                }
                if(s == null || s.length() <= 0) {
                    return;
                }
                String value = s.toString();
                if(value.equals("") || value.trim().isEmpty()) {
                    return;
                }
                int iValue;
                try {
                    iValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
                if(iValue > heightMax) {
                    updating = true;
                    viewFinder.setText2(R.id.height_edit, "" + heightMax);
                    updating = false;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.connection_edit_pop;
    }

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
        // Without arguments, x, y, width and height stay 0 and the title stays null.
        if(args == null) {
            return;
        }
        title = args.getString("title");
        x = args.getInt("x");
        y = args.getInt("y");
        width = args.getInt("width");
        height = args.getInt("height");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener together with the views.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    private ViewConvertListener listener;
    public ConnectionEditPopDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
