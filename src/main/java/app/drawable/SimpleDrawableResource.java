/*
 * Glide Resource for a plain Drawable, built only through create, which returns null rather than
 * pass null to the base constructor.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends WrappedDrawableResource {
    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource create(Drawable drawable) {
        if (drawable != null) {
            return new SimpleDrawableResource(drawable);
        }
        return null;
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public Class getResourceClass() {
        return this.drawable.getClass();
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public int getSize() {
        // Estimates 4 bytes per intrinsic pixel; the floor of 1 covers a zero or negative product,
        // as when one intrinsic dimension is -1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override  // com.bumptech.glide.load.engine.Resource
    public void recycle() {
    }
}
