package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.tordelia.pupolar.R;

/**
 * App-wide settings kept in the "app_settings" preferences: the sticky message from the global
 * config, whether the invite guide was shown, the last game played and the repeat-win tip switch.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_STICKY_MESSAGE = "sticky_message";
    private static final String KEY_INVITE_GUIDE_SHOWN = "invite_guide_shown";
    private static final String KEY_LAST_GAME_ID = "last_game_id";
    private static final String KEY_REPEAT_WIN_DIALOG = "repeat_win_dialog_status";

    private static AppSettings instance;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /** Writes the pending changes. */
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public synchronized void setStickyMessage(String message) {
        edit().putString(KEY_STICKY_MESSAGE, message);
        apply();
    }

    public String getStickyMessage() {
        return prefs.getString(KEY_STICKY_MESSAGE, null);
    }

    /** Marks the invite guide as shown. */
    public synchronized void showInviteGuide() {
        edit().putBoolean(KEY_INVITE_GUIDE_SHOWN, true);
        apply();
    }

    public boolean isInviteGuideShown() {
        return prefs.getBoolean(KEY_INVITE_GUIDE_SHOWN, false);
    }

    public synchronized void setLastGameId(String gameId) {
        edit().putString(KEY_LAST_GAME_ID, gameId);
        apply();
    }

    public String getLastGameId() {
        return prefs.getString(KEY_LAST_GAME_ID, null);
    }

    /** 1 (the default) shows the repeat-win tip, 0 turns it off. */
    public int getRepeatWinDialogStatus(Activity activity, DialogInterface.OnDismissListener listener) {
        return prefs.getInt(KEY_REPEAT_WIN_DIALOG, 1);
    }

    public synchronized void setRepeatWinDialogStatus(int status) {
        edit().putInt(KEY_REPEAT_WIN_DIALOG, status);
        apply();
    }

    /** A short tip for a win streak of two or more. */
    public void showRepeatWinTip(Activity activity, int wins, DialogInterface.OnDismissListener listener) {
        if (wins < 2 || !ActivityUtil.isActivityValid(activity)) {
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.repeat_win_tip, wins), Toast.LENGTH_SHORT).show();
    }
}
