/*
 * Lazily created singleton over a preferences file named after the app package; it offers one
 * write, whether the service terms were agreed.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {
    private SharedPreferences prefs;
    private Context appContext;
    private static PrivacyPrefs instance;

    private PrivacyPrefs(Context context) {
        // Only the application context is kept, so no caller's Activity is held.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(context.getPackageName(), Context
                .MODE_PRIVATE);
    }

    public synchronized static final PrivacyPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacyPrefs(context);
        }
        return instance;
    }

    public void setServiceTermsAgreed(boolean agreed) {
        prefs.edit().putBoolean("ApazaGames_agree_service_terms", agreed).apply();
    }
}
