/*
 * Draws a repeating horizontal gradient that is shifted by percent and tilted by 30 degrees. Each
 * frame is painted on a bitmap wider than the target by height times tan(angle). The left
 * width-by-height part is then cut out and the wide bitmap recycled. Style 0x67 uses a red,
 * yellow, green, yellow, red band, and other styles use a full rainbow.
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

public class SlantGradientEffect extends ShaderEffect {
    private LinearGradient gradient;
    private Paint paint;
    private float angle;
    private int totalWidth;

    public SlantGradientEffect(int style, int width, int height) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        // 60/360 of pi radians is pi/6, which is 30 degrees, the same as the fixed rotation in
        // renderFrame. Its tangent is about 0.577, so height 100 adds 57 pixels and width 200
        // gives totalWidth 257.
        angle = 60.0f / 360.0f * (float) Math.PI;

        paint = new Paint();
        int tempSize = (int) (this.height * Math.tan(angle));
        totalWidth = this.width + tempSize;
        float length = scaleLength(this.width);

        if (this.style == 0x67) {
            gradient = new LinearGradient(0, 0, length, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.YELLOW, Color.RED}, null,
                    Shader.TileMode.REPEAT);
        } else {
            gradient = new LinearGradient(0, 0, length, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                            Color.MAGENTA, Color.RED}, null, Shader.TileMode.REPEAT);
        }
    }

    public Bitmap renderFrame(float percent) {
        Bitmap tempBitmap = Bitmap.createBitmap(totalWidth, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(tempBitmap);

        // A new Matrix each frame keeps offsets from adding up. The post calls shift the gradient
        // first and then rotate the shifted result about the origin.
        Matrix matrix = new Matrix();
        matrix.postTranslate(percent, 0);
        matrix.postRotate(30);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, totalWidth, height, paint);

        Bitmap bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, null, false);
        tempBitmap.recycle();
        return bitmap;
    }

}
