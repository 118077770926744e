/*
 * Wraps a GifDrawable as a resource whose preparation, size and recycling are all passed on to the
 * drawable's own methods.
 */
package app.glide.gif;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.drawable.WrappedDrawableResource;

/**
 * A resource that wraps {@link GifDrawable}.
 */
public class GifDrawableResource extends WrappedDrawableResource<GifDrawable> implements Initializable {
    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @Override
    public Class<GifDrawable> a() {
        return GifDrawable.class;
    }

    @Override
    public void b() {
        drawable.e().prepareToDraw();
    }

    @Override
    public int getSize() {
        return drawable.i();
    }

    /**
     * Stops playback first, then calls k on the same drawable.
     */
    @Override
    public void recycle() {
        drawable.stop();
        drawable.k();
    }
}
