/*
 * Draws concentric stroked rings, each ring as wide as the gap after it, all shifted by one offset
 * that grows with the frame counter. initialize fixes the ring width and one colour per ring.
 * render computes each ring's radius from its index and the shift, so the picture depends only on
 * the frame number and those settings.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Background SBS4/SBS5: concentric rings around the centre that move outwards (variant 0) or
 * inwards (variant 1). One ring width is covered in 36 frames, so the frames loop seamlessly.
 */
public class RingEffect extends ColorPalette {
    private static final int FRAMES = 36;
    private final int variant;
    private int frame = 0;
    private int ringWidth;
    private int[] ringColors;
    private final Paint paint = new Paint();

    public RingEffect(int width, int height, int depth, int variant, ContentModel model) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.variant = variant;
        if (model.getRandomColor()) {
            randomColors = true;
        } else {
            randomColors = false;
            color = model.getColor();
        }
        shape.setFromModel(model);
        initialize();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // An eighth of the shorter side, at least 2 px; 64 x 32 gives 4.
        ringWidth = Math.max(2, Math.min(width, height) / 8);
        // Enough rings that the outermost lies beyond this corner distance at every shift, so no
        // uncovered band shows at the edge. Example: 64 x 32 gives ceil(35.78) = 36, and 36 / 4 +
        // 3 = 12 rings.
        int maxRadius = (int) Math.ceil(Math.hypot(width / 2.0, height / 2.0));
        // Two rings per colour step: one coloured, one dark.
        int count = maxRadius / ringWidth + 3;
        ringColors = new int[count];
        for (int i = 0; i < count; i++)
            ringColors[i] = randomColors ? nextColor() : color;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
    }

    @Override
    public Bitmap render() {
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmp);
        // Grows from 0 to just under two ring widths over FRAMES frames; variant 1 runs it
        // backwards so the rings move inwards.
        float shift = (float) (frame % FRAMES) * 2 * ringWidth / FRAMES;
        if (variant == 1)
            shift = 2 * ringWidth - shift;
        paint.setStrokeWidth(ringWidth);
        float cx = width / 2f, cy = height / 2f;
        for (int i = 0; i < ringColors.length; i++) {
            // The stroke is centred on r, so ring i covers radii from (2i - 2) * ringWidth + shift
            // up to one ringWidth further. Example: width 4 and shift 2 put ring 1 at r = 4,
            // covering 2 to 6, while ring 0 comes out at -4 and is skipped.
            float r = i * 2 * ringWidth + shift - 2 * ringWidth + ringWidth / 2f;
            if (r <= 0)
                continue;
            paint.setColor(ringColors[i]);
            canvas.drawCircle(cx, cy, r, paint);
        }
        frame++;
        return bmp;
    }
}
