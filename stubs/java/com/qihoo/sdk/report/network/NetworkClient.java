// Stand-in for the stats SDK's HTTP client (com.qihoo.sdk.report.network.NetworkClient): posts a
// JSON body and returns the HTTP status.
package com.qihoo.sdk.report.network;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkClient {
    private static int timeoutMillis = 10_000;

    public static void init(Context context) {
    }

    static void setTimeout(int millis) {
        timeoutMillis = millis;
    }

    public static int postJson(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes(StandardCharsets.UTF_8));
            os.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) > 0) {
                    // drain
                }
                in.close();
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
