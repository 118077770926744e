/*
 * Serializable model of one receiver card in a connect setting. It is a plain bean whose getters
 * and setters read and write the fields directly, with no checks.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

/**
 * One receiver card in a connect setting: its id, the net port it hangs on, its region on the
 * screen (x, y, width, height), its row and column in the card grid, and whether the user selected it.
 */
public class ConnectItemModel implements Serializable {
    private int id;
    /**
     * Ties the card to a net port, which a parsed connect setting selects by net id.
     */
    private int netId;
    /**
     * x and y are the card's top-left corner on the screen; with width and height they give the
     * region, so x=128 with width=128 covers 128 to 255.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int row;
    private int column;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNetId() {
        return netId;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Only a setter exists for the selection state.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
