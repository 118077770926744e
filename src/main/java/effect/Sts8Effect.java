/*
 * render builds a new bitmap for each offset. It fills the background, takes the line and the step
 * within that line from the whole part of offset, and draws only that line's characters at their x
 * position and an eased y. Other lines are not drawn.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.anim2.CoolRenderer;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;

/**
 * Cool text effect STS8: line by line, the characters of the line drop in from above the area and
 * come to rest on the middle line, each one frame after the previous one. frames is the number of
 * frames per line; frame f shows line f / frames + 1.
 */
public class Sts8Effect extends CoolRenderer {
    private final int frames;

    public Sts8Effect(CoolModel model, ArrayList items, int width, int height, int spacing, int frames) {
        super(model, items, width, height, spacing);
        // Kept at 1 or more so the division and remainder in render never divide by zero.
        this.frames = Math.max(1, frames);
        layoutItems();
    }

    @Override
    public Bitmap render(float offset) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        int frame = (int) offset;
        int line = frame / frames + 1;
        int step = frame % frames;
        int first = firstIndexOfLine(line);
        int last = lastIndexOfLine(line);
        // The last character must land on the last frame, so the drop time shrinks with the count.
        int fall = Math.max(1, frames - 1 - (last - first));

        // For example, with frames 10 and a four-character line, fall is 6 and character k starts
        // at step k. The last character starts at step 3 and comes to rest at step 9.
        for (int i = first; i <= last; i++) {
            CoolItemModel item = (CoolItemModel) items.get(i);
            if (item.getLine() != line)
                continue;
            Bitmap meta = item.getMeta();
            float restY = halfHeight - meta.getHeight() / 2;
            float t = Math.min(1f, Math.max(0f, (float) (step - (i - first)) / fall));
            // Eased: fast at first, slowing down as it lands.
            float y = -meta.getHeight() + (restY + meta.getHeight()) * (1 - (1 - t) * (1 - t));
            drawBitmap(canvas, meta, item.getX(), y);
        }
        return bitmap;
    }
}
