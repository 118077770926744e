/*
 * Draws one line of items per frame. Each item holds still for five frames, then rocks through the
 * rotations table: out to 21 degrees and back about a point below its right side, then to -10
 * degrees and back about a point below its left side. Counters in frameCounts stagger items by one
 * frame. finished turns true when the line's last item reaches the final, unrotated entry. reset()
 * must run before render().
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// rotate animation
public class RotateAnimation extends CoolRenderer {
    /**
     * Per-item counters: -1 before the item starts, then an index into rotations, held at the last
     * index.
     */
    private List frameCounts = new ArrayList();
    public boolean finished = false;

    private List rotations = new ArrayList();

    public RotateAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine) {
        super(coolModel, cacheBitmaps, ledWidth, ledHeight, midLine);
        layoutItems();
        initRotations();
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

            // Clamping keeps the counter on index 22 (angle 0) once the sequence is over.
            frameCounts.set(i, (Integer) frameCounts.get(i) + 1);
            if ((Integer) frameCounts.get(i) >= rotations.size())
                frameCounts.set(i, rotations.size()-1);

            int count = (Integer) frameCounts.get(i);
            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();

            // Counts 0 to 4 are the hold phase; their table entries are all 0 and are not read.
            if (count < 5)
                drawBitmap(canvas, bm, ((CoolItemModel) items.get(i)).getX(), halfHeight - bm.getHeight() / 2);
            else if (count < 19) {
                float x = ((CoolItemModel) items.get(i)).getX();
                float y = halfHeight - bm.getHeight() / 2;
                canvas.save();
                // The pivot is the item's right edge, one full bitmap height below the mid line;
                // for a 16 px item that is 8 px under its bottom edge.
                canvas.rotate(((Float) rotations.get(count)).floatValue(), x + bm.getWidth(), halfHeight + bm.getHeight());
                drawBitmap(canvas, bm, x, y);
                canvas.restore();
            }
            else {
                // Counts 19 to 22 pivot on the left edge at the same depth; an angle of 0 skips
                // the save, rotate and restore.
                float x = ((CoolItemModel) items.get(i)).getX();
                float y = halfHeight - bm.getHeight() / 2;
                if (((Float) rotations.get(count)).floatValue() != 0f) {
                    canvas.save();
                    canvas.rotate(((Float) rotations.get(count)).floatValue(), x, halfHeight + bm.getHeight());
                    drawBitmap(canvas, bm, x, y);
                    canvas.restore();
                }
                else
                    drawBitmap(canvas, bm, x, y);
            }

            if (i == lastIndex && (Integer) frameCounts.get(i) == rotations.size() - 1)
                finished = true;
        }

        return bitmap;
    }

    /**
     * Appends a -1 counter per item; render reads frameCounts by item index, so this must run
     * first.
     */
    public void reset() {
        finished = false;

        // each item base on a counter for current line
        for (int i = 0; i < items.size(); i++) {
            frameCounts.add(-1);
        }
    }

    /**
     * 23 entries: five zeros, 3-degree steps up to 21 and back to 0 (indices 5 to 18), then -5,
     * -10, -5 and a final 0 where counters rest.
     */
    public void initRotations() {
        rotations.add(0f);
        rotations.add(0f);
        rotations.add(0f);
        rotations.add(0f);
        rotations.add(0f);
        rotations.add(3f);
        rotations.add(6f);
        rotations.add(9f);
        rotations.add(12f);
        rotations.add(15f);
        rotations.add(18f);
        rotations.add(21f);
        rotations.add(18f);
        rotations.add(15f);
        rotations.add(12f);
        rotations.add(9f);
        rotations.add(6f);
        rotations.add(3f);
        rotations.add(0f);
        rotations.add(-5f);
        rotations.add(-10f);
        rotations.add(-5f);
        rotations.add(0f);
    }
}
