package spreadsheet.grid;

import com.fk189.fkplayer.control.TableObject;

import java.util.List;

/**
 * Argument order differs: getCell and scrollTo take column then row, while setSelection, isMerged
 * and getMergedRange take row then column.
 */
public interface Sheet2 {
	void setSelectedRow(int row);

	int getSelectedRow();

	int getSelectedColumn();

	int getRowCount();

	CellRange getMergedRange(int row, int column, boolean row2);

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
