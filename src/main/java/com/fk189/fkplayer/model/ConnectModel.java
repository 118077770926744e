/*
 * Describes one network port: its id, a control rectangle given by x, y, width and height, a
 * column and row, and the list of receivers attached to it. The constructor creates an empty
 * ArrayList for the receivers, and every int is left at Java's default of 0.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so serializing it also writes receiveList, and each ConnectItemModel in
 * the list must be serializable as well or writing throws NotSerializableException.
 */
public class ConnectModel implements Serializable {

    public int getColumn() {
        return column;
    }

    public int getControlHeight() {
        return controlHeight;
    }

    public int getControlWidth() {
        return controlWidth;
    }

    public int getControlX() {
        return controlX;
    }

    public int getControlY() {
        return controlY;
    }

    public int getNetId() {
        return netId;
    }

    /**
     * Returns the live list, not a copy, so elements a caller adds or removes change this model.
     */
    public List<ConnectItemModel> getReceiveList() {
        return receiveList;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setControlHeight(int controlHeight) {
        this.controlHeight = controlHeight;
    }

    public void setControlWidth(int controlWidth) {
        this.controlWidth = controlWidth;
    }

    public void setControlX(int controlX) {
        this.controlX = controlX;
    }

    public void setControlY(int controlY) {
        this.controlY = controlY;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    /**
     * Stores the given reference as is; a null here makes getReceiveList return null instead of
     * the empty list.
     */
    public void setReceiveList(List<ConnectItemModel> receiveList) {
        this.receiveList = receiveList;
    }

    public void setRow(int row) {
        this.row = row;
    }

    private int netId;//网口id

    private int controlX;

    private int controlY;

    private int controlWidth;

    private int controlHeight;

    private int column;//列

    private int row;//行

    /**
     * Starts as an empty ArrayList, so it is non-null until setReceiveList is given null.
     */
    private List<ConnectItemModel> receiveList;//接收列表

    public ConnectModel() {
        receiveList = new ArrayList<>();
    }

}
