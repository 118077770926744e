/*
 * getRect returns a copy of the window rectangle, so changes to that RectF only reach the window
 * through setRect. getMoveHandler runs the hit test and builds a SelectionWindowMoveHandler, which
 * takes a snapshot of the current rect and minimum size. The minimum size is 1 until
 * setInitialAttributeValues runs, and the maximum is unbounded until setSizeLimits runs.
 */
package com.fk189.fkplayer.view.user.programView;

import android.graphics.RectF;

import com.fk189.fkplayer.view.user.cropImage.CropImageOptions;

/**
 * The selection window of SelectionView in view pixels, with its size limits, and the hit test
 * that tells which handle (corner, edge or the inside) a touch grabs.
 */
class SelectionWindowState {
    private final RectF rect = new RectF();
    private float minWidth = 1, minHeight = 1;
    private float maxWidth = Float.MAX_VALUE, maxHeight = Float.MAX_VALUE;

    /** A copy of the window rectangle. */
    RectF getRect() {
        return new RectF(rect);
    }

    void setRect(RectF newRect) {
        rect.set(newRect);
    }

    float getMinWidth() {
        return minWidth;
    }

    float getMinHeight() {
        return minHeight;
    }

    float getMaxWidth() {
        return maxWidth;
    }

    float getMaxHeight() {
        return maxHeight;
    }

    /** The window may not grow past the given size divided by the scale factors. */
    void setSizeLimits(float width, float height, float scaleWidth, float scaleHeight) {
        // For example, width 400 with scaleWidth 2 gives maxWidth 200. A scale of zero gives an
        // infinite limit, or NaN when the size is also zero.
        maxWidth = width / scaleWidth;
        maxHeight = height / scaleHeight;
    }

    void setInitialAttributeValues(CropImageOptions options) {
        // A window never gets thinner than two corner lines.
        minWidth = Math.max(1, options.borderCornerThickness * 2);
        minHeight = minWidth;
    }

    /**
     * The handle under (x, y): a corner or edge within radius, else the inside of the window, else
     * null when the touch is outside it.
     */
    SelectionWindowMoveHandler getMoveHandler(float x, float y, float radius) {
        SelectionWindowMoveHandler.Type type = getType(x, y, radius);
        return type == null ? null : new SelectionWindowMoveHandler(type, this, x, y);
    }

    /** Hit test used when picking a partition: the same as getMoveHandler. */
    SelectionWindowMoveHandler getMoveHandlerAt(float x, float y, float radius) {
        return getMoveHandler(x, y, radius);
    }

    /**
     * The tests run in priority order: corners, then the inside of a small window, then edges,
     * then the inside. Where zones overlap, the earlier test wins. An edge also needs the touch to
     * fall within the window's span widened by radius. For example, with radius 10 and a window 25
     * wide, 25 <= 30, so an inside touch that is not near a corner moves the window.
     */
    private SelectionWindowMoveHandler.Type getType(float x, float y, float radius) {
        boolean nearLeft = Math.abs(x - rect.left) <= radius;
        boolean nearRight = Math.abs(x - rect.right) <= radius;
        boolean nearTop = Math.abs(y - rect.top) <= radius;
        boolean nearBottom = Math.abs(y - rect.bottom) <= radius;
        boolean insideX = x >= rect.left - radius && x <= rect.right + radius;
        boolean insideY = y >= rect.top - radius && y <= rect.bottom + radius;

        if (nearLeft && nearTop) return SelectionWindowMoveHandler.Type.TOP_LEFT;
        if (nearRight && nearTop) return SelectionWindowMoveHandler.Type.TOP_RIGHT;
        if (nearLeft && nearBottom) return SelectionWindowMoveHandler.Type.BOTTOM_LEFT;
        if (nearRight && nearBottom) return SelectionWindowMoveHandler.Type.BOTTOM_RIGHT;
        // A small window is moved from its inside rather than resized by its edges.
        if (rect.contains(x, y) && (rect.width() <= radius * 3 || rect.height() <= radius * 3))
            return SelectionWindowMoveHandler.Type.CENTER;
        if (nearLeft && insideY) return SelectionWindowMoveHandler.Type.LEFT;
        if (nearRight && insideY) return SelectionWindowMoveHandler.Type.RIGHT;
        if (nearTop && insideX) return SelectionWindowMoveHandler.Type.TOP;
        if (nearBottom && insideX) return SelectionWindowMoveHandler.Type.BOTTOM;
        if (rect.contains(x, y)) return SelectionWindowMoveHandler.Type.CENTER;
        return null;
    }
}
