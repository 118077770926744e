/*
 * Launches the app's launcher activity under Robolectric and follows it from screen to screen,
 * printing the visible text of the current activity, and of any dialog that is showing, each time
 * that text changes. The static helpers are shared with other tests. onCardWifi and onWifi fake a
 * connected Wi-Fi network, open builds and starts an activity from an intent, and texts flattens a
 * view tree into bracketed text.
 */
package com.fk189.fkplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a user opens it (README: the start command), on the card's
 * Wi-Fi, with the main looper and SystemClock running in real time, and prints what each screen shows.
 * Not part of the test suite; -Dseconds=N sets how long it runs (default 15).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onCardWifi(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(launch);
        String shown = "";
        // Long.getLong reads the system property "seconds" and falls back to 15; for example,
        // -Dseconds=5 gives a 5000 ms run.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Each pass takes at most one started intent, so a burst of starts is followed one
            // intent per 50 ms pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = open(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The line holds the activity class name and its texts, with the latest dialog's texts
            // added only while it is showing.
            String now = current.getClass().getSimpleName() + ": " + texts(current.getWindow().getDecorView())
                    + (dialog != null && dialog.isShowing() ? "\n  dialog: " + texts(dialog.getWindow().getDecorView()) : "");
            // Printing only on change keeps a screen that stays the same from flooding the output
            // every 50 ms.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }

    static void onCardWifi(Application app) {
        // The suffix is elapsedRealtime modulo 10000, so it runs from 0 to 9999; for example,
        // 123456 ms gives "FK-3456".
        onWifi(app, "FK-" + SystemClock.elapsedRealtime() % 10000);
    }

    /** Wi-Fi on, connected to that network, and the active network. */
    static void onWifi(Application app, String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // Connection info is set before Wi-Fi is enabled, and the active network is set last, so
        // the CONNECTED Wi-Fi state is what connectivity checks see.
        wifi.setWifiEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component, because a null getComponent would throw here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Visits views depth first and adds each non-empty TextView as " [text]"; two labels A
            // and B become "[A] [B]" once texts trims the result.
            sb.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
