/*
 * A shared helper that sends GET, JSON POST and multipart POST requests through a shared executor
 * and turns the executor's callback into the caller's callback. Each call builds an HttpConfig
 * from the context and enqueues the request. On a successful response it reads the whole body from
 * resp.stream into memory and stores it as text in resp.statusMessage before calling onResponse. A
 * JSON body can be gzip-compressed and then Base64-encoded, and handleResponse reverses this in
 * the opposite order. A null response becomes a synthetic error response, and non-success
 * responses are passed on unread.
 */
package com.common;

import android.content.Context;
import android.util.Base64;

import com.common.util.GzipUtil;
import com.http.HttpCallback;
import com.http.HttpConfig;
import com.http.HttpExecutor;
import com.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {

    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static HttpHelper instance;

    public static HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * When readInputStream is false, the callback gets the response with its stream unread, and
     * the caller must consume it.
     */
    public void get(Context context, String url, final boolean readInputStream, final HttpCallback callback) {
        try {
            HttpConfig config = new HttpConfig(context);
            config.asGet();

            // A GET sends no body, hence the null payload.
            HttpExecutor.getInstance().enqueue(url, config, null, new HttpCallback() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(throwable);
                    }
                }

                @Override
                public void onResponse(HttpResponse resp) throws Throwable {
                    if (null == resp) {
                        // A null response is delivered through onResponse as a synthetic response
                        // with code -1001, not through onError.
                        HttpResponse errorResponse = new HttpResponse(-1001, "resp is null");
                        callback.onResponse(errorResponse);
                        return;
                    }
                    //结果
                    if (!resp.isSuccess()) {
                        // Non-success responses go straight to the caller without their body being
                        // read.
                        callback.onResponse(resp);
                        return;
                    }
                    if (!readInputStream) {
                        callback.onResponse(resp);
                        return;
                    }

                    // Reads in 1 KB chunks until read returns -1; for example, a 2500-byte body
                    // arrives as 1024, 1024 and 452 bytes.
                    byte[] b = new byte[1024];//1k buffer
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    try {
                        int len = -1;
                        while (-1 != (len = resp.stream.read(b))) {
                            outputStream.write(b, 0, len);
                            outputStream.flush();
                        }

                        resp.stream.close();

                    } catch (Throwable e) {
                        try {
                            resp.stream.close();
                        } catch (Throwable ignored) {
                        }
                        if (callback != null) {
                            callback.onError(e);
                        }
                        throw new Throwable(e);
                    }

                    // The body is decoded with the platform default charset, and callers read it
                    // from statusMessage.
                    resp.statusMessage = outputStream.toString();

                    try {
                        outputStream.close();
                        // Exceptions thrown by the caller's own onResponse are reported to the
                        // same callback's onError and then rethrown.
                        callback.onResponse(resp);
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                        throw new Throwable(e);
                    }
                }
            });

        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        }

    }

    /**
     * 内部使用gzip压缩和base64编码
     * @param context
     * @param url
     * @param body
     * @param callback
     */
    public void postJson(Context context, String url, JSONObject body, HttpCallback callback) {
        // Both gzip and Base64 are turned on, so the server must send its response back in the
        // same form for handleResponse to decode it.
        postJson(context, url, body, true, true, callback);
    }

    /**
     * 自定义是否使用gzip压缩和base64编码
     * @param context
     * @param url
     * @param body
     * @param useGzip
     * @param useBase64
     * @param callback
     */
    public void postJson(Context context, String url, JSONObject body, final boolean useGzip, final boolean useBase64, final HttpCallback callback) {
        try {
            HttpConfig config = new HttpConfig(context);
            config.asJson();

            String jsonStr = body.toString();
            byte[] temp = null;
            if (useGzip) {
                // Gzip compresses the UTF-8 bytes of the JSON text.
                temp = GzipUtil.compress(jsonStr, "utf-8");
            } else {
                // Without gzip, the bytes use the platform default charset.
                temp = jsonStr.getBytes();
            }
            byte[] encoded = temp;
            // Base64 is applied after gzip, so with both flags the body is Base64 text of
            // compressed bytes; NO_WRAP leaves out line breaks.
            if (useBase64) {
                // Define the raw bytes
                byte[] rawBytes = temp;

                // Encode the raw bytes without line wraps
                encoded = Base64.encode(rawBytes, Base64.NO_WRAP);
            }

            HttpExecutor.getInstance().enqueue(url, config, encoded, new HttpCallback() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(throwable);
                    }
                }

                @Override
                public void onResponse(final HttpResponse resp) throws Throwable {
                    handleResponse(resp, useGzip, useBase64, callback);
                }
            });

        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Files and form fields travel in the config with a null body; useGzip and useBase64 affect
     * only how the response is decoded. Setup is not inside a try block, so an exception here
     * reaches the caller directly, not onError.
     */
    public void postForm(Context context, String url, Map<String, String> formElements, Map<String, String> imagePartData, final boolean useGzip, final boolean useBase64, final HttpCallback callback) {

        HttpConfig config = new HttpConfig(context);
        config.asMultipart();
        config.setFiles(imagePartData);
        config.setFormFields(formElements);

        HttpExecutor.getInstance().enqueue(url, config, null, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onResponse(HttpResponse resp) {
                handleResponse(resp, useGzip, useBase64, callback);
            }
        });
    }

    /**
     * Shared decoding for both POST methods. The outer catch reports any failure to onError and
     * lets nothing propagate to the executor.
     */
    private void handleResponse(HttpResponse resp, boolean useGzip, boolean useBase64, final HttpCallback callback) {
        try {
            if (null == resp) {
                HttpResponse errorResponse = new HttpResponse(-1001, "resp is null");
                callback.onResponse(errorResponse);
                return;
            }
            //结果
            if (!resp.isSuccess()) {
                callback.onResponse(resp);
                return;
            }

            byte[] b = new byte[1024];//1k buffer
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                int len = -1;
                while (-1 != (len = resp.stream.read(b))) {
                    outputStream.write(b, 0, len);
                    outputStream.flush();
                }

                resp.stream.close();

            } catch (Throwable e) {
                try {
                    resp.stream.close();
                } catch (Throwable ignored) {
                }
                if (callback != null) {
                    callback.onError(e);
                }
                throw new Throwable(e);
            }

            // Decoding reverses the request encoding: Base64 first, then gunzip. The flags must
            // match what the server sent, or decoding throws and ends in onError.
            byte[] temp = outputStream.toByteArray();
            byte[] decoded = temp;
            if (useBase64) {
                decoded = Base64.decode(temp, Base64.NO_WRAP);
            }
            if (useGzip) {
                decoded = GzipUtil.decompress(decoded);
            }

            // The decoded bytes become text with the platform default charset.
            resp.statusMessage = new String(decoded);

            try {
                outputStream.close();
                callback.onResponse(resp);
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
                throw new Throwable(e);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
