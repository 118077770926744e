/*
 * Uses the plain tick-mark dial from ClockView with three bar hands: the hour and minute widths
 * follow the model's hand sizes, and the thin second hand carries the centre cap. The constructor
 * calls init because the base constructor leaves size at 0.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Clock style SLS1: a dial with minute and hour marks and bar hands whose widths follow the
 * model's hand sizes.
 */
public class AnalogClockRenderer extends ClockView {

    public AnalogClockRenderer(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        super(context, contentModel, clockModel, width, height, isRandom);
        init();
    }

    @Override
    public Bitmap createHourHand() {
        // Example: size 64 (scale 3.2) and hour size 5 give a hand 16 px long and max(3, 6.4) =
        // 6.4 px wide.
        return drawHand(0.5f, Math.max(1, clockModel.getHourPointSize()) * 0.4f, 3, (int) clockModel.getHourPointRGB());
    }

    @Override
    public Bitmap createMinuteHand() {
        return drawHand(0.7f, Math.max(1, clockModel.getMinutePointSize()) * 0.3f, 2, (int) clockModel.getMinutePointRGB());
    }

    @Override
    public Bitmap createSecondHand() {
        Bitmap bitmap = drawHand(0.85f, 0.2f, 1, (int) clockModel.getSecondPointRGB());
        drawCenter(new Canvas(bitmap));
        return bitmap;
    }
}
