/*
 * Generic dialog whose layout is chosen with setLayoutId and whose content is wired entirely by
 * the listener from setListener; both setters return the dialog so they chain after newInstance.
 * Only the listener goes into the saved state; onCreate reads it back and onDestroyView clears it.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;

public class FKDialog extends BaseDialog
{
    public static FKDialog newInstance() {
        return new FKDialog();
    }

    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
        // Without a listener the layout is shown with nothing bound.
        if (listener != null) {
            listener.convert(holder, dialog);
        }
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }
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

    public FKDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    public FKDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

}
