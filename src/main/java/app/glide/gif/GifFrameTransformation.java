/*
 * Lets a bitmap transformation act on an animated GifDrawable. The wrapped transformation runs
 * once on a bitmap taken from the drawable, and the result is handed back to the drawable through
 * setFrameTransformation. Equality, hashing and the disk cache key all come from the wrapped
 * transformation, so two wrappers around equal transformations are treated alike.
 */
package app.glide.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import load.ResourceTransformation;
import pool.BitmapReusePool;
import support.Checks;

import java.security.MessageDigest;

/**
 * Wraps a {@link ResourceTransformation} so that it can be applied to the frames of an animated {@link GifDrawable}.
 */
public class GifFrameTransformation implements ResourceTransformation {
    private final ResourceTransformation transformation;

    public GifFrameTransformation(ResourceTransformation transformation) {
        this.transformation = (ResourceTransformation) Checks.notNull(transformation);
    }

    /**
     * The pool comes from Glide.c(context).f(). The wrapper around the drawable's bitmap is
     * recycled only when the inner transformation returned a different resource, because getting
     * the same one back means the wrapper is still in use. The original resource is returned,
     * changed in place.
     */
    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        GifDrawable drawable = (GifDrawable) resource.get();
        BitmapReusePool bitmapPool = Glide.c(context).f();
        Bitmap bitmap = drawable.e();
        Resource bitmapResource = new BitmapResource(bitmap, bitmapPool);
        Resource transformed = transformation.transform(context, bitmapResource, outWidth, outHeight);
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }
        Bitmap transformedBitmap = (Bitmap) transformed.get();
        drawable.setFrameTransformation(transformation, transformedBitmap);
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        transformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GifFrameTransformation) {
            GifFrameTransformation other = (GifFrameTransformation) o;
            return transformation.equals(other.transformation);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformation.hashCode();
    }
}
