/*
 * Static helpers that load Android bitmaps from files, assets, content URIs and video frames, then
 * rotate, flip, scale, tile, crop, mask or recolour them, mostly by drawing into a freshly created
 * bitmap through a Canvas or a Matrix. No state is shared between calls. The four blank-edge
 * counters decide what trimBlackBorders cuts away, cropHorizontal and cropVertical both go through
 * cropMargins, and decodeSampledFile relies on calculateInSampleSize between its two decode
 * passes. scaleVideoWithFfmpeg is the only method that leaves the bitmap domain: it starts an
 * asynchronous FFmpeg job and blocks the caller while polling for the result.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.fk189.fkplayer.constant.AppConst;
import com.luck.picture.lib.config.PictureMimeType;

import app.net.HsvColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it is used without creating instances.
 */
public abstract class BitmapUtils2 {

    /**
     * Turns 0 to 3 map to 0, 90, 180 and 270 degrees; any other value leaves the matrix at
     * identity, and in that case Android may return the source bitmap itself instead of a copy.
     * The output swaps width and height for turns 1 and 3.
     */
    public static Bitmap rotateByQuarterTurns(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        switch (rotation) {
            case 0:
                matrix.postRotate(0);
                break;
            case 1:
                matrix.postRotate(90F);
                break;
            case 2:
                matrix.postRotate(180F);
                break;
            case 3:
                matrix.postRotate(270F);
                break;
        }
        matrix.postScale(1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Any existing file is deleted first, so a failed write leaves no file behind. The quality
     * value is ignored for lossless PNG. Returns true only when compress returned without throwing
     * and the flush and close also succeeded.
     */
    public static boolean saveAsPng(Bitmap b, String strFileName) {
        FileOutputStream out = null;
        boolean success = false;

        try {
            File f = new File(strFileName);
            f.delete();
            out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            success = true;
        } catch (Exception e) {
            // the stream is still closed below; the result stays false
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                // A failed flush or close means the file may be incomplete, so success is
                // withdrawn even after the compress call finished.
                success = false;
            }
        }

        return success;
    }

    /**
     * Lays copies of original side by side from x = 0 until the requested width is filled. For
     * example, a 100-pixel-wide source and width 250 give repeat = ceil(2.5) = 3: full copies at x
     * 0 and 100, then a 50-pixel slice at x 200. When width is an exact multiple, the last copy is
     * full width. Any failure, including a zero width, returns null.
     */
    public static Bitmap repeatHorizontally(Bitmap original, int width) {
        Bitmap result;

        try {
            int repeat = (int) Math.ceil((double) width / (double) original.getWidth());
            result = Bitmap.createBitmap(width, original.getHeight(), original.getConfig());
            Canvas canvas = new Canvas(result);
            for (int i = 0; i < repeat; i++) {
                if (i == repeat - 1) {
                    // the last copy is cut to the remaining width
                    int offset = width - original.getWidth() * i;
                    canvas.drawBitmap(Bitmap.createBitmap(original, 0, 0, offset, original.getHeight()),
                            i * original.getWidth(), 0, null);
                    break;
                }
                canvas.drawBitmap(original, i * original.getWidth(), 0, null);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Stretches each axis on its own, so aspect ratio is not kept: a 200x100 source scaled to
     * 100x100 uses factors 0.5 and 1.0.
     */
    public static Bitmap scaleToSize(Bitmap original, int width, int height) {
        int bWidth = original.getWidth();
        int bHeight = original.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        m.setScale(width / (float) bWidth, height / (float) bHeight);
        canvas.drawBitmap(original, m, null);
        return result;
    }

    /**
     * Places original at its own size, centred horizontally on a black canvas of the requested
     * width. With original 100 wide and width 300, it lands at x 100 to 200; a narrower width
     * pushes the left edge negative and clips both sides equally.
     */
    public static Bitmap centerInWidth(Bitmap original, int width) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, original.getHeight(), original.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(original, new Rect(0, 0, original.getWidth(), original.getHeight()),
                    new Rect((width - original.getWidth()) / 2, 0, (width - original.getWidth()) / 2 + original.getWidth(), original.getHeight()), null);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Stretches only vertically to the new height, then cuts a band of the original height out of
     * the middle, so the result keeps the source dimensions. For bHeight 100 and height 160, the
     * band starts at row (160-100)/2 = 30. A height below bHeight gives a negative start row,
     * which createBitmap rejects with an exception.
     */
    public static Bitmap scaleToHeight(Bitmap original, int height) {
        int bWidth = original.getWidth();
        int bHeight = original.getHeight();
        Bitmap result = Bitmap.createBitmap(bWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        m.setScale(1, height / (float) bHeight);
        canvas.drawBitmap(original, m, null);
        result = Bitmap.createBitmap(result, 0, (height - bHeight) / 2, bWidth, bHeight);
        return result;
    }

    /**
     * Rotation 1 and 3 swap the source dimensions in the scale factors because the picture is
     * turned on its side before being fitted. With ratio 0, the smaller factor is used for both
     * axes, keeping aspect ratio; any other ratio stretches to fill. Rotation values outside 0 to
     * 3 leave both factors at 1 and apply no rotation.
     */
    public static Bitmap fitInto(Bitmap original, int width, int height, int rotation, int ratio) {
        int bWidth = original.getWidth();
        int bHeight = original.getHeight();
        float sWidth = 1;
        float sHeight = 1;
        Matrix m = new Matrix();
        switch (rotation) {
            case 0:
                sWidth = width / (float) bWidth;
                sHeight = height / (float) bHeight;
                m.postRotate(0);
                break;
            case 1:
                sWidth = width / (float) bHeight;
                sHeight = height / (float) bWidth;
                m.postRotate(90);
                break;
            case 2:
                sWidth = width / (float) bWidth;
                sHeight = height / (float) bHeight;
                m.postRotate(180);
                break;
            case 3:
                sWidth = width / (float) bHeight;
                sHeight = height / (float) bWidth;
                m.postRotate(270);
                break;
        }
        if (ratio == 0) {
            // Example: a 400x200 source into 800x600 at rotation 0 gives factors 2 and 3; both
            // become 2, producing 800x400, which is drawn at y = 100 with black bars above and
            // below.
            sWidth = sHeight = Math.min(sWidth, sHeight);
        }
        m.postScale(sWidth, sHeight);
        original = Bitmap.createBitmap(original, 0, 0, bWidth, bHeight, m, true);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(original, (width - original.getWidth()) / 2, (height - original.getHeight()) / 2, null);
        return result;
    }

    /**
     * A REPEAT shader in both directions paints copies of bitmap starting at the top-left corner,
     * clipping the last row and column at the requested size. Returns null if creation fails.
     */
    public static Bitmap tileToSize(Bitmap bitmap, int width, int height) {

        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, bitmap.getConfig());
            Canvas c = new Canvas(result);

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setShader(shader);
            c.drawRect(new RectF(0, 0, width, height), paint);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Builds a new ARGB_8888 bitmap pixel by pixel, writing replacement wherever the HsvColor made
     * from target accepts the source pixel and copying the pixel otherwise. Any exception discards
     * the partial result and returns null.
     */
    public static Bitmap replacePixelsMatching(Bitmap bitmap, int target, int replacement) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            HsvColor c = new HsvColor(target);
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    if (c.isSimilarTo(pixel)) {
                        result.setPixel(x, y, replacement);
                    } else {
                        result.setPixel(x, y, pixel);
                    }
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * The same integer factor is used on both axes with filtering off, so factor 2 turns 100x50
     * into 200x100 with pixels duplicated rather than smoothed.
     */
    public static Bitmap scaleBy(Bitmap original, int zoomBy) {
        Matrix m = new Matrix();
        m.postScale(zoomBy, zoomBy);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, false);
    }

    /**
     * Returns null unless both bitmaps have identical dimensions.
     */
    public static Bitmap applyMask(Bitmap original, Bitmap mask) {
        Bitmap result = null;
        if (original.getWidth() == mask.getWidth() && original.getHeight() == mask.getHeight()) {
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Paint mPaint = new Paint();

            canvas.drawBitmap(original, 0, 0, mPaint);

            // DST_IN keeps the original pixels already drawn and multiplies their alpha by the
            // mask's alpha, so opaque mask areas show the original and transparent mask areas
            // erase it.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, mPaint);
        }
        return result;
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it stay above twice the
     * request, so the decoded image keeps at least about twice the requested size. Example: a
     * 4000x3000 image with a 500x500 request starts from halves 2000 and 1500; the first pass
     * passes both checks, giving 2, then 1500/2 = 750 is not above 1000, so 2 is returned and
     * decoding yields 2000x1500. Images no larger than twice the request return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight * 2 || width > reqWidth * 2) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight * 2 && (halfWidth / inSampleSize) > reqWidth * 2) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The background colour is filled before original is drawn, so transparent or translucent
     * areas of original show bg in the result.
     */
    public static Bitmap withBackgroundColor(Bitmap original, int bg) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bg);
        canvas.drawBitmap(original, 0, 0, new Paint());
        return result;
    }


    /**
     * Returns 1 when FFmpeg exits with code 0, 0 for any other exit code or when the job is still
     * running after about three seconds, and -1 if setting up or waiting throws. Any existing
     * output file is removed first.
     */
    public static int scaleVideoWithFfmpeg(String input, String output, int width, int height) {
        final int result[] = {-1};

        try {
            File temp = new File(output);
            if (temp.exists()) {
                temp.delete();
            }

            // passed as separate arguments so paths with spaces stay whole
            String[] command = {"-i", input, "-vf", String.format("scale=%s:%s", width, height), output};

            long timeStart = SystemClock.elapsedRealtime();

            // The callback runs on another thread and records the outcome in the one-element
            // array, which the polling loop below reads every 100 milliseconds.
            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (returnCode == 0) {
                        result[0] = 1;
                    } else if (returnCode == 255) {
                        result[0] = 0;
                    } else {
                        result[0] = 0;
                    }
                }
            });

            // wait at most three seconds, then cancel
            while (result[0] == -1) {
                if (SystemClock.elapsedRealtime() - timeStart < 3000) {
                    Thread.sleep(100);
                    continue;
                }
                // On timeout the running FFmpeg execution is cancelled and the call reports
                // failure.
                FFmpeg.cancel();
                result[0] = 0;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result[0] = -1;
        }

        return result[0];
    }

    /**
     * The rectangle must lie inside original; otherwise createBitmap throws.
     */
    public static Bitmap crop(Bitmap original, Rect rect) {
        return Bitmap.createBitmap(original, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Returns null when the URI cannot be opened; decodeStream also yields null for data it cannot
     * decode.
     */
    public static Bitmap decodeFromUri(Context context, Uri uri) {
        try {
            return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * Copies pixels at their original size without scaling: a narrower width cuts off the right
     * side, and a wider one leaves the extra columns unpainted.
     */
    public static Bitmap resizeToWidth(Bitmap original, int width) {
        Bitmap result;

        try {
            result = Bitmap.createBitmap(width, original.getHeight(), original.getConfig());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            canvas.drawBitmap(original, 0, 0, paint);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Each edge count treats a pixel as blank only when its red, green and blue are all zero,
     * ignoring alpha. The returned bitmap is cut straight from src. An all-black bitmap has no
     * content to keep and is returned as src itself.
     */
    public static Bitmap trimBlackBorders(Bitmap src) {
        // Counting the top first lets an all-black bitmap return early, before any zero-height
        // size is computed.
        int top = countTopBlankRows(src);
        if (top == src.getHeight()) {
            return src;
        }
        int bottom = countBottomBlankRows(src);
        int left = countLeftBlankColumns(src);
        int right = countRightBlankColumns(src);

        int bh = src.getHeight();
        int bw = src.getWidth();
        // Example: a 100x80 bitmap with 10 blank rows at the top, 5 at the bottom, 3 blank columns
        // on the left and 2 on the right keeps a 95x65 region starting at (3, 10).
        bw -= left + right;
        bh -= top + bottom;

        Bitmap result = Bitmap.createBitmap(bw, bh, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(src, new Rect(left, top, bw, bh), new Rect(0, 0, bw, bh), new Paint());

        // The region is cut directly from src at the left and top offsets.
        return Bitmap.createBitmap(src, left, top, bw, bh, null, false);
    }

    /**
     * Removes the given pixel counts from each edge. Only the case where top reaches the full
     * height is caught early and returns src; margins that add up to the full size or more in
     * either direction give a non-positive width or height, which makes createBitmap throw.
     */
    public static Bitmap cropMargins(Bitmap src, int top, int bottom, int left, int right) {
        if (top >= src.getHeight()) {
            return src;
        }
        int bh = src.getHeight();
        int bw = src.getWidth();
        bw -= left + right;
        bh -= top + bottom;

        Bitmap result = Bitmap.createBitmap(bw, bh, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(src, new Rect(left, top, bw, bh), new Rect(0, 0, bw, bh), new Paint());

        return Bitmap.createBitmap(src, left, top, bw, bh, null, false);
    }

    /**
     * Returns the asset names under path, sorted numerically when alphabeticNumbers is true, or
     * null on any failure. The list from Arrays.asList is fixed-size but can still be sorted in
     * place.
     */
    public static List listAssetsSorted(AssetManager am, String path, boolean alphabeticNumbers) {
        List result;
        try {
            result = Arrays.asList(am.list(path));

            if (alphabeticNumbers) {
                // sort by the number in front of the extension
                Collections.sort(result, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        String s1 = String.valueOf(o1);
                        String s2 = String.valueOf(o2);

                        // Only the part before the first dot is compared, so "9.png" sorts before
                        // "10.png". A name without a dot or with a non-numeric prefix throws here,
                        // which the outer catch turns into a null result for the whole list.
                        String t1 = s1.substring(0, s1.indexOf('.'));
                        String t2 = s2.substring(0, s2.indexOf('.'));

                        int i1 = Integer.parseInt(t1);
                        int i2 = Integer.parseInt(t2);

                        if (i1 < i2) {
                            return -1;
                        } else if (i1 == i2) {
                            return 0;
                        } else if (i1 > i2) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * ARGB_8888 is requested during decoding, and if the decoder still chose another config the
     * bitmap is copied into ARGB_8888 and the first one is recycled, so callers always get that
     * config or null.
     */
    public static Bitmap decodeFileArgb8888(String fileName) {
        Bitmap bitmap = null;

        try {
            FileInputStream fis = new FileInputStream(fileName);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
            fis.close();

            if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap nb = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = nb;
            }
        } catch (Exception e) {
            // whatever was decoded so far is returned
        }

        return bitmap;
    }

    /**
     * Decodes in two passes over the same file descriptor: the first reads only the dimensions,
     * the second decodes at the sample size computed from them. Any failure returns null, and the
     * stream is closed in every case.
     */
    public static Bitmap decodeSampledFile(String fileName, int req_width, int req_height) {
        Bitmap result = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);


            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize(options, req_width, req_height);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            result = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);

            if (result != null && result.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap nb = result.copy(Bitmap.Config.ARGB_8888, true);
                result.recycle();
                result = nb;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Returns null if the file is missing or cannot be decoded.
     */
    public static Bitmap decodeIfExists(String filePath) {
        Bitmap result = null;
        if (new File(filePath).exists()) {
            try {
                FileInputStream is = new FileInputStream(filePath);
                result = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Counts consecutive rows from the bottom in which every pixel has red, green and blue all
     * zero, stopping at the first row with any colour. Alpha is ignored, so fully transparent
     * black counts as blank. An all-black bitmap returns its full height.
     */
    public static int countBottomBlankRows(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int count = 0;

        boolean blackLine = true;

        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                if (r != 0 || g != 0 || b != 0) {
                    blackLine = false;
                    break;
                }
            }

            if (!blackLine) {
                break;
            }
            count++;
        }

        return count;
    }

    /**
     * The asset name is resolved relative to the asset root; any failure returns null.
     */
    public static Bitmap loadAssetBitmap(AssetManager manager, String fileName) {
        Bitmap result;

        try {
            InputStream is = manager.open(fileName);
            result = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    public static Bitmap loadAssetBitmapFromDir(AssetManager manager, String dirName, String fileName) {
        Bitmap result;

        try {
            // The directory and file names are joined with the platform separator before being
            // opened.
            InputStream is = manager.open(dirName + File.separator + fileName);
            result = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Scans columns from the left, counting those with only zero RGB values until the first column
     * containing colour; an all-black bitmap returns its width.
     */
    public static int countLeftBlankColumns(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int count = 0;

        boolean blackColumn = true;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                if (r != 0 || g != 0 || b != 0) {
                    blackColumn = false;
                    break;
                }
            }

            if (!blackColumn) {
                break;
            }
            count++;
        }

        return count;
    }

    /**
     * Shortcut for cropMargins with zero top and bottom margins.
     */
    public static Bitmap cropHorizontal(Bitmap src, int left, int right) {
        return cropMargins(src, 0, 0, left, right);
    }

    /**
     * Shortcut for cropMargins with zero left and right margins.
     */
    public static Bitmap cropVertical(Bitmap bmp, int top, int bottom) {
        return cropMargins(bmp, top, bottom, 0, 0);
    }

    /**
     * The same blank-column test as the left-edge counter, scanning from the right edge inward.
     */
    public static int countRightBlankColumns(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int count = 0;

        boolean blackColumn = true;

        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                if (r != 0 || g != 0 || b != 0) {
                    blackColumn = false;
                    break;
                }
            }

            if (!blackColumn) {
                break;
            }
            count++;
        }

        return count;
    }

    /**
     * Matches pixels by exact ARGB equality, alpha included, unlike the RGB-only blank checks.
     * Matching pixels keep their RGB but get alpha zero, so 0xFF00FF00 becomes 0x0000FF00.
     */
    public static Bitmap makeColorTransparent(Bitmap bmp, int argb) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];

        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == argb) {
                pixels[i] = pixels[i] & 0x00FFFFFF;
            }
        }

        return Bitmap.createBitmap(pixels, bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Counts blank rows from the top in the same way as the bottom counter; trimBlackBorders
     * treats a result equal to the height as an all-black bitmap.
     */
    public static int countTopBlankRows(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int count = 0;

        boolean blackLine = true;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                if (r != 0 || g != 0 || b != 0) {
                    blackLine = false;
                    break;
                }
            }

            if (!blackLine) {
                break;
            }
            count++;
        }

        return count;
    }

    /**
     * Content URIs are opened through the context, and any other string is treated as a file path.
     * getFrameAtTime without arguments lets the retriever choose the frame. Any exception returns
     * null.
     */
    public static Bitmap getVideoFrame(String path, Context context) {
        MediaMetadataRetriever mmr = null;

        Bitmap b = null;

        try {
            mmr = new MediaMetadataRetriever();
            if (PictureMimeType.isContent(path))
                mmr.setDataSource(context, Uri.parse(path));
            else
                mmr.setDataSource(path);
            b = mmr.getFrameAtTime();
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * True only when every pixel has zero red, green and blue; the scan stops at the first
     * coloured pixel.
     */
    public static boolean isBlank(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        boolean isBlank = true;


        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                if (r != 0 || g != 0 || b != 0) {
                    isBlank = false;
                    break;
                }
            }

            if (!isBlank) {
                break;
            }
        }

        return isBlank;
    }

    public static Bitmap flip(Bitmap src, int type) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        Canvas canvas = new Canvas(dest);

        // 0 mirrors left to right
        if (type == 0) {
            // Negative x scaling mirrors the image into negative coordinates, and translating by
            // the width moves it back into the canvas.
            matrix.setScale(-1.0f, 1.0f);
            matrix.postTranslate(width, 0);
        }
        // 1 mirrors top to bottom
        else if (type == 1) {
            matrix.setScale(1.0f, -1.0f);
            matrix.postTranslate(0, height);
        } else {
            // Unknown types return src itself rather than a copy.
            return src;
        }

        canvas.drawBitmap(src, matrix, null);
        return dest;
    }

    /**
     * createBitmap grows the output to hold the rotated bounds, so 90 degrees turns 100x50 into
     * 50x100, and angles that are not multiples of 90 give a larger bitmap with unfilled corners.
     */
    public static Bitmap rotateByDegrees(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
