/*
 * Renders a sensor's dynamic content, unit text and fixed text into bitmaps for a worker thread,
 * and lays them out vertically. The paints must be prepared first: initContentPaint sets up the
 * content and unit paints, and initTextPaint sets up the text paint plus the frame size that
 * layoutVertical uses. Rendered bitmaps are stored with saveFrame under "bitmap" in slot 0
 * (content), 1 (unit) or 2 (fixed text). alignBitmapsTop and padBitmaps read those slots back
 * through sensor.loadBitmap and overwrite them. Most steps check the stopped flag and return early
 * without saving.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.fk189.fkplayer.constant.AppConst;

import java.util.ArrayList;

import app.util.BitmapUtils;

/**
 * 经过处理的文字集合
 *
 */

public abstract class TextBitmapThread extends FkObjectThread {
    /**
     * Sensor renderer shared by all methods. It supplies the settings, measured heights and
     * typefaces, and stores the computed text and content positions.
     */
    private SensorRenderer sensor;

    public TextBitmapThread(SensorRenderer sensor) {
        super(sensor);
        this.sensor = sensor;
    }

    /**
     * Italic pads widen each bitmap so slanted glyphs are not clipped on the right. Each pad is
     * set only in the italic branch of its init method.
     */
    private TextPaint contentPaint = null; // 画笔对象
    private int contentItalicPad = 0; // 斜边缩进像素
    private TextPaint unitPaint = null; // 单位画笔对象
    private int unitItalicPad = 0; // 单位斜边缩进像素
    private TextPaint textPaint = null; // 画笔对象
    private int textItalicPad = 0; // 斜边缩进像素

    /**
     * 计算文字与内容的垂直位置
     */
    protected void layoutVertical() {
        // Positions are reset to 0 first, so any branch that sets only some of them leaves the
        // rest at the top-left.
        sensor.getSensor().setTextX(0);
        sensor.getSensor().setTextY(0);

        sensor.getSensor().setContentX(0);
        sensor.getSensor().setContentY(0);

        if (sensor.getSensor().getSingleSelect()) {
            int y = 0;
            // Single-select mode centres both on maxHeight. A frame of 32 and a maxHeight of 20
            // give y = 6.
            if (frameHeight > sensor.maxHeight) y = (int) Math.ceil((frameHeight - sensor.maxHeight) / 2);

            sensor.getSensor().setTextX(0);
            sensor.getSensor().setTextY(y);

            sensor.getSensor().setContentX(0);
            sensor.getSensor().setContentY(y);
            return;
        }

        // 获取间隔行数
        int lineNum = 1;
        int h = 0;
        // Fixed text counts as a second line only when it is selected and not blank. h sums the
        // text height and the taller of content and unit.
        if(sensor.getSensor().getTextSelect()) {
            if (!sensor.getSensor().getTextValue().trim().isEmpty()) {
                lineNum++;
                h = h + sensor.textHeight;
            }
        }
        h = h + Math.max(sensor.contentHeight, sensor.unitHeight);
        if (frameHeight > h) {
            if (lineNum == 2){
                // 重新计算间距
                lineNum++;
                // The spare height is split into three gaps: above the text, between text and
                // content, and below. With frame 32, textHeight 10 and content 12, (32 - 22) / 3
                // truncates to 3, so the text sits at 3 and the content at 16.
                int yPad = (int) Math.floor((frameHeight - h)/lineNum);
                sensor.getSensor().setTextY(yPad);
                int y = yPad + sensor.textHeight + yPad;
                sensor.getSensor().setContentY(y);
            } else {
                // Without fixed text, the content is centred. The int division truncates before
                // ceil, so a spare of 9 gives y = 4.
                int y = (int) Math.ceil((frameHeight - h) / 2);
                sensor.getSensor().setContentY(y);
            }
        }
        else {
            // When the frame is too short, nothing is spaced: the text stays at the top and the
            // content starts right below it.
            int y = 0;
            if(sensor.getSensor().getTextSelect()) {
                if (!sensor.getSensor().getTextValue().trim().isEmpty()) {
                    sensor.getSensor().setTextY(0);
                    y = y + sensor.textHeight;
                }
            }
            sensor.getSensor().setContentY(y);
        }
    }

    /**
     * 生成文本bitmap
     */
    protected void renderSpacedText(String content) {
        // Renders one bitmap per character, trims it, and places each in an equal-width cell of
        // the widest glyph. Empty content leaves a zero-width bitmap, which Bitmap.createBitmap
        // rejects.
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        int maxWidth = 0, maxHeight = 0;
        // Index of the first '.', or -1 when there is none, in which case no character gets the
        // special placement.
        int point = content.indexOf(".");
        for(int start = 0; start < content.length(); start++) {
            if (stopped) return;
            String numText = content.substring(start, start + 1);
            int bmpHeight = (int) Math.ceil(contentPaint.getFontMetrics().descent - contentPaint.getFontMetrics().ascent);
            int bmpWidth = (int) Math.ceil(contentPaint.measureText(numText)) + contentItalicPad;
            Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT); // 透明
            canvas.drawText(numText, 0, Math.abs(contentPaint.getFontMetrics().ascent), contentPaint);
            bitmap = BitmapUtils.trimBlackBorders(bitmap);
            maxWidth = Math.max(bitmap.getWidth(), maxWidth);
            maxHeight = Math.max(bitmap.getHeight(), maxHeight);
            bitmapList.add(bitmap);
        }
        if (stopped) return;
        Bitmap bitmap = Bitmap.createBitmap((maxWidth * content.length()), maxHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT); // 透明
        for(int i=0; i<bitmapList.size(); i++) {
            if (stopped) return;
            Bitmap bmp = bitmapList.get(i);
            if (i != point) {
                // Ordinary characters are centred in their cell both ways.
                canvas.drawBitmap(bmp, (maxWidth * i) + (maxWidth - bmp.getWidth()) / 2, (maxHeight - bmp.getHeight()) / 2, null);
            }
            else {
                // The decimal point is centred horizontally but placed 3 px above the bottom of
                // the row rather than centred.
                canvas.drawBitmap(bmp, (maxWidth * i) + (maxWidth - bmp.getWidth()) / 2, maxHeight - (bmp.getHeight() + 3), null);
            }
        }
        if (stopped) return;
        saveFrame("bitmap", bitmap, 0);
    }

    /**
     * 生成文本bitmap
     */
    protected void renderTextBitmap() {
        String textValue = sensor.getSensor().getTextValue().trim();
        // Height comes from the font's descent minus its ascent, and drawing at |ascent| puts the
        // top of the glyphs at y = 0. The trimmed result is saved to slot 2.
        int bmpHeight = (int) Math.ceil(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
        int bmpWidth = (int) Math.ceil(textPaint.measureText(textValue)) + textItalicPad;
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT); // 透明
        canvas.drawText(textValue, 0, Math.abs(textPaint.getFontMetrics().ascent), textPaint);
        if (stopped) return;
        bitmap = BitmapUtils.trimBlackBorders(bitmap);
        if (stopped) return;

        saveFrame("bitmap", bitmap, 2);
    }

    /**
     * 生成单位bitmap
     * @param unitValue 单位文本
     */
    protected void renderUnitText(String unitValue) {
        int bmpHeight = (int) Math.ceil(unitPaint.getFontMetrics().descent - unitPaint.getFontMetrics().ascent);
        int bmpWidth = (int) Math.ceil(unitPaint.measureText(unitValue)) + unitItalicPad;
        Bitmap bitmap;
        // For italic unit text, the width comes from the glyph bounds plus the pad rather than
        // from the measured advance. The bitmap is saved to slot 1.
        if (sensor.getSensor().getUnitFontItalic()) {
            Rect rect = new Rect();
            unitPaint.getTextBounds(unitValue, 0, unitValue.length(), rect);
            bmpWidth = rect.width() + unitItalicPad;
        }
        bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT); // 透明
        canvas.drawText(unitValue, 0, Math.abs(unitPaint.getFontMetrics().ascent), unitPaint);
        if (stopped) return;

        bitmap = BitmapUtils.trimBlackBorders(bitmap);
        if (stopped) return;
        saveFrame("bitmap", bitmap, 1);
    }

    /**
     * 准备画笔
     */
    protected void initContentPaint() {
        if (stopped) return;
        // 内容画笔
        contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setAntiAlias(false);
        contentPaint.setDither(true);
        contentPaint.setStyle(Paint.Style.FILL);
        // When a text effect is set, both paints draw white instead of the configured colours.
        if (!sensor.getSensor().getTextEffectContent().isEmpty()) {
            contentPaint.setColor(Color.WHITE);
        }
        else {
            contentPaint.setColor((int) sensor.getSensor().getContentFontColorRGB());
        }
        contentPaint.setTypeface(sensor.getContentTypeface());
        // Content size is floored at 9, so a size of 0 renders at 9. The unit paint below has no
        // such floor.
        if (sensor.getSensor().getContentFontSize() < 9) {
            contentPaint.setTextSize(9);  // 不允许为0
        }
        else {
            contentPaint.setTextSize(sensor.getSensor().getContentFontSize());
        }
        contentPaint.setFakeBoldText(sensor.getSensor().getContentFontBold());
        contentPaint.setUnderlineText(sensor.getSensor().getContentFontUnderline());
        if (sensor.getSensor().getContentFontItalic()) {
            contentPaint.setTextSkewX(-0.5f); // 设置画笔的文字倾斜
            // Italic pad is the descent plus 2 px. The unit paint below uses plus 4.
            contentItalicPad = (int) Math.abs(contentPaint.getFontMetrics().descent) + 2;
        }
        else {
            contentPaint.setTextSkewX(0);
        }

        // 单位画笔
        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setAntiAlias(false);
        unitPaint.setDither(true);
        unitPaint.setStyle(Paint.Style.FILL);
        if (!sensor.getSensor().getTextEffectContent().isEmpty()) {
            unitPaint.setColor(Color.WHITE);
        }
        else {
            unitPaint.setColor((int) sensor.getSensor().getUnitFontColorRGB());
        }
        unitPaint.setTypeface(sensor.getUnitTypeface());
        unitPaint.setTextSize(sensor.getSensor().getUnitFontSize());
        unitPaint.setFakeBoldText(sensor.getSensor().getUnitFontBold());
        unitPaint.setUnderlineText(sensor.getSensor().getUnitFontUnderline());
        if (sensor.getSensor().getUnitFontItalic()) {
            unitPaint.setTextSkewX(-0.5f); // 设置画笔的文字倾斜
            unitItalicPad = (int) Math.abs(unitPaint.getFontMetrics().descent) + 4;
        }
        else {
            unitPaint.setTextSkewX(0);
        }
    }

    /**
     * 准备画笔
     */
    protected void initTextPaint() {
        if (stopped) return;
        // 文字画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(false);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        if (!sensor.getSensor().getTextEffectContent().isEmpty()) {
            textPaint.setColor(Color.WHITE);
        }
        else {
            textPaint.setColor((int) sensor.getSensor().getTextFontColorRGB());
        }
        textPaint.setTypeface(sensor.getTextTypeface());
        textPaint.setTextSize(sensor.getSensor().getTextFontSize());
        textPaint.setFakeBoldText(sensor.getSensor().getTextFontBold());
        textPaint.setUnderlineText(sensor.getSensor().getTextFontUnderline());
        if (sensor.getSensor().getTextFontItalic()) {
            textPaint.setTextSkewX(-0.5f); // 设置画笔的文字倾斜
            textItalicPad = (int) Math.abs(textPaint.getFontMetrics().descent) + 2;
        }
        else {
            textPaint.setTextSkewX(0);
        }
        // The frame size is set here, so this must run before layoutVertical.
        frameWidth = sensor.getSensor().getWidth();
        frameHeight = sensor.getSensor().getHeight();
    }

    /**
     * 字符垂直方向顶对齐
     */
    protected void alignBitmapsTop() {
        // Equalises the heights of content and unit. When content is not taller, it is redrawn at
        // the bottom of a canvas the unit's height: content 12 and unit 16 leave 4 transparent
        // rows above. Otherwise the unit is kept at the top and padded below.
        int maxHeight = Math.max(sensor.contentHeight, sensor.unitHeight);
        if (sensor.contentHeight <= sensor.unitHeight) {
            Bitmap temp = sensor.loadBitmap("bitmap", 0);
            if (temp == null) return;
            Bitmap bitmap = Bitmap.createBitmap(temp.getWidth(), maxHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT); // 透明
            canvas.drawBitmap(temp, 0, maxHeight - temp.getHeight(), null);
            if (stopped) return;
            saveFrame("bitmap", bitmap, 0);
        }
        else {
            Bitmap temp = sensor.loadBitmap("bitmap", 1);
            if (temp == null) return;
            Bitmap bitmap = Bitmap.createBitmap(temp.getWidth(), maxHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT); // 透明
            canvas.drawBitmap(temp, 0, 0, null);
            if (stopped) return;
            saveFrame("bitmap", bitmap, 1);
        }
    }

    /**
     * 字符背景填充
     */
    protected void padBitmaps() {
        // Grows each saved bitmap shorter than maxHeight to maxHeight. A missing slot is skipped.
        // Content and fixed text are aligned to the bottom.
        int maxHeight = sensor.maxHeight;

        Bitmap bitmap;
        Bitmap temp;
        // 动态内容
        temp = sensor.loadBitmap("bitmap", 0);
        if (temp != null) {
            if (temp.getHeight() < maxHeight) {
                bitmap = Bitmap.createBitmap(temp.getWidth(), maxHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT); // 透明
                canvas.drawBitmap(temp, 0, maxHeight - temp.getHeight(), null);
                saveFrame("bitmap", bitmap, 0);
            }
        }

        if (stopped) return;
        // 单位
        temp = sensor.loadBitmap("bitmap", 1);
        if (temp != null) {
            if (temp.getHeight() < maxHeight) {
                int y = 0;
                // A unit no taller than the content is aligned with the content's top. With
                // maxHeight 20 and content 16, a 10-px unit is drawn at y = 4. A taller unit is
                // aligned to the bottom.
                if (temp.getHeight() <= sensor.contentHeight) {
                    y = maxHeight - sensor.contentHeight;
                }
                else {
                    y = maxHeight - temp.getHeight();
                }
                bitmap = Bitmap.createBitmap(temp.getWidth(), maxHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT); // 透明
                canvas.drawBitmap(temp, 0, y, null);
                saveFrame("bitmap", bitmap, 1);
            }
        }

        if (stopped) return;
        // 固定文本
        temp = sensor.loadBitmap("bitmap", 2);
        if (temp != null) {
            if (temp.getHeight() < maxHeight) {
                bitmap = Bitmap.createBitmap(temp.getWidth(), maxHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT); // 透明
                canvas.drawBitmap(temp, 0, maxHeight - temp.getHeight(), null);
                saveFrame("bitmap", bitmap, 2);
            }
        }
    }
}
