/*
 * Static HTTP helpers that share one OkHttp client. post and postAsync enqueue the call and report
 * through HttpCallback. getObject, request and requestObject block in execute, which adds query
 * params, switches to a JSON POST when a body is given and turns a non-2xx answer into
 * IOException. The Object variants parse the text with Gson and answer null on any failure.
 * buildHeaders and newRequestId only produce values; they send nothing themselves.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.log.LogFacade;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client over OkHttp. Async calls report on OkHttp's threads; the blocking ones
 * must run off the main thread.
 */
public class HttpHelper {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client lets OkHttp pool connections and threads across all requests; these timeouts
     * apply to every call made here.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Hex of the current millis, a dash, then hex of a random int, e.g. "18c2f3a4b10-5f3e2a1".
     */
    public static String newRequestId() {
        // nextInt(Integer.MAX_VALUE) is never negative, so the part after the dash has no minus
        // sign.
        return Long.toHexString(System.currentTimeMillis()) + "-" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
    }

    /**
     * Headers that tie a request to its content: the app id and an MD5 signature of the given
     * text (the request body or its id).
     */
    public static Map<String, String> buildHeaders(String content) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Id", AppConfig2.getAppId());
        // A null text is signed as the empty string, so md5 never gets null.
        headers.put("X-Request-Sign", md5(content == null ? "" : content));
        return headers;
    }

    public static void post(String url, Map<String, String> headers, RequestBody body, final HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        addHeaders(builder, headers);
        enqueue(builder.build(), callback);
    }

    public static void postAsync(String url, RequestBody body, HttpCallback callback) {
        post(url, null, body, callback);
    }

    /**
     * Blocking GET with the params as query, parsed by Gson; null when the call or parse fails.
     */
    public static <T> T getObject(String url, Map<String, Object> params, Class<T> clazz) {
        try {
            String response = execute(url, null, params, null);
            // A Gson parse error is caught below as well, so a malformed body also gives null.
            return response == null ? null : new Gson().fromJson(response, clazz);
        } catch (Exception e) {
            LogFacade.info("gamesdk_http", "getObject failed " + url, e);
            return null;
        }
    }

    /**
     * Blocking request: GET when body is null, else a JSON POST. Returns the body text, and throws
     * on a network error or a non-2xx answer.
     */
    public static String request(String url, Map<String, String> headers, String body) throws IOException {
        return execute(url, headers, null, body);
    }

    public static <T> T requestObject(String url, Map<String, String> headers, Map<String, Object> params, String body, Class<T> clazz) {
        try {
            String response = execute(url, headers, params, body);
            return response == null ? null : new Gson().fromJson(response, clazz);
        } catch (Exception e) {
            // Errors are logged at info level and swallowed here, while request passes them on to
            // its caller.
            LogFacade.info("gamesdk_http", "requestObject failed " + url, e);
            return null;
        }
    }

    private static String execute(String url, Map<String, String> headers, Map<String, Object> params, String body) throws IOException {
        // HttpUrl.parse answers null for a malformed URL or a scheme other than http or https;
        // that is reported as an IOException, like a network error.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("invalid url " + url);
        }
        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        // Without a body the builder stays a GET.
        if (body != null) {
            builder.post(RequestBody.create(JSON_MEDIA_TYPE, body));
        }
        addHeaders(builder, headers);
        // try-with-resources closes the response, which frees the connection even when the status
        // check throws.
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code() + " for " + url);
            }
            // string() reads the whole body into memory; a missing body becomes "", so success
            // always yields text.
            return response.body() != null ? response.body().string() : "";
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value for the same name instead of adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback is allowed, and every branch checks it before calling.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // OkHttp hands a non-2xx status to onResponse, not onFailure, so here it
                    // becomes an IOException that carries the code.
                    if (!response.isSuccessful()) {
                        if (callback != null) {
                            callback.onFailure(new IOException("http " + response.code()));
                        }
                        return;
                    }
                    String text = response.body() != null ? response.body().string() : "";
                    if (callback != null) {
                        callback.onSuccess(text);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                } finally {
                    // Closes the response on every path, the early return included.
                    response.close();
                }
            }
        });
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, giving 32
                // characters; any exception makes the whole result "".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * onFailure gets an IOException for a network error or a non-2xx code, or whatever was thrown
     * while the body was read or onSuccess ran.
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }
}
