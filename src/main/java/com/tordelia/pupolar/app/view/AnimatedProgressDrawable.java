/*
 * Abstract base for progress drawables that are also Animatable. Subclasses keep a value with its
 * maximum and a progress fraction, and set colors, stroke width, step size and animation. setMode
 * does nothing unless a subclass overrides it.
 */
package com.tordelia.pupolar.app.view;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedProgressDrawable extends Drawable implements Animatable
{
    public AnimatedProgressDrawable() {
    }

    public abstract void setValue(float p0);

    public abstract float getValue();

    public abstract void setProgress(float p0);

    public abstract float getProgress();

    public abstract float getMaxValue();

    public abstract void setMaxValue(float p0);

    public abstract void setColors(int... p0);

    public abstract void setStrokeWidth(int p0);

    public abstract void setAnimating(boolean p0);

    public void setMode(int mode) {
    }

    public abstract void setStepSize(int p0);
}
