/*
 * Renders a rotating, tiled image texture as a sequence of frames. The constructor loads SCS5.png
 * through BitmapUtils, scales it to a square big enough to cover a tile at any rotation, and wraps
 * it in a repeating BitmapShader. renderFrame rotates that shader by percent degrees, cuts a tile
 * from the painted square and scales it to width by height. If the image fails to load, texture
 * and shader stay null and every frame is a blank bitmap.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import app.util.BitmapUtils;

import com.fk189.fkplayer.constant.AppConst;

public class BitmapRepeatEffect extends ShaderEffect {
    private BitmapShader shader;
    private Paint paint;
    private Bitmap texture = null;
    private Matrix matrix;
    private int tileWidth, tileHeight;

    public BitmapRepeatEffect(int style, int width, int height, Context context) {
        super();
        this.style = style;
        this.width = width;
        this.height = height;

        paint = new Paint();
        matrix = new Matrix();

        String imageName = "SCS5.png";

        String imagePath = BitmapUtils.getResourcePath(imageName, context);
        Bitmap tempBitmap = BitmapUtils.loadBitmap(imagePath, context, 1);
        if(tempBitmap == null)
            return;

        tileWidth = this.width;
        tileHeight = this.height;

        // The tile keeps the target aspect ratio, but its longer side is capped at 512: 1024x256
        // becomes 512x128, while 300x200 is kept as is.
        if (tileWidth <= 512 && tileHeight <= 512)
            tileWidth = this.width;
        else {
            if (tileWidth >= tileHeight) {
                tileWidth = 512;
                tileHeight = (512 * this.height) / this.width;
            } else {
                tileHeight = 512;
                tileWidth = (512 * this.width) / this.height;
            }
        }

        // The texture must cover the tile at any rotation, so it is sized from the tile diagonal.
        while (texture == null) {
            // For a 512x128 tile the diagonal is about 527.8, so the square side is (int) (2 *
            // 528.8) = 1057.
            int ratio = (int) (float) (2 * (Math.sqrt(tileWidth * tileWidth + tileHeight * tileHeight) + 1));
            texture = Bitmap.createScaledBitmap(tempBitmap, ratio, ratio, false);
        }

        shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Nothing after this point reads the decoded source, only the scaled texture, so the
        // source is recycled here.
        tempBitmap.recycle();
    }

    public Bitmap renderFrame(float percent) {
        if (texture == null || shader == null)
            return Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Bitmap tempBitmap = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(tempBitmap);

        // percent is an angle in degrees. setRotate replaces the previous rotation, so each
        // frame's angle is absolute rather than added to the last one.
        matrix.setRotate(percent, texture.getWidth() / 2, texture.getHeight() / 2);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRect(0, 0, texture.getWidth(), texture.getHeight(), paint);

        int offX = (texture.getWidth() / 2 - tileWidth / 2);
        int offY = (texture.getWidth() / 2 - tileHeight);
        Bitmap tile = Bitmap.createBitmap(tempBitmap, offX, offY, tileWidth, tileHeight, null, false);

        Bitmap bitmap = tile;
        if (tileWidth != width || tileHeight != height)
            bitmap = Bitmap.createScaledBitmap(tile, width, height, false);

        tempBitmap.recycle();
        return bitmap;
    }

}
