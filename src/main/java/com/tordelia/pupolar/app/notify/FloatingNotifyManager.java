/*
 * Tracks floating notifications in a SparseArray keyed by caller-chosen int ids, so they can be
 * looked up and dismissed by id. Each notify stored through show gets the shared dismiss listener,
 * which deletes the notify's entry once it closes.
 */
package com.tordelia.pupolar.app.notify;

import android.content.Context;
import android.util.SparseArray;

public class FloatingNotifyManager {
    public static FloatingNotifyManager instance;
    private Context context;
    private SparseArray<FloatingNotify> notifies = new SparseArray<>();
    private FloatingNotify.OnDismissListener dismissListener = new FloatingNotify.OnDismissListener() {
        @Override
        public void onDismiss(FloatingNotify notify) {
            // Compares by reference and removes the key that holds this exact notify instance,
            // leaving other ids untouched.
            for (int i = 0; i < notifies.size(); i++) {
                if (notify == notifies.valueAt(i)) {
                    int key = notifies.keyAt(i);
                    notifies.remove(key);
                }
            }
        }
    };

    private FloatingNotifyManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later contexts are ignored.
     */
    public static FloatingNotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingNotifyManager(context);
        }
        return instance;
    }

    /**
     * Stores the notify even when show added nothing; put replaces any notify already under this
     * id without dismissing it.
     */
    public void show(int id, FloatingNotify notify) {
        notify.setOnDismissListener(dismissListener);
        notify.show();
        notifies.put(id, notify);
    }

    /**
     * Unknown ids are ignored; the map entry is removed by the dismiss listener, not here.
     */
    public void dismiss(int id) {
        FloatingNotify notify = notifies.get(id);
        if (notify != null) {
            notify.dismiss();
        }
    }

    public FloatingNotify get(int id) {
        return notifies.get(id);
    }
}
