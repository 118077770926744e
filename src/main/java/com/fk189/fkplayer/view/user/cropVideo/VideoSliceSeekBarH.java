/*
 * Draws a track with the slice between two thumbs highlighted and a marker for the play position.
 * All values share the unit of maxValue. toX maps a value to a screen x and toValue maps it back,
 * with thumbRadius of padding at each end so the thumbs are never cut off. The setters keep the
 * left thumb at least progressMinDiff below the right one, so call setMaxValue, setProgressMinDiff
 * and setRightProgress before setLeftProgress; while right is still 0, left is forced to 0.
 */
package com.fk189.fkplayer.view.user.cropVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal time bar with two thumbs marking the kept slice (left thumb 1, right thumb 2) and a
 * line for the playing position. Moving a thumb reports its time to the listener.
 */
public class VideoSliceSeekBarH extends View {
    public interface SeekBarListener {
        void onPlayProgress(long currentPosition, long max);
    }

    private SeekBarListener listener;
    /**
     * Values run from 0 to maxValue; while maxValue is 0, touches are ignored and everything is
     * drawn at the left end.
     */
    private long maxValue, leftProgress, rightProgress, playingProgress;
    private long progressMinDiff;
    private boolean sliceBlocked;
    private int selectedThumb = 0;
    private final Paint barPaint = new Paint(), slicePaint = new Paint(), thumbPaint = new Paint(), playPaint = new Paint();
    /**
     * Thumb radius: 10 density-independent pixels in screen pixels, also used as padding at both
     * ends of the track.
     */
    private final float thumbRadius;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * d;
        barPaint.setColor(Color.GRAY);
        barPaint.setStrokeWidth(4 * d);
        slicePaint.setColor(0xff6699ff);
        slicePaint.setStrokeWidth(4 * d);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setAntiAlias(true);
        playPaint.setColor(Color.RED);
        playPaint.setStrokeWidth(2 * d);
    }

    public void setSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long max) {
        maxValue = max;
        invalidate();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(long progress) {
        // Example: with right at 5000 and a minimum gap of 1000, a request for 4500 gives 4000.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        invalidate();
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(long progress) {
        // Same rule on the right: with left at 1000 and a gap of 1000, a request for 1500 gives
        // 2000, and the value never passes maxValue.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        invalidate();
    }

    public void setProgressMinDiff(long diff) {
        progressMinDiff = diff;
    }

    public void setPlayingProgress(long progress) {
        playingProgress = progress;
        invalidate();
    }

    /** While blocked the thumbs do not move. */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    public void refresh() {
        invalidate();
    }

    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    private float toX(long value) {
        float w = getWidth() - 2 * thumbRadius;
        // Example: a view 220 wide with radius 10 leaves a 200-pixel track; with max 1000, the
        // value 250 lands at x = 10 + 50 = 60.
        return thumbRadius + (maxValue > 0 ? w * value / maxValue : 0);
    }

    private long toValue(float x) {
        float w = getWidth() - 2 * thumbRadius;
        if (w <= 0 || maxValue <= 0) {
            return 0;
        }
        // Clamped inverse of toX, so a finger beyond either end reads 0 or maxValue; x = 60 gives
        // back 250 in the example above.
        float f = Math.max(0, Math.min(1, (x - thumbRadius) / w));
        return (long) (f * maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, barPaint);
        float l = toX(leftProgress), r = toX(rightProgress);
        canvas.drawLine(l, cy, r, cy, slicePaint);
        float p = toX(playingProgress);
        canvas.drawLine(p, cy - thumbRadius, p, cy + thumbRadius, playPaint);
        canvas.drawCircle(l, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(r, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the thumb nearer the finger; on a tie, the left one.
                selectedThumb = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(rightProgress)) ? 1 : 2;
                // falls through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 1) {
                    setLeftProgress(toValue(x));
                } else if (selectedThumb == 2) {
                    setRightProgress(toValue(x));
                }
                // The listener gets the clamped value, so a drag past the other thumb reports
                // where the thumb stopped.
                if (listener != null && selectedThumb != 0) {
                    listener.onPlayProgress(selectedThumb == 1 ? leftProgress : rightProgress, maxValue);
                }
                return true;
            default:
                // Up or cancel releases the thumb, and getSelectedThumb reads 0 again.
                selectedThumb = 0;
                return true;
        }
    }
}
