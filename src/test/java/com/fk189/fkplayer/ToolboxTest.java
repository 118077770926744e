/*
 * Robolectric tests for the remaining Toolbox and More screens: each opens a screen from the main
 * activity or the login screen, types into its fields, clicks through, and checks what FileHelper
 * stored or which activity was started next. Screens that return a result are driven by taking the
 * intent the shadow recorded, starting it directly and handing the result code and intent back to
 * the caller with receiveResult. SMS codes are fetched with smsCode after a get click. The sign-in
 * tests run against a local server started by cloud and closed in finally.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ToolboxScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.view.activity.LoginActivity;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.net.HttpClientManager;
import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    /**
     * Application context whose files directory holds the text files the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the text of a field on the activity; the id must belong to an EditText or the cast
     * fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a text file under the app's files directory by name, such as language.txt or
     * fileThreadNumber.txt.
     */
    private static String file(Application app, String name) {
        return FileHelper.readTextFile(new File(app.getFilesDir(), name).getPath(), "");
    }

    /** Asks for an SMS code on a screen with phone_number/get and returns the code the SMS stand-in delivered. */
    private static String requestCode(Activity a, String phone) throws InterruptedException {
        type(a, R.id.phone_number, phone);
        a.findViewById(R.id.get).performClick();
        return smsCode(phone);
    }

    @Test
    public void licenceCodeNeedsTheSmsCode() throws Exception {
        Activity licence = open(main(2), R.id.toolbox_item_pc_licence);
        String code = requestCode(licence, "13800001111");
        String before = text(licence, R.id.license_string);
        // Appending 9 makes the code wrong; the license string must stay as it was and the error
        // message must appear.
        type(licence, R.id.verification_code, code + "9");
        licence.findViewById(R.id.btn_ok).performClick();
        assertEquals(before, text(licence, R.id.license_string));
        assertEquals(app.getString(R.string.register_verification_code_error), text(licence, R.id.error_message));
        type(licence, R.id.verification_code, code);
        licence.findViewById(R.id.btn_ok).performClick();
        assertNotEquals(before, text(licence, R.id.license_string));
        // A valid licence is five groups of five uppercase letters or digits joined by four
        // hyphens, 29 characters in all.
        assertTrue(text(licence, R.id.license_string).matches("[0-9A-Z]{5}(-[0-9A-Z]{5}){4}"));
    }

    @Test
    public void choosingALanguageWritesItAndRecreatesMain() {
        MainActivity main = main(2);
        main.findViewById(R.id.settings_item_language).performClick();
        idle();
        // The language item starts its screen for result with request code 1; the shadow only
        // records that launch, so the test starts the intent itself and passes the result back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Activity language = start(request.intent);
        language.findViewById(R.id.settings_language_english).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        idle();
        // Choosing English stores 3 in language.txt.
        assertEquals("3", file(app, "language.txt"));
    }

    @Test
    public void testAccountRegistersAndOpensMain() throws Exception {
        Activity login = start(new Intent(app, LoginActivity.class));
        Activity register = open(login, R.id.login_by_phone);
        assertTrue(register instanceof RegisterActivity);
        // No server is started here; this phone and code pair is accepted, and the stored register
        // info is the bare phone number rather than a server answer.
        type(register, R.id.phone_number, "1892468");
        type(register, R.id.verification_code, "1898642");
        register.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("1892468", FileHelper.getRegisterInfo(app));
        assertEquals("true", FileHelper.getRegisteredFlag(app));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationGate() throws Exception {
        // The server is given 42=13800002222, linking user 42 to the phone signed in at the end;
        // 13800003333 is not in it.
        CardHarness.Server standIn = cloud("42=13800002222");
        try {
            // A wrong code is refused before anything is sent.
            Activity register = start(new Intent(app, RegisterActivity.class));
            String code = requestCode(register, "13800003333");
            type(register, R.id.verification_code, code + "1");
            register.findViewById(R.id.btn_ok).performClick();
            idle();
            assertEquals(app.getString(R.string.register_verification_code_error), text(register, R.id.error_message));
            assertEquals("", FileHelper.getRegisteredFlag(app));

            // The right code for a phone the sign-in service does not know is refused there.
            type(register, R.id.verification_code, code);
            register.findViewById(R.id.btn_ok).performClick();
            // The refusal comes back from the server, so the test waits for the request to finish
            // before checking that nothing was stored.
            waitFor(() -> !HttpClientManager.getInstance().getEnabled());
            idle();
            assertEquals("", FileHelper.getRegisteredFlag(app));

            // That code does not sign in another phone.
            type(register, R.id.phone_number, "13800002222");
            register.findViewById(R.id.btn_ok).performClick();
            idle();
            // After the phone is changed, OK leaves the code field cleared and the flag still
            // empty.
            assertEquals("", text(register, R.id.verification_code));
            assertEquals("", FileHelper.getRegisteredFlag(app));

            // The right code for a known phone signs in and stores the account.
            signIn("13800002222");
            assertEquals("true", FileHelper.getRegisteredFlag(app));
            assertTrue(FileHelper.getRegisterInfo(app).contains("\"userID\":\"42\""));
        } finally {
            standIn.close();
        }
    }

    @Test
    public void logOutClearsTheRegistrationAndOpensLogin() {
        Activity exit = open(main(3), R.id.more_item_exit_login);
        exit.findViewById(R.id.settings_exit_login_btn_exit).performClick();
        idle();
        // Logging out empties both the flag and the info, and starts LoginActivity next.
        assertEquals("", FileHelper.getRegisteredFlag(app));
        assertEquals("", FileHelper.getRegisterInfo(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = open(main(3), R.id.more_item_about);
        // Only a substring is checked, so text around the version number is allowed.
        assertTrue(text(about, R.id.more_about_current_version).contains("1.2.2"));
    }

    @Test
    public void wifiPasswordsAreListed() {
        MainActivity main = main(3);
        // Passwords are one string with each entry followed by a semicolon; the two entries give
        // two rows, the second being 12345678. They are stored before the list screen is opened.
        FileHelper.setPassword(app, "88888888;12345678;");
        ListView list = open(main, R.id.more_item_password).findViewById(R.id.password_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12345678", list.getAdapter().getItem(1));
    }

    @Test
    public void settingChosenInTheSelectorIsStored() {
        Activity settings = open(main(3), R.id.more_item_settings);
        settings.findViewById(R.id.more_settings_file_thread_number_view).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        Activity selector = start(request.intent);
        ListView list = selector.findViewById(R.id.listview);
        // Clicking position 2, the third row, makes the selector return a result that stores 3 in
        // fileThreadNumber.txt.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(settings).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
        assertEquals("3", file(app, "fileThreadNumber.txt"));
    }

    @Test
    public void resetDeletesDataAndRestarts() throws Exception {
        MainActivity main = main(2);
        // A password file is written so the reset can be seen removing it along with the database.
        FileHelper.setPassword(app, "x");
        File db = app.getDatabasePath("fkplayer.db");
        assertTrue(db.exists());
        main.findViewById(R.id.toolbox_item_reset).performClick();
        idle();
        dialog(main).findViewById(R.id.ok).performClick();
        Intent[] restart = new Intent[1];
        // The one-element array keeps the restart intent across polls, because
        // getNextStartedActivity removes the intent it returns and a later call would not return
        // it again.
        waitFor(() -> restart[0] != null || (restart[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The restart must target the package's launch activity, and by then the database and
        // password file must be gone.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart[0].getComponent());
        assertFalse(db.exists());
        assertFalse(new File(app.getFilesDir(), "password.txt").exists());
    }
}
