package com.fk189.fkplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fk189.fkplayer.communication.transfer.APICallCreator;
import com.fk189.fkplayer.communication.transfer.ApiCallPacket;
import com.fk189.fkplayer.communication.transfer.FrameCodec;
import com.fk189.fkplayer.control.CardInfo;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.commu.core.CommuManager;
import app.commu.core.ControlMessage;
import app.commu.core.DataPacket;
import app.commu.core.PacketParser;

/** Uploads through the data port (task 8000) to the card stand-in, as SendActivity and the shake screen start them. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        FreshDatabase.copy(app);
    }

    /**
     * The same name, size and seed always give identical bytes, so a run is repeatable; an
     * existing file of that name is overwritten.
     */
    private File file(String name, int size, int seed) throws Exception {
        File f = new File(app.getFilesDir(), name);
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    /** The driver as CommuController sets it up for a device row of the stand-in. */
    private static CommuManager driver(Application app, LinkedBlockingQueue<ControlMessage> ends) {
        CommuManager cm = CommuManager.createInstance();
        cm.setContext(app);
        cm.setReconnectFlags(false, false);
        cm.setDefaultEndpoint("127.0.0.1", 1818);
        // The tests read channel 8 as a finished send and channel 7 with extra 35 as a refusal, so
        // every other message is dropped here.
        cm.setListener(m -> {
            if (m.getChannel() == 7 || m.getChannel() == 8) ends.add(m);
        });
        return cm;
    }

    /** Sends a program made of these files (131088) the way CommuController hands its programs to the driver. */
    private static ControlMessage sendProgram(CommuManager cm, LinkedBlockingQueue<ControlMessage> ends, List<File> files) throws Exception {
        // Reports the given files as program 1, mapping each name to its path, so the files become
        // what the driver sends.
        cm.setQueryHandler(new CommuManager.ProgramQuery() {
            public ProgramInfo loadPrograms(boolean selectedOnly, boolean updateDetail, CardInfo cardInfo) {
                ProgramInfo p = new ProgramInfo();
                p.index = 1;
                for (File f : files) p.properties.put(f.getName(), f.getPath());
                return p;
            }
            public ProgramInfo createQuery() { return new ProgramInfo(); }
            public ProgramInfo getSelected() { return new ProgramInfo(); }
        });
        cm.setDisplayOptions(false, false, 0, false, false, false);
        // Returns null if no channel 7 or 8 message arrives within 120 s, which the callers report
        // as a send that never ended.
        return ends.poll(120, TimeUnit.SECONDS);
    }

    @Test
    public void aProgramWithABigFileArrivesByteForByte() throws Exception {
        try (CardHarness card = new CardHarness()) {
            List<File> files = new ArrayList<>();
            files.add(file("play.json", 1000, 1));
            files.add(file("pic.png", 70000, 2));
            files.add(file("t.txt", 3, 3));
            // 12 * 1024 * 1024 + 7 = 12582919 bytes, just above the 10 MiB mark named here.
            files.add(file("clip.mp4", 12 * 1024 * 1024 + 7, 4)); // >= 10 MiB: pre-created, sent in ranges
            LinkedBlockingQueue<ControlMessage> ends = new LinkedBlockingQueue<>();
            ControlMessage end = sendProgram(driver(app, ends), ends, files);
            assertNotNull("the send never ended", end);
            assertEquals(8, end.getChannel());
            for (File f : files) {
                // Each file must appear under program/ with its own name; a file that never
                // arrived makes readAllBytes throw instead of the assertion failing.
                assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()),
                        Files.readAllBytes(new File(card.files, "program/" + f.getName()).toPath()));
            }
        }
    }

    @Test
    public void aShakeFileArrivesByteForByte() throws Exception {
        try (CardHarness card = new CardHarness()) {
            File clip = file("shake.mp4", 300000, 5);
            CommuManager cm = driver(app, new LinkedBlockingQueue<>());
            boolean[] ok = new boolean[1];
            // The one-element array lets the lambda hand back connectDevice's result, which blocks
            // until the shake send ends.
            Thread send = new Thread(() -> ok[0] = cm.connectDevice(clip.getPath(), 64, 32, false, false, false));
            send.start();
            // join returns after 60 s even if the send is still running, so isAlive records a hang
            // before stop is called.
            send.join(60000);
            boolean hung = send.isAlive();
            cm.stop(); // ends a transfer loop that still waits
            assertFalse("the shake send never ended", hung);
            assertTrue(ok[0]);
            // Only the .mp4 suffix is checked, because the card chooses the stored name.
            File[] got = new File(card.files, "shake").listFiles();
            assertEquals(1, got.length);
            assertTrue(got[0].getName().endsWith(".mp4"));
            assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(got[0].toPath()));
        }
    }

    /** Asks the card for a data port (tranCmd 3) and holds a data connection open on it, so the card is busy. */
    private static Socket holdDataConnection() throws Exception {
        // Only the control socket is closed when this returns; the data socket it creates stays
        // open for the caller.
        try (Socket control = new Socket("127.0.0.1", 1818)) {
            control.getOutputStream().write(new FrameCodec().encode(
                    new ApiCallPacket(APICallCreator.buildFileSendCall(1, 0, 0, 0, 0, 0)).toFrame()));
            InputStream in = control.getInputStream();
            PacketParser parser = new PacketParser("127.0.0.1", 1818);
            byte[] buf = new byte[4096];
            LinkedList got;
            // Reads until the parser yields at least one complete packet, since a reply can span
            // several reads.
            do {
                int n = in.read(buf);
                got = parser.parse(buf, n);
            } while (got.isEmpty());
            byte[] p = ((DataPacket) got.getFirst()).toBytes();
            // Skips 28 bytes: the 24-byte header and the 4-byte body length the card writes before
            // the JSON reply.
            int port = JsonParser.parseString(new String(p, 28, p.length - 28, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("tranFileModel").get("serverPort").getAsInt();
            return new Socket("127.0.0.1", port);
        }
    }

    @Test
    public void aBusyCardRefusesUploadsWithCode35AndGetsNoFiles() throws Exception {
        try (CardHarness card = new CardHarness(); Socket busy = holdDataConnection()) {
            // Gives the card time to accept and count the held connection before the upload asks
            // whether it is busy.
            Thread.sleep(200); // the card counts the connection once it accepts it
            LinkedBlockingQueue<ControlMessage> ends = new LinkedBlockingQueue<>();
            File f = file("play.json", 1000, 6);
            // With the data connection still held, the card must answer on channel 7 with code 35
            // and write nothing.
            ControlMessage end = sendProgram(driver(app, ends), ends, List.of(f));
            assertNotNull(end);
            assertEquals(7, end.getChannel());
            assertEquals(35, end.getExtra());
            assertFalse(new File(card.files, "program/play.json").exists());

            // Clears the first refusal so the next poll sees only the shake attempt's message.
            ends.clear();
            CommuManager cm = driver(app, ends);
            // Here connectDevice returns false at once, with no helper thread.
            assertFalse(cm.connectDevice(f.getPath(), 64, 32, false, false, false));
            assertEquals(35, ends.poll(1, TimeUnit.SECONDS).getExtra());
            File[] shaken = new File(card.files, "shake").listFiles();
            // The shake folder may not exist at all, which listFiles reports as null.
            assertTrue(shaken == null || shaken.length == 0);
        }
    }
}
