/*
 * Plain settings holder that CropImageView reads on every draw and touch; being Serializable, it
 * can be put into an Intent or Bundle.
 */
package com.fk189.fkplayer.view.user.cropImage;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Look and behaviour of a crop window (sizes in pixels), passed to the crop screen and used by
 * the program editor's selection window.
 */
public class CropImageOptions implements Serializable {
    public float snapRadius = 3;
    /**
     * Half the side of the square around each corner that grabs it, in view pixels; CropImageView
     * divides it by its scale, so at scale 0.5 it covers 48 bitmap pixels.
     */
    public float touchRadius = 24;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public float borderLineThickness = 3;
    public int borderLineColor = Color.argb(170, 255, 255, 255);
    public float borderCornerThickness = 2;
    public float borderCornerLength = 14;
    public int borderCornerColor = Color.WHITE;
    public float guidelinesThickness = 1;
    public int guidelinesColor = Color.argb(170, 255, 255, 255);
    /**
     * Shade painted over the image outside the crop window.
     */
    public int backgroundColor = Color.argb(119, 0, 0, 0);
    /** Only the crop rectangle is returned; no cropped image is written. */
    public boolean noOutputImage = false;
}
