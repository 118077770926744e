/*
 * Rebuilds a partition's bitmap asset files on a worker thread, then flags the display and
 * partition for recreation in the database. Bits in the partition's delay value choose which of
 * three steps run, in this order: cool background, foreground content and border, each writing
 * into its own directory under the partition root. A shared stopped flag is polled between almost
 * every step so another thread can end a run early through setStopped, which also passes the stop
 * into the active GIF decoder and effect writer. When a run does not reach the successful
 * transaction, the finally block deletes the directories for the selected steps. Border output can
 * trace an outline built by the shape methods and stamp rotated slices of the border image along
 * it.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import svg.SvgPathBuilder;
import app.anim.EffectFrameWriter;
import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.net.ColorQuantizer;
import app.net.GifDecoder;
import app.net.Logger;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import com.fk189.fkplayer.constant.AppConst;
import com.fk189.fkplayer.model.ContentModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance does its work once through run. Because stopped starts as true, the caller must
 * call setStopped(false) before start. Otherwise generate returns right after reading the sizes
 * and marks the run finished.
 */
public class PartitionThread extends Thread {

    /**
     * Provides the sizes, model, context and root directory for every step, and receives the
     * parsed background and foreground item lists.
     */
    private Partition partition;
    /**
     * Written by setStopped from other threads and read at each checkpoint. generate sets it back
     * to true on exit, whatever the outcome.
     */
    protected boolean stopped = true;
    /**
     * Set only in generate's finally block, so it turns true once a run has ended, whether it
     * completed, was stopped or failed.
     */
    protected boolean finished = false;

    /**
     * Target height for every save and draw step. The default of 8 is replaced in generate before
     * any step uses it.
     */
    protected int height = 8;
    /**
     * Target width, set together with height. The content step switches both to the model size,
     * and the border step, which runs later, then keeps using those values.
     */
    protected int width = 8;

    /**
     * Empty until the matching regenerate method builds its path. generate's finally block deletes
     * these directories when the run fails.
     */
    protected String backgroundPath = "";
    protected String foregroundPath = "";
    protected String borderPath = "";

    /**
     * Created lazily for the first background item of type 0 and reused for later items in the
     * same run, so that setStopped can cancel it.
     */
    private EffectFrameWriter coolBackgroundRenderer = null;

    public PartitionThread(Partition value) {
        this.partition = value;
    }

    // Cuts a strip of the given width starting at startX, wrapping around the end of the source
    private android.graphics.Bitmap cropWrapped(android.graphics.Bitmap src, int startX, int width, android.graphics.Paint paint) {
        
        // A null source gives null, with no strip allocated.
        if (src == null) return null;
        
        android.graphics.Bitmap bmp = null;
        // Allocated with the source's height and pixel config, so a wrapped strip has the same
        // rows as the source.
        android.graphics.Bitmap strip = android.graphics.Bitmap.createBitmap(width, src.getHeight(), src.getConfig());
        android.graphics.Canvas canvas = new android.graphics.Canvas(strip);
        
        // The modulo lets the running offset from drawSpecialBorder grow past the image width.
        // Example: start 130 on a 100-wide source begins at column 30.
        int startX1 = startX % src.getWidth();
        
        // If the strip fits before the right edge, a sub-bitmap is cut directly and strip is left
        // unused. Example: start 50 with width 30 cuts columns 50 to 80.
        if (startX1 + width <= src.getWidth()) {
            bmp = android.graphics.Bitmap.createBitmap(src, startX1, 0, width, src.getHeight());
        } else {
            // Wrapped case: copy from startX1 to the right edge, then the remainder from column 0.
            // Example: source 100 wide, start 80, width 30. Columns 80 to 100 fill strip 0 to 20,
            // and columns 0 to 10 fill strip 20 to 30.
            canvas.drawBitmap(src, new android.graphics.Rect(startX1, 0, src.getWidth(), src.getHeight()),
                    new android.graphics.RectF(0, 0, src.getWidth() - startX1, src.getHeight()), paint);
            canvas.drawBitmap(src, new android.graphics.Rect(0, 0, width - src.getWidth() + startX1, src.getHeight()),
                    new android.graphics.RectF(src.getWidth() - startX1, 0, width, src.getHeight()), paint);
            // The strip holds both pieces side by side.
            bmp = strip;
        }
        return bmp;
        
    }

    /**
     * Runs the enabled regeneration steps, then records the change in the database. completed
     * turns true only after setTransactionSuccessful. Every earlier return or exception leaves it
     * false, and the finally block then removes the files for the selected steps.
     */
    private void generate() {
        
        boolean completed = false;
        DatabaseManager databaseManager = null;

        try {

            // Inner size at scale 1.0 is the default target size. The background step always uses
            // it, and the border step uses it too unless the content bit is set.
            height = partition.getInnerHeight(1.0f);
            width = partition.getInnerWidth(1.0f);

            // Stop checks come between the steps, so a stop takes effect at the next checkpoint
            // rather than in the middle of a step.
            if (stopped) return;

            //CoolBackground
            if ((partition.getDelay() & 0x0080) == 0x0080) {
                // Runs when bit 0x0080 of the delay value is set. The same bit decides cleanup in
                // the finally block.
                regenerateBackground();
            }

            if (stopped) return;

            //Content
            if ((partition.getDelay() & 0x0100) == 0x0100) {
                // When the content bit is set, the target size becomes the model's size before the
                // foreground is drawn. It stays that way for the border step that follows.
                height = partition.getModel().getHeight();
                width = partition.getModel().getWidth();
                regenerateForeground();
            }

            if (stopped) return;

            //Border
            if ((partition.getDelay() & 0x0200) == 0x0200) {
                // Bit 0x0200 selects the border step, which always runs after the target size has
                // been settled.
                regenerateBorder();
            }

            if (stopped) return;

            // The database is opened only after all files are written, so a stop during file
            // generation never touches the database.
            databaseManager = DatabaseManager.getInstance();
            databaseManager.open(partition.getContext());
            databaseManager.beginTransaction();

            DisplayDao displayDao = new DisplayDao(databaseManager.getDatabase());
            // The display and partition rows are updated inside the transaction begun above, which
            // is marked successful only after the model insert.
            displayDao.updateReCreate(new String[] {"1", partition.getModel().getDisplayID()});

            PartitionDao partitionDao = new PartitionDao(databaseManager.getDatabase());
            partitionDao.updateReCreate(new String[] {"1", partition.getModel().getDisplayID(), partition.getModel().getProgramID(), partition.getModel().getProgramID(), "0"});

            // A stop here skips the insert and the success mark, leaving completed false, so the
            // generated files are deleted.
            if (stopped) return;

            Logger.logInfo("----ProgramThread:----");
            // The model is flagged for recreation before it is inserted through the same database
            // handle, so the stored row carries the flag. It also carries any content JSON
            // rewritten by the regenerate steps.
            partition.getModel().setReCreate(true);
            partition.insertModel(databaseManager.getDatabase());

            if (stopped) return;

            // Reached only when no stop or exception happened, which makes this the single path
            // that keeps the generated files.
            databaseManager.setTransactionSuccessful();
            completed = true;

        } catch (Exception ex) {

            // Exceptions are logged and not rethrown. The thread ends normally, and the finally
            // block does the cleanup.
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----PartitionThread:----" + ex.getStackTrace());

        } finally {

            // Ending the transaction and closing run on success, stop and failure alike, but only
            // once the manager was obtained.
            if (databaseManager != null) {
                databaseManager.endTransaction();
                databaseManager.close();
            }
            
            // Generated files are kept only when the whole run completed
            if (!completed) {

                //CoolBackground
                if ((partition.getDelay() & 0x0080) == 0x0080) {
                    // Cleanup checks the same delay bits as generation, so only directories this
                    // run was responsible for are removed.
                    FileHelper.deleteRecursively(new File(backgroundPath));
                }

                //Content
                if ((partition.getDelay() & 0x0100) == 0x0100) {
                    FileHelper.deleteRecursively(new File(foregroundPath));
                }

                //Border
                if ((partition.getDelay() & 0x0200) == 0x0200) {
                    FileHelper.deleteRecursively(new File(borderPath));
                }

            }
            
            // Resetting stopped together with finished lets pollers treat the thread as idle after
            // any exit path.
            stopped = true;
            finished = true;

        }
    }

    /**
     * Returns a one-element list holding the path built from a fixed SVG string, placed at the
     * bounds' top-left corner. fx and fy scale the string's coordinates to the bounds. Example:
     * bounds 210 wide give fx = 210 * 0.1 / 105 = 0.2.
     */
    private List buildShape15(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 105f;
        float fy = bounds.height() * 0.1f / 86f;
        String svg = "M252 812 c-24 -26 -57 -75 -73 -110 -25 -52 -30 -73 -28 -125 3 -69 17 -102 63 -151 l32 -35 -42 -10 c-83 -21 -194 -161 -194 -245 0 -28 7 -40 37 -63 66 -51 103 -63 198 -63 60 0 98 5 121 16 46 22 121 100 143 147 l17 37 16 -32 c24 -50 96 -126 139 -148 30 -16 58 -20 131 -20 85 0 97 3 143 30 86 51 97 64 90 106 -7 49 -48 122 -93 168 -34 36 -102 76 -129 76 -20 0 -16 9 21 51 83 91 68 223 -40 353 l-55 67 -47 -6 c-60 -7 -119 -23 -156 -42 -27 -14 -32 -13 -70 5 -42 21 -72 29 -141 37 -37 4 -43 1 -83 -43z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        // Only the path's origin offset comes from bounds.left and bounds.top. The list's size of
        // one lets drawSpecialBorder index it alongside its inner counterpart.
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Same single-path pattern with divisors 60 and 29. Example: bounds 120 by 58 give fx = 0.2
     * and fy = 0.2.
     */
    private List buildShape18(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 60f;
        float fy = bounds.height() * 0.1f / 29f;
        String svg = "M200 279 c-14 -6 -34 -19 -46 -30 -20 -19 -22 -19 -52 -2 -41 24 -68 9 -66 -36 1 -17 -2 -31 -7 -31 -4 0 -13 -9 -19 -21 -9 -16 -8 -26 5 -45 9 -14 14 -32 11 -41 -9 -22 12 -53 35 -53 11 0 33 6 48 14 26 14 32 13 76 -10 76 -38 208 -30 250 16 17 19 18 19 43 0 30 -24 65 -26 86 -4 19 18 19 20 6 44 -7 13 -6 19 5 24 20 7 20 65 -1 73 -11 4 -14 13 -9 30 12 48 -32 68 -81 37 -23 -16 -26 -16 -47 3 -12 11 -32 26 -44 32 -27 13 -159 13 -193 0z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Single-path builder with divisors 147 and 128. Example: bounds 294 by 128 give fx = 0.2 and
     * fy = 0.1.
     */
    private List buildShape17(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 147f;
        float fy = bounds.height() * 0.1f / 128f;
        String svg = "M505 1264 c-287 -53 -451 -186 -496 -403 -17 -82 -6 -259 22 -350 23 -73 23 -74 6 -175 -25 -145 -23 -180 9 -205 31 -25 63 -26 164 -7 62 12 79 13 100 2 137 -71 180 -90 247 -106 96 -25 250 -27 342 -4 71 18 194 70 240 103 35 25 77 26 168 5 112 -26 163 -2 163 76 0 19 -11 86 -25 148 -25 108 -25 114 -9 165 22 71 31 316 14 388 -34 144 -109 237 -243 299 -128 59 -202 73 -427 76 -142 2 -217 -1 -275 -12z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Single-path builder with equal divisors of 128, so square bounds scale both axes alike.
     * Example: 256 by 256 gives 0.2 for each.
     */
    private List buildShape12(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 128f;
        float fy = bounds.height() * 0.1f / 128f;
        String svg = "M714 1255 c58 -139 70 -237 41 -326 l-18 -54 -31 129 c-29 121 -33 131 -68 159 -26 21 -51 31 -85 34 -62 6 -106 -22 -148 -94 l-30 -52 -60 -1 c-136 -1 -209 -79 -156 -166 18 -30 138 -132 215 -183 l40 -26 -55 -8 c-144 -20 -247 -41 -277 -54 -37 -18 -82 -86 -82 -126 0 -38 46 -86 113 -118 l59 -27 2 -49 c5 -92 61 -163 127 -163 43 0 103 53 191 170 l83 112 7 -89 c8 -104 33 -229 53 -259 17 -27 96 -64 135 -64 63 0 124 52 155 133 16 44 18 45 73 51 102 12 171 72 157 135 -8 40 -56 81 -164 145 l-95 56 85 1 c46 0 119 4 163 8 98 11 131 37 131 104 0 56 -30 97 -105 143 l-60 37 0 64 c0 83 -19 128 -63 149 -58 28 -101 13 -173 -61 l-62 -63 20 44 c18 42 47 161 48 195 0 14 -30 38 -144 114 -30 19 -30 19 -22 0z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Single-path builder with divisors 159 and 256. Example: bounds 318 by 256 give fx = 0.2 and
     * fy = 0.1.
     */
    private List buildShape13(RectF bounds) {

        float fx = bounds.width() * 0.1f / 159f;
        float fy = bounds.height() * 0.1f / 256f;
        String svg = "M605 2545 c-205 -55 -372 -177 -478 -347 -95 -152 -141 -342 -119 -494 25 -175 125 -439 311 -819 188 -383 466 -885 481 -868 32 33 318 558 455 835 181 366 272 594 316 788 21 96 23 157 9 248 -50 306 -257 549 -548 642 -85 28 -103 30 -235 29 -86 0 -162 -6 -192 -14z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);

        return result;
        
    }

    /**
     * Single-path builder with divisors 171 and 128. Example: bounds 342 by 128 give fx = 0.2 and
     * fy = 0.1.
     */
    private List buildShape14(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 171f;
        float fy = bounds.height() * 0.1f / 128f;
        String svg = "M680 1261 c-26 -50 -9 -82 64 -119 l40 -19 -392 -313 c-323 -258 -392 -317 -392 -337 0 -57 148 -217 286 -309 98 -65 215 -115 339 -145 80 -19 111 -20 275 -16 152 3 198 8 260 26 179 53 342 153 470 288 61 65 80 91 80 113 0 24 -47 69 -375 355 -206 180 -375 330 -375 334 1 3 24 20 53 36 58 34 73 71 41 106 -16 17 -32 19 -190 19 -161 0 -174 -1 -184 -19z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

     /**
      * Single-path builder with divisors 56 and 54. Example: bounds 112 by 108 give fx = fy = 0.2.
      */
     private List buildShape7(RectF bounds) {

        float fx = bounds.width() * 0.1f / 56f;
        float fy = bounds.height() * 0.1f / 54f;
        String svg = "M101 527 c-8 -10 -7 -35 6 -97 l17 -84 -65 -58 c-82 -74 -77 -87 40 -107 l82 -14 40 -79 c52 -104 66 -104 118 0 l40 79 82 14 c117 20 121 33 39 107 l-64 59 15 82 c14 71 14 85 2 97 -12 12 -25 8 -94 -26 l-79 -40 -80 40 c-44 22 -81 40 -84 40 -2 0 -9 -6 -15 -13z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Builds five pill-shaped paths on a 6-by-3 grid: three across rows 0 to 2, and two in rows 1
     * to 3 shifted by one column. value insets every side. Coordinates start at 0 and ignore
     * bounds.left and bounds.top, so callers pass bounds at the origin. Example: 120 by 60 with
     * value 2 gives a first cell of (2, 2, 38, 38).
     */
    private List buildRoundRectCells(RectF bounds, int value) {
        
        List result = new ArrayList();
        float cellWidth = bounds.width() / 6f;
        float cellHeight = bounds.height() / 3f;
        
        Path path = new Path();

        RectF cell = new RectF(value, value, cellWidth * 2f - value, cellHeight * 2f - value);
        // Radii of half the cell size make each end fully round. In the example, radius 18 on a
        // 36-unit cell.
        path.addRoundRect(cell, cell.width() / 2f, cell.height() / 2f, Path.Direction.CW);
        result.add(path);

        path = new Path();
        cell = new RectF(cellWidth * 2f + value, value, cellWidth * 4f - value, cellHeight * 2f - value);
        path.addRoundRect(cell, cell.width() / 2f, cell.height() / 2f, Path.Direction.CW);
        result.add(path);

        path = new Path();
        cell = new RectF(cellWidth * 4f + value, value, cellWidth * 6f - value, cellHeight * 2f - value);
        path.addRoundRect(cell, cell.width() / 2f, cell.height() / 2f, Path.Direction.CW);
        result.add(path);

        path = new Path();
        // The lower row starts one column in. In the example its cells are x 22 to 58 and x 62 to
        // 98, each overlapping two cells of the upper row.
        cell = new RectF(cellWidth * 1f + value, cellHeight * 1f + value, cellWidth * 3f - value, cellHeight * 3f - value);
        path.addRoundRect(cell, cell.width() / 2f, cell.height() / 2f, Path.Direction.CW);
        result.add(path);

        path = new Path();
        cell = new RectF(cellWidth * 3f + value, cellHeight * 1f + value, cellWidth * 5f - value, cellHeight * 3f - value);
        path.addRoundRect(cell, cell.width() / 2f, cell.height() / 2f, Path.Direction.CW);
        result.add(path);
        
        return result;
        
    }

    /**
     * Builds four vertical pill-shaped strips, each a quarter of the width, inset by value on
     * every side and placed from the origin. Example: 100 by 40 with value 3 gives strips 25 wide,
     * the first at (3, 3, 22, 37).
     */
    private List buildRoundRectStrips(RectF bounds, int value) {
        
        List result = new ArrayList();
        float stripWidth = bounds.width() / 4f;
        
        RectF rect1 = new RectF(value, value, stripWidth - value, bounds.height() - value);
        Path path1 = new Path();
        path1.addRoundRect(rect1, rect1.width() / 2f, rect1.height() / 2f, Path.Direction.CW);
        result.add(path1);

        RectF rect2 = new RectF(stripWidth + value, value, stripWidth * 2f - value, bounds.height() - value);
        path1 = new Path();
        path1.addRoundRect(rect2, rect2.width() / 2f, rect2.height() / 2f, Path.Direction.CW);
        result.add(path1);

        RectF rect3 = new RectF(stripWidth * 2f + value, value, stripWidth * 3f - value, bounds.height() - value);
        path1 = new Path();
        path1.addRoundRect(rect3, rect3.width() / 2f, rect3.height() / 2f, Path.Direction.CW);
        result.add(path1);

        RectF rect4 = new RectF(stripWidth * 3f + value, value, bounds.width() - value, bounds.height() - value);
        path1 = new Path();
        path1.addRoundRect(rect4, rect4.width() / 2f, rect4.height() / 2f, Path.Direction.CW);
        result.add(path1);
        
        return result;
        
    }

     /**
      * Single-path builder with equal divisors of 100. Example: bounds 200 by 100 give fx = 0.2
      * and fy = 0.1.
      */
     private List buildShape16(RectF bounds) {

        float fx = bounds.width() * 0.1f / 100f;
        float fy = bounds.height() * 0.1f / 100f;
        String svg = "M407 987 c-3 -8 -8 -39 -12 -69 -6 -46 -11 -58 -31 -67 -35 -15 -36 -15 -87 24 -25 19 -52 35 -60 35 -15 0 -127 -112 -127 -128 0 -5 16 -29 36 -55 34 -43 35 -48 25 -80 -11 -32 -16 -36 -59 -42 -100 -14 -93 -6 -90 -109 l3 -91 60 -10 c72 -12 81 -17 89 -51 5 -20 -1 -35 -29 -69 -19 -24 -35 -49 -35 -56 0 -18 111 -129 129 -129 8 0 34 16 58 36 41 33 45 35 78 24 30 -10 35 -16 35 -43 0 -18 5 -49 11 -69 l10 -38 89 0 c99 0 94 -5 105 86 5 42 11 54 31 63 35 15 36 15 87 -24 25 -19 52 -35 59 -35 16 0 128 111 128 126 0 6 -16 31 -36 57 -34 43 -35 48 -24 81 10 32 14 34 69 41 31 4 63 10 70 14 8 5 11 35 9 97 l-3 89 -60 10 c-72 12 -81 17 -89 51 -5 20 1 35 29 69 19 24 35 49 35 57 0 17 -111 128 -129 128 -7 0 -32 -16 -55 -35 -47 -38 -54 -40 -89 -24 -20 9 -26 21 -31 64 -10 87 -7 85 -106 85 -64 0 -89 -4 -93 -13z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Unlike the other SVG builders, this one scales without the 0.1 factor. Example: bounds 435
     * by 400 give fx = fy = 1.
     */
    private List buildShape5(RectF bounds) {
        
        float fx = bounds.width() / 435f;
        float fy = bounds.height() / 400f;
        String svg = "M217.96257,98.507416c89.555069,-231.090302 440.437637,0 0,297.116211c-440.437836,-297.116211 -89.555725,-528.206512 0,-297.116211z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Builds one octagon by cutting the four corners of bounds. The test picks the width only when
     * width is less than height, so the chamfer is always half the shorter side times px * 5%.
     * Example: 200 by 100 with px 10 gives 50 * 0.5 = 25. At px 20, the cuts meet at the middle of
     * the shorter side.
     */
    private List buildBeveledRect(RectF bounds, int px) {
        
        List result = new ArrayList();
        float chamfer;
        
        if (bounds.height() / 2f > (bounds.width() < bounds.height() ? bounds.width() / 2f : bounds.height() / 2f)) {
            chamfer = (bounds.width() < bounds.height() ? bounds.width() / 2f : bounds.height() / 2f) * (px * 5f / 100f);
        } else {
            chamfer = bounds.height() / 2f * (px * 5f / 100f);
        }

        Path path = new Path();
        
        // Points go clockwise from the left edge below the top-left cut, and close back on the
        // start.
        path.moveTo(bounds.left, bounds.top + chamfer);
        path.lineTo(bounds.left + chamfer, bounds.top);
        path.lineTo(bounds.right - chamfer, bounds.top);
        path.lineTo(bounds.right, bounds.top + chamfer);
        path.lineTo(bounds.right, bounds.bottom - chamfer);
        path.lineTo(bounds.right - chamfer, bounds.bottom);
        path.lineTo(bounds.left + chamfer, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom - chamfer);
        path.close();
        
        result.add(path);
        
        return result;
        
    }

    /**
     * Single-path builder with divisors 126 and 120. Example: bounds 252 by 240 give fx = fy =
     * 0.2.
     */
    private List buildShape4(RectF bounds) {
        
        float fx = bounds.width() * 0.1f / 126f;
        float fy = bounds.height() * 0.1f / 120f;
        String svg = "M126 848 c-63 -194 -117 -362 -120 -373 -4 -17 45 -56 309 -248 l315 -227 314 227 c265 192 314 231 310 248 -3 11 -57 179 -120 373 l-115 352 -389 0 -389 0 -115 -352z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

     /**
      * Single-path builder with equal divisors of 64. Example: bounds 128 by 64 give fx = 0.2 and
      * fy = 0.1.
      */
     private List buildShape10(RectF bounds) {

        float fx = bounds.width() * 0.1f / 64f;
        float fy = bounds.height() * 0.1f / 64f;
        String svg = "M220 634 c0 -4 13 -21 29 -40 17 -18 35 -50 40 -71 17 -62 13 -71 -17 -36 -53 62 -126 79 -191 45 -100 -50 -108 -195 -15 -253 37 -22 94 -29 133 -15 l23 8 -23 -32 c-32 -42 -33 -126 -3 -166 37 -50 72 -69 124 -69 55 0 91 21 128 76 30 42 26 115 -7 160 -25 33 -25 33 17 18 68 -24 164 33 178 107 21 113 -67 201 -182 180 -23 -5 -49 -22 -75 -49 l-41 -41 7 39 c9 49 27 84 54 109 12 11 21 23 21 28 0 4 -45 8 -100 8 -55 0 -100 -3 -100 -6z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Single-path builder with divisors 108 and 128. Example: bounds 216 by 128 give fx = 0.2 and
     * fy = 0.1.
     */
    private List buildShape11(RectF bounds) {

        float fx = bounds.width() * 0.1f / 108f;
        float fy = bounds.height() * 0.1f / 128f;
        String svg = "M228 1266 c-64 -19 -103 -49 -121 -95 -21 -51 -8 -99 38 -139 28 -25 32 -33 22 -46 -10 -14 -17 -14 -43 -5 -17 7 -42 9 -57 5 -84 -21 -85 -202 -2 -336 26 -42 55 -158 55 -220 0 -105 45 -215 121 -295 152 -161 404 -178 572 -41 113 92 160 189 161 331 1 50 5 95 8 101 4 6 14 36 22 65 8 30 27 83 42 119 35 82 41 218 11 263 -23 35 -58 43 -98 23 -26 -13 -34 -14 -41 -4 -5 8 -1 19 10 28 63 54 79 118 42 177 -58 95 -263 110 -384 28 -35 -24 -40 -25 -56 -10 -54 49 -215 76 -302 51z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Builds one rounded rectangle over the whole bounds. The radius is half the shorter side
     * times px * 5%, found the same way as the chamfer in buildBeveledRect. Example: 200 by 100
     * with px 4 gives radius 50 * 0.2 = 10.
     */
    private List buildRoundRect(RectF bounds, int px) {
        
        List result = new ArrayList();
        float radius;
        
        if (bounds.height() / 2f > (bounds.width() < bounds.height() ? bounds.width() / 2f : bounds.height() / 2f)) {
            radius = (bounds.width() < bounds.height() ? bounds.width() / 2f : bounds.height() / 2f) * (px * 5f / 100f);
        } else {
            radius = bounds.height() / 2f * (px * 5f / 100f);
        }

        Path path = new Path();
        
        // The rectangle is copied, so the caller's bounds are not tied to the path.
        RectF rect = new RectF(bounds);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        result.add(path);
        
        return result;
        
    }

    /**
     * Maps a border subtype to a list of outline paths. Types 0 to 3 are drawn here in bounds
     * coordinates, and the others delegate to the builders. value reaches only types 8 and 9,
     * where it is the inset.
     */
    private List buildShapeByType(RectF bounds, int itemType, int value) {
        
        // Starts as an empty list, so an unlisted type returns no paths and drawSpecialBorder
        // draws nothing along an outline.
        List result = new ArrayList();
        Path path = new Path();
        float cd;
        float chamfer;
        
        switch (itemType) {
            case 0:
                // Radii of half the width and height turn the rectangle into an ellipse.
                path.addRoundRect(bounds, bounds.width() / 2f, bounds.height() / 2f, Path.Direction.CW);
                result.add(path);
                break;
            case 1:
                // Six points: peaks at the middle of the top and bottom edges, with vertical sides
                // between a quarter and three quarters of the height.
                cd = bounds.width() / 2f;
                chamfer = bounds.height() / 4f;
                path.moveTo(bounds.left, bounds.top + chamfer);
                path.lineTo(bounds.left + cd, bounds.top);
                path.lineTo(bounds.right, bounds.top + chamfer);
                path.lineTo(bounds.right, bounds.bottom - chamfer);
                path.lineTo(bounds.left + cd, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom - chamfer);
                path.lineTo(bounds.left, bounds.top + chamfer);
                path.close();
                result.add(path);
                break;
            case 2:
                // Four points at the middle of each edge form a diamond.
                cd = bounds.width() / 2f;
                chamfer = bounds.height() / 2f;
                path.moveTo(bounds.left, bounds.top + chamfer);
                path.lineTo(bounds.left + cd, bounds.top);
                path.lineTo(bounds.right, bounds.top + chamfer);
                path.lineTo(bounds.left + cd, bounds.bottom);
                path.close();
                result.add(path);
                break;
            case 3:
                // A triangle with its apex at the middle of the top edge and its base along the
                // bottom. drawSpecialBorder's subtype 3 inset depends on this layout.
                cd = bounds.width() / 2f;
                path.moveTo(bounds.left + cd, bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom);
                path.close();
                result.add(path);
                break;
            case 5:
                result = buildShape5(bounds);
                break;
            case 6:
                result = buildShape6(bounds);
                break;
            case 4:
                result = buildShape4(bounds);
                break;
            case 7:
                result = buildShape7(bounds);
                break;
            case 8:
                result = buildRoundRectCells(bounds, value);
                break;
            case 9:
                result = buildRoundRectStrips(bounds, value);
                break;
            case 10:
                result = buildShape10(bounds);
                break;
            case 11:
                result = buildShape11(bounds);
                break;
            case 12:
                result = buildShape12(bounds);
                break;
            case 13:
                result = buildShape13(bounds);
                break;
            case 14:
                result = buildShape14(bounds);
                break;
            case 15:
                result = buildShape15(bounds);
                break;
            case 16:
                result = buildShape16(bounds);
                break;
            case 17:
                result = buildShape17(bounds);
                break;
            case 18:
                result = buildShape18(bounds);
                break;
        }
        
        return result;
        
    }

     /**
      * Single-path builder with equal divisors of 113. Example: bounds 226 by 113 give fx = 0.2
      * and fy = 0.1.
      */
     private List buildShape6(RectF bounds) {

        float fx = bounds.width() * 0.1f / 113f;
        float fy = bounds.height() * 0.1f / 113f;
        String svg = "M103 1108 c-39 -19 -50 -65 -72 -294 -25 -264 -26 -296 -6 -334 25 -49 60 -60 185 -60 128 0 158 -9 223 -69 51 -48 64 -83 76 -213 8 -82 12 -94 35 -115 116 -100 244 121 193 335 l-14 62 136 0 c155 0 203 10 243 50 32 33 37 74 12 126 -14 30 -14 35 0 56 25 35 20 82 -11 119 -23 28 -27 40 -25 79 3 42 0 50 -28 73 -17 15 -35 27 -40 27 -5 0 -6 16 -3 35 8 53 -14 94 -61 116 -36 16 -69 19 -278 19 -211 0 -243 -2 -286 -19 -48 -19 -49 -19 -78 0 -22 14 -46 19 -104 18 -41 0 -85 -5 -97 -11z";
        List result = new ArrayList();
        SvgPathBuilder builder = new SvgPathBuilder();
        Path path = builder.build(svg, bounds.left, bounds.top, fx, fy);
        result.add(path);
        
        return result;
        
    }

    /**
     * Writes one static frame at the target size and sets the item's frame count to 1. It returns
     * false without writing when loading fails or a stop is pending.
     */
    private boolean saveStaticImage(ContentModel item, String saveDir, String baseName) {
        
        android.graphics.Bitmap bitmap = BitmapUtils.loadBitmap(item.getPath(), partition.getContext(), item.getType());
        
        if (bitmap == null) return false;
        
        if (stopped) return false;
        
        // Scale mode 2 tiles the image over the target. At heights of 64 or less, the source is
        // first shrunk to two thirds. Example: 90 by 60 becomes 60 by 40 before tiling.
        if (item.getScale() == 2) {
            if (height <= 64) {
                bitmap = BitmapUtils2.scaleToSize(bitmap, bitmap.getWidth() * 2 / 3, bitmap.getHeight() * 2 / 3);
                bitmap = BitmapUtils2.tileToSize(bitmap, width, height);
            } else {
                bitmap = BitmapUtils2.tileToSize(bitmap, width, height);
            }
        } else {
            // Other scale modes fit the image into the target, also applying the item's rotation.
            bitmap = BitmapUtils2.fitInto(bitmap, width, height, item.getRotate(), item.getScale());
        }

        // Frame index 0 is the only file for a static item, which matches the frame count of 1.
        BitmapUtils.saveBitmap(saveDir, bitmap, baseName, 0);
        item.setFrameNumber(1);
        
        return true;
        
    }

    /**
     * Routes an item by file type: 0 to the GIF decoder, 2 to the static path. Any other file type
     * writes nothing and returns false, so it does not count toward rewriting the content JSON.
     */
    private boolean saveContentByType(ContentModel item, String destinationDir, String baseName) {
        
        if (stopped) return false;

        boolean saved = false;

        switch (item.getFileType()) {
            case 0:
                saved = saveGifContent(item, destinationDir, baseName);
                break;
            case 2:
                saved = saveStaticImage(item, destinationDir, baseName);
                break;
        }
        
        return saved;
        
    }

    /**
     * Kept as a field so setStopped, called from another thread, can reach the decoder while read
     * is running.
     */
    GifDecoder gifDecoder = null;
    
    /**
     * Decodes a GIF into numbered frame files under outputFolder with the given prefix. aborted is
     * seeded from stopped, so a stop requested earlier still applies. It returns false on a
     * missing stream, an exception or a stop. Only on success is the item's frame count updated.
     */
    private boolean saveGifContent(ContentModel item, String outputFolder, String baseName) {
        
        try {

            gifDecoder = new GifDecoder();
            gifDecoder.aborted = stopped;
            gifDecoder.keepFrames = false;
            gifDecoder.quality = width;
            gifDecoder.sampleSize = height;
            gifDecoder.outputPath = outputFolder;
            gifDecoder.fileIndexOffset = 0;
            gifDecoder.fileNamePrefix = baseName;
            gifDecoder.maxFrames = 1000;
            gifDecoder.disposalMethod = item.getScale();
            
            InputStream is = BitmapUtils.openStream(item.getPath(), partition.context, item.getType());
            
            // A missing stream returns before any frames are written, leaving the item's frame
            // number unchanged.
            if (is == null) return false;

            gifDecoder.read(is);
            
            // A stop during decoding makes the item count as not written, even if some frames were
            // already saved.
            if (stopped) return false;
            
        } catch(Exception ex) {
            
            Logger.logInfo(ex.getMessage());
            return false;
            
        }

        // The frame count is stored on the item, and the caller serializes it back into the
        // model's content JSON.
        item.setFrameNumber(gifDecoder.getFrameCount());

        return true;
        
    }

    /**
     * Draws the border image along a shape outline into one full-size frame saved at index 0.
     * rectF is the centre line of the strip, inset by half the image height. innerRectF, inset by
     * the full height, is cleared to transparency. Example: 200 by 100 with a 10-pixel image gives
     * (5, 5, 195, 95) and (10, 10, 190, 90).
     */
    private void drawSpecialBorder(String baseName, android.graphics.Bitmap border) {

        android.graphics.RectF rectF = new android.graphics.RectF(border.getHeight() / 2f, border.getHeight() / 2f, width - border.getHeight() / 2f, height - border.getHeight() / 2f);
        List<Path> borderShapes = new ArrayList<>();
        android.graphics.RectF innerRectF = new android.graphics.RectF(border.getHeight(), border.getHeight(), width - border.getHeight(), height - border.getHeight());
        List<Path> innerShapes = new ArrayList<>();
        int spType = partition.getModel().getSpecialBorderSubType();
        int spTypeB = partition.getModel().getSpecialBorderType();

        // Type 0 uses rounded rectangles, 1 beveled ones and 2 the subtype shapes. Any other type
        // leaves both lists empty, so the saved frame is plain black.
        switch (spTypeB) {
            case 0:
                borderShapes = buildRoundRect(rectF, spType);
                innerShapes = buildRoundRect(innerRectF, spType);
                break;
            case 1:
                borderShapes = buildBeveledRect(rectF, spType);
                innerShapes = buildBeveledRect(innerRectF, spType);
                break;
            case 2:
                // For the triangle, a border thicker than 1 pixel needs a smaller box, so the
                // strip along the slanted sides stays inside the partition.
                if (partition.getModel().getSpecialBorderSubType() == 3) {

                    int borderSize = border.getHeight();

                    if (borderSize > 1) {

                        // Shrink the triangle so that its slanted sides stay inside the partition
                        double ra1 = Math.atan(innerRectF.height() * 2f / innerRectF.width()) / 2f;
                        float cutInset = borderSize;
                        float tt = (float) Math.tan(ra1);
                        float ba = cutInset / tt;
                        float bb = (float) Math.sqrt(borderSize * borderSize + borderSize * borderSize);
                        android.graphics.RectF innerLimit1 = new android.graphics.RectF(ba, bb, width - ba, height - borderSize);

                        innerShapes = buildShapeByType(innerLimit1, spType, borderSize);

                        ra1 = Math.atan(rectF.height() * 2f / rectF.width()) / 2f;
                        // The centre-line pass uses half the thickness, truncated to an int.
                        // Example: 10 gives 5, and 7 gives 3.
                        int half = (int) (border.getHeight() / 2f);
                        cutInset = half * 1f;
                        tt = (float) Math.tan(ra1);
                        ba = cutInset / tt;
                        bb = (float) Math.sqrt(cutInset * cutInset + cutInset * cutInset);
                        android.graphics.RectF outerRectF2 = new android.graphics.RectF(ba, bb, width - ba, height - half);

                        borderShapes = buildShapeByType(outerRectF2, spType, half);

                    } else {

                        // At thickness 1 or less, no inset is needed, and the plain rectangles are
                        // used.
                        innerShapes = buildShapeByType(innerRectF, spType, borderSize);
                        borderShapes = buildShapeByType(rectF, spType, borderSize);

                    }

                } else if (partition.getModel().getSpecialBorderSubType() == 8) {

                    // Subtypes 8 and 9 get full bounds from the origin, because their builders
                    // place shapes from 0 and take the thickness as the inset. Half the thickness
                    // is used for the centre line and the full thickness for the cleared area.
                    borderShapes = buildShapeByType(new RectF(0, 0, width, height), 8, border.getHeight() / 2);
                    innerShapes = buildShapeByType(new RectF(0, 0, width, height), 8, border.getHeight());

                } else if (partition.getModel().getSpecialBorderSubType() == 9) {

                    borderShapes = buildShapeByType(new RectF(0, 0, width, height), 9, border.getHeight() / 2);
                    innerShapes = buildShapeByType(new RectF(0, 0, width, height), 9, border.getHeight());

                } else {

                    // The remaining subtypes pass the full image height as value, which only types
                    // 8 and 9 read.
                    borderShapes = buildShapeByType(rectF, spType, border.getHeight());
                    innerShapes = buildShapeByType(innerRectF, spType, border.getHeight());

                }
                break;
        }

        if (stopped) return;
        
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(width, height, AppConst.BITMAP_CONFIG);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        // The frame starts opaque black. Clearing the inner shapes then leaves the black only
        // around them.
        canvas.drawColor(android.graphics.Color.BLACK);

        float[] pos1, pos2, tan;

        pos1 = new float[2];
        pos2 = new float[2];
        tan = new float[2];

        android.graphics.Matrix matrix = new android.graphics.Matrix();
        android.graphics.Paint paint1 = new android.graphics.Paint();
        android.graphics.Paint paint2 = new android.graphics.Paint();

        // With DST_IN and a fully transparent colour, the pixels under each inner path lose their
        // alpha and become transparent.
        paint1.setColor(0x00000000);
        paint1.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));

        // Clear the inner area of each shape
        for (int i = 0; i < innerShapes.size(); i++) {
            
            if (stopped) return;
            
            canvas.drawPath(innerShapes.get(i), paint1);
            
        }

        // Lay the border image along each outline in rotated pieces
        for (int i = 0; i < innerShapes.size(); i++) {
            
            if (stopped) return;
            
            // Each outline is sampled every 4 units. The chord between samples sets the width of
            // the next image slice, and sp advances by that width, so the image pattern runs on
            // along the outline and wraps through cropWrapped.
            Path path = borderShapes.get(i);
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float length = pathMeasure.getLength();
            pathMeasure.getPosTan(0, pos1, tan);
            int sp = 0;
            float step = 4f;

            for (float s = step; s < length; s += step) {
                
                if (stopped) return;
                
                pathMeasure.getPosTan(s, pos2, tan);
                double dis = Math.sqrt(Math.pow(pos2[0] - pos1[0], 2) + Math.pow(pos2[1] - pos1[1], 2));
                int w = (int) dis;

                // A chord shorter than one pixel truncates to 0 and is skipped without moving
                // pos1, so the next chord is measured from the same point.
                if (w == 0) continue;

                android.graphics.Bitmap img = cropWrapped(border, sp, w, paint2);
                sp += w;
                matrix.reset();
                // The slice is rotated to the tangent at the sample point and centred on it.
                // Example: tangent (0, 1) gives 90 degrees, turning the slice to run down the
                // outline.
                float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
                matrix.postRotate(degrees, img.getWidth() / 2f, img.getHeight() / 2f);
                matrix.postTranslate(pos2[0] - img.getWidth() / 2f, pos2[1] - img.getHeight() / 2f);
                canvas.drawBitmap(img, matrix, paint2);
                pos1[0] = pos2[0];
                pos1[1] = pos2[1];
                
            }
            
        }
        
        if (stopped) return;

        // Index 0 under borderPath belongs to the special frame. The callers number their other
        // border images around it.
        BitmapUtils.saveBitmap(borderPath, out, baseName, 0);

    }

    /**
     * Delegates one background item to the effect writer. regenerateBackground must create the
     * writer before calling this.
     */
    private boolean saveCoolItem(ContentModel item, String baseName, Context context) {
        
        if (stopped) return false;
        
        return coolBackgroundRenderer.writeFramesForModel(item, baseName, context);
        
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Clearing the flag only updates the field. Setting it also forwards the stop into the decoder
     * and effect writer that may be running, so work inside them can end early.
     */
    public void setStopped(boolean stopped) {
        
        this.stopped = stopped;
        
        if (!stopped) return;
        
        if (gifDecoder != null) gifDecoder.aborted = stopped;
        if (coolBackgroundRenderer != null) coolBackgroundRenderer.setCancelled(stopped);
        
    }

    /**
     * All generation runs on this thread, and nothing is returned to the starter. isFinished and
     * isStopped report the outcome.
     */
    @Override
    public void run() {

        generate();

    }

    /**
     * Rebuilds the background frame files from the model's JSON item list, writing into a freshly
     * cleared directory. Item type 0 goes to the effect writer, and types 1 and 2 go through
     * saveContentByType. Other types are skipped. If any item was written, the items, with their
     * updated frame counts, are serialized back into the model.
     */
    protected void regenerateBackground() {

        Logger.logInfo("----重新生成背景:----");

        backgroundPath = partition.getRootDir() + File.separator + "background" + File.separator + "bitmap";

        // Old frames are deleted first, so a disabled or empty background leaves no stale files
        // behind.
        FileHelper.deleteRecursively(new File(backgroundPath));

        if (partition.getModel().getCoolBackgroundContent().isEmpty()) {

            // Empty content also clears the partition's parsed list. A disabled flag, in the next
            // check, returns without touching that list.
            partition.setBackgroundContent(null);
            return;

        }

        if (!partition.getModel().getCoolBackgroundFlag()) {

            return;

        }

        if (stopped) return;

        String content = partition.getModel().getCoolBackgroundContent();

        if (content.isEmpty()) return;

        boolean wrote = false;

        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<ContentModel> items = gson.fromJson(content, new com.google.gson.reflect.TypeToken<List<ContentModel>>() {
        }.getType());

        // The partition receives the parsed list before any frames are written. Frame counts set
        // on these items during the loop are also what gets serialized afterwards.
        partition.setBackgroundContent(items);

        for (ContentModel item : items) {

            if (stopped) return;

            // File prefix is B, then the partition ID, then the item's order. Example: partition
            // 3, order 2 gives "B3_2_".
            String baseName = "B" + partition.getModel().getPartitionID() + "_" + item.getOrderBy() + "_";

            switch (item.getType()) {
                case 0:
                    if (coolBackgroundRenderer == null) {
                        // The writer is built with the current target size, which for this step is
                        // still the inner size, plus the model's gray level and the background
                        // directory.
                        coolBackgroundRenderer = new EffectFrameWriter(width, height, partition.getModel().getGrayLevel(), backgroundPath);
                        coolBackgroundRenderer.setCancelled(stopped);
                    }
                    // The OR keeps wrote true once any item succeeds, even if later items fail.
                    wrote |= saveCoolItem(item, baseName, partition.getContext());
                    break;
                case 1:
                case 2:
                    wrote |= saveContentByType(item, backgroundPath, baseName);
                    break;
            }

        }

        // The JSON is rewritten only when something was saved, so the model keeps its old content
        // string when every item failed.
        if (wrote) {

            content = gson.toJson(items, new com.google.gson.reflect.TypeToken<List<ContentModel>>() {
            }.getType());
            partition.getModel().setCoolBackgroundContent(content);

        }

    }

    /**
     * Rebuilds the border image set and stores the number of images in the model. Effects 6 to 8
     * produce one image per palette colour, or four rotations per colour when there is no special
     * border. Other effects produce a single recoloured image. A special border puts its traced
     * frame at index 0.
     */
    protected void regenerateBorder() {

        Logger.logInfo("----重新生成边框:----");

        borderPath = partition.getRootDir() + File.separator + "border" + File.separator + "bitmap";

        // The directory is cleared before the flag check, so a disabled border ends up with no
        // files.
        FileHelper.deleteRecursively(new File(borderPath));

        if (!partition.getModel().getBorderFlag()) {

            return;

        }
        
        if (stopped) return;

        String path = BitmapUtils.getResourcePath(partition.getModel().getBorderName(), partition.getContext());
        android.graphics.Bitmap img = BitmapUtils.loadBitmap(path, partition.getContext(), 1);

        if (img == null) return;

        // All border files share the prefix R followed by the partition ID, and are told apart
        // only by index.
        String baseName = "R" + partition.getModel().getPartitionID() + "_";

        int k = 0;
        int colorIndex = 0;

        // Effects 6 to 8 build a palette from the image so each colour can be saved as its own
        // remapped image.
        if (partition.getModel().getBorderEffectsIndex() >= 6 && partition.getModel().getBorderEffectsIndex() <= 8) {

            ColorQuantizer colorQuantizer = new ColorQuantizer();
            colorQuantizer.buildPalette(img);

            // A palette of at most 7 colours is extended with six fixed colours: red, green, blue,
            // yellow, magenta and cyan.
            if (colorQuantizer.getColorCount() <= 7) {

                int customColor = android.graphics.Color.RED;
                colorQuantizer.addColor(customColor);

                customColor = android.graphics.Color.GREEN;
                colorQuantizer.addColor(customColor);

                customColor = android.graphics.Color.BLUE;
                colorQuantizer.addColor(customColor);

                customColor = android.graphics.Color.rgb(255, 255, 0);
                colorQuantizer.addColor(customColor);

                customColor = android.graphics.Color.rgb(255, 0, 255);
                colorQuantizer.addColor(customColor);

                customColor = android.graphics.Color.rgb(0, 255, 255);
                colorQuantizer.addColor(customColor);

            }
            
            if (stopped) return;

            if (partition.getModel().getSpecialBorderFlag()) {

                if (stopped) return;

                drawSpecialBorder(baseName, img);

                if (stopped) return;

                // Remapped images go at indices starting from 1, because the special frame took 0.
                for (k = 0; k < colorQuantizer.getColorCount(); k++) {
                    
                    if (stopped) return;

                    android.graphics.Bitmap newImg = colorQuantizer.remapBitmap(img, k);

                    BitmapUtils.saveBitmap(borderPath, newImg, baseName, k + 1);
                    newImg.recycle();

                }

                // Index 0 holds the special border image
                k++;

            } else {

                k = 0;

                // Each colour gives four images at consecutive indices: unrotated, then one, two
                // and three quarter turns. Example: 3 colours give indices 0 to 11 and a count of
                // 12.
                for (colorIndex = 0; colorIndex < colorQuantizer.getColorCount(); colorIndex++) {

                    if (stopped) return;

                    android.graphics.Bitmap newImg = colorQuantizer.remapBitmap(img, colorIndex);

                    BitmapUtils.saveBitmap(borderPath, newImg, baseName, k++);
                    
                    if (stopped) return;

                    android.graphics.Bitmap rotate = BitmapUtils2.rotateByQuarterTurns(newImg, 1);
                    BitmapUtils.saveBitmap(borderPath, rotate, baseName, k++);
                    rotate.recycle();
                    
                    if (stopped) return;

                    rotate = BitmapUtils2.rotateByQuarterTurns(newImg, 2);
                    BitmapUtils.saveBitmap(borderPath, rotate, baseName, k++);
                    rotate.recycle();
                    
                    if (stopped) return;

                    rotate = BitmapUtils2.rotateByQuarterTurns(newImg, 3);
                    BitmapUtils.saveBitmap(borderPath, rotate, baseName, k++);
                    rotate.recycle();
                    
                    newImg.recycle();

                }

            }

            // Both branches leave k equal to the number of images written, and that number is
            // stored as the border image count.
            partition.getModel().setBorderImgNum(k);

        } else {

            // Border type 1 recolours the image by replacing pure red pixels with the model's
            // colour. The replacement is skipped when that colour is red itself.
            if (partition.getModel().getBorderType() == 1) {

                int color = (int) partition.getModel().getBorderColorRGB();

                if (color != android.graphics.Color.RED) {
                    img = BitmapUtils2.replacePixelsMatching(img, android.graphics.Color.RED, color);
                }

            }
            
            if (stopped) return;

            if (partition.getModel().getSpecialBorderFlag()) {

                // The special frame goes to index 0 and the plain image to index 1, giving a count
                // of 2.
                drawSpecialBorder(baseName, img);

                BitmapUtils.saveBitmap(borderPath, img, baseName, 1);

                partition.getModel().setBorderImgNum(2);

            } else {

                // Without a special border, the image and its 90, 180 and 270 degree rotations are
                // saved at indices 0 to 3.
                BitmapUtils.saveBitmap(borderPath, img, baseName, 0);
                
                if (stopped) return;

                android.graphics.Bitmap rotate = BitmapUtils2.rotateByDegrees(img, 90.0f);
                BitmapUtils.saveBitmap(borderPath, rotate, baseName, 1);
                rotate.recycle();
                
                if (stopped) return;

                rotate = BitmapUtils2.rotateByDegrees(img, 180.0f);
                BitmapUtils.saveBitmap(borderPath, rotate, baseName, 2);
                
                if (stopped) return;

                rotate = BitmapUtils2.rotateByDegrees(img, 270.0f);
                BitmapUtils.saveBitmap(borderPath, rotate, baseName, 3);

                partition.getModel().setBorderImgNum(4);

            }

        }

    }

    /**
     * Rebuilds the foreground frame files from the model's JSON item list, in the same way as the
     * background but with every item routed by file type through saveContentByType. It runs after
     * generate has switched the target size to the model size. The content JSON is rewritten only
     * if at least one item saved.
     */
    protected void regenerateForeground() {

        Logger.logInfo("----重新生成前景:----");

        foregroundPath = partition.getRootDir() + File.separator + "foreground" + File.separator + "bitmap";

        // As with the background, old files are deleted before any early return, so a disabled
        // foreground leaves its directory empty.
        FileHelper.deleteRecursively(new File(foregroundPath));

        if (partition.getModel().getForegroundContent().isEmpty()) {

            partition.setForegroundContent(null);
            return;

        }

        if (!partition.getModel().getForegroundFlag()) {

            return;

        }

        if (stopped) return;
        
        String content = partition.getModel().getForegroundContent();
        
        if (content.isEmpty()) return;

        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<ContentModel> items = gson.fromJson(content, new com.google.gson.reflect.TypeToken<List<ContentModel>>() {
        }.getType());
        
        // A JSON null or an empty array ends the step before the partition's list is replaced.
        if (items == null) return;
        if (items.size() == 0) return;
        
        partition.setForegroundContent(items);

        boolean wrote = false;

        for (ContentModel item : items) {

            if (stopped) return;

            // Prefix is F, then the partition ID, then the item order. Example: partition 3, order
            // 1 gives "F3_1_".
            String baseName = "F" + partition.getModel().getPartitionID() + "_" + item.getOrderBy() + "_";

            wrote |= saveContentByType(item, foregroundPath, baseName);

        }

        if (wrote) {

            content = gson.toJson(items, new com.google.gson.reflect.TypeToken<List<ContentModel>>() {
            }.getType());
            partition.getModel().setForegroundContent(content);

        }

    }

}
