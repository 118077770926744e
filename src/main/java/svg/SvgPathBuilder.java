/*
 * Parses the path data and flips whole-number outlines about their own vertical centre. It then
 * scales and moves the result, all through one matrix applied once.
 */
package svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

/**
 * Turns SVG path data into an android Path placed at (left, top) and scaled by (fx, fy). Data in
 * whole numbers is a traced outline (potrace output: units of 0.1 px with y pointing up), so it is
 * mirrored vertically within its own bounds; data with decimals is plain SVG with y pointing down.
 */
public class SvgPathBuilder {

    public Path build(String data, float left, float top, float fx, float fy) {
        Path path = PathParser.createPathFromPathData(data);
        // Data that cannot be parsed gives an empty path rather than null.
        if (path == null)
            return new Path();

        Matrix matrix = new Matrix();
        if (data.indexOf('.') < 0) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // y -> top + bottom - y keeps the outline inside the same box.
            matrix.setScale(1, -1);
            matrix.postTranslate(0, bounds.top + bounds.bottom);
        }
        // Scaling comes after the flip and before the shift, so left and top are not multiplied by
        // fx and fy.
        matrix.postScale(fx, fy);
        matrix.postTranslate(left, top);
        path.transform(matrix);
        return path;
    }
}
