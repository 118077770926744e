/*
 * Draws a sensor reading as a row of prepared bitmaps. Three bitmaps are loaded by index from the
 * bitmap directory: index 0 is a strip of 15 glyphs, 1 is the unit and 2 is the text label.
 * updateLayout looks up the three fonts by ID and then recomputes the heights and the spacing.
 * draw either renders the sensor into its own bitmap and masks it with a text-effect frame, or
 * paints straight onto the caller's canvas through drawStandard.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import app.database.FontDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.SensorModel;

import java.io.File;

public abstract class SensorRenderer extends FkObject {
    private SensorModel sensor = null;
    private FontModel contentFont = null;
    private Typeface contentTypeface = Typeface.DEFAULT;
    private FontModel unitFont = null;
    private Typeface unitTypeface = Typeface.DEFAULT;
    private FontModel textFont = null;
    private Typeface textTypeface = Typeface.DEFAULT;
    public int maxHeight = 0;
    public int contentHeight = 0;
    public int unitHeight = 0;
    public int textHeight = 0;

    /**
     * The space width is the smallest of one glyph cell, the unit width and the text width, and
     * each height records its own bitmap. For example, a 300-pixel strip gives cells of 20, so
     * with a unit of 24 and text of 60 the space is 20.
     */
    public  void updateSpaceWidth(){
        this.maxHeight = 0;
        this.contentHeight = 0;
        this.unitHeight = 0;
        this.textHeight = 0;

        // 数字图片包含15个字符
        int min = 10000;
        Bitmap digitsBitmap = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 0, 1);
        if (digitsBitmap != null) {
            // The divisor 15 matches the length of the glyph string "0123456789.+-%*" in
            // drawContentBitmaps.
            min = Math.min(min, digitsBitmap.getWidth() / 15);
            this.maxHeight = Math.max(this.maxHeight, digitsBitmap.getHeight());
            this.contentHeight = digitsBitmap.getHeight();
        }

        Bitmap bmpUnit = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 1, 1);
        if (bmpUnit != null) {
            min = Math.min(min, bmpUnit.getWidth());
            this.maxHeight = Math.max(this.maxHeight, bmpUnit.getHeight());
            this.unitHeight = bmpUnit.getHeight();
        }

        Bitmap bmpText = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 2, 1);
        if (bmpText != null) {
            min = Math.min(min, bmpText.getWidth());
            this.maxHeight = Math.max(this.maxHeight, bmpText.getHeight());
            this.textHeight = bmpText.getHeight();
        }

        // 10000 is kept as a sentinel for "no bitmap loaded", so the space becomes 0 instead.
        if(min == 10000) min = 0;

        sensor.setSpaceWidth(min);
    }

    public SensorRenderer(Context context, SensorModel model) {
        super(context, model);
        this.sensor = model;
    }

    /**
     * Places dst to the right of src in a new bitmap that takes src's height; e.g. 40x20 and 12x20
     * give 52x20. A null src returns dst itself, which lets the first piece start the row.
     */
    private Bitmap concatBitmaps(Bitmap src, Bitmap dst) {
        if (src == null)
            return dst;

        // 创建一个新的Bitmap以容纳两张图片
        Bitmap bmpTemp = Bitmap.createBitmap(src.getWidth() + dst.getWidth(), src.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmpTemp);

        canvas.drawBitmap(src, 0, 0, null); // 绘制第一张图片
         canvas.drawBitmap(dst, src.getWidth(), 0, null); // 绘制第二张图片

        return bmpTemp;
    }


    /**
     * Builds one row from left to right: an optional text label, one glyph for each recognised
     * character of the content, then the unit. Characters outside the 15-glyph set are skipped.
     * The row is drawn at the content Y and centred across the sensor width, and the content X is
     * returned as read.
     */
    private int drawContentBitmaps(Canvas canvas, Paint paint, int dX, int dY) {
        Bitmap bmpRender = null;
        Bitmap bmp;
        int x, y;

        String content = sensor.getDrawContent();

        x = sensor.getContentX();
        y = sensor.getContentY();

        // In single-select mode the label is put in front of the digits here, while drawTextBitmap
        // only draws it when single-select is off.
        if (sensor.getSingleSelect() && sensor.getTextSelect() && !sensor.getTextValue().trim().isEmpty()) {
            bmpRender = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 2, 1);
            if (bmpRender != null) {
                int space = sensor.getSpaceWidth();
                bmpRender = BitmapUtils2.resizeToWidth(bmpRender, bmpRender.getWidth() + space);
            }
        }

        for (int i = 0; i < content.length(); i++) {
            String s = content.substring(i, i + 1);
            // The position in this string is the cell index in the strip, e.g. '7' gives 7 and '%'
            // gives 13.
            int n = "0123456789.+-%*".indexOf(s);
            if (n >= 0) {
                bmp = getDigitBitmap(n, (byte) 0, 15);
                if (bmp != null) {
                    bmpRender = concatBitmaps(bmpRender, bmp);
                }
            }
        }

        bmp = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 1, 1);
        // Without a unit bitmap the method returns before drawing anything, so the label and
        // digits are not shown either.
        if (bmp == null)
            return x;
        bmpRender = concatBitmaps(bmpRender, bmp);

        if (bmpRender != null)
            drawBitmapAligned(canvas, paint, dX, y + dY, bmpRender);
        return x;
    }

    /**
     * Integer division makes the offset half the spare width, rounded down; e.g. a sensor 100 wide
     * and a bitmap 61 wide give 19. The final position is relative to the sensor's X and Y.
     */
    private void drawBitmapAligned(Canvas canvas, Paint paint, int dX, int dY, Bitmap bitmap) {
        int x = dX;
        int y = dY;
        // 宽度足够时水平居中
        if(sensor.getWidth() > bitmap.getWidth()) {
                    x = dX + (int) Math.ceil((sensor.getWidth() - bitmap.getWidth()) / 2);
        }
        // 绘制bitmap
        canvas.drawBitmap(bitmap,  sensor.getX() + x,  sensor.getY() + y, paint);
    }

    /**
     * Draws the text label at its own offsets, only when single-select is off.
     */
    private void drawTextBitmap(Canvas canvas, Paint paint, int dX, int dY) {
        int x = dX + sensor.getTextX();
        int y = dY + sensor.getTextY();

        if (!sensor.getSingleSelect()) {
            Bitmap textBitmap = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 2, 1);
            if (textBitmap != null) {
                drawBitmapAligned(canvas, paint, x, y, textBitmap);
            }
        }
    }

    /**
     * Reloads the whole strip on each call and cuts out cell index; e.g. a 300-wide strip with 15
     * cells gives 20-pixel cells, and index 7 covers x 140 to 159.
     */
    private Bitmap getDigitBitmap(int index, byte alignment, int totalDigits) {
        Bitmap bmp = loadBitmap("bitmap", alignment);
        if (bmp == null) {
            return null;
        }

        // 计算单个数字的宽度
        int digitWidth = bmp.getWidth() / totalDigits;

        // 创建一个只包含指定数字的新Bitmap
        Bitmap digitBmp = Bitmap.createBitmap(bmp, index * digitWidth, 0, digitWidth, bmp.getHeight());

        return digitBmp;
    }

    /**
     * Draws the label (when text is selected and not blank) before the content row.
     */
    protected void drawStandard(Canvas canvas, Paint paint, int dX, int dY, boolean stopped) {
        if (stopped)
            return;

        if (sensor.getTextSelect() && !sensor.getTextValue().trim().isEmpty()) {
            drawTextBitmap(canvas, paint, dX, dY);
        }

        if (stopped)
            return;

        drawContentBitmaps(canvas, paint, dX, dY);
    }

    public FontModel getContentFont() {
        return contentFont;
    }

    public Typeface getContentTypeface() {
        return contentTypeface;
    }

    public SensorModel getSensor() {
        return sensor;
    }

    public FontModel getTextFont() {
        return textFont;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public FontModel getUnitFont() {
        return unitFont;
    }

    public Typeface getUnitTypeface() {
        return unitTypeface;
    }

    public void setContentFont(FontModel contentFont) {
        this.contentFont = contentFont;
    }

    @Override
    public void clearFiles(){
        String dirPath = getDataDir();
        File dir = new File(dirPath);
        FileHelper.deleteRecursively(dir);
    }

    public void setContentTypeface(Typeface contentTypeface) {
        this.contentTypeface = contentTypeface;
    }

    public void setTextFont(FontModel textFont) {
        this.textFont = textFont;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    public void setUnitFont(FontModel unitFont) {
        this.unitFont = unitFont;
    }

    public void setUnitTypeface(Typeface unitTypeface) {
        this.unitTypeface = unitTypeface;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point position, int width, int height) {
        super.updateLayout(db, position, width, height);
        FontDao dao = new FontDao(db);
        // The cast requires context to be an Activity whose application is an FkPlayerApp.
        FkPlayerApp application = (FkPlayerApp) ((Activity) context).getApplication();

        this.contentFont = dao.findById(sensor.getContentFontID());
        this.setContentTypeface(application.getTypeface(context, this.contentFont));

        this.unitFont = dao.findById(sensor.getUnitFontID());
        this.setUnitTypeface(application.getTypeface(context, this.unitFont));

        this.textFont = dao.findById(sensor.getTextFontID());
        this.setTextTypeface(application.getTypeface(context, this.textFont));

        // Runs after the super call, so the spacing is measured from the bitmaps as they are now.
        updateSpaceWidth();
    }

    /**
     * Passing the negated sensor X and Y cancels the sensor offset that drawBitmapAligned adds, so
     * the drawing lands at this bitmap's origin. It returns null when stopped is set.
     */
    private Bitmap renderSensorBitmap(Paint paint, boolean stopped) {
        Bitmap bmp = Bitmap.createBitmap(sensor.getWidth(), sensor.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bmp);
        if(stopped) return null;
        if(sensor.getTextSelect() && !sensor.getTextValue().trim().isEmpty())
            drawTextBitmap(canvas, paint, 0 - sensor.getX(), 0 - sensor.getY());
        if(stopped) return null;
        drawContentBitmaps(canvas, paint, 0 - sensor.getX(), 0 - sensor.getY());
        if(stopped) return null;
        return bmp;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int dX, int dY, boolean stopped) {
        if(stopped) return;
        // A non-empty text-effect value switches to masking: the first frame from the texteffect
        // directory masks the rendered sensor. Nothing is drawn if the frame, the render or the
        // mask result is null.
        if(!sensor.getTextEffectContent().isEmpty()){
            Bitmap frame = BitmapUtils.loadBitmapFile(getBitmapDir("texteffect"), getFilePrefix("C", 0), 0, 1);
            if(frame != null) {
                Bitmap textsrc = renderSensorBitmap(paint, stopped);
                if(textsrc != null){
                    Bitmap bitmap = BitmapUtils2.applyMask(frame, textsrc);
                    if (bitmap != null)
                        canvas.drawBitmap(bitmap, dX + sensor.getX(), dY + sensor.getY(), paint);
                }
            }

        } else {
            drawStandard(canvas, paint, dX, dY, stopped);
        }
    }
}
