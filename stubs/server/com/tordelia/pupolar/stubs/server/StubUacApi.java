package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the account centre's passport server (com.os.uac: /uc/v1/api/*), on the same 127.0.0.1 server as the game-centre stand-in.
 * Requests are POSTs of Base64(gzip(JSON)) ({"dev_info":{...}, fields...}; upload is multipart
 * with the token in the query); replies {"rtn_code", "rtn_msg", "data"} go back the same way.
 * Accounts are made on the first login: WeChat's by the open id the auth code stands for (the
 * code's text after its last '-', or the whole code), phone ones by the number. A token is valid
 * until refresh_token or logout replaces it; an unknown token gets rtn_code 20. An SMS code
 * (get_active_code) is a number from md5("sms" + phone) (smsCode), which the tests can work out.
 */
public final class StubUacApi {

    private static final long EXPIRE_SECONDS = 7 * 24 * 3600;

    private static final class Account {
        String uid, nickName = "", logoUrl = "", phone = "", wxId = "", pwd = "";
        final List<JsonObject> devices = new ArrayList<>();
    }

    private final StubServer server;
    private final Map<String, Account> byKey = new HashMap<>(); // "wx:openid" or "phone:number"
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, byte[]> logos = new HashMap<>();
    private int next = 1000;

    private StubUacApi(StubServer server) {
        this.server = server;
    }

    static void install(StubServer server) {
        StubUacApi api = new StubUacApi(server);
        server.route("/uc/v1/api/", api::handle);
        server.route("/uc/", api::page);
    }

    /**
     * The change-phone web page (WebViewActivity): /uc/changephone.html?token=.. shows a form; sent
     * back with phone and code it changes the token's account's phone and goes on to
     * /uc/success.html, else shows the form again with the error.
     */
    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String html;
        if (path.endsWith("/success.html")) {
            html = "<html><body><p>Phone changed.</p></body></html>";
        } else if (path.endsWith("/changephone.html")) {
            String error = "";
            if (query.containsKey("phone")) {
                JsonObject req = new JsonObject();
                query.forEach(req::addProperty);
                req.addProperty("active_code", query.getOrDefault("code", ""));
                JsonObject reply;
                try {
                    synchronized (this) {
                        reply = answer("change_phone", req, new byte[0]);
                    }
                } catch (Exception e) {
                    reply = result(1, String.valueOf(e));
                }
                server.record(path, req, reply);
                if (reply.get("rtn_code").getAsInt() == 0) {
                    exchange.getResponseHeaders().set("Location", "/uc/success.html");
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                error = "<p>" + reply.get("rtn_msg").getAsString() + "</p>";
            }
            html = "<html><body>" + error + "<form method=\"get\" action=\"/uc/changephone.html\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + query.getOrDefault("token", "") + "\">"
                    + "<input name=\"phone\"><input name=\"code\"><button>OK</button></form></body></html>";
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/uc/v1/api/".length());
        byte[] body = StubScratchApi.readAll(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] logo;
            synchronized (this) {
                logo = logos.get(name);
            }
            send(exchange, logo == null ? 404 : 200, logo == null ? new byte[0] : logo);
            return;
        }
        JsonObject payload = new JsonObject();
        JsonObject reply;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("token=")) {
                        payload.addProperty("token", URLDecoder.decode(pair.substring(6), "UTF-8"));
                    }
                }
                payload.addProperty("bytes", body.length);
            } else {
                payload = new JsonParser().parse(gunzip(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()))).getAsJsonObject();
            }
            synchronized (this) {
                reply = answer(name, payload, body);
            }
        } catch (Exception e) {
            reply = result(1, "bad request: " + e);
        }
        server.record(path, payload, reply);
        send(exchange, 200, Base64.getEncoder().encode(gzip(reply.toString())));
    }

    private JsonObject answer(String name, JsonObject req, byte[] body) throws Exception {
        switch (name) {
            case "auth_by_other": {
                String code = text(req, "tcode");
                if (code.isEmpty() || !"weixin".equals(text(req, "tappname"))) {
                    return result(3, "third-party auth failed");
                }
                String openId = code.substring(code.lastIndexOf('-') + 1);
                Account account = account("wx:" + openId);
                account.wxId = openId;
                if (account.nickName.isEmpty()) {
                    account.nickName = "wx_" + openId;
                }
                return login(account, req);
            }
            case "get_active_code": {
                String phone = text(req, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return result(5, "invalid phone number");
                }
                return result(0, "sent");
            }
            case "login_by_code":
            case "quick_register": {
                String phone = text(req, "phone");
                if (!text(req, "active_code").equals(smsCode(phone))) {
                    return result(6, "wrong verification code");
                }
                Account account = account("phone:" + phone);
                account.phone = phone;
                return login(account, req);
            }
            case "login": {
                Account account = byKey.get("phone:" + text(req, "account"));
                if (account == null || account.pwd.isEmpty() || !account.pwd.equals(text(req, "pwd"))) {
                    return result(7, "wrong account or password");
                }
                return login(account, req);
            }
            case "find_pwd": {
                String phone = text(req, "phone");
                Account account = byKey.get("phone:" + phone);
                if (account == null || !text(req, "active_code").equals(smsCode(phone))) {
                    return result(6, "wrong verification code");
                }
                account.pwd = text(req, "pwd");
                return result(0, "ok");
            }
            default:
                break;
        }
        Account account = byToken.get(text(req, "token"));
        if (account == null) {
            return result(20, "token invalid, please log in again");
        }
        switch (name) {
            case "get_user_info":
                return profile(account, result(0, "ok"));
            case "update_user_info": {
                String value = text(req, "value");
                if (req.has("type") && req.get("type").getAsInt() == 1) {
                    if (value.isEmpty() || value.length() > 16) {
                        return result(8, "invalid nickname");
                    }
                    account.nickName = value;
                } else {
                    account.logoUrl = value;
                }
                return profile(account, result(0, "ok"));
            }
            case "get_online_devices": {
                JsonObject reply = result(0, "ok");
                JsonArray devices = new JsonArray();
                account.devices.forEach(devices::add);
                reply.getAsJsonObject("data").add("dev_list", devices);
                return reply;
            }
            case "refresh_token":
                byToken.remove(text(req, "token"));
                return issue(account, result(0, "ok"));
            case "logout":
                byToken.remove(text(req, "token"));
                return result(0, "ok");
            case "bind_phone":
            case "change_phone": {
                String phone = text(req, "phone");
                if (!text(req, "active_code").equals(smsCode(phone))) {
                    return result(6, "wrong verification code");
                }
                if (byKey.containsKey("phone:" + phone) && byKey.get("phone:" + phone) != account) {
                    return result(9, "phone already bound");
                }
                byKey.remove("phone:" + account.phone);
                account.phone = phone;
                byKey.put("phone:" + phone, account);
                return profile(account, result(0, "ok"));
            }
            case "bind_third": {
                String code = text(req, "tcode");
                String openId = code.substring(code.lastIndexOf('-') + 1);
                if (openId.isEmpty() || byKey.containsKey("wx:" + openId)) {
                    return result(10, "WeChat account already bound");
                }
                account.wxId = openId;
                byKey.put("wx:" + openId, account);
                return profile(account, result(0, "ok"));
            }
            case "set_pwd":
                if (!account.pwd.isEmpty() && !account.pwd.equals(text(req, "old_pwd"))) {
                    return result(7, "wrong password");
                }
                account.pwd = text(req, "new_pwd");
                return result(0, "ok");
            case "check_pwd":
                return account.pwd.equals(text(req, "pwd")) ? result(0, "ok") : result(7, "wrong password");
            case "upload": {
                if (body.length == 0) {
                    return result(11, "empty file");
                }
                String file = account.uid + "-" + (next++) + ".jpg";
                logos.put(file, body);
                JsonObject reply = result(0, "ok");
                reply.getAsJsonObject("data").addProperty("logo_url", server.baseUrl() + "/uc/v1/api/" + file);
                return reply;
            }
            default:
                return result(404, "unknown api " + name);
        }
    }

    private Account account(String key) {
        Account account = byKey.get(key);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(next++);
            byKey.put(key, account);
        }
        return account;
    }

    /** A new token for the account, its profile and the device of the request. */
    private JsonObject login(Account account, JsonObject req) {
        JsonObject device = new JsonObject();
        JsonObject dev = req.has("dev_info") ? req.getAsJsonObject("dev_info") : new JsonObject();
        device.addProperty("dev_model", dev.has("model") ? dev.get("model").getAsString() : "");
        device.addProperty("login_time", System.currentTimeMillis());
        account.devices.add(device);
        return profile(account, issue(account, result(0, "ok")));
    }

    private JsonObject issue(Account account, JsonObject reply) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        reply.getAsJsonObject("data").addProperty("token", token);
        reply.getAsJsonObject("data").addProperty("expire_time", EXPIRE_SECONDS);
        return reply;
    }

    private static JsonObject profile(Account account, JsonObject reply) {
        JsonObject data = reply.getAsJsonObject("data");
        data.addProperty("uid", account.uid);
        data.addProperty("account_id", account.uid);
        data.addProperty("nick_name", account.nickName);
        data.addProperty("logo_url", account.logoUrl);
        data.addProperty("phone", account.phone);
        data.addProperty("wx_id", account.wxId);
        data.addProperty("has_pwd", account.pwd.isEmpty() ? 0 : 1);
        data.addProperty("acc_type", account.wxId.isEmpty() ? 0 : 1);
        return reply;
    }

    /** The SMS code the stand-in "sends" to a phone. */
    public static String smsCode(String phone) throws Exception {
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(("sms" + phone).getBytes(StandardCharsets.UTF_8));
        return String.format("%06d", ((md5[0] & 0xff) << 16 | (md5[1] & 0xff) << 8 | (md5[2] & 0xff)) % 1000000);
    }

    private static String text(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }

    private static JsonObject result(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn_code", code);
        reply.addProperty("rtn_msg", msg);
        reply.add("data", new JsonObject());
        return reply;
    }

    private static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(StubScratchApi.readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
