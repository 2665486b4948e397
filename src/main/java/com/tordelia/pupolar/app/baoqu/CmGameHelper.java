package com.tordelia.pupolar.app.baoqu;

import android.content.Context;

import com.tordelia.pupolar.app.util.Logger2;

/**
 * Sets up the mini-game SDK once per process, after the user has agreed to the privacy terms
 * (the application and the privacy page both call init; the second call does nothing). The game
 * hall's GameView and the SDK callbacks registered by GamelibraryFragment rely on it.
 */
public class CmGameHelper {

    private static final String TAG = "CmGameHelper";

    private static volatile CmGameHelper instance;

    private Context appContext;
    private boolean initialized;

    private CmGameHelper() {
    }

    public static CmGameHelper getInstance() {
        if (instance == null) {
            synchronized (CmGameHelper.class) {
                if (instance == null) {
                    instance = new CmGameHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The app is known to the SDK by its package name; a null base URL keeps the SDK's own
        // server setting.
        com.cmcm.cmgame.a_2.init(appContext, appContext.getPackageName(), null);
        initialized = true;
        Logger2.info(TAG, "mini game sdk initialized");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return appContext;
    }
}
