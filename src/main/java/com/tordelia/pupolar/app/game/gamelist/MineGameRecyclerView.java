/*
 * Damps horizontal flings to 60 percent of their velocity, so cards glide a shorter distance.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MineGameRecyclerView extends RecyclerView {
    private FlingListener flingListener;

    public MineGameRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Damps the horizontal fling velocity.
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // E.g. 2000 px/s becomes 1200; vertical velocity is passed through unchanged.
        velocityX *= 0.6f;
        return super.fling(velocityX, velocityY);
    }

    public void setOnFlingListener(MineGameRecyclerView.FlingListener listener) {
        flingListener = listener;
    }

    public interface FlingListener {
    }
}
