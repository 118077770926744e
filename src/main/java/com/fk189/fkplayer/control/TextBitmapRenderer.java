/*
 * Turns the host TextArea's text into a numbered series of frame-sized bitmaps on disk, then tints
 * them, applies text effects and marks the display, program and partition rows for re-creation in
 * one database transaction. run calls generateTextBitmaps, which calls setupPaint first because it
 * sizes the frame, resets the shared counters and creates the line lists, then splits the text on
 * newlines, wraps it to the frame width and lays it out either page by page or, for in-effects 4
 * and 5, as a continuous strip cut into frames. Layout methods share state through inherited
 * fields: pendingCount is the next index in the "bitmap" directory, progress the next index in
 * "bitmaptmp", and lastWidth the filled height of the final frame. Most steps check stopped
 * between frames and return early, and an unfinished run deletes the generated directories in the
 * finally block.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.fk189.fkplayer.constant.AppConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils2;
import app.util.FileHelper;

/**
 * 文本线程:生成Bitmap
 */
public class TextBitmapRenderer extends TextEffectThread {

    /**
     * Owning text area; supplies the text model, typeface, frame scaling, data directory and
     * bitmap loading, and receives the refresh callback.
     */
    private TextArea host;
    // 单行文字的高度
    private int textHeight = 0;
    // 字号
    private int fontSize = 0;
    // 斜体加宽
    private int italicPadding = 0;
    // 按换行符分开的文本
    private ArrayList<String> lines = null;
    // 按控件宽度分开的文本
    private ArrayList<String> wrappedLines = null;

    public TextBitmapRenderer(TextArea host) {
        // The same host goes to the parent thread; this class keeps its own typed reference for
        // the text-specific calls.
        super(host);
        this.host = host;
    }

    /**
     * Rewrites each saved frame through buildStrokeBitmap, using the partition color, the model's
     * color type and a width picked at random per frame. The loop stops at the first index that
     * loads as null and leaves later frames untouched.
     */
    private void applyPartitionTint() {
        for (int i = 0; i < pendingCount; i++) {
            if (stopped) {
                return;
            }
            Bitmap iBmp = host.loadBitmap("bitmap", i);
            if (iBmp == null) {
                break;
            }
            // 随机取1~4
            Random random = new Random();
            // nextInt(4) + 1 gives 1 to 4, so the width below is 8, 16, 24 or 32; num 3 gives 2 *
            // 4 * 3 = 24.
            int num = random.nextInt(4) + 1;
            // 间隔为8的倍数
            int temp = 2 * 4 * num;
            int strokeColor = (int) host.getTextModel().getPartitionColorRGB();
            int strokeWidth = temp;
            int colorType = host.getTextModel().getColorType();
            iBmp = buildStrokeBitmap(iBmp, strokeWidth, strokeColor, (byte) colorType);

            if (stopped) {
                return;
            }
            // Overwrites frame i in place, so the frame count and order stay the same.
            super.saveFrame("bitmap", iBmp, i);
        }
    }

    /**
     * Paged layout for in-effects other than 4 and 5: when one line plus the line interval fits
     * the frame height, several lines share a frame; otherwise each wrapped line gets its own
     * frame.
     */
    private void layoutLines() {
        if (textHeight + host.getTextModel().getLineInterval() <= frameHeight) {
            layoutSmallHeightBlocks();
        } else {
            renderLinesSeparately();
        }
    }

    /**
     * Used for in-effect 5 only: rebuilds the frames bottom-up in "bitmaptmp", starting from the
     * end of the text, so index 0 holds the text's last rows and the final index its first rows,
     * then replaces "bitmap" with that directory. Blank trailing lines are written first as
     * transparent strips, the last non-empty frame is trimmed of its bottom blank rows, and each
     * earlier frame is stacked above the pieces already written. The caller copies progress into
     * pendingCount because progress ends as the new frame count.
     */
    private void composeTempBitmaps() {
        // 删除临时bitmap目录
        FileHelper.deleteRecursively(new File(host.getDataDir()
                + File.separator + "bitmaptmp"));
        if (stopped) {
            return;
        }
        // Pixel height of the whitespace-only lines at the end of the text; zero when the text
        // ends with content.
        int needOutBmp = countTrailingEmptyLines();

        if (stopped) {
            return;
        }
        if (needOutBmp != 0) {
            createBlankBitmaps(needOutBmp);
        }

        if (stopped) {
            return;
        }
        // 最后有内容的图片
        Bitmap tmpBmp = findLastNonEmptyBitmap();

        // 把这个放到临时bitmap目录
        if (needOutBmp == 0) {
            // With no blank strip the trimmed frame starts the directory; otherwise it is stacked
            // onto the last blank strip written by createBlankBitmaps.
            super.saveFrame("bitmaptmp", tmpBmp, (progress++));
        } else {
            Bitmap bmp = super.readFrame("bitmaptmp", (progress - 1));
            appendToTempBitmap(tmpBmp, bmp);
        }
        if (stopped) {
            return;
        }
        // findLastNonEmptyBitmap lowered pendingCount to the frames before the one it returned, so
        // this walks only earlier frames, last to first. Each pass reads "bitmaptmp" at progress -
        // 1 because appendToTempBitmap may have replaced or added that file in the pass before.
        for (int i = pendingCount; i > 0; i--) {
            if (stopped) {
                return;
            }
            // 取之前的值
            tmpBmp = host.loadBitmap("bitmap", i - 1);
            Bitmap bmp = super.readFrame("bitmaptmp", progress - 1);
            appendToTempBitmap(tmpBmp, bmp);
            if (stopped) {
                return;
            }
        }
        if (stopped) {
            return;
        }
        // Pads the topmost piece, which holds the start of the text, to a full frame and records
        // its real height in lastWidth.
        normalizeTempBitmap(progress - 1);
        // 删除bitmap目录
        FileHelper.deleteRecursively(new File(host.getDataDir()
                + File.separator + "bitmap"));
        // The rename follows the deletion of the old "bitmap" directory, so the final frames all
        // come from "bitmaptmp".
        File tmpDir = new File(host.getDataDir()
                + File.separator + "bitmaptmp");
        if (tmpDir.exists()) {
            tmpDir.renameTo(new File(host.getDataDir() + File.separator + "bitmap"));
        }
    }

    /**
     * Continuous layout for in-effects 4 and 5: lines are stacked with no gap between frames, so
     * one line may be split across two frames. Lines that fit a frame go through
     * layoutGreaterHeightBlocks, taller ones through layoutOversizedLines.
     */
    private void layoutGreaterHeight() {
        if (textHeight + host.getTextModel().getLineInterval() <= frameHeight) {
            layoutGreaterHeightBlocks();
        } else {
            layoutOversizedLines();
        }
        // Only with a positive interval, because only then does renderTextLine add transparent
        // interval rows below each line, including the last one in the final frame.
        if (host.getTextModel().getLineInterval() > 0) {
            Bitmap bmp = host.loadBitmap("bitmap", pendingCount - 1);
            super.removeBlankFrame("bitmap", bmp);
        }
    }

    /**
     * Used when a line plus interval exceeds the frame height; each rendered line goes to
     * offerLineBitmap, which keeps filling the partly filled last frame tracked by lastWidth.
     */
    private void layoutOversizedLines() {
        for (int i = 0; i < wrappedLines.size(); i++) {
            if (stopped) {
                return;
            }
            String wrappedLine = wrappedLines.get(i);
            Logger.logInfo("==========generateGreaterPartitionHeight=========" + wrappedLine);
            Bitmap oneLineBitmap = renderTextLine(wrappedLine, true);
            offerLineBitmap(oneLineBitmap);
        }
    }

    /**
     * Each wrapped line becomes its own full-size frame with the line drawn at the top-left
     * corner; rows past frameHeight are clipped by the frame canvas, since here a line plus
     * interval is taller than the frame.
     */
    private void renderLinesSeparately() {
        for (int i = 0; i < wrappedLines.size(); i++) {
            if (stopped) {
                return;
            }

            String wrappedLine = wrappedLines.get(i);
            Bitmap oneLineBitmap = renderTextLine(wrappedLine, true);

            Bitmap tmpWrapBitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas cv = new Canvas(tmpWrapBitmap);
            cv.drawColor(Color.TRANSPARENT);
            cv.drawBitmap(oneLineBitmap, 0, 0, null);

            // 保存下来
            super.saveFrame("bitmap", tmpWrapBitmap, (pendingCount++));
        }
    }

    /**
     * paritionHeights sums the heights of the lines collected for the current frame, interval rows
     * included, and is compared with the room left after destY, the rows taken by the tail of the
     * line carried over from the previous frame. When a line overflows, the frame is written with
     * that line cut off, destY becomes the overflow, and the same line is kept as carryBitmap so
     * its hidden rows open the next frame.
     */
    private void layoutGreaterHeightBlocks() {
        // 保存每一行的bitmap
        ArrayList<Bitmap> wrapBmpList = new ArrayList<Bitmap>();
        // 上一屏没画完的那一行
        Bitmap carryBitmap = null;
        int paritionHeights = 0;
        int destY = 0;

        for (int i = 0; i < wrappedLines.size(); i++) {
            if (stopped) {
                return;
            }
            String wrappedLine = wrappedLines.get(i);
            Bitmap oneLineBitmap = renderTextLine(wrappedLine, true);
            // 因为加上了行间距，加上了无行数的处理，图片高度可能等于或小于页面高度
            wrapBmpList.add(oneLineBitmap);
            paritionHeights += oneLineBitmap.getHeight();
            if (paritionHeights < frameHeight - destY) {
                // 小图,如果到了文本最后一行，这么处理
                if (i == wrappedLines.size() - 1) {
                    emitBlock(wrapBmpList, carryBitmap, destY, true, false);
                }
            } else if (paritionHeights == frameHeight - destY) {
                // 相当的情况
                Logger.logInfo("----相当:----");
                // On an exact fit the carried tail and all collected lines are fully shown, so the
                // next frame starts empty with destY 0; at the last line isEnd makes emitBlock
                // record lastWidth.
                if (i == wrappedLines.size() - 1) {
                    emitBlock(wrapBmpList, carryBitmap, destY, true, false);
                } else {
                    emitBlock(wrapBmpList, carryBitmap, destY, false, false);
                }
                wrapBmpList.clear();
                carryBitmap = null;
                destY = 0;
                paritionHeights = 0;
            } else {
                // 大图,超出一屏
                if (i == wrappedLines.size() - 1) {
                    emitBlock(wrapBmpList, carryBitmap, destY, true, true);
                } else {
                    emitBlock(wrapBmpList, carryBitmap, destY, false, true);
                }
                // 改变偏移量
                destY = paritionHeights - (frameHeight - destY);
                wrapBmpList.clear();
                paritionHeights = 0;
                // Before this line was added the sum was below the room left, so the overflow now
                // in destY is smaller than this line's height, and emitBlock can always crop that
                // many rows from its bottom.
                carryBitmap = oneLineBitmap;
            }
        }
    }

    private void layoutSmallHeightBlocks() {
        // 保存每一行的bitmap
        ArrayList<Bitmap> wrapBmpList = new ArrayList<Bitmap>();

        int paritionHeights = 0;

        for (int i = 0; i < wrappedLines.size(); i++) {
            if (stopped) {
                return;
            }
            String wrappedLine = wrappedLines.get(i);

            // 输出一行的内容图片
            Bitmap oneLineBitmap = renderTextLine(wrappedLine, false);

            // The line was rendered without interval rows; the interval is added to the total here
            // and to the drawing offset in composeLineGroup.
            wrapBmpList.add(oneLineBitmap);
            // 计算高度
            paritionHeights += oneLineBitmap.getHeight() + host.getTextModel().getLineInterval();

            if (paritionHeights < frameHeight) {
                // 小图,如果到了文本最后一行，这么处理
                if (i == wrappedLines.size() - 1) {
                    // 输出这个图像
                    composeLineGroup(wrapBmpList);
                    // 清空
                    wrapBmpList.clear();
                }
            } else {
                if (paritionHeights == frameHeight) {
                    // 输出这个图像
                    composeLineGroup(wrapBmpList);
                    // 清空
                    wrapBmpList.clear();
                } else {
                    if ((paritionHeights - host.getTextModel().getLineInterval()) <= frameHeight) {
                        // 输出这个图像
                        composeLineGroup(wrapBmpList);
                        // 清空
                        wrapBmpList.clear();
                    } else {
                        // 去掉最后一个
                        wrapBmpList.remove(wrapBmpList.size() - 1);
                        // Reached only with at least two lines collected: a single line is at most
                        // textHeight tall and textHeight plus the interval fits the frame in this
                        // layout, so removing the last line never empties the list.
                        i--;

                        // 输出这个图像
                        composeLineGroup(wrapBmpList);
                        // 清空
                        wrapBmpList.clear();
                    }
                }
                // Only the height needs resetting here; every branch above already cleared the
                // list.
                paritionHeights = 0;
            }
        }
    }

    /**
     * In-effects 4 and 5 get the continuous strip layout; any other index gets paged layout.
     */
    private void layoutByEffect() {
        if (host.getTextModel().getInEffectsIndex() == 4
                || host.getTextModel().getInEffectsIndex() == 5) {
            layoutGreaterHeight();
        } else {
            layoutLines();
        }
    }

    /**
     * Draws one wrapped line into a frameWidth by textHeight bitmap with the baseline at the
     * ascent, so the tallest glyphs touch the top. Horizontal alignment from getFontPositionX
     * applies only when the text is narrower than the frame; a wider line starts at 0 and is
     * clipped on the right. Example: frameWidth 64 and text width 41 centered gives left =
     * floor(23 / 2) = 11.
     */
    private Bitmap renderTextLine(String line, boolean withInterval) {
        // 绘制一行的内容图片
        Bitmap oneLineBitmap = Bitmap.createBitmap(frameWidth, textHeight, AppConst.BITMAP_CONFIG);
        Canvas lineCanvas = new Canvas(oneLineBitmap);
        lineCanvas.drawColor(Color.TRANSPARENT);
        int left = 0;
        // 小图
        int textLineWidth = (int) Math.ceil(textPaint.measureText(line));

        if (frameWidth > textLineWidth) {
            byte align = host.getTextModel().getFontPositionX();
            switch (align) {
                case 0:
                    // 左
                    left = 0;
                    break;

                case 1:
                    // 中
                    left = (int) Math.floor((frameWidth - textLineWidth) / 2d);
                    break;

                case 2:
                    // 右
                    left = frameWidth - textLineWidth;
                    break;
            }
        }
        drawStrokedText(lineCanvas, line, left, Math.abs(textPaint.getFontMetrics().ascent));

        // 处理char的大小
        int topBlankRows = 0;
        // Lines with visible characters are trimmed to their inked rows, so they can be shorter
        // than textHeight; whitespace-only lines keep the full textHeight, so blank lines still
        // take space.
        int bottomBlankRows = 0;
        // 去掉空字符画面
        if (!line.trim().isEmpty()) {
            // 对图像进行裁切
            topBlankRows = BitmapUtils2.countTopBlankRows(oneLineBitmap);
            bottomBlankRows = BitmapUtils2.countBottomBlankRows(oneLineBitmap);

            oneLineBitmap = BitmapUtils2.cropVertical(oneLineBitmap, topBlankRows, bottomBlankRows);
        }
        // With withInterval the interval is added as transparent rows under the line, so callers
        // can stack the results back to back.
        if (withInterval && host.getTextModel().getLineInterval() > 0) {
            Bitmap tmpWrapBitmap1 = Bitmap.createBitmap(frameWidth, oneLineBitmap.getHeight() + host.getTextModel().getLineInterval(), AppConst.BITMAP_CONFIG);
            Canvas cv1 = new Canvas(tmpWrapBitmap1);
            cv1.drawColor(Color.TRANSPARENT);
            cv1.drawBitmap(oneLineBitmap, 0, 0, null);
            oneLineBitmap = tmpWrapBitmap1;
        }
        return oneLineBitmap;
    }

    /**
     * Counts whitespace-only wrapped lines from the end and converts them to pixels at textHeight
     * plus interval each; two such lines with textHeight 24 and interval 4 give 2 * 28 = 56.
     */
    private int countTrailingEmptyLines() {
        int needOutBmp = 0;
        for (int i = wrappedLines.size() - 1; i >= 0; i--) {
            String wrappedLine = wrappedLines.get(i);
            if (wrappedLine.trim().isEmpty()) {
                needOutBmp++;
            } else {
                break;
            }
        }
        return (textHeight + host.getTextModel().getLineInterval()) * needOutBmp;
    }

    /**
     * Scans saved frames from last to first and returns the first holding any non-blank pixel,
     * trimmed of its bottom blank rows only. The counter i is one past the frame index, so
     * pendingCount = i - 1 leaves the count of frames before the returned one. If every frame is
     * blank, frame 0 is returned and pendingCount keeps its value.
     */
    private Bitmap findLastNonEmptyBitmap() {
        Bitmap tmpBmp = null;
        // 所有bitmap接成一张
        for (int i = pendingCount; i > 0; i--) {
            // 取之前的值
            tmpBmp = host.loadBitmap("bitmap", i - 1);

            boolean zeroBmp = BitmapUtils2.isBlank(tmpBmp);

            if (!zeroBmp) {
                // 最后有内容，就需要对他进行裁切
                int cropTopBlankRows = 0;
                int cropBottomBlankRows = BitmapUtils2.countBottomBlankRows(tmpBmp);

                tmpBmp = BitmapUtils2.cropVertical(tmpBmp, cropTopBlankRows, cropBottomBlankRows);
                pendingCount = i - 1;
                break;
            }
        }
        return tmpBmp;
    }

    /**
     * Bit 2 of getDisplayMode triggers rebuilding the text frames and bit 8 reprocessing the text
     * effects; the database update runs whenever the earlier steps finish without stopping.
     * success turns true only after the transaction is marked successful, so any early return on
     * stopped or any exception makes the finally block delete the directories of the steps the
     * mode asked for.
     */
    private void generateTextBitmaps() {
        DatabaseManager db = null;
        // 全部完成后保留生成的文件
        boolean success = false;
        try {
            // Must run first: it resets pendingCount, progress and lastWidth and creates the line
            // lists that splitLines and wrapLines fill.
            setupPaint();

            // 文本有改动
            if ((host.getDisplayMode() & 2) == 2) {
                // 清空文本图片缓存
                host.clearCache();

                FileHelper.deleteRecursively(new File(host.getDataDir()
                        + File.separator + "bitmap"));

                // 把文本按行分开，以\n分开
                splitLines();
                if (stopped) {
                    return;
                }

                // 在把每行，按照控件宽度分开
                wrapLines();
                if (stopped) {
                    return;
                }

                // 利用画布，其显示实际的输出到bitmap,以字为单位
                // 判断是否考虑分区高度
                layoutByEffect();
                if (stopped) {
                    return;
                }
                Logger.logInfo("----3 generateTextBitmaps:----");

                // 对最后是大图片的处理
                if (host.getTextModel().getInEffectsIndex() == 5) {
                    composeTempBitmaps();

                    // After composeTempBitmaps, progress is the number of frames in the renamed
                    // directory, so it becomes the frame count.
                    pendingCount = progress;
                }
                if (stopped) {
                    return;
                }
                // 处理最后一张不满一屏的bitmap
                shiftLastFrame();

                // 保存现实的上一张bitmap的
                host.getTextModel().setLastBmpLength(lastWidth);
                // 保存现实的总张数
                host.getTextModel().setImageNum(pendingCount);
                if (stopped) {
                    return;
                }
                // 着色
                if (host.getTextModel().getTextEffectContent().isEmpty()) {
                    // Tinting runs only without a text effect; font colors 3 and 7, which
                    // setupPaint draws in red, go through applyPartitionTint unless the color type
                    // is 1.
                    if (host.getTextModel().getColorType() != 1) {
                        if (host.getTextModel().getFontColorRGB() == 3L
                                || host.getTextModel().getFontColorRGB() == 7L) {
                            applyPartitionTint();
                        }
                        if (stopped) {
                            return;
                        }
                    }
                    // Any partition color other than -16777216 is applied to every frame as a
                    // background by applyPartitionColorFilter.
                    if (host.getTextModel().getPartitionColorRGB() != -16777216L) {
                        applyPartitionColorFilter();
                    }
                }
                if (stopped) {
                    return;
                }
                host.setScale(1);
                // Rotation is set to the frame count; the static effect step below passes
                // host.getRotation() back to applyTextEffect.
                host.setRotation(pendingCount);
                if (host.getCallback() != null) {
                    host.getCallback().refresh();
                }
            }

            // 把特效应用到bitmap上
            if (stopped) {
                return;
            }
            // 文字特效有改动
            if ((host.getDisplayMode() & 8) == 8) {
                processTextEffects();
            }
            if (stopped) {
                return;
            }
            // 有特效，并且是静态
            if (!host.getTextModel().getTextEffectContent().isEmpty()
                    && host.getTextModel().getTextEffectStatic()) {
                super.applyTextEffect(host.getRotation());
            }
            if (stopped) {
                return;
            }
            // 修改数据库
            db = DatabaseManager.getInstance();
            db.open(host.getContext());
            db.beginTransaction();

            // 修改显示屏表
            DisplayDao displayDb = new DisplayDao(db.getDatabase());
            displayDb.updateReCreate(new String[]{"1", host.getTextModel().getDisplayID()});

            // 可能需要修改分组表
            PartitionDao partitionDb = new PartitionDao(db.getDatabase());
            partitionDb.updateReCreate(
                    new String[]{"1", host.getTextModel().getDisplayID(), host.getTextModel().getProgramID(),
                            host.getTextModel().getProgramID(), "0"});

            // 可能需要修改分区表
            partitionDb = new PartitionDao(db.getDatabase());
            partitionDb.updateReCreate(
                    new String[]{"1", host.getTextModel().getDisplayID(), host.getTextModel().getProgramID(),
                            host.getTextModel().getPartitionID(), "1"});

            // 设置对象的值
            host.getTextModel().setReCreate(true);
            if (stopped) {
                return;
            }
            Logger.logInfo("----2 partitionDb.changeReCreate:----");
            // 提交到数据库
            host.insert(db.getDatabase());
            if (stopped) {
                return;
            }
            Logger.logInfo("----4 mText.updatePartitionDb:----");
            Logger.logInfo("5 mText.writeText()- changeType  " + host.getDisplayMode());
            if (stopped) {
                return;
            }
            // 提交数据
            db.setTransactionSuccessful();
            // Set after the last stop check, so a stop after host.insert still leaves success
            // false and triggers the cleanup below.
            success = true;
        } catch (Exception e) {
            // Exceptions are logged and swallowed; success stays false, so the finally block
            // removes the generated files.
            Logger.logInfo("----TextThread:----Exception");
        } finally {
            // Runs on every exit path, including each early return inside the try.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            // 未完成时删除生成的文件
            if (!success) {
                if ((host.getDisplayMode() & 2) == 2) {
                    // 删除bitmap目录
                    FileHelper.deleteRecursively(new File(host.getDataDir()
                            + File.separator + "bitmap"));
                    // 删除bitmap中间临时目录
                    FileHelper.deleteRecursively(new File(host.getDataDir()
                            + File.separator + "bitmaptmp"));

                    // 删除内容临时目录
                    FileHelper.deleteRecursively(new File(host.getDataDir()
                            + File.separator + "content"));
                }

                if ((host.getDisplayMode() & 8) == 8) {
                    FileHelper.deleteRecursively(new File(host.getBitmapDir("texteffect")));
                }
            }
            // Set last on every path, so the parent sees the thread as stopped and finished even
            // after a failure.
            stopped = true;
            finished = true;
        }
    }

    /**
     * Writes needOutBmp rows of transparent pixels into "bitmaptmp" as full frames plus one
     * shorter remainder. Example with frameHeight 32 and 80 rows: wrapMuch is 2 full frames, then
     * a 16-row strip. At or below one frame height a single strip of exactly needOutBmp rows is
     * written, so 32 rows become one full frame.
     */
    private void createBlankBitmaps(int needOutBmp) {
        if (needOutBmp > frameHeight) {
            // 超过一屏高度，需要特殊处理
            int wrapMuch = (int) Math.floor(needOutBmp / (double) frameHeight);
            // 输出n次
            for (int i = 0; i < wrapMuch; i++) {
                if (stopped) {
                    return;
                }
                Bitmap tmpWrapBitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
                Canvas cv = new Canvas(tmpWrapBitmap);
                cv.drawColor(Color.TRANSPARENT);
                // 保存下来
                super.saveFrame("bitmaptmp", tmpWrapBitmap, (progress++));
            }
            // 余数
            int remainder = needOutBmp - frameHeight * wrapMuch;
            if (remainder > 0) {
                Bitmap tmpWrapBmp = Bitmap.createBitmap(frameWidth, remainder, AppConst.BITMAP_CONFIG);

                Canvas centercv = new Canvas(tmpWrapBmp);
                centercv.drawColor(Color.TRANSPARENT);
                // 保存下来
                super.saveFrame("bitmaptmp", tmpWrapBmp, (progress++));
            }
        } else {
            Bitmap tmpWrapBitmap = Bitmap.createBitmap(frameWidth, needOutBmp, AppConst.BITMAP_CONFIG);
            Canvas cv = new Canvas(tmpWrapBitmap);
            cv.drawColor(Color.TRANSPARENT);
            // 保存下来
            super.saveFrame("bitmaptmp", tmpWrapBitmap, (progress++));
        }
    }

    /**
     * Appends one line to the continuous strip. lastWidth holds the filled height of the last
     * saved frame, so startOfferSetY is the free space left in it, or 0 at the start or when that
     * frame is full. The line's top rows fill that space, then the rest is cut into whole frames
     * and one final shorter slice whose height becomes the new lastWidth.
     */
    private void offerLineBitmap(Bitmap oneLineBitmap) {
        int startOfferSetY = 0;
        if (lastWidth != 0) {
            int useNum = lastWidth;
            startOfferSetY = frameHeight - useNum;
        }
        Logger.logInfo("---startOfferSetY ---" + startOfferSetY);
        // Rebuilds the last frame with the line drawn right under its existing content; the canvas
        // height lastWidth + startOfferSetY equals frameHeight.
        if (startOfferSetY != 0) {
            Bitmap tmpBitmap1 = Bitmap.createBitmap(frameWidth, lastWidth + startOfferSetY, AppConst.BITMAP_CONFIG);
            Canvas cv1 = new Canvas(tmpBitmap1);
            cv1.drawColor(Color.TRANSPARENT);
            Logger.logInfo("---先拼接上一个 ---");
            // 先取之前的数据
            Bitmap oldBmp = host.loadBitmap("bitmap", pendingCount - 1);
            cv1.drawBitmap(oldBmp, 0, 0, null);
            cv1.drawBitmap(oneLineBitmap, 0, lastWidth, null);
            Logger.logInfo("----oneLineBitmap.getHeight():----" + oneLineBitmap.getHeight());
            int retained = oneLineBitmap.getHeight() - startOfferSetY;
            // A non-positive retained means the whole line fits the free space: an exact fit makes
            // the frame full, a shorter line leaves a frame trimmed to old plus new height, and
            // nothing more is written.
            if (retained <= 0) {
                if (retained == 0) {
                    // 刚好填充满一屏
                    // 保存下来,这个到了文本最后一行，这么处理
                    super.saveFrame("bitmap", tmpBitmap1, (pendingCount - 1));
                    lastWidth = frameHeight;
                } else {
                    lastWidth = (oneLineBitmap.getHeight() + oldBmp.getHeight());
                    // 保存下来,这个到了文本最后一行，这么处理
                    oneLineBitmap = Bitmap.createBitmap(tmpBitmap1, 0, 0, frameWidth, lastWidth);
                    super.saveFrame("bitmap", oneLineBitmap, (pendingCount - 1));
                }
                return;
            }
            // 超过一屏,就需要把新的一屏输出了

            // 保存下来
            super.saveFrame("bitmap", tmpBitmap1, (pendingCount - 1));
        }
        int needShowScreen = (int) Math.ceil((double) (oneLineBitmap.getHeight() - startOfferSetY)
                / (double) frameHeight);
        // 输出n次
        for (int j = 0; j < needShowScreen; j++) {
            if (j != needShowScreen - 1) {
                // 得到对应的像素
                Bitmap testbmp = Bitmap.createBitmap(oneLineBitmap, 0, frameHeight * j
                        + startOfferSetY, frameWidth, frameHeight);
                // 保存下来
                super.saveFrame("bitmap", testbmp, (pendingCount++));
                Logger.logInfo("----实体中间部分:----");
                continue;
            }
            Logger.logInfo("----mLastBmpSize:----" + lastWidth);
            int nextOfferSetY = frameHeight * needShowScreen - (oneLineBitmap.getHeight() - startOfferSetY);
            Logger.logInfo("----nextOfferSetY:----" + nextOfferSetY);
            // The last slice is saved at its real height, not padded, so lastWidth and the next
            // call's startOfferSetY match it.
            lastWidth = (frameHeight - nextOfferSetY);
            Logger.logInfo("----mLastBmpSize:----" + lastWidth);
            // 这个Bitmap就是实际需要的图片
            // 保存下来,这个到了文本最后一行，这么处理
            Bitmap testbmp = Bitmap.createBitmap(oneLineBitmap, 0, frameHeight * j
                    + startOfferSetY, frameWidth, lastWidth);
            super.saveFrame("bitmap", testbmp, (pendingCount++));// 到了最后
            Logger.logInfo("----最后一个需要真实的高度:----");
        }
    }

    /**
     * Builds one full frame from the bottom customY rows of partBitmap, the line carried from the
     * previous frame, followed by each listed line in order, clipped at frameHeight. isEnd marks
     * the text's last line: lastWidth then records the filled height, and when the content
     * overflows, a second frame holds the hidden bottom of the last line.
     */
    private void emitBlock(ArrayList<Bitmap> wrapBmpList, Bitmap partBitmap, int customY,
                                       boolean isEnd, boolean isOverFrameHeight) {
        // 最终目标图
        Bitmap finalWrapBmp = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
        Canvas tmpcv1 = new Canvas(finalWrapBmp);
        tmpcv1.drawColor(Color.TRANSPARENT);
        int realNum;
        // partBitmap is read only when customY is positive, so it may be null on the first frame.
        if (customY > 0) {
            // 先画上次剩下的部分
            Bitmap tmpBitmap = Bitmap.createBitmap(partBitmap, 0, partBitmap.getHeight() - customY,
                    frameWidth, customY);
            tmpcv1.drawBitmap(tmpBitmap, 0, 0, null);
            realNum = customY;
        } else {
            realNum = 0;
        }
        // 一行一行的画了
        for (int num = 0; num < wrapBmpList.size(); num++) {
            Bitmap cximg = wrapBmpList.get(num);
            tmpcv1.drawBitmap(cximg, 0, realNum, null);
            realNum += cximg.getHeight();
        }
        // 保存下来
        if (isEnd) {
            // 到了文本最后一行，这么处理
            if (isOverFrameHeight) {
                // 大于控件高度,大图分2个
                // 保存下来,这个到了文本最后一行，这么处理
                Logger.logInfo("----到了最后一个，并且是半个图片,剩下的需要输出:----");
                super.saveFrame("bitmap", finalWrapBmp, (pendingCount++));
                // 保存下来减去的另外半个图
                Bitmap lastBitmap = wrapBmpList.get(wrapBmpList.size() - 1);
                // realNum - frameHeight is the overflow, which is shorter than the last line, so
                // the crop below starts inside that line; realNum 40 with frameHeight 32 keeps its
                // bottom 8 rows.
                lastWidth = (realNum - frameHeight);// 最后一个，需要真实的高度
                // 这个Bitmap就是实际需要的图片
                Bitmap bmp = Bitmap.createBitmap(lastBitmap, 0, lastBitmap.getHeight()
                        - lastWidth, frameWidth, lastWidth);
                Bitmap finalBmp2 = Bitmap.createBitmap(frameWidth, frameHeight,
                        AppConst.BITMAP_CONFIG);
                Canvas tmpcv2 = new Canvas(finalBmp2);
                tmpcv2.drawColor(Color.TRANSPARENT);
                tmpcv2.drawBitmap(bmp, 0, 0, null);
                // 保存下来
                Logger.logInfo("----到了最后一个，输出剩下的半个:----");
                super.saveFrame("bitmap", finalBmp2, (pendingCount++));// 到了最后
            } else {
                // 小图
                // 保存下来
                lastWidth = (realNum);
                // realNum is the filled height and equals frameHeight on an exact fit;
                // shiftLastFrame skips a frame whose lastWidth is 0 or frameHeight.
                super.saveFrame("bitmap", finalWrapBmp, (pendingCount++));// 到了最后
            }
        } else {
            // 保存下来
            Logger.logInfo("----中间正常输出:----");
            // Middle frames leave lastWidth unchanged.
            super.saveFrame("bitmap", finalWrapBmp, (pendingCount++));
        }
    }

    /**
     * Stacks the grouped lines from the top of a frame-sized bitmap with the interval between
     * them, then passes alignVertically the content height without the interval after the last
     * line. With two 10-row lines and interval 4, draw_height ends at 28 and 24 is passed.
     */
    private void composeLineGroup(ArrayList<Bitmap> wrapBmpList) {
        // 大图
        Bitmap tmpWrapBitmap1 = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
        Canvas cv1 = new Canvas(tmpWrapBitmap1);
        cv1.drawColor(Color.TRANSPARENT);
        int draw_height = 0;
        // 一行一行的画了
        for (int num = 0; num < wrapBmpList.size(); num++) {
            Bitmap cximg = wrapBmpList.get(num);
            cv1.drawBitmap(cximg, 0, draw_height, null);
            draw_height += cximg.getHeight() + host.getTextModel().getLineInterval();
        }

        // 按垂直对齐方式画到总的bitmap上面
        super.saveFrame("bitmap", alignVertically(tmpWrapBitmap1,
                draw_height - host.getTextModel().getLineInterval()), (pendingCount++));
    }

    /**
     * 进入特效为4或5时，最后一屏的幻灯片不足一屏处理的方法
     */
    private boolean shiftLastFrame() {
        // For in-effects 4 and 5, when the last frame is only partly filled, rebuilds it at full
        // frame height with its content at the top and saves it over the last index. With a single
        // frame that is all; with more, effect 4 draws frame 0 right below the filled rows, so the
        // last frame runs into the start of the text, and effect 5 draws frame 0 lastWidth rows
        // higher, over the old content. Returns false only when saveFrame reports failure.
        if (host.getTextModel().getInEffectsIndex() == 4
                || host.getTextModel().getInEffectsIndex() == 5) {
            if (lastWidth != 0 && lastWidth != frameHeight) { // 当最后一屏数据不满一屏时
                Bitmap bpLast = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(bpLast);
                canvas.drawColor(Color.TRANSPARENT);

                Bitmap bpFirst = null;
                Bitmap oldBmp = host.loadBitmap("bitmap", pendingCount - 1);
                // 这里需要判断pendCounts，因为只有一张图的时候我们需要特殊处理
                if (pendingCount == 1) {
                    canvas.drawBitmap(oldBmp, 0, 0, null);
                    boolean result = super.saveFrame("bitmap", bpLast,
                            (pendingCount - 1));
                    if (!result) {
                        return false;
                    }
                    return true;
                }
                bpFirst = host.loadBitmap("bitmap", 0);
                if (host.getTextModel().getInEffectsIndex() == 4) {
                    canvas.drawBitmap(oldBmp, 0, 0, null);
                    canvas.drawBitmap(bpFirst, 0, lastWidth, null);
                    boolean result = super.saveFrame("bitmap", bpLast,
                            (pendingCount - 1));
                    if (!result) {
                        return false;
                    }
                    return true;
                }
                if (host.getTextModel().getInEffectsIndex() == 5) {
                    canvas.drawBitmap(oldBmp, 0, 0, null);
                    canvas.drawBitmap(bpFirst, 0, -lastWidth, null);
                    boolean result = super.saveFrame("bitmap", bpLast,
                            (pendingCount - 1));
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Used when the font size plus italic padding reaches the frame width: a character that alone
     * reaches the width becomes its own line, otherwise it is paired with the next character when
     * the pair fits, so no line holds more than two characters. An empty paragraph yields no line
     * here.
     */
    private void wrapTextByChars() {
        // 当文本字号的大小大于屏幕的宽的时候,剪切的时候，我们会出现剪切的时候会把文本剪切的非常小，所以我们需要把文本按照每个常规文本的字符进行剪切，这样大家把文本阅读的时候会把字符拼接起来，方便阅读
        for (String paragraph : lines) {
            if (stopped) {
                return;
            }
            for (int idx = 0; idx < paragraph.length(); idx++) {
                if (stopped) {
                    return;
                }
                String glyph = paragraph.substring(idx, idx + 1);
                int glyphWidth = (int) Math.ceil(textPaint.measureText(glyph));
                // 如果一个字就大于屏幕,则单独一行
                if (glyphWidth + italicPadding >= frameWidth) {
                    wrappedLines.add(glyph);
                    continue;
                }

                // The last character of a paragraph has no partner and goes alone.
                if (idx + 2 > paragraph.length()) {
                    wrappedLines.add(glyph);
                    continue;
                }
                // 拿下一个字符出来画，这样可以减少后面的复杂度
                String duoge = paragraph.substring(idx, idx + 2);
                int duogeWidth = (int) Math.ceil(textPaint.measureText(duoge));
                // The pair test allows equality: a pair exactly as wide as the frame stays
                // together, while a single character of that width already went alone above.
                if (duogeWidth + italicPadding > frameWidth) {
                    wrappedLines.add(glyph);
                } else {
                    wrappedLines.add(duoge);
                    // 跳过下一个字符
                    idx++;
                }
            }
        }
    }

    private void splitLines() {
        // 按照换行符，把文本分开
        String tmp = host.getTextModel().getText();
        // 把真正的2个换行变成一个换行+一个空格
        tmp = tmp.replace("\n\n", "\n \n");
        // Splitting "a\n\nb" directly gives an empty middle string, which neither wrapping method
        // turns into a line; after the replace it is "a\n \nb", giving "a", " " and "b", so the
        // blank line survives as a whitespace line one textHeight tall. String.split drops
        // trailing empty strings, so newlines at the very end add nothing.
        String[] list = tmp.split("\n");
        for (String sentence : list) {
            lines.add(sentence);
        }
    }

    /**
     * Greedy fill: the substring from startIdx grows one character at a time and is measured with
     * the italic padding added. A fit below the width continues, an exact fit closes the line
     * after the current character, and an overflow closes it before. Example with width 100, no
     * padding and 30-pixel characters: "abc" is 90 and "abcd" 120, so "abc" is emitted and "d"
     * starts and ends the next line.
     */
    private void wrapLinesByWidth() {
        // 当文本字号的大小小于屏幕的宽的时候，我们直接剪切当前的字符即可
        // 文本按照控件宽度分开
        for (String paragraph : lines) {
            if (stopped) {
                return;
            }
            int startIdx = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                if (stopped) {
                    return;
                }
                String subText = paragraph.substring(startIdx, i + 1);
                int subTextWidth = (int) Math.ceil(textPaint.measureText(subText));
                if (subTextWidth + italicPadding < frameWidth) {
                    if (i == paragraph.length() - 1) {
                        wrappedLines.add(subText);
                        break;
                    }
                    continue;
                }
                if (subTextWidth + italicPadding == frameWidth) {
                    wrappedLines.add(subText);
                    startIdx = i + 1;
                    continue;
                }
                // On overflow the line ends before the current character, and i-- makes that
                // character start the next line. A single character that overflows goes alone.
                if (i == startIdx) {
                    wrappedLines.add(subText);
                    startIdx = i + 1;
                    continue;
                }
                subText = paragraph.substring(startIdx, i);
                wrappedLines.add(subText);
                startIdx = i;
                i--;
            }
        }
    }

    /**
     * fontSize is the configured text size; when it plus the italic padding reaches the frame
     * width, wrapping falls back to one or two characters per line.
     */
    private void wrapLines() {
        if (fontSize + italicPadding >= frameWidth) {
            wrapTextByChars();
        } else {
            wrapLinesByWidth();
        }
    }

    /**
     * lineImg is a frame-sized bitmap with totalHeight rows of content at its top. Center moves
     * the content down by floor((frameHeight - totalHeight) / 2) and bottom by the full spare
     * height; with frameHeight 32 and 24 content rows that is 4 and 8. Top returns lineImg
     * unchanged, and any value other than 0, 1 or 2 returns null.
     */
    private Bitmap alignVertically(Bitmap lineImg, int totalHeight) {
        Bitmap result = null;
        byte align = host.getTextModel().getFontPositionY();
        switch (align) {
            case 0:
                // 上
                result = lineImg;
                break;

            case 1: {
                // 居中，向下移动
                int drawPadding = (int) Math.floor((frameHeight - totalHeight) / 2d);
                result = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(lineImg, 0, drawPadding, null);
                break;
            }

            case 2: {
                // 下
                int drawPadding = lineImg.getHeight() - totalHeight;
                result = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(lineImg, 0, drawPadding, null);
                break;
            }
        }
        return result;
    }

    /**
     * Stacks oneLineBitmap, which comes earlier in the text, above tmpBmp, the last piece in
     * "bitmaptmp", filling frames upward. If tmpBmp is already a full frame, the new bitmap starts
     * a new piece; if both fit together they replace the last piece as one bitmap; otherwise the
     * last piece is topped up to a full frame with the new bitmap's bottom rows, and its remaining
     * top rows become a new piece.
     */
    private void appendToTempBitmap(Bitmap oneLineBitmap,
                                    Bitmap tmpBmp) {
        if (tmpBmp.getHeight() == frameHeight) {
            // 没有字了
            super.saveFrame("bitmaptmp", oneLineBitmap, (progress++));
        } else if (oneLineBitmap.getHeight() + tmpBmp.getHeight() <= frameHeight) {
            // 组成1张大图
            Bitmap tmpWrapBitmap1 = Bitmap.createBitmap(frameWidth,
                    oneLineBitmap.getHeight() + tmpBmp.getHeight(), AppConst.BITMAP_CONFIG);
            Canvas cv1 = new Canvas(tmpWrapBitmap1);
            cv1.drawColor(Color.TRANSPARENT);
            // 先画本次
            cv1.drawBitmap(oneLineBitmap, 0, 0, null);
            // 再画上次
            cv1.drawBitmap(tmpBmp, 0, oneLineBitmap.getHeight(), null);
            // 保存下来, 替换上次
            super.deleteFrameFile("bitmaptmp", progress - 1);
            super.saveFrame("bitmaptmp", tmpWrapBitmap1, (progress - 1));// 到了最后
        } else {
            // Example with frameHeight 32, tmpBmp 20 rows and oneLineBitmap 20 rows: needOutBmp is
            // 8, rows 8 to 20 of the new bitmap fill the 12 rows above tmpBmp, and rows 0 to 8 are
            // saved as the next piece.
            if (stopped) {
                return;
            }
            // 组成单独n张
            int needOutBmp = oneLineBitmap.getHeight() + tmpBmp.getHeight() - frameHeight;
            // 组成1张大图
            Bitmap tmpWrapBitmap1 = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas cv2 = new Canvas(tmpWrapBitmap1);
            cv2.drawColor(Color.TRANSPARENT);
            // 先画上次
            cv2.drawBitmap(tmpBmp, 0, frameHeight - tmpBmp.getHeight(), null);
            // 再画本次剩下的
            Bitmap newBitmap = Bitmap.createBitmap(oneLineBitmap, 0, needOutBmp,
                    frameWidth, frameHeight - tmpBmp.getHeight());
            cv2.drawBitmap(newBitmap, 0, 0, null);
            // 保存下来, 替换上次
            super.deleteFrameFile("bitmaptmp", progress - 1);
            super.saveFrame("bitmaptmp", tmpWrapBitmap1, (progress - 1));// 到了最后
            tmpWrapBitmap1 = Bitmap.createBitmap(oneLineBitmap, 0, 0, frameWidth,
                    needOutBmp);
            super.saveFrame("bitmaptmp", tmpWrapBitmap1, (progress++));
        }
    }

    /**
     * Records the height of the final piece in lastWidth and, when it is shorter than a frame,
     * redraws it aligned to the bottom of a full frame, replacing the file at the same index.
     */
    private void normalizeTempBitmap(int lastTmpImg) {
        // 对最后一个图认为处理
        Bitmap lastBitmap = super.readFrame("bitmaptmp", lastTmpImg);

        lastWidth = (lastBitmap.getHeight());

        // 处理后面的
        if (lastBitmap.getHeight() != frameHeight) {
            Bitmap tmpWrapBitmap1 = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas cv1 = new Canvas(tmpWrapBitmap1);
            cv1.drawColor(Color.TRANSPARENT);
            cv1.drawBitmap(lastBitmap, 0, frameHeight - lastBitmap.getHeight(), null);

            // 保存下来, 替换上次,把以前的删除了，并且把新保存过来
            super.deleteFrameFile("bitmaptmp", lastTmpImg);
            super.saveFrame("bitmaptmp", tmpWrapBitmap1, (lastTmpImg));
        }
    }

    /**
     * Replaces each saved frame with BitmapUtils2.withBackgroundColor of itself and the partition
     * color; indexes that load as null are skipped, whereas applyPartitionTint stops at the first.
     */
    private void applyPartitionColorFilter() {
        // 所有图片处理染色
        for (int x = 0; x < pendingCount; x++) {
            if (stopped) {
                return;
            }
            if (host.loadBitmap("bitmap", x) != null) {
                Bitmap curImage = host.loadBitmap("bitmap", x);
                int blend =  (int) host.getTextModel().getPartitionColorRGB();
                Bitmap tmpBmp = BitmapUtils2.withBackgroundColor(curImage, blend);
                super.saveFrame("bitmap", tmpBmp, x);
            }
        }
    }

    /**
     * Thread entry; all work happens in generateTextBitmaps.
     */
    @Override
    public void run() {
        generateTextBitmaps();
    }

    /**
     * 初始化画笔
     */
    @Override
    protected void setupPaint() {
        // Resets per-run state and configures textPaint; every later measurement depends on it,
        // and it does nothing once stopped is set.
        if (stopped) {
            return;
        }
        super.clearStrokeForEffect();

        // 初始化画笔,背景
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The constructor flag turns anti-aliasing on and this call turns it off again, so glyph
        // edges are not smoothed.
        textPaint.setAntiAlias(false);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        // 字体颜色
        if (host.getTextModel().getFontColorRGB() == 3
                || host.getTextModel().getFontColorRGB() == 7) {
            // Font colors 3 and 7 are drawn in red and later go through applyPartitionTint; any
            // text effect below overrides the color with opaque white.
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor((int) host.getTextModel().getFontColorRGB());
        }
        if (!host.getTextModel().getTextEffectContent().isEmpty()) {
            textPaint.setColor(0xFFFFFFFF);
        }

        // 字体
        textPaint.setTypeface(host.getTypeface());
        // 字号
        textPaint.setTextSize(host.getTextModel().getFontSize());
        // 粗体
        textPaint.setFakeBoldText(host.getTextModel().getFontBold());
        // 下划线
        textPaint.setUnderlineText(host.getTextModel().getFontUnderline());
        boolean toItalic = host.getTextModel().getFontItalic();
        if (toItalic) {
            textPaint.setTextSkewX(-0.5f);
            // The descent plus 2 pixels is added to every width test in wrapLines, wrapTextByChars
            // and wrapLinesByWidth.
            italicPadding = (int) Math.abs(textPaint.getFontMetrics().descent) + 2;
        } else {
            textPaint.setTextSkewX(0f);
        }

        // 窗口的高度
        frameHeight = host.scaleHeight(1);
        // 窗口的宽度
        frameWidth = host.scaleWidth(1);

        // 初始化参数
        pendingCount = 0;
        lastWidth = 0;
        progress = 0;

        // 提取对应的字号
        fontSize = host.getTextModel().getFontSize();

        // 计算出一个汉字的高度
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        double addHeight = Math.ceil(fontTotalHeight);
        // textHeight is the rounded-up ascent-to-descent span; ascent -18.5 and descent 4.9 give
        // ceil(23.4) = 24. It is the height of each freshly drawn line and the unit for trailing
        // blank lines.
        textHeight = (int) addHeight;

        Logger.logInfo("----字体的高度:----" + textHeight);

        // Fresh lists on each setup, so a rerun never keeps lines from the previous text.
        lines = new ArrayList<String>();
        wrappedLines = new ArrayList<String>();

        Logger.logInfo("----行间距:----" + host.getTextModel().getLineInterval());
    }
}
