/*
 * Lazily creates one shared manager that builds the battle notifier and the invite-broadcast
 * notifier when it is constructed. It keeps both in a synchronized list so they stay referenced.
 */
package com.tordelia.pupolar.app.notifier;

import android.content.Context;

import com.tordelia.pupolar.app.notify.BattleNotifier;
import com.tordelia.pupolar.app.notify.InviteBroadcastNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifierManager {

    private static NotifierManager instance;
    private Context context;
    private List<BaseNotifier> notifiers = Collections.synchronizedList(new ArrayList<BaseNotifier>());

    /**
     * Synchronized so that concurrent first calls build a single instance; the context passed on
     * later calls is ignored once the instance exists.
     */
    public static synchronized NotifierManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifierManager(context);
        }
        return instance;
    }

    private NotifierManager(Context context) {
        this.context = context;
        addNotifiers();
    }

    private void addNotifiers() {
        notifiers.add(new BattleNotifier());
        notifiers.add(new InviteBroadcastNotifier(context));
    }
}
