// CardStandIn: a plain stand-in for the LED controller card, for runs and tests on this machine only.
// It is not the card's firmware. It speaks the app's wire protocol (frames 66 62 | u32 len | payload |
// u16 sum | 4E 50, little-endian; 24-byte header; JSON bodies of APICallModel/APIResultModel), answers
// discovery (5000, UDP) and detect (5001, TCP) on one port, keeps the card's settings in memory so
// that what the app writes comes back on later reads, takes program/firmware/batch uploads into a
// folder, and serves a screen capture of what it last received over the passive port 31818.
// Its receive cards (net 1, cards 1..N) take a firmware upgrade as FPGA sessions: reset (1906) puts a
// card in upgrade mode, the acknowledgement (1907) lists the cards in that mode, data (1904) is kept
// per card at its offset, and the header (1905) completes it into recv/<net>_<card>.bin.
//
// Build and run (gson is the only library):
//   javac -cp gson-2.10.1.jar -d /tmp/card stubs/card/CardStandIn.java
//   java -cp /tmp/card:gson-2.10.1.jar CardStandIn --files /tmp/card-files
// Options: --host 127.0.0.1 --port 1818 --passive-port 31818 --card-id 3 --device-id FKSTANDIN0001
//          --name StandIn --width 128 --height 64 --type 0 --recv-cards 2 --files DIR
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CardStandIn {
    static final Gson GSON = new Gson();
    final Map<String, String> opt = new HashMap<>();
    final String host;
    final int port;
    final int passivePort;
    final File root;
    /** What the card holds: reply slot name -> object (e.g. "parameterModel", "lockModel"). */
    final Map<String, JsonObject> state = new HashMap<>();
    final Map<Integer, JsonObject> correctTabs = new HashMap<>();
    // upload state
    File uploadDir;
    final AtomicInteger activeData = new AtomicInteger();
    final AtomicInteger failedData = new AtomicInteger();
    final AtomicLong receivedBytes = new AtomicLong();
    final List<String> received = new ArrayList<>();
    List<String> lastReceived = new ArrayList<>();
    ServerSocket dataServer;
    int upgradePolls = 0;
    boolean captureReady = false;
    /** Receive cards ("net_card") in upgrade mode -> the firmware data received so far, by offset. */
    final Map<String, java.util.TreeMap<Integer, byte[]>> upgrading = new HashMap<>();
    /** Session id -> whether the firmware it carried was completed on some receive card. */
    final Map<Integer, Boolean> fileSessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new CardStandIn(args).start();
    }

    CardStandIn(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        host = opt.getOrDefault("host", "127.0.0.1");
        port = Integer.parseInt(opt.getOrDefault("port", "1818"));
        passivePort = Integer.parseInt(opt.getOrDefault("passive-port", "31818"));
        root = new File(opt.getOrDefault("files", System.getProperty("java.io.tmpdir") + "/card-files"));
        root.mkdirs();
        uploadDir = new File(root, "program");
        JsonObject cfg = new JsonObject();
        cfg.addProperty("cardID", Integer.parseInt(opt.getOrDefault("card-id", "3")));
        cfg.addProperty("deviceID", opt.getOrDefault("device-id", "FKSTANDIN0001"));
        cfg.addProperty("cardName", opt.getOrDefault("name", "StandIn"));
        cfg.addProperty("productDate", opt.getOrDefault("date", "2024-01-01"));
        cfg.addProperty("serialNum", opt.getOrDefault("device-id", "FKSTANDIN0001"));
        cfg.addProperty("cloudFlag", false);
        cfg.addProperty("lockFlag", false);
        state.put("configureModel", cfg);
        JsonObject param = new JsonObject();
        param.addProperty("deviceName", opt.getOrDefault("name", "StandIn"));
        param.addProperty("cardID", cfg.get("cardID").getAsInt());
        param.addProperty("width", Integer.parseInt(opt.getOrDefault("width", "128")));
        param.addProperty("height", Integer.parseInt(opt.getOrDefault("height", "64")));
        param.addProperty("currentType", Integer.parseInt(opt.getOrDefault("type", "0")));
        state.put("parameterModel", param);
        JsonObject send = new JsonObject(); // the sender's screen: the size the card reports from the start
        for (String k : new String[]{"displayWidth", "uiDisplayWidth"}) send.addProperty(k, param.get("width").getAsInt());
        for (String k : new String[]{"displayHeight", "uiDisplayHeight"}) send.addProperty(k, param.get("height").getAsInt());
        int type = param.get("currentType").getAsInt();
        send.addProperty("recvCardFlag", type == 0 ? 2 : type == 1 ? 0 : 1); // the app's type -> flag mapping
        send.addProperty("netPacketBytes", 960);
        send.addProperty("netPacketDelay", 10);
        state.put("sendParameterModel", send);
        JsonObject lock = new JsonObject();
        lock.addProperty("lockFlag", false);
        lock.addProperty("lockStatus", false);
        state.put("lockModel", lock);
        state.put("fpgaUtilModel", new JsonObject());
    }

    void start() throws Exception {
        InetAddress addr = InetAddress.getByName(host);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(addr, port));
        ServerSocket tcp = new ServerSocket(port, 50, addr);
        dataServer = new ServerSocket(0, 50, addr);
        ServerSocket passive = new ServerSocket(passivePort, 50, addr);
        thread(() -> udpLoop(udp));
        thread(() -> acceptLoop(tcp, this::controlConnection));
        thread(() -> acceptLoop(dataServer, this::dataConnection));
        thread(() -> acceptLoop(passive, this::passiveConnection));
        System.out.println("CardStandIn on " + host + ":" + port + " (udp+tcp), data port " + dataServer.getLocalPort()
                + ", passive port " + passivePort + ", files in " + root.getAbsolutePath());
        Thread.currentThread().join();
    }

    interface Conn { void run(Socket s) throws Exception; }

    static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(false);
        t.start();
    }

    void acceptLoop(ServerSocket server, Conn conn) {
        while (true) {
            try {
                Socket s = server.accept();
                if (server == dataServer) activeData.incrementAndGet();
                thread(() -> {
                    try { conn.run(s); } catch (Exception ex) { log("connection ended: " + ex); }
                    finally {
                        if (server == dataServer) activeData.decrementAndGet();
                        try { s.close(); } catch (IOException ignored) { }
                    }
                });
            } catch (IOException ex) {
                log("accept failed: " + ex);
            }
        }
    }

    static void log(String s) {
        System.out.println("[card] " + s);
        System.out.flush();
    }

    // ---- frames: 66 62 | u32 len | payload | u16 sum | 4E 50

    static byte[] frame(byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(payload.length + 10).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x66).put((byte) 0x62).putInt(payload.length).put(payload);
        int sum = 0;
        for (byte x : payload) sum = (sum + (x & 0xFF)) & 0xFFFF;
        b.putShort((short) sum).put((byte) 0x4E).put((byte) 0x50);
        return b.array();
    }

    /** Next valid frame's payload from the stream; bad frames are skipped; null at end of stream. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        while (true) {
            int prev = -1, b;
            while (true) {
                b = in.read();
                if (b < 0) return null;
                if (prev == 0x66 && b == 0x62) break;
                prev = b;
            }
            int len = Integer.reverseBytes(in.readInt());
            if (len < 0 || len > 100 * 1024 * 1024) continue;
            byte[] payload = new byte[len];
            in.readFully(payload);
            int sum = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            int t1 = in.read(), t2 = in.read();
            int real = 0;
            for (byte x : payload) real = (real + (x & 0xFF)) & 0xFFFF;
            if (t1 == 0x4E && t2 == 0x50 && sum == real) return payload;
            log("frame dropped (bad checksum or trailer)");
        }
    }

    static byte[] header(int type, int bodyLen) {
        ByteBuffer b = ByteBuffer.allocate(24 + bodyLen).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type);
        return b.array();
    }

    /** Answers one request payload; null when there is nothing to answer. */
    byte[] handle(byte[] p) {
        if (p.length < 24) return null;
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int type = b.getInt(0);
        if (type == 0x200 && p.length >= 28) {
            int n = b.getInt(24);
            JsonObject call = JsonParser.parseString(new String(p, 28, Math.min(n, p.length - 28), StandardCharsets.UTF_8).trim()).getAsJsonObject();
            byte[] js;
            synchronized (this) { // the reply holds the live state, so it is written out under the same lock
                js = GSON.toJson(api(call)).getBytes(StandardCharsets.UTF_8);
            }
            byte[] out = header(0x10200, 4 + js.length);
            ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(24, js.length);
            System.arraycopy(js, 0, out, 28, js.length);
            return out;
        }
        if (type == 0xA2 && p.length >= 32) { // binary FPGA session command: acknowledge its token
            int token = b.getInt(28);
            log("fpga command 0xA2, token " + token);
            byte[] out = header(0x100A2, 8);
            ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(24, token).putInt(28, 0);
            return out;
        }
        log("unknown payload type 0x" + Integer.toHexString(type));
        return null;
    }

    void udpLoop(DatagramSocket udp) {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                udp.receive(dp);
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(dp.getData(), 0, dp.getLength()));
                byte[] p;
                while ((p = readFrame(in)) != null) {
                    byte[] r = handle(p);
                    if (r != null) {
                        byte[] f = frame(r);
                        udp.send(new DatagramPacket(f, f.length, dp.getSocketAddress()));
                    }
                }
            } catch (EOFException ignored) {
            } catch (Exception ex) {
                log("udp: " + ex);
            }
        }
    }

    void controlConnection(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        try {
            byte[] p;
            while ((p = readFrame(in)) != null) {
                byte[] r = handle(p);
                if (r != null) {
                    out.write(frame(r));
                    out.flush();
                }
            }
        } catch (EOFException ignored) {
        }
    }

    // ---- the API: taskID -> reply built from the state

    static final String[] PARAM_PARTS = {"brightnessModel", "powerModel", "netModel", "timingModel"};

    JsonObject api(JsonObject call) {
        int task = call.get("taskID").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        r.addProperty("taskID", task);
        r.add("callTick", call.get("callTick"));
        StringBuilder note = new StringBuilder();
        switch (task) {
            case 5000: case 5001: r.add("detectModel", detect()); break;
            case 6000:
                r.add("configureModel", slot("configureModel"));
                for (String k : new String[]{"hdmiInModel", "lockModel", "systemUtilModel", "lcdParameterModel"})
                    if (state.containsKey(k)) r.add(k, slot(k));
                for (String k : new String[]{"playModeModel", "timingModel", "configUserSetModel"})
                    if (state.containsKey(k)) r.add(k, slot(k)); // kept by the card; the app's reply model has no slot for them
                break;
            case 6001: r.add("parameterModel", slot("parameterModel")); break;
            case 6002: r.add("moduleModel", slot("moduleModel")); break;
            case 6003: {
                int t = obj(call, "correctModel").has("correctType") ? obj(call, "correctModel").get("correctType").getAsInt() : 0;
                JsonObject c = correctTabs.get(t);
                if (c == null) { c = new JsonObject(); c.addProperty("correctType", t); c.addProperty("correctTab", ""); }
                r.add("correctModel", c);
                break;
            }
            case 6004: r.add("connectModel", slot("connectModel")); break;
            case 6005: r.add("weatherModel", slot("weatherModel")); break;
            case 2001: r.add("weatherModel", slot("weatherModel")); break; // refresh the weather shown: answers with the weather settings
            case 6006: r.add("sendParameterModel", slot("sendParameterModel")); break;
            case 6007: r.add("wifiModel", slot("wifiModel")); if (state.containsKey("netModel")) r.add("netModel", slot("netModel")); break;
            case 9000: {
                JsonObject names = new JsonObject();
                names.addProperty("names", opt.getOrDefault("ap-names", ""));
                r.add("wifiApNames", names);
                break;
            }
            case 9001: system(obj(call, "systemUtilModel"), r); break;
            case 9003: { // HDMI-in: cmd 2 reads what the card holds, any other cmd sets it
                JsonObject h = obj(call, "hdmiInModel");
                if (intOf(h, "cmd", 0) != 2) merge("hdmiInModel", h);
                r.add("hdmiInModel", slot("hdmiInModel"));
                break;
            }
            case 9004: {
                JsonObject l = obj(call, "lockModel");
                boolean set = l.has("lockCmd") && l.get("lockCmd").getAsInt() != 0;
                boolean locked = slot("lockModel").has("lockStatus") && slot("lockModel").get("lockStatus").getAsBoolean();
                boolean unlock = !(l.has("lockFlag") && l.get("lockFlag").getAsBoolean());
                if (set && locked && unlock && !strOf(l, "lockPassword", "").equals(strOf(slot("lockModel"), "lockPassword", ""))) {
                    r.addProperty("result", 1); // refused: not the password the card was locked with
                    note.append(" unlock refused");
                } else if (set) {
                    merge("lockModel", l);
                    slot("lockModel").addProperty("lockStatus", slot("lockModel").has("lockFlag") && slot("lockModel").get("lockFlag").getAsBoolean());
                    slot("configureModel").add("lockFlag", slot("lockModel").get("lockStatus"));
                }
                r.add("lockModel", slot("lockModel"));
                break;
            }
            case 9005: {
                JsonObject io = obj(call, "extendIoModel");
                if (!(io.has("extendIoCmd") && io.get("extendIoCmd").getAsInt() == 0)) merge("extendIoModel", io);
                r.add("extendIoModel", slot("extendIoModel"));
                break;
            }
            case 5004: {
                JsonObject c = obj(call, "correctModel");
                correctTabs.put(c.has("correctType") ? c.get("correctType").getAsInt() : 0, c);
                r.add("correctModel", c);
                break;
            }
            case 5009: upgrade(obj(call, "upgradeModel"), r); break;
            case 8000: tranFile(obj(call, "tranFileModel"), r, note); break;
            case 8001: passiveTran(obj(call, "tranFileModel"), r); break;
            case 10000: {
                JsonObject f = obj(call, "fpgaUtilModel");
                if (!(f.has("fpgaCmd") && f.get("fpgaCmd").getAsInt() == 5)) merge("fpgaUtilModel", f);
                JsonObject reply = slot("fpgaUtilModel").deepCopy();
                reply.add("fpgaCmd", f.get("fpgaCmd"));
                reply.addProperty("fpgaStatus", 0);
                r.add("fpgaUtilModel", reply);
                break;
            }
            case 10001: r.add("fpgaSessionModel", fpgaSession(obj(call, "fpgaSessionModel"))); break;
            case 20000: batch(obj(call, "apiCallBatModel"), r); break;
            default:
                // settings the card only keeps: 1001-1009, 9002, 5002, 5003, 5005-5008, 5010, 5011
                for (Map.Entry<String, JsonElement> e : call.entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    merge(e.getKey(), e.getValue().getAsJsonObject());
                    for (String part : PARAM_PARTS) // these settings are also part of the display parameters (6001)
                        if (part.equals(e.getKey())) merge("parameterModel", e.getValue().getAsJsonObject());
                    r.add(e.getKey(), slot(e.getKey()));
                }
        }
        log("task " + task + note);
        return r;
    }

    static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    JsonObject slot(String k) {
        return state.computeIfAbsent(k, x -> new JsonObject());
    }

    void merge(String k, JsonObject v) {
        JsonObject s = slot(k);
        for (Map.Entry<String, JsonElement> e : v.entrySet()) s.add(e.getKey(), e.getValue());
    }

    int intOf(JsonObject o, String k, int def) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : def;
    }

    String strOf(JsonObject o, String k, String def) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : def;
    }

    JsonObject detect() {
        JsonObject cfg = slot("configureModel"), par = slot("parameterModel"), d = new JsonObject();
        int w = intOf(par, "width", 128), h = intOf(par, "height", 64);
        d.add("cardId", cfg.get("cardID"));
        d.add("deviceId", cfg.get("deviceID"));
        d.addProperty("deviceName", strOf(par, "deviceName", ""));
        for (String k : new String[]{"displayWidth", "uiDisplayWidth", "lcdWidth", "programWidth"}) d.addProperty(k, w);
        for (String k : new String[]{"displayHeight", "uiDisplayHeight", "lcdHeight", "programHeight"}) d.addProperty(k, h);
        d.addProperty("currentType", intOf(par, "currentType", 0));
        d.add("productDate", cfg.get("productDate"));
        d.add("cloudFlag", cfg.get("cloudFlag"));
        return d;
    }

    // ---- system commands: 11 starts a screen capture, 12 reports it ready in /capture

    void system(JsonObject s, JsonObject r) {
        int cmd = intOf(s, "systemCmd", 0);
        JsonObject reply = s.deepCopy();
        if (cmd == 11) {
            captureReady = makeCapture();
        } else if (cmd == 12) {
            reply.addProperty("systemStatus", captureReady ? 1 : 0);
            reply.addProperty("filePath", "/capture");
        } else {
            merge("systemUtilModel", s);
            reply.addProperty("systemStatus", 1);
        }
        r.add("systemUtilModel", reply);
    }

    /** Draws cap.png: the last received picture scaled to the screen, or the names of the files received last. */
    boolean makeCapture() {
        try {
            JsonObject par = slot("parameterModel");
            int w = Math.max(8, intOf(par, "width", 128)), h = Math.max(8, intOf(par, "height", 64));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, w, h);
            BufferedImage last = null;
            for (String name : lastReceived) {
                File f = new File(root, name);
                if (name.matches("(?i).*\\.(png|jpe?g|bmp|gif)$") && f.isFile()) last = javax.imageio.ImageIO.read(f);
            }
            if (last != null) {
                g.drawImage(last, 0, 0, w, h, null);
            } else {
                g.setColor(Color.RED);
                int y = 12;
                for (String name : lastReceived.isEmpty() ? List.of("no program") : lastReceived) {
                    g.drawString(new File(name).getName(), 2, y);
                    y += 12;
                }
            }
            g.dispose();
            File dir = new File(root, "capture");
            dir.mkdirs();
            return javax.imageio.ImageIO.write(img, "png", new File(dir, "cap.png"));
        } catch (Exception ex) {
            log("capture failed: " + ex);
            return false;
        }
    }

    // ---- firmware upgrade: 1 ask, (file with fileType 2), 2 start, 3 poll, 4 finish

    void upgrade(JsonObject u, JsonObject r) {
        int cmd = intOf(u, "upgradeCmd", 0);
        JsonObject reply = u.deepCopy();
        int sts = 0;
        if (cmd == 2) {
            upgradePolls = 0;
            File[] fw = new File(root, "firmware").listFiles();
            if (fw == null || fw.length == 0) sts = 101; // no file received
        } else if (cmd == 3) {
            sts = ++upgradePolls == 1 ? 1001 : 1;
            if (sts == 1) {
                File[] fw = new File(root, "firmware").listFiles();
                if (fw != null && fw.length > 0) slot("configureModel").addProperty("firmware", fw[0].getName());
            }
        }
        reply.addProperty("upgradeSts", sts);
        reply.addProperty("upgradePort", 21818);
        r.add("upgradeModel", reply);
    }

    // ---- uploads (8000)

    File dirFor(int fileType, String pathName) {
        switch (fileType) {
            case 2: return new File(root, "firmware");
            case 3: return new File(root, "shake");
            case 4: return new File(new File(root, "bat"), safeName(pathName));
            default: return new File(root, "program");
        }
    }

    static String safeName(String name) {
        String n = name == null ? "" : name.replace('\\', '/');
        while (n.startsWith("/")) n = n.substring(1);
        return n.replace("../", "");
    }

    void tranFile(JsonObject t, JsonObject r, StringBuilder note) {
        int cmd = intOf(t, "tranCmd", 0);
        note.append(" tranCmd ").append(cmd);
        JsonObject reply = t.deepCopy();
        reply.addProperty("tranStatus", 0);
        switch (cmd) {
            case 1:
                uploadDir = dirFor(intOf(t, "fileType", 1), strOf(t, "filePathName", ""));
                reply.addProperty("tranStatus", activeData.get() > 0 ? 1 : 0);
                break;
            case 2: { // the names the card does not have yet
                JsonArray want = new JsonArray();
                for (JsonElement e : JsonParser.parseString(strOf(t, "files", "[]")).getAsJsonArray()) {
                    String name = strOf(e.getAsJsonObject(), "fileName", "");
                    if (!new File(uploadDir, safeName(name)).isFile()) want.add(e);
                }
                reply.addProperty("files", GSON.toJson(want));
                break;
            }
            case 3:
                uploadDir = dirFor(intOf(t, "fileType", 1), strOf(t, "filePathName", ""));
                uploadDir.mkdirs();
                if (intOf(t, "clearProgram", 0) == 1 && intOf(t, "fileType", 1) == 1) {
                    File[] old = uploadDir.listFiles();
                    if (old != null) for (File f : old) if (f.isFile()) f.delete();
                }
                failedData.set(0);
                received.clear();
                receivedBytes.set(0);
                reply.addProperty("serverIp", host);
                reply.addProperty("serverPort", dataServer.getLocalPort());
                break;
            case 4: case 7: { // 7 pre-creates big files; 4 reports each file's state
                JsonArray files = JsonParser.parseString(strOf(t, "files", "[]")).getAsJsonArray();
                for (JsonElement e : files) {
                    JsonObject f = e.getAsJsonObject();
                    File file = new File(uploadDir, safeName(strOf(f, "fileName", "")));
                    long size = f.has("fileSize") ? f.get("fileSize").getAsLong() : 0;
                    try {
                        if (cmd == 7) {
                            file.getParentFile().mkdirs();
                            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) { raf.setLength(size); }
                        }
                    } catch (IOException ex) {
                        log("pre-create failed: " + ex);
                    }
                    f.addProperty("fileStatus", file.isFile() && file.length() == size ? 1 : 0);
                    f.addProperty("checkFileSize", file.isFile() ? file.length() : 0);
                }
                reply.addProperty("files", GSON.toJson(files));
                break;
            }
            case 5:
                reply.addProperty("recvByteCount", receivedBytes.get());
                if (activeData.get() > 0) {
                    reply.addProperty("tranStatus", 5);
                } else {
                    reply.addProperty("tranStatus", 7);
                    reply.addProperty("errFileCount", failedData.get());
                    reply.addProperty("recvFileCount", received.size());
                }
                break;
            case 6:
                lastReceived = new ArrayList<>(received);
                note.append(" received ").append(received);
                break;
            case 9:
                reply.addProperty("tranStatus", activeData.get() > 0 ? 1 : 0);
                break;
            default: // 10 cancels
                break;
        }
        r.add("tranFileModel", reply);
    }

    /** One data connection: u32 n | TranFileListModel JSON, then the bytes of each listed file (or range). */
    void dataConnection(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        int n = Integer.reverseBytes(in.readInt());
        byte[] js = new byte[n];
        in.readFully(js);
        JsonObject list = JsonParser.parseString(new String(js, StandardCharsets.UTF_8).trim()).getAsJsonObject();
        File dir = uploadDir;
        byte[] buf = new byte[65536];
        for (JsonElement e : list.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            String name = safeName(strOf(f, "name", ""));
            long offset = f.has("tranOffset") ? f.get("tranOffset").getAsLong() : 0;
            long left = f.has("tranSize") ? f.get("tranSize").getAsLong() : 0;
            boolean big = f.has("bigFile") && f.get("bigFile").getAsBoolean();
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                if (!big) raf.setLength(0);
                raf.seek(offset);
                while (left > 0) {
                    int k = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (k < 0) break;
                    raf.write(buf, 0, k);
                    receivedBytes.addAndGet(k);
                    left -= k;
                }
            }
            if (left > 0) {
                failedData.incrementAndGet();
                log("data: " + name + " short by " + left + " bytes");
                return;
            }
            synchronized (this) {
                String rel = root.toPath().relativize(file.toPath()).toString();
                if (!received.contains(rel)) received.add(rel);
            }
        }
        // closing tells a big-file client that its range arrived
    }

    // ---- passive receive (8001 + port 31818): the card serves files of its own

    File cardFile(String path) {
        return new File(root, safeName(path));
    }

    String listing(String path) {
        JsonArray files = new JsonArray();
        File dir = cardFile(path);
        File[] all = dir.isDirectory() ? dir.listFiles() : (dir.isFile() ? new File[]{dir} : new File[0]);
        for (File f : all) {
            JsonObject m = new JsonObject();
            m.addProperty("name", f.getName());
            m.addProperty("size", f.isFile() ? f.length() : 0);
            m.addProperty("isDirectory", f.isDirectory());
            m.addProperty("canonicalPath", f.getName());
            m.addProperty("fullPath", "/" + root.toPath().relativize(f.toPath()).toString().replace('\\', '/'));
            files.add(m);
        }
        JsonObject list = new JsonObject();
        list.addProperty("version", 1);
        list.add("files", files);
        return GSON.toJson(list);
    }

    void passiveTran(JsonObject t, JsonObject r) {
        int cmd = intOf(t, "tranCmd", 0);
        JsonObject reply = t.deepCopy();
        reply.addProperty("tranStatus", 0);
        if (cmd == 1 || cmd == 3) reply.addProperty("files", listing(strOf(t, "filePathName", "")));
        if (cmd == 8) reply.addProperty("serverPort", passivePort);
        r.add("tranFileModel", reply);
    }

    static void sessionReply(OutputStream out, int rsp, JsonObject body) throws IOException {
        body.addProperty("rsp", rsp);
        byte[] js = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(rsp).putInt(js.length).put(js);
        out.write(b.array());
        out.flush();
    }

    /** Frames u32 cmd | u32 n | JSON, zero-padded to 256 (START) or 2048 bytes. */
    void passiveConnection(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String token = UUID.randomUUID().toString();
        while (true) {
            int cmd, n;
            try {
                cmd = Integer.reverseBytes(in.readInt());
                n = Integer.reverseBytes(in.readInt());
            } catch (EOFException ex) {
                return;
            }
            byte[] rest = new byte[(cmd == 0x5577 ? 256 : 2048) - 8];
            in.readFully(rest);
            JsonObject body = n > 0 && n <= rest.length
                    ? JsonParser.parseString(new String(rest, 0, n, StandardCharsets.UTF_8).trim()).getAsJsonObject() : new JsonObject();
            if (cmd == 0x5577) {
                sessionReply(out, 0x15577, new JsonObject());
            } else if (cmd == 0x71) { // any login token is taken
                JsonObject b = new JsonObject();
                b.addProperty("sessionToken", token);
                b.addProperty("sts", 1);
                sessionReply(out, 0x10071, b);
            } else if (cmd == 0x72) {
                File f = cardFile(strOf(body, "filePath", ""));
                log("passive: sending " + f + " (" + f.length() + " bytes)");
                out.write(f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                out.flush();
            } // CLOSE (0x5578): the client ends with a half-close; the connection ends at end of stream

        }
    }

    // ---- FPGA sessions (10001): 1 open (its commands go to the receive cards) -> 16, 2 send -> 48 (+ answers),
    // anything else (end, keep) -> 64; a firmware file (id 16) that no receive card completed -> 256

    JsonObject fpgaSession(JsonObject s) {
        int sendStatus = intOf(s, "sendStatus", 0);
        int id = intOf(s, "id", 0);
        if (sendStatus == 1 && s.has("cmds")) {
            boolean done = false;
            for (JsonElement c : s.getAsJsonArray("cmds")) done |= receiveCardCommand(strOf(c.getAsJsonObject(), "cmdData", ""));
            if (id == 16) fileSessions.put(intOf(s, "sendSessionId", 0), done);
        }
        boolean failed = id == 16 && !fileSessions.getOrDefault(intOf(s, "sendSessionId", 0), false);
        JsonObject reply = s.deepCopy();
        reply.remove("cmds");
        switch (sendStatus) {
            case 1: reply.addProperty("recvStatus", 16); break;
            case 2:
                reply.addProperty("recvStatus", failed ? 256 : 48);
                if (id == 4) reply.add("cmds", receiverAnswers(false));
                if (id == 18) reply.add("cmds", receiverAnswers(true));
                break;
            default: reply.addProperty("recvStatus", failed ? 256 : 64);
        }
        return reply;
    }

    /** One command frame (46 | len | cmd, seq, dst, len, param, net, 0, 0 | body | sum | 4B) to the receive cards; true when it completed a firmware. */
    boolean receiveCardCommand(String csv) {
        if (csv.isEmpty()) return false;
        String[] items = csv.split(",");
        byte[] f = new byte[items.length];
        for (int i = 0; i < f.length; i++) f[i] = (byte) Integer.parseInt(items[i].trim());
        if (f.length < 3 + 16 + 3) return false;
        ByteBuffer b = ByteBuffer.wrap(f, 3, f.length - 6).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cmd = b.getShort(0) & 0xFFFF, dst = b.getShort(4) & 0xFFFF, len = b.getShort(6) & 0xFFFF, param = b.getInt(8), net = b.get(12) & 0xFF;
        int bodyLen = b.capacity() - 16;
        byte[] body = new byte[bodyLen == 36 ? Math.min(len, 36) : bodyLen]; // short bodies are padded to 36
        b.position(16);
        b.get(body);
        int count = Integer.parseInt(opt.getOrDefault("recv-cards", "2"));
        boolean done = false;
        for (int card = 1; card <= count; card++) {
            String key = "1_" + card;
            if (!((net == 255 || net == 1) && (dst == 65535 || dst == card))) continue;
            if (cmd == 1906) { // reset: the card waits for a firmware
                upgrading.put(key, new java.util.TreeMap<>());
                log("receive card " + key + " in upgrade mode");
            } else if (cmd == 1904 && upgrading.containsKey(key)) {
                upgrading.get(key).put(param, body);
            } else if (cmd == 1905 && upgrading.containsKey(key)) {
                done |= completeFirmware(key, body);
            }
        }
        return done;
    }

    /** The header (16 bytes, then 24 per entry: id, flags, offset, length, ...) closes the upgrade when every entry's data came. */
    boolean completeFirmware(String key, byte[] head) {
        java.util.TreeMap<Integer, byte[]> data = upgrading.remove(key);
        ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int count = head.length >= 16 ? head[10] & 0xFF : -1;
        if (count < 0 || head.length < 16 + count * 24) {
            log("receive card " + key + ": bad firmware header");
            return false;
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(head, 0, head.length);
        image.write(new byte[Math.max(0, 4096 - head.length)], 0, Math.max(0, 4096 - head.length)); // data from 4096
        for (int i = 0; i < count; i++) {
            byte[] part = data.get(h.getInt(16 + i * 24 + 8));
            if (part == null || part.length != h.getInt(16 + i * 24 + 12)) {
                log("receive card " + key + ": firmware entry " + i + " missing");
                return false;
            }
            image.write(part, 0, part.length);
        }
        try {
            File dir = new File(root, "recv");
            dir.mkdirs();
            Files.write(new File(dir, key + ".bin").toPath(), image.toByteArray());
        } catch (IOException ex) {
            log("receive card " + key + ": " + ex);
            return false;
        }
        log("receive card " + key + " upgraded (" + image.size() + " bytes)");
        return true;
    }

    /** The receiver cards behind net port 1 (only those in upgrade mode), each as an answer frame (46 | len | CommandFrame | sum | 4B). */
    JsonArray receiverAnswers(boolean upgradeMode) {
        int count = Integer.parseInt(opt.getOrDefault("recv-cards", "2"));
        StringBuilder csv = new StringBuilder();
        for (int card = 1; card <= count; card++) {
            if (upgradeMode && !upgrading.containsKey("1_" + card)) continue;
            ByteBuffer f = ByteBuffer.allocate(16 + 36).order(ByteOrder.LITTLE_ENDIAN);
            f.putShort((short) 1905).putShort((short) 0).putShort((short) card).putShort((short) 24).putInt(0);
            f.put((byte) 1).put((byte) 0).putShort((short) 0);
            f.putShort((short) 100).putShort((short) 100).putShort((short) 100).putShort((short) 0x8001); // type: receive-card bit 0x8000, model 1
            f.putInt(0).putInt(0).putInt(0).putShort((short) 25).putShort((short) 40);
            byte[] body = f.array();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int sum = 0;
            for (byte x : body) sum = (sum + (x & 0xFF)) & 0xFFFF;
            o.write(0x46);
            o.write(body.length & 0xFF);
            o.write(body.length >> 8);
            o.write(body, 0, body.length);
            o.write(sum & 0xFF);
            o.write(sum >> 8);
            o.write(0x4B);
            if (csv.length() > 0) csv.append(';');
            byte[] bytes = o.toByteArray();
            for (int i = 0; i < bytes.length; i++) csv.append(i == 0 ? "" : ",").append(bytes[i] & 0xFF);
        }
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmdData", csv.toString());
        JsonArray cmds = new JsonArray();
        cmds.add(cmd);
        return cmds;
    }

    // ---- batches (20000): run the uploaded Api_*.json calls in order

    void batch(JsonObject b, JsonObject r) {
        JsonObject reply = b.deepCopy();
        File dir = dirFor(4, strOf(b, "batId", ""));
        int status = 1;
        try {
            for (JsonElement e : JsonParser.parseString(strOf(b, "batFiles", "[]")).getAsJsonArray()) {
                File f = new File(dir, safeName(strOf(e.getAsJsonObject(), "fileName", "")));
                if (!f.isFile()) { status = 2; continue; }
                api(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (Exception ex) {
            log("batch failed: " + ex);
            status = 2;
        }
        reply.addProperty("batStatus", status);
        r.add("apiCallBatModel", reply);
    }
}
