/*
 * Supplies fixed host identity values to the config SDK, and stores the SDK's key-value data in
 * shared preferences. Each key gets an underscore and the app id appended, so each app id keeps
 * separate entries.
 */
package com.cmcm.cmgame.abconfig;

import android.text.TextUtils;

import com.cmcm.cmgame.abconfig.api.HostEnvironment;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.utils.VersionUtils;

class ConfigEnvironment implements HostEnvironment {

    @Override
    public String getHostPackage() {
        return "com.example.game_sdk";
    }

    @Override
    public String getPlatformId() {
        return String.valueOf(21);
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getAppVersion() {
        String version = VersionUtils.getVersionName();
        // Spaces are removed from the version name; a missing or empty name yields "".
        return !TextUtils.isEmpty(version) ? version.replace(" ", "") : "";
    }

    @Override
    public String getCloudId() {
        return AppConfig2.getAppId();
    }

    @Override
    public void putString(String key, String value) {
        // The stored key is the given key plus "_" plus the app id; getString and putLong use the
        // same form so that reads match writes.
        PreferencesUtils.putString(key + "_" + AppConfig2.getAppId(), value);
    }

    @Override
    public String getString(String key, String value) {
        // The second argument is handed unchanged to the preference read along with the suffixed
        // key.
        return PreferencesUtils.getString(key + "_" + AppConfig2.getAppId(), value);
    }

    @Override
    public void putLong(String key, Long value) {
        PreferencesUtils.putLong(key + "_" + AppConfig2.getAppId(), value);
    }
}
