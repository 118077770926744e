/*
 * Draws a zoomable, pannable grid of rows and columns with numbered header strips along the top
 * and left edges, and lets taps record numbered cells in it. One Matrix holds the content's scale
 * and translation; cell drawing, header layout and tap hit-testing all read their offsets and
 * scale from it, while dragging, pinching and the snap-back animation change it. Each touch event
 * goes through the scale and gesture detectors first; a confirmed single tap finds the grid
 * position under the finger and either selects the cell stored there or reports the empty position
 * to the registered TableListener. Cells live in one list in insertion order, and a running setNo
 * counter supplies the value stamped on each new cell. setData must run before the first draw,
 * because initialize creates the text paint and font metrics that drawing uses.
 */
package com.fk189.fkplayer.view.user.OutputExchange;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;

import com.fk189.fkplayer.model.OutputExchangeCell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The content origin (row 0, column 0) sits at the matrix translation, so every on-screen position
 * is content position times matrix scale plus that translation.
 */
public class OutputExchangeTable extends View {

    /**
     * True once any event of the current gesture has more than one pointer; cleared on
     * ACTION_DOWN. While set, dragging does not pan and lifting does not snap.
     */
    private boolean multiTouch;

    Matrix cellMatrix;
    /**
     * Scratch array of nine values refilled by each of the four matrix getters below on every
     * call.
     */
    float[] matrixValues;

    private float currentScale;

    /**
     * Where the current gesture started; movement is measured against it for the 10 px drag
     * threshold.
     */
    private int downX, downY;

    /**
     * Position of the previous touch event; a pan moves the content by the difference from it.
     */
    int lastTouchX, lastTouchY;

    /**
     * Pivot of the current pinch, taken from the first scale event and held until the gesture
     * ends.
     */
    float focusY;
    float focusX;

    /**
     * True from the first onScale call until onScaleEnd; blocks panning so a pinch does not also
     * drag the grid.
     */
    boolean scaling;
    boolean firstScaleEvent;
    /**
     * Extra vertical offset added to the initial translation in initialize; set to 1 by every
     * constructor.
     */
    int originY;

    /**
     * Set by a confirmed single tap and cleared at the end of every onTouchEvent call.
     */
    boolean tapped;

    /**
     * Unscaled cell size in whole pixels, used by hit-testing and headers; drawCells uses the
     * float base sizes instead.
     */
    private int cellWidth, cellHeight;

    /**
     * Unscaled cell size in pixels, 150 by 90 from every constructor.
     */
    private float cellBaseWidth, cellBaseHeight;

    /**
     * Size of the row-header column and column-header strip, 20 times the display density.
     */
    int headerWidth, headerHeight;

    /**
     * Ratio of base size to whole-pixel size; with the 150 by 90 base both come out as 1.
     */
    float baseScaleX;
    float baseScaleY;

    int columnCount, rowCount;

    /**
     * Value that addCell stamps on the next new cell; starts at 1.
     */
    private int setNo;

    RectF cellBounds;

    ArrayList rowLabels;
    ArrayList columnLabels;

    Paint textPaint;

    private TableListener listener;

    /**
     * OutputExchangeCell objects, each with a row, column and value. List order matters:
     * undoLastCell removes the last entry and findCell returns the first match.
     */
    List cells;

    /**
     * Cell drawn with the highlight colour, and the one compared against when a tap lands on an
     * existing cell.
     */
    OutputExchangeCell selectedCell;

    Paint highlightPaint;

    /**
     * Callbacks from selectCell when a tap lands on the grid.
     */
    public interface TableListener {

        /**
         * Called for a tap on a grid position with no stored cell; the cell argument is then null.
         */
        void onCellTapped(OutputExchangeCell cell, int row, int column);
        /**
         * Called when the tapped position holds the cell that is already selected.
         */
        void onCellReselected(OutputExchangeCell cell);
    }

    /**
     * Unscaled size of the whole grid, including the one-pixel gaps between cells but not the
     * headers.
     */
    int contentWidth;
    int contentHeight;

    float narrowDigitWidth;
    float wideDigitWidth;
    int minWidth;
    Paint.FontMetrics fontMetrics;
    int columnGap;

    int rowGap;

    /**
     * Maps content coordinates to view coordinates. Every scale change is a uniform postScale, so
     * its X and Y scale stay equal.
     */
    Matrix matrix;

    ScaleGestureDetector scaleDetector;

    GestureDetector gestureDetector;

    /**
     * Animator for the current snap-back glide; kept so a later glide or a pan can cancel it.
     */
    ValueAnimator moveAnimator;

    /**
     * Interpolates between two Points for the snap-back animator.
     */
    class PointEvaluator implements TypeEvaluator
    {

        public Object evaluate(float fraction, Object startValue, Object endValue)
        {
            Point ps = (Point) startValue;
            Point pe = (Point) endValue;

            // Linear step truncated to whole pixels: from (0,0) to (100,50) at fraction 0.5 this
            // gives (50,25).
            int px = (int)(ps.x + (pe.x-ps.x) * fraction);
            int py = (int)(ps.y + (pe.y-ps.y) * fraction);

            return new Point(px, py);
        }
    }

    /**
     * Applies each animated Point as the matrix's new translation.
     */
    class TranslateUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {

        public void onAnimationUpdate(ValueAnimator animation) {
            Point p = (Point) animation.getAnimatedValue();
            translateTo(p);
        }
    }

    /**
     * Each getter refreshes matrixValues from the matrix, so it always reflects the latest
     * transform.
     */
    private float getMatrixScaleX()
    {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float getMatrixScaleY()
    {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_Y];
    }

    private float getTranslateX()
    {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    private float getTranslateY()
    {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    // animates the content back so that it lines up with the headers
    private void snapToBounds()
    {
        // The content size as it appears on screen at the current scale, for comparison with the
        // view's size.
        float contentWidth = this.contentWidth * getMatrixScaleX();
        float contentHeight = this.contentHeight * getMatrixScaleY();

        // Horizontal case. When the scaled content is narrower than the view and sits left of the
        // view's edge, the target puts its left edge at headerWidth + columnGap, just right of the
        // row headers.
        float dx = 0;
        if (contentWidth < getWidth())
        {
            if(getTranslateX() < 0 || getMatrixScaleX() < headerWidth + columnGap){
                if(getTranslateX() < 0){
                    dx = -getTranslateX() + headerWidth + columnGap;
                }else{
                    dx = headerWidth + columnGap - getTranslateX();
                }
            }
        }
        else {

            // Content wider than the view: if it already overflows both edges it stays put. If its
            // right edge has come inside the view, it moves so that edge lands headerWidth +
            // columnGap short of the view's right side; otherwise its left edge moves back to just
            // right of the row headers.
            if (getTranslateX() < 0 && getTranslateX() + contentWidth > getWidth())
                dx = 0;
            else {
                // Example: view width 1000, header 40, gap 1, content 1509 wide at translateX
                // -600. The right edge is at 909, so dx = 1000 - 909 - 41 = 50 and translateX
                // becomes -550.
                if (getTranslateX() + contentWidth < getWidth())
                    dx = getWidth() - (getTranslateX() + contentWidth) - (headerWidth + columnGap);
                else
                    dx = -getTranslateX() + headerWidth + columnGap;
            }

        }

        // Vertical case, mirroring the horizontal one, with columnGap as the spacing under the
        // column headers; when the bottom edge has come inside the view it lands exactly on the
        // view's bottom.
        float dy = 0;
        if (contentHeight < getHeight())
        {
            if(getTranslateY() < 0 || getMatrixScaleY() < headerHeight + columnGap){
                if(getTranslateY() < 0){
                    dy = -getTranslateY() + headerHeight + columnGap;
                }else{
                    dy = headerHeight + columnGap - getTranslateY();
                }
            }
        }
        else
        {

            if (getTranslateY() < 0 && getTranslateY() + contentHeight > getHeight())
                dy = 0;
            else {
                if (getTranslateY() + contentHeight < getHeight())
                    dy = getHeight() - (getTranslateY() + contentHeight);
                else
                    dy = -getTranslateY() + headerHeight + columnGap;
            }
        }

        // Start and target are truncated to whole pixels, since the animator interpolates Points;
        // a target equal to the start still starts a glide that changes nothing.
        Point startP = new Point();
        startP.x = (int)getTranslateX();
        startP.y = (int)getTranslateY();

        Point endP = new Point((int)(startP.x + dx), (int)(startP.y + dy));
        this.animateTo(startP, endP);
    }

    /**
     * Multiplies the argument by the display density; on a density-2 screen toDp(20) returns 40.
     */
    private float toDp(float pixel)
    {
        Resources r = getResources();
        return pixel * r.getDisplayMetrics().density;
    }

    /**
     * Derives all layout values from rowCount, columnCount and the base cell size, and resets the
     * transform to scale 1. setData calls it after changing the grid's dimensions.
     */
    private void initialize()
    {
        // One-pixel spacing between cells, which the content size, hit-testing, headers and
        // drawing all add per column or row.
        columnGap = 1;
        rowGap = 1;
        minWidth = (int)toDp(80);
        cellWidth = (int)cellBaseWidth;
        cellHeight = (int)cellBaseHeight;
        // With the 150 by 90 base, cellWidth and cellHeight are 150 and 90, so both ratios are
        // exactly 1.
        baseScaleX = cellBaseWidth / cellWidth;
        baseScaleY = cellBaseHeight / cellHeight;

        // Example: 4 columns give 4 * 150 + 3 * 1 = 603 pixels; 0 columns give -1.
        contentWidth = columnCount * cellWidth + (columnCount - 1) * columnGap;
        contentHeight = rowCount * cellHeight + (rowCount - 1) * rowGap;

        highlightPaint.setColor(Color.RED);

        headerWidth = (int)toDp(20);
        headerHeight = (int)toDp(20);

        cellBounds = new RectF();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text is 16 pixels per unit of density, so 32 pixels on a density-2 screen.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        narrowDigitWidth = textPaint.measureText("4");
        wideDigitWidth = textPaint.measureText("8");
        fontMetrics = textPaint.getFontMetrics();
        textPaint.setTextAlign(Align.CENTER);

        // Labels are generated again whenever their count differs from rowCount or columnCount,
        // since headers index them up to rowCount - 1 and columnCount - 1.
        if (rowLabels == null) {
            rowLabels = new ArrayList();
        } else if (rowLabels.size() != this.rowCount) {
            rowLabels.clear();
            for (int i = 0; i < this.rowCount; i++) {
                rowLabels.add("" + (i + 1));
            }
        }

        if (columnLabels == null) {
            columnLabels = new ArrayList();
        } else if (columnLabels.size() != this.columnCount) {
            columnLabels.clear();
            for (int i = 0; i < this.columnCount; i++) {
                columnLabels.add("" + (i + 1));
            }
        }

        // A fresh matrix discards any earlier pan or zoom. On a density-2 screen the content
        // starts at (41, 42): header 40 plus gap 1 across, and header 40 plus rowGap 1 plus
        // originY 1 down.
        matrix = new Matrix();
        matrix.postTranslate(headerWidth + columnGap, originY + rowGap + headerHeight);
    }

    /**
     * All three constructors set up the same state and detectors; none calls initialize, which
     * waits for setData.
     */
    public OutputExchangeTable(Context context) {
        super(context);
        this.cells = new ArrayList();
        this.selectedCell = null;
        this.highlightPaint = new Paint();
        this.rowLabels = new ArrayList();
        this.columnLabels = new ArrayList();
        matrix = new Matrix();
        this.firstScaleEvent = true;
        this.originY = 1;
        cellBaseWidth = 150;
        cellBaseHeight = 90;
        this.setNo = 1;
        this.baseScaleX = 1f;
        this.baseScaleY = 1f;
        cellMatrix = new Matrix();
        matrixValues = new float[9];
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            // Each scale event multiplies the current scale by the detector's factor, clamped so
            // the result stays between 0.5 and 3. Example: at scale 2.5 a factor of 1.4 would give
            // 3.5, so it becomes 1.2 and the result is exactly 3.
            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;

                float scale = detector.getScaleFactor();
                if(getMatrixScaleY() * scale > 3)
                    scale = 3.0f / getMatrixScaleY();

                // The pivot is the detector's focus point on the first event of a gesture.
                // It is held until onScaleEnd sets firstScaleEvent again.
                if(firstScaleEvent) {
                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();
                    firstScaleEvent = false;
                }

                if(getMatrixScaleY() * scale < 0.5)
                    scale = 0.5f / getMatrixScaleY();

                // Scales both axes by the same factor about the gesture's first focus point, which
                // keeps the matrix's X and Y scale equal.
                matrix.postScale(scale, scale, focusX, focusY);

                // Starts a snap-back glide on every scale event, cancelling the previous one, so
                // the grid keeps being pulled toward its bounds during the pinch.
                snapToBounds();

                invalidate();
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                firstScaleEvent = true;
            }
        });

        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Hit-tests the tap against every grid position using the same matrix mapping as
            // drawing, then passes the cell found there, or null, to selectCell.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapped = true;

                int x = (int) e.getX();
                int y = (int) e.getY();

                for (int row = 0; row < rowCount; row++) {
                    for (int column = 0; column < columnCount; column++) {
                        // Example at scale 1 with translation (41, 42): column 2 spans x 343 to
                        // 493, since (2 * 150 + 2 * 1) + 41 = 343.
                        int left = (int) ((column * cellWidth + column * columnGap) * getMatrixScaleX() + getTranslateX());
                        int right = (int) (left + cellWidth * getMatrixScaleX());
                        int top = (int) ((row * cellHeight + row * rowGap) * getMatrixScaleY() + getTranslateY());
                        int bottom = (int) (top + cellHeight * getMatrixScaleY());

                        // Bounds are inclusive on both sides, and the break leaves only the column
                        // loop; the row loop goes on.
                        if (x >= left && x <= right && y >= top && y <= bottom) {
                            OutputExchangeCell cell = findCell(row, column);
                            selectCell(cell, row, column);
                            invalidate();
                            break;
                        }
                    }
                }

                // The result of onSingleTapConfirmed is returned to the detector; the view's own
                // onTouchEvent result does not depend on it.
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Same setup as the first constructor, followed by initAttributes.
     */
    public OutputExchangeTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cells = new ArrayList();
        this.selectedCell = null;
        this.highlightPaint = new Paint();
        this.rowLabels = new ArrayList();
        this.columnLabels = new ArrayList();
        matrix = new Matrix();
        this.firstScaleEvent = true;
        this.originY = 1;
        cellBaseWidth = 150;
        cellBaseHeight = 90;
        this.setNo = 1;
        this.baseScaleX = 1f;
        this.baseScaleY = 1f;
        cellMatrix = new Matrix();
        matrixValues = new float[9];
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;

                float scale = detector.getScaleFactor();
                if(getMatrixScaleY() * scale > 3)
                    scale = 3.0f / getMatrixScaleY();

                if(firstScaleEvent) {
                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();
                    firstScaleEvent = false;
                }

                if(getMatrixScaleY() * scale < 0.5)
                    scale = 0.5f / getMatrixScaleY();

                matrix.postScale(scale, scale, focusX, focusY);

                snapToBounds();

                invalidate();
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                firstScaleEvent = true;
            }
        });
        // Tap handling identical to the first constructor's.
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapped = true;

                int x = (int)e.getX();
                int y = (int)e.getY();

                for (int row = 0; row < rowCount; row++)
                    for (int column = 0; column < columnCount; column++) {
                        int left = (int) ((column * cellWidth + column * columnGap) * getMatrixScaleX() + getTranslateX());
                        int right = (int)(left + cellWidth * getMatrixScaleX());
                        int top = (int) ((row * cellHeight + row * rowGap) * getMatrixScaleY() + getTranslateY());
                        int bottom = (int) (top + cellHeight * getMatrixScaleY());

                        if (x >= left && x <= right && y >= top && y <= bottom)
                        {
                            OutputExchangeCell cell = findCell(row, column);
                            selectCell(cell, row, column);
                            invalidate();
                            break;
                        }
                    }

                return super.onSingleTapConfirmed(e);
            }
        });
        this.initAttributes(context, attrs);
    }

    /**
     * Same setup as the second constructor, with a default style attribute passed to View.
     */
    public OutputExchangeTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cells = new ArrayList();
        this.selectedCell = null;
        this.highlightPaint = new Paint();
        this.rowLabels = new ArrayList();
        this.columnLabels = new ArrayList();
        matrix = new Matrix();
        this.firstScaleEvent = true;
        this.originY = 1;
        cellBaseWidth = 150;
        cellBaseHeight = 90;
        this.setNo = 1;
        this.baseScaleX = 1f;
        this.baseScaleY = 1f;
        cellMatrix = new Matrix();
        matrixValues = new float[9];
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;

                float scale = detector.getScaleFactor();
                if(getMatrixScaleY() * scale > 3)
                    scale = 3.0f / getMatrixScaleY();

                if(firstScaleEvent) {
                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();
                    firstScaleEvent = false;
                }

                if(getMatrixScaleY() * scale < 0.5)
                    scale = 0.5f / getMatrixScaleY();

                matrix.postScale(scale, scale, focusX, focusY);

                snapToBounds();

                invalidate();
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                firstScaleEvent = true;
            }
        });
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapped = true;

                int x = (int)e.getX();
                int y = (int)e.getY();

                for (int row = 0; row < rowCount; row++)
                    for (int column = 0; column < columnCount; column++) {
                        int left = (int) ((column * cellWidth + column * columnGap) * getMatrixScaleX() + getTranslateX());
                        int right = (int)(left + cellWidth * getMatrixScaleX());
                        int top = (int) ((row * cellHeight + row * rowGap) * getMatrixScaleY() + getTranslateY());
                        int bottom = (int) (top + cellHeight * getMatrixScaleY());

                        if (x >= left && x <= right && y >= top && y <= bottom)
                        {
                            OutputExchangeCell cell = findCell(row, column);
                            selectCell(cell, row, column);
                            invalidate();
                            break;
                        }
                    }

                return super.onSingleTapConfirmed(e);
            }
        });
        this.initAttributes(context, attrs);

    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * Moves the content so the matrix translation becomes exactly p: postTranslate adds the
     * difference between p and the current translation, whatever the scale.
     */
    private void translateTo(Point p)
    {
        float dx = p.x - getTranslateX();
        float dy = p.y - getTranslateY();
        matrix.postTranslate(dx, dy);

        invalidate();
    }

    private void animateTo(Point pFrom, Point pTo)
    {
        // Glides over 400 ms and slows near the end. A new glide cancels the one still running.
        if (moveAnimator != null)
            moveAnimator.cancel();
        moveAnimator = ValueAnimator.ofObject(new PointEvaluator(), pFrom, pTo);
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        moveAnimator.addUpdateListener(new TranslateUpdateListener());
        moveAnimator.setDuration(400);
        moveAnimator.start();
    }

    /**
     * A tap on a stored cell either reselects it (listener notified, nothing redrawn) or makes it
     * the highlighted cell; a tap on an empty position only notifies the listener. Without a
     * listener, taps on empty positions and reselections do nothing.
     */
    private void selectCell(OutputExchangeCell cell, int row, int column){
        if (cell != null) {
            if (cell == this.selectedCell) {
                if (this.listener != null)
                    this.listener.onCellReselected(cell);
            } else {
                this.selectedCell = cell;
                this.invalidate();
            }
        } else {
            if (this.listener != null)
                this.listener.onCellTapped(cell, row, column);
        }
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getSetNo() {
        return this.setNo;
    }

    /**
     * Removes the newest cell if it lies inside the grid, then selects the new last cell and sets
     * setNo to its value plus one. Example: values 1, 2, 3 become 1, 2 with setNo 3. Returns true
     * when cells remain after removal, or when the last cell lies outside the grid, in which case
     * nothing is removed.
     */
    public boolean undoLastCell() {
        boolean dataChanged = false;

        if (this.cells.size() > 0) {
            OutputExchangeCell lastCell = (OutputExchangeCell)this.cells.get(this.cells.size() - 1);
            if (lastCell.row < rowCount && lastCell.column < columnCount) {
                this.cells.remove(this.cells.size() - 1);
                // With the list emptied, counting restarts at 1, the result stays false, and
                // selectedCell keeps pointing at the removed cell.
                if (this.cells.size() <= 0) {
                    this.setNo = 1;
                } else {
                    this.selectedCell = (OutputExchangeCell)this.cells.get(this.cells.size() - 1);
                    this.setNo = this.selectedCell.value + 1;
                    dataChanged = true;
                }
            } else {
                dataChanged = true;
            }
        }
        else{
            this.setNo = 1;
        }

        this.invalidate();
        return dataChanged;
    }

    /**
     * Records a new cell at row and column carrying the current setNo, selects it and advances the
     * counter; with setNo 3 the cell gets value 3 and setNo becomes 4.
     */
    public void addCell(OutputExchangeCell cell, int row, int column) {
        this.selectedCell = new OutputExchangeCell(row, column, this.setNo);
        this.cells.add(this.selectedCell);
        this.invalidate();
        ++this.setNo;
    }

    /**
     * Draws the visible cells as filled rectangles, then each non-zero stored value centred in its
     * cell, from the matrix's current scale and translation.
     */
    void drawCells(Canvas canvas){
        canvas.save();
        // Clipping to the area right of and below the headers keeps cells scrolled under a header
        // strip from being drawn over it.
        canvas.clipRect(headerWidth, headerHeight, canvas.getWidth(), canvas.getHeight());
        currentScale = getMatrixScaleX();
        float offsetX = getTranslateX();
        float offsetY = getTranslateY();
        float scale = currentScale;

        // draw empty cells
        textPaint.setColor(Color.BLACK);
        float top = 0;
        float left = 0;
        float bottom = 0;
        float right = 0;
        // Cell positions follow the same content-to-view mapping as hit-testing; baseScaleX and
        // baseScaleY are 1 with the default base size.
        for (int row = 0; row < rowCount; row++) {

            top = row * cellBaseHeight * baseScaleY * scale + row * rowGap * scale + offsetY;
            bottom = top + cellBaseHeight * baseScaleY * scale;

            // Rows wholly above or below the view are skipped, as are columns wholly outside it
            // below.
            if (bottom < 0 || top > getHeight())
                continue;

            for (int column = 0; column < columnCount; column++) {
                left = column * cellBaseWidth * baseScaleX * scale + column * columnGap * scale + offsetX;
                right = left + cellBaseWidth * baseScaleX * scale;

                if (right < 0 || left > getWidth())
                    continue;

                cellMatrix.setTranslate(left, top);
                cellMatrix.postScale(baseScaleX, baseScaleY, left, top);
                cellMatrix.postScale(scale, scale, left, top);

                // The selected position is filled with the blue_semi colour, every other position
                // with white.
                if(selectedCell != null && selectedCell.row == row && selectedCell.column == column)
                    highlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_semi));
                else
                    highlightPaint.setColor(Color.WHITE);

                // The fill is inset by 1 pixel at the top-left and 2 at the bottom-right, so a
                // strip of the background colour shows between neighbouring cells.
                canvas.drawRect(left + 1, top + 1, left + (cellBaseWidth * scale) - 2, top + (cellBaseHeight * scale) - 2, highlightPaint);
            }
        }

        // Values are drawn after all fills, so no cell rectangle covers a number.
        for (Object obj : cells) {
            OutputExchangeCell cell = (OutputExchangeCell)obj;
            // Cells with value 0 are stored but show no number.
            if (cell.value == 0) {
                continue;
            }

            top = cell.row * cellBaseHeight * baseScaleY * scale + cell.row * rowGap * scale + offsetY;
            left = cell.column * cellBaseWidth * baseScaleX * scale + cell.column * columnGap * scale + offsetX;

            if (top > bottom || left > right) {
                continue;
            }

            // Baseline that centres the glyphs vertically in the cell. Example: top 42, height 90,
            // font top -30 and bottom 8 give (84 + 90 - 8 + 30) / 2 = 98.
            float tY = (top + top + cellBaseHeight * scale - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText("" + cell.value, left + cellBaseWidth * scale / 2, tY, textPaint);
        }
        canvas.restore();
    }

    /**
     * Draws one outlined box per column in the top strip, aligned with its column by the same x
     * mapping as the cells and labelled from columnLabels.
     */
    void drawColumnHeaders(Canvas canvas){
        int offsetX = (int) getTranslateX();
        float scale = getMatrixScaleX();

        // textPaint is shared with drawCells, which resets only its colour, so this STROKE style
        // also applies to the cell numbers on later frames.
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.arrows));
        textPaint.setStyle(Style.STROKE);
        textPaint.setTextAlign(Align.CENTER);

        // Vertical baseline that centres the label within the strip from 0 to headerHeight.
        float tY = (headerHeight - fontMetrics.bottom - fontMetrics.top) / 2;

        for(int column = 0; column < columnCount; column++) {

            float left = offsetX + (column * cellWidth + column * columnGap) * scale;
            float right = offsetX + (column * cellWidth + columnGap * column + cellWidth) * scale;

            canvas.drawRect(left, 0, right, headerHeight, textPaint);

            float tX = offsetX + (column * cellWidth + columnGap * column) * scale + cellWidth * scale / 2;

            canvas.drawText((String) columnLabels.get(column), tX, tY, textPaint);
        }
    }

    /**
     * Header strips are drawn last, over whatever cells reach them.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.WHITE);
        Paint borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.background_color));
        // Fills the content area with background_color, which shows through the gaps between cell
        // rectangles; the header strips keep the white fill.
        canvas.drawRect(headerWidth, headerHeight, canvas.getWidth(), canvas.getHeight(), borderPaint);


        drawCells(canvas);

        drawRowHeaders(canvas);
        drawColumnHeaders(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Feeds every event to both detectors, then pans on moves past 10 px from the start and snaps
     * back when such a drag ends. Always returns true, so the view keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int y = (int)event.getY();
        int x = (int)event.getX();

        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // Once a second pointer appears, the flag stays set until the next ACTION_DOWN.
        if(event.getPointerCount() > 1)
            multiTouch = true;

        switch (event.getAction()) {
            // A new gesture clears the multi-touch flag and records its start point for the drag
            // threshold.
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                downX = x;
                downY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {

                if (scaling || tapped)
                    break;

                // Only movement more than 10 px from the start pans, and each step uses the change
                // since the previous event. Example: down at x 100, moves to 105 then 112; the
                // first is ignored and the second pans by 112 - 105 = 7.
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                if (dx > 10 || dy > 10) {
                    if (!multiTouch) {
                        // A pan stops a glide still running, so the content follows the finger.
                        if (moveAnimator != null)
                            moveAnimator.cancel();

                        int deltaX = x - lastTouchX;
                        int deltaY = y - lastTouchY;

                        matrix.postTranslate(deltaX, deltaY);

                        invalidate();
                    }
                }
                break;
            }
            // A drag past the threshold by one finger ends with a snap-back glide; a tap or a
            // pinch does not start one here.
            case MotionEvent.ACTION_UP: {
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                if (dx > 10 || dy > 10) {
                    if (!multiTouch) {
                        snapToBounds();
                    }
                }

                break;
            }
        }

        // Runs after every event, so a pan step is skipped only when a tap was confirmed since the
        // previous event.
        tapped = false;
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    /**
     * Draws one outlined box per row in the left column, aligned with its row by the same y
     * mapping as the cells and labelled from rowLabels.
     */
    void drawRowHeaders(Canvas canvas){
        int offsetY = (int) getTranslateY();
        float scale = getMatrixScaleY();

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.arrows));
        textPaint.setStyle(Style.STROKE);
        textPaint.setTextAlign(Align.CENTER);

        for (int i = 0; i < rowCount; i++) {
            RectF rect = new RectF();
            rect.left = 0;
            rect.right = headerWidth;
            rect.top = offsetY + (i * cellHeight + i * rowGap) * scale;
            rect.bottom = offsetY + (i * cellHeight + rowGap * i + cellHeight) * scale;
            canvas.drawRect(rect, textPaint);

            float tX = headerWidth / 2;

            // Vertical baseline that centres the label between the row's top and bottom.
            float tY = (rect.top + rect.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText((String)rowLabels.get(i), tX, tY, textPaint);
        }
    }

    /**
     * Advances the counter without adding a cell, so the next addCell skips a value.
     */
    public void nextSetNo() {
        ++this.setNo;
    }

    /**
     * Linear scan in list order; returns the first cell at the position, or null when there is
     * none or the list is empty.
     */
    public OutputExchangeCell findCell(int row, int column) {
        Iterator iterator = this.cells.iterator();

        OutputExchangeCell cell;
        do {
            if (iterator.hasNext()) {
                Object obj = iterator.next();
                cell = (OutputExchangeCell)obj;
            } else {
                return null;
            }
        } while(cell.row != row || cell.column != column);

        return cell;
    }

    public void setListener(TableListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object itself, so addCell, undoLastCell and reset later change that
     * same list. initialize then rebuilds the layout and resets pan and zoom.
     */
    public void setData(List newCells, int columns, int rows) {
        this.rowCount = rows;
        this.columnCount = columns;
        this.cells = newCells;
        this.initialize();
        this.invalidate();
    }

    /**
     * Empties the current list and restarts numbering at 1; grid size, labels and transform are
     * unchanged.
     */
    public void reset() {
        this.cells.clear();
        this.setNo = 1;
        this.selectedCell = null;
        this.invalidate();
    }

}
