/*
 * Converts an Android bitmap into one luminance byte per pixel once, at construction, so ZXing
 * decoding reads a ready grayscale array whole or row by row.
 */
package app.scan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] bitmapPixels;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels arrive as packed ARGB ints, row-major with a stride of width; the alpha byte is
		// never read below.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		this.bitmapPixels = new byte[width * height];

		for (int y = 0; y < height; ++y) {
			int offset = y * width;

			for (int x = 0; x < width; ++x) {
				int pixel = pixels[offset + x];
				int r = (pixel >> 16) & 255;
				int g = (pixel >> 8) & 255;
				int b = pixel & 255;
				// Gray pixels keep their exact value; otherwise addition binds tighter than the
				// shift, so the whole sum is divided, e.g. r=200, g=100, b=0 gives 400 >> 2 = 100.
				if (r == g && g == b) {
					this.bitmapPixels[offset + x] = (byte) r;
				} else {
					// Approximate luminance as (r + 2g + b) / 4
					this.bitmapPixels[offset + x] = (byte) (r + g + g + b >> 2);
				}
			}
		}

	}

	@Override
	public byte[] getMatrix() {
		// Returns the internal array itself, so callers must not modify it.
		return this.bitmapPixels;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y >= 0 && y < this.getHeight()) {
			int width = this.getWidth();
			// The caller's buffer is reused only if it holds a full row; any bytes past width are
			// left untouched.
			if (row == null || row.length < width) {
				row = new byte[width];
			}

			System.arraycopy(this.bitmapPixels, y * width, row, 0, width);
			return row;
		} else {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
	}
}
