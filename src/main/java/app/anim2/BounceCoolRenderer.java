/*
 * Lays the items out into centred lines, precomputes one vertical centre per frame from a damped
 * cosine, and on each render call advances the items of one line through that table, each item
 * starting one call after the one before it and drawn centred on its current value. reset fills
 * the per-item frame counters with -1 and render reads them, so reset has to run before the first
 * render. finished turns true when the line's last item reaches the final frame.
 */
package app.anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fk189.fkplayer.model.CoolItemModel;
import com.fk189.fkplayer.model.CoolModel;

import java.util.ArrayList;
import java.util.List;

public class BounceCoolRenderer extends CoolRenderer {
    /**
     * Vertical centre in pixels for each frame; frameIndexes holds each item's position in this
     * table, with -1 meaning not started.
     */
    private List offsets = new ArrayList();
    private List frameIndexes = new ArrayList();
    public boolean finished = false;

    public BounceCoolRenderer(CoolModel model, ArrayList items, int spacing, int width, int height, int frameCount) {
        super(model, items, width, height, spacing);
        this.finished = false;
        this.layoutItems();

        for(int i = 0; i < frameCount; ++i) {
            float step = (float)i;
            float total = (float)frameCount;
            // Progress runs from 0.1 toward 1 without reaching it: with frameCount 10, i=0 gives
            // 0.1 and i=9 gives 0.91.
            float progress = 0.1F + step * 0.9F / total;
            this.offsets.add(this.bounceOffset(progress));
        }

    }

    // Damped cosine: the vertical position settles at the middle of the area.
    private float bounceOffset(float progress) {
        double decay = Math.pow(2.718281828459045D, progress * -5.0D);
        float waveAmplitude = 30.0F * progress;
        // Worked case, height 100 and progress 0.1: decay is about 0.607 and cos(3) about -0.990,
        // so 100 - 50*(1+0.601) is about 20, far from the 50 it settles to.
        return (float)this.height - (float)this.halfHeight * (1.0F - (float)(decay * Math.cos((double)waveAmplitude)));
    }

    public Bitmap render(float progress) {
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.backgroundColor);
        int line = (int)progress;
        int first = this.firstIndexOfLine(line);
        int last = this.lastIndexOfLine(line);

        for(int i = first; i <= last; ++i) {
            // An item starts only once the previous one has started.
            if ((Integer)this.frameIndexes.get(i) == -1 && i != 0 && (i - 1 < 0 || (Integer)this.frameIndexes.get(i - 1) <= 0)) {
                continue;
            }

            this.frameIndexes.set(i, (Integer)this.frameIndexes.get(i) + 1);
            // Clamping holds a finished item on its last offset while later items catch up.
            if ((Integer)this.frameIndexes.get(i) >= this.offsets.size()) {
                this.frameIndexes.set(i, this.offsets.size() - 1);
            }

            int frameIndex = (Integer)this.frameIndexes.get(i);
            Bitmap meta = ((CoolItemModel)this.items.get(i)).getMeta();
            this.drawBitmap(canvas, meta, ((CoolItemModel)this.items.get(i)).getX(), (Float)this.offsets.get(frameIndex) - meta.getHeight() / 2);
            if (i == last && (Integer)this.frameIndexes.get(i) == this.offsets.size() - 1) {
                this.finished = true;
            }
        }

        return bitmap;
    }

    public void reset() {
        this.finished = false;

        for(int i = 0; i < this.items.size(); ++i) {
            this.frameIndexes.add(-1);
        }

    }
}
