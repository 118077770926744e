// Stand-in for the weather and air-quality host the weather object asks (weather-api.example:18935,
// GET /api/getWeather and /api/getAirQuality with a cityName parameter), for runs and tests on this
// machine only (it listens on 127.0.0.1). Like the real host it answers {"content": "<JSON text>"},
// where the text carries resultcode "200", error_code "0" and a result: for weather the current
// humidity ("sk"), today's city and advice indexes ("today") and a five-day forecast ("future":
// date yyyyMMdd, temperature, weather, wind); for air quality [{"citynow": {"AQI", "quality"}}].
// The values are made up but fixed for a given city (a "sub;city" name uses the city); an empty
// city gets resultcode "202".
// Run: java stubs/weather/WeatherHostStandIn.java <port>   (or call start() from a test); the app
// reaches it with -Dfkplayer.weatherUrl=http://127.0.0.1:<port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class WeatherHostStandIn {
    private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "中雨", "阵雨", "雷阵雨", "小雪"};
    private static final String[] WINDS = {"北风3-4级", "南风微风", "东风2级", "西北风4-5级"};
    private static final String[] QUALITIES = {"优", "良", "轻度污染", "中度污染"};

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18936;
        new WeatherHostStandIn().start(port);
        System.out.println("weather host stand-in on 127.0.0.1:" + port);
    }

    public WeatherHostStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String city = city(ex.getRequestURI().getRawQuery());
            String content;
            if (path.equals("/api/getWeather")) {
                content = city.isEmpty() ? failure() : weather(city);
            } else if (path.equals("/api/getAirQuality")) {
                content = city.isEmpty() ? failure() : airQuality(city);
            } else {
                send(ex, 404, "");
                return;
            }
            send(ex, 200, "{\"code\":\"0\",\"message\":\"ok\",\"content\":" + quote(content) + "}");
        } finally {
            ex.close();
        }
    }

    private static String city(String query) {
        if (query == null) return "";
        for (String part : query.split("&")) {
            if (part.startsWith("cityName=")) {
                String name = URLDecoder.decode(part.substring("cityName=".length()), StandardCharsets.UTF_8).trim();
                int i = name.lastIndexOf(';');
                return i >= 0 ? name.substring(i + 1).trim() : name;
            }
        }
        return "";
    }

    private static String failure() {
        return "{\"resultcode\":\"202\",\"reason\":\"city not found\",\"error_code\":\"207301\",\"result\":null}";
    }

    private static int seed(String city) {
        return Math.abs(city.hashCode());
    }

    private static String weather(String city) {
        int s = seed(city);
        StringBuilder future = new StringBuilder();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 5; i++) {
            int low = 5 + (s + i * 3) % 15;
            if (i > 0) future.append(',');
            future.append("{\"date\":\"").append(day.plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE))
                    .append("\",\"temperature\":\"").append(low).append("℃~").append(low + 8).append("℃")
                    .append("\",\"weather\":\"").append(WEATHERS[(s + i) % WEATHERS.length])
                    .append("\",\"wind\":\"").append(WINDS[(s + i) % WINDS.length]).append("\"}");
        }
        return "{\"resultcode\":\"200\",\"reason\":\"successed!\",\"error_code\":\"0\",\"result\":{"
                + "\"sk\":{\"temp\":\"" + (10 + s % 15) + "\",\"humidity\":\"" + (30 + s % 60) + "%\"},"
                + "\"today\":{\"city\":" + quote(city) + ",\"temperature\":\"" + (5 + s % 15) + "℃~" + (13 + s % 15) + "℃\","
                + "\"weather\":\"" + WEATHERS[s % WEATHERS.length] + "\",\"dressing_index\":\"舒适\","
                + "\"dressing_advice\":\"建议着长袖衣服\",\"uv_index\":\"中等\",\"wash_index\":\"较适宜\","
                + "\"travel_index\":\"适宜\",\"exercise_index\":\"适宜\"},"
                + "\"future\":[" + future + "]}}";
    }

    private static String airQuality(String city) {
        int s = seed(city);
        int aqi = 20 + s % 180;
        return "{\"resultcode\":\"200\",\"reason\":\"SUCCESSED!\",\"error_code\":\"0\",\"result\":[{\"citynow\":{"
                + "\"city\":" + quote(city) + ",\"AQI\":\"" + aqi + "\",\"quality\":\"" + QUALITIES[Math.min(aqi / 50, 3)] + "\"}}]}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
