/*
 * Turns a decoded Bitmap resource into a byte-array resource by compressing it, as JPEG at quality
 * 100 unless a format and quality are given. The input resource is recycled right after
 * compression, so callers must not use it afterwards.
 */
package transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import bytes.ByteArrayResource;
import options.LoadOptions;

public class BitmapBytesTranscoder implements ResourceTranscoder {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource toTranscode, LoadOptions options) {
        Bitmap bitmap = (Bitmap) toTranscode.get();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(format, quality, os);
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
