/*
 * Main-process startup, run from GameApplication.onCreate through release. It starts download
 * detection with an async load and registers the date-time receiver and activity lifecycle
 * tracking. Once the privacy page has been shown, it also sets up notifications, push config and
 * app startup.
 */
package com.tordelia.pupolar.app.base;

import android.app.Application;

import com.tordelia.pupolar.app.c.DateTimeFormatManager;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.notifier.NotifierManager;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.app.startup.AppStartup;
import com.tordelia.pupolar.app.util.ActivityLifecycleTracker;

public class MainProcessStarter implements Releasable {
    private Application application;

    MainProcessStarter(Application app) {
        this.application = app;
    }

    @Override
    public void release() {
        DownloadDetector.getInstance(application).start().loadAsync();
        DateTimeFormatManager.getInstance(application).registerReceiver();

        ActivityLifecycleTracker activityLifecycleTracker = ActivityLifecycleTracker.getInstance();
        // The tracker receives the application before registerLifecycleCallbacks is called.
        activityLifecycleTracker.setApplication(application);
        activityLifecycleTracker.registerLifecycleCallbacks();
        if(AccountManager.getInstance().isPrivacyPageShown()) {
            // getInstance is called only to create the manager; the returned instance is not kept.
            NotifierManager.getInstance(application);
            PushConfigManager.getInstance().init(application.getApplicationContext());
            AppStartup.setup(application.getApplicationContext());
        }
    }
}
