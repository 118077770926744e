/*
 * Robolectric tests send device-setting jobs through SendActivity to the CardHarness card and then
 * confirm each effect by asking the card directly over its control port. A job is a map with
 * CommandType, DeviceModel and job-specific extras. waitFor polls the card, or the activity's
 * message and result intent, until the change shows and the communication worker thread has ended,
 * so one job never overlaps the next. Several tests go through the settings screens instead and
 * build the SendActivity those screens start by hand. The firmware tests fetch files from a local
 * vendor host through JVM proxy properties, and the last three tests check WifiEditDialog's
 * validation and restore.
 */
package com.fk189.fkplayer;

import com.fk189.fkplayer.view.activity.DeviceRelayActivity;
import com.fk189.fkplayer.view.activity.CommonSelectorActivity;
import com.fk189.fkplayer.view.activity.DeviceWeatherActivity;
import com.fk189.fkplayer.control.DisplayManager;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.model.ExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskExtendIoModel;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.communication.model.TaskPlayModeModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.model.UpgradeModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.activity.DeviceFirmwareApkActivity;
import com.fk189.fkplayer.view.activity.DeviceTimerActivity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.dialog.WifiEditDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import app.commu.core.CommuController;
import app.commu.core.CommuManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void wifiConnectedAndSeededDb() throws Exception {
        // Every test starts from a fresh copy of the database.
        FreshDatabase.copy(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }


    private static HashMap<String, Object> job(int commandType, DeviceModel d) {
        // Every job carries these three keys; tests add their job-specific extras to the returned
        // map before calling send.
        HashMap<String, Object> map = new HashMap<>();
        map.put("CommandType", commandType);
        map.put("DeviceModel", d);
        map.put("IsCheckSSID", false);
        return map;
    }

    private SendActivity send(HashMap<String, Object> map) {
        Intent intent = new Intent(app, SendActivity.class).putExtra("map", map);
        // setup() takes the activity through create, start and resume in one step; the job's
        // effect is then awaited with waitFor.
        ActivityController<SendActivity> c = Robolectric.buildActivity(SendActivity.class, intent).setup();
        return c.get();
    }

    /**
     * Waits for the job's effect and for the driver's worker to end. The lock, HDMI-in read and a few
     * other jobs mark themselves with the driver's own busy flag, not the one isDriverBusy reads, so
     * the worker thread itself is watched: a job left running would close the next job's session.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // The deadline is 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        // Keeps looping while the effect is missing or the worker is still alive; per the note
        // above, the effect alone does not prove the job has ended.
        while (!done.getAsBoolean() || workerAlive()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idles on every pass so that results the worker posts to the main thread reach the
            // activity's views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle shows messages posted just as the worker ended, before the caller asserts
        // on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean workerAlive() {
        try {
            // workerThread is a private field of CommuManager, read by reflection off the driver
            // that CommuController holds; a null thread counts as ended.
            java.lang.reflect.Field f = CommuManager.class.getDeclaredField("workerThread");
            f.setAccessible(true);
            Thread t = (Thread) f.get(CommuController.getInstance().getDriver());
            return t != null && t.isAlive();
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, fails the test instead of being taken
            // for an idle worker.
            throw new AssertionError(e);
        }
    }

    /** Reads what the stand-in holds with one API call (taskID) over its control port. */
    private static JsonObject card(int task) {
        return card("{\"taskID\":" + task + "}");
    }

    private static JsonObject card(String call) {
        // Opens a new connection to port 1818 for each call; try-with-resources closes it after
        // the one reply.
        try (Socket s = new Socket("127.0.0.1", 1818)) {
            byte[] js = call.getBytes(StandardCharsets.UTF_8);
            ByteBuffer p = ByteBuffer.allocate(28 + js.length).order(ByteOrder.LITTLE_ENDIAN);
            // The payload holds the int 0x200 at offset 0, zeros up to offset 24 (allocate fills
            // with zeros), the JSON length at 24, and the JSON from 28.
            p.putInt(0x200).position(24);
            p.putInt(js.length).put(js);
            ByteBuffer f = ByteBuffer.allocate(p.capacity() + 10).order(ByteOrder.LITTLE_ENDIAN);
            int sum = 0;
            // The checksum adds every payload byte as unsigned and keeps the sum to 16 bits, as
            // FrameCodec does.
            for (byte x : p.array()) sum = (sum + (x & 0xFF)) & 0xFFFF;
            // The frame is two header bytes, the payload length as a little-endian u32, the
            // payload, a u16 checksum and two trailer bytes. For {"taskID":6001}, which is 15
            // bytes, the payload is 43 bytes and the frame 53.
            f.put((byte) 0x66).put((byte) 0x62).putInt(p.capacity()).put(p.array()).putShort((short) sum).put((byte) 0x4E).put((byte) 0x50);
            OutputStream out = s.getOutputStream();
            out.write(f.array());
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            // Skips the reply's two header bytes; the reply's checksum and trailer are never read.
            in.readFully(new byte[2]);
            byte[] len = new byte[4];
            in.readFully(len);
            byte[] payload = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(payload);
            // The reply's JSON length sits at offset 24 of its payload and the JSON starts at 28,
            // as in the call.
            int n = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
            return JsonParser.parseString(new String(payload, 28, n, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any socket or parse failure becomes an AssertionError; thrown inside a waitFor
            // condition, it ends the test at once instead of being retried.
            throw new AssertionError(e);
        }
    }

    private static boolean holds(int task, String slot, String key, String value) {
        JsonObject r = card(task);
        // Returns false while the slot or key is absent, so polling continues. Values are compared
        // in string form, so the number 37 matches "37" and the boolean false matches "false".
        return r.has(slot) && r.getAsJsonObject(slot).has(key)
                && r.getAsJsonObject(slot).get(key).getAsString().equals(value);
    }

    @Test
    public void fixedBrightnessIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = CardHarness.deviceModel();
            d.setLightSelectMode(false);
            d.setLightMenuValue((byte) 37);
            send(job(131123, d));
            // Task 6001's parameterModel must come to show the menu value set above.
            waitFor(() -> holds(6001, "parameterModel", "lightMenuValue", "37"));
        }
    }

    @Test
    public void powerOffThenOnIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            send(job(131122, CardHarness.deviceModel()));
            waitFor(() -> holds(6001, "parameterModel", "powerStatus", "false"));
            // Sent only after the first waitFor has also seen the worker end, since a job left
            // running would close this job's session.
            send(job(131121, CardHarness.deviceModel()));
            waitFor(() -> holds(6001, "parameterModel", "powerStatus", "true"));
        }
    }

    @Test
    public void volumeIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            HashMap<String, Object> map = job(150, CardHarness.deviceModel());
            // The Volume extra is expected back as systemParam1 in task 6000's systemUtilModel.
            map.put("Volume", 9);
            send(map);
            waitFor(() -> holds(6000, "systemUtilModel", "systemParam1", "9"));
        }
    }

    @Test
    public void timeSyncSendsTheGivenDate() throws Exception {
        try (CardHarness c = new CardHarness()) {
            TimeSynParam t = new TimeSynParam();
            t.type = TimeSynParam.TimeSynTypeDateTime;
            t.mode = TimeSynParam.TimeSynModeManual;
            t.year = 2031;
            t.month = 5;
            t.day = 6;
            HashMap<String, Object> map = job(50, CardHarness.deviceModel());
            map.put("TimeMode", 1);
            map.put("DateTime", t);
            send(map);
            // A substring of the slot's JSON is checked: dateTime must start 2031-05-06, so month
            // and day are padded to two digits, and the time part is not checked.
            waitFor(() -> card(6001).getAsJsonObject("parameterModel").toString().contains("\"dateTime\":\"2031-05-06"));
        }
    }

    private static HashMap<String, Object> lockJob(boolean lock, String password) {
        TaskLockModel model = new TaskLockModel();
        model.setLockCmd(1);
        model.setLockFlag(lock);
        model.setLockPassword(password);
        model.setLockMsg("locked by test");
        // The command type is 154 for locking and 155 for unlocking; the password and message
        // travel in the same TaskLockModel.
        HashMap<String, Object> map = job(lock ? 154 : 155, CardHarness.deviceModel());
        map.put("LockModel", model);
        return map;
    }

    @Test
    public void withLockTheCardHoldsTheLockAndOnlyItsPasswordUnlocks() throws Exception {
        try (CardHarness c = new CardHarness()) {
            send(lockJob(true, "pw1"));
            waitFor(() -> holds(6000, "configureModel", "lockFlag", "true"));
            // Task 9004's lockModel gives back the lock message sent with the lock.
            assertEquals("locked by test", card(9004).getAsJsonObject("lockModel").get("lockMsg").getAsString());
            SendActivity wrong = send(lockJob(false, "pw2"));
            waitFor(() -> shows(wrong, R.string.string_commu_device_unlockok)); // the app takes any reply
            // The wrong password left the card locked, whatever the app reported.
            assertTrue(holds(6000, "configureModel", "lockFlag", "true"));
            send(lockJob(false, "pw1"));
            waitFor(() -> holds(6000, "configureModel", "lockFlag", "false"));
        }
    }


    private static JsonObject slot(int task, String slot) {
        return card(task).getAsJsonObject(slot);
    }

    private static boolean shows(SendActivity a, int text) {
        // contentEquals compares the TextView's CharSequence by content with the string resource.
        return a.getString(text).contentEquals(((android.widget.TextView) a.findViewById(R.id.msg_text)).getText());
    }

    private static Object result(SendActivity a, String key) {
        // Null until the activity sets a result; after that the value is read from the result
        // intent's extras by key.
        Intent data = shadowOf(a).getResultIntent();
        return data == null ? null : data.getExtras().get(key);
    }

    @Test
    public void brightnessTimerSlotIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = CardHarness.deviceModel();
            d.setLightSelectMode(true);
            d.setLightSelect2(true);
            d.setLightValue2((byte) 55);
            d.setLightTimeValue2(3600);
            send(job(131124, d));
            // Both timer fields must hold in the same poll for the wait to end.
            waitFor(() -> holds(6001, "parameterModel", "lightValue2", "55") && holds(6001, "parameterModel", "lightTimeValue2", "3600"));
        }
    }

    @Test
    public void powerTimerIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = CardHarness.deviceModel();
            d.setPowerSelectMode(true);
            d.setPowerTimeSelect3(true);
            d.setPowerTimeOn3(7200);
            d.setPowerTimeOff3(9000);
            send(job(53, d));
            // The third power slot's on and off times must both reach the card.
            waitFor(() -> holds(6001, "parameterModel", "powerTimeOn3", "7200") && holds(6001, "parameterModel", "powerTimeOff3", "9000"));
        }
    }

    @Test
    public void wiredAndWifiSettingsAreWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = CardHarness.deviceModel();
            d.setNetSetDhcp(false);
            d.setNetSetCardIP("192.168.7.9");
            d.setNetSetSubnetIP("255.255.255.0");
            d.setNetSetGatewayIP("192.168.7.1");
            d.setNetSetDnsAuto(true);
            send(job(72, d));
            // Task 6007's netModel must show the static address, with DHCP off.
            waitFor(() -> holds(6007, "netModel", "netSetCardIP", "192.168.7.9") && holds(6007, "netModel", "netSetDhcp", "false"));
            // The same model is reused for the Wi-Fi job, which is sent only after the wired job
            // has finished.
            d.setWiFiConnectMode((byte) 1);
            d.setWiFiSetRouterWiFiName("HomeNet");
            d.setWiFiSetRouterPwd("abcd1234");
            send(job(73, d));
            // Connect mode 1 set on the model is expected back as wifiSetDHCPMode "1".
            waitFor(() -> holds(6007, "wifiModel", "wifiSetRouterWifiName", "HomeNet") && holds(6007, "wifiModel", "wifiSetDHCPMode", "1"));
        }
    }

    @Test
    public void playModeIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            TaskPlayModeModel mode = new TaskPlayModeModel();
            mode.setPlayMode(7);
            HashMap<String, Object> map = job(149, CardHarness.deviceModel());
            map.put("PlayMode", mode);
            send(map);
            waitFor(() -> holds(6000, "playModeModel", "playMode", "7"));
        }
    }

    @Test
    public void timeScreenSendsATimeTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            // The device is saved through DisplayManager so the screen can find it by the DeviceId
            // in its map.
            new DisplayManager(app).addDevice(CardHarness.deviceModel());
            HashMap<String, Object> open = new HashMap<>();
            open.put("DeviceId", CardHarness.DEVICE_ID);
            DeviceTimerActivity time = Robolectric.buildActivity(DeviceTimerActivity.class,
                    new Intent(app, DeviceTimerActivity.class).putExtra("map", open)).setup().get();
            time.findViewById(R.id.send).performClick();
            // Robolectric records a started intent without launching it, so the test builds
            // SendActivity from that intent to run the job.
            Robolectric.buildActivity(SendActivity.class, shadowOf(time).getNextStartedActivity()).setup();
            // Only the presence of dateTime is checked, since the screen's time is not fixed by
            // the test.
            waitFor(() -> card(6001).getAsJsonObject("parameterModel").has("dateTime"));
        }
    }

    @Test
    public void weatherServerChosenOnTheWeatherScreenIsWhatTheCardHoldsAndReadsBack() throws Exception {
        try (CardHarness c = new CardHarness()) {
            new DisplayManager(app).addDevice(CardHarness.deviceModel());
            HashMap<String, Object> open = new HashMap<>();
            open.put("DeviceId", CardHarness.DEVICE_ID);
            Intent weather = new Intent(app, DeviceWeatherActivity.class).putExtra("map", open);
            DeviceWeatherActivity screen = Robolectric.buildActivity(DeviceWeatherActivity.class, weather).setup().get();
            TextView server = screen.findViewById(R.id.more_settings_weather_mode);
            // The first read from the card must have filled the label before the test changes it.
            waitFor(() -> server.getText().toString().equals("Service 1")); // the screen's first read
            screen.findViewById(R.id.device_weather_mode_view).performClick();
            // The click starts the chooser for a result, and the test builds the chooser from the
            // recorded intent.
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            CommonSelectorActivity chooser = Robolectric.buildActivity(CommonSelectorActivity.class, asked.intent).setup().get();
            ListView items = chooser.findViewById(R.id.listview);
            // Picks the second row, index 1; receiveResult below hands the chooser's result back
            // to the screen in place of the system.
            items.performItemClick(items.getChildAt(1), 1, 1);
            shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            screen.findViewById(R.id.send).performClick();
            Robolectric.buildActivity(SendActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
            waitFor(() -> holds(6005, "weatherModel", "weatherMode", "1"));
            // A fresh screen reads the card again; its label must show "Service 2", so row 1,
            // weatherMode 1 and that label agree.
            TextView readBack = Robolectric.buildActivity(DeviceWeatherActivity.class, weather).setup().get()
                    .findViewById(R.id.more_settings_weather_mode);
            waitFor(() -> readBack.getText().toString().equals("Service 2"));
        }
    }

    @Test
    public void weatherUpdateNeedsWeatherSwitchedOnOnTheCard() throws Exception {
        try (CardHarness c = new CardHarness()) {
            // Off first, then on. Each pass sets the switch, waits for the card to hold it, and
            // then asks for an update.
            for (boolean on : new boolean[]{false, true}) {
                SysWeatherModel w = new SysWeatherModel();
                w.setWeatherOnOff(on);
                HashMap<String, Object> map = job(256, CardHarness.deviceModel());
                map.put("Param1", w);
                send(map);
                waitFor(() -> holds(6005, "weatherModel", "weatherOnOff", String.valueOf(on)));
                SendActivity update = send(job(258, CardHarness.deviceModel()));
                // The update job reports the off message while the switch is off and the sent
                // message once it is on.
                waitFor(() -> shows(update, on ? R.string.string_commu_weather_upadte_sendok : R.string.string_commu_weather_upadte_off));
            }
        }
    }

    @Test
    public void extendInterfaceSentIsWhatTheCardHoldsAndReadsBack() throws Exception {
        try (CardHarness c = new CardHarness()) {
            TaskExtendIoModel io = new TaskExtendIoModel();
            io.setExtendIoCmd(1);
            io.setExtendIoModel(new ExtendIoModel());
            // Only entry 2 is set to 6; entries 0 and 1 are expected to stay 0, as the substring
            // check below requires.
            io.getExtendIoModel().getIoFunc()[2] = 6;
            HashMap<String, Object> map = job(157, CardHarness.deviceModel());
            map.put("ExtendIoModel", io);
            send(map);
            waitFor(() -> slot(9005, "extendIoModel").toString().contains("\"ioFunc\":[0,0,6,"));
            map = job(156, CardHarness.deviceModel());
            // With ReturnData set, the read is expected back in the result intent under
            // ExtendIoReadResult.
            map.put("ReturnData", true);
            SendActivity read = send(map);
            waitFor(() -> result(read, "ExtendIoReadResult") != null);
            assertEquals(6, ((TaskExtendIoModel) result(read, "ExtendIoReadResult")).getExtendIoModel().getIoFunc()[2]);
        }
    }

    @Test
    public void relayStatesChosenOnTheRelayScreenReachTheCard() throws Exception {
        try (CardHarness c = new CardHarness()) {
            new DisplayManager(app).addDevice(CardHarness.deviceModel());
            HashMap<String, Object> open = new HashMap<>();
            open.put("DeviceId", CardHarness.DEVICE_ID);
            DeviceRelayActivity relay = Robolectric.buildActivity(DeviceRelayActivity.class,
                    new Intent(app, DeviceRelayActivity.class).putExtra("map", open)).setup().get();
            ((CheckBox) ((LinearLayout) relay.findViewById(R.id.dev_relay_channels)).getChildAt(1)).setChecked(true);
            relay.findViewById(R.id.send).performClick();
            Robolectric.buildActivity(SendActivity.class, shadowOf(relay).getNextStartedActivity()).setup();
            waitFor(() -> slot(9005, "extendIoModel").toString().contains("\"ioFunc\":[0,1,"));
        }
    }

    @Test
    public void hdmiInSendReadAndCapture() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = CardHarness.deviceModel();
            // The HDMI-in settings travel as a JSON string on the device model.
            d.setHdmiInConfig("{\"cmd\":1,\"cropX\":12,\"cropWidth\":640}");
            send(job(151, d));
            waitFor(() -> holds(6000, "hdmiInModel", "cropX", "12"));
            HashMap<String, Object> map = job(152, CardHarness.deviceModel());
            map.put("ReturnData", true);
            SendActivity read = send(map);
            waitFor(() -> result(read, "HdmiInCfgReadResult") != null);
            JsonObject cfg = JsonParser.parseString((String) result(read, "HdmiInCfgReadResult")).getAsJsonObject();
            assertEquals(640, cfg.get("cropWidth").getAsInt()); // what was sent, and the read left it so
            assertEquals(640, slot(6000, "hdmiInModel").get("cropWidth").getAsInt());
            map = job(2564, CardHarness.deviceModel());
            // The capture is saved under the cache directory, and the returned path must be
            // cap.png there.
            map.put("SavePath", app.getCacheDir().getPath());
            map.put("ReturnData", true);
            SendActivity capture = send(map);
            waitFor(() -> result(capture, "CaptureHdmiInResult") != null);
            File png = new File((String) result(capture, "CaptureHdmiInResult"));
            assertEquals(new File(app.getCacheDir(), "cap.png"), png);
            // Bytes 1 to 3 of a PNG file read "PNG", per the PNG signature.
            assertEquals("PNG", new String(java.nio.file.Files.readAllBytes(png.toPath()), 1, 3, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void resetIsTheSystemCommandTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            SendActivity a = send(job(2053, CardHarness.deviceModel()));
            waitFor(() -> shows(a, R.string.string_commu_reset_deviceok));
            // Once the reset message shows, the card's systemCmd must be 1.
            assertEquals(1, slot(6000, "systemUtilModel").get("systemCmd").getAsInt());
        }
    }

    @Test
    public void firmwareUpgradeIsWhatTheCardThenRuns() throws Exception {
        try (CardHarness c = new CardHarness()) {
            File apk = new File(app.getCacheDir(), "fw_2.0.apk");
            // The firmware file is 4096 zero bytes.
            java.nio.file.Files.write(apk.toPath(), new byte[4096]);
            UpgradeModel info = new UpgradeModel();
            info.setCardId("3");
            HashMap<String, Object> map = job(129, CardHarness.deviceModel());
            // With ReturnData set, the upgrade status is expected back in the result intent, and
            // it must be true.
            map.put("FirmwareInfo", info);
            map.put("FirmwareFile", apk.getPath());
            map.put("ReturnData", true);
            SendActivity a = send(map);
            waitFor(() -> result(a, "FirmwareUpdateStatus") != null);
            assertEquals(true, result(a, "FirmwareUpdateStatus"));
            assertTrue(shows(a, R.string.string_commu_firmware_sendok));
        }
    }

    /**
     * Lets a check throw checked exceptions, as waitFor does, which a Runnable would not allow.
     */
    private interface FirmwareCheck {
        void run(ActivityController<DeviceFirmwareApkActivity> screen) throws Exception;
    }

    /** The vendor host serves card type 3's info file (and package, when given); the firmware screen detects the card stand-in and fetches them, then check runs. */
    private void fetchFirmware(String info, byte[] bin, FirmwareCheck check) throws Exception {
        // The files are written under uploads/fullcolor/fw in the app's files directory, named for
        // card type 3, which the javadoc says the vendor host serves.
        File fw = new File(app.getFilesDir(), "uploads/fullcolor/fw");
        fw.mkdirs();
        java.nio.file.Files.write(new File(fw, "3.txt").toPath(), info.getBytes(StandardCharsets.UTF_8));
        if (bin != null) java.nio.file.Files.write(new File(fw, "3.bin").toPath(), bin);
        StartApp.onWifi((android.app.Application) app, "HOME");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18938");
        // The check runs inside this block, so both the card and the host stay open until it ends.
        try (CardHarness c = new CardHarness(); CardHarness.Server host = ParameterScreens.vendorHost(18938)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("DeviceModel", CardHarness.deviceModel());
            ActivityController<DeviceFirmwareApkActivity> screen = Robolectric.buildActivity(DeviceFirmwareApkActivity.class,
                    new Intent(app, DeviceFirmwareApkActivity.class).putExtra("map", map)).setup();
            screen.get().findViewById(R.id.settings_firmware_card_detect).performClick();
            // The get-package button is enabled only after detection has found the card.
            waitFor(() -> screen.get().findViewById(R.id.settings_firmware_get_package).isEnabled());
            screen.get().findViewById(R.id.settings_firmware_get_package).performClick();
            check.run(screen);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void firmwareFetchedBeforeARotationIsStillSent() throws Exception {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            // The package is a zip holding upgrade.json with the card id and a 16-byte fw.apk.
            z.putNextEntry(new java.util.zip.ZipEntry("upgrade.json"));
            z.write("{\"cardId\":\"3\"}".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new java.util.zip.ZipEntry("fw.apk"));
            z.write(new byte[16]);
        }
        // The info file has three semicolon-separated fields.
        fetchFirmware("1.0.0;1.0.1;20240101", zip.toByteArray(), screen -> {
            waitFor(() -> screen.get().findViewById(R.id.settings_firmware_update).isEnabled());
            screen.recreate(); // the screen turned
            // After recreation the update button must still start SendActivity, so the fetched
            // package outlives the old activity instance.
            screen.get().findViewById(R.id.settings_firmware_update).performClick();
            Intent started = shadowOf(screen.get()).getNextStartedActivity();
            assertTrue("no upgrade started", started != null && started.getComponent().getClassName().equals(SendActivity.class.getName()));
        });
    }

    @Test
    public void firmwareInfoWithTooFewFieldsIsADownloadFailure() throws Exception {
        fetchFirmware("1.0.0;1.0.1", null, screen -> { // no date
            String failure = screen.get().getString(R.string.message_dialog_download_failure);
            // The failure text is expected as the title of the dialog that
            // ParameterScreens.dialogButton finds.
            waitFor(() -> failure.contentEquals(((TextView) ParameterScreens.dialogButton(screen.get(), R.id.title)).getText()));
        });
    }

    @Test
    public void wifiDialogChecksNameAndPasswords() {
        ScanResult other = new ScanResult();
        other.SSID = "NEIGHBOUR";
        // The scan list holds one other network, named NEIGHBOUR.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(other)));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WifiEditDialog dialog = WifiEditDialog.newInstance("", "FK-AP", 3);
        dialog.showDialog(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View v = dialog.getDialog().getWindow().getDecorView();
        EditText ssid = v.findViewById(R.id.et_ssid), pwd = v.findViewById(R.id.et_password), again = v.findViewById(R.id.et_password_new);
        ssid.setText("");
        pwd.setText("abcd1234");
        again.setText("abcd1234");
        // An empty name is refused.
        assertFalse(dialog.validateForm());
        ssid.setText("neighbour");
        // A name that matches a scanned network except for case is refused.
        assertFalse(dialog.validateForm());
        ssid.setText("FK-AP");
        pwd.setText("abc1234");
        again.setText("abc1234");
        // A 7-character password is refused.
        assertFalse(dialog.validateForm());
        again.setText("abcd4321");
        pwd.setText("abcd1234");
        // Passwords that differ are refused.
        assertFalse(dialog.validateForm());
        again.setText("abcd1234");
        // A matching 8-character password of letters and digits with the expected name is
        // accepted.
        assertTrue(dialog.validateForm());
        pwd.setText("12345678");
        again.setText("12345678");
        // A password of only digits is refused even when both entries match.
        assertFalse(dialog.validateForm());
    }

    @Test
    public void wifiDialogBackFromSavedStateStillCloses() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The listener is set on this instance only, before the state is saved.
        WifiEditDialog.newInstance("", "FK-AP", 3).setListener(new ViewConvertListener() {
            @Override
            protected void convert(ViewFinder holder, BaseDialog dialog) {
                holder.setClickListener(R.id.btn_cancel, v -> dialog.dismiss());
            }
        }).showDialog(host.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // the process ended in the background: the saved state comes back through a parcel
        Bundle saved = new Bundle();
        // The saved Bundle is written to a Parcel and read back, as happens after the process ends
        // in the background.
        host.saveInstanceState(saved);
        Parcel p = Parcel.obtain();
        saved.writeToParcel(p, 0);
        p.setDataPosition(0);
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup(Bundle.CREATOR.createFromParcel(p)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog is the only fragment of the new host.
        WifiEditDialog dialog = (WifiEditDialog) again.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel on the restored dialog must still dismiss it, leaving no fragments.
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void wifiDialogChecksTheNameWhenTheScanCannotBeRead() {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(null); // the scan read gave nothing
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WifiEditDialog dialog = WifiEditDialog.newInstance("", "FK-AP", 3);
        dialog.showDialog(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View v = dialog.getDialog().getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.et_ssid)).setText("FK-AP");
        ((EditText) v.findViewById(R.id.et_password)).setText("abcd1234");
        ((EditText) v.findViewById(R.id.et_password_new)).setText("abcd1234");
        // With no scan list to compare against, a proper name and password are still accepted.
        assertTrue(dialog.validateForm());
    }
}
