/*
 * Stores per-day welfare task data in one private SharedPreferences file: accumulated minutes,
 * challenge and arena game counts, a last-enter timestamp and a dialog-shown counter with a fixed
 * cap. Every method reopens the file through the application context, so instances hold no state
 * and callers may create one per use. Writers use apply(), which updates the in-memory values at
 * once and saves them to disk in the background, so a getter called right after a setter already
 * sees the new value. The counters keep their values until the matching reset or clearAll runs.
 */
package com.tordelia.pupolar.app.welfare;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DailyTaskPrefs {


    /**
     * Name of the preferences file shared by every method here; changing it orphans values already
     * saved under the old name.
     */
    public static final String WELFARE_DAILY_TASK = "welfate_daily_task";

    public void setTotalMinute(Context context, long totalMinute){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        // apply() returns without waiting for the disk write; the value is visible to getters in
        // this process at once.
        editor.putLong(TASK_TOTAL_MINUTE, totalMinute);
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been stored yet, boxed into a Long.
     */
    public Long getTotalMinute(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(TASK_TOTAL_MINUTE, 0);
    }

    public void setChallengeGameTimes(Context context, int challengeGameTimes){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putInt(TASK_CHALLENGE_GAME_TIMES, challengeGameTimes);
        editor.apply();
    }

    /**
     * Defaults to 0 when the key is absent, so the first game reads 0.
     */
    public int getChallengeGameTimes(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TASK_CHALLENGE_GAME_TIMES, 0);
    }

    /**
     * The argument is written under the arena key even though its name says challenge.
     */
    public void setArenaGameTimes(Context context, int challengeGameTimes){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putInt(TASK_ARENA_GAME_TIMES, challengeGameTimes);
        editor.apply();
    }

    public int getArenaGameTimes(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TASK_ARENA_GAME_TIMES, 0);
    }

    public void setLastEnterTime(Context context, long time){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putLong(TASK_LAST_ENTER_TIME, time);
        editor.apply();
    }

    /**
     * Yields 0 until setLastEnterTime has run once after the last clearAll.
     */
    public Long getLastEnterTime(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(TASK_LAST_ENTER_TIME, 0);
    }

    private static final String TASK_SHOW_DIALOG_TIMES = "TASK_SHOW_DIALOG_TIMES";
    private static final String TASK_TOTAL_MINUTE = "TASK_TOTAL_MINUTE";
    private static final String TASK_CHALLENGE_GAME_TIMES = "TASK_CHALLENGE_GAME_TIMES";
    private static final String TASK_ARENA_GAME_TIMES = "TASK_ARENA_GAME_TIMES";
    private static final String TASK_LAST_ENTER_TIME = "TASK_LAST_ENTER_TIME";
    /**
     * Cap checked by hasReachedDialogLimit; reaching the cap does not stop
     * incrementDialogShowTimes from counting further.
     */
    private static final int MAX_SHOW_TIMES = 5;

    /**
     * Compares the stored count with the cap: a stored 4 gives false, and 5 or more gives true.
     */
    public boolean hasReachedDialogLimit(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt(TASK_SHOW_DIALOG_TIMES, 0);
        return times >= MAX_SHOW_TIMES;
    }

    /**
     * Reads the current count, adds one and stores it; from a fresh file the first call stores 1
     * and the fifth stores 5, after which hasReachedDialogLimit returns true.
     */
    public void incrementDialogShowTimes(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE);
        int showTimes = sharedPreferences.getInt(TASK_SHOW_DIALOG_TIMES, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        showTimes = showTimes + 1;
        Log.e("tag", "current show times: " + showTimes);
        editor.putInt(TASK_SHOW_DIALOG_TIMES, showTimes);
        editor.apply();
    }

    /**
     * Sets only the dialog counter back to 0; minutes, game counts and the last-enter time are
     * kept.
     */
    public void resetDialogShowTimes(Context context){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE).edit();
        if(editor == null){
            return;
        }
        editor.putInt(TASK_SHOW_DIALOG_TIMES, 0);
        editor.apply();
    }

    /**
     * Removes every key in this file, so each getter returns its default of 0 and the dialog limit
     * reads as not reached.
     */
    public void clearAll(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WELFARE_DAILY_TASK, Context.MODE_PRIVATE).edit();
        if(editor == null){
            return;
        }
        editor.clear();
        editor.apply();
    }

}
