/*
 * Shared rendering steps for threads that turn a TextObject into frame images. setupPaint must run
 * first: it builds textPaint from the owner's effect model, may rewrite that model (stroke flag,
 * interval, colours), and resets the inherited frame size and counters that the other methods
 * read. drawStrokedText and updateColor then draw with that paint. applyTextEffect, tintFrames and
 * scaleFrames reload each saved "bitmap" frame, transform it and save it back under the same
 * index. Every loop checks the inherited stopped flag and returns at once, leaving later frames
 * untouched.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;

import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.LocaleManager;
import com.fk189.fkplayer.constant.AppConst;

public abstract class TextEffectThread extends FkObjectThread {
    /**
     * The same object handed to the superclass, kept with its TextObject type for model, bitmap
     * and font access.
     */
    private TextObject owner;

    protected TextPaint textPaint = null;
    /**
     * Vertical stretch units read from the model; scaleFrames adds three pixels of height per
     * unit.
     */
    protected int fontScaleY = 0;
    /**
     * Current colour for multicolour text. It is first picked in setupPaint, and updateColor
     * replaces it while passing the previous value as the one to exclude.
     */
    protected int effectColor = Color.RED;
    /**
     * Set by setupPaint to the font descent plus two pixels when italic, otherwise 0; for example,
     * a descent of 5 gives 7.
     */
    protected int italicOffset = 0;

    protected int fontPositionX = 0;

    /**
     * -1 means no spacing. setupPaint forces -1 for unsupported languages and turns -1 into 2 for
     * the multicolour codes.
     */
    protected int fontInterval = -1;

    public TextEffectThread(TextObject object) {
        super(object);
        owner = object;
    }

    /**
     * Runs only when the model's static text-effect flag is set. processTextEffects generates the
     * texture frame (prefix C, index 0 in the texteffect folder) when it is not yet on disk. Each
     * plain frame is then masked by that texture with applyMask and saved back as a "bitmap"
     * frame, and frames that fail to load are skipped.
     */
    protected void applyTextEffect(int frameCount) {
        if (!owner.getEffectModel().getTextEffectStatic()) {
            return;
        }
        String texteffectPath = owner.getBitmapDir("texteffect");
        String texteffectPrefix = owner.getFilePrefix("C", 0);
        Bitmap bitmap1 = BitmapUtils.loadBitmapFile(texteffectPath, texteffectPrefix, 0, 1);
        if (bitmap1 == null) {
            processTextEffects();
            bitmap1 = BitmapUtils.loadBitmapFile(texteffectPath, texteffectPrefix, 0, 1);
        }
        if (bitmap1 == null) {
            return;
        }
        for (int i = 0; i < frameCount; i++) {
            if (stopped) {
                return;
            }
            String s = "";
            int frameno = -1;
            Bitmap bitmap = BitmapUtils.loadBitmapFile(owner.getBitmapDir(s), owner.getFilePrefix(s, frameno), i, 1);
            if (bitmap != null) {
                Bitmap ret = null;
                // A frame shorter or taller than the texture is first placed on a transparent
                // canvas of the texture's size. In-effect 4 pins it to the top and 5 to the
                // bottom, so a texture 32 high and a frame 16 high give y=16; any other index
                // leaves the canvas empty.
                if (bitmap.getHeight() != bitmap1.getHeight()) {
                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(),
                            bitmap1.getHeight(), AppConst.BITMAP_CONFIG);
                    Canvas canvas = new Canvas(bitmap2);
                    canvas.drawColor(Color.TRANSPARENT);
                    if (owner.getEffectModel().getInEffectsIndex() == 4) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    } else if (owner.getEffectModel().getInEffectsIndex() == 5) {
                        canvas.drawBitmap(bitmap, 0, bitmap1.getHeight() - bitmap.getHeight(), null);
                    }
                    ret = BitmapUtils2.applyMask(bitmap1, bitmap2);
                } else if(bitmap.getWidth() != bitmap1.getWidth()) {
                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(),
                            bitmap1.getHeight(), AppConst.BITMAP_CONFIG);
                    Canvas canvas = new Canvas(bitmap2);
                    canvas.drawColor(Color.TRANSPARENT);
                    if (owner.getEffectModel().getInEffectsIndex() == 2) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    } else if (owner.getEffectModel().getInEffectsIndex() == 3) {
                        canvas.drawBitmap(bitmap, bitmap1.getWidth() - bitmap.getWidth(), 0, null);
                    }
                    ret = BitmapUtils2.applyMask(bitmap1, bitmap2);
                } else {
                    ret = BitmapUtils2.applyMask(bitmap1, bitmap);
                }
                // This handles looping subtitles (object type 4, cast to SubtitleEffect) scrolling
                // with in-effect 2. The last frame of a multi-frame run gets frame 0 drawn from x
                // = lastWidth, so the end joins up with the start.
                if (owner.getEffectModel().getInEffectsIndex() == 2) {
                    if (owner.getEffectModel().getObjectType() == 4)
                    {
                        if ( ((SubtitleEffect) owner).getSubtitleModel().getLoopFlag() )
                        {
                            if ( i != 0 )
                            {
                                // 循环滚动，如果是最后一页，直接把第一页的内容填入最后一页
                                if ( i == frameCount - 1 )
                                {
                                    // 加载第一页图片
                                    Bitmap sbm = BitmapUtils.loadBitmapFile(owner.getBitmapDir(s), owner.getFilePrefix(s, frameno), 0, 1);

                                    Bitmap newBmp = ret.copy(ret.getConfig(), true);
                                    Canvas newCanvas = new Canvas(newBmp);
                                    newCanvas.drawColor(Color.TRANSPARENT);
                                    newCanvas.drawBitmap(sbm, lastWidth, 0, null);

                                    ret = newBmp;
                                }
                            }
                        }
                    }
                }
                else if (owner.getEffectModel().getInEffectsIndex() == 3) {
                    // In-effect 3 handles the mirror case: only the left frameWidth - lastWidth
                    // columns are cleared and filled with frame 0 shifted left by lastWidth. With
                    // frameWidth 64 and lastWidth 40, columns 0–23 receive frame 0's columns
                    // 40–63.
                    if (owner.getEffectModel().getObjectType() == 4)
                    {
                        if ( ((SubtitleEffect) owner).getSubtitleModel().getLoopFlag() )
                        {
                            if ( i != 0 )
                            {
                                // 循环滚动，如果是最后一页，直接把第一页的内容填入最后一页
                                if ( i == frameCount - 1 )
                                {
                                    // 加载第一页图片
                                    Bitmap sbm = BitmapUtils.loadBitmapFile(owner.getBitmapDir(s), owner.getFilePrefix(s, frameno), 0, 1);

                                    Bitmap newBmp = ret.copy(ret.getConfig(), true);
                                    Canvas newCanvas = new Canvas(newBmp);
                                    newCanvas.drawColor(Color.TRANSPARENT);
                                    newCanvas.clipRect(new Rect(0, 0, ( frameWidth - lastWidth ), frameHeight));
                                    newCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    newCanvas.drawBitmap(sbm, 0 - lastWidth, 0, null);

                                    ret = newBmp;
                                }
                            }
                        }
                    }
                }
                saveFrame("bitmap", ret, i);
            }
        }
    }

    /**
     * Composites each saved frame onto the model's partition colour and saves it over the
     * original; missing frames are skipped.
     */
    protected void tintFrames(int frameCount) {
        for (int i = 0; i < frameCount; i++) {
            if (stopped) {
                return;
            }
            Bitmap b = owner.loadBitmap("bitmap", i);
            if (b != null) {
                Bitmap ret = BitmapUtils2.withBackgroundColor(b,
                        (int) owner.getEffectModel().getPartitionColorRGB());
                saveFrame("bitmap", ret, i);
            }
        }
    }

    /**
     * Splits the width into vertical strips stype pixels wide, and each strip gets one colour from
     * pickRandomColor. Pixels in cbmp that equal Color.RED take the strip colour and all others
     * become black. For example, frameWidth 10 with stype 4 gives ceil(2.5) = 3 strips, and the
     * last covers only columns 8–9 because the inner loop breaks at frameWidth. Returns null if
     * stopped midway.
     */
    protected Bitmap buildStrokeBitmap(Bitmap cbmp, int stype, int fcolor, byte ctype) {
        //目标Bitmap
        Bitmap destBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        int marsk;
        int compareVale;
        int ssize = (int) Math.ceil((float) frameWidth / stype); //分割条数
        for (int i = 0; i < ssize; i++) {
            if (stopped) {
                return null;
            }
            // 获取画笔颜色
            int scolor = BitmapUtils.pickRandomColor(owner.getEffectModel().getStrokeFlag(), (int) owner.getEffectModel().getStrokeColorRGB(), fcolor, ctype);
            for (int h = 0; h < frameHeight; h++) {
                if (stopped) {
                    return null;
                }
                for (int w = 0; w < stype; w++) {
                    if (stopped) {
                        return null;
                    }
                    marsk = i * stype + w;
                    if (marsk >= frameWidth) {
                        break;
                    }
                    compareVale = cbmp.getPixel(marsk, h);
                    if (compareVale == Color.RED) {
                        destBitmap.setPixel(marsk, h, scolor);
                    } else {
                        destBitmap.setPixel(marsk, h, Color.BLACK);
                    }
                }
            }
        }
        return destBitmap;
    }

    protected void clearStrokeForEffect() {
        if (!owner.getEffectModel().getTextEffectContent().isEmpty()) {
            owner.getEffectModel().setStrokeFlag(false);// 有特效时，描边强制关闭
        }
    }

    /**
     * With stroke on, the text is drawn twice at the same spot: first filled and stroked in the
     * stroke colour at strokeValue + 1 pixels, then in the normal paint on top, so only the
     * outline shows around it. Colour and style are restored afterwards, and the stroke width goes
     * back to 0.
     */
    protected void drawStrokedText(Canvas canvas, String text,
                                   float x, float y) {
        if (owner.getEffectModel().getStrokeFlag()) {
            // 获取描边宽度
            byte strokeWidth = owner.getEffectModel().getStrokeValue();
            // 获取原字体颜色
            int textOldColor = textPaint.getColor();
            // 获取原描边类型
            Paint.Style old = textPaint.getStyle();
            // 设置描边颜色
            textPaint.setColor((int) owner.getEffectModel().getStrokeColorRGB()); // 文字描边色
            textPaint.setStrokeWidth(strokeWidth + 1); // 文字描边大小
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 绘制描边文字
            canvas.drawText(text, x, y, textPaint);
            textPaint.setColor(textOldColor);
            textPaint.setStrokeWidth(0f);
            textPaint.setStyle(old);
        }
        canvas.drawText(text, x, y, textPaint);
    }

    protected void setupPaint() {
        if (stopped) {
            return;
        }

        // Runs before the paint is built, so the stroke flag is already cleared when a text effect
        // exists and effectColor is picked with it.
        clearStrokeForEffect();

        fontInterval = owner.getEffectModel().getFontInterval();
        fontScaleY = owner.getEffectModel().getFontScaleY();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 设置字体
        textPaint.setAntiAlias(false); // 不需要抗键齿
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL); // FILL：Fill the geometry;
        textPaint.setColor((int) owner.getEffectModel().getFontColorRGB()); // 字体颜色

        // 语言不支持时禁用文字间距和七彩
        if (!LocaleManager.getInstance().isSupportedLanguage()) {
            fontInterval = -1;
            owner.getEffectModel().setFontInterval(-1);
            // The codes 3, 7, 5 and 9 are replaced by fixed font and partition values written into
            // the owner's model, not just into the paint.
            if (owner.getEffectModel().getFontColorRGB() == 3L
                    || owner.getEffectModel().getFontColorRGB() == 7L
                    || owner.getEffectModel().getFontColorRGB() == 5L
                    || owner.getEffectModel().getFontColorRGB() == 9L) {
                owner.getEffectModel()
                        .setFontColorRGB(-65536L);
                owner.getEffectModel()
                        .setPartitionColorRGB(-16777216L);
            }
            owner.getEffectModel().setFontT((byte) 0);
        }

        // 七彩判断
        if (owner.getEffectModel().getColorType() != 1) {
            // For colour type other than 1, a multicolour code stays in the model and paints red
            // for now, with updateColor choosing the colours later. In the colour type 1 branch
            // below, the code is rewritten in the model as for unsupported languages, and the
            // paint takes the model colour.
            if (owner.getEffectModel().getFontColorRGB() == 3L
                    || owner.getEffectModel().getFontColorRGB() == 7L
                    || owner.getEffectModel().getFontColorRGB() == 5L
                    || owner.getEffectModel().getFontColorRGB() == 9L) {
                textPaint.setColor(Color.RED);
                if (fontInterval == -1) {// 七彩默认间距为2
                    fontInterval = 2;
                }
            }
        } else {
            if (owner.getEffectModel().getFontColorRGB() == 3L
                    || owner.getEffectModel().getFontColorRGB() == 7L
                    || owner.getEffectModel().getFontColorRGB() == 5L
                    || owner.getEffectModel().getFontColorRGB() == 9L) {
                owner.getEffectModel()
                        .setFontColorRGB(-65536L);
                owner.getEffectModel()
                        .setPartitionColorRGB(-16777216L);
            }
            textPaint.setColor((int) owner.getEffectModel().getFontColorRGB());
        }

        // A non-empty text effect overrides every colour chosen above with white.
        if (!owner.getEffectModel().getTextEffectContent().isEmpty()) {
            textPaint.setColor(Color.WHITE);
        }

        textPaint.setTypeface(owner.getTypeface());
        textPaint.setTextSize(owner.getEffectModel().getFontSize());
        textPaint.setFakeBoldText(owner.getEffectModel().getFontBold());
        textPaint.setUnderlineText(owner.getEffectModel().getFontUnderline());

        if (owner.getEffectModel().getFontItalic()) {
            textPaint.setTextSkewX(-0.5f);// float 负数右斜 整数左斜
            italicOffset = (int) Math.abs(textPaint.getFontMetrics().descent)
                    + 2;
        } else {
            textPaint.setTextSkewX(0);
            italicOffset = 0;
        }

        // The frame size comes from the owner at scale 1. lastWidth starts at the full width, and
        // pendingCount and progress restart at 0.
        frameHeight = owner.scaleHeight(1);

        frameWidth = owner.scaleWidth(1);
        pendingCount = 0;
        lastWidth = frameWidth;
        progress = 0;

        fontPositionX = owner.getEffectModel().getFontPositionX();

        effectColor = BitmapUtils.pickRandomColor(owner.getEffectModel().getStrokeFlag(),
                (int) owner.getEffectModel().getStrokeColorRGB(), (int) owner.getEffectModel().getPartitionColorRGB(),
                owner.getEffectModel().getColorType());
    }

    /**
     * Stretches every frame by fontScaleY * 3 pixels of height, so a frame 16 high with fontScaleY
     * 2 becomes 22. Each frame from 0 to frameCount-1 must already be saved, because the loaded
     * bitmap is used without a null check.
     */
    protected void scaleFrames(int frameCount) {
        for (int i = 0; i < frameCount; i++) {
            if (stopped) {
                return;
            }
            Bitmap b = owner.loadBitmap("bitmap", i);
            int nh = b.getHeight() + fontScaleY * 3;
            Bitmap ret = BitmapUtils2.scaleToHeight(b, nh);
            saveFrame("bitmap", ret, i);
            if (stopped) {
                return;
            }
        }
    }

    /**
     * Acts only when there is no text-effect content and the colour type is not 1. Codes 3 and 7
     * get a new colour on every call, while codes 5 and 9 keep the current one and change only
     * when refresh is true. Each new pick passes the previous effectColor as the one to exclude.
     */
    protected void updateColor(boolean refresh) {
        // 七彩处理
        if (owner.getEffectModel().getTextEffectContent().isEmpty()
                && owner.getEffectModel().getColorType() != 1) {
            if (owner.getEffectModel().getFontColorRGB() == 3L
                    || owner.getEffectModel().getFontColorRGB() == 7L) {
                effectColor = BitmapUtils.pickRandomColorExcluding(owner.getEffectModel().getStrokeFlag(),
                        owner.getEffectModel().getStrokeColorRGB(), owner.getEffectModel().getPartitionColorRGB(), owner.getEffectModel().getColorType(),
                        effectColor);
                textPaint.setColor(effectColor);
            } else if (owner.getEffectModel().getFontColorRGB() == 5L
                    || owner.getEffectModel().getFontColorRGB() == 9L) {
                textPaint.setColor(effectColor);
                if (refresh) {
                    effectColor = BitmapUtils.pickRandomColorExcluding(owner.getEffectModel().getStrokeFlag(),
                            owner.getEffectModel().getStrokeColorRGB(), owner.getEffectModel().getPartitionColorRGB(), owner.getEffectModel().getColorType(),
                            effectColor);
                    textPaint.setColor(effectColor);
                }
            }
        }
    }
}
