/*
 * Robolectric tests drive the receive card parameter screen and the screens it starts, and check
 * what each one returns or stores. Each test starts from a fresh copy of the database and saves a
 * 64 by 32 device row. It then builds activities from intents and feeds their results back through
 * Robolectric's shadows, so screens chain as they would on a device: the receive card starts a
 * chip, decode chip, smart scan or SendActivity screen for a result, and the test hands that
 * screen's result intent back. Tests that send to the card open a CardHarness in
 * try-with-resources, so it is closed when the test ends. Touch tests build raw MotionEvents and
 * read the table's private matrix to see where the grid sits under the fingers.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ParameterScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.model.CommonParameterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.ModuleModel;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.model.UISmartStepModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.control.ModuleEditor;
import com.fk189.fkplayer.control.chip.Chip;
import com.google.gson.Gson;
import com.fk189.fkplayer.view.activity.DeviceFirmwareFpgaReceiveCardActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterReceiveCardActivity;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.user.OutputExchange.OutputExchangeTable;
import com.fk189.fkplayer.view.activity.DeviceParameterChipModuleActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterModuleActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterSmartScanStep2Activity;
import com.fk189.fkplayer.view.activity.DeviceParameterSmartScanStep1Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16169SActivity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16259Activity;
import com.fk189.fkplayer.view.activity.chip.DeviceParameterChipSM16369Activity;
import com.fk189.fkplayer.view.activity.decodeChip.DeviceParameterDecodeChipICN2018Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.database.ModuleDao;
import app.net.HttpClientManager;

/** The receive card screen's own readback, the chip screens it opens, and the screens beside it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCardScreensTest {

    /**
     * One Robolectric Application serves the database, the files directory and the Device lookups
     * throughout each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedDatabase() {
        // Runs before every test, so each one starts from the same database contents, including
        // the seeded module 100001, whatever an earlier test saved.
        FreshDatabase.copy(app);
    }

    /** The stand-in's row, 64 x 32. */
    private static DeviceModel standIn() {
        // ParameterScreens.standIn() supplies the rest of the row and only its size is set here;
        // the tests that read sizes rely on 64 by 32.
        DeviceModel device = ParameterScreens.standIn();
        device.setWidth(64);
        device.setHeight(32);
        return device;
    }

    /**
     * The view is cast without a check, so the id must name a TextView or a subclass such as
     * EditText, or this throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readbackConfirmReturnsTheCardsParametersToTheDevice() throws Exception {
        // The harness stays open for the whole test so that both the send and the readback below
        // reach it; try-with-resources closes it even when an assertion fails.
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceID", CardHarness.DEVICE_ID);
            // The receive card screen is opened from a real DeviceParameterActivity, so
            // returnResult can hand its result to that parent as a device would.
            DeviceParameterActivity parameters = Robolectric.buildActivity(DeviceParameterActivity.class,
                    withMap(DeviceParameterActivity.class, map)).setup().get();
            DeviceParameterReceiveCardActivity screen = receiveCardScreen(parameters);
            assertEquals("2", text(screen, R.id.settings_param_et_display_width)); // 64 / 32-wide modules
            setSize(screen, "5", "4"); // the card gets 5 x 4, the device is left at 1 x 1
            // The send starts SendActivity, which runSend runs until the success text appears, so
            // the card holds 5 by 4 before the fields are put back to 1 by 1.
            screen.findViewById(R.id.send).performClick();
            runSend(shadowOf(screen).getNextStartedActivity(), R.string.string_commu_params_sendok);
            setSize(screen, "1", "1");
            // Leaving through the title's back button returns the 1 by 1 result to the parent, so
            // the stored device differs from the card before the readback.
            screen.findViewById(R.id.title_tv_left).performClick();
            returnResult(parameters, screen);
            screen = receiveCardScreen(parameters);
            // The load button reads the parameters back from the card: it starts SendActivity for
            // a result, and runForResult runs that job and gives the data intent the screen
            // receives.
            screen.findViewById(R.id.settings_parameter_load).performClick();
            ShadowActivity.IntentForResult load = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SendActivity.class.getName(), load.intent.getComponent().getClassName());
            shadowOf(screen).receiveResult(load.intent, Activity.RESULT_OK, runForResult(load.intent));
            // Confirming the read parameters finishes the screen with RESULT_OK, and returnResult
            // passes that result to the parent, which stores it.
            dialogButton(screen, R.id.ok).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            returnResult(parameters, screen);
            DeviceModel device = new Device(app, CardHarness.DEVICE_ID).getDeviceModel();
            // The stored size is the read module counts times the module size: 5 columns of 32 px
            // give 160 and 4 rows of 16 px give 64, replacing the 1 by 1 saved just before.
            assertEquals("160 64", device.getWidth() + " " + device.getHeight());
            screen = receiveCardScreen(parameters);
            // A new screen built from the stored device shows the card's 5 by 4, so the readback
            // was saved and not only displayed.
            assertEquals("5 4", text(screen, R.id.settings_param_et_display_width) + " " + text(screen, R.id.settings_param_et_display_height));
        }
    }

    @Test
    public void chipButtonOpensTheScreenOfTheModulesChip() {
        saveDevice(standIn());
        // The first code sets the stored module's chip type; the test expects 131081 to open the
        // SM16169S screen and 131077 the SM16259 screen.
        setModuleChips(131081, 0);
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        // The chip button starts its screen for a result, so the intent comes from the
        // started-for-result queue and the chip activity is built from it by hand.
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterChipSM16169SActivity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterChipSM16169SActivity sm16169 = Robolectric.buildActivity(DeviceParameterChipSM16169SActivity.class, opened).setup().get();
        // The trailing space in the prefix makes the check fail for a title that merely begins
        // with a longer chip name.
        assertTrue(text(sm16169, R.id.title_tv_title).startsWith("SM16169S "));

        setModuleChips(131077, 0);
        screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterChipSM16259Activity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterChipSM16259Activity sm16259 = Robolectric.buildActivity(DeviceParameterChipSM16259Activity.class, opened).setup().get();
        // Runs the main looper's pending tasks, so work posted during setup is done before the
        // pager's adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) sm16259.findViewById(R.id.settings_power_viewpager)).getAdapter().getCount());
        // The back key is what makes the chip screen set its result; the ChipModel extra is then
        // read from that result intent.
        sm16259.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChipModel chip = (ChipModel) shadowOf(sm16259).getResultIntent().getSerializableExtra("ChipModel");
        assertEquals("SM16259", chip.getName());
    }

    @Test
    public void sm16369LowColorCompensation2IsSavedInItsOwnBits() {
        saveDevice(standIn());
        setModuleChips(131080, 0);
        // The group 3 registers of the seeded module's chip are read before any edit, so the saved
        // copy can be compared with them bit by bit.
        List<ChipRegisterModel> before = new ModuleEditor(app, "100001").getIcChip().getGroup3Registers();
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        DeviceParameterChipSM16369Activity sm16369 = Robolectric.buildActivity(DeviceParameterChipSM16369Activity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The value fed back to the screen's picker, under the SelectedItem key.
        SelectorItemModel five = new SelectorItemModel();
        five.setName("5");
        five.setValue(5);
        // Only red and green are set to 5; each click starts the picker for a result, and the
        // chosen item is fed back against that same intent.
        for (int id : new int[] {R.id.settings_parameter_chip_setting_low_color_compensation2_red, R.id.settings_parameter_chip_setting_low_color_compensation2_green}) {
            sm16369.findViewById(id).performClick();
            Intent pick = shadowOf(sm16369).getNextStartedActivityForResult().intent;
            shadowOf(sm16369).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SelectedItem", five));
        }
        sm16369.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChipModel chip = (ChipModel) shadowOf(sm16369).getResultIntent().getSerializableExtra("ChipModel");
        List<ChipRegisterModel> after = new Chip(app, chip).getGroup3Registers();
        // Register 1 of group 3 must be unchanged, so the picked value lands in register 3 only.
        assertEquals(before.get(1).getRedReg(), after.get(1).getRedReg());
        // The low 13 bits of register 3 are kept and 5 goes into bits 13 to 15; since & binds
        // tighter than |, a register of 0x0123 becomes 0x0123 | 0xA000 = 0xA123.
        assertEquals(before.get(3).getRedReg() & 0x1fff | 5 << 13, after.get(3).getRedReg());
        assertEquals(before.get(3).getGreenReg() & 0x1fff | 5 << 13, after.get(3).getGreenReg());
    }

    @Test
    public void decodeChipScreenReturnsItsModelUnderTheKeyTheReceiveCardReads() {
        saveDevice(standIn());
        // With both codes at 65539, the test expects the decode chip button to open the ICN2018
        // screen.
        setModuleChips(65539, 65539);
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_decode_chip_setting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceParameterDecodeChipICN2018Activity.class.getName(), opened.getComponent().getClassName());
        DeviceParameterDecodeChipICN2018Activity decode = Robolectric.buildActivity(DeviceParameterDecodeChipICN2018Activity.class, opened).setup().get();
        decode.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The decode screen returns its model under DecodeChipModel, not the ChipModel key that
        // the chip screens use; this test requires that key.
        ChipModel chip = (ChipModel) shadowOf(decode).getResultIntent().getSerializableExtra("DecodeChipModel");
        assertEquals("ICN2018", chip.getName());
    }

    /**
     * Polls for an activity started for a result. Each round advances the main looper by 50 ms of
     * simulated time and sleeps 20 ms of real time for other threads. It runs at most 400 rounds,
     * about 8 s of real sleep, and returns null if nothing was started.
     */
    private static ShadowActivity.IntentForResult waitStarted(Activity screen) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            started = shadowOf(screen).getNextStartedActivityForResult();
        }
        return started;
    }

    /** The stored module named so, other than the seeded 100001. */
    private ModuleModel module(String name) {
        // DatabaseManager is a shared instance, so it is opened here and closed in finally, even
        // when a match is returned from inside the loop.
        DatabaseManager db = DatabaseManager.getInstance();
        db.open(app);
        try {
            // Each row's name is compared exactly before it is taken, and the seeded 100001 is
            // skipped, so only a module the test added comes back; otherwise the result is null.
            for (Object found : new ModuleDao(db.getDatabase()).searchByName(name)) {
                ModuleModel m = (ModuleModel) found;
                if (m.getModuleName().equals(name) && !m.getModuleID().equals("100001")) return m;
            }
            return null;
        } finally {
            db.close();
        }
    }

    @Test
    public void smartScanStepsEndInANewModule() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            screen.findViewById(R.id.settings_parameter_smart_scan_add).performClick();
            ShadowActivity.IntentForResult step1Open = waitStarted(screen);
            assertEquals(DeviceParameterSmartScanStep1Activity.class.getName(), step1Open.intent.getComponent().getClassName());
            DeviceParameterSmartScanStep1Activity step1 = Robolectric.buildActivity(DeviceParameterSmartScanStep1Activity.class, step1Open.intent).setup().get();
            // step 1 asks the card (104); the card's answer opens step 2 with the card's scan result
            step1.findViewById(R.id.next_step).performClick();
            // Step 1 starts SendActivity for a result with CommandType 104 in its map;
            // runForResult plays that job against the card harness, and its reply is handed back
            // to step 1.
            ShadowActivity.IntentForResult sendOpen = shadowOf(step1).getNextStartedActivityForResult();
            assertEquals(104, ((Map<?, ?>) sendOpen.intent.getSerializableExtra("map")).get("CommandType"));
            shadowOf(step1).receiveResult(sendOpen.intent, Activity.RESULT_OK, runForResult(sendOpen.intent));
            ShadowActivity.IntentForResult step2Open = shadowOf(step1).getNextStartedActivityForResult();
            assertEquals(DeviceParameterSmartScanStep2Activity.class.getName(), step2Open.intent.getComponent().getClassName());
            // Step 2 receives the card's scan as SmartModel in its map; the test edits that object
            // in place and returns it as if the last step had finished.
            UISmartStepModel scan = (UISmartStepModel) ((Map<?, ?>) step2Open.intent.getSerializableExtra("map")).get("SmartModel");
            assertNotNull(scan.mSmartScanResult);

            // the last step's result (returnType 3) comes back through step 1 to the receive card
            scan.ICType = 65539;
            scan.ControlRow = 16;
            scan.BreakRow = 4;
            shadowOf(step1).receiveResult(step2Open.intent, Activity.RESULT_OK,
                    new Intent().putExtra("returnType", 3).putExtra("SmartModel", scan));
            // With returnType 3, step 1 finishes and passes the result on, so the receive card is
            // given step 1's result intent directly.
            assertTrue(step1.isFinishing());
            shadowOf(screen).receiveResult(step1Open.intent, Activity.RESULT_OK, shadowOf(step1).getResultIntent());
            ((TextView) dialogButton(screen, R.id.name)).setText("Scan");
            dialogButton(screen, R.id.btn_ok).performClick();
            // The looper is drained so that any save posted to it is done before the database is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ModuleModel made = module("\u25B3Scan");
            assertEquals(65539, made.getICTypeID());
            assertEquals(4, made.getScanType());
            assertEquals("100002", made.getFactoryID());
        }
    }

    @Test
    public void emptiedWidthAndAFileThatIsNoParameterSetLeaveTheScreenUp() throws Exception {
        saveDevice(standIn());
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        setSize(screen, "", "4"); // the height's preview is worked out with no width typed
        // The minimum OE preview must still end in ns, so an empty width must not stop the
        // height's calculation.
        assertTrue(text(screen, R.id.settings_param_tv_min_oe).endsWith("ns"));
        // A file with the parameter extension but text that is not JSON, returned from the picker
        // as a file URI.
        File file = new File(app.getFilesDir(), "notes.fkd");
        Files.write(file.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.parameter_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The height typed before the import still shows, so the bad file changed nothing and the
        // screen stayed open.
        assertEquals("4", text(screen, R.id.settings_param_et_display_height));
    }

    @Test
    public void smartScanStep2CanBeLeftAfterItsSendIsCancelled() {
        HashMap<String, Serializable> map = new HashMap<>();
        // Step 2 is opened on its own with a device row and an empty UISmartStepModel, with no
        // step 1 before it.
        map.put("DeviceModel", standIn());
        map.put("SmartModel", new UISmartStepModel());
        DeviceParameterSmartScanStep2Activity step2 = Robolectric.buildActivity(DeviceParameterSmartScanStep2Activity.class,
                withMap(DeviceParameterSmartScanStep2Activity.class, map)).setup().get();
        ShadowActivity.IntentForResult send = shadowOf(step2).getNextStartedActivityForResult(); // the status sent on entry
        // Request code 23 marks the status send that step 2 starts when it opens.
        assertEquals(23, send.requestCode);
        // A cancelled send with no data intent must not stop the cancel button from closing the
        // screen.
        shadowOf(step2).receiveResult(send.intent, Activity.RESULT_CANCELED, null);
        step2.findViewById(R.id.cancel).performClick();
        assertTrue(step2.isFinishing());
    }

    /**
     * The module list screen gets the device row under DeviceModel inside the map extra, and the
     * looper is drained so the list adapter is filled before use.
     */
    private DeviceParameterModuleActivity moduleScreen() {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("DeviceModel", standIn());
        Intent open = new Intent(app, DeviceParameterModuleActivity.class).putExtra("map", map);
        DeviceParameterModuleActivity screen = Robolectric.buildActivity(DeviceParameterModuleActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void exportedModuleFileImportsAsANewModule() throws Exception {
        // Target of both export and import; its name matches the default the export dialog offers.
        File file = new File(app.getFilesDir(), "Default.fkm");
        DeviceParameterModuleActivity screen = moduleScreen();
        screen.findViewById(R.id.settings_parameter_export).performClick();
        assertEquals("Default.fkm", ((EditText) dialogButton(screen, R.id.edit)).getText().toString());
        dialogButton(screen, R.id.ok).performClick();
        ShadowActivity.IntentForResult export = shadowOf(screen).getNextStartedActivityForResult();
        // Export asks the system where to create the document; the file URI handed back is where
        // the screen writes the module as JSON, which Gson reads back.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        shadowOf(screen).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ModuleModel written = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ModuleModel.class);
        assertEquals("100001", written.getModuleID());

        screen.findViewById(R.id.settings_parameter_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Import uses ACTION_GET_CONTENT and is handed the same file, so the imported module is
        // exactly the exported one.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        dialogButton(screen, R.id.add).performClick(); // the module exists: add it as a new one
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.settings_param_listview);
        // The list now holds two modules, the seeded one and the added one.
        assertEquals(2, list.getAdapter().getCount());
        ModuleModel added = module("Default");
        // The added module carries a new ID and its delete flag is set.
        assertTrue(added.getCanDeleteFlag());
        assertFalse("100001".equals(added.getModuleID()));
    }

    @Test
    public void moduleEditSavesTheChosenChipInACopy() {
        DeviceParameterModuleActivity screen = moduleScreen();
        ListView list = screen.findViewById(R.id.settings_param_listview);
        // Building row 0's view and clicking it opens the edit dialog for the first listed module.
        list.getAdapter().getView(0, null, list).performClick();
        dialogButton(screen, R.id.settings_module_chip_layout).performClick();
        ShadowActivity.IntentForResult chips = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceParameterChipModuleActivity.class.getName(), chips.intent.getComponent().getClassName());
        // The chip list answers with a ChipModel extra; Chip.create(app, 131077) builds the chip
        // type that the SM16259 test uses.
        shadowOf(screen).receiveResult(chips.intent, Activity.RESULT_OK,
                new Intent().putExtra("ChipModel", Chip.create(app, 131077).getModel()));
        ModuleModel copy = module("\u25CBDefault");
        assertEquals(131077, copy.getICTypeID());
    }

    /** Two fingers 200 px apart either side of (x, y) spread to 300, then 400 px. */
    private static void pinch(View view, float x, float y) throws Exception {
        // Both readings use the same screen position (x, y), so equal results mean the content
        // under the centre did not move while the scale changed.
        float[] before = gridPoint(view, x, y);
        long now = SystemClock.uptimeMillis();
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, which
        // marks the second finger as the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_DOWN, x, y, 100, 1));
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_DOWN | second, x, y, 100, 2));
        // Half-distances of 150 and then 200 put the fingers 300 and then 400 px apart.
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_MOVE, x, y, 150, 2));
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_MOVE, x, y, 200, 2));
        // Read while both fingers are still down; the 500 ms idle after release lets posted work
        // run before the check, which allows 1 px either way.
        float[] after = gridPoint(view, x, y);
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_UP | second, x, y, 200, 2));
        view.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_UP, x, y, 200, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before[0], after[0], 1);
        assertEquals(before[1], after[1], 1);
    }

    /**
     * Builds a touchscreen event with count fingers on one horizontal line: finger 0 at x - half
     * and finger 1 at x + half, both at y, each with an id equal to its index.
     */
    private static MotionEvent fingers(long now, int action, float x, float y, float half, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
        }
        // The zeros and ones are metaState, buttonState, xPrecision, yPrecision, deviceId and
        // edgeFlags, followed by the touchscreen source and no flags.
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The grid point drawn at (x, y). */
    private static float[] gridPoint(View table, float x, float y) throws Exception {
        float[] m = new float[9];
        ((Matrix) ProgramHarness.field(table, "matrix")).getValues(m);
        // Inverts scale and translation while ignoring skew: with scale 2 and translation 10,
        // screen x 50 maps to grid x 20.
        return new float[]{(x - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X], (y - m[Matrix.MTRANS_Y]) / m[Matrix.MSCALE_Y]};
    }

    /** A single tap at (x, y), confirmed once the double-tap wait is over. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap; the 500 ms idle passes the
        // double-tap wait, so the single tap is delivered.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void outputExchangeSetInTheTableIsStored() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            // The data exchange button opens a dialog that holds the table, and dialogButton finds
            // views inside that dialog.
            screen.findViewById(R.id.settings_param_data_exchange).performClick();
            OutputExchangeTable table = (OutputExchangeTable) dialogButton(screen, R.id.receive_table);
            assertEquals(2, table.getRowCount()); // two boxes in one group, 150 x 90 cells below 20 px headers
            // Resetting the group and confirming clears the current order, so the taps below set
            // it from the start.
            dialogButton(screen, R.id.settings_parameter_reset_group).performClick();
            dialogButton(screen, R.id.ok).performClick();
            // With the note's 90 px rows under a 20 px header, y 158 falls in the second row (110
            // to 200) and y 67 in the first (20 to 110).
            tap(table, 96, 158); // the second box first
            tap(table, 96, 67);
            // After two taps, the test expects 3 to be the next number the table sets.
            assertEquals(3, table.getSetNo());
            pinch(table, 150, 100); // the grid point between the fingers stays under them
            // Leaving through the title's back button stores the table; draining the looper lets
            // that save finish before the device is read.
            dialogButton(screen, R.id.title_tv_left).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(new Device(app, CardHarness.DEVICE_ID).getDeviceModel().getOutputExchange().startsWith("2,1,255,")); // unused slots 255
        }
    }

    @Test
    public void exchangeTableDragDuringASnapFollowsTheFinger() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            screen.findViewById(R.id.settings_param_data_exchange).performClick();
            OutputExchangeTable table = (OutputExchangeTable) dialogButton(screen, R.id.receive_table);
            long now = SystemClock.uptimeMillis();
            // The first drag moves 60 px right and lifts; the second touch begins 50 ms later,
            // while that snap may still be running.
            table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
            table.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 100, 0)); // snaps back
            table.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
            table.dispatchTouchEvent(MotionEvent.obtain(now + 150, now + 200, MotionEvent.ACTION_MOVE, 100, 160, 0)); // held
            // The grid point under the held finger is read before and after 500 ms of looper time;
            // the snap must not pull the content away from a finger that is still down.
            float[] held = gridPoint(table, 100, 160);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            float[] after = gridPoint(table, 100, 160);
            assertEquals(held[0], after[0], 1);
            assertEquals(held[1], after[1], 1);
        }
    }

    @Test
    public void quickShareReachesTheSharePhonesList() throws Exception {
        saveDevice(standIn());
        // The cloud server is given two users, each an id with a phone; signIn picks which of them
        // the screens act as.
        CardHarness.Server cloud = ToolboxScreens.cloud("42=13800002222", "43=13800000000");
        try {
            // sharing is offered to registered users only
            assertEquals(View.GONE, receiveCardScreen().findViewById(R.id.parameter_share).getVisibility());
            ToolboxScreens.signIn("13800002222");
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.parameter_share).getVisibility());
            screen.findViewById(R.id.parameter_share).performClick();
            ((EditText) dialogButton(screen, R.id.phone_edit)).setText("13800000000");
            ((EditText) dialogButton(screen, R.id.name_edit)).setText("Lobby");
            dialogButton(screen, R.id.ok).performClick();
            // The share request runs off the main thread, and the wait ends once HttpClientManager
            // reports getEnabled() as false.
            waitUntil("not shared", () -> !HttpClientManager.getInstance().getEnabled());

            ToolboxScreens.signIn("13800000000"); // the share phone's user finds it in the list
            // Opened as the second user, the parameter list has the share as its first row,
            // carrying the typed name and the sender's id 42.
            ListView rows = parameterList().findViewById(R.id.listView);
            CommonParameterModel shared = (CommonParameterModel) rows.getAdapter().getItem(0);
            assertEquals("Lobby", shared.getDeviceName());
            assertEquals("42", shared.getUserId());
            assertTrue(shared.getContent().contains("100001")); // the parameter file holds the module
        } finally {
            // Clears the fkplayer.cloudUrl property and closes the server even when an assertion
            // fails, so later tests do not reach either.
            System.clearProperty("fkplayer.cloudUrl");
            cloud.close();
        }
    }

    private static byte[] zip(String name, byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            z.putNextEntry(new java.util.zip.ZipEntry(name));
            z.write(data);
        }
        // toByteArray runs after the try block because closing the ZipOutputStream writes the
        // archive's closing records; before that the bytes are not a whole zip.
        return out.toByteArray();
    }

    @Test
    public void receiveCardFirmwareListsTheCardsAndOffersThePackageTheHostServes() throws Exception {
        saveDevice(standIn());
        // upgrade.json in this folder lists card type 2, named FK-R1, with r1.zip as its package.
        File fpga = new File(app.getFilesDir(), "uploads/fullcolor/fpga");
        fpga.mkdirs();
        Files.write(new File(fpga, "upgrade.json").toPath(), ("{\"upgradeItems\":[{\"cardType\":2,\"cardName\":\"FK-R1\","
                + "\"upgradeItems\":[{\"fileName\":\"r1.zip\",\"firmwareName\":\"R1 v2\"}]}]}").getBytes(StandardCharsets.UTF_8));
        // a firmware file: 16-byte header with one entry (24 bytes: id, flags, offset, length, ...), its data at 4096
        java.nio.ByteBuffer bin = java.nio.ByteBuffer.allocate(4100).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The header is 4 + 4 + 2 + 1 + 1 + 4 = 16 bytes and the entry's six ints add 24, ending
        // at byte 40; position(4096) then skips to the data, whose 4 bytes fill the buffer to
        // exactly 4100.
        bin.putInt(1).putInt(1).putShort((short) 0).put((byte) 1).put((byte) 0).putInt(0);
        bin.putInt(1).putInt(0).putInt(0).putInt(4).putInt(10).putInt(0).position(4096);
        bin.put(new byte[]{1, 2, 3, 4});
        // The package is a zip that holds r1.bin, which is itself a zip holding fpga.bin; the job
        // checked below must point at that inner file.
        Files.write(new File(fpga, "r1.zip").toPath(), zip("r1.bin", zip("fpga.bin", bin.array())));
        int port = 18937;
        CardHarness.Server host = vendorHost(port);
        // The http.proxyHost and http.proxyPort properties route the JVM's plain HTTP connections
        // through port 18937 on the local host, so vendorHost answers the package download;
        // finally clears both.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        try (CardHarness card = new CardHarness()) {
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceModel", standIn());
            DeviceFirmwareFpgaReceiveCardActivity screen = Robolectric.buildActivity(DeviceFirmwareFpgaReceiveCardActivity.class,
                    withMap(DeviceFirmwareFpgaReceiveCardActivity.class, map)).setup().get();
            ListView cards = screen.findViewById(R.id.search_listView);
            // The card list fills in the background, and two rows are expected from the card
            // harness.
            waitUntil("no receive card listed", () -> cards.getAdapter().getCount() == 2);
            ((android.widget.CheckBox) screen.findViewById(R.id.select_all)).setChecked(true);
            screen.findViewById(R.id.receive_upgrade).performClick();
            // The upgrade button first downloads the package into filesDir/fpga, so the dialog is
            // used only once the file exists there.
            waitUntil("package not fetched", () -> new File(app.getFilesDir(), "fpga/r1.zip").isFile());
            dialogButton(screen, R.id.settings_firmware_update).performClick();
            dialogButton(screen, R.id.btn_ok).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            Map<?, ?> job = (Map<?, ?>) started.getSerializableExtra("map");
            // The test expects CommandType 2052 for this upgrade job.
            assertEquals(2052, job.get("CommandType"));
            assertTrue(((String) job.get("FpgaFirmwareFile")).endsWith("fpga.bin")); // the package's inner file
            SendActivity send = Robolectric.buildActivity(SendActivity.class, started).setup().get();
            TextView message = send.findViewById(R.id.msg_text);
            String ok = app.getString(R.string.string_commu_firmware_sendok);
            waitUntil("upgrade not sent", () -> ok.contentEquals(message.getText()));
            // The second wait lets the driver finish the job before the proxy settings are cleared
            // and the host is closed.
            waitUntil("job still running", () -> !CommuController.getInstance().isDriverBusy());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            host.close();
        }
    }

    /** The SM16169S screen as the receive card's chip button opens it. */
    private ActivityController<DeviceParameterChipSM16169SActivity> sm16169Screen() {
        saveDevice(standIn());
        setModuleChips(131081, 0);
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.settings_parameter_chip_setting).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The controller is returned rather than the activity, so a test can call recreate on it.
        ActivityController<DeviceParameterChipSM16169SActivity> chip = Robolectric.buildActivity(DeviceParameterChipSM16169SActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return chip;
    }

    private static String savedRegisters(Activity chipScreen) {
        // Back makes the chip screen put its ChipModel in the result intent; getRegConfig gives
        // the registers as the JSON text the tests search.
        chipScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ((ChipModel) shadowOf(chipScreen).getResultIntent().getSerializableExtra("ChipModel")).getRegConfig();
    }

    @Test
    public void chipScreenTurnedKeepsItsEditsAndSavesThemOnBack() {
        ActivityController<DeviceParameterChipSM16169SActivity> chip = sm16169Screen();
        ((EditText) chip.get().findViewById(R.id.settings_parameter_chip_setting_register1_red_tv)).setText("12 34");
        chip.recreate(); // a turn of the phone: the screen comes back from its saved state
        ((EditText) chip.get().findViewById(R.id.settings_parameter_chip_setting_register1_green_tv)).setText("56 78");
        String saved = savedRegisters(chip.get());
        // The fields take hex bytes separated by a space, so "12 34" is 0x1234 = 4660 and "56 78"
        // is 0x5678 = 22136; both edits, made before and after recreate, reach entry 1001.
        assertTrue(saved, saved.contains("\"greenReg\":22136,\"index\":1001,\"name\":\"\",\"redReg\":4660"));
    }

    @Test
    public void chipFieldEditedAfterTheDefaultsIsSaved() {
        DeviceParameterChipSM16169SActivity chip = sm16169Screen().get();
        // Loading the defaults asks for confirmation, and after OK the edit below must still be
        // saved rather than replaced by the defaults.
        chip.findViewById(R.id.default_value).performClick();
        dialogButton(chip, R.id.ok).performClick();
        ((EditText) chip.findViewById(R.id.settings_parameter_chip_setting_register1_red_tv)).setText("12 34");
        assertTrue(savedRegisters(chip).contains("\"redReg\":4660"));
    }
}
