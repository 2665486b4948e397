/*
 * A RecyclerView that supplies a BarFollowerBehavior to its parent CoordinatorLayout through the
 * AttachedBehavior interface.
 */
package com.tordelia.pupolar.app.game.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.layout.behavior.BarFollowerBehavior;

public class GamesContent extends RecyclerView implements CoordinatorLayout.AttachedBehavior{
    private BarFollowerBehavior barBehavior;
    public GamesContent(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // Each call creates a new behavior and replaces the stored one.
        barBehavior = new BarFollowerBehavior();
        return barBehavior;
    }
}
