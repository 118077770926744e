/*
 * Contract for one grid cell: plain or rich text with its source and layout, a style and a format
 * looked up by int, an optional action, and the merged range the cell belongs to, plus drawing
 * into a given text box with alignment and decoration.
 */
package spreadsheet.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;

import spreadsheet.action.CellAction;
import decoration.CellDecoration;
import spreadsheet.format.CellFormat;
import spreadsheet.style.CellStyle2;

public interface Cell2 {

	void setText(String text);

	void setTextSource(RichTextSource textSource);

	CellFormat getFormat(int format);

	String getFormula();

	void setAction(CellAction cellAction);

	RichTextSource getTextSource();

	void draw(Canvas canvas, Paint defaultTextPaint, Rect textBox, int alignment, CellDecoration decoration);

	CellAction getAction();

	CellStyle2 getCellStyle();

	Layout getLayout();

	CharSequence getTextValue();

	CellRange getRange();

	void setRange(CellRange range);

	boolean isMerged();

	int getRowSpan();

	void refresh();
}
