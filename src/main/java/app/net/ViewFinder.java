/*
 * Caches findViewById results per parent in a SparseArray stored as the parent's tag. The tag must
 * be unset or already this cache, or the cast fails; null lookups are cached and searched again.
 */
package app.net;

import android.util.SparseArray;
import android.view.View;

public abstract class ViewFinder {
    public static View findViewCached(View parent, int id) {
        @SuppressWarnings("unchecked")
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            parent.setTag(views);
        }

        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            views.put(id, view);
        }

        return view;
    }
}
