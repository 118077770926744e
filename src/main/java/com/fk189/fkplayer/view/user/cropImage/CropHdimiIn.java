/*
 * A shortcut over CropImage.createRequest that turns on noOutputImage.
 */
package com.fk189.fkplayer.view.user.cropImage;

import android.net.Uri;

/**
 * Crop screen for a captured HDMI-in frame: only the crop rectangle is returned (request code
 * 203, read with CropImage.getActivityResult(data).getCropRect()); no image is written.
 */
public final class CropHdimiIn {
    private CropHdimiIn() {
    }

    public static CropImage.ActivityBuilder activity(Uri uri) {
        // The returned builder can still be changed before start, for example with setGuidelines.
        return CropImage.createRequest(uri).setNoOutputImage(true);
    }
}
