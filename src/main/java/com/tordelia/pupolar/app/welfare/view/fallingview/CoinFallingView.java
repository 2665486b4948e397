/*
 * Plays a short coin-shower inside a given container. play converts the window-coordinate target
 * into the container's own coordinates, adds eight coin image views scattered around a point
 * centred horizontally and a third of the way down, and animates each to the target with a
 * staggered start. Each coin removes itself from the container when its animation ends. Calls
 * share only the activity and the random source, so overlapping calls just add more coins.
 */
package com.tordelia.pupolar.app.welfare.view.fallingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.tordelia.pupolar.R;

import java.util.Random;

/**
 * Drops a handful of coins from the middle of a container onto the coin icon: the coins are added
 * to the container, fly to the target (a position in window coordinates) within the given time,
 * and are removed again.
 */
public class CoinFallingView {

    private static final int COIN_COUNT = 8;

    private final Activity activity;
    private final Random random = new Random();

    public CoinFallingView(Activity activity) {
        this.activity = activity;
    }

    public void play(final ViewGroup root, int[] targetXY, int durationMs) {
        if (activity == null || root == null || targetXY == null) {
            return;
        }
        int[] rootXY = new int[2];
        root.getLocationInWindow(rootXY);
        // Coin edge of 28 dp converted to pixels; at a density of 3 this is 84 px.
        int size = (int) (28 * activity.getResources().getDisplayMetrics().density);
        // Subtracting the container's window position makes the target relative to the container,
        // which setX and setY expect; a target at x 500 in a container at x 100 gives 400, and the
        // coin's top-left corner ends there.
        float targetX = targetXY[0] - rootXY[0];
        float targetY = targetXY[1] - rootXY[1];
        // Left edge that centres one coin horizontally in the container.
        float startCenterX = root.getWidth() / 2f - size / 2f;
        float startCenterY = root.getHeight() / 3f;
        for (int i = 0; i < COIN_COUNT; i++) {
            final ImageView coin = new ImageView(activity);
            coin.setImageResource(R.drawable.welfare_coin_rain_icon);
            root.addView(coin, new ViewGroup.LayoutParams(size, size));
            // Each start is jittered by up to two coin widths sideways and one coin height
            // vertically, so the coins do not sit on one spot.
            float startX = startCenterX + (random.nextFloat() * 2f - 1f) * size * 2;
            float startY = startCenterY + (random.nextFloat() * 2f - 1f) * size;
            coin.setX(startX);
            coin.setY(startY);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(coin, "x", startX, targetX),
                    ObjectAnimator.ofFloat(coin, "y", startY, targetY),
                    ObjectAnimator.ofFloat(coin, "alpha", 1f, 0.6f));
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(durationMs);
            // Coin i starts 40 ms after coin i-1, so the last of eight starts 280 ms late.
            set.setStartDelay(i * 40L);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The coin captured for this set is removed once it has flown.
                    root.removeView(coin);
                }
            });
            set.start();
        }
    }
}
