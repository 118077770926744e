/*
 * A GLSurfaceView renderer that holds a ProgramPartition controller, a zoom factor and a view
 * size. Its surface callbacks log and record the size, and the draw callback does no work.
 */
package display.render;

import android.opengl.GLSurfaceView;

import com.fk189.fkplayer.control.ProgramPartition;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.net.Logger;

public class GlRenderer implements GLSurfaceView.Renderer {
    private ProgramPartition controller = null;

    public void setController(ProgramPartition controller) {
        this.controller = controller;
        // ready becomes true once a controller is set and is not reset anywhere in this class.
        ready = true;
    }

    public void zoom(float s) {
        // Scaling is cumulative: from the starting 2.0, zoom(1.5) gives 3.0 and a later zoom(0.5)
        // gives 1.5.
        zoom *= s;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Only this method raises sizeChanged; onSurfaceChanged updates width and height without
        // it.
        sizeChanged = true;
    }

    long lastTime = 0;
    int frameCount = 0;
    float angle = 0.0f;
    private float zoom = 2.0f;
    boolean started = false;

    boolean ready = false;

    boolean sizeChanged = false;
    ViewMatrix viewState = null;
    int width = 0;
    int height = 0;

    public GlRenderer() {
        viewState = new ViewMatrix();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.logInfo("onSurfaceChanged");
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.logInfo("onSurfaceCreated");
    }
}
