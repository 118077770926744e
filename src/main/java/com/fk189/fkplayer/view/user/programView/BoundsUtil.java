/*
 * Static helpers that take four corner points packed as x,y pairs and return the smallest or
 * largest x or y, giving the axis-aligned box around them.
 */
package com.fk189.fkplayer.view.user.programView;

/**
 * Reads the enclosing rectangle of a corner list {x0, y0, x1, y1, x2, y2, x3, y3}.
 */
final class BoundsUtil {
    private BoundsUtil() {
    }

    /**
     * Needs at least eight entries; for example {5,0, 10,5, 5,10, 0,5} gives left 0, top 0, right
     * 10 and bottom 10.
     */
    static int getLeft(int[] points) {
        return Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
    }

    static int getTop(int[] points) {
        return Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
    }

    static int getRight(int[] points) {
        return Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
    }

    static int getBottom(int[] points) {
        return Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
    }
}
