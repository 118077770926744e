/*
 * Holds one spreadsheet cell: its text, a style ID string and an optional merged range, all with
 * plain accessors.
 */
package com.fk189.fkplayer.model;

import spreadsheet.grid.CellRange;

import java.io.Serializable;

public class CellModel implements Serializable {
    /**
     * Null by default, so getMergedRange returns null for a cell that has never been given a
     * range.
     */
    private CellRange mergedRange;
    private String styleID;
    private String text;

    public CellModel() {
        text = "";
        styleID = "";
        mergedRange = null;
    }

    public CellRange getMergedRange() {
        return mergedRange;
    }

    public String getStyleID() {
        return styleID;
    }

    public String getText() {
        return text;
    }

    public void setMergedRange(CellRange mergedRange) {
        this.mergedRange = mergedRange;
    }

    public void setStyleID(String styleID) {
        this.styleID = styleID;
    }

    public void setText(String text) {
        this.text = text;
    }
}
