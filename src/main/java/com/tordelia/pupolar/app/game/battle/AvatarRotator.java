/*
 * Swaps an ImageView's image to a random shared avatar every 200 ms until stop is called. A Timer
 * thread fires each tick and posts the swap to the main-thread executor. The running flag is
 * checked again there, so a tick already queued when stop runs changes nothing.
 */
package com.tordelia.pupolar.app.game.battle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tordelia.pupolar.app.util.AppExecutors2;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//头像轮换
public class AvatarRotator {
    private boolean running;
    private Timer timer;
    private TimerTask task;
    private Random random;
    private ImageView avatarView;
    private Context context;

    public AvatarRotator(Context context) {
        this.context = context.getApplicationContext();
        random = new Random();
    }

    public void start(ImageView iv) {
        // A second start while running is ignored, and the first view stays the target.
        if (running) {
            return;
        }
        avatarView = iv;
        running = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {
                            // Yields 0 to 19, which matches the 20 bundled slots.
                            int index = random.nextInt(20);
                            Drawable drawable = AvatarDrawables.getInstance(context).getDrawable(index);
                            avatarView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        };
        // A zero delay shows the first avatar right away.
        timer.schedule(task, 0, 200);
    }

    public void stop() {
        running = false;
        // A cancelled Timer cannot be reused, so the next start creates a new one.
        timer.cancel();
    }
}
