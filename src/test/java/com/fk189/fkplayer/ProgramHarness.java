/*
 * Prepares the app and walks it from launch to the program editor for the editor tests. setUp
 * seeds the database, extracts the display resources, and fakes the SIM country, mounted external
 * storage and free space. It must run before openMain. openMain gets past the start screen's
 * privacy dialog and follows its intent to MainActivity. addDisplayAndProgram then uses the
 * Displays tab to create one display and one program, and returns the intent that the list click
 * starts; openEditor builds the editor from that intent. The query helpers read the database file
 * directly, and the wait helpers interleave real sleeps with main-looper time so that worker
 * threads and looper work both make progress.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.view.activity.DisplaysFragment;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.ProgramActivity;
import com.fk189.fkplayer.view.activity.StartActivity;
import com.fk189.fkplayer.view.dialog.ConfirmPrivacyDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;


/** Set-up shared by the program editor tests: seeded DB, a display and program from the Displays tab, the editor. */
final class ProgramHarness {
    /**
     * The class holds only static helpers and is never instantiated.
     */
    private ProgramHarness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setUp() {
        Application app = app();
        FreshDatabase.copy(app);
        // Extracts the display resources right after the database copy, before any screen opens.
        new DisplayManager(app).extractResources();
        // a SIM from outside China: the start screen's region route goes to the main window without signing in
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // External storage is reported as mounted, so code that checks the state before using it
        // goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File d : new File[]{app.getFilesDir(), app.getExternalFilesDir(null), Environment.getExternalStorageDirectory()}) {
            // Registers stats for every storage root the app may write to: 1 << 20 total blocks
            // and 1 << 19 free and available blocks.
            ShadowStatFs.registerStats(d, 1 << 20, 1 << 19, 1 << 19);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads and AsyncTasks run until done, idling the main looper meanwhile. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Runs up to 100 rounds of a 50 ms sleep plus 100 ms of looper time, which is about 5 s of
        // wall time and 10 s of looper time. The assertion after the loop fails if the condition
        // is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static void settle(long ms) throws Exception {
        // Advances in 100 ms steps, so a request of 250 ms runs three rounds (t = 0, 100, 200),
        // which is 300 ms.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static int count(String sql, String... args) {
        // Expects a query that returns one number, such as count(*); any other text makes parseInt
        // throw.
        return Integer.parseInt(query(sql, args));
    }

    /** The first column of the first row, as text. */
    static String query(String sql, String... args) {
        // Opens the app's database file read-only and apart from DatabaseManager, so a check can
        // read what the screens wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("fkplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // The query must return at least one row, because getString reads the first row
            // without checking what moveToFirst returned.
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the object's own class,
     * not at its superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static View dialogView(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                DialogFragment d = (DialogFragment) f;
                // Returns the Dialog window's decor view when the fragment has a Dialog, and
                // otherwise the fragment's own view. The method returns null when no fragment of
                // that type is attached.
                return d.getDialog() != null ? d.getDialog().getWindow().getDecorView() : d.getView();
            }
        }
        return null;
    }

    /** The main window as the app opens it: the start screen, privacy accepted, then the region route. */
    static MainActivity openMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        View privacy = dialogView(start, ConfirmPrivacyDialog.class);
        ((CheckBox) privacy.findViewById(R.id.privacy_selected)).setChecked(true);
        privacy.findViewById(R.id.ok).performClick();
        // Three seconds of looper time let the start screen's delayed steps run until it starts
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the captured intent keeps any extras the start screen put on
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    static DisplaysFragment displays(MainActivity main) throws Exception {
        // Holds the last DisplaysFragment attached to the main window's fragment manager.
        DisplaysFragment displays = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DisplaysFragment) displays = (DisplaysFragment) f;
        }
        final DisplaysFragment df = displays;
        // The adapter field being set marks the fragment as loaded. Reflection errors count as
        // "not yet", so waitFor keeps polling.
        waitFor(() -> { try { return field(df, "adapter") != null; } catch (Exception e) { return false; } });
        return df;
    }

    /** A program in a new display, added from the Displays tab; returns the ProgramActivity intent. */
    static Intent addDisplayAndProgram(MainActivity main) throws Exception {
        DisplaysFragment df = displays(main);
        // addDisplay shows DisplayEditDialog, and pressing OK with its values must save one 256 x
        // 256 display that is marked selected.
        df.addDisplay();
        idle();
        View dlg = dialogView(main, com.fk189.fkplayer.view.dialog.DisplayEditDialog.class);
        assertNotNull(dlg);
        dlg.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(1, count("select count(*) from Display where Width = 256 and Height = 256 and Selected = 1"));

        // After addProgram, the Program table must hold exactly one row.
        df.addProgram();
        idle();
        assertEquals(1, count("select count(*) from Program"));
        ExpandableListView list = main.findViewById(R.id.displays_listView);
        // Converts group 0, child 0 into the flat list position the click needs.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, pos, 0);
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static Intent addDisplayAndProgram() throws Exception {
        // Opens the main window first, for tests that do not need it themselves.
        return addDisplayAndProgram(openMain());
    }

    static ProgramActivity openEditor() throws Exception {
        // Builds the editor from the intent the list click started, so the editor opens the
        // program just created.
        ProgramActivity ed = Robolectric.buildActivity(ProgramActivity.class, addDisplayAndProgram()).setup().get();
        idle();
        return ed;
    }

    /** Presses OK in the newest dialog that has one (the confirm dialogs of the editor). */
    static void ok(FragmentActivity a) {
        View ok = null;
        // Checks every dialog fragment that has a Dialog and keeps the last OK button found, which
        // is taken as the newest.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View v = ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(R.id.ok);
                if (v != null) ok = v;
            }
        }
        ok.performClick();
        idle();
    }

    /**
     * Returns the first view with that id in any attached fragment, whether a dialog or not, and
     * null when none has it.
     */
    static View inDialogs(FragmentActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    ? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
            if (root != null && root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

    /** A two-frame GIF (red, then blue, 40 x 20) written as a.gif in dir. */
    static File gif(File dir) throws Exception {
        File gif = new File(dir, "a.gif");
        // Uses the first GIF writer that ImageIO offers and writes the frames as a sequence.
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(gif)) {
            w.setOutput(os);
            w.prepareWriteSequence(null);
            // Writes one solid 40 x 20 frame per colour, red then blue. The null metadata leaves
            // the frame settings to the writer's defaults.
            for (int rgb : new int[]{0xFF0000, 0x0000FF}) {
                BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) img.setRGB(x, y, rgb);
                w.writeToSequence(new IIOImage(img, null, null), null);
            }
            w.endWriteSequence();
        }
        return gif;
    }
}
