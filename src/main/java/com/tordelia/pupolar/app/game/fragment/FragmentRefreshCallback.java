/*
 * Declares a single no-argument callback that asks an implementer to refresh itself.
 */
package com.tordelia.pupolar.app.game.fragment;

/**
 * 刷新Fragment
 */
public interface FragmentRefreshCallback {
    void onRefresh();
}
