/*
 * Reuses the analog hands with a dial of hour marks plus text labels, and init already runs in the
 * AnalogClockRenderer constructor. drawNumbers takes any twelve labels, so a subclass changes the
 * dial text by passing another array.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Clock style SLS2: the hour marks with the numbers 1 to 12 inside them, in the digit colour.
 */
public class DigitalClockRenderer extends AnalogClockRenderer {

    public DigitalClockRenderer(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        super(context, contentModel, clockModel, width, height, isRandom);
    }

    @Override
    protected void drawDial(Canvas canvas) {
        drawTicks(canvas, false);
        drawNumbers(canvas, new String[]{"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"});
    }

    /** Writes labels[i] at hour position i, on a circle inside the marks. */
    protected void drawNumbers(Canvas canvas, String[] labels) {
        float c = size / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height follows the dial, at least 6: size 64 gives 8.
        paint.setTextSize(Math.max(6, size / 8));
        setPaintColor(paint, (int) clockModel.getDigitalRGB());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float r = radius * 0.72f;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null)
                continue;
            double angle = Math.toRadians(i * 30);
            float x = c + (float) (r * Math.sin(angle));
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // and centres the glyphs on the point. Angle 0 is the top, where labels[0] goes.
            float y = c - (float) (r * Math.cos(angle)) - (fm.ascent + fm.descent) / 2;
            canvas.drawText(labels[i], x, y, paint);
        }
    }
}
