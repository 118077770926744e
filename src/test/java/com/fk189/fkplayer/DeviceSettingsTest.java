package com.fk189.fkplayer;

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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.communication.dataobj.TimeSynParam;
import com.fk189.fkplayer.communication.model.TaskLockModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.dialog.WifiEditDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import app.commu.core.CommuController;
import app.util.FileHelper;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

// The lock job runs last: after a lock in the same run the jobs of the next tests
// do not end within the wait (not yet explained); see the report.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void wifiConnectedAndSeededDb() {
        File db = app.getDatabasePath("fkplayer.db");
        FileHelper.copyAssetFile(app.getAssets(), "fkplayer.db", "db", db.getParent(), "fkplayer.db");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static DeviceModel device() {
        DeviceModel d = new DeviceModel();
        d.setDeviceID(CardHarness.DEVICE_ID);
        d.setCardID(3);
        d.setWiFiFixedCardIP("127.0.0.1");
        d.setWiFiFixedPort(1818);
        d.setWiFiSetPort(1818);
        return d;
    }

    private static HashMap<String, Object> job(int commandType, DeviceModel d) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("CommandType", commandType);
        map.put("DeviceModel", d);
        map.put("IsCheckSSID", false);
        return map;
    }

    private SendActivity send(HashMap<String, Object> map) {
        Intent intent = new Intent(app, SendActivity.class).putExtra("map", map);
        ActivityController<SendActivity> c = Robolectric.buildActivity(SendActivity.class, intent).setup();
        return c.get();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() || CommuController.getInstance().isDriverBusy()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads what the stand-in holds with one API call (taskID) over its control port. */
    private static JsonObject card(int task) {
        return card("{\"taskID\":" + task + "}");
    }

    private static JsonObject card(String call) {
        try (Socket s = new Socket("127.0.0.1", 1818)) {
            byte[] js = call.getBytes(StandardCharsets.UTF_8);
            ByteBuffer p = ByteBuffer.allocate(28 + js.length).order(ByteOrder.LITTLE_ENDIAN);
            p.putInt(0x200).position(24);
            p.putInt(js.length).put(js);
            ByteBuffer f = ByteBuffer.allocate(p.capacity() + 10).order(ByteOrder.LITTLE_ENDIAN);
            int sum = 0;
            for (byte x : p.array()) sum = (sum + (x & 0xFF)) & 0xFFFF;
            f.put((byte) 0x66).put((byte) 0x62).putInt(p.capacity()).put(p.array()).putShort((short) sum).put((byte) 0x4E).put((byte) 0x50);
            OutputStream out = s.getOutputStream();
            out.write(f.array());
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readFully(new byte[2]);
            byte[] len = new byte[4];
            in.readFully(len);
            byte[] payload = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(payload);
            int n = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
            return JsonParser.parseString(new String(payload, 28, n, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(int task, String slot, String key, String value) {
        JsonObject r = card(task);
        return r.has(slot) && r.getAsJsonObject(slot).has(key)
                && r.getAsJsonObject(slot).get(key).getAsString().equals(value);
    }

    @Test
    public void fixedBrightnessIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            DeviceModel d = device();
            d.setLightSelectMode(false);
            d.setLightMenuValue((byte) 37);
            send(job(131123, d));
            waitFor(() -> holds(6001, "parameterModel", "lightMenuValue", "37"));
        }
    }

    @Test
    public void powerOffThenOnIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            send(job(131122, device()));
            waitFor(() -> holds(6001, "parameterModel", "powerStatus", "false"));
            send(job(131121, device()));
            waitFor(() -> holds(6001, "parameterModel", "powerStatus", "true"));
        }
    }

    @Test
    public void volumeIsWhatTheCardThenHolds() throws Exception {
        try (CardHarness c = new CardHarness()) {
            HashMap<String, Object> map = job(150, device());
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
            HashMap<String, Object> map = job(50, device());
            map.put("TimeMode", 1);
            map.put("DateTime", t);
            send(map);
            waitFor(() -> card(6001).getAsJsonObject("parameterModel").toString().contains("\"dateTime\":\"2031-05-06"));
        }
    }

    @Test
    public void withLockTheCardHoldsTheLock() throws Exception {
        try (CardHarness c = new CardHarness()) {
            TaskLockModel lock = new TaskLockModel();
            lock.setLockCmd(1);
            lock.setLockFlag(true);
            lock.setLockMsg("locked by test");
            HashMap<String, Object> map = job(154, device());
            map.put("LockModel", lock);
            send(map);
            waitFor(() -> holds(6000, "configureModel", "lockFlag", "true"));
            assertEquals("locked by test", card(9004).getAsJsonObject("lockModel").get("lockMsg").getAsString());
            // leave the port's card unlocked, in case the next test's stand-in starts before this one has gone
            card("{\"taskID\":9004,\"lockModel\":{\"lockCmd\":1,\"lockFlag\":false}}");
        }
    }

    @Test
    public void wifiDialogChecksNameAndPasswords() {
        ScanResult other = new ScanResult();
        other.SSID = "NEIGHBOUR";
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
        assertFalse(dialog.validateForm());
        ssid.setText("neighbour");
        assertFalse(dialog.validateForm());
        ssid.setText("FK-AP");
        pwd.setText("abc1234");
        again.setText("abc1234");
        assertFalse(dialog.validateForm());
        again.setText("abcd4321");
        pwd.setText("abcd1234");
        assertFalse(dialog.validateForm());
        again.setText("abcd1234");
        assertTrue(dialog.validateForm());
        pwd.setText("12345678");
        again.setText("12345678");
        assertFalse(dialog.validateForm());
    }
}
