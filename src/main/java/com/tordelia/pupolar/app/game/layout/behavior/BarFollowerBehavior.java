package com.tordelia.pupolar.app.game.layout.behavior;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Keeps a scrolling list directly below the bar above it in a CoordinatorLayout: the list is
 * placed under each sibling it depends on and moves with it when that sibling moves.
 */
public class BarFollowerBehavior extends CoordinatorLayout.Behavior<View> {

    public BarFollowerBehavior() {
        super();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The bar is any sibling laid out above the list.
        return dependency != child && parent.indexOfChild(dependency) < parent.indexOfChild(child)
                && !(dependency.getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior() instanceof BarFollowerBehavior);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        float offset = dependency.getBottom() + dependency.getTranslationY() - child.getTop();
        if (child.getTranslationY() != offset) {
            child.setTranslationY(offset);
            return true;
        }
        return false;
    }
}
