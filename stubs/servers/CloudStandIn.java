// Stand-in for the cloud host (cloud.vendor.example:18935), which the app reaches through one base URL
// (HttpClientManager.buildBaseUrl), for runs and tests on this machine only (it listens on 127.0.0.1,
// plain http). It knows only the accounts it is started with and refuses everything else; it makes
// no account of its own.
// Sign-in:
//  - POST /commonClient/loginPhone, headers phone and token (RegisterActivity)
//  - POST /commonClient/bindPhone, headers userId, phone and token (MoreFragment/BindPhoneDialog)
// Parameter cloud (DeviceParameterActivity, DeviceParameterListActivity, DeviceParameterReceiveCardActivity),
// screen parameter files kept in memory, for a user this sign-in answered in this run only:
//  - POST /commonClient/uploadParameter (body: the CommonParameterModel, its userId) and quickShareParameter
//    (headers userId and sharePhone), getParameterList (the user's own and those shared to the user's phone),
//    getParameterFile (header id), deleteParameters (body: JSON array of ids), shareParameter (headers id,
//    sharePhone, shareName, shareRemark)
// Every call's token must decrypt (AES/CBC, keys as in UriBaseActivity.generateToken) to "vendor;<millis>".
// As the callers expect: a success has the header responseResult: 1 (a sign-in with a CommonUserModel
// JSON body); a refusal has responseResult: 0 and a CloudResult JSON body; an unknown path gets 404.
// The app reaches it through the system property fkplayer.cloudUrl=http://127.0.0.1:<port>.
// Run: java stubs/servers/CloudStandIn.java [port [userId=phone ...]]   (phone may be empty; port 0: any free port)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudStandIn {
    /** Known accounts: userId -> phone ("" when none is bound). */
    private final Map<String, String> accounts = new LinkedHashMap<>();
    /** The user ids this sign-in answered (logged in or bound) in this run. */
    private final Set<String> signedIn = new HashSet<>();
    /** Stored parameter entries: id -> JSON object text (a CommonParameterModel). */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        CloudStandIn s = new CloudStandIn();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            s.accounts.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 18935), 0);
        server.createContext("/", s::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.out.println("cloud stand-in on 127.0.0.1:" + port + " (fkplayer.cloudUrl=http://127.0.0.1:"
                + port + "), accounts " + s.accounts);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/commonClient/")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (!validToken(header(ex, "token"))) {
                refuse(ex, "401", "invalid token");
                return;
            }
            String call = path.substring("/commonClient/".length());
            if (call.equals("loginPhone") || call.equals("bindPhone")) {
                signIn(ex, call.equals("loginPhone"));
            } else {
                cloud(ex, call);
            }
        } finally {
            ex.close();
        }
    }

    private void signIn(HttpExchange ex, boolean login) throws IOException {
        String phone = header(ex, "phone").trim();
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
                signedIn.add(owner);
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
            signedIn.add(userId);
            answer(ex, userId, phone);
        }
    }


    private void cloud(HttpExchange ex, String call) throws IOException {
        String userId = header(ex, "userId");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (userId.isEmpty() && call.equals("uploadParameter")) {
            userId = field(body, "userId");
        }
        if (!signedIn.contains(userId)) {
            refuse(ex, "401", "not signed in");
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
                send(ex, "1", "");
                break;
            }
            case "getParameterList": {
                List<String> mine = new ArrayList<>();
                String phone = accounts.get(userId);
                for (String e : parameters.values()) {
                    if (userId.equals(field(e, "userId")) || !phone.isEmpty() && phone.equals(field(e, "sharePhone"))) {
                        mine.add(e);
                    }
                }
                send(ex, "1", "[" + String.join(",", mine) + "]");
                break;
            }
            case "getParameterFile": {
                String e = parameters.get(header(ex, "id"));
                if (e == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "1", unescape(field(e, "content")));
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
                send(ex, "1", "");
                break;
            }
            case "shareParameter": {
                String e = parameters.get(header(ex, "id"));
                if (e == null) {
                    ex.sendResponseHeaders(404, -1);
                    break;
                }
                String copy = setField(e, "id", UUID.randomUUID().toString().replace("-", ""));
                copy = setField(copy, "sharePhone", header(ex, "sharePhone"));
                copy = setField(copy, "deviceName", header(ex, "shareName"));
                copy = setField(copy, "remarks", header(ex, "shareRemark"));
                parameters.put(field(copy, "id"), copy);
                send(ex, "1", "");
                break;
            }
            default:
                ex.sendResponseHeaders(404, -1);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String setField(String json, String name, String value) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|null)").matcher(json);
        if (m.find()) {
            return json.substring(0, m.start(1)) + quote(value) + json.substring(m.end(1));
        }
        String body = json.trim();
        return "{\"" + name + "\":" + quote(value) + (body.length() > 2 ? "," : "") + body.substring(1);
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\u003d", "=").replace("\\u0027", "'");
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
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
