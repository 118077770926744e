/*
 * Starts the card program with a fresh temporary files directory and waits for its ready line. It
 * then keeps draining the program's output and advancing the shadow clock until close stops both.
 * Server does the same start-and-wait for the server programs and takes a port from the ready
 * line. deviceModel gives the saved device row that matches this card.
 */
package com.fk189.fkplayer;

import com.fk189.fkplayer.model.DeviceModel;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the card stand-in (stubs/card) as its own process on 127.0.0.1:1818, points the app's
 * discovery broadcast at it, and keeps SystemClock moving for the app's protocol code.
 */
public class CardHarness implements AutoCloseable {
    public static final String DEVICE_ID = "FKSTANDIN0001";
    public final File files;
    private final Process process;
    private final Thread clock;

    public CardHarness() throws Exception {
        System.setProperty("fkplayer.broadcast", "127.0.0.1");
        files = Files.createTempDirectory("card").toFile();
        String gson = System.getProperty("user.home") + "/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar";
        // The card program is one Java source file run directly, with only Gson from the local
        // Maven repository on its class path.
        process = new ProcessBuilder("java", "-cp", gson, "stubs/card/CardStandIn.java", "--host", "127.0.0.1",
                "--device-id", DEVICE_ID, "--files", files.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Lines before the ready line are skipped; if the stream ends first, the process has
        // exited early.
        while ((line = out.readLine()) != null && !line.startsWith("CardStandIn on")) {
            // compiling and binding
        }
        if (line == null) {
            throw new IllegalStateException("the card stand-in did not start");
        }
        // Keeps reading the merged output after startup so the process does not stall on a full
        // output pipe.
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
        // Under Robolectric, SystemClock moves only when advanced, so this thread adds one
        // millisecond per real millisecond for the protocol code's timeouts.
        clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        });
        // A daemon thread, so a harness that is never closed cannot keep the JVM alive.
        clock.setDaemon(true);
        clock.start();
    }

    /** The device row the app keeps for this card: its id, card type 3 and address 127.0.0.1:1818. */
    public static DeviceModel deviceModel() {
        DeviceModel d = new DeviceModel();
        d.setDeviceID(DEVICE_ID);
        d.setCardID(3);
        d.setWiFiFixedCardIP("127.0.0.1");
        d.setWiFiFixedPort(1818);
        d.setWiFiSetPort(1818);
        return d;
    }

    /** A server stand-in of stubs/servers run as its own process, started once its banner line is out. */
    public static final class Server implements AutoCloseable {
        public final Process process;
        /** The banner line's first word after the banner (the port where the stand-in prints it). */
        public final String port;

        public Server(String file, String banner, String... args) throws Exception {
            // Two fixed slots, java and the source path, come before the caller's arguments.
            String[] cmd = new String[args.length + 2];
            cmd[0] = "java";
            cmd[1] = "stubs/servers/" + file;
            System.arraycopy(args, 0, cmd, 2, args.length);
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith(banner)) {
                // compiling and binding
            }
            // With banner "B " and line "B 9000 x", port is "9000". If the process ends before the
            // banner, port is null.
            port = line == null ? null : line.substring(banner.length()).split(" ")[0];
        }

        @Override
        public void close() {
            process.destroy();
        }
    }

    @Override
    public void close() {
        // The clock stops first, so nothing advances SystemClock once the test is over.
        clock.interrupt();
        process.destroy();
        try {
            process.waitFor(); // its ports are free again for the next test's card
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
