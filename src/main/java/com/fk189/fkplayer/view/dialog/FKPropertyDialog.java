/*
 * Same pattern as the generic dialog, but subclassed by the shake settings dialog, which overrides
 * onCreateView to build its own view. convertView hands the view to a listener read back from
 * saved state in onCreate, the layout comes from the inherited layoutId field, and the listener is
 * cleared when the view is destroyed.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FKPropertyDialog extends BaseDialog
{
    @Override
    public void convertView(ViewFinder holder, BaseDialog dialog) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses that inflate their own layout still call this first so the base dialog can
        // set up its window.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    private ViewConvertListener listener;
}
