/*
 * Decodes gif data from an InputStream by reading the whole stream into memory and passing it as a
 * ByteBuffer to another DataDecoder. handles first checks the DISABLE_ANIMATION option. It then
 * compares the image type returned by ImageHeaderParserUtils.d with GIF, passing the frameTypes
 * list and the byte array pool given at construction.
 */
package app.glide.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;

import load.DataDecoder;
import load.OptionSet;
import pool.ArrayReusePool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A gif resource decoder that reads data from an {@link InputStream}.
 */
public class StreamGifDecoder implements DataDecoder {
    private final List frameTypes;
    private final DataDecoder gifDecoder;
    private final ArrayReusePool byteArrayPool;

    public StreamGifDecoder(List frameTypes, DataDecoder gifDecoder,
                            ArrayReusePool byteArrayPool) {
        this.frameTypes = frameTypes;
        this.gifDecoder = gifDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public Resource decode(Object source, int width, int height,
                           OptionSet options)
            throws IOException {
        return decodeStream((InputStream) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, OptionSet options) throws IOException {
        return handlesStream((InputStream) source, options);
    }

    /**
     * Copies the stream in 16384-byte chunks until read returns -1, so a 40000-byte stream takes
     * reads of 16384, 16384 and 7232 bytes. On an IOException it logs a warning when that level is
     * enabled and returns null rather than partial data. It does not close the stream.
     */
    private static byte[] readStream(InputStream is) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(16384);
        try {
            byte[] buf = new byte[16384];
            int n = 0;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            bos.flush();
        } catch (IOException exception) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", exception);
            }
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * A failed read makes this return null instead of throwing.
     */
    public Resource decodeStream(InputStream is, int width, int height, OptionSet options) throws IOException {
        byte[] data = readStream(is);
        if (data == null) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return gifDecoder.decode(byteBuffer, width, height, options);
    }

    /**
     * The && short-circuits, so when animation is disabled the stream is never handed to the
     * header check.
     */
    public boolean handlesStream(InputStream inputStream, OptionSet options) throws IOException {
        return !(Boolean) options.get(GifOptions.DISABLE_ANIMATION)
                && ImageHeaderParser.ImageType.GIF
                    == ImageHeaderParserUtils.d(
                        frameTypes, inputStream, byteArrayPool);
    }
}
