/*
 * Builds an endlessly repeating rotation that works as a shake.
 */
package com.tordelia.pupolar.app.util;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

public class ShakeAnimator {
    private final float amplitude;

    public ShakeAnimator() {
        this(.5f);
    }

    public ShakeAnimator(float amplitude) {
        this.amplitude = amplitude;
    }

    /**
     * CycleInterpolator maps time to a sine between -1 and 1, so the angle swings between -20 and
     * 20 degrees. For example, cycles=3 gives three full swings per 3000 ms run, repeating until
     * the animation is cancelled.
     */
    public static Animation createShakeAnimation(int cycles) {
        final RotateAnimation translateAnimation = new RotateAnimation(0, 20f, Animation
                .RESTART, .5f,
                Animation.RESTART, .5f);
        translateAnimation.setInterpolator(new CycleInterpolator(cycles));
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(3000);
        return translateAnimation;
    }
}
