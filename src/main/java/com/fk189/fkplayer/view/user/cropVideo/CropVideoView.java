/*
 * Shows player video in a TextureView child and paints a shaded crop rectangle with a border over
 * it. setVideoInfo must come first: it gives the frame size and resets the window to the full
 * frame. Until then nothing is drawn and touches are ignored. The window is stored in video
 * pixels. scale() and offsetX()/offsetY() are shared by onLayout, dispatchDraw and onTouchEvent,
 * so the texture, the overlay and touches line up. Every change of the window ends in clampCrop,
 * which keeps it inside the frame.
 */
package com.fk189.fkplayer.view.user.cropVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Video preview with a crop window on top. The window is kept in video pixels (after rotation);
 * dragging inside moves it, dragging near a corner resizes it, keeping the aspect ratio when one
 * is fixed.
 */
public class CropVideoView extends FrameLayout {
    private final TextureView textureView;
    private final Paint borderPaint = new Paint(), maskPaint = new Paint();
    /**
     * Frame size after rotation; 0 until setVideoInfo.
     */
    private int videoWidth, videoHeight;
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio = false;
    /**
     * Width-to-height ratio aspectX:aspectY, for example 16:9; used only while fixedAspectRatio is
     * set.
     */
    private int aspectX = 1, aspectY = 1;
    /**
     * -1 when nothing is dragged, 0 to 3 for the corners (odd indices on the right, 2 and 3 at the
     * bottom), 4 when the whole window is dragged.
     */
    private int touchCorner = -1;
    private float lastX, lastY;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        // Semi-transparent black used to shade the frame outside the window.
        maskPaint.setColor(0x99000000);
    }

    public void setPlayer(Player player) {
        // The player renders straight into the TextureView child; this view keeps no reference to
        // the player.
        player.setVideoTextureView(textureView);
    }

    /** Rotation 90 or 270 swaps the sides; the crop window starts as the whole frame. */
    public void setVideoInfo(int width, int height, int rotation) {
        // A 1920×1080 stream with rotation 90 is handled as a 1080×1920 frame, the way it is
        // shown.
        if (rotation == 90 || rotation == 270) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }
        crop.set(0, 0, videoWidth, videoHeight);
        requestLayout();
        invalidate();
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        return r;
    }

    /**
     * The rectangle is in video pixels and is pulled back inside the current frame before it is
     * shown.
     */
    public void setCropWindow(Rect rect) {
        crop.set(rect);
        clampCrop();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            applyAspect();
        }
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (fixedAspectRatio) {
            applyAspect();
        }
    }

    /** The largest window of the ratio that fits in the frame, centred on the current window. */
    private void applyAspect() {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Example: a 1920×1080 frame with ratio 1:1 first tries 1920×1920, which is too tall, so
        // it becomes 1080×1080 around the current window's centre; clampCrop then slides it inside
        // the frame.
        float w = videoWidth, h = w * aspectY / aspectX;
        if (h > videoHeight) {
            h = videoHeight;
            w = h * aspectX / aspectY;
        }
        float cx = crop.centerX(), cy = crop.centerY();
        crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        clampCrop();
        invalidate();
    }

    private void clampCrop() {
        // Shift that pushes an overhanging window back in: left at -20 gives dx 20. Only a window
        // larger than the frame is then trimmed by the intersect.
        float dx = Math.max(0, -crop.left) - Math.max(0, crop.right - videoWidth);
        float dy = Math.max(0, -crop.top) - Math.max(0, crop.bottom - videoHeight);
        crop.offset(dx, dy);
        crop.intersect(0, 0, videoWidth, videoHeight);
    }

    /** Scale from video pixels to view pixels, the frame being fitted into the view. */
    private float scale() {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        // Fit scale, 1 until both the frame size and the view size are known.
        return Math.min(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
    }

    private float offsetX() {
        return (getWidth() - videoWidth * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - videoHeight * scale()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The texture gets exactly the fitted, centred frame so its pixels match the overlay
        // mapping; before setVideoInfo it fills the view.
        float s = scale();
        int left = Math.round(offsetX()), top = Math.round(offsetY());
        int w = videoWidth > 0 ? Math.round(videoWidth * s) : r - l;
        int h = videoHeight > 0 ? Math.round(videoHeight * s) : b - t;
        textureView.layout(left, top, left + w, top + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is painted after the children so it lies over the video.
        super.dispatchDraw(canvas);
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float s = scale(), ox = offsetX(), oy = offsetY();
        RectF v = new RectF(crop.left * s + ox, crop.top * s + oy, crop.right * s + ox, crop.bottom * s + oy);
        // Right and bottom edges of the fitted frame on screen; the shade covers only the frame,
        // not the bars beside it.
        float fr = ox + videoWidth * s, fb = oy + videoHeight * s;
        canvas.drawRect(ox, oy, fr, v.top, maskPaint);
        canvas.drawRect(ox, v.bottom, fr, fb, maskPaint);
        canvas.drawRect(ox, v.top, v.left, v.bottom, maskPaint);
        canvas.drawRect(v.right, v.top, fr, v.bottom, maskPaint);
        canvas.drawRect(v, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - offsetX()) / s, y = (event.getY() - offsetY()) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Grab zone of 40 view pixels around each corner, converted to video pixels.
                float touch = 40 / s;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                touchCorner = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(corners[i][0] - x) < touch && Math.abs(corners[i][1] - y) < touch) {
                        touchCorner = i;
                    }
                }
                lastX = x;
                lastY = y;
                // Touches outside the window are not taken, so later moves of that gesture go
                // elsewhere.
                return touchCorner >= 0;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchCorner == 4) {
                    // The window moves unchecked here; clampCrop below pushes it back if it has
                    // left the frame.
                    crop.offset(x - lastX, y - lastY);
                } else if (touchCorner >= 0) {
                    boolean right = touchCorner % 2 == 1, bottom = touchCorner >= 2;
                    float nx = Math.max(0, Math.min(videoWidth, x)), ny = Math.max(0, Math.min(videoHeight, y));
                    // The dragged side keeps at least 16 video pixels from the opposite side.
                    if (right) crop.right = Math.max(crop.left + 16, nx); else crop.left = Math.min(crop.right - 16, nx);
                    if (fixedAspectRatio) {
                        // With a fixed ratio, the height follows from the new width but is capped
                        // by the room on the dragged side, and the width is then recomputed from
                        // it. Example: at 16:9 a width of 320 asks for height 180; with only 120
                        // pixels of room, the height is 120 and the width about 213.
                        float h = Math.min(crop.width() * aspectY / aspectX, bottom ? videoHeight - crop.top : crop.bottom);
                        float w = h * aspectX / aspectY;
                        if (right) crop.right = crop.left + w; else crop.left = crop.right - w;
                        if (bottom) crop.bottom = crop.top + h; else crop.top = crop.bottom - h;
                    } else if (bottom) {
                        crop.bottom = Math.max(crop.top + 16, ny);
                    } else {
                        crop.top = Math.min(crop.bottom - 16, ny);
                    }
                }
                lastX = x;
                lastY = y;
                clampCrop();
                invalidate();
                return true;
            default:
                // Up, cancel and other actions end the drag; no redraw is needed because the
                // window did not change.
                touchCorner = -1;
                return true;
        }
    }
}
