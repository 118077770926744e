/*
 * Renders a clock face and its three hands as bitmaps for a ClockView subclass. The face is the
 * image whose resource name is the content model's name, drawn as a size-by-size square centred in
 * a transparent width-by-height bitmap. Each hand is a size-by-size bitmap. If a resource named by
 * a prefix plus the number parsed from the model name exists, it is stretched over that bitmap;
 * otherwise a coloured rectangle is drawn pointing up from the centre. Hand colours come from
 * clockModel, which the constructor may overwrite before init() runs.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;

import app.util.BitmapUtils;
import app.util.FileHelper;

public class ClockFace extends ClockView {

    /**
     * Serves as both the face image's resource name and the source of the number in the hand image
     * names.
     */
    private String modelName;

    public ClockFace(Context context, ContentModel contentModel, ClockModel clockModel, int width, int height, boolean isRandom) {
        super(context, contentModel, clockModel, width, height, isRandom);
        modelName = contentModel.getName();

        if (isRandom) {
            this.clockModel.setCenterRGB(0xFFFF0000);
            this.clockModel.setHourPointRGB(0xFFFF0000);
            this.clockModel.setMinutePointRGB(0xFF00FF00);
            this.clockModel.setSecondPointRGB(0xFFFFFF00);
        }

        // init() runs only after modelName and any colour overrides are set.
        init();

    }

    /**
     * Maps the whole image onto a size-by-size square centred in the view; e.g. width 200, height
     * 100, size 80 gives the square from 60,10 to 140,90. A null bitmap draws nothing.
     */
    private void drawCenteredImage(Canvas canvas, String filePath) {
        Bitmap bitmap = BitmapUtils.loadBitmap(filePath, context, 1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2),
                    paint);
        }
    }

    /**
     * Stretches the whole image over 0,0 to size,size, which is the full extent of a hand bitmap.
     */
    private void drawScaledImage(Canvas canvas, String filePath) {
        Bitmap bitmap = BitmapUtils.loadBitmap(filePath, context, 1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, size, size),
                    paint);
        }
    }

    /**
     * Reads the digits between index 3 and the first dot, e.g. "ABC12.png" gives pos 5, substring
     * "12", result 12. Returns -1 when there is no dot or the dot sits at index 3 or earlier. Text
     * that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private int parseIndex() {
        int pos = modelName.indexOf(".");
        int index = -1;
        if (pos <= 3)
            return index;

        String str = modelName.substring(3, pos);
        index = Integer.parseInt(str);

        return index;
    }

    @Override
    public Bitmap createHourHand() {

        Bitmap bitmap = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // A -1 from parseIndex gives the name "SLPH-1.png".
        String fileName = "SLPH" + parseIndex() + ".png";
        String path = BitmapUtils.getResourcePath(fileName, context);

        if (FileHelper.fileExists(path)) {
            drawScaledImage(canvas, path);
        }
        else {
            // Half the radius, at least 1 pixel; e.g. radius 100 gives 50, against about 56 for
            // the minute hand and 71 for the second hand.
            float hPointerLength = radius * 2.5f / 5;
            if (hPointerLength < 1) hPointerLength = 1;

            // 时针
            int w = (int)(scale * 0.3f * 2);
            // The width is scale times 0.6, truncated to int, with a minimum of 4 pixels.
            if (w < 4) w = 4;

            setPaintColor(paint, (int)clockModel.getHourPointRGB());

            // Runs from the centre upward, so the hand points to twelve o'clock; w / 2.0f keeps
            // the half width fractional when w is odd.
            canvas.drawRect(size / 2 - w / 2.0f, size / 2 - hPointerLength, size / 2 + w / 2.0f, size / 2, paint);
        }

        return bitmap;
    }

    @Override
    public Bitmap createMinuteHand() {
        Bitmap bitmap = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        String fileName = "SLPM" + parseIndex() + ".png";
        String path = BitmapUtils.getResourcePath(fileName, context);

        if (FileHelper.fileExists(path)) {
            drawScaledImage(canvas, path);
        }
        else {
            // Radius times 2.5/4.5, about 0.56 of the radius; width is scale times 0.4, at least 3
            // pixels.
            float mPointerLength = radius * 2.5f / 4.5f;
            if (mPointerLength < 1) mPointerLength = 1;

            float w = scale * 0.2f * 2;
            if (w < 3) w = 3;

            setPaintColor(paint, (int)clockModel.getMinutePointRGB());

            canvas.drawRect(size / 2 - w / 2, size / 2 - mPointerLength, size / 2 + w / 2, size / 2, paint);
        }

        return bitmap;
    }

    @Override
    public Bitmap createSecondHand() {
        Bitmap bitmap = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        String fileName = "SLPS" + parseIndex() + ".png";
        String path = BitmapUtils.getResourcePath(fileName, context);

        if (FileHelper.fileExists(path)) {
            drawScaledImage(canvas, path);
        }
        else {
            // The longest hand at about 0.71 of the radius and the thinnest, at scale times 0.2
            // with a minimum of 2 pixels.
            float sPointerLength = radius * 2.5f / 3.5f;
            if (sPointerLength < 1) sPointerLength = 1;

            float w = scale * 0.1f * 2;
            if (w < 2) w = 2;

            setPaintColor(paint, (int)clockModel.getSecondPointRGB());
            canvas.drawRect(size / 2 - w / 2, size / 2 - sPointerLength, size / 2 + w / 2, size / 2, paint);

            // The centre cap is drawn over the hand only in this fallback branch; an image-based
            // second hand gets no cap here.
            drawCenter(canvas);
        }

        return bitmap;
    }

    protected void drawContent(Canvas canvas) {
        String path = BitmapUtils.getResourcePath(modelName, context);
        drawCenteredImage(canvas, path);
    }

    /**
     * Starts from a new transparent bitmap, so everything outside the centred face stays
     * transparent.
     */
    public Bitmap renderFace() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000);

        drawContent(canvas);

        return bitmap;
    }

}
