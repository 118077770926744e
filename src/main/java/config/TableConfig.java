/*
 * A plain mutable holder of four display flags, all true on construction. A new TableConfig
 * therefore shows both headers and the grid lines and allows selection until a setter turns them
 * off. No setter checks or combines flags; each getter returns the last value its setter stored.
 */
package config;

/**
 * What a TableView shows: column letters, row numbers, grid lines, and whether cells can be
 * selected.
 */
public class TableConfig {
    private boolean showColumnHeader = true;
    private boolean showRowHeader = true;
    private boolean showGridLine = true;
    private boolean selectable = true;

    public boolean isShowColumnHeader() {
        return showColumnHeader;
    }

    public void setShowColumnHeader(boolean showColumnHeader) {
        this.showColumnHeader = showColumnHeader;
    }

    public boolean isShowRowHeader() {
        return showRowHeader;
    }

    public void setShowRowHeader(boolean showRowHeader) {
        this.showRowHeader = showRowHeader;
    }

    public boolean isShowGridLine() {
        return showGridLine;
    }

    public void setShowGridLine(boolean showGridLine) {
        this.showGridLine = showGridLine;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
