/*
 * Base Glide Resource around one non-null Drawable: initialize prepares the backing bitmap for
 * drawing, and get gives each caller a drawable built from the shared constant state, falling back
 * to the held instance when there is none.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import util.Preconditions;

public abstract class WrappedDrawableResource implements Resource, Initializable {
    protected final Drawable drawable;

    public WrappedDrawableResource(Drawable drawable) {
        this.drawable = (Drawable) Preconditions.checkNotNull(drawable);
    }

    @Override  // com.bumptech.glide.load.engine.Initializable
    public void initialize() {
        Drawable drawable;
        drawable = this.drawable;
        // Only bitmap and GIF drawables are prepared; any other type returns without work.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
            return;
        }
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public final Drawable get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        Drawable newDrawable;
        // Without a constant state every caller receives the same instance, so state changes on it
        // are shared.
        if (constantState == null) {
            newDrawable = this.drawable;
        } else {
            newDrawable = constantState.newDrawable();
        }
        return newDrawable;
    }
}
