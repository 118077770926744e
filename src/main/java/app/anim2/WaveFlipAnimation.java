/*
 * Squeezes each item's height about the mid line following a 16-entry waveTable over a 64-frame
 * cycle. During the middle two phases it draws the bitmap returned by flipBitmap(bm, true), so the
 * line appears to turn over. The frame index alone picks the line and the phase, so there is no
 * per-item state or finished flag. period gives the number of frames per line.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// wave animation, squeezes the height and flips the line over
public class WaveFlipAnimation extends CoolRenderer {
    private List waveTable = new ArrayList();
    /**
     * render divides by period and takes the remainder, so it must not be 0.
     */
    private int period = DEFAULT_PERIOD;
    private static final int DEFAULT_PERIOD = 1;      // frames per line

    public WaveFlipAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine, int period) {
        super(coolModel, cacheBitmaps, ledWidth, ledHeight, midLine);
        this.period = period;
        layoutItems();
        initWaveTable();
    }

    @Override
    public Bitmap render(float frameIndex) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // clear background
        canvas.drawColor(backgroundColor);

        // Lines count from 1: with period 64, frameIndex 70 gives lineNum 2 and index 6.
        int lineNum = (int) frameIndex / period + 1;

        int index = (int) frameIndex % period;

        // Four 16-frame phases: shrink (0-15), grow flipped (16-31), shrink flipped (32-47) and
        // grow (48-63). Index 6 reads 0.809. An index of 64 or more would read past the table, so
        // period is limited to 64.
        float scale;
        int flip;
        if (index < 16) {
            scale =  (Float) waveTable.get(index);
            flip = 0;
        }
        else if (index < 32) {
            scale =  (Float) waveTable.get(31-index);
            flip = 1;
        }
        else if (index < 48) {
            flip = 1;
            scale =  (Float) waveTable.get(index-32);
        }
        else {
            scale =  (Float) waveTable.get(63-index);
            flip = 0;
        }

        // Only items whose line equals lineNum are drawn.
        for (int i = 0; i < items.size(); i++) {
            if (((CoolItemModel) items.get(i)).getLine() != lineNum)
                continue;

            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();

            if (flip == 1)
                bm = flipBitmap(bm, true);

            float x = ((CoolItemModel) items.get(i)).getX();
            // A 16 px item at scale 0.809 becomes about 12.9 px tall, with its top 6.5 px above
            // halfHeight; its width is unchanged.
            float y = bm.getHeight() * scale;
            float yOffset = halfHeight - y / 2;

            drawBitmapRect(canvas, bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new RectF(x, yOffset, x + bm.getWidth(), yOffset + y));
        }

        return bitmap;
    }

    /**
     * 16 height factors falling from 1.0 to about 0.036.
     */
    public void initWaveTable() {
        waveTable.add(1.0f);
        waveTable.add(0.99455535f);
        waveTable.add(0.9782215f);
        waveTable.add(0.95099825f);
        waveTable.add(0.91288567f);
        waveTable.add(0.8675136f);
        waveTable.add(0.8094374f);
        waveTable.add(0.7422868f);
        waveTable.add(0.6696915f);
        waveTable.add(0.5880218f);
        waveTable.add(0.5009075f);
        waveTable.add(0.40653357f);
        waveTable.add(0.31034485f);
        waveTable.add(0.20871145f);
        waveTable.add(0.105263166f);
        waveTable.add(0.03629764f);
    }
}
