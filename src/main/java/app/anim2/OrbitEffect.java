/*
 * Moves the items of one line into place along a short path, using the offset as the line number.
 * Each render call advances every started item one point along orbitPoints, and an item starts
 * only once its predecessor has passed its first frame. Each item is rotated about its draw point.
 * finished is set when the line's last item reaches the last point, and reset must run before
 * render.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// "轨道 移动or变形
public class OrbitEffect extends CoolRenderer {

    /**
     * Per-item point indices, -1 until the item starts; unstarted items are skipped.
     */
    private List frameIndices = new ArrayList();
    private List orbitPoints = new ArrayList();
    /**
     * Multiplier applied to both coordinates of every orbit point.
     */
    private float scale = 3.0f;

    public boolean finished = false;

    public OrbitEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        loadOrbit();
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

        for (int i = firstIndex; i <= lastIndex; ) {
            // 已开始的元素、首元素，或前一个元素已开始时才推进
            if ((int)frameIndices.get(i) != -1 || i == 0 ||
                    (int)frameIndices.get(i - 1) > 0) {
                frameIndices.set(i, (int)frameIndices.get(i) + 1);

                if ((int)frameIndices.get(i) >= orbitPoints.size())
                    frameIndices.set(i, orbitPoints.size() - 1);

                int index = (int)frameIndices.get(i);
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();

                // Point 0 puts the item 17.8 × 3 = 53.4 pixels right of its laid-out x; the last
                // point, (0, 0), lands it exactly there.
                float x = ((CoolItemModel) items.get(i)).getX() + ((PointF)orbitPoints.get(index)).x * scale;
                float y = ((PointF)orbitPoints.get(index)).y * scale + halfHeight - bmp.getHeight() / 2;
                // 旋转
                canvas.save();
                // The angle is 270 degrees at index 0 and 10 more per point, reaching 360 at index
                // 9, the last point. The pivot is the same point passed to drawBitmap, and
                // save/restore keep the turn off other items.
                canvas.rotate(270 + index * 10, x, y);
                drawBitmap(canvas, bmp, x, y);
                canvas.restore();

                if (i == lastIndex && (int)frameIndices.get(i) == orbitPoints.size() - 1)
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
     * Ten points, ending at the origin.
     */
    public void loadOrbit() {
        orbitPoints.add(new PointF(17.8f, 0.8f));
        orbitPoints.add(new PointF(16.45f, -3.5f));
        orbitPoints.add(new PointF(14.9f, -1.4f));
        orbitPoints.add(new PointF(13.15f, -5.3f));
        orbitPoints.add(new PointF(11.0f, -6.7f));
        orbitPoints.add(new PointF(8.35f, -7.1f));
        orbitPoints.add(new PointF(5.8f, -6f));
        orbitPoints.add(new PointF(3.7f, -4.15f));
        orbitPoints.add(new PointF(2.1f, -1.95f));
        orbitPoints.add(new PointF(0f, 0f));
    }
}
