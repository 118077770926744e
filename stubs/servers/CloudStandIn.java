// Stand-in for the sign-in calls of the cloud host (cloud.vendor.example:18935), for runs and tests
// on this machine only (it listens on 127.0.0.1, plain http). It knows only the accounts it is
// started with and refuses everything else; it makes no account of its own.
//  - POST /commonClient/loginPhone, headers phone and token (RegisterActivity)
//  - POST /commonClient/bindPhone, headers userId, phone and token (MoreFragment/BindPhoneDialog)
// The token must decrypt (AES/CBC, keys as in UriBaseActivity.generateToken) to "vendor;<millis>".
// As the callers expect: a success has the header responseResult: 1 and a CommonUserModel JSON
// body; a refusal has responseResult: 0 and a CloudResult JSON body; an unknown path gets 404.
// The app reaches it through the system property fkplayer.cloudUrl=http://127.0.0.1:<port>.
// Run: java stubs/servers/SignInStandIn.java [port [userId=phone ...]]   (phone may be empty;
// or call start() from a test)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignInStandIn {
    /** Known accounts: userId -> phone ("" when none is bound). */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        SignInStandIn s = new SignInStandIn();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            s.accounts.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18935);
        System.out.println("sign-in stand-in on 127.0.0.1:" + s.getPort() + " (fkplayer.cloudUrl=http://127.0.0.1:"
                + s.getPort() + "), accounts " + s.accounts);
    }

    public SignInStandIn start(int port) throws IOException {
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

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean login = path.equals("/commonClient/loginPhone");
            if (!"POST".equals(ex.getRequestMethod()) || !(login || path.equals("/commonClient/bindPhone"))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String phone = header(ex, "phone").trim();
            if (!validToken(header(ex, "token"))) {
                refuse(ex, "401", "invalid token");
                return;
            }
            if (phone.isEmpty()) {
                refuse(ex, "400", "no phone");
                return;
            }
            String owner = null;
            for (Map.Entry<String, String> e : accounts.entrySet()) {
                if (e.getValue().equals(phone)) {
                    owner = e.getKey();
                }
            }
            if (login) {
                if (owner == null) {
                    refuse(ex, "404", "unknown phone");
                } else {
                    answer(ex, owner, phone);
                }
                return;
            }
            String userId = header(ex, "userId");
            if (!accounts.containsKey(userId)) {
                refuse(ex, "404", "unknown user");
            } else if (owner != null && !owner.equals(userId)) {
                refuse(ex, "409", "phone bound to another user");
            } else {
                accounts.put(userId, phone);
                answer(ex, userId, phone);
            }
        } finally {
            ex.close();
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        // The app URL-encodes a header only when it holds non-ASCII text (StringUtils.urlEncodeIfNeeded).
        return v == null ? "" : v.contains("%") ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v;
    }

    /** generateToken: AesCrypto.encrypt("<TOKEN_KEY>" as IV, "<TOKEN_SECRET>" as key), base64 made URL-safe. */
    static boolean validToken(String token) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest("<TOKEN_SECRET>".getBytes(StandardCharsets.UTF_8));
            byte[] iv = md5.digest("<TOKEN_KEY>".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            String plain = new String(cipher.doFinal(Base64.getUrlDecoder().decode(token.trim())), StandardCharsets.UTF_8);
            return plain.matches("vendor;\\d+");
        } catch (Exception e) {
            return false;
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange ex, String userId, String phone) throws IOException {
        send(ex, "1", "{\"userID\":" + quote(userId) + ",\"phone\":" + quote(phone) + ",\"registerType\":1,\"actStatus\":1}");
    }

    private static void refuse(HttpExchange ex, String code, String message) throws IOException {
        send(ex, "0", "{\"code\":" + quote(code) + ",\"message\":" + quote(message) + ",\"result\":false}");
    }

    private static void send(HttpExchange ex, String responseResult, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("responseResult", responseResult);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
