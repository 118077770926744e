/*
 * Holds the settings for a LoadingDialog, which are fixed at construction because there are no
 * setters and are read back through getters. createDefault supplies a ready-made preset.
 */
package loading;

import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class LoadingOptions {

    private boolean cancelable = true;
    private int dialogWidth;
    private LoadingDialog.Speed speed = LoadingDialog.Speed.SPEED_ONE;
    private int iconRes;
    private int iconHeight;
    private long duration;
    private boolean fadeOut;
    private String loadingText;
    private String successText;
    private String failText;
    private int delay = 0;

    public LoadingOptions(boolean isLoading,
                          int dialogWidth, LoadingDialog.Speed speed,
                          int iconRes, int iconHeight,
                          long delay,
                          boolean fadeIn,
                          String loadingText,
                          String successText,
                          String failText) {
        // Some parameters are stored in fields with other names: isLoading becomes cancelable,
        // delay becomes duration, and fadeIn becomes fadeOut, so the getters return them under
        // those names. The field initializers for cancelable and speed are always overwritten
        // here.
        this.cancelable = isLoading;
        this.dialogWidth = dialogWidth;
        this.speed = speed;
        this.iconRes = iconRes;
        this.iconHeight = iconHeight;
        this.duration = delay;
        this.fadeOut = fadeIn;
        this.loadingText = loadingText;
        this.successText = successText;
        this.failText = failText;
    }

    public static LoadingOptions createDefault() {
        // The preset is cancelable, has width 0 and SPEED_TWO, uses -1 for the icon resource and
        // icon height, sets duration 1000 and fade-out on, and gives default texts for the
        // loading, success and failure states.
        return new LoadingOptions(true, 0, LoadingDialog.Speed.SPEED_TWO, -1, -1, 1000, true, "加载中...", "加载成功", "加载失败");
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getFailText() {
        return failText;
    }

    public int getDelay() {
        return delay;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public long getDuration() {
        return duration;
    }

    public String getSuccessText() {
        return successText;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public boolean getFadeOut() {
        return fadeOut;
    }

    public boolean getCancelable() {
        return cancelable;
    }
}
