package com.fk189.fkplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fk189.fkplayer.communication.dataobj.DetectCardResult;
import com.fk189.fkplayer.communication.dataobj.ShakeTranFilesParam;
import com.fk189.fkplayer.communication.dataobj.TranFilesParam;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.transfer.FrameCodec;
import com.fk189.fkplayer.communication.transfer.TranFileSession;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.model.SysWeatherModel;
import com.fk189.fkplayer.view.activity.DeviceListFragment;
import com.fk189.fkplayer.view.activity.MainActivity;
import com.fk189.fkplayer.view.dialog.AddDeviceDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;

import app.commu.core.CommuManager;
import app.commu.core.DataPacket;
import app.commu.core.PacketParser;
import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class CommuTest {

    /**
     * Application context from Robolectric, used for the database path and for CardInfo lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seedDatabase() throws Exception {
        // Every test starts from a fresh copy of the database on the HomeNet Wi-Fi network, so
        // rows added by one test never reach the next.
        FreshDatabase.copy(app);
        StartApp.onWifi(app, "HomeNet");
    }

    private static void idle() {
        // Robolectric's main looper runs posted work only when told to, so each click that posts
        // work must be followed by this before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DeviceListFragment devicesTab(MainActivity main) {
        // Idling first commits the fragment transactions started during setup; without it the
        // fragment list can still be empty.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                return (DeviceListFragment) f;
            }
        }
        // A missing Devices tab fails the test here instead of surfacing later as a null pointer.
        throw new AssertionError("no Devices tab");
    }

    private static DeviceModel standIn() {
        DeviceModel dm = CardHarness.deviceModel();
        dm.setDeviceName("Card");
        return dm;
    }

    /** Main with the stand-in's row saved and listed (selected) on the Devices tab; returns the row's view. */
    private View listedRow(MainActivity main, DeviceListFragment tab) {
        // Saves the card harness's model as a device, then refreshes the list with its id so the
        // row is listed as selected.
        main.addDevice(standIn());
        tab.refreshDeviceList(main.getDevices(), CardHarness.DEVICE_ID);
        idle();
        ListView list = tab.getView().findViewById(R.id.toolbox_search_listView);
        // Position 0 is the only row, because the device just added is the only device. A null
        // convertView makes the adapter inflate a fresh row; that row is not attached to the list
        // but keeps the click listeners the adapter set on it.
        return list.getAdapter().getView(0, null, list);
    }

    private String deviceColumn(String column) {
        // A separate read-only connection to the app's database file sees only what the app has
        // committed. The column name is spliced into the SQL while the id is bound, so callers
        // pass only fixed column names.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("fkplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select " + column + " from Device where DeviceID=?", new String[]{CardHarness.DEVICE_ID})) {
            // Gives null when no row has the card's id, which is how the delete test sees the row
            // gone.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static View latestDialog() {
        // Callers idle before this, so the dialog opened by their click is the latest one shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void searchFindsTheCardAndDetectReachesIt() throws Exception {
        try (CardHarness card = new CardHarness()) {
            // The first search on the loopback network must find exactly the one card the harness
            // answers as.
            ArrayList found = CommuManager.createInstance().queryDevices(new ArrayList(), false, 3000, true);
            assertEquals(1, found.size());
            // the next search binds port 11818 again: the first one let it go
            assertEquals(1, CommuManager.createInstance().queryDevices(new ArrayList(), false, 3000, true).size());
            // Detect talks to the harness's control port 1818 directly and expects Status 1 back.
            DetectCardResult detected = CommuManager.createInstance().detectCard("127.0.0.1", 1818, 5000);
            assertEquals(1, detected.Status);
        }
    }

    @Test
    public void searchOnTheCardsWifiSavesTheCardWithItsScreenSize() throws Exception {
        // Switches the simulated network to the card's Wi-Fi before MainActivity is built,
        // replacing the HomeNet set in seedDatabase.
        StartApp.onCardWifi(app);
        try (CardHarness card = new CardHarness()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            devicesTab(main);
            main.searchDevices(1, false);
            // Polls at most 300 times, each pass giving 50 ms of looper time and 50 ms of real
            // time, so about 15 s in all. The column is reread from the database on every pass
            // until the search thread has saved the width.
            for (int i = 0; i < 300 && !"128".equals(deviceColumn("DisplayWidth")); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals("128", deviceColumn("DisplayWidth")); // the card's own size (6006), not 0 x 0
            assertEquals("64", deviceColumn("UiDisplayHeight"));
        }
    }

    @Test
    public void addingADeviceByAddressDetectsItAndListsItOnline() throws Exception {
        try (CardHarness card = new CardHarness()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            DeviceListFragment tab = devicesTab(main);
            tab.getView().findViewById(R.id.device_add).performClick();
            idle();
            AddDeviceDialog dialog = null;
            // After the idle the dialog is committed; the loop keeps the last AddDeviceDialog
            // among the fragments.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof AddDeviceDialog) dialog = (AddDeviceDialog) f;
            }
            View v = dialog.getView();
            ((TextView) v.findViewById(R.id.device_ip_address_part1)).setText("127");
            ((TextView) v.findViewById(R.id.device_ip_address_part2)).setText("0");
            ((TextView) v.findViewById(R.id.device_ip_address_part3)).setText("0");
            TextView ip4 = v.findViewById(R.id.device_ip_address_part4);
            ip4.setText("1."); // a dot after the last part, as the other parts allow, is dropped
            assertEquals("1", ip4.getText().toString());
            ip4.setText("1");
            ((TextView) v.findViewById(R.id.device_ip_port)).setText("1818");
            // Detect finishes on another thread, and the loop below waits up to about 15 s for the
            // found id to fill the field.
            v.findViewById(R.id.detect).performClick();
            TextView id = v.findViewById(R.id.device_id);
            for (int i = 0; i < 300 && !CardHarness.DEVICE_ID.contentEquals(id.getText()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals(CardHarness.DEVICE_ID, id.getText().toString());
            v.findViewById(R.id.add).performClick();
            idle();
            Device added = main.getDevices().get(0);
            assertEquals(CardHarness.DEVICE_ID, added.getDeviceModel().getDeviceID());
            // The device added after a successful detect is listed as connected straight away.
            assertTrue(added.isConnected());
            // The four address parts typed above are saved joined with dots as the device's fixed
            // IP.
            assertEquals("127.0.0.1", deviceColumn("WiFiFixedCardIP"));
        }
    }

    @Test
    public void deviceNameOpensTheInfoOfItsCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = listedRow(main, devicesTab(main));
        row.findViewById(R.id.device_item_device_name).performClick();
        idle();
        // The expected name is read through CardInfo rather than written out, so the check follows
        // whatever name it holds.
        String cardName = new CardInfo(app, 3).getCard().getCardName();
        assertEquals(cardName, ((TextView) latestDialog().findViewById(R.id.device_card_name)).getText().toString());
        assertEquals(CardHarness.DEVICE_ID, ((TextView) latestDialog().findViewById(R.id.device_id)).getText().toString());
    }

    @Test
    public void editingADeviceSavesItsNameAndAddress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = listedRow(main, devicesTab(main));
        row.findViewById(R.id.device_edit).performClick();
        idle();
        View edit = latestDialog();
        String name = new CardInfo(app, 3).getCard().getCardName() + "_Lobby"; // names keep the card's prefix
        ((TextView) edit.findViewById(R.id.device_name)).setText(name);
        ((TextView) edit.findViewById(R.id.device_address)).setText("Hall 2");
        // OK saves the edit; the idle lets the save run before the table is read.
        edit.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(name, deviceColumn("DeviceName"));
        assertEquals("Hall 2", deviceColumn("DeviceAddr"));
    }

    @Test
    public void deletingADeviceRemovesItsRowAfterConfirming() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceListFragment tab = devicesTab(main);
        listedRow(main, tab);
        assertNotNull(deviceColumn("DeviceID"));
        // Deletion acts on the selected row, which listedRow selected by passing the card's id.
        tab.confirmDeleteDevice();
        idle();
        latestDialog().findViewById(R.id.ok).performClick();
        idle();
        assertNull(deviceColumn("DeviceID"));
        assertTrue(main.getDevices().isEmpty());
    }

    private static byte[] frame(byte[] payload) {
        // Encodes the payload as one complete frame with the app's own FrameCodec.
        return new FrameCodec().encode(new DataPacket(payload));
    }

    private static DataPacket decodeAll(byte[] bytes) {
        // Parses the whole array in one call. The result is null when no packet survived, so
        // frames the parser drops show up as null.
        LinkedList got = new PacketParser("127.0.0.1", 1818).parse(bytes, bytes.length);
        return got.isEmpty() ? null : (DataPacket) got.getFirst();
    }

    @Test
    public void framesCarryAChecksumAndTrailerAndBadOnesAreDropped() {
        // The payload ends with the two header bytes, so the parser must use the length field
        // rather than search the payload for a header.
        byte[] payload = {1, 2, (byte) 0xFF, 0x66, 0x62};
        byte[] f = frame(payload);
        // The frame opens with two header bytes, then the payload length 5 as a little-endian u32;
        // the payload follows at offsets 6 to 10.
        assertArrayEquals(new byte[]{0x66, 0x62, 5, 0, 0, 0}, java.util.Arrays.copyOf(f, 6));
        // The checksum is the sum of the payload bytes kept to 16 bits, little-endian:
        // 1+2+255+102+98 = 458 = 0x01CA, written CA 01 at offsets 11 and 12. The two trailer bytes
        // follow at 13 and 14.
        assertArrayEquals(new byte[]{(byte) 0xCA, 0x01, 0x4E, 0x50}, java.util.Arrays.copyOfRange(f, 11, 15));
        assertArrayEquals(payload, decodeAll(f).toBytes());
        byte[] badSum = f.clone();
        // One checksum byte off by one is enough for the frame to be dropped.
        badSum[11]++;
        assertNull(decodeAll(badSum));
        byte[] badTrailer = f.clone();
        badTrailer[14] = 0x51;
        assertNull(decodeAll(badTrailer));
        byte[] split = new byte[f.length + 3];
        // Three leading bytes, the first equal to the first header byte, must be skipped before
        // the real frame is found.
        System.arraycopy(new byte[]{0x66, 0x00, 0x12}, 0, split, 0, 3);
        System.arraycopy(f, 0, split, 3, f.length);
        assertArrayEquals(payload, decodeAll(split).toBytes());
    }

    @Test
    public void transferHeadersReadBackTheChecksumsTheyWrote() {
        TranFilesParam header = new TranFilesParam();
        // A round trip through toBytes and fromBytes: the arguments 11, 22 and 1 must come back as
        // the two checksums and clearProgram.
        assertTrue(header.fromBytes(new DataInputStream(new ByteArrayInputStream(
                new TranFilesParam(TranFilesParam.FileTypeUpgrade, 11, 22, 3, 4096L, 1).toBytes()))));
        assertEquals(11, header.reqFileChecksum);
        assertEquals(22, header.reqSessionChecksum);
        assertEquals(1, header.clearProgram);
        ArrayList<ShakeTranFilesParam.ShakeFile> files = new ArrayList<>();
        files.add(new ShakeTranFilesParam.ShakeFile(ShakeTranFilesParam.FileTypeMovie, "a.mp4"));
        ShakeTranFilesParam shake = new ShakeTranFilesParam();
        // The shake header must also return its delay of 3000 and the file list with its name.
        assertTrue(shake.fromBytes(new DataInputStream(new ByteArrayInputStream(
                new ShakeTranFilesParam(11, 22, 1, 4096L, 1, files, 3000).toBytes()))));
        assertEquals(11, shake.reqFileChecksum);
        assertEquals(22, shake.reqSessionChecksum);
        assertEquals(1, shake.clearProgram);
        assertEquals(3000, shake.delay);
        assertEquals("a.mp4", shake.files.get(0).getFileName());
    }

    /** A reply frame as the card sends it: header type 0x10200, u32 length, JSON. */
    private static byte[] reply(int taskID, long callTick, String domain) {
        // The reply JSON carries result 0, the given taskID and callTick, and a weatherModel whose
        // domain tells which reply the app kept.
        String json = "{\"result\":0,\"taskID\":" + taskID + ",\"callTick\":" + callTick
                + ",\"weatherModel\":{\"domain\":\"" + domain + "\"}}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The 28-byte header holds the type int at offset 0, five zero ints, and the body length
        // at offset 24; the JSON starts at offset 28.
        ByteBuffer b = ByteBuffer.allocate(28 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x10200).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(body.length).put(body);
        return frame(b.array());
    }

    @Test
    public void aReplyCountsOnlyWhenTaskIdAndCallTickBothMatch() throws Exception {
        // Port 0 picks a free loopback port, and backlog 1 is enough for the app's single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread answerer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    PacketParser parser = new PacketParser();
                    byte[] buf = new byte[4096];
                    int n;
                    // read returns -1 once the app closes, which ends the loop; every call parsed
                    // from the stream gets three replies.
                    while ((n = in.read(buf)) > 0) {
                        for (Object o : parser.parse(buf, n)) {
                            byte[] p = ((DataPacket) o).toBytes();
                            // The app's call carries its JSON after the same 28-byte header, from
                            // which taskID and callTick are read.
                            JsonObject call = JsonParser.parseString(new String(p, 28, p.length - 28, StandardCharsets.UTF_8)).getAsJsonObject();
                            int task = call.get("taskID").getAsInt();
                            long tick = call.get("callTick").getAsLong();
                            // The first two replies each match the call on only one of the two
                            // fields. A client that took either one would report "stale tick" or
                            // "other task" instead of "this call".
                            out.write(reply(task, tick + 1, "stale tick"));
                            out.write(reply(task + 1, tick, "other task"));
                            out.write(reply(task, tick, "this call"));
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    // connection closed by the app
                }
            });
            answerer.start();
            // Moves Robolectric's SystemClock about 1 ms per real millisecond while getWeather
            // blocks; under the paused looper the shadowed clock does not advance on its own.
            Thread clock = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                    try { Thread.sleep(1); } catch (InterruptedException e) { return; }
                }
            });
            // As a daemon that is interrupted in the finally block, the thread never outlives the
            // test.
            clock.setDaemon(true);
            clock.start();
            try {
                CommuManager cm = CommuManager.createInstance();
                cm.setReconnectFlags(false, false);
                // Points the manager at this test's server instead of a card.
                cm.setDefaultEndpoint("127.0.0.1", server.getLocalPort());
                SysWeatherModel weather = cm.getWeather();
                assertNotNull(weather);
                assertEquals("this call", weather.getDomain());
            } finally {
                clock.interrupt();
            }
        }
    }

    @Test
    public void aBigFilePartEndsWhenTheCardKeepsTheConnectionOpen() throws Exception {
        File part = new File(app.getCacheDir(), "big.bin");
        // 30000 zero bytes in the cache directory form the file part to send.
        Files.write(part.toPath(), new byte[30000]);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread card = new Thread(() -> { // reads all, then holds the connection open
                try (Socket s = server.accept()) {
                    // Reads until the app closes its side, then sleeps so the connection stays
                    // open with no answer ever sent.
                    while (s.getInputStream().read(new byte[4096]) >= 0) { }
                    Thread.sleep(30000);
                } catch (Exception e) {
                    // test over
                }
            });
            card.setDaemon(true);
            card.start();
            TranFileSession session = new TranFileSession();
            session.setHost("127.0.0.1");
            session.setPort(server.getLocalPort());
            // The range covers the whole file, from 0 to 30000, matching the expected byte count
            // below.
            session.setFileRange(new FkFile(part.getPath()), 0, 30000);
            session.setExpectedBytes(30000);
            java.util.concurrent.ArrayBlockingQueue<int[]> events = new java.util.concurrent.ArrayBlockingQueue<>(4);
            // Each reported event is stored as its (state, result) pair; the queue holds at most
            // 4.
            session.setEventHandler((sender, state, result, data) -> { events.add(new int[]{state, result}); return 0; });
            session.start();
            int[] ended = events.poll(15, java.util.concurrent.TimeUnit.SECONDS); // the read timeout is 10 s
            assertNotNull("no end reported", ended);
            // The first report must be state 2 with result 1, arriving even though the server
            // never closed the connection.
            assertArrayEquals(new int[]{2, 1}, ended);
        }
    }
}
