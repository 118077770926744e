/*
 * Serializable cell of the exchange grid with public mutable fields and no checks.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

/**
 * One placed cell of the data output exchange grid: its row and column and the output (box)
 * number drawn in it, 0 for none.
 */
public class OutputExchangeCell implements Serializable {
    public int row;
    public int column;
    /**
     * 0 means no output is drawn in the cell.
     */
    public int value;

    public OutputExchangeCell(int row, int column, int value) {
        this.row = row;
        this.column = column;
        this.value = value;
    }
}
