// Stand-in for the two vendor web hosts the device part talks to, for runs and tests on this
// machine only (it listens on 127.0.0.1):
//  - the firmware/module file host (www.vendor.example): GET serves files from a root directory by
//    URL path, e.g. /uploads/fullcolor/fw/<cardId>.txt|.bin, /uploads/fullcolor/fpga/upgrade.json,
//    /uploads/fullcolor/modules/vendors.fkgv. Requests may come in proxy form
//    ("GET http://www.vendor.example/..."), so the JVM setting http.proxyHost=127.0.0.1 /
//    http.proxyPort=<port> points that host at this stand-in without touching the app.
//  - the parameter-list cloud server (cloud.vendor.example:18935, /commonClient/...): upload,
//    list, file, delete, share and quick share of screen parameter files, kept in memory. Like the
//    real callers expect, a success carries the response header responseResult: 1; a request
//    without userId/token is refused with responseResult: 0 and a CloudResult-like JSON body.
// Run: java stubs/servers/VendorHostStandIn.java <port> <root dir>   (or call start() from a test)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorHostStandIn {
    /** Stored parameter entries: id -> JSON object text (a CommonParameterModel). */
    public final Map<String, String> parameters = new LinkedHashMap<>();
    private final Path root;
    private HttpServer server;

    public VendorHostStandIn(Path root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path root = Paths.get(args.length > 1 ? args[1] : ".");
        new VendorHostStandIn(root).start(port);
        System.out.println("vendor host stand-in on 127.0.0.1:" + port + " serving " + root.toAbsolutePath());
    }

    public VendorHostStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/commonClient/")) {
                cloud(ex, path.substring("/commonClient/".length()));
            } else if ("GET".equals(ex.getRequestMethod())) {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root.normalize()) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file), null);
                } else {
                    send(ex, 404, new byte[0], null);
                }
            } else {
                send(ex, 405, new byte[0], null);
            }
        } finally {
            ex.close();
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String setField(String json, String name, String value) {
        String quoted = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|null)").matcher(json);
        if (m.find()) {
            return json.substring(0, m.start(1)) + quoted + json.substring(m.end(1));
        }
        String body = json.trim();
        return "{\"" + name + "\":" + quoted + (body.length() > 2 ? "," : "") + body.substring(1);
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\u003d", "=").replace("\\u0027", "'");
    }

    private synchronized void cloud(HttpExchange ex, String call) throws IOException {
        String userId = header(ex, "userId");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (userId.isEmpty() && call.equals("uploadParameter")) {
            userId = field(body, "userId");
        }
        if (userId.isEmpty() || header(ex, "token").isEmpty()) {
            send(ex, 200, "{\"result\":false}".getBytes(StandardCharsets.UTF_8), "0");
            return;
        }
        switch (call) {
            case "uploadParameter":
            case "quickShareParameter": {
                String entry = setField(setField(body, "id", UUID.randomUUID().toString().replace("-", "")), "userId", userId);
                if (call.equals("quickShareParameter")) {
                    entry = setField(entry, "sharePhone", header(ex, "sharePhone"));
                }
                parameters.put(field(entry, "id"), entry);
                send(ex, 200, new byte[0], "1");
                break;
            }
            case "getParameterList": {
                List<String> mine = new ArrayList<>();
                for (String e : parameters.values()) {
                    if (userId.equals(field(e, "userId")) || userId.equals(field(e, "sharePhone"))) {
                        mine.add(e);
                    }
                }
                send(ex, 200, ("[" + String.join(",", mine) + "]").getBytes(StandardCharsets.UTF_8), "1");
                break;
            }
            case "getParameterFile": {
                String e = parameters.get(header(ex, "id"));
                if (e == null) {
                    send(ex, 404, new byte[0], null);
                } else {
                    send(ex, 200, unescape(field(e, "content")).getBytes(StandardCharsets.UTF_8), "1");
                }
                break;
            }
            case "deleteParameters": {
                Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(body);
                while (m.find()) {
                    String e = parameters.get(m.group(1));
                    if (e != null && userId.equals(field(e, "userId"))) {
                        parameters.remove(m.group(1));
                    }
                }
                send(ex, 200, new byte[0], "1");
                break;
            }
            case "shareParameter": {
                String e = parameters.get(header(ex, "id"));
                if (e == null) {
                    send(ex, 404, new byte[0], null);
                    break;
                }
                String copy = setField(e, "id", UUID.randomUUID().toString().replace("-", ""));
                copy = setField(copy, "sharePhone", header(ex, "sharePhone"));
                copy = setField(copy, "deviceName", header(ex, "shareName"));
                copy = setField(copy, "remarks", header(ex, "shareRemark"));
                parameters.put(field(copy, "id"), copy);
                send(ex, 200, new byte[0], "1");
                break;
            }
            default:
                send(ex, 404, new byte[0], null);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String responseResult) throws IOException {
        if (responseResult != null) {
            ex.getResponseHeaders().add("responseResult", responseResult);
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
