/*
 * Builds a settings bean once from the "gamebox_settings" preferences and hands the same instance
 * to every caller.
 */
package com.tordelia.pupolar.app.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * DESCRIPTION:get the settings information
 */
public class SettingsProvider {

    private static SettingsBean settings;

    /**
     * Synchronized so concurrent first calls create only one bean. Later calls return the cache
     * without rereading preferences or using the context.
     */
    public static synchronized SettingsBean getSettings(Context context) {
        if (settings == null) {
            SharedPreferences pref = context
                    .getSharedPreferences("gamebox_settings", Context.MODE_PRIVATE);        
            // Both flags default to true when the keys have never been written.
            boolean adRecommend = pref.getBoolean("is_ad_recommend", true);
            boolean joinUserExperience = pref.getBoolean("is_join_user_experience", true);            
            settings = new SettingsBean();
            settings.setAdRecommend(adRecommend);     
            settings.setJoinUserExperience(joinUserExperience);
        }

        return settings;
    }
}
