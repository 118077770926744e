/*
 * Renders a spreadsheet-style table into a series of frame-sized transparent bitmaps, then marks
 * the display and its partitions for re-creation in the database. run() calls exportSheet, which
 * sizes the frame from the task and calls exportPages; that method picks one of eight slicing
 * strategies from the in-effect index. exportSheet then records how many frames were saved and
 * writes the database changes in one transaction. Each strategy sets the shared scrollX or scrollY
 * offset and a CellRange, then calls drawGridLines once and drawRows twice. Those methods draw in
 * sheet coordinates shifted by the offsets, so the offsets must be set before each frame is drawn.
 * Strip modes step the offset by whole frame sizes, while page modes break only between whole
 * columns or rows.
 */
package com.fk189.fkplayer.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.fk189.fkplayer.constant.AppConst;

import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import decoration.CellDecoration;
import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.Sheet2;
import app.net.Logger;
import app.util.FileHelper;

import java.io.File;

/**
 * Cut Table into multiple pictures
 */
public class TableExportThread extends FkObjectThread {

    /**
     * Same object passed to the superclass, kept here as a TableObject for its table, model and
     * database calls.
     */
    private TableObject task;
    /**
     * Table being exported; assigned in exportPages before any sizing or drawing method reads it.
     */
    private Sheet2 sheet = null;

    /**
     * Sheet-space position of the bitmap's left and top edges. Every draw method subtracts these,
     * so a frame shows the sheet from scrollX to scrollX + frameWidth. Page modes start from 0 and
     * advance them after each frame.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * -1 means not yet computed. totalWidth and totalHeight fill these once and reuse them for the
     * rest of this thread, so they reflect the sheet as it was on first use.
     */
    private int cachedTotalWidth = -1;
    private int cachedTotalHeight = -1;


    public TableExportThread(TableObject task) {
        super(task);
        this.task = task;
    }

    /**
     * 导出从右向左的垂直分页
     */
    private void exportColumnPagesReversed() {
        // Walks columns from last to first, packing as many whole columns as fit into each frame
        // and aligning them to the frame's right edge. Frames are numbered by pendingCount in the
        // order produced, so frame 0 holds the rightmost columns.
        if (sheet == null || sheet.isEmpty()) {
            return;
        }
        int columnIndex = sheet.getMaxColumn() - 1;

        while (columnIndex >= 0) {
            if (stopped) {
                return;
            }

            int row1 = rowAt(0);
            int row2 = rowAt(frameHeight);

            // prevColumnIndex is the leftmost column that still fits together with columnIndex; a
            // single column that is too wide is still taken on its own.
            int prevColumnIndex = firstColumnFitting(columnIndex);
            // xOffset is the blank strip left of the packed columns. Example: frameWidth 200, grid
            // 1, and columns 2 and 3 of width 70 and 120 give columnsWidth 193 and xOffset 7.
            int xOffset = frameWidth - columnsWidth(prevColumnIndex, columnIndex);

            int nextColumnIndex = prevColumnIndex - 1;
            // columnsWidth(0, nextColumnIndex) minus one grid width is the sheet x of the left
            // grid line of prevColumnIndex; subtracting xOffset moves that line to x = xOffset in
            // the bitmap. When prevColumnIndex is 0, columnsWidth(0, -1) returns one grid width,
            // so scrollX becomes -xOffset.
            scrollX = columnsWidth(0, nextColumnIndex) - sheet.getSelectedColumn() - xOffset;

            CellRange range = new CellRange(prevColumnIndex, row1, columnIndex, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            // Horizontal lines start at xOffset so they span only the packed columns; their height
            // is capped at the frame.
            drawGridLines(canvas, range,
                    columnsWidth(prevColumnIndex, columnIndex),
                    Math.min(totalHeight(), frameHeight),
                    xOffset,
                    0);
            // Two passes over the same rows, with states 1 and 14; both rely on the scrollX set
            // above.
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);
            saveFrame("bitmap", bitmap, pendingCount);
            pendingCount++;

            // Moves left by at least one column each pass because prevColumnIndex never exceeds
            // columnIndex, so the loop ends.
            columnIndex = prevColumnIndex - 1;
        }
    }

    /**
     * Top-to-bottom counterpart of exportColumnPages. It packs whole rows into each frame from row
     * 0 downward; scrollY is still 0 for the first frame and is advanced only after each frame is
     * saved.
     */
    private void exportRowPages() {
        if (sheet == null || sheet.isEmpty()) {
            return;
        }
        int rowIndex = 0;

        // getFrozenColumns() serves as the row count throughout this class, just as getMaxColumn()
        // serves as the column count.
        while (rowIndex <= sheet.getFrozenColumns() - 1) {
            if (stopped) {
                return;
            }

            int nextRowIndex = lastRowFitting(rowIndex);

            // Columns are found from pixel positions 0 and frameWidth. scrollX is not changed in
            // this mode, so these are the columns visible from the left edge.
            int column1 = columnAt(0);
            int column2 = columnAt(frameWidth);

            CellRange range = new CellRange(column1, rowIndex, column2, nextRowIndex);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            drawGridLines(canvas, range,
                    Math.min(totalWidth(), frameWidth),
                    rowsHeight(rowIndex, nextRowIndex),
                    0,
                    0);
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);
            saveFrame("bitmap", bitmap, pendingCount);
            pendingCount++;

            // Sheet y of the top grid line of the row after nextRowIndex, so the next frame begins
            // exactly at that line. Setting it after drawing keeps the current frame at its own
            // offset.
            scrollY = rowsHeight(0, nextRowIndex) - sheet.getSelectedColumn();
            rowIndex = nextRowIndex + 1;
        }
    }

    private void exportPages() {
        // Runs before any frame is saved, because every exporter saves under the name bitmap with
        // indexes starting at 0.
        FileHelper.deleteRecursively(new File(task.getDataDir() + File.separator + "bitmap"));
        // A modified task gets a fresh table; otherwise the existing one is reused and created
        // only if it is absent.
        if (task.isModified()) {
            sheet = task.createTable(1);
        } else {
            sheet = task.getTable();
            if (sheet == null) {
                sheet = task.createTable(1);
            }
            sheet.setSelectedRow(1);
        }

        // Table size rounded up to whole frames; only the four strip modes use these values, as
        // their page counts.
        int w = alignedTotalWidth();
        int h = alignedTotalHeight();

        // Reset for the page modes, which number frames by incrementing it; strip modes overwrite
        // it with their page count.
        pendingCount = 0;
        int inEffectsIndex = task.getTableModel().getInEffectsIndex();
        switch (inEffectsIndex) {
            case 2: // left to right
                exportColumnStrips(w);
                break;
            case 3: // right to left
                exportColumnStripsReversed(w);
                break;
            case 4: // top to bottom
                exportRowStrips(h);
                break;
            case 5:   // bottom to top
                exportRowStripsReversed(h);
                break;
            case 6: // left to right with single page
                exportColumnPages();
                break;
            case 7: // right to left with single page
                exportColumnPagesReversed();
                break;
            case 8: //TOP to bottom with single page
                exportRowPages();
                break;
            case 9: // bottom to top with single page
                exportRowPagesReversed();
                break;
            // Any other index uses single pages: by rows when the page orientation is 1, by
            // columns otherwise.
            default:
                if (task.getTableModel().getPageOrientation() == 1) {
                    exportRowPages();
                } else {
                    exportColumnPages();
                }
                break;
        }
    }

    private int rowsHeight(int index1, int index2) {
        // Sum of row heights from index1 to index2 plus one grid line per row and a closing one,
        // so it spans both outer lines. Example: rows of 30 and 40 with grid 1 give 70 + 3 = 73.
        // With index2 = index1 - 1 it returns just one grid width.
        int width = 0;

        for (int i = index1; i <= index2; i++) {
            width += sheet.getRowHeight(i);
        }
        width += (index2 - index1 + 2) * sheet.getSelectedColumn();

        return width;
    }

    /**
     * 获取从 index1 到 index2 列的总宽度
     */
    private int columnsWidth(int index1, int index2) {
        // Same measure as rowsHeight across columns. The single grid width it returns for an empty
        // range lets the scrollX arithmetic work when a group starts at column 0.
        int width = 0;

        for (int i = index1; i <= index2; i++) {
            width += sheet.getColumnWidth(i);
        }
        width += (index2 - index1 + 2) * sheet.getSelectedColumn();

        return width;
    }

    private int firstColumnFitting(int index2) {
        // Scans left from index2, starting with the leading grid line and adding each column with
        // its right line, and stops at the first column that would pass frameWidth. Example:
        // frameWidth 200, grid 1, and widths 120, 70, 50 for columns 3, 2, 1 give 122, 193, then
        // 244, so it returns 2. If index2 alone overflows, it returns index2.
        int width = sheet.getSelectedColumn();
        int i = index2;

        while (i >= 0) {
            width += sheet.getColumnWidth(i);
            width += sheet.getSelectedColumn();
            if (width <= frameWidth) {
                i--;
            } else {
                break;
            }
        }

        return i + 1 <= index2 ? i + 1 : index2;
    }

    private int firstRowFitting(int index2) {
        // Same scan as firstColumnFitting, over rows and against frameHeight.
        int height = sheet.getSelectedColumn();
        int i = index2;

        while (i >= 0) {
            height += sheet.getRowHeight(i);
            height += sheet.getSelectedColumn();
            if (height <= frameHeight) {
                i--;
            } else {
                break;
            }
        }

        return i + 1 <= index2 ? i + 1 : index2;
    }

    private int lastColumnFitting(int index1) {
        // Scans right from index1 for the last column that fits in frameWidth. The running width
        // starts at 0, not at one grid width as in the other fitting methods. Returns index1 if
        // even that column overflows.
        int width = 0;
        int i = index1;

        while (i < sheet.getMaxColumn()) {
            width += sheet.getColumnWidth(i);
            width += sheet.getSelectedColumn();

            if (width <= frameWidth) {
               i++;
            } else {
                break;
            }
        }

        return i - 1 >= index1 ? i - 1 : index1;
    }

    private int lastRowFitting(int index1) {
        // Scans down from index1 for the last row whose cumulative height, top grid line included,
        // stays within frameHeight. It returns index1 at minimum, so each page holds at least one
        // row.
        int height = sheet.getSelectedColumn();
        int i = index1;
        while (i < sheet.getFrozenColumns()) {
            height += sheet.getRowHeight(i);
            height += sheet.getSelectedColumn();
            if (height <= frameHeight) {
                i++;
            } else {
                break;
            }
        }

        return i - 1 >= index1 ? i - 1 : index1;
    }

    /**
     * 获取表格的总高度
     */
    private int totalHeight() {
        // Sum of rounded row heights plus one more grid line than there are rows, computed once.
        if (cachedTotalHeight == -1) {
            int height = 0;

            for (int i = 0; i < sheet.getFrozenColumns(); i++) {
                height += Math.round(sheet.getRowHeight(i));
            }

            height += sheet.getSelectedColumn() * (sheet.getFrozenColumns() + 1);

            cachedTotalHeight = height;
        }

        return cachedTotalHeight;
    }

    /**
     * 获取表格的总宽度
     */
    private int totalWidth() {
        // Column counterpart of totalHeight, also computed once.
        if (cachedTotalWidth == -1) {
            int width = 0;
            for (int i = 0; i < sheet.getMaxColumn(); i++) {
                width += Math.round(sheet.getColumnWidth(i));
            }

            width += sheet.getSelectedColumn() * (sheet.getMaxColumn() + 1);

            cachedTotalWidth = width;
        }

        return cachedTotalWidth;
    }

    private int alignedTotalHeight() {
        // Full table height rounded up to a multiple of frameHeight. Example: 250 pixels with
        // frameHeight 100 gives ceil(2.5) = 3, so 300 and three strips. The float sum keeps the
        // division from truncating before the ceiling.
        float height = 0;
        for (int i=0; i < sheet.getFrozenColumns(); i++) {
            height += sheet.getRowHeight(i);
        }

        height += (sheet.getFrozenColumns() + 1) * sheet.getSelectedColumn();
        return (int) Math.ceil(height / frameHeight) * frameHeight;
    }

    private int alignedTotalWidth() {
        // Width counterpart of alignedTotalHeight, rounded up to a multiple of frameWidth.
        float width = 0;
        for (int i=0; i < sheet.getMaxColumn(); i++) {
            width += sheet.getColumnWidth(i);
        }

        width += (sheet.getMaxColumn() + 1) * sheet.getSelectedColumn();
        return (int) Math.ceil(width / frameWidth) * frameWidth;
    }

    /**
     * 执行导出表格页面操作
     */
    private void exportSheet() {
        // Any early return on stop, and any exception, still reaches the finally block, which ends
        // the transaction and marks the thread stopped and finished.
        DatabaseManager dbManager = null;
        try {
            // Must run first: every sizing and drawing method reads frameWidth and frameHeight.
            frameHeight = task.scaleHeight(1);
            frameWidth = task.scaleWidth(1);

            // Frames are produced only when the display mode has bit value 2 set; the database
            // steps run either way.
            if ((task.getDisplayMode() & 2) == 2) {
                exportPages();
                if (stopped) {
                    return;
                }

                // 设置图象个数
                task.getTableModel().setImageNum(pendingCount);

                task.setScale(1);

                task.setRotation(pendingCount);

                if (stopped) {
                    return;
                }

                // The callback is optional; refresh runs only when one is set and the export was
                // not stopped.
                if (task.getCallback() != null) {
                    task.getCallback().refresh();
                }
            }

            if (!task.isModified()) {
                task.getTable().setPrinter(task);
            }

            if (stopped) {
                return;
            }

            // Everything from here runs in one transaction. setTransactionSuccessful is reached
            // only when no stop or exception intervenes; otherwise endTransaction in finally
            // closes the transaction without that mark.
            dbManager = DatabaseManager.getInstance();
            dbManager.open(task.getContext());
            dbManager.beginTransaction();

            if (stopped) {
                return;
            }

            DisplayDao displayDao = new DisplayDao(dbManager.getDatabase());
            displayDao.updateReCreate(new String[]{"1", task.getTableModel().getDisplayID()});

            PartitionDao partitionDao = new PartitionDao(dbManager.getDatabase());
            // The two partition calls share the display and program ids and differ in their last
            // two values: the program id with 0, then the partition id with 1.
            partitionDao.updateReCreate(new String[]{"1", task.getTableModel().getDisplayID(),
                    task.getTableModel().getProgramID(), task.getTableModel().getProgramID(), "0"});
            partitionDao.updateReCreate(new String[]{"1", task.getTableModel().getDisplayID(),
                    task.getTableModel().getProgramID(), task.getTableModel().getPartitionID(), "1"});
            task.getTableModel().setReCreate(true);

            if (stopped) {
                return;
            }

            task.insert(dbManager.getDatabase());

            if (stopped) {
                return;
            }

            // 提交事务
            dbManager.setTransactionSuccessful();
        } catch (Exception ex) {
            // Failures are only logged and not rethrown, so callers see them only through the log
            // and the finished flag.
            Logger.logInfo(ex.getMessage());
            Logger.logInfo("----TableThread:----" + ex.getStackTrace());
        } finally {
            if (dbManager != null) {
                dbManager.endTransaction();
                dbManager.close();
            }
            // Set on every path, so the thread reports itself done however it ended.
            stopped = true;
            finished = true;
        }
    }

    /**
     * 绘制单元格
     */
    private void drawMergedCell(Canvas canvas, Paint paint, int state, int rowIndex, int columnIndex, Rect cellBounds, boolean ignoreProbe) {
        // Draws the cell at rowIndex, columnIndex into cellBounds. It widens the bounds to a
        // merged region's full size and clips so that text can run into neighbouring merged cells.
        // grids is the grid line width added between cells.
        int grids = sheet.getSelectedColumn();
        //合并单元格
        CellRange rangeProbe = sheet.getMergedRange(rowIndex, columnIndex, false);

        int row;
        int column;
        // When a merged range is found here, the cell is drawn only if ignoreProbe is set and the
        // range start is non-negative. The cell is then read from that start, with the row taken
        // from getLeft and the column from getTop.
        if (rangeProbe != null) {
            if (!ignoreProbe) {
                return;
            }

            if (rangeProbe.getLeft() < 0 || rangeProbe.getTop() < 0) {
                return;
            }

            row = rangeProbe.getLeft();
            column = rangeProbe.getTop();
        } else {
            row = rowIndex;
            column = columnIndex;
        }

        Cell2 cell = sheet.getCell(row, column);
        if (cell == null) {
            return;
        }

        // For a merged cell, the bounds move back from the current position to the merge start,
        // skipping hidden rows and columns. They are then resized to the whole merge, with a grid
        // width between spanned columns or rows. Example: columns 2 to 4 of width 50 with grid 1
        // give 150 + 2 = 152.
        if (cell.isMerged()) {
            CellRange range = cell.getRange();

            int column1 = range.getTop();
            int row1    = range.getLeft();
            int column2 = range.getBottom();
            int row2    = range.getRight();

            //跳过被隐藏的列宽进行累加
            int cellLeft = cellBounds.left;
            // column is the merge start; cellLeft steps back by each visible column between it and
            // the current one.
            for (int i = column; i < columnIndex; i++) {
                if (sheet.isColumnHidden(i)) {
                    continue;
                }
                cellLeft -= sheet.getColumnWidth(i) + grids;
            }

            //跳过被隐藏的行高进行累加
            int cellTop = cellBounds.top;
            for (int i = row; i < rowIndex; i++) {
                if (sheet.isRowHidden(i)) {
                    continue;
                }
                cellTop -= sheet.getRowHeight(i) + grids;
            }

            int cellWidth = 0;
            int cellHeight = 0;
            //跳过被隐藏的宽度累加
            for (int i = column1; i <= column2; i++) {
                if (sheet.isColumnHidden(i)) {
                    continue;
                }
                cellWidth += sheet.getColumnWidth(i);
            }
            //跳过被隐藏的高度累加
            for (int i = row1; i <= row2; i++) {
                if (sheet.isRowHidden(i)) {
                    continue;
                }
                cellHeight += sheet.getRowHeight(i);
            }

            //被合并单元格占用的格子数
            int cellRows = row2 - row1;
            int cellColumns = column2 - column1;

            cellWidth += cellColumns * grids;
            cellHeight += cellRows * grids;

            cellBounds.set(cellLeft, cellTop, (cellLeft + cellWidth), (cellTop + cellHeight));
        }

        Rect clipRect = new Rect();

        // Without wrapping, the clip extends left and right over adjacent merged cells in this row
        // so overflowing text stays visible; with wrapping it is exactly the cell bounds.
        if (cell.getCellStyle() == null || !cell.getCellStyle().isWrapText()) {
            int left = cellBounds.left;

            int right = cellBounds.right;
            // Extends left only while neighbours are merged and no merged range was found for this
            // cell; hidden columns are skipped without adding width.
            for (int i = columnIndex - 1; i >= 0; i--) {
                if (sheet.isColumnHidden(i))
                    continue;

                boolean isMerged = sheet.isMerged(rowIndex, i);

                //无合并单元格
                if (!isMerged) {
                    break;
                }

                //若是合并单元格,但当前单元格不是合并的头格时 跳过
                if (rangeProbe != null) {
                    break;
                }

                left -= sheet.getColumnWidth(i) + grids;
            }

            // Reads the canvas clip into clipRect so its top and bottom are kept. The returned
            // flag, true when that clip is non-empty, decides whether the rightward extension is
            // capped at the clip's right edge.
            boolean isViaClipping = canvas.getClipBounds(clipRect);
            for (int i = columnIndex + 1, MaxColumn = sheet.getMaxColumn(); i < MaxColumn; i++) {
                if (sheet.isColumnHidden(i)) {
                    continue;
                }

                boolean isMerged = sheet.isMerged(rowIndex, i);

                //无合并单元格
                if (!isMerged) {
                    break;
                }

                right += sheet.getColumnWidth(i) + grids;
                if (isViaClipping && right > clipRect.right) {
                    break;
                }
            }

            clipRect.set(left, clipRect.top, right, clipRect.bottom);
        } else {
            clipRect.set(cellBounds.left, cellBounds.top, cellBounds.right, cellBounds.bottom);
        }

        // save and restoreToCount bracket the clip so it does not limit later cells drawn on the
        // same canvas.
        int saved = canvas.save();
        canvas.clipRect(clipRect);

        // A new default decoration is created on each call and handed to the cell's draw.
        CellDecoration defaultDecoration = new CellDecoration(task.getContext());
        cell.setTextSource(cell.getTextSource());
        cell.refresh();
        cell.draw(canvas, paint, cellBounds, state, defaultDecoration);

        canvas.restoreToCount(saved);
    }

    private void drawRows(Canvas canvas, int state, CellRange range) {
        // Lays rows down from sheet y 0 shifted by scrollY, one grid width lower so the first row
        // sits under the top line. It draws only rows between range's getLeft and getRight, and
        // stops once a row would start at or below frameHeight or the rows run out.
        Point topLeft = new Point();
        Paint paint = new Paint();

        int top = 0 - scrollY;
        top += sheet.getSelectedColumn();

        int bottom = top;
        int row = 0;

        while (frameHeight > bottom && row < sheet.getFrozenColumns()) {
            int gridTop    = top;
            int gridBottom = top + sheet.getRowHeight(row);
            // itemFirst marks sheet row 0, not the first row in the frame; drawRowCells uses it to
            // allow drawing of merged regions.
            boolean itemFirst = (row == 0);

            // drawRowCells reads only the y of topLeft; the x position comes from scrollX.
            topLeft.set(0, gridTop);
            if (row >= range.getLeft() && row <= range.getRight()) {
                drawRowCells(canvas, paint, state, row, topLeft, itemFirst, range);
            }

            top    = gridBottom + sheet.getSelectedColumn();
            bottom = top;
            row++;
        }
    }

    /**
     * 绘制网格线: 先画行线 (x 从 moveDistance 起, 长 width), 再画列线 (y 起, 长 height)
     */
    private void drawGridLines(Canvas canvas, CellRange range, int width, int height, int moveDistance, int y) {
        // Draws grid lines as filled rectangles of grid width, in the colour taken from
        // sheet.getColumnCount(). Horizontal lines run from moveDistance to moveDistance + width
        // and vertical lines from y to y + height, so callers pass the extent of the drawn
        // content.
        Paint paint = new Paint();
        paint.setColor(sheet.getColumnCount());
        int grids = sheet.getSelectedColumn();

        int column    = 0;
        int rowTop    = 0 - scrollY;
        int rowRight  = width + moveDistance;
        int rowBottom = rowTop + grids;
        int row = 0;
        // Walks every row line from the top and draws those from range's first row through the
        // line below its last row (the + 1). It stops past the frame bottom; after the last row,
        // one closing line is drawn whatever the range.
        while (frameHeight >= rowTop) {
            int rowCount = sheet.getFrozenColumns();
            if (row < rowCount) {
                if (row >= range.getLeft() && row <= range.getRight() + 1) {
                    canvas.drawRect(moveDistance, rowTop, rowRight, rowBottom, paint);
                }

                rowTop += sheet.getRowHeight(row) + grids;
                rowBottom = rowTop + grids;
                row++;
                continue;
            }

            if (row == rowCount) {
                canvas.drawRect(moveDistance, rowTop, rowRight, rowBottom, paint);
            }

            break;
        }

        // Same walk for column lines, using range's getTop and getBottom as column bounds and
        // scrollX as the shift.
        int columnLeft   = 0 - scrollX;
        int columnRight  = columnLeft + grids;
        int columnBottom = height + y;
        while (frameWidth >= columnLeft) {
            int columnCount = sheet.getMaxColumn();
            if (column < columnCount) {
                if (column >= range.getTop() && column <= range.getBottom() + 1) {
                    canvas.drawRect(columnLeft, y, columnRight, columnBottom, paint);
                }

                columnLeft += sheet.getColumnWidth(column) + grids;
                columnRight = columnLeft + grids;
                column++;
                continue;
            }

            if (column == columnCount) {
                canvas.drawRect(columnLeft, y, columnRight, columnBottom, paint);
            }

            break;
        }
    }

    private void drawRowCells(Canvas canvas, Paint paint, int state, int rowIndex, Point topLeft, boolean rowIsFirst, CellRange range) {
        boolean ignoreProbe;
        // Walks columns from x = grid width minus scrollX and keeps cellLeft in step for every
        // column, even outside the range, so positions stay right. Only columns between range's
        // getTop and getBottom are drawn, and the walk stops at the frame's right edge or the last
        // column.
        int grids = sheet.getSelectedColumn();

        int maxColumn = sheet.getMaxColumn();

        Rect cellBounds = new Rect();
        int cellTop = topLeft.y;
        int cellBottom = cellTop + sheet.getRowHeight(rowIndex);

        int column = 0;
        int cellLeft = 0 - scrollX;
        cellLeft += grids;

        int cellRight = cellLeft;
        while (frameWidth > cellLeft && column < maxColumn) {
            cellRight = cellLeft + sheet.getColumnWidth(column);
            cellBounds.set(cellLeft, cellTop, cellRight, cellBottom);

            // Merged-region cells are drawn only from sheet row 0 or column 0; see drawMergedCell.
            ignoreProbe = rowIsFirst || (column == 0);

            if (column < range.getTop() || column > range.getBottom()) {
                cellLeft = cellRight + grids;
                column++;
                continue;
            }

            drawMergedCell(canvas, paint, state, rowIndex, column, cellBounds, ignoreProbe);

            cellLeft = cellRight + grids;
            column++;
        }
    }

    private int columnAt(int point) {
        // Returns the column under x position point in unscrolled sheet space. After each step,
        // columnLeft is the right edge of the line after that column, and a point on that edge
        // belongs to the earlier column. Example: grid 1, widths 100 and 80: point 0 gives 0;
        // point 150 passes 102, stops at 183 and gives 1. Points past the end clamp to the last
        // column.
        int grids = sheet.getSelectedColumn();
        int column = 0;
        int columnLeft = grids;

        while (column < sheet.getMaxColumn()) {
            columnLeft += sheet.getColumnWidth(column) + sheet.getSelectedColumn();

            if (point > columnLeft) {
                column++;
                continue;
            }

            break;
        }

        if (column == sheet.getMaxColumn()) {
            column = sheet.getMaxColumn() - 1;
        }

        return column;
    }

    private int rowAt(int point) {
        // Row counterpart of columnAt, clamped to the last row. It ignores scrollY, so callers
        // pass sheet coordinates.
        int grids = sheet.getSelectedColumn();
        int row = 0;
        int rowTop = grids;

        while (row < sheet.getFrozenColumns()) {
            rowTop += sheet.getRowHeight(row) + sheet.getSelectedColumn();

            if (point > rowTop) {
                row++;
                continue;
            }

            break;
        }

        if (row == sheet.getFrozenColumns()) {
            row = sheet.getFrozenColumns() - 1;
        }

        return row;
    }

    private void exportRowStripsReversed(int totalHeight) {
        // Cuts the table into frame-high strips saved bottom first. rm is the spare height added
        // by rounding, placed at the top of the last frame so frame 0 ends exactly at the table
        // bottom. Example: frameHeight 100 and table 250 give 3 pages and rm 50, and scrollY runs
        // 150, 50, then -50.
        int pages = totalHeight / frameHeight;
        if(sheet == null || sheet.isEmpty()) return;

        int reservedHeight = frameHeight;
        int sheetHeight = rowsHeight(0, sheet.getFrozenColumns() - 1);
        int rm = reservedHeight - sheetHeight % frameHeight;
        if (rm == frameHeight) {
            rm = 0;
        }

        for (int i = 0; i < pages; i++) {
            if (stopped) {
                return;
            }

            scrollY = (pages - 1 - i) * frameHeight - rm;
            Rect portRect = new Rect(0, scrollY, frameWidth, scrollY + frameHeight);
            int row1 = rowAt(portRect.top);
            int row2 = rowAt(portRect.bottom);
            int column1 = columnAt(portRect.left);
            int column2 = columnAt(portRect.right);

            CellRange range = new CellRange(column1, row1, column2, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            int width = Math.min(totalWidth(), frameWidth);
            if (i != pages - 1) {
                drawGridLines(canvas, range, width, frameHeight, 0, 0);
            } else {
                int height = totalHeight();
                int mh = height % frameHeight;
                if (mh == 0) {
                    mh = frameHeight;
                }
                // The last frame draws vertical lines only over the remaining mh pixels, starting
                // at rm, where the table top lands.
                drawGridLines(canvas, range, width, mh, 0, rm);
            }
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);

            // Frames are indexed by loop position; pendingCount is set to the page count only when
            // the loop completes.
            saveFrame("bitmap", bitmap, i);
        }

        pendingCount = pages;
    }

    private void exportColumnStrips(int totalWidth) {
        int pages = totalWidth / frameWidth;

        if(sheet == null || sheet.isEmpty()) return;
        int i = 0;
        while (i < pages) {
            if (stopped) {
                return;
            }

            // Frame i shows sheet x from i * frameWidth; the row and column range come from the
            // frame's rectangle.
            scrollX = i * frameWidth;
            Rect portRect = new Rect(scrollX, 0, scrollX + frameWidth, frameHeight);
            int row1 = rowAt(portRect.top);
            int row2 = rowAt(portRect.bottom);
            int column1 = columnAt(portRect.left);
            int column2 = columnAt(portRect.right);

            CellRange range = new CellRange(column1, row1, column2, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            int height = Math.min(totalHeight(), frameHeight);
            if (i != pages - 1) {
                drawGridLines(canvas, range, frameWidth, height, 0, 0);
            } else {
                // On the last strip, w is the table width left in it and lastWidth removes the
                // closing grid line. If nothing else remains, the strip is not saved, pages drops
                // by one and the model records a full frame width. Example: frameWidth 100, total
                // 201, grid 1: 3 pages, w 1, lastWidth 0, so two frames.
                int w = totalWidth() % frameWidth;
                if (w == 0) {
                    w = frameWidth;
                }
                lastWidth = w - sheet.getSelectedColumn();
                // 最后一页只剩网格线时不再输出
                if (lastWidth == 0)
                {
                    lastWidth = frameWidth;
                    task.getTableModel().setLastBmpLength(lastWidth);
                    pages--;
                    break;
                }
                task.getTableModel().setLastBmpLength(lastWidth);
                drawGridLines(canvas, range, w, height, 0, 0);
            }
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);

            saveFrame("bitmap", bitmap, i);

            i++;
        }

        pendingCount = pages;
    }

    private void exportColumnStripsReversed(int totalWidth) {
        // Right-to-left strips saved from the right end of the table. rm is computed as in
        // exportRowStripsReversed, so the last frame shows the table from x = rm, and its
        // horizontal lines start at rm.
        int pages = totalWidth / frameWidth;

        if(sheet == null || sheet.isEmpty()) return;

        int reservedWidth = frameWidth;
        int sheetWidth = columnsWidth(0, sheet.getMaxColumn() - 1);
        int rm = reservedWidth - sheetWidth % frameWidth;
        if (rm == frameWidth) {
            rm = 0;
        }

        for (int i = 0; i < pages; i++) {
            if (stopped) {
                return;
            }

            scrollX = (pages - 1 - i) * frameWidth - rm;
            Rect portRect = new Rect(scrollX, 0, scrollX + frameWidth, frameHeight);
            int row1 = rowAt(portRect.top);
            int row2 = rowAt(portRect.bottom);
            int column1 = columnAt(portRect.left);
            int column2 = columnAt(portRect.right);

            CellRange range = new CellRange(column1, row1, column2, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT);

            int height = Math.min(totalHeight(), frameHeight);
            if (i != pages - 1) {
                drawGridLines(c, range, frameWidth, height, 0, 0);
            } else {
                int w = totalWidth() % frameWidth;
                if (w == 0) {
                    w = frameWidth;
                }
                // Same rule as exportColumnStrips: a last strip holding only the closing line is
                // dropped from the count.
                lastWidth = w - sheet.getSelectedColumn();
                if (lastWidth == 0)
                {
                    lastWidth = frameWidth;
                    task.getTableModel().setLastBmpLength(lastWidth);
                    pages--;
                    break;
                }
                task.getTableModel().setLastBmpLength(lastWidth);
                drawGridLines(c, range, w, height, rm, 0);
            }
            drawRows(c, 1, range);
            drawRows(c, 14, range);

            saveFrame("bitmap", bitmap, i);
        }

        pendingCount = pages;
    }

    private void exportRowStrips(int totalHeight) {
        int pages = totalHeight / frameHeight;

        if(sheet == null || sheet.isEmpty()) return;
        for (int i = 0; i < pages; i++) {
            if (stopped) {
                return;
            }

            // Top-to-bottom strips at scrollY = i * frameHeight. Only the last one limits vertical
            // lines to the leftover height, which is the full frame height when the table divides
            // evenly.
            scrollY = i * frameHeight;
            Rect portRect = new Rect(0, scrollY, frameWidth, scrollY + frameHeight);
            int row1 = rowAt(portRect.top);
            int row2 = rowAt(portRect.bottom);
            int column1 = columnAt(portRect.left);
            int column2 = columnAt(portRect.right);
            CellRange range = new CellRange(column1, row1, column2, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            int width = Math.min(totalWidth(), frameWidth);

            if (i != pages - 1) {
                drawGridLines(canvas, range, width, frameHeight, 0, 0);
            } else {
                int h = totalHeight() % frameHeight;
                if (h == 0) {
                    h = frameHeight;
                }

                drawGridLines(canvas, range, width, h, 0, 0);
            }
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);

            saveFrame("bitmap", bitmap, i);
        }

        pendingCount = pages;
    }


    /**
     * 导出从下到上的水平页
     */
    private void exportRowPagesReversed() {
        // Bottom-up pages of whole rows, each aligned to the frame bottom. yOffset is the blank
        // space above the group, and scrollY puts the top line of prevRowIndex at y = yOffset.
        // Vertical lines run from yOffset over the group's height, and rowIndex moves up by at
        // least one row each pass.
        if(sheet == null || sheet.isEmpty()) return;
        int rowIndex = sheet.getFrozenColumns() - 1;

        while (rowIndex >= 0) {
            if (stopped) {
                return;
            }

            int prevRowIndex = firstRowFitting(rowIndex);

            int column1 = columnAt(0);
            int column2 = columnAt(frameWidth);

            int yOffset = frameHeight - rowsHeight(prevRowIndex, rowIndex);

            int nextRowIndex = prevRowIndex - 1;
            scrollY = rowsHeight(0, nextRowIndex) - sheet.getSelectedColumn() - yOffset;

            CellRange range = new CellRange(column1, prevRowIndex, column2, rowIndex);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            drawGridLines(canvas, range, Math.min(totalWidth(), frameWidth), rowsHeight(prevRowIndex, rowIndex), 0, yOffset);
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);
            saveFrame("bitmap", bitmap, pendingCount);
            pendingCount++;

            rowIndex = prevRowIndex - 1;
        }
    }


    /**
     * 导出从左至右的垂直页
     */
    private void exportColumnPages() {
        // Left-to-right pages of whole columns found by lastColumnFitting. The first frame uses
        // scrollX 0, and vertical lines span only columnsWidth of the group, so nothing is drawn
        // past the last column shown.
        if(sheet == null || sheet.isEmpty()) return;
        int columnIndex = 0;

        while (columnIndex <= sheet.getMaxColumn() - 1) {
            if (stopped) {
                return;
            }

            int row1 = rowAt(0);
            int row2 = rowAt(frameHeight);
            int nextColumnIndex = lastColumnFitting(columnIndex);
            CellRange range = new CellRange(columnIndex, row1, nextColumnIndex, row2);

            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, AppConst.BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            drawGridLines(canvas, range, columnsWidth(columnIndex, nextColumnIndex), Math.min(totalHeight(), frameHeight), 0, 0);
            drawRows(canvas, 1, range);
            drawRows(canvas, 14, range);
            saveFrame("bitmap", bitmap, pendingCount);
            pendingCount++;

            // columnsWidth(0, nextColumnIndex) minus one grid width is the x of the line left of
            // the next column, set only after the frame is saved. Example: grid 1, widths 100 and
            // 80: columnsWidth(0, 1) is 183, so the next frame starts at 182.
            scrollX = columnsWidth(0, nextColumnIndex) - sheet.getSelectedColumn();
            columnIndex = nextColumnIndex + 1;
        }
    }

    @Override
    public void run() {
        // The thread's whole work is exportSheet, which sets stopped and finished before
        // returning.
        exportSheet();
    }
}
