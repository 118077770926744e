/*
 * Swings every item left and right on a shared sine wave while scaling it by the cosine. Each
 * render call lowers the phase, and item i sits phaseStep further along the wave. Item 0's
 * horizontal position is tracked so that after one full swing render sets finished and returns
 * null.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

// 左右摆动并随余弦缩放
public class SwayEffect extends CoolRenderer {

    private float phaseStep = 0.5f;
    /**
     * Starting phase, lowered by phaseDecrement on each call.
     */
    private float phase = 5f;
    private float phaseDecrement = 0.1f;
    private float angle = 5f;
    private float cosine = 5f;

    public boolean finished = false;

    // 第一个元素x轴坐标
    private float firstY = -1f;
    /**
     * Set once item 0 moves right of its first recorded x.
     */
    private boolean turned = false;
    private float centerX = 0;

    public SwayEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        layoutItems();
        // Width 205 gives a centre of 100, so x spans 0 to 200.
        centerX = (width - 5) / 2;
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        phase -= phaseDecrement;

        for (int i = 0; i < items.size(); i++) {
            Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();

            angle = phase + i * phaseStep;
            cosine = (float) Math.cos(angle);

            // 左右摆动
            float x = (float) Math.ceil(centerX + centerX * Math.sin(angle));
            float y = (float) (halfHeight - bmp.getHeight() / 2);

            if (i == 0) {
                // -1 means item 0's starting x is not yet recorded.
                if (firstY == -1f) {
                    firstY = x;
                } else {
                    // 当前位置大于移动后的第一个元素，则标识转向
                    if (x > firstY)
                        turned = true;
                    // 转向行走过程中，当前位置小于第一个元素，则标识已经行走一个周期，即动画完成
                    if (turned && x <= firstY) {
                        finished = true;
                        // Callers receive null once the swing completes.
                        return null;
                    }
                }
            }
            // 根据余弦的值来计算比例。
            float scale = 1 + cosine * 0.5f;
            // The scale runs from 0.5 to 1.5; setScale then postTranslate scales about the origin
            // first, so the top-left corner lands at (x, y).
            Matrix matrix = new Matrix();
            //设置图片的放大比例
            matrix.setScale(scale, scale);
            //设置图片在底板的位置
            matrix.postTranslate(x, y);

            drawBitmapMatrix(canvas, bmp, matrix);
        }

        return bitmap;
    }
}
