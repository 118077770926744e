/*
 * Renders a text effect as a numbered series of bitmap files in a cache directory, then records
 * how many frames exist and can write that result to the database. run calls generate, which reads
 * bits of the display mode. Bit 8 builds the text-effect overlay, bit 2 renders the effect frames,
 * and bit 1 writes the display, partition and item rows inside one transaction. Frame rendering
 * first builds one bitmap per character, then parses the JSON content list and sends each type-0
 * entry through renderContent to one renderStsNFrames method. Every renderer polls the inherited
 * stopped flag between frames. When generate does not reach its end, the cache directories for the
 * enabled modes are deleted.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.CoolItemModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import effect.Sts10Effect;
import effect.Sts11Effect;
import effect.Sts12Effect;
import effect.Sts13Effect;
import effect.Sts14Effect;
import effect.Sts15Effect;
import effect.Sts16Effect;
import effect.Sts17Effect;
import effect.Sts18Effect;
import effect.Sts1Effect;
import effect.Sts2Effect;
import effect.Sts3Effect;
import effect.Sts4Effect;
import effect.Sts5Effect;
import effect.Sts6Effect;
import effect.Sts7Effect;
import effect.Sts8Effect;
import effect.Sts9Effect;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.LocaleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoolThread extends TextEffectThread
{
    /**
     * One CoolItemModel per character of the model text, rebuilt by createMetaItems before any
     * renderer runs; every effect is constructed with this same list.
     */
    ArrayList metaItems;
    /**
     * Supplies the model, the cache and meta directories, the file prefixes and the database
     * insert, and is also passed to the superclass.
     */
    private Cool cool;
    /**
     * Assigned at the start of renderCoolFrames; every saveBitmap call in the renderers writes
     * into this directory.
     */
    private String cacheDir = "";
    // Frames written by the last renderCoolFrames, over all contents.
    private int coolImageNum = 0;

    public CoolThread(Cool cool) {
        super(cool);
        this.cool = cool;
    }

    /**
     * Cycle-driven renderer: the effect is reset for each cycle and gives frames until it sets
     * finished. Only non-null frames are saved, so the file indexes stay contiguous and
     * frameNumber equals the number of files.
     */
    private boolean renderSts11Frames(ContentModel content, String prefix) {
        // Uses the same cycle-driven pattern as renderSts2, 3, 4, 9, 13, 14, 16, 17 and 18. If the
        // model's getCycleCount returns 2 and each cycle yields 30 non-null frames, files 0 to 59
        // are written and frameNumber becomes 60.
        Sts11Effect effect = new Sts11Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            // Resetting before each cycle restarts the effect, so the while loop runs until the
            // effect itself sets finished again; the effect, not this method, decides how many
            // frames a cycle has.
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                // The overlay is applied only when the model has non-empty text-effect content and
                // its static flag is set; otherwise the bare frame is saved.
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        // Returning true makes renderCoolFrames mark the list as changed, so the new frame count
        // is written back into the model's JSON.
        content.setFrameNumber(frameIndex);
        return true;
    }

    // 按内容列表逐个生成特技帧
    private void renderCoolFrames() {
        // Old frames are deleted before rendering so that files left by an earlier, longer render
        // do not survive past the new frame count.
        cacheDir = cool.getBitmapDir("");
        FileHelper.deleteRecursively(new File(cacheDir));
        if (stopped) {
            return;
        }
        // Must run before any effect is constructed, because each effect receives metaItems at
        // construction time.
        createMetaItems();
        String coolContent = cool.getCoolModel().getCoolContent();
        Gson gson = new Gson();
        // Gson yields null for a null or empty string, which the next check treats the same as an
        // empty list.
        List<ContentModel> list = gson.fromJson(coolContent, new TypeToken<List<ContentModel>>() {}.getType());
        boolean changed = false;
        // The default entry is selected, has type 0 and the name STS1.gif, so it is rendered by
        // renderSts1Frames like any stored entry.
        if (list == null || list.size() == 0) {
            // 没有内容时使用默认特技
            list = new ArrayList<>();
            ContentModel content = new ContentModel();
            content.setType(0);
            content.setName("STS1.gif");
            String separator = File.separator;
            content.setPath("uires/cooltext" + separator + "STS1.gif");
            content.setCover("uires/cooltext" + separator + "STS1.gif");
            content.setSelected(true);
            list.add(content);
        }
        // The list is handed to cool before rendering; the renderers then set frameNumber on these
        // same objects.
        cool.setContentList(list);
        for (ContentModel content : list) {
            if (stopped) {
                return;
            }
            String prefix = cool.getFilePrefix("", content.getOrderBy());
            // Entries with a non-zero type are not rendered, but they keep the frameNumber parsed
            // from the JSON, and that value is still added to coolImageNum below.
            if (content.getType() != 0) {
                continue;
            }
            // The |= keeps changed true once any entry renders; renderContent returns false for an
            // unknown name or when stopped.
            changed |= renderContent(content, prefix);
        }
        // Sums every entry, rendered or not; for example, entries with 36 and 60 frames give 96.
        coolImageNum = 0;
        for (ContentModel content : list) {
            coolImageNum += content.getFrameNumber();
        }
        // The JSON is rewritten only if at least one entry rendered, so it then stores the updated
        // frame numbers, including a default entry added above.
        if (changed) {
            cool.getCoolModel().setCoolContent(gson.toJson(list, new TypeToken<List<ContentModel>>() {}.getType()));
        }
    }

    private boolean renderSts17Frames(ContentModel content, String prefix) {
        // Cycle-driven like renderSts11Frames: the effect decides when each cycle ends, and only
        // non-null frames advance the file index.
        Sts17Effect effect = new Sts17Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts5Frames(ContentModel content, String prefix) {
        // Cycle-driven: getFrame receives the cycle number, starting at 1, and a null frame is
        // skipped without using up an index.
        Sts5Effect effect = new Sts5Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts6Frames(ContentModel content, String prefix) {
        // Fixed-length renderer: 40 is both given to the effect and used as frames per cycle. With
        // a cycle count of 3 it saves frames 0 to 119, and getFrame receives the absolute frame
        // index.
        Sts6Effect effect = new Sts6Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 40);
        int frameCount = effect.getCycleCount() * 40;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        // When the loop completes, frameIndex equals frameCount, so frameNumber is exactly cycles
        // times 40.
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts7Frames(ContentModel content, String prefix) {
        // Fixed-length, 64 frames per cycle; a cycle count of 2 writes files 0 to 127 and sets
        // frameNumber to 128.
        Sts7Effect effect = new Sts7Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 64);
        int frameCount = effect.getCycleCount() * 64;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts16Frames(ContentModel content, String prefix) {
        // Cycle-driven; the number of frames per cycle comes only from when the effect sets
        // finished.
        Sts16Effect effect = new Sts16Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    // 将文字逐字生成位图
    private void createMetaItems() {
        // A fresh list on every call, so items from a previous render never carry over; both
        // branches add exactly one item per character of the text.
        metaItems = new ArrayList<>();
        // When the model has no stored meta bitmaps, each character is drawn here; otherwise
        // pre-rendered PNGs are loaded from the meta directory.
        if (!cool.getCoolModel().getHasMetaBitmaps()) {
            // Center alignment makes drawText at itemWidth / 2 center each glyph horizontally in
            // its cell.
            textPaint.setTextAlign(Paint.Align.CENTER);
            String text = cool.getCoolModel().getText();
            Rect rect = new Rect();
            // The height comes from the bounds of the whole string, so every character cell shares
            // one height.
            int itemHeight = getTextHeight(text, textPaint);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int bottom = fontMetricsInt.bottom;
            int top = fontMetricsInt.top;
            // Centers the font's top-to-bottom box in itemHeight, then shifts it by half the
            // difference between the top-ascent gap and the bottom-descent gap. For itemHeight 20,
            // top -24, bottom 6, ascent -22 and descent 5: 10 - 15 + 24 - (2 - 1) / 2 = 18.5.
            float baseline = itemHeight / 2.0F - (bottom - top) / 2.0F - top
                    - (Math.abs(top - fontMetricsInt.ascent) - (fontMetricsInt.bottom - fontMetricsInt.descent)) / 2.0F;
            if (cool.getCoolModel().getStrokeFlag()) {
                // The stroke adds strokeValue on each side, so the height grows by twice that
                // amount and the baseline moves down 1 pixel.
                itemHeight += cool.getCoolModel().getStrokeValue() * 2;
                baseline += 1.0F;
            }
            for (int index = 0; index < text.length(); index++) {
                String ch = text.substring(index, index + 1);
                if (ch.equals(" ")) {
                    // A space is measured with the bounds of a hyphen so it gets a visible glyph's
                    // width; nothing is drawn for it further down.
                    textPaint.getTextBounds("-", 0, 1, rect);
                } else {
                    textPaint.getTextBounds(ch, 0, 1, rect);
                }
                // The inherited italicOffset widens every cell, and a stroke adds strokeValue on
                // each side.
                int itemWidth = rect.width() + italicOffset;
                if (cool.getCoolModel().getStrokeFlag()) {
                    itemWidth += cool.getCoolModel().getStrokeValue() * 2;
                }
                Bitmap bitmap = Bitmap.createBitmap(itemWidth, itemHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                // Starts each cell fully transparent, so only the glyph pixels are set.
                canvas.drawColor(0);
                // For font color values 3 or 7, each character gets a color from
                // pickRandomColorExcluding. That call is given the stroke color, the partition
                // color and the previous effectColor, and the chosen color stays on the paint for
                // the next characters.
                if (cool.getCoolModel().getFontColorRGB() == 3L || cool.getCoolModel().getFontColorRGB() == 7L) {
                    effectColor = BitmapUtils.pickRandomColorExcluding(cool.getCoolModel().getStrokeFlag(), (int) cool.getCoolModel().getStrokeColorRGB(),
                            (int) cool.getCoolModel().getPartitionColorRGB(), cool.getCoolModel().getColorType(), effectColor);
                    textPaint.setColor(effectColor);
                }
                if (!ch.equals(" ")) {
                    if (cool.getCoolModel().getStrokeFlag()) {
                        byte strokeValue = cool.getCoolModel().getStrokeValue();
                        int oldColor = textPaint.getColor();
                        Paint.Style style = textPaint.getStyle();
                        // The outline pass draws first in the stroke color with width strokeValue
                        // + 1. Color, width and style are then restored so the following fill pass
                        // covers the inner part of the outline with the text color.
                        textPaint.setColor((int) cool.getCoolModel().getStrokeColorRGB());
                        textPaint.setStrokeWidth(strokeValue + 1);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawText(ch, itemWidth / 2, baseline, textPaint);
                        textPaint.setColor(oldColor);
                        textPaint.setStrokeWidth(0.0F);
                        textPaint.setStyle(style);
                    }
                    canvas.drawText(ch, itemWidth / 2, baseline, textPaint);
                }
                if (fontScaleY > 0) {
                    // Adds fontScaleY * 3 pixels of height to the cell; for example, a fontScaleY
                    // of 2 adds 6 rows.
                    bitmap = BitmapUtils.extendBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() + fontScaleY * 3);
                }
                byte fontT = cool.getCoolModel().getFontT();
                // fontT 1 turns non-Japanese characters three quarter turns, 2 turns every
                // character two quarter turns, and 3 turns Japanese characters two and all others
                // one; any other value leaves the cell unrotated.
                if (fontT == 1) {
                    if (!isJapaneseChar(ch)) {
                        bitmap = BitmapUtils2.rotateByQuarterTurns(bitmap, 3);
                    }
                } else if (fontT == 2) {
                    bitmap = BitmapUtils2.rotateByQuarterTurns(bitmap, 2);
                } else if (fontT == 3) {
                    if (isJapaneseChar(ch)) {
                        bitmap = BitmapUtils2.rotateByQuarterTurns(bitmap, 2);
                    } else {
                        bitmap = BitmapUtils2.rotateByQuarterTurns(bitmap, 1);
                    }
                }
                CoolItemModel item = new CoolItemModel();
                item.setMeta(bitmap);
                metaItems.add(item);
            }
        } else {
            String metaDir = cool.getMetaDir();
            for (int index = 0; index < cool.getCoolModel().getText().length(); index++) {
                // The file for character index i is named objectID_i.png in the meta directory;
                // the result is stored as decodeIfExists returns it.
                Bitmap bitmap = BitmapUtils2.decodeIfExists(metaDir + File.separator + cool.getCoolModel().getObjectID() + "_" + index + ".png");
                CoolItemModel item = new CoolItemModel();
                item.setMeta(bitmap);
                metaItems.add(item);
            }
        }
    }

    private boolean renderSts12Frames(ContentModel content, String prefix) {
        // Fixed-length, 36 frames per cycle, but getFrame receives frameIndex * 10 as a float, so
        // the first cycle passes 0, 10 and so on up to 350, and the next continues at 360.
        Sts12Effect effect = new Sts12Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 36);
        int frameCount = effect.getCycleCount() * 36;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex * 10.0F);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts2Frames(ContentModel content, String prefix) {
        // Cycle-driven; a null frame, including one that stays null after applyTextEffect, is
        // never saved and does not advance the index.
        Sts2Effect effect = new Sts2Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts10Frames(ContentModel content, String prefix) {
        // Always renders exactly 36 frames, indexes 0 to 35, whatever the effect's cycle count is.
        Sts10Effect effect = new Sts10Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex;
        for (frameIndex = 0; frameIndex < 36; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts15Frames(ContentModel content, String prefix) {
        // Fixed-length, 15 frames per cycle; a cycle count of 4 writes files 0 to 59.
        Sts15Effect effect = new Sts15Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 15);
        int frameCount = effect.getCycleCount() * 15;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts9Frames(ContentModel content, String prefix) {
        // Cycle-driven; the stop check sits inside the inner loop so a stop request is seen before
        // every frame.
        Sts9Effect effect = new Sts9Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts13Frames(ContentModel content, String prefix) {
        // Cycle-driven; frameNumber is the count of saved files, which can differ between runs if
        // the effect yields null frames.
        Sts13Effect effect = new Sts13Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts14Frames(ContentModel content, String prefix) {
        // Cycle-driven; returning false on stop leaves frameNumber unchanged for this entry.
        Sts14Effect effect = new Sts14Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts1Frames(ContentModel content, String prefix) {
        // Fixed-length, 36 frames per cycle; this is also the renderer used for the default
        // content entry.
        Sts1Effect effect = new Sts1Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 36);
        int frameCount = effect.getCycleCount() * 36;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts8Frames(ContentModel content, String prefix) {
        // Fixed-length, 21 frames per cycle; a cycle count of 2 gives frames 0 to 41.
        Sts8Effect effect = new Sts8Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 21);
        int frameCount = effect.getCycleCount() * 21;
        int frameIndex;
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            if (stopped) {
                return false;
            }
            Bitmap bitmap = effect.getFrame(frameIndex);
            if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                bitmap = applyTextEffect(bitmap);
            }
            BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    // 日文界面下的日文字符不做旋转
    private boolean isJapaneseChar(String ch) {
        // True only when the current locale's language is ja, compared in lower case, and
        // AppConst.JAPAN_TEXT contains the character; in any other locale every character takes
        // the non-Japanese rotation branch.
        return LocaleManager.getInstance().getLocale().getLanguage().toLowerCase().equals("ja") && AppConst.JAPAN_TEXT.contains(ch);
    }

    private void generate() {
        // Stays null unless the database branch runs, so the finally block ends and closes a
        // transaction only when one was begun.
        DatabaseManager databaseManager = null;
        boolean completed = false;
        try {
            // Prepares the inherited textPaint and related settings, which createMetaItems relies
            // on.
            super.setupPaint();
            // The overlay is produced before the frames so applyTextEffect can load it;
            // applyTextEffect also regenerates it if the file is missing.
            if ((cool.getDisplayMode() & 8) == 8) {
                processTextEffects();
            }
            if (stopped) {
                return;
            }
            if ((cool.getDisplayMode() & 2) == 2) {
                renderCoolFrames();
                // pendingCount is overwritten with the total from renderCoolFrames only when bit 2
                // is set; otherwise its inherited value is what gets recorded.
                pendingCount = coolImageNum;
                if (stopped) {
                    return;
                }
            }
            // The image count is stored whatever the mode bits are, before any database work.
            cool.getCoolModel().setImageNum(pendingCount);
            if (stopped) {
                return;
            }
            if ((cool.getDisplayMode() & 1) == 1) {
                databaseManager = DatabaseManager.getInstance();
                databaseManager.open(cool.getContext());
                // All database writes below share this one transaction, from the reCreate flag
                // updates to cool.insert.
                databaseManager.beginTransaction();
                new DisplayDao(databaseManager.getDatabase()).updateReCreate(new String[]{"1", cool.getCoolModel().getDisplayID()});
                new PartitionDao(databaseManager.getDatabase())
                        .updateReCreate(new String[]{"1", cool.getCoolModel().getDisplayID(), cool.getCoolModel().getProgramID(),
                        cool.getCoolModel().getProgramID(), "0"});
                new PartitionDao(databaseManager.getDatabase())
                        .updateReCreate(new String[]{"1", cool.getCoolModel().getDisplayID(), cool.getCoolModel().getProgramID(),
                        cool.getCoolModel().getPartitionID(), "1"});
                cool.getCoolModel().setReCreate(true);
                if (stopped) {
                    return;
                }
                cool.insert(databaseManager.getDatabase());
                if (stopped) {
                    return;
                }
            }
            // Reached only when no stop or exception occurred, so an early return between
            // beginTransaction and here never marks the transaction successful.
            if (databaseManager != null) {
                databaseManager.setTransactionSuccessful();
            }
            // Stays false on every early return and on any exception, which triggers the cache
            // cleanup in finally.
            completed = true;
        } catch (Exception e) {
            // 失败时在 finally 中清理缓存
        } finally {
            // Runs on every exit path after the transaction began, including stops and exceptions.
            if (databaseManager != null) {
                databaseManager.endTransaction();
                databaseManager.close();
            }
            // Partial output is removed only for the enabled modes: the frame directory for bit 2
            // and the texteffect directory for bit 8.
            if (!completed) {
                if ((cool.getDisplayMode() & 2) == 2) {
                    FileHelper.deleteRecursively(new File(cool.getBitmapDir("")));
                }
                if ((cool.getDisplayMode() & 8) == 8) {
                    FileHelper.deleteRecursively(new File(cool.getBitmapDir("texteffect")));
                }
            }
            // Both flags are set on every exit, so the thread reports itself as stopped and
            // finished whether it succeeded or not.
            stopped = true;
            finished = true;
        }
    }

    private boolean renderContent(ContentModel content, String prefix) {
        // Remains false for a name with no matching case, so such an entry is neither rendered nor
        // counted as a change.
        boolean rendered = false;
        if (stopped) {
            return false;
        }
        String name = content.getName();
        // Names must match exactly, including case and the .gif suffix, for a renderer to be
        // chosen.
        switch (name) {
            case "STS1.gif":
                rendered = renderSts1Frames(content, prefix);
                break;
            case "STS2.gif":
                rendered = renderSts2Frames(content, prefix);
                break;
            case "STS3.gif":
                rendered = renderSts3Frames(content, prefix);
                break;
            case "STS4.gif":
                rendered = renderSts4Frames(content, prefix);
                break;
            case "STS5.gif":
                rendered = renderSts5Frames(content, prefix);
                break;
            case "STS6.gif":
                rendered = renderSts6Frames(content, prefix);
                break;
            case "STS7.gif":
                rendered = renderSts7Frames(content, prefix);
                break;
            case "STS8.gif":
                rendered = renderSts8Frames(content, prefix);
                break;
            case "STS9.gif":
                rendered = renderSts9Frames(content, prefix);
                break;
            case "STS10.gif":
                rendered = renderSts10Frames(content, prefix);
                break;
            case "STS11.gif":
                rendered = renderSts11Frames(content, prefix);
                break;
            case "STS12.gif":
                rendered = renderSts12Frames(content, prefix);
                break;
            case "STS13.gif":
                rendered = renderSts13Frames(content, prefix);
                break;
            case "STS14.gif":
                rendered = renderSts14Frames(content, prefix);
                break;
            case "STS15.gif":
                rendered = renderSts15Frames(content, prefix);
                break;
            case "STS16.gif":
                rendered = renderSts16Frames(content, prefix);
                break;
            case "STS17.gif":
                rendered = renderSts17Frames(content, prefix);
                break;
            case "STS18.gif":
                rendered = renderSts18Frames(content, prefix);
                break;
            default:
                break;
        }
        return rendered;
    }

    private boolean renderSts4Frames(ContentModel content, String prefix) {
        // Cycle-driven; getFrame receives the cycle number, not a frame index.
        Sts4Effect effect = new Sts4Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts3Frames(ContentModel content, String prefix) {
        // The 20 is passed to the effect, but the frame count here is still decided by when the
        // effect sets finished in each cycle.
        Sts3Effect effect = new Sts3Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval, 20);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    private boolean renderSts18Frames(ContentModel content, String prefix) {
        // Cycle-driven, like the other renderers that reset the effect and loop until it finishes.
        Sts18Effect effect = new Sts18Effect(cool.getCoolModel(), metaItems, frameWidth, frameHeight, fontInterval);
        int frameIndex = 0;
        for (int cycle = 1; cycle <= effect.getCycleCount(); cycle++) {
            effect.reset();
            while (!effect.finished) {
                if (stopped) {
                    return false;
                }
                Bitmap bitmap = effect.getFrame(cycle);
                if (!cool.getCoolModel().getTextEffectContent().isEmpty() && cool.getCoolModel().getTextEffectStatic()) {
                    bitmap = applyTextEffect(bitmap);
                }
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(cacheDir, bitmap, prefix, frameIndex);
                    frameIndex++;
                }
            }
        }
        content.setFrameNumber(frameIndex);
        return true;
    }

    protected int getTextHeight(String text, Paint paint) {
        // Measures the bounds of the whole string, so the height covers its tallest glyph above
        // and below the baseline.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    @Override
    public void run() {
        // Runs the whole render and database work on this thread; generate sets finished when it
        // ends.
        generate();
    }

    // 将文字特效底图叠加到帧上
    protected Bitmap applyTextEffect(Bitmap bitmap) {
        // A null frame passes through, and the cycle-driven callers then skip saving it.
        if (bitmap == null) {
            return bitmap;
        }
        // Loads frame 0 of the C-prefixed image from the texteffect directory, reading it from
        // disk again on every call.
        Bitmap effectBitmap = BitmapUtils.loadBitmapFile(cool.getBitmapDir("texteffect"), cool.getFilePrefix("C", 0), 0, 1);
        if (effectBitmap == null) {
            // Builds the overlay on demand when it was not produced beforehand, for example when
            // bit 8 of the display mode is not set, and then loads it again.
            processTextEffects();
            effectBitmap = BitmapUtils.loadBitmapFile(cool.getBitmapDir("texteffect"), cool.getFilePrefix("C", 0), 0, 1);
        }
        // If there is still no overlay image, the frame is saved without one.
        if (effectBitmap == null) {
            return bitmap;
        }
        // After a stop the bare frame is returned, and the caller's loop sees stopped before the
        // next frame.
        if (stopped) {
            return bitmap;
        }
        // Combines the loaded overlay with the frame, passing the overlay first, and the combined
        // bitmap replaces the frame that is saved.
        return BitmapUtils.combine(effectBitmap, bitmap);
    }
}
