/*
 * Draws a Sheet2 as a grid with optional column and row headers and handles scrolling, selection
 * and cell actions. layoutGrid turns the sheet's row heights, column widths and line size into the
 * cumulative edge arrays columnLefts and rowTops, unzoomed; onMeasure, onDraw, hit testing and
 * scroll clamping all multiply these by zoom(). Cells are drawn in two passes into their own
 * clipped rectangles, then the selection tint, the dashed partition bounds and finally the headers
 * on top. Touches go through a GestureDetector whose onDown sets dragMode and the anchor, which
 * onSingleTapUp, onLongPress and onScroll then use.
 */
package com.fk189.fkplayer.view.user.FkTableView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.Sheet2;
import config.TableConfig;
import decoration.CellDecoration;

/**
 * A scrollable grid over a Sheet2, drawn at the sheet's zoom with column letters and row numbers.
 * Cells are laid out as the frame export lays them out: each row and column is preceded by one
 * grid line of the sheet's line size (getSelectedColumn) and colour (getColumnCount), and merged
 * cells (rows in a range's left/right, columns in its top/bottom) span their whole range.
 * A tap selects a cell (its whole merged range), a header tap a column or row, and a drag that
 * starts on the selection or a header extends it; any other drag scrolls. Taps and long presses
 * go to the cell's CellAction. The selection keeps rows in top/bottom and columns in left/right.
 */
public class TableView extends View {

    private Sheet2 table;
    private TableConfig config = new TableConfig();
    /**
     * Given in unzoomed grid units; it is multiplied by zoom and drawn on top of the cells as a
     * dashed yellow outline.
     */
    private Rect partitionBounds;
    private CellRange selection;
    /**
     * Set by a long press on a cell that has an action, so refreshEditedCell can refresh that cell
     * later.
     */
    private Cell2 editedCell;
    /**
     * Scroll offsets are in zoomed pixels and are clamped by setTableScrollX and setTableScrollY
     * to the range 0 up to the overflowing size.
     */
    private int tableScrollX;
    private int tableScrollY;

    /** Left edge of each column and top edge of each row, unzoomed; the last entry is the total. */
    private int[] columnLefts = new int[1];
    /**
     * With no table both arrays hold a single 0, so the total size is 0 and there are no rows or
     * columns to draw or hit.
     */
    private int[] rowTops = new int[1];

    private final Paint gridPaint = new Paint();
    private final Paint cellPaint = new Paint();
    private final Paint headerPaint = new Paint();
    private final Paint headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint();
    private final Paint boundsPaint = new Paint();
    private final CellDecoration decoration;
    private final GestureDetector detector;
    private final int headerHeight;
    private final int headerWidth;

    /** 0 scroll, 1 cells, 2 columns, 3 rows */
    private int dragMode;
    /**
     * The anchor is where a drag selection started; selectTo spans from it to the current cell.
     */
    private int anchorRow;
    private int anchorColumn;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Header sizes are fixed in dp when the view is built; 24 dp at density 2 gives a 48 px
        // column header.
        headerHeight = (int) (24 * density);
        headerWidth = (int) (36 * density);
        headerPaint.setColor(Color.rgb(0x30, 0x30, 0x30));
        headerTextPaint.setColor(Color.LTGRAY);
        headerTextPaint.setTextSize(12 * density);
        headerTextPaint.setTextAlign(Paint.Align.CENTER);
        // Translucent blue, so cells show through the selection.
        selectionPaint.setColor(0x553399FF);
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setColor(Color.YELLOW);
        boundsPaint.setStrokeWidth(2 * density);
        boundsPaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));
        decoration = new CellDecoration(context);
        detector = new GestureDetector(context, new GestureListener());
    }

    public void setTable(Sheet2 table) {
        this.table = table;
        refresh();
    }

    public void setConfigure(TableConfig config) {
        this.config = config;
        relayout();
    }

    public void setPartitionBounds(Rect bounds) {
        this.partitionBounds = bounds;
        invalidate();
    }

    public CellRange getSelection() {
        return selection;
    }

    public void setSelection(CellRange selection) {
        this.selection = selection;
        invalidate();
    }

    /**
     * Rebuilds every cell's text at the sheet's current zoom and drops its layout, then lays the
     * grid out again.
     */
    public void refresh() {
        if (table != null) {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getMaxColumn(); column++) {
                    Cell2 cell = table.getCell(row, column);
                    if (cell == null) continue;
                    // Setting the text source to its own value makes the cell rebuild its text;
                    // refresh then drops its layout.
                    cell.setTextSource(cell.getTextSource());
                    cell.refresh();
                }
            }
        }
        relayout();
    }

    public void refreshRange(CellRange range) {
        relayout();
    }

    public void refreshEditedCell() {
        if (editedCell != null) editedCell.refresh();
        invalidate();
    }

    public void relayout() {
        layoutGrid();
        // The scroll offsets are set again through the setters so they are clamped to the new grid
        // size.
        setTableScrollX(tableScrollX);
        setTableScrollY(tableScrollY);
        requestLayout();
        invalidate();
    }

    public void reset() {
        selection = null;
        editedCell = null;
        tableScrollX = 0;
        tableScrollY = 0;
        invalidate();
    }

    public int getTableScrollX() {
        return tableScrollX;
    }

    public int getTableScrollY() {
        return tableScrollY;
    }

    public void setTableScrollX(int x) {
        // A grid narrower than the view gives a negative max, and the Math.max below then pins the
        // scroll at 0. Example: total width 113, zoom 2, view 200 px wide with a 72 px row header:
        // max = 226 - 128 = 98.
        int max = columnLefts[columnLefts.length - 1] * zoom() - (getWidth() - rowHeaderWidth());
        tableScrollX = Math.max(0, Math.min(x, max));
        invalidate();
    }

    public void setTableScrollY(int y) {
        int max = rowTops[rowTops.length - 1] * zoom() - (getHeight() - columnHeaderHeight());
        tableScrollY = Math.max(0, Math.min(y, max));
        invalidate();
    }

    public void resetScrollX() {
        tableScrollX = 0;
        invalidate();
    }

    public void resetScrollY() {
        tableScrollY = 0;
        invalidate();
    }

    private int zoom() {
        // A zoom of 0 or less is treated as 1, so dividing by zoom() in hit testing never divides
        // by zero.
        return table == null ? 1 : Math.max(1, table.getZoom());
    }

    private int line() {
        // The sheet's getSelectedColumn supplies the grid line size here.
        return table == null ? 0 : table.getSelectedColumn();
    }

    private int rowHeaderWidth() {
        return config.isShowRowHeader() ? headerWidth : 0;
    }

    private int columnHeaderHeight() {
        return config.isShowColumnHeader() ? headerHeight : 0;
    }

    private void layoutGrid() {
        if (table == null) {
            columnLefts = new int[1];
            rowTops = new int[1];
            return;
        }
        int columns = Math.max(0, table.getMaxColumn());
        int rows = Math.max(0, table.getRowCount());
        int line = line();
        columnLefts = new int[columns + 1];
        columnLefts[0] = line;
        for (int i = 0; i < columns; i++) {
            columnLefts[i + 1] = columnLefts[i] + table.getColumnWidth(i) + line;
        }
        rowTops = new int[rows + 1];
        rowTops[0] = line;
        for (int i = 0; i < rows; i++) {
            rowTops[i + 1] = rowTops[i] + table.getRowHeight(i) + line;
        }
    }

    /**
     * The zoomed rectangle of the cells rows row1..row2, columns column1..column2, in grid
     * coordinates (before scrolling).
     */
    private Rect cellRect(int row1, int column1, int row2, int column2) {
        int z = zoom();
        int line = line();
        // The right and bottom edges drop the line that comes before the next column or row, so
        // the rectangle covers cell content only. With the example above and zoom 2, column 0
        // spans x 2 to 102.
        return new Rect(columnLefts[column1] * z, rowTops[row1] * z,
                (columnLefts[column2 + 1] - line) * z, (rowTops[row2 + 1] - line) * z);
    }

    private String columnName(int column) {
        String name = "";
        // Bijective base 26: column 0 becomes n = 1 and gives "A", column 25 gives "Z", and column
        // 26 gives n = 27, then n = 1, which gives "AA".
        for (int n = column + 1; n > 0; n = (n - 1) / 26) {
            name = (char) ('A' + (n - 1) % 26) + name;
        }
        return name;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid is laid out here first, so the measured size follows the current sheet even if
        // relayout was not called.
        layoutGrid();
        int z = zoom();
        int width = rowHeaderWidth() + columnLefts[columnLefts.length - 1] * z;
        int height = columnHeaderHeight() + rowTops[rowTops.length - 1] * z;
        // resolveSize keeps the full grid size unless the parent's spec limits it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (table == null) return;
        // Laid out again on every draw, so a sheet that changed in place is drawn at its current
        // sizes.
        layoutGrid();
        int z = zoom();
        int rows = rowTops.length - 1;
        int columns = columnLefts.length - 1;
        int hx = rowHeaderWidth();
        int hy = columnHeaderHeight();
        int totalWidth = columnLefts[columns] * z;
        int totalHeight = rowTops[rows] * z;

        int saved = canvas.save();
        canvas.clipRect(hx, hy, getWidth(), getHeight());
        canvas.translate(hx - tableScrollX, hy - tableScrollY);
        // The visible window in grid coordinates; cells whose rectangles miss it are skipped.
        Rect visible = new Rect(tableScrollX, tableScrollY, tableScrollX + getWidth() - hx, tableScrollY + getHeight() - hy);

        if (config.isShowGridLine() && line() > 0) {
            // The sheet's getColumnCount value is used as the colour of the grid lines.
            gridPaint.setColor(table.getColumnCount());
            int lz = line() * z;
            for (int row = 0; row <= rows; row++) {
                // Each strip is the line just before a row's top; with row equal to rows it is the
                // closing line after the last row, so rows + 1 lines are drawn.
                int y = rowTops[row] * z - lz;
                canvas.drawRect(0, y, totalWidth, y + lz, gridPaint);
            }
            for (int column = 0; column <= columns; column++) {
                int x = columnLefts[column] * z - lz;
                canvas.drawRect(x, 0, x + lz, totalHeight, gridPaint);
            }
        }

        // Backgrounds first, then text, borders and images, so overflowing text is not covered.
        for (int pass = 0; pass < 2; pass++) {
            // The first pass passes 1 as the layers argument to Cell2.draw, the second 14.
            int layers = pass == 0 ? 1 : 14;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    // Positions inside a merged range other than its anchor are drawn by the anchor.
                    if (table.getMergedRange(row, column, false) != null) continue;
                    Cell2 cell = table.getCell(row, column);
                    if (cell == null) continue;
                    Rect bounds;
                    CellRange range = cell.getRange();
                    if (range != null) {
                        // The right and bottom ends are clamped to the last row and column, so a
                        // range reaching past the sheet stays in the edge arrays.
                        bounds = cellRect(range.getLeft(), range.getTop(),
                                Math.min(range.getRight(), rows - 1), Math.min(range.getBottom(), columns - 1));
                    } else {
                        bounds = cellRect(row, column, row, column);
                    }
                    if (!Rect.intersects(visible, bounds)) continue;
                    int cellSave = canvas.save();
                    // Each cell draws in its own clip, so nothing it draws spills into its
                    // neighbours.
                    canvas.clipRect(bounds);
                    cell.draw(canvas, cellPaint, bounds, layers, decoration);
                    canvas.restoreToCount(cellSave);
                }
            }
        }

        if (selection != null && rows > 0 && columns > 0) {
            // Selection ends are clamped to the grid as well, so a full-row or full-column
            // selection stays in the edge arrays.
            Rect r = cellRect(Math.max(0, selection.getTop()), Math.max(0, selection.getLeft()),
                    Math.min(selection.getBottom(), rows - 1), Math.min(selection.getRight(), columns - 1));
            canvas.drawRect(r, selectionPaint);
        }
        if (partitionBounds != null) {
            canvas.drawRect(partitionBounds.left * z, partitionBounds.top * z,
                    partitionBounds.right * z, partitionBounds.bottom * z, boundsPaint);
        }
        // Restoring drops the clip and the scroll translation, so the headers are drawn fixed over
        // the scrolled area.
        canvas.restoreToCount(saved);

        // ascent is negative, so subtracting this average moves the baseline down and centres the
        // text vertically on y.
        float textOffset = (headerTextPaint.descent() + headerTextPaint.ascent()) / 2;
        if (hy > 0) {
            canvas.drawRect(0, 0, getWidth(), hy, headerPaint);
            for (int column = 0; column < columns; column++) {
                // The label sits at the middle of the column's content, zoomed and scrolled;
                // labels left of the header edge or more than 100 px past the right edge are
                // skipped.
                float x = hx - tableScrollX + (columnLefts[column] + columnLefts[column + 1] - line()) * z / 2f;
                if (x < hx || x > getWidth() + 100) continue;
                canvas.drawText(columnName(column), x, hy / 2f - textOffset, headerTextPaint);
            }
        }
        if (hx > 0) {
            canvas.drawRect(0, hy, hx, getHeight(), headerPaint);
            for (int row = 0; row < rows; row++) {
                float y = hy - tableScrollY + (rowTops[row] + rowTops[row + 1] - line()) * z / 2f;
                if (y < hy || y > getHeight() + 100) continue;
                canvas.drawText(String.valueOf(row + 1), hx / 2f, y - textOffset, headerTextPaint);
            }
        }
    }

    /** The column under a view x, or -1. */
    private int columnAt(float x) {
        // View x is turned into unzoomed grid x; a touch left of the row header edge can still
        // give column 0, so callers check the header area themselves.
        int gx = (int) ((x - rowHeaderWidth() + tableScrollX) / zoom());
        for (int column = 0; column < columnLefts.length - 1; column++) {
            // The first column whose next left edge lies beyond gx holds the touch, and a touch in
            // the line before a column counts for the column before it.
            if (gx < columnLefts[column + 1]) return column;
        }
        return -1;
    }

    /** The row under a view y, or -1. */
    private int rowAt(float y) {
        int gy = (int) ((y - columnHeaderHeight() + tableScrollY) / zoom());
        for (int row = 0; row < rowTops.length - 1; row++) {
            if (gy < rowTops[row + 1]) return row;
        }
        return -1;
    }

    /** Selects from the anchor to (row, column), widened to the merged range of a single cell. */
    private void selectTo(int row, int column) {
        CellRange range = new CellRange(anchorRow, anchorColumn, row, column);
        // Only a single-cell selection is widened to the merged range; a multi-cell drag keeps its
        // exact corners.
        if (anchorRow == row && anchorColumn == column) {
            CellRange merged = table.getMergedRange(row, column, true);
            if (merged != null) {
                range = new CellRange(merged.getLeft(), merged.getTop(), merged.getRight(), merged.getBottom());
            }
        }
        selection = range;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (table == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Asking the parent not to intercept on every down keeps scrolling parents from taking
            // over a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // If the detector does not consume the event it goes to the default View handling.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Laid out again before hit testing, so a touch is matched against the current sizes.
            layoutGrid();
            dragMode = 0;
            // When the table is not selectable dragMode stays 0 and every drag scrolls; returning
            // true keeps the detector receiving this gesture.
            if (!config.isSelectable()) return true;
            int row = rowAt(e.getY());
            int column = columnAt(e.getX());
            boolean inColumnHeader = e.getY() < columnHeaderHeight() && e.getX() >= rowHeaderWidth();
            boolean inRowHeader = e.getX() < rowHeaderWidth() && e.getY() >= columnHeaderHeight();
            if (inColumnHeader && column >= 0) {
                dragMode = 2;
                anchorColumn = column;
            } else if (inRowHeader && row >= 0) {
                dragMode = 3;
                anchorRow = row;
            } else if (selection != null && row >= 0 && column >= 0
                    && row >= selection.getTop() && row <= selection.getBottom()
                    && column >= selection.getLeft() && column <= selection.getRight()) {
                dragMode = 1;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int row = rowAt(e.getY());
            int column = columnAt(e.getX());
            if (dragMode == 2) {
                // A tap on a column header selects every row of that column, from row 0 to the
                // sheet's last row.
                selection = new CellRange(0, anchorColumn, table.getRowCount() - 1, anchorColumn);
                invalidate();
                return true;
            }
            if (dragMode == 3) {
                selection = new CellRange(anchorRow, 0, anchorRow, table.getMaxColumn() - 1);
                invalidate();
                return true;
            }
            // Taps on the header corner or outside the grid are not consumed.
            if (row < 0 || column < 0 || e.getX() < rowHeaderWidth() || e.getY() < columnHeaderHeight()) {
                return false;
            }
            Cell2 cell = selectCell(row, column);
            if (cell != null && cell.getAction() != null) {
                cell.getAction().onTap(cell);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int row = rowAt(e.getY());
            int column = columnAt(e.getX());
            if (row < 0 || column < 0 || e.getX() < rowHeaderWidth() || e.getY() < columnHeaderHeight()) {
                return;
            }
            Cell2 cell = selectCell(row, column);
            if (cell != null && cell.getAction() != null) {
                editedCell = cell;
                cell.getAction().onLongPress(cell);
            }
        }

        /** Selects the touched cell, or the whole merged range it lies in, and returns its anchor cell. */
        private Cell2 selectCell(int row, int column) {
            CellRange merged = table.getMergedRange(row, column, false);
            if (merged != null) {
                // For a merged range the anchor row comes from its left and the anchor column from
                // its top, as merged ranges store them.
                row = merged.getLeft();
                column = merged.getTop();
            }
            if (config.isSelectable()) {
                anchorRow = row;
                anchorColumn = column;
                // Anchor and target are the same cell here, so selectTo widens the selection to
                // the cell's whole merged range.
                selectTo(row, column);
            }
            // The anchor cell is returned even when selection is off, so taps and long presses
            // still reach its action.
            return table.getCell(row, column);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int row = rowAt(e2.getY());
            int column = columnAt(e2.getX());
            if (dragMode == 1 && row >= 0 && column >= 0) {
                selectTo(row, column);
            } else if (dragMode == 2 && column >= 0) {
                // A drag from a column header spans every row from the anchor column to the column
                // under the finger.
                selection = new CellRange(0, anchorColumn, table.getRowCount() - 1, column);
                invalidate();
            } else if (dragMode == 3 && row >= 0) {
                selection = new CellRange(anchorRow, 0, row, table.getMaxColumn() - 1);
                invalidate();
            } else if (dragMode == 0) {
                // The detector's distances are the previous position minus the current one, so
                // moving the finger left scrolls right; fractions are truncated, and the setters
                // clamp the result to the grid.
                setTableScrollX(tableScrollX + (int) distanceX);
                setTableScrollY(tableScrollY + (int) distanceY);
            }
            return true;
        }
    }
}
