/*
 * Static entry point to the IM services: init builds and starts the shared ServiceLocator, and get
 * looks up a service from it, throwing if init has not run.
 */
package com.tordelia.pupolar.app.im;

import android.content.Context;

/**
 * IM组件管理器
 *
 */

public class IMManager {

    private static ServiceLocator registry;

    public synchronized static void init(Context context) {
        registry = ServiceLocator.getInstance(context);
        registry.start();
    }

    public synchronized static <T> T get(Class<T> cls) {
        if (registry == null) {
            throw new IllegalStateException("Please call init first!");
        }
        return registry.getService(cls);
    }
}
