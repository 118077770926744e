/*
 * Reads the source and options from the launching Intent and builds, in code, a crop view above a
 * Cancel and OK bar. It then loads the bitmap. A missing or undecodable image ends the activity
 * with RESULT_CANCELED. OK goes through cropAndFinish, which reads the rect, and unless
 * noOutputImage the cropped bitmap, from the view.
 */
package com.fk189.fkplayer.view.user.cropImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.util.BitmapUtils2;

/**
 * Crop screen started by CropImage.createRequest(...).start(activity) (request code 203). OK
 * returns RESULT_OK with the crop rectangle in source pixels and, unless the options say
 * noOutputImage, the cropped image as a PNG in the cache directory; Cancel returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    private CropImageView cropImageView;
    private Uri source;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        // Without options the defaults apply, including writing an image.
        if (options == null) {
            options = new CropImageOptions();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        cropImageView.setOptions(options);
        // Height 0 with weight 1 gives the crop view all the space above the button bar.
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> cropAndFinish());
        bar.addView(cancel);
        bar.addView(ok);
        root.addView(bar);
        setContentView(root);

        // Decoding runs after setContentView. finish() does not end onCreate, so the return below
        // is needed to skip setImageBitmap with a null bitmap.
        Bitmap bitmap = source == null ? null : BitmapUtils2.decodeFromUri(this, source);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /** Writes the result and closes the screen. */
    public void cropAndFinish() {
        // The rect is read first, so it is returned even when no image is written.
        Rect rect = cropImageView.getCropRect();
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_RECT, rect);
        if (!options.noOutputImage) {
            // The timestamp gives each crop its own file. Nothing here deletes older files from
            // the cache.
            File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, fos);
                result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(out));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
                // The return stops the RESULT_OK below from overwriting the cancel.
                return;
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
