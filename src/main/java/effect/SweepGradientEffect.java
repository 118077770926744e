/*
 * Paints each frame with a sweep gradient centered on the top-right corner (width, 0) and turns it
 * by percent degrees about that same point, so the colors fan out from the corner and rotate
 * around it. Style 0x69 uses a red, yellow, green, yellow, red sweep, and other styles use a full
 * rainbow. Both close on red, so the seam where the sweep meets itself does not show.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;

import com.fk189.fkplayer.constant.AppConst;

public class SweepGradientEffect extends ShaderEffect {
    private SweepGradient sweep;
    private Paint paint;
    private Matrix matrix;

    public SweepGradientEffect(int style, int width, int height) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        paint = new Paint();

        if (this.style == 0x69) {
            sweep = new SweepGradient(this.width, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.YELLOW, Color.RED}, null);
        } else {
            sweep = new SweepGradient(this.width, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null);
        }

        matrix = new Matrix();
    }

    public Bitmap renderFrame(float percent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);

        matrix.setRotate(percent, width, 0);
        sweep.setLocalMatrix(matrix);
        paint.setShader(sweep);
        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

}
