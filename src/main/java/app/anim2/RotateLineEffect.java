/*
 * Spins the items of one line at a time about their own centres. The offset gives the rotation in
 * degrees and, counted in steps of ten, which line is shown.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

// 当前行的元素绕各自中心旋转
public class RotateLineEffect extends CoolRenderer {

    private int stepSize;

    public RotateLineEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount, int step) {
        super(model, inItems, pageWidth, pageHeight, lineCount);
        stepSize = step;
        layoutItems();
    }

    @Override
    // 逐间隔行旋转
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int angle = (int) offset;
        int step = (int) (angle / 10.0f);
        // line 当前行
        int line = step / stepSize + 1;

        for (int i = 0; i < items.size(); i++) {
            if (((CoolItemModel) items.get(i)).getLine() == line) {
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();

                float x = ((CoolItemModel) items.get(i)).getX() + bmp.getWidth() / 2;

                canvas.save();
                // Rotates by the raw float offset rather than the truncated angle, about the
                // item's horizontal centre at halfHeight; restore undoes it before the next item.
                canvas.rotate(offset, x, halfHeight);

                drawBitmap(canvas, bmp,
                        x - bmp.getWidth() / 2,
                        halfHeight - bmp.getHeight() / 2);

                canvas.restore();
            }
        }
        return bitmap;
    }
}
