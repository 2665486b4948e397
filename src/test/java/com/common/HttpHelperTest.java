/*
 * Checks that HttpHelper.postJson sends a JSON body as Base64 of gzip and turns the reply back
 * into text. Before each test, a JDK HttpServer on a free loopback port handles /echo by undoing
 * that encoding. It stores the decoded request in received, adds "ok": true, and answers encoded
 * the same way; after each test it is stopped. The test waits on a latch that either callback
 * releases, then compares what the server decoded with what the callback got.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.common.util.GzipUtil;
import com.http.HttpCallback;
import com.http.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    /**
     * An AtomicReference is used because the handler writes from the server's thread while the
     * test reads on its own.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Decodes the request as the client encodes it (Base64 of gzip) and answers the same way.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the whole body before decoding, since Base64 and gzip need the
        // complete payload.
        server.createContext("/echo", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            String json = new String(GzipUtil.decompress(Base64.decode(body, Base64.NO_WRAP)), "utf-8");
            received.set(json);
            String reply;
            try {
                reply = new JSONObject(json).put("ok", true).toString();
            } catch (org.json.JSONException e) {
                // The lambda may only throw IOException, so a JSON parse failure is wrapped in
                // one.
                throw new java.io.IOException(e);
            }
            byte[] out = Base64.encode(GzipUtil.compress(reply, "utf-8"), Base64.NO_WRAP);
            // The exact byte count is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads in 1 KB chunks until read returns -1 (or 0) and returns all the bytes in order.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void postJsonSendsGzipBase64AndDecodesTheReply() throws Exception {
        // The port comes from the server, which was bound to port 0 so the system picks a free
        // one.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<HttpResponse> response = new AtomicReference<>();
        HttpHelper.getInstance().postJson(RuntimeEnvironment.getApplication(), url,
                new JSONObject().put("uid", "42"), new HttpCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        // An error also releases the latch so the test does not wait the full
                        // timeout; the response then stays null and the checks below fail.
                        done.countDown();
                    }

                    @Override
                    public void onResponse(HttpResponse resp) {
                        response.set(resp);
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The server decoded exactly the JSON that was passed, showing the request encoding
        // round-trips.
        assertEquals("{\"uid\":\"42\"}", received.get());
        assertEquals(200, response.get().statusCode);
        // In this response the statusMessage field carries the decoded reply body, which must echo
        // uid 42 plus the added ok flag.
        JSONObject reply = new JSONObject(response.get().statusMessage);
        assertEquals("42", reply.getString("uid"));
        assertTrue(reply.getBoolean("ok"));
    }
}
