/*
 * Image view that hands GIF data to Glide, which decodes it and animates it into this view. Both
 * loaders end in a Glide load, and recycle clears that load.
 */
package com.fk189.fkplayer.view.user.gifView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Image view that plays an animated GIF (through Glide's GIF decoder).
 */
public class GIFView extends AppCompatImageView {
    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the whole stream and closes it; a null or unreadable stream clears the view. */
    public void setGifResource(InputStream is) {
        byte[] data = null;
        if (is != null) {
            try (InputStream in = is) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, so the loop stops there; the whole GIF
                // is buffered in memory before Glide sees it.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                // A read failure is treated like a missing stream, so the view is cleared.
                data = null;
            }
        }
        if (data == null) {
            recycle();
            return;
        }
        Glide.with(this).asGif().load(data).into(this);
    }

    /** "asset:<path>" names a file in the app's assets; anything else is a file path or URI. */
    public void setGifResource(String path) {
        String model = path.startsWith("asset:") ? "file:///android_asset/" + path.substring(6) : path;
        Glide.with(this).asGif().load(model).into(this);
    }

    /** Stops the animation and frees the decoded frames. */
    public void recycle() {
        // Clearing through Glide cancels any pending load and releases its resources before the
        // drawable is dropped.
        Glide.with(this).clear(this);
        setImageDrawable(null);
    }
}
