/*
 * Adapts File models to the CommuApi interface: handles accepts every model, and decode wraps it
 * in a FileFetcher, ignoring size and options. Both cast the model to File, so a model of any
 * other type throws ClassCastException.
 */
package fetch;

import com.bumptech.glide.load.engine.s_2;

import java.io.File;

import load.SmallFileTask;
import load.CommuApi;

public class FileModelLoader implements CommuApi {
    @Override
    public boolean handles(Object model, SmallFileTask options) {
        return canLoad((File) model, options);
    }

    @Override
    public s_2 decode(Object model, int width, int height, SmallFileTask options) {
        return createFetcher((File) model, width, height, options);
    }

    public s_2 createFetcher(File model, int width, int height, SmallFileTask options) {
        return new FileFetcher(model);
    }

    public boolean canLoad(File model, SmallFileTask options) {
        return true;
    }
}
