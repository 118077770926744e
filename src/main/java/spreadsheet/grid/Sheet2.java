package spreadsheet.grid;

import com.fk189.fkplayer.control.TableObject;

import java.util.List;

/**
 * As SheetTable implements it, several names do other work than they say:
 * getCell(row, column); getRowCount/getFrozenColumns = rows, getMaxColumn = columns;
 * hideRow(i) inserts a column, removeRow(i) inserts a row; setSelection(a, b) deletes columns a..b,
 * setFrozenPane(a, b) deletes rows a..b; scrollTo(row, h) sets a row height;
 * getColumnCount/removeColumn get/set the grid line colour, getSelectedColumn/hideColumn the line
 * size (1, 2 or 4 px); getFrozenRows = number of merged ranges; getName = default style id;
 * getZoom/setSelectedRow = zoom; setGridVisible = editable flag; setPrinter = save to the
 * TableObject's model and JSON file. Merged ranges keep rows in left/right and columns in
 * top/bottom; getMergedRange(row, column, self) and isMerged(row, column) take row first.
 */
public interface Sheet2 {
	void setSelectedRow(int row);

	int getSelectedRow();

	int getSelectedColumn();

	int getRowCount();

	CellRange getMergedRange(int row, int column, boolean self);

	void removeRow(int index);

	void clearSelection();

	FontStyleRegistry getFontRegistry();

	int getColumnCount();

	void removeColumn(int index);

	CellStyleRegistry getStyleRegistry();

	int getFrozenRows();

	boolean isRowHidden(int index);

	void hideRow(int index);

	int getFrozenColumns();

	boolean addMergedRange(CellRange cellRange);

	void setGridVisible(boolean visible);

	void hideColumn(int index);

	int getMaxRow();

	List getMergedRanges();

	String getName();

	void setSelection(int row, int column);

	int getFirstVisibleRow();

	boolean isProtected();

	void setFrozenPane(int rows, int columns);

	int getMaxColumn();

	void setPrinter(TableObject printer);

	int getRowHeight(int row);

	int getFirstVisibleColumn();

	boolean isMerged(int row, int column);

	void removeMergedRange(CellRange cellRange);

	void scrollTo(int column, int row);

	int getMaxColumnCount();

	int getMaxRowCount();

	void destroy();

	Cell2 getCell(int column, int row);

	int getColumnWidth(int column);

	int getLastColumn();

	int getLastRow();

	int getZoom();

	boolean isColumnHidden(int index);

	boolean isEmpty();

	void setColumnWidth(int column, int columnwidth);
}
