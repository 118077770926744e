/*
 * Holds the geometry and shared drawing code of the clock renderers. A subclass constructor calls
 * init once to derive size, radius and scale from the area. renderFace then has drawDial, which
 * subclasses override, draw into a square, and placeDial centres it in the full area. The
 * create*Hand methods build hands from drawHand and drawCenter. One Paint is shared by every
 * drawing step, so style, colour, stroke width and text settings carry over and each step sets
 * what it relies on.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Base of the clock renderers. Each renderer gives the clock face (width x height, transparent
 * around the dial) and the three hands, each a size x size bitmap with the hand pointing up from
 * the centre, so the clock object can turn it about the centre. size is the shorter side of the
 * area, radius half of it, and scale one tenth of the radius (the unit for line widths).
 */
public abstract class ClockView {
    protected Context context;
    protected ClockModel clockModel;
    protected Paint paint;
    protected int width;
    protected int height;
    protected float size;
    protected float radius;
    protected float scale;

    public ClockView(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        this.context = context;
        this.clockModel = clockModel;
        this.width = width;
        this.height = height;
        this.paint = new Paint();
        // LED pixels: no smoothing, so colours stay pure.
        this.paint.setAntiAlias(false);
    }

    /** Works out the dial size from the area; subclasses call it once their settings are in place. */
    protected void init() {
        // Until this runs, size, radius and scale are 0 and the bitmaps sized from them cannot be
        // made, so init must come before any rendering. Example: 128 x 64 gives size 64, radius 32
        // and scale 3.2; the max keeps size at least 1.
        size = Math.max(1, Math.min(width, height));
        radius = size / 2f;
        scale = radius / 10f;
    }

    public abstract Bitmap createHourHand();

    public abstract Bitmap createMinuteHand();

    public abstract Bitmap createSecondHand();

    protected void setPaintColor(Paint paint, int color) {
        // Every colour in the clock code is set through this method, so a subclass can change all
        // colours by overriding it. The (int) casts at the callers keep the low 32 bits of the
        // model values, which Paint reads as ARGB.
        paint.setColor(color);
    }

    /** The cap over the hands' base, in the centre colour. */
    protected void drawCenter(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(paint, (int) clockModel.getCenterRGB());
        // Radius of at least 1.5 px; size 64 gives max(1.5, 1.92) = 1.92.
        canvas.drawCircle(size / 2, size / 2, Math.max(1.5f, scale * 0.6f), paint);
    }

    /**
     * A hand of the given length (share of the radius) and width (at least minWidth pixels) in the
     * given colour, standing up from the centre of a size x size bitmap.
     */
    protected Bitmap drawHand(float lengthShare, float widthShare, float minWidth, int color) {
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Floors of 1 px for length and minWidth for width keep every hand visible on a tiny dial.
        float length = Math.max(1, radius * lengthShare);
        float w = Math.max(minWidth, scale * widthShare);
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(paint, color);
        // The bar runs from the centre straight up by length, w wide and centred on the vertical
        // axis; the rest of the new ARGB_8888 bitmap stays transparent.
        canvas.drawRect(size / 2 - w / 2, size / 2 - length, size / 2 + w / 2, size / 2, paint);
        return bitmap;
    }

    /** Places a size x size dial picture in the middle of a transparent width x height face. */
    protected Bitmap placeDial(Bitmap dial) {
        Bitmap face = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        // Because size is the shorter side, one offset is 0 whenever both sides are at least 1:
        // 128 x 64 puts the 64 px dial at x 32, y 0.
        canvas.drawBitmap(dial, (width - size) / 2f, (height - size) / 2f, paint);
        return face;
    }

    /** The face of the clock, width x height. */
    public Bitmap renderFace() {
        Bitmap dial = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        drawDial(new Canvas(dial));
        return placeDial(dial);
    }

    /** Draws the dial into a size x size canvas; the plain dial has only tick marks. */
    protected void drawDial(Canvas canvas) {
        drawTicks(canvas, true);
    }

    /**
     * The 60 minute marks (when shown) and the 12 hour marks; 3, 6, 9 and 12 use their own colour
     * and size. Round marks when the style flag is set, square ones otherwise.
     */
    protected void drawTicks(Canvas canvas, boolean minuteMarks) {
        float c = size / 2;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 60; i++) {
            double angle = Math.toRadians(i * 6);
            boolean hour = i % 5 == 0;
            boolean quarter = i % 15 == 0;
            // Minute marks need both the caller's flag and the model's showMinutePoint; hour marks
            // are always drawn.
            if (!hour && !(minuteMarks && clockModel.getShowMinutePoint()))
                continue;
            float markSize;
            boolean round;
            // Quarter positions (0, 15, 30, 45) are also hour positions, so they are tested first
            // to get their own colour, size and shape.
            if (quarter) {
                setPaintColor(paint, (int) clockModel.getPoint369RGB());
                markSize = clockModel.getPoint369Size();
                round = clockModel.getPoint369Style();
            } else if (hour) {
                setPaintColor(paint, (int) clockModel.getIntegralPointRGB());
                markSize = clockModel.getIntegralPointSize();
                round = clockModel.getIntegralPointStyle();
            } else {
                setPaintColor(paint, (int) clockModel.getScaleRGB());
                markSize = 1;
                round = false;
            }
            // Mark sizes are in tenths of scale. Size 5 with scale 3.2 gives half 1.6, a 3.2 px
            // mark, while minute marks come out at the 0.5 floor.
            float half = Math.max(0.5f, markSize * scale / 10f);
            // Keeps the whole mark, plus 1 px, inside the dial edge.
            float r = radius - half - 1;
            // Angle 0 is at the top and grows clockwise, because y points down on the canvas.
            float x = c + (float) (r * Math.sin(angle));
            float y = c - (float) (r * Math.cos(angle));
            if (round)
                canvas.drawCircle(x, y, half, paint);
            else
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
        }
    }
}
