/*
 * Interprets the raw login server reply and routes it to a LoginController.LoginCallback. For a
 * code-0 reply, the data object is parsed with Gson into a LoginResponse, which LoginResultSaver
 * persists on the disk executor before it reports success. Codes 6 and 7 clear the stored login
 * and report an error. Any other code, and JSON that cannot be parsed, reports failure. Transport
 * errors go to the OnLoginResponse listener when setListener has set one, and to the callback's
 * onFailed otherwise.
 */
package com.tordelia.pupolar.app.login;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.model.network.entity.LoginResponse;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestCallback implements ResponseListener {
    private LoginRequest request;
    private LoginController.LoginCallback callback;
    private OnLoginResponse listener;

    public LoginRequestCallback(@NonNull LoginRequest request, @NonNull LoginController.LoginCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(int resultCode, Object resultData) {
        // The reply must be a String; other types throw at this cast.
        String result = (String) resultData;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when "code" is absent, so such a reply takes the success path and
            // then needs a "data" object. Without one, getJSONObject throws and the reply ends in
            // onFailed.
            int code = jsonObject.optInt("code");

            if(code == 0) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                LoginResponse response = new Gson().fromJson(jsonData.toString(), LoginResponse.class);

                LoginResultSaver runnable = new LoginResultSaver(request, response, callback, resultData);
                // onSuccess is not called here; the saver calls it after its writes, on the disk
                // thread.
                AppExecutors2.getDiskIoExecutor().execute(runnable);

                AccountManager.getInstance().markLoggedInDevice();
                return;
            } else if(code == 6 || code == 7){
                LoginInfoDao.logout(AppContext.application);
                callback.onError(code, resultData);
                return;
            }
        } catch (JSONException e) {
            Logger2.error("LoginRequestCallback", e.getMessage());
        }
        callback.onFailed(resultCode, resultData);
    }

    @Override
    public void onError(int resultCode, Object error) {
        if(listener != null) {
            listener.onResult(resultCode, error);
        } else {
            Logger2.debug("LoginRequestCallback", (String) error);
            callback.onFailed(resultCode, error);
        }
    }

    interface OnLoginResponse {
        void onResult(int resultCode, Object resultData);
    }

    void setListener(OnLoginResponse listener) {
        this.listener = listener;
    }
}
