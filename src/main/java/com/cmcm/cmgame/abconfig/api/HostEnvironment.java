package com.cmcm.cmgame.abconfig.api;

/**
 * What the config SDK needs from its host: identity for the request and a small key-value store.
 */
public interface HostEnvironment {
    String getHostPackage();

    String getPlatformId();

    String getExtraInfo();

    String getToken();

    String getAppKey();

    String getAppVersion();

    String getCloudId();

    void putString(String key, String value);

    String getString(String key, String value);

    void putLong(String key, Long value);
}
