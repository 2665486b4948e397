package com.tordelia.pupolar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * State and answers of the stand-in backend (see {@link StubServer}). Seed data comes from the
 * data folder: games.json (games, home groups, banners, per-game ad ids), users.json (seed
 * accounts, their game records, friendships, friend requests), config.json (global config, ad
 * config, notices, battle emojis), welfare.json (tasks, sign-in coins, withdrawal options) and
 * files/ (icons, zipped H5 games). "{base}" in them stands for the server's own address.
 * Everything the app sends afterwards (logins, profile edits, played games and scores, friend
 * requests, sign-ins, task claims, withdrawals, uploads) changes the state in memory that later
 * answers are computed from. Each answer has the shape the app's parsers read
 * (ServerResultParser and the Gson beans). Endpoints are keyed by the paths of the client's own
 * ApiUrl constants, so the two always agree.
 */
public class StubBackend {

    /** The account that answers messages sent over HTTP. */
    public static final long SYSTEM_ACCOUNT = 999999L;
    /** Sign days are listed as ids SIGN_TASK_ID + 1..7, apart from the welfare task ids. */
    static final int SIGN_TASK_ID = 100;

    /** One endpoint: u is the caller (null unless accountId and gToken of the payload match). */
    private interface Api {
        JsonObject answer(User u, JsonObject p, Upload upload) throws IOException;
    }

    /** A multipart file part. */
    public static class Upload {
        final String fileName;
        final byte[] data;

        public Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A player's record in one game. */
    static class Record {
        int score;
        int totalCount;
        int winCount;
        long updatedAt;
    }

    /** One account with its profile, games, friends and welfare state. */
    public static class User {
        long accountId;
        int platform;
        String openId;
        String gToken;
        /** the WeChat token the account last logged in with, and one that has run out */
        String token;
        String expiredToken;
        String nickName;
        String headerImg;
        int sex;
        int age;
        int constellation;
        String birthday = "";
        String address = "";
        int like;
        String personSign = "";
        String personVoice = "";
        final List<String> headerBanner = new ArrayList<>();
        double longitude;
        double latitude;
        final Map<String, Record> records = new LinkedHashMap<>();
        final Set<String> removedGames = new HashSet<>();
        final Set<Long> friends = new LinkedHashSet<>();
        /** applicant -> time of the request */
        final Map<Long, Long> applies = new LinkedHashMap<>();
        /** blocked account -> time */
        final Map<Long, Long> blocked = new LinkedHashMap<>();
        final List<JsonObject> inbox = new ArrayList<>();
        int coins;
        int todayCoin;
        long todayCoinDay;
        /** epoch days signed in, and the first day of the current 7-day cycle */
        final Set<Long> signDays = new TreeSet<>();
        long cycleStart = -1;
        /** made-up epoch day -> the epoch day it was made up on */
        final Map<Long, Long> madeUp = new HashMap<>();
        /** epoch days whose sign-in reward was doubled through the reward video */
        final Set<Long> signDoubled = new HashSet<>();
        final Map<Integer, Integer> taskProgress = new HashMap<>();
        final Set<Integer> taskPaid = new HashSet<>();
        final Set<Integer> taskDoubled = new HashSet<>();
        final List<JsonObject> withdraws = new ArrayList<>();

        public long getAccountId() {
            return accountId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getGToken() {
            return gToken;
        }

        public int getCoins() {
            return coins;
        }

        public boolean isFriend(long other) {
            return friends.contains(other);
        }

        public boolean hasApplyFrom(long other) {
            return applies.containsKey(other);
        }
    }

    private final File dataDir;
    private final File uploadDir;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, JsonObject> games = new LinkedHashMap<>();
    private final JsonObject gameData;
    private final JsonObject config;
    private final JsonObject welfare;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> identities = new HashMap<>();
    /** seed friend requests sent to every account created later */
    private final List<Long> seedApplicants = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private long nextAccountId;
    private int uploadCount;

    StubBackend(File dataDir, String base) throws IOException {
        this.dataDir = dataDir;
        this.base = base;
        uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        gameData = readJson("games.json");
        config = readJson("config.json");
        welfare = readJson("welfare.json");
        for (JsonElement e : array(gameData, "games")) {
            games.put(str(e.getAsJsonObject(), "gameId"), e.getAsJsonObject());
        }
        JsonObject seed = readJson("users.json");
        nextAccountId = longOf(seed, "firstNewAccountId");
        for (JsonElement e : array(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(longOf(o, "accountId"), integer(o, "platform"), str(o, "openId"), o);
            u.like = integer(o, "like");
            u.longitude = dbl(o, "longitude");
            u.latitude = dbl(o, "latitude");
            for (Map.Entry<String, JsonElement> g : o.getAsJsonObject("games").entrySet()) {
                JsonObject r = g.getValue().getAsJsonObject();
                Record record = new Record();
                record.score = integer(r, "score");
                record.totalCount = integer(r, "totalCount");
                record.winCount = integer(r, "winCount");
                record.updatedAt = longOf(r, "updatedAt");
                u.records.put(g.getKey(), record);
            }
        }
        for (JsonElement e : array(seed, "friends")) {
            makeFriends(e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong());
        }
        // [applicant, target]; target 0 means every account created later
        for (JsonElement e : array(seed, "applies")) {
            long applicant = e.getAsJsonArray().get(0).getAsLong();
            long target = e.getAsJsonArray().get(1).getAsLong();
            if (target == 0) {
                seedApplicants.add(applicant);
            } else {
                users.get(target).applies.put(applicant, System.currentTimeMillis());
            }
        }
        routes();
    }

    private void routes() {
        route(ApiUrl.LOGIN, false, (u, p, f) -> login(p, false));
        route(ApiUrl.LOGIN_ALT, false, (u, p, f) -> login(p, true));
        route(ApiUrl.ACCOUNT_UPDATE, true, (u, p, f) -> updateAccount(u, p));
        route(ApiUrl.UPLOAD_LOG, false, (u, p, f) -> upload(p, f));

        route(ApiUrl.MY_GAMES, false, this::myGames);
        route(ApiUrl.TALENT_GAMES, false, (u, p, f) -> talentGames());
        route(ApiUrl.RECOMMEND_GAMES, true, (u, p, f) -> deleteMyGames(u, p));
        route(ApiUrl.TARGET_PAGE_URL, false, (u, p, f) -> gamePage(integer(p, "target") == 3 ? "bannerGroup" : "banners", p));
        route(ApiUrl.PAGE_WITH_LIMIT_URL, false, (u, p, f) -> gamePage("home", p));
        route(ApiUrl.GAME_RANKING_URL, false, (u, p, f) -> ranking(u, p));
        route(ApiUrl.GAME_TA_ID_URL, false, (u, p, f) -> match(p));
        route(ApiUrl.UPLOAD_GAME_DATA_URL, false, (u, p, f) -> gameData(u, p));
        route(ApiUrl.GAME_INFO_URL, true, (u, p, f) -> ok(obj("token", CipherUtil.hash(u.accountId + ":" + str(p, "gameId") + ":" + u.gToken))));
        route(ApiUrl.RANK_TOP_URL, false, (u, p, f) -> rankTop(p));

        route(ApiUrl.GLOBAL_CONFIG_URL, false, (u, p, f) -> ok(obj("global", array(config, "global"), "download", array(config, "download"))));
        route(ApiUrl.WALLET_INFO_URL, false, (u, p, f) -> ok(config.get("ad")));
        route(ApiUrl.NOTICE_URL, false, (u, p, f) -> ok(array(config, "notices")));

        route(ApiUrl.RECORD, false, (u, p, f) -> record(u, p));
        route(ApiUrl.SELF_SERVER_LOG, false, (u, p, f) -> log(ApiUrl.SELF_SERVER_LOG, u, p));
        route(ApiUrl.CHANNEL_RECORD, false, (u, p, f) -> log(ApiUrl.CHANNEL_RECORD, u, p));
        route(ApiUrl.LOG_EVENT_URL, false, (u, p, f) -> logEvent(u, p));
        route(ApiUrl.AD_EVENT_URL, false, (u, p, f) -> log(ApiUrl.AD_EVENT_URL, u, p));

        route(ApiUrl.LOCATION_UPDATE_URL, true, (u, p, f) -> recommendFriends(u, p));
        route(ApiUrl.LOCATION_SYNC_URL, true, (u, p, f) -> recommendFriends(u, p));
        route(ApiUrl.RECOMMEND_PAGE_URL, true, (u, p, f) -> foundFriends(u, p, false));
        route(ApiUrl.NEARBY_LIST_URL, true, (u, p, f) -> foundFriends(u, p, true));
        route(ApiUrl.SETTINGS_URL, true, (u, p, f) -> pullMessages(u));
        route(ApiUrl.SEND_MESSAGE_URL, true, (u, p, f) -> sendMessage(u, p));
        route(ApiUrl.ADD_FRIEND_URL, true, (u, p, f) -> addFriend(u, longOf(p, "applyId")));
        route(ApiUrl.FRIENDS_BATCH_URL, false, (u, p, f) -> friendsBatch(u, p));
        route(ApiUrl.FRIEND_APPLY_LIST_URL, true, (u, p, f) -> profiles(u.applies.keySet()));
        route(ApiUrl.AGREE_FRIEND_URL, true, (u, p, f) -> agreeFriend(u, longOf(p, "applyId")));
        route(ApiUrl.REJECT_FRIEND_URL, true, (u, p, f) -> block(u, longOf(p, "applyId")));
        // the app reads its friend list through FRIEND_APPLY_COUNT_URL, in the apply-list shape
        route(ApiUrl.FRIEND_APPLY_COUNT_URL, true, (u, p, f) -> profiles(u.friends));
        route(ApiUrl.DELETE_FRIEND_APPLY_URL, true, (u, p, f) -> unfriend(u, longOf(p, "applyId")));
        route(ApiUrl.FRIEND_LIST_URL, true, (u, p, f) -> blackList(u));
        route(ApiUrl.DELETE_FRIEND_URL, true, (u, p, f) -> u.blocked.remove(longOf(p, "applyId")) == null ? result(5, "not blocked") : result(0, ""));
        route(ApiUrl.INPUT_RESULT_URL, false, (u, p, f) -> search(p));
        route(ApiUrl.FRIEND_DETAIL_URL, true, (u, p, f) -> like(u, longOf(p, "taId")));

        route(ApiUrl.REWARD_INFO_URL, true, (u, p, f) -> taskList(u));
        // the app reads only the code here: 0 while the app is in review ("develop" in config.json), which keeps its pushes off
        route(ApiUrl.TASK_LIST_URL, false, (u, p, f) -> config.has("develop") && config.get("develop").getAsBoolean() ? ok(new JsonArray()) : result(1, "released"));
        route(ApiUrl.TASK_INFO_URL, true, (u, p, f) -> signList(u));
        route(ApiUrl.SIGN_INFO_URL, true, (u, p, f) -> coinInfo(u));
        route(ApiUrl.SIGN_IN_URL, true, (u, p, f) -> signIn(u, p));
        route(ApiUrl.TASK_PROGRESS_URL, true, (u, p, f) -> taskProgress(u, integer(p, "taskId"), integer(p, "progress")));
        route(ApiUrl.TASK_COMPLETE_URL, true, (u, p, f) -> taskDouble(u, integer(p, "taskId")));
        route(ApiUrl.WITHDRAW_CONFIG_URL, true, (u, p, f) -> withdrawConfig(u));
        route(ApiUrl.WITHDRAW_URL, true, (u, p, f) -> withdraw(u, integer(p, "type")));
        route(ApiUrl.TRANSACTION_PAGE_URL, true, (u, p, f) -> transactions(u, p));
    }

    private void route(String url, boolean needsLogin, Api api) {
        routes.put(URI.create(url).getPath(), needsLogin ? (u, p, f) -> u == null ? result(6, "not logged in") : api.answer(u, p, f) : api);
    }

    // ---------------------------------------------------------------- dispatch, and access for tests

    public synchronized JsonObject handle(String path, JsonObject p, Upload upload) throws IOException {
        Api api = routes.get(path);
        if (api == null) {
            return result(404, "unknown api " + path);
        }
        User u = users.get(longOf(p, "accountId"));
        return api.answer(u != null && u.gToken.equals(str(p, "gToken")) ? u : null, p, upload);
    }

    public synchronized User findUser(long accountId) {
        return users.get(accountId);
    }

    /** The WeChat token the account last logged in with runs out: a login with it is refused. */
    public synchronized void expireToken(long accountId) {
        users.get(accountId).expiredToken = users.get(accountId).token;
    }

    /** Starts the account's 7-day sign cycle the given number of days before today. */
    public synchronized void startSignCycle(long accountId, int daysAgo) {
        users.get(accountId).cycleStart = today() - daysAgo;
    }

    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Queues an offline IM message for the receiver; the next pull delivers it. */
    public synchronized void queueMessage(long from, long to, int type, String content) {
        User sender = users.get(from);
        User receiver = users.get(to);
        if (receiver != null) {
            receiver.inbox.add(obj("sender", from, "from", 1, "msgId", Long.toHexString(random.nextLong()), "reason", 0,
                    "type", type, "nickname", sender != null ? sender.nickName : "System", "online", 1, "content", content,
                    "time", System.currentTimeMillis()));
        }
    }

    // ---------------------------------------------------------------- account

    /**
     * Guests (platform 6) are known by openId, else by the device uuid of the common fields;
     * WeChat (7) by openId and needs a token that has not run out. Others (Facebook 1, Google 2)
     * are not served and, like a WeChat login without a live token, get code 7 (token expired).
     */
    private JsonObject login(JsonObject p, boolean visitor) {
        int platform = visitor ? 6 : integer(p, "platform");
        String openId = str(p, "openId").isEmpty() && platform == 6 ? str(p, "uuid") : str(p, "openId");
        if ((platform != 6 && platform != 7) || openId.isEmpty() || (platform == 7 && str(p, "token").isEmpty())) {
            return result(7, "token expired");
        }
        Long id = identities.get(platform + ":" + openId);
        User u = id == null ? null : users.get(id);
        if (u != null && platform == 7 && str(p, "token").equals(u.expiredToken)) {
            return result(7, "token expired");
        }
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(nextAccountId++, platform, openId, p);
            for (Long applicant : seedApplicants) {
                u.applies.put(applicant, System.currentTimeMillis());
            }
        }
        if (platform == 7) {
            u.token = str(p, "token");
        }
        updateLocation(u, p);
        return ok(obj("accountId", u.accountId, "age", u.age, "headerImg", u.headerImg, "nickName", u.nickName,
                "address", u.address, "sex", u.sex, "constellation", u.constellation, "like", u.like,
                "personSign", u.personSign, "personVoice", u.personVoice,
                "headerBanner", strings(u.headerBanner).toString(), "gToken", u.gToken, "isNew", isNew ? 1 : 0));
    }

    private User newUser(long accountId, int platform, String openId, JsonObject o) {
        User u = new User();
        u.accountId = accountId;
        u.platform = platform;
        u.openId = openId;
        u.gToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.nickName = str(o, "nickName").isEmpty() ? "Player" + accountId : str(o, "nickName");
        u.headerImg = str(o, "headerImg").isEmpty() ? base + "/files/icons/avatar_" + (1 + accountId % 3) + ".png" : str(o, "headerImg");
        u.sex = integer(o, "sex");
        u.age = integer(o, "age");
        u.constellation = integer(o, "constellation");
        u.birthday = str(o, "birthday");
        u.address = str(o, "address");
        u.personSign = str(o, "personSign");
        u.personVoice = str(o, "personVoice");
        for (JsonElement e : array(o, "headerBanner")) {
            u.headerBanner.add(e.getAsString());
        }
        users.put(accountId, u);
        identities.put(platform + ":" + openId, accountId);
        return u;
    }

    private JsonObject updateAccount(User u, JsonObject p) {
        if (p.has("nickName") && str(p, "nickName").trim().isEmpty()) {
            return result(2, "nickname is empty");
        }
        u.nickName = p.has("nickName") ? str(p, "nickName").trim() : u.nickName;
        u.address = p.has("address") ? str(p, "address") : u.address;
        u.age = p.has("age") ? integer(p, "age") : u.age;
        u.constellation = p.has("constellation") ? integer(p, "constellation") : u.constellation;
        u.sex = p.has("sex") ? integer(p, "sex") : u.sex;
        u.birthday = p.has("birthday") ? str(p, "birthday") : u.birthday;
        u.personVoice = p.has("personVoice") ? str(p, "personVoice") : u.personVoice;
        u.personSign = p.has("personSign") ? str(p, "personSign") : u.personSign;
        if (p.has("headerBanner")) {
            u.headerBanner.clear();
            for (JsonElement e : array(p, "headerBanner")) {
                u.headerBanner.add(e.getAsString());
            }
        }
        return result(0, "");
    }

    /** The file must match the payload's md5 (the client's FileUtil.getMd5); it is then served under /files/upload/. */
    private JsonObject upload(JsonObject p, Upload upload) throws IOException {
        if (upload == null) {
            return result(3, "no file");
        }
        String name = (++uploadCount) + "_" + new File(upload.fileName).getName();
        File file = new File(uploadDir, name);
        Files.write(file.toPath(), upload.data);
        String md5 = FileUtil.getMd5(file);
        if (!md5.equalsIgnoreCase(str(p, "md5"))) {
            file.delete();
            return result(3, "md5 mismatch");
        }
        return ok(obj("url", base + "/files/upload/" + name, "md5", md5));
    }

    // ---------------------------------------------------------------- games

    /** The games of taId (0: the caller) newest first, each with the player's and the best player's record. */
    private JsonObject myGames(User caller, JsonObject p, Upload upload) {
        long taId = longOf(p, "taId");
        User u = taId == 0 ? caller : users.get(taId);
        if (u == null) {
            return taId == 0 ? result(6, "not logged in") : result(4, "no such account");
        }
        Set<String> wanted = new HashSet<>();
        for (JsonElement e : array(p, "gameIds")) {
            wanted.add(e.getAsString());
        }
        List<String> ids = new ArrayList<>();
        for (String id : u.records.keySet()) {
            if (games.containsKey(id) && !u.removedGames.contains(id) && (wanted.isEmpty() || wanted.contains(id))) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> Long.compare(u.records.get(b).updatedAt, u.records.get(a).updatedAt));
        JsonArray data = new JsonArray();
        for (String id : ids) {
            JsonObject game = games.get(id);
            User top = rankedPlayers(id).get(0);
            data.add(obj("gameId", id, "name", str(game, "name"), "icon", iconUrl(id), "bgIcon", base + "/files/icons/bg" + id + ".png",
                    "url", packageUrl(id), "gameType", integer(game, "gameType"), "rankType", integer(game, "rankType"),
                    "runType", integer(game, "runType"), "color", str(game, "color"), "cornerUrl", "", "cornerPos", 0,
                    "md5", packageMd5(id), "orientation", integer(game, "orientation"), "versionCode", integer(game, "versionCode"),
                    "microphone", integer(game, "microphone"), "self", recordJson(u, id), "talent", recordJson(top, id)));
        }
        return ok(data);
    }

    /** The best player of each game, in the GameTalentResponse shape. */
    private JsonObject talentGames() {
        JsonArray data = new JsonArray();
        for (String id : games.keySet()) {
            List<User> ranked = rankedPlayers(id);
            if (!ranked.isEmpty()) {
                JsonObject item = recordJson(ranked.get(0), id);
                item.addProperty("gameId", id);
                data.add(item);
            }
        }
        return ok(data);
    }

    private JsonObject deleteMyGames(User u, JsonObject p) {
        for (JsonElement e : array(p, "gameIds")) {
            u.removedGames.add(e.getAsString());
        }
        return result(0, "");
    }

    /** Groups of games ("home", "banners", "bannerGroup" in games.json), limit groups per page. */
    private JsonObject gamePage(String section, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : page(array(gameData, section), p, "limit")) {
            JsonObject group = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement id : array(group, "games")) {
                if (games.containsKey(id.getAsString())) {
                    JsonObject item = listGame(id.getAsString());
                    if ("banners".equals(section)) {
                        // the game hall's carousel holds banner resources (resType 1)
                        item.addProperty("resType", 1);
                    }
                    list.add(item);
                }
            }
            data.add(obj("id", str(group, "id"), "title", str(group, "title"), "games", list));
        }
        return ok(data);
    }

    private JsonObject listGame(String id) {
        JsonObject game = games.get(id);
        JsonArray ad = new JsonArray();
        for (JsonElement e : array(gameData, "ads")) {
            if (id.equals(str(e.getAsJsonObject(), "gameId"))) {
                ad = array(e.getAsJsonObject(), "ad");
            }
        }
        return obj("gameId", id, "name", str(game, "name"), "resType", integer(game, "resType"),
                "bannerType", integer(game, "bannerType"), "bannerIcon", base + "/files/icons/banner" + id + ".png",
                "title", str(game, "title"), "icon", iconUrl(id), "url", packageUrl(id),
                "online", integer(game, "online") + rankedPlayers(id).size(), "gameType", integer(game, "gameType"),
                "rankType", integer(game, "rankType"), "runType", integer(game, "runType"), "color", str(game, "color"),
                "cornerUrl", "", "cornerPos", 0, "cornerType", 0, "md5", packageMd5(id),
                "orientation", integer(game, "orientation"), "versionCode", integer(game, "versionCode"),
                "bgIcon", base + "/files/icons/bg" + id + ".png", "microphone", integer(game, "microphone"), "ad", ad);
    }

    /** category 2 ranks the caller and their friends only; any other value ranks everyone. */
    private JsonObject ranking(User u, JsonObject p) {
        String id = str(p, "gameId");
        List<User> ranked = rankedPlayers(id);
        if (integer(p, "category") == 2 && u != null) {
            ranked.removeIf(x -> x != u && !u.friends.contains(x.accountId));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : page(users(ranked), p, "limit")) {
            data.add(rankItem(users.get(e.getAsLong()), id));
        }
        JsonObject reply = ok(data);
        reply.addProperty("limit", integer(p, "limit"));
        reply.addProperty("total", ranked.size());
        reply.addProperty("page", Math.max(1, integer(p, "page")));
        if (u != null && ranked.contains(u)) {
            JsonObject me = rankItem(u, id);
            me.addProperty("rankId", ranked.indexOf(u) + 1);
            reply.add("me", me);
        }
        return reply;
    }

    private JsonObject rankItem(User x, String id) {
        Record r = x.records.get(id);
        return obj("headerImg", x.headerImg, "nickName", x.nickName, "score", String.valueOf(r.score), "accountId", x.accountId,
                "totalCount", r.totalCount, "winCount", r.winCount, "updatedAt", r.updatedAt);
    }

    /** The opponent taId as a battle shows them: their record in the game. */
    private JsonObject match(JsonObject p) {
        User x = users.get(longOf(p, "taId"));
        if (x == null) {
            return result(4, "no such account");
        }
        Record r = x.records.containsKey(str(p, "gameId")) ? x.records.get(str(p, "gameId")) : new Record();
        return ok(obj("accountId", String.valueOf(x.accountId), "headerImg", x.headerImg, "nickName", x.nickName,
                "score", r.score, "sex", x.sex, "totalCount", r.totalCount, "winCount", r.winCount));
    }

    /** gd {type: 1} asks for the battle emoji list; other game data is logged. */
    private JsonObject gameData(User u, JsonObject p) {
        JsonElement gd = p.get("gd");
        if (gd != null && gd.isJsonPrimitive()) {
            gd = new JsonParser().parse(gd.getAsString());
        }
        if (gd != null && gd.isJsonObject() && integer(gd.getAsJsonObject(), "type") == 1) {
            return ok(array(config, "emojis"));
        }
        return log(ApiUrl.UPLOAD_GAME_DATA_URL, u, p);
    }

    /** Avatars of the players with the highest total score. */
    private JsonObject rankTop(JsonObject p) {
        List<User> all = new ArrayList<>(users.values());
        all.sort(Comparator.comparingInt((User x) -> -totalScore(x)).thenComparingLong(x -> x.accountId));
        JsonArray avatars = new JsonArray();
        for (User x : all.subList(0, Math.min(all.size(), integer(p, "limit") > 0 ? integer(p, "limit") : 20))) {
            avatars.add(new JsonPrimitive(x.headerImg));
        }
        return ok(obj("avatar", avatars));
    }

    // ---------------------------------------------------------------- logs and events

    private JsonObject log(String url, User u, JsonObject p) {
        JsonObject entry = p.deepCopy();
        entry.addProperty("_path", URI.create(url).getPath());
        entry.addProperty("_account", u == null ? 0 : u.accountId);
        entry.addProperty("_time", System.currentTimeMillis());
        logs.add(entry);
        return result(0, "");
    }

    /** RECORD event 1 (a game was loaded) puts the game into the caller's games. */
    private JsonObject record(User u, JsonObject p) {
        if (u != null && integer(p, "event") == 1 && games.containsKey(str(p, "gameId"))) {
            played(u, str(p, "gameId"));
            bumpGameTasks(u);
        }
        return log(ApiUrl.RECORD, u, p);
    }

    /**
     * event 3 submits a score (the best is kept, a play is counted); event 4 is a battle result
     * (2 win, 3 draw, 4 loss) that counts a play, a win for 2, and adds its score.
     */
    private JsonObject logEvent(User u, JsonObject p) {
        int event = integer(p, "event");
        String id = str(p, "gameId");
        if (u != null && games.containsKey(id) && (event == 3 || event == 4)) {
            Record r = played(u, id);
            r.totalCount++;
            r.score = event == 3 ? Math.max(r.score, integer(p, "score")) : r.score + integer(p, "score");
            r.winCount += event == 4 && integer(p, "result") == 2 ? 1 : 0;
        }
        return log(ApiUrl.LOG_EVENT_URL, u, p);
    }

    private Record played(User u, String id) {
        Record r = u.records.computeIfAbsent(id, k -> new Record());
        r.updatedAt = System.currentTimeMillis();
        u.removedGames.remove(id);
        return r;
    }

    // ---------------------------------------------------------------- social

    /**
     * Other players nearest first (FriendRecommendResponse): type 1 with a distance in metres when
     * both have a location, else 0 when they share a game, else 2.
     */
    private JsonObject recommendFriends(User u, JsonObject p) {
        updateLocation(u, p);
        JsonArray data = new JsonArray();
        for (User x : others(u, true)) {
            boolean located = located(u) && located(x);
            int type = located ? 1 : Collections.disjoint(u.records.keySet(), x.records.keySet()) ? 2 : 0;
            data.add(obj("accountId", x.accountId, "nickName", x.nickName, "headerImg", x.headerImg, "sex", x.sex,
                    "age", x.age, "type", type, "distance", located ? (int) distance(u, x) : 0));
        }
        return ok(page(data, obj("limit", 20), "limit"));
    }

    /** Nearby players (nearest first) or top players (most wins first), in the FoundFriendResponse shape. */
    private JsonObject foundFriends(User u, JsonObject p, boolean nearby) {
        updateLocation(u, p);
        JsonArray data = new JsonArray();
        for (User x : others(u, nearby)) {
            int total = 0;
            int wins = 0;
            for (Record r : x.records.values()) {
                total += r.totalCount;
                wins += r.winCount;
            }
            data.add(obj("accountId", x.accountId, "nickName", x.nickName, "headerImg", x.headerImg, "sex", x.sex, "age", x.age,
                    "godType", wins >= 30 ? 2 : 1, "totalCnt", total, "winCnt", wins, "winPersent", total == 0 ? 0.0 : wins / (double) total,
                    "distance", located(u) && located(x) ? (int) distance(u, x) : 0));
        }
        return ok(page(data, p, "limit"));
    }

    private List<User> others(User u, boolean byDistance) {
        List<User> others = new ArrayList<>();
        for (User x : users.values()) {
            if (x != u && !u.blocked.containsKey(x.accountId)) {
                others.add(x);
            }
        }
        others.sort(byDistance ? Comparator.comparingDouble(x -> distance(u, x)) : Comparator.comparingInt(x -> -totalWins(x)));
        return others;
    }

    private JsonObject pullMessages(User u) {
        JsonArray data = new JsonArray();
        for (JsonObject m : u.inbox) {
            data.add(m);
        }
        u.inbox.clear();
        return ok(data);
    }

    /** A message sent over HTTP goes to the system account, which answers it; the next pull delivers the answer. */
    private JsonObject sendMessage(User u, JsonObject p) {
        log(ApiUrl.SEND_MESSAGE_URL, u, p);
        queueMessage(SYSTEM_ACCOUNT, u.accountId, 1, "Got your message: " + str(p, "msg"));
        return result(0, "");
    }

    /** A request to someone who already asked the caller makes both friends at once. */
    private JsonObject addFriend(User u, long target) {
        User x = users.get(target);
        if (x == null || x == u) {
            return result(4, "no such account");
        }
        if (x.blocked.containsKey(u.accountId)) {
            return result(5, "refused");
        }
        if (u.applies.remove(target) != null) {
            makeFriends(u.accountId, target);
        } else if (!u.friends.contains(target)) {
            x.applies.put(u.accountId, System.currentTimeMillis());
        }
        return result(0, "");
    }

    private JsonObject agreeFriend(User u, long applicant) {
        if (u.applies.remove(applicant) == null) {
            return result(5, "no such request");
        }
        makeFriends(u.accountId, applicant);
        return result(0, "");
    }

    /** The app's "reject" blocks the account: friendship and requests both ways end. */
    private JsonObject block(User u, long other) {
        if (!users.containsKey(other)) {
            return result(4, "no such account");
        }
        unfriend(u, other);
        u.blocked.put(other, System.currentTimeMillis());
        return result(0, "");
    }

    private JsonObject unfriend(User u, long other) {
        User x = users.get(other);
        u.friends.remove(other);
        u.applies.remove(other);
        if (x != null) {
            x.friends.remove(u.accountId);
            x.applies.remove(u.accountId);
        }
        return result(0, "");
    }

    private void makeFriends(long a, long b) {
        users.get(a).friends.add(b);
        users.get(b).friends.add(a);
    }

    private JsonObject friendsBatch(User u, JsonObject p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : array(p, "accounts")) {
            User x = users.get(e.getAsLong());
            if (x != null) {
                JsonObject item = profile(x, "id");
                item.addProperty("like", x.like);
                item.addProperty("signature", x.personSign);
                item.addProperty("voice", x.personVoice);
                item.addProperty("photoWall", strings(x.headerBanner).toString());
                item.addProperty("isLike", u != null && u.friends.contains(x.accountId) ? 1 : 0);
                data.add(item);
            }
        }
        return ok(data);
    }

    /** Profiles in the apply-list shape (id under "applyAccount"). */
    private JsonObject profiles(Set<Long> ids) {
        JsonArray data = new JsonArray();
        for (Long id : ids) {
            if (users.containsKey(id)) {
                data.add(profile(users.get(id), "applyAccount"));
            }
        }
        return ok(data);
    }

    private JsonObject profile(User x, String idKey) {
        return obj(idKey, x.accountId, "headerImg", x.headerImg, "nickName", x.nickName, "age", x.age, "sex", x.sex,
                "birthday", x.birthday, "address", x.address, "constellation", x.constellation);
    }

    private JsonObject blackList(User u) {
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> e : u.blocked.entrySet()) {
            User x = users.get(e.getKey());
            data.add(obj("applyAccount", x.accountId, "headerImg", x.headerImg, "nickName", x.nickName, "blackTime", e.getValue()));
        }
        return ok(data);
    }

    /** Part of a nickname (any case) or an exact account id; page index (from 0) of 10 results, length the number of pages. */
    private JsonObject search(JsonObject p) {
        String input = str(p, "input").trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User x : users.values()) {
            if (!input.isEmpty() && (x.nickName.toLowerCase(Locale.ROOT).contains(input) || String.valueOf(x.accountId).equals(input))) {
                found.add(x);
            }
        }
        int index = Math.max(0, integer(p, "index"));
        JsonArray infos = new JsonArray();
        for (User x : found.subList(Math.min(index * 10, found.size()), Math.min(found.size(), index * 10 + 10))) {
            infos.add(obj("nickName", x.nickName, "headerImg", x.headerImg, "id", x.accountId));
        }
        return ok(obj("infos", infos, "index", index, "length", (found.size() + 9) / 10));
    }

    /** Sent when the caller likes a profile: the liked account's count goes up. */
    private JsonObject like(User u, long target) {
        User x = users.get(target);
        if (x == null || x == u) {
            return result(4, "no such account");
        }
        x.like++;
        return ok(obj("like", x.like));
    }

    // ---------------------------------------------------------------- welfare

    /** The tasks of welfare.json with the caller's progress; status 3 once the reward is paid. */
    private JsonObject taskList(User u) {
        JsonArray data = new JsonArray();
        for (JsonElement e : array(welfare, "tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            int id = integer(task, "id");
            task.addProperty("progress", u.taskProgress.getOrDefault(id, 0));
            task.addProperty("status", u.taskPaid.contains(id) ? 3 : 0);
            data.add(task);
        }
        return ok(data);
    }

    /** The app reports a task's progress; reaching the limit pays the task's coins once. */
    private JsonObject taskProgress(User u, int id, int progress) {
        JsonObject task = task(id);
        if (task == null) {
            return result(12, "no such task");
        }
        progress = Math.min(integer(task, "limit"), Math.max(progress, u.taskProgress.getOrDefault(id, 0)));
        u.taskProgress.put(id, progress);
        if (progress >= integer(task, "limit") && u.taskPaid.add(id)) {
            addCoins(u, integer(task, "coin"));
        }
        return taskList(u);
    }

    /** The reward video after a task doubles its coins once; the task counts as done. */
    private JsonObject taskDouble(User u, int id) {
        if (id > SIGN_TASK_ID && id <= SIGN_TASK_ID + 7) {
            return signDouble(u, id - SIGN_TASK_ID);
        }
        JsonObject task = task(id);
        if (task == null) {
            return result(12, "no such task");
        }
        if (!u.taskDoubled.add(id)) {
            return result(13, "already doubled");
        }
        taskProgress(u, id, integer(task, "limit"));
        addCoins(u, integer(task, "coin"));
        return taskList(u);
    }

    /** Game tasks (type 3) count the games the caller has loaded. */
    private void bumpGameTasks(User u) {
        for (JsonElement e : array(welfare, "tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (integer(task, "type") == 3) {
                int id = integer(task, "id");
                u.taskProgress.put(id, Math.min(integer(task, "limit"), u.taskProgress.getOrDefault(id, 0) + 1));
            }
        }
    }

    private JsonObject task(int id) {
        for (JsonElement e : array(welfare, "tasks")) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void addCoins(User u, int coins) {
        if (u.todayCoinDay != today()) {
            u.todayCoinDay = today();
            u.todayCoin = 0;
        }
        u.todayCoin += coins;
        u.coins += coins;
    }

    /**
     * A 7-day cycle that starts the first time the list is asked for and again after 7 days. Day i is signed
     * (progress 1) when its date is among the sign-ins; isSignDay marks today; an earlier unsigned
     * day may be made up (isAllowAddSign). expand is the number of days made up today.
     */
    private JsonObject signList(User u) {
        if (u.cycleStart < 0 || today() - u.cycleStart >= 7) {
            u.cycleStart = today();
        }
        JsonArray data = new JsonArray();
        for (int i = 0; i < 7; i++) {
            long day = u.cycleStart + i;
            data.add(obj("id", SIGN_TASK_ID + i + 1, "coin", array(welfare, "signCoins").get(i).getAsInt(),
                    "coinAd", array(welfare, "signCoinsAd").get(i).getAsInt(), "progress", u.signDays.contains(day) ? 1 : 0,
                    "isSignDay", day == today() ? 1 : 0, "isAllowAddSign", day < today() && !u.signDays.contains(day) ? 1 : 0));
        }
        JsonObject reply = ok(data);
        reply.addProperty("expand", Collections.frequency(u.madeUp.values(), today()));
        return reply;
    }

    /** The reward video after a sign-in pays day n's coinAd once, when day n of the cycle is signed. */
    private JsonObject signDouble(User u, int n) {
        signList(u);
        long day = u.cycleStart + n - 1;
        if (!u.signDays.contains(day)) {
            return result(14, "day not signed");
        }
        if (!u.signDoubled.add(day)) {
            return result(13, "already doubled");
        }
        addCoins(u, array(welfare, "signCoinsAd").get(n - 1).getAsInt());
        return signList(u);
    }

    /** No fillUpDay signs today; fillUpDay n (1-based) makes up day n of the cycle. */
    private JsonObject signIn(User u, JsonObject p) {
        signList(u);
        long day = p.has("fillUpDay") ? u.cycleStart + integer(p, "fillUpDay") - 1 : today();
        if (day < u.cycleStart || day > today()) {
            return result(8, "cannot sign that day");
        }
        if (!u.signDays.add(day)) {
            return result(9, "already signed");
        }
        if (p.has("fillUpDay")) {
            u.madeUp.put(day, today());
        }
        addCoins(u, array(welfare, "signCoins").get((int) (day - u.cycleStart)).getAsInt());
        return signList(u);
    }

    /** Days signed in a row up to today (or up to yesterday while today is not signed yet). */
    private int signStreak(User u) {
        long day = u.signDays.contains(today()) ? today() : today() - 1;
        int streak = 0;
        while (u.signDays.contains(day - streak)) {
            streak++;
        }
        return streak;
    }

    /** Coin balance (CoinBean); amounts are in hundredths, which cost amt * exRate / 100 coins. */
    private JsonObject coinInfo(User u) {
        int exRate = integer(welfare, "exRate");
        int all = 0;
        int month = 0;
        int day = 0;
        for (JsonObject w : u.withdraws) {
            LocalDate date = Instant.ofEpochMilli(longOf(w, "createAt")).atZone(ZoneId.systemDefault()).toLocalDate();
            all += integer(w, "amount");
            month += date.withDayOfMonth(1).equals(LocalDate.ofEpochDay(today()).withDayOfMonth(1)) ? integer(w, "amount") : 0;
            day += date.toEpochDay() == today() ? integer(w, "amount") : 0;
        }
        return ok(obj("totalRemainCoin", u.coins, "todayCoin", u.todayCoinDay == today() ? u.todayCoin : 0,
                "todayCoinThreshold", integer(welfare, "todayCoinThreshold"), "wdTodayCoin", day * exRate / 100,
                "wdTodayAmt", day, "wdMonthCoin", month * exRate / 100, "wdMonthAmt", month,
                "wdCoin", all * exRate / 100, "wdAmt", all, "exRate", exRate));
    }

    /**
     * Status of a withdrawal option for the caller: 1 the one-time option (type 1) is used up;
     * 3 type 2 needs 7 days signed in a row; 4 not enough coins; 0 may withdraw.
     */
    private int withdrawStatus(User u, JsonObject item) {
        int type = integer(item, "type");
        for (JsonObject w : u.withdraws) {
            if (type == 1 && integer(w, "type") == 1) {
                return 1;
            }
        }
        if (type == 2 && signStreak(u) < 7) {
            return 3;
        }
        return u.coins < integer(item, "amt") * integer(welfare, "exRate") / 100 ? 4 : 0;
    }

    private JsonObject withdrawConfig(User u) {
        JsonArray items = new JsonArray();
        for (JsonElement e : array(welfare, "withdrawItems")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("status", withdrawStatus(u, item));
            items.add(item);
        }
        return ok(obj("exRate", integer(welfare, "exRate"), "succSignDays", signStreak(u), "items", items));
    }

    /** Withdraws the option of the given type; the record starts with status 1 (submitted). */
    private JsonObject withdraw(User u, int type) {
        for (JsonElement e : array(welfare, "withdrawItems")) {
            JsonObject item = e.getAsJsonObject();
            if (integer(item, "type") == type) {
                int status = withdrawStatus(u, item);
                if (status != 0) {
                    return result(10 + status, status == 4 ? "not enough coins" : "not allowed now");
                }
                u.coins -= integer(item, "amt") * integer(welfare, "exRate") / 100;
                u.withdraws.add(0, obj("amount", integer(item, "amt"), "createAt", System.currentTimeMillis(), "status", 1, "type", type));
                return result(0, "ok");
            }
        }
        return result(10, "no such option");
    }

    private JsonObject transactions(User u, JsonObject p) {
        JsonArray inRange = new JsonArray();
        for (JsonObject w : u.withdraws) {
            if (longOf(w, "createAt") >= longOf(p, "startTime") && (!p.has("endTime") || longOf(w, "createAt") <= longOf(p, "endTime"))) {
                inRange.add(w);
            }
        }
        return ok(obj("total", inRange.size(), "page", Math.max(1, integer(p, "page")), "size", integer(p, "size"),
                "items", page(inRange, p, "size")));
    }

    // ---------------------------------------------------------------- files

    byte[] readFile(String path) {
        File file = path.startsWith("upload/") ? new File(uploadDir, path.substring("upload/".length())) : new File(new File(dataDir, "files"), path);
        try {
            return !path.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String iconUrl(String id) {
        return base + "/files/icons/g" + id + ".png";
    }

    private String packageUrl(String id) {
        return base + "/files/games/g" + id + ".zip";
    }

    /** The client's own md5 of the package file, so a downloaded package checks out. */
    private String packageMd5(String id) {
        return FileUtil.getMd5(new File(dataDir, "files/games/g" + id + ".zip"));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject recordJson(User x, String id) {
        Record r = x.records.get(id);
        return obj("accountId", String.valueOf(x.accountId), "nickName", x.nickName, "headerImg", x.headerImg, "score", r.score,
                "totalCount", r.totalCount, "winCount", r.winCount, "rank", rankedPlayers(id).indexOf(x) + 1, "updatedAt", r.updatedAt);
    }

    /** Players of a game, best score first. */
    private List<User> rankedPlayers(String id) {
        List<User> ranked = new ArrayList<>();
        for (User x : users.values()) {
            if (x.records.containsKey(id)) {
                ranked.add(x);
            }
        }
        ranked.sort(Comparator.comparingInt((User x) -> -x.records.get(id).score).thenComparingLong(x -> x.accountId));
        return ranked;
    }

    private static JsonArray users(List<User> list) {
        JsonArray ids = new JsonArray();
        for (User x : list) {
            ids.add(new JsonPrimitive(x.accountId));
        }
        return ids;
    }

    private static int totalScore(User x) {
        int sum = 0;
        for (Record r : x.records.values()) {
            sum += r.score;
        }
        return sum;
    }

    private static int totalWins(User x) {
        int sum = 0;
        for (Record r : x.records.values()) {
            sum += r.winCount;
        }
        return sum;
    }

    private static void updateLocation(User u, JsonObject p) {
        if (dbl(p, "longitude") != 0 || dbl(p, "latitude") != 0) {
            u.longitude = dbl(p, "longitude");
            u.latitude = dbl(p, "latitude");
        }
    }

    private static boolean located(User u) {
        return u.longitude != 0 || u.latitude != 0;
    }

    /** Great-circle distance in metres; unknown places are farthest. */
    private static double distance(User a, User b) {
        if (!located(a) || !located(b)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Today as an epoch day, from the same clock as the time stamps. */
    private static long today() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    /** Items of page "page" (from 1) with p[limitKey] items a page; no limit gives all. */
    private static JsonArray page(JsonArray all, JsonObject p, String limitKey) {
        int limit = integer(p, limitKey) > 0 ? integer(p, limitKey) : Math.max(1, all.size());
        int from = (Math.max(1, integer(p, "page")) - 1) * limit;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonObject readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
    }

    /** An object from name/value pairs (numbers, strings, booleans, JSON elements). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonObject result(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = result(0, "");
        o.add("data", data);
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(new JsonPrimitive(s));
        }
        return array;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int integer(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    private static long longOf(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
