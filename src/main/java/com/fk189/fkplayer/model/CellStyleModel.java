/*
 * Holds one cell style: an ID and FID, a font ID and size, text and background colors, a style
 * code, an underline flag, and horizontal and vertical alignment codes, all set through unchecked
 * accessors.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class CellStyleModel implements Serializable {
    private int align;
    private int backColor;
    /**
     * Colors are stored as signed packed ints, so a value with the top bit set, as in both
     * defaults, is negative.
     */
    private int color;
    private String FID;
    private String fontID;
    private int fontSize;

    private String ID;
    /**
     * Exposed through getUnderline and setUnderline, not through isUnderline-style names, which
     * matters to tools that look up accessors by name.
     */
    private boolean isUnderline;
    private int style;
    private int vAlign;

    public CellStyleModel() {
        ID = "";
        FID = "";
        // The font ID default is a fixed string and the font size is 16; ID and FID start empty.
        fontID = "100001";
        fontSize = 16;
        color = -65536;
        backColor = -16777216;
        style = 0;
        isUnderline = false;
        align = 2;
        vAlign = 1;
    }

    public int getAlign() {
        return align;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getColor() {
        return color;
    }

    public String getFID() {
        return FID;
    }

    public String getFontID() {
        return fontID;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getID() {
        return ID;
    }

    public int getStyle() {
        return style;
    }

    public boolean getUnderline() {
        return isUnderline;
    }

    public int getVAlign() {
        return vAlign;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFID(String FID) {
        this.FID = FID;
    }

    public void setFontID(String fontID) {
        this.fontID = fontID;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setUnderline(boolean underline) {
        isUnderline = underline;
    }

    public void setVAlign(int vAlign) {
        this.vAlign = vAlign;
    }
}
