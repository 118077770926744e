/*
 * Static helpers for Android screens: a shared registry of open activities that can be finished
 * together, toast and confirm-dialog shortcuts, launches that can pass a map extra under the key
 * "map" and play slide animations, finish-with-animation variants, and screen size and density
 * conversions. Each launch helper builds an explicit Intent for the target class. Where a helper
 * animates, it calls overridePendingTransition right after startActivity or finish, because the
 * platform applies that call to the transition just requested.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class ActivityUtils {

    /**
     * Only addActivity fills this registry and only removeActivity empties it. finishAll reads it
     * but never removes entries, so every add needs a matching remove or finished activities stay
     * referenced here.
     */
    public static List activities = new ArrayList();

    public static void finishAll() {
        for (Iterator i = activities.iterator(); i.hasNext(); ) {
            Activity activity = (Activity)i.next();
            // Skipping activities that are already finishing keeps finish from being requested
            // twice for the same one.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showConfirmDialog(FragmentManager fm, String msg) {
        ConfirmDialog.newInstance(2, msg, "").setShowPosition(0).showDialog(fm);
    }

    public static void startActivityWithSlide(Activity activity,
                                              Class targetClass,
                                              Map map) {
        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        if (null != map) {
            // The map must also be Serializable; if it is not, this cast throws ClassCastException
            // and nothing is started.
            intent.putExtra("map", (Serializable)map);
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in1, R.anim.push_left_out1);
    }

    public static void startActivityForResultWithSlide(Activity activity,
                                              Class targetClass,
                                              Map map,
                                              int requestcode) {
        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        if (null != map) {
            intent.putExtra("map", (Serializable)map);
        }

        activity.startActivityForResult(intent, requestcode);
        activity.overridePendingTransition(R.anim.push_left_in1, R.anim.push_left_out1);
    }

    public static void startActivityNoAnimation(Activity activity,
                                                Class targetClass,
                                                Map map) {
        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        if (null != map) {
            intent.putExtra("map", (Serializable)map);
        }
        activity.startActivity(intent);
    }

    public static void startActivityForResultNoAnimation(Activity activity,
                                                         Class targetClass,
                                                         Map map,
                                                         int requestcode) {
        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        if (null != map) {
            intent.putExtra("map", (Serializable) map);
        }

        activity.startActivityForResult(intent, requestcode);
    }

    public static void finishWithSlideRight(Activity activity) {
        activity.finish();
        // finish comes first so that the following overridePendingTransition applies to the
        // closing transition.
        activity.overridePendingTransition(R.anim.push_right_in1, R.anim.push_right_out);
    }

    public static void finishWithSlideBottom(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    public static void finishWithoutAnimation(Activity activity) {
        activity.finish();
        // Passing zero for both animation resources turns off the enter and exit animations for
        // this finish.
        activity.overridePendingTransition(0, 0);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, truncated to 21.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one, and returns its top activity's class
        // name; the result is null when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
            return taskInfo.topActivity.getClassName();
        } else {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static void startActivityForResultGuarded(Activity activity,
                                                     Class targetClass,
                                                     Map map,
                                                     int requestcode) {
        // The launch is skipped, with no callback and no result, when the top activity's class
        // name contains "SendActivity" anywhere. Otherwise this behaves like
        // startActivityForResultNoAnimation.
        String topActivityName = ActivityUtils.getTopActivityName(activity);
        if (topActivityName != null && topActivityName.contains("SendActivity")) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, targetClass);
        if (null != map) {
            intent.putExtra("map", (Serializable)map);
        }

        activity.startActivityForResult(intent, requestcode);
    }
}
