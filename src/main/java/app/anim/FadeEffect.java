/*
 * Fills each frame with one colour blended between neighbouring entries of four stop colours, and
 * render derives the blend only from its frame counter. initialize must run after the colour
 * settings are set, since it copies them into the stops.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Background SBS10: the whole area in one colour. With random colours it fades through four
 * colours, nine frames each, back to the first (36 frames that loop); otherwise it is the single
 * colour of the model.
 */
public class FadeEffect extends ColorPalette {
    private static final int STEPS = 9;
    private final int[] stops = new int[4];
    private int frame = 0;

    public FadeEffect(int width, int height, int depth, ContentModel model) {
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

    @Override
    protected void initialize() {
        super.initialize();
        for (int i = 0; i < stops.length; i++)
            stops[i] = randomColors ? nextColor() : color;
    }

    /**
     * Linear blend per channel, truncated to int, so t = 0 gives a and the values stay between the
     * two inputs. Alpha is not blended: Color.rgb makes the result opaque.
     */
    private static int mix(int a, int b, float t) {
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    public Bitmap render() {
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        // Example: frame 22 gives index 2 and t = 4 / 9, a blend from stops[2] towards stops[3].
        // Frame 35 blends stops[3] towards stops[0], and t never reaches 1.
        int index = (frame / STEPS) % stops.length;
        float t = (frame % STEPS) / (float) STEPS;
        new Canvas(bmp).drawColor(mix(stops[index], stops[(index + 1) % stops.length], t));
        frame++;
        return bmp;
    }
}
