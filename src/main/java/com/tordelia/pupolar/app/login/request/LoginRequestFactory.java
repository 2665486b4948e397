/*
 * Builds the LoginRequest for a non-WeChat login; only the platform code is set, and every other
 * field keeps the entity's defaults.
 */
package com.tordelia.pupolar.app.login.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.model.network.entity.LoginRequest;

public class LoginRequestFactory {
    private Context context;

    public LoginRequestFactory(Context context) {
        this.context = context;
    }

    public LoginRequestFactory() {
    }

    @NonNull
    public LoginRequest createLoginRequest() {
        LoginRequest request = new LoginRequest();
        request.setPlatform(6);
        return request;
    }
}
