/*
 * Moves one line of items at a time along a sine wave. The constructor samples inStep wave heights
 * around the vertical centre, and render uses the offset to choose the active line. It places each
 * item of that line at a sample shifted by the item's index, so neighbouring items sit at
 * successive phases.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

// "正弦波动效果 规则图形运动
public class CircleEffect extends CoolRenderer {

    /**
     * One y value per step, inStep entries in all; render wraps its indices into this range.
     */
    private List yPositions = new ArrayList();
    private int amplitude;
    private int count;

    public CircleEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount, int inStep) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        // Integer division, so lineCount 10 gives an amplitude of 2.
        amplitude = lineCount / 4;
        layoutItems();

        count = inStep;

        // 每步 10 度（弧度）
        for (int i = 0; i < inStep; i++) {
            yPositions.add(waveY((float) (i * 0.17453292519943295)));
        }
    }

    private float waveY(float angle) {
        return (float) (halfHeight + amplitude*Math.sin(angle));
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int angle = (int) offset;
        int line = (angle / count) + 1;

        for (int i = 0; i < items.size(); i++) {
            if (((CoolItemModel) items.get(i)).getLine() == line) {
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();

                float x = ((CoolItemModel) items.get(i)).getX();
                // The item index shifts the phase: offset 40, i 3 and 36 samples give 43, which
                // wraps to 7.
                int index = angle + i;
                if (Integer.valueOf(index) >= yPositions.size())
                    index = index % yPositions.size();

                // Centres the bitmap on the sample; bmp.getHeight() / 2 is integer division.
                float y = (float)yPositions.get(index) - bmp.getHeight() / 2;

                drawBitmap(canvas, bmp, x, y);
            }
        }

        return bitmap;
    }
}
