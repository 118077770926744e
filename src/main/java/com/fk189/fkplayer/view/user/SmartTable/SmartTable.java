/*
 * Draws a SmartCell[row][column] grid as equal square cells and maps taps back to a row and
 * column. setData and setScanData replace the array and the row and column counts together, and
 * getCell checks against those counts. onDraw and onTouchEvent both use cellSize, so the cells
 * that are drawn and the cells that are hit-tested line up. The cell setters change cells in place
 * without redrawing, so callers call refresh afterwards.
 */
package com.fk189.fkplayer.view.user.SmartTable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of SmartCells (columns = module width, rows = module height) used by smart scan and the
 * module preview: each cell shows its order number; coloured cells are filled, selected cells
 * outlined. A tap reports the cell's row and column.
 */
public class SmartTable extends View {
    public interface OnCellClickListener {
        void onCellClick(int row, int column);
    }

    /**
     * Indexed [row][column]; rowCount is the height and columnCount the width. onDraw reads every
     * cell up to those counts, so the array must never be smaller than them.
     */
    private SmartCell[][] data = new SmartCell[0][0];
    private int rowCount = 0;
    private int columnCount = 0;
    private int style = 0;
    private OnCellClickListener listener;
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the grid; null data gives an empty width x height grid. */
    public void setData(SmartCell[][] cells, int width, int height) {
        // A caller-supplied array is stored as is and must have at least height rows of width
        // non-null cells. The cell setters later change it in place.
        rowCount = height;
        columnCount = width;
        if (cells == null) {
            cells = new SmartCell[height][width];
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    cells[r][c] = new SmartCell();
                }
            }
        }
        data = cells;
        refresh();
    }

    public SmartCell[][] getData() {
        return data;
    }

    /** Shows a scan order map (index row*width+column, 0 = unset) on a fresh grid. */
    public void setScanData(int[] map, int width, int height) {
        // Starts from a fresh grid, so any earlier selection and colouring is lost. The map needs
        // at least width*height entries: with width 4, row 1, column 2 reads map[6].
        setData(null, width, height);
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                int v = map[r * width + c];
                if (v != 0) {
                    data[r][c].value = v;
                    data[r][c].name = "" + v;
                    data[r][c].colored = true;
                }
            }
        }
        refresh();
    }

    public void setTableData(int[] map, int width, int height) {
        setScanData(map, width, height);
    }

    public SmartCell getCell(int row, int column) {
        // Returning null for out-of-range positions lets the setters below ignore them silently.
        if (row < 0 || row >= rowCount || column < 0 || column >= columnCount) {
            return null;
        }
        return data[row][column];
    }

    /**
     * Like setCellColored, this changes only the cell; call refresh to see it.
     */
    public void setCellSelected(int row, int column, boolean selected) {
        SmartCell cell = getCell(row, column);
        if (cell != null) {
            cell.selected = selected;
        }
    }

    public void setCellColored(int row, int column, boolean colored) {
        SmartCell cell = getCell(row, column);
        if (cell != null) {
            cell.colored = colored;
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Style 1 fills coloured cells orange and any other value green. The new style shows only
     * after the next redraw.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /** Empties every cell, keeping the size. */
    public void clear() {
        // Passes columnCount as width and rowCount as height, matching setData's argument order.
        setData(null, columnCount, rowCount);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Picks the largest square that fits both directions. For example, a 400x300 view with 8
     * columns and 4 rows gives min(50, 75) = 50. Height 0 means only the width limits it. It
     * returns 0 before layout or for an empty grid, which turns off both drawing and taps.
     */
    private float cellSize() {
        if (rowCount == 0 || columnCount == 0 || getWidth() == 0) {
            return 0;
        }
        return Math.min(getWidth() / (float) columnCount, getHeight() > 0 ? getHeight() / (float) rowCount : Float.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        // Text is half the cell's size; its baseline at 0.65 of the cell keeps it roughly centred
        // vertically.
        textPaint.setTextSize(size / 2);
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                SmartCell cell = data[r][c];
                float left = c * size, top = r * size;
                // The fill is drawn before the outline, so the grey or red border stays visible on
                // coloured cells.
                if (cell.colored) {
                    fillPaint.setColor(style == 1 ? Color.rgb(255, 128, 0) : Color.GREEN);
                    canvas.drawRect(left, top, left + size, top + size, fillPaint);
                }
                linePaint.setColor(cell.selected ? Color.RED : Color.GRAY);
                canvas.drawRect(left, top, left + size, top + size, linePaint);
                if (cell.name != null && cell.name.length() > 0) {
                    canvas.drawText(cell.name, left + size / 2, top + size * 0.65f, textPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = cellSize();
        // Only ACTION_UP counts as a tap. The method returns true for every event, so ACTION_DOWN
        // is consumed and the UP that follows still arrives.
        if (event.getAction() == MotionEvent.ACTION_UP && size > 0) {
            // Truncating divides the point into cells: with size 50, x=120 and y=30 give column 2,
            // row 0. Taps in the space past the last row or column fail the check below.
            int row = (int) (event.getY() / size);
            int column = (int) (event.getX() / size);
            if (row < rowCount && column < columnCount && listener != null) {
                listener.onCellClick(row, column);
                // Redraws after the listener runs, so changes it made to cells appear.
                refresh();
            }
        }
        return true;
    }
}
