/*
 * Fills each frame with one flat color taken in turn from a table of 20 fully saturated hues,
 * starting again at the first after the last. The percent argument is not used.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fk189.fkplayer.constant.AppConst;

public class ColorCycleEffect extends ShaderEffect {
    private int[] colors;
    private Paint paint;
    private float hue = 360.0f;
    private int index = 0;

    public ColorCycleEffect(int style, int width, int height) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        paint = new Paint();

        // Style 0x65 starts the table at hue 120 instead of 360.
        if (this.style == 0x65)
            hue = 120.0f;

        colors = new int[20];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
            // Each step lowers the hue by a twentieth of its current value: 360, 342, 324.9 and so
            // on.
            hue = hue - hue / colors.length;
        }
    }

    public Bitmap renderFrame(float percent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);

        if (index >= colors.length)
            index = 0;
        paint.setColor(colors[index]);
        index++;
        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }

}
