/*
 * Fills each frame with a vertical color gradient that repeats every scaleLength(height) pixels
 * and is moved by percent pixels. Style 0x68 uses a red, yellow, green, yellow, red band, and
 * other styles use a full rainbow. Each band ends on the color it starts with, so the repeats join
 * smoothly.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.fk189.fkplayer.constant.AppConst;

public class ScrollGradientEffect extends ShaderEffect {
    private LinearGradient gradient;
    private Paint paint;
    private Matrix matrix;

    public ScrollGradientEffect(int style, int width, int height) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        paint = new Paint();

        float length = scaleLength(this.height);

        if (this.style == 0x68) {
            gradient = new LinearGradient(0, 0, 0, length,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.YELLOW, Color.RED}, null,
                    Shader.TileMode.REPEAT);
        } else {
            gradient = new LinearGradient(0, 0, 0, length,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                            Color.MAGENTA, Color.RED}, null, Shader.TileMode.REPEAT);
        }

        matrix = new Matrix();
    }

    public Bitmap renderFrame(float percent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);

        // The offset is negated, so a growing percent moves the bands upward. setTranslate
        // replaces the previous offset rather than adding to it.
        matrix.setTranslate(0, 0 - percent);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

}
