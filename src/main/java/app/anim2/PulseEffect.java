/*
 * Pulses the items of one line in sequence, using the offset as the line number. Each render call
 * moves every started item one frame through scales, and an item starts once the item before it
 * has passed its first frame. Each bitmap keeps its width but is stretched vertically by its
 * frame's multiple, centred on halfHeight. finished is set when the line's last item reaches the
 * last frame. reset must run first so that frameIndices has an entry per item.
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

// "脉冲"
public class PulseEffect extends CoolRenderer {

    /**
     * -1 marks an item not yet started; such an item is not drawn.
     */
    private List frameIndices = new ArrayList();
    private List scales = new ArrayList();

    public boolean finished = false;

    public PulseEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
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

        for (int i = firstIndex; i <= lastIndex; ) {
            // 已开始的元素、首元素，或前一个元素已开始时才推进
            if ((Integer) frameIndices.get(i) != -1 || i == 0
                    || (Integer) frameIndices.get(i - 1) > 0) {
                frameIndices.set(i, (Integer) frameIndices.get(i) + 1);

                // Holds the counter on the final frame, multiple 1.0, once the sequence is done.
                if ((Integer) frameIndices.get(i) >= scales.size())
                    frameIndices.set(i, scales.size() - 1);

                int index = (int) frameIndices.get(i);
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();
                float h = bmp.getHeight() * (float) scales.get(index);
                float x = ((CoolItemModel) items.get(i)).getX();
                // A 20-pixel bitmap at index 3 (multiple 6.0) is 120 high, with its top 60 above
                // halfHeight.
                float y = halfHeight - h / 2;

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
     * 18 height multiples, starting and ending at 1.0, with a peak of 6.0.
     */
    public void loadScales() {
        scales.add(1.0f);
        scales.add(2.6666667f);
        scales.add(4.3333335f);
        scales.add(6.0f);
        scales.add(3.3866665f);
        scales.add(0.7733334f);
        scales.add(1.0133333f);
        scales.add(1.2533333f);
        scales.add(1.0866666f);
        scales.add(0.9133333f);
        scales.add(1.0133333f);
        scales.add(1.12f);
        scales.add(1.0333333f);
        scales.add(0.94666666f);
        scales.add(1.0066667f);
        scales.add(1.0666667f);
        scales.add(1.0333333f);
        scales.add(1.0f);
    }
}
