/*
 * Wraps a root view and looks up its children by id, caching each lookup in a sparse array so
 * later calls for the same id reuse the found view. Every setter and getter goes through findView
 * and then makes one widget call. Methods that cast to EditText or TextView expect the id to name
 * a view of that type, or the cast fails.
 */
package com.fk189.fkplayer.view.dialog;

import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewFinder {
    private View root;

    private SparseArray cache;

    private ViewFinder(View root) {
        this.root = root;
        this.cache = new SparseArray();
    }

    public static ViewFinder wrap(View root) {
        return new ViewFinder(root);
    }

    public String getText2(int viewId) {
        EditText view = (EditText)findView(viewId);

        return view.getText().toString();
    }

    /**
     * On a miss the view is looked up with findViewById. A null result is also stored, so an id
     * the root lacks is looked up again on each call.
     */
    public View findView(int viewId) {
        View view = (View) cache.get(viewId);

        if (view == null) {
            view = root.findViewById(viewId);
            cache.put(viewId, view);
        }
        return view;
    }

    public void setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
    }

    public void setHint2(int viewId, String text) {
        EditText view = (EditText)findView(viewId);
        view.setHint(text);
    }

    /**
     * Only a true flag changes the input type, to masked text. False leaves the current input type
     * as it is.
     */
    public void setInputTypePassword(int viewId, boolean isBackgroud) {
        EditText view = (EditText)findView(viewId);

        if (isBackgroud) {
            view.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    public void setSelection2(int viewId, int index) {
        EditText view = (EditText)findView(viewId);

        view.setSelection(index);
    }

    public void setText2(int viewId, String text) {
        EditText view = (EditText)findView(viewId);

        view.setText(text);
    }

    /**
     * Focus is requested even when the flag is false, after focusability has been turned off.
     */
    public void setFocusable(int viewId, boolean isRequest) {
        EditText view = (EditText)findView(viewId);

        view.setFocusable(isRequest);
        view.setFocusableInTouchMode(isRequest);
        // Both focus requests are made so the field takes focus in touch mode as well as in key
        // mode.
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);

        view.setOnClickListener(listener);
    }

    public void addTextWatcher(int viewId, TextWatcher tw) {
        EditText view = (EditText)findView(viewId);

        view.addTextChangedListener(tw);
    }

    public void setTextView(int viewId, String text) {
        TextView view = (TextView)findView(viewId);
        view.setText(text);
    }

    public void setVisibility2(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
    }
}
