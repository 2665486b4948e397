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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the scratch-card module's server (com.qk.scratch: cards, times, system time, avatars, coins, expired cards, global config), on the same 127.0.0.1 server as the game-centre stand-in.
 * The client's scheme (HttpClient): form fields r, appId, t, sign = md5(t + r + appId) and p, the
 * URL-encoded AES text (key md5 of r, ECB/PKCS5, Base64) of the JSON payload; the reply
 * {code, msg, data} goes back URL-encoded and AES-encrypted with the same r. Each account
 * (payload accountId) is dealt the day's cards of CARDS on its first list; a card's report
 * (/api/expire/card) credits its value to the account's coins, a second report of the same card
 * (the doubled reward) credits it once more, further reports are refused.
 */
final class StubScratchApi {

    /** The day's cards: id, open time, reward type (1: prize), value, prize level, title. */
    private static final Object[][] CARDS = {
            {1, "00:00", 0, 300, 0, "5000"},
            {2, "00:00", 1, 500, 2, "20000"},
            {3, "12:00", 0, 800, 0, "8000"},
            {4, "23:59", 1, 1, 1, "50000"},
    };
    private static final int EX_RATE = 10000;
    private static final int FREE_PER_DAY = 2;
    private static final String[] NAMES = {"138****2021", "186****7788", "150****0417"};

    private final StubServer server;
    private final Map<String, Map<Integer, Integer>> reports = new HashMap<>(); // account -> card -> reports
    private final Map<String, Integer> coins = new HashMap<>();
    private final List<JsonObject> winners = new ArrayList<>();

    private StubScratchApi(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        StubScratchApi api = new StubScratchApi(server);
        for (String path : new String[]{"/api/scratch", "/api/times/card", "/api/now/systime", "/api/avatar/list",
                "/api/coin/query", "/api/expire/card", "/api/gConf"}) {
            server.route(path, api::handle);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] out;
        int status = 200;
        try {
            long r = Long.parseLong(form.get("r"));
            JsonObject payload = new JsonObject();
            JsonObject reply;
            if (!md5(form.get("t") + form.get("r") + form.get("appId")).equals(form.get("sign"))) {
                reply = result(3, "bad sign", null);
            } else {
                payload = new JsonParser().parse(aes(Cipher.DECRYPT_MODE, URLDecoder.decode(form.get("p"), "UTF-8"), r)).getAsJsonObject();
                synchronized (this) {
                    reply = answer(path, payload);
                }
            }
            server.record(path, payload, reply);
            out = URLEncoder.encode(aes(Cipher.ENCRYPT_MODE, reply.toString(), r), "UTF-8").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, JsonObject payload) {
        String account = payload.has("accountId") ? payload.get("accountId").getAsString() : "";
        Map<Integer, Integer> reported = reports.computeIfAbsent(account, k -> new HashMap<>());
        switch (path) {
            case "/api/scratch": {
                JsonArray list = new JsonArray();
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                for (Object[] card : CARDS) {
                    if (reported.containsKey(card[0])) {
                        continue;
                    }
                    JsonObject welfare = new JsonObject();
                    welfare.addProperty("id", (Integer) card[0]);
                    welfare.addProperty("title", (String) card[5]);
                    welfare.addProperty("icon", "");
                    welfare.addProperty("openTime", (String) card[1]);
                    welfare.addProperty("startTime", today + " " + card[1] + ":00");
                    welfare.addProperty("rewardType", (Integer) card[2]);
                    if ((Integer) card[2] == 1) {
                        JsonObject prize = new JsonObject();
                        prize.addProperty("quantity", (Integer) card[3]);
                        prize.addProperty("image", "");
                        prize.addProperty("level", (Integer) card[4]);
                        welfare.add("buildPrize", prize);
                    } else {
                        welfare.addProperty("coin", (Integer) card[3]);
                    }
                    list.add(welfare);
                }
                return result(0, "ok", list);
            }
            case "/api/times/card": {
                Map<String, Integer> counts = new TreeMap<>();
                for (Object[] card : CARDS) {
                    counts.merge((String) card[1], 1, Integer::sum);
                }
                JsonArray times = new JsonArray();
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    JsonObject point = new JsonObject();
                    point.addProperty("time", entry.getKey());
                    point.addProperty("count", entry.getValue());
                    times.add(point);
                }
                return result(0, "ok", times);
            }
            case "/api/now/systime":
                return result(0, "ok", new com.google.gson.JsonPrimitive(System.currentTimeMillis()));
            case "/api/avatar/list": {
                int limit = payload.has("limit") ? payload.get("limit").getAsInt() : 20;
                JsonArray avatars = new JsonArray();
                for (int i = winners.size() - 1; i >= 0 && avatars.size() < limit; i--) {
                    avatars.add(winners.get(i));
                }
                for (int i = 0; i < NAMES.length && avatars.size() < limit; i++) {
                    JsonObject seed = new JsonObject();
                    seed.addProperty("url", server.baseUrl() + "/files/avatar" + i + ".png");
                    seed.addProperty("name", NAMES[i]);
                    seed.addProperty("addToken", (i + 1) * 1000);
                    avatars.add(seed);
                }
                JsonObject data = new JsonObject();
                data.add("avatar", avatars);
                return result(0, "ok", data);
            }
            case "/api/coin/query": {
                JsonObject data = new JsonObject();
                data.addProperty("totalRemainCoin", coins.getOrDefault(account, 0));
                data.addProperty("exRate", EX_RATE);
                return result(0, "ok", data);
            }
            case "/api/expire/card": {
                int id = payload.has("expCardId") ? payload.get("expCardId").getAsInt() : -1;
                Object[] card = null;
                for (Object[] c : CARDS) {
                    if ((Integer) c[0] == id) {
                        card = c;
                    }
                }
                if (card == null) {
                    return result(1, "no such card", null);
                }
                int value = (Integer) card[3];
                if (!payload.has("expCoinCnt") || payload.get("expCoinCnt").getAsInt() != value) {
                    return result(2, "coin count does not match the card", null);
                }
                int times = reported.getOrDefault(id, 0);
                if (times >= 2) {
                    return result(4, "card already rewarded", null);
                }
                reported.put(id, times + 1);
                int total = coins.merge(account, value, Integer::sum);
                JsonObject winner = new JsonObject();
                winner.addProperty("url", server.baseUrl() + "/files/avatar" + (id % NAMES.length) + ".png");
                winner.addProperty("name", account.length() > 4 ? account.substring(0, 2) + "****" + account.substring(account.length() - 2) : account + "****");
                winner.addProperty("addToken", value);
                winners.add(winner);
                JsonObject data = new JsonObject();
                data.addProperty("totalRemainCoin", total);
                return result(0, "ok", data);
            }
            case "/api/gConf": {
                String appId = payload.has("pkg") ? payload.get("pkg").getAsString() : "scratch";
                JsonObject ad = new JsonObject();
                ad.addProperty("appId", "ad-" + appId);
                JsonArray ids = new JsonArray();
                for (String type : new String[]{"7", "8", "9"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", type);
                    item.addProperty("id", "scratch-" + type);
                    ids.add(item);
                }
                ad.add("adId", ids);
                JsonObject free = new JsonObject();
                free.addProperty("freeScrNumDay", FREE_PER_DAY);
                JsonArray global = new JsonArray();
                global.add(config("9", ad.toString()));
                global.add(config("10", free.toString()));
                JsonObject data = new JsonObject();
                data.add("global", global);
                return result(0, "ok", data);
            }
            default:
                return result(404, "unknown api " + path, null);
        }
    }

    private static JsonObject config(String type, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("value", value);
        return item;
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String aes(int mode, String text, long r) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(String.valueOf(r).getBytes(StandardCharsets.UTF_8)), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
