/*
 * Wraps a bitmap resource as a LazyBitmapDrawableResource, so a drawable using the stored
 * Resources is created only when requested. resources goes through ArgumentChecks.checkNotNull in
 * the constructor.
 */
package transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import options.LoadOptions;
import support.ArgumentChecks;

public class ResourceBitmapTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourceBitmapTranscoder(Resources resources) {
        this.resources = ArgumentChecks.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, LoadOptions options) {
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
