/*
 * SelectionWindowState.getMoveHandler creates one of these at touch-down, fixing the handle type,
 * the minimum size and the touch offset. move is then called for each new touch position and
 * changes the caller's RectF in place. Because of the offset, the grabbed point stays under the
 * finger and the window does not jump on the first move. The minimum size is read only once, in
 * the constructor, so changing the state's limits later has no effect on a drag that is already
 * running.
 */
package com.fk189.fkplayer.view.user.programView;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One drag of the selection window: CENTER moves the whole window, the other types move the
 * grabbed edges. The window stays inside the bounds and edges snap to them within the snap radius.
 */
class SelectionWindowMoveHandler {
    enum Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    private final Type type;
    private final float minWidth, minHeight;
    // Distance between the touch point and what it drags, kept through the whole drag.
    private final float offsetX, offsetY;

    SelectionWindowMoveHandler(Type type, SelectionWindowState state, float touchX, float touchY) {
        this.type = type;
        this.minWidth = state.getMinWidth();
        this.minHeight = state.getMinHeight();
        RectF rect = state.getRect();
        float ax, ay;
        switch (type) {
            case TOP_LEFT: ax = rect.left; ay = rect.top; break;
            case TOP_RIGHT: ax = rect.right; ay = rect.top; break;
            case BOTTOM_LEFT: ax = rect.left; ay = rect.bottom; break;
            case BOTTOM_RIGHT: ax = rect.right; ay = rect.bottom; break;
            // An edge handle has no fixed point along its length, so the touch coordinate itself
            // is used and the offset along the edge is zero. Only the offset across the edge
            // matters.
            case LEFT: ax = rect.left; ay = touchY; break;
            case RIGHT: ax = rect.right; ay = touchY; break;
            case TOP: ax = touchX; ay = rect.top; break;
            case BOTTOM: ax = touchX; ay = rect.bottom; break;
            default: ax = rect.centerX(); ay = rect.centerY(); break;
        }
        offsetX = ax - touchX;
        offsetY = ay - touchY;
    }

    Type getType() {
        return type;
    }

    /**
     * rect must be the window as it stood before this move, because each edge limit is measured
     * from the opposite edge. x and y are raw touch coordinates, and the stored offset turns them
     * into the handle's target position.
     */
    void move(RectF rect, float x, float y, Rect bounds, int viewWidth, int viewHeight, float snapMargin) {
        float nx = x + offsetX;
        float ny = y + offsetY;
        // Without bounds the whole view limits the window.
        Rect b = (bounds.width() > 0 && bounds.height() > 0) ? bounds : new Rect(0, 0, viewWidth, viewHeight);

        if (type == Type.CENTER) {
            float dx = nx - rect.centerX();
            float dy = ny - rect.centerY();
            rect.offset(dx, dy);
            // After the shift, any side within snapMargin of a bound is pushed flush to it, which
            // moves the whole window without resizing it. For example, with bounds left 0, margin
            // 10 and left 6, the window shifts by -6 and left becomes 0.
            if (rect.left < b.left + snapMargin) rect.offset(b.left - rect.left, 0);
            if (rect.top < b.top + snapMargin) rect.offset(0, b.top - rect.top);
            if (rect.right > b.right - snapMargin) rect.offset(b.right - rect.right, 0);
            if (rect.bottom > b.bottom - snapMargin) rect.offset(0, b.bottom - rect.bottom);
            return;
        }

        // Each grabbed edge snaps first and is then held at least minWidth or minHeight away from
        // the opposite edge. For example, with right 100 and minWidth 20, a snapped left of 90
        // becomes min(90, 80) = 80.
        if (type == Type.LEFT || type == Type.TOP_LEFT || type == Type.BOTTOM_LEFT)
            rect.left = Math.min(snap(nx, b.left, b.right, snapMargin), rect.right - minWidth);
        if (type == Type.RIGHT || type == Type.TOP_RIGHT || type == Type.BOTTOM_RIGHT)
            rect.right = Math.max(snap(nx, b.left, b.right, snapMargin), rect.left + minWidth);
        if (type == Type.TOP || type == Type.TOP_LEFT || type == Type.TOP_RIGHT)
            rect.top = Math.min(snap(ny, b.top, b.bottom, snapMargin), rect.bottom - minHeight);
        if (type == Type.BOTTOM || type == Type.BOTTOM_LEFT || type == Type.BOTTOM_RIGHT)
            rect.bottom = Math.max(snap(ny, b.top, b.bottom, snapMargin), rect.top + minHeight);
    }

    private static float snap(float v, float low, float high, float margin) {
        if (v < low + margin) return low;
        if (v > high - margin) return high;
        return v;
    }
}
