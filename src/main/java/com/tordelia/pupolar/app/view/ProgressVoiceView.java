package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording progress: the seconds recorded (of at most 60) fill the bar from the left in the
 * progress colour.
 */
public class ProgressVoiceView extends View {
    private static final float MAX_SECONDS = 60f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ProgressVoiceView(Context context) {
        this(context, null);
    }

    public ProgressVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF00CEEE"));
    }

    public void setProgress(float seconds) {
        this.progress = Math.max(0f, Math.min(MAX_SECONDS, seconds));
        invalidate();
    }

    public void setProgressBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / MAX_SECONDS, getHeight(), paint);
    }
}
