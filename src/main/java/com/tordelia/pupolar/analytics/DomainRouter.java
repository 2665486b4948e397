/*
 * Resolves three service endpoint URLs (server, encrypt, config) and hands them to a
 * DomainCallback on a single background thread. fetchDomains schedules resolveDomains, which tries
 * the in-memory map, then the JSON cached in SharedPreferences, then a GET lookup against
 * ApiUrl.BASE_URL. If none of these yields a non-empty map, it falls back to BASE_URL for all
 * three, and the first source that answers ends the search. The parsed map is shared state in the
 * singleton. The raw JSON and a timestamp are stored together in the "router_pre" preferences, so
 * refreshIfStale can query again once the stored data is more than three days old.
 */
package com.tordelia.pupolar.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tordelia.pupolar.app.model.network.ApiUrl;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to load and store domains.
 * This class is a singleton.
 */
public class DomainRouter {

    /**
     * Double-checked locking in getInstance relies on this being volatile, so other threads see a
     * fully constructed router.
     */
    private static volatile DomainRouter instance; // a single instance
    private boolean debug = false;
    /**
     * Maps serviceName to domain; a disk load or a successful server lookup replaces it as a whole
     * rather than merging into it, and it is only read or replaced inside the synchronized
     * resolveDomains.
     */
    private HashMap<String, String> domains = new HashMap<String, String>(); // a map for storing domains in memory
    /**
     * One worker thread, so fetches run one after another; resolveDomains, its blocking network
     * calls and the callbacks all run on it.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * constructor for DomainRouter
     */
    private DomainRouter() {
    }

    /**
     * static function for creating a single instance for DomainRouter
     *
     * @return instance
     */
    public static DomainRouter getInstance() {
        if (instance == null) {
            synchronized (DomainRouter.class) {
                if (instance == null) {
                    instance = new DomainRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; resolution and the callback happen later on the executor thread, never on
     * the caller's thread.
     */
    public void fetchDomains(final Context context, final DomainCallback callback) {
        // A zero delay makes schedule behave like an immediate submit.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                resolveDomains(context, callback);
            }
        }, 0, TimeUnit.MICROSECONDS);
    }

    /** results：1.memory,  2.disk,  3.server,  4.default */
    private synchronized void resolveDomains(Context context, DomainCallback callback) {
        // hasCallback makes each later source skip once one has answered, so the callback fires
        // once per fetch; fetchedFromServer prevents a second network lookup in the same run.
        boolean hasCallback = false;
        boolean fetchedFromServer = false;
        //1.memory
        if (!isEmptyMap(domains)) {
            hasCallback = true;
            Log.d(TAG_DNS, "mem:" + domains.toString());
            // Only the keys qdas_server, qdas_encrypt and qdas_config are passed on; a map lacking
            // one of them still counts as a hit and hands null for that argument.
            callback.onDomainsReady(domains.get("qdas_server"), domains.get("qdas_encrypt"), domains.get("qdas_config"));
        }
        //2.disk
        if (!hasCallback) {
            // The disk holds the raw server JSON, so it goes through the same parser and errorCode
            // check as a live response.
            HashMap<String, String> diskMap = loadCachedDomains(context);
            if (!isEmptyMap(diskMap)) {
                hasCallback = true;
                Log.d(TAG_DNS, "diskMap:" + diskMap.toString());
                // Loading from disk also fills memory, so the next fetch in this process stops at
                // step 1.
                domains = diskMap;
                callback.onDomainsReady(domains.get("qdas_server"), domains.get("qdas_encrypt"), domains.get("qdas_config"));
            }
        }
        //3.server
        if (!hasCallback) {
            // Blocking GET with up to 30 s connect and 30 s read timeouts, sent with an empty app
            // key.
            String post_result = fetchFromServer(context, "");
            HashMap<String, String> post_result_map = parseDomains(post_result);
            if (!isEmptyMap(post_result_map)) {
                hasCallback = true;
                fetchedFromServer = true;
                Log.d(TAG_DNS, "diskMap:" + post_result_map.toString());
                // Memory is replaced before the raw JSON is written back; saveDomains also stamps
                // LAST_REQUEST_KEY, which restarts the three-day staleness window.
                domains = post_result_map;
                //reflesh mem
                this.saveDomains(context, post_result);//reflesh disk
                callback.onDomainsReady(domains.get("qdas_server"), domains.get("qdas_encrypt"), domains.get("qdas_config"));
            }
        }
        //4.default
        if (!hasCallback) {
            // Reached when every source gave an empty map, including a failed or non-200 network
            // call.
            Log.d(TAG_DNS, "defualt:");
            // Without a lookup result the records go to the game-centre server itself.
            callback.onDomainsReady(ApiUrl.BASE_URL, ApiUrl.BASE_URL, ApiUrl.BASE_URL);
        }
        // Runs after the callback, so a caller served from memory, disk or the default gets its
        // answer first; the refresh only updates memory and disk for later fetches.
        if (!fetchedFromServer) {
            refreshIfStale(context);
        }
    }

    //------------------------------------disk------------------------------------
    private HashMap<String, String> loadCachedDomains(Context context) {
        // readString returns an empty string when nothing is stored, which parseDomains turns into
        // an empty map.
        String json = readString(context, DOMAIN_KEY);
        return parseDomains(json);
    }

    //-----------------------------------server-----------------------------------
    private String fetchFromServer(Context context, String app_key) {
        // The built string is the complete query URL; httpGet's second argument is used only in
        // its debug log.
        String postContent = buildQueryUrl(context, app_key);
        return httpGet(postContent, "");
    }

    private void saveDomains(Context context, String jsonData) {
        // The JSON and the timestamp go in separate commit calls, each blocking the worker thread
        // until the preferences file is written.
        this.saveString(context, DOMAIN_KEY, jsonData);
        this.saveLong(context, LAST_REQUEST_KEY, System.currentTimeMillis());
    }

    private void refreshIfStale(Context context) {
        // readLong gives 0 when no lookup was ever saved, so the difference is the whole epoch
        // time and a refresh follows.
        long lastRequestTimeStamp = readLong(context, LAST_REQUEST_KEY);
        long nowTimeStamp = System.currentTimeMillis();
        // abs makes a stored time later than now also count by its distance from now.
        long config_update_seconds = Math.abs(nowTimeStamp - lastRequestTimeStamp);
        //3天
        long config_update_time_max = 1000 * 60 * 60 * 24 * 3;
        if (config_update_seconds > config_update_time_max) {
            if (debug) {
                Log.i(TAG_DNS, "request time stamp :" + (config_update_seconds / (1000 * 60 * 60 * 24)) + " hour more than max time, load from net");
            }
            String post_result = fetchFromServer(context, "");
            HashMap<String, String> post_result_map = parseDomains(post_result);
            // A failed refresh leaves memory, disk and the timestamp untouched, so the next fetch
            // that does not reach the server tries again.
            if (!isEmptyMap(post_result_map)) {
                domains = post_result_map;
                this.saveDomains(context, post_result);
            }
        }
    }

    //-------------- function  -----------------
    private boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Example: channel "abc", not overseas, package "com.x" gives BASE_URL + HEAD_PATH +
     * "matchType=channel&matchKey=abc&app=&abroad=0&pkg=com.x"; HEAD_PATH ends in '?', so the
     * first parameter follows it directly.
     */
    private String buildQueryUrl(Context context, String app) {
        boolean isOversea = isOverseas();
        String channelNum = getChannelNumber();
        String overseas = isOversea ? "1" : "0";
        String applicationId = context.getPackageName();
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(ApiUrl.BASE_URL).append(HEAD_PATH);
            sb.append("matchType=").append(URLEncoder.encode("channel", "UTF-8"));
            sb.append("&matchKey=").append(URLEncoder.encode(channelNum, "UTF-8"));
            sb.append("&app=").append(URLEncoder.encode(app, "UTF-8"));
            sb.append("&abroad=").append(overseas);
            sb.append("&pkg=").append(URLEncoder.encode(applicationId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // On this branch the URL holds only the parts appended before the failing encode.
            Log.e(TAG_DNS, "UnsupportedEncodingException", e);
        }
        return sb.toString();
    }

    /**
     * Expects {"errorCode":"0","domains":[{"serviceName":…,"domain":…}]}. Empty input or another
     * errorCode gives an empty map, never null. An exception returns whatever entries were
     * collected before it. Entries with an empty serviceName are skipped, a missing domain is
     * stored as "" through optString, and a repeated serviceName keeps its last value.
     */
    private HashMap<String, String> parseDomains(String jsonData) {
        HashMap<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(jsonData)) {
            Log.e(TAG_DNS, "jsonData params is empty");
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String errorCode = jsonObject.getString("errorCode");
            if ("0".equals(errorCode)) {
                // The value is re-parsed from its string form, so it must be a JSON array; this
                // local shadows the field of the same name.
                JSONArray domains = new JSONArray(jsonObject.get("domains").toString());
                for (int i = 0; i < domains.length(); i++) {
                    JSONObject domain = domains.getJSONObject(i);
                    if (null != domain) {
                        String serviceName = domain.optString("serviceName");
                        String url = domain.optString("domain");
                        if (!TextUtils.isEmpty(serviceName)) {
                            result.put(serviceName, url);
                        }
                    } else {
                        Log.e(TAG_DNS, "jsonObject is empty");
                    }
                }
            } else {
                Log.e(TAG_DNS, "jsonData errorCode is: " + errorCode);
            }
        } catch (Exception e) {
            Log.e(TAG_DNS, "parserHostParam exception " + e);
        }
        return result;
    }

    /**
     * Returns the UTF-8 body only on HTTP 200; any other status or any thrown error is logged and
     * gives null, which parseDomains treats as empty.
     */
    private String httpGet(String url, String postContent) {
        HttpURLConnection conn = null;
        String response = null;
        try {
            if (debug) {
                Log.i(TAG_DNS, "postContent request: " + "[url:" + url + "][content:" + postContent + "]");
            }
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                response = readStream(conn.getInputStream());
                if (debug) {
                    Log.i(TAG_DNS, "postContent response: " + response);
                }
            } else {
                Log.e(TAG_DNS, "postContent response: " + conn.getResponseCode());
            }
        } catch (IOException e) {
            Log.e(TAG_DNS, "IOException " + e.getMessage(), e);
        } catch (Throwable e) {
            Log.e(TAG_DNS, "Throwable " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                // Runs on every path, including after readStream has consumed the body.
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1; both streams are closed in finally
     * even if a read throws.
     */
    private String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            byte[] bytes = new byte[4096];
            int len = 0;
            while (-1 != (len = inputStream.read(bytes))) {
                bo.write(bytes, 0, len);
            }
            bo.flush();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(bo);
        }
        // Reading bo after closing it works because closing a ByteArrayOutputStream has no effect.
        return bo.toString("UTF-8");
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //overseas unless the property is null, empty or "0"
    private boolean isOverseas() {
        boolean isOversea = false;
        try {
            // The outcome becomes abroad=1 or abroad=0 in buildQueryUrl.
            String result = getSystemProperty("persist.qiku.operators.isabroad", "");
            if (result == null || "0".equals(result) || "".equals(result)) {
                isOversea = false;
            } else {
                isOversea = true;
            }
        } catch (Exception e) {
            Log.e(TAG_DNS, "isHaiWaiVersion exception, " + e.getMessage());
        }
        return isOversea;
    }

    private String getChannelNumber() {
        String chanelNum = "";
        try {
            // Sent as matchKey in the lookup URL; if the read throws, it stays empty.
            chanelNum = getSystemProperty("ro.vendor.channel.number", "");
        } catch (Exception e) {
            Log.e(TAG_DNS, "getChanelNum exception, " + e.getMessage(), e);
        }
        return chanelNum;
    }

    /**
     * Reads an Android system property through reflection; returns defaultValue on failure.
     */
    private String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        Class<?> c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
            // The one-argument get(String) is used, so defaultValue survives only when the lookup
            // or the call throws, and whatever invoke returns replaces it.
            Method get = c.getDeclaredMethod("get", new Class[]{String.class});
            get.setAccessible(true);
            value = (String) get.invoke(null, new Object[]{key});
        } catch (Throwable e) {
            Log.w(TAG_DNS, "invoke failed: " + e.getMessage());
        }
        return value;
    }

    //----------------------share---------------------
    private void saveString(Context context, String key, String data) {

        // All four preference helpers share the private "router_pre" file; MODE_PRIVATE is the
        // static Context constant reached through an instance.
        SharedPreferences sp = context.getSharedPreferences("router_pre",
                context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, data);
        edit.commit();
    }

    private String readString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("router_pre",
                context.MODE_PRIVATE);
        return sp.getString(key, "");

    }

    private void saveLong(Context context, String key, long data) {
        SharedPreferences sp = context.getSharedPreferences("router_pre",
                context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, data);
        edit.commit();
    }

    private long readLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("router_pre",
                context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * The lookup goes to the game-centre server (ApiUrl.BASE_URL, a setting) at this path.
     */
    static final String HEAD_PATH = "/saf/service-domain/queryByMatchRule/?";
    /**
     * DOMAIN_KEY holds the raw lookup JSON, and LAST_REQUEST_KEY holds the epoch-millisecond time
     * it was saved.
     */
    static final String DOMAIN_KEY = "domain_key";
    static final String LAST_REQUEST_KEY = "last_request_key";
    static final String TAG_DNS = "[PatchSystem][Router]";

    /**
     * Implementations may get null for any of the three URLs when a cached or fetched map lacks
     * that key.
     */
    public interface DomainCallback {
        /**
         * Invoked with the log, encryption and config domains, on the router's worker thread.
         */
        void onDomainsReady(String q360_ddns_log, String q360_ddns_enc, String q360_ddns_cfg);
    }

}
