/*
 * Exposes a GifDrawable's underlying data as a byte-array resource by converting its ByteBuffer
 * through ByteBufferHelper. The input resource is not recycled.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import bytes.ByteArrayResource;
import options.LoadOptions;
import support.ByteBufferHelper;

public class GifDrawableBytesTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource toTranscode, LoadOptions options) {
        GifDrawable gifData = (GifDrawable) toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferHelper.toByteArray(byteBuffer));
    }
}
