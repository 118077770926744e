/*
 * A one-cell range addressed as (column, row); the constructor passes row first to CellRange.
 * Equality compares only column and row, and only against other CellAddress objects.
 */
package spreadsheet.grid;

public class CellAddress extends CellRange {

	public CellAddress(int column, int row) {
		super(row, column, row, column);
	}

	private int packKey(int column, int row) {
		// E.g. column 3, row 5 gives 196613.
		return (column << 16) + row;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CellAddress)) {
			return false;
		} else {
			CellAddress address = (CellAddress) obj;
			return this.getColumn() == address.getColumn() && this.getRow() == address.getRow();
		}
	}

	@Override
	public int hashCode() {
		return this.packKey(this.getColumn(), this.getRow());
	}

	public int getRow() {
		return super.getTop();
	}

	public int getColumn() {
		return super.getLeft();
	}

}
