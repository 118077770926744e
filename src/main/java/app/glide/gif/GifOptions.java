/*
 * Holds the option keys for gif decoding, with the defaults DecodeFormat.DEFAULT and false.
 * StreamGifDecoder refuses any stream when DISABLE_ANIMATION is true.
 */
package app.glide.gif;

import com.bumptech.glide.load.DecodeFormat;

import load.OptionKey;

/**
 * Parameters that can be used to configure gif decoding.
 */
public abstract class GifOptions {
    public static final OptionKey DECODE_FORMAT = OptionKey.create(
            "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
    public static final OptionKey DISABLE_ANIMATION = OptionKey.create(
            "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
}
