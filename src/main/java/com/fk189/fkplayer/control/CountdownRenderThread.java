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
     * Typed reference to the same owner passed to the superclass, kept for the countdown-specific
     * getters.
     */
    private CountdownTextObject owner4;
    private TextPaint paint = null;
    
    private int italicPadding = 0;
    private int lineHeight = 0;
    
    /**
     * Only ever raised through Math.max and never reset here, so it holds the tallest part seen in
     * this run.
     */
    protected int contentHeight = 0;

    public CountdownRenderThread(
            CountdownTextObject value) 
    {
        super(value);
        
        owner4 = value;
    }

    //获取前n个字符的宽度
    private void measurePrefixWidths(String text, byte type)
    {
        Logger.logInfo("----bitmapType:----" + type);
        String value = "";
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            String strFont = text.substring(0, i + 1);
            Logger.logInfo("---strPortionFont---" + strFont);
            int length2 = (int) paint.measureText(strFont);
            if (i < length - 1)
                value += length2 + ",";
            else
                value += length2;
        }
        saveText("content", value, type);
    }

    /**
     * Each part is cropped to its inked rows and padded to the shared contentHeight, so all parts
     * line up vertically.
     */
    private void composeBitmaps()
    {
        Bitmap localBitmap1 = owner4.loadBitmap("bitmap", 0);
        if (localBitmap1 != null)
        {
            localBitmap1 = BitmapUtils2.cropVertical(localBitmap1,
                    BitmapUtils2.countTopBlankRows(localBitmap1),
                    BitmapUtils2.countBottomBlankRows(localBitmap1));
            // All heights are gathered before any part is redrawn, because each part is centred
            // against the final maximum.
            contentHeight = Math.max(contentHeight, localBitmap1.getHeight());
        }

        Bitmap localBitmap2 = owner4.loadBitmap("bitmap", 1);
        if (localBitmap2 != null)
        {
            localBitmap2 = BitmapUtils2.cropVertical(localBitmap2,
                    BitmapUtils2.countTopBlankRows(localBitmap2),
                    BitmapUtils2.countBottomBlankRows(localBitmap2));
            contentHeight = Math.max(contentHeight, localBitmap2.getHeight());
        }

        Bitmap localBitmap3 = owner4.loadBitmap("bitmap", 2);
        if (localBitmap3 != null)
        {
            localBitmap3 = BitmapUtils2.cropVertical(localBitmap3,
                    BitmapUtils2.countTopBlankRows(localBitmap3),
                    BitmapUtils2.countBottomBlankRows(localBitmap3));
            contentHeight = Math.max(contentHeight, localBitmap3.getHeight());
        }

        Bitmap localBitmap4 = owner4.loadBitmap("bitmap", 3);
        if (localBitmap4 != null)
        {
            localBitmap4 = BitmapUtils2.cropVertical(localBitmap4,
                    BitmapUtils2.countTopBlankRows(localBitmap4),
                    BitmapUtils2.countBottomBlankRows(localBitmap4));
            contentHeight = Math.max(contentHeight, localBitmap4.getHeight());
        }

        // Part 4 is not cropped here, since drawTextValue already trims it.
        Bitmap localBitmap5 = owner4.loadBitmap("bitmap", 4);
        if (owner4.getTimeModel().getSingleSelect() && localBitmap5 != null)
        {
            contentHeight = Math.max(contentHeight, localBitmap5.getHeight());
        }

        // 绘制各个部分
        if (localBitmap1 != null)
        {
            Bitmap localBitmap7 = Bitmap.createBitmap(localBitmap1.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas localCanvas1 = new Canvas(localBitmap7);
            localCanvas1.drawColor(Color.TRANSPARENT);
            // Vertical centring: a part 20 high in a contentHeight of 30 is drawn at y = 5.
            localCanvas1.drawBitmap(localBitmap1, 0,
                    (contentHeight - localBitmap1.getHeight()) / 2.0F, null);
            saveFrame("bitmap", localBitmap7, 0);
        }

        if (localBitmap2 != null)
        {
            Bitmap localBitmap7 = Bitmap.createBitmap(localBitmap2.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas localCanvas1 = new Canvas(localBitmap7);
            localCanvas1.drawColor(Color.TRANSPARENT);
            localCanvas1.drawBitmap(localBitmap2, 0,
                    (contentHeight - localBitmap2.getHeight()) / 2.0F, null);
            saveFrame("bitmap", localBitmap7, 1);
        }

        if (localBitmap3 != null)
        {
            Bitmap localBitmap7 = Bitmap.createBitmap(localBitmap3.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas localCanvas1 = new Canvas(localBitmap7);
            localCanvas1.drawColor(Color.TRANSPARENT);
            localCanvas1.drawBitmap(localBitmap3, 0,
                    (contentHeight - localBitmap3.getHeight()) / 2.0F, null);
            saveFrame("bitmap", localBitmap7, 2);
        }

        if (localBitmap4 != null)
        {
            Bitmap localBitmap7 = Bitmap.createBitmap(localBitmap4.getWidth(),
                    contentHeight, AppConst.BITMAP_CONFIG);
            Canvas localCanvas1 = new Canvas(localBitmap7);
            localCanvas1.drawColor(Color.TRANSPARENT);
            localCanvas1.drawBitmap(localBitmap4, 0,
                    (contentHeight - localBitmap4.getHeight()) / 2.0F, null);
            saveFrame("bitmap", localBitmap7, 3);
        }

        if (localBitmap5 != null)
        {
            if (owner4.getTimeModel().getSingleSelect())
            {
                Bitmap localBitmap7 = Bitmap.createBitmap(
                        localBitmap5.getWidth(), contentHeight,
                        AppConst.BITMAP_CONFIG);
                Canvas localCanvas1 = new Canvas(localBitmap7);
                localCanvas1.drawColor(Color.TRANSPARENT);
                localCanvas1.drawBitmap(localBitmap5, 0,
                        (contentHeight - localBitmap5.getHeight()) / 2.0F, null);
                saveFrame("bitmap", localBitmap7, 4);
            }
            else
            {
                // Without single select, part 4 is not re-saved, but its height still counts
                // toward the layout below. Parts 0 to 3 were already saved with the earlier
                // height.
                contentHeight = Math.max(contentHeight, localBitmap5.getHeight());
            }
        }
    }

    //合并多个图像
    private Bitmap mergeBitmaps(ArrayList<Bitmap> items, int totalWidth)
    {
        // Glyphs are placed edge to edge from x = 0, so totalWidth must be the sum of their widths
        // or the right end is clipped.
        Bitmap localBitmap1 = Bitmap.createBitmap(totalWidth, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas localCanvas1 = new Canvas(localBitmap1);
        localCanvas1.drawColor(Color.TRANSPARENT);

        int x = 0;
        for (Bitmap localBitmap2 : items)
        {
            localCanvas1.drawBitmap(localBitmap2, x, 0, null);
            x = x + localBitmap2.getWidth();
        }
        
        return localBitmap1;
    }

    private void layoutPositions()
    {
        owner4.getTimeModel().setTextX(0);
        owner4.getTimeModel().setTextY(0);
        owner4.getTimeModel().setContentX(0);
        owner4.getTimeModel().setContentY(0);
        // 字体高度是固定的，台数等于2时，文字、图片各一半，台数等于1时，只存在图片
        // 如果是使用整行块模式必须居中显示
        int blockCount = 1;
        int totalHeight = contentHeight;
        if (owner4.getTimeModel().getSingleSelect())
        {
            // The division is integer, so a frame 45 high with content 30 gives a top gap of 7.
            int blankHeight = 0;
            if (frameHeight > totalHeight)
                blankHeight = (int) Math.ceil((frameHeight - totalHeight) / 2);
            owner4.getTimeModel().setTextX(0);
            owner4.getTimeModel().setTextY(blankHeight);
            owner4.getTimeModel().setContentX(0);
            owner4.getTimeModel().setContentY(blankHeight);
        }
        else
        {
            if (owner4.getTimeModel().getTextSelect()
                    && !owner4.getTimeModel().getTextValue().trim().isEmpty())
            {
                // Text and content are stacked as two rows of the same height.
                blockCount = 2;
                totalHeight += contentHeight;
            }
            if (frameHeight <= totalHeight)
            {
                // 帧高度不足时不留空白，文字在最上方，内容紧随其后
                if (owner4.getTimeModel().getTextSelect()
                        && !owner4.getTimeModel().getTextValue().trim().isEmpty())
                {
                    owner4.getTimeModel().setTextY(0);
                    owner4.getTimeModel().setContentY(contentHeight);
                }
                else
                    owner4.getTimeModel().setContentY(0);
            }
            else
            {
                // 如果帧高度>总高度，则需要考虑是几排
                if (blockCount == 2)
                {
                    // 算出空白高度，然后除以排数+1，就是排与排之间的空白间距
                    int spaceY = (int) Math.floor((frameHeight - totalHeight) / (blockCount + 1));
                    owner4.getTimeModel().setTextY(spaceY);
                    owner4.getTimeModel().setContentY(spaceY + contentHeight + spaceY);
                }
                else
                {
                    // 算出空白高度，从最上方开始，第一排的上方会有一段空白间距
                    int spaceY = (int) Math.ceil((frameHeight - totalHeight) / 2);
                    owner4.getTimeModel().setContentY(spaceY);
                }
            }
        }
    }

    private void resetBitmaps()
    {
        // Only parts 0 to 3 are cleared here; part 4 is cleared in the text branch of renderAll.
        deleteFrame("bitmap", 0);
        deleteFrame("bitmap", 1);
        deleteFrame("bitmap", 2);
        deleteFrame("bitmap", 3);
        owner4.getTimeModel().setSpaceWidth(0);
    }

    private void drawText(String text, byte bitmapType)
    {
        if (!owner4.getTimeModel().getFontItalic())
            drawPlainText(text, bitmapType);
        else
            drawItalicText(text, bitmapType);
    }

    //绘制斜体文本
    private void drawItalicText(String text, byte bitmapType)
    {
        ArrayList<Bitmap> items = new ArrayList<Bitmap>();
        int totalWidth = renderGlyphs(items, text, bitmapType);
        // Each stopped check aborts without writing further frames.
        if (stopped)
            return;

        Bitmap singleFdBitmap = mergeBitmaps(items, totalWidth);
        if (stopped)
            return;

        saveFrame("bitmap", singleFdBitmap, bitmapType);
        if (stopped)
            return;

        // Offsets come from the cropped glyphs, the same widths mergeBitmaps used to place them.
        buildWidthList(items, bitmapType);
    }

    private int renderGlyphs(ArrayList<Bitmap> glyphs, String text, byte bitmapType)
    {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++)
        {
            String strFont = text.substring(i, i + 1);
            // 计算当前字符绘制需要的长度
            int length2 = (int) Math.ceil(paint.measureText(strFont)) + italicPadding;
            // 创建当前字符对应的位图
            Bitmap localBitmap6 = Bitmap.createBitmap(length2, lineHeight, AppConst.BITMAP_CONFIG);
            Canvas localCanvas2 = new Canvas(localBitmap6);
            localCanvas2.drawColor(Color.TRANSPARENT);
            // 将当前字符绘制到位图上
            localCanvas2.drawText(strFont, 0,
                    Math.abs(paint.getFontMetrics().ascent), paint);
            // 删除左右为空白的像素点
            localBitmap6 = BitmapUtils2.cropHorizontal(localBitmap6,
                    BitmapUtils2.countLeftBlankColumns(localBitmap6),
                    BitmapUtils2.countRightBlankColumns(localBitmap6));
            // 保存当前字符对应的位图
            glyphs.add(localBitmap6);
            totalWidth += localBitmap6.getWidth();
        }
        return totalWidth;
    }

    private void drawPlainText(String text, byte bitmapType)
    {
        // 计算绘制需要的长度
        int length2 = (int) Math.ceil(paint.measureText(text));
        // 创建文本对应的位图
        Bitmap localBitmap6 = Bitmap.createBitmap(length2, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas localCanvas2 = new Canvas(localBitmap6);
        localCanvas2.drawColor(Color.TRANSPARENT);
        // 将文本绘制到位图上
        localCanvas2.drawText(text, 0, Math.abs(paint.getFontMetrics().ascent), paint);

        if (stopped)
            return;

        saveFrame("bitmap", localBitmap6, bitmapType);
        if (stopped)
            return;

        measurePrefixWidths(text, bitmapType);
    }

    private void drawTextValue()
    {
        String str = owner4.getTimeModel().getTextValue().trim();
        // The height is the full font box, the same as lineHeight.
        int localInt1 = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
        Bitmap localBitmap3 = Bitmap.createBitmap(
                (int) Math.ceil(paint.measureText(str)) + italicPadding,
                localInt1, AppConst.BITMAP_CONFIG);
        Canvas localCanvas1 = new Canvas(localBitmap3);
        localCanvas1.drawColor(Color.TRANSPARENT);
        localCanvas1.drawText(str, 0,
                Math.abs(paint.getFontMetrics().ascent), paint);

        // 删除左右上下为空白的像素点
        localBitmap3 = BitmapUtils2.trimBlackBorders(localBitmap3);
        saveFrame("bitmap", localBitmap3, 4);
    }

    //初始化画笔
    private void initPaint()
    {
        if (stopped)
            return;

        // The flag turns antialiasing on and the next line turns it off, so glyph edges end up
        // hard.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(owner4.getTypeface2());
        paint.setTextSize(owner4.getTimeModel().getFontSize());
        paint.setFakeBoldText(owner4.getTimeModel().getFontBold());
        paint.setUnderlineText(owner4.getTimeModel().getFontUnderline());

        if (owner4.getTimeModel().getFontItalic())
        {
            paint.setTextSkewX(-0.5f);
            // The padding grows with the descent and adds 2 pixels, and it stays 0 for upright
            // text.
            italicPadding = (int) Math.abs(paint.getFontMetrics().descent) + 2;
        }
        else
            paint.setTextSkewX(0);

        // Frame size is fixed here before any layout that reads frameHeight.
        frameHeight = owner4.scaleHeight(1);
        frameWidth = owner4.scaleWidth(1);
        // Ascent is negative, so this is the full line height rounded up.
        lineHeight = (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    //渲染所有文本
    private void renderAll()
    {
        DatabaseManager localDatabaseManager = null;
        boolean completed = false;
        try
        {
            //绘制部分
            initPaint();//初始化画笔

            //绘制倒计时文本内容部分
            if ((owner4.getDisplayMode() & 0x40) == 0x40)
            {
                // 删除以前生成的位图
                resetBitmaps();
                if (stopped)
                    return;
                // 设置画笔颜色
                if (!owner4.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner4.getTimeModel().getUnitColorRGB());
                switch (owner4.getTimeModel().getFormatIndex())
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
                // An unknown format index falls back to format 0 and writes type 0.
                default:
                    drawText("天小时分秒", (byte) 0);
                    break;
                }
                if (stopped)
                    return;

                // 设置画笔颜色
                if (!owner4.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner4.getTimeModel().getDateColorRGB());
                // 绘制数字
                drawText("0123456789", (byte) 3);
            }
            if (stopped)
                return;

            // 倒计时文字部分
            if (((owner4.getDisplayMode() & 2) == 2)
                    && owner4.getTimeModel().getTextSelect())
            {
                deleteFrame("bitmap", 4);
                // 设置画笔颜色
                if (!owner4.getTimeModel().getTextEffectContent().isEmpty())
                    paint.setColor(Color.WHITE);
                else
                    paint.setColor((int) owner4.getTimeModel().getTextColorRGB());
                // 加载文字内容
                if (!owner4.getTimeModel().getTextValue().trim().isEmpty())
                    drawTextValue();
            }
            if (stopped)
                return;

            // Must run before composeBitmaps, which reads the paint state after all colours are
            // set.
            computeSpaceWidth();
            if (stopped)
                return;
            //合成各个部分到一幅图中
            composeBitmaps();
            if (stopped)
                return;
            // Positions depend on contentHeight, so this must follow composeBitmaps.
            layoutPositions();
            if (stopped)
                return;

            //绘制文本特效部分
            if ((this.owner4.getDisplayMode() & 8) == 8)
            {
                processTextEffects();
            }
            if (stopped)
            {
                return;
            }

            // Bit 1 marks the display and both partitions for regeneration and inserts this
            // object, all in one transaction.
            if ((this.owner4.getDisplayMode() & 1) == 1)
            {
                localDatabaseManager = DatabaseManager.getInstance();
                localDatabaseManager.open(owner4.getContext());
                localDatabaseManager.beginTransaction();
                // 需要重新生成信息
                new DisplayDao(localDatabaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner4.getTimeModel().getDisplayID() });
                new PartitionDao(localDatabaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner4.getTimeModel().getDisplayID(),
                                owner4.getTimeModel().getProgramID(),
                                owner4.getTimeModel().getProgramID(), "0" });
                new PartitionDao(localDatabaseManager.getDatabase())
                        .updateReCreate(new String[]
                        { "1", owner4.getTimeModel().getDisplayID(),
                                owner4.getTimeModel().getProgramID(),
                                owner4.getTimeModel().getPartitionID(), "1" });
                owner4.getTimeModel().setReCreate(true);
                owner4.insert(localDatabaseManager.getDatabase());
                if (stopped)
                {
                    return;
                }
            }
            // Reached only when nothing threw and no stop happened after the transaction began. A
            // stop or exception leaves the transaction unmarked.
            if (localDatabaseManager != null)
                localDatabaseManager.setTransactionSuccessful();
            completed = true;
        }
        catch (Exception localException1)
        {
            Logger.logInfo(localException1.getMessage());
            Logger.logInfo("----TimeThread:----" + localException1.getStackTrace());
        }
        finally
        {
            // endTransaction and close run on every path once the manager was obtained.
            if (localDatabaseManager != null)
            {
                localDatabaseManager.endTransaction();
                localDatabaseManager.close();
            }
            // 中途停止或出错时删除特效文件，正常完成时保留
            if (!completed && (owner4.getDisplayMode() & 8) == 8)
            {
                FileHelper.deleteRecursively(new File(owner4
                        .getBitmapDir("texteffect")));
            }
            // Both flags are set on every exit, including errors, so observers see the thread as
            // done.
            this.stopped = true;
            this.finished = true;
        }
    }

    private void buildWidthList(ArrayList<Bitmap> localArrayList, byte paramByte)
    {
        // Cumulative right edges: widths 10, 12 and 9 give "10,22,31"; an empty list gives "".
        int totalWidth = 0;
        String str = "";
        int length = localArrayList.size();
        for (int i = 0; i < length; i++)
        {
            totalWidth += localArrayList.get(i).getWidth();
            if (i < length - 1)
                str += totalWidth + ",";
            else
                str += totalWidth;
        }
        saveText("content", str, paramByte);
    }

    public void computeSpaceWidth()
    {
        // The width of "8" is used as the spacing unit, cut to 60% for italic, so 20 becomes 12.
        int spaceWidth = (int) paint.measureText("8");
        if (owner4.getTimeModel().getFontItalic())
            spaceWidth = (int) Math.ceil(spaceWidth * 0.6);
        owner4.getTimeModel().setSpaceWidth(spaceWidth);
    }

    @Override
    public void run()
    {
        // 倒计时文本
        renderAll();
    }
}
