/*
 * Identity transcoder that returns its input unchanged, served as one shared instance from get()
 * for when no conversion is needed.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;

import options.LoadOptions;

public class UnitTranscoder implements ResourceTranscoder {
    private static final UnitTranscoder instance = new UnitTranscoder();

    public static ResourceTranscoder get() {
        return instance;
    }

    @Override
    public Resource transcode(Resource toTranscode, LoadOptions options) {
        return toTranscode;
    }
}
