/*
 * Robolectric tests in which parameter screens send to a card opened with CardHarness. Each test
 * then reads all parameters back with command 2560 and compares what the screen sent with what the
 * card now holds. Further tests cover exporting and importing a parameter file, the password gate
 * on the device list, and the cloud upload round trip. A test builds the screen from a saved
 * device row, clicks send, and passes the started SendActivity to runSend with the success string
 * it expects. Results of child screens are passed back by hand with receiveResult.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fk189.fkplayer.ParameterScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.communication.model.TaskModuleModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.chip.Chip;
import com.fk189.fkplayer.model.ChipModel;
import com.fk189.fkplayer.model.ChipRegisterModel;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CommonParameterModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.view.activity.DeviceListFragment;
import com.fk189.fkplayer.view.activity.DeviceParameterActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterConnectionActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterListActivity;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterReceiveCardActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterSendCardActivity;
import com.fk189.fkplayer.view.activity.GammaTableActivity;
import com.fk189.fkplayer.view.activity.SendActivity;

import com.google.gson.Gson;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.database.DeviceDao;
import app.net.HttpClientManager;

/** Parameter screens sending to the card stand-in, and what the card then reads back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenParameterSendTest {

    /**
     * The application that every screen, database call and file in these tests goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each test starts from the same database copy regardless of what
     * earlier tests saved.
     */
    @Before
    public void seedDatabase() throws Exception {
        FreshDatabase.copy(app);
    }

    /** All parameters as the card reports them (2560, as the parameter screens read back). */
    private static CardDeviceParamAllAX readBack() throws Exception {
        // Builds the same command-2560 request the parameter screens use, with ReturnData set so
        // that runForResult returns the card's answer. Every caller runs it inside an open
        // CardHarness block.
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("CommandType", 2560);
        map.put("DeviceModel", standIn());
        map.put("ReturnData", true);
        Intent result = runForResult(withMap(SendActivity.class, map));
        return (CardDeviceParamAllAX) result.getSerializableExtra("CardDeviceParamAll");
    }

    @Test
    public void receiveCardSendIsWhatTheCardThenReadsBack() throws Exception {
        try (CardHarness card = new CardHarness()) {
            DeviceModel device = standIn();
            device.setWidth(96);
            device.setHeight(48);
            saveDevice(device);
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceID", CardHarness.DEVICE_ID);
            DeviceParameterReceiveCardActivity screen = Robolectric.buildActivity(DeviceParameterReceiveCardActivity.class,
                    withMap(DeviceParameterReceiveCardActivity.class, map)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.send).performClick();
            runSend(shadowOf(screen).getNextStartedActivity(), R.string.string_commu_params_sendok);

            CardDeviceParamAllAX read = readBack();
            assertEquals(96, read.AXDisplayParam.getWidth());
            assertEquals(48, read.AXDisplayParam.getHeight());
            assertEquals("100001", read.AXModuleParam.getModuleID());
            assertEquals(2, read.AXSenderParam.getRecvCardFlag());
        }
    }

    @Test
    public void customGammaTableSentIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness card = new CardHarness()) {
            DeviceModel device = standIn();
            device.setCurrentType((byte) 1);
            // The gamma table button is used on a device whose current type is 1 and that has its
            // gamma table enabled.
            device.setUseGammaTab(true); // as read back from a card that uses its gamma table
            saveDevice(device);
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            screen.findViewById(R.id.settings_parameter_gamma_table).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            GammaTableActivity gamma = Robolectric.buildActivity(GammaTableActivity.class, opened).setup().get();
            ((EditText) gamma.findViewById(R.id.parameter_gamma)).setText("2.8");
            gamma.findViewById(R.id.ok).performClick();
            Intent table = shadowOf(gamma).getResultIntent();
            // The gamma screen's result intent is passed to the receive card screen unchanged; the
            // same intent's GammaTab string is the value compared after readback.
            shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, table);
            screen.findViewById(R.id.send).performClick();
            runSend(shadowOf(screen).getNextStartedActivity(), R.string.string_commu_params_sendok);
            assertEquals(table.getStringExtra("GammaTab"), readBack().AXGammaTab);
        }
    }

    @Test
    public void sendCardSendIsWhatTheCardThenReadsBack() throws Exception {
        try (CardHarness card = new CardHarness()) {
            DeviceModel device = standIn();
            device.setCurrentType((byte) 3); // sender and receiver cards: the UI size is the user's (type 0 takes the module size)
            saveDevice(device);
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceID", CardHarness.DEVICE_ID);
            DeviceParameterSendCardActivity screen = Robolectric.buildActivity(DeviceParameterSendCardActivity.class,
                    withMap(DeviceParameterSendCardActivity.class, map)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) screen.findViewById(R.id.settings_param_et_send_width)).setText("160");
            ((EditText) screen.findViewById(R.id.settings_param_et_send_height)).setText("80");
            screen.findViewById(R.id.send).performClick();
            runSend(shadowOf(screen).getNextStartedActivity(), R.string.string_commu_sender_params_sendok);

            CardDeviceParamAllAX read = readBack();
            assertEquals(160, read.AXSenderParam.getUiDisplayWidth());
            assertEquals(80, read.AXSenderParam.getUiDisplayHeight());
            assertEquals(1, read.AXSenderParam.getRecvCardFlag());
        }
    }

    @Test
    public void connectionSendIsTheSettingTheCardThenHolds() throws Exception {
        try (CardHarness card = new CardHarness()) {
            DeviceModel device = standIn();
            saveDevice(device);
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceID", CardHarness.DEVICE_ID);
            Intent open = withMap(DeviceParameterConnectionActivity.class, map);
            // no receiving card on any net: nothing is sent
            DeviceParameterConnectionActivity screen = Robolectric.buildActivity(DeviceParameterConnectionActivity.class, open).setup().get();
            screen.findViewById(R.id.send).performClick();
            // No started activity means that the send was refused before any job began.
            assertNull(shadowOf(screen).getNextStartedActivity());

            device.setConnectSetting(new Gson().toJson(new Device(app, device).buildDefaultConnectSetting()));
            saveDevice(device);
            // A new screen is built because the first one read the device before the setting was
            // saved.
            screen = Robolectric.buildActivity(DeviceParameterConnectionActivity.class, open).setup().get();
            screen.findViewById(R.id.send).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The connect setting is taken from the started job's DeviceModel before it runs, so
            // the readback is compared with what was really sent and not with the stored row.
            String sent = ((DeviceModel) ((Map<?, ?>) started.getSerializableExtra("map")).get("DeviceModel")).getConnectSetting();
            runSend(started, R.string.string_commu_connect_cfg_sendok);

            CardDeviceParamAllAX read = readBack();
            assertTrue(sent.contains("\"netId\":1"));
            assertEquals(sent, read.AXConnectSetting);
        }
    }

    /** Opens the chip (or decode-chip) screen of the module from the receive card screen and leaves it; the screen takes its result. */
    private static ChipModel openAndLeave(DeviceParameterReceiveCardActivity screen, int button, String key) throws Exception {
        // The activity class is taken from the started intent's component, so the same helper
        // drives every chip and decode-chip screen.
        screen.findViewById(button).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity chipScreen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // both pages are made
        // Only chip screens that have a register-1 red field get "12 34" typed into it; other
        // screens are left as they open. The typed value is read later as 0x1234.
        if (button == R.id.settings_parameter_chip_setting && chipScreen.findViewById(R.id.settings_parameter_chip_setting_register1_red_tv) != null)
            ((EditText) chipScreen.findViewById(R.id.settings_parameter_chip_setting_register1_red_tv)).setText("12 34");
        // Back is the exit that sets the result. That result is then passed to the receive card
        // screen, so a later send carries this chip.
        chipScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(chipScreen).getResultIntent();
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, result);
        ChipModel chip = (ChipModel) result.getSerializableExtra(key);
        // Each chip must yield at least one group 3 register; the chip name is the failure
        // message, so a failing type can be seen at once.
        assertTrue(chip.getName(), new Chip(RuntimeEnvironment.getApplication(), chip).getGroup3Registers().size() > 0);
        return chip;
    }

    @Test
    public void chipScreensOpenFromTheModuleAndTheirRegistersReachTheCard() throws Exception {
        try (CardHarness card = new CardHarness()) {
            saveDevice(standIn());
            for (int type : new int[]{65538, 65539, 65540, 65541, 65542, 65543, 131074, 131075, 131076, 131077,
                    131078, 131079, 131080, 131081, 196609, 196610, 196611, 262145, 262146, 327682}) {
                setModuleChips(type, 0);
                openAndLeave(receiveCardScreen(), R.id.settings_parameter_chip_setting, "ChipModel");
            }
            setModuleChips(131073, 196609);
            openAndLeave(receiveCardScreen(), R.id.settings_parameter_decode_chip_setting, "DecodeChipModel");
            // The third argument marks the module as the user's, so both chip screens save their
            // changes into it and the send carries them.
            setModuleChips(131073, 65539, true); // a module of the user's: the chip screens save into it
            DeviceParameterReceiveCardActivity screen = receiveCardScreen();
            ChipModel chip = openAndLeave(screen, R.id.settings_parameter_chip_setting, "ChipModel");
            ChipModel decode = openAndLeave(screen, R.id.settings_parameter_decode_chip_setting, "DecodeChipModel");
            // "12 34" typed in the red register field reads back as 0x1234 in the first group 3
            // register.
            assertEquals(0x1234, ((ChipRegisterModel) new Chip(app, chip).getGroup3Registers().get(0)).getRedReg());
            screen.findViewById(R.id.send).performClick();
            runSend(shadowOf(screen).getNextStartedActivity(), R.string.string_commu_params_sendok);

            TaskModuleModel sent = readBack().AXModuleParam;
            // The card holds the chips' registers encoded by encodeRegistersToString, both for the
            // chip and for the decode chip.
            assertEquals(new Chip(app, chip).encodeRegistersToString(), sent.getiCParams());
            assertEquals(new Chip(app, decode).encodeRegistersToString(), sent.getDecodeIcParams());
        }
    }

    @Test
    public void exportedParameterFileImportsIntoTheScreen() throws Exception {
        DeviceModel device = standIn();
        device.setWidth(96);
        device.setHeight(48);
        saveDevice(device);
        File file = new File(app.getFilesDir(), "params.fkd");
        DeviceParameterReceiveCardActivity screen = receiveCardScreen();
        screen.findViewById(R.id.parameter_export).performClick();
        dialogButton(screen, R.id.ok).performClick();
        ShadowActivity.IntentForResult export = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        // The file URI is handed back as the CREATE_DOCUMENT result, and the screen writes the
        // parameter set to it as DeviceParamModel JSON.
        shadowOf(screen).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DeviceParamModel written = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), DeviceParamModel.class);
        assertEquals(96, written.getDeviceModel().getWidth());
        assertEquals("100001", written.getModuleModel().getModuleID());

        device.setWidth(64);
        device.setHeight(32);
        saveDevice(device);
        screen = receiveCardScreen();
        // the size fields count modules (32x16)
        assertEquals("2", ((EditText) screen.findViewById(R.id.settings_param_et_display_width)).getText().toString());
        screen.findViewById(R.id.parameter_import).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        dialogButton(screen, R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With 32 x 16 modules, the imported 96 x 48 becomes 96 / 32 = 3 wide and 48 / 16 = 3
        // high.
        assertEquals("3", ((EditText) screen.findViewById(R.id.settings_param_et_display_width)).getText().toString());
        assertEquals("3", ((EditText) screen.findViewById(R.id.settings_param_et_display_height)).getText().toString());
    }

    @Test
    public void onlyTheParameterPasswordsOpenTheParameterScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListFragment tab = null;
        // The device list tab is found among the fragments; if it were missing, tab would stay
        // null and the test would fail with a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) tab = (DeviceListFragment) f;
        }
        main.addDevice(standIn());
        tab.refreshDeviceList(main.getDevices(), CardHarness.DEVICE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tab.getView().findViewById(R.id.toolbox_search_listView);
        // The row view is made once and reused, so every password goes through the same row's
        // parameter button.
        View row = list.getAdapter().getView(0, null, list);
        for (String password : new String[]{"123", "1688", "168", "888"}) {
            row.findViewById(R.id.device_item_parameter).performClick();
            ((EditText) dialogButton(main, R.id.edit)).setText(password);
            dialogButton(main, R.id.ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (password.equals("168") || password.equals("888")) {
                assertEquals(DeviceParameterActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(CardHarness.DEVICE_ID, ((Map<?, ?>) opened.getSerializableExtra("map")).get("DeviceID"));
            } else {
                assertNull(password, opened);
            }
        }
    }

    @Test
    public void parameterSetGoesUpAfterSignInAndComesBack() throws Exception {
        DeviceModel device = standIn();
        // The device name starts with the name of card 3 because device names keep the card's
        // prefix, and the upload dialog is expected to show that same name.
        String name = new CardInfo(app, 3).getCard().getCardName() + "_Lobby"; // names keep the card's prefix
        device.setDeviceName(name);
        device.setWidth(128);
        saveDevice(device);
        CardHarness.Server cloud = ToolboxScreens.cloud("42=13800002222");
        try (CardHarness card = new CardHarness()) {
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("DeviceID", CardHarness.DEVICE_ID);
            Intent open = withMap(DeviceParameterActivity.class, map);

            // not registered: refused before any dialog to fill in
            DeviceParameterActivity screen = Robolectric.buildActivity(DeviceParameterActivity.class, open).setup().get();
            screen.findViewById(R.id.parameter_upload).performClick();
            // Without sign-in the upload button only brings up a message: some dialog has an ok
            // button, but no device_name field is shown.
            assertTrue(dialogButton(screen, R.id.ok).getRootView().findViewById(R.id.device_name) == null);

            ToolboxScreens.signIn("13800002222");
            screen = Robolectric.buildActivity(DeviceParameterActivity.class, open).setup().get();
            DeviceParameterReceiveCardActivity receive = receiveCardScreen(screen); // 7 x 3 modules sent
            // Seven by three modules of 32 x 16 give 224 x 48 pixels, the size expected later in
            // the list and in the device row.
            setSize(receive, "7", "3");
            receive.findViewById(R.id.send).performClick();
            runSend(shadowOf(receive).getNextStartedActivity(), R.string.string_commu_params_sendok);
            receive.findViewById(R.id.title_tv_left).performClick();
            returnResult(screen, receive);
            screen.findViewById(R.id.parameter_upload).performClick();
            assertEquals(name, ((EditText) dialogButton(screen, R.id.device_name)).getText().toString());
            dialogButton(screen, R.id.ok).performClick();
            // The upload runs on HttpClientManager in the background; the test waits until the
            // client reports it is no longer enabled.
            waitUntil("not uploaded", () -> !HttpClientManager.getInstance().getEnabled());
            // The width is changed locally after the upload, so only the import can bring back the
            // 224 the asserts expect.
            device.setWidth(64);
            saveDevice(device);

            DeviceParameterListActivity list = parameterList();
            ListView rows = list.findViewById(R.id.listView);
            assertEquals(1, rows.getAdapter().getCount());
            CommonParameterModel listed = (CommonParameterModel) rows.getAdapter().getItem(0);
            assertEquals(name, listed.getDeviceName());
            // The list row reports the uploaded size, 224 x 48, and not the width of 64 saved
            // afterwards.
            assertEquals("224 48", listed.getWidth() + " " + listed.getHeight());
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_import).performClick();
            dialogButton(list, R.id.ok).performClick();
            DeviceModel back = new Device(app, CardHarness.DEVICE_ID).getDeviceModel();
            // Importing the row and confirming writes the uploaded size back into the stored
            // device.
            assertEquals("224 48", back.getWidth() + " " + back.getHeight()); // the uploaded set (7 x 3) is back
        } finally {
            // Clears the cloud URL property and closes the server even when an assert above fails,
            // so later tests do not reach this server.
            System.clearProperty("fkplayer.cloudUrl");
            cloud.close();
        }
    }
}
