/*
 * Holds a font's id, name, typeface, pixel size, colour, style bits and underline flag under a
 * name fixed at creation. SpanStyler reads these to style a run of text. Copy and equals work over
 * the look fields.
 */
package spreadsheet.style;

import android.content.Context;
import android.graphics.Typeface;

import java.util.UUID;

/**
 * A font kept in the sheet's FontStyleRegistry under its name. create with an empty id gives a
 * fresh unique one. style bits: 1 bold, 2 italic (as Typeface.BOLD/ITALIC). Sizes are pixels at
 * zoom 1. equals compares the look only, not the id or the typeface object.
 */
public class FontStyle {

	private final String name;
	private String fontId = "";
	private String fontName = "";
	private Typeface typeface;
	/**
	 * Size used when none is set, and at zoom 2 SpanStyler draws it at 32 px.
	 */
	private int fontSize = 16;
	private int color;
	private int style;
	private boolean underline;

	private FontStyle(String name) {
		// A null or empty name gets a random UUID, so two fonts created with an empty id never
		// share a name.
		this.name = (name == null || name.length() == 0) ? UUID.randomUUID().toString() : name;
	}

	public static FontStyle create(Context context, String fid) {
		return new FontStyle(fid);
	}

	public String getName() {
		return name;
	}

	public String getFontId() {
		return fontId;
	}

	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public boolean getUnderline() {
		return underline;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * The copy has the same look and a new name.
	 */
	public FontStyle copy() {
		FontStyle font = new FontStyle("");
		font.fontId = fontId;
		font.fontName = fontName;
		// The copy holds the same Typeface object as the original, not a new one.
		font.typeface = typeface;
		font.fontSize = fontSize;
		font.color = color;
		font.style = style;
		font.underline = underline;
		return font;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FontStyle)) return false;
		FontStyle f = (FontStyle) obj;
		// String.valueOf lets a null id or name compare as text instead of throwing.
		return String.valueOf(fontId).equals(String.valueOf(f.fontId))
				&& String.valueOf(fontName).equals(String.valueOf(f.fontName))
				&& fontSize == f.fontSize && color == f.color && style == f.style && underline == f.underline;
	}

	@Override
	public int hashCode() {
		// Built only from fields that equals also checks, so equal fonts hash alike.
		return String.valueOf(fontId).hashCode() * 31 + fontSize * 7 + color + style;
	}
}
