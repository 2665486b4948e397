/*
 * Process-wide singleton that creates one instance of each IM service when it is first built and
 * hands them out by the interface's class name. IMManager.init obtains it and calls start, and
 * lookups then go through getService.
 */
package com.tordelia.pupolar.app.im;

import android.content.Context;

import com.tordelia.pupolar.app.im.impl.IMComponentImpl;
import com.tordelia.pupolar.app.im.message.MessageServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * im 组件管理器
 *
 */

public class ServiceLocator {
    private static volatile ServiceLocator INSTANCE = null;
    private Context appContext;
    private Map<String, Object> services = new HashMap<>();

    private ServiceLocator(Context context) {
        // Keeps the application context, so the services built from it don't retain the caller's
        // Activity.
        this.appContext = context.getApplicationContext();
        registerServices();
    }

    private void registerServices() {
        services.put(MessageService.class.getName(), new MessageServiceImpl(appContext));
        services.put(IMComponent.class.getName(), new IMComponentImpl(appContext));
    }

    public static synchronized ServiceLocator getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ServiceLocator(context);
        }
        return INSTANCE;
    }

    <T> T getService(Class<T> cls) {
        // Unchecked cast keyed by class name; a class not put in registerServices yields null.
        return (T) services.get(cls.getName());
    }

    public void start(){
    }
}
