package com.cmcm.cmgame.account;

import com.cmcm.cmgame.LoginCallback;

// 登录成功后刷新token
class RefreshTokenOnLoginCallback implements LoginCallback {
    AccountManager accountManager;

    /**
     * Refreshes only on success; accountManager must be assigned before use.
     */
    @Override
    public void onResult(Boolean success, String message) {
        if (success) {
            accountManager.refreshToken();
        }
    }
}
