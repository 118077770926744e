/*
 * Renders a count-up or countdown timer by joining glyph images cut from prepared bitmap strips,
 * and saves its time settings alongside the base object's record. getCountdownMillis gives the
 * time difference, formatTime turns it into two-digit numbers followed by unit characters or
 * colons, and getCharBitmap maps each character to a slice of a strip whose edges come from a
 * comma-separated content file. drawContent paints the optional prefix image and the glyph row
 * straight onto the canvas; renderTimeBitmap does the same into an object-sized bitmap so that
 * draw can mask it with a text-effect image. updateLayout loads the typeface and fills a missing
 * target date before drawing, while start and stop run the CountdownRenderThread that isFinished
 * and isStopped report on.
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
import app.database.TimeDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.TimeModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CountdownTextObject extends FkObject {

    private TimeModel timeModel = null;
    private FontModel font = null;
    /**
     * Stays Typeface.DEFAULT until updateLayout resolves the font stored in the model.
     */
    private Typeface typeface = Typeface.DEFAULT;        //字体
    /**
     * Null until start is called; isFinished and isStopped return true while it is null.
     */
    private CountdownRenderThread renderThread = null;

    public CountdownTextObject(Context context, TimeModel timeModel) {
        super(context, timeModel);

        this.timeModel = timeModel;
    }

    /**
     * Joins two images side by side, with bitmap_tmp to the right of bitmap, and returns
     * bitmap_tmp itself when nothing has been built yet. The result takes the first image's
     * height, so a taller appended glyph is cut off at the bottom.
     */
    private Bitmap appendBitmap(Bitmap bitmap, Bitmap bitmap_tmp) {
        if (bitmap == null)
            return bitmap_tmp;

        //计算bitmap宽度
        int width = bitmap.getWidth() + bitmap_tmp.getWidth();
        int height = bitmap.getHeight();

        Bitmap targetBitmap = Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(targetBitmap);

        int left = 0;
        int top = 0;
        canvas.drawBitmap(bitmap, left, top, null);
        canvas.drawBitmap(bitmap_tmp, left + bitmap.getWidth(), top, null);

        return targetBitmap;
    }

    /**
     * 获取当前时间与目标时间的时间差（毫秒），条件不满足时为0
     *
     * @return 时间差的毫秒数
     */
    private long getCountdownMillis() {
        // Uses the same yyyyMMddHHmmss pattern that updateLayout writes when it fills in a default
        // target date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date targetDate = null;

        //获取目标时间
        try {
            targetDate = formatter.parse(timeModel.getTargetDate());
        }catch (ParseException ex) {
            // A target that cannot be parsed becomes "now", so the difference below comes out as
            // zero or close to it.
            targetDate  = new Date();
        }

        Date currentDate = new Date();
        long time = 0;

        // When TypeSelect is true, the value is the time elapsed since the target (counting up).
        // Otherwise it is the time left until the target. In both modes the wrong side of the
        // target gives 0, so the result is never negative.
        if (timeModel.getTypeSelect()) {
            //计算当前时间超过目标时间的时长
            if (currentDate.getTime() > targetDate.getTime()) {
                time = currentDate.getTime() - targetDate.getTime();
            }
        }else {
            //计算当前时间距离目标时间的时长
            if (currentDate.getTime() < targetDate.getTime()) {
                time = targetDate.getTime() - currentDate.getTime();
            }
        }

        return time;
    }

    /**
     * 格式化时间，得出需要显示的时间字符串
     * @param millis 时间差的毫秒数
     * @return 显示的时间字符串
     */
    private String formatTime(long millis) {
        //通过时间差的毫秒数，计算实际的天数，小时，分钟，
        NumberFormat formatter = new DecimalFormat("00");
        String text = "";
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        if (timeModel.getDaySelect()) {
            // Each unit subtracts only the larger units that were actually selected. With days
            // off, a value of 90061000 ms gives 25 hours instead of 1 day and 1 hour.
            days = millis / 1000 / 60 /60 / 24;
            // Format index 2 uses colon separators, 1 uses the 小時 hour suffix, and any other value
            // uses the 天/小时/分/秒 suffixes. For example, 90061000 ms with all units on and format 2
            // gives days 1, hours 1, minutes 1 and seconds 1, which is "01:01:01:01".
            if (timeModel.getFormatIndex() != 2) {
                text += formatter.format(days) + "天";
            }else {
                text += formatter.format(days) + ":";
            }
        }

        if (timeModel.getHourSelect()) {
            hours = (millis - days * 86400000) / 1000 / 60 / 60;
            switch (timeModel.getFormatIndex()) {
                case 2:
                    text += formatter.format(hours) + ":";
                    break;
                case 1:
                    text += formatter.format(hours) + "小時";
                    break;
                default:
                    text += formatter.format(hours) + "小时";
                    break;
            }
        }

        if (timeModel.getMinuteSelect()) {
            minutes = (millis - days * 86400000 - hours * 3600000) / 1000 / 60;
            if (timeModel.getFormatIndex() != 2) {
                text += formatter.format(minutes) + "分";
            }else {
                text += formatter.format(minutes) + ":";
            }
        }

        if (timeModel.getSecondSelect()) {
            seconds = (millis - days * 86400000 - hours * 3600000 - minutes * 60000) / 1000;
            if (timeModel.getFormatIndex() != 2) {
                text += formatter.format(seconds) + "秒";
            }else {
                text += formatter.format(seconds);
            }
        }

        //如果是冒号格式，移除最后一个:号
        if (timeModel.getFormatIndex() == 2) {
            // Removes a trailing colon, which remains when seconds is not selected and the last
            // selected unit added ":".
            String timeChar = text.substring(text.length() - 1, text.length());
            if (timeChar.equals(":")) {
                text = text.substring(0, text.length() - 1);
            }
        }

        return text;
    }

    /**
     * 绘制内容
     *
     * @param canvas  画板
     * @param paint   画笔
     * @param xOffset 水平方向偏移量
     * @param yOffset 垂直方向偏移量
     * @param text    文字
     * @return 内容的X坐标
     */
    private int drawTextContent(Canvas canvas, Paint paint, int xOffset, int yOffset, String text) {
        // The model's content position, shifted by the offsets. drawCenteredBitmap then adds the
        // model's own X and Y.
        int x = timeModel.getContentX();
        int y = timeModel.getContentY();

        Bitmap bitmap = null;

        // In single-line mode the prefix image becomes the left part of the composed row. It is
        // widened to its width plus SpaceWidth so that a gap separates it from the digits.
        if (timeModel.getSingleSelect()) {
            //单行显示时，在内容前加入前缀图片
            //加载前缀的bitmap，如是数据为空，表示加载失败
            if (timeModel.getTextSelect()) {
                if (!timeModel.getTextValue().trim().isEmpty()) {
                    bitmap = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1),
                            4, 1);
                    //调整图片宽度为需要的宽度
                    if (bitmap != null) {
                        bitmap = BitmapUtils2.resizeToWidth(bitmap, bitmap.getWidth() + timeModel.getSpaceWidth());
                    }
                }
            }
        }

        //开始合成图片
        for (int i = 0; i < text.length(); i++) {
            Bitmap bitmap_tmp = getCharBitmap(text.substring(i, i + 1));
            if (bitmap_tmp == null)
                continue;

            bitmap = appendBitmap(bitmap, bitmap_tmp);
        }

        if (bitmap != null) {
            drawCenteredBitmap(canvas, paint, x + xOffset, y + yOffset, bitmap);
        }

        // Returns the model's content X, without the offsets or any centering shift.
        return x;
    }

    /**
     *
     * @param canvas 画板
     * @param paint 画笔
     * @param x 水平位置
     * @param y 垂直位置
     * @param bitmap 要绘制的图片
     */
    private void drawCenteredBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap) {
        //图片比区域窄时水平居中
        if (timeModel.getWidth() > bitmap.getWidth()) {
            // Centers only when the image is narrower than the object. The halving is integer
            // division before Math.ceil, so the shift is rounded down: a width of 100 with a
            // 61-pixel image gives 19. A wider image stays left-aligned and may extend past the
            // object.
            x += (int)Math.ceil((timeModel.getWidth() - bitmap.getWidth()) / 2);
        }

        canvas.drawBitmap(bitmap, timeModel.getX() + x,timeModel.getY() + y, paint);
    }

    /**
     * 绘制文字内容
     *
     * @param canvas  画板
     * @param paint   画笔
     * @param xOffset 水平方向偏移量
     * @param yOffset 垂直方向偏移量
     */
    private void drawTextLine(Canvas canvas, Paint paint, int xOffset, int yOffset) {
        Bitmap bitmap =null;
        int y = timeModel.getTextY();

        // In multi-line mode the prefix image is drawn on its own line at TextY. Single-line mode
        // instead folds it into drawTextContent.
        if (!timeModel.getSingleSelect()) {
            //加载前缀的bitmap，如是数据为空，表示加载失败
            bitmap = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1),
                    4, 1);
            if (bitmap != null) {
                drawCenteredBitmap(canvas, paint, xOffset, y + yOffset, bitmap);
            }
        }
    }

    /**
     * The content file for a glyph type lists the right edges of its glyphs as x coordinates.
     * Glyph i spans from edge i-1 (or 0 when i is 0) to edge i across the full strip height. With
     * "10,22,30", index 1 cuts x 10 to 22, which is 12 pixels wide.
     */
    private Bitmap sliceGlyph(int index, byte type) {
        String ranges = getContentText(type);
        if (ranges.isEmpty()) {
            return null;
        }

        String[] parts = ranges.split(",");
        int left;
        int right;
        if (index == 0) {
            left = 0;
            right = Integer.parseInt(parts[index]);
        } else {
            left = Integer.parseInt(parts[index - 1]);
            right = Integer.parseInt(parts[index]);
        }

        Bitmap source = loadBitmap("bitmap", type);
        if (source == null) {
            return null;
        }
        return Bitmap.createBitmap(source, left, 0, right - left, source.getHeight());
    }

    /**
     * Tries the glyph types in order (0 day units, 1 Taiwan-style units, 2 colon, 3 digits) and
     * returns the first slice found. Characters present in both unit strings, such as 天 and 分, are
     * therefore taken from type 0 whenever that slice exists.
     */
    private Bitmap getCharBitmap(String ch) {
        Bitmap bitmap = null;

        String dayChars = "天小时分秒";
        int index = dayChars.indexOf(ch);
        if (index >= 0) {
            bitmap = sliceGlyph(index, (byte) 0);
            if (bitmap != null) {
                return bitmap;
            }
        }

        String taiwanChars = "天小時分秒";
        int index_tmp = taiwanChars.indexOf(ch);
        if (index_tmp >= 0) {
            bitmap = sliceGlyph(index_tmp, (byte) 1);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // indexOf returns the first match, so ":" always selects slice 0 of the colon strip.
        String twoPointsString = ":::::";
        index_tmp = twoPointsString.indexOf(ch);
        if (index_tmp >= 0) {
            bitmap = sliceGlyph(index_tmp, (byte) 2);
            if (bitmap != null) {
                return bitmap;
            }
        }

        String numbersString = "0123456789";
        index_tmp = numbersString.indexOf(ch);
        if (index_tmp >= 0) {
            bitmap = sliceGlyph(index_tmp, (byte) 3);
        }

        return bitmap;
    }

    /**
     * Draws into a bitmap the size of the object and passes negative model X and Y as offsets.
     * This cancels the model position that drawCenteredBitmap adds, so content lands relative to
     * the bitmap's origin. It returns null when threadStop is set.
     */
    private Bitmap renderTimeBitmap(Paint paint, boolean threadStop) {
        Bitmap currentBitmap = Bitmap.createBitmap(timeModel.getWidth(), timeModel.getHeight(), AppConst.BITMAP_CONFIG);
        Canvas canvas = new Canvas(currentBitmap);

        if (threadStop) return null;
        if (timeModel.getTextSelect()) {
            //前缀文字不为空时才显示
            if (!timeModel.getTextValue().trim().isEmpty()) {
                //绘制前缀
                drawTextLine(canvas, paint, 0 - timeModel.getX(), 0 - timeModel.getY());
            }
        }

        if (threadStop) return null;

        String displayText = formatTime(getCountdownMillis());
        drawTextContent(canvas, paint, 0 - timeModel.getX(), 0 - timeModel.getY(), displayText);

        if (threadStop) return null;
        return currentBitmap;
    }

    /**
     * 插入
     */
    @Override
    public boolean insert(SQLiteDatabase database) {
        // The base record is written first. Failure there or zero affected time rows returns
        // false.
        if (!super.insert(database)) {
            return false;
        }

        //保存时间配置信息
        TimeDao timeDao = new TimeDao(database);
        if (timeDao.updateTime(timeModel) <= 0)
            return false;

        return true;
    }

    /**
     * 绘制内容
     *
     * @param canvas 画板
     * @param paint  画笔
     * @param xOffset 水平方向偏移量
     * @param yOffset 垂直方向偏移量
     * @param threadStop 是否停止绘制
     */
    protected void drawContent(Canvas canvas, Paint paint, int xOffset, int yOffset, boolean threadStop) {
        // threadStop is checked again between the prefix and the time text so that a stop request
        // skips the remaining work.
        if (threadStop)
            return;

        if (timeModel.getTextSelect()) {
            //前缀文字不为空时才显示
            if (!timeModel.getTextValue().trim().isEmpty()) {
                //绘制前缀
                drawTextLine(canvas, paint, xOffset, yOffset);
            }
        }

        if (threadStop) return;
        String displayText = formatTime(getCountdownMillis());
        drawTextContent(canvas, paint, xOffset, yOffset, displayText);
    }

    public FontModel getFont() {
        return font;
    }

    public TimeModel getTimeModel() {
        return timeModel;
    }

    public Typeface getTypeface2() {
        return typeface;
    }

    /**
     * 获取内容数据，
     *
     * @param fontType 字体类型
     * 0-日期格式 一般是按照词条顺序组织
     * 1-台湾时分格式 按照词条顺序组织
     * 2-冒号格式 按照2个点来处理
     * 3-数字
     * @return 返回文本内容
     */
    public String getContentText(byte fontType) {
        // The path is <data dir>/content/<objectID>_<fontType>.txt. sliceGlyph treats an empty
        // result as having no glyph data for that type.
        String fileName = getDataDir() + File.separator +
                "content" + File.separator + getModel().getObjectID() + "_" + fontType + ".txt";
        //获取内容
        return FileHelper.readTextFile(fileName, "");
    }

    @Override
    public boolean update(SQLiteDatabase database) {
        if (!super.update(database)) {
            return false;
        }

        //保存时间配置信息
        TimeDao timeDao = new TimeDao(database);
        if (timeDao.insertTime(timeModel) <= 0)
            return false;

        return true;
    }


    public void setFont(FontModel fontModel) {
        this.font = fontModel;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * 清除文件
     *
     */
    @Override
    public void clearFiles() {
        // Deletes the object's whole data directory recursively, including the content range files
        // that getContentText reads.
        String dir = getDataDir();
        File dirHandle = new File(dir);
        FileHelper.deleteRecursively(dirHandle);
    }

    @Override
    public boolean delete(SQLiteDatabase database) {
        if (!super.delete(database)) {
            return false;
        }

        //删除时间配置信息
        TimeDao timeDao = new TimeDao(database);
        if (timeDao.deleteTime(timeModel) <= 0)
            return false;

        return true;
    }

    @Override
    public boolean isFinished() {
        if (renderThread != null) {
            return renderThread.isFinished();
        }

        return true;
    }

    @Override
    public boolean isStopped() {
        if (renderThread != null) {
            return renderThread.isStopped();
        }

        return true;
    }

    /**
     * 更新显示信息
     */
    @Override
    public void updateLayout(SQLiteDatabase database, Point destWindowSize, int mapWidth, int mapHeight) {
        super.updateLayout(database, destWindowSize, mapWidth, mapHeight);
        //获取字体信息
        FontDao fontDao = new FontDao(database);
        font = fontDao.findById(timeModel.getFontID());
        // Casts context to Activity to reach FkPlayerApp, so this object must be built with an
        // Activity context.
        setTypeface(((FkPlayerApp) ((Activity) context).getApplication()).getTypeface(context, font));

        if (needsResize) {
            needsResize = false;
        }

        //如果目标时间没有设置，就设置这个时间为当前时间加上1个月
        if (timeModel.getTargetDate().isEmpty()) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

            Date date = new Date();
            c.setTime(date);

            c.add(Calendar.MONTH, 1);
            date = c.getTime();

            String nextMonth = formatter.format(date);
            timeModel.setTargetDate(nextMonth);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int offsetX, int offsetY, boolean threadStop) {
        if (threadStop)
            return;

        // When a text-effect image is configured, the timer is rendered off-screen and combined
        // with the effect through BitmapUtils2.applyMask, then drawn at the model position. If the
        // effect image or the rendered bitmap is missing, nothing is drawn for this frame.
        if (!timeModel.getTextEffectContent().isEmpty()) {
            //加载文字特效图片，与时间图片合成后绘制
            Bitmap bitmap_anim = BitmapUtils.loadBitmapFile(getBitmapDir("texteffect"), getFilePrefix("C", 0), 0, 1);
            if (bitmap_anim != null) {
                Bitmap currentBitmap = renderTimeBitmap(paint, threadStop);
                if (currentBitmap != null) {
                    Bitmap targetBitmap = BitmapUtils2.applyMask(bitmap_anim, currentBitmap);
                    if (targetBitmap != null) {
                        canvas.drawBitmap(targetBitmap, timeModel.getX() + offsetX, timeModel.getY() + offsetY, paint);
                    }
                }
            }
        }else {
            drawContent(canvas, paint, offsetX, offsetY, threadStop);
        }
    }

    @Override
    public void start() {
        // Each call creates a new render thread and replaces the reference to any earlier one.
        renderThread = new CountdownRenderThread(this);
        renderThread.setStopped(false);
        renderThread.start();
    }

    @Override
    public void stop(boolean waitFinish) {
        // Sets the stop flag and, if asked, waits for the thread to end. Exceptions thrown while
        // joining are swallowed, so the caller sees no error.
        if (renderThread != null) {
            try {
                renderThread.setStopped(true);
                if (waitFinish) {
                    renderThread.join();
                }
            } catch(Exception ex) {

            }
        }
    }

}
