/*
 * Drives the launch flow in Robolectric, from the privacy dialog on the start screen to the screen
 * it routes to, and checks what the first launch leaves behind. acceptPrivacy builds
 * StartActivity, lets its dialog appear, then clicks OK twice: once before the privacy box is
 * ticked and once after. It reads the stored privacy flag after each click and returns the intent
 * started once three seconds have run on the main looper. The remaining tests check the seeded
 * database and that MainActivity's tabs and privacy prompt behave on a fresh launch.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.view.activity.LoginActivity;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.StartActivity;
import com.fk189.fkplayer.view.dialog.ConfirmPrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first DialogFragment in the fragment manager's list, or null when the activity
     * shows none; on a fresh start that is the privacy dialog.
     */
    private DialogFragment privacyDialog(StartActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private Intent acceptPrivacy() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // The dialog is shown through a fragment transaction posted to the main looper, so the
        // looper must run before getDialog() returns a window.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = privacyDialog(start.get()).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.ok).performClick();
        // OK with the box still unticked must store nothing: the flag stays empty and the dialog
        // stays up for the second click below.
        assertEquals("", FileHelper.getPrivacyFlag(app));
        ((CheckBox) dialog.findViewById(R.id.privacy_selected)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("true", FileHelper.getPrivacyFlag(app));
        // Accepting does not navigate at once; the next screen is started only after a delay, so
        // no intent may have been started yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advancing the main looper's clock by three seconds runs the delayed start; the intent it
        // started is what the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void acceptingPrivacyOutsideChinaOpensMain() {
        // With the SIM country set to "us" the start screen routes straight to MainActivity.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        assertEquals(MainActivity.class.getName(), acceptPrivacy().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void acceptingPrivacyInChinaOpensLogin() {
        assertEquals(LoginActivity.class.getName(), acceptPrivacy().getComponent().getClassName());
    }

    @Test
    public void startCopiesTheSeededDatabase() {
        // Setting up StartActivity alone must put fkplayer.db in the app's database directory,
        // opened here read-only straight from that path.
        Robolectric.buildActivity(StartActivity.class).setup();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("fkplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from Font where DownLoad = 1", null)) {
            c.moveToFirst();
            // The seeded Font table must already hold at least five rows with DownLoad = 1; the
            // Toolbox font test sees the same five fonts in the app's font list.
            assertTrue(c.getInt(0) >= 5);
        } finally {
            db.close();
        }
    }

    @Test
    public void mainOpensWithFourTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The pager adapter must hold exactly four pages; the loop then moves to pages 1 to 3 and
        // idles after each so the page change and fragment creation finish.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
    }

    @Test
    public void mainAsksNoPrivacyAgainOnceAcceptedAndALanguageIsSet() {
        // Both the privacy flag and a language are stored before MainActivity starts, so no step
        // of its start-up should show the privacy prompt.
        FileHelper.setPrivacyFlag(app, "true");
        FileHelper.setLanguage(app, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every fragment attached after idling is checked, so a ConfirmPrivacyDialog added
        // anywhere in the manager fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ConfirmPrivacyDialog);
        }
    }
}
