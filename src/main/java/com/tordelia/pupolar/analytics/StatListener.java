/*
 * The contract StatManager drives: configuration, application registration, session resume and
 * pause, and event reporting, which QihooStatClient implements.
 */
package com.tordelia.pupolar.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public interface StatListener {
    void setConfig(StatConfig config);

    void initApplication(Application application);

    void resumeSession(Context context);

    void pauseSession(Context context);

    void onEvent(String eventId, Bundle bundle);
}
