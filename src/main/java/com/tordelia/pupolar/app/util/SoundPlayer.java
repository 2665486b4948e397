/*
 * Plays one raw sound at a time through the MediaPlayer held in player. Each play releases the
 * previous player first, so a new sound cuts off one still running. A player that finishes
 * releases itself. getInstance keeps one shared object, while create makes a separate one with its
 * own player.
 */
package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short raw sound resources, one at a time.
 */
public class SoundPlayer {
    private static SoundPlayer instance;
    private final Context context;
    private MediaPlayer player;

    private SoundPlayer(Context context) {
        // Only the application context is kept, so the player does not hold the activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static SoundPlayer create(Activity activity) {
        return new SoundPlayer(activity);
    }

    public static synchronized SoundPlayer getInstance(Activity activity) {
        if (instance == null) {
            instance = new SoundPlayer(activity);
        }
        return instance;
    }

    public void play(int rawRes) {
        release();
        player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // The field is cleared only if it still holds this player, so a newer player
                // stored there is left alone.
                if (player == mp) {
                    player = null;
                }
            }
        });
        player.start();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
