/*
 * Turns one weather item into a sequence of frame bitmaps on a worker thread and, depending on
 * display-mode bits, records it in the database. run calls process, which for bit 0x400 runs four
 * stages in a fixed order: buildAllBitmaps draws each enabled text field into a numbered slot
 * under bitmaptmp, and measureBitmaps trims blank rows from those slots and records heights.
 * layoutPositions then picks coordinates for one of six styles, and renderFrames composes the
 * slots onto one canvas and slices it into numbered frames under bitmap according to the entry
 * effect. The stages talk only through the shared model and the int size fields, so each stage
 * depends on the ones before it having run. Every stage polls stopped and returns early, leaving
 * later stages unrun.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.UIWeatherModel;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the text-effect thread; its run makes a single call to process, and process marks the
 * object stopped and finished in its finally block whether the pass succeeded, failed or was cut
 * short.
 */
public class WeatherThread extends TextEffectThread
{
    /**
     * Per-pass layout data: initModel replaces it with a fresh UIWeatherModel, the build and
     * measure stages fill in text lists, widths and heights, layoutPositions fills in positions,
     * and the draw methods read all of it back.
     */
    private UIWeatherModel model = null;
    /**
     * Paint for the field currently being built; initPaint replaces it before each build method
     * measures and draws, so its size, style and skew reflect only the most recent initPaint call.
     */
    private TextPaint weatherPaint = null;

    /**
     * Extra width added to each measured text width so slanted glyphs are not clipped at the right
     * edge; set by initPaint when italic is requested.
     */
    private int italicPadding = 0;

    /**
     * Hands the control to the parent thread and also keeps it in the typed weatherControl field,
     * through which every stage reads the weather settings, paths and typefaces.
     */
    public WeatherThread(WeatherControl weatherControl)
    {
        super(weatherControl);

        this.weatherControl = weatherControl;
    }

    /**
     * Copies the car-washing advice line from slot 11, the slot buildCarWashingBitmap writes and
     * measureBitmaps overwrites with its trimmed copy, to the position layoutPositions chose.
     */
    private void drawCarWashingAdvice(Canvas canvas)
    {

        if (stopped) return;

        // Every draw method builds the same directory and file prefix from the control; only the
        // slot number given to loadBitmapFile differs, and it must match the number the
        // corresponding build method passed to saveFrame.
        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 11, 1);

        // A missing or unreadable slot leaves the canvas untouched instead of failing the whole
        // render.
        if (bmp != null) {
            canvas.drawBitmap(bmp, model.carWashingAdvicePosition.x, model.carWashingAdvicePosition.y, null);
        }
    }

    /**
     * Date slot 2 holds every day's date text laid end to end in one strip; this cuts the strip
     * back into per-day pieces and copies piece i to datePositionList[i]. Styles 1 to 4 store a
     * single date position, so only the first day is drawn there, while styles 5 and 6 store one
     * per day.
     */
    private void drawDate(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 2, 1);

        if (bmp != null) {
            Rect src = null;
            Rect dest = null;

            // Left edge of the current piece inside the strip, advanced by each piece's width;
            // with widths 30, 28 and 30 the pieces are columns 0–30, 30–58 and 58–88.
            int srcLeft = 0;
            for (int i = 0; i < model.datePositionList.size(); i ++) {
                if (stopped) return;
                // The source height is the trimmed dateHeight from measureBitmaps, so the full
                // strip height is copied and the destination keeps the piece at its own size
                // without scaling.
                src = new Rect(srcLeft, 0, srcLeft + model.dateWidthList.get(i), model.dateHeight);
                dest = new Rect(model.datePositionList.get(i).x, model.datePositionList.get(i).y,
                        model.datePositionList.get(i).x + model.dateWidthList.get(i),
                        model.datePositionList.get(i).y + model.dateHeight);
                canvas.drawBitmap(bmp, src, dest, null);

                srcLeft += model.dateWidthList.get(i);
            }

        }
    }

    /**
     * Draws dressing advice from slot 9, written by buildDressingBitmap, at the position
     * layoutPositions chose.
     */
    private void drawDressingAdvice(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 9, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.dressingAdvicePosition.x, model.dressingAdvicePosition.y, null);
        }
    }

    /**
     * Draws exercise advice from slot 13, the slot buildExerciseBitmap writes, at
     * exerciseAdvicePosition.
     */
    private void drawExerciseAdvice(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 13, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.exerciseAdvicePosition.x, model.exerciseAdvicePosition.y, null);
        }
    }

    /**
     * Draws the filling line from slot 8 at fillingPosition.
     */
    private void drawFilling(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 8, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.fillingPosition.x, model.fillingPosition.y, null);
        }
    }

    /**
     * Draws humidity from slot 5 at humidityPosition; it is a single line, so no strip slicing is
     * needed.
     */
    private void drawHumidity(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 5, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.humidityPosition.x, model.humidityPosition.y, null);
        }
    }

    /**
     * Draws separator lines for the current style from linePositionList, lineThickness,
     * blockHeight and the other size fields layoutPositions left behind. renderFrames calls it
     * last, after every field bitmap, so lines are painted over the fields they cross.
     */
    private void drawLines(Canvas canvas) {

        if (stopped) return;

        // A fresh paint per call; anti-aliasing is switched off right after construction so lines
        // keep hard pixel edges, matching the text paint built in initPaint.
        Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(false);
        paint.setDither(true);
        // Same colour rule as the text builders: when a text effect is configured the lines are
        // white, otherwise they use the stored line colour.
        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor((int) weatherControl.getWeather().getLineRGB());
        }
        paint.setStyle(Paint.Style.FILL);

        int w = 0;
        int h = 0;

        // Number of days to draw; cases 5 and 6 lower it to the number of '|'-separated weather
        // entries when fewer are supplied.
        int weatherNum = weatherControl.getWeather().getDays();

        switch (weatherControl.getWeather().getStyle())
        {
            // Style 1: one horizontal rule across contentWidth, starting at offsetX, at the y
            // layoutPositions stored for the line between the top row and the lower tier.
            case 1: {
                if (stopped) return;
                canvas.drawRect(offsetX, model.linePositionList.get(0).y, offsetX + contentWidth, model.linePositionList.get(0).y + lineThickness, paint);
                break;
            }

            // Styles 2 and 4 are plain stacked lists with no separators.
            case 2:
            case 4: {
                return;
            }

            // Style 3: one vertical separator before the info column, blockHeight tall and centred
            // vertically in the frame. The flag test matches the h > 0 condition under which
            // layoutPositions stores linePositionList[0], so the list is read only when that entry
            // exists.
            case 3:
            {
                if (stopped) return;
                if (weatherControl.getWeather().getAirQualityFlag() || weatherControl.getWeather().getAirOtherFlag() ||
                        weatherControl.getWeather().getHumidityFlag() || weatherControl.getWeather().getWindDirectionFlag()) {
                    canvas.drawRect(model.linePositionList.get(0).x, (frameHeight - blockHeight) / 2, model.linePositionList.get(0).x + lineThickness, (frameHeight + blockHeight) /2, paint);
                }
                break;
            }

            case 5:
            {
                if (stopped) return;

                // Style 5 needs the first rule and at least one more, because vertical column
                // borders run from the first stored rule to the last.
                if (model.linePositionList.size() < 2) return;

                // 分割天气
                String[] weathers = weatherControl.getWeather().getWeather().split("\\|");
                // Clamp to the supplied entries; with 7 days configured but 5 entries given, 5 day
                // columns are drawn.
                if (weathers.length <= weatherNum) {
                    weatherNum = weathers.length;
                }

                w = weatherNum;

                // Rows of the grid; for example 7 days with 3 columns per row gives ceil(7 / 3) =
                // 3 rows.
                int rowCount = (int)Math.ceil((w + 0.0) / (columnsPerRow + 0.0));

                // 绘横线
                for (int x = 0; x < rowCount; x ++)
                {
                    if (stopped) return;

                    // Full rows span columnsPerRow columns; the last row is shortened when the
                    // days do not fill it, e.g. 7 days in 3 columns leaves 7 % 3 = 1, so the last
                    // row's rules span one contentWidth.
                    w = contentWidth * columnsPerRow;

                    if (x == rowCount -1 && (weatherNum % columnsPerRow != 0))
                    {
                        w = weatherNum % columnsPerRow * contentWidth;
                    }

                    // Repeats every template horizontal rule for this row, shifted down by
                    // blockHeight plus minHeight per row, the same step layoutPositions used when
                    // moving day positions into later rows.
                    for (int j = 0; j < model.linePositionList.size(); j ++) {
                        h = model.linePositionList.get(j).y;
                        canvas.drawRect(0, h + ((blockHeight + model.minHeight) * x), w, model.linePositionList.get(j).y + ((blockHeight +model.minHeight) * x) + lineThickness, paint);

                    }
                }

                // 绘竖线，超出天数后的第一条作为右边框
                for (int i = 0; i < rowCount; i ++) {
                    // Draws the left border of each column in this row, from the first template
                    // rule down to the last.
                    for (int j = 0; j < columnsPerRow; j ++) {

                        if (stopped) return;

                        canvas.drawRect(contentWidth * (j%columnsPerRow), model.linePositionList.get(0).y + ((blockHeight + model.minHeight) * i),
                                contentWidth * (j%columnsPerRow) + lineThickness, model.linePositionList.get(model.linePositionList.size() - 1).y + ((blockHeight + model.minHeight)*i), paint);

                        // With 5 days in 3 columns, row 1 draws borders at x = 0, contentWidth and
                        // 2·contentWidth, then breaks at running index 5.
                        if (j + (i * columnsPerRow) > weatherNum - 1) {
                            break;
                        }

                        // 绘最后的竖线
                        if (j == columnsPerRow - 1) {

                            // On a full row the right edge of the last column has no following
                            // column to supply it, so it is drawn here at columnsPerRow ·
                            // contentWidth.
                            canvas.drawRect(contentWidth * (j%columnsPerRow + 1), model.linePositionList.get(0).y + ((blockHeight + model.minHeight) * i),
                                    contentWidth * (j%columnsPerRow + 1) + lineThickness, model.linePositionList.get(model.linePositionList.size() - 1).y + ((blockHeight + model.minHeight)*i), paint);
                        }
                    }
                }

                break;
            }

            // Style 6: a table with one row per day. Vertical lines start at each stored line
            // point and run down through all rows; horizontal rules span from x 0 to lineEndX.
            case 6:{

                if (stopped) return;

                // 分割天气
                String[] weathers = weatherControl.getWeather().getWeather().split("\\|");

                if (weathers.length <= weatherNum) {
                    weatherNum = weathers.length;
                }

                // Height of all day rows; for 3 days with blockHeight 40 the vertical lines are
                // 120 pixels long.
                h = blockHeight * weatherNum;

                for (int y = 0; y < model.linePositionList.size(); y ++)
                {
                    if (stopped) return;

                    canvas.drawRect(model.linePositionList.get(y).x, model.linePositionList.get(y).y,
                            model.linePositionList.get(y).x + lineThickness, model.linePositionList.get(y).y + h, paint);
                }


                // weatherNum + 1 rules: the top edge of each row and the bottom edge of the last
                // one.
                for (int x = 0; x < weatherNum + 1; x ++)
                {
                    if (stopped) return;

                    canvas.drawRect(0, model.linePositionList.get(0).y + (blockHeight * x), lineEndX,
                            model.linePositionList.get(0).y + (blockHeight * x) + lineThickness, paint);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Slot 14 holds the nongli strip built alongside the date strip; it is sliced per day exactly
     * like drawDate, using nongliWidthList and the trimmed nongliHeight.
     */
    private void drawNongli(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 14, 1);

        if (bmp != null) {
            Rect src = null;
            Rect dest = null;

            int srcLeft = 0;
            for (int i = 0; i < model.nongliPositionList.size(); i ++) {
                if (stopped) return;
                src = new Rect(srcLeft, 0, srcLeft + model.nongliWidthList.get(i), model.nongliHeight);
                dest = new Rect(model.nongliPositionList.get(i).x, model.nongliPositionList.get(i).y,
                        model.nongliPositionList.get(i).x + model.nongliWidthList.get(i),
                        model.nongliPositionList.get(i).y + model.nongliHeight);
                canvas.drawBitmap(bmp, src, dest, null);

                srcLeft += model.nongliWidthList.get(i);
            }

        }
    }

    /**
     * Temperature strip from slot 3, sliced per day with temperatureWidthList the same way as the
     * date strip.
     */
    private void drawTemperature(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 3, 1);

        if (bmp != null) {
            Rect src = null;
            Rect dest = null;

            int srcLeft = 0;
            for (int i = 0; i < model.temperaturePositionList.size(); i ++) {
                if (stopped) return;
                src = new Rect(srcLeft, 0, srcLeft + model.temperatureWidthList.get(i), model.temperatureHeight);
                dest = new Rect(model.temperaturePositionList.get(i).x, model.temperaturePositionList.get(i).y,
                        model.temperaturePositionList.get(i).x + model.temperatureWidthList.get(i),
                        model.temperaturePositionList.get(i).y + model.temperatureHeight);
                canvas.drawBitmap(bmp, src, dest, null);

                srcLeft += model.temperatureWidthList.get(i);
            }

        }
    }

    /**
     * Travel advice line from slot 12 at travelAdvicePosition.
     */
    private void drawTravelAdvice(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 12, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.travelAdvicePosition.x, model.travelAdvicePosition.y, null);
        }
    }

    /**
     * Ultraviolet line from slot 10 at ultravioletRaysPosition.
     */
    private void drawUltravioletRays(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 10, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.ultravioletRaysPosition.x, model.ultravioletRaysPosition.y, null);
        }
    }

    /**
     * Weather text strip from slot 1, cut into per-day pieces by weatherWidthList and placed at
     * weatherPositionList, one entry per drawn day.
     */
    private void drawWeather(Canvas canvas) {

        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 1, 1);

        if (bmp != null) {
            Rect src = null;
            Rect dest = null;

            int srcLeft = 0;
            for (int i = 0; i < model.weatherPositionList.size(); i ++) {

                if (stopped) return;

                src = new Rect(srcLeft, 0, srcLeft + model.weatherWidthList.get(i), model.weatherHeight);
                dest = new Rect(model.weatherPositionList.get(i).x, model.weatherPositionList.get(i).y,
                        model.weatherPositionList.get(i).x + model.weatherWidthList.get(i),
                        model.weatherPositionList.get(i).y + model.weatherHeight);
                canvas.drawBitmap(bmp, src, dest, null);

                srcLeft += model.weatherWidthList.get(i);
            }

        }
    }

    /**
     * Draws one icon per stored icon position. Icons are not pre-rendered: the condition for each
     * day is extracted from the weather string, mapped to a file name by iconFileName, loaded as a
     * resource and scaled to a square of side weatherBitmapHeight.
     */
    private void drawWeatherIcons(Canvas canvas) {
        List<String> weatherList = new ArrayList<String>();

        int weatherNum = weatherControl.getWeather().getDays();

        String[] weathers = weatherControl.getWeather().getWeather().split("\\|");
        if (weathers.length <= weatherNum) {
            weatherNum = weathers.length;
        }

        String tempWeather = "";
        String tempWeather2 = "";
        String[] tempWeathers = null;
        // Reduces each day's text to a single condition: the part after the character 转 if
        // present, then the part before the first '-'. For an entry shaped A转B-C the icon is
        // chosen for B; an entry with neither separator is used whole.
        for (int i = 0; i < weatherNum; i ++) {

            if (stopped) return;

            tempWeather = weathers[i];
            tempWeathers = tempWeather.split("转");

            if (tempWeathers.length == 1) {
                tempWeather2 = weathers[i];
            } else {
                tempWeather2 = tempWeathers[1];
            }

            tempWeathers = tempWeather2.split("-");

            tempWeather2 = tempWeathers[0];

            weatherList.add(tempWeather2);
        }

        // Loops over positions rather than days, so styles that store a single position draw only
        // the first day's icon; weatherList must hold at least as many entries as there are
        // positions.
        for (int i = 0; i < model.weatherBitmapPositionList.size(); i ++) {

            if (stopped) return;
            String bitmapPrefix = "SWP_";

            String iconName = this.iconFileName(weatherList.get(i));
            // Resource name is SWP_, the picture style as an integer, an underscore, then the file
            // name from iconFileName.
            iconName = bitmapPrefix + (int) weatherControl.getWeather().getPictureStyle() + "_" + iconName;

            Bitmap weatherBitmap = BitmapUtils.loadBitmap(BitmapUtils.getResourcePath(iconName, weatherControl.context), weatherControl.context, 1);
            // Scaled to a square whose side is weatherBitmapHeight, the lineHeight recorded by
            // buildWeatherIconBitmap and the same size layoutPositions reserves for an icon.
            weatherBitmap = BitmapUtils.scaleToSize(weatherBitmap, model.weatherBitmapHeight, model.weatherBitmapHeight);

            canvas.drawBitmap(weatherBitmap,
                    model.weatherBitmapPositionList.get(i).x,
                    model.weatherBitmapPositionList.get(i).y,
                    null);
        }
    }

    // 渲染播放位图
    private void renderFrames() {

        // Clears previously written frames, composes every enabled field onto one canvas sized to
        // whole frames, then slices it into frames according to the entry effect and stores the
        // count in pendingCount.
        FileHelper.deleteRecursively(new File(weatherControl.getDataDir() + File.separator + "bitmap"));

        if (stopped) return;

        // Content is padded up to whole frames in each direction: totalWidth 200 and frameWidth 64
        // give ceil(3.125) = 4 columns, a 256-pixel canvas and 56 spare pixels at the right.
        int frameXCount = (int) Math.ceil((totalWidth + 0.0f) / frameWidth);
        int frameYCount = (int) Math.ceil((totalHeight + 0.0f) / frameHeight);

        int bmpWidth = frameWidth * frameXCount;
        int bmpHeight = frameHeight * frameYCount;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The canvas starts fully transparent, so pixels outside the laid-out content stay clear
        // in every frame.
        Bitmap playBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, config);
        Canvas canvas  = new Canvas(playBmp);
        canvas.drawColor(0);

        String filePath = "bitmap";

        if (stopped) return;

        // Fields are drawn in a fixed order from their trimmed slots; each draw is guarded by the
        // same flag that decided whether its slot was built, so a disabled field's slot is not
        // looked up.
        if (weatherControl.getWeather().getAddressFlag()) {
            drawAddress(canvas);
        }
        if (stopped) return;

        if (weatherControl.getWeather().getWeatherFlag()) {
            drawWeather(canvas);
        }

        if (stopped) return;

        if (weatherControl.getWeather().getWeatherIconFlag()) {
            drawWeatherIcons(canvas);
        }
        if (stopped) return;
        if (weatherControl.getWeather().getDateFlag()) {
            // Nongli is nested under the date flag here as in buildAllBitmaps, since its strip is
            // built from the date entries.
            drawDate(canvas);

            if (weatherControl.getWeather().getNongliFlag()) {
                drawNongli(canvas);
            }
        }

        if (stopped) return;
        if (weatherControl.getWeather().getTemperatureFlag()) {
            drawTemperature(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getWindDirectionFlag()) {
            drawWindDirection(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getAirQualityFlag()) {
            drawAirQuality(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getAirOtherFlag()) {
            drawAirOther(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getHumidityFlag()) {
            drawHumidity(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getFillingFlag()) {
            drawFilling(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getDressingAdviceFlag()) {
            drawDressingAdvice(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getUltravioletRaysFlag()) {
            drawUltravioletRays(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getCarWashingAdviceFlag()) {
            drawCarWashingAdvice(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getTravelAdviceFlag()) {
            drawTravelAdvice(canvas);
        }

        if (stopped) return;
        if (weatherControl.getWeather().getExerciseAdviceFlag()) {
            drawExerciseAdvice(canvas);
        }

        if (stopped) return;

        // Separator lines come last so they are painted over any field pixels they cross.
        drawLines(canvas);

        if (stopped) return;

        // Effects 2, 3, 6 and 7 slice horizontally and 4, 5, 8 and 9 vertically; any other index,
        // including 0 and 1, takes the default and produces a single frame cut from the top-left
        // corner.
        switch (weatherControl.getWeather().getInEffectsIndex()) {

            default:{
                // Only the first frame-sized area is kept, so content beyond frameWidth or
                // frameHeight does not appear.
                Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(0, 0, frameWidth, frameHeight));
                saveFrame(filePath, bmp, 0);
                pendingCount = 1;
                break;
            }

            case 2:{
                // Effect 2, frames left to right. lastBmpLength starts as a full frame width and
                // is lowered only when the padding is filled.
                weatherControl.getWeather().setLastBmpLength(frameWidth);
                // Styles 2 and 4 skip the padding fill; their content width is model.maxWidth and
                // their items are placed through alignPosition.
                if (weatherControl.getWeather().getStyle() != 2 &&
                        weatherControl.getWeather().getStyle() != 4) {
                    // When looping, the empty tail after the content is filled with the first
                    // columns of the content so the end of the strip continues into its start.
                    // With the 200/64 example, columns 0–56 are copied to 200–256 and
                    // lastBmpLength becomes 64 − 56 = 8.
                    int tempFreamWidth = (frameWidth * frameXCount) - totalWidth;

                    if ((frameXCount > 1) && (tempFreamWidth > 0) && (weatherControl.getWeather().getLoopFlag())) {
                        canvas.drawBitmap(playBmp, new Rect(0 , 0, tempFreamWidth, frameHeight),
                                new Rect(totalWidth, 0, frameWidth * frameXCount, frameHeight), null);
                        weatherControl.getWeather().setLastBmpLength(frameWidth - tempFreamWidth);
                    }
                }

                // Frame i is the i-th frameWidth-wide band, read left to right.
                for (int i = 0; i < frameXCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(frameWidth * i, 0, frameWidth * (i + 1), frameHeight));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameXCount;
                break;
            }

            case 3:{
                // Effect 3, frames right to left. The content is first shifted right by the
                // padding so it ends at the canvas edge, and frame 0 is the right-most band.
                weatherControl.getWeather().setLastBmpLength(frameWidth);
                if (weatherControl.getWeather().getStyle() != 2 &&
                        weatherControl.getWeather().getStyle() != 4) {
                    int tempFreamWidth = (frameWidth * frameXCount) - totalWidth;
                    // Nothing is shifted when totalWidth is already a whole number of frames.
                    if (tempFreamWidth > 0) {
                        Bitmap tempPlayBmp = Bitmap.createBitmap(frameWidth * frameXCount,
                                frameHeight * frameYCount,
                                config);
                        Canvas tempCanvas = new Canvas(tempPlayBmp);
                        canvas.drawColor(0);

                        // The new canvas receives the content moved right by the padding: with the
                        // 200/64 example, source columns 0–200 land at 56–256.
                        tempCanvas.drawBitmap(playBmp, new Rect(0, 0, totalWidth, frameHeight),
                                new Rect(tempFreamWidth, 0, frameWidth * frameXCount, frameHeight), null);
                        if (stopped) return;
                        if ((frameXCount > 1) && (weatherControl.getWeather().getLoopFlag())) {
                            // When looping, the last 56 content columns (144–200) are copied into
                            // the now-empty left 56, the mirror of effect 2's fill, and
                            // lastBmpLength becomes 8.
                            tempCanvas.drawBitmap(playBmp, new Rect(totalWidth - tempFreamWidth, 0, totalWidth , frameHeight),
                                    new Rect(0, 0, tempFreamWidth, frameHeight), null);
                            weatherControl.getWeather().setLastBmpLength(frameWidth - tempFreamWidth);
                        }

                        // From here the shifted canvas replaces the original for slicing.
                        playBmp = tempPlayBmp;
                    }
                }

                for (int i = 0; i < frameXCount; i ++) {
                    if (stopped) return;
                    // Frame i takes band frameXCount − 1 − i; with 4 bands, frame 0 is columns
                    // 192–256 and frame 3 is columns 0–64.
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(frameWidth * (frameXCount - 1 - i), 0, frameWidth * (frameXCount - i), frameHeight));
                    saveFrame(filePath, bmp, i);
                }

                pendingCount = frameXCount;

                break;
            }

            case 4:{
                // Effect 4 is effect 2 turned vertical: frames top to bottom, looping fills the
                // bottom padding with the top rows, and lastBmpLength counts rows instead of
                // columns. It has no style exception.
                weatherControl.getWeather().setLastBmpLength(frameHeight);

                int tempFreamHeight = (frameHeight * frameYCount) - totalHeight;
                if ((frameYCount > 1) && (tempFreamHeight > 0) && (weatherControl.getWeather().getLoopFlag())) {
                    canvas.drawBitmap(playBmp, new Rect(0, 0, frameWidth, tempFreamHeight),
                            new Rect(0, totalHeight, frameWidth, frameHeight * frameYCount), null);
                    weatherControl.getWeather().setLastBmpLength(frameHeight - tempFreamHeight);
                }

                for (int i = 0; i < frameYCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(0, frameHeight * i, frameWidth, frameHeight * (i + 1)));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameYCount;
                break;
            }

            case 5:{

                // Effect 5 is effect 3 turned vertical: content moved down by the padding,
                // optionally wrapped from its bottom rows into the top padding, and frames emitted
                // from the bottom band up.
                weatherControl.getWeather().setLastBmpLength(frameHeight);

                int tempFreamHeight = (frameHeight * frameYCount) - totalHeight;

                // Nothing is shifted when totalHeight is already a whole number of frames.
                if (tempFreamHeight > 0) {
                    Bitmap tempPlayBmp = Bitmap.createBitmap(frameWidth * frameXCount,
                            frameHeight * frameYCount,
                            config);
                    Canvas tempCanvas = new Canvas(tempPlayBmp);
                    canvas.drawColor(0);

                    tempCanvas.drawBitmap(playBmp, new Rect(0, 0, frameWidth, totalHeight),
                            new Rect(0, tempFreamHeight, frameWidth, frameHeight * frameYCount), null);
                    if (frameYCount > 1 && weatherControl.getWeather().getLoopFlag()) {
                        tempCanvas.drawBitmap(playBmp, new Rect(0, totalHeight - tempFreamHeight, frameWidth,  totalHeight),
                               new Rect(0, 0, frameWidth, tempFreamHeight), null);
                        weatherControl.getWeather().setLastBmpLength(frameHeight - tempFreamHeight);
                    }
                    playBmp = tempPlayBmp;
                }

                for (int i = 0; i < frameYCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(0, frameHeight * (frameYCount - 1 - i), frameWidth, frameHeight * (frameYCount - i)));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameYCount;
                break;
            }

            case 6:{
                // Effect 6 slices left to right like effect 2 but never fills the padding and
                // leaves lastBmpLength as it was.
                for (int i = 0; i < frameXCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(frameWidth * i, 0, frameWidth * (i + 1), frameHeight));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameXCount;
                break;
            }

            case 8:{
                // Effect 8 slices top to bottom like effect 4, again without padding fill or a
                // lastBmpLength update.
                for (int i = 0; i < frameYCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(0, frameHeight * i, frameWidth, frameHeight * (i + 1)));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameYCount;
                break;
            }

            case 7:{
                // Effect 7 shifts the content right by the padding like effect 3, with no
                // wrap-around and no lastBmpLength update, then emits frames right to left.
                if (weatherControl.getWeather().getStyle() != 2 &&
                        weatherControl.getWeather().getStyle() != 4) {
                    int tempFreamWidth = (frameWidth * frameXCount) - totalWidth;

                    if (tempFreamWidth > 0) {
                        Bitmap tempPlayBmp = Bitmap.createBitmap(frameWidth * frameXCount,
                                                        frameHeight * frameYCount,
                                                        config);
                        Canvas tempCanvas = new Canvas(tempPlayBmp);
                        canvas.drawColor(0);

                        tempCanvas.drawBitmap(playBmp, new Rect(0, 0, totalWidth, frameHeight),
                                new Rect(tempFreamWidth, 0, frameWidth * frameXCount, frameHeight), null);
                        if (stopped) return;

                        playBmp = tempPlayBmp;
                    }
                }

                for (int i = 0; i < frameXCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(frameWidth * (frameXCount - 1 - i), 0, frameWidth * (frameXCount - i), frameHeight));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameXCount;
                break;
            }

            case 9: {
                // Effect 9 shifts the content down by the padding like effect 5, with no
                // wrap-around, then emits frames bottom to top.
                int tempFreamHeight = (frameHeight * frameYCount) - totalHeight;

                if (tempFreamHeight > 0) {
                    Bitmap tempPlayBmp = Bitmap.createBitmap(frameWidth * frameXCount,
                            frameHeight * frameYCount,
                            config);
                    Canvas tempCanvas = new Canvas(tempPlayBmp);
                    canvas.drawColor(0);

                    tempCanvas.drawBitmap(playBmp, new Rect(0, 0, frameWidth, totalHeight),
                            new Rect(0, tempFreamHeight, frameWidth, frameHeight * frameYCount), null);

                    playBmp = tempPlayBmp;
                }

                for (int i = 0; i < frameYCount; i ++) {
                    if (stopped) return;
                    Bitmap bmp = BitmapUtils.crop(playBmp, new Rect(0, frameHeight * (frameYCount - 1 - i), frameWidth, frameHeight * (frameYCount - i)));
                    saveFrame(filePath, bmp, i);
                }
                pendingCount = frameYCount;
                break;
            }
        }

    }

    /**
     * Wind direction strip from slot 4, sliced per day with windDirectionWidthList.
     */
    private void drawWindDirection(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 4, 1);

        if (bmp != null) {
            Rect src = null;
            Rect dest = null;

            int srcLeft = 0;
            for (int i = 0; i < model.windDirectionPositionList.size(); i ++) {
                if (stopped) return;
                src = new Rect(srcLeft, 0, srcLeft + model.windDirectionWidthList.get(i), model.windDirectionHeight);
                dest = new Rect(model.windDirectionPositionList.get(i).x, model.windDirectionPositionList.get(i).y,
                        model.windDirectionPositionList.get(i).x + model.windDirectionWidthList.get(i),
                        model.windDirectionPositionList.get(i).y + model.windDirectionHeight);
                canvas.drawBitmap(bmp, src, dest, null);

                srcLeft += model.windDirectionWidthList.get(i);
            }

        }
    }

    private void buildAddressBitmap()
    {
        // Renders the address as one line into slot 0. initPaint must run first because the width
        // uses italicPadding and the bitmap height uses lineHeight, both of which it sets.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getAddressFontSize(), weatherControl.getWeather().getAddressFontBold(),
                    weatherControl.getWeather().getAddressFontUnderline(), weatherControl.getWeather().getAddressFontItalic(),
                    weatherControl.getAddressTypeface());

        // 获取要绘制的城市字符串
        String address = weatherControl.getWeather().getAddress();
        // Width rounds the measured advance up and adds italic padding; model.maxWidth collects
        // the widest item for the stacked and grid styles.
        int w = (int)Math.ceil(weatherPaint.measureText(address)) + italicPadding;

        model.addressWidth = w;
        model.addressHeight = lineHeight;
        model.maxWidth = Math.max(w, model.maxWidth);

        // The bitmap is one lineHeight tall; measureBitmaps later trims the blank rows above and
        // below the ink and replaces the recorded height.
        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getAddressRGB());
        }
        // Baseline at |ascent| puts the top of the tallest glyph at y 0 and leaves descent room
        // below.
        tempCanvas.drawText(address, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        // Each builder writes to bitmaptmp under a fixed slot number; measureBitmaps and the draw
        // methods read the same numbers back.
        saveFrame("bitmaptmp", tempBmp, 0);
    }

    private void buildAirOtherBitmap()
    {
        // Builds the air-other line in slot 7 from the entry initModel chose. Only the width is
        // stored here; airOtherHeight comes from measureBitmaps.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(), weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(), weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());

        String content = model.airOther;

        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;

        model.maxWidth = Math.max(w, model.maxWidth);
        model.airOtherWidth = w;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);
        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 7);
    }

    private void buildAirQualityBitmap()
    {
        // Air-quality text in slot 6 using its own font settings and colour.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getAirQualityFontSize(), weatherControl.getWeather().getAirQualityFontBold(),
                weatherControl.getWeather().getAirQualityFontUnderline(), weatherControl.getWeather().getAirQualityFontItalic(),
                weatherControl.getAirQualityTypeface());

        String content = weatherControl.getWeather().getAirQuality();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;

        model.maxWidth = Math.max(w, model.maxWidth);

        model.airQualityWidth = w;
        model.airQualityHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getAirQualityRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 6);

    }

    private void buildCarWashingBitmap()
    {
        // Car-washing advice in slot 11, drawn with the shared information font and colour after a
        // fixed label prefix.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(),
                    weatherControl.getWeather().getInformationFontBold(),
                    weatherControl.getWeather().getInformationFontUnderline(),
                    weatherControl.getWeather().getInformationFontItalic(),
                    weatherControl.getInformationTypeface());

        // The label is part of the measured string, so the stored width includes it.
        String content = "洗车建议:" + weatherControl.getWeather().getCarWashingAdvice();

        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.carWashingAdviceWidth = w;
        model.carWashingAdviceHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 11);
    }

    private void buildDateBitmap() {

        // Builds one strip in slot 2 holding each day's date text side by side, and records each
        // piece's width in dateWidthList so drawDate can cut the strip apart again.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getDateFontSize(),
                weatherControl.getWeather().getDateFontBold(),
                weatherControl.getWeather().getDateFontUnderline(),
                weatherControl.getWeather().getDateFontItalic(),
                weatherControl.getDateTypeface());

        int ptrLen = 0;
        int textWidth = 0;
        for (int i = 0; i < model.dateList.size(); i ++) {
            // Only characters 5 to 9 of each date entry are shown, which for a yyyy-MM-dd value is
            // the MM-dd part; an entry shorter than 10 characters throws
            // StringIndexOutOfBoundsException, which process catches and logs.
            textWidth = (int)weatherPaint.measureText(model.dateList.get(i).substring(5, 10)) + italicPadding;
            model.maxWidth = Math.max(model.maxWidth, textWidth);
            model.maxDateWidth = Math.max(model.maxDateWidth, textWidth);
            model.dateWidthList.set(i, textWidth);
            ptrLen += textWidth;
        }

        // Strip width is the sum of all piece widths, e.g. 3 pieces of 30 pixels give 90.
        Bitmap tempBmp = Bitmap.createBitmap(ptrLen, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);
        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getDateRGB());
        }

        int contentWidth = 0;
        for (int i = 0; i < model.dateList.size(); i ++) {
            // The pen advances by the stored piece width, so piece i starts where drawDate's
            // srcLeft will be for index i.
            tempCanvas.drawText(model.dateList.get(i).substring(5, 10), contentWidth, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);
            contentWidth += model.dateWidthList.get(i);
        }

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 2);

    }

    private void buildDressingBitmap()
    {
        // Dressing advice in slot 9 with the information font and a fixed label prefix.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(),
                weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(),
                weatherControl.getWeather().getInformationFontItalic(), weatherControl.getInformationTypeface());

        String content = "穿衣建议:" + weatherControl.getWeather().getDressingAdvice();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.dressingAdviceWidth = w;
        model.dressingAdviceHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 9);

    }

    private void buildAllBitmaps()
    {
        // Clears any temp slots left from earlier passes, rebuilds the model from the weather
        // strings, then renders each enabled field. The order here does not change the output
        // because every field goes to its own slot.
        FileHelper.deleteRecursively(new File(weatherControl.getDataDir() + File.separator + "bitmaptmp"));

        // initModel must come before any builder: the builders set widths by index into lists it
        // pre-sizes.
        initModel();

        if (stopped) return;
        if (weatherControl.getWeather().getAddressFlag()) {buildAddressBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getWeatherFlag()) {buildWeatherBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getWeatherIconFlag()) {buildWeatherIconBitmap();}
        if (stopped) return;
        // Nongli reuses model.dateList, so it is only built when dates are enabled.
        if (weatherControl.getWeather().getDateFlag()) {
            buildDateBitmap();

            if (weatherControl.getWeather().getNongliFlag()) {
                buildNongliBitmap();
            }
        }

        if (stopped) return;
        if (weatherControl.getWeather().getTemperatureFlag()) {buildTemperatureBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getWindDirectionFlag()) {buildWindDirectionBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getAirQualityFlag()) {buildAirQualityBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getAirOtherFlag()) {buildAirOtherBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getHumidityFlag()) {buildHumidityBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getFillingFlag()) {buildFillingBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getDressingAdviceFlag()) {buildDressingBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getUltravioletRaysFlag()) {buildUltravioletBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getCarWashingAdviceFlag()) {buildCarWashingBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getTravelAdviceFlag()) {buildTravelBitmap();}
        if (stopped) return;
        if (weatherControl.getWeather().getExerciseAdviceFlag()) {buildExerciseBitmap();}

    }

    private void buildExerciseBitmap()
    {
        // Exercise advice in slot 13; its width goes into exerciseAdviceBWidth, the field
        // layoutPositions reads for this line.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(),
                weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(),
                weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());

        String content = "锻炼建议:" + weatherControl.getWeather().getExerciseAdvice();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.exerciseAdviceBWidth = w;
        model.exerciseAdviceHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 13);
    }

    private void buildFillingBitmap()
    {
        // Filling line in slot 8 with a fixed label prefix and the information font.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(), weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(), weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());

        String content = "体感:" + weatherControl.getWeather().getFilling();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.fillingWidth = w;
        model.fillingHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }
        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 8);

    }

    private void buildHumidityBitmap()
    {
        // Humidity line in slot 5 with a fixed label prefix and the information font.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(), weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(), weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());

        String content = "湿度:" + weatherControl.getWeather().getHumidity();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.humidityWidth = w;
        model.humidityHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);
        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 5);

    }

    private void buildNongliBitmap()
    {
        // Builds the nongli strip in slot 14 with the date font, one piece per date entry,
        // appending each text to nongliList and setting its width into nongliWidthList by index.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getDateFontSize(),
                weatherControl.getWeather().getDateFontBold(),
                weatherControl.getWeather().getDateFontUnderline(),
                weatherControl.getWeather().getDateFontItalic(),
                weatherControl.getDateTypeface());

        int ptrLen = 0;
        int textWidth = 0;

        String dateStr;
        String nongliStr;

        for (int i = 0; i < model.dateList.size(); i ++) {

            dateStr = model.dateList.get(i);
            // Drops the characters at positions 4 and 7, turning a yyyy-MM-dd style entry into
            // eight digits before it is passed to parseCalendar.
            dateStr = dateStr.substring(0, 4) + dateStr.substring(5, 7) + dateStr.substring(8,10);
            nongliStr = weatherControl.parseCalendar(dateStr).lunarDateText(true);

            // nongliList starts empty in each new model, so after this loop it has one entry per
            // date and the drawing loop below walks it.
            model.nongliList.add(nongliStr);
            textWidth = (int)weatherPaint.measureText(nongliStr) + italicPadding;
            model.maxWidth = Math.max(model.maxWidth, textWidth);
            model.maxNongliWidth = Math.max(model.maxNongliWidth, textWidth);
            model.nongliWidthList.set(i, textWidth);
            ptrLen += textWidth;
        }

        // Strip width is the summed piece widths, as in the date strip.
        Bitmap tempBmp = Bitmap.createBitmap(ptrLen, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getDateRGB());
        }

        int contentWidth = 0;
        for (int i = 0; i < model.nongliList.size(); i ++) {
            tempCanvas.drawText(model.nongliList.get(i), contentWidth, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);
            contentWidth += model.nongliWidthList.get(i);
        }

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 14);

    }

    private void buildTemperatureBitmap()
    {
        // Temperature strip in slot 3, one piece per day, widths in temperatureWidthList and the
        // widest in maxTemperatureWidth for the table style.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getTemperatureFontSize(),
                weatherControl.getWeather().getTemperatureFontBold(),
                weatherControl.getWeather().getTemperatureFontUnderline(),
                weatherControl.getWeather().getTemperatureFontItalic(),
                weatherControl.getTemperatureTypeface());

        int ptrLen = 0;
        int textWidth = 0;
        for (int i = 0; i < model.temperatureList.size(); i ++) {
            textWidth = (int)weatherPaint.measureText(model.temperatureList.get(i)) + italicPadding;
            model.maxWidth = Math.max(model.maxWidth, textWidth);
            model.maxTemperatureWidth = Math.max(model.maxTemperatureWidth, textWidth);
            model.temperatureWidthList.set(i, textWidth);
            ptrLen += textWidth;
        }

        Bitmap tempBmp = Bitmap.createBitmap(ptrLen, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);

        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getTemperatureRGB());
        }

        int contentWidth = 0;
        for (int i = 0; i < model.temperatureList.size(); i ++) {
            tempCanvas.drawText(model.temperatureList.get(i), contentWidth, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);
            contentWidth += model.temperatureWidthList.get(i);
        }

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 3);

    }

    private void buildTravelBitmap()
    {
        // Travel advice in slot 12 with a fixed label prefix and the information font.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(),
                weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(),
                weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());
        String content = "旅行建议:" + weatherControl.getWeather().getTravelAdvice();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.travelAdviceWidth = w;
        model.travelAdviceHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 12);
    }

    private void buildUltravioletBitmap()
    {
        // Ultraviolet line in slot 10 with a fixed label prefix and the information font.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getInformationFontSize(), weatherControl.getWeather().getInformationFontBold(),
                weatherControl.getWeather().getInformationFontUnderline(), weatherControl.getWeather().getInformationFontItalic(),
                weatherControl.getInformationTypeface());
        String content = "紫外线:" + weatherControl.getWeather().getUltravioletRays();
        int w = (int)Math.ceil(weatherPaint.measureText(content)) + italicPadding;
        model.maxWidth = Math.max(w, model.maxWidth);
        model.ultravioletRaysWidth = w;
        model.ultravioletRaysHeight = lineHeight;

        Bitmap tempBmp = Bitmap.createBitmap(w, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getInformationRGB());
        }

        tempCanvas.drawText(content, 0, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 10);
    }

    private void buildWeatherBitmap() {

        // Weather text strip in slot 1, one piece per day, storing each width and the widest in
        // maxWeatherWidth.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getWeatherFontSize(),
                weatherControl.getWeather().getWeatherFontBold(),
                weatherControl.getWeather().getWeatherFontUnderline(),
                weatherControl.getWeather().getWeatherFontItalic(),
                weatherControl.getWeatherTypeface());

        int ptrLen = 0;
        int textWidth = 0;
        for (int i = 0; i < model.weatherList.size(); i ++) {
            textWidth = (int)weatherPaint.measureText(model.weatherList.get(i)) + italicPadding;
            model.weatherWidthList.set(i, textWidth);
            model.maxWidth = Math.max(model.maxWidth, textWidth);
            model.maxWeatherWidth = Math.max(model.maxWeatherWidth, textWidth);
            ptrLen += textWidth;
        }

        Bitmap tempBmp = Bitmap.createBitmap(ptrLen, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getWeatherRGB());
        }

        int contentWidth = 0;
        for (int i = 0; i < model.weatherList.size(); i ++) {
            tempCanvas.drawText(model.weatherList.get(i), contentWidth, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);
            contentWidth += model.weatherWidthList.get(i);
        }

        if (stopped) return;

        saveFrame("bitmaptmp", tempBmp, 1);
    }

    private void buildWeatherIconBitmap(){

        // Icons are not rendered here. initPaint is called with the icon size only to obtain
        // lineHeight, which becomes the icon's side length; the icon counts ICON_WIDTH_FACTOR
        // times that width when maxWidth is raised.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getWeatherIconSize(), false,
                false,
                false,
                weatherControl.getWeatherTypeface());

        for (int i = 0; i < model.weatherList.size(); i ++) {
            // Every day gives the same value, so the loop raises maxWidth by at most one amount;
            // with lineHeight 20 it reserves 40 pixels.
            int w = ICON_WIDTH_FACTOR * lineHeight;
            model.maxWidth = Math.max(model.maxWidth, w);
        }

        // weatherBitmapHeight is the icon side used by measureBitmaps for the min/max heights, by
        // layoutPositions for spacing and by drawWeatherIcons for scaling.
        model.weatherBitmapHeight = lineHeight;

    }

    private void buildWindDirectionBitmap()
    {
        // Wind direction strip in slot 4, one piece per day, widths in windDirectionWidthList and
        // the widest in maxWindDirectionWidth.
        if (stopped) return;

        initPaint(weatherControl.getWeather().getWindDirectionFontSize(),
                weatherControl.getWeather().getWindDirectionFontBold(),
                weatherControl.getWeather().getWindDirectionFontUnderline(), weatherControl.getWeather().getWindDirectionFontItalic(),
                weatherControl.getWindDirectionTypeface());

        int ptrLen = 0;
        int textWidth = 0;
        for (int i = 0; i < model.windDirectionList.size(); i ++) {
            textWidth = (int)weatherPaint.measureText(model.windDirectionList.get(i)) + italicPadding;
            model.maxWidth = Math.max(model.maxWidth, textWidth);
            model.maxWindDirectionWidth = Math.max(model.maxWindDirectionWidth, textWidth);
            model.windDirectionWidthList.set(i, textWidth);
            ptrLen += textWidth;
        }

        Bitmap tempBmp = Bitmap.createBitmap(ptrLen, lineHeight, AppConst.BITMAP_CONFIG);
        Canvas tempCanvas = new Canvas(tempBmp);
        tempCanvas.drawColor(0);


        if (!weatherControl.getWeather().getTextEffectContent().isEmpty()) {
            weatherPaint.setColor(Color.WHITE);
        } else {
            weatherPaint.setColor((int) weatherControl.getWeather().getWindDirectionRGB());
        }

        int contentWidth = 0;
        for (int i = 0; i < model.windDirectionList.size(); i ++) {
            tempCanvas.drawText(model.windDirectionList.get(i), contentWidth, Math.abs(weatherPaint.getFontMetrics().ascent), weatherPaint);
            contentWidth += model.windDirectionWidthList.get(i);
        }

        if (stopped) return;
        saveFrame("bitmaptmp", tempBmp, 4);
    }

    // 计算播放位置左右对齐
    private int alignPosition(int width, int frameWidth, int effectX, int totalWidth) {

        // Horizontal position for one item in the stacked styles. For effects 7 and 3, which emit
        // frames right to left, it aligns within totalWidth rounded up to whole frames and, when
        // centred, adds half the padding; otherwise it aligns within a single frame.
        int result = 0;
        int w = 0;

        if ((weatherControl.getWeather().getInEffectsIndex() == 7) ||
                (weatherControl.getWeather().getInEffectsIndex() == 3)) {
            // Example: frameWidth 64, totalWidth 100, centred item 40 wide: w = 128, alignOffset
            // gives (128 − 40) / 2 = 44, then (128 − 100) / 2 = 14 is added for 58.
            w = frameWidth * (int)Math.ceil((totalWidth + 0.0f) / frameWidth);
            result = alignOffset(width, w, effectX);

            if (weatherControl.getWeather().getAlignStyle() == 1) {
                result += (w - totalWidth) / 2;
            }

        } else {
            // Other effects ignore totalWidth and align within one frame with no extra offset.
            result = alignOffset(width, frameWidth, 0);
        }

        return result;
    }

    // 计算特效左右对齐后的偏移位置
    private int alignOffset(int width, int totalWidth, int offsetX) {
        // Aligns an item of the given width inside totalWidth by align style: 1 centres, 2
        // right-aligns leaving offsetX free at the right, anything else left-aligns at offsetX.
        // Centre and right never go below 0, so an item wider than the space starts at the left
        // edge.
        int result = 0;

        switch (weatherControl.getWeather().getAlignStyle())
        {
            case 1:
                // A 40-wide item in 64 with offsetX 0: centre gives 12, right gives 24, left gives
                // 0.
                result = Math.max((totalWidth - width) / 2, 0);
                break;
            case 2:
                result = Math.max(totalWidth - width - offsetX, 0);
                break;
            default:
                result = 0 + offsetX;
                break;
        }
        return result;
    }

    private String iconFileName(String str) {

        // Maps a condition name to an icon file name by exact match; a name not listed falls back
        // to 10.png. Two of the labels share 16.png.
        switch (str) {
            case "特大暴雨":
                str = "11.png";
                break;

            case "暴雨":
                str = "2.png";
                break;

            case "大暴雨":
                str = "3.png";
                break;

            case "暴雪":
                str = "1.png";
                break;

            case "大雪":
                str = "4.png";
                break;

            case "大雨":
                str = "5.png";
                break;

            case "冻雨":
                str = "6.png";
                break;

            case "多云":
                str = "7.png";
                break;

            case "雷阵雨":
                str = "8.png";
                break;

            case "雷阵雨伴有冰雹":
                str = "9.png";
                break;

            case "阴":
            case "阴天":
                str = "16.png";
                break;

            case "雨夹雪":
                str = "17.png";
                break;

            case "阵雨":
                str = "18.png";
                break;

            case "中雪":
                str = "19.png";
                break;

            case "中雨":
                str = "20.png";
                break;

            case "小雪":
                str = "14.png";
                break;

            case "小雨":
                str = "15.png";
                break;

            case "雾":
                str = "12.png";
                break;

            case "霾":
                str = "13.png";
                break;


            default:
                str = "10.png";
                break;
        }

        return str;
    }

    // 初始化数据
    private void initModel() {
        // Rebuilds the model from the '|'-separated weather, date, temperature and wind strings.
        // The day count is the configured number, lowered to the number of weather entries; the
        // other three strings must have at least that many entries or the indexing throws and
        // process logs the failure.
        model = new UIWeatherModel();

        // 天气
        String[] weathers = weatherControl.getWeather().getWeather().split("\\|");

        // 日期
        String[] dates = weatherControl.getWeather().getDate().split("\\|");

        // 温度
        String[] temperatures = weatherControl.getWeather().getTemperature().split("\\|");

        // 风向
        String[] windDirections = weatherControl.getWeather().getWindDirection().split("\\|");


        int weatherNum = weatherControl.getWeather().getDays();

        if (weathers.length < weatherNum) {
            weatherNum = weathers.length;
        }

        // Each per-day width list gets a 0 placeholder per day so builders can set widths by
        // index; nongliWidthList is sized here while nongliList is filled later by
        // buildNongliBitmap.
        for (int i = 0; i < weatherNum; i ++) {
            model.weatherList.add(weathers[i]);
            model.weatherWidthList.add(0);

            model.dateList.add(dates[i]);
            model.dateWidthList.add(0);

            model.nongliWidthList.add(0);

            model.temperatureList.add(temperatures[i]);
            model.temperatureWidthList.add(0);

            model.windDirectionList.add(windDirections[i]);
            model.windDirectionWidthList.add(0);
        }

        // The air-other string is ';'-separated and getAirOtherType picks the entry; an index
        // outside the entries throws.
        String[] airOtherContent = weatherControl.getWeather().getAirOther().split(";");
        String airOtherC = airOtherContent[weatherControl.getWeather().getAirOtherType()];

        model.airOther = airOtherC;
    }

    // 初始化画笔
    private void initPaint(int textSize, boolean fontBold, boolean underLine, boolean fontItalic, Typeface typeface) {

        // Replaces weatherPaint with a new paint for one field and derives lineHeight and italic
        // padding from it; every builder calls it before measuring.
        if (stopped) return;

        // Anti-aliasing is requested in the constructor and then turned off, so text is drawn
        // without smoothed edges; dithering stays on.
        weatherPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        weatherPaint.setAntiAlias(false);
        weatherPaint.setDither(true);

        weatherPaint.setStyle(Paint.Style.FILL);
        weatherPaint.setTypeface(typeface);
        weatherPaint.setTextSize(textSize);
        weatherPaint.setFakeBoldText(fontBold);
        weatherPaint.setUnderlineText(underLine);

        // lineHeight spans ascent to descent rounded up, so each builder's bitmap is tall enough
        // for any glyph of this font size.
        lineHeight = (int)Math.ceil(weatherPaint.getFontMetrics().descent - weatherPaint.getFontMetrics().ascent);

        if (fontItalic){
            weatherPaint.setTextSkewX(-0.5f);
            // A skew of −0.5 slants glyphs rightwards; the padding is lineHeight · sin(π/4), about
            // 0.707 · lineHeight, e.g. 14 pixels for lineHeight 20.
            italicPadding = (int)(lineHeight * Math.sin((float)Math.PI / 4));
        } else {
            weatherPaint.setTextSkewX(0f);
        }
    }

    private void process()
    {
        // Runs the whole pass. Display-mode bits select the work: 0x400 renders frames, 8 runs the
        // text effects, 1 saves to the database. Any exception is logged and swallowed, and the
        // finally block closes the database if opened, deletes the temp slots and marks the thread
        // stopped and finished.
        DatabaseManager dbManager = null;
        try {

            // Frame size is the control's scaled size at factor 1; every layout and slicing step
            // measures against these two values.
            frameHeight = weatherControl.scaleHeight(1);

            frameWidth = weatherControl.scaleWidth(1);

            // 制作位图
            if ((weatherControl.getDisplayMode() & 0x400) == 1024) {

                // 预制图片
                buildAllBitmaps();
                // The four stages must run in this order: measure needs the built slots, layout
                // needs the trimmed heights, and render needs the positions and totals.
                if (stopped) return;
                // 计算
                measureBitmaps();
                if (stopped) return;
                // 布局
                layoutPositions();
                if (stopped) return;
                // 渲染
                renderFrames();
                if (stopped) return;

                // 更新UI对象的图片帧数
                weatherControl.getWeather().setImageNum(pendingCount);

                // After rendering, the scale is set to 1 and the rotation to the frame count, the
                // same value stored as the image count just above.
                weatherControl.setScale(1);

                weatherControl.setRotation(pendingCount);

                // The callback is optional; without one nothing is notified.
                if (weatherControl.getCallback() != null) {
                    weatherControl.getCallback().refresh();
                }
            }

            if (stopped) return;

            // Bit 8 runs the text effects whether or not frames were just rendered.
            if ((weatherControl.getDisplayMode() & 8) == 8) {
                processTextEffects();
            }

            if (stopped) return;

            // A static text effect is applied once using the rotation, which after a render equals
            // the frame count.
            if (!weatherControl.getWeather().getTextEffectContent().isEmpty() && (weatherControl.getWeather().getTextEffectStatic())) {
                super.applyTextEffect(weatherControl.getRotation());
            }

            if (stopped) return;

            // 保存数据
            if ((weatherControl.getDisplayMode() & 1) == 1) {
                // Saving happens in one transaction: the display, program and partition rows are
                // marked for re-creation, the item is flagged the same way, and then the control
                // inserts itself.
                dbManager = DatabaseManager.getInstance();
                dbManager.open(weatherControl.getContext());
                dbManager.beginTransaction();
                // 修改节目单
                DisplayDao displayDao = new DisplayDao(dbManager.getDatabase());
                displayDao.updateReCreate(new String[]{"1", weatherControl.getWeather().getDisplayID()});

                // 修改节目
                PartitionDao programDao = new PartitionDao(dbManager.getDatabase());
                // Both this call and the next go through PartitionDao over the same database; they
                // differ in the fourth and fifth arguments, the program ID with 0 here and the
                // partition ID with 1 below.
                programDao.updateReCreate(new String[]{"1", weatherControl.getWeather().getDisplayID(), weatherControl.getWeather().getProgramID(), weatherControl.getWeather().getProgramID(), "0"});

                PartitionDao partitionDao = new PartitionDao(dbManager.getDatabase());
                partitionDao.updateReCreate(new String[]{"1", weatherControl.getWeather().getDisplayID(), weatherControl.getWeather().getProgramID(), weatherControl.getWeather().getPartitionID(), "1"});

                weatherControl.getWeather().setReCreate(true);
                if (stopped) return;
                // A stop request after the transaction began returns before
                // setTransactionSuccessful, so the finally block ends the transaction without
                // marking it successful.
                weatherControl.insert(dbManager.getDatabase());
                if (stopped) return;
            }

            if (dbManager != null) {
                dbManager.setTransactionSuccessful();
            }
        }
        catch (Exception ex) {
            // Failures are only logged; the finally block still runs its cleanup and marks the
            // thread finished.
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----WeatherThread:----" + ex.getStackTrace() );
        } finally {
            // Ends and closes the database only if the save branch opened it.
            if (dbManager != null) {
                dbManager.endTransaction();
                dbManager.close();
            }
            // The temp slots are removed in every outcome, while the frames under bitmap are kept.
            FileHelper.deleteRecursively(new File(weatherControl.getDataDir() + File.separator + "bitmaptmp"));
            // Both flags are set on every exit path, including the early returns inside the try
            // block.
            stopped = true;
            finished = true;
        }
    }

    /**
     * Fills positions and the shared size fields for the current style, one branch per style. It
     * relies on widths from the build stage and heights from measureBitmaps, and its results,
     * totalWidth, totalHeight, blockHeight, lineThickness, contentWidth and the position lists,
     * drive both renderFrames and drawLines.
     */
    private void layoutPositions()
    {
        if (stopped) return;

        // Style 1, a two-tier card: address, date, nongli, icon and weather in a top row, a
        // horizontal rule, then temperature over air quality beside a column of air-other and wind
        // direction over humidity.
        if (weatherControl.getWeather().getStyle() == 1) {

            if (stopped) return;

            // Horizontal and vertical gaps are half the smallest trimmed height, at least 2; with
            // minHeight 36 both are 18.
            gap = model.minHeight / 2;
            if (gap < 2) {
                gap = 2;
            }

            verticalGap = model.minHeight / 2;
            if (verticalGap < 2) {
                verticalGap = 2;
            }

            // 地址、日期、天气图标、天气
            int w1 = 0;
            // w1 and h1 measure the top row: widths add with a gap before each item after the
            // address, and the height is the tallest item.
            int h1 = 0;
            if (weatherControl.getWeather().getAddressFlag()) {
                h1 = model.addressHeight;
                w1 = model.addressWidth;
            }

            if (weatherControl.getWeather().getDateFlag()) {
                h1 = Math.max(h1, model.dateHeight);
                w1 += gap + model.dateWidthList.get(0);

                if (weatherControl.getWeather().getNongliFlag()) {
                    h1 = Math.max(h1, model.nongliHeight);
                    w1 += gap + model.nongliWidthList.get(0);
                }
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                h1 = Math.max(h1, model.weatherBitmapHeight);
                w1 += gap + model.weatherBitmapHeight;
            }

            if (weatherControl.getWeather().getWeatherFlag()) {
                h1 = Math.max(h1, model.weatherHeight);
                w1 += gap + model.weatherWidthList.get(0);
            }

            // 温度
            int w2 = 0;
            int h2 = 0;

            // w2 and h2 measure the left column of the lower tier: the wider of temperature and
            // air quality, and their heights stacked with a vertical gap.
            if (weatherControl.getWeather().getTemperatureFlag()) {
                w2 = model.temperatureWidthList.get(0);
                h2 = model.temperatureHeight;

            }

            if (weatherControl.getWeather().getAirQualityFlag()) {
                w2 = Math.max(model.airQualityWidth, w2);
                if (weatherControl.getWeather().getTemperatureFlag()) {
                    h2 += verticalGap;
                }

                h2 += model.airQualityHeight;
            }

            // 其他空气信息、风向、湿度
            int w3 = 0;
            int h3 = 0;

            // w3 and h3 measure the right column: air-other and wind direction side by side on one
            // line, humidity below it.
            if (weatherControl.getWeather().getAirOtherFlag()) {
                w3 = model.airOtherWidth;
                h3 = model.airOtherHeight;
            }

            if (weatherControl.getWeather().getWindDirectionFlag()) {
                w3 += gap +model.windDirectionWidthList.get(0);
                h3 = model.windDirectionHeight;

                if (weatherControl.getWeather().getAirOtherFlag()) {
                    h3 = Math.max(model.airOtherHeight, model.windDirectionHeight);
                }
            }

            if (weatherControl.getWeather().getHumidityFlag()) {
                w3 = Math.max(model.humidityWidth, w3);

                if ((weatherControl.getWeather().getAirOtherFlag()) || (weatherControl.getWeather().getWindDirectionFlag())) {
                    h3 += verticalGap;
                }

                h3 += model.humidityHeight;
            }

            // Line thickness is minHeight / 6 / 3, at least 1; minHeight 36 gives 2, while
            // minHeight 10 gives 0 and is raised to 1.
            lineThickness = (model.minHeight / 6) / 3;

            if (lineThickness == 0) {
                lineThickness = 1;
            }

            // w2 becomes the lower tier's total width, both columns plus a gap, and h2 the taller
            // column.
            w2 += gap + w3;

            h2 = Math.max(h2, h3);

            int totalW = Math.max(w1, w2);
            contentWidth = totalW;

            // Card height is the top row, the lower tier and a vertical gap above and below the
            // rule.
            int totalH = h1 + h2 + verticalGap * 2;

            blockHeight = totalH;

            // The card is centred in the frame, with offsets clamped to 0 when it is larger than
            // the frame.
            offsetX = (frameWidth - totalW) / 2;

            if (offsetX < 0) {
                offsetX = 0;
            }

            offsetY = (frameHeight - totalH) / 2;

            if (offsetY < 0) {
                offsetY = 0;
            }

            // Along the axis the effect slices on (horizontal for 2, 3, 6, 7, vertical for 4, 5,
            // 8, 9) the offset is zeroed so content starts at the canvas edge, where renderFrames
            // pads or shifts it.
            if ((weatherControl.getWeather().getInEffectsIndex() == 2) ||
                    (weatherControl.getWeather().getInEffectsIndex() == 3) ||
                    weatherControl.getWeather().getInEffectsIndex() == 6 ||
                    weatherControl.getWeather().getInEffectsIndex() == 7) {
                offsetX = 0;
            }
            else if ((weatherControl.getWeather().getInEffectsIndex() == 4) ||
                    (weatherControl.getWeather().getInEffectsIndex() == 5) ||
                    weatherControl.getWeather().getInEffectsIndex() == 8 ||
                    weatherControl.getWeather().getInEffectsIndex() == 9) {
                offsetY = 0;
            }

            totalWidth = totalW;
            totalHeight = totalH;

            // The top row is centred within contentWidth; each of its items is vertically centred
            // within h1.
            int posX = (contentWidth - w1) / 2;
            int posY = (h1 - model.addressHeight) / 2;

            posX += offsetX;
            posY += offsetY;

            if (weatherControl.getWeather().getAddressFlag()) {
                model.addressPosition  = new Point(posX, posY);
                posX += model.addressWidth + gap;
            }

            if (weatherControl.getWeather().getDateFlag()) {
                posY = (h1 - model.dateHeight)/2 + offsetY;
                model.datePositionList.add(new Point(posX, posY));
                posX += gap + model.dateWidthList.get(0);

                if (weatherControl.getWeather().getNongliFlag()) {
                    posY = (h1 - model.nongliHeight)/2 + offsetY;
                    model.nongliPositionList.add(new Point(posX, posY));
                    posX += gap + model.nongliWidthList.get(0);
                }
            }

            // 横线的Y
            int lineY = offsetY + h1 + verticalGap;
            // The rule sits one vertical gap below the top row; drawLines style 1 reads only this
            // y and spans contentWidth from offsetX.
            model.linePositionList.add(new Point(gap, lineY));

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                posY = (h1 - model.weatherBitmapHeight)/2 + offsetY;
                model.weatherBitmapPositionList.add(new Point(posX, posY));
            }

            if (weatherControl.getWeather().getWeatherFlag()) {
                posY = (h1 - model.weatherHeight)/2 + offsetY;
                // posX was not advanced past the icon, so the weather text is placed one icon side
                // and a gap to its right.
                model.weatherPositionList.add(new Point(posX + model.weatherBitmapHeight + gap, posY));
            }

            // The lower tier is centred under contentWidth.
            int centerX = (contentWidth - w2) / 2;

            posY = gap + lineY;

            // w3 is reused as the left column's width, so the left-column items centre within it.
            w3 = w2 - w3 - gap;

            if (weatherControl.getWeather().getTemperatureFlag()) {
                // Temperature is centred horizontally in the left column and vertically in h2,
                // then moved up by half the air-quality height plus gap when air quality is
                // stacked below it.
                posX = (w3 - model.temperatureWidthList.get(0))/2 + centerX + offsetX;
                posY += (h2 - model.temperatureHeight)/2;

                if (weatherControl.getWeather().getAirQualityFlag()) {
                    posY -= (model.airQualityHeight + gap)/2;
                }

                model.temperaturePositionList.add(new Point(posX, posY));
            }

            if (weatherControl.getWeather().getAirQualityFlag()) {
                posX = (w3 - model.airQualityWidth)/2 + centerX + offsetX;
                // Air quality goes one temperature height and a gap below; without temperature it
                // is centred vertically in h2 on its own.
                posY += model.temperatureHeight + gap;

                if (!weatherControl.getWeather().getTemperatureFlag()) {
                    posY += (h2 - model.airQualityHeight)/2 - gap;
                }

                model.airQualityPosition = new Point(posX, posY);
            }

            // The right column starts one gap past the left column, and its content is centred
            // vertically against the taller column.
            posX = offsetX + centerX + w3 + gap;
            posY = lineY + verticalGap + (h2 - h3)/2;

            if (weatherControl.getWeather().getAirOtherFlag()) {
                int tempPosY = 0;

                // Air-other and wind direction share a line; the shorter of the two is pushed down
                // by half the difference so their centres align.
                if (model.windDirectionHeight > model.airOtherHeight) {
                    tempPosY = (model.windDirectionHeight - model.airOtherHeight)/2;
                }

                model.airOtherPosition = new Point(posX, posY + tempPosY);
            }

            if (weatherControl.getWeather().getWindDirectionFlag()) {

                int tempPosY = 0;

                if (model.airOtherHeight > model.windDirectionHeight) {
                    tempPosY = (model.airOtherHeight - model.windDirectionHeight)/2;
                }

                if (weatherControl.getWeather().getAirOtherFlag()) {
                    model.windDirectionPositionList.add(new Point(posX + model.airOtherWidth + gap, posY + tempPosY));
                } else {
                    model.windDirectionPositionList.add(new Point(posX, posY + tempPosY));
                }
            }

            if (weatherControl.getWeather().getHumidityFlag()) {
                if ((weatherControl.getWeather().getAirOtherFlag()) || (weatherControl.getWeather().getWindDirectionFlag())) {
                    // Humidity sits one gap below the taller of the shared line's two items.
                    posY = posY + gap + Math.max(model.airOtherHeight, model.windDirectionHeight);
                }

                model.humidityPosition = new Point(posX, posY);
            }

        } else if (weatherControl.getWeather().getStyle() == 2) {

            // Style 2: a vertical stack of date, nongli, address, icon, weather and temperature,
            // each placed by alignPosition and separated by the configured space.
            if (stopped) return;

            gap = 0;

            // th sums each enabled item's height plus space, then drops the trailing space; e.g.
            // items 20, 18 and 22 tall with space 4 give 60 + 12 − 4 = 68.
            int th = 0;

            if (weatherControl.getWeather().getAddressFlag()) {
                th += model.addressHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getDateFlag()) {
                th += model.dateHeight + weatherControl.getWeather().getSpace();

                if (weatherControl.getWeather().getNongliFlag()) {
                    th += model.nongliHeight + weatherControl.getWeather().getSpace();
                }
            }

            if (weatherControl.getWeather().getWeatherFlag()) {
                th += model.weatherHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                th += model.weatherBitmapHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getTemperatureFlag()) {
                th += model.temperatureHeight + weatherControl.getWeather().getSpace();
            }

            // 减去最后一个Space值
            th  -=weatherControl.getWeather().getSpace();

            // Width is the widest item seen while building; the stack is as tall as th.
            totalWidth = model.maxWidth;
            totalHeight = th;

            int posY = 0;

            // The stack is centred vertically when it fits the frame, except for vertical-slicing
            // effects, which start at 0; a stack taller than the frame also starts at 0.
            if (frameHeight > th) {
                posY = (int)Math.floor((frameHeight-th) / 2);
                if ((weatherControl.getWeather().getInEffectsIndex() == 4) ||
                        (weatherControl.getWeather().getInEffectsIndex() == 5) ||
                        weatherControl.getWeather().getInEffectsIndex() == 8 ||
                        weatherControl.getWeather().getInEffectsIndex() == 9) {
                    posY = 0;
                }
            }

            // 重新布局
            if (stopped) return;

            if (weatherControl.getWeather().getDateFlag()) {
                // gap is reused here only to carry the x that alignPosition returns.
                gap = alignPosition(model.dateWidthList.get(0), frameWidth, 0, totalWidth);
                model.datePositionList.add(new Point(gap, posY));
                posY += model.dateHeight + weatherControl.getWeather().getSpace();

                if (weatherControl.getWeather().getNongliFlag()) {
                    gap = alignPosition(model.nongliWidthList.get(0), frameWidth, 0, totalWidth);
                    model.nongliPositionList.add(new Point(gap, posY));
                    posY += model.nongliHeight + weatherControl.getWeather().getSpace();
                }
            }

            if (weatherControl.getWeather().getAddressFlag()) {
                gap = alignPosition(model.addressWidth, frameWidth, 0, totalWidth);
                model.addressPosition = new Point(gap, posY);
                posY += model.addressHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWeatherIconFlag()) {
                gap = alignPosition(model.weatherBitmapHeight, frameWidth, 0, totalWidth);
                model.weatherBitmapPositionList.add(new Point(gap, posY));
                posY += model.weatherBitmapHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWeatherFlag()) {
                gap = alignPosition(model.weatherWidthList.get(0), frameWidth, 0, totalWidth);
                model.weatherPositionList.add(new Point(gap, posY));
                posY += model.weatherHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getTemperatureFlag()) {
                gap = alignPosition(model.temperatureWidthList.get(0), frameWidth, 0, totalWidth);
                model.temperaturePositionList.add(new Point(gap, posY));
            }


        } else if (weatherControl.getWeather().getStyle() == 3) {

            // Style 3: a single row of address, date, nongli, weather, icon and temperature,
            // followed, when any info item is enabled, by a vertical rule and a column holding air
            // quality, air-other beside wind direction, and humidity.
            if (stopped) return;

            // 取最小的高度，算出线条的宽度
            lineThickness = (model.minHeight / 6) / 3;

            if (lineThickness == 0) {
                lineThickness = 1;
            }

            gap = model.minHeight / 2;
            if (gap < 2) {
                gap = 2;
            }

            // w is the widest info line: air-other plus a gap plus wind direction, humidity, or
            // air quality.
            int w = Math.max(model.airOtherWidth + gap + model.windDirectionWidthList.get(0), model.humidityWidth);
            w = Math.max(model.airQualityWidth, w);


            if (stopped) return;
            // h counts the info lines that are shown; it decides whether the rule and column exist
            // and how many spaces infoHeight includes.
            int h = 0;
            if (weatherControl.getWeather().getAirQualityFlag()) {h += 1;}

            if (stopped) return;
            if (weatherControl.getWeather().getWindDirectionFlag() || weatherControl.getWeather().getAirOtherFlag()) {h += 1;}

            if (stopped) return;

            if (weatherControl.getWeather().getHumidityFlag()) {h += 1;}

            // infoHeight adds the air-quality height, the taller of air-other and wind direction,
            // the humidity height and one space per shown line.
            int infoHeight = model.airQualityHeight + Math.max(model.airOtherHeight, model.windDirectionHeight) +
                            model.humidityHeight + weatherControl.getWeather().getSpace() * h;

            // Row height is the larger of the tallest item and the info column, and the block is
            // twice that, e.g. maxHeight 24 and infoHeight 60 give blockHeight 120.
            int rowHeight = Math.max(model.maxHeight, infoHeight);

            // contentWidth starts from the address width and adds a gap plus each enabled item's
            // width, then, when info lines exist, the rule, two gaps and the info column.
            contentWidth = model.addressWidth;

            if (weatherControl.getWeather().getDateFlag()) {
                contentWidth += gap + model.dateWidthList.get(0);
                if (weatherControl.getWeather().getNongliFlag()) {
                    contentWidth += gap + model.nongliWidthList.get(0);
                }
            }

            if (weatherControl.getWeather().getWeatherFlag()) {
                contentWidth += gap + model.weatherWidthList.get(0);
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                contentWidth += gap + model.weatherBitmapHeight;
            }

            if (weatherControl.getWeather().getTemperatureFlag()) {
                contentWidth += gap + model.temperatureWidthList.get(0);
            }

            if (h > 0) {
                contentWidth = contentWidth + (lineThickness + gap + gap + w);
            }

            blockHeight = rowHeight * 2;

            // The row is centred in the frame, clamped at 0 and zeroed along the slicing axis as
            // in style 1.
            int posX = (frameWidth - contentWidth) / 2;

            if (posX < 0) {
                posX = 0;
            }

            int posY = (frameHeight - blockHeight) / 2;

            if (posY < 0) {
                posY = 0;
            }

            if ((weatherControl.getWeather().getInEffectsIndex() == 2) ||
                    (weatherControl.getWeather().getInEffectsIndex() == 3) ||
                    weatherControl.getWeather().getInEffectsIndex() == 6 ||
                    weatherControl.getWeather().getInEffectsIndex() == 7) {
                posX = 0;
            }
            else if ((weatherControl.getWeather().getInEffectsIndex() == 4) ||
                    (weatherControl.getWeather().getInEffectsIndex() == 5) ||
                    weatherControl.getWeather().getInEffectsIndex() == 8 ||
                    weatherControl.getWeather().getInEffectsIndex() == 9) {
                posY = 0;
            }

            totalWidth = contentWidth;
            totalHeight = blockHeight;

            if (stopped) return;
            if (weatherControl.getWeather().getAddressFlag()) {
                int itemY = (blockHeight - model.addressHeight) / 2 + posY;
                model.addressPosition = new Point(posX, itemY);
                posX += model.addressWidth + gap;
            }

            if (weatherControl.getWeather().getDateFlag()) {
                int itemY = (blockHeight - model.dateHeight) / 2 + posY;
                model.datePositionList.add(new Point(posX, itemY));
                posX += model.dateWidthList.get(0) + gap;

                if (weatherControl.getWeather().getNongliFlag()) {
                    itemY = (blockHeight - model.nongliHeight) / 2 + posY;
                    model.nongliPositionList.add(new Point(posX, itemY));
                    posX += model.nongliWidthList.get(0) + gap;
                }
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWeatherFlag()) {
                int itemY = (blockHeight - model.weatherHeight) / 2 + posY;
                model.weatherPositionList.add(new Point(posX, itemY));
                posX += model.weatherWidthList.get(0) + gap;
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                int itemY = (blockHeight - model.weatherBitmapHeight) / 2 + posY;
                model.weatherBitmapPositionList.add(new Point(posX, itemY));
                posX += model.weatherBitmapHeight + gap;
            }

            if (stopped) return;
            if (weatherControl.getWeather().getTemperatureFlag()) {
                int itemY = (blockHeight - model.temperatureHeight) / 2 + posY;
                model.temperaturePositionList.add(new Point(posX, itemY));
                posX += model.temperatureWidthList.get(0) + gap;
            }

            if (stopped) return;
            if (h > 0) {
                // The rule's x follows the last row item; drawLines style 3 uses this x but
                // centres the rule vertically in the frame.
                model.linePositionList.add(new Point(posX, posY));

                posX += lineThickness + gap;

                // The info column is centred vertically within the block.
                posY += (blockHeight - infoHeight)/2;

                if (stopped) return;
                if (weatherControl.getWeather().getAirQualityFlag()) {
                    model.airQualityPosition = new Point(posX, posY);
                }

                if (stopped) return;
                if (weatherControl.getWeather().getAirOtherFlag()) {
                    int tempPosY = 0;

                    if (model.windDirectionHeight > model.airOtherHeight) {
                        tempPosY = (model.windDirectionHeight - model.airOtherHeight) / 2;
                    }

                    if (weatherControl.getWeather().getAirQualityFlag()) {
                        // posY moves down past air quality here, so the wind-direction branch
                        // below sees the lowered value when air-other is shown and makes the same
                        // move itself only when air-other is hidden.
                        posY = posY + weatherControl.getWeather().getSpace() + model.airQualityHeight;
                    }

                    model.airOtherPosition = new Point(posX, posY + tempPosY);
                }

                if (stopped) return;
                if (weatherControl.getWeather().getWindDirectionFlag()) {

                    int tempPosY = 0;

                    if (model.airOtherHeight > model.windDirectionHeight) {
                        tempPosY = (model.airOtherHeight - model.windDirectionHeight) / 2;
                    }

                    if (weatherControl.getWeather().getAirOtherFlag()) {
                        model.windDirectionPositionList.add(new Point(posX + model.airOtherWidth + gap, posY + tempPosY));
                    } else {

                        if (weatherControl.getWeather().getAirQualityFlag()) {
                            posY = posY + weatherControl.getWeather().getSpace() + model.airQualityHeight;
                        }

                        model.windDirectionPositionList.add(new Point(posX, posY + tempPosY));
                    }
                }

                if (stopped) return;
                if (weatherControl.getWeather().getHumidityFlag()) {

                    if ((weatherControl.getWeather().getAirOtherFlag()) || (weatherControl.getWeather().getWindDirectionFlag())) {
                        // Humidity goes one space below the shared air-other and wind-direction
                        // line.
                        posY = posY + weatherControl.getWeather().getSpace() + Math.max(model.airOtherHeight, model.windDirectionHeight);
                    }

                    model.humidityPosition = new Point(posX, posY);
                }
            }

        } else if (weatherControl.getWeather().getStyle() == 4) {

            // Style 4: every field stacked vertically in the order address, icon, weather, date,
            // nongli, temperature, air quality, air-other, wind, humidity, then the five advice
            // lines, each placed by alignPosition.
            if (stopped) return;

            gap = 0;

            int th = 0;

            if (weatherControl.getWeather().getAddressFlag()) {
                th += model.addressHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                th += model.weatherBitmapHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getWeatherFlag()) {
                th += model.weatherHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getDateFlag()) {
                th += model.dateHeight + weatherControl.getWeather().getSpace();

                if (weatherControl.getWeather().getNongliFlag()) {
                    th += model.nongliHeight + weatherControl.getWeather().getSpace();
                }
            }

            if (weatherControl.getWeather().getTemperatureFlag()) {
                th += model.temperatureHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getAirQualityFlag()) {
                th += model.airQualityHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getAirOtherFlag()) {
                th += model.airOtherHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getWindDirectionFlag()) {
                th += model.windDirectionHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getHumidityFlag()) {
                th += model.humidityHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getFillingFlag()) {
                th += model.fillingHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getDressingAdviceFlag()) {
                th += model.dressingAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getUltravioletRaysFlag()) {
                th += model.ultravioletRaysHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getCarWashingAdviceFlag()) {
                th += model.carWashingAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getTravelAdviceFlag()) {
                th += model.travelAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (weatherControl.getWeather().getExerciseAdviceFlag()) {
                th += model.exerciseAdviceHeight + weatherControl.getWeather().getSpace();
            }

            // 减去最后一个Space值
            th  -=weatherControl.getWeather().getSpace();

            // As in style 2, width is the widest built item, th excludes the last space, and
            // vertical centring follows the same rule.
            totalWidth = model.maxWidth;
            totalHeight = th;

            int posY = 0;

            if (frameHeight > th) {
                posY = (int)Math.floor((frameHeight-th) / 2);
                if ((weatherControl.getWeather().getInEffectsIndex() == 4) ||
                        (weatherControl.getWeather().getInEffectsIndex() == 5) ||
                        weatherControl.getWeather().getInEffectsIndex() == 8 ||
                        weatherControl.getWeather().getInEffectsIndex() == 9) {
                    posY = 0;
                }
            }

            if (stopped) return;
            if (weatherControl.getWeather().getAddressFlag()) {
                // Each item's x comes from alignPosition and y advances by the item's trimmed
                // height plus space.
                gap = alignPosition(model.addressWidth, frameWidth, 0, totalWidth);
                model.addressPosition = new Point(gap, posY);
                posY += model.addressHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWeatherIconFlag()) {
                gap = alignPosition(model.weatherBitmapHeight, frameWidth, 0, totalWidth);
                model.weatherBitmapPositionList.add(new Point(gap, posY));
                posY += model.weatherBitmapHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWeatherFlag()) {
                gap = alignPosition(model.weatherWidthList.get(0), frameWidth, 0, totalWidth);
                model.weatherPositionList.add(new Point(gap, posY));
                posY += model.weatherHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getDateFlag()) {
                gap = alignPosition(model.dateWidthList.get(0), frameWidth, 0, totalWidth);
                model.datePositionList.add(new Point(gap, posY));
                posY += model.dateHeight + weatherControl.getWeather().getSpace();

                if (weatherControl.getWeather().getNongliFlag()) {
                    gap = alignPosition(model.nongliWidthList.get(0), frameWidth, 0, totalWidth);
                    model.nongliPositionList.add(new Point(gap, posY));
                    posY += model.nongliHeight + weatherControl.getWeather().getSpace();
                }
            }

            if (stopped) return;
            if (weatherControl.getWeather().getTemperatureFlag()) {
                gap = alignPosition(model.temperatureWidthList.get(0), frameWidth, 0, totalWidth);
                model.temperaturePositionList.add(new Point(gap, posY));
                posY += model.temperatureHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getAirQualityFlag()) {
                gap = alignPosition(model.airQualityWidth, frameWidth, 0, totalWidth);
                model.airQualityPosition = new Point(gap, posY);
                posY += model.airQualityHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getAirOtherFlag()) {
                gap = alignPosition(model.airOtherWidth, frameWidth, 0, totalWidth);
                model.airOtherPosition = new Point(gap, posY);
                posY += model.airOtherHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getWindDirectionFlag()) {
                gap = alignPosition(model.windDirectionWidthList.get(0), frameWidth, 0, totalWidth);
                model.windDirectionPositionList.add(new Point(gap, posY));
                posY += model.windDirectionHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getHumidityFlag()) {
                gap = alignPosition(model.humidityWidth, frameWidth, 0, totalWidth);
                model.humidityPosition = new Point(gap, posY);
                posY += model.humidityHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getFillingFlag()) {
                gap = alignPosition(model.fillingWidth, frameWidth, 0, totalWidth);
                model.fillingPosition = new Point(gap, posY);
                posY += model.fillingHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getDressingAdviceFlag()) {
                gap = alignPosition(model.dressingAdviceWidth, frameWidth, 0, totalWidth);
                model.dressingAdvicePosition = new Point(gap, posY);
                posY += model.dressingAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getUltravioletRaysFlag()) {
                gap = alignPosition(model.ultravioletRaysWidth, frameWidth, 0, totalWidth);
                model.ultravioletRaysPosition = new Point(gap, posY);
                posY += model.ultravioletRaysHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getCarWashingAdviceFlag()) {
                gap = alignPosition(model.carWashingAdviceWidth, frameWidth, 0, totalWidth);
                model.carWashingAdvicePosition = new Point(gap, posY);
                posY += model.carWashingAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getTravelAdviceFlag()) {
                gap = alignPosition(model.travelAdviceWidth, frameWidth, 0, totalWidth);
                model.travelAdvicePosition = new Point(gap, posY);
                posY += model.travelAdviceHeight + weatherControl.getWeather().getSpace();
            }

            if (stopped) return;
            if (weatherControl.getWeather().getExerciseAdviceFlag()) {
                gap = alignPosition(model.exerciseAdviceBWidth, frameWidth, 0, totalWidth);
                model.exerciseAdvicePosition = new Point(gap, posY);
            }

        } else if (weatherControl.getWeather().getStyle() == 5) {

            // Style 5: a grid of day columns. One column template is laid out first with a
            // horizontal rule after each section, then every day's positions are moved into its
            // column and row of the grid.
            if (stopped) return;


            lineThickness = (model.minHeight / 6) / 3;

            if (lineThickness == 0) {
                lineThickness = 1;
            }

            // Column width is the widest built item plus one line thickness.
            int th = model.maxWidth;

            gap = 0;

            contentWidth = th + lineThickness;

            totalHeight = 0;

            // 地址
            int posX = 0;
            int posY = 0;
            int padding = 0;
            if (weatherControl.getWeather().getAddressFlag()) {
                // Each section gets a padding of one sixth of its height plus space above and
                // below its content; the address appears once above the first rule, not per day.
                padding = model.addressHeight/6 + weatherControl.getWeather().getSpace();
                model.addressPosition = new Point(gap, padding);
                // 确定横线的Y
                posY = model.addressHeight + padding + padding;
            }

            // First rule: below the address, or at y 0 when no address is shown.
            model.linePositionList.add(new Point(gap, posY));

            // nextY is where the next section begins, just below the rule just stored.
            int nextY = posY + lineThickness;

            // 日期
            if (weatherControl.getWeather().getDateFlag()) {
                padding = model.dateHeight/6 + weatherControl.getWeather().getSpace();
                posY = nextY + padding;

                for (int i = 0; i < model.dateList.size(); i ++) {
                    // Each day's piece is aligned within the column width using its own width, so
                    // pieces of different widths line up by the align style.
                    posX = alignOffset(model.dateWidthList.get(i), contentWidth, gap);
                    model.datePositionList.add(new Point(posX, posY));
                }

                // 确定横线的Y
                posY = posY + model.dateHeight + padding;

                model.linePositionList.add(new Point(gap, posY));

                nextY = posY + lineThickness;

                // 农历
                if (weatherControl.getWeather().getNongliFlag()) {

                    padding = model.nongliHeight/6 + weatherControl.getWeather().getSpace();
                    posY = nextY + padding;

                    for (int i = 0; i < model.dateList.size(); i ++) {
                        posX = alignOffset(model.nongliWidthList.get(i), contentWidth, gap);
                        model.nongliPositionList.add(new Point(posX, posY));
                    }

                    // 确定横线的Y
                    posY = posY + model.nongliHeight + padding;
                    model.linePositionList.add(new Point(gap, posY));

                    nextY = posY + lineThickness;
                }
            }

            // 天气图标
            if (weatherControl.getWeather().getWeatherIconFlag()) {
                // The icon section uses one twelfth of its height for padding instead of one
                // sixth.
                padding = model.weatherBitmapHeight/12 + weatherControl.getWeather().getSpace();
                posY = nextY + padding;

                for (int i = 0; i < model.weatherList.size(); i ++) {
                    posX = alignOffset(model.weatherBitmapHeight, contentWidth, gap);
                    model.weatherBitmapPositionList.add(new Point(posX, posY));
                }

                // 确定横线的Y
                posY = posY + model.weatherBitmapHeight + padding;
                model.linePositionList.add(new Point(gap, posY));

                nextY = posY + lineThickness;
            }

            // 天气
            if (weatherControl.getWeather().getWeatherFlag()) {
                padding = model.weatherHeight/6 + weatherControl.getWeather().getSpace();
                posY = nextY + padding;

                for (int i = 0; i < model.weatherList.size(); i ++) {
                    posX = alignOffset(model.weatherWidthList.get(i), contentWidth, gap);
                    model.weatherPositionList.add(new Point(posX, posY));
                }

                // 确定横线的Y
                posY = posY + model.weatherHeight + padding;
                model.linePositionList.add(new Point(gap, posY));

                nextY = posY + lineThickness;
            }

            // 温度
            if (weatherControl.getWeather().getTemperatureFlag()) {
                padding = model.temperatureHeight/6 + weatherControl.getWeather().getSpace();
                posY = nextY + padding;

                for (int i = 0; i < model.temperatureList.size(); i ++) {
                    posX = alignOffset(model.temperatureWidthList.get(i), contentWidth, gap);
                    model.temperaturePositionList.add(new Point(posX, posY));
                }

                // 确定横线的Y
                posY = posY + model.temperatureHeight + padding;
                model.linePositionList.add(new Point(gap, posY));

                nextY = posY + lineThickness;
            }

            // 风向
            if (weatherControl.getWeather().getWindDirectionFlag()) {
                padding = model.windDirectionHeight/6 + weatherControl.getWeather().getSpace();
                posY = nextY + padding;

                for (int i = 0; i < model.windDirectionList.size(); i ++) {
                    posX = alignOffset(model.windDirectionWidthList.get(i), contentWidth, gap);
                    model.windDirectionPositionList.add(new Point(posX, posY));
                }

                // 确定横线的Y
                posY = posY + model.windDirectionHeight + padding;
                model.linePositionList.add(new Point(gap, posY));
            }

            // blockHeight is the distance from the first rule to the last, the height of one day
            // column below the address.
            if (model.linePositionList.size() > 1) {
                blockHeight = model.linePositionList.get(model.linePositionList.size() - 1).y - model.linePositionList.get(0).y;
            }

            // Horizontal-slicing effects put every day in one row, so the canvas is days ·
            // contentWidth plus a closing line; other effects fit as many columns as the frame
            // allows, at least 1, and wrap into further rows.
            if ((weatherControl.getWeather().getInEffectsIndex() == 2) ||
                    (weatherControl.getWeather().getInEffectsIndex() == 3) ||
                    weatherControl.getWeather().getInEffectsIndex() == 6 ||
                    weatherControl.getWeather().getInEffectsIndex() == 7){
                columnsPerRow = weatherControl.getWeather().getDays();
                totalWidth = contentWidth * weatherControl.getWeather().getDays() + lineThickness;
            } else{
                // E.g. frameWidth 128 and contentWidth 50 give 2 columns; a column wider than the
                // frame gives 0, which is raised to 1.
                columnsPerRow = frameWidth / contentWidth;

                if (columnsPerRow == 0) {
                    columnsPerRow = 1;
                }

                totalWidth = frameWidth;
            }

            int rowNum = 0;
            int colNum = 0;
            int offsetPaddingY = 0;

            // Day i goes to row i / columnsPerRow and column i % columnsPerRow; with 2 columns,
            // day index 2 is row 1, column 0.
            for (int i = 0; i < model.weatherList.size(); i ++) {
                rowNum = i / columnsPerRow;
                colNum = i % columnsPerRow;

                offsetPaddingY = 0;

                if (rowNum > 0) {
                    // Later rows are shifted down by minHeight per row on top of whole blocks, the
                    // same step drawLines uses for repeating rules.
                    offsetPaddingY = model.minHeight * rowNum;
                }

                // 图片的位置
                if (weatherControl.getWeather().getWeatherIconFlag()) {
                    // Template positions are shifted in place by column and row, so every per-day
                    // position list must already hold one entry per day.
                    model.weatherBitmapPositionList.get(i).x += contentWidth * colNum;
                    model.weatherBitmapPositionList.get(i).y = (rowNum * blockHeight) + offsetPaddingY + model.weatherBitmapPositionList.get(i).y;
                    // totalHeight is overwritten with the bottom of each enabled field plus the
                    // last section's padding and a line thickness, so after the loop it reflects
                    // the last day's last enabled field in this loop's order.
                    totalHeight = model.weatherBitmapPositionList.get(i).y + model.weatherBitmapHeight + padding + lineThickness;
                }

                // 天气文本的位置
                if (weatherControl.getWeather().getWeatherFlag()) {
                    model.weatherPositionList.get(i).x += contentWidth * colNum;
                    model.weatherPositionList.get(i).y = (rowNum * blockHeight) + offsetPaddingY+ model.weatherPositionList.get(i).y;
                    totalHeight = model.weatherPositionList.get(i).y + model.weatherHeight + padding + lineThickness;
                }

                // 日期的位置
                if (weatherControl.getWeather().getDateFlag()) {
                    model.datePositionList.get(i).x += contentWidth * colNum;
                    model.datePositionList.get(i).y = (rowNum * blockHeight) + offsetPaddingY + model.datePositionList.get(i).y;
                    totalHeight = model.datePositionList.get(i).y + model.dateHeight + padding + lineThickness;

                    if (weatherControl.getWeather().getNongliFlag()) {
                        model.nongliPositionList.get(i).x += contentWidth * colNum;
                        model.nongliPositionList.get(i).y = (rowNum * blockHeight) + offsetPaddingY + model.nongliPositionList.get(i).y;
                        totalHeight = model.nongliPositionList.get(i).y + model.nongliHeight + padding + lineThickness;
                    }
                }

                // 温度的位置
                if (weatherControl.getWeather().getTemperatureFlag()) {

                    model.temperaturePositionList.get(i).x += contentWidth * colNum;
                    model.temperaturePositionList.get(i).y = (rowNum * blockHeight) + offsetPaddingY + model.temperaturePositionList.get(i).y;
                    // 最后的高度
                    totalHeight = model.temperaturePositionList.get(i).y + model.temperatureHeight + padding + lineThickness;
                }

                // 风向
                if (weatherControl.getWeather().getWindDirectionFlag()) {
                    model.windDirectionPositionList.get(i).x += colNum * contentWidth;
                    model.windDirectionPositionList.get(i).y = offsetPaddingY + (rowNum * blockHeight) + model.windDirectionPositionList.get(i).y;
                    // 最后的高度
                    totalHeight = model.windDirectionPositionList.get(i).y + model.windDirectionHeight + padding + lineThickness;
                }
            }

        } else if (weatherControl.getWeather().getStyle() == 6) {

            // Style 6: a table with one row per day and one column per field, date, nongli,
            // weather, icon, temperature and wind, under an optional address line.
            if (stopped) return;

            // 取最小的高度，算出线条的宽度
            lineThickness = (model.minHeight / 6) / 3;

            if (lineThickness == 0) {
                lineThickness = 1;
            }

            // Row height is the tallest item or icon plus one line thickness and a space above and
            // below.
            blockHeight = Math.max(model.maxHeight, model.weatherBitmapHeight);

            gap = 0;

            verticalGap = model.minHeight / 6;

            if (verticalGap < 2) {
                verticalGap = 2;
            }

            blockHeight = blockHeight + (lineThickness + weatherControl.getWeather().getSpace() * 2);

            lineEndX = 0;
            // totalStepHeight records the height of all day rows.
            totalStepHeight = blockHeight * model.weatherList.size();

            int posY = 0;
            if (weatherControl.getWeather().getAddressFlag()) {

                if (stopped) return;
                // The address sits one space from the top, and the top rule goes one space below
                // it.
                posY = weatherControl.getWeather().getSpace();
                model.addressPosition = new Point(gap, posY);
                // 确定横线的Y
                posY = posY + model.addressHeight + posY;
            }

            // The first line point is the top rule at x 0; drawLines style 6 also draws a vertical
            // line from it, forming the left border.
            model.linePositionList.add(new Point(0, posY));

            totalHeight = posY;
            // 竖线的X
            int lineX = lineThickness;
            posY = posY + lineThickness;

            if (stopped) return;

            if (weatherControl.getWeather().getDateFlag()) {

                contentWidth = model.maxDateWidth;
                // Cells are centred vertically in their row and aligned horizontally within the
                // column's widest entry.
                int tempVerticalGap = (blockHeight - model.dateHeight) / 2;

                for (int i = 0; i < model.dateList.size(); i ++) {

                    if (stopped) return;
                    gap = alignOffset(model.dateWidthList.get(i), contentWidth, 0);

                    model.datePositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap));
                }

                // totalHeight grows to the bottom of the last row of whichever column reaches
                // lowest.
                totalHeight = Math.max(posY + (blockHeight * model.dateWidthList.size()), totalHeight);

                lineX = lineX + contentWidth;
                // After each column, its right border is recorded at the column's right edge and
                // lineX steps past the line.
                model.linePositionList.add(new Point(lineX, posY));
                lineX = lineX + lineThickness;

                if (weatherControl.getWeather().getNongliFlag()) {

                    contentWidth = model.maxNongliWidth;
                    int tempVerticalGap0 = (blockHeight - model.nongliHeight) / 2;

                    for (int i = 0; i < model.dateList.size(); i ++) {

                        if (stopped) return;

                        gap = alignOffset(model.nongliWidthList.get(i), contentWidth, 0);

                        model.nongliPositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap0));
                    }

                    totalHeight = Math.max(posY + (blockHeight * model.nongliWidthList.size()), totalHeight);

                    lineX = lineX + contentWidth;
                    model.linePositionList.add(new Point(lineX, posY));
                    lineX = lineX + lineThickness;
                }

            }

            if (stopped) return;

            if (weatherControl.getWeather().getWeatherFlag()) {
                contentWidth = model.maxWeatherWidth;
                int tempVerticalGap = (blockHeight - model.weatherHeight) / 2;

                for (int i = 0; i < model.weatherList.size(); i ++) {
                    gap = alignOffset(model.weatherWidthList.get(i), contentWidth, 0);
                    model.weatherPositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap));
                }

                totalHeight = Math.max(posY + (blockHeight * model.weatherWidthList.size()), totalHeight);

                lineX = lineX + contentWidth;
                model.linePositionList.add(new Point(lineX, posY));
                lineX = lineX + lineThickness;
            }

            if (weatherControl.getWeather().getWeatherIconFlag()) {
                contentWidth = model.weatherBitmapHeight;
                // The icon column is one icon side wide, so the icon fills it horizontally and is
                // centred vertically.
                int tempVerticalGap = (blockHeight - contentWidth) / 2;

                for (int i = 0; i < model.weatherList.size(); i ++) {

                    if (stopped) return;

                    gap = alignOffset(model.weatherBitmapHeight, contentWidth, 0);

                    model.weatherBitmapPositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap));
                }

                totalHeight = Math.max(posY + (blockHeight * model.weatherList.size()), totalHeight);

                lineX = lineX + contentWidth;
                model.linePositionList.add(new Point(lineX, posY));
                lineX = lineX + lineThickness;
            }

            if (stopped) return;

            if (weatherControl.getWeather().getTemperatureFlag()) {
                contentWidth = model.maxTemperatureWidth;
                int tempVerticalGap = (blockHeight - model.temperatureHeight) / 2;

                for (int i = 0; i < model.temperatureList.size(); i ++) {

                    if (stopped) return;

                    gap = alignOffset(model.temperatureWidthList.get(i), contentWidth, 0);

                    model.temperaturePositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap));
                }

                totalHeight = Math.max(posY + (blockHeight * model.temperatureWidthList.size()), totalHeight);

                lineX = lineX + model.maxTemperatureWidth;
                model.linePositionList.add(new Point(lineX, posY));
                lineX = lineX + lineThickness;
            }

            if (stopped) return;

            if (weatherControl.getWeather().getWindDirectionFlag()) {
                contentWidth = model.maxWindDirectionWidth;
                int tempVerticalGap = (blockHeight - model.windDirectionHeight) / 2;

                for (int i = 0; i < model.windDirectionList.size(); i ++) {

                    if (stopped) return;

                    gap = alignOffset(model.windDirectionWidthList.get(i), contentWidth, 0);

                    model.windDirectionPositionList.add(new Point(gap + lineX, posY + (blockHeight * i) + tempVerticalGap));
                }

                totalHeight = Math.max(posY + (blockHeight * model.windDirectionWidthList.size()), totalHeight);

                lineX = lineX + model.maxWindDirectionWidth;
                model.linePositionList.add(new Point(lineX, posY));
                lineX = lineX + lineThickness;
            }

            // The final lineX is the table's right edge: horizontal rules end here and the canvas
            // width is taken from it.
            lineEndX = lineX;
            totalWidth = lineX;
        }
    }

    /**
     * Address line from slot 0 at addressPosition.
     */
    private void drawAddress(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 0, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.addressPosition.x, model.addressPosition.y, null);
        }
    }

    /**
     * Air-other line from slot 7 at airOtherPosition.
     */
    private void drawAirOther(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 7, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.airOtherPosition.x, model.airOtherPosition.y, null);
        }
    }

    /**
     * Air-quality line from slot 6 at airQualityPosition.
     */
    private void drawAirQuality(Canvas canvas)
    {
        if (stopped) return;

        String tempBitmapPath = weatherControl.getBitmapTempPath("");
        String tempFile = weatherControl.getFilePrefix("", -1);

        Bitmap bmp = BitmapUtils.loadBitmapFile(tempBitmapPath, tempFile, 6, 1);

        if (bmp != null) {
            canvas.drawBitmap(bmp, model.airQualityPosition.x, model.airQualityPosition.y, null);
        }
    }

    /**
     * For each enabled field, loads its slot, trims blank rows at top and bottom, writes the
     * trimmed bitmap back to the same slot and records its height, so the draw methods later read
     * the trimmed versions. It also collects the smallest and largest heights, which layout uses
     * for gaps, line thickness and row sizes.
     */
    public void measureBitmaps()
    {
        if (stopped) return;

        // minH starts at the frame height and maxH at 0; with no field enabled they stay that way.
        int minH = frameHeight;
        int maxH = 0;

        if (stopped) return;
        Bitmap bmp;
        Bitmap cropBmp;
        int offsetTop;
        int offsetBottom;
        if (weatherControl.getWeather().getAddressFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 0);

            if (bmp != null) {
                // countTopBlankRows and countBottomBlankRows give the rows to remove; only the
                // address also takes its width from the trimmed bitmap.
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);
                model.addressWidth = cropBmp.getWidth();
                model.addressHeight = cropBmp.getHeight();

                saveFrame("bitmaptmp", cropBmp, 0);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }
        }

        if (stopped) return;

        if (weatherControl.getWeather().getWeatherFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 1);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.weatherHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 1);
                if (cropBmp.getHeight() < minH) {
                    minH = cropBmp.getHeight();
                }

                if (cropBmp.getHeight() > maxH) {
                    maxH = cropBmp.getHeight();
                }
            }
        }

        if (stopped) return;

        if (weatherControl.getWeather().getWeatherIconFlag()) {
            // The icon has no slot; its side length from buildWeatherIconBitmap takes part in the
            // min/max directly.
            if (model.weatherBitmapHeight < minH) {
                minH = model.weatherBitmapHeight;
            }

            if (model.weatherBitmapHeight > maxH) {
                maxH = model.weatherBitmapHeight;
            }
        }

        if (stopped) return;
        if (weatherControl.getWeather().getDateFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 2);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.dateHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 2);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

            if (weatherControl.getWeather().getNongliFlag()) {

                bmp = weatherControl.loadBitmap("bitmaptmp", 14);

                if (bmp != null) {
                    offsetTop = BitmapUtils.countTopBlankRows(bmp);
                    offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                    cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                    model.nongliHeight = cropBmp.getHeight();
                    saveFrame("bitmaptmp", cropBmp, 14);
                    minH = Math.min(cropBmp.getHeight(), minH);
                    maxH = Math.max(cropBmp.getHeight(), maxH);
                }
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getTemperatureFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 3);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.temperatureHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 3);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }
        }

        if (stopped) return;
        if (weatherControl.getWeather().getWindDirectionFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 4);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.windDirectionHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 4);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getAirQualityFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 6);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.airQualityHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 6);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getAirOtherFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 7);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.airOtherHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 7);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getHumidityFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 5);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.humidityHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 5);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }
        }

        if (stopped) return;

        if (weatherControl.getWeather().getFillingFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 8);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.fillingHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 8);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getDressingAdviceFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 9);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.dressingAdviceHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 9);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getUltravioletRaysFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 10);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.ultravioletRaysHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 10);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getCarWashingAdviceFlag()) {
            bmp = weatherControl.loadBitmap("bitmaptmp", 11);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.carWashingAdviceHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 11);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }
        }

        if (stopped) return;

        if (weatherControl.getWeather().getTravelAdviceFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 12);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.travelAdviceHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 12);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        if (stopped) return;

        if (weatherControl.getWeather().getExerciseAdviceFlag()) {

            bmp = weatherControl.loadBitmap("bitmaptmp", 13);

            if (bmp != null) {
                offsetTop = BitmapUtils.countTopBlankRows(bmp);
                offsetBottom = BitmapUtils.countBottomBlankRows(bmp);
                cropBmp = BitmapUtils.cropVertical(bmp, offsetTop, offsetBottom);

                model.exerciseAdviceHeight = cropBmp.getHeight();
                saveFrame("bitmaptmp", cropBmp, 13);
                minH = Math.min(cropBmp.getHeight(), minH);
                maxH = Math.max(cropBmp.getHeight(), maxH);
            }

        }

        // minHeight drives gaps and line thickness in layoutPositions, and maxHeight sizes rows in
        // styles 3 and 6.
        model.minHeight = minH;
        model.maxHeight = maxH;
    }

    /**
     * The thread body is a single pass of process.
     */
    @Override
    public void run() {

        process();
    }

    /**
     * Typed reference to the control, set in the constructor; every stage reads settings, paths,
     * typefaces and the callback through it.
     */
    private WeatherControl weatherControl;

    /**
     * Multiplier on lineHeight for the width an icon counts toward maxWidth.
     */
    private static final int ICON_WIDTH_FACTOR = 2;

    /**
     * Meaning depends on style: the card width in style 1, the full row width in style 3, one day
     * column in style 5, and the width of the column being placed in style 6.
     */
    private int contentWidth = 0;
    /**
     * Also style-dependent: card height in style 1, twice the row height in style 3, first-to-last
     * rule height in style 5, and row height in style 6.
     */
    private int blockHeight = 0;
    /**
     * Extent of the laid-out content; renderFrames rounds it up to whole frames and uses the
     * leftover as padding.
     */
    private int totalWidth = 0;
    private int totalHeight = 0;

    /**
     * Separator thickness, minHeight / 18 with a minimum of 1 in the styles that draw lines.
     */
    private int lineThickness = 0;

    /**
     * Horizontal spacing in styles 1 and 3; in the other styles layoutPositions reuses it to hold
     * computed x values.
     */
    private int gap = 0;
    /**
     * Vertical spacing, set in styles 1 and 6.
     */
    private int verticalGap = 0;

    /**
     * Ascent-to-descent height of the current paint, set by initPaint and used as each built
     * bitmap's height.
     */
    private int lineHeight = 0;

    /**
     * Card offsets in the frame for style 1; drawLines style 1 uses offsetX as the rule's start.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Right edge of the style 6 table, where drawLines ends the horizontal rules.
     */
    private int lineEndX = 0;

    /**
     * Height of all style 6 rows, written by layoutPositions.
     */
    private int totalStepHeight = 0;

    private int spareValue = 0;

    /**
     * Days per row in the style 5 grid, set by layoutPositions and read by drawLines.
     */
    private int columnsPerRow = 0;
}
