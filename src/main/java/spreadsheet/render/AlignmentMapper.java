/*
 * Converts an integer horizontal alignment code to Layout.Alignment, and any code not listed,
 * negatives included, falls back to normal.
 */
package spreadsheet.render;

import android.text.Layout;

/**
 * Maps a POI horizontal alignment code to a text layout alignment.
 */
public class AlignmentMapper {

	public static Layout.Alignment toLayoutAlignment(int align) {
		switch (align) {
			case 2: // CENTER
			case 6: // CENTER_SELECTION
				return Layout.Alignment.ALIGN_CENTER;
			case 3: // RIGHT
				// Opposite is the right edge in left-to-right text.
				return Layout.Alignment.ALIGN_OPPOSITE;
			default: // GENERAL, LEFT, FILL, JUSTIFY
				return Layout.Alignment.ALIGN_NORMAL;
		}
	}
}
