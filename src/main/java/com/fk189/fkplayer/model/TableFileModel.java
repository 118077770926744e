/*
 * Serializable pair of lists, cell styles and cells, stored and returned by reference with no
 * copying.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.List;

public class TableFileModel implements Serializable {
    /**
     * Both lists start null rather than empty, so callers must check for null before iterating
     * unless the setters have run.
     */
    private List<CellStyleModel> styleList = null;
    private List<CellModel> cellList = null;

    public List<CellModel> getCellList() {
        return cellList;
    }

    public List<CellStyleModel> getStyleList() {
        return styleList;
    }

    public void setCellList(List<CellModel> cellList) {
        this.cellList = cellList;
    }

    public void setStyleList(List<CellStyleModel> styleList) {
        this.styleList = styleList;
    }
}
