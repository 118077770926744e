/*
 * Holds one zoom factor, scale, that links the parts. applyScale stores it, gives it and the
 * scaled program bounds to the SelectionView, tells the zoom listener and requests a layout.
 * onMeasure and onDraw then size and paint the frame at program size times scale. setProgram must
 * come before initialize; without a program, measuring falls back to FrameLayout and nothing is
 * painted. Preview mode saves the editing scale, hides the selection window and ignores touches
 * until the next preview() call restores them.
 */
package com.fk189.fkplayer.view.user.programView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Partition;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.view.activity.PartitionListener;
import com.fk189.fkplayer.view.user.cropImage.CropImageOptions;

import java.util.List;

/**
 * The program editor's drawing surface. It paints the program at 1:1 into a bitmap (the program's
 * background and border, then each partition's background, objects, border and foreground, then
 * the program's foreground) and shows it scaled. A SelectionView on top marks the selected
 * partition and lets it be moved and resized; a tap outside it picks the partition under the
 * finger. preview() switches to a plain playing view of the whole program.
 */
public class ProgramFrame extends FrameLayout {
    /** Hears zoom changes of the frame; override what is needed. */
    public interface ZoomLevelListener {
        default void onZoomLevelChanged(float scale) {
        }
    }

    /**
     * Each step multiplies or divides the scale by 1.25, so 1.0 becomes 1.25 and then 1.5625;
     * zooming stops at 0.1 at the low end and 16 at the high end.
     */
    private static final float ZOOM_STEP = 1.25F;
    private static final float MIN_SCALE = 0.1F;
    private static final float MAX_SCALE = 16F;
    // Redraw period while the program plays, in ms.
    private static final long FRAME_PERIOD = 40;

    private ProgramPartition program = null;
    private final SelectionView selectionView;
    private PartitionListener callback = null;
    private ZoomLevelListener zoomLevelListener = null;
    private final Paint paint = new Paint();
    /**
     * Last rendered frame at program size; renderFrame returns this same object, so a caller that
     * keeps it sees it overwritten by the next frame.
     */
    private Bitmap frameBitmap = null;
    /**
     * View pixels per program pixel; at 2, each program pixel covers 2×2 view pixels.
     */
    private float scale = 1.0F;
    /**
     * Requested selection visibility, kept apart from previewing so it comes back after a preview.
     */
    private boolean showSelectionView = false;

    private boolean previewing = false;
    private float scaleBeforePreview = 1.0F;

    public ProgramFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this flag is cleared, and the program is painted in
        // onDraw.
        setWillNotDraw(false);
        // No bitmap filtering, so zooming in shows sharp pixel blocks instead of a blur.
        paint.setFilterBitmap(false);
        selectionView = new SelectionView(context);
        selectionView.setVisibility(View.GONE);
        addView(selectionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Scale changes coming from the selection window go back through applyScale, so the frame
        // size and the window stay in step.
        selectionView.setSelectionWindowChangeListener(new SelectionView.SelectionListener() {
            @Override
            public void onScaleChanged(float newScale, boolean isGesture) {
                applyScale(newScale, false);
            }
        });
    }

    public void setProgram(ProgramPartition program) {
        this.program = program;
        selectionView.setProgram(program);
    }

    /** Sets up the selection window and the size for the current program and scale. */
    public void initialize() {
        // Fresh default options each time; the offset is reset, preview mode is left, and the
        // current scale is applied again so the window and size match the program.
        selectionView.setInitialAttributeValues(new CropImageOptions());
        selectionView.setOffset(0, 0);
        previewing = false;
        applyScale(scale, false);
    }

    public void setCallback(PartitionListener callback) {
        this.callback = callback;
        selectionView.setCallback(callback);
    }

    public void setZoomLevelChangeListener(ZoomLevelListener listener) {
        this.zoomLevelListener = listener;
    }

    /** Puts the selection window over the partition; null hides it. */
    public void selectPartition(Partition partition) {
        // A partition whose model reports type 0 gets no window, the same as null.
        if (partition == null || partition.getModel().getPartitionType() == 0) {
            setShowSelectionView(false);
            return;
        }
        selectionView.showPartition(partition);
        refresh();
    }

    public void setShowSelectionView(boolean show) {
        showSelectionView = show;
        // While previewing, the window stays hidden and disabled whatever was requested.
        selectionView.setVisibility(show && !previewing ? View.VISIBLE : View.GONE);
        selectionView.setEnabled(show && !previewing);
        refresh();
    }

    public float getScale() {
        return scale;
    }

    public void zoomIn() {
        applyScale(Math.min(scale * ZOOM_STEP, MAX_SCALE), true);
    }

    public void zoomOut() {
        applyScale(Math.max(scale / ZOOM_STEP, MIN_SCALE), true);
    }

    public void normalSize() {
        applyScale(1.0F, true);
    }

    /**
     * Switches between editing and preview. The preview shows the whole program fitted to the
     * frame's width, without the selection window, and ignores taps; a second call returns to the
     * editing scale and selection.
     */
    public void preview() {
        if (program == null)
            return;
        if (!previewing) {
            previewing = true;
            scaleBeforePreview = scale;
            // Before the first layout the frame's width is 0, so the parent's width is used: a
            // parent 1024 wide and a program 256 wide give a preview scale of 4. If neither width
            // is known, the scale is left unchanged.
            int width = getWidth() > 0 ? getWidth() : ((View) getParent() != null ? ((View) getParent()).getWidth() : 0);
            int programWidth = program.getProgramModel().getWidth();
            if (width > 0 && programWidth > 0)
                applyScale((float) width / programWidth, true);
        } else {
            previewing = false;
            applyScale(scaleBeforePreview, true);
        }
        // Applies the stored visibility again, now with previewing taken into account.
        setShowSelectionView(showSelectionView);
        // After leaving preview, the window goes back onto the selected partition at the restored
        // scale.
        if (!previewing && showSelectionView && program.getSelectedPartition() != null)
            selectionView.showPartition(program.getSelectedPartition());
    }

    public void refresh() {
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    private void applyScale(float newScale, boolean notifySelection) {
        scale = newScale;
        selectionView.setScale(scale);
        if (program != null) {
            int w = Math.round(program.getProgramModel().getWidth() * scale);
            int h = Math.round(program.getProgramModel().getHeight() * scale);
            // Corners in view pixels, clockwise from the top left, followed by the width and
            // height of the scaled program.
            selectionView.setBounds(new int[]{0, 0, w, 0, w, h, 0, h}, w, h);
        }
        selectionView.updateRectFromPartition();
        if (zoomLevelListener != null)
            zoomLevelListener.onZoomLevelChanged(scale);
        // A layout is requested because onMeasure takes the frame's size from the scale.
        requestLayout();
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (program == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Example: a 128×64 program at scale 2.5 measures exactly 320×160, whatever the parent
        // offers.
        int w = Math.round(program.getProgramModel().getWidth() * scale);
        int h = Math.round(program.getProgramModel().getHeight() * scale);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Paints the program at its own size into a bitmap that is reused between calls, and returns
     * it; null without a program or with an empty size.
     */
    public synchronized Bitmap renderFrame() {
        if (program == null)
            return null;
        int width = program.getProgramModel().getWidth();
        int height = program.getProgramModel().getHeight();
        if (width <= 0 || height <= 0)
            return null;
        // Reallocated only when the program size changes; the method is synchronized so two
        // callers never paint into this bitmap at once.
        if (frameBitmap == null || frameBitmap.getWidth() != width || frameBitmap.getHeight() != height)
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(frameBitmap);
        // Black first, because the reused bitmap still holds the previous frame.
        canvas.drawColor(Color.BLACK);

        // Each layer covers the ones painted before it, so partition borders lie over their
        // objects and the program's foreground frame ends on top.
        program.drawAll(canvas, paint, 0, 0, false);
        program.drawBorder(canvas, paint, 0, 0, false);

        List partitions = program.getPartitions();
        for (int i = 0; i < partitions.size(); i++) {
            Partition partition = (Partition) partitions.get(i);
            partition.drawAll(canvas, paint, 0, 0, false);
            List objects = partition.getObjects();
            if (objects != null) {
                // save and restore bracket the clip, so the next partition is not limited to this
                // one's area.
                canvas.save();
                // Objects never paint outside their partition.
                canvas.clipRect(partition.getModel().getX(), partition.getModel().getY(),
                        partition.getModel().getX() + partition.getModel().getWidth(),
                        partition.getModel().getY() + partition.getModel().getHeight());
                for (int j = 0; j < objects.size(); j++)
                    ((FkObject) objects.get(j)).draw(canvas, paint, 0, 0, false);
                canvas.restore();
            }
            partition.drawBorder(canvas, paint, 0, 0, false);
            partition.drawForegroundFrame(canvas, paint, 0, 0, 1, false);
        }

        program.drawForegroundFrame(canvas, paint, 0, 0, 1, false);
        return frameBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = null;
        try {
            bitmap = renderFrame();
        } catch (Exception e) {
            // A frame that fails to paint is skipped; the next one is tried on the next tick.
        }
        if (bitmap != null) {
            canvas.save();
            // The 1:1 bitmap is enlarged by the canvas scale to the size onMeasure gave the view.
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
        // The objects animate on their own threads, so the frame keeps repainting while shown.
        if (isShown())
            postInvalidateDelayed(FRAME_PERIOD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (previewing || program == null || callback == null)
            return false;
        // Taking the down event is what makes the matching up event come here.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reached only when the selection window did not take the touch.
            selectionView.selectAt(event.getX(), event.getY());
            return true;
        }
        // Moves and other actions are not handled here.
        return false;
    }
}
