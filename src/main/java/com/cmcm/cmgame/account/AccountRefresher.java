package com.cmcm.cmgame.account;

import com.cmcm.cmgame.membership.MemberManager;

/**
 * Refreshes what hangs on the account after it changed: the membership state.
 */
class AccountRefresher {
    static void refresh() {
        if (AccountManager.getInstance().isLoggedIn()) {
            MemberManager.refresh();
        }
    }
}
