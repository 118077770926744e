/*
 * Draws a ring dial with hour marks only, and hands made of a thin bar with a dot at the tip; the
 * model's hand sizes are not used. All drawing shares the paint from ClockView, so each step sets
 * the style and colour it needs.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Clock style SLS3: a ring in the bold scale colour with round dots for the hours, and thin hands
 * that end in a dot.
 */
public class BinaryClockRenderer extends ClockView {

    public BinaryClockRenderer(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        super(context, contentModel, clockModel, width, height, isRandom);
        init();
    }

    @Override
    protected void drawDial(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, scale * 0.3f));
        setPaintColor(paint, (int) clockModel.getBoldScaleRGB());
        // Radius minus the full stroke width keeps the centred stroke half a width inside the
        // edge. Afterwards the width goes back to 0, a hairline, on the shared paint.
        canvas.drawCircle(size / 2, size / 2, radius - Math.max(1, scale * 0.3f), paint);
        paint.setStrokeWidth(0);
        drawTicks(canvas, false);
    }

    private Bitmap dotHand(float lengthShare, int color) {
        Bitmap bitmap = drawHand(lengthShare, 0.2f, 1, color);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(paint, color);
        // Centred on the hand's tip, with a radius of at least 1.5 px; size 64 gives 1.6 px.
        canvas.drawCircle(size / 2, size / 2 - radius * lengthShare, Math.max(1.5f, scale * 0.5f), paint);
        return bitmap;
    }

    @Override
    public Bitmap createHourHand() {
        return dotHand(0.45f, (int) clockModel.getHourPointRGB());
    }

    @Override
    public Bitmap createMinuteHand() {
        return dotHand(0.65f, (int) clockModel.getMinutePointRGB());
    }

    @Override
    public Bitmap createSecondHand() {
        Bitmap bitmap = dotHand(0.8f, (int) clockModel.getSecondPointRGB());
        drawCenter(new Canvas(bitmap));
        return bitmap;
    }
}
