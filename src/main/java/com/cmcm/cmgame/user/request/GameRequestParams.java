/*
 * Fills the inherited Gson object with the common request fields, then serializes it. The fields
 * are app and device ids, client version and install id, the account token and restore payload,
 * the uid, a seconds timestamp, an access key and a fresh request id. Properties are set again on
 * each call, so a repeated call overwrites the same keys and refreshes the timestamp and request
 * id.
 */
package com.cmcm.cmgame.user.request;

import android.content.Context;

import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.VersionUtils;

import java.util.Random;

public class GameRequestParams extends JsonParams {
    @Override
    public String toJsonString() {
        Context context = AppConfig2.getAppContext();
        params.addProperty("app_id", AppConfig2.getAppId());
        params.addProperty("device_id", DeviceUtils.getAndroidId(context));
        params.addProperty("client_ver", Integer.toString(VersionUtils.getVersionCode(context)));
        params.addProperty("client_cn", "");
        params.addProperty("client_iid", AppConfig2.getClientIid());
        params.addProperty("token", AccountManager.getInstance().getToken2());
        params.addProperty("uid", Long.toString(AppConfig2.getUid()));
        params.addProperty("restore_payload", AccountManager.getInstance().getRestorePayload());
        // Whole seconds since the epoch; the remainder of the milliseconds is dropped by integer
        // division.
        params.addProperty("echo_token", Long.toString(System.currentTimeMillis() / 1000L));
        params.addProperty("access_key", "YOUR_ACCESS_KEY");
        params.addProperty("request_id", buildRequestId());
        return super.toJsonString();
    }

    private String buildRequestId() {
        // Hex milliseconds, a dash, and a hex random value in [0, Integer.MAX_VALUE), e.g. 255 ms
        // and random 4096 give "ff-1000".
        return Long.toHexString(System.currentTimeMillis()) + "-" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
    }
}
