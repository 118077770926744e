/*
 * Draws one line of items per frame, stretching each item's height around the mid line by the
 * factor in the scales table while keeping its width, so items pulse taller and return to normal
 * size. Each item's counter in frameCounts starts one frame after the previous item's and then
 * rests on the last scale, 1.0. finished turns true when the line's last item reaches that entry.
 * reset() must run before render().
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

// stretch animation
public class StretchAnimation extends CoolRenderer {
    /**
     * Per-item counters: -1 before the item starts, then an index into scales, held at the last
     * index.
     */
    private List frameCounts = new ArrayList();
    public boolean finished = false;

    private List scales = new ArrayList();

    public StretchAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine) {
        super(coolModel, cacheBitmaps, ledWidth, ledHeight, midLine);
        layoutItems();
        initScales();
    }

    @Override
    public Bitmap render(float frameIndex) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // clear background
        canvas.drawColor(backgroundColor);

        int lineNum = (int) frameIndex;

        int firstIndex = firstIndexOfLine(lineNum);
        int lastIndex = lastIndexOfLine(lineNum);

        for (int i = firstIndex; i <= lastIndex; i++) {
            // The first item always starts; others wait until the previous item's counter is at
            // least 1.
            if ((Integer) frameCounts.get(i) == -1) {
                // not started yet: only start once the previous item has started
                if (i == 0) {
                }
                else if ((i-1) < 0 || (Integer) frameCounts.get(i-1) <= 0) {
                    continue;
                }
            }

            frameCounts.set(i, (Integer) frameCounts.get(i) + 1);
            if ((Integer) frameCounts.get(i) >= scales.size())
                frameCounts.set(i, scales.size()-1);

            int count = (Integer) frameCounts.get(i);

            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();

            // A 16 px item at scale 4.1 gets a 65.6 px tall destination whose top is 32.8 px above
            // halfHeight, so the stretch stays centred on the mid line.
            float y = bm.getHeight() * (Float) scales.get(count);
            float x = ((CoolItemModel) items.get(i)).getX();
            float yOffset = halfHeight - y /2;
            // The whole source bitmap is mapped onto a rectangle of the original width, which
            // scales it vertically only.
            drawBitmapRect(canvas, bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new RectF(x, yOffset, x + bm.getWidth(), yOffset + y));

            if (i == lastIndex && (Integer) frameCounts.get(i) == scales.size() - 1)
                finished = true;
        }

        return bitmap;
    }

    public void reset() {
        finished = false;

        // each item base on a counter for current line
        for (int i = 0; i < items.size(); i++) {
            frameCounts.add(-1);
        }
    }

    /**
     * 31 factors forming three swells that peak at 1.92, 4.1 and 2.38; each returns to 1.0, and
     * the last entry is where counters rest.
     */
    public void initScales() {
        scales.add(1.0f);
        scales.add(1.2266667f);
        scales.add(1.4599999f);
        scales.add(1.6866666f);
        scales.add(1.92f);
        scales.add(1.7333333f);
        scales.add(1.5533333f);
        scales.add(1.3666667f);
        scales.add(1.1866666f);
        scales.add(1.0f);
        scales.add(1.7733333f);
        scales.add(2.5533333f);
        scales.add(3.3266668f);
        scales.add(4.1f);
        scales.add(3.3266668f);
        scales.add(4.1f);
        scales.add(3.3266668f);
        scales.add(2.5533333f);
        scales.add(1.7733333f);
        scales.add(1.0f);
        scales.add(1.2733333f);
        scales.add(1.5533333f);
        scales.add(1.8266666f);
        scales.add(2.1f);
        scales.add(2.38f);
        scales.add(2.1f);
        scales.add(1.8266666f);
        scales.add(1.8266666f);
        scales.add(1.5533333f);
        scales.add(1.2733333f);
        scales.add(1.0f);
    }
}
