/*
 * Extends SubtitleModel with one int line interval, starting at 0, with a plain getter and setter.
 */
package com.fk189.fkplayer.model;

public class TextModel extends SubtitleModel {
    private int lineInterval = 0;

    public int getLineInterval() {
        return lineInterval;
    }

    public void setLineInterval(int lineInterval) {
        this.lineInterval = lineInterval;
    }
}
