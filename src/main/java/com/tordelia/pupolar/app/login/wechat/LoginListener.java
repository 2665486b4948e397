/*
 * Callbacks for login, logout, and a successful login that carries the assembled LoginRequest.
 */
package com.tordelia.pupolar.app.login.wechat;

import com.tordelia.pupolar.app.model.network.entity.LoginRequest;

public interface LoginListener {
    void onLogin();

    void onLogout();

    void onLoginSuccess(LoginRequest loginRequest);
}
