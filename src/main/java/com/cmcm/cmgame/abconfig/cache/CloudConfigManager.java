/*
 * Fetches the cloud config on a background thread and feeds it to ConfigCache. requestUpdate
 * builds a GET query from the host environment and the product, then parses the reply through
 * ConfigCache.updateFromJson. Only when that yields items does it save the raw reply as the data
 * pack and store its version in the host store. init reloads the saved pack into ConfigCache at
 * startup. The requesting flag is raised before the task runs and lowered in finally, and
 * listeners are told after every attempt, failed ones included.
 */
package com.cmcm.cmgame.abconfig.cache;

import android.text.TextUtils;

import com.cmcm.cmgame.abconfig.api.EnvironmentHolder;
import com.cmcm.cmgame.abconfig.api.HostEnvironment;
import com.cmcm.cmgame.abconfig.api.UpdateCallback;
import com.cmcm.cmgame.abconfig.setup.SdkSetup;
import com.cmcm.cmgame.abconfig.util.ConfigLog;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.FileUtils;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Fetches the cloud config from base URL + "/xyx_sdk/config/cloud_config" (query: cloud_id,
 * platform_id, product, app_version, host_package, data_version). The answer
 * {"version":"..","data":[{"func_type":1,"section":"..","priority":0,"key_value":{..}}]} is saved
 * as the data pack and parsed into ConfigCache; listeners then hear the item count.
 */
public class CloudConfigManager {
    /**
     * Host-store key for the version of the last saved pack; it is sent back as data_version on
     * the next request.
     */
    private static final String KEY_DATA_VERSION = "cloudcfg_data_version";
    private static final CloudConfigManager instance = new CloudConfigManager();

    /**
     * Copy-on-write, so notifyListeners can remove entries while it iterates, and adds from other
     * threads don't disturb a running loop.
     */
    private final CopyOnWriteArrayList<UpdateCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the request thread writes it while any thread may read it through
     * isRequesting.
     */
    private volatile boolean requesting;

    public static CloudConfigManager getInstance() {
        return instance;
    }

    /**
     * The saved data pack; ConfigCache.reload reads it.
     */
    public static String getDataPackName() {
        // Without a context the pack lands in the process working directory. Colons are stripped
        // from the app id, so id "a:b" gives cmgame_cloudcfg_ab.json.
        File dir = SdkSetup.getContext() != null ? SdkSetup.getContext().getFilesDir() : new File(".");
        return new File(dir, "cmgame_cloudcfg_" + AppConfig2.getAppId().replace(":", "") + ".json").getPath();
    }

    /**
     * Loads the saved data pack into memory in the background.
     */
    public void init() {
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "initcloudcfg";
            }

            @Override
            public void run() {
                ConfigCache.getInstance().reload();
            }
        });
    }

    public void addListener(UpdateCallback callback) {
        // Null and duplicate callbacks are ignored, so each registered listener is told at most
        // once per update.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestUpdate(final UpdateCallback callback) {
        // Set on the caller's thread before the task is queued, so isRequesting reports true at
        // once.
        requesting = true;
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "requestcloudcfg";
            }

            @Override
            public void run() {
                int count = 0;
                boolean isNewVersion = false;
                try {
                    HostEnvironment env = EnvironmentHolder.getEnvironment();
                    Map<String, Object> params = new HashMap<>();
                    // With no environment, oldVersion stays empty, so any non-empty version counts
                    // as new and no version is stored.
                    String oldVersion = "";
                    if (env != null) {
                        params.put("cloud_id", env.getCloudId());
                        params.put("platform_id", env.getPlatformId());
                        params.put("app_version", env.getAppVersion());
                        params.put("host_package", env.getHostPackage());
                        oldVersion = env.getString(KEY_DATA_VERSION, "");
                        params.put("data_version", oldVersion);
                    }
                    // The product is always added, so the query always has at least one pair, each
                    // followed by '&'.
                    params.put("product", SdkSetup.getProduct());
                    String url = AppConfig2.getBaseUrl() + "/xyx_sdk/config/cloud_config";
                    StringBuilder query = new StringBuilder(url).append('?');
                    // Keys and values are URI-encoded, and their order follows the HashMap.
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        query.append(android.net.Uri.encode(entry.getKey())).append('=')
                                .append(android.net.Uri.encode(String.valueOf(entry.getValue()))).append('&');
                    }
                    // The substring drops the final '&', e.g. "...cloud_config?product=p&" becomes
                    // "...cloud_config?product=p".
                    String response = HttpHelper.request(query.substring(0, query.length() - 1), null, null);
                    JSONObject root = new JSONObject(response);
                    count = ConfigCache.getInstance().updateFromJson(root);
                    // With zero items nothing is saved, so the last good pack and its stored
                    // version stay in place.
                    if (count > 0) {
                        FileUtils.writeString(getDataPackName(), response);
                        String version = root.optString("version", "");
                        // An empty version always counts as new; otherwise the reply is new only
                        // when it differs, so old "5" and reply "5" give false.
                        isNewVersion = TextUtils.isEmpty(version) || !version.equals(oldVersion);
                        if (env != null) {
                            env.putString(KEY_DATA_VERSION, version);
                        }
                    }
                } catch (Exception e) {
                    // Network or JSON failures end up here; count keeps whatever value it had
                    // reached before the throw.
                    ConfigLog.error("request cloud config failed", e);
                } finally {
                    // Cleared before the listeners run, so a listener may start another request
                    // from its callback.
                    requesting = false;
                }
                ConfigLog.debug("cloud config updated: " + count + " new: " + isNewVersion);
                notifyListeners(callback, count, isNewVersion);
            }
        });
    }

    private void notifyListeners(UpdateCallback callback, int count, boolean isNewVersion) {
        // The one-shot callback is skipped when it is also registered, so it is not told twice;
        // its return value is ignored and it is never stored.
        if (callback != null && !listeners.contains(callback)) {
            callback.onUpdateFinished(count, isNewVersion);
        }
        for (UpdateCallback listener : listeners) {
            // A registered listener that returns true is removed after this notification.
            if (listener.onUpdateFinished(count, isNewVersion)) {
                listeners.remove(listener);
            }
        }
    }
}
