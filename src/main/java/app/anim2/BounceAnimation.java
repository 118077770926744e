/*
 * Draws one line of items per frame, each at its resting place plus a moving copy that slides in
 * from the left along a fixed offset table, overshoots slightly and settles; copies near the end
 * of the slide are drawn enlarged. Each item has its own counter in frameCounts, started one frame
 * after the previous item's. finished turns true once the line's last item reaches the final
 * offset. reset() must run before render() so that every item has a counter.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// bounce animation
public class BounceAnimation extends CoolRenderer {
    /**
     * One counter per item, indexed like items: -1 means not started, otherwise the index into
     * offsets, held at the last index once reached.
     */
    private List frameCounts = new ArrayList();
    private List offsets = new ArrayList();

    public boolean finished = false;
    /**
     * Multiplier for the x offsets only, so offset 0 (-45.55) puts the moving copy 91.1 px left of
     * the item.
     */
    private float scale = 2.0f;

    public BounceAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine) {
        super(coolModel, cacheBitmaps, ledWidth, ledHeight, midLine);
        initOffsets();
        layoutItems();
    }

    @Override
    public Bitmap render(float frameIndex) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // clear background
        canvas.drawColor(backgroundColor);

        // The integer part of frameIndex picks the line; counters advance by one per call,
        // whatever the value of frameIndex.
        int lineNum = (int) frameIndex;

        int firstIndex = firstIndexOfLine(lineNum);
        int lastIndex = lastIndexOfLine(lineNum);

        int scaleIndex = 1;
        for (int i = firstIndex; i <= lastIndex; i++) {
            // The first item always starts; any other waits until the item before it has a counter
            // of at least 1, giving a one-frame stagger per item.
            if ((Integer) frameCounts.get(i) == -1) {
                // not started yet: only start once the previous item has started
                if (i == 0) {
                }
                else if ((i-1) < 0 || (Integer) frameCounts.get(i-1) <= 0) {
                    continue;
                }
            }

            // Advance, then hold at the last offset (0, 0) so the copy comes to rest on the item
            // itself.
            frameCounts.set(i, (Integer) frameCounts.get(i) + 1);
            if ((Integer) frameCounts.get(i) >= offsets.size())
                frameCounts.set(i, offsets.size()-1);

            int count = (Integer) frameCounts.get(i);
            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();
            float x = ((CoolItemModel) items.get(i)).getX();
            int y = halfHeight - bm.getHeight() / 2;
            drawBitmap(canvas, bm, x, y);

            float xOffset = x + ((PointF) offsets.get(count)).x * scale;
            float yOffset = halfHeight - bm.getHeight() / 2 + ((PointF) offsets.get(count)).y;

            // Counts 8 to 11 draw the copy enlarged about its centre on the mid line; scaleIndex
            // counts such copies within this frame, so the first is drawn at 1.1x and the second
            // at 1.2x. The local scale hides the field.
            if (count >= 8 && count != offsets.size()-1) {
                x = xOffset + bm.getWidth() / 2;
                canvas.save();
                canvas.translate(x, halfHeight);
                float scale = 1f + 0.1f * scaleIndex;
                canvas.scale(scale, scale);
                drawBitmap(canvas, bm, 0 - bm.getWidth() / 2, 0 - bm.getHeight() / 2);

                canvas.restore();
                scaleIndex++;
            }
            else
                drawBitmap(canvas, bm, xOffset, yOffset);

            // Only the line's last item is checked, so earlier items may still be moving when
            // finished is set.
            if (i == lastIndex && (Integer) frameCounts.get(i) == offsets.size() - 1)
                finished = true;
        }

        return bitmap;
    }

    /**
     * Appends a -1 counter per item; render indexes frameCounts by item index, so this must run
     * before the first render.
     */
    public void reset() {
        finished = false;

        // each item base on a counter for current line
        for (int i = 0; i < items.size(); i++) {
            frameCounts.add(-1);
        }
    }

    public void initOffsets() {
        offsets.add(new PointF(-45.55f, -0.05f));
        offsets.add(new PointF(-40.2f, -0.05f));
        offsets.add(new PointF(-35.9f, -0.05f));
        offsets.add(new PointF(-29.55f, -0.05f));
        offsets.add(new PointF(-24.2f, -0.05f));
        offsets.add(new PointF(-18.9f, -0.05f));
        offsets.add(new PointF(-13.55f, -0.05f));
        offsets.add(new PointF(-8.2f, -0.05f));
        offsets.add(new PointF(-2.9f, -0.05f));
        offsets.add(new PointF(2.45f, -0.05f));
        offsets.add(new PointF(-1.55f, -0.05f));
        offsets.add(new PointF(0.95f, -0.05f));
        offsets.add(new PointF(0.0f, 0.0f));
    }
}
