/*
 * Gives where an item sits in a cell, and the answer is always the origin, whatever format and
 * size are passed.
 */
package spreadsheet.format;

import android.graphics.Point;

/**
 * Placement of an item (image) inside a cell.
 */
public class CellFormat {

	/**
	 * The offset of the item inside a cell of the given size; no format places it at the top-left.
	 */
	public static Point getOffset(Object format, int width, int height) {
		return new Point(0, 0);
	}
}
