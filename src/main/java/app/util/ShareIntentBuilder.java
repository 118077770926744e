package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares one file through an ACTION_SEND chooser. Built with Builder(activity).setContentType(..)
 * .setShareFileUri(..).setTitle(..).setRequestCode(..).build(), then share(). A request code of -1
 * starts the chooser without asking for a result.
 */
public class ShareIntentBuilder {

    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;
    private final int requestCode;

    private ShareIntentBuilder(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
        this.requestCode = builder.requestCode;
    }

    public Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // The read grant is set on the inner intent and again on the chooser, so the app the user
        // picks can open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    public void share() {
        // Does nothing without an activity or a file, so nothing is shared and no error is raised.
        if (activity == null || shareFileUri == null) return;
        Intent chooser = createShareIntent();
        // Any value other than -1 goes to startActivityForResult, so the result comes back to
        // onActivityResult with that code.
        if (requestCode != -1) {
            activity.startActivityForResult(chooser, requestCode);
        } else {
            activity.startActivity(chooser);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "*/*";
        private Uri shareFileUri;
        private String title = "";
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ShareIntentBuilder build() {
            return new ShareIntentBuilder(this);
        }
    }
}
