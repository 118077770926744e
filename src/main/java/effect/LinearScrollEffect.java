/*
 * Fills each frame with a horizontal color gradient that repeats every scaleLength(width) pixels
 * and is shifted right by percent pixels. Style 0x66 gives a red, yellow, green, yellow, red band,
 * and any other style gives a full rainbow. Both bands begin and end in red, so repeated copies
 * join without a visible edge.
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

public class LinearScrollEffect extends ShaderEffect {
    private LinearGradient gradient;
    private Paint paint;
    private Matrix matrix;

    public LinearScrollEffect(int style, int width, int height) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        paint = new Paint();

        float length = scaleLength(this.width);

        if (this.style == 0x66) {
            gradient = new LinearGradient(0, 0, length, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.YELLOW, Color.RED}, null,
                    Shader.TileMode.REPEAT);
        } else {
            gradient = new LinearGradient(0, 0, length, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                            Color.MAGENTA, Color.RED}, null, Shader.TileMode.REPEAT);
        }

        matrix = new Matrix();
    }

    public Bitmap renderFrame(float percent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);

        // setTranslate replaces the earlier offset, so the shift depends only on this frame's
        // percent. Because the gradient repeats, a shift of one full period looks the same as no
        // shift.
        matrix.setTranslate(percent, 0);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

}
