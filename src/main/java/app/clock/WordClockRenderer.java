/*
 * Passes drawNumbers only four labels, at the 12, 3, 6 and 9 positions, with null for the rest.
 * The dial also allows minute marks, which show when the model's showMinutePoint is set.
 */
package app.clock;

import android.content.Context;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Clock style SLS4: the quarter hours written as Roman numerals (XII, III, VI, IX) with plain
 * marks for the other hours.
 */
public class WordClockRenderer extends DigitalClockRenderer {

    public WordClockRenderer(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        super(context, contentModel, clockModel, width, height, isRandom);
    }

    @Override
    protected void drawDial(Canvas canvas) {
        drawTicks(canvas, true);
        drawNumbers(canvas, new String[]{"XII", null, null, "III", null, null, "VI", null, null, "IX", null, null});
    }
}
