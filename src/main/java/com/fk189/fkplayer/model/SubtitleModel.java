/*
 * Extends EffectModel with a last bitmap length, starting at 0, and a loop flag, starting true,
 * each behind a plain getter and setter.
 */
package com.fk189.fkplayer.model;

public class SubtitleModel extends EffectModel {
    private int lastBmpLength = 0;
    private boolean loopFlag = true;

    public int getLastBmpLength() {
        return lastBmpLength;
    }

    public boolean getLoopFlag() {
        return loopFlag;
    }

    public void setLastBmpLength(int lastBmpLength) {
        this.lastBmpLength = lastBmpLength;
    }

    public void setLoopFlag(boolean loopFlag) {
        this.loopFlag = loopFlag;
    }
}
