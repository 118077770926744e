/*
 * Converts a Drawable resource according to its type. A BitmapDrawable's bitmap is rewrapped as a
 * pooled BitmapResource and sent to the bitmap transcoder, a GifDrawable resource goes unchanged
 * to the GIF transcoder, and any other drawable yields null. The two delegates passed in decide
 * what output each branch produces.
 */
package transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import options.LoadOptions;
import pool.BitmapReusePool;

public final class DrawableTranscoder implements ResourceTranscoder {
    private final BitmapReusePool bitmapPool;
    private final ResourceTranscoder bitmapTranscoder;
    private final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(BitmapReusePool bitmapPool,
        ResourceTranscoder bitmapTranscoder, ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource transcode(Resource toTranscode, LoadOptions options) {
        Drawable drawable = (Drawable) toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The new resource ties the bitmap to bitmapPool; in this branch the original drawable
            // resource is neither recycled nor passed on.
            Resource bitmapResource =
                BitmapResource.obtain(
                    ((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(passThrough(toTranscode), options);
        } else {
            return null;
        }
    }

    private static Resource passThrough(Resource toTranscode) {
        return toTranscode;
    }
}
