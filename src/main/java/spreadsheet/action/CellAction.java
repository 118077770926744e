/*
 * Callbacks a cell answers for taps and long presses, each returning a boolean.
 */
package spreadsheet.action;

import spreadsheet.grid.Cell2;

/**
 * What a cell does when the grid view reports a tap or a long press on it.
 */
public interface CellAction {

	boolean onTap(Cell2 cell);

	boolean onLongPress(Cell2 cell);
}
