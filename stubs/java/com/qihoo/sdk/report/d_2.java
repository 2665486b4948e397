// Stand-in for the stats SDK's obfuscated settings class d_2 (names as the app spells them): the
// log tag, the app key, the app version and the report switch, kept in SdkConfig.
package com.qihoo.sdk.report;

import android.content.Context;

public class d_2 {

    /** The log tag. */
    public static void b(String tag) {
        SdkConfig.setLogTag(tag);
    }

    /** The app key. */
    public static void a(Context context, String appKey) {
        SdkConfig.setAppKey(context, appKey);
    }

    /** The app's version code. */
    public static void a(Context context, long versionCode) {
        SdkConfig.setVersionCode(context, versionCode);
    }

    /** Whether events are reported. */
    public static void a(boolean reportingEnabled) {
        SdkConfig.setReportingEnabled(reportingEnabled);
    }
}
