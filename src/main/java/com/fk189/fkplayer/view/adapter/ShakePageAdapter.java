/*
 * Extends the picture library's PicturePreviewAdapter so each preview page's PhotoView also
 * reports flings. Every touch on the image goes first to a GestureDetector whose fling callback
 * forwards to the listener set with setOnFlingListener, and then to the PhotoView's own attacher,
 * which keeps zoom and drag working. The listener can be set or changed at any time, since it is
 * read on each fling.
 */
package com.fk189.fkplayer.view.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.adapter.PicturePreviewAdapter;
import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.photoview.PhotoViewAttacher;

/**
 * Preview pages of the shake screen. Every fling on a page's picture is reported to the fling
 * listener; the picture keeps its own zoom and drag handling.
 */
public class ShakePageAdapter extends PicturePreviewAdapter {

    public interface OnFlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private OnFlingListener flingListener = null;

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public BasePreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only holders whose cover image is a PhotoView get the extra handling; without one the
        // holder is returned unchanged.
        BasePreviewHolder holder = super.onCreateViewHolder(parent, viewType);
        final PhotoView photoView = holder.coverImageView;
        if (photoView != null) {
            final PhotoViewAttacher attacher = photoView.getAttacher();
            final GestureDetector detector = new GestureDetector(parent.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            // Either MotionEvent passed to onFling can be null, and such flings
                            // are dropped rather than passed on.
                            if (flingListener != null && e1 != null && e2 != null) {
                                flingListener.onFling(e1, e2, velocityX, velocityY);
                            }
                            // Returning false means the detector never claims the gesture, and
                            // what the view reports as consumed comes only from the attacher.
                            return false;
                        }
                    });
            // The attacher is the view's own touch listener; events go to the detector first and
            // then on to it.
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector sees every event, including the down that starts a fling,
                    // whatever the attacher then does with it.
                    detector.onTouchEvent(event);
                    // With no attacher the event is reported as not consumed.
                    return attacher != null && attacher.onTouch(v, event);
                }
            });
        }
        return holder;
    }
}
