/*
 * Counts how many A/B test sections in config group 3 have a non-normal type, after a cloud update
 * that brings data and a new version. A listener on the cloud config manager schedules the count 5
 * seconds later. A timestamp in preferences limits it to once per minute and is written only when
 * a pass completes. The count is only logged.
 */
package com.cmcm.cmgame.abconfig;

import com.cmcm.cmgame.abconfig.api.UpdateCallback;
import com.cmcm.cmgame.abconfig.cache.CloudConfigManager;
import com.cmcm.cmgame.abconfig.cache.ConfigCache;
import com.cmcm.cmgame.abconfig.cache.ConfigItem;
import com.cmcm.cmgame.abconfig.ratio.AbTestRatioChecker;
import com.cmcm.cmgame.abconfig.ratio.AbTestType;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.utils.ThreadUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class AbTestReporter {
    static void init() {
        CloudConfigManager.getInstance().addListener(new UpdateCallback() {
            @Override
            public boolean onUpdateFinished(int dataCount, boolean isNewVersion) {
                LogFacade.debug("abtrepter", "on update finish " + dataCount + " isFromRemote " + isNewVersion);
                if (dataCount > 0 && isNewVersion) {
                    scheduleReport();
                }
                return false;
            }
        });
    }

    private static void scheduleReport() {
        // The task runs once, 5 * 1000 = 5000 ms after the update callback, under the name
        // returned below.
        ThreadUtils.runDelayed(new ThreadUtils.ThreadTask() {
            @Override
            public void run() {
                reportResult();
            }

            @Override
            public String getName() {
                return "reportAbTestResult";
            }
        }, 5 * 1000);
    }

    private static void reportResult() {
        LogFacade.debug("abtrepter", "start to report");
        // A missing timestamp reads as 0, so the first pass always sees a huge elapsed time and
        // proceeds.
        long time = System.currentTimeMillis() - PreferencesUtils.getLong("report_ab_test_result_time", 0);
        // Example: the last pass finished 30 000 ms ago, and 30000 <= 60000, so this pass is
        // skipped.
        if (time <= 60 * 1000) {
            LogFacade.debug("abtrepter", "not in timing limit");
            return;
        }

        ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>> map = ConfigCache.getInstance().getConfigMap();
        if (map == null || map.isEmpty()) {
            LogFacade.debug("abtrepter", "map empty");
            return;
        }
        // Only the outer map is copied; the section maps inside are the same objects ConfigCache
        // published.
        map = new ConcurrentHashMap<>(map);
        // Group 3 is also the func type from which AbTestRatioChecker reads key_ratio.
        ConcurrentHashMap<String, List<ConfigItem>> data = map.get(3);
        if (data == null || data.isEmpty()) {
            LogFacade.debug("abtrepter", "data empty");
            return;
        }

        int configurationSize = 0;
        Set<Map.Entry<String, List<ConfigItem>>> entrySet = data.entrySet();
        for (Map.Entry<String, List<ConfigItem>> entry : entrySet) {
            String section = entry.getKey();
            if (section != null && section.startsWith("section_")) {
                List<ConfigItem> configurations = entry.getValue();
                // An empty list under any section_ key ends the whole pass before the timestamp is
                // written, so the next qualifying update tries again.
                if (configurations.isEmpty()) {
                    return;
                } else {
                    for (ConfigItem item : configurations) {
                        // Passing true makes the checker reuse or persist the section's stored
                        // random draw, so counting also fixes that section's group.
                        AbTestType type = AbTestRatioChecker.checkAbType(item.getSection(), true);
                        if (type != AbTestType.TYPE_NORMAL) {
                            configurationSize++;
                        }
                    }
                }
            }
        }

        // The stamp is written only after every section has been visited.
        PreferencesUtils.putLong("report_ab_test_result_time", System.currentTimeMillis());
        LogFacade.debug("abtrepter", "finish report " + configurationSize);
    }
}
