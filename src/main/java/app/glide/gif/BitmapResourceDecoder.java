/*
 * Adapts a FrameDecoder to the DataDecoder interface. handles accepts every source, and decode
 * takes the decoder's current frame and wraps it in a BitmapResource tied to the shared pool.
 */
package app.glide.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import decoder.FrameDecoder;
import load.DataDecoder;
import load.OptionSet;
import pool.BitmapReusePool;

/**
 * Decodes the current frame of a {@link FrameDecoder} into a bitmap resource.
 */
public final class BitmapResourceDecoder implements DataDecoder {
    private final BitmapReusePool bitmapPool;

    public BitmapResourceDecoder(BitmapReusePool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(Object source, OptionSet options) {
        return handlesImage((FrameDecoder) source, options);
    }

    @Override
    public Resource decode(Object source, int width, int height, OptionSet options) {
        return decodeBitmap((FrameDecoder) source, width, height, options);
    }

    /**
     * The requested size and the options are ignored, so the frame keeps whatever size decodeFrame
     * produces. BitmapResource.obtain gives null when the frame is null.
     */
    public Resource decodeBitmap(FrameDecoder source, int requestedWidth, int requestedHeight, OptionSet options) {
        Bitmap result = source.decodeFrame();
        return BitmapResource.obtain(result, bitmapPool);
    }

    public boolean handlesImage(FrameDecoder source, OptionSet options) {
        return true;
    }
}
