package com.xiasuhuei321.loadingdialog.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fk189.fkplayer.view.dialog.CommonProgressDialog;

/**
 * Stand-in for the LoadingDialog library (com.xiasuhuei321.loadingdialog), which is not served
 * from Maven Central (and is built on android.support). It keeps the library's names for the calls
 * UriBaseActivity and UriBaseFragment make, and shows the texts in the app's CommonProgressDialog:
 * loading text while shown; loadSuccess/loadFailed show the success/failure text and close the
 * dialog after the show time, as the library does.
 */
public class LoadingDialog {
    private final CommonProgressDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String successText = "";
    private String failedText = "";
    private long showTime = 1000;

    public LoadingDialog(Context context) {
        dialog = new CommonProgressDialog(context);
        setInterceptBack(true);
    }

    /** The result is shown as text only, so there is no drawing animation to switch off. */
    public LoadingDialog closeSuccessAnim() {
        return this;
    }

    public LoadingDialog closeFailedAnim() {
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        dialog.setMessage(text);
        return this;
    }

    public LoadingDialog setSuccessText(String text) {
        successText = text;
        return this;
    }

    public LoadingDialog setFailedText(String text) {
        failedText = text;
        return this;
    }

    /** true: Back does not close the dialog. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        dialog.setCancelable(!interceptBack);
        if (interceptBack) {
            dialog.setBackPressListener(null);
        } else {
            dialog.setBackPressListener(new CommonProgressDialog.BackPressListener() {
                @Override
                public void onBack() {
                    close();
                }
            });
        }
        return this;
    }

    /** How long (ms) the success or failure text stays before the dialog closes. */
    public LoadingDialog setShowTime(long time) {
        showTime = time;
        return this;
    }

    public void show() {
        handler.removeCallbacksAndMessages(null);
        dialog.show();
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void loadSuccess() {
        showResult(successText);
    }

    public void loadFailed() {
        showResult(failedText);
    }

    private void showResult(String text) {
        dialog.setMessage(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, showTime);
    }
}
