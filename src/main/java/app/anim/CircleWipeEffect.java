/*
 * Draws a looping background of colour wipes, where each render call paints one frame with a
 * filled circle at the centre grown a little further. The frame counter alone decides the frame,
 * and it uses the same step count that computeFrameCount gives callers. The constructor must set
 * size and colour settings before initialize picks the two colours.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Background SBS8: a circle grows from the centre until it covers the area in a new colour, then
 * the next colour grows over it. computeFrameCount frames make two such wipes, the second ending
 * in the colour the first started on, so the frames loop.
 */
public class CircleWipeEffect extends ColorPalette {
    private int frame = 0;
    private int first, second;
    private final Paint paint = new Paint();

    public CircleWipeEffect(int width, int height, int depth, ContentModel model) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        if (model.getRandomColor()) {
            randomColors = true;
        } else {
            randomColors = false;
            color = model.getColor();
        }
        shape.setFromModel(model);
        initialize();
    }

    /** Two wipes of height / 4 steps each, at least 4 steps. */
    public static int computeFrameCount(int height) {
        // Example: height 32 gives 2 * 8 = 16 frames; height 10 gives 10 / 4 = 2, raised to 4, so
        // 8 frames.
        return 2 * Math.max(4, height / 4);
    }

    @Override
    protected void initialize() {
        super.initialize();
        first = randomColors ? nextColor() : color;
        // With one colour the second wipe is dark, so the circle is still seen.
        second = randomColors ? nextColor() : 0xff000000;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public Bitmap render() {
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmp);
        int steps = computeFrameCount(height) / 2;
        int step = frame % (2 * steps);
        boolean firstWipe = step < steps;
        // Half the diagonal, so at the last step of a wipe the circle reaches the corners and
        // covers the whole area.
        float maxRadius = (float) Math.hypot(width / 2.0, height / 2.0);
        // Steps run from 1 to steps, so the first frame already shows a circle. Example: height 32
        // gives steps 8, and frame 3 gives radius maxRadius * 4 / 8.
        float radius = maxRadius * ((step % steps) + 1) / steps;
        // In the first wipe the circle in first grows over second; in the second wipe the roles
        // swap, so each wipe ends on the colour the next one starts on.
        canvas.drawColor(firstWipe ? second : first);
        paint.setColor(firstWipe ? first : second);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        frame++;
        return bmp;
    }
}
