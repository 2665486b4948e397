package com.cmcm.cmgame.activity;

import android.app.Activity;

/**
 * Base of the game pages: what ad loaders need to know about the page.
 */
public abstract class BaseH5GameActivity extends Activity {

    /**
     * True while the quit dialog is up; ads must not cover it.
     */
    public abstract boolean isQuitDialogShowing();
}
