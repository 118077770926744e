/*
 * Draws one line of items per frame and lays a rotating glow over each item for five frames,
 * stepping through the angles table once per call. The glow is a single bitmap built in the
 * constructor from four gradient pie wedges sized from the first item's height. Each item's
 * counter in frameCounts starts one frame after the previous item's. finished turns true when the
 * line's last item reaches the final angle. reset() must run before render().
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

public class GlowSpinAnimation extends CoolRenderer {
    /**
     * Per-item counters: -1 before the item starts, then an index into angles, held at the last
     * index.
     */
    private List frameCounts = new ArrayList();
    private Bitmap glowBitmap;
    private List angles = new ArrayList();

    public boolean finished = false;

    public GlowSpinAnimation(CoolModel coolModel, ArrayList cacheBitmaps, int ledWidth, int ledHeight, int midLine) {
        super(coolModel, cacheBitmaps, ledWidth, ledHeight, midLine);
        layoutItems();
        initAngles();
        createGlowBitmap();
    }

    /**
     * Builds a square twice the first item's height, e.g. 32x32 for a 16 px item, so items must
     * hold at least one entry. Four 50-degree wedges start at 0, 90, 180 and 270 degrees.
     */
    private void createGlowBitmap() {
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setColor(Color.RED);

        CoolItemModel item = (CoolItemModel) items.get(0);

        int height = item.getMeta().getHeight();
        int dim = height * 2;

        glowBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(glowBitmap);

        float radius = height;
        RectF rect = new RectF(0, 0, 2*radius, 2*radius);

        // The gradient radius equals the item height, so it runs from white at the centre to
        // transparent exactly at the wedges' rim.
        Shader shader = new RadialGradient(rect.centerX(), rect.centerY(), radius, new int[]{Color.WHITE, 0}, null, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        float sweep = 50;
        canvas.drawArc(rect, 0, sweep, true, paint);
        canvas.drawArc(rect, 90, sweep, true, paint);
        canvas.drawArc(rect, 180, sweep, true, paint);
        canvas.drawArc(rect, 270, sweep, true, paint);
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
            boolean drawGlow = true;
            // When the counter passes the last angle, it is held at index 4 and the glow is
            // dropped. Each item therefore shows the glow on exactly five frames (288 down to 0)
            // and is then drawn plain.
            if ((Integer) frameCounts.get(i) >= angles.size()) {
                frameCounts.set(i, angles.size()-1);
                drawGlow = false;
            }

            int count = (Integer) frameCounts.get(i);
            Bitmap bm = ((CoolItemModel) items.get(i)).getMeta();
            float x = ((CoolItemModel) items.get(i)).getX();
            int y = halfHeight - bm.getHeight() / 2;
            drawBitmap(canvas, bm, x, y);

            if (drawGlow) {
                float angle = (Float) angles.get(count);

                canvas.save();
                // Pivot and glow share the item's horizontal centre on the mid line: a 20 px item
                // at x=100 with a 32 px glow pivots at 110, and the glow's left edge is 94.
                canvas.rotate(angle, x + bm.getWidth() / 2, halfHeight);
                drawBitmap(canvas, glowBitmap, x + bm.getWidth() / 2 - glowBitmap.getWidth() / 2, halfHeight - glowBitmap.getHeight() / 2);

                canvas.restore();
            }

            // This is set on the frame the last item shows angle 0, one frame before its glow
            // disappears.
            if (i == lastIndex && (Integer) frameCounts.get(i) == angles.size() - 1)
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
     * Five angles, falling by 72 degrees per frame.
     */
    public void initAngles() {
        angles.add(288f);
        angles.add(216f);
        angles.add(144f);
        angles.add(72f);
        angles.add(0f);
    }
}
