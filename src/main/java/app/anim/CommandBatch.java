/*
 * Abstract frame source: subclasses keep the frame size and colour depth here and return a new
 * bitmap from each render call.
 */
package app.anim;

import android.graphics.Bitmap;

/**
 * Root of the generated background and border animations: the frame size, the colour depth of
 * the screen, and render(), which gives the next frame each time it is called.
 */
public abstract class CommandBatch {
    protected int width;
    protected int height;
    protected int depth;

    public abstract Bitmap render();
}
