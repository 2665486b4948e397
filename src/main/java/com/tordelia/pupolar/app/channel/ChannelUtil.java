package com.tordelia.pupolar.app.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.PrefsUtil;

/**
 * Records how the app was launched: the launcher, a push (action com.tordelia.launch.ACTION_PUSH)
 * or another entry. The source is kept as the last launch channel and reported as an event.
 */
public class ChannelUtil {
    public static final String ACTION_PUSH = "com.tordelia.launch.ACTION_PUSH";
    public static final String KEY_LAST_LAUNCH_CHANNEL = "last_launch_channel";

    public static final String CHANNEL_LAUNCHER = "launcher";
    public static final String CHANNEL_PUSH = "push";
    public static final String CHANNEL_OTHER = "other";

    public static String getChannel(String action) {
        if (TextUtils.isEmpty(action) || android.content.Intent.ACTION_MAIN.equals(action)) {
            return CHANNEL_LAUNCHER;
        }
        if (ACTION_PUSH.equals(action)) {
            return CHANNEL_PUSH;
        }
        return CHANNEL_OTHER;
    }

    public static void dispatchAction(String action) {
        String channel = getChannel(action);
        PrefsUtil.putString(AppContext.getApplication(), KEY_LAST_LAUNCH_CHANNEL, channel);
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putString("action", action == null ? "" : action);
        AnalyticsUtil.logEvent("launch_channel", bundle);
    }
}
