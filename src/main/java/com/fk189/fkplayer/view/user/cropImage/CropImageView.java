/*
 * Displays a bitmap fitted and centred in the view, shades everything outside a crop rectangle and
 * lets the user move or resize that rectangle. The rectangle is stored in bitmap coordinates.
 * scale() and offsetX()/offsetY() map it to the screen in onDraw and map touches back in
 * onTouchEvent, so both use one mapping. setImageBitmap resets the window. getCropRect and
 * getCroppedImage read it rounded to whole pixels. The options are read on every pass, so
 * setOptions shows on the next redraw.
 */
package com.fk189.fkplayer.view.user.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it. The window is kept in bitmap pixels.
 */
public class CropImageView extends View {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private Bitmap bitmap;
    private CropImageOptions options = new CropImageOptions();
    /**
     * Crop window in bitmap pixels; it covers the whole bitmap after setImageBitmap, and the touch
     * code keeps it inside the bitmap.
     */
    private final RectF crop = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * -1 when nothing is dragged, 0 to 3 for the corners top-left, top-right, bottom-left and
     * bottom-right, 4 when the whole window is dragged; ON_TOUCH guidelines show only while it is
     * 0 or more.
     */
    private int touchCorner = -1;
    /**
     * Previous touch position in bitmap pixels, used to turn each move into a delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public void setOptions(CropImageOptions options) {
        this.options = options;
        invalidate();
    }

    /** The window starts as the whole image. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        return r;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = getCropRect();
        // Width and height are kept at least 1 because Bitmap.createBitmap rejects a zero size.
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /**
     * Fit scale: a 1000×500 view and a 2000×500 bitmap give min(0.5, 1.0) = 0.5, so the whole
     * bitmap is visible; before layout or without a bitmap it is 1.
     */
    private float scale() {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        // Centres the fitted image; in the example above offsetX is 0 and offsetY is (500 - 250) /
        // 2 = 125.
        return bitmap == null ? 0 : (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return bitmap == null ? 0 : (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    private static Paint stroke(float width, int color) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setColor(color);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale(), ox = offsetX(), oy = offsetY();
        RectF image = new RectF(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        RectF v = new RectF(crop.left * s + ox, crop.top * s + oy, crop.right * s + ox, crop.bottom * s + oy);
        Paint mask = new Paint();
        mask.setColor(options.backgroundColor);
        // Four rectangles shade the image outside the window: full-width bands above and below it,
        // then strips to its left and right.
        canvas.drawRect(image.left, image.top, image.right, v.top, mask);
        canvas.drawRect(image.left, v.bottom, image.right, image.bottom, mask);
        canvas.drawRect(image.left, v.top, v.left, v.bottom, mask);
        canvas.drawRect(v.right, v.top, image.right, v.bottom, mask);
        if (options.guidelines == Guidelines.ON || (options.guidelines == Guidelines.ON_TOUCH && touchCorner >= 0)) {
            Paint g = stroke(options.guidelinesThickness, options.guidelinesColor);
            for (int i = 1; i < 3; i++) {
                // Guidelines at one and two thirds of the window's width and height.
                float x = v.left + v.width() * i / 3, y = v.top + v.height() * i / 3;
                canvas.drawLine(x, v.top, x, v.bottom, g);
                canvas.drawLine(v.left, y, v.right, y, g);
            }
        }
        canvas.drawRect(v, stroke(options.borderLineThickness, options.borderLineColor));
        Paint c = stroke(options.borderCornerThickness, options.borderCornerColor);
        float len = options.borderCornerLength;
        // Each entry is a corner and the signs that point its two arms inward, so every corner
        // mark stays inside the window.
        float[][] corners = {{v.left, v.top, 1, 1}, {v.right, v.top, -1, 1}, {v.left, v.bottom, 1, -1}, {v.right, v.bottom, -1, -1}};
        for (float[] k : corners) {
            canvas.drawLine(k[0], k[1], k[0] + k[2] * len, k[1], c);
            canvas.drawLine(k[0], k[1], k[0], k[1] + k[3] * len, c);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - offsetX()) / s, y = (event.getY() - offsetY()) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Grab radius converted to bitmap pixels, so it keeps the same size on screen at
                // any zoom.
                float touch = options.touchRadius / s;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                // The corner test runs after the inside test, so a touch near a corner resizes
                // even when it is also inside; when corners overlap in a tiny window, the last
                // matching one wins.
                touchCorner = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(corners[i][0] - x) < touch && Math.abs(corners[i][1] - y) < touch) {
                        touchCorner = i;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // A touch outside the window is not taken, so the move events that follow do not
                // arrive here.
                return touchCorner >= 0;
            }
            case MotionEvent.ACTION_MOVE: {
                float w = bitmap.getWidth(), h = bitmap.getHeight();
                if (touchCorner == 4) {
                    // The delta is cut so the window stays inside the bitmap: with left at 10, a
                    // drag of -30 becomes -10.
                    float dx = Math.max(-crop.left, Math.min(w - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(h - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (touchCorner >= 0) {
                    // The finger is clamped to the bitmap, and the moved edge stays at least one
                    // pixel from the opposite edge, so the window can neither flip nor vanish.
                    float nx = Math.max(0, Math.min(w, x)), ny = Math.max(0, Math.min(h, y));
                    if (touchCorner % 2 == 1) crop.right = Math.max(crop.left + 1, nx); else crop.left = Math.min(crop.right - 1, nx);
                    if (touchCorner >= 2) crop.bottom = Math.max(crop.top + 1, ny); else crop.top = Math.min(crop.bottom - 1, ny);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            default:
                // Up, cancel and any other action end the drag and redraw, so ON_TOUCH guidelines
                // disappear.
                touchCorner = -1;
                invalidate();
                return true;
        }
    }
}
