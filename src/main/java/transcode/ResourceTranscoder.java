/*
 * Contract for turning one Glide resource into another, given load options.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;

import options.LoadOptions;

public interface ResourceTranscoder {
    Resource transcode(Resource toTranscode, LoadOptions options);
}
