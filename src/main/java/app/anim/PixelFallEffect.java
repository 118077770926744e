/*
 * Draws falling pixel trails on a square grid whose cell size comes from pixelSize. initialize
 * gives each column a random starting row and a colour. render moves every head down one row per
 * call from the shared frame counter and draws a fading trail above it, wrapping at the bottom.
 * computeFrameCount is both the row count used here and the loop length callers are told.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.util.Random;

/**
 * Background SBS6: in every column a short trail of pixels falls down and comes back in at the
 * top. All trails move one step per frame, so after computeFrameCount frames they are back where
 * they started and the frames loop.
 */
public class PixelFallEffect extends ColorPalette {
    private int pixel;
    private int[] offsets;
    private int[] columnColors;
    private int frame = 0;
    private final Paint paint = new Paint();

    public PixelFallEffect(int width, int height, int depth, ContentModel model) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        if (model.getRandomColor()) {
            randomColors = true;
        } else {
            randomColors = false;
            color = model.getColor();
        }
        shape.setFromModel(model);
        initialize();
    }

    private static int pixelSize(int width, int height) {
        // One sixteenth of the shorter side, never below 1 px; 64 x 32 gives 2.
        return Math.max(1, Math.min(width, height) / 16);
    }

    /** One full fall of a pixel: the height in pixel steps. */
    public static int computeFrameCount(int width, int height) {
        int p = pixelSize(width, height);
        // Rounds up so a partial bottom row still counts; 64 x 32 gives 16 rows. The canvas clips
        // the parts of cells that fall past the bitmap edge.
        return Math.max(1, (height + p - 1) / p);
    }

    @Override
    protected void initialize() {
        super.initialize();
        pixel = pixelSize(width, height);
        int columns = (width + pixel - 1) / pixel;
        int rows = computeFrameCount(width, height);
        offsets = new int[columns];
        columnColors = new int[columns];
        Random r = new Random();
        for (int i = 0; i < columns; i++) {
            // Random start rows put the columns out of step with each other; offsets stay in 0 to
            // rows - 1.
            offsets[i] = r.nextInt(rows);
            columnColors[i] = randomColors ? nextColor() : color;
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public Bitmap render() {
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmp);
        int rows = computeFrameCount(width, height);
        // A quarter of the rows, at least 2: 16 rows give a trail of 4.
        int trail = Math.max(2, rows / 4);
        for (int i = 0; i < offsets.length; i++) {
            int head = (offsets[i] + frame) % rows;
            for (int t = 0; t < trail; t++) {
                // Adding rows before the modulo keeps the result non-negative when the trail wraps
                // past the top.
                int row = (head - t + rows) % rows;
                // The trail fades towards its tail.
                paint.setColor(columnColors[i]);
                // setAlpha must follow setColor, which replaces the alpha too. With a trail of 4
                // the alphas are 255, 191, 127 and 63.
                paint.setAlpha(255 * (trail - t) / trail);
                canvas.drawRect(i * pixel, row * pixel, (i + 1) * pixel, (row + 1) * pixel, paint);
            }
        }
        frame++;
        return bmp;
    }
}
