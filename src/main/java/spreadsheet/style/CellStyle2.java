/*
 * Holds a cell's background, alignments, font style reference, four borders, indent and wrap flag
 * under an id fixed at construction. Setters change the look in place, while copy and equals work
 * field by field over the look.
 */
package spreadsheet.style;

import java.util.UUID;

/**
 * A cell style kept in the sheet's CellStyleRegistry under its id (its name). An empty id gets a
 * fresh unique one, so a style built from defaults or copied is a new registry entry. Alignments
 * are POI codes (1 left, 2 centre, 3 right; vertical 0 top, 1 centre, 2 bottom). equals compares
 * the look only, not the id.
 */
public class CellStyle2 {

	private final String id;
	private int backColor;
	private int align;
	private int vAlign;
	private String fontStyleId = "";
	/**
	 * Indexed top, right, bottom, left, matching the side bits 1, 2, 4, 8 read by getBorder.
	 */
	private int[] borders = new int[4];
	private int indent;
	private boolean wrapText;

	public CellStyle2(String id) {
		// A null id and an empty id both draw a random UUID, so two styles built with "" get
		// distinct ids.
		this.id = (id == null || id.length() == 0) ? UUID.randomUUID().toString() : id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return id;
	}

	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getVAlign() {
		return vAlign;
	}

	public void setVAlign(int vAlign) {
		this.vAlign = vAlign;
	}

	public String getFontStyleId() {
		return fontStyleId;
	}

	public void setFontStyleId(String fontStyleId) {
		this.fontStyleId = fontStyleId;
	}

	/**
	 * side is one bit: 1 top, 2 right, 4 bottom, 8 left.
	 */
	public int getBorder(int side) {
		// Only single-bit sides match, so a combined value such as 3 (top and right) returns 0.
		switch (side) {
			case 1: return borders[0];
			case 2: return borders[1];
			case 4: return borders[2];
			case 8: return borders[3];
			default: return 0;
		}
	}

	public int getIndent() {
		return indent;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	/**
	 * The copy has the same look and a new id.
	 */
	public CellStyle2 copy() {
		CellStyle2 style = new CellStyle2("");
		style.backColor = backColor;
		style.align = align;
		style.vAlign = vAlign;
		style.fontStyleId = fontStyleId;
		// The array is cloned, so a later border change on one style does not reach its copy.
		style.borders = borders.clone();
		style.indent = indent;
		style.wrapText = wrapText;
		return style;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CellStyle2)) return false;
		CellStyle2 s = (CellStyle2) obj;
		// String.valueOf turns a null font style id into text, so a null field compares without a
		// NullPointerException.
		return backColor == s.backColor && align == s.align && vAlign == s.vAlign
				&& String.valueOf(fontStyleId).equals(String.valueOf(s.fontStyleId))
				&& java.util.Arrays.equals(borders, s.borders) && indent == s.indent && wrapText == s.wrapText;
	}

	@Override
	public int hashCode() {
		// Built only from fields that equals also compares, so equal styles always hash alike.
		return backColor * 31 + align * 7 + vAlign + String.valueOf(fontStyleId).hashCode();
	}
}
