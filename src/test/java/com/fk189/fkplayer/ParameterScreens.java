/*
 * Builds and drives the device parameter screens under Robolectric for the tests that share them.
 * The database helpers open the shared DatabaseManager, change the device row or module 100001,
 * and always close the manager in a finally block, so a screen opened afterwards reads the changed
 * data. The screen helpers wrap the device id in a "map" extra, take the activity to its resumed
 * state and idle the main looper, so posted work has run before the caller looks at views. The run
 * and wait helpers alternate main-looper time with real sleeps, because send jobs also finish on
 * other threads. Each ends by returning null or by failing an assertion at a fixed deadline.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.activity.DeviceParameterActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterListActivity;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.activity.DeviceParameterReceiveCardActivity;
import com.fk189.fkplayer.view.activity.SendActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.database.ModuleDao;

/** Helpers shared by the device parameter screen tests: the stand-in's device row, the screens, their dialogs. */
final class ParameterScreens {
    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private ParameterScreens() {
    }

    /** The card stand-in's device row, with the seeded module 100001. */
    static DeviceModel standIn() {
        // Starts from CardHarness's device row and overrides only the module id, so the screens
        // look up the module that setModuleChips edits.
        DeviceModel device = CardHarness.deviceModel();
        device.setModuleID("100001");
        return device;
    }

    /**
     * Deletes and then inserts rather than updating, so a test can save the same device again
     * after changing it, and the stored row carries the latest values.
     */
    static void saveDevice(DeviceModel device) {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(app);
        try {
            DeviceDao devices = new DeviceDao(db.getDatabase());
            devices.deleteDevice(device);
            devices.insertDevice(device);
        } finally {
            // Closed in finally so that a failing DAO call does not leave the shared manager open
            // for the next helper that opens it.
            db.close();
        }
    }

    /** Gives the seeded module 100001 another chip and decode chip. */
    static void setModuleChips(int icType, int decodeType) {
        // Defaults to a built-in module, one whose delete flag is false.
        setModuleChips(icType, decodeType, false);
    }

    /** ... and makes it a module of the user's (deletable), or built in. */
    static void setModuleChips(int icType, int decodeType, boolean usersOwn) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        try {
            ModuleDao modules = new ModuleDao(db.getDatabase());
            // Edits the row in place through updateRecord, so every device whose module id is
            // 100001 sees the new chip and decode types.
            ModuleModel module = modules.findByModuleId("100001");
            module.setICTypeID(icType);
            module.setDecodeIcType(decodeType);
            module.setCanDeleteFlag(usersOwn);
            modules.updateRecord(module);
        } finally {
            db.close();
        }
    }

    /**
     * All the parameter screens in these tests read their input from one Serializable HashMap
     * extra named "map".
     */
    static Intent withMap(Class<? extends Activity> type, HashMap<String, Serializable> map) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("map", map);
    }

    /** The receive card screen of the stand-in's saved row. */
    static DeviceParameterReceiveCardActivity receiveCardScreen() {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceID", CardHarness.DEVICE_ID);
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // runs whatever those steps posted to the main looper.
        DeviceParameterReceiveCardActivity screen = Robolectric.buildActivity(DeviceParameterReceiveCardActivity.class,
                withMap(DeviceParameterReceiveCardActivity.class, map)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The receive card screen as the parameter screen opens it (request 3). */
    static DeviceParameterReceiveCardActivity receiveCardScreen(DeviceParameterActivity parameters) {
        // Clicking the receiving card row makes the parameter screen start its child for a result.
        // Building from that captured intent keeps the extras and the request, so returnResult can
        // route the result back.
        parameters.findViewById(R.id.device_hardware_receiving_card).performClick();
        DeviceParameterReceiveCardActivity screen = Robolectric.buildActivity(DeviceParameterReceiveCardActivity.class,
                shadowOf(parameters).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Types the receive card screen's size in modules. */
    static void setSize(Activity screen, String width, String height) {
        ((EditText) screen.findViewById(R.id.settings_param_et_display_width)).setText(width);
        ((EditText) screen.findViewById(R.id.settings_param_et_display_height)).setText(height);
    }

    /** Hands the screen's result back to the parameter screen that opened it. */
    static void returnResult(DeviceParameterActivity parameters, Activity screen) {
        // Passes the child's own intent as the request intent so Robolectric can match it to the
        // earlier startActivityForResult call. It then delivers the result code and intent that
        // the child set.
        shadowOf(parameters).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The view of that id in the dialog the screen shows last. */
    static View dialogButton(AppCompatActivity screen, int id) {
        // Idling first lets a dialog shown through the fragment manager be committed before the
        // search starts.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = null;
        // Keeps the last DialogFragment in the manager's list, which is taken as the one shown
        // most recently.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return shown.getDialog().findViewById(id);
    }

    /** Runs the SendActivity a screen started until it sets its result (null if none within 30 s). */
    static Intent runForResult(Intent started) throws Exception {
        SendActivity send = Robolectric.buildActivity(SendActivity.class, started).setup().get();
        Intent result = null;
        // Runs at most 600 rounds of a 50 ms looper step plus a 20 ms real sleep. That is 600 x 50
        // ms = 30 s of looper time, and at least 600 x 20 ms = 12 s of wall time.
        for (int i = 0; i < 600 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            result = shadowOf(send).getResultIntent();
        }
        return result;
    }

    /** Runs the SendActivity a screen started until it shows the given message (the job's end). */
    static void runSend(Intent started, int doneMessage) throws Exception {
        // Fails at once if the captured intent is not for SendActivity, before anything is built.
        assertEquals(SendActivity.class.getName(), started.getComponent().getClassName());
        SendActivity send = Robolectric.buildActivity(SendActivity.class, started).setup().get();
        TextView message = send.findViewById(R.id.msg_text);
        String done = send.getString(doneMessage);
        // Sets a 40 s wall-clock deadline, and the assertion message shows the screen's last text
        // when the deadline passes.
        long end = System.currentTimeMillis() + 40000;
        // contentEquals compares against the CharSequence from getText, which need not be a
        // String.
        while (!done.contentEquals(message.getText())) {
            assertTrue("still: " + message.getText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // After the done message appears, waits for the communication driver to stop being busy,
        // so the test's next command does not overlap work the driver is still doing.
        while (CommuController.getInstance().isDriverBusy()) {
            Thread.sleep(20);
        }
    }

    /**
     * Uses the same polling as runSend, with a 20 s deadline and the caller's message on timeout.
     * The condition is checked before the first idle, so the method returns at once if it already
     * holds.
     */
    static void waitUntil(String message, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The vendor host stand-in on that port, keeping its files in the app's files dir. */
    static CardHarness.Server vendorHost(int port) throws Exception {
        // Every constructor argument is a String, so the port is turned into text here, and the
        // last argument is the app's files directory path.
        return new CardHarness.Server("VendorHostStandIn.java", "vendor host stand-in on", "" + port,
                RuntimeEnvironment.getApplication().getFilesDir().getPath());
    }

    /** The parameter list screen of the stand-in's row, once the cloud's list has rows. */
    static DeviceParameterListActivity parameterList() throws Exception {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceID", CardHarness.DEVICE_ID);
        DeviceParameterListActivity list = Robolectric.buildActivity(DeviceParameterListActivity.class,
                withMap(DeviceParameterListActivity.class, map)).setup().get();
        // The list fills asynchronously, so this waits until the adapter exists and has at least
        // one row. It fails with "no list" after 20 s.
        ListView rows = list.findViewById(R.id.listView);
        waitUntil("no list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return list;
    }
}
