package com.fk189.fkplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.net.HttpClientManager;
import app.util.FileHelper;

/** Helpers shared by the Toolbox and More tab tests: Main on a tab, the screens its items open, their dialogs. */
final class ToolboxScreens {
    private ToolboxScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each try advances the main looper's clock by 50 ms for posted and delayed work, then sleeps
     * 50 ms for worker threads. After at most 200 tries the final assertion fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** MainActivity on the given tab (2 toolbox, 3 more), opened from the start screen with privacy accepted. */
    static MainActivity main(int tab) {
        return main(tab, null);
    }

    /** The same with that account (registerInfo null: none set). */
    static MainActivity main(int tab, String registerInfo) {
        // An empty registerInfo is written like any other value; only null skips the write and
        // leaves what is already stored.
        Application app = RuntimeEnvironment.getApplication();
        FreshDatabase.copy(app);
        // a SIM from outside China: the start screen's region route goes to the main window without signing in
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        if (registerInfo != null) {
            FileHelper.setRegisterInfo(app, registerInfo);
        }
        // The tab is chosen after the main window exists, and idling lets the pager create that
        // tab's views before callers look them up.
        MainActivity main = ProgramHarness.openMain();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(tab);
        idle();
        return main;
    }

    /** Clicks an item of a Main tab and opens the screen it starts. */
    static Activity open(Activity from, int item) {
        from.findViewById(item).performClick();
        idle();
        // The click only records the intent in the shadow, so the helper starts the screen itself
        // from the next recorded intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity opened = start(next);
        idle();
        return opened;
    }

    static Activity start(Intent intent) {
        try {
            // Checked exceptions from opening the screen are rethrown as AssertionError, so
            // callers need no throws clause and a failure still fails the test.
            return StartApp.open(intent);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view tree of the dialog the activity shows last. */
    static View dialog(FragmentActivity a) {
        idle();
        DialogFragment shown = null;
        // The last DialogFragment in manager order that has a showing dialog wins; if none is
        // showing, shown stays null and the call fails with a NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = (DialogFragment) f;
            }
        }
        return shown.getDialog().getWindow().getDecorView();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the SMS stand-in delivered a code to that phone (its log is this machine's inbox) and returns it. */
    static String smsCode(String phone) throws InterruptedException {
        String[] code = new String[1];
        waitFor(() -> {
            // A matching message reads "to 13800001111: verification code 1234", so splitting on
            // spaces puts the code at index 4. A later message for the same phone overwrites an
            // earlier one.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS")) {
                if (item.msg.startsWith("to " + phone + ": verification code ")) {
                    code[0] = item.msg.split(" ")[4];
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** The cloud stand-in (sign-in and parameter cloud) with those accounts (userId=phone), the app pointed at it. */
    static CardHarness.Server cloud(String... accounts) throws Exception {
        String[] args = new String[accounts.length + 1];
        args[0] = "0"; // any free port
        System.arraycopy(accounts, 0, args, 1, accounts.length);
        CardHarness.Server cloud = new CardHarness.Server("CloudStandIn.java", "cloud stand-in on 127.0.0.1:", args);
        // The property is set after the server has reported its port, so the app's requests reach
        // this instance.
        System.setProperty("fkplayer.cloudUrl", "http://127.0.0.1:" + cloud.port);
        return cloud;
    }

    /** Logs in on the login screen with that phone and the code read from the log, until the account is stored. */
    static void signIn(String phone) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Activity register = start(new Intent(app, RegisterActivity.class));
        ((EditText) register.findViewById(R.id.phone_number)).setText(phone);
        register.findViewById(R.id.get).performClick();
        ((EditText) register.findViewById(R.id.verification_code)).setText(smsCode(phone));
        register.findViewById(R.id.btn_ok).performClick();
        // Sign-in counts as done only when the stored info names the phone and the HTTP request
        // has finished, so later steps do not race the reply.
        waitFor(() -> FileHelper.getRegisterInfo(app).contains("\"phone\":\"" + phone + "\"")
                && !HttpClientManager.getInstance().getEnabled());
    }
}
