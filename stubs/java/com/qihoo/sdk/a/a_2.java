// Stand-in for the stats SDK's obfuscated A/B-test and log set-up a_2 (names as the app spells
// them): app key, log tag, log level and whether A/B tests run.
package com.qihoo.sdk.a;

import com.qihoo.sdk.report.SdkConfig;

public class a_2 {

    public static void a(String appKey, String logTag, int logLevel, boolean abTestEnabled) {
        SdkConfig.setAppKey(null, appKey);
        SdkConfig.setLogTag(logTag);
        SdkConfig.setLogLevel(logLevel);
        SdkConfig.setAbTestEnabled(abTestEnabled);
    }
}
