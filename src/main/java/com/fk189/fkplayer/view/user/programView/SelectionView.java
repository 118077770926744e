/*
 * Draws a movable, resizable selection window over a program layout and turns touch gestures on it
 * into position and size changes of the selected partition. The window lives in view pixels, and
 * partition models live in program units; the mapping is view = (model + offset) * scale, and
 * model = view / scale − offset going back. Touch down picks a move handler from the window state,
 * touch move lets that handler reshape the window, and touch up writes the result into the
 * partition and notifies the PartitionListener. Pinch gestures multiply the scale and rebuild the
 * window from the partition last passed to showPartition.
 */
package com.fk189.fkplayer.view.user.programView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.view.activity.PartitionListener;
import com.fk189.fkplayer.view.user.cropImage.CropImageOptions;

import java.util.Arrays;
import java.util.List;

public class SelectionView extends View
{
    private static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Returns null when the width is zero or negative. drawHandles checks for that null and then
     * draws no corners.
     */
    private static Paint createStrokePaint(float strokeWidth, int strokeColor) {
        if (strokeWidth > 0) {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setColor(strokeColor);
            bitmapPaint.setStrokeWidth(strokeWidth);
            bitmapPaint.setStyle(Paint.Style.STROKE);
            bitmapPaint.setAntiAlias(false);
            return bitmapPaint;
        }
        return null;
    }

    /**
     * Holds the selection rectangle in view pixels together with its size limits, and picks the
     * move handler for a touch point.
     */
    private final SelectionWindowState windowState = new SelectionWindowState();
    private final RectF cachedRect = new RectF();
    private Path path = new Path();
    private Paint borderPaint, handlePaint, maskPaint;
    private float handleSize;
    private int handleRadius, snapRadius;
    private SelectionWindowMoveHandler moveHandler;
    private SelectionListener listener;
    private boolean enabled;

    /**
     * Eight ints read only through BoundsUtil to build boundsRect, which limits moves and
     * clamping.
     */
    private final int[] bounds = new int[8];
    private final Rect boundsRect = new Rect();
    private int boundsWidth;
    private int boundsHeight;

    /**
     * Must be set before a touch ends on a handler, because the move and resize paths read the
     * selected partition from it.
     */
    private ProgramPartition program = null;
    private PartitionListener callback;
    /**
     * View pixels per program unit. Together with offsetX and offsetY it converts between model
     * and view coordinates.
     */
    private float scale = 1.0F;
    private int offsetX = 0, offsetY = 0;
    /**
     * The model rectangle of the partition last shown, kept so that later scale changes can
     * re-project it. It stays null until showPartition runs.
     */
    private RectF partitionRect;

    /**
     * Receives every touch event, even when the view is disabled. Each step multiplies the running
     * scale, so a factor of 1.1 turns 1.0 into 1.1 and then 1.21. Listeners get isGesture true
     * while pinching and false once at the end.
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            notifyScaleChanged(scale, false);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = detector.getScaleFactor();
            scale *= newScale;
            notifyScaleChanged(scale, true);
            // Re-projects the stored partition rectangle with the new scale so the window follows
            // the zoom.
            updateRectFromPartition();
            invalidate();
            return true;
        }
    });

    public SelectionView(Context context) {
        this(context, null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SelectionListener {
        void onScaleChanged(float scale, boolean isGesture);
    }

    public RectF getSelectionWindowRect() {
        return windowState.getRect();
    }

    /**
     * Pulls the current window inside its min/max size and the bounds area, then stores the
     * result.
     */
    public void refreshRect()
    {
        RectF rect = getSelectionWindowRect();
        clampRect(rect);
        windowState.setRect(rect);
    }

    /**
     * Size limits are passed on every call. The bounds array and boundsWidth/boundsHeight change
     * only when the new bounds differ or are null. A null array zeroes all eight entries. A
     * shorter array overwrites only its own length and leaves the rest as they were.
     */
    public void setBounds(int[] newBounds, int originalImageWidth, int originalImageHeight) {
        windowState.setSizeLimits(originalImageWidth, originalImageHeight, 1, 1);

        if (newBounds == null || !Arrays.equals(bounds, newBounds)) {
            if (newBounds == null) {
                Arrays.fill(bounds, 0);
            } else {
                System.arraycopy(newBounds, 0, bounds, 0, newBounds.length);
            }

            boundsWidth = originalImageWidth;
            boundsHeight = originalImageHeight;
        }
    }

    public void setCallback(PartitionListener cb) {
        this.callback = cb;
    }

    /**
     * Must run before the first draw, because it creates the mask paint and the corner paint. A
     * zero corner thickness leaves the corners undrawn.
     */
    public void setInitialAttributeValues(CropImageOptions options) {
        windowState.setInitialAttributeValues(options);

        setSnapRadius((int) options.snapRadius);
        handleRadius = (int) options.touchRadius;
        borderPaint = createStrokePaint(options.borderLineThickness, options.borderLineColor);
        handleSize = options.borderCornerLength;
        handlePaint = createStrokePaint(options.borderCornerThickness, options.borderCornerColor);
        maskPaint = createPaint(options.backgroundColor);
    }

    /**
     * setOffset and setScale only store their values. The window moves only on the next call to
     * updateRectFromPartition or showPartition.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setProgram(ProgramPartition program) {
        this.program = program;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSelectionWindowChangeListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionWindowRect(RectF newRect) {
        windowState.setRect(newRect);
    }

    public void setSnapRadius(int radius) {
        this.snapRadius = radius;
    }

    private void updateBoundsRect() {
        int left = BoundsUtil.getLeft(bounds);
        int top = BoundsUtil.getTop(bounds);
        int right = BoundsUtil.getRight(bounds);
        int bottom = BoundsUtil.getBottom(bounds);

        boundsRect.set(left, top, right, bottom);
    }

    /**
     * Exceptions thrown by the listener are swallowed so that a failing listener cannot break
     * gesture handling.
     */
    private void notifyScaleChanged(float newScale, boolean isGesture) {
        try {
            if (listener != null) {
                listener.onScaleChanged(newScale, isGesture);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
        drawHandles(canvas);
    }

    /**
     * Covers everything outside the window with four bands: full-width strips above and below,
     * plus left and right strips between the window's top and bottom. The window itself stays
     * uncovered.
     */
    private void drawMask(Canvas canvas) {
        RectF bounds = windowState.getRect();
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, bounds.top,
                maskPaint);
        canvas.drawRect(0, bounds.bottom, width, height, maskPaint);
        canvas.drawRect(0, bounds.top, bounds.left, bounds.bottom,
                maskPaint);
        canvas.drawRect(bounds.right, bounds.top, width,
                bounds.bottom, maskPaint);
    }

    /**
     * Draws an L at each corner. The rectangle is first inset by half the stroke, and each line
     * then extends a full stroke past the corner. With a stroke of 4, the top-left vertical line
     * runs at x = left from top−2, and the horizontal line at y = top from left−2, so the two
     * strokes overlap into a square corner on the window edge.
     */
    private void drawHandles(Canvas canvas) {
        if (handlePaint != null) {
            float x1, y1;

            float w2 = handlePaint.getStrokeWidth() / 2;
            float strokeWidth = w2 + w2;

            RectF rect = windowState.getRect();
            rect.inset(w2, w2);

            x1 = rect.left;
            y1 = rect.top;
            canvas.drawLine(x1 - w2, y1 - strokeWidth, x1 - w2, y1 + handleSize, handlePaint);
            canvas.drawLine(x1 - strokeWidth, y1 - w2, x1 + handleSize, y1 - w2, handlePaint);

            x1 = rect.right;
            y1 = rect.top;
            canvas.drawLine(x1 + w2, y1 - strokeWidth, x1 + w2, y1 + handleSize, handlePaint);
            canvas.drawLine(x1 + strokeWidth, y1 - w2, x1 - handleSize, y1 - w2, handlePaint);

            x1 = rect.left;
            y1 = rect.bottom;
            canvas.drawLine(x1 - w2, y1 + strokeWidth, x1 - w2, y1 - handleSize, handlePaint);
            canvas.drawLine(x1 - strokeWidth, y1 + w2, x1 + handleSize, y1 + w2, handlePaint);

            x1 = rect.right;
            y1 = rect.bottom;
            canvas.drawLine(x1 + w2, y1 + strokeWidth, x1 + w2, y1 - handleSize, handlePaint);
            canvas.drawLine(x1 + strokeWidth, y1 + w2, x1 - handleSize, y1 + w2, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown((int) event.getX(), (int) event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove((int) event.getX(), (int) event.getY());
                    // Once a drag is under way, stops the parent from taking over the gesture, for
                    // example by scrolling. Up and cancel release this again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    onTouchUp((int) event.getX(), (int) event.getY());
                    return true;
            }
        }
        // Other actions, including multi-touch pointer events, return false after the scale
        // detector has seen them.
        return false;
    }

    private void onTouchDown(int x, int y) {
        // A null handler means the touch missed the window. In that case touch up reports that no
        // partition is selected.
        moveHandler = windowState.getMoveHandler(x, y, handleRadius);

        if (moveHandler != null) {
            invalidate();
        }
    }

    private void onTouchMove(int x, int y) {
        if (moveHandler != null) {
            int snapRadius = this.snapRadius;

            // Lets the handler reshape the rectangle inside the current bounds, with snapping, and
            // then stores it back.
            RectF rect = windowState.getRect();
            updateBoundsRect();

            moveHandler.move(rect, x, y, boundsRect, boundsWidth, boundsHeight, snapRadius);

            windowState.setRect(rect);

            invalidate();
        }
    }

    /**
     * A CENTER handler means a drag, which moves the partition and then triggers onReset. Any
     * other handler resizes the partition and triggers onRefresh. The callback is used without a
     * null check, so setCallback must run before the first touch ends.
     */
    private void onTouchUp(int x, int y) {
        if (moveHandler != null) {
            invalidate();
            if (moveHandler.getType() == SelectionWindowMoveHandler.Type.CENTER) {
                moveProgramPartition();
                callback.onReset();
            } else {
                resizeProgramPartition();
                callback.onRefresh();
            }
            moveHandler = null;
        } else {
            callback.onPartitionChanged(null);
        }
    }

    /**
     * First grows or shrinks the rectangle evenly about its centre to fit the min/max size. For
     * example, a width of 10 with a minimum of 30 moves each side out by 10. It then clips the
     * rectangle to the bounds intersected with the view. Clipping runs last, so it can leave the
     * rectangle below the minimum.
     */
    private void clampRect(RectF rect) {
        if (rect.width() < windowState.getMinWidth()) {
            float dx = (windowState.getMinWidth() - rect.width()) / 2;
            rect.left -= dx;
            rect.right += dx;
        }

        if (rect.height() < windowState.getMinHeight()) {
            float dy = (windowState.getMinHeight() - rect.height()) / 2;
            rect.top -= dy;
            rect.bottom += dy;
        }

        if (rect.width() > windowState.getMaxWidth()) {
            float dx = (rect.width() - windowState.getMaxWidth()) / 2;
            rect.left += dx;
            rect.right -= dx;
        }

        if (rect.height() > windowState.getMaxHeight()) {
            float dy = (rect.height() - windowState.getMaxHeight()) / 2;
            rect.top += dy;
            rect.bottom -= dy;
        }

        updateBoundsRect();

        // Empty bounds skip clipping entirely, so the rectangle is then limited only by size.
        if (boundsRect.width() > 0 && boundsRect.height() > 0) {
            int left = Math.max(boundsRect.left, 0);
            int top = Math.max(boundsRect.top, 0);
            int right = Math.min(boundsRect.right, getWidth());
            int bottom = Math.min(boundsRect.bottom,
                    getHeight());

            if (rect.left < left) {
                rect.left = left;
            }
            if (rect.top < top) {
                rect.top = top;
            }
            if (rect.right > right) {
                rect.right = right;
            }
            if (rect.bottom > bottom) {
                rect.bottom = bottom;
            }
        }
    }

    private void moveProgramPartition() {
        RectF rect = windowState.getRect();

        // Converts the window's top-left corner back to model units. For example, at a scale of 2
        // and offset 10, a left edge of 60 gives 60 / 2 − 10 = 20.
        float newX = rect.left / scale - offsetX;
        float newY = rect.top / scale - offsetY;

        Partition partition = program.getSelectedPartition();
        int oldX = partition.getModel().getX();
        int oldY = partition.getModel().getY();
        // Unchanged positions return early. The float is compared with the int model value, so any
        // fractional result counts as a change.
        if (newX == oldX && newY == oldY) return;

        int width = partition.getModel().getWidth();
        int height = partition.getModel().getHeight();

        Point innerOrigin = program.getInnerOrigin(0, 0, 1);
        int innerWidth = program.getInnerWidth(1);
        int innerHeight = program.getInnerHeight(1);

        // Keeps the whole partition inside the inner area, with its size unchanged. The right and
        // bottom edges are checked first, so a partition larger than the area ends up at the inner
        // origin. For example, with origin 0, inner width 100 and width 30, an x of 85 becomes 70.
        if (newX + width > innerOrigin.x + innerWidth) {
            newX = innerOrigin.x + innerWidth - width;
        }
        if (newX < innerOrigin.x) {
            newX = innerOrigin.x;
        }
        if (newY + height > innerOrigin.y + innerHeight) {
            newY = innerOrigin.y + innerHeight - height;
        }
        if (newY < innerOrigin.y) {
            newY = innerOrigin.y;
        }

        // Casting truncates any fractional part of the position.
        partition.setPosition((int) newX, (int) newY);
    }

    private void resizeProgramPartition() {
        RectF rect = windowState.getRect();

        // Converts all four window edges to model units with the same inverse mapping used for
        // moves.
        float newLeft = rect.left / scale - offsetX;
        float newTop = rect.top / scale - offsetY;
        float newRight = rect.right / scale - offsetX;
        float newBottom = rect.bottom / scale - offsetY;

        Partition partition = program.getSelectedPartition();
        int oldLeft = partition.getModel().getX();
        int oldTop = partition.getModel().getY();
        int oldRight = oldLeft + partition.getModel().getWidth();
        int oldBottom = oldTop + partition.getModel().getHeight();
        if (newLeft == oldLeft && newTop == oldTop && newRight == oldRight && newBottom == oldBottom) return;

        Point innerOrigin = program.getInnerOrigin(0, 0, 1);
        int innerWidth = program.getInnerWidth(1);
        int innerHeight = program.getInnerHeight(1);

        // Clamps each edge on its own, so an edge past the inner area shortens the partition
        // instead of shifting it. For example, a right edge of 120 with an area ending at 100
        // becomes 100 while the left edge stays put.
        if (newRight > innerOrigin.x + innerWidth) {
            newRight = innerOrigin.x + innerWidth;
        }
        if (newBottom > innerOrigin.y + innerHeight) {
            newBottom = innerOrigin.y + innerHeight;
        }

        if (newLeft < innerOrigin.x) {
            newLeft = innerOrigin.x;
        }
        if (newTop < innerOrigin.y) {
            newTop = innerOrigin.y;
        }

        partition.getModel().setX((int) newLeft);
        partition.getModel().setY((int) newTop);
        // Width and height come from the float edges and are then truncated, so they can differ by
        // one from the difference of the truncated edges.
        partition.getModel().setWidth((int) (newRight - newLeft));
        partition.getModel().setHeight((int) (newBottom - newTop));

        partition.applyFullOpacity();
    }

    // Walks the partitions from topmost to bottom and selects the first one hit at (x, y).
    private void selectPartitionAt(float x, float y) {
        Partition selectedPartition = null;
        List<?> list = program.getPartitions();
        for (int i = list.size() - 1; i >= 0; i--) {
            Partition partition = (Partition) list.get(i);
            float left = (float)partition.getModel().getX() * scale + (float)offsetX * scale;
            float top = (float)partition.getModel().getY() * scale + (float)offsetY * scale;
            RectF rect = new RectF(left, top,
                    left + (float)partition.getModel().getWidth() * scale, top + (float)partition.getModel().getHeight() * scale);
            windowState.setRect(rect);
            SelectionWindowMoveHandler handle = windowState.getMoveHandlerAt(x, y, handleRadius);
            if (handle != null) {
                selectedPartition = partition;
                break;
            }
        }

        callback.onPartitionChanged(selectedPartition);
    }

    public void selectAt(float x, float y) {
        selectPartitionAt(x, y);
    }

    /**
     * Does nothing while the view is disabled. Otherwise it collapses the window to an empty
     * rectangle at the origin.
     */
    public void resetSelectionWindow() {
        if (isEnabled()) {
            setSelectionWindowRect(new RectF());
            invalidate();
        }
    }

    /**
     * Does nothing until showPartition has stored a model rectangle. Afterwards it applies the
     * current offset and scale to that rectangle.
     */
    public void updateRectFromPartition()
    {
        if (partitionRect == null)
            return;

        RectF rect = new RectF((partitionRect.left + (float)offsetX) * scale,
                (partitionRect.top + (float)offsetY) * scale,
                (partitionRect.right + (float)offsetX) * scale,
                (partitionRect.bottom + (float)offsetY) * scale);
        windowState.setRect(rect);
    }

    /**
     * Remembers the partition's model rectangle for later zooms, and places the window at (model +
     * offset) * scale. For example, x = 20, offset 10 and scale 2 give a left edge of 60.
     */
    public void showPartition(Partition partition)
    {
        float x = partition.getModel().getX();
        float y = partition.getModel().getY();
        partitionRect = new RectF(x, y,
                x + partition.getModel().getWidth(), y + partition.getModel().getHeight());

        RectF rect = new RectF((x + offsetX) * scale,
                (y + offsetY) * scale,
                (x + offsetX) * scale + partition.getModel().getWidth() * scale,
                (y + offsetY) * scale + partition.getModel().getHeight() * scale);
        windowState.setRect(rect);
        invalidate();
    }
}
