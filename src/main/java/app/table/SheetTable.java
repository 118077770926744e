/*
 * Keeps a spreadsheet grid in memory behind the Sheet2 interface. Cells sit in a hash map keyed by
 * packed row/column longs, while column widths, row heights and hidden flags live in sparse arrays
 * that fall back to defaults. Merged ranges are kept in a list and linked to the cell at their
 * anchor. Every insert or delete of rows or columns first shifts or trims those ranges, then moves
 * cells through putLinkedCell, so each moved cell picks up the range anchored at its new position.
 * Cell and font styles are interned in two registries that cells resolve by id, and setPrinter
 * flattens the whole state into a TableObject's model and a JSON file.
 */
package app.table;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.model.CellModel;
import com.fk189.fkplayer.model.CellStyleModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.TableFileModel;
import com.google.gson.Gson;

import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.CellStyleRegistry;
import spreadsheet.grid.FontStyleRegistry;
import spreadsheet.grid.Sheet2;
import spreadsheet.style.CellStyle2;
import spreadsheet.style.FontStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.FileHelper;

public class SheetTable
        implements Sheet2 {
    /**
     * Shared by all instances and replaced with a new Gson on every setPrinter call.
     */
    public static Gson gson;
    /**
     * Maps boxed cellKey longs to Cell2. A position with no entry reads as null from getCell and
     * as merged from isMerged.
     */
    private Map cells;
    /**
     * CellRange objects in the order they were added. The row and column insert and delete methods
     * change them in place rather than replacing them.
     */
    private List mergedRanges;
    /**
     * Interned cell styles. Cells store only the id returned by internName and look the style up
     * here.
     */
    private CellStyleRegistry styleTable;
    private FontStyleRegistry fontTable;
    /**
     * Logical grid size. Cell loops use these bounds, and the insert and delete methods keep them
     * in step with the cells they move.
     */
    private int rowCount;
    private int columnCount;

    /**
     * Creates an empty sheet with no cells until counts are set and cells are put.
     */
    public SheetTable(Context context, int flag) {
        this.initialize(context, flag);
    }

    /**
     * Builds a rows × columns grid in which every cell shares one default style. context must be
     * an Activity, because its Application is cast to FkPlayerApp to reach the current font list
     * and typefaces.
     */
    public SheetTable(Context context, int flag, int rows, int columns) {
        this.initialize(context, flag);
        this.rowCount = rows;
        this.columnCount = columns;

        FkPlayerApp app = (FkPlayerApp)((Activity) context).getApplication();
        List<FontModel> fontModelList = app.getCurrentFontModelList();

        FontStyle fontStyle = FontStyle.create(context, "");
        CellStyleModel cellStyleModel = new CellStyleModel();

        // An id that is not in the app's font list falls back to a blank FontModel instead of
        // null.
        FontModel existingFont = findFont(fontModelList, cellStyleModel.getFontID());
        fontStyle.setFontId(existingFont.getFontID());
        fontStyle.setFontName(existingFont.getFontName());
        fontStyle.setTypeface(app.getTypeface(context, existingFont));
        fontStyle.setFontSize(cellStyleModel.getFontSize());
        fontStyle.setColor(cellStyleModel.getColor());
        fontStyle.setStyle(cellStyleModel.getStyle());
        fontStyle.setUnderline(cellStyleModel.getUnderline());

        // The font style has to be interned first, because the cell style refers to it only by the
        // id returned here.
        String fontStyleId = getFontRegistry().internName(fontStyle);

        CellStyle2 cellStyle = new CellStyle2("");
        cellStyle.setBackColor(cellStyleModel.getBackColor());
        cellStyle.setAlign(cellStyleModel.getAlign());
        cellStyle.setVAlign(cellStyleModel.getVAlign());
        cellStyle.setFontStyleId(fontStyleId);
        String cellStyleId = getStyleRegistry().internName(cellStyle);

        cellStyleModel.setID(cellStyleId);
        // TableCell.setText stores a style id, not text, so each cell starts empty and carries the
        // shared style. The styles are interned before any cell is built, so the lookup in
        // TableCell's constructor finds them.
        for (int row = 0; row < this.rowCount; row++) {
            for (int col = 0; col < this.columnCount; col++) {
                TableCell cell = new TableCell(this);
                cell.setText(cellStyleId);
                putCell(cell, row, col);
            }
        }
    }

    /**
     * Finds the range anchored exactly at this position. In this class a CellRange's left/right
     * hold rows and top/bottom hold columns, as the shifting code shows, so the anchor is
     * (getLeft, getTop). Returns null when no range starts here, even if a range covers the
     * position.
     */
    private CellRange findMergedRange(int row, int column) {
        for (Object item : this.mergedRanges) {
            CellRange range = (CellRange) item;
            int topCoordinate = range.getLeft();
            int bottomCoordinate = range.getTop();

            if (topCoordinate != row || bottomCoordinate != column)
                continue;

            return range;
        }

        return null;
    }

    // Row in the high 32 bits, column added to the low part
    private long cellKey(int row, int column) {
        // Example: row 2, column 3 gives 2 × 4294967296 + 3 = 8589934595. A negative column would
        // borrow from the row half, so indices must be non-negative.
        return ((long) row << 32) + column;
    }

    /**
     * Sizes reported for any row or column that has no stored size. The getters treat a stored 0
     * as absent, so 0 can't be set explicitly.
     */
    private int defaultRowHeight = 20;
    private int defaultColumnWidth = 40;
    
    /**
     * Set from the constructor flag and by setSelectedRow. Cells read it through getZoom when they
     * build styled text.
     */
    private int zoom = 1;
    /**
     * Returned by getSelectedRow and getFirstVisibleRow. isProtected, and with it
     * intersectsFrozen, only act when either value is positive.
     */
    private int frozenRows;
    private int frozenColumns;
    private boolean readOnly = false;
    private Context context;
    private String defaultStyleId;

    private SparseBooleanArray rowHidden;
    private SparseBooleanArray columnHidden;
    private SparseIntArray rowHeights;
    private SparseIntArray columnWidths;
    /**
     * Grid line colour and thickness, written out by setPrinter. getColumnCount and removeColumn
     * read and write the colour; getSelectedColumn and hideColumn read and write the thickness.
     */
    private int lineColor;
    private int lineSize;

    /**
     * Shared by both constructors: fresh empty containers and registries, red one-pixel lines, and
     * the flag stored as the zoom.
     */
    private void initialize(Context context, int flag) {
        this.context = context;
        this.lineColor = Color.RED;
        this.lineSize = 1;
        this.rowHeights = new SparseIntArray();
        this.columnWidths = new SparseIntArray();
        this.rowHidden = new SparseBooleanArray();
        this.columnHidden = new SparseBooleanArray();
        this.cells = new HashMap();

        this.mergedRanges = new ArrayList();
        this.styleTable = new CellStyleRegistry();
        this.fontTable = new FontStyleRegistry();
        this.zoom = flag;
    }

    /**
     * Only tests while isProtected holds. The first check rejects a range that starts before
     * getFirstVisibleRow and ends on or after it: with a value of 2, left 1 and right 3 is
     * rejected, while left 2 and right 3 passes.
     */
    private boolean intersectsFrozen(CellRange range) {
        if (this.isProtected()) {
            int value = this.getFirstVisibleRow();
            if (range.getLeft() < value && range.getRight() >= value) {
                return true;
            }
            int selected = this.getSelectedRow();
            return range.getTop() < selected && range.getBottom() >= value;
        }
        return false;
    }

    /**
     * Walks every position within rowCount × columnCount and drops each cell's cached layout so it
     * is rebuilt at the next draw. Empty positions are skipped.
     */
    @Override
    public void clearSelection() {
        int rowCount = getFrozenColumns();
        int columnCount = getMaxColumn();

        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                Cell2 cell = getCell(row, column);
                if (cell != null) cell.refresh();
            }
        }
    }

    public int getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    @Override
    public CellStyleRegistry getStyleRegistry() {
        return this.styleTable;
    }

    @Override
    public FontStyleRegistry getFontRegistry() {
        return this.fontTable;
    }

    /**
     * Row and column counts, sizes and hidden flags are left untouched.
     */
    @Override
    public void destroy() {
        this.cells.clear();
        this.mergedRanges.clear();
        this.fontTable.clear();
        this.styleTable.clear();
    }

    /**
     * TableCell's constructor calls this to pick its first style id, so new cells get the first
     * interned cell style. With an empty registry it returns defaultStyleId.
     */
    @Override
    public String getName() {
        if (styleTable.getEntries().size() > 0) {
            List entries = styleTable.getEntries();
            return ((CellStyle2) entries.get(0)).getId();
        } else return defaultStyleId;
    }

    /**
     * Overwrites any cell already at the position and leaves its merged range as it is;
     * putLinkedCell is the variant that re-attaches ranges.
     */
    public void putCell(Cell2 cell, int row, int column) {
        long key = this.cellKey(row, column);
        this.cells.put(key, cell);
    }

    public void removeCell(int row, int column) {
        long key = this.cellKey(row, column);
        this.cells.remove(key);
    }

    /**
     * Removes by list index and detaches the range from the cell at its anchor (row getLeft,
     * column getTop), if that cell exists. An out-of-range index throws from List.remove.
     */
    public void removeMergedAt(int index) {
        CellRange range = (CellRange) this.mergedRanges.remove(index);
        Cell2 cell = getCell(range.getLeft(), range.getTop());
        if (cell != null) cell.setRange(null);
    }

    /**
     * Used whenever cells move: the cell gets the range anchored at its new position, or null, so
     * an old merge does not follow it. cell must not be null, since setRange is called on it.
     */
    public void putLinkedCell(Cell2 cell, int row, int column) {
        long key = this.cellKey(row, column);
        this.cells.put(key, cell);
        cell.setRange(this.findMergedRange(row, column));
    }

    /**
     * Changes only the count; no cells are added or removed.
     */
    public void setColumnCount2(int count) {
        this.columnCount = count;
    }

    public void setRowCount2(int count) {
        this.rowCount = count;
    }

    /**
     * Invalidates the cached layout of each cell in the column for rows 0 to rowCount - 1
     * (getLastRow returns rowCount), so the text is laid out again at the new width.
     */
    public void refreshColumn(int column) {
        long key;
        Cell2 cell;
        int index = 0;
        for (int lastRow = this.getLastRow(); index < lastRow; ++index) {
            key = this.cellKey(index, column);
            cell = (Cell2) this.cells.get(key);
            if (cell == null) continue;
            cell.refresh();
        }
    }

    /**
     * Removes only the first range equal to the argument and clears it on its anchor cell. Does
     * nothing if no range matches.
     */
    @Override
    public void removeMergedRange(CellRange range) {
        int index = 0;
        while (true) {
            if (index >= this.mergedRanges.size()) {
                index = -1;
                break;
            }
            if (this.mergedRanges.get(index).equals(range)) break;
            ++index;
        }
        if (index != -1) {
            this.removeMergedAt(index);
        }
    }

    @Override
    public Cell2 getCell(int row, int column) {
        long key = this.cellKey(row, column);
        return (Cell2) this.cells.get(key);
    }

    @Override
    public int getColumnWidth(int index) {
        // SparseIntArray returns 0 for missing keys, so absent widths and zero widths both read as
        // defaultColumnWidth.
        int value = columnWidths.get(index);
        return value == 0 ? defaultColumnWidth : value;
    }

    @Override
    public void setColumnWidth(int index, int width) {
        // The column is refreshed because TableCell caches its layout for the width it was first
        // drawn with.
        columnWidths.put(index, width);
        refreshColumn(index);
    }

    @Override
    public int getLastColumn() {
        return getMaxColumn();
    }

    @Override
    public int getLastRow() {
        return getFrozenColumns();
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean isColumnHidden(int index) {
        return this.columnHidden.get(index);
    }

    /**
     * True only when no cell is stored at all, whatever rowCount and columnCount say.
     */
    @Override
    public boolean isEmpty() {
        return this.cells.isEmpty();
    }

    /**
     * Reports how many merged ranges exist.
     */
    @Override
    public int getFrozenRows() {
        return this.mergedRanges.size();
    }

    @Override
    public boolean isRowHidden(int index) {
        return this.rowHidden.get(index);
    }

    // Inserts a column at the given index, shifting later columns and merged ranges right
    @Override
    public void hideRow(int index) {
        int top, bottom;
        int position = 0;
        // Ranges are shifted before cells move, so putLinkedCell finds them at their new anchors.
        // top/bottom are columns here: a range over columns 2..4 becomes 3..5 when inserting at 1
        // and 2..5 when inserting at 3, and stays as it is when inserting at 5.
        for (Object mergedRange : this.mergedRanges) {
            CellRange range = (CellRange) mergedRange;
            top = range.getTop();
            bottom = range.getBottom();
            if (index > bottom) continue;

            if (index < top) {
                range.setTop(top + 1);
                range.setBottom(bottom + 1);
            } else if (index <= bottom) {
                range.setTop(top);
                range.setBottom(bottom + 1);
            }
        }
        // Goes from the last column leftwards so no column is overwritten before it is copied.
        // Each column and its width move one place right.
        for (position = this.columnCount - 1; position >= index; --position) {
            for (top = 0; top < this.rowCount; ++top) {
                this.putLinkedCell(this.getCell(top, position), top, position + 1);
            }
            this.setColumnWidth(position + 1, this.getColumnWidth(position));
        }
        // The column at index gets fresh blank cells, which carry the sheet's first style, and the
        // default width.
        for (top = 0; top < this.rowCount; ++top) {
            this.putLinkedCell(new TableCell(this), top, index);
        }
        this.setColumnWidth(index, this.getDefaultColumnWidth());
        ++this.columnCount;
    }

    @Override
    public int getFrozenColumns() {
        return this.rowCount;
    }

    @Override
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * A null range is ignored and still returns true; false comes only from intersectsFrozen. The
     * range object itself is stored, so later row and column edits change the caller's instance.
     */
    @Override
    public boolean addMergedRange(CellRange range) {
        if (range != null) {
            if (this.intersectsFrozen(range)) {
                return false;
            }
            this.mergedRanges.add(range);
            Cell2 cell = getCell(range.getLeft(), range.getTop());
            if (cell != null) cell.setRange(range);
        }
        return true;
    }

    @Override
    public void setGridVisible(boolean visible) {
        this.readOnly = visible;
    }

    /**
     * Sets the grid line thickness that setPrinter writes out.
     */
    @Override
    public void hideColumn(int rowSelection) {
        this.lineSize = rowSelection;
    }

    @Override
    public int getMaxRow() {
        return this.getSelectedRow();
    }

    /**
     * Returns the live list, so changes made by callers affect the sheet directly.
     */
    @Override
    public List getMergedRanges() {
        return mergedRanges;
    }

    // Deletes the columns start..end, shifting later columns and merged ranges left
    @Override
    public void setSelection(int start, int end) {
        int rangeCount;
        int left;
        int right, bottom;

        // Number of columns removed; deleting 2..3 gives 2.
        rangeCount = end - start + 1;
        if (this.mergedRanges != null && this.mergedRanges.size() > 0) {
            for (int index = 0; index < this.mergedRanges.size(); ++index) {
                CellRange range = (CellRange) this.mergedRanges.get(index);
                left = range.getTop();
                right = range.getBottom();
                // Ranges that end before the deleted block keep their place.
                if (right < start) continue;

                // A range lying wholly inside the block is dropped. Stepping index back keeps the
                // loop from skipping the element that slides into this slot.
                if (left >= start && right <= end) {
                    this.mergedRanges.remove(range);
                    --index;
                } else {
                    // The range starts in or after the block. Deleting 2..3 turns 3..6 into 2..4
                    // and 5..7 into 3..5.
                    if (start <= left) {
                        left = left > end ? left - rangeCount : start;
                        bottom = right - rangeCount;
                    } else if (end <= right) {
                        bottom = right - rangeCount;
                    } else {
                        // The range starts before the block and ends inside it: deleting 2..3
                        // turns 1..2 into 1..1.
                        bottom = start - 1;
                    }
                    range.setTop(left);
                    range.setBottom(bottom);
                }
            }
        }

        // The pre-increment makes end + 1 the first column moved. Each later column moves
        // rangeCount places left with its width, and its old key is removed, so the trailing
        // positions are left without cells.
        while (++end < this.columnCount) {
            left = end - rangeCount;
            for (right = 0; right < this.rowCount; ++right) {
                this.putLinkedCell(this.getCell(right, end), right, left);
                this.removeCell(right, end);
            }
            this.setColumnWidth(left, this.getColumnWidth(end));
        }

        this.columnCount -= rangeCount;
    }

    /**
     * Stores the value as the zoom that getZoom returns.
     */
    @Override
    public void setSelectedRow(int selection) {
        this.zoom = selection;
    }

    @Override
    public int getSelectedRow() {
        return frozenRows;
    }

    @Override
    public int getSelectedColumn() {
        return lineSize;
    }

    /**
     * Returns the grid line colour; getMaxColumn gives the column count.
     */
    @Override
    public int getColumnCount() {
        return lineColor;
    }

    /**
     * Sets the grid line colour.
     */
    @Override
    public void removeColumn(int maxColumn) {
        this.lineColor = maxColumn;
    }

    // Inserts a row at the given index, shifting later rows and merged ranges down
    @Override
    public void removeRow(int row) {
        int right, left;
        int cellIndex;
        // left/right are rows here: a range over rows 2..4 becomes 3..5 when inserting at 1 and
        // 2..5 when inserting at 3.
        for (Object item : mergedRanges) {
            CellRange mergedRange = (CellRange) item;
            left = mergedRange.getLeft();
            right = mergedRange.getRight();
            if (row > right) continue;

            if (row < left) {
                mergedRange.setLeft(left + 1);
                mergedRange.setRight(right + 1);
            } else if (row <= right) {
                mergedRange.setLeft(left);
                mergedRange.setRight(right + 1);
            }
        }

        // Copies rows from the bottom up so none is overwritten before it moves. scrollTo carries
        // each row height one row down.
        for (cellIndex = rowCount - 1; cellIndex >= row; --cellIndex) {
            for (right = 0; right < columnCount; ++right) {
                putLinkedCell(getCell(cellIndex, right), cellIndex + 1, right);
            }
            scrollTo(cellIndex + 1, getRowHeight(cellIndex));
        }

        for (right = 0; right < columnCount; ++right)  {
            putLinkedCell(new TableCell(this), row, right);
        }
        // The new row gets blank cells and the default height.
        scrollTo(row, getDefaultRowHeight());

        ++rowCount;
    }

    /**
     * Only records a row height. Both row insert and row delete use it to move heights.
     */
    @Override
    public void scrollTo(int index, int height) {
        rowHeights.put(index, height);
    }

    @Override
    public int getRowHeight(int index) {
        // A missing row and a stored 0 both read as defaultRowHeight.
        int value = rowHeights.get(index);
        return value == 0 ? defaultRowHeight : value;
    }

    @Override
    public int getMaxRowCount() {
        return getSelectedRow();
    }

    @Override
    public int getMaxColumnCount() {
        return getFirstVisibleRow();
    }

    @Override
    public int getMaxColumn() {
        return this.columnCount;
    }

    @Override
    public int getFirstVisibleRow() {
        return this.frozenColumns;
    }

    @Override
    public int getFirstVisibleColumn() {
        return getFirstVisibleRow();
    }

    /**
     * True whenever no cell is stored at the position. mergedRanges is not consulted, so any empty
     * position counts.
     */
    @Override
    public boolean isMerged(int row, int column) {
        long key = this.cellKey(row, column);
        return this.cells.get(key) == null;
    }

    /**
     * True once any frozen row or column count is positive. This is the gate for the overlap check
     * in addMergedRange.
     */
    @Override
    public boolean isProtected() {
        return getFirstVisibleRow() > 0 || getSelectedRow() > 0;
    }

    /**
     * Uses the first range that contains the position. For a covered position it returns a new
     * CellRange built from the match. For the anchor itself (row getLeft, column getTop) it
     * returns one only when self is true, and null otherwise. The stored range object is never
     * returned.
     */
    @Override
    public CellRange getMergedRange(int row, int column, boolean self) {
        for (Object mergedRange : mergedRanges) {
            CellRange item = (CellRange) mergedRange;

            if (item.contains(row, column)) {
                return item.getLeft() != row || item.getTop() != column
                        ? new CellRange(item.getTop(), item.getLeft(), item.getBottom(), item.getRight())
                        : (self ? new CellRange(item.getTop(), item.getLeft(), item.getBottom(), item.getRight()) : null);
            }
        }
        return null;
    }

    // Deletes the rows start..end, shifting later rows and merged ranges up
    @Override
    public void setFrozenPane(int start, int end) {
        int rangeCount, top, bottom, right;

        // Number of rows removed; deleting 4..6 gives 3.
        rangeCount = end - start + 1;
        if (this.mergedRanges != null && this.mergedRanges.size() > 0) {
            for (int index = 0; index < this.mergedRanges.size(); ++index) {
                CellRange range = (CellRange) this.mergedRanges.get(index);
                top = range.getLeft();
                bottom = range.getRight();
                // left/right are rows, and the cases mirror the column version. With rows 4..6
                // deleted, 2..3 stays, 5..6 is dropped, 3..8 becomes 3..5, 7..9 becomes 4..6 and
                // 2..5 becomes 2..3.
                if (bottom < start) continue;

                if (top >= start && bottom <= end) {
                    this.mergedRanges.remove(range);
                    --index;
                } else {
                    if (start <= top) {
                        top = top > end ? top - rangeCount : start;
                        right = bottom - rangeCount;
                    } else if (end <= bottom) {
                        right = bottom - rangeCount;
                    } else {
                        right = start - 1;
                    }
                    range.setLeft(top);
                    range.setRight(right);
                }
            }
        }

        // Rows below the block move up rangeCount places with their heights. The old keys are
        // removed, leaving the last rangeCount rows without cells.
        while (++end < this.rowCount) {
            top = end - rangeCount;
            for (int column = 0; column < this.columnCount; ++column) {
                this.putLinkedCell(this.getCell(end, column), top, column);
                this.removeCell(end, column);
            }
            scrollTo(top, getRowHeight(end));
        }

        this.rowCount -= rangeCount;
    }

    /**
     * Flattens the sheet into the TableObject. Counts, semicolon-joined sizes, line settings and
     * merged ranges go on its table model, while styles and cells are written as JSON to its table
     * JSON path.
     */
    @Override
    public void setPrinter(TableObject tableObject) {
        String columnWidths = "";
        String rowHeights = "";
        String mergedCellStr= "";
        tableObject.getTableModel().setColumnCount(getMaxColumn());
        tableObject.getTableModel().setRowCount(getFrozenColumns());
        // Three columns at the default width give "40;40;40", with no trailing separator.
        for (int index = 0; index < getMaxColumn(); ++index) {
            columnWidths += getColumnWidth(index);

            if (index != getMaxColumn() - 1) columnWidths += ";";
        }
        tableObject.getTableModel().setColumnWidths(columnWidths);

        for (int index = 0; index < getFrozenColumns(); ++index) {
            rowHeights += getRowHeight(index);
            if (index != getFrozenColumns() - 1) rowHeights += ";";
        }
        tableObject.getTableModel().setRowHeights(rowHeights);
        tableObject.getTableModel().setLineColor(lineColor);
        tableObject.getTableModel().setLineSize(lineSize);

        // Each range is rendered with CellRange.toString, and the results are joined by
        // semicolons.
        for (int i = 0; i < mergedRanges.size(); i++) {
            mergedCellStr += ((CellRange) (mergedRanges.get(i))).toString();
            if (i != mergedRanges.size() - 1)
                mergedCellStr += ";";
        }
        tableObject.getTableModel().setMergedCells(mergedCellStr);

        List<CellStyleModel> cellStyleList = new ArrayList<>();
        List styleList = getStyleRegistry().getEntries();
        for (int i = 0; i < styleList.size(); i++) {
            CellStyleModel cellStyle = new CellStyleModel();
            cellStyle.setID(((CellStyle2) (styleList.get(i))).getId());

            // Each style's font is looked up by the id stored at intern time. It must exist in the
            // font registry, because its fields are read without a null check.
            FontStyle fontStyle = getFontRegistry().findByName(((CellStyle2) (styleList.get(i))).getFontStyleId());
            cellStyle.setFID(((CellStyle2) (styleList.get(i))).getFontStyleId());
            cellStyle.setFontID(fontStyle.getFontId());
            cellStyle.setFontSize(fontStyle.getFontSize());
            cellStyle.setStyle(fontStyle.getStyle());
            cellStyle.setUnderline(fontStyle.getUnderline());
            cellStyle.setAlign(((CellStyle2) (styleList.get(i))).getAlign());
            cellStyle.setVAlign(((CellStyle2) (styleList.get(i))).getVAlign());
            cellStyle.setColor(fontStyle.getColor());
            cellStyle.setBackColor(((CellStyle2) (styleList.get(i))).getBackColor());
            cellStyleList.add(cellStyle);
        }

        List<CellModel> cellList = new ArrayList<>();
        // Runs row by row over every position, and each position must hold a cell. The style ID
        // comes from getFormula, which returns the cell's style id.
        for (int row = 0; row < getFrozenColumns(); row ++) {
            for (int column = 0; column < getMaxColumn(); column ++) {
                Cell2 cell = getCell(row, column);
                CellModel cellModel = new CellModel();
                cellModel.setStyleID(cell.getFormula());
                cellModel.setText(cell.getTextValue().toString());
                cellModel.setMergedRange(cell.getRange());

                cellList.add(cellModel);
            }
        }
        TableFileModel tableFileModel = new TableFileModel();
        tableFileModel.setStyleList(cellStyleList);
        tableFileModel.setCellList(cellList);
        gson = new Gson();
        // Gson serialises the whole TableFileModel, including each cell's CellRange.
        String jsonStr = gson.toJson(tableFileModel, TableFileModel.class);
        FileHelper.writeTextFile(tableObject.getTableJsonPath(), jsonStr);
    }

    /**
     * Linear search by id. fontId must not be null, because equals is called on it. An unknown id
     * gets a new FontModel rather than null.
     */
    private FontModel findFont(List fontModels, String fontId) {
        for (int index = 0; index < fontModels.size(); index ++) {
            if (fontId.equals(((FontModel)fontModels.get(index)).getFontID())) {
                return (FontModel)fontModels.get(index);
            }
        }

        return new FontModel();
    }
}
