package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the IM part of the game-centre socket server (msgType 2), for runs and tests on
 * 127.0.0.1 only. A message the app sends (code 1, payload {msgId, from, type, content|suffix, to})
 * is refused with code 3 {"data":{msgId, reason}} when the receiver has blocked the sender (reason
 * 1) or the sender has blocked the receiver (reason 2); otherwise it is pushed to the receiver when
 * online (code 2 {"data":{sender, from, msgId, type, nickname, content, time}}), or queued in the
 * backend's offline inbox for the next HTTP pull, and the sender gets the receipt code 4
 * {"data":{msgId}}.
 */
public class StubImRelay implements StubSocketServer.Handler {
    private final StubBackend backend;

    public StubImRelay(StubBackend backend) {
        this.backend = backend;
    }

    @Override
    public void handle(StubSocketServer server, StubSocketServer.Session from, int code, String payload) {
        if (code != 1) {
            return;
        }
        JsonObject p = new JsonParser().parse(payload).getAsJsonObject();
        String msgId = p.has("msgId") ? p.get("msgId").getAsString() : "";
        long sender = Long.parseLong(from.getAccountId());
        long to = p.has("to") ? p.get("to").getAsLong() : 0;
        int type = p.has("type") ? p.get("type").getAsInt() : 0;
        String content = p.has("content") ? p.get("content").getAsString() : "";
        StubBackend.User me = backend == null ? null : backend.findUser(sender);
        StubBackend.User target = backend == null ? null : backend.findUser(to);
        JsonObject data = new JsonObject();
        data.addProperty("msgId", msgId);
        int reason = target != null && target.blocked.containsKey(sender) ? 1 : me != null && me.blocked.containsKey(to) ? 2 : 0;
        if (reason != 0) {
            data.addProperty("reason", reason);
            from.send(2, 3, wrap(data));
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("sender", sender);
        message.addProperty("from", 1);
        message.addProperty("msgId", msgId);
        message.addProperty("type", type);
        message.addProperty("nickname", me != null ? me.getNickName() : "");
        message.addProperty("content", content);
        message.addProperty("time", System.currentTimeMillis());
        if (!server.push(String.valueOf(to), 2, 2, wrap(message)) && backend != null) {
            backend.queueMessage(sender, to, type, content);
        }
        from.send(2, 4, wrap(data));
    }

    private static String wrap(JsonObject data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o.toString();
    }
}
