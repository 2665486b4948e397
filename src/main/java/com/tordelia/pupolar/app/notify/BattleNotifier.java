/*
 * Builds a NotifyView and a NotifyPresenterImpl bound to it, then calls start, which registers the
 * presenter's battle listener, and then stop.
 */
package com.tordelia.pupolar.app.notify;

import com.tordelia.pupolar.app.notifier.BaseNotifier;

public class BattleNotifier extends BaseNotifier {

    private NotifyContract.NotifyPresenter presenter;

    public BattleNotifier() {
        NotifyView view = new NotifyView();
        presenter = new NotifyPresenterImpl(view);
        presenter.start();
        presenter.stop();
    }
}
