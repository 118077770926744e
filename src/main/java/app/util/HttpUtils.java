/*
 * Performs a blocking HTTP GET with OkHttp and returns the response body as text, or an empty
 * string when the call throws IOException. The request is built from url alone, and each call
 * creates its own client.
 */
package app.util;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpUtils {
    public static String httpGet(String host, String url, Context context) {
        String s = "";
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        String responseData;
        final Call call = client.newCall(request);

        try {
            Response response = call.execute();
            if (response != null) {
                responseData = response.body().string();
                return responseData;
            }
        } catch (IOException e) {
        }

        return s;
    }
}
