// Stand-in for the vendor's firmware/module file host (www.vendor.example), for runs and tests on
// this machine only (it listens on 127.0.0.1): GET serves files from a root directory by URL path,
// e.g. /uploads/fullcolor/fw/<cardId>.txt|.bin, /uploads/fullcolor/fpga/upgrade.json,
// /uploads/fullcolor/modules/vendors.fkgv. Requests may come in proxy form
// ("GET http://www.vendor.example/..."), so the JVM setting http.proxyHost=127.0.0.1 /
// http.proxyPort=<port> points that host at this stand-in without touching the app.
// The cloud host (sign-in and parameter cloud) is stubs/servers/CloudStandIn.java.
// Run: java stubs/servers/VendorHostStandIn.java <port> <root dir>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VendorHostStandIn {
    private final Path root;

    public VendorHostStandIn(Path root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path root = Paths.get(args.length > 1 ? args[1] : ".");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new VendorHostStandIn(root)::handle);
        server.start();
        System.out.println("vendor host stand-in on 127.0.0.1:" + port + " serving " + root.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root.normalize()) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file));
                } else {
                    send(ex, 404, new byte[0]);
                }
            } else {
                send(ex, 405, new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
