/*
 * Robolectric tests that drive the Toolbox font screen and four More-tab actions through their
 * real views, clicking buttons and confirming dialogs as a user would. After each action the tests
 * check the files, database rows and app-wide font list that result. Work that finishes after the
 * click is awaited with waitFor on a condition, and idle is called before checks that follow a
 * confirmed dialog or a request. Tests that need a network service start a local server first and
 * close it in finally. The font test points the app at its server through a system property.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ToolboxScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.ToolboxFontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.HttpClientManager;
import app.util.FileHelper;

/** Fonts of the Toolbox tab, and clear cache, the pro switch, exit and bind phone of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxFontTest {

    /**
     * The Robolectric application, cast to FkPlayerApp where the in-memory font list is read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the DownLoad column of the Font row with this id through ProgramHarness.count; the
     * test expects 1 after a download and 0 after removal.
     */
    private int downloaded(String fontId) {
        return ProgramHarness.count("select DownLoad from Font where FontID=?", fontId);
    }

    @Test
    public void fontIsDownloadedAndRemoved() throws Exception {
        // The port is passed as "0" and the real one is read back from host.port, so the address
        // is only known once the server is running.
        CardHarness.Server host = new CardHarness.Server("FontHostStandIn.java", "font host stand-in on 127.0.0.1:", "0");
        try {
            // Set before the font screen is opened, so the download started from that screen goes
            // to the local server.
            System.setProperty("fkplayer.fontHost", "127.0.0.1:" + host.port);
            FkPlayerApp fkApp = (FkPlayerApp) app;
            ToolboxFontActivity fonts = (ToolboxFontActivity) open(main(2, ""), R.id.toolbox_item_font);
            // Five fonts are in the list before any download, while the list view shows two rows;
            // the list grows to six on download and goes back to five on delete.
            assertEquals(5, fkApp.getCurrentFontModelList().size());
            ListView list = fonts.findViewById(R.id.toolbox_font_listView);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("DejaVu Sans Mono", text(list.getChildAt(0), R.id.toolbox_item_font_name));
            assertEquals("DejaVu Serif", text(list.getChildAt(1), R.id.toolbox_item_font_name));

            // Robolectric's network is mobile data: the user confirms downloading off Wi-Fi.
            list.getChildAt(0).findViewById(R.id.toolbox_item_font_download).performClick();
            // dialog returns the view of the dialog now shown, whose title and ok button the test
            // uses.
            View confirm = dialog(fonts);
            assertEquals(app.getString(R.string.message_font_network_type_no_wifi), text(confirm, R.id.title));
            confirm.findViewById(R.id.ok).performClick();
            File font = new File(app.getFilesDir(), "fonts/DejaVuSansMono.ttf");
            // The download finishes after the click returns, so the test polls for the sixth font
            // before checking the file and the flag of font 100006, the font behind the first row.
            waitFor(() -> fkApp.getCurrentFontModelList().size() == 6);
            assertTrue(font.length() > 0);
            assertEquals(1, downloaded("100006"));

            // The first row's delete button is only expected to show once the list has refreshed
            // after the download, so the test waits for it to become visible before clicking.
            waitFor(() -> list.getChildAt(0).findViewById(R.id.toolbox_item_font_delete).getVisibility() == View.VISIBLE);
            list.getChildAt(0).findViewById(R.id.toolbox_item_font_delete).performClick();
            dialog(fonts).findViewById(R.id.ok).performClick();
            // After the delete is confirmed, the file, the database flag and the list size must
            // all match their state before the download.
            idle();
            assertFalse(font.exists());
            assertEquals(0, downloaded("100006"));
            assertEquals(5, fkApp.getCurrentFontModelList().size());
        } finally {
            // Closing in finally stops the server even when an assertion fails.
            host.close();
        }
    }

    @Test
    public void clearCacheDeletesTheFpgaFiles() throws Exception {
        MainActivity main = main(3, "");
        // A nested file shows that clearing removes the whole fpga tree, not only its top-level
        // files; the test waits until the fpga directory itself is gone.
        File fpga = new File(app.getFilesDir(), "fpga/a/b.bin");
        fpga.getParentFile().mkdirs();
        assertTrue(fpga.createNewFile());
        main.findViewById(R.id.more_item_caches).performClick();
        dialog(main).findViewById(R.id.ok).performClick();
        waitFor(() -> !new File(app.getFilesDir(), "fpga").exists());
    }

    @Test
    public void onlyAListedPasswordSwitchesToProfessional() {
        MainActivity main = main(3, "");
        // 123 is refused and 888 accepted; in this order the refusal is checked while still in
        // standard mode, and each result dialog is dismissed before the next click.
        String[] passwords = {"123", "888"};
        String[] results = {app.getString(R.string.message_password_error), app.getString(R.string.message_switch_professional_ok)};
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.more_item_switch).performClick();
            View edit = dialog(main);
            ((EditText) edit.findViewById(R.id.edit)).setText(passwords[i]);
            edit.findViewById(R.id.ok).performClick();
            View result = dialog(main);
            assertEquals(results[i], text(result, R.id.title));
            result.findViewById(R.id.ok).performClick();
        }
        // Now in professional mode, the item offers the way back to standard.
        main.findViewById(R.id.more_item_switch).performClick();
        View back = dialog(main);
        assertEquals(app.getString(R.string.message_switch_standard), text(back, R.id.title));
        back.findViewById(R.id.ok).performClick();
        // Confirming opens a second dialog whose title reports the switch back to standard.
        assertEquals(app.getString(R.string.message_switch_standard_ok), text(dialog(main), R.id.title));
    }

    @Test
    public void exitFinishesEveryScreen() throws Exception {
        MainActivity main = main(3, "");
        // open returns the activity started by the exit item; its exit button finishes both that
        // screen and the main screen behind it.
        Activity exit = open(main, R.id.more_item_exit);
        exit.findViewById(R.id.settings_exit_btn_exit).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bindPhoneOnlyForAKnownUser() throws Exception {
        // With an empty user string the bind-phone row is hidden.
        assertEquals(View.GONE, main(3, "").findViewById(R.id.bind_phone_view).getVisibility());
        CardHarness.Server signIn = cloud("42=");
        try {
            String[] users = {"{\"userID\":\"77\"}", "{\"userID\":\"42\"}"};
            List<String> results = new ArrayList<>();
            for (String user : users) {
                // Each pass uses its own phone, ending in the count of results so far: 13800004440
                // for user 77 and 13800004441 for user 42, the number the last check looks for.
                String phone = "1380000444" + results.size();
                MainActivity main = main(3, user);
                main.findViewById(R.id.more_item_bind_phone).performClick();
                View bind = dialog(main);
                ((EditText) bind.findViewById(R.id.phone_edit)).setText(phone);
                bind.findViewById(R.id.get).performClick();
                ((EditText) bind.findViewById(R.id.verification_code)).setText(smsCode(phone));
                ((EditText) bind.findViewById(R.id.phone_edit)).setText("13800004449"); // the code is for another phone
                // With the mismatched phone the dialog must stay attached after OK.
                bind.findViewById(R.id.ok).performClick();
                idle();
                assertTrue(bind.isAttachedToWindow());
                ((EditText) bind.findViewById(R.id.phone_edit)).setText(phone);
                bind.findViewById(R.id.ok).performClick();
                idle();
                assertFalse(bind.isAttachedToWindow()); // the code was taken and the request sent
                // The test waits until HttpClientManager is no longer enabled before reading the
                // stored info for this user.
                waitFor(() -> !HttpClientManager.getInstance().getEnabled());
                idle();
                // Each pass appends the register info FileHelper holds after that user's attempt.
                results.add(FileHelper.getRegisterInfo(app));
            }
            // 77 is unknown to the sign-in service and keeps its info; 42 gets the phone, and the answer is stored.
            assertEquals(users[0], results.get(0));
            // The answer is checked by substrings, so field order and extra fields do not matter;
            // the whole string is the failure message.
            assertTrue(results.get(1), results.get(1).contains("\"userID\":\"42\"") && results.get(1).contains("\"phone\":\"13800004441\""));
        } finally {
            signIn.close();
        }
    }
}
