// Stand-in for the font download host (www.vendor.example, FontDownloader), for runs and tests on
// this machine only (it listens on 127.0.0.1). GET /uploads/wf/fonts/{j|f}/X.zip answers a zip made
// at run time holding one entry X.ttf: a copy of a font this machine has, X.ttf itself if one is
// found under the font directory, else the fallback font (DejaVu Sans). Anything else gets 404.
// The app reaches it through the system property fkplayer.fontHost=127.0.0.1:<port>.
// Run: java stubs/servers/FontHostStandIn.java [port [fontDir [fallbackFont]]]   (or call start())
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FontHostStandIn {
    private static final Pattern FONT_ZIP = Pattern.compile("/uploads/wf/fonts/[jf]/([A-Za-z0-9_. -]+)\\.zip");
    private final Path fontDir;
    private final Path fallback;
    private HttpServer server;

    public FontHostStandIn(Path fontDir, Path fallback) {
        this.fontDir = fontDir;
        this.fallback = fallback;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        Path dir = Paths.get(args.length > 1 ? args[1] : "/usr/share/fonts");
        Path fallback = Paths.get(args.length > 2 ? args[2] : "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        FontHostStandIn s = new FontHostStandIn(dir, fallback).start(port);
        System.out.println("font host stand-in on 127.0.0.1:" + s.getPort() + " (fkplayer.fontHost=127.0.0.1:" + s.getPort() + ")");
    }

    public FontHostStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher m = FONT_ZIP.matcher(ex.getRequestURI().getPath());
            Path font = m.matches() && "GET".equals(ex.getRequestMethod()) ? findFont(m.group(1) + ".ttf") : null;
            if (font == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(zip)) {
                zos.putNextEntry(new ZipEntry(m.group(1) + ".ttf"));
                zos.write(Files.readAllBytes(font));
                zos.closeEntry();
            }
            ex.getResponseHeaders().add("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, zip.size());
            try (OutputStream os = ex.getResponseBody()) {
                zip.writeTo(os);
            }
        } finally {
            ex.close();
        }
    }

    /** The machine's font of that file name, else the fallback; null if neither exists. */
    private Path findFont(String fileName) throws IOException {
        if (Files.isDirectory(fontDir)) {
            try (Stream<Path> files = Files.walk(fontDir)) {
                Optional<Path> found = files.filter(p -> p.getFileName().toString().equals(fileName) && Files.isRegularFile(p)).findFirst();
                if (found.isPresent()) {
                    return found.get();
                }
            }
        }
        return Files.isRegularFile(fallback) ? fallback : null;
    }
}
