/*
 * Wipes in the items of one line at a time. The offset selects both the line and a frame within
 * it. Each item on that line shows only its right-hand part, whose width grows from nothing to the
 * full bitmap across the widths table.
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

// 擦除
public class ClipWipeEffect extends CoolRenderer {

    // 被裁剪的宽度比例
    private List widths = new ArrayList();
    /**
     * Frames per line. It must be nonzero, and no more than the 15 entries of widths, because the
     * frame indexes that list.
     */
    private int frameCount = 0;

    public ClipWipeEffect(CoolModel model, ArrayList inItems, int pageWidth, int pageHeight, int lineCount, int inFrames) {
        super(model, inItems, pageWidth, pageHeight, lineCount);

        frameCount = inFrames;
        layoutItems();
        loadWidths();
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int angle = (int) offset;
        int line = (angle / frameCount) + 1;
        int frame = angle % frameCount;

        for (int i = 0; i < items.size(); i++) {
            if (((CoolItemModel) items.get(i)).getLine() == line) {
                Bitmap bmp = ((CoolItemModel) items.get(i)).getMeta();
                // Visible width: a 100-pixel bitmap at frame 7 gives 100 × (1 − 0.5032468) ≈ 49.7,
                // and the source rect takes its rightmost pixels; frame 0 gives 0.
                float w = bmp.getWidth() * (1 - (float) widths.get(frame));

                float x = ((CoolItemModel) items.get(i)).getX();
                float y = halfHeight - bmp.getHeight() / 2;

                // 裁剪
                drawBitmapRect(canvas, bmp, new Rect((int) (bmp.getWidth() - w), 0, bmp.getWidth(), bmp.getHeight()),
                        new RectF(x, y, x + w, y + bmp.getHeight()));
            }
        }

        return bitmap;
    }

    /**
     * Appends 15 fractions from 1.0 down to 0; the constructor calls it once.
     */
    public void loadWidths() {
        widths.add(1.0f);
        widths.add(0.9350649f);
        widths.add(0.8636364f);
        widths.add(0.7922078f);
        widths.add(0.71428573f);
        widths.add(0.6461039f);
        widths.add(0.5746754f);
        widths.add(0.5032468f);
        widths.add(0.4318182f);
        widths.add(0.36038962f);
        widths.add(0.28896102f);
        widths.add(0.21428572f);
        widths.add(0.14285715f);
        widths.add(0.071428575f);
        widths.add(0f);
    }
}
