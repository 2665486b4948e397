/*
 * Adapts ContentObserver to the package-private ChangeListener: every change notification,
 * whatever selfChange is, is passed to the listener if one was given, on the thread the supplied
 * Handler selects.
 */
package com.tordelia.pupolar.app.model.dao;

import android.database.ContentObserver;
import android.os.Handler;

public class ProfileObserver extends ContentObserver {
    private ChangeListener listener;

    public ProfileObserver(Handler handler, ChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if(listener != null){
            listener.onChanged();
        }
    }

    interface ChangeListener{
        void onChanged();
    }
}
