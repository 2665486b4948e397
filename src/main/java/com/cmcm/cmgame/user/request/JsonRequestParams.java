/*
 * Builds the same common request fields as GameRequestParams, but as an org.json JSONObject, in
 * two forms: the full set, or a set with an "app_id:uid" uid and no restore payload or access key.
 * A JSONException is printed and whatever was already put is returned, so callers always get a
 * non-null object.
 */
package com.cmcm.cmgame.user.request;

import android.content.Context;

import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.VersionUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestParams {
    public JSONObject toJsonObject() {
        JSONObject data = new JSONObject();
        Context context = AppConfig2.getAppContext();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a missing token or
            // payload leaves its key absent.
            data.put("app_id", AppConfig2.getAppId());
            data.put("device_id", DeviceUtils.getAndroidId(context));
            data.put("client_ver", Integer.toString(VersionUtils.getVersionCode(context)));
            data.put("client_cn", "");
            data.put("client_iid", AppConfig2.getClientIid());
            data.put("token", AccountManager.getInstance().getToken2());
            data.put("uid", Long.toString(AppConfig2.getUid()));
            data.put("restore_payload", AccountManager.getInstance().getRestorePayload());
            // Seconds, as in GameRequestParams; both builders share the same request id format.
            data.put("echo_token", Long.toString(System.currentTimeMillis() / 1000));
            data.put("access_key", "YOUR_ACCESS_KEY");
            data.put("request_id", buildRequestId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private String buildRequestId() {
        return Long.toHexString(System.currentTimeMillis()) + "-" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
    }

    /**
     * 与 toJsonObject 类似，但 uid 为 "app_id:uid" 形式，且不带 restore_payload 和 access_key
     */
    public JSONObject toJsonObjectWithUid() {
        JSONObject data = new JSONObject();
        Context context = AppConfig2.getAppContext();
        try {
            data.put("app_id", AppConfig2.getAppId());
            data.put("device_id", DeviceUtils.getAndroidId(context));
            data.put("client_ver", Integer.toString(VersionUtils.getVersionCode(context)));
            data.put("client_cn", "");
            data.put("client_iid", AppConfig2.getClientIid());
            data.put("token", AccountManager.getInstance().getToken2());
            // Combines both ids with a colon, e.g. app id "abc" and uid 42 give "abc:42".
            data.put("uid", AppConfig2.getAppId() + ":" + AppConfig2.getUid());
            data.put("echo_token", Long.toString(System.currentTimeMillis() / 1000));
            data.put("request_id", buildRequestId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
