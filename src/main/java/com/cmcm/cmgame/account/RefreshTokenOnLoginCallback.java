/*
 * Chains a token refresh onto a successful login: passed as the LoginCallback, it calls
 * refreshToken on the given AccountManager and ignores the message.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.LoginCallback;

// 登录成功后刷新token
public class RefreshTokenOnLoginCallback implements LoginCallback {
    AccountManager accountManager;

    public RefreshTokenOnLoginCallback(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Refreshes only on success.
     */
    @Override
    public void onResult(Boolean success, String message) {
        if (success) {
            accountManager.refreshToken();
        }
    }
}
