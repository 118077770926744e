/*
 * Shows a fill-then-empty sequence of vertical blocks driven by two counters. renderFirstPhase
 * advances firstStep and draws blocks 0 to firstStep - 1. renderSecondPhase advances secondStep
 * and draws blocks secondStep to blocks - 1. render calls the first until all blocks are shown and
 * the second after that, so calling render alone walks through both phases.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

/**
 * Background SBS13 in two phases: first the area fills column block by column block from the
 * left, each block in its own colour; then the blocks empty again in the same order.
 */
public class TwoPhaseEffect extends ColorPalette {
    private int block;
    private int blocks;
    private int[] blockColors;
    private int firstStep = 0;
    private int secondStep = 0;
    private final Paint paint = new Paint();

    public TwoPhaseEffect(int width, int height, int depth, ContentModel model) {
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

    @Override
    protected void initialize() {
        super.initialize();
        // An eighth of the shorter side, at least 1 px, with blocks rounding the width up: 64 x 32
        // gives 4 px blocks and 16 of them.
        block = Math.max(1, Math.min(width, height) / 8);
        blocks = (width + block - 1) / block;
        blockColors = new int[blocks];
        for (int i = 0; i < blocks; i++)
            blockColors[i] = randomColors ? nextColor() : color;
        paint.setStyle(Paint.Style.FILL);
    }

    public boolean isFirstPhaseFinished() {
        return firstStep >= blocks;
    }

    public boolean isSecondPhaseFinished() {
        return secondStep >= blocks;
    }

    private Bitmap draw(int from, int to) {
        Bitmap bmp = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmp);
        // The i < blocks test clips the range when firstStep has run past the block count; an
        // empty range gives a blank frame.
        for (int i = from; i < to && i < blocks; i++) {
            paint.setColor(blockColors[i]);
            // The last block is cut at width when the width is not a multiple of block.
            canvas.drawRect(i * block, 0, Math.min(width, (i + 1) * block), height, paint);
        }
        return bmp;
    }

    /** The next frame of the filling phase. */
    public Bitmap renderFirstPhase() {
        firstStep++;
        return draw(0, firstStep);
    }

    /** The next frame of the emptying phase. */
    public Bitmap renderSecondPhase() {
        secondStep++;
        return draw(secondStep, blocks);
    }

    @Override
    public Bitmap render() {
        // With 16 blocks, calls 1 to 16 fill and calls 17 to 32 empty, and call 32 is already
        // blank. Nothing resets the steps, so every later call is blank too.
        return isFirstPhaseFinished() ? renderSecondPhase() : renderFirstPhase();
    }
}
