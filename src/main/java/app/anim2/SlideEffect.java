/*
 * Slides the items of one line into place in sequence, using the offset as the line number. Each
 * render call steps every started item along the offsets table, and an item starts once the item
 * before it has passed its first frame. Each step shifts the bitmap by a scaled table entry,
 * ending on its laid-out position. finished is set when the line's last item reaches the last
 * entry, and reset must run before render.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// 按偏移轨迹移动
public class SlideEffect extends CoolRenderer {

    /**
     * Per-item entry indices, -1 until the item starts; unstarted items are not drawn.
     */
    private List frameIndices = new ArrayList();
    private List offsets = new ArrayList();
    /**
     * Scales both coordinates of every table entry.
     */
    private float offsetScale = 3f;

    public boolean finished = false;

    public SlideEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        loadOffsets();
        layoutItems();
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int line = (int)offset;
        int firstIndex = firstIndexOfLine(line);
        int lastIndex = lastIndexOfLine(line);

        // Trace: on the first call item 0 goes from -1 to 0 while item 1 waits; on the second call
        // item 0 reaches 1 earlier in the pass, so item 1 starts at 0. Each item lags its
        // predecessor by one call.
        for (int i = firstIndex; i <= lastIndex; ) {
            // 已开始的元素、首元素，或前一个元素已开始时才推进
            if ((int)frameIndices.get(i) != -1 || i == 0 ||
                    (int)frameIndices.get(i - 1) > 0) {
                frameIndices.set(i, (int)frameIndices.get(i) + 1);

                // Clamping keeps a finished item on the last entry.
                if ((int)frameIndices.get(i) >= offsets.size())
                    frameIndices.set(i, offsets.size() - 1);

                int index = (int)frameIndices.get(i);
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();

                // 左右移动
                drawBitmap(canvas, bmp,
                        ((CoolItemModel) items.get(i)).getX() - ((PointF)offsets.get(index)).x * offsetScale,
                        ((PointF)offsets.get(index)).y * offsetScale + halfHeight - bmp.getHeight() / 2);

                if (i == lastIndex && (int)frameIndices.get(i) == offsets.size() - 1)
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
     * 29 entries: x climbs to 0 while y swings up and down and returns to 0.
     */
    public void loadOffsets() {
        offsets.add(new PointF(-25f, 0f));
        offsets.add(new PointF(-24.1f, -0.5f));
        offsets.add(new PointF(-23.2f, -1f));
        offsets.add(new PointF(-22.35f, -1.5f));
        offsets.add(new PointF(-21.45f, -2f));
        offsets.add(new PointF(-20.55f, -2.5f));
        offsets.add(new PointF(-19.65f, -2f));
        offsets.add(new PointF(-18.75f, -1.5f));
        offsets.add(new PointF(-17.9f, -1f));
        offsets.add(new PointF(-17.0f, -0.5f));
        offsets.add(new PointF(-16.1f, 0f));
        offsets.add(new PointF(-15.2f, 0.5f));
        offsets.add(new PointF(-14.3f, 1f));
        offsets.add(new PointF(-13.45f, 1.5f));
        offsets.add(new PointF(-12.55f, 2f));
        offsets.add(new PointF(-11.65f, 2.5f));
        offsets.add(new PointF(-10.75f, 2f));
        offsets.add(new PointF(-9.85f, 1.5f));
        offsets.add(new PointF(-8.95f, 1f));
        offsets.add(new PointF(-8.05f, 0.5f));
        offsets.add(new PointF(-7.15f, 0f));
        offsets.add(new PointF(-6.25f, -0.4f));
        offsets.add(new PointF(-5.35f, -0.8f));
        offsets.add(new PointF(-4.5f, -1.2f));
        offsets.add(new PointF(-3.6f, -1.6f));
        offsets.add(new PointF(-2.7f, -2f));
        offsets.add(new PointF(-1.8f, -1.35f));
        offsets.add(new PointF(-0.9f, -0.65f));
        offsets.add(new PointF(0f, 0f));
    }
}
