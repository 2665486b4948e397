package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.model.network.crypto.sign.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game-centre backend (the app's own server cannot be had), for runs and tests on
 * 127.0.0.1 only. It answers every HTTP endpoint of ApiUrl in the client's envelope: a POST whose
 * form fields (or multipart parts beside a "file" part) are r, appId, t, sign, p and, for channel
 * records, m. sign is checked with the client's SignatureUtil; p is the URL-encoded text of
 * CipherUtil.encrypt(json, r) and is opened with CipherUtil.decrypt. The reply {code, msg, data}
 * goes back as URL-encoded CipherUtil.encrypt(reply, r). GET /files/... serves game icons, zipped
 * H5 packages and uploaded files. What the answers hold is worked out by {@link StubBackend}.
 *
 * <p>Use: {@code StubServer server = StubServer.start(0);} then
 * {@code ApiUrl.setServer("127.0.0.1", server.port());}; {@code server.received(ApiUrl.LOGIN_ALT)}
 * lists the requests that reached an endpoint; {@code server.stop()} ends it. From a shell:
 * {@code java ... com.tordelia.pupolar.stubs.server.StubServer [port]} (default 18080, the app's
 * default). The data folder is the system property "pupolar.stub.data", else stubs/server/data
 * found upwards from the working folder.
 */
public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubBackend backend;
    private final List<Request> requests = new ArrayList<>();
    /** Port of the last server started in this process. */
    private static int lastPort;

    /**
     * One API request as received: its path, the decrypted payload (common fields and request
     * fields together) and the reply sent.
     */
    public static class Request {
        public final String path;
        public final JsonObject payload;
        public final JsonObject reply;

        Request(String path, JsonObject payload, JsonObject reply) {
            this.path = path;
            this.payload = payload;
            this.reply = reply;
        }

        @Override
        public String toString() {
            return path + " " + payload + " -> " + reply;
        }
    }

    private StubServer(int port, File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend = new StubBackend(dataDir, "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
    }

    /**
     * Starts on 127.0.0.1:port; 0 takes a free port, the last server's port of this process when
     * it is free (see {@link #port()}).
     */
    public static StubServer start(int port) throws IOException {
        StubServer stub = null;
        if (port == 0 && lastPort > 0) {
            // the app keeps server addresses in process-wide singletons (notices, icons); a later
            // server of the same process answers on the same address when it is free
            try {
                stub = new StubServer(lastPort, findDataDir());
            } catch (IOException busy) {
                stub = null;
            }
        }
        if (stub == null) {
            stub = new StubServer(port, findDataDir());
        }
        lastPort = stub.port();
        // the bundled modules' own servers, under their own paths
        StubCmGameApi.install(stub);
        StubCoreApi.install(stub);
        StubScratchApi.install(stub);
        StubUacApi.install(stub);
        stub.server.start();
        return stub;
    }

    /** Answers requests under the path prefix with the handler (a longer prefix wins). */
    public void route(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public StubBackend backend() {
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Same as {@link #port()}. */
    public int getPort() {
        return port();
    }

    /**
     * Requests received so far whose path ends with the given one ("/api/account/visitor",
     * "account/visitor") or with the path of a full URL (ApiUrl.LOGIN_ALT), oldest first; null
     * gives all.
     */
    public List<Request> received(String path) {
        String wanted = path != null && path.startsWith("http") ? URI.create(path).getPath() : path;
        List<Request> result = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (wanted == null || request.path.endsWith(wanted)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    /** Same as {@link #received(String)}. */
    public List<Request> getRequests(String path) {
        return received(path);
    }

    /** Records a request answered by a module's own route (see {@link #route}), for received(). */
    void record(String path, JsonObject payload, JsonObject reply) {
        synchronized (requests) {
            requests.add(new Request(path, payload, reply));
        }
    }

    static File findDataDir() {
        String configured = System.getProperty("pupolar.stub.data");
        if (configured != null) {
            return new File(configured);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return new File("stubs/server/data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                sendFile(exchange, path);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<>();
            StubBackend.Upload upload = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, contentType, fields);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            long r = Long.parseLong(fields.get("r"));
            JsonObject payload = new JsonObject();
            JsonObject reply;
            if (!SignatureUtil.sign(fields.get("t"), fields.get("r"), fields.get("appId")).equals(fields.get("sign"))) {
                reply = StubBackend.result(401, "bad sign");
            } else {
                payload = openPayload(fields, r);
                reply = backend.handle(path, payload, upload);
            }
            synchronized (requests) {
                requests.add(new Request(path, payload, reply));
            }
            String text = URLEncoder.encode(CipherUtil.encrypt(reply.toString(), r), "UTF-8");
            send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * p arrives URL-encoded once more than the form encoding. With "m" (channel records) the
     * payload is under a random key that the app wraps with its embedded RSA public key; its
     * private half cannot be had, so such a payload is kept as {"undecryptable": true, "m": ...}.
     */
    private static JsonObject openPayload(Map<String, String> fields, long r) {
        JsonObject unreadable = new JsonObject();
        unreadable.addProperty("undecryptable", true);
        String p = fields.get("p");
        if (fields.containsKey("m")) {
            unreadable.addProperty("m", fields.get("m"));
            return unreadable;
        }
        try {
            return new JsonParser().parse(CipherUtil.decrypt(URLDecoder.decode(p, "UTF-8"), r)).getAsJsonObject();
        } catch (Exception e) {
            return unreadable;
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = path.startsWith("/files/") ? backend.readFile(path.substring("/files/".length())) : null;
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".html") ? "text/html" : "application/octet-stream";
        // "Range: bytes=from-to" (a resumed download): 206 with that part, the end clamped to the file
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 0) {
            String[] ends = range.substring("bytes=".length()).split("-", 2);
            int from = Integer.parseInt(ends[0].trim());
            int to = ends[1].trim().isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(ends[1].trim()), data.length - 1);
            if (from < data.length && from <= to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(exchange, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(exchange, 200, type, data);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * multipart/form-data: parts split on "--boundary", each part's headers end at a blank line.
     * Text parts go into fields; the part with a filename is returned.
     */
    private static StubBackend.Upload parseMultipart(byte[] body, String contentType, Map<String, String> fields) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        StubBackend.Upload upload = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // CRLF after the delimiter, or "--" at the end
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blankLine, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))]; // CRLF before the next delimiter
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                upload = new StubBackend.Upload(fileName, content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return upload;
    }

    private static String headerParam(String headers, String key) {
        for (String marker : new String[]{" " + key + "=\"", ";" + key + "=\""}) {
            int i = headers.indexOf(marker);
            if (i >= 0) {
                int end = headers.indexOf('"', i + marker.length());
                return end < 0 ? null : headers.substring(i + marker.length(), end);
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pupolar.server.port", 18080);
        StubServer stub = start(port);
        System.out.println("stub server on " + stub.baseUrl() + ", data " + findDataDir().getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }
}
