// Stand-in for the vendor OS config API com.fighter.vulcanconfig.VulcanConfigApi (a system service
// on the vendor's phones, not on any public repository). It keeps the config list in memory, so a
// set entry reads back through getConfigList.
package com.fighter.vulcanconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VulcanConfigApi {

    private static final VulcanConfigApi sInstance = new VulcanConfigApi();

    private final Map<String, Integer> mConfigs = new LinkedHashMap<>();

    private VulcanConfigApi() {
    }

    public static VulcanConfigApi getInstance() {
        return sInstance;
    }

    /**
     * Stores each entry by package name; a later entry for the same package replaces the earlier.
     */
    public synchronized boolean setConfigList(List<AppConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            return false;
        }
        for (AppConfig config : configs) {
            if (config == null || config.packageName == null) {
                return false;
            }
            mConfigs.put(config.packageName, config.color);
        }
        return true;
    }

    /**
     * Returns a copy of every stored entry. The two ints are the caller's user id and list kind
     * (VulcanV2Utils passes 0, 1); this stand-in keeps a single list for both.
     */
    public synchronized List<AppConfig> getConfigList(int userId, int kind) {
        List<AppConfig> all = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mConfigs.entrySet()) {
            all.add(new AppConfig(entry.getKey(), entry.getValue()));
        }
        return all;
    }
}
