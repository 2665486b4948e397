/*
 * Sets up the config SDK with the app context, the host environment, the product id and flags,
 * then starts the manager and the reporter. refreshIfStale runs at startup and on every screen-on
 * or connectivity broadcast. If the last successful remote fetch was under 30 minutes ago, it
 * reloads the local data pack on a worker task. Otherwise it registers a callback that stamps the
 * fetch time and requests a remote update. The stamp lives in preferences under a key derived from
 * the app id.
 */
package com.cmcm.cmgame.abconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cmcm.cmgame.abconfig.api.EnvironmentHolder;
import com.cmcm.cmgame.abconfig.api.UpdateCallback;
import com.cmcm.cmgame.abconfig.cache.CloudConfigManager;
import com.cmcm.cmgame.abconfig.cache.ConfigCache;
import com.cmcm.cmgame.abconfig.setup.SdkSetup;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

public class CloudConfigLoader {
    public static void init() {
        SdkSetup.setContext(AppConfig2.getContext());
        EnvironmentHolder.setEnvironment(new ConfigEnvironment());
        SdkSetup.setProduct(AppConfig2.getAppId(), "minigamesdk");
        SdkSetup.setFlag(AppConfig2.getSetupFlag());

        CloudConfigManager.getInstance().init();
        AbTestReporter.init();
        // Startup check; later checks come from the broadcasts registered below.
        refreshIfStale();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both actions lead to the same staleness check; the branches differ only in the
                // action they match.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    refreshIfStale();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    refreshIfStale();
                }
            }
        };
        AppConfig2.getContext().registerReceiver(receiver, filter);
    }

    private static void refreshIfStale() {
        // The refresh is not due, so the cached pack is loaded instead; ConfigCache.reload does
        // nothing if a map is already in memory.
        if (!isRefreshDue()) {
            reloadCloudConfig();
            return;
        }
        // Failed, empty or non-new updates leave the stamp unchanged, so the next broadcast asks
        // the server again.
        UpdateCallback callback = new UpdateCallback() {
            @Override
            public boolean onUpdateFinished(int dataCount, boolean isNewVersion) {
                // 只有当成功更新并且是来自云端远程服务器的，才能标记拉取成功
                if (dataCount > 0 && isNewVersion) {
                    PreferencesUtils.putLong(getCloudConfigTimeKey(), System.currentTimeMillis());
                }
                return true;
            }
        };
        // The callback is added as a listener even when a request is already in flight, in which
        // case no second request is started.
        CloudConfigManager.getInstance().addListener(callback);
        if (!CloudConfigManager.getInstance().isRequesting()) {
            CloudConfigManager.getInstance().requestUpdate(callback);
        }
    }

    private static boolean isRefreshDue() {
        long lastTime = PreferencesUtils.getLong(getCloudConfigTimeKey(), 0);
        long current = System.currentTimeMillis();
        // Example: the last stamp was 10 minutes ago, and 600000 < 1800000, so this returns false.
        // A missing stamp reads as 0 and is always due.
        return current - lastTime >= getRefreshInterval();
    }

    private static long getRefreshInterval() {
        return TimeUnit.MINUTES.toMillis(30);
    }

    private static String getCloudConfigTimeKey() {
        // Colons in the app id are removed before it is used in the key.
        return "cloudcfg_time_" + AppConfig2.getAppId().replace(":", "");
    }

    private static void reloadCloudConfig() {
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public void run() {
                ConfigCache.getInstance().reload();
            }

            @Override
            public String getName() {
                return "reloadcloudcfg";
            }
        });
    }
}
