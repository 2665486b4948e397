package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the stats service's two endpoints, on the same 127.0.0.1 server as the game-centre
 * stand-in: the domain lookup GET /saf/service-domain/queryByMatchRule/ (answers with this server
 * for each stats service, for the package asked about) and the record upload POST /qdas/upload
 * (keeps each record of the JSON body; {@link #records(String)} lists them by kind).
 */
public final class StubStatsApi {

    static final String[] SERVICES = {"qdas_server", "qdas_encrypt", "qdas_config"};
    private static final Map<StubServer, StubStatsApi> INSTALLED = new WeakHashMap<>();

    private final StubServer server;
    private final List<JsonObject> records = new ArrayList<>();
    private final List<String> lookups = new ArrayList<>();

    private StubStatsApi(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        StubStatsApi api = new StubStatsApi(server);
        synchronized (INSTALLED) {
            INSTALLED.put(server, api);
        }
        server.route("/saf/service-domain/queryByMatchRule/", api::lookup);
        server.route("/qdas/upload", api::upload);
    }

    /** The stats side of a started server. */
    public static StubStatsApi of(StubServer server) {
        synchronized (INSTALLED) {
            return INSTALLED.get(server);
        }
    }

    /** Records uploaded so far whose kind (session, page, event, error...) is the given one; null gives all. */
    public List<JsonObject> records(String kind) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (records) {
            for (JsonObject record : records) {
                if (kind == null || (record.has("kind") && kind.equals(record.get("kind").getAsString()))) {
                    result.add(record);
                }
            }
        }
        return result;
    }

    /** The package names the domain lookup was asked for, oldest first. */
    public List<String> lookups() {
        synchronized (lookups) {
            return new ArrayList<>(lookups);
        }
    }

    private void lookup(HttpExchange exchange) throws IOException {
        String pkg = query(exchange.getRequestURI().getRawQuery(), "pkg");
        JsonObject reply = new JsonObject();
        if (pkg == null || pkg.isEmpty()) {
            reply.addProperty("errorCode", "1");
        } else {
            synchronized (lookups) {
                lookups.add(pkg);
            }
            reply.addProperty("errorCode", "0");
            JsonArray domains = new JsonArray();
            for (String service : SERVICES) {
                JsonObject domain = new JsonObject();
                domain.addProperty("serviceName", service);
                domain.addProperty("domain", server.baseUrl());
                domains.add(domain);
            }
            reply.add("domains", domains);
        }
        send(exchange, 200, reply);
    }

    private void upload(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            JsonObject body = new JsonParser().parse(readAll(exchange.getRequestBody())).getAsJsonObject();
            JsonArray batch = body.getAsJsonArray("records");
            synchronized (records) {
                for (JsonElement record : batch) {
                    records.add(record.getAsJsonObject());
                }
            }
            reply.addProperty("errno", 0);
            reply.addProperty("count", batch.size());
        } catch (RuntimeException e) {
            status = 400;
            reply.addProperty("errno", 1);
            reply.addProperty("msg", String.valueOf(e));
        }
        send(exchange, status, reply);
    }

    private static String query(String raw, String name) throws IOException {
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
