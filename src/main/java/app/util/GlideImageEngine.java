/*
 * Supplies the image-loading engine that the picture selector library calls, backed by Glide. One
 * shared instance comes from getInstance. Every load, pause or resume first passes the context to
 * ActivityCompatHelper.assertValidRequest and does nothing when it is rejected. The loaders differ
 * only in target size, crop, decode type and placeholder.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fk189.fkplayer.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class GlideImageEngine implements ImageEngine {

    private GlideImageEngine(){}

    /**
     * The holder class is initialized, creating INSTANCE, only when getInstance first reads it;
     * the JVM runs that initialization once.
     */
    private static abstract class SingletonHolder {
        static final GlideImageEngine INSTANCE = new GlideImageEngine();
    }

    public static GlideImageEngine getInstance(){
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Decodes a bitmap at 180x180 scaled by sizeMultiplier 0.5, so the cover targets about
        // 90x90 before the center crop and the 8-pixel rounded corners.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells get a 200x200 center-cropped image, with the placeholder drawable shown until
        // it loads.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pause and resume act on all Glide requests tied to this context, not on a single image
        // view.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
