/*
 * Drives the send card, receive card search, connection and module screens under Robolectric to
 * check what each one does from end to end. Every test starts from a freshly copied database and
 * saves CardHarness's device row under its device id. Screens are opened with that id in the "map"
 * extra, so they read what the test saved. Tests that send commands open CardHarness first, build
 * the SendActivity that a screen started, and poll until it shows its done text. They then read
 * the batch files the card stored under its files folder. The private helpers repeat
 * ParameterScreens' looper-idling pattern with a 40 s deadline.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.view.activity.DeviceParameterConnectionActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterModuleActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterSearchReceiveCardActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterSendCardActivity;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.database.ModuleDao;

/** Searching receive cards and modules, deleting a user module, and smart connection on and off. */
@RunWith(RobolectricTestRunner.class)
public class ParameterSearchTest {

    /**
     * Robolectric's application for the running test, used by the database helpers and by every
     * intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedDatabase() {
        // Runs before each test, so rows saved or deleted by one test never reach the next.
        FreshDatabase.copy(app);
    }

    /**
     * Opens the shared DatabaseManager around one piece of work and closes it even when an
     * assertion inside the work fails.
     */
    private void inDb(java.util.function.Consumer<DatabaseManager> work) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(app);
        try {
            work.accept(db);
        } finally {
            db.close();
        }
    }

    private DeviceModel saveStandIn(boolean withConnectSetting) {
        DeviceModel device = ParameterScreens.standIn();
        // The row gets a connect setting only when the flag is set; the setting is the Device's
        // default, serialized to JSON with Gson.
        if (withConnectSetting) {
            device.setConnectSetting(new Gson().toJson(new Device(app, device).buildDefaultConnectSetting()));
        }
        ParameterScreens.saveDevice(device);
        return device;
    }

    /**
     * The device id is the only entry the send card and connection screens need here.
     */
    private static HashMap<String, Serializable> deviceMap() {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceID", CardHarness.DEVICE_ID);
        return map;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Checks the condition first, then advances the looper 50 ms and sleeps 20 ms each round. It
     * gives up with "timed out" after 40 s of wall time.
     */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static View dialogView(AppCompatActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        // A dialog fragment may show a Dialog or only a view. The id is looked up in the Dialog
        // first, and in the fragment's view when that finds nothing.
        View v = shown.getDialog() != null ? shown.getDialog().findViewById(id) : null;
        return v != null ? v : shown.getView().findViewById(id);
    }

    /** Runs the SendActivity a screen started until it shows the given message. */
    private static void runSend(Intent started, int doneMessage) throws Exception {
        assertEquals(SendActivity.class.getName(), started.getComponent().getClassName());
        SendActivity send = Robolectric.buildActivity(SendActivity.class, started).setup().get();
        TextView message = send.findViewById(R.id.msg_text);
        String done = send.getString(doneMessage);
        // Polls through waitUntil, so a timeout reports only "timed out" rather than the screen's
        // text.
        waitUntil(() -> done.contentEquals(message.getText()));
        // Waiting for the driver to go idle keeps a second send in the same test from starting
        // while the first is still being handled.
        while (CommuController.getInstance().isDriverBusy()) {
            Thread.sleep(20);
        }
    }

    @Test
    public void receiveCardSearchCountsTheCardsAndOffersTheReceiveMode() throws Exception {
        // try-with-resources closes CardHarness at the end, even when an assertion fails.
        try (CardHarness card = new CardHarness()) {
            saveStandIn(false); // single card mode (type 0)
            DeviceParameterSendCardActivity screen = open(DeviceParameterSendCardActivity.class,
                    new Intent(app, DeviceParameterSendCardActivity.class).putExtra("map", deviceMap()));
            // The search button starts the search screen for a result, and search.intent is kept
            // so the result can be routed back below.
            screen.findViewById(R.id.device_parameter_search_receive).performClick();
            ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
            DeviceParameterSearchReceiveCardActivity found = open(DeviceParameterSearchReceiveCardActivity.class, search.intent);
            ListView list = found.findViewById(R.id.search_listView);
            // The screen fills its list from the card's replies, so the test polls until both
            // cards appear.
            waitUntil(() -> list.getAdapter().getCount() == 2);
            // Leaving through the title's left control is what sets the result intent that carries
            // the count.
            found.findViewById(R.id.title_tv_left).performClick();
            Intent result = shadowOf(found).getResultIntent();
            assertEquals(2, result.getIntExtra("count", 0));

            // two cards while single mode is chosen: the screen offers sender/receiver mode
            shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, result);
            // Pressing OK accepts the offer, and the ticked receive checkbox is the effect that
            // can be seen.
            dialogView(screen, R.id.ok).performClick();
            assertTrue(((CheckBox) screen.findViewById(R.id.device_parameter_receive_cb)).isChecked());
        }
    }

    @Test
    public void smartConnectionEntersAndExitsOnTheCard() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveStandIn(true);
            DeviceParameterConnectionActivity screen = open(DeviceParameterConnectionActivity.class,
                    new Intent(app, DeviceParameterConnectionActivity.class).putExtra("map", deviceMap()));
            // The diagram click shows a dialog whose smart connection entry starts SendActivity
            // with the command in the "map" extra.
            screen.findViewById(R.id.device_parameter_connection_diagram).performClick();
            dialogView(screen, R.id.settings_parameter_smart_connection).performClick();
            Intent enter = shadowOf(screen).getNextStartedActivity();
            Map<?, ?> command = (Map<?, ?>) enter.getSerializableExtra("map");
            // The command type and its JSON Param1 are checked on the intent before anything is
            // sent.
            assertEquals(2059, command.get("CommandType"));
            assertTrue(((String) command.get("Param1")).contains("\"netId\":1"));
            runSend(enter, R.string.string_commu_enter_smart_connect_ok);
            // The enter call and connectCmd 1 must both appear in the batches the card stored.
            String calls = batchCalls(card.files);
            assertTrue(calls, calls.contains("enter_smart_connect"));
            assertTrue(calls.contains("\"connectCmd\":1"));

            // The exit entry is looked up in the screen's newest dialog fragment, as the enter
            // entry was.
            dialogView(screen, R.id.settings_parameter_exit_smart_connection).performClick();
            Intent exit = shadowOf(screen).getNextStartedActivity();
            assertEquals(2060, ((Map<?, ?>) exit.getSerializableExtra("map")).get("CommandType"));
            runSend(exit, R.string.string_commu_exit_smart_connect_ok);
            // batchCalls rereads every stored batch, so this text also holds the enter calls, and
            // the checks look for the exit call and connectCmd 2.
            calls = batchCalls(card.files);
            assertTrue(calls, calls.contains("exit_smart_connect"));
            assertTrue(calls.contains("\"connectCmd\":2"));
        }
    }

    @Test
    public void columnConnectionPlacesEveryBoxOfAPartColumn() {
        // Saving a second time works because saveDevice deletes the row before inserting it, which
        // leaves the type 3 version stored.
        DeviceModel device = saveStandIn(true);
        device.setCurrentType((byte) 3); // sender and receiver cards: single card mode would save the default connection
        ParameterScreens.saveDevice(device);
        DeviceParameterConnectionActivity screen = open(DeviceParameterConnectionActivity.class,
                new Intent(app, DeviceParameterConnectionActivity.class).putExtra("map", deviceMap()));
        screen.findViewById(R.id.property_parameter_connection_type5).performClick(); // columns from the top left
        // Confirms the connection type chosen in its dialog.
        dialogView(screen, R.id.ok).performClick();
        screen.findViewById(R.id.device_parameter_receive_number).performClick(); // 2 columns x 3 rows
        ((TextView) dialogView(screen, R.id.width_edit)).setText("2");
        ((TextView) dialogView(screen, R.id.height_edit)).setText("3");
        // Applies the grid of 2 columns x 3 rows.
        dialogView(screen, R.id.ok).performClick();
        ((TextView) screen.findViewById(R.id.device_parameter_box_number_tv)).setText("8"); // 8 boxes: a third column
        // Eight boxes at 3 rows per column need 3 columns (two columns hold only 6), so the label
        // becomes 3x3.
        assertEquals("3x3", ((TextView) screen.findViewById(R.id.device_parameter_receive_number_tv)).getText().toString());
        screen.findViewById(R.id.title_tv_left).performClick(); // saved on leaving
        // Reads the saved connection back from the database through a new Device for the same id,
        // not from the screen.
        ConnectSettingModel saved = new Gson().fromJson(new Device(app, CardHarness.DEVICE_ID).getDeviceModel().getConnectSetting(),
                ConnectSettingModel.class);
        // The connect list's second entry must hold 8 receive entries, one per box.
        assertEquals(8, saved.getConnectList().get(1).getReceiveList().size());
    }

    /** The API calls of the batches the card took, as stored in its bat folder. */
    private static String batchCalls(File files) throws Exception {
        StringBuilder all = new StringBuilder();
        // Walks the bat folder recursively and reads each regular file as UTF-8, joining them with
        // newlines. Sorting by path keeps the order fixed, and a read error becomes an
        // AssertionError because the lambda cannot throw checked exceptions.
        Files.walk(new File(files, "bat").toPath()).filter(Files::isRegularFile).sorted().forEach(p -> {
            try {
                all.append(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).append('\n');
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return all.toString();
    }

    /**
     * Copies the seeded module 100001 under a new id and name and marks the copy deletable.
     * insertRecord adds it as a new row beside the seeded one.
     */
    private void addUserModule(String id, String name) {
        inDb(db -> {
            ModuleDao modules = new ModuleDao(db.getDatabase());
            ModuleModel module = modules.findByModuleId("100001");
            module.setModuleID(id);
            module.setModuleName(name);
            module.setCanDeleteFlag(true);
            modules.insertRecord(module);
        });
    }

    @Test
    public void moduleSearchFindsByNameAndDeleteModeRemovesAUserModule() {
        addUserModule("900001", "P4 Outdoor");
        addUserModule("900002", "P10 Indoor");
        HashMap<String, Serializable> map = new HashMap<>();
        // This screen takes a whole DeviceModel in the map rather than a device id, and no device
        // row is saved in this test.
        map.put("DeviceModel", CardHarness.deviceModel());
        DeviceParameterModuleActivity screen = open(DeviceParameterModuleActivity.class,
                new Intent(app, DeviceParameterModuleActivity.class).putExtra("map", map));
        ListView list = screen.findViewById(R.id.settings_param_listview);
        // The seeded module plus the two added ones gives three rows.
        assertEquals(3, list.getAdapter().getCount());

        SearchView search = screen.findViewById(R.id.txt_search);
        // The lowercase query matches "P4 Outdoor", so the filter ignores case. Passing false for
        // submit means only the text change drives the filter.
        search.setQuery("outdoor", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("900001", ((ModuleModel) list.getAdapter().getItem(0)).getModuleID());
        // Clearing the query brings all three rows back.
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());

        // delete mode: only user modules show the delete icon
        screen.findViewById(R.id.title_module_right).performClick();
        // Holds the row position of module 900002, found while the icons are checked.
        int user = -1;
        for (int i = 0; i < 3; i++) {
            ModuleModel m = (ModuleModel) list.getAdapter().getItem(i);
            // A null convertView makes the adapter build a fresh row, so each icon's visibility
            // reflects the current delete mode.
            View delete = list.getAdapter().getView(i, null, list).findViewById(R.id.module_delete);
            // The module id is the assertion message, so a failure names the row that broke the
            // rule.
            assertEquals(m.getModuleID(), m.getCanDeleteFlag() ? View.VISIBLE : View.GONE, delete.getVisibility());
            if ("900002".equals(m.getModuleID())) user = i;
        }
        // Clicks the delete icon of a freshly built row for 900002. The deletion must reach both
        // the list and the database.
        list.getAdapter().getView(user, null, list).findViewById(R.id.module_delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        inDb(db -> {
            ModuleDao modules = new ModuleDao(db.getDatabase());
            // 900002 is gone from the table, while 900001 keeps its name.
            assertNull(modules.findByModuleId("900002"));
            assertEquals("P4 Outdoor", modules.findByModuleId("900001").getModuleName());
        });
    }
}
