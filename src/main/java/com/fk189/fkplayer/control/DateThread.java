package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.fk189.fkplayer.constant.AppConst;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils2;

import java.util.ArrayList;

/**
 * stopped, finished, frameWidth and frameHeight, and the saveFrame, saveText, deleteFrame and
 * processTextEffects calls, are not declared in this class and come from FkObjectThread. Every
 * glyph strip except the custom text gets both a saveFrame bitmap and a saveText offset list under
 * the same slot number.
 */
public class DateThread extends FkObjectThread {
    /**
     * Paint for the custom text line, built by initTextPaint. textItalicExtra widens the text
     * bitmap when italic is on, and textHeight is that bitmap's height.
     */
    private TextPaint textPaint = null;
    private int textItalicExtra = 0;
    private int textHeight = 0;

    /**
     * Height of the tallest vertically cropped strip seen so far by composeDateBitmaps and
     * composeLunarBitmaps. It starts at 0 and only grows. Strips are padded to this height, and
     * layoutDateFields uses it as the height of each line.
     */
    protected int lineHeight = 0;

    /**
     * Paint for Gregorian strips. initDatePaint also runs during the lunar section, because
     * dateHeight and dateItalicExtra are the height and slant allowance that renderCharBitmaps
     * gives every italic glyph, lunar ones included.
     */
    private TextPaint datePaint = null;
    private int dateItalicExtra = 0;
    private int dateHeight = 0;

    /**
     * Paint for lunar strips, built from the same date font settings as datePaint, so its metrics
     * match. lunarHeight is the height of the upright lunar strips.
     */
    private TextPaint lunarPaint = null;
    private int lunarItalicExtra = 0;
    private int lunarHeight = 0;

    /**
     * Supplies the model settings, typeface, frame scaling, bitmap store and database insert used
     * throughout this class.
     */
    private DateObject context;

    /**
     * 构造函数
     * @param dateObject 参数
     */
    public DateThread(DateObject dateObject) {
        super(dateObject);
        context = dateObject;
    }

    /**
     * 初始化画笔
     */
    private void initTextPaint() {
        // Returning early on a stop request leaves the paint and its measurements as they were
        // before this call.
        if (stopped) return;

        // The ANTI_ALIAS_FLAG given to the constructor is switched off on the next line, so the
        // text is drawn without anti-aliasing.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(false);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        // Whenever text effect content is set, the text is drawn white instead of in its
        // configured color; every draw method in this class makes the same choice.
        if( !context.getDateModel().getTextEffectContent().isEmpty() ){
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor((int)context.getDateModel().getTextFontColorRGB());
        }
        textPaint.setTypeface(context.getDateTypeface());
        // The custom text reuses the date font size, bold, underline and italic settings; no
        // separate text font values are read.
        textPaint.setTextSize(context.getDateModel().getDateFontSize());
        textPaint.setFakeBoldText(context.getDateModel().getDateFontBold());
        textPaint.setUnderlineText(context.getDateModel().getDateFontUnderline());
        if (context.getDateModel().getDateFontItalic()) {
            // A negative skew slants glyphs to the right, so they overhang their measured advance.
            // The allowance is the descent truncated to int plus 2; for example, a descent of 4.6
            // gives 6 extra pixels of width.
            textPaint.setTextSkewX(-0.5f);
            textItalicExtra = (int) Math.abs(textPaint.getFontMetrics().descent) + 2;
        } else {
            textPaint.setTextSkewX(0);
        }
        // ascent is negative, so descent minus ascent is the full glyph box height. For ascent
        // -17.6 and descent 4.5 this is ceil(22.1) = 23 pixels.
        textHeight = (int) Math.ceil(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
    }

    /**
     * 初始化画笔
     */
    private void initDatePaint() {
        if (stopped) return;

        // No color is set here; each draw method sets datePaint's color right before drawing, and
        // the label strip changes it between runs of text.
        datePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        datePaint.setAntiAlias(false);
        datePaint.setDither(true);
        datePaint.setStyle(Paint.Style.FILL);

        datePaint.setTypeface(context.getDateTypeface());
        datePaint.setTextSize(context.getDateModel().getDateFontSize());
        datePaint.setFakeBoldText(context.getDateModel().getDateFontBold());
        datePaint.setUnderlineText(context.getDateModel().getDateFontUnderline());
        if (context.getDateModel().getDateFontItalic()) {
            datePaint.setTextSkewX(-0.5f);
            dateItalicExtra = (int) Math.abs(datePaint.getFontMetrics().descent) + 2;
        } else {
            datePaint.setTextSkewX(0);
        }
        // dateHeight sizes every upright Gregorian strip, and every italic per-character glyph
        // bitmap from renderCharBitmaps.
        dateHeight = (int) Math.ceil(datePaint.getFontMetrics().descent - datePaint.getFontMetrics().ascent);
    }

    /**
     * 初始化画笔
     */
    private void initLunarPaint() {
        if (stopped) return;

        // Uses the date typeface, size, bold, underline and italic settings, so lunar and date
        // strips share font metrics.
        lunarPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lunarPaint.setAntiAlias(false);
        lunarPaint.setDither(true);
        lunarPaint.setStyle(Paint.Style.FILL);

        lunarPaint.setTypeface(context.getDateTypeface());
        lunarPaint.setTextSize(context.getDateModel().getDateFontSize());
        lunarPaint.setFakeBoldText(context.getDateModel().getDateFontBold());
        lunarPaint.setUnderlineText(context.getDateModel().getDateFontUnderline());
        if (context.getDateModel().getDateFontItalic()) {
            lunarPaint.setTextSkewX(-0.5f);
            // This writes dateItalicExtra, the allowance renderCharBitmaps adds to each italic
            // glyph's width, so lunar and date glyphs get the same value.
            dateItalicExtra = (int) Math.abs(lunarPaint.getFontMetrics().descent) + 2;
        } else {
            lunarPaint.setTextSkewX(0);
        }
        // Height of the upright lunar strips drawn with this paint.
        lunarHeight = (int) Math.ceil(lunarPaint.getFontMetrics().descent - lunarPaint.getFontMetrics().ascent);
    }

    /**
     * 生成时间图片
     */
    private void generateFrame() {
        // databaseManager stays null unless display-mode bit 1 asks for the database update. This
        // is how the finally block knows whether there is a transaction to end and a database to
        // close.
        DatabaseManager databaseManager = null;

        try
        {
            // 屏幕高度
            frameHeight = context.scaleHeight(1);
            // frameHeight, set from the same scaling on the line above, is the height that
            // layoutDateFields centres the lines in.
            frameWidth = context.scaleWidth(1);

            // *****************************************************************************************
            // 生成公历、农历图片
            drawDateSection();
            drawLunarSection();

            // Any return inside the try still runs the finally block, so the thread ends up marked
            // stopped and finished.
            if (stopped) return;

            // *****************************************************************************************
            // 合并追加的字符串
            if (((context.getDisplayMode() & 2) == 2) && context.getDateModel().getTextSelect()) {
                // 删除帧记录
                deleteFrame("bitmap", 14);

                // 要显示字符串
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    // Only non-blank text produces a strip. Slot 14 was deleted just before this,
                    // so blank text leaves no new bitmap in that slot.
                    drawTextValue();
                }
            }
            // Date strips are composed before lunar strips, and both raise the shared lineHeight.
            // Lunar strips are therefore padded to the tallest height of either group, while date
            // strips are padded to the height reached by the date group alone.
            composeDateBitmaps();
            composeLunarBitmaps();

            if (stopped) return;

            // *****************************************************************************************
            // 计算两个字符之间的间隔
            measureDateSpace();
            measureLunarSpace();
            // layoutDateFields has to run after both compose calls, since it spaces the lines
            // using the final lineHeight.
            layoutDateFields();

            if (stopped || stopped) return;

            // *****************************************************************************************
            // 处理特效
            if( (context.getDisplayMode() & 8) == 8 ) {
                // 处理特效
                processTextEffects();
            }

            if (stopped) return;

            // 动态更新数据
            // *****************************************************************************************
            if ((context.getDisplayMode() & 1) == 1)
            {
                // 打开数据库
                databaseManager = DatabaseManager.getInstance();
                // The database work below runs only when display-mode bit 1 is set.
                databaseManager.open(context.getContext());
                // The status updates and the insert share this transaction.
                // setTransactionSuccessful is reached only if none of them throws and no stop
                // request returns early.
                databaseManager.beginTransaction();

                // 状态改为更新中
                DisplayDao displayDao = new DisplayDao(databaseManager.getDatabase());
                displayDao.updateReCreate(new String[] { "1", context.getDateModel().getDisplayID() });

                // 更新区域状态为生成中
                PartitionDao partitionDao = new PartitionDao(databaseManager.getDatabase());
                // The two partition updates differ only in their fourth and fifth values: the
                // program ID with "0" in the first, and the partition ID with "1" in the second.
                partitionDao.updateReCreate(new String[] {"1", context.getDateModel().getDisplayID(), context.getDateModel().getProgramID(), context.getDateModel().getProgramID(), "0"});
                partitionDao.updateReCreate(new String[] {"1", context.getDateModel().getDisplayID(), context.getDateModel().getProgramID(), context.getDateModel().getPartitionID(), "1"});

                // 更新生成标志
                context.getDateModel().setReCreate(true);

                // Returning here skips setTransactionSuccessful, so endTransaction then runs on a
                // transaction that was never marked successful.
                if (stopped) return;

                // 更新数据库
                context.insert(databaseManager.getDatabase());

                if (stopped) return;
            }

            if (databaseManager != null) {
                databaseManager.setTransactionSuccessful();
            }
        }catch (Exception ex) {
            // Exceptions are logged and not rethrown; the thread then ends through the finally
            // block. One example is Bitmap.createBitmap refusing a zero width when a strip string
            // is empty.
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----DateThread:----" + ex.getStackTrace());
        } finally {
            if (databaseManager != null) {
                // endTransaction is called before close, so the transaction is ended while the
                // database is still open.
                databaseManager.endTransaction();
                databaseManager.close();
            }

            // Both flags are set on every exit path: a normal finish, an early return, or a caught
            // exception.
            stopped = true;
            finished = true;
        }
    }

    /**
     * Saves, under the given slot, the cumulative pixel width of every prefix of chars as measured
     * by paint, as a comma-separated list with no trailing comma. Each entry is the right edge of
     * one character in the upright strip drawn from the same string. For example, if "a" measures
     * 6.4 and "ab" measures 13.9, the content is "6,13", because the int cast truncates each
     * width. An empty string saves an empty content.
     */
    private void emitLayout(String chars, byte bitmapType, TextPaint paint) {
        Logger.logInfo("----bitmapType:----" + bitmapType);
        int nums = chars.length();
        String content = "";
        for (int i = 0; i < nums; ++i) {
            // Each offset is measured on a prefix of the whole string, rather than by summing
            // single characters. This gives the point where drawText, which draws the string in
            // one call, ends each character. n characters mean n measurements of growing length.
            String glyph = chars.substring(0, i + 1);
            Logger.logInfo("----strPortionFont:----" + glyph);
            int v = (int) paint.measureText(glyph);
            if (i < nums - 1) {
                content = content + v + ",";
            } else {
                content = content + v;
            }
        }
        // Stored under the same slot number as the strip bitmap, so a reader can pair each offset
        // list with its image.
        saveText("content", content, bitmapType);
    }

    /**
     * nums is the total width in pixels returned by renderCharBitmaps, not a glyph count, so the
     * glyphs fill the strip exactly. The height is dateHeight, which matches every glyph
     * renderCharBitmaps makes. A total of zero would make Bitmap.createBitmap throw.
     */
    private Bitmap mergeGlyphBitmaps(ArrayList<Bitmap> glyphs, int nums) {
        Bitmap merged = Bitmap.createBitmap(nums, dateHeight, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.TRANSPARENT);
        int wsofar = 0;
        // Glyphs are placed in list order at the running total of earlier widths. For example,
        // widths 5, 7 and 6 go at x 0, 5 and 12 in an 18-pixel strip, which matches the offsets
        // emitGlyphWidths records.
        for (Bitmap glyph : glyphs) {
            canvas.drawBitmap(glyph, wsofar, 0, null);
            wsofar += glyph.getWidth();
        }
        return merged;
    }

    /**
     * Computes the Y position of each selected line, and leaves every X at 0. The two single-line
     * flags choose one of four branches. In each branch, the block height is the number of rows
     * times lineHeight plus a line space between rows. The block is centred vertically in
     * frameHeight when it fits and starts at the top when it does not. Each selected line then
     * takes the next Y down.
     */
    private void layoutDateFields() {
        int startY = 0;

        // 计算行间距
        context.getDateModel().setTextX(0);
        context.getDateModel().setDateDateX(0);
        context.getDateModel().setDateWeekX(0);
        context.getDateModel().setDateTimeX(0);
        context.getDateModel().setTextY(0);
        context.getDateModel().setDateDateY(0);
        context.getDateModel().setDateWeekY(0);
        context.getDateModel().setDateTimeY(0);

        context.getDateModel().setNongliYearX(0);
        context.getDateModel().setNongliYearY(0);
        context.getDateModel().setNongliDateX(0);
        context.getDateModel().setNongliDateY(0);
        context.getDateModel().setNongliJieQiX(0);
        context.getDateModel().setNongliJieQiY(0);
        context.getDateModel().setNongliHolidayX(0);
        context.getDateModel().setNongliHolidayY(0);

        // Neither group is on a single line: the text line, each Gregorian sub-item and each lunar
        // sub-item get a row of their own.
        if( (!context.getDateModel().getDateSingleSelect()) && (!context.getDateModel().getNongliSingleSelect()) ) {
            // 计算各显示项的总行数
            int row = 0;
            // This local shadows the field. this.lineHeight is the height of one line, while the
            // local sums up the whole block height.
            int lineHeight = 0;

            // 获取数据行数
            if( context.getDateModel().getTextSelect() ) {
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }
            }

            if( context.getDateModel().getDateSelect() ) {
                if ( context.getDateModel().getDateDateSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if ( context.getDateModel().getDateWeekSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if ( context.getDateModel().getDateTimeSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }
            }

            if( context.getDateModel().getNongliSelect() ) {
                if ( context.getDateModel().getNongliYearSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if ( context.getDateModel().getNongliDateSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if ( context.getDateModel().getNongliJieQiSelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if ( context.getDateModel().getNongliHolidaySelect() ) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }
            }

            // A block of n rows has n - 1 gaps. Example: 3 rows of 16 with line space 2 give 48 +
            // 2 * 2 = 52.
            row = row - 1;
            lineHeight = lineHeight + row * context.getDateModel().getLineSpace();

            // 超出框的高度
            if( frameHeight <= lineHeight ) {
                startY = 0;
            } else {
                // 剩余高度
                startY = frameHeight - lineHeight;

                // startY / 2 is already integer division, so floor changes nothing. With
                // frameHeight 64 and a 52-pixel block, startY = 12 / 2 = 6, and three lines land
                // at 6, 24 and 42.
                startY = (int) Math.floor(startY / 2);
            }

            // 显示字符串处理
            if( context.getDateModel().getTextSelect() ) {
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    context.getDateModel().setTextY(startY);
                    // Each placed line moves the next one down by one line height plus the line
                    // space.
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }
            }

            // 公历处理
            if( context.getDateModel().getDateSelect() ) {
                if ( context.getDateModel().getDateDateSelect() ) {
                    context.getDateModel().setDateDateY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getDateWeekSelect() ) {
                    context.getDateModel().setDateWeekY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getDateTimeSelect() ) {
                    context.getDateModel().setDateTimeY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }
            }

            // 农历处理
            if( context.getDateModel().getNongliSelect() ) {
                if ( context.getDateModel().getNongliYearSelect() ) {
                    context.getDateModel().setNongliYearY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getNongliDateSelect() ) {
                    context.getDateModel().setNongliDateY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getNongliJieQiSelect() ) {
                    context.getDateModel().setNongliJieQiY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getNongliHolidaySelect() ) {
                    // The holiday line is the last possible row, so startY is not advanced after
                    // it.
                    context.getDateModel().setNongliHolidayY(startY);
                }
            }
        }

        // Both groups are on single lines: all Gregorian items share one Y and all lunar items
        // share the next.
        if( (context.getDateModel().getDateSingleSelect()) && (context.getDateModel().getNongliSingleSelect()) )
        {
            // 计算各显示项的总行数
            int row = 0;
            int lineHeight = 0;

            // 显示字符串处理
            if( context.getDateModel().getDateSelect() ) {
                // The Gregorian group counts as one row, however many of its sub-items are
                // selected.
                row = row + 1;
                lineHeight = lineHeight + this.lineHeight;
            }

            if( context.getDateModel().getNongliSelect() ) {
                row = row + 1;
                lineHeight = lineHeight + this.lineHeight;
            }

            row = row - 1;
            lineHeight = lineHeight + row * context.getDateModel().getLineSpace();

            // 超出框的高度
            if( frameHeight <= lineHeight ) {
                startY = 0;
            } else {
                // 剩余高度
                startY = frameHeight - lineHeight;

                startY = (int) Math.floor(startY / 2);
            }

            // 显示字符串处理
            if( context.getDateModel().getTextSelect() ) {
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    // In this branch the text is neither counted nor advanced past, so it shares
                    // the first row's Y with the Gregorian line.
                    context.getDateModel().setTextY(startY);
                }
            }

            // 显示字符串处理
            if( context.getDateModel().getDateSelect() ) {
                context.getDateModel().setDateDateY(startY);
                context.getDateModel().setDateWeekY(startY);
                context.getDateModel().setDateTimeY(startY);
                startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
            }

            // 显示字符串处理
            if( context.getDateModel().getNongliSelect() ) {
                context.getDateModel().setNongliYearY(startY);
                context.getDateModel().setNongliDateY(startY);
                context.getDateModel().setNongliJieQiY(startY);
                context.getDateModel().setNongliHolidayY(startY);
            }
        }

        // The Gregorian items share one line, and each selected lunar sub-item gets its own row
        // below it.
        if( (context.getDateModel().getDateSingleSelect()) && (!context.getDateModel().getNongliSingleSelect()) )
        {
            // 计算各显示项的总行数
            int row = 0;
            int lineHeight = 0;

            // 显示字符串处理
            if( context.getDateModel().getDateSelect() ) {
                row = row + 1;
                lineHeight = lineHeight + this.lineHeight;
            }

            if( context.getDateModel().getNongliSelect() ) {
                if (context.getDateModel().getNongliYearSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if (context.getDateModel().getNongliDateSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if (context.getDateModel().getNongliJieQiSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;

                }

                if (context.getDateModel().getNongliHolidaySelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }
            }

            row = row - 1;
            lineHeight = lineHeight + row * context.getDateModel().getLineSpace();

            // 超出框的高度
            if( frameHeight <= lineHeight ) {
                startY = 0;
            } else {
                // 剩余高度
                startY = frameHeight - lineHeight;

                startY = (int) Math.floor(startY / 2);
            }

            // 显示字符串处理
            if( context.getDateModel().getTextSelect() ) {
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    // As in the branch above, the text takes the starting Y without pushing the
                    // next line down.
                    context.getDateModel().setTextY(startY);
                }
            }

            // 显示字符串处理
            if( context.getDateModel().getDateSelect() ) {
                context.getDateModel().setDateDateY(startY);
                context.getDateModel().setDateWeekY(startY);
                context.getDateModel().setDateTimeY(startY);
                // The single Gregorian line advances startY once for all of its sub-items.
                startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
            }

            // 农历处理
            if( context.getDateModel().getNongliSelect() ) {
                if ( context.getDateModel().getNongliYearSelect() ) {
                    context.getDateModel().setNongliYearY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getNongliDateSelect() ) {
                    context.getDateModel().setNongliDateY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if ( context.getDateModel().getNongliJieQiSelect() ) {
                    context.getDateModel().setNongliJieQiY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();

                }

                if ( context.getDateModel().getNongliHolidaySelect() ) {
                    context.getDateModel().setNongliHolidayY(startY);
                }
            }
        }


        // Each selected Gregorian sub-item gets its own row, and all lunar items share one final
        // row.
        if( (!context.getDateModel().getDateSingleSelect()) && (context.getDateModel().getNongliSingleSelect()) )
        {
            // 计算各显示项的总行数
            int row = 0;
            int lineHeight = 0;

            if( context.getDateModel().getDateSelect() ) {
                if (context.getDateModel().getDateDateSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if (context.getDateModel().getDateWeekSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }

                if (context.getDateModel().getDateTimeSelect()) {
                    row = row + 1;
                    lineHeight = lineHeight + this.lineHeight;
                }
            }

            if( context.getDateModel().getNongliSelect() ) {
                // The lunar group counts as one row, whatever sub-items are selected.
                row = row + 1;
                lineHeight = lineHeight + this.lineHeight;
            }

            row = row - 1;
            lineHeight = lineHeight + row * context.getDateModel().getLineSpace();

            // 超出框的高度
            if( frameHeight <= lineHeight ) {
                startY = 0;
            } else {
                // 剩余高度
                startY = frameHeight - lineHeight;

                startY = (int) Math.floor(startY / 2);
            }


            // 显示字符串处理
            if( context.getDateModel().getTextSelect() ) {
                if (!context.getDateModel().getTextValue().trim().isEmpty()) {
                    context.getDateModel().setTextY(startY);
                    // Unlike the two branches with a single Gregorian line, here the text line
                    // pushes the following lines down by one line height plus the line space.
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }
            }

            // 显示字符串处理
            if( context.getDateModel().getDateSelect() ) {
                if (context.getDateModel().getDateDateSelect()) {
                    context.getDateModel().setDateDateY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if (context.getDateModel().getDateWeekSelect()) {
                    context.getDateModel().setDateWeekY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }

                if (context.getDateModel().getDateTimeSelect()) {
                    context.getDateModel().setDateTimeY(startY);
                    startY = startY + this.lineHeight + context.getDateModel().getLineSpace();
                }
            }

            // 显示字符串处理
            if( context.getDateModel().getNongliSelect() ) {
                // All lunar items share the Y reached after the last Gregorian row.
                context.getDateModel().setNongliYearY(startY);
                context.getDateModel().setNongliDateY(startY);
                context.getDateModel().setNongliJieQiY(startY);
                context.getDateModel().setNongliHolidayY(startY);
            }
        }
    }

    /**
     * 求字符间隔宽度 - 公历
     */
    public void measureDateSpace() {
        // Uses the width of "8" in datePaint as the spacing width, reduced to 60% and rounded up
        // for italic fonts; a width of 19 gives ceil(11.4) = 12. The guard matches
        // drawDateSection's, which built datePaint before this runs.
        if (context.getDateModel().getDateSelect() && context.getDateModel().getGenerateFlag()) {
            int spaceWidth;
            spaceWidth = (int) datePaint.measureText("8");
            if (context.getDateModel().getDateFontItalic()) {
                spaceWidth = (int) Math.ceil((double) spaceWidth * 0.6);
            }

            context.getDateModel().setDateSpaceWidth(spaceWidth);
        }
    }

    /**
     * 求字符间隔宽度 - 农历
     */
    public void measureLunarSpace() {
        // Measured with lunarPaint, but the italic reduction follows the date italic flag, since
        // both paints share the date font settings. The guard matches drawLunarSection's, which
        // built lunarPaint.
        if (context.getDateModel().getNongliSelect() && context.getDateModel().getGenerateFlag()) {
            int spaceWidth;
            spaceWidth = (int) lunarPaint.measureText("8");
            if (context.getDateModel().getDateFontItalic()) {
                spaceWidth = (int) Math.ceil((double) spaceWidth * 0.6);
            }

            context.getDateModel().setNongliSpaceWidth(spaceWidth);
        }
    }

    /**
     * The thread body makes one full generateFrame pass, and the pass ends with finished set.
     */
    @Override
    public void run() {
        generateFrame();
    }

    /**
     * 绘制文字 - 公历日期年月日的处理
     */
    protected void drawDateSection() {
        // The paint is built outside the display-mode bit-4 test, so measureDateSpace has a
        // datePaint even when no strips are redrawn.
        if (context.getDateModel().getDateSelect() && (context.getDateModel().getGenerateFlag())) {
            initDatePaint();
            // Display-mode bit 4 gates drawing the Gregorian strips, slots 0 to 5.
            if ((context.getDisplayMode() & 4) == 4) {
                // The label strip, slot 0, is drawn only when context.usesDefaultFormat() is true.
                if (context.usesDefaultFormat()) {
                    drawDateLabels();
                    // stopped is checked between strips, so a stop request cuts the work short
                    // after the strip in progress.
                    if (stopped) return;
                }

                if (stopped) return;
                if (context.getDateModel().getDateDateSelect()) {
                    drawDateDigits();
                    if (stopped) return;
                    // The date letter strip, slot 3, is added only when context.isDateLong() is
                    // true, after the digit strip, slot 1.
                    if (context.isDateLong()) {
                        drawDateLetters();
                    }
                }

                if (stopped) return;
                if (context.getDateModel().getDateTimeSelect()) {
                    drawTimeDigits();
                    if (stopped) return;
                    // The am/pm strip, slot 4, is added only when context.isTimeLong() is true,
                    // after the time digit strip, slot 2.
                    if (context.isTimeLong()) {
                        drawAmPm();
                    }
                }

                if (stopped) return;
                // The week letter strip, slot 5, is drawn only when the week is selected and
                // context.isWeekEnglish() is true.
                if (context.getDateModel().getDateWeekSelect() && context.isWeekEnglish()) {
                    // 生成星期字母图片
                    Logger.logInfo("----DateThread.generateWeekLetter - 生成星期字母图片----");
                    drawWeekLetters();
                }
            }
        }
    }

    /**
     * 绘制文字 - 农历处理
     */
    protected void drawLunarSection() {
        // Lunar strips go to slots 6 to 11 under the same bit-4 gate as the Gregorian ones.
        if (context.getDateModel().getNongliSelect() && (context.getDateModel().getGenerateFlag())) {
            initLunarPaint();
            // datePaint is needed here too: italic lunar glyphs use dateHeight and
            // dateItalicExtra, and the upright holiday digits take their baseline from datePaint's
            // ascent.
            initDatePaint();
            if ((context.getDisplayMode() & 4) == 4) {
                // 农历年
                if (context.getDateModel().getNongliYearSelect()) {
                    // Year characters go to slot 6.
                    drawGanZhiYear();
                    if (stopped) return;
                }

                // 农历日
                if (context.getDateModel().getNongliDateSelect()) {
                    // Lunar day characters go to slot 7.
                    drawLunarDate();
                    if (stopped) return;
                }

                // 农历节气
                if (context.getDateModel().getNongliJieQiSelect()) {
                    // Solar-term characters go to slot 8 and their digits to slot 9.
                    drawSolarTerm();
                    if (stopped) return;
                    drawSolarTermDigits();
                    if (stopped) return;
                }

                // 农历节假日
                if (context.getDateModel().getNongliHolidaySelect()) {
                    // Holiday characters go to slot 10 and holiday digits to slot 11.
                    drawLunarHoliday();
                    if (stopped) return;
                    drawLunarHolidayDigits();
                }
            }
        }
    }

    /**
     * 绘制文字 - 农历日期处理
     */
    private void drawLunarDate() {
        // Like every draw dispatcher here, this branches on the date italic flag. Upright text is
        // drawn as one string with prefix-width offsets. Italic text is drawn one character at a
        // time, so each slanted glyph is trimmed to its own ink before the glyphs are joined.
        if (!context.getDateModel().getDateFontItalic()) {
            drawLunarDateBitmap();
        } else {
            renderLunarDateGlyphs();
        }
    }

    /**
     * 绘制农历list - 保存数据
     */
    private void drawLunarHolidayBitmap() {
        // The characters come from context.buildHolidayChars(). An empty result measures as zero
        // width, which makes Bitmap.createBitmap throw, and generateFrame's catch then logs it.
        String holidayText = context.buildHolidayChars();

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(holidayText)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliHolidayRGB());
        }

        // With the baseline at |ascent|, the ascent line sits at row 0, and lunarHeight leaves
        // room below for the descent.
        bmpCanvas.drawText(holidayText, 0, Math.abs(lunarPaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        // The bitmap is saved before the offsets, and both use slot 10.
        saveFrame("bitmap", bmp, 10);
        if (stopped) return;
        emitLayout(holidayText, (byte) 10, lunarPaint);
    }

    /**
     * 绘制农历list - 保存数据
     */
    private void drawLunarHolidayDigitBitmap() {
        // Digits for the holiday countdown, drawn in the holiday color into slot 11.
        String digits = "0123456789";

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(digits)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliHolidayRGB());
        }
        // The baseline comes from datePaint's ascent. datePaint has the same typeface, size and
        // style as lunarPaint, so the value is the same.
        bmpCanvas.drawText(digits, 0, Math.abs(datePaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 11);
        if (stopped) return;
        emitLayout(digits, (byte) 11, lunarPaint);
    }

    /**
     * 绘制农历list - 保存数据
     */
    private void drawSolarTermBitmap() {
        String jieqiText = "";

        // The traditional and simplified strings are both 31 characters long and differ only in
        // character form at the same positions, so offsets index the same entries either way.
        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            jieqiText = "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日";
        } else {
            jieqiText = "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日";
        }

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(jieqiText)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliJieQiRGB());
        }

        bmpCanvas.drawText(jieqiText, 0, Math.abs(lunarPaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        // Solar-term characters are saved to slot 8, drawn in the solar-term color.
        saveFrame("bitmap", bmp, 8);
        if (stopped) return;
        emitLayout(jieqiText, (byte) 8, lunarPaint);
    }

    /**
     * 绘制农历list - 保存数据
     */
    private void drawSolarTermDigitBitmap() {
        // Digits are drawn in the solar-term color into slot 9.
        String digits = "0123456789";

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(digits)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliJieQiRGB());
        }

        bmpCanvas.drawText(digits, 0, Math.abs(lunarPaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 9);
        if (stopped) return;
        emitLayout(digits, (byte) 9, lunarPaint);
    }

    /**
     * 绘制农历list - 保存数据
     */
    private void drawGanZhiYearBitmap() {
        String ganzhiText = "";

        // Both variants are 35 characters long with matching positions, so the offset list lines
        // up whichever form is chosen.
        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            ganzhiText = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬";
        } else {
            ganzhiText = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪";
        }

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(ganzhiText)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliYearRGB());
        }

        bmpCanvas.drawText(ganzhiText, 0, Math.abs(lunarPaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 6);
        if (stopped) return;
        emitLayout(ganzhiText, (byte) 6, lunarPaint);
    }

    /**
     * 绘制文字 - 时间处理
     */
    private void drawTimeDigits() {
        // Time digits go to slot 2 in either the upright or the italic form.
        if( ! context.getDateModel().getDateFontItalic() ) {
            drawTimeDigitBitmap();
        } else {
            renderTimeDigitGlyphs();
        }
    }

    /**
     * 绘制文字 - 上下午处理
     */
    private void drawAmPm() {
        // The am/pm letters go to slot 4 in either form.
        if( ! context.getDateModel().getDateFontItalic() ) {
            drawAmPmBitmap();
        } else {
            renderAmPmGlyphs();
        }
    }

    /**
     * 绘制文字 - 星期英文处理
     */
    private void drawWeekLetters() {
        // The week letters go to slot 5 in either form.
        if( ! context.getDateModel().getDateFontItalic() ) {
            drawWeekLetterBitmap();
        } else {
            renderWeekLetterGlyphs();
        }
    }

    /**
     * 绘制文字 - 星期英文处理
     */
    private void drawWeekLetterBitmap() {
        // The 52 letters plus a period, drawn in the week color.
        String weekText = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.";

        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(weekText)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateWeekRGB());
        }

        bmpCanvas.drawText(weekText, 0, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 5);
        if (stopped) return;
        emitLayout(weekText, (byte) 5, datePaint);
    }

    /**
     * 绘制文字 - 保存数据
     */
    private void drawDateTimeLabels() {
        // 18 characters drawn as four runs. The runs are measured together here, but each is drawn
        // in its own color, so the label strip mixes the date, time, week and time colors.
        String labels = "年月日时分秒星期一二三四五六日上下午";
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(labels)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        int wsofar = 0;
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateDateRGB());
        }
        // Each run sets the color first, then draws at the running x.
        bmpCanvas.drawText("年月日", wsofar, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        // x advances by each run's measured width rounded up, before the next run is drawn.
        wsofar += (int) Math.ceil(datePaint.measureText("年月日"));

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateTimeRGB());
        }
        bmpCanvas.drawText("时分秒", wsofar, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        wsofar += (int) Math.ceil(datePaint.measureText("时分秒"));

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateWeekRGB());
        }
        bmpCanvas.drawText("星期一二三四五六日", wsofar, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        wsofar += (int) Math.ceil(datePaint.measureText("星期一二三四五六日"));

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateTimeRGB());
        }
        bmpCanvas.drawText("上下午", wsofar, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 0);
        if (stopped) return;
        // The offsets are prefix widths of the whole 18-character label string measured with one
        // paint, not the per-run positions used for drawing.
        emitLayout(labels, (byte) 0, datePaint);
    }

    /**
     * 绘制文字 - 保存数据
     */
    private void drawDateLetterLabels() {
        // Despite the method name, this draws the 15 digit and separator characters in the date
        // color into slot 1; drawTimeDigitBitmap draws the same set for slot 2.
        String digits = "0123456789/-:.,";
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(digits)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateDateRGB());
        }
        bmpCanvas.drawText(digits, 0, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 1);
        if (stopped) return;
        emitLayout(digits, (byte) 1, datePaint);
    }

    /**
     * 绘制文字 - 保存数据
     */
    private void drawDateLetterBitmap() {
        // The 52 Latin letters in the date color, saved to slot 3.
        String alpha = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(alpha)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateDateRGB());
        }

        bmpCanvas.drawText(alpha, 0, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 3);
        if (stopped) return;
        emitLayout(alpha, (byte) 3, datePaint);
    }

    /**
     * 绘制文字 - 保存数据
     */
    private void drawLunarDateBitmap() {
        String chars = "";

        // Both forms are 16 characters long with matching positions.
        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            chars = "一二三四五六七八九十正冬臘月初廿";
        } else {
            chars = "一二三四五六七八九十正冬腊月初廿";
        }
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(lunarPaint.measureText(chars)), lunarHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            lunarPaint.setColor(Color.WHITE);
        } else {
            lunarPaint.setColor((int) context.getDateModel().getNongliDateRGB());
        }

        bmpCanvas.drawText(chars, 0, Math.abs(lunarPaint.getFontMetrics().ascent), lunarPaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 7);
        if (stopped) return;
        emitLayout(chars, (byte) 7, lunarPaint);
    }

    /**
     * 绘制文字 - 时间处理
     */
    private void drawTimeDigitBitmap() {
        // The same 15 characters as slot 1, drawn in the time color into slot 2.
        String digits = "0123456789/-:.,";
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(digits)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateTimeRGB());
        }
        bmpCanvas.drawText(digits, 0, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 2);
        if (stopped) return;
        emitLayout(digits, (byte) 2, datePaint);
    }

    /**
     * 绘制文字 - 上下午处理
     */
    private void drawAmPmBitmap() {
        // Six letters in the time color, saved to slot 4.
        String ampmText = "apmAPM";
        Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(datePaint.measureText(ampmText)), dateHeight, AppConst.BITMAP_CONFIG);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawColor(Color.TRANSPARENT);

        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            datePaint.setColor(Color.WHITE);
        } else {
            datePaint.setColor((int) context.getDateModel().getDateTimeRGB());
        }

        bmpCanvas.drawText(ampmText, 0, Math.abs(datePaint.getFontMetrics().ascent), datePaint);
        if (stopped) return;
        saveFrame("bitmap", bmp, 4);
        if (stopped) return;
        emitLayout(ampmText, (byte) 4, datePaint);
    }

    /**
     * 绘制文字 - 绘制文字用的位图
     */
    public void drawTextValue() {
        // The paint is rebuilt on each call. generateFrame calls this only for non-blank trimmed
        // text, so the measured width is above zero.
        initTextPaint();

        String text = context.getDateModel().getTextValue().trim();
        // The width grows by textItalicExtra, so an italic overhang is not clipped before
        // cropping.
        Bitmap textBmp = Bitmap.createBitmap(((int) Math.ceil(textPaint.measureText(text))) + textItalicExtra, textHeight, AppConst.BITMAP_CONFIG);
        Canvas textCanvas = new Canvas(textBmp);
        textCanvas.drawColor(Color.TRANSPARENT);
        textCanvas.drawText(text, 0, Math.abs(textPaint.getFontMetrics().ascent), textPaint);

        // The blank rows and columns are counted on the uncropped bitmap, and cropping all four
        // sides leaves a tight box around the drawn pixels.
        Bitmap tempBmp = BitmapUtils2.cropMargins(textBmp, BitmapUtils2.countTopBlankRows(textBmp), BitmapUtils2.countBottomBlankRows(textBmp), BitmapUtils2.countLeftBlankColumns(textBmp), BitmapUtils2.countRightBlankColumns(textBmp));

        // Only the bitmap is saved for slot 14. No offset list is written, and composeDateBitmaps
        // later pads the bitmap to lineHeight in single-line mode.
        saveFrame("bitmap", tempBmp, 14);
    }

    /**
     * Writes the running sum of bitmap widths as a comma-separated list under the given slot;
     * widths 7, 9 and 6 give "7,16,22". An empty list saves an empty content.
     */
    protected void emitGlyphWidths(ArrayList<Bitmap> bitmaps, byte bitmapType) {
        int nums = bitmaps.size();
        int wsofar = 0;
        String content = "";

        for (int i = 0; i < nums; ++i) {
            wsofar += bitmaps.get(i).getWidth();
            if (i < nums - 1) {
                content = content + wsofar + ",";
            } else {
                content = content + wsofar;
            }
        }

        saveText("content", content, bitmapType);
    }

    /**
     * Renders each character of chars into its own bitmap, trims it horizontally, appends it to
     * bitmaps in order, and returns the sum of the trimmed widths. That sum is the width
     * mergeGlyphBitmaps needs. Every glyph is dateHeight tall, even when paint is lunarPaint.
     */
    private int renderCharBitmaps(TextPaint paint, ArrayList<Bitmap> bitmaps, String chars, int color, byte ignoredType) {
        int total = 0;
        // The color stays set on the shared paint after this returns; the other draw methods set
        // their own color before drawing.
        paint.setColor(color);

        for (int i = 0; i < chars.length(); ++i) {
            String ch = chars.substring(i, i + 1);
            // The width is the advance rounded up plus the italic allowance; an advance of 10.2
            // with an allowance of 6 gives 17 pixels before trimming.
            int mw = dateItalicExtra + (int) Math.ceil(paint.measureText(ch));
            Bitmap bmp = Bitmap.createBitmap(mw, dateHeight, AppConst.BITMAP_CONFIG);
            Canvas bmpCanvas = new Canvas(bmp);
            bmpCanvas.drawColor(Color.TRANSPARENT);
            bmpCanvas.drawText(ch, 0, Math.abs(paint.getFontMetrics().ascent), paint);
            // Only left and right blank columns are removed, so glyphs sit edge to edge in the
            // merged strip while all keep the same height.
            bmp = BitmapUtils2.cropHorizontal(bmp, BitmapUtils2.countLeftBlankColumns(bmp), BitmapUtils2.countRightBlankColumns(bmp));
            bitmaps.add(bmp);
            total += bmp.getWidth();
        }

        // A total of zero, from an empty string or fully blank glyphs, would make the merge bitmap
        // impossible to create.
        return total;
    }

    /**
     * Each italic renderer follows the same order: pick the color (white when effects are set),
     * render the glyphs, merge, save the bitmap, then save the cumulative widths under the same
     * slot.
     */
    private void renderTimeDigitGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateTimeRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "0123456789/-:.,", color, (byte) 2);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 2);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 2);
    }

    /**
     * The italic am/pm strip goes to slot 4.
     */
    private void renderAmPmGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateTimeRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "apmAPM", color, (byte) 4);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 4);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 4);
    }

    /**
     * The italic week letters go to slot 5.
     */
    private void renderWeekLetterGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateWeekRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.", color, (byte) 5);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 5);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 5);
    }

    /**
     * The four runs append to one list, and nums adds up their widths. The result is one merged
     * strip and one offset list for all 18 characters, in the same order as the upright label
     * strip.
     */
    private void renderDateLabelGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateDateRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "年月日", color, (byte) 0);
        if (stopped) return;

        color = (int) context.getDateModel().getDateTimeRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        // += carries the running total width across the runs, so the merge covers every glyph.
        nums += renderCharBitmaps(datePaint, bitmaps, "时分秒", color, (byte) 0);
        if (stopped) return;

        color = (int) context.getDateModel().getDateWeekRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        nums += renderCharBitmaps(datePaint, bitmaps, "星期一二三四五六日", color, (byte) 0);
        if (stopped) return;

        color = (int) context.getDateModel().getDateTimeRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        nums += renderCharBitmaps(datePaint, bitmaps, "上下午", color, (byte) 0);
        if (stopped) return;

        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);

        if (stopped) return;
        saveFrame("bitmap", merged, 0);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 0);
    }

    /**
     * Italic digits and separators in the date color, saved to slot 1.
     */
    private void renderDateDigitGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateDateRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "0123456789/-:.,", color, (byte) 1);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 1);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 1);
    }

    /**
     * Italic letters in the date color, saved to slot 3.
     */
    private void renderDateLetterGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getDateDateRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(datePaint, bitmaps, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", color, (byte) 3);
        if (stopped) return;
        saveFrame("bitmap", mergeGlyphBitmaps(bitmaps, nums), 3);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 3);
    }

    /**
     * Italic lunar day characters, saved to slot 7.
     */
    private void renderLunarDateGlyphs() {
        String text = "";

        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            text = "一二三四五六七八九十正冬臘月初廿";
        } else {
            text = "一二三四五六七八九十正冬腊月初廿";
        }

        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliDateRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(lunarPaint, bitmaps, text, color, (byte) 7);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 7);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 7);
    }

    /**
     * Italic solar-term characters, saved to slot 8.
     */
    private void renderSolarTermGlyphs() {
        String text = "";

        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            text = "小大寒立春雨水驚蟄分清明穀夏滿芒種至暑秋處白露霜降冬雪距天今日";
        } else {
            text = "小大寒立春雨水惊蛰分清明谷夏满芒种至暑秋处白露霜降冬雪距天今日";
        }

        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliJieQiRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(lunarPaint, bitmaps, text, color, (byte) 8);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 8);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 8);
    }

    /**
     * Italic solar-term digits, saved to slot 9.
     */
    private void renderSolarTermDigitGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliJieQiRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(lunarPaint, bitmaps, "0123456789", color, (byte) 9);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 9);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 9);
    }

    /**
     * Italic year characters, saved to slot 6.
     */
    private void renderGanZhiYearGlyphs() {
        String text = "";

        if (!context.getDateModel().getNongliIsSimpleChinese()) {
            text = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龍蛇馬羊猴雞狗豬";
        } else {
            text = "年甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥鼠牛虎兔龙蛇马羊猴鸡狗猪";
        }

        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliYearRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(lunarPaint, bitmaps, text, color, (byte) 6);
        if (stopped) return;
        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);
        if (stopped) return;
        saveFrame("bitmap", merged, 6);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 6);
    }

    /**
     * Unlike the upright path, which asks context.buildHolidayChars(), this builds its character
     * list from the model's holiday content.
     */
    private void renderLunarHolidayGlyphs() {
        // 节日内容以","分隔，每项以";"分隔，第三段为节日名称
        String[] holidays = context.getDateModel().getNongliHolidaysContent().split(",");
        // The four fixed characters always come first, and the holiday names are appended after
        // them.
        String text = "距天今日";
        for (int i = 0; i < holidays.length; i++) {
            String[] fields = holidays[i].split(";");
            // Entries with fewer than three fields are skipped, and repeated characters are kept.
            // For example, "x;y;AB,p;q" gives "距天今日AB", because the second entry has only two
            // fields.
            if (fields.length > 2) {
                text = text + fields[2];
            }
        }

        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliHolidayRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        int nums = renderCharBitmaps(lunarPaint, bitmaps, text, color, (byte) 10);
        if (stopped) return;

        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);

        if (stopped) return;
        saveFrame("bitmap", merged, 10);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 10);
    }

    private void renderLunarHolidayDigitGlyphs() {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        int color = (int) context.getDateModel().getNongliHolidayRGB();
        if (!context.getDateModel().getTextEffectContent().isEmpty()) {
            color = Color.WHITE;
        }
        // Italic holiday digits, saved to slot 11.
        int nums = renderCharBitmaps(lunarPaint, bitmaps, "0123456789", color, (byte) 11);
        if (stopped) return;

        Bitmap merged = mergeGlyphBitmaps(bitmaps, nums);

        if (stopped) return;
        saveFrame("bitmap", merged, 11);
        if (stopped) return;
        emitGlyphWidths(bitmaps, (byte) 11);
    }

    /**
     * 绘制农历节日数字
     */
    private void drawLunarHolidayDigits() {
        // The holiday digit strip goes to slot 11 in either form.
        if (!context.getDateModel().getDateFontItalic()) {
            drawLunarHolidayDigitBitmap();
        } else {
            renderLunarHolidayDigitGlyphs();
        }
    }

    /**
     * The solar-term digit strip goes to slot 9 in either form.
     */
    private void drawSolarTermDigits() {
        if (!context.getDateModel().getDateFontItalic()) {
            drawSolarTermDigitBitmap();
        } else {
            renderSolarTermDigitGlyphs();
        }
    }

    /**
     * After either form is drawn, the context's holiday characters are set to empty and its
     * holiday list to null.
     */
    private void drawLunarHoliday() {
        if (!context.getDateModel().getDateFontItalic()) {
            drawLunarHolidayBitmap();
        } else {
            renderLunarHolidayGlyphs();
        }
        context.setHolidayChars("");
        context.setHolidays(null);
    }

    /**
     * The solar-term strip goes to slot 8 in either form.
     */
    private void drawSolarTerm() {
        if (!context.getDateModel().getDateFontItalic()) {
            drawSolarTermBitmap();
        } else {
            renderSolarTermGlyphs();
        }
    }

    /**
     * The year strip goes to slot 6 in either form.
     */
    private void drawGanZhiYear() {
        if (!context.getDateModel().getDateFontItalic()) {
            drawGanZhiYearBitmap();
        } else {
            renderGanZhiYearGlyphs();
        }
    }

    /**
     * The label strip goes to slot 0 in either form.
     */
    private void drawDateLabels() {
        if( ! context.getDateModel().getDateFontItalic() )
        {
            drawDateTimeLabels();
        } else {
            renderDateLabelGlyphs();
        }
    }

    /**
     * 绘制文字 - 日期数字处理
     */
    private void drawDateDigits() {
        // The digit strip goes to slot 1 in either form.
        if( ! context.getDateModel().getDateFontItalic() ) {
            drawDateLetterLabels();
        } else {
            renderDateDigitGlyphs();
        }
    }

    /**
     * 绘制文字 - 日期字母处理
     */
    private void drawDateLetters() {
        // The letter strip goes to slot 3 in either form.
        if( ! context.getDateModel().getDateFontItalic() ) {
            drawDateLetterBitmap();
        } else {
            renderDateLetterGlyphs();
        }
    }

    /**
     * Reloads the lunar strips in slots 6 to 11 and crops their blank top and bottom rows. It
     * raises lineHeight to the tallest of them, then saves each strip back to its slot, padded to
     * lineHeight and aligned to the bottom. It runs after composeDateBitmaps, so lineHeight
     * already holds the date group's maximum.
     */
    public void composeLunarBitmaps() {
        // 生成农历图片
        if(context.getDateModel().getNongliSelect() && (context.getDateModel().getGenerateFlag() ) ) {
            // 求文本的最大高度
            // 农历年
            Bitmap lunarYear = context.loadBitmap("bitmap", 6);
            // A slot with no stored bitmap gives null and is skipped both when measuring and when
            // saving.
            if( lunarYear != null ) {
                lunarYear = BitmapUtils2.cropVertical(lunarYear, BitmapUtils2.countTopBlankRows(lunarYear), BitmapUtils2.countBottomBlankRows(lunarYear));
                // Each strip is compared after cropping, so the shared height comes from drawn
                // pixels, not font metrics.
                lineHeight = Math.max(lineHeight, lunarYear.getHeight());
            }

            // 农历日
            Bitmap lunarDate = context.loadBitmap("bitmap", 7);
            if( lunarDate != null ) {
                lunarDate = BitmapUtils2.cropVertical(lunarDate, BitmapUtils2.countTopBlankRows(lunarDate), BitmapUtils2.countBottomBlankRows(lunarDate));
                lineHeight = Math.max(lineHeight, lunarDate.getHeight());
            }

            // 农历节气
            Bitmap solarTerm = context.loadBitmap("bitmap", 8);
            if( solarTerm != null ) {
                solarTerm = BitmapUtils2.cropVertical(solarTerm, BitmapUtils2.countTopBlankRows(solarTerm), BitmapUtils2.countBottomBlankRows(solarTerm));
                lineHeight = Math.max(lineHeight, solarTerm.getHeight());
            }

            // 农历节气数字
            Bitmap solarTermDigit = context.loadBitmap("bitmap", 9);
            if( solarTermDigit != null ) {
                solarTermDigit = BitmapUtils2.cropVertical(solarTermDigit, BitmapUtils2.countTopBlankRows(solarTermDigit), BitmapUtils2.countBottomBlankRows(solarTermDigit));
                lineHeight = Math.max(lineHeight, solarTermDigit.getHeight());
            }

            // 农历节假日
            Bitmap lunarHoliday = context.loadBitmap("bitmap", 10);
            if( lunarHoliday != null ) {
                lunarHoliday = BitmapUtils2.cropVertical(lunarHoliday, BitmapUtils2.countTopBlankRows(lunarHoliday), BitmapUtils2.countBottomBlankRows(lunarHoliday));
                lineHeight = Math.max(lineHeight, lunarHoliday.getHeight());
            }

            // 农历节假日数字
            Bitmap lunarHolidayDigit = context.loadBitmap("bitmap", 11);
            if( lunarHolidayDigit != null ) {
                lunarHolidayDigit = BitmapUtils2.cropVertical(lunarHolidayDigit, BitmapUtils2.countTopBlankRows(lunarHolidayDigit), BitmapUtils2.countBottomBlankRows(lunarHolidayDigit));
                lineHeight = Math.max(lineHeight, lunarHolidayDigit.getHeight());
            }

            // 重新计算保存
            // **************************************************************************
            // 保存
            Bitmap tempBmp;
            if( lunarYear != null )
            {
                tempBmp = Bitmap.createBitmap(lunarYear.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                // Drawing at y = lineHeight minus the strip height aligns bottoms. A 14-pixel
                // strip with lineHeight 16 is drawn at y 2.
                tempCanvas.drawBitmap(lunarYear, 0, (lineHeight - lunarYear.getHeight()), null);

                // The padded bitmap replaces slot 6. Its width is unchanged, so the saved offset
                // list still matches.
                saveFrame("bitmap", tempBmp, 6);
            }

            if( lunarDate != null )
            {
                tempBmp = Bitmap.createBitmap(lunarDate.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(lunarDate, 0, (lineHeight - lunarDate.getHeight()), null);

                saveFrame("bitmap", tempBmp, 7);
            }

            if( solarTerm != null )
            {
                tempBmp = Bitmap.createBitmap(solarTerm.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(solarTerm, 0, (lineHeight - solarTerm.getHeight()), null);

                saveFrame("bitmap", tempBmp, 8);
            }

            if( solarTermDigit != null )
            {
                tempBmp = Bitmap.createBitmap(solarTermDigit.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(solarTermDigit, 0, (lineHeight - solarTermDigit.getHeight()), null);

                saveFrame("bitmap", tempBmp, 9);
            }


            if( lunarHoliday != null )
            {
                tempBmp = Bitmap.createBitmap(lunarHoliday.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(lunarHoliday, 0, (lineHeight - lunarHoliday.getHeight()), null);

                saveFrame("bitmap", tempBmp, 10);
            }

            if( lunarHolidayDigit != null )
            {
                tempBmp = Bitmap.createBitmap(lunarHolidayDigit.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(lunarHolidayDigit, 0, (lineHeight - lunarHolidayDigit.getHeight()), null);

                saveFrame("bitmap", tempBmp, 11);
            }
        }
    }

    /**
     * Does the same for the Gregorian slots 0 to 5, and also handles the custom text strip in slot
     * 14. The text's height counts toward lineHeight in two places, depending on the single-line
     * flag.
     */
    public void composeDateBitmaps() {
        // 生成年月日文字大图片
        if(context.getDateModel().getDateSelect() && (context.getDateModel().getGenerateFlag() ) ) {
            // 求文本的最大高度
            // 年月日
            Bitmap date = context.loadBitmap("bitmap", 0);
            if( date != null ) {
                date = BitmapUtils2.cropVertical(date, BitmapUtils2.countTopBlankRows(date), BitmapUtils2.countBottomBlankRows(date));
                lineHeight = Math.max(lineHeight, date.getHeight());
            }

            // 日期数字
            Bitmap dateDigit = context.loadBitmap("bitmap", 1);
            if( dateDigit != null ) {
                dateDigit = BitmapUtils2.cropVertical(dateDigit, BitmapUtils2.countTopBlankRows(dateDigit), BitmapUtils2.countBottomBlankRows(dateDigit));
                lineHeight = Math.max(lineHeight, dateDigit.getHeight());
            }

            // 时间数字
            Bitmap timeDigit = context.loadBitmap("bitmap", 2);
            if( timeDigit != null ) {
                timeDigit = BitmapUtils2.cropVertical(timeDigit, BitmapUtils2.countTopBlankRows(timeDigit), BitmapUtils2.countBottomBlankRows(timeDigit));
                lineHeight = Math.max(lineHeight, timeDigit.getHeight());
            }

            // 日期字母
            Bitmap dateLetter = context.loadBitmap("bitmap", 3);
            if( dateLetter != null ) {
                dateLetter = BitmapUtils2.cropVertical(dateLetter, BitmapUtils2.countTopBlankRows(dateLetter), BitmapUtils2.countBottomBlankRows(dateLetter));
                lineHeight = Math.max(lineHeight, dateLetter.getHeight());
            }

            // 上下午
            Bitmap amPm = context.loadBitmap("bitmap", 4);
            if( amPm != null ) {
                amPm = BitmapUtils2.cropVertical(amPm, BitmapUtils2.countTopBlankRows(amPm), BitmapUtils2.countBottomBlankRows(amPm));
                lineHeight = Math.max(lineHeight, amPm.getHeight());
            }

            // 星期字母
            Bitmap weekLetter = context.loadBitmap("bitmap", 5);
            if( weekLetter != null ) {
                weekLetter = BitmapUtils2.cropVertical(weekLetter, BitmapUtils2.countTopBlankRows(weekLetter), BitmapUtils2.countBottomBlankRows(weekLetter));
                lineHeight = Math.max(lineHeight, weekLetter.getHeight());
            }

            // 显示字符串处理
            Bitmap textValue = context.loadBitmap("bitmap", 14);
            // In single-line date mode the text sits on the same line as the date, so its height
            // joins the maximum before any strip is padded.
            if( context.getDateModel().getDateSingleSelect() ) {
                if(textValue != null){
                    lineHeight = Math.max(lineHeight, textValue.getHeight());
                }
            }

            // 重新计算保存
            // **************************************************************************
            // 保存
            Bitmap tempBmp;
            if( date != null )
            {
                tempBmp = Bitmap.createBitmap(date.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                // Bottom-aligned like the lunar strips: y = lineHeight minus the cropped height,
                // with the width kept so the offsets stay valid.
                tempCanvas.drawBitmap(date, 0, (lineHeight - date.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 0);
            }

            // 日期数字
            if( dateDigit != null )
            {
                tempBmp = Bitmap.createBitmap(dateDigit.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(dateDigit, 0, (lineHeight - dateDigit.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 1);
            }

            // 时间数字
            if( timeDigit != null )
            {
                tempBmp = Bitmap.createBitmap(timeDigit.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(timeDigit, 0, (lineHeight - timeDigit.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 2);
            }

            // 日期字母
            if( dateLetter!= null )
            {
                tempBmp = Bitmap.createBitmap(dateLetter.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(dateLetter, 0, (lineHeight - dateLetter.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 3);
            }

            // 上下午
            if( amPm != null )
            {
                tempBmp = Bitmap.createBitmap(amPm.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(amPm, 0, (lineHeight - amPm.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 4);
            }

            // 星期字母
            if( weekLetter != null )
            {
                tempBmp = Bitmap.createBitmap(weekLetter.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                Canvas tempCanvas = new Canvas(tempBmp);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.drawBitmap(weekLetter, 0, (lineHeight - weekLetter.getHeight()), null);

                Bitmap frameBitmap = tempBmp;
                saveFrame("bitmap", frameBitmap, 5);
            }

            // 保存字符串图片
            if( textValue != null )
            {
                // In single-line mode the text strip is padded to lineHeight and saved back to
                // slot 14.
                if (context.getDateModel().getDateSingleSelect()) {
                    tempBmp = Bitmap.createBitmap(textValue.getWidth(), lineHeight, AppConst.BITMAP_CONFIG);
                    Canvas tempCanvas = new Canvas(tempBmp);
                    tempCanvas.drawColor(Color.TRANSPARENT);
                    tempCanvas.drawBitmap(textValue, 0, (lineHeight - textValue.getHeight()), null);

                    Bitmap frameBitmap = tempBmp;
                    saveFrame("bitmap", frameBitmap, 14);
                }else {
                    // Otherwise the text is left unpadded. Its height only raises lineHeight after
                    // the date strips are saved, which affects the lunar padding and the line
                    // spacing in layoutDateFields.
                    lineHeight = Math.max(lineHeight, textValue.getHeight());
                }
            }
        }
    }
}
