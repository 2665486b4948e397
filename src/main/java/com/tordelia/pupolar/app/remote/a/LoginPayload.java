/*
 * Builds the JSON body of the login request and reads the result code from a login response, for
 * SocketClientImpl's login step.
 */
package com.tordelia.pupolar.app.remote.a;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.util.DeviceIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPayload {

    /**
     * Returns null when the stored account id is 0, when no gtoken is stored, or when building the
     * JSON fails; in each case SocketClientImpl then sends no login.
     */
    public static String buildLoginJson(Context context) {
        int accountId = LoginInfoDao.getAccountId(context);
        String gtoken = LoginInfoDao.getGToken(context);
        if (accountId == 0 || TextUtils.isEmpty(gtoken)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("accountId", accountId);
            body.put("gtoken", gtoken);

            String uuid = new DeviceIdProvider(context).getUuid().toString();

            body.put("uuid", uuid);
            body.put("clientId", "");
            body.put("appId", "101");
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 both when data is not valid JSON and, through optInt, when code is missing or not
     * a number.
     */
    public static int parseCode(String data) {
        JSONObject packet = null;
        try {
            packet = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return packet.optInt("code");
    }

    // module 3, cmd 2: login response
    public static boolean isLoginResponse(int type, int version) {
        return type == 3 && version == 2;
    }

}
