/*
 * Copies an InputStream into a file through a buffer borrowed from a shared ArrayPool. It reports
 * the outcome as a boolean instead of throwing, and always returns the buffer to the pool.
 */
package loader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Writes the provided {@link InputStream} to a file. */
public class StreamEncoder implements load.Encoder<InputStream> {
  private static final String TAG = "StreamEncoder";

  /**
   * Shared pool that the copy buffer is borrowed from and returned to on every call.
   */
  private final pool.ArrayPool byteArrayPool;

  public StreamEncoder(pool.ArrayPool byteArrayPool) {
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean encode(InputStream data, File file, load.Options options) {
    return writeStream(data, file, options);
  }

  public boolean writeStream(InputStream data, File file, load.Options options) {
    boolean success = false;
    FileOutputStream fos = null;
    // Asks for 65536 bytes. The buffer goes back to the pool in finally, so no reference to it may
    // outlive this method.
    byte[] buffer = byteArrayPool.get(65536, byte[].class);
    try {
      fos = new FileOutputStream(file);
      int read;
      // Reads until the stream returns -1. Each chunk is written with its actual length, so a
      // short read of 100 bytes writes exactly 100.
      while ((read = data.read(buffer)) != -1) {
        fos.write(buffer, 0, read);
      }
      // Closing inside try means a failure on close counts as failure. The close in finally covers
      // paths where an earlier step threw.
      fos.close();
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Failed to encode data onto the OutputStream", e);
      }
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          // Do nothing.
        }
      }
      // Runs on both success and failure, so the borrowed buffer is always given back to the pool.
      byteArrayPool.put(buffer);
    }
    return success;
  }
}
