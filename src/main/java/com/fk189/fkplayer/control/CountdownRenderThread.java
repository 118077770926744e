/*
 * Renders a countdown's unit labels, digits and caption text into bitmaps on a worker thread, then
 * records where they sit in the frame and, when requested, flags the display for regeneration in
 * the database. run calls renderAll, which must call initPaint first because every draw, measure
 * and space-width step reads the TextPaint and line height it sets. Each strip is saved as a
 * numbered "bitmap" frame (slots 0 to 4), usually with a matching comma list of cumulative
 * character widths under "content". composeBitmaps then reloads the strips through the owner,
 * crops them and pads them to the shared contentHeight, and layoutPositions turns that height into
 * offsets on the owner's time model. The inherited stopped flag is checked between steps, so a
 * stop request abandons the remaining work.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.TimeModel;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils2;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;

//倒计时文本渲染线程
public class CountdownRenderThread extends FkObjectThread
{
    /**
     * Object being rendered; it supplies the time model, typeface, display mode bits and the load
     * and scale helpers used throughout.
     */
    private CountdownTextObject owner;
    /**
     * Created by initPaint and null until then, so every method that measures or draws must run
     * after it.
     */
    private TextPaint paint = null;
    
    /**
     * Extra pixels added to each glyph canvas width for italic text, set to the font descent plus
     * 2; stays 0 for upright text.
     */
    private int italicPadding = 0;
    /**
     * Font line height, ceil(descent - ascent), used as the height of every strip and per-glyph
     * bitmap.
     */
    private int lineHeight = 0;
    
    /**
     * Tallest cropped strip height found by composeBitmaps. It only grows, because each part is
     * folded in with Math.max, and layoutPositions reads it afterwards.
     */
    protected int contentHeight = 0;

    public CountdownRenderThread(
            CountdownTextObject value) 
    {
        super(value);
        
        owner = value;
    }

    //获取前n个字符的宽度
    private void measurePrefixWidths(String text, byte type)
    {
        Logger.logInfo("----bitmapType:----" + type);
        String value = "";
        int length = text.length();
        // Each pass measures the whole prefix, not one character, so the spacing between
        // characters is included. For example, prefixes measuring 10, 21 and 30 give "10,21,30"
        // with no trailing comma, and empty text saves an empty string.
        for (int i = 0; i < length; i++)
        {
            String strFont = text.substring(0, i + 1);
            Logger.logInfo("---strPortionFont---" + strFont);
            int prefixWidth = (int) paint.measureText(strFont);
            if (i < length - 1)
                value += prefixWidth + ",";
            else
                value += prefixWidth;
        }
        // Saved under the same slot number as the strip bitmap, so the width list and the image
        // stay paired.
        saveText("content", value, type);
    }

    /**
     * Crops blank rows off the top and bottom of strips 0 to 3 and takes the tallest as
     * contentHeight. It then redraws each strip onto a transparent canvas of that height and saves
     * it back over the same slot, so all strips share one height and sit vertically centred.
     */
    private void composeBitmaps()
    {
        Bitmap part0 = owner.loadBitmap("bitmap", 0);
        if (part0 != null)
        {
            part0 = BitmapUtils2.cropVertical(part0,
                    BitmapUtils2.countTopBlankRows(part0),
                    BitmapUtils2.countBottomBlankRows(part0));
            contentHeight = Math.max(contentHeight, part0.getHeight());
        }

        Bitmap part1 = owner.loadBitmap("bitmap", 1);
        if (part1 != null)
        {
            part1 = BitmapUtils2.cropVertical(part1,
                    BitmapUtils2.countTopBlankRows(part1),
                    BitmapUtils2.countBottomBlankRows(part1));
            contentHeight = Math.max(contentHeight, part1.getHeight());
        }

        Bitmap part2 = owner.loadBitmap("bitmap", 2);
        if (part2 != null)
        {
            part2 = BitmapUtils2.cropVertical(part2,
                    BitmapUtils2.countTopBlankRows(part2),
                    BitmapUtils2.countBottomBlankRows(part2));
            contentHeight = Math.max(contentHeight, part2.getHeight());
        }

        Bitmap part3 = owner.loadBitmap("bitmap", 3);
        if (part3 != null)
        {
            part3 = BitmapUtils2.cropVertical(part3,
                    BitmapUtils2.countTopBlankRows(part3),
                    BitmapUtils2.countBottomBlankRows(part3));
            contentHeight = Math.max(contentHeight, part3.getHeight());
        }

        Bitmap part4 = owner.loadBitmap("bitmap", 4);
        // Slot 4 holds the caption bitmap. It is not cropped here, and it joins the shared height
        // before padding only in single-select mode, where caption and content get the same Y in
        // layoutPositions.
        if (owner.getTimeModel().getSingleSelect() && part4 != null)
        {
            contentHeight = Math.max(contentHeight, part4.getHeight());
        }

        // 绘制各个部分
        if (part0 != null)
        {
            Bitmap padded = Bitmap.createBitmap(part0.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.TRANSPARENT);
            // The offset is half the spare height; for example, contentHeight 20 and a 14-pixel
            // strip draw at y 3.0.
            canvas.drawBitmap(part0, 0,
                    (contentHeight - part0.getHeight()) / 2.0F, null);
            saveFrame("bitmap", padded, 0);
        }

        if (part1 != null)
        {
            Bitmap padded = Bitmap.createBitmap(part1.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(part1, 0,
                    (contentHeight - part1.getHeight()) / 2.0F, null);
            saveFrame("bitmap", padded, 1);
        }

        if (part2 != null)
        {
            Bitmap padded = Bitmap.createBitmap(part2.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(part2, 0,
                    (contentHeight - part2.getHeight()) / 2.0F, null);
            saveFrame("bitmap", padded, 2);
        }

        if (part3 != null)
        {
            Bitmap padded = Bitmap.createBitmap(part3.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(part3, 0,
                    (contentHeight - part3.getHeight()) / 2.0F, null);
            saveFrame("bitmap", padded, 3);
        }

        // Outside single-select mode, slot 4 is not re-saved, and its height is folded into
        // contentHeight only after strips 0 to 3 were already padded.
        if (part4 != null)
        {
            if (owner.getTimeModel().getSingleSelect())
            {
                Bitmap padded = Bitmap.createBitmap(
                        part4.getWidth(), contentHeight,
                        AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(padded);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(part4, 0,
                        (contentHeight - part4.getHeight()) / 2.0F, null);
                saveFrame("bitmap", padded, 4);
            }
            else
            {
                contentHeight = Math.max(contentHeight, part4.getHeight());
            }
        }
    }

    //合并多个图像
    private Bitmap mergeBitmaps(ArrayList<Bitmap> items, int totalWidth)
    {
        // Items are laid left to right at x equal to the running sum of earlier widths, so
        // totalWidth must equal that sum for the canvas to fit them exactly.
        Bitmap merged = Bitmap.createBitmap(totalWidth, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.TRANSPARENT);

        int x = 0;
        for (Bitmap item : items)
        {
            canvas.drawBitmap(item, x, 0, null);
            x = x + item.getWidth();
        }
        
        return merged;
    }

    /**
     * Resets all four offsets to 0, then sets only the vertical ones from frameHeight and
     * contentHeight; horizontal offsets stay 0 in every branch.
     */
    private void layoutPositions()
    {
        owner.getTimeModel().setTextX(0);
        owner.getTimeModel().setTextY(0);
        owner.getTimeModel().setContentX(0);
        owner.getTimeModel().setContentY(0);
        // 字体高度是固定的，台数等于2时，文字、图片各一半，台数等于1时，只存在图片
        // 如果是使用整行块模式必须居中显示
        int blockCount = 1;
        int totalHeight = contentHeight;
        if (owner.getTimeModel().getSingleSelect())
        {
            // Caption and content share one Y here, half the spare frame height; for example,
            // frameHeight 64 and contentHeight 20 give 22, and a frame no taller than the content
            // gives 0.
            int blankHeight = 0;
            if (frameHeight > totalHeight)
                blankHeight = (int) Math.ceil((frameHeight - totalHeight) / 2);
            owner.getTimeModel().setTextX(0);
            owner.getTimeModel().setTextY(blankHeight);
            owner.getTimeModel().setContentX(0);
            owner.getTimeModel().setContentY(blankHeight);
        }
        else
        {
            // A caption counts as a second row only when it is selected and not blank, which
            // doubles the height to place.
            if (owner.getTimeModel().getTextSelect()
                    && !owner.getTimeModel().getTextValue().trim().isEmpty())
            {
                blockCount = 2;
                totalHeight += contentHeight;
            }
            if (frameHeight <= totalHeight)
            {
                // 帧高度不足时不留空白，文字在最上方，内容紧随其后
                if (owner.getTimeModel().getTextSelect()
                        && !owner.getTimeModel().getTextValue().trim().isEmpty())
                {
                    owner.getTimeModel().setTextY(0);
                    owner.getTimeModel().setContentY(contentHeight);
                }
                else
                    owner.getTimeModel().setContentY(0);
            }
            else
            {
                // 如果帧高度>总高度，则需要考虑是几排
                if (blockCount == 2)
                {
                    // 算出空白高度，然后除以排数+1，就是排与排之间的空白间距
                    int spaceY = (int) Math.floor((frameHeight - totalHeight) / (blockCount + 1));
                    // For example, frameHeight 64 and contentHeight 16 give totalHeight 32 and
                    // spaceY 32 / 3 = 10, so the caption sits at 10 and the content at 10 + 16 +
                    // 10 = 36.
                    owner.getTimeModel().setTextY(spaceY);
                    owner.getTimeModel().setContentY(spaceY + contentHeight + spaceY);
                }
                else
                {
                    // 算出空白高度，从最上方开始，第一排的上方会有一段空白间距
                    int spaceY = (int) Math.ceil((frameHeight - totalHeight) / 2);
                    // For example, frameHeight 64 and contentHeight 20 place the single content
                    // row at 22.
                    owner.getTimeModel().setContentY(spaceY);
                }
            }
        }
    }

    /**
     * Clears strips 0 to 3 and the space width before new strips are drawn; slot 4 is cleared
     * separately in renderAll, only when the caption section runs.
     */
    private void resetBitmaps()
    {
        deleteFrame("bitmap", 0);
        deleteFrame("bitmap", 1);
        deleteFrame("bitmap", 2);
        deleteFrame("bitmap", 3);
        owner.getTimeModel().setSpaceWidth(0);
    }

    /**
     * Italic text is drawn glyph by glyph so each slanted glyph can be cropped and packed, while
     * upright text is drawn as one string.
     */
    private void drawText(String text, byte bitmapType)
    {
        if (!owner.getTimeModel().getFontItalic())
            drawPlainText(text, bitmapType);
        else
            drawItalicText(text, bitmapType);
    }

    //绘制斜体文本
    private void drawItalicText(String text, byte bitmapType)
    {
        ArrayList<Bitmap> items = new ArrayList<Bitmap>();
        int totalWidth = renderGlyphs(items, text, bitmapType);
        // Stop is checked after each costly step, so an abandoned render skips saving a partial
        // strip or width list.
        if (stopped)
            return;

        Bitmap singleFdBitmap = mergeBitmaps(items, totalWidth);
        if (stopped)
            return;

        saveFrame("bitmap", singleFdBitmap, bitmapType);
        if (stopped)
            return;

        // The width list comes from the cropped glyph widths, matching the x positions
        // mergeBitmaps used for each glyph.
        buildWidthList(items, bitmapType);
    }

    /**
     * Draws each character on its own lineHeight-tall bitmap with the baseline at the ascent,
     * trims blank columns on both sides, appends the result to glyphs and returns the sum of the
     * trimmed widths.
     */
    private int renderGlyphs(ArrayList<Bitmap> glyphs, String text, byte bitmapType)
    {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++)
        {
            String strFont = text.substring(i, i + 1);
            // 计算当前字符绘制需要的长度
            int width = (int) Math.ceil(paint.measureText(strFont)) + italicPadding;
            // 创建当前字符对应的位图
            Bitmap glyph = Bitmap.createBitmap(width, lineHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(glyph);
            canvas.drawColor(Color.TRANSPARENT);
            // 将当前字符绘制到位图上
            canvas.drawText(strFont, 0,
                    Math.abs(paint.getFontMetrics().ascent), paint);
            // 删除左右为空白的像素点
            glyph = BitmapUtils2.cropHorizontal(glyph,
                    BitmapUtils2.countLeftBlankColumns(glyph),
                    BitmapUtils2.countRightBlankColumns(glyph));
            // 保存当前字符对应的位图
            glyphs.add(glyph);
            totalWidth += glyph.getWidth();
        }
        return totalWidth;
    }

    /**
     * Draws the whole string as one uncropped strip and saves it, then records prefix widths from
     * measureText rather than from pixels.
     */
    private void drawPlainText(String text, byte bitmapType)
    {
        // 计算绘制需要的长度
        int width = (int) Math.ceil(paint.measureText(text));
        // 创建文本对应的位图
        Bitmap bitmap = Bitmap.createBitmap(width, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // 将文本绘制到位图上
        canvas.drawText(text, 0, Math.abs(paint.getFontMetrics().ascent), paint);

        if (stopped)
            return;

        saveFrame("bitmap", bitmap, bitmapType);
        if (stopped)
            return;

        measurePrefixWidths(text, bitmapType);
    }

    /**
     * Renders the trimmed caption into slot 4, with italicPadding added to its width, then trims
     * blank borders on every side; unlike the other strips, it gets no width list.
     */
    private void drawTextValue()
    {
        String str = owner.getTimeModel().getTextValue().trim();
        int height = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
        Bitmap bitmap = Bitmap.createBitmap(
                (int) Math.ceil(paint.measureText(str)) + italicPadding,
                height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawText(str, 0,
                Math.abs(paint.getFontMetrics().ascent), paint);

        // 删除左右上下为空白的像素点
        bitmap = BitmapUtils2.trimBlackBorders(bitmap);
        saveFrame("bitmap", bitmap, 4);
    }

    //初始化画笔
    private void initPaint()
    {
        // When already stopped, paint stays null; renderAll's following stop checks return before
        // any drawing uses it.
        if (stopped)
            return;

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Anti-aliasing ends up off despite the constructor flag, so glyph edges are drawn without
        // smoothing.
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(owner.getTypeface2());
        paint.setTextSize(owner.getTimeModel().getFontSize());
        paint.setFakeBoldText(owner.getTimeModel().getFontBold());
        paint.setUnderlineText(owner.getTimeModel().getFontUnderline());

        if (owner.getTimeModel().getFontItalic())
        {
            // A negative skew slants the glyphs, and italicPadding widens each glyph canvas by the
            // descent plus 2 pixels to leave room for the slant.
            paint.setTextSkewX(-0.5f);
            italicPadding = (int) Math.abs(paint.getFontMetrics().descent) + 2;
        }
        else
            paint.setTextSkewX(0);

        // Frame size comes from the owner's scaling of 1 and is read later by layoutPositions.
        frameHeight = owner.scaleHeight(1);
        frameWidth = owner.scaleWidth(1);
        lineHeight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    //渲染所有文本
    private void renderAll()
    {
        // Assigned only when display mode bit 1 is set, so the finally block ends and closes the
        // database only in that case.
        DatabaseManager databaseManager = null;
        // Set only at the end of the try block; it stays false on a stop or an exception, which
        // makes the finally block delete the text effect directory when bit 8 is set.
        boolean completed = false;
        try
        {
            //绘制部分
            initPaint();//初始化画笔

            //绘制倒计时文本内容部分
            if ((owner.getDisplayMode() & 0x40) == 0x40)
            {
                // 删除以前生成的位图
                resetBitmaps();
                if (stopped)
                    return;
                // 设置画笔颜色
                if (!owner.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner.getTimeModel().getUnitColorRGB());
                // Whenever text effect content exists, strips are drawn in white instead of the
                // configured colour. Format index 2 draws five colons into slot 2, index 1 draws
                // one label set into slot 1, and 0 or any other value draws the other set into
                // slot 0; digits always go to slot 3.
                switch (owner.getTimeModel().getFormatIndex())
                {
                case 0:
                    drawText("天小时分秒", (byte) 0);
                    break;
                case 1:
                    drawText("天小時分秒", (byte) 1);
                    break;
                case 2:
                    drawText(":::::", (byte) 2);
                    break;
                default:
                    drawText("天小时分秒", (byte) 0);
                    break;
                }
                if (stopped)
                    return;

                // 设置画笔颜色
                if (!owner.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner.getTimeModel().getDateColorRGB());
                // 绘制数字
                drawText("0123456789", (byte) 3);
            }
            if (stopped)
                return;

            // 倒计时文字部分
            if (((owner.getDisplayMode() & 2) == 2)
                    && owner.getTimeModel().getTextSelect())
            {
                // The old caption frame is deleted even when the new caption is blank, so a
                // cleared caption leaves no stale slot 4.
                deleteFrame("bitmap", 4);
                // 设置画笔颜色
                if (!owner.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner.getTimeModel().getTextColorRGB());
                // 加载文字内容
                if (!owner.getTimeModel().getTextValue().trim().isEmpty())
                    drawTextValue();
            }
            if (stopped)
                return;

            // Space width needs only the paint, but composeBitmaps must come before
            // layoutPositions, because layout reads the contentHeight it computes.
            computeSpaceWidth();
            if (stopped)
                return;
            //合成各个部分到一幅图中
            composeBitmaps();
            if (stopped)
                return;
            layoutPositions();
            if (stopped)
                return;

            //绘制文本特效部分
            if ((this.owner.getDisplayMode() & 8) == 8)
            {
                processTextEffects();
            }
            if (stopped)
            {
                return;
            }

            if ((this.owner.getDisplayMode() & 1) == 1)
            {
                // All writes run in one transaction. The display row and two partition rows, with
                // last arguments "0" and "1", each get "1" as the first updateReCreate argument,
                // then the time model is marked for re-creation and inserted.
                databaseManager = DatabaseManager.getInstance();
                databaseManager.open(owner.getContext());
                databaseManager.beginTransaction();
                // 需要重新生成信息
                new DisplayDao(databaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner.getTimeModel().getDisplayID() });
                new PartitionDao(databaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner.getTimeModel().getDisplayID(),
                                owner.getTimeModel().getProgramID(),
                                owner.getTimeModel().getProgramID(), "0" });
                new PartitionDao(databaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner.getTimeModel().getDisplayID(),
                                owner.getTimeModel().getProgramID(),
                                owner.getTimeModel().getPartitionID(), "1" });
                owner.getTimeModel().setReCreate(true);
                owner.insert(databaseManager.getDatabase());
                // A stop here returns before setTransactionSuccessful, so the finally block ends
                // the transaction without marking it successful.
                if (stopped)
                {
                    return;
                }
            }
            if (databaseManager != null)
                databaseManager.setTransactionSuccessful();
            completed = true;
        }
        catch (Exception e)
        {
            // Exceptions are only logged, with completed still false, so the cleanup in finally
            // still runs.
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----TimeThread:----" + e.getStackTrace());
        }
        finally
        {
            // Runs on every exit path, including each early return on stop.
            if (databaseManager != null)
            {
                databaseManager.endTransaction();
                databaseManager.close();
            }
            // 中途停止或出错时删除特效文件，正常完成时保留
            if (!completed && (owner.getDisplayMode() & 8) == 8)
            {
                FileHelper.deleteRecursively(new File(owner
                        .getBitmapDir("texteffect")));
            }
            // Both flags are set on every exit, so the thread reads as stopped and finished
            // whether or not the render completed.
            this.stopped = true;
            this.finished = true;
        }
    }

    /**
     * Writes the running total after each bitmap; for example, widths 8, 7 and 9 give "8,15,24",
     * and an empty list saves an empty string.
     */
    private void buildWidthList(ArrayList<Bitmap> items, byte type)
    {
        int totalWidth = 0;
        String str = "";
        int length = items.size();
        for (int i = 0; i < length; i++)
        {
            totalWidth += items.get(i).getWidth();
            if (i < length - 1)
                str += totalWidth + ",";
            else
                str += totalWidth;
        }
        saveText("content", str, type);
    }

    /**
     * Uses the width of the digit 8 as the space width, cut to 60 percent and rounded up for
     * italic text, so 10 becomes 6; paint must already be set by initPaint.
     */
    public void computeSpaceWidth()
    {
        int spaceWidth = (int) paint.measureText("8");
        if (owner.getTimeModel().getFontItalic())
            spaceWidth = (int) Math.ceil(spaceWidth * 0.6);
        owner.getTimeModel().setSpaceWidth(spaceWidth);
    }

    /**
     * Each start renders once, and all work and cleanup happen inside renderAll.
     */
    @Override
    public void run()
    {
        // 倒计时文本
        renderAll();
    }
}
