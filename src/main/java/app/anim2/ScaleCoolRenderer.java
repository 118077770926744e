/*
 * Lays the items out into centred lines and, on each render call, steps the items of one line
 * through a 20-frame table that widens each bitmap to four times and squashes it to half height by
 * frame 9, then returns it to normal size by frame 19. Items start one call apart and hold their
 * last frame, and finished turns true once the line's last item reaches frame 19. reset must fill
 * the frame counters before render reads them.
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

public class ScaleCoolRenderer extends CoolRenderer {
    private List frameIndexes = new ArrayList();
    /**
     * scaleXs and scaleYs are read at the same index, so they need the same length; render clamps
     * to the size of scaleXs.
     */
    private List scaleXs = new ArrayList();
    private List scaleYs = new ArrayList();
    public boolean finished = false;

    public ScaleCoolRenderer(CoolModel model, ArrayList items, int spacing, int width, int height) {
        super(model, items, width, height, spacing);
        this.layoutItems();
        this.initScales();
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

            // Item k of a line starting at index 0 gets frame 0 on call k+1, since item k-1
            // advances earlier in the same loop: with five items, item 4 reaches frame 19, and
            // finished turns true, on call 24.
            this.frameIndexes.set(i, (Integer)this.frameIndexes.get(i) + 1);
            if ((Integer)this.frameIndexes.get(i) >= this.scaleXs.size()) {
                this.frameIndexes.set(i, this.scaleXs.size() - 1);
            }

            int frameIndex = (Integer)this.frameIndexes.get(i);
            Bitmap meta = ((CoolItemModel)this.items.get(i)).getMeta();
            float scaledWidth = (float)meta.getWidth() * (Float)this.scaleXs.get(frameIndex);
            float scaledHeight = (float)meta.getHeight() * (Float)this.scaleYs.get(frameIndex);
            // x centres the scaled width on the item. y centres the unscaled height, so the scaled
            // height hangs from that top.
            float x = ((CoolItemModel)this.items.get(i)).getX() + (float)(meta.getWidth() / 2) - scaledWidth / 2;
            float y = (float)(this.halfHeight - meta.getHeight() / 2);
            this.drawBitmapRect(canvas, meta, new Rect(0, 0, meta.getWidth(), meta.getHeight()), new RectF(x, y, x + scaledWidth, y + scaledHeight));
            if (i == last && (Integer)this.frameIndexes.get(i) == this.scaleXs.size() - 1) {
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

    public void initScales() {
        this.scaleXs.add(1.0F);
        this.scaleXs.add(1.3311689F);
        this.scaleXs.add(1.6688312F);
        this.scaleXs.add(2.0F);
        this.scaleXs.add(2.331169F);
        this.scaleXs.add(2.668831F);
        this.scaleXs.add(3.0000002F);
        this.scaleXs.add(3.331169F);
        this.scaleXs.add(3.6688313F);
        this.scaleXs.add(4.0F);
        this.scaleXs.add(3.7012987F);
        this.scaleXs.add(3.4025977F);
        this.scaleXs.add(3.0974028F);
        this.scaleXs.add(2.7987013F);
        this.scaleXs.add(2.5F);
        this.scaleXs.add(2.201299F);
        this.scaleXs.add(1.9025974F);
        this.scaleXs.add(1.5974027F);
        this.scaleXs.add(1.2987013F);
        this.scaleXs.add(1.0F);
        this.scaleYs.add(1.0F);
        this.scaleYs.add(0.94666666F);
        this.scaleYs.add(0.88666666F);
        this.scaleYs.add(0.8333333F);
        this.scaleYs.add(0.78F);
        this.scaleYs.add(0.72F);
        this.scaleYs.add(0.6666667F);
        this.scaleYs.add(0.61333334F);
        this.scaleYs.add(0.55333334F);
        this.scaleYs.add(0.5F);
        this.scaleYs.add(0.55333334F);
        this.scaleYs.add(0.6F);
        this.scaleYs.add(0.64666665F);
        this.scaleYs.add(0.7F);
        this.scaleYs.add(0.74666667F);
        this.scaleYs.add(0.8F);
        this.scaleYs.add(0.84666663F);
        this.scaleYs.add(0.9F);
        this.scaleYs.add(0.94666666F);
        this.scaleYs.add(1.0F);
    }
}
