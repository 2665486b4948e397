/*
 * Static lookup of one config value, delegated to ConfigJsonCache, which returns defaultValue when
 * the section JSON or the key is absent.
 */
package com.cmcm.cmgame.abconfig;

import com.cmcm.cmgame.abconfig.cache.ConfigJsonCache;

import java.util.Random;

public class ConfigValueProvider {
    private static final Random random = new Random();

    public static String getConfigValue(int configId, String section, String key, String defaultValue) {
        return ConfigJsonCache.getConfigValue(configId, section, key, defaultValue);
    }
}
