package com.tordelia.pupolar.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The core area's parts of the stand-in server: the stats service ({@link StubStatsApi}) and the
 * web pages the app opens in its web page screen, on the same 127.0.0.1 server: the agreement and
 * policy pages under /games/NAME.html and the feedback page /feedback. A page's title and text
 * are made from its name; a name the app does not open answers 404.
 */
final class StubCoreApi {

    private static final String[] PAGES = {"privacy-policy", "user-agreement", "personalized-ad"};

    private StubCoreApi() {
    }

    static void install(StubServer server) {
        StubStatsApi.install(server);
        server.route("/games/", StubCoreApi::page);
        server.route("/feedback", StubCoreApi::feedback);
    }

    private static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/games/".length());
        if (name.endsWith(".html")) {
            name = name.substring(0, name.length() - ".html".length());
        }
        boolean english = name.endsWith("-en");
        String base = english ? name.substring(0, name.length() - 3) : name;
        for (String known : PAGES) {
            if (known.equals(base)) {
                String title = base.replace('-', ' ');
                send(exchange, 200, html(title, (english ? "English" : "Chinese") + " text of the " + title + "."));
                return;
            }
        }
        send(exchange, 404, html("not found", name));
    }

    private static void feedback(HttpExchange exchange) throws IOException {
        send(exchange, 200, html("feedback",
                "<form method=\"post\"><textarea name=\"text\"></textarea><input type=\"file\" name=\"file\" accept=\"image/*\">"
                        + "<button>send</button></form>"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange exchange, int status, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
