package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game-centre socket server (the app's own server cannot be had), for runs and
 * tests on 127.0.0.1 only. It speaks the app's frame format (SocketPacket): an 8-byte big-endian
 * header of type u16, version u16 and body length i32, then the body as CipherUtil.encrypt of the
 * UTF-8 payload. It answers login (3/1 -> 3/2 {"code":0}; with a backend, a wrong gtoken gets code
 * 1) and heartbeats (5 -> 5), and plays the battle commands (msgType 1): random match pairs two
 * players asking for the same game, or gives an AI opponent after aiDelayMillis; ready (3) starts
 * the game (4) once every human in the room is ready; relay (40 -> 41) goes to the other players;
 * room invites (21, 23 -> 22, 24; accept 26, refuse 28 -> 29; leave 25 / quit 37 -> 38) and friend
 * invites (30 -> 31, or 39 code 2 when the friend is offline; cancel 32 -> 33; accept 34; refuse
 * 35 -> 36) pass between users, and an accept starts a new room (2 to both). Other msgTypes (IM)
 * go to a handler set with {@link #setHandler}.
 *
 * <p>Use: {@code StubSocketServer s = StubSocketServer.start(0, backend);} then
 * {@code ApiUrl.setServer("127.0.0.1", httpPort, s.port())} before SocketConnectService is first loaded
 * (it copies the host and port into static finals);
 * {@code s.received()} lists every frame that arrived; {@code s.stop()} ends it.
 */
public class StubSocketServer {

    /** Handles one frame of a msgType the server does not play itself. */
    public interface Handler {
        void handle(StubSocketServer server, Session from, int code, String payload);
    }

    /** One frame as received. */
    public static class Frame {
        public final String accountId;
        public final int type;
        public final int code;
        public final String payload;

        Frame(String accountId, int type, int code, String payload) {
            this.accountId = accountId;
            this.type = type;
            this.code = code;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return accountId + " " + type + "/" + code + " " + payload;
        }
    }

    /** One connected client. */
    public class Session {
        final Socket socket;
        volatile String accountId;

        Session(Socket socket) {
            this.socket = socket;
        }

        public String getAccountId() {
            return accountId;
        }

        public void send(int type, int code, String payload) {
            byte[] frame = encode(type, code, payload);
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static class Player {
        final String accountId;
        final boolean ai;

        Player(String accountId, boolean ai) {
            this.accountId = accountId;
            this.ai = ai;
        }
    }

    static class Room {
        final String id;
        final String gameId;
        final List<Player> players = new ArrayList<>();
        final List<String> ready = new ArrayList<>();

        Room(String id, String gameId) {
            this.id = id;
            this.gameId = gameId;
        }

        Player other(String accountId) {
            for (Player p : players) {
                if (!p.accountId.equals(accountId)) {
                    return p;
                }
            }
            return null;
        }

        boolean has(String accountId) {
            for (Player p : players) {
                if (p.accountId.equals(accountId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final ServerSocket serverSocket;
    private final StubBackend backend;
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** gameId -> account waiting for a random opponent */
    private final Map<String, String> waiting = new LinkedHashMap<>();
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Frame> received = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private volatile long aiDelayMillis = 3000L;
    private volatile boolean running = true;

    private StubSocketServer(int port, StubBackend backend) throws IOException {
        this.backend = backend;
        handlers.put(2, new StubImRelay(backend));
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "StubSocketServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); backend may be null (any login is taken). */
    public static StubSocketServer start(int port, StubBackend backend) throws IOException {
        return new StubSocketServer(port, backend);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** How long a lone random-match request waits before it gets an AI opponent; < 0 never. */
    public void setAiDelayMillis(long millis) {
        this.aiDelayMillis = millis;
    }

    public void setHandler(int msgType, Handler handler) {
        handlers.put(msgType, handler);
    }

    public List<Frame> received() {
        return new ArrayList<>(received);
    }

    public boolean isOnline(String accountId) {
        return online.containsKey(accountId);
    }

    /** Pushes a frame to a logged-in account; false when it is not online. */
    public boolean push(String accountId, int type, int code, String payload) {
        Session s = online.get(accountId);
        if (s == null) {
            return false;
        }
        s.send(type, code, payload);
        return true;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
        timer.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread t = new Thread(() -> readLoop(session), "StubSocketServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Session session) {
        try {
            DataInputStream in = new DataInputStream(session.socket.getInputStream());
            while (running) {
                byte[] header = new byte[8];
                in.readFully(header);
                int type = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
                int code = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
                int length = ((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16)
                        | ((header[6] & 0xff) << 8) | (header[7] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                String payload = "";
                if (length > 0) {
                    try {
                        payload = new String(CipherUtil.decrypt(body), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        payload = "";
                    }
                }
                received.add(new Frame(session.accountId, type, code, payload));
                dispatch(session, type, code, payload);
            }
        } catch (IOException ignored) {
        } finally {
            session.close();
            sessions.remove(session);
            if (session.accountId != null) {
                online.remove(session.accountId, session);
                synchronized (waiting) {
                    waiting.values().remove(session.accountId);
                }
            }
        }
    }

    static byte[] encode(int type, int code, String payload) {
        byte[] body = new byte[0];
        if (payload != null) {
            try {
                body = CipherUtil.encrypt(payload.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        frame[2] = (byte) (code >> 8);
        frame[3] = (byte) code;
        frame[4] = (byte) (body.length >> 24);
        frame[5] = (byte) (body.length >> 16);
        frame[6] = (byte) (body.length >> 8);
        frame[7] = (byte) body.length;
        System.arraycopy(body, 0, frame, 8, body.length);
        return frame;
    }

    private void dispatch(Session session, int type, int code, String payload) {
        if (type == 3 && code == 1) {
            login(session, payload);
        } else if (type == 5) {
            session.send(5, 1, "");
        } else if (session.accountId == null) {
            // nothing but login and pulses before login
        } else if (type == 1) {
            synchronized (this) {
                battle(session, code, parse(payload));
            }
        } else {
            Handler h = handlers.get(type);
            if (h != null) {
                h.handle(this, session, code, payload);
            }
        }
    }

    private void login(Session session, String payload) {
        JsonObject o = parse(payload);
        String accountId = str(o, "accountId");
        int result = accountId.isEmpty() ? 1 : 0;
        if (result == 0 && backend != null) {
            try {
                StubBackend.User user = backend.findUser(Long.parseLong(accountId));
                if (user != null && user.getGToken() != null && !user.getGToken().equals(str(o, "gtoken"))) {
                    result = 1;
                }
            } catch (NumberFormatException e) {
                result = 1;
            }
        }
        if (result == 0) {
            session.accountId = accountId;
            Session old = online.put(accountId, session);
            if (old != null && old != session) {
                old.close();
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", result);
        session.send(3, 2, reply.toString());
    }

    private void battle(Session session, int cmd, JsonObject p) {
        String me = session.accountId;
        switch (cmd) {
            case 1:
            case 20:
                randomMatch(me, str(p, "gameId"));
                break;
            case 5:
                synchronized (waiting) {
                    waiting.remove(str(p, "gameId"), me);
                }
                break;
            case 3: {
                Room room = rooms.get(str(p, "roomId"));
                if (room != null && room.has(me)) {
                    if (!room.ready.contains(me)) {
                        room.ready.add(me);
                    }
                    boolean all = true;
                    for (Player pl : room.players) {
                        all &= pl.ai || room.ready.contains(pl.accountId);
                    }
                    if (all) {
                        for (Player pl : room.players) {
                            if (!pl.ai) {
                                push(pl.accountId, 1, 4, ok(new JsonObject()));
                            }
                        }
                    }
                }
                break;
            }
            case 40: {
                Room room = rooms.get(str(p, "roomId"));
                if (room != null) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("code", 0);
                    reply.addProperty("data", p.toString());
                    for (Player pl : room.players) {
                        if (!pl.ai && !pl.accountId.equals(me)) {
                            push(pl.accountId, 1, 41, reply.toString());
                        }
                    }
                }
                break;
            }
            case 21:
            case 23: {
                String target = resolve(me, str(p, "roomId"));
                if (target != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("roomId", roomOf(me, target));
                    data.addProperty("gameId", str(p, "gameId"));
                    data.addProperty("accountId", me);
                    push(target, 1, cmd == 21 ? 22 : 24, ok(data));
                }
                break;
            }
            case 26: {
                String inviter = resolve(me, str(p, "roomId"));
                if (inviter != null) {
                    startRoom(str(p, "gameId"), inviter, me, false);
                }
                break;
            }
            case 28: {
                String inviter = resolve(me, str(p, "roomId"));
                if (inviter != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("roomId", roomOf(me, inviter));
                    data.addProperty("accountId", me);
                    push(inviter, 1, 29, ok(data));
                }
                break;
            }
            case 25:
            case 37: {
                Room room = rooms.get(str(p, "roomId"));
                String other = room != null ? null : resolve(me, str(p, "roomId"));
                if (room == null && other != null) {
                    room = rooms.get(roomOf(me, other));
                }
                if (room != null && room.has(me)) {
                    Player left = null;
                    for (Player pl : room.players) {
                        if (pl.accountId.equals(me)) {
                            left = pl;
                        }
                    }
                    room.players.remove(left);
                    JsonObject data = new JsonObject();
                    data.addProperty("accountId", me);
                    data.addProperty("roomId", room.id);
                    for (Player pl : room.players) {
                        if (!pl.ai) {
                            push(pl.accountId, 1, 38, ok(data));
                        }
                    }
                }
                break;
            }
            case 30: {
                String friend = str(p, "friendId");
                JsonObject data = new JsonObject();
                if (isOnline(friend)) {
                    data.addProperty("gameId", str(p, "gameId"));
                    data.addProperty("friendId", me);
                    push(friend, 1, 31, ok(data));
                } else {
                    data.addProperty("friendId", friend);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("code", 2);
                    reply.add("data", data);
                    push(me, 1, 39, reply.toString());
                }
                break;
            }
            case 32:
            case 35: {
                JsonObject data = new JsonObject();
                data.addProperty("friendId", me);
                push(str(p, "friendId"), 1, cmd == 32 ? 33 : 36, ok(data));
                break;
            }
            case 34:
                startRoom(str(p, "gameId"), str(p, "friendId"), me, false);
                break;
            default:
                break;
        }
    }

    private void randomMatch(final String me, final String gameId) {
        String other;
        synchronized (waiting) {
            other = waiting.get(gameId);
            if (other != null && !other.equals(me) && isOnline(other)) {
                waiting.remove(gameId);
            } else {
                other = null;
                waiting.put(gameId, me);
            }
        }
        if (other != null) {
            startRoom(gameId, other, me, false);
            return;
        }
        long delay = aiDelayMillis;
        if (delay >= 0) {
            timer.schedule(() -> {
                boolean still;
                synchronized (waiting) {
                    still = me.equals(waiting.get(gameId));
                    if (still) {
                        waiting.remove(gameId);
                    }
                }
                if (still) {
                    synchronized (StubSocketServer.this) {
                        startRoom(gameId, me, null, true);
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens a room for a and b (or a and an AI) and sends match success (2) to the humans. */
    private Room startRoom(String gameId, String a, String b, boolean withAi) {
        Room room = new Room(String.valueOf(ids.incrementAndGet()), gameId);
        room.players.add(new Player(a, false));
        if (withAi) {
            room.players.add(new Player(String.valueOf(900000 + ids.incrementAndGet()), true));
        } else {
            room.players.add(new Player(b, false));
        }
        rooms.put(room.id, room);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", room.id);
        data.addProperty("gameId", gameId);
        JsonArray players = new JsonArray();
        for (Player pl : room.players) {
            players.add(playerJson(pl));
        }
        data.add("players", players);
        for (Player pl : room.players) {
            if (!pl.ai) {
                push(pl.accountId, 1, 2, ok(data));
            }
        }
        return room;
    }

    private JsonObject playerJson(Player pl) {
        JsonObject o = new JsonObject();
        o.addProperty("accountId", pl.accountId);
        String nick = pl.ai ? "AI-" + pl.accountId : "player" + pl.accountId;
        StubBackend.User user = null;
        if (!pl.ai && backend != null) {
            try {
                user = backend.findUser(Long.parseLong(pl.accountId));
                if (user != null && user.getNickName() != null) {
                    nick = user.getNickName();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        o.addProperty("nickName", nick);
        o.addProperty("headerImg", user != null ? user.headerImg : "");
        o.addProperty("sex", user != null ? user.sex : 1);
        o.addProperty("ai", pl.ai ? 1 : 0);
        o.addProperty("aiRank", pl.ai ? 1 : 0);
        return o;
    }

    /** The other user meant by id: another member of room id, or the account id itself. */
    private String resolve(String me, String id) {
        Room room = rooms.get(id);
        if (room != null) {
            Player other = room.other(me);
            return other == null || other.ai ? null : other.accountId;
        }
        return id == null || id.isEmpty() || id.equals(me) ? null : id;
    }

    /** The newest room that holds both accounts, or "" when there is none. */
    private String roomOf(String a, String b) {
        String found = "";
        int best = -1;
        for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
            Room room = it.next();
            if (room.has(a) && room.has(b)) {
                int n = Integer.parseInt(room.id);
                if (n > best) {
                    best = n;
                    found = room.id;
                }
            }
        }
        return found;
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        return o.toString();
    }

    private static JsonObject parse(String payload) {
        try {
            return new JsonParser().parse(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        StubSocketServer server = start(port, null);
        System.out.println("socket stand-in on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
