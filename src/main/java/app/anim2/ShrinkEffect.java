/*
 * Opens the items of one line vertically in sequence, using the offset as the line number. Each
 * render call moves each started item one frame through heights, and an item starts once its
 * predecessor has passed its first frame. Bitmaps are drawn at full width and at their frame's
 * height fraction, centred on halfHeight. finished is set when the line's last item reaches the
 * last frame, and reset must run before render.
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

// "挤压"
public class ShrinkEffect extends CoolRenderer {

    /**
     * -1 until an item starts; unstarted items are skipped.
     */
    private List frameIndices = new ArrayList();
    private List heights = new ArrayList();

    public boolean finished = false;

    public ShrinkEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        layoutItems();
        loadHeights();
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int line = (int) offset;
        int firstIndex = firstIndexOfLine(line);
        int lastIndex = lastIndexOfLine(line);

        for (int i = firstIndex; i <= lastIndex; ) {
            // 已开始的元素、首元素，或前一个元素已开始时才推进
            if ((Integer) frameIndices.get(i) != -1 || i == 0
                    || (Integer) frameIndices.get(i - 1) > 0) {
                frameIndices.set(i, (Integer) frameIndices.get(i) + 1);

                // Clamping keeps a finished item at full height on later calls.
                if ((Integer) frameIndices.get(i) >= heights.size())
                    frameIndices.set(i, heights.size() - 1);

                int index = (int) frameIndices.get(i);
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();
                float h = bmp.getHeight() * (float) heights.get(index);
                float x = ((CoolItemModel) items.get(i)).getX();
                // A 30-pixel bitmap at index 0 is 0.0667 × 30 = 2 pixels high, with its top 1
                // above halfHeight.
                float y = halfHeight - h / 2;

                drawBitmapRect(canvas, bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                        new RectF(x, y, x + bmp.getWidth(), y + h));

                if (i == lastIndex && (Integer) frameIndices.get(i) == heights.size() - 1)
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
     * Nine height fractions rising to 1.0.
     */
    public void loadHeights() {
        heights.add(0.06666667f);
        heights.add(0.18666667f);
        heights.add(0.3f);
        heights.add(0.42000002f);
        heights.add(0.53333336f);
        heights.add(0.65333337f);
        heights.add(0.76666665f);
        heights.add(0.88666666f);
        heights.add(1.0f);
    }
}
