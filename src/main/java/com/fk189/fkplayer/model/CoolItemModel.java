/*
 * Holds one bitmap with a float x and y position and an int line number, all set and read through
 * plain accessors; the bitmap starts null and the numbers start at zero.
 */
package com.fk189.fkplayer.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CoolItemModel implements Serializable {
    private Bitmap meta = null;
    private float x = 0;
    private float y = 0;
    private int line = 0;

    public int getLine() {
        return line;
    }

    public Bitmap getMeta() {
        return meta;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setMeta(Bitmap meta) {
        this.meta = meta;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
