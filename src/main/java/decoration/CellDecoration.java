/*
 * Both the constructor and dispatch are empty, so the context is not kept and every layer call
 * does nothing.
 */
package decoration;

import android.content.Context;

/**
 * Hook called by a cell while it draws a layer (bits as in Cell2.draw: 1 background, 2 borders,
 * 4 text, 8 images). Cell borders are drawn as the grid lines of the sheet, so the default
 * decoration adds nothing.
 */
public class CellDecoration {

	public CellDecoration(Context context) {
	}

	public void dispatch(int layer) {
	}
}
