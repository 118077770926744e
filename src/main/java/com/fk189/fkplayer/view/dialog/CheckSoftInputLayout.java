/*
 * A FrameLayout subclass usable from code or XML through the three standard constructors; its
 * size-change hook and resize-listener setter add nothing to FrameLayout's own behaviour, so it
 * lays out children exactly like a FrameLayout.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CheckSoftInputLayout extends FrameLayout {

    public interface ResizeListener {

    }

    public void setOnResizeListener(ResizeListener l) {

    }

    public CheckSoftInputLayout(Context context) {
        super(context);
    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
