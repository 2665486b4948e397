/*
 * Pairs presenter and view for invite notifications: the view forwards the user's accept or ignore
 * to the presenter, which tells the view to show, dismiss or open intents.
 */
package com.tordelia.pupolar.app.notify;

import android.content.Intent;

public class NotifyContract {
    interface NotifyPresenter {

        void start();

        void stop();

        void onIgnore();

        void onAccept();
    }

    interface NotifyView {

        void attachPresenter(NotifyContract.NotifyPresenter presenter);

        void dismissView();

        void openIntent(Intent intent);

        void showNotify(NotifyBean bean);

        void showFriendInvite(String userID, String gameId);
    }
}
