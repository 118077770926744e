/*
 * Renders and manages one rectangular region of a program: a PartitionModel supplies its position,
 * size, border and background settings, and a list of FkObject items holds its content. Drawing
 * methods paint a border, a stroked shape pattern and cycling background and foreground PNG frame
 * sequences onto a Canvas. They size everything through getInnerOrigin, getInnerWidth and
 * getInnerHeight, which shrink the area by the border strip's height on every side. Each draw call
 * advances playback counters kept in fields, so repeated calls step through the frames. The add
 * methods persist new objects in DatabaseManager transactions, and startLayout launches a
 * PartitionThread whose state isRunning and isThreadIdle report.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.AnimationModel;
import com.fk189.fkplayer.model.ClockModel;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.CoolModel;
import com.fk189.fkplayer.model.DateModel;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HdmiInModel;
import com.fk189.fkplayer.model.HtmlModel;
import com.fk189.fkplayer.model.HumidityModel;
import com.fk189.fkplayer.model.MovieModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.PictureModel;
import com.fk189.fkplayer.model.SubtitleModel;
import com.fk189.fkplayer.model.TableModel;
import com.fk189.fkplayer.model.TemperatureModel;
import com.fk189.fkplayer.model.TextModel;
import com.fk189.fkplayer.model.TimeModel;
import com.fk189.fkplayer.model.WeatherModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.FkObjectDao;
import app.database.PartitionDao;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Partition {
    /**
     * Geometry, border and background settings read by every draw and layout method; assigned once
     * in the constructor and changed in place by the move and resize methods.
     */
    private PartitionModel model = null;

    /**
     * Flag kept for callers through setModified and isModified; nothing in this class reads it.
     */
    private boolean modified = false;
    private boolean ready = false;
    /**
     * Raw list whose elements are all used as FkObject; list position is the stacking order, which
     * moveObject swaps and mirrors into each model's orderBy.
     */
    private List objects = null;
    protected Context context = null;
    /**
     * One-shot request that applyPendingResize consumes and clears.
     */
    protected boolean resizePending = false;
    /**
     * Object treated as current; createObject, loadObjects and setSelectedObject assign it, and
     * the add methods clear the previous one's model flag before it is replaced.
     */
    private FkObject selectedObject = null;
    /**
     * Set to 0xffff by startLayout; otherwise only stored and returned.
     */
    protected int delay = 0;
    protected int opacity = 0;
    /**
     * Cached border strip. Null means not yet loaded, and its height is the border thickness that
     * the inner-area getters subtract on every side.
     */
    private Bitmap borderBitmap = null;

    /**
     * Background playback state: frame number within the current content entry, stepped by
     * nextBackgroundFrame.
     */
    private int frameIndex = 0;
    /**
     * Index into backgroundContent. It is -1 when no entry is usable, and it may sit one past the
     * end until findValidBackgroundIndex wraps it to the first usable entry.
     */
    private int contentIndex = 0;
    /**
     * Draws left before an animated entry yields to the next; set to 16 when such an entry begins
     * and decremented by drawBackgroundFrame after each draw.
     */
    private int frameWait = 0;
    /**
     * True while the current background entry has file type 2, which holds frame 0 for a counted
     * number of draws instead of stepping through frames.
     */
    private boolean animated = false;
    /**
     * Parsed ContentModel list, filled lazily from the model's JSON by getBackgroundContent or
     * replaced by setBackgroundContent.
     */
    private List backgroundContent = null;

    /**
     * Foreground counterparts of the background playback fields, driven by nextForegroundFrame and
     * drawForegroundFrame in the same way, so the two layers play independently.
     */
    private int foregroundFrameIndex = 0;
    private int foregroundContentIndex = 0;
    private int foregroundFrameWait = 0;
    private boolean foregroundAnimated = false;
    private List foregroundContent = null;

    /**
     * Worker created by startThread; while it is null, isRunning and isThreadIdle both report
     * true.
     */
    private PartitionThread thread = null;

    /**
     * Strokes a background pattern anchored at the inner area's left edge, with the style picked
     * by getBackgroundImageIndex: 1 gives vertical lines every 8*scale pixels, 2 gives 45-degree
     * lines every 8*scale pixels measured from the bottom-left corner, and 3 to 6 give squares,
     * diamonds, circles or triangles of side 15*scale on an 18*scale grid. A number of 0 means
     * enough columns to cover the width, rounded up; any other number sets the column count. Other
     * style values draw nothing.
     */
    private void drawPatternFromLeft(Canvas canvas,
                                     Paint paint,
                                     int addX,
                                     int addY,
                                     int scale,
                                     int number)
    {
        // Inner area at the given scale; pt carries no offset, so addX and addY are added to every
        // coordinate below.
        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);
        int iNumber = number;

        paint.setColor((int)model.getBackgroundColorRGB());
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width equals the scale, so patterns keep their proportions when the canvas is
        // drawn at a larger scale.
        paint.setStrokeWidth(scale);
        byte b = model.getBackgroundImageIndex();
        // An unset style falls back to the square grid.
        if (b == 0)
            b = 3;

        switch (b)
        {
            case 1:
                int modulo = 8 * scale;

                if (iNumber == 0)
                {
                    // Ceiling division: w=100 at scale 1 gives 100/8=12 with remainder 4, so 13
                    // lines at x offsets 0, 8, ..., 96.
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    // A line at or past the inner width ends the loop, so a caller-supplied count
                    // larger than needed draws no extra lines.
                    if (n < w)
                        canvas.drawLine(pt.x + addX + n,
                                        pt.y + addY,
                                        pt.x + addX + n,
                                        pt.y + addY + h - 1,
                                        paint);
                    else
                        break;
                }
                break;
            case 2:
                int l1 = pt.x + addX;
                int l2 = pt.x + addX + w - 1;
                int t1 = pt.y + addY;
                int t2 = pt.y + addY + h - 1;
                modulo = 8 * scale;
                if (iNumber == 0)
                {
                    // Diagonal offsets are counted along w+h because they run from the bottom-left
                    // corner across both edges; w=20, h=10 at scale 1 gives 30/8=3 remainder 6, so
                    // 4 offsets.
                    iNumber = (w + h) / modulo;
                    if (((w + h) % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    // Offset 0 is skipped, so the first diagonal starts 8*scale pixels from the
                    // corner. Each branch clips the 45-degree line to the rectangle: offsets below
                    // both w and h cut the bottom-left corner, for example n=8 runs from (l1,
                    // t2-7) to (l1+7, t2); offsets between the two sizes span the full height or
                    // full width; larger ones cut the top-right corner.
                    if (n > 0 && n < (w + h))
                    {
                        if (n < w)
                        {
                            if (n < h)
                                canvas.drawLine(l1, t2 - n + 1, l1 + n - 1, t2, paint);
                            else
                                canvas.drawLine(l1 + n - h, t1, l1 + n - 1, t2, paint);
                        }
                        else
                        {
                            if (n > h)
                                canvas.drawLine(l1 + n - h, t1, l2, t2 - (n - w), paint);
                            else
                                canvas.drawLine(l1, t2 - n + 1, l2, t2 - (n - w), paint);
                        }
                    }
                }
                break;
            case 3:
                // Each shape fills a 15*scale box inside an 18*scale cell, leaving a 3*scale gap
                // between neighbours.
                int r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                // Rows needed to cover the height, rounded up: h=40 at scale 1 gives 40/18=2
                // remainder 4, so 3 rows.
                int column = h / modulo;
                if ((h % modulo) != 0)
                    column++;
                // Shapes start one pixel inside the inner area's top-left corner.
                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        // Here i steps across columns and j steps down rows.
                        l2 = l1 + i * modulo;
                        t2 = t1 + j * modulo;
                        canvas.drawRect(l2, t2, l2 + r, t2 + r, paint);
                    }
                break;
            case 4:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + i * modulo;
                        t2 = t1 + j * modulo;
                        // Diamond through the midpoints of the box's four sides; a new Path is
                        // built for every shape.
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2 + r, t2 + (r / 2));
                        p.lineTo(l2 + (r / 2), t2 + r);
                        p.lineTo(l2, t2 + (r / 2));
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
            case 5:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + i * modulo;
                        t2 = t1 + j * modulo;
                        // Circle inscribed in the box; r/2 is integer division, so at scale 1 the
                        // radius is 7, not 7.5.
                        canvas.drawCircle(l2 + (r / 2), t2 + (r / 2), (r / 2), paint);
                    }
                break;
            case 6:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + i * modulo;
                        t2 = t1 + j * modulo;
                        // Triangle with its apex at the top middle of the box and its base along
                        // the box's bottom edge.
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2, t2 + r);
                        p.lineTo(l2 + r, t2 + r);
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
        }
    }

    /**
     * Same six shape styles as drawPatternFromLeft, but rows advance downward from the top edge
     * and the count comes from the model's background number rather than a parameter. Style 1
     * draws horizontal lines every 8*scale pixels across the full width, style 2 starts its first
     * diagonals in the top-right corner, and styles 3 to 6 place shapes on the same 18*scale grid.
     * A zero count is derived from the width, rounded up.
     */
    private void drawPatternFromTop(Canvas canvas,
                                    Paint paint,
                                    int addX,
                                    int addY,
                                    int scale)
    {
        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);
        int iNumber = model.getBackgroundNumberValue();

        paint.setColor((int)model.getBackgroundColorRGB());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        byte b = model.getBackgroundImageIndex();
        if (b == 0)
            b = 3;

        switch (b)
        {
            case 1:
                int modulo = 8 * scale;

                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    if (n < w)
                        canvas.drawLine(pt.x + addX,
                                        pt.y + addY + n,
                                        pt.x + addX + w - 1,
                                        pt.y + addY + n,
                                        paint);
                    else
                        break;
                }
                break;
            case 2:
                int l1 = pt.x + addX;
                int l2 = pt.x + addX + w - 1;
                int t1 = pt.y + addY;
                int t2 = pt.y + addY + h - 1;
                modulo = 8 * scale;
                if (iNumber == 0)
                {
                    iNumber = (w + h) / modulo;
                    if (((w + h) % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    if (n > 0 && n < (w + h))
                    {
                        // Offsets below both sizes draw from the right edge up toward the top
                        // edge, cutting the top-right corner; the other three branches match
                        // drawPatternFromLeft.
                        if (n < w)
                        {
                            if (n < h)
                                canvas.drawLine(l2, t1 + n - 1, l2 - n + 1, t1, paint);
                            else
                                canvas.drawLine(l1 + n - h, t1, l1 + n - 1, t2, paint);
                        }
                        else
                        {
                            if (n > h)
                                canvas.drawLine(l1 + n - h, t1, l2, t2 - (n - w), paint);
                            else
                                canvas.drawLine(l1, t2 - n + 1, l2, t2 - (n - w), paint);
                        }
                    }
                }
                break;
            case 3:
                int r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                int column = h / modulo;
                if ((h % modulo) != 0)
                    column++;
                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                // Here i selects the row and j the column, the reverse of drawPatternFromLeft.
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 + i * modulo;
                        canvas.drawRect(l2, t2, l2 + r, t2 + r, paint);
                    }
                break;
            case 4:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 + i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2 + r, t2 + (r / 2));
                        p.lineTo(l2 + (r / 2), t2 + r);
                        p.lineTo(l2, t2 + (r / 2));
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
            case 5:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 + i * modulo;
                        canvas.drawCircle(l2 + (r / 2), t2 + (r / 2), (r / 2), paint);
                    }
                break;
            case 6:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 + i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2, t2 + r);
                        p.lineTo(l2 + r, t2 + r);
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
        }
    }

    /**
     * Mirror of drawPatternFromLeft anchored at the inner area's right edge: style 1 lines step
     * leftward from the last inner column, styles 3 to 6 place grids that step leftward by
     * 18*scale, and style 2 uses the same top-right-corner diagonal layout as drawPatternFromTop.
     * The number parameter works as in drawPatternFromLeft, with 0 meaning enough columns to cover
     * the width.
     */
    private void drawPatternFromRight(Canvas canvas,
                                      Paint paint,
                                      int addX,
                                      int addY,
                                      int scale,
                                      int number)
    {
        // Locals are declared once because every case reuses them.
        int l1, l2, t1, t2, r, column, modulo, n;
        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);
        int iNumber = number;

        paint.setColor((int)model.getBackgroundColorRGB());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        byte b = model.getBackgroundImageIndex();
        if (b == 0)
            b = 3;

        switch (b)
        {
            case 1:
                modulo = 8 * scale;

                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    n = i * modulo;
                    if (n < w)
                        canvas.drawLine(pt.x + addX + w - 1 - n,
                                        pt.y + addY,
                                        pt.x + addX + w - 1 - n,
                                        pt.y + addY + h - 1,
                                        paint);
                    else
                        break;
                }
                break;
            case 2:
                l1 = pt.x + addX;
                l2 = pt.x + addX + w - 1;
                t1 = pt.y + addY;
                t2 = pt.y + addY + h - 1;
                modulo = 8 * scale;
                if (iNumber == 0)
                {
                    iNumber = (w + h) / modulo;
                    if (((w + h) % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    n = i * modulo;
                    if (n > 0 && n < (w + h))
                    {
                        if (n < w)
                        {
                            if (n < h)
                                canvas.drawLine(l2, t1 + n - 1, l2 - n + 1, t1, paint);
                            else
                                canvas.drawLine(l1 + n - h, t1, l1 + n - 1, t2, paint);
                        }
                        else
                        {
                            if (n > h)
                                canvas.drawLine(l1 + n - h, t1, l2, t2 - (n - w), paint);
                            else
                                canvas.drawLine(l1, t2 - n + 1, l2, t2 - (n - w), paint);
                        }
                    }
                }
                break;
            case 3:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                // The first column of shapes starts on the last inner column and extends r pixels
                // to its right, so drawBackground's clip trims it; each later column sits 18*scale
                // pixels further left.
                l1 = pt.x + addX + w - 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 - i * modulo;
                        t2 = t1 + j * modulo;
                        canvas.drawRect(l2, t2, l2 + r, t2 + r, paint);
                    }
                break;
            case 4:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + w - 1;
                t1 = pt.y + addY + 1;
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 - i * modulo;
                        t2 = t1 + j * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2 + r, t2 + (r / 2));
                        p.lineTo(l2 + (r / 2), t2 + r);
                        p.lineTo(l2, t2 + (r / 2));
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
            case 5:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + w - 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 - i * modulo;
                        t2 = t1 + j * modulo;
                        canvas.drawCircle(l2 + (r / 2), t2 + (r / 2), (r / 2), paint);
                    }
                break;
            case 6:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + w - 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 - i * modulo;
                        t2 = t1 + j * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2, t2 + r);
                        p.lineTo(l2 + r, t2 + r);
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
        }
    }

    /**
     * Variant anchored at the inner bottom edge that reads its count from the model. Style 1 draws
     * horizontal lines stepping up from the last inner row, style 2 uses the same bottom-left
     * diagonals as drawPatternFromLeft, and styles 3 to 6 start their rows at the bottom edge and
     * step upward. For squares a zero count comes from the height and the column count from the
     * width; the other shapes take the count from the width and the columns from the height.
     */
    private void drawPatternFromBottom(Canvas canvas,
                                       Paint paint,
                                       int addX,
                                       int addY,
                                       int scale)
    {
        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);
        int iNumber = model.getBackgroundNumberValue();

        paint.setColor((int)model.getBackgroundColorRGB());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        byte b = model.getBackgroundImageIndex();
        if (b == 0)
            b = 3;

        switch (b)
        {
            case 1:
                int modulo = 8 * scale;

                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    if (n < w)
                        canvas.drawLine(pt.x + addX + 1,
                                        pt.y + addY + h - 1 - n,
                                        pt.x + addX + w - 1,
                                        pt.y + addY + h - 1 - n,
                                        paint);
                    else
                        break;
                }
                break;
            case 2:
                int l1 = pt.x + addX;
                int l2 = pt.x + addX + w - 1;
                int t1 = pt.y + addY;
                int t2 = pt.y + addY + h - 1;
                modulo = 8 * scale;
                if (iNumber == 0)
                {
                    iNumber = (w + h) / modulo;
                    if (((w + h) % modulo) != 0)
                        iNumber++;
                }

                for (int i = 0; i < iNumber; i++)
                {
                    int n = i * modulo;
                    if (n > 0 && n < (w + h))
                    {
                        if (n < w)
                        {
                            if (n < h)
                                canvas.drawLine(l1, t2 - n + 1, l1 + n - 1, t2, paint);
                            else
                                canvas.drawLine(l1 + n - h, t1, l1 + n - 1, t2, paint);
                        }
                        else
                        {
                            if (n > h)
                                canvas.drawLine(l1 + n - h, t1, l2, t2 - (n - w), paint);
                            else
                                canvas.drawLine(l1, t2 - n + 1, l2, t2 - (n - w), paint);
                        }
                    }
                }
                break;
            case 3:
                int r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = h / modulo;
                    if ((h % modulo) != 0)
                        iNumber++;
                }
                int column = w / modulo;
                if ((w % modulo) != 0)
                    column++;
                l1 = pt.x + addX + 1;
                // Rows start on the last inner row and extend r pixels below it, so the clip trims
                // the bottom row; each later row sits 18*scale pixels higher.
                t1 = pt.y + addY + h - 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 - i * modulo;
                        canvas.drawRect(l2, t2, l2 + r, t2 + r, paint);
                    }
                break;
            case 4:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + h - 1;
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 - i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2 + r, t2 + (r / 2));
                        p.lineTo(l2 + (r / 2), t2 + r);
                        p.lineTo(l2, t2 + (r / 2));
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
            case 5:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + h - 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 - i * modulo;
                        canvas.drawCircle(l2 + (r / 2), t2 + (r / 2), (r / 2), paint);
                    }
                break;
            case 6:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + h - 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < column; j++)
                    {
                        l2 = l1 + j * modulo;
                        t2 = t1 - i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2, t2 + r);
                        p.lineTo(l2 + r, t2 + r);
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
        }
    }

    // Shapes are placed along the diagonal from the top-left corner
    private void drawSingleRowPattern(Canvas canvas,
                                      Paint paint,
                                      int addX,
                                      int addY,
                                      int scale)
    {
        // Draws one run of shapes instead of a grid, using the model's count or, when it is 0,
        // enough shapes to span the width, rounded up. An unset style defaults to the line; style
        // 2 and values above 6 have no case here, so they draw nothing.
        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);
        int iNumber = model.getBackgroundNumberValue();

        paint.setColor((int)model.getBackgroundColorRGB());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        byte b = model.getBackgroundImageIndex();
        if (b == 0)
            b = 1;

        switch (b)
        {
            case 1:
                int modulo = 8 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                // Style 1 is a single 45-degree line from the corner whose length is the smaller
                // of w and h, which keeps it inside the area.
                if (w > h)
                    canvas.drawLine(pt.x + addX,
                                    pt.y + addY,
                                    pt.x + addX + h,
                                    pt.y + addY + h,
                                    paint);
                else
                    canvas.drawLine(pt.x + addX,
                                    pt.y + addY,
                                    pt.x + addX + w,
                                    pt.y + addY + w,
                                    paint);
                break;
            case 3:
                int r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                int column = h / modulo;
                if ((h % modulo) != 0)
                    column++;
                int l1 = pt.x + addX + 1;
                int t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < 1; j++)
                    {
                        // Shape i moves i cells right and i cells down at once; at scale 1 the
                        // third shape's box starts 36 pixels right of and below the first.
                        int l2 = l1 + i * modulo;
                        int t2 = t1 + i * modulo;
                        canvas.drawRect(l2, t2, l2 + r, t2 + r, paint);
                    }
                break;
            case 4:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;
                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < 1; j++)
                    {
                        int l2 = l1 + i * modulo;
                        int t2 = t1 + i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2 + r, t2 + (r / 2));
                        p.lineTo(l2 + (r / 2), t2 + r);
                        p.lineTo(l2, t2 + (r / 2));
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
            case 5:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < 1; j++)
                    {
                        int l2 = l1 + i * modulo;
                        int t2 = t1 + i * modulo;
                        canvas.drawCircle(l2 + (r / 2), t2 + (r / 2), (r / 2), paint);
                    }
                break;
            case 6:
                r = 15 * scale;
                modulo = 18 * scale;
                if (iNumber == 0)
                {
                    iNumber = w / modulo;
                    if ((w % modulo) != 0)
                        iNumber++;
                }
                column = h / modulo;
                if ((h % modulo) != 0)
                    column++;

                l1 = pt.x + addX + 1;
                t1 = pt.y + addY + 1;

                for (int i = 0; i < iNumber; i++)
                    for (int j = 0; j < 1; j++)
                    {
                        int l2 = l1 + i * modulo;
                        int t2 = t1 + i * modulo;
                        Path p = new Path();
                        p.moveTo(l2 + (r / 2), t2);
                        p.lineTo(l2, t2 + r);
                        p.lineTo(l2 + r, t2 + r);
                        p.close();
                        canvas.drawPath(p, paint);
                    }
                break;
        }
    }

    /**
     * The border effect index is zero-based; adding 1 maps effects 0 to 8 to the tiled bitmap
     * frame, 9 and 10 to a one-pixel rectangle and 11 and 12 to corner marks, while any other
     * value draws no border.
     */
    private void drawBorderByEffect(Canvas canvas,
                                    Paint paint,
                                    int addX,
                                    int addY)
    {
        switch (model.getBorderEffectsIndex() + 1)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                drawBitmapFrame(canvas, paint, addX, addY);
                break;
            case 10:
            case 11:
                drawRectBorder(canvas, paint, addX, addY);
                break;
            case 12:
            case 13:
                drawCornerBorder(canvas, paint, addX, addY);
                break;
            default:
                break;
        }
    }

    /**
     * Border types other than 1 use the same tiled frame that effects 0 to 8 use.
     */
    private void drawBitmapBorder(Canvas canvas,
                                  Paint paint,
                                  int addX,
                                  int addY)
    {
        drawBitmapFrame(canvas, paint, addX, addY);
    }

    /**
     * Draws a bitmap border at the partition's unscaled model position plus the offsets. With the
     * special-border flag a prebuilt full-size image is drawn as it is; otherwise the loaded strip
     * is tiled along the top, rotated 180 degrees for the bottom, and rotated 90 degrees either
     * way for the sides. Example: a 64x32 partition with a 2-pixel strip gets 64-wide top and
     * bottom runs at y and y+30, and 28-long side runs at x and x+62, starting at y+2.
     */
    private void drawBitmapFrame(Canvas canvas,
                                 Paint paint,
                                 int addX,
                                 int addY)
    {
        // The strip is loaded lazily, and if loading still yields nothing no border is drawn. This
        // check comes first, so the special-border branch also needs the strip to be loadable.
        if (borderBitmap == null)
            loadBorderBitmap();
        if (borderBitmap == null)
            return;

        if (model.getSpecialBorderFlag())
        {
            // Prebuilt image named R<partitionID>_0.png in the border folder's bitmap subfolder; a
            // missing file draws nothing.
            String bmpName = "R" + model.getPartitionID() + "_0.png";
            String filePath = getBorderDir() + File.separator + "bitmap" + File.separator + bmpName;
            Bitmap bitmap = BitmapUtils2.decodeIfExists(filePath);
            if (bitmap == null)
                return;

            canvas.drawBitmap(bitmap,
                    model.getX() + addX,
                    model.getY() + addY,
                    paint);
        }
        else
        {
            int w = model.getWidth();
            int h = model.getHeight();
            int w1 = borderBitmap.getWidth();
            int h1 = borderBitmap.getHeight();
            // Full-size copy of the strip for the top run; the bottom run is a rotated copy made
            // the same way.
            Bitmap bitmap1 = Bitmap.createBitmap(borderBitmap, 0, 0, w1, h1);
            canvas.drawBitmap(BitmapUtils2.repeatHorizontally(bitmap1, w), model.getX() + addX, model.getY() + addY, paint);

            Matrix matrix1 = new Matrix();
            matrix1.postRotate(180);
            Bitmap bitmap2 = Bitmap.createBitmap(borderBitmap, 0, 0, w1, h1, matrix1, true);
            // The bottom run sits flush with the lower edge at y + h - h1.
            canvas.drawBitmap(BitmapUtils2.repeatHorizontally(bitmap2, w), model.getX() + addX, model.getY() + h - h1 + addY, paint);

            // Side runs are h - 2*h1 long so they fit between the top and bottom runs without
            // overlapping them.
            Bitmap bitmap3 = BitmapUtils2.repeatHorizontally(borderBitmap, h - h1 * 2);
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(-90);
            Bitmap bitmap4 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix2, true);
            canvas.drawBitmap(bitmap4, model.getX() + addX, model.getY() + h1 + addY, paint);

            matrix2 = new Matrix();
            matrix2.postRotate(90);
            bitmap4 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix2, true);
            canvas.drawBitmap(bitmap4, model.getX() + w - h1 + addX, model.getY() + h1 + addY, paint);
        }
    }

    /**
     * Draws a one-pixel outline in the border colour as four non-overlapping rectangles: the full
     * top row, the right column below it, the left column below it, and the bottom row between the
     * two columns. Coordinates are unscaled model values plus the offsets.
     */
    private void drawRectBorder(Canvas canvas,
                                Paint paint,
                                int addX,
                                int addY)
    {
        int w = model.getWidth();
        int h = model.getHeight();
        int l = model.getX() + addX;
        int t = model.getY() + addY;
        paint.setColor((int)model.getBorderColorRGB());
        canvas.drawRect(l, t, l + w, t + 1, paint);
        canvas.drawRect(l + w - 1, t + 1, l + w, t + h, paint);
        canvas.drawRect(l, t + 1, l + 1, t + h, paint);
        canvas.drawRect(l + 1, t + h - 1, l + w - 1, t + h, paint);
    }

    /**
     * Draws two corner marks whose length v is the average of width and height, in the border
     * colour. When the partition is taller than wide, one mark runs across the whole top and v-w
     * pixels down the right edge, and the other mirrors it at the bottom-left; otherwise each mark
     * is one line of length v, starting at the top-left and ending at the bottom-right. Example:
     * w=100, h=40 gives v=70, a 70-pixel top line from the left and a 70-pixel bottom line ending
     * at the right.
     */
    private void drawCornerBorder(Canvas canvas,
                                  Paint paint,
                                  int addX,
                                  int addY)
    {
        int w = model.getWidth();
        int h = model.getHeight();
        int bgColor = (int)model.getBorderColorRGB();
        int l = model.getX() + addX;
        int t = model.getY() + addY;
        int v = (w + h) / 2;

        paint.setColor(bgColor);
        if (v > w)
        {
            canvas.drawRect(l,     t,     l + w,         t + 1,         paint);
            canvas.drawRect(l+w-1, t+1,   l + w,         t + v - w,     paint);
        }
        else
            canvas.drawRect(l,     t,     l + v,         t + 1,         paint);

        if (v > w)
        {
            canvas.drawRect(l,     t+h-v+w, l + 1, t+h-1, paint);
            canvas.drawRect(l,     t+h-1, l+w,   t+h,     paint);
        }
        else
            canvas.drawRect(l+w-v, t+h-1, l+w,   t+h,     paint);
    }

    /**
     * Returns the bitmap to show for the current background entry and moves playback on. Frames
     * are read from files named B<partitionID>_<orderBy>_<frameIndex>.png under background/bitmap.
     * Ordinary entries step frameIndex once per call and move to the next entry after
     * getFrameNumber frames, so an entry with 3 frames shows 0, 1, 2 and then advances. Entries of
     * file type 2 keep decoding frame 0 until frameWait, which drawBackgroundFrame decrements,
     * reaches zero. contentIndex must be a valid index, which drawBackgroundFrame ensures first.
     */
    private Bitmap nextBackgroundFrame()
    {
        ContentModel cm = (ContentModel) backgroundContent.get(contentIndex);
        // A null entry leaves all playback state unchanged and nothing is drawn.
        if (cm == null)
            return null;

        // animated files stay for 16 draws before the next content is shown
        if (frameIndex == 0)
        {
            // The type is checked only when an entry begins, and the animated flag guards the wait
            // so it is set once rather than reloaded on every call at frame 0.
            if (cm.getFileType() == 2)
            {
                if (!animated)
                {
                    animated = true;
                    frameWait = 16;
                }
            }
            else
            {
                animated = false;
                frameWait = 0;
            }
        }

        String bmpName = "B" + model.getPartitionID() + "_" + cm.getOrderBy() + "_" + frameIndex + ".png";
        String filePath = getBackgroundDir() + File.separator + "bitmap" + File.separator + bmpName;
        Bitmap bitmap = BitmapUtils2.decodeIfExists(filePath);

        // The call that finds the wait used up still returns this frame; the entry changes
        // afterwards, so the next call may begin one past the end of the list, which
        // findValidBackgroundIndex wraps.
        if (bitmap != null)
        {
            if (animated)
            {
                if (frameWait <= 0)
                {
                    contentIndex++;
                    frameIndex = 0;
                    frameWait = 0;
                    animated = false;
                }
            }
            else
            {
                frameIndex++;
                if (frameIndex >= cm.getFrameNumber())
                {
                    contentIndex++;
                    frameIndex = 0;
                    frameWait = 0;
                    animated = false;
                }
            }
        }
        else
            frameIndex = 0;

        return bitmap;
    }

    /**
     * Foreground twin of nextBackgroundFrame with the same stepping and wait rules; it reads
     * F<partitionID>_<orderBy>_<frameIndex>.png under foreground/bitmap and moves only the
     * foreground counters.
     */
    private Bitmap nextForegroundFrame()
    {
        ContentModel cm = (ContentModel) foregroundContent.get(foregroundContentIndex);
        if (cm == null)
            return null;

        if (foregroundFrameIndex == 0)
        {
            if (cm.getFileType() == 2)
            {
                if (!foregroundAnimated)
                {
                    foregroundAnimated = true;
                    foregroundFrameWait = 16;
                }
            }
            else
            {
                foregroundAnimated = false;
                foregroundFrameWait = 0;
            }
        }

        String bmpName = "F" + model.getPartitionID() + "_" + cm.getOrderBy() + "_" + foregroundFrameIndex + ".png";
        String filePath = getForegroundDir() + File.separator + "bitmap" + File.separator + bmpName;
        Bitmap bitmap = BitmapUtils2.decodeIfExists(filePath);

        if (bitmap != null)
        {
            if (foregroundAnimated)
            {
                if (foregroundFrameWait <= 0)
                {
                    foregroundContentIndex++;
                    foregroundFrameIndex = 0;
                    foregroundFrameWait = 0;
                    foregroundAnimated = false;
                }
            }
            else
            {
                foregroundFrameIndex++;
                if (foregroundFrameIndex >= cm.getFrameNumber())
                {
                    foregroundContentIndex++;
                    foregroundFrameIndex = 0;
                    foregroundFrameWait = 0;
                    foregroundAnimated = false;
                }
            }
        }
        else
            foregroundFrameIndex = 0;

        return bitmap;
    }

    /**
     * Points contentIndex at the next usable background entry: entries of type 0 or 1 always
     * qualify, others only when their path exists. The search starts at the current index and
     * wraps to the start if nothing qualifies before the end; with an empty list or no qualifying
     * entry the index becomes -1. Example: three entries with the index at 3 after the last one
     * finished finds nothing in the first pass and restarts at 0.
     */
    private void findValidBackgroundIndex()
    {
        int start = contentIndex;
        int end;
        // Calling the getter parses the model's JSON on first use, so the loops below can read the
        // field directly.
        if (getBackgroundContent().size() == 0)
        {
            contentIndex = -1;
            return;
        }

        // A -1 left by an earlier empty or fruitless search restarts the scan from the beginning.
        if (start == -1)
            start = 0;
        end = -1;
        for (int i = start; i < backgroundContent.size(); i++)
        {
            ContentModel cm = (ContentModel) backgroundContent.get(i);
            if (cm.getType() == 0 || cm.getType() == 1 || FileHelper.pathExists(cm.getPath()))
            {
                end = i;
                break;
            }
        }
        if (end == -1)
            for (int i = 0; i < backgroundContent.size(); i++)
            {
                ContentModel cm = (ContentModel) backgroundContent.get(i);
                if (cm.getType() == 0 || cm.getType() == 1 || FileHelper.pathExists(cm.getPath()))
                {
                    end = i;
                    break;
                }
            }

        contentIndex = end;
    }

    /**
     * Foreground version of findValidBackgroundIndex, with the same qualifying rule, wrap-around
     * and -1 result.
     */
    private void findValidForegroundIndex()
    {
        int start = foregroundContentIndex;
        int end;
        if (getForegroundContent().size() == 0)
        {
            foregroundContentIndex = -1;
            return;
        }

        if (start == -1)
            start = 0;
        end = -1;
        for (int i = start; i < foregroundContent.size(); i++)
        {
            ContentModel cm = (ContentModel) foregroundContent.get(i);
            if (cm.getType() == 0 || cm.getType() == 1 || FileHelper.pathExists(cm.getPath()))
            {
                end = i;
                break;
            }
        }
        if (end == -1)
            for (int i = 0; i < foregroundContent.size(); i++)
            {
                ContentModel cm = (ContentModel)foregroundContent.get(i);
                if (cm.getType() == 0 || cm.getType() == 1 || FileHelper.pathExists(cm.getPath()))
                {
                    end = i;
                    break;
                }
            }

        foregroundContentIndex = end;
    }

    /**
     * Returns one more than the largest orderBy among the current objects, so a new object stacks
     * above all existing ones; with no objects it returns 1. Gaps left by deleted objects are not
     * reused.
     */
    private int nextOrderBy()
    {
        int maxOrderBy = 0;

        if (objects != null)
            for (int i = 0; i < objects.size(); i++)
                maxOrderBy = Math.max(((FkObject)objects.get(i)).getModel().getOrderBy(), maxOrderBy);

        return maxOrderBy + 1;
    }

    /**
     * Creates, persists and appends a new movie object and returns it, or null on any exception.
     * The other add methods follow the same sequence: unselect this partition's stored objects,
     * build a model whose ID is the current time in milliseconds, inherit the partition's colour
     * settings, lay the object out over the inner area at scale 1, write it, append it, then mark
     * the transaction successful. An exception skips that last step, so the finally block ends the
     * transaction without it being marked successful.
     */
    private FkObject addMovie()
    {
        Movie movie = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            MovieModel movieModel;
            // Stored rows for this partition are unselected first, so the selection written next
            // belongs to the new object.
            fkDao.clearSelected(model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            movieModel = new MovieModel();
            long now = System.currentTimeMillis();
            // The timestamp is both the object ID and the name suffix: an ID ending in 123 gives a
            // name ending in 123.
            objectID = "" + now;
            movieModel.setObjectID(objectID);
            movieModel.setDisplayID(model.getDisplayID());
            movieModel.setProgramID(model.getProgramID());
            movieModel.setPartitionID(model.getPartitionID());
            movieModel.setObjectType((byte) 1);
            movieModel.setObjectName(context.getString(R.string.movie_name) +
                    objectID.substring(objectID.length() - 3));
            // orderBy is computed before the object is appended, so it is one above every existing
            // object.
            movieModel.setOrderBy(nextOrderBy());
            movieModel.setSelected(true);
            movieModel.setColorType(model.getColorType());
            movieModel.setGrayLevel(model.getGrayLevel());
            movieModel.setColorBytes(model.getColorBytes());
            movie = new Movie(context, movieModel);
            // The object is flagged for resizing and given the partition's inner origin, width and
            // height at scale 1.
            movie.setNeedsResize(true);
            movie.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            movie.update(db.getDatabase());
            // Only the in-memory flag of the previous selection is cleared here; createObject then
            // replaces selectedObject with the new object.
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            // Appending puts the new object at the top of the stacking order.
            objects.add(movie);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addAnimation:----" + ex.getStackTrace());
            // A null result makes createObject skip its setup and leave nothing selected.
            movie = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return movie;
    }

    /**
     * Same creation sequence as addMovie for a picture, whose model starts with a stop time of
     * 3000 milliseconds.
     */
    private FkObject addPicture()
    {
        Picture picture = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            PictureModel pictureModel;
            fkDao.clearSelected(model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            pictureModel = new PictureModel();
            pictureModel.setStopTime(3 * 1000);
            long now = System.currentTimeMillis();
            objectID = "" + now;
            pictureModel.setObjectID(objectID);
            pictureModel.setDisplayID(model.getDisplayID());
            pictureModel.setProgramID(model.getProgramID());
            pictureModel.setPartitionID(model.getPartitionID());
            pictureModel.setObjectType((byte) 2);
            pictureModel.setObjectName(context.getString(R.string.picture_name) +
                    objectID.substring(objectID.length() - 3));
            pictureModel.setOrderBy(nextOrderBy());
            pictureModel.setSelected(true);
            pictureModel.setColorType(model.getColorType());
            pictureModel.setGrayLevel(model.getGrayLevel());
            pictureModel.setColorBytes(model.getColorBytes());
            picture = new Picture(context, pictureModel);
            picture.setNeedsResize(true);
            picture.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            picture.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(picture);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addPicture:----" + ex.getStackTrace());
            picture = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return picture;
    }

    /**
     * Same creation sequence as addMovie for an animation model of type 3, with no extra defaults.
     */
    private FkObject addAnimation()
    {
        Animation animation = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            AnimationModel animationModel;
            fkDao.clearSelected(model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            animationModel = new AnimationModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            animationModel.setObjectID(objectID);
            animationModel.setDisplayID(model.getDisplayID());
            animationModel.setProgramID(model.getProgramID());
            animationModel.setPartitionID(model.getPartitionID());
            animationModel.setObjectType((byte) 3);
            animationModel.setObjectName(context.getString(R.string.animation_name) +
                    objectID.substring(objectID.length() - 3));
            animationModel.setOrderBy(nextOrderBy());
            animationModel.setSelected(true);
            animationModel.setColorType(model.getColorType());
            animationModel.setGrayLevel(model.getGrayLevel());
            animationModel.setColorBytes(model.getColorBytes());
            animation = new Animation(context, animationModel);
            animation.setNeedsResize(true);
            animation.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            animation.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(animation);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addAnimation:----" + ex.getStackTrace());
            animation = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return animation;
    }

    /**
     * Same creation sequence as addMovie; the new model also gets default text from a string
     * resource.
     */
    private FkObject addCool()
    {
        Cool cool = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            CoolModel coolModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            coolModel = new CoolModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            coolModel.setObjectID(objectID);
            coolModel.setDisplayID(model.getDisplayID());
            coolModel.setProgramID(model.getProgramID());
            coolModel.setPartitionID(model.getPartitionID());
            coolModel.setObjectType((byte) 6);
            coolModel.setObjectName(context.getString(R.string.cool_name) +
                    objectID.substring(objectID.length() - 3));
            coolModel.setText(context.getString(R.string.program_property_cool_text));
            coolModel.setOrderBy(nextOrderBy());
            coolModel.setSelected(true);
            coolModel.setColorType(model.getColorType());
            coolModel.setGrayLevel(model.getGrayLevel());
            coolModel.setColorBytes(model.getColorBytes());
            cool = new Cool(context, coolModel);
            cool.setNeedsResize(true);
            cool.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            cool.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(cool);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addCool:----" + ex.getStackTrace());
            cool = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return cool;
    }

    /**
     * Same creation sequence as addMovie for a clock model of type 7; createObject performs the
     * clock-specific setup afterwards.
     */
    private FkObject addClock()
    {
        Clock clock = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            ClockModel clockModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            clockModel = new ClockModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            clockModel.setObjectID(objectID);
            clockModel.setDisplayID(model.getDisplayID());
            clockModel.setProgramID(model.getProgramID());
            clockModel.setPartitionID(model.getPartitionID());
            clockModel.setObjectType((byte) 7);
            clockModel.setObjectName(context.getString(R.string.clock_name) +
                    objectID.substring(objectID.length() - 3));
            clockModel.setOrderBy(nextOrderBy());
            clockModel.setSelected(true);
            clockModel.setColorType(model.getColorType());
            clockModel.setGrayLevel(model.getGrayLevel());
            clockModel.setColorBytes(model.getColorBytes());
            clock = new Clock(context, clockModel);
            clock.setNeedsResize(true);
            clock.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            clock.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(clock);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addClock:----" + ex.getStackTrace());
            clock = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return clock;
    }

    /**
     * Same creation sequence for a date model of type 8; its format names and text effect are
     * initialised later by createObject.
     */
    private FkObject addDate()
    {
        DateObject date = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            DateModel dateModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            dateModel = new DateModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            dateModel.setObjectID(objectID);
            dateModel.setDisplayID(model.getDisplayID());
            dateModel.setProgramID(model.getProgramID());
            dateModel.setPartitionID(model.getPartitionID());
            dateModel.setObjectType((byte) 8);
            dateModel.setObjectName(context.getString(R.string.date_name) +
                    objectID.substring(objectID.length() - 3));
            dateModel.setOrderBy(nextOrderBy());
            dateModel.setSelected(true);
            dateModel.setColorType(model.getColorType());
            dateModel.setGrayLevel(model.getGrayLevel());
            dateModel.setColorBytes(model.getColorBytes());
            date = new DateObject(context, dateModel);
            date.setNeedsResize(true);
            date.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            date.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(date);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addDate:----" + ex.getStackTrace());
            date = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return date;
    }

    /**
     * Same creation sequence as addMovie for a table model of type 9.
     */
    private FkObject addTable()
    {
        TableObject table = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            TableModel tableModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            tableModel = new TableModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            tableModel.setObjectID(objectID);
            tableModel.setDisplayID(model.getDisplayID());
            tableModel.setProgramID(model.getProgramID());
            tableModel.setPartitionID(model.getPartitionID());
            tableModel.setObjectType((byte) 9);
            tableModel.setObjectName(context.getString(R.string.table_name) +
                    objectID.substring(objectID.length() - 3));
            tableModel.setOrderBy(nextOrderBy());
            tableModel.setSelected(true);
            tableModel.setColorType(model.getColorType());
            tableModel.setGrayLevel(model.getGrayLevel());
            tableModel.setColorBytes(model.getColorBytes());
            table = new TableObject(context, tableModel);
            table.setNeedsResize(true);
            table.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            table.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(table);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addDate:----" + ex.getStackTrace());
            table = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return table;
    }

    /**
     * Same creation sequence for a subtitle, whose model starts with in-effect index 2, a stop
     * time of 0 and text equal to its generated name.
     */
    private FkObject addSubtitle()
    {
        SubtitleEffect subtitle = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            SubtitleModel subtitleModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            subtitleModel = new SubtitleModel();
            subtitleModel.setInEffectsIndex((byte) 2);
            subtitleModel.setStopTime(0);
            long now = System.currentTimeMillis();
            objectID = "" + now;
            subtitleModel.setObjectID(objectID);
            subtitleModel.setDisplayID(model.getDisplayID());
            subtitleModel.setProgramID(model.getProgramID());
            subtitleModel.setPartitionID(model.getPartitionID());
            subtitleModel.setObjectType((byte) 4);
            subtitleModel.setObjectName(context.getString(R.string.subtitle_name) +
                    objectID.substring(objectID.length() - 3));
            // The text copies the generated name, that is the resource label followed by the ID's
            // last three digits.
            subtitleModel.setText(subtitleModel.getObjectName());
            subtitleModel.setOrderBy(nextOrderBy());
            subtitleModel.setSelected(true);
            subtitleModel.setColorType(model.getColorType());
            subtitleModel.setGrayLevel(model.getGrayLevel());
            subtitleModel.setColorBytes(model.getColorBytes());
            subtitle = new SubtitleEffect(context, subtitleModel);
            subtitle.setNeedsResize(true);
            subtitle.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            subtitle.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(subtitle);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addSubtitle:----" + ex.getStackTrace());
            subtitle = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return subtitle;
    }

    /**
     * Same creation sequence for a text area, with a 3000 millisecond stop time and text equal to
     * its generated name.
     */
    private FkObject addText()
    {
        TextArea text = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            TextModel textModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            textModel = new TextModel();
            textModel.setStopTime(3 * 1000);
            long now = System.currentTimeMillis();
            objectID = "" + now;
            textModel.setObjectID(objectID);
            textModel.setDisplayID(model.getDisplayID());
            textModel.setProgramID(model.getProgramID());
            textModel.setPartitionID(model.getPartitionID());
            textModel.setObjectType((byte) 5);
            textModel.setObjectName(context.getString(R.string.text_name) +
                    objectID.substring(objectID.length() - 3));
            textModel.setText(textModel.getObjectName());
            textModel.setOrderBy(nextOrderBy());
            textModel.setSelected(true);
            textModel.setColorType(model.getColorType());
            textModel.setGrayLevel(model.getGrayLevel());
            textModel.setColorBytes(model.getColorBytes());
            text = new TextArea(context, textModel);
            text.setNeedsResize(true);
            text.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            text.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(text);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addText:----" + ex.getStackTrace());
            text = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return text;
    }

    /**
     * Same creation sequence for a time model of type 10, wrapped in a CountdownTextObject.
     */
    private FkObject addTime()
    {
        CountdownTextObject time = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            TimeModel timeModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            timeModel = new TimeModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            timeModel.setObjectID(objectID);
            timeModel.setDisplayID(model.getDisplayID());
            timeModel.setProgramID(model.getProgramID());
            timeModel.setPartitionID(model.getPartitionID());
            timeModel.setObjectType((byte) 10);
            timeModel.setObjectName(context.getString(R.string.time_name) +
                    objectID.substring(objectID.length() - 3));
            timeModel.setOrderBy(nextOrderBy());
            timeModel.setSelected(true);
            timeModel.setColorType(model.getColorType());
            timeModel.setGrayLevel(model.getGrayLevel());
            timeModel.setColorBytes(model.getColorBytes());
            time = new CountdownTextObject(context, timeModel);
            time.setNeedsResize(true);
            time.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            time.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(time);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addTime:----" + ex.getStackTrace());
            time = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return time;
    }

    /**
     * Same creation sequence for a temperature model, whose integer length is set to 2.
     */
    private FkObject addTemperature()
    {
        TemperatureChip temperature = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            TemperatureModel temperatureModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            temperatureModel = new TemperatureModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            temperatureModel.setObjectID(objectID);
            temperatureModel.setDisplayID(model.getDisplayID());
            temperatureModel.setProgramID(model.getProgramID());
            temperatureModel.setPartitionID(model.getPartitionID());
            temperatureModel.setObjectType((byte) 11);
            temperatureModel.setObjectName(context.getString(R.string.temperature_name) +
                    objectID.substring(objectID.length() - 3));
            temperatureModel.setOrderBy(nextOrderBy());
            temperatureModel.setSelected(true);
            temperatureModel.setColorType(model.getColorType());
            temperatureModel.setGrayLevel(model.getGrayLevel());
            temperatureModel.setColorBytes(model.getColorBytes());
            temperatureModel.setIntegerLength((byte)2);
            temperature = new TemperatureChip(context, temperatureModel);
            temperature.setNeedsResize(true);
            temperature.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            temperature.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(temperature);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addTemperature:----" + ex.getStackTrace());
            temperature = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return temperature;
    }

    /**
     * Same creation sequence for a humidity model, whose integer length is set to 2.
     */
    private FkObject addHumidity()
    {
        HumidityObject humidity = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            HumidityModel humidityModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            humidityModel = new HumidityModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            humidityModel.setObjectID(objectID);
            humidityModel.setDisplayID(model.getDisplayID());
            humidityModel.setProgramID(model.getProgramID());
            humidityModel.setPartitionID(model.getPartitionID());
            humidityModel.setObjectType((byte) 12);
            humidityModel.setObjectName(context.getString(R.string.humidity_name) +
                    objectID.substring(objectID.length() - 3));
            humidityModel.setOrderBy(nextOrderBy());
            humidityModel.setSelected(true);
            humidityModel.setColorType(model.getColorType());
            humidityModel.setGrayLevel(model.getGrayLevel());
            humidityModel.setColorBytes(model.getColorBytes());
            humidityModel.setIntegerLength((byte)2);
            humidity = new HumidityObject(context, humidityModel);
            humidity.setNeedsResize(true);
            humidity.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            humidity.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(humidity);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addHumidity:----" + ex.getStackTrace());
            humidity = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return humidity;
    }

    /**
     * Same creation sequence as addMovie for a weather model of type 14.
     */
    private FkObject addWeather()
    {
        WeatherControl weather = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            WeatherModel weatherModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            weatherModel = new WeatherModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            weatherModel.setObjectID(objectID);
            weatherModel.setDisplayID(model.getDisplayID());
            weatherModel.setProgramID(model.getProgramID());
            weatherModel.setPartitionID(model.getPartitionID());
            weatherModel.setObjectType((byte) 14);
            weatherModel.setObjectName(context.getString(R.string.weather_name) +
                    objectID.substring(objectID.length() - 3));
            weatherModel.setOrderBy(nextOrderBy());
            weatherModel.setSelected(true);
            weatherModel.setColorType(model.getColorType());
            weatherModel.setGrayLevel(model.getGrayLevel());
            weatherModel.setColorBytes(model.getColorBytes());
            weather = new WeatherControl(context, weatherModel);
            weather.setNeedsResize(true);
            weather.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            weather.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(weather);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addWeather:----" + ex.getStackTrace());
            weather = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return weather;
    }

    /**
     * Same creation sequence for type 16; the name uses a fixed prefix instead of a string
     * resource.
     */
    private FkObject addHdmiIn()
    {
        HdmiIn hdmi = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            HdmiInModel hdmiModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            hdmiModel = new HdmiInModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            hdmiModel.setObjectID(objectID);
            hdmiModel.setDisplayID(model.getDisplayID());
            hdmiModel.setProgramID(model.getProgramID());
            hdmiModel.setPartitionID(model.getPartitionID());
            hdmiModel.setObjectType((byte) 16);
            hdmiModel.setObjectName("HDMI IN" + objectID.substring(objectID.length() - 3));
            hdmiModel.setOrderBy(nextOrderBy());
            hdmiModel.setSelected(true);
            hdmiModel.setColorType(model.getColorType());
            hdmiModel.setGrayLevel(model.getGrayLevel());
            hdmiModel.setColorBytes(model.getColorBytes());
            hdmi = new HdmiIn(context, hdmiModel);
            hdmi.setNeedsResize(true);
            hdmi.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            hdmi.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(hdmi);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addHdmi In:----" + ex.getStackTrace());
            hdmi = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return hdmi;
    }

    /**
     * Same creation sequence with a fixed name prefix; after the object is appended its page is
     * reloaded, still inside the open transaction, so a failure there also returns null.
     */
    private FkObject addHtml()
    {
        WebPageObject html = null;
        DatabaseManager db = null;
        String objectID = "";

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            FkObjectDao fkDao = new FkObjectDao(db.getDatabase());
            HtmlModel htmlModel;
            fkDao.clearSelected(
                    model.getDisplayID(),
                    model.getProgramID(),
                    model.getPartitionID());
            htmlModel = new HtmlModel();
            long now = System.currentTimeMillis();
            objectID = "" + now;
            htmlModel.setObjectID(objectID);
            htmlModel.setDisplayID(model.getDisplayID());
            htmlModel.setProgramID(model.getProgramID());
            htmlModel.setPartitionID(model.getPartitionID());
            htmlModel.setObjectType((byte) 17);
            htmlModel.setObjectName("Html" + objectID.substring(objectID.length() - 3));
            htmlModel.setOrderBy(nextOrderBy());
            htmlModel.setSelected(true);
            htmlModel.setColorType(model.getColorType());
            htmlModel.setGrayLevel(model.getGrayLevel());
            htmlModel.setColorBytes(model.getColorBytes());
            html = new WebPageObject(context, htmlModel);
            html.setNeedsResize(true);
            html.updateLayout(db.getDatabase(),
                    getInnerOrigin(0, 0, 1),
                    getInnerWidth(1),
                    getInnerHeight(1));
            html.update(db.getDatabase());
            if (selectedObject != null)
                selectedObject.getModel().setSelected(false);
            objects.add(html);
            html.reloadPage();
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----addHtml:----" + ex.getStackTrace());
            html = null;
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
        return html;
    }

    /**
     * Stores the context and model and starts with an empty object list; content lists, the border
     * strip and the thread are loaded or created later.
     */
    public Partition(Context context, PartitionModel model)
    {
        this.context = context;
        this.model = model;
        objects = new ArrayList();
    }

    /**
     * Replacing the strip also changes the inner-area sizes the getters report while an ordinary
     * border is on.
     */
    public void setBorderBitmap(Bitmap bitmap) {
        borderBitmap = bitmap;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
    /**
     * Replaces the foreground list without resetting its playback counters; if the new list is
     * shorter, findValidForegroundIndex wraps the index back to the start on the next draw.
     */
    public synchronized void setForegroundContent(List content) {
        foregroundContent = content;
    }
    public void setResizePending(boolean resize)
    {
        resizePending = resize;
    }
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Draws nothing while paused or when the border flag is off; type 1 chooses among effect
     * styles, and any other type draws the tiled bitmap frame.
     */
    public void drawBorder(Canvas canvas,
                           Paint paint,
                           int offsetX,
                           int offsetY,
                           boolean paused)
    {
        if (paused)
            return;
        if (!model.getBorderFlag())
            return;
        if (model.getBorderType() == 1)
            drawBorderByEffect(canvas, paint, offsetX, offsetY);
        else
            drawBitmapBorder(canvas, paint, offsetX, offsetY);
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Writes the model with PartitionDao.update and returns true when that reports at least one
     * row.
     */
    protected boolean insertModel(SQLiteDatabase sqLiteDatabase)
    {
        PartitionDao partitionDao = new PartitionDao(sqLiteDatabase);
        return (partitionDao.update(model) > 0);
    }

    /**
     * Draws the next background image frame inside the inner area. The index is validated first
     * because nextBackgroundFrame indexes the list directly, and the wait is decremented only
     * after drawing, so an animated entry starting with a wait of 16 shows frame 0 on 17 draws.
     * The bitmap passes through makeColorTransparent with opaque black before it is drawn over
     * whatever pattern is already on the canvas.
     */
    protected void drawBackgroundFrame(Canvas canvas,
                                       Paint paint,
                                       int offsetX,
                                       int offsetY,
                                       int scale,
                                       boolean paused)
    {
        if (paused)
            return;

        findValidBackgroundIndex();
        if (contentIndex == -1)
            return;
        Bitmap bmpBackground = nextBackgroundFrame();
        if (bmpBackground != null)
        {
            int w = getInnerWidth(scale);
            int h = getInnerHeight(scale);
            Point pt = getInnerOrigin(0, 0, scale);
            canvas.save();
            canvas.clipRect(pt.x + offsetX,
                    pt.y + offsetY,
                    pt.x + offsetX + w,
                    pt.y + offsetY + h);
            // The bitmap is drawn at its own size from the scaled inner origin; the clip keeps it
            // inside the inner area.
            canvas.drawBitmap(BitmapUtils2.makeColorTransparent(bmpBackground, 0xff000000), pt.x + offsetX, pt.y + offsetY, paint);
            canvas.restore();
        }
        // This runs even when no frame file was found, so a missing file still uses up the wait.
        if (animated)
            frameWait--;
    }

    /**
     * Foreground counterpart of drawBackgroundFrame; it clips to the whole partition rectangle,
     * border included, and places the frame at the partition's scaled top-left instead of the
     * inner origin.
     */
    public void drawForegroundFrame(Canvas canvas,
                                    Paint paint,
                                    int offsetX,
                                    int offsetY,
                                    int scale,
                                    boolean paused)
    {
        if (paused)
            return;

        findValidForegroundIndex();
        if (foregroundContentIndex == -1)
            return;
        Bitmap bmpForeground = nextForegroundFrame();
        if (bmpForeground != null)
        {
            int w = model.getWidth() * scale;
            int h = model.getHeight() * scale;
            Point pt = new Point(model.getX() * scale, model.getY() * scale);
            canvas.save();
            canvas.clipRect(pt.x + offsetX,
                    pt.y + offsetY,
                    pt.x + offsetX + w,
                    pt.y + offsetY + h);
            canvas.drawBitmap(BitmapUtils2.makeColorTransparent(bmpForeground, 0xff000000), pt.x + offsetX, pt.y + offsetY, paint);
            canvas.restore();
        }
        if (foregroundAnimated)
            foregroundFrameWait--;
    }

    public FkObject getSelectedObject()
    {
        return selectedObject;
    }

    /**
     * Reports false while isRunning is false; otherwise true when every object reports finished,
     * which includes an empty list.
     */
    public boolean isFinished()
    {
        if (!isRunning())
            return false;

        boolean finished = true;
        for (int i = 0; i < objects.size(); i++)
        {
            if (!((FkObject)objects.get(i)).isFinished())
            {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * Parses the model's JSON into ContentModel entries when the cached list is missing or empty.
     * An empty JSON string returns a fresh empty list that is not cached, so entries added to it
     * are lost.
     */
    public List getBackgroundContent()
    {
        if (backgroundContent == null || backgroundContent.size() == 0)
        {
            if (StringUtils.isNullOrEmpty(model.getCoolBackgroundContent()))
                return new ArrayList();
            else
                backgroundContent = new Gson().
                        fromJson(model.getCoolBackgroundContent(),
                                new TypeToken<List<ContentModel>>(){}.getType());
        }
        return backgroundContent;
    }

    /**
     * Background folder under getRootDir; frame files are read from its bitmap subfolder.
     */
    protected String getBackgroundDir()
    {
        String rootDir = getRootDir();
        return rootDir + File.separator + "background";
    }

    public Bitmap getBorderBitmap() {
        return borderBitmap;
    }

    /**
     * Border folder under getRootDir; drawBitmapFrame reads prebuilt images from its bitmap
     * subfolder.
     */
    protected String getBorderDir()
    {
        String rootDir = getRootDir();
        return rootDir + File.separator + "border";
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Height available inside the border at the given scale. With no border, or with a special
     * prebuilt border, the full height is used; otherwise the strip's height is taken off top and
     * bottom, so height 64 with a 4-pixel strip at scale 2 gives (64-8)*2 = 112. If the strip
     * cannot be loaded the full height is used, and the product is truncated to int.
     */
    public int getInnerHeight(float scale)
    {
        if (!model.getBorderFlag() || model.getSpecialBorderFlag())
        {
            return (int)((model.getHeight()) * scale);
        }

        int borderHeight = 0;
        if (borderBitmap == null)
            loadBorderBitmap();
        if (borderBitmap != null)
            borderHeight = borderBitmap.getHeight();
        return (int) ((model.getHeight() - borderHeight * 2) * scale);
    }

    /**
     * Scaled top-left of the inner area plus left and top, which are added after scaling. With an
     * ordinary border the origin moves in by the strip's height on both axes, because the side
     * runs are the strip rotated and so equally thick: x=10, strip 4, scale 2 gives (10+4)*2 = 28.
     */
    public Point getInnerOrigin(int left, int top, float scale)
    {
        if (!model.getBorderFlag() || model.getSpecialBorderFlag())
        {
            return new Point((int)((model.getX()) * scale) + left,
                    (int)((model.getY()) * scale) + top);
        }

        if (borderBitmap == null)
        {
            loadBorderBitmap();
            if (borderBitmap == null)
                return new Point((int)((model.getX()) * scale) + left,
                        (int)((model.getY()) * scale) + top);
        }
        int borderHeight = borderBitmap.getHeight();
        return new Point((int)((model.getX() + borderHeight) * scale) + left,
                (int)((model.getY() + borderHeight) * scale) + top);
    }

    /**
     * Width counterpart of getInnerHeight, taking the strip's height off the left and right sides.
     */
    public int getInnerWidth(float scale)
    {
        if (!model.getBorderFlag() || model.getSpecialBorderFlag())
        {
            return (int)((model.getWidth()) * scale);
        }

        int borderHeight = 0;
        if (borderBitmap == null)
            loadBorderBitmap();
        if (borderBitmap != null)
            borderHeight = borderBitmap.getHeight();
        return (int) ((model.getWidth() - borderHeight * 2) * scale);
    }

    public Context getContext() {
        return context;
    }

    /**
     * With no thread it reports true; otherwise it returns the thread's isFinished value, which
     * isFinished uses as its gate.
     */
    public boolean isRunning()
    {
        if (thread != null)
            return thread.isFinished();
        return true;
    }

    public List getObjects()
    {
        return objects;
    }

    /**
     * Same lazy parsing and uncached empty result as getBackgroundContent, read from the model's
     * foreground JSON.
     */
    public List getForegroundContent()
    {
        if (foregroundContent == null || foregroundContent.size() == 0)
        {
            if (StringUtils.isNullOrEmpty(model.getForegroundContent()))
                return new ArrayList();
            else
                foregroundContent = new Gson().
                        fromJson(model.getForegroundContent(),
                                new TypeToken<List<ContentModel>>(){}.getType());
        }
        return foregroundContent;
    }

    /**
     * Foreground folder under getRootDir; frame files are read from its bitmap subfolder.
     */
    protected String getForegroundDir()
    {
        String rootDir = getRootDir();
        return rootDir + File.separator + "foreground";
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Creates an object of the given type code through the matching add method, then applies
     * type-specific setup: an initial frame index for every type, text effect initialisation for
     * subtitles, text, dates and clocks, and format names for dates and clocks. Codes with no
     * case, such as 13 and 15, give null. The result becomes selectedObject in every case, so a
     * failed or unknown creation leaves nothing selected.
     */
    public FkObject createObject(byte objectType)
    {
        FkObject object = null;

        switch (objectType)
        {
            case 1:
                // A failed add breaks out at once, skipping setup calls that would dereference
                // null.
                if ((object = addMovie()) == null) break;
                object.setFrameIndex(1);
                break;
            case 3:
                if ((object = addAnimation()) == null) break;
                object.setFrameIndex(3);
                break;
            case 2:
                if ((object = addPicture()) == null) break;
                object.setFrameIndex(3);
                break;
            case 4:
                if ((object = addSubtitle()) == null) break;
                object.initTextEffect();
                object.setFrameIndex(11);
                break;
            case 5:
                if ((object = addText()) == null) break;
                object.initTextEffect();
                object.setFrameIndex(11);
                break;
            case 6:
                if ((object = addCool()) == null) break;
                object.setFrameIndex(3);
                break;
            case 8:
                if ((object = addDate()) == null) break;
                ((DateObject)object).initFormatNames();
                object.initTextEffect();
                object.setFrameIndex(13);
                break;
            case 10:
                if ((object = addTime()) == null) break;
                object.setFrameIndex(65);
                break;
            case 9:
                if ((object = addTable()) == null) break;
                object.setFrameIndex(3);
                break;
            case 7:
                if ((object = addClock()) == null) break;
                ((DateObject)object).initFormatNames();
                ((Clock)object).setReady(true);
                object.initTextEffect();
                object.setFrameIndex(15);
                break;
            case 11:
                if ((object = addTemperature()) == null) break;
                object.setFrameIndex(49);
                break;
            case 12:
                if ((object = addHumidity()) == null) break;
                object.setFrameIndex(49);
                break;
            case 14:
                if ((object = addWeather()) == null) break;
                object.setFrameIndex(1035);
                break;
            case 16:
                if ((object = addHdmiIn()) == null) break;
                object.setFrameIndex(3);
                break;
            case 17:
                if ((object = addHtml()) == null) break;
                object.setFrameIndex(3);
                break;
            default:
                object = null;
        }

        selectedObject = object;
        return object;
    }

    public PartitionModel getModel()
    {
        return model;
    }

    /**
     * Writes the model with PartitionDao.insert and returns true when that returns a positive
     * value.
     */
    protected boolean updateModel(SQLiteDatabase sqLiteDatabase)
    {
        PartitionDao partitionDao = new PartitionDao(sqLiteDatabase);
        return (partitionDao.insert(model) > 0);
    }

    /**
     * True with no thread; otherwise the thread's stopped flag, which stopThread sets.
     */
    public boolean isThreadIdle()
    {
        if (thread != null)
            return thread.isStopped();
        return true;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Per-partition directory under the app's files directory:
     * <files>/<displayID>/<programID>/<partitionID>. The background, border and foreground folders
     * sit beneath it, and clearCache deletes the whole tree.
     */
    public String getRootDir()
    {
        return context.getFilesDir().getAbsolutePath() +
                File.separator +
                model.getDisplayID() +
                File.separator +
                model.getProgramID() +
                File.separator +
                model.getPartitionID();
    }

    /**
     * Acts only when a resize is pending, turning the partition into a square whose side is the
     * smaller of the given inner sizes, aligned to the right edge and top of that area. Example:
     * inner 200x50 at origin (10, 20) gives a 50x50 square at (160, 20). The flag is then cleared,
     * so later calls do nothing.
     */
    public void applyPendingResize(SQLiteDatabase db,
                                   Point origin,
                                   int innerWidth,
                                   int innerHeight)
    {
        if (!resizePending)
            return;

        int size = Math.min(innerWidth, innerHeight);
        model.setWidth(size);
        model.setHeight(size);
        model.setX(innerWidth - model.getWidth() + origin.x);
        model.setY(origin.y);
        resizePending = false;
    }

    /**
     * Rebuilds the object list from the rows stored for this partition, in the order the DAO
     * returns them, wrapping each model in the class for its type code; rows with other codes are
     * skipped. Each object gets updateLayout with a null origin and zero size. selectedObject is
     * assigned only for rows flagged selected, the last such row winning; with none it keeps its
     * previous value.
     */
    public void loadObjects(SQLiteDatabase db)
    {
        objects.clear();
        FkObjectDao fkDao = new FkObjectDao(db);
        Movie movie;
        Picture picture;
        Animation animation;
        SubtitleEffect subtitle;
        TextArea textArea;
        Cool cool;
        Clock clock;
        DateObject date;
        TableObject table;
        CountdownTextObject countdown;
        TemperatureChip temperature;
        HumidityObject humidity;
        WeatherControl weather;
        HdmiIn hdmiIn;
        WebPageObject webPage;

        List objectList = fkDao.listObjects(model.getDisplayID(),
                model.getProgramID(),
                model.getPartitionID());
        for (int i = 0; i < objectList.size(); i++)
        {
            FkObjectModel object = (FkObjectModel) objectList.get(i);
            switch (object.getObjectType())
            {
                case 1:
                    movie = new Movie(context, (MovieModel) object);
                    movie.updateLayout(db, null, 0, 0);
                    objects.add(movie);
                    if (object.getSelected())
                        selectedObject = movie;
                    break;
                case 2:
                    picture = new Picture(context, (PictureModel) object);
                    picture.updateLayout(db, null, 0, 0);
                    objects.add(picture);
                    if (object.getSelected())
                        selectedObject = picture;
                    break;
                case 3:
                    animation = new Animation(context, (AnimationModel) object);
                    animation.updateLayout(db, null, 0, 0);
                    objects.add(animation);
                    if (object.getSelected())
                        selectedObject = animation;
                    break;
                case 4:
                    subtitle = new SubtitleEffect(context, (SubtitleModel)object);
                    subtitle.updateLayout(db, null, 0, 0);
                    objects.add(subtitle);
                    if (object.getSelected())
                        selectedObject = subtitle;
                    break;
                case 5:
                    textArea = new TextArea(context, (TextModel) object);
                    textArea.updateLayout(db, null, 0, 0);
                    objects.add(textArea);
                    if (object.getSelected())
                        selectedObject = textArea;
                    break;
                case 6:
                    cool = new Cool(context, (CoolModel)object);
                    cool.updateLayout(db, null, 0, 0);
                    objects.add(cool);
                    if (object.getSelected())
                        selectedObject = cool;
                    break;
                case 7:
                    clock = new Clock(context, (ClockModel) object);
                    clock.updateLayout(db, null, 0, 0);
                    objects.add(clock);
                    if (object.getSelected())
                        selectedObject = clock;
                    break;
                case 8:
                    date = new DateObject(context, (DateModel) object);
                    date.updateLayout(db, null, 0, 0);
                    objects.add(date);
                    if (object.getSelected())
                        selectedObject = date;
                    break;
                case 9:
                    table = new TableObject(context, (TableModel) object);
                    table.updateLayout(db, null, 0, 0);
                    objects.add(table);
                    if (object.getSelected())
                        selectedObject = table;
                    break;
                case 10:
                    countdown = new CountdownTextObject(context, (TimeModel) object);
                    countdown.updateLayout(db, null, 0, 0);
                    objects.add(countdown);
                    if (object.getSelected())
                        selectedObject = countdown;
                    break;
                case 11:
                    temperature = new TemperatureChip(context, (TemperatureModel) object);
                    temperature.updateLayout(db, null, 0, 0);
                    objects.add(temperature);
                    if (object.getSelected())
                        selectedObject = temperature;
                    break;
                case 12:
                    humidity = new HumidityObject(context, (HumidityModel) object);
                    humidity.updateLayout(db, null, 0, 0);
                    objects.add(humidity);
                    if (object.getSelected())
                        selectedObject = humidity;
                    break;
                case 14:
                    weather = new WeatherControl(context, (WeatherModel) object);
                    weather.updateLayout(db, null, 0, 0);
                    objects.add(weather);
                    if (object.getSelected())
                        selectedObject = weather;
                    break;
                case 16:
                    hdmiIn = new HdmiIn(context, (HdmiInModel) object);
                    hdmiIn.updateLayout(db, null, 0, 0);
                    objects.add(hdmiIn);
                    if (object.getSelected())
                        selectedObject = hdmiIn;
                    break;
                case 17:
                    webPage = new WebPageObject(context, (HtmlModel) object);
                    webPage.updateLayout(db, null, 0, 0);
                    objects.add(webPage);
                    if (object.getSelected())
                        selectedObject = webPage;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the border strip named by the model at factor 1 and caches it. For type 1 borders
     * whose colour differs from 0xffff0000, pixels of exactly that value are replaced with the
     * border colour. The inner-area getters and drawBitmapFrame call this lazily, and a null
     * result leaves the cache empty so they retry on the next call.
     */
    public void loadBorderBitmap()
    {
        String filePath = BitmapUtils.getResourcePath(model.getBorderName(), getContext());
        Bitmap bitmap = BitmapUtils.loadBitmap(filePath, getContext(), 1);
        if (model.getBorderType() == 1 && model.getBorderColorRGB() != 0xffff0000)
            bitmap = BitmapUtils2.replacePixelsMatching(bitmap, 0xffff0000, (int) model.getBorderColorRGB());
        borderBitmap = bitmap;
    }

    /**
     * Swaps the object with its neighbour in the stacking order and stores both new orderBy
     * values, which are the 1-based list positions after the swap. Direction 1 moves it back: in
     * [A, B, C], B gets orderBy 1, A gets 2 and the list becomes [B, A, C]. Direction 2 moves it
     * forward: B gets 3, C gets 2, giving [A, C, B]. Moves past either end return early and the
     * finally block still closes the database. No transaction wraps the two writes.
     */
    public void moveObject(FkObject object, int moveDir)
    {
        if (objects == null || objects.size() == 0)
            return;
        DatabaseManager db = null;

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            int currentIndex = objects.indexOf(object);
            int topIndex = currentIndex + 1;

            switch (moveDir)
            {
                case 1:
                    if (topIndex == 1)
                        return;

                    // BACK
                    ((FkObject)objects.get(currentIndex - 1)).getModel().setOrderBy(topIndex);
                    ((FkObject)objects.get(currentIndex - 1)).insert(db.getDatabase());

                    object.getModel().setOrderBy(currentIndex);
                    object.insert(db.getDatabase());

                    objects.remove(object);
                    objects.add(currentIndex - 1, object);
                    break;
                case 2:
                    if (topIndex == objects.size())
                        return;

                    // FORWARD
                    ((FkObject)objects.get(currentIndex + 1)).getModel().setOrderBy(topIndex);
                    ((FkObject)objects.get(currentIndex + 1)).insert(db.getDatabase());

                    object.getModel().setOrderBy(currentIndex + 2);
                    object.insert(db.getDatabase());

                    objects.remove(object);
                    objects.add(currentIndex + 1, object);
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            Logger.logDebug(ex.getStackTrace().toString());
        }
        finally
        {
            if (db != null)
                db.close();
        }
    }

    /**
     * Moves the partition by a drag offset given in scaled pixels and keeps it inside bounds, also
     * in scaled pixels; offsets are divided by scale with truncation. Right and bottom are checked
     * before left and top, so when the partition is larger than the bounds the left and top edges
     * win. Example: scale 2, x=10, width 50, off_x=30 gives x=25; with bounds.right=140,
     * (25+50)*2=150 exceeds it, so x becomes 70-50=20.
     */
    public void clampPosition(int off_x, int off_y, Rect bounds, int scale)
    {
        int newX = off_x / scale;
        int newY = off_y / scale;

        newX += model.getX();
        newY += model.getY();
        if ((newX + model.getWidth()) * scale > bounds.right)
            newX = bounds.right / scale - model.getWidth();
        if (newX * scale < bounds.left)
            newX = bounds.left / scale;
        if ((newY + model.getHeight()) * scale > bounds.bottom)
            newY = bounds.bottom / scale - model.getHeight();
        if (newY * scale < bounds.top)
            newY = bounds.top / scale;
        model.setX(newX);
        model.setY(newY);

        // Objects follow the partition to its new inner origin; their sizes are left unchanged.
        for (int i = 0; i < objects.size(); i++)
        {
            FkObject object = (FkObject)objects.get(i);
            Point innerOrigin = getInnerOrigin(0, 0, 1);
            object.getModel().setX(innerOrigin.x);
            object.getModel().setY(innerOrigin.y);
        }
    }

    /**
     * Sets an absolute unscaled position and an opacity of 1, then moves every object to the new
     * inner origin with its frame index reset to 1.
     */
    public void setPosition(int x, int y)
    {
        model.setX(x);
        model.setY(y);
        setOpacity(1);
        if (objects != null && objects.size() != 0)
            for (int i = 0; i < objects.size(); i++)
            {
                FkObject object = (FkObject)objects.get(i);
                Point innerOrigin = getInnerOrigin(0, 0, 1);
                object.getModel().setX(innerOrigin.x);
                object.getModel().setY(innerOrigin.y);
                object.setFrameIndex(1);
            }
    }

    /**
     * Draws the pattern background and then the background image frame, both at scale 1; the
     * border, objects and foreground are not drawn here.
     */
    public void drawAll(Canvas canvas,
                        Paint paint,
                        int addX,
                        int addY,
                        boolean paused)
    {
        if (paused)
            return;
        drawBackground(canvas, paint, addX, addY, 1, paused);
        drawBackgroundFrame(canvas, paint, addX, addY, 1, paused);
    }

    /**
     * Prepares for playback: drops the border when the inner area would be under 8 pixels in
     * either direction, which also makes the inner getters return the full size, then sets delay
     * to 0xffff, starts a new thread, and places, sizes and starts each object over the inner area
     * at scale 1. The thread is started even when there are no objects.
     */
    public void startLayout()
    {
        if (getInnerWidth(1) < 8 || getInnerHeight(1) < 8)
            model.setBorderFlag(false);
        setDelay(0xffff);
        startThread();
        if (objects == null || objects.size() == 0)
            return;

        for (int i = 0; i < objects.size(); i++)
        {
            FkObject object = (FkObject)objects.get(i);
            Point innerOrigin = getInnerOrigin(0, 0, 1);
            object.getModel().setX(innerOrigin.x);
            object.getModel().setY(innerOrigin.y);
            object.setScaledWidth(getInnerWidth(1), 1);
            object.setScaledHeight(getInnerHeight(1), 1);
            object.setDisplayMode(0xffff);
            object.start();
        }
    }

    /**
     * Creates and starts a fresh PartitionThread on each call and replaces the field; a thread
     * started earlier is not stopped here.
     */
    public void startThread()
    {
        thread = new PartitionThread(this);
        thread.setStopped(false);
        thread.start();
    }

    /**
     * Sets opacity to 0xffff and refits every object to the inner area at scale 1 with frame index
     * 0xffff.
     */
    public void applyFullOpacity()
    {
        setOpacity(0xffff);
        if (objects == null || objects.size() == 0)
            return;
        for (int i = 0; i < objects.size(); i++)
        {
            FkObject object = (FkObject)objects.get(i);
            Point innerOrigin = getInnerOrigin(0, 0, 1);
            object.getModel().setX(innerOrigin.x);
            object.getModel().setY(innerOrigin.y);
            object.setScaledWidth(getInnerWidth(1), 1);
            object.setScaledHeight(getInnerHeight(1), 1);
            object.setFrameIndex(0xffff);
        }
    }

    /**
     * Sets the thread's stop flag and, when isWait is true, joins it; any exception, including an
     * interruption during the join, is swallowed. With no thread it does nothing.
     */
    public void stopThread(boolean isWait)
    {
        if (thread != null)
        {
            try
            {
                thread.setStopped(true);
                if (isWait)
                    thread.join();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * True only when both width and height exceed twice the given size: with smallest 8, a 17x20
     * partition passes and a 16x20 one does not.
     */
    public boolean isSmallEnough(int smallest)
    {
        int w = model.getWidth();
        int h = model.getHeight();
        if (2 * smallest >= w)
            return false;
        if (2 * smallest >= h)
            return false;
        return true;
    }

    /**
     * A null or empty MIME list never matches. All objects are scanned even after a hit.
     */
    public boolean hasMatchingObject(String mimeTypes)
    {
        if (StringUtils.isNullOrEmpty(mimeTypes))
            return false;

        boolean found = false;
        for (int i = 0; i < objects.size(); i++)
            if (((FkObject)objects.get(i)).matches(mimeTypes))
                found = true;
        return found;
    }

    /**
     * Returns 1 when any foreground entry, then any background entry, of type 2 points at a path
     * that does not exist. Otherwise it returns the first non-zero getState value among the
     * objects in list order, or 0 when all are zero or there are no objects; the value is cast to
     * a byte.
     */
    public byte getMediaType()
    {
        int state = 0;
        List fgContent = getForegroundContent();
        for (int i = 0; i < fgContent.size(); i++)
            if (((ContentModel) fgContent.get(i)).getType() == 2 &&
                    !FileHelper.pathExists(((ContentModel) fgContent.get(i)).getPath()))
                return 1;
        List bgContent = getBackgroundContent();
        for (int i = 0; i < bgContent.size(); i++)
            if (((ContentModel) bgContent.get(i)).getType() == 2 &&
                    !FileHelper.pathExists(((ContentModel) bgContent.get(i)).getPath()))
                return 1;

        for (int i = 0; i < objects.size(); i++)
        {
            state = ((FkObject)objects.get(i)).getState();
            if (state != 0)
                break;
        }
        return (byte) state;
    }

    /**
     * Resizes the partition from a drag in which the old offset moves the left and top edges and
     * the new offset moves the right and bottom edges, both in scaled pixels and divided by scale.
     * The result is kept at least 8 units wide and high and inside bounds, and then every object
     * is refitted to the new inner area.
     */
    public void resizeRegion(int off_x_old, int off_y_old, int off_x, int off_y, Rect bounds, int scale)
    {
        int o_x = off_x_old / scale;
        int o_y = off_y_old / scale;
        int n_x = off_x / scale;
        int n_y = off_y / scale;

        int o_x1 = model.getX();
        int o_y1 = model.getY();
        int o_x2 = o_x1 + model.getWidth();
        int o_y2 = o_y1 + model.getHeight();

        int n_x1, n_y1, n_x2, n_y2, n_w, n_h;

        // Example at scale 1: x=10, width 40, o_x=36, n_x=0 gives n_x1=46 and n_w=50-46+0=4, so
        // the right edge stays at 50.
        n_x1 = o_x1 + o_x;
        n_y1 = o_y1 + o_y;
        n_w = o_x2 - n_x1 + n_x;
        n_h = o_y2 - n_y1 + n_y;
        n_x2 = n_x1 + n_w;
        n_y2 = n_y1 + n_h;

        if (n_x2 > bounds.right)
            n_x2 = bounds.right;
        if (n_y2 > bounds.bottom)
            n_y2 = bounds.bottom;
        // keep a minimum size of 8
        if ((n_x1 + 8) >= n_x2)
            if (o_x == 0)
                n_w = 8;
            else if (n_x == 0)
            {
                // Continuing the example: 46+8 >= 50 and only the left edge moved, so the left
                // edge is pulled back to 50-8=42 with width 8. When only the right edge moved, the
                // width alone becomes 8; when both moved, neither branch applies.
                n_x1 = o_x2 - 8;
                n_w = 8;
            }
        if ((n_y1 + 8) >= n_y2)
            if (o_y == 0)
                n_h = 8;
            else if (n_y == 0)
            {
                n_y1 = o_y2 - 8;
                n_h = 8;
            }

        // First bounds pass: when only one edge moved, it is kept inside by shrinking the width if
        // the right edge moved, but not below 8, or by shifting the left edge if it moved.
        if (n_x1 * scale < bounds.left)
            n_x1 = bounds.left / scale;
        if ((n_x1 + n_w) * scale > bounds.right)
            if (o_x == 0)
            {
                n_w = bounds.right / scale - n_x1;
                if (n_w < 8)
                    n_w = 8;
            }
            else if (n_x == 0)
                n_x1 = bounds.right / scale - n_w;

        // The second pass applies whatever moved, so the final rectangle stays within the bounds
        // even where the first pass made no change or the minimum of 8 pushed past them.
        if (n_x1 * scale < bounds.left)
            n_x1 = bounds.left / scale;
        if ((n_x1 + n_w) * scale > bounds.right)
            n_w = bounds.right / scale - n_x1;

        if (n_y1 * scale < bounds.top)
            n_y1 = bounds.top / scale;
        if ((n_y1 + n_h) * scale > bounds.bottom)
            if (o_y == 0)
            {
                n_h = bounds.bottom / scale - n_y1;
                if (n_h < 8)
                    n_h = 8;
            }
            else if (n_y == 0)
                n_y1 = bounds.bottom / scale - n_h;
        if (n_y1 * scale < bounds.top)
            n_y1 = bounds.top / scale;
        if ((n_y1 + n_h) * scale > bounds.bottom)
            n_h = bounds.bottom / scale - n_y1;

        model.setX(n_x1);
        model.setY(n_y1);
        model.setWidth(n_w);
        model.setHeight(n_h);

        for (int i = 0; i < objects.size(); i++)
        {
            FkObject object = (FkObject) objects.get(i);
            Point innerOrigin = getInnerOrigin(0, 0, 1);
            object.getModel().setX(innerOrigin.x);
            object.getModel().setY(innerOrigin.y);
            object.setScaledWidth(getInnerWidth(1), 1);
            object.setScaledHeight(getInnerHeight(1), 1);
        }
    }

    /**
     * Deletes the partition's whole file tree under getRootDir, including its background, border
     * and foreground frames.
     */
    public void clearCache()
    {
        File root = new File(getRootDir());
        FileHelper.deleteRecursively(root);
    }

    /**
     * Fits the partition into the area that starts at origin with the given base size, and reports
     * whether position or size changed. Right and bottom edges are clamped first; if that leaves
     * less than 8 units, the left or top edge moves to the area's origin to restore room. Example:
     * origin (0, 0), base 100x50, x=95, width 20: the right edge is clamped to 100, width 5 is
     * under 8, so x becomes 0 and width 100.
     */
    public boolean updateBounds(Point origin, int baseWidth, int baseHeight)
    {
        int newX1 = model.getX();
        int newY1 = model.getY();
        int newX2 = newX1 + model.getWidth();
        int newY2 = newY1 + model.getHeight();
        int oldX = model.getX();
        int oldY = model.getY();
        int oldWidth = model.getWidth();
        int oldHeight = model.getHeight();

        if (newX2 > origin.x + baseWidth)
            newX2 = origin.x + baseWidth;
        if (newY2 > origin.y + baseHeight)
            newY2 = origin.y + baseHeight;
        if ((newX2 - newX1) < 8)
            newX1 = origin.x;
        if (newX1 < origin.x)
            newX1 = origin.x;
        if ((newY2 - newY1) < 8)
            newY1 = origin.y;
        if (newY1 < origin.y)
            newY1 = origin.y;

        model.setX(newX1);
        model.setY(newY1);
        model.setWidth(newX2 - newX1);
        model.setHeight(newY2 - newY1);
        return oldX != model.getX() ||
                oldY != model.getY() ||
                oldWidth != model.getWidth() ||
                oldHeight != model.getHeight();
    }

    /**
     * Removes an object in one transaction: marks the display and two partition rows for
     * re-creation, deletes the object's row and files, releases the WebView of a type 17 object,
     * and drops it from the list when needsToDrop is true. Any exception is swallowed and the
     * transaction then ends without being marked successful; file deletion and WebView release
     * already done are outside the database and are not undone.
     */
    public void deleteObject(FkObject deletedObject, boolean needsToDrop)
    {
        DatabaseManager db = null;

        try
        {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            DisplayDao displayDao = new DisplayDao(db.getDatabase());
            displayDao.updateReCreate(new String[]{"1", deletedObject.getModel().getDisplayID()});
            PartitionDao partitionDao = new PartitionDao(db.getDatabase());
            partitionDao.updateReCreate(new String[]{"1",
                    deletedObject.getModel().getDisplayID(),
                    deletedObject.getModel().getProgramID(),
                    deletedObject.getModel().getProgramID(),
                    "0"
            });
            partitionDao.updateReCreate(new String[]{"1",
                    deletedObject.getModel().getDisplayID(),
                    deletedObject.getModel().getProgramID(),
                    deletedObject.getModel().getPartitionID(),
                    "1"
            });
            deletedObject.delete(db.getDatabase());
            deletedObject.clearFiles();
            if (deletedObject.getModel().getObjectType() == 17)
                ((WebPageObject)deletedObject).releaseWebView();
            if (needsToDrop)
                objects.remove(deletedObject);
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {

        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void setSelectedObject(FkObject selectedObject)
    {
        this.selectedObject = selectedObject;
    }

    /**
     * Reloads the objects from the database, deletes each object's row and releases the WebView of
     * type 17 objects, then deletes the partition's own row, returning true when that delete
     * reports at least one row. No transaction is opened here, and the deleted objects remain in
     * the in-memory list.
     */
    protected boolean saveObjects(SQLiteDatabase sqLiteDatabase)
    {
        loadObjects(sqLiteDatabase);
        for (int i = 0; i < objects.size(); i++)
        {
            ((FkObject)objects.get(i)).delete(sqLiteDatabase);
            if (((FkObject)objects.get(i)).getModel().getObjectType() == 17)
                ((WebPageObject)objects.get(i)).releaseWebView();
        }

        PartitionDao dao = new PartitionDao(sqLiteDatabase);
        return (dao.delete(model) > 0);
    }

    /**
     * Sets every object's frame index to 0xffff and marks it active; a null or empty list is left
     * alone.
     */
    public void resetObjectStates()
    {
        if (objects != null && objects.size() != 0)
            for (int i = 0; i < objects.size(); i++)
            {
                ((FkObject)objects.get(i)).setFrameIndex(0xffff);
                ((FkObject)objects.get(i)).setActive(true);
            }
    }

    /**
     * Draws the stroked background pattern, clipped to the inner area, when the background flag is
     * set. The effect index chooses the anchor: 3 the right edge, 4 the bottom, 5 the top, 14 a
     * single diagonal run, and every other value the left edge. Effects 9, 10, 11 and 15 pass a
     * count of 0 so the columns cover the width; 3 and the default pass the model's count, while
     * the bottom, top and single-run variants read it themselves.
     */
    protected void drawBackground(Canvas canvas,
                                  Paint paint,
                                  int addX,
                                  int addY,
                                  int scale,
                                  boolean paused)
    {
        if (paused)
            return;
        if (!model.getBackgroundFlag())
            return;

        int w = getInnerWidth(scale);
        int h = getInnerHeight(scale);
        Point pt = getInnerOrigin(0, 0, scale);

        // save and restore bracket the clip so later drawing on the same canvas is not confined to
        // this partition.
        canvas.save();
        canvas.clipRect(pt.x + addX, pt.y + addY, pt.x + addX + w, pt.y + addY + h);

        int iNumber = model.getBackgroundNumberValue();
        byte eIndex = model.getBackgroundEffectsIndex();

        switch (eIndex)
        {
            case 3:
                drawPatternFromRight(canvas, paint, addX, addY, scale, iNumber);
                break;
            case 4:
                drawPatternFromBottom(canvas, paint, addX, addY, scale);
                break;
            case 5:
                drawPatternFromTop(canvas, paint, addX, addY, scale);
                break;
            case 14:
                drawSingleRowPattern(canvas, paint, addX, addY, scale);
                break;
            case 15:
                drawPatternFromLeft(canvas, paint, addX, addY, scale, 0);
                break;
            case 9:
            case 10:
            case 11:
                drawPatternFromLeft(canvas, paint, addX, addY, scale, 0);
                break;
            default:
                drawPatternFromLeft(canvas, paint, addX, addY, scale, iNumber);
                break;
        }
        canvas.restore();
    }

    /**
     * The playback index is not reset here; if the new list is shorter, findValidBackgroundIndex
     * wraps it back to the start on the next draw.
     */
    public synchronized void setBackgroundContent(List content) {
        backgroundContent = content;
    }
}
