/*
 * Adapts Drawables to the ResourceDecoder interface by wrapping the given Drawable in a
 * SimpleDrawableResource; size and options are ignored, and a null source yields null.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

import decode.DecodeOptions;
import decode.ResourceDecoder;

public class DrawableDecoder implements ResourceDecoder {
    @Override  // decode.ResourceDecoder
    public boolean handles(Object obj, DecodeOptions options) {
        // Accepts every Drawable; a non-Drawable argument fails the cast.
        return this.canDecode((Drawable) obj, options);
    }

    @Override  // decode.ResourceDecoder
    public Resource decode(Object source, int width, int height, DecodeOptions options) {
        return this.decodeDrawable((Drawable) source, width, height, options);
    }

    public Resource decodeDrawable(Drawable drawable, int width, int height, DecodeOptions options) {
        return SimpleDrawableResource.create(drawable);
    }

    public boolean canDecode(Drawable drawable, DecodeOptions options) {
        return true;
    }
}
