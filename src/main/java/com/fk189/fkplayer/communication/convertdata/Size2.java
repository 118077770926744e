/*
 * A mutable width and height pair; the no-argument constructor starts both at zero, and the
 * setters change either field independently.
 */
package com.fk189.fkplayer.communication.convertdata;

public class Size2 {

    private int width;
    private int height;

    public Size2() {
        width = 0;
        height = 0;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Stores the values as given, with no range checks.
     */
    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
