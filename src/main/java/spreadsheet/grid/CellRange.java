/*
 * Inclusive rectangle of cells held as top, left, bottom, right; the constructor takes start and
 * end corners in row, column order and normalizes them through setBounds, while the single-edge
 * setters store values as given and can leave left above right or top below bottom.
 */
package spreadsheet.grid;

public class CellRange {

	private int top;
	private int right;
	private int bottom;
	private int left;

	public CellRange(int startRow, int startColumn, int endRow, int endColumn) {
		this.setBounds(startRow, startColumn, endRow, endColumn);
	}

	public int getRight() {
		return this.right;
	}

	public int getTop() {
		return this.top;
	}

	public int getBottom() {
		return this.bottom;
	}

	public int getLeft() {
		return this.left;
	}

	public boolean contains(int column, int row) {
		// Both edges are inclusive, so a range built from (2, 3, 2, 3) contains exactly column 3,
		// row 2.
		return column >= this.left && column <= this.right && row >= this.top && row <= this.bottom;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CellRange)) {
			return false;
		} else {
			CellRange range = (CellRange) obj;
			return this.top == range.getTop() && this.left == range.getLeft() && this.bottom == range.getBottom() && this.right == range.getRight();
		}
	}

	// Normalizes the bounds so that left <= right and top <= bottom
	public void setBounds(int startRow, int startColumn, int endRow, int endColumn) {
		// E.g. setBounds(5, 2, 1, 7) stores top 1, bottom 5, left 2, right 7.
		if (startColumn > endColumn) {
			this.left = endColumn;
			this.right = startColumn;
		} else {
			this.left = startColumn;
			this.right = endColumn;
		}

		if (startRow > endRow) {
			this.top = endRow;
			this.bottom = startRow;
		} else {
			this.top = startRow;
			this.bottom = endRow;
		}

	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	@Override
	public String toString() {
		// Produces top,left,bottom,right, e.g. 1,2,3,4.
		StringBuilder sb = new StringBuilder(32);
		sb.append(this.top + ",");
		sb.append(this.left + ",");
		sb.append(this.bottom + ",");
		sb.append(this.right);
		return sb.toString();
	}

}
