/*
 * A compound view that stacks a play indicator over a background image, both taken from the
 * inflated voice_play_view layout. startAnimation swaps in an animated frame drawable and runs it.
 * stopAnimation shows still images and stops the animation last started. showBackground hides the
 * indicator so only the background is left.
 */
package com.tordelia.pupolar.app.me.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;

public class VoicePlayView extends FrameLayout {

   private ImageView backgroundView;
   private ImageView playView;
   private AnimationDrawable animationDrawable;

    public VoicePlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VoicePlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View.inflate(context, R.layout.voice_play_view, this);
        backgroundView = findViewById(R.id.voice_play_bg);
        playView = findViewById(R.id.voice_play);

    }

    public void startAnimation(int bgResId, int frameResId){
        playView.setVisibility(VISIBLE);
        playView.setImageResource(frameResId);
        backgroundView.setImageResource(bgResId);

        // The frame resource must be an animation-list, or this cast throws. The reference is kept
        // so that stopAnimation can stop it later.
        animationDrawable = (AnimationDrawable) playView.getDrawable();
        animationDrawable.start();

    }
    public void stopAnimation(int bgResId, int frameResId){
        playView.setVisibility(VISIBLE);
        playView.setImageResource(frameResId);
        backgroundView.setImageResource(bgResId);
        // This is null until startAnimation has run once, so an earlier stop only swaps the
        // images.
        if(animationDrawable!=null)
            animationDrawable.stop();
    }

    public void showBackground(int bgResId){
        backgroundView.setImageResource(bgResId);
        playView.setVisibility(GONE);
    }
}
