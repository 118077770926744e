/*
 * Draws the items of one line per frame, squeezing each item's width about its own centre
 * following waveTable, and draws a flipped copy during the middle half of a 40-frame cycle. The
 * frame index alone decides both the line and the phase, so there is no per-item state, no reset
 * and no finished flag. period sets how many frames each line is shown.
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

// wave animation, turn left and turn right
public class WaveAnimation extends CoolRenderer {
    private List waveTable = new ArrayList();
    /**
     * render divides by period and takes the remainder, so it must not be 0.
     */
    private int period = DEFAULT_PERIOD;
    private static final int DEFAULT_PERIOD = 1;      // frames per line

    public WaveAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine, int period) {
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

        // The cast applies before the division, and lines count from 1: with period 40, frameIndex
        // 93 gives lineNum 3 and index 13.
        int lineNum = (int) frameIndex / period + 1;

        int index = (int) frameIndex % period;

        // Four 10-frame phases: narrow (0-9), widen flipped (10-19), narrow flipped (20-29) and
        // widen (30-39). Index 13 reads waveTable[6] = 0.501, flipped. Lookups stay inside the
        // table only while index is below 40, which means period is at most 40.
        float scale;
        int flip;
        if (index < 10) {
            scale =  (Float) waveTable.get(index);
            flip = 0;
        }
        else if (index < 20) {
            scale =  (Float) waveTable.get(19-index);
            flip = 1;
        }
        else if (index < 30) {
            flip = 1;
            scale =  (Float) waveTable.get(index-20);
        }
        else {
            scale =  (Float) waveTable.get(39-index);
            flip = 0;
        }

        // Every item is scanned, and only those whose line equals lineNum are drawn.
        for (int i = 0; i < items.size(); i++) {
            if (((CoolItemModel) items.get(i)).getLine() != lineNum)
                continue;

            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();

            if (flip == 1)
                bm = flipBitmap(bm, false);

            float x = ((CoolItemModel) items.get(i)).getX();
            x += bm.getWidth() / 2;
            float y = halfHeight - bm.getHeight()/2;

            Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            // A 20 px wide item at scale 0.501 gets a destination about 10 px wide, centred on the
            // item's midpoint; its height is unchanged.
            float w = bm.getWidth() * scale;
            RectF dest = new RectF(x - w /2, y, x + w / 2, y + bm.getHeight());

            drawBitmapRect(canvas, bm, src, dest);
        }

        return bitmap;
    }

    /**
     * Ten width factors falling from 1.0 to about 0.046, so a thin sliver is still drawn at the
     * narrowest point.
     */
    public void initWaveTable() {
        waveTable.add(1.0f);
        waveTable.add(0.98626995f);
        waveTable.add(0.94050336f);
        waveTable.add(0.8672769f);
        waveTable.add(0.76659036f);
        waveTable.add(0.6407322f);
        waveTable.add(0.5011442f);
        waveTable.add(0.34096107f);
        waveTable.add(0.17391303f);
        waveTable.add(0.04576659f);
    }
}
