/*
 * End-to-end Robolectric tests that send a program, or a picture flung up in the shake screen, to
 * a card harness and then inspect the files the card holds. setUp copies a fresh database, fakes a
 * connection to a card Wi-Fi network, stores registration info with a phone number, and builds a
 * bare host Activity. buildProgram creates display D1 with program P1 and records the picture
 * object's id, and send and the file checks depend on both, so buildProgram must run before send.
 * send starts SendActivity with a command map and polls the main looper in real time until the
 * status text shows the success string, then waits for the communication driver to go idle.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.FkObject;
import com.fk189.fkplayer.control.Picture;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.activity.SendActivity;
import com.fk189.fkplayer.view.activity.ShakeActivity;
import com.fk189.fkplayer.view.activity.ShakePreviewFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.basic.FragmentInjectManager;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.commu.core.CommuController;
import app.database.DatabaseManager;
import app.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {

    /**
     * Stored as registration info in setUp; the send test checks this exact string never appears
     * in the uploaded user.json.
     */
    private static final String PHONE = "13912345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    /**
     * Set only by buildProgram; a test that calls send without buildProgram would put a null
     * display into the map.
     */
    private DisplayManager2 display;
    private String pictureId;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh database and a connected Wi-Fi network whose SSID begins
        // with "FK-".
        FreshDatabase.copy(app);
        StartApp.onCardWifi(app);
        FileHelper.setRegisterInfo(app, PHONE);
        // A bare Activity serves as the Context for DisplayManager and for opening the database.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }


    private File png(String name) throws Exception {
        // 300 by 200 pixels gives a product of 60000, which the upload check uses to prove the
        // card received a rescaled copy.
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff00ff00);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Display D1 with program P1: one text object and one picture object. */
    private void buildProgram() throws Exception {
        DisplayManager dm = new DisplayManager(host);
        // Existing displays are loaded first, then D1 is added at 128 by 64 and found again by its
        // id, because addDisplay's return value is not used.
        dm.loadDisplays(false);
        dm.addDisplay("D1", "Lobby", 128, 64, 0, 0);
        for (Object o : dm.getDisplays()) {
            if (((DisplayManager2) o).getDisplayModel().getDisplayID().equals("D1")) display = (DisplayManager2) o;
        }
        ProgramPartition program = display.addProgram("P1", "Main");
        // The assert checks that createObject kept the requested type byte in the object's model.
        FkObject text = program.addPartition().createObject((byte) 5);
        assertEquals(5, text.getModel().getObjectType());
        Picture pic = (Picture) program.addPartition().createObject((byte) 2);
        ContentModel c = new ContentModel();
        c.setType(2);
        c.setPath(png("user.png").getPath());
        c.setName("user.png");
        c.setScale(1);
        List<ContentModel> list = new ArrayList<>();
        list.add(c);
        // The one-entry content list is serialized by the picture itself and stored as model4's
        // file content.
        pic.getModel4().setFileContent(pic.toJson(list));
        // The picture is inserted explicitly through the DatabaseManager singleton, opened on the
        // host and closed right after; its id is read only once the insert has succeeded.
        DatabaseManager m = DatabaseManager.getInstance();
        m.open(host);
        assertTrue(pic.insert(m.getDatabase()));
        m.close();
        pictureId = pic.getModel().getObjectID();
    }

    /** Runs SendActivity for P1 until it shows the send done; returns the card's program folder. */
    private File send(CardHarness card, boolean adaptive, boolean clear) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // Every key except IsAdaptive and IsClear is fixed, so the two arguments are the only
        // things that differ between sends.
        map.put("CommandType", 131088);
        map.put("Display", display.getDisplayModel());
        map.put("DeviceModel", CardHarness.deviceModel());
        map.put("IsAdaptive", adaptive);
        map.put("IsClear", clear);
        map.put("IsWifiDirect", false);
        map.put("IsCheckSSID", false);
        map.put("ProgramID", "P1");
        // HashMap is Serializable, which lets the whole map travel as the single "map" extra.
        Intent i = new Intent(app, SendActivity.class).putExtra("map", (Serializable) map);
        SendActivity a = Robolectric.buildActivity(SendActivity.class, i).setup().get();
        String ok = app.getString(R.string.string_commu_file_sendok);
        TextView msg = a.findViewById(R.id.msg_text);
        // One 30-second wall-clock deadline covers both waits below.
        long end = System.currentTimeMillis() + 30000;
        // Each pass advances the looper by 50 ms and sleeps 50 ms of real time so background
        // threads can progress; the loop ends on the success text or at the deadline, and the
        // assert then shows the last text seen.
        while (System.currentTimeMillis() < end && !ok.contentEquals(msg.getText())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(ok, msg.getText().toString());
        // after "send ok" the send's worker still sets the card's clock; the card must outlive it
        while (System.currentTimeMillis() < end && CommuController.getInstance().isDriverBusy()) Thread.sleep(50);
        // The folder is returned even if the driver was still busy when the deadline passed.
        return new File(card.files, "program");
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Parses the whole file as one JSON object; a missing file or non-object content throws and
     * fails the test.
     */
    private static JsonObject json(File dir, String name) throws Exception {
        return JsonParser.parseString(read(new File(dir, name))).getAsJsonObject();
    }

    @Test
    public void sendingAProgramUploadsItsFilesToTheCard() throws Exception {
        buildProgram();
        try (CardHarness card = new CardHarness()) {
            File got = send(card, false, false);
            List<String> names = Arrays.asList(got.list());
            for (String n : new String[]{"bridge.json", "user.json", "playlist.json", "addTextList.json", "addPictureList.json"}) {
                // The message includes the full listing, so a missing file shows what was uploaded
                // instead.
                assertTrue(n + " in " + names, names.contains(n));
            }
            assertTrue(read(new File(got, "playlist.json")).contains("P1"));
            // Looks for "U", the picture id, an underscore, digits and ".png"; for id "abc",
            // "Uabc_12.png" matches.
            String scaled = names.stream().filter(n -> n.matches("U" + pictureId + "_\\d+\\.png")).findFirst().orElse(null);
            assertTrue(names.toString(), scaled != null);
            // A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and
            // 4-byte type, so width and height are the two big-endian ints at offset 16, and
            // ByteBuffer reads big-endian by default.
            ByteBuffer ihdr = ByteBuffer.wrap(Files.readAllBytes(new File(got, scaled).toPath()), 16, 8);
            assertNotEquals("scaled from 300x200", 300 * 200, ihdr.getInt() * ihdr.getInt());
            JsonObject user = json(got, "user.json");
            // The phone may be left out or left empty, but a non-empty mask must be present, and
            // the raw number must not occur anywhere in the file.
            assertTrue(!user.has("userPhone") || user.get("userPhone").getAsString().isEmpty());
            assertFalse(user.get("userPhoneMask").getAsString().isEmpty());
            assertFalse(read(new File(got, "user.json")).contains(PHONE));
        }
    }

    @Test
    public void adaptiveAndClearChangeTheBridgeAndWhatTheCardKeeps() throws Exception {
        buildProgram();
        try (CardHarness card = new CardHarness()) {
            File got = new File(card.files, "program");
            got.mkdirs();
            // A stale file is placed in the card's program folder before any send, to show whether
            // clear removes what the card already holds.
            File stale = new File(got, "old.json");
            Files.write(stale.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            send(card, false, false);
            // Without adaptive, showSizeType is 1 and clearFlag is false, and the stale file
            // survives.
            assertEquals(1, json(got, "bridge.json").get("showSizeType").getAsInt());
            assertFalse(json(got, "bridge.json").get("clearFlag").getAsBoolean());
            assertTrue(stale.exists());

            // Deleting bridge.json makes sure the values read after the second send were written
            // by that send.
            new File(got, "bridge.json").delete();
            send(card, true, true);
            // With adaptive and clear set, showSizeType becomes 2, clearFlag is true and the stale
            // file is gone.
            assertEquals(2, json(got, "bridge.json").get("showSizeType").getAsInt());
            assertTrue(json(got, "bridge.json").get("clearFlag").getAsBoolean());
            assertFalse(stale.exists());
        }
    }

    @Test
    public void flingingUpSendsTheShownPictureToTheCard() throws Exception {
        try (CardHarness card = new CardHarness()) {
            // The harness device is added to the database so ShakeActivity can find it by
            // DEVICE_ID.
            new DisplayManager(host).addDevice(CardHarness.deviceModel());
            HashMap<String, Object> map = new HashMap<>();
            map.put("DeviceId", CardHarness.DEVICE_ID);
            Intent i = new Intent(app, ShakeActivity.class).putExtra("map", (Serializable) map);
            ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class, i).setup().get();
            ArrayList<LocalMedia> list = new ArrayList<>();
            list.add(LocalMedia.generateLocalMedia(png("shake.png").getPath(), "image/png"));
            ShakePreviewFragment f = ShakePreviewFragment.newInstance();
            f.setInternalPreviewData(false, "", false, 0, 1, 0, 1, list);
            // Injected under the preview fragment's own tag, so the activity treats it as the
            // picture selector's preview.
            FragmentInjectManager.injectFragment(a, PictureSelectorPreviewFragment.TAG, f);
            // A full second of looper time lets the fragment attach and load its single picture
            // before the fling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            long t = SystemClock.uptimeMillis();
            // The fling moves from y 500 up to y 100 in 30 ms with a vertical velocity of -3000,
            // an upward swipe.
            f.handleFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0),
                    MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0), 0, -3000);
            long end = System.currentTimeMillis() + 30000;
            // The wait stops at the first toast of any kind, and the assert then requires it to be
            // the send-ok text.
            while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals(app.getString(R.string.string_commu_scnctrl_sendok), ShadowToast.getTextOfLatestToast());
            String[] got = new File(card.files, "shake").list();
            // list() returns null when the shake folder does not exist; the folder must hold
            // exactly one PNG whose name is only hex digits.
            assertTrue(Arrays.toString(got), got != null && got.length == 1 && got[0].matches("[0-9a-fA-F]+\\.png"));
        }
    }
}
