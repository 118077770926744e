/*
 * An empty request type whose one constructor accepts a context and a user agent and stores
 * neither.
 */
package request;

import android.content.Context;

/**
 * Not in the first commit's tree; CropVideoPlayer.loadVideo builds one from the context and a user
 * agent and keeps nothing of it, so only that constructor is here.
 */
public class FpgaRequest {
    public FpgaRequest(Context context, String userAgent) {
    }
}
