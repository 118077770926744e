/*
 * A hand-drawn toggle holding one boolean. Clicks call setChecked(!checked), so taps and code
 * share the single path that redraws and notifies the listener. Measurement asks for 48x28 dp, and
 * drawing uses whatever size the layout gives.
 */
package com.fk189.fkplayer.view.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap toggles it; setChecked tells the listener too.
 */
public class SwitchView extends View {

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Adds nothing; either interface can be passed to setOnCheckedChangeListener.
     */
    public interface OnCheckedChangeListener extends CheckedChangeListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private CheckedChangeListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Installed in the constructor; a later setOnClickListener call replaces it and the tap no
        // longer toggles.
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /** notify false changes the switch without telling the listener. */
    public void setChecked(boolean checked, boolean notify) {
        // Like a CompoundButton, only a real change is reported, so a listener that sets the
        // switch again does not loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (notify && listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize uses 48x28 dp when the parent allows it: at density 2 that is 96x56 px. It
        // is capped by an AT_MOST limit and replaced by an EXACTLY size.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles. The thumb sits r from the
        // checked side, and its radius r-3 leaves a 3 px margin.
        float w = getWidth(), h = getHeight(), r = h / 2;
        // A disabled switch is light grey whatever its state.
        paint.setColor(!isEnabled() ? Color.LTGRAY : checked ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
    }
}
