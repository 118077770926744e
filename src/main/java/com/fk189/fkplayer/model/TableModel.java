/*
 * Extends EffectModel with a grid description. It holds row and column counts, their sizes as
 * semicolon-separated strings, cell content and merged cells as strings, line colour and width,
 * page orientation, frozen row and column counts, a bitmap length and title settings. Every
 * accessor reads or writes one field with no checks or parsing.
 */
package com.fk189.fkplayer.model;

public class TableModel extends EffectModel {
    /**
     * The defaults agree: 3 rows and 3 columns, with three entries in each of "40;40;40" and
     * "20;20;20". The setters change counts and size strings separately, so a caller changing
     * rowCount or columnCount must rewrite rowHeights or columnWidths to keep the entry counts
     * equal.
     */
    private int rowCount = 3;
    private int columnCount = 3;
    private String columnWidths = "40;40;40";
    private String rowHeights = "20;20;20";
    private String cellContent = "";
    private String mergedCells = "";
    /**
     * This colour stays an int, unlike the long colour fields of the sensor and time models, so
     * the literal keeps its 32-bit value -65536 with no sign extension.
     */
    private int lineColor = 0xFFFF0000;  //0xFFFF0000为红色
    private int lineSize = 1;
    private byte pageOrientation = 1;
    /**
     * Both frozen counts start at 0 and are not checked against rowCount or columnCount.
     */
    private int frozenRowCount = 0;
    private int frozenColumnCount = 0;
    private int lastBmpLength = 0;
    private boolean hasTitle = false;
    private int titleDirection = 0;

    public String getCellContent() {
        return cellContent;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getColumnWidths() {
        return columnWidths;
    }

    public int getFrozenColumnCount() {
        return frozenColumnCount;
    }

    public int getFrozenRowCount() {
        return frozenRowCount;
    }

    public boolean getHasTitle() {
        return hasTitle;
    }

    public int getLastBmpLength() {
        return lastBmpLength;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineSize() {
        return lineSize;
    }

    public String getMergedCells() {
        return mergedCells;
    }

    public byte getPageOrientation() {
        return pageOrientation;
    }

    public int getRowCount() {
        return rowCount;
    }

    public String getRowHeights() {
        return rowHeights;
    }

    public int getTitleDirection() {
        return titleDirection;
    }

    public void setCellContent(String cellContent) {
        this.cellContent = cellContent;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setColumnWidths(String columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void setFrozenColumnCount(int frozenColumnCount) {
        this.frozenColumnCount = frozenColumnCount;
    }

    public void setFrozenRowCount(int frozenRowCount) {
        this.frozenRowCount = frozenRowCount;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public void setLastBmpLength(int lastBmpLength) {
        this.lastBmpLength = lastBmpLength;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setMergedCells(String mergedCells) {
        this.mergedCells = mergedCells;
    }

    public void setPageOrientation(byte pageOrientation) {
        this.pageOrientation = pageOrientation;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setRowHeights(String rowHeights) {
        this.rowHeights = rowHeights;
    }

    public void setTitleDirection(int titleDirection) {
        this.titleDirection = titleDirection;
    }
}
