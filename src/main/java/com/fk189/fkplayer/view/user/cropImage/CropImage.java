/*
 * Passes a crop request to CropImageActivity in an Intent: the source Uri and a CropImageOptions
 * object under the two request keys. The activity answers with the rect and an optional Uri under
 * the result keys. ActivityBuilder holds one options object that its setters change in place until
 * getIntent or start sends it. getActivityResult is the reading side for onActivityResult.
 */
package com.fk189.fkplayer.view.user.cropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Entry point of the image crop screen: createRequest(uri)...start(activity) opens
 * CropImageActivity for request code 203; getActivityResult(data) reads its result.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * These keys are shared with CropImageActivity, so both sides must use the same strings.
     */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    public static final String CROP_IMAGE_EXTRA_RESULT_RECT = "CROP_IMAGE_EXTRA_RESULT_RECT";

    private CropImage() {
    }

    public static ActivityBuilder createRequest(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when data carries none. */
    public static ActivityResult getActivityResult(Intent data) {
        // The rect extra marks a real result. A cancel or a failed write sends no data, so this
        // returns null.
        if (data == null || !data.hasExtra(CROP_IMAGE_EXTRA_RESULT_RECT)) {
            return null;
        }
        // With noOutputImage there is no URI extra, and getUri returns null.
        return new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI),
                (Rect) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_RECT));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        /**
         * Sent with putExtra and read back with getSerializableExtra, so CropImageOptions must
         * stay Serializable.
         */
        private final CropImageOptions options = new CropImageOptions();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setNoOutputImage(boolean noOutputImage) {
            options.noOutputImage = noOutputImage;
            return this;
        }

        /**
         * Lets a caller start the activity itself; the request code is then the caller's own.
         */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            return intent;
        }

        public void start(Activity activity) {
            // The answer arrives in activity.onActivityResult under request code 203.
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Rect cropRect;

        /**
         * Package-private; only getActivityResult creates results.
         */
        ActivityResult(Uri uri, Rect cropRect) {
            this.uri = uri;
            this.cropRect = cropRect;
        }

        /** The cropped image (a PNG in the app's cache), or null when no image was written. */
        public Uri getUri() {
            return uri;
        }

        /** The crop window in pixels of the source image. */
        public Rect getCropRect() {
            return cropRect;
        }
    }
}
