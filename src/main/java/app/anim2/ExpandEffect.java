/*
 * Grows the items of one line into view in a staggered sequence, with render treating the offset
 * as the line number. Each call advances the per-item frame counters through scales, and an item
 * starts only after the item before it has passed its first frame. Each item is drawn at its
 * frame's height multiple with its bottom edge fixed. finished is set when the line's last item
 * reaches the final frame. reset must run before render so that frameIndices holds one entry per
 * item.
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

public class ExpandEffect extends CoolRenderer {

    /**
     * Per-item frame counters; -1 means the item has not started, and such an item is not drawn.
     */
    private List frameIndices = new ArrayList();
    private List scales = new ArrayList();

    /**
     * Once set, only reset clears it.
     */
    public boolean finished = false;

    public ExpandEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        layoutItems();
        loadScales();
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int line = (int) offset;
        int firstIndex = firstIndexOfLine(line);
        int lastIndex = lastIndexOfLine(line);

        // Trace: on the first call item 0 goes from -1 to 0 while item 1 waits, because item 0 is
        // not above 0. On the second call item 0 reaches 1 earlier in the same pass, so item 1
        // starts. Each item therefore lags its predecessor by one call.
        for (int i = firstIndex; i <= lastIndex; ) {
            // 已开始的元素、首元素，或前一个元素已开始时才推进
            if ((Integer) frameIndices.get(i) != -1 || i == 0
                    || (Integer) frameIndices.get(i - 1) > 0) {
                frameIndices.set(i, (Integer) frameIndices.get(i) + 1);

                // Holds the counter on the last frame so later calls keep drawing the settled
                // size.
                if ((Integer) frameIndices.get(i) >= scales.size())
                    frameIndices.set(i, scales.size() - 1);

                int index = (int) frameIndices.get(i);
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();
                float h = bmp.getHeight() * (float) scales.get(index);
                float x = ((CoolItemModel) items.get(i)).getX();
                // The bottom stays at halfHeight + bmpH/2: a 40-pixel bitmap at 1.2266667 is about
                // 49.1 high, and its top rises above the unscaled top.
                float y = halfHeight + bmp.getHeight() / 2 - h;

                drawBitmapRect(canvas, bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new RectF(x, y, x + bmp.getWidth(), y + h));

                if (i == lastIndex && (Integer) frameIndices.get(i) == scales.size() - 1)
                    finished = true;

            }

            i = i + 1;
        }

        return bitmap;
    }

    @Override
    public void reset() {
        finished = false;
        // 反转归位
        for (int i = 0; i < items.size(); i++) {
            frameIndices.add(-1);
        }
    }

    /**
     * 31 height multiples ending at 1.0, so a settled item is drawn at its natural height.
     */
    public void loadScales() {
        scales.add(0.25333333f);
        scales.add(0.26000002f);
        scales.add(0.26000002f);
        scales.add(0.26666668f);
        scales.add(0.27333334f);
        scales.add(0.27333334f);
        scales.add(0.28f);
        scales.add(0.2866667f);
        scales.add(0.2866667f);
        scales.add(0.29333335f);
        scales.add(0.3f);
        scales.add(0.3f);
        scales.add(0.30666667f);
        scales.add(0.31333333f);
        scales.add(0.31333333f);
        scales.add(0.32000002f);
        scales.add(0.32666668f);
        scales.add(0.32666668f);
        scales.add(0.33333334f);
        scales.add(0.34f);
        scales.add(0.34666666f);
        scales.add(1.2266667f);
        scales.add(1.2266667f);
        scales.add(0.76666665f);
        scales.add(0.76666665f);
        scales.add(1.0866666f);
        scales.add(1.0866666f);
        scales.add(0.84666663f);
        scales.add(0.84666663f);
        scales.add(0.33333334f);
        scales.add(1.0f);
    }
}
